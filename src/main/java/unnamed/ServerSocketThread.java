/*
 * A singleton command listener. start opens a socket notifier on a port and runs a thread that
 * accepts connections one at a time. Each connection is read into rows by LineBuffer, the command
 * name is matched against tasks, and the connection is answered with that task's Response or an
 * ErrorResponse. stop closes the notifier and clears the field. The accept loop compares its own
 * notifier with the field, so it ends once stop or a new start replaces it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The device's command listener. Each connection carries one message whose first row is
 * [command, terminal id, ...]; the task of that name answers it.
 */
public final class ServerSocketThread implements Runnable {
    private static ServerSocketThread instance = null;
    public NamedTask[] tasks = { new SetIdCommand(), new GetPositionCommand() };
    public StreamConnectionNotifier notifier = null;
    public Thread listener = null;

    public static synchronized ServerSocketThread getInstance() {
        if (instance == null) {
            instance = new ServerSocketThread();
        }
        return instance;
    }

    public final synchronized void start(int port) {
        try {
            notifier = (StreamConnectionNotifier) Connector.open("socket://:" + port);
            listener = new Thread(this);
            listener.start();
        } catch (IOException e) {
            // A failed open is reported to the server as a debug task, and no thread is started.
            CommandDispatcher.enqueue(new DebugInfoRequest("listen on " + port + " " + e.getMessage()));
        }
    }

    /** Waits for the listening thread to end, so that its port is free again. */
    public final synchronized void stop() {
        if (notifier != null) {
            try { notifier.close(); } catch (IOException e) {}
            notifier = null;
            // Closing makes the blocked acceptAndOpen throw; join then waits up to 2000 ms for run
            // to see that notifier has changed.
            try { listener.join(2000); } catch (InterruptedException e) {}
        }
    }

    public void run() {
        StreamConnectionNotifier server = notifier;
        // An identity check: once notifier is cleared or replaced by a later start, this thread
        // leaves the loop.
        while (server == notifier) {
            try {
                StreamConnection c = server.acceptAndOpen();
                try {
                    answer(c.openInputStream(), c.openOutputStream());
                } finally {
                    c.close();
                }
            } catch (Exception e) {
                // Errors, including the one that closing the notifier causes, are logged, and the
                // loop re-checks the notifier.
                Log.log(4, "command listener " + e.getMessage());
            }
        }
    }

    private void answer(InputStream is, OutputStream os) throws IOException {
        LineBuffer lineBuffer = new LineBuffer();
        // feedChar returns false to end the message; it also receives the -1 that signals end of
        // stream.
        while (lineBuffer.feedChar(is.read())) {
        }
        Object[] rows = lineBuffer.getRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        Object[] row = (Object[]) rows[0];
        // The default reply for an unknown command; the terminal id is row[1] when present,
        // otherwise empty.
        Response response = new ErrorResponse(row.length > 1 ? row[1].toString() : "", row[0].toString());
        for (int i = 0; i < tasks.length; i++) {
            // Every task with a matching name is asked, and the last match gives the reply.
            if (tasks[i].getName().equals(row[0])) {
                response = tasks[i].handleResponse(row);
            }
        }
        String ln;
        while ((ln = response.nextLine()) != null) {
            // getBytes uses the platform's default encoding.
            os.write(ln.getBytes());
        }
        os.flush();
    }
}
