package com.taltalix.service.ws.client;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.util.Date;

/**
 * Provides an EGO client class for time related information.
 * 
 * 
 */
public class TimeClient extends ClientSupport
{
	private DefaultMarshaller m_timeMarshaller;

	public TimeClient()
	{
		m_timeMarshaller = new DefaultMarshaller();
	}

	/**
	 * Gets the configured service type to get the version number from.
	 */
	@Override
	protected ServiceType getServiceType()
	{
		return ServiceType.EGO;
	}

	/**
	 * Retrieve server timestamp.
	 * 
	 * @return server timestamp
	 */
	public Date getTime()
	{
		Message request = createRequest("getTime");
		MessageBody response = sendRequest(request).getBody();
		return m_timeMarshaller.unmarshal(response, "time", Date.class);
	}
}
