/*
 * Holds the attribute names used to store shared objects in the session and request, and caches
 * one Wwwoptions object per session. The first call in a session builds it through
 * Wwwoptions.getWwwoptions and stores it; later calls return the stored object.
 * MILAPPCONNECTION_NAME and MILCONNECTION hold the same string, so they name a single attribute.
 */
package com.taltalix.webapps.resources;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionResource {

	public static String MILAPPCONNECTION_NAME= "milappConnection";
	public static String WWWOPTIONS_NAME = "com.taltalix.wwwoptions";
	public static String MILSTRINGS_NAME = "com.taltalix.milstrings";
	public static String LOCALE_NAME = "org.apache.struts.action.LOCALE";
	public static String SCOPE = "com.taltalix.webapps.SCOPE";
	public static String PTYPE = "com.taltalix.webapps.PTYPE";
	public static String TTY = "com.taltalix.webapps.TTY";
	public static String MILCONNECTION = "milappConnection";
	public static String SUBJECT = "com.taltalix.subject";
	public static String CURRENT_MEMBER = "currentMember";
	public static String MEMBER_ID = "memberID";	
	

	public static Wwwoptions getWwwoptions(HttpServletRequest req)
		throws ServletException {

		// Defaults loadAll to true.
		return getWwwoptions(req, true);
	}

	public static Wwwoptions getWwwoptions(HttpServletRequest req, boolean loadAll)
		throws ServletException {

		HttpSession session = req.getSession();
			
		// Locking the session makes the check and the store one step for requests sharing this
		// session object, so only one Wwwoptions is built for it.
		synchronized (session) {

			Wwwoptions ws = (Wwwoptions)session.getAttribute(WWWOPTIONS_NAME);
				
			// loadAll only matters on the first call; once an object is cached it is returned
			// whatever loadAll a later caller passes.
			if (ws == null) {
				ws = Wwwoptions.getWwwoptions(loadAll, req);
					
				session.setAttribute(WWWOPTIONS_NAME, ws);
			}
				
			return ws;
		}
	}
}
