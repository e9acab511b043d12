/*
 * Converts OrderStatusProperty beans to and from message bodies for the ORDERSTATUS coded-property
 * type. The constructor registers one stub-backed BeanMarshaller with the inherited
 * CodedPropertyMarshaller, and the collection overrides route through superclass overloads. The
 * static lists are filled once, when the class loads, and every instance reads them.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.OrderStatusPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderStatusProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class OrderStatusPropertyMarshaller extends
	CodedPropertyMarshaller<OrderStatusProperty> {
	/**
	 * The capacity of 5 only sizes the first backing array: three names are added here, and "type"
	 * goes to the exclusion list instead.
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

	public OrderStatusPropertyMarshaller() {
		super(CodedPropertyType.ORDERSTATUS);
		addMarshaller(BeanMarshaller.<OrderStatusProperty> createWithStub(
			OrderStatusProperty.class, OrderStatusPropertyStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<OrderStatusProperty> properties) throws MessageException {
		// Passes the class token to the four-argument superclass overload, because the erased type
		// parameter supplies no runtime Class for OrderStatusProperty.
		marshalCollection(body, name, properties, OrderStatusProperty.class);
	}

	@Override
	public Collection<OrderStatusProperty> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, OrderStatusProperty.class);
	}
}
