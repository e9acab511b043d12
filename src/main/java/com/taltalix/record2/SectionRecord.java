/*
 * Describes a section of a program record: its location, status and e-commerce codes, seat limits,
 * registration window, alert and tickler dates, sessions and the registrations made against it. A
 * section links back to its parent ProgramRecord and holds a position. It exposes read-only
 * VarField accessors for the note, instructor, series and room. Implementations hold all the
 * state; this contract only names the accessors.
 */
package com.taltalix.record2;

import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;

import java.util.Date;
import java.util.List;

public interface SectionRecord extends Record
{

	public String getLocationCode ();
	public void   setLocationCode ( String locationCode );

	public Character getStatusCode ();
	public void   setStatusCode ( Character statusCode );

	/**
	 * Seat limits and the wait-list maximum are boxed Integers, so they may be null and callers
	 * must check before unboxing.
	 */
	public Integer getMinSeats ();
	public void   setMinSeats ( Integer minSeats );

	public Integer getMaxSeats ();
	public void   setMaxSeats ( Integer maxSeats );

	public Date getRegistrationOpenDate ();
	public void setRegistrationOpenDate ( Date registrationOpenDate );

	public Date getRegistrationCloseDate ();
	public void setRegistrationCloseDate ( Date registrationCloseDate );

	public Character getEcommerceCode ();
	public void   setEcommerceCode ( Character ecommerceCode );

	public Date getMaxAlertSentDate ();
	public void setMaxAlertSentDate ( Date maxAlertSentDate );

	public Date getTicklerSentDate ();
	public void setTicklerSentDate ( Date ticklerSentDate );

	public Date getMinAlertSentDate ();
	public void setMinAlertSentDate ( Date minAlertSentDate );

	public Integer getMaxWaitListNum ();
	public void   setMaxWaitListNum ( Integer maxWaitListNum );

	public Character getZcode1 ();
	public void     setZcode1 ( Character zcode1 );

	public Character getZcode2 ();
	public void     setZcode2 ( Character zcode2 );

	public Character getZcode3 ();
	public void     setZcode3 ( Character zcode3 );

	
	
	
	public List<SectionRecordSession> getSessions();
	public void setSessions(List<SectionRecordSession> sessions);

	public ProgramRecord getParent();
	public void   setParent(ProgramRecord programRecord);
	
	public Integer getPosition();
	public void setPosition(Integer position);
	
	public VarField      getSectionNote();
	public VarField      getInstructor();
	public VarField      getSectionSeries();
	public VarField      getRoom();
	
	
	
	/**
	 * method to obtain current registrations
	 */
	public List<SectionRegistrationSeat> getRegistrations();
	/**
	 * These counts are primitive ints, unlike the boxed seat limits, so a section with no
	 * registrations reports zero rather than null.
	 */
	public int getNumOfWaitlisteddSeats();
	public int getNumOfRegisteredSeats();

}
