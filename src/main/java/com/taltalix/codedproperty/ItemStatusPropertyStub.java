/*
 * Builds a coded property of type ITEM_STATUS; the constructor forwards id, code and descriptions
 * unchanged to CodedPropertyStub, which holds all the state.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItemStatusProperty;

import java.util.Map;

public class ItemStatusPropertyStub extends CodedPropertyStub implements ItemStatusProperty {
	public ItemStatusPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.ITEM_STATUS, id, code, descriptions);
	}

}
