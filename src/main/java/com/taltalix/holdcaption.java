/*
 * Models one caption field of a serial holding together with the enumeration and textual holdings
 * fields linked to it. The constructors scan the holding's field list once, collecting enumeration
 * fields whose link matches this caption and pairing each with the textual field of the same
 * sequence number; unpaired textual fields are kept separately. Caption subfields from 'a' up name
 * the enumeration levels and from 'i' up name the chronology levels, and their counts are cached
 * and must be refreshed after the caption changes. Bound boxes are added by extending, inserting
 * or merging enumeration ranges, compared by level values or, with no levels, by cover dates
 * advanced by the publication frequency. Public indexes count textual fields first, then
 * enumerations.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.CheckinRecord;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class holdcaption
{
	int m_nCaptionMarcTag; 
	int m_nEnumMarcTag;
	CheckinRecord m_Checkin;
	milserholding m_Holding;
	/**
	 * Enumerations in list order; a public index minus m_Textuals.size() gives the position here,
	 * as used by getNthField, removeNthField, insertEnum and mergeEnums.
	 */
	Vector m_EnumList;
	/**
	 * Textual fields not paired with an enumeration; they come first in the public index space and
	 * in the display.
	 */
	Vector m_Textuals;
	private VarField 	m_Caption;
	/**
	 * Zero-based link number, written to subfield 8 as m_nLink + 1; at -1 loadFlds treats every
	 * textual field as unlinked.
	 */
	int	m_nLink = -1;
	public static final char FIELD_TAG 					= 'y';
	public static final String FIELD_TAG_STR 			= "y";
	public static final char CHRON_FIELD_TAG 	= 'h';
    public static final String CHRON_FIELD_TAG_STR = "h";
	/**
	 * Highest sequence number in use; addNewEnum raises it by one before building the new
	 * enumeration.
	 */
	int m_nLastSeq = -1;	
	/**
	 * Boxes of the bound operation in progress; non-null makes addingBound true and lets
	 * addNewEnum create a missing caption.
	 */
	Vector m_BoxModels = null;
	/**
	 * Cached counts read by nearly every loop; they are refreshed only by update, createCaption,
	 * createDefault, loadFlds and the two count setters, not by editing caption subfields
	 * directly.
	 */
	private int		m_nEnumLevelCnt;
	private int 	m_nCoverDateCnt;

	/**
	 * Leaves m_Caption null, so isDefined is false and the level counts stay zero; enumerations
	 * are still loaded by matching nLink.
	 */
	public holdcaption( int nLink, milserholding mhold, 
			int CaptionTag, int EnumTag )
	{
		m_nLink = nLink;
		m_Holding = mhold;
		m_nCaptionMarcTag = CaptionTag; 
		m_nEnumMarcTag = EnumTag;
		m_Checkin = m_Holding.getRecord();
		m_EnumList =new Vector();
		m_Textuals = new Vector();
		loadFlds();
	}
	/**
	 * The link is read from the caption; with a null caption it stays -1, so loadFlds collects
	 * every textual field and loads no enumerations.
	 */
	public holdcaption( VarField captionFld, milserholding mhold, 
			int CaptionTag, int EnumTag )
	{
		m_Caption = captionFld;
		if ( m_Caption != null )
			m_nLink = milserconst.parseLink(m_Caption );
		m_Holding = mhold;
		m_nCaptionMarcTag = CaptionTag; 
		m_nEnumMarcTag = EnumTag;
		m_Checkin = m_Holding.getRecord();
		m_EnumList =new Vector();
		m_Textuals = new Vector();
		loadFlds();
	}

	public holdcaption( milserholding mhold, 
			int CaptionTag, int EnumTag )
	{
		this( null, mhold, CaptionTag, EnumTag );
	}
	public VarField getVarFld()
	{
		return m_Caption;
	}
	/**
	 * Stores the link and writes it one-based into subfield 8, adding the subfield if absent; for
	 * example nLink 2 writes "3".
	 */
	public void setLink( int nLink )
	{
		m_nLink = nLink;
		if ( m_Caption != null )
		{
			char cTag = '8';
			String sLink = String.valueOf(m_nLink + 1);
			Subfield sfld = FieldUtils.getSubfield( m_Caption, cTag );
			if ( sfld == null )
				FieldUtils.addSubfield( m_Caption, cTag, sLink );
			else
				FieldUtils.setContent(sfld, sLink);
		}
	}
	
	public FieldSpec.Var getTextualFieldSpec()
	{
		// Uses the tag three above the enumeration tag, the same offset loadFlds uses to recognise
		// textual fields.
		return FieldSpecFactory.getMARC( CHRON_FIELD_TAG, m_nEnumMarcTag + 3 );
	}
	public void removeCaption()
	{
		m_Caption = null;
	}
	/**
	 * Enumerations are counted only while a caption exists; textual fields are always counted.
	 */
	public int getNumHoldings()
	{
		if ( isDefined() )
			return m_Textuals.size() + m_EnumList.size(); 
		return m_Textuals.size();
	}
	/**
	 * Re-derives both cached counts from the caption's subfields; call it after the caption has
	 * been edited outside this class.
	 */
	public void update()
	{
		m_nEnumLevelCnt = getEnumCount();
		m_nCoverDateCnt = getCoverCount();
	}
	/**
	 * Levels are joined with ':' and chronology names in reverse order with spaces; caption a
	 * "v.", b "no.", i "(year)" gives "v.#:no.#((year))".
	 */
	public String toString()
	{
		if ( isDefined() )
		{
			String sOut = "";
			String sChron = "";
			for( int i = 0; i < getEnumLevelCount(); i++ )
			{
				if( sOut.length() > 0 )
					sOut += ':';
				sOut += getCaptionLevel(i) + "#";		// The # is a place holder for level number
			}
			for ( int i = getCoverDateCount() - 1; i >= 0; i-- )
			{
				if( sChron.length() > 0 )
					sChron += ' ';
				sChron += getCoverName(i);
			}
			if ( sChron.length() > 0 )
				sOut += "(" + sChron +")";
			return sOut;
		}
		else
		{
			return "Caption not defined";
		}
	}
	/**
	 * Builds "|8<link+1>|av.|bno.|i(year)" and sets the counts to 2 and 1 by hand to match the
	 * subfields it appends.
	 */
	public void createDefault()
	{
		StringBuffer buf = new StringBuffer();
		buf.append('|');
		buf.append('8');
		buf.append( 	String.valueOf( m_nLink + 1));
		//  enum levels
		m_nEnumLevelCnt = 2;
		buf.append('|');
		buf.append('a');
		buf.append("v.");
		buf.append('|');
		buf.append('b');
		buf.append("no.");
		m_nCoverDateCnt = 1;
		buf.append('|');
		buf.append('i');
		buf.append("(year)");
		FieldSpec.Var fldSpec = FieldSpecFactory.getMARC(
				FIELD_TAG, m_nCaptionMarcTag, ' ', ' ', buf.toString() );
		m_Caption = FieldUtils.insertField( m_Checkin, fldSpec );
	}
	/**
	 * nInd is the public index of the second of two adjacent enumerations; the result spans the
	 * first one's start to the second one's end. With 2 textuals, nInd 5 becomes list index 3,
	 * merging entries 2 and 3 into slot 2. The higher index is removed first so the lower one
	 * stays valid, and adjustSequence renumbers the entries after the merged one.
	 */
	public holdenum mergeEnums( int nInd )
	{
		nInd -= m_Textuals.size();
		if ( nInd <= 0 )
			return null;
		holdenum h = new holdenum( nInd - 1, this );
		holdenum h1 = (holdenum) m_EnumList.get( nInd - 1 );
		holdenum h2 = (holdenum) m_EnumList.get(nInd);
		
		for ( int i = 0; i < getEnumLevelCount(); i++ )
		{
			h.setStartEnumLevel( i, h1.getStartEnumLevel( i ) );
			h.setEndEnumLevel( i, h2.getEndEnumLevel( i ) );
		}
		for ( int i = 0; i < getCoverDateCount(); i++ )
		{
			h.setStartCover(i, h1.getStartCover( i ) );
			h.setEndCover( i, h2.getEndCover(i));
		}
		
		m_EnumList.remove(nInd);
		h2.removeChronField();
		m_EnumList.remove( nInd - 1 );
		h1.removeChronField();
		m_EnumList.add( nInd - 1, h );
		adjustSequence(nInd - 1);
		return h;
	}
	/**
	 * Converts the public index to a list position, inserts a new enumeration there and renumbers
	 * every later entry.
	 */
	public holdenum insertEnum( int nInd )
	{
		nInd -= m_Textuals.size();
		holdenum h = new holdenum( nInd, this );
		m_EnumList.insertElementAt(h, nInd);
		adjustSequence(nInd);
		return h;
	}
	/**
	 * Sets each entry after nInd to its list position and reinserts its chronology field so the
	 * record matches; entries up to nInd are not touched.
	 */
	private void adjustSequence( int nInd )
	{
		for( int i = nInd + 1; i < m_EnumList.size(); i++ )
		{
			holdenum h = (holdenum)m_EnumList.elementAt(i);
			h.setSequence( i );
			reinsertWorkrecVarfld(h);
		}
		m_nLastSeq = m_EnumList.size() - 1;
	}

	private void reinsertWorkrecVarfld(holdenum h)
	{
		// The spec is copied before removal because removing the field detaches it; the inserted
		// copy becomes the new m_Chron.
		FieldSpec.Var fldSpec = FieldSpecFactory.copy( h.m_Chron );
		h.removeChronField();
		h.m_Chron = FieldUtils.insertField(m_Checkin, fldSpec );
	}
	public holdenum addNewEnum()
	{
		// Update the highest number by 1
		m_nLastSeq++;
		// Without a caption one is created only during a bound operation; otherwise null is
		// returned, though the sequence counter has already advanced.
		if ( !captionDefined() )
		{
			if ( m_BoxModels == null)
				return null;
			createCaption();
		}
		holdenum h= new holdenum( m_nLastSeq, this );
		m_EnumList.addElement( h );
		return h;
	}
	public boolean isDefined()
	{
		return m_Caption != null;
	}
	public boolean addingBound()
	{
		return m_BoxModels != null;
	}
	public boolean captionDefined()
	{
		return m_Caption != null;
	}
	public void addBoundBoxes()
	{
		addBoundBoxes(m_BoxModels);
	}
	/**
	 * Appends a blank entry, then from the end down to index level+1 copies each entry's ranges
	 * from its predecessor, freeing slot level for the box ranges. With 3 entries and level 1, the
	 * list grows to 4, entry 3 takes 2's ranges and entry 2 takes 1's, then entry 1 gets the box's
	 * start and end.
	 */
	private void insertNewEnum(Vector box, int level) {
		addNewEnum();
		holdenum currentHoldEnum, prevHoldEnum;
		int j = (m_EnumList.size()-1);

		for (; j > level; j--) {

			currentHoldEnum = (holdenum) m_EnumList.get(j);
			prevHoldEnum = (holdenum) m_EnumList.get(j-1);

			for (int i = 0; i < getEnumLevelCount(); i++) {
				currentHoldEnum.setStartEnumLevel(i, prevHoldEnum.getStartEnumLevel(i));
				currentHoldEnum.setEndEnumLevel(i, prevHoldEnum.getEndEnumLevel(i));
			}

			for (int i = 0; i < getCoverDateCount(); i++) {
				currentHoldEnum.setStartCover(i, prevHoldEnum.getStartCover(i));
				currentHoldEnum.setEndCover(i, prevHoldEnum.getEndCover(i));
			}
		}

		currentHoldEnum = (holdenum) m_EnumList.get(level);
		setEnumRanges(currentHoldEnum, box, true);
	}
	/**
	 * With no following enumeration the box becomes a new appended range; otherwise it is inserted
	 * at index, and when it also runs straight into the following range, mergeEnums is called with
	 * index+1 to join them.
	 */
	private void connectBrokenAppendEnum(Vector box, holdenum endHoldEnum, int index) {
		if (endHoldEnum == null) {
			setEnumRanges(addNewEnum(), box, true);
		} else if (!ifPrependMergeEnumBroken(endHoldEnum, box)) {
			insertNewEnum(box, index);
			mergeEnums(index+1);
		} else {
			insertNewEnum(box, index);
		}
	}
	
	/**
	 * nCalX holds the link model's calendar-change values, signed by the direction of nBoxOffset;
	 * nLevelX is the position within the cycle and nNextTopX the whole top-level periods. With
	 * nCalX {1,15}, two changes and offset 1: nLevelX 1, nNextTopX 0, and since 1 < 15 the lower
	 * field moves by 14. With {15,1}: one top period is added and the lower field moves by -14.
	 * Offset 2 adds one top period only.
	 */
	private void addCalChange(linkmodel lm, GregorianCalendar cal, int nCalChanges, int nBoxOffset , int nTopLevel, int nLowerLevel) {

		int[] nCalX = new int[3];
		int nSign = nBoxOffset/(Math.abs(nBoxOffset));

		nCalX[0] = nSign*milserconst.parseInt(lm.getCalChange(), 0);
		nCalX[1] = nSign*milserconst.parseInt(lm.getCalChange(), 1);
		nCalX[2] = nSign*milserconst.parseInt(lm.getCalChange(), 2);
		
		int nLevelX = (nSign*nBoxOffset) % nCalChanges;
		int nNextCalX = nCalX[nLevelX];
		int nNextTopX = nBoxOffset/nCalChanges; 
		
		if (nLevelX == 0) {
			cal.add(nTopLevel, nNextTopX);
			return;
		}
		
		if (Math.abs(nCalX[0]) < Math.abs(nNextCalX)) {
			if (nNextTopX > 0) {
				cal.add(nTopLevel, nNextTopX);
			} 
			cal.add(nLowerLevel, (nNextCalX - nCalX[0]));
			return;
		}
		
		cal.add(nTopLevel, nNextTopX + nSign*1);
		cal.add(nLowerLevel, (nNextCalX - nCalX[0]));
	}
	
	/**
	 * Maps the frequency code to a calendar step scaled by nBoxOffset, for example "q" with offset
	 * 2 adds 6 months; codes that are not listed use days between issues. Returns false for a null
	 * calendar or code "x", meaning no date was computed.
	 */
	private boolean incrementByFrequency(linkmodel lm, GregorianCalendar cal, int nBoxOffset) {
		if (cal == null) {
			return false;
		}

		if (lm.getFrequency().equals("a")) {
			cal.add(Calendar.YEAR, nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("d")) {
			cal.add(Calendar.DATE, nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("m")) {
			cal.add(Calendar.MONTH, nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("w")) {
			cal.add(Calendar.WEEK_OF_MONTH, nBoxOffset);
			return true;	
		} else if (lm.getFrequency().equals("e")) {
			cal.add(Calendar.WEEK_OF_MONTH, 2*nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("b")) {
			cal.add(Calendar.MONTH, 2*nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("q")) {
			cal.add(Calendar.MONTH, 3*nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("t")) {
			cal.add(Calendar.MONTH, 4*nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("f")) {
			cal.add(Calendar.MONTH, 6*nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("g")) {
			cal.add(Calendar.YEAR, 2*nBoxOffset);
			return true;
		} else if (lm.getFrequency().equals("h")) {
			cal.add(Calendar.YEAR, 3*nBoxOffset);
			return true;
		}else if (lm.getFrequency().equals("c")) {
			addCalChange(lm, cal, 2, nBoxOffset, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_WEEK);			
			return true;
		}else if (lm.getFrequency().equals("s")) {
			addCalChange(lm, cal, 2, nBoxOffset, Calendar.MONTH, Calendar.DATE);			
			return true;
		}else if (lm.getFrequency().equals("i")) {
			addCalChange(lm, cal, 3, nBoxOffset, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_WEEK);			
			return true;
		}else if (lm.getFrequency().equals("j")) {
			addCalChange(lm, cal, 3, nBoxOffset, Calendar.MONTH, Calendar.DATE);			
			return true;
		}else if (lm.getFrequency().equals("x")) {
			return false;
		}else{
			cal.add( Calendar.DATE, nBoxOffset * lm.getDaysBtwIss() );
			return true;
		}
	}
	
	/**
	 * An empty string gives 1; otherwise the text before the first "/" (or, when there is none,
	 * the first "-") is parsed, so "1998/1999" gives 1998. Non-numeric text throws
	 * NumberFormatException.
	 */
	private int parseDate(String sDate) {
		
		int date;		
		if (sDate.equals("")) {
			date =1;
			return date;
		}

		int index;
		if (((index = sDate.indexOf("/")) > -1) || ((index = sDate.indexOf("-")) > -1)) {
			String sPart = sDate.substring(0, index);
			date = Integer.parseInt(sPart);
		} else {
			date = Integer.parseInt(sDate);
		}

		return date;
	}
	
	/**
	 * Builds a date from the enumeration's end cover values. Month values 21 to 24 become 3, 6, 9
	 * or 12 (22 gives 6) before the shift to Calendar's zero-based months; a missing month or day
	 * parses as 1. Returns null when there is no year.
	 */
	private GregorianCalendar getGregCalendar(holdenum prevEnum) {
		if (prevEnum == null || prevEnum.getEndCover(0).equals("")) {
			return null;
		}

		int capYear, capMonth, capDay; 
		String sDate = prevEnum.getEndCover(0);
		
		capYear = parseDate(sDate);

		sDate = prevEnum.getEndCover(1);
		capMonth = parseDate(sDate);
		if (capMonth >= 21 && capMonth <= 24) {
			capMonth = (capMonth - 21 + 1)*3;
		}
		capMonth = capMonth -1;

		sDate = prevEnum.getEndCover(2);
		capDay = parseDate(sDate);
		GregorianCalendar capCal = new GregorianCalendar(capYear, capMonth, capDay);
		return capCal;
	}
	
	/**
	 * Same conversion as for an enumeration, applied to the box's cover dates.
	 */
	private GregorianCalendar getGregCalendar(boxmodel bm) {
		if (bm == null || bm.getCoverDate(0).equals("")) {
			return null;
		}

		int bmYear, bmMonth, bmDay; 
		String sDate = bm.getCoverDate(0);
		
		bmYear = parseDate(sDate);

		sDate = bm.getCoverDate(1);
		bmMonth= parseDate(sDate);
		if (bmMonth >= 21 && bmMonth <= 24) {
			bmMonth = (bmMonth - 21 + 1)*3;
		}
		bmMonth = bmMonth -1;

		sDate = bm.getCoverDate(2);
		bmDay = parseDate(sDate);
		GregorianCalendar bmCal = new GregorianCalendar(bmYear, bmMonth, bmDay);
		return bmCal;
	}
	
	/**
	 * Compares year, then month, then day unless bIgnoreDays; returns -1, 0 or 1.
	 */
	private int compareGregCalendar(GregorianCalendar one, GregorianCalendar two, boolean bIgnoreDays) {
		
		if (one.get(Calendar.YEAR) > two.get(Calendar.YEAR)) {
			return 1;
		} else if (one.get(Calendar.YEAR) < two.get(Calendar.YEAR)) {
			return -1;
		} else if (one.get(Calendar.MONTH) > two.get(Calendar.MONTH)) {
			return 1;
		} else if (one.get(Calendar.MONTH) < two.get(Calendar.MONTH)) {
			return -1;
		} else if (bIgnoreDays) {
			return 0;
		} else if (one.get(Calendar.DATE) > two.get(Calendar.DATE)) {
			return 1;
		} else if (one.get(Calendar.DATE) < two.get(Calendar.DATE)) {
			return -1;
		} else {
			return 0;
		}
	}
	
	/**
	 * The month stays zero-based, so 3 June 1998 gives "5-3-1998".
	 */
	private String gregToString(GregorianCalendar g) {
		StringBuffer buf = new StringBuffer();
		
		buf.append(g.get(Calendar.MONTH));
		buf.append("-");
		buf.append(g.get(Calendar.DATE));
		buf.append("-");
		buf.append(g.get(Calendar.YEAR));
		
		return buf.toString();
	}
	
	/**
	 * Day precision matters only for the codes listed here; all other frequencies are compared by
	 * year and month.
	 */
	private boolean shouldIgnoreDays(linkmodel lm) {
		String frequency = lm.getFrequency();
		
		if (frequency.equals("c") || frequency.equals("e") || frequency.equals("i")) {
			return false;
		} else if (frequency.equals("d") || frequency.equals("j") || frequency.equals("s")) {
			return false;
		} else if (frequency.equals("w")) {
			return false;
		}
		
		return true;
	}
	
	private boolean shouldAppendNewCaption(GregorianCalendar enumCal, GregorianCalendar bmCal, linkmodel lm) {
		
		// Works on a copy so advancing by one issue does not alter the caller's calendar.
		GregorianCalendar capCal = new GregorianCalendar( enumCal.get(Calendar.YEAR),  enumCal.get(Calendar.MONTH), enumCal.get(Calendar.DAY_OF_MONTH));

		if ( capCal != null && bmCal != null) {

			if (incrementByFrequency(lm, capCal, 1) && compareGregCalendar(capCal, bmCal, shouldIgnoreDays(lm)) == 0 ) {
					return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Walks the enumerations from last to first. With levels, the box is compared level by level
	 * against each end: a smaller value marks that entry as the following one and moves earlier,
	 * and a larger value either extends this entry (merging with the following one when the box
	 * also joins it) or inserts a new range. Without levels but with cover dates, the box extends
	 * an entry it follows by one issue, goes after an earlier entry, or goes first.
	 */
	public void addBoundBox(boxmodel bm) {

		Vector box = new Vector();

		box.add(bm);
		m_BoxModels = box;
		
		if (!isDefined()) {
			createCaption();
		}
	
		holdenum prevHoldEnum = null;
		holdenum endHoldEnum = null;
		boolean bMergeNextEnum = false;
		int i = (m_EnumList.size()-1);
		int level = 0;
		
		for (; i >= 0; i--) {

			prevHoldEnum = (holdenum) m_EnumList.elementAt(i);

			if (getEnumLevelCount() != 0) {
			
				level = 0;
				while (level < getEnumLevelCount()) {
					int holdenumLevelVal = milserconst.parseInt(prevHoldEnum.getEndEnumLevel(level), 0);
					int bmLevelVal= milserconst.parseInt(bm.getEnumLevel(level),0);

					if (bmLevelVal == holdenumLevelVal ) {
						level++;
					} else if (bmLevelVal < holdenumLevelVal ) {
						endHoldEnum = prevHoldEnum;
						prevHoldEnum = null;
						break;
					} else {
						// The box continues this range, so its end moves to the box; if the box
						// also leads straight into the following range, the two are merged.
						if (!ifAppendMergeEnumBroken(prevHoldEnum, box)) {
							setEndEnumRange(prevHoldEnum, bm);
							if (!ifPrependMergeEnumBroken(endHoldEnum, box)) {
								mergeEnums(i+1);
							}
						} else {
							connectBrokenAppendEnum(box, endHoldEnum, i+1);
						}

						return;
					}
				}
			
			} else if (getCoverDateCount() > 0) {

				GregorianCalendar enumCal = getGregCalendar(prevHoldEnum);
				GregorianCalendar bmCal = getGregCalendar(bm);

				// Entries whose dates cannot be built are skipped.
				if (enumCal == null || bmCal == null) {
					continue;
				}

				if (shouldAppendNewCaption(enumCal, bmCal, bm.getLinkModel())) {
						setEndEnumRange(prevHoldEnum, bm);
						return;
				} else {
					if (compareGregCalendar(bmCal, enumCal, shouldIgnoreDays(bm.getLinkModel())) > 0) {
						insertNewEnum(box, i+1);
						return;
					} else if (i == 0) {
						insertNewEnum(box, i);
						return;	
					} 
				}
			}
		}

		// Reached when the list is empty or the box came before every entry; i is then -1, so the
		// box goes in at index 0.
		if (prevHoldEnum == null) {
			connectBrokenAppendEnum(box, endHoldEnum, i+1);
		}
	}

	/**
	 * Finds the enumeration with the highest sequence number; if the first box continues it, only
	 * its end is moved, otherwise a new range spanning the first to the last box is added.
	 */
	public void addBoundBoxes( Vector boxes )
	{
		m_BoxModels = boxes;
		if ( m_Caption == null )
		{
			createCaption();
		}
		int nSeq = -1;
		holdenum vfld = null;
		for ( int i = 0; i < m_EnumList.size(); i++ )
		{
			holdenum vf = (holdenum) m_EnumList.elementAt(i);
			int  nSeqVal = vf.getSequenceNum();
			if ( nSeqVal > nSeq )
			{
				nSeq = nSeqVal;
				vfld = vf;
			}
		}
		if ( vfld == null || ifAppendMergeEnumBroken(vfld, boxes))
		{
			holdenum hld = addNewEnum();
			setEnumRanges( hld, boxes, true );
		}
		else
		{
			setEnumRanges( vfld, boxes, false );
		}
	}
	
	public void createCaption()
	{
		// Needs m_BoxModels to hold at least one box; the caption layout comes from that box's
		// link model.
		boxmodel bm = (boxmodel) m_BoxModels.get(0);
		linkmodel lm = bm.getLinkModel();
		// The link advances before it is written, so the new caption links one above the current
		// link.
		m_nLink++;
		StringBuffer buf = new StringBuffer();
		buf.append('|');
		buf.append('8');
		buf.append( 	String.valueOf( m_nLink + 1));
		// Now set the enum levels
		int cnt = lm.getEnumLevelCount();
		for ( int i = 0; i < cnt; i++ )
		{
			buf.append('|');
			buf.append( (char)('a' + i));		// The caption levels continue in sequence
			buf.append(lm.getEnumLevel(i));
		}
		// Now the chronology fields
		int cnt1 = lm.getCoverDateCount();
		for ( int i = 0; i < cnt1; i++ )
		{
			buf.append('|');
			buf.append( (char)('i' + i));				// The first chron field is 'i'
			buf.append(lm.getCoverDate(i));
		}
		// For two levels and one date the result is "|8<link+1>|a<level0>|b<level1>|i<date0>"; the
		// counts are then read back from the inserted field.
		FieldSpec.Var fldSpec = FieldSpecFactory.getMARC(
				FIELD_TAG, m_nCaptionMarcTag, ' ', ' ', buf.toString() );
		m_Caption = FieldUtils.insertField( m_Checkin, fldSpec );
		m_nEnumLevelCnt = getEnumCount();
		m_nCoverDateCnt = getCoverCount();
	}
	private String buildSubfld(char cTag, String sFldData)
	{
			return "|" + cTag + sFldData;
	}
	private void setStartEnumRange( holdenum hld, boxmodel bm )
	{
		if ( bm != null)
		{
			for ( int i = 0; i < getCoverDateCount(); i++ )
			{
				hld.setStartCover(i, bm.getCoverDate(i));
			}
			for ( int i  = 0; i < getEnumLevelCount(); i++ )
			{
				hld.setStartEnumLevel(i, bm.getEnumLevel(i));
			}
		}
	}
	private void setEndEnumRange( holdenum hld, boxmodel bm )
	{
		if ( bm != null)
		{
			for ( int i = 0; i < getCoverDateCount(); i++ )
			{
				hld.setEndCover(i, bm.getCoverDate(i));
			}
			for ( int i  = 0; i < getEnumLevelCount(); i++ )
			{
				hld.setEndEnumLevel(i, bm.getEnumLevel(i));
			}
		}
	}
	/**
	 * boxes must not be empty; the start comes from the first box only when bSetStart, the end
	 * always from the last box.
	 */
	public void setEnumRanges( holdenum hld, Vector boxes, boolean bSetStart )
	{
		boxmodel bm = (boxmodel) boxes.get(0);
		if ( bSetStart )
			setStartEnumRange( hld, bm );
		bm = (boxmodel) boxes.lastElement();
		setEndEnumRange( hld, bm );
	}
	/**
	 * Returns false when the first box comes right after hld's end: leading levels equal, the
	 * first differing level exactly one higher, and every lower level of hld's end at its limit
	 * with the box at "1". With an end of v.2 no.12 (limit 12), box v.3 no.1 and box v.2 no.13
	 * both continue it.
	 */
	private boolean ifAppendMergeEnumBroken(holdenum hld, Vector boxes) {
		boolean sameVol = true;
		boxmodel bm = (boxmodel) boxes.elementAt(0);
		String end = hld.getEndEnumLevel(0);
		int i;

		for (i = 0; i < getEnumLevelCount(); i++) {
			end = hld.getEndEnumLevel(i);
			if (sameVol) {
				if ( ( milserconst.parseInt(end, 0) != milserconst.parseInt(bm.getEnumLevel(i), 0) )) {
					if ( milserconst.parseInt(end, 0) != (milserconst.parseInt(bm.getEnumLevel(i), 0) - 1)) {
						return true;
					} else sameVol = false;
				} 
			} else {

				if (end.compareTo( bm.getLinkModel().getEnumLevelLimit(i)) != 0) {
					return true;
				} else if (bm.getEnumLevel(i).compareTo("1") != 0) {
					return true;
				}
			}
		}
		
		int nLastInd = i;

		boxmodel bmEnd = (boxmodel) boxes.elementAt(boxes.size()-1);
		for (i = getEnumLevelCount()-1; i >= nLastInd; i--) {

			String sSt0 = hld.getStartEnumLevel(i);
			String sEnd0 = hld.getEndEnumLevel(i);
			String sSt1 = bm.getEnumLevel(i);
			String sEnd1 = bmEnd.getEnumLevel(i);

			if (!((sSt0.compareTo(sSt1) == 0) && (sEnd0.compareTo(sEnd1) == 0))) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Mirrors the append check for a box ending right before hld's start: with a start of v.3
	 * no.1, box v.2 no.12 (at its limit) continues it. A null hld counts as broken.
	 */
	private boolean ifPrependMergeEnumBroken(holdenum hld, Vector boxes) {
		if (hld == null) {
			return true;
		}

		boolean sameVol = true;
		boxmodel bm = (boxmodel) boxes.elementAt(0);
		String start = hld.getStartEnumLevel(0);
		int i;

		for (i = 0; i < getEnumLevelCount(); i++) {
			start = hld.getStartEnumLevel(i);
			if (sameVol) {
				if ( ( milserconst.parseInt(start, 0) != milserconst.parseInt(bm.getEnumLevel(i), 0) )) {
					if ( milserconst.parseInt(start, 0) != (milserconst.parseInt(bm.getEnumLevel(i), 0) + 1)) {
						return true;
					} else sameVol = false;
				} 
			} else {

				if (bm.getEnumLevel(i).compareTo( bm.getLinkModel().getEnumLevelLimit(i)) != 0) {
					return true;
				} else if (start.compareTo("1") != 0) {
					return true;
				}
			}
		}

		int nLastInd = i;

		
		boxmodel bmEnd = (boxmodel) boxes.elementAt(boxes.size()-1);
		for (i = getEnumLevelCount()-1; i >= nLastInd; i--) {

			String sSt0 = hld.getStartEnumLevel(i);
			String sEnd0 = hld.getEndEnumLevel(i);
			String sSt1 = bm.getEnumLevel(i);
			String sEnd1 = bmEnd.getEnumLevel(i);

			if (!((sSt0.compareTo(sSt1) == 0) && (sEnd0.compareTo(sEnd1) == 0))) {
				return true;
			}
		}
		
		return false;
	}
	public holdenum getFirstFormatted()
	{
		if ( m_EnumList.size() == 0 )
			return null;
		return (holdenum) m_EnumList.elementAt(0); 
	}
	/**
	 * Negative indexes are ignored. A textual index removes the field from the record; an
	 * enumeration loses its textual and chronology fields, and the entries from its old position
	 * on are renumbered.
	 */
	public void removeNthField( int nInd )
	{
		if ( nInd < 0 )
			return;
		if ( nInd < m_Textuals.size() )
		{
			VarField fld = (VarField) m_Textuals.get(nInd);
			FieldUtils.removeField(fld);
			m_Textuals.remove(nInd);
			return;
		}
		nInd -= m_Textuals.size();
		holdenum h = (holdenum) m_EnumList.get(nInd);
		h.removeTextualField();
		m_EnumList.remove(nInd);
		h.removeChronField();
		adjustSequence(nInd - 1);
	}
	/**
	 * Returns a textual VarField or a holdenum depending on the range, or null outside both.
	 */
	public Object getNthField( int nInd )
	{
		if ( nInd >= 0 && nInd < m_Textuals.size() )
			return m_Textuals.elementAt(nInd);
		nInd -= m_Textuals.size();
		if ( nInd >= 0 && nInd < m_EnumList.size() )
			return m_EnumList.elementAt(nInd);
		return null;
	}
		
	/**
		load the textual holdings fields and the enumeration
		fields linked to this caption, then pair each enumeration
		with its textual field by sequence number
	*/
	private void loadFlds()
	{
		// Sequence number to linked textual field, held until every enumeration is known.
		Hashtable hashtab = new Hashtable();

		for ( int i = 0; i < m_Holding.m_HFlds.size(); i++ )
		{
			VarField fld = (VarField) m_Holding.m_HFlds.get(i);
			if ( fld.getMARCTag() - m_nEnumMarcTag == 3 )
			{
				// Any field three above the enum marc field is textual
				if ( m_nLink < 0 ) // Caption undefined collect all fields
					m_Textuals.add( fld );
				else if ( m_nLink == milserconst.parseLink(fld) )
				{
					Integer n = new Integer(milserconst.parseSequence(fld));
					// phase I cache it, phase II use it or toss
					hashtab.put( n, fld );
				}
				else if ( m_nLink == 0 && milserconst.parseSequence(fld) < 0 )
				{
					// In this case the caption is missing
					m_Textuals.add( fld );
				} 
			}
			// m_nLastSeq tracks the highest value derived from subfield 8 of the loaded
			// enumerations.
			if ( fld.getMARCTag() == m_nEnumMarcTag && m_nLink >= 0 && m_nLink == milserconst.parseLink(fld))
			{
				Subfield sfld = FieldUtils.getSubfield( fld, '8' );
				int x = milserconst.parseInt( sfld.getContent(), 1 ) - 1;
				if ( x > m_nLastSeq )
					m_nLastSeq = x;
				holdenum h = new holdenum( fld, this );
				m_EnumList.add(h);
			}
		} // end of for
		// Now the phase II, match up the textual fields
		for ( int i = 0; i < m_EnumList.size(); i++ )
		{
			holdenum hld = (holdenum) m_EnumList.get(i);
			Integer n = new Integer(hld.getSequenceNum());
			VarField textual = (VarField) hashtab.get(n);
			if ( textual != null )
			{
				hld.setTextual( textual );
				hashtab.remove(n);
			}
		}
		
		// Without a caption both counts keep their initial zero.
		if ( m_Caption != null )
		{
			m_nEnumLevelCnt = getEnumCount();
			m_nCoverDateCnt = getCoverCount();
		}
	}
	
	/**
	 * Counts consecutive non-empty chronology subfields from 'i', at most 5; getCoverName returns
	 * "" for a missing one, so the first gap ends the count.
	 */
	private int getCoverCount()
	{
		String sValue;
		for ( int i = 0; i < 5; i++ )
		{
			sValue = getCoverName(i);
			if ( sValue == null )
				return i;
			if ( (sValue).length() == 0 )
				return i; 
		}
		return 5;
	}
	
	/**
	 * Scans the caption's subfields in order: an existing tag is replaced; otherwise the new
	 * subfield goes in before the first one with a higher tag, or with a null position when none
	 * is higher.
	 */
	private void setSubfield(VarField fld, char cTag, String sContent)
	{
		boolean bFoundSubfield = false;
		Subfield sfld = null;
		SubfieldSelector subfields = new SubfieldSelector();
		subfields.setField(m_Caption);
		while (subfields.hasNext())
		{
		    Subfield nextSfld = (Subfield) subfields.next();
			 if (nextSfld.getTag() == cTag)
			 {
			        bFoundSubfield = true;
			        break;
			 }
			 else if( nextSfld.getTag() > cTag)
			 {
			 		sfld = nextSfld;
			 		break;
			 }
		}
		subfields.close();
		if ( bFoundSubfield )
			FieldUtils.setSubfield( fld, cTag, sContent );
		else
		FieldUtils.addSubfield( fld, sfld, cTag, sContent );
	}
	/**
		returns the current number of cover dates
	*/
	public int getCoverDateCount()
	{
		return m_nCoverDateCnt;
	}
	/**
	 * Shrinking removes subfields past the new count (3 to 1 removes 'j' and 'k'); growing only
	 * raises the count, and setCoverName fills the new levels.
	 */
	public void setCoverDateCount( int nCnt )
	{
		if ( nCnt < m_nCoverDateCnt)
		{
			for ( int i = nCnt; i < m_nCoverDateCnt; i++ )
			{
				char cTag = (char) ('i' + i );
				Subfield sfld = FieldUtils.getSubfield( m_Caption, cTag );
				if ( sfld != null )
					FieldUtils.removeSubfield(sfld);
			}
		}
		m_nCoverDateCnt = nCnt;
	}
	
	public String getCoverName(int nLevel)
	{
		char cTag = (char)('i' + nLevel);
		Subfield sfld = FieldUtils.getSubfield( m_Caption, cTag );
		return sfld != null ? sfld.getContent() : "";
	}
	
	/**
	 * Returns false for null or for a level at or beyond the current count, so raise the count
	 * first.
	 */
	public boolean setCoverName( int nLevel, String sValue )
	{
		char cTag = (char) ('i' + nLevel);
		if ( sValue == null )
			return false;
		if ( nLevel >= m_nCoverDateCnt )
			return false;
		setSubfield(m_Caption, cTag, sValue );
		return true;
	}
	public int getEnumLevelCount()
	{
		return m_nEnumLevelCnt;
	}
	
	/**
	 * Counts consecutive non-empty level subfields from 'a', at most 6.
	 */
	private int getEnumCount()
	{
		String sValue;
		for ( int i = 0; i < 6; i++ )
		{
			sValue = getCaptionLevel(i);
			if ( sValue == null )
				return i;
			if ( (sValue).length() == 0 )
				return i; 
		}
		return 6;
	}
	
	/**
	 * Shrinking removes level subfields past the new count; growing only raises it for
	 * setCaptionLevel to fill.
	 */
	public void setEnumLevelCount( int nCnt )
	{
		if ( nCnt < m_nEnumLevelCnt)
		{
			for ( int i = nCnt; i < m_nEnumLevelCnt; i++ )
			{
				char cTag = (char) ('a' + i );
				Subfield sfld = FieldUtils.getSubfield( m_Caption, cTag );
				if ( sfld != null )
					FieldUtils.removeSubfield(sfld);
			}
		}
		m_nEnumLevelCnt = nCnt;
	}
	
	/**
	 * Returns false for null or a level at or beyond the current count.
	 */
	public boolean setCaptionLevel(int nLevel, String sValue)
	{
		char cTag = (char) ('a' + nLevel);
		if ( sValue == null )
			return false;
		if ( nLevel >= m_nEnumLevelCnt )
			return false;
		setSubfield(m_Caption, cTag, sValue );
		return true;
	}
	
	public String getCaptionLevel(int nLevel)
	{
		char cTag = (char)('a' + nLevel );
		Subfield sfld = FieldUtils.getSubfield( m_Caption, cTag );
		return sfld != null ? sfld.getContent() : "";
	}
	
	public void showHolding() throws milserholding.HoldingsFormatException
	{
		holdenum h;
		for ( int k = 0; k < m_EnumList.size(); k++ )
		{
			h = (holdenum) m_EnumList.elementAt(k);
			System.out.println( h.showHolding() );
		}
	}
	
	/**
		@returns  a vector of strings with the enumeration level and chronological dates
		required for the display of this field
	*/
	public Vector getHoldDispVector( Vector v, boolean bSeparate )
			 throws milserholding.HoldingsFormatException
	{
		// First add the textual fields, they are fixed data
		holdenum h;
		// Each textual field shows its subfield contents except subfield 8, joined by spaces, or a
		// single space when nothing remains.
		StringBuffer buf = new StringBuffer();
		SubfieldSelector sflds = new SubfieldSelector();
		for ( int i = 0; i < m_Textuals.size(); i++ )
		{
			VarField fld = (VarField) m_Textuals.get(i);
			buf.setLength(0);
			sflds.setField( fld );
			while ( sflds.hasNext() )
			{
				Subfield sfld = (Subfield) sflds.next();
 				if ( sfld.getTag() == '8' )
 					continue;
 				if ( buf.length() > 0 )
 					buf.append(' ');
				buf.append(sfld.getContent());
			}
			sflds.close();
			if ( buf.length() == 0 )
				buf.append(" ");
			
 		    // A comma follows each textual entry unless it is the last entry of all.
 		    if ( i + 1 < m_Textuals.size() || m_EnumList.size() > 0 )
		    	buf.append(',');

 		    v.add(buf.toString() );
		}
		// Now add the enum fields
		for ( int k = 0; k < m_EnumList.size(); k++ )
		{
			h = (holdenum) m_EnumList.get(k);
			buf.setLength(0);
			buf.append(h.showHolding());
		    // The last enumeration gets a separator only when bSeparate; getGapSeparator picks ','
		    // over ';'.
		    if ( k + 1< m_EnumList.size() || bSeparate )
			{
		    	buf.append(h.getGapSeparator() ? ',' : ';' );
			}
		    v.add(buf.toString());
		}
		return v;
	}
}
