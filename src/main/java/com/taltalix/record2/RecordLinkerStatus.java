/*
 * Collects link changes between driver and passenger records as three sets of pairs (added,
 * deleted and moved) plus a flag that any report turns on and nothing turns off. Callers report
 * changes through moved, deleted and added, then ask isUnchanged for a pair or read the added and
 * deleted sets; the moved set is only ever written here.
 */
package com.taltalix.record2;

import java.util.HashSet;
import java.util.Set;

public class RecordLinkerStatus {

    private boolean m_hasChanges = false;

    public static class RecordPair {

        RecordId driver;
        RecordId passenger;

        public RecordPair(RecordId driver, RecordId passenger) {
            this.driver = driver;
            this.passenger = passenger;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof RecordPair)) {
                return false;
            }
            RecordPair in = (RecordPair) obj;
            // Both ids must be non-null, since the argument's ids are dereferenced; order matters,
            // so (a, b) does not equal (b, a).
            return in.driver.equals(driver) && in.passenger.equals(passenger);
        }

        public int hashCode() {
            // The sum is symmetric, so a swapped pair gets the same hash and only equals tells the
            // two apart.
            return driver.hashCode() + passenger.hashCode();
        }

        public RecordId getDriver() {
            return driver;
        }

        public RecordId getPassenger() {
            return passenger;
        }
    }
    private Set<RecordPair> m_deleted = new HashSet<RecordPair>();
    private Set<RecordPair> m_added = new HashSet<RecordPair>();
    private Set<RecordPair> m_moved = new HashSet<RecordPair>();

    public void moved(RecordId driver, RecordId passenger) {
        m_hasChanges = true;
        m_moved.add(new RecordPair(driver, passenger));
    }

    public void deleted(RecordId driver, RecordId passenger) {
        m_hasChanges = true;
        m_deleted.add(new RecordPair(driver, passenger));
    }

    public void added(RecordId driver, RecordId passenger) {
        m_hasChanges = true;
        m_added.add(new RecordPair(driver, passenger));
    }

    public boolean isUnchanged(RecordId driver, RecordId passenger) {
        RecordPair pair = new RecordPair(driver, passenger);
        // Only the added and deleted sets are checked, so a pair reported only through moved still
        // counts as unchanged.
        return !m_added.contains(pair) && !m_deleted.contains(pair);
    }

    public boolean hasChanges() {
        return m_hasChanges;
    }

    public Set<RecordPair> getDeleted() {
        return m_deleted;
    }

    public Set<RecordPair> getAdded() {
        return m_added;
    }
}
