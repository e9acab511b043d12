/*
 * Converts OrderTypeProperty beans to and from message bodies for the ORDERTYPE coded-property
 * type. The constructor registers one BeanMarshaller that is backed by OrderTypePropertyStub, and
 * the two collection overrides delegate to superclass overloads. The required and excluded name
 * lists are static, filled when the class loads and shared by every instance.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.OrderTypePropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderTypeProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class OrderTypePropertyMarshaller extends
	CodedPropertyMarshaller<OrderTypeProperty> {
	/**
	 * Sized for five, but only id, code and descriptions are added; ArrayList capacity is a
	 * starting size, not a limit.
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

	public OrderTypePropertyMarshaller() {
		super(CodedPropertyType.ORDERTYPE);
		addMarshaller(BeanMarshaller.<OrderTypeProperty> createWithStub(
			OrderTypeProperty.class, OrderTypePropertyStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<OrderTypeProperty> properties) throws MessageException {
		// The class token is passed explicitly because generic erasure leaves the superclass no
		// runtime Class for OrderTypeProperty.
		marshalCollection(body, name, properties, OrderTypeProperty.class);
	}

	@Override
	public Collection<OrderTypeProperty> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, OrderTypeProperty.class);
	}
}
