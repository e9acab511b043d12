/*
 * Holds the print properties handed to a SessionListener; the no-argument constructor leaves them
 * null.
 */
package com.taltalix.sierraweb;

import java.util.Properties;

public class SessionInfo {
	private Properties printProperties;

	public SessionInfo() {
	}

	public SessionInfo(Properties printProperties) {
		this.printProperties = printProperties;
	}

	public Properties getPrintProperties() {
		return printProperties;
	}

	public void setPrintProperties(Properties printProperties) {
		this.printProperties = printProperties;
	}
}
