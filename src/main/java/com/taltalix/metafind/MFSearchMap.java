/*
 * Loads an account's SEARCH.xml search profile into category and resource lists, then can overlay
 * names, display values, default flags and sort order from the account's MetaFind map. The create
 * methods look up the account, build the file path under the account home, and hand the XML to the
 * parent class for parsing and list building. When updating is requested, updateFromMetaFindMap
 * rewrites the parsed objects in place and appends a Default category filled with default
 * resources. Lookups by name or index then read the inherited mCategories, mUnattachedResources
 * and mAllResources lists.
 */
package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class MFSearchMap extends MFSearchMapXML {
	/**
	 * Cached class used for the logger name and in outputMap; it is still null while the static
	 * initializer runs, so the first use always goes through loadClass.
	 */
	static Class mSearchMapClass;
 	private static  Logger mLog = Logger.getLogger( 
 	(mSearchMapClass == null ? (mSearchMapClass = loadClass("com.taltalix.metafind.MFSearchMap")) : mSearchMapClass).getName());
	
	/**
	 * Static, so every instance shares it; each call of the four-argument create replaces it with
	 * the map obtained for that call's fromDisk flag.
	 */
	private static MFAccountMap mAccountMap = null;
	/**
	 * Set by updateFromMetaFindMap and read by the update methods; it stays null until an update
	 * finds the account's map.
	 */
	private MFMetaFindMap mMetaFindMap = null;

	private MFSearchMap(String filename, MFAccount account, boolean updateMap)
		{
		this(filename, account, updateMap, true, true);
		}
		
	private MFSearchMap(String filename, MFAccount account, boolean updateMap, boolean fromDisk)
		{
		this(filename, account, updateMap, fromDisk, true);
		}
		
	/**
	 * Builds the path as home + "/profiles/" + filename, so a home of /data/a1 gives
	 * /data/a1/profiles/SEARCH.xml. mFromDisk and mReadConfig are set before parsing because the
	 * parent's list building reads them when it creates resources and when it decides whether to
	 * store configuration files. Lists are built only when the XML was found and parseXML returned
	 * a document, and the MetaFind overlay runs only after that. Failures are logged and leave the
	 * lists empty instead of throwing.
	 */
	private MFSearchMap(String filename, MFAccount account, boolean updateMap, boolean fromDisk, boolean readConfig)
		{
		mFromDisk=fromDisk;
		if (account != null) 
			{
			String accountHome = account.getHome();
			mFullFileName = new StringBuffer().append(accountHome).append("/profiles/").append(filename).toString();
			msAccountID=account.getID();
			mReadConfig=readConfig;
			String xml="";
			if (fromDisk){
				xml = MFFileUtil.getFileContentsAsStringFromDisk(mFullFileName, false);
			}
			else
			{
				xml = MFFileUtil.getFileContentsAsString(mFullFileName, false);
			}
			if(xml != null)
				{
				setXML(xml);
				if (parseXML() != null) 
					{
					populateLists();
					if (updateMap) {updateFromMetaFindMap(account);}
					}
				}
			else
				{
				mLog.error(new StringBuffer().append(mFullFileName).append(" not found for ").append(msAccountID).toString());
				}
			} 
		else 
			{
			mLog.fatal("could not retrieve account info ");
			}
		}

	public static String getVersion()
		{
		return "320.24";
		}


	public static MFSearchMap create(String sAccountID)
		{			
		return create(sAccountID, true,true,true);
		}
		
	public static MFSearchMap create(String sAccountID, boolean updateMap)
		{						
		return create(sAccountID, updateMap,true,true);
		}
		
	public static MFSearchMap create(String sAccountID, boolean updateMap, boolean fromDisk)
		{						
		return create(sAccountID, updateMap,fromDisk,true);
		}
		
	/**
	 * Returns null when the account map is unavailable, the ID is null, or no account has that ID;
	 * only the first two cases are logged. The shorter overloads pass true for each flag they
	 * omit.
	 */
	public static MFSearchMap create(String sAccountID, boolean updateMap, boolean fromDisk, boolean readConfig)
		{
		MFSearchMap searchMap = null;
		mAccountMap = MFAccountMap.getInstance(fromDisk);
		if (mAccountMap != null && sAccountID != null) 
			{
			MFAccount account = mAccountMap.getAccountByID(sAccountID);
			if (account != null) 
				{				
				searchMap = new MFSearchMap("SEARCH.xml", account, updateMap, fromDisk,readConfig);
				}
			}
		else {mLog.fatal("could not retrieve account map ");}
		return searchMap;
		}
				

	public String getContents()	{	return getXML();	}
	
	public List getCategories() { return mCategories;}
	
	/**
	 * Linear scan returning the first category whose long display name or target name equals the
	 * argument. After an update, the long display names may be those copied from the MetaFind map.
	 * Null input or a null category list logs an error and returns null.
	 */
	public MFCategory getCategory(String categoryName) 
		{
		if (mCategories != null && categoryName != null) 
			{
			ListIterator iterCategory = mCategories.listIterator();
			MFCategory category = null;
			while (iterCategory.hasNext()) 
				{
				category = (MFCategory) iterCategory.next();				
				if (category.getLongDisplayName().equals(categoryName) || category.getTargetName().equals(categoryName)) 
					{
					return category;
					}
				}
			} 
		else {mLog.error("getCategory has insufficient data");}
		return null;
		}
		
	/**
	 * Walks the list counting positions; any index with no matching position, including a negative
	 * one, falls through to return null.
	 */
	public MFCategory getCategory(int index) 
		{
		if (mCategories != null && index <= getNumberCategories()) 
			{
			int ctr = 0;
			ListIterator iterCategory = mCategories.listIterator();
			MFCategory category = null;
			while (iterCategory.hasNext()) 
				{
				category = (MFCategory) iterCategory.next();
				if (ctr == index)
					{
					return category;
					}
				ctr++;
				}
			} 
		else {mLog.error("getCategory has insufficient data");}
		return null;
		}
		
	/**
	 * Maps each resource of the matching category to its target name; an unknown category name
	 * yields an empty list.
	 */
	public List getResourceNamesForCategory(String categoryName) 
		{
		List resourceNames = new ArrayList();
		List resources = getResourcesForCategory(categoryName);
		ListIterator iter = resources.listIterator();
		MFResource resource = null;
		while (iter.hasNext()) 
			{
			resource = (MFResource) iter.next();
			resourceNames.add(resource.getTargetName());
			}
		return resourceNames;
		}

		
	/**
	 * Uses the same matching rule as getCategory(String) and returns the first matching category's
	 * getResources result. A new empty list is returned when nothing matches or the input is null.
	 */
	public List getResourcesForCategory(String categoryName) 
		{
		List resources = new ArrayList();
		if (mCategories != null && categoryName != null) 
			{
			ListIterator iterCategory = mCategories.listIterator();
			MFCategory category = null;
			while (iterCategory.hasNext()) 
				{
				category = (MFCategory) iterCategory.next();				
				if (category.getLongDisplayName().equals(categoryName) || category.getTargetName().equals(categoryName)) 
					{
					resources = category.getResources();
					return (resources);
					}
				}
			} 
		else {mLog.error("getResourcesForCategory has insufficient data");}
		return (resources);
		}
		
	/**
	 * A null category gives a new empty list instead of null.
	 */
	public List getResourcesForCategory(MFCategory category) 
		{
		List resources = new ArrayList();
		if (category != null) {resources = category.getResources();}
		return (resources);
		}
		
	public int getNumberCategories() 
		{ 
		if (mCategories != null){	return mCategories.size(); }
		return (0);
		}
	
	/**
	 * Both getters return the inherited lists themselves, so callers see later updates made to
	 * them.
	 */
	public List getUnaffiliatedResources()	{	return mUnattachedResources;}
	
	public List getAllResources()	{	return mAllResources;	}
	
	
		/**
		 * Debug dump of each category followed by its resources; it reads the lists but never
		 * changes them.
		 */
		public void outputMap() 
		{
		if (mCategories != null) 
			{
			mLog.debug("SEARCH MAP");
			ListIterator iterCategory = mCategories.listIterator();
			MFCategory category = null;
			MFResource resource = null;
			while (iterCategory.hasNext()) 
				{
				category = (MFCategory) iterCategory.next();
				ListIterator iterResource = category.getResources().listIterator();
				mLog.debug(new StringBuffer().append("\nGroup: \"").append(category.getTargetName()).append("\" Long Display: \"").append(category.getLongDisplayName()).append("\" Short Display: \"").append(category.getShortDisplayName()).append("\" Value: \"").append(category.getDisplayValue()).append("\" NbrResources=").append(category.getNumberResources()).toString());
				while (iterResource.hasNext()) 
					{
					resource = (MFResource) iterResource.next();
					mLog.debug(new StringBuffer().append("Target: \"").append(resource.getTargetName()).append("\" Long Display: \"").append(resource.getLongDisplayName()).append("\" Short Display: \"").append(resource.getShortDisplayName()).append("\" Default: \"").append(resource.getDefault()).append("\" Order: \"").append(resource.getSortOrder()).append("\"\n Module: \"").append(resource.getModule()).append("\"\n Config: \"").append(resource.getConfig()).append("\"").toString());
					}
				}
			} 
		else {mLog.debug(new StringBuffer().append((mSearchMapClass == null ? (mSearchMapClass = loadClass("com.taltalix.metafind.MFSearchMap")) : mSearchMapClass ).getName()).append(" outputMap categories are null").toString());}
		}

	/**
	 * Returns true only when the account's MetaFind map exists, has XML and is parsed. Categories
	 * and their resources are updated before unattached resources. The Default category is
	 * appended last, so updateCategories never touches it, and the default collection sees the
	 * default flags already copied from the MetaFind map.
	 */
	public boolean updateFromMetaFindMap(MFAccount account) 
		{
		boolean rtn = false;
		if (account != null) 
			{
			mMetaFindMap = MFCommonUtil.getMetaFindMapByAccountID(account.getID());
			if (mMetaFindMap != null && mMetaFindMap.getXML() != null && mMetaFindMap.isDocParsed()) 
				{
				updateCategories();
				updateResources();
				MFCategory mfdefault = mMetaFindMap.getCategory("Default");
				if (mfdefault != null) 
					{
					mLog.info(new StringBuffer().append(account.getID()).append(" has a Default category").toString());
					// Appending to mCategories means getCategory and getCategories return the
					// Default category as well.
					mCategories.add(mfdefault);
					addDefaultResourcesToDefaultCategory(mfdefault, account.getID());
					} 
				else {mLog.info(new StringBuffer().append(account.getID()).append(" does not have a Default category").toString());}
				rtn = true;
				} 
			else {mLog.debug(new StringBuffer().append("updateFromMetaFindMap could not find a usable mfrpro.xml for ").append(account.getID()).toString());}
			}
		return rtn;
		}

	/**
	 * For each SEARCH.xml category that has a same-named MetaFind category, long and short names
	 * are copied only when non-blank, so blank MetaFind names keep the SEARCH.xml ones; the
	 * display value is always copied. Categories with no match get the display value NONE. Each
	 * category's resources are then updated through updateResources(ListIterator).
	 */
	protected void updateCategories() 
		{
		if (mMetaFindMap != null && mCategories != null) 
			{
			ListIterator iterCategory = mCategories.listIterator();
			MFCategory srchCategory = null;
			MFCategory metaCategory = null;
			while (iterCategory.hasNext()) 
				{
				srchCategory = (MFCategory) iterCategory.next();
				metaCategory = mMetaFindMap.getCategory(srchCategory.getTargetName());
				if (metaCategory != null) 
					{
					if (metaCategory.getLongDisplayName() != null && metaCategory.getLongDisplayName().trim().length() > 0) {srchCategory.setLongDisplayName(metaCategory.getLongDisplayName());}
					if (metaCategory.getShortDisplayName() != null && metaCategory.getShortDisplayName().trim().length() > 0) {srchCategory.setShortDisplayName(metaCategory.getShortDisplayName());}
					srchCategory.setDisplayValue(metaCategory.getDisplayValue());
					}
				else{srchCategory.setDisplayValue("NONE");}
				ListIterator iterResources = getResourcesForCategory(srchCategory).listIterator();
				updateResources(iterResources);
				}
			}
		}

	/**
	 * Applies the same non-blank rule to names and copies the default flag and sort order
	 * unconditionally; resources with no MetaFind match keep their values.
	 */
	protected void updateResources(ListIterator iterResource) 
		{
		if (mMetaFindMap != null && iterResource != null) 
			{
			MFResource srchResource = null;
			MFResource metaResource = null;
			while (iterResource.hasNext()) 
				{
				srchResource = (MFResource) iterResource.next();
				metaResource = mMetaFindMap.getResource(srchResource.getTargetName());
				if (metaResource != null) 
					{
					if (metaResource.getLongDisplayName() != null && metaResource.getLongDisplayName().trim().length() > 0) 
						{
						srchResource.setLongDisplayName(metaResource.getLongDisplayName());
						}
					if (metaResource.getShortDisplayName() != null && metaResource.getShortDisplayName().trim().length() > 0) 
						{
						srchResource.setShortDisplayName(metaResource.getShortDisplayName());
						}

					srchResource.setDefault(metaResource.getDefault());
					srchResource.setSortOrder(metaResource.getSortOrder());
					}
				}
			}
		}

	/**
	 * Runs the same per-resource update as updateResources(ListIterator) on the resources that
	 * belong to no category.
	 */
	protected void updateResources() 
		{
		if (mMetaFindMap != null && mUnattachedResources != null) 
			{
			ListIterator iterResource = mUnattachedResources.listIterator();
			MFResource srchResource = null;
			MFResource metaResource = null;
			while (iterResource.hasNext()) 
				{
				srchResource = (MFResource) iterResource.next();
				metaResource = mMetaFindMap.getResource(srchResource.getTargetName());
				if (metaResource != null) 
					{
					if (metaResource.getLongDisplayName() != null && metaResource.getLongDisplayName().trim().length() > 0) 
						{
						srchResource.setLongDisplayName(metaResource.getLongDisplayName());
						}
					if (metaResource.getShortDisplayName() != null && metaResource.getShortDisplayName().trim().length() > 0) 
						{
						srchResource.setShortDisplayName(metaResource.getShortDisplayName());
						}
					srchResource.setDefault(metaResource.getDefault());
					srchResource.setSortOrder(metaResource.getSortOrder());		
					}
				}
			}
		}

	/**
	 * Adds each resource marked default, taken from categories that are both expandable and
	 * displayable, to the Default category, skipping any it already contains. Because the Default
	 * category is already in the list at this point, it is scanned as well.
	 */
	protected void addDefaultResourcesToDefaultCategory(MFCategory mfdefault, String sAccountID) 
		{
		List listCat = getCategories();
		if (listCat.isEmpty()) {	return;	}
		else 
			{
			ListIterator iterCat = listCat.listIterator();
			MFCategory category = null;
			MFResource resource = null;
			while (iterCat.hasNext()) 
				{
				category = (MFCategory) iterCat.next();
				if (category != null && category.isExpandable() && category.isDisplayable()) 
					{
					List resources = category.getResources();
					ListIterator iterRes = resources.listIterator();
					while (iterRes.hasNext()) 
						{
						resource = (MFResource) iterRes.next();
						if (resource.getDefault()) 
							{
							if (!mfdefault.contains(resource)) 
								{
								mfdefault.addResource(resource);
								mLog.info(new StringBuffer().append("adding resource \"").append(resource.getTargetName()).append("\" to default category").toString());
								}
							}
						}
					}
				}
			}
		}
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so the static logger initializer,
	 * which cannot throw checked exceptions, fails with an unchecked error.
	 */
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
