/*
 * The constructor does all the work. It shuts down the old tickers and provider, then uses the
 * stored provider id to choose between a Session over the Bluetooth URL and a LocationFactory. It
 * then builds up to two tickers from the Settings intervals. The tickers are static so that the
 * next ConfigApplier can stop them. The ticker actions look up Channel.getInstance() on every
 * tick, so they follow whichever provider was created last.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Applies the Settings a login brought: stops what ran before, starts the provider stored in
 * "TerminalSettings" (record 2 the provider id, record 3 the Bluetooth URL), the trip distance,
 * and the tickers that store and send positions, then shows the main screen.
 */
public final class ConfigApplier {
    private static Ticker storeTicker = null;
    private static Ticker sendTicker = null;

    public ConfigApplier(Settings settings) {
        if (storeTicker != null) {
            storeTicker.stop();
        }
        if (sendTicker != null) {
            sendTicker.stop();
        }
        if (Channel.getInstance() != null) {
            // Passed null, so no one is called back once the previous provider has disconnected.
            Channel.getInstance().setDisconnectedHandler(null);
        }
        int providerId = 0;
        String url = "";
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("TerminalSettings", false);
            // Only the first byte of record 2 counts; 1 selects the Bluetooth receiver and reads
            // its URL from record 3.
            providerId = store.getRecord(2)[0];
            if (providerId == 1) {
                url = new String(store.getRecord(3));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // If opening failed, store is still null and this close throws, which is ignored;
            // providerId stays 0, so LocationFactory is used.
            try { store.closeRecordStore(); } catch (Exception e2) {}
        }
        Channel channel;
        if (providerId == 1) {
            channel = new Session(url, new ConnectionListener() {
                public void connectionLost(String reason) {
                    // A lost link is reported to the server as a debug task; nothing here
                    // reconnects.
                    CommandDispatcher.enqueue(new DebugInfoRequest("GPS connection lost " + reason));
                }
            }, settings);
        } else {
            channel = new LocationFactory(settings);
        }
        channel.setConnectedHandler(null);
        DistanceTracker.getInstance();
        // a Timer takes no period of 0
        storeTicker = settings.storeIntervalSec <= 0 ? null : new Ticker(new Action() {
            public void perform() {
                LocationStore position = Channel.getInstance().getStatus();
                // Positions without a fix are not stored.
                if (position.fixStatus != 0) {
                    RecordStoreManager.storeObject(position);
                }
            }
        }, settings.storeIntervalSec * 1000, settings.storeIntervalSec);
        sendTicker = settings.sendIntervalSec <= 0 ? null : new Ticker(new Action() {
            public void perform() {
                LocationService.sendLocation(Channel.getInstance().getStatus());
            }
        }, settings.sendIntervalSec * 1000, settings.sendIntervalSec);
        ((TrackerMidlet) AppContext.getMidlet()).showMainScreen();
    }
}
