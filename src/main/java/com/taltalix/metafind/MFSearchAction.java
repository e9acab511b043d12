package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MFSearchAction extends MFAction {

    static Class mfSearchActionClass;

    private static Logger mLog = Logger.getLogger((mfSearchActionClass == null ? mfSearchActionClass = classForName("com.taltalix.metafind.MFSearchAction") : mfSearchActionClass).getName());

	//Constants-----------------------------------------------------------------

	private static final String
		INVALID_ACCOUNT = "Invalid Research Pro account specified.  Please contact your librarian for assistance."
		;

	//Methods-------------------------------------------------------------------

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws Exception {

        Date requestDateTime = new Date();
        mLog.debug(" ");
		mLog.debug("timestamp: " + requestDateTime.toString());

		//initializing variables
		request.setAttribute("winningresource", "notset");

		HttpSession session = request.getSession(true);
		ServletContext application = servlet.getServletContext();
		String sLanguage = (String)session.getAttribute("language");
		if (sLanguage == null) {
			sLanguage = request.getParameter("language");
			if (sLanguage == null) {
				sLanguage = "eng";
			}
		}

		// Get the milstring object to translate the strings with.
		milstring oneLangMilString = (milstring)application.getAttribute(sLanguage+"MilString");

		// If we're not running, bomb out.
		String applicationStatus = (String)application.getAttribute("applicationstatus");
		if (applicationStatus != null && applicationStatus.trim().equals("not running")) {
			String message = "Research Pro is NOT running";
			if (oneLangMilString != null) {
				message = oneLangMilString.getString(message);
			}
			mLog.fatal(message);
			request.setAttribute("mferrmsg", message);
            mLog.debug("returning errorfatal");
			return mapping.findForward("errorfatal");
		}

		// If we don't have a milstring for the given language, bomb out.
		if (oneLangMilString == null) {
			String message = "milstrings not found for " + sLanguage;
			mLog.fatal(message);
			request.setAttribute("mferrmsg", message);
            mLog.debug("returning errorfatal");
			return mapping.findForward("errorfatal");
		}

		String sSearchType = request.getParameter("searchtype"); // simple / advanced
		if( sSearchType != null) {
		    Map mRequest = request.getParameterMap();
            HashMap hmParams = new HashMap(mRequest.size());
            String sKey;
            String[] vValues;
            Iterator iter = mRequest.keySet().iterator();
            while( iter.hasNext() ) {
                sKey = (String)iter.next();
                vValues = (String[])mRequest.get(sKey);
                if( vValues != null && vValues.length > 0 ) {
                    hmParams.put(sKey, vValues[0]); // hashmap
                    for( int i = 0; i < vValues.length; i++ ) {
                        mLog.debug("sParamKey:sParamValue["+i+"] = " + sKey + ":" + vValues[i]);
                    } // for each parameter :
                } // if values
            } // while we have params
            session.setAttribute("mfSearchActParams", hmParams);
		 } // if we set the search type
		// retrieve the param map from the session
		HashMap mapParams = (HashMap)session.getAttribute("mfSearchActParams");
		if( mapParams == null ) {
		    String message = "Null parameter map detected";
		    mLog.error(message);
			request.setAttribute("mferrmsg", message);
            mLog.debug("returning errorfatal");
			return mapping.findForward("errorfatal");
		}
		String sAccountID = (String)session.getAttribute("accountid");

		String sSearchPage = request.getParameter("searchpage");
        String sCurrentPage = request.getParameter("currentpage");
		String sPassthrough = request.getParameter("passthrough");
		if( sPassthrough == null ) {
			// fall back to the request attribute
			sPassthrough = (String)request.getAttribute("passthrough");
		}
		mLog.debug("sSearchType = " + sSearchType);
		mLog.debug("sSearchPage = " + sSearchPage);
		mLog.debug("sCurrentPage = " + sCurrentPage);
		mLog.debug("sPassthrough = " + sPassthrough);

		session.setAttribute("searchtype", sSearchType);
		session.setAttribute("searchpage", sSearchPage);
		session.setAttribute("currentpage", sCurrentPage);
		session.setAttribute("passthrough", sPassthrough);
		String mfSearchResultsScreen = (String)application.getAttribute("mfSearchResultsScreen");

		boolean bRC = false;
		if (isPassthrough(sPassthrough, sAccountID)) {
			sAccountID = request.getParameter("accountid");
			String sAccountPassword = request.getParameter("accountpassword");
			mLog.debug("accountID = " + sAccountID);
			bRC = MFCommonUtil.isValidAccount(sAccountID, sAccountPassword);
			if( !bRC ) {
				String message = oneLangMilString.getString(INVALID_ACCOUNT);
				mLog.error(message);
				request.setAttribute("mferrmsg", message);
                mLog.debug("returning errorfatal");
				return mapping.findForward("errorfatal");
			}
			// Without an ICE connection, connect to the MuseBridge first
			ICEConnect iceConnect = (ICEConnect)session.getAttribute("iceconnect");
			if( iceConnect == null ) {
                mLog.debug("returning connecttomusebridge");
				return mapping.findForward("connecttomusebridge");
			}
		}

        // Validate the account id
		if (sAccountID == null || sAccountID.length() == 0) {
			sAccountID = (String)mapParams.get("accountid");

			if (sAccountID == null) {
				String message = oneLangMilString.getString(INVALID_ACCOUNT);
				mLog.error(message);
				request.setAttribute("mferrmsg", message);
                mLog.debug("returning errorfatal");
				return mapping.findForward("errorfatal");
			}

			session.setAttribute("accountid", sAccountID);
			request.setAttribute("accountid", sAccountID);
		}

		String sAccess = (String)session.getAttribute("mfaccess");
		if (sAccess == null || sAccess.length() == 0) {
			String sRemoteIP = request.getRemoteAddr();

			sAccess = MFAccess.checkAccess(sAccountID, sRemoteIP);
			session.setAttribute("mfaccess", sAccess);
			mLog.debug("Initial MFAccess.checkAccess( " + sAccountID + ", " + sRemoteIP + " ) = " + sAccess);
		}
		// 2001 and 2002 are allowed through
		if (sAccess.substring(0,4).equals("2001")
				|| sAccess.substring(0,4).equals("2002")) {
		}
		// If we are blocked, then we log the fact, tell the user and abort.
		else if (sAccess.substring(0,1).equals("0")
				|| sAccess.substring(0,1).equals("1")) {
			String sErrorMsg = MFAccess.getBlockMessage(sAccess);
			mLog.fatal(sAccess + " | " + sErrorMsg);
			request.setAttribute("mferrmsg", sErrorMsg);
			session.removeAttribute("mfaccess");
            mLog.debug("returning errorfatal");
			return mapping.findForward("errorfatal");
		}
		// If we're not configured yet then we tell the user to validate the
		// configuration
		else if (sAccess.substring(0,4).equals("2000")) {
			// This lets mfpverify know where to send them back to
			session.setAttribute("mfaccesssearchpage", (sSearchPage == null ? "simple" : sSearchPage));
			session.setAttribute("mfaccessaccountid", sAccountID);
			session.setAttribute("mfaccesspassthrough", "true");
            mLog.debug("returning mfpverify");
			return mapping.findForward("mfpverify");
		}

		// Build up Search Query------------------------------------------------
		String sSearchTerm;
		String sQuery = null;
		if (sSearchType == null) {
			sSearchType = (String)mapParams.get("searchtype");
		}
		session.setAttribute("searchtype", sSearchType);
		if (sSearchType != null && sSearchType.equals("simple")) {
			sSearchTerm = getValue(request, "searchterm", mapParams);
			if (sSearchTerm == null || sSearchTerm.trim().length() <= 0) {
				String message = oneLangMilString.getString("Enter a search term");
				request.setAttribute("mferrmsg", message);
				mLog.debug(message);
                mLog.debug("returning returntosearchpage");
				return mapping.findForward("returntosearchpage");
			}
			else {
				sQuery = buildSimpleSearch(request, session);
			}
		}
		// The only non-simple search type is advanced
		else if (sSearchType != null && sSearchType.equals("advanced")){
			String sSearchTerm1 = getValue(request, "searchterm1", mapParams);
			if (sSearchTerm1 == null || sSearchTerm1.trim().length() <= 0) {
				String message = oneLangMilString.getString("Enter a search term");
				request.setAttribute("mferrmsg", message);
				mLog.debug(message);
				session.removeAttribute("usersearchterm1");
                mLog.debug("returning returntosearchpage");
				return mapping.findForward("returntosearchpage");
			}
			else {
				sQuery = buildAdvancedSearch(request, session);
			}
		}
		else {
			String message = oneLangMilString.getString("Unknown search type");
			request.setAttribute("mferrmsg", message);
			mLog.debug(message + sSearchType);
            mLog.debug("returning errorfatal");
			return mapping.findForward("errorfatal");
		}

		// Check for if any targets are selected--------------------------------
		List vTargets = getTargetResources(sAccountID, request);
		if( vTargets == null || vTargets.size() <= 0 ) {
			String message = oneLangMilString.getString("Select at least one resource");
			request.setAttribute("mferrmsg", message);
			mLog.debug(message);
            mLog.debug("returning returntosearchpage");
			return mapping.findForward("returntosearchpage");
		}
		mLog.debug("there is/are " + vTargets.size() + " targets for searching");

		// Cache size for computing final result set size-----------------------
		Integer nCacheWeight = (Integer)application.getAttribute("cacheweight");
		if( nCacheWeight == null ) {
			nCacheWeight = new Integer(4);
		}

		// pagelimit for computing final result set size------------------------
		int nPageSize = getIntParameter("pagelimit", request);
		if( nPageSize <= 0 || nPageSize > 100 ) {
			mLog.error("pagelimit "+nPageSize+" is out of bounds. resetting to "+10);
			nPageSize = 10;
		}
		int nResultSetSize = 0;

		// Clean up for searching-----------------------------------------------
		MFCleanuperator.cleanupSearches(session);
		MFCleanuperator.cleanupResults(session);
		// notice that we do not reset the muselogoninfo!  it may be needed again.

		ICEConnect iceConnect = (ICEConnect)session.getAttribute("iceconnect");
		mLog.debug("iceConnect: " + iceConnect);
		if (! MFICEConnectUtil.validConnection(iceConnect)) {
			MFICEConnectUtil.printDiagnostics(iceConnect);
			if (iceConnect != null) {
				iceConnect.close();
			}
			// Get the muselogoninfo
			MFMuseLogonInfo logonInfo = (MFMuseLogonInfo)session.getAttribute("muselogoninfo");
			iceConnect = MFICEConnectUtil.getNewConnection(logonInfo);
			if (iceConnect == null) {
				// Give the client a link to reconnect to ICE
				String sMessage = oneLangMilString.format(
					"Your session has been interrupted.  Please wait one moment, and then click <a href=\"/iii/mfrpro/connectToMuseBridge.do?accountpassword=%0&searchpage=%1\">here</a> to establish a new session.",
					new Object[] { logonInfo.getAccountPassword(), URLEncoder.encode(String.valueOf(sSearchPage), "UTF-8") });
				mLog.fatal("Session interrupted; a new ICE connection could not be established.");
				request.setAttribute("mferrmsg", sMessage);
                mLog.debug("returning errorfatal");
				return mapping.findForward("errorfatal");
			}
			else {
				mLog.debug("GOT NEW ICEConnect: " + iceConnect);
				session.setAttribute("iceconnect", iceConnect);
			}
		}

		// Build and issue search requests--------------------------------------
		nResultSetSize = computeResultSetSize(nCacheWeight.intValue(), nPageSize);
		MFSearchManager mSearchMgr = new MFSearchManager(iceConnect);
		MFResultsMap mResults = new MFResultsMap();
		Map mNavigators = new HashMap();
		Calendar.getInstance();
		ListIterator iter = vTargets.listIterator();
		while( iter.hasNext() ) {
		    String sTarget = (String)iter.next();
		    mLog.debug("sTarget: " + sTarget);

		    String sReferenceID = MFICEConnectUtil.getReferenceID();
		    // create the result object for this target and attach it to
		    //  the results map
		    MFResult mResult = new MFResult(mResults, sTarget, sReferenceID);
		    mResults.put(sTarget, mResult); // key by target
		    mResult.setStatusMessage(oneLangMilString.getString("Initializing..."));

			MFSearchRequest mSearchRequest =
				new MFSearchRequest();

			mSearchRequest.buildRequest(
                    sReferenceID,
					sQuery,
					sTarget,
					1,
					nResultSetSize,
					nResultSetSize,
					sTarget,
					null, null, null, null, null, null, null, null);

			long lTimeout = getTimeout(sAccountID, sTarget);
			MFSearch mSearch =
				new MFSearch(iceConnect, mSearchRequest, mResult, sReferenceID, lTimeout);

			mSearchMgr.put(sTarget, mSearch);
			// attach a navigator to each search
            MFPageNavigator nav = new MFPageNavigator();
            nav.setResult(mResult); // to make things easier
            nav.setPageSize(nPageSize);
            nav.setPageDone(false);
            mNavigators.put(sTarget, nav); // key by target
		}

		// Start up the search manager------------------------------------------
		mSearchMgr.startSearch();

		// Save session variables-----------------------------------------------
		// Determine the active tab if we're using the tab display
		String sActiveTab = null;
		sActiveTab = (String)vTargets.get(0);

		// The start page index is 1
		request.setAttribute("startindex", new Integer(1));
		session.setAttribute("activetab", sActiveTab);
		session.setAttribute("pagelimit", new Integer(nPageSize));
		// the manager
		session.setAttribute("mfsearchmgr", mSearchMgr);
		// the ref to the results
		session.setAttribute("mfresultsmap", mResults);
		// the navigation mechanism
		session.setAttribute("mfnavigatormap", mNavigators);
		mLog.debug("mfSearchResultsScreen = "+mfSearchResultsScreen);
        if( sCurrentPage != null && sCurrentPage.equals("successresultsstandard") ) {
			mLog.debug("returning successresultsstandard");
			session.setAttribute("resultspage", "standard");
            return mapping.findForward("successresultsstandard");
        }
        else if( sCurrentPage != null && sCurrentPage.equals("successresultstabbed") ) {
			mLog.debug("returning successresultstabbed");
            session.setAttribute("resultspage", "tabbed");
			return mapping.findForward("successresultstabbed");
		}
        else if( mfSearchResultsScreen.equals("tabbed") ) {
			mLog.debug("returning successresultstabbed");
            session.setAttribute("resultspage", "tabbed");
			return mapping.findForward("successresultstabbed");
		}
        else {
			mLog.debug("returning successresultsstandard");
            session.setAttribute("resultspage", "standard");
            return mapping.findForward("successresultsstandard");
        }

	} // execute

//======================================================
	/**
     * this operation returns a list of search engine targets that will be used by
     * the search operation.
     * @param sAccountID    the account ID
     * @param request       the HTTP request
     * @return a List of target ids
	 */
	private List getTargetResources(String sAccountID, HttpServletRequest request) {
	    String sResource;
	    List vTargets = null;

        String [] vTargetResources = request.getParameterValues("target");
        MFMetaFindMap mMetaFindMap = MFCommonUtil.getMetaFindMapByAccountID(sAccountID);
        List vDefaultResources = null;
        if( mMetaFindMap != null )  {
            vDefaultResources = mMetaFindMap.getDefaultResourceTargetNames();
        }
        if( vDefaultResources != null ) {
            mLog.debug("vDefaultResources = " + vDefaultResources.size());
        }
        // If the selected list from the request is empty for resources
        //  AND the default parameters from the configuration are empty then
        //  bail now by using null
        if( (vTargetResources != null && vTargetResources.length > 0)
            || (vDefaultResources != null && (vDefaultResources == null || vDefaultResources.size() > 0)) ) {
            Set targetSet = new LinkedHashSet();
            MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);
            if( vTargetResources != null && vTargetResources.length > 0 ) {
            		for( int i=0; i<vTargetResources.length; i++ ) {
            			// test the target for categoryness
            			sResource = vTargetResources[i];
            			List list = mSearchMap.getResourceNamesForCategory(sResource);
            			if( list != null && list.size() > 0 ) {
            				targetSet.addAll(list);
            			}
            			else {
            				targetSet.add(sResource);
            			}
            		} // for all target resources selected
            }
            else {
	        		targetSet.addAll(vDefaultResources);
	        		mLog.debug("using default resources");
            }
	        vTargets = new ArrayList(targetSet);
        }
        return vTargets;
    } // getTargetResources

//=========================================
private String buildSimpleSearch(HttpServletRequest request, HttpSession session) {
	String sSearchIndex;
	String sSearchTerm;
	String sQuery;

    HashMap mapParams = (HashMap)session.getAttribute("mfSearchActParams");
	sSearchTerm = getValue(request, "searchterm", mapParams);
	sSearchIndex = getValue(request, "searchindex", mapParams);

		mLog.debug("sSearchTerm = " + sSearchTerm);
		mLog.debug("sSearchIndex = " + sSearchIndex);
		session.setAttribute("searchterm", sSearchTerm);
		session.setAttribute("searchindex", sSearchIndex);

		// Quote unquoted terms that contain a space
		if (sSearchTerm.charAt(0) != '"' && sSearchTerm.charAt(sSearchTerm.length() - 1) != '"' && sSearchTerm.indexOf(" ") > 0) {
			sSearchTerm = '"' + sSearchTerm + '"';
		}

		// "Keywords" if given by user means 'no index'
		if (sSearchIndex == null || sSearchIndex.equals("Keywords")) {
			sSearchIndex = "";
		}
		else {
			sSearchIndex += " ";
		}
		sQuery = sSearchIndex + sSearchTerm;
		mLog.debug("sQuery = " + sQuery);
		return sQuery;
	}

//=========================================
private String buildAdvancedSearch(HttpServletRequest request, HttpSession session) {
	String sSearchTerm1;
	String sSearchTerm2;
	String sSearchTerm3;
	String sSearchIndex1;
	String sSearchIndex2;
	String sSearchIndex3;
	String sBoolean1;
	String sBoolean2;
	String sBooleanOrder;
	String sQuery;
    HashMap mapParams = (HashMap)session.getAttribute("mfSearchActParams");
	sSearchTerm1 = getValue(request, "searchterm1", mapParams);
	sSearchTerm2 = getValue(request, "searchterm2", mapParams);
	sSearchTerm3 = getValue(request, "searchterm3", mapParams);
	sSearchIndex1 = getValue(request, "searchindex1", mapParams);
	sSearchIndex2 = getValue(request, "searchindex2", mapParams);
	sSearchIndex3 = getValue(request, "searchindex3", mapParams);
	sBoolean1 = getValue(request, "boolean1", mapParams);
	sBoolean2 = getValue(request, "boolean2", mapParams);
	sBooleanOrder = getValue(request, "booleanorder", mapParams);

		mLog.debug("sSearchTerm1 = " + sSearchTerm1);
		mLog.debug("sSearchTerm2 = " + sSearchTerm2);
		mLog.debug("sSearchTerm3 = " + sSearchTerm3);
		mLog.debug("sSearchIndex1 = " + sSearchIndex1);
		mLog.debug("sSearchIndex2 = " + sSearchIndex2);
		mLog.debug("sSearchIndex3 = " + sSearchIndex3);
		mLog.debug("sBoolean1 = " + sBoolean1);
		mLog.debug("sBoolean2 = " + sBoolean2);
		mLog.debug("sBooleanOrder = " + sBooleanOrder);

		session.setAttribute("searchterm1", sSearchTerm1);
		session.setAttribute("searchterm2", sSearchTerm2);
		session.setAttribute("searchterm3", sSearchTerm3);
		session.setAttribute("searchindex1", sSearchIndex1);
		session.setAttribute("searchindex2", sSearchIndex2);
		session.setAttribute("searchindex3", sSearchIndex3);
		session.setAttribute("boolean1", sBoolean1);
		session.setAttribute("boolean2", sBoolean2);
		session.setAttribute("booleanorder", sBooleanOrder);

		// Quote unquoted terms that contain a space
		if (sSearchTerm1.charAt(0) != '"' && sSearchTerm1.charAt(sSearchTerm1.length() - 1) != '"' && sSearchTerm1.indexOf(" ") > 0) {
			sSearchTerm1 = '"' + sSearchTerm1 + '"';
		}

		// "Keywords" if given by user means 'no index'
		if (sSearchIndex1 == null || sSearchIndex1.equals("Keywords")) {
			sSearchIndex1 = "";
		}
		else {
			sSearchIndex1 += " ";
		}

		if (sSearchTerm2 != null && sSearchTerm2.length() > 0) {
			if (sSearchTerm2.charAt(0) != '"' && sSearchTerm2.charAt(sSearchTerm2.length() - 1) != '"' && sSearchTerm2.indexOf(" ") > 0) {
				sSearchTerm2 = '"' + sSearchTerm2 + '"';
			}
		}

		// "Keywords" if given by user means 'no index'
		if (sSearchIndex2 == null || sSearchIndex2.equals("Keywords")) {
			sSearchIndex2 = "";
		}
		else {
			sSearchIndex2 += " ";
		}

		if (sSearchTerm3 != null && sSearchTerm3.length() > 0) {
			if (sSearchTerm3.charAt(0) != '"' && sSearchTerm3.charAt(sSearchTerm3.length() - 1) != '"' && sSearchTerm3.indexOf(" ") > 0) {
				sSearchTerm3 = '"' + sSearchTerm3 + '"';
			}
		}

		// "Keywords" if given by user means 'no index'
		if (sSearchIndex3 == null || sSearchIndex3.equals("Keywords")) {
			sSearchIndex3 = "";
		}
		else {
			sSearchIndex3 += " ";
		}

		sBoolean1 = " " + sBoolean1 + " ";
		sBoolean2 = " " + sBoolean2 + " ";

		if (sSearchTerm3 == null || sSearchTerm3.length() <= 0) {
			if (sSearchTerm2 != null && sSearchTerm2.length() > 0) {
				sQuery = sSearchIndex1 + sSearchTerm1 + sBoolean1 +
					sSearchIndex2 + sSearchTerm2;
			}
			else {
				sQuery = sSearchIndex1 + sSearchTerm1;
			}
		}
		else {
			if (sBooleanOrder.equals("0")) {
				sQuery = "(" + sSearchIndex1 + sSearchTerm1 + sBoolean1 +
					sSearchIndex2 + sSearchTerm2 + ")" + sBoolean2 + sSearchIndex3 + sSearchTerm3;
			}
			else {
				sQuery = sSearchIndex1 + sSearchTerm1 + sBoolean1 + "(" +
					sSearchIndex2 + sSearchTerm2 + sBoolean2 +
					sSearchIndex3 + sSearchTerm3 + ")";
			}
		}
		mLog.debug("sQuery = " + sQuery);
		return sQuery;
	}


	//=========================================

	//This method returns true only if passthrough was not set to "false"
	//AND no account id is known yet
	private boolean isPassthrough(String sPassthrough, String sAccountID) {
		return (    ( sPassthrough == null )
				|| ( (sPassthrough != null) && (! sPassthrough.trim().toLowerCase().equals("false")) ) )
			&& sAccountID == null;
	}

	//=========================================

	//Utility method, retrieves value from request and returns it if it's not
	//null, otherwise looks for it in the hashmap.  If still null, returns
	//empty string instead of null (this class does not use nulls for empty
	//parameters)

	private String getValue(HttpServletRequest request, String sKey, HashMap hashMap) {
		String sValue = request.getParameter(sKey);
		//value was not in request, so try looking in hashmap
		if (sValue == null) {
			sValue = (String)hashMap.get(sKey);
		}
		return sValue != null ? sValue : "";
	}

	//=======================================================
	/**
	 * this operation returns a timeout for the given target.
	 * @param sResource the target resource name
	 * @param sAccountID The account ID
	 * @return the timeout
	 */
	private long getTimeout(String sAccountID, String sResource) {
		String
			sTimeout = MFCommonUtil.getTargetTimeout(sResource, sAccountID);

		Long
			lTimeout = null;

		try{
			lTimeout = Long.valueOf(sTimeout); }
		catch (NumberFormatException e) {
			mLog.debug("bad timeout for: " + sResource +
						".  Using default " + 60000L +
						" instead");
			lTimeout = new Long(60000L);
			}
		return lTimeout;
		} // getTimeout

	//===================================================================




	/*
	 * Computes the result set size from the cache weight and the page size.
	 * The result set size is at least twice the page size.
	 */
	private int computeResultSetSize(int nCacheWeight, int nPageSize) {
	    int n = 0;
	    int nResultSetSize = 0;
		// Multiple of the cache weight:
		// nPageSize < 10 -> Multiple = 1.5
		// 10 <= nPageSize < 30 -> Multiple = 1
		// nPageSize >= 30 -> Multiple = .5
		if (nPageSize < 10) {
			n = (int)Math.ceil(nCacheWeight * 1.5);
		}
		else if (nPageSize >= 10 && nPageSize < 30) {
			n = nCacheWeight;
		}
		else {
			n = (int)Math.ceil(nCacheWeight * 0.5);
		}
		if (n < 2) {
   			n = 2;
        }
		nResultSetSize = nPageSize * n;

    	mLog.debug("computed nResultSetSize: " + nResultSetSize);
		return nResultSetSize;
	}

	//===========================================================================

	public static String getVersion(){
		return "320.94";}


	/**
	 * Legacy deferred loading of a Class Object method.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}



} // MFSearchAction
