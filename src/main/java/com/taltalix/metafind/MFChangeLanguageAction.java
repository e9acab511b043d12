/*
 * Struts action that copies the "language" request parameter into the session and forwards back to
 * the mapping named by the "currentpage" parameter.
 */
package com.taltalix.metafind;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MFChangeLanguageAction extends MFAction
{
	// logger for this class
	private static Logger mLog = Logger.getLogger(MFChangeLanguageAction.class.getName());

	public ActionForward execute(ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception
	{
		Date requestDateTime = new Date();

		mLog.debug("MFChangeLanguageAction.execute(...) at " + requestDateTime.toString());

		HttpSession session = request.getSession(true);
		String sOldLanguage = (String)session.getAttribute("language");
		String sNewLanguage = request.getParameter("language");
		String sCurrentPage = request.getParameter("currentpage");

		mLog.debug("sCurrentPage = " + sCurrentPage);

		// When no language parameter is sent, the session keeps its old language, but the request
		// still forwards.
		if (sNewLanguage != null)
		{
			mLog.debug("changing languages: " + sOldLanguage + " >>> " + sNewLanguage);
			session.setAttribute("language", sNewLanguage);
		}

		mLog.debug("returning to " + sCurrentPage);
		// The forward name comes straight from the request, so each page that links here needs a
		// matching forward in the action mapping.
		return mapping.findForward(sCurrentPage);
	}

	public static String getVersion()
	{
		return "320.7";
	}
}
