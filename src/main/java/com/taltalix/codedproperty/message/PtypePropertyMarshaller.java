/*
 * Converts PtypeProperty beans to and from message bodies for the PTYPE type, through one
 * stub-backed BeanMarshaller that the constructor registers. Beyond id, code and descriptions, it
 * requires six more properties, and the constructor gives each of those six a default value before
 * registration.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.PtypePropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.PtypeProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class PtypePropertyMarshaller extends
	CodedPropertyMarshaller<PtypeProperty> {
	/**
	 * Nine names go into a list sized for eight; ArrayList grows past its initial capacity, so the
	 * number only affects the first allocation.
	 */
	private static Collection<String>	REQUIRED_PROPERTIES		= new ArrayList<String>(8);

	private static Collection<String>	EXCLUDED_PROPERTIES	= new ArrayList<String>(1);
	static {
		// Requires:
		REQUIRED_PROPERTIES.add("id");
		REQUIRED_PROPERTIES.add("code");
		REQUIRED_PROPERTIES.add("displayOrder");
		REQUIRED_PROPERTIES.add("descriptions");
		REQUIRED_PROPERTIES.add("taggingAllowed");
		REQUIRED_PROPERTIES.add("forceRightResultExactAllowed");
		REQUIRED_PROPERTIES.add("commentAutoApproved");
		REQUIRED_PROPERTIES.add("reviewAutoApproved");
		REQUIRED_PROPERTIES.add("categoryId");

		// Excludes:
		EXCLUDED_PROPERTIES.add("type");
	}

	public PtypePropertyMarshaller() {
		super(CodedPropertyType.PTYPE);
		BeanMarshaller<PtypeProperty> marshaller = BeanMarshaller.createWithStub(
			PtypeProperty.class, PtypePropertyStub.class, REQUIRED_PROPERTIES,
			EXCLUDED_PROPERTIES, true);
		// displayOrder and categoryId default to null rather than a value. taggingAllowed is the
		// only one that defaults to true, and the remaining three flags default to false.
		marshaller.addDefaultValue("displayOrder", null);
		marshaller.addDefaultValue("taggingAllowed", true);
		marshaller.addDefaultValue("forceRightResultExactAllowed", false);
		marshaller.addDefaultValue("commentAutoApproved", false);
		marshaller.addDefaultValue("reviewAutoApproved", false);
		marshaller.addDefaultValue("categoryId", null);

		addMarshaller(marshaller);
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<PtypeProperty> properties) throws MessageException {
		// The class token is needed because the erased type parameter has no runtime Class for the
		// superclass to use.
		marshalCollection(body, name, properties, PtypeProperty.class);
	}

	@Override
	public Collection<PtypeProperty> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, PtypeProperty.class);
	}
}
