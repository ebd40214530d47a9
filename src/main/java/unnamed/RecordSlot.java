/*
 * Pairs a record store index with a record id. A value of -1 in either field means unset.
 */
package unnamed;

public final class RecordSlot {
    public int recordId = -1;
    public int storeIndex = -1;

    public RecordSlot(int storeIndex, int recordId) {
        this.storeIndex = storeIndex;
        this.recordId = recordId;
    }
}
