/*
 * Client-side SymposiaSearchManager that turns each search call into a request message for the
 * SYMPOSIASEARCH service and reads the answer back. Each search method creates a named request
 * through the inherited createRequest and writes only its non-null arguments into the body under
 * string keys. It then sends the request with sendRequest and unmarshals the reply body's "result"
 * entry into an AwsSearchResult. The unmarshalling uses the one AwsSearchMarshaller built in the
 * constructor, and parent record ids are sent in the string form RecordIdParser produces.
 */
package com.taltalix.awssearch.symposia.client;

import com.taltalix.awssearch.AwsQuery;
import com.taltalix.awssearch.AwsSearchResult;
import com.taltalix.awssearch.SearchRange;
import com.taltalix.awssearch.SearchSlice;
import com.taltalix.awssearch.message.AwsSearchMarshaller;
import com.taltalix.awssearch.symposia.SymposiaSearchManager;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordIdParser;
import com.taltalix.record2.symposia.MemberKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collections;
import java.util.List;

public class ClientSymposiaSearchManager extends ClientSupport 
	implements SymposiaSearchManager
{
    private RecordIdParser m_idParser;
    private AwsSearchMarshaller m_marshaller;
    
    public ClientSymposiaSearchManager()
    {
        m_idParser = new RecordIdParser();
        m_marshaller = new AwsSearchMarshaller();
    }

    public boolean isEnabled()
    {
    	return super.isEnabled();
    }

    @Override
    public List<SearchSlice> getPublicSearchSlices()
    {
        Message request = createRequest("getPublicSearchSlices");
        MessageBody response = sendRequest(request).getBody();
        List<String> names = response.getStrings("names");
        if (names == null)
            return Collections.<SearchSlice>emptyList();

        throw new UnsupportedOperationException("getPublicSearchSlices not implemented yet");
    }

    /**
     * Calls the "searchPublic" operation. A null query, fmtQuery, reader, parent or range leaves
     * its keys out of the request, while isContentProSystem is written on every call.
     */
    @Override
    public AwsSearchResult searchPublic(AwsQuery query, MemberKey reader, RecordId parent,
    			SearchRange range, AwsQuery fmtQuery,boolean isContentProSystem)
    {
        Message messageRequest = createRequest("searchPublic");
        MessageBody request = messageRequest.getBody();

        if (query != null)
            request.setString("query", query.asString());
        if ( fmtQuery != null )
        	request.setString("fmtquery",fmtQuery.asString() );

        // Only the reader's record number is sent, not the whole key.
        if (reader != null)
            request.setInt("reader", reader.getRecordNumber());

        if (parent != null)
            request.setString("parent", m_idParser.format(parent));
        
        // start is sent for any non-null range, and end only for a bounded one, so an unbounded
        // range starting at 20 sends just start=20.
        if (range != null) {
            request.setInt("start", range.getStart());
            if (range.isBounded())
                request.setInt("end", range.getEnd());
        }
        
        request.setBoolean("isContentProSystem" , isContentProSystem);
        
        Message messageResponse = sendRequest(messageRequest);
        return m_marshaller.unmarshal(
            messageResponse.getBody(), "result", AwsSearchResult.class);
    }

    /**
     * Builds the same request as searchPublic but sends it as the "searchPublic2" operation, with
     * sortby added on every call; the value is passed through untouched, so its meaning is decided
     * by the service.
     */
    @Override
    public AwsSearchResult searchPublic2(AwsQuery query, MemberKey reader, RecordId parent, SearchRange range, 
    			AwsQuery fmtQuery, boolean isContentProSystem, int sortby)
    {
        Message messageRequest = createRequest("searchPublic2");
        MessageBody request = messageRequest.getBody();

        if (query != null)
            request.setString("query", query.asString());
        if ( fmtQuery != null )
        	request.setString("fmtquery",fmtQuery.asString() );

        if (reader != null)
            request.setInt("reader", reader.getRecordNumber());

        if (parent != null)
            request.setString("parent", m_idParser.format(parent));

        if (range != null) {
            request.setInt("start", range.getStart());
            if (range.isBounded())
                request.setInt("end", range.getEnd());
        }

        request.setBoolean("isContentProSystem" , isContentProSystem);
        request.setInt("sortby", sortby);

        Message messageResponse = sendRequest(messageRequest);
        return m_marshaller.unmarshal(
            messageResponse.getBody(), "result", AwsSearchResult.class);
    }

    protected ServiceType getServiceType()
    {
        return ServiceType.SYMPOSIASEARCH;
    }
}
