/*
 * Implements RecordHashManager as a remote client: range queries, recalculation and range updates
 * go out as RECORD_HASH service messages through ClientSupport. A RecordHashMarshaller encodes the
 * arguments and decodes the "ranges" field of each reply. Every request is built by the overridden
 * createRequest, which adds a version field to the body. Methods that reserve, count or set record
 * numbers throw UnsupportedOperationException. The one piece of shared state, the VENDOR range
 * count, is filled by getRecordRangesByRecordType, cleared by updateRecordRanges and read by
 * isRectypeMulti.
 */
package com.taltalix.recordhash.client;

import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordType;
import com.taltalix.recordhash.RecordHashManager;
import com.taltalix.recordhash.message.DefaultRecordHashMarshaller;
import com.taltalix.recordhash.message.RecordHashMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ClientRecordHashManager extends ClientSupport implements RecordHashManager {
    private RecordHashMarshaller marshaller;

    public ClientRecordHashManager() {
        marshaller = new DefaultRecordHashMarshaller();
    }

    /**
     * Replaces the default DefaultRecordHashMarshaller; later requests and replies go through the
     * new one.
     */
    public void setRecordHashMarshaller(RecordHashMarshaller marshaller) {
        this.marshaller = marshaller;
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.RECORD_HASH;
    }

    @Override
    public int getNextRecordNumber(RecordType recordType, int accountingUnit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCurrentRecordCountBetween(RecordType recordType,
            int start, int end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getDeletedRecordCountBetween(RecordType recordType,
            int start, int end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLastRecordNumber(RecordType recordType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLastRecordNumber(RecordType recordType, int newLast) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<RecordRange> getRecordRanges() {
        Message request = createRequest("getRecordRanges");
        Message resp = sendRequest(request);
        return unmarshalRanges(resp);
    }

    /**
     * Size of the last VENDOR range list fetched; -1 means it has not been loaded or was cleared
     * by an update.
     */
    private int cachedVTypeListSize = -1;

    @Override
    public List<RecordRange> getRecordRangesByRecordType(RecordType recType) {
        Message request = createRequest("getRecordRangesByRecordType");
        marshaller.marshal(request.getBody(), "recType", recType);
        Message resp = sendRequest(request);
        List<RecordRange> result = unmarshalRanges(resp);
        // Types are matched by code, so only a VENDOR query refreshes the cache.
        if (recType.getCode() == RecordType.VENDOR.getCode()) {
            cachedVTypeListSize = result.size();
        }
        return result;
    }

    @Override
    public List<RecordRange> getRecordRangesWithRecordCounts(RecordType recordType) {
        Message request = createRequest("getRecordRangesWithRecordCounts");
        // Unlike the other queries, the type is written directly as its code string rather than
        // through the marshaller.
        request.getBody().setString("recordType", recordType.getCodeStr());
        Message resp = sendRequest(request);
        return unmarshalRanges(resp);
    }

    @Override
    public List<RecordRange> getRecordRangesWithRecordCounts() {
        // Uses the same operation name as the single-type query but sends no recordType field.
        Message request = createRequest("getRecordRangesWithRecordCounts");
        Message resp = sendRequest(request);
        return unmarshalRanges(resp);
    }

    private List<RecordRange> unmarshalRanges(Message resp) {
        return marshaller.unmarshalRanges(resp, "ranges");
    }

    @Override
    public void recalculateCounts(Set<RecordType> recordTypes) {
        Message request = createRequest("recalculateCounts");
        marshaller.marshalRecordTypes(request.getBody(), "recordTypes", recordTypes);
        // The reply is not read.
        sendRequest(request);
    }

    @Override
    protected Message createRequest(String name) {
        Message m = super.createRequest(name);
        // Every request from this client carries VER=j1 in its body.
        m.getBody().setString("VER", "j1");
        return m;
    }

    @Override
    public void updateRecordRanges(Collection<RecordRange> original,
            Collection<RecordRange> newRanges) {
        Message req = createRequest("updateRecordRanges");
        MessageBody reqBody = req.getBody();
        marshaller.marshalCollection(reqBody, "original", original, RecordRange.class);
        marshaller.marshalCollection(reqBody, "newRanges", newRanges, RecordRange.class);
        sendRequest(req);
        // Cleared only after sendRequest returns, so if that call throws, the old VENDOR size
        // stays cached.
        cachedVTypeListSize = -1;
    }

    public boolean isRectypeMulti(RecordType recType) {
        // VENDOR answers from the cache once it is loaded, until a range update clears it.
        if (recType.getCode() == RecordType.VENDOR.getCode() && cachedVTypeListSize != -1) {
            // Any size other than one counts as multi-unit, so an empty list also gives true.
            return cachedVTypeListSize != 1;
        } else {
            // Non-VENDOR types always query the server; for VENDOR this call also fills the cache.
            List list = getRecordRangesByRecordType(recType);
            return list.size() != 1;
        }
    }
}
