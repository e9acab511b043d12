/*
 * Holds one name entry for a material property: the property id, a language code, a display name
 * and a facet text. The constructor sets all four, and only the facet text can change afterwards.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.MaterialPropertyName;

public class MaterialPropertyNameStub implements MaterialPropertyName {
	private Long materialPropertyId;
	private String langCode;
	private String displayName;
	private String facetText;

	public MaterialPropertyNameStub(Long materialPropertyId, String langCode, String displayName, String facetText) {
		this.materialPropertyId = materialPropertyId;
		this.langCode = langCode;
		this.displayName = displayName;
		this.facetText = facetText;
	}

	@Override
	public Long getMaterialPropertyId() {
		return materialPropertyId;
	}

	@Override
	public String getLangCode() {
		return langCode;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getFacetText() {
		return facetText;
	}

	/**
	 * The only mutator here, so the facet text can be replaced while the id, language code and
	 * display name stay fixed.
	 */
	@Override
	public void setFacetText(String facetText) {
		this.facetText = facetText;
	}

	@Override
	public String toString() {
		return "MaterialPropertyNameStub [materialPropertyId=" + materialPropertyId + ", langCode=" + langCode
				+ ", displayName=" + displayName + ", facetText=" + facetText + "]";
	}
	
}
