/*
 * Links one location to the value it holds for one property type.
 */
package com.taltalix.branch;

public interface LocationPropertyValue {
	public LocationPropertyType getLocationPropertyType();
	public Location getLocation();
	public String getValue();
}
