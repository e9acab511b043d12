/*
 * Sends a record-history query to the remote service and decodes the reply. findChanges builds a
 * request with the inherited createRequest, writes the query into its body under "query", sends it
 * with sendRequest, and reads the "resultSet" field of the response body. The marshaller comes
 * from the record-history marshalling setup once per instance, and tests can replace it.
 */
package com.taltalix.record.history.client;

import com.google.common.annotations.VisibleForTesting;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.RecordHistoryManager;
import com.taltalix.record.history.RecordHistoryQuery;
import com.taltalix.record.history.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.VersionedClientSupport;
import com.taltalix.sky.common.query.ResultSet;

public class ClientRecordHistoryManager
    extends VersionedClientSupport
    implements RecordHistoryManager
{
    private Marshaller marshaller = Marshalling.newMarshaller();
    
    @Override
    public ServiceType getServiceType()
    {
        return ServiceType.RECORD_HISTORY;
    }
    
    @Override
    public boolean isAvailable()
    {
        // Availability is reported unconditionally, without contacting the service.
        return true;
    }
    
    @VisibleForTesting
    void setMarshaller(Marshaller m)
    {
        marshaller = m;
    }
    
    @Override
    public ResultSet<Change> findChanges(RecordHistoryQuery query)
    {
        Message request = createRequest("findChanges");
        marshaller.marshal(
            request.getBody(),
            "query",
            query,
            RecordHistoryQuery.class);
        Message response = sendRequest(request);
        // Only the raw ResultSet class is passed here; the element type comes from the type token
        // that the marshaller registers for ResultSet.
        return marshaller.unmarshal(
            response.getBody(),
            "resultSet",
            ResultSet.class);
    }
}
