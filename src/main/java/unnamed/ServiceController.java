/*
 * A singleton that stops the command listener and starts it again on the given port.
 */
package unnamed;

/** Restarts the device's command listener on the port a server reply names. */
public final class ServiceController {
    private static ServiceController instance = null;

    public static synchronized ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }
        return instance;
    }

    public final void restart(int port) {
        // stop waits for the old thread, so the new notifier can open the same port.
        ServerSocketThread.getInstance().stop();
        ServerSocketThread.getInstance().start(port);
    }
}
