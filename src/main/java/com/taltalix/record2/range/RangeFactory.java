/*
 * Builds ranges from descriptors the way RangeTool does, but resolves "R" and "B" descriptors into
 * concrete key lists through the given BoolMatchFinder. File ranges are opened fail-fast, and an
 * unknown descriptor raises an exception instead of yielding null. The inner tool reads the finder
 * from its enclosing instance, so the finder must be assigned before any range is built.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import org.apache.log4j.Logger;

public class RangeFactory {
	protected final Logger logger = Logger.getLogger(getClass());
	private final BoolMatchFinder boolMatchFinder;

	public RangeFactory(BoolMatchFinder matchFinder) {
		boolMatchFinder = matchFinder;
		// The tool is assigned here although its field is declared at the end of the class; it is
		// an inner class, so it uses this instance's finder.
		rangeTool = new RangeFactoryTool();
	}

	public Range newRange(String range) {
		return rangeTool.newRange(range);
	}

	private class RangeFactoryTool extends RangeTool {
		@Override
		protected Range newFileRange(String range) {
			return FileRange.open(range);
		}

		@Override
		protected Range newBoolResultRange(String range) {
			// Reuses the base parsing to get the index: "Rbib07" becomes BoolRange index 7, which
			// is then passed to the finder as the code.
			BoolRange boolRange = (BoolRange) super.newBoolResultRange(range);
			int code = boolRange.getIndex();
			// Offset 0 and size Integer.MAX_VALUE request every matching key in one call.
			Iterable<RecordKey> keys = boolMatchFinder.getRecordKeys(code, 0, Integer.MAX_VALUE);
			return new IterableRange(keys);
		}

		@Override
		protected Range newBoolSearchRange(String range) {
			// Drops the leading "B", so "Bfoo bar" searches for "foo bar".
			String searchString = range.substring(1);
			Iterable<RecordKey> keys = boolMatchFinder
					.findMatches(searchString, 0, Integer.MAX_VALUE);
			return new IterableRange(keys);
		}

		@Override
		protected Range unrecognizedRange(String range) {
			// Replaces the base behaviour of returning null, so callers never receive a null range
			// from this factory.
			throw new IllegalArgumentException("unrecognized range:" + range);
		}
	}

	private final RangeTool rangeTool;
}
