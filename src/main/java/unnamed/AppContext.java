/*
 * Keeps the running MIDlet and its Display in static fields, so any class can reach the screen
 * without references being passed around.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The running MIDlet and its display, set once by the MIDlet's startApp.
 */
public final class AppContext {
    private static MIDlet midlet = null;
    private static Display display = null;

    private AppContext() {
    }

    public static void setMidlet(MIDlet m) {
        midlet = m;
        // The Display is looked up once here, so getDisplay returns null until setMidlet has run.
        display = Display.getDisplay(m);
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    public static Display getDisplay() {
        return display;
    }
}
