/*
 * Converts BibLevelProperty values to and from message bodies. The constructor sets the BIB_LEVEL
 * coded type and registers a stub-backed BeanMarshaller built from the static required and
 * excluded lists. Collection marshalling and unmarshalling forward to inherited overloads that
 * take the element class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.BibLevelPropertyStub;
import com.taltalix.recordproperty.BibLevelProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The marshaller for {@link BibLevelProperty}
 *
 */
public class BibLevelPropertyMarshaller extends CodedPropertyMarshaller<BibLevelProperty> {
	private static Collection<String> REQUIRED_PROPETIES = new ArrayList<String>( 5 );
	private static Collection<String> EXCLUDED_PROPETIES = new ArrayList<String>( 1 );
	
	static 
	{
		REQUIRED_PROPETIES.add( "id" );
		REQUIRED_PROPETIES.add( "code" );
		REQUIRED_PROPETIES.add( "descriptions" );
		
		EXCLUDED_PROPETIES.add( "type" );		
	}
	
	public BibLevelPropertyMarshaller()
	{
		super( CodedPropertyType.BIB_LEVEL );
		// Each new instance registers its own BeanMarshaller, but all instances pass the same
		// static lists, so every one works from one shared pair.
		addMarshaller( BeanMarshaller.createWithStub( BibLevelProperty.class, BibLevelPropertyStub.class, REQUIRED_PROPETIES, EXCLUDED_PROPETIES, true ) );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<BibLevelProperty> properties ) throws MessageException
	{
		marshalCollection( body, name, properties, BibLevelProperty.class );
	}
	
	@Override
	public Collection<BibLevelProperty> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, BibLevelProperty.class );
	}
}
