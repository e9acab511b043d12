/*
 * Booking of an item record by a patron record, built on RecordLinkImpl with the item as parent
 * and the patron as child. Setters normalize what they store: dates pass through DateUtil.toDate,
 * text is stripped, and created date, start date, booking type and delivery type must be non-null.
 * Bookings are ordered by start time through compareTo rather than by link positions. copy()
 * replays another booking's values through these setters in an order that the location-note rule
 * depends on.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Booking;
import com.taltalix.record2.BookingDelivery;
import com.taltalix.record2.BookingType;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyAssociation;
import com.taltalix.util.DateUtil;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public class BookingImpl
    extends RecordLinkImpl<ItemRecord, PatronRecord>
    implements Booking, RecordKeyAssociation
{
    private Long id;

    /**
     * True by default; the parent-and-child constructor sets it false, and while false the
     * booking-type code getter yields null.
     */
    private boolean persistable = true;

    private Date createdGmt;

    private Date startGmt;

    private Date endGmt;

    private BookingType bookingType;

    private int prepPeriod;

    private String locationCode;

    private BookingDelivery delivery;

    private String locationNote;

    private String note;

    private String eventName;

    /**
     * Returned as the parent key; kept apart from the item object held by RecordLinkImpl.
     */
    private RecordKey itemKey;
    
    /**
     * Returned as the child key; kept apart from the patron object held by RecordLinkImpl.
     */
    private RecordKey patronKey;

    BookingImpl()
    {
    }

    BookingImpl(ItemRecord parent, PatronRecord child)
    {
        super(parent, child, null);
        // Bookings created from record objects start out not persistable until
        // setPersistable(true) is called.
        persistable = false;
    }
    
    @Override
    public RecordKey getChildRecordKey() {
        return patronKey;
    }

    @Override
    public RecordKey getParentRecordKey() {
        return itemKey;
    }


    public Long getId()
    {
        return id;
    }

    public Date getCreatedGmt()
    {
        return createdGmt;
    }

    public void setCreatedGmt(Date createdGmt)
    {
        // Spring's Assert.notNull throws IllegalArgumentException on null, leaving the old value
        // in place.
        Assert.notNull(createdGmt);
        this.createdGmt = DateUtil.toDate(createdGmt);
    }

    public Date getStartGmt()
    {
        return startGmt;
    }

    public void setStartGmt(Date startGmt)
    {
        Assert.notNull(startGmt);
        this.startGmt = DateUtil.toDate(startGmt);
    }

    public Date getEndGmt()
    {
        return endGmt;
    }

    public void setEndGmt(Date endGmt)
    {
        // Unlike the start date there is no null check here; a null argument is passed straight to
        // DateUtil.toDate.
        this.endGmt = DateUtil.toDate(endGmt);
    }

    public BookingType getBookingType()
    {
        return bookingType;
    }

    public void setBookingType(BookingType bookingType)
    {
        Assert.notNull(bookingType);
        this.bookingType = bookingType;
    }

    /** Support criteria conversion **/
    @SuppressWarnings({"UnusedDeclaration"})
    private Character getHibernateBookingType()
    {
        // When persistable, bookingType must be set, since its code is read and boxed.
        return persistable ? Character.valueOf(bookingType.getCode()) : null;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    private void setHibernateBookingType(Character code)
    {
        bookingType = BookingType.getByCode(code);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setPersistable(boolean persistable)
    {
        this.persistable = persistable;
    }

    public int getPrepPeriod()
    {
        return prepPeriod;
    }

    public void setPrepPeriod(int prepPeriod)
    {
        this.prepPeriod = prepPeriod;
    }

    public String getLocationCode()
    {
        return locationCode;
    }

    public void setLocationCode(String location)
    {
        // stripToEmpty turns null or blank input into an empty string, so after this call the code
        // is never null; "  MAIN " becomes "MAIN".
        this.locationCode = StringUtils.stripToEmpty(location);
    }

    public BookingDelivery getDeliveryType()
    {
        return delivery;
    }

    public void setDeliveryType(BookingDelivery delieveryType)
    {
        Assert.notNull(delieveryType);
        this.delivery = delieveryType;
    }

    /** Support criteria conversion **/
    @SuppressWarnings({"UnusedDeclaration"})
    private short getHibernateDeliveryType()
    {
        return delivery.getCode();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    private void setHibernateDeliveryType(short code)
    {
        delivery = BookingDelivery.getByCode(code);
    }

    public String getLocationNote()
    {
        return locationNote;
    }

    public void setLocationNote(String locationNote)
    {
        // Blank input becomes null, which skips the pickup rule below.
        locationNote = StringUtils.stripToNull(locationNote);

        // A location note is refused for patron pickup unless a note or an event name is already
        // set; with PatronPickUp, no note and event name "Lecture", the note is accepted.
        if (locationNote != null && (delivery == BookingDelivery.PatronPickUp) && note == null && eventName == null)
        {
            // Thrown before assignment, so the previous location note stays.
            throw new IllegalArgumentException();
        }

        this.locationNote = locationNote;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        // Blank becomes null; setLocationNote tests this null when enforcing the pickup rule.
        this.note = StringUtils.stripToNull(note);
    }

    public String getEventName()
    {
        return eventName;
    }

    public void setEventName(String eventName)
    {
        // Blank becomes null, as for the note, which the pickup rule also checks.
        this.eventName = StringUtils.stripToNull(eventName);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality is left to RecordLinkImpl, so none of the booking fields declared here take
        // part in it.
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    public int getPositionInParent()
    {
        // Bookings have no stored position; callers order them with compareTo.
        throw new UnsupportedOperationException("Use compareTo");
    }

    public int getPositionInChild()
    {
        throw new UnsupportedOperationException("Use compareTo");
    }

    public int compareTo(Booking o)
    {
        // Both bookings must have a start date, or this throws NullPointerException.
        return startGmt.compareTo(o.getStartGmt());
    }

    void copy(BookingImpl other)
    {
        // The id, persistable flag and record keys are not copied; because the setters assert, the
        // source must have created date, start date, booking type and delivery type set.
        setParent(other.getParent());
        setChild(other.getChild());
        setCreatedGmt(other.createdGmt);
        setStartGmt(other.startGmt);
        setEndGmt(other.endGmt);
        setBookingType(other.bookingType);
        setPrepPeriod(other.prepPeriod);
        setLocationCode(other.locationCode);
        // The delivery type, note and event name are set before the location note so that the
        // pickup rule sees the copied ones.
        setDeliveryType(other.delivery);
        setNote(other.note);
        setEventName(other.eventName);
        setLocationNote(other.locationNote);
    }
}
