/*
 * Decides where a Struts login request goes next, based on the login status stored for the current
 * HTTP session. execute looks up the login info by session id, records the client host on it, and
 * maps each status to a named forward. Most failure statuses first save a global error message in
 * the request so the target page can show it. Every path except the INVALID_INITIALS and
 * INVALID_ACCTUNIT statuses ends at the "invalidUsername" forward.
 */
package com.taltalix.webapps.logon;

import com.taltalix.connect.MilAppConnection;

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
import org.apache.struts.action.ActionMessages;

public class ValidateMilAppUserAction extends Action {

	private static Logger log =
		Logger.getLogger(ValidateMilAppUserAction.class);
	
	/**
	 * @see org.apache.struts.action.Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		
		HttpSession session = request.getSession();
		IIILoginModule.LoginUserInfo userInfo;

		// Makes the session id available to whatever renders the chosen forward; the same id is
		// the key for the login info lookup just below.
		request.setAttribute("com.taltalix.sessionId", session.getId());
		userInfo = IIILoginModule.getLoginUserInfo(session.getId());

		// With no login info for this session there is no status to branch on, so the user is sent
		// back to the login page and no error message is saved.
		if (userInfo == null) {
			return mapping.findForward("invalidUsername");
		}
		
		// Set before any branch, so the host is recorded on the login info whatever the status
		// turns out to be; getRemoteHost gives a host name, or the IP address when the name is not
		// resolved.
		userInfo.setHostIP(request.getRemoteHost());
		
		if (userInfo.getLoginStatusType() ==  MilAppConnection.Status.INVALID_USERNAME) {
			// invalid username
			log.debug("got here 11 INVALID_USERNAME");
			// saveErrors stores these under the Struts error key in the request, where the
			// forwarded page's error tags look for them.
			ActionErrors errors = new ActionErrors();
			errors.add(ActionMessages.GLOBAL_MESSAGE, 
						new ActionError("Incorrect username and password"));
			saveErrors(request, errors);
			
			return mapping.findForward("invalidUsername");
		} else if (userInfo.getLoginStatusType() ==  MilAppConnection.Status.INVALID_INITIALS) {
			// invalid initials; only report an error once initials were entered
			if(userInfo.getInitials() != null && !userInfo.getInitials().equals(""))
			{
				ActionErrors errors = new ActionErrors();
				errors.add(ActionMessages.GLOBAL_MESSAGE, 
							new ActionError("Invalid Initials or Password."));
				saveErrors(request, errors);
			}

			log.debug("got here 11 INVALID_INITIALS");		
			// The initials page is reached with or without a saved error; null or empty initials
			// reach it with none.
			ActionForward f = mapping.findForward("invalidInitials");
			return f;
		} else if (userInfo.getLoginStatusType() == MilAppConnection.Status.INVALID_ACCTUNIT) {
			// No message is saved for an invalid account unit; the forward target alone tells the
			// page which case occurred.
			return mapping.findForward("invalidAcctUnit");
		} else if (userInfo.getLoginStatusType() == MilAppConnection.Status.ERROR_MISMATCH) {
			// A mismatch and a missing license both end on the username page, and only the saved
			// message text tells them apart.
			ActionErrors errors = new ActionErrors();
			errors.add(ActionMessages.GLOBAL_MESSAGE, 
						new ActionError("Incorrect Login"));
			saveErrors(request, errors);
			return mapping.findForward("invalidUsername");
		} else if (userInfo.getLoginStatusType() == MilAppConnection.Status.ERROR_NOLICENSE) {
			ActionErrors errors = new ActionErrors();
			errors.add(ActionMessages.GLOBAL_MESSAGE, 
						new ActionError("Unable to obtain license"));
			saveErrors(request, errors);
			return mapping.findForward("invalidUsername");
		} else {
			// any other status: back to the login page without an error message
			return mapping.findForward("invalidUsername");
		}
	}

}
