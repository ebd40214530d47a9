package unnamed;

public final class Session extends Channel {
    public GpsReader channel = null;
    public ConnectedCallback onConnected;
    public DisconnectedCallback onDisconnected;

    public Session(String deviceId, ConnectionListener connectionListener, Settings settings) {
        super(settings);
        channel = new GpsReader(deviceId, connectionListener);
    }

    /**
     * The callback is stored and passed to Channel only once the GpsReader signals it started, so
     * listeners fire after the reader connects.
     */
    public final void setConnectedHandler(ConnectedCallback connectedCallback) {
        onConnected = connectedCallback;
        channel.start(new ConnectedCallback() {
            public Session session;

            {
                session = Session.this;
            }

            public final void connected() {
                session.fireConnected();
            }
        });
    }

    public final void fireConnected() {
        super.setConnectedHandler(onConnected);
    }

    /**
     * Same deferral for shutdown: the stored callback reaches Channel only after the reader has
     * stopped.
     */
    public final void setDisconnectedHandler(DisconnectedCallback disconnectedCallback) {
        onDisconnected = disconnectedCallback;
        channel.stop(new DisconnectedCallback() {
            public Session session;

            {
                session = Session.this;
            }

            public final void disconnected() {
                session.fireDisconnected();
            }
        });
    }

    public final void fireDisconnected() {
        super.setDisconnectedHandler(onDisconnected);
    }

    /**
     * Returns the reader's current position.
     */
    public final LocationStore getStatus() {
        return channel.currentPosition();
    }
}
