package com.taltalix.branch;

import java.util.Date;

/*
* Interface for a LocationGroup change.
*/

public interface LocationGroupChange {
	public int getPortNumber();
	public String getDescription();
	public Date getChangeTime();
}
