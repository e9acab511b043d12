/*
 * Finds or creates records and their persistent ids through the id DAO and the record DAO. A
 * record load first asks the record DAO; on a miss it checks the stored id, refuses ids that carry
 * a deletion date, and otherwise creates the record either inline or on a short-lived worker
 * thread, then locks it. Forced loads fall back to resurrection, which clears the stored deletion
 * date and recreates the record. A plain record is created when both the institution and its token
 * are null, and a local record otherwise.
 */
package com.taltalix.record2.dao;

import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordLoader;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class PersistentRecordLoader implements RecordLoader {

	private RecordIdDao m_idDao;
	private RecordDao m_recordDao;
	protected Logger logger = Logger.getLogger(PersistentRecordLoader.class);
	
    public PersistentRecordLoader(RecordIdDao idDao, RecordDao recordDao) {
		m_idDao = idDao;
		m_recordDao = recordDao;
	}	

	@Override
	public RecordId loadRecordId(RecordType recordType, int recordNum, String campus, boolean create)  {
		// A new id is persisted only when none is stored and the caller asked for creation;
		// otherwise the result may be null.
		RecordId recordId = m_idDao.findId(recordType, recordNum, campus);
		if (recordId == null && create) {
			logger.debug("Creating recordId for: " + recordType + recordNum + campus);
			recordId = new RecordId(recordType, recordNum, campus);
			m_idDao.persistId(recordId);
		}
		return recordId;
	}
	
	@Override
	public RecordId loadRecordId(RecordType recordType, int recordNum, boolean create)  {
		return loadRecordId(recordType, recordNum, "", create);
	}
	
	public static boolean _threadCreate() {
		// The "ds_newrec_thread" setting, read with true as the default, decides whether loads
		// that ask for threads get record locking and threaded creation.
		return ServiceConfig.EOs.getBoolean("ds_newrec_thread", true);
	}	
	
	@Override
	public Record loadRecord(RecordId recId) {
		return loadRecord(recId, false);
	}
	/**
	 * Loads the record as a local record of the given institution.
	 */
	@Override
	public LocalRecord<?> loadLocalRecord(RecordId recId, InstRecord parent, RecordToken instToken) {
		// Goes through the non-threaded path; the cast assumes the DAO produced a local record
		// because an institution or token was given.
		return (LocalRecord<?>) loadRecord(recId, false, parent, instToken);
	}
	
	@Override
	public Record loadRecord(RecordId recId, boolean useThreads) {
		return loadRecord(recId, useThreads, null, null);
	}
	
	@Override
	public Record forceLoadRecord(RecordToken token) {
		RecordId recId = RecordId.fromToken(token);
		// Threads are requested here; in this class the only null result from that load is the
		// branch for an id already marked deleted, which is then resurrected.
		Record record = this.loadRecord(recId, true);	
		if (null == record) {
			record = resurrectRecord(recId);
		}
		return record;
	}
	
	private Record loadRecord(RecordId recId, boolean useThreads, InstRecord inst, RecordToken instToken) {
		Record record = m_recordDao.findById(recId);

		if (useThreads && record != null && _threadCreate()) {
				if (!record.isNew()) {
				m_recordDao.lock(record);
				m_recordDao.lock(record.getRecordId());
				logger.info("Locking record " + record.getRecordId());
			} else { //Working with stub
				m_recordDao.lock(record);
				m_recordDao.lock(record.getRecordId());
				logger.info("Working with a stub link " + record.getRecordId());
			}
		}
		
		if (null == record) {
			// Look up an existing persistent id, which may mark the record as deleted
			RecordId persistentId = loadRecordId(recId.getRecordType(), recId.getRecordNumber(), recId.getCampusCode(), false);
			if (null != persistentId) {
				if (persistentId.getDeletionDate() != null) {
					logger.debug("Load requested for deleted record: " + recId);
					return null;
				}
				// Later steps work with the stored RecordId object rather than the one the caller
				// built.
				recId = persistentId;
			}
			
			logger.info("Creating record for: " + recId);
			// The worker thread's return value is discarded, so after it ends the record is read
			// again with findById.
			if (_threadCreate() && useThreads) {
				logger.info("Threading create of record " + recId);
				final CreateRecord createRecord =  new CreateRecord(m_recordDao, recId, inst, instToken);
				Thread t = new Thread(createRecord);
				t.start();
				boolean interrupted = false;
				// join is retried in a loop because an interrupt ends one wait but not the
				// creation itself.
				while (t.isAlive()) {
					try {
						t.join();
					} catch (InterruptedException ie) {
						// After an interrupt the wait goes on until creation ends; the flag is restored afterwards.
						interrupted = true;
						logger.warn("Create Record Interrupted " + ie.getMessage(), ie);
					}
				}
				if (interrupted)
					Thread.currentThread().interrupt();
				logger.info("Loading record " + recId);
				record = m_recordDao.findById(recId);
				if (null != record && !record.isNew()) {
					logger.info("locking record " + record.getRecordId());
					m_recordDao.lock(record);
					m_recordDao.lock(record.getRecordId());
				} else if (null != record && record.isNew()) {
					logger.info("locking new stub record " + record.getRecordId());
					m_recordDao.lock(record);
					m_recordDao.lock(record.getRecordId());			
				}
				// The cause is whatever the worker caught, and it is null if creation returned
				// without throwing.
				if (record == null)
					throw new RuntimeException("Unable to create record", createRecord.exception);
			} else {
				// Inline creation picks createRecord only when both the institution and its token
				// are null.
				record = (inst == null && instToken == null) ? m_recordDao.createRecord(recId) :  m_recordDao.createLocalRecord(recId, inst, instToken) ;
			}
		} else {
			logger.info("Loaded record: " + recId);
		}
		return record;
	}
	
	/**
	 * Runs one creation on a separate thread and keeps any RuntimeException so the waiting thread
	 * can report it.
	 */
	private static class CreateRecord implements Runnable
	{
		RecordDao m_dao;
		RecordId m_id;
		InstRecord parent;
		RecordToken instToken;
		RuntimeException exception;

		CreateRecord(RecordDao dao, RecordId id,  InstRecord inst, RecordToken instToken) {
			m_dao = dao;
			m_id = id;
			parent = inst;
		}
		
		@Override
		public void run() {
			try {
               if (parent == null && instToken == null)
                   m_dao.createRecord(m_id);
               else
            	   m_dao.createLocalRecord(m_id, parent, instToken);
            } catch (RuntimeException e) {
                // keep the exception for the calling thread
                exception = e;
            }                
            // This runs even after a caught exception, because it follows the try block.
            m_id.setRecordLastModified(null); // force reload
		}
	}

	@Override
	public Record resurrectRecord(RecordId recId) {
		return resurrectRecord(recId, null, null);
	}
	
	@Override
	public LocalRecord<?> resurrectLocalRecord(RecordId recId, InstRecord parent, RecordToken instToken) {
		// A null parent is rejected up front, so the cast below always applies to a local-record
		// creation.
		Assert.notNull(parent);
		return (LocalRecord<?>) resurrectRecord(recId, parent, instToken);
	}
	private Record resurrectRecord(RecordId recId, InstRecord parent, RecordToken instToken) {
		logger.info("Resurrecting record for: " + recId);
		RecordId persistentId = loadRecordId(recId.getRecordType(), recId.getRecordNumber() , recId.getCampusCode() , false);
		// The stored id is reused with its deletion date cleared, so the recreated record keeps
		// the same id.
		persistentId.setDeletionDate(null);
		Record record = null;
		if (parent == null && instToken == null)
			record = m_recordDao.createRecord(persistentId);
        else
     	   record = m_recordDao.createLocalRecord(persistentId, parent, instToken);
		return record;
	}
}
