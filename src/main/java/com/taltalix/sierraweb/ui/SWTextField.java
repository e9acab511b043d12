/*
 * Text field that, once enableReplaceEnterWithTab has been called, asks AppContext on every paint
 * to make Enter act as Tab.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.iiitextfield;

import java.awt.Graphics;

public class SWTextField extends iiitextfield {

	private boolean replaceEnterWithTab;

	public SWTextField() {
	}
	
	public SWTextField(int nColumns) {
		super(nColumns);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		if (replaceEnterWithTab) AppContext.replaceEnterWithTab(this);
	}
	
	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public SWTextField enableReplaceEnterWithTab() {
		replaceEnterWithTab = true;
		return this;
	}
}
