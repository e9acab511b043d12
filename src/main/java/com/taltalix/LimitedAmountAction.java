package com.taltalix;

import java.awt.Dialog;
import java.util.HashMap;
import java.util.Map;

/**
 * interface used for keeping track of which actions support limiting the number of dialog windows open at any one time.
 */
public interface LimitedAmountAction {

	/**
	 * Interface fields are implicitly static: one map shared by every implementor.
	 */
	Map<String, Dialog> dialogMap = new HashMap<>();
	/**
	 * The largest number of such dialogs meant to be open at once.
	 */
	int MAX_PARAMETER_WINDOWS = 10;

}
