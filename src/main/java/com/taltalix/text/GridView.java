package com.taltalix.text;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * The view of a field group ("fields" element): one row (RowView) per field, one under the
 * other. A grid border set on the element (RecordConstants.setGridBorder, or the special grid
 * border that takes its place) is painted around the rows.
 */
public class GridView extends BoxView
{
	public GridView(Element elem)
	{
		super(elem, View.Y_AXIS);
	}

	/**
	 * The border of the group, or null for none.
	 */
	protected Border getGridBorder()
	{
		AttributeSet attr = getAttributes();
		if (attr == null)
			return null;
		Border b = RecordConstants.getSpecialGridBorder(attr);
		return (b != null) ? b : RecordConstants.getGridBorder(attr);
	}

	public void setParent(View parent)
	{
		super.setParent(parent);
		updateInsets();
	}

	/**
	 * Makes room for the border inside the view's allocation.
	 */
	protected void updateInsets()
	{
		Border b = getGridBorder();
		Component c = getContainer();
		if (b == null || c == null)
		{
			setInsets((short)0, (short)0, (short)0, (short)0);
			return;
		}
		Insets in = b.getBorderInsets(c);
		setInsets((short)in.top, (short)in.left, (short)in.bottom, (short)in.right);
	}

	public void paint(Graphics g, Shape allocation)
	{
		super.paint(g, allocation);
		Border b = getGridBorder();
		Component c = getContainer();
		if (b != null && c != null)
		{
			Rectangle r = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();
			b.paintBorder(c, g, r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * The view of one field of the group ("field" element): its parts side by side (occurrence
	 * number, field group tag, MARC tag and indicators, then the content, which takes the rest
	 * of the width and wraps). A field the user may not see takes no room and paints nothing.
	 */
	public static class RowView extends BoxView
	{
		private final boolean visible;

		public RowView(Element elem, boolean visible)
		{
			super(elem, View.X_AXIS);
			this.visible = visible;
		}

		public boolean isVisible()
		{
			return visible;
		}

		public float getPreferredSpan(int axis)
		{
			return visible ? super.getPreferredSpan(axis) : 0;
		}

		public float getMinimumSpan(int axis)
		{
			return visible ? super.getMinimumSpan(axis) : 0;
		}

		public float getMaximumSpan(int axis)
		{
			return visible ? super.getMaximumSpan(axis) : 0;
		}

		/**
		 * The parts of a row line up at their tops.
		 */
		public float getAlignment(int axis)
		{
			return (axis == View.Y_AXIS) ? 0.0f : super.getAlignment(axis);
		}

		protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
		{
			int n = getViewCount();
			for (int i = 0; i < n; i++)
			{
				View v = getView(i);
				int max = (int)v.getMaximumSpan(axis);
				int pref = (int)v.getPreferredSpan(axis);
				spans[i] = Math.min(targetSpan, Math.max(pref, Math.min(max, targetSpan)));
				offsets[i] = 0;
			}
		}

		public void paint(Graphics g, Shape allocation)
		{
			if (visible)
				super.paint(g, allocation);
		}
	}
}
