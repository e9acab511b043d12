package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.Convertable;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

/**
 * Marshaller that knows how to marshal/unmarshal an enum.  The enum is
 * marshalled by its name, or through a Convertable if one was given.
 */
public class EnumMarshaller2<T extends Enum<T>>
extends ClassMarshallerBase<T> {
	
	private Convertable<T> cov;
	/**
	 * Creates an EnumMarshaler for the specified enum class.
	 * 
	 * @param enumClass  The class of the enum.
	 */
	public EnumMarshaller2(Class<T> enumClass) {
		super(enumClass);
	}

	@Override
	public T unmarshalClass(MessageBody body, String name) 
			throws MessageException {
		
		String s = body.getString(name, null);
		
		// With a Convertable, deconvert() is called even when the value is missing (s is null).
		// Without one, a missing or empty value yields null. An unknown name makes Enum.valueOf
		// throw IllegalArgumentException, not MessageException.
		if (cov != null || (s != null && s.length() > 0)) {	
			return (cov != null ? cov.deconvert(s) : Enum.valueOf(getTargetClass(), s));
		} else {
			return null;
		}
	}
	
	
	/**
	 * Marshals the converted value, or the name of the enum if no
	 * Convertable was given.
	 */
	@Override
	public void marshalClass(MessageBody body, String name, T enumval) 
			throws MessageException {
		if (enumval == null) {
			return;
		}
		body.setString(name, cov != null ? ((Convertable<T>) enumval).convert() : enumval.name());		
	}

	public EnumMarshaller2(Convertable<T> c) {
		super((Class<T>) c.getClass());
		cov = c;
	}
}
