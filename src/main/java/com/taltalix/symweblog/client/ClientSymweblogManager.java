/*
 * Implements the symweblog manager operations on the client side by turning each call into a
 * request message, sending it, and reading the reply. Each query method creates a request whose
 * name equals the method name, copies its arguments into the message body under fixed keys, calls
 * sendRequest, and unmarshals a collection stored in the reply under a key of its own. Dates
 * travel as epoch milliseconds under "start" and "end", and a record key is flattened into three
 * "recordKey.*" strings. The suffix-maintenance methods send their change and read nothing back,
 * while logSymweblogEvents marshals the event list and returns a status flag. The marshaller field
 * is the only state, and all methods share it.
 */
package com.taltalix.symweblog.client;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.symweblog.DomainSuffix;
import com.taltalix.symweblog.RecordCount;
import com.taltalix.symweblog.RecordKey;
import com.taltalix.symweblog.RequestEvent;
import com.taltalix.symweblog.SymweblogEvent;
import com.taltalix.symweblog.SymweblogManager;
import com.taltalix.symweblog.message.SymweblogMarshaller;

import java.util.Date;
import java.util.List;

/**
 * Client implementation of the <code>SymweblogManager</code>.
 */
public class ClientSymweblogManager extends ClientSupport implements SymweblogManager {

	@Override
	public List<RecordCount> getPopularCommunitySummary(Date start, Date end) {
		
		// The name passed to createRequest is the same string as the method name, and it selects
		// the operation on the other side.
		Message request = createRequest("getPopularCommunitySummary");
		
		// Date.getTime gives milliseconds since the epoch, so a Date one second after the epoch is
		// sent as 1000; a null start or end throws NullPointerException before any request is
		// built or sent.
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		// Only the body of the reply message is kept; its header is not read.
		MessageBody response = sendRequest(request).getBody();
		
		// The cast is unchecked because unmarshalCollection is given the element class at runtime;
		// the reply key popularSummary does not match the request name and must match the key the
		// reply is written under.
		List<RecordCount> popularSummary = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "popularSummary", RecordCount.class);
		
		return popularSummary;
	}

	@Override
	public List<RecordCount> getPopularCollectionSummary(Date start, Date end) {
		
		Message request = createRequest("getPopularCollectionSummary");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		// The reply key popularCollectionSummary differs from the one used by
		// getPopularCommunitySummary, so the two methods cannot share a key.
		List<RecordCount> popularCollectionSummary = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "popularCollectionSummary", RecordCount.class);
		
		return popularCollectionSummary;
		
	}

	@Override
	public List<RecordCount> getPopularItemSummary(Date start, Date end) {
		
		Message request = createRequest("getPopularItemSummary");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		// Same pattern as the other summaries, reading the list under popularItemSummary.
		List<RecordCount> popularItemSummary = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "popularItemSummary", RecordCount.class);
		
		return popularItemSummary;
		
	}

	@Override
	public List<RecordCount> getPopularObjectSummary(String entryType,
			Date start, Date end) {
		
		Message request = createRequest("getPopularObjectSummary");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		// The interface calls this parameter type; here it is sent unchecked under the key
		// entryType.
		request.getBody().setString("entryType", entryType);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RecordCount> popularObjectSummary = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "popularObjectSummary", RecordCount.class);
		
		return popularObjectSummary;
	}

	@Override
	public List<RecordCount> getEachCommunityCollectionCount(String recordNumber,
			String entryType, String recordType, Date start, Date end) {
		
		Message request = createRequest("getEachCommunityCollectionCount");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		// All three filters are sent as strings, so recordType here is a string rather than the
		// single char that RecordKey holds.
		request.getBody().setString("recordNumber", recordNumber);
		request.getBody().setString("entryType", entryType);
		request.getBody().setString("recordType", recordType);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		// The reply key is the abbreviation eachCommCollCount, not a name derived from the method.
		List<RecordCount> eachCommCollCount = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "eachCommCollCount", RecordCount.class);
		
		return eachCommCollCount;
	}

	@Override
	public List<RecordCount> getEachObjectCount(String entryType,
			String recordData, String recordNumber, Date start, Date end) {
		
		Message request = createRequest("getEachObjectCount");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setString("entryType", entryType);
		request.getBody().setString("recordData", recordData);
		request.getBody().setString("recordNumber", recordNumber);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RecordCount> eachObjectCount = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "eachObjectCount", RecordCount.class);
		
		return eachObjectCount;
		
	}

	@Override
	public List<RequestEvent> getAllVisitorInformation(RecordKey recordKey, Date start, Date end) {
		
		Message request = createRequest("getAllVisitorInformation");
		
		// Character.toString turns the char record type into a one-letter string, so 'b' is sent
		// as "b"; a null recordKey throws NullPointerException here.
		String rType = Character.toString(recordKey.getRecordType());
		String rNumber = recordKey.getRecordNumber();
		String rData = recordKey.getRecordData();
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		// The key is sent as three separate dotted entries rather than marshalled as one object.
		request.getBody().setString("recordKey.recordType", rType);
		request.getBody().setString("recordKey.recordNumber", rNumber);
		request.getBody().setString("recordKey.recordData", rData);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RequestEvent> allVisitorInformation = (List<RequestEvent>) m_marshaller.unmarshalCollection(response, "allVisitorInformation", RequestEvent.class);
		
		return allVisitorInformation;
	}
	
	@Override
	public List<RequestEvent> getAllVisitorInformationBySuffix(RecordKey recordKey, String suffix, Date start, Date end) {
		
		Message request = createRequest("getAllVisitorInformationBySuffix");
		
		// Flattens the record key exactly as getAllVisitorInformation does, then adds the suffix
		// filter.
		String rType = Character.toString(recordKey.getRecordType());
		String rNumber = recordKey.getRecordNumber();
		String rData = recordKey.getRecordData();
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setString("recordKey.recordType", rType);
		request.getBody().setString("recordKey.recordNumber", rNumber);
		request.getBody().setString("recordKey.recordData", rData);
		request.getBody().setString("suffix", suffix);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RequestEvent> allVisitorInformationBySuffix = (List<RequestEvent>) m_marshaller.unmarshalCollection(response, "allVisitorInformationBySuffix", RequestEvent.class);
		
		return allVisitorInformationBySuffix;
		
	}

	@Override
	public List<RequestEvent> getVisitorInformationByEntryType(String entryType,
			RecordKey recordKey, Date start, Date end) {
		
		Message request = createRequest("getVisitorInformationByEntryType");
		
		// Same three-part flattening of the record key; entryType is sent alongside it as a
		// separate filter.
		String rType = Character.toString(recordKey.getRecordType());
		String rNumber = recordKey.getRecordNumber();
		String rData = recordKey.getRecordData();
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setString("entryType", entryType);
		request.getBody().setString("recordKey.recordType", rType);
		request.getBody().setString("recordKey.recordNumber", rNumber);
		request.getBody().setString("recordKey.recordData", rData);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RequestEvent> visitorInformationEntryType = (List<RequestEvent>) m_marshaller.unmarshalCollection(response, "visitorInformationEntryType", RequestEvent.class);
		
		return visitorInformationEntryType;
		
	}

	@Override
	public List<RequestEvent> getVisitorInformationBySuffixAndRecord(String entryType,
			RecordKey recordKey, String suffix, Date start, Date end) {
		
		Message request = createRequest("getVisitorInformationBySuffixAndRecord");
		
		// This request combines every filter used above: entryType, the flattened record key and
		// the suffix, plus the date range.
		String rType = Character.toString(recordKey.getRecordType());
		String rNumber = recordKey.getRecordNumber();
		String rData = recordKey.getRecordData();
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setString("entryType", entryType);
		request.getBody().setString("recordKey.recordType", rType);
		request.getBody().setString("recordKey.recordNumber", rNumber);
		request.getBody().setString("recordKey.recordData", rData);
		request.getBody().setString("suffix", suffix);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RequestEvent> visitorInformationSuffixAndRecord = (List<RequestEvent>) m_marshaller.unmarshalCollection(response, "visitorInformationSuffixAndRecord", RequestEvent.class);
		
		return visitorInformationSuffixAndRecord;
		
	}
	
	@Override
	public List<RequestEvent> getVisitorInformationBySuffix(String entryType, String suffix,
			Date start, Date end) {
		
		// Unlike the record-based visitor queries, this one sends no record key, only entryType
		// and suffix.
		Message request = createRequest("getVisitorInformationBySuffix");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setString("entryType", entryType);
		request.getBody().setString("suffix", suffix);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RequestEvent> visitorInformationSuffix = (List<RequestEvent>) m_marshaller.unmarshalCollection(response, "visitorInformationSuffix", RequestEvent.class);
		
		return visitorInformationSuffix;
	}

	@Override
	public List<String> getSuffixes(Date start, Date end) {
		
		// The result is unmarshalled with String.class, so each element is a plain suffix string
		// rather than a DomainSuffix.
		Message request = createRequest("getSuffixes");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		// The reply key suffixes is shared with no other method.
		List<String> suffixes = (List<String>) m_marshaller.unmarshalCollection(response, "suffixes", String.class);
		
		return suffixes;
	}

	@Override
	public List<RecordCount> getEachSuffixCount(String suffix, String entryType,
			String recordType, Date start, Date end) {
		
		Message request = createRequest("getEachSuffixCount");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setString("suffix", suffix);
		request.getBody().setString("entryType", entryType);
		request.getBody().setString("recordType", recordType);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		List<RecordCount> eachSuffixCount = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "eachSuffixCount", RecordCount.class);
		
		return eachSuffixCount;
		
	}

	@Override
	public List<DomainSuffix> getDomainSuffix() {
		
		// This request carries no parameters; the body is left as createRequest built it.
		Message request = createRequest("getDomainSuffix");
		
		MessageBody response = sendRequest(request).getBody();
		
		List<DomainSuffix> domainSuffix = (List<DomainSuffix>) m_marshaller.unmarshalCollection(response, "domainSuffix", DomainSuffix.class);
		
		return domainSuffix;
	}

	@Override
	public void deleteSuffixEntry(int id) {
		
		Message request = createRequest("deleteSuffixEntry");
		
		// The id is boxed with Integer.valueOf and written by the marshaller under deleteSuffix,
		// unlike updateSuffixEntry, which writes it with setInt under id.
		m_marshaller.marshal(request.getBody(), "deleteSuffix", Integer.valueOf(id));
		
		// The reply is discarded, so the caller gets nothing back to confirm the delete.
		sendRequest(request);
		
	}

	@Override
	public void addSuffixEntry(String suffix, String language, String description) {
		
		Message request = createRequest("addSuffixEntry");
		
		request.getBody().setString("suffix", suffix);
		request.getBody().setString("language", language);
		request.getBody().setString("description", description);
		
		// getBody is called but its result is dropped; nothing in the reply is read.
		sendRequest(request).getBody();
		
	}
	
	@Override
	public void updateSuffixEntry(int id, String suffix, String language,
			String description) {
		
		Message request = createRequest("updateSuffixEntry");
		
		// The id chooses which suffix entry the other three values replace.
		request.getBody().setInt("id", id);
		request.getBody().setString("suffix", suffix);
		request.getBody().setString("language", language);
		request.getBody().setString("description", description);
		
		// As with addSuffixEntry, the reply body is fetched and ignored.
		sendRequest(request).getBody();
		
	}

	@Override
	public List<RecordCount> getAllPeriodTotals(Date start, Date end) {
		
		Message request = createRequest("getAllPeriodTotals");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		// The totals are read under allPeriodTotals as RecordCount elements, in the order the
		// marshaller returns them.
		List<RecordCount> allPeriodTotals = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "allPeriodTotals", RecordCount.class);
		
		return allPeriodTotals;
	}

	@Override
	public List<RecordCount> getPeriodCount(String entryType, String recordType,
			Date start, Date end) {
		
		Message request = createRequest("getPeriodCount");
		
		long startDate = start.getTime();
		long endDate = end.getTime();
		
		request.getBody().setString("entryType", entryType);
		request.getBody().setString("recordType", recordType);
		request.getBody().setLong("start", startDate);
		request.getBody().setLong("end", endDate);
		
		MessageBody response = sendRequest(request).getBody();
		
		// Both filters are sent as strings, the same way getEachSuffixCount sends them.
		List<RecordCount> periodCount = (List<RecordCount>) m_marshaller.unmarshalCollection(response, "periodCount", RecordCount.class);
		
		return periodCount;
	}
	
	@Override
	public boolean logSymweblogEvents(List<SymweblogEvent> events) {
		
		Message request = createRequest("logSymweblogEvents");

		// The whole event list is marshalled into the body under events, with SymweblogEvent given
		// as the element type.
		m_marshaller.marshalCollection(request.getBody(), "events", events, SymweblogEvent.class);
		
		MessageBody response = sendRequest(request).getBody();
		
		// The result is the reply's status flag, read with false supplied as the default value.
		return response.getBoolean("status", false);
	}

	/**
	 * Returns whichever marshaller is current, so a caller sees the one installed by setMarshaller
	 * if it was called.
	 */
	public Marshaller getMarshaller() {
		return m_marshaller;
	}

	/**
	 * Every method reads this field at call time, so a marshaller set here is used for all later
	 * requests and for unmarshalling their replies.
	 */
	public void setMarshaller(Marshaller m_marshaller) {
		this.m_marshaller = m_marshaller;
	}

	/**
	 * Starts as a SymweblogMarshaller; Java runs field initializers at construction whatever their
	 * position in the class, so the methods above never see it unset unless setMarshaller is given
	 * null.
	 */
	private Marshaller m_marshaller = new SymweblogMarshaller();

	/**
	 * Overrides the ClientSupport hook to report this client's service type.
	 */
	@Override
	protected ServiceType getServiceType() {
		// Always SYMWEBLOG, whichever method is called.
		return ServiceType.SYMWEBLOG;
	}

}
