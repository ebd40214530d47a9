/*
 * Prints a message and a line terminator to standard output when the given level is at most the
 * threshold of 1. Locking System.out keeps each message and its terminator together across
 * threads.
 */
package unnamed;

public final class Log {
    private static int level = 1;

    public static void log(int level, String message) {
        if (level <= Log.level) {
            synchronized (System.out) {
                System.out.print(message);
                System.out.print(GeoDistance.CRLF);
                System.out.flush();
            }
        }
    }
}
