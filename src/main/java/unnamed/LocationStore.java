/*
 * A position record for RecordStoreManager. Fields are written in the order timestamp, fixStatus,
 * latitude, longitude, speed, and deserialize reads them back in that same order. The ring index
 * is static, so all LocationStores share one current slot, and setIndex on any instance moves it
 * for all of them.
 */
package unnamed;

import java.util.Vector;

/**
 * One position: fixStatus (0: no fix), latitude and longitude in degrees, speed in km/h, and in
 * timestamp the UptimeCounter count when the fix was taken. Kept in a ring of three stores.
 */
public final class LocationStore extends RecordBase {
    private static final String[] recordStoreNames = { "LocationStore-0", "LocationStore-1", "LocationStore-2" };
    private static int index = -1;
    public int fixStatus = 0;
    public String latitude = "";
    public String longitude = "";
    public String speed = "0";
    public String timestamp = "";

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int idx) {
        index = idx;
    }

    public final void deserialize(byte[] buffer) {
        // Reset so a reused instance parses from the start of the new buffer.
        readOffset = 0;
        timestamp = readString(buffer);
        // A truncated record gives "" here, and parseInt then throws NumberFormatException.
        fixStatus = Integer.parseInt(readString(buffer));
        latitude = readString(buffer);
        longitude = readString(buffer);
        speed = readString(buffer);
    }

    public final byte[] serialize() {
        Vector fields = new Vector();
        String[] values = getFields();
        for (int i = 0; i < values.length; i++) {
            fields.addElement(values[i]);
        }
        return encode(fields);
    }

    public final String[] getFields() {
        return new String[] { timestamp, String.valueOf(fixStatus), latitude, longitude, speed };
    }

    public final RecordBase newInstance() {
        return new LocationStore();
    }

    public final RecordBase[] newArray(int size) {
        return new LocationStore[size];
    }

    public final String[] getStoreNames() {
        return recordStoreNames;
    }
}
