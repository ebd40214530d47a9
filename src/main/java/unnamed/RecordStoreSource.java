/*
 * Streams a response in three stages: the fixed lines inherited from Response, then every record
 * from the stores named by recordBase.getStoreNames() in order, then one end marker. Each record
 * is deserialized into recordBase and written as its fields, each followed by NEWLINE, then
 * RECORD_SEPARATOR and NEWLINE. recordSlots notes the store and record id behind each emitted
 * record. store, enumeration and storeIndex hold the reading position across nextLine calls, so
 * one object serves one pass. Unreadable records are deleted, and empty or failing stores are
 * deleted whole.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreSource extends Response {
    public RecordBase recordBase;
    public RecordEnumeration enumeration = null;
    public RecordStore store = null;
    /**
     * Starts at -1 because openNextStore increments before opening, which makes the first store
     * index 0.
     */
    public int storeIndex = -1;
    public int slotIndex = 0;
    public int bytesRead = 0;
    public boolean limitReached = false;
    /**
     * Byte budget per pass. The record that crosses it is still sent, and reading stops after it.
     */
    public static int maxBytes = 20000;
    public RecordSlot[] recordSlots = null;

    public RecordStoreSource(RecordBase recordBase) {
        this.recordBase = recordBase;
    }

    /**
     * Closes the current store and deletes it by name. Does nothing when no store is open, so a
     * store that never opened is never deleted.
     */
    private void discardStore(Exception e) {
        if (store != null) {
            Log.log(5, "delete RecordStore " + e.getMessage());
            CommandDispatcher.enqueue(new DebugInfoRequest(
                    "delete RecordStore " + storeIndex + " " + e.getMessage()));
            try { store.closeRecordStore(); } catch (Exception ex) {}
            try { RecordStore.deleteRecordStore(recordBase.getStoreNames()[storeIndex]); }
            catch (Exception ex) {}
            store = null;
        }
    }

    private RecordEnumeration openNextStore() {
        // Releases the previous store's enumeration and handle before moving on.
        if (enumeration != null) {
            try { enumeration.destroy(); } catch (Exception ex) {}
            enumeration = null;
        }
        if (store != null) {
            try { store.closeRecordStore(); } catch (Exception ex) {}
            store = null;
        }
        // When the last name is used up, the next increment indexes past the array. That exception
        // is caught while no store is open, and the loop ends with null.
        while (enumeration == null && storeIndex < recordBase.getStoreNames().length) {
            try {
                storeIndex++;
                store = RecordStore.openRecordStore(recordBase.getStoreNames()[storeIndex], false);
                enumeration = store.enumerateRecords(null, null, false);
                if (enumeration == null) {
                    throw new Exception("Fatal error enumerateRecords");
                }
                // An empty store is treated as an error, so it is deleted rather than skipped.
                if (!enumeration.hasNextElement()) {
                    throw new Exception("no elements in store");
                }
                Log.log(5, "NumRecords -> " + store.getNumRecords() +
                        " Size " + store.getSize() +
                        " NextRecordID " + store.getNextRecordID());
            } catch (Exception e) {
                // A store name that cannot be opened leaves store null, so no report is sent and
                // nothing is deleted.
                if (store != null && storeIndex < recordBase.getStoreNames().length) {
                    CommandDispatcher.enqueue(new DebugInfoRequest(
                            "Open RecordStore Exc record " + recordBase.getStoreNames()[storeIndex] +
                            " recordstore " + store + " recordenumeration " + enumeration));
                }
                enumeration = null;
                discardStore(e);
            }
        }
        return enumeration;
    }

    private StringBuffer readNextRecord() {
        // The first call opens store 0. Later calls continue from the open enumeration.
        if (enumeration == null) {
            enumeration = openNextStore();
        }
        StringBuffer result = null;
        int recordId = -1;
        Log.log(5, "RecordEnumeration " + enumeration);
        while (enumeration != null) {
            while (enumeration.hasNextElement()) {
                Log.log(5, "hasNextElement -> true");
                recordId = -1;
                try {
                    Log.log(5, "recordid before read " + recordId);
                    recordId = enumeration.nextRecordId();
                    Log.log(5, "recordid " + recordId);
                    byte[] data = store.getRecord(recordId);
                    recordBase.deserialize(data);
                    String[] fields = recordBase.getFields();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < fields.length; i++) {
                        sb.append(fields[i]);
                        sb.append(GeoDistance.NEWLINE);
                    }
                    sb.append(GeoDistance.RECORD_SEPARATOR);
                    sb.append(GeoDistance.NEWLINE);
                    result = sb;
                    // Only as many records as were counted at the start are tracked. Further
                    // records are still sent, but without a slot.
                    if (slotIndex < recordSlots.length) {
                        recordSlots[slotIndex].recordId = recordId;
                        recordSlots[slotIndex].storeIndex = storeIndex;
                        slotIndex++;
                    }
                    return result;
                } catch (Error e) {
                    if (recordId > -1) {
                        try {
                            Log.log(5, e.getMessage() + " delete record " + recordId);
                            store.deleteRecord(recordId);
                            CommandDispatcher.enqueue(new DebugInfoRequest(
                                    e.getMessage() + " delete record " + recordId));
                        } catch (Exception ex) {
                            Log.log(5, ex.getMessage() + "Ex1 delete record " + recordId);
                        }
                    }
                } catch (InvalidRecordIDException e) {
                    CommandDispatcher.enqueue(new DebugInfoRequest("InvalidRecordIDException"));
                    discardStore(e);
                } catch (Exception e) {
                    // Any other exception also deletes the record. If nextRecordId itself failed,
                    // recordId is still -1 and nothing is deleted.
                    if (recordId > -1) {
                        try {
                            Log.log(5, e.getMessage() + " delete record " + recordId);
                            CommandDispatcher.enqueue(new DebugInfoRequest(
                                    e.getMessage() + " delete record " + recordId));
                            store.deleteRecord(recordId);
                        } catch (Exception ex) {
                            Log.log(5, ex.getMessage() + "Ex2 delete record " + recordId);
                            CommandDispatcher.enqueue(new DebugInfoRequest(
                                    ex.getMessage() + "Ex2 delete record " + recordId));
                        }
                    }
                }
            }
            Log.log(5, "hasNextElement -> false");
            // When a store runs dry, the next one is opened. A null there ends the loop, and the
            // method returns null.
            enumeration = openNextStore();
        }
        return result;
    }

    public final String nextLine() {
        if (cursor < lines.size()) {
            // The slot table is sized on the first header line, so the header must be non-empty
            // before any record is read.
            if (cursor == 0) {
                int recordCount = RecordStoreManager.countRecords(recordBase);
                recordSlots = new RecordSlot[recordCount];
                for (int i = 0; i < recordCount; i++) {
                    recordSlots[i] = new RecordSlot(-1, -1);
                }
            }
            return (String) lines.elementAt(cursor++);
        }
        StringBuffer record = null;
        if (!limitReached) {
            record = readNextRecord();
        }
        if (record != null) {
            // Example: 19950 bytes already sent plus a 100-char record gives 20050, over the 20000
            // limit. This record still goes out, and the next call skips to the end marker.
            bytesRead += record.length();
            if (bytesRead > maxBytes) {
                limitReached = true;
            }
            return record.toString();
        }
        String result = null;
        // The end marker is sent once. It is built from the CARRIAGE_RETURN and FORM_FEED
        // constants that LineBuffer treats as row end and stream end. Every later call returns
        // null.
        if (!done) {
            if (store != null) {
                try { store.closeRecordStore(); } catch (Exception ex) {
                    Log.log(2, "EXCEPTION CLOSE record " + ex.getMessage());
                }
                store = null;
            }
            done = true;
            result = GeoDistance.CARRIAGE_RETURN + "" + GeoDistance.FORM_FEED;
        } else {
            Log.log(5, "enddelimetersent");
        }
        return result;
    }

    public final Object getLock() {
        // Uses the first store name as the lock object. An empty name list throws here.
        return recordBase.getStoreNames()[0];
    }
}
