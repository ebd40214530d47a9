package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Yes sends the subscription SMS to the number and port the server named; No exits.
 */
public final class PrepaymentPrompt implements CommandListener {
    public final Command yesCommand = new Command("Yes", Command.OK, 1);
    public final Command noCommand = new Command("No", Command.CANCEL, 1);
    public String number;
    public String port;
    public String text;

    public PrepaymentPrompt(String number, String port, String text) {
        this.number = number;
        this.port = port;
        this.text = text;
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == yesCommand) {
            try {
                MessageConnection conn = (MessageConnection) Connector.open("sms://" + number + ":" + port);
                TextMessage msg = (TextMessage) conn.newMessage("text");
                msg.setPayloadText(text);
                conn.send(msg);
                new InfoAlert("Subscription", "SMS sent");
            } catch (Exception e) {
                // Any failure, from opening to sending, lands here with the exception message
                // appended.
                new InfoAlert("Error", "SMS not sent " + e.getMessage());
            }
        } else if (command == noCommand) {
            // Ends the MIDlet without destroyApp being called first.
            AppContext.getMidlet().notifyDestroyed();
        }
    }
}
