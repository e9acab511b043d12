/*
 * Converts TargetAudience values to and from message bodies for TARGET_AUDIENCE, singly or in
 * collections. The BeanMarshaller uses the REQUIRED_PROPERTIES and EXCLUDED_PROPERTIES inherited
 * from the category superclass hierarchy, since this class declares none. The constructor gives
 * displayOrder a default of -1 and defaultCategory a default of false before registering the
 * marshaller.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.TargetAudienceStub;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.TargetAudience;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.Collection;

public class TargetAudienceMarshaller extends
	CodedPropertyCategoryMarshaller<TargetAudience> {
	public TargetAudienceMarshaller() {
		super(CodedPropertyCategoryType.TARGET_AUDIENCE);
		// Kept in a local variable so the defaults are added before addMarshaller receives it.
		BeanMarshaller<TargetAudience> marshaller = BeanMarshaller.createWithStub(
			TargetAudience.class, TargetAudienceStub.class, REQUIRED_PROPERTIES,
			EXCLUDED_PROPERTIES, true);
		marshaller.addDefaultValue("displayOrder", -1);
		marshaller.addDefaultValue("defaultCategory", false);
		addMarshaller(marshaller);
	}

	@Override
	public void marshal(MessageBody body, String name, TargetAudience category)
		throws MessageException {
		// Each override supplies the class token that the erased type parameter cannot provide at
		// runtime.
		marshal(body, name, category, TargetAudience.class);
	}

	@Override
	public TargetAudience unmarshal(MessageBody body, String name)
		throws MessageException {
		return unmarshal(body, name, TargetAudience.class);
	}

	@Override
	public void marshalCollection(MessageBody body, String name,
		Collection<TargetAudience> properties) throws MessageException {
		marshalCollection(body, name, properties, TargetAudience.class);
	}

	@Override
	public Collection<TargetAudience> unmarshalCollection(MessageBody body,
		String name) throws MessageException {
		return unmarshalCollection(body, name, TargetAudience.class);
	}
}
