/*
 * Holds a provider's display name and its index in the settings choice group; nothing else is
 * kept.
 */
package unnamed;

public final class LocationProvider{
    public int choiceIndex;
    public String name;

    /**
     * The id argument is not stored. A provider's id is its position in SettingsForm.providers.
     */
    public LocationProvider(int id, int choiceIndex, String name) {
      this.choiceIndex = choiceIndex;
      this.name = name;
    }
  }
