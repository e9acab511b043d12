/*
 * Renders every table header cell with one reused label: bold text on a light grey fill, with a
 * one-pixel black line along the bottom edge.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CustomHeaderRenderer extends JLabel implements TableCellRenderer {

	private static final Color foregroundColor;
	private static final Color backgroundColor;
	
	private static final int HEADER_FONT_SIZE;
	
	/**
	 * The colors and the font size are read once, when the class loads, so later preference
	 * changes never reach any header drawn by this renderer.
	 */
	static
	{
		foregroundColor = Utils.getDefaultForeground();
		backgroundColor = Utils.getDefaultBackground();
		
		HEADER_FONT_SIZE = Preference.getFontSize(24);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col)
	{
		setForeground(foregroundColor);
		setOpaque(true);
		setBackground(new Color(210, 210, 210));
		setFont(new Font("", Font.BOLD, HEADER_FONT_SIZE));
		// A null header value shows as blank text.
		setText(value == null ? "" : value.toString());
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		return this;
	}
}
