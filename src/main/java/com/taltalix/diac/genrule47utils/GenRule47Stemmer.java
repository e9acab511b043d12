/*
 * Stems text by cutting a leading Arabic prefix from each word-like token and then rejoining the
 * tokens. Input is split at every non-token character, and each separator is kept as its own
 * token. Each token has its surrounding double quotes set aside, is matched against the prefix
 * table in order, and is cut step by step. A cut stops early as soon as the remaining text is a
 * GenRule47Exceptions word.
 */
package com.taltalix.diac.genrule47utils;

import com.taltalix.diac.DiacManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenRule47Stemmer
{
	private static class StemmingParam
	{
		String prefix;
		int[] offsets;
		
		StemmingParam(String thePrefix,
					  int[] theOffsets)
		{
			prefix = thePrefix;
			// The offsets are copied, so a table entry does not share the caller's array.
			offsets = Arrays.copyOfRange(theOffsets, 0, theOffsets.length);
		}
	};
	
	/**
	 * Order matters because the first entry that actually shortens the token wins, and longer
	 * prefixes are listed before their shorter tails. Offsets are the successive cut sizes and add
	 * up to the prefix length: "وال" {1,2,0,0} turns "والكتاب" into "الكتاب" and then into "كتاب",
	 * and the zero steps leave it unchanged.
	 */
	private static final StemmingParam[] m_stemmingParams = new StemmingParam[]
	{
		new StemmingParam("\u0648\u0628\u0627\u0644", new int[] {1, 1, 2, 0}),  // وبال
		new StemmingParam("\u0641\u0628\u0627\u0644", new int[] {1, 1, 2, 0}),  // فبال
		new StemmingParam("\u0648\u0627\u0644", new int[] {1, 2, 0, 0}),        // وال
		new StemmingParam("\u0641\u0627\u0644", new int[] {1, 2, 0, 0}),        // فال
		new StemmingParam("\u0643\u0627\u0644", new int[] {1, 2, 0, 0}),        // كال
		new StemmingParam("\u0628\u0627\u0644", new int[] {1, 2, 0, 0}),        // بال
		new StemmingParam("\u0648\u0644\u0644", new int[] {1, 1, 1, 0}),        // ولل
		new StemmingParam("\u0641\u0644\u0644", new int[] {1, 1, 1, 0}),        // فلل
		new StemmingParam("\u0627\u0644", new int[] {2, 0, 0, 0}),  // ال
		new StemmingParam("\u0644\u0644", new int[] {1, 1, 0, 0}),  // لل
		new StemmingParam("\u0641", new int[] {1, 0, 0, 0}),   // ف
		new StemmingParam("\u0644", new int[] {1, 0, 0, 0}),   // ل
		new StemmingParam("\u0648", new int[] {1, 0, 0, 0}),   // و
		new StemmingParam("\u0628", new int[] {1, 0, 0, 0}),   // ب
		new StemmingParam("\u0643", new int[] {1, 0, 0, 0})    // ك
	};
  	
	private GenRule47Exceptions m_exceptions = null;
	
	public GenRule47Stemmer(DiacManager diacManager)
	{
		m_exceptions = new GenRule47Exceptions(diacManager);
	}
	
	private boolean _isTokenChar(char oneChar)
	{
		// Every character above 0x7F counts as a token character, including Arabic punctuation
		// such as ، and tatweel, so only ASCII characters can split tokens.
		return (oneChar > 0x07F) || Character.isLetter(oneChar) || Character.isDigit(oneChar) ||
				(oneChar == '"');
	}
	
	private List<String> _tokenize(String unstemmed)
	{
		List<String> retval = new ArrayList<>();
		char[] unstemmedChars = unstemmed.toCharArray();
		StringBuilder oneToken = new StringBuilder();
		
		for (char oneChar : unstemmedChars)
		{
			// The token built so far is flushed even when it is empty, so "a,,b" gives ["a", ",",
			// "", ",", "b"].
			if (!_isTokenChar(oneChar))
			{
				retval.add(oneToken.toString());
				oneToken = new StringBuilder();
				retval.add(new String(new Character(oneChar).toString()));				
			}
			else
			{
				oneToken.append(oneChar);
			}
		}
		
		retval.add(oneToken.toString());
		
		return retval;
	}
	
	public String stem(String unstemmed)
	{
		List<String> inputTokens = _tokenize(unstemmed);
		StringBuilder stemmed = new StringBuilder();
		boolean isFirstToken = true;
		
		for (String oneToken : inputTokens)
		{
			String stemmedToken = _checkOneToken(oneToken);
			_appendToken(stemmed, stemmedToken, isFirstToken);
			isFirstToken = false;
		}
		
		return stemmed.toString();
	}
	
	private String _checkOneToken(String oneToken)
	{
		String firstQuote = "";
		String lastQuote = "";
		
		// A lone `"` token is treated as a leading quote and leaves an empty body.
		if (oneToken.startsWith("\""))
		{
			firstQuote = "\"";
			oneToken = oneToken.substring(1);
		}
		
		if (oneToken.endsWith("\""))
		{
			lastQuote = "\"";
			oneToken = oneToken.substring(0, oneToken.length() - 1);
		}
		
		// Bodies of two characters or fewer are never stemmed.
		if (oneToken.length() > 2)
		{
			for (StemmingParam oneParam : m_stemmingParams)
			{
				// The body must be longer than the prefix, so a cut never leaves an empty stem.
				if ((oneToken.length() > oneParam.prefix.length()) && oneToken.startsWith(oneParam.prefix))
				{
					String checkOneParamToken = oneToken;
					
					checkOneParamToken = _checkOneParam(checkOneParamToken, oneParam);
					
					// If the token is itself an exception, nothing is cut, and later, shorter
					// entries are tried.
					if (!checkOneParamToken.equals(oneToken))
					{
						oneToken = checkOneParamToken;
						break;
					}
				}
			}
		}
		
		String retval = firstQuote + oneToken + lastQuote;
		return retval;
	}
	
	private String _checkOneParam(String checkOneParamToken, StemmingParam oneParam)
	{
		String retval = checkOneParamToken;
		
		for (int oneOffset : oneParam.offsets)
		{
			// The check runs before every cut, including the first, so the cut stops at the first
			// intermediate form that is an exception.
			if (m_exceptions.isException(retval))
			{
				break;
			}
			else
			{
				retval = retval.substring(oneOffset);						
			}
		}
		
		return retval;
	}
	
	private void _appendToken(StringBuilder stemmed,
							  String oneToken,
							  boolean isFirstToken)
	{
		if (!isFirstToken)
		{
			// A space is added only when the incoming token is empty or starts with a token
			// character and the output so far is empty or ends with one. Separator tokens are
			// appended exactly as they are.
			if ( ( (oneToken.length() == 0) || _isTokenChar(oneToken.charAt(0)) ) &&
				 ( (stemmed.length() == 0) || _isTokenChar(stemmed.charAt(stemmed.length() - 1)) ))
			{
				stemmed.append(" ");
			}			
		}

		stemmed.append(oneToken);
	}

}
