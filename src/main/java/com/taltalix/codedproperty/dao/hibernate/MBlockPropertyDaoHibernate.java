/*
 * Binds the shared coded-property DAO base to MBlockPropertyImpl. It uses
 * CodedPropertyCategoryBase as the category type and supplies null as the category class.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.MBlockPropertyImpl;

public class MBlockPropertyDaoHibernate extends
		CodedPropertyDaoHibernate<MBlockPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<MBlockPropertyImpl> getPersistentClass() {
		return MBlockPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// MBlock has no category. Returning null...
		return null;
	}

}
