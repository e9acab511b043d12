/*
 * Holds one language's display name and facet text for a material property, identified by the
 * property id. Equality and hashing use the id, the facet text and the language's code but not the
 * display name, so two names that differ only in display name compare equal.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.MaterialPropertyName;
import com.taltalix.translation.IIILanguage;

import java.io.Serializable;

public class MaterialPropertyNameImpl implements MaterialPropertyName,
		Serializable {

	private Long materialPropertyId;
	private IIILanguage language;
	private String displayName;
	private String facetText;

	/**
	 * Leaves every field null, so getLangCode cannot be called until a language has been set.
	 */
	protected MaterialPropertyNameImpl() {

	}

	public MaterialPropertyNameImpl(final Long materialPropertyId,
			final IIILanguage language, final String displayName,
			final String facetText) {
		this.materialPropertyId = materialPropertyId;
		this.language = language;
		this.displayName = displayName;
		this.facetText = facetText;
	}

	@Override
	public Long getMaterialPropertyId() {
		return materialPropertyId;
	}

	public void setMaterialPropertyId(Long materialPropertyId) {
		this.materialPropertyId = materialPropertyId;
	}

	public IIILanguage getLanguage() {
		return language;
	}

	public void setLanguage(IIILanguage language) {
		this.language = language;
	}

	@Override
	public String getLangCode() {
		// Reads the code through the language object, so language must be non-null here.
		return this.language.getCode();
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getFacetText() {
		return facetText;
	}

	@Override
	public void setFacetText(String facetText) {
		this.facetText = facetText;
	}

	/**
	 * Combines facet text, language code and id with the usual multiply-by-31 scheme, each null
	 * counting as 0; display name is left out, to match equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((facetText == null) ? 0 : facetText.hashCode());
		result = prime * result + ((language == null) ? 0 : language.getCode().hashCode());
		result = prime
				* result
				+ ((materialPropertyId == null) ? 0 : materialPropertyId
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final MaterialPropertyNameImpl other = (MaterialPropertyNameImpl) obj;
		if (facetText == null) {
			if (other.facetText != null)
				return false;
		} else if (!facetText.equals(other.facetText))
			return false;
		// Languages are compared by code only, so two distinct language objects with the same code
		// count as equal, matching the code-based hash above.
		if (language == null) {
			if (other.language != null)
				return false;
		} else if (other.language == null
				|| !(language.getCode().equals(other.language.getCode())))
			return false;
		if (materialPropertyId == null) {
			if (other.materialPropertyId != null)
				return false;
		} else if (!materialPropertyId.equals(other.materialPropertyId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MaterialPropertyNameImpl [materialPropertyId="
				+ materialPropertyId + ", language=" + language
				+ ", displayName=" + displayName + ", facetText=" + facetText
				+ "]";
	}

}
