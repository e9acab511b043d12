/*
 * Describes a group with an Integer id, a code, a display order and a String-to-String map of
 * names.
 */
package com.taltalix.iiienv;

import java.util.Map;

public interface OptionGroup {

	public Integer getId();
	public String getCode();
	public Integer getDisplayOrder();

	public Map<String, String> getNames();
}
