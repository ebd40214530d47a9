/*
 * Remembers the most recently constructed subclass instance in current, which getCurrent returns.
 */
package unnamed;

public abstract class SharedBase {
    public static SharedBase current = null;

    public SharedBase() {
        current = this;
    }

    public final void validateNumber(String value) {
        // Throws NumberFormatException for text that is not a long. The parsed value is discarded.
        Long.parseLong(value);
    }

    public static synchronized SharedBase getCurrent() {
        return current;
    }
}
