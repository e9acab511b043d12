/*
 * Holds one patron name, split into prefix, first, middle and last names and a suffix, together
 * with the tag and two indicator characters stored with it. The name-part fields start as "" and
 * their setters strip surrounding whitespace, turning null into "". getFullName assembles these
 * parts into one display string in last-name-first order.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.PatronName;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.contacts.dao.PatronAttribute;

import org.apache.commons.lang.StringUtils;

public class PatronNameImpl extends PatronAttribute implements PatronName {
	private String marcTag;
	private Character marcIndicator1;
	private Character marcIndicator2;
	private String prefix = "";
	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String suffix = "";
	private RecordKey patronKey;
	
	PatronNameImpl() {
	}
	
    public PatronNameImpl(PatronRecord patron) {
		super(patron);
	}
	
    @Override
	public RecordKey getPatronRecordKey() {
		return patronKey;
	}
	
	@Override
	public String getMarcTag() {
		return marcTag;
	}
	@Override
	public void setMarcTag(String marcTag) {
		this.marcTag = marcTag;
	}
	@Override
	public Character getMarcIndicator1() {
		return marcIndicator1;
	}
	@Override
	public void setMarcIndicator1(Character marcIndicator1) {
		this.marcIndicator1 = marcIndicator1;
	}
	@Override
	public Character getMarcIndicator2() {
		return marcIndicator2;
	}
	@Override
	public void setMarcIndicator2(Character marcIndicator2) {
		this.marcIndicator2 = marcIndicator2;
	}
	@Override
	public String getPrefix() {
		return prefix;
	}
	@Override
	public void setPrefix(String prefix) {
		// stripToEmpty maps null and all-blank input to "", so none of the name parts becomes null
		// through a setter.
		this.prefix = StringUtils.stripToEmpty(prefix);
	}
	@Override
	public String getFirstName() {
		return firstName;
	}
	@Override
	public void setFirstName(String firstName) {
		this.firstName = StringUtils.stripToEmpty(firstName);
	}
	@Override
	public String getMiddleName() {
		return middleName;
	}
	@Override
	public void setMiddleName(String middleName) {
		this.middleName = StringUtils.stripToEmpty(middleName);
	}
	@Override
	public String getLastName() {
		return lastName;
	}
	@Override
	public void setLastName(String lastName) {
		this.lastName = StringUtils.stripToEmpty(lastName);
	}
	@Override
	public String getSuffix() {
		return suffix;
	}
	@Override
	public void setSuffix(String suffix) {
		this.suffix = StringUtils.stripToEmpty(suffix);
	}
	
	/**
	 * Null input appends nothing, so an absent part also adds no separating space.
	 */
	private void _appendIfNotNull(String s, StringBuilder sb, boolean addSpace) {
		if (s != null) {
			sb.append(s);
			if (addSpace)
				sb.append(' ');
		}
	}
	/**
	 * Example: prefix "P", last "L", first "F", middle "", suffix "S" gives "P L, F S". The suffix
	 * and the comma are only added when a first or middle name is present. With only a first name
	 * "F", the result is "F" with no comma.
	 */
	@Override
	public String getFullName() {
		StringBuilder buffer = new StringBuilder();

		_appendIfNotNull(StringUtils.stripToNull(prefix), buffer, true);
		_appendIfNotNull(StringUtils.stripToNull(lastName), buffer, false);

		// Relies on firstName and middleName being non-null, which holds for values given through
		// the setters and the "" initial values.
		if (!firstName.isEmpty() || !middleName.isEmpty()) {
			if (StringUtils.stripToNull(lastName) != null) {
				buffer.append(", ");
			}
			_appendIfNotNull(StringUtils.stripToNull(firstName), buffer, true);
			_appendIfNotNull(StringUtils.stripToNull(middleName), buffer, true);
			_appendIfNotNull(StringUtils.stripToNull(suffix), buffer, false);
		}
		// trim drops the trailing space left after the first or middle name when no suffix
		// follows.
		return buffer.toString().trim();
	}
}
