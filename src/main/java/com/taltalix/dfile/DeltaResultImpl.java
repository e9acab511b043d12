/*
 * Carries the outcome of a delta record run: whether the record was deleted, the new and changed
 * ids, the delta date check and whether a reload is needed. Values come from the three-argument
 * constructor or the setters. Id collections are wrapped read-only and dates are reduced to plain
 * Date. A per-thread slot lets one step store a result for a later call on the same thread.
 */
package com.taltalix.dfile;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Represent the result of a call to delta record processing.
 */
public class DeltaResultImpl implements DeltaResult {

    /**
     * Holds one result per thread. get returns null on a thread that never set one, and a stored
     * value stays until it is replaced, since nothing here removes it.
     */
    private static final ThreadLocal<DeltaResultImpl> LOCAL = new ThreadLocal<DeltaResultImpl>();

    public static DeltaResultImpl getContextDeltaResult ()            { return LOCAL.get(); }
    public static void            setContextDeltaResult (DeltaResultImpl r)  { LOCAL.set(r); }

    private boolean                     wasRecordDeleted;
    private Collection<CharSequence>    newIds;
    private boolean                     matchesDeltaDate;
    private Date                        newDeltaDate;
    private Map<CharSequence, CharSequence> changedIds;
    private String                        changedIdTags;
    private boolean                     shouldReloadRecord;

    public DeltaResultImpl (final Collection<CharSequence> newIds, final boolean matchesDeltaDate, Date newDeltaDate) {
        // Collections.unmodifiableCollection throws a NullPointerException on null, so newIds must
        // not be null here. The field becomes a read-only view of the caller's collection.
        this.newIds = Collections.unmodifiableCollection (newIds);
        this.matchesDeltaDate = matchesDeltaDate;
        this.newDeltaDate     = toDate(newDeltaDate);
    }

    /*** No-arg constructor for bean-style use ***/

    public DeltaResultImpl () {
    }

    /*** A special case for a deleted record: no new ids and the deleted flag set. ***/

    public static DeltaResultImpl newDeletedResult () {
        final  List<CharSequence> newIds = Collections.emptyList ();
        // A deleted result has an empty id list, a false date match and a null delta date, while
        // changedIds and changedIdTags stay null.
        final DeltaResultImpl     rv     = new DeltaResultImpl (newIds, false, null);
        rv.setWasRecordDeleted (true);
        return rv;
    }

    @Override public boolean                  wasRecordDeleted ()     { return wasRecordDeleted      ; }
    public       void                         setWasRecordDeleted (boolean b)  { this.wasRecordDeleted = b   ; }


    @Override public Collection<CharSequence> getNewIds      ()     { return newIds            ; }
    public       void                         setNewIds      (Collection<CharSequence> c)  { this.newIds = Collections.unmodifiableCollection (c); }

    @Override public boolean                  deltaDateMatches () { return matchesDeltaDate      ; }
    public       void                         setDeltaDateMatches (boolean b) { this.matchesDeltaDate = b ; }

    @Override
	public Map<CharSequence, CharSequence> getChangedIds() {
        return changedIds;
    }
    /**
     * As with setNewIds, a null map throws, and the field holds a read-only view over the caller's
     * map.
     */
    public       void                         setChangedIds      (Map<CharSequence, CharSequence> map) { this.changedIds = Collections.unmodifiableMap (map); }

    @Override
    public String getChangedIdTags() {
        return changedIdTags;
    }
    public void setChangedIdTags(String changedIdTags) {
        this.changedIdTags = changedIdTags;
    }

    @Override public Date getNewDeltaDate () { return newDeltaDate; }
    public       void                         setNewDeltaDate (Date d)  { this.newDeltaDate = toDate(d); }

    @Override public boolean shouldReloadRecord () { return shouldReloadRecord; }
    public       void        setShouldReloadRecord (boolean b) { this.shouldReloadRecord = b; }

    // Defensive copy of Date subclasses (e.g. java.sql.Timestamp) into a plain Date
    private static Date toDate(Date d) {
        // For example, a java.sql.Timestamp becomes a new Date with the same millisecond value,
        // while a plain Date is returned as the same object.
        return (d == null) ? null : ((d.getClass() == Date.class) ? d : new Date(d.getTime()));
    }
}
