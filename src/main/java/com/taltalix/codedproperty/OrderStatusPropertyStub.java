/*
 * Builds a coded property tagged ORDERSTATUS, forwarding id, code and descriptions unchanged to
 * the four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderStatusProperty;

import java.util.Map;

public class OrderStatusPropertyStub extends CodedPropertyStub implements OrderStatusProperty {

	public OrderStatusPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.ORDERSTATUS, id, code, descriptions);
	}

}
