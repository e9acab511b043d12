package com.taltalix.record2.dao;

import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldType;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * We want all info (short name, name) to flow through RecordBaseSupport
 * and not have to expose details about the rec/fld vocabulary at the 
 * top-level of the BizLayer. Instances of this type are returned from the
 * RecordBaseSupport FieldType constructor and RecordBaseSupport fields can
 * convert instances of VarFieldType to their assoicated field types
 * 
 */
public class VarFieldTypeImpl implements VarFieldType {

	/**
	 * Starts at 0 rather than null until an id is assigned.
	 */
	protected Long id = 0L;

	protected RecordType recordType;
	protected String code;
	protected String marcTag;
	protected boolean enabled;
	protected Map<String, String> names; // just a simple mappying of
	// language code TO name
	protected Map<String, String> shortNames; // just a simple mappying of
	// language code TO simple name
	protected int displayOrder;

	protected Map<IIILanguage, VarFieldTypeNameImpl> varFieldNames; // intersection
	// entity

	// zero-args for Hibernate
	VarFieldTypeImpl() {
	}

	/**
	 * returns a VarFeldType impl based off of any imp complying with the
	 * VarFieldType interface.
	 * 
	 * @param varfieldType
	 * @param languageDao
	 */
	public VarFieldTypeImpl(VarFieldType varfieldType, LanguageDao languageDao) {
		update(varfieldType, languageDao);
	}

	public RecordType getRecordType() {
		return recordType;
	}

	public String getCode() {
		return code;
	}

	public String getMarcTag() {
		return marcTag;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Map<String, String> getShortNames() {
		// Built once from varFieldNames and cached. Later setVarFieldNames calls don't refresh it.
		// Null if both are null.
		if (shortNames == null && varFieldNames != null) {
			shortNames = new HashMap<String, String>();
			Set<Entry<IIILanguage, VarFieldTypeNameImpl>> typeNames = varFieldNames
			        .entrySet();
			for (Entry<IIILanguage, VarFieldTypeNameImpl> entry : typeNames) {
				shortNames
				        .put(entry.getKey().getCode(), entry.getValue().getShortName());
			}
		}
		return shortNames;
	}

	public Map<String, String> getNames() {
		// Same lazy caching as getShortNames, using the long names.
		if (names == null && varFieldNames != null) {
			names = new HashMap<String, String>();
			Set<Entry<IIILanguage, VarFieldTypeNameImpl>> typeNames = varFieldNames
			        .entrySet();
			for (Entry<IIILanguage, VarFieldTypeNameImpl> entry : typeNames) {
				names.put(entry.getKey().getCode(), entry.getValue().getName());
			}
		}
		return names;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Copies everything but id from the source. The source's short-name and name maps must be
	 * non-null. A language code unknown to languageDao stays in names and shortNames but gets no
	 * varFieldNames entry.
	 */
	public void update(VarFieldType varfieldType, LanguageDao languageDao) {
		recordType = varfieldType.getRecordType();
		code = varfieldType.getCode();
		marcTag = varfieldType.getMarcTag();
		enabled = varfieldType.isEnabled();

		shortNames = varfieldType.getShortNames();
		names = varfieldType.getNames();
		// The existing map is cleared and refilled rather than replaced.
		if (varFieldNames == null)
			varFieldNames = new HashMap<IIILanguage, VarFieldTypeNameImpl>();
		varFieldNames.clear();
		// do shortNames first
		for (Entry<String, String> entry : shortNames.entrySet()) {
			IIILanguage iiilang = languageDao.findByCode(entry.getKey());
			if (iiilang != null) {
				VarFieldTypeNameImpl vfName = new VarFieldTypeNameImpl();
				vfName.setShortName(entry.getValue());
				varFieldNames.put(iiilang, vfName);
			}
		}
		// now names
		for (Entry<String, String> entry : names.entrySet()) {
			IIILanguage iiilang = languageDao.findByCode(entry.getKey());
			if (iiilang != null) {
				VarFieldTypeNameImpl vfName = varFieldNames.get(iiilang);
				if (vfName == null) {
					vfName = new VarFieldTypeNameImpl();
					varFieldNames.put(iiilang, vfName);
				}
				vfName.setName(entry.getValue());
			}
		}

		displayOrder = varfieldType.getDisplayOrder();
	}

	public void setRecordType(RecordType recordType) {
		this.recordType = recordType;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMarcTag(String marcTag) {
		this.marcTag = marcTag;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Map<IIILanguage, VarFieldTypeNameImpl> getVarFieldNames() {
		return varFieldNames;
	}

	public void setVarFieldNames(Map<IIILanguage, VarFieldTypeNameImpl> varFieldNames) {
		this.varFieldNames = varFieldNames;
	}

	/** this method is used by Hibernate to store recordType to the db */
	public String getHibernateRecordType() {
		return String.valueOf(this.recordType.getCode());
	}

	/** this method is used by Hibernate to read recordType from the db */
	public void setHibernateRecordType(String recordType) {
		// Null maps to null; only the first character is read, so "bx" looks up 'b'.
		if (recordType == null)
			this.recordType = null;
		else
			this.recordType = RecordType.getByCode(recordType.charAt(0));
	}

	/**
	 * Equality uses only record type and code, against any VarFieldType implementation.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof VarFieldType) {
			VarFieldType fld = (VarFieldType) obj;
			return this.recordType == fld.getRecordType()
			        && this.code.equals(fld.getCode());
		}
		return false;
	}

	public String toString() {
		return id + ":" + getRecordType().toString() + ":" + getCode() + ":"
		        + getShortNames().get("eng");
	}

	public int hashCode() {
		int hash = 7;
		hash = 31 * hash + (this.recordType != null ? this.recordType.hashCode() : 0);
		hash = 31 * hash + (this.code != null ? this.code.hashCode() : 0);
		return hash;
	}

}
