/*
 * Answers a keep-alive request by writing a bare text token, sessionYESextended or
 * sessionNOTextended, straight to the response instead of forwarding to a page. The session's
 * stored ICE connection decides the outcome. If there is none, the session has already lapsed. A
 * stale connection is closed and replaced from the session's logon info before success is
 * reported, and a failed replacement reports failure.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.io.OutputStream;
import java.io.PrintStream;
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
 * MFExtendSessionInMainAction is an <strong>Action</strong> that
 *  performs an ICE transaction to extend the session.
 *
 */
public class MFExtendSessionInMainAction extends MFAction
{
    private static Logger mLog = Logger.getLogger( MFExtendSessionInMainAction.class );

    /**
     * Returns null in every branch, so Struts performs no forward; the caller reads only the token
     * printed to the response output stream.
     */
    public ActionForward execute (ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // Record current time
        Date requestDateTime = new java.util.Date();
        mLog.debug( " " );
        mLog.debug( "MFExtendSessionInMainAction.execute(...) at " + requestDateTime.toString() );
        milstring oneLangMilString;
        OutputStream someOutputStream;
        PrintStream somePrintStream;
        ActionServlet actionServlet = getServlet();
        ServletContext application = actionServlet.getServletContext();
        // Passing true creates a fresh session when the old one has expired; such a session holds
        // no iceconnect attribute, which sends execution into the not-extended branch below.
        HttpSession session = request.getSession( true );
        String sLanguage = (String )session.getAttribute( "language" );

        // A session with no chosen language falls back to the eng string table.
        if (sLanguage == null)
            sLanguage = "eng";

        oneLangMilString = (milstring )application.getAttribute( sLanguage + "MilString" );

        someOutputStream = response.getOutputStream();
        somePrintStream = new PrintStream( someOutputStream );

        ICEConnect iceConnect = (ICEConnect )session.getAttribute( "iceconnect" );

        // A missing connection is taken to mean the session timed out before this request arrived,
        // and nothing is reconnected.
        if (iceConnect == null) {
            mLog.debug( "too late:  session already timed out." );
            mLog.debug( "sessionNOTextended" );

            somePrintStream.print( "sessionNOTextended" );
        } else {
            mLog.debug( "got here fast enough to prevent the session from timing out." );
            
            // Might it be time for a new connection?  Check connection first!
            if (!MFICEConnectUtil.validConnection( iceConnect )) {
                // The stale connection is logged and closed before a replacement is requested, so
                // it is not left open alongside the new one.
                MFICEConnectUtil.printDiagnostics( iceConnect );
                iceConnect.close();
                
                MFMuseLogonInfo logonInfo =
                    (MFMuseLogonInfo)session.getAttribute( "muselogoninfo" );

                // Reconnects with the logon details saved in the session; a null result means the
                // reconnect failed.
                iceConnect = MFICEConnectUtil.getNewConnection( logonInfo );

                if (iceConnect == null) {
                    String message = oneLangMilString.getString(
                                         "Can't do about transaction to extend ICE session" );
                    mLog.fatal( message );

                    mLog.debug( "sessionNOTextended" );

                    somePrintStream.print( "sessionNOTextended" );
                    return (null);
                }

                mLog.debug( "GOT NEW ICEConnect: " + iceConnect );
                // Storing the replacement under the same key lets later actions in this session
                // reuse it.
                session.setAttribute( "iceconnect", iceConnect );
            }

            mLog.debug( "sessionYESextended" );

            somePrintStream.print( "sessionYESextended" );
        }

        return (null);
    }

    public static String getVersion() { return (mVersion); }
    private static final String mVersion="320.1";
}
