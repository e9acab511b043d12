/*
 * Holds a single shared instance that creates Booking links and maps the Booking interface to its
 * implementing class.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Booking;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordLink;

public class RecordLinkImplFactory
{
	private static final RecordLinkImplFactory INSTANCE =
		new RecordLinkImplFactory();

	private RecordLinkImplFactory()
	{
	}

	public static RecordLinkImplFactory getInstance()
	{
		return INSTANCE;
	}

	public Booking newBooking(ItemRecord item, PatronRecord patron)
	{
		return new BookingImpl(item, patron);
	}

	@SuppressWarnings("unchecked")
    public Class<? extends RecordLink> getImplClass(Class<? extends RecordLink> linkImpl)
	{
		if (linkImpl == Booking.class)
		{
			return BookingImpl.class;
		}

		// Any link class other than Booking has no mapping here and yields null.
		return null;
	}
}
