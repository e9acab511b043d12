package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import org.apache.log4j.Logger;

/**
 * Given a descriptor of a range, provide the actual range that it describes. This is a simple map
 * from range description to range. The descriptor is of the form letter[rest] where letter
 * indicates the type of descriptor and is one of L, R, I, X, B, S, P or a lowercase record type.
 * 
 */

public class RangeTool {
	private static Logger logger = Logger.getLogger(RangeTool.class);
	private static final RangeTool INSTANCE = new RangeTool();

	/**
	 * Given a range descriptor, return the range it describes.
	 * 
	 * @param range
	 *            range descriptor
	 * @return range described by range
	 */
	public static Range getRange(String range) {
		return INSTANCE.newRange(range);
	}

	/**
	 * The descriptor is dispatched on its first character. An empty string throws at charAt(0).
	 */
	protected Range newRange(String range) {
		if (range.startsWith("L")) {
			// The "L", "R", "B", "P" and unrecognised cases go through overridable methods so that
			// subclasses can resolve them differently. The other cases are built here directly.
			return newFileRange(range);
		} else if (range.startsWith("R")) {
			return newBoolResultRange(range);
		} else if (range.startsWith("I")) {
			return new PhraseRange(range.substring(1));
		} else if (range.startsWith("X")) {
			return new AwsRange(range.substring(1));
		} else if (range.startsWith("B")) {
			return newBoolSearchRange(range);
		} else if (range.startsWith("S")) {
			return new ScopedRange(range.substring(1));
		} else if (range.startsWith("P")) {
			return newRecordPileRange(range);
		} else if (Character.isLowerCase(range.charAt(0))) {
			return new RecordRange(range);
		} else {
			return unrecognizedRange(range);
		}
	}

	protected Range newBoolSearchRange(String range) {
		// By default "B" is not supported and is handled like an unrecognised descriptor.
		return unrecognizedRange(range);
	}

	protected Range unrecognizedRange(String range) {
		// Returns null in the base tool; subclasses may throw instead.
		return null;
	}

	protected Range newFileRange(String range) {
		return new FileRange(range.substring(1));
	}

	protected Range newBoolResultRange(String range) {
		return new BoolRange(range.substring(1));
	}

	protected Range newRecordPileRange(String range) {
		return new RecordPileRange(range.substring(1));
	}

	/**
	 * Given begin and end keys, return the range they correspond to.
	 * 
	 * @param start
	 *            RecordKey in string format
	 * @param end
	 *            RecordKey in string format
	 * @return the range corresponding to the pair
	 */
	public static Range getRange(String start, String end) {
		RecordKey startKey = null;
		RecordKey endKey = null;
		if (start != null) {
			startKey = new RecordKey(start);
		}
		if (end != null) {
			endKey = new RecordKey(end);
		}
		return getRange(startKey, endKey);
	}

	/**
	 * Given begin and end keys, return the range they correspond to. At least one of them must be
	 * non-null.
	 * 
	 * @param start
	 *            begin record key; may be null
	 * @param end
	 *            end record key; may be null
	 * @return the range corresponding to the pair
	 */

	public static Range getRange(RecordKey start, RecordKey end) {
		RecordType rectype = (start != null ? start.getRecordType() : end.getRecordType());
		String campusCode = (start != null ? start.getCampusCode() : end.getCampusCode());

		if (start == null) {
			// An open start begins at record 0.
			start = new RecordKey(rectype, 0, campusCode);
		}
		if (end == null) {
			// An open end runs to Integer.MAX_VALUE.
			end = new RecordKey(rectype, Integer.MAX_VALUE, campusCode);
		}
		return new RecordRange(start, end);
	}
}
