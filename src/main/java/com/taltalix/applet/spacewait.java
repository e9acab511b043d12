/*
 * Shows one continue button and reports the choice through puturl. A click sends a single space,
 * and a key found in the configured character set sends that key's character. Focus goes back to
 * the button at start and whenever it is lost, so key presses keep arriving.
 */
package com.taltalix.applet;

import java.awt.Button;
import java.awt.Event;

public class spacewait extends awtapplet {
    testchar valid;
    Button button;

    public boolean keyDown (Event e, int k)
    {
        if (valid.inset (k)) {
            puturl (String.valueOf ((char)k));
            return true;
        }
        return super.keyDown (e, k);
    }

    public boolean action (Event e, Object o)
    {
        if (e.target == button) {
            puturl (" ");
            return true;
        }
        return super.action (e, o);
    }

    public void start()
    {
        super.start();
        button.requestFocus();
    }

    protected boolean handleLostFocus (Event e, Object w)
    {
        button.requestFocus();

        return true;
    }

    public void init ()
    {
        super.init();
        try {
            // The space is appended so that the space key always counts. If reading the parameter
            // fails, the set holds only the space.
            valid = new testchar (parseParameter ("valid") + " ");
        } catch (Exception ewtf) {
            valid = new testchar (" ");
        }
        button = new Button ("Click Here or Press <SPACE> to Continue");
        add (button);
    }
}
