/*
 * Converts ClaimActionProperty values to and from message bodies. The constructor fixes the
 * CLAIMACTION type and registers a stub-backed BeanMarshaller fed by the static required and
 * excluded lists. The two collection overrides just pass the ClaimActionProperty class along to
 * inherited overloads.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.ClaimActionPropertyStub;
import com.taltalix.recordproperty.ClaimActionProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The marshaller for {@link ClaimActionProperty}
 *
 */
public class ClaimActionPropertyMarshaller extends CodedPropertyMarshaller<ClaimActionProperty> {
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 5 );
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>( 1 );
	
	/**
	 * Filled once at class initialization, so the lists are complete before the first constructor
	 * call uses them.
	 */
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "code" );
		REQUIRED_PROPERTIES.add( "descriptions" );
		
		EXCLUDED_PROPERTIES.add( "type" );		
	}
	
	public ClaimActionPropertyMarshaller()
	{
		super( CodedPropertyType.CLAIMACTION );
		addMarshaller( BeanMarshaller.createWithStub( ClaimActionProperty.class, ClaimActionPropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true ) );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<ClaimActionProperty> properties ) throws MessageException
	{
		// The explicit class selects the inherited four-argument overload rather than this method.
		marshalCollection( body, name, properties, ClaimActionProperty.class );
	}
	
	@Override
	public Collection<ClaimActionProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, ClaimActionProperty.class );
	}
}
