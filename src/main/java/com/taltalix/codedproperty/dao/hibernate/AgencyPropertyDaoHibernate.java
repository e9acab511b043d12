/*
 * Connects AgencyPropertyImpl to the coded-property DAO and adds a direct lookup by numeric code.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.AgencyPropertyImpl;
import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;

import org.hibernate.criterion.Restrictions;

public class AgencyPropertyDaoHibernate extends CodedPropertyDaoHibernate<AgencyPropertyImpl, CodedPropertyCategoryBase> {
	@SuppressWarnings("unchecked")
	@Override
	public Class<AgencyPropertyImpl> getPersistentClass() {
		return AgencyPropertyImpl.class;
	}
	
	/**
	 * Parses code with Integer.parseInt, so null or non-numeric text throws NumberFormatException;
	 * returns null when no codeNum matches. The base findPropertyByCode runs the same query for
	 * this class.
	 */
	public AgencyPropertyImpl findByCode(String code) {
		AgencyPropertyImpl prop = (AgencyPropertyImpl) getSession()
			.createCriteria(getPersistentClass())
			.add(Restrictions.eq("codeNum", Integer.parseInt(code)))
			.uniqueResult();
		
		return prop;
	}
	

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
	
	
}
