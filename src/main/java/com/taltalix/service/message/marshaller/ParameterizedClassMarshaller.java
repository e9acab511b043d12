package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.lang.reflect.Type;

/**
 * Base interface for marshaller classes that are able to
 * marshal/unmarshal parameterized classes of a specific type.
 *
 * @param <T>  The type of class this marshaller is able to
 *   marshal/unmarshal.
 * 
 * @see ClassMarshaller
 */
public interface ParameterizedClassMarshaller<T> extends ClassMarshaller<T> {
	
	/**
	 * Unmarshals an object of the specified, parameterized class from the 
	 * given message body.
	 * 
	 * @param body   The message body.
	 * @param name   The name of the object property.
	 * @param params The type parameters of the object.
	 * 
	 * @return The object, or null if the object does not exist in the messagebody.
	 */	
	public T unmarshalClass(MessageBody body, String name, Type[] params) 
			throws MessageException;
	
}
