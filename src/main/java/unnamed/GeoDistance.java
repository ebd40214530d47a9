/*
 * Holds the line and message terminators that Response and the stored records use. It also
 * computes a haversine distance in DecimalNumber arithmetic from the string latitudes and
 * longitudes of two LocationStores.
 */
package unnamed;

/**
 * The characters of the wire format, and the distance between two fixes.
 */
public final class GeoDistance {
    public static final String CRLF = "\r\n";
    public static final char NEWLINE = '\n';
    /** ASCII RS: a line of its own after each stored record. */
    public static final char RECORD_SEPARATOR = 30;
    public static final char CARRIAGE_RETURN = '\r';
    public static final char FORM_FEED = '\f';
    /** Mean earth radius in metres. */
    public static final int EARTH_RADIUS = 6371000;

    private GeoDistance() {
    }

    /**
     * Great-circle distance in metres by the haversine formula. A missing fix gives 0.
     */
    public static long haversineDistance(LocationStore a, LocationStore b) {
        if (a == null || b == null) {
            return 0;
        }
        DecimalNumber lat1 = radians(a.latitude);
        DecimalNumber lat2 = radians(b.latitude);
        // Takes the absolute difference, halves it and applies sin; the squaring below makes the
        // sign irrelevant anyway.
        DecimalNumber halfLat = lat2.subtract(lat1).abs().divide(2).sin();
        DecimalNumber halfLon = radians(b.longitude).subtract(radians(a.longitude)).abs().divide(2).sin();
        DecimalNumber h = halfLat.multiply(halfLat).add(
                lat1.cos().multiply(lat2.cos()).multiply(halfLon).multiply(halfLon));
        // atan2 of sqrt(h) and sqrt(1-h) gives half the central angle, and 2R turns it into
        // metres: one degree of latitude comes to about 111195 m.
        DecimalNumber c = DecimalNumber.atan2(h.sqrt(), new DecimalNumber(1).subtract(h).sqrt());
        Integer metres = c.multiply(2 * EARTH_RADIUS).toInteger();
        // toInteger may return null, which is reported as 0 metres.
        return metres == null ? 0 : metres.longValue();
    }

    private static DecimalNumber radians(String degrees) {
        DecimalNumber d = new DecimalNumber(degrees);
        // toRadians changes d in place, which is why d itself is returned.
        d.toRadians();
        return d;
    }
}
