package com.taltalix.suite.application;

import java.io.Serializable;

/**
 * Represents an application.
 */
public class Application implements Serializable, Comparable<Application>, com.taltalix.suite2.Application {

    private Long m_id;
    private String m_sCode;
    private String m_sDescription;

    /**
     * Constructor.
     */
    public Application() {}

    /**
     * Constructor.
     * Package private.
     *
     * @param code the application code.
     */
    Application(String code) {
        // Unlike the no-arg constructor, this one sets the description to an empty string instead
        // of leaving it null.
        m_sCode = code;
        m_sDescription = "";
    }

    /**
     * Get the persisted ID of the Application.
     *
     * @return the ID as a long.
     */
    public Long getId() {
        return m_id;
    }

    /**
     * Set the persisted ID of the Application.
     *
     * @param id the ID as a long.
     */
    public void setId(Long id) {
        this.m_id = id;
    }

    /**
     * Get the application code. This is a unique key.
     *
     * @return the application code.
     */
    public String getCode() {
        return m_sCode;
    }

    /**
     * Set the application code.
     *
     * @param code the application code.
     */
    public void setCode(String code) {
        m_sCode = code;
    }

    /**
     * Get the human-readable name of the application.
     *
     * @return the description.
     */
    public String getDescription() {
        return m_sDescription;
    }

    /**
     * Set the description.
     *
     * @param description the description.
     */
    public void setDescription(String description) {
        m_sDescription = description;
    }

    /**
     * Is this "any" application?
     *
     * @return true if code is "any"; otherwise, false.
     */
    public boolean isGlobal() {
        // The literal is the receiver, so a null code yields false. The match is case-sensitive:
        // only exactly "any" counts as global.
        return "any".equals(getCode());
    }

    /**
     * Sort by code in ascending order. Keys must be unique, so the equality and hashCode
     * contracts are maintained.
     *
     * @param other another Application.
     * @return an integer comparison based on the codes.
     */
    @Override
    public int compareTo(Application other) {
        // compareTo, equals and hashCode all use the code alone. Two instances with different ids
        // but the same code are equal, and a null code throws NullPointerException.
        return getCode().compareTo(other.getCode());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Application)) {
            return false;
        }
        Application that = (Application) other;
        return getCode().equals(that.getCode());
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }

    /**
     * Is this a request for Encore?
     * 
     * @return true if Application code is encore; otherwise, false.
     */
    public boolean isEncore(){
    	// The null check makes an unset code non-Encore. The comparison with ENCORE's code
    	// "encore" is case-sensitive.
    	if (m_sCode!=null)
    		return m_sCode.equals(ApplicationConstant.ENCORE.getCode());
    	else
    		return false;
    }
    
}
