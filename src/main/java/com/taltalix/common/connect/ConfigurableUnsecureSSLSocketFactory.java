/*
 * Wraps a delegate SSLSocketFactory so that each socket it makes gets a read timeout, and sockets
 * it connects itself also get a connect timeout, both taken from the per-instance timeout in
 * seconds. getDefault builds the wrapper from an SSLContext whose only trust manager consults the
 * wrapper's ignoreCertificates flag, and copies the static defaults into the new instance.
 * Changing those defaults affects only factories built afterwards, so they must be set before
 * getDefault is called, as main does.
 */
package com.taltalix.common.connect;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A configurable SSL socket factory with a centrally managed ignore-certificates flag, and a centrally managed socket timeout.
 */
public class ConfigurableUnsecureSSLSocketFactory extends SSLSocketFactory
{
	/**
	 * When true, the exceptions caught in getDefault are printed to standard output before its
	 * fallback path is taken.
	 */
	private static final boolean DEBUG = true;

	//
	// Handle the socket timeout variable.
	//
	private static final int DEFAULT_TIMEOUT = 30; // seconds
	//
	private static int defaultTimeout = DEFAULT_TIMEOUT;
	//
	private static boolean defaultIgnoreCertificates = false;

	/**
	 * Delegate that performs the TLS work; it must be set through setSocketFactory before any
	 * createSocket or cipher-suite call reaches it.
	 */
	private SSLSocketFactory factory;
	private boolean ignoreCertificates;
	/**
	 * Timeout in seconds, multiplied by 1000 wherever it is handed to the socket API;
	 * java.net.Socket treats zero milliseconds as no limit.
	 */
	private int timeout;
	//
	protected ConfigurableUnsecureSSLSocketFactory()
	{
	}

	protected void setSocketFactory(SSLSocketFactory sslSocketFactory)
	{
		this.factory = sslSocketFactory;
	}
	//
	protected SSLSocketFactory getSocketFactory()
	{
		return factory;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		// Sets the read timeout on the caller's socket before the delegate layers TLS over it.
		modifySocket(s);
		return factory.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// The delegate's socket is not yet connected, so only the read timeout is set here and any
		// connect timeout is left to the caller.
		Socket socket = factory.createSocket();
		modifySocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		// Connects a plain socket here so the connect itself is bounded, for example 30 seconds
		// becomes 30000 ms; autoClose true below means closing the SSL socket also closes this
		// one.
		Socket socket = new Socket();
		socket.connect( new InetSocketAddress(host, port), getTimeout()*1000 );
		modifySocket(socket);
		// Only an InetAddress is available, so its textual IP address is passed as the peer host
		// name to the TLS layer.
		return factory.createSocket(socket, host.getHostAddress(), port, true);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress myAddress, int myPort) throws IOException
	{
		// Bind locally first so that the connect below applies the timeout
		Socket socket = new Socket();
		socket.bind( new InetSocketAddress(myAddress, myPort) );
		socket.connect( new InetSocketAddress(address, port), getTimeout()*1000 );
		modifySocket(socket);
		return factory.createSocket(socket, address.getHostAddress(), port, true);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		Socket socket = new Socket();
		// An unresolvable host leaves the InetSocketAddress unresolved, and connect throws before
		// modifySocket is reached.
		socket.connect( new InetSocketAddress(host, port), getTimeout()*1000 );
		modifySocket(socket);
		// The host name exactly as the caller gave it is passed on to the delegate.
		return factory.createSocket(socket, host, port, true);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		// Bind locally first so that the connect below applies the timeout
		Socket socket = new Socket();
		socket.bind( new InetSocketAddress(localHost, localPort) );
		socket.connect( new InetSocketAddress(host, port), getTimeout()*1000 );
		modifySocket(socket);
		return factory.createSocket(socket, host, port, true);
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		// Cipher suite queries go straight to the delegate, so they reflect the SSLContext it came
		// from.
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return factory.getSupportedCipherSuites();
	}

	//
	private void modifySocket(Socket socket) throws IOException
	{
		// A blocked read fails with SocketTimeoutException once this limit passes; the timeout is
		// read at call time, so changing it later affects only sockets made afterwards.
		socket.setSoTimeout( getTimeout()*1000 );
	}

	/**
	 * Returns the default SSLSocket Factory for the app. Performs the customization required to implement both the un-certificated and the timeout requirements.
	 */
	public static SocketFactory getDefault()
	{
		// Create the base SSL context object.
		//
		SSLContext ctx;
		try {
			// If the platform lacks this protocol, the platform default factory is returned
			// instead, which is not this class and carries neither the timeout nor the flag.
			ctx = SSLContext.getInstance("SSL");
		} catch (NoSuchAlgorithmException e) {
			if( DEBUG ) {
				e.printStackTrace(System.out);
			}
			return SSLSocketFactory.getDefault();
		}

		// Create our wrapper around the context's socket factory.
		//
		final ConfigurableUnsecureSSLSocketFactory socketFactory = new ConfigurableUnsecureSSLSocketFactory();

		// Create a trust manager that obeys the wrapper's ignore-certificates flag.
		//
		X509TrustManager trustManager = new CustomTrustManager(socketFactory);
		//
		TrustManager[] tm = null;
		// The single trust manager keeps a reference to the wrapper, so each handshake reads the
		// wrapper's current flag rather than a copy.
		tm = new TrustManager[] { trustManager };

		// Initialize the SSL context to work with our customized object.
		//
		try {
			// Null key managers and a null SecureRandom leave those parts to the context's
			// defaults; only trust decisions are customised.
			ctx.init(null, tm, null);
		} catch (KeyManagementException e) {
			if( DEBUG ) {
				e.printStackTrace(System.out);
			}
			// On init failure the wrapper still delegates to the platform default factory and gets
			// the default timeout, but its ignoreCertificates flag stays false.
			socketFactory.setSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
			socketFactory.setTimeout(getDefaultTimeout());
			return socketFactory;
		}

		// Extract the newly initialized socket factory
		// from the bottom of the SSL context.
		//
		socketFactory.setSocketFactory(ctx.getSocketFactory());
		socketFactory.setTimeout(getDefaultTimeout());
		// Copies the static default into this instance; setIgnoreCertificates on the instance can
		// still change it, and the trust manager sees that on the next handshake.
		socketFactory.setIgnoreCertificates(getDefaultIgnoreCertificates());

		return socketFactory;
	}

	/**
	 * Customized trust manager. Obeys the unsecure ignore certificates flag.
	 */
	private static class CustomTrustManager implements X509TrustManager
	{
		private ConfigurableUnsecureSSLSocketFactory factory;
		public CustomTrustManager(ConfigurableUnsecureSSLSocketFactory factory)
		{
			this.factory = factory;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			System.out.printf("In CustomTrustManager.checkClientTrusted: ignoreCertificates = %s\n", factory.getIgnoreCertificates());
			// With the flag set, the method returns without examining the chain.
			if( factory.getIgnoreCertificates() ){
				return;
			}

			// Otherwise a new platform TrustManagerFactory is built on every call; initialising it
			// with a null KeyStore makes it use the runtime's default trust store.
			String algorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf;
			try {
				tmf = TrustManagerFactory.getInstance(algorithm);
				tmf.init((KeyStore) null);
			} catch( NoSuchAlgorithmException e ) {
				throw new CertificateException(e);
			} catch( KeyStoreException e ) {
				throw new CertificateException(e);
			}
			TrustManager tm[] = tmf.getTrustManagers();

			boolean checked = false;
			// Every X509TrustManager the factory returns must accept the chain, because any one
			// throwing CertificateException ends the check.
			for (int i = 0; i < tm.length; i++) {
				if (tm[i] instanceof X509TrustManager) {
					((X509TrustManager) tm[i]).checkClientTrusted(chain, authType);
					checked = true;
				}
			}
			// An empty or non-X509 set of trust managers never counts as acceptance.
			if (!checked) {
				throw new CertificateException("No X509TrustManager available");
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			System.out.printf("In CustomTrustManager.checkServerTrusted: ignoreCertificates = %s\n", factory.getIgnoreCertificates());
			// Same decision as for clients: the flag short-circuits, otherwise the chain goes
			// through the platform default trust managers.
			if( factory.getIgnoreCertificates() ){
				return;
			}

			String algorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf;
			try {
				tmf = TrustManagerFactory.getInstance(algorithm);
				tmf.init((KeyStore) null);
			} catch( NoSuchAlgorithmException e ) {
				throw new CertificateException(e);
			} catch( KeyStoreException e ) {
				throw new CertificateException(e);
			}
			TrustManager tm[] = tmf.getTrustManagers();

			boolean checked = false;
			for (int i = 0; i < tm.length; i++)
			{
				if (tm[i] instanceof X509TrustManager) {
					((X509TrustManager) tm[i]).checkServerTrusted(chain, authType);
					checked = true;
				}
			}
			if (!checked) {
				throw new CertificateException("No X509TrustManager available");
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			// Returns an empty array, so this manager advertises no accepted issuers.
			return new X509Certificate[0];
		}
	}

	/**
	 * Set the default value for ignore-certificates.
	 */
	public static void setDefaultIgnoreCertificates(boolean ignoreCertificates)
	{
		defaultIgnoreCertificates = ignoreCertificates;
	}
	//
	static public boolean getDefaultIgnoreCertificates()
	{
		return defaultIgnoreCertificates;
	}

	/**
	 * Set the default value for the socket timeout.
	 * 
	 * @param new_timeout
	 *            Socket timeout in seconds. Set to zero
	 *            for infinity.
	 */
	static public void setDefaultTimeout(int new_timeout)
	{
		// Not validated here; the value reaches each factory built afterwards by getDefault
		// through setTimeout.
		defaultTimeout = new_timeout;
	}
	static public int getDefaultTimeout()
	{
		return defaultTimeout;
	}

	/**
	 * Set the ignore-certificates flag value.
	 */
	public void setIgnoreCertificates(boolean ignoreCertificates)
	{
		this.ignoreCertificates = ignoreCertificates;
	}
	//
	public boolean getIgnoreCertificates()
	{
		return ignoreCertificates;
	}

	/**
	 * Set the socket timeout value in seconds. Set to zero
	 * for infinity.
	 */
	public void setTimeout(int timeout_in_seconds)
	{
		if (timeout_in_seconds <= 0){
			timeout = DEFAULT_TIMEOUT;
		}
		timeout = timeout_in_seconds;
	}
	//
	public int getTimeout()
	{
		return timeout;
	}

	public static void main(String[] args) throws Throwable
	{
		// Defaults are set first because getDefault copies them into the instance it builds.
		setDefaultIgnoreCertificates(true);
		setDefaultTimeout(60);
		// The cast holds only when getDefault got the SSL context and returned its wrapper.
		ConfigurableUnsecureSSLSocketFactory factory = (ConfigurableUnsecureSSLSocketFactory)ConfigurableUnsecureSSLSocketFactory.getDefault();

		URL url = new URL("https://localhost:8443");
		HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
		conn.setSSLSocketFactory(factory);

		// The custom hostname verifier is installed only when certificates are ignored; otherwise
		// the connection keeps its default verifier.
		if( factory.getIgnoreCertificates() ) {
			HostnameVerifier hv = new SimpleHostnameVerifier();
			conn.setHostnameVerifier(hv);
		}

		// Reads the response one byte at a time until read returns -1, printing each byte as a
		// char.
		InputStream secureIn = conn.getInputStream();
		while( true ){
			int ch = secureIn.read();
			if( ch < 0 ) {
				break;
			}
			System.out.print((char)ch);
		}
		System.out.println();
	}
}
