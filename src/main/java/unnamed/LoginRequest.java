/*
 * Performs the login exchange. getRequest sends the user name, or the one stored in the UserID
 * record store, with a login form shown when that cannot be read. It also sends the password,
 * client version, device id and platform properties. run acts on the status word at index 2 of the
 * reply. On OK it saves the credentials, applies twelve settings values and restarts the listening
 * sockets. The error statuses restart the callback on a server-given port and show an alert, send
 * a registration SMS or queue a follow-up task.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class LoginRequest extends CountedTask {
    public ServiceController callback;
    public int retryCount = 0;

    public LoginRequest(String username, String password, ServiceController callback) {
        super("LOGIN");
        this.userId = username;
        this.password = password;
        this.callback = callback;
        Log.log(4, "login user " + username);
    }

    public final String getName() {
        return "LOGIN";
    }

    /**
     * Called once per retry. The first two calls give 10 s; the third gives one hour and resets
     * the counter, so the cycle is 10 s, 10 s, 1 h.
     */
    public final int timeout() {
        int timeoutMs = 10000;
        retryCount++;
        if (retryCount >= 3) {
            retryCount = 0;
            timeoutMs = 3600000;
        }
        return timeoutMs;
    }

    private void saveUserId() {
        // Defaults to remembering the password. Only a TerminalSettings record 1 whose text is
        // "false" turns it off.
        boolean rememberPassword = true;
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("TerminalSettings", false);
            byte[] record = rms.getRecord(1);
            String value = new String(record);
            rms.closeRecordStore();
            if (String.valueOf(false).equals(value)) {
                rememberPassword = false;
            }
        } catch (Exception e) {
            // If the store was missing, rms is still null, so the close throws and is swallowed,
            // and the default stays.
            try { rms.closeRecordStore(); } catch (Exception e2) {}
        }

        String storedUserId = "";
        String storedPassword = "";
        try {
            // Reads only the stored user id. With prompt false, a missing store just leaves it
            // empty.
            String[] credentials = loadCredentials(storedUserId, storedPassword, false);
            storedUserId = credentials[0];
        } catch (Exception e) {}

        Log.log(5, "SaveUserID m_userid " + userId + " userid " + storedUserId);
        // An unchanged user id returns early, so the stored password is not rewritten either.
        if (userId.equals(storedUserId)) {
            return;
        }
        Log.log(5, "SaveUserID");
        try {
            // Deleting first gives a fresh store, so the addRecord calls below get record ids 1
            // and 2, the ids that loadCredentials reads.
            RecordStore.deleteRecordStore("UserID");
        } catch (RecordStoreException e) {}

        RecordStore userStore = null;
        try {
            userStore = RecordStore.openRecordStore("UserID", true);
            userStore.addRecord(userId.getBytes(), 0, userId.getBytes().length);
            // Without a remembered password, record 2 does not exist. A later loadCredentials read
            // of it then throws and, with prompt set, shows the login form with the stored user
            // id.
            if (rememberPassword) {
                userStore.addRecord(password.getBytes(), 0, password.getBytes().length);
            }
        } catch (Exception e) {
            CommandDispatcher.enqueue(new DebugInfoRequest(
                    "SaveUserID userid " + userId + " exc " + e.getMessage()));
        } finally {
            if (userStore != null) {
                try { userStore.closeRecordStore(); } catch (Exception e) {}
            }
        }
    }

    /**
     * Internal function to issue a credential dialog.
     */
    private static void showLoginPrompt(String userId, String password) {
        LoginForm loginForm = new LoginForm(userId, password);
        loginForm.setCommandListener(loginForm);
        AppContext.getDisplay().setCurrent(loginForm);
    }

    /**
     * Internal function to read a record as string, returns empty string if no data.
     */
    private static String readRecordString(RecordStore store, int recordId) throws RecordStoreException {
        byte[] data = store.getRecord(recordId);
        String result;
        // getRecord returns null for a record stored with no data, which maps to an empty string
        // here. A missing record id throws instead.
        if (data == null) {
            result = new String();
        } else {
            result = new String(data);
        }
        return result;
    }

    /**
     * Internal function to load username and password from record store
     * when no username is given; if prompt is set, shows the login form if that fails.
     */
    private String[] loadCredentials(String userId, String password, boolean prompt) throws Exception {
        RecordStore store = null;
        String[] result = new String[2];
        result[0] = userId;
        result[1] = password;
        // Only an empty user name triggers the lookup. A non-empty one is returned with the given
        // password untouched.
        if (userId.equals("")) {
            try {
                store = RecordStore.openRecordStore("UserID", false);
                userId = readRecordString(store, 1);
                password = readRecordString(store, 2);
                result[0] = userId;
                result[1] = password;
            } catch (Exception e) {
                e.printStackTrace();
                // If record 1 was read but record 2 failed, the form is prefilled with the stored
                // user id and an empty password.
                if (prompt) {
                    showLoginPrompt(userId, password);
                }
                // Rethrowing makes getRequest return null instead of a request, possibly with the
                // login form already on screen.
                throw e;
            } finally {
                if (store != null) {
                    try { store.closeRecordStore(); } catch (Exception e) {}
                }
            }
        }
        return result;
    }

    public final Response getRequest() {
        Response response = null;
        try {
            String[] credentials = loadCredentials(userId, password, true);
            userId = credentials[0];
            password = credentials[1];
            response = new Response();
            response.addLine("LOGIN");
            response.addLine(userId);
            response.addLine(password);
            // Line order is user, password, client version, device id and platform, then
            // configuration and profiles joined by a space.
            response.addLine(clientVersion);
            response.addLine(deviceId);
            response.addLine(System.getProperty("microedition.platform"));
            String config = System.getProperty("microedition.configuration") + " "
                    + System.getProperty("microedition.profiles");
            response.addLine(config);
        } catch (Exception e) {}
        return response;
    }

    public final Response run(Object[] lines) {
        // Reply layout: index 1 is the user id the server accepted and index 2 is the status word.
        // Later indexes depend on the status.
        userId = lines[1].toString();
        Log.log(4, "login response " + lines[2].toString());
        if (lines[2].toString().equals("OK")) {
            saveUserId();
            // On OK, index 3 feeds the uptime counter, and indexes 4 to 15 are the twelve settings
            // values.
            UptimeCounter.getInstance().setCountFromString(lines[3].toString());
            Settings settings = new Settings();
            try {
                // If parsing throws, the Settings object is still stored and applied as it stands.
                settings.loadFromStrings(
                        lines[4].toString(), lines[5].toString(), lines[6].toString(),
                        lines[7].toString(), lines[8].toString(), lines[9].toString(),
                        lines[10].toString(), lines[11].toString(), lines[12].toString(),
                        lines[13].toString(), lines[14].toString(), lines[15].toString());
            } catch (Exception e) {}
            UserSettingsStore.getInstance().setSettings(settings);
            new ConfigApplier(settings);
            // The server socket is always stopped and is only restarted for a positive provider
            // port, so a zero port leaves it off.
            ServerSocketThread.getInstance().stop();
            if (settings.providerPort > 0) {
                ServerSocketThread.getInstance().start(settings.providerPort);
            }
            // If the callback is missing or the port is not positive, the restart is skipped.
            if (callback != null && settings.secondaryPort > 0) {
                callback.restart(settings.secondaryPort);
            }
        } else if (lines[2].toString().equals("ERR")) {
            // A missing or non-numeric port leaves -1, which skips the restart.
            int port = -1;
            try { port = Integer.parseInt(lines[3].toString()); } catch (Exception e) {}
            if (callback != null && port > 0) {
                callback.restart(port);
            }
            // Removing the saved credentials means the next login with an empty user name cannot
            // load them and prompts instead.
            try { RecordStore.deleteRecordStore("UserID"); } catch (Exception e) {}
            Alert alert = new Alert("Login Error");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setString("Would you like to try again?");
            ExitConfirmListener listener = new ExitConfirmListener();
            alert.setCommandListener(listener);
            alert.addCommand(listener.yesCommand);
            alert.addCommand(listener.exitCommand);
            AppContext.getDisplay().setCurrent(alert);
        } else if (lines[2].toString().equals("PAYERR")) {
            // PAYERR passes reply indexes 3 to 5 on to the prepayment prompt.
            new SubscriptionExpiredAlert(lines);
        } else if (lines[2].toString().equals("REGERR")) {
            MessageConnection conn = null;
            try {
                // Index 3 is the SMS address and index 4 the port. The message text is the user id
                // taken from index 1.
                conn = (MessageConnection) Connector.open(
                        "sms://" + lines[3] + ":" + lines[4]);
                TextMessage msg = (TextMessage) conn.newMessage("text");
                msg.setPayloadText(userId);
                conn.send(msg);
                // Queued only after send returns. An IOException skips it silently.
                CommandDispatcher.enqueue(new SmsSentTask());
            } catch (IOException e) {
            } finally {
                if (conn != null) {
                    try { conn.close(); } catch (IOException e) {}
                }
            }
        } else if (lines[2].toString().equals("WAITSMS")) {
            CommandDispatcher.enqueue(new CheckRegistrationTask());
        } else if (lines[2].toString().equals("ERRVER")) {
            int port = -1;
            try { port = Integer.parseInt(lines[3].toString()); } catch (Exception e) {}
            if (callback != null && port > 0) {
                callback.restart(port);
            }
            Alert alert = new Alert("Too old version");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            // The alert text is taken from index 4 of the reply.
            alert.setString(lines[4].toString());
            UpdateListener listener = new UpdateListener();
            alert.setCommandListener(listener);
            alert.addCommand(listener.updateCommand);
            alert.addCommand(listener.exitCommand);
            AppContext.getDisplay().setCurrent(alert);
        }
        // Unknown status words do nothing. Every reply produces an empty response.
        return new Response();
    }
}
