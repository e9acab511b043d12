/*
 * Window listener for an option-pane dialog: each activation asks iiiloader to focus the given
 * component, and closing the window picks options[1] as the pane's value.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class iiiloader$13 extends WindowAdapter {
	private final Component initFocusElement;
	private final JOptionPane panel;
	private final Object[] options;
	private final iiiloader owner;

	iiiloader$13(iiiloader owner, Component initFocusElement, JOptionPane panel, Object[] options) {
		this.owner = owner;
		this.initFocusElement = initFocusElement;
		this.panel = panel;
		this.options = options;
	}

	public void windowActivated(WindowEvent e) {
		iiiloader.invokeRequestFocus(initFocusElement);
	}

	public void windowClosing(WindowEvent e) {
		// Needs options to hold at least two entries, or this throws
		// ArrayIndexOutOfBoundsException.
		panel.setValue(options[1]);
	}
}
