package com.taltalix.record2.program;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * CalendarEventType - object that represents what kind of calendar event we are
 * dealing with Programs, Announcements, Unknowns
 */
public enum CalendarEventType implements Serializable {
	 PROGRAM("program"),
	 ANNOUNCEMENT("announcement"),
	 UNKNOWN("unknown");
	 
	 private String type;
	
	 private CalendarEventType( String type ) {
		 this.type = type;
	 }
	 
	 /**
	  * Filled by the static block below, which runs after the constants exist; keys are the
	  * lowercase ids, so lookups are case-sensitive.
	  */
	 private static final Map<String, CalendarEventType> TYPES = new HashMap<String, CalendarEventType>();
	 static
	 {
		 for(CalendarEventType type : values() )
				 TYPES.put(type.getType(), type);
	 }
	 
	 /**
	  * Gets the CalendarEventType corresponding to the given id
	  * @param id the string id
	  * @return the corresponding CalendarEventType, or UNKNOWN if there is none
	  */
	 public static CalendarEventType getType(String id)
	 {
		// A null or unrecognised id, such as "Program", yields UNKNOWN rather than null.
		CalendarEventType type = TYPES.get(id); 
		 return type != null ? type : UNKNOWN;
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
