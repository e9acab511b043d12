/*
 * Abstract test script: run starts it, and its context calls back after login and after a search.
 */
package com.taltalix.sierraweb.script;

/**
 * Base class for test engine scripts.
 * 
 *
 */
public abstract class Script {

	private String name;
	
	public Script setName(String name) {
		this.name = name;
		return this;
	}
	
	public abstract void run(ScriptContext c);

	public abstract void onLoggedIn(ScriptContext c);
	public abstract void onSearchDone(ScriptContext c);
}
