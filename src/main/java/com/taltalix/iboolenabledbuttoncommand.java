/*
 * Callback that turns a button command on or off by a flag.
 */
package com.taltalix;

public interface iboolenabledbuttoncommand {
	
	public void enabled(boolean enable);
}
