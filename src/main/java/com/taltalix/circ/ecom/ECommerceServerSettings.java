package com.taltalix.circ.ecom;

import com.taltalix.myselfcheck.MySelfCheckProtocol;

import java.util.Map;

/**
 * Where the e-commerce web application answers: protocol, host, port and context path,
 * and whether its SSL certificate is checked.
 */
public class ECommerceServerSettings {

	private String host;
	private int port;
	private String protocol;
	private String context;
	private boolean ignoreCertificate;

	public ECommerceServerSettings(String host, int port, String protocol, String context,
			boolean ignoreCertificate) {
		this.host = host;
		this.port = port;
		this.protocol = protocol;
		this.context = context;
		this.ignoreCertificate = ignoreCertificate;
	}

	/**
	 * Asks the server for the settings of the e-commerce web application. The reply carries
	 * "host", "port", "protocol" and "ecom_context" with status "ok"; the server's certificate is
	 * then checked. Returns null if the server has no usable settings.
	 */
	public static ECommerceServerSettings lookupSettings(String webappName, int timeout) {
		Map map = MySelfCheckProtocol.getInstance().getEcomSettings();
		if (map == null || !"ok".equals(map.get("status"))) {
			System.out.println("ECOMSELFCHECK: No server settings for web application " + webappName);
			return null;
		}
		String host = (String) map.get("host");
		String port = (String) map.get("port");
		String protocol = (String) map.get("protocol");
		String context = (String) map.get("ecom_context");
		if (host == null || port == null || protocol == null) {
			return null;
		}
		try {
			return new ECommerceServerSettings(host.trim(), Integer.parseInt(port.trim()), protocol.trim(),
					context == null ? "" : context.trim(), false);
		}
		catch (NumberFormatException nfe) {
			return null;
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public boolean getIgnoreCertificate() {
		return ignoreCertificate;
	}

	public void setIgnoreCertificate(boolean ignoreCertificate) {
		this.ignoreCertificate = ignoreCertificate;
	}
}
