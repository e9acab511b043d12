/*
 * Converts BillingLocationProperty values to and from message bodies. The constructor records the
 * BILLING_LOCATION coded type and registers a BeanMarshaller that maps the property through its
 * stub class, requiring id, code and descriptions and excluding type. Collection methods forward
 * to inherited overloads with the element class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.BillingLocationPropertyStub;
import com.taltalix.recordproperty.BillingLocationProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The marshaller for {@link BillingLocationProperty}
 *
 */
public class BillingLocationPropertyMarshaller extends CodedPropertyMarshaller<BillingLocationProperty> {
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 5 );
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>( 1 );
	
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "code" );
		REQUIRED_PROPERTIES.add( "descriptions" );
		
		EXCLUDED_PROPERTIES.add( "type" );		
	}
	
	public BillingLocationPropertyMarshaller()
	{
		// The BILLING_LOCATION type handed to super is the value getType returns for this
		// marshaller.
		super( CodedPropertyType.BILLING_LOCATION );
		addMarshaller( BeanMarshaller.createWithStub( BillingLocationProperty.class, BillingLocationPropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true ) );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<BillingLocationProperty> properties ) throws MessageException
	{
		marshalCollection( body, name, properties, BillingLocationProperty.class );
	}
	
	@Override
	public Collection<BillingLocationProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		// Delegates with the element class so the inherited overload knows which type to rebuild
		// from the named entry of the body.
		return unmarshalCollection( body, name, BillingLocationProperty.class );
	}
}
