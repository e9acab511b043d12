/*
 * Looks up a patron's ptype with a Hibernate Criteria query on the patron record table. Rows are
 * matched by record number, the PATRON record type and an empty campus code.
 */
package com.taltalix.record2.patron.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.PatronRecordImpl;
import com.taltalix.record2.patron.PatronKey;
import com.taltalix.record2.patron.dao.PatronRecordDao;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Restrictions;

public class PatronRecordDaoHibernate extends DaoHibernateBase implements PatronRecordDao {

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.dao.PatronRecordDao#findPtype(com.taltalix.record2.patron.PatronKey)
	 */
	@Override
	@SuppressWarnings( "deprecation" )
	public Short findPtype( PatronKey patronKey ) {
		logger.debug( "PatronRecord findPtype " + patronKey.getRecordNumber() );

		RecordType rectype = RecordType.PATRON;
		// The two aliases join through to the composite record id so its parts can be filtered.
		// uniqueResult returns null when no row matches and throws if more than one row does.
		Record record = (Record) getSession().createCriteria( PatronRecordImpl.class ).createAlias( "record", "record" ).createAlias( "record.recordId", "recordId" ).
				add( Restrictions.eq( "recordId.recordNumber", patronKey.getRecordNumber() ) ).
			    add( Restrictions.eq( "recordId.recordType", rectype )).
				add( Restrictions.eq( "recordId.campusCode", "" )).
				uniqueResult();

		// The instanceof test also rejects null. The caller therefore gets null both when nothing
		// matched and when the row is not a PatronRecord.
		if (record != null && record instanceof PatronRecord) {
			return ((PatronRecord)record).getPtype();
		}
		return null;
	}

	private static final Logger logger = Logger.getLogger( PatronRecordDaoHibernate.class );
}
