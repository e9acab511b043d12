package com.taltalix.common.connect;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * A HostnameVerifier that checks the given hostname against the identity in the session's
 * certificate using the platform's default verifier.
 */
public class SimpleHostnameVerifier implements HostnameVerifier
{
	private static final boolean DEBUG = true;

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Verifies that the hostname matches the peer host of the given session.
	 */
	public boolean verify(String hostname, SSLSession session)
	{
		if(DEBUG)
			System.out.printf("In SimpleHostVerifier.verify: hostname = \"%s\"\n", hostname);

		// This first case is obviously an error for a remote host
		if(hostname == null)
			return false;

		// Try to ascertain the host for this SSLSession
		String peerHost = session.getPeerHost();
		if(DEBUG)
			System.out.printf("peerHost = %s\n", peerHost);

		// If this is also null, then there's just no way to continue
		if(peerHost == null)
			return false;

		// Check the hostname against the certificate presented in the session
		boolean match = PLATFORM_VERIFIER.verify(hostname, session);
		if(DEBUG)
			System.out.printf("hostname matches certificate? %s\n", match);

		return match;
	}
}
