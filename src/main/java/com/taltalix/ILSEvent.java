package com.taltalix;

import com.taltalix.record.WorkRec;

import java.util.EventObject;

/**
 * An event with an ID, and either a WorkRec or old and new values, plus a consumed flag.
 */
public class ILSEvent extends EventObject
{
	private int m_nID;
	private WorkRec m_record;
	private Object m_oldValue;
	private Object m_newValue;
	private boolean m_bConsumed;

	/**
	 * IDs are grouped by tens per area. They must stay distinct, because eventIDtoString switches
	 * on them and a repeated case value will not compile.
	 */
	public static final int SUBMIT_PARENT_RECORD        = 15;
	
	public static final int PARENT_RECORD_CHANGED       = 10;
	public static final int PARENT_RECORD_DATA_CHANGED  = 11;

	public static final int CHILD_RECORD_CHANGED        = 20;
	public static final int CHILD_RECORD_DATA_CHANGED   = 21;

	public static final int PARENT_RECTYPE_CHANGED      = 25;
	
	public static final int CURRENT_LINK_CHANGED        = 31;
	
	public static final int BROWSE_VS_TAB_CHANGED       = 40;
	public static final int CHANGE_TAB                  = 41;
	
	public static final int FUNCTION_CHANGED            = 51;

	public static final int UPDATE_OPTIONS              = 61;
	
	public static final int ALLOW_BROWSE_CHANGED        = 71;
	public static final int ALLOW_FRBR_CHANGED          = 72;
	
	public static final int NEXT_RECORD_CHANGED         = 81;
	public static final int PREV_RECORD_CHANGED         = 82;
	

	/**
		* Constructs a <code>ILSEvent</code> with the specified
		* source and ID.
		*
		* @param source The object on which the Event initially occurred.
		* @param id     The ID of the Event.
		*/
	public ILSEvent(Object source, int id)
	{ this(source, id, null, null); }
	
	/**
		* Constructs a <code>ILSEvent</code> with the specified
		* source, ID, and <code>WorkRec</code> record.
		*
		* @param source The object on which the Event initially occurred.
		* @param id     The ID of the Event.
		* @param rec    The workrec related to the event.
		*/
	public ILSEvent(Object source, int id, WorkRec rec)
	{
		// This constructor leaves the old and new values null; the value constructors leave the
		// record null.
		super(source);
		m_nID = id;
		m_record = rec;
	}

	/**
		* Constructs a <code>ILSEvent</code> with the specified
		* source, ID, and value.
		*
		* @param source The object on which the Event initially occurred.
		* @param id     The ID of the Event.
		* @param newVal The new data value for the event.
		*/
	public ILSEvent(Object source, int id, Object newVal)
	{ this(source, id, null, newVal); }
	
	/**
		* Constructs a <code>ILSEvent</code> with the specified
		* source, ID, and values.
		*
		* @param source The object on which the Event initially occurred.
		* @param id     The ID of the Event.
		* @param oldVal The old data value for the event.
		* @param newVal The new data value for the event.
		*/
	public ILSEvent(Object source, int id, Object oldVal, Object newVal)
	{
		super(source);
		m_nID = id;
		m_oldValue = oldVal;
		m_newValue = newVal;
	}

	/**
		* Returns the event type.
		*
		* @return the event ID.
		*/
	public int getId()
	  { return m_nID; }

	/**
		* Returns the workrec associated with the event.
		*
		* @return the workrec associated with the event.
		*/
	public WorkRec getRecord()
	  { return m_record; }

	/**
		* Returns the old data value for the event.
		*
		* @return the old data value for the event.
		*/
	public Object getOldValue()
	  { return m_oldValue; }

	/**
		* Returns the new data value for the event.
		*
		* @return the new data value for the event.
		*/
	public Object getNewValue()
	  { return m_newValue; }

	/**
		* Returns new data value for event as a generic value. 
		* Used when there are not "old" and "new" values for
		* the event.  
		*
		* @return the data value for the event.
		*/
	public Object getData()
	  { return getNewValue(); }

	/**
		* Consumes this Event.
		*/
	public void consume() {
	  // The class only records the flag; it never stops a listener from receiving the event.
	  m_bConsumed = true;
	}	
	
	/**
		* Returns whether or not <code>consume</code> has been called.
		* @see consume()
		*/
	public boolean isConsumed()
	  { return m_bConsumed; }

	/**
		* Static class method to convert an ILSEvent ID to String form.
		*/
	public static String eventIDtoString(int id)
	{
		String sID;

		// IDs without a case fall to the default, for example 51 gives "Unknown ID: 51".
		switch (id) {
			case PARENT_RECORD_CHANGED :
				sID = "PARENT_RECORD_CHANGED";
				break;
		
			case PARENT_RECORD_DATA_CHANGED :
				sID = "PARENT_RECORD_DATA_CHANGED";
				break;
		
			case SUBMIT_PARENT_RECORD :
				sID = "SUBMIT_PARENT_RECORD";
				break;
		
			case CHILD_RECORD_CHANGED :
				sID = "CHILD_RECORD_CHANGED";
				break;
		
			case CHILD_RECORD_DATA_CHANGED :
				sID = "CHILD_RECORD_DATA_CHANGED";
				break;
		
			case PARENT_RECTYPE_CHANGED :
				sID = "PARENT_RECTYPE_CHANGED";
				break;
		
			case CURRENT_LINK_CHANGED :
				sID = "CURRENT_LINK_CHANGED";
				break;
		
			case BROWSE_VS_TAB_CHANGED :
				sID = "BROWSE_VS_TAB_CHANGED";
				break;
		
			case CHANGE_TAB :
				sID = "CHANGE_TAB";
				break;
		
			default :
				sID = "Unknown ID: " + id;
				break;
		}
		
		return sID;
	}
	
	/**
		* Returns an object describing this ILSEvent.
		*/
	public String toString()
	{
		// Unset fields print as "null", for example
		// "ILSEvent[id=CHANGE_TAB,record=null,old=null,new=null,consumed=false]".
		StringBuffer buf = new StringBuffer();

		buf.append("ILSEvent[");
		
		buf.append("id=");
		buf.append(eventIDtoString(getId()));
		buf.append(',');
		
		buf.append("record=");
		buf.append(getRecord());
		buf.append(',');
		
		buf.append("old=");
		buf.append(getOldValue());
		buf.append(',');
		
		buf.append("new=");
		buf.append(getNewValue());
		buf.append(',');
		
		buf.append("consumed=");
		buf.append(isConsumed());
		
		buf.append(']');

		return buf.toString();
	}
	
}
