/*
 * Offers two buttons and reports the choice through puturl as 1 or 0. The choice comes either from
 * a click or from a key in the one_choices or zero_choices character set. The applet itself takes
 * focus at start and reclaims it whenever focus is lost.
 */
package com.taltalix.applet;

import java.awt.Button;
import java.awt.Event;

public class twochoices extends awtapplet {
    testchar tc_one, tc_zero;
    Button button_one, button_zero;

    public boolean keyDown (Event e, int k)
    {
        // The one set is tested first, so a key present in both sets reports 1.
        if (tc_one.inset (k)) {
            puturl ("1");
            return true;
        } else if (tc_zero.inset (k)) {
            puturl ("0");
            return true;
        }

        return super.keyDown (e, k);
    }

    public boolean action (Event e, Object w)
    {
        if (e.target == button_one) {
            puturl ("1");
            return true;
        }
        else if (e.target == button_zero) {
            puturl ("0");
            return true;
        } else
            return super.action (e, w);
    }

    protected boolean handleLostFocus (Event e, Object w)
    {
        requestFocus ();
        return true;
    }

    public void start()
    {
        super.start();
        requestFocus ();
    }

    public void init ()
    {
        super.init ();
        String choices = getParameter ("one_choices");
        tc_one = new testchar (choices);
        choices = getParameter ("zero_choices");
        tc_zero = new testchar (choices);
        button_one = new Button (getParameter ("one_prompt"));
        button_zero = new Button (getParameter ("zero_prompt"));
        add (button_one);
        add (button_zero);
    }
}
