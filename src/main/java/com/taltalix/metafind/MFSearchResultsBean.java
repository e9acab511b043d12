/*
 * Gathers transformed search responses per resource and keeps the resources in the order their
 * first response arrived. Each call to addSearchResultEntry either starts an entry for a new
 * resource ID or appends the brief and full texts to the existing entry. As a result, each entry
 * holds parallel lists with one brief and one full text per response.
 */
package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class MFSearchResultsBean
{
	static Class mSearchResultsBeanClass;
	private static  Logger mLog = Logger.getLogger( 
	(mSearchResultsBeanClass == null ? (mSearchResultsBeanClass = loadClass("com.taltalix.metafind.MFSearchResultsBean")) : mSearchResultsBeanClass).getName());
		
	String searchString;
	/**
	 * Keyed by resource ID; as a LinkedHashMap it iterates resources in the order they were first
	 * added.
	 */
	LinkedHashMap searchResultsMap;


	public MFSearchResultsBean( String searchString)
	{
		this.searchString=searchString;		
		searchResultsMap=new LinkedHashMap();
		
	}
	
	// true means the entry was stored
	public boolean addSearchResultEntry(String resourceID, String resourceDisplayName, String oneResponseTransformedBrief, String oneResponseTransformedFull)
	{
		mLog.debug("in addSearchResultEntry");
		
		// Null IDs are rejected; every other call stores its data and returns true.
		if (resourceID==null) return false;
		SearchResultEntry searchResultEntry = null;
	
		// For a repeated ID, the display name passed now is ignored and the one from the first
		// response stays.
		if (!searchResultsMap.isEmpty() && searchResultsMap.get(resourceID)!=null) 
		{
			searchResultEntry = (SearchResultEntry) searchResultsMap.get(resourceID);
			searchResultEntry.addMoreTransformedDataForResource(oneResponseTransformedBrief, oneResponseTransformedFull);
		}
		else
		{
			searchResultEntry = new SearchResultEntry(this, resourceID, resourceDisplayName, oneResponseTransformedBrief, oneResponseTransformedFull);
			searchResultsMap.put(resourceID, searchResultEntry);
		}
		
		return true;
	}
	
	

	/**
	 * Returns the live map, so changes made by callers affect the bean.
	 */
	public LinkedHashMap getSearchResultsMap(){	return searchResultsMap;}



	/**
	 * Both lists gain one item per response, so index i in each list refers to the same response;
	 * null texts are stored as given.
	 */
	public class SearchResultEntry
	{
		String resourceID;
		String resourceDisplayName;
		ArrayList searchResultDataTransformedBrief;
		ArrayList searchResultDataTransformedFull;
		MFSearchResultsBean parent;

		public SearchResultEntry(MFSearchResultsBean parent, String resourceID, String resourceDisplayName, String oneResponseTransformedBrief, String oneResponseTransformedFull)
		{
			mLog.debug("in SearchResultEntry constructor");
			this.parent=parent;
			this.resourceID=resourceID;
			this.resourceDisplayName=resourceDisplayName;

			searchResultDataTransformedBrief=new ArrayList();
			searchResultDataTransformedBrief.add(oneResponseTransformedBrief);
			
			searchResultDataTransformedFull=new ArrayList();
			searchResultDataTransformedFull.add(oneResponseTransformedFull);
	
		}
		
		public void addMoreTransformedDataForResource(String oneResponseTransformedBrief, String oneResponseTransformedFull)
		{
			searchResultDataTransformedBrief.add(oneResponseTransformedBrief);
			searchResultDataTransformedFull.add(oneResponseTransformedFull);

			mLog.debug(new StringBuffer().append("ArrayList sizes:  brief/full:  ").append(searchResultDataTransformedBrief.size()).append("/").append(searchResultDataTransformedFull.size()).toString());
			

		}
		
		public String getResourceID(){	return resourceID;}
		
		public String getResourceDisplayName(){	return resourceDisplayName;}

		public ArrayList getSearchResultDataTransformedBrief(){	return searchResultDataTransformedBrief;}
		
		public ArrayList getSearchResultDataTransformedFull(){	return searchResultDataTransformedFull;}

	}

	public static String getVersion()
		{
		return ("320.11");
		}
		
	static Class loadClass(String className)
		{
		try
			{
			return Class.forName(className);
			}
		catch(ClassNotFoundException e)
			{
			throw new NoClassDefFoundError(e.getMessage());
			}
		}
}
