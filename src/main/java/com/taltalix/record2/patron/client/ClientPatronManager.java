/*
 * Client side of the patron record service, answering lookups by sending remote requests under the
 * PATRON_RECORD service type. Each remote call builds a request named after the method and
 * marshals its arguments into the request body. It then sends the request and reads named fields
 * back from the response body. Opt-in status travels as the strings "true", "false" or "null", so
 * a missing Boolean can make the round trip.
 */
package com.taltalix.record2.patron.client;

import com.taltalix.ptype.PatronType;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.patron.PatronKey;
import com.taltalix.record2.patron.PatronRecordManager;
import com.taltalix.record2.patron.message.PatronMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

public class ClientPatronManager extends ClientSupport implements PatronRecordManager {

	private PatronMarshaller m_marshaller = new PatronMarshaller();
	
	/**
	 * Constructor
	 */	
	public ClientPatronManager() {
	}
	
	/* (non-Javadoc)
	 * @see com.taltalix.service.ws.client.ClientSupport#getServiceType()
	 */
	@Override
	protected ServiceType getServiceType() {
		return ServiceType.PATRON_RECORD;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.service.ws.client.ClientSupport#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#createKey(int)
	 */
	@Override
	public PatronKey createKey(int recordNumber) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#getPatronType(com.taltalix.record2.patron.PatronKey)
	 */
	@Override
	public PatronType getPatronType(PatronKey patronKey) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#getBarcode(int)
	 */
	@Override
	public String getBarcode(int recordNumber) {
		// The recordNumber is marshalled under the same name the method uses, so the request body
		// carries one named field.
		Message request = createRequest("getBarcode");
		m_marshaller.marshal(request.getBody(), "recordNumber", recordNumber);
		
		Message response = sendRequest(request);
		// When the response carries no barcode field, the caller gets the empty string from this
		// default rather than null.
		String barcode = response.getBody().getString("barcode", "");
		return barcode;
	}
	
	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#isPatronOptedIn(com.taltalix.record2.RecordKey)
	 */
	@Override
	public Boolean isPatronOptedIn(RecordKey recordKey) {
		Message request = createRequest("isPatronOptedIn");
		m_marshaller.marshal(request.getBody(), "recordKey", recordKey.toString());
		
		Message response = sendRequest(request);
		Boolean optIn = null;
		// Only the exact strings "true" and "false" map to a value. Anything else, including the
		// empty default, leaves optIn null.
		String s = response.getBody().getString("optIn", "");
		if (s.equals("false")) {
			optIn = false;
		} else if (s.equals("true")) {
			optIn = true;
		}
		
		return optIn;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.patron.PatronRecordManager#updatePatronOptStatus(com.taltalix.record2.RecordKey, java.lang.Boolean)
	 */
	@Override
	public void updatePatronOptStatus(RecordKey recordKey, Boolean optIn) {
		Message request = createRequest("updatePatronOptStatus");
		m_marshaller.marshal(request.getBody(), "recordKey", recordKey.toString());
		// A null optIn is sent as the literal "null", which the reading side treats as neither
		// "true" nor "false". For example, Boolean.FALSE is sent as "false" and null is sent as
		// "null".
		String s = "null";
		if (optIn != null) {
			s = (optIn.booleanValue() == false) ? "false" : "true";
		}
		m_marshaller.marshal(request.getBody(), "optIn", s);
		sendRequest(request);
	}

}
