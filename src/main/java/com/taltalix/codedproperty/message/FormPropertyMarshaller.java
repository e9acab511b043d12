/*
 * Converts FormProperty beans to and from a MessageBody. The constructor registers one stub-backed
 * BeanMarshaller, with id, code and descriptions as required names, "type" as the excluded name
 * and no default values. The two collection overrides pass the FormProperty class to the inherited
 * overloads.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.FormPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FormProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class FormPropertyMarshaller extends CodedPropertyMarshaller<FormProperty> {
	
	/**
	 * The static lists are shared by all instances, and each constructor call passes these same
	 * two list objects to createWithStub.
	 */
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(5); 
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(1);
	
	static {
		REQUIRED_PROPERTIES.add("id");
		REQUIRED_PROPERTIES.add("code");
		REQUIRED_PROPERTIES.add("descriptions");
		
		EXCLUDED_PROPERTIES.add("type");
	}


	public FormPropertyMarshaller() {
		super(CodedPropertyType.FORM);
		addMarshaller(BeanMarshaller.createWithStub(FormProperty.class, FormPropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true));
	}
	
	@Override
	public void marshalCollection(MessageBody output, String variable, Collection<FormProperty> collection) throws MessageException {
		// The class literal stands in for the element type, which generics erase at run time.
		this.marshalCollection(output, variable, collection, FormProperty.class);
	}

	@Override
	public Collection<FormProperty> unmarshalCollection(MessageBody input, String variable) throws MessageException {
		// Gets its result from the inherited three-argument overload, with FormProperty as the
		// element class.
		return this.unmarshalCollection(input, variable, FormProperty.class);
	}

}
