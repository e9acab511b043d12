/*
 * Builds a LoadBalancerManager tree by fetching an HTML balancer status page from a web server and
 * reading it line by line. The target URL comes from the static default host and port, or is given
 * directly, and port 80 is left out of it. findLocalBalancer gets the lines through fetchLines.
 * The "Server Version" line picks the quote style, the table layout and the signaller. Each
 * "LoadBalancer Status for" heading then starts a cluster, its StickySession table fills in the
 * cluster settings, and each row containing "&w=" becomes a node of the current cluster.
 * StringStack holds one line at a time and cuts out the text between markers. refresh rescrapes
 * the page into an existing manager.
 */
package com.taltalix.junction.httpd;

import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.BalancerManagerFactory;
import com.taltalix.junction.config.HttpdVersionChecker;
import com.taltalix.junction.utils.NetUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ScreenScraper extends BalancerManagerFactory {
	
	/**
	 * Defaults shared by every instance; a change affects only instances built afterwards, through
	 * the no-arg constructor or newInstance().
	 */
	private static String host = "localhost";
	private static int port = 80;
	private static final String magicPath = "/innovative-balancer-manager";
	private URL url;
	private boolean is242 = false;
	
	public ScreenScraper() throws MalformedURLException {
		if (port !=80)
			url = new URL("http", host, port, magicPath);
		else
			url = new URL("http", host, magicPath);
	}
	
	ScreenScraper(URL targetUrl) {
		url = targetUrl;
	}
	
	public static String getDefaultHost() {
		return host;
	}
	
	public static void setDefaultHost(String s) {
		host = s;
	}
		
	public static int getDefaultPort() {
		return port;
	}
	
	public static void setDefaultPort(int x) {
		port = x;
	}
	
	public static BalancerManagerFactory newInstance(String host, int port) throws MalformedURLException {
		URL u = null;
		
		if (port !=80)
			u = new URL("http", host, port, magicPath);
		else
			u = new URL("http", host, magicPath);
		
		return new ScreenScraper(u);
	}
	
	public static BalancerManagerFactory newInstance() throws MalformedURLException {
		return newInstance(host, port);
	}
		
	public URL getURL() {
		return url;
	}
	
	public void setURL(URL u) {
		url = u;
	}
	
	@Override
	public LoadBalancerManager findBalancer() throws IOException {
		return findLocalBalancer();
	}
	
	@Override
	public LoadBalancerManager findBalancer(File darcconfig) throws IOException {
		return findLocalBalancer();
	}
	
	
	@SuppressWarnings("unused")
	private LoadBalancerManager findLocalBalancer() throws IOException {
		StringStack stack = new StringStack();
		
		LoadBalancerManager bal = new LoadBalancerManager();
		ClusterImpl grp = new ClusterImpl();
		
		bal.setURL(getURL());
		
		List<String> lines = null;
		boolean is24fmt = false;
		
		try {
			lines = fetchLines();
		} catch (IOException e) {
			final String msg = String.format("cannot read from %s. is apache down?", getURL());
			throw new IOException(msg, e);
		}
		
		// The loop stops two lines before the end, so the i+1 and i+2 look-ahead reads stay inside
		// the list.
		for (int i=0; i < lines.size() - 2; i++) {
			String line = lines.get(i);

			stack.push(line);

			// The version is the text between "Apache/" and "(": "Apache/2.4.6 (Unix)" gives
			// "2.4.6", which meets 2.4.2, so attributes are then parsed with single quotes; is242
			// is never reset on this instance.
			if (line.contains("Server Version")) {
				if (HttpdVersionChecker.meetsVersion("2.4.2", StringUtils.substringBetween(line, "Apache/", "(").trim()))
					is242 = true;
				
				if (line.contains("2.4."))
					is24fmt = true;
				
				initSignaller(bal, line);
			}
			
			// The first pop skips past the "b=" parameter up to its closing quote, so the second
			// pop reads the link text, which becomes the cluster URL.
			if (line.startsWith("<h3>LoadBalancer Status for")) {
				grp = new ClusterImpl();
				grp.setParent(bal);

				stack.pop("b=", _getQuote());
				String grpUrl = stack.pop(">", "</a>");
				grp.setURL(NetUtils.newDummyURL(grpUrl));
				
			} else if (is24fmt && line.contains("<th>StickySession")) {
				stack.push(lines.get(i+2));
				String sticky = stack.popCell();
				grp.setStickySession(sticky);
				
				stack.push(lines.get(i+3));
				String timeout = stack.popCell();
				grp.setTimeOut(timeout);
				String failOver = stack.popCell();
				grp.setFailOverAttempts(failOver);
				
				stack.push(lines.get(i+4));
				String method = stack.popCell();
				grp.setMethod(method);
				
				// A cluster joins the manager only here, once its settings row has been seen.
				bal.addChild(grp);
			} else if (line.contains("<tr><th>StickySession")) {
				
				stack.push(lines.get(i+1));
				String sticky = stack.popCell();
				grp.setStickySession(sticky);
				
				String timeout = stack.popCell();
				grp.setTimeOut(timeout);
				String failOver = stack.popCell();
				grp.setFailOverAttempts(failOver);
				
				stack.push(lines.get(i+2));
				String method = stack.popCell();
				grp.setMethod(method);
				
				bal.addChild(grp);
				
			} else if (line.contains("&w=")) {
				stack.pop("href", _getQuote());
				
				ClusterNodeImpl node = new ClusterNodeImpl();
				
				String workerUrl = stack.pop(_getQuote() + ">", "</a>");
				
				String route = stack.popCell();
				String redirect = stack.popCell();
				String loadfactor = stack.popCell();
				String totalTransfered = stack.popCell();
				String status = stack.popCell();
				status = status.trim();
				String serviceCount = stack.popCell();
				
				// Known codes are translated, for example "Init Ok" becomes "ok"; unknown codes
				// are kept as they are, trimmed.
				if (StatusMap.getRuntimeStatus(status) != null)
					status = StatusMap.getRuntimeStatus(status);
				
				node.setURL(NetUtils.newDummyURL(workerUrl));
				node.setRouteName(route);
				// A non-numeric cell gives 0.
				node.setLoadfactor(parseInt(loadfactor, 0));
				node.setServiceCount(parseInt(serviceCount, 0));
				node.setStatus(status);
				node.setParent(grp);
				
				grp.addChild(node);
			}
		}
		
		return bal;
	}
	
	
	/**
	 * Sets Apache242Signaller only for 2.4.2 or later; otherwise the manager's signaller is left
	 * untouched.
	 */
	private void initSignaller(LoadBalancerManager bal, String line) {
		final String actualVersion = StringUtils.substringBetween(line, "Apache/", "(").trim();
		
		if (HttpdVersionChecker.meetsVersion("2.4.2", actualVersion))
			bal.setSignaller(new Apache242Signaller());
	}


	protected List<String> fetchLines() throws IOException {
		return NetUtils.getContentLines(getURL());
	}
	
	
	private int parseInt(final String s, final int dflt) {
		try {
			return Integer.parseInt(s);
		} catch(Exception e) {
			return dflt;
		}
	}

	
	/**
	 * Holds a single string; push replaces it, and each pop consumes the buffer up to the marker
	 * it found.
	 */
	private static class StringStack {
		private StringBuilder sb = new StringBuilder();
		
		String popCell() {
			return pop("<td>", "</td>");
		}
		
		/**
		 * Returns the text between the first open marker and the next close marker, then deletes
		 * everything before the close marker. With "<td>a</td><td>b</td>", popCell gives "a" and
		 * leaves "</td><td>b</td>", so the next popCell gives "b". If a marker is missing, it
		 * returns null and the buffer stays as it was.
		 */
		String pop(String open, String close) {
			if (open==null || close==null)
				return null;
			
			int start = sb.indexOf(open);
			int end;
			
			if (start != -1) {
				end = sb.indexOf(close, start+open.length());
				
				if (end != -1) {
					String rtVal = sb.substring(start+open.length(), end);
					sb.delete(0, end);
					return rtVal;
				} 
			}
			
			return null;
		}
		
		void push(String s) {
			sb.setLength(0);
			sb.append(s);
		}
	}

	@Override
	public void refresh(BalancerManager balancer) throws IOException {
		if (balancer instanceof LoadBalancerManager == false)
			throw new IllegalArgumentException();
		
		final LoadBalancerManager mgr = (LoadBalancerManager)balancer;
		// A full new scrape is handed to update on the existing manager.
		mgr.update(findBalancer());
	}
	
	/**
	 * The quote character used around HTML attribute values: single for 2.4.2 and later, double
	 * otherwise.
	 */
	private String _getQuote() {
		if (is242)
			return "'";
		else
			return "\"";
	}
}
