/*
 * A fixed-length, unbreakable content element for one special-field entry, styled with
 * specialFieldStyle and an etched border. Its entry decides masking and editability, and
 * validators either switch its text to error attributes or supply a popup editor.
 */
package com.taltalix.text;

import com.taltalix.spfld;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Segment;

/**
 * 
 * Represents special field content.
 */
public class SpField extends RecordContentElement
{
	private spfld.Entry m_spfldEntry;

	public SpField(RecordElement p, spfld.Entry entry, int start, int end)
	{
		super(p, start, end);
		m_spfldEntry = entry;
		char maskChar = m_spfldEntry.getMaskChar();
		// A mask character of zero leaves the text shown as typed.
		if (maskChar > '\0')
			RecordConstants.setFormatter(this, new MaskFormatter(maskChar));
		RecordConstants.setCellBorder(this, BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	}

	public String toString()
	{
		return "SpecialField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
	}
	
	public spfld.Entry getSpfldEntry()
	{
		return m_spfldEntry;
	}

	public String getName()
	{
		return "fixfield_content";
	}

	public AttributeSet getBaseAttributes()
	{
		return getRecordDocument().getStyle("specialFieldStyle");
	}

	public boolean isEditable()
	{
		spfld.Entry entry = getSpfldEntry();
		if (entry != null)
			return entry.isEditable();
		else
			return true;
	}

	public boolean isBreakable()
	{
		return false;
	}

	public boolean hasFixedLength()
	{
		return true;
	}

	protected Object getTextAttributes()
	{
		Object name = super.getTextAttributes();
		Validator val = Validator.getSpFieldValidator(m_spfldEntry);
		// Invalid current content is drawn with the error attributes in place of the inherited
		// ones.
		if (val != null && !val.isValid((RecordElement)this))
		{
			return RecordConstants.ErrorAttributes;
		}

		return name;
	}

	public Object getTextAttributesForText(String text)
	{
		Object name = super.getTextAttributesForText(text);
		Validator val = Validator.getSpFieldValidator(m_spfldEntry);
		char[] chars = text.toCharArray();
		// Wrapping the string in a segment lets the validator check text that is not the element's
		// own content.
		Segment segment = new Segment(chars, 0, chars.length);
		if (val != null && !val.isValid(segment))
		{
			return RecordConstants.ErrorAttributes;
		}

		return name;
	}

	/**
	 * A date formatter yields a date editor that follows the formatter's time display, otherwise a
	 * popup-model validator supplies the editor, and anything else gives null.
	 */
	public ElementEditor getAuxiliaryEditor()
	{
		FormattedGlyphPainter.Formatter fmt = RecordConstants.getFormatter(this);
		if (fmt instanceof DateFormatter)
		{
			DateFormatter df = (DateFormatter)fmt;
			return new FixField.DateEditor(this, df.isShowingTime());
		}
		else
		{
			Validator val = getValidator();
			if (val instanceof PopModelValidator)
			{
				PopModelValidator pmv = (PopModelValidator)val;
				return pmv.getElementEditor(this);
			}
		}

		return null;
	}

	public static class MaskFormatter extends FormattedGlyphPainter.FormatterAdapter
	{
		private char im_cMask;
		private MaskFormatter(char c)
		{
			im_cMask = c;
		}

		/**
		 * The mask is returned as both echo and wide character, so the painter gets it for display
		 * and for width measurement.
		 */
		public char getEchoCharacter()
		{
	        return im_cMask;
		}

		public char getWideCharacter()
		{
	        return im_cMask;
		}
	}
}
