package com.taltalix.trans.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * StringNormalizer<br>
 * The StringNormalizer class normalizes the English message<br>
 * To give a consistent output regardless of different format<br>
 * 
 *
 */
public class StringNormalizer
{

	/**
	 * Normalize(String)<br>
	 * @param str the message to normalize<br>
	 * This method will Normalize the message based off of the following rules:<br>
	 * <br>
	 * + Sub-regular expression replace '[', ']', '(', ')', '$', '@', ';' and ':' with a space<br>
	 * --
	 * + Sub-regular expression removes '&', '`', '/' and '\'<br> 
	 * --
	 * + Sub-regular expression replaces each comma not preceded by a digit with a space
	 * This form is [^0-9],
	 * --
	 * + Replace periods and commas not followed by a digit with a space
	 * This form is [\.,][^0-9] 
	 * --
	 * + Replace a period or comma at the end of the message with a space<br>
	 * The form is [\.,]$ <br>
	 * --
	 * + The result is lower-cased and trimmed
	 * @return the normalized String
	 */
	public static String Normalize(String str)
	{
		// The steps must run in this order. Because $ and \ are gone after the first two, the
		// later replacements can splice captured text without it being read as a group reference
		// or escape.
		StringBuffer buf = new StringBuffer();
		Pattern p = Pattern.compile("[\\[\\]()$@;:]");
		Matcher m = p.matcher(str);
		while (m.find())
		{
			m.appendReplacement(buf, " ");
		}
		m.appendTail(buf);
		
		p = Pattern.compile("[&`\\/\\\\]");
		m = p.matcher(buf.toString());
		buf.setLength(0);
		
		while (m.find())
		{
			m.appendReplacement(buf,"");
		}
		
		m.appendTail(buf);
		// A comma with no character before it, at the very start, is not matched here and is left
		// for the next step.
		p = Pattern.compile("([^0-9])([,])");
		m = p.matcher(buf.toString());
		buf.setLength(0);
		
		while (m.find())
		{
			m.appendReplacement(buf, m.group(1) + " ");

		}
		
		m.appendTail(buf);
		// The following character is consumed and put back, so in "a..b" only the first period is
		// replaced, giving "a .b".
		p = Pattern.compile("([\\.,])([^0-9])");
		m = p.matcher(buf.toString());
		buf.setLength(0);
		
		while (m.find())
		{
			m.appendReplacement(buf, " " + m.group(2));
			
		}			
		
		m.appendTail(buf);
		p = Pattern.compile("([\\.,]$)");
		m = p.matcher(buf.toString());
		buf.setLength(0);
		while (m.find())
		{
			m.appendReplacement(buf, " ");
		}		
		m.appendTail(buf);
		
		// Runs of spaces are not collapsed. For example, "Save (file): 1,000." gives "save  file
		// 1,000".
		return buf.toString().toLowerCase().trim(); 
	}

}
