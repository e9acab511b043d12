/*
 * Splits a table cell's text into up to three rows and renders them either as a formatted date or
 * as newline-joined rows padded to a requested count.
 */
package com.taltalix;

class holdtablecelldata {
    static final int TYPE_DATE = 0;
    static final int TYPE_STRINGS = 1;

    private int m_Type;
    private int m_nRowCnt;
    private String[] m_sData;

    public holdtablecelldata(int type, Object data) {
	int begin = 0;
	int end = 0;
	String s = "";

	m_Type = type;

	String sData = (String) data;

	m_sData = new String[3];
	while (true) {
	    // Splits on the character with code 1; the array holds three pieces, so input must contain
	    // at most two separators.
	    end = sData.indexOf(1, begin);

	    if (end < 0)
		break;

	    m_sData[m_nRowCnt++] = sData.substring(begin, end);
	    begin = end + 1;
	}

	// The text after the last separator is always stored, so an empty string gives one empty row.
	m_sData[m_nRowCnt++] = sData.substring(begin);
    }

    public String toRows(int cnt) {
        String s = "";

        // Date cells show only the first piece, formatted, or nothing when that piece is empty.
        if ( m_Type == TYPE_DATE ) {
	  if ( m_sData[0].length() == 0 ) {
	    return "";
	  }
	  return datefield.format( m_sData[0], false );
	}

	// Pads to cnt rows: pieces a and b with cnt 3 give a, newline, b, newline, empty.
	for (int i = 0; i < cnt; i++) {
	    if ( i != 0 ) {
		s += '\n';
	    }

	    if (i < m_nRowCnt) {
		s += m_sData[i];
	    } else {
		s += "";
	    }
	}

	return s;
    }

};
