package com.taltalix.text;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;

/**
 * The view of the content of a field ("paragraph" element, or a collapsed special field): its
 * text flows onto as many lines as the width allows. A cell made not visible (a collapsed
 * special field) takes no room and paints nothing.
 */
public class GridCellView extends ParagraphView
{
	private final boolean visible;

	public GridCellView(Element elem)
	{
		this(elem, true);
	}

	public GridCellView(Element elem, boolean visible)
	{
		super(elem);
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
	 * A cell lines up with its neighbours at its top.
	 */
	public float getAlignment(int axis)
	{
		return (axis == View.Y_AXIS) ? 0.0f : super.getAlignment(axis);
	}

	public void paint(Graphics g, Shape allocation)
	{
		if (visible)
			super.paint(g, allocation);
	}
}
