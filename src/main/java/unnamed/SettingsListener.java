/*
 * TrackerMidlet applies the stored Settings only when saved is true.
 */
package unnamed;

public interface SettingsListener {
    void settingsClosed(boolean saved);
}
