/*
 * Extends the tabbed pane so that, under the web skin with AjaxSwing running, each paint is
 * followed by a browser-side script call naming this component.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.AppContext;

import java.awt.Graphics;

import javax.swing.JTabbedPane;

public class SWJTabbedPane extends JTabbedPane {

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) { 
			
		    // The component name is inserted into the script call as it stands, without quotes.
		    AppContext.jsExec("completeTabDrawing(" + NameUtils.getComponentName(this) + ")");
		
		}
	}

}
