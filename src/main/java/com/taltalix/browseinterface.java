/*
 * Contract for a browse view: initial fetch, record-listener registration, focus and enable
 * control, and running or rerunning a search from text.
 */
package com.taltalix;

public abstract interface browseinterface
{
	public abstract void fetch_initial();
	public abstract void addRecordListener(recordlistener listener);

	public abstract void removeRecordListener(recordlistener listener);
	public abstract void requestFocus();
	public abstract void setEnabled(boolean enabled);
	public abstract void doBrowse(String searchText);
	public abstract void resubmitSearch();
}
