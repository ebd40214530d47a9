/*
 * Reacts to an alert's dismissal by asking the scanner for the service URL it found. It then shows
 * a three-second error or success alert, after which the settings form returns. On success the URL
 * becomes the form's device address, which the form requires before saving with Bluetooth.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ConnectionAlertListener implements CommandListener {
  public BluetoothDeviceScanner scanner;
  public Display display;
  public SettingsForm form;
  public ConnectionAlertListener(BluetoothDeviceScanner scanner,
                             Display display, SettingsForm form) {
    this.scanner = scanner;
    this.display = display;
    this.form = form;
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == Alert.DISMISS_COMMAND) {
      Alert a;
      String url = BluetoothDeviceScanner.getServiceUrl();
      // An empty URL means no service was found.
      if (url.equals("")) {
        a = new Alert("Error", "Connection not established!", null,
                      AlertType.ERROR);
        a.setTimeout(3000);
      } else {
        a = new Alert("Info", "Connection established!", null,
                      AlertType.INFO);
        a.setTimeout(3000);
        form.deviceAddress = url;
      }
      display.setCurrent(a, form);
    }
  }
}
