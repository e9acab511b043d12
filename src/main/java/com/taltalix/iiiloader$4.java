/*
 * Key listener that makes Enter move focus to the next component instead of acting inside the
 * component that has focus.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;

class iiiloader$4 extends KeyAdapter {
	private final iiiloader this$0;

	iiiloader$4(iiiloader this$0) {
		this.this$0 = this$0;
	}

	public void keyPressed(KeyEvent e) {
		// The source check is needed because focusNextComponent takes a Component.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() instanceof Component) {
			FocusManager fm = FocusManager.getCurrentManager();
			if (fm != null) {
				fm.focusNextComponent((Component) e.getSource());
			}
			// The key is consumed even when no focus manager exists.
			e.consume();
		}

	}
}
