/*
 * Process-wide singleton that holds the running program's name and arguments and derives behaviour
 * flags from that name. The name starts as "unspecified" and the arguments as an empty list until
 * they are set.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ApplicationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationInfoImpl implements ApplicationInfo {

	private static final ApplicationInfoImpl INSTANCE = new ApplicationInfoImpl();
	private static final String UNSPECIFIED = "unspecified";
	
	private static final String DFILESYNC = "dfilesync";
	private static final String DATASERVICE_WS = "dataservice-ws";

	private static final String RECALCULATE_BIB_AVAILABILITY = "recalculateBibAvailability";
	private static final String RECALCULATE_CALL_NUMBER_PREFIXES = "recalculateCallNumberPrefixes";

	private String appName = UNSPECIFIED;
	private List<String> args = Collections.emptyList();

	public static ApplicationInfoImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public String getApplicationName() {
		return appName;
	}
	
	@Override
	public boolean isDfilesync() {
		return DFILESYNC.equalsIgnoreCase(appName);
	}

	@Override
	public boolean isDfilesyncDashM() {
		// True only when the name matches dfilesync and "-M" appears as an exact argument.
		return isDfilesync() && args.contains("-M");
	}

	@Override
	public void setApplicationName(String appName) {
		// Null or blank names are ignored, so an earlier value stays; otherwise the trimmed form
		// is stored, so " dfilesync " becomes "dfilesync".
		if (appName != null && appName.trim().length() > 0) {
			this.appName = appName.trim();
		}
	}

	@Override
	public void setArguments(List<String> args) {
		// Stores a copy, so later changes to the caller's list are not seen here.
		this.args = new ArrayList<String>(args);
	}

	@Override
	public boolean isCatmaintEnabled() {
		// The comparison is case-sensitive, unlike isDfilesync, so "DFILESYNC" still enables
		// catmaint.
		if(appName.equals(DFILESYNC)){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public boolean isAutoindexBibSuppressed() {
		// Only the exact name dfilesync yields true; every other name, unspecified included,
		// yields false.
		if (appName.equals(UNSPECIFIED)) {
			return false;
		} else if (appName.equals(DFILESYNC)) {
			return true;
		} else if (appName.equals(RECALCULATE_BIB_AVAILABILITY)) {
			return false;
		} else if (appName.equals(RECALCULATE_CALL_NUMBER_PREFIXES)) {
			return false;
		}
		return false;
	}
	
	@Override
	public boolean isAlwaysUsePersistentManager() {
		if (appName.equals(UNSPECIFIED)) {
			return false;
		} else if (appName.equals(DATASERVICE_WS)) {
			return true;
		}
		return false;
	}

	public boolean isDataservice() {
		// Matches either of the two web-service names, ignoring case.
		return "sierra-ws".equalsIgnoreCase(appName) || "dataservice-ws".equalsIgnoreCase(appName);
	}


}
