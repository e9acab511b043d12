/*
 * Identifies a link target either by the RecordID of a stored record or by an unsaved Record
 * object, never both. It switches to the ID form once the record is stored and notifies its change
 * listeners. The nested List groups links by record type and registers itself as a listener on
 * each link it holds. It relays link changes, additions, removals and moves to its own listeners,
 * and EMPTY_LINKS is a shared instance that ignores edits.
 */
package com.taltalix.common.record;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.util.OrderedMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

// Represents a link from one record to another

public final class RecordLink {
	private RecordID m_linkID;
	private Record m_record;

	private EventListenerList m_listenerList = new EventListenerList();

	private RecordLink(RecordID id, Record rec) {
		// Exactly one of the two arguments must be non-null.
		if ( (id == null && rec == null) || (id != null && rec != null) )
			throw new IllegalArgumentException("either id or rec must be null (but not both)");
		m_linkID = id;
		m_record = rec;
	}

	public static RecordLink createLink(RecordID id) {
		return new RecordLink(id, null);
	}

	/**
	 * A Record already stored is linked by ID; otherwise the object is kept, so isNewRecord
	 * reports true.
	 */
	public static RecordLink createLink(Record rec) {
		RecordID id = rec.getRecordID();
		if ( RecordManager.Utils.recordExists(id) )
			return createLink(id);
		return new RecordLink(null, rec);
	}

	/**
	 * For a new record the ID is read from the Record on each call, so equals and hashCode follow
	 * its current ID.
	 */
	public RecordID getRecordID() {
		if ( m_record != null )
			return m_record.getRecordID();
		return m_linkID;
	}

	public RecordType getRecordType() {
		return getRecordID().getRecordType();
	}

	public boolean isNewRecord() { return (m_record != null); }

	public Record getRecord() {
		if ( m_record == null ) {
			throw new IllegalStateException("linked record already exists in database");
		}
		return m_record;
	}

	/**
	 * Does nothing until recordExists is true for the Record's ID; then it drops the object
	 * reference and fires a change once.
	 */
	public void updateRecordID() {
		if ( m_record == null )
			return;
		RecordID id = m_record.getRecordID();
		if ( RecordManager.Utils.recordExists(id) ) {
			m_linkID = m_record.getRecordID();
			m_record = null;
			fireStateChanged();
		}
	}

	public boolean equals(Object obj) {
		return ( obj instanceof RecordLink && getRecordID().equals(((RecordLink)obj).getRecordID()) );
	}

	public int hashCode() { return getRecordID().hashCode(); }

	public void addChangeListener(ChangeListener l) { m_listenerList.add(ChangeListener.class, l); }
	public void removeChangeListener(ChangeListener l) { m_listenerList.remove(ChangeListener.class, l); }

	private void fireStateChanged() {
		ChangeEvent event = null;
		Object[] listeners = m_listenerList.getListenerList();
		// EventListenerList holds class/listener pairs, so the loop steps by two from the end and
		// builds one event lazily for all listeners.
		for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
			if ( listeners[i] == ChangeListener.class ) {
				if ( event == null )
					event = new ChangeEvent(this);
				((ChangeListener)listeners[i + 1]).stateChanged(event);
			}
		}
	}

	public static class List implements ChangeListener {

		public static final List EMPTY_LINKS = new EmptyList();

		/**
		 * Maps each RecordType to a Vector of its links; EmptyList leaves this null and overrides
		 * the methods that read it.
		 */
		private OrderedMap im_rectypes;

		private EventListenerList im_listenerList = new EventListenerList();

		private List() {
			super();
		}

		public static List createList(ApplicationContext context, java.util.List ids) {
			List list = new List();

			OrderedMap linkMap = new OrderedMap(5);
			Iterator i = ids.iterator();
			while ( i.hasNext() ) {
				// Each string becomes a RecordID, and links of the same type keep their input
				// order.
				RecordID id = RecordID.Utils.createID(context, (String)i.next());
				RecordType rectype = id.getRecordType();

				java.util.List links = (java.util.List)linkMap.get(rectype);
				if ( links == null ) {
					links = new Vector(ids.size());
					linkMap.put(rectype, links);
				}
				RecordLink link = RecordLink.createLink(id);
				link.addChangeListener(list);
				links.add(link);
			}
			list.im_rectypes = linkMap;
			return list;
		}

		public Set getRecordTypes() { return im_rectypes.keySet(); }

		/**
		 * ALL concatenates every type's list; the result is read-only, or EMPTY_LIST when it would
		 * be empty.
		 */
		public java.util.List getLinksOfType(RecordType rectype) {
			java.util.List links;
			if ( rectype == RecordType.ALL ) {
				links = new Vector(20);
				Collection values = im_rectypes.values();
				Iterator i = values.iterator();
				while ( i.hasNext() )
					links.addAll((Collection)i.next());
			} else
				links = (java.util.List)im_rectypes.get(rectype);
			return (links == null || links.isEmpty()) ? Collections.EMPTY_LIST : Collections.unmodifiableList(links);
		}

		public java.util.List getLinksOfType(RecordType[] rectypes) {
			java.util.List links = new Vector();
			int len = rectypes.length;
			for ( int i = 0; i < len; ++i ) {
				// An ALL entry returns every link at once and drops the types gathered before it.
				if ( rectypes[i] == RecordType.ALL )
					return getLinksOfType(rectypes[i]);
				links.addAll(getLinksOfType(rectypes[i]));
			}
			return (links.isEmpty()) ? Collections.EMPTY_LIST : Collections.unmodifiableList(links);
		}

		public void add(RecordLink link) {
			RecordType rectype = link.getRecordType();
			boolean wasChanged = false;
			java.util.List links = (java.util.List)im_rectypes.get(rectype);
			if ( links == null) {
				links = new Vector();
				link.addChangeListener(this);
				links.add(link);
				wasChanged = true;
				im_rectypes.put(rectype, links);
			} else if ( !links.contains(link) ) {
				link.addChangeListener(this);
				links.add(link);
				wasChanged = true;
			}
			if ( wasChanged )
				fireStateChanged();
		}

		public void remove(RecordLink link) {
			RecordType rectype = link.getRecordType();
			java.util.List links = (java.util.List)im_rectypes.get(rectype);
			if ( links != null ) {
				int index = links.indexOf(link);
				if ( index > -1 ) {
					// Uses the stored instance, which may not be the argument object, so that the
					// listener added to it is the one removed.
					link = (RecordLink)links.get(index);
					link.removeChangeListener(this);
					links.remove(index);
					fireStateChanged();
				}
			}
		}

		/**
		 * Found links are removed first and then reinserted as a block at destIndex in the
		 * shortened list, or appended when destIndex is past the end. With [A,B,C,D], moving [D]
		 * to 1 gives [A,D,B,C]; links not found are skipped.
		 */
		public void move(RecordType rectype, RecordLink[] aLinks, int destIndex) {
			java.util.List links = (java.util.List)im_rectypes.get(rectype);
			if ( links != null ) {
				java.util.List movedLinks = new Vector(aLinks.length);
				for ( int i = 0; i < aLinks.length; ++i ) {
					int j = links.indexOf(aLinks[i]);
					if ( j > -1 ) {
						movedLinks.add(links.remove(j));
					}
				}
				if ( !movedLinks.isEmpty() ) {
					if ( destIndex < links.size() )
						links.addAll(destIndex, movedLinks);
					else
						links.addAll(movedLinks);
					fireStateChanged();
				}
			}
		}

		/**
		 * Relays a link's change to this list's listeners, with the list as the event source.
		 */
		public void stateChanged(ChangeEvent e) { fireStateChanged(); }

		public void addChangeListener(ChangeListener l) { im_listenerList.add(ChangeListener.class, l); }
		public void removeChangeListener(ChangeListener l) { im_listenerList.remove(ChangeListener.class, l); }

		protected void fireStateChanged() {
			ChangeEvent event = null;
			Object[] listeners = im_listenerList.getListenerList();
			for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
				if ( listeners[i] == ChangeListener.class ) {
					if ( event == null )
						event = new ChangeEvent(this);
					((ChangeListener)listeners[i + 1]).stateChanged(event);
				}
			}
		}

		private static class EmptyList extends List {
			private EmptyList() { super(); }

			public Set getRecordTypes() { return Collections.EMPTY_SET; }
			public java.util.List getLinksOfType(RecordType rectype) { return Collections.EMPTY_LIST; }

			// don't allow any additions to empty list
			public void add(RecordLink link) {}
			public void remove(RecordLink link) {}
			public void move(RecordType rectype, RecordLink[] aLinks, int destIndex) {}
		}
	}
}
