/*
 * Implements CatmaintManager as a remote client. Each method turns its call into a request message
 * named after the method, sends it through the ClientSupport base class, and reads any result from
 * the response body. Simple arguments go into the body as typed fields, while entries, limits and
 * ID collections go through the marshaller. The instance keeps no catmaint state of its own; its
 * only field is the marshaller, which setMarshaller can replace.
 */
package com.taltalix.catmaint.client;

import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.catmaint.CatmaintLimit;
import com.taltalix.catmaint.CatmaintManager;
import com.taltalix.catmaint.message.CatmaintMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;

public class ClientCatmaintManager extends ClientSupport implements CatmaintManager {
    /**
     * Defaults to CatmaintMarshaller. The field is not final, so a marshaller set through
     * setMarshaller is used by all later calls, and setting null makes every method that marshals
     * or unmarshals throw NullPointerException.
     */
    private Marshaller m_marshaller = new CatmaintMarshaller();

    public void setMarshaller(Marshaller marshaller) {
        this.m_marshaller = marshaller;
    }

    @Override
    public void addEntry(final CatmaintEntry entry) {
        // The entry is marshalled into the body under the key entry, and the response from
        // sendRequest is not read.
        final Message request = createRequest("addEntry");
        m_marshaller.marshal(request.getBody(),"entry",entry);
        sendRequest(request);
    }

    @Override
    public boolean isLocked(final long nId) {
        final Message request = createRequest("isLocked");
        request.getBody().setLong("nId",nId);
        final Message response = sendRequest(request);

        // Only the locked field of the response body is read, with false given as the default
        // value.
        return response.getBody().getBoolean("locked",false);
    }

    @Override
    public void unlockEntry(final long nId) {
        // Lock and unlock send only the ID and do not read the response, so a caller that needs
        // the resulting state must ask isLocked separately.
        final Message request = createRequest("unlockEntry");
        request.getBody().setLong("nId",nId);
        sendRequest(request);
    }

    @Override
    public void lockEntry(final long nId) {
        final Message request = createRequest("lockEntry");
        request.getBody().setLong("nId",nId);
        sendRequest(request);
    }

    @Override
    public void deleteEntry(final long nId) {
        final Message request = createRequest("deleteEntry");
        request.getBody().setLong("nId",nId);
        sendRequest(request);
    }

    @Override
    public void deleteEntriesByProgramCode(final String programCode) {
        final Message request = createRequest("deleteEntriesByProgramCode");
        request.getBody().setString("programCode",programCode);
        sendRequest(request);
    }

    @Override
    public void batchDeleteEntriesByIds(final Collection<Long> ids) {
        final Message request = createRequest("batchDeleteEntriesByIds");
        // The IDs travel as one marshalled collection of Long under ids, so the whole batch is a
        // single request; an empty collection still sends one.
        m_marshaller.marshalCollection(request.getBody(),"ids",ids,Long.class);
        sendRequest(request);
    }

    @Override
    public void deleteAllEntries() {
        // Nothing is added to the body; the operation name alone selects the wipe.
        final Message request = createRequest("deleteAllEntries");
        sendRequest(request);
    }

    @Override
    public boolean isViewed(final long nId) {
        final Message request = createRequest("isViewed");
        request.getBody().setLong("nId",nId);
        final Message response = sendRequest(request);
        return response.getBody().getBoolean("viewed",false);
    }

    @Override
    public void setViewed(final long nId, final boolean bViewed) {
        final Message request = createRequest("setViewed");
        request.getBody().setLong("nId",nId);
        // The ID and the new flag travel together in one request, under the keys nId and viewed.
        request.getBody().setBoolean("viewed",bViewed);
        sendRequest(request);
    }

    @Override
    public Collection<Long> getViewedIds() {
        final Message request = createRequest("getViewedIds");
        final Message response = sendRequest(request);
        // The result is unmarshalled from the viewedIds key as a collection of Long values.
        return m_marshaller.unmarshalCollection(response.getBody(),"viewedIds",Long.class);
    }

    @Override
    public Collection<CatmaintEntry> processQuery(final CatmaintLimit catmaintLimit, final int nStart, final int nSize) {
        final Message request = createRequest("processQuery");
        // The limit is marshalled under catmaintLimit and the paging window goes as plain ints.
        // For example, nStart 20 with nSize 10 asks for up to ten entries starting at offset 20,
        // and they come back under the key entries.
        m_marshaller.marshal(request.getBody(),"catmaintLimit",catmaintLimit);
        request.getBody().setInt("nStart",nStart);
        request.getBody().setInt("nSize",nSize);
        final Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(),"entries",CatmaintEntry.class);
    }

    @Override
    public Collection<Long> getIds(final CatmaintLimit catmaintLimit) {
        final Message request = createRequest("getIds");
        m_marshaller.marshal(request.getBody(),"catmaintLimit",catmaintLimit);
        final Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(),"ids",Long.class);
    }

    @Override
    public Collection<RecordKey> getRecordKeys(final CatmaintLimit catmaintLimit) {
        final Message request = createRequest("getRecordKeys");
        m_marshaller.marshal(request.getBody(),"catmaintLimit",catmaintLimit);
        final Message response = sendRequest(request);
        // Both getRecordKeys and getRecordKeysAt read their result from the recordKeys key;
        // getRecordKeysAt also sends nOffset and nSize.
        return m_marshaller.unmarshalCollection(response.getBody(),"recordKeys",RecordKey.class);
    }

    @Override
    public Collection<RecordKey> getRecordKeysAt(final CatmaintLimit catmaintLimit, final int nOffset, final int nSize) {
        final Message request = createRequest("getRecordKeysAt");
        m_marshaller.marshal(request.getBody(),"catmaintLimit",catmaintLimit);
        request.getBody().setInt("nOffset",nOffset);
        request.getBody().setInt("nSize",nSize);
        final Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(),"recordKeys",RecordKey.class);
    }

    @Override
    public int getCount(final CatmaintLimit catmaintLimit) {
        final Message request = createRequest("getCount");
        m_marshaller.marshal(request.getBody(),"catmaintLimit",catmaintLimit);
        final Message response = sendRequest(request);
        // Reads count from the response body, with 0 given as the default value.
        return response.getBody().getInt("count",0);
    }

    @Override
    public void removeInvalidEntries(final CatmaintLimit limit) {
        final Message request = createRequest("removeInvalidEntries");
        // Uses the same catmaintLimit key as the query methods, so one limit selects the same
        // entries here; the response is not read.
        m_marshaller.marshal(request.getBody(),"catmaintLimit",limit);
        sendRequest(request);
    }

    @Override
    protected ServiceType getServiceType() {
        // Supplies the service type to the ClientSupport base class for the requests this client
        // builds.
        return ServiceType.CATMAINT;
    }
}
