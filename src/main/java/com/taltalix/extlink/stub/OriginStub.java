/*
 * Serializable bean describing an origin through its id, name, token and type, a set of boolean
 * switches, an optional external lookup id, a suppress-rule id and a collection of selected
 * categories. Every member is a plain getter or setter over one field.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.Origin;
import com.taltalix.extlink.SelectEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class OriginStub
implements Origin, Serializable
{

	protected int id;
	protected String name;
	protected String token;
	protected String type;
	/**
	 * Active and logging start true; directConnect and externalLookup start false.
	 */
	protected boolean active = true;
	protected boolean directConnect = false;
	protected boolean loggingEnabled = true;
	protected boolean externalLookup = false;
	/**
	 * Boxed so that null can mean no lookup id is set, which differs from 0.
	 */
	protected Integer externalLookupId = null;
	/**
	 * A plain int, so it is 0 rather than null until set.
	 */
	protected int catSuppressRuleId = 0; 
	
	/**
	 * Starts empty; setCategoriesSelected replaces the reference itself, and may set it to null.
	 */
	protected Collection<SelectEntry> categoriesSelected = new ArrayList<SelectEntry>();
	
	public String getName() {		
		return name;
	}
	public String getToken() {		
		return token;
	}
	public String getType() {		
		return type;
	}
	public int getId() {		
		return id;
	}
	public boolean isActive() {		
		return active;
	}
	public boolean isDirectConnect() {
		return directConnect;
	}
	public boolean isExternalLookup() {		
		return externalLookup;
	}
	public boolean isLoggingEnabled() {		
		return loggingEnabled;
	}
	public Integer getExternalLookupId() {
		return externalLookupId;
	}
	public int getCatSuppressRuleId() {
		return catSuppressRuleId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setExternalLookup(boolean externalLookup) {
		this.externalLookup = externalLookup;
	}
	public Collection<SelectEntry> getCategoriesSelected() {		
		return categoriesSelected;
	}
	public void setLoggingEnabled(boolean loggingEnabled) {		
		this.loggingEnabled = loggingEnabled;
	}
	public void setCategoriesSelected(Collection<SelectEntry> categoriesSelected) {		
		this.categoriesSelected = categoriesSelected;
	}
	public void setDirectConnect(boolean directConnect) {
		this.directConnect = directConnect;
	}
	public void setExternalLookupId(Integer externalLookupId) {
		this.externalLookupId = externalLookupId;
	}
	public void setCatSuppressRuleId(int catSuppressRuleId) {
		this.catSuppressRuleId = catSuppressRuleId;
	}
	
}
