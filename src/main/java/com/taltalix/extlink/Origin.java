package com.taltalix.extlink;

import java.util.Collection;

/**
 * Represents a resource origin.
 */
public interface Origin {
	/** Name of a webpac origin */
    public static final String WEBPAC_TYPE = "webpac";
    /** Name of a Millennium network origin */
    public static final String MIL_TYPE = "mil";
    /** Name of an external origin */
    public static final String EXTERNAL_TYPE = "external";

    /**
     * Returns the name of this origin.
     */
    public String getName();

    /**
     * Returns the token associated with this origin.
     */
    public String getToken();

    /**
     * Returns the type of this origin. (one of "webpac", "mil", or "external")
     */
    public String getType();

    /**
     * Returns the id of this origin.
     */
    public int getId();

    /**
     * Returns true when the origin is active.
     */
    public boolean isActive();

    /**
     * Returns true when direct connect is enabled for this origin.
     */
    public boolean isDirectConnect();

    /**
     * Returns true when external lookup is enabled for this origin.
     */
    public boolean isExternalLookup();

    /**
     * Returns true when logging is enabled for this origin.
     */
    public boolean isLoggingEnabled();
    
    /**
     * Returns the ID of the external lookup server for this origin.
     * This value is null when external lookup is not used.
     */
    public Integer getExternalLookupId();

    /**
     * Returns the ID of the category suppression rule associated with this origin.
     * This value is 0 when no rule applies.
     */
    public int getCatSuppressRuleId();
    
    /**
     * Returns a list of the categories selected.  (This is valid for construction of a filter.)
     */
    public Collection<SelectEntry> getCategoriesSelected();

    /**
     * Sets the name of this origin.
     */
    public void setName(String name);

    /**
     * Sets the token of this origin.
     */
    public void setToken(String token);

    /**
     * Sets the type of this origin.
     */
    public void setType(String type);

    /**
     * Sets the ID of this origin.
     */
    public void setId(int id);

    /**
     * Sets whether this origin is active.
     */
    public void setActive(boolean active);

    /**
     * Sets whether direct connect is enabled for this origin.
     */
    public void setDirectConnect(boolean directConnect);

    /**
     * Sets whether external lookup is enabled for this origin.
     */
    public void setExternalLookup(boolean externalLookup);

    /**
     * Sets whether query logging is enabled for this origin.
     */
    public void setLoggingEnabled(boolean loggingEnabled);
    
    /**
     * Sets the id of the category suppression rule associated with this origin.
     */
    public void setCatSuppressRuleId(int catSuppressRuleId);

    /**
     * Sets the ID of the external lookup server for this origin.
     */
    public void setExternalLookupId(Integer externalLookupId);

    /**
     * Set the array of category selectors.
     */
    public void setCategoriesSelected(Collection<SelectEntry> categoriesSelected);
}
