// Stand-in for the ESC/POS printer library's connection type, which no registry serves: a
// printer connection is an output stream that is opened, written and closed.
package com.dantsu.escposprinter.connection;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    protected OutputStream outputStream;
    /** The socket behind outputStream, closed on disconnect. */
    protected Closeable channel;

    public abstract DeviceConnection connect() throws IOException;

    public boolean isConnected() {
        return outputStream != null;
    }

    public void write(byte[] bytes) throws IOException {
        outputStream.write(bytes);
        outputStream.flush();
    }

    public void disconnect() {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
        }
        channel = null;
        outputStream = null;
    }
}
