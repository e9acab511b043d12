package com.taltalix;

/**
 * Admin application: MilAdminPanel does the work, and options are kept under the ADMIN subkey.
 */
public class MilAdminApp extends iiiapplet {

    /**
     * Creates the panel that does the work.
     */
    protected milmainpanel createMainPanel() {
        return new MilAdminPanel();
    }

    /**
     * Defines the application specific portion of the key used to look up
     * persisted options.
     * <br>
     * Returns the string "ADMIN".
     * @return    String key.
     */
    public String getOptionSubkey() {
        return "ADMIN";
    }
}
