/*
 * Builds a coded property tagged NOTIFICATION_MEDIUM; id, code and descriptions pass unchanged to
 * CodedPropertyStub, which keeps all the state and behaviour.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.NotificationMediumProperty;

import java.util.Map;

public class NotificationMediumPropertyStub extends	CodedPropertyStub implements NotificationMediumProperty {

	public NotificationMediumPropertyStub(Long id, String code, Map<String, String> descriptions) {
		super(CodedPropertyType.NOTIFICATION_MEDIUM, id, code, descriptions);
	}

}
