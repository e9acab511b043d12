/*
 * Filters keystrokes for either free text that starts with a vind character, or a record number
 * made of a dot, a type character from vrec, digits and a check character. After each key is
 * released, fixTarget repairs the text and narrows the accepted keys and the maximum length. On
 * Enter, action decides whether the entry passes up to the parent, and messages are posted as
 * action events from this field.
 */
package com.taltalix.applet;

import java.awt.Event;

class targetfield extends awtfilterfield {
    private String deftype;
    private String vrec;
    private String vind;
    private boolean vchk;
    private range[] rnums;
    private String always_accept;

    targetfield (String p_deftype, String p_vrec, String p_vind, boolean p_vchk, range[] p_rnums)
    {
        super (30);
        deftype = p_deftype;
        vrec = p_vrec;
        vind = p_vind;
        vchk = p_vchk;
        rnums = p_rnums;
        always_accept = "\n\b"; // LF, BS.
        setAccept (vind + "." + always_accept);
        setIgnore ("\u001b"); // ESC.
    }

    private boolean checkRecnum (String s, range r)
    {
        int num = Integer.parseInt (s.substring (2, s.length () - 1));
        int i, j;
        int len = s.length ();

        if (num < r.min) {
            postMessage (r.milab);
            return false;
        }

        if (num > r.max) {
            postMessage (r.mxlab);
            return false;
        }

        // A check character of 'a' skips the test. Otherwise each digit is weighted by its
        // distance from the end, the sum is taken modulo 11, and a remainder of 10 is written 'x'.
        // For .b12345 the weights 6 down to 2 give 50, and 50 mod 11 is 6, so .b123456 passes.
        if (vchk && s.charAt (len - 1) != 'a') {
            j = 0;
            for (i = 2; i < len - 1; i++) {
                j += ((int)s.charAt (i) - 48) * (len - i);
            }
            j = j % 11;
            int k = (j < 10) ? (j + '0') : 'x';
            if (s.charAt (len - 1) != k) {
                postMessage ("Invalid number keyed.");
                return false;
            }
        }

        return true;
    }

    private void postMessage (String s)
    {
        Event e = new Event (this, Event.ACTION_EVENT, s);
        postEvent (e);
    }

    public boolean action (Event e, Object w)
    {
        // An argument that differs from the text is this field's own message and is passed up for
        // display. For a real entry, false lets it go on to be submitted and true holds it back.
        // Empty and free text pass, while a record number passes only at full length and after
        // checkRecnum.
        if (!getText ().equals ((String) w))
            return false;

        int i;
        String s = getText ();
        int len = s.length ();
        if (len == 0) {
            return false;
        }

        if (len == 1)
            return true;

        if (!s.startsWith (".")) {
            return false;
        }

        i = vrec.indexOf (s.charAt (1));
        if (len != rnums[i].len)
            return true;

        if (checkRecnum (s, rnums[i]))
            return false;

        return true;
    }

    private boolean fixTarget () {
        boolean fixed = false;
        String x = getText ();
        String s = getText ();
        if (s.length () == 0 && vind.length () == 0) {
            s = ".";
        }
        // A bare dot or an unknown type character is replaced by the default type. The type
        // character is then selected, so the next type key overwrites it.
        if (s.startsWith (".")) {
            if ((s.length () == 1) ||
                (s.length () > 1 && (vrec.indexOf (s.charAt (1)) == -1))) {
                fixed = true;
                s = "." + deftype;
                setText (s);
            }
            if (s.length () == 2)
                select (1, 2);
            else
                select (s.length (), s.length ());
            int i = vrec.indexOf (s.charAt (1));
            int max_len = rnums[i].len;
            String  accept = always_accept + "0-9";
            // A type character is accepted only at length 2, and 'a' or 'x' only in the check position.
            if (s.length () == 2)
                accept += vrec;
            if (s.length () == max_len - 1)
                accept += "ax";
            setAccept (accept);
            setMaxLen (max_len);
        } else {
            setMaxLen (0);
            // Free text whose first character is not in vind is cleared. An empty field accepts
            // only vind, the dot and the always-accepted keys.
            if (s.length () != 0 && (vind.indexOf (s.charAt (0)) == -1)) {
                fixed = true;
                setText ("");
                s = "";
            }
            if (s.length () == 0) {
                setAccept (vind + "." + always_accept);
            } else {
                setAcceptAll ();
            }
        }

        return fixed;
    }

    public boolean keyDown (Event e, int k)
    {
        // Posting a space clears the parent's status label on every key.
        postMessage (" ");
        String s = getText ();
        // While the text is just a dot and a type, Backspace selects everything so the whole
        // prefix is erased. A digit moves the caret past the type character, so the digit appends
        // instead of replacing it.
        if (s.startsWith (".") && s.length () == 2) {
            if (k == Event.BACK_SPACE)
                selectAll ();
            if (Character.isDigit ((char)k)) {
                select (2, 2);
            }
        }

        return super.keyDown (e, k);
    }

    public boolean keyUp (Event e, int k)
    {
        if (fixTarget ())
            return true;
        return super.keyUp (e, k);
    }
}
