package com.taltalix.suite;

import java.io.Serializable;

/**
 * Suite is a domain class for use by modules to locate a particular
 * suite, defined for the entire web app.
 */
public class Suite implements Serializable {

    //--------------------------------------------------------------------------------
    //
    //  Natural Data Fields
    //
    //--------------------------------------------------------------------------------

    /**
     * The Suite ID.
     */
    private java.lang.Long m_id;

    /**
     * The short code for the Suite.
     */
    private String m_sCode;

    /**
     * The description of the Suite.
     */
    private String m_sDescription;

    /**
     * The application of this suite.
     */
    private com.taltalix.suite.application.Application m_application;


    //--------------------------------------------------------------------------------
    //
    //  Accessors
    //    (Here the Natural Data Fields Accessors)
    //
    //--------------------------------------------------------------------------------

    /**
     * Natural data field for Suite ID.
     */
    public java.lang.Long getId() {
        return m_id;
    }
    /**
     * No validation; null is accepted. Lookups that append getId() to a cache key then use the
     * text "null" for this suite.
     */
    public void setId(final java.lang.Long id) {
        m_id = id;
    }

    /**
     * Natural data field for (short) Suite code.
     */
    public java.lang.String getCode() {
        return m_sCode;
    }
    /**
     * Stored as given, with no trimming or check for null or empty.
     */
    public void setCode(final java.lang.String code) {
        m_sCode = code;
    }

    /**
     * Natural data field for Suite description.
     */
    public java.lang.String getDescription() {
        return m_sDescription;
    }
    public void setDescription(final java.lang.String description) {
        m_sDescription = description;
    }

    /**
     * @return The application for this suite.
     */
    public com.taltalix.suite.application.Application getApplication() {
        return m_application;
    }

    /**
     * Stores the reference passed in; later changes to that Application are seen through
     * getApplication().
     */
    public void setApplication(final com.taltalix.suite.application.Application application) {
        m_application = application;
    }
    
}
