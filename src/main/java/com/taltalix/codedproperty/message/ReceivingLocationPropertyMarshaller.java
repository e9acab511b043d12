/*
 * Converts ReceivingLocationProperty beans to and from message bodies for the RECEIVING_LOCATION
 * coded-property type. The constructor registers one stub-backed BeanMarshaller with the inherited
 * CodedPropertyMarshaller. The collection overrides forward to superclass overloads, adding the
 * class token. The required and excluded lists are static, so all instances share them.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.ReceivingLocationPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingLocationProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class ReceivingLocationPropertyMarshaller extends
	CodedPropertyMarshaller<ReceivingLocationProperty> {
	/**
	 * The capacity of 5 only sizes the first array; three names are required, and "type" is
	 * excluded rather than required.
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

	public ReceivingLocationPropertyMarshaller() {
		super(CodedPropertyType.RECEIVING_LOCATION);
		addMarshaller(BeanMarshaller.<ReceivingLocationProperty> createWithStub(
			ReceivingLocationProperty.class, ReceivingLocationPropertyStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<ReceivingLocationProperty> properties)
		throws MessageException {
		// The class token is passed because erasure leaves the generic superclass no runtime Class
		// for ReceivingLocationProperty.
		marshalCollection(body, name, properties,
			ReceivingLocationProperty.class);
	}

	@Override
	public Collection<ReceivingLocationProperty> unmarshalCollection(
		MessageBody body, String name) throws MessageException {
		return unmarshalCollection(body, name, ReceivingLocationProperty.class);
	}
}
