/*
 * Declares the hold operations: fetch a hold by numeric id, list the holds for a record key, and
 * place a hold, whose outcome comes back as a PostHoldResponse carrying a status and the resulting
 * hold.
 */
package com.taltalix.hold;

import com.taltalix.branch.Location;
import com.taltalix.record2.Hold;
import com.taltalix.record2.RecordKey;

import java.util.Date;
import java.util.List;

public interface HoldManager {

	public Hold getHoldById(long id);

	public List<Hold> getHoldsByRecordKey(RecordKey bibKey);

	public PostHoldResponse postHold(RecordKey bibKey,
                                             RecordKey patronKey,
                                         Location location,
                                         Date expireDate,
                                         int        qty,
                                         boolean    isPlGroup);
}
