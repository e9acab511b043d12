/*
 * Serves a request for the next page of search results, either for one resource tab or for
 * AllResources. It first makes sure the session's ICE connection is usable, reconnecting from
 * stored logon info when needed, then finds the session's search map and the page navigator for
 * the resource. When the requested start index moves forward, it updates the navigator. If the
 * next two pages are not already cached, it restarts the relevant searches from each navigator's
 * next batch start. It then forwards to the standard or tabbed results view, or to an error
 * forward when a step fails.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;

public class MFGetNextPageAction extends MFAction
{
    private static Logger mLog =
        Logger.getLogger( MFGetNextPageAction.class );

    /**
     * Forwards to errorfatal for a failed reconnect or a missing navigator or search, and to
     * returntosearchpage when no search map is stored. Otherwise it forwards to
     * successresultsstandard for AllResources and to successresultstabbed for any other resource.
     */
    public ActionForward execute (
        ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        String sResource;
        int nStartIndex;
        HttpSession session = request.getSession( true );
        ServletContext application = servlet.getServletContext();
        String sLanguage = (String )session.getAttribute( "language" );
        milstring milString = (milstring )application.getAttribute(
                                           sLanguage + "MilString" );
        // Might it be time for a new connection?  Check connection first!
        ICEConnect iceConnect =
            (ICEConnect )session.getAttribute( "iceconnect" );

        if (!MFICEConnectUtil.validConnection( iceConnect )) {
            MFICEConnectUtil.printDiagnostics( iceConnect );

            // The session may hold no connection at all, so close is called only on a real object.
            if (iceConnect != null)
                iceConnect.close();
            MFMuseLogonInfo logonInfo =
                (MFMuseLogonInfo)session.getAttribute( "muselogoninfo" );
            iceConnect = MFICEConnectUtil.getNewConnection( logonInfo );

            if (iceConnect == null) {
                // Tell the user to wait a moment and then
                // establish a new session.
                String sSearchPage =
                    (String )session.getAttribute( "searchpage" );
                // The message puts the account password in as %0 and the URL-encoded search page
                // as %1 inside a reconnect link; String.valueOf turns a missing search page into
                // the text null so the encoding does not fail.
                String sMessage = milString.format(
                                      "Your session has been interrupted.  Please wait one moment, and then click <a href=\"/iii/mfrpro/connectToMuseBridge.do?accountpassword=%0&searchpage=%1\">here</a> to establish a new session.",

                                      new Object[] { logonInfo.getAccountPassword(), URLEncoder.encode( String.valueOf( sSearchPage ), "UTF-8" ) } );
                // The message holds the account password, so it is not logged.
                mLog.fatal( "Unable to get a new ICEConnect" );
                request.setAttribute( "mferrmsg", sMessage );
                mLog.debug( "returning errorfatal" );
                return (mapping.findForward( "errorfatal" ));
            } // end if

            mLog.debug( "GOT NEW ICEConnect: " + iceConnect );
            session.setAttribute( "iceconnect", iceConnect );
        } // end if

        request.setAttribute( "winningresource",
                              "notneeded" );

        sResource = request.getParameter( "resource" );
        mLog.debug( "sResource: " + sResource );

        Map mSearchMgr = (Map )session.getAttribute( "mfsearchmgr" );

        // With no search map there is nothing to page through, so leftover search and result state
        // is cleared and the user is sent back to the search page.
        if (mSearchMgr == null) {
            MFCleanuperator.cleanupSearches( session );
            MFCleanuperator.cleanupResults( session );
            String message =
                "No current search";
            request.setAttribute( "mferrmsg", message );
            mLog.debug( message );
            mLog.debug( "returning returntosearchpage" );

            return (mapping.findForward( "returntosearchpage" ));
        } // end if

        Map mNavigators =
            (Map )session.getAttribute( "mfnavigatormap" );

        if (mNavigators == null) {
            String message =
                "no navigator map for " + sResource;
            mLog.error( message );
            // The raw resource name goes only to the log; the copy shown to the user passes
            // through ResponseUtils.filter, which escapes HTML special characters.
            request.setAttribute( "mferrmsg",
                "no navigator map for " + ResponseUtils.filter( sResource ) );
            return (mapping.findForward( "errorfatal" ));
        } // end if

        MFPageNavigator nav =
            (MFPageNavigator )mNavigators.get( sResource );

        if (nav == null) {
            String message =
                "no page navigator for " + sResource;
            mLog.error( message );
            request.setAttribute( "mferrmsg",
                "no page navigator for " + ResponseUtils.filter( sResource ) );
            return (mapping.findForward( "errorfatal" ));
        } // end if

        nStartIndex = getIntParameter( "startindex", request );
        mLog.debug( "startindex: " + nStartIndex );
        // is startIndex bogus?
        // could it be that two people are looking at same page
        // and now one has clicked "next page" and the other wants to
        // see the page they did just moments ago?  in any event,
        // startIndex should be incrementing.

        if (nav.getStartIndex() < nStartIndex) {
            // Only a forward move is honoured. With the navigator at 20, a request for 40 moves it
            // to 40, while a repeated or older request for 20 leaves it at 20 and the current page
            // is shown again.
            nav.setStartIndex( nStartIndex );

            boolean bNext2PagesCached = nav.hasNext2PagesCached();

            // Fetching is skipped while the navigator already holds the next two pages, so paging
            // within cached records starts no search.
            if (!bNext2PagesCached) {
                mLog.debug( "Getting new records for " + sResource );

                if (sResource.equals( "AllResources" ))
                    getNextBatchForAll( mSearchMgr, mNavigators );
                else {
                    MFSearch mSearch = (MFSearch )mSearchMgr.get(
                                                                     sResource );

                    if (mSearch == null) {
                        String message =
                            "no search manager for " + sResource;
                        mLog.error( message );
                        request.setAttribute( "mferrmsg",
                            "no search manager for " + ResponseUtils.filter( sResource ) );
                        return (mapping.findForward( "errorfatal" ));
                    } // end if

                    boolean bAtEOF = mSearch.atEOF();
                    boolean bSearchInProgress =
                        mSearch.searchInProgress();

                    // A search that has reached its end or is still running is not restarted.
                    if (!bAtEOF && !bSearchInProgress)
                        getNextBatchForResource( sResource, mSearch, nav );
                } // end if
            } // end if
        }
        else
            mLog.debug( "bogus nStartIndex for next page: reloading current page" );

        // The view receives the navigator's effective start index, which stays unchanged after a
        // stale request.
        request.setAttribute(
            "startindex", new Integer( nav.getStartIndex() ) );

        if (sResource.equals( "AllResources" )) {
            mLog.debug( "returning successresultsstandard" );
            return (mapping.findForward( "successresultsstandard" ));
        }
        else {
            // Only the tabbed path records in the session which resource tab is active.
            session.setAttribute( "activetab", sResource );
            mLog.debug( "returning successresultstabbed" );
            return (mapping.findForward( "successresultstabbed" ));
        } // end if
    } // end execute

    /**
     * Moves the search's start index to the navigator's next batch start and then starts the
     * search again from there.
     */
    private void getNextBatchForResource(
        String sResource, MFSearch mSearch, MFPageNavigator nav )
    {
        mLog.debug( "getting next batch for [" + sResource
                           + "] starting with record index: ["
                           + nav.getNextBatchStart()
                           + "]" );
        // start search from the next batch start
        mSearch.setStartIndex( nav.getNextBatchStart() );
        mSearch.startSearch();
    } // end getNextBatchForResource

    /**
     * Used for AllResources: walks every resource in the search map and, for each one that is
     * neither at EOF nor already searching, requests a new batch using the navigator stored under
     * the same key.
     */
    private void getNextBatchForAll(
        Map mSearchMgr, Map mPageNavigators )
    {
        MFSearch mSearch = null;
        MFPageNavigator nav;
        String sResource;

        // Construct a list of this map's keys
        List list = new ArrayList( mSearchMgr.keySet() );
        // Iterates over a copy of the key set taken first, not over the live map's key view.
        ListIterator iter = list.listIterator();

        while (iter.hasNext()) {
            sResource = (String )iter.next();
            mSearch = (MFSearch )mSearchMgr.get( sResource );
            nav =
                (MFPageNavigator )mPageNavigators.get( sResource );
            boolean bAtEOF = mSearch.atEOF();
            boolean bSearchInProgress =
                mSearch.searchInProgress();

            if (!bAtEOF && !bSearchInProgress)
                getNextBatchForResource( sResource, mSearch, nav );
        } // end while
    } // end getNextBatchForAll

    public static String getVersion() { return (mVersion); }
    private static final String mVersion="320.17";
}
