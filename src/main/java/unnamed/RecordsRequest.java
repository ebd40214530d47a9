/*
 * Base for commands whose request is the command name, then the user id, then each field of
 * parser. Subclasses supply the name and the parser. Replies are handled the same way for all of
 * them: OK updates the uptime counter and ERR shows a three-second alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public abstract class RecordsRequest extends CountedTask {
    public RecordBase parser;

    public RecordsRequest(String commandName, RecordBase parser) {
        super(commandName);
        this.parser = parser;
    }

    public final Response getRequest() {
        Response response = new Response();
        response.addLine(commandName);
        response.addLine(userId);
        // With no parser there is nothing to send, and null is returned.
        if (parser != null) {
            String[] fields = parser.getFields();
            for (int i = 0; i < fields.length; i++) {
                response.addLine(fields[i]);
            }
            return response;
        }
        return null;
    }

    public final Response run(Object[] lines) {
        if (lines[2].toString().equals("OK")) {
            try {
                // A missing or unparsable index 3 is ignored.
                UptimeCounter.getInstance().setCountFromString(lines[3].toString());
            } catch (Exception e) {}
        } else if (lines[2].toString().equals("ERR")) {
            Alert alert = new Alert("Error");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(3000);
            alert.setString(lines[3].toString());
            AppContext.getDisplay().setCurrent(alert);
        } else {
            lines[2].toString().equals("PAYERR");
        }
        return new Response();
    }
}
