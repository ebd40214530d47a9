/*
 * Static front for a single HttpSender; start must run before the first enqueue, because enqueue
 * uses the sender directly.
 */
package unnamed;

/** The one queue that sends every task to the server. */
public final class CommandDispatcher {
    private static HttpSender sender = null;

    private CommandDispatcher() {
    }

    public static synchronized void start() {
        // synchronized together with this check keeps repeated startApp calls to one sender.
        if (sender == null) {
            sender = new HttpSender();
        }
    }

    public static void enqueue(CountedTask task) {
        sender.enqueue(task);
    }

    public static void register(CountedTask task) {
        enqueue(task);
    }
}
