/*
 * Lists the digital items linked below the parent collection, each with its record number and the
 * item title read from the opened record; the parent is cast to a collection.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.RecordLink;
import com.taltalix.record.WorkRec;
import com.taltalix.tabpanel;

/**
 * Lists the digital items of the parent collection.
 */
class DigitalItemTab extends LinkedRecordsTab
{
    DigitalItemTab()
    { super("Digital Items"); }

    public tabpanel.Name getTabName()
    { return tabpanel.DIGITEM; }

    protected RecordLink[] getLinks(WorkRec.Parent parent)
    { return ((CollectionRecord) parent).getItems(); }

    protected String getTitle(WorkRec rec)
    { return ((DigitalItemRecord) rec).getItemTitle(); }
}
