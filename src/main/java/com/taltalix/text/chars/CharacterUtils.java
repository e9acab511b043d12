/*
 * Static helpers for character handling. One is a cached flag telling whether the server stores
 * Unicode. Others are thin wrappers that pass braced, Unicode and UTF-8 conversions to CharUtils.
 * A main method checks a braced-to-Unicode round trip.
 */
package com.taltalix.text.chars;

import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.util.CharUtils;

import java.io.UnsupportedEncodingException;
import java.text.CharacterIterator;
import java.util.Map;

public final class CharacterUtils
{
	private CharacterUtils()
		{}

	//
	// STORE_UNICODE
	//

	private static Boolean STORE_UNICODE = null;

	public static boolean isStoreUnicode()
	{
		// Asks the server only on the first call and caches the answer; only the exact string
		// "true" counts as true, so a missing key gives false.
		if (STORE_UNICODE == null)
		{
			milproto.Request req = new milproto.Request("get_store_unicode");
			Map response = milstdprotocol.sendRequest(req);
			String value = (String) response.get("store_unicode");
			STORE_UNICODE = new Boolean(value != null && value.equals("true"));
		}
		return STORE_UNICODE.booleanValue();
	}

	//
	// Convenience wrappers for CharUtils
	//

	public static boolean convertToBraced(String s, StringBuffer buf)
		{ return CharUtils.convertToBraced(s, buf); }

	public static boolean convertToBraced(CharacterIterator ci, StringBuffer buf)
		{ return CharUtils.convertToBraced(ci, buf); }

	public static boolean convertToUnicode(String s, StringBuffer buf)
		{ return CharUtils.convertToUnicode(s, buf); }

	/**
	 * Any UnsupportedEncodingException from CharUtils is passed on to the caller.
	 */
	public static boolean convertToUtf8(String s, StringBuffer buf)
		throws UnsupportedEncodingException
	{ return CharUtils.convertToUtf8(s, buf); }

	//
	// Test method
	//

	public static void main(String[] args)
	{
		StringBuffer buf = new StringBuffer();
		// Converts a string holding the plus/minus sign to braced form and back, prints each
		// stage, and prints whether the result matches the input.
		String sUnicode = "Plus/minus = " + '\u00b1';

		buf.setLength(0);
		convertToBraced(sUnicode, buf);
		System.out.println("Unicode: " + sUnicode);
		System.out.println("Braced:  " + buf.toString());

		String sBraced = buf.toString();
		buf.setLength(0);
		convertToUnicode(sBraced, buf);
		System.out.println("Braced:  " + sBraced);
		System.out.println("Unicode: " + buf.toString());

		System.out.println("Round trip = " + (sUnicode.equals(buf.toString())));
	}
}
