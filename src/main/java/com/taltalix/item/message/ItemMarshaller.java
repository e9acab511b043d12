/*
 * Registers marshallers for item message types. The constructor adds bean marshallers for item
 * dimensions, record keys, stat-cat references and circulation events. It then adds a
 * ScatMarshaller through addDefaultMarshaller and the shared RecordKeyMarshaller instance through
 * addMarshaller.
 */
package com.taltalix.item.message;

import com.taltalix.item.ItemCircEvent;
import com.taltalix.item.ItemDimension;
import com.taltalix.item.ItemRecordKey;
import com.taltalix.item.StatCatReference;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.scat.message.ScatMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class ItemMarshaller extends DefaultMarshaller {

	public ItemMarshaller() {

		// Only the dimension marshaller gets addCollectionProperties; the other three bean
		// marshallers are registered as create returns them.
		BeanMarshaller<ItemDimension> itemDimensionMarshaller = BeanMarshaller
				.create(ItemDimension.class).addCollectionProperties();
		addMarshaller(itemDimensionMarshaller);

		BeanMarshaller<ItemRecordKey> recordKeyMarshaller = BeanMarshaller
				.create(ItemRecordKey.class);
		addMarshaller(recordKeyMarshaller);
		
		BeanMarshaller<StatCatReference> statCatMarshaller = BeanMarshaller
				.create(StatCatReference.class);
		addMarshaller(statCatMarshaller);

		BeanMarshaller<ItemCircEvent> itemCircEventMarshaller = BeanMarshaller
				.create(ItemCircEvent.class);
		addMarshaller(itemCircEventMarshaller);
		
		addDefaultMarshaller(new ScatMarshaller());
		
		addMarshaller(RecordKeyMarshaller.getInstance());
	}
}
