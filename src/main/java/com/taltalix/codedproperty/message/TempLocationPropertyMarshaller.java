/*
 * Converts TempLocationProperty beans to and from message bodies for the TEMPLOCATION
 * coded-property type. The constructor registers one stub-backed BeanMarshaller with the inherited
 * CodedPropertyMarshaller, and collection calls go to superclass overloads with the class token.
 * The static required and excluded lists are filled once, at class load.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.TempLocationPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.TempLocationProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class TempLocationPropertyMarshaller extends
	CodedPropertyMarshaller<TempLocationProperty> {
	/**
	 * The capacity of 5 affects allocation only; three required names are added.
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

	public TempLocationPropertyMarshaller() {
		super(CodedPropertyType.TEMPLOCATION);
		addMarshaller(BeanMarshaller.<TempLocationProperty> createWithStub(
			TempLocationProperty.class, TempLocationPropertyStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<TempLocationProperty> properties) throws MessageException {
		// The class token is passed explicitly because generic erasure gives the superclass no
		// runtime Class for TempLocationProperty.
		marshalCollection(body, name, properties, TempLocationProperty.class);
	}

	@Override
	public Collection<TempLocationProperty> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, TempLocationProperty.class);
	}
}
