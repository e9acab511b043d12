/*
 * Moves a resource's page navigator back to an earlier start index and forwards to that resource's
 * results page. The navigator is taken from the session map "mfnavigatormap", keyed by the
 * "resource" request parameter. It is changed in place, so the move stays in the session for later
 * requests. A missing map or navigator sends the request to "errorfatal" with a message in
 * "mferrmsg". Otherwise the forward chosen depends on whether the resource is "AllResources".
 */
package com.taltalix.metafind;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MFGetPrevPageAction extends MFAction
	{
		private static Logger mLog = Logger.getLogger(MFGetPrevPageAction.class.getName());
	
		public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception
		{
			HttpSession session = request.getSession(true);
			ServletContext application = servlet.getServletContext();
		
			// Set before any check, so this attribute is present on the error forwards as well as
			// on the success forwards.
			request.setAttribute("winningresource","notneeded");

			String sResource = request.getParameter("resource");
		
			// get the map of page navigators for all resources
			Map mNavigators = (Map)session.getAttribute("mfnavigatormap");
			if (mNavigators == null)
				{
					String message = "no navigator map for "+escapeHtml(sResource);
					mLog.error(message);
				 	request.setAttribute( "mferrmsg", message);
					return mapping.findForward("errorfatal");
				}

			// get the page navigator for this resource
			MFPageNavigator nav = (MFPageNavigator)mNavigators.get(sResource);
			if ( nav == null )
				{
					String message = "no page navigator for "+escapeHtml(sResource);
					mLog.error(message);
				 	request.setAttribute( "mferrmsg", message);
					return mapping.findForward("errorfatal");
				}
		
			int nStartIndex = getIntParameter("startindex", request);
			mLog.debug("startindex"+nStartIndex);
			// Only a strictly earlier index is accepted. With the navigator at 21, a request for
			// 11 moves it to 11, while a request for 21 or 31 leaves it at 21 and the current page
			// is shown again.
			if (nav.getStartIndex() > nStartIndex)
				{
					nav.setStartIndex(nStartIndex);
				}
			else
				{
					mLog.debug("bogus nStartIndex for prev page: reloading current page");
				}
					
	
			// the startindex for the page to load comes from the navigator, not the request
			request.setAttribute("startindex",new Integer( nav.getStartIndex()));

			// no 'results' tabs for AllResources
			if (sResource.equals ("AllResources"))
				{
		  		mLog.debug("returning successresultsstandard");
					return mapping.findForward("successresultsstandard");
				}

			// target resource for tabs kept in session
			session.setAttribute("activetab",sResource);
	
		  mLog.debug("returning successresultstabbed");
			return mapping.findForward("successresultstabbed");
		}

		public static String getVersion() { return("320.8");}

		/**
		 * Replaces the five HTML-special characters with entities before request text is put into
		 * error messages. A null input returns null, which the string concatenation then prints as
		 * "null".
		 */
		private static String escapeHtml(String s)
		{
			if (s == null)
				return null;
			StringBuffer sb = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++)
				{
					char c = s.charAt(i);
					switch (c)
						{
							case '<': sb.append("&lt;"); break;
							case '>': sb.append("&gt;"); break;
							case '&': sb.append("&amp;"); break;
							case '"': sb.append("&quot;"); break;
							case '\'': sb.append("&#39;"); break;
							default: sb.append(c);
						}
				}
			return sb.toString();
		}
	}
