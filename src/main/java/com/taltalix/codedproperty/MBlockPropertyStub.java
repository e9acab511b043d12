/*
 * Builds a coded property tagged MBLOCK; id, code and descriptions go unchanged to the
 * four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MBlockProperty;

import java.util.Map;

public class MBlockPropertyStub extends CodedPropertyStub implements MBlockProperty {

	public MBlockPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.MBLOCK, id, code, descriptions);
	}

}
