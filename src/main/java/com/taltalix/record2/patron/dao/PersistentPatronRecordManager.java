/*
 * Serves patron lookups from the local data layer, with each query going through a different DAO.
 * The patron type code comes from PatronRecordDao and is resolved through an optional
 * PatronTypeManager. The barcode is read from a variable-length field through VarFieldDao.
 * Reading-history opt-in is read and written on the full record through RecordDao. The
 * PatronTypeManager is injected by setter after construction; until it is set, getPatronType
 * returns null even when a ptype value exists.
 */
package com.taltalix.record2.patron.dao;

import com.taltalix.ptype.PatronType;
import com.taltalix.ptype.PatronTypeManager;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.dao.PatronRecordImpl;
import com.taltalix.record2.dao.RecordDao;
import com.taltalix.record2.dao.VarFieldDao;
import com.taltalix.record2.patron.PatronKey;
import com.taltalix.record2.patron.PatronRecordManager;

import org.apache.log4j.Logger;

/**
 * PatronRecordManager implementation which is somewhat independent of the underlying data access implementation.
 * 
 */
public class PersistentPatronRecordManager implements PatronRecordManager {

	/**
	 * Constructor.
	 * @param dao
	 * @param recordDao
	 * @param varFieldDao 
	 */
	public PersistentPatronRecordManager( PatronRecordDao dao, RecordDao recordDao, VarFieldDao varFieldDao ) {
		m_dao = dao;
		m_recordDao = recordDao;
		m_varFieldDao = varFieldDao;
	}

	/**
	 * Optional dependency; leaving it unset only disables the translation of ptype values into
	 * PatronType objects.
	 */
	public void setPatronTypeManager( PatronTypeManager ptypeMgr ) {
		m_ptypeMgr = ptypeMgr;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#createKey(int)
	 */
	public PatronKey createKey( int recordNumber ) {
		return new SimplePatronKey( recordNumber);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#getPatronType(com.taltalix.record2.patron.PatronKey)
	 */
	public PatronType getPatronType( PatronKey patronKey ) {
		PatronType ptype = null;

		Short ptypeValue = m_dao.findPtype( patronKey );

		// Both a stored ptype and a manager are needed; either missing gives a null type rather
		// than an exception.
		if (ptypeValue != null && m_ptypeMgr != null) {
			ptype = m_ptypeMgr.findTypeByValue( ptypeValue );
		}
	
		return ptype;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#getBarcode(int)
	 */
	@Override
	public String getBarcode(int recordNumber) {
		// The empty campus code matches the filter PatronRecordDaoHibernate uses, so both paths
		// address the same patron record.
		RecordKey recordKey = new RecordKey( RecordType.PATRON, recordNumber, "" );
		VarFieldData varFieldData = m_varFieldDao.getVarFieldData( recordKey, 'b', 0 );
		// A patron with no 'b' field yields a null barcode.
		String barcode = (varFieldData == null) ? null : varFieldData.getContent();
		Logger logger = Logger.getLogger( PersistentPatronRecordManager.class );
		// The debug message is built only when debug logging is on, so normal calls pay nothing
		// for the string building.
		if (logger.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append( "getBarcode( " ).append( recordNumber ).append( " ): " );
			sb.append( "getVarFieldData( " ).append( recordKey ).append( " , 'b', 0 ): " );
			sb.append( barcode );
			String msg = sb.toString();
			logger.debug( msg );
		}
		return barcode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#isPatronOptedIn(com.taltalix.record2.RecordKey)
	 */
	@Override
	public Boolean isPatronOptedIn( RecordKey patronKey ) {
		// The cast assumes the key points at a patron record; a record of another type would raise
		// ClassCastException.
		PatronRecord patronRecord = (PatronRecord) m_recordDao.findByKey( patronKey );
		if (patronRecord == null) {
			// Returns null when there is no record, which looks the same to callers as a record
			// whose opt-in value is itself null.
			return null;
		}
		Boolean isOptedIn = patronRecord.getIsReadingHistoryOptIn();
		return isOptedIn;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#updatePatronOptStatus(com.taltalix.record2.RecordKey, java.lang.Boolean)
	 */
	@Override
	public void updatePatronOptStatus( RecordKey patronKey, Boolean optIn ) {
		// The record is cast to the implementation class because the setter lives there. A missing
		// record makes the update a silent no-op.
		PatronRecordImpl patronRecordImpl = (PatronRecordImpl) m_recordDao.findByKey( patronKey );
		if (patronRecordImpl == null) {
			return;
		}
		patronRecordImpl.setIsReadingHistoryOptIn( optIn );
		// The change is written only through this persist call.
		m_recordDao.persistRecord( patronRecordImpl );
	}

	private PatronRecordDao m_dao;
	private RecordDao m_recordDao;
	private VarFieldDao m_varFieldDao;
	private PatronTypeManager m_ptypeMgr;

}
