/*
 * Serializable bean pairing an int id, 0 by default, with a name, a code and a url, which stay
 * null until set; the accessors read and write the fields with no checks.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.ExternalLookup;

import java.io.Serializable;

public class ExternalLookupStub
implements ExternalLookup, Serializable
{

	protected int id;
	protected String name;
	protected String code;
	protected String url;
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public String getUrl() {
		return url;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
