/*
 * Action that stores its event source on the option pane as the chosen value, so the pane records
 * which control fired.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class iiiloader$6 extends AbstractAction {
	private final JOptionPane pane;

		private final iiiloader this$0;

	iiiloader$6(iiiloader this$0,JOptionPane pane) {
		this.this$0 = this$0;
		this.pane=pane;
	}

	/**
	 * The value is the source object itself, not its label or index.
	 */
	public void actionPerformed(ActionEvent e) {
		pane.setValue(e.getSource());
	}
}
