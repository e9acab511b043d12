package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;

/**
 * This class corresponds to <code>JScrollBar</code>.
 * Its instance belongs to <code>CustomTable</code> object.
 *
 */
public class CustomScrollBar extends JScrollBar
								 implements PreferenceRefreshable {
	private int width;
	private CustomTable table;
	
	/**
	 * Constructs a custom scrollbar for the given table.
	 * @param table
	 */
	public CustomScrollBar(CustomTable table)
	{
		super();
		this.table = table;
		// Enforce uniform width for entire scrollbar.
		width = table.calcRowHeight();
		refresh();
	}

	/**
	 * Refresh the scrollbar colors.
	 */
	@Override
	public void refresh()
	{
		this.setForeground(Utils.getDefaultForeground());
		this.setBackground(Utils.getDefaultBackground());
	}
	
	/**
	 * Disable setter by empty implementation.
	 */
	@Override
	public void setUnitIncrement(int i)
	{
	}
	
	/**
	 * Allow proportional unit up/down button distance when
	 * unit increment is called.
	 */
	@Override
	public int getUnitIncrement(int direction)
	{
		BoundedRangeModel m = getModel();
		int rowCount = table.getRowCount();
		// With no rows, this avoids division by zero by falling back to the default increment.
		if (rowCount == 0)
			return super.getUnitIncrement();
		// Spreads the model range evenly over the rows. For example, min 0, max 600 and 20 rows
		// give 30 per click. Integer division drops the remainder.
		int unit = (m.getMaximum() - m.getMinimum()) / rowCount;
		return unit;
	}

	/*
	 * Block size is the height of the whole rows visible in the table.
	 */
	private int getBlockSize(int direction)
	{
		BoundedRangeModel m = getModel();
		int rowCount = table.getRowCount();
		if (rowCount == 0)
			return super.getBlockIncrement();
		Rectangle r = table.getVisibleRect();
		int tableHeight = (int) r.getHeight();
		// Counts only whole rows. For example, a visible height of 250 and a width of 40 give 6
		// rows, so it scrolls 240. width must be above zero.
		int numOfVisibleRows = tableHeight / width;
		return numOfVisibleRows * width;
	}
	
	/**
	 * Allow proportional thumb button distance when block increment
	 * is called.
	 */
	@Override
	public int getBlockIncrement(int direction)
	{
		return getBlockSize(direction);
	}

	/**
	 * Return minimum size on demand, w/ fixed width to avoid
	 * sudden resize of the scrollbar.
	 */
	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/**
	 * Return preferred size on demand, w/ fixed width to avoid
	 * sudden resize of the scrollbar.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// The width stays fixed, while Short.MAX_VALUE lets the layout stretch the bar to any
		// height.
		return new Dimension(width, Short.MAX_VALUE);
	}
}
