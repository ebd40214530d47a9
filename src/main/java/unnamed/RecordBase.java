/*
 * Subclasses supply the field values and store names. encode writes a Vector of strings as
 * consecutive writeUTF entries, and readString walks such a buffer one entry per call, using
 * readOffset as its cursor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A record kept by RecordStoreManager: its fields are written as UTF strings, in order.
 */
public abstract class RecordBase {
    public int recordId = -1;
    /**
     * Cursor into the buffer passed to readString; deserialize resets it before parsing.
     */
    public int readOffset = 0;

    public abstract int getIndex();

    public abstract void setIndex(int idx);

    public abstract void deserialize(byte[] buffer);

    public abstract byte[] serialize();

    public abstract String[] getFields();

    public abstract RecordBase newInstance();

    public abstract RecordBase[] newArray(int size);

    public abstract String[] getStoreNames();

    /** Reads the string at readOffset and moves readOffset past it; "" when nothing is left. */
    public final String readString(byte[] buffer) {
        try {
            int left = buffer.length - readOffset;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, readOffset, left));
            String s = in.readUTF();
            // The bytes consumed are those the stream no longer holds: a 5-character ASCII string
            // takes 2 length bytes plus 5, so readOffset moves by 7.
            readOffset += left - in.available();
            return s;
        } catch (IOException e) {
            // At the end of the data, or on a malformed entry, returns "" and leaves readOffset
            // where it was.
            return "";
        }
    }

    public final byte[] encode(Vector fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < fields.size(); i++) {
                // A non-String element throws ClassCastException, which is not caught here.
                out.writeUTF((String) fields.elementAt(i));
            }
            out.flush();
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }
}
