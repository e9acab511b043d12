/*
 * Prompts for a number within a range set by the mind and maxd parameters using one numfield, and
 * passes the typed text to puturl when the field's action fires or the field can take no more
 * input.
 */
package com.taltalix.applet;

import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;

public class getnum extends awtapplet {
    numfield field;
    Label label;

    public boolean action (Event evt, Object ob) {
        if (field.getText().equals ((String) ob)) {
	    puturl (field.getText());
	    return true;
	}
	if (! field.canAcceptMoreInput()) {
	    puturl (field.getText());
	    return true;
	}
	return false;
    }

    public void start() {
        super.start();
        field.requestFocus();
    }

    protected boolean handleLostFocus (Event evt, Object what) {
        return true;
    }

    public void init () {
        super.init();
	setLayout (new GridLayout (0, 2));
	String max = parseParameter ("maxd");
	String min = parseParameter ("mind");
	int maxd = Integer.parseInt (max);
	int mind = Integer.parseInt (min);
	String prompt = parseParameter ("prompt");
	// The range is added to the prompt only when both bounds are positive; when mind is negative
	// the field gets one column beyond the longer bound, so mind -50 and maxd 100 give width 4.
	if (mind > 0 && maxd > 0) {
	    prompt += " (" + mind + "-" + maxd + ")";
	}
	label  = new Label (prompt);
        add (label);
	int len = (mind < 0) ? Math.max (min.length(), max.length()) + 1 : 
						    max.length();
	field  = new numfield ("", len, mind, maxd);
	field  . setIgnore ("\33");
	add (field);
    }
}
