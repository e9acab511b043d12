/*
 * Loads every HoldingRouteImpl whose holdingKey is among the given record keys with one in query,
 * and returns them in a new list whose order is left to the database, since no ordering is added.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.HoldingRoute;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.HoldingRouteDao;
import com.taltalix.record2.dao.HoldingRouteImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

/**
 * Finds the holding routes for a list of record keys.
 */
public class HoldingRouteDaoHibernate extends DaoHibernateBase implements HoldingRouteDao {

	@Override
	public Collection<HoldingRoute> getAllHoldingRouteForRecordKeys(
			Collection<RecordKey> recordKeys) {
		 Criteria c = null;
	        Collection<HoldingRoute> holdingRouteRecs = new ArrayList<HoldingRoute>();
	        c = getSession().createCriteria(HoldingRouteImpl.class).
	                add(Restrictions.in("holdingKey", recordKeys));

	        // Copying the rows into a new ArrayList gives the caller a collection it can change
	        // without touching the query's own list.
	        holdingRouteRecs.addAll(c.list());

	        return holdingRouteRecs;
	}
}
