/*
 * Builds a DefaultMarshaller preloaded with the marshallers that program and calendar messages
 * need: record keys, the session and registration key beans, session attendance, calendar search
 * criteria, the CalendarType enum, calendars and calendar events. All registration happens in the
 * constructor, so a new instance is ready to use at once.
 */
package com.taltalix.record2.program.message;

import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.program.CalendarSearchCriteria;
import com.taltalix.record2.program.CalendarType;
import com.taltalix.record2.program.RegistrationKey;
import com.taltalix.record2.program.RegistrationKeyBase;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.record2.program.SessionKey;
import com.taltalix.record2.program.SessionKeyBase;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.CalendarMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

public class ProgramMarshaller extends DefaultMarshaller {
	public ProgramMarshaller() {
		RecordKeyMarshaller key = new RecordKeyMarshaller();
		// Defaults are turned off on the record key marshaller before it is registered.
		key.setUseDefaults(false);
		addMarshaller(key);

		// The key beans are marshalled through their stub classes with the listed properties
		BeanMarshaller<SessionKey> s = BeanMarshaller.createWithStub(SessionKey.class,
				SessionKeyBase.class, "sectionRecordKey", "sessionStartTime",
				"sessionStartTimeStr");
		// Registration keys go through their stub class and carry a patron key and a registration
		// date in two forms besides the section key.
		BeanMarshaller<RegistrationKey> r = BeanMarshaller.createWithStub(RegistrationKey.class,
				RegistrationKeyBase.class, "sectionRecordKey", "patronRecordKey",
				"registrationDateGmt", "registrationDateStr");
		// Both registration-date properties get null as their default value; the session key
		// marshaller is given no defaults.
		r.addDefaultValue("registrationDateGmt", null);
		r.addDefaultValue("registrationDateStr", null);
		addMarshaller(s);
		addMarshaller(r);

		addMarshaller(BeanMarshaller.create(SessionAttendance.class));
		addMarshaller(BeanMarshaller.create(CalendarSearchCriteria.class));
		addMarshaller(new EnumMarshaller<CalendarType>(CalendarType.class));
		addMarshaller(new CalendarMarshaller());
		// The calendar event marshaller carries its own nested result ID and event type
		// marshallers, so neither is registered separately here.
		addMarshaller(new CalendarEventMarshaller());
	}
}
