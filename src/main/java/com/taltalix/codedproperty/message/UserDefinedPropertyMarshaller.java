/*
 * Converts UserDefinedProperty beans to and from message bodies. Unlike the fixed-type
 * marshallers, it takes its CodedPropertyType from the caller, so one class can serve several
 * user-defined types. Each instance registers its own stub-backed BeanMarshaller, built from the
 * shared static name lists.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.UserDefinedPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.UserDefinedProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class UserDefinedPropertyMarshaller extends
	CodedPropertyMarshaller<UserDefinedProperty> {
	/**
	 * Three names fill a list sized for five; capacity is only the starting size.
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

	/**
	 * The caller picks the type and hands it straight to the superclass; this class sets no type
	 * of its own.
	 */
	public UserDefinedPropertyMarshaller(CodedPropertyType type) {
		super(type);
		addMarshaller(BeanMarshaller.<UserDefinedProperty> createWithStub(
			UserDefinedProperty.class, UserDefinedPropertyStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<UserDefinedProperty> properties) throws MessageException {
		// The class token stands in for the erased type parameter, which has no runtime Class.
		marshalCollection(body, name, properties, UserDefinedProperty.class);
	}

	@Override
	public Collection<UserDefinedProperty> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, UserDefinedProperty.class);
	}
}
