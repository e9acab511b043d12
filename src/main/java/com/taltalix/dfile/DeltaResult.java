package com.taltalix.dfile;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Represent the result of a call to delta record processing.
 */
public interface DeltaResult {
    boolean wasRecordDeleted(); // Sent back when called on a deleted record
    Collection<CharSequence> getNewIds();
    Map<CharSequence, CharSequence> getChangedIds();
    String getChangedIdTags();
    boolean deltaDateMatches();
    Date getNewDeltaDate();
    boolean shouldReloadRecord();
}
