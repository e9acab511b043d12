/*
 * A label view that keeps the caret off its own end offset during arrow-key movement. When the
 * superclass's next visual position lands on that end, moving east yields -1. Moving north or
 * south yields -1 if the bias is forward, and otherwise steps back one offset. Moving west steps
 * back one offset, onto the last character.
 */
package com.taltalix.text;

import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;

public class CodeLabelView extends LabelView
{
	public CodeLabelView(Element elem) {
		super(elem);
	}

	public CodeLabelView(Element elem, boolean visible) {
		super(elem, visible);
	}

	public CodeLabelView(Element elem, boolean visible, boolean bold) {
		super(elem, visible, bold);
	}

	public float getMinimumSpan(int axis) {
		float span = super.getMinimumSpan(axis);
		if (axis == X_AXIS && isVisible()) {
		}
		return span;
	}

	public float getPreferredSpan(int axis) {
		float span = super.getPreferredSpan(axis);
		if (axis == X_AXIS && isVisible()) {
		}
		return span;
	}

	public float getMaximumSpan(int axis) {
		float span = super.getMaximumSpan(axis);
		if (axis == X_AXIS && isVisible()) {
		}
		return span;
	}

	public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
			int direction, Position.Bias[] biasRet)
		throws BadLocationException
	{
		int newPos = super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
		if (newPos == getEndOffset()) {
			switch (direction) {
				case NORTH:
				case SOUTH:
					newPos = (b == Position.Bias.Forward) ? -1 : newPos - 1;
					break;
				case EAST:
					newPos = -1;
					break;
				case WEST:
					newPos--;
					break;
				default:
					// Only the four compass directions are accepted; any other value throws.
					throw new IllegalArgumentException("bad direction: " + direction);
			}
		}
		return newPos;
	}
}
