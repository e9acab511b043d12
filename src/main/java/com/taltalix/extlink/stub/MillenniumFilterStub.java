/*
 * Filter bean that keeps three lists of integer ids: origins, accounting units and scope ids. The
 * constructor sets the filter type to MIL on AbstractFilter. Each list starts empty and can be
 * replaced through its setter.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.AbstractFilter;
import com.taltalix.extlink.FilterType;
import com.taltalix.extlink.MillenniumFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class MillenniumFilterStub extends AbstractFilter
implements MillenniumFilter, Serializable
{
	
	protected Collection<Integer> origins;
	protected Collection<Integer> acctUnits;
	protected Collection<Integer> scopeIds;
	
	int id;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Each list is created here, so getters on a new instance return empty lists rather than null.
	 */
	public MillenniumFilterStub() {
		origins = new ArrayList<Integer>();
		acctUnits = new ArrayList<Integer>();	
		scopeIds = new ArrayList<Integer>();
		// Records the MIL filter type through the inherited setter.
		super.setType(FilterType.MIL);
	}
	
	public Collection<Integer> getOrigins() {
		return origins;
	}

	/**
	 * Like the other setters, stores the given reference as is, null included.
	 */
	public void setOrigins(Collection<Integer> origins) {
		this.origins = origins;
	}

	public Collection<Integer> getAcctUnits() {
		return acctUnits;
	}

	public void setAcctUnits(Collection<Integer> acctUnits) {
		this.acctUnits = acctUnits;
	}

	public Collection<Integer> getScopeIds() {
		return scopeIds;
	}

	public void setScopeIds(Collection<Integer> scopeIds) {
		this.scopeIds = scopeIds;
	}
	
}
