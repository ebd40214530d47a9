/*
 * Shows an alert built from a PAYERR reply. Reply indexes 3 to 5 go to a PrepaymentPrompt, which
 * handles the yes and no commands.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Tells the user that the subscription has expired and offers to subscribe again.
 */
public final class SubscriptionExpiredAlert {
    public SubscriptionExpiredAlert(Object[] params) {
        Alert alert = new Alert("Subscription expired");
        alert.setType(AlertType.INFO);
        // Alert.FOREVER keeps the alert up until the user picks a command.
        alert.setTimeout(Alert.FOREVER);
        alert.setString("Would you like to subscribe again?");
        PrepaymentPrompt listener = new PrepaymentPrompt(
                params[3].toString(), params[4].toString(), params[5].toString());
        alert.setCommandListener(listener);
        alert.addCommand(listener.yesCommand);
        alert.addCommand(listener.noCommand);
        AppContext.getDisplay().setCurrent(alert);
    }
}
