/*
 * Holds a coded property of type MATERIAL with a public flag, an optional physical format id and
 * an optional set of MaterialPropertyName facets. Both constructors use the six-argument parent
 * constructor, so display order and category id are kept too; they differ only in whether the
 * facet set is supplied.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyName;

import java.util.Map;
import java.util.Set;

public class MaterialPropertyStub extends CodedPropertyStub implements MaterialProperty {
	private boolean isPublic;
	private Long physicalFormatId;
	
	/**
	 * Package-private and left unset by the shorter constructor, so it stays null there until
	 * setMaterialPropertyFacets is called; callers of getMaterialPropertyFacets must allow for
	 * null.
	 */
	Set<MaterialPropertyName> materialPropertyFacets;

	public MaterialPropertyStub(Long id, String code, Integer displayOrder, Map<String, String> descriptions,
			Long categoryId, boolean isPublic, Long physicalFormatId) {
		super(CodedPropertyType.MATERIAL, id, code, displayOrder, descriptions, categoryId);
		this.isPublic = isPublic;
		this.physicalFormatId = physicalFormatId;
	}
	
	public MaterialPropertyStub(Long id, String code, Integer displayOrder, Map<String, String> descriptions,
			Long categoryId, boolean isPublic, Long physicalFormatId, Set<MaterialPropertyName> materialPropertyFacets) {
		super(CodedPropertyType.MATERIAL, id, code, displayOrder, descriptions, categoryId);
		this.isPublic = isPublic;
		this.physicalFormatId = physicalFormatId;
		// The set is stored by reference, so later changes the caller makes to it show through the
		// getter.
		this.materialPropertyFacets = materialPropertyFacets;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public Long getPhysicalFormatId() {
		return physicalFormatId;
	}

	public void setPhysicalFormatId(Long physicalFormatId) {
		this.physicalFormatId = physicalFormatId;
	}

	public Set<MaterialPropertyName> getMaterialPropertyFacets() {
		return materialPropertyFacets;
	}

	public void setMaterialPropertyFacets(Set<MaterialPropertyName> materialPropertyFacets) {
		this.materialPropertyFacets = materialPropertyFacets;
	}
}
