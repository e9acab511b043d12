/*
 * Holds a title with two ISSNs, an optional subject and title id, and a list of monthly counts.
 * Counts are appended in order. Callers can first check whether an entry with the same begin date
 * already exists. Equality treats two stats as the same resource when either ISSN or the title
 * matches.
 */
package com.taltalix.erm;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class ResourceStat {
   private String		m_sTitle;
   private String 	m_sISSN1;
   private String 	m_sISSN2;
   private String 	m_sSubject;
   private int 		m_resourceTitleId;
   private List<MonthlyCount> m_Stats;
      
   public ResourceStat (String title, String issn1, String issn2) {
	   this(title, issn1, issn2, (String) null);
   }
   
   /**
    * Starts with an empty Vector of counts; the subject may be null.
    */
   public ResourceStat (String title, String issn1, String issn2, String subject) {
      m_sTitle = title;
      m_sISSN1 = issn1;
      m_sISSN2 = issn2;
      m_sSubject = subject;
      m_Stats = new Vector<MonthlyCount>();
   }
   
   /**
    * Leaves the subject null, while the other constructors leave the title id at 0.
    */
   public ResourceStat (String title, String issn1, String issn2, int resourceTitleId)
   {
	   this(title, issn1, issn2);
	   m_resourceTitleId=resourceTitleId;
   }
   
   public String getTitle() {
      return m_sTitle;
   }
   
   public String getISSN1() {
      return m_sISSN1;
   }

   public String getISSN2() {
      return m_sISSN2;
   }

   public String getSubject() {
      return m_sSubject;
   }
   
   public int getResourceTitleId() {
	      return m_resourceTitleId;
	   }
   
   public void setSubject(String subject) {
      m_sSubject = subject;
   }
   
   /**
    * Returns the live list, so changes made by callers affect this object.
    */
   public List<MonthlyCount> getStatList() {
      return m_Stats;
   }

   /**
    * Appends without checking; call isDuplicated first to keep one count per begin date.
    */
   public void addCount(MonthlyCount count) {
      m_Stats.add(count);
   }
   
   /**
    * Scans linearly, comparing begin dates with Calendar.equals, which also compares time zone and
    * other calendar settings, not just the instant.
    */
   public boolean isDuplicated (MonthlyCount count) {
      MonthlyCount a_count;

      int num_of_stats = m_Stats.size();      		
      for (int i = 0; i < num_of_stats; i++) {
         a_count = m_Stats.get(i);
         if (count.getBegin().equals(a_count.getBegin())) {    					
            return true;
      	}
      }
      	
   	return false;
   }
   
   /**
    * Does the same check against a bare begin date.
    */
   public boolean isDuplicated (Calendar key) {
   	MonthlyCount a_count;
   	
   	int num_of_stats = m_Stats.size();      		
      for (int i = 0; i < num_of_stats; i++) {
         a_count = m_Stats.get(i);    					
      	if (key.equals(a_count.getBegin())) {
      		return true;
      	}
      }
      	
   	return false;
   }

	/**
	 * Constant, since equals holds when any single field matches, so no field can be hashed.
	 */
	public int hashCode() {
   	return 0;
   }
   
   /**
    * Matches if the first ISSNs are equal, otherwise the second ISSNs, otherwise the titles; a
    * null field on this side never matches. For example, ("A","1",null) equals ("A","2",null)
    * through the title alone.
    */
   public boolean equals(Object obj) {	
		if (obj instanceof ResourceStat) {      	
      	ResourceStat stat = (ResourceStat) obj;

      	if ((m_sISSN1 != null) && (m_sISSN1.equals(stat.getISSN1())))
      			return true;

      	if ((m_sISSN2 != null) && (m_sISSN2.equals(stat.getISSN2())))
      		return true;

      	if ((m_sTitle != null) && (m_sTitle.equals(stat.getTitle())))
      		return true;
      }
		return false;
	}
}
