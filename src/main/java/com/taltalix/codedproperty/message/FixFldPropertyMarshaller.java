/*
 * Converts FixFldProperty beans to and from a MessageBody, using the inherited single-object
 * methods and the collection overrides below. The constructor builds one stub-backed
 * BeanMarshaller from the two static name lists. It then registers null defaults for three of the
 * listed properties and hands the result to the superclass. The static block fills the lists when
 * the class loads, so they are complete before the first constructor runs.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.FixFldPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FixFldProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class FixFldPropertyMarshaller extends CodedPropertyMarshaller<FixFldProperty> {
	
	/**
	 * The capacity of 5 is only an initial size. The static block adds six names, and the
	 * ArrayList grows to hold them.
	 */
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(5); 
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(1);
	
	static {
		REQUIRED_PROPERTIES.add("id");
		REQUIRED_PROPERTIES.add("code");
		REQUIRED_PROPERTIES.add("descriptions");
		REQUIRED_PROPERTIES.add("tag");
		REQUIRED_PROPERTIES.add("enabled");
		REQUIRED_PROPERTIES.add("fieldType");
		
		// "type" is the only excluded name. This marshaller's CodedPropertyType goes to the
		// superclass constructor instead.
		EXCLUDED_PROPERTIES.add("type");
	}

	public FixFldPropertyMarshaller() {
		super(CodedPropertyType.FIXFLD);
		BeanMarshaller<FixFldProperty> marshaller = BeanMarshaller.createWithStub(FixFldProperty.class, FixFldPropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES,true); 
		// Of the six required names, only tag, enabled and fieldType get a default, and that
		// default is null. id, code and descriptions get none.
		marshaller.addDefaultValue("tag", null);
		marshaller.addDefaultValue("enabled", null);
		marshaller.addDefaultValue("fieldType", null);
		addMarshaller(marshaller);

	}
	
	@Override
	public void marshalCollection(MessageBody output, String variable, Collection<FixFldProperty> collection) throws MessageException {
		// Passes the class literal to the four-argument overload because the erased type parameter
		// cannot give the element type at run time.
		this.marshalCollection(output, variable, collection, FixFldProperty.class);

	}

	@Override
	public Collection<FixFldProperty> unmarshalCollection(MessageBody input, String variable) throws MessageException {
		// Returns whatever collection the inherited overload builds for FixFldProperty elements.
		return this.unmarshalCollection(input, variable, FixFldProperty.class);
	}

}
