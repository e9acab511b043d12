/*
 * Client-side CircManager that forwards calls to the remote circulation service. Most methods
 * create a request named after the operation, write the arguments into its body, send it through
 * ClientSupport and read named fields back from the response. The request and field names are the
 * contract with the service, so they must match it exactly. The marshaller defaults to
 * CircMarshaller and can be replaced with setMarshaller. Some methods never reach the service:
 * uploadSelfBookRuleFile does nothing, getSelfBookCount returns 0, and six methods throw
 * UnsupportedOperationException.
 */
package com.taltalix.circ.client;

import com.google.common.base.Optional;
import com.taltalix.circ.CheckoutInfoEntry;
import com.taltalix.circ.CircItem;
import com.taltalix.circ.CircManager;
import com.taltalix.circ.MissingItem;
import com.taltalix.circ.InventoryPeriod;
import com.taltalix.circ.ItemBlock;
import com.taltalix.circ.FinesImport;
import com.taltalix.circ.HoldCount;
import com.taltalix.circ.HoldInfoEntry;
import com.taltalix.circ.HomePickupItemInfo;
import com.taltalix.circ.MitemInfo;
import com.taltalix.circ.PatronCircInfo;
import com.taltalix.circ.RequestFilter;
import com.taltalix.circ.RequestableStatus;
import com.taltalix.circ.SelfBookRequest;
import com.taltalix.circ.message.CircMarshaller;
import com.taltalix.item.ItemCircEvent;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class ClientCircManager extends ClientSupport implements CircManager {

    /**
     * Read on every call, so a marshaller set with setMarshaller applies to all later requests.
     */
    private Marshaller m_marshaller = new CircMarshaller();
    
    public void setMarshaller(Marshaller marshaller) {
		m_marshaller = marshaller;
	}
    
    @Override
    public boolean isEnabled() {
    	return super.isEnabled();
    }
	
	@Override
	public void checkOut(RecordKey patronRecId, int statGroupCodeNum,
			String postalRegNum, Collection<CircItem> items) {
		// The patron key and items go through the marshaller; postalRegNum and the stat group are
		// plain body fields. Any response content is ignored.
		Message request = createRequest("checkOut");
		m_marshaller.marshal(request.getBody(), "patronRecId", patronRecId);
		request.getBody().setString("postalRegNum", postalRegNum);
		request.getBody().setInt("statGroupCodeNum", statGroupCodeNum);
		m_marshaller.marshalCollection(request.getBody(), "items", items, CircItem.class);
		sendRequest(request);
	}

	@Override
	public void updateOverdues(Collection<RecordKey> items, Date processDate) {
		// Sends the same body shape as updateInvoiceDate; only the request name differs.
		Message request = createRequest("updateOverdues");
		m_marshaller.marshalCollection(request.getBody(), "items", items, RecordKey.class);
		m_marshaller.marshal(request.getBody(), "processDate", processDate);
		sendRequest(request);
	}
	
	@Override
	public void updateInvoiceDate(Collection<RecordKey> items, Date processDate) {
		Message request = createRequest("updateInvoiceDate");
		m_marshaller.marshalCollection(request.getBody(), "items", items, RecordKey.class);
		m_marshaller.marshal(request.getBody(), "processDate", processDate);
		sendRequest(request);
	}
	@Override
	public Collection<RecordKey> checkIn(Collection<CircItem> items, int statGroupCodeNum) {
		Message request = createRequest("checkIn");
		request.getBody().setInt("statGroupCodeNum", statGroupCodeNum);
		m_marshaller.marshalCollection(request.getBody(), "items", items, CircItem.class);
		Message response = sendRequest(request);
		// The service answers with the affected patron keys in the "patronKeys" field.
		return m_marshaller.unmarshalCollection(response.getBody(), "patronKeys", RecordKey.class);
	}
	
	@Override
	public PatronCircInfo getPatronCircInfo(RecordKey patronKey) {
	    Message request = createRequest("getPatronCircInfo");
	    m_marshaller.marshal(request.getBody(), "patronKey", patronKey);
	    Message response = sendRequest(request);
	    return m_marshaller.unmarshal(response.getBody(), "patronCircInfo", PatronCircInfo.class);
    }
	
	@Override
	public MitemInfo getMitemInfo(RecordKey patronKey) {
	    Message request = createRequest("getMitemInfo");
	    m_marshaller.marshal(request.getBody(), "patronKey", patronKey);
	    Message response = sendRequest(request);
	    return m_marshaller.unmarshal(response.getBody(), "mitemInfo", MitemInfo.class);
	}
	
	@Override
	public void updateHistoryForItems(Collection<ItemCircEvent> events) {
	    Message request = createRequest("updateHistoryForItems");
	    m_marshaller.marshalCollection(request.getBody(), "itemCircEvents", events, ItemCircEvent.class);
	    sendRequest(request);
	}
	
	@Override
	public HoldCount getPatronHoldCount(RecordKey patronKey) {
	    Message request = createRequest("getPatronHoldCount");
	    m_marshaller.marshal(request.getBody(), "patronKey", patronKey);
	    Message response = sendRequest(request);
	    return m_marshaller.unmarshal(response.getBody(), "holdCount", HoldCount.class);
	}

	@Override
	public int getNumberOfHoldsForPatronAndBib( RecordKey patronKey,
			RecordKey bibKey) {
	    Message request = createRequest("getNumberOfHoldsForPatronAndBib");
	    m_marshaller.marshal(request.getBody(), "patronKey", patronKey);
	    m_marshaller.marshal(request.getBody(), "bibKey", bibKey);
	    // Falls back to 0 when the response lacks a "count" field.
	    MessageBody response = sendRequest(request).getBody();
	    
	    int bibHoldCount = response.getInt("count", 0);
		return bibHoldCount;
	}
	
	@Override
	public boolean bibHasOneHoldableItemForPatron(RecordKey patronKey, RecordKey bibKey) {
	    Message request = createRequest("bibHasOneHoldableItemForPatron");
	    m_marshaller.marshal(request.getBody(), "patronKey", patronKey);
	    m_marshaller.marshal(request.getBody(), "bibKey", bibKey);
	    MessageBody response = sendRequest(request).getBody();
	    
	    // Falls back to false when the response lacks "hasHoldableItem".
	    boolean hasHoldableItem = response.getBoolean("hasHoldableItem", false);
		return hasHoldableItem;
	}

	@Override
	public int patronHasItemCheckedOutForBib(RecordKey patronKey, RecordKey bibKey) {
	    Message request = createRequest("patronHasItemCheckedOutForBib");
	    m_marshaller.marshal(request.getBody(), "patronKey", patronKey);
	    m_marshaller.marshal(request.getBody(), "bibKey", bibKey);
	    MessageBody response = sendRequest(request).getBody();
	    
	    // Returns a count, not a flag; 0 when "checkedOutCount" is absent.
	    int checkedOutCount = response.getInt("checkedOutCount", 0);
		return checkedOutCount;
	}
	
    /**
     * Sends no request; the file text is ignored.
     */
    @Override
	public void uploadSelfBookRuleFile(String sFile) {
	}
    
    @Override
	public int getSelfBookCount(SelfBookRequest selfBookRequest) {
		// Always 0, without contacting the service.
		return 0;
	}
	
	@Override
	public int getNumberOfItemHoldsForPatronAndBib(RecordKey patronKey,
			RecordKey bibKey) {
	    // Same body and response field ("count") as getNumberOfHoldsForPatronAndBib; only the
	    // request name differs.
	    Message request = createRequest("getNumberOfItemHoldsForPatronAndBib");
	    m_marshaller.marshal(request.getBody(), "patronKey", patronKey);
	    m_marshaller.marshal(request.getBody(), "bibKey", bibKey);
	    MessageBody response = sendRequest(request).getBody();
	    int bibHoldCount = response.getInt("count", 0);
		return bibHoldCount;
	}


	@Override
	public void uploadRequestRuleFile(String sFile) {
	    Message request = createRequest("uploadRequestRuleFile");
	    request.getBody().setString("requestRuleFile", sFile);
	    sendRequest(request);
	}

	@Override
	public Collection<RecordKey> getRequestableRecords(
			Collection<RecordKey> recordKeys, RequestFilter filter) {
	    Message request = createRequest("getRequestableRecords");
	    m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
	    // The filter is written with an explicit RequestFilter class, unlike the single keys
	    // marshalled elsewhere without one.
	    m_marshaller.marshal(request.getBody(), "filter", filter, RequestFilter.class); 
	    MessageBody response = sendRequest(request).getBody();
		// Reads the result from a field named "recordKeys", the same name used for the request
		// argument.
		return m_marshaller.unmarshalCollection(response, "recordKeys", RecordKey.class);
	}

	@Override
	public Map<String, RequestableStatus> getBatchRequestableStatus( Collection<RecordKey> recordKeys,
			RequestFilter filter) {
	    // Null or empty input returns an empty map before any request is built.
	    if (recordKeys == null || recordKeys.isEmpty()) {
	    	return Collections.emptyMap();
	    }
	    Message request = createRequest("getBatchRequestableStatus");
	    m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
	    m_marshaller.marshal(request.getBody(), "filter", filter, RequestFilter.class); 
	    Message response = null;
		// Any RuntimeException from sending returns an empty map, so a failed call looks the same
		// as having no statuses; other methods let such exceptions reach the caller.
		try {
			response = sendRequest(request);
		}
		catch (RuntimeException runtimeException) {
			// A failed request reports no requestable status at all.
			return  Collections.emptyMap(); 
		}
	    // Keys are Strings and values are RequestableStatus, as produced by unmarshalMap from
	    // "requestableStatusMap".
	    Map<String, RequestableStatus> requestableStatusMap = m_marshaller.unmarshalMap( 
	    		response.getBody(), "requestableStatusMap", RequestableStatus.class); 
	    return requestableStatusMap;
	}

	@Override
	public Collection<HomePickupItemInfo> getHomePickupItemInfoForBib(
			RecordKey bibKey, RecordKey patronKey) {
		// The request name and the lowercase response field "homepickupiteminfo" are the exact
		// strings the service must match; the volume variant below uses the same response field.
		Message request = createRequest("getHoldPickupItemInfoForBib");
		m_marshaller.marshal(request.getBody(), "bibKey", bibKey, RecordKey.class);
		m_marshaller.marshal(request.getBody(), "patronKey", patronKey, RecordKey.class);
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalCollection(response, "homepickupiteminfo", HomePickupItemInfo.class);
	}

	@Override
	public Collection<HomePickupItemInfo> getHomePickupItemInfoForVolume(
			RecordKey volumeKey, RecordKey patronKey) {
		Message request = createRequest("getHoldPickupItemInfoForVolume");
		m_marshaller.marshal(request.getBody(), "volumeKey", volumeKey, RecordKey.class);
		m_marshaller.marshal(request.getBody(), "patronKey", patronKey, RecordKey.class);
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalCollection(response, "homepickupiteminfo", HomePickupItemInfo.class);
	}

	@Override
	public FinesImport uploadFinesImport(Optional<String> name, Iterable<FinesImport.Entry> entries) {
		// Like the other five methods that throw here, this is not available through this client.
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public FinesImport prepareFinesImport(FinesImport finesImport) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void processFinesImport(FinesImport finesImport, int invoiceNum, Optional<Integer> count, 
			String dfltLocation) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldInfoEntry> getHoldList(int count, int offset) {
		throw new UnsupportedOperationException("not implemented");
	}
	
	@Override
	public Collection<CheckoutInfoEntry> getCheckoutList(int count, int offset) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void updateCircActive(RecordKey patronKey) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<MissingItem> checkMissingItems(String location) {
		Message request = createRequest("checkMissingItems");
		request.getBody().setString("location", location);
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalCollection(response, "missingItems", MissingItem.class);
	}

	@Override
	public void clearMissingItems(Collection<RecordKey> itemKeys) {
		Message request = createRequest("clearMissingItems");
		m_marshaller.marshalCollection(request.getBody(), "itemKeys", itemKeys, RecordKey.class);
		sendRequest(request);
	}

	@Override
	public Collection<ItemBlock> listItemBlocks(ItemBlock.Type type) {
		Message request = createRequest("listItemBlocks");
		// The block type is sent as its id string; a null type throws NullPointerException before
		// any request is sent.
		request.getBody().setString("type", type.id());
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalCollection(response, "itemBlocks", ItemBlock.class);
	}

	@Override
	public java.util.Optional<ItemBlock> findItemBlock(ItemBlock.Type type, String key) {
		Message request = createRequest("findItemBlock");
		request.getBody().setString("type", type.id());
		request.getBody().setString("key", key);
		MessageBody response = sendRequest(request).getBody();
		// Fully qualified because Guava's Optional is imported; a null from unmarshal becomes an
		// empty Optional.
		return java.util.Optional.ofNullable(m_marshaller.unmarshal(response, "itemBlock", ItemBlock.class));
	}

	@Override
	public void upsertItemBlock(ItemBlock block) {
		Message request = createRequest("upsertItemBlock");
		// Upsert and delete send the same "itemBlock" body and differ only in the request name.
		m_marshaller.marshal(request.getBody(), "itemBlock", block, ItemBlock.class);
		sendRequest(request);
	}

	@Override
	public void deleteItemBlock(ItemBlock block) {
		Message request = createRequest("deleteItemBlock");
		m_marshaller.marshal(request.getBody(), "itemBlock", block, ItemBlock.class);
		sendRequest(request);
	}

	@Override
	public Collection<InventoryPeriod> listInventoryPeriods() {
		// The request carries no arguments; all periods come back in "inventoryPeriods".
		Message request = createRequest("listInventoryPeriods");
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalCollection(response, "inventoryPeriods", InventoryPeriod.class);
	}

	@Override
	public void upsertInventoryPeriod(InventoryPeriod period) {
		Message request = createRequest("upsertInventoryPeriod");
		// Upsert and delete send the same "inventoryPeriod" body and differ only in the request
		// name.
		m_marshaller.marshal(request.getBody(), "inventoryPeriod", period, InventoryPeriod.class);
		sendRequest(request);
	}

	@Override
	public void deleteInventoryPeriod(InventoryPeriod period) {
		Message request = createRequest("deleteInventoryPeriod");
		m_marshaller.marshal(request.getBody(), "inventoryPeriod", period, InventoryPeriod.class);
		sendRequest(request);
	}

	
	@Override
	protected ServiceType getServiceType() {
		// Reports CIRC as this client's service type to ClientSupport.
		return ServiceType.CIRC;
	}

}
