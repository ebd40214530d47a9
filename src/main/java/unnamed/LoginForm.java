/*
 * A login screen with a numeric device ID field, a masked password field (each up to 50
 * characters), two spacers, and Cancel and Login commands. Login enqueues a LoginRequest with the
 * typed values; Cancel ends the MIDlet. The form responds only if a caller makes it its own
 * command listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form implements CommandListener {
    public TextField deviceIdField;
    public TextField passwordField;
    public Spacer spacer1 = new Spacer(0, 0);
    public Spacer spacer2 = new Spacer(0, 0);
    /**
     * These are static, so every LoginForm shares the same two commands, and commandAction matches
     * them by identity.
     */
    public static final Command loginCommand = new Command("Login", Command.OK, 1);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);


    public LoginForm(String id, String pwd) {
        super("");

        // A non-numeric id makes the TextField constructor throw IllegalArgumentException. That
        // exception is swallowed here, and the form is left without fields.
        try {
            deviceIdField = new TextField("Device ID", id, 50, TextField.NUMERIC);
            passwordField = new TextField("Password", pwd, 50, TextField.PASSWORD);

            initLayout();
        } catch (Exception e) {
        }
    }

    private void initLayout() throws Exception {
        append(deviceIdField);
        append(passwordField);
        spacer1.setPreferredSize(10, 10);
        spacer2.setPreferredSize(10, 10);
        append(spacer1);
        append(spacer2);
        setTitle("Login Data");
        addCommand(cancelCommand);
        addCommand(loginCommand);
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == loginCommand) {
            // The request is only queued; CommandDispatcher sends it later, so this screen stays
            // shown until something else replaces it.
            CommandDispatcher.enqueue(new LoginRequest(deviceIdField.getString(), passwordField.getString(), null));
        } else if (command == cancelCommand) {
            AppContext.getMidlet().notifyDestroyed();
        }
    }
}
