/*
 * Creates the long primary key for a RecordId when Hibernate saves one, by packing the campus code
 * number, the record type code and the record number into separate bit ranges. A non-empty campus
 * code is resolved to its number through a named query. If the number is missing, a new campus row
 * is inserted and flushed, the query is run again, and the number is cached per instance. Every
 * instance is kept in a static list, so clearCache can empty all caches at once. An empty campus
 * code uses 0 and never touches the database.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.record2.RecordId;
import com.taltalix.util.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class RecordIdHashGenerator implements IdentifierGenerator {
    
    /**
     * Added to under the class lock in the constructor and walked under the same lock in the
     * static synchronized clearCache, so no instance is added during a clear.
     */
    private static List<RecordIdHashGenerator> INSTANCES = Lists.newArrayList();

	private static Logger logger = Logger.getLogger(RecordIdHashGenerator.class);

	private String sCampusUpdate = "INSERT into RecordMetadataCampusImpl (campusCode)" +
			" SELECT '";

	/*
	 * Maybe do this with thread-locals or on the stack?
	 */
	private Map<String, Long> campus2CodeNumCache = new ConcurrentHashMap<String, Long>();

	/**
	 * Makes each instance's database lookup and insert for campus codes run one at a time.
	 * clearCache takes the same lock when it empties the cache.
	 */
	private Object campusLock = new Object();

    public RecordIdHashGenerator () {
        synchronized(RecordIdHashGenerator.class) {
            INSTANCES.add(this);
        }
    }

	public Serializable generate(SessionImplementor session, Object object)
			throws HibernateException {

		RecordId recId = (RecordId) object;

		logger.info("Creating hash for " + recId.toDisplayString());

		char recordTypeCode = recId.getRecordType().getCode();
		String campusCode = recId.getCampusCode();
		int recordNum = recId.getRecordNumber();
		// TODO: decide strategy for synchronizing code to number of different VMs
		// for now, just add the Campus code to the DB on-demand
		Long campusCodeNum = null;
		if (!campusCode.equals("")) {
    		/* see if it's in our cache */
    		campusCodeNum = campus2CodeNumCache.get(campusCode);
    		// Two threads can both miss the cache. Inside the lock the second one runs the query
    		// again and finds the row the first one inserted, so no campus is inserted twice by
    		// this instance.
    		if (campusCodeNum == null) {
                synchronized(campusLock) {
                    /* make sure we have a record for this campus code in the DB */
                    Query query = session.getNamedQuery("com.taltalix.record2.dao.RecordMetadataCampusImpl.findCampusCodeNum");
                    query.setParameter("campusCode", campusCode);
                    // Manual flush mode keeps the lookup from flushing the session while Hibernate
                    // is still generating an id for the entity being saved.
                    query.setFlushMode(FlushMode.MANUAL);
                    campusCodeNum = (Long) query.uniqueResult();
                    if (campusCodeNum == null) {
                        logger.info("No exisiting campus found creating an entry for " + campusCode);
                        Query updateQuery =
                            session
                                .getNamedSQLQuery("com.taltalix.record2.dao.RecordMetadataCampusImpl.addRecordMetadataCampusCode");
                        updateQuery.setParameter("campusCode", campusCode);
                        updateQuery.setFlushMode(FlushMode.MANUAL);
                        updateQuery.executeUpdate();
    
                        // The inserted row must reach the database before the same query is run
                        // again to read its generated number.
                        session.flush();
    
                        campusCodeNum = (Long) query.uniqueResult();
                        if (campusCodeNum == null) {
                            logger.error("Unable to create campus code " + campusCode);
                            // If the number is still missing after the insert, the save fails with
                            // a RuntimeException instead of producing a key without a campus part.
                            throw new RuntimeException("Error occured generating RecordMetadataId");
                        }
                    }
                    campus2CodeNumCache.put(campusCode, campusCodeNum);
                }
    		}
		} else {
			// A campus number of 0 leaves bits 48 and up empty, so the key holds only the type and
			// the record number.
			campusCodeNum = 0L;
		}

		// campus code number from bit 48 up, record type code from bit 32,
		// record number in the low 32 bits
		long hashNumber = recordNum + (((long) recordTypeCode) << 32)
				+ (campusCodeNum << 48);
		logger.info("Created hash for " + recId.toDisplayString() + ":"
				+ hashNumber);
		// For example, a type code with char value 98, record number 5 and campus number 0 gives
		// 98 × 2^32 + 5 = 420906795013; a campus number of 1 adds 2^48 = 281474976710656.
		return hashNumber;
	}

    /**
     * Clears each instance's cache under that instance's campusLock, so the next non-empty campus
     * code is looked up in the database again.
     */
    public static synchronized void clearCache() {
    	for(RecordIdHashGenerator gen : INSTANCES) {
    		synchronized(gen.campusLock) {
    			gen.campus2CodeNumCache.clear();
    		}
    	}
    }
}
