/*
 * Ends the MIDlet when the Exit command arrives. The Update command, like any other command, has
 * no effect in this listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class UpdateListener implements CommandListener {
    /**
     * Matched by identity, so the screen must add these exact Command instances.
     */
    public final Command exitCommand = new Command("Exit", Command.CANCEL, 1);
    public final Command updateCommand = new Command("Update", Command.OK, 1);

    public final void commandAction(Command command, Displayable screen) {
        if (command == exitCommand) {
            AppContext.getMidlet().notifyDestroyed();
        }
    }
}
