/*
 * Builds a marshaller preloaded with bean marshallers for the URL database event, address, block
 * and entry types, plus a record-key marshaller. The event marshaller is set to handle its urls
 * property as a collection.
 */
package com.taltalix.urldb.message;

import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.urldb.Entry;
import com.taltalix.urldb.UrlAddress;
import com.taltalix.urldb.UrlBlock;
import com.taltalix.urldb.UrldbEvent;

public class UrldbMarshaller extends DefaultMarshaller {
	public UrldbMarshaller() {
		BeanMarshaller<UrldbEvent> urlMarshaller =
			BeanMarshaller.create(UrldbEvent.class);
		urlMarshaller.addCollectionProperty("urls");

		addMarshaller(urlMarshaller);

		addMarshaller(new RecordKeyMarshaller());
		addMarshaller(BeanMarshaller.create(UrlAddress.class));
		addMarshaller(BeanMarshaller.create(UrlBlock.class));
		addMarshaller(BeanMarshaller.create(Entry.class));
	}
}
