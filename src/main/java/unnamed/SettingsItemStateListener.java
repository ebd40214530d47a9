/*
 * Registered on the settings form, it reacts only to changes of the provider choice group.
 * Selecting the entry at bluetoothChoiceIndex adds the shared search command, and any other choice
 * removes it.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/** Offers the Search command on the provider choice while Bluetooth GPS is chosen. */
public final class SettingsItemStateListener implements ItemStateListener {
    public ChoiceGroup providerChoice;
    public int bluetoothChoiceIndex;

    public SettingsItemStateListener(ChoiceGroup providerChoice, int bluetoothChoiceIndex) {
        this.providerChoice = providerChoice;
        this.bluetoothChoiceIndex = bluetoothChoiceIndex;
    }

    public final void itemStateChanged(Item item) {
        if (item == providerChoice) {
            if (providerChoice.getSelectedIndex() == bluetoothChoiceIndex) {
                // LCDUI ignores adding a command that is already present, so repeated selections
                // do no harm.
                providerChoice.addCommand(BluetoothSearchListener.searchCommand);
            } else {
                // Removing a command that is absent is likewise ignored.
                providerChoice.removeCommand(BluetoothSearchListener.searchCommand);
            }
        }
    }
}
