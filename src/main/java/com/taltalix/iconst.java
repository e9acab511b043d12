package com.taltalix;

public class iconst {
  /**
   * Standard ASCII control codes, for example BS 8, CR 13, ESC 27.
   */
  static final int KEY_BEL      =  7;
  static final int KEY_BS       =  8;
  static final int KEY_HT       =  9;
  static final int KEY_NL       = 10;
  static final int KEY_VT       = 11;
  static final int KEY_CR       = 13;
  static final int KEY_ESC      = 27;
  static final int KEY_DEL      = 127;

  /**
   * These match java.awt.event.KeyEvent: VK_LEFT 37, VK_UP 38, VK_RIGHT 39, VK_DOWN 40.
   */
  static final int KEY_RIGHT    = 39;
  static final int KEY_LEFT     = 37;
  static final int KEY_UP       = 38;
  static final int KEY_DOWN     = 40;

  public static final int MBOK = 1;				// show 'OK' button only
  public static final int MBYESNO = 2;	// show 'Yes' and 'No' buttons
  public static final int MBTHREECHOICES = 3;	// show 'One','Two','Three' buttons

  /**
   * IDOK, IDYES and IDONE are all 1, so a return value only has meaning together with the button
   * style that was shown.
   */
  public static final int IDOK = 1;				// values for method showDialog() return
  public static final int IDYES = 1;			// values for method showDialog() return
  public static final int IDNO = 0;				// value for method showDialog() return
  public static final int IDONE = 1;
  public static final int IDTWO = 2;
  public static final int IDTHREE = 3;

  public iconst() { }

  /**
   * Does nothing.
   */
  public void prepareForGc() {
  }
}
