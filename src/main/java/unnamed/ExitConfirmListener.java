/*
 * Handles an exit-or-continue choice. Exit ends the MIDlet; Yes replaces the current screen with a
 * blank LoginForm.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ExitConfirmListener implements CommandListener {
    /**
     * Commands are matched by identity, so the screen must use these exact instances.
     */
    public final Command exitCommand = new Command("Exit", Command.CANCEL, 1);
    public final Command yesCommand = new Command("Yes", Command.OK, 1);

    public final void commandAction(Command command, Displayable screen) {
        if (command == exitCommand) {
            AppContext.getMidlet().notifyDestroyed();
        } else if (command == yesCommand) {
            LoginForm loginForm = new LoginForm("", "");

            // Without this, the form's Login and Cancel commands would have no handler.
            loginForm.setCommandListener(loginForm);
            AppContext.getDisplay().setCurrent(loginForm);
        }
    }
}
