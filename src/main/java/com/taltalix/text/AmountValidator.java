/*
 * Validates and normalizes edits to a numeric amount, using a MoneyFormatter's precision and
 * decimal separator. canReplace builds the text the element would hold after the request, forces
 * exactly precision fraction digits and strips leading zeros. It then checks the result with
 * isValid and rewrites the request so it replaces the whole element with the normalized text.
 * segmentIsValid limits the characters allowed and caps the value at the int maximum. Both methods
 * read the formatter cached by getFormatter; until that has been called, they use precision 0 and
 * no separator.
 */
package com.taltalix.text;

import com.taltalix.MoneyFormatter;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

public class AmountValidator extends Validator
{
	public FormattedGlyphPainter.Formatter getFormatter(RecordElement elem)
	{
		// The formatter is resolved once, from the document property or the default format, and
		// then reused.
		if (m_Formatter != null)
			return m_Formatter;
		RecordDocument doc = elem.getRecordDocument();
		Object obj = doc.getProperty("defaultMoneyFormatter");
		MoneyFormatter fmt = obj instanceof MoneyFormatter?
			(MoneyFormatter) obj: MoneyFormatter.getDefaultFormat();
		m_Formatter = fmt;
		return m_Formatter;
	}

	/**
	 * The digits of Integer.MAX_VALUE; a value with this many digits is compared against them one
	 * by one.
	 */
	private static char[] MAX_VALUE = {'2', '1', '4', '7', '4', '8', '3', '6', '4', '7'};
	private MoneyFormatter m_Formatter;
	private boolean m_bAllowNegativeNumbers = false;

	public boolean segmentIsValid(Segment txt) 
	{
		int cnt = txt.count;

		int precision = 0;
		char decimal = 0;

		if (m_Formatter != null)
		{
			precision = m_Formatter.getPrecision();
			decimal = m_Formatter.getDecimalSeparator();
		}

		// With a fraction part, the separator adds one character to the allowed length.
		int maxLen = precision == 0? MAX_VALUE.length: MAX_VALUE.length +1;

		if (cnt > maxLen)
			return false;

		char[] chars = txt.array;
		int offset = txt.offset;

		for (int i = cnt - 1; i >= 0; i--)
		{
			char c = chars[offset + i];
			// Each character must be a digit, a leading '-' when negatives are allowed, or the
			// separator in its one fixed place. With precision 2 and five characters, that place
			// is index 2, as in "12.50".
			if (!Character.isDigit(c)
				&& (!m_bAllowNegativeNumbers ||
					c != '-' || i != 0) && (c != decimal || i != cnt - precision - 1))
				return false;
		}

		// Only a value at full length can exceed the cap. The separator is skipped and the first
		// differing digit decides, so "2147483648" is rejected at its last digit.
		if (cnt == maxLen)
		{
			int charOffs = offset;
			int len = MAX_VALUE.length;

			for (int i = 0; i < len; i++)
			{
				char c = chars[charOffs+i];
				if (c == decimal)
				{
					charOffs++;
					c = chars[charOffs + i];
				}
				if (c > MAX_VALUE[i])
					return false;
				else
				if (c < MAX_VALUE[i])
					return true;
			}
			return true;
		}

		return true;
	}

	public boolean canReplace(RecordElement elem, ReplaceRequest req)
	{
		String str = req.str != null? req.str: "";
		Segment txt = new Segment();
		try
		{
			elem.getText(txt);
		}
		catch (BadLocationException e)
		{
			req.rejected = true;
			req.errorMsg = "couldn't get text: " + e;
			return false;
		}

		int precision = 0;
		char decimal = 0;
		if (m_Formatter != null)
		{
			precision = m_Formatter.getPrecision();
			decimal = m_Formatter.getDecimalSeparator();
		}

		char[] txtArray = txt.array;
		int txtOffset = txt.offset;
		int txtCount = txt.count;
		int strLen = str.length();
		boolean insertDec = false;

		// If the inserted text has a separator, existing separators are dropped from the copied
		// text, so only the new one remains.
		if (strLen > 0 && precision > 0)
		{
			for (int i = 0; i < strLen; i++)
			{
				if (str.charAt(i) == decimal)
				{
					insertDec = true;
					break;
				}
			}
		}
		int len = req.length;
		// Room for the edited text plus one appended separator and enough padding zeros.
		char[] tmp = new char[txtCount - len + strLen + precision + 2];
		int offs = req.offset - elem.getStartOffset();
		int charsCopied = 0;

		if (offs > 0)
		{
			for (int i = 0; i < offs; i++)
			{
				char c = txtArray[txtOffset + i];
				if (c != decimal || !insertDec)
					tmp[charsCopied++] = c;
			}
		}

		if (strLen > 0)
		{
			System.arraycopy(str.toCharArray(), 0, tmp, charsCopied, strLen);
			charsCopied += strLen;
		}

		int rightOffs = offs + len;
		// A zero-length overwrite takes the place of as many existing characters as it inserts.
		if (len == 0 && req.overwrite)
			rightOffs += strLen;
		int rightLen = txtCount - rightOffs;
		if (rightLen > 0)
		{
			for (int i = 0; i < rightLen; i++)
			{
				char c = txtArray[txtOffset + rightOffs + i];
				if (c != decimal || !insertDec)
					tmp[charsCopied++] = c;
			}
		}

		if (precision > 0)
		{
			int decIndex = -1;
			for (int i = charsCopied - 1; i >= 0; i--)
			{
				if (tmp[i] == decimal)
				{
					decIndex = i;
					break;
				}
			}

			if (decIndex < 0)
			{
				tmp[charsCopied++] = decimal;
				decIndex = charsCopied - 1;
			}

			// The fraction is padded or cut to the precision: with precision 2, "12.5" becomes
			// "12.50" and "12.345" becomes "12.34".
			int decLen = charsCopied - decIndex - 1;
			if (decLen < precision)
			{
				for (int i = 0; i < precision - decLen; i++)
				{
					tmp[charsCopied++] = '0';
				}
			}
			else
			if (decLen > precision)
			{
				charsCopied = decIndex + precision + 1;
			}

			// A leading separator gets a zero, so ".5" becomes "0.50".
			if (decIndex == 0)
			{
				char[] ca = new char[charsCopied + 1];
				ca[0] = '0';
				System.arraycopy(tmp, 0, ca, 1, charsCopied);
				tmp = ca;
				charsCopied++;
				decIndex = 1;
			}
			else
			if (decIndex > 1)
			{
				// Leading zeros are stripped but one is kept before the separator: "007.50"
				// becomes "7.50" and "00.50" becomes "0.50".
				int nonZero = -1;
				int i = 0;
				while (i < charsCopied)
				{
					if (tmp[i] == '0')
						i++;
					else
					if (tmp[i] == decimal)
					{
						nonZero = i -1;
						break;
					}
					else
					{
						nonZero = i;
						break;
					}
				}
				if (nonZero > 0)
				{
					char[] ca = new char[charsCopied - nonZero];
					System.arraycopy(tmp, nonZero, ca, 0, ca.length);
					tmp = ca;
					charsCopied = tmp.length;
				}
			}
		}
		else
		{
			// Without a fraction part, leading zeros are stripped, and all-zero or empty text
			// becomes "0": "0042" becomes "42".
			int nonZero = -1;
			for (int i = 0; i < charsCopied; i++)
			{
				if (tmp[i] != '0')
				{
					nonZero = i;
					break;
				}
			}
			if (nonZero < 0)
			{
				tmp[0] = '0';
				charsCopied = 1;
			}
			else
			if (nonZero > 0)
			{
				char[] ca = new char[charsCopied - nonZero];
				System.arraycopy(tmp, nonZero, ca, 0, ca.length);
				tmp = ca;
				charsCopied = tmp.length;
			}
		}

		txt.array = tmp;
		txt.offset = 0;
		txt.count = charsCopied;
		if (!isValid(txt))
		{
			String s = new String(txt.array, txt.offset, txt.count);
			req.rejected = true;
			req.errorMsg = "amount '" + s + "' is invalid";
			return false;
		}

		// The request now replaces the element's entire text. The caret goes after the inserted
		// characters and is held before the element's end, which for whole numbers is moved by the
		// change in length.
		req.completedPosition = req.offset + strLen;
		req.offset = elem.getStartOffset();
		req.str = txt.toString();
		req.length = txtCount;
		int endOffs = elem.getEndOffset();
		if (precision == 0)
			endOffs += req.str.length() - req.length;

		if (req.completedPosition >= endOffs)
			req.completedPosition = endOffs - 1;
		req.adjusted = true;
		return true;
	}

	public void allowNegativeNumbers(boolean allowNum)
	{
		m_bAllowNegativeNumbers = allowNum;
	}
}
