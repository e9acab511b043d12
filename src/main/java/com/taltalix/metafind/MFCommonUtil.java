/*
 * Holds process-wide static configuration for the Research Pro web app. initialize records the
 * webpac host, port and timeout, copies chosen environment variables into system properties, then
 * builds metafind, profile and search maps for each account ID in the account list. The lookups
 * that follow (display names, target dedup, timeouts, application home) all read those shared
 * static maps. initialize has to run first, because setSystemProperty reads m_waEnvVars and the
 * lookups need the filled maps. When initialize returns false, getInitErrorMessage gives the
 * reason.
 */
package com.taltalix.metafind;

import com.taltalix.AppContext;
import com.taltalix.webapps.WebAppEnvVars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Every member is static, so all callers in the process share one configuration.
 */
public class MFCommonUtil
{
	public static final String IIILANGLIST = "IIILANGLIST";	
	public static final String IIIDB = "IIIDB";
	public static final String FILEINFO = "FILEINFO";
	public static final String DAPPURL = "DAPPURL";
	public static final String ICE_HOME = "ICE_HOME";
	public static final String APPLICATION_HOME = "APPLICATION_HOME";
	public static final String MODULES_HOME = "MODULES_HOME";
	public static final String MUSE_HOME = "MUSE_HOME";
	public static final String USER_NAME = "USER_NAME";
	public static final String USE_HOME = "USE_HOME";
	public static final String WEB_HOME = "WEB_HOME";
	public static final String WWW_HOME = "WWW_HOME";	

	public static final String USER_PROFILE_DIR = "/profiles/";
	public static final String PROFILE_NAME = "profile.xml";

	public static final String ICECORE_NAME = "ICECore.xml";
	public static final String MUSEPEER_NAME = "MusePeer.xml";
	public static final String SEARCH_NAME = "SEARCH.xml";
	public static final String ACCOUNTMAP_NAME = "passwords.xml";
	public static final String METAFIND_NAME = "mfrpro.xml";
	public static final String METAFIND_LOG_NAME = "mfrpro.log";
	public static final String MFOPTIONS = "wwwoptions";

	public static final String SEARCH_ROOT = "ICE-CONFIG";
	public static final String PROFILE_ROOT = "ICE-CONFIG";
	public static final String ICECORE_ROOT = "ICE-CONFIG";
	public static final String CONNECTOR_ROOT = "ICE-CONFIG";
	public static final String USER_ROOT = "ICE-PASSWORD";
	public static final String METAFIND_ROOT = "III-CONFIG";
	
	public static final String TARGET_NAME = "target";
	public static final String KV_DELIMETOR = "=";
	public static final String DELIMITOR = "|";
	public static final String METAFIND_URLPATH = "/iii/mfrpro/";
	public static final String METAFIND_BRAND = "Research Pro";
	public static final String METAFIND_RUNNING = "Research Pro is running";
	public static final String METAFIND_NOT_RUNNING = "Research Pro is NOT running";
	
	public static final String POWERED_BY = "<p align=\"center\" class=\"InnovativeCredit\">Powered by " 
					+ "<a href=\"http://www.vendor.example\" target=\"_blank\">Example Software Co.</a> 2006</p>";	
	
	/**
	 * The %0 and %1 tokens in the accountpassword and searchpage query parameters are not filled
	 * in by this class; a caller has to substitute them.
	 */
	public static final String INTERRUPTED_SESSION =
					"Your session has been interrupted.  Please wait one moment, and " 
					+ "then click <a href=\"/iii/mfrpro/connectToMuseBridge.do?accountpassword=%0&searchpage=%1\">here</a> " 
					+ "to establish a new session.";
	
	public static final String STANDARD_RESULTS_WEBFORM = "standard";
	public static final String TABBED_RESULTS_WEBFORM = "tabbed";
	public static final String SIMPLE_SEARCH_WEBFORM = "simple";
	public static final String ADVANCED_SEARCH_WEBFORM = "advanced";
	public static final String TABBED_SEARCH_WEBFORM = "tabbed";
	public static final String SEARCH_FORM = "mfsearchstrutsform";

	public static final int MAGIC_MAX = 9999;	

	private static Logger mLog = Logger.getLogger( MFCommonUtil.class.getName() );
	private static WebAppEnvVars m_waEnvVars;

	/**
	 * Loaded lazily on the first call to isValidAccount or getAccountsByID, and shared after that.
	 */
	private static MFAccountMap mAccountMap = null;
	/**
	 * These three raw maps are keyed by account ID and hold MFSearchMap, MFMetaFindMap and
	 * MFProfileMap values. They are filled by the create*Maps methods.
	 */
	private static HashMap mSearchMaps = new HashMap();
	private static HashMap mMetaFindMaps = new HashMap();
	private static HashMap mProfileMaps = new HashMap();
	
	private static String mWebpacHost;
	/**
	 * Starts as MFOPTIONS and is never reassigned in this class.
	 */
	private static String mWWWOptions = MFOPTIONS;
	
	/**
	 * Stays empty until an initialization step fails, then holds the message of the latest
	 * failure.
	 */
	private static String mInitErrorMessage = "";

	/**
	 * Defaults that apply until initialize overwrites them. mTomcatTimeout is in minutes, and
	 * getTomcatTimeout converts it to seconds.
	 */
	private static int mWebpacPort = 80;
	private static int mTomcatTimeout = 30;

	/**
	 * Runs the setup steps in order and returns false at the first failure, which leaves the later
	 * steps undone. Maps built before a failing step stay stored.
	 */
	public static boolean initialize(String sWebPacHost, int iWebPacPort, int iTomcatTimeout)
	{
		int iCount = 0;
		
		mWebpacHost = sWebPacHost;
		mWebpacPort = iWebPacPort;
		mTomcatTimeout = iTomcatTimeout;
		
		mLog.debug(new StringBuffer("webpac host ").append(mWebpacHost)
											 .append(" port ").append(mWebpacPort)
											 .append(" timeout ").append(mTomcatTimeout).toString());
		
		try
		{
			// This must succeed before any setSystemProperty call, since that method reads
			// m_waEnvVars.
			m_waEnvVars = WebAppEnvVars.getInstance(AppContext.getAppContext()::sendDataRequest);
		}
		catch (AppContext.StateException acse)
		{
			mInitErrorMessage = new StringBuffer("Environment is not properly configured. ").append(acse).toString();
			mLog.fatal(mInitErrorMessage);
			return false;
		}	

		// WEB_HOME and WWW_HOME are copied but not counted, so a missing one never fails
		// initialization.
		setEnvironmentProperty(WEB_HOME);
		setEnvironmentProperty(WWW_HOME);

		// Eight calls can each add one to the count. FILEINFO, IIILANGLIST and DAPPURL pass false,
		// so they count even when absent. With a threshold of 7, one of the other five can be
		// missing: if only MODULES_HOME is absent the count is 7 and setup continues, but with two
		// missing it is 6 and setup fails.
		if(setEnvironmentProperty(MUSE_HOME))
			iCount++;
		if(setEnvironmentProperty(ICE_HOME))
			iCount++;
		if(setEnvironmentProperty(MODULES_HOME))
			iCount++;
		if(setEnvironmentProperty(USE_HOME))
			iCount++;
		if(setSystemProperty(IIIDB, true))
			iCount++;
		if(setSystemProperty(FILEINFO, false)) //value is not required
			iCount++;
		if(setSystemProperty(IIILANGLIST, false)) //value is not required
			iCount++;
		if(setSystemProperty(DAPPURL, false))
			iCount++;
		
		if(iCount < 7)
		{
			mInitErrorMessage = "Environment is not properly configured.";
			mLog.fatal(mInitErrorMessage);
			return false;
		}
		
		// The order is metafind maps, then profile maps, then search maps. Each create method sets
		// mInitErrorMessage itself, so nothing is set here.
		if(!createMetaFindMaps())
		{
			return false;
		}
		
		mLog.debug("All mfrpro.xml successfully created");
		
		if(!createProfileMaps())
		{
			return false;
		}
		
		mLog.debug("ProfileMap successfully created");
	
		if(!createSearchMaps())
		{
			return false;
		}

		mLog.debug("SearchMap successfully created");
		return true;
	}
	
	public static String getInitErrorMessage()
	{
		return mInitErrorMessage;
	}

	/**
	 * Returns null for a null ID or an account with no stored map.
	 */
	public static MFMetaFindMap getMetaFindMapByAccountID(String sAccountID)
	{
		MFMetaFindMap metaMap = null;
		
		if(sAccountID != null)
			metaMap = (MFMetaFindMap) mMetaFindMaps.get(sAccountID);

		return metaMap;	
	}

	public static MFSearchMap getSearchMapByAccountID(String sAccountID)
	{
		MFSearchMap srchMap = null;
		
 		if(mSearchMaps == null)
		{
			mLog.fatal("getSearchMapByAccountID tried to reference a null mSearchMaps");
			return null;
		}

		if(sAccountID != null)
			srchMap = (MFSearchMap) mSearchMaps.get(sAccountID);

		if(srchMap == null)
			mLog.debug("getSearchMapByAccountID returned a null MFSearchMap");
		
		return srchMap;
	}

	public static MFProfileMap getProfileMapByAccountID(String sAccountID)
	{
		MFProfileMap profileMap = null;
		
		if(sAccountID != null)
			profileMap = (MFProfileMap) mProfileMaps.get(sAccountID);

		return profileMap;	
	}

	/**
	 * Returns "" for a null ID, and also when the account has no profile map, which is logged as
	 * an error.
	 */
	public static String getApplicationHome(String sAccountID)
	{
		String applHome = "";

		if(sAccountID != null)
		{
			MFProfileMap profileMap = getProfileMapByAccountID(sAccountID);

			if(profileMap != null)
			{
				applHome = profileMap.getApplicationHome();
			}
			else
			{
				mLog.error(new StringBuffer("profile map could not be found for ")
												.append(sAccountID).toString());
			}	

		}

		return applHome;
	}

	/**
	 * Tries the name as a category first, then as a resource inside each category in list order;
	 * the first match wins. A name found nowhere comes back unchanged, a null name returns null,
	 * and a missing search map yields "".
	 */
	public static String convertTargetNameToLongDisplayName(String targetName, String sAccountID)
	{
		if(targetName != null)
		{
			MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);
			
			if(mSearchMap == null)
			{
				mLog.error(new StringBuffer("cannot retrieve search map for ").append(sAccountID).toString());
				return "";
			}
			
			MFCategory category = mSearchMap.getCategory(targetName);
	
			if(category != null)
				return category.getLongDisplayName();
	
			ListIterator catIter = mSearchMap.getCategories().listIterator();
	
			//not a category, so look for it among each category's resources
			while(catIter.hasNext())
			{
				category = (MFCategory) catIter.next();
				MFResource resource = category.getResource(targetName);
		
				if(resource != null)
					return resource.getLongDisplayName();
			}
		}

		return targetName;
	}

	/**
	 * Same search order and fallbacks as the long-name version, but returns short display names.
	 */
	public static String convertTargetNameToShortDisplayName(String targetName, String sAccountID)
	{
		if(targetName != null)
		{
			MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);
			
			if(mSearchMap == null)
			{
				mLog.error(new StringBuffer("cannot retrieve search map for ").append(sAccountID).toString());
				return "";
			}
			
			MFCategory category = mSearchMap.getCategory(targetName);
	
			if(category != null)
				return category.getShortDisplayName();
	
			ListIterator catIter = mSearchMap.getCategories().listIterator();
	
			//not a category, so look for it among each category's resources
			while(catIter.hasNext())
			{
				category = (MFCategory) catIter.next();
				MFResource resource = category.getResource(targetName);
		
				if(resource != null)
					return resource.getShortDisplayName();
			}
		}

		return targetName;
	}

	/**
	 * Returns a map from target name to long display name, built in two passes. Pass one keeps the
	 * targets that are categories. Pass two keeps a resource only if it belongs to one of those
	 * selected categories. Example: with targets [A, r1, r2], where r1 lies in A and r2 lies in an
	 * unselected category B, the result is {A, r1} and r2 is dropped. A null list gives an empty
	 * map, and each element must be a non-null String.
	 */
	public static HashMap dedupSearchTargets(List searchTargets, String sAccountID)
	{
		Map categories = new HashMap();
		Map resources = new HashMap();

		if(searchTargets != null)
		{
			MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);

			if(mSearchMap == null)
			{
				mLog.error(new StringBuffer("cannot retrieve search map for ").append(sAccountID).toString());
				return (HashMap) categories;
			}

			//All category targets take precendence over resources. Anything not a category
			//is a resource.
			ListIterator iterList = searchTargets.listIterator();

			while(iterList.hasNext())
			{
				// Names are trimmed, and duplicates collapse because they become the same map key.
				String name = ((String) iterList.next()).trim();

				MFCategory category = mSearchMap.getCategory(name);

				if(category != null)
				{
					categories.put(category.getTargetName(), category.getLongDisplayName());
				}
			}

			// A snapshot of the selected category names, so that pass two searches only those
			// categories.
			List catList = new ArrayList(categories.keySet());

			iterList = searchTargets.listIterator();
			
			while(iterList.hasNext())
			{
				String name = ((String) iterList.next()).trim();

				MFCategory category = mSearchMap.getCategory(name);

				if(category == null)
				{
					ListIterator catIter = catList.listIterator();

					while(catIter.hasNext())
					{
						String catName = ((String) catIter.next()).trim();
						category = mSearchMap.getCategory(catName);
						MFResource resource = category.getResource(name);

						if(resource != null)
						{
							resources.put(resource.getTargetName(), resource.getLongDisplayName());
							// Stops at the first selected category that holds the resource.
							break;
						}

					}
				}
			}

		}
		
		// A resource entry whose key matches a category key overwrites that category's display
		// name.
		categories.putAll(resources);

		return (HashMap) categories;	
	}

	public static boolean isValidAccount(String sAccountID, String sAccountPassword)
	{
		if(mAccountMap == null)
		{
			mAccountMap = MFAccountMap.getInstance();
		}

		return mAccountMap.isValidAccount(sAccountID, sAccountPassword);	
	}

	/**
	 * Searches only resources, never categories. Returns "" when the target is null, the search
	 * map is missing or no resource matches.
	 */
	public static String getTargetTimeout(String targetName, String sAccountID)
	{
		if(targetName != null)
		{
			MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);
			
			if(mSearchMap == null)
			{
				mLog.error(new StringBuffer("cannot retrieve search map for ").append(sAccountID).toString());
				return "";
			}
			
			ListIterator catIter = mSearchMap.getCategories().listIterator();
	
			//look for the target among each category's resources
			while(catIter.hasNext())
			{
				MFCategory category = (MFCategory) catIter.next();
				MFResource resource = category.getResource(targetName);
		
				if(resource != null)
					return resource.getConnectorTimeout();
			}
		}

		return "";
	}

	public static List getAccountsByID()
	{
		if(mAccountMap == null)
		{
			mAccountMap = MFAccountMap.getInstance();
		}

		// If getInstance returned null, an empty list is returned, so the create*Maps loops then
		// store nothing.
		if(mAccountMap != null)
			return mAccountMap.getAccountsByID();

		return new ArrayList();
	}

	public static String getWWWOptionsFileName()
	{
		return mWWWOptions;	
	}

	public static String getWWWOptionsFullFileName()
	{
		// Appends the file name straight after the screens directory, with no separator added.
		return new StringBuffer().append(MFDirectoryUtil.getScreensDirectory())
						.append(getWWWOptionsFileName()).toString();
	}

	/**
	 * A value of 30 minutes becomes 1800 seconds.
	 */
	public static int getTomcatTimeout()
	{
		//seconds not minutes
		return mTomcatTimeout * 60;
	}

	public static String getWebpacHost()
	{
		return mWebpacHost;
	}

	public static int getWebpacPort()
	{
		return mWebpacPort;
	}

	public static URL getWebpacURL() 
	{
		URL wpURL = null;

		try
		{
			wpURL = new URL("http", getWebpacHost(), getWebpacPort(), "/");
		}
		catch(MalformedURLException mue)
		{
			mLog.error("getWebpacURL: MalformedURLException");
		}
		
		return wpURL;
	}

	/**
	 * level marks the variable as required. A missing required key logs fatal and returns false; a
	 * missing optional key returns true and sets no property.
	 */
	public static boolean setSystemProperty(String sKey, boolean level)
	{
 		String sVar = m_waEnvVars.getVar(sKey);

		if(sVar != null)
		{
			mLog.debug(new StringBuffer("setSystemProperty ").append(sKey)
			.append("=").append(sVar).toString());
			
			System.setProperty(sKey,sVar);

			return true;
		}
		else
		{
			if(level)
			{
				mLog.fatal(new StringBuffer().append(sKey).append(" not found in environment").toString());
				return false;
			}
			else
			{
				mLog.debug(new StringBuffer().append(sKey).append(" not found in environment").toString());
				return true;
			}
		}
	}

	/**
	 * Runs the external env command and reads its NAME=value lines, splitting each at the first
	 * '=' so that values may themselves contain '='. If the name matches and the trimmed value is
	 * non-empty, the value is copied into a system property and true is returned. Every call
	 * starts a new process.
	 */
	public static boolean setEnvironmentProperty(String envvar)
	{
		boolean rtn = false;

		BufferedReader buffer = null;
		
   		try
   		{
			Process rtProcess = Runtime.getRuntime().exec("env");
			buffer = new BufferedReader(new InputStreamReader(rtProcess.getInputStream()));
			String line = null;
			
			while((line = buffer.readLine()) != null)
			{	
				int index = -1;
				
				if((index = line.indexOf(KV_DELIMETOR)) > -1)
				{
					String kkey = line.substring(0, index).trim();
					String value = line.substring(index + 1).trim();
					
					if(kkey.equals(envvar) && value != null && !value.equals(""))
					{
						mLog.debug(new StringBuffer("setEnvProp ").append(kkey).append("=").append("\"").append(value).append("\"").toString());
						System.setProperty(kkey, value);
						rtn = true;
					}	
				
				}
			}
		}
		catch(IOException ioe)
		{
			mLog.error("setEnvironmentProperty IO exception");
		}
		finally
		{
			// Closes the reader even when reading fails.
			if(buffer != null)
				try			
				{
					buffer.close();
				}
				catch(IOException e)
				{
					mLog.error("setEnvironmentProperty IO exception");
				}
		}

		return rtn;
	}

	//port part of the DAPPURL setting
	public static String getMilDataPort()
	{
		String dappURL = System.getProperty(DAPPURL);

		if(dappURL != null)
		{
			mLog.debug(new StringBuffer("DAPPURL is ").append(dappURL).toString());
			
			int first = dappURL.indexOf(':');
			int second = dappURL.indexOf(':', first+1);
			int third;
	
			if(second > -1)
				third = dappURL.indexOf('/', second+1);
			else if(dappURL.startsWith("//", first+1))
				return null;
			else
			{
				second = first;
				third = dappURL.indexOf('/', first+1);
			}

			if(third > -1)
				return dappURL.substring(second+1, third);
			else
				return dappURL.substring(second+1);
		}
		else
		{
			mLog.error("Could not find DAPPURL");
			return null;
		}

	}
	
	/**
	 * A null create result, or an XML document that failed to parse, sets the error and stops the
	 * loop, and that account is not stored. An account with no XML is logged and still stored. An
	 * empty account list returns true.
	 */
	public static boolean createMetaFindMaps()
	{
		boolean rtn = true;

		List allAccountIDs = getAccountsByID();
		ListIterator allAccountIDsIter = allAccountIDs.listIterator();		

		if(allAccountIDsIter.hasNext())
		{
	
			while(allAccountIDsIter.hasNext())
			{
				String sAccountID = (String) allAccountIDsIter.next();
				MFMetaFindMap mfMap = MFMetaFindMap.create(sAccountID);
		
				if(mfMap == null)
				{
					mInitErrorMessage = new StringBuffer("no valid mfrpro.xml found for ").append(sAccountID).toString();
					mLog.fatal(mInitErrorMessage);
					rtn = false;
					break;
				}
				
				if(mfMap.getXML() == null)
				{
					mLog.debug(new StringBuffer("no mfrpro.xml found for ").append(sAccountID).toString());
				}
				else if(!mfMap.isDocParsed())
				{
					mInitErrorMessage = new StringBuffer("no valid mfrpro.xml  found for ").append(sAccountID).toString();
					mLog.fatal(mInitErrorMessage);
					rtn = false;
					break;
				}
		
				mMetaFindMaps.put(sAccountID, mfMap);
			}
	
		}

		return rtn;	
	}

	/**
	 * Follows the same rules as createMetaFindMaps, applied to search maps.
	 */
	public static boolean createSearchMaps()
	{
		boolean rtn = true;

		List allAccountIDs = getAccountsByID();
		ListIterator allAccountIDsIter = allAccountIDs.listIterator();		

		if(allAccountIDsIter.hasNext())
		{
	
			while(allAccountIDsIter.hasNext())
			{
				String sAccountID = (String) allAccountIDsIter.next();
				MFSearchMap srchMap = MFSearchMap.create(sAccountID);
		
				if(srchMap == null)
				{
					mInitErrorMessage = new StringBuffer("no valid search map found for ").append(sAccountID).toString();
					mLog.fatal(mInitErrorMessage);
					rtn = false;
					break;
				}
				
				if(srchMap.getXML() == null)
				{
					mLog.debug(new StringBuffer("no search map found for ").append(sAccountID).toString());
				}
				else if(!srchMap.isDocParsed())
				{
					mInitErrorMessage = new StringBuffer("no valid search map found for ").append(sAccountID).toString();
					mLog.fatal(mInitErrorMessage);
					rtn = false;
					break;
				}
		
				mSearchMaps.put(sAccountID, srchMap);
			}
	
		}

		return rtn;	
	}

	/**
	 * Follows the same rules as createMetaFindMaps, applied to profile maps.
	 */
	public static boolean createProfileMaps()
	{
		boolean rtn = true;

		List allAccountIDs = getAccountsByID();
		ListIterator allAccountIDsIter = allAccountIDs.listIterator();		

		if(allAccountIDsIter.hasNext())
		{
	
			while(allAccountIDsIter.hasNext())
			{
				String sAccountID = (String) allAccountIDsIter.next();
				MFProfileMap profileMap = MFProfileMap.create(sAccountID);
		
				if(profileMap == null)
				{
					mInitErrorMessage = new StringBuffer("no valid profile map found for ").append(sAccountID).toString();
					mLog.fatal(mInitErrorMessage);
					rtn = false;
					break;
				}
				
				if(profileMap.getXML() == null)
				{
					mLog.debug(new StringBuffer("no profile map found for ").append(sAccountID).toString());
				}
				else if(!profileMap.isDocParsed())
				{
					mInitErrorMessage = new StringBuffer("no valid profile map found for ").append(sAccountID).toString();
					mLog.fatal(mInitErrorMessage);
					rtn = false;
					break;
				}
		
				mProfileMaps.put(sAccountID, profileMap);
			}
	
		}

		return rtn;	
	}



	/**
	 * Replaces one account's search map without checking the result, so null can be stored.
	 * Returns true whenever the ID is non-null.
	 */
	public static boolean createSearchMaps(String sAccountID, boolean reinit)
	{
		boolean rtn = false;
		
		if(sAccountID != null)
		{
			mSearchMaps.put(sAccountID, MFSearchMap.create(sAccountID, reinit));
			rtn = true;
		}

		return rtn;	
	}

	
	public static String getVersion()
	{
		return "320.55";
	}	

	/**
	 * Replaces every occurrence of the char with the string. For example, ("a<b", '<', "&lt;")
	 * gives "a&lt;b".
	 */
	private static String replace(String sString, char in, String out)
	{
		StringBuffer result = new StringBuffer();
		
		for (int i = 0; i < sString.length(); i++) 
		{
			if(sString.charAt(i) != in)
				result.append(sString.charAt(i));
			else
				result.append(out);
		}
			
		return result.toString();
	}

	/**
	 * Logs each account ID, then asks that account's search map to output itself.
	 */
	private static void dumpSearchMaps()
	{
		List allAccountIDs = getAccountsByID();
		ListIterator allAccountIDsIter = allAccountIDs.listIterator();		

		if(allAccountIDsIter.hasNext())
		{
			
			while(allAccountIDsIter.hasNext())
			{
				String sAccountID = (String) allAccountIDsIter.next();
				MFSearchMap mSearchMap = getSearchMapByAccountID(sAccountID);
				mLog.debug(new StringBuffer("searchmap sAccountID ").append(sAccountID).toString());
				mSearchMap.outputMap();
			}
		}

	}

	/**
	 * Runs env and logs each NAME = value pair at debug level.
	 */
	private static void printEnvironment()
	{
   		try
   		{
			Process p = Runtime.getRuntime().exec("env");
			InputStream is = p.getInputStream();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
			String line = null;
			
			while((line = buffer.readLine()) != null)
			{	
				int index = -1;
				
				if((index = line.indexOf(KV_DELIMETOR)) > -1)
				{
					String kkey = line.substring(0, index).trim();
					String value = line.substring(index + 1).trim();
					
					mLog.debug(new StringBuffer(kkey).append(" = ").append(value).toString());
				}
			}
		}
		catch(IOException ioe)
		{
			mLog.error("PrintEnvironment IO Exception");
		}
		
	}

	/**
	 * Logs every system property whose key is a String.
	 */
	private static void printProperties()
	{
		Properties systemProps = System.getProperties();
		Enumeration propNames = systemProps.propertyNames();
		
		while(propNames.hasMoreElements())
		{
			Object kkey = propNames.nextElement();
		
			if(kkey instanceof String)
			{
				Object value = systemProps.getProperty((String) kkey); 
				mLog.debug(new StringBuffer((String) kkey).append(" = ").append(value).toString());
			}
		}
	}

	/**
	 * Escapes characters as markup entities. For example, a<'b' becomes a&lt;&apos;b&apos;, and a
	 * carriage return becomes &#13;.
	 */
	private static String quoteSpecialCharacters(String sString)
	{
		// '&' must be escaped first, or the '&' inside the entities added by the later
		// replacements would be escaped again, e.g. "<" becoming "&amp;lt;".
		sString = replace(sString, '&', "&amp;");
		sString = replace(sString, '<', "&lt;");
		sString = replace(sString, '\r', "&#13;");
		sString = replace(sString, '>', "&gt;");
		sString = replace(sString, '\"', "&quot;");
		sString = replace(sString, '\'', "&apos;");

		return sString;
	}

}
