/*
 * Runs CountedTask objects on one worker thread that the constructor starts. enqueue drops any
 * task whose name is already queued. run takes the head, executes it through the subclass's
 * execute and removes it. On HttpException the head stays and is retried after its own timeout
 * until exhausted() says to give up. pause and resume gate the worker, and shutdown nulls the
 * queue to end it.
 */
package unnamed;

import java.util.Vector;

/**
 * Worker thread that executes queued commands one at a time,
 * retrying a failed command after its timeout until it is exhausted.
 */
public abstract class RequestQueue implements Runnable {
    public Vector queue = new Vector();
    public Thread worker;
    public boolean paused = false;

    public RequestQueue() {
        worker = new Thread(this);
        worker.start();
    }

    /** Returns true if the list contains command for the same request. */
    public final boolean containsCommand(CountedTask command) {
        boolean found = false;
        for (int i = 0; i < queue.size(); i++) {
            CountedTask existing = (CountedTask) queue.elementAt(i);
            // Matching is by name only. A second task with the same name is dropped while the
            // first is queued, and also while it is executed or retried, because the head leaves
            // the queue only afterwards.
            if (command.getName().equals(existing.getName())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /** Adds a command to the end of the task list. */
    public final synchronized void enqueue(CountedTask command) {
        if (!containsCommand(command)) {
            queue.addElement(command);
            notifyAll();
        }
    }

    /** Empties the queue completely. */
    public final synchronized void clearQueue() {
        queue.removeAllElements();
    }

    public void run() {
        while (true) {
            boolean keepRunning;
            CountedTask command;
            synchronized (this) {
                // The worker sleeps only when idle or paused. A notifyAll from enqueue, resume or
                // shutdown wakes it.
                if (queue.size() == 0 || paused) {
                    try { wait(); } catch (InterruptedException e) {}
                }
                // shutdown sets queue to null, which ends the thread here.
                if (queue == null) {
                    return;
                }
                keepRunning = true;
            }
            if (paused) {
                keepRunning = false;
            }
            while (keepRunning) {
                synchronized (this) {
                    // clearQueue may have emptied the queue while the command ran or waited
                    if (queue.isEmpty()) {
                        break;
                    }
                    command = (CountedTask) queue.firstElement();
                }

                try {
                    // A task that is not ready is removed without being run.
                    if (command.isReady()) {
                        execute(command);
                    }
                    synchronized (this) { queue.removeElement(command); }
                    keepRunning = false;
                    command = null;
                } catch (HttpException ex) {
                    Log.log(5, "http excpt " + ex.getMessage());
                    // While not exhausted, the task stays at the head and is retried after the
                    // wait below.
                    if (command.exhausted()) {
                        Log.log(5, "http excpt remove cmd " + command.getName());
                        keepRunning = false;
                        try {
                            synchronized (this) { queue.removeElement(command); }
                            command = null;
                        } catch (Exception e) {
                            // ignore removal errors
                        }
                        new InfoAlert("Http Error", ex.getMessage());
                    }
                }

                if (command != null) {
                    synchronized (this) {
                        // The wait can end early when enqueue, resume or shutdown calls notifyAll.
                        // With LoginRequest, the gaps between attempts are 10 s, 10 s, then one
                        // hour.
                        try { wait(command.timeout()); } catch (InterruptedException e) {}
                    }
                }
            }
        }
    }

    /** Delegates command handling to a subclass. */
    public abstract void execute(CountedTask command) throws HttpException;

    /** Passes non-empty response lines to the command. */
    public static void dispatchResponse(CountedTask command, Object[] lines) {
        // Empty replies never reach the command.
        if (lines.length > 0) {
            command.run(lines);
        }
    }

    /** Pauses processing of the task queue. */
    public final synchronized void pause() {
        // The flag is only read at the outer wait, so a task that is already being retried keeps
        // retrying while paused.
        paused = true;
    }

    /** Resumes processing of the task queue. */
    public final synchronized void resume() {
        paused = false;
        // No notify when the queue is empty, since the worker would only wait again.
        if (queue.size() > 0) {
            notifyAll();
        }
    }

    /** Signals the worker thread to stop. */
    public final void shutdown() {
        synchronized (this) {
            queue = null;
            notifyAll();
        }
    }

    public static void logInfo(String message) {
        Log.log(4, message);
    }
}
