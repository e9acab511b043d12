/*
 * Handles a request by restarting a per-session background timer that keeps the session's ICE
 * connection usable, then forwards to either the search page or the results page. On each run the
 * timer task looks up the connection in the session. When that connection is no longer valid, the
 * task replaces it with a new one built from the stored logon info. It cancels its own timer when
 * there is no connection or no replacement can be made. The timer is kept in the session so the
 * next call can cancel it before scheduling a new one.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;

public class MFKeepICESessionAliveAction extends MFAction
{

  static Class classRef;
  static {
    mLog = Logger.getLogger( (classRef==null ? (classRef=classForName("com.taltalix.metafind.MFKeepICESessionAliveAction")):classRef).getName() );
  }
  static Logger mLog;

 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {

    Date requestDateTime = new Date();
    mLog.debug(" ");
    mLog.debug("MFKeepICESessionAliveAction.execute(...) at " + requestDateTime.toString() );
    ActionServlet actionServlet = getServlet();
    ServletContext application = actionServlet.getServletContext();
    HttpSession session = request.getSession(true);


    String sLanguage = (String) session.getAttribute("language");
    if (sLanguage == null) {
        sLanguage = "eng";
    }
    milstring oneLangMilString = (milstring) application.getAttribute(sLanguage + "MilString" );


    /**
     * TimerTask code to keep the muse session alive
     */
    Timer previousICEAliveTimer = (Timer) session.getAttribute("keepICEAliveTimer");
    // Cancelling the timer left by an earlier request keeps one keep-alive timer per session
    // instead of adding another on every call.
    if (previousICEAliveTimer != null) {
      previousICEAliveTimer.cancel();
    }
    // A daemon timer thread does not keep the JVM from exiting.
    Timer keepICEAliveTimer = new Timer(true); // make it a daemon
    TimerTask keepICEAliveTimerTask = new TimerTask() {
      public void run() {
        /**
         * If the session (tomcat) times out, this timer must be
         * canceled.
         */
        Date timerTaskDateTime = new Date();
        mLog.debug("in the timer task at " + timerTaskDateTime );
        // Read from the session on every run rather than captured once, so a connection stored by
        // a later request is the one checked.
        ICEConnect iceConnect = (ICEConnect) session.getAttribute("iceconnect");
        if (iceConnect == null) {
          mLog.debug("too late: tomcat session already timed out; iceConnect from session is null");
          keepICEAliveTimer.cancel();
        } else {
          mLog.debug("got here fast enough to prevent the session from timing out.");
          if ( !(MFICEConnectUtil.validConnection(iceConnect)) ) {
            /**
             * house keeping
             */
            MFICEConnectUtil.printDiagnostics(iceConnect);
            try {
              iceConnect.close();
            } catch (IOException ioe) {
              mLog.error(ioe);
            }
            /**
             * get a new connection
             */
            MFMuseLogonInfo logonInfo = (MFMuseLogonInfo) session.getAttribute("muselogoninfo");
            // The logon info saved in the session is reused to open the replacement; a null result
            // stops all further runs for this session.
            iceConnect = MFICEConnectUtil.getNewConnection(logonInfo);
            if (iceConnect == null) {
              mLog.debug("About transaction failed");
              keepICEAliveTimer.cancel();
            } else {
              mLog.debug("GOT NEW ICEConnect: " + iceConnect);
              // Storing the new connection lets later requests and later timer runs use it.
              session.setAttribute("iceconnect", iceConnect);
            }
          }
        }
      }
    };

    MFOptions mfOptions = MFOptions.getInstance();
    int shortestMuseTimeoutInSeconds = mfOptions.getShortestMuseTimeout();
    mLog.debug( "shortestMuseTimeoutInSeconds (before adjustment) = " + shortestMuseTimeoutInSeconds );
    // The check runs one minute before the shortest timeout when that timeout exceeds 60 seconds:
    // 300 becomes 240, giving a period of 240000 ms; values of 60 or less are used unchanged.
    if ( shortestMuseTimeoutInSeconds > 60 ){
      shortestMuseTimeoutInSeconds = shortestMuseTimeoutInSeconds - 60;
    }
    // Delay 0 runs the first check at once; Timer.schedule throws IllegalArgumentException for a
    // period of zero or less, which a timeout of 0 or below would give.
    keepICEAliveTimer.schedule(keepICEAliveTimerTask, 0, 1000*shortestMuseTimeoutInSeconds);
    session.setAttribute("keepICEAliveTimer", keepICEAliveTimer);


    /**
     * continue processing
     */
    String sPassthrough = request.getParameter("passthrough");
    // The passthrough flag is taken from the request parameters, then the request attributes, then
    // the session, whichever is first non-null.
    if ( sPassthrough == null ){
      sPassthrough = (String) request.getAttribute("passthrough");
    }
    if ( sPassthrough == null ){
      sPassthrough = (String) session.getAttribute("passthrough");
    }
     // Only "false", ignoring case and surrounding spaces, leads to the search page; any other
     // value, or none at all, goes to the results page.
     if (sPassthrough != null && sPassthrough.trim().toLowerCase().equals("false")){
      mLog.debug("returning returntosearchpage");
      return (mapping.findForward("returntosearchpage"));
    }
    mLog.debug("returning returntoresultspage");
    return (mapping.findForward("returntoresultspage"));

  }  // end of execute
    public static String getVersion() {
        return "320.5";
    }
    static Class classForName(String pClassName)
      {
        try
        {
          return Class.forName(pClassName);
        }
        catch (ClassNotFoundException cnfe)
        {
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
}
