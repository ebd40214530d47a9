/*
 * Holds the terminal's ports, provider id, store and send limits, heartbeat, timeout, retry
 * interval and timestamps, each with a fixed default. loadFromStrings parses every value
 * separately, so a string that fails to parse leaves only that field as it was. setIntervals
 * overwrites the provider and the four store and send limits together; the settings form calls it
 * on save.
 */
package unnamed;

public final class Settings {
  public int    providerPort = -1;
  public int    secondaryPort = -1;
  public int providerId =0; 
  public long storeIntervalSec = 0;
  public long sendIntervalSec = 0;
  public long storeDistance = 0;
  public long sendDistance = 0;

  public short heartbeat = 361;
  public long timeoutMs    = 10000;
  public long retryIntervalSec = 3600;
  public long lastStored = 0;
  public long lastSent = 0;

  public Settings() {
  }

    public final void loadFromStrings(String providerPort, String secondaryPort,
        String providerIdStr,
        String storeIntervalSecStr,
        String sendIntervalSecStr,
        String storeDistanceStr,
        String sendDistanceStr, String heartbeat,
        String timeoutMs, String retryIntervalSec,
        String lastStored,
        String lastSent) {
        try {
            this.providerPort = Integer.parseInt(providerPort);
        } catch (Exception ex) {
        }

        try {
            this.secondaryPort = Integer.parseInt(secondaryPort);
        } catch (Exception ex) {
        }

        try {
          // Parsed as a byte, so ids outside -128 to 127 fail; for example, "200" leaves
          // providerId unchanged.
          this.providerId = Byte.parseByte(providerIdStr);
        } catch (Exception ex) {
        }

        try {
                this.storeIntervalSec = Long.parseLong(storeIntervalSecStr);
        } catch (Exception ex) {
        }
        try {
                this.sendIntervalSec = Long.parseLong(sendIntervalSecStr);
        } catch (Exception ex) {
        }
        try {
                this.storeDistance = Long.parseLong(storeDistanceStr);
        } catch (Exception ex) {
        }
        try {
                this.sendDistance = Long.parseLong(sendDistanceStr);
        } catch (Exception ex) {
        }
        try {
          // Parsed as a short, so a value such as "40000" fails and the current heartbeat stays.
          this.heartbeat = Short.parseShort(heartbeat);
        } catch (Exception ex) {
        }
        try {
          this.timeoutMs = Long.parseLong(timeoutMs);
        } catch (Exception ex) {
        }
        try {
          this.retryIntervalSec = Long.parseLong(retryIntervalSec);
        } catch (Exception ex) {
        }
        try {
          this.lastStored = Long.parseLong(lastStored);
        } catch (Exception ex) {
        }
        try {
          this.lastSent = Long.parseLong(lastSent);
        } catch (Exception ex) {
        }
    }

    /**
     * providerIndex is stored as the provider id. The form passes the id mapped from the chosen
     * list entry, not the list position itself.
     */
    public final void setIntervals(int providerIndex, long storeIntervalSec, long sendIntervalSec,
                     long storeDistance, long sendDistance) {
    providerId = providerIndex;
    this.storeIntervalSec   = storeIntervalSec;
    this.sendIntervalSec   = sendIntervalSec;
    this.storeDistance = storeDistance;
    this.sendDistance  = sendDistance;
  }


}
