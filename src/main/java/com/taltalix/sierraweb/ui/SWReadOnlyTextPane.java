/*
 * A text pane that, when given a table, hands that table to AppContext's read-only routine every
 * time it paints itself.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;

import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTextPane;

public class SWReadOnlyTextPane extends JTextPane {

	/**
	 * Stays null with the no-argument constructor, so paint then does only the normal painting.
	 */
	private JTable table;

	public SWReadOnlyTextPane () {
		super();
	}

	public SWReadOnlyTextPane (JTable t) {
		super();
		table = t;
	}

	@Override
	public void paint (Graphics g) {
		super.paint(g);

		// keep the owning table's text read-only after each repaint
		if (table != null)
			AppContext.makeTextReadOnlyForProBrowseTable(table);
	}

}
