/*
 * Converts AcqLocationProperty values to and from message bodies. The constructor tags the
 * marshaller with the ACQLOCATION type and registers a BeanMarshaller built from the property
 * class, its stub class and the two static field lists. Both collection methods hand their work to
 * inherited overloads, passing the element class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.AcqLocationPropertyStub;
import com.taltalix.recordproperty.AcqLocationProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The marshaller for {@link AcqLocationProperty}
 *
 */
public class AcqLocationPropertyMarshaller extends CodedPropertyMarshaller<AcqLocationProperty> {
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 5 );
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>( 1 );
	
	/**
	 * Runs once when the class is initialized, before any constructor can pass these lists on.
	 * Every instance therefore shares the same filled lists: three required names and type as the
	 * one excluded name.
	 */
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "code" );
		REQUIRED_PROPERTIES.add( "descriptions" );
		
		EXCLUDED_PROPERTIES.add( "type" );		
	}
	
	public AcqLocationPropertyMarshaller()
	{
		super( CodedPropertyType.ACQLOCATION );
		addMarshaller( BeanMarshaller.createWithStub( AcqLocationProperty.class, AcqLocationPropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true ) );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<AcqLocationProperty> properties ) throws MessageException
	{
		marshalCollection( body, name, properties, AcqLocationProperty.class );
	}
	
	@Override
	public Collection<AcqLocationProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, AcqLocationProperty.class );
	}
}
