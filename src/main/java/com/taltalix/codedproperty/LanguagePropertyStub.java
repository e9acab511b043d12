/*
 * Builds a LANGUAGE coded property that also carries a public flag, fixed at construction because
 * no setter exists.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.LanguageProperty;

import java.util.Map;

public class LanguagePropertyStub extends CodedPropertyStub implements LanguageProperty {
	private boolean isPublic;
	
	public LanguagePropertyStub(Long id, String code, Map<String, String> descriptions, boolean isPublic) {
		// The code is trimmed before it is stored, so " en " is kept as "en"; a null code throws
		// NullPointerException here.
		super(CodedPropertyType.LANGUAGE, id, code.trim(), descriptions);
		this.isPublic = isPublic;
	}

	public boolean isPublic() {
		return isPublic;
	}
}
