/*
 * Converts TransferMethod values to and from named string fields of a MessageBody, writing the
 * constant's name and reading it back with valueOf.
 */
package com.taltalix.collectionagency.message;

import com.taltalix.collectionagency.TransferMethod;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class TransferMethodMarshaller extends ClassMarshallerBase<TransferMethod>
{
	@SuppressWarnings("unchecked")
	public TransferMethodMarshaller()
	{
		super(TransferMethod.class);
	}
	
	public TransferMethod unmarshalClass(MessageBody body, String name) throws MessageException
	{
		// An absent field becomes "", which valueOf rejects, so missing or unrecognised names such
		// as "s3" yield null instead of an exception.
		String method = body.getString(name, "");
		
		try
		{
			return TransferMethod.valueOf(method);
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}
	
	public void marshalClass(MessageBody body, String name, TransferMethod transferMethod) throws MessageException
	{
		// Writing name() gives the exact string valueOf expects, so the value reads back
		// unchanged.
		body.setString(name, transferMethod.name());
	}
}
