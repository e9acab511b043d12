/*
 * Serializable, mutable role holding a code, names keyed by language code, a category code, users,
 * user names and two flags. The three-argument constructor delegates to the four-argument one with
 * isIIIOnly false. Only the five-argument constructor sets isDisabledDuringReadOnlyAccess, which
 * the others leave null. The collection getters turn a missing collection into an empty list,
 * while getName reads the names map directly.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserRole;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class IIIUserRoleStub implements IIIUserRole, Serializable {

	private Integer id;
	private String code;
	private Map<String,String> names;
	private String catCode;
    private Collection<String> userNames;
    private Collection<IIIUser> users;
    private Boolean isIIIOnly;
    private Boolean isDisabledDuringReadOnlyAccess;
	
	public IIIUserRoleStub() {}
	
	public IIIUserRoleStub(String roleCode, Map<String,String> rNames, String catCode) {
		// new Boolean makes a distinct object rather than Boolean.FALSE, so compare it with equals
		// or booleanValue, not ==.
		this(roleCode, rNames, catCode, new Boolean(false));
	}

	public IIIUserRoleStub(String roleCode, Map<String,String> rNames, String catCode, Boolean isIIIOnly) {
		this.code = roleCode;
		this.names = rNames;
		this.catCode = catCode;
		this.isIIIOnly = isIIIOnly;
	}
	
	public IIIUserRoleStub(String roleCode, Map<String,String> rNames, String catCode, Boolean isIIIOnly, Boolean isDisabledDuringReadOnlyAccess) {
		this.code = roleCode;
		this.names = rNames;
		this.catCode = catCode;
		this.isIIIOnly = isIIIOnly;
		this.isDisabledDuringReadOnlyAccess = isDisabledDuringReadOnlyAccess;
	}


	@Override
	public Integer getId() {
		return id;
	}

	
	@Override
	public String getCode() {
		return code;
	}

	
	@Override
	public Map<String, String> getNames() {
		return names;
	}
    
    /**
     * A null field yields Collections.emptyList(), which is immutable, so callers cannot add to
     * what they get back.
     */
    public Collection<String> getUserNames() {
        if (userNames != null)
            return userNames;
        else
            return Collections.emptyList();
    }
    
    public Collection<IIIUser> getUsers() {
        if (users != null)
            return users;
        else
            return Collections.emptyList();
    }

	@Override
	public Boolean isIIIOnly() {
		return isIIIOnly;
	}

	/**
	 * Null unless the five-argument constructor or the setter supplied a value, so callers must
	 * check before unboxing.
	 */
	public Boolean isDisabledDuringReadOnlyAccess() {
		return isDisabledDuringReadOnlyAccess;
	}




	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}


	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * @param names the names to set
	 */
	public void setNames(Map<String, String> names) {
		this.names = names;
	}
	
	public void setUserNames(Collection<String> userNames) {
	    this.userNames = userNames;
	}
	
	public void setUsers(Collection<IIIUser> users) {
	    this.users = users;
	}

	@Override
	public String getCategoryCode() {
		return catCode;
	}

	/**
	 * @param catCode the catCode to set
	 */
	public void setCategoryCode(String catCode) {
		this.catCode = catCode;
	}
	
	/**
	 * Throws NullPointerException when no names map is set, and otherwise returns null for a code
	 * without an entry.
	 */
	public String getName(String langCode) {
		return names.get(langCode);
	}

	@Override
	public void setIIIOnly(Boolean isIIIOnly) {
		this.isIIIOnly = isIIIOnly;
	}

	public void setDisabledDuringReadOnlyAccess(Boolean isDisabledDuringReadOnlyAccess) {
		this.isDisabledDuringReadOnlyAccess = isDisabledDuringReadOnlyAccess;
	}

	public String toString() {
		return getCode();
	}
}
