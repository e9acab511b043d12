package com.taltalix.applet;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.List;

//
// listsel
//
// word-oriented item selection
//   uses list box
//
public class listsel extends awtapplet {
    awtfilterfield field;
    List list;
    boolean retreq = false;
    String dflt;
    int len;
    int size;
    int op;
    int init_pos;
    //
    // correct the position of the string, if a selectable val exists
    //
    void setpos() {
	String text = field.getText();
	int len = text.length();
	int match = -1;
	for (int j=0; j < size; j++) {
	    String s_list_item = list.getItem(j);
	    int match_len = 0;
	    int item_len = s_list_item.indexOf(' ');
	    if (item_len == -1)
		item_len = s_list_item.length();
	    if (len > item_len) continue;
	    int m;
	    for (m=0; m < len; m++) {
		if (text.charAt(m) != s_list_item.charAt(m))
		    break;
	    }
	    if (m > match_len) {
		match_len = m;
		match = j;
	    }
	}
	if (match != -1)
	    list.makeVisible(match);
    }
    //
    // length of the first word of the selected list item
    //
    
    int pos() {
	String s = list.getSelectedItem();
	int j = s.indexOf(' ');
	if (j == -1) 
	    j = s.length();
	return j;
    }
    protected boolean handleLostFocus(Event e, Object what) {
	return true;
    }
    public boolean keyUp(Event evt, int nKey) {
	// Once the text reaches len characters it is sent without Return, unless a negative len
	// parameter set retreq.
	if (field.getText().length() >= len && !retreq) {
	    puturl(field.getText());
	    return true;
	}
	setpos();
	return false;
    }
    public boolean handleEvent(Event event) {
	switch(event.id) {
	case Event.LIST_SELECT:
	    // Only the first word of the chosen item goes into the field.
	    field.setText(list.getSelectedItem().substring(0,pos()));
	    field.selectAll();	    // get it all hand selected on the textfield
	    field.requestFocus();
	    break;
	default:
	    break;
	}
	return super.handleEvent(event);
    }
    //
    // list item is now to be used
    //
    public boolean action(Event ev, Object ob) {
	// Reached from the list or the field; either way the field text is what gets sent.
	if (ev.target == list)
	    field.setText(list.getSelectedItem().substring(0,pos()));
	puturl(field.getText());
	return true;
    }
    public void start() {
	super.start();
	// op is parsed as a number, so it matches only when the parameter is "110", the code of 'n'.
	if (op == 'n') {
	    field.selectAll();	    //	n; reselect the whole thing
	}
	field.requestFocus();   //	focus to field
	list.makeVisible(init_pos);
    }
    public void init() {
	super.init();
	setLayout(new BorderLayout());
	//
	// get parameters
	//
	dflt = parseParameter("dflt");
	len = Integer.parseInt(parseParameter("len"));
	size = Integer.parseInt(parseParameter("size"));
	op = Integer.parseInt(parseParameter("op"));
	init_pos = Integer.parseInt(parseParameter("pos"));
	if (len < 0) {
	    len = - len;
	    retreq = true;		// negative length: wait for return
	}
	// Length is capped at 80 characters.
	if (len > 80)
	    len = 80;
	field = new awtfilterfield(len);
	//
	// set up field
	//
	field.setAccept(parseParameter("valid") +'\b' + '\n');
	// ESC keys are ignored by the field.
	field.setIgnore(""+(char)27);
	field.setText(dflt);
	add("North", field);
	// Shows at most 12 rows; longer lists scroll.
	list = new List(Math.min(size, 12), false);
	add("Center", list);
	//
	// set up list
	//
	for (int i=0; i < size; i++) {
	    // Items come from parameters Q0 up to Q(size-1).
	    list.addItem(parseParameter("Q"+i));
	}
	field.requestFocus();
    }
}
