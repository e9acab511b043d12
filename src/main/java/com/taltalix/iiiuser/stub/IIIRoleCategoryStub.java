/*
 * Serializable, mutable role category holding an id, a code, a role collection and a map of names
 * keyed by language code. getName looks up the map with the language's code. Equality and hashing
 * use only the code, so categories of any IIIRoleCategory implementation compare equal when their
 * codes match.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.IIIRoleCategory;
import com.taltalix.iiiuser.IIIUserRole;
import com.taltalix.translation.IIILanguage;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class IIIRoleCategoryStub implements IIIRoleCategory, Serializable {
	private Integer id;
	private String code;
	private Collection<IIIUserRole> roles;
	private Map<String,String> names;
	
	public IIIRoleCategoryStub() {}
	
	public IIIRoleCategoryStub(Integer catId, String catCode, Collection<IIIUserRole> catRoles, Map<String,String> cNames) {
		id = catId;
		code = catCode;
		roles = catRoles;
		names = cNames;
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getCode() {
		return code;
	}
	
	public Collection<IIIUserRole> getRoles() {
		return roles;
	}
	
	public Map<String,String> getNames() {
		return names;
	}
	
	/**
	 * Throws NullPointerException if names or lang is null, and returns null when the map has no
	 * entry for that code.
	 */
	public String getName(IIILanguage lang) {
		return names.get(lang.getCode());
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setRoles(Collection<IIIUserRole> roles) {
		this.roles = roles;
	}
	
	public void setNames(Map<String,String> names) {
		this.names = names;
	}

	/**
	 * The code must be set before equals or hashCode is called, since both dereference it.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof IIIRoleCategory)
			return getCode().equals(((IIIRoleCategory)o).getCode());
		else
			return false;
	}

	@Override
	public int hashCode() {
		return getCode().hashCode();
	}
	
	
}
