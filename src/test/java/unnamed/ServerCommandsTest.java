/*
 * Covers the commands TrackingServer sends to the device's listener on port 5051, the port set by
 * 1001's login answer, and also the address form; every test logs in as 1001 first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ServerCommandsTest extends MidletTestCase {

    @Test
    public void getCurPosSendsThePositionOnlyForThisDevicesId() throws Exception {
        logIn("1001", "secret");
        server.currentPositions.clear();
        // 1002 is not the logged-in id; the 1 s sleep gives a wrongly sent position time to arrive
        // before asserting that none did.
        sendToDevice(5051, "GETCURPOS\n1002\n\r\f");
        Thread.sleep(1000);
        assertNull(server.currentPositions.get("1001"));
        sendToDevice(5051, "GETCURPOS\n1001\n\r\f");
        assertEquals(5, ((String[]) waitForKept(server.currentPositions, "1001", 5)).length);
    }

    @Test
    public void setIdLogsTheDeviceInAsTheAccountSent() throws Exception {
        logIn("1001", "secret");
        server.markPaid("1003");
        // Parks the display so that the next wait sees only the main screen that SETID brings.
        idle();
        sendToDevice(5051, "SETID\n1003\ngps\n\r\f");
        waitForTitle("Tracker");
        assertEquals("1003", AppInfo.userId);
        // back to the account with the long intervals
        logIn("1001", "secret");
    }

    @Test
    public void theAddressIsStoredShownAgainAndSentToTheServer() throws Exception {
        logIn("1001", "secret");
        press(current(), "Address");
        AddressForm form = (AddressForm) waitForTitle("");
        form.streetField.setString("Main St 1");
        form.cityField.setString("Springfield");
        form.countryField.setString("Utopia");
        press(form, "OK");
        waitForTitle("Tracker");
        press(current(), "Address");
        assertEquals("Springfield", ((AddressForm) waitForTitle("")).cityField.getString());
        String[] address = (String[]) waitForKept(server.addresses, "1001", 5);
        assertEquals("Main St 1", address[0]);
        assertEquals("Utopia", address[2]);
    }
}
