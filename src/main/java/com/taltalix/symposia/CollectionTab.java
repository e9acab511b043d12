/*
 * Lists the collections linked below the parent community, one row each with its record number and
 * the title read from the opened collection record.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.RecordLink;
import com.taltalix.record.WorkRec;
import com.taltalix.tabpanel;

/**
 * Lists the collections of the parent community.
 */
class CollectionTab extends LinkedRecordsTab
{
    CollectionTab()
    { super("Collections"); }

    public tabpanel.Name getTabName()
    { return tabpanel.COLLECTION; }

    /**
     * The parent is cast to a community; the base tab calls this only when a parent exists.
     */
    protected RecordLink[] getLinks(WorkRec.Parent parent)
    { return ((CommunityRecord) parent).getCollections(); }

    protected String getTitle(WorkRec rec)
    { return ((CollectionRecord) rec).getCollectionTitle(); }
}
