/*
 * Wraps a list of item summaries, flagging emptiness and local or non-local entries.
 */
package com.taltalix.bib;

import java.util.List;

public interface ItemSummaryBatch {
	List<ItemSummary> getSummaryList();
	boolean isEmpty();
	boolean isHasLocalSummary();
	boolean isHasNonLocalSummary();
}
