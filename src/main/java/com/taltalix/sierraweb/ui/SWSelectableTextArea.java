/*
 * A text area that passes itself to AppContext.makeTextReadOnly after each paint.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;

import java.awt.Graphics;

import javax.swing.JTextArea;

public class SWSelectableTextArea extends JTextArea {
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
	    AppContext.makeTextReadOnly(this);
	}
}
