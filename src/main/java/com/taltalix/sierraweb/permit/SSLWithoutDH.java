package com.taltalix.sierraweb.permit;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens HTTP(S) connections to the login-throttling service. For https the Diffie-Hellman
 * (DH/DHE) cipher suites are left out of the handshake, so servers with DH parameters the JVM
 * rejects can still be reached through the other suites.
 */
public class SSLWithoutDH {

	private SSLWithoutDH() {
	}

	/**
	 * A connection to the URL; an https one negotiates without the DH cipher suites.
	 */
	public static HttpURLConnection openConnectionToSsl(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) conn;
			https.setSSLSocketFactory(new NoDHSocketFactory(https.getSSLSocketFactory()));
		}
		return conn;
	}

	/**
	 * Hands out the sockets of another factory with the DH suites taken off their enabled
	 * suites.
	 */
	private static class NoDHSocketFactory extends SSLSocketFactory {
		private final SSLSocketFactory delegate;

		NoDHSocketFactory(SSLSocketFactory delegate) {
			this.delegate = delegate;
		}

		private static String[] withoutDH(String[] suites) {
			List<String> kept = new ArrayList<String>();
			for (String suite : suites) {
				if (!suite.contains("_DHE_") && !suite.contains("_DH_")) {
					kept.add(suite);
				}
			}
			return kept.toArray(new String[kept.size()]);
		}

		private Socket restrict(Socket socket) {
			if (socket instanceof SSLSocket) {
				SSLSocket ssl = (SSLSocket) socket;
				ssl.setEnabledCipherSuites(withoutDH(ssl.getEnabledCipherSuites()));
			}
			return socket;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return withoutDH(delegate.getDefaultCipherSuites());
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return withoutDH(delegate.getSupportedCipherSuites());
		}

		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			return restrict(delegate.createSocket(s, host, port, autoClose));
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return restrict(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return restrict(delegate.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return restrict(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return restrict(delegate.createSocket(address, port, localAddress, localPort));
		}
	}
}
