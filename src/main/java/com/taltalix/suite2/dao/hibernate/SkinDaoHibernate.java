/*
 * Stores, deletes and queries skin values, each tied to a skin key, a suite and a language, via
 * Hibernate Criteria on the session from DaoHibernateBase. Lookups find the key by its code within
 * its application, then filter values by suite and language codes. getValues uses the "def" suite
 * for keys whose category is not suite specific, while getSkinByKey uses the suite code as given.
 * persist flushes and clears the session, detaching loaded entities.
 */
package com.taltalix.suite2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.SkinKey;
import com.taltalix.suite2.dao.SkinDao;
import com.taltalix.suite2.dao.SkinKeyImpl;
import com.taltalix.suite2.dao.SkinValueImpl;
import com.taltalix.suite2.dao.SuiteImpl;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SkinDaoHibernate extends DaoHibernateBase 
										implements SkinDao {

	private static Logger logger = Logger.getLogger(SkinDaoHibernate.class);

	@Override
	public void persist(SkinValueImpl value) {
		Session session = getSession();
		session.persist(value);
		session.flush();
		session.clear();
	}

	@Override
	public void deleteValue(SkinValueImpl value) {
		
		Session session = getSession();
		session.delete(value);
	}

	@Override
	public SkinValueImpl getSkinByKey(SkinKey key, String suiteCode, String langCode) {
		
		// Both the key code and the application code must match. uniqueResult gives null when none
		// does and throws if several do. An unknown key returns null without querying values.
		SkinKeyImpl keyImpl = (SkinKeyImpl) getSession()
			.createCriteria(SkinKeyImpl.class)
			.add(Restrictions.eq("code", key.getCode()))
			.createAlias("application", "application")
			.add(Restrictions.eq("application.code", key.getApplicationCode()))
			.uniqueResult();
		logger.debug("Key = "+keyImpl);
		if (keyImpl!=null) {
			SkinValueImpl value = (SkinValueImpl) getSession()
				.createCriteria(SkinValueImpl.class)
				.add(Restrictions.eq("key", keyImpl))
				.createAlias("suite", "suite")
				.add(Restrictions.eq("suite.code", suiteCode))
				.createAlias("language", "language")
				.add(Restrictions.eq("language.code", langCode))
				.uniqueResult();
			logger.debug("Value = "+value);
			return value;
		}

		return null;
	}

	@Override
	public Collection<SkinValueImpl> getValues(
				String appCode, 
				String suiteCode, 
				String keyCode, 
				String langCode) {
		
		// Each argument narrows the query only when it is non-null. A keyCode with no matching key
		// in appCode gives null instead of an empty collection.
		Criteria criteria = getSession().createCriteria(SkinValueImpl.class);

		if (keyCode!=null) {

			SkinKeyImpl keyImpl = (SkinKeyImpl) getSession()
				.createCriteria(SkinKeyImpl.class)
				.add(Restrictions.eq("code", keyCode))
				.createAlias("application", "application")
				.add(Restrictions.eq("application.code", appCode))
				.uniqueResult();
			if (keyImpl==null) 
				return null;
			logger.debug("Key = "+keyImpl);
			
			criteria = criteria.add(Restrictions.eq("key", keyImpl));

			Category category = keyImpl.getCategory();
			// non suite specific values are stored under the default suite
			if (!category.isSuiteSpecific())
				suiteCode = "def";
		}

		// Example: a key in a non suite specific category asked for with suite "s1" is listed from
		// suite "def" of appCode.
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

		if (langCode!=null) {
			criteria = criteria.createAlias("language", "language")
				.add(Restrictions.eq("language.code", langCode));
		}
		
		Collection<SkinValueImpl> values = criteria.list();
		return values;
	}

	
	@Override
	public Collection<SkinKeyImpl> getKeys(
									String appCode, 
									String catCode, 
									String keyCode, 
									boolean isSuiteSpecific) {
		
		Criteria criteria = getSession().createCriteria(SkinKeyImpl.class)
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

		// Key codes sort ascending regardless of case.
		return criteria.addOrder(Order.asc("code").ignoreCase()).list();

	}

}
