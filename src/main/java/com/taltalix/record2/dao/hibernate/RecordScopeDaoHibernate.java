/*
 * Reads and updates the links between records and scope menus, mostly in
 * iiirecord.record_scope_menu joined to public.scope_menu. Callers pass RecordKey values, which
 * the injected RecordHashDao turns into the long hash stored as record_metadata_id; rows that come
 * back as ids are mapped to keys through the same DAO. Criteria queries load the mapped
 * RecordScopeImpl and BibItemScopes entities, while native SQL returns bare ids, codes or update
 * counts. setRecordHashDao must be called before use: most methods return an empty result when it
 * is null, but getScopeKeysForRecordKeys calls it without that check.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordScopeKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.BibItemScopes;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordScopeDao;
import com.taltalix.record2.dao.RecordScopeImpl;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class RecordScopeDaoHibernate extends GenericDaoHibernate<RecordScopeImpl, Long> implements RecordScopeDao {

	/**
	 * One SimpleDateFormat instance is shared by all calls; the pattern uses a 12-hour clock with
	 * an AM/PM marker, fixed to US locale so the marker text does not vary with the default
	 * locale.
	 */
	DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S aa", Locale.US);
	 private RecordHashDao recordHashDao;
	 static final Logger logger = Logger.getLogger(RecordScopeDaoHibernate.class);

	@Override
	public Class getPersistentClass() {
		return RecordScopeImpl.class;
	}

	public void setRecordHashDao(RecordHashDao recordHashDao) {
		this.recordHashDao = recordHashDao;
	}

	/**
	 * SimpleDateFormat keeps mutable calendar state, so formatting is done under a lock on the
	 * shared instance to stop concurrent calls from corrupting each other's output.
	 */
	private String formatDate(Date date) {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	/*******
	 * Enables the stub filter so that stubs are only loaded when used
	 */
	@Override
	public Collection<RecordScopeImpl> getItemScopesForBib(RecordKey bibKey) {
		// The filter stays enabled on this session after the method returns, so later queries in
		// the same session also see it.
		getSession().enableFilter("stubFilter");
		BibItemScopes bibItemScopes= (BibItemScopes)getSession().createCriteria(BibItemScopes.class)
				.add(Restrictions.eq("bib", bibKey))
				.uniqueResult();
		// No matching row gives null rather than an empty collection; uniqueResult throws if more
		// than one row matches the bib.
		if (bibItemScopes == null)
			return null;
		return bibItemScopes.getItemScopes();
	}
	
	/* getScopesImplByRecordKey: return all unique RecordScopeImpl object
	 * with a unique combination of record_hash and scope_menu.
	 * (non-Javadoc)
	 * @see com.taltalix.record2.dao.RecordScopeDao#getScopesImplByRecordKey(com.taltalix.record2.RecordKey)
	 */
	@Override
	public Collection<RecordScopeImpl> getScopesImplByRecordKey(RecordKey recordKey) {
		// Preconditions
		if (recordKey == null) return Collections.emptySet();
		// Without the hash DAO the key cannot be turned into a hash, so an immutable empty set is
		// returned instead of querying.
		if (recordHashDao == null) return Collections.emptySet();
		// Retrieve record_hash
		long recordHash = recordHashDao.getHash(recordKey);
		// Only the hash is matched, so every scope row for the record comes back, one per scope
		// menu.
		return getSession().createCriteria(RecordScopeImpl.class)
				.add(Restrictions.eq("recordHash", recordHash))
				.list();
	}
	
	/* getScopesImplByRecordKeyAndScopeMenuId: return a single RecordScopeImpl object
	 * with a unique combination of record_hash and scope_menu ID.
	 * (non-Javadoc)
	 * @see com.taltalix.record2.dao.RecordScopeDao#getScopesImplByRecordKeyAndScopeMenuId(com.taltalix.record2.RecordKey, Integer)
	 */
	@Override
	public RecordScopeImpl getScopesImplByRecordKeyAndScopeMenuId(RecordKey recordKey, Integer scopeMenuId) {
		// Preconditions
		if (recordKey == null) return null;
		if (recordHashDao == null) return null;
		if (scopeMenuId == null) return null;
		// Retrieve record_hash
		long recordHash = recordHashDao.getHash(recordKey);
		// Hash and scope menu id together pick at most one row; null is returned when none exists,
		// and uniqueResult throws if several match.
		return (RecordScopeImpl) getSession().createCriteria(RecordScopeImpl.class)
				.add(Restrictions.eq("recordHash", recordHash))
				.add(Restrictions.eq("scopeMenuId", scopeMenuId))
				.uniqueResult();
	}
	
	@Override
	public Collection<RecordScopeKey> getScopeKeysForRecordKeys(Collection<RecordKey> recordKeys) {
		StringBuilder sb = new StringBuilder();
		// Returning early on no hashes avoids binding an empty list into IN (:hashes).
		Collection<Long> hashes = this.recordHashDao.getHashesForKeys(recordKeys);
		if (hashes.isEmpty()) return new ArrayList<RecordScopeKey>();
		// Each result row is a (record hash, scope code) pair, ordered by code.
		sb.append("select iiirecord.record_scope_menu.record_metadata_id, public.scope_menu.code from ");
		sb.append("public.scope_menu, iiirecord.record_scope_menu ");
		sb.append(" where record_scope_menu.record_metadata_id IN (:hashes) ");
		sb.append(" AND record_scope_menu.scope_menu_id = scope_menu.id order by code");
		
		Collection<Object[]> results = getSession().createSQLQuery(sb.toString())
				.setParameterList("hashes", hashes)
				.list();
	
		Collection<RecordScopeKey> scopeKeys = new ArrayList<RecordScopeKey>();
		for(Object[] result:results){
			// The native query returns the id column as BigInteger; it is narrowed to long and
			// mapped back to a key, giving one RecordScopeKey per row, so a record in three scopes
			// yields three entries.
			scopeKeys.add(new RecordScopeKey(recordHashDao.getKey(((BigInteger)result[0]).longValue()), (String)result[1]));
		}
				
		return scopeKeys;
	}
	
	@Override
	public Collection<String> getScopeCodesByRecordKey(RecordKey recordKey) {
		// Preconditions
		if (recordKey == null) return Collections.emptySet();
		if (recordHashDao == null) return Collections.emptySet();
		
		StringBuilder sb = new StringBuilder();
		long recordHash = recordHashDao.getHash(recordKey);
		sb.append("select public.scope_menu.code from ");
		sb.append("public.scope_menu, iiirecord.record_scope_menu ");
		sb.append(" where record_scope_menu.record_metadata_id = :recordHash ");
		sb.append(" AND record_scope_menu.scope_menu_id = scope_menu.id order by code");
		
		// Returns the record's scope codes as strings, sorted ascending.
		return getSession().createSQLQuery(sb.toString()).setParameter("recordHash", recordHash)
				.list();
		
	}
	
	@Override
	public List<Integer> getScopeMenuIdsByRecordKey(RecordKey recordKey) {
		// Preconditions
		if (recordKey == null) return Collections.emptyList();
		if (recordHashDao == null) return Collections.emptyList();
		
		StringBuilder sb = new StringBuilder();
		long recordHash = recordHashDao.getHash(recordKey);
		// The hash is written into the SQL as a quoted literal; the result is the raw list of
		// scope_menu_id values, unordered.
		sb.append("select  scope_menu_id from iiirecord.record_scope_menu "); 
		sb.append(" where record_scope_menu.record_metadata_id ='"); 
		sb.append(recordHash);
		sb.append("'");
		
		return getSession().createSQLQuery(sb.toString()).list();
		
	}
	
	@Override
	public Collection<String> getScopeCodesByRecordKeyAvailableAtLibrary(RecordKey recordKey, boolean isAvailableAtLibrary) {
		// Preconditions
		if (recordKey == null) return Collections.emptySet();
		if (recordHashDao == null) return Collections.emptySet();
		
		StringBuilder sb = new StringBuilder();
		long recordHash = recordHashDao.getHash(recordKey);
		sb.append("select public.scope_menu.code from ");
		sb.append("public.scope_menu, iiirecord.record_scope_menu ");
		sb.append(" where record_scope_menu.record_metadata_id = :recordHash ");
		// Only scopes whose availability flag equals the argument are kept, e.g. passing false
		// returns just the codes where the record is not available at the library.
		sb.append(" AND record_scope_menu.is_available_at_library = :isAvail ");
		sb.append(" AND record_scope_menu.scope_menu_id = scope_menu.id ");
		sb.append(" order by code");
		return getSession().createSQLQuery(sb.toString()).setParameter("recordHash", recordHash)
				.setParameter("isAvail", isAvailableAtLibrary)
				.list();
	}
	
	@Override
	public int updateIsAvailableAtLibraryByRecordHash(Long recordMetadataId, boolean isAvailableAtLibrary) {
		// Only rows whose flag currently differs are updated, so the returned count is the number
		// actually changed: with three rows for the record, two already true, setting true returns
		// 1.
		return getSession().createSQLQuery("UPDATE iiirecord.record_scope_menu SET is_available_at_library =" + isAvailableAtLibrary
				+ " WHERE record_metadata_id = " + recordMetadataId
				+ " AND is_available_at_library =" + !isAvailableAtLibrary)
				.executeUpdate();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * find scope_menu_ids for any of the specified item ids that are NOT also in scope for the bib
	 * specified by its id.
	 * @see
	 * com.taltalix.record2.dao.RecordScopeDao#findMissingScopeMenuIdsForBib(java
	 * .lang.Long, java.util.List)
	 */
	@Override
	public List<Integer> findMissingScopeMenuIdsForBib(Long bibId, List<Long> itemIds) {
		// A missing bib or empty item list returns early, which also avoids an empty IN list.
		if (bibId == null || itemIds == null || itemIds.size()<1)
			return java.util.Collections.emptyList();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT(scope_menu_id) FROM iiirecord.record_scope_menu ");
		sb.append(" WHERE record_metadata_id IN ");
		sb.append(" (:itemRecordIds) ");
		// Scope ids the bib already has are excluded: items in scopes {1,2,3} and a bib in {2}
		// yield [1,3], each id once because of DISTINCT.
		sb.append(" AND scope_menu_id NOT IN (SELECT scope_menu_id FROM iiirecord.record_scope_menu "); 
		sb.append("WHERE record_metadata_id =");
		sb.append(bibId);
		sb.append(")");
		return getSession().createSQLQuery(sb.toString()).setParameterList("itemRecordIds",itemIds).list();
	}
	
    // find scope_menu_ids for any of the specified record ids that match any of the given list of scope menu ids and availability settings
    @Override
    public List<Integer> findScopeMenuIdsByScopesAndRecordIds(List<Long> recordIds, List<Integer> scopeMenuIds, Boolean isAvailableAtLibrary) { 
        // An empty record list returns early rather than binding an empty IN list.
        if (recordIds == null || recordIds.size()<1) return  java.util.Collections.emptyList();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT(scope_menu_id) FROM iiirecord.record_scope_menu WHERE record_metadata_id IN (:recIds) ");
        // A null or empty scope list adds no scope condition, so any scope matches.
        if (scopeMenuIds != null && scopeMenuIds.size() > 0) {
            sb.append(" AND scope_menu_id IN (:scopeIds) ");
        }
        // A null flag means availability is not filtered at all.
        if (isAvailableAtLibrary != null) {
            sb.append(" AND is_available_at_library = ");
            sb.append(isAvailableAtLibrary);
        }
        Query query = getSession().createSQLQuery(sb.toString()).setParameterList("recIds", recordIds);
        // This condition must match the one that added :scopeIds, so the placeholder and its
        // binding are always present together.
        if (scopeMenuIds != null && scopeMenuIds.size() > 0)
            query.setParameterList("scopeIds", scopeMenuIds);
        return query.list();
    }


    /**
     * Returns up to pageSize record keys of one type, oldest-modified first, optionally limited to
     * a scope code, a date window and unsuppressed records; two query shapes are built depending
     * on whether a scope code is given.
     */
    public Collection<RecordKey> findRecordKeysByScopeMenuCodeAndDate(
            RecordType recordType,
            String scopeMenuCode, 
            Date startDate,
            Date endDate,
            int pageSize,
            boolean bIncludeSuppressed) {
        /* Preconditions */
        if (recordHashDao == null) {
            logger.error("RecordScopeMenuDaoHibernate.findRecordKeysByScopeMenuCodeAndDate: recordHashDao is null, returning empty collection");
            return Collections.emptySet();
        }
        
        if (recordType == null) {
            logger.error("RecordScopeMenuDaoHibernate.findRecordKeysByScopeMenuCodeAndDate: recordType is null, returning empty collection");
            return Collections.emptySet();
        }
        
        int recTypeNum = recordType.getCode();

        StringBuilder sb = new StringBuilder();
        if (null != scopeMenuCode) {
            sb.append("select iiirecord.record_scope_menu.record_metadata_id");
            sb.append(" FROM iiirecord.record_scope_menu, iiirecord.record_metadata, public.scope_menu");
            // The record table is joined only when suppressed records must be excluded, since
            // is_suppressed lives there.
            if (!bIncludeSuppressed) {
                sb.append(",iiirecord.record");
            }
            sb.append(" WHERE scope_menu.id = record_scope_menu.scope_menu_id  AND ");
            sb.append("public.scope_menu.code=");
            sb.append(":scopeMenuCode");
            sb.append(" AND");
            // The upper 32 bits of the id must equal the type code: code 2 matches ids from
            // 8589934592 (2·2^32) to 12884901887.
            sb.append("(iiirecord.record_scope_menu.record_metadata_id >> 32) = ");
            sb.append(recTypeNum);
            sb.append(" AND record_metadata.id = record_scope_menu.record_metadata_id ");
            // The start bound is inclusive and the end bound exclusive, so adjacent windows [a,b)
            // and [b,c) never return the same record twice.
            if (startDate != null) {
                sb.append(" AND record_metadata.record_last_modified_gmt >= " + "'" + formatDate(startDate) + "'");
            }
            if (endDate != null) {
                sb.append(" AND record_metadata.record_last_modified_gmt < " + "'" + formatDate(endDate) + "'");
            }
            if (!bIncludeSuppressed) {
                sb.append(" AND record.record_metadata_id = record_metadata.id");
                sb.append(" AND record.is_suppressed = 'false'");
            }
            sb.append("ORDER BY record_metadata.record_last_modified_gmt");
            sb.append("  limit ");
            sb.append(pageSize);
        } else {
            // no scope given: query on record type only
            sb.append("SELECT iiirecord.record_metadata.id FROM iiirecord.record_metadata");
            if (!bIncludeSuppressed) {
                sb.append(",iiirecord.record");
            }
            // Without a scope code the type is compared against the record_type column instead of
            // the id's upper bits.
            sb.append(" WHERE record_metadata.record_type = '");
            sb.append(recordType.getCode());
            sb.append("' ");
            if (startDate != null) {
                sb.append(" AND record_metadata.record_last_modified_gmt >= " + "'" + formatDate(startDate) + "'");
            }
            if (endDate != null) {
                sb.append(" AND record_metadata.record_last_modified_gmt < " + "'" + formatDate(endDate) + "'");
            }
            if (!bIncludeSuppressed) { // add this part to test for suppressed records
                sb.append(" AND record.record_metadata_id = record_metadata.id");
                sb.append(" AND record.is_suppressed = 'false'");
            }
            sb.append(" ORDER BY record_metadata.record_last_modified_gmt ");
            sb.append(" limit ");
            sb.append(pageSize);
        }
        
        Query query = getSession().createSQLQuery(sb.toString());
        // The code is bound only in the branch whose SQL contains the :scopeMenuCode placeholder.
        if (scopeMenuCode != null) {
            query.setParameter("scopeMenuCode", scopeMenuCode);
        }
        // Both query shapes select a bigint id, which the driver returns as BigInteger.
        List<BigInteger> recordHashes = query.list();

        Collection<RecordKey> records = new ArrayList<RecordKey>();

        for (BigInteger recordHash : recordHashes) {
            // Each id is mapped back to its key in query order, so the list stays sorted by
            // modification time.
            records.add(recordHashDao.getKey(Long.class.cast(recordHash.longValue())));
        }

        return records;
    }

    // checks whether scopes has been initialized or not
    @Override
    public boolean isEmpty() {
        // Fetching at most one row is enough to tell whether any scope rows exist, without loading
        // the table.
        Criteria c = getSession().createCriteria(RecordScopeImpl.class)
                .setMaxResults(1);
        List<RecordScopeImpl> scopes = (List)list(c);
        
        return scopes.isEmpty();
    }
}
