/*
 * Key listener that treats Enter as pressing the OK button: it sets the pane's value to okBtn and
 * then closes the dialog.
 */
package com.taltalix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class iiiloader$9 extends KeyAdapter {
	private final JOptionPane pane;

		private final JButton okBtn;

		private final JDialog dialog;

		private final iiiloader this$0;

	iiiloader$9(iiiloader this$0,JOptionPane pane,JButton okBtn,JDialog dialog) {
		this.this$0 = this$0;
		this.pane=pane;
		this.okBtn=okBtn;
		this.dialog=dialog;
	}

	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode()==KeyEvent.VK_ENTER) {
			// The value is set before the dialog is hidden, so code reading the value after the
			// dialog closes sees okBtn.
			pane.setValue(okBtn);
			// When dialog is null, only the value is set and no window is hidden.
			if(dialog!=null) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}
	}
}
