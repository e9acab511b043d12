package com.taltalix;

import javax.swing.JCheckBox;

/**
 * grabFocus is routed to requestFocus, so it takes the ordinary focus path.
 */
class FocusableCheckBox extends JCheckBox 
{ //This class is a check box that can get the focus.
    private final mccheckpanel owner;

    FocusableCheckBox(final mccheckpanel owner, final String text) 
    {
        super(text);
        this.owner = owner;
    }

    //Allow the check box to receive focus.
    public void grabFocus() { requestFocus(); }
}
