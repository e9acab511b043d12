package com.taltalix.circ;

import com.google.common.base.Optional;
import com.taltalix.item.ItemCircEvent;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Circulation operations on patrons, items and bibs, together with fines-import and rule-file
 * uploads.
 */
public interface CircManager {

    void checkOut(RecordKey patron, int place, String opac, Collection<CircItem> coItems);

    /**
     * scanMode is passed through as an int, so the caller must supply a mode the implementation
     * recognises.
     */
    Collection<RecordKey> checkIn(Collection<CircItem> ciItems, int scanMode);

    void updateOverdues(Collection<RecordKey> oItems, Date due);

    void updateInvoiceDate(Collection<RecordKey> items, Date invoice);

    PatronCircInfo getPatronCircInfo(RecordKey pkey);
    MitemInfo getMitemInfo(RecordKey ikey);

    void updateHistoryForItems(Collection<ItemCircEvent> circEvents);

    HoldCount getPatronHoldCount(RecordKey pkey);

    /**
     * @return the number of bib holds for the patron on the bib
     */
    int getNumberOfHoldsForPatronAndBib(RecordKey bkey, RecordKey pkey);

    /**
     * @return the number of item holds for the patron on the bib
     */
    int getNumberOfItemHoldsForPatronAndBib(RecordKey bkey, RecordKey pkey);

    /**
     * @return true if the bib has at least one item the patron can hold
     */
    boolean bibHasOneHoldableItemForPatron(RecordKey bkey, RecordKey pkey);

    int patronHasItemCheckedOutForBib(RecordKey bkey, RecordKey pkey);

    /**
     * Returns a subset of the given keys; getBatchRequestableStatus instead gives a status for
     * each key, keyed by its string form.
     */
    Collection<RecordKey> getRequestableRecords(final Collection<RecordKey> keys, final RequestFilter filter);
    
    /**
     * @return a collection of key-value pairs. The keys are string representations of input record keys. 
     * The values are the {@link RequestableStatus} enum objects that correspond to each key.
     */
    Map<String, RequestableStatus> getBatchRequestableStatus(final Collection<RecordKey> keys, final RequestFilter filter);
    
    void uploadRequestRuleFile(String filename);

    void uploadSelfBookRuleFile(String filename);

    int getSelfBookCount(SelfBookRequest request);

    Collection<HomePickupItemInfo> getHomePickupItemInfoForBib(RecordKey bkey, RecordKey bloc);

    Collection<HomePickupItemInfo> getHomePickupItemInfoForVolume(RecordKey bkey, RecordKey bloc);

    /**
     * @return a description of the fines-import
     */
    FinesImport uploadFinesImport(
            Optional<String> name,
            Iterable<FinesImport.Entry> requests);

    /**
     * Takes a FinesImport as the specification; processFinesImport then commits a specification in
     * the given mode.
     */
    FinesImport prepareFinesImport(FinesImport previewSpec);

    void processFinesImport(
            FinesImport commitSpec,
            int mode,
            Optional<Integer> numberOfCopies,
            String printerName);

    /**
     * Paged read, where firstrec is the starting record and nrecord is the count.
     */
    Collection<HoldInfoEntry> getHoldList(int firstrec, int nrecord);

    Collection<CheckoutInfoEntry> getCheckoutList(int firstrec, int nrecord);

    void updateCircActive(
            RecordKey patron);

    /**
     * @return the items found missing at the location ("loc", or "loc:served" for the
     *     locations it serves)
     */
    Collection<MissingItem> checkMissingItems(String location);

    /**
     * Clears the missing state of the given items.
     */
    void clearMissingItems(Collection<RecordKey> itemKeys);

    Collection<ItemBlock> listItemBlocks(ItemBlock.Type type);

    /**
     * @return the block of the given type for the key, if there is one
     */
    java.util.Optional<ItemBlock> findItemBlock(ItemBlock.Type type, String key);

    /**
     * Adds the block, or replaces the one of the same type and key.
     */
    void upsertItemBlock(ItemBlock block);

    void deleteItemBlock(ItemBlock block);

    Collection<InventoryPeriod> listInventoryPeriods();

    /**
     * Adds the period, or replaces the one for the same portloca.
     */
    void upsertInventoryPeriod(InventoryPeriod period);

    void deleteInventoryPeriod(InventoryPeriod period);
}
