package com.taltalix.event;

import java.awt.AWTEvent;
import java.util.EventObject;

/**
 * Generic iii event, wrapper for any fired event.
 *
 */
public class iiievent extends EventObject
{
	/**
	 * -1 marks an event built without an id; only the source-only constructor leaves it at that
	 * value.
	 */
	protected int       m_nId = -1;

    /**
     * Payload and raw event stay null unless one of the wider constructors supplies them.
     */
    protected Object    m_Data = null;

    /**
     * Raw x event.
     */
    protected AWTEvent m_Event = null;

    // ------------------------- CONSTRUCTORS -------------------------

    public iiievent(
        Object  source)
    {
        super(source);        
    }

    public iiievent(
        Object  source,
        int     nId)
    {
        super(source);
        m_nId = nId;
    }

    public iiievent(
        Object  source,
        int     nId,
        Object  data)
    {
        // Each wider constructor chains to the next narrower one, so the source reaches
        // EventObject exactly once and the id is set before data and raw event.
        this(source, nId);
        m_Data = data;
    }

    public iiievent(
        Object  source,
        int     nId,
        Object  data,
        AWTEvent   event)
    {
        this(source, nId, data);
        m_Event = event;
    }
    
    // ------------------------- ACCESS METHODS -----------------------

    /**
     * Gets the event id.
     *
     * @return event id
     */
    public int getId()
    {
        return(m_nId);
    }

    /**
     * Gets the event's data payload.
     *
     * @return data payload
     */
    public Object getData()
    {
        return(m_Data);
    }

    /**
     * Gets the java.awt.AWTEvent, if applicable.
     */
    public AWTEvent getEvent()
    {
        return m_Event;
    }           

    /**
     * Called by iii event source/dispatcher to allow release of
     * system references after the event has been processed and
     * just before all references are removed.
     */
    public void prepareForGc()
    { }
}
