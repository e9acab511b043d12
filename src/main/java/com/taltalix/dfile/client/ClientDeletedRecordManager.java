/*
 * Client-side proxy for deleted-record operations. Each supported call builds a named request
 * through ClientSupport, fills its body with string fields or marshalled values, sends it, and
 * unmarshals the response body with one shared DeletedRecordMarshaller. Optional arguments become
 * body fields only when they are present. Persisting a single record is not done through this
 * class and throws.
 */
package com.taltalix.dfile.client;

import com.google.common.base.Optional;
import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.dfile.DeletedRecordManager;
import com.taltalix.dfile.DeletedRecordResult;
import com.taltalix.dfile.message.DeletedRecordMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.Date;

public class ClientDeletedRecordManager extends ClientSupport implements DeletedRecordManager {
	/**
	 * Holds no per-call state, so every method reuses it to turn collections, dates and results
	 * into message bodies and back.
	 */
	private DeletedRecordMarshaller m_marshaller = new DeletedRecordMarshaller();
	
	@Override
	public boolean isEnabled()
	{
		// The enabled flag comes from the delrec_valid_hours setting, read as a boolean with false
		// passed as the default.
		return ServiceConfig.EOs.getBoolean("delrec_valid_hours",false);	
	}
	
	@Override
	public Collection<RecordKey> getRecordsFor(String token) {
		// Delegates with an absent user, so the request carries only the token.
		return getRecordsFor(token, Optional.<String>absent());
	}
	@Override
	public Collection<RecordKey> getRecordsFor(String token, Optional<String> username) {
		Message request = createRequest("getDeletedRecordsFor");
		request.getBody().setString("token", token);
		// deluser is added only when a user is given; absent means the body has no such key at
		// all, not an empty value.
		if ( username.isPresent() ) {
			request.getBody().setString("deluser", username.get());
		}
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollection(response.getBody(), "recordKeys", RecordKey.class);
	}

	@Override
	public DeletedRecordResult persistRecord(RecordKey recordKey, String token, Optional<String> username) {
		throw new UnsupportedOperationException("Not implemented on purpose - called instead from DfileManager.deleteRecord()!!!");
	}

	@Override
	public DeletedRecordResult purgeRecords(Date olderThanDate) {
		// Passing every optional as absent leaves olderThanDate as the only field in the request.
		return purgeRecords( olderThanDate, Optional.<Collection<RecordKey>>absent(), 
				                            Optional.<String>absent(), 
				                            Optional.<String>absent() );
	}

	@Override
	public DeletedRecordResult purgeRecords(Date olderThanDate, 
			                                                  Optional<Collection<RecordKey>> recordKeys, 
			                                                  Optional<String> token, 
			                                                  Optional<String> username ) {
		Message request = createRequest("purgeDeletedRecords");
		if ( token.isPresent() ) {
			request.getBody().setString("token", token.get());
		}
		if ( username.isPresent() ) {
			request.getBody().setString("deluser", username.get());
		}
		if ( recordKeys.isPresent() ) {
			m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys.get(), RecordKey.class);
		}
		// The cutoff date is always sent, unlike the three optional fields above. For example, a
		// call with a token but no user and no keys sends just token and olderThanDate.
		m_marshaller.marshalDate(request.getBody(), "olderThanDate", olderThanDate);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalDeletedRecordResult(response.getBody());
	}

	@Override
	public DeletedRecordResult restoreRecords(String token)	{
		Message request = createRequest("restoreDeletedRecords");
		request.getBody().setString("token", token);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalDeletedRecordResult(response.getBody());
	}

	@Override
	protected ServiceType getServiceType() {
		return ServiceType.DFILE;
	}
}
