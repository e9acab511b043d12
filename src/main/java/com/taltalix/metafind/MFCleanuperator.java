/*
 * Static helpers that drop search-related attributes from an HTTP session. A full search cleanup
 * removes both the navigator map and the search manager, while stopping a search removes only the
 * manager.
 */
package com.taltalix.metafind;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class MFCleanuperator
{
	private static Logger mLog = Logger.getLogger(MFCleanuperator.class.getName());

	private MFResult m_Result;

	public MFCleanuperator(){}

	/**
	* Cleanup objects that tend to hang around when a search is done.
	*/
	public static void cleanupSearches(HttpSession session)
	{
		session.removeAttribute("mfnavigatormap");
		session.removeAttribute("mfsearchmgr");
	}

	public static void cleanupStopSearch(HttpSession session)
	{
		session.removeAttribute("mfsearchmgr");
	}

	public static void cleanupResults(HttpSession session)
	{
		session.removeAttribute("mfresultsmap");
	}

	public static String getVersion()
	{
		return "320.11";
	}
}
