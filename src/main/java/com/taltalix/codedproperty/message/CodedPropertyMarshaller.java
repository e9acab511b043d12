/*
 * Base for coded property marshallers. It keeps the CodedPropertyType a subclass passes to the
 * constructor and returns it from getType, and it declares abstract collection marshal and
 * unmarshal methods that each subclass implements for its own property type T.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.util.Collection;

public abstract class CodedPropertyMarshaller<T extends CodedProperty> extends DefaultMarshaller
{
	private CodedPropertyType type;
	
	public CodedPropertyMarshaller( CodedPropertyType type )
	{
		this.type = type;
	}
	
	@SuppressWarnings("rawtypes")
	public CodedPropertyMarshaller<CodedProperty> getNewInstance()
	{
		return null;
	}

	public abstract void marshalCollection( MessageBody body, String name, Collection<T> properties ) throws MessageException;

	public abstract Collection<T> unmarshalCollection( MessageBody body, String name ) throws MessageException;
	
	public CodedPropertyType getType()
	{
		return type;
	}
}
