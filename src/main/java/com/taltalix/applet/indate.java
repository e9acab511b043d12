/*
 * Reads a date as three numeric fields filled one after another, in the order given by the first
 * three letters of the format parameter. Only the current field is enabled; a complete, valid
 * entry disables it and enables the next, and after the third the values are joined with slashes
 * and passed to puturl.
 */
package com.taltalix.applet;

import java.awt.Event;
import java.awt.GridLayout;

public class indate extends awtapplet {
    private numfield []fields;
    private int [] len;
    private GridLayout layout;
    private String format;
    private int current_field;

    public indate () {
	super ();
	layout  = new GridLayout (1, 4, 0, 2);
	current_field = 0;
    }

    public void init () {
	super.init ();
	int i;
	setLayout (layout);
	try {
	    format  = parseParameter ("format");
	} catch (Exception e) {
	    handleException (e);
	}
	// Without a format the order is month, day, year; only the first three characters are read,
	// and each is expected to be d, m or y.
	if (format == null || format.length () == 0)
	    format = new String ("mdymo-dy-yr");
	fields  = new numfield [3];
	len = new int [3];
	for (i = 0; i < 3; i++) {
	    switch (format.charAt (i)) {
		case 'd':
		    fields [i]  = new numfield ("dy", 2, 1, 31);
		    fields [i]  . setAllowSpaces ();
		    len  [i]  = 2;
		    break;
		case 'y':
		    fields [i]  = new numfield ("19yr", 4, 1900, 2050);
		    fields [i]  . setDefaultSelection (2, 4);
		    len [i] = 4;
		    break;
		case 'm':
		    fields [i]  = new numfield ("mo", 2, 1, 12);
		    fields [i]  . setAllowSpaces ();
		    len  [i]  = 2;
		    break;
	    }
	    fields [i]  . setMaxLen (len [i]);
	    fields [i]  . setIgnore ("\n" + '\33');
	    fields [i]  . disable ();
	    fields [i]  . setAllowMistype ();
	    add (fields [i]);
	}
    }

    public void start() {
	super.start ();
	fields [0]  . enable ();
	fields [0]  . showDefault ();
	fields [0]  . requestFocus ();
    }

    private String makeDateString () {
	return new String (fields [0].getText() + "/" + fields [1].getText() +
		"/" + fields [2].getText());
    }

    protected boolean handleLostFocus (Event evt, Object what) {
	return true;
    }

    public boolean mouseEnter (Event evt, int x, int y) {
	fields [current_field].enable ();
	fields [current_field].requestFocus ();
	return true;
    }

    public boolean action (Event evt, Object what) {
	numfield field = fields [current_field];
	// Nothing happens until the field holds exactly its length, two characters or four for the
	// year; a double space submits a blank date and an out-of-range value brings back the field
	// default.
	if (field.getText().length() != len [current_field])
	   return true;
	if (field.getText().indexOf ("  ") != -1) {
	    useBlankDate ();
	    return true;
	}
	if (! field.isValueValid (field.getText())) {
	    field.showDefault ();
	    return true;
	}
	field.disable ();
	if (++current_field == 3)
	   puturl (makeDateString ());
	else {
	    field = fields [current_field];
	    field.enable ();
	    field.showDefault ();
	    field.requestFocus ();
	}
	return true;
    }

    private void useTodaysDate () {
	puturl ("0/0/0");
    }

    private void useBlankDate () {
	puturl (" / / ");
    }

    public boolean keyDown(Event e, int nKey) {
	// Key code 10, a newline, submits the fixed string 0/0/0 whatever has been typed.
	if (nKey == 10) {
	    useTodaysDate ();
	    return true;
	}
        return super.keyDown(e, nKey);
    }
}
