/*
 * Builds a coded property tagged GTYPE, passing id, code and descriptions unchanged to the
 * four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.GtypeProperty;

import java.util.Map;

public class GtypePropertyStub extends CodedPropertyStub implements GtypeProperty {

	public GtypePropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.GTYPE, id, code, descriptions);
	}

}
