package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.util.iiithread;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class multivarfield {

	/**
	 * A line starting with this prefix opens a section of the form prefix:rectype:tag.
	 */
	private static final String SECTION_DELIMITER = "__rectypeandfield";

	/**
	 * Convenience class that represents a data entry for a given multi-var
	 * field.
	 */
	public static class Entry {

		private List im_values = new Vector();

		private Entry() {
		}

		/**
		 * Reset this object by deleting its values.
		 */
		private void clear() {
			im_values.clear();
		}

		/**
		 * Add a new value for this entry
		 */
		private void add(String s) {
			im_values.add(s);
		}

		/**
		 * Get all the values defined for this entry. If there are no defined
		 * values, then this method returns an empty list.
		 */
		public List getValues() {
			// This waits for any load in progress and returns a copy of the internal list, which
			// is cleared and refilled when refresh runs.
			multivarfield mvf = getInstance();
			synchronized (m_Lock) {
				mvf.checkInit();
				return new Vector(im_values);
			}
		}
	}

	/**
	 * Wrapper class for a composite key, used to implement semantic equality.
	 */
	private static class LookupKey {
		private RecordType rectype;
		private String tag;

		private LookupKey(RecordType rectype, String tag) {
			this.rectype = rectype;
			this.tag = tag;
		}

		public boolean equals(Object o) {
			if (!(o instanceof LookupKey)) {
				return false;
			}

			LookupKey key = (LookupKey) o;
			// Both tags must be non-null, since equals and hashCode call methods on them.
			return (rectype == key.rectype && tag.equals(key.tag));
		}

		public int hashCode() {
			return rectype.hashCode() + tag.hashCode();
		}
	}

	/** the sole instance of this class. */
	private static multivarfield INSTANCE;

	/**
	 * A private lock object used to synchronize access to the initted boolean.
	 */
	private static final LockObject m_Lock = new LockObject();

	private static class LockObject {
		private boolean initted = false;
	}

	/** the RecordType => tag string list mapping. */
	private Map m_fields = new Hashtable();

	/** the (RecordType, tag) => Entry mapping. */
	private Map m_entries = new Hashtable();

	/** the base file name, i.e., the file name stripped of the suffix. */
	private String m_sBaseFile;

	/**
	 * Private constructor for singleton pattern.
	 */
	private multivarfield() {
		initialize();
	}

	/**
	 * Get the one and only m_instance of this class.
	 */
	private static synchronized multivarfield getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new multivarfield();
		}
		return INSTANCE;
	}

	private class Loader implements Runnable {
		public void run() {
			synchronized (m_Lock) {
				if (!m_Lock.initted) {
					try {
						loadFromServer();
					} finally {
						m_Lock.initted = true;
						m_Lock.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Asynchronously initialize all data in this helper class. This method does
	 * network access, so the work is done in its own thread, allowing the
	 * caller to do other useful work. Don't call this more than once.
	 */
	private void initialize() {
		synchronized (m_Lock) {
			if (m_Lock.initted) {
				return;
			}
		}
		new iiithread(new Loader(), "load-multivarfield").start();
	}

	/**
	 * Entries are cleared in place, not removed, and m_fields is left as is. Tags the server no
	 * longer sends stay listed with empty values.
	 */
	private void reinitialize() {
		synchronized (m_Lock) {
			m_Lock.initted = false;
			Iterator i = m_entries.values().iterator();
			while (i.hasNext()) {
				Entry entry = (Entry) i.next();
				entry.clear();
			}
		}
		// The reload thread starts after the lock is released. Callers in checkInit wait
		// meanwhile, because initted is false.
		new iiithread(new Loader(), "reload-multivarfield").start();
	}

	/**
	 * A blocking call that waits until initialization is complete. This method
	 * doesn't return until initialize()-initiated initialization is complete.
	 */
	private void checkInit() {
		synchronized (m_Lock) {
			while (!m_Lock.initted) {
				try {
					m_Lock.wait();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Initialize this helper class.
	 */
	private void loadFromServer() {
		/* Send a request to the MilServer. */
		milproto.Request req = new milproto.Request("milstd_getmultivardata");
		Map response = milstdprotocol.sendRequest(req);
		if (response == null) {
			System.err.println("multivarfield::loadFromServer: no response");
			return;
		}

		String status = (String) response.get("status");
		if (status == null || !status.equals("ok")) {
			System.err
					.println("multivarfield::loadFromServer: error response");
			return;
		}

		m_sBaseFile = (String) response.get("basefile");

		/* Parse each line of text in the response. */
		List lines = (List) response.get("lines");
		if (lines == null) {
			System.err.println("multivarfield::loadFromServer: no lines");
			return;
		}
		Entry entry = null;
		for (int i = 0, cnt = lines.size(); i < cnt; i++) {

			String line = (String) lines.get(i);
			// Value lines before the first header or after a rejected header are dropped, because
			// entry is null.
			if (line.startsWith(SECTION_DELIMITER)) {
				/* new section detected, i.e., (rectype, field tag) pair */
				entry = null;
				String[] tokens = line.split(":");
				// Splitting on ':' must give exactly three parts, so a tag containing ':' makes
				// the header rejected.
				if (tokens.length != 3) {
					System.err.println("multivarfield::loadFromServer: "
							+ "malformed line '" + line + "'");
					continue;
				}

				/* record type id */
				RecordType rectype;
				try {
					rectype = RecordType.getRecordType(tokens[1]);
				} catch (RecordType.UnknownRecordType unknownRecord) {
					System.err.println("multivarfield::loadFromServer: "
							+ "unknown record type in '" + line + "'");
					continue;
				}

				/* field tag */
				String tag = tokens[2];

				/* Add the rectype and tag to the m_fields map. */
				List tags = (List) m_fields.get(rectype);
				if (tags == null) {
					tags = new Vector();
					m_fields.put(rectype, tags);
				}
				// Tags stay unique and keep the order in which they were first seen.
				if (!tags.contains(tag)) {
					tags.add(tag);
				}

				/* set lookup key for entry and ref entry if exists already. */
				Object key = new LookupKey(rectype, tag);
				// An existing Entry is reused, so callers already holding it see the reloaded
				// values.
				entry = (Entry) m_entries.get(key);
				if (entry == null) {
					entry = new Entry();
					m_entries.put(key, entry);
				}
			} else if (entry != null) {
				entry.add(line);
			}
		}
	}

	/**
	 * Reload all data.
	 */
	public static synchronized void refresh() {
		// refresh waits for any load in progress before clearing and reloading.
		multivarfield mvf = getInstance();
		mvf.checkInit();
		mvf.reinitialize();
	}

	/**
	 * Get the derived file name corresponding to the given record type and tag.
	 * This method never returns null.
	 */
	public static String getFilename(RecordType rectype, String tag) {
		multivarfield mvf = getInstance();
		mvf.checkInit();

		StringBuffer buf = new StringBuffer();
		// A missing base name appends "null" rather than failing. With base "mv" and tag "245" the
		// result is "mv_" + rectype + "_245".
		buf.append(mvf.m_sBaseFile);
		buf.append('_');
		buf.append(rectype);
		buf.append('_');
		buf.append(tag);
		return buf.toString();
	}

	/**
	 * Get all the record types for which there currently is at least one
	 * defined multi-var field.
	 * 
	 * @return a non-null set containing record types.
	 */
	public static Set getRecordTypes() {
		multivarfield mvf = getInstance();
		mvf.checkInit();
		// This is the live key set of the map, so later loads change what the caller sees.
		return mvf.m_fields.keySet();
	}

	/**
	 * Gets all multivarfields for the rectype. The rectype may be "BIB" or
	 * "AUTH" or "ITEM."
	 */
	public static List getTags(RecordType rectype) {
		multivarfield mvf = getInstance();
		mvf.checkInit();
		List tags = (List) mvf.m_fields.get(rectype);
		// Callers get a copy, or the shared empty list, so the stored list cannot be changed
		// through it.
		return (tags != null) ? (new Vector(tags)) : Collections.EMPTY_LIST;
	}

	/**
	 * Gets the values for the tag in the rectype. {@link Entry#getValues()
	 * Entry.getValues()}. If not found, returns null.
	 */
	public static Entry getEntry(RecordType rectype, char tag) {
		// A char tag is looked up as a one-character string.
		return getEntry(rectype, String.valueOf(tag));
	}

	/**
	 * Gets the values for the tag in the rectype. {@link Entry#getValues()
	 * Entry.getValues()}. If not found, returns null.
	 */
	public static Entry getEntry(RecordType rectype, String tag) {
		multivarfield mvf = getInstance();
		mvf.checkInit();
		// A record type with no multi-var fields returns null without a key lookup.
		if (!mvf.m_fields.containsKey(rectype)) {
			return null;
		}
		return (Entry) mvf.m_entries.get(new LookupKey(rectype, tag));
	}
}
