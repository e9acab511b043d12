package com.taltalix.record2.program;

import java.util.Calendar;
import java.util.Date;

/**
 * CalendarSearchCriteria - object contains all the fields that are valid search
 * criteria when looking for CalendarEvent instances
 */
public interface CalendarSearchCriteria
{
    public Date getStartDate();
	
    public Date getEndDate();
    
    public String getLang();
    
    /**
     * Boxed, so it may be null when unset, unlike the primitive scope.
     */
    public Boolean getSuppressionFlag();
    
	public String getTarget();
    
    public int getScope();
    
    public Calendar getCalendar();
    
    public CalendarType getCalendarType();

  
}
