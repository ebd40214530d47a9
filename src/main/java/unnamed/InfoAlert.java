/*
 * Creating one is enough to show it: the constructor sets an endless timeout and makes the alert
 * current on AppContext's display.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/** Shows itself on the application's display until dismissed. */
public final class InfoAlert extends Alert {
    public InfoAlert(String title, String text) {
        super(title, text, null, AlertType.INFO);
        setTimeout(Alert.FOREVER);
        AppContext.getDisplay().setCurrent(this);
    }
}
