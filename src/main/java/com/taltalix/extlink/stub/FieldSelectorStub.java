/*
 * Serializable bean for a field selector. getDefinition and getRegex do not read fields of their
 * own: they search the definitions collection for the entry whose database id is "main" and return
 * that entry's values. The other accessors read and write plain fields.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.FieldSelector;
import com.taltalix.extlink.FieldSelectorDefinition;

import java.io.Serializable;
import java.util.Collection;

public class FieldSelectorStub
implements FieldSelector, Serializable
{
	
	int id;
	String name;
	String description = "";
	String openUrlFormat = "";
	String openUrlRegex = "";
	/**
	 * Null until setDefinitions is called; both lookup methods treat null as "no definitions".
	 */
	Collection<FieldSelectorDefinition> definitions;
	String coverageFormat;
	String coverageRegex;	
	/**
	 * Boxed false by default; the setter accepts null, and then the getter returns null.
	 */
	Boolean normalizeEnabled = new Boolean(false);

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getOpenUrlFormat() {
		return openUrlFormat;
	}

	public String getOpenUrlRegex() {
		return openUrlRegex;
	}

	public Collection<FieldSelectorDefinition> getDefinitions() {
		return definitions;
	}
	
	/**
	 * Returns the definition of the first entry whose database id equals "main". It returns null
	 * if the collection is null or has no such entry. An entry with a null database id makes
	 * equals throw.
	 */
	public String getDefinition() {
		if (definitions == null)
			return null;
		for(FieldSelectorDefinition def : definitions) {
			if (def.getDatabaseId().equals("main"))
				return def.getDefinition();
		}
		return null;
	}
	/**
	 * Same search as getDefinition, returning the regex of the first "main" entry instead, or
	 * null.
	 */
	public String getRegex() {
		if (definitions == null)
			return null;
		for(FieldSelectorDefinition def : definitions) {
			if (def.getDatabaseId().equals("main"))
				return def.getRegex();
		}
		return null;
	}

	public String getCoverageFormat() {
		return coverageFormat;
	}

	public String getCoverageRegex() {
		return coverageRegex;
	}
	
	public Boolean getNormalizeEnabled() {		
		return normalizeEnabled;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOpenUrlFormat(String openUrlFormat) {
		this.openUrlFormat = openUrlFormat;
	}

	public void setOpenUrlRegex(String openUrlRegex) {
		this.openUrlRegex = openUrlRegex;
	}

	public void setDefinitions(Collection<FieldSelectorDefinition> definitions) {
		this.definitions = definitions;
	}

	public void setCoverageFormat(String coverageFormat) {
		this.coverageFormat = coverageFormat;
	}

	public void setCoverageRegex(String coverageRegex) {
		this.coverageRegex = coverageRegex;
	}	
	
	public void setNormalizeEnabled(Boolean normalizeEnabled) {		
		this.normalizeEnabled = normalizeEnabled;
	}
	
}
