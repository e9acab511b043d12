/*
 * Converts RlocBlocProperty beans to and from message bodies for the RLOCBLOC coded-property type.
 * The constructor registers one BeanMarshaller backed by RlocBlocPropertyStub, and the collection
 * overrides forward to superclass overloads with the class token. The static name lists are filled
 * once, at class load.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.RlocBlocPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.RlocBlocProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class RlocBlocPropertyMarshaller extends
	CodedPropertyMarshaller<RlocBlocProperty> {
	/**
	 * Sized for five, but it holds three names; ArrayList capacity is a start value, not a bound.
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

	public RlocBlocPropertyMarshaller() {
		super(CodedPropertyType.RLOCBLOC);
		addMarshaller(BeanMarshaller.<RlocBlocProperty> createWithStub(
			RlocBlocProperty.class, RlocBlocPropertyStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<RlocBlocProperty> properties) throws MessageException {
		// An explicit class token is needed since the erased type parameter gives no runtime
		// Class.
		marshalCollection(body, name, properties, RlocBlocProperty.class);
	}

	@Override
	public Collection<RlocBlocProperty> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, RlocBlocProperty.class);
	}
}
