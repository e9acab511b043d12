package com.taltalix.sierraweb;

/**
 * What the web client keeps per library server across user sessions: the access token of the
 * data service and the darcservice EO, so a new session can reach the services before it has
 * logged in and loaded its own EOs.
 */
public class SystemCache {

	private final String serverIP;
	private volatile String accessToken;
	private volatile String darcServiceEO = "";

	public SystemCache(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getServerIP() {
		return serverIP;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The darcservice EO last read from the server ("" until one has been read).
	 */
	public String getDarcServiceEO() {
		return darcServiceEO;
	}

	public void setDarcServiceEO(String eo) {
		this.darcServiceEO = (eo != null) ? eo : "";
	}

	/**
	 * The host of the data service: the host entry of the darcservice EO (colon-separated
	 * key=value entries), or the library server when the EO names none.
	 */
	public String getDarcHost() {
		for (String keyValue : darcServiceEO.split(":")) {
			String[] pair = keyValue.split("=");
			if (pair.length == 2 && pair[0].equals("host")) {
				return pair[1];
			}
		}
		return serverIP;
	}
}
