/*
 * Holds one location's state: trimmed code, per-language names, branch, type flags, parent and
 * child location codes, public and requestable flags, and property values. The update method
 * copies another Location into this one, resolving language codes and the branch number through
 * the given DAOs. Names are stored by IIILanguage but exposed by language code, so lookups by code
 * go through the LanguageDao. The physical format, target audience and collection ids are read
 * from the property values by type code. Equality and hashing use the code alone.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Branch;
import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implements the Location interface
 */
public class LocationImpl implements Location, Location2
{
	private static Logger logger = Logger.getLogger(LocationImpl.class);

	private Long id;
	private String code;
	private Map<IIILanguage, String> names;
	private Branch branch;
	private boolean isILLType;
	private boolean isInnReachType;
	private boolean isCourseReservesType;
	private Date lastModified;
	private Date creationDate;
	private Collection<String> parentLocationCodes;
	private Collection<String> childLocationCodes;
	/**
	 * Starts as an empty set so the property-id getters find nothing rather than failing on a new
	 * instance.
	 */
	private Set<LocationPropertyValueImpl> locationPropertyValues = new HashSet<LocationPropertyValueImpl>();
	private boolean isPublic;
	/**
	 * Defaults to requestable until a caller sets it otherwise.
	 */
	private Boolean isRequestable = Boolean.TRUE;

	LocationImpl()
	{
	}

	/**
	 * Trims the code so it matches codes trimmed in update and setCode, which equals and hashCode
	 * compare.
	 */
	LocationImpl(Long id, String code)
	{
		this.id = id;
		this.code = code.trim();
		this.names = new HashMap<IIILanguage, String>();
	}

	public LocationImpl(Location location, LanguageDao languageDao, BranchDao branchDao)
	{
		update(location, languageDao, branchDao);
	}

	/**
	 * Keeps an id already held and takes the source's id only when this one has none. Names are
	 * rebuilt from scratch, and any language code the LanguageDao cannot resolve is dropped.
	 */
	public void update(Location location, LanguageDao languageDao, BranchDao branchDao)
	{
		if (id == null)
		{
			id = location.getId();
		}
		this.code = location.getCode().trim();
		updateParentLocationCodes(location);
		// The branch is looked up by its code number, so the stored branch is the DAO's instance,
		// not the source's.
		this.branch = branchDao.findByCodeNum(location.getBranchCodeNum());
		setPublic(location.isPublic());

		// update the names
		if (this.names == null)
		{
			this.names = new HashMap<IIILanguage, String>();
		}
		this.names.clear();
		for (Map.Entry<String, String> entry : location.getNames().entrySet())
		{
			IIILanguage iiilang = languageDao.findByCode(entry.getKey());
			if (iiilang != null)
			{
				this.names.put(iiilang, entry.getValue());
			}
		}
	}

	/**
	 * Leaves the stored codes untouched when the source has none. Otherwise the trimmed set is
	 * rebuilt only if the sizes differ or a trimmed incoming code is missing. Example: stored
	 * {"a","b"} with incoming [" a","b"] keeps the set; incoming ["a","c"] fails on "c" and is
	 * replaced by {"a","c"}.
	 */
	void updateParentLocationCodes(Location location)
	{
		Collection<String> parentLocationCodes;

		parentLocationCodes = location.getParentLocationCodes();
		if (parentLocationCodes == null)
		{
			return;
		}

		if (this.parentLocationCodes == null)
		{
			this.parentLocationCodes = new HashSet<String>();
		}

		boolean bUpdateParentLocationCodes = this.parentLocationCodes.size() != parentLocationCodes.size();

		if (false == bUpdateParentLocationCodes)
		{
			for (String parentLocationCode : parentLocationCodes)
			{
				String trimmedParentLocationCode;

				trimmedParentLocationCode = parentLocationCode.trim();
				if (false == this.parentLocationCodes.contains(trimmedParentLocationCode))
				{
					bUpdateParentLocationCodes = true;
					break;
				}
			}
		}

		if (bUpdateParentLocationCodes)
		{
			this.parentLocationCodes.clear();

			if (parentLocationCodes != null)
			{
				for (String parentLocationCode : parentLocationCodes)
				{
					this.parentLocationCodes.add(parentLocationCode.trim());
				}
			}
		}
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long value)
	{
		id = value;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String s)
	{
		code = s.trim();
	}

	public String getName(IIILanguage lang)
	{
		return this.names.get(lang);
	}

	/**
	 * A null name removes that language's entry instead of storing null.
	 */
	public void setName(IIILanguage lang, String name)
	{
		if (name != null)
		{
			this.names.put(lang, name);
		}
		else
		{
			this.names.remove(lang);
		}
	}

	/**
	 * Builds a new map keyed by language code on each call, so changes to it leave the stored
	 * names alone.
	 */
	public Map<String, String> getNames()
	{
		Set<Map.Entry<IIILanguage, String>> entries = this.names.entrySet();
		Map<String, String> hMap = new HashMap<String, String>();
		for (Map.Entry<IIILanguage, String> entry : entries)
		{
			hMap.put(entry.getKey().getCode(), entry.getValue());
		}

		return hMap;
	}

	/**
	 * Clears first, so an empty map removes all names; codes the LanguageDao cannot resolve are
	 * skipped.
	 */
	public void setNames(LanguageDao languageDao, Map<String, String> names)
	{
		this.names.clear();
		for (Map.Entry<String, String> entry : names.entrySet())
		{
			IIILanguage iiilang = languageDao.findByCode(entry.getKey());
			if (iiilang != null)
			{
				this.names.put(iiilang, entry.getValue());
			}
		}
	}

	public Branch getBranch()
	{
		return branch;
	}

	public void setBranch(Branch branch)
	{
		this.branch = branch;
	}

	public boolean isCourseReservesType()
	{
		return isCourseReservesType;
	}

	public void setCourseReservesType(boolean type)
	{
		this.isCourseReservesType = type;
	}

	public boolean isILLType()
	{
		return isILLType;
	}

	public void setILLType(boolean type)
	{
		this.isILLType = type;
	}

	public boolean isInnReachType()
	{
		return isInnReachType;
	}

	public void setInnReachType(boolean type)
	{
		this.isInnReachType = type;
	}

	/**
	 * Returns null when no branch is set.
	 */
	public Long getBranchId()
	{
		if (branch == null)
		{
			return null;
		}
		return branch.getId();
	}

	/**
	 * Gives the first code the collection's iterator yields, or an empty string when there are
	 * none or the collection is null.
	 */
	public String getParentLocationCode()
	{
		if (parentLocationCodes != null && parentLocationCodes.size() > 0)
		{
			return parentLocationCodes.iterator().next();
		}
		else
		{
			return "";
		}
	}

	public Collection<String> getParentLocationCodes()
	{
		return parentLocationCodes;
	}

	public void setParentLocationCodes(Collection<String> parentCodes)
	{
		this.parentLocationCodes = parentCodes;
	}

	public Collection<String> getChildLocationCodes()
	{
		return childLocationCodes;
	}

	public void setChildLocationCodes(Collection<String> childCodes)
	{
		this.childLocationCodes = childCodes;
	}

	/**
	 * Returns -1 when no branch is set.
	 */
	public int getBranchCodeNum()
	{
		if (branch == null)
		{
			return -1;
		}
		return branch.getCodeNum();
	}

	public boolean isPublic()
	{
		return isPublic;
	}

	/**
	 * A null value leaves the current flag as it is.
	 */
	private void setPublic(Boolean isPublic)
	{
		if (isPublic != null)
		{
			this.isPublic = isPublic;
		}
	}

	public Set<LocationPropertyValueImpl> getLocationPropertyValues()
	{
		return this.locationPropertyValues;
	}

	public void setLocationPropertyValues(Set<LocationPropertyValueImpl> locationPropertyValues)
	{
		this.locationPropertyValues = locationPropertyValues;
	}

	/**
	 * Takes the first property value whose type code is "physical_format" and parses it as an
	 * Integer. The scan stops at that match, so a value like "12" gives 12 while "abc" gives null
	 * even if a later value would parse.
	 */
	public Integer getPhysicalFormatId()
	{
		Integer retVal = null;
		Iterator<LocationPropertyValueImpl> props = (getLocationPropertyValues() == null) ? null
				: getLocationPropertyValues().iterator();
		while (props != null && props.hasNext())
		{
			LocationPropertyValueImpl val = props.next();
			if (val.getLocationPropertyType().getCode().equals("physical_format"))
			{
				try
				{
					retVal = Integer.valueOf(val.getValue());
				}
				catch (NumberFormatException exp)
				{
					retVal = null;
				}
				break;
			}
		}
		return retVal;
	}

	/**
	 * Same scan as getPhysicalFormatId, keyed on the "target_audience" type code.
	 */
	public Integer getTargetAudienceId()
	{
		Integer retVal = null;
		Iterator<LocationPropertyValueImpl> props = (getLocationPropertyValues() == null) ? null
				: getLocationPropertyValues().iterator();
		while (props != null && props.hasNext())
		{
			LocationPropertyValueImpl val = props.next();
			if (val.getLocationPropertyType().getCode().equals("target_audience"))
			{
				try
				{
					retVal = Integer.valueOf(val.getValue());
				}
				catch (NumberFormatException exp)
				{
					retVal = null;
				}
				break;
			}
		}
		return retVal;
	}

	/**
	 * Same scan as getPhysicalFormatId, keyed on the "collection" type code.
	 */
	public Integer getCollectionId()
	{
		Integer retVal = null;
		Iterator<LocationPropertyValueImpl> props = (getLocationPropertyValues() == null) ? null
				: getLocationPropertyValues().iterator();
		while (props != null && props.hasNext())
		{
			LocationPropertyValueImpl val = props.next();
			if (val.getLocationPropertyType().getCode().equals("collection"))
			{
				try
				{
					retVal = Integer.valueOf(val.getValue());
				}
				catch (NumberFormatException exp)
				{
					retVal = null;
				}
				break;
			}
		}
		return retVal;
	}

	/**
	 * Is the location requestable
	 *
	 * @return boolean
	 */
	public Boolean isRequestable()
	{
		return this.isRequestable;
	}

	/**
	 * Sets whether the location is requestable
	 *
	 * @param isRequestable
	 */
	public void setRequestable(Boolean isRequestable)
	{
		this.isRequestable = isRequestable;
	}

	/**
	 * Two locations are equal when their codes match, whatever their ids, which agrees with
	 * hashCode.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Location)
		{
			return getCode().equals(((Location) o).getCode());
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return getCode().hashCode();
	}

	@Override
	public String toString()
	{
		// Adds each name with its language code, then any parent codes.
		String result = "Location Id: " + getId() + " /branchCodeNum: " + getBranchCodeNum();
		Map<String, String> names = getNames();
		for (String lang : names.keySet())
		{
			result += " /" + lang + " name: " + names.get(lang);
		}
		Collection<String> parentCodes = getParentLocationCodes();
		if (parentCodes != null && !parentCodes.isEmpty())
		{
			result += " /ParentLocationCodes:";
			for (String code : parentCodes)
			{
				result += " " + code;
			}
		}
		return result;
	}
}
