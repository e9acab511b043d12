/*
 * Looks up a single record pile by its name using Hibernate Criteria. Each call opens its own
 * session and closes it before returning.
 */
package com.taltalix.record2.pile.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.pile.dao.RecordPileEntity;
import com.taltalix.record2.pile.dao.RecordPileEntityDao;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class HibernateRecordPileEntityDao
    extends GenericDaoHibernate<RecordPileEntity, Integer>
    implements RecordPileEntityDao {

  @Override
  public Class<?> getPersistentClass() {
    return RecordPileEntity.class;
  }

  @Override
  public RecordPileEntity findByName(String name) {
    RecordPileEntity pile = null;
    Session session = getSessionFactory().openSession();
    try {
      // uniqueResult returns null when no pile has the name and throws when more than one does;
      // the finally block closes the session in every case.
      pile = (RecordPileEntity) session.createCriteria(getPersistentClass())
          .add(Restrictions.eq("name", name))
          .uniqueResult();
    } finally {
      session.close();
    }
    return pile;
  }
}
