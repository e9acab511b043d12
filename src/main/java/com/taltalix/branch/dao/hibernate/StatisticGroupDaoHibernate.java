/*
 * Hibernate DAO for statistic groups, binding the inherited ordered-entity operations to
 * StatisticGroupImpl and adding a lookup by codeNum; a translation parser can be injected through
 * its setter and is held per instance.
 */
package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.StatisticGroup;
import com.taltalix.branch.dao.StatisticGroupDao;
import com.taltalix.branch.dao.StatisticGroupImpl;
import com.taltalix.dataservice.dao.hibernate.OrderedEntityDaoHibernate;
import com.taltalix.translation.TranslationParser;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Restrictions;

public class StatisticGroupDaoHibernate extends OrderedEntityDaoHibernate<StatisticGroup, Long>
implements StatisticGroupDao 
{
	static final Logger logger = Logger.getLogger(StatisticGroupDaoHibernate.class);

	private TranslationParser m_translationParser;

	@Override
	public Class getPersistentClass() {
		return StatisticGroupImpl.class;
	}

	public void setTranslationParser(TranslationParser translationParser) {
		m_translationParser = translationParser;
	}

	@Override
	public StatisticGroup findByCodeNum(int codeNum)
	{
		// uniqueResult returns null when no group has the code number and throws if several do.
		StatisticGroupImpl sg = (StatisticGroupImpl)getSession().createCriteria(StatisticGroupImpl.class)
							.add(Restrictions.eq("codeNum", codeNum)).uniqueResult();
		return sg;
	}
}
