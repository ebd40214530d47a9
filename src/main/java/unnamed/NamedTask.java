/*
 * An abstract task that passes its name to AppInfo, returns it from getName through commandName,
 * and leaves handling of the parsed reply arguments to subclasses.
 */
package unnamed;

public abstract class NamedTask extends AppInfo {
    public NamedTask(String newName) {
        super(newName);
    }

    public final String getName() {
        return commandName;
    }

    public abstract Response handleResponse(Object arguments[]);
}
