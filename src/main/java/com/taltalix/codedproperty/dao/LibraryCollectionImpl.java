/*
 * Library collection category that holds average width and cost alongside the base display order,
 * default flag and localized names. Its constructors either set these fields directly with a
 * single name or defer to the base class. Equality uses only display order and the default flag.
 */
package com.taltalix.codedproperty.dao;

import com.google.common.base.Objects;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.LibraryCollection;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Map;

public class LibraryCollectionImpl extends CodedPropertyCategoryBase implements LibraryCollection {

	private float avgWidth;

	private float avgCost;

	public LibraryCollectionImpl() {}

	public LibraryCollectionImpl(String name, IIILanguage lang, boolean isDefaultPhysicalFormat, int displayOrder, float avgWidth, float avgCost) {
		// The flag passed as isDefaultPhysicalFormat is stored as the category's default flag.
		this.isDefaultCategory = isDefaultPhysicalFormat;
		this.displayOrder = displayOrder;
		this.avgWidth = avgWidth;
		this.avgCost = avgCost;
		// Records the single name under the given language through the base class setNames.
		setNames(lang, name);
	}

	/**
	 * Same as the six-argument form but leaves avgCost at its default of 0.
	 */
	public LibraryCollectionImpl(String name, IIILanguage lang, boolean isDefaultPhysicalFormat, int displayOrder, float avgWidth) {
		this.isDefaultCategory = isDefaultPhysicalFormat;
		this.displayOrder = displayOrder;
		this.avgWidth = avgWidth;
		setNames(lang, name);
	}

	/**
	 * Creates a collection with the given display order, default flag and localized names.
	 */
	public LibraryCollectionImpl(int displayOrder, boolean isDefault, Map<IIILanguageImpl, String> names) {
		super(displayOrder, isDefault, names);
	}

	public LibraryCollectionImpl(CodedPropertyCategory codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	/**
	 * @return the avgWidth
	 */
	@Override
	public float getAvgWidth() {
		return this.avgWidth;
	}

	/**
	 * @param averageWidth The avgWidth to set
	 */

	public void setAvgWidth(float averageWidth) {
		this.avgWidth = averageWidth;
	}

	/**
	 * @return the avgCost
	 */
	@Override
	public float getAvgCost() {
		return this.avgCost;
	}

	/**
	 * @param avgCost The avgCost to set
	 */

	public void setAvgCost(float avgCost) {
		this.avgCost = avgCost;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof LibraryCollection) {
			LibraryCollection that = (LibraryCollection) obj;
			// Names, id, width and cost are ignored, so two collections with display order 2 that
			// are both non-default are equal.
			return Objects.equal(this.getDisplayOrder(), that.getDisplayOrder())
					&& Objects.equal(this.isDefaultCategory(), that.isDefaultCategory());
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals compares, so equal collections share a hash.
		return Objects.hashCode(displayOrder, isDefaultCategory);
	}

}
