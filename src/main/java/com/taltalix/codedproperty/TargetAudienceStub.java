/*
 * Builds a property category tagged TARGET_AUDIENCE; id, display order, default flag and
 * descriptions go unchanged to CodedPropertyCategoryStub, which keeps all the state.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.TargetAudience;

import java.util.Map;

public class TargetAudienceStub extends CodedPropertyCategoryStub implements TargetAudience {

	public TargetAudienceStub(Long id, int displayOrder, boolean isDefault, Map<String, String> descriptions) {
		super(CodedPropertyCategoryType.TARGET_AUDIENCE, id, displayOrder, isDefault, descriptions);
	}

}
