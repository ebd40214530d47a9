/*
 * Starts a Bluetooth inquiry as soon as it is built. Each device found is appended to the list by
 * friendly name, or by address when the name can't be read, and its RemoteDevice is kept in
 * devices at the same index. selectDevice then uses a list index to pick from devices and searches
 * that device for the serial-port UUID. The connection URL of the first matching record goes into
 * a static field that getServiceUrl returns. Both searches report their end by setting the text of
 * the current alert.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

/**
 * Lists the devices an inquiry finds, then searches the chosen one for the serial-port service.
 * Each search tells its alert when it is over.
 */
public final class BluetoothDeviceScanner implements DiscoveryListener {
    /**
     * 0x1101 is the standard short UUID of the Serial Port Profile.
     */
    private static final UUID SERIAL_PORT = new UUID(0x1101);
    /**
     * Static, so the last URL found outlives the scanner; empty means no service was found.
     */
    private static String serviceUrl = "";
    public Vector devices = new Vector();
    public Alert alert;
    public List list;

    public BluetoothDeviceScanner(Alert alert, List list) {
        this.alert = alert;
        this.list = list;
        try {
            // The inquiry runs in the background and reports through the callbacks below, which
            // rely on alert and list already being set.
            LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Exception e) {
            alert.setString("Bluetooth search failed: " + e.getMessage());
        }
    }

    public static String getServiceUrl() {
        return serviceUrl;
    }

    public final void selectDevice(int index, Alert alert) {
        this.alert = alert;
        // Cleared first, so serviceSearchCompleted reports "not found" unless servicesDiscovered
        // runs during this search.
        serviceUrl = "";
        try {
            LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null,
                    new UUID[] { SERIAL_PORT }, (RemoteDevice) devices.elementAt(index), this);
        } catch (Exception e) {
            alert.setString("Service search failed: " + e.getMessage());
        }
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        devices.addElement(device);
        String name;
        try {
            // false lets a name read earlier be reused instead of always asking the device again.
            name = device.getFriendlyName(false);
        } catch (Exception e) {
            name = device.getBluetoothAddress();
        }
        list.append(name, null);
    }

    public void inquiryCompleted(int discType) {
        alert.setString("Search completed: " + devices.size() + " device(s) found");
    }

    public void servicesDiscovered(int transID, ServiceRecord[] records) {
        // Only the first record's URL is kept; a later batch in the same search overwrites it.
        serviceUrl = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    public void serviceSearchCompleted(int transID, int respCode) {
        alert.setString(serviceUrl.equals("") ? "Serial port service not found" : "Serial port service found");
    }
}
