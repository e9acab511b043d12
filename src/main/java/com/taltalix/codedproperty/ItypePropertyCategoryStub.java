/*
 * Builds a property category tagged ITYPE_CATEGORY, passing id, display order, default flag and
 * descriptions straight to CodedPropertyCategoryStub, which holds that state; nothing else is
 * added.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.ItypePropertyCategory;

import java.util.Map;

public class ItypePropertyCategoryStub extends CodedPropertyCategoryStub implements ItypePropertyCategory {
	
	public ItypePropertyCategoryStub(Long id, int displayOrder, boolean isDefault, Map<String, String> descriptions) {
		super(CodedPropertyCategoryType.ITYPE_CATEGORY, id, displayOrder, isDefault, descriptions);
	}
}
