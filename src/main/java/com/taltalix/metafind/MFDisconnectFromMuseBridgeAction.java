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
import org.apache.struts.action.ActionServlet;

/* the purpose of this jsp/action/whatever is to disconnect the session */

public class MFDisconnectFromMuseBridgeAction extends MFAction {

    private static Logger mLog = Logger.getLogger( MFDisconnectFromMuseBridgeAction.class.getName() );


    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded, or <code>null</code> if the response has
     * already been completed.
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm associated with this instance (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     * @exception Exception if business logic throws an exception
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) throws Exception {

        Date requestDateTime = new Date();

        mLog.debug( " " );
        mLog.debug( "MFDisconnectFromMuseBridgeAction.execute(...) at " + requestDateTime.toString() );

        ActionServlet actionServlet     = getServlet();
        ServletContext application      = actionServlet.getServletContext();
        // Creating a session when none exists means a missing connection simply skips the close
        // below.
        HttpSession session             = request.getSession( true  );

        String sErrMsg = (String)request.getAttribute( "mferrmsg" );

        // Falls back to "eng" when the session carries no language.
        String sLanguage = (String)session.getAttribute( "language" );
        if ( sLanguage == null ) {
            sLanguage = "eng";
        }

        milstring oneLangMilString =
            (milstring)application.getAttribute( sLanguage + "MilString" );


        // The connection is closed before any forward or redirect, so it is released even when an
        // error page follows.
        ICEConnect iceConnect = (ICEConnect)session.getAttribute( "iceconnect" );
        if ( iceConnect != null ) {
            iceConnect.close();
            session.removeAttribute( "iceconnect" );
            mLog.debug( "iceConnect closed; iceconnect removed from session" );
        }

        MFOptions mfOptions = MFOptions.getInstance();

        String timeOutDestinationURL = null;
        timeOutDestinationURL = mfOptions.getOption( "MF_SCREEN_TIMEOUT_URL" );

        // An error message set by an earlier step takes priority over the timeout redirect and
        // leads to the fatal error page.
        if ( sErrMsg != null  &&  sErrMsg.length() > 0 ) {
            request.setAttribute( "mferrmsg", sErrMsg );
            return ( mapping.findForward( "errorfatal" ) );
        }

        // When MF_SCREEN_TIMEOUT_URL is set, the redirect completes the response, so null is
        // returned as Struts expects. Otherwise the "success" forward is used.
        if ( timeOutDestinationURL != null ) {
            response.sendRedirect( timeOutDestinationURL );
            mLog.debug( "using sendRedirect to " + timeOutDestinationURL );
            return null;
        } else {
            mLog.debug( "returning success" );
            return ( mapping.findForward( "success" ) );
        }

    }


    /** Method to get the current version
     *
     */
    public static String getVersion() {
        return "320.16";
    }


}
