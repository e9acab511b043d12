package com.taltalix.record2.patron.dao;

import com.taltalix.record2.patron.PatronKey;

/**
 * CRUD Operations on patron record information.
 *
 */
public interface PatronRecordDao {

	/**
	 * Get the ptype given a patron key.
	 * @param patronKey
	 * @return ptype
	 */
	Short findPtype( PatronKey patronKey );
}
