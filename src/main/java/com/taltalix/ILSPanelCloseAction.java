/*
 * Swing action that, when performed, calls close on the panel given at construction, ignoring the
 * event.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ILSPanelCloseAction extends AbstractAction {
	private final ILSPanel panel;

	ILSPanelCloseAction( ILSPanel panel  ) {
		this.panel = panel;
	}

	public void actionPerformed( ActionEvent e ) {
		panel.close();
	}
}
