package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class AboutDialog {
    // hide constructor
    private AboutDialog() {
    }

    public static void show(Display display) {
        Alert about = new Alert("About MIDP");
        about.setTimeout(Alert.FOREVER);

        // if the device is not black and white load an image
        if (display.numColors() > 2) {
            String imageName = (display.isColor()) ?
            "/icons/JavaPowered-8.png" :
            "/icons/JavaPowered-2.png";

            // If the image resource is missing or unreadable, the IOException is swallowed and the
            // alert shows text only.
            try {
                Image image = Image.createImage(imageName);

                about.setImage(image);
            } catch (IOException e) {
            }
        }

        about.setString("Copyright (c) 2005-2005 Example Corp, All rights reserved.\n\n\n");
        display.setCurrent(about);
    }
}
