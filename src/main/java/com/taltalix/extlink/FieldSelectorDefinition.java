/*
 * Mutable bean pairing a database id with a definition string and a regex, held in collections by
 * FieldSelector.
 */
package com.taltalix.extlink;

public interface FieldSelectorDefinition {

    public String getDatabaseId();

    public String getDefinition();

    public String getRegex();

    public void setDatabaseId(String databaseId);

    public void setDefinition(String definition);

    public void setRegex(String regex);
}
