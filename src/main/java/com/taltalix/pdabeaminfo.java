package com.taltalix;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * To create vcalendar info, first construct the object and than call
 * <tt>addEvent( Calendar, String )</tt>
 */
public class pdabeaminfo {

	/**
	 * The list of events to send to the PDA.  Each object in the
	 * List is a String formated for VCALENDAR blocks of info.
	 */
	private List m_Events;

	private String m_ID;

	private static String CRLF = "\r\n";

	/**
	 * Constructor
	 */
	public pdabeaminfo( String id ) {
		m_ID = id;
		m_Events = new Vector();
	}

	/**
	 * Returns the ID of this pdabeaminfo
	 */
	public String getID() {
		return m_ID;
	}

	/**
	 * Adds the information to the list of events to send to the PDA.
	 */
	public void addEvent( Calendar start, String description ) {
		StringBuffer sb = new StringBuffer();
		sb.append( "DTSTART:" );
		sb.append( getDTString( start ) );
		sb.append( CRLF );

		// Make the event end when it starts.
		sb.append( "DTEND:" );
		sb.append( getDTString( start) );
		sb.append( CRLF );

		sb.append( "AALARM:" );
		// Work on a clone so the alarm arithmetic leaves the caller's Calendar and the DTSTART
		// value untouched.
		Calendar alarm = (Calendar)start.clone();

		// If the hour is 4, then schedule alarm for the day before
		// at 8 am; otherwise 15 minutes before the start
		if( alarm.get( Calendar.HOUR_OF_DAY ) != 4 ) {
			// Calendar.add rolls over across midnight, e.g. a 00:10 start gives an alarm at 23:50
			// the previous day.
			alarm.add( Calendar.MINUTE, -15 );
		} else {
			alarm.add( Calendar.DAY_OF_YEAR, -1 );
			// An alarm hour of 8 is not 4, so getDTString writes this alarm with a time, e.g.
			// T0800.
			alarm.set( Calendar.HOUR_OF_DAY, 8 );
			alarm.set( Calendar.MINUTE, 0 );
		}
		sb.append( getDTString( alarm ) );
		// getDTString leaves out the time for hour 4, but an alarm always needs its time.
		if( alarm.get( Calendar.HOUR_OF_DAY ) == 4 ) {
			int alarmMin = alarm.get( Calendar.MINUTE );
			sb.append( ( alarmMin < 10 ) ? ( "T040" + alarmMin ) : ( "T04" + alarmMin ) );
		}
		sb.append( CRLF );


		/*
		 * Place a '\' before each ';' char, since ';' separates fields
		 * in vcalendar.
		 */
		StringBuffer sbDesc = new StringBuffer( description );
		for( int index = 0; index < sbDesc.length(); index++ ) {
			if( sbDesc.charAt( index ) == ';' ) {
				// The insert moves the ';' one place right, so index is bumped past it; without
				// that the same ';' would be found again forever. For example, "a;b" becomes
				// "a\;b".
				sbDesc.insert( index, '\\' );
				++index;
			}
		}

		sb.append( "DESCRIPTION:" );
		sb.append( sbDesc.toString() );
		sb.append( CRLF );

		// There is no trailing CRLF here because toString adds one after each event.
		sb.append( "UID:Innovative Interfaces" );
		m_Events.add( sb.toString() );
	}

	/**
	 * @return the information in vcalendar format
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "BEGIN:VCALENDAR" );
		sb.append( CRLF );
		sb.append( "VERSION:1.0" );
		sb.append( CRLF );

		Iterator iter = m_Events.iterator();
		while( iter.hasNext() ) {
			sb.append( "BEGIN:VEVENT" );
			sb.append( CRLF );
			sb.append( (String)iter.next() );
			sb.append( CRLF );
			sb.append( "END:VEVENT" );
			sb.append( CRLF );
		}

		sb.append( "END:VCALENDAR" );
		sb.append( CRLF );

		return sb.toString();
	}

	/**
	 * Formats the date as YYYYMMDD, followed by Thhmm unless the hour is 4,
	 * e.g. 19970610T1600
	 */
	private static String getDTString( Calendar cal ) {
		StringBuffer sb = new StringBuffer();
		sb.append( cal.get( Calendar.YEAR ) );

		int mon = cal.get( Calendar.MONTH ) + 1;
		// Calendar months start at 0, so January becomes 01 after the +1 and zero padding.
		sb.append( ( mon < 10 ) ? ( "0" + mon) : ( "" + mon ) );

		int day = cal.get( Calendar.DAY_OF_MONTH );
		sb.append( ( day < 10 ) ? ( "0" + day) : ( "" + day ) );

		int hour = cal.get( Calendar.HOUR_OF_DAY );
		int min = cal.get( Calendar.MINUTE );

		// An hour of 4:00 AM marks a date without a time.
		// Do not put the time in in this case.
		if( hour != 4 ) {
			sb.append( "T" );
			sb.append( ( hour < 10 ) ? ( "0" + hour) : ( "" + hour ) );
			sb.append( ( min < 10 ) ? ( "0" + min ) : ( "" + min ) );
		}

		return sb.toString();
	}
}
