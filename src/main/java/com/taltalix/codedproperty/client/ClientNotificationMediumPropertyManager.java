/*
 * Binds the NOTIFICATION_MEDIUM coded property type to the generic client manager by supplying its
 * type constant and its property marshaller. There is no category marshaller, so notification
 * media are handled without categories.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.NotificationMediumPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.NotificationMediumProperty;

public class ClientNotificationMediumPropertyManager extends ClientCodedPropertyManager<NotificationMediumProperty, CodedPropertyCategory>
{

	/**
	 * Created once per manager, so every getMarshaller caller receives the same instance.
	 */
	private NotificationMediumPropertyMarshaller m_marshaller = new NotificationMediumPropertyMarshaller();
	
	@Override
	public CodedPropertyMarshaller<NotificationMediumProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.NOTIFICATION_MEDIUM;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null: NOTIFICATION_MEDIUM has no category marshaller.
		return null;
	}

}// end class ClientNotificationMediumPropertyManager
