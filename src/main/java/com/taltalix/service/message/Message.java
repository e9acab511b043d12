/*
 * Defines a message as a header, a body and an optional fault. Messages are created only through
 * Builder, because Impl's constructor is private. The body is fixed once the message is built,
 * while the header can be replaced and the fault set later.
 */
package com.taltalix.service.message;

import com.google.common.base.Preconditions;

/**
 * Interface of a message data structure.
 * 
 *
 */
public interface Message
{
	/** Gets this Message instance's header (a {@link MessageHeader} instance).
	 * @return the Message object's header.
	 */
	public MessageHeader getHeader();
	public void replaceHeader(MessageHeader header);
	public MessageBody getBody();
    public MessageFault getFault();
    public void setFault(MessageFault fault);

    public static class Builder
    {
    	private MessageHeader header;
		private MessageBody body;
		public Builder withHeader(MessageHeader h) {
			header = h;
			return this;
		}
		public Builder withBody(MessageBody b) {
			body = b;
			return this;
		}
		public Message build() {
			// A missing body becomes an empty BasicMessageBody, so built messages never return a
			// null body. The header is not checked and may be null.
			if (body == null) body = new BasicMessageBody();
			return new Impl(header, body);
		}
    }
    
    /** An implementation of {@link MessageBody} suitable for basic
     * named parameter value retrieval operations.
     * @see MessageBodyImpl
     * 
     *
     */
    public static class BasicMessageBody extends MessageBodyImpl
    {
    	
    }
    
    public static class Impl implements Message
    {
    	private MessageHeader header;
		private final MessageBody body;
		private MessageFault fault;
    	
    	private Impl(MessageHeader header, MessageBody body) {
			this.header = header;
			this.body = body;
    	}
		@Override
		public MessageHeader getHeader() { return header; }
		@Override
		public void replaceHeader(MessageHeader newHeader) {
			// build accepts a null header, but replacement rejects null with
			// IllegalArgumentException.
			Preconditions.checkArgument(newHeader != null, "header must be specified");
			this.header = newHeader;
		}
		@Override
		public MessageBody getBody() { return body; }
		@Override
		public MessageFault getFault() { return fault; }
		@Override
		public void setFault(MessageFault f) { this.fault = f; }
		@Override
		public String toString()
		{
			// Uses the toString output of each part; a fault that was never set prints as null.
			return String.format("Message$Impl[header=%s,body=%s,fault=%s]",
					getHeader(),getBody(),getFault());
		}
	}
}
