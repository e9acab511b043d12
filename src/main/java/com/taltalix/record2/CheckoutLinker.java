package com.taltalix.record2;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CheckoutLinker {

    /**
     * Given an item, ensures there exists a link to a patron based on a
     * query of associated authority data. 
     *
     * @param patron either for a live patron, or a virtual for the purposes of displaying a request
     * @param item
     */
    public void setCheckoutFromItemAuthority(PatronRecord patron, ItemRecord item);

    /**
     * Sets a checkout for given patron-item pair.
     *
     * @param patron
     * @param item
     * @return the newly created checkout, if any, else null.
     */
    public Checkout setCheckout(PatronRecord patron, ItemRecord item);

    /**
     * Sets a request for given patron-item pair.
     *
     * @param patron
     * @param item
     * @return the newly created request, if any, else null.
     */
    public Request setRequest(PatronRecord patron, ItemRecord item);

    /**
     * Many-patron form of setRequest, driven by the item's authority data.
     */
    public void setRequestsFromItemAuthority(Collection<PatronRecord> patrons, ItemRecord item);

    /**
     * The patron-side counterpart of setCheckoutFromItemAuthority. It takes the same
     * recordsWithoutLinks map type as setRequestsFromPatronAuthority and setPositionsForPatron.
     */
    public void setCheckoutsFromPatronAuthority(PatronRecord patron, Collection<ItemRecord> items,
                                                Map<RecordId, Integer> recordsWithoutLinks);

    public List<PatronItemLink> setPositionsForPatron(PatronRecord patron,
                                                      Map<RecordId, Integer> recordsWithoutLinks);

    /**
     * Public like every interface method, even without a modifier.
     */
    void setRequestsFromPatronAuthority(PatronRecord patron, Collection<ItemRecord> items,
                                        Map<RecordId, Integer> recordsWithoutLinks);

    /**
     * Updates item fields based on information from the associated
     * checkouts.
     *
     * @param item
     */
    public void updateCheckoutItemProperties(ItemRecord item);

    /**
     * If fixedflds include 'ptype', then at DEBUG level, this function checks that the obtained
     * ptype value agrees with the ptype value obtained from the longest duration checkout.
     *
     * @param patron
     */
    public void updateVirtualPatronProperties(PatronRecord patron);

    /**
     * Whether the given catkey/recordId is considered to be authoritative, that is, whether its matching
     * checkout row have a date tag equal to the date tag recorded in the item table.
     *
     * @param recordId catkey of an item record.
     * @return <code>true</code> if the given catkey is considered fully to be authoritative, else <code>false</code>.
     */
    public boolean isRecIdAuthoritative(RecordId recordId);

    /**
     * This method is a no-op on virtual patrons.
     *
     * @param patron
     * @param checkouts cannot be a Checkouts collection as checkouts/requests of virtual patrons do not persist
     *                  in the checkout table.
     */
    void updatePatronPtype(PatronRecord patron, Collection<? extends PatronItemLink> checkouts);

}
