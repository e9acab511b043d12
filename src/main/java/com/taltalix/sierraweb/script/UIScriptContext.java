/*
 * Proxy that shares the wrapped context's property map and hands login and search to the Swing
 * event thread, so scripts on worker threads can drive the UI.
 */
package com.taltalix.sierraweb.script;

import javax.swing.SwingUtilities;

public class UIScriptContext extends ScriptContext {

	private ScriptContext scriptContext;
	
	public UIScriptContext(ScriptContext scriptContext) {
		super(scriptContext.getProperties());
		this.scriptContext = scriptContext;
	}
	
	@Override
	protected Script getStartupScript() {
		return scriptContext.getStartupScript();
	}

	@Override
	public void login(final String username, final String password) {
		// invokeLater returns at once, and the login itself runs later on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scriptContext.login(username, password);				
			}} );

	}

	@Override
	public void search() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scriptContext.search();	
			}} );
	}
	
}
