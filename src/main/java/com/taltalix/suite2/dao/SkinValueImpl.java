package com.taltalix.suite2.dao;

import com.taltalix.suite2.SkinKey;
import com.taltalix.suite2.SkinValueHtml;
import com.taltalix.suite2.SkinValueString;
import com.taltalix.suite2.Suite;
import com.taltalix.translation.IIILanguage;

/**
 * This class is the data-driven implementation of a skin value: the value of one skin key for a
 * suite in a language. The plain class holds a string (or HTML) value; SkinValueMapImpl holds a
 * map.
 */
public class SkinValueImpl implements SkinValueString, SkinValueHtml {
	private Long id;

	private SkinKey key;
	private Suite suite;
	private IIILanguage language;
	private String value;

	SkinValueImpl() {
	}

	public SkinValueImpl(SkinKey key, Suite suite, IIILanguage language) {
		this.key = key;
		this.suite = suite;
		this.language = language;
	}

	public SkinKey getKey() {
		return key;
	}

	public Suite getSuite() {
		return suite;
	}

	public void setSuite(Suite suite) {
		this.suite = suite;
	}

	public IIILanguage getLanguage() {
		return language;
	}

	public void setLanguage(IIILanguage language) {
		this.language = language;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * @param value The value to store, as given by the caller
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The value as text, as it is written back through setValue.
	 */
	public String getValueAsString() {
		Object val = getValue();
		return val == null ? null : val.toString();
	}

	/**
	 * Shallow copy with no id: key, suite and language are shared with the original.
	 */
	public SkinValueImpl newCopy() {
		SkinValueImpl copy = new SkinValueImpl();
		copyValuesTo(copy);
		copy.value = value;
		return copy;
	}

	/**
	 * @param copy The instance that this object's key, suite and language go to
	 */
	protected void copyValuesTo(SkinValueImpl copy) {
		copy.key = key;
		copy.suite = suite;
		copy.language = language;
	}

	/**
	 * Only the same instance is considered equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}

	/**
	 * Use the key's hash code
	 */
	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}
}
