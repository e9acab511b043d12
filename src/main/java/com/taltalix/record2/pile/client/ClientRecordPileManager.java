/*
 * Client side of the record pile service: each call builds a named request message with
 * createRequest, puts string fields in its body, sends it with sendRequest and reads typed values
 * from the reply body. Pile objects in replies are turned back into RecordPile instances by the
 * marshaller, which tests can replace through setMarshaller before making calls. No state besides
 * the marshaller is kept between calls.
 */
package com.taltalix.record2.pile.client;

import com.google.common.annotations.VisibleForTesting;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.RecordPileManager;
import com.taltalix.record2.pile.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.VersionedClientSupport;

public class ClientRecordPileManager extends VersionedClientSupport implements RecordPileManager {
	/**
	 * Defaults to the record pile message marshaller and is used only to decode piles from
	 * response bodies.
	 */
	private Marshaller marshaller = Marshalling.newMarshaller();
	
	@VisibleForTesting
	void setMarshaller(Marshaller m) {
		this.marshaller = m;
	}
	
	
	
	@Override
	public ServiceType getServiceType() {
		return ServiceType.RECORD_PILE;
	}
	

	public Iterable<? extends RecordPile> listSpecial() {
		Message request = createRequest("listSpecial");
		Message response = sendRequest(request);
		// The reply is expected to carry the piles as a collection under the key "piles".
		return marshaller.unmarshalCollection(response.getBody(), "piles", RecordPile.class);
	}

	@Override
	public RecordPile pileNamed(String name) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public int countFor(RecordPile pile) {
		Message request = createRequest("count");
		// Only the pile's name is sent, so the server finds the pile by name; a reply without a
		// "count" field reads as 0.
		request.getBody().setString("name", pile.name());
		Message response = sendRequest(request);
		return response.getBody().getInt("count", 0);
	}

	@Override
	public Iterable<RecordKey> recordKeysAfter(RecordPile pile,
			RecordKey recordKey, Integer limit) {
		throw new UnsupportedOperationException("not implemented");
	}

	public Iterable<RecordKey> unprocessedRecords(RecordPile pile,
			Integer limit) {
		throw new UnsupportedOperationException("not implemented");
	}

	public void markRecordsProcessed(RecordPile pile,
			Iterable<RecordKey> recordKeys) {
		throw new UnsupportedOperationException("not implemented");
	}

	public RecordPile newPile(boolean special, String description) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public RecordPile newPile(String description) {
		Message request = createRequest("newPile");
		request.getBody().setString("description", description);
		Message response = sendRequest(request);
		// The description is the only input sent; the created pile comes back under the key
		// "pile".
		return marshaller.unmarshal(response.getBody(), "pile", RecordPile.class);
	}

	@Override
	public void addRecordKeysTo(RecordPile pile, Iterable<RecordKey> recordKeys) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void addUsingSql(RecordPile pile, Runnable onCompletion,
			String... sqlQueries) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public boolean deleteByName(String name) {
		Message request = createRequest("delete");
		request.getBody().setString("name", name);
		Message response = sendRequest(request);
		// A reply lacking the "deleted" flag counts as not deleted.
		return response.getBody().getBoolean("deleted", false);
	}	
}
