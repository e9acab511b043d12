/*
 * Mouse listener that picks the first entry of options on the option pane when the component is
 * double-clicked.
 */
package com.taltalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class iiiloader$7 extends MouseAdapter {
	private final JOptionPane pane;

		private final Object[] options;

		private final iiiloader this$0;

	iiiloader$7(iiiloader this$0,JOptionPane pane,Object[] options) {
		this.this$0 = this$0;
		this.pane=pane;
		this.options=options;
	}

	public void mousePressed(MouseEvent e) {
		// A click count of 1 or 3 does nothing, so only a second quick press selects.
		if(e.getClickCount()==2) pane.setValue(options[0]);
	}
}
