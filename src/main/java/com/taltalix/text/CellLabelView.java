/*
 * Shows a fixed label in place of the element's own text, so the view's width comes from the label
 * and not the document. A null or empty label becomes a single space, so the cell is never
 * zero-width.
 */
package com.taltalix.text;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;

public class CellLabelView extends LabelView
{
	private Segment label;
	
	public CellLabelView(Element elem, String sLabel) {
		this(elem, sLabel, true);
	}
	
	public CellLabelView(Element elem, String sLabel, boolean visible) {
		super(elem, visible);
		label = (sLabel != null) && (sLabel.length() > 0) ?
			new Segment(sLabel.toCharArray(), 0, sLabel.length()) :
			new Segment(new char[] { ' ' }, 0, 1);
	}

	public CellLabelView(Element elem, String sLabel, boolean visible, boolean bold) {
		super(elem, visible, bold);
		label = (sLabel != null) && (sLabel.length() > 0) ?
			new Segment(sLabel.toCharArray(), 0, sLabel.length()) :
			new Segment(new char[] { ' ' }, 0, 1);
	}

	/**
	 * A break weight of zero means a wrapping layout never picks this view as a break point.
	 */
	public int getBreakWeight(int axis, float pos, float len) {
		return 0;
	}
	
	/**
	 * Both offsets are ignored, so every caller gets the same label segment.
	 */
	public Segment getText(int offs0, int offs1) {
		return label;
	}
	
	public float getMinimumSpan(int axis) {
		return getPreferredSpan(axis);
	}

	protected void checkPainter() {
		if (getGlyphPainter() == null) {
			Document doc = getDocument();
			Object i18nFlag = doc.getProperty("i18n");
			if (i18nFlag != null && i18nFlag.equals(Boolean.TRUE)) {
				// This runs only while no painter is set, so it is chosen once; the painter draws
				// the label segment.
				setGlyphPainter(new FancyGlyphPainter(this, label));
				return;
			}
		}
		super.checkPainter();
	}

}
