/*
 * Supplies a minimal application context from a property map and an optional system cache. Server
 * address and port come from the map and the host comes from the cache; the program name,
 * language, data port and data URL context are fixed. The three send methods and several lookups
 * return null, so callers must handle null results.
 */
package com.taltalix.sierraweb;

import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.CommException;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.SystemType;
import com.taltalix.moneyfmt;
import com.taltalix.resources.ResourceLookup;

import java.util.Map;
import java.util.TimeZone;

public class EarlyAppContext implements ApplicationContext {

	private Map<String, String> properties;
	private SystemCache cache;

	public EarlyAppContext(Map<String, String> properties, SystemCache cache) {
		this.properties = properties;
		this.cache = cache;
	}

	public String getServerIP() {
		return properties.get("ip");
	}

	/**
	 * A missing "port" falls back to 2000; a value that is not a number makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public int getServerPort() {
		String port = properties.get("port");
		if (port == null)
			return 2000;

		return Integer.valueOf(port);
	}

	@Override
	public int getDataPort() {
		return 63000;
	}

	@Override
	public String getDataUrlContext() {
		return "/sierra/mildata";
	}

	@Override
	public SystemType getSystemType() {
		return null;
	}

	@Override
	public String getHost() {
		// A null cache gives a null host.
		if (cache != null)
			return cache.getDarcHost();

		return null;
	}

	@Override
	public String getProgramName() {
		return "sierra";
	}

	@Override
	public String getContextID() {
		return null;
	}

	@Override
	public String getDatabase() {
		return null;
	}

	@Override
	public String getRelease() {
		return null;
	}

	@Override
	public String getLanguage() {
		return "eng";
	}

	@Override
	public int getAcctunit() {
		return 0;
	}

	@Override
	public moneyfmt getLocalMoneyFormat() {
		return null;
	}

	@Override
	public TimeZone getClientTimeZone() {
		// Uses the JVM's default zone, not one sent by the client.
		return TimeZone.getDefault();
	}

	@Override
	public Response sendRequest(Request req) {
		return null;
	}

	@Override
	public Response sendDataRequest(Request req) {
		return null;
	}

	@Override
	public Response sendSecureDataRequest(Request req) throws CommException {
		return null;
	}

	@Override
	public ResourceLookup getResourceLookup() {
		return null;
	}

	@Override
	public RecordManager getRecordManager() {
		return null;
	}

}
