/*
 * Yields a message line by line through nextLine; ServerSocketThread writes each returned line to
 * the socket until it gets null.
 */
package unnamed;

import java.util.Vector;

/**
 * A message in lines: each line ends with NEWLINE, and the message with CARRIAGE_RETURN and
 * FORM_FEED.
 */
public class Response {
    public Vector lines = new Vector();
    public int cursor = 0;
    public boolean done = false;

    public final void addLine(String line) {
        // NEWLINE is appended here, so callers pass lines without it.
        lines.addElement(line + GeoDistance.NEWLINE);
    }

    /**
     * Hands out the lines in order, then the end marker once, then null.
     */
    public String nextLine() {
        if (cursor < lines.size()) {
            return (String) lines.elementAt(cursor++);
        }
        // done keeps the end marker from being returned a second time.
        if (done) {
            return null;
        }
        done = true;
        return GeoDistance.CARRIAGE_RETURN + "" + GeoDistance.FORM_FEED;
    }

    public Object getLock() {
        return this;
    }
}
