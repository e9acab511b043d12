/*
 * Describes a MARC label type by record type, var field type code, tag pattern and display order.
 * Its labels are kept in two forms: a map keyed by language code string and one keyed by
 * IIILanguage. update copies another MarcLabelType and rebuilds the IIILanguage map by resolving
 * each code through LanguageDao. getNames rebuilds the string-keyed map on demand from the
 * IIILanguage one. The record type is also exposed as a one-character string for Hibernate, and
 * equality uses record type, type code and tag pattern only.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.MarcLabelType;
import com.taltalix.record2.RecordType;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;

public class MarcLabelTypeImpl implements MarcLabelType {
	protected Long id = 0L;	
	protected RecordType recordType;
	protected String varFieldTypeCode;
	protected String marcTagPattern;	
	protected int displayOrder;
	// cache of the labels keyed by language code
    protected Map<String, String> names;
	protected Map<IIILanguage, String> marcLabels;
	
	MarcLabelTypeImpl() { }
	
	public MarcLabelTypeImpl(MarcLabelType MarcLabelType, LanguageDao languageDao) 
	{
	    update(MarcLabelType, languageDao);
    }

	public RecordType getRecordType() {
		return recordType;
	}
	
	public String getVarFieldTypeCode() {
		return varFieldTypeCode;
	}
	
	public String getMarcTagPattern() {
		return marcTagPattern;
	}
	
	public Map<String, String> getNames() 
    {
    	// Built only while names is unset, so a later setMarcLabels is not reflected here until
    	// update replaces names.
    	if (names == null && marcLabels != null) {
    		names = new HashMap<String, String>(); 
    		for (Map.Entry<IIILanguage, String> entry : marcLabels.entrySet()) {
    			names.put(entry.getKey().getCode(), entry.getValue());
    		}
    	}
	    return names;
    }
	
	public int getDisplayOrder() {
		return displayOrder;
	}
	
	public Long getId() 
	{
	    return id;
    }
	
	public void update(MarcLabelType marcLabelType, LanguageDao languageDao)
	{
	    this.recordType = marcLabelType.getRecordType();
	    this.varFieldTypeCode = marcLabelType.getVarFieldTypeCode();
	    this.marcTagPattern = marcLabelType.getMarcTagPattern();
	    this.names = marcLabelType.getNames();
        if (marcLabels == null)
        {
            marcLabels = new HashMap<IIILanguage, String>();
        }
		// The same map object is reused, so a caller holding the result of getMarcLabels sees it
		// emptied and refilled.
		marcLabels.clear();

        for (Map.Entry<String, String> entry : names.entrySet())
        {
            IIILanguage iiilang = languageDao.findByCode(entry.getKey());
            // Codes LanguageDao cannot resolve are left out of marcLabels but remain in names.
            if (iiilang != null)
            {
                marcLabels.put(iiilang, entry.getValue());
            }
        }    	    
	    
	    this.displayOrder = marcLabelType.getDisplayOrder();
	}
	
	public void setRecordType(RecordType type) {
		recordType = type;
	}
	
	public void setVarFieldTypeCode(String typeCode) {
		varFieldTypeCode = typeCode;
	}
	
	public void setMarcTagPattern(String pattern) {
		marcTagPattern = pattern;
	}
	
	public void setDisplayOrder(int order) {
		displayOrder = order;
	}
	
	public Map<IIILanguage, String>	getMarcLabels()
	{
		return marcLabels;
	}
	public void setMarcLabels(Map<IIILanguage, String> labels)
	{
		marcLabels = labels;
	}
	
	public String getHibernateRecordType()
	{
		return recordType == null ? null : String.valueOf(recordType.getCode());
	}
	public void setHibernateRecordType(String code)
	{
		// Only the first character is read; "ab" resolves as RecordType.getByCode('a').
		if (code == null)
			recordType = null;
		else
			recordType = RecordType.getByCode(code.charAt(0));
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof MarcLabelType)	
		{
			MarcLabelType type = (MarcLabelType)obj;
			if((recordType == type.getRecordType()) 
					&& (varFieldTypeCode.equals(type.getVarFieldTypeCode()))
					&& (marcTagPattern.equals(type.getMarcTagPattern())))
			{
				return true;
			}
		}	
		return false;
	}
	
	@Override
	public String toString() {
		// The label shown is the one stored under the "eng" language code.
		return id + ":" + getRecordType().toString() + ":" + getVarFieldTypeCode() + ":" + getMarcTagPattern() + ":" + getNames().get("eng");
	}
	
	@Override
	public int hashCode()
	{
        int hash = 7;
        // Hashes the same three fields equals compares, counting a null field as 0.
        hash = 31 * hash + (recordType != null ? recordType.hashCode() : 0);
        hash = 31 * hash + (varFieldTypeCode != null ? varFieldTypeCode.hashCode() : 0);
        hash = 31 * hash + (marcTagPattern != null ? marcTagPattern.hashCode() : 0);
        return hash;
	}
}
