package com.taltalix.diac.genrule47utils;

public class GenRule47Normalizer
{
	/**
	 * Maps one char to a replacement string. The replacement may be empty, which deletes the char.
	 */
	private static class NormalizationParam
	{
		char from;
		String to;
		
		NormalizationParam(char theFrom,
					       String theTo)
		{
			from = theFrom;
			to = theTo;
		}
	};
	
	/**
	 * The first matching entry wins. Each "from" char appears once, so order does not matter
	 * today.
	 */
	private static final NormalizationParam[] m_normalizationParams = new NormalizationParam[]
	{
		new NormalizationParam('\u0623', "\u0627"),  // أ (alif with hamza on top) --> ا (alif)																								
		new NormalizationParam('\u0625', "\u0627"),  // ﺇ alif with hamza below) -->ا (alif)
		new NormalizationParam('\u0626', "\u0624"),  // ﺉ (yeh with hamza above) --> ﺆ (waw with hamza above)
		new NormalizationParam('\u0649', "\u064A"),  // ﻯ (alef maksura) --> ﻲ (yeh)
		new NormalizationParam('\u060C', " "),       // ، (comma) --> (space)
		new NormalizationParam('\u061B', " "),       // ؛ (semicolon) --> (space)
		new NormalizationParam('\u061F', " "),       // ؟ (question mark) --> (space)
		new NormalizationParam('\u0629', "\u0647"),  // ة (teh marbuta) --> ه (heh)
		new NormalizationParam('\u0640', ""),        // ـ (Arabic tatweel)
	};
		
	public String normalize(String unNormalized)
	{
		char[] unNormalizedChars = unNormalized.toCharArray();
		StringBuilder normalized = new StringBuilder();
		
		for (int charIx = 0; charIx < unNormalizedChars.length; charIx++)
		{
			char oneChar = unNormalizedChars[charIx];
			
			if (oneChar == '\u001F')
			{
				// \u001F drops itself and the character following it
				charIx++;
				
				if (charIx == unNormalizedChars.length)
				{
					//TODO: throw exception for unterminated \u001F escape
					break;
				}
			}
			else
			{
				normalized.append(_normalizedChar(oneChar));
			}
		}
		
		return normalized.toString();
	}
	
	private String _normalizedChar(char oneChar)
	{
		for (NormalizationParam oneParam : m_normalizationParams)
		{
			if (oneChar == oneParam.from)
			{
				return oneParam.to;
			}
		}
		
		// Chars not in the table pass through unchanged.
		String s = String.format("%c", oneChar);
		return s;
	}
}
