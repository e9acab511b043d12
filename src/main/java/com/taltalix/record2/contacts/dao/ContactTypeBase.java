/*
 * Shared id and single-character code for address and phone types. CachingContactsDao matches
 * types by comparing this code.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.dao.util.ToStringStyle;

import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class ContactTypeBase {

	private Long id;
	private char code;

	public Long getId() {
		return this.id;
	}

	public char getCode() {
		return this.code;
	}
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SIMPLE).append("code", this.code).toString();
	}
}
