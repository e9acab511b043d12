/*
 * Builds a property category tagged PHYSICAL_FORMAT; id, display order, default flag and
 * descriptions go unchanged to CodedPropertyCategoryStub, which holds all the state.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.PhysicalFormat;

import java.util.Map;

public class PhysicalFormatStub extends CodedPropertyCategoryStub implements PhysicalFormat {
	
	public PhysicalFormatStub(Long id, int displayOrder, boolean isDefault, Map<String, String> descriptions) {
		super(CodedPropertyCategoryType.PHYSICAL_FORMAT, id, displayOrder, isDefault, descriptions);
	}
}
