/*
 * Opens a connection to a MilApp server for a web request and caches it in the HTTP session under
 * "milappConnection", so later requests in that session reuse it. getAppContext returns the cached
 * connection, or calls connect, which reads host, port and user settings from JNDI "java:comp/env"
 * and stores a new persistent combo connection in the session. A separate per-thread slot lets
 * code hand an ApplicationContext to a later call on the same thread, and reading that slot also
 * clears it.
 */
package com.taltalix.webapps.symposia;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.CommException;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.MilComboConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SymConnect {
	private static Logger log = Logger.getLogger("com.taltalix.webapps.symposia");
	/**
	 * Shared by every request thread, but each thread sees only the value it set itself, so it
	 * holds at most one context per thread.
	 */
	private static ThreadLocal m_connectionThreadLocal = new ThreadLocal();

	public static class Utils {

		public static void setStoredConnection(ApplicationContext appContext) {
			try {
				System.out.println("setStoredConnection " + appContext.hashCode());
				m_connectionThreadLocal.set(appContext);
			} catch (CommException ce) {
				ce.printStackTrace();
			}
		}

		public static ApplicationContext getStoredConnection() {
			ApplicationContext appContext = (ApplicationContext) m_connectionThreadLocal.get();
			if (appContext != null) {
				System.out.println("getStoredConnection " + appContext.hashCode());
			} else {
				System.out.println("getStoredConnection =>no StoredConnection for this thread");
			}
			// Clearing after the read makes each stored context a one-shot hand-off: a second call
			// on the same thread returns null until setStoredConnection runs again.
			m_connectionThreadLocal.set(null);
			return (appContext);
		}

		public static ApplicationContext getAppContext(HttpServletRequest request) throws CommException {
			try {
				HttpSession session = request.getSession();
				ApplicationContext appContext = (ApplicationContext) session.getAttribute("milappConnection");
				if (appContext != null)
					return (appContext);

				// Only reached when no connection is cached; the session's member name is cleared
				// before a new connection is made.
				session.removeAttribute("memberName");
				System.out.println("creating new appContext");
				SymConnect.Utils.connect(request);
				// connect stores the new connection in the session rather than returning it, so it
				// is read back from the same attribute.
				appContext = (ApplicationContext) session.getAttribute("milappConnection");

				return appContext;
			} catch (NamingException jne) {
				throw new CommException("Error connecting", jne);
			}
		}

		public static boolean connect(HttpServletRequest request)
				throws NamingException {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			String sHost = (String) envCtx.lookup("com.taltalix.MilAppHost");
			// The port entry must be bound as an Integer, or this cast throws ClassCastException;
			// any missing entry raises NamingException, which getAppContext wraps in a
			// CommException.
			int nPort = ((Integer) envCtx.lookup("com.taltalix.MilAppPort")).intValue();
			String sWebAppName = (String) envCtx.lookup("com.taltalix.WebAppName");
			String sUsername = (String) envCtx.lookup("com.taltalix.username");
			String sInitials = (String) envCtx.lookup("com.taltalix.initials");
			SymConnect.log.debug("sWebAppName = " + sWebAppName);
			SymConnect.log.debug("sUsername = " + sUsername);

			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setHost(sHost);

			UserInfo userInfo = new UserInfo();
			userInfo.setUsername(sUsername);
			userInfo.setInitials(sInitials);
			userInfo.setAcctunit(0);

			serverInfo.setPort(nPort);
			serverInfo.setPersistent(true);

			MilAppConnection milAppConnection = MilComboConnection.create(serverInfo);
			milAppConnection.setProgramName("wwsymposia");

			// Setting an attribute that already exists counts as a replacement for session
			// attribute listeners; when registered, WebSelectSessionListener closes the old
			// connection at that point.
			request.getSession().setAttribute("milappConnection",milAppConnection);
			SymConnect.log.debug("Setting up a mil combo connection : data conenction only");
			milAppConnection.setIsAppAuthType(true);
			// Always true; failures surface only as exceptions.
			return (true);
		}
	}
}
