/*
 * A first-in, first-out consumer: the constructor starts a thread that blocks until enqueue adds
 * an object and notifies it, then passes the objects to the processor one at a time.
 */
package unnamed;

import java.util.Vector;

/** A worker thread that hands each enqueued object, in order, to its processor. */
public final class CommandQueue implements Runnable {
    public Vector queue = new Vector();
    public Processor processor;

    public CommandQueue(Processor processor) {
        this.processor = processor;
        new Thread(this).start();
    }

    public final synchronized void enqueue(Object data) {
        queue.addElement(data);
        notifyAll();
    }

    public void run() {
        while (true) {
            Object data;
            synchronized (this) {
                // Re-checks after every wakeup, so a spurious or interrupted wait just waits
                // again.
                while (queue.size() == 0) {
                    try { wait(); } catch (InterruptedException e) {}
                }
                data = queue.firstElement();
                queue.removeElementAt(0);
            }
            // Runs outside the lock, so slow processing never blocks enqueue.
            processor.process(data);
        }
    }
}
