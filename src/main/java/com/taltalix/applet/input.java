/*
 * Collects one line of filtered text set up by applet parameters and passes it to puturl, either
 * as soon as maxlen is reached or when the field's action fires, and keeps the focus on the field.
 */
package com.taltalix.applet;

import java.awt.Event;

public class input extends awtapplet {

awtfilterfield field;
boolean retReq=false;
String dflt;
String valid;
int maxlen;
int maxdisp;
int op;

public boolean keyUp (Event evt, int nKey) {

    // Unless retReq is set, submits as soon as the text reaches maxlen, with no Enter needed.
    if (!retReq && field.getText().length()>=maxlen)
      { 
	puturl(field.getText());
	return true;
      }

    return false;
}


public boolean action (Event ev, Object ob) {

    if (field.getText().equals((String)ob))
      { 
	puturl(field.getText());
	return true;
      }

    return false;
}


public void start () {
    super.start();
    field.selectAll ();
    field.requestFocus(); 
}



protected boolean handleLostFocus (Event evt, Object what) {
    if (op==110)
    	field.selectAll ();
    field.requestFocus();
    return true;
}

// we do all of our initializations
public void init() {
    super.init();

    dflt=parseParameter ("default");
    maxlen=Integer.parseInt(parseParameter("maxlen"));
    maxdisp=Integer.parseInt(parseParameter("maxdisp"));
    valid=parseParameter("valid");
    op =Integer.parseInt(parseParameter("op" ));

    // A negative maxlen means Enter is required, so maxlen -8 gives a limit of 8 with retReq set;
    // the visible width is then capped at maxlen and at 80 columns.
    if (maxlen<0)
      { maxlen=-maxlen; retReq=true; }

    if (maxdisp>maxlen)
      { maxdisp=maxlen; }

    if (maxdisp>80)
      { maxdisp=80; }

    field=new awtfilterfield(maxdisp);
    // Backspace and newline are accepted on top of the characters in the valid parameter.
    field.setAccept(valid+'\b'+'\n');
    field.setIgnore(""+'\33');
    field.setText(dflt);

    add(field);
}

}
