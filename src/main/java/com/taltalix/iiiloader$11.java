/*
 * Key listener that lets Enter confirm an option pane: pressing Enter records the OK button as the
 * pane's chosen value, then hides and disposes the surrounding dialog.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class iiiloader$11 extends KeyAdapter {
	private final JOptionPane panel;
	private final JButton okBtn;
	private final JDialog dialog;
	private final iiiloader owner;

	iiiloader$11(iiiloader owner, JOptionPane panel, JButton okBtn, JDialog dialog) {
		this.owner = owner;
		this.panel = panel;
		this.okBtn = okBtn;
		this.dialog = dialog;
	}

	public void keyPressed(KeyEvent e) {
		Component c = (Component)e.getSource();
			
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			panel.setValue(okBtn);
			
			// With a null dialog the value is still set, and only the hide-and-dispose step is
			// skipped.
			if (dialog == null) {
				return;
			}

			dialog.setVisible(false);
			dialog.dispose();
		}
	}
}
