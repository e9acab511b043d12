package com.taltalix.record2.dao;

import com.taltalix.branch.Location;
import com.taltalix.record2.BibRecord;

import java.util.Collection;
import java.util.List;

/**
 * DAO interface for querying links between records, specifically from bib to item.
 *
 */
public interface SimpleRecordLinkDao {
    // ----------------- Public Instance Methods --------------------

    /**
     * Returns the item records linked to the specified bib at the given locations.
     *
     * @see SimpleBibItemLink#getItem()
     */
    public List<SimpleBibItemLink> findItemsForBibByLocations(BibRecord bibRecord, List<Location> locs);

    /**
     * Returns all "potentially available" items linked to the bib.
     *
     * @param sStatusCodes - only items having one of these status codes will be returned.
     * @see SimpleBibItemLink#getItem()
     * @return a list of links - the items can be obtained with #getItem()
     */
    public List<SimpleBibItemLink> findPotentiallyAvailItems(
            final BibRecord bib,
            final int minCopies,
            final int maxItems,
            final Collection<String> sStatusCodes);

    /**
     * Returns true if the item is currently checked out.
     */
    public boolean isCheckedOut(SimpleItemRecordImpl item);

}
