/*
 * Read-only address style. There are no public setters, and the names are exposed only through an
 * unmodifiable view of the protected map, which subclasses can fill.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.contacts.AddressStyle;
import com.taltalix.record2.dao.util.ToStringStyle;
import com.taltalix.translation.IIILanguage;
import com.taltalix.util.Maps;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AddressStyleImpl implements AddressStyle {

	public static final int US = 0;
	public static final int UK = 1;
	public static final int CA = 2;
	public static final int EU = 3;

	private Long id;
	private String code;
	private boolean defaultStyle;
	protected Map<IIILanguage, String> names = Maps.newHashMap();

	AddressStyleImpl() {
	}

	public Long getId() {
		return this.id;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public boolean isDefault() {
		return this.defaultStyle;
	}

	@Override
	public Map<IIILanguage, String> getNames() {
		// Returns a view, not a copy. Later changes to the map show through, but callers cannot
		// change the map through it.
		return Collections.unmodifiableMap(this.names);
	}

	@Override
	public String toString() {
		// Only the code is printed.
		return new ToStringBuilder(this, ToStringStyle.SIMPLE).append("code",
				this.code).toString();
	}
}
