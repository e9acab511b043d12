/*
 * Mutable bean of a name, a saved name and a description; ExtlinkManager finds and deletes these
 * by name.
 */
package com.taltalix.extlink;

public interface ErmResourceId {

    public String getName();

    public void setName(String name);

    public String getSavedName();

    public void setSavedName(String savedName);

    public String getDescription();

    public void setDescription(String description);

}
