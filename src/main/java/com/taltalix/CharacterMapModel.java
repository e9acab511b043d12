/*
 * Serves a character map as a table with one label column and 16 character columns, so each row
 * holds 16 consecutive characters. A map is either a contiguous Unicode range from m_cStart to
 * m_cEnd, or, when m_bMarc8 is set, the shared list of MARC-21 characters. The static fields are
 * set in textual order at class load: the chart list becomes standardMaps, with the MARC-8 map
 * appended last, and the MARC-21 list fills marc21Entries. getTablePoint turns typed hex digits
 * into a cell. Separate static helpers lazily load a diacritic list that maps characters to UTF-8
 * byte lengths.
 */
package com.taltalix;

import com.taltalix.text.chars.CharacterUtils;
import com.taltalix.util.iiitok;

import java.awt.Point;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Model used to display a character map table, either a Unicode
 * range or the MARC-8 character list.
 */
public class CharacterMapModel extends BasicTableModel {

	public static CharacterMapComparator charMapComparator = new CharacterMapComparator();
	public static UnicodeCharts unicodeCharts = new UnicodeCharts();
	/**
	 * Copies the array built by unicodeCharts, so unicodeCharts must be declared above this line.
	 */
	public static CharacterMapModel[] standardMaps = unicodeCharts.standardMaps;

	public static final String MARC_8_PLUS = "MARC-8 Plus!";
	private static Marc21Characters Marc21Characters = new Marc21Characters();
	/**
	 * Null when the MARC-21 list failed to load, which isAvailable reports.
	 */
	private static Vector marc21Entries = Marc21Characters.marc21Entries;

	public static final milstring m_String =  milstring.getInstance();
	private String m_sName;
	private char m_cStart;
	private char m_cEnd;
	private boolean m_bMarc8;
	/**
	 * Both caches stay null until first use and are then filled by initDiacUTF8Entries.
	 */
	private static volatile Collection UTF8_CHARS;
	private static volatile HashMap UTF8_LENGTHS;
	
	protected CharacterMapModel() {}
	
	public CharacterMapModel(char cStart, char cEnd) {
		m_cStart = cStart;
		m_cEnd = cEnd;
	}
	
	public CharacterMapModel(char cStart, char cEnd, String sName, boolean bMarc8) {
		this(cStart, cEnd);
		m_sName = sName;
		m_bMarc8 = bMarc8;
	}
	
	public static boolean isAvailable() {
		if (standardMaps.length == 0 || marc21Entries == null)
			return false;
		return true;
	}	

	public String toString() {
		return m_String.getString(m_sName);
	}
	
	/**
	 * sBuf holds the hex digits typed so far; returning null without clearing it waits for more
	 * digits. The Point carries the row in x and the column in y.
	 */
	public Point getTablePoint(StringBuffer sBuf) {
		String sKey = sBuf.toString();
		for (int i = 0; i < sKey.length(); i++) {
			char c = sKey.charAt(i);
			// Any non-hex character discards the whole typed key.
			if (Character.digit(c, 16) == -1) {
				sBuf.setLength(0);
				return null;
			}
		}
		if (m_bMarc8) {
			if (sKey.length() < 2)
				return null;
			// Tables of more than 10 rows label rows with two digits, so two typed digits are not
			// yet a full key.
			if ((sKey.length() == 2) && (getRowCount() > 10))
				return null;
			int nRow = 0;
			int nCol = 0;
			// The leading digits give the decimal row and the last hex digit gives the column;
			// "123" yields row 12, column 0x3 + 1 = 4.
			nRow = Integer.parseInt(sKey.substring(0, sKey.length() - 1));
			nCol = Integer.parseInt(sKey.substring(sKey.length() - 1,
					sKey.length()), 16) + 1;
			return new Point(nRow, nCol);
		}
		else {
			if (sKey.length() != 4)
				return null;
			int n = Integer.parseInt(sKey, 16);
			// A code above the range can never match, so the buffer is cleared; a code below the
			// range keeps the digits.
			if (n < m_cStart || n > m_cEnd) {
				if (n > m_cEnd) {
					sBuf.setLength(0);
				}
				return null;
			}
			// Code "0041" in a map starting at 0x0040 gives index 1, which is row 0, column 2.
			return valueToPoint(n - m_cStart);
		}
	}

	public Object getActualValueAt(int row, int column) {
		if (column == 0) {
			if (m_bMarc8) {
				String sRow;
				// Zero-pads single-digit labels so they match the two-digit keys that
				// getTablePoint expects.
				if ((getRowCount() > 10) && (row < 10))
					sRow = ("0" + Integer.toString(row));
				else
					sRow = Integer.toString(row);
				return sRow;
			}
			else {
				// The row label is the code's leading hex digits: start 0x0400, row 2 gives 0x42,
				// padded to "042".
				int nIntRep = (m_cStart / 16) + row;
				String s = Integer.toHexString(nIntRep);
				while (s.length() < 3)
					s = "0" + s;
				return s;
			}
		}
		return new Character(pointToChar(row, column));
	}
	
	public Class getColumnClass(int col) {
		if (col == 0) {
  			return Number.class;
		}
		return String.class;
	}
	
	public int getColumnCount() {
		// One label column plus one column per hex digit 0 to f.
		return 17;
	}

	public int getActualRowCount() {
		// Rounds up to whole rows; 130 MARC entries need 9 rows.
		return (getSize() + 15) / 16;
	}
	
	public String getColumnName(int column) {
		if (column == 0) {
			return "";
		}
		// Character columns 1 to 16 are headed "0" to "f".
		return Integer.toHexString(column - 1);
	}
	
	public char pointToChar(int row, int column) {
		if (m_bMarc8) {
			int i = row*16 + (column-1);
			if (i > marc21Entries.size() - 1)
				return (char) 0;
			Character c = (Character) marc21Entries.elementAt(i); 
			return c.charValue(); 
		}
		else {
			// Start 0x0400, row 1, column 3 gives 0x0400 + 16 + 2 = 0x0412.
			return (char)(m_cStart + (row*16 + (column-1)));
		}
	}
	
	private int getSize() {
		if (m_bMarc8) {
			return marc21Entries.size();
		}
		else {
			// Counts the range inclusively, so 0x0400 to 0x04FF gives 256.
			return (m_cEnd - m_cStart) + 1;
		}
	}
	
	private String getStringForm(char c, int nPad) {
		String s = Integer.toHexString(c);
		while (s.length() < nPad) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * Inverse of the index used by pointToChar: index 35 gives row 2, column 4.
	 */
	public Point valueToPoint(int nIndex) {
		int nCol = (nIndex % 16) + 1;
		int nRow = (nIndex) / 16;
		return new Point(nRow, nCol);
	}

	public static boolean getDiacriticOnFile(Character diacChar) {
		// When Unicode is stored, every character counts as on file.
		if(CharacterUtils.isStoreUnicode()) {
			return true;
		}
		// printable ASCII range is always on file
		Character beginStandardAscii = new Character((char) 0x20);
		Character endStandardAscii   = new Character((char) 0x7e);
		return getDiacUTF8Entries().contains(diacChar) || 
			(diacChar.compareTo(beginStandardAscii) >= 0 && diacChar.compareTo(endStandardAscii) <= 0);
	}

	public static int getDiacUTF8Length(Character c) {
		if (UTF8_LENGTHS == null)
			initDiacUTF8Entries();
		String length = (String) UTF8_LENGTHS.get(c);
		if (length == null)
			return 1;
		// A non-numeric length here throws NumberFormatException; getDiacUTF8TranslatedLength
		// returns 1 instead.
		return Integer.parseInt(length);
	}

	public static int getDiacUTF8TranslatedLength(Character c) {
		if (UTF8_LENGTHS == null)
			initDiacUTF8Entries();
		int cUTF8Length;

		String length = (String) UTF8_LENGTHS.get(c);
		if (length == null){
			return 1;
		}

		try{
			cUTF8Length = Integer.parseInt(length);
		}catch(NumberFormatException e){
			return 1;
		}
		return cUTF8Length;
	}

	private static Collection getDiacUTF8Entries() {
		if (UTF8_CHARS == null)
			initDiacUTF8Entries();
		return UTF8_CHARS;
	}
		
	/**
	 * Each non-empty line is split on "|". The first character of the first token becomes the key,
	 * and the second token, if present, is stored unparsed as its length. Lines with an empty
	 * first token are skipped.
	 */
	private static synchronized void initDiacUTF8Entries() {
		HashSet chars = new HashSet();
		HashMap lengths = new HashMap();

		List diacFile = milstdprotocol.getDiacutf8();
		for (Iterator i = diacFile.iterator(); i.hasNext(); ) {
			String s = (String) i.next();
			if (s.length() == 0)
				continue;
			iiitok t = new iiitok(s, "|");
			if (t.hasMoreTokens()) {
				s = t.nextToken();
				if (s.length() == 0) continue;
				Character c = new Character(s.charAt(0));
				chars.add(c);
				if (t.hasMoreTokens()) {
					lengths.put(c, t.nextToken());
				}
			}
		}
		// The fields are assigned only after both collections are complete, so a reader never sees
		// a partly filled set or map.
		UTF8_LENGTHS = lengths;
		UTF8_CHARS = chars;
	}

	/**
	 * Orders character maps by their display names, ignoring case.
	 */
	static class CharacterMapComparator implements Comparator {

		public CharacterMapComparator() {
		}

		public int compare(Object O1, Object O2) {
			// Compares the display names from toString, so the maps sort by their localized names.
			return O1.toString().compareToIgnoreCase(O2.toString());
		}

		public boolean equals(Object O1) {
			return O1 instanceof CharacterMapComparator;
		}
	}
	
	/**
	 * Inner static helper class that loads the Unicode chart list.
	 * Maintains the static Unicode Chart maps
	 */
	private static class UnicodeCharts {

		CharacterMapModel[] standardMaps;
		
		/**
		 * Each line that does not start with "#" reads "name|startHex|endHex". If a line holds
		 * more tokens, the loop keeps only the last group of three. Lines without tokens are
		 * skipped. On load failure the array is empty, and the MARC-8 map is not added either.
		 */
		private UnicodeCharts() {
			List unicodecharts = null;
			char dummyBegin = (char) 0xc000, dummyEnd = (char) 0xc800;
			unicodecharts = milstdprotocol.getUnicodecharts();
			if (unicodecharts == null) {
				iiilog.sysprint("unicodecharts loading failed");
				standardMaps = new CharacterMapModel[0];
				return; // nothing initialized, problem
			}
			Vector unicodemaps = new Vector(unicodecharts.size());
			String entry = "";
			String mapName = "";
			String work = "";
			CharacterMapModel model = null;
			int range = 0;
			char beginRange = 0, endRange = 0; // Unicode range expected
			String sWork = "";
			
			for (Iterator iter = unicodecharts.iterator(); iter.hasNext(); ) {
				entry = (String) iter.next();
				if (entry.startsWith("#"))
					continue;
				StringTokenizer tokens = new StringTokenizer(entry, "|");
				if (!tokens.hasMoreTokens())
					continue;
				while (tokens.hasMoreTokens()){
					mapName = tokens.nextToken();
					sWork = tokens.nextToken();
					range = Integer.parseInt(sWork, 16); // start of the range
					beginRange = (char) range;
					sWork = tokens.nextToken();
					range = Integer.parseInt(sWork, 16); // end of the range
					endRange = (char) range;
				}
				model =
					new CharacterMapModel(
						beginRange,
						endRange,
						mapName,
						false);
				unicodemaps.addElement(model);
			}
			// now add our special map for MARC21 characters
			model =
				new CharacterMapModel(
					dummyBegin,
					dummyEnd,
					milstring.getInstance().getString(MARC_8_PLUS),
					true);
			unicodemaps.addElement(model);

			unicodemaps.trimToSize();
			standardMaps = new CharacterMapModel[unicodemaps.size()];
			unicodemaps.copyInto(standardMaps);

			// got everything, no longer used
			unicodemaps = null;
			unicodecharts = null;
		}
	}

	/**
	 * Helper class holding the static list of MARC21 characters.
	 */
	private static class Marc21Characters {

		Vector marc21Entries;

		private Marc21Characters() {
			List protoEntries = milstdprotocol.getMarc21Characters();
			if (protoEntries == null) {
				iiilog.sysprint("marc21Characters loading failed");
				marc21Entries = null;
				return; // nothing initialized, problem
			}
			marc21Entries = new Vector(protoEntries.size());
			String entry = "";
			int work = 0;
			char marc21Entry = (char) 0;
			for (Iterator iter = protoEntries.iterator(); iter.hasNext(); ) {
				entry = (String) iter.next();
				if (entry.startsWith("#"))
					continue;
				// Each line that does not start with "#" is one hex code, and the order of the
				// lines sets the cell order.
				work = Integer.parseInt(entry, 16);
				marc21Entry = (char) work;
				marc21Entries.addElement(new Character(marc21Entry));
			}
		}
	}
}
