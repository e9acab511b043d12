/*
 * Serializable holder for a name, a saved name and a description, all null until their setters
 * run; each getter returns exactly what was last set.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.ErmResourceId;

import java.io.Serializable;

public class ErmResourceIdStub
implements ErmResourceId, Serializable
{
	
	protected String name;
	protected String savedName;
	protected String description;
	
	public String getName() {		
		return name;
	}

	public String getSavedName() {	
		return savedName;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSavedName(String savedName) {
		this.savedName = savedName;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
}
