/*
 * Converts GtypeProperty beans to and from a MessageBody for the GTYPE coded property type. The
 * constructor adds one stub-backed BeanMarshaller built from three required names and the excluded
 * "type", with no defaults. The collection methods delegate to inherited overloads that take the
 * bean class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.GtypePropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.GtypeProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class GtypePropertyMarshaller extends CodedPropertyMarshaller<GtypeProperty> {
	
	/**
	 * The capacity of 5 is a sizing hint only; the static block stores three names.
	 */
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(5); 
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(1);
	
	static {
		REQUIRED_PROPERTIES.add("id");
		REQUIRED_PROPERTIES.add("code");
		REQUIRED_PROPERTIES.add("descriptions");
		
		EXCLUDED_PROPERTIES.add("type");
	}


	public GtypePropertyMarshaller() {
		super(CodedPropertyType.GTYPE);
		addMarshaller(BeanMarshaller.createWithStub(GtypeProperty.class, GtypePropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES,true)); 
	}
	
	@Override
	public void marshalCollection(MessageBody output, String variable, Collection<GtypeProperty> collection) throws MessageException {
		// The GtypeProperty class literal gives the inherited overload the element type that
		// erasure removes from the generic parameter.
		this.marshalCollection(output, variable, collection, GtypeProperty.class);

	}

	@Override
	public Collection<GtypeProperty> unmarshalCollection(MessageBody input, String variable) throws MessageException {
		// Returns the collection produced by the inherited overload for GtypeProperty elements.
		return this.unmarshalCollection(input, variable, GtypeProperty.class);
	}

}
