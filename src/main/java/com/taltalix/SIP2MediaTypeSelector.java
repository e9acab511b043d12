/*
 * A combo box of eleven media types, coded "0" to "10", whose descriptions are looked up through
 * milstring. The box sorts by code, and the selection is read back as that code.
 */
package com.taltalix;

import java.util.Vector;

public class SIP2MediaTypeSelector extends combobox
{

	/**
	 * One milstring instance, shared by all selectors, supplies the descriptions.
	 */
	private static milstring m_String = milstring.getInstance();

	/**
	 * Create a Media Type type combobox.
	 */
	public SIP2MediaTypeSelector()
	{
		super();

		Vector descVector = new Vector();
		Vector codeVector = new Vector();

		// The loop index is both the code and the switch key, so each code and its description sit
		// at the same position. A new type needs a new case and a higher bound.
		for (int i = 0; i <= 10; i++)
		{
			codeVector.add(String.valueOf(i));
			switch(i)
			{
				case 0:
					descVector.add(m_String.getString("Other"));
					break;
				case 1:
					descVector.add(m_String.getString("Book"));
					break;
				case 2:
					descVector.add(m_String.getString("Magazine"));
					break;
				case 3:
					descVector.add(m_String.getString("Bound Journal"));
					break;
				case 4:
					descVector.add(m_String.getString("Audio Tape"));
					break;
				case 5:
					descVector.add(m_String.getString("Video Tape"));
					break;
				case 6:
					descVector.add(m_String.getString("CD/CDROM"));
					break;
				case 7:
					descVector.add(m_String.getString("Diskette"));
					break;
				case 8:
					descVector.add(m_String.getString("Book with diskette"));
					break;
				case 9:
					descVector.add(m_String.getString("Book with CD"));
					break;
				case 10:
					descVector.add(m_String.getString("Book with audio tape"));
					break;
			}
		}
		// The sort key is set before the code and description vectors are handed over.
		setSortKey(combobox.SORT_BY_CODE);
		setCodeVector(codeVector, true);
		setDescVector( descVector );

	}


	public String getSelectedCode()
	{
		return getCode();
	}
}
