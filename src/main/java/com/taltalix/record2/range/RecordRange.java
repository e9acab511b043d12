/*
 * A sequence of inclusive subranges of record keys, either one start/end pair or parsed from a
 * comma-separated descriptor. The range is its own iterator: iterator rewinds every subrange and
 * returns this, so only one walk can be under way at a time, and calling iterator again restarts
 * it. hasNext looks ahead across subranges, while next moves the current subrange index forward as
 * each one runs out.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * A range of records. A RecordRange can be composed of several subranges of records; it can also
 * be iterated sequentially.
 * 
 */
public class RecordRange extends Range implements Iterator<RecordKey> {
	static final Logger logger = Logger.getLogger(RecordRange.class);

	private List<RecordKeyRange> keyRanges;

	private int nCurrentRange = 0;
	private RecordKey nextKey = null;

	/**
	 * Set only by the descriptor constructor, and returned as is by toDisplayForm.
	 */
	private String sRawForm = null;

	public RecordRange(RecordKey start, RecordKey end) {
		keyRanges = new ArrayList<RecordKeyRange>();
		keyRanges.add(new RecordKeyRange(start, end));
	}

	public RecordRange(String records) {
		logger.info("Range = " + records);
		sRawForm = records;

		// For "b100-200,300,c5" this builds three subranges: b100 to b200, b300 alone and c5
		// alone.
		String groups[] = records.split(",");
		keyRanges = new ArrayList<RecordKeyRange>();
		// The record type carries from one group to the next, so a group that starts with a digit
		// uses the most recent letter.
		char cRectype = 0;
		for (String group : groups) {
			logger.info("Group = " + group);

			if (group.length() > 0 && !Character.isDigit(group.charAt(0))) {
				cRectype = group.charAt(0);
			}

			int nDash = group.indexOf('-');
			if (nDash >= 0)
			{
				RecordKey startKey;
				RecordKey endKey;
				// With "b-" the start "b" becomes "b0" and the empty end becomes "2147483647",
				// covering every b record.
				String start = group.substring(0, nDash);
				String end = group.substring(nDash + 1);
				// a start that begins with a digit takes the current record type
				if (start.length() > 0 && Character.isDigit(start.charAt(0)))
					start = cRectype + start;
				// a bare record type starts at record 0
				if (start.length() == 1)
					start += "0";
				// an open end runs to the largest record number
				if (end.length() == 0)
					end += Integer.MAX_VALUE;
				startKey = RecordKey.parse(start);
				// The result is discarded; this throws NumberFormatException when the end is not a
				// plain number, for example "b200".
				Integer.parseInt(end);
				// The end always takes the current type, so "b100-c200" fails the check above
				// instead of mixing types.
				endKey = RecordKey.parse(cRectype + end);
				keyRanges.add(new RecordKeyRange(startKey, endKey));
			} else if (group.length() != 0) {
				// a bare record type means record 0
				if (group.length() == 1)
					group += "0";

				final RecordKey key;
				if (Character.isDigit(group.charAt(0))) {
					key = RecordKey.parse(cRectype + group);
				} else {
					key = RecordKey.parse(group);
				}

				// A single key is stored as a one-key subrange.
				keyRanges.add(new RecordKeyRange(key, key));
			}
		}
	}

	/**
	 * Rewinds the subrange index and every subrange, so each call restarts the whole walk.
	 */
	public Iterator<RecordKey> iterator() {
		nCurrentRange = 0;
		for (RecordKeyRange keyRange : keyRanges) {
			keyRange.reset();
		}
		return this;
	}

	public boolean hasNext() {
		if (nCurrentRange >= keyRanges.size()) {
			return false;
		}
		if (keyRanges.get(nCurrentRange).hasNext()) {
			return true;
		}
		// Looks ahead past exhausted subranges without moving the current index; next does that
		// moving.
		return hasNext(nCurrentRange + 1);
	}

	private boolean hasNext(int nRange) {
		if (nRange >= keyRanges.size()) {
			return false;
		}
		if (keyRanges.get(nRange).hasNext()) {
			return true;
		}
		return hasNext(nRange + 1);
	}

	/**
	 * Moves on to the next subrange once the current one is exhausted, recursing until one yields
	 * a key; called past the end, the list lookup throws IndexOutOfBoundsException.
	 */
	public RecordKey next() {
		if (keyRanges.get(nCurrentRange).hasNext()) {
			return keyRanges.get(nCurrentRange).next();
		}
		nCurrentRange++;
		return next();
	}

	public void remove() {
		throw new RuntimeException("Unsupported operation");
	}

	/**
	 * Both getStart and getEnd assume at least one subrange; an empty descriptor leaves none, and
	 * then the list lookup throws.
	 */
	public int getStart() {
		return keyRanges.get(0).getStart().getRecordNumber();
	}

	public int getEnd() {
		return keyRanges.get(keyRanges.size() - 1).getEnd().getRecordNumber();
	}

	public RecordKey getStartKey() {
		return keyRanges.get(0).getStart();
	}

	public RecordKey getEndKey() {
		return keyRanges.get(keyRanges.size() - 1).getEnd();
	}

	public List<RecordKeyRange> getKeyRanges() {
		return keyRanges;
	}

	public String toString() {
		return "RANGE: " + getKeyRanges().toString();
	}

	@Override
	public String toDisplayForm() {
		// A range built from a descriptor shows that descriptor unchanged; one built from keys is
		// rebuilt below as "start-endNumber" pairs.
		if (sRawForm != null) {
			return sRawForm;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (RecordKeyRange keyRange : keyRanges) {
			if (i != 0) {
				sb.append(",");
			}
			if (keyRange.getStart() != null) {
				sb.append(keyRange.getStart());
			} else {
				// A missing start is shown by its record type code alone, taken from the end key.
				sb.append(keyRange.getEnd().getRecordType().getCodeStr());
			}
			sb.append("-");
			if (keyRange.getEnd() != null) {
				sb.append(keyRange.getEnd().getRecordNumber());
			}
			i++;
		}
		return sb.toString();
	}
}
