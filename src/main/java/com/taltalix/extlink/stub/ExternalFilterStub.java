package com.taltalix.extlink.stub;

import com.taltalix.extlink.AbstractFilter;
import com.taltalix.extlink.ExternalFilter;
import com.taltalix.extlink.FilterType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
	 * Transient, so not serialized by default: writeObject stores a copy of it as an ArrayList
	 * and readObject restores it, because this constructor does not run on deserialization.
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
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(origins == null ? null : new ArrayList<Integer>(origins));
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		origins = (Collection<Integer>) in.readObject();
	}
	
}
