package unnamed;

public abstract class SharedBase {
    public static SharedBase current = null;

    public SharedBase() {
        current = this;
    }

    public final void validateNumber(String value) {
        try { Long.parseLong(value); } catch (Exception e) {}
    }

    public static synchronized SharedBase getCurrent() {
        return current;
    }
}
