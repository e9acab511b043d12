/*
 * Looks up, lists, saves and deletes language records through Hibernate criteria queries on the
 * session supplied by the generic base DAO, always against the mapped implementation class.
 */
package com.taltalix.translation.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class LanguageDaoHibernate extends GenericDaoHibernate <IIILanguage, Long> implements LanguageDao {

	public Class getPersistentClass() {
		return IIILanguageImpl.class;
	}

	/**
	 * Trims the code before matching, so stray spaces do not miss a row; a null code throws, no
	 * match returns null, and more than one match makes uniqueResult throw.
	 */
	public IIILanguage findByCode(String code) {
		IIILanguage lang = (IIILanguage)getSession().createCriteria(getPersistentClass())
		.add(Restrictions.eq("code", code.trim()))
		.uniqueResult();

		return lang;
	}

	
	public List<IIILanguage> findPublicEnabled() {
		List<IIILanguage> languages = getSession().createCriteria(getPersistentClass())
		.add(Restrictions.eq("publicEnabled", true))
		.addOrder(Order.asc("id"))
		.list();
		return languages;
	}
	
	/**
	 * Staff languages are sorted by displayOrder, while the public and combined lists are sorted
	 * by id.
	 */
	public List<IIILanguage> findAllStaffLanguages() {
		List<IIILanguage> languages = getSession().createCriteria(getPersistentClass())
		.add(Restrictions.eq("staffEnabled", true))
		.addOrder(Order.asc("displayOrder"))
		.list();
		return languages;
	}
	
	/**
	 * A language enabled for both staff and public still appears only once, because the two flags
	 * are ORed in one query.
	 */
	public List<IIILanguage> findAllPublicAndStaffLanguages() {
		List<IIILanguage> languages =
			getSession().createCriteria(getPersistentClass())
		.add(Restrictions.or(
				Restrictions.eq("staffEnabled", true),
				Restrictions.eq("publicEnabled", true)
			)
		)
		.addOrder(Order.asc("id"))
		.list();
		return languages;
	}
	
	/**
	 * saveOrUpdate inserts a transient language and updates one that already has an identifier.
	 */
	public void persistLanguage(IIILanguage lang) {
		getSession().saveOrUpdate(lang);
	}

	public void deleteLanguage(IIILanguage lang) {
		getSession().delete(lang);
	}
}
