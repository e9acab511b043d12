/*
 * Stand-in for the library's central server: its secure data port, where the client sends the
 * data requests that carry card or account details (sendSecureDataRequest, getecomacct) over TLS.
 * The port answers as the plain data port does. Its key is the first key of a JKS keystore whose
 * password is the one the client opens its own keystore with, so one keystore made with keytool
 * (README) serves the stand-in and, as its trust store, the client.
 */
package centralserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class SecureData
{
    /** The password of the keystore that the client's secure data requests open. */
    static final char[] KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD".toCharArray();

    /** Serves the stand-in's requests over TLS on the port (0: a free one), with the keystore's key; the port. */
    static int listen(final CentralServer server, int port, String keystore) throws IOException, GeneralSecurityException
    {
        KeyStore keys = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystore);
        try { keys.load(in, KEYSTORE_PASSWORD); }
        finally { in.close(); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        final ServerSocket serverSocket = context.getServerSocketFactory()
            .createServerSocket(port, 50, InetAddress.getByName(CentralServer.HOST));
        Thread acceptor = new Thread("accept secure " + port)
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        final Socket socket = serverSocket.accept();
                        new Thread("secure conn " + socket.getPort())
                        {
                            public void run() { server.serve(socket); }
                        }.start();
                    }
                    catch (IOException e)
                    {
                        System.err.println("accept: " + e);
                    }
                }
            }
        };
        acceptor.setDaemon(false);
        acceptor.start();
        return serverSocket.getLocalPort();
    }
}
