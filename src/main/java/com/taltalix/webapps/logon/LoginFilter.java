/*
 * Servlet filter that moves a completed login into the HTTP session and keeps each request's
 * strings resource in step with it. init can build a LoginHandler named by the post_login_handler
 * init parameter. On each request, doFilter looks for a MilAppConnection in the session. If there
 * is none, it takes one from the pending IIILoginModule login info for the session id, stores it,
 * and sets the greeting, locale, subject and cookies. It then clears the pending info and calls
 * the handler. setWebAppCookie and unsetWebAppCookie share one builder that rewrites this web
 * app's entry in a shared, colon-separated cookie.
 */
package com.taltalix.webapps.logon;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.resources.StringsResource;
import com.taltalix.util.EncodeHexPairs;
import com.taltalix.webapps.resources.SessionResource;
import com.taltalix.webapps.resources.WebAppMessageResources;
import com.taltalix.webapps.resources.WwwoptionProp;
import com.taltalix.webapps.resources.Wwwoptions;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LoginFilter implements Filter {

	private static Logger log;
	/**
	 * Creates the logger on first use; synchronized so the null check and the assignment happen
	 * together when first calls overlap.
	 */
	private synchronized static Logger getLog() {
		if (log == null) {
			log = Logger.getLogger(LoginFilter.class);
		}
		return log;
	}
	
	/**
	 * Name of the shared cookie whose value lists one entry per web app, as built in
	 * setWebAppCookie.
	 */
	public static final String WEB_APP_COOKIE_NAME = "IIIWebApps";
	/**
	 * Session attribute that holds the formatted logged-in message; it stays empty when no message
	 * option is found.
	 */
	public static final String LOGGED_IN_USR_TOKEN = "user_token";
	/**
	 * Cookie that carries the plain username, or an empty value after clearing.
	 */
	public static final String WEB_APP_USER_COOKIE_NAME = "IIIWebAppsUser";
	
	private ServletContext m_ServletContext;
	
	/**
	 * Optional post-login callback; it stays null when no post_login_handler is configured, and
	 * doFilter then skips it.
	 */
	LoginHandler m_LoginHandler = null; 
	
	/**
	 * Loads the named class, requires it to implement LoginHandler, creates it with its
	 * no-argument constructor and passes it this config. Each failure is logged as fatal and
	 * rethrown as ServletException, so the filter does not start with a bad handler name.
	 */
	public synchronized void init(FilterConfig config) throws ServletException {
		//set up optional post login handler
		String className = config.getInitParameter("post_login_handler");
		if (className != null) {
			Class postLoginClass;
			try {
				postLoginClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				getLog().fatal("Unable to load class " + className, e);
				throw new ServletException("Unable to load class", e);
			}
			if (!LoginHandler.class.isAssignableFrom(postLoginClass)) {
				String s = "Class " + className + " is not assignable from com.taltalix.webapps.logon.LoginHandler";
				getLog().fatal(s);
				throw new ServletException(s);
			}
			try {
				m_LoginHandler = (LoginHandler) postLoginClass.newInstance();
			} catch (InstantiationException e) {
				String s = "Class " + className + " could not be instantiated";
				getLog().fatal(s, e);
				throw new ServletException(s, e);
			} catch (IllegalAccessException e) {
				String s = "Class " + className + " could not be instantiated";
				getLog().fatal(s, e);
				throw new ServletException(s, e);
			}
			m_LoginHandler.init(config);
		}
		
	}
	
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// com.taltalix.SkipMilsh is an optional JNDI Boolean. If it is absent or the lookup fails, it
		// counts as false.
		Boolean skipMilsh = null;
		boolean bSkipMilsh = false;
        try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context)initCtx.lookup("java:comp/env");
			skipMilsh= (Boolean)envCtx.lookup("com.taltalix.SkipMilsh");
			
		}
		catch ( NamingException e ) {
        // the SkipMilsh setting is optional
        }
        
        if (skipMilsh != null) {
            bSkipMilsh = skipMilsh.booleanValue();
        }
		
		// With SkipMilsh set, only the connection handoff is done, and the chain runs right away.
		// There is no message, locale, cookie, subject, strings resource or post-login handler.
		if (bSkipMilsh) {
	        if ( request instanceof HttpServletRequest ) {
	//			set the session's milproxy here
				HttpServletRequest req = (HttpServletRequest) request;
				HttpServletResponse res = (HttpServletResponse) response;
				HttpSession session     = req.getSession();
		
				MilAppConnection milAppConnection = (MilAppConnection)session.getAttribute( SessionResource.MILCONNECTION );
		
		        String sMessage = "";
				if( milAppConnection == null ) {
				    getLog().debug("In doFilter skipMilsh. No Mil app connection for this user.");
					//not authenticated	
					IIILoginModule.LoginUserInfo info = IIILoginModule.getLoginUserInfo(session.getId());
					
					if( info != null ) {
					    getLog().debug("In doFilter skipMilsh. Get Mil app connection for this user.");
						milAppConnection = info.getMilAppConnection();
					}
		
					if( milAppConnection != null ) {
						getLog().debug("In doFilter skipMilsh. Saving Mil app connection to the session");
						session.setAttribute( SessionResource.MILCONNECTION, milAppConnection );
						// The pending info is dropped once the connection is in the session, so
						// later requests use the session copy.
						IIILoginModule.clearLoginUserInfo(session.getId());
					}
				}
	        }
			chain.doFilter( request, response );
		    return;
		}

        if ( request instanceof HttpServletRequest ) {
//			set the session's milproxy here
			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse res = (HttpServletResponse) response;
			HttpSession session     = req.getSession();
	
			// A connection already in the session means the handoff happened on an earlier
			// request, so only the strings resource steps below run.
			MilAppConnection milAppConnection = (MilAppConnection)session.getAttribute( SessionResource.MILCONNECTION );
	
	        String sMessage = "";
			if( milAppConnection == null ) {
			    getLog().debug("mil app connection is null for this user");
				//not authenticated	
				IIILoginModule.LoginUserInfo info = IIILoginModule.getLoginUserInfo(session.getId());
				
				if( info != null ) {
					milAppConnection = info.getMilAppConnection();
				}
	
				// First request after login: everything that the rest of the app and the
				// LoginHandler read is stored before the handler runs.
				if( milAppConnection != null ) {
					getLog().debug("transferring a mil app connection from the IIILoginModule for this user");
					session.setAttribute( SessionResource.MILCONNECTION, milAppConnection );
					String initials = milAppConnection.getInitials();
					String username = milAppConnection.getUsername();
                    // A missing option or a ServletException from the lookup leaves sMessage
                    // empty, and it is still stored below.
                    try {
                        Wwwoptions w = SessionResource.getWwwoptions(req);
                        WwwoptionProp msg = w.getWwwoption(session, "CAT_LOGGED_IN_MESSAGE");
                        if (msg != null) {
                            // %u becomes the username and %i the initials. For example, "Hi %u
                            // (%i)" with "jsmith" and "js" gives "Hi jsmith (js)". The values
                            // are inserted literally, and missing initials become empty.
                            sMessage = msg.toString().replace("%u", username);
                            sMessage = sMessage.toString().replace("%i", initials == null ? "" : initials);
                        }
                        
                    }catch(ServletException se){};
					session.setAttribute(LOGGED_IN_USR_TOKEN, sMessage);

					// The struts locale's language is iii_ followed by the connection's language
					// code.
					Locale locale = new Locale( "iii_" + milAppConnection.getLanguage() );
					session.setAttribute( "org.apache.struts.action.LOCALE", locale );
					
					// Must come after the connection is stored above, since setWebAppCookie reads
					// it from the session and throws without it.
					setWebAppCookie(req, res);
					
					if (info.getSubject() != null) { 
					    session.setAttribute( SessionResource.SUBJECT, info.getSubject() );
					
					}

					IIILoginModule.clearLoginUserInfo(session.getId());	

					// make sure that the string resource using tag will refresh
					// the strings resource
					WebAppMessageResources.setThreadStringsResourceRefresh(true);

			
					// Runs last, so the handler finds the connection, subject and locale already
					// in the session.
					if (m_LoginHandler != null) {
					    m_LoginHandler.doHandle(request, response);
					}
					
					
				} else if (info == null) {
					// No pending login for this session id; the request passes through without a
					// connection.
					getLog().debug("info was null " + session.getId());
				} else if (milAppConnection == null) {
					// Initials-only check: an optional lang parameter switches the locale, and the
					// initials are kept in the session even though no connection exists yet.
					if ( info.checkInitialsOnly()) {
						String lang = request.getParameter("lang");
						if (lang != null && lang.length() > 0) {
							Locale locale = new Locale("iii_" + lang);
							session.setAttribute("org.apache.struts.action.LOCALE",locale);
                            WebAppMessageResources.setThreadStringsResourceRefresh(true);
						}
						session.setAttribute("initials", info.getInitials());
					}else{
						getLog().debug("info.getMil... was null " + session.getId());
					}
				}
			}

			// Puts the session's strings resource on the thread before the chain runs, so code
			// further down the chain uses it.
			StringsResource sr = (StringsResource)session.getAttribute(SessionResource.MILSTRINGS_NAME );
			if( sr != null ) WebAppMessageResources.setThreadStringsResource(sr);

        // pass control to the next Filter (or servlet) in the chain of filters
			try {
				chain.doFilter( request, response );
				
				//Reset Session Milstrings... (It might have changed because of a linguistic fix or language switch)
				/* Since Thread local variables don't hang around, it is important to
				 * have this chunk of logic at the end of the filter so that 
				 * data isn't lost, especially when changing languages. */
				if( milAppConnection != null ) {
					// Read back after the chain, since a language switch or a fix during the
					// request may have replaced the thread's resource. It is saved only when a
					// connection exists.
					sr = WebAppMessageResources.getThreadStringsResource();
					try {
                        if( sr != null ) session.setAttribute(SessionResource.MILSTRINGS_NAME, sr);
					}
					catch( IllegalStateException e ) {
						// the session is no longer valid
					}
				}
			} finally {
                // Cleared in finally, on success or exception, so the next request served by this
                // thread starts without this one's strings or refresh flag.
                WebAppMessageResources.setThreadStringsResourceRefresh(false);
                WebAppMessageResources.setThreadStringsResource(null);
			}
        }
	}
	
	// removes this web app's entry from the webapp cookie
	public static void unsetWebAppCookie(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		setWebAppCookie(req, res, true);
	}
	
	// sets this web app's entry in the webapp cookie
	public static void setWebAppCookie(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		setWebAppCookie(req, res, false);
	}
	
	// clear writes empty initials and username
	private static void setWebAppCookie(HttpServletRequest req, HttpServletResponse res, boolean clear) throws ServletException {
		// Needs a MilAppConnection in the session even when clearing, and throws ServletException
		// without one. com.taltalix.WebAppName must also be bound in JNDI.
		HttpSession session = req.getSession();
		
		MilAppConnection con = (MilAppConnection)session.getAttribute( SessionResource.MILCONNECTION );
		
		if (con == null) {
			throw new ServletException("milappConnection is null");
		}

		// A login without initials has none to keep.
		String initials = clear || con.getInitials() == null ? "" : con.getInitials();
		// Clearing blanks both values, so the user cookie is then sent empty.
		String username = clear ? "" : con.getUsername();
		
				String sWebAppName;
		        try {
					InitialContext initCtx = new InitialContext();
					Context envCtx = (Context)initCtx.lookup("java:comp/env");
					sWebAppName=(String)envCtx.lookup("com.taltalix.WebAppName");
					getLog().debug("WebAppName = " + sWebAppName);
				}
				catch (NamingException e) {
					getLog().error("naming exception", e);
					System.out.println("naming exception");
					throw new ServletException("Naming Exception, com.taltalix.WebAppName could not be found", e);
				}

		String sCtxtPath = req.getContextPath();		
		// Entry format is webAppName=contextPath=hex pairs of the initials. For example, app acq
		// at context /acq gives acq=/acq= followed by the hex, or just acq=/acq= when the initials
		// are empty.
		final String sNewCookieTok = sWebAppName + "=" + sCtxtPath + "=" + EncodeHexPairs.stringToHexPairs( initials ); 

		Cookie[] sentCookies = req.getCookies();
		String cookieValue = sNewCookieTok;
		String userNameCookieValue = username;
		// Each sent cookie named WEB_APP_COOKIE_NAME is rebuilt from its own value, so with
		// several such cookies the last one decides cookieValue. With none, the value is just the
		// new entry.
		for (int i = 0; (sentCookies != null) && (i < sentCookies.length); i++) {

			if (sentCookies[i].getName().equals(LoginFilter.WEB_APP_COOKIE_NAME)) {
				// Matching on the name plus = keeps acq from matching an acq2= entry. Example:
				// catalog=/cat=A:acq=/acq=B becomes catalog=/cat=A:acq=/acq=C when setting. When
				// clearing, the acq entry is dropped but its separator stays, giving
				// catalog=/cat=A: and StringTokenizer skips the empty piece on the next pass.
				StringTokenizer st = new StringTokenizer(sentCookies[i].getValue(), ":");
				StringBuffer sb = new StringBuffer();
				boolean first = true;
				boolean found = false;
				while (st.hasMoreTokens()) {
					if (!first) {
						sb.append(":");
					}
					first = false;
					String tok = st.nextToken();
					if (tok.startsWith(sWebAppName + "=")) {
						found = true;
						if (!clear) {
							sb.append(sNewCookieTok);
						}
					} else {
						sb.append(tok);
					}
				} //End while loop
				// A web app not yet listed is appended after the existing entries.
				if (!found) {
					if (sb.length() > 0) {
						sb.append(":");
					}
					sb.append(sNewCookieTok);
				}
				cookieValue = sb.toString();
			}
		} //End outer for loop

		Cookie cookie = new Cookie(LoginFilter.WEB_APP_COOKIE_NAME, cookieValue);
		// Path / sends both cookies with requests to every path on the host, not just this
		// context.
		cookie.setPath("/");
		res.addCookie(cookie);
		
		cookie = new Cookie(LoginFilter.WEB_APP_USER_COOKIE_NAME, userNameCookieValue);
		cookie.setPath("/");
		res.addCookie(cookie);
	}

	public void destroy() {
	}
	
}
