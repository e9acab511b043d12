/*
 * Looks up, lists, stores and deletes localized message values, each tied to a message key, a
 * suite and a language, using Hibernate Criteria on the session from DaoHibernateBase. Keys are
 * matched by their code together with their application's code, and suites by their code within an
 * application. getValues maps a key in a non suite specific category to the "def" suite. The
 * category, keyword and language listings filter only on the arguments they are given.
 */
package com.taltalix.suite2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.MessageKey;
import com.taltalix.suite2.dao.MessageDao;
import com.taltalix.suite2.dao.MessageKeyImpl;
import com.taltalix.suite2.dao.MessageValueImpl;
import com.taltalix.suite2.dao.SuiteImpl;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MessageDaoHibernate extends DaoHibernateBase 
										implements MessageDao {

	private static Logger logger = Logger.getLogger(MessageDaoHibernate.class);


	@Override
	public String getMessageByKeySuiteLang(MessageKey key, String suiteCode,
			String langCode) {
		
		// The key entity is resolved first. An unknown key, or no value for that suite and
		// language, gives null. The suite code is used as given, with no move to "def".
		MessageKeyImpl keyImpl = (MessageKeyImpl) getSession()
			.createCriteria(MessageKeyImpl.class)
			.add(Restrictions.eq("code", key.getCode()))
			.createAlias("application", "application")
			.add(Restrictions.eq("application.code", key.getApplicationCode()))
			.uniqueResult();
		logger.debug("Key = "+keyImpl);
		if (keyImpl!=null) {
			MessageValueImpl value = (MessageValueImpl) getSession()
				.createCriteria(MessageValueImpl.class)
				.createAlias("language", "language")
				.add(Restrictions.eq("language.code", langCode))
				.add(Restrictions.eq("key", keyImpl))
				.createAlias("suite", "suite")
				.add(Restrictions.eq("suite.code", suiteCode))
				.uniqueResult();
			if (value!=null) {
				return value.getMessage();
			} 
		}
		return null;
	}

	@Override
	public void persist(MessageValueImpl value) {
		// Unlike persist in the other DAOs here, this does not flush or clear the session, so the
		// insert is written whenever the session next flushes.
		getSession().persist(value);
	}

	@Override
	public void deleteValue(MessageValueImpl value) {
		
		Session session = getSession();
		session.delete(value);
	}

	@Override
	public MessageKeyImpl getKey(MessageKey key) {
		return (MessageKeyImpl) getSession()
			.createCriteria(MessageKeyImpl.class)
			.add(Restrictions.eq("code", key.getCode()))
			.createAlias("application", "application")
			.add(Restrictions.eq("application.code", key.getApplicationCode()))
			.uniqueResult();
		
	}

	@Override
	public Collection<MessageValueImpl> getValues(
				String appCode, 
				String suiteCode, 
				String keyCode, 
				String langCode) {
		
		// A filter is added only for each non-null argument. A keyCode with no matching key
		// returns null instead of an empty collection.
		Criteria criteria = getSession().createCriteria(MessageValueImpl.class);

		if (keyCode!=null) {

			MessageKeyImpl keyImpl = (MessageKeyImpl) getSession()
				.createCriteria(MessageKeyImpl.class)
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

		// Example: a key in a non suite specific category asked for with suiteCode "s1" is listed
		// from suite "def" of appCode.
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
		
		Collection<MessageValueImpl> values = criteria.list();
		return values;
	}

	@Override
	public Collection<MessageValueImpl> getValuesByCat(
			String appCode, 
			String suiteCode, 
			String catCode, 
			String langCode) {
	
		Criteria criteria = getSession().createCriteria(MessageValueImpl.class);
	
		if (catCode!=null) {
	
			// Joining through the key to its category lets the query filter on category code
			// directly. appCode is used only in the suite lookup, not to filter keys.
			criteria = criteria.createAlias("key", "key")
				.createAlias("key.category", "category")
				.add(Restrictions.eq("category.code", catCode));
		}
	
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
	
		Collection<MessageValueImpl> values = criteria.list();
		return values;
	}

	@Override
	public Collection<MessageValueImpl> getValuesByKeyword(
			String appCode, 
			String suiteCode, 
			String langCode, 
			String keyword) {
	
	
		Criteria criteria = getSession().createCriteria(MessageValueImpl.class);
	
		// Only values whose key is customizable are searched.
		criteria = criteria.createAlias("key", "key")
			.add(Restrictions.eq("key.customizable", true));
	
		// ilike with a wildcard on both sides matches the keyword anywhere in the message,
		// ignoring case; e.g. "save" matches "Click Save now".
		criteria = criteria.add(Restrictions.ilike("message", "%"+keyword+"%"));
	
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
		
		Collection<MessageValueImpl> values = criteria.list();
		return values;
	}

	
	@Override
	public Collection<MessageValueImpl> getSuiteValuesByLang(
			String appCode, 
			String langCode,
			String keyCode) {
	
		// No suite filter is applied, so matching values come back from every suite.
		Criteria criteria = getSession().createCriteria(MessageValueImpl.class);
	
		if (keyCode!=null) {
	
			MessageKeyImpl keyImpl = (MessageKeyImpl) getSession()
				.createCriteria(MessageKeyImpl.class)
				.add(Restrictions.eq("code", keyCode))
				.createAlias("application", "application")
				.add(Restrictions.eq("application.code", appCode))
				.uniqueResult();
			if (keyImpl==null) 
				return null;
			
			criteria = criteria.add(Restrictions.eq("key", keyImpl));
		}
	
		if (langCode!=null) {
			criteria = criteria.createAlias("language", "language")
				.add(Restrictions.eq("language.code", langCode));
		}
		
		Collection<MessageValueImpl> values = criteria.list();
		return values;
	}

	@Override
	public Collection<MessageKeyImpl> getKeys(
									String appCode, 
									String catCode, 
									String keyCode, 
									boolean isSuiteSpecific) {
		
		Criteria criteria = getSession().createCriteria(MessageKeyImpl.class)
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

		// Sorted by key code, ascending and ignoring case.
		return criteria.addOrder(Order.asc("code").ignoreCase()).list();

	}

	@Override
	public MessageValueImpl getMessageValueByKeySuiteLang(
			MessageKey key, 
			String suiteCode, 
			String langCode) {
		// Matches key, application, suite and language in one joined query and returns the value
		// entity, or null when any of them does not match.
		MessageValueImpl value = (MessageValueImpl) getSession()
			.createCriteria(MessageValueImpl.class)
			.createAlias("language", "language")
			.add(Restrictions.eq("language.code", langCode))
			.createAlias("key", "key")
			.createAlias("key.application", "application")
			.add(Restrictions.eq("key.code", key.getCode()))
			.add(Restrictions.eq("application.code", key.getApplicationCode()))
			.createAlias("suite", "suite")
			.add(Restrictions.eq("suite.code", suiteCode))
			.uniqueResult();
		return value;
	}
	
}
