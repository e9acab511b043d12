/*
 * Defines a fixed set of coverage table columns. Each column pairs an internal name (returned by
 * toString), an optional display label and an integer type code. VALUES gives the ordered set that
 * the lookups and display-name lists scan. HOLDINGS and LINE_NUMBER are left out of VALUES, so
 * HOLDINGS is reached only through the overloads that add it explicitly, and LINE_NUMBER through
 * no lookup here. getColumn matches the name or the label ignoring case, while getType(String)
 * matches the internal name exactly.
 */
package com.taltalix.erm;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class CoverageColumn {
	public static final String VERSION = "$Id: CoverageColumn.java 16713 2008-02-06 17:58:56Z devuser $ $Rev: 16713 $ $Date: 2008-02-06 17:58:56 +0000 (Wed, 06 Feb 2008) $";

	// Column data types
	public final static int STRING = 0;
	/**
	 * The type codes form one series; STRING is also the fallback of getType(String). No column is
	 * constructed with USER_FIELD_COUNT as its type.
	 */
	public final static int TINYINT = 1;
	public final static int BIGINT = 2;
	public final static int TIMESTAMP = 3;
	public final static int USER_FIELD_COUNT = 4;

	public static final CoverageColumn UPDATE_TIME = new CoverageColumn("update_time", "Cov Load Time", TIMESTAMP);
	public static final CoverageColumn PROVIDER = new CoverageColumn("provider", "Resource", STRING);
	public static final CoverageColumn DISPLAY_TITLE = new CoverageColumn("display_title", "Display Title", STRING);
	public static final CoverageColumn TITLE = new CoverageColumn("title", "Title", STRING);
	public static final CoverageColumn ISSN = new CoverageColumn("issn", "ISSN", STRING);
	public static final CoverageColumn ISBN = new CoverageColumn("isbn", "ISBN", STRING);
	public static final CoverageColumn EISSN = new CoverageColumn("eissn", "EISSN", STRING);
	public static final CoverageColumn START_DATE = new CoverageColumn("start_date", "StartDate", STRING);
	public static final CoverageColumn END_DATE = new CoverageColumn("end_date", "EndDate", STRING);
	public static final CoverageColumn EMBARGO = new CoverageColumn("embargo", "Embargo", STRING);
	public static final CoverageColumn URL = new CoverageColumn("url", "URL", STRING);
	public static final CoverageColumn PUBLIC_NOTE = new CoverageColumn("public_note", "PublicNote", STRING);
	public static final CoverageColumn USER1 = new CoverageColumn("user1", "User1", STRING);
	public static final CoverageColumn USER2 = new CoverageColumn("user2", "User2", STRING);
	public static final CoverageColumn USER3 = new CoverageColumn("user3", "User3", STRING);
	public static final CoverageColumn USER4 = new CoverageColumn("user4", "User4", STRING);
	/**
	 * MATCH_ENTRY_ID and ACTIVE have no display label. The display-name lists omit them, and
	 * getColumn can find them only by internal name.
	 */
	public static final CoverageColumn MATCH_ENTRY_ID = new CoverageColumn("match_entry_id", BIGINT);
	public static final CoverageColumn ACTIVE = new CoverageColumn("active", TINYINT);
	public static final CoverageColumn ENUM_CAPTION1 = new CoverageColumn("enum_caption1", "EnumCaption1", STRING);
	public static final CoverageColumn ENUM_START1 = new CoverageColumn("enum_start1", "EnumStart1", STRING);
	public static final CoverageColumn ENUM_END1 = new CoverageColumn("enum_end1", "EnumEnd1", STRING);
	public static final CoverageColumn ENUM_CAPTION2 = new CoverageColumn("enum_caption2", "EnumCaption2", STRING);
	public static final CoverageColumn ENUM_START2 = new CoverageColumn("enum_start2", "EnumStart2", STRING);
	public static final CoverageColumn ENUM_END2 = new CoverageColumn("enum_end2", "EnumEnd2", STRING);
	public static final CoverageColumn ENUM_CAPTION3 = new CoverageColumn("enum_caption3", "EnumCaption3", STRING);
	public static final CoverageColumn ENUM_START3 = new CoverageColumn("enum_start3", "EnumStart3", STRING);
	public static final CoverageColumn ENUM_END3 = new CoverageColumn("enum_end3", "EnumEnd3", STRING);
	public static final CoverageColumn ENUM_CAPTION4 = new CoverageColumn("enum_caption4", "EnumCaption4", STRING);
	public static final CoverageColumn ENUM_START4 = new CoverageColumn("enum_start4", "EnumStart4", STRING);
	public static final CoverageColumn ENUM_END4 = new CoverageColumn("enum_end4", "EnumEnd4", STRING);
	public static final CoverageColumn ENUM_CAPTION5 = new CoverageColumn("enum_caption5", "EnumCaption5", STRING);
	public static final CoverageColumn ENUM_START5 = new CoverageColumn("enum_start5", "EnumStart5", STRING);
	public static final CoverageColumn ENUM_END5 = new CoverageColumn("enum_end5", "EnumEnd5", STRING);
	public static final CoverageColumn ENUM_CAPTION6 = new CoverageColumn("enum_caption6", "EnumCaption6", STRING);
	public static final CoverageColumn ENUM_START6 = new CoverageColumn("enum_start6", "EnumStart6", STRING);
	public static final CoverageColumn ENUM_END6 = new CoverageColumn("enum_end6", "EnumEnd6", STRING);
	public static final CoverageColumn ALT_LOOKUP = new CoverageColumn("alt_lookup", "AltLookup", STRING);
	public static final CoverageColumn INPUT_SOURCE = new CoverageColumn("input_source", "input_source", STRING);
	public static final CoverageColumn HOLDINGS = new CoverageColumn("holdings", "Holdings", STRING);
	/**
	 * Not in VALUES, so no getColumn overload returns it.
	 */
	public static final CoverageColumn LINE_NUMBER = new CoverageColumn("#", "#", STRING);

	/**
	 * Scan order for every lookup, where the first match wins; it is also the order of the
	 * display-name lists. INPUT_SOURCE and ALT_LOOKUP sit here in a different place than in the
	 * declarations.
	 */
	public static final CoverageColumn[] VALUES = {
		UPDATE_TIME,
		INPUT_SOURCE,
		PROVIDER,
		DISPLAY_TITLE,
		TITLE,
		ISSN,
		ISBN,
		EISSN,
		START_DATE,
		END_DATE,
		EMBARGO,
		URL,
		PUBLIC_NOTE,
		USER1,
		USER2,
		USER3,
		USER4,
		MATCH_ENTRY_ID,
		ACTIVE,
		ALT_LOOKUP,
		ENUM_CAPTION1,
		ENUM_START1,
		ENUM_END1,
		ENUM_CAPTION2,
		ENUM_START2,
		ENUM_END2,
		ENUM_CAPTION3,
		ENUM_START3,
		ENUM_END3,
		ENUM_CAPTION4,
		ENUM_START4,
		ENUM_END4,
		ENUM_CAPTION5,
		ENUM_START5,
		ENUM_END5,
		ENUM_CAPTION6,
		ENUM_START6,
		ENUM_END6
	};

	private final String m_sName;
	/**
	 * Null for columns built with the two-argument constructor.
	 */
	private final String m_sDisplay;
	private final int m_nType;

	// ///////////////////////////////////////////////////////////
	private CoverageColumn(String sName, String sDisplay, int nType) {
		m_sName = sName;
		m_sDisplay = sDisplay;
		m_nType = nType;
	}

	// ///////////////////////////////////////////////////////////
	private CoverageColumn(String sName, int nType) {
		m_sName = sName;
		m_sDisplay = null;
		m_nType = nType;
	}

	// ///////////////////////////////////////////////////////////
	public static CoverageColumn getColumn(String name) {
		// For each column in turn, the internal name is tested before the label, ignoring case.
		// For example, "STARTDATE" returns START_DATE through its label "StartDate". A null label
		// never matches, and name must be non-null or the call throws NullPointerException.
		for (int i = 0; i < VALUES.length; i++)
			if (name.equalsIgnoreCase(VALUES[i].toString())) {
				return VALUES[i];
			} else if (name.equalsIgnoreCase(VALUES[i].getDisplay())) { return VALUES[i]; }
		return null;
	}

	// ///////////////////////////////////////////////////////////
	public static CoverageColumn getColumn(String name, boolean bAll) {
		// Same scan as getColumn(String), followed by one extra test against HOLDINGS, which
		// VALUES leaves out.
		for (int i = 0; i < VALUES.length; i++)
			if (name.equalsIgnoreCase(VALUES[i].toString())) {
				return VALUES[i];
			} else if (name.equalsIgnoreCase(VALUES[i].getDisplay())) { return VALUES[i]; }

		if (name.equalsIgnoreCase(HOLDINGS.toString()) || name.equalsIgnoreCase(HOLDINGS.getDisplay()))
			return HOLDINGS;

		return null;
	}

	// ///////////////////////////////////////////////////////////
	public int getType() {
		return m_nType;
	}

	// ///////////////////////////////////////////////////////////
	// Returns the integer representing the type of column based
	// on the column name
	public int getType(String s) {
		// Case-sensitive match on the internal name only. "match_entry_id" gives BIGINT, while
		// "Match_Entry_Id", a display label or an unknown name all fall back to STRING.
		for (int i = 0; i < VALUES.length; i++)
			if (s.equals(VALUES[i].toString()))
				return VALUES[i].getType();

		return STRING;
	}
	// ///////////////////////////////////////////////////////////

	public String toString() {
		return m_sName;
	}

	// ///////////////////////////////////////////////////////////
	public String getDisplay() {
		return m_sDisplay;
	}

	// ///////////////////////////////////////////////////////////
	// Provides a list of all display names of the columns
	public static List getColumnDisplayNames() {
		if (VALUES.length <= 0)
			return null;

		// Builds a new list on each call, in VALUES order, skipping null labels. The 38 entries of
		// VALUES yield 36 labels.
		List columns = new ArrayList();

		for (int i = 0; i < VALUES.length; i++)
		{
			String sDisplay = VALUES[i].getDisplay();

			if(sDisplay != null)
				columns.add(VALUES[i].getDisplay());
		}

		return columns;
	}
	
	// ///////////////////////////////////////////////////////////
	// Provides a list of all display names of the columns
	public static List getColumnDisplayNames(boolean bAll) {

		// Same scan as the no-argument version, then HOLDINGS's label is appended last, giving 37
		// entries.
		List columns = new ArrayList();

		for (int i = 0; i < VALUES.length; i++)
		{
			String sDisplay = VALUES[i].getDisplay();

			if(sDisplay != null)
				columns.add(VALUES[i].getDisplay());
		}

		//Add holdings
		columns.add(HOLDINGS.getDisplay());

		return columns;
	}

	/**
	 * Returns true if the list has the given column
	 */
	public static boolean listContains(Vector list, String column) {
		// Each element is cast to String, so any other element type throws ClassCastException. The
		// comparison is case-sensitive, unlike getColumn.
		for (ListIterator iter = list.listIterator(); iter.hasNext();) {
			String s = (String) iter.next();
			if (s.equals(column))
				return true;
		}

		return false;
	}
}
