/*
 * Holds a street, city and country and persists them as a record in one fixed store. serialize and
 * deserialize use the base class's string codec in the same field order. saveToStore wipes the
 * store before writing, so loadFromStore normally finds a single record to read back.
 */
package unnamed;

import java.util.Vector;

/**
 * One store holding one record of street, city and country.
 */
public final class GeoCodeParams extends RecordBase
{
  private static final String[] recordStoreNames = { "GeoCodeParams-0" };
  public String street = "";
  public String city = "";
  public String country = "";

  /**
   * The index is fixed at 0 because there is only one store name, and setIndex ignores the
   * manager's updates.
   */
  public final int getIndex() {
      return 0;
  }
  public final void setIndex(int idx){
  }
  public final void deserialize(byte[] buffer)
  {
    readOffset = 0;
    street     = readString(buffer);
    city     = readString(buffer);
    country     = readString(buffer);
  }

  public final byte[] serialize()
  {      
    Vector fields = new Vector();
        
    fields.addElement(street);
    fields.addElement(city);
    fields.addElement(country);
        
    return encode(fields);
  }

  public final String[] getFields() {
      return new String[] {  street, city, country};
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
    public final void loadFromStore() {
        RecordBase[] addresses = RecordStoreManager.getStoredObjects(this);
        // The manager returns null both when nothing is stored and when reading fails; either way
        // every field resets to empty.
        if (addresses == null) {
            this.street = "";
            this.city = "";
            this.country = "";
        }
        else {
            String[] s = addresses[0].getFields();
            this.street = s[0];
            this.city = s[1];
            this.country = s[2];
        }
    }
    public final void saveToStore() {
        RecordStoreManager.deleteAllStores(this);
        RecordStoreManager.storeObject(this);
    }
}
