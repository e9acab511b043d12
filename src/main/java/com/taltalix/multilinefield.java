package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.text.VarField;
import com.taltalix.util.iiithread;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Multi-line field definitions loaded from the server. The
 * "fields" are one or more repeated instances of some datafield.
 *
 * The information herein consists of:<ul>
 * <li>record type
 * <li>datafield tag
 * <li>varfield delimiter
 * <li>number of lines to display in the ui
 * <li>labels to put on each line of the repeated datafield
 * <li>whether the fields are collapsed vertically
 * </ul>
 * */
public class multilinefield {

	/**
	 * A single multi-line field entry.
	 */
	public static class Entry {
		private RecordType m_Rectype;
		private char m_cTag;
		private char m_cDelimiter;
		private int m_nDefaultLines;
		private String m_saLabels[];
		private boolean m_bCollapse;

		private Entry(List list) {
			// The list needs at least MAX_LABELS + 4 = 10 items: record type, tag, delimiter,
			// default lines and six labels. An optional eleventh item holds the collapse flag.
			if (list == null || list.size() < MAX_LABELS + 4) {
				throw new IllegalArgumentException("entry's list is " + list);
			}

			int i = 0;
			String s = (String) list.get(i++);
			try {
				m_Rectype = RecordType.getRecordType(s);
			} catch (RecordType.UnknownRecordType e) {
				throw new IllegalArgumentException("unknown record type: " + e);
			}

			s = (String) list.get(i++);
			if (s.length() < 1) {
				throw new IllegalArgumentException("tag is empty");
			}
			// Only the first character is kept, so "ab" becomes 'a'.
			m_cTag = s.charAt(0);

			s = (String) list.get(i++);
			if (s.length() < 1) {
				throw new IllegalArgumentException("delimiter is empty");
			}
			m_cDelimiter = s.charAt(0);

			s = (String) list.get(i++);
			try {
				// A non-numeric count becomes an IllegalArgumentException, so the loader skips
				// this entry.
				m_nDefaultLines = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(e.toString());
			}

			m_saLabels = new String[MAX_LABELS];
			for (int j = 0, len = m_saLabels.length; j < len; j++) {
				m_saLabels[j] = (String) list.get(i++);
			}

			// Collapse is on only when the eleventh item is exactly "true"; without that item it
			// stays false.
			if (i < list.size()) {
				s = (String) list.get(i++);
				m_bCollapse = (s != null && s.equals("true"));
			}
		}

		/**
		 * A locally added entry shows one line, and all its labels are null, which getLabel
		 * reports as "".
		 */
		private Entry(RecordType rectype, char tag, char delimiter) {
			m_Rectype = rectype;
			m_cTag = tag;
			m_cDelimiter = delimiter;
			m_nDefaultLines = 1;
			m_saLabels = new String[MAX_LABELS];
		}

		/**
		 * Get the delimiter for the field.
		 */
		public char getDelimiter() {
			return m_cDelimiter;
		}

		/**
		 * Get the default number of lines that should be displayed in the UI.
		 */
		public int getDefaultLines() {
			return m_nDefaultLines;
		}

		/**
		 * Get the i'th label, or "" if none exists.
		 */
		public String getLabel(int i) {
			// An index past the label array or a null label gives "". A negative index throws.
			String label = (i < m_saLabels.length) ? m_saLabels[i]
					: null;

			return (label != null) ? label : "";
		}

		/**
		 * Get whether the fields are to be collapsed vertically
		 */
		public boolean isCollapse() {
			return m_bCollapse;
		}

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("multilinefield.Entry[");
			buf.append(m_Rectype);
			buf.append(',');
			buf.append(m_cTag);
			buf.append(',');
			buf.append(m_cDelimiter);
			buf.append(',');
			buf.append(m_nDefaultLines);
			buf.append(',');
			for (int i = 0; i < MAX_LABELS; i++) {
				buf.append(m_saLabels[i]);
				if (i + 1 < MAX_LABELS) {
					buf.append(',');
				}
			}
			buf.append(',');
			buf.append(m_bCollapse);
			buf.append(']');
			return buf.toString();
		}

	}

	/**
	 * Wrapper class for a composite key, used to implement semantic equality.
	 */
	private static class LookupKey {
		private RecordType rectype;
		private char tag;

		private LookupKey(RecordType rectype, char tag) {
			this.rectype = rectype;
			this.tag = tag;
		}

		public boolean equals(Object o) {
			if (!(o instanceof LookupKey)) {
				return false;
			}

			LookupKey key = (LookupKey) o;
			// Record types match only when both keys hold the same RecordType object.
			return (rectype == key.rectype && tag == key.tag);
		}

		public int hashCode() {
			// The hash uses the same two parts as equals, so equal keys always hash alike.
			return rectype.hashCode() + tag;
		}
	}

	/** the max number of labels defined by the ui. */
	private static int MAX_LABELS = 6;

	/** the sole instance of this class. */
	private static multilinefield m_instance;

	/**
	 * Get the one and only m_instance of this class.
	 */
	private static synchronized multilinefield getInstance() {
		// getInstance is synchronized, so only one instance, and one loader thread, is ever
		// created.
		if (m_instance == null) {
			m_instance = new multilinefield();
		}
		return m_instance;
	}

	/**
	 * The server-side data that we gather from the server
	 * and store permanently, referencing it many times.
	 */
	private Map m_entries; // (RecordType,char) => Entry

	/**
	 * A private lock object used to synchronize access to the initted boolean.
	 */
	private static final LockObject m_Lock = new LockObject();

	private static class LockObject {
		private boolean initted = false;
	}

	/**
	 * Private constructor for singleton pattern.
	 */
	private multilinefield() {
		initialize();
	}

	/**
	 * Asynchronously initialize all data in this helper class. This method does
	 * time-consuming work (a server request), so the
	 * work is done in its own thread, allowing the caller to do other useful
	 * work. Don't call this more than once.
	 */
	private void initialize() {
		synchronized (m_Lock) {
			if (m_Lock.initted) {
				return;
			}
		}

		new iiithread("load-multilinefield") {
			public void run() {
				// Loading runs while holding the lock, so waiters in checkInit block until it
				// finishes. initted is set even after a failed load, which leaves an empty map
				// instead of a hang.
				synchronized (m_Lock) {
					if (!m_Lock.initted) {
						try {
							loadMultiLineField();
						} finally {
							m_Lock.initted = true;
							m_Lock.notifyAll();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * A blocking call that waits until initialization is complete. This method
	 * doesn't return until initialize()-initiated initialization is complete.
	 */
	private void checkInit() {
		synchronized (m_Lock) {
			while (!m_Lock.initted) {
				try {
					// Each wakeup, or a swallowed interruption, checks initted again.
					m_Lock.wait();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Initialize this helper class.
	 */
	private void loadMultiLineField() {
		/* (RecordType,datafield tag) => Entry */
		m_entries = new Hashtable(11);

		/* Send a request to the MilServer */
		Map response = milstdprotocol.getMultiLineField();
		// With no response the map stays empty, so every lookup returns null.
		if (response == null) {
			System.err.println("multilinefield: couldn't load");
			return;
		}

		/* How many lines did we get back? */
		int cnt = 0;
		String s = (String) response.get("count");
		// A missing or non-numeric count means no entries are read.
		if (s != null) {
			try {
				cnt = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				System.err.println("multilinefield: invalid count '" + s + "'");
				cnt = 0;
			}
		}

		/* Fill instance variables with line data. */
		for (int i = 0; i < cnt; i++) {
			Entry entry;
			try {
				// Entries arrive under the keys "entry0", "entry1", and so on. A malformed one is
				// logged and skipped.
				entry = new Entry((List) response.get("entry" + i));
			} catch (IllegalArgumentException e) {
				System.err.println("multilinefield: error parsing line " + i
						+ ": " + e.getMessage());
				continue;
			}

			LookupKey key = new LookupKey(entry.m_Rectype, entry.m_cTag);
			// A later entry with the same record type and tag replaces the earlier one.
			m_entries.put(key, entry);
		}
	}

	/**
	 * Get the entry with the given rectype and tag, or null if
	 * no such entry exists.
	 */
	public static Entry getEntry(RecordType rectype, char tag) {
		multilinefield mlf = getInstance();
		mlf.checkInit();
		// checkInit must come first, because m_entries is only assigned inside the loader thread.
		return (Entry) mlf.m_entries.get(new LookupKey(rectype, tag));
	}

	/**
	 * Determine whether the (rectype, tag) pair indicates a multi-line field.
	 * 
	 * @param rectype
	 *            a record type, e.g. BIB, AUTH, or ITEM.
	 * @param tag
	 *            a variable field's tag, e.g. '1'.
	 * @return true if the (rectype, tag) pair is multi-line field, or false if
	 *         not.
	 */
	public static boolean isMultiLineField(RecordType rectype, char tag) {
		return (getEntry(rectype, tag) != null);
	}

	/**
	 * Determine whether the given field a multi-line field.
	 * 
	 * @param fld
	 *            a varfield.
	 * @return true if the field is a multi-line field, or false if not.
	 */
	public static boolean isMultiLineField(VarField fld) {
		return isMultiLineField(fld.getRecordType(), fld.getTag());
	}

	/**
	 * Get the delimiter for the (rectype, tag) pair given. If the pair does not
	 * represent a multi-line field, then the NUL char is returned.
	 */
	public static char getDelimiter(RecordType rectype, char tag) {
		Entry entry = getEntry(rectype, tag);
		// A field that is not multi-line gets NUL as its delimiter.
		return (entry != null) ? entry.getDelimiter() : 0;
	}

	/**
	 * Get the delimiter for the given field.
	 */
	public static char getDelimiter(VarField fld) {
		return getDelimiter(fld.getRecordType(), fld.getTag());
	}

	/**
	 * Get the default # of lines for a the (rectype, tag) pair given. If the
	 * pair does not represent a multi-line field, then one (1) is returned.
	 */
	public static int getDefaultLines(RecordType rectype, char tag) {
		Entry entry = getEntry(rectype, tag);
		return (entry != null) ? entry.getDefaultLines() : 1;
	}

	/** Add an entry with default lines and no labels. */
	public static void addEntry(RecordType rectype, char tag, char delimiter) {
		multilinefield mlf = multilinefield.getInstance();
		mlf.checkInit();

		// This replaces any server-loaded entry with the same record type and tag.
		Entry entry = new Entry(rectype, tag, delimiter);
		mlf.m_entries.put(new LookupKey(rectype, tag), entry);
	}

}
