/*
 * Reads and writes holds, which link a parent record to a patron record with a placement time and
 * an order on each side. Queries take two forms: HoldImpl criteria that match entity references
 * "parent" and "patron", and HoldKeyImpl criteria that match RecordKey values "parentKey" and
 * "patronKey". For a patron, the patron side is matched and results are sorted by "parentsOrder";
 * for any other record, the parent side is matched and results are sorted by "patronsOrder".
 * Writes use saveOrUpdate, replicate, entity delete, or a bulk HQL delete.
 */
package com.taltalix.record2.dao.hibernate;

import com.google.common.base.Joiner;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.Checkout;
import com.taltalix.record2.Hold;
import com.taltalix.record2.HoldKey;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.CheckoutImpl;
import com.taltalix.record2.dao.HoldDao;
import com.taltalix.record2.dao.HoldImpl;
import com.taltalix.record2.dao.HoldKeyImpl;
import com.taltalix.record2.dao.RecordBase;
import com.taltalix.record2.dao.RecordImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.ReplicationMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.Assert;

public class HoldDaoHibernate extends DaoHibernateBase implements HoldDao {

    protected static Logger logger = Logger.getLogger(HoldDaoHibernate.class);

    /**
     * Queries CheckoutImpl rather than holds, with no ordering, so the list order is left to the
     * database.
     */
    public List<Checkout> findCheckoutsForPatron(PatronRecord patron) {
        List<Checkout> list = getSession().createCriteria(CheckoutImpl.class)
                .add(Restrictions.eq("patron", patron))
                .list();

        return list;
    }

    @Override
    public Hold load(Record r, PatronRecord patron, Date placedGmt) {
        // r must be a RecordImpl or the cast throws ClassCastException.
        RecordBase base = ((RecordImpl)r).getRecordBase();
        // uniqueResult returns null when nothing matches and throws if more than one hold shares
        // this patron, parent and placement time.
        HoldImpl hold = (HoldImpl) getSession().createCriteria(HoldImpl.class)
                .add(Restrictions.eq("patron", patron))
                .add(Restrictions.eq("parent", base))
                .add(Restrictions.eq("placedGmt", placedGmt))
                .uniqueResult();

        return hold;
    }

    @Override
    public Hold loadOrCreate(Record r, PatronRecord patron, Date placedGmt) {
        RecordBase base = ((RecordImpl)r).getRecordBase();
        Hold hold = load(r,patron,placedGmt);

        // A newly built HoldImpl is not saved here; the caller must pass it to update for it to be
        // stored.
        return (hold != null) ? hold : new HoldImpl(base,patron,placedGmt);
    }

    @Override
    public List<Hold> list(Record r) {
        // A patron record lists the holds it placed, ordered by parentsOrder; any other record
        // lists holds placed on it, ordered by patronsOrder.
        if ( r instanceof PatronRecord ) {
            return list((PatronRecord)r);
        }

        RecordBase base = ((RecordImpl)r).getRecordBase();

        return listHolds("parent", base, "patronsOrder");
    }

    @Override
    public boolean hasHold(RecordKey key) {

        // Fetches at most one id instead of whole rows. FlushMode.MANUAL stops the query from
        // flushing pending session changes first, so holds that have not been flushed yet are not
        // seen.
        Long id = (Long) getSession().createCriteria(HoldKeyImpl.class)
                .add(Restrictions.eq("parentKey", key))
                .setProjection(Projections.property("id"))
                .setFlushMode(FlushMode.MANUAL)
                .setMaxResults(1)
                .uniqueResult();

        return (id != null);
    }

    private List<Hold> listHolds(String key, Object obj, String primaryOrder){
        // placedGmt, parent and patron break ties after the primary order column, which keeps the
        // sequence stable when order values repeat.
        Criteria c = getSession().createCriteria(HoldImpl.class)
                .add(Restrictions.eq(key, obj))
                .addOrder(Order.asc(primaryOrder))
                .addOrder(Order.asc("placedGmt"))
                .addOrder(Order.asc("parent"))
                .addOrder(Order.asc("patron"));
        return list(c);
    }

    private List<Hold> list(PatronRecord patron) {
        return listHolds("patron", patron, "parentsOrder");
    }

    @Override
    public List<Hold> list(RecordToken token) {
        // A token that is not a RecordKey is rebuilt from its type, number and campus code,
        // because the key properties hold RecordKey values.
        token = (( token instanceof RecordKey )
                ? token
                : new RecordKey(token.getRecordType(), token.getRecordNumber(), token.getCampusCode()));

        if ( token.getRecordType() == RecordType.PATRON ) {
            return listHolds("patronKey", token, "parentsOrder");
        } else {
            return listHolds("parentKey", token, "patronsOrder");
        }
    }

    @Override
    public void update(Hold hold) {
        logger.info("updating hold:" + hold);
        getSession().saveOrUpdate(hold);
    }

    @Override
    public void flush() {
        getSession().flush();
    }

    @Override
    public void replace(Hold hold) {
        logger.info("updating hold:" + hold);
        // Replicate with OVERWRITE writes the hold's state under its existing id and overwrites
        // the row that is already there, instead of reattaching the object the way saveOrUpdate
        // does.
        getSession().replicate(hold, ReplicationMode.OVERWRITE);
    }

    @Override
    public void delete(Hold hold) {
        getSession().delete(hold);
    }

    @Override
    public int delete(RecordToken itemToken, RecordToken patronToken, Collection<Long> exceptIds)
    {
        // Assert.isTrue throws IllegalArgumentException if the tokens are passed in the wrong
        // roles.
        Assert.isTrue(itemToken.getRecordType() == RecordType.ITEM);
        Assert.isTrue(patronToken.getRecordType() == RecordType.PATRON);
        RecordKey itemKey = new RecordKey(itemToken);
        RecordKey patronKey = new RecordKey(patronToken);
        String notInClause = generateNotInClause(exceptIds);
        // The bulk HQL delete runs directly against the database, so HoldKeyImpl or HoldImpl
        // objects already loaded in the session are not updated by it.
        Query q = getSession().createQuery(" delete from HoldKeyImpl " +
                " where patronKey = :patronKey and "
                + " parentKey = :itemKey " + notInClause )
                .setParameter("patronKey", patronKey)
                .setParameter("itemKey", itemKey);
        // without excepted ids every hold between the item and the patron is deleted
        int numDeleted = q.executeUpdate();
        return numDeleted;
    }

    private String generateNotInClause(Collection<Long> exceptIds) {
        // With no exceptions the clause is empty; for ids 5 and 9 the result is " and id != 5 and
        // id != 9", and skipNulls leaves out null ids.
        if ( exceptIds == null || exceptIds.isEmpty() )
            return "";
        String sep = " and id != ";
        StringBuilder sb = new StringBuilder(sep);
        Joiner.on(sep).skipNulls().appendTo(sb, exceptIds);
        return sb.toString();
    }

    @Override
    public int delete(RecordToken itemToken, RecordToken patronToken)
    {
        // Passing null as the exceptions produces an empty clause, so every hold between the two
        // records is deleted and the count is returned.
        return delete(itemToken, patronToken, null);
    }

    @Override
    public HoldImpl findById(Long id) {
        // Returns null when no hold has this id.
        return (HoldImpl) getSession().get(HoldImpl.class, id);
    }

    @Override
    public List<HoldKey> getHolds(RecordKey patronKey, RecordKey parentKey) {
        Criteria c = null;
        // Only holds that match both keys are returned, ordered by parentsOrder and then placement
        // time.
        c = getSession().createCriteria(HoldKeyImpl.class)
        		.add(Restrictions.eq("parentKey", parentKey))
        		.add(Restrictions.eq("patronKey", patronKey))
                .addOrder(Order.asc("parentsOrder"))
                .addOrder(Order.asc("placedGmt"));
        return c.list();
    }


	@Override
	public List<HoldKey> getHolds(RecordKey recordKey) {
		Criteria c = null;

		// A patron key matches the patron side and sorts by parentsOrder; any other key matches
		// the parent side and sorts by patronsOrder, with placement time and both keys as
		// tie-breakers.
		if(recordKey.getRecordType() == RecordType.PATRON){
	        c = getSession().createCriteria(HoldKeyImpl.class)
	        		.add(Restrictions.eq("patronKey", recordKey))
	                .addOrder(Order.asc("parentsOrder"))
	                .addOrder(Order.asc("placedGmt"))
	                .addOrder(Order.asc("parentKey"))
	                .addOrder(Order.asc("patronKey"));

		} else {
	        c = getSession().createCriteria(HoldKeyImpl.class)
	        		.add(Restrictions.eq("parentKey", recordKey))
	                .addOrder(Order.asc("patronsOrder"))
	                .addOrder(Order.asc("placedGmt"))
	                .addOrder(Order.asc("parentKey"))
	                .addOrder(Order.asc("patronKey"));

		}

        return c.list();
	}

	@Override
	public Collection<HoldKey> getAllHoldsForRecordKeys(
			Collection<RecordKey> keys) {
		Criteria c = null;

		Collection<RecordKey> patronKeys = new ArrayList<RecordKey>();
		Collection<RecordKey> parentKeys = new ArrayList<RecordKey>();

		// Splitting the keys lets each side be fetched with a single in query. Patron holds come
		// first, then parent holds, and a hold whose patron and parent are both in the input is
		// returned twice.
		for(RecordKey key : keys){
			if(key.getRecordType() == RecordType.PATRON){
				patronKeys.add(key);
			} else {
				parentKeys.add(key);
			}
		}

		Collection<HoldKey> holdKeys = new ArrayList<HoldKey>();

		// A group with no keys is skipped without a query, so an empty input returns an empty
		// collection.
		if(!patronKeys.isEmpty()){
	        // Sorting by patronKey first keeps each patron's holds together, in that patron's own
	        // order.
	        c = getSession().createCriteria(HoldKeyImpl.class)
	        		.add(Restrictions.in("patronKey", patronKeys))
	        		.addOrder(Order.asc("patronKey"))
	                .addOrder(Order.asc("parentsOrder"))
	                .addOrder(Order.asc("placedGmt"))
	                .addOrder(Order.asc("parentKey"));
	        holdKeys.addAll(c.list());
		}

		if(!parentKeys.isEmpty()){
	        // Sorting by parentKey first keeps each record's holds together, in queue order.
	        c = getSession().createCriteria(HoldKeyImpl.class)
	        		.add(Restrictions.in("parentKey", parentKeys))
	        		.addOrder(Order.asc("parentKey"))
	                .addOrder(Order.asc("patronsOrder"))
	                .addOrder(Order.asc("placedGmt"))
	                .addOrder(Order.asc("parentKey"));
	        holdKeys.addAll(c.list());
		}

		return holdKeys;
	}

}
