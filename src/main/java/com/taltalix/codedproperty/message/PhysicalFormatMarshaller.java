/*
 * Converts PhysicalFormat categories to and from message bodies for PHYSICAL_FORMAT, for single
 * values as well as collections. Each override passes the class token to the matching
 * four-argument superclass method. The constructor builds one stub-backed BeanMarshaller, gives
 * displayOrder a default of -1 and defaultCategory a default of false, then registers it.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.PhysicalFormatStub;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.PhysicalFormat;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class PhysicalFormatMarshaller extends
	CodedPropertyCategoryMarshaller<PhysicalFormat> {
	/**
	 * This field hides the REQUIRED_PROPERTIES that the other category marshallers inherit. Its
	 * capacity of 4 grows to hold the five names. EXCLUDED_PROPERTIES is not declared in this
	 * class, so the static block adds "type" to the inherited collection.
	 * PtypePropertyCategoryMarshaller and TargetAudienceMarshaller pass that same collection to
	 * their own BeanMarshaller.
	 */
	private static Collection<String>	REQUIRED_PROPERTIES	= new ArrayList<String>(4);
	static {
		// Requires:
		REQUIRED_PROPERTIES.add("id");
		REQUIRED_PROPERTIES.add("displayOrder");
		REQUIRED_PROPERTIES.add("defaultCategory");
		REQUIRED_PROPERTIES.add("avgWidth");
		REQUIRED_PROPERTIES.add("names");

		// Excludes:
		EXCLUDED_PROPERTIES.add("type");
	}

	public PhysicalFormatMarshaller() {
		super(CodedPropertyCategoryType.PHYSICAL_FORMAT);
		BeanMarshaller<PhysicalFormat> marshaller = BeanMarshaller.createWithStub(
			PhysicalFormat.class, PhysicalFormatStub.class, REQUIRED_PROPERTIES,
			EXCLUDED_PROPERTIES, true);
		marshaller.addDefaultValue("displayOrder", -1);
		marshaller.addDefaultValue("defaultCategory", false);
		addMarshaller(marshaller);
	}

	@Override
	public void marshal(MessageBody body, String name,
		PhysicalFormat category) throws MessageException {
		// The class token stands in for the erased type parameter, which has no runtime Class of
		// its own.
		marshal(body, name, category, PhysicalFormat.class);
	}

	@Override
	public PhysicalFormat unmarshal(MessageBody body, String name)
		throws MessageException {
		return unmarshal(body, name, PhysicalFormat.class);
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<PhysicalFormat> properties) throws MessageException {
		marshalCollection(body, name, properties, PhysicalFormat.class);
	}

	@Override
	public Collection<PhysicalFormat> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, PhysicalFormat.class);
	}
}
