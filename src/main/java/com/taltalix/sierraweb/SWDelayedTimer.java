/*
 * Holds a Runnable and runs it on the caller's thread when goAhead is called.
 */
package com.taltalix.sierraweb;

public class SWDelayedTimer {

	private Runnable action;

	public SWDelayedTimer(Runnable action) {
		this.action = action;
	}

	public void goAhead() {
		action.run();
	}
}
