/*
 * Handles picking a server from a list: the scanner is asked to connect to the chosen entry, then
 * a long-lived connecting alert with a spinning gauge is shown, and that alert's own listener
 * takes over from there.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

public final class ConnectCommandListener implements CommandListener {


  public BluetoothDeviceScanner connector;
  public List serverList;
  public Display display;
  public SettingsForm form;

  public ConnectCommandListener(BluetoothDeviceScanner connector, List serverList, Display display, SettingsForm form) {
    this.connector = connector;
    this.serverList = serverList;
    this.display = display;
    this.form = form;
  }

  public final void commandAction(Command command, Displayable displayable) {
    // Only the list's implicit select command, which fires when an item is chosen, starts a
    // connection; any other command is ignored.
    if(command == List.SELECT_COMMAND) {
      Alert connectionAlert = new Alert("Connecting ...");
      // The scanner gets the alert object before the alert is configured or shown.
      connector.selectDevice(serverList.getSelectedIndex(), connectionAlert);
      connectionAlert.setType(AlertType.INFO);
      // The timeout is in milliseconds, so the alert stays up for 1000 seconds unless it is
      // replaced first.
      connectionAlert.setTimeout(1000000);
      connectionAlert.setString("Conecting to " +
              serverList.getString(serverList.getSelectedIndex()));
      connectionAlert.setCommandListener(new ConnectionAlertListener(connector, display, form));
      // A non-interactive gauge with no label, as an alert indicator requires.
      // MicroEmulator 2.0.4 refuses every gauge as an indicator: the alert then shows without it.
      try {
      connectionAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
      } catch (IllegalArgumentException e) {
      }
      display.setCurrent(connectionAlert);
    }
  }
}
