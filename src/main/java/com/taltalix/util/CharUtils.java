/*
 * Static string helpers. Their core is a two-way conversion between characters and a braced escape
 * form made of "{u" or "{U", four hex digits and "}". convertToBraced writes these escapes for
 * non-ASCII characters. convertToUnicode and convertToUtf8 read them back through one lazily
 * compiled pattern from getBracedPattern. These converters append to a StringBuffer given by the
 * caller and return whether anything was converted. The rest trim, pad, truncate and turn blank
 * strings into null.
 */
package com.taltalix.util;

import java.io.UnsupportedEncodingException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class CharUtils
{
	/**
	 * Compiled on first use by getBracedPattern; stays null if compiling fails.
	 */
	private static Pattern BRACED_PATTERN;; 

	private CharUtils()
	{
		// Throwing here stops even reflective creation of this static-only class.
		throw new AssertionError();
	}

	/**
	 * Null or empty input leaves buf untouched and returns false.
	 */
	public static boolean convertToBraced(String s, StringBuffer buf)
	{
		boolean result = false;
		if(s != null && s.length() != 0)
		{
			result = convertToBraced(new StringCharacterIterator(s), buf);
		}
		return result;
	}

	public static boolean convertToBraced(CharacterIterator it, StringBuffer buf)
	{
		int nConverted = 0;
		for(char c = it.first(); c != CharacterIterator.DONE; c = it.next())
		{
			if(c > 127)
			{
				buf.append('{');
				buf.append('u');
				String sKey = Integer.toHexString(c).toUpperCase();
				// Pads the hex to four digits. Example: '±' is 0xB1, so sKey is "B1", the loop
				// runs for i = -2 and -1, and the output is "{u00B1}".
				for(int i = sKey.length() - 4; i < 0; i++)
				{
					buf.append('0');
				}
				buf.append(sKey);
				buf.append('}');
				nConverted++;
			}
			else
			{
				buf.append(c);
			}
		}
		return nConverted > 0;
	}

	public static boolean convertToUnicode(String s, StringBuffer buf)
	{
		if(s != null && s.length() != 0)
		{
			int nConverted = 0; 
			Matcher matcher = getBracedPattern().matcher(s);
			while(matcher.find())
			{
				// Each match becomes the single char with that code. On a NumberFormatException
				// the escape text is written back unchanged.
				String sHex = matcher.group(1);
				String sUnicode;
				try
				{
					sUnicode = String.valueOf((char) Integer.parseInt(sHex, 16));
				}
				catch(NumberFormatException e)
				{
					sUnicode = "{u" + sHex + "}";
				}
				// quoteReplacement keeps a '$' or '\' produced by the escape from being read as a
				// group reference.
				matcher.appendReplacement(buf, Matcher.quoteReplacement(sUnicode));
				nConverted++;
			}
			// Copies the text after the last escape. With no escapes, buf receives all of s but
			// the method still returns false.
			matcher.appendTail(buf);
			return nConverted > 0;
		}
		return false;
	}

	public static boolean convertToUtf8(String s, StringBuffer buf)
	throws UnsupportedEncodingException
	{
		if(s != null && s.length() != 0)
		{
			int nConverted = 0; 
			Matcher matcher = getBracedPattern().matcher(s);
			while(matcher.find())
			{
				String sHex = matcher.group(1);
				String sUtf8 = null;
				// Builds the UTF-8 bytes by hand for the code's range and decodes them. Example:
				// 0xB1 (177) gives (177>>6)|192 = 0xC2 and (177&63)|128 = 0xB1, which decode to
				// '±'.
				int nUnicode = Integer.parseInt(sHex, 16);
				if(nUnicode < 128)
				{
					byte utf8bytes[] = new byte[1];
					utf8bytes[0] = (byte) nUnicode;
					sUtf8 = new String(utf8bytes, "UTF8");
				}
				else if(nUnicode < 2048)
				{
					byte utf8bytes[] = new byte[2];
					utf8bytes[0] = (byte) ((nUnicode >> 6) | 192);
					utf8bytes[1] = (byte) ((nUnicode & 63) | 128);
					sUtf8 = new String(utf8bytes, "UTF8");
				}
				else if(nUnicode < 65536)
				{
					byte utf8bytes[] = new byte[3];
					// Three-byte form: the top 4 bits go with the 1110 prefix, then two groups of
					// 6 bits, each with a 10 prefix.
					utf8bytes[0] = (byte) (((nUnicode & 61440) >> 12) | 224);
					utf8bytes[1] = (byte) (((nUnicode &  4032) >>  6) | 128);
					utf8bytes[2] = (byte) (((nUnicode &    63)       ) | 128);
					// A surrogate half is kept as a char so that the adjacent pair joins in buf.
					if(Character.isHighSurrogate((char) nUnicode) || Character.isLowSurrogate((char) nUnicode))
						sUtf8 = String.valueOf((char) nUnicode);
					else
						sUtf8 = new String(utf8bytes, "UTF8");
				}
				else
				{
					byte utf8bytes[] = new byte[4];
					utf8bytes[0]  = (byte) ( (nUnicode >> 18)         | 0xF0);
					utf8bytes[1]  = (byte) (((nUnicode >> 12) & 0x3F) | 0x80);
					utf8bytes[2]  = (byte) (((nUnicode >>  6) & 0x3F) | 0x80);
					utf8bytes[3]  = (byte) (((nUnicode      ) & 0x3F) | 0x80);
					sUtf8 = new String(utf8bytes, "UTF8");
				}
				if(sUtf8 != null)
				{
					matcher.appendReplacement(buf, Matcher.quoteReplacement(sUtf8));
					nConverted++;
				}
			}
			matcher.appendTail(buf);
			return nConverted > 0;
		}
		return false;
	}

	/**
	 * Writes each control code below 0x20 other than tab, newline and carriage return in the
	 * braced form convertToUnicode reads back ("a\u001Fb" gives "a{u001F}b"); null stays null.
	 */
	public static String replaceControlCodesIn(String s)
	{
		if(s == null)
		{
			return null;
		}
		// The buffer is created only at the first control code and starts with the text before it.
		// A string with no control codes is returned as the same instance.
		StringBuffer buf = null;
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if(c < 0x20 && c != '\t' && c != '\n' && c != '\r')
			{
				if(buf == null)
				{
					buf = new StringBuffer(s.substring(0, i));
				}
				buf.append("{u").append(String.format("%04X", (int) c)).append('}');
			}
			else if(buf != null)
			{
				buf.append(c);
			}
		}
		return buf == null ? s : buf.toString();
	}

	private static Pattern getBracedPattern()
	{
		if(BRACED_PATTERN == null)
		{
			// Accepts 'u' or 'U' and hex digits of either case; a brace with fewer than four hex
			// digits does not match.
			String sPattern = "\\{[Uu]([0-9A-Fa-f]{4}+)\\}";
			try
			{
				BRACED_PATTERN = Pattern.compile(sPattern);
			}
			catch(PatternSyntaxException e)
			{
				System.err.println("Couldn't compile '" + sPattern + "': " + e);
			}
		}
		return BRACED_PATTERN;
	}

	/**
	 * Both patterns treat every char from 0x00 through 0x20 as whitespace, so control codes are
	 * stripped along with spaces, tabs and line breaks.
	 */
	private static final Pattern rwhitespace = Pattern // trailing whitespace
		.compile("[\\x00-\\x20]+$");

	private static final Pattern lwhitespace = Pattern // leading whitespace
		.compile("^[\\x00-\\x20]+");


/*
	 rtrim("a ") => "a"
	 rtrim("a\t") => "a"
	 rtrim("a\r\n") => "a"
*/
	public static String rtrim(String src)
	{
		return src == null ? null : rwhitespace.matcher(src).replaceAll("");
	}

/*
	 ltrim(" a") => "a"
	 ltrim("\ta") => "a"
	 ltrim("\r\na") => "a"
*/
	public static String ltrim(String src)
	{
		return src == null ? null : lwhitespace.matcher(src).replaceAll("");
	}


	/**
	 * Pads with spaces on the left to at least width, for example ("ab", 5) gives "   ab". Longer
	 * strings are not cut.
	 */
	public static String leftPad(String s, int width)
	{
		return String.format("%" + width + "s", s);
	}

	/**
	 * Pads on the right instead: ("ab", 5) gives "ab   ".
	 */
	public static String rightPad(String s, int width)
	{
		return String.format("%-" + width + "s", s);
	}

	/**
	 * Gives exactly newLength chars: shorter strings are padded with spaces on the right and
	 * longer ones cut, for example ("abcdef", 3) gives "abc".
	 */
	public static String setLength(String s, int newLength)
	{
		if (s.length() == newLength)
		{
			return s;
		}
		if (s.length() < newLength)
		{
			return rightPad(s, newLength);
		}
		return s.substring(0, newLength);
	}
	
	public static String shorten(String s, int newLength) 
	{
		if (s.length() <= newLength) {
			return s;
		}
		return s.substring(0, newLength);		 		
	}
	
	/**
	 * The suffix is added only when cutting, so a cut result has newLength plus the suffix's
	 * length chars.
	 */
	public static String shortenAndAppendCharacters(String s, int newLength, String appendedCharacters) 
	{
		if (s.length() <= newLength) {
			return s;
		}
		return s.substring(0, newLength) + appendedCharacters;		 		
	}
	
	/**
	 * Cuts at the last space within maxLength. Example: ("hello big world", 10, "...") takes
	 * "hello big ", cuts at the space at 9 and gives "hello big...". Without a space the cut falls
	 * exactly at maxLength.
	 */
	public static String shortenAtWordBoundary(String s, int maxLength, String appendedCharacters)
	{
		if(s == null || maxLength <= 0)
			return s;
		if(s.length() <= maxLength)
			return s;
        
        String shortened = s.substring(0, maxLength);
        int lastBlank = shortened.lastIndexOf(" ");
        if(lastBlank >= 0)
            shortened = shortened.substring(0, lastBlank);
        
        return shortened + appendedCharacters;
	}
	
	/**
	 * Trims s and returns null when nothing is left, so "  " and null both give null.
	 */
	public static String trimToNull(String s)
	{
		if (s == null) 
		{
			return null;
		}
		String r = s.trim();
		if (r.equals("")) 
		{
			return null;
		}
		return r;
	}

	/**
	 * Demonstrates a round trip: "±" goes to "{u00B1}" and back, and the program prints whether
	 * the result equals the input.
	 */
	public static void main(String[] args)
	{
		StringBuffer buf = new StringBuffer();

		String sUnicode = "Plus/minus = \u00b1";
		buf.setLength(0);
		convertToBraced(sUnicode, buf);
		System.out.println("Unicode: " + sUnicode);
		System.out.println("Braced:  " + buf.toString());
		String sBraced = buf.toString();
		buf.setLength(0);
		convertToUnicode(sBraced, buf);
		System.out.println("Braced:  " + sBraced);
		System.out.println("Unicode: " + buf.toString());
		System.out.println("Round trip = " + sUnicode.equals(buf.toString()));
	}
}
