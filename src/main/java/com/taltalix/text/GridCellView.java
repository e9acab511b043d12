package com.taltalix.text;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;

/**
 * The view of the content of a field ("paragraph" element, or a collapsed special field): its
 * text flows onto as many lines as the width allows, or, for a cell made not to wrap (a collapsed
 * special field, whose fixed-length parts stand side by side), stays on one line.
 */
public class GridCellView extends ParagraphView
{
	private final boolean wrap;

	public GridCellView(Element elem)
	{
		this(elem, true);
	}

	public GridCellView(Element elem, boolean wrap)
	{
		super(elem);
		this.wrap = wrap;
	}

	public int getFlowSpan(int index)
	{
		return wrap ? super.getFlowSpan(index) : Integer.MAX_VALUE;
	}

	/**
	 * A cell lines up with its neighbours at its top.
	 */
	public float getAlignment(int axis)
	{
		return (axis == View.Y_AXIS) ? 0.0f : super.getAlignment(axis);
	}
}
