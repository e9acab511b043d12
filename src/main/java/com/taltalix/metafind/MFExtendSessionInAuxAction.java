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

/* the purpose of this jsp/action/whatever is to simply have a place to jump to
 * in order to keep the ICE session valid; an invalid connection is replaced
 * by a new one.
 */

public class MFExtendSessionInAuxAction extends MFAction {

    private static Logger mLog = Logger.getLogger( MFExtendSessionInAuxAction.class.getName() );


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
    public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response
    ) throws Exception {

        Date requestDateTime = new Date();

        mLog.debug( " " );
        mLog.debug( "MFExtendSessionInAuxAction.execute(...) at " + requestDateTime.toString() );

        ActionServlet actionServlet = getServlet();

        ServletContext application = actionServlet.getServletContext();
        // getSession(true) never returns null. A new session has no connection, so it ends in the
        // expired branch below.
        HttpSession session = request.getSession( true  );

        String sLanguage = (String)session.getAttribute( "language" );
        if ( sLanguage == null ) {
            sLanguage = "eng";
        }

        // Used only for the failure message when a new connection cannot be made.
        milstring oneLangMilString =
            (milstring)application.getAttribute( sLanguage + "MilString" );

        ICEConnect iceConnect = (ICEConnect)session.getAttribute( "iceconnect" );

        // No connection in the session means it has already expired; this is reported as
        // non-fatal.
        if ( iceConnect == null ) {
            mLog.debug( "too late:  session already timed out." );
            mLog.debug( "returning errornonfatal" );
            return ( mapping.findForward( "errornonfatal" ) );
        }

        mLog.debug( "got here fast enough to prevent the session from timing out." );

        // A stale connection is closed and rebuilt from the logon info kept in the session.
        if ( ! MFICEConnectUtil.validConnection( iceConnect ) ) {
            MFICEConnectUtil.printDiagnostics( iceConnect );
            iceConnect.close();

            MFMuseLogonInfo logonInfo = (MFMuseLogonInfo)session.getAttribute( "muselogoninfo" );

            iceConnect = MFICEConnectUtil.getNewConnection( logonInfo );

            // If no new connection can be made, the localized message is stored as mferrmsg for
            // the fatal error page.
            if ( iceConnect == null ) {
                String message = oneLangMilString.getString( "Can't do about transaction to extend ICE session" );
                mLog.fatal( message );
                request.setAttribute( "mferrmsg", message );
                return ( mapping.findForward( "errorfatal" ) );
            }
            else {
                mLog.debug( "GOT NEW ICEConnect: " + iceConnect );
                // it is crucial that the session has the newly-connected iceConnect:
                session.setAttribute( "iceconnect", iceConnect );
            }
        }


        mLog.debug( "returning success" );
        return ( mapping.findForward( "success" ) );

    }



    /** Method to get the current version
     *
     */
    public static String getVersion() {
        return "320.8";
    }


}
