/*
 * Sends one counted task over HTTP and hands the reply back to it. The task's request lines are
 * written as a POST body, and a reply with status 200 and a declared length is split into rows by
 * LineBuffer. The first row becomes the argument array for dispatchResponse. Every failure on the
 * way is turned into an HttpException, and the streams and the connection are closed before any
 * dispatch.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpSender extends RequestQueue {
    /**
     * Sends one task's request as a POST and dispatches the first parsed row of the reply. A task
     * with a null request sends nothing.
     */
    public final void execute(CountedTask countedTask) throws HttpException {
        Response request = countedTask.getRequest();
        if (request == null) return;

        // The system property "tracking.url" points the requests at another server.
        String method = "POST", url = System.getProperty("tracking.url");
        if (url == null) url = "https://tracking.example/device/cmd";
        StringBuffer result = new StringBuffer();
        HttpConnection c = null;
        OutputStream os = null;
        InputStream is = null;
        Object params[] = null;
        String parsStr = "";

        logInfo("CMD send");
        try {
            long len = -1;

            logInfo(method + " Page: " + url);
            // A malformed URL makes Connector.open throw IllegalArgumentException, which is
            // reported as "Illegal Argument" below.
            c = (HttpConnection) Connector.open(url);
            logInfo("c= " + c);
            c.setRequestMethod(method);
            // method is always the literal "POST" here, so the body is always written.
            if (method == "POST") {
                logInfo("Posting: " + parsStr);
                os = c.openOutputStream();
                // Holds the monitor of the object getLock() returns while draining the lines.
                // getBytes() uses the platform default encoding.
                synchronized (request.getLock()) {
                    String ln;
                    // nextLine returns null once the request is drained, so each Response can be
                    // sent only once.
                    while ((ln = request.nextLine()) != null) {
                        os.write(ln.getBytes());
                    }
                }
            }
            logInfo("Request flushed ");
            int rc;
            // For a status other than 200, the exception text holds the code and the server's
            // message, each on its own line.
            if ((rc = c.getResponseCode()) != HttpConnection.HTTP_OK) {
                result.append("Response Code: " + c.getResponseCode() + "\r\n");
                result.append("Response Message: " + c.getResponseMessage() + "\r\n");
                throw new HttpException(result.toString());
            }
            is = c.openInputStream();
            logInfo("is = " + is);
            // getLength returns -1 when the server gives no content length, so such replies are
            // rejected with an IOException.
            len = c.getLength();
            if (len < 0) {
                throw new IOException("received length smaller then zero");
            }
            logInfo("len = " + len);
            LineBuffer lineBuffer = new LineBuffer();

            // Bytes are fed one at a time, and reading stops as soon as feedChar returns false.
            while (lineBuffer.feedChar(is.read())) {
            }
            params = lineBuffer.getRows();

            // the first row holds the command parameters
            if (params != null && params.length > 0) {
                // Only the first row is kept; any later rows are discarded.
                params = (Object[]) params[0];
            }
            logInfo("CMD PARAMS " + params);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            logInfo(ioe.getClass().toString());
            logInfo(ioe.toString());
            logInfo("Exception reading from http 1111");

            // If the connection was opened, its response message becomes the error text. If
            // reading that message also fails, the text of that second exception is used instead.
            if (c != null) {
                String errorMsg = null;
                try {
                    errorMsg = c.getResponseMessage();
                    logInfo("Response message -> " + errorMsg);
                    if (errorMsg == null) {
                        errorMsg = "No Response message";
                    }
                } catch (IOException m) {
                    m.printStackTrace();
                    errorMsg = m.toString();
                    logInfo(errorMsg);
                    if (errorMsg == null) {
                        errorMsg = ioe.getClass().getName();
                    }
                }
                throw new HttpException(errorMsg);
            } else {
                // A null connection means Connector.open itself failed.
                throw new HttpException("Could not open URL");
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException("Illegal Argument");
        } catch (Exception e) {
            throw new HttpException("Exception " + e.getMessage());
        } finally {
            // Closes the input, then the output, then the connection; a failure on one close does
            // not stop the others.
            logInfo("Close http connection");
            if (is != null) {
                logInfo("is != null");
                try {
                    is.close();
                } catch (Exception e) {
                    logInfo(" Exception is != null");
                    //ignore
                }
            }
            if (os != null) {
                logInfo("os != null");
                try {
                    os.close();
                } catch (Exception e) {
                    logInfo(" Exception os != null");
                    //ignore
                }
            }
            if (c != null) {
                logInfo("c != null");
                try {
                    c.close();
                } catch (Exception e) {
                    logInfo(" Exception c != null");
                    //ignore
                }
            }
        }
        // Dispatch runs only after the connection is closed, so a slow handler does not hold the
        // connection open.
        if (params != null) {
            if (params.length > 0) {
                logInfo("Execute Acknowledge " + params[0].toString());
            }
            dispatchResponse(countedTask, params);
            logInfo("Execute Acknowledge DONE");
        } else {
            logInfo("params = null");
        }
    }
}
