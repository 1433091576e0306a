// Stand-in for the ESC/POS printer library's list of Bluetooth printers, which no registry serves:
// the bonded devices of the default adapter.
package com.dantsu.escposprinter.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothPrintersConnections {

    /** The bonded devices, or null when Bluetooth is absent or off. */
    @SuppressLint("MissingPermission")
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        BluetoothConnection[] connections = new BluetoothConnection[bonded.size()];
        int i = 0;
        for (BluetoothDevice device : bonded) {
            connections[i++] = new BluetoothConnection(device);
        }
        return connections;
    }

    /** The first bonded device, or null when there is none. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] list = new BluetoothPrintersConnections().getList();
        return list == null || list.length == 0 ? null : list[0];
    }
}
