/*
 * Acts as the remote client for braddr genrec entries on the GENREC service. Each implemented
 * operation follows one pattern: createRequest with the operation name, then a "type" field set to
 * GENREC_TYPE and the arguments marshalled into named body fields. It then calls sendRequest and
 * unmarshals one named field from the response body. All marshalling goes through the single
 * BraddrGenrecEntryMarshaller built in the constructor. The code-range, code-number-range and
 * lightweight queries return null without sending anything.
 */
package com.taltalix.genrec.client;

import com.taltalix.genrec.BraddrGenrecEntry;
import com.taltalix.genrec.BraddrGenrecResult;
import com.taltalix.genrec.GenrecEntryManager;
import com.taltalix.genrec.GenrecType;
import com.taltalix.genrec.message.BraddrGenrecEntryMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ClientBraddrGenrecEntryManager extends ClientSupport implements GenrecEntryManager<BraddrGenrecEntry> {

	/**
	 * Written as the "type" field of every request this class sends; the location manager sends
	 * "location" to the same GENREC service.
	 */
	public static final String GENREC_TYPE = "braddr";
	
	BraddrGenrecEntryMarshaller m_braddrGenrecEntryMarshaller;

	public ClientBraddrGenrecEntryManager() 
	{
		// Created once per instance and reused for every request and response that instance
		// marshals.
		m_braddrGenrecEntryMarshaller = new BraddrGenrecEntryMarshaller();
	}

	public void setMarshaller(Marshaller m)
	{
		
	}
	
	@Override
	protected ServiceType getServiceType()
	{
		return ServiceType.GENREC;
	}


	@Override
	public BraddrGenrecResult copyGenrecEntry(BraddrGenrecEntry from_entry, BraddrGenrecEntry to_entry, boolean force)
	{
		// The operation name given to createRequest and the body keys below ("from_entry",
		// "to_entry", "force") are what the receiving side gets; renaming any of them changes the
		// message.
		Message request = createRequest("copyGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "from_entry", from_entry);
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "to_entry", to_entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		// The outcome comes back under the "result" key as a BraddrGenrecResult. Copy, delete,
		// move, persist, insert and upload all read their result this way.
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
	}

	@Override
	public BraddrGenrecResult deleteGenrecEntry(BraddrGenrecEntry entry, boolean force)
	{
		Message request = createRequest("deleteGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "entry", entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
	}

	
	@Override
	public BraddrGenrecEntry findGenrecEntryByCode(String code) {
		Message request = createRequest("findGenrecEntryByCode");
		request.getBody().setString("type", GENREC_TYPE); 
		// Lookups send their search key as a plain field ("code", "code_num" or "display_order")
		// and read the matching entry from the "entry" field.
		request.getBody().setString("code", code);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecEntry(response.getBody(), "entry");
	}
	
	@Override
	public BraddrGenrecEntry findGenrecEntryByCodeNum(int code_num) {
		Message request = createRequest("findGenrecEntryByCodeNum");
		request.getBody().setString("type", GENREC_TYPE);
		request.getBody().setInt("code_num", code_num);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecEntry(response.getBody(), "entry");
	}

	@Override
	public BraddrGenrecEntry findGenrecEntryByDisplayOrder(int display_order) {
		Message request = createRequest("findGenrecEntryByDisplayOrder");
		request.getBody().setString("type", GENREC_TYPE);
		request.getBody().setInt("display_order", display_order);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecEntry(response.getBody(), "entry");
	}

	@Override
	public List<BraddrGenrecEntry> getAllGenrecEntries() {
		Message request = createRequest("getAllGenrecEntries");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		// The unmarshalled collection is copied into a new ArrayList, so the caller always
		// receives a List it can modify. If unmarshalCollection returned null, the ArrayList
		// constructor would throw NullPointerException.
		return new ArrayList<BraddrGenrecEntry>(m_braddrGenrecEntryMarshaller.unmarshalCollection(response.getBody(), "entries"));
	}

	@Override
	public Date getLastModified() {
		Message request = createRequest("getLastModified");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		// The generic unmarshal decodes the value as the type given by the class argument, here
		// Date; getType decodes a GenrecType the same way.
		return m_braddrGenrecEntryMarshaller.unmarshal(response.getBody(), "lastModified", Date.class);
	}

	@Override
	public GenrecType getType() {
		Message request = createRequest("getType");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshal(response.getBody(), "type", GenrecType.class);
	}

	@Override
	public BraddrGenrecResult moveGenrecEntry(BraddrGenrecEntry from_entry, BraddrGenrecEntry to_entry, boolean force) {
		Message request = createRequest("moveGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "from_entry", from_entry);
		// Move sends the same fields as copy and differs only in the operation name.
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "to_entry", to_entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
	}

	@Override
	public BraddrGenrecResult persistGenrecEntry(BraddrGenrecEntry entry, boolean force) {
		Message request = createRequest("persistGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "entry", entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
	}

	@Override
	public BraddrGenrecResult uploadAllGenrecEntries(Set<BraddrGenrecEntry> entries, boolean force) {
		Message request = createRequest("uploadAllGenrecEntries");
		request.getBody().setString("type", GENREC_TYPE);
		// The whole set goes into one request under "genrecEntries", so all entries travel in a
		// single message and a single result comes back.
		m_braddrGenrecEntryMarshaller.marshalCollection(request.getBody(), "genrecEntries", entries);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
	}

	@Override
	public BraddrGenrecResult insertGenrecEntry(BraddrGenrecEntry entry, BraddrGenrecEntry destination_entry, boolean force) 
	{
		Message request = createRequest("insertGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "entry", entry);
		// The entry to insert and the destination entry are marshalled under separate keys in the
		// same body.
		m_braddrGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "destination_entry", destination_entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		return m_braddrGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
	}

	@Override
	public List<BraddrGenrecEntry> getGenrecEntriesByCodeNumRange(int startCodeNum,
			int endCodeNum, int entriesLimit,int offset) {
		return null;
	}

	@Override
	public List<BraddrGenrecEntry> getLightweightGenrecEntries() {
		return null;
	}

	@Override
	public List<BraddrGenrecEntry> getGenrecEntriesByCodeRange(String startCode,
			String endCode, int entriesLimit,int offset) {
		return null;
	}

	@Override
	public int getGenrecEntriesCount() {
		Message request = createRequest("getGenrecEntriesCount");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		// The Integer read from "genrecEntriesCount" is unboxed to int on return, so a null
		// Integer would raise NullPointerException.
		return m_braddrGenrecEntryMarshaller.unmarshal(response.getBody(), "genrecEntriesCount", Integer.class);
	}
}
