/*
 * Builds a coded property tagged with the FORM type, handing id, code and descriptions unchanged
 * to CodedPropertyStub, which keeps all the state.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FormProperty;

import java.util.Map;

public class FormPropertyStub extends CodedPropertyStub implements FormProperty {

	public FormPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.FORM, id, code, descriptions);
	}

}
