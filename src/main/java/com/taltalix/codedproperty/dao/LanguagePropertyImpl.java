/*
 * Language coded property that adds a public flag to the shared fields. Its update copies that
 * flag only when the source is also a LanguageProperty, and it compares by code.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.LanguageProperty;
import com.taltalix.translation.dao.LanguageDao;

/**
 * Language property for the Coded Property: Language
 */
public class LanguagePropertyImpl extends CodedPropertyBase implements LanguageProperty {
	/**
	 * Defaults to false until setPublic receives a non-null value.
	 */
	private boolean isPublic;

	LanguagePropertyImpl()	{}

	LanguagePropertyImpl(Long id, String code) {
		super(id, code);
	}

	public LanguagePropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.LANGUAGE;
	}

	@Override
	public void update(CodedProperty codedProperty, LanguageDao languageDao) {
		// The base fields are copied first; a source that is not a LanguageProperty updates only
		// those and leaves isPublic as it was.
		super.update(codedProperty, languageDao);
		if (codedProperty instanceof LanguageProperty) {
			LanguageProperty langProp = (LanguageProperty)codedProperty;
			this.setPublic(langProp.isPublic());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LanguageProperty){
			return this.getCode().equals(((LanguageProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}

	@Override
	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(Boolean isPublic) {
		// A null argument is ignored, so the flag keeps its previous value instead of throwing on
		// unboxing.
		if (isPublic != null) {
			this.isPublic = isPublic;
		}
	}
}
