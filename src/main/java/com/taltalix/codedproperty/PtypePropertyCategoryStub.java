/*
 * Builds a property category tagged PTYPE_CATEGORY; id, display order, default flag and
 * descriptions go unchanged to CodedPropertyCategoryStub, which holds all the state.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.PtypePropertyCategory;

import java.util.Map;

public class PtypePropertyCategoryStub extends CodedPropertyCategoryStub implements PtypePropertyCategory {
	
	public PtypePropertyCategoryStub(Long id, int displayOrder, boolean isDefault, Map<String, String> descriptions) {
		super(CodedPropertyCategoryType.PTYPE_CATEGORY, id, displayOrder, isDefault, descriptions);
	}
}
