/*
 * Describes a location with its branch, group, agency, format, audience and collection numbers.
 */
package com.taltalix.branch;

import java.util.Map;

public interface LocationHierarchy {
	public String getLocationCode();
	public Map<String, String> getLocationDesc();
	public int getBranchCodeNum();
	public String getBranchLocationCode();
	public int getLocationGroupNum();
	public int getAgencyCodeNum();
	public int getPhysicalFormatId();
	public int getTargetAudienceId();
	public int getCollectionId();
}
