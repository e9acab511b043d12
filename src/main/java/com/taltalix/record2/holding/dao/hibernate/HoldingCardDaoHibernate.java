/*
 * Loads the holding cards whose holdingKey matches any of the given record keys with one Hibernate
 * criteria query, and copies the result into a new ArrayList that the caller can change freely.
 */
package com.taltalix.record2.holding.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.holding.HoldingCard;
import com.taltalix.record2.holding.dao.HoldingCardDao;
import com.taltalix.record2.holding.dao.HoldingCardImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class HoldingCardDaoHibernate extends DaoHibernateBase implements HoldingCardDao
{
   
   @Override
   public Collection<HoldingCard> getAllHoldCardsForRecordKeys(Collection<RecordKey> recordKeys)
   {
       Criteria c = null;
       Collection<HoldingCard> holdingCardRecs = new ArrayList<HoldingCard>();
       // No ordering is added to the criteria, so the cards come back in whatever order the query
       // yields them.
       c = getSession().createCriteria(HoldingCardImpl.class).add(Restrictions.in("holdingKey", recordKeys));

       holdingCardRecs.addAll(c.list());
       
       return holdingCardRecs;
   }
   
}
