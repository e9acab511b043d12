/*
 * Lookup contract that returns the holding routes belonging to any of the given record keys.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.HoldingRoute;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface HoldingRouteDao {

	Collection<HoldingRoute> getAllHoldingRouteForRecordKeys(Collection<RecordKey> recordKeys);

}
