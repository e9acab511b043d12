/*
 * Converts ReceivingActionProperty beans to and from message bodies for the RECEIVINGACTION
 * coded-property type. The constructor registers a single BeanMarshaller backed by
 * ReceivingActionPropertyStub, and both collection overrides delegate to superclass overloads with
 * the bean's class token. The static name lists are filled once, when the class loads.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.ReceivingActionPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingActionProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class ReceivingActionPropertyMarshaller extends
	CodedPropertyMarshaller<ReceivingActionProperty> {
	/**
	 * The initial capacity of 5 is a sizing hint only; the static block adds three required names.
	 */
	private static Collection<String>	REQUIRED_PROPERTIES		= new ArrayList<String>(5);

	private static Collection<String>	EXCLUDED_PROPERTIES	= new ArrayList<String>(1);
	static {
		// Requires:
		REQUIRED_PROPERTIES.add("id");
		REQUIRED_PROPERTIES.add("code");
		REQUIRED_PROPERTIES.add("descriptions");

		// Marshal/Unmarshal all.
		// Excludes:
		EXCLUDED_PROPERTIES.add("type");
	}

	public ReceivingActionPropertyMarshaller() {
		super(CodedPropertyType.RECEIVINGACTION);
		addMarshaller(BeanMarshaller.<ReceivingActionProperty> createWithStub(
			ReceivingActionProperty.class, ReceivingActionPropertyStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<ReceivingActionProperty> properties) throws MessageException {
		// The explicit class token replaces the erased type parameter, which cannot be read at
		// runtime.
		marshalCollection(body, name, properties, ReceivingActionProperty.class);
	}

	@Override
	public Collection<ReceivingActionProperty> unmarshalCollection(
		MessageBody body, String name) throws MessageException {
		return unmarshalCollection(body, name, ReceivingActionProperty.class);
	}
}
