/*
 * Builds request headers that carry the given service type and method name, an origin made from
 * the default builder with the id set by useOriginId, and a sequence id. The sequence counter
 * belongs to the instance, so all callers of one factory share a single rising sequence.
 */
package com.taltalix.service.ws.client;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.MessageHeader;
import com.taltalix.service.message.MessageOrigin;
import com.taltalix.service.message.MessageType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default message header creation class.
 * 
 * 
 */
public class DefaultMessageHeaderFactory implements MessageHeader.Factory
{
	private final AtomicInteger sequenceId;
	private MessageOrigin.Builder originBuilder;
	private String originId;

	/**
	 * Constructor for default message header factory.
	 */
	public DefaultMessageHeaderFactory()
	{
		this.originBuilder = MessageOrigin.defaultBuilder();
		// The first header gets sequence id "5000", the next "5001", and so on, one step per
		// newHeader call.
		this.sequenceId = new AtomicInteger(5000);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void useOriginId(String id)
	{
		this.originId = id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized MessageHeader newHeader(ServiceType serviceType, String methodName)
	{
		// originId stays null until useOriginId is called, and that null is what forId receives.
		return new MessageHeader.Builder().forMessageType(MessageType.REQUEST).forServiceType(serviceType).forMethodNamed(methodName).from(
				this.originBuilder.forId(this.originId).build()).withSequenceId(this.getSequenceId()).build();
	}

	private String getSequenceId()
	{
		return String.valueOf(this.sequenceId.getAndIncrement());
	}
}
