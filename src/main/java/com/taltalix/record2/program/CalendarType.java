package com.taltalix.record2.program;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * CalendarType - object that represents what kind of calendar we are
 * dealing with Month, Day, Daily, Room, Week, Grid, List, Unknown
 */
public enum CalendarType implements Serializable {
	 MONTH("month"),
	 DAY("day"),
	 DAILY("daily"),
	 ROOM("room"),
	 WEEK("week"),
	 GRID("grid"),
	 LIST("list"),
	 UNKNOWN("unknowm");	 

private String type;
	
	 private CalendarType( String type ) {
		 this.type = type;
	 }
	 
	 /**
	  * Filled by the static block after the constants exist; keys are each constant's string,
	  * matched case-sensitively.
	  */
	 private static final Map<String, CalendarType> TYPES = new HashMap<String, CalendarType>();
	 static
	 {
		 for(CalendarType type : values() )
				 TYPES.put(type.getType(), type);
	 }
	 
	 /**
	  * Gets the CalendarType corresponding to the given type
	  * @param type the string type
	  * @return the corresponding CalendarType, or UNKNOWN if there is none
	  */
	 public static CalendarType getType(String type)
	 {
		// A null or unmatched string, such as "Month", falls back to UNKNOWN instead of null.
		CalendarType calendarTypoe = TYPES.get(type); 
		 return calendarTypoe != null ? calendarTypoe : UNKNOWN;
	 }

	public String getType() {
		return type;
	}    
	
        	/**
	 * toString
	 * creates a string representation or description of this code
	 * @return the string representation of this type
	 */
	public String toString() {
		return type;
    }
                       
        public Object readResolve()
        {
                return getType(type);
         }
}
