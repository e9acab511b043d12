/*
 * Reads, pages through, saves and deletes RecordId rows through the Hibernate session, and answers
 * agency item counts through named queries. Most lookups filter on record type, record number and
 * campus code; the lookups that only take a record type or number pin campus code to the empty
 * string. When IncrementalDeployments reports hash lookup, findId first turns the key into a
 * database id through the record hash DAO and then loads that id directly. getNextRecordNum uses
 * the injected RecordHashDao and RecordFactory, so both setters must be called before it runs.
 * checkInnReach only logs a warning and never stops a call.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.Record2Dao;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordIdDao;
import com.taltalix.record2.dao.RecordStatusImpl;
import com.taltalix.record2.dao.util.IncrementalDeployments;
import com.taltalix.util.Lists;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.Assert;

/**
 * Extends DaoHibernateBase, which supplies the session returned by getSession().
 */
public class RecordIdDaoHibernate extends DaoHibernateBase implements RecordIdDao {

	private static Logger logger = Logger.getLogger(RecordIdDaoHibernate.class);

	/**
	 * Injected through setRecordHashDao and used by getHashForRecNum; getId looks up its own hash
	 * DAO through Record2Dao instead.
	 */
	private RecordHashDao recordHashDao;

	/**
	 * Injected through setRecordFactory; getNextRecordNum uses it to choose the record entity
	 * class to query.
	 */
	private RecordFactory recordFactory;

	public void setRecordHashDao(RecordHashDao dao) {
        this.recordHashDao = dao;
    }

	public void setRecordFactory(RecordFactory f) {
	    this.recordFactory = f;
	}

	@Override
	public RecordId findById(long recid) {

		return (RecordId) getSession().createCriteria(RecordId.class)
		.add(Restrictions.eq("id",recid)).uniqueResult();
	}

	@Override
    public List<RecordId> findByIds(Collection<Long> recids) {
		// Returns a new empty list before any query is built, so no IN restriction is ever built
		// without values.
		if (recids.isEmpty()) {
			return Lists.<RecordId>newArrayList();
		}
		
		Criteria c = getSession().createCriteria(RecordId.class)
				.add(Restrictions.in("id", recids));
	
		List<RecordId> idList = c.list();
		return idList;
	}

	@Override
	public Integer findLargestRecordNumber(RecordType recordType) {
		// Only logs a warning on an unexpected type; the query still runs. The max projection is
		// null when no row has this type and an empty campus code.
		checkInnReach(logger, recordType);
		return (Integer) getSession().createCriteria(RecordId.class)
				.add(Restrictions.eq("recordType", recordType))
				.add(Restrictions.eq("campusCode", "")) // TODO support campus
				.setProjection(Projections.max("recordNumber")).uniqueResult();
	}

	@Override
	public Integer findSmallestRecordNumber(RecordType recordType) {
		checkInnReach(logger, recordType);
		return (Integer) getSession().createCriteria(RecordId.class)
				.add(Restrictions.eq("recordType", recordType))
				.add(Restrictions.eq("campusCode", "")) // TODO support campus
				.setProjection(Projections.min("recordNumber")).uniqueResult();
	}

	@Override
	public List<RecordId> getRecordIds(RecordType recordType, Date lastRun, Date currentRun, long lToken,
			int nPageSize) {
		// Pages rows changed in the half-open window [lastRun, currentRun), ordered by id and
		// starting at lToken inclusive. A caller that passes back the last id it received gets
		// that row again.
		checkInnReach(logger, recordType);
		Session session = getSession();
		Criteria c = session.createCriteria(RecordId.class);
		c.add(Restrictions.eq("recordType", recordType));
		c.add(Restrictions.ge("recordLastModified", lastRun));
		c.add(Restrictions.lt("recordLastModified", currentRun));
		c.add(Restrictions.ge("id", lToken));
		c.add(getDimensionCriterion(recordType));
		c.addOrder(Order.asc("id"));
		c.setMaxResults(nPageSize);
		return c.list();
	}

	/**
	 * Builds the extra filter used by getRecordIds: an empty campus code for BIB, ITEM and PATRON
	 * only, plus the exclusion of epoch-dated deletions for every type.
	 */
	private Criterion getDimensionCriterion(RecordType recordType) {
		Conjunction conjunction = Restrictions.conjunction();

		if (recordType == RecordType.BIB || recordType == RecordType.ITEM
				|| recordType == RecordType.PATRON) {
			conjunction.add(Restrictions.eq("campusCode", ""));
			// TODO: implement multiple-campus intelligently
		}
		// exclude records whose deletion date is set at or before the epoch,
		// since this represents a common case for "phantom" records
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so this is midnight local time rather
		// than UTC. Clearing the milliseconds makes the cutoff exact.
		cal.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date localEpoch = cal.getTime();
		// Rows with a null deletionDate are kept. Rows dated exactly at the local epoch or earlier
		// are dropped, because the restriction is strictly greater than.
		Criterion noPhantomRecords = Restrictions.or(
				Restrictions.gt("deletionDate", localEpoch),
				Restrictions.isNull("deletionDate"));
		conjunction.add(noPhantomRecords);

		return conjunction;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<Integer> getRecordNumForMatchingAgency(int agency, int lastHash, int startHash) {
	    logger.debug("In RecordIdDao : getRecordNumForMatchingAgency  agency: "+agency+" startRange "+startHash+" endRange "+lastHash);
	    Query q = getSession().getNamedQuery("com.taltalix.record2.dao.RecordIdDao.getRecordNumForMatchingAgency")
	            .setParameter("agency", agency)
	            .setParameter("startRange", startHash)
	            .setParameter("endRange", lastHash);
	    logger.debug("In RecordIdDao : getRecordNumForMatchingAgency "+q.toString());
	    List<Integer> recordNumList = q.list();
	    
	    // Copying into a HashSet drops duplicate record numbers that the named query returns, and
	    // the order is lost.
	    Set<Integer> recordNumSet = new HashSet<Integer>(recordNumList);
	    return recordNumSet;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Integer getFirstItemRecNumberMatchingAgency(int agency, int bibRecordNum) {
	    List<Integer> itemsMatchingAgencyList = getSession().getNamedQuery("com.taltalix.record2.dao.RecordIdDao.getFirstItemRecNumberMatchingAgency")
                .setParameter("agency", agency)
                .setParameter("bibRecordNumber", bibRecordNum)
                .list();
	    
	    logger.debug("In RecordIdDao : getFirstItemRecNumberMatchingAgency for bib number: " + bibRecordNum 
	            + " First item matching agency: " +  itemsMatchingAgencyList.toString());
	    
        // If no item matches, the list is empty and get(0) throws IndexOutOfBoundsException rather
        // than returning null.
        return itemsMatchingAgencyList.get(0);
	}

    @Override
    public Integer getItemCountMatchingAgency(int agency, int bibRecordNum) {
        // The named query returns its count as a BigInteger; a null result is reported as 0.
        BigInteger itemsMatchingAgency = (BigInteger)getSession().getNamedQuery("com.taltalix.record2.dao.RecordIdDao.getItemCountMatchingAgency")
                .setParameter("agency", agency)
                .setParameter("bibRecordNum", bibRecordNum)
                .uniqueResult();
      
        logger.debug("In RecordIdDao : getItemCountMatchingAgency for bib number: " + bibRecordNum 
                + " size: " + itemsMatchingAgency);
        
        if(itemsMatchingAgency != null) {
            return itemsMatchingAgency.intValue();
        }else {
            return 0;
        }
    }

    @Override
    public Integer getItemCountMatchingAgencyAndDate(int agency, int bibRecordNum, String startDate, String endDate) {

        // Expects year, month and day packed with no separators: the first four characters, the
        // next two, then the rest, joined with dashes to fit the yyyy-MM-dd pattern. Inputs
        // shorter than six characters throw StringIndexOutOfBoundsException before the try block.
        String startDateFormat = startDate.substring(0, 4) + "-";
        startDateFormat = startDateFormat + startDate.substring(4, 6) + "-";
        startDateFormat = startDateFormat + startDate.substring(6);

        String endDateFormat = endDate.substring(0, 4) + "-";
        endDateFormat = endDateFormat + endDate.substring(4, 6) + "-";
        endDateFormat = endDateFormat + endDate.substring(6);

        SimpleDateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
        Date sDate, eDate;
        // A ParseException is logged and gives 0, the same result as a null count, so callers
        // cannot tell bad dates from no matches.
        try {
            sDate = sformatter.parse(startDateFormat);
            eDate = sformatter.parse(endDateFormat);

            Query query = getSession()
                    .getNamedQuery("com.taltalix.record2.dao.RecordIdDao.getItemCountMatchingAgencyAndDate")
                    .setParameter("agency", agency).setParameter("bibRecordNumber", bibRecordNum)
                    .setDate("startDate", sDate).setDate("endDate", eDate);
            logger.debug("In RecordIdDao : getItemCountMatchingAgencyAndDate Query  " + query.toString()
                    + "  For endDateFormat " + endDateFormat + "  sFormat " + startDateFormat);
            BigInteger itemsMatchingAgencyAndDate = (BigInteger) query.uniqueResult();
            if (itemsMatchingAgencyAndDate != null) {
                return itemsMatchingAgencyAndDate.intValue();
            }
        } catch (ParseException e) {
            logger.info("In RecordIdDao : getItemCountMatchingAgencyAndDate : Parsing exception");
        }
        return 0;
    }
    
    @Override
    public RecordId findId(RecordType rectype, int recnum, String campusCode) {
        checkInnReach(logger, rectype);
        // With hash lookup on, the campus code goes into the RecordKey untrimmed; the criteria
        // path below trims it, and a null campus code throws NullPointerException there.
        if(IncrementalDeployments.hasRecordHashLookup()) {
            return getId(new RecordKey(rectype, recnum, campusCode));
        }

            return (RecordId) getSession().createCriteria(RecordId.class)
                .add(Restrictions.eq("recordType", rectype))
                .add(Restrictions.eq("recordNumber", recnum))
                .add(Restrictions.eq("campusCode", campusCode.trim()))
                .uniqueResult();
    }

    /**
     * Resolves the token to a database id through the hash DAO and loads it with session.get. A
     * missing hash returns null without touching the RecordId table.
     */
    private RecordId getId(RecordToken token) {
        RecordHashDao hashDao = Record2Dao.getInstance().getRecordHashDao();
        Long dbId = hashDao.findHash(token);
        if(dbId == null) {
            return null;
        }
        return (RecordId) getSession().get(RecordId.class, dbId);
    }

    @Override
    public RecordId findId(RecordToken token) {
        return findId(token.getRecordType(), token.getRecordNumber(), token.getCampusCode());
    }


    
    @Override
    public RecordId findId(RecordType rectype, int recnum) {
       checkInnReach(logger, rectype);
	    // Runs checkInnReach a second time inside findId(type, num, campus), so a bad type logs
	    // two warnings.
	    return findId(rectype,recnum,"");
	}

	@Override
	public List<RecordId> findByRecNums(RecordType type, Collection<Integer> recNum) {
	    checkInnReach(logger, type);
	    Criteria c = getSession().createCriteria(RecordId.class)
	    .add(Restrictions.eq("recordType", type))
        .add(Restrictions.in("recordNumber", recNum))
        .add(Restrictions.eq("campusCode", "")); // TODO campus code?
	    
	    List<RecordId> list = c.list();
	    return list;
	}

	@Override
	public Date findDeletionDate(RecordId recId) {
		// Matches on type, number and campus code rather than on the RecordId's id, so an unsaved
		// RecordId with the same key still finds the stored date.
		String sQuery = "select recId.deletionDate from RecordId as recId " +
                "where recId.recordType = :rectype and " +
                "recId.recordNumber = :recnum and " +
                "recId.campusCode = :campusCode";
        return (Date)getSession().createQuery(sQuery)
                .setParameter( "rectype", recId.getRecordType() )
                .setParameter( "recnum", recId.getRecordNumber() )
                .setParameter( "campusCode", recId.getCampusCode())
                .uniqueResult();
	}

    /**
     * Builds the key with a null campus code and asks the injected hash DAO for its database id.
     */
    private long getHashForRecNum(RecordType recType, int recNum) {
        RecordKey key = new RecordKey(recType, recNum, null);
        return recordHashDao.getHash(key);
    }

    @Override
    public int getNextRecordNum(RecordToken recToken) {
        // Virtual tokens are rejected through Spring's Assert, which throws
        // IllegalArgumentException.
        Assert.isTrue(!recToken.isVirtual());
        RecordType recordType = recToken.getRecordType();
        long leftDbId = getHashForRecNum(recordType, recToken.getRecordNumber());
        // The hash of Integer.MAX_VALUE for the same type bounds the range, so only ids of this
        // record type fall between the two bounds. Both bounds are exclusive.
        long rightDbId = getHashForRecNum(recordType, Integer.MAX_VALUE);
        Class<? extends Record> recordClass = recordFactory.getRecordClass(recordType);
        // Queries the type's concrete record class, not RecordId, so the result is the smallest id
        // of a stored record after the given number.
        Number nextLiveDbId = (Number)getSession().createCriteria(recordClass)
                .add(Restrictions.gt("id", leftDbId))
                .add(Restrictions.lt("id", rightDbId))
                .setProjection(Projections.min("id"))
                .uniqueResult();
        if(nextLiveDbId == null) {
            // Integer.MAX_VALUE tells the caller that no later record of this type exists.
            return Integer.MAX_VALUE;
        }
        return RecordKey.hashToRecordNumber(nextLiveDbId.longValue());
    }

    @Override
    public void persistId(RecordId recId) {
        // saveOrUpdate inserts a RecordId with no id and updates one that has an id. An insert
        // runs the session's id generator.
        getSession().saveOrUpdate(recId);
    }

    @Override
    public void deleteId(RecordId recId) {
        getSession().delete(recId);
    }

    /**
     * Package-private and static so that other DAOs in this package can make the same check. It
     * warns when RecordType.convertForJava maps the type to a different one.
     */
    static void checkInnReach(Logger logger, RecordType rectype) {
        RecordType jRecType = RecordType.convertForJava(rectype);
        if(jRecType != rectype) {
            logger.warn(
                    "Unexpected record type " + rectype + " for current system mode" +
                    ". Hint: use "+ jRecType );
        }
    }

    @Override
    public RecordStatusImpl getRecordStatus(RecordKey recordKey) {
        // FlushMode.MANUAL keeps this read from flushing pending session changes first. The
        // projection returns only the record number and the deletion date.
        Criteria q = getSession().createCriteria(RecordId.class).add(Restrictions.eq("recordType", recordKey.getRecordType()))
                .add(Restrictions.eq("recordNumber", recordKey.getRecordNumber()))
                .add(Restrictions.eq("campusCode", recordKey.getCampusCode()))
                .setProjection(
                        Projections.projectionList()
                            .add(Projections.property("recordNumber")).add(Projections.property("deletionDate")))
                .setFlushMode(FlushMode.MANUAL);

        Object rt[] = (Object[])q.uniqueResult();
        // A null result, an empty row or a null record number all mean no record, and give null.
        if(rt == null || rt.length == 0 || rt[0] == null) {
            return null;
        }
        Date deletionDate = (Date)rt[1];
        // Copies the value into a new java.util.Date, so the status keeps its own instance of
        // whatever date object Hibernate returned.
        deletionDate = (deletionDate == null) ? null : new Date(deletionDate.getTime());

        RecordStatusImpl status = new RecordStatusImpl();
        status.setRecordKey(recordKey);
        status.setDeletionDate(deletionDate);
        return status;
    }

}
