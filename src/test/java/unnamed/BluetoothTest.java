/*
 * End-to-end tests of the Bluetooth GPS path. Before any test, startEmulator picks one free port
 * and gives it to this JVM's BlueCove settings and to the emulator server it starts. startReceiver
 * passes the same port to a GpsReceiver child JVM and returns once that process has printed
 * something. searchAndSelect drives the settings form through the search alert, the device list
 * and the connect alert. The tests then check the outcome with the receiver still alive, or killed
 * just before connecting. After each test the stores are emptied and 1001 is logged in again,
 * leaving the MIDlet on its main screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.rmi.Server;

import gps.GpsReceiver;

/**
 * BlueCove's emulator server runs in this process; the GPS receiver stand-in joins it as a device
 * from a process of its own, as run.sh starts it.
 */
public class BluetoothTest extends MidletTestCase {

    /**
     * Written once in startEmulator and read by startReceiver, so both JVMs reach the same
     * registry.
     */
    private static String emulatorPort;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // freePort only yields a number that was unused a moment ago; the emulator server below
        // binds it.
        emulatorPort = String.valueOf(freePort());
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", emulatorPort);
        // The receiver's child JVM reaches this emulator through the port set here.
        Server.main(new String[] { "--port", emulatorPort });
    }

    private static Process startReceiver() throws Exception {
        // Same java binary and class path as this JVM, so the child finds GpsReceiver and
        // BlueCove; errors are merged into stdout, so a failing receiver's first output byte also
        // ends the wait below.
        Process receiver = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + emulatorPort, "-cp", System.getProperty("java.class.path"),
                GpsReceiver.class.getName(), "stubs/route.txt").redirectErrorStream(true).start();
        // the receiver says when it is waiting for a client
        receiver.getInputStream().read();
        return receiver;
    }

    /**
     * Leaves the state the other test classes expect: no stored data and account 1001 on the main
     * screen.
     */
    @After
    public void backToUserItself() throws Exception {
        emptyRecordStores();
        logIn("1001", "secret");
    }

    /** Settings, Bluetooth GPS, Search, and the device the search lists, while the receiver runs. */
    private static void searchAndSelect(SettingsForm form, Process receiver, boolean stopFirst) throws Exception {
        // Selecting with the notify flag true and then calling commandAction directly does what
        // the user's choice and the Search key would do.
        form.locationProviderChoice.setSelectedIndex(form.providers[1].choiceIndex, true);
        new BluetoothSearchListener(AppContext.getDisplay(), form, (DisconnectHandler) AppContext.getMidlet())
                .commandAction(BluetoothSearchListener.searchCommand, form.locationProviderChoice);
        Alert searching = (Alert) waitForTitle("Searching ...");
        // Polls up to 30 s (300 × 100 ms) until the alert text no longer starts with "Searching",
        // taken as the inquiry having ended.
        for (int i = 0; i < 300 && searching.getString().startsWith("Searching"); i++) {
            Thread.sleep(100);
        }
        press(searching, "OK");
        List devices = (List) waitForTitle("Bluetooth devices");
        // The receiver must be the only device the search lists.
        assertEquals(1, devices.size());
        devices.setSelectedIndex(0, true);
        // Killing the receiver after it was listed but before Select, and waiting for it to exit,
        // makes the connect attempt fail.
        if (stopFirst) {
            receiver.destroy();
            receiver.waitFor();
        }
        // SELECT_COMMAND goes to the Command overload, so no label lookup is needed.
        press(devices, List.SELECT_COMMAND);
        Alert connecting = (Alert) waitForTitle("Connecting ...");
        for (int i = 0; i < 300 && connecting.getString().startsWith("Conecting"); i++) {
            Thread.sleep(100);
        }
        press(connecting, "OK");
    }

    @Test
    public void theReceiverIsFoundConnectedSavedAndTracked() throws Exception {
        // Started before the MIDlet restarts, so it is already discoverable when the search runs.
        Process receiver = startReceiver();
        try {
            restart();
            SettingsForm form = (SettingsForm) waitForTitle("");
            searchAndSelect(form, receiver, false);
            assertEquals("Connection established!", ((Alert) waitForTitle("Info")).getString());
            // The connect step puts the receiver's btspp URL into the form.
            assertTrue(form.deviceAddress.startsWith("btspp://"));
            press(form, "Save");
            // Save writes the address as record 3 of TerminalSettings; SettingsTest shows records
            // 1 and 2 hold the remember flag and the provider.
            RecordStore store = RecordStore.openRecordStore("TerminalSettings", false);
            assertEquals(form.deviceAddress, new String(store.getRecord(3)));
            store.closeRecordStore();

            // Cleared so that waitForKept can find only positions sent after this login.
            server.positions.clear();
            server.markPaid("1003");
            LoginForm login = (LoginForm) waitForTitle("Login Data");
            login.deviceIdField.setString("1003");
            login.passwordField.setString("gps");
            press(login, "Login");
            waitForTitle("Tracker");
            // Waits up to 20 s for 1003's first batch; in its first row element 1 must be "1", and
            // elements 2 and 3 are the latitude and longitude taken from the receiver's route.
            String[] position = (String[]) ((Vector) waitForKept(server.positions, "1003", 20)).elementAt(0);
            assertEquals("1", position[1]);
            assertTrue(position[2], position[2].startsWith("52.52"));
            assertTrue(position[3], position[3].startsWith("13.40"));
        } finally {
            // Destroyed even when an assertion fails, so the child JVM never outlives the test.
            receiver.destroy();
        }
    }

    @Test
    public void selectingWithTheReceiverGoneIsNotEstablished() throws Exception {
        restart();
        SettingsForm form = (SettingsForm) waitForTitle("");
        // searchAndSelect kills this receiver after the search has listed it.
        searchAndSelect(form, startReceiver(), true);
        assertEquals("Connection not established!", ((Alert) waitForTitle("Error")).getString());
        // A failed connect leaves no address in the form.
        assertEquals("", form.deviceAddress);
    }
}
