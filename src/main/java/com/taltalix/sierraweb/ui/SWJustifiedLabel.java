/*
 * A Swing label that paints normally, then, when built with RIGHT, hands itself and an assigned
 * width component to AppContext.rightJustifyLabel; LEFT or any other value adds nothing.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;

public class SWJustifiedLabel extends JLabel {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private int alignment = LEFT;
	private Component widthDeterminer;

	public SWJustifiedLabel() {
	}

	public SWJustifiedLabel(int alignment) {
		super();
		this.alignment = alignment;
	}

	/**
	 * This determines the width of the component for alignment purposes.
	 */
	public void setWidthDeterminer(Component c) {
		this.widthDeterminer = c;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		switch (alignment) {
		case SWJustifiedLabel.RIGHT:
			// This step is skipped until setWidthDeterminer receives a non-null component, even
			// when RIGHT is set.
			if (this.widthDeterminer != null)
				AppContext.rightJustifyLabel(this, this.widthDeterminer);
			break;
		case SWJustifiedLabel.LEFT:
		default:
			break;
		}
	}
}
