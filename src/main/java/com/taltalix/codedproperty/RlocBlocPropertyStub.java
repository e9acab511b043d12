/*
 * Builds a coded property tagged RLOCBLOC, passing id, code and descriptions unchanged to the
 * four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.RlocBlocProperty;

import java.util.Map;

public class RlocBlocPropertyStub extends CodedPropertyStub implements RlocBlocProperty {

	public RlocBlocPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.RLOCBLOC, id, code, descriptions);
	}

}
