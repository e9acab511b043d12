/*
 * Base for marshallers of coded property categories. It stores the CodedPropertyCategoryType each
 * subclass passes in and returns it from getType. It also declares abstract single and collection
 * marshal and unmarshal methods, which subclasses implement for their concrete category type T.
 * Default required and excluded field lists are provided as protected static collections that
 * subclasses may use or hide.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The base class for {@link CodedPropertyCategory} marshallers
 *
 * @param <T> the {@link CodedPropertyCategory} type this marshaller is for
 */
public abstract class CodedPropertyCategoryMarshaller<T extends CodedPropertyCategory> extends DefaultMarshaller
{
	//Default required and excluded fields for category marshallers
	protected static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>( 4 );
	/**
	 * Protected and static, so one list is shared by this class and every subclass. A subclass
	 * that adds to it in its own static block changes it for all of them.
	 */
	protected static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>( 1 );
	
	static 
	{
		REQUIRED_PROPERTIES.add( "id" );
		REQUIRED_PROPERTIES.add( "displayOrder" );
		REQUIRED_PROPERTIES.add( "defaultCategory" );
		REQUIRED_PROPERTIES.add( "names" );
		
		EXCLUDED_PROPERTIES.add( "type" );
	}
	
	private CodedPropertyCategoryType type;
	
	public CodedPropertyCategoryMarshaller( CodedPropertyCategoryType type )
	{
		this.type = type;
	}
	
	@SuppressWarnings("rawtypes")
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getNewInstance()
	{
		return null;
	}
	
	public abstract void marshal( MessageBody body, String name, T category ) throws MessageException;
	
	public abstract T unmarshal( MessageBody body, String name ) throws MessageException;
	
	public abstract void marshalCollection( MessageBody body, String name, Collection<T> categories ) throws MessageException;
	
	public abstract Collection<T> unmarshalCollection( MessageBody body, String name ) throws MessageException;
	
	public CodedPropertyCategoryType getType()
	{
		return type;
	}
}
