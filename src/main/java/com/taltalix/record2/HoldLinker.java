/*
 * Compares two record ids for authority and attaches holds to a parent record.
 */
package com.taltalix.record2;

import java.util.Collection;

public interface HoldLinker {

	boolean isRecIdAuthoritative(RecordId id1, RecordId id2);

	void setHolds(Record parent, Collection<Hold> holds);

}
