/*
 * Reads the profile's directory settings from the text of named children of the XML root. Each
 * getter returns null when no document is loaded or the child is absent. `MFProfileMap` builds on
 * these raw values.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFProfileXML extends MFBaseXML {

    private static Logger mLog = Logger.getLogger( MFProfileXML.class.getName() );
    private static final String  PROFILE_ELEM        = "PROFILES";
    private static final String  PROP_ELEM           = "PROPERTIES";
    private static final String  SCRIPTS_ELEM        = "SCRIPTS";
    private static final String  WORKROOM_ELEM       = "WORKROOM";
    private static final String  STYLESHEETS_ELEM    = "STYLE_SHEETS";

    public static String getVersion() {
        return "320.2";
    }

    protected String getRawApplicationHome() {
        String applHome = null;
        if (getDocument() != null) {
            int index = -1;
            applHome = getDocument().getRootElement().getChildText(PROP_ELEM);
            // A value such as "APPLICATION_HOME = /apps/x" yields "/apps/x". Text with another
            // name before "=", or with no "=", is returned whole.
            if (applHome != null && (index = applHome.indexOf("=")) > -1) {
                String name = applHome.substring(0, index).trim();
                if (name.equals("APPLICATION_HOME")) {
                    applHome = applHome.substring(index + 1).trim();
                }
            }
        }
        return applHome;
    }

    protected String getRawScriptsDir() {
        String scripts = null;
        if (getDocument() != null) {
            scripts = getDocument().getRootElement().getChildText(SCRIPTS_ELEM);
        }
        return scripts;
    }

    protected String getRawProfileDir() {
        String profile = null;
        if (getDocument() != null) {
            profile = getDocument().getRootElement().getChildText(PROFILE_ELEM);
        }
        return profile;
    }

    protected String getRawWorkroomDir() {
        String workroom = null;
        if (getDocument() != null) {
            workroom = getDocument().getRootElement().getChildText(WORKROOM_ELEM);
        }
        return workroom;
    }

    protected String getRawStylesheetsDir() {
        String stylesheets = null;
        if (getDocument() != null) {
            stylesheets = getDocument().getRootElement().getChildText(STYLESHEETS_ELEM);
        }
        return stylesheets;
    }

    /**
     * Accepts only a document whose root is named ICE-CONFIG and logs an error for any other root.
     */
    private boolean validate() {
        String root = getRootName();
        if (root != null && root.equals("ICE-CONFIG")) {
            return true;
        }
        mLog.error("invalid search map");
        return false;
    }

    /**
     * Loads a class by name and turns the checked `ClassNotFoundException` into an unchecked
     * `NoClassDefFoundError`.
     */
    static Class class$(String s) {
    try {
        return Class.forName(s);
    } catch(ClassNotFoundException cnf) {
        throw new NoClassDefFoundError(cnf.getMessage());
    }
    }

}
