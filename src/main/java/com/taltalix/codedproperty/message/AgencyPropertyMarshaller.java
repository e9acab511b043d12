/*
 * Marshals AgencyProperty values into message bodies and back. The constructor fixes the AGENCY
 * coded type and registers a BeanMarshaller pairing the property class with its stub, id, code and
 * descriptions as required fields, and type as excluded. The collection overrides delegate with
 * the class literal.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.AgencyPropertyStub;
import com.taltalix.recordproperty.AgencyProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The marshaller for {@link AgencyProperty}
 *
 */
public class AgencyPropertyMarshaller extends CodedPropertyMarshaller<AgencyProperty> {
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 5 );
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>( 1 );
	
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "code" );
		REQUIRED_PROPERTIES.add( "descriptions" );
		
		EXCLUDED_PROPERTIES.add( "type" );		
	}
	
	public AgencyPropertyMarshaller()
	{
		super( CodedPropertyType.AGENCY );
		addMarshaller( BeanMarshaller.createWithStub( AgencyProperty.class, AgencyPropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true ) );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<AgencyProperty> properties ) throws MessageException
	{
		// The class literal is needed because Collection<AgencyProperty> keeps no element type at
		// runtime. Dropping it would resolve to this three-argument method and recurse forever.
		marshalCollection( body, name, properties, AgencyProperty.class );
	}
	
	@Override
	public Collection<AgencyProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, AgencyProperty.class );
	}
}
