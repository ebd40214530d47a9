/*
 * Shared fixture for the UI tests. The first subclass's @BeforeClass starts TrackingServer on a
 * free port, writes its URL to tracking.url and boots TrackerMidlet in the headless device. The
 * static server field makes every later subclass skip this, so one MIDlet and one server serve the
 * whole JVM. Before each test, the settings are wiped along with the stores, and the display is
 * parked on a blank form. Tests then steer by screen title: waitForTitle polls the current
 * Displayable, and press invokes a screen's command listener through reflection. sendToDevice
 * talks to the MIDlet's socket listener the way the server does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

import server.TrackingServer;

/**
 * Runs the MIDlet once per test run in MicroEmulator's headless device, against the tracking
 * stand-in on a free port of this machine. Each test starts from empty record stores.
 */
public abstract class MidletTestCase {
    /**
     * Non-null once the fixture is up, and also the flag that prevents a second start.
     */
    protected static TrackingServer server;
    /**
     * Kept so that tests which stop the server can start it again where tracking.url still points.
     */
    protected static int port;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // JUnit runs this @BeforeClass again for each subclass, while the MIDlet and the server
        // must start only once per JVM.
        if (server != null) {
            return;
        }
        server = new TrackingServer("stubs/accounts.txt");
        port = freePort();
        server.start(port);
        // Set before the MIDlet boots so that it finds the server; the SMS connection reads the
        // same property on each send.
        System.setProperty("tracking.url", "http://localhost:" + port + "/device/cmd");
        // Loading the MIDlet with the system class loader lets the tests read and set the same
        // static fields that the MIDlet uses, such as AppInfo.userId.
        Headless.main(new String[] { "--appclassloader", "system", TrackerMidlet.class.getName() });
        // The first screen after boot is the settings form, whose title is empty.
        waitForTitle("");
    }

    @Before
    public void emptyRecordStores() throws Exception {
        // listRecordStores gives null when no store exists, hence the null check.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
        // Otherwise the settings from the previous test's login would remain.
        UserSettingsStore.getInstance().setSettings(null);
        idle();
    }

    /**
     * Waits until the request queue is empty, then shows a blank screen, so that a wait sees only
     * the screens shown after it.
     */
    protected static void idle() throws Exception {
        // CommandDispatcher's sender is private and static, so it is read through reflection.
        Field sender = CommandDispatcher.class.getDeclaredField("sender");
        sender.setAccessible(true);
        Vector queue = ((RequestQueue) sender.get(null)).queue;
        // Waits up to 30 s (600 × 50 ms); after that the method goes on regardless.
        for (int i = 0; i < 600 && queue.size() > 0; i++) {
            Thread.sleep(50);
        }
        // Waiting for this title confirms that setCurrent has taken effect, since the display may
        // switch screens later than the call.
        AppContext.getDisplay().setCurrent(new javax.microedition.lcdui.Form("idle"));
        waitForTitle("idle");
    }

    protected static int freePort() throws Exception {
        // Port 0 makes the system choose an unused port; the socket is closed so that the caller
        // can bind that number.
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    /** Starts the MIDlet again, as a user does after closing it; the record stores stay. */
    protected static void restart() {
        ((TrackerMidlet) AppContext.getMidlet()).startApp();
    }

    protected static Displayable current() {
        return AppContext.getDisplay().getCurrent();
    }

    /** Waits up to 30 s for a screen with this title. */
    protected static Displayable waitForTitle(String title) throws Exception {
        // 600 polls of 50 ms make up the 30 s.
        for (int i = 0; i < 600; i++) {
            // The display is null until the MIDlet has set it up, which the first wait at boot can
            // see.
            Displayable d = AppContext.getDisplay() == null ? null : current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached; the message names the screen showing
        // instead.
        fail("no screen titled '" + title + "', showing '" + (current() == null ? null : current().getTitle()) + "'");
        return null;
    }

    /** Waits up to the seconds given for what the stand-in keeps under this id, and returns it. */
    protected static Object waitForKept(Hashtable kept, String id, int seconds) throws Exception {
        // Makes seconds × 20 polls of 50 ms, so 20 seconds means 400 polls; on timeout it returns
        // null, and the caller's cast or assertion fails instead.
        for (int i = 0; i < seconds * 20 && kept.get(id) == null; i++) {
            Thread.sleep(50);
        }
        return kept.get(id);
    }

    /** Presses the command with this label on the screen, as the user's soft key does. */
    protected static void press(Displayable screen, String label) throws Exception {
        // getCommands is not public on Displayable, so it is reached through reflection; the first
        // command whose label matches is pressed.
        Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(screen, new Object[0]);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (label.equals(c.getLabel())) {
                press(screen, c);
                return;
            }
        }
        fail("no command " + label + " on '" + screen.getTitle() + "'");
    }

    protected static void press(Displayable screen, Command command) throws Exception {
        // Calls the listener directly on the test thread rather than through the emulator's key
        // handling.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen, new Object[0])).commandAction(command, screen);
    }

    /** Sends one message to the device's command listener, as the server does, and returns its reply. */
    protected static Object[] sendToDevice(int devicePort, String message) throws Exception {
        StreamConnection c = null;
        // the listener starts just after the main screen shows
        for (int i = 0; c == null; i++) {
            try {
                c = (StreamConnection) Connector.open("socket://localhost:" + devicePort);
            } catch (IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        OutputStream os = c.openOutputStream();
        os.write(message.getBytes());
        os.flush();
        InputStream is = c.openInputStream();
        LineBuffer reply = new LineBuffer();
        // Each byte, and the -1 at end of stream, goes to LineBuffer until feedChar returns false.
        while (reply.feedChar(is.read())) {
        }
        c.close();
        Object[] rows = reply.getRows();
        // Only the reply's first row comes back, or an empty array when there is none.
        return rows.length == 0 ? new Object[0] : (Object[]) rows[0];
    }

    /** Logs in with a paid account from the stand-in's data file and waits for the main screen. */
    protected static void logIn(String id, String password) throws Exception {
        // Marked paid first so that the login does not stop at the subscription alert.
        server.markPaid(id);
        CommandDispatcher.enqueue(new LoginRequest(id, password, null));
        waitForTitle("Tracker");
        // The login must have set the id that the MIDlet uses from now on.
        assertEquals(id, AppInfo.userId);
    }
}
