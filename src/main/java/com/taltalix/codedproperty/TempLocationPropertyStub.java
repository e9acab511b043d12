/*
 * Builds a coded property tagged TEMPLOCATION, passing id, code and descriptions unchanged to the
 * four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.TempLocationProperty;

import java.util.Map;

public class TempLocationPropertyStub extends CodedPropertyStub implements TempLocationProperty {

	public TempLocationPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.TEMPLOCATION, id, code, descriptions);
	}

}
