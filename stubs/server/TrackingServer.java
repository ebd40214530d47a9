/*
 * Stand-in for the tracking server: an HTTP server on this machine that speaks the device's line
 * format (a line ends with "\n", a row with "\r", the message with "\f"). It keeps its accounts in
 * memory, loaded from a data file, prints each request it handles, and plays the operator's
 * message centre for the SMS numbers it names. No account is paid unless markPaid is called.
 * Usage: TrackingServer PORT [ACCOUNTS_FILE]
 */
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves HTTP on the loopback address and keeps all state in memory, starting from an accounts
 * file whose lines must have at least 14 tokens and not start with "#". Each request body is read
 * up to the first form feed, and only the first row is used, cut at "\r" and split into its
 * "\n"-ended lines. The first line selects a branch in answer, which runs under the object's lock.
 * LOGIN fails until the id is registered and markPaid has been called. Registration happens when
 * an SMS to the registration number carries a pending id, which creates that account with DEFAULTS
 * and no password, so the next LOGIN sets the password.
 */
public final class TrackingServer implements HttpHandler {
    public static final String MIN_VERSION = "1.0";
    public static final String REGISTRATION_NUMBER = "5550100";
    public static final String PAYMENT_NUMBER = "5550199";
    public static final String SMS_PORT = "16000";
    private static final String[] DEFAULTS = { "-1", "-1", "0", "60", "300", "100", "1000", "361", "10000", "3600", "0", "0" };

    /** id to { password, the twelve LOGIN values }; a password of null is set by the first login. */
    private final Hashtable accounts = new Hashtable();
    private final Vector paid = new Vector();
    private final Vector pending = new Vector();
    /** id to the Vector of String[] positions it sent in batches. */
    public final Hashtable positions = new Hashtable();
    public final Hashtable distances = new Hashtable();
    public final Hashtable currentPositions = new Hashtable();
    public final Hashtable addresses = new Hashtable();
    /** "number text" of each SMS the device sent. */
    public final Vector messages = new Vector();
    private final long started = System.currentTimeMillis();
    private HttpServer http;

    public TrackingServer(String accountsFile) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(accountsFile));
        String line;
        while ((line = in.readLine()) != null) {
            StringTokenizer t = new StringTokenizer(line);
            if (line.startsWith("#") || t.countTokens() < 14) {
                continue;
            }
            String id = t.nextToken();
            String[] account = new String[13];
            for (int i = 0; i < account.length; i++) {
                account[i] = t.nextToken();
            }
            accounts.put(id, account);
        }
        in.close();
    }

    public static void main(String[] args) throws IOException {
        new TrackingServer(args.length > 1 ? args[1] : "stubs/accounts.txt").start(Integer.parseInt(args[0]));
        System.out.println("tracking stand-in on port " + args[0]);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void markPaid(String id) {
        paid.addElement(id);
    }

    public synchronized String[] account(String id) {
        return (String[]) accounts.get(id);
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream is = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int c;
        while ((c = is.read()) != -1 && c != '\f') {
            body.write(c);
        }
        String[] reply = answer(split(new String(body.toByteArray(), "UTF-8")));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < reply.length; i++) {
            text.append(reply[i]).append('\n');
        }
        byte[] bytes = text.append("\r\f").toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** The lines of the first row. */
    private static String[] split(String message) {
        int end = message.indexOf('\r');
        String row = end < 0 ? message : message.substring(0, end);
        Vector lines = new Vector();
        int start = 0;
        int nl;
        while ((nl = row.indexOf('\n', start)) >= 0) {
            lines.addElement(row.substring(start, nl));
            start = nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private synchronized String[] answer(String[] r) {
        String command = r[0];
        String id = r.length > 1 ? r[1] : "";
        String uptime = String.valueOf((System.currentTimeMillis() - started) / 1000);
        String[] account = (String[]) accounts.get(id);
        String[] reply;
        if (command.equals("LOGIN")) {
            if (account == null) {
                pending.addElement(id);
                reply = new String[] { command, id, "REGERR", REGISTRATION_NUMBER, SMS_PORT };
            } else if (compareVersions(r[3], MIN_VERSION) < 0) {
                reply = new String[] { command, id, "ERRVER", "-1", "Version " + MIN_VERSION + " or newer is needed" };
            } else if (account[0] != null && !account[0].equals(r[2])) {
                reply = new String[] { command, id, "ERR", "-1" };
            } else if (!paid.contains(id)) {
                reply = new String[] { command, id, "PAYERR", PAYMENT_NUMBER, SMS_PORT, "PAY " + id };
            } else {
                account[0] = r[2];
                reply = new String[16];
                reply[0] = command;
                reply[1] = id;
                reply[2] = "OK";
                reply[3] = uptime;
                System.arraycopy(account, 1, reply, 4, 12);
            }
        } else if (command.equals("SAVEUSRSETT") && account != null) {
            System.arraycopy(r, 2, account, 3, 5);
            reply = new String[] { command, id, "OK" };
        } else if (command.equals("CHKREGST")) {
            if (account != null) {
                reply = new String[] { command, id, "OK" };
            } else if (pending.contains(id)) {
                reply = new String[] { command, id, "WAITSMS" };
            } else {
                reply = new String[] { command, id, "ERR", "No registration for " + id };
            }
        } else if (command.equals("SMS")) {
            // the device's SMS: r[1] is the number, r[3] the text
            messages.addElement(id + " " + r[3]);
            if (id.equals(REGISTRATION_NUMBER) && pending.removeElement(r[3])) {
                String[] registered = new String[13];
                System.arraycopy(DEFAULTS, 0, registered, 1, 12);
                accounts.put(r[3], registered);
                System.out.println("registered " + r[3]);
            } else if (!id.equals(PAYMENT_NUMBER)) {
                System.out.println("SMS to " + id + " dropped");
            }
            reply = new String[] { command, id, "OK" };
        } else if (command.equals("POSITIONS")) {
            Vector kept = (Vector) positions.get(id);
            if (kept == null) {
                kept = new Vector();
                positions.put(id, kept);
            }
            for (int i = 3; i + 5 <= r.length; i += 6) {
                String[] position = new String[5];
                System.arraycopy(r, i, position, 0, 5);
                kept.addElement(position);
                System.out.println("position of " + id + ": " + join(position));
            }
            Long total = (Long) distances.get(id);
            distances.put(id, new Long((total == null ? 0 : total.longValue()) + Long.parseLong(r[2])));
            System.out.println("trip distance of " + id + ": " + distances.get(id) + " m");
            reply = new String[] { command, id, "OK", uptime };
        } else if (command.equals("CURPOS") || command.equals("ADDRESS")) {
            String[] values = new String[r.length - 2];
            System.arraycopy(r, 2, values, 0, values.length);
            (command.equals("CURPOS") ? currentPositions : addresses).put(id, values);
            reply = new String[] { command, id, "OK", uptime };
        } else if (command.equals("LOGOUT") || command.equals("DEBUGINFO") || command.equals("SRVIP")
                || command.equals("REGSMSSENT")) {
            reply = new String[] { command, id, "OK" };
        } else {
            reply = new String[] { command, id, "ERR", "Unknown command " + command };
        }
        System.out.println(join(r) + " -> " + join(reply));
        return reply;
    }

    private static int compareVersions(String a, String b) {
        StringTokenizer x = new StringTokenizer(a, ".");
        StringTokenizer y = new StringTokenizer(b, ".");
        while (x.hasMoreTokens() || y.hasMoreTokens()) {
            int d = (x.hasMoreTokens() ? Integer.parseInt(x.nextToken()) : 0)
                    - (y.hasMoreTokens() ? Integer.parseInt(y.nextToken()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String join(String[] values) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            s.append(i == 0 ? "" : " | ").append(values[i]);
        }
        return s.toString();
    }
}
