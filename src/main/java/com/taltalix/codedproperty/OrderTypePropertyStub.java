/*
 * Builds a coded property tagged ORDERTYPE, forwarding id, code and descriptions unchanged to the
 * four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderTypeProperty;

import java.util.Map;

public class OrderTypePropertyStub extends CodedPropertyStub implements OrderTypeProperty {

	public OrderTypePropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.ORDERTYPE, id, code, descriptions);
	}

}
