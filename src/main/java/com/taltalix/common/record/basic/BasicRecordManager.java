/*
 * Supplies AbstractRecordManager with concrete parts: BasicRecord instances, BasicRecordBuilder
 * builders, an empty list loader and cache entries that hold BasicRecordData. Full record data is
 * serialized into a request under one key, while the tagged overload throws. A cache entry accepts
 * only BasicRecordData or null. It resets change tracking when its data object changes, and under
 * a lock on the shared entry list it tells each registered record entry whether data is present.
 */
package com.taltalix.common.record.basic;

import com.taltalix.common.fields.RecordData;
import com.taltalix.common.fields.RecordWriter;
import com.taltalix.common.fields.basic.BasicRecordBuilder;
import com.taltalix.common.fields.basic.BasicRecordData;
import com.taltalix.common.record.AbstractRecord;
import com.taltalix.common.record.AbstractRecordManager;
import com.taltalix.common.record.RecordBuilder;
import com.taltalix.common.record.RecordCacheEntry;
import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Basic implementation of RecordManager.  This is composed of the pieces in
 * the com.taltalix.common.record package, as well as those in the
 * com.taltalix.common.fields package, so it isn't self-contained, but it demonstrates
 * how they can be put together.
 */
public class BasicRecordManager extends AbstractRecordManager {

    public BasicRecordManager(ApplicationContext ac) {
        super(ac);
    }

    protected AbstractRecord newRecord(Object owner, RecordID id) {
        return new BasicRecord(owner,id);
    }

    protected RecordLoader createEmptyLoader(RecordType rectype) {
        // An empty loader is a list loader over an empty list, so it yields no data whatever the
        // record type.
        return createListLoader(Collections.EMPTY_LIST);
    }

    public RecordBuilder createDefaultBuilder(RecordID id) {
        return new BasicRecordBuilder(getApplicationContext(),id);
    }

    public RecordBuilder createTemplateBuilder(RecordID id) {
        // Templates use the same builder as default records, so no separate template form exists
        // here.
        return createDefaultBuilder(id);
    }

    protected void addDataToRequest(Request req, RecordData data) {
        // The whole record data is serialized with the default writer and sent as the single
        // milrec_fldlist request value.
        req.put("milrec_fldlist", data.writeData(new RecordWriter.DefaultWriter()));
    }

    protected void addDataToRequest(Request req, RecordData data, char tag) {
        // TODO: implement writing partial data
        throw new IllegalStateException("partial update not implemented");
    }

    protected RecordCacheEntry createCacheEntry() {
        return new CacheEntry();
    }

    protected Object createDebugCache(Map cache) { return null; }


    //--------------------------------------------------------------------------

    private static class CacheEntry extends RecordCacheEntry {

        private BasicRecordData im_data;

        private CacheEntry() { }

        public RecordData getData() {
            return getRecordData();
        }

        public void setData(RecordData data) {
            // Null is allowed and clears the entry, but any other representation is rejected
            // before the cast below.
            if (data != null && !(data instanceof BasicRecordData))
                throw new IllegalArgumentException("invalid data representation: "+data);
            BasicRecordData basicData = (BasicRecordData)data;
            // Change tracking is cleared only when a different object is stored, so setting the
            // same instance again keeps pending changes.
            if (basicData != im_data) {
                im_data = basicData;
                clearChanges();
            }

            // Locking m_entries keeps the list stable while each non-null record entry is told
            // whether data is present; this runs even when the data object did not change.
            synchronized (m_entries) {
                boolean hasData = (im_data != null);
                for (Iterator i = m_entries.iterator(); i.hasNext(); ) {
                    RecordCacheEntry.RecordEntry e = (RecordCacheEntry.RecordEntry) i.next();
                    if (e != null)
                        e.setHasData(hasData);
                }
            }
        }

        public void setStatus(RecordStatus status) {
            if (status == null) throw new IllegalArgumentException("status cannot be null!");
            BasicRecordData data = getRecordData();
            // Status is stored in the data object, so it can only be set after setData has stored
            // non-null data.
            if (data == null) throw new IllegalStateException("can't set status: data is null!");
            data.setStatus(status);
        }

        private BasicRecordData getRecordData() { return im_data; }

    }   // end of class CacheEntry

    private static class BasicRecord
        extends AbstractRecord
    {
        public BasicRecord(Object _owner, RecordID _recid) {
            super(_owner,_recid);
        }

    }   // end of class BasicRecord

}   // end of class BasicRecordManager
