/*
 * A label view for one address line that paints the line's delimiter character as a blank.
 */
package com.taltalix.text;

import javax.swing.text.Element;
import javax.swing.text.Segment;

public class SierraAddressLineView extends  LabelView
{
	private AddressField.Line m_line;
	
	public SierraAddressLineView(AddressField.Line elem, boolean body, boolean autofit)
	{
		super((Element) elem, body, autofit);
		
		m_line = elem;		
	}
	
	public Segment getText(int p0, int p1)
	{
		if (!isVisible())
			return EMPTY_SEGMENT;
		
		Segment txt = super.getText(p0, p1);
		// Show delimiters as blanks.
		for (int i=0; i<txt.count; ++i)
		{
			if (isDelimiter(txt.array[txt.offset+i]))
			{
				// Copying before writing the blank keeps the superclass's segment, which may point
				// into the document's buffer, unchanged. After the first copy, later delimiters
				// are blanked in the copy.
				int count = txt.count;
				char[] tmp = new char[count];
				System.arraycopy(txt.array, txt.offset, tmp, 0, count);
				tmp[i] = ' ';
				txt.array = tmp;
				txt.offset = 0;
			}
		}
		
		return txt;
	}
	
	protected boolean isDelimiter(char c)
	{
		return (c == m_line.getDelimiter());
	}
}
