/*
 * Keeps a single tracker whose constructor starts a Ticker that repeatedly asks the Channel for a
 * location fix, delivered to tripListener. The listener keeps an anchor position and counts slow
 * fixes away from it to decide when to count distance. Each counted step is added to both distance
 * and totalDistance, each under its own lock. A leg ends when the device stays slow long enough
 * for the anchor to move, and fast movement away from the anchor starts a new one.
 */
package unnamed;

/**
 * Accumulates travelled distance from periodic location fixes. takeDistance reads and resets
 * distance; totalDistance only grows. Each has its own lock.
 */
public final class DistanceTracker {
    /**
     * Set lazily by getInstance; the first call to getInstance constructs the tracker and starts
     * polling.
     */
    public static DistanceTracker instance = null;
    /**
     * The amount of slow time needed to re-anchor. Each slow fix adds interval (5), so it takes 12
     * slow fixes beyond the threshold.
     */
    public int sampleCount = 60;
    /**
     * Compared with haversineDistance results, so it uses the same unit as that method.
     */
    public int distanceThreshold = 100;
    public Object distanceLock = new Object();
    public Object totalDistanceLock = new Object();
    public long distance = 0;
    public long totalDistance = 0;
    /**
     * Static and shared: it scales the Ticker, is the per-fix increment of samples, and 2 *
     * interval (10) is the largest timestamp gap treated as a normal step.
     */
    public static int interval = 5;
    /**
     * State lives in this anonymous listener, and the Ticker's requests feed it one fix at a time.
     * first is true while a leg is being measured, anchor is where the device last settled, and
     * last is the previous counted fix.
     */
    public LocationListener tripListener = new LocationListener() {
        public boolean first = true;
        public LocationStore anchor = null;
        public LocationStore last = null;
        public int samples = 0;

        public final void onLocation(LocationStore position) {
            // Fixes with fixStatus 0 are ignored entirely and leave all state unchanged.
            if (position.fixStatus != 0) {
                int speedi = 0;
                boolean moving = false;
                DecimalNumber speed = new DecimalNumber(position.speed);

                speedi = speed.toInteger().intValue();

                long fromAnchor = GeoDistance.haversineDistance(position, anchor);
                // Moving faster than 2 and more than the threshold from the anchor starts a new
                // leg: the anchor is cleared and first is set again.
                if (speedi > 2 && fromAnchor > distanceThreshold) {
                    anchor = null;
                    moving = false;
                    first = true;
                }

                //distance travelled
                if (fromAnchor > distanceThreshold) {
                    // A slow fix away from the anchor stops counting and adds to the settle time.
                    // Reaching sampleCount moves the anchor to this position, and moving makes
                    // just this one fix count.
                    if (speedi <= 2) {
                        first = false;
                        samples += DistanceTracker.interval;
                        if (samples >= sampleCount) {
                            anchor = position;
                            samples = 0;
                            moving = true;
                        }
                    } else {
                        // Any fast fix breaks the run, so the settle time must be continuous slow
                        // fixes.
                        samples = 0;
                    }
                }
                long diff = 0;

                // moving is local and is reset on every fix, so it lets only the re-anchoring fix
                // through; all other counting depends on first.
                if (first || moving) {
                    // The first counted fix after startup only records last and adds 0.
                    if (last != null) {
                        DecimalNumber horizontal = new DecimalNumber(0);
                        // This local shadows the static field, which is why the static one is
                        // written as DistanceTracker.interval here.
                        int interval = 0;
                        int MAX_SPEED = 280;

                        try {
                            // The difference of the two timestamp values, parsed as integers, is
                            // the elapsed time. Unparsable values give 0.
                            interval = Integer.parseInt(position.timestamp) - Integer.parseInt(last.timestamp);
                        } catch (Exception e) {
                        }
                        // When the gap is over 10 or the speed is over 280, the speed-based
                        // estimate is dropped: interval becomes 0 and the straight-line distance
                        // to last is used instead.
                        if (interval > 2 * DistanceTracker.interval || speedi > MAX_SPEED) {
                            interval = 0;
                            horizontal = horizontal.add((int) GeoDistance.haversineDistance(position, last));
                        }

                        // Distance is (speed + 1) * 1000 / 3600 * interval, plus any straight-line
                        // part. For example, speed 35 and interval 5 give 36 * 1000 / 3600 = 10,
                        // then 10 * 5 = 50.
                        DecimalNumber result = horizontal.add(speed.add(1).multiply(1000).divide(3600).multiply(interval));

                        diff = result.toInteger().longValue();

                    }
                    // Each total is updated under its own lock, so takeDistance can reset distance
                    // without blocking readers of totalDistance.
                    synchronized (distanceLock) {
                        distance += diff;
                    }
                    synchronized (totalDistanceLock) {
                        totalDistance += diff;
                    }
                    // last advances only on counted fixes, so the next timestamp gap is measured
                    // from the last counted fix.
                    last = position;
                    Log.log(5, "diff = " + diff + "  distance1 " + distance + "  distance2 " + totalDistance);
                }
            }
        }
    };

    public DistanceTracker() {
        // Each time the Ticker performs its action, a location request goes to the Channel
        // instance, and the result arrives at tripListener.onLocation.
        new Ticker(new Action() {
            public final void perform() {
                Channel.getInstance().requestLocation(tripListener);
            }
        }, interval * 1000, interval);
    }

    public static synchronized DistanceTracker getInstance() {
        if (instance == null) {
            instance = new DistanceTracker();
        }
        return instance;
    }

    /**
     * Returns the distance since the previous call and resets it to 0. totalDistance is untouched.
     */
    public final long takeDistance() {
        long returnDist = 0;

        // The read and the reset share one lock, so a diff added between them cannot be lost or
        // counted twice.
        synchronized (distanceLock) {
            returnDist = distance;
            distance = 0;
        }
        return returnDist;
    }
}
