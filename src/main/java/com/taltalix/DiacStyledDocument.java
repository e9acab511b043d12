package com.taltalix;

import com.taltalix.util.DiacUtil;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Styled document that limits inserted text by its diacritic-aware length.
 * Set as the styled document for iiitextpanes.
 */
public class DiacStyledDocument extends iiidefaultstyleddocument {


	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		// A null string or a max length of -1 means no limit, so the text is inserted unchanged.
		if (str == null || getMaxLength() == -1)
		{
			super.insertString(offs, str, a);
			return;
		}
		
		// calculate how much data we can add based on the diacritic length
		int curLen = getLength();
		String curString = getText(0, curLen);
		// The limit is measured in diacritic-aware length, not in Java chars.
		curLen = DiacUtil.calcDiacLength(curString);
		if (curLen >= getMaxLength())
		{
			// we're already over the limit
				return;
		}
		
		// For example, with a max of 10 and a current length of 7, at most 3 units of the new text
		// are inserted.
		String insertThis = DiacUtil.trimToDiacLength(str,  getMaxLength() - curLen);
		if (insertThis != null && insertThis.length() > 0)
		{
			// call super
			super.insertString(offs, insertThis, a);
		}
	}	
}
