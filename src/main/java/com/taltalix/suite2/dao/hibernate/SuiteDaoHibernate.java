/*
 * Reads and writes suite data through the session supplied by the base DAO class. It persists and
 * deletes SuiteImpl entities and finds them with criteria queries that join the application
 * association under the alias "application" to filter by application code. It also runs three
 * native SQL selects against view tables and maps each row onto a view bean. In those selects the
 * column list fixes which array index each setter reads, so the query text and the setter indexes
 * must change together.
 */
package com.taltalix.suite2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.suite2.dao.SuiteBehaviorViewImpl;
import com.taltalix.suite2.dao.SuiteDao;
import com.taltalix.suite2.dao.SuiteImpl;
import com.taltalix.suite2.dao.SuiteMessageViewImpl;
import com.taltalix.suite2.dao.SuiteSkinViewImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SuiteDaoHibernate extends DaoHibernateBase implements SuiteDao
{
	private static Logger logger=Logger.getLogger(SuiteDaoHibernate.class);

	public SuiteDaoHibernate() {
		super();
	}

	@Override
	public void persist(SuiteImpl suite) {
		Session session = getSession();
        session.persist(suite);
        // Flushing writes the insert now; clearing then detaches everything in the session, so the
        // passed suite and any other loaded entity are no longer tracked, and later changes to
        // them are not saved unless re-attached.
        session.flush();
        session.clear();
	}

	@Override
	public void delete(SuiteImpl suite) {
		Session session = getSession();
		// There is no flush here, so the delete statement is only sent at the session's next flush
		// or commit.
		session.delete(suite);
	}

	@Override
	public SuiteImpl findByCodeApp(String suiteCode, String appCode) {
		// uniqueResult gives null when no suite matches both codes and throws Hibernate's
		// NonUniqueResultException if more than one row matches.
		return (SuiteImpl) getSession().createCriteria(SuiteImpl.class)
			.add(Restrictions.eq("code",suiteCode))
			.createAlias("application", "application")
			.add(Restrictions.eq("application.code",appCode))
			.uniqueResult();
	}

	@Override
	public Collection<SuiteImpl> getSuites(String appCode, String suiteCode, boolean incSystemDefault) {
		// Each null argument drops its filter, so getSuites(null, null, true) returns every suite
		// of every application.
		Criteria criteria = getSession().createCriteria(SuiteImpl.class);
		if (appCode != null) {
			criteria = criteria
				.createAlias("application", "application")
				.add(Restrictions.eq("application.code", appCode));
		}
		if (suiteCode != null) {
			criteria = criteria.add(Restrictions.eq("code", suiteCode));
		}
		if (!incSystemDefault) {
			// This hides only the suite whose code is exactly "_system".
			criteria = criteria.add(Restrictions.ne("code", "_system"));
		}
		// The sort ignores case, so "Beta" comes after "alpha".
		return criteria.addOrder(Order.asc("code").ignoreCase()).list();
	}

	/**
	 * @see com.taltalix.suite2.dao.SuiteDao#getSuiteBehaviorView()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<SuiteBehaviorViewImpl> getSuiteBehaviorView() {
		String q = "select suite,app,code,value,type from public.suite_behavior_view";
		SQLQuery query = getSession().createSQLQuery(q);
		
		// Each element is one row as an Object array, indexed in the order of the select list
		// above.
		Collection<Object []> resultSet = query.list();
		Collection<SuiteBehaviorViewImpl> impls = new ArrayList<SuiteBehaviorViewImpl>();
		
		for(Object []row : resultSet) {
			SuiteBehaviorViewImpl impl = new SuiteBehaviorViewImpl();
			// A null column leaves that bean property at its default, and each non-null value is
			// cast to String, so a non-text column would fail here with ClassCastException.
			if(row[0] != null) { impl.setSuite((String)row[0]); }
			if(row[1] != null) { impl.setApp((String)row[1]); }
			if(row[2] != null) { impl.setCode((String)row[2]); }
			if(row[3] != null) { impl.setValue((String)row[3]); }
			if(row[4] != null) { impl.setType((String)row[4]); }
			impls.add(impl);
		}
		
		return impls;
	}

	/**
	 * @see com.taltalix.suite2.dao.SuiteDao#getSuiteSkinView()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<SuiteSkinViewImpl> getSuiteSkinView() {
		// The select has six columns here, and lang at index 3 shifts type and value to indexes 4
		// and 5.
		String q = "select suite,app,code,lang,type,value from public.suite_skin_view";
		SQLQuery query = getSession().createSQLQuery(q);
		
		Collection<Object []> resultSet = query.list();
		Collection<SuiteSkinViewImpl> impls = new ArrayList<SuiteSkinViewImpl>();
		
		for(Object []row : resultSet) {
			SuiteSkinViewImpl impl = new SuiteSkinViewImpl();
			if(row[0] != null) { impl.setSuite((String)row[0]); }
			if(row[1] != null) { impl.setApp((String)row[1]); }
			if(row[2] != null) { impl.setCode((String)row[2]); }
			if(row[3] != null) { impl.setLang((String)row[3]); }
			if(row[4] != null) { impl.setType((String)row[4]); }
			if(row[5] != null) { impl.setValue((String)row[5]); }
			impls.add(impl);
		}
		
		return impls;
	}

	/**
	 * @see com.taltalix.suite2.dao.SuiteDao#getSuiteMessageView()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<SuiteMessageViewImpl> getSuiteMessageView() {
		// The select has five columns, with lang at index 3 and value at index 4.
		String q = "select suite,app,code,lang,value from public.suite_message_view";
		SQLQuery query = getSession().createSQLQuery(q);

		Collection<Object []> resultSet = query.list();
		Collection<SuiteMessageViewImpl> impls = new ArrayList<SuiteMessageViewImpl>();
		
		for(Object []row : resultSet) {
			SuiteMessageViewImpl impl = new SuiteMessageViewImpl();
			if(row[0] != null) { impl.setSuite((String)row[0]); }
			if(row[1] != null) { impl.setApp((String)row[1]); }
			if(row[2] != null) { impl.setCode((String)row[2]); }
			if(row[3] != null) { impl.setLang((String)row[3]); }
			if(row[4] != null) { impl.setValue((String)row[4]); }
			impls.add(impl);
		}
		
		return impls;
	}

}
