package com.taltalix;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  * Similar to the java.util.StringTokenizer class.
  * <p> This class gives you back a blank token in the following instance:<br>
  * "a,b,,c" => a , b , (blank) , c <br>
  *  - useful in command parsing.
  * <p>
  *  As with String, tokens start at index zero.
  * <p>
  *  This class traverses the string from the first character to the last.
  */

public class iiitok
{
	StringTokenizer m_sST;
	String m_sDelim;

	/**
	  * Constructor
	  * 
	  * @param sBuffer String to be tokenized.
	  * @param delim The string delimiter.
	  */
	public iiitok(String sBuffer, String delim)
	{
		m_sDelim = delim;
		// Delimiters come back as tokens so nextToken can tell an empty field, which is a
		// delimiter right after a delimiter, from a value.
		m_sST = new StringTokenizer(sBuffer, delim, true);
	}

	/**
	  * Constructor 
	  * 
	  * Default delimiters are space, tab, newline and carriage return.
	  *
	  * @param sBuffer String to be tokenized.
	  */
	public iiitok(String sBuffer)
	{
		this(sBuffer," \t\n\r");
	}

	/**
	  * Returns # of available tokens to be read.
	  *
	  * @return # of tokens.
	  */
	public int countTokens()
	{
		// Delimiters are counted as tokens too, so "a,b" gives 3, not 2.
		return m_sST.countTokens();
	}

	/**
	  * @return True if there are more tokens to be read.
	  */
	public boolean hasMoreTokens()
	{
		return m_sST.hasMoreTokens();
	}

	/**
	  * Get the next token in the string.
	  * Next token is returned starting from current position.
	  * Current position has been set by previous call to nextToken*().
	  *
	  * @param delim Next token delimiter.
	  * @return Return next token.
	  */
	public String nextToken(String delim)
	{
		// "a,,b" gives "a", "", "b". A leading delimiter yields an empty first token, but a
		// trailing one yields no empty last token. Only a token's first character is tested,
		// because a token is either one delimiter or holds none.
		String sToken;

		if (!m_sST.hasMoreTokens())
			return null;

		// Get next token.
		if (delim != null) 
		{
			// A non-null delim replaces the delimiter set for this and all later calls, both here
			// and in the StringTokenizer.
			m_sDelim = delim;
			sToken = m_sST.nextToken(delim);
		}
		else 
		{
			sToken = m_sST.nextToken();
		}

		// If token is a delimiter return an empty string
		if (m_sDelim.indexOf(sToken.charAt(0)) >= 0)
			return new String("");

		// Test and skip delimiter after token.
		if (m_sST.hasMoreTokens())
			m_sST.nextToken(m_sDelim);

		return sToken;
	}

	/**
	  * Get the next token in the string.
	  * Next token is returned starting from current position.
	  * <br>
	  * Current position has been set by previous call to nextToken*().
	  * The current delimiters are used.
	  *
	  * @return Return next token.
	  */
	public String nextToken()
	{
		return nextToken(null);
	}

	/**
	  * Find and return the nth token from current scan point.
	  *
	  * @param nToken number of tokens to skip before the returned one.
	  * @return Requested token, or null if nToken out of range.
	  */
	public String nthToken(int nToken)
	{
		int n;
		// With nToken 0 the next token is returned. Each skipped field counts as one, empty ones
		// included.
		for (n = 0; n < nToken; n++) {
			if (nextToken() == null)
				return null;
		}

		return nextToken();
	}
	
	public static Vector split(String sBuffer, String sDelimiter)
	{
		Vector vReturn = new Vector();
		iiitok tok = new iiitok(sBuffer,sDelimiter);
		
		while(tok.hasMoreTokens())
			vReturn.addElement(tok.nextToken());
				
		return vReturn;
	}
	
	/**
	 * Splits like split, then joins fields whose delimiter was escaped with a backslash and
	 * removes the escapes.
	 */
	public static Vector splitEscaped(String sBuffer, String sDelimiter)
	{
		Vector vTokens = split(sBuffer,sDelimiter);
		
		// Without a backslash nothing can be escaped, so the plain split is returned as it is.
		if(sBuffer.indexOf('\\') > -1)
			{
			Vector vReturn = new Vector(vTokens.size());
			StringBuffer sbRealToken = new StringBuffer();
			int n = vTokens.size();
			
			for(int i = 0; i<n; i++)
				{
				String sToken = (String)vTokens.get(i);
				
				if(sToken.endsWith("\\"))	//may need to combine 
					{
					int q = 0;
					int nLastCharPos = sToken.length();
					
					// make sure that there isn't an even number of escape characters
					// in which case, the escape characters are escaping themselves - not the delim
					for(int j=nLastCharPos - 1; j>=0; j--)
						{
						if(sToken.charAt(j) == '\\')
							++q;
						else
							break;
						}
					
					// An odd run of trailing backslashes means the last one escapes the delimiter,
					// so this token is joined to the next. a\,b,c gives "a,b" and "c". a\\,b stays
					// split as "a\" and "b".
					if(q % 2 > 0)
						{
						sbRealToken.append(unescape(sToken));
					
						if(i + 1 < n || sDelimiter.indexOf(sBuffer.charAt(sBuffer.length() - 1)) >= 0) //more items, or an escaped trailing delimiter
							sbRealToken.append(sDelimiter);

						continue;	//go to the next token and keep combining
						}
					}
				
				sbRealToken.append(unescape(sToken));
				vReturn.add(sbRealToken.toString());
				sbRealToken.setLength(0);
				}
				
			// A joined token still open after the last field is added as well.
			if(sbRealToken.length() > 0)	//there is data here
				vReturn.add(sbRealToken.toString());
				
			return vReturn;
			}
		
		return vTokens;		
	}
	
	/**
	 * Puts a backslash before each backslash and each cDelimiter. Null, or a string with nothing
	 * to escape, is returned unchanged.
	 */
	public static String escape(String sBuffer, char cDelimiter)
	{
		if(sBuffer == null || (sBuffer.indexOf('\\') < 0 && sBuffer.indexOf(cDelimiter) < 0))
			return sBuffer;

		char val[] = sBuffer.toCharArray();
		int nLen = val.length;
		// In the worst case every character is escaped, which doubles the length.
		char buf[] = new char[nLen*2];	//size is inefficient but necessary
		int nSrcStart = 0;
		int nDestStart = 0;
		
		for(int i =0; i< nLen; i++)
			{
			// With ',' the input a,b\c becomes a\,b\\c.
			if(val[i] == '\\' || val[i] == cDelimiter)
				{
				if(i > 0)
					{
					int nNumToCopy = i-nSrcStart;
					System.arraycopy(val, nSrcStart, buf, nDestStart, nNumToCopy);
					nDestStart +=  nNumToCopy;
					nSrcStart = i;
					}

				buf[nDestStart++] = '\\';	//copy escape character in
				}
			}

		if(nSrcStart < nLen)	//there are characters that need to be copied
			{
			int nNumToCopy = nLen-nSrcStart;
			System.arraycopy(val, nSrcStart, buf, nDestStart, nNumToCopy);
			nDestStart += nNumToCopy;
			}

		return new String(buf, 0, nDestStart);
	}
	
	private static String unescape(String sBuffer)
	{
		if(sBuffer == null || sBuffer.indexOf('\\') < 0)
			return sBuffer;

		char val[] = sBuffer.toCharArray();
		int nLen = val.length;
		char buf[] = new char[nLen];
		int nSrcStart = 0;
		int nDestStart = 0;
		
		for(int i =0; i< nLen; i++)
			{
			// A backslash is dropped and the character after it is kept as it is, so a\,b\\c
			// becomes a,b\c. A lone trailing backslash is dropped.
			if(val[i] == '\\')
				{
				int nNumToCopy = i-nSrcStart;
				if(nNumToCopy > 0)
					{
					System.arraycopy(val, nSrcStart, buf, nDestStart, nNumToCopy);
					nDestStart +=  nNumToCopy;
					}
					
				// copy the escaped character, dropping the escape itself
				if(++i < nLen)
					buf[nDestStart++] = val[i];

				// Moves past the escaped character so that a backslash there is not read as a new
				// escape.
				nSrcStart = i+1;
				}
			}

		if(nSrcStart < nLen)	//there are more characters to copy
			{
			int nNumToCopy = nLen-nSrcStart;
			System.arraycopy(val, nSrcStart, buf, nDestStart, nNumToCopy);
			nDestStart += nNumToCopy;
			}

		return new String(buf, 0, nDestStart);
	}

	public void prepareForGc()
	{
	}

	public static void main(String[] args) {
		String a = args[0];
		System.out.println("unescape(" + a + ") = " + unescape(a));
		System.out.println("escape(" + a + ") = " + escape(a, ','));
		System.out.println("<not escaped>");
		Vector vReturn = split(a, ",");
		
		for(int i=0,n=vReturn.size(); i < n; i++) {
			System.out.println("[" + i + "] = " + vReturn.get(i));
		}
		
		System.out.println("<escaped>");
		vReturn = splitEscaped(a, ",");
		
		for(int i=0,n=vReturn.size(); i < n; i++) {
			System.out.println("[" + i + "] = " + vReturn.get(i));
		}
	}
}
