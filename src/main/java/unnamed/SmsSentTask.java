/*
 * A task that reports a sent registration SMS to the server. On "OK" it queues a
 * CheckRegistrationTask to poll the registration; on "ERR" it shows arguments[3] in an error
 * alert; other statuses do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class SmsSentTask extends CountedTask {
    public SmsSentTask() {
        super("REGSMSSENT");
    }

    public final String getName() {
        return "REGSMSSENT";
    }

    /**
     * Request layout: command name, then userId.
     */
    public final Response getRequest() {
        Response response = new Response();

        response.addLine("REGSMSSENT");
        response.addLine(userId);

        return response;
    }

    public final Response run(Object arguments[]) {
        if (arguments[2].toString().equals("OK")) {
            // The new task is queued rather than run, so the check happens on the dispatcher's
            // schedule.
            CommandDispatcher.enqueue(new CheckRegistrationTask());
        } else if (arguments[2].toString().equals("ERR")) {
            Alert alert = new Alert("Error");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setString(arguments[3].toString());
            AppContext.getDisplay().setCurrent(alert);
        }
        return new Response();
    }
}
