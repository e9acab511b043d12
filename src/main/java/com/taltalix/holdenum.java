/*
 * Wraps one enumeration field of a holdings caption, plus an optional linked textual field, and
 * reads, edits and formats them through FieldUtils. The constructor, createTextual and setSequence
 * write an '8' subfield holding the caption link and a 1-based sequence. Enumeration levels sit in
 * subfields from 'a' onward and cover-date levels in subfields from 'i' onward; each value is
 * either one value or a start-end pair split at the first '-'. Indicator 2 of the enumeration
 * field decides whether showHolding prints the textual field or builds text from the levels,
 * caption names and cover dates. Sequence, last-entry and gap logic read shared state from the
 * holdcaption.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;

import java.text.DateFormatSymbols;

public class holdenum 
{
	/**
	 * The enumeration field. Most getters return "" or false and most setters do nothing while it
	 * is null.
	 */
	VarField m_Chron;
	VarField m_Textual;
	
	holdcaption m_Caption;
	/**
	 * Only the first three characters are read by the cover-string builders, so cover levels print
	 * in the order month, day, year.
	 */
	private String m_sDateFmt = "mdymm-dd-yy";

	// DateFormatSymbols used for getting date month names
	static DateFormatSymbols m_DateFormat = new DateFormatSymbols();
	
	// Enumeration Note
	public static final String SFLD_NOTE = "z";
	public static final String SFLD_PRIVATE_NOTE = "x";
	public static final String ENUM_SEPARATOR = ":";
	
	// Gap/Non-gap break indicator
	public static final String SFLD_BREAK_IND = "w";
	public static final char GAP_BREAK_INDICATOR = 'g';
	public static final char NONGAP_BREAK_INDICATOR = 'n';

	/**
	 * Values of indicator 2 on the enumeration field. '2' and '3' are the textual-display variants
	 * of '0' and '1'.
	 */
	public static final char COMPRESSED = '0';
	public static final char UNCOMPRESSED = '1';
	public static final char COMPRESSED_TEXTUAL = '2';
	public static final char UNCOMPRESSED_TEXTUAL = '3';
	public static final char UNPUBLISHED = '4';
	
	// constructor with only Chron field
	public holdenum(VarField fld, holdcaption cap)
	{
		m_Chron = fld;
		
		m_Caption =	cap;
	}
	
	// constructor with Chron field and Textual
	public holdenum(VarField fld1, VarField fld2, holdcaption cap)
	{
		this(fld1, cap);
		m_Textual =	fld2;
	}
	
	// New holdings constructor
	public holdenum(int seq, holdcaption cap)
	{
		m_Caption = cap;

		// Builds an empty skeleton for the new field. For example, link 0, seq 0, two enumeration
		// levels and two cover levels give "|81.1|a|b|i|j".
		StringBuffer buf = new StringBuffer();
		// link number '8' field at the begining of each enumeration field
		buf.append('|');
		buf.append('8');
		buf.append(String.valueOf(m_Caption.m_nLink + 1));
		buf.append('.');
		buf.append(String.valueOf(seq + 1));

		// enumeration level
		for (int i = 0; i < m_Caption.getEnumLevelCount(); i++) {
			buf.append('|');
			buf.append((char)('a' + i));
		}
		
		// date icons
		for (int i = 0; i < m_Caption.getCoverDateCount(); i++) {
			buf.append('|');
			buf.append((char)('i' + i));
		}
		
		FieldSpec.Var fldSpec = FieldSpecFactory.getMARC('h', 
			m_Caption.m_nEnumMarcTag,' ', ' ',buf.toString());
			
		// insert new field in the list
		int offset = -1;
		holdenum h;
		// For seq > 0 with at least seq existing entries, the offset comes from entry seq-1. For
		// seq 0 it comes from the caption field. Any other case keeps -1, and the field is
		// appended at the end of the check-in.
		if (seq > 0 && m_Caption.m_EnumList.size() >= seq) {
			h = (holdenum)m_Caption.m_EnumList.get(seq - 1);
			offset = h.m_Chron.getStartOffset();
		} else if (seq == 0) {
			offset = m_Caption.getVarFld().getStartOffset();
		}
			
		if (offset >= 0) {
			m_Chron = FieldUtils.insertField(m_Caption.m_Checkin, 
					offset, fldSpec);
		} else {
			// insert at the end
			m_Chron = FieldUtils.insertField(m_Caption.m_Checkin, fldSpec);
		}
	}
	
	public String toString()
	{
		// Any formatting failure, such as a missing textual field, becomes an empty string, so
		// lists that call toString never see an exception.
		try {
			return showHolding(); 
		} catch (Exception e) {
			return "";
		}
	}

	public VarField getVarFld()
	{
		return m_Chron;
	}
	
	public void removeChronField()
	{
		if (m_Chron != null) {
			FieldUtils.removeField(m_Chron);
			m_Chron = null;
		}
	}
	
	public VarField createTextual()
	{
		FieldSpec.Var spec = m_Caption.getTextualFieldSpec();
		// The textual field is always appended at the end. Its link copies this entry's link and
		// sequence, so link 0 with sequence 2 writes "1.3".
		m_Textual = FieldUtils.insertField(m_Caption.m_Checkin, spec);
		if (m_Textual != null) {
			// add link of the enumeration field
			StringBuffer buf = new StringBuffer(5);
			buf.append(String.valueOf(m_Caption.m_nLink + 1));
			buf.append('.');
			buf.append(String.valueOf(getSequenceNum() + 1));
			FieldUtils.addSubfield(m_Textual, '8', buf.toString());
		}
		return m_Textual;
	}
	
	public void setTextual(VarField fld)
	{
		m_Textual = fld;
	}
	
	public void removeTextualField()
	{
		if (m_Textual != null) {
			FieldUtils.removeField(m_Textual);
			m_Textual = null;
		}
	}
	
	public VarField getTextual()
	{
		return m_Textual;
	}
		
	public void setTextualDisp(boolean bDisp)
	{
		// Only a MARCField enumeration with a textual partner is toggled; otherwise the indicator
		// stays as it is.
		if ( !(m_Chron instanceof MARCField)) {
			return;
		}
		if (m_Textual == null) {
			return;
		}
		
		MARCField mfld = (MARCField)m_Chron;
		if (bDisp) {
			// display textual when showing holding enumeration
			if (mfld.getMARCIndicator2() == UNCOMPRESSED) {
				FieldUtils.setMARCIndicator2(mfld, UNCOMPRESSED_TEXTUAL);
			} else {
				FieldUtils.setMARCIndicator2(mfld, COMPRESSED_TEXTUAL);
			}
		} else {
			// generate enumeration when showing holding enumeration
			if (mfld.getMARCIndicator2() == UNCOMPRESSED_TEXTUAL) {
				FieldUtils.setMARCIndicator2(mfld, UNCOMPRESSED);
			} else if (mfld.getMARCIndicator2() == COMPRESSED_TEXTUAL) {
				FieldUtils.setMARCIndicator2(mfld, COMPRESSED);
			}
		}
	}
	
	public boolean isTextualDisp()
	{
		// With no enumeration field, showHolding falls through to the textual field, which throws
		// if that is also missing.
		if (m_Chron == null) {
			// if chron field is gone, just return true
			return true;
		}
		char ind2 = m_Chron.getMARCIndicator2();
		if (ind2 == '2' || ind2 == '3') {
			return true;
		}
		return false;
	}

	public boolean isLastEnum()
	{
		int nSeq = getSequenceNum();
		// Returns false whenever getSequenceNum fails with -1, unless the caption's last sequence
		// is also -1.
		return nSeq == m_Caption.m_nLastSeq;
	}
	
	public boolean isOpenEnd()
	{
		String sEnumStr = " ";
		try {
			// If formatting fails, the text stays " ", whose last character is not '-', so the
			// result is false.
			sEnumStr = showMarcHolding();
		} catch (Exception e) {
		}

		if (isLastEnum()) {
			// check for open end
			int i = sEnumStr.length() - 1;
			// A trailing '-' is what showMarcHolding appends for the last entry when its cover
			// dates differ but nothing follows the dash.
			if (i >= 0 && sEnumStr.charAt(i) == '-') {
				return true;
			}
		}
		return false;
	}
	
	public void setSequence(int nSeq)
	{
		// the sequence number in the field is 1 based
		if (m_Chron != null) {
			// Both fields get the same link value; for example, link 0 and nSeq 4 write "1.5".
			FieldUtils.setSubfield(m_Chron, '8', "" + (m_Caption.m_nLink + 1) + "." + 
				(nSeq + 1));
		}
		if (m_Textual != null) {
			FieldUtils.setSubfield(m_Textual, '8', "" + (m_Caption.m_nLink + 1) + "." + 
				(nSeq + 1));
		}
	}
	
	public holdcaption getHoldCaption()
	{
		return m_Caption;
	}
	
	public int getSequenceNum()
	{
		// the '8' subfield holds the link and the 1 based sequence number
		Subfield sfld = null;
		// The enumeration field is preferred, and the textual field is used only after
		// removeChronField.
		if (m_Chron != null) {
			sfld = FieldUtils.getSubfield(m_Chron, '8');
		} else if (m_Textual != null) {
			sfld = FieldUtils.getSubfield(m_Textual, '8');
		}
		
		if (sfld == null) {
			System.out.println ("&&&&& the 8 subfld is null");
			return -1;
		}
		// The parsed number is decremented, so a stored 1-based sequence becomes 0-based.
		return milserconst.parseInt(sfld.getContent(), 
			/*level*/1) - 1;
	}
	
	public String getStartEnumLevel (int nLevel)
	{
		if (m_Chron == null) {
			return "";
		}
		// Level n maps to subfield 'a'+n. "3-5" gives "3", and a value without a dash is returned
		// whole.
		char cTag = (char)('a' + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);

		if (sfld == null) {
			return "";
		}

		String s = sfld.getContent();
		if (s.indexOf("-") >= 0) {
			return s.substring(0, s.indexOf("-"));
		}
		return s;
	}
	
	public String getEndEnumLevel (int nLevel)
	{
		if (m_Chron == null) {
			return "";
		}
		char cTag = (char)('a' + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		
		if (sfld == null) {
			return "";
		}
		
		String s = sfld.getContent();
		if (s.indexOf("-") >= 0) {
			// "3-5" gives "5", "3-" gives "", and a single value "3" is both start and end.
			return s.substring(s.indexOf("-")+1);
		}
		return s;
	}

	public void setStartEnumLevel(int nLevel, String sLevel)
	{
		if (m_Chron == null) {
			return;
		}
		char cTag = (char)('a' + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		
		if (sfld == null) {
			// A missing level is created from the start value alone.
			FieldUtils.addSubfield(m_Chron, cTag, sLevel);
			return;
		}

		String s = sfld.getContent();
		if (s.indexOf("-") < 0) {
			FieldUtils.setSubfield(m_Chron, cTag, sLevel);
		} else {
			// The existing end part is kept: "3-5" with start "4" becomes "4-5".
			FieldUtils.setSubfield(m_Chron, cTag, 
				sLevel + s.substring(s.indexOf("-")));
		}
	}

	public void setEndEnumLevel(int nLevel, String sLevel)
	{
		setEndEnumLevel(nLevel, sLevel, false);
	}

	/**
	 * Unlike setStartEnumLevel, a missing level subfield is left missing. A null sLevel means an
	 * open end. An end equal to the start collapses to the start alone unless bChronDiff forces
	 * the pair.
	 */
	public void setEndEnumLevel(int nLevel, String sLevel, boolean bChronDiff)
	{
		if (m_Chron == null) {
			return;
		}
		char cTag = (char)('a' + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		
		if (sfld == null) {
			return;
		}
		String s = sfld.getContent();
		if (s.indexOf("-") < 0) {
			//just have the beginning enumeration
			String sVal = sLevel == null ? "" : sLevel;
			// With "3" stored, an end of "3" or "" leaves "3" unchanged, "5" gives "3-5", and a
			// null end gives "3-". With bChronDiff, "3" gives "3-3".
			if (sLevel != null && !bChronDiff) {
				if (sVal.length() <= 0 || s.equals(sVal)) {
					//smartezation, for example, start is 1 and end is 1 so 
					// make it just 1 instead of 1-1
					return;
				}
			}
			FieldUtils.setContent(sfld, s + '-' + sVal);
		} else {
			//end enumeration already set
			if (sLevel == null) {
				// A null end reopens the range: "3-5" becomes "3-".
				FieldUtils.setContent(sfld, s.substring(0, s.indexOf("-")+1));
			} else {
				String sStart = s.substring(0,s.indexOf("-"));
				// smartezization, make sure short formats
				if (bChronDiff ||
					( sLevel.length() > 0 && !sStart.equals(sLevel))) {
					sStart = sStart + '-';
				} 
				FieldUtils.setContent(sfld, sStart.indexOf("-") < 0 ? sStart : sStart + sLevel); 
			}
		}
	}

	/**
	 * returns true if well-formed and pattern is gap
	 **/
	public boolean getGapSeparator()
	{
		if (m_Chron == null){
			return false;
		}
		char cTag = SFLD_BREAK_IND.charAt(0);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		// With no 'w' subfield, every entry except the last counts as a gap. An explicit 'w' value
		// decides otherwise.
		if (sfld == null) {
			//if not the last enumeration then is gap
			if (!isLastEnum()) {
				return true;
			}
			//otherwise no break between enumerations for last enum
			return false;
		}
		return sfld.getContent().equals(String.valueOf(GAP_BREAK_INDICATOR));
	}

	/**
	 * returns true if well-formed and pattern is gap
	 **/
	public boolean hasGapBreak()
	{
		if (m_Chron == null){
			return false;
		}
		char cTag = SFLD_BREAK_IND.charAt(0);
		// Unlike getGapSeparator, only an explicit 'g' counts; a missing subfield is never a gap.
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		if (sfld == null) {
			return false;
		}
		if (sfld.getContent().equals(String.valueOf(GAP_BREAK_INDICATOR))) {
			return true;
		}
		return false;
	}


	public void setGapSeparator(boolean bSetGap)
	{
		if (m_Chron == null) {
			return;
		}
		char cTag = SFLD_BREAK_IND.charAt(0);
		String sIndicator = "";
		if (bSetGap) {
			sIndicator += GAP_BREAK_INDICATOR;
		} else {
			sIndicator += NONGAP_BREAK_INDICATOR;
		}

		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		// Writing is skipped only for the last entry with no existing indicator. An indicator
		// already on the last entry is still overwritten.
		if (sfld == null) {
			//if this is the last enum and no indicator exists
			//then don't write it because there isn't a break after it
			boolean bLastEnum = isLastEnum();
			if (bLastEnum) {
				//since last enumeration doesn't have break just return
				return;
			}
		}
		
		//set the break indicator
		FieldUtils.setSubfield(m_Chron, cTag, sIndicator);
	}

	public String getStartCover(int nLevel)
	{
		if (m_Chron == null) {
			return "";
		}
		// Cover level n maps to subfield 'i'+n. The cover-string builders read level 0 as year, 1
		// as month and 2 as day.
		char cTag = (char)('i' + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		if (sfld == null) {
			return "";
		}
		
		String s = sfld.getContent();
		if (s.indexOf("-") >= 0) {
			return s.substring(0, s.indexOf("-"));
		}
		return s;
	}

	// the icons are separated by spaces
	public String getStartCoverStr()
	{
		if (m_Chron == null) {
			return "";
		}
		String sCoverDate = "";
		String sDate = getStartCover(2);
		String sMonth = getStartCover(1);
		String sYear = getStartCover(0);
		
		// nMo1 is printed after a '/' only when it is nonzero and differs from nMo0.
		int nMo0 = milserconst.parseRange(sMonth, 0);
		int nMo1 = milserconst.parseRange(sMonth, 1);

		// Each of the three slots adds a space and then the caption's cover name, unless that name
		// is empty or starts with '('. It then adds the value for the format letter. Empty day or
		// month values still leave their separator spaces, so the result can have repeated spaces,
		// and showMarcHolding trims it before printing. The year is added even when empty.
		for (int i = 0; i < 3; i++) {
			if (sCoverDate.length() != 0) {
				sCoverDate += " ";
			}
			String sVal = m_Caption.getCoverName(i);
			if (sVal.length() > 0 && sVal.charAt(0) != '(') {
				sCoverDate += sVal;
			}
			switch (m_sDateFmt.charAt(i)) {
				case 'd':
					if (sDate.length() > 0) {
						if (sCoverDate.length() != 0) {
							sCoverDate += " ";
						}
						sCoverDate += sDate;
					}
					break;
				case 'm':
					if (sMonth.length() > 0) {
						if (sCoverDate.length() != 0) {
							sCoverDate += " ";
						}
						sCoverDate += monthToMonthFmt(nMo0);
						if (nMo1 != 0 && nMo1 != nMo0) {
							sCoverDate += '/' + monthToMonthFmt(nMo1);
						}
					}
					break;
				case 'y':
					if (sCoverDate.length() != 0) {
						sCoverDate += " ";
					}
					sCoverDate += sYear;
					break;
			}
		}
		
		return sCoverDate;
	}
	
	// the icons are separated by spaces
	public String getEndCoverStr()
	{
		if (m_Chron == null) {
			return "";
		}
		// Same as getStartCoverStr, but reads the end part of each cover level.
		String sCoverDate = "";
		String sDate = getEndCover(2);
		String sMonth = getEndCover(1);
		String sYear = getEndCover(0);
		
		int nMo0 = milserconst.parseRange(sMonth, 0);
		int nMo1 = milserconst.parseRange(sMonth, 1);

		for (int i = 0; i < 3; i++) {
			if (sCoverDate.length() != 0) {
				sCoverDate += " ";
			}
			String sVal = m_Caption.getCoverName(i);
			if (sVal.length() > 0 && sVal.charAt(0) != '(') {
				sCoverDate += sVal;
			}
			switch (m_sDateFmt.charAt(i)) {
				case 'd':
					if (sDate.length() > 0) {
						if (sCoverDate.length() != 0) {
							sCoverDate += " ";
						}
						sCoverDate += sDate;
					}
					break;
				case 'm':
					if (sMonth.length() > 0) {
						if (sCoverDate.length() != 0) {
							sCoverDate += " ";
						}
						sCoverDate += monthToMonthFmt(nMo0);
						if (nMo1 != 0 && nMo1 != nMo0) {
							sCoverDate += '/' + monthToMonthFmt(nMo1);
						}
					}
					break;
				case 'y':
					if (sCoverDate.length() != 0) {
						sCoverDate += " ";
					}
					sCoverDate += sYear;
					break;
			}
		}
		
		return sCoverDate;
	}

	public String getEndCover(int nLevel)
	{
		if (m_Chron == null) {
			return "";
		}
		char cTag = (char)('i' + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		if (sfld == null) {
			return "";
		}
		String s = sfld.getContent();
		if (s.indexOf("-") >= 0) {
			return s.substring(s.indexOf("-")+1);
		}
		return s;
	}

	public void setStartCover(int nLevel, String sLevel)
	{
		if (m_Chron == null) {
			return;
		}
		char cTag = (char)('i' + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		
		if (sfld == null) {
			FieldUtils.addSubfield(m_Chron, cTag, sLevel);
		} else {
			String s = sfld.getContent();
			int endInd = s.indexOf("-");
			// The existing end part is kept: "1999-2001" with start "2000" becomes "2000-2001".
			FieldUtils.setContent(sfld, sLevel + (endInd < 0 ? "" : 
				s.substring(s.indexOf("-")))); 
		}
	}

	public void setEndCover(int nLevel, String sLevel)
	{
		if (m_Chron == null) {
			return;
		}
		char cTag = (char)('i' + nLevel);
		System.out.println ("***END cover "+nLevel+" "+cTag+" "+sLevel); 
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		if (sfld == null) {
			return;
		}
		String s = sfld.getContent();
		// A null end gives the open form "1999-". An empty end or one equal to the start collapses
		// to "1999". Anything else gives "1999-2001". A missing subfield is left missing.
		String sStart = s.indexOf("-") < 0 ? s : s.substring(0, s.indexOf("-"));
		if (sLevel == null) {
			FieldUtils.setContent(sfld, sStart + "-"); 
		} else if (sLevel.length() == 0 || sStart.equals(sLevel)) {
			FieldUtils.setContent(sfld, sStart);
		} else {
			FieldUtils.setContent(sfld, sStart + '-' + sLevel);
		}
	}
	
	public String getNote()
	{
		if (m_Chron == null) {
			return "";
		}
		
		char cTag = SFLD_NOTE.charAt(0);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		if (sfld == null) {
			return "";
		}
		return sfld.getContent();
	}
	
	// set the note
	public void setNote(String sNote)
	{
		if (m_Chron == null) {
			return;
		}
		
		char cTag = SFLD_NOTE.charAt(0);

		// sNote must not be null. An empty note removes subfield 'z' rather than storing an empty
		// value.
		if (sNote.length() == 0) {
			Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
			if (sfld != null) {
				FieldUtils.removeSubfield(sfld);
			}
		} else {
			FieldUtils.setSubfield(m_Chron, cTag, sNote);
		}
	}
		
	public String getPrivateNote()
	{
		if (m_Chron == null) {
			return "";
		}
		
		char cTag = SFLD_PRIVATE_NOTE.charAt(0);
		Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
		if (sfld == null) {
			return "";
		}
		return sfld.getContent();
	}
	
	// set the private note
	public void setPrivateNote(String sNote)
	{
		if (m_Chron == null) {
			return;
		}
		
		char cTag = SFLD_PRIVATE_NOTE.charAt(0);
		
		// Same rule as setNote, applied to subfield 'x'.
		if (sNote.length() == 0) {
			Subfield sfld = FieldUtils.getSubfield(m_Chron, cTag);
			if (sfld != null) {
				FieldUtils.removeSubfield(sfld);
			}
		} else {
			FieldUtils.setSubfield(m_Chron, cTag, sNote);
		}
	}	
	private String showTextual()
		throws milserholding.HoldingsFormatException
	{
		if (m_Textual == null) {
			throw new milserholding.HoldingsFormatException(
						milstring.getInstance().getString(
						"Invalid holdings textual link format"));
		}
		
		// display each subfield less the '8' subfield
		StringBuffer buf = new StringBuffer();
		SubfieldSelector selector = new SubfieldSelector();
		selector.setField(m_Textual);
		// Joins every subfield except the link with single spaces: '8'="1.2", 'a'="v.1",
		// 'z'="gift" gives "v.1 gift".
		while (selector.hasNext()) {
			Subfield sfld = (Subfield)selector.next();
			if (sfld.getTag() == '8') {
				continue;
			}
			if (buf.length() > 0) {
				buf.append(' ');
			}
			buf.append(sfld.getContent());
		}
		selector.close();
		
		return buf.toString();
	}
	
	
	public String showHolding()
		throws milserholding.HoldingsFormatException
	{
		// Indicator 2 of '2' or '3', or a missing enumeration field, selects the textual field.
		if (isTextualDisp()) {
			// display textual field
			return showTextual();
		}
		
		// generate holding enumeration to display
		return showMarcHolding();
	}

	private String showMarcHolding()
		throws milserholding.HoldingsFormatException
	{
		boolean bSplit = false;
		StringBuffer preDash = new StringBuffer();
		StringBuffer postDash = new StringBuffer();
		String beginDate = "";
		String endDate = "";

		String startEnum;

		beginDate = getStartCoverStr();
		endDate = getEndCoverStr();

		// Walks levels 'a', 'b', … until a level is missing or empty. preDash collects every start
		// value with its caption prefix, joined by ':'. Once bSplit turns on, at the first level
		// whose end differs from its start or whenever the cover dates differ, it stays on, and
		// later levels also feed postDash. For example, captions "v." and "no.", a="1", b="1-4"
		// and equal dates D give "v.1:no.1-no.4(D)".
		for (int i = 0; 
			(startEnum = getStartEnumLevel(i)) != null && startEnum.length() > 0; 
			i++) {

			String endEnum = getEndEnumLevel(i);

			if (!bSplit && endEnum != null) {
				if (!beginDate.equals(endDate) || 
					(beginDate.equals(endDate) && 
					 !endEnum.equals(startEnum))) {
					bSplit = true;
				}
			}

			if (i != 0) {
				preDash.append(":");
			}
		
			// include caption prefix if needed
			String sCaption = m_Caption.getCaptionLevel(i);
			if (sCaption.length() > 0 && sCaption.charAt(0) != '(') {
				// have icon name prefix
				preDash.append(sCaption);
			}
			preDash.append(startEnum);

			if (bSplit) {
				if (i != 0 && postDash.length() > 0) {
					postDash.append(":");
				}
				if ((endEnum.length()) > 0) {
					sCaption = m_Caption.getCaptionLevel(i);
					if (sCaption.length() > 0 && sCaption.charAt(0) != '(') {
						// have icon name prefix
						postDash.append(sCaption);
					}
					postDash.append(endEnum);
				}
			}
		}
		
		// If nothing splits, the begin date goes before the dash. If a split happens, the begin
		// date appears only when it differs from the end date.
		if (!bSplit || beginDate.compareTo(endDate) != 0) {
			// no split enumeration or the begin and end dates differ
			preDash.append('(').append(beginDate.trim()).append(')');
		}
		
		if ((bSplit || beginDate.compareTo(endDate) != 0) && endDate.trim().length() > 0) {
			// put end date post-dash
			postDash.append('(').append(endDate.trim()).append(')');
		}
		
		StringBuffer output = preDash;
		// Reached without a split only when the dates differ but the end date trims to empty. Then
		// only the last entry gets a bare '-', which isOpenEnd detects.
		if (postDash.length() > 0 || bSplit) {
			output.append('-').append(postDash.toString());
		} else if (beginDate.compareTo(endDate) != 0){
			if (isLastEnum ()) {
				// last enum
				output.append("-");
			}
		}

		if (getNote().length() > 0) {
			output.append(' ').append(getNote());
		}

		return output.toString();
	}
	
	// Converts the month int into a printable month format
	private String monthToMonthFmt(int mo)
	{
		// 1 to 12 index the default locale's short month names, 21 to 24 map to the four season
		// strings, and every other value prints nothing.
		if (mo <= 0 || mo > 12) {
			if (mo < 21 || mo > 24) {
				return "";
			}
			
			switch (mo) {
				case 21:
					return milserconst.SPRING_STR;
				case 22:
					return milserconst.SUMMER_STR;
				case 23:
					return milserconst.FALL_STR;
				case 24:
					return milserconst.WINTER_STR;
			}
			return "";
		}

		String[] months = m_DateFormat.getShortMonths();	
		return months[mo-1];
	}
}
