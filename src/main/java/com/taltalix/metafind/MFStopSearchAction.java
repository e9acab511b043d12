package com.taltalix.metafind;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stops the searches of this session that are still running. The search manager is taken out of
 * the session, which aborts each running search with the status "Stopped"; the results found so
 * far stay in the session's results map.
 */
public class MFStopSearchAction extends MFAction {

   private final static Logger mLog = Logger.getLogger(MFStopSearchAction.class.getName());

   public ActionForward execute(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
                             throws Exception {
      HttpSession session = request.getSession(true);
      if (session.getAttribute("mfsearchmgr") != null) {
         mLog.debug("stopping the searches of session " + session.getId());
         session.removeAttribute("mfsearchmgr");
      }
      return mapping.findForward("success");
   }

   public static String getVersion() { return "320.1"; }
}
