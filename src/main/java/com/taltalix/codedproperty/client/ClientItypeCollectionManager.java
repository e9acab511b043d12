/*
 * Configures the client manager for ITYPE properties grouped by library collection. It pairs the
 * ITYPE type and the item-type property marshaller with the COLLECTION category type and a
 * collection category marshaller.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.CollectionMarshaller;
import com.taltalix.codedproperty.message.ItypePropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.recordproperty.LibraryCollection;


public class ClientItypeCollectionManager extends ClientCodedPropertyManager<ItypeProperty, LibraryCollection>
{

	/**
	 * One property marshaller per manager, reused by every getMarshaller call.
	 */
	private ItypePropertyMarshaller m_marshaller = new ItypePropertyMarshaller();
	
	@Override
	public CodedPropertyCategoryType getCategoryType()
	{
		// Several managers here report ITYPE from getType, and this value is what sets the
		// collection grouping apart from the others.
		return CodedPropertyCategoryType.COLLECTION;
	}

	@Override
	public CodedPropertyCategoryMarshaller<LibraryCollection> getCategoryMarshaller()
	{
		// Builds a fresh CollectionMarshaller on each call, unlike the shared property marshaller
		// field.
		return new CollectionMarshaller();
	}

	@Override
	public CodedPropertyMarshaller<ItypeProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.ITYPE;
	}

}// end class ClientItypeCollectionManager
