package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.Segment;

/**
 * Implements a MARC to PatFormat Tag Conversion Table
 */

public class m2btab {

	private static Set m_Filenames = new HashSet();
	private static Map m_Cache = new Hashtable(13);
	private static int DONATION_MARC_TAG = 921;

	private String m_sSuffix;
	private java.util.List m_Entries;

	private m2btab(String sSuffix, java.util.List lines) {
		m_sSuffix = sSuffix;
		// Entries keep the order of the file lines, which sets the match priority in getTag.
		m_Entries = new Vector(lines.size());

		Iterator i = lines.iterator();
		while (i.hasNext()) {
			m_Entries.add(new m2btab.Entry((String) i.next()));
		}
	}

	public static m2btab getFile(WorkRec rec, String sName) {
		if (rec == null) {
			return null;
		}
		return getFile(rec.getDocument(), sName);
	}

	public static m2btab getAuthFileFromEo(WorkRec rec, String sName) {

		StringBuffer buf;
		RecordDocument doc;
		String sSuffix;
		m2btab m2b, m2btab1;
		List lines;

		if (rec == null || sName == null || sName.hashCode() == 0) {
			return null;
		}

		buf = new StringBuffer();
		doc = rec.getDocument();

		RecordType rectype = (doc != null ? doc.getRecordType()
			: null);

		if (rectype == RecordType.AUTHORITY) {
			buf.setLength(0);
			buf.append(sName);
			sSuffix = buf.toString();

			// Here the name is used directly as the suffix, without the heading or MARC type
			// lookup used by getFile.
			if (suffixExists(sSuffix)) {
				synchronized (m2btab.class) {
					m2b = (m2btab) m_Cache.get(sSuffix);
					if (m2b == null) {
						lines = milstdprotocol.getM2btabFile(sSuffix);
						m2b = new m2btab(sSuffix, lines);
						m_Cache.put(sSuffix, m2b);
					}
					m2btab1 = m2b;
				}
				return m2btab1;
			}
		}
		return null;
	}

	/**
	 * Factory method, returns a mapping suited for the given record document.
	 * The mapping is based on the name of the mapping file which is built from
	 * the arguments. Loaded mappings are cached by their suffix.
	 *
	 * @param doc The record document.
	 * @param sName Qualifier used for finding the file; may be null.
	 * @return m2btab Returns null when the file can't be found.
	 */
	public static m2btab getFile(RecordDocument doc, String sName) {

		/*
		 * define variables
		 */
		StringBuffer buf = new StringBuffer();
		String sSuffix;
		m2btab m2b, m2btab1;
		List lines;

		/*
		 * initialize variables
		 */

		sSuffix = getSuffix(doc, sName);
		// No matching file exists, so no mapping is loaded or cached.
		if (sSuffix == null) {
			return null;
		}

		/*
		 * execute
		 */

		synchronized (m2btab.class) {
			// The check and the load happen under the class lock, so each suffix is read and
			// cached only once. The lock is held while the file is fetched.
			m2b = (m2btab) m_Cache.get(sSuffix);
			if (m2b == null) {
				lines = milstdprotocol.getM2btabFile(sSuffix);
				m2b = new m2btab(sSuffix, lines);
				m_Cache.put(sSuffix, m2b);
			}

			m2btab1 = m2b;
		}

		return m2btab1;
	}

	private static String getSuffix(RecordDocument doc, String sName) {

		/*
		 * define variables
		 */
		StringBuffer buf = new StringBuffer();
		VarField fld;
		FieldSelector sel;
		String sExt; // An informational field. Field extension.
		String sSuffix; // The extension derived from the MARC type.
		int mtag;
		char tag, marcType;

		/*
		 * initialize variables
		 */

		RecordType rectype = (doc != null ? doc.getRecordType()
			: null);

		/*
		 * execute
		 */

		if (rectype == RecordType.BIB) {
			/*
			 * Candidates in order: name.ext, type.ext, ext (when the MARC
			 * type has an extension), then name, type and finally "".
			 */

			sSuffix = getMARCTypeExtension(doc);
			// The candidates are tried from most to least specific, and the first existing file
			// wins.
			if (sSuffix != null) {
				if (sName != null) {
					buf.append(sName);
					buf.append('.');
					buf.append(sSuffix);
					if (suffixExists(buf.toString())) {
						return buf.toString();
					}
				}

				buf.setLength(0);
				buf.append(rectype.getIdentifier());
				buf.append('.');
				buf.append(sSuffix);
				if (suffixExists(buf.toString())) {
					return buf.toString();
				}

				buf.setLength(0);
				buf.append(sSuffix);
				if (suffixExists(buf.toString())) {
					return buf.toString();
				}
			}

			if (sName != null) {
				buf.setLength(0);
				buf.append(sName);
				if (suffixExists(buf.toString())) {
					return buf.toString();
				}
			}

			buf.setLength(0);
			buf.append(rectype.getIdentifier());
			if (suffixExists(buf.toString())) {
				return buf.toString();
			}

			if (suffixExists("")) {
				return "";
			}

		} else if (rectype == RecordType.AUTHORITY) {

			/*
			 * The heading field decides between "anam" and "asub".
			 * Candidates in order: heading.ext, type.ext (when the MARC
			 * type has an extension), then heading and type.
			 */

			marcType = FieldUtils.getMARCType(doc);
			sel = FieldSelector.getVarFields("atdj");
			sel.setDocument(doc);
			while (sel.hasNext()) {
				fld = (VarField) sel.next();
				mtag = fld.getMARCTag();

				/*
				 * For MARC types u and c the heading is a 2xx field;
				 * otherwise a 1xx field, or the donation tag when the MARC
				 * type is blank.
				 */
				if (isAuthorityHeading(marcType, mtag)) {
					tag = fld.getTag();
					// Only the first heading field decides the value. If no field qualifies, sExt
					// stays "" and the heading candidates are skipped.
					buf.append((tag == 'a' || tag == 't' ? "anam"
						: "asub"));
					break;
				}
			}
			sExt = buf.toString();

			sSuffix = getMARCTypeExtension(doc);
			if (sSuffix != null) {

				if (sExt != null) {
					buf.setLength(0);
					buf.append(sExt);
					buf.append('.');
					buf.append(sSuffix);
					if (suffixExists(buf.toString())) {
						return buf.toString();
					}
				}

				buf.setLength(0);
				buf.append(rectype.getIdentifier());
				buf.append('.');
				buf.append(sSuffix);
				if (suffixExists(buf.toString())) {
					return buf.toString();
				}
			}

			// An empty heading is not looked up, so the bare "m2btab" file is never chosen for
			// authority records.
			if (sExt.length() > 0 && suffixExists(sExt)) {
				return sExt;
			}

			buf.setLength(0);
			buf.append(rectype.getIdentifier());
			if (suffixExists(buf.toString())) {
				return buf.toString();
			}

			return null;

		} else if (sName != null) {
			// Item and checkin records need a name and try only "name.identifier". Without a name,
			// or for other record types, the result is null.
			if (rectype == RecordType.ITEM
				|| rectype == RecordType.CHECKIN) {
				buf.append(sName);
				buf.append('.');
				buf.append(rectype.getIdentifier());
				if (suffixExists(buf.toString())) {
					return buf.toString();
				}
			}

			return null;
		}

		return null;
	}

	private static boolean isAuthorityHeading(char marcType, int mtag) {

		// For MARC types u and c, only 2xx tags qualify. Otherwise 1xx tags qualify, and the
		// donation tag qualifies only when the type is blank.
		if (marcType == 'u' || marcType == 'c') {
			return (mtag >= 200 && mtag < 300);
		}
		if ((mtag >= 100) && (mtag < 200)) {
			return true;
		}
		return ((marcType == ' ') && (mtag == DONATION_MARC_TAG));
	}

	private static String getMARCTypeExtension(RecordDocument doc) {

		/*
		 * define variables
		 */
		String sExt = null;

		/*
		 * execute
		 */

		switch (FieldUtils.getMARCType(doc)) {

		// Only MARC types u, c and k have an extension. For any other type the result is null, and
		// the callers skip their extension candidates.
		case 'u':
			sExt = "uni";
			break;

		case 'c':
			sExt = "chi";
			break;

		case 'k':
			sExt = "uk";
			break;

		default:
			sExt = null;
		}

		return sExt;
	}

	private static boolean suffixExists(String sSuffix) {

		/*
		 * define variables
		 */
		StringBuffer buf = new StringBuffer();

		/*
		 * execute
		 */

		synchronized (m2btab.class) {
			// The filename list is loaded lazily on first use. If it comes back empty, it is
			// requested again on the next call.
			if (m_Filenames.isEmpty()) {
				m_Filenames.addAll(milstdprotocol
					.getM2btabFilenames());
			}
		}

		buf.append("m2btab");
		// An empty suffix maps to the bare name "m2btab". A suffix of "x.uni" maps to
		// "m2btab.x.uni".
		if (sSuffix.length() > 0) {
			buf.append('.');
			buf.append(sSuffix);
		}

		return m_Filenames.contains(buf.toString());
	}

	public static String getFilename(String sSuffix) {

		/*
		 * define variables
		 */
		StringBuffer buf = new StringBuffer();

		/*
		 * execute
		 */

		buf.append("m2btab");
		if (sSuffix.length() > 0) {
			buf.append('.');
			buf.append(sSuffix);
		}

		return buf.toString();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("m2btab file[");
		buf.append(getFilename(getSuffix()));
		buf.append("]");
		return buf.toString();
	}

	public String getSuffix() {
		return m_sSuffix;
	}

	public Iterator iterator() {
		return m_Entries.iterator();
	}

	public char getTag(VarField fld) {

		/*
		 * define variables
		 */
		Segment mtag;

		/*
		 * execute
		 */

		mtag = FieldUtils.getMARCInfo(fld);
		// Returns 0 when the field has no MARC info.
		return (mtag != null ? getTag(mtag) : (char) 0);
	}

	public char getTag(Segment mtag) {

		/*
		 * define variables
		 */
		Entry entry;
		Iterator i;
		char tag;

		/*
		 * execute
		 */

		tag = 0;
		i = iterator();

		while (i.hasNext()) {
			entry = (Entry) i.next();
			// Only entries with offset 0 count. The first match in file order wins, and 0 means
			// there was no match.
			if (entry.matchesMARC(mtag) && entry.getOffset() == 0) {
				tag = entry.getTag();
				break;
			}
		}

		return tag;
	}

	// ======================================================================

	/**
	 * Encapsulates a line from the m2btab configuration files.
	 */

	public static class Entry {

		public static final char DELIMITER = '|';

		/*
		 * Data Members
		 */
		public MARCMatcher m_Matcher;
		public String m_sNewMARCTag = "";
		public int m_nOffset;
		public char m_cRectype, m_cTag;

		/*
		 * Constructor
		 */

		private Entry(String line) {

			/*
			 * Define variables
			 */
			int i = 1;
			int start = 0;
			int end = -1;
			boolean more = true;

			/*
			 * Execute
			 */

			while (more) {

				/*
				 * advance to next field
				 */
				start = end + 1;
				// Fields are split on '|' and numbered from 1. Fields 3 and 5 are skipped, and
				// parsing stops after field 7. For example, "100|245||2||b|a" gives matcher "100",
				// new tag "245", offset 2, record type 'b' and tag 'a'.
				end = line.indexOf(DELIMITER, start);

				/*
				 * Reset 'end' to end of string
				 */
				if (end < 0) {
					// The last field runs to the end of the line. When fields are missing, the
					// members keep their defaults: offset 0 and chars 0.
					end = line.length();
					more = false;
				}

				/*
				 * process i'th field
				 */
				switch (i) {
				case 1:
					m_Matcher = new MARCMatcher(line.substring(
						start, end));
					break;

				case 2:
					m_sNewMARCTag = new String(line.substring(
						start, end));
					break;

				case 4:
					try {
						m_nOffset = Integer.parseInt(line
							.substring(start, end));
					} catch (NumberFormatException e) {
						System.err
							.println("m2btab:syntax error in '"
								+ line + "'");
					}
					break;

				case 6:
					m_cRectype = (start < end) ? line
						.charAt(start) : (char) 0;
					break;

				case 7:
					m_cTag = (start < end) ? line.charAt(start)
						: (char) 0;
					more = false;
					break;
				}

				i++;

			} // end-while (more)
		}

		/*
		 * Methods
		 */

		public boolean matchesMARC(Segment txt) {
			return m_Matcher.matches(txt);
		}

		public char getTag() {
			return m_cTag;
		}

		public int getOffset() {
			return m_nOffset;
		}
	}
}
