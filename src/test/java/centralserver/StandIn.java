package centralserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * For tests: the central-server stand-in on two free loopback ports (launcher and PERM, DATA and
 * SOAP), with its shipped data, served in this JVM until close().
 */
public class StandIn implements AutoCloseable
{
    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    private final List<Socket> connections = new ArrayList<Socket>();
    public final int port;
    public final int dataPort;
    final CentralServer server;

    public StandIn() throws IOException
    {
        this("/centralserver/data.txt");
    }

    /** The stand-in with other shipped data (e.g. "/centralserver/data-dcb.txt"). */
    public StandIn(String dataResource) throws IOException
    {
        InetAddress host = InetAddress.getByName(CentralServer.HOST);
        listeners.add(new ServerSocket(0, 50, host));
        listeners.add(new ServerSocket(0, 50, host));
        port = listeners.get(0).getLocalPort();
        dataPort = listeners.get(1).getLocalPort();
        InputStream in = CentralServer.class.getResourceAsStream(dataResource);
        Data data;
        try { data = Data.load(in, CentralServer.HOST, port, dataPort); }
        finally { in.close(); }
        server = new CentralServer(port, dataPort, data, null);
        for (final ServerSocket listener : listeners)
        {
            Thread acceptor = new Thread("stand-in accept " + listener.getLocalPort())
            {
                public void run()
                {
                    while (!listener.isClosed())
                    {
                        try
                        {
                            final Socket socket = listener.accept();
                            synchronized (connections) { connections.add(socket); }
                            Thread conn = new Thread("stand-in conn " + socket.getPort())
                            {
                                public void run() { server.serve(socket); }
                            };
                            conn.setDaemon(true);
                            conn.start();
                        }
                        catch (IOException e)
                        {
                            // closed
                        }
                    }
                }
            };
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    /** Also answers over TLS, with the key of the JKS keystore (SecureData); the secure port. */
    public int listenSecure(String keystore) throws Exception
    {
        return SecureData.listen(server, 0, keystore);
    }

    /** Hands the data service's messages on to the data service at url (dataservice=URL), which it asks at once. */
    public void relayTo(String url)
    {
        server.dataService = new DataServiceRelay(url, server.data);
        server.dataService.served();
    }

    /** The mail the stand-in's mail server has kept ([sentmail]: to|subject|text lines), as it stands now. */
    public List<String> sentMail()
    {
        List<String> sent = server.data.lines("sentmail");
        return sent != null ? new ArrayList<String>(sent) : new ArrayList<String>();
    }

    public void close() throws IOException
    {
        for (ServerSocket listener : listeners)
            listener.close();
        synchronized (connections)
        {
            for (Socket socket : connections)
                socket.close();
        }
    }
}
