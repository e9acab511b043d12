/*
 * A variable field whose text is split at its first two commas into three content subfields, drawn
 * with the label prefixes OITYPE=, OLOCAT= and OCHKOUT= by a LabelFormatter. The split is made
 * once, when the subfields are built, and getOriginalLocation reads the middle subfield back as
 * plain text.
 */
package com.taltalix.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

public class SaveItemField extends VarField
{
	private static final char DELIMITER = ',';

	private static final FormattedGlyphPainter.Formatter ITYPE_FORMATTER =
				new LabelFormatter("OITYPE=");
	private static final FormattedGlyphPainter.Formatter LOCATION_FORMATTER =
				new LabelFormatter(" OLOCAT=");
	private static final FormattedGlyphPainter.Formatter CHKOUT_FORMATTER =
				new LabelFormatter(" OCHKOUT=");

	public SaveItemField(RecordElement p, int start, int end)
	{
		super(p, start, end, false);
	}

	protected RecordElement createSubfields(int start, int end)
	{
		return new Subfields(this, start, end);
	}

	/**
	 * Each subfield but the last keeps its closing comma, so for "a,b,c" the middle subfield is
	 * "b," and this returns "b". With fewer than two subfields it returns the empty string.
	 */
	public String getOriginalLocation()
	{
		if (getSubfields() instanceof Subfields)
		{
			Subfields sflds = (Subfields)getSubfields();
			if (sflds.getElementCount() > 1)
			{
				RecordElement elem = (RecordElement)sflds.getElement(1);
				final String s = elem.getContent();
				if (s.endsWith(","))
					return s.substring(0, s.length()-1).trim();
				else
					return s.trim();
			}
		}

		return "";
	}

	public String toString()
	{
		return "SaveItemField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
	}

	private static class Subfields extends RecordBranchElement
	{
		private Subfields(RecordElement p, int start, int end)
		{
			super(p);
			loadChildren(start, end);
		}

		protected void loadChildren(int start, int end)
		{
			// Find the commas preceding the location and the check out data.
			int offs1 = -1;
			int offs2 = -1;

			if (start < end)
			{
				Segment txt = new Segment();
				try
				{
					getDocument().getText(start, end-start, txt);
				}
				catch (BadLocationException e)
				{
					// An unreadable range is treated as empty, so both offsets fall to end and the
					// first subfield spans the whole range.
					txt.count = 0;
				}

				for (int i = 0; i < txt.count; i++)
				{
					if (txt.array[txt.offset + i] == ',')
					{
						// Offsets point just past each comma, so the comma stays at the end of the
						// preceding subfield.
						if (offs1 < 0)
							offs1 = start + i + 1;
						else if (offs2 < 0)
						{
							offs2 = start + i + 1;
							break;
						}
					}
				}
			}

			// A missing comma collapses the later subfields to zero length at end: "a,b" gives
			// "a,", "b" and an empty third part.
			if (offs1 < 0)
				offs1 = end;
			if (offs2 < 0)
				offs2 = end;

			RecordElement[] e = new RecordElement[3];
			e[0] = new RecordContentElement(this, start, offs1);
			RecordConstants.setFormatter(e[0], ITYPE_FORMATTER);

			e[1] = new RecordContentElement(this, offs1, offs2);
			RecordConstants.setFormatter(e[1], LOCATION_FORMATTER);

			e[2] = new RecordContentElement(this, offs2, end);
			RecordConstants.setFormatter(e[2], CHKOUT_FORMATTER);
			

			replace(0, 0, e);
		}

		public String toString()
		{
			return "SaveItemField.Subfields(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
		}
	}

	private static class LabelFormatter extends FormattedGlyphPainter.FormatterAdapter
	{
		private char[] m_caLabel;

		private LabelFormatter(String sLabel)
		{
			m_caLabel = sLabel.toCharArray();
		}

		/**
		 * The painted width is the label plus the content, for example OITYPE= with 7 characters
		 * and 3 characters of text give 10.
		 */
		public int getFormatSize(Segment txt)
		{
			return txt.count + m_caLabel.length;
		}

		/**
		 * Fills the whole width with the fill character, then writes the label over the front.
		 */
		public char[] getFormatChars(Segment txt, char fill)
		{
			int totalChars = getFormatSize(txt);
			char[] chars = new char[totalChars];
			int i;

			for (i=0; i<chars.length; ++i)
				chars[i] = fill;

			System.arraycopy(m_caLabel, 0, chars, 0, m_caLabel.length);

			return chars;
		}

		public int getMarkerCount(Segment txt)
		{
			return txt.count;
		}

		public char getWideCharacter()
		{
			return 'm';
		}

		public boolean computeDefaultPreferredWidth()
		{
			return false;
		}

	};
}
