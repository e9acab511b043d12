/*
 * Struts action shown after a member login that did not complete. It asks the data server whether
 * LDAP login is available for this server port and program, and flags the request if so. It then
 * maps the pending IIILoginModule status to a global error message. Every return forwards to
 * invalidMember, and the program name comes once from JNDI through init.
 */
package com.taltalix.webapps.logon;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.webapps.resources.Wwwoptions;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ValidateMilAppMemberAction extends Action {
    /**
     * Filled once by init and reused afterwards; null means it has not been looked up yet or the
     * last lookup failed.
     */
    String m_sWebAppProgramName = null; // only call once to get name during lifetime of webapp
    private static Logger log = Logger.getLogger(ValidateMilAppMemberAction.class);
    
	/**
	 * Synchronized so that overlapping first calls do one lookup. On failure the field stays null
	 * and the next call tries again.
	 */
	public synchronized void init() throws ServletException {
	    if (m_sWebAppProgramName != null) {
	        return;
	    }
        try {
            InitialContext initCtx = new InitialContext();
            Context envCtx = (Context)initCtx.lookup("java:comp/env");
            m_sWebAppProgramName = (String)envCtx.lookup("com.taltalix.WebAppProgramName");
        } catch (NamingException e) {
            log.error("naming exception for web app program name");
            throw new ServletException("com.taltalix.WebAppProgramName naming exception");
        }
	}
	
	/**
	 * Sends a test_has_ldap request with the port and program name to /MILDATA over a data
	 * connection, then reads the value field of the reply.
	 */
	private boolean isLdapSupported(HttpServletRequest request) throws ServletException {
        Response response = null;
        
        ServerConnection sc = null;
        
        init();
        
        try {
            sc = Wwwoptions.getDataConnection();
            Request req = new Request("test_has_ldap");
            req.put("port", request.getServerPort());
            req.put("program", m_sWebAppProgramName);
            response = Response.create(sc.send( ProtocolMethod.POST, "/MILDATA", req));
        } finally {
            if (sc != null) sc.close();
        } //End try block
        
        // Only a case-insensitive true counts as supported, and any other value gives false. A
        // missing or non-OK response throws, and that ServletException leaves execute.
        if( response != null && response.statusOK() ) {
            String h = (String) response.get("value");
		    if (h.equalsIgnoreCase("true")) {
		        return true;
		    } else {
		        return false;
		    }
		} else {
		    throw new ServletException("bad response when checking ldap availability");
		}
	}

	public ActionForward execute( ActionMapping  mapping,
								  ActionForm     form,
								  HttpServletRequest     request,
								  HttpServletResponse    response) throws Exception {
														  
		HttpSession session = request.getSession();
		
		request.setAttribute("com.taltalix.sessionId", session.getId());
        
        IIILoginModule.LoginUserInfo info = IIILoginModule.getLoginUserInfo(session.getId() );
        
        // Runs before the info check, so the server is queried even when the session has no login
        // info. The attribute's presence, not its empty value, is the flag.
        if (isLdapSupported(request)) {
            request.setAttribute("ldapIsSupported", "");
        }
        
		if (info == null) {
			// not authenticated
			return mapping.findForward( "invalidMember" );
		}	
		
		// Each known failure status adds its own message before forwarding.
		if( info.getLoginStatusType() == MilAppConnection.Status.INVALID_MEMBUSER ) {
			log.debug("INVALID_MEMBUSER");
			
			ActionErrors errors = new ActionErrors();
			errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "Incorrect member username or password" ));
			saveErrors( request, errors );
			
			return mapping.findForward( "invalidMember" );

		}
		if( info.getLoginStatusType() == MilAppConnection.Status.INVALID_EXTLUSER) {
			ActionErrors errors = new ActionErrors();
			errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "Incorrect external member or password" ));
			saveErrors( request, errors );
			log.debug("INVALID_EXTLUSER");
			ActionForward f = mapping.findForward( "invalidMember" );
			return f;
		}
        
        if(info.getLoginStatusType() == MilAppConnection.Status.ERROR_NOLICENSE) {
            ActionErrors errors = new ActionErrors();
            errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "Unable to obtain license" ));
            saveErrors( request, errors );
            log.info("unable to obtain license");
            return mapping.findForward( "invalidMember" );
        }
        
		// any other status is logged and treated as an invalid member
	    log.error("unknown error status");
	    // Other statuses are logged as errors but add no message.
	    return mapping.findForward( "invalidMember" );
	}

}
