/*
 * Presents a list of strings of hex digit pairs as one byte stream, decoding two characters into
 * each byte and moving to the next list entry when the current one has fewer than two characters
 * left. The constructor loads the first line, and both read methods share the cursor fields, so
 * single-byte and bulk reads can be mixed. A bulk read never crosses a line boundary, so it may
 * return fewer bytes than asked even when more lines remain.
 */
package com.taltalix.oai;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Decodes a list of hex-encoded lines.
 * 
 * This class allows for multi-line hex data to look as though it is
 * in one contiguous block.
 */
public class HexListInputStream extends InputStream {
	
	private List m_lines;
	private int m_lineCnt;
	private int m_lineIndex;
	private String m_curLine;
	private int m_curPos;
	private int m_curCnt;
	
	public HexListInputStream(List lines) {
		m_lines = lines;
		m_lineCnt = lines.size();
		m_lineIndex = 0;
		m_curPos = 0;
		if (m_lineCnt > 0) {
			m_curLine = (String) m_lines.get(m_lineIndex);
			m_curCnt = m_curLine.length();
		}
	}

	public synchronized int read() {
		// A lone trailing character on a line is dropped, since a byte needs a full pair, and
		// empty lines are skipped; an empty list returns -1 on the first call.
		while ((m_curPos + 2) > m_curCnt) {
			++m_lineIndex;
			if (m_lineIndex >= m_lineCnt) {
				return -1;
			}
			
			m_curLine = (String) m_lines.get(m_lineIndex);
			m_curCnt = m_curLine.length();
			m_curPos = 0;
		}
		
		byte b = convert(
				m_curLine.charAt(m_curPos),
				m_curLine.charAt(m_curPos + 1));
		
		m_curPos += 2;
		
		// Masking keeps the result in 0..255, so a decoded 0xFF byte returns 255 rather than -1,
		// which callers read as end of stream.
		return b & 0xFF;
	}
	
    public synchronized int read(byte b[], int offs, int len) {
        if (b == null) {
            throw new NullPointerException();
        } else if ((offs < 0) || (offs > b.length) || (len < 0) ||
                   ((offs + len) > b.length) || ((offs + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        
        while ((m_curPos + 2) > m_curCnt) {
			++m_lineIndex;
			if (m_lineIndex >= m_lineCnt) {
				return -1;
			}
			
			m_curLine = (String) m_lines.get(m_lineIndex);
			m_curCnt = m_curLine.length();
			m_curPos = 0;
        }
        
        // Clamps len to the whole pairs left in the current line: with m_curPos 0, 5 characters
        // and len 4, len becomes 2.
        if ((m_curPos + (len * 2)) > m_curCnt) {
        	len = (m_curCnt - m_curPos) / 2;
        }
        
        // The loop above guarantees at least one pair remains, so this only returns 0 when the
        // caller asked for zero bytes.
        if (len <= 0) {
        	return 0;
        }
        
        String s = m_curLine;
        
        int cnt = len;
        while (--cnt >= 0) {

	        b[offs++] = convert(
					s.charAt(m_curPos),
					s.charAt(m_curPos + 1));
	        
	        m_curPos += 2;
        }
        
		return len;
    }
	
	public synchronized long skip(long n) throws IOException {
		return super.skip(n);
	}
	
	public synchronized int available() {
		// Counts whole pairs only, so an odd trailing character on any line adds nothing.
		int n = (m_curCnt - m_curPos) / 2;
		
		// Remaining lines after the current one
		for (int i = m_lineIndex + 1; i < m_lineCnt; ++i) {
			String s = (String) m_lines.get(i);
			n += s.length() / 2;
		}
		
		return n;
	}
	
	/**
	 * Rewinds only to the start of the current line; m_lineIndex is unchanged, so earlier lines
	 * are not replayed.
	 */
	public synchronized void reset() {
		m_curPos = 0;		
	}
	
	private static byte convert(char hi, char lo) {
		return (byte) ((16 * convert(hi)) + convert(lo));
	}
	
	/**
	 * Any character outside 0-9, A-F and a-f decodes as 0, so the pair "G1" yields 0x01.
	 */
	private static short convert(char c) {
		if ((c >= '0') && (c <= '9')) {
			return (short) (c - '0');
		} else if ((c >= 'A') && (c <= 'F')) {
			return (short) (10 + (c - 'A'));
		} else if ((c >= 'a') && (c <= 'f')) {
			return (short) (10 + (c - 'a'));
		} else {
			return 0;
		}
	}
	
}
