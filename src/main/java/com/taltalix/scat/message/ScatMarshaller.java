/*
 * Registers the marshallers that turn scat sections, categories, ranges and record ranges into
 * messages and back. Categories nest inside sections and ranges inside categories, each through a
 * named collection property.
 */
package com.taltalix.scat.message;

import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordMarshallerImpl;
import com.taltalix.scat.RecordScatRange;
import com.taltalix.scat.ScatCategory;
import com.taltalix.scat.ScatFreeTextType;
import com.taltalix.scat.ScatRange;
import com.taltalix.scat.ScatSection;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller2;

public class ScatMarshaller extends DefaultMarshaller {

	public ScatMarshaller() {
		BeanMarshaller sectionMarshaller;
		BeanMarshaller categoryMarshaller;
		BeanMarshaller rangeMarshaller;
		
		sectionMarshaller = BeanMarshaller.create(ScatSection.class);
		sectionMarshaller.addCollectionProperty("categories");

		categoryMarshaller = BeanMarshaller.create(ScatCategory.class);
		categoryMarshaller.addCollectionProperty("ranges");

		addMarshaller(sectionMarshaller);
		addMarshaller(categoryMarshaller);

		rangeMarshaller = BeanMarshaller.create(ScatRange.class);
		// A range that carries no codeNum is given "0" by default.
		rangeMarshaller.addDefaultValue("codeNum", "0");
		addMarshaller(rangeMarshaller);
		
		// A record range holds a collection of range code numbers, so this marshaller is built
		// with addCollectionProperties instead of one named property.
		addMarshaller(BeanMarshaller.create(RecordScatRange.class).addCollectionProperties());
		
		// also need to add record key marshaller for recordscatranges
		addMarshaller(new RecordKeyMarshaller());
		// Handles the free-text type field of ranges through the enum's one-letter codes.
		addMarshaller(new EnumMarshaller2<ScatFreeTextType>(ScatFreeTextType.MATCH));
		addMarshaller(new RecordMarshallerImpl());
	}
}
