package app.connection;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network printer's raw port (usually 9100). A printer that does not answer within the timeout
 * fails the connect with an IOException.
 */
public class TcpPrinterConnection extends DeviceConnection {
  public static final int TIMEOUT_MS = 5000;

  public final String address;
  public final int port;

  public TcpPrinterConnection(String address, int port) {
    this.address = address;
    this.port = port;
  }

  @Override
  public TcpPrinterConnection connect() throws IOException {
    Socket socket = new Socket();
    channel = socket;
    socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
    outputStream = socket.getOutputStream();
    return this;
  }
}
