/*
 * Lists the sub-communities linked below the parent community, each with its record number and the
 * title read from the opened record.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.RecordLink;
import com.taltalix.record.WorkRec;
import com.taltalix.tabpanel;

/**
 * Lists the sub-communities of the parent community.
 */
class SubcommunityTab extends LinkedRecordsTab
{
    SubcommunityTab()
    { super("Subcommunities"); }

    public tabpanel.Name getTabName()
    { return tabpanel.SUBCOMMUNITY; }

    /**
     * Casts the parent to a community, so the tab fits only community parents.
     */
    protected RecordLink[] getLinks(WorkRec.Parent parent)
    { return ((CommunityRecord) parent).getSubcommunities(); }

    protected String getTitle(WorkRec rec)
    { return ((CommunityRecord) rec).getCommunityTitle(); }
}
