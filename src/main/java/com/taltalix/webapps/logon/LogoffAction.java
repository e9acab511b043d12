package com.taltalix.webapps.logon;

import com.taltalix.webapps.JNDIUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogoffAction extends Action {

	public ActionForward execute( ActionMapping		mapping,
								  ActionForm		form,
								  HttpServletRequest		request,
								  HttpServletResponse		response) throws Exception {

		// Must run before invalidate, because the cookie update reads the connection from the
		// session.
		try {
			LoginFilter.unsetWebAppCookie(request, response);
		} catch (ServletException se) {
			// thrown when the session holds no mil app connection; nothing to clear
		}
		
		HttpSession session = request.getSession();

        // Read before invalidation. A configured redirect takes precedence over the Referer
        // header.
        String sLogoffRedirect = JNDIUtils.getLogoffRedirect();
        session.invalidate();
        
        if (sLogoffRedirect != null) {
            //then we have a URL for redirection to another page instead of the original page
            request.setAttribute("com.taltalix.referrer", sLogoffRedirect.toString());
            return mapping.findForward( "referrerRedirect" );
        }            
        
      	Enumeration enumer = request.getHeaders("Referer");
      	String referrer = (String)request.getAttribute("com.taltalix.referrer");
      	if (enumer.hasMoreElements()) {
        	referrer = (String)enumer.nextElement();
      	} else {
			referrer = "/";
      	}
      	
    	
      	String sCtxtPath = request.getContextPath();
      	
		URL url;
		try {
			url = new URL(referrer);
		} catch (MalformedURLException e) {
			return mapping.findForward( "welcome" );
		}
		String path = url.getPath();
		if (path == null) {
			return null;
		}
		// A referrer outside this context on the same host is redirected to. A different host, or
		// a path inside this context, goes to welcome.
		if (!path.startsWith(sCtxtPath)) {
			if (!request.getServerName().equalsIgnoreCase(url.getHost())) {
				return mapping.findForward( "welcome" );
			}
			//sendRedirect can only get us to a relative or full URL outside of the current context
			request.setAttribute( "com.taltalix.referrer", referrer );
			return mapping.findForward( "referrerRedirect" );
		}
			
		return mapping.findForward( "welcome" );
   	}

}
