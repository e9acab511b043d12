/*
 * Parses one special-file record from a pipe-separated string into read-only fields, taken in the
 * order index, filename, contents, delete flag and count.
 */
package com.taltalix.bool;

import com.taltalix.util.iiitok;

import java.util.Vector;

class boolspecialfile {
	static final String CAN_DELETE = "CAN_DELETE";

	private int m_nIndex;
	private String m_sFilename;
	private String m_sContents;
	private boolean m_bCanDeleteAfterCopy;
	private int m_nCount;

	public boolspecialfile(String sData) {
		// For "3|a.txt|body|CAN_DELETE|7" this gives index 3, filename a.txt, contents body,
		// deletion allowed and count 7; a non-numeric index or count throws NumberFormatException,
		// and fewer than five pieces make elementAt throw.
		Vector vData = iiitok.split(sData, "|");
		int nIndex = 0;

		setIndex(Integer.parseInt((String) vData.elementAt(nIndex++)));
		setFilename((String) vData.elementAt(nIndex++));
		setContents((String) vData.elementAt(nIndex++));
		// Only the exact text CAN_DELETE enables deletion; any other value, lowercase included,
		// disables it.
		setCanDeleteAfterCopy(CAN_DELETE.equals((String) vData.elementAt(nIndex++)));
		setCount(Integer.parseInt((String) vData.elementAt(nIndex++)));
	}

	private void setIndex(int nIndex) {
		m_nIndex = nIndex;
	}

	public int getIndex() {
		return (m_nIndex);
	}

	private void setFilename(String sFilename) {
		m_sFilename = sFilename;
	}

	public String getFilename() {
		return (m_sFilename);
	}

	private void setContents(String sContents) {
		m_sContents = sContents;
	}

	public String getContents() {
		return (m_sContents);
	}

	private void setCanDeleteAfterCopy(boolean bCanDeleteAfterCopy) {
		m_bCanDeleteAfterCopy = bCanDeleteAfterCopy;
	}

	public boolean getCanDeleteAfterCopy() {
		return (m_bCanDeleteAfterCopy);
	}

	private void setCount(int nCount) {
		m_nCount = nCount;
	}

	public int getCount() {
		return (m_nCount);
	}
}
