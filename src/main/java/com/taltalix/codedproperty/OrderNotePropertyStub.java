/*
 * Builds a coded property tagged ORDERNOTE, forwarding id, code and descriptions unchanged to the
 * four-argument CodedPropertyStub constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderNoteProperty;

import java.util.Map;

public class OrderNotePropertyStub extends CodedPropertyStub implements OrderNoteProperty {

	public OrderNotePropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.ORDERNOTE, id, code, descriptions);
	}

}
