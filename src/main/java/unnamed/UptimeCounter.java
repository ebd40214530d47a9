/*
 * A shared seconds counter: a Ticker given 1000 and 1 increments count, setCountFromString
 * replaces it, and getCountText reads it. All three use the same lock, so the text never shows a
 * partly written long.
 */
package unnamed;

public final class UptimeCounter {
    private static UptimeCounter instance = null;
    public Object lock = new Object();
    public long count;

    public static synchronized UptimeCounter getInstance() {
        if (instance == null) {
            instance = new UptimeCounter();
        }
        return instance;
    }

    /**
     * Input that is unparsable or null makes parseLong throw, and the count then stays as it was.
     */
    public final void setCountFromString(String s) {
        try {
            setCount(Long.parseLong(s));
        } catch (Exception e) {
        }
    }

    private void setCount(long c) {
        synchronized (lock) {
            count = c;
        }
    }

    /**
     * The constructor is public, so each new instance starts its own Ticker; getInstance always
     * returns the same single instance.
     */
    public UptimeCounter() {
        new Ticker(new Action() {
            public final void perform() {
                synchronized (lock) {
                    count++;
                }
            }
        }, 1000, 1);
    }

    public final String getCountText() {
        String s;
        synchronized (lock) {
            s = Long.toString(count);
        }
        return s;
    }
}
