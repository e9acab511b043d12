/*
 * Reads and writes behavior configuration values through Hibernate Criteria queries on the session
 * supplied by DaoHibernateBase. Most lookups first find a key entity by its code together with its
 * application's code, then select that key's value under a suite. When the key's category is not
 * suite specific, the suite code is replaced by "def". getKeys lists key definitions and also
 * serves getBehaviorValueByBehaviorKeyConstant. isBadConfig checks that a STRING_LIST key has a
 * value in the given suite or in "def".
 */
package com.taltalix.suite2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite.behavior.BehaviorType;
import com.taltalix.suite2.BehaviorEnumValidator;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.dao.BehaviorEnumValidatorImpl;
import com.taltalix.suite2.dao.BehaviorKeyImpl;
import com.taltalix.suite2.dao.BehaviorValueDao;
import com.taltalix.suite2.dao.BehaviorValueImpl;
import com.taltalix.suite2.dao.SuiteImpl;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class BehaviorValueDaoHibernate extends DaoHibernateBase 
										implements BehaviorValueDao {

	private static Logger logger = Logger.getLogger(BehaviorValueDaoHibernate.class);


	@Override
	public void persist(BehaviorValueImpl value) {

		// Flushing straight after persist sends the insert at once; clear then detaches every
		// entity this session holds, so objects loaded earlier through it are no longer tracked.
		Session session = getSession();
		session.persist(value);
		session.flush();
		session.clear();
	}

	@Override
	public void deleteValue(BehaviorValueImpl value) {
		
		getSession().delete(value);
	}

	@Override
	public BehaviorValueImpl getBehaviorByKey(BehaviorKey key, String suiteCode) {
		
		// Key codes are matched together with the application code. uniqueResult returns null when
		// nothing matches and throws if several rows match.
		BehaviorKeyImpl keyImpl = (BehaviorKeyImpl) getSession()
			.createCriteria(BehaviorKeyImpl.class)
			.add(Restrictions.eq("code", key.getCode()))
			.createAlias("application", "application")
			.add(Restrictions.eq("application.code", key.getApplicationCode()))
			.uniqueResult();
		logger.debug("Key = "+keyImpl);
		if (keyImpl!=null) {
			Category category = keyImpl.getCategory();
			// non suite specific values are stored under the default suite
			if (!category.isSuiteSpecific())
				suiteCode = "def";
			// Example: for a key whose category is not suite specific and a suiteCode of "s1",
			// this query looks under suite "def" instead.
			BehaviorValueImpl value = (BehaviorValueImpl) getSession()
				.createCriteria(BehaviorValueImpl.class)
				.add(Restrictions.eq("key", keyImpl))
				.createAlias("suite", "suite")
				.add(Restrictions.eq("suite.code", suiteCode))
				.uniqueResult();
			logger.debug("Value = "+value);
			return value;
		}

		return null;
	}

	@Override
	public Collection<BehaviorValueImpl> getValues(
				String appCode, 
				String suiteCode, 
				String keyCode) {
		
		// Each filter below is added only for a non-null argument, so passing null for all three
		// lists every behavior value.
		Criteria criteria = getSession().createCriteria(BehaviorValueImpl.class);

		if (keyCode!=null) {

			BehaviorKeyImpl keyImpl = (BehaviorKeyImpl) getSession()
				.createCriteria(BehaviorKeyImpl.class)
				.add(Restrictions.eq("code", keyCode))
				.createAlias("application", "application")
				.add(Restrictions.eq("application.code", appCode))
				.uniqueResult();
			// A keyCode that names no key in the application gives null rather than an empty
			// collection.
			if (keyImpl==null) 
				return null;
			logger.debug("Key = "+keyImpl);
			
			criteria = criteria.add(Restrictions.eq("key", keyImpl));

			Category category = keyImpl.getCategory();
			if (!category.isSuiteSpecific())
				suiteCode = "def";
		}

		// The suite is found by its code within appCode, after any switch to "def" made above.
		if (suiteCode!=null) {
			SuiteImpl suite = (SuiteImpl) getSession()
				.createCriteria(SuiteImpl.class)
				.add(Restrictions.eq("code", suiteCode))
				.createAlias("application", "application")
				.add(Restrictions.eq("application.code", appCode))
				.uniqueResult();
			logger.debug("Suite = "+suite);

			criteria = criteria.add(Restrictions.eq("suite", suite));
		}
		
		Collection<BehaviorValueImpl> values = criteria.list();
		return values;
	}

	
	@Override
	public Collection<BehaviorKeyImpl> getKeys(
									String appCode, 
									String catCode, 
									String keyCode, 
									boolean isSuiteSpecific) {
		
		Criteria criteria = getSession().createCriteria(BehaviorKeyImpl.class)
			.createAlias("category", "category")
			.add(Restrictions.eq("category.suiteSpecific", isSuiteSpecific));
		
		if (catCode!=null) 
			criteria = criteria.add(Restrictions.eq("category.code", catCode));
		if (appCode!=null) {
			criteria = criteria.createAlias("application", "application")
				.add(Restrictions.eq("application.code", appCode));
		}
		if (keyCode!=null) 
			criteria = criteria.add(Restrictions.eq("code", keyCode));

		// Results are sorted by code, ascending and ignoring case, e.g. "alpha", "Beta", "gamma".
		return criteria.addOrder(Order.asc("code").ignoreCase()).list();

	}

	@Override
	public BehaviorEnumValidator getEnumValidator(BehaviorKey key) {
		return (BehaviorEnumValidator) getSession()
			.createCriteria(BehaviorEnumValidatorImpl.class)
			.createAlias("key", "key")
			.add(Restrictions.eq("key.code", key.getCode()))
			.createAlias("key.application", "application")
			.add(Restrictions.eq("application.code", key.getApplicationCode()))
			.uniqueResult();
	}

	@Override
	public BehaviorValueImpl getBehaviorValueByBehaviorKeyConstant(
			BehaviorKeyConstant bc, String suiteCode) {
		// Gets the key entity through getKeys and takes the first one in code order;
		// getBehaviorByKey then resolves the value and applies the default-suite rule.
		Collection<? extends BehaviorKey> keys = getKeys(bc.getApplicationCode(), bc.getCategoryCode(), bc.getCode(),bc.getCategory().isSuiteSpecific());
		Iterator<? extends BehaviorKey> iterator = keys.iterator();
		BehaviorKey key = iterator.next();
		return this.getBehaviorByKey(key, suiteCode);
	}

	@Override
	public boolean isBadConfig(BehaviorKey key, String suiteCode, String behaviorType) {
		BehaviorValueImpl value = null;
 		BehaviorKeyImpl keyImpl = (BehaviorKeyImpl) getSession()
													.createCriteria(BehaviorKeyImpl.class)
													.add(Restrictions.eq("code", key.getCode()))
													.createAlias("application", "application")
													.add(Restrictions.eq("application.code", key.getApplicationCode()))
													.uniqueResult();
		logger.debug("Validate STRING_LIST config for Behavior Key = "+keyImpl+", suite = "+suiteCode);
		
		// A key that cannot be found counts as bad configuration.
		if (keyImpl == null) {
			return true;
		}
	
		// Only STRING_LIST types are checked; for any other type, a known key returns false. The
		// category's suite specific flag is not consulted: the given suite is tried first, then
		// "def". Example: suiteCode "s1" with no value under "s1" but one under "def" returns
		// false, and with neither it returns true.
		if (behaviorType.equals(BehaviorType.STRING_LIST.toString())) {
			value = (BehaviorValueImpl) getSession()
											.createCriteria(BehaviorValueImpl.class)
											.add(Restrictions.eq("key", keyImpl))
											.createAlias("suite", "suite")
											.add(Restrictions.eq("suite.code", suiteCode))
											.uniqueResult();
			logger.debug("Validate STRING_LIST Value = "+value);
			if (value == null) {
				if (suiteCode.equals("def")) {
					return true;
				} else {
					// fall back to the default suite's value
					value = (BehaviorValueImpl) getSession()
					.createCriteria(BehaviorValueImpl.class)
					.add(Restrictions.eq("key", keyImpl))
					.createAlias("suite", "suite")
					.add(Restrictions.eq("suite.code", "def"))
					.uniqueResult();
					if (value == null) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
