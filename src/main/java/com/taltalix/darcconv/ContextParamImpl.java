/*
 * Wraps a ContextParam element holding a name and a value attribute; the three-argument
 * constructor writes both onto the given element, overwriting any existing values.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.ContextParam;

import nu.xom.Element;

public class ContextParamImpl extends BaseImpl implements ContextParam {
	public ContextParamImpl(Element elem) {
		super(elem);
	}

	public ContextParamImpl(Element elem, String name, String value) {
		super(elem);
		setAttributeValue("name", name);
		setAttributeValue("value", value);
	}

	public String getName() {
		return getAttributeValue("name");
	}

	public String getValue() {
		return getAttributeValue("value");
	}

}
