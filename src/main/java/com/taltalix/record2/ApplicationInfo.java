/*
 * Describes the running application: its name and arguments, plus boolean flags for the sync,
 * indexing, persistence and catalog-save behaviors it enables.
 */
package com.taltalix.record2;

import java.util.List;

public interface ApplicationInfo {
	
	public String getApplicationName();
	
	public void setApplicationName(String applicationName);
	
	public void setArguments(List<String> applicationArguments);
	
	public boolean isDfilesync();
	
    public boolean isDfilesyncDashM();
	
	public boolean isAutoindexBibSuppressed();
	
	public boolean isAlwaysUsePersistentManager();
	
	/**
	 * Application supports saving items from catalog utility
	 */
	public boolean isCatmaintEnabled();
}
