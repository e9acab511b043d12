package com.taltalix.record2.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.SkyMatchKey;

import java.util.Collection;
import java.util.List;

/**
 * Data Access Object for SkyMatchKeys
 *
 */
public interface SkyMatchKeyDao extends GenericDao<SkyMatchKey, Long> {

    // -------------------- Nested Classes --------------------

    /**
     * The value returned by persistSkyMatchKey
     */
    public static class PersistResult {
        /**
         * Null when no matching row was already stored.
         */
        private SkyMatchKey existing;
        private boolean wasSaved;

        public PersistResult(SkyMatchKey existingKey, boolean wasSaved) {
            this.existing = existingKey;
            this.wasSaved = wasSaved;
        }

        /**
         * Get the SkyMatchKey row which already exists.
         *
         * @return A SkyMatchKey row or null.
         */
        public SkyMatchKey getExisting() {
            return existing;
        }

        /**
         * Whether or not the row was saved.
         *
         * @return true if the SkyMatchKey was saved; false otherwise.
         */
        public boolean wasSaved() {
            return wasSaved;
        }
    }

    // -------------------- Public Instance Methods --------------------

    SkyMatchKey findByScnNumber(int scnNumber);

    List<SkyMatchKey> findByScnNumbers(Collection<Integer> shardScns);

    List<SkyMatchKey> findByBibRecordKey(RecordKey bibKey);

    List<SkyMatchKey> findByBibRecordKeys(List<RecordKey> linkedBibKeys);

    /**
     * The result tells whether the key was saved and holds any row already stored, which may be
     * null.
     */
    PersistResult persistSkyMatchKey(SkyMatchKey skyMatchKey);

    /**
     * Reports no outcome. persistSkyMatchKey returns both the saved flag and the existing row.
     */
    @Deprecated
    void persist(final SkyMatchKey matchKey);
}
