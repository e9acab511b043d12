/*
 * Adapts RangeTool.getRange to a Guava Function, so range strings can be converted inside Guava
 * transforms.
 */
package com.taltalix.record2.client;

import com.google.common.base.Function;
import com.taltalix.record2.range.Range;
import com.taltalix.record2.range.RangeTool;

public class ClientRangeParser implements Function<String, Range> {

	@Override
	public Range apply(String rangeStr) {
		return RangeTool.getRange(rangeStr);
	}
}
