/*
 * Mutable holder of calendar search criteria: a date range, language, suppression flag, scope,
 * target, and the calendar type and Calendar that can derive the range. The six-argument
 * constructor stores the type and Calendar, then calls setCalendarDates, which for MONTH and DAY
 * types fills start and end through the static helpers getMonthStart, getMonthEnd and getDayEnd.
 * Those helpers work on a fresh default-zone Calendar on each call and leave the Date passed in
 * unchanged.
 */
package com.taltalix.record2.program;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CalendarSearchCriteriaImpl implements CalendarSearchCriteria, Serializable
{
	private Date startDate;
	private Date endDate;
	private Boolean suppress;
	private String lang;
	private CalendarType calendarType;
	private Calendar calendar;
	/**
	 * Primitive, so it reads 0 until set, while the other fields start null.
	 */
	private int scope;
	private String target;

	public CalendarSearchCriteriaImpl()
	{
            
	}	
	
	/**
	 * Copies only the start date, end date, language, suppression flag and scope. The source's
	 * calendar type, calendar and target are not carried over and stay null.
	 */
	public CalendarSearchCriteriaImpl(CalendarSearchCriteria calendarSearchCriteria)
	{
                this(	calendarSearchCriteria.getStartDate(),
                        calendarSearchCriteria.getEndDate(),
                        calendarSearchCriteria.getLang(),
                        calendarSearchCriteria.getSuppressionFlag(),
                        calendarSearchCriteria.getScope()
                    );
	}
	
	public CalendarSearchCriteriaImpl(Date startDate, Date endDate, String lang, 
					  Boolean suppress, int scope)
	{
		this.startDate = startDate;
		this.endDate = endDate;
		this.lang =  lang;
		this.suppress = suppress;
		this.scope = scope;
	}
	
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

        public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
        
    public CalendarType getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(CalendarType calendarType) {
        this.calendarType = calendarType;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public Boolean getSuppressionFlag() {
        return suppress;
    }
	
    public void setSuppressionFlag(Boolean suppress) {
        this.suppress = suppress;
    }
    
    public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

    /**
     * The boolean suppress is autoboxed into the Boolean field, so this form never leaves the flag
     * null.
     */
    public CalendarSearchCriteriaImpl(CalendarType calendarType, Calendar calendar, int scope, 
            String lang, String target, boolean suppress ) 
    {
        this.calendarType = calendarType;
        this.calendar = calendar;
        this.scope = scope;
        this.lang = lang;
        this.target = target;
        this.suppress = suppress;
        // Must stay after the field assignments, because setCalendarDates reads calendarType
        // through getCalendarType. A null type throws NullPointerException there.
        setCalendarDates(calendar);
    }
	
    /**
     * Only MONTH and DAY types set dates; for any other type the start and end dates keep whatever
     * values they already had. The given Calendar is only read through getTime.
     */
    public void setCalendarDates( Calendar calendar )
    {
        // derive start and end date
        if( getCalendarType().equals(CalendarType.MONTH) )
        {
            // set the first day of month
            setStartDate(CalendarSearchCriteriaImpl.getMonthStart(calendar.getTime()));

            // set the last day of month
            setEndDate(CalendarSearchCriteriaImpl.getMonthEnd(calendar.getTime()));
        }
        
        if( getCalendarType().equals(CalendarType.DAY) )
        {
            // set the first day of month
            setStartDate(CalendarSearchCriteriaImpl.getMonthStart(calendar.getTime()));

            // set the last day of month
            setEndDate(CalendarSearchCriteriaImpl.getMonthEnd(calendar.getTime()));
        }
    }
    
    /**
     * Keeps the time of day and only moves the day to the first of the month, since
     * getMinimum(DATE) is 1. For example, 17 March 10:30 becomes 1 March 10:30.
     */
    public static Date getMonthStart( Date startDate )
    {
        Calendar cal = Calendar.getInstance();
            
        cal.setTime( startDate );
        
        cal.set(Calendar.DATE, 
                cal.getMinimum(Calendar.DATE));
        
        return cal.getTime();        
    }
    
    public static Date getMonthEnd( Date startDate )
    {
        Calendar cal = Calendar.getInstance();
        
        // set the last day of month
        cal.setTime( startDate );
        
        // getActualMaximum follows the month and year set just above, e.g. 28 or 29 for February
        // and 31 for March.
        cal.set(Calendar.DATE, 
                cal.getActualMaximum(Calendar.DATE));
        
        // extend to the last second of that day
        Date lastDay = getDayEnd(cal.getTime());
        
        cal.setTime(lastDay);
    	
        return cal.getTime();     
    }

    public static Date getDayEnd( Date date )
    {
        // move hour, minute and second to their maximum values for the day

        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        // For a Gregorian calendar these maxima are 23, 59 and 59; milliseconds are left as they
        // were in the input.
        int max_day_hour = calendar.getActualMaximum( Calendar.HOUR_OF_DAY );
        int max_day_minute = calendar.getActualMaximum( Calendar.MINUTE );
        int max_day_second = calendar.getActualMaximum( Calendar.SECOND );
        calendar.set( Calendar.HOUR_OF_DAY, max_day_hour );
        calendar.set( Calendar.MINUTE, max_day_minute );
        calendar.set( Calendar.SECOND, max_day_second );
        return calendar.getTime();
    }


}
