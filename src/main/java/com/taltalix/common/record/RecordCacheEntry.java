/*
 * Holds the cached state that several open Record objects share for one record: data supplied by
 * subclasses, a busy state and a change count. Records are held through weak references, and
 * entries whose Record was garbage collected are dropped when contains, add or remove scan the
 * list. add resets the data, busy state and change count when no live entry remains.
 */
package com.taltalix.common.record;

import com.taltalix.common.fields.RecordData;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class RecordCacheEntry {
	public abstract RecordData getData();
	public abstract void setData(RecordData rd);
	public abstract void setStatus(RecordStatus status);

	public String toString() { return size() + " open records"; }

	public RecordStatus getStatus() {
		RecordData rd = getData();
		return (rd != null) ? rd.getStatus() : null;
	}

	protected List m_entries;

	protected RecordCacheEntry() {
		m_entries = new Vector();
		m_busyState = RecordBusyState.LEAVEBUSY;
	}

	public RecordBusyState getBusyState() { return m_busyState; }
	public void setBusyState(RecordBusyState bs) { m_busyState = bs; }

	private RecordBusyState m_busyState;

	public int size() { return m_entries.size(); }

	/**
	 * Returns null both for an index out of range and for a Record that was already collected.
	 */
	public Record get(int i) {
		if ( i < 0 || i >= m_entries.size() )
			return null;
		RecordEntry re = (RecordEntry)m_entries.get(i);
		return re.getRecord();
	}

	/**
	 * The first non-READ opcode among live Records wins, so one writer sets the opcode for the
	 * whole entry; READ is returned when there is none.
	 */
	public RecordOp getOpcode() {
		synchronized ( m_entries ) {
			Iterator i = m_entries.iterator();
			Record rec;
			while ( i.hasNext() ) {
				rec = ((RecordEntry)i.next()).getRecord();
				if ( rec != null && rec.getOpcode() != RecordOp.READ )
					return rec.getOpcode();
			}
		}
		return RecordOp.READ;
	}

	public boolean contains(Record rec) {
		if ( rec == null )
			return false;
		synchronized ( m_entries ) {
			Object obj;
			// Walks backwards so that removing a collected entry doesn't shift the indexes still
			// to visit.
			for ( int i = m_entries.size() - 1; i >= 0; --i ) {
				obj = ((RecordEntry)m_entries.get(i)).getRecord();
				if ( obj == null )
					m_entries.remove(i);
				else if ( rec == obj )
					return true;
			}
		}
		return false;
	}

	public void add(Record rec) {
		synchronized ( m_entries ) {
			for ( int i = m_entries.size() - 1; i >= 0; --i ) {
				if ( ((RecordEntry)m_entries.get(i)).getRecord() == null )
					m_entries.remove(i);
			}
		}
		// An empty list after pruning means no live Record still uses the old data, so it is
		// discarded before the new Record joins.
		if ( m_entries.isEmpty() ) {
			setData(null);
			setBusyState(RecordBusyState.LEAVEBUSY);
			clearChanges();
		}
		m_entries.add(new RecordEntry(rec));
	}

	public void remove(Record rec) {
		if ( rec == null )
			return;
		synchronized ( m_entries ) {
			Object obj;
			for ( int i = m_entries.size() - 1; i >= 0; --i ) {
				obj = ((RecordEntry)m_entries.get(i)).getRecord();
				if ( obj == null )
					m_entries.remove(i);
				else if ( rec == obj ) {
					m_entries.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Returns the status for OK_BUSIED, for OK when getOpcode is READ, and for DELETED or
	 * OTHER_SCOPE. Other non-error statuses are returned unless a live entry without data has
	 * WRITE opcode, and every other case gives null.
	 */
	public RecordStatus getLoadStatus() {
		RecordData rd = getData();
		if ( rd == null )
			return null;
		RecordStatus status = rd.getStatus();
		RecordStatus.Type st = (status != null) ? status.getType() : null;
		if ( st == RecordStatus.OK_BUSIED || (st == RecordStatus.OK && getOpcode() == RecordOp.READ) )
			return status;
		if ( status == null || st == RecordStatus.OK )
			return null;
		if ( st == RecordStatus.DELETED || st == RecordStatus.OTHER_SCOPE ) {
			return status;
		}
		if ( status.isError() ) {
			return null;
		}
		boolean needLoad = false;
		for ( int i = m_entries.size() - 1; i >= 0; --i ) {
			RecordEntry entry = (RecordEntry)m_entries.get(i);
			if ( entry == null || entry.hasData() )
				continue;
			Record rec = entry.getRecord();
			if ( rec != null && rec.getOpcode() == RecordOp.WRITE ) {
				needLoad = true;
				break;
			}
		}
		if ( !needLoad )
			return status;
		return null;
	}

	/**
	 * m_nIgnoreChanges is a nesting depth: two suspendChanges calls need two resumeChanges calls
	 * before incrementChanges counts again, and extra resumes are clamped at zero.
	 */
	private int m_nChanges = 0;
	private int m_nIgnoreChanges = 0;

	public boolean dataHasChanged() { return (m_nChanges > 0); }
	public void suspendChanges() { ++m_nIgnoreChanges; }
	public boolean resumeChanges() { --m_nIgnoreChanges; if ( m_nIgnoreChanges < 0 ) m_nIgnoreChanges = 0; return (m_nIgnoreChanges == 0); }
	public void clearChanges() { m_nChanges = 0; }
	public void incrementChanges() { if ( m_nIgnoreChanges == 0 ) m_nChanges++; }

	public static class RecordEntry {
		private boolean im_bHasData;
		private WeakReference im_recordRef;

		private RecordEntry(Record rec) {
			im_recordRef = new WeakReference(rec);
			im_bHasData = false;
		}

		public boolean hasData() { return im_bHasData; }
		public void setHasData(boolean b) { im_bHasData = b; }

		public Record getRecord() { return (Record)im_recordRef.get(); }
	}
}
