/*
 * Reads a container's manager info page over HTTP and turns its lines into a status per context
 * and a summary for the container. list builds the URL from the container's host and port, fetches
 * the page using this instance's timeout and splits it into lines. extractStatus maps each line to
 * the best matching context. getContainerStatus adds the requestCount and freeHeap lines to that
 * result. Instances come from newInstance, which also obtains the AuthProvider.
 */
package com.taltalix.junction.control;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taltalix.darcconfig.Context;
import com.taltalix.iiimanager.client.AuthProvider;
import com.taltalix.junction.config.JContainerFacade;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class TomcatStatus {
	public static final String RUNNING = "running";

	/**
	 * Static and mutable; each instance copies it into timeout when it is created, so
	 * setDefaultTimeout affects only instances made afterwards.
	 */
	private static int DFLT_TIMEOUT = 180;
	/**
	 * In seconds, used as both the connect and the read timeout; zero or less leaves the
	 * connection's own defaults in place.
	 */
	private int timeout = DFLT_TIMEOUT;
	private AuthProvider auth;

	private TomcatStatus() {
		;
	}

	public static final int getDefaultTimeout() {
		return DFLT_TIMEOUT;
	}

	public static final void setDefaultTimeout(int timeout) {
		DFLT_TIMEOUT = timeout;
	}

	public static TomcatStatus newInstance() throws IOException {
		TomcatStatus status = new TomcatStatus();
		status.auth = AuthProvider.getInstance();
		return status;
	}

	public AuthProvider getAuthProvider() {
		return auth;
	}

	/**
	 * if not set, then uses default.
	 */
	public void setAuthProvider(AuthProvider auth) {
		this.auth = auth;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeoutInSeconds) {
		timeout = timeoutInSeconds;
	}

	public String getStatus(JContainerFacade jcontainer, Context context) throws IOException {
		// Null when the info page has no line for this context; each call fetches the page again.
		return getStatus(jcontainer).get(context);
	}

	public Map<Context, String> getStatus(JContainerFacade jcontainer) throws IOException {
		String[] lines = list(jcontainer);
		return extractStatus(jcontainer, lines);
	}

	/**
	 * For each line, the context with the longest URL path appearing in it wins. Its status is the text
	 * between the first and second colon, so "/app:running:2" gives "running". A later line for
	 * the same context overwrites an earlier one, and contexts without a line are absent.
	 */
	private Map<Context, String> extractStatus(JContainerFacade jcontainer, String[] lines) {
		Map<Context, String> map = Maps.newHashMap();
		for (String l : lines) {
			Context best = null;
			for (Context c : jcontainer.getContexts()) {
				if (l.contains(c.getUrlPath())
						&& (best == null || c.getUrlPath().length() > best.getUrlPath().length())) {
					best = c;
				}
			}
			if (best != null) {
				String[] tokens = l.split(":");
				if (tokens.length > 1) {
					map.put(best, tokens[1]);
				}
			}
		}
		return map;
	}

	@SuppressWarnings("boxing")
	public TomcatInfo getContainerStatus(JContainerFacade jcontainer) throws IOException {
		String[] lines = list(jcontainer);
		Map<Context, String> contextStatus = extractStatus(jcontainer, lines);
		Set<String> statusSet = Sets.newHashSet();
		statusSet.addAll(contextStatus.values());
		String containerStatus = null;
		// One distinct value across all contexts gives that value; mixed values, or no matched
		// contexts at all, give "in error". E.g. "/a:running:0" and "/b:stopped:0" yield "in
		// error".
		if (statusSet.size() == 1) {
			containerStatus = statusSet.iterator().next();
		} else {
			containerStatus = "in error";
		}
		long requestCount = -1;
		long freeHeap = 0;
		// A later matching line overwrites an earlier one; a value that is not a long throws
		// NumberFormatException.
		for (String line : lines) {
			if (line.startsWith("requestCount=")) {
				requestCount = Long.parseLong(substringAfter(line, "="));
			}
			if (line.startsWith("freeHeap=")) {
				freeHeap = Long.parseLong(substringAfter(line, "="));
			}
		}
		// A page without a requestCount= line overrides any context status, so "running" becomes
		// "version error"; freeHeap stays 0 unless its own line was present.
		if (requestCount == -1) {
			containerStatus = "version error";
		}
		return new TomcatInfo(containerStatus, freeHeap, requestCount);
	}

	private static String substringAfter(String str, String separator) {
		// Callers pass only lines that start with the prefix, so pos is never -1 here.
		int pos = str.indexOf(separator);
		return str.substring(pos + separator.length());
	}

	public URL buildUrl(JContainerFacade jcontainer) throws MalformedURLException {
		final String host = jcontainer.getJContainer().getHost();
		// A non-numeric port throws NumberFormatException rather than MalformedURLException.
		final int port = Integer.parseInt(jcontainer.getJContainer().getHttpPort());
		URL url = null;

		String file = "/iiimanager/info";
		if (port != 80) {
			url = new URL("http", host, port, file);
		} else {
			url = new URL("http", host, file);
		}

		return url;
	}

	public String[] list(JContainerFacade jcontainer) throws IOException {
		URL url = buildUrl(jcontainer);
		final String contents = getContents(url, this.timeout, this.timeout, TimeUnit.SECONDS);
		// split drops trailing empty strings, so a final newline adds no empty line.
		final String[] lines = contents.split("\n");
		return lines;
	}

	private String getContents(URL url, int connectTimeout, int readTimeout, TimeUnit unit)
			throws IOException {
		URLConnection uconn = url.openConnection();
		if (connectTimeout > 0) {
			uconn.setConnectTimeout((int) unit.toMillis(connectTimeout));
		}

		if (readTimeout > 0) {
			uconn.setReadTimeout((int) unit.toMillis(readTimeout));
		}
		InputStream in = uconn.getInputStream();
		try {
			StringWriter writer = new StringWriter();
			IOUtils.copy(in, writer);
			return writer.toString();
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
