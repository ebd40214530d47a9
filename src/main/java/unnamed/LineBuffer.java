/*
 * Splits a byte stream into rows of text lines, using the GeoDistance control constants as
 * delimiters. feedBytes pushes each byte through feedChar, which builds the current line in buffer
 * and moves finished lines into lines and finished rows into records. getRows copies records out
 * as arrays of strings. Once an overflow or a form feed occurs, all further input is refused for
 * the life of the object.
 */
package unnamed;

import java.util.Vector;

/**
 * Buffers incoming characters and converts them into lines and rows.
 * Newline finishes a line, carriage return starts a new row.
 */
public final class LineBuffer {
    /**
     * Limits are checked after each append. Exceeding any of them sets overflowed, after which
     * getRows returns null.
     */
    private static int maxLineLength = 10000;
    private static int maxLineCount = 10000;
    
    /** Lines in current row. */
    public Vector lines = new Vector();
    
    /** Completed rows. */
    public Vector records = new Vector();
    
    /** Temporary buffer for building a line. */
    public StringBuffer buffer = new StringBuffer();
    
    /** True if buffer overflow occurred. */
    public boolean overflowed = false;
    
    /** Stops further processing after form feed. */
    public boolean ended = false;

    /** Processes a single byte from the stream. */
    public final boolean feedChar(int code) {
        // A false return tells feedBytes to stop, and -1 is treated as end of stream.
        if (overflowed || ended || code == -1) {
            return false;
        }
        switch (code) {
            case GeoDistance.CARRIAGE_RETURN:
                // A carriage return with no finished lines stores no row, so consecutive carriage
                // returns never produce empty rows.
                if (lines.size() > 0) {
                    records.addElement(lines);
                }
                lines = new Vector();
                if (records.size() > maxLineCount) {
                    overflowed = true;
                }
                break;
            case GeoDistance.NEWLINE:
                // An empty buffer still yields an empty string line, which keeps blank lines in
                // place.
                if (buffer.length() >= 0) {
                    lines.addElement(buffer.toString());
                }
                buffer = new StringBuffer();
                if (lines.size() > maxLineCount) {
                    overflowed = true;
                }
                break;
            case GeoDistance.FORM_FEED:
                ended = true;
                return false;
            default:
                buffer.append((char) code);
                if (buffer.length() > maxLineLength) {
                    overflowed = true;
                }
                break;
        }
        return true;
    }

    /** Feeds an array of bytes into the buffer processor. */
    public final void feedBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps each byte to 0–255. A 0xFF byte is therefore not mistaken for
            // the -1 end marker, and each byte becomes exactly one char.
            if (!feedChar(bytes[i] & 0xFF)) {
                break;
            }
        }
    }

    /** Returns the completed rows as arrays. */
    public final Object[] getRows() {
        if (overflowed) {
            return null;
        }
        // Only rows closed by a carriage return appear. Lines after the last carriage return, and
        // unfinished buffer text, are left out.
        Object[] result = new Object[records.size()];
        for (int i = 0; i < records.size(); i++) {
            Vector row = (Vector) records.elementAt(i);
            Object[] rowArray = new Object[row.size()];
            for (int j = 0; j < row.size(); j++) {
                rowArray[j] = row.elementAt(j);
            }
            result[i] = rowArray;
        }
        return result;
    }
}
