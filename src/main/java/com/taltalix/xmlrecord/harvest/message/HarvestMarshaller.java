/*
 * Configures a message marshaller for harvest data by registering, in its constructor, one
 * marshaller for each type exchanged: repositories, formats, profiles, runs, statuses, status
 * results, logs and log filters.
 */
package com.taltalix.xmlrecord.harvest.message;

import com.taltalix.domain.StatusResult;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;
import com.taltalix.xmlrecord.XmlFormat;
import com.taltalix.xmlrecord.XmlRepository;
import com.taltalix.xmlrecord.harvest.HarvestLog;
import com.taltalix.xmlrecord.harvest.HarvestProfile;
import com.taltalix.xmlrecord.harvest.HarvestRun;
import com.taltalix.xmlrecord.harvest.HarvestStatus;
import com.taltalix.xmlrecord.harvest.LogFilter;

public class HarvestMarshaller extends DefaultMarshaller {

	public HarvestMarshaller() {
		// XmlRepository is given five explicit properties, while most other bean types below are
		// created with no property list.
		addMarshaller(BeanMarshaller.create(XmlRepository.class, "code",
				"name", "baseUrl", "imageRepository", "scopeId"));
		addMarshaller(new EnumMarshaller<XmlFormat>(XmlFormat.class, "name"));

		addMarshaller(BeanMarshaller.create(HarvestProfile.class));
		addMarshaller(BeanMarshaller.create(HarvestRun.class));
		// Both enums are registered with the "name" property; for HarvestStatus, getName returns
		// the lowercase form, such as "no_profile".
		addMarshaller(new EnumMarshaller<HarvestStatus>(HarvestStatus.class, "name"));
		addMarshaller(BeanMarshaller.create(StatusResult.class, "successful"));
		addMarshaller(BeanMarshaller.create(HarvestLog.class));
		addMarshaller(BeanMarshaller.create(LogFilter.class).addCollectionProperties());
	}
}
