/*
 * Declares lookups, deletes and persistence for checkouts (patron-to-item loans), item requests
 * and the links between patrons and items. Most queries come in pairs. One form takes loaded
 * record objects and returns full objects. The other takes RecordKey values and returns key
 * objects. Lookups by numeric id return the concrete Impl classes rather than the interfaces.
 * getCheckoutsByItemIds takes a whole collection of item ids at once.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Checkout;
import com.taltalix.record2.CheckoutKey;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.PatronItemLink;
import com.taltalix.record2.PatronItemLinkKey;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.Request;
import com.taltalix.record2.RequestKey;
import com.taltalix.record2.SameSiteRequest;
import com.taltalix.record2.dao.link.CheckoutKeyImpl;
import com.taltalix.record2.dao.link.RequestKeyImpl;

import java.util.Collection;
import java.util.List;

public interface CheckoutDao
{
    public boolean isCheckedOut(RecordId record);
    public List<RecordId> getCurrentVirtualItemsForPatron(PatronRecord patron);
    public List<RecordId>  getCurrentItemsForPatron(PatronRecord patron);
    public void unlink(PatronRecord patron, RecordId item);
    public List<Checkout> findCheckoutsForPatron(PatronRecord patron);
    public Request findRequest(PatronRecord patron, ItemRecord item);
    /**
     * The key-based overload takes the item key first and the patron key second, which is the
     * reverse of the record-based findRequest above, and it returns only a RequestKey.
     */
    public RequestKey findRequest(RecordKey itemKey, RecordKey patronKey);
    public List<Request> findRequestsForItem(ItemRecord  item);
    public List<Request> findRequestsForPatron(PatronRecord patron);
    public void delete(PatronItemLinkKey key);
    public void delete(PatronItemLink link);
    public RequestImpl findRequestById(long id);
    public RequestKeyImpl findRequestKeyById(long id);
    public CheckoutImpl findCheckoutById(long id);
    public CheckoutKeyImpl findCheckoutKeyById(long id);
    public CheckoutImpl findCheckoutForItem(ItemRecord item);
    /**
     * Takes the item first and then the patron, unlike create and findRequest(PatronRecord,
     * ItemRecord), which take the patron first.
     */
    public CheckoutImpl findCheckout(ItemRecord item, PatronRecord patron);
    public CheckoutImpl create(PatronRecord patron, ItemRecord item);
    public CheckoutKeyImpl findCheckoutKeyForItemKey(RecordKey itemKey);
    /**
     * This is the key-based counterpart of findCheckout: item key first, then patron key, and it
     * returns a CheckoutKeyImpl rather than a full checkout.
     */
    public CheckoutKeyImpl findCheckout(RecordKey itemKey, RecordKey patronKey);
    public List<RequestKey> findRequestKeysForItemKey(RecordKey itemKey);
    public List<RequestKey> findRequestKeysForPatronKey(RecordKey patronKey);
    public SameSiteRequest findSameSiteRequest(RecordKey itemKey, RecordKey patronKey);
    public List<SameSiteRequest> findSameSiteRequests(RecordKey itemKey);
    public void persist(Checkout checkout);
    public void persist(CheckoutKey key);
    public void persist(PatronItemLinkKey key);
    public List<Checkout> getCheckoutsByItemIds(Collection<RecordId> ids);
}
