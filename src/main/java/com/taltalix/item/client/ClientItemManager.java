/*
 * Implements the item manager as a client of a remote service. Each working call creates a named
 * request through ClientSupport, fills its body, sends it and reads values from the response body.
 * The shared Marshaller converts keys and result collections to and from message bodies, so
 * replacing it through setMarshaller changes how every marshalled call encodes and decodes.
 */
package com.taltalix.item.client;

import com.taltalix.item.ItemCircEvent;
import com.taltalix.item.ItemDimension;
import com.taltalix.item.Manager;
import com.taltalix.item.message.Marshaller;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.Date;

public class ClientItemManager extends ClientSupport implements Manager
{
	public ClientItemManager()
	{
	}

   	public Marshaller getMarshaller()
	{
		return m_marshaller;
	}

	public void setMarshaller(Marshaller m_marshaller)
	{
		this.m_marshaller = m_marshaller;
	}

	/**
	 * The field starts with a default Marshaller, so calls work without setMarshaller being called
	 * first.
	 */
	private  Marshaller m_marshaller = new Marshaller();


	public Collection <ItemDimension> getItemDimensionData ( Date lasttimestamp, Date currentRun, long lLastToken, int nPageSize)
	{
		Message request = createRequest("getItemDimensionData");
		MessageBody body = request.getBody();

		// Both dates travel as epoch milliseconds, and a null lasttimestamp or currentRun throws
		// NullPointerException before any request is sent.
		long t = lasttimestamp.getTime();
		body.setLong("lastrun", t);

		body.setLong("lasttoken", lLastToken);

		body.setLong("currentrun", currentRun.getTime());
		body.setInt("pagesize", nPageSize);

		MessageBody response = sendRequest(request).getBody();
		// The result items are read from the "itemdimensions" entry of the response body.
		Collection<ItemDimension> items = m_marshaller.unmarshalCollection(
				response,
				"itemdimensions",
				ItemDimension.class);
		return items;


	}


	public Date getCurrentTimestamp ( )
	{
		Message request = createRequest("getCurrentTimestamp");

		MessageBody response = sendRequest(request).getBody();
		// A real timestamp of exactly -1 ms, one millisecond before the epoch, is therefore also
		// returned as null.
		long t = response.getLong("timestamp", -1);
		// -1 means the server sent no timestamp
		if (t == -1 )
			return null;
		else 
		{
			Date timestamp = new Date(t);
			return timestamp;
		}

	}


    public boolean isEnabled()
    {
        return super.isEnabled( );
    }

	public String getBarcode( RecordId recid ) {return null;}
	public String getTitle( RecordId recid )   {return null;}

      public Collection<ItemDimension> getItemDimensionDataByIds( Collection<RecordId> recordIds ) {return null;}

     public Collection<RecordId> getItemIds ( Date lasttimestamp, Date currentRunTimestamp, long nLastToken, int nPagesize) {return null;}

	  public  Collection<ItemCircEvent> getHistoryForItem(RecordKey itemKey)
	  {
            Message request = createRequest("getHistoryForItem");
            // The key is marshalled under "itemKey", and the events are read back from "events" in
            // the response.
            m_marshaller.marshal(request.getBody(), "itemKey", itemKey);
            Message response = sendRequest(request);
            return m_marshaller.unmarshalCollection(response.getBody(), "events", ItemCircEvent.class);
        }

        public int getVolumeCountForItems(Collection<RecordKey> itemKeys) 
        {
            Message request = createRequest("getVolumeCountForItems");
		// The keys go out as a collection under "itemKeys", each marshalled as a RecordKey.
		m_marshaller.marshalCollection(request.getBody(), "itemKeys", itemKeys, RecordKey.class);

            Message response = sendRequest(request);

            // If the response has no "volumeCount" value, this returns 0.
            return response.getBody().getInt("volumeCount", 0);
        }

    @Override
    protected ServiceType getServiceType() {
          return ServiceType.ITEM;
    }

   }
