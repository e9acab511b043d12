/*
 * Translates record keys and tokens to and from record_metadata ids, called hashes here. A key or
 * token without a campus gets its hash computed by RecordKey with no query; one with a campus is
 * looked up in the database, so it can be missing. The get methods throw for a missing record,
 * while the find methods return null or skip it. The distinct campus codes are read once into a
 * cached list, guarded by this object's lock, and kept until clearCache.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordMetadataCampus;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordMetadataCampusImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Hibernate implementation of {@link RecordHashDao}. A record's hash is its record_metadata id:
 * the type code and number of a record without a campus (RecordKey.getRecordHash); the hash of a
 * record with a campus (a virtual record) is looked up by type, number and campus.
 */
public class RecordHashDaoHibernate extends DaoHibernateBase implements RecordHashDao {

    private List<RecordMetadataCampus> campuses;

    @Override
    public Long findHash(RecordToken token) {
        // A null or empty campus marks a record that is not virtual. Its hash is computed from
        // type and number with an empty campus, so no query runs.
        if (token.getCampusCode() == null || token.getCampusCode().length() == 0) {
            return new RecordKey(token.getRecordType(), token.getRecordNumber(), "").getRecordHash();
        }
        // uniqueResult gives null when no row matches, and throws when more than one row has the
        // same type, number and campus.
        return (Long) getSession().createQuery(
                "select r.id from RecordId r where r.recordType = :type and r.recordNumber = :num and r.campusCode = :campus")
            .setParameter("type", token.getRecordType())
            .setInteger("num", token.getRecordNumber())
            .setString("campus", token.getCampusCode())
            .uniqueResult();
    }

    @Override
    public long getHash(RecordKey key) {
        Long hash = findHash(key);
        // Unlike findHash, a missing virtual record is an error here, and the message names the
        // key.
        if (hash == null) {
            throw new IllegalArgumentException("No record " + key);
        }
        return hash;
    }

    @Override
    public long getHash(RecordId id) {
        return getHash(new RecordKey(id));
    }

    @Override
    public RecordKey getKey(long hash) {
        // A hash that is not virtual encodes the type and number, so the key is rebuilt from it
        // directly. A virtual hash is the id of a RecordId row, and null is returned when no row
        // has it.
        if (!RecordKey.isVirtualHash(hash)) {
            return new RecordKey(hash);
        }
        RecordId id = (RecordId) getSession().get(RecordId.class, hash);
        return id != null ? new RecordKey(id) : null;
    }

    @Override
    public Collection<Long> getHashesForKeys(Collection<RecordKey> keys) {
        List<Long> hashes = new ArrayList<Long>();
        // The first key with no record throws, so one missing key fails the whole call. The hashes
        // keep the order of the keys.
        for (RecordKey key : keys) {
            hashes.add(getHash(key));
        }
        return hashes;
    }

    @Override
    public Collection<Long> findHashesForKeys(Collection<? extends RecordToken> tokens) {
        List<Long> hashes = new ArrayList<Long>();
        // Tokens without a record are skipped, so the result can be shorter than the input and
        // positions need not line up.
        for (RecordToken token : tokens) {
            Long hash = findHash(token);
            if (hash != null) {
                hashes.add(hash);
            }
        }
        return hashes;
    }

    @Override
    public Map<RecordType, Collection<Long>> getHashesForKeysByRecordType(Collection<RecordKey> keys) {
        // An EnumMap iterates types in declaration order. A type with no hashes is absent rather
        // than mapped to an empty collection.
        Map<RecordType, Collection<Long>> byType = new EnumMap<RecordType, Collection<Long>>(RecordType.class);
        for (RecordKey key : keys) {
            hashesOf(byType, key.getRecordType()).add(getHash(key));
        }
        return byType;
    }

    @Override
    public Map<RecordType, Collection<Long>> findHashesForKeysByRecordType(Collection<? extends RecordToken> tokens) {
        Map<RecordType, Collection<Long>> byType = new EnumMap<RecordType, Collection<Long>>(RecordType.class);
        for (RecordToken token : tokens) {
            Long hash = findHash(token);
            if (hash != null) {
                hashesOf(byType, token.getRecordType()).add(hash);
            }
        }
        return byType;
    }

    /**
     * Returns the type's list, creating and storing an empty one on first use.
     */
    private static Collection<Long> hashesOf(Map<RecordType, Collection<Long>> byType, RecordType type) {
        Collection<Long> hashes = byType.get(type);
        if (hashes == null) {
            hashes = new ArrayList<Long>();
            byType.put(type, hashes);
        }
        return hashes;
    }

    /** The campuses of the records that have one, read once until clearCache. */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized Collection<RecordMetadataCampus> getRecordMetadataCampuses() {
        // Loaded on the first call. The method shares the lock with clearCache, so a reset cannot
        // interleave with loading. The list is filled locally and assigned only when complete.
        // Callers get the cached list itself, not a copy.
        if (campuses == null) {
            List<RecordMetadataCampus> loaded = new ArrayList<RecordMetadataCampus>();
            for (String campus : (List<String>) getSession().createQuery(
                    "select distinct r.campusCode from RecordId r where r.campusCode <> '' order by r.campusCode").list()) {
                loaded.add(new RecordMetadataCampusImpl(campus));
            }
            campuses = loaded;
        }
        return campuses;
    }

    @Override
    public boolean isCachedCampus(String campus) {
        // Each call walks the cached list in order. A null campus gives false, because equals with
        // null is false.
        for (RecordMetadataCampus c : getRecordMetadataCampuses()) {
            if (c.getCampusCode().equals(campus)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void clearCache() {
        // The next getRecordMetadataCampuses call queries again, so campuses added since the last
        // load become visible.
        campuses = null;
    }
}
