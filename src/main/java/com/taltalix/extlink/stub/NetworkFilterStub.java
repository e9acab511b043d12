/*
 * Filter bean holding integer service levels and string logins. The constructor gives both lists a
 * starting empty value and sets the filter type to NETWORK on AbstractFilter.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.AbstractFilter;
import com.taltalix.extlink.FilterType;
import com.taltalix.extlink.NetworkFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class NetworkFilterStub extends AbstractFilter
implements NetworkFilter, Serializable
{	
	protected Collection<Integer> serviceLevels;
	protected Collection<String> logins;
	
	int id;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Creating the lists here means a new instance never returns null until a setter passes null.
	 */
	public NetworkFilterStub() {
		serviceLevels = new ArrayList<Integer>();
		logins = new ArrayList<String>();	
		// Records the NETWORK filter type through the inherited setter.
		super.setType(FilterType.NETWORK);
	}	

	public Collection<Integer> getServiceLevels() {
		return serviceLevels;
	}

	public void setServiceLevels(Collection<Integer> serviceLevels) {
		this.serviceLevels = serviceLevels;
	}

	public Collection<String> getLogins() {
		return logins;
	}

	public void setLogins(Collection<String> logins) {
		this.logins = logins;
	}
	
}
