/*
 * Stores and queries which record keys belong to which pile, keeping one entry row per pile and
 * record-key hash. RecordHashDao turns keys into hashes on the way in and hashes back into keys on
 * the way out. Read methods open a plain Session, share the pile filter from criteriaForPile, and
 * close the session before returning. Bulk writes use a StatelessSession with a transaction of
 * their own. The recordHashDao setter must run before any method that takes or returns keys.
 */
package com.taltalix.record2.pile.dao.hibernate;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.pile.dao.RecordPileEntity;
import com.taltalix.record2.pile.dao.RecordPileEntry;
import com.taltalix.record2.pile.dao.RecordPileEntryDao;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class HibernateRecordPileEntryDao
    extends GenericDaoHibernate<RecordPileEntry, Long>
    implements RecordPileEntryDao {

  private final Logger logger = Logger.getLogger(HibernateRecordPileEntryDao.class);

  @Override
  public Class<?> getPersistentClass() {
    return RecordPileEntry.class;
  }

  @Override
  public int countFor(RecordPile pile) {
    Preconditions.checkArgument(pile != null, "A pile of records must be specified");

    Number count = null;
    Session session = getSessionFactory().openSession();
    try {
      count = (Number) criteriaForPile(pile, session)
          .setProjection(Projections.rowCount())
          .uniqueResult();
    } finally {
      session.close();
    }
    return count.intValue();
  }

  @Override
  public Iterable<RecordKey> listRecordKeysAfter(
      RecordPile pile,
      RecordKey recordKey,
      Integer limit) {

    Preconditions.checkArgument(pile != null, "A pile of records must be specified");

    Iterable<RecordKey> recordKeys = null;
    Session session = getSessionFactory().openSession();
    try {
      Criteria criteria = criteriaForPile(pile, session);
      if (recordKey != null) {
        long recordKeyHash = recordHashDao.getHash(recordKey);
        criteria = criteria.add(Restrictions.gt("recordKeyHash", recordKeyHash));
      }
      if (limit != null) {
        criteria = criteria.setMaxResults(limit.intValue());
      }
      @SuppressWarnings("unchecked")
      Iterable<Long> recordKeyHashes = criteria.setProjection(Projections.property("recordKeyHash"))
          .addOrder(Order.asc("recordKeyHash"))
          .list();
      recordKeys = Iterables.transform(recordKeyHashes, toRecordKey);
    } finally {
      session.close();
    }
    return recordKeys;
  }

  @Override
  public void assignRecordKeysTo(final RecordPileEntity pile, Iterable<RecordKey> recordKeys) {
    StatelessSession session = getSessionFactory().openStatelessSession();
    try {
      Transaction tx = session.beginTransaction();
      Iterable<RecordPileEntry> entries = Iterables.transform(recordKeys,
          new Function<RecordKey, RecordPileEntry>() {
            @Override
            public RecordPileEntry apply(RecordKey recordKey) {
              return RecordPileEntry.belongingTo(pile, recordHashDao.getHash(recordKey));
            }
          });
      for (RecordPileEntry entry: entries) {
        session.insert(entry);
      }
      tx.commit();
    } finally {
      session.close();
    }
  }

  @Override
  public void addUsingSql(RecordPileEntity pile, String sqlQuery) {
    StatelessSession session = getSessionFactory().openStatelessSession();
    try {
      Transaction tx = session.beginTransaction();
      String sqlInsert = String.format(
          "INSERT INTO iiirecord.record_pile_entry" +
          " (record_pile_id, record_id)" +
          " SELECT %d, rs.record_id" +
          " FROM (%s) AS rs",
          pile.id(),
          sqlQuery
          );
      logger.info("adding to pile " + pile.name() + " using SQL: " + sqlInsert);
      session.createSQLQuery(sqlInsert).executeUpdate();
      tx.commit();
    } finally {
      session.close();
    }
  }

  @Override
  public int deleteRecordKeysFrom(RecordPileEntity pile) {
    StatelessSession session = getSessionFactory().openStatelessSession();
    int deletedEntries = 0;
    try {
      Transaction tx = session.beginTransaction();
      deletedEntries = session.createQuery("delete RecordPileEntry where pile.id = :pileId")
          .setInteger("pileId", pile.id())
          .executeUpdate();
      tx.commit();
    } finally {
      session.close();
    }
    return deletedEntries;
  }

  /**
   * Runs the work inside a transaction of its own session: committed when the work returns,
   * rolled back when it throws.
   */
  @Override
  public void runWithinTransaction(Runnable work) {
    Session session = getSessionFactory().openSession();
    try {
      Transaction tx = session.beginTransaction();
      try {
        work.run();
        tx.commit();
      } catch (RuntimeException e) {
        tx.rollback();
        throw e;
      }
    } finally {
      session.close();
    }
  }

  /**
   * A RecordPileEntity is matched directly on the pile association. Any other RecordPile is
   * matched by name through a join aliased as pile.
   */
  private Criteria criteriaForPile(RecordPile pile, Session session) {
    Criteria criteria = session.createCriteria(getPersistentClass());
    if (pile instanceof RecordPileEntity) {
      criteria = criteria.add(Restrictions.eq("pile", pile));
    } else {
      criteria = criteria.createAlias("pile", "pile")
          .add(Restrictions.eq("pile.name", pile.name()));
    }
    return criteria;
  }

  /**
   * Injected through the setter below; listing, assignment and toRecordKey all depend on it.
   */
  private RecordHashDao recordHashDao;

  public void setRecordHashDao(RecordHashDao dao) {
    recordHashDao = dao;
  }

  /**
   * Maps a stored hash back to its record key, and runs lazily whenever a listed result is
   * iterated.
   */
  private final Function<Long, RecordKey> toRecordKey = new Function<Long, RecordKey>() {
    @Override
    public RecordKey apply(Long recordKeyHash) {
      return recordHashDao.getKey(recordKeyHash);
    }
  };
}
