package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that checks the account, logs it onto the MuseBridge through the ICEConnect
 * already in the session, and records the account in the session.
 */
public class MFLogonAccountAction extends MFAction {
  /**
   *  #member
   *  #type Logger
   *  #desc MuseClient Logger
   */
  private static Logger mLog = Logger.getLogger(MFLogonAccountAction.class.getName());


  public ActionForward execute(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response)
  throws Exception
  {
    Date requestDateTime = new Date();
    mLog.debug(" ");
    mLog.debug("MFLogonAccountAction.execute(...) at "+requestDateTime.toString());
  
    // get session obj
    HttpSession session = request.getSession(true);
    // grab servlet context
    ServletContext application = servlet.getServletContext(); 

    // either grab language the user selected or from session
    String sLanguage   = request.getParameter("language");
    // if no language selected,  take the session language
    if (sLanguage==null)
    {
      // Precedence is request parameter, then session, then "eng". The chosen value is written
      // back to the session.
      sLanguage   = (String)session.getAttribute("language");
      // if never in session,  then default to eng
      if (sLanguage==null)
      {
        sLanguage="eng";
      }
    }
    
    // get language
    milstring  oneLangMilString  = (milstring) application.getAttribute(sLanguage+"MilString");
    // if no string table for that language,  then default to eng
    if (oneLangMilString==null)
    {
      sLanguage="eng";
      oneLangMilString  = (milstring) application.getAttribute(sLanguage+"MilString");
    }
    // set language
    session.setAttribute("language", sLanguage);

    String applicationStatus = (String) application.getAttribute("applicationstatus");
    if (applicationStatus != null && applicationStatus.trim().equals("not running"))
    {
      String message = MFCommonUtil.METAFIND_NOT_RUNNING;
      if (oneLangMilString != null)
      {
        message = oneLangMilString.getString(message);
      }
      mLog.fatal(message);
      request.setAttribute("mferrmsg", message);
      return mapping.findForward("errorfatal");
    }
 
    // see if we did make one before
    ICEConnect iceconnect = (ICEConnect) session.getAttribute("iceconnect");
 
    // grab account's info from web page
    String sAccountID          = request.getParameter("accountid");
    // A missing or empty accountid parameter falls back to the session value. The password has no
    // fallback, and an empty password passes the null check below.
    if (sAccountID==null || sAccountID.length()==0)
    {
      // grab account's info from session 
      sAccountID         = (String) session.getAttribute("accountid");
    }
    
    String sAccountPassword  = request.getParameter("accountpassword");
    if (sAccountID==null || sAccountPassword==null)
    {
      String message   = oneLangMilString.getString("Authentication failed: Missing account id or password");
      mLog.fatal(message);
      request.setAttribute("mferrmsg", message);
      return mapping.findForward("errorfatal");
    }
   
    // valid ID and password,  then we've validated the account
    boolean rc = MFCommonUtil.isValidAccount(sAccountID,sAccountPassword);
    // if bad account,  then make sure alert librarian 
    // as well as the user
    if (!rc)
    {
      // The account is checked locally before any bridge traffic. When a connection exists, the
      // forward is "disconnect" rather than "errorfatal".
      String message = oneLangMilString.getString("Invalid Research Pro account specified.  Please contact your librarian for assistance.");
      mLog.fatal(message);
      request.setAttribute("mferrmsg",message);
      // end session
      if (iceconnect != null)
      {
        mLog.debug("disconnecting from bridge");
        return mapping.findForward("disconnect");
      }
      return mapping.findForward("errorfatal");
    }

    // get sReferenceID, we'll use this as the source
    String sReferenceID    = MFICEConnectUtil.getReferenceID();

    // if coudn't make it,  that's a bad thing :)
    if (iceconnect ==null)
    {
      // The connection is never created here; it must already be in the session under
      // "iceconnect".
      String message = oneLangMilString.getString("ICEConnect could not be made.");
      mLog.fatal(message);
      request.setAttribute("mferrmsg",message);
      return mapping.findForward("errorfatal");
    }

    // pop obj, this request will be builde
    MFLogonRequest mfLogonRequest = new MFLogonRequest();
    // The boolean from buildRequest is ignored. Only the logon result decides the forward.
    mfLogonRequest.buildRequest(sReferenceID, sAccountID, sAccountPassword);
    // logon object obj
    MFLogon        mfLogon        = new MFLogon();
    // logon to server and retrieve success/failure
    boolean bRC                   = mfLogon.logon(iceconnect, mfLogonRequest, sReferenceID);
    // exit upon login failure
    if (!bRC)
    {
      String message = oneLangMilString.getString("Can't logon");
      mLog.fatal(message);
      request.setAttribute("mferrmsg",message);
      return mapping.findForward("errorfatal");
    }
      
    // create session id to index user's account
    session.setAttribute("accountid", sAccountID);
    // load loginfo for this user,  for muse
    String sHost = (String) application.getAttribute("musebridgehost");
    // accountid and muselogoninfo are set only after a 402 logon; MFLogoffAccountAction removes
    // both. Host and port are passed on as read, even if null.
    String sPort = (String) application.getAttribute("musebridgeport");
    // The logon info keeps the password in the session, so later requests can reuse it.
    MFMuseLogonInfo   logoninfo  = new MFMuseLogonInfo(sAccountID, sAccountPassword, sHost, sPort);
    // store login info for user in session,  so servlet doesn't have to create
    session.setAttribute("muselogoninfo", logoninfo);
      
    mLog.debug("returning success");
    // show directory (lockout item)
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
    // "$Revision: 320.34 $" gives "320.34".
    String sVersion = "$Revision: 320.34 $";
    int istart      = sVersion.indexOf(":") + 1;
    int iend       = sVersion.indexOf(" $");
    return sVersion.substring(istart, iend).trim();
  }
  
}
