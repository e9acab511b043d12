/*
 * A Hibernate data-access object that creates, reads, saves, deletes and purges records through
 * the current session. Record keys and tokens are first turned into numeric hashes by the hash
 * DAO, and those hashes are used as database ids when querying the persistent class that the
 * record factory maps to each RecordType. Create, persist and most deletes flush at once, so their
 * SQL runs inside the caller's transaction. Native SQL helpers read columns from other tables by
 * record hash and order a bib's linked items. The factory and hash DAO are injected through
 * setters and must be set before any other method is called.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.dao.LocationGroupImpl;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.dataservice.logging.DsControlLogger;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SystemFlavor;
import com.taltalix.record2.dao.LocalRecordImpl;
import com.taltalix.record2.dao.RecordDao;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.util.IncrementalDeployments;
import com.taltalix.suite2.dao.BehaviorValueDao;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;

public class RecordDaoHibernate extends DaoHibernateBase  implements RecordDao {

    /**
     * Builds new record instances and maps each RecordType to its persistent class; every create
     * and query path relies on it.
     */
    private RecordFactory m_recordFactory;
    /**
     * Turns record keys and tokens into the Long hashes that serve as primary ids in the record
     * tables.
     */
    private RecordHashDao m_recordHashDao;
    private BehaviorValueDao m_behaviorValueDao;

    private final static Logger logger = Logger.getLogger(RecordDaoHibernate.class);

    private Boolean isDsSlave = null;


    public void setRecordFactory(RecordFactory recordFactory)
    {
        m_recordFactory = recordFactory;
    }


    public void setRecordHashDao(RecordHashDao recordHashDao)
    {
        m_recordHashDao = recordHashDao;
    }


    public void setBehaviorValueDao(BehaviorValueDao behaviorValueDao)
    {
        m_behaviorValueDao = behaviorValueDao;
    }


    /**
     * Creates a record with no parent by delegating to the private overload, so it is saved and
     * flushed like any other new record.
     */
    @Override
    @Transactional(readOnly = false)
    public Record createRecord(RecordId recId)
    {
        return createRecord(recId, null, null);
    }


    /**
     * The cast requires the factory to return a LocalRecordImpl for this id; any other record
     * class makes the cast throw ClassCastException.
     */
    @Override
    @Transactional(readOnly = false)
    public LocalRecord<?> createLocalRecord(RecordId recId, InstRecord parent, RecordToken instToken)
    {
        return (LocalRecordImpl) createRecord(recId, parent, instToken);
    }


    /**
     * The steps run in a fixed order: build the record, attach its parent, save, then flush.
     * Flushing writes the insert now, so native SQL run later in the same transaction can see the
     * new row.
     */
    private Record createRecord(RecordId recId, InstRecord parent, RecordToken instToken)
    {
        DsControlLogger.getInstance().info("A:Create " + recId.toDisplayString());

        Record record = m_recordFactory.createRecord(recId);
        setInstParent(parent, instToken, record);

        getSession().saveOrUpdate(record);

        // flush immediately
        flush();

        return record;
    }


    /**
     * A parent is attached only when the record is a LocalRecord, its type is not LOCALITEM, and a
     * parent instance or token was given. A given instance wins over the token. If the token has
     * no hash, or resolves to something that is not an InstRecord, setParent receives null.
     */
    private void setInstParent(InstRecord parent, RecordToken parentToken, Record record)
    {
        // local items are not considered
        if (record instanceof LocalRecord && (parent != null || parentToken != null) &&
        		( record.getRecordType() != RecordType.LOCALITEM ))
        {
            // If we were passed a parent in either the form of an instance or token, set the
            // parent on the record we are creating.
            if (parent == null)
            {
                // get returns null when the token has no stored hash.
                Record found = get(parentToken);
                if (found instanceof InstRecord)
                {   parent = (InstRecord) found;   }
            }
            ((LocalRecordImpl) record).setParent(parent);
       
        }

    }


    /**
     * Get-style read: uses findHashesForKeysByRecordType and leaves the session unflushed before
     * each query.
     */
    @Override
    public Collection<Record> getByKeys(Collection<? extends RecordToken> recordKeys)
    {
        return readByKeys(recordKeys, false);
    }


    /**
     * Find-style read: uses getHashesForKeysByRecordType and lets the session auto-flush before
     * each query.
     */
    @Override
    public Collection<Record> findByKeys(Collection<RecordKey> recordKeys)
    {
        return readByKeys(recordKeys, true);
    }


    /**
     * Null or empty input returns an immutable empty list without touching the hash DAO. Otherwise
     * the hashes are grouped by type and one criteria query runs per type. For example, keys of
     * two types give two queries, and their results are appended in the map's iteration order.
     */
    private Collection<Record> readByKeys(Collection<? extends RecordToken> recordKeys, boolean isFindBy)
    {
        if (recordKeys == null || recordKeys.size() == 0)
        {
            logger.debug("Record findByKeys called with empty list");
            return Collections.emptyList();
        }

        logger.debug("Record findByKeys " + recordKeys.size());

        // use hashes to search efficiently by Long rather than String, grouped by record type
        Map<RecordType, Collection<Long>> hRecordHashes =
            isFindBy ?
                m_recordHashDao.getHashesForKeysByRecordType((Collection<RecordKey>) recordKeys) :
                m_recordHashDao.findHashesForKeysByRecordType(recordKeys);

        // Collection of the records to return.
        Collection<Record> allRecords = new ArrayList<Record>();

        // search each table (by RecordType) 
        for (RecordType type: hRecordHashes.keySet())
        {
            // Collection of hashes we're trying to find
            Collection<Long> recordHashes  = hRecordHashes.get(type);
            // Skipping empty groups avoids sending a query with an empty IN list.
            if (recordHashes.isEmpty())
            {   continue;   } 

                // Matches the mapped class's primary id against the hashes of this type.
                Criteria criteria = getSession().createCriteria(m_recordFactory
                    .getRecordClass(type)).add(Restrictions.in("id", 
                    recordHashes));

            // Get operations do not auto-flush the Session.
            if (!isFindBy)
            {   criteria.setFlushMode(FlushMode.MANUAL);   }

            // A key with no matching row is simply absent from the result, so it can hold fewer
            // records than keys were passed.
            Collection<Record> records = list(criteria);
            allRecords.addAll(records);
        }

        return allRecords;
    }

    // Find Record data from other table based on action queue recordKeys
    @Override
    public List<Object[]> loadSqlDataForKeys(Collection<RecordKey> recordKeys, String sTableName, String sRecordIdColumn, List<String> lColumns, String sOrderByColumn,
            int iLimitRecordReturn, String sDataTypeConvert)
    {
        // Builds "SELECT idcol,col1,... FROM table WHERE idcol IN (:recordHashes)" with optional
        // ORDER BY and LIMIT clauses. For example, table t, id column rid, columns [a,b], no order
        // and limit 10 give "SELECT rid,a,b FROM t WHERE rid IN (:recordHashes) LIMIT 10". Each
        // row holds the id value first, then the columns in list order. A limit of 0 means no
        // LIMIT clause.
        if (recordKeys == null || recordKeys.size() == 0)
        {
            logger.debug("Record findByKeys called with empty list");
            return Collections.emptyList();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(sRecordIdColumn);
        //Add column names for other table
        for (String sColumn : lColumns)
        {
            sb.append(",");
            sb.append(sColumn);
        }
        sb.append(" FROM ");
        sb.append(sTableName);
        sb.append(" WHERE ");
        sb.append(sRecordIdColumn);
        sb.append(" IN (:recordHashes)");
        if (sOrderByColumn != null){
            sb.append(" ORDER BY "+sOrderByColumn);
        }
        if(iLimitRecordReturn != 0){
            sb.append(" LIMIT "+iLimitRecordReturn);
        }
        // use hashes to search efficiently by Long rather than String
        Collection<Long> recordHashes = m_recordHashDao.getHashesForKeys(recordKeys);
        // Get result set.
        SQLQuery  mQuery =  getSession().createSQLQuery(sb.toString());
        mQuery.setParameterList("recordHashes", recordHashes);
        List<Object[]> mRows = mQuery.list(); 
        return mRows;
    }   
    
    
    // Find Record data from other table based on action queue recordKeys
    @Override
    public List<Object[]> loadSqlDataWithCondtionsForKeys(Collection<RecordKey> recordKeys, String sTableName, String sRecordIdColumn, List<String> lColumns, String sOrderByColumn,
                 int iLimitRecordReturn, String sDataTypeConvert, List<String> exaTables, String conditions)
    {
        // Works like loadSqlDataForKeys, with two differences. Extra tables are appended to FROM,
        // separated by commas, so [x,y] gives "FROM t, x, y". The conditions text is placed
        // verbatim right before the id column with no separator added, so it must end with its own
        // connective, such as "... AND ". exaTables must not be null because its size is read.
        if (recordKeys == null || recordKeys.size() == 0)
        {
            logger.debug("Record findByKeys called with empty list");
            return Collections.emptyList();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(sRecordIdColumn);
        //Add column names for other table
        for (String sColumn : lColumns)
        {
            sb.append(",");
            sb.append(sColumn);
        }
        sb.append(" FROM ");
        sb.append(sTableName);
        if( exaTables.size() > 0 )
        {
        	sb.append(", ");
        	for( int i = 0; i < exaTables.size(); i++ )
        	{
        		sb.append(exaTables.get(i));
	            if(i < (exaTables.size() - 1))
	            {
	                sb.append(", ");
	            }
        	}
        }
        sb.append(" WHERE ");
        if( conditions != null )
        {
        	sb.append(conditions);
        }
        sb.append(sRecordIdColumn);
        sb.append(" IN (:recordHashes)");  
        if (sOrderByColumn != null){
            sb.append(" ORDER BY "+sOrderByColumn);
        }
        if(iLimitRecordReturn != 0){
            sb.append(" LIMIT "+iLimitRecordReturn);
        }
        // use hashes to search efficiently by Long rather than String
        Collection<Long> recordHashes = m_recordHashDao.getHashesForKeys(recordKeys);
        // Get result set.
        SQLQuery mQuery = getSession().createSQLQuery(sb.toString());
        mQuery.setParameterList("recordHashes", recordHashes);
        List<Object[]> mRows = mQuery.list();
        return mRows;
    }
    
    /**
     * All keys are queried against the single class for recordType. Unlike readByKeys, the
     * session's default flush mode is kept.
     */
    @Override
    public Collection<Record> findByKeys(Collection<RecordKey> recordKeys, RecordType recordType)
    {
        if (recordKeys == null || recordKeys.size() == 0)
        {
            logger.debug("Record findByKeys called with empty list");
            return Collections.emptyList();
        }

        logger.debug("Record findByKeys " + recordKeys.size());

        // use hashes to search efficiently by Long rather than String
        Collection<Long> recordHashes = m_recordHashDao.getHashesForKeys(recordKeys);
        // Collection of the records to return.
        Collection<Record> records = getSession().createCriteria(m_recordFactory
                .getRecordClass(recordType)).add(Restrictions.in("id", recordHashes))
                .list();

        return records;
    }


    @Override
    public Collection<Record> findByIds(Collection<RecordId> recIds)
    {
        // The class to query is taken from the first id's type. The query joins the "record"
        // association and matches its recordId against the given ids.
        if (recIds == null || recIds.size() == 0)
        {
            logger.debug("Record findByIds called with empty list");
            return Collections.emptyList();
        }

        logger.debug("Record findByIds " + recIds.size());

        // assumes all recIds are of the same record type
        RecordType rectype = recIds.iterator().next().getRecordType();

        Collection<Record> records = getSession().createCriteria(m_recordFactory
                .getRecordClass(rectype)).createAlias("record", "record")
                .add(Restrictions.in("record.recordId", recIds))
                .list();

        return records;
    }


    @Override
    public Record findByKey(RecordKey recordKey)
    {
        // When the hash-lookup deployment is active, the lookup goes through get, which can return
        // an instance already held in the session. Otherwise a key with no hash returns null, and
        // a criteria query matches the id. uniqueResult throws if more than one row matches.
        if( IncrementalDeployments.hasRecordHashLookup() )
        {   return get(recordKey);   }

        logger.debug("Record findByKey " + recordKey);

        Long dbId = m_recordHashDao.findHash(recordKey);
        if( dbId == null )
        {   return null;   }

        return (Record) getSession().createCriteria(
                m_recordFactory.getRecordClass(recordKey.getRecordType()))
                .add(Restrictions.eq("id", m_recordHashDao.getHash(recordKey)))
                .uniqueResult();
    }


    /**
     * session.get returns the cached instance when one exists, otherwise it loads by id, and it
     * returns null when no row exists.
     */
    private Record get(RecordToken recId)
    {
        logger.debug("Record getById " + recId);

        Long dbId = m_recordHashDao.findHash(recId);
        if( dbId == null )
        {   return null;   }

        RecordType rectype = recId.getRecordType();

        Record record = (Record) getSession().get(
                m_recordFactory.getRecordClass(rectype), dbId);

        logger.debug("Record getById = " + record);
        return record;
    }


    @Override
    public Record findById(RecordId recId)
    {
        // The fallback query matches record number, type and campus code through the nested
        // recordId component; uniqueResult gives null when no row matches.
        if( IncrementalDeployments.hasRecordHashLookup() )
        {   return get(recId);   }

        logger.debug("Record findById " + recId);

        RecordType rectype = recId.getRecordType();

        Record record = (Record) getSession().createCriteria(
                m_recordFactory.getRecordClass(rectype))
                .createAlias("record", "record")
                .createAlias("record.recordId", "recordId")
                .add(Restrictions.eq("recordId.recordNumber", recId
                    .getRecordNumber()))
                .add(Restrictions.eq("recordId.recordType", rectype))
                .add(Restrictions.eq("recordId.campusCode", recId
                    .getCampusCode()))
                .uniqueResult();

        logger.debug("Record foundById = " + record);
        return record;
    }


    /**
     * New records are saved alone. For existing records the id's last-modified time is also
     * stamped and saved. The flush at the end writes both.
     */
    @Override
    public void persistRecord(final Record record)
    {
        final RecordId recId = record.getRecordId();

        DsControlLogger.getInstance().info("A:Update " + recId.toDisplayString());

        getSession().saveOrUpdate(record);

        if( ! record.isNew() )
        {
            // Update the modification date on the record id.
            recId.setRecordLastModified(new Date());
            getSession().saveOrUpdate(recId);
        }

        // flush immediately
        flush();
    }


    @Override
    @Deprecated
    public void deleteRecord(Record record)
    {
        deleteRecord(record, null);
    }


    /**
     * Deletes the record row but keeps its id, marking it with a deletion date (the given one, or
     * now) and a last-modified time of now. When no date is given, both fields share the same Date
     * value. For InnReach the method returns before flushing, so these changes are written at the
     * next flush or at commit.
     */
    @Override
    @Deprecated
    public void deleteRecord(Record record, Date deletionDate)
    {
        final RecordId recId = record.getRecordId();

        DsControlLogger.getInstance().info("A:Delete " + recId.toDisplayString());

        getSession().delete(record);

        Date date = new Date();
        recId.setDeletionDate(deletionDate != null ? deletionDate : date);
        recId.setRecordLastModified(date);
        getSession().saveOrUpdate(recId);

        if( SystemFlavor.isInnReach() )
        {   return;   }

        // flush immediately
        flush();
    }


    /**
     * Removes both the record and its id. No flush is made here, so the deletes run at the next
     * flush or at commit.
     */
    @Override
    public void purgeRecord(Record record)
    {
        final RecordId recId = record.getRecordId();

        DsControlLogger.getInstance().info("A:Purge " + recId.toDisplayString());

        getSession().delete(record);
        getSession().delete(recId);
    }


    @Override
    public void evict(Object record)
    {
    	super.evict(record);
    }


	/**
	 * A null class yields null instead of an exception, so callers must check the result.
	 */
	@Override
	public Criteria createCriteria(Class persistentClass) {
		
		if(persistentClass != null)
			return getSession().createCriteria(persistentClass);
		else
			return null;
	}


	@Override
	public void flush() {
		
		super.flush();
	}


	/**
	 * LockMode.UPGRADE asks the database for a pessimistic row lock, which is held until the
	 * transaction ends.
	 */
	@Override
	public void lock(Object obj) {
		getSession().lock(obj, LockMode.UPGRADE);
		
	}
	
	
	/**
	 * Returns the keys from itemKeys that are linked to bibKey, in sorted order; items not linked
	 * to the bib are dropped. When scopeId >= 0 and inScopeOnly is set, only items in that scope
	 * menu are kept. With doSort, the order is in-scope items first (0 before 1), then location
	 * order for a valid group, then display order and finally item id.
	 */
	@Override
	public final List<RecordKey> sortItemsForBib( RecordKey bibKey, List<RecordKey> itemKeys, boolean doSort, LocationGroup locationGroup, boolean inScopeOnly, int scopeId )
	{
	    if( itemKeys.isEmpty() )
	    {   return Collections.EMPTY_LIST;   }
	
	    Long[] recordIds = new Long[ itemKeys.size() ];
	    for( int i = 0; i < itemKeys.size(); i++ )
	    {   recordIds[i] = itemKeys.get(i).getRecordHash();   }
	
	    StringBuilder sb = new StringBuilder();
	    sb.append( "SELECT item_record.id, bil.items_display_order, bil.item_record_id" );
	    if( locationGroup != null )
	    {
	        // For a valid group, locations outside it get 999999, so a member with location_order
	        // 2 sorts before any non-member. An invalid group only yields a 0/1 flag, and that
	        // flag is never used in ORDER BY.
	        if( locationGroup.isValid() )
	        {   sb.append( ", (CASE WHEN location_group.id IS NULL THEN 999999 ELSE location_group.location_order END ) AS is_local" );   }
	        else
	        {   sb.append( ", (CASE WHEN location_group.id IS NULL THEN 0 ELSE 1 END ) AS is_local" );   }   
	    }
	    if( doSort )
	    {
	        if( scopeId >= 0 && ! inScopeOnly )
	        {   sb.append( ", (CASE WHEN rsm.scope_menu_id = :scopeId THEN 0 ELSE 1 END) AS in_scope" );   }
	    }
	
	    sb.append( " FROM iiirecord.bib_record_item_record_link bil " );
	    sb.append( "JOIN iiirecord.item_record item_record ON item_record.id = bil.item_record_id " );
	    sb.append( "LEFT JOIN public.location location ON location.code = item_record.location " );
	    if( locationGroup != null )
	    {   sb.append( "LEFT JOIN public.location_group_location location_group ON location_group.location_group_id = :groupId AND location_group.location_id = location.id " );   }
	    // The inner join filters items by scope. The left join only tags them, so out-of-scope
	    // items still appear but sort last.
	    if( scopeId >= 0 && inScopeOnly )
	    {   sb.append( "JOIN iiirecord.record_scope_menu rsm ON rsm.record_metadata_id = bil.item_record_id " );   }
	    else if( doSort && scopeId >= 0 && ! inScopeOnly )
	    {   sb.append( "LEFT JOIN iiirecord.record_scope_menu rsm ON rsm.record_metadata_id = bil.item_record_id AND rsm.scope_menu_id = :scopeId " );   }
	    sb.append( "WHERE bil.bib_record_id = :bibId AND item_record.id IN (:ids) " );
	    if( scopeId >= 0 && inScopeOnly )
	    {   sb.append( "AND rsm.scope_menu_id = :scopeId " );   }
	    sb.append( "ORDER BY " );
	    if( doSort && scopeId >= 0 && ! inScopeOnly )
	    {   sb.append( "in_scope, " );   }
		if( doSort && locationGroup != null && locationGroup.isValid() )
	    {   sb.append( "is_local, " );   }
	    sb.append( "bil.items_display_order, bil.item_record_id" );
	
	    Query query = getSession().createSQLQuery( sb.toString() );
	    // scopeId is bound exactly when the SQL references it, which is through the inner join
	    // when inScopeOnly is set, or through the in_scope column when doSort is set.
	    if( scopeId >= 0 && ( inScopeOnly || doSort ) )
	    {   query.setParameter( "scopeId", scopeId );   }
	    // Binding the group id requires the LocationGroup to be a LocationGroupImpl.
	    if( locationGroup != null )
	    {   query.setParameter( "groupId", ((LocationGroupImpl) locationGroup).getId() );   }
	    query.setParameter( "bibId", bibKey.getRecordHash() );
	    query.setParameterList( "ids", recordIds );
	
	    List<Object[]> rows = query.list();
	
	    List<RecordKey> sortedItemKeys = new ArrayList<RecordKey>();
	    for( Object[] row : rows )
	    {
	        // The native query returns item_record.id as a BigInteger, and only this column
	        // reaches the result; the other selected columns exist only to drive ORDER BY.
	        BigInteger itemId = (BigInteger) row[0];
	        sortedItemKeys.add( new RecordKey(itemId.longValue()) );
	    }
	
	    return sortedItemKeys;
	}

}
