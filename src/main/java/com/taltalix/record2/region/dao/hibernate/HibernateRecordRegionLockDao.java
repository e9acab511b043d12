/*
 * Keeps region locks as rows of iiirecord.record_region_lock, keyed by a hash of the record key
 * and the region name, using native SQL on the current Hibernate session. acquireLock reads the
 * row's version. With no row it inserts a locked one; otherwise it updates the row only if the
 * version is unchanged and the lock is free or expired. It then reads the new version back as the
 * lock's token. releaseLock clears the lock columns of the row whose version equals that token.
 * setRecordHashDao must be called before either method.
 */
package com.taltalix.record2.region.dao.hibernate;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.region.LockResult;
import com.taltalix.record2.region.RecordRegionLock;
import com.taltalix.record2.region.dao.RecordRegionLockDao;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class HibernateRecordRegionLockDao extends DaoHibernateBase implements RecordRegionLockDao
{
  private final Logger logger = Logger.getLogger(getClass());
  /**
   * Both acquire and release use this to turn a record key into the record_id column value.
   */
  private RecordHashDao recordHashDao;
  
  public void setRecordHashDao(RecordHashDao dao)
  {
    recordHashDao = dao;
  }

  @Override
  public LockResult acquireLock(RecordKey recordKey, String regionName,
      Optional<? extends Number> intervalMillis, Optional<String> intervalDescription)
  {
    // Bad arguments return a failure result rather than throwing.
    if (recordKey == null)
    {
      return LockResult.failure("No record specified");
    }
    if (Strings.isNullOrEmpty(regionName))
    {
      return LockResult.failure("No region specified");
    }
    long recordHash = recordHashDao.getHash(recordKey);
    Session s = getSession();
    // uniqueResult gives null when no row exists for this record and region, which selects the
    // insert path below.
    String currentVersion = findLockVersion(s, recordHash, regionName);
    String newVersion = null;
    if (currentVersion == null)
    {
      // A failing insert, such as a row created by another caller since the lookup, becomes a
      // failure that carries that row's owner details when they can still be read.
      try
      {
        // The version is the database's current epoch seconds as text, and origin comes from the
        // database function origin2json(). An absent interval writes NULL to expires_at, which the
        // update path treats as never expiring.
        s.createSQLQuery(Joiner.on(" ").join(
            "INSERT INTO iiirecord.record_region_lock",
            "(record_id, region, version, locked, expires_at, owner, origin)",
            "VALUES",
            String.format("(%s)", Joiner.on(", ").join(
                ":recordHash",  // record_id
                ":region",      // region
                "CAST (EXTRACT(EPOCH FROM NOW()) AS text)", // version (right now)
                "1",            // locked
                intervalMillis.transform(afterNow).or("NULL"), // expires_at
                ":owner",       // owner
                "(SELECT origin2json())" // origin
                ))))
          .setParameter("recordHash", recordHash)
          .setParameter("region", regionName)
          .setParameter("owner", intervalDescription.orNull())
          .executeUpdate();    
      }
      catch (Throwable t)
      {
        logger.error("Failed to insert lock: "+t, t);
        String owner;
        try
        {
          owner = findLockOwner(s, recordHash, regionName);
        }
        catch (RuntimeException e)
        {
          logger.warn("Failed to read lock owner: "+e, e);
          // If the owner cannot be read, the failure still returns, naming the owner as "unknown".
          owner = "unknown";
        }
        return LockResult.failure("Failed to insert lock, owned by "+owner);
      }
      // The version is computed by the database, so it must be read back to serve as the token.
      newVersion = findLockVersion(s, recordHash, regionName);
      if (newVersion == null)
      {
        return LockResult.failure("Lock insertion failed (without exception?)");
      }
    }
    else
    {
      // Matching the version read earlier means a concurrent acquirer that changed it leaves zero
      // rows updated. The lock is free when locked is NULL, as release sets it, or when expires_at
      // is past. COALESCE turns a NULL expiry into NOW() < NOW(), which is false, so a lock with
      // no expiry stays held.
      int updateCnt = s.createSQLQuery(Joiner.on(" ").join(
          "UPDATE iiirecord.record_region_lock",
          "SET",
          "version = CAST (EXTRACT(EPOCH FROM NOW()) AS text),", //version - right now
          "locked = 1,", //locked
          String.format("expires_at = %s,", intervalMillis.transform(afterNow).or("NULL")), //expires_at
          "owner = :owner,", // owner
          "origin = (SELECT origin2json())", // origin
          "WHERE",
          "record_id = :recordHash",
          "AND",
          "region = :region",
          "AND",
          "version = :version",
          "AND",
          "(locked IS NULL",
          "OR",
          "COALESCE(expires_at, NOW()) < NOW())"))
          .setParameter("owner", intervalDescription.orNull())
          .setParameter("recordHash", recordHash)
          .setParameter("region", regionName)
          .setParameter("version", currentVersion)
          .executeUpdate();
      // Zero rows means the lock is held or the version moved, and the reason carries the holder's
      // details as JSON.
      if (updateCnt == 0)
      {
        return LockResult.failure("Failed to acquire lock, owned by " + findLockOwner(s, recordHash, regionName));
      }
      newVersion = findLockVersion(s, recordHash, regionName);
    }
    return LockResult.success(new RecordRegionLock.Builder()
        .forRecord(recordKey)
        .withRegion(regionName)
        .withToken(newVersion)
        .build());
  }
  /**
   * Builds SQL text rather than a bound parameter. For example, 30000 gives "NOW() + interval
   * '30000 millisecond'". intValue drops any fraction.
   */
  private static final Function<Number, String> afterNow = new Function<Number, String>()
  {
    @Override
    public String apply(Number n)
    {
      // SQL expression for an expiry time n milliseconds from now
      return String.format("NOW() + interval '%d millisecond'", n.intValue());
    }    
  };
  
  /**
   * Returns null when no row matches. Record and region identify at most one row, since
   * uniqueResult throws on several.
   */
  private String findLockVersion(Session s, long recordHash, String regionName)
  {
    return (String)s.createSQLQuery("SELECT version FROM iiirecord.record_region_lock WHERE record_id = :recordHash AND region = :region")
        .setParameter("recordHash", recordHash)
        .setParameter("region", regionName)
        .uniqueResult();
  }
  
  /**
   * Describes the holder as one JSON object made of the row's creation time, expiry and origin.
   */
  private String findLockOwner(Session s, long recordHash, String regionName)
  {
    return (String)s.createSQLQuery("SELECT row_to_json( row ) FROM "
        + "(SELECT row_created_gmt,expires_at,origin::jsonb "
        + "FROM iiirecord.record_region_lock WHERE record_id = :recordHash AND region = :region) row")
        .setParameter("recordHash", recordHash)
        .setParameter("region", regionName)
        .uniqueResult();
  }  
  
  @Override
  public void releaseLock(RecordRegionLock lock)
  {
    // Keeps the row and its version, so the next acquire takes the update path. Only a row whose
    // version still equals the token is cleared, so a lock acquired again since then stays
    // untouched.
    int updateCnt = this.getSession().createSQLQuery(Joiner.on(" ").join(
         "UPDATE iiirecord.record_region_lock",
         "SET locked = NULL, expires_at = NULL, owner = NULL, origin = NULL",
         "WHERE",
         "record_id = :recordHash",
         "AND",
         "region = :region",
         "AND",
         "version = :version"))
        .setParameter("recordHash", recordHashDao.getHash(lock.recordKey()))
        .setParameter("region", lock.region())
        .setParameter("version", lock.token())
        .executeUpdate();
    // A release that matches no row is only logged; the caller gets no error.
    if (updateCnt == 0)
    {
      logger.info(String.format("Failed to release lock for %s region %s with version %s", lock.recordKey(), lock.region(), lock.token()));
    }
  }
}
