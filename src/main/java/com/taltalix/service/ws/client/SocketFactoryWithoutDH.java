/*
 * Wraps another SSL socket factory: every createSocket overload asks the delegate for the socket
 * and passes it through restrict, which sets the SSL socket's enabled cipher suites to the array
 * given at construction. Both the default and the supported suite lists report that same array,
 * which is kept as passed in, not copied.
 */
package com.taltalix.service.ws.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory that hands on to another factory and enables only the given cipher suites
 * (the Diffie-Hellman ones left out) on each socket it creates.
 */
public class SocketFactoryWithoutDH extends SSLSocketFactory
{
    private final SSLSocketFactory delegate;
    private final String[] enabledCiphers;

    public SocketFactoryWithoutDH(SSLSocketFactory delegate, String[] enabledCiphers)
    {
        this.delegate = delegate;
        this.enabledCiphers = enabledCiphers;
    }

    /**
     * Sockets that are not SSLSocket come back untouched; for SSL sockets setEnabledCipherSuites
     * replaces whatever the delegate enabled, and it throws IllegalArgumentException if a name in
     * the array is not supported.
     */
    private Socket restrict(Socket socket)
    {
        if (socket instanceof SSLSocket)
        {
            ((SSLSocket) socket).setEnabledCipherSuites(enabledCiphers);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return enabledCiphers;
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return enabledCiphers;
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return restrict(delegate.createSocket());
    }

    /**
     * Layers SSL over the existing socket s; autoClose is passed to the delegate unchanged.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return restrict(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return restrict(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return restrict(delegate.createSocket(address, port, localAddress, localPort));
    }
}
