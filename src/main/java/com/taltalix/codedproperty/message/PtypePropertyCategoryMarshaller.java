/*
 * Converts PtypePropertyCategory values to and from message bodies for PTYPE_CATEGORY, singly or
 * in collections. It declares no property lists, so its BeanMarshaller receives the
 * REQUIRED_PROPERTIES and EXCLUDED_PROPERTIES inherited from the category superclass hierarchy.
 * The constructor gives displayOrder a default of -1 and defaultCategory a default of false before
 * it registers the marshaller.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.PtypePropertyCategoryStub;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.PtypePropertyCategory;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.Collection;

public class PtypePropertyCategoryMarshaller extends
	CodedPropertyCategoryMarshaller<PtypePropertyCategory> {
	public PtypePropertyCategoryMarshaller() {
		super(CodedPropertyCategoryType.PTYPE_CATEGORY);
		// Held in a local variable rather than passed straight to addMarshaller, so the defaults
		// can be added first.
		BeanMarshaller<PtypePropertyCategory> marshaller = BeanMarshaller.createWithStub(
			PtypePropertyCategory.class, PtypePropertyCategoryStub.class,
			REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true);
		marshaller.addDefaultValue("displayOrder", -1);
		marshaller.addDefaultValue("defaultCategory", false);
		addMarshaller(marshaller);
	}

	@Override
	public void marshal(MessageBody body, String name,
		PtypePropertyCategory category) throws MessageException {
		// Every override here forwards the class token, because the erased type parameter gives
		// the superclass no runtime Class.
		marshal(body, name, category, PtypePropertyCategory.class);
	}

	@Override
	public PtypePropertyCategory unmarshal(MessageBody body, String name)
		throws MessageException {
		return unmarshal(body, name, PtypePropertyCategory.class);
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<PtypePropertyCategory> properties) throws MessageException {
		marshalCollection(body, name, properties, PtypePropertyCategory.class);
	}

	@Override
	public Collection<PtypePropertyCategory> unmarshalCollection(
		MessageBody body, String name) throws MessageException {
		return unmarshalCollection(body, name, PtypePropertyCategory.class);
	}
}
