/*
 * Holds a property map and at most one startup script, which runStartupScript launches on its own
 * thread; notifyLoggedIn and notifySearchDone pass those events on to that script.
 */
package com.taltalix.sierraweb.script;

import java.util.Map;

/**
 * Provide context for test scripts
 *
 * 
 */
public abstract class ScriptContext {

	/**
	 * Set only by runStartupScript; while null, notifications are dropped.
	 */
	private Script script = null;
	
	private Map<String, String> properties;
	
	public ScriptContext(Map<String, String> properties) {
		this.properties = properties;
	}
	
	protected abstract Script getStartupScript();
	
	public abstract void login(String username, String password);
	
	public abstract void search();
	
	public Map<String, String> getProperties() {
		return properties;
	}
	
	public ScriptContext makeUISafeProxy() {
		return new UIScriptContext(this);
	}
	
	public void runStartupScript(final String name) {
		boolean test = false;
		String testProp = properties.get("test");
		// Scripts run only when the "test" property is "true" or "t" in any case; an absent
		// property means off.
		if (testProp != null)
			test = (testProp.equalsIgnoreCase("true") || testProp.equalsIgnoreCase("t"));
		
		if (test) {
			script = getStartupScript();
			if (script != null) {
				Thread runner = new Thread() {
					@Override
					public void run() {
						// The script gets this context itself, not the proxy from makeUISafeProxy.
						script.setName(name).run(ScriptContext.this);
					}
				};
				runner.start();
			}
		}
	}
	
	public void notifyLoggedIn() {
		if (script != null)
			script.onLoggedIn(this);
	}
	
	public void notifySearchDone() {
		if (script != null)
			script.onSearchDone(this);
	}
}
