/*
 * Starts a Bluetooth device search when the search command fires on the provider choice item. If a
 * disconnect callback exists, it first asks that callback to drop the current link. The search
 * shows a waiting alert while a scanner fills a device list. The alert's commands and the list's
 * commands go to separate listeners.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

public final class BluetoothSearchListener implements ItemCommandListener {
  public Display display;
  public SettingsForm form;
  public DisconnectHandler callback;
  public BluetoothSearchListener(Display display, SettingsForm form,
                            DisconnectHandler callback) {
    this.display = display;
    this.form = form;
    this.callback = callback;
  }
  public final void startSearch(){
        List list = new List("Bluetooth devices", List.IMPLICIT);
        Alert a = new Alert("Searching ...");
        // Clearing the address first means saving with the Bluetooth provider selected is refused
        // until a new device is picked.
        form.deviceAddress ="";
        BluetoothDeviceScanner scanner = new BluetoothDeviceScanner(a,list);
        list.setCommandListener(new ConnectCommandListener(scanner,list,display,form));
        a.setType(AlertType.INFO);
        // A timeout of a million milliseconds is about 16 minutes, so the alert is normally closed
        // by its command rather than by time.
        a.setTimeout(1000000);
        a.setString("Searching for bluetooth devices!");
        a.setCommandListener(new BluetoothListListener(list,display, form));
        // MicroEmulator 2.0.4 refuses every gauge as an indicator (an Item's preferred size
        // starts at 0 there, not -1): the alert then shows without it.
        try {
        a.setIndicator(new Gauge(null, false, Gauge.INDEFINITE,
                                 Gauge.CONTINUOUS_RUNNING));
        } catch (IllegalArgumentException e) {
        }
        display.setCurrent(a);

  }
  public static Command searchCommand = new Command("Search", "Search BT Device",
                                             Command.ITEM, 1);
  public void commandAction(Command command, Item item) {
  if (command==searchCommand){
    // With a callback, the search starts only after the callback reports the connection as closed.
    if (callback==null)
    startSearch();
    else callback.disconnect(new DisconnectedCallback() {
        public void disconnected() {
            startSearch();
        }
    });
  }
  }
}
