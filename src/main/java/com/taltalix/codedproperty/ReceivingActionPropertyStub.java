/*
 * Builds a coded property tagged RECEIVINGACTION, passing id, code and descriptions unchanged to
 * the four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingActionProperty;

import java.util.Map;

public class ReceivingActionPropertyStub extends CodedPropertyStub implements ReceivingActionProperty {

	public ReceivingActionPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.RECEIVINGACTION, id, code, descriptions);
	}

}
