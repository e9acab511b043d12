/*
 * Gives Hibernate access to AgencyMapImpl rows. It builds on the inherited ordered-entity
 * persistence and adds two Criteria lookups, each returning every row whose field equals the given
 * int.
 */
package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.dao.AgencyMapDao;
import com.taltalix.branch.dao.AgencyMapImpl;
import com.taltalix.dataservice.dao.hibernate.OrderedEntityDaoHibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate-specific implementation for agency map.
 */
public class AgencyMapDaoHibernate 
extends OrderedEntityDaoHibernate<AgencyMapImpl, Long>
implements AgencyMapDao
{
   /**
    * {@inheritDoc}
    */
   public Class getPersistentClass() 
   {
      return AgencyMapImpl.class;
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   public List<AgencyMapImpl> findByCodeNum(int agencyCodeNum) {
      // Returns a list rather than a single row because several rows may share one agencyCodeNum.
      // The list is empty when none match.
      return (List<AgencyMapImpl>)getSession()
         .createCriteria(AgencyMapImpl.class)
         .add(Restrictions.eq("agencyCodeNum", agencyCodeNum))
         .list();
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   public List<AgencyMapImpl> findByPortNum(int portNum) {
      // The string must match the AgencyMapImpl mapping, since Criteria resolves property names at
      // query time.
      return (List<AgencyMapImpl>)getSession()
         .createCriteria(AgencyMapImpl.class)
         .add(Restrictions.eq("locationGroupPortNumber", portNum))
         .list();
   }

   /**
    * The Log4J instance.
    */
   static final Logger logger = Logger.getLogger(AgencyMapDaoHibernate.class);
}
