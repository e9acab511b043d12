package com.taltalix.applet;

import java.applet.Applet;
import java.awt.Event;

/////////////////////////////////////////////////////////////////////////
//
// Class kanyinv: any key results in invocation
//
/////////////////////////////////////////////////////////////////////////
//
// add a digit to the value string;
// convert value string to an integer;
//    if it is bigger than the max, remove it (unconsume it)
//        otherwise if we are committed to the number, consume the
//        value string and pass it
public class kanyinv extends awtapplet {
    testchar tc;
    String value_string = "";
    int maxd;
    int mind;
    public boolean keyDown(Event evt, int nKey) {
	char c = (char)nKey;
	// With nothing typed yet, a key from the choices set is sent on its own at once; once digits
	// are pending, that key is no longer checked here.
	if (value_string.length() == 0 && tc.inset(nKey)) {
	    puturl(String.valueOf(c));
	    return true;
	}
	if (c=='\n' && value_string.length() > 0) {
	    puturl(value_string);
	    value_string = "";
	    return true;
	}
	if (Character.isDigit(c)) {
	    value_string += String.valueOf(c);
	    int val = Integer.parseInt(value_string);
	    if (val > maxd) {
		// A digit that pushes the value past maxd is dropped; the earlier digits stay pending.
		value_string = value_string.substring(0, value_string.length()-1);
		return true;
	    }
	    // Sends as soon as any further digit would exceed maxd. With maxd 25, typing 3 sends at
	    // once (30 > 25), but 2 waits (20 <= 25). A leading 0 always waits.
	    if (val <= maxd && val*10 > maxd) {
		// A value that would be sent but is below mind loses its last digit and keeps waiting.
		if (val < mind) {
		    value_string = value_string.substring(0, value_string.length()-1);
		    return true;
		}
		puturl(value_string);
		value_string = "";
		return true;
	    }
	    return true;
	}
	return super.keyDown(evt, nKey);
    }
    //
    // ensure we get focus. Perhaps not needed
    //
    public void start() {
	requestFocus();
    }
    //
    // take focus back whenever it is lost
    //
    protected boolean handleLostFocus(Event evt, Object what) {
	// Focus is taken back so key input keeps arriving here.
	requestFocus();
	return true;
    }
    //
    // get keys ready to process
    //
    String valid;
    public void init() {
	super.init();
	try {
	    mind = Integer.parseInt(parseParameter("mind"));
	    maxd = Integer.parseInt(parseParameter("maxd"));
	    valid = parseParameter("choices");
	} catch (Exception e) {
	    handleException(e);
	}
	Applet toolbar=null;
	// The toolbar applet may not be loaded yet, so try up to 10 times, 50 ms apart, then carry on
	// without it.
	for (int i=0; i < 10; i++) {
	    //
	    // look up the toolbar applet on the same page
	    //
	    toolbar = getAppletContext().getApplet("toolbar");
	    if (toolbar != null) {
		if (toolbar instanceof mainmenu) {
		    showStatus("found");
		    if (valid.indexOf("f") != -1)
			((mainmenu) toolbar).enableForward(baseURL+"f");
		    if (valid.indexOf("b") != -1)
			((mainmenu) toolbar).enableBackward(baseURL+"b");
		    break;
		} else {
		    showStatus("found but");
		}
	    } else {
		showStatus("toolbar = NULL");
	    }
	    //
	    // Give up the CPU briefly before trying again
	    //
	    try {
		Thread.currentThread();
		Thread.sleep(50);
	    } catch (InterruptedException ie) {
	    }
	}
	// keyDown reads tc, which is set only here, after the toolbar lookup.
	tc = new testchar(valid);
    }
}
