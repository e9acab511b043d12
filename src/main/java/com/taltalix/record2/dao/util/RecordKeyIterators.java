/*
 * Lazily produces RecordKey sequences, either by wrapping each id from a RecordId iterator or by
 * counting record numbers across a range for one type and campus. It also adapts an Iterator into
 * an Iterable so for-each loops can consume these sequences. None of the iterators support remove.
 */
package com.taltalix.record2.dao.util;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Iterator;

public class RecordKeyIterators {
	private RecordKeyIterators() {};

	public static <T> Iterable<T> iterate(Iterator<T> it) {
		return new Iterate<T>(it);
	}

	public static Iterator<RecordKey> byRecordIds(Iterator<RecordId> it) {
		return new ByRecordIds(it);
	}

	public static Iterator<RecordKey> byRange(RecordKey start, RecordKey end) {
		// Record type and campus code come from start only; end contributes just its record
		// number, which is excluded from the range.
		return byRange(start.getRecordType(), start.getRecordNumber(), end.getRecordNumber(), start.getCampusCode());
	}

	public static Iterator<RecordKey> byRange(RecordType recType, int start, int end, String campusCode) {
		return new ByRange(recType, start, end, campusCode);
	}

	private static class ByRecordIds implements Iterator<RecordKey> {
		private Iterator<RecordId> delegate;

		private ByRecordIds(Iterator<RecordId> d) {
			delegate = d;
		}

		public boolean hasNext() {
			return delegate.hasNext();
		}

		public RecordKey next() {
			return new RecordKey(delegate.next());
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private static class ByRange implements Iterator<RecordKey> {
		private RecordType type;
		private int start;
		private int end;
		private String campusCode;

		protected ByRange(RecordType current, int start, int end, String campusCode) {
			this.type = current;
			this.start = start;
			this.end = end;
			this.campusCode = campusCode;
		}

		public boolean hasNext() {
			// The range is half-open: start 5 and end 8 yield numbers 5, 6 and 7, and start >= end
			// yields nothing. next does not check hasNext, so calls past the end keep producing
			// numbers.
			return start < end;
		}

		public RecordKey next() {
			return new RecordKey(type, start++, campusCode);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private static class Iterate<T> implements Iterable<T> {
		private Iterator<T> it;

		private Iterate(Iterator<T> it) {
			this.it = it;
		}

		/**
		 * The same iterator is returned on every call, so the Iterable can be traversed once; a
		 * second for-each sees an exhausted iterator.
		 */
		public Iterator<T> iterator() {
			return it;
		}
	}
}
