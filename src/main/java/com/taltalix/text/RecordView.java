package com.taltalix.text;

import java.awt.Graphics;
import java.awt.Shape;
import java.util.List;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * The view of a whole record ("record" element): its parts (fixed-length fields, field groups)
 * one under the other. Printed (RecordEditorPane.addPrintData), it gives the record's fields.
 */
public class RecordView extends BoxView implements com.taltalix.milprintable
{
	public RecordView(Element elem)
	{
		super(elem, View.Y_AXIS);
	}

	public void addPrintData(List v)
	{
		if (getDocument() instanceof PlainRecordDocument)
			FieldUtils.addPrintDataFromDoc(v, (PlainRecordDocument) getDocument());
	}

	/**
	 * The view of a part of the record the user may not see: it takes no room and paints nothing,
	 * but keeps its children so that offsets inside it still map to a view.
	 */
	public static class HiddenView extends BoxView
	{
		public HiddenView(Element elem)
		{
			super(elem, View.Y_AXIS);
		}

		public boolean isVisible()
		{
			return false;
		}

		public float getPreferredSpan(int axis)
		{
			return 0;
		}

		public float getMinimumSpan(int axis)
		{
			return 0;
		}

		public float getMaximumSpan(int axis)
		{
			return 0;
		}

		public void paint(Graphics g, Shape allocation)
		{
		}
	}
}
