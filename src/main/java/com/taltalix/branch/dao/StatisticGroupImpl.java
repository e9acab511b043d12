package com.taltalix.branch.dao;

import com.taltalix.branch.StatisticGroup;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a statistic group
 */
public class StatisticGroupImpl implements StatisticGroup
{
	private Long id;
	private int codeNum;
	private String locationCode;
	private Map<IIILanguage, String> names;

	StatisticGroupImpl()
	{
	}

	/**
	 * Builds from any StatisticGroup by delegating to update.
	 */
	StatisticGroupImpl(StatisticGroup statisticGroup, LanguageDao languageDao, LocationDao locationDao)
	{
		update(statisticGroup, languageDao, locationDao);
	}

	/**
	 * Overwrites the code number, location code and names from the source but never touches id, so
	 * an update keeps the existing identity. Names with unrecognised language codes are dropped.
	 */
	public void update(StatisticGroup statisticGroup, LanguageDao languageDao, LocationDao locationDao)
	{
		// update the codeNum
		this.codeNum = statisticGroup.getCodeNum();
		// update the locationCode
		this.locationCode = statisticGroup.getLocationCode();
		// update the names
		if (this.names == null)
		{
			this.names = new HashMap<IIILanguage, String>();
		}
		this.names.clear();
		for (Map.Entry<String, String> entry : statisticGroup.getNames().entrySet())
		{
			IIILanguage iiilang = languageDao.findByCode(entry.getKey());
			if (iiilang != null)
			{
				this.names.put(iiilang, entry.getValue());
			}
		}
	}

	/**
	 * Returns the codeNum of this statisticGroup
	 * 
	 * @return code number
	 */
	@Override
	public int getCodeNum()
	{
		return this.codeNum;
	}

	/**
	 * Returns the code of the location to which this statistic group is
	 * assigned
	 * 
	 * @return location code
	 */
	@Override
	public String getLocationCode()
	{
		return this.locationCode;
	}

	/**
	 * Returns the name of the statistic group in the specified language
	 * 
	 * @param lang
	 *            The language in which the name is to be specified.
	 * @return The name of the statistic group in the specified language
	 */
	public String getName(IIILanguage lang)
	{
		// Returns null when there is no name for that language.
		return this.names.get(lang);
	}

	/**
	 * Gets the names of the statistic group in all available languages
	 * 
	 * @return A Map instance that contains an entry for each language in which a
	 *         name is available. The key for each entry is the code that
	 *         identifies the language of the corresponding value.
	 */
	@Override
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
	 * Equality uses only the code number, so groups that share it are equal even with different
	 * names or location. hashCode returns that number itself, so code number 7 hashes to 7.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (o instanceof StatisticGroup)
		{
			Integer codeNum = getCodeNum();
			if (codeNum == null)
			{
				return false;
			}
			return codeNum.equals(((StatisticGroup) o).getCodeNum());
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return getCodeNum();
	}

	public String toString()
	{
		return "Statistic Group: " + getCodeNum();
	}
}
