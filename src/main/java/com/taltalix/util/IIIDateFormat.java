/*
 * Formats and parses dates and times using a positional format string in which the first three
 * characters order year, month and day and the sixth is the delimiter; only those four characters
 * are read. A bit mask of display fields picks which parts are written. Process-wide defaults for
 * the format, time zones and zone display are loaded once from the application context and copied
 * into each instance at construction. A date without a time is held as 04:00:00, which parseCal
 * uses when no time is given and which format drops again when printing a date with time.
 */
package com.taltalix.util;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.EOUtils;
import com.taltalix.connect.envvariables;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Formatter for applications. Uses user defined timezones and formats for pretty dates/times.
//
// Format string is "mdymo-da-yy"
//  where:
//  chars in 012 specify the year, month and date orders.
//  char 5 specifies the delimiter.
//
// display fields select omit certain fields for display
public class IIIDateFormat extends DateFormat {  
	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_DATEFMT = "mdymo-da-yy";

	/**
	 * Bit flags combined into displayFields; DATE is YEAR|MONTH|DAY, TIME is HOUR|MINUTE and
	 * DATETIME is both, so SECOND and TIMEZONE must be added explicitly.
	 */
	public static final int YEAR = 1;
	public static final int MONTH = 2;
	public static final int DAY = 4;
	public static final int HOUR = 8;
	public static final int MINUTE = 16;
	public static final int SECOND = 32;
	public static final int TIMEZONE = 64;
	public static final int DATE = 7; // year, month and day fields
	public static final int TIME = 24; // hour and minute for time fields
	public static final int DATETIME = 31; // date and time fields

	private static String sDefaultDateFmt = "mdymo-da-yy";
	private static boolean bDefaultsSet = false;
	private static boolean bDefaultShowTZ = false;
	private static TimeZone defaultServerTZ;
	private static TimeZone defaultClientTZ;

	private TimeZone serverTZ; // server time zone
	private TimeZone clientTZ; // client time zone
	private boolean bShowTZ; // when time/datetime is output, include the timezone short name
	private boolean bAlwaysShowTime;

	/**
	 * Handed to the calendar in parseCal; with it off, impossible field values make parseCal
	 * return null.
	 */
	private boolean lenient = true; // when true, non-existing dates are converted to following existing dates
	private String sDateFmt; // date format
	private int displayFields;
	/**
	 * Built lazily from sDateFmt in parseCal and cleared by setDateFmt so a new format gets a new
	 * pattern.
	 */
	private Pattern dateParser;

	/**
	 * Groups: 1 hour, 2 minute, 4 optional seconds, 5 AM or PM, 6 optional zone short name.
	 */
	private Pattern timeParser = Pattern.compile (" *([0-9]+):([0-9]+)(:([0-9]+))? *([AP]M) *([^ ]+)?");
    public IIIDateFormat () {
      	this (null, DATE);
   }

   public IIIDateFormat (String sDateFmt) {
      	this (sDateFmt, DATE);
   }
	
   public IIIDateFormat (int displayFields) {
   		this (null, displayFields);
   }
   
 	public IIIDateFormat (String sDateFmt, int displayFields){
      	getDefaults ();
		if (sDateFmt == null) {
			sDateFmt = sDefaultDateFmt;
		}
		setDateFmt(sDateFmt);
		setDisplayFields(displayFields);
	
		bShowTZ = bDefaultShowTZ;
		if ((displayFields & TIMEZONE) != 0) {
			bShowTZ = true;
		}
		// Only with zone display on are the default zones copied; otherwise both stay null and
		// calendars fall back to the JVM default zone.
		if (bShowTZ) {
			serverTZ=defaultServerTZ;
			clientTZ=defaultClientTZ;
		}
 	}


 	public static synchronized void getDefaults () {
 		if (bDefaultsSet) {
 			return;
 		}
		// Set before the context lookup, so if no context is registered on the first call the
		// defaults are never loaded later and the built-in values remain.
		bDefaultsSet = true;
		ApplicationContext ctx = ApplicationContext.Registry.lookup();
		if (ctx == null) {
			return;
		}
		envvariables e = new envvariables (ctx);
		sDefaultDateFmt = e.getDateFmt();
		if (sDefaultDateFmt == null) {
			sDefaultDateFmt = DEFAULT_DATEFMT;
		}
		bDefaultShowTZ = EOUtils.getBoolean(ctx, "show_timezone", false);
		// A default client zone set earlier through setDefaultClientTZ is kept.
		if (bDefaultShowTZ && (defaultClientTZ == null)) {
			defaultClientTZ = ctx.getClientTimeZone();
		}
		String sServerTZ = e.getServerTZ();
		if (sServerTZ != null) {
		   // TimeZone.getTimeZone returns GMT for an unknown ID, and the chosen zone then becomes
		   // the JVM-wide default zone.
		   defaultServerTZ = TimeZone.getTimeZone (sServerTZ);
		   if (defaultServerTZ != null) {
			TimeZone.setDefault(defaultServerTZ);
		   }
		}
    }


	// set/get date format
	public void setDateFmt (String val) {
		sDateFmt = val;
		dateParser = null;
	}

	public String getDateFmt () {
		return sDateFmt;
	}

	// set/get fields displayed
	public void setDisplayFields (int val) {
		displayFields = val;
	}
	public int getDisplayFields () {
		return displayFields;
	}
	
	// set/get show client TZ in formatted date/time
	public void setShowTZ (boolean val) {
		bShowTZ = val;
	}

	public static boolean getDefaultShowTZ () {
		getDefaults();
		return bDefaultShowTZ;
	}

	public boolean getShowTZ () {
		return bShowTZ;
	}


	public void setClientTZ (TimeZone val) {
		clientTZ = val;
		// Setting a client zone turns zone display on; passing null leaves display as it was.
		if (val != null) {
			bShowTZ = true;
		}
	}

	public TimeZone getClientTZ () {
		return clientTZ;
	}

	public static void setDefaultClientTZ (TimeZone val) {
		defaultClientTZ = val;
	}


	public static TimeZone getDefaultClientTZ () {
		getDefaults();
		return defaultClientTZ;
	}


	public void setServerTZ (TimeZone val) {
		serverTZ = val;
	}

	public TimeZone getServerTZ () {
		return serverTZ;
	}
	
	public static void setDefaultServerTZ (TimeZone val) {
		defaultServerTZ = val;
	}

	public static TimeZone getDefaultServerTZ () {
		getDefaults();
		return defaultServerTZ;
	}


	@Override
	public void setLenient (boolean val) {
		lenient = val;
	}


	public boolean getLenient () {
		return lenient;
	}


	public void setAlwaysShowTime (boolean val) {
		bAlwaysShowTime = val;
	}



	public boolean getAlwaysShowTime () {
		return bAlwaysShowTime;
	}
	

	/**
	 * Uses the server zone when set, otherwise the JVM default; exactly 04:00:00 is the marker for
	 * a date with no time.
	 */
	public boolean is4am (Date d) {
		Calendar c = new GregorianCalendar ();
		if (serverTZ != null) {  // if defined, use to dissect date
			c.setTimeZone (serverTZ);
		}
		c.setTime (d);

		if (c.get (c.HOUR_OF_DAY) != 4) {
			return false;
		}
		if (c.get (c.MINUTE) != 0) {
			return false;
		}
		if (c.get (c.SECOND) != 0) {
			return false;
		}
		return true;  // time is exactly 4:00:00
	}


	// return blank date and/or time fields (according to current format string)
	public String getBlankDate () {
		StringBuilder sDate = new StringBuilder ();
		// Example: format "mdymo-da-yy" with DATETIME yields "  -  -20  " followed by "   :  ";
		// that "  :  " run is what parseCal checks to skip a blank time.
		for (int i=0; i<3; i++) {
			String sVal = null;
			switch (sDateFmt.charAt (i)) {
				case 'y': if ((displayFields & YEAR) != 0) { sVal = "20  "; };
					 break;
				case 'm': if ((displayFields & MONTH) != 0) { sVal = "  "; };
					break;
				case 'd': if ((displayFields & DAY) != 0) { sVal = "  "; };
					break;
			}
			if (sVal != null) {
				if (sDate.length() > 0) {
					sDate.append(sDateFmt.charAt(5));
				}
				sDate.append(sVal);
			}
		}
		// True when either HOUR or MINUTE is set.
		if ((displayFields & TIME) != 0) {
			sDate.append("   :  ");
		}
		if ((displayFields & SECOND) != 0) {
			sDate.append(":  ");
		}
		return sDate.toString();
	}

   	private StringBuffer format(Calendar c, int displayFields, StringBuffer toAppendTo, FieldPosition fieldPosition) {
      char delim = sDateFmt.charAt (5);
      // Field positions are reported relative to toAppendTo, so its existing length is added to
      // each index.
      int base = toAppendTo.length();
      StringBuilder sDate = new StringBuilder ();
      if (fieldPosition == null) {
      	// ERA_FIELD is never written here, so no begin or end index gets set when the caller
      	// passes no FieldPosition.
      	fieldPosition = new java.text.FieldPosition(DateFormat.ERA_FIELD);
      }
      for (int i=0; i<3; i++) {
         int nVal = -1;
	     boolean matchesFP = false;
         switch (sDateFmt.charAt (i)) {
            case 'y': 
	    		if ((displayFields & YEAR) != 0) {
	    			nVal = c.get (c.YEAR);
	    		}
	    		if (fieldPosition.getField() == YEAR_FIELD) {
	    			matchesFP = true;
	    		}
            	break;
            case 'm':
	    		if ((displayFields & MONTH) != 0) {
	    			nVal = c.get (c.MONTH) + 1;
	    		};
	    		if (fieldPosition.getField() == MONTH_FIELD) {
	    			matchesFP = true;
	    		}
            	break;
            case 'd':
	    		if ((displayFields & DAY) != 0) {
	    			nVal = c.get (c.DATE);
	    		}
	    		if (fieldPosition.getField() == DATE_FIELD) {
	    			matchesFP = true;
	    		}
            	break;
         }
         // A field left out of displayFields keeps nVal at -1 and writes nothing, delimiter
         // included. Values below 10 get one leading zero, so month 7 prints "07"; the year prints
         // all its digits.
         if (nVal != -1) {   // display found field
		if (sDate.length() > 0) {
			sDate.append (delim);
		}
	    	if (matchesFP) {
				fieldPosition.setBeginIndex(base + sDate.length());
		}
		if (nVal < 10) {
			sDate.append ('0');
		}
         sDate.append (nVal);
	    	if (matchesFP) {
				fieldPosition.setEndIndex(base + sDate.length());
		}
          
         }
      }
      if ((displayFields & HOUR) != 0) {
	      if (sDate.length() > 0) {
		 	sDate.append (' ');
	      }
	      if (fieldPosition.getField() == HOUR1_FIELD) {
				fieldPosition.setBeginIndex(base + sDate.length());
	      }
	      // HOUR runs 0 to 11, so midnight and noon both print as 12.
	      int nVal = c.get (c.HOUR);
	      if (nVal == 0) {
			nVal = 12;
	      }
	      if (nVal < 10) {
			sDate.append ('0');
	      }
	      sDate.append (nVal);
   	      if (fieldPosition.getField() == HOUR1_FIELD) {
				fieldPosition.setEndIndex(base + sDate.length());
	      }
      }
      if ((displayFields & MINUTE) != 0) {
	      if (sDate.length() > 0) {
		 	sDate.append (':');
	      }
	      if (fieldPosition.getField() == MINUTE_FIELD) {
				fieldPosition.setBeginIndex(base + sDate.length());
	      }
	      int nVal = c.get (c.MINUTE);
	      if (nVal < 10) {
			sDate.append ('0');
	      }
	      sDate.append (nVal);
   	      if (fieldPosition.getField() == MINUTE_FIELD) {
				fieldPosition.setEndIndex(base + sDate.length());
	      }
      }
      if ((displayFields & SECOND) != 0) {
	      if (sDate.length() > 0) {
		 	sDate.append (':');
	      }
	      if (fieldPosition.getField() == SECOND_FIELD) {
				fieldPosition.setBeginIndex(base + sDate.length());
	      }
	      int nVal = c.get (c.SECOND);
	      if (nVal < 10) {
			sDate.append ('0');
	      }
	      sDate.append (nVal);
   	      if (fieldPosition.getField() == SECOND_FIELD) {
				fieldPosition.setEndIndex(base + sDate.length());
	      }
      }
      // The marker follows the time with no space, as in "03:05PM".
      if ((displayFields & HOUR) != 0) {
   	      if (fieldPosition.getField() == AM_PM_FIELD) {
				fieldPosition.setBeginIndex(base + sDate.length());
	      }
	      int nVal = c.get (c.AM_PM);
	      if (nVal == Calendar.PM) {
			sDate.append ("PM");
	      } else {
			sDate.append ("AM");
	      }
   	      if (fieldPosition.getField() == AM_PM_FIELD) {
				fieldPosition.setEndIndex(base + sDate.length());
	      }
      }
      if (((displayFields & TIME) != 0) && bShowTZ) {
	      if (sDate.length() > 0) {
		 	sDate.append(' ');
	      }
	      if (fieldPosition.getField() == java.text.DateFormat.TIMEZONE_FIELD) {
				fieldPosition.setBeginIndex(base + sDate.length());
	      }
	      TimeZone tz = c.getTimeZone();
	      // Picks the daylight or standard short name of the calendar's zone according to the
	      // instant.
	      sDate.append(tz.getDisplayName(tz.inDaylightTime (c.getTime()), TimeZone.SHORT));
   	      if (fieldPosition.getField() == java.text.DateFormat.TIMEZONE_FIELD) {
				fieldPosition.setEndIndex(base + sDate.length());
	      }
      }
      toAppendTo.append(sDate);
      return toAppendTo;
   }

 	public String format (Calendar c, int displayFields) {
   		StringBuffer sb = format(c, displayFields, new StringBuffer(), null);
    	if (sb != null) {
       		return sb.toString();
    	} else {
    		return null;
    	}
   	}

	@Override
	public StringBuffer format (Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		Calendar c = new GregorianCalendar ();
		if ((displayFields & TIME) != 0) {
			// A date-with-time value at exactly 04:00:00 in the server zone is printed with only
			// its date bits.
			if (((displayFields & DATE) != 0) && is4am(date)) {
				if (serverTZ != null) {  // if defined, use to dissect date
					c.setTimeZone (serverTZ);
				} 
				c.setTime(date);
				return format (c, displayFields & DATE, toAppendTo, fieldPosition);
			}
			// Times are shown in the client zone, while values with no time bits are taken apart
			// in the server zone below.
			if (clientTZ != null) {  
				c.setTimeZone (clientTZ);
			} 
			c.setTime(date);
			return format (c, displayFields, toAppendTo, fieldPosition);
		}
		if (serverTZ != null) {  // if defined, use to dissect date
			c.setTimeZone (serverTZ);
		}
		c.setTime (date);
		return format (c, displayFields, toAppendTo, fieldPosition);
	}
	

	private boolean matchesTZ(String shortName, TimeZone tz) {
		if (tz == null) {
			return false;
		}
		// Both the standard and the daylight short names count as a match.
		if (shortName.equals(tz.getDisplayName(false, TimeZone.SHORT))) {
			return true;
		}
		if (shortName.equals(tz.getDisplayName(true, TimeZone.SHORT))) {
			return true;
		}
		return false;
	}


	public Calendar parseCal (String source) {
		return (parseCal (source, new ParsePosition (0)));
	}


	public Calendar parseCal (String source, ParsePosition pos) {
		// Starts from a fixed date at 04:00:00, so a parsed date without a time keeps the marker
		// hour; GregorianCalendar months are zero-based.
		Calendar c = new GregorianCalendar (2000, 1-1, 1, 4, 0, 0);
		// The error index stays at the start position unless parsing completes, where it is reset
		// to -1.
		pos.setErrorIndex (pos.getIndex());
		if (serverTZ != null) {
			c.setTimeZone (serverTZ);   // set time zone for default time
		}

		if (dateParser == null) {
	      StringBuilder sb = new StringBuilder ();
		  for (int i=0; i<3; i++) {
		  	// For "mdymo-da-yy" this builds ([ 0-9]{2})-([ 0-9]{2})-([ 0-9]{4}); the delimiter
		  	// character goes into the pattern as it is.
		  	if (sDateFmt.charAt (i) == 'y') {
		  		sb.append ("([ 0-9]{4})");
		  	} else {
		  		sb.append ("([ 0-9]{2})");
			}
			if (i<2) {
				sb.append (sDateFmt.charAt (5));
			}
	      }
		  dateParser = Pattern.compile (sb.toString());
		}

		// lookingAt anchors the match at pos but allows trailing text.
		Matcher dm = dateParser.matcher (source.substring(pos.getIndex()));
		if (!dm.lookingAt()) {
			return null;
		}
	  	for (int i=0; i<3; i++) {
		    String s = dm.group(i+1);
		    int nVal = 0;
		    // A leading space pads a one-digit value, so " 7" parses as 7, but a space after the
		    // first character, as in a blank "  ", rejects the input.
		    if (s.indexOf(' ',1) != -1) { // space appeared in anywhere but 0th position
		    	return null;
		    }
		    try {
		    	if (s.charAt(0) == ' ') {
		    		nVal = Integer.parseInt (s.substring(1));
		    	} else {
		    		nVal = Integer.parseInt (s);
		    	}
		    } catch (NumberFormatException e) {
		    	nVal = -1;
		    }
  		    // Zero, negative and unparsable fields fail, and years below 1900 fail as well.
  		    if (nVal < 1) {
   				return null;
		    }
  			switch (sDateFmt.charAt (i)) {
            	case 'y':
					if (nVal < 1900) {
						return null;
					}
            		c.set (c.YEAR, nVal);
            		break;
            	case 'm':
            		c.set (c.MONTH, nVal - 1);
            		break;
            	case 'd':
            		c.set (c.DATE, nVal);
            		break;
          }
		}

   		//	if time is included, parse it.
		if ((source.indexOf (':', pos.getIndex()+10) > -1) && !source.contains("  :  ")) {
			// The date part is 10 characters (two 2-digit fields, a 4-digit year and two
			// delimiters), so the time is read from 10 past pos.
			Matcher tm = timeParser.matcher (source.substring (pos.getIndex() + 10));
			if (!tm.lookingAt()) {
				return null;
			} else {
   	      		boolean isPM = tm.group(5).equals("PM");
   	      		int hour = Integer.parseInt(tm.group(1));
   	      		// 12 maps to 0 before the PM shift, so 12AM is hour 0, 12PM is 12 and 3PM is 15.
   	      		if (hour == 12) {
   	      			hour = 0;
   	      		}
   	      		if (isPM) {
   	      			hour = hour + 12;
   	      		}
   	      		c.set (c.AM_PM, isPM ? Calendar.PM : Calendar.AM);
   	      		c.set (c.HOUR_OF_DAY, hour);
				c.set (c.MINUTE, Integer.parseInt (tm.group(2)));
				if (tm.group(4) != null) {
	   	      		c.set (c.SECOND, Integer.parseInt (tm.group(4)));
				}
				// A zone name matching neither zone leaves the calendar in the zone chosen
				// earlier.
				String sTZ = tm.group(6);
				if (sTZ != null) {
					if (matchesTZ (sTZ, serverTZ)) {
						c.setTimeZone(serverTZ);
					} else {
						if (matchesTZ (sTZ, clientTZ)) {
							c.setTimeZone(clientTZ);
						}
					}
				} else if (serverTZ != null) {
					c.setTimeZone(serverTZ);
				}
				// tm.end() is relative to the substring, so the 10-character date length is added
				// back.
				pos.setIndex (pos.getIndex() + 10 + tm.end());
			}
		 } else {
			if (serverTZ != null) {
				c.setTimeZone(serverTZ); // if no time, server time zone
			}
			pos.setIndex (pos.getIndex() + dm.end());
		 }
		// Fields are only checked when the time is computed; a non-lenient calendar throws on
		// values such as month 13, while a lenient one rolls them forward.
		c.setLenient (lenient);
		try {
			c.getTime();
		} catch (Exception e) {
			return null;   // illegal date value.
		}
		pos.setErrorIndex(-1); // nothing went wrong
		return c;
	}


	@Override
	public Date parse (String source, ParsePosition pos) {
		// Returns null instead of throwing when parseCal fails; the ParsePosition error index then
		// marks where the attempt began.
		Calendar c = parseCal(source, pos);
		if (c != null) {
			return c.getTime();
		} else {
			return null;
		}
	}
}
