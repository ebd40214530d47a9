package unnamed;

import java.util.Vector;

/**
 * One store holding one record of userId, password and token.
 */
public final class GeoCodeParams extends RecordBase
{
  private static final String[] recordStoreNames;
  static{
      recordStoreNames = new String[]{ "GeoCodeParams-0" };
  }
  public String userId = "";
  public String password = "";
  public String token = "";

  /**
   * Always 0, and setIndex ignores updates, so RecordStoreManager always writes store 0. When
   * store 0 is full, the wrap-around deletes store 0 itself.
   */
  public final int getIndex() {
      return 0;
  }
  public final void setIndex(int idx){
  }
  /**
   * Read order must match the write order in serialize.
   */
  public final void deserialize(byte[] buffer)
  {
    readOffset = 0;
    userId     = readString(buffer);
    password     = readString(buffer);
    token     = readString(buffer);
  }

  public final byte[] serialize()
  {      
    Vector fields = new Vector();
        
    fields.addElement(userId);
    fields.addElement(password);
    fields.addElement(token);
        
    return encode(fields);
  }

  public final String[] getFields() {
      return new String[] {  userId, password, token};
  }
  public final RecordBase newInstance() {
      return new GeoCodeParams();
  }
  public final RecordBase[] newArray(int size) {
      return new GeoCodeParams[size];
  }
  public final String[] getStoreNames() {
      return GeoCodeParams.recordStoreNames;
  }
    /**
     * Uses only the first stored record. With none, all three fields become empty strings.
     */
    public final void loadFromStore() {
        RecordBase[] positions = RecordStoreManager.getStoredObjects(this);
        if (positions == null) {
            this.userId = "";
            this.password = "";
            this.token = "";
        }
        else {
            String[] s = positions[0].getFields();
            this.userId = s[0];
            this.password = s[1];
            this.token = s[2];
        }
    }
    /**
     * Deleting first leaves only the one new record.
     */
    public final void saveToStore() {
        RecordStoreManager.deleteAllStores(this);
        RecordStoreManager.storeObject(this);
    }
}
