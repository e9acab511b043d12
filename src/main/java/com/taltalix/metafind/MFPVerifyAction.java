/*
 * Handles the patron verification form: it settles the session language, gathers name, barcode and
 * optional PIN from the request, and asks MFAccess.checkLogin whether the patron may search under
 * the session's account from the remote IP. The returned code is kept in the session under
 * mfaccess, and its prefix picks the Struts forward: 2002 returns the patron to the results or
 * search page, 3000 shows the form again with a message, and any other code leads to the fatal
 * error page.
 */
package com.taltalix.metafind;

import com.taltalix.eo;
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
 * 
 * Provides the interface between the web page(s) and the PVerify module.
 * This class extends MFAction.
 * @see         MFAction
 */
public class MFPVerifyAction extends MFAction {

    private static Logger mLog = Logger.getLogger(MFPVerifyAction.class);

    private static final String m_ver="320.7";

    /**
     * Returns software version.
     * @return string with software version
     */
    public static String getVersion() { return m_ver; }

    /**
     * Dispatches request to PVerify module and then routes the response back to the requester.
     * @param mapping the Struts mapping
     * @param form the Struts form
     * @param request the servlet request
     * @param response the servlet response
     * @return ActionForward containing the next web page
     */
    public ActionForward execute(ActionMapping mapping,
                             ActionForm form, 
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception
    {
        Date requestDateTime = new Date();        
        mLog.debug(" ");
        mLog.debug("MFPVerifyAction.execute(...) at " + requestDateTime.toString());

        // Creates a session if none exists, since the language, name and access result are all
        // stored there.
        HttpSession session = request.getSession(true);
        ServletContext application = servlet.getServletContext();

        // establish language

        String sLanguage = request.getParameter("language");
        // The request parameter wins, then the session value, then "eng"; storing it afterwards
        // lets later requests without the parameter keep the same language.
        if (sLanguage == null) {
            sLanguage = (String) session.getAttribute("language");
            if (sLanguage == null) {
                sLanguage = "eng";
            }
        }
        session.setAttribute("language", sLanguage);
        // Looked up by language prefix, e.g. "fre" reads the freMilString attribute; it may be
        // null, which the search-page error below allows for.
        milstring oneLangMilString = (milstring)application.getAttribute(sLanguage + "MilString");

        String sReturn = null;

        // take the patron name only when MF_FAKE_VERIFYPATRON_IND6 starts with 'n'
        
        String sPatronName = "";
        // Only an option value starting with n or N, such as "No", reads mfname; otherwise the
        // name stays empty and an empty string is stored in the session.
        if (((MFOptions.getInstance().getOption("MF_FAKE_VERIFYPATRON_IND6")).toLowerCase()).charAt(0) == 'n') {
            sPatronName = request.getParameter("mfname");
        }
        session.setAttribute("mfname", sPatronName);

        String sPatronBarcode = request.getParameter("mfbarcode");

        // The PIN is read only when the patron_pin switch is on, which defaults to off; otherwise
        // an empty PIN is passed to checkLogin.
        boolean bEo_patron_pin = eo.getEOBoolean("patron_pin", false);

        String sPatronPin = "";
        if (bEo_patron_pin == true) {
            sPatronPin = request.getParameter("mfpin");
        }

        // The account comes from the session, not from the request.
        String sAccountId = (String)session.getAttribute("mfaccessaccountid");

        String sRemoteIP = request.getRemoteAddr();

        sReturn = MFAccess.checkLogin(sAccountId, sRemoteIP, sPatronName, sPatronBarcode, sPatronPin);

        // Stored before branching; only the 3000 branch removes it again, so a granted or blocked
        // result stays in the session.
        session.setAttribute("mfaccess", sReturn);

        if (sReturn.startsWith("2002")) // request for service was approved.
        {
            mLog.info("Access GRANTED to patron " + sPatronName + " with barcode " + sPatronBarcode + " at account " + sAccountId + " from remote ip "  + sRemoteIP);
            String sSearchPage = (String) session.getAttribute("mfaccesssearchpage");
            String sPass = (String) session.getAttribute("mfaccesspassthrough");   
            // Pass-through case: searchtype is copied from the session into the request for the
            // results page, and pass-through and mfname are cleared so they do not carry over to
            // the next verification.
            if ((sPass != null) && (sPass.equals("true"))) {
                request.setAttribute("searchtype", session.getAttribute("searchtype"));
                session.removeAttribute("mfaccesspassthrough");
                session.removeAttribute("mfname");
                mLog.debug("returning returntoresultspage");
                return mapping.findForward("returntoresultspage");
            } else if (sSearchPage == null) {
                String sError = (oneLangMilString != null) ? oneLangMilString.getString("No searchpage in request") : "No searchpage in request";
                mLog.fatal(sError);
                request.setAttribute("mferrmsg", sError);
                mLog.debug("returning errorfatal");
                return mapping.findForward("errorfatal");
            } else {
                request.setAttribute("searchpage", sSearchPage);
                mLog.debug("returning returntosearchpage");
                return mapping.findForward("returntosearchpage");
            }
        } else if (sReturn.startsWith("3000")) {
            mLog.info("Access DENIED to patron " + sPatronName + " with barcode " + sPatronBarcode + " at account " + sAccountId + " from remote ip " + sRemoteIP); 
            // The denial text comes from the options, and removing mfaccess leaves no access
            // result in the session after a failed attempt.
            String sInvalidMsg = MFOptions.getInstance().getOptionTokenDefault("MF_PVERIFY_INVALID_MSG");
            request.setAttribute("mferrmsg", sInvalidMsg);
            session.removeAttribute("mfaccess");
            mLog.debug("returning mfpverify");
            return mapping.findForward("mfpverify");
        } else {
            // Any code starting with neither 2002 nor 3000 is turned into a message by
            // MFAccess.getBlockMessage and shown on the fatal page.
            String sError = MFAccess.getBlockMessage(sReturn);
            mLog.fatal(sError);
            request.setAttribute("mferrmsg", sError);
            mLog.debug("returning errorfatal");
            return mapping.findForward("errorfatal");
        }
    }
    
}
