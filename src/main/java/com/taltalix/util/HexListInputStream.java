package com.taltalix.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * HexListInputStream
 */
public class HexListInputStream extends InputStream
{
	/**
	 * Each list element is a String of hex pairs. A pair never spans two lines, so an odd char at
	 * the end of a line is dropped.
	 */
	private List m_lines;
	private int m_lineCnt;
	private int m_lineIndex;
	private String m_curLine;
	private int m_curPos;
	private int m_curCnt;

	/**
	 * Creates a HexListInputStream.
	 */
	public HexListInputStream(List lines)
	{
		m_lines = lines;
		// The size is read once, so lines added to the list later are not read.
		m_lineCnt = lines.size();
		m_lineIndex = 0;
		m_curPos = 0;

		// With an empty list, m_curLine stays null and the first read returns -1.
		if (m_lineCnt > 0) {
			m_curLine = (String)m_lines.get(m_lineIndex);
			m_curCnt = m_curLine.length();
		}
	}

	/**
	 * Reads the next int of data from the input stream. 
	 * @return the next byte of data, 
	 * or <code>-1</code> if the end of the
	 *         stream is reached.
	 */
	public synchronized int read() 
	{
		// Also skips empty lines and lines with only one char left.
		while (m_curPos + 2 > m_curCnt) {
			// go to next line
			// done if no more
			m_lineIndex++;
			if (m_lineIndex >= m_lineCnt) return -1;
			m_curLine = (String)m_lines.get(m_lineIndex);
			m_curCnt = m_curLine.length();
			m_curPos = 0;
		}

		byte b = convert(m_curLine.charAt(m_curPos), m_curLine.charAt(m_curPos+1));
		m_curPos += 2;
		return b & 0xff;
	}

	/**
	 * Reads up to <code>len</code> bytes of data from the current line
	 * into an array of bytes.
	 * Returns <code>-1</code> at the end of the stream and <code>0</code>
	 * if <code>len</code> is 0.
	 */
	public synchronized int read(byte b[], int off, int len)
	{
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 ||
				   off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		}

		// Advances past lines with no complete byte left, and each call fills from the current line only.
		// It may therefore return fewer than len bytes while later lines still hold data.
		while (m_curPos + 2 > m_curCnt) {
			// go to next line
			// done if no more
			m_lineIndex++;
			if (m_lineIndex >= m_lineCnt) return -1;
			m_curLine = (String)m_lines.get(m_lineIndex);
			m_curCnt = m_curLine.length();
			m_curPos = 0;
		}

		if (m_curPos + len*2 > m_curCnt) len = (m_curCnt - m_curPos)/2;
if (len <= 0) return 0;

		String s = m_curLine;
		int cnt = len;
		while (--cnt >= 0) {
			b[off++] = convert(s.charAt(m_curPos), s.charAt(m_curPos+1));
			m_curPos += 2;
		}
		return len;
	}

	/**
	 * Skips <code>n</code> bytes of input from this input stream. Fewer
	 * bytes might be skipped if the end of the input stream is reached.
	 * @param      n   the number of bytes to be skipped.
	 * @return     the number of bytes actually skipped.
	 */
	public synchronized long skip(long n) throws IOException
	{
		// InputStream.skip reads and discards bytes through read(byte[], int, int).
		return super.skip(n);
	}

	/**
	 * Returns the number of bytes that can be read from the input
	 * stream without blocking.
	 */
	public synchronized int available()
	{
		// Counts the rest of the current line plus every later line, each without its odd char.
		int n = (m_curCnt - m_curPos) / 2;
		for (int i = m_lineIndex + 1; i < m_lineCnt; i++) {
			String s = (String)m_lines.get(i);
			n += s.length() / 2;
		}
		return n;
	}

	/**
	 * Resets the position within the current line to 0.
	 */
	public synchronized void reset()
	{
		// Rewinds only the current line; earlier lines are not read again.
		m_curPos = 0;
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
