/*
 * Reads web-app settings from the java:comp/env JNDI environment and returns them as plain
 * strings, as host and port pairs packed into ServerInfo objects, or as DataSource objects. Each
 * lookup builds a fresh InitialContext, so no naming state is kept between calls and the class
 * holds only its logger. Naming failures are logged and turned into null rather than thrown.
 * findAJPPort and findDataSource work as a pair: the first reads the port of the connector that
 * served a request, and the second maps that port to a DataSource name through one colon-separated
 * entry.
 */
package com.taltalix.webapps;

import com.taltalix.connect.ServerInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 *
 * Utilities for finding JNDI environment entries within web apps
 * 
 */
public class JNDIUtils {

	private static Logger log = Logger.getLogger(JNDIUtils.class);

	/**
	 * Private constructor, because every member is static and the class is used only through those
	 * members.
	 */
	private JNDIUtils() {
	}

	/**
	 * Retrieve the non-ssl port number for the web server from JNDI. The port
	 * number is returned as a String.
	 */
	public static String getTomcatClearPort() {
		// Returns null when the entry is absent or the lookup fails, because getString logs
		// NamingException instead of throwing it.
		return getString("com.taltalix.TomcatClearPort");
	}

	public static String getSMTPServer() {
		return getString("com.taltalix.smtphost");
	}

	public static String getKeyStoreLocation() {
		return getString("com.taltalix.KeyStoreLocation");
	}

	public static ServerInfo getMilDataServerInfo() {
		return getMilDataServerInfo(false);
	}

	public static String getLogoffRedirect() {
		return getString("com.taltalix.logoff.redirect");
        }

	public static ServerInfo getSecureMilDataServerInfo() {
		return getMilDataServerInfo(true);
	}

	/**
	 * Reads WebAppProgramName only to log it, then the plain or secure port entry chosen by the
	 * flag, then MilDataHost. Port entries must be bound as Integer and the others as String. A
	 * mismatched type raises ClassCastException, which is not caught, while any NamingException
	 * yields null. The result is marked non-persistent.
	 */
	private static ServerInfo getMilDataServerInfo(boolean isSecureServer) {

		ServerInfo milDataServerInfo = null;
		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			String m_sMilAppProgramName = (String) envCtx
					.lookup("com.taltalix.WebAppProgramName");
			log.debug("MilAppProgramName = " + m_sMilAppProgramName);
			Integer portObject;
			if (isSecureServer) {
				portObject = (Integer) envCtx.lookup("com.taltalix.MilDataSPort");
			} else {
				portObject = (Integer) envCtx.lookup("com.taltalix.MilDataPort");
			}
			int mildataPort = portObject.intValue();
			log.debug((isSecureServer ? "MildataSecurePort: " : "MilDataPort: ")
					+ mildataPort);
			String mildataHost = (String) envCtx.lookup("com.taltalix.MilDataHost");
			log.debug("MilDataHost: " + mildataHost);

			milDataServerInfo = new ServerInfo();
			milDataServerInfo.setHost(mildataHost);
			milDataServerInfo.setPort(mildataPort);
			milDataServerInfo.setPersistent(false);

			return milDataServerInfo;

		} catch (NamingException e) {
			log.error("naming exception", e);
			return null;
		}

	}

	public static ServerInfo getMilDataAuthenticationServerInfo() {
		return getMilDataAuthenticationServerInfo(false);
	}

	public static ServerInfo getSecureMilDataAuthenticationServerInfo() {
		return getMilDataAuthenticationServerInfo(true);
	}

	public static ServerInfo getSecureMilWSDataServerInfo() {
		return getMilWSDataServerInfo(true);
	}

	/**
	 * Same sequence as getMilDataServerInfo but with the MilDataAuth entries, using
	 * MilDataAuthSPort when the flag is true.
	 */
	private static ServerInfo getMilDataAuthenticationServerInfo(
			boolean isSecureServer) {

		ServerInfo milDataAuthServerInfo = null;
		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			String m_sMilAppProgramName = (String) envCtx
					.lookup("com.taltalix.WebAppProgramName");
			log.debug("MilAppProgramName = " + m_sMilAppProgramName);
			Integer portObject;
			if (isSecureServer) {
				portObject = (Integer) envCtx
						.lookup("com.taltalix.MilDataAuthSPort");
			} else {
				portObject = (Integer) envCtx.lookup("com.taltalix.MilDataAuthPort");
			}
			int mildataAuthPort = portObject.intValue();
			log.debug((isSecureServer ? "MildataAuthSecurePort: "
					: "MilDataAuthPort: ") + mildataAuthPort);
			String mildataAuthHost = (String) envCtx
					.lookup("com.taltalix.MilDataAuthHost");
			log.debug("MilDataHost: " + mildataAuthHost);

			milDataAuthServerInfo = new ServerInfo();
			milDataAuthServerInfo.setHost(mildataAuthHost);
			milDataAuthServerInfo.setPort(mildataAuthPort);
			milDataAuthServerInfo.setPersistent(false);

			return milDataAuthServerInfo;

		} catch (NamingException e) {
			log.error("naming exception", e);
			return null;
		}

	}

	/**
	 * Same sequence again with the MilWSData entries, using MilWSDataSPort when the flag is true.
	 */
	private static ServerInfo getMilWSDataServerInfo(boolean isSecureServer) {

		ServerInfo milwsDataServerInfo = null;
		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			String m_sMilAppProgramName = (String) envCtx
					.lookup("com.taltalix.WebAppProgramName");
			log.debug("MilAppProgramName = " + m_sMilAppProgramName);
			Integer portObject;
			if (isSecureServer) {
				portObject = (Integer) envCtx.lookup("com.taltalix.MilWSDataSPort");
			} else {
				portObject = (Integer) envCtx.lookup("com.taltalix.MilWSDataPort");
			}
			int milwsdataPort = portObject.intValue();
			log.debug((isSecureServer ? "MilWSdataSecurePort: "
					: "MilWSDataPort: ") + milwsdataPort);
			String milwsdataHost = (String) envCtx
					.lookup("com.taltalix.MilWSDataHost");
			log.debug("MilDataHost: " + milwsdataHost);

			milwsDataServerInfo = new ServerInfo();
			milwsDataServerInfo.setHost(milwsdataHost);
			milwsDataServerInfo.setPort(milwsdataPort);
			milwsDataServerInfo.setPersistent(false);

			return milwsDataServerInfo;

		} catch (NamingException e) {
			log.error("naming exception", e);
			return null;
		}

	}

	/**
	 * Unlike the MilData lookups, this reads no program name and leaves the persistent flag of the
	 * ServerInfo at its default.
	 */
	public static ServerInfo getWebpacServerInfo() {

		ServerInfo webpacServerInfo = null;
		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			String webpacHost = (String) envCtx.lookup("com.taltalix.webpac.host");
			Integer webpacPort = (Integer) envCtx.lookup("com.taltalix.webpac.port");

			webpacServerInfo = new ServerInfo();
			webpacServerInfo.setHost(webpacHost);
			webpacServerInfo.setPort(webpacPort.intValue());

			return webpacServerInfo;

		} catch (NamingException e) {
			log.error("naming exception", e);
			return null;
		}
	}

    /**
     * Find the AJP port number, based on the request passed in.
     * The wrapped container request is reached via reflection and
     * its connector is asked for the port; the port can then be
     * mapped to a data source (see findDataSource).
     */
    public static int findAJPPort(ServletRequest request) throws ServletException {
    	ServletRequest req = request;
		// Strips the outer wrapper, then keeps unwrapping only while the next layer is an
		// HttpServletRequestWrapper. A non-HTTP wrapper below the first stops the loop and is
		// searched as it stands.
		if (req instanceof ServletRequestWrapper) {
			req = ((ServletRequestWrapper)req).getRequest();
			while (req instanceof HttpServletRequestWrapper) {
				req = ((ServletRequestWrapper)req).getRequest();
			}
		}

		Field requestField = null;
		try {
			Field[] fields = req.getClass().getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if ("request".equals(field.getName())) {
					requestField = field;
					break;
				}
			}
			// The field named request is searched in the class's own declared fields, then only in
			// its direct superclass; deeper ancestors are not checked.
			if (requestField == null) {
				fields = req.getClass().getSuperclass().getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					if ("request".equals(field.getName())) {
						requestField = field;
						break;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			throw new ServletException("Unable to find AJP port", t);
		}

		if (requestField == null) {
			throw new ServletException("Unable to find AJP port: no field");
		}

		try {
			// setAccessible lets a private field be read. The object held there must expose a
			// public no-argument getConnector, and that method's result must expose getPort.
			requestField.setAccessible(true);
			Object obj = requestField.get(req);

			Method method = obj.getClass().getMethod("getConnector", (Class[])null);
			obj = method.invoke(obj, (Object[])null);
			// A null connector or a non-Integer port gives 0 rather than an exception. That 0 then
			// reaches findDataSource as an ordinary port and matches only an entry of 0.
			if (obj == null) {
				return 0;
			}
			method = obj.getClass().getMethod("getPort", (Class[])null);
			obj = method.invoke(obj, (Object[])null);
			if (! (obj instanceof Integer)) {
				return 0;
			}
			return ((Integer)obj).intValue();
		} catch (Throwable t) {
			t.printStackTrace();
			throw new ServletException("Unable to find AJP port", t);
		}
	}

    /**
     * com.taltalix.AllDataSources holds colon-separated port:name pairs. For example,
     * "8009:jdbc/a:8010:jdbc/b" with port 8010 gives "jdbc/b". Only even tokens are compared as
     * ports, the first match wins, and a trailing port with no name is ignored. Returns null when
     * the entry is missing, nothing matches, or the lookup fails.
     */
    public static DataSource findDataSource(int ajpPort) {
		DataSource dataSource = null;
		String dataSourceName = null;

		String s = JNDIUtils.getString("com.taltalix.AllDataSources");
		if (s != null && s.length() > 0) {
			String sPort = String.valueOf(ajpPort);
			// split drops trailing empty strings, so "8009:jdbc/a:8010:" gives three tokens and
			// port 8010 finds no name.
			String[] tokens = s.split(":");
			int len = tokens.length;
			for (int i = 0; i < len; i += 2) {
				// Tokens are trimmed, so " 8010 " matches port 8010. A port written as 08010 does
				// not match, because the comparison is between strings.
				if (tokens[i].trim().equals(sPort) && (i + 1 < len)) {
					dataSourceName = tokens[i + 1].trim();
					break;
				}
			}
		}

		if (dataSourceName != null) {
			try {
				InitialContext initCtx = new InitialContext();
				Context envCtx = (Context) initCtx.lookup("java:comp/env");
				// The name is resolved relative to java:comp/env, so an entry of jdbc/b looks up
				// java:comp/env/jdbc/b.
				dataSource = (DataSource) envCtx.lookup(dataSourceName);
			} catch (NamingException e) {
				log.error("Error looking up data source " + dataSourceName, e);
			}
		}

		return dataSource;
	}

	/**
	 * Called to find a named data source, not based on AJP port.
	 */
	public static DataSource findDataSourceByName(String dataSourceName) {
            DataSource dataSource = null;

            // A null name skips the lookup and returns null without logging.
            if (dataSourceName != null) {
		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			dataSource = (DataSource) envCtx.lookup(dataSourceName);
		} catch (NamingException e) {
			log.error("Error looking up data source " + dataSourceName, e);
		}
            }

            return dataSource;
	}

	/**
	 * Shared by the string getters. It catches only NamingException, logs it and returns null; an
	 * entry bound with a non-String type throws ClassCastException to the caller.
	 */
	private static String getString(String lookupName) {
		String value = null;
		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			value = (String) envCtx.lookup(lookupName);
		} catch (NamingException e) {
			log.error("naming exception when retrieving " + lookupName, e);
		}
		return value;
	}

}
