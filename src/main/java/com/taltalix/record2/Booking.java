/*
 * A booking that links an item and a patron record and is comparable to other bookings. It carries
 * created, start and end times, a type, a prep period, a location and its note, a delivery type, a
 * general note and an event name.
 */
package com.taltalix.record2;

import java.util.Date;

public interface Booking extends RecordLink<ItemRecord, PatronRecord>, Comparable<Booking>, RecordKeyAssociation
{
  public Long getId();

  public Date getCreatedGmt();
  public void setCreatedGmt(Date newVal);

  public Date getStartGmt();
  public void setStartGmt(Date newVal);

  public Date getEndGmt();
  public void setEndGmt(Date newVal);

  public BookingType getBookingType();
  public void setBookingType(BookingType newVal);
  
  public int getPrepPeriod();
  public void setPrepPeriod (int newVal);
  
  public String getLocationCode();
  public void setLocationCode (String newVal);
  
  public BookingDelivery getDeliveryType();
  public void setDeliveryType(BookingDelivery newVal);
  
  public String getLocationNote();
  public void setLocationNote(String newVal);
  
  public String getNote();
  public void setNote(String newVal);
  
  public String getEventName();
  public void setEventName(String newVal);

  /**
   * Redeclared from the supertypes, so both link keys are part of this interface.
   */
  @Override
  public RecordKey getChildRecordKey();

  @Override
  public RecordKey getParentRecordKey();

}
