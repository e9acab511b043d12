/*
 * One dated session of a section record: a start date kept both as a Date and as a string, a
 * length in minutes, a position, and a link to its parent SectionRecord through the
 * HiberList.MutableChildElement contract.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.SectionRecord;
import com.taltalix.util.HiberList;

import java.util.Date;

public interface SectionRecordSession extends HiberList.MutableChildElement<SectionRecord,SectionRecordSession>
{
    public long getId();
    
    public Date getStartDate();
    
    public void   setStartDate( Date startDate );
    
    public String getStartDateStr();
    
    public void   setStartDateStr( String startDateStr );

    public int    getDurationMinutes();
    
    public void   setDurationMinutes( int minutes );
    
    public int getPosition();

    public void setPosition(int position);

    public SectionRecord getParent();
    
    public void          setParent( SectionRecord parent );

}
