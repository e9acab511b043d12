package com.taltalix.extlink;

/**
 * A database keyed by a String databaseId, not an int like the other ids in this package, plus a
 * description.
 */
public interface ReferenceDatabase {

    /**
     * Returns the databaseId for this database.
     * @return DatabaseId.
     */
    public String getDatabaseId();

    /**
     * Sets the databaseId for this database.
     * @param databaseId DatabaseId.
     */
    public void setDatabaseId(String databaseId);

    /**
     * Returns the descriptive string associated with this database.
     * @return Description.
     */
    public String getDescription();

    /**
     * Sets the descriptive string associated with this database.
     * @param description Description.
     */
    public void setDescription(String description);
}
