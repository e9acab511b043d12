/*
 * Opens a connection to the Muse Bridge server whose host and port are read from servlet context
 * attributes, and keeps it in the HTTP session under "iceconnect". The page language is resolved
 * first, because it picks the milstring table used to localize every error message. Any failure
 * puts the message in the "mferrmsg" request attribute and forwards to "errorfatal"; otherwise it
 * forwards to "success". A different connection already held by the session has its socket closed
 * before it is replaced.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.net.Socket;
import java.util.Date;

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
 * Action class for connecting the user to Muse Bridge.
 *
 */
public class MFConnectToMuseBridgeAction extends MFAction {

  private static Logger mLog = Logger.getLogger(MFConnectToMuseBridgeAction.class.getName());

  /**
   * Creates a connection to the Muse Bridge server with the host and port
   * defined as application-level config params.
   * 
   * If successful, the connection is stored in the session and "success" is returned.
   * If unsuccessful, the error page is returned.
   *
   */
  public ActionForward execute(
      ActionMapping mapping, 
      ActionForm form, 
      HttpServletRequest request, 
      HttpServletResponse response)
      throws Exception {

    // The timestamp is used only for the debug log line.
    Date requestDateTime = new Date();

    mLog.debug(" ");
    mLog.debug("MFConnectToMuseBridgeAction.execute(...) at " + requestDateTime.toString());

    ActionServlet actionServlet = getServlet();
    ServletContext application = actionServlet.getServletContext();

    // Passing true creates a session if none exists, so the language and connection can always be
    // stored.
    HttpSession session = request.getSession(true);

    // The request parameter wins, then the session value, then "eng".
    String sLanguage = request.getParameter("language");
    if (sLanguage == null) {
      sLanguage = (String) session.getAttribute("language");
      if (sLanguage == null) {
        sLanguage = "eng";
      }
    }

    // If no milstring is registered for the chosen language, it falls back to "eng". For example,
    // "fre" with no "freMilString" attribute ends up as "eng".
    milstring milString = (milstring) application.getAttribute(sLanguage + "MilString");
    if (milString == null) {
      sLanguage = "eng";
      milString = (milstring) application.getAttribute(sLanguage + "MilString");
    }
    // The resolved language is saved so later requests without a language parameter reuse it.
    session.setAttribute("language", sLanguage);

    String applicationStatus = (String) application.getAttribute("applicationstatus");
    // Only the exact trimmed text "not running" stops the action; a missing status is treated as
    // running.
    if (applicationStatus != null && applicationStatus.trim().equals("not running")) {
      String message = MFCommonUtil.METAFIND_NOT_RUNNING;
      if (milString != null) {
        message = milString.getString(message);
      }
      mLog.fatal(message);
      request.setAttribute("mferrmsg", message);
      mLog.debug("returning errorfatal");
      return mapping.findForward("errorfatal");
    }
    
    String sMuseBridgeHost = (String) application.getAttribute("musebridgehost");
    String sMuseBridgePort = (String) application.getAttribute("musebridgeport");
    mLog.info("using host " + sMuseBridgeHost + " and port " + sMuseBridgePort);
    
    ICEConnect iceConnect = null;
    int iMuseBridgePort;
    try {
      // A missing (null) or non-numeric port string throws NumberFormatException, which leads to
      // the "errorfatal" forward.
      iMuseBridgePort = new Integer(sMuseBridgePort); 
    } catch (NumberFormatException nfe) {
      String message = milString.getString("Unable to connect to Muse Bridge -- no port.");
      mLog.fatal(message);
      request.setAttribute("mferrmsg", message);     
      mLog.debug("returning errorfatal");  
      return mapping.findForward("errorfatal");
    }
    iceConnect = new ICEConnect(sMuseBridgeHost, iMuseBridgePort);
    if (iceConnect == null) {
      String message = milString.getString("Unable to connect to Muse Bridge.");
      mLog.fatal(message);
      request.setAttribute("mferrmsg", message);     
      mLog.debug("returning errorfatal");  
      return mapping.findForward("errorfatal");
    } else {
      mLog.debug("setting keepAlive to true");
      // Keep-alive is set so the session-held socket stays usable between requests.
      Socket sock = iceConnect.getSocket();
      sock.setKeepAlive(true);
    }
    Object previous = session.getAttribute("iceconnect");
    // The identity check keeps the socket open when the same connection object is stored again.
    if (previous instanceof ICEConnect && previous != iceConnect) {
      Socket oldSock = ((ICEConnect) previous).getSocket();
      if (oldSock != null) {
        try {
          oldSock.close();
        } catch (Exception e) {
          // A close failure is only logged, so a broken old connection never prevents storing the
          // new one.
          mLog.debug("closing previous iceconnect failed: " + e);
        }
      }
    }
    mLog.debug("adding iceconnect: " + iceConnect);
    session.setAttribute("iceconnect", iceConnect);
    
    mLog.debug("returning success");  
    return mapping.findForward("success");
      
  }

  public static String getVersion() {
    return "320.18";
  }
  
}
