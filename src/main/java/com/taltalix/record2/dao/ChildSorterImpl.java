/*
 * Reorders the items, holdings and orders attached to a bib so that they follow the location code
 * order given by the location DAO. It does this only when the SORT_ATTACHED_RECORDS behavior is
 * on. Each record type is handled only if LINK_MAINTENANCE_RECTYPES names it. For each one it
 * fetches rows pairing a record key with a location code and sorts them by the code's index in the
 * ordered list. When the order changed, it rewrites the bib's links through RecordLinker and
 * flushes. All five collaborators are injected by setters and must be set before
 * sortBibAttachedChildren is called.
 */
package com.taltalix.record2.dao;

import com.taltalix.branch.dao.LocationDao;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordLinker;
import com.taltalix.record2.RecordType;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

public class ChildSorterImpl implements ChildSorter {

    private RecordLocationDao recordLocationDao;
    private LocationDao locationDao;
    private RecordLinker recordLinker;

    private Suite2Lookup suite2Lookup;

    private RecordDao recordDao;

    protected static Logger logger = Logger.getLogger(ChildSorterImpl.class);

    public ChildSorterImpl() {
        super();
    }

    public void setRecordLinker(RecordLinker recordLinker)
    {
        this.recordLinker = recordLinker;
    }

    public void setRecordLocationDao(RecordLocationDao recordLocationDao)
    {
        this.recordLocationDao = recordLocationDao;
    }

    public void setRecordDao(RecordDao recordDao)
    {
        this.recordDao = recordDao;
    }

    public void setLocationDao(LocationDao locationDao)
    {
        this.locationDao = locationDao;
    }

    public void setSuite2Lookup(Suite2Lookup suite2Lookup) {
        this.suite2Lookup = suite2Lookup;
    }

    @Transactional(readOnly = false)
    public boolean sortBibAttachedChildren(RecordKey bibKey) {
        // When sorting is switched off, nothing is read or written and the method reports no
        // change.
        if (!suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.SORT_ATTACHED_RECORDS, "def")) {
            return false;
        }
        logger.info("sorting bibAttached children");
        // Fetched once and shared by all three sorts.
        List<String> orderedCodes = locationDao.getOrderedCodes();
        boolean bChanged = false;
        String sRectypes = suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES, "def");
        // The match is a substring test on the setting text. Types run in the order items,
        // holdings, orders, and the result is true if any of them changed.
        if (sRectypes.contains(RecordType.ITEM.toString())) {
            if (sortBibAttachedItems(bibKey, orderedCodes))
                bChanged = true;
        }
        if (sRectypes.contains(RecordType.HOLDING.toString())) {
            if (sortBibAttachedHoldings(bibKey, orderedCodes))
                bChanged = true;
        }
        if (sRectypes.contains(RecordType.ORDER.toString())) {
            if (sortBibAttachedOrders(bibKey, orderedCodes))
                bChanged = true;
        }
        return bChanged;
    }

    private boolean sortBibAttachedItems(RecordKey bibKey, List<String> orderedCodes) {
        List<Object[]> itemLocs = recordLocationDao.getItemsAndLocations(bibKey);
        List<Object[]> beforeSort = new ArrayList<Object[]>();
        // Copied before sorting because Collections.sort reorders the list in place.
        beforeSort.addAll(itemLocs);
        // Unknown codes rank -1, so they sort first, and the sort is stable for rows with the same
        // code. Example: with ordered codes [a, b] and rows coded b, x, a, the ranks are 1, -1, 0
        // and the result is x, a, b.
        Collections.sort(itemLocs, new RecordLocationCodeComparator(orderedCodes));
        // Object[] rows compare by reference, so this check is true only when no row moved.
        if (beforeSort.equals(itemLocs))
        {
            logger.info("Item sort did not change");
            return false;
        }
        List<RecordId> lItems = new ArrayList<RecordId>();
        for (Object[] itemLoc : itemLocs) {
            // Element 0 of each row is the record key string; element 1 is the location code read
            // by the comparator.
            lItems.add(new RecordKey((String) itemLoc[0]).asId());
        }
        BibRecord bib = (BibRecord) recordDao.findById(bibKey.asId());
        logger.info("New item order = " + lItems);
        recordLinker.setItemsForBib(bib, lItems, false);
        // Flushes so that the new link order is written inside the current transaction.
        recordDao.flush();
        return true;
    }

    private boolean sortBibAttachedOrders(RecordKey bibKey, List<String> orderedCodes) {
        // Uses the same steps as the item sort, applied to order records and setOrdersForBib.
        List<Object[]> orderLocs = recordLocationDao.getOrdersAndLocations(bibKey);
        List<Object[]> beforeSort = new ArrayList<Object[]>();
        beforeSort.addAll(orderLocs);
        Collections.sort(orderLocs, new RecordLocationCodeComparator(orderedCodes));
        if (beforeSort.equals(orderLocs))
        {
            logger.info("Order sort did not change");
            return false;
        }
        List<RecordId> lOrders = new ArrayList<RecordId>();
        for (Object[] orderLoc : orderLocs) {
            lOrders.add(new RecordKey((String) orderLoc[0]).asId());
        }
        BibRecord bib = (BibRecord) recordDao.findById(bibKey.asId());
        logger.info("New order order = " + lOrders);
        recordLinker.setOrdersForBib(bib, lOrders, false);
        recordDao.flush();
        return true;
    }

    private boolean sortBibAttachedHoldings(RecordKey bibKey, List<String> orderedCodes) {
        // Uses the same steps as the item sort, applied to holding records and setHoldingsForBib.
        List<Object[]> holdingLocs = recordLocationDao.getHoldingsAndLocations(bibKey);
        List<Object[]> beforeSort = new ArrayList<Object[]>();
        beforeSort.addAll(holdingLocs);
        Collections.sort(holdingLocs, new RecordLocationCodeComparator(orderedCodes));
        if (beforeSort.equals(holdingLocs))
        {
            logger.info("Holding sort did not change");
            return false;
        }
        List<RecordId> lHoldings = new ArrayList<RecordId>();
        for (Object[] holdingLoc : holdingLocs) {
            lHoldings.add(new RecordKey((String) holdingLoc[0]).asId());
        }
        BibRecord bib = (BibRecord) recordDao.findById(bibKey.asId());
        logger.info("New holding holding = " + lHoldings);
        recordLinker.setHoldingsForBib(bib, lHoldings, false);
        recordDao.flush();
        return true;
    }

    private class RecordLocationCodeComparator implements Comparator<Object[]> {
        private List<String> im_orderedCodes;

        RecordLocationCodeComparator(List<String> orderedCodes)
        {
            super();
            im_orderedCodes = orderedCodes;
        }

        public int compare(Object[] o1, Object[] o2)
        {
            int nRank1 = im_orderedCodes.indexOf((String) o1[1]);
            int nRank2 = im_orderedCodes.indexOf((String) o2[1]);
            // Indexes range from -1 to the list size minus one, so the difference cannot overflow.
            return nRank1 - nRank2;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Comparators are equal only to themselves.
            return obj == this;
        }
    }

}
