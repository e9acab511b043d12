package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/***
 * Represents a group of Resources on a Muse XML object.
 */

public class MFCategory
{
	/**
	 * isDisplayable and isExpandable compare the display value to these exactly and
	 * case-sensitively; any other value, including empty or null, counts as displayable and
	 * expandable.
	 */
	public static final String NOT_DISPLAYABLE = "NONE";
	public static final String NOT_EXPANDABLE = "NO_EXPAND";
	public static final String DISPLAYABLE =  "DISPLAY";

	// static variable to get logger for this class
	private static Logger mLog = Logger.getLogger(MFCategory.class.getName());
	
	// name that identifies this category
	private String mGroupName= null;
	
	// long name for this category
	private String mLongDisplayName = "";
	
	// short name for this category
	private String mShortDisplayName = "";

	// the value of the display attribute, this value can be
	// MFCategory.NOT_DISPLAYABLE or MFCategory.NOT_EXPANDABLE
	private String mDisplayValue = "";
	
	// description of this category
	private String mDescription = null;
	
	// list that contains the resources within this category
	private List mResources = new ArrayList();

	/***
	 * Gets the version number of this class.
	 * 
	 *	@return version number string
	 */
	public static String getVersion()
	{
		return "320.13";
	}

	/***
	 * Constructor that stores the name that identifies
	 * this category.
	 *
	 * @param groupName the name that identifies the category
	 */
	public MFCategory(String groupName) {
		// Both display names stay empty, so getDisplayName falls back to the group name.
		mGroupName = groupName;
	}

	/***
	 * Constructor that stores the name and display name to identify
	 * this category.
	 *
	 * @param groupName the name that identifies the category
	 * @param displayName the name used to display this category
	 */
	public MFCategory(String groupName, String displayName) {
		// create a new category with the group name
		this(groupName);

		// Names are trimmed here, so a name of "  " becomes empty and the display fallbacks skip
		// it; a null name leaves both names empty.
		if (displayName != null)
		{
			// store the long and short display names
			mLongDisplayName = displayName.trim();
			mShortDisplayName = displayName.trim();
		}
	}

	/***
	 * Constructor that stores the name like value and display name to identify
	 * this category.
	 *
	 * @param groupName the name that identifies the category
	 * @param longDisplayName the long name used to display this category
	 * @param shortDisplayName the short name used to display this category
	 */
	public MFCategory(String groupName, String longDisplayName, String shortDisplayName) {
		// create a new category with the group name
		this(groupName);

		// Each name is kept only when given, so either one can stay empty and fall back
		// independently.
		if (longDisplayName != null)
			// store the long name
			mLongDisplayName = longDisplayName.trim();

		if (shortDisplayName != null)
			// store the short name
			mShortDisplayName = shortDisplayName.trim();
	}

	/***
	 * Gets the name for this category. Returns this category's
 	 * long display name if it exists, if not it will attempt to use this categories 
	 * short display name to display this category. If that is null then this category's 
	 * group name will be used for display.
	 * 
	 *	@return the display name for this category
	 */
	public String getDisplayName() {
		// get the long description
		String retval = getLongDisplayName();

		// Lookup order is long name, then short name, then group name. The setters do not trim, so
		// a name set to " " through them counts as non-empty.
		if (retval != null && retval.length() > 0)
			// return long description
			return retval;

		// get the description
		retval = getShortDisplayName();

		if(retval != null && retval.length() > 0)
			// return description
			return retval;

		// in the case that both long and short names are empty, return the category group name
		return getTargetName();
	}

	/***
	 * Gets the shortDisplayName for this category or
	 * groupName if the short display name is empty.
	 *
	 * @return shortName
	 */
	public String getShortDisplayNameCompletion()
	{
		// get the description
		String retval = getShortDisplayName();

		if(retval != null && retval.length() > 0)
			return retval;

		return getTargetName();
	}

	/***
	 * Gets the longDisplayName for this category or
	 * the short name completion if the long name is empty.
	 *
	 * @return longName
	 */
	public String getLongDisplayNameCompletion()
	{
		// get the long description
		String retval = getLongDisplayName();

		if(retval != null && retval.length() > 0)
			return retval;

		// fall back to the short name completion
		return getShortDisplayNameCompletion();
	}

	/***
	 * Gets the group name that identifies this category.
	 *
	 * @return targetName
	 */
	public String getTargetName()
	{
		return mGroupName;
	}

	/***
	 * Gets the long display name of this category.
	 *
	 * @return longName
	 */
	public String getLongDisplayName()
	{
		return mLongDisplayName;
	}

	/***
	 * Sets the long display name of this category.
	 *
	 * @param name the new long display name
	 */
	public void setLongDisplayName(String name)
	{
		// set this categories long display name
		mLongDisplayName = name;
	}

	/***
	 * Gets the short display name of this category.
	 *
	 * @return shortName
	 */
	public String getShortDisplayName()
	{
		return mShortDisplayName;
	}

	/***
	 * Sets the short display name of this category.
	 *
	 * @param name the new short display name
	 */
	public void setShortDisplayName(String name)
	{
		// set this categories short display name
		mShortDisplayName = name;
	}

	/***
	 * Returns the display value which determines whether or not this category will be displayed.
	 *
	 * @return the display value
	 */
	public String getDisplayValue()
	{
		return mDisplayValue;
	}

	/***
	 * Sets the display value which determines whether or not this category will be displayed.
	 *
	 * @param value the new display value
	 */
	public void setDisplayValue(String value)
	{
		// set the display value
		mDisplayValue = value;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String description)
	{
		mDescription = description;
	}

	/***
	 * Compares the given resource to the resources in this category and
	 * returns true if the resource exists.
	 *
	 * @param resource the resource to be looked up
	 * @return true if the resource exists in this category
	 */
	public boolean contains(MFResource resource)
	{
		// set the initial return value
		boolean rtn = mResources.contains(resource);

		// Falls back to a target-name match, so a different resource object with the same target
		// name counts as present. The resource must not be null once the list lookup fails.
		if(!rtn)
		{
			// if not found then lookup the resource by target name
			MFResource theResource = getResource(resource.getTargetName());

			// if not null
			if(theResource != null)
				rtn = true;
		}

		return rtn;
	}

	public void addResource(MFResource resource)
	{
		mResources.add(resource);
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this category.
	 */
	public List getResources(){
		return mResources;
	}

	/***
	 * Checks this catagory to see if it is the default category.
	 * @return
	 * It returns true if the default catagory is found; otherwise, false is returned.
	 */
	public boolean isDefault()
	{
		boolean rtn = false;

		// Exact, case-sensitive match on "Default"; a null group name throws here.
		if(getTargetName().equals("Default"))
			rtn = true;

		return rtn;
	}

	/***
	 * Checks this category to see if it is the default category and has resources.
	 * @return
	 * It returns true if the default category is found and has resources associated
	 * with it; otherwise, false is returned.
	 */
	public boolean isDefaultHasResources()
	{
		boolean rtn = false;

		if(isDefault() && getNumberResources() > 0)
			rtn = true;

		return rtn;
	}

	public boolean isDisplayable()
	{
		boolean rtn = true;

		if(getDisplayValue() != null && getDisplayValue().equals(NOT_DISPLAYABLE))
			rtn = false;

		return rtn;
	}

	public boolean isExpandable()
	{
		boolean rtn = true;

		if(getDisplayValue() != null && getDisplayValue().equals(NOT_EXPANDABLE))
			rtn = false;

		return rtn;
	}


	/**
	 * Looks up a resource of this category by its target name.
	 *
	 * @param targetName the target name of the resource
	 * @return the matching resource or null
	 */
	public MFResource getResource(String targetName){
		MFResource rtn = null;
		
		if(mResources != null)
		{
			ListIterator iter = mResources.listIterator();
			
			while(iter.hasNext())
			{
				MFResource resource = (MFResource)iter.next();
				
				// The requested name is trimmed but stored names are not, and the first match wins
				// when names repeat. A null targetName throws.
				if(resource.getTargetName().equals(targetName.trim()))
				{
					rtn = resource;
					break;
				}
			}
		}

		return rtn;
	} 

	public int getNumberResources(){
		int rtn = 0;
		
		if(mResources != null)
			rtn = mResources.size();
			
		return rtn;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object category)
	{
		if (category == this)
			return true;

		if (category == null)
			return false;

		if (getClass() != category.getClass())
			return false;

		MFCategory mfCategory = (MFCategory)category;
	
		// Categories are equal when their group names match, whatever their display names or
		// resources.
		if(mGroupName == null ? mfCategory.getTargetName() == null : mGroupName.equals(mfCategory.getTargetName()))
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		return (mGroupName == null ? 0 : mGroupName.hashCode());
	}
}
