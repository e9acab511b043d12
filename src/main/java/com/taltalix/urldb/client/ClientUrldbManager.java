/*
 * Client-side UrldbManager that forwards each call to the URLDB service as a message. Every method
 * follows the same order: createRequest with the operation name, fill the request body from the
 * arguments, sendRequest, then read the reply body. Objects and collections pass through the one
 * marshaller, which both encodes requests and decodes replies, while simple values go straight
 * into the body. Calls that return nothing do not read the reply contents.
 */
package com.taltalix.urldb.client;

import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.urldb.Entry;
import com.taltalix.urldb.UrlAddress;
import com.taltalix.urldb.UrldbEvent;
import com.taltalix.urldb.UrldbManager;
import com.taltalix.urldb.message.UrldbMarshaller;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClientUrldbManager extends ClientSupport implements UrldbManager
{
    public ClientUrldbManager()
    {
    }

    public List<String> findURLsForRecordKey(RecordKey recordKey)
    {
        Message request = createRequest( "findURLsForRecordKey" );
        
        // The record key travels as two fields, its type as text and its number as an int; a null
        // recordKey fails here before anything is sent.
        String rType = recordKey.getRecordType().toString();
    	int rNumber = recordKey.getRecordNumber();
        request.getBody().setString( "recordKey.recordType", rType );
        request.getBody().setInt( "recordKey.recordNumber", rNumber );
        
        MessageBody response = sendRequest( request ).getBody();
        // Raw cast: the decoded collection is handed back as a List of the String elements the
        // marshaller produced.
        return (List) m_marshaller.unmarshalCollection( response, "urlsForRecordKey", String.class );
    }

    public void updateURL(String oldUrl, String newUrl)
    {
        Message request = createRequest( "updateURL" );
        
        request.getBody().setString( "oldURL", oldUrl );
        request.getBody().setString( "newURL", newUrl );
         
        // The reply body is fetched but not used, as this method has no result.
        sendRequest( request ).getBody();
    }

    public void updateURLsForRecordKey(RecordKey recordKey, List<String> urls)
    {
        Message request = createRequest( "updateURLsForRecordKey" );

        String rType = recordKey.getRecordType().toString();
    	int rNumber = recordKey.getRecordNumber();
        request.getBody().setString( "recordKey.recordType", rType );
        request.getBody().setInt( "recordKey.recordNumber", rNumber );

        // The whole list is sent under the single key urls, next to the two record key fields.
        request.getBody().setStrings( "urls", urls );
         
        sendRequest( request ).getBody();
    }

    public void deleteURLsForRecordKey(RecordKey recordKey)
    {
        Message request = createRequest( "deleteURLsForRecordKey" );

        String rType = recordKey.getRecordType().toString();
    	int rNumber = recordKey.getRecordNumber();
        request.getBody().setString( "recordKey.recordType", rType );
        request.getBody().setInt( "recordKey.recordNumber", rNumber );
         
        sendRequest( request ).getBody();
    }

    public List<String> getUncheckedAndOldestURLs(int nCount, String worker)
    {
        Message request = createRequest( "getUncheckedAndOldestURLs" );
        
        // The count and worker name are sent as given, with no checks on this side.
        request.getBody().setInt( "count", nCount );
        request.getBody().setString( "worker", worker );
        
        MessageBody response = sendRequest( request ).getBody();
        return (List) m_marshaller.unmarshalCollection( response, "uncheckedAndOldestURLs", String.class );
    }

    public boolean updateResponse(String url, int responseCode, String location)
    {
        Message request = createRequest( "updateResponse" );
        
        request.getBody().setString( "url", url );
        request.getBody().setInt( "responseCode", responseCode );
        request.getBody().setString( "location", location );
        
        MessageBody response = sendRequest( request ).getBody();
        // A reply without a status field counts as failure, because false is the default passed
        // here.
        return response.getBoolean( "status", false );
    }

    public boolean releaseWorkers(String worker)
    {
        Message request = createRequest( "releaseWorkers" );
        request.getBody().setString( "worker", worker );
        
        MessageBody response = sendRequest( request ).getBody();
        return response.getBoolean( "status", false );
    }

    public Date getLastUpdate()
    {
        Message request = createRequest( "getLastUpdate" );

        Message response = sendRequest( request );
        // Unlike most methods, the full message is kept and its body is read in the unmarshal
        // call.
        return m_marshaller.unmarshal( response.getBody(), "lastUpdate", Date.class );
    }

    public int getErrorCount()
    {
        Message request = createRequest( "getErrorCount" );
        
        MessageBody response = sendRequest( request ).getBody();
        // The decoded value is unboxed, so the reply must carry an errorCount value.
        return m_marshaller.unmarshal( response, "errorCount", int.class ).intValue();
    }

    public Map<String,String> getResponseStats()
    {
        Message request = createRequest( "getResponseStats" );
        
        MessageBody response = sendRequest( request ).getBody();
        // Map values are decoded as Strings to match the Map<String,String> result.
        return m_marshaller.unmarshalMap( response, "responseStats", String.class );
    }

    public List<UrlAddress> getUrlAddressForResponseType(int responseCode)
    {
        Message request = createRequest( "getUrlAddressForResponseType" );
        
        request.getBody().setInt( "responseCode", responseCode );
        
        MessageBody response = sendRequest( request ).getBody();
        // Elements are decoded as UrlAddress and returned through a raw cast.
        List<UrlAddress> unmarshalledAddress = (List) m_marshaller.unmarshalCollection( response, "responseAddressList", UrlAddress.class );
        return unmarshalledAddress;
    }

    public List<Entry> getBlockList()
    {
        Message request = createRequest( "getBlockList" );
        
        MessageBody response = sendRequest( request ).getBody();
        // Each decoded element is typed as Entry, so callers see the interface rather than a
        // concrete class.
        List<Entry> unmarshalledBlocks = (List) m_marshaller.unmarshalCollection( response, "blockList", Entry.class );
        return unmarshalledBlocks;
    }

    public void deleteBlockPatterns(Entry entry)
    {
        Message request = createRequest( "deleteBlockPatterns" );
        
        // A single entry is encoded under the key deletePatterns, and the reply is not read.
        m_marshaller.marshal( request.getBody(), "deletePatterns", entry );
        
        sendRequest( request );
    }

    public void addBlockPatterns(List<? extends Entry> patterns)
    {
        Message request = createRequest( "addBlockPatterns" );
        
        // Each pattern is encoded as an Entry, whatever its concrete class.
        m_marshaller.marshalCollection( request.getBody(), "patterns", patterns, Entry.class );
        
        sendRequest( request );
    }

    public void updateBlockPatterns(Entry entry)
    {
        Message request = createRequest( "updateBlockPatterns" );
        
        // The entry goes under the key entry, unlike deletion, which uses deletePatterns.
        m_marshaller.marshal( request.getBody(), "entry", entry );
        
        sendRequest( request );
    }

    public boolean logUrldbEvents(List<UrldbEvent> list)
    {
        Message request = createRequest( "logUrldbEvents" );
        
        // Events are encoded as UrldbEvent; the result comes from the reply's status field, false
        // if absent.
        m_marshaller.marshalCollection( request.getBody(), "events", list, UrldbEvent.class );
        
        MessageBody response = sendRequest( request ).getBody();
        return response.getBoolean( "status", false );
    }

    public List<UrlAddress> getUrlAddress()
    {
        Message request = createRequest( "getUrlAddress" );
        
        MessageBody response = sendRequest( request ).getBody();
        // Same decoding as getUrlAddressForResponseType, but read from the addressList key.
        List<UrlAddress> unmarshalledAddress = (List) m_marshaller.unmarshalCollection( response, "addressList", UrlAddress.class );
        return unmarshalledAddress;
    }

    public Marshaller getMarshaller()
    {
        return m_marshaller;
    }
    
    public void setMarshaller( Marshaller m_marshaller )
    {
        // The parameter shadows the field, hence this; a new marshaller changes how both later
        // requests and replies are coded.
        this.m_marshaller = m_marshaller;
    }

    /**
     * Initialised when the client is constructed, so every method can use it although it is
     * declared after them; defaults to UrldbMarshaller.
     */
    private Marshaller m_marshaller = new UrldbMarshaller();

    protected ServiceType getServiceType()
    {
        // Identifies this client's service as URLDB.
        return ServiceType.URLDB;
    }

}
