/*
 * Task contract: parse entries, then setParam and startTask per entry, and doneTask once.
 */
package com.taltalix.erm;

import java.util.ArrayList;
import java.util.Vector;

interface  ERMTask {
	public void startTask();
	public void setParam( ERMTaskEntry entry);
	public void doneTask();
	public ArrayList getTaskEntries(Vector taskEntries, String fieldDeli);
}
