/*
 * STAND-IN for the Bluetooth receipt printer's SDK (a device that can't be had here).
 * Only the members that menu1_Fragment calls. It "prints" by writing the ticket to standard
 * output, and refuses to connect when the saved address is not a MAC address.
 */
package bluetooth.sdk;

import java.io.IOException;

public class BluetoothManager {

    private String serverAddress;
    private boolean open, connected;

    public void setServerAddress(String address) {
        serverAddress = address;
    }

    public void Open() {
        open = true;
    }

    public void ConnectServer() throws IOException {
        if (!open || serverAddress == null || !serverAddress.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")) {
            throw new IOException("No printer found at address " + serverAddress);
        }
        connected = true;
    }

    public void PrintData(String data) throws IOException {
        if (!connected) {
            throw new IOException("Printer is not connected");
        }
        System.out.println("[printer " + serverAddress + "]\n" + data);
    }

    public void shutdownServer() {
        connected = false;
    }

    public void shutdownClient() {
        open = false;
    }
}
