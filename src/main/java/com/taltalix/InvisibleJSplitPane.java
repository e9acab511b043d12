package com.taltalix;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A JSplitPane that draws no border around itself or its divider, so only the two
 * components show; the divider can still be dragged where it is given a size.
 */
public class InvisibleJSplitPane extends JSplitPane {

	public InvisibleJSplitPane(int orientation, Component left, Component right) {
		super(orientation, left, right);
		setBorder(null);
		setContinuousLayout(true);
	}

	public void updateUI() {
		super.updateUI();
		if (getUI() instanceof BasicSplitPaneUI) {
			BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI()).getDivider();
			if (divider != null)
				divider.setBorder(null);
		}
	}
}
