/*
 * Pop combo box drawn by a custom UI delegate registered under its class ID; it refuses editing
 * and fires an action after selections made while displayed.
 */
package com.taltalix.sierraweb.ui;

import javax.swing.UIManager;

public class SWCustomRenderedPopComboBox extends SWPopComboBox {
	static {
		UIManager.put( "SWPopComboBoxUI", "com.taltalix.plaf.basic.sw.BasicSWPopComboBoxUI" );
	}
	//If you change this, don't forget that key is hardcoded above
	private static final String uiClassID = "SWPopComboBoxUI";

	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	
	@Override
	public void makeEditable() {
		throw new UnsupportedOperationException("Custom rendererable SWCustomRenderedPopComboBox doesn't support editing in frontend part yet.");
	}
	
	@Override
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		String code = getSelectedCode();
		// Fires only when a code is selected and the box is valid and showing, so selections made
		// before display stay silent.
		if (code != null && isValid() && isShowing()) {
			fireAction(1, code);
		}
	}
}
