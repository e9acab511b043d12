/*
 * Hosts a filtered entry field beside a green status label, and submits the field's text through
 * puturl. init reads per-type number limits from applet parameters into range records that run
 * parallel to the characters of vrec, then passes them to the field. The field posts its own
 * messages as action events with a string argument. action tells those messages apart from a
 * finished entry by comparing the argument with the field's current text.
 */
package com.taltalix.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;

public class target extends awtapplet {
    targetfield tf;
    Label message;

    protected boolean handleLostFocus (Event e, Object w)
    {
        return true;
    }

    public boolean action (Event e, Object w)
    {
        String x = (String) w;
        // An argument equal to the field text is an accepted entry and is submitted. Any other
        // string is a message from the field, such as a range error or the single space posted on
        // each key press to clear the label.
        if (!tf.getText ().equals ((String) w)) {
            message.setText ((String) w);
        } else
            puturl (tf.getText ());

        return true;
    }

    public void start()
    {
        super.start();
        if (tf != null)
            tf.requestFocus();
    }

    public void init ()
    {
        super.init();

        try {
            String vrec;
            String vind;
            int i, j;
            String deftype = parseParameter ("deftype");
            boolean vchk = parseParameter ("vchk").startsWith ("1");
            vrec = parseParameter ("vrec");
            vind = parseParameter ("vind");
            i = vrec.length();
            range[] rnums = new range[i];
            for (j = 0; j < i; j++)
                rnums[j] = new range();
            // For each type character c in vrec, this reads parameters R<c>mi and R<c>mx. A bad or
            // missing value goes to handleException and that bound is left as constructed, while
            // its message text is still built.
            while (--i > -1) {
                try {
                    rnums[i].min = Integer.parseInt (parseParameter ("R" +
                                                                     vrec.charAt (i) +
                                                                     "mi"));
                } catch (java.lang.Exception e) {
                    handleException (e);
                }
                rnums[i].milab = "Number is less than " + rnums[i].min +
                ", the smallest legal number.";
                try {
                    String max = parseParameter ("R" +
                                                 vrec.charAt (i) +
                                                 "mx");
                    rnums[i].max = Integer.parseInt (max);
                    // The allowed length is the digit count of the maximum plus three: the dot,
                    // the type character and a trailing check character. A maximum of 99999 gives
                    // 8.
                    rnums[i].len = max.length () + 3;
                } catch (java.lang.Exception e) {
                    handleException (e);
                }
                rnums[i].mxlab = "Number is larger than " +
                                 rnums[i].max +
                                 ", the largest legal number";
            }
            setLayout (new BorderLayout ());
            tf = new targetfield (deftype,
                                  vrec,
                                  vind,
                                  vchk, rnums);
        } catch (java.lang.Exception e) {
            handleException (e);
        }
        if (tf != null)
            add ("West", tf);
        message = new Label ("                                    ");
        message.setFont (new Font ("Helvetica", Font.BOLD, 14));
        message.setForeground (Color.green.darker ());
        add ("Center", message);
    }
}
