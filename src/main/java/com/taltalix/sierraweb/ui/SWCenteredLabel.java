package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;

import javax.swing.JLabel;

/**
 * Class that will center label text except in AUI
 */
public class SWCenteredLabel extends JLabel {

	public SWCenteredLabel() {
		super();
		// Left-aligned in the web skin under AjaxSwing; centered everywhere else.
		if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
			setHorizontalAlignment(JLabel.LEFT);
		} else {
			setHorizontalAlignment(JLabel.CENTER);
		}
	}
	
}
