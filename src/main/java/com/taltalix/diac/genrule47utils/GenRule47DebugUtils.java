package com.taltalix.diac.genrule47utils;

public class GenRule47DebugUtils
{
	private static String _toHex(String unhexed)
	{
		char[] inputChars = unhexed.toCharArray();
		StringBuilder retval = new StringBuilder();
		
		for (char oneInputChar : inputChars)
		{
			Integer hexInt = new Integer((int)oneInputChar);
			retval.append(String.format("\\u%04x ",
										hexInt));
		}
		
		return retval.toString();
	}
	
	public static void printWithLabel(String testName,
									  String testResult)
	{	
		System.out.println(testName + "=" + _toHex(testResult));
	}
	
	public static void printTestResults(String unstemmed,
  										String stemmed,
  										String expectedStemmed)
	{
		printWithLabel("unstemmed", unstemmed);
		printWithLabel("stemmed", stemmed);
		System.out.println("expected=" + (expectedStemmed == null ? "null" : _toHex(expectedStemmed)));
		// The "true"/"false" result is printed hex-escaped as well, like the other labelled
		// values.
		printWithLabel("success", stemmed.equals(expectedStemmed) ? "true": "false");
		System.out.println("-----------------------------------------");
	}
}
