/*
 * Implements the record-link lookups as remote calls. Each method builds a request named after the
 * operation and marshals its arguments into the request body under fixed field names. It then
 * sends the request through the inherited versioned client support and reads the answer from the
 * response body. One marshaller per instance, built by Marshalling, handles both directions.
 */
package com.taltalix.record2.link.client;

import com.google.common.annotations.VisibleForTesting;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordLinkManager;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.link.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.VersionedClientSupport;

public class ClientRecordLinkManager extends VersionedClientSupport implements RecordLinkManager 
{

	// Here is some "old fashioned" marshalling ....

	private Marshaller marshaller = Marshalling.newMarshaller();

	/**
	 * Replaces the marshaller that both lookups use, so a test can check what gets written and
	 * read.
	 */
	@VisibleForTesting void setMarshaller (Marshaller m)	{	marshaller = m;	}

	@Override	public ServiceType getServiceType()	{ return ServiceType.RECORD_LINK;	}


	@Override
	public int countClassicLinksFor(RecordKey recordKey) 
	{
		Message request = createRequest("countClassicLinksFor");
		marshaller.marshal(request.getBody(), "recordKey", recordKey, RecordKey.class);
		Message response = sendRequest(request);

		// A response without a count field yields -1, which callers can tell apart from a real
		// count of zero.
		return response.getBody().getInt("count", -1); 
	}

	@Override
	public Iterable<RecordKey> findClassicLinksOfTypeFor(RecordKey recordKey, RecordType linkType) 
	{
        Message request = createRequest("findClassicLinksOfTypeFor");
        MessageBody requestBody = request.getBody();
        marshaller.marshal(requestBody, "recordKey", recordKey, RecordKey.class);
        marshaller.marshal(requestBody, "linkType", linkType, RecordType.class);

        Message response = sendRequest(request);
        // The matching keys come back as a collection of RecordKey values stored under the "links"
        // field.
        return marshaller.unmarshalCollection(response.getBody(), "links", RecordKey.class);
	}
}
