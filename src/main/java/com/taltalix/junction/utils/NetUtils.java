package com.taltalix.junction.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * URL helpers: "dummy" URLs that only name an address (of any scheme, such as ajp:// or
 * balancer://, and are never opened), and reading the content of an http URL.
 */
public class NetUtils {

	/**
	 * Handler of the dummy URLs: it accepts any scheme and opens nothing.
	 */
	private static final URLStreamHandler DUMMY_HANDLER = new URLStreamHandler() {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			throw new IOException("cannot open dummy URL " + u);
		}
	};

	private NetUtils() {
	}

	/**
	 * Creates a URL naming an address, whatever its scheme.
	 */
	public static URL newDummyURL(String spec) throws MalformedURLException {
		return new URL(null, spec, DUMMY_HANDLER);
	}

	/**
	 * Creates a URL naming protocol://host:port, whatever the protocol.
	 */
	public static URL createNewDummyURL(String protocol, String host, int port) {
		try {
			return new URL(protocol, host, port, "", DUMMY_HANDLER);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid URL " + protocol + "://" + host + ":" + port, e);
		}
	}

	/**
	 * Reads the content of a URL as lines (UTF-8).
	 */
	public static List<String> getContentLines(URL url) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	/**
	 * Reads the content of a URL as one string (UTF-8), lines ending in "\n".
	 */
	public static String getContents(URL url) throws IOException {
		StringBuilder buf = new StringBuilder();
		for (String line : getContentLines(url)) {
			buf.append(line).append('\n');
		}
		return buf.toString();
	}
}
