/*
 * Shows all results on one standard results page using the navigator map from the session. On
 * first use it builds an "AllResources" page navigator over every stored result, sized by the
 * session page limit. It keeps that navigator in the map so later requests reuse its paging
 * position, and passes the navigator's start index to the page.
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

public class MFViewAllResultsAction extends MFAction {

   private final static Logger mLog = Logger.getLogger(MFViewAllResultsAction.class.getName());

   public ActionForward execute(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
                             throws Exception {

   HttpSession session = request.getSession(true);
   servlet.getServletContext();
   MFResultsMap mResults = (MFResultsMap) session.getAttribute("mfresultsmap");
   Map mNavigators = (Map) session.getAttribute("mfnavigatormap");
   // Without the navigator map nothing can be paged, so the request goes to errorfatal with the
   // message in mferrmsg.
   if(mNavigators == null) {
	   String message = "no navigatory map";
	   mLog.error(message);
	   request.setAttribute("mferrmsg", message);
	   return mapping.findForward("errorfatal");
   }else{
	   MFPageNavigator nav = (MFPageNavigator)mNavigators.get("AllResources");
	   // The navigator is created once and stored in the session map, so its start index carries
	   // over between requests.
	   if(nav == null) {
	         Integer nPageLimit = (Integer)session.getAttribute("pagelimit");
	         nav = new MFPageNavigator ();
	         nav.setResult(mResults.getAll());
	         nav.setPageSize(nPageLimit);
	         nav.setPageDone(false);
	         mNavigators.put("AllResources", nav);
	   }
	   request.setAttribute ("startindex", new Integer (nav.getStartIndex()) );
	   // Records that the standard results page, not the tabbed one, is showing.
	   session.setAttribute("resultspage", "standard");
	   mLog.debug("returning success");
	   return mapping.findForward("success");
   }
   }

   public static String getVersion() { return "320.8"; }
}
