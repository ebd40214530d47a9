/*
 * Ends the MIDlet on any command, whatever its type or source.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ExitListener implements CommandListener {
    public final void commandAction(Command command, Displayable screen) {
        AppContext.getMidlet().notifyDestroyed();
    }
}
