package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * class designed to update the suppress status of records.
 * 
 * 
 */
public class SuppressUpdater {
	private SuppressRuleDao suppressRuleDao;
	private RecordInfoDao recordInfoDao;

	final static Logger logger = Logger.getLogger(SuppressUpdater.class);

	public void setSuppressRuleDao(SuppressRuleDao suppressRuleDao) {
		this.suppressRuleDao = suppressRuleDao;
	}

	public void setRecordInfoDao(RecordInfoDao recordInfoDao) {
		this.recordInfoDao = recordInfoDao;
	}

	/**
	 * do the generation of the suppress field. the start and end keys are used
	 * to create a partial where clause to limit the records.
	 * 
	 * @param key1
	 *            - start record
	 * @param key2
	 *            - end record
	 * @param doUpdate
	 *            - actually perform the update step
	 */
	@Transactional(readOnly = false)
	public void generate(final RecordKey key1, final RecordKey key2, final boolean doUpdate) {

		logger.debug("SuppressUpdater.generate(" + key1 + "-" + key2 + ", " + doUpdate + ")");

		// Only key1's record type selects the rule; key2 only bounds the range.
		RecordType recType = key1.getRecordType();

		SuppressRuleImpl rule = suppressRuleDao.getSuppressRuleForRectype(recType);

		// The same limit clause feeds both passes, so suppress and unsuppress cover exactly the
		// same records.
		String sLimit = suppressRuleDao.buildRecordRangeLimit(key1, key2);

		List<Long> recIds = suppressRuleDao.getToBeSuppressed(recType, rule, sLimit);
		if (!recIds.isEmpty()) {
			// Skips building a log line per record when info logging is off.
			if (logger.isInfoEnabled())
				_logRecordKeys("Suppress:   ", recIds);
			// With doUpdate false this is a dry run: changes are only logged.
			if (doUpdate)
				recordInfoDao.setSuppressedForRecords(recType, recIds, true);
		}

		// Runs after the suppress pass, inside the same transaction.
		recIds = suppressRuleDao.getToBeUnsuppressed(recType, rule, sLimit);
		if (!recIds.isEmpty()) {
			if (logger.isInfoEnabled())
				_logRecordKeys("Unsuppress: ", recIds);
			if (doUpdate)
				recordInfoDao.setSuppressedForRecords(recType, recIds, false);
		}

	}

	/**
	 * helper method
	 * 
	 * @param prefix
	 * @param recIds
	 */
	private void _logRecordKeys(String prefix, List<Long> recIds) {
		for (Long recId : recIds) {
			// Each id is a record hash, split back into type code and number for the log.
			logger.info(prefix + RecordKey.hashToRecordType(recId).getCode() + RecordKey.hashToRecordNumber(recId));
		}
	}
}
