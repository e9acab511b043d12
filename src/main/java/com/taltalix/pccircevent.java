/*
 * Event object that carries a mode id, one of the PCC_ constants below, and an optional data
 * payload to pccirclistener implementations.
 */
package com.taltalix;

import java.util.EventObject;

public class pccircevent
extends EventObject
{
 protected int id;
 /**
  * Stays null when the two-argument constructor is used, so getData callers must allow for null.
  */
 protected Object m_Data = null;
 
 // event ids
 public static final int PCC_CHECKOUT_MODE = 1;
 public static final int PCC_CHECKIN_MODE = 2;
 public static final int PCC_RENEW_MODE = 3;
 public static final int PCC_PATRONREG_MODE = 4;
 public static final int PCC_ERASETRANS_MODE = 5;
 public static final int PCC_ALTERPARAMS_MODE = 6;
 public static final int PCC_PATRONREG_INIT_PANEL = 7;
 
 public pccircevent(Object source, int id)
 {
  super(source);
  this.id = id;
 }
 
 public pccircevent(Object source, int id, Object data)
 {
  super(source);
  this.id = id;
  m_Data = data;
 }
 
 public int getID()
 {
  return id;
 }

 public Object getData()
 {
  return m_Data;
 }

}
