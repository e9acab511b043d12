package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.util.Date;
import java.util.Timer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;

/**
 * Struts action that logs the user off the MuseBridge and clears the per-user session attributes.
 */
public class MFLogoffAccountAction extends MFAction {
  /**
   *  #member
   *  #type Logger
   *  #desc MuseClient Logger
   */
  private static Logger mLog = Logger.getLogger(MFLogoffAccountAction.class.getName());

  /**
   *
   * #signature execute(ActionMapping, ActionForm, HttpServletRequest,
   *   HttpServletResponse)
   * #logic
   */
  public ActionForward execute(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response)
  throws Exception
  {
    Date requestDateTime = new Date();
    mLog.debug(" ");
    mLog.debug("MFLogoffAccountAction.execute(...) at "+requestDateTime.toString());

    // get servlet obj
    ActionServlet actionServlet = getServlet();
    // get context from servlet
    ServletContext application = actionServlet.getServletContext();
    // get session obj
    HttpSession session = request.getSession(true);

    // get language
    String sLanguage   = (String)session.getAttribute("language");
    // Defaults to "eng" when the session has no language yet.
    if (sLanguage==null)
    {
      sLanguage="eng";
    }

    // get language
    milstring oneLangMilString  = (milstring) application.getAttribute(sLanguage+"MilString");
 
    // get sReferenceID we'll assume messages will have same id.
    String sReferenceID = MFICEConnectUtil.getReferenceID();
     
    ICEConnect iceconnect = (ICEConnect) session.getAttribute("iceconnect");
    
    // The logoff result is not checked. The timer is cancelled and the attributes are removed
    // whether or not the bridge answered 402.
    if (iceconnect!=null)
    {
      // Before taking any other action, stop the session by logging off.
      // create logoff request object
      MFLogoffRequest  mfLogoffRequest = new MFLogoffRequest ();
      // populate request object with general fields
      mfLogoffRequest.buildRequest(sReferenceID);
      // create logoff instance
      MFLogoff  mfLogoff = new MFLogoff();
      // call logoff
      mfLogoff.logoff(iceconnect, mfLogoffRequest, sReferenceID);
    }

    Timer keepICEAliveTimer = (Timer) session.getAttribute("keepICEAliveTimer");
    if (keepICEAliveTimer!=null)
    {
      mLog.debug("keepICEAliveTimer exists");
      // Cancelling stops later keep-alive runs; a task already running finishes. Removing the
      // attribute afterwards means a later logoff does not find this cancelled timer.
      keepICEAliveTimer.cancel();
      session.removeAttribute("keepICEAliveTimer");
    }

    // delete key identifier for user's projects
    session.removeAttribute("accountid");
    // delete key identifier for current user
    session.removeAttribute("muselogoninfo");
    // delete CGI program authorizations required for that user
    session.removeAttribute("mfaccess");
    
    // return ActionForward to next page to show
    mLog.debug("returning success");
    // Always forwards to "success", even when the session had no connection. The "iceconnect"
    // attribute is left in the session.
    return mapping.findForward("success");

  } // end execute()


  /**
   * <p>
   * Returns Instrumentation Version String<br>
   * </p><br>
   * #return String<br>
   * #logic <br>
   * return string
   */
  public static String getVersion() {
    String sVersion = "$Revision: 320.26 $";
    int istart      = sVersion.indexOf(":") + 1;
    int iend       = sVersion.indexOf(" $");
    return sVersion.substring(istart, iend).trim();
  }
  
}
