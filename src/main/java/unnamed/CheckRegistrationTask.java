package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class CheckRegistrationTask extends CountedTask {
    public CheckRegistrationTask() {
        super("CHKREGST");
    }

    public final String getName() {
        return "CHKREGST";
    }

    public final Response getRequest() {
        Response response = new Response();

        response.addLine("CHKREGST");
        response.addLine(userId);

        return response;
    }

    public final Response run(Object arguments[]) {
        // userId is overwritten from arguments[1] before the status is checked, so it changes even
        // on "ERR".
        userId = arguments[1].toString();
        if (arguments[2].toString().equals("OK")) {
            // On "OK", logs in with userId as the ID and password as the password.
            CommandDispatcher.enqueue(new LoginRequest(userId, password, null));
        } else if (arguments[2].toString().equals("ERR")) {
            Alert alert = new Alert("Error");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setString(arguments[3].toString());
            AppContext.getDisplay().setCurrent(alert);
        } else if (arguments[2].toString().equals("WAITSMS")) {
            CommandDispatcher.enqueue(new CheckRegistrationTask());
        }
        return new Response();
    }
}
