/*
 * Serializable bean for one definition and its regex, tied to a database id. FieldSelectorStub
 * looks it up by the id "main".
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.FieldSelectorDefinition;

import java.io.Serializable;

public class FieldSelectorDefinitionStub 
implements FieldSelectorDefinition, Serializable
{
	/**
	 * All three fields start as empty strings, so a fresh instance returns "" rather than null.
	 */
	protected String databaseId = "";
	protected String definition = "";
	protected String regex = "";
	
	public String getDatabaseId() {		
		return databaseId;
	}

	public String getDefinition() {		
		return definition;
	}

	public String getRegex() {		
		return regex;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}
	
}
