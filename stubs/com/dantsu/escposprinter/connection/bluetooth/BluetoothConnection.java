// Stand-in for the ESC/POS printer library's Bluetooth connection, which no registry serves: an
// RFCOMM (serial port profile) socket to a bonded device, on Android's Bluetooth API.
package com.dantsu.escposprinter.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection extends DeviceConnection {
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @SuppressLint("MissingPermission")
    @Override
    public BluetoothConnection connect() throws IOException {
        if (isConnected()) {
            return this;
        }
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        channel = socket;
        socket.connect();
        outputStream = socket.getOutputStream();
        return this;
    }
}
