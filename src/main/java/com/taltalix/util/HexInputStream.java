package com.taltalix.util;

import java.io.InputStream;

/**
 * Reads bytes encoded in a string as hex pairs, two chars per byte. Non-hex chars read as 0.
 */
public class HexInputStream extends InputStream
{
	/** The buffer containing the input string data */
	protected String buffer;
	/** The current position in the buffer */
	protected int pos;
	/** The number of chars in the buffer */
	protected int count;

	/**
	 * Creates a HexInputStream.
	 */
	public HexInputStream(String s)
	{
		buffer = s;
		// A null string throws here.
		count = s.length();
	}

	/**
	 * Reads the next int of data from the input stream. 
	 * @return the next byte of data, 
	 * or <code>-1</code> if the end of the
	 *         stream is reached.
	 */
	public synchronized int read() 
	{
		// A trailing odd char is never returned.
		if (pos + 2 > count) return -1;
		byte b = convert(buffer.charAt(pos), buffer.charAt(pos+1));
		pos += 2;
		// Masked to 0-255 so that a byte such as 0xFF is not returned as -1, which means end of
		// stream.
		return b & 0xff;
	}

	/**
	 * Reads up to <code>len</code> bytes of data from the input stream into
	 * an array of bytes.
	 * Returns <code>-1</code> when no complete byte is left to read and
	 * <code>0</code> if <code>len</code> is 0.
	 */
	public synchronized int read(byte b[], int off, int len)
	{
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 ||
				   off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		}

		if (pos + 2 > count) return -1;
		// Clamps len to the whole pairs left.
		if (pos + len*2 > count) len = (count - pos)/2;
// Returns 0 when len is 0.
if (len <= 0) return 0;

		String s = buffer;
		int cnt = len;
		while (--cnt >= 0) {
			b[off++] = convert(s.charAt(pos), s.charAt(pos+1));
			pos += 2;
		}
		return len;
	}

	/**
	 * Skips <code>n</code> bytes of input from this input stream. Fewer
	 * bytes might be skipped if the end of the input stream is reached.
	 * @param      n   the number of bytes to be skipped.
	 * @return     the number of bytes actually skipped.
	 */
	public synchronized long skip(long n) 
	{
		if (n < 0) {
			return 0;
		}
		int availChars = count - pos;
		if (n*2 > availChars) n = availChars / 2;
		pos += n*2;
		return n;
	}

	/**
	 * Returns the number of bytes that can be read from the input
	 * stream without blocking.
	 */
	public synchronized int available() 
	{
		// Counts whole pairs only.
		return (count - pos) / 2;
	}

	/**
	 * Resets the read position to 0.
	 */
	public synchronized void reset() 
	{
		// Always rewinds to the start; no mark is kept.
		pos = 0;
	}

	// convert 2 hex digits to the equivalent byte
	//
	private static byte convert(char hi, char lo)
	{
		return (byte)(convert(hi)*16 + convert(lo));
	}

	// Convert hex char to value (0-15)
	//
	private static short convert(char c)
	{
		if (c>='0' && c<='9') return (short)(c-'0');
		else if (c>='A' && c<='F') return (short)(10 + (c-'A'));
		else if (c>='a' && c<='f') return (short)(10 + (c-'a'));
		else return 0;
	}
}
