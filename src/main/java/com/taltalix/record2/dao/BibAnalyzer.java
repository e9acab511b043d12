/*
 * Works out and stores state on a bib record from the records linked to it: whether the bib is
 * available at the library overall and per scope, whether it is on course reserve, and which
 * lowercase call number prefixes it carries. All the work runs in static methods that read DAOs
 * and a lookup held in static fields. The constructor and setters of an instance fill those
 * fields, so they must run before the static methods are used, and every caller then shares the
 * same DAOs. Availability moves upward: item availability and holding item counts are written to
 * item and holding scope rows, copied onto bib scope rows with the same scope menu id, and reduced
 * to the bib's overall flag. Prefixes are parsed from the content of tag 090 and 050 fields, then
 * trimmed, lowercased and dropped when longer than ten characters.
 */
package com.taltalix.record2.dao;

import com.google.common.collect.ArrayListMultimap;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.CourseRecord;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyVarField;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarField;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class BibAnalyzer {

    /**
     * These static DAO fields are written through an instance's constructor and setters, so every
     * static caller shares the last values stored; a static method called before they are filled
     * fails on the null field.
     */
    private static RecordDao recordDao;
    private static CallNumberDao callNumberDao;
    private static RecordScopeDao recordScopeDao;
    private static RecordHashDao recordHashDao;
    private static RecordLinkDao recordLinkDao;
    /**
     * Decides item-level availability in isItemAvailable, while changed item flags are pushed
     * through the class's static setItemAvailability.
     */
    private static ItemAvailability itemAvailability;
    protected static Logger logger = Logger.getLogger(BibAnalyzer.class);
    /**
     * Tags 090 and 050 are the only fields prefixes are read from; in every preference order in
     * this class, 090 comes before 050 for the same subfield.
     */
    private static final String MARC_090 = "090";
    private static final String MARC_050 = "050";
    /**
     * Bibs and items read subfield a only; holdings also try subfield h.
     */
    private static final char SUBFIELD_A = 'a';
    private static final char SUBFIELD_H = 'h';
    /**
     * Finds the first character that is not an ASCII letter, so parsePrefix keeps only the leading
     * letters: "QA76.73" yields "QA".
     */
    private static Pattern nonLetterPattern = Pattern.compile("[^a-zA-Z]");
    /**
     * Read only for the fast availability behavior flag in generateBibIsAvailableAtLibrary.
     */
    protected static Suite2Lookup suite2Lookup;

    /**
     * Sets nothing; the static fields keep whatever an earlier instance or setter stored.
     */
    public BibAnalyzer() {
    }

    /**
     * Writes into static fields, so constructing a second instance replaces the DAOs and
     * availability checker for every caller.
     */
    public BibAnalyzer(RecordDao recordDao, RecordLinkDao linkDao, ItemAvailability itemAvailability) {
        this.recordDao = recordDao;
        this.recordLinkDao = linkDao;
        this.itemAvailability = itemAvailability;
    }

    /**
     * Like the other setters, this writes a static field through an instance, which changes it for
     * all static callers.
     */
    public void setCallNumberDao(CallNumberDao callNumberDao) {
        this.callNumberDao = callNumberDao;
    }

    public void setRecordScopeDao(RecordScopeDao recordScopeDao) {
        this.recordScopeDao = recordScopeDao;
    }

    public void setRecordHashDao(RecordHashDao recordHashDao) {
        this.recordHashDao = recordHashDao;
    }

    /**
     * Shares the hash DAO used to turn scope rows back into record keys and record keys into
     * numeric ids.
     */
    public static RecordHashDao getRecordHashDao() {
        return recordHashDao;
    }

    public void setSuite2Lookup(Suite2Lookup suite2Lookup) {
        this.suite2Lookup = suite2Lookup;
    }

    /**
     * Returns true if this bib, or one of its unsuppressed items, is linked to an active course.
     */
    public static boolean generateBibIsOnCourseReserve(BibRecord bibRecord) {
        if (bibRecord == null) {
            return false;
        }
        // Direct course-to-bib links are tried first; any active course ends the search with true.
        List<CourseBibLink> lCourseBibLinks = recordLinkDao.findCoursesForBib(bibRecord);
        for (CourseBibLink courseBibLink : lCourseBibLinks) {
            CourseRecord courseRecord = courseBibLink.getParent();
            // A link alone is not enough; the course's own link to this bib number, and that
            // link's status, decide.
            if (_thisCourseIsActive(courseRecord, bibRecord.getRecordNumber())) {
                return true;
            }
        }
        // Second pass: courses reached through the bib's items. Suppressed items are skipped, so a
        // course that holds only suppressed copies does not put the bib on reserve.
        List<BibItemLink> lBibItemLinks = recordLinkDao.findItemsForBib(bibRecord);
        for (BibItemLink bibItemLink : lBibItemLinks) {
            ItemRecord itemRecord = bibItemLink.getChild();
            if (itemRecord.isSuppressed()) {
                continue;
            }
            List<CourseItemLink> lCourseItemLinks = recordLinkDao.findCoursesForItem(itemRecord);
            for (CourseItemLink courseItemLink : lCourseItemLinks) {
                CourseRecord courseRecord = courseItemLink.getParent();
                if (_thisCourseIsActive(courseRecord, bibRecord.getRecordNumber())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the bib among the course's links, and the status code of the first matching link
     * decides: "i" gives false, and any other code, null included, gives true. A suppressed course
     * is logged and never active, and a course that links neither the bib nor any of its items
     * gives false.
     */
    private static boolean _thisCourseIsActive(CourseRecord courseRecord, int nBibNumber) {
        if (courseRecord.isSuppressed()) {
            logger.error("bib=b" + nBibNumber + " course=r" + courseRecord.getRecordNumber() + " suppressed");
            return false;
        }
        // Direct bib links are searched before item links, so a direct link's status wins even
        // when an item link to the same bib carries another status.
        List<CourseBibLink> lCourseBibLinks = recordLinkDao.findBibsForCourse(courseRecord);
        for (CourseBibLink courseBibLink : lCourseBibLinks) {
            BibRecord bibRecord = courseBibLink.getChild();
            int nCourseBibRecnum = bibRecord.getRecordNumber();
            if (nBibNumber == nCourseBibRecnum) {
                if ("i".equals(courseBibLink.getStatusCode())) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        // Each course item is mapped back to its bibs, and the course-item link's status decides
        // the match. Example: a course item link with status "i" on an item of bib 5 makes the
        // result false for bib 5.
        List<CourseItemLink> lCourseItemLinks = recordLinkDao.findItemsForCourse(courseRecord);
        for (CourseItemLink courseItemLink : lCourseItemLinks) {
            ItemRecord itemRecord = courseItemLink.getChild();
            List<BibItemLink> lBibItemLinks = recordLinkDao.findBibsForItem(itemRecord);
            for (BibItemLink bibItemLink : lBibItemLinks) {
                BibRecord bibRecord = bibItemLink.getParent();
                int nCourseBibRecnum = bibRecord.getRecordNumber();
                if (nBibNumber == nCourseBibRecnum) {
                    if ("i".equals(courseItemLink.getStatusCode())) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Recalculates the bib's availability for the given scopes, with no order link or holding-item link change.
     */
    public static GeneratedBibAvailabilityResult generateBibIsAvailableAtLibraryForAffectedScopes(BibRecord bibRecord, List<Integer> affectedScopeMenuIds) {
        // Passes a zero order link change and no holding change; with an empty or null scope list
        // this becomes the full calculation with addingOrderLink false.
        return generateBibIsAvailableAtLibraryForAffectedScopes(bibRecord, 0, null, affectedScopeMenuIds);
    }

    /**
     * Full calculation. The checks run in this order: null, suppressed, items, holdings, then link
     * counts, and the first one that decides returns. The result pairs overall availability with
     * whether any bib scope row was written.
     */
    public static GeneratedBibAvailabilityResult generateBibIsAvailableAtLibrary(BibRecord bibRecord, boolean addingOrderLink, HoldingItemLinkChange holdingItemLinkChange, boolean mustValidateAllBibScopes, boolean skipItemsWhenPossible) {
        boolean hasBibScopedAvailabilityChanged = false;
        boolean isUnscopedBibAvailable = false;

        // A null bib gives false and unchanged, with no writes.
        if (bibRecord == null) {
            //not available for checkout
            return new GeneratedBibAvailabilityResult(false, false);
        }

        String bibNum = "b" + bibRecord.getRecordNumber();
        logger.info("generateBibIsAvailableAtLibrary " + bibNum);

        boolean isSuppressed = bibRecord.isSuppressed();
        // Suppression overrides every link: all bib scope rows are set false, and the changed flag
        // follows the update count.
        if (isSuppressed) {
            logger.debug("BibAnalyzer.generateBibIsAvailableAtLibrar not Available:suppressed");
            if (updateScopedBibAvailability(bibRecord, false)) {
                hasBibScopedAvailabilityChanged = true;
            }
            return new GeneratedBibAvailabilityResult(false, hasBibScopedAvailabilityChanged);
        }

        //Cache bib scopes.
        //The following should be true: bibScopeMap.size() == bibScopes.size();
        Map<Integer, RecordScopeImpl> bibScopeMap = new HashMap<Integer, RecordScopeImpl>();
        // Bib scope rows are keyed by scope menu id so each item scope finds its bib scope in one
        // lookup; a repeated menu id would keep only the last row.
        Collection<RecordScopeImpl> bibScopes = getUpdatedBibScopes(bibRecord);
        for (RecordScopeImpl bibScope : bibScopes) {
            bibScopeMap.put(bibScope.getScopeMenuId(), bibScope);
        }

        //check item links
        List<BibItemLink> bibItemLinks = recordLinkDao.findItemsForBib(bibRecord);
        // Filled only when mustValidateAllBibScopes is set, for the validation query after the
        // loop.
        List<Long> itemRecordIds = new ArrayList<Long>();
        Set<Integer> itemScopeMenuIds = new HashSet<Integer>();
        // Holds the item scope rows of all the bib's items, grouped by item key and loaded in one
        // query so the loop does not query per item; it stays empty in fast mode.
        ArrayListMultimap<RecordKey, RecordScopeImpl> multimap = ArrayListMultimap.create();

        //With fast availability enabled and many item links, only the first few items are checked.
        if (bibItemLinks != null) {
            int nItemCount = 0;
            // Fast mode needs all four conditions: more than 100 item links, no full validation, a
            // caller that allows skipping, and the behavior flag. Example: 101 links with the flag
            // on uses fast mode, while 100 links never does.
            boolean isFastAvailability = bibItemLinks.size() > 100 && !mustValidateAllBibScopes && skipItemsWhenPossible && suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.FAST_AVAILABILITY,"def");

            Collection<RecordScopeImpl> allItemScopes = null;
            RecordKey bibKey = new RecordKey(bibNum);
            if (!isFastAvailability) {
                allItemScopes = recordScopeDao.getItemScopesForBib(bibKey);
                if (allItemScopes != null) {
                    for (RecordScopeImpl itemScope : allItemScopes) {
                        multimap.put(itemScope.getRecordKey(recordHashDao), itemScope);
                    }
                }
            }
            // Checked-out item keys are fetched once for the bib and tested per item with
            // contains.
            Collection<RecordKey> lCheckedOut = recordLinkDao.getCheckedOutItemsForBib(bibKey);

            for (BibItemLink bibItemLink : bibItemLinks) {
                // The counter is post-incremented, so values 0 through 10 pass and fast mode
                // examines the first 11 items; items after that keep their stored scope flags.
                if (isFastAvailability && nItemCount++ > 10) {
                    break;
                }
                ItemRecord itemRecord = bibItemLink.getChild();
                RecordKey itemKey = itemRecord.getRecord2Key();
                boolean isCheckedOut = lCheckedOut.contains(itemKey);
                // The item's own flag is rewritten on the entity every time, and any available
                // item makes the bib available overall.
                boolean isItemAvail = isItemAvailable(itemRecord, isCheckedOut);
                itemRecord.setIsAvailableAtLibrary(isItemAvail);
                if (isItemAvail) {
                    isUnscopedBibAvailable = true;
                }
                if (mustValidateAllBibScopes) {
                    itemRecordIds.add(itemRecord.getId());
                }
                // Fast mode queries each item's scopes one at a time, because the preloaded
                // multimap is empty then.
                Collection<RecordScopeImpl> itemScopes = isFastAvailability
                        ? recordScopeDao.getScopesImplByRecordKey(new RecordKey(itemRecord.getRecordType(), itemRecord.getRecordNumber(), ""))
                        : multimap.get(itemKey);
                for (RecordScopeImpl itemScope : itemScopes) {
                    boolean wasAvailable = itemScope.getIsAvailableAtLibrary();
                    itemScope.setIsAvailableAtLibrary(isItemAvail);
                    // Only a real flip is logged and pushed to ItemAvailability, so running again
                    // with no change makes no extra calls.
                    if (wasAvailable != isItemAvail) {
                        logger.info("ItemAvail " + itemRecord.getId() + " -> " + isItemAvail);
                        ItemAvailability.setItemAvailability(itemRecord, isItemAvail);
                    }
                }
                // For an available item, all of this item's scopes are copied onto the matching
                // bib scopes once every one of them has taken the item's flag.
                if (isItemAvail) {
                    // Unavailable items never clear bib scopes in this loop, so a bib scope stays
                    // true until the validation pass below or a later recalculation sets it false.
                    if (updateBibScopedAvailabilityFromChild(bibScopeMap, itemScopes)) {
                        hasBibScopedAvailabilityChanged = true;
                    }
                }
            }

            // Validation pass: asks which scope menu ids have an available item among all the
            // bib's items (the scope argument is null), then sets every other bib scope false and
            // persists it. Each such scope sets the changed flag, even when it was already false.
            if (mustValidateAllBibScopes && bibItemLinks != null && bibItemLinks.size() > 0) {
                List<Integer> availableItemScopes = recordScopeDao.findScopeMenuIdsByScopesAndRecordIds(itemRecordIds, null, true);
                for (RecordScopeImpl bibScope : bibScopes) {
                    if (!availableItemScopes.contains(bibScope.getScopeMenuId())) {
                        bibScope.setIsAvailableAtLibrary(false);
                        recordScopeDao.persist(bibScope);
                        hasBibScopedAvailabilityChanged = true;
                    }
                }
            }
        }

        // Any available item ends the calculation; holdings and orders are not consulted.
        if (isUnscopedBibAvailable) {
            //return True if bib is avail for any scope
            return new GeneratedBibAvailabilityResult(isUnscopedBibAvailable, hasBibScopedAvailabilityChanged);
        }
        List<BibHoldingLink> bibHoldings = recordLinkDao.findHoldingsForBib(bibRecord);
        // With no available item, a holding that has no linked items, after adjusting for the
        // pending link change, makes the bib available; this call also rewrites each examined
        // holding's own scope rows.
        boolean hasHoldingsWithNoItems = doesBibHaveAvailableScopedHoldings(bibHoldings, holdingItemLinkChange, true);
        if (hasHoldingsWithNoItems) {   // TODO: This should be optimized to return the affected scopes
            // Mark every scope of the bib as available
            hasBibScopedAvailabilityChanged = recordScopeDao.updateIsAvailableAtLibraryByRecordHash(bibRecord.getId(), true) > 0;
            return new GeneratedBibAvailabilityResult(true, hasBibScopedAvailabilityChanged);
        }

        // From here the bib has no available item and no itemless holding, so the kinds of links
        // that exist decide the result.
        int bibItemLinkCount = recordLinkDao.getBibItemLinkCount(bibRecord.getRecordNumber());
        //2 possibilities
        if (addingOrderLink) {
            // While an order link is being added, a bib with no holdings and no items is
            // unavailable, however many orders it has.
            if (bibHoldings.size() == 0 && bibItemLinkCount == 0) {
                logger.debug("BibAnalyzer.generateBibIsAvailableAtLibrary has no links");
                //bib now has links only to orders, so it's not available.
                if (updateScopedBibAvailability(bibRecord, false)) {
                    hasBibScopedAvailabilityChanged = true;
                }
                return new GeneratedBibAvailabilityResult(false, hasBibScopedAvailabilityChanged);
            }
        } else {
            // Orders are fetched only on this branch; a bib with zero holdings, zero items and
            // zero orders is available.
            List<BibOrderLink> bibOrders = recordLinkDao.findOrdersForBib(bibRecord);
            if (bibHoldings.size() == 0 && bibItemLinkCount == 0 && bibOrders.size() == 0) {
                logger.debug("BibAnalyzer.generateBibIsAvailableAtLibrar: has no links");
                //bib has no links so it's available unless suppressed (which is checked above)
                if (updateScopedBibAvailability(bibRecord, true)) {
                    hasBibScopedAvailabilityChanged = true;
                }
                return new GeneratedBibAvailabilityResult(true, hasBibScopedAvailabilityChanged);
            }
        }
        logger.debug("BibAnalyzer.generateBibIsAvailableAtLibrar - not Available:failed all checks");
        // Every other combination, such as unavailable items with no itemless holding, sets all
        // bib scopes false.
        if (updateScopedBibAvailability(bibRecord, false)) {
            hasBibScopedAvailabilityChanged = true;
        }
        return new GeneratedBibAvailabilityResult(false, hasBibScopedAvailabilityChanged);
    }

    /**
     * Recalculates the bib's availability for the given scopes; without scopes the full calculation is done.
     * A bib with no links is available, a bib linked only to orders is not.
     */
    public static GeneratedBibAvailabilityResult generateBibIsAvailableAtLibraryForAffectedScopes(BibRecord bibRecord, int orderLinkCountChange, HoldingItemLinkChange holdingItemLinkChange, List<Integer> affectedScopeMenuIds) {
        boolean hasBibScopedAvailabilityChanged = false;

        if (bibRecord == null) {
            //not available for checkout
            return new GeneratedBibAvailabilityResult(false, false);
        }
        // A null or empty scope list hands over to the full calculation; a positive order link
        // change is passed on as an order link being added, and item skipping is allowed.
        if (affectedScopeMenuIds == null || affectedScopeMenuIds.size() < 1) {
            return generateBibIsAvailableAtLibrary(bibRecord, orderLinkCountChange > 0, holdingItemLinkChange, false, true);
        }

        String bibNum = "b" + bibRecord.getRecordNumber();
        logger.info("generateBibIsAvailableAtLibraryForAffectedScopes " + bibNum);

        boolean isSuppressed = bibRecord.isSuppressed();
        if (isSuppressed) {
            logger.debug("BibAnalyzer.generateBibIsAvailableAtLibraryForAffectedScopes not Available:suppressed");
            if (updateScopedBibAvailability(bibRecord, false)) {
                hasBibScopedAvailabilityChanged = true;
            }
            return new GeneratedBibAvailabilityResult(false, hasBibScopedAvailabilityChanged);
        }

        // Three link counts settle the simple cases before any scope is examined. Example: 0
        // items, 0 holdings and 2 orders give false for all scopes, while 0 items, 0 holdings and
        // 0 orders give true.
        int bibItemLinkCount = recordLinkDao.getBibItemLinkCount(bibRecord.getRecordNumber());
        int bibHoldingLinkCount = recordLinkDao.getBibHoldingLinkCount(bibRecord.getRecordNumber());
        int bibOrderLinkCount = recordLinkDao.getBibOrderLinkCount(bibRecord.getRecordNumber());
        if (bibItemLinkCount < 1 && bibHoldingLinkCount < 1) {
            if (bibOrderLinkCount < 1) {
                logger.debug("BibAnalyzer.generateBibIsAvailableAtLibraryForAffectedScopes: has no links");
                //bib has no links so it's available unless suppressed (which is checked above)
                if (updateScopedBibAvailability(bibRecord, true)) {
                    hasBibScopedAvailabilityChanged = true;
                }
                return new GeneratedBibAvailabilityResult(true, hasBibScopedAvailabilityChanged);
            }
            //bib now only has links to orders, so it's not available.
            logger.debug("BibAnalyzer.generateBibIsAvailableAtLibraryForAffectedScopes: has no links");
            if (updateScopedBibAvailability(bibRecord, false)) {
                hasBibScopedAvailabilityChanged = true;
            }
            return new GeneratedBibAvailabilityResult(false, hasBibScopedAvailabilityChanged);
        }
        // Holdings alone, with no items and no orders, make every bib scope available without
        // checking the holdings' own item counts.
        if (bibItemLinkCount < 1 && bibHoldingLinkCount > 0 && bibOrderLinkCount < 1) {
            //bib has holdings, no items or orders so it's available unless suppressed (which is checked above)
            logger.debug("BibAnalyzer.generateBibIsAvailableAtLibraryForAffectedScopes: has no links");
            if (updateScopedBibAvailability(bibRecord, true)) {
                hasBibScopedAvailabilityChanged = true;
            }
            return new GeneratedBibAvailabilityResult(true, hasBibScopedAvailabilityChanged);
        }

        /*
         * We have links and have not changed order link count.
		 */
        if (orderLinkCountChange == 0) {
            // With the order count unchanged, only the affected scopes are recalculated: their bib
            // rows are fetched one at a time, and a scope is available when the bib has an
            // available item in it.
            Map<Integer, RecordScopeImpl> bibScopeMap = new HashMap<Integer, RecordScopeImpl>();
            for (Integer affectedScopeMenuId : affectedScopeMenuIds) {
                RecordScopeImpl affectedBibScope = recordScopeDao.getScopesImplByRecordKeyAndScopeMenuId(bibRecord.getRecord2Key(), affectedScopeMenuId);
                //A missing bib scope row is logged and skipped.
                if (affectedBibScope != null) {
                    bibScopeMap.put(affectedScopeMenuId, affectedBibScope);
                } else {
                    logger.info("BibAnalyzer.generateBibIsAvailableAtLibraryForAffectedScopes - Expected RecordScopeMenu for bib b" + bibRecord.getRecordNumber() + " and scope ID " + affectedScopeMenuId + " was not found.  Assuming linkmaint hasn't been run yet.  Skipping calculation for this bib scope.");
                }
            }

            for (Integer affectedScopeMenuId : affectedScopeMenuIds) {
                RecordScopeImpl bibScope = bibScopeMap.get(affectedScopeMenuId);
                // The item check runs for every affected id, including ids whose bib scope row was
                // missing; for those ids its answer is dropped.
                boolean isBibScopeAvail = recordLinkDao.doesBibHaveAvailableItemInScope(bibRecord.getRecordId().getId(), affectedScopeMenuId);
                if (bibScope != null) {
                    boolean wasBibScopeAvail = bibScope.getIsAvailableAtLibrary();
                    // Rows are persisted only on a real flip, so the changed flag reports actual
                    // transitions.
                    if (isBibScopeAvail && !wasBibScopeAvail) {
                        bibScope.setIsAvailableAtLibrary(true);
                        hasBibScopedAvailabilityChanged = true;
                        recordScopeDao.persist(bibScope);
                    } else if (!isBibScopeAvail && wasBibScopeAvail) {
                        bibScope.setIsAvailableAtLibrary(false);
                        hasBibScopedAvailabilityChanged = true;
                        recordScopeDao.persist(bibScope);
                    }
                }
            }
        }

        /*
      We have no links and have changed order link count.
		 */
        else if (orderLinkCountChange < 0 && bibItemLinkCount < 1 && bibHoldingLinkCount < 1 && bibOrderLinkCount < 1) {
            hasBibScopedAvailabilityChanged = updateScopedBibAvailability(bibRecord, true);
        }
        /*
      We have links and have changed order link count.
		 */
        else if (orderLinkCountChange > 0 && bibItemLinkCount < 1 && bibHoldingLinkCount > 0) {
            // A positive order change on a bib that has holdings but no items clears every bib
            // scope.
            hasBibScopedAvailabilityChanged = updateScopedBibAvailability(bibRecord, false);
        }

        // The overall result is read back from the stored scope rows: any available row gives
        // true, none gives false, and a null collection gives true. Branches above that change
        // nothing still reach this point, so the answer reflects the rows as last saved.
        Collection<RecordScopeImpl> allBibScopes = recordScopeDao.getScopesImplByRecordKey(bibRecord.getRecord2Key());
        if (allBibScopes != null) {
            for (RecordScopeImpl bibScope : allBibScopes) {
                if (bibScope.getIsAvailableAtLibrary()) {
                    return new GeneratedBibAvailabilityResult(true, hasBibScopedAvailabilityChanged);
                }
            }
            return new GeneratedBibAvailabilityResult(false, hasBibScopedAvailabilityChanged);
        }
        return new GeneratedBibAvailabilityResult(true, hasBibScopedAvailabilityChanged);
    }

    /**
     * Pairs the bib's overall availability with whether any bib scope row was written, so callers
     * can set the bib flag and react to scope changes separately.
     */
    public static class GeneratedBibAvailabilityResult {
        private boolean isUnscopedBibAvailable;
        private boolean hasScopedBibAvailabilityChanged;

        public GeneratedBibAvailabilityResult(boolean isUnscopedBibAvailable, boolean hasScopedBibAvailabilityChanged) {
            super();
            this.isUnscopedBibAvailable = isUnscopedBibAvailable;
            this.hasScopedBibAvailabilityChanged = hasScopedBibAvailabilityChanged;
        }

        public boolean isUnscopedBibAvailable() {
            return isUnscopedBibAvailable;
        }

        public boolean hasScopedBibAvailabilityChanged() {
            return hasScopedBibAvailabilityChanged;
        }
    }

    /**
     * Describes one pending change to an item's holding link. A non-null new holding means linking
     * and a non-null old holding means unlinking; both may be set at once.
     */
    public static class HoldingItemLinkChange {
        private HoldingRecord currentHolding;
        private HoldingRecord oldHolding;
        private HoldingRecord newHolding;
        private ItemRecord item;

        public HoldingItemLinkChange(HoldingRecord currentHolding, HoldingRecord oldHolding, HoldingRecord newHolding, ItemRecord item) {
            super();
            this.currentHolding = currentHolding;
            this.oldHolding = oldHolding;
            this.newHolding = newHolding;
            this.item = item;
        }

        public HoldingRecord getOldHolding() {
            return oldHolding;
        }

        public HoldingRecord getNewHolding() {
            return newHolding;
        }

        public HoldingRecord getCurrentHolding() {
            return currentHolding;
        }

        public ItemRecord getItem() {
            return item;
        }

        public boolean isLinking() {
            return (newHolding != null);
        }

        public boolean isUnlinking() {
            return (oldHolding != null);
        }
    }

    /**
     * Returns whether a holding with no linked items exists, judged by counts adjusted for the
     * pending change. Suppressed holdings have their scope rows set false and are skipped. Each
     * unsuppressed holding overwrites the flag, so after the loop it reports the last one
     * examined; the early return below reports the current holding only.
     */
    private static boolean doesBibHaveAvailableScopedHoldings(List<BibHoldingLink> bibHoldings, HoldingItemLinkChange holdingItemLinkChange, boolean mustRecalculateHoldingScopes) {
        boolean bibHasAHoldingWithoutAttachedItems = false;

        if (bibHoldings == null) {
            return false;
        }
        for (BibHoldingLink holding : bibHoldings) {
            HoldingRecord holdingRec = holding.getChild();
            if (holdingRec.isSuppressed()) {
                //TODO: looks like we shouldn't do this.
                recordScopeDao.updateIsAvailableAtLibraryByRecordHash(holdingRec.getId(), false);
                continue;
            }
            Collection<RecordScopeImpl> holdingScopes = recordScopeDao.getScopesImplByRecordKey(new RecordKey(RecordType.HOLDING, holdingRec.getRecordNumber(), ""));
            // The count is read for every unsuppressed holding, with or without scope rows.
            int holdingItemLinkCount = getAdjustedHoldingItemCount(holdingItemLinkChange, recordLinkDao.getHoldingItemLinkCount(holdingRec.getRecordNumber()));
            // A count of zero or less counts as itemless; an unlinking change can take a stored 1
            // down to 0.
            bibHasAHoldingWithoutAttachedItems = (holdingItemLinkCount <= 0);
            // Without recalculation, or for a holding with no scope rows, the method stops at this
            // holding and reports only its result.
            if (!mustRecalculateHoldingScopes || holdingScopes == null || holdingScopes.size() < 1) {
                return bibHasAHoldingWithoutAttachedItems;
            }
            // With recalculation, the holding's own scope rows are rewritten: false when it has
            // items and true when it has none.
            if (holdingItemLinkCount > 0) {
                //The holding has linked items, so it is not available by itself
                recordScopeDao.updateIsAvailableAtLibraryByRecordHash(holdingRec.getId(), false);
            } else {
                //The bib is available via the holding because there's no linked items for the holding
                recordScopeDao.updateIsAvailableAtLibraryByRecordHash(holdingRec.getId(), true);
                bibHasAHoldingWithoutAttachedItems = true;
            }
        }

        return bibHasAHoldingWithoutAttachedItems;
    }

    /**
     * Applies the pending change to a stored count. Unlinking is tested first, so a change with
     * both holdings set subtracts one. Example: a stored 1 with unlinking gives 0, and a stored 0
     * with linking gives 1. The caller applies the same adjustment to every holding it checks.
     */
    private static int getAdjustedHoldingItemCount(HoldingItemLinkChange holdingItemLinkChange, int holdingItemLinkCount) {
        if (holdingItemLinkChange == null) {
            return holdingItemLinkCount;
        }

        if (holdingItemLinkChange.isUnlinking()) {
            return --holdingItemLinkCount;
        } else if (holdingItemLinkChange.isLinking()) {
            return ++holdingItemLinkCount;
        }
        return holdingItemLinkCount;
    }

    /**
     * Overall availability read straight from the stored rows: true when at least one bib scope
     * code is marked available.
     */
    public static boolean calculateUnscopedBibAvailabilityFromBibScopes(BibRecord bibRecord) {
        if (bibRecord == null) {
            return false;
        }

        Collection<String> codes = recordScopeDao.getScopeCodesByRecordKeyAvailableAtLibrary(new RecordKey(bibRecord.getRecordType(), bibRecord.getRecordNumber(), ""), true);
        return codes != null && codes.size() > 0;
    }

    /**
     * Recalculates every bib scope from stored child scope rows instead of live item checks. A
     * suppressed bib gets all scopes false, and a bib with no holdings, items or orders gets all
     * true. Otherwise each bib scope is true exactly when an item or holding of the bib has an
     * available scope row with the same menu id.
     */
    public static GeneratedBibAvailabilityResult generateBibAvailabilityForBibScopeChange(BibRecord bibRecord) {
        boolean isUnscopedBibAvailable = false;
        boolean hasScopedBibAvailabilityChanged = false;

        if (bibRecord == null) {
            return new GeneratedBibAvailabilityResult(false, false);
        }

        //get bib record scope
        RecordKey bibRecordKey = new RecordKey(bibRecord.getRecordType(), bibRecord.getRecordNumber(), "");
        // Loaded before the suppression check, but used only in the per-scope loop at the end.
        Collection<RecordScopeImpl> bibScopes = recordScopeDao.getScopesImplByRecordKey(bibRecordKey);
        //Check if the bib is suppressed.
        if (bibRecord.isSuppressed()) {
            isUnscopedBibAvailable = false;
            if (recordScopeDao.updateIsAvailableAtLibraryByRecordHash(bibRecord.getId(), false) > 0) {
                hasScopedBibAvailabilityChanged = true;
            }
            return new GeneratedBibAvailabilityResult(isUnscopedBibAvailable, hasScopedBibAvailabilityChanged);
        }
        //check item & holding links for bib
        List<BibOrderLink> bibOrders = recordLinkDao.findOrdersForBib(bibRecord);
        int bibItemLinkCount = recordLinkDao.getBibItemLinkCount(bibRecord.getRecordNumber());
        List<BibHoldingLink> bibHoldings = recordLinkDao.findHoldingsForBib(bibRecord);
        if (bibHoldings.size() == 0 && bibItemLinkCount == 0 && bibOrders.size() == 0) {
            //bib has no links so it's available unless suppressed (which is checked above)
            isUnscopedBibAvailable = true;
            if (recordScopeDao.updateIsAvailableAtLibraryByRecordHash(bibRecord.getId(), true) > 0) {
                hasScopedBibAvailabilityChanged = true;
            }
            return new GeneratedBibAvailabilityResult(isUnscopedBibAvailable, hasScopedBibAvailabilityChanged);
        }
        //Set the availability of each bib scope from its items and holdings
        List<Integer> bibScopeMenuIds = recordScopeDao.getScopeMenuIdsByRecordKey(bibRecordKey);
        List<Long> bibHoldingIds = getBibHoldingIds(bibHoldings);

        //find the ids of all items of the bib
        List<Long> bibItemIds = null;
        // Passing null as the item excludes nothing, so this yields the ids of every linked item.
        _OtherBibItems bibItems = findOtherBibItemIds(bibRecord, null);
        if (bibItems != null) {
            bibItemIds = bibItems.getOtherBibItemIds();
        }
        // Both queries are limited to the bib's own scope menu ids. Example: bib scopes {1,2,3},
        // with an available item in 2 and an available holding row in 3, give 2 and 3 true and 1
        // false.
        List<Integer> availableItemScopeMenuIds = recordScopeDao.findScopeMenuIdsByScopesAndRecordIds(bibItemIds, bibScopeMenuIds, true);
        List<Integer> availableHoldingScopeMenuIds = recordScopeDao.findScopeMenuIdsByScopesAndRecordIds(bibHoldingIds, bibScopeMenuIds, true);
        if (bibScopes != null) {
            for (RecordScopeImpl bibScope : bibScopes) {
                Integer bibScopeMenuId = bibScope.getScopeMenuId();
                if (availableItemScopeMenuIds.contains(bibScopeMenuId) || availableHoldingScopeMenuIds.contains(bibScopeMenuId)) {
                    isUnscopedBibAvailable = true;
                    // A row is persisted only when its flag actually changes.
                    if (!bibScope.getIsAvailableAtLibrary()) {
                        bibScope.setIsAvailableAtLibrary(true);
                        recordScopeDao.persist(bibScope);
                        hasScopedBibAvailabilityChanged = true;
                    }
                } else if (bibScope.getIsAvailableAtLibrary()) {
                    bibScope.setIsAvailableAtLibrary(false);
                    recordScopeDao.persist(bibScope);
                    hasScopedBibAvailabilityChanged = true;
                }
            }
        }
        return new GeneratedBibAvailabilityResult(isUnscopedBibAvailable, hasScopedBibAvailabilityChanged);
    }

    /**
     * Holding entity ids in link order; a null list gives an empty list.
     */
    private static List<Long> getBibHoldingIds(List<BibHoldingLink> bibHoldingLinks) {
        List<Long> holdingIds = new ArrayList<Long>();
        if (bibHoldingLinks == null) {
            return Collections.emptyList();
        }
        for (BibHoldingLink bhl : bibHoldingLinks) {
            holdingIds.add(bhl.getChild().getId());
        }
        return holdingIds;
    }

    /**
     * Copies each child scope's flag onto the bib scope with the same menu id when the two differ,
     * and persists it. Child scopes without a matching bib scope are ignored. Returns true if any
     * bib scope was written.
     */
    private static boolean updateBibScopedAvailabilityFromChild(Map<Integer, RecordScopeImpl> bibScopeMap, Collection<RecordScopeImpl> childScopes) {
        boolean hasBibScopedAvailabilityChanged = false;
        if (bibScopeMap == null || childScopes == null) {
            return false;
        }
        List<RecordScopeImpl> validatedBibScopes = null;
        for (RecordScopeImpl childScope : childScopes) {
            RecordScopeImpl bibScope = bibScopeMap.get(childScope.getScopeMenuId());
            if (bibScope != null && bibScope.getIsAvailableAtLibrary() != childScope.getIsAvailableAtLibrary()) {
                logger.info("BibScopeAvail "+ bibScope.getRecordKey(recordHashDao) + bibScope.getScopeMenuId()+"->"+childScope.getIsAvailableAtLibrary());
                bibScope.setIsAvailableAtLibrary(childScope.getIsAvailableAtLibrary());
                recordScopeDao.persist(bibScope);
                hasBibScopedAvailabilityChanged = true;
            }
        }
        return hasBibScopedAvailabilityChanged;
    }

    /**
     * Returns true only when the update reports at least one row, so a null bib or a bib without
     * scope rows gives false.
     */
    public static boolean updateScopedBibAvailability(BibRecord bibRecord, boolean isAvailableAtLibrary) {
        if (bibRecord == null) {
            return false;
        }
        // Update the availability of every scope of the bib
        return recordScopeDao.updateIsAvailableAtLibraryByRecordHash(bibRecord.getId(), isAvailableAtLibrary) > 0;
    }

    /**
     * Returns the prefixes stored on the bib, or a fresh empty set for a null bib.
     */
    public static Set<String> getCallNumberPrefixes(BibRecord bibRecord) {
        Set<String> prefixes = new HashSet<String>();
        if (bibRecord == null) {
            return prefixes;
        }
        return bibRecord.getCallNumberPrefixes();
    }

    /**
     * Rebuilds the prefix set from the call number fields the DAO returns for the bib's record
     * number. Each field is keyed by a bib, item or holding record key, and fields of other types
     * are ignored. At most one prefix is kept per key, and the distinct prefixes are returned.
     */
    public static Set<String> generateCallNumberPrefixes(BibRecord bibRecord) {
        Set<String> prefixes = new HashSet<String>();
        if (bibRecord == null) {
            return prefixes;
        }

        logger.info("Generating CallNumberPrefix " + bibRecord.getRecordNumber());
        List<RecordKeyVarField> fields = callNumberDao.get_050_090_CallNumberFields(bibRecord.getRecordNumber());
        // For each record key, holds the tag, subfield and prefix of the best prefix found so far;
        // only the prefix is returned.
        Map<RecordKey, String[]> callNumberForRecord = new HashMap<RecordKey, String[]>();
        // This algorithm trusts fields to be in the best-reference to worst-reference order, so the following checks can be quickened by skipping prefix
        // extraction when a better call number type has already been extracted.
        for (RecordKeyVarField field : fields) {
            RecordKey recordKey = field.getRecordKey();
            VarField varField = field.getVarField();
            String[] currentPrefix = callNumberForRecord.get(recordKey);
            // Bibs and items use subfield a only. An existing prefix is kept when it came from
            // 090, and an 050 field never replaces anything, so only an 090 field can replace an
            // 050 prefix. Example: fields 050 "|aQA76" then 090 "|aPS35" for one item end with
            // "ps".
            if (recordKey.getRecordType() == RecordType.ITEM || recordKey.getRecordType() == RecordType.BIB) {
                if ((currentPrefix != null && currentPrefix[0].equals(MARC_090))
                        || (currentPrefix != null && varField.getMarcTag().equals(MARC_050))) {
                    continue;
                }

                // A field whose subfield a gives no prefix, or one longer than ten characters,
                // leaves the current entry as it is.
                String prefix = cleanPrefix(recordKey, parsePrefix(varField, SUBFIELD_A));
                if (prefix != null) {
                    callNumberForRecord.put(recordKey, new String[]{varField.getMarcTag(), String.valueOf(SUBFIELD_A), prefix});
                }
            } else if (recordKey.getRecordType() == RecordType.HOLDING) {
                // Holdings: skip the field once an 090$h prefix, or an 050$h prefix for another 050 field, has been found.
                if ((currentPrefix != null && currentPrefix[0].equals(MARC_090) && currentPrefix[1].equals(String.valueOf(SUBFIELD_H)))
                        || (currentPrefix != null && currentPrefix[0].equals(MARC_050) && currentPrefix[1].equals(String.valueOf(SUBFIELD_H))
                        && varField.getMarcTag().equals(MARC_050))) {
                } else {
                    // Subfield h is tried first, and a found h prefix replaces the current entry.
                    String prefix = cleanPrefix(recordKey, parsePrefix(varField, SUBFIELD_H));
                    if (prefix != null) {
                        callNumberForRecord.put(recordKey, new String[]{varField.getMarcTag(), String.valueOf(SUBFIELD_H), prefix});
                    } else if ((currentPrefix != null && currentPrefix[1].equals(String.valueOf(SUBFIELD_H)))
                            || (currentPrefix != null && currentPrefix[0].equals(MARC_090) && currentPrefix[1].equals(String.valueOf(SUBFIELD_A)))
                            || (currentPrefix != null && varField.getMarcTag().equals(MARC_050))) {
                        // Without an h prefix, subfield a is tried only when no h prefix, no 090 a
                        // prefix and, for an 050 field, no prefix at all is already held. This
                        // gives the ranking 090 h, 050 h, 090 a, 050 a.
                        continue;
                    } else {
                        prefix = cleanPrefix(recordKey, parsePrefix(varField, SUBFIELD_A));

                        if (prefix != null) {
                            callNumberForRecord.put(recordKey, new String[]{varField.getMarcTag(), String.valueOf(SUBFIELD_A), prefix});
                        }
                    }
                }
            }
        }

        // Only distinct prefixes remain, so two records with the same prefix add one entry.
        for (String[] callNumbers : callNumberForRecord.values()) {
            prefixes.add(callNumbers[2]);
        }

        logger.info("Prefixes:" + bibRecord.getRecordNumber() + ":" + prefixes);
        return prefixes;
    }

    /**
     * True only for tags 090 and 050; null gives false.
     */
    public boolean isPossiblePrefix(String sMarcTag) {
        return sMarcTag != null && (sMarcTag.equals(MARC_050) || sMarcTag.equals(MARC_090));
    }

    /**
     * Adds the prefix lowercased, without trimming or a length check, creates the set when the bib
     * has none, and writes the set back to the bib.
     */
    public static void addCallNumberPrefix(BibRecord bib, String prefix) {
        if (bib == null || prefix == null) {
            return;
        }
        logger.info("Adding call number prefix:" + prefix + " to bib: " + bib.getRecordNumber());
        Set<String> oldPrefixes = bib.getCallNumberPrefixes();
        if (oldPrefixes == null) {
            oldPrefixes = new HashSet<String>();
        }
        logger.info("bib: " + bib.getRecordNumber() + " current call number prefix set: " + oldPrefixes.toString());
        oldPrefixes.add(prefix.toLowerCase());
        bib.setCallNumberPrefixes(oldPrefixes);
    }

    /**
     * Removes the lowercased prefix; a bib with no set is left as it is.
     */
    public static void removeCallNumberPrefix(BibRecord bib, String prefix) {
        if (bib == null || prefix == null) {
            return;
        }
        Set<String> oldPrefixes = bib.getCallNumberPrefixes();
        if (oldPrefixes != null) {
            oldPrefixes.remove(prefix.toLowerCase());
            bib.setCallNumberPrefixes(oldPrefixes);
        }
    }

    /**
     * Adds a child's first found prefix to the bib. Items try 090 a, then 050 a; holdings try 090
     * h, 090 a, 050 h, then 050 a. Suppressed children and other record types add nothing. Returns
     * true when the bib had no set or its set gained an entry, and false when the prefix was
     * already present.
     */
    public static boolean addCallNumberPrefix(BibRecord bib, Record childRecord) {
        if (bib == null || childRecord == null) {
            return false;
        }
        if (!(childRecord instanceof ItemRecord) && !(childRecord instanceof HoldingRecord)) {
            return false;
        }
        boolean hasPrefix = false;
        Set<String> childPrefix = new HashSet<String>();
        if (childRecord instanceof ItemRecord) {
            hasPrefix = findPrefix(childRecord, childPrefix, MARC_090, SUBFIELD_A);
            if (!hasPrefix) {
                hasPrefix = findPrefix(childRecord, childPrefix, MARC_050, SUBFIELD_A);
            }
        } else {
            hasPrefix = findPrefix(childRecord, childPrefix, MARC_090, SUBFIELD_H);
            if (!hasPrefix) {
                hasPrefix = findPrefix(childRecord, childPrefix, MARC_090, SUBFIELD_A);
            }
            if (!hasPrefix) {
                hasPrefix = findPrefix(childRecord, childPrefix, MARC_050, SUBFIELD_H);
            }
            if (!hasPrefix) {
                hasPrefix = findPrefix(childRecord, childPrefix, MARC_050, SUBFIELD_A);
            }
        }
        if (hasPrefix) {
            Set<String> bibPrefixes = bib.getCallNumberPrefixes();
            if (bibPrefixes == null) {
                bib.setCallNumberPrefixes(childPrefix);
                return true;
            } else {
                boolean isAdded = bibPrefixes.addAll(childPrefix);
                if (isAdded) {
                    bib.setCallNumberPrefixes(bibPrefixes);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Regenerates the prefixes and replaces the stored set only when the two differ as sets.
     * Example: stored {qa} and generated {qa, ps} differ, so the set is replaced and true is
     * returned, while {qa} against {qa} gives false with no write.
     */
    public static boolean resetCallNumber(BibRecord bib) {
        if (bib == null) {
            return false;
        }
        Set<String> oldPrefixes = getCallNumberPrefixes(bib);
        Set<String> newPrefixes = generateCallNumberPrefixes(bib);
        boolean isChanged = true;
        if (oldPrefixes == null) {
            oldPrefixes = Collections.emptySet();
        }
        if (newPrefixes == null) {
            newPrefixes = Collections.emptySet();
        }
        if (oldPrefixes.containsAll(newPrefixes) && newPrefixes.containsAll(oldPrefixes)) {
            isChanged = false;
        }
        if (isChanged) {
            bib.setCallNumberPrefixes(newPrefixes);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports whether the prefix is still backed by the bib's own 090 or 050 subfield a, or by any
     * linked item or holding other than the child. The child is skipped by reference identity, and
     * suppressed records never match. The bib's own check compares the argument as given with
     * lowercase cleaned values, while the child check lowercases the argument first.
     */
    public static boolean confirmCallNumberPrefixes(BibRecord bibRecord, Record child, String prefix) {
        if (prefix == null || bibRecord == null || child == null) {
            return false;
        }
        boolean hasPrefix = false;
        Set<String> prefixes = new HashSet<String>();

        hasPrefix = findBibPrefix(bibRecord, prefixes);
        if (hasPrefix && prefixes.contains(prefix)) {
            return true;
        }
        List<BibItemLink> bibItems = recordLinkDao.findItemsForBib(bibRecord);
        List<BibHoldingLink> bibHoldings = recordLinkDao.findHoldingsForBib(bibRecord);
        if (bibItems != null) {
            for (BibItemLink bibItem : bibItems) {
                ItemRecord itemRec = bibItem.getChild();
                if (itemRec == child) {
                    continue;
                }
                if (hasPrefix(itemRec, prefix)) {
                    return true;
                }
            }
        }
        if (bibHoldings != null) {
            for (BibHoldingLink bibHolding : bibHoldings) {
                HoldingRecord holdingRec = bibHolding.getChild();
                if (holdingRec == child) {
                    continue;
                }
                if (hasPrefix(holdingRec, prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks each linked bib available, overall and in every bib scope that the item also has,
     * without checking the item itself. It returns true after persisting the first bib that needed
     * any change, so later links are not visited, and a null scope result for a bib returns false
     * at once.
     */
    public static boolean setBibIsAvailable(List<BibItemLink> bibItemLinks) {
        if (bibItemLinks == null) {
            return false;
        }
        for (BibItemLink link : bibItemLinks) {
            boolean markBibIndexChanged = false;
            ItemRecord itemRecord = link.getChild();
            BibRecord bibRecord = link.getParent();
            boolean bibAvail = bibRecord.getIsAvailableAtLibrary();
            if (!bibAvail) {
                bibRecord.setIsAvailableAtLibrary(true);
                markBibIndexChanged = true;
            }
            Collection<RecordScopeImpl> bibImpls = recordScopeDao.getScopesImplByRecordKey(new RecordKey(RecordType.BIB, bibRecord.getRecordNumber(), ""));
            List<Integer> itemScopeMenuIds = recordScopeDao.getScopeMenuIdsByRecordKey(new RecordKey(RecordType.ITEM, itemRecord.getRecordNumber(), ""));
            if (bibImpls == null || itemScopeMenuIds == null) {
                return false;
            }
            for (Integer itemScopeMenuId : itemScopeMenuIds) {
                RecordScopeImpl bibScopeImpl = findBibScopeImplForScopeMenuId(bibImpls, itemScopeMenuId);
                if (bibScopeImpl == null) {
                    continue;
                }
                boolean wasAvailable = bibScopeImpl.getIsAvailableAtLibrary();
                if (!wasAvailable) {
                    markBibIndexChanged = true;
                    bibScopeImpl.setIsAvailableAtLibrary(true);
                    recordScopeDao.persist(bibScopeImpl);
                }
            }
            if (markBibIndexChanged) {
                bibRecord.markIndexChanged();
                recordDao.persistRecord(bibRecord);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by menu id; gives null when nothing matches or the collection is null.
     */
    private static RecordScopeImpl findBibScopeImplForScopeMenuId(Collection<RecordScopeImpl> bibScopeImpls, int itemScopeMenuId) {
        if (bibScopeImpls == null) {
            return null;
        }
        for (RecordScopeImpl bibScope : bibScopeImpls) {
            if (bibScope.getScopeMenuId() == itemScopeMenuId) {
                return bibScope;
            }
        }
        return null;
    }

    /**
     * Finds the item's bibs through the link DAO and applies the list form to them.
     */
    public static void setBibIsAvailable(ItemRecord itemRecord) {
        if (itemRecord == null) {
            return;
        }
        List<BibItemLink> bibItemLinks = recordLinkDao.findBibsForItem(itemRecord);
        setBibIsAvailable(bibItemLinks);
    }

    /**
     * Recalculates each bib linked to the item from the bib's other items, its holdings and its
     * orders. The item passed in supplies only its key and scope ids, never its own availability,
     * so its scopes are cleared on the bib unless another item covers them. The bib is marked and
     * persisted when a scope row flipped or its overall flag changed.
     */
    public static void setBibAvailability(List<BibItemLink> bibItemLinks, ItemRecord itemRecord) {
        if (bibItemLinks == null || itemRecord == null) {
            return;
        }
        for (BibItemLink link : bibItemLinks) {
            boolean isUnscopedBibAvailable = false;
            boolean hasScopedBibAvailabilityChanged = false;
            boolean bibHasHoldingsWithNoItems = false;
            BibRecord bibRecord = link.getParent();
            boolean bibWasAvail = bibRecord.getIsAvailableAtLibrary();
            RecordKey bibKey = new RecordKey(bibRecord.getRecordType(), bibRecord.getRecordNumber(), "");
            RecordKey itemKey = new RecordKey(itemRecord.getRecordType(), itemRecord.getRecordNumber(), "");
            // Other items exclude this one; the flag for any other available item covers all
            // scopes, not only this item's.
            _OtherBibItems otherBibItems = findOtherBibItemIds(bibRecord, itemRecord);
            List<Long> otherBibItemIds = null;
            if (otherBibItems != null) {
                otherBibItemIds = otherBibItems.getOtherBibItemIds();
            }
            List<BibHoldingLink> bibHoldings = null;

            // Holdings are looked up only when the bib has no other items, and this holding check
            // does not rewrite holding scope rows.
            if (otherBibItemIds.size() < 1) {
                bibHoldings = recordLinkDao.findHoldingsForBib(bibRecord);
                bibHasHoldingsWithNoItems = doesBibHaveAvailableScopedHoldings(bibHoldings, null, false);
                //check the holdings here
                if (bibHasHoldingsWithNoItems) {
                    int bibScopeChangeCount = recordScopeDao.updateIsAvailableAtLibraryByRecordHash(bibRecord.getId(), true);
                    hasScopedBibAvailabilityChanged = (bibScopeChangeCount > 0);
                    isUnscopedBibAvailable = true;
                }
            }
            if (!bibHasHoldingsWithNoItems) {
                //a bib with no links is available
                List<BibOrderLink> bibOrders = recordLinkDao.findOrdersForBib(bibRecord);
                int bibItemLinkCount = recordLinkDao.getBibItemLinkCount(bibRecord.getRecordNumber());
                // This no-links case needs bibHoldings to have been fetched above, so it applies
                // only to bibs whose sole item is this one.
                if (bibHoldings != null && bibHoldings.size() == 0 && bibItemLinkCount == 0 && bibOrders.size() == 0) {
                    isUnscopedBibAvailable = true;
                    hasScopedBibAvailabilityChanged = updateScopedBibAvailability(bibRecord, true);
                }
                if (!isUnscopedBibAvailable) {
                    // For each of this item's scopes, another available item of the bib keeps the
                    // bib available; otherwise the bib scope with that id is set false if it was
                    // true. Example: an item in scopes {4,7} with another item available only in 4
                    // leaves the bib available and clears scope 7.
                    List<Integer> itemScopeMenuIds = recordScopeDao.getScopeMenuIdsByRecordKey(itemKey);

                    if (itemScopeMenuIds != null) {
                        List<Integer> otherItemAvailScopeMenuIds = recordScopeDao.findScopeMenuIdsByScopesAndRecordIds(otherBibItemIds, itemScopeMenuIds, true);
                        if (otherItemAvailScopeMenuIds != null) {
                            for (Integer itemScopeMenuId : itemScopeMenuIds) {
                                if (otherItemAvailScopeMenuIds.contains(itemScopeMenuId)) {
                                    //At least one item in this item's bib & in this item's scope is available
                                    isUnscopedBibAvailable = true;
                                } else {
                                    //No other item of this bib is available in this scope
                                    RecordScopeImpl bibScope = recordScopeDao.getScopesImplByRecordKeyAndScopeMenuId(bibKey, itemScopeMenuId);
                                    if (bibScope != null && bibScope.getIsAvailableAtLibrary()) {
                                        bibScope.setIsAvailableAtLibrary(false);
                                        recordScopeDao.persist(bibScope);
                                        hasScopedBibAvailabilityChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // An available other item in any scope also makes the bib available overall, even when
            // it shares none of this item's scopes.
            if (!isUnscopedBibAvailable && otherBibItems != null && otherBibItems.areAnyOtherItemsAvailable()) {
                isUnscopedBibAvailable = true;
            }
            //Availability changed
            boolean mustIndexBib = hasScopedBibAvailabilityChanged;
            if (isUnscopedBibAvailable != bibWasAvail) {
                mustIndexBib = true;
                /*
                 * A new record's availability is not set
                 * until it has been persisted.
				 */
                if (!bibRecord.isNew()) {
                    bibRecord.setIsAvailableAtLibrary(isUnscopedBibAvailable);
                }
            }
            // Marking and persisting happen for either kind of change, so a change to a scope row
            // alone still sets the index flag.
            if (mustIndexBib) {
                bibRecord.markIndexChanged();
                recordDao.persistRecord(bibRecord);
            }
        }
    }

    /**
     * Result of findOtherBibItemIds: its id getter never returns null, and the flag says whether
     * any other item of the bib is available.
     */
    public static class _OtherBibItems {
        private List<Long> otherBibItemIds;
        private boolean areAnyOtherItemsAvailable;

        public _OtherBibItems(List<Long> otherBibItemIds, boolean areAnyOtherItemsAvailable) {
            this.otherBibItemIds = otherBibItemIds;
            this.areAnyOtherItemsAvailable = areAnyOtherItemsAvailable;
        }

        public List<Long> getOtherBibItemIds() {
            return (otherBibItemIds == null) ? Collections.<Long>emptyList() : otherBibItemIds;
        }

        public boolean areAnyOtherItemsAvailable() {
            return areAnyOtherItemsAvailable;
        }
    }

    /**
     * Collects the ids of the bib's linked items except the given one, turning each record key
     * into an id through the hash DAO, and asks the link DAO whether another item is available. A
     * null item excludes nothing, and a null bib or a null key collection gives null.
     */
    private static _OtherBibItems findOtherBibItemIds(BibRecord bibRecord, ItemRecord itemRecord) {
        if (bibRecord == null) {
            return null;
        }
        Collection<RecordKey> keys = recordLinkDao.findLinkedRecordKeys(bibRecord.getRecord2Key(), RecordType.ITEM);
        if (keys == null) {
            return null;
        }
        List<Long> otherBibItemIds = new ArrayList<Long>();
        RecordKey itemKey = (itemRecord != null) ? itemRecord.getRecord2Key() : null;
        boolean areAnyOtherItemsAvailable = recordLinkDao.doesBibHaveOtherAvailableItem(bibRecord.getRecord2Key(), itemKey);
        for (RecordKey key : keys) {
            if (itemKey != null && key.equals(itemKey)) {
                continue;
            }
            otherBibItemIds.add(Long.valueOf(recordHashDao.getHash(key)));
        }
        return new _OtherBibItems(otherBibItemIds, areAnyOtherItemsAvailable);
    }

    /**
     * Recalculates the availability of every bib linked to the item.
     */
    public static void setBibAvailability(ItemRecord itemRecord) {
        if (itemRecord == null) {
            return;
        }
        // Loads the item's bib links fresh from the link DAO and passes the item along so the
        // recalculation excludes it.
        setBibAvailability(recordLinkDao.findBibsForItem(itemRecord), itemRecord);
    }

    /**
     * Maps each bib linked to the record to the record's usable call number prefix, so the bibs
     * can be recalculated after the record has changed.
     */
    public static Map<BibRecord, String> buildRecalcBibList(Record record) {
        // Every bib gets the same prefix, taken from the changed record's current fields, or null
        // when it has none. Records other than items and holdings yield no bibs and an empty map.
        List<BibRecord> bibs = getLinkedBibs(record);
        Map<BibRecord, String> recalcList = new HashMap<BibRecord, String>();

        for (BibRecord bib : bibs) {
            String prefix = findUsablePrefix(record);
            recalcList.put(bib, prefix);
        }
        return recalcList;
    }

    /**
     * Recalculates the availability of the given bibs for the affected scopes, drops call number
     * prefixes that are no longer in use and persists the bibs.
     */
    public static void recalculateBibs(Map<BibRecord, String> bibs, List<Integer> affectedScopes) {
        if (bibs == null || bibs.isEmpty()) {
            return;
        }
        for (Map.Entry<BibRecord, String> entry : bibs.entrySet()) {
            BibRecord bib = entry.getKey();
            if (bib == null) {
                continue;
            }
            // Every bib is marked for indexing and persisted, whether or not anything changed.
            bib.markIndexChanged();
            String prefix = entry.getValue();
            boolean mustPersistBib = false;
            boolean wasAvailable = bib.getIsAvailableAtLibrary();
            boolean isAvailable = false;
            // An empty or null scope list turns this into the full calculation.
            GeneratedBibAvailabilityResult result = generateBibIsAvailableAtLibraryForAffectedScopes(bib, affectedScopes);
            if (result != null) {
                isAvailable = result.isUnscopedBibAvailable;
            }
            if (wasAvailable != isAvailable) {
                bib.setIsAvailableAtLibrary(isAvailable);
            }
            if (prefix != null) {
                // The bib itself is passed as the excluded child, and it matches no item or
                // holding, so all of them are checked.
                boolean isUsed = confirmCallNumberPrefixes(bib, bib, prefix);
                if (!isUsed) {
                    Set<String> oldPrefixes = bib.getCallNumberPrefixes();
                    // Removes the prefix as given, without lowercasing.
                    oldPrefixes.remove(prefix);
                    bib.setCallNumberPrefixes(oldPrefixes);
                }
            }
            recordDao.persistRecord(bib);
        }
    }

    /**
     * Delegates to the shared availability checker, with the checked-out state the caller took
     * from its batch query.
     */
    private static boolean isItemAvailable(ItemRecord itemRecord, Boolean checkedOut) {
        if (itemAvailability == null) {
            logger.error("BibAnalyzer.isItemAvailable: itemAvailability is null");
        }
        return itemAvailability.isItemAvailable(itemRecord, checkedOut);
    }

    /**
     * Adds at most one prefix per unsuppressed item, trying 090 a before 050 a.
     */
    private static void findItemPrefixes(BibRecord bibRecord, List<BibItemLink> bibItems, Set<String> prefixes) {
        if (bibItems == null || bibItems.isEmpty()) {
            return;
        }
        for (BibItemLink bibItem : bibItems) {
            ItemRecord itemRec = bibItem.getChild();
            if (itemRec.isSuppressed()) {
                continue;
            }
            // Find the 090$a or 050$a field, in that order; if one is found, end this iteration.
            // That way we're always returning the highest-quality call number we can find.
            if (findPrefix(itemRec, prefixes, MARC_090, SUBFIELD_A)) {
                continue;
            }
            if (findPrefix(itemRec, prefixes, MARC_050, SUBFIELD_A)) {
                continue;
            }
        }
    }

    /**
     * Adds at most one prefix per unsuppressed holding, in the order 090 h, 090 a, 050 h, 050 a.
     */
    private static void findHoldingPrefixes(BibRecord bibRecord, List<BibHoldingLink> bibHoldings, Set<String> prefixes) {
        if (bibHoldings == null || bibHoldings.isEmpty()) {
            return;
        }
        for (BibHoldingLink bibHolding : bibHoldings) {
            HoldingRecord holdingRec = bibHolding.getChild();
            if (holdingRec.isSuppressed()) {
                continue;
            }
            if (findPrefix(holdingRec, prefixes, MARC_090, SUBFIELD_H)) {
                continue;
            }
            if (findPrefix(holdingRec, prefixes, MARC_090, SUBFIELD_A)) {
                continue;
            }
            if (findPrefix(holdingRec, prefixes, MARC_050, SUBFIELD_H)) {
                continue;
            }
            if (findPrefix(holdingRec, prefixes, MARC_050, SUBFIELD_A)) {
                continue;
            }
        }
    }

    /**
     * Finds the bib's own prefix from 090 a, then 050 a, adds it into the given set and reports
     * whether one was found.
     */
    private static boolean findBibPrefix(BibRecord bibRecord, Set<String> prefixes) {
        if (findPrefix(bibRecord, prefixes, MARC_090, SUBFIELD_A)) {
            return true;
        }
        return findPrefix(bibRecord, prefixes, MARC_050, SUBFIELD_A);
    }

    /**
     * Reads the bib's scope rows fresh from the scope DAO under a bib-type key built from the
     * record number.
     */
    private static Collection<RecordScopeImpl> getUpdatedBibScopes(BibRecord bibRecord) {

        return recordScopeDao.getScopesImplByRecordKey(new RecordKey(RecordType.BIB, bibRecord.getRecordNumber(), ""));
    }

    /**
     * One candidate prefix together with the tag and subfield it came from, so findPreferredPrefix
     * can judge it.
     */
    public static class PotentialCallNumberPrefix {
        private String marcType;
        private char subfield;
        private String prefix;

        public PotentialCallNumberPrefix(String marcType, char subfield, String prefix) {
            super();
            this.marcType = marcType;
            this.subfield = subfield;
            this.prefix = prefix;
        }

        public String getMarcType() {
            return marcType;
        }

        public char getSubfield() {
            return subfield;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    /**
     * Parses one 090 or 050 field of an unsuppressed record into a cleaned prefix and appends it
     * as a candidate. Bibs and items read subfield a; holdings read h, then a when h gives
     * nothing. When the list argument is null, a new local list receives the candidate, so only
     * the returned prefix reaches the caller.
     */
    public String findPotentialPrefix(List<PotentialCallNumberPrefix> potentialPrefixes, Record record, VarField field) {
        if (record == null || field == null) {
            return null;
        }
        if ((record instanceof ItemRecord || record instanceof HoldingRecord) && record.isSuppressed()) {
            return null;
        }
        String marcType = field.getMarcTag();
        if (marcType == null || (!marcType.equals(MARC_090) && !marcType.equals(MARC_050))) {
            return null;
        }

        String prefix = null;
        if (potentialPrefixes == null) {
            potentialPrefixes = new ArrayList<PotentialCallNumberPrefix>();
        }

        if ((record instanceof ItemRecord) || (record instanceof BibRecord)) {
            prefix = cleanPrefix(record, parsePrefix(field, SUBFIELD_A));
            if (prefix != null) {
                potentialPrefixes.add(new PotentialCallNumberPrefix(marcType, SUBFIELD_A, prefix));
            }
        } else if (record instanceof HoldingRecord) {
            prefix = cleanPrefix(record, parsePrefix(field, SUBFIELD_H));
            if (prefix != null) {
                potentialPrefixes.add(new PotentialCallNumberPrefix(marcType, SUBFIELD_H, prefix));
            }
            if (prefix == null) {
                prefix = cleanPrefix(record, parsePrefix(field, SUBFIELD_A));
                if (prefix != null) {
                    potentialPrefixes.add(new PotentialCallNumberPrefix(marcType, SUBFIELD_A, prefix));
                }
            }
        }
        return prefix;
    }

    /**
     * Takes the field findMarcField returns for the tag, parses the subfield and cleans the
     * result. A cleaned prefix, an empty one included, is added and counts as found, so "|a123"
     * adds an empty prefix. Suppressed items and holdings never match.
     */
    public static boolean findPrefix(Record record, Set<String> prefixes, String marcType, char subTag) {
        boolean isFound = false;
        if ((record instanceof ItemRecord || record instanceof HoldingRecord) && record.isSuppressed()) {
            return false;
        }
        String prefix = findPrefixSubfield(record, marcType, subTag);

        prefix = cleanPrefix(record, prefix);

        if (prefix != null) {
            prefixes.add(prefix);
            isFound = true;
        }
        return isFound;
    }

    private static String cleanPrefix(RecordKey recordKey, String prefix) {
        return cleanPrefix(recordKey.toString(), prefix);
    }

    private static String cleanPrefix(Record record, String prefix) {
        return cleanPrefix(record.getRecordId().toString(), prefix);
    }

    /**
     * Trims and lowercases, and a result over ten characters is discarded; the record text appears
     * only in the debug message. Examples: " QA " gives "qa", "ABCDEFGHIJK" (eleven letters) gives
     * null, and blank input gives an empty string.
     */
    private static String cleanPrefix(String mesg, String prefix) {
        if (prefix == null) {
            return null;
        }
        String trimmed = prefix.trim();
        if (trimmed.length() > 0) {
            trimmed = trimmed.toLowerCase();
            if (trimmed.length() > 10) {
                if (logger.isDebugEnabled()) {
                    logger.debug("BibAnalyzer.findPrefix() prefix is too long - discarded: " + trimmed + " for " + mesg);
                }
                return null;
            }
        }
        return trimmed;
    }

    /**
     * Compares the record's usable prefix with the lowercased argument; suppressed items and
     * holdings, and records without a usable prefix, give false.
     */
    private static boolean hasPrefix(Record record, String prefix) {

        if (record == null || prefix == null) {
            return false;
        }
        if ((record instanceof ItemRecord || record instanceof HoldingRecord) && record.isSuppressed()) {
            return false;
        }
        String foundPrefix = findUsablePrefix(record);
        if (foundPrefix == null) {
            return false;
        }
        return foundPrefix.equals(prefix.toLowerCase());
    }

    /**
     * Tries 090 and then 050, each with field tag 'c' and then 'y', reading subfield a, and
     * returns the first hit uncleaned. Spring's Assert throws IllegalArgumentException for any
     * record that is not a bib or item.
     */
    private static String findPrefixBibItemSubfield(Record record) {
        Assert.isTrue((record instanceof BibRecord || record instanceof ItemRecord));
        char[] fieldTags = new char[]{'c', 'y'};
        String[] marcTags = {MARC_090, MARC_050};
        for (String marcTag : marcTags) {
            for (char fieldTag : fieldTags) {
                String foundPrefix = findPrefixSubfield(record, fieldTag, marcTag, SUBFIELD_A);
                if (foundPrefix != null) {
                    return foundPrefix;
                }
            }
        }
        return null;
    }

    private static String findPrefixSubfield(Record record, String marcType, char subTag) {
        return findPrefixSubfield(record, '\0', marcType, subTag);
    }

    /**
     * A field tag of '\0' selects the lookup by tag alone; any other value is passed together with
     * the tag to findMarcField. Null records or tags, and suppressed items or holdings, give null.
     */
    private static String findPrefixSubfield(Record record, char fieldTag, String marcType, char subTag) {
        if (record == null || marcType == null) {
            return null;
        }
        if ((record instanceof ItemRecord || record instanceof HoldingRecord) && record.isSuppressed()) {
            return null;
        }
        VarField marcField;
        if (fieldTag == '\0') {
            marcField = record.findMarcField(marcType);
        } else {
            marcField = record.findMarcField(fieldTag, marcType);
        }
        if (marcField == null)
            return null;
        return parsePrefix(marcField, subTag);
    }

    /**
     * Content must start with '|' and be longer than two characters. The first "|" plus the
     * subfield code locates the subfield, whose text runs to the next '|' and is trimmed only when
     * such a '|' exists. The letters before the first non-letter form the prefix. Example:
     * "|aQA76.73 .J38|bX" with a gives "QA", "|a76" gives an empty string, and no "|a" gives null.
     */
    private static String parsePrefix(VarField marcField, char subTag) {
        if (marcField == null) {
            return null;
        }
        String prefix = null;
        String content = marcField.getContent();
        if (content == null || content.length() <= 2 || !content.startsWith("|"))
            return null;
        int subfieldStart = content.indexOf("|" + subTag);
        if (subfieldStart > -1) {
            String subfield = content.substring(subfieldStart + 2);
            int subfieldEnd = subfield.indexOf('|');
            if (subfieldEnd > -1) {
                subfield = subfield.substring(0, subfieldEnd);
                subfield = subfield.trim();
            }

            Matcher matcher = nonLetterPattern.matcher(subfield);
            if (matcher.find()) {
                int start = matcher.start();
                prefix = subfield.substring(0, start);
            } else {
                prefix = subfield;
            }
        } else {
            //no prefix
            return null;
        }
        return prefix;
    }

    /**
     * Finds the single prefix used for comparisons: bibs and items through the field tag search,
     * holdings in the order 090 h, 050 h, 090 a, 050 a, with the result cleaned. Other record
     * types give null, as do suppressed items and holdings.
     */
    public static String findUsablePrefix(Record record) {
        String foundPrefix = null;
        if ((record instanceof ItemRecord || record instanceof HoldingRecord) && record.isSuppressed()) {
            return null;
        }
        //use the most specific prefix
        if ((record instanceof ItemRecord || record instanceof BibRecord)) {
            foundPrefix = findPrefixBibItemSubfield(record);
        } else if (record instanceof HoldingRecord) {
            foundPrefix = findPrefixSubfield(record, MARC_090, SUBFIELD_H);
            if (foundPrefix == null) {
                foundPrefix = findPrefixSubfield(record, MARC_050, SUBFIELD_H);
            }
            if (foundPrefix == null) {
                foundPrefix = findPrefixSubfield(record, MARC_090, SUBFIELD_A);
            }
            if (foundPrefix == null) {
                foundPrefix = findPrefixSubfield(record, MARC_050, SUBFIELD_A);
            }
        }

        return cleanPrefix(record, foundPrefix);
    }

    /**
     * Items reach their bibs through link rows, each evicted after it is read, with null parents
     * skipped. A holding gives its own bib, and any other record gives an empty list.
     */
    private static List<BibRecord> getLinkedBibs(Record record) {
        List<BibRecord> bibs = new ArrayList<BibRecord>();
        if (record instanceof ItemRecord) {
            ItemRecord item = ItemRecord.class.cast(record);
            List<BibItemLink> links = recordLinkDao.findBibsForItem(item);
            if (links != null) {
                for (BibItemLink link : links) {
                    BibRecord bib = link.getParent();
                    if (bib != null) {
                        bibs.add(bib);
                    }
                    recordDao.evict(link);
                }
            }
        } else if (record instanceof HoldingRecord) {
            HoldingRecord holdingRec = HoldingRecord.class.cast(record);
            BibRecord bib = holdingRec.getBibRecord();
            if (bib != null) {
                bibs.add(bib);
            }
        }
        return bibs;
    }

    /**
     * True when findUsablePrefix finds anything; null records and suppressed items or holdings
     * give false.
     */
    private static boolean containsUsablePrefix(Record record) {
        if (record == null) {
            return false;
        }
        if ((record instanceof ItemRecord || record instanceof HoldingRecord) && record.isSuppressed()) {
            return false;
        }
        String foundPrefix = findUsablePrefix(record);
        boolean hasUsablePrefix = foundPrefix != null;

        return hasUsablePrefix;
    }

    /**
     * Returns the first candidate, in list order, whose tag and subfield suit the record type:
     * subfield a for bibs and items, a or h for holdings, with tag 090 or 050. The order of the
     * checks inside the loop does not rank candidates against each other. A suppressed item or
     * holding gives null as soon as the list has an entry, and a null list gives null.
     */
    public String findPreferredPrefix(Record record, List<PotentialCallNumberPrefix> potentialPrefixes) {
        if (potentialPrefixes == null)
            return null;
        for (PotentialCallNumberPrefix potentialPrefix : potentialPrefixes) {
            if ((record instanceof ItemRecord || record instanceof HoldingRecord) && record.isSuppressed()) {
                return null;
            }
            String marcType = potentialPrefix.getMarcType();
            char subfield = potentialPrefix.getSubfield();
            String prefix = potentialPrefix.getPrefix();
            if (record == null || marcType == null || prefix == null || (subfield != SUBFIELD_A && subfield != SUBFIELD_H))
                continue;

            if ((record instanceof BibRecord) || (record instanceof ItemRecord)) {
                if (marcType.equals(MARC_090) && subfield == SUBFIELD_A) {
                    return prefix;
                } else if (marcType.equals(MARC_050) && subfield == SUBFIELD_A) {
                    return prefix;
                }
            } else if (record instanceof HoldingRecord) {
                if (marcType.equals(MARC_090) && subfield == SUBFIELD_H) {
                    return prefix;
                } else if (marcType.equals(MARC_050) && subfield == SUBFIELD_H) {
                    return prefix;
                } else if (marcType.equals(MARC_090) && subfield == SUBFIELD_A) {
                    return prefix;
                } else if (marcType.equals(MARC_050) && subfield == SUBFIELD_A) {
                    return prefix;
                }
            }
        }
        return null;
    }


    /**
     * Rechecks course reserve for each bib of the item; bibs are marked for indexing but not
     * persisted here.
     */
    public static void checkItemIsOnCourseReserve(ItemRecord itemRecord) {
        List<BibItemLink> lBibItemLinks = recordLinkDao.findBibsForItem(itemRecord);
        for (BibItemLink bibItemLink : lBibItemLinks) {
            BibRecord bib = bibItemLink.getParent();
            checkBibIsOnCourseReserve(bib);
        }
    }

    /**
     * Recomputes the flag from course links, and writes it and marks the bib changed only when it
     * differs from the stored value.
     */
    public static void checkBibIsOnCourseReserve(BibRecord bib) {

        boolean wasOnCourseReserve = bib.getIsOnCourseReserve();
        boolean isOnCourseReserve = generateBibIsOnCourseReserve(bib);
        if (wasOnCourseReserve != isOnCourseReserve) {
            logger.info("Changed on CourseReserve b" + bib.getRecordNumber() + " to " + isOnCourseReserve);
            bib.setIsOnCourseReserve(isOnCourseReserve);
            bib.markIndexChanged();
        }
    }

    /**
     * Sets course reserve on every bib of the item without checking any courses.
     */
    public static void setItemIsOnCourseReserve(ItemRecord itemRecord) {
        List<BibItemLink> lBibItemLinks = recordLinkDao.findBibsForItem(itemRecord);
        for (BibItemLink bibItemLink : lBibItemLinks) {
            setBibIsOnCourseReserve(bibItemLink.getParent());
        }
    }

    /**
     * One-way: sets the flag only when it is false and never clears it.
     */
    public static void setBibIsOnCourseReserve(BibRecord bib) {
        boolean wasOnCourseReserve = bib.getIsOnCourseReserve();
        if (!wasOnCourseReserve) {
            bib.setIsOnCourseReserve(true);
            logger.info("Setting on CourseReserve b" + bib.getRecordNumber());
            bib.markIndexChanged();
        }
    }

    /**
     * Updates holding scope rows for a pending link change. Linking clears the current holding's
     * scope rows. Unlinking reads the old holding's item link count, and a count below 2, that is
     * 0 or 1, sets the old holding's rows true. When that update runs, its result replaces the
     * linking result in the returned flag.
     */
    public static boolean generateHoldingAvailability(HoldingItemLinkChange holdingItemLinkChange) {
        if (holdingItemLinkChange == null) {
            return false;
        }
        boolean hasHoldingScopesAvailabilityChanged = false;
        // Handle holding linking
        if (holdingItemLinkChange.isLinking()) {
            HoldingRecord currentHolding = holdingItemLinkChange.getCurrentHolding();
            if (currentHolding != null) {
                hasHoldingScopesAvailabilityChanged = recordScopeDao.updateIsAvailableAtLibraryByRecordHash(currentHolding.getId(), false) > 0;
            }
        }
        // Handle holding unlinking and item-jumping
        if (holdingItemLinkChange.isUnlinking()) {
            HoldingRecord oldHolding = holdingItemLinkChange.getOldHolding();
            int holdingItemLinkCount = recordLinkDao.getHoldingItemLinkCount(oldHolding.getRecordNumber());
            if (holdingItemLinkCount < 2 && oldHolding != null) {
                hasHoldingScopesAvailabilityChanged = recordScopeDao.updateIsAvailableAtLibraryByRecordHash(oldHolding.getId(), true) > 0;
            }
        }
        return hasHoldingScopesAvailabilityChanged;
    }
}
