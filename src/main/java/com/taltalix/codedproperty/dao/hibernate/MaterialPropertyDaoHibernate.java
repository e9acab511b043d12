/*
 * Binds the shared coded-property DAO base to MaterialPropertyImpl and its
 * MaterialPropertyCategoryImpl categories. It also fulfils MaterialPropertyDao's update by saving
 * through the inherited persist.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.MaterialPropertyCategoryImpl;
import com.taltalix.codedproperty.dao.MaterialPropertyDao;
import com.taltalix.codedproperty.dao.MaterialPropertyImpl;
import com.taltalix.recordproperty.MaterialProperty;

public class MaterialPropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<MaterialPropertyImpl, MaterialPropertyCategoryImpl>
		implements MaterialPropertyDao {

	@Override
	public Class<MaterialPropertyImpl> getPersistentClass() {
		return MaterialPropertyImpl.class;
	}

	@Override
	public Class<MaterialPropertyCategoryImpl> getPersistentCategoryClass() {
		return MaterialPropertyCategoryImpl.class;
	}

	public void updateMaterialProperty(MaterialProperty materialProperty) {
		// The cast means any MaterialProperty that is not a MaterialPropertyImpl fails with
		// ClassCastException before anything is saved.
		MaterialPropertyImpl materialPropertyImpl = (MaterialPropertyImpl) materialProperty;
		this.persist(materialPropertyImpl);
	}
}
