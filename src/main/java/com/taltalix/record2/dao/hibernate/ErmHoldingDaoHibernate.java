/*
 * Finds ERM holding rows by their holding record key and can narrow them by MARC tag and by field
 * type code. The single-tag lookup delegates to the general method with a one-element tag list and
 * no type filter, and addRestriction adds each optional filter to the same Criteria before it
 * runs.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.ErmHolding;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.ErmHoldingDao;
import com.taltalix.record2.dao.ErmHoldingImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * This class FINDs the ERMHolding list of Record keys.
 */
public class ErmHoldingDaoHibernate extends DaoHibernateBase implements ErmHoldingDao {

	@Override
	public void persist(ErmHoldingImpl ermHolding) {
		getSession().saveOrUpdate(ermHolding);
	}

	@Override
	public void remove(ErmHoldingImpl ermHolding) {
		getSession().delete(ermHolding);
	}

	@Override
	public Collection<ErmHoldingImpl> getHoldingsFor(RecordKey key) {
		// Rows for one key come back in ascending occ order.
		Criteria c = getSession().createCriteria(ErmHoldingImpl.class)
                .add(Restrictions.eq("holdingRecordKey", key))
                .addOrder(Order.asc("occ"));
		return c.list();
	}

	@Override
	public Collection<ErmHolding> getAllHoldingsForRecordKeys(
			Collection<RecordKey> recordKeys, String marcTag) {

		// Arrays.asList gives a one-element list, so addRestriction turns the tag into an equality
		// test; the null type codes add no type filter.
		Collection<ErmHolding> ermHoldings = getAllHoldingsByTagAndType (recordKeys, Arrays.asList(marcTag), null);        		
       return ermHoldings;
	}
	
	@Override
	public Collection<ErmHolding> getAllHoldingsByTagAndType(
			Collection<RecordKey> recordKeys, Collection<String> marcTags,
			Collection<String> varfieldTypeCodes) {
		 Criteria c = null;
	        Collection<ErmHolding> ermHoldings = new ArrayList<ErmHolding>();
	        c = getSession().createCriteria(ErmHoldingImpl.class).
	                add(Restrictions.in("holdingRecordKey", recordKeys));

	        addRestriction(c, "marcTag", marcTags);
	        addRestriction(c, "fieldTypeCode", varfieldTypeCodes);

	        ermHoldings.addAll(c.list());

	        return ermHoldings;
	}

	/**
	 * A null collection adds no condition at all, exactly one value becomes an eq test, and any
	 * other size becomes an in test.
	 */
	protected static void addRestriction(Criteria c, String hibernateFieldName, Collection<String> values) {
	        if (values != null) {
	            if (values.size() == 1) {
	                c.add(Restrictions.eq(hibernateFieldName, getTheOnlyValue(values)));
	            } else {
	                c.add(Restrictions.in(hibernateFieldName, values));
	            }
	        }
	    }
    /**
     * Returns the first element the iterator yields; it is only called after the size has been
     * checked to be 1, and on an empty collection next() would throw NoSuchElementException.
     */
    protected static <T> T getTheOnlyValue(Collection<T> values) {
            return values.iterator().next();
        }
}
