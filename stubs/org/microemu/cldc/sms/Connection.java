/*
 * Stand-in for the SMS network. MicroEmulator opens "sms://number:port" through this class; each
 * text sent is handed to the tracking-server stand-in (the URL in the system property
 * "tracking.url"), which plays the operator's message centre, as the message
 * SMS / number / port / text.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String number;
    private String port;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String address = name.substring("sms://".length());
        int colon = address.indexOf(':');
        number = colon < 0 ? address : address.substring(0, colon);
        port = colon < 0 ? "" : address.substring(colon + 1);
        return this;
    }

    /**
     * The type is ignored and a text message always comes back, whereas JSR 120 gives a binary
     * message for "binary".
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        String url = System.getProperty("tracking.url");
        if (url == null) {
            throw new IOException("no SMS network");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(("SMS\n" + number + "\n" + port + "\n" + ((Text) msg).text + "\n\r\f").getBytes("UTF-8"));
        os.close();
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("SMS not delivered: " + c.getResponseCode());
        }
        c.disconnect();
    }

    /**
     * Closing does nothing here, so send still works afterwards; under JSR 120, sending on a
     * closed connection throws IOException.
     */
    public void close() {
    }

    private static final class Text implements TextMessage {
        String text = "";

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
