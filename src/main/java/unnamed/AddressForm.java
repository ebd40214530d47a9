/*
 * A form with street, city and country text fields, each limited to 50 characters and prefilled
 * from the stored GeoCodeParams. getAddress copies the current field texts into a new
 * GeoCodeParams and saves it, so the store always holds what was last read out.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AddressForm extends Form {
    public TextField streetField = new TextField("TextField", "", 50, 0);
    public TextField cityField = new TextField("TextField", "", 50, 0);
    public TextField countryField = new TextField("TextField", "", 50, 0);

    public AddressForm() {
        super("");

        // Any exception from building the layout is swallowed, and the form keeps only the fields
        // appended before the failure.
        try {
            initLayout();
        } catch (Exception e) {
        }
    }

    private void initLayout() throws Exception {
        GeoCodeParams address = new GeoCodeParams();

        // If loading throws, the fields show empty.
        try {
            address.loadFromStore();
        } catch (Exception e) {
        }


        streetField.setLabel("Street Nr.");
        streetField.setString(address.street);
        // A width of 124 and a height of 20; the city field passes -1 as its width, which in MIDP
        // leaves the width unlocked.
        streetField.setPreferredSize(124, 20);
        append(streetField);

        cityField.setLabel("City/Town");
        cityField.setString(address.city);
        cityField.setPreferredSize(-1, 20);
        append(cityField);

        countryField.setLabel("Country");
        countryField.setString(address.country);
        append(countryField);
    }

    public final GeoCodeParams getAddress() {
        GeoCodeParams address = new GeoCodeParams();

        address.street = streetField.getString();
        address.city = cityField.getString();
        address.country = countryField.getString();
        // Saving happens on every call, so reading the address also overwrites the stored copy.
        address.saveToStore();

        return address;
    }
}
