/*
 * Loads the leader fields for many record keys in one call and returns them as a collection.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.LeaderField;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface LeaderFieldDao {

    Collection<LeaderField> getAllLeaderFieldForRecordKeys(Collection<RecordKey> RecordKey);

}
