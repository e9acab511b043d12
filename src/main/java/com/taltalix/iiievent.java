package com.taltalix;

import java.awt.AWTEvent;
import java.util.EventObject;

/**
 * 
 * <p>Title: IIIEvent</p>
 * <p>Description: An event carrying an id, optional data and an optional
 * AWT event. </p>
 * 
 */
public class iiievent extends EventObject {

  protected int m_nId;
  protected Object m_Data;
  protected AWTEvent m_Event;

  public iiievent(Object source) {
    super(source);

    // -1 marks an event created without an id.
    m_nId = -1;
  }

  public iiievent(Object source, int nId) {
    super(source);

    m_nId = nId;
  }

  public iiievent(Object source, int nId, Object data) {
    this(source, nId);

    // Stays null unless a constructor with data is used.
    m_Data = data;
  }

  public iiievent(Object source, int nId, Object data, AWTEvent e) {
    this(source, nId, data);
 
    m_Event = e;
  }

  /**
   * Used to get the id of the iiievent object.
   */
  public int getId() {
    return m_nId;
  }

  /**
   * Used to retrieve the data attached to the iiievent object.
   */
  public Object getData() {
    return m_Data;
  }

  /**
   * Used to get the AWT event object.
   */
  public AWTEvent getEvent() {
    // Null unless the four-argument constructor supplied one.
    return m_Event;
  }

  public void prepareForGc() {
  }
}
