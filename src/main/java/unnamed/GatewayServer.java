package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * A py4j gateway whose server socket its owner binds: run serves py4j clients on serverSocket
 * until it closes.
 */
public class GatewayServer extends py4j.GatewayServer {

    public ServerSocket serverSocket;
    public final ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();
    public final int socketTimeout = getConnectTimeout();
    public final InetAddress address = getAddress();
    public final int port = getPort();

    public GatewayServer(Object entryPoint) {
        super(entryPoint);
    }

    @Override
    public void run() {
        getGateway().startup();
        fireServerStarted();
        try {
            while (!serverSocket.isClosed()) {
                processSocket(serverSocket.accept());
            }
        } catch (IOException e) {
            fireServerError(e);
        }
    }
}
