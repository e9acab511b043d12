/*
 * Binds the shared coded-property DAO base to LanguagePropertyImpl. The category type is
 * CodedPropertyCategoryBase, but no category entity class is supplied.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.LanguagePropertyImpl;

public class LanguagePropertyDaoHibernate extends
		CodedPropertyDaoHibernate<LanguagePropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<LanguagePropertyImpl> getPersistentClass() {
		return LanguagePropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// Language has no category. Returning null...
		return null;
	}

}
