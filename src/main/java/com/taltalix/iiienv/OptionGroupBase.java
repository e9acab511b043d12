/*
 * Implements OptionGroup with protected fields that a subclass or same-package code fills. The
 * names map starts empty rather than null, and getNames hands out that same map, so changes made
 * by callers alter the group.
 */
package com.taltalix.iiienv;

import java.util.HashMap;
import java.util.Map;

public class OptionGroupBase implements OptionGroup {

	protected Integer id;
	protected String code;
	protected Integer displayOrder;
	
	protected Map<String, String> names = new HashMap<String, String>();

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public Integer getDisplayOrder() {
		return displayOrder;
	}

	@Override
	public Map<String, String> getNames() {
		return names;
	}
}
