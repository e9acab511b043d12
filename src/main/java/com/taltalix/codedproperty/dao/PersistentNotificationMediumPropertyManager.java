/*
 * Binds the shared persistent coded-property manager to NOTIFICATION_MEDIUM properties under
 * CodedPropertyCategoryBase categories; createProperty builds a NotificationMediumPropertyImpl
 * from an id and code, and storage goes through the dao handed to the parent.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.NotificationMediumProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentNotificationMediumPropertyManager extends PersistentCodedPropertyManager<NotificationMediumProperty, CodedPropertyCategoryBase> {

	public PersistentNotificationMediumPropertyManager(
			CodedPropertyDao<NotificationMediumProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.NOTIFICATION_MEDIUM;
	}

	@Override
	public NotificationMediumProperty createProperty( Long id, String code ) {
		return new NotificationMediumPropertyImpl( id, code );
	}
}
