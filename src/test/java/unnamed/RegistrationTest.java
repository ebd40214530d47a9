/*
 * An id unknown to TrackingServer must end logged in, and the server must have received the
 * registration SMS and stored the password. CheckRegistrationTask, run with AppInfo.userId set
 * directly, must show the server's refusal text in an Error alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class RegistrationTest extends MidletTestCase {

    @Test
    public void anUnknownIdIsRegisteredBySmsAndEndsLoggedIn() throws Exception {
        server.markPaid("7777");
        CommandDispatcher.enqueue(new LoginRequest("7777", "newpass", null));
        waitForTitle("Tracker");
        assertTrue(server.messages.contains("5550100 7777"));
        assertEquals("newpass", server.account("7777")[0]);
    }

    @Test
    public void aCheckAnsweredErrShowsTheServersMessage() throws Exception {
        AppInfo.userId = "8888";
        CommandDispatcher.enqueue(new CheckRegistrationTask());
        Alert alert = (Alert) waitForTitle("Error");
        assertEquals("No registration for 8888", alert.getString());
    }
}
