/*
 * Sets up the message marshaller for circulation data by registering one marshaller per value type
 * with the inherited DefaultMarshaller registry, all in the constructor. Most types are plain
 * beans wrapped by BeanMarshaller.create, while hold pickup info, missing items, item blocks and
 * inventory periods use their own marshallers. A final inline adapter handles LocalDate so that
 * date fields can be carried as text.
 */
package com.taltalix.circ.message;

import com.taltalix.circ.BookingCount;
import com.taltalix.circ.CheckoutCount;
import com.taltalix.circ.CheckoutInfoEntry;
import com.taltalix.circ.CircItem;
import com.taltalix.circ.FineCount;
import com.taltalix.circ.HoldCount;
import com.taltalix.circ.HoldInfoEntry;
import com.taltalix.circ.MitemInfo;
import com.taltalix.circ.PatronCircInfo;
import com.taltalix.circ.RequestFilter;
import com.taltalix.circ.RequestableStatus;
import com.taltalix.item.ItemCircEvent;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.time.LocalDate;

public class CircMarshaller extends DefaultMarshaller
{
	public CircMarshaller()
	{
		addMarshaller(new RecordKeyMarshaller());
		addMarshaller(BeanMarshaller.create(CircItem.class));
		addMarshaller(BeanMarshaller.create(PatronCircInfo.class));
		addMarshaller(BeanMarshaller.create(FineCount.class));
		addMarshaller(BeanMarshaller.create(BookingCount.class));
		addMarshaller(BeanMarshaller.create(HoldCount.class));
                addMarshaller(BeanMarshaller.create(CheckoutCount.class));
		addMarshaller(BeanMarshaller.create(MitemInfo.class));
		addMarshaller(BeanMarshaller.create(ItemCircEvent.class));
		addMarshaller(BeanMarshaller.create(RequestFilter.class));
		addMarshaller(BeanMarshaller.create(RequestableStatus.class));
		addMarshaller(new HoldPickupItemInfoMarshaller());
		addMarshaller(new RecordKeyMarshaller());
		addMarshaller(BeanMarshaller.create(CheckoutInfoEntry.class));
		addMarshaller(BeanMarshaller.create(HoldInfoEntry.class));
		addMarshaller(new MissingItemMarshaller());
		addMarshaller(new ItemBlockMarshaller());
		addMarshaller(new InventoryPeriodMarshaller());
		// The inventory period dates go as ISO text (yyyy-MM-dd).
		addMarshaller(new ClassMarshallerAdapter<LocalDate>(LocalDate.class) {
			// An empty or absent entry (default "") yields null, and LocalDate.parse throws
			// DateTimeParseException on text that is not in ISO form.
			public LocalDate unmarshalClass(MessageBody body, String name) {
				String s = body.getString(name, "");
				return s.length() > 0 ? LocalDate.parse(s) : null;
			}
			public void marshalClass(MessageBody body, String name, LocalDate d) {
				// A null date writes no entry at all, so reading it back hits the "" default above
				// and returns null again.
				if (d != null) body.setString(name, d.toString());
			}
		});
	} // CircMarshaller

} // class CircMarshaller
