/*
 * Mouse listener that treats a double press as choosing the first option, setting options[0] as
 * the pane's value; single presses are ignored.
 */
package com.taltalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class iiiloader$12 extends MouseAdapter {
	private final JOptionPane panel;
	private final Object[] options;
	private final iiiloader owner;

	iiiloader$12(iiiloader owner, JOptionPane panel, Object[] options) {
		this.owner = owner;
		this.panel = panel;
		this.options = options;
	}

	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() == 2) {
			panel.setValue(options[0]);
		}
	}
}
