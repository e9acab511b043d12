/*
 * Loads a table of strings from a data server over a short-lived connection and caches one
 * resource per host, port and language in a static map, returning the cached one unless a refresh
 * is asked for. Keys reported missing are added to the resource's own entries and queued by name
 * in a shared static list. saveMissingStringsToServer posts that list to the server set by the
 * last lookup, so a lookup must run before a save.
 */
package com.taltalix.resources.shared;

import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.resources.AbstractStringsResource;
import com.taltalix.resources.StringsResource;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SharedStringsResource extends AbstractStringsResource {

	private static Map CACHE = new Hashtable();
	private static List m_listMissingStrings = new ArrayList();
	private static ServerInfo m_dataServerInfo;
	
	protected SharedStringsResource(Map entries) {
		super(entries);
	}
	
	/**
	 * Delegates with refresh false, so a resource already cached for the same host, port and
	 * language comes back without contacting the server.
	 */
	public static StringsResource lookup(String host, int port, String lang) {
		return lookup(host, port, lang, false);
	}
	
	public static StringsResource lookup(String host, int port, String lang, boolean refresh) {
		return lookup(host, port, null, lang, refresh);
	}

    public static StringsResource lookup(String host, int port, String urlContext, String lang, boolean refresh) {
        // The key turns a null or empty lang into "eng", so lookup(h, p, null) and lookup(h, p,
        // "") share one cache entry and load the "eng" strings.
        LookupKey key = new LookupKey(host, port, lang);

        StringsResource resource = (StringsResource) CACHE.get(key);
        if (resource != null && !refresh)
            return resource;

        // Reset on every cache miss or refresh; saveMissingStringsToServer later connects to
        // whichever host and port were stored here last.
        m_dataServerInfo = new ServerInfo();
        m_dataServerInfo.setHost(key.getHost());
        m_dataServerInfo.setPort(key.getPort());
        m_dataServerInfo.setPersistent(false);

        ServerConnection dataConn = ServerConnection.createConnection(m_dataServerInfo);
        Map entries;
        try {
            entries = loadStrings(dataConn, urlContext, "", key.getLanguage());
        } finally {
            dataConn.close();
        }

        StringsResource newResource = new SharedStringsResource(entries);
        // On a refresh that finds an equal table, the existing instance is kept, so the cache
        // entry is left alone and callers get the object they may already hold.
        if (refresh && resource != null && resource.equals(newResource))
            return resource;

        // cache and return the new lookup resource
        CACHE.put(key, newResource);

        return newResource;
    }
	
	/**
	 * Stores the supplied value so later reads of the key find it here, and queues only the key
	 * name for upload.
	 */
	protected void handleMissingKey(String sKey, String sValue) {
		// the key should be added to the entries
		entries.put(sKey, sValue);
		
		// queue the key to be written to the server file
		synchronized (m_listMissingStrings) {
			m_listMissingStrings.add(sKey);
		}
	}
	
	/**
	 * Builds a putstrings request with fixed filename and value fields plus the user and language,
	 * attaches the queued key names, and posts it to /MILDATA, returning the server's response.
	 */
	public static Response saveMissingStringsToServer(String sUserName, String sLanguage) {
		ServerConnection dataConn = ServerConnection.createConnection(m_dataServerInfo);
		Request req = new Request("putstrings");
		req.put("filename", "verifypatron");
		req.put("value", "milstrings");
		req.put("username", sUserName);
		req.put("language", sLanguage);

		// Uses the same lock as handleMissingKey, so no key is added while the list is copied into
		// the request; the keys stay in the list and are sent again with the next save.
		synchronized (m_listMissingStrings) {
			req.put("file", new ArrayList(m_listMissingStrings));
		}
		
		Response response;
		try {
			response = dataConn.sendPost(req, "/MILDATA");
		} finally {
			dataConn.close();
		}
		
		return response;
	}
	
	private static class LookupKey {

		private String host;
		private int port;
		private String lang;
		
		private LookupKey(String host, int port, String lang) {
			this.host = host;
			this.port = port;
			this.lang = (lang != null && lang.length() > 0) ? lang : "eng";
		}

		public String getHost() {
			return host;
		}
		
		public int getPort() {
			return port;
		}
		
		public String getLanguage() {
			return lang;
		}
		
		/**
		 * Port is left out of the hash but checked in equals, so keys differing only in port share
		 * a bucket yet remain separate entries.
		 */
		public int hashCode() {
			return getHost().hashCode() + 31 * getLanguage().hashCode();
		}
		
		public boolean equals(Object o) {
			if (o instanceof LookupKey) {
				LookupKey key = (LookupKey)o;
				return getHost().equals(key.getHost()) && getPort() == key.getPort() && getLanguage().equals(key.getLanguage());
			}
			return false;
		}
	}
}
