/*
 * Window listener that treats clicking the window's close box as picking the second entry of
 * options on the shared option pane.
 */
package com.taltalix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class iiiloader$10 extends WindowAdapter {
	private final JOptionPane pane;

		private final Object[] options;

		private final iiiloader this$0;

	iiiloader$10(iiiloader this$0,JOptionPane pane,Object[] options) {
		this.this$0 = this$0;
		this.pane=pane;
		this.options=options;
	}

	public void windowClosing(WindowEvent e) {
		// options must hold at least two entries, or this throws ArrayIndexOutOfBoundsException.
		pane.setValue(options[1]);
	}
}
