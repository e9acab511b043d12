/*
 * Struts action shown after an initials login that did not complete. It finds the session's
 * pending InitialsLoginModule info and turns its status into a global error message. Every path
 * forwards to invalidInitials, and a missing info or an unchecked status forwards with no message.
 */
package com.taltalix.webapps.logon;

import com.taltalix.connect.MilAppConnection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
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

public class ValidateInitialsAction extends Action {

	private static Logger log = Logger.getLogger(ValidateInitialsAction.class);
    
	public ActionForward execute( ActionMapping  mapping,
								  ActionForm     form,
								  HttpServletRequest     request,
								  HttpServletResponse    response) throws Exception {									  
														  
		HttpSession session = request.getSession();
		
		// Gives the page the session id under com.taltalix.sessionId.
		request.setAttribute("com.taltalix.sessionId", session.getId());
        
        InitialsLoginModule.LoginUserInfo  info = InitialsLoginModule.getLoginUserInfo( session.getId() );

		if( info == null ) {
			//no login details found for this session
			return mapping.findForward( "invalidInitials" );
		}	
		
		if( info.getLoginStatusType() == MilAppConnection.Status.INVALID_INITIALS ) {

			// Blank initials add no message, so the form can show without an error before anything
			// was entered.
			if( info.getInitials() != null && !info.getInitials().equals("") ) {
				ActionErrors errors = new ActionErrors();
                errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "Invalid Initials or Password." ));
				saveErrors( request, errors );
			}
          
        } else if (info.getLoginStatusType() == MilAppConnection.Status.ERROR_NOLOGIN) {
            
        	String programName;

			try {
				InitialContext initCtx = new InitialContext();
				Context envCtx = (Context)initCtx.lookup("java:comp/env");
				
				// Program name used in the message; a failed lookup falls back to unknown.
				programName = (String)envCtx.lookup("com.taltalix.WebAppProgramName");
				
			} catch (NamingException e) {
				log.error("naming exception", e);
				System.out.println("naming exception");
				programName = "unknown";
			}	
        	
            ActionErrors errors = new ActionErrors();
            
            // The defaults give: Cannot log into the unknown: user unknown at IP unknown is
            // already logged in. They are replaced only when current user info exists, and then
            // the program name from JNDI is used.
            Object [] sUsed = {"unknown", "unknown", "unknown"};
            InitialsLoginModule.LoginUserInfo myInfo = InitialsLoginModule.getCurrentUserInfo();
            if (myInfo != null) {
            	sUsed[0] = programName;
            	sUsed[1] = myInfo.getInitials();
            	sUsed[2] = myInfo.getHostIP();
            }
            
            // The array fills the three %s slots in order: program, initials, host IP.
            String message = String.format("Cannot log into the %s: user %s at IP %s is already logged in.", sUsed);
            errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( message ));
            saveErrors( request, errors );
		} else if (info.getLoginStatusType() == MilAppConnection.Status.ERROR) {
            ActionErrors errors = new ActionErrors();
            errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "Couldn't validate because of a system error" ));
            saveErrors( request, errors );
		}
        
		return mapping.findForward( "invalidInitials" );
	}

}
