package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.Booking;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.BookingDao;
import com.taltalix.record2.dao.BookingImpl;
import com.taltalix.record2.dao.RecordImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate-specific implementation of behavior to retrieve and update
 * bookings from the database.
 */
public class BookingDaoHibernate extends DaoHibernateBase implements BookingDao
{
    protected static Logger logger = Logger.getLogger(BookingDaoHibernate.class);

	/**
	 * Lookup all bookings for the specified record.
	 *
	 * @param r record to look up bookings for
	 * @return empty list if there are no bookings
	 */
	@SuppressWarnings("unchecked")
	public List<Booking> list(Record r) {
		// Patrons are matched on the patron property. Any other record must be a RecordImpl and is
		// matched on its record base as parent.
		if (r instanceof PatronRecord)
			return list((PatronRecord)r);

    	// Sorting by start, then end, then creation time breaks ties between bookings that share a
    	// start time.
    	Criteria c = this.getSession().createCriteria(BookingImpl.class)
    		.add(Restrictions.eq("parent", ((RecordImpl)r).getRecordBase()))
    		.addOrder(Order.asc("startGmt")).addOrder(Order.asc("endGmt"))
    		.addOrder(Order.asc("createdGmt"));
			
		return (List<Booking>)c.list();
	}

	@SuppressWarnings("unchecked")
	private List<Booking> list(PatronRecord patron) {
    	Criteria c = this.getSession().createCriteria(BookingImpl.class)
    		.add(Restrictions.eq("patron", patron))
    		.addOrder(Order.asc("startGmt")).addOrder(Order.asc("endGmt"))
    		.addOrder(Order.asc("createdGmt"));
		
		return (List<Booking>)c.list();
	}

	/**
	 * saveOrUpdate inserts a transient booking and updates a persistent one.
	 */
	public void update(Booking booking) {
		logger.info("updating booking:" + booking);
		getSession().saveOrUpdate(booking);
	}

	public void delete(Booking booking) {
		getSession().delete(booking);
	}

    /**
     * Look up a booking by the primary id, ignoring the record type information
     *
     * @param id booking id
     * @return null if no such booking id
     */
    public BookingImpl findById(Long id) {
        return (BookingImpl)getSession().get(BookingImpl.class, id);
    }

    @SuppressWarnings("unchecked")
	public Collection<Booking> getAllBookingsForRecordKeys(Collection<RecordKey> keys) {
    	Criteria c = null;
    	Collection<RecordKey> patronKeys = new ArrayList<RecordKey>();
    	Collection<RecordKey> parentKeys = new ArrayList<RecordKey>();
    	// Patron keys are matched against patronKey and every other record type against itemKey,
    	// so the keys need separate queries.
    	for(RecordKey key:keys) {
    		if(key.getRecordType() == RecordType.PATRON) {
    			patronKeys.add(key);
    		} else {
    			parentKeys.add(key);
    		}
    	}
    	// Patron matches come first, then item matches. Each part is sorted but the combined list
    	// is not re-sorted. A booking matching both a patron key and an item key is added twice.
    	// An empty key collection returns an empty list without querying.
    	Collection<Booking> bookingKeys = new ArrayList<Booking>();
    	if(!patronKeys.isEmpty()) {
    		c = getSession().createCriteria(BookingImpl.class)
    			.add(Restrictions.in("patronKey", patronKeys))
    			.addOrder(Order.asc("startGmt")).addOrder(Order.asc("endGmt"))
    			.addOrder(Order.asc("createdGmt"));
    		bookingKeys.addAll(c.list());
    	}
    	//Get the bookings for parent IDs
    	if(!parentKeys.isEmpty()) {
    		c = getSession().createCriteria(BookingImpl.class)
    			.add(Restrictions.in("itemKey", parentKeys))
    			.addOrder(Order.asc("startGmt")).addOrder(Order.asc("endGmt"))
    			.addOrder(Order.asc("createdGmt"));
    		bookingKeys.addAll(c.list());
    	}
    	return bookingKeys;
    }
}
