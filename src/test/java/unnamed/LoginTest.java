/*
 * Login-flow tests against the MIDlet that the base class runs. Most tests skip the login form and
 * enqueue a LoginRequest on CommandDispatcher. They then wait for the screen or alert that the
 * server's answer leads to, and press its commands. Tests that change shared state,
 * AppInfo.clientVersion or the running server, restore it in finally blocks, because the MIDlet
 * and the server live on for every later test in the JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LoginTest extends MidletTestCase {

    @Test
    public void firstStartShowsSettingsAndSaveWithNoStoredIdOpensLoginForm() throws Exception {
        // With the stores emptied, starting the MIDlet shows the settings form, whose title is
        // empty.
        restart();
        Displayable settings = waitForTitle("");
        assertTrue(settings instanceof SettingsForm);
        // No id is stored yet, so Save leads to a login form with an empty id field.
        press(settings, "Save");
        LoginForm form = (LoginForm) waitForTitle("Login Data");
        assertEquals("", form.deviceIdField.getString());
    }

    @Test
    public void okSavesTheIdTakesTheSettingsAndListensOnTheServersPort() throws Exception {
        logIn("1001", "secret");
        // The id is stored as the bytes of its text in record 1 of UserID.
        RecordStore ids = RecordStore.openRecordStore("UserID", false);
        assertEquals("1001", new String(ids.getRecord(1)));
        ids.closeRecordStore();
        Settings settings = UserSettingsStore.getInstance().getSettings();
        // Both values come from the server's login answer for 1001 and are held in
        // UserSettingsStore.
        assertEquals(5051, settings.providerPort);
        assertEquals(3600, settings.retryIntervalSec);
        // the command listener answers on the port the server sent
        assertEquals("ERR", sendToDevice(5051, "NOSUCH\n1001\n\r\f")[1]);
    }

    @Test
    public void wrongPasswordAsksToTryAgainWithAnEmptyLoginForm() throws Exception {
        // A wrong password for 1002 gives the Login Error alert, and its Yes command returns to a
        // cleared login form.
        CommandDispatcher.enqueue(new LoginRequest("1002", "wrong", null));
        Alert alert = (Alert) waitForTitle("Login Error");
        press(alert, "Yes");
        LoginForm form = (LoginForm) waitForTitle("Login Data");
        assertEquals("", form.deviceIdField.getString());
    }

    @Test
    public void oldVersionShowsTheServersText() throws Exception {
        // The version sent at login; lowering it makes the server answer with the text asserted
        // below.
        AppInfo.clientVersion = "0.9";
        try {
            CommandDispatcher.enqueue(new LoginRequest("1002", "other", null));
            Alert alert = (Alert) waitForTitle("Too old version");
            assertEquals("Version 1.0 or newer is needed", alert.getString());
        } finally {
            // Restored so that later logins in the same JVM send 1.0 again.
            AppInfo.clientVersion = "1.0";
        }
    }

    @Test
    public void unpaidAccountOffersTheSubscriptionSms() throws Exception {
        // With the right password for 1002, this login ends at the Subscription expired alert, and
        // Yes sends the subscription SMS.
        CommandDispatcher.enqueue(new LoginRequest("1002", "other", null));
        Alert alert = (Alert) waitForTitle("Subscription expired");
        press(alert, "Yes");
        waitForTitle("Subscription");
        // server.messages holds the SMS texts that reached the server through the SMS connection.
        assertTrue(server.messages.contains("5550199 PAY 1002"));
        assertTrue(server.account("1002") != null);
    }

    @Test
    public void logoutAnnouncesThatTheAppWillClose() throws Exception {
        logIn("1001", "secret");
        press(current(), "Logout");
        Alert alert = (Alert) waitForTitle("Logout successful");
        assertEquals("Application will close", alert.getString());
    }

    @Test
    public void aboutShowsTheAboutAlert() throws Exception {
        logIn("1001", "secret");
        press(current(), "About");
        waitForTitle("About MIDP");
    }

    @Test
    public void loginWithTheServerDownIsRetriedThenEndsInHttpError() throws Exception {
        // With the server stopped, the login's HTTP requests fail until the Http Error alert
        // shows; finally starts the server again on the same port, the one tracking.url names.
        server.stop();
        try {
            CommandDispatcher.enqueue(new LoginRequest("1001", "secret", null));
            waitForTitle("Http Error");
        } finally {
            server.start(port);
        }
    }

    @Test
    public void clearingTheQueueWhileACommandWaitsToRetryKeepsTheWorker() throws Exception {
        // A new HttpSender with a queue of its own, separate from the one CommandDispatcher uses;
        // shutdown ends it at the close of the test.
        HttpSender sender = new HttpSender();
        server.stop();
        try {
            // With the server down this request cannot be sent; timeout gives 500, the 300 ms
            // sleep puts clearQueue inside that time, and the 500 ms sleep after it lets that time
            // run out.
            sender.enqueue(new CountedTask("DEBUGINFO") {
                public Response getRequest() {
                    Response r = new Response();
                    r.addLine("DEBUGINFO");
                    return r;
                }

                public Response run(Object[] args) {
                    return null;
                }

                public int timeout() {
                    return 500;
                }
            });
            Thread.sleep(300);
            sender.clearQueue();
            Thread.sleep(500);
        } finally {
            server.start(port);
        }
        // Queued once the server is back: if the sender still works, the queue drains within the
        // 10 s (200 × 50 ms) poll.
        sender.enqueue(new DebugInfoRequest("after the clear"));
        for (int i = 0; i < 200 && sender.queue.size() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, sender.queue.size());
        sender.shutdown();
    }
}
