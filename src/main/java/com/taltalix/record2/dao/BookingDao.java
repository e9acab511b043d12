/*
 * Storage operations for bookings: listing those of a patron record, updating, deleting, finding
 * one by id and fetching all bookings for a set of record keys.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Booking;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.List;

public interface BookingDao
{
    List<Booking> list(Record patron);

    void update(Booking booking);

    void delete(Booking booking);

    BookingImpl findById(Long bookingId);

    Collection<Booking> getAllBookingsForRecordKeys(Collection<RecordKey> recordKeys);
}
