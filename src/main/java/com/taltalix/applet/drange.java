/*
 * Shows a form for choosing a beginning and an ending month and year, then sends the browser to a
 * URL built from those choices. init reads the applet parameters, fills the month and year Choice
 * lists and places each component at fixed pixel positions. Pressing GO! goes through action to
 * doUrl, which expands placeholders in the target parameter from the current selections and opens
 * the result in the top-level frame.
 */
package com.taltalix.applet;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.net.URL;

public class drange extends Applet {
    Choice bmonth = new Choice();
    Choice byear = new Choice();
    Choice emonth = new Choice();
    Choice eyear = new Choice();
    Choice bday = new Choice();
    Choice eday = new Choice();
    String DATE = "JanFebMarAprMayJunJulAugSepOctNovDec";
    String bdate, edate, title, label1, label2, address;

    Panel bdatePanel = new Panel();
    Panel edatePanel = new Panel();
    Panel titlePanel = new Panel();
    Panel label1Panel = new Panel();
    Panel label2Panel = new Panel();

    int bd, bm, by, ed, em, ey;

    Button button = new Button("GO!");

    public void init() {
        Label titleL;
        Label label1L;
        Label label2L;
        setLayout(null);
        Integer temp;
        int byeari, eyeari, x, year;

        // the first four characters of bdate and edate are the year
        bdate = getParameter("bdate");
        edate = getParameter("edate");
        title = getParameter("title");
        label1 = getParameter("label1");
        label2 = getParameter("label2");
        address = getParameter("target");

        // A missing or empty parameter falls back to the built-in text, and the same rule applies
        // to both labels below.
        titleL = new Label((title != null && title.compareTo("") != 0) ? title : "Please enter the Beginning and Ending dates");

        label1L = new Label((label1 != null && label1.compareTo("") != 0) ? label1 : "Beginning month and year:");
        label2L = new Label((label2 != null && label2.compareTo("") != 0) ? label2 : "Ending month and year:");

        // Both bdate and edate must be present and start with four digits; otherwise substring or
        // the Integer constructor throws and init stops here.
        temp = new Integer(bdate.substring(0, 4));
        byeari = temp.intValue();

        temp = new Integer(edate.substring(0, 4));
        eyeari = temp.intValue();

        for (x = 1; x <= 12; x++) {
            bmonth.addItem(x + "");
        }
        for (x = 1; x <= 12; x++) {
            emonth.addItem(x + "");
        }
        // Years run newest first, so the ending year is the default selection; for 1998 and 2001
        // the list is 2001, 2000, 1999, 1998, and it stays empty if the beginning year is later.
        for (year = eyeari; year >= byeari; year--) {
            byear.addItem(year + "");
        }
        for (year = eyeari; year >= byeari; year--) {
            eyear.addItem(year + "");
        }
        for (x = 1; x < 32; x++) {
            bday.addItem(x + "");
        }
        for (x = 1; x < 32; x++) {
            eday.addItem(x + "");
        }
        bdatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        bdatePanel.add(bmonth);
        bdatePanel.add(byear);
        bdatePanel.reshape(45, 130, 500, 30);
        edatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        edatePanel.add(emonth);
        edatePanel.add(eyear);
        edatePanel.reshape(45, 230, 500, 30);
        titleL.reshape(45, 30, 500, 30);
        label1L.reshape(45, 100, 500, 30);
        label2L.reshape(45, 200, 500, 30);
        add(titleL);
        add(label1L);
        add(label2L);
        add(edatePanel);
        add(bdatePanel);
        button.reshape(45, 270, 200, 30);
        add(button);
    }

    public boolean action(Event evt, Object arg) {
        // Only the button labelled GO! triggers navigation, yet every event returns true, so all
        // are reported as handled.
        if (evt.target instanceof Button && "GO!".equals(((Button) evt.target).getLabel())) {
            doUrl();
            return true;
        }
        return true;
    }

    // builds the target URL, replacing %m/%y with the beginning month/year and %n/%z with the ending month/year
    public void doUrl() {
        String temp = "", temp2;

        // The template is copied one character at a time, and a recognised placeholder skips its
        // letter by advancing x again; a template ending in from=%m/%y&to=%n/%z with months 3 and
        // 11 and years 1999 and 2001 becomes from=03/1999&to=11/2001.
        for (int x = 0; x < address.length(); x++) {
            // A percent sign in the last position fails the bounds test and the else branch copies
            // it as it is.
            if (address.charAt(x) == '%' && x + 1 < address.length()) {
                if (address.charAt(x + 1) == 'm') {
                    temp2 = bmonth.getSelectedItem();
                    // Single-digit months get a leading zero, so 3 becomes 03, while years are
                    // appended unchanged.
                    if (temp2.length() == 1) {
                        temp2 = "0" + temp2;
                    }
                    temp = temp + "" + temp2;
                    x++;
                }
                else if (address.charAt(x + 1) == 'y') {
                    temp2 = byear.getSelectedItem();
                    temp = temp + "" + temp2;
                    x++;
                }
                else if (address.charAt(x + 1) == 'n') {
                    temp2 = emonth.getSelectedItem();
                    if (temp2.length() == 1) {
                        temp2 = "0" + temp2;
                    }
                    temp = temp + "" + temp2;
                    x++;
                }
                else if (address.charAt(x + 1) == 'z') {
                    temp2 = eyear.getSelectedItem();
                    temp = temp + "" + temp2;
                    x++;
                }
                else {
                    // An unknown letter emits only the percent sign, and x is not advanced, so the
                    // letter is copied on the next pass and a sequence such as %q stays as it is.
                    temp = temp + "%";
                }
            }
            else {
                temp = temp + address.substring(x, x + 1);
            }
        }

        getAppletContext().showStatus(temp);
        // If the text is not a valid URL the constructor throws, the exception text replaces the
        // status message and no navigation happens; _top replaces the whole window rather than one
        // frame.
        try {
            URL u = new URL(temp);
            getAppletContext().showDocument(u, "_top");
        }
        catch (Exception ex) {
            showStatus("Error " + ex);
        }
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
