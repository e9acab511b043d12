/*
 * Builds a property category tagged MATERIAL_CATEGORY; id, display order, default flag and
 * descriptions are handed unchanged to CodedPropertyCategoryStub, which keeps all the state.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.MaterialPropertyCategory;

import java.util.Map;

public class MaterialPropertyCategoryStub extends CodedPropertyCategoryStub implements MaterialPropertyCategory {
	
	public MaterialPropertyCategoryStub(Long id, int displayOrder, boolean isDefault,
			Map<String, String> descriptions) {
		super(CodedPropertyCategoryType.MATERIAL_CATEGORY, id, displayOrder, isDefault, descriptions);
	}
}
