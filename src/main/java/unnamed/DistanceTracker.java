package unnamed;

/**
 * Accumulates travelled distance from periodic location fixes. takeDistance reads and resets
 * distance; distance2 only grows. Each has its own lock.
 */
public final class DistanceTracker {
    public static DistanceTracker instance = null;
    public int sampleCount = 60;
    public int distanceThreshold = 100;
    public Object distanceLock = new Object();
    public Object lock = new Object();
    public long distance = 0;
    public long distance2 = 0;
    public static int interval = 5;
    public LocationListener tripListener = new LocationListener() {
        public boolean first;
        public LocationStore anchor;
        public LocationStore last;
        public int samples;
        public final DistanceTracker outer;

        {
            outer = DistanceTracker.this;
            first = true;
            anchor = null;
            last = null;
            samples = 0;
        }

        public final void onLocation(LocationStore position) {
            // Fixes with fixStatus 0 are ignored entirely.
            if (position.fixStatus != 0) {
                int speedi = 0;
                boolean moving = false;
                DecimalNumber speed = new DecimalNumber(position.speed);

                speedi = speed.toInteger().intValue();

                long distance = GeoDistance.haversineDistance(position, anchor);
                // Moving faster than 2 and beyond the threshold from the anchor drops the anchor
                // and returns to counting every fix.
                if (speedi > 2 && distance > outer.distanceThreshold) {
                    anchor = null;
                    moving = false;
                    first = true;
                }

                //distance travelled
                if (distance > outer.distanceThreshold) {
                    // Slow but far from the anchor adds interval to samples on each fix. After 12
                    // such fixes (60 / 5), this position becomes the new anchor and is counted.
                    if (speedi <= 2) {
                        first = false;
                        samples += DistanceTracker.interval;
                        if (samples >= outer.sampleCount) {
                            anchor = position;
                            samples = 0;
                            moving = true;
                        }
                    } else {
                        samples = 0;
                    }
                }
                long diff = 0;

                if (first || moving) {
                    if (last != null) {
                        DecimalNumber horizontal = new DecimalNumber(0);
                        int interval = 0;
                        int MAX_SPEED = 280;

                        try {
                            // The difference of the two deviceId values, parsed as integers, is
                            // the elapsed time. Unparsable values give 0.
                            interval = Integer.parseInt(position.deviceId) - Integer.parseInt(last.deviceId);
                        } catch (Exception e) {
                        }
                        // A gap over 10 (2 * interval) or a speed over 280 counts the straight
                        // haversine distance instead. The speed term then adds 0.
                        if (interval > 2 * DistanceTracker.interval || speedi > MAX_SPEED) {
                            interval = 0;
                            horizontal = horizontal.add((int) GeoDistance.haversineDistance(position, last));
                        }

                        // Speed estimate: (speed + 1) * 1000 / 3600 * interval. Example: speed 35,
                        // interval 5 gives 36 * 1000 / 3600 = 10, times 5 = 50.
                        DecimalNumber result = horizontal.add(speed.add(1).multiply(1000).divide(3600).multiply(interval));

                        diff = result.toInteger().longValue();

                    }
                    synchronized (outer.distanceLock) {
                        outer.distance += diff;
                    }
                    synchronized (outer.lock) {
                        outer.distance2 += diff;
                    }
                    // last moves only when a fix is counted, so the next gap spans any skipped
                    // fixes.
                    last = position;
                    Log.log(5, "diff = " + diff + "  distance1 " + outer.distance + "  distance2 " + outer.distance2);
                }
            }
        }
    };

    public DistanceTracker() {
        new Ticker(new Action() {
            public final DistanceTracker outer;

            {
                outer = DistanceTracker.this;
            }

            public final void perform() {
                // Each tick asks Channel for one location for tripListener.
                Channel.getInstance().requestLocation(outer.tripListener);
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
     * Returns the distance since the previous call and resets it to 0. distance2 is untouched.
     */
    public final long takeDistance() {
        long returnDist = 0;

        synchronized (distanceLock) {
            returnDist = distance;
            distance = 0;
        }
        return returnDist;
    }
}
