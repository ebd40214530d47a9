/*
 * A task that sends the user's tracking settings to the server. It builds the request from the
 * Settings object given at construction, and on an "ERR" reply it shows the server's message in an
 * error alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class SaveSettingsTask extends CountedTask {
    /**
     * Held by reference, and the values are read when getRequest runs, so changes made before
     * sending are included.
     */
    private Settings settings;

    public SaveSettingsTask(Settings settings) {
        super("SAVEUSRSETT");
        this.settings = settings;
    }

    public final String getName() {
        return "SAVEUSRSETT";
    }

    /**
     * Request layout, one value per line: command name, userId, then providerId, storeIntervalSec,
     * sendIntervalSec, storeDistance, sendDistance. The order is the wire format.
     */
    public final Response getRequest() {
        Response response = new Response();

        response.addLine("SAVEUSRSETT");
        response.addLine(userId);
        response.addLine(String.valueOf(settings.providerId));
        response.addLine(String.valueOf(settings.storeIntervalSec));
        response.addLine(String.valueOf(settings.sendIntervalSec));
        response.addLine(String.valueOf(settings.storeDistance));
        response.addLine(String.valueOf(settings.sendDistance));

        return response;
    }

    public final Response run(Object arguments[]) {
        // The condition holds only for "ERR": "OK" and any other status show nothing. arguments[3]
        // holds the message text.
        if (!arguments[2].toString().equals("OK") && arguments[2].toString().equals("ERR")) {
            Alert alert = new Alert("Error");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setString(arguments[3].toString());
            AppContext.getDisplay().setCurrent(alert);
        }
        return new Response();
    }
}
