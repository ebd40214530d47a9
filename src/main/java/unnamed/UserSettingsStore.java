/*
 * Holds one Settings value for the whole process: getInstance creates the single store on first
 * call under the class lock, the accessors lock that store, and the value stays null until
 * setSettings runs.
 */
package unnamed;

/** The Settings the last login brought. */
public final class UserSettingsStore {
    private static UserSettingsStore instance = null;
    private Settings settings = null;

    public static synchronized UserSettingsStore getInstance() {
        if (instance == null) {
            instance = new UserSettingsStore();
        }
        return instance;
    }

    public final synchronized void setSettings(Settings settings) {
        this.settings = settings;
    }

    public final synchronized Settings getSettings() {
        return settings;
    }
}
