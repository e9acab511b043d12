package com.taltalix.webapps;

import com.taltalix.connect.MildataUtils;
import com.taltalix.connect.ServerConnection;
import com.taltalix.logging.LoggerFactory;
import com.taltalix.webapps.resources.SessionResource;
import com.taltalix.webapps.resources.WwwoptionProp;
import com.taltalix.webapps.resources.Wwwoptions;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * WebApp Utility functions
 */
public class WebAppUtils {

	private static Logger log = LoggerFactory.getInstance().getAppLogger();
	
	/**
	 * Constructor
	 */
	private WebAppUtils() {
	}

	/**
	 * Return the session id.
	 *
	 * @param request Servlet request
	 * @return the session id value.
	 */
	public static String getSessionId(HttpServletRequest request) {
		// The first cookie named III_SESSION_ID wins. Without any cookies the result is null.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals("III_SESSION_ID")) {
					return cookies[i].getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Return the servlet container session id.
	 *
	 * @param request Servlet request
	 * @return the session id value.
	 */
	public static String getJSessionId(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals("JSESSIONID")) {
					return cookies[i].getValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * Check whether a patron is logged in through webpac.
	 *
	 * @param connection server connection
	 * @param request Servlet request
	 * @return true if the patron number is greater than zero.
	 */
	public static boolean hasPatronLoggedInWebpac( ServerConnection connection,
													HttpServletRequest request ) {
		// Always refreshes the wwwoptions. The map must hold a numeric "pnum": a missing or
		// non-numeric value makes parseInt throw NumberFormatException. A pnum of zero or less
		// counts as not logged in.
		Map patronInfoMap = getPatronInfoThroughWebpac( connection, request, true );
		if ( patronInfoMap == null )
			return false;
		// Get the Patron number from the map
		String sPnum = (String) patronInfoMap.get( "pnum" );
		int pnum = Integer.parseInt( sPnum );
		if ( pnum > 0 )
			return true;
		else
			return false;		
	}
	
	/**
	 * Get the patron information for the current webpac session.
	 *
	 * @param connection server connection
	 * @param request Servlet request
	 * @param refresh whether to refresh the wwwoptions
	 * @return a map containg the patron data.
	 */
	public static Map getPatronInfoThroughWebpac( ServerConnection connection,
			   HttpServletRequest request, boolean refresh ) {
		// Without an III_SESSION_ID cookie no server request is made.
		String sessionId = getSessionId(request);
		if (sessionId == null || sessionId.length() == 0) {		
			return null;
		}
		
		WwwoptionProp prop = null;
		// Timing is taken and logged only when debug logging is on.
		long start = 0;
		try {
			if ( log.isDebugEnabled() ) {
				start = System.currentTimeMillis();	
				log.debug("request wwwoptions. session ID:[" + sessionId + "]");
			}
			
			Wwwoptions wwwoptions = SessionResource.getWwwoptions(request, refresh);
			
			if ( log.isDebugEnabled() ) {
				long elapsed = System.currentTimeMillis() - start;
				log.debug("Have received wwwoptions after " + elapsed + " milliseconds. session ID:[" + sessionId + "]");
			}
			
			// A ServletException from loading the wwwoptions leaves prop null. The lookup then
			// goes ahead with an empty staff ptype instead of failing.
			prop = wwwoptions.getWwwoption(request.getSession(), "STAFF" );
		} catch( ServletException se ) {
			// ignored
		}
		
		String staffptype = "";
		if ( prop != null ) {
			staffptype = prop.toString();
		} else {
			staffptype = "";	
		}
		
		if ( log.isDebugEnabled() ) {	
			start = System.currentTimeMillis();	
			log.debug("request patron info from mildata. session ID:[" + sessionId + "]");
		}

		// The staff ptype is the string form of the STAFF wwwoption, or "" when it is absent.
		Map patronInfo = MildataUtils.getPatronInfo( connection, sessionId, staffptype );
		if ( log.isDebugEnabled() ) {
			long elapsed = System.currentTimeMillis() - start;
			log.debug("Have received patron info from mildata after " + elapsed + " milliseconds. session ID:[" + sessionId + "]");
		}
		return patronInfo;
	}
}
