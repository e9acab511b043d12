/*
 * Holds one MARC preference as plain mutable fields: a user and user name, an export format code
 * and its name, two category codes, and the default and new flags. Instances are built empty, from
 * the six string values, or as a copy of another MarcPreference, and each accessor reads or
 * replaces a single field with no checks.
 */
package com.taltalix.marc;

public class MarcPreferenceStub implements MarcPreference {

    protected String user;
    protected String userName;
    protected String exportFormatCode;
    protected String exportFormatCodeName;
    protected String b2MCategoryCode;
    protected String diacCategoryCode;
    protected boolean defaultPreference;
    protected boolean newPreference;

    /** Creates a new instance of MarcPreferenceStub */
    public MarcPreferenceStub() {
        // The string fields stay null until set; both flags start false.
        newPreference = false;
        defaultPreference = false;
    }

    /**
     * Takes the six strings in field order; the flags are not parameters, so both start false and
     * must be set afterwards through their setters.
     */
    public MarcPreferenceStub(String user, String userName, String exportFormatCode,
            String exportFormatCodeName, String b2MCategoryCode, String diacCategoryCode) {
        this.user = user;
        this.userName = userName;
        this.exportFormatCode = exportFormatCode;
        this.exportFormatCodeName = exportFormatCodeName;
        this.b2MCategoryCode = b2MCategoryCode;
        this.diacCategoryCode = diacCategoryCode;
        newPreference = false;
        defaultPreference = false;
    }

    /**
     * Copies all six strings and both flags through the interface getters, so later setter calls
     * on either object do not affect the other; a null argument throws NullPointerException at the
     * first getter.
     */
    public MarcPreferenceStub(MarcPreference marcPreference) {
        user = marcPreference.getUser();
        userName = marcPreference.getUserName();
        exportFormatCode = marcPreference.getExportFormatCode();
        exportFormatCodeName = marcPreference.getExportFormatCodeName();
        b2MCategoryCode = marcPreference.getB2MCategoryCode();
        diacCategoryCode = marcPreference.getDiacCategoryCode();
        newPreference = marcPreference.isNewPreference();
        defaultPreference = marcPreference.isDefaultPreference();
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getExportFormatCode() {
        return exportFormatCode;
    }

    @Override
    public void setExportFormatCode(String exportFormatCode) {
        this.exportFormatCode = exportFormatCode;
    }

    @Override
    public String getExportFormatCodeName() {
        return exportFormatCodeName;
    }

    @Override
    public void setExportFormatCodeName(String exportFormatCodeName) {
        this.exportFormatCodeName = exportFormatCodeName;
    }

    @Override
    public String getB2MCategoryCode() {
        return b2MCategoryCode;
    }

    @Override
    public void setB2MCategoryCode(String b2MCategoryCode) {
        this.b2MCategoryCode = b2MCategoryCode;
    }

    @Override
    public String getDiacCategoryCode() {
        return diacCategoryCode;
    }

    @Override
    public void setDiacCategoryCode(String diacCategoryCode) {
        this.diacCategoryCode = diacCategoryCode;
    }

    @Override
    public boolean isDefaultPreference() {
        return defaultPreference;
    }

    public void setDefaultPreference(boolean defaultPreference) {
        this.defaultPreference = defaultPreference;
    }

    @Override
    public boolean isNewPreference() {
        return newPreference;
    }

    public void setNewPreference(boolean newPreference) {
        this.newPreference = newPreference;
    }

    @Override
    public String toString() {
        // Gives one line of name=value pairs in field order, separated by single spaces; null
        // strings print as the word null, so a fresh stub gives user=null userName=null and so on
        // up to newPreference=false.
        return "user=" + user + " " + //
                "userName=" + userName + " " + //
                "exportFormatCode=" + exportFormatCode + " " + //
                "exportFormatCodeName=" + exportFormatCodeName + " " + //
                "b2MCategoryCode=" + b2MCategoryCode + " " + //
                "diacCategoryCode=" + diacCategoryCode + " " + //
                "defaultPreference=" + defaultPreference + " " + //
                "newPreference=" + newPreference;
    }
}
