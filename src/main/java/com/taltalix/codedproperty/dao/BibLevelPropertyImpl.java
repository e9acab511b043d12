/*
 * BIB_LEVEL coded property on top of CodedPropertyBase, compared and hashed by code alone so that
 * equal codes always land in the same hash bucket.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.BibLevelProperty;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

/**
 * The BibLevelPropertyImpl class is used to manage Bib Level properties in the db.
 * 
 * 
 */
public class BibLevelPropertyImpl extends CodedPropertyBase implements BibLevelProperty {

	BibLevelPropertyImpl() {
		
	}
	
	BibLevelPropertyImpl(Long id, String code) {
		super(id, code);
	}

	/**
	 * Template constructor: a null template raises IllegalArgumentException, and description
	 * languages the LanguageDao cannot resolve are dropped.
	 */
	public BibLevelPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	
	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.BIB_LEVEL;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Matches any BibLevelProperty implementation; anything else, including null, is unequal.
		if (o instanceof BibLevelProperty) {
			return getCode().equals(((BibLevelProperty)o).getCode());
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
