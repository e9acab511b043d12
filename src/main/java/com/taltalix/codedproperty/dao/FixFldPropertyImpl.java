/*
 * Models a fixed-field coded property that stores its tag only as the record type the tag maps to.
 * setTag translates a tag through the static tagMap, and getTag translates back by scanning that
 * map. update copies the shared fields through the base class, then copies the tag, enabled flag
 * and field type from another FixFldProperty. Equality and hashing rest on the code alone.
 */
package com.taltalix.codedproperty.dao;

import com.google.common.base.Optional;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FixFldProperty;
import com.taltalix.recordproperty.RecordPropertyException;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A derived class for the Coded Property: FixFld
 */
public class FixFldPropertyImpl extends CodedPropertyBase implements FixFldProperty {
	/**
	 * Holds the tagMap value for the current tag, not the tag itself; it is null when no tag is
	 * set or the tag is not a key of tagMap.
	 */
	protected Character recordType;
	protected Boolean enabled;
	private Character fieldType;

	// We are storing the char for the field in tag columns in DB.
	// We have to get the recordType from this tag before saving the value to DB
	private static Map<Character, Character> tagMap = null;
	static {
		if (tagMap == null) {
			tagMap = new HashMap<Character, Character>();
			tagMap.put('"', 'b');
			tagMap.put('#', 'o');
			tagMap.put('$', 'c');
			tagMap.put('%', 'a');
			tagMap.put('&', 'i');
			// '$' and '(' both map to 'c', so this record type has two tags and getTag may return
			// either one.
			tagMap.put('(', 'c');
			tagMap.put('\'', 'p');
			tagMap.put('+', 'v');
			tagMap.put('@', 'e');
			tagMap.put(':', 'l');
			tagMap.put(';', 't');
			tagMap.put(')', 'n');
			tagMap.put('<', 'g');
			tagMap.put('>', 's');
			tagMap.put(',', 'j');
		}
	}

	FixFldPropertyImpl() {
	}

	FixFldPropertyImpl(Long id, String code) {
		super(id, code);
	}

	public FixFldPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	@Override
	public void update(CodedProperty codedProperty, LanguageDao languageDao) {
		// The type check runs before super.update, so a wrong argument throws without changing any
		// field.
		if (!(codedProperty instanceof FixFldProperty))
			throw new RecordPropertyException("FixFldPropertyImpl.update() - CodedProperty parameter must be a FixFldProperty");
		super.update(codedProperty, languageDao);
		FixFldProperty fixfldProperty = (FixFldProperty) codedProperty;

		// Set all fixfld specific fields
		this.setTag(fixfldProperty.getTag());
		// This is a boolean field
		this.enabled = fixfldProperty.isEnabled();
		this.fieldType = fixfldProperty.getFieldType();
	}

	@Override
	public Character getTag() {
		if (recordType == null)
			return null;
		// tag is the key for the value recordType
		for (Character key : tagMap.keySet()) {
			// This is a linear scan over fifteen entries; for 'c' it returns '$' or '(', whichever
			// the HashMap iterates first.
			if (tagMap.get(key).equals(recordType))
				return key;
		}
		return null;
	}

	public void setTag(Character tag) {
		// A null tag or one missing from tagMap leaves recordType null, so getTag then returns
		// null too.
		this.recordType = tagMap.get(tag);
	}

	public Character getRecordType() {
		return this.recordType;
	}

	public void setRecordType(Character recordType) {
		this.recordType = recordType;
	}

	@Override
	public Boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean isEnabled) {
		this.enabled = isEnabled;
	}

	@Override
	public Optional<Character> fieldType() {
		return Optional.fromNullable(fieldType);
	}

	@Override
	public Character getFieldType() {
		return fieldType;
	}

	public void setFieldType(Character fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * @return	Collection of all supported Record Types
	 */
	public static Collection<Character> getAllRecordTypes() {
		// The map's live values view is returned, so a record type shared by two tags, such as
		// 'c', appears twice.
		return tagMap.values();
	}

	public int getCodeNum() {
		try {
			// A non-numeric or null code raises NumberFormatException and yields 0; for example
			// "42" gives 42 but "4a" gives 0.
			return Integer.parseInt(getCode());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public void setCodeNum(int value) {
		setCode(String.valueOf(value));
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.FIXFLD;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FixFldProperty){
			// Any FixFldProperty with the same code is equal, whatever its tag or flags, which
			// matches hashCode below.
			return this.getCode().equals(((FixFldProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
