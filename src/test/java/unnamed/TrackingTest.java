/*
 * Unit-level checks of the position pipeline, plus end-to-end ones against the server. The fix
 * helper builds a LocationStore with fix status 1 from text fields. These fixes feed GeoDistance,
 * DistanceTracker's trip listener and the record-store queue. The sending tests store fixes
 * through RecordStoreManager and LocationService, then wait for the store to empty. That happens
 * only once the server has taken the batch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import gps.GpsReceiver;

public class TrackingTest extends MidletTestCase {

    /**
     * fixStatus 1 marks a usable fix, the same value a parsed $GPRMC with status A yields.
     */
    private static LocationStore fix(String latitude, String longitude, String speed, String seconds) {
        LocationStore fix = new LocationStore();
        fix.fixStatus = 1;
        fix.latitude = latitude;
        fix.longitude = longitude;
        fix.speed = speed;
        fix.timestamp = seconds;
        return fix;
    }

    @Test
    public void haversineDistanceIsInMetres() {
        // 0.01 degree of latitude is 1112 m; 0.01 degree of longitude at 60 degrees half that
        assertEquals(1112, GeoDistance.haversineDistance(fix("52.51", "13.4", "0", ""), fix("52.52", "13.4", "0", "")), 2);
        // A difference of up to 2 m either way is allowed.
        assertEquals(556, GeoDistance.haversineDistance(fix("60.0", "10.01", "0", ""), fix("60.0", "10.0", "0", "")), 2);
        // With no second fix the distance is 0.
        assertEquals(0, GeoDistance.haversineDistance(fix("60.0", "10.0", "0", ""), null));
    }

    @Test
    public void gprmcSentencesBecomeFixesInDegreesAndKmPerHour() {
        // Used only to parse single sentences, with no connection.
        GpsReader reader = new GpsReader("", null);
        // 20 knots at 1.852 km/h each is 37.04 km/h, shown with one decimal as 37.0; trim drops
        // the trailing CR LF.
        reader.parseSentence(GpsReceiver.sentence(new double[] { -33.8568, 151.2153, 20.0 }, new Date()).trim());
        LocationStore fix = reader.currentPosition();
        assertEquals(1, fix.fixStatus);
        assertEquals("-33.856800", fix.latitude);
        assertEquals("151.215300", fix.longitude);
        assertEquals("37.0", fix.speed);
        // Status V means no fix, so fixStatus drops to 0.
        reader.parseSentence("$GPRMC,120000.00,V,,,,,,,151226,,,N*7B");
        assertEquals(0, reader.currentPosition().fixStatus);
    }

    @Test
    public void tripDistanceGrowsWithTheFixes() {
        LocationListener trip = DistanceTracker.getInstance().tripListener;
        // Called first to discard any distance left from earlier use of the singleton.
        DistanceTracker.getInstance().takeDistance();
        // The points are 0.0005° of latitude apart, about 56 m, yet the expected total is 102: 37
        // km/h over 10 s is 102.8 m cut to whole metres, so speed and time set the total.
        trip.onLocation(fix("52.5200", "13.4050", "36", "100"));
        trip.onLocation(fix("52.5205", "13.4050", "36", "105"));
        trip.onLocation(fix("52.5210", "13.4050", "36", "110"));
        // (36 + 1) km/h for 5 s, twice
        assertEquals(102, DistanceTracker.getInstance().takeDistance());
    }

    @Test
    public void storedPositionsGoOutInOneBatchAndAreDeletedAfterOk() throws Exception {
        logIn("1001", "secret");
        server.positions.clear();
        RecordStoreManager.storeObject(fix("52.5200", "13.4050", "10.0", "1"));
        RecordStoreManager.storeObject(fix("52.5201", "13.4051", "10.0", "2"));
        // The two stored fixes plus the one sent now must reach the server as one batch of three.
        LocationService.sendLocation(fix("52.5202", "13.4052", "10.0", "3"));
        waitForRecords(0);
        Vector batch = (Vector) server.positions.get("1001");
        assertEquals(3, batch.size());
        String latitudes = "";
        for (int i = 0; i < batch.size(); i++) {
            latitudes += ((String[]) batch.elementAt(i))[2] + " ";
        }
        assertTrue(latitudes, latitudes.indexOf("52.5202 ") >= 0 && latitudes.indexOf("52.5201 ") >= 0);
    }

    @Test
    public void withTheServerDownPositionsStayStoredAndGoOutOnceItIsBack() throws Exception {
        logIn("1001", "secret");
        server.positions.clear();
        server.stop();
        try {
            // With the server stopped the send fails, so after 1 s the fix is still one stored
            // record.
            LocationService.sendLocation(fix("52.5200", "13.4050", "10.0", "1"));
            Thread.sleep(1000);
            assertEquals(1, RecordStoreManager.countRecords(new LocationStore()));
        } finally {
            server.start(port);
        }
        // Once the server is back, the stored fix goes out and the store empties.
        waitForRecords(0);
        assertEquals(1, ((Vector) server.positions.get("1001")).size());
    }

    private static void waitForRecords(int count) throws Exception {
        // Polls for up to 30 s; the hasRecords check below confirms an empty store a second way.
        for (int i = 0; i < 300 && RecordStoreManager.countRecords(new LocationStore()) != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, RecordStoreManager.countRecords(new LocationStore()));
        assertTrue(count > 0 || !RecordStoreManager.hasRecords(new LocationStore()));
    }
}
