/*
 * start sets running and spawns a thread that opens the URL, signals onConnected, then reads bytes
 * into lines split at each newline. Each complete line goes to parseSentence, which replaces the
 * shared position with a new LocationStore for every $GPRMC sentence and fills in fix data only
 * when the status is A. currentPosition and that replacement both synchronize on the reader, so
 * callers always see a whole fix. stop clears running and closes the connection, which ends a
 * blocked read. Errors that occur after stop are not reported.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads NMEA sentences from a GPS receiver and keeps the latest $GPRMC fix.
 */
public final class GpsReader implements Runnable {
    public String url;
    public ConnectionListener listener;
    public ConnectedCallback onConnected = null;
    public StreamConnection connection = null;
    public boolean running = false;
    /**
     * An empty store with fixStatus 0 until the first RMC sentence arrives.
     */
    private LocationStore position = new LocationStore();

    public GpsReader(String url, ConnectionListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public final void start(ConnectedCallback callback) {
        onConnected = callback;
        running = true;
        new Thread(this).start();
    }

    public final void stop(DisconnectedCallback callback) {
        running = false;
        if (connection != null) {
            try { connection.close(); } catch (IOException e) {}
        }
        // Runs on the caller's thread right after close, without waiting for the reader thread to
        // finish.
        callback.disconnected();
    }

    public final synchronized LocationStore currentPosition() {
        return position;
    }

    public void run() {
        try {
            connection = (StreamConnection) Connector.open(url);
            InputStream is = connection.openInputStream();
            // start must already have set a non-null callback by the time the thread gets here.
            onConnected.connected();
            StringBuffer line = new StringBuffer();
            int c;
            while (running && (c = is.read()) != -1) {
                if (c == '\n') {
                    // trim drops the carriage return of NMEA's CRLF line endings.
                    parseSentence(line.toString().trim());
                    line = new StringBuffer();
                } else {
                    line.append((char) c);
                }
            }
            if (running) {
                listener.connectionLost("end of stream");
            }
        } catch (Exception e) {
            if (running) {
                listener.connectionLost(e.getMessage());
            }
        }
    }

    /**
     * $GPRMC,time,status,lat,N/S,lon,E/W,knots,course,date,...*checksum. Other sentences are
     * skipped.
     */
    public final void parseSentence(String sentence) {
        if (!sentence.startsWith("$GPRMC,")) {
            return;
        }
        String[] f = split(sentence);
        LocationStore fix = new LocationStore();
        // The timestamp is the uptime count when the sentence is parsed, not the UTC time the
        // sentence carries.
        fix.timestamp = UptimeCounter.getInstance().getCountText();
        // Status V leaves the new store empty, so losing the fix replaces the old position with a
        // no-fix one.
        if ("A".equals(f[2])) {
            fix.fixStatus = 1;
            fix.latitude = degrees(f[3], "S".equals(f[4]));
            fix.longitude = degrees(f[5], "W".equals(f[6]));
            Fraction knots = new Fraction();
            knots.parse(f[7]);
            // Knots times 1852/1000 gives km/h: 10 knots becomes 18.52.
            knots.scale(1852, 1000);
            fix.speed = knots.formatDecimal(10);
        }
        synchronized (this) {
            position = fix;
        }
    }

    private static String[] split(String sentence) {
        // Always 13 fields: once the commas run out, start sits at the string's end and the
        // remaining fields become "", so a short sentence never throws here.
        String[] f = new String[13];
        int start = 0;
        for (int i = 0; i < f.length; i++) {
            int end = sentence.indexOf(',', start);
            f[i] = sentence.substring(start, end < 0 ? sentence.length() : end);
            start = end < 0 ? sentence.length() : end + 1;
        }
        return f;
    }

    /** NMEA ddmm.mmmm to decimal degrees with six places. */
    private static String degrees(String nmea, boolean negative) {
        Fraction f = new Fraction();
        f.parse(nmea);
        long whole = f.numerator / (f.denominator * 100);
        // ddmm.mmmm: whole is the degrees and the remainder is minutes. For 4807.038 parsed as
        // 4807038/1000, whole is 48 and the remaining 7038/1000 minutes gives 7038*1000000/60000 =
        // 117300, so the result is 48.117300; integer division truncates below a micro-degree.
        long micro = whole * 1000000 + (f.numerator - whole * f.denominator * 100) * 1000000 / (f.denominator * 60);
        return new Fraction(negative ? -micro : micro, 1000000).formatDecimal(1000000);
    }
}
