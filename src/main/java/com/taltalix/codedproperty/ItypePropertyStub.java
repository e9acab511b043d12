/*
 * Holds a coded property of type ITYPE that adds three optional ids, for a physical format, a
 * target audience and a collection, to the state kept by CodedPropertyStub. It uses the
 * six-argument parent constructor, so display order and category id are recorded as well.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;

import java.util.Map;

public class ItypePropertyStub extends CodedPropertyStub implements ItypeProperty {
	/**
	 * The three ids are boxed Long values, so null is accepted and stored unchanged by both the
	 * constructor and the setters.
	 */
	private Long physicalFormatId;
	private Long targetAudienceId;
	private Long collectionId;

	public ItypePropertyStub(Long id, String code, Integer displayOrder, Map<String, String> descriptions,
			Long categoryId, Long physicalFormatId, Long targetAudienceId, Long collectionId) {
		super(CodedPropertyType.ITYPE, id, code, displayOrder, descriptions, categoryId);
		this.physicalFormatId = physicalFormatId;
		this.targetAudienceId = targetAudienceId;
		this.collectionId = collectionId;
	}

	public Long getPhysicalFormatId() {
		return physicalFormatId;
	}

	public void setPhysicalFormatId(Long physicalFormatId) {
		this.physicalFormatId = physicalFormatId;
	}

	public Long getTargetAudienceId() {
		return targetAudienceId;
	}

	public void setTargetAudienceId(Long targetAudienceId) {
		this.targetAudienceId = targetAudienceId;
	}

	public Long getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(Long collectionId) {
		this.collectionId = collectionId;
	}

}
