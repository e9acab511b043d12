/*
 * Mutable triple of a user, a desktop option key and a string value. It has no id of its own, so
 * getId always returns null. The copy constructor takes the three parts from any IIIUserOption.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiienv.DesktopOption;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserOption;

public class IIIUserOptionStub implements IIIUserOption {

	private IIIUser user;
	private DesktopOption key;
	private String value;

	public IIIUserOptionStub() {
	}

	/**
	 * Copies references, not contents, so the same user and key objects are shared with the source
	 * option.
	 */
	public IIIUserOptionStub(IIIUserOption option) {
		user = option.getUser();
		key = option.getKey();
		value = option.getValue();
	}

	public IIIUserOptionStub(IIIUser user, DesktopOption key, String value) {
		super();
		this.user = user;
		this.key = key;
		this.value = value;
	}

	@Override
	public Long getId() {
		return null;
	}

	@Override
	public IIIUser getUser() {
		return user;
	}

	@Override
	public DesktopOption getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setUser(IIIUser user) {
		this.user = user;
	}

	@Override
	public void setKey(DesktopOption key) {
		this.key = key;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Needs a non-null key, and prints the key's code followed by the value.
	 */
	@Override
	public String toString() {
		return getKey().getCode() + " : " + getValue();
	}

}
