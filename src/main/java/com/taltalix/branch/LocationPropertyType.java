/*
 * Describes one kind of location property: its defaults, flags, possible values and names.
 */
package com.taltalix.branch;

import java.util.Map;
import java.util.Set;

public interface LocationPropertyType {
	public Long getId();
	public String getCode();
	public int getDisplayOrder();
	public String getDefaultValue();
	public boolean isSingleValue();
	public boolean isEnabled();
	public Set<LocationPropertyValue> getValues();
	public Map<String, String> getNames();
}
