package com.taltalix.util;

/**
 * Encodes/Decodes a byte string as two hex characters per byte, e.g. "A12E"
 */
public class EncodeHexPairs {

/** hexPairsToString
 * Convert from a string of hex pairs to a string of chars
 * @param hexPairs a series of hex digit-pairs representing text
 */
public static String hexPairsToString(String hexPairs) {
	// An odd trailing char is ignored, and non-hex chars read as 0. The bytes are decoded with the
	// platform charset, so a round trip through stringToHexPairs matches only under the same
	// charset.
	char[] ca = hexPairs.toCharArray();
	byte[] a = new byte[ca.length/2];
	for(int i = 0; i < a.length; i++) {
		a[i] = convert(ca[i<<1], ca[(i<<1) + 1]);
	}
	String s = new String(a);
	return s;
}

/** stringToHexPairs
 * Convert from a string of chars to a string of hex pairs
 * @param value a String
 * @return hex pairs of the bytes of value
 */
public static String stringToHexPairs(String value) {
	byte[] b = value.getBytes();

	char[] ca = new char[b.length*2];
	char[] ca2 = new char[2];

	for(int i = 0; i < b.length; i++) {
		convertByteToHexPair(b[i], ca2);
		ca[i<<1] = ca2[0];
		ca[(i<<1) + 1] = ca2[1];
	}

	String s = new String(ca);
	return s;
}

/**
 * @param high
 * @param low
 * @return a byte representation of the 2 hex digits given
 */
static byte convert(char high, char low) {
	return (byte)(convert(high)*16 + convert(low));
}

/**
 * @param c
 * @return the value of hex digit c
 */
private static short convert(char c) {
	if (c>='0' && c<='9') return (short)(c-'0');
	else if (c>='A' && c<='F') return (short)(10 + (c-'A'));
	else if (c>='a' && c<='f') return (short)(10 + (c-'a'));
	else return 0;
}

/**
 * @param n
 * @return an (uppercase) hex char representation of an int
 */
private static char convert(int n) {
	if (n<10) return (char)('0'+n);
	else if (n<16) return (char)('A'+(n-10));
	else return '0';
}

/**
 * Writes the two hex digits of b into ca[0] and ca[1].
 * @param b
 * @param ca
 */
private static void convertByteToHexPair(byte b, char[] ca) {
	// Masking drops the sign extension of negative bytes, so -1 becomes FF rather than a wrong
	// digit.
	ca[0] = convert(((int)b&0xF0) / 16);
	ca[1] = convert((int)b & 0x0F);
}

}
