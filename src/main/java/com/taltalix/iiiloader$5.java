/*
 * Focus listener that selects all text in a field when it gains focus, so typing replaces it.
 */
package com.taltalix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class iiiloader$5 extends FocusAdapter {
	private final iiiloader this$0;

	iiiloader$5(iiiloader this$0) {
		this.this$0 = this$0;
	}

	/**
	 * The cast throws ClassCastException if the source is not a JTextField.
	 */
	public void focusGained(FocusEvent e) {
		((JTextField)e.getSource()).selectAll();
	}
}
