/*
 * Data-access contract for LocalBib entities keyed by Long, adding lookups of the local bib, or
 * just its token, from an institution record token.
 */
package com.taltalix.record2.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.record2.LocalBib;
import com.taltalix.record2.RecordToken;

public interface LocalBibDao
extends GenericDao<LocalBib, Long> {
    public LocalBib findLocalBibForInstToken(RecordToken instKey);
    public Integer  findLocalBibTokenForInstToken(RecordToken instKey);
}
