package com.taltalix;

import java.awt.event.ActionEvent;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;

/**
 * A button model that copies the enabled state, action command and mnemonic of another model and
 * fires its action when an armed button is released.
 */
class iiibuttonmodel extends DefaultButtonModel {
	private boolean m_bIsHandlingClick = false;

	public iiibuttonmodel(ButtonModel m) {
		setEnabled(m.isEnabled());

		if (m instanceof DefaultButtonModel) {
			actionCommand = ((DefaultButtonModel) m).getActionCommand();
			mnemonic = ((DefaultButtonModel) m).getMnemonic();
		}
	}

	/**
	 * Sets or clears the button's pressed state; releasing an armed button fires an action unless
	 * one is already being handled.
	 * 
	 * @param b true to set the state to pressed; false to clear it
	 * @see #isPressed
	 */
	@Override
	public void setPressed(boolean b) {

		// Ignoring an unchanged state or a disabled model avoids duplicate state and action
		// events.
		if ((isPressed() == b) || !isEnabled())
			return;

		if (b) {
			stateMask |= PRESSED;
		} else {
			stateMask &= ~ PRESSED;
		} 


		// The action fires on release of an armed button. The flag stops a nested action when a
		// listener changes the pressed state during handling.
		if (!isPressed() && isArmed() && !m_bIsHandlingClick) {
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.getActionCommand()));
		}

		fireStateChanged(); 
	}

	@Override
	protected void fireActionPerformed(ActionEvent e) {
		m_bIsHandlingClick = true;
		super.fireActionPerformed(e);
		m_bIsHandlingClick = false;
	}
}
