/*
 * Binds the shared coded-property DAO base to RlocBlocPropertyImpl. It uses
 * CodedPropertyCategoryBase as the category type and supplies no category class.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.RlocBlocPropertyImpl;

public class RlocBlocPropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<RlocBlocPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<RlocBlocPropertyImpl> getPersistentClass() {
		return RlocBlocPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// RlocBloc has no category. Returning null...
		return null;
	}

}
