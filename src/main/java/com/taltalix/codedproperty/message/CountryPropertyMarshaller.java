/*
 * Converts CountryProperty values to and from message bodies. The constructor sets the COUNTRY
 * coded type and registers a BeanMarshaller over the property and its stub class, requiring id,
 * code and descriptions and excluding type. The collection methods hand off to inherited overloads
 * with the element class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.CountryPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.CountryProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The marshaller for {@link CountryProperty}
 *
 */
public class CountryPropertyMarshaller extends CodedPropertyMarshaller<CountryProperty> {
	/**
	 * Sized for exactly the three required names added below.
	 */
	private static Collection<String> REQUIRED_PROPETIES = new ArrayList<String>( 3 );
	private static Collection<String> EXCLUDED_PROPETIES = new ArrayList<String>( 1 );
	
	static 
	{
		REQUIRED_PROPETIES.add( "id" );
		REQUIRED_PROPETIES.add( "code" );
		REQUIRED_PROPETIES.add( "descriptions" );
		
		EXCLUDED_PROPETIES.add( "type" );		
	}
	
	public CountryPropertyMarshaller()
	{
		super( CodedPropertyType.COUNTRY );
		addMarshaller( BeanMarshaller.createWithStub( CountryProperty.class, CountryPropertyStub.class, REQUIRED_PROPETIES, EXCLUDED_PROPETIES, true ) );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<CountryProperty> properties ) throws MessageException
	{
		// Passing CountryProperty.class selects the inherited overload, which needs the element
		// type that the generic collection cannot supply at runtime.
		marshalCollection( body, name, properties, CountryProperty.class );
	}
	
	@Override
	public Collection<CountryProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, CountryProperty.class );
	}
}
