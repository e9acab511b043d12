/*
 * Binds the LANGUAGE coded property type to the generic client manager by supplying its type
 * constant and its property marshaller. There is no category marshaller, so languages are handled
 * without categories.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.LanguagePropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.LanguageProperty;


public class ClientLanguagePropertyManager extends ClientCodedPropertyManager<LanguageProperty, CodedPropertyCategory>
{
	
	/**
	 * Created once per manager and returned unchanged by each getMarshaller call.
	 */
	private LanguagePropertyMarshaller m_marshaller = new LanguagePropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null: LANGUAGE has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<LanguageProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.LANGUAGE;
	}

}// end class ClientLanguagePropertyManager
