package com.taltalix.record2.dao;

import com.google.common.base.Function;
import com.taltalix.record2.RecordPileManager;
import com.taltalix.record2.range.Range;
import com.taltalix.record2.range.RangeTool;
import com.taltalix.record2.range.RecordPileRange;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Class for parsing a string into a Range of records. If the String is a record
 * pile range and a "recordPileManager" bean is available from Spring, the range
 * is replaced by an IteratingRecordPileRange backed by that manager.
 */
public class RangeParser implements Function<String, Range>,
		ApplicationContextAware {
	
	private ApplicationContext appContext;

	@Override
	public Range apply(String rangeStr) {
		Range range = RangeTool.getRange(rangeStr);
		
		// Only record pile ranges are replaced, and only when a context holding a
		// "recordPileManager" bean is set. Otherwise the parsed range is returned unchanged.
		if (range instanceof RecordPileRange) {
			//see if we actually have a RecordPileManager instance
			if (appContext!=null && appContext.containsBean("recordPileManager")) {
				String pileName = ((RecordPileRange) range).name();
				RecordPileManager pileManager = (RecordPileManager) appContext.getBean("recordPileManager");
				range = new IteratingRecordPileRange(pileName, pileManager);
			}
		}
		
		return range;
	}

	@Override
	public void setApplicationContext(ApplicationContext c) {
		// Until Spring calls this, apply leaves pile ranges unchanged.
		appContext = c;
	}

}
