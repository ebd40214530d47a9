/*
 * MIDlet entry point and command listener for the main screen. startApp registers the MIDlet in
 * AppContext and starts the dispatcher before anything can enqueue. SettingsForm then either shows
 * for first-time setup, or throws SettingsException, in which case a login task is queued instead.
 * The main screen's commands open the settings and address forms, queue ADDRESS and logout tasks,
 * show the about dialog or exit. settingsClosed reapplies the configuration, and disconnect
 * forwards to the current Channel.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Starts with the settings form on a new device, or logs in. Holds the main screen a login shows.
 */
public final class TrackerMidlet extends MIDlet implements CommandListener, SettingsListener, DisconnectHandler {
    public final Command settingsCommand = new Command("Settings", Command.SCREEN, 1);
    public final Command addressCommand = new Command("Address", Command.SCREEN, 2);
    public final Command aboutCommand = new Command("About", Command.SCREEN, 3);
    public final Command logoutCommand = new Command("Logout", Command.SCREEN, 4);
    public final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public final Command okCommand = new Command("OK", Command.OK, 1);
    public final Command backCommand = new Command("Back", Command.BACK, 1);
    /**
     * Shown through showMainScreen once ConfigApplier has applied a login's settings.
     */
    public Form mainScreen = new Form("Tracker");
    public AddressForm addressForm = null;

    public TrackerMidlet() {
        mainScreen.addCommand(settingsCommand);
        mainScreen.addCommand(addressCommand);
        mainScreen.addCommand(aboutCommand);
        mainScreen.addCommand(logoutCommand);
        mainScreen.addCommand(exitCommand);
        mainScreen.setCommandListener(this);
    }

    public void startApp() {
        // Must come first: InfoAlert, ConfigApplier and the forms all reach the display through
        // AppContext.
        AppContext.setMidlet(this);
        // Started before anything is enqueued, because CommandDispatcher.enqueue needs its sender.
        CommandDispatcher.start();
        try {
            // Given no Settings, SettingsForm throws when "TerminalSettings" already exists, so
            // only a new device sees the form.
            AppContext.getDisplay().setCurrent(new SettingsForm(null, null, this, this));
        } catch (SettingsException e) {
            CommandDispatcher.enqueue(new LoginRequest("", "", null));
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void showMainScreen() {
        AppContext.getDisplay().setCurrent(mainScreen);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == settingsCommand) {
            try {
                AppContext.getDisplay().setCurrent(new SettingsForm(mainScreen,
                        UserSettingsStore.getInstance().getSettings(), this, this));
            } catch (SettingsException e) {
            }
        } else if (command == addressCommand) {
            // A new form each time, so earlier input is discarded.
            addressForm = new AddressForm();
            addressForm.addCommand(okCommand);
            addressForm.addCommand(backCommand);
            addressForm.setCommandListener(this);
            AppContext.getDisplay().setCurrent(addressForm);
        } else if (command == okCommand) {
            // Reads the addressForm that the Address command created; OK is only ever added to
            // that form.
            CommandDispatcher.enqueue(new RecordsRequest("ADDRESS", addressForm.getAddress()) {});
            showMainScreen();
        } else if (command == backCommand) {
            showMainScreen();
        } else if (command == aboutCommand) {
            AboutDialog.show(AppContext.getDisplay());
        } else if (command == logoutCommand) {
            CommandDispatcher.enqueue(new LogoutRequest());
        } else if (command == exitCommand) {
            notifyDestroyed();
        }
    }

    /** A Save from the main screen puts the new provider and intervals to work. */
    public final void settingsClosed(boolean saved) {
        // Read back from UserSettingsStore rather than passed in, so a Save that stored nothing
        // applies nothing.
        Settings settings = UserSettingsStore.getInstance().getSettings();
        if (saved && settings != null) {
            // ConfigApplier restarts the provider and tickers and shows the main screen itself.
            new ConfigApplier(settings);
        }
    }

    public final void disconnect(DisconnectedCallback callback) {
        if (Channel.getInstance() == null) {
            // No provider is running, so the caller is told at once.
            callback.disconnected();
        } else {
            // The Channel decides when to call back; the base class calls back at once.
            Channel.getInstance().setDisconnectedHandler(callback);
        }
    }
}
