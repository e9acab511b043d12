package com.taltalix.suite.application;

/**
 * Constants for applications.
 */
public enum ApplicationConstant {

    EREPORT("ereport", "ereport"),
    SMSLOCAL("smslocal", "smslocal"),
    SMSHUB("smshub","smshub"),
    /**
     * The code and description may differ. DATASOURCE has the code "datasource" but the
     * description "datasource-wide".
     */
    DATASOURCE("datasource", "datasource-wide"),
    ENCORE("encore", "encore"),
    PROGCAL("progcal", "program calendar"),
    SCHEDULER("scheduler", "scheduler"),
    SYSMAINT("sysmaint", "sysmaint"),
    SYMPOSIA("symposia", "symposia"),
    TAGADMIN("tagadmin", "tag administration"),
    SKYVIEW("skyview", "skyview"),
    SKYPROFILE("skyprofile", "skyprofile"),
    DPOAI("dpoai", "dpoai"),
    SIERRA_DASHBOARD("sierradashboard", "sierra dashboard");

    private final String code;
    private final String description;

    /**
     * Constructor.
     * @param code application code
     * @param description application description
     */
    private ApplicationConstant(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Get the code.
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Get the description.
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get an application by its code, ignoring case.
     * @param code application code
     * @return ApplicationConstant or null
     */
    public static ApplicationConstant getByCode( String code ) {
        // This is a linear, case-insensitive scan, so "EnCore" returns ENCORE. A null argument
        // throws NullPointerException because it is the receiver. No match returns null.
        for (ApplicationConstant app : values()) {
            if (code.equalsIgnoreCase(app.getCode())) {
                return app;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Concatenation yields the code, e.g. "datasource", not the constant name "DATASOURCE".
        return getCode();
    }

}
