/*
 * Runs callback.perform() repeatedly through a TickerTask, first after delayMillis and then every
 * intervalSeconds.
 */
package unnamed;

public final class Ticker {
    public TickerTask task;
    public Action callback;
    public long periodMillis;

    public Ticker(Action callback, long delayMillis, long intervalSeconds) {
        this.callback = callback;
        // Converts seconds to milliseconds, so 30 becomes 30000.
        this.periodMillis = intervalSeconds * 1000L;
        task = new TickerTask(this, delayMillis, periodMillis);
    }

    public final void stop() {
        task.cancel();
        task.timer.cancel();
    }

    public final void restart() {
        stop();
        // A cancelled TimerTask cannot be rescheduled, so restart builds a new one whose first run
        // waits a full period.
        task = new TickerTask(this, periodMillis, periodMillis);
    }
}
