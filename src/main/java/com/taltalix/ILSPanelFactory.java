/*
 * Lazily creates one shared ILSPanel, adds the main panel as its cursor listener, and starts it.
 */
package com.taltalix;

public class ILSPanelFactory {
	private static ILSPanel panel = null;
	
	public static ILSPanel getInstance() {
		if (panel == null) {
			panel = new ILSPanel();
			panel.addCursorListener(AppContext.getAppContext().getMainPanel());
			panel.startPanel();
		}
		return panel;
	}
}
