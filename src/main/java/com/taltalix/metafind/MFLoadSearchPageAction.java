/*
 * Decides where a request to show a search page goes. In turn it checks that the application is
 * running, that the session holds an ICE connection and logon info, that the account has not
 * changed, that a valid search page type is known, and that access is granted. Each failed check
 * forwards to an error, connection, logon or verification mapping. Only a request that passes
 * every check has its stored searches and results cleaned up and reaches the success page for its
 * type. The language and the access result are kept in the session for later requests.
 */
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

public class MFLoadSearchPageAction extends MFAction
{

  static Class classRef;
  static {
    mLog = Logger.getLogger( (classRef==null ? (classRef=classForName("com.taltalix.metafind.MFLoadSearchPageAction")):classRef).getName() );
  }
  private static Logger mLog;

 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {

    Date requestDateTime = new Date();
    mLog.debug(" ");
    mLog.debug("MFLoadSearchPageAction.execute(...) at " + requestDateTime.toString() );

    ActionServlet actionServlet = getServlet();
    ServletContext application = actionServlet.getServletContext();
    HttpSession session = request.getSession(true);

    String message = null;
    // Always set passthrough to false.
    request.setAttribute("passthrough","false");

    // Language comes from the request, then the session, then defaults to "eng", and is written
    // back so later requests in the session keep it.
    String sLanguage = request.getParameter("language");
    if (sLanguage == null) {
      sLanguage = (String) session.getAttribute("language");
      if (sLanguage == null) {
        sLanguage = "eng";
      }
    }
    session.setAttribute("language", sLanguage);
    // May be null when no strings are loaded for the language; the messages below then stay in
    // their English form.
    milstring oneLangMilString = (milstring) application.getAttribute(sLanguage + "MilString" );

    /**
     * Check that metafind is online
     */
    String applicationStatus = (String) application.getAttribute("applicationstatus");
    // Only a status of exactly "not running", after trimming, blocks the request; a missing status
    // lets it go on.
    if ( applicationStatus != null && applicationStatus.trim().equals("not running") ) {
      // canned error message
      message = "Research Pro is NOT running";
      if (oneLangMilString != null) {
        // The English text is also the key used to look up its translation.
        message = oneLangMilString.getString(message);
      }

      mLog.fatal(message);
      request.setAttribute("mferrmsg", message);
      mLog.debug("returning errorfatal");
      return (mapping.findForward("errorfatal"));

    } else {
      /**
       * first: need to check connection
       */
      ICEConnect iceConnect = null;
      iceConnect = (ICEConnect) session.getAttribute("iceconnect");

      // If there isn't an IceConnect then get one.
      if (iceConnect == null) {
        /**
         * Connect to Muse
         */
        mLog.debug("returning connecttomusebridge");
        // Without a connection in the session none of the later checks run and the request goes to
        // the connect mapping.
        return (mapping.findForward("connecttomusebridge"));
      } else {

        /**
        * check whether we have already logged on with this account number; if we have
        * go directly to search page, otherwise the account needs to be logged on
        */
        MFMuseLogonInfo logonInfo = (MFMuseLogonInfo) session.getAttribute("muselogoninfo");

        if (logonInfo == null) {
          message = "Cannot access muselogoninfo from session";
          mLog.fatal(message);
          request.setAttribute("mferrmsg", message);
          mLog.debug("returning errorfatal");
          return (mapping.findForward("errorfatal"));
        } else {

          String sLoggedOnAccountID = logonInfo.getAccountID();
          mLog.debug("sLoggedOnAccountID " + sLoggedOnAccountID);

          String sNewAccountID = request.getParameter("accountid");
          // Example: logged on as A1, a request with accountid A2 goes to logon, while a request
          // with no accountid carries on as A1; a null logged-on account always goes to logon.
          if (sLoggedOnAccountID == null || ( sNewAccountID != null && !sLoggedOnAccountID.equals(sNewAccountID) )) {
            /**
             * new Account!
             */
            session.removeAttribute("mfaccess");
            // With mfaccess cleared, the access check below runs again for the account once it is
            // logged on.
            mLog.debug("account needs validation:  " + sNewAccountID );
            mLog.debug("returning logonaccount");
            return (mapping.findForward("logonaccount"));
          } else {
            /**
             * old Account and init\reload search page
             */
            String searchPage = request.getParameter("searchpage");
            mLog.debug("searchPage from request (searchpage) = " + searchPage);
            // Without a request parameter, the page saved by the verification branch below is
            // used, so a verified patron returns to the page first asked for.
            if (searchPage == null) {
              // no searchpage passed in
              // check for mfaccesssearchpage attribute in session
              // and use if there
              searchPage = (String) session.getAttribute("mfaccesssearchpage");
              if (searchPage == null) {
                message = (oneLangMilString != null) ? oneLangMilString.getString("No searchpage in request") : "No searchpage in request";
                mLog.fatal(message);
                request.setAttribute("mferrmsg", message);
                mLog.debug("returning errorfatal");
                return (mapping.findForward("errorfatal"));
              }
            }
            // Normalised so " Advanced " matches "advanced"; the same value also forms the forward
            // name at the end.
            searchPage = searchPage.trim().toLowerCase();
            if (
               !searchPage.equals("simple") &&
               !searchPage.equals("advanced") &&
               !searchPage.equals("tabbed")
               ) {
              message = (oneLangMilString != null ? oneLangMilString.getString("Invalid value for searchpage in request:  ") : "Invalid value for searchpage in request:  ") + searchPage;
              mLog.fatal(message);
              request.setAttribute("mferrmsg", message);
              mLog.debug("returning errorfatal");
              return (mapping.findForward("errorfatal"));
            }

            /**
             * bring authorization stage forward
             */
            String sAccess = (String) session.getAttribute("mfaccess");
            // The access result is computed once per session from the logged-on account and the
            // client IP, and reused until it is removed.
            if ( sAccess == null ||  sAccess.length() == 0 ) {
              String sRemoteIP = request.getRemoteAddr();
              sAccess = MFAccess.checkAccess(sLoggedOnAccountID, sRemoteIP);
              session.setAttribute("mfaccess", sAccess);
              mLog.debug("Initial MFAccess.checkAccess( " + sLoggedOnAccountID + ", " + sRemoteIP + " ) = " + sAccess );
            }

            // Codes starting 2001 or 2002 pass; a first digit of 0 or 1 is denied; 2000 needs
            // verification; any other code also falls through to the normal path.
            if (sAccess.substring(0,4).equals("2001") || sAccess.substring(0,4).equals("2002")) {
              /*
               * drop thru for further processing
               */
            } else if ( sAccess.substring(0, 1).equals("0") || sAccess.substring(0, 1).equals("1") ) {
              /**
               * access denied
               */
              String sErrorMsg = MFAccess.getBlockMessage(sAccess);
              mLog.fatal( sAccess + " | " + sErrorMsg );
              request.setAttribute( "mferrmsg", sErrorMsg );
              // Removing the cached result makes the next request check access again instead of
              // reusing the denial.
              session.removeAttribute("mfaccess");
              mLog.debug("returning errorfatal");
              return (mapping.findForward("errorfatal"));
            } else if ( sAccess.substring(0, 4).equals("2000") ) {
              /**
               * patron needs verification; remember where to return to
               **/
              mLog.debug("returning mfpverify");
              // Page type and account are saved so the request after verification can show the
              // search page without a searchpage parameter.
              session.setAttribute("mfaccesssearchpage", searchPage);
              session.setAttribute("mfaccessaccountid", sLoggedOnAccountID);
              return (mapping.findForward("mfpverify"));
            }

            /**
             * normal path thru here
             */
            MFCleanuperator.cleanupSearches(session);
            MFCleanuperator.cleanupResults(session);
            request.setAttribute("passthrough","false");

            // For example, searchPage "tabbed" gives the forward "successtabbedsearchpage".
            String returnToLabel = "success" + searchPage + "searchpage";
            mLog.debug("returning " + returnToLabel);
            return (mapping.findForward(returnToLabel));
          }  // end of whether new account ID
        }  // end of whether logonInfo is null
      }  // end of whether IceConnect is null
    }  // end of is Metafind online
 }  // end of execute
  public static String getVersion() {
    return "320.29";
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
