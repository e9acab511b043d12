/*
 * ACQLOCATION coded property stored by the dao layer. All shared fields come from
 * CodedPropertyBase, and identity is the code alone, since equals and hashCode both use getCode
 * and ignore id, descriptions and category.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.AcqLocationProperty;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

/**
 * The AcqLocationPropertyImpl class is used to manage Acq Location properties in the db.
 * 
 * 
 */
public class AcqLocationPropertyImpl extends CodedPropertyBase implements AcqLocationProperty {

	
	AcqLocationPropertyImpl() {
		
	}
	
	AcqLocationPropertyImpl(Long id, String code) {
		super(id, code);
	}
	
	/**
	 * Copies code, display order, category id and the resolvable descriptions from the template; a
	 * null template raises IllegalArgumentException.
	 */
	public AcqLocationPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	
	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.ACQLOCATION;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Any AcqLocationProperty matches, not only this class; null or other types give false.
		if (o instanceof AcqLocationProperty) {
			return getCode().equals(((AcqLocationProperty)o).getCode());
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#hashCode()
	 */
	public int hashCode() {
		return getCode().hashCode();
	}

}
