/*
 * Marshals FirmProperty values, which carry far more fields than the other coded properties.
 * Besides id, code and descriptions, a firm requires categoryCode, contactName, four contactAddr
 * lines, telephone, paidThruDate, paymentInfo and two notes. The constructor tags it with the FIRM
 * type, builds a stub-backed BeanMarshaller from these lists, gives categoryCode a null default
 * and registers it.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.FirmPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FirmProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class FirmPropertyMarshaller extends CodedPropertyMarshaller<FirmProperty> {
	//Define the fields which will always be required
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 5 );
	private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>( 1 );
	
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "code" );
		REQUIRED_PROPERTIES.add( "descriptions" );
		REQUIRED_PROPERTIES.add( "categoryCode" );
		REQUIRED_PROPERTIES.add( "contactName" );
		REQUIRED_PROPERTIES.add( "contactAddr1" );
		REQUIRED_PROPERTIES.add( "contactAddr2" );
		REQUIRED_PROPERTIES.add( "contactAddr3" );
		REQUIRED_PROPERTIES.add( "contactAddr4" );
		REQUIRED_PROPERTIES.add( "telephone" );
		REQUIRED_PROPERTIES.add( "paidThruDate" );
		REQUIRED_PROPERTIES.add( "paymentInfo" );
		REQUIRED_PROPERTIES.add( "note1" );
		REQUIRED_PROPERTIES.add( "note2" );
		
		EXCLUDED_PROPERTIES.add( "type" );
	}
	
	public FirmPropertyMarshaller()
	{
		super( CodedPropertyType.FIRM );
		BeanMarshaller<FirmProperty> m = BeanMarshaller.createWithStub( FirmProperty.class, FirmPropertyStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true );
		// The default is set on the bean marshaller before addMarshaller, so it is already in
		// place when the marshaller is registered.
		m.addDefaultValue( "categoryCode", null );
		addMarshaller( m );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<FirmProperty> properties ) throws MessageException
	{
		marshalCollection( body, name, properties, FirmProperty.class );
	}
	
	@Override
	public Collection<FirmProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, FirmProperty.class );
	}
}
