/*
 * Builds PostgreSQL escape-string literals (E'...') for placing text into SQL. ASCII letters,
 * digits and space characters pass through unchanged. Every other character, including quotes and
 * backslashes, is written as its UTF-8 bytes in \xHH form. A null input yields the bare keyword
 * NULL.
 */
package com.taltalix.common.db;

import com.google.common.base.CharMatcher;

import java.io.UnsupportedEncodingException;

public class Util {
	
	public static String escapeStringForSql(String originalStr) throws UnsupportedEncodingException {
		String escapedStr = null;

		if (originalStr == null) {
			return "NULL";
		}

		escapedStr = escapeUnicode(originalStr);
		return "E'" + escapedStr + "'";
	}

	private static String escapeUnicode(String originalStr)
			throws UnsupportedEncodingException {
		char[] originalChars = new char[originalStr.length()];
		originalStr.getChars(0, originalStr.length(), originalChars, 0);
		StringBuilder escapedStr = new StringBuilder();

		for (int i = 0; i < originalChars.length; i++) {
			char originalChar = originalChars[i];
			boolean isAscii = CharMatcher.ASCII.matches(originalChar);

			if (isAscii && (Character.isLetterOrDigit(originalChar) || 
				Character.isSpaceChar(originalChar))) {

				escapedStr.append(originalChar);
			} else {
				// A valid surrogate pair is encoded together as one code point. For example, é
				// (U+00E9) becomes the bytes C3 A9, which are written as \xc3\xa9.
				int charLen = (Character.isHighSurrogate(originalChar) && i + 1 < originalChars.length
						&& Character.isLowSurrogate(originalChars[i + 1])) ? 2 : 1;
				String charStr = new String(originalChars, i, charLen);
				// Skips the low surrogate that has just been consumed.
				i += charLen - 1;
				byte[] utf8Bytes = charStr.getBytes("UTF-8");

				for (byte utf8Byte : utf8Bytes) {
					// For example, byte 0xC3 is -61, whose hex is ffffffc3 and is cut to c3; byte
					// 0x0A gives a.
					String hexString = Integer.toHexString(utf8Byte);
					int hexStringLen = hexString.length();
					// negative bytes are sign extended; keep only the low byte
					if (hexStringLen > 2) {
						hexString = hexString.substring(hexStringLen - 2, hexStringLen);
					}

					// hexStringLen still holds the untruncated length, so only one-digit results
					// such as a get padded, to 0a; sign-extended results are eight digits long.
					if (hexStringLen % 2 > 0) {
						hexString = "0" + hexString;
					}

					escapedStr.append("\\x");
					escapedStr.append(hexString);
				}
			}
		}

		return escapedStr.toString();
	}
}
