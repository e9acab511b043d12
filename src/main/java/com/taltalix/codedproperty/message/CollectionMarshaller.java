/*
 * Marshals LibraryCollection categories to and from message bodies. The constructor tags itself
 * with the COLLECTION category type and builds a stub-backed BeanMarshaller from its own required
 * list and the inherited excluded list. It gives that marshaller defaults for displayOrder and
 * defaultCategory, then registers it. The four overrides forward to inherited overloads with the
 * LibraryCollection class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.LibraryCollectionStub;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.LibraryCollection;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionMarshaller extends CodedPropertyCategoryMarshaller<LibraryCollection>
{
	/**
	 * Hides the base class REQUIRED_PROPERTIES and adds avgWidth and avgCost. Capacity 4 is only a
	 * hint, since six names go in.
	 */
	private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 4 );
	
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "displayOrder" );
		REQUIRED_PROPERTIES.add( "defaultCategory" );
		REQUIRED_PROPERTIES.add( "avgWidth");
		REQUIRED_PROPERTIES.add( "avgCost");
		REQUIRED_PROPERTIES.add( "names" );
		
		// This class declares no EXCLUDED_PROPERTIES, so this adds to the base class's shared
		// list. The base static block has already filled that list, because a superclass is
		// initialized before its subclass.
		EXCLUDED_PROPERTIES.add( "type" );
	}
	
	public CollectionMarshaller()
	{
		super( CodedPropertyCategoryType.COLLECTION );
		BeanMarshaller<LibraryCollection> marshaller = BeanMarshaller.createWithStub( LibraryCollection.class, LibraryCollectionStub.class, REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true );
		marshaller.addDefaultValue( "displayOrder", -1 );
		marshaller.addDefaultValue( "defaultCategory", false );
		addMarshaller( marshaller );
	}
	
	@Override
	public void marshal( MessageBody body, String name, LibraryCollection category ) throws MessageException
	{
		marshal( body, name, category, LibraryCollection.class );
	}
	
	@Override
	public LibraryCollection unmarshal( MessageBody body, String name ) throws MessageException
	{
		return unmarshal( body, name, LibraryCollection.class );
	}
	
	@Override
	public void marshalCollection( MessageBody body, String name, Collection<LibraryCollection> properties ) throws MessageException
	{
		marshalCollection( body, name, properties, LibraryCollection.class );
	}
	
	@Override
	public Collection<LibraryCollection> unmarshalCollection( MessageBody body, String name ) throws MessageException
	{
		return unmarshalCollection( body, name, LibraryCollection.class );
	}
}
