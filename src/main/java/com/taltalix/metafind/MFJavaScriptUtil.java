package com.taltalix.metafind;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Utility class for retrieving, building, and rendering all of the dynamic JavaScript
 * variables and functions used by the MetaFind pages
 * <p>
 *
 */
public class MFJavaScriptUtil
{
	private static Logger  mLog = Logger.getLogger(MFJavaScriptUtil.class.getName());

/**
 * getVersion - returns the version of this class.
 *
 * @return The String value of the version of MFJavaScriptUtil.
 * <p>
 */
	public static String getVersion()
	{
		return "320.61";
	}

	/**
 	 *initWelcomeJavaScript - utility method to initialize the JavaScript functions for the
 	 * welcome page.
     *<p>
     * @return the required JavaScript functions as a String
	 */
	public static String initWelcomeJavaScript()
	{
		String value = "<script language=\"javascript\" type=\"text/JavaScript\"> \n";
		value += "<!-- Hide the JS \n";

		value += doWelcomeSearch();

	    //close hiding from old browsers
		value += "// Unhide the JS --> \n";

		//close javascript block
		value += "</script>\n";

		return value;
	}

	public static String initWelcomeJavaScript (String sLanguage, String sAccountID)
	{
		return initWelcomeJavaScript();
	}

/**
 *initSimpleSearchJavaScript - utility method to initialize the various JavaScript functions for the
 * simpleSearch page.
 *<p>
 *
 * @param sLanguage The selected interface language
 * @param sAccountID The id of the selected account
 *
 * @return the required JavaScript functions as a String
 * <br/>
 * @see MFOptions
 * @see MFSearchMap
 */
	public static String initSimpleSearchJavaScript(String sLanguage, String sAccountID)
	{
		return getCommonSearchScript(sLanguage, sAccountID);
	}

/**
 *initAdvancedSearchJavaScript - utility method to initialize the various JavaScript functions for the
 * advancedSearch page.
 *<p>
 *
 * @param sLanguage The selected interface language
 * @param sAccountID The id of the selected account
 *
 * @return the required JavaScript functions as a String
 * <br/>
 * @see MFOptions
 * @see MFSearchMap
 */
	public static String initAdvancedSearchJavaScript(String sLanguage, String sAccountID)
	{
        return getCommonSearchScript(sLanguage, sAccountID);
	}

/**
 *initTabbedSearchJavaScript - utility method to initialize the various JavaScript functions for the
 * tabbedSearch page.
 *<p>
 *
 * @param sLanguage The selected interface language
 * @param sAccountID The id of the selected account
 *
 * @return the required JavaScript functions as a String
 * <br/>
 * @see MFOptions
 * @see MFSearchMap
 */
	public static String initTabbedSearchJavaScript(String sLanguage, String sAccountID)
	{
		return getCommonSearchScript(sLanguage, sAccountID);
	}

/**
 *initSearchResultsPageJavaScript - utility method to initialize the various JavaScript functions for the
 * searchResults page.
 *<p>
 *
 * @param sAccountID The id of the selected account
 * @param sLanguage The selected interface language
 *
 * @return the required JavaScript functions as a String
 * <br/>
 * @see MFOptions
 */
	public static String initSearchResultsPageJavaScript(
		String   sLanguage,
		String   sAccountID,
		String   sSearchType,
		List     sSearchTerm,
		String   sSearchIndex,
		String   sSearchPage  )
	{
		MFOptions mfOptions = MFOptions.getInstance();

		String sPrevPage = "";
		String sNextPage = "";
		String sFirstPage = "";
		String sActiveTab = "";
		String sNoResourceMessage = "";
		String sEmptyTermsMessage = "";

		if (mfOptions != null)
		{
			sPrevPage           = mfOptions.getOption("MF_ICON_PAGING_PREV", sLanguage, sAccountID);
			sNextPage           = mfOptions.getOption("MF_ICON_PAGING_NEXT", sLanguage, sAccountID);
			sFirstPage          = mfOptions.getOption("MF_ICON_PAGING_FIRST", sLanguage, sAccountID);
			sActiveTab          = mfOptions.getOption("MF_ICON_ACTIVE_TAB", sLanguage, sAccountID);
			sEmptyTermsMessage  = mfOptions.getOption("MF_EMPTYTERMS_MSG", sLanguage, sAccountID);
			sNoResourceMessage  = mfOptions.getOption("MF_NORESOURCE_MSG", sLanguage, sAccountID);
		}

		StringBuffer value = new StringBuffer();

		value.append("<script language=\"javascript\" src=\"" + MFConfigurationServlet.getURLPath() + "/scripts/MFCommon.js" + "\" type=\"text/javascript\"></script>\n");

		value.append("<script language=\"javascript\" type=\"text/JavaScript\">");

		// Hide the JS From Old Browsers
		value.append("<!-- Hide the JS \n");

	    value.append("var sAllResourcesDisplay= \"All Resources\"; \n");
	    value.append("var sViewSaved = \"false\"; \n");
	    value.append("var sUrlPath = \"" + MFConfigurationServlet.getURLPath() + "\";\n");
	    value.append("var sAccountID = \"" + escapeJavaScript(sAccountID) + "\"; \n");
	    value.append("var sActiveTabIcon = '" + sActiveTab + "'; \n");
	    value.append("var sPrevPageIcon = '" + sPrevPage + "'; \n");
	    value.append("var sNextPageIcon = '" + sNextPage + "'; \n");
	    value.append("var sFirstPageIcon = '" + sFirstPage + "'; \n");
	    value.append("var sSearchPage = \"" + escapeJavaScript(sSearchPage) + "\"; \n");

	    value.append("var sSearchType = \"" + escapeJavaScript(sSearchType) + "\"; \n");

		if (sSearchType != null && sSearchType.trim().toLowerCase().equals("advanced"))
		{
			String sTerm = "";

			for (int i =0; i < sSearchTerm.size(); i++)
				sTerm += sSearchTerm.get(i);

			String sTermEncoded = sTerm;
			try
			{
				sTermEncoded = URLEncoder.encode(sTerm,"UTF-8");
			}
			catch (UnsupportedEncodingException uee)
			{
				mLog.error("unable to urlencode " + sTerm);
			}

			value.append("var sSearchTerm = URLDecode(\"" + sTermEncoded + "\"); \n");
		}
		else if (sSearchTerm.size() > 0)
		{
			String sTerm = (String)sSearchTerm.get(0);

			String sTermEncoded = sTerm;

			try
			{
				sTermEncoded = URLEncoder.encode((String) sSearchTerm.get(0),"UTF-8");
			}
			catch (UnsupportedEncodingException uee)
			{
				mLog.error("unable to urlencode " + sTerm);
			}

			value.append("var sSearchTerm = URLDecode(\"" + sTermEncoded + "\"); \n");
		}
		else
			value.append("var sSearchTerm = \"\"; \n");

	    value.append("var sSearchIndex = \"" + escapeJavaScript(sSearchIndex) + "\"; \n");
	    value.append("var sEmptyTermsMessage = \"" + sEmptyTermsMessage + "\";\n");
	    value.append("var sNoResourceMessage = \"" + sNoResourceMessage + "\";\n");
	    value.append(MFJavaScriptUtil.buildDefaultResourceArray(sAccountID));

		//Close Hiding
		value.append("// Unhide the JS --> \n");

		//close javascript block
		value.append("</script>");

		return value.toString();
	}

	public static String initSavedResultsJavaScript(String sLanguage, String sAccountID)
	{
		StringBuffer value = new StringBuffer();

		//open javascript block
		value.append("<script language=\"javascript\" type=\"text/JavaScript\">");

		//Close Hiding
		value.append("// Unhide the JS --> \n");

		//close javascript block
		value.append("</script>");

		return value.toString();
	}

	public static String initScriptLink(String pageType)
	{
		MFOptions mfOptions = MFOptions.getInstance();
		String tmpPageType = "default";

		if (pageType != null)
			tmpPageType = pageType.trim().toLowerCase();

		if (tmpPageType.equals("simple") || tmpPageType.equals("tabbed") || tmpPageType.equals("advanced"))
			return buildScriptLink(MFConfigurationServlet.getURLPath() + "/scripts/MFCommon.js|" + MFConfigurationServlet.getURLPath() + "/scripts/MFSearch.js|" + mfOptions.getOption("MF_JAVASCRIPT"));
		else if (tmpPageType.equals("results"))
			return buildScriptLink(MFConfigurationServlet.getURLPath() + "/scripts/MFSearchResults.js|" + MFConfigurationServlet.getURLPath() + "/scripts/MFResources.js|" + MFConfigurationServlet.getURLPath() + "/scripts/MFGUI.js|" + mfOptions.getOption("MF_JAVASCRIPT"));
		else if (tmpPageType.equals("pverify"))
			return buildScriptLink(MFConfigurationServlet.getURLPath() + "/scripts/MFCommon.js|" + MFConfigurationServlet.getURLPath() + "/scripts/MFPVerify.js|" + mfOptions.getOption("MF_JAVASCRIPT"));
		else
			return buildScriptLink(MFConfigurationServlet.getURLPath() + "/scripts/MFCommon.js|" + mfOptions.getOption("MF_JAVASCRIPT"));
	}

	public static String initStyleSheetLink()
	{
		MFOptions mfOptions = MFOptions.getInstance();

		return buildStyleSheetLink(MFConfigurationServlet.getURLPath() + "/scripts/MFStyles.css|" + mfOptions.getOption("MF_STYLESHEET"));
	}

	public static String displaySearchResultsVariables(
		String sResultsPage,
		String sActiveTab,
		String sSearchType,
		String sAccountID,
		String sAccountPW,
		int    nPageLimit
		)
	{
		StringBuffer value = new StringBuffer();

		//open javascript block
		value.append("<script language=\"javascript\" type=\"text/JavaScript\">\n");

		// Hide the JS From Old Browsers
		value.append("<!-- Hide the JS \n");

		value.append("var sResultsPage = \"" + escapeJavaScript(sResultsPage) + "\"; \n");
		value.append("var sActiveTab = \"" + escapeJavaScript(sActiveTab) + "\"; \n");
		value.append("var sSearchType = \"" + escapeJavaScript(sSearchType) + "\"; \n");
		value.append("var sAccountID = \"" + escapeJavaScript(sAccountID) + "\"; \n");
		value.append("var sAccountPW = \"" + escapeJavaScript(sAccountPW) + "\"; \n");
		value.append("var nPageLimit = " + nPageLimit + "; \n");

		//Close Hiding
		value.append("// Unhide the JS --> \n");

		//close javascript block
		value.append("</script>");

		return value.toString();
	}

	public static String displayResourceInfo(java.util.Map navigators, String sAccountID)
	{
		List sortedList = MFSortUtil.getResourcesInOrder(sAccountID);
		StringBuffer value = new StringBuffer();

		//open javascript block
		value.append("<script language=\"javascript\" type=\"text/JavaScript\">\n");

		// Hide the JS From Old Browsers
		value.append("<!-- Hide the JS \n");

		value.append("var vResourceInfo = [ \n");
		List targetList = new ArrayList(navigators.keySet());

		List vResourceIDs = MFSortUtil.resortList(sortedList, targetList);

		ListIterator iter = vResourceIDs.listIterator();

		while (iter.hasNext())
		{
			String sResourceID = (String) iter.next();

			if (sResourceID.equals("AllResources"))
				continue;

			if (navigators == null)
			   continue;

			MFPageNavigator nav = (MFPageNavigator) navigators.get(sResourceID);

			if (nav == null)
			   continue;

			value.append("\t{\n");
			value.append("\t\ttargetName: \"" + escapeJavaScript(sResourceID) + "\",\n");
			value.append("\t\tshortName: \"" + escapeJavaScript(getNameFromTargetName(sortedList, sResourceID, "short")) + "\",\n");
			value.append("\t\tlongName: \"" + escapeJavaScript(getNameFromTargetName(sortedList, sResourceID, "long")) + "\",\n");
			value.append("\t\tpageIndex: " + nav.getStartIndex() + ",\n");
			value.append("\t\ttotalHits: " + nav.getTotalRecords() + "\n");
			value.append("\t}");

			if (iter.hasNext())
				value.append("\t,\n");
			else
			   value.append("\n");
		}

		value.append("];\n");
		//Close Hiding
		value.append("// Unhide the JS --> \n");

		//close javascript block
		value.append("</script>");

		return value.toString();
	}

	public static String displayStartIndex(String  sResourceID, MFPageNavigator nav)
	{
	    StringBuffer value = new StringBuffer();

		//open javascript block
		value.append("<script language=\"javascript\" type=\"text/JavaScript\">\n");

		// Hide the JS From Old Browsers
		value.append("<!-- Hide the JS \n");

		value.append("var hPageIndexList = new Object; \n");

		int nStartIndex = nav.getStartIndex();

		value.append("hPageIndexList[\"" + escapeJavaScript(sResourceID) + "\"] = " + nStartIndex + "; \n");

		//Close Hiding
		value.append("// Unhide the JS --> \n");

		//close javascript block
		value.append("</script>");

		return value.toString();
	}

	public static String displayStartIndices(java.util.Map navigators, String sAccountID)
	{
		List sortedList = MFSortUtil.getResourcesInOrder(sAccountID);
	    StringBuffer value = new StringBuffer();

		//open javascript block
		value.append("<script language=\"javascript\" type=\"text/JavaScript\">\n");

		// Hide the JS From Old Browsers
		value.append("<!-- Hide the JS \n");

		value.append("var hPageIndexList = new Object; \n");

		List targetList = new ArrayList(navigators.keySet());

		List vResourceIDs = MFSortUtil.resortList(sortedList, targetList);

		ListIterator iter = vResourceIDs.listIterator();

		while (iter.hasNext())
		{
			String sResourceID = (String) iter.next();

			if (navigators == null)
			   continue;

			MFPageNavigator nav = (MFPageNavigator) navigators.get(sResourceID);

			if (nav == null)
			   continue;

			int nStartIndex = nav.getStartIndex();

			value.append("hPageIndexList[\"" + escapeJavaScript(sResourceID) + "\"] = " + nStartIndex + "; \n");
		}

		//Close Hiding
		value.append("// Unhide the JS --> \n");

		//close javascript block
		value.append("</script>");

		return value.toString();
	}

	public static String buildResourceArray(List vResources)
	{
		StringBuffer value = new StringBuffer();

		//open javascript block
		value.append("<script language=\"javascript\" type=\"text/JavaScript\">\n");

		// Hide the JS From Old Browsers
		value.append("<!-- Hide the JS \n");

		value.append("var vResources = new Array();\n");

		ListIterator iter = vResources.listIterator();

		int i = 0;

		while (iter.hasNext())
		{
		    String sResource = (String) iter.next();

			value.append("vResources[" + i + "] = \"" + escapeJavaScript(sResource) + "\";\n");

			i++;
		}

		//Close Hiding
		value.append("// Unhide the JS --> \n");

		//close javascript block
		value.append("</script>");

		return value.toString();
	}



/**
 *createVariables - build a String buffer that contains the
 * following JavaScript variables for the search pages:
 *
 *<ul>
 * <li>sEmptyTermBeforeNonEmptyTermMessage</li>
 * <li>sEmptyTermsMessage</li>
 * <li>sSaveGroupsMessage</li>
 * <li>sSaveGroupsAction</li>
 * <li>sNoResourceMessage</li>
 *</ul>
 *<p>
 *
 * @param sLanguage The selected interface language
 * @param sAccountID The id of the selected account
 * @param redirection The value used for sSaveGroupsAction
 *
 * @return the required JavaScript variables as a String
 * <br/>
 * @see MFOptions
 */
	private static String createVariables(String sLanguage, String sAccountID, String redirection)
	{
		MFOptions mfOptions = MFOptions.getInstance();
		String sEmptyTermBeforeNonEmptyTermMessage = mfOptions.getOption("MF_EMPTYTERMBEFORENONEMPTYTERM_MSG", sLanguage, sAccountID);
		String sEmptyTermsMessage = mfOptions.getOption("MF_EMPTYTERMS_MSG", sLanguage, sAccountID);
		String sSaveGroupsMessage = mfOptions.getOption("MF_MFFAVSGROUP_MSG", sLanguage, sAccountID);
		String sNoResourceMessage = mfOptions.getOption("MF_NORESOURCE_MSG", sLanguage, sAccountID);

		StringBuffer value = new StringBuffer();
		value.append("var sEmptyTermBeforeNonEmptyTermMessage = \"" + sEmptyTermBeforeNonEmptyTermMessage + "\";\n");
		value.append("var sEmptyTermsMessage = \"" + sEmptyTermsMessage + "\";\n");
		value.append("var sSaveGroupsMessage = \"" + sSaveGroupsMessage + "\";\n");
		value.append("var sNoResourceMessage = \"" + sNoResourceMessage + "\";\n");
		value.append("var sSaveGroupsAction = \"" + redirection + "\"; \n");
		value.append("var sUrlPath = \"" + MFConfigurationServlet.getURLPath() + "\";\n");

		value.append(buildCategoryArray(sAccountID));
		value.append(buildResourceArray(sAccountID));
    	value.append(buildDefaultResourceArray(sAccountID));


		return value.toString();
	}

	private static String getCommonSearchScript(String sLanguage, String sAccountID)
	{
	    String hostPort = "http://" + MFCommonUtil.getWebpacHost() + ":" + MFCommonUtil.getWebpacPort() + "/mffavs";

	    //open javascript block
		String value = "<script language=\"javascript\" type=\"text/JavaScript\"> \n";

		// Hide the JS From Old Browsers
		value += "<!-- Hide the JS \n";

		value += createVariables(sLanguage, sAccountID, hostPort);

		//Close Hiding
		value += "// Unhide the JS --> \n";

		//close javascript block
		value += "</script>\n";

		return value;
	}



/**
 *doWelcomeSearch - builds the JavaScript doSearch() function
 * for the welcome page.
 *<p>
 *
 * @return the required doSearch JavaScript function as a String
 */
	private static String doWelcomeSearch()
	{
		StringBuffer value = new StringBuffer();
		value.append("function doSearch(searchtype, searchpage) \n");
		value.append("{\n");
		value.append("  var mfDoc = document.userInputArea;\n");

		value.append("  mfDoc.accountid.value = trim(mfDoc.accountid.value);\n");
		value.append("  mfDoc.accountpassword.value = trim(mfDoc.accountpassword.value);\n");

		value.append("  if (mfDoc.accountid.value == '') \n");
		value.append("  {\n");
		value.append("     alert(\"Enter a value for account id\");\n");
		value.append("     return false;\n");
		value.append("  }\n");
		value.append("  if (mfDoc.accountpassword.value == '') \n");
		value.append("  {\n");
		value.append("     alert(\"Enter a value for password\");\n");
		value.append("     return false;\n");
		value.append("   }\n");
		value.append("   var theURL = \"" + MFConfigurationServlet.getURLPath() + "/loadSearchPage.do?searchpage=\" + searchpage +\n");
		value.append("         \"&searchtype=\" + searchtype +\n");
		value.append("         \"&accountid=\" + encodeURIComponent(mfDoc.accountid.value) +\n");
		value.append("         \"&accountpassword=\" + encodeURIComponent(mfDoc.accountpassword.value) +\n");
	    value.append("         \"&passthrough=false\";\n");
	    value.append("  window.location = theURL;\n");
	    value.append("     return true;\n");
		value.append("}\n");
	    return value.toString();
	}


/**
 *buildCategoryArray - gets the categories for the specified
 * account and returns them as the JavaScript categoryArray
 * variable, with each category separated by a comma.
 * <br/>
 * Categories that are not expandable or not displayable are not included.
 *<p>
 *
 * @param sAccountID The id of the selected account
 *
 * @return the category list as a String
 * <br/>
 * @see MFSearchMap
 * @see MFCategory
 */
	private static String buildCategoryArray(String sAccountID)
	{
		StringBuffer varCategories = new StringBuffer("var categoryArray=new Array(");

		MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);

		if (mSearchMap == null)
		{
			mLog.error("Could get searchmap for " + sAccountID);
			varCategories.append(");\n");
			varCategories.append("<!-- DBG: could not get searchmap for " + escapeJavaScript(sAccountID) + "-->\n");
			return varCategories.toString();
		}

		List listCat = mSearchMap.getCategories();

		if (listCat.isEmpty())
		{
			varCategories.append(");\n");
			varCategories.append("<!-- DBG: no categories " + escapeJavaScript(sAccountID) + "-->\n");
			return varCategories.toString();
		}

		ListIterator iterCat = (listCat.listIterator());
		int nTotalCat = listCat.size();
		int count =0;
		while (iterCat.hasNext())
		{
			MFCategory category = (MFCategory) iterCat.next();

			if (category != null && category.isExpandable() && category.isDisplayable())
			{
				if (count!=0)
					varCategories.append(",");
				varCategories.append("\"" + category.getTargetName() + "\"");
				count++;
			}
		}
		varCategories.append(");\n");
		return varCategories.toString();
	}

/**
 *buildResourceArray - takes the resource(s) for each category
 * for the specified account ID and builds them into JavaScript
 * array variables.
 * <br/>
 * A variable is created for each category.  The name of the variable
 * is the category name followed by Array, and the value is the
 * list of resources in that category.  Categories that are not
 * expandable or not marked to be displayed are ignored.
 *<p>
 *
 * @param sAccountID The id of the selected account
 *
 * @return The array of resources for an account
 * <br/>
 * @see MFSearchMap
 * @see MFCategory
 * @see MFResource
 */
	private static String buildResourceArray(String sAccountID)
	{
	    StringBuffer varResources = new StringBuffer();

   	    MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);

	    if (mSearchMap == null)
	    {
			mLog.error("Could get searchmap for " + sAccountID);
			return "";
		}

	    List listCat = mSearchMap.getCategories();

	    if (listCat.isEmpty())
	        return "";

	    ListIterator iterCat = (listCat.listIterator());
	    int nTotalCat = listCat.size();
	    int count=0;
	    while (iterCat.hasNext ())
	    {
	    	count = 0;
	        //get the category from the list
	        MFCategory category = (MFCategory) iterCat.next();

	        if (category != null && category.isExpandable() && category.isDisplayable())
	        {
	        	List resources = category.getResources();

	        	varResources.append("var " + category.getTargetName() + "Array=new Array(");

	        	ListIterator iterRes = (resources.listIterator());
	        	while (iterRes.hasNext())
	       	    {
	        		MFResource resource = (MFResource) iterRes.next();

	        		if (count!=0)
	        			varResources.append(",");
	        		count++;
					varResources.append("\"" + resource.getTargetName() + "\"");
				}
				varResources.append(");\n");
			}
		}
	    return varResources.toString();
	}


/**
 *buildShortNameResourceArray - builds the JavaScript hResourceShortName
 * object mapping each resource target name to its short display name.
 *
 * @param sAccountID The id of the selected account
 *
 * @return the hResourceShortName variable as a String
 * <br/>
 * @see MFSearchMap
 * @see MFCategory
 * @see MFResource
 */
	private static String buildShortNameResourceArray(String sAccountID)
	{
		StringBuffer varResources = new StringBuffer();
		varResources.append("var hResourceShortName = new Object; \n");

		MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);

		if (mSearchMap == null)
		{
			mLog.error("buildShortNameResourceArray: Could not get searchmap for " + sAccountID);
			varResources.append(");\n");
			varResources.append("<!-- DBG: buildShortNameResourceArray: could not get searchmap for " + escapeJavaScript(sAccountID) + "-->\n");
			return varResources.toString();
		}

		List listCat = mSearchMap.getCategories();

		if (listCat.isEmpty())
		{
			varResources.append(");\n");
			varResources.append("<!-- DBG: no categories for " + escapeJavaScript(sAccountID) + "-->\n");
			return varResources.toString();
		}
		List sortedList = MFSortUtil.getResourcesInOrder(sAccountID);

		ListIterator iterList = sortedList.listIterator();
		while (iterList.hasNext ())
		{
			Object obj = iterList.next();
     		MFResource resource = (MFResource)obj;

     		// make sure we have only one entry for each target name
     		int idx=-1;
     		idx = varResources.indexOf("[\"" + resource.getTargetName() + "\"]");

     		if (idx < 0)
     		{
     		    varResources.append("hResourceShortName[\"" + resource.getTargetName() + "\"] = \"" + resource.getShortDisplayNameCompletion() + "\";\n");
    		}
		}

		return varResources.toString();
	}

/**
 *buildDefaultResourceArray - builds the JavaScript defaultResourcesArray
 * variable from the default resources of each category for the
 * specified account ID.
 * <br/>
 * Categories that are not expandable or not marked to be displayed,
 * and resources not set as default, are ignored.  Each target name
 * is listed only once.
 *<p>
 *
 * @param sAccountID The id of the selected account
 *
 * @return The array of default resources for an account
 * <br/>
 * @see MFSearchMap
 * @see MFCategory
 * @see MFResource
 */
	private static String buildDefaultResourceArray(String sAccountID)
	{
		StringBuffer varResources = new StringBuffer();
		varResources.append("var defaultResourcesArray=new Array(");

		MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);

		if (mSearchMap == null)
		{
			mLog.error("buildDefaultResourceArray: Could get searchmap for " + sAccountID);
			varResources.append(");\n");
			varResources.append("<!-- DBG: buildDefaultResourceArray: could not get searchmap for " + escapeJavaScript(sAccountID) + "-->\n");
			return varResources.toString();
		}

		List listCat = mSearchMap.getCategories();

		if (listCat.isEmpty())
		{
			varResources.append(");\n");
			varResources.append("<!-- DBG: no categories for " + escapeJavaScript(sAccountID) + "-->\n");
			return varResources.toString();
		}

		ListIterator iterCat = (listCat.listIterator());
		int nTotalCat = listCat.size();
		int count=0;
		while (iterCat.hasNext ())
		{
			//get the category from the list
			MFCategory category = (MFCategory) iterCat.next();

			if (category != null && category.isExpandable() && category.isDisplayable())
			{
					List resources = category.getResources();

					ListIterator iterRes = (resources.listIterator());
					while (iterRes.hasNext())
					{
						MFResource resource = (MFResource) iterRes.next();

						if (resource.getDefault())
						{
							// make sure we have only one entry for each target name
							int idx=-1;
							idx = varResources.indexOf("\"" + resource.getTargetName() + "\"");

							if (idx < 0)
							{
								if (count>0)
									varResources.append(",");
								varResources.append("\"" + resource.getTargetName() + "\"");
					  			count++;
							}
						}
					}
			}
		}
		varResources.append(");\n");
		return varResources.toString();
	}


	private static String buildScriptLink(String value)
	{
		if (value != null)
		{
			StringTokenizer tokens = new StringTokenizer(value,"|");
			StringBuffer rtnBuffer = new StringBuffer();

			while (tokens.hasMoreTokens())
			{
				String fileName = tokens.nextToken();

				rtnBuffer.append("\n<script language=\"javascript\" src=\"" + fileName + "\" type=\"text/javascript\"></script>");
			}

			return rtnBuffer.toString();
		}
		return null;
	}

	private static String buildStyleSheetLink(String value)
	{
		if (value != null)
		{
			StringTokenizer tokens = new StringTokenizer(value,"|");
			StringBuffer rtnBuffer = new StringBuffer();

			while (tokens.hasMoreTokens())
			{
					rtnBuffer.append("\n<link rel=\"stylesheet\" href=\"" + tokens.nextToken() + "\" type=\"text/css\" />");
			}

			return rtnBuffer.toString();
		}
		return "";
	}

	// Escapes a value for use inside a quoted JavaScript string in an inline script block.
	private static String escapeJavaScript(String s)
	{
		if (s == null)
			return null;

		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Looks up the short or long display name for a target name; falls back to the target name itself.
	private static String getNameFromTargetName(List sortedList, String targetName, String which)
	{
		ListIterator iterList = sortedList.listIterator();

		while (iterList.hasNext ())
		{
			Object obj = iterList.next();

			if (obj instanceof MFResource)
			{
	     		MFResource resource = (MFResource)obj;

	     		if (resource.getTargetName().equals(targetName))
	    		{
	     			if (which.trim().toLowerCase().equals("short"))
	     		       return resource.getShortDisplayNameCompletion();
	     			else if (which.trim().toLowerCase().equals("long"))
	     				return resource.getLongDisplayNameCompletion();
	    		}
			}
			else if (obj instanceof MFCategory)
			{
				MFCategory category = (MFCategory)obj;

				if (category.getTargetName().equals(targetName))
				{
					if (which.trim().toLowerCase().equals("short"))
					     return category.getShortDisplayNameCompletion();
					else if (which.trim().toLowerCase().equals("long"))
						return category.getLongDisplayNameCompletion();
				}
			}
		}

    	return targetName;
	}

}
