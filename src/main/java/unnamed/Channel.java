/*
 * Base for location providers; getInstance casts SharedBase.getCurrent() to Channel, so the ticker
 * actions always read the latest provider.
 */
package unnamed;

/**
 * A location provider. The one created last is the running one.
 */
public abstract class Channel extends SharedBase {
    public Settings settings;

    public Channel(Settings settings) {
        this.settings = settings;
    }

    public static Channel getInstance() {
        return (Channel) SharedBase.getCurrent();
    }

    /** The provider's current position. */
    public abstract LocationStore getStatus();

    public final void requestLocation(LocationListener listener) {
        // Answers at once with the current status, on the caller's thread.
        listener.onLocation(getStatus());
    }

    public final void requestPosition(LocationListener listener) {
        requestLocation(listener);
    }

    public void setConnectedHandler(ConnectedCallback callback) {
        // In this base class there is nothing to start or stop, so the callback fires at once;
        // null skips it.
        if (callback != null) {
            callback.connected();
        }
    }

    public void setDisconnectedHandler(DisconnectedCallback callback) {
        if (callback != null) {
            callback.disconnected();
        }
    }
}
