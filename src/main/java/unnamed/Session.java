/*
 * A Channel backed by a GpsReader built from the given URL and listener. Setting a connect or
 * disconnect handler records it and then starts or stops the reader. Only when the reader reports
 * back is the recorded handler passed to Channel through fireConnected or fireDisconnected.
 * getStatus reads the reader's current position.
 */
package unnamed;

public final class Session extends Channel {
    public GpsReader reader = null;
    public ConnectedCallback onConnected;
    public DisconnectedCallback onDisconnected;

    public Session(String url, ConnectionListener connectionListener, Settings settings) {
        super(settings);
        reader = new GpsReader(url, connectionListener);
    }

    public final void setConnectedHandler(ConnectedCallback connectedCallback) {
        // The handler is recorded before the reader starts, so fireConnected finds it even if the
        // reader reports a connection at once.
        onConnected = connectedCallback;
        reader.start(new ConnectedCallback() {
            public final void connected() {
                fireConnected();
            }
        });
    }

    public final void fireConnected() {
        super.setConnectedHandler(onConnected);
    }

    public final void setDisconnectedHandler(DisconnectedCallback disconnectedCallback) {
        // Stopping the reader is what triggers this; Channel receives the handler only after the
        // reader confirms the disconnect.
        onDisconnected = disconnectedCallback;
        reader.stop(new DisconnectedCallback() {
            public final void disconnected() {
                fireDisconnected();
            }
        });
    }

    public final void fireDisconnected() {
        super.setDisconnectedHandler(onDisconnected);
    }

    public final LocationStore getStatus() {
        return reader.currentPosition();
    }
}
