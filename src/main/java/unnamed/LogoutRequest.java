/*
 * Builds the two-line LOGOUT request, made of the command word and the user id. Only an OK reply
 * gets a reaction: a closing alert handled by ExitListener.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Sends a logout request and announces that the application will close.
 */
public final class LogoutRequest extends CountedTask {
    public LogoutRequest() {
        super("LOGOUT");
    }

    public final String getName() {
        return "LOGOUT";
    }

    public final Response getRequest() {
        Response response = new Response();
        response.addLine("LOGOUT");
        response.addLine(userId);
        return response;
    }

    /**
     * Any status other than OK is ignored and nothing is shown.
     */
    public final Response run(Object[] lines) {
        String status = lines[2].toString();
        if (status.equals("OK")) {
            Alert closeAlert = new Alert("Logout successful");
            closeAlert.setCommandListener(new ExitListener());
            closeAlert.setType(AlertType.INFO);
            // The timeout is in milliseconds, so the alert stays for two seconds.
            closeAlert.setTimeout(2000);
            closeAlert.setString("Application will close");
            AppContext.getDisplay().setCurrent(closeAlert);
        }
        return new Response();
    }
}
