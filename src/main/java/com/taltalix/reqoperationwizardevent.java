package com.taltalix;

import java.util.EventObject;

/*
 Event fired by the request operation wizard.*/
public class reqoperationwizardevent extends EventObject {
  /**
   * Prev ID.
   */ 
  public static final int PREV= 0;

  /**
   * Next ID.
   */ 
  public static final int NEXT= 1;

  /**
   * Cancel ID.
   */ 
  public static final int CANCEL= 2;

  /**
   * Finish ID.
   */ 
  public static final int FINISH= 3;

  /**
   * Event ID.
   */ 
  private int m_nID= -1;

  /**
   * Constructor.
   *
   * @param      source   Source object.
   * @param      nID     Event ID
   */
  public reqoperationwizardevent(Object source, int nID) {
    // The source is whatever the wizard handlers were built with, which in the wizard is the
    // wizard panel.
    super(source);
    // Matches one of PREV, NEXT, CANCEL or FINISH, each fired by the wizard button of the same
    // name.
    m_nID= nID;
  }

  /**
   * Get the event ID.
   *
   * @return     Event ID.
   */
  public int getID() {
    return m_nID;
  }
}
