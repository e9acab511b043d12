package com.taltalix.branch.dao;

import com.taltalix.branch.StatisticGroup;
import com.taltalix.dataservice.dao.OrderedEntityDao;

/**
 * Data access for statistic groups, ordered and keyed by Long ids; findByCodeNum returns null when
 * no group has that code number.
 */
public interface StatisticGroupDao extends OrderedEntityDao<StatisticGroup, Long>
{
	/**
	 * Gets the statistic group associated with the specified code number.
	 * 
	 * @param codeNum
	 *            The code that uniquely identifies the statistic group
	 * @return The statistic group instance, or null if none is found
	 */
	public StatisticGroup findByCodeNum(int codeNum);
}
