/*
 * Client side of the holdutil service that turns report calls into request messages and decodes
 * the replies. Each remote method builds a request named after the operation with createRequest,
 * fills its body through the marshaller field or through the body's own setters, sends it with
 * sendRequest and reads one named field back from the response body. The report methods share one
 * flow: startReport yields an id, and populateReport, progressReport, countsForReport,
 * rowsForReport, changePickupDate and deleteReport each send that id under the "id" key.
 */
package com.taltalix.holdutil.client;

import com.google.common.base.Optional;
import com.taltalix.holdutil.HoldCounts;
import com.taltalix.holdutil.HoldId;
import com.taltalix.holdutil.HoldRemoved;
import com.taltalix.holdutil.HoldView;
import com.taltalix.holdutil.HoldscanEntry;
import com.taltalix.holdutil.HoldshelfEntry;
import com.taltalix.holdutil.HoldutilManager;
import com.taltalix.holdutil.LimitCriteria;
import com.taltalix.holdutil.ProgressCounts;
import com.taltalix.holdutil.message.HoldutilMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.VersionedClientSupport;

import java.util.Collection;
import java.util.Date;

/**
 * ClientHoldutilManager is a client-side implementation of the HoldUtilManager interface.
 * This implementation just forwards the calls to the server-side implementation.
 */

public class ClientHoldutilManager extends VersionedClientSupport implements HoldutilManager {
	/**
	 * Converts the holdutil argument and result types to and from message bodies. The JSON-encoded
	 * types such as LimitCriteria, HoldCounts and HoldView can only be handled because
	 * HoldutilMarshaller registers them.
	 */
	private Marshaller marshaller;

	public ClientHoldutilManager() {
		// Each client gets its own marshaller, and it is set here before any remote method can use
		// it.
		marshaller = new HoldutilMarshaller();
	}

	/**
	 * getServiceType returns the holdutil service type.
	 */

	@Override
	protected ServiceType getServiceType() {
		return ServiceType.HOLDUTIL;
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	@Override
	public HoldshelfEntry findHoldshelfEntry(RecordKey patron, RecordKey item) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public HoldRemoved findCancelledHold(RecordKey patron, RecordKey item) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldRemoved> findCancelledHolds(RecordKey patron) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public boolean updateHoldshelfEntry(HoldshelfEntry h) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void removeAllFromHoldshelf(String holdshelfType) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldshelfEntry> getHoldshelfExpireList(String holdshelfType, int portNum, Date expDate,
			boolean doClear) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldshelfEntry> getHoldshelfExpireList(String holdshelfType, String location, Date expDate,
			boolean doClear) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldshelfEntry> getAllFromHoldshelf(String holdshelfType) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldshelfEntry> uploadHoldshelfBatch(Collection<HoldshelfEntry> entries) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public int getHoldshelfCount(String holdshelfType) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public HoldscanEntry findHoldscanEntry(RecordKey patron, RecordKey rec, Date d) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public boolean updateHoldscanEntry(HoldscanEntry h) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldscanEntry> findHoldscanEntries(RecordKey rec) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Collection<HoldscanEntry> getAllHoldscanEntries() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void removeAllFromHoldscan() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void uploadHoldscanBatch(Collection<HoldscanEntry> entries) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public int getHoldshelfCount(String holdshelfType, String statusTypes, int ploc) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public int getHoldshelfCount(String holdshelfType, String statusTypes, String limLoc) {
		throw new UnsupportedOperationException("not implemented");
	}

	// remote report methods

	/**
	 * oldestHoldPlacedDate returns the 'oldest' hold placed date.
	 */

	@Override
	public Date oldestHoldPlacedDate() {
		// The operation name is the only content of this request; the body carries no arguments.
		Message request = createRequest("oldestHoldPlacedDate");

		Message response = sendRequest(request);

		// The answer is read from the "date" field of the response body and converted to a Date by
		// the marshaller.
		return marshaller.unmarshal(response.getBody(), "date", Date.class);
	}

	/**
	 * startReport sends the LimitCriteria to the remote server and returns the id of the
	 * report, which is passed to the other report methods.
	 */

	@Override
	public String startReport(LimitCriteria criteria) {
		Message request = createRequest("startReport"); 
		// The criteria travel as a single "limitCriteria" entry, encoded by the JSON class
		// marshaller that HoldutilMarshaller registers for LimitCriteria.
		marshaller.marshal(request.getBody(), "limitCriteria", criteria);

		Message response = sendRequest(request);
		// The returned id is the handle that every later report call sends back, up to and
		// including deleteReport.
		return marshaller.unmarshal(response.getBody(), "id", String.class);
	}

	/**
	 * populateReport asks the remote server to populate the report, with an optional limit
	 * and offset, and returns the total.
	 */

	@Override
	public int populateReport(String reportId, Optional<Integer> limitOpt, Optional<Integer> offsetOpt) {
		Message request = createRequest("populateReport");
		marshaller.marshal(request.getBody(), "id", reportId);
		// Limit and offset are optional. When one is absent its key is left out of the body
		// entirely rather than sent as an empty value, so a call with two absent Optionals sends
		// only the id.
		if (limitOpt.isPresent()) {
			marshaller.marshal(request.getBody(), "limit", limitOpt.get());
		}
		if (offsetOpt.isPresent()) {
			marshaller.marshal(request.getBody(), "offset", offsetOpt.get());
		}

		Message response = sendRequest(request);
		// If the response has no "total" entry the default 0 is returned, so a missing total looks
		// the same as an empty report.
		return response.getBody().getInt("total", 0);
	}

	/**
	 * progressReport returns the progress counts of the report.
	 */

	@Override
	public ProgressCounts progressReport(String reportId) {
		Message request = createRequest("progressReport");
		marshaller.marshal(request.getBody(), "id", reportId);

		Message response = sendRequest(request);
		// The counts come back as one JSON-encoded ProgressCounts under the "progressCounts" key.
		return marshaller.unmarshal(response.getBody(), "progressCounts", ProgressCounts.class);
	}

	/**
	 * countsForReport returns the hold counts of the report.
	 */

	@Override
	public HoldCounts countsForReport(String reportId) {
		Message request = createRequest("countsForReport");

		marshaller.marshal(request.getBody(), "id", reportId);

		Message response = sendRequest(request);
		// The reply's "counts" entry is decoded by the JSON class marshaller registered for
		// HoldCounts.
		return marshaller.unmarshal(response.getBody(), "counts", HoldCounts.class);
	}

	/**
	 * rowsForReport returns the requested, sorted view of hold info from the report.
	 */

	@Override
	public Collection<HoldView> rowsForReport(String reportId, int start, int size, int sortedBy, boolean sortAscending) {
		Message request = createRequest("rowsForReport");

		// Unlike the other report methods, the paging and sort arguments are written with the
		// body's typed setters instead of the marshaller, each under its own key. sortedBy is
		// passed on as a plain int with no check here.
		MessageBody body = request.getBody();
		body.setString("id", reportId);
		body.setInt("start", start);
		body.setInt("size", size);
		body.setInt("sortedBy", sortedBy);
		body.setBoolean("sortAscending", sortAscending);

		Message response = sendRequest(request);
		// The reply holds a collection under "views", and each element is decoded as a HoldView by
		// the JSON marshaller registered for that class.
		return marshaller.unmarshalCollection(response.getBody(), "views", HoldView.class);
	}

	/**
	 * deleteReport asks the remote server to delete the report.
	 */

	@Override
	public void deleteReport(String reportId) {
		Message request = createRequest("deleteReport");
		marshaller.marshal(request.getBody(), "id", reportId);
		// Only the request matters here; the response is not read.
		sendRequest(request);
	}

	/**
	 * Sends the report id, the holds to change and the new pickup date, and returns how many holds
	 * the server reported as changed.
	 */
	@Override
	public int changePickupDate(String reportId, Collection<HoldId> ids, Date newPickupDate) {
		Message request = createRequest("changePickupDate");
		MessageBody body = request.getBody();

		marshaller.marshal(body, "id", reportId);
		// Each HoldId is encoded with the JSON class marshaller that HoldutilMarshaller registers
		// for HoldId, so that type has to stay registered there.
		marshaller.marshalCollection(body, "holdIds", ids, HoldId.class);
		marshaller.marshal(body, "newPickupDate", newPickupDate);

		Message response = sendRequest(request);
		// A response without "successCnt" yields 0, the same value as a call that changed nothing.
		return response.getBody().getInt("successCnt", 0);
	}

}
