/*
 * Builds a coded property with a null type, passing only id, code and descriptions to
 * CodedPropertyStub.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.UserDefinedProperty;

import java.util.Map;

public class UserDefinedPropertyStub extends CodedPropertyStub implements UserDefinedProperty {

	public UserDefinedPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(null, id, code, descriptions);
	}

}
