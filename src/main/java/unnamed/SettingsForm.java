/*
 * A settings screen listing the location providers the device supports, a remember-ID option and,
 * when Settings is given, four interval and distance fields. populateForm builds the items and
 * restores the last choices from the TerminalSettings store. That store holds the remember flag,
 * the provider id and, for Bluetooth, the device address. Save rewrites that store, may drop the
 * saved password record, copies the fields into Settings and queues a save task. Save and cancel
 * both notify the listener and leave the form.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsForm extends Form implements CommandListener {
	public ChoiceGroup locationProviderChoice = new ChoiceGroup("Location Provider", ChoiceGroup.POPUP);
	public ChoiceGroup rememberPasswordChoice = new ChoiceGroup("ChoiceGroup", ChoiceGroup.MULTIPLE);
	public TextField storeIntervalTxF = new TextField("TextField", "", 50, TextField.ANY);
	public TextField sendIntervalTxF = new TextField("TextField", "", 50, TextField.ANY);
	public TextField storeDistanceTxF = new TextField("TextField", "", 50, TextField.ANY);
	public TextField sendDistanceTxF = new TextField("TextField", "", 50, TextField.ANY);
	public Command saveCommand = new Command("Save", "Save", Command.OK, 1);
	public Command cancelCommand = new Command("Cancel", "Cancel", Command.CANCEL, 1);
	public Displayable returnScreen;
	public Settings settings;
	public SettingsListener callback;
  /**
   * Set after a successful Bluetooth connection and cleared when a search starts. While it is
   * empty, saving with Bluetooth selected is refused.
   */
  public String deviceAddress = "";

  // provider id (0 user, 1 Bluetooth, 2 location API, 3 iDEN) for each choice index
  public int[] itemProviderIds = { -1, -1, -1, -1 };
  /**
   * Indexed by provider id, so providers[v[0]] turns a stored id back into its entry. Each
   * choiceIndex is filled in when that provider is appended.
   */
  public LocationProvider[] providers = new LocationProvider[] {
	  new LocationProvider(0, -1, "User Itself"),
	  new LocationProvider(1, -1, "Bluetooth GPS"),
	  new LocationProvider(2, -1, "Internal LP"),
      new LocationProvider(3, -1, "iDEN LP") };

  /**
   * Probes for the Bluetooth API by loading one of its classes; a missing class shows as an
   * exception and yields false.
   */
  private static boolean hasBluetoothApi() {
    try {
      Class.forName("javax.bluetooth.DeviceClass");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private static boolean hasIdenApi() {
    try {
      Class.forName("com.motorola.iden.position.Position2D");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The user provider is appended first, so it is always at list index 0. The others follow in the
   * order Bluetooth, location API, iDEN as each is found; with only the location API present, it
   * gets index 1. itemProviderIds maps each list index back to a provider id.
   */
  private void populateForm(DisconnectHandler deviceSelectionCallback) throws Exception, SettingsException {
    int itemIndex;
    itemIndex = this.rememberPasswordChoice.append("ID Remember", null);
    this.rememberPasswordChoice.setFont(0, Font.getFont(Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    this.rememberPasswordChoice.setLabel("");

    this.providers[0].choiceIndex = this.locationProviderChoice.append(this.providers[0].name, null);
    this.itemProviderIds[this.providers[0].choiceIndex] = 0;

    String api;
    api = System.getProperty("microedition.location.version");
    boolean hasBtApi = hasBluetoothApi();
    boolean hasIdenApi = hasIdenApi();

    if (hasBtApi) {
      this.providers[1].choiceIndex = this.locationProviderChoice.append(
          this.providers[1].name, null);
      this.itemProviderIds[this.providers[1].choiceIndex] = 1;
      // In this method the search command is added to the item only when Bluetooth was the saved
      // provider.
      this.locationProviderChoice.setItemCommandListener(new BluetoothSearchListener(AppContext.getDisplay(),
          this, deviceSelectionCallback));
    }

    if ( api != null ) {
      this.providers[2].choiceIndex = this.locationProviderChoice.append(
          this.providers[2].name, null);
      this.itemProviderIds[this.providers[2].choiceIndex] = 2;
    }

    if (hasIdenApi) {
      this.providers[3].choiceIndex = this.locationProviderChoice.append(
          this.providers[3].name, null);
      this.itemProviderIds[this.providers[3].choiceIndex] = 3;
    }

    int providerSelectedIndex = -1;
    boolean rememberPassword = true;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("TerminalSettings"
          , false);
      // Record 1 holds the remember flag as text and record 2 holds the provider id as one byte,
      // the order commandAction writes them in.
      final String rememberPasswordStatus = new String(store.getRecord(1));

      byte v[] = store.getRecord(2);
      providerSelectedIndex = this.providers[v[0]].choiceIndex;

      // the Bluetooth provider also stores the device address
      if (v[0]==1) {
        this.locationProviderChoice.addCommand(BluetoothSearchListener.searchCommand);
        this.deviceAddress = new String(store.getRecord(3));
      }

      // Only the text "false" clears the option. A missing store or a failed read lands in the
      // catch below and leaves it checked.
      if (String.valueOf(false).equals(rememberPasswordStatus)) {
        rememberPassword = false;
      }
      store.closeRecordStore();
      this.locationProviderChoice.setSelectedIndex(providerSelectedIndex, true);
      // Reached only when the saved records were read. The constructor rethrows this exception
      // while it swallows all others.
      if (this.settings == null) {
        throw new SettingsException();
      }
    }
    catch (RecordStoreException ex) {
      try { store.closeRecordStore(); } catch (Exception e) {}
    }

    this.rememberPasswordChoice.setSelectedIndex(itemIndex, rememberPassword);

    final int prefWidth = 124;
    final int prefHeight = 15;
    this.storeIntervalTxF.setPreferredSize(prefWidth, prefHeight);
    this.rememberPasswordChoice.setPreferredSize(prefWidth, 20);
    this.sendIntervalTxF.setPreferredSize(prefWidth, prefHeight);
    this.storeDistanceTxF.setPreferredSize( -1, prefHeight);
    this.sendDistanceTxF.setPreferredSize( -1, prefHeight);
    this.storeIntervalTxF.setLabel( ("Store Interval (min)"));
    this.sendIntervalTxF.setLabel( ("Send Interval (min)"));
    this.storeDistanceTxF.setLabel( ("Store Distance (m)"));
    this.sendDistanceTxF.setLabel("Send Distance (m)");
    if (this.settings != null) {
      // Intervals are kept in seconds and shown in minutes, so 300 shows as 5 and 90 shows as 1
      // after integer division.
      this.storeIntervalTxF.setString(String.valueOf(this.settings.storeIntervalSec / 60));
      this.sendIntervalTxF.setString(String.valueOf(this.settings.sendIntervalSec / 60));
      this.storeDistanceTxF.setString(String.valueOf(this.settings.storeDistance));
      this.sendDistanceTxF.setString(String.valueOf(this.settings.sendDistance));
    }
    // These limits allow up to 999 minutes and 9999 metres. DECIMAL still permits a decimal point,
    // which Long.parseLong rejects on save.
    this.storeIntervalTxF.setMaxSize(3);
    this.sendIntervalTxF.setMaxSize(3);
    this.storeDistanceTxF.setMaxSize(4);
    this.sendDistanceTxF.setMaxSize(4);
    this.storeIntervalTxF.setConstraints(TextField.DECIMAL);
    this.sendIntervalTxF.setConstraints(TextField.DECIMAL);
    this.storeDistanceTxF.setConstraints(TextField.DECIMAL);
    this.sendDistanceTxF.setConstraints(TextField.DECIMAL);
    this.append(locationProviderChoice);
    this.append(rememberPasswordChoice);
    if (this.settings != null) {
      this.append(storeIntervalTxF);
      this.append(sendIntervalTxF);
      this.append(storeDistanceTxF);
      this.append(sendDistanceTxF);
    }
    this.addCommand(saveCommand);
    this.addCommand(cancelCommand);
  }

	public SettingsForm(Displayable returnScreen, Settings settings,
    SettingsListener callback,
    DisconnectHandler deviceSelectionCallback
    ) throws
    SettingsException {
		super("");
		this.callback = callback;
		this.settings = settings;
		this.setCommandListener(this);
		this.returnScreen = returnScreen;
    try {
      populateForm(deviceSelectionCallback);
    } catch (SettingsException ex) {
      throw ex;
    }
    catch (Exception ex) {
    }
		Log.log(5, "SettingsForm");
    this.setItemStateListener(new SettingsItemStateListener(locationProviderChoice , this.providers[1].choiceIndex ));
	}

  public void commandAction(Command cmd, Displayable param) {
		Log.log(5, "commandAction");
		if (cmd == saveCommand) {
			Log.log(5, "SAVE_COMMAND");
      String rememberPassword;
      final boolean isRememberPassword = this.rememberPasswordChoice.
          isSelected(0);
      rememberPassword = String.valueOf(isRememberPassword);
      int rc = -1;
      RecordStore store;
      final int providerIndex = this.locationProviderChoice.getSelectedIndex();
      // Saving with Bluetooth selected needs a device address from a completed search; without
      // one, an error alert shows and nothing is written.
      if ( (this.providers[1].choiceIndex ==
          providerIndex) && this.deviceAddress.equals("")) {
              Alert a = new Alert("Error",
                                  "Bluetooth device not found!\n\rStart search first."
                                  , null,
                                  AlertType.ERROR);
              a.setTimeout(3000);
              AppContext.getDisplay().setCurrent(a);
              return;
      }

      try {
        // The store is deleted and rebuilt so the new records get ids 1, 2 and 3, the ids
        // populateForm reads. A missing store is ignored here.
        RecordStore.deleteRecordStore("TerminalSettings");
      }
      catch (RecordStoreException ex1) {
      }

      try {
        store = RecordStore.openRecordStore("TerminalSettings", true);
        rc = store.addRecord(rememberPassword.getBytes(), 0,
                             rememberPassword.length());

        byte[] v = new byte[1];
        // The provider id is stored rather than the list position, so the saved choice stays
        // meaningful when the set of available providers changes.
        v[0] = (byte)this.itemProviderIds[providerIndex];
        store.addRecord(v, 0, v.length);

        if (this.itemProviderIds[providerIndex]==1) {
          byte[] v1 = this.deviceAddress.getBytes();
          store.addRecord(v1, 0, v1.length);
        }
        store.closeRecordStore();
      }
      catch (RecordStoreException ex) {
      }

      try {
        // Unchecking remember-ID deletes record 2 of the UserID store; a missing store or record
        // is ignored.
        store = RecordStore.openRecordStore("UserID", false);
        if (!isRememberPassword) {
          try {
            store.deleteRecord(2);
          } catch (RecordStoreException ex) {
          }
        }
        store.closeRecordStore();
      }
      catch (RecordStoreException ex) {
      }

      Log.log(5, "Password remember value " + rememberPassword + rc);
			try {
			if (settings == null) {
			} else {
        // Minutes become seconds, so "5" is stored as 300. The provider goes as its id.
        settings.setIntervals(this.itemProviderIds[providerIndex],
                              Long.parseLong(this.storeIntervalTxF.getString()) *
                              60,
                              Long.parseLong(this.sendIntervalTxF.getString()) *
                              60,
                              Long.parseLong(this.storeDistanceTxF.getString()),
                              Long.parseLong(this.sendDistanceTxF.getString()));
				// The task receives the same Settings object that was just updated.
				CommandDispatcher.register(new SaveSettingsTask(this.settings));
			}
			} catch(NumberFormatException ne) {
				// An empty or non-integer field aborts the save here, after the settings store has
				// already been rewritten. The form stays up and the listener is not notified.
				new InfoAlert("Error", "Wrong number "+ne.getMessage());
				return;
			}
			// With no return screen, saving starts a login with empty credentials and no listener.
			if (returnScreen == null)
				CommandDispatcher.register(new LoginRequest("", "", null));
			else
				AppContext.getDisplay().setCurrent(returnScreen);

      if (this.callback != null) {
        this.callback.settingsClosed(true);
      }
		} else if(cmd==cancelCommand) {
      // Cancel notifies the listener before leaving. With no return screen, the MIDlet is
      // destroyed.
      if (this.callback != null) {
        this.callback.settingsClosed(false);
      }
			if (returnScreen == null)
				AppContext.getMidlet().notifyDestroyed();
			else
				AppContext.getDisplay().setCurrent(returnScreen);
		}
	}
}
