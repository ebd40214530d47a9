package unnamed;

/** Thrown by SettingsForm when "TerminalSettings" exists and no Settings were given. */
public final class SettingsException extends Exception {
}
