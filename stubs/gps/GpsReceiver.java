/*
 * Stand-in for a Bluetooth GPS receiver: joins BlueCove's emulated Bluetooth stack as a device,
 * offers the serial-port service (UUID 0x1101) and, once a client connects, writes a $GPRMC
 * sentence with its checksum for each point of a route, one a second, looping.
 * Usage (with -Dbluecove.stack=emulator and the emulator's RMI settings): GpsReceiver [ROUTE_FILE]
 */
package gps;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class GpsReceiver implements Runnable {
    /** Each point: latitude, longitude, knots. */
    private final Vector route = new Vector();

    public GpsReceiver(String routeFile) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(routeFile));
        String line;
        while ((line = in.readLine()) != null) {
            StringTokenizer t = new StringTokenizer(line);
            if (!line.startsWith("#") && t.countTokens() == 3) {
                route.addElement(new double[] { Double.parseDouble(t.nextToken()),
                        Double.parseDouble(t.nextToken()), Double.parseDouble(t.nextToken()) });
            }
        }
        in.close();
    }

    public static void main(String[] args) throws IOException {
        new GpsReceiver(args.length > 0 ? args[0] : "stubs/route.txt").run();
    }

    public void run() {
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector.open(
                    "btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
            System.out.println("GPS receiver " + LocalDevice.getLocalDevice().getFriendlyName() + " is waiting");
            while (true) {
                StreamConnection c = notifier.acceptAndOpen();
                System.out.println("GPS receiver connected");
                try {
                    OutputStream os = c.openOutputStream();
                    for (int i = 0; ; i++) {
                        os.write(sentence((double[]) route.elementAt(i % route.size()), new Date()).getBytes());
                        os.flush();
                        Thread.sleep(1000);
                    }
                } catch (IOException e) {
                    System.out.println("GPS receiver disconnected");
                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String sentence(double[] point, Date time) {
        // Here the course field is always 0.0 and only $GPRMC is written, whereas a real receiver
        // reports its track over ground and commonly sends other NMEA sentences too.
        String body = String.format(Locale.ROOT, "GPRMC,%1$tH%1$tM%1$tS.00,A,%2$s,%3$s,%4$s,%5$s,%6$.1f,0.0,%1$td%1$tm%1$ty,,,A",
                time, nmea(point[0], 2), point[0] < 0 ? "S" : "N", nmea(point[1], 3), point[1] < 0 ? "W" : "E",
                Double.valueOf(point[2]));
        int checksum = 0;
        for (int i = 0; i < body.length(); i++) {
            checksum ^= body.charAt(i);
        }
        return String.format(Locale.ROOT, "$%s*%02X\r\n", body, Integer.valueOf(checksum));
    }

    /** Decimal degrees to NMEA (d)ddmm.mmmm. */
    private static String nmea(double degrees, int width) {
        double a = Math.abs(degrees);
        int whole = (int) a;
        return String.format(Locale.ROOT, "%0" + width + "d%07.4f", Integer.valueOf(whole), Double.valueOf((a - whole) * 60));
    }
}
