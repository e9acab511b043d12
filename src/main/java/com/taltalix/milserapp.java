/*
 * Sets up the applet with its own main panel, option subkey "SER" and manual section "ser".
 */
package com.taltalix;

public class milserapp extends iiiapplet
{
    protected milmainpanel createMainPanel() {return new milserpanel();}
    public String getOptionSubkey() {return "SER";}
    protected String getManualSection() {return "ser";}
}
