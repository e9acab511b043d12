/*
 * Item type coded property that carries optional physical format, target audience and collection
 * ids along with the shared fields. The code can also be read or written as an int, and equality
 * rests on the code alone.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.translation.dao.LanguageDao;

/**
 *	A derived class for the Coded Property: Itype
 *
 */
public class ItypePropertyImpl extends CodedPropertyBase implements ItypeProperty {
	/**
	 * The three ids below stay null until their setters run; the base-class constructors shown
	 * never set them.
	 */
	private Long physicalFormatId;
	private Long targetAudienceId;
	private Long collectionId;

	ItypePropertyImpl() {}

	/**
	 * Unlike the two-argument forms in sibling classes, this constructor also passes a display
	 * order to the base class.
	 */
	ItypePropertyImpl(Long id, String code, Integer displayOrder) {
		super(id, code, displayOrder);
	}

	public ItypePropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	public int getCodeNum() {
		try {
			// A null or non-numeric code yields 0, so "12" gives 12 and "A1" gives 0.
			return Integer.parseInt(getCode());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public void setCodeNum(int value) {
		setCode(String.valueOf(value));
	}

	@Override
	public Long getPhysicalFormatId(){
		return physicalFormatId;
	}

	public void setPhysicalFormatId(Long physicalFormatId){
		this.physicalFormatId=physicalFormatId;
	}

	@Override
	public Long getTargetAudienceId(){
		return targetAudienceId;
	}

	public void setTargetAudienceId(Long targetAudienceId){
		this.targetAudienceId=targetAudienceId;
	}

	@Override
	public Long getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(Long collectionId) {
		this.collectionId = collectionId;
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ITYPE;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ItypeProperty){
			// Only the code is compared, so two item types that differ only in their format,
			// audience or collection ids are equal.
			return this.getCode().equals(((ItypeProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
