/*
 * Shows results for the active tab. The session's "activetab" value selects a page navigator from
 * the session navigator map, and the navigator's start index is passed to the results page. A
 * missing map or navigator sends the request to errorfatal, and the resource parameter appears
 * only in those error messages.
 */
package com.taltalix.metafind;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;

public class MFViewTabbedResultsAction extends MFAction {

   private final static Logger mLog = Logger.getLogger(MFViewTabbedResultsAction.class.getName());

   public ActionForward execute(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
                             throws Exception {

   HttpSession session = request.getSession(true);
   String sActiveTab = (String)session.getAttribute("activetab");
   int nStartIndex = 0;
   String message = "";

//------get the encode resource name----------
   String sResource = request.getParameter("resource");
   // Set before any branch so the page finds the attribute even on the error forwards.
   request.setAttribute("winningresource", "notset");
   
   Map mNavigators = (Map) session.getAttribute("mfnavigatormap");
   if(mNavigators == null){
	   // The resource value comes from the request and is shown on the error page, so it is
	   // HTML-filtered before being put into the message.
	   message = "no navigator map for " + ResponseUtils.filter(sResource);
	   mLog.error(message);
	   request.setAttribute("mferrmsg", message);
	   return mapping.findForward("errorfatal");
   }else{
	   // The navigator is looked up by the active tab name from the session, not by the resource
	   // parameter.
	   MFPageNavigator nav = (MFPageNavigator)mNavigators.get(sActiveTab);
	   if(nav == null){
		   message = "no page navigator for " + ResponseUtils.filter(sResource);
		   mLog.error(message);
		   request.setAttribute("mferrmsg", message);
		   return mapping.findForward("errorfatal");
	   }else{
		   nStartIndex = nav.getStartIndex();
	   }
   }
   // Reached only when a navigator exists, so the start index is always the navigator's.
   request.setAttribute("startindex", new Integer(nStartIndex));
   // Records that the tabbed results page is showing.
   session.setAttribute("resultspage", "tabbed");
   return mapping.findForward("success");
   }

   public static String getVersion() { return "320.6"; }
}
