/*
 * Serializable pair of a database id and a description, both null until their setters are called.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.ReferenceDatabase;

import java.io.Serializable;

public class ReferenceDatabaseStub
implements ReferenceDatabase, Serializable
{

	protected String databaseId;
	protected String description;
	
	public String getDatabaseId() {
		return databaseId;
	}
	public String getDescription() {		
		return description;
	}
	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}
	public void setDescription(String description) {		
		this.description = description;
	}

}
