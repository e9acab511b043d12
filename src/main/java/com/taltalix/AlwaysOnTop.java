/*
 * Lets AlwaysOnTopManager read and replace a component's dialog.
 */
package com.taltalix;

import javax.swing.JDialog;

public interface AlwaysOnTop
{
	public JDialog getDialog();
	public void setDialog(JDialog dialog);
}
