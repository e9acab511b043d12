/*
 * Turns AcqTypeProperty objects into message body content and back. Construction fixes the ACQTYPE
 * coded type and registers a stub-backed BeanMarshaller that uses the required and excluded field
 * lists filled in the static block. The two collection overrides only forward to the inherited
 * four-argument forms.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.AcqTypePropertyStub;
import com.taltalix.recordproperty.AcqTypeProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The marshaller for {@link AcqTypeProperty}
 *
 */
public class AcqTypePropertyMarshaller extends CodedPropertyMarshaller<AcqTypeProperty> {
	/**
	 * Initial capacity 5 is only a sizing hint. The list holds the three names added below and
	 * grows if more are added.
	 */
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 5 );
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>( 1 );
	
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "code" );
		REQUIRED_PROPERTIES.add( "descriptions" );
		
		EXCLUDED_PROPERTIES.add( "type" );		
	}
	
	public AcqTypePropertyMarshaller()
	{
		super( CodedPropertyType.ACQTYPE );
		addMarshaller( BeanMarshaller.createWithStub( AcqTypeProperty.class, AcqTypePropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true ) );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<AcqTypeProperty> properties ) throws MessageException
	{
		// The class literal tells the inherited overload which element type to write.
		marshalCollection( body, name, properties, AcqTypeProperty.class );
	}
	
	@Override
	public Collection<AcqTypeProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, AcqTypeProperty.class );
	}
}
