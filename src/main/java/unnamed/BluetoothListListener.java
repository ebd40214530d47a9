/*
 * Listens on the search alert: when the user dismisses it, the device list that
 * BluetoothDeviceScanner fills becomes the current screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** Shows the device list once the search alert is dismissed. */
public final class BluetoothListListener implements CommandListener {
    public List list;
    public Display display;
    public SettingsForm form;

    public BluetoothListListener(List list, Display display, SettingsForm form) {
        this.list = list;
        this.display = display;
        this.form = form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Other commands on the alert are ignored, and the alert stays shown.
        if (command == Alert.DISMISS_COMMAND) {
            display.setCurrent(list);
        }
    }
}
