/*
 * Builds a coded property tagged RECEIVING_LOCATION, passing id, code and descriptions unchanged
 * to the four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingLocationProperty;

import java.util.Map;

public class ReceivingLocationPropertyStub extends CodedPropertyStub implements ReceivingLocationProperty {

	public ReceivingLocationPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.RECEIVING_LOCATION, id, code, descriptions);
	}

}
