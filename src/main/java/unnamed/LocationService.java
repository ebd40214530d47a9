/*
 * Funnels location updates through one shared CommandQueue. Its processor turns each queued
 * LocationStore into a SendPositionCommand on CommandDispatcher, so callers only call sendLocation
 * and never build commands.
 */
package unnamed;

public final class LocationService {
    private static LocationService instance = null;
    public CommandQueue dispatcher = null;

    public LocationService() {
        dispatcher = new CommandQueue(new Processor() {
            // Anything enqueued here must be a LocationStore, or the cast throws.
            public final void process(Object data) {
                Log.log(5, "Location Send 1");
                CommandDispatcher.enqueue(new SendPositionCommand(new LocationStore(), (LocationStore) data));
                Log.log(5, "Location Send 2");
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public static void sendLocation(LocationStore location) {
        getInstance().dispatcher.enqueue(location);
    }
}
