/*
 * Receives a Z39 record as a list of strings with its browse, plus the update type, record number,
 * suffix, server and database.
 */
package com.taltalix.browse2;

import com.taltalix.browse;

import java.util.List;

public interface Z39Handler {
	public void processZ39Record(List<String> data, browse b);
	public void setUpdateType(boolean b);
	public void setRecnum(String recnum);
	public void setSuffix(String suffix);
	public void setServerName(String name);
	public void setDatabaseName(String name);
}
