/*
 * Mutable, serializable bean implementing Category: the getters return the fields as they are, and
 * the setters overwrite them. The two collections are handed out and replaced by reference, so a
 * caller's changes show up directly in this object.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.AlternateLang;
import com.taltalix.extlink.Category;
import com.taltalix.extlink.SelectEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class CategoryStub
implements Category, Serializable
{

	protected int id = 0;
	/**
	 * Defaults to 100 and id to 0 until the setters are called.
	 */
	protected int sortOrder = 100;
	protected String name;
	/**
	 * Defaults to "eng"; name starts as null.
	 */
	protected String lang = "eng";
	
	/**
	 * Both collections start empty and modifiable, but the setters may replace them with any
	 * collection, including null.
	 */
	protected Collection<SelectEntry> originsSelected = new ArrayList<SelectEntry>();
	protected Collection<AlternateLang> alternateLangs = new ArrayList<AlternateLang>();
	
	@Override
	public Collection<AlternateLang> getAlternateLangs() {
		return alternateLangs;
	}

	@Override
	public int getId() {		
		return id;
	}

	@Override
	public int getSortOrder() {		
		return sortOrder;
	}

	@Override
	public String getName() {		
		return name;
	}

	@Override
	public String getLang() {
		return lang;
	}

	@Override
	public Collection<SelectEntry> getOriginsSelected() {		
		return originsSelected;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setLang(String lang) {
		// Stores a new String copy of the argument; a null argument makes this constructor call
		// throw NullPointerException instead of clearing the field.
		this.lang = new String(lang);
	}

	@Override
	public void setOriginsSelected(Collection<SelectEntry> ls) {
		// Keeps the given collection itself, not a copy.
		this.originsSelected = ls;
	}

	@Override
	public void setAlternateLangs(Collection<AlternateLang> col) {
		alternateLangs = col;
	}

}
