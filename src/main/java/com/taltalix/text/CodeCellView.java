package com.taltalix.text;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * The view of a coded fixed-length field ("fixcodefield" element): its code and its
 * description side by side, each shown or hidden by its own view.
 */
public class CodeCellView extends BoxView
{
	public CodeCellView(Element elem)
	{
		super(elem, View.X_AXIS);
	}

	/**
	 * A cell lines up with its neighbours at its top.
	 */
	public float getAlignment(int axis)
	{
		return (axis == View.Y_AXIS) ? 0.0f : super.getAlignment(axis);
	}
}
