package com.taltalix.extlink.stub;

import com.taltalix.extlink.AbstractFilter;
import com.taltalix.extlink.ExternalFilter;
import com.taltalix.extlink.FilterType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Filter stub whose type is always EXTERNAL, set by the constructor.
 */
public class ExternalFilterStub extends AbstractFilter
implements ExternalFilter, Serializable
{
	/**
	 * Transient, so not serialized: after deserialization this field is null, because this
	 * constructor does not run then.
	 */
	protected transient Collection<Integer> origins;
	
	int id;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public ExternalFilterStub() {
		origins = new ArrayList<Integer>();
		super.setType(FilterType.EXTERNAL);
	}	
	
	public Collection<Integer> getOrigins() {
		return origins;
	}

	public void setOrigins(Collection<Integer> origins) {
		this.origins = origins;
	}
	
}
