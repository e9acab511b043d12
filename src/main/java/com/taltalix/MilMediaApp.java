/*
 * Applet whose main panel is a MilMediaPanel and whose option subkey is "MEDIA".
 */
package com.taltalix;

public class MilMediaApp extends iiiapplet {

    protected milmainpanel createMainPanel() {
        return new MilMediaPanel();
    }

    public String getOptionSubkey() { return "MEDIA"; }
}
