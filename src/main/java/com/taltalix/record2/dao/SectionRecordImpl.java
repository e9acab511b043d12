/*
 * Models a program section record. Most of its attributes are stored as record properties keyed by
 * RecordPropertyId, and their getters fall back to null when a property is absent. The
 * registration code, display position, parent program, sessions and registrations are held as
 * plain fields. Sessions sit inside a HiberList owned by this record: public callers replace its
 * contents through mutateList, while the private accessors read and swap the raw delegate list.
 * Registration seats are re-parented to this section when set, and the two count methods split
 * them into registered and waitlisted seats. Section variable fields are looked up by
 * single-character tags.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.VarField;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.util.HiberList;
import com.taltalix.util.Lists;

import java.util.Date;
import java.util.List;

public class SectionRecordImpl extends RecordImpl implements SectionRecord
{
   // -------------------- Fields -----------------------
   private ProgramRecord parent;
   private Integer displayOrder;
   /**
    * The field initializer runs for both constructors, so sessions is never null, and the list is
    * created with this record as its owner.
    */
   private HiberList<SectionRecord, SectionRecordSession> sessions = HiberList.newInstance(this);
   private String registrationCode;

   /**
    * The list starts empty and is never replaced; setRegistrations changes its contents in place.
    */
   private List<SectionRegistrationSeat> registrations = Lists.newArrayList();
   
   // -------------------- Constructors -----------------------
   protected SectionRecordImpl()
   {}
   
   SectionRecordImpl(RecordId recId)
   {
      super(recId);
   }
   
   // -------------------- Public Methods (Getters/Setters)-----------------------
   
   public String getLocationCode()
   {
      // The null default means an absent property is read as null rather than raising an error.
      return getRecordProperty(RecordPropertyId.S_LOCATION, null);
   }
   
   public void setLocationCode(String sLocationCode)
   {
      setRecordProperty(RecordPropertyId.S_LOCATION, sLocationCode);
   }
   
   public Character getStatusCode()
   {
      return getRecordProperty(RecordPropertyId.S_STATUS, null);
   }
   
   public void setStatusCode(Character c)
   {
      setRecordProperty(RecordPropertyId.S_STATUS, c);
   }
   
   public void setRegistrationCode(String code)
   {
      this.registrationCode = code;
   }

   public String getRegistrationCode()
   {
      return this.registrationCode;
   }
   
   public Integer getMinSeats()
   {
      return getRecordProperty(RecordPropertyId.S_MIN_SEATS, null);
   }
   
   public void setMinSeats(Integer minSeats)
   {
      setRecordProperty(RecordPropertyId.S_MIN_SEATS, minSeats);
   }
   
   public Integer getMaxSeats()
   {
      return getRecordProperty(RecordPropertyId.S_MAX_SEATS, null);
   }
   
   public void setMaxSeats(Integer maxSeats)
   {
      setRecordProperty(RecordPropertyId.S_MAX_SEATS, maxSeats);
   }
   
   public Date getRegistrationOpenDate()
   {
      // The open and close dates are read with getDateProperty but written with the generic
      // setRecordProperty.
      return getDateProperty(RecordPropertyId.S_REG_OPEN, null);
   }
   
   public void setRegistrationOpenDate(Date regOpenDate)
   {
      setRecordProperty(RecordPropertyId.S_REG_OPEN, regOpenDate);
   }
   
   public Date getRegistrationCloseDate()
   {
      return getDateProperty(RecordPropertyId.S_REG_CLOSE, null);
   }
   
   public void setRegistrationCloseDate(Date regCloseDate)
   {
      setRecordProperty(RecordPropertyId.S_REG_CLOSE, regCloseDate);
   }
   
   public Character getEcommerceCode()
   {
      return getRecordProperty(RecordPropertyId.S_ECOMMERCE, null);
   }
   
   public void setEcommerceCode(Character code)
   {
      setRecordProperty(RecordPropertyId.S_ECOMMERCE, code);
   }
   
   public Date getMaxAlertSentDate()
   {
      return getDateProperty(RecordPropertyId.S_FILLING_SENT, null);
   }
   
   public void setMaxAlertSentDate(Date date)
   {
      // The three alert and tickler dates are written through setDateProperty.
      setDateProperty(RecordPropertyId.S_FILLING_SENT, date);
   }
   
   public Date getTicklerSentDate()
   {
      return getDateProperty(RecordPropertyId.S_SOON_SENT, null);
   }
   
   public void setTicklerSentDate(Date date)
   {
      setDateProperty(RecordPropertyId.S_SOON_SENT, date);
   }
   
   public Date getMinAlertSentDate()
   {
      return getDateProperty(RecordPropertyId.S_TOO_FEW_SENT, null);
   }
   
   public void setMinAlertSentDate(Date date)
   {
      setDateProperty(RecordPropertyId.S_TOO_FEW_SENT, date);
   }
   
   public Integer getMaxWaitListNum()
   {
      return getRecordProperty(RecordPropertyId.S_MAX_WAITLIST, null);
   }
   
   public void setMaxWaitListNum(Integer num)
   {
      setRecordProperty(RecordPropertyId.S_MAX_WAITLIST, num);
   }

   public Character getZcode1()
   {
      return getRecordProperty(RecordPropertyId.S_ZCODE1, null);
   }
   
   public void setZcode1(Character code)
   {
      setRecordProperty(RecordPropertyId.S_ZCODE1, code);
   }

   public Character getZcode2()
   {
      return getRecordProperty(RecordPropertyId.S_ZCODE2, null);
   }
   
   public void setZcode2(Character code)
   {
      setRecordProperty(RecordPropertyId.S_ZCODE2, code);
   }

   public Character getZcode3()
   {
      return getRecordProperty(RecordPropertyId.S_ZCODE3, null);
   }

   public void setZcode3(Character code)
   {
      setRecordProperty(RecordPropertyId.S_ZCODE3, code);
   }
   
   public List<SectionRecordSession> getSessions()
   {
      // This returns the live wrapper, so changes made through it change this record's sessions.
      return this.sessions;
   }
   
   public void setSessions(List<SectionRecordSession> lSessions)
   {
      // A null argument is ignored and leaves the current sessions as they are; a non-null list is
      // merged into the wrapper rather than stored directly.
      if (lSessions != null)
         this.sessions.mutateList(lSessions);
   }
   
   private List<SectionRecordSession> getHibernateSessions()
   {
      // Gives the raw list behind the HiberList wrapper, bypassing mutateList.
      return this.sessions.getDelegate();
   }

   private void setHibernateSessions(List<SectionRecordSession> lSessions)
   {
      // Replaces the backing list outright, with no copying or merging.
      this.sessions.setDelegate(lSessions);
   }
   
   public ProgramRecord getParent()
   {
      return this.parent;
   }
   
   public void setParent(ProgramRecord oRecord)
   {
      this.parent = oRecord;
   }
   
   public Integer getPosition()
   {
      return this.displayOrder;
   }
   
   public void setPosition(Integer pos)
   {
      this.displayOrder = pos;
   }

   public void setRegistrations(List<SectionRegistrationSeat> newRegistrations)
   {
      // Without this guard, clear() would empty the incoming list before it is iterated, and every
      // seat would be lost.
      if (registrations == newRegistrations)
         return;

      registrations.clear();

      // A null argument leaves the section with no registrations.
      if (newRegistrations == null)
         return;

      for (SectionRegistrationSeat registration : newRegistrations)
      {
         // Every seat is re-parented to this section, even one taken from another section's list.
         registration.setParent(this);
         registrations.add(registration);
      }
   }

   public List<SectionRegistrationSeat> getRegistrations()
   {
      // This returns the live list; callers that add to it directly skip the setParent step.
      return this.registrations;
   }

   public int getNumOfRegisteredSeats()
   {
      int numRegistered = 0;
      for (SectionRegistrationSeat registration : registrations)
      {
         // For example, with three seats of which two are registered, this returns 2 and the
         // waitlisted count returns 1; the two counts always add up to the list size.
         if (registration.isRegistered())
            numRegistered++;
      }
      return numRegistered;
   }

   public int getNumOfWaitlisteddSeats()
   {
      int numWaitlisted = 0;
      for (SectionRegistrationSeat registration : registrations)
      {
         if (!registration.isRegistered())
            numWaitlisted++;
      }
      return numWaitlisted;
   }

   @Override
   public VarField getSectionNote()
   {
      // The tags map as follows: 'x' is the note, 'n' the instructor, 's' the series and 'r' the
      // room.
      return findField('x');
   }

   @Override
   public VarField getInstructor()
   {
      return findField('n');
   }

   @Override
   public VarField getSectionSeries()
   {
      return findField('s');
   }
   
   @Override
   public VarField getRoom()
   {
      return findField('r');
   }

}
