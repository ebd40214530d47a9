/*
 * Schedules itself on its own Timer when constructed, repeating with fixed delay. Each run calls
 * the owner's callback on that timer's thread, and Ticker.stop cancels both the task and the
 * timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class TickerTask extends TimerTask {
    public final Ticker owner;
    public final Timer timer = new Timer();

    public TickerTask(Ticker owner, long delay, long period) {
        this.owner = owner;
        timer.schedule(this, delay, period);
    }

    public final void run() {
        owner.callback.perform();
    }
}
