/*
 * Read-only view of one recorded change to a location.
 */
package com.taltalix.branch;

import java.util.Date;

public interface LocationChange {
	public Long getId();
	public String getLocationCode();
	public String getDescription();
	public Date getChangeTime();
}
