/*
 * Settings-form tests on both paths. After a fresh start the form has two items and Save goes on
 * to login. From the main screen it has six items, and Save sends the thresholds to the server,
 * which the tests read back from the account's columns. The tests also check the refusals for a
 * non-number and for Bluetooth with no device. Unchecking the remember choice must keep the id but
 * not the password.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest extends MidletTestCase {

    @Test
    public void firstSaveStoresTheChoicesAndTheNextStartLogsInWithTheRememberedId() throws Exception {
        restart();
        SettingsForm form = (SettingsForm) waitForTitle("");
        assertEquals(2, form.size());
        press(form, "Save");
        LoginForm login = (LoginForm) waitForTitle("Login Data");
        RecordStore store = RecordStore.openRecordStore("TerminalSettings", false);
        // Record 1 holds the remember flag as text, and record 2 a byte that is 0 here.
        assertEquals("true", new String(store.getRecord(1)));
        assertEquals(0, store.getRecord(2)[0]);
        store.closeRecordStore();

        server.markPaid("1001");
        login.deviceIdField.setString("1001");
        login.passwordField.setString("secret");
        press(login, "Login");
        waitForTitle("Tracker");
        // Waits for the queued requests to finish; clearing userId then shows that the restart
        // itself logs in again with the stored id.
        idle();
        AppInfo.userId = "";
        restart();
        waitForTitle("Tracker");
        assertEquals("1001", AppInfo.userId);
    }

    @Test
    public void saveFromTheMainScreenSendsTheThresholdsInSecondsAndMetres() throws Exception {
        logIn("1001", "secret");
        press(current(), "Settings");
        SettingsForm form = (SettingsForm) waitForTitle("");
        assertEquals(6, form.size());
        assertEquals("1", form.storeIntervalTxF.getString());
        assertEquals("100", form.storeDistanceTxF.getString());
        // Intervals are entered in minutes: 2 becomes 120 s and 10 becomes 600 s in columns 4 and
        // 5, while 50 m goes to column 6 unchanged.
        form.storeIntervalTxF.setString("2");
        form.sendIntervalTxF.setString("10");
        form.storeDistanceTxF.setString("50");
        form.locationProviderChoice.setSelectedIndex(form.providers[1].choiceIndex, true);
        // Set by hand because Save refuses Bluetooth without an address.
        form.deviceAddress = "btspp://000000000001:1";
        press(form, "Save");
        waitForTitle("Tracker");
        // Column 5 is polled for up to 5 s, because the update reaches the server after the main
        // screen shows.
        for (int i = 0; i < 100 && !"600".equals(server.account("1001")[5]); i++) {
            Thread.sleep(50);
        }
        assertEquals("120", server.account("1001")[4]);
        assertEquals("600", server.account("1001")[5]);
        assertEquals("50", server.account("1001")[6]);
        // Column 3 holds 1 after providers[1] is chosen.
        assertEquals("1", server.account("1001")[3]);
    }

    @Test
    public void aNonNumberShowsWrongNumber() throws Exception {
        logIn("1001", "secret");
        press(current(), "Settings");
        SettingsForm form = (SettingsForm) waitForTitle("");
        form.sendIntervalTxF.setString("");
        press(form, "Save");
        Alert alert = (Alert) waitForTitle("Error");
        assertTrue(alert.getString().startsWith("Wrong number"));
    }

    @Test
    public void bluetoothWithNoDeviceFoundIsRefused() throws Exception {
        restart();
        SettingsForm form = (SettingsForm) waitForTitle("");
        form.locationProviderChoice.setSelectedIndex(form.providers[1].choiceIndex, true);
        press(form, "Save");
        Alert alert = (Alert) waitForTitle("Error");
        assertTrue(alert.getString().startsWith("Bluetooth device not found!"));
    }

    @Test
    public void uncheckingIdRememberForgetsThePasswordSoTheNextStartAsks() throws Exception {
        logIn("1001", "secret");
        press(current(), "Settings");
        SettingsForm form = (SettingsForm) waitForTitle("");
        // Unchecks the first entry of the remember choice.
        form.rememberPasswordChoice.setSelectedIndex(0, false);
        press(form, "Save");
        waitForTitle("Tracker");
        restart();
        LoginForm login = (LoginForm) waitForTitle("Login Data");
        assertEquals("1001", login.deviceIdField.getString());
        // The id is still offered, but the password field is empty.
        assertEquals("", login.passwordField.getString());
    }
}
