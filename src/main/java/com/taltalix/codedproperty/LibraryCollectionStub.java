/*
 * Holds a COLLECTION category, whose shared state lives in CodedPropertyCategoryStub, plus an
 * average width and an average cost kept as floats that setters can change later.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.LibraryCollection;

import java.util.Map;

public class LibraryCollectionStub extends CodedPropertyCategoryStub implements LibraryCollection {
	private float avgWidth;
	private float avgCost;

	/**
	 * This overload takes no cost, so avgCost keeps the float default of 0.0 until setAvgCost is
	 * called; note that avgWidth comes before descriptions in both overloads.
	 */
	public LibraryCollectionStub(Long id, int displayOrder, boolean isDefault, float avgWidth,
			Map<String, String> descriptions) {
		super(CodedPropertyCategoryType.COLLECTION, id, displayOrder, isDefault, descriptions);
		this.avgWidth = avgWidth;
	}

	public LibraryCollectionStub(Long id, int displayOrder, boolean isDefault, float avgWidth, float avgCost,
			Map<String, String> descriptions) {
		super(CodedPropertyCategoryType.COLLECTION, id, displayOrder, isDefault, descriptions);
		this.avgWidth = avgWidth;
		this.avgCost = avgCost;
	}

	public float getAvgWidth() {
		return avgWidth;
	}

	public void setAvgWidth(float avgWidth) {
		this.avgWidth = avgWidth;
	}

	public void setAvgCost(float avgCost) {
		this.avgCost = avgCost;
	}

	public float getAvgCost() {
		return avgCost;
	}
}
