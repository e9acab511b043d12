/*
 * Groups a list of locations under one property type's code and name.
 */
package com.taltalix.branch;

import java.util.List;

public interface LocationPropertySummary {
	public String getPropertyTypeCode();
	public String getPropertyTypeName();
	public List<LocationInfo> getLocations();
}
