/*
 * Root of the task hierarchy: each task carries its command name, and trace prefixes log lines
 * with that name.
 */
package unnamed;

/**
 * Base of every task. The session values are shared by all tasks: userId and password are those
 * of the last login.
 */
public abstract class AppInfo {
    public static int maxRetries = 3;
    public static String userId = "";
    public static String password = "";
    public static String deviceId = "";
    public static String clientVersion = "1.0";
    public String commandName;

    public AppInfo(String commandName) {
        this.commandName = commandName;
    }

    public String getName() {
        return commandName;
    }

    public final void trace(String message) {
        logMessage(commandName + ": " + message);
    }

    public static void logMessage(String message) {
        // Every message goes to Log at level 4, the same level ServerSocketThread uses for
        // listener errors.
        Log.log(4, message);
    }
}
