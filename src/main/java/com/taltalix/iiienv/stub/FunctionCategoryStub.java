/*
 * Opens FunctionCategoryBase to writes with setters for id, code and display order, each storing
 * its argument unchanged in the inherited field.
 */
package com.taltalix.iiienv.stub;

import com.taltalix.iiienv.FunctionCategoryBase;

//=============================================================================
public class FunctionCategoryStub extends FunctionCategoryBase {
	//=============================================================================

	//-------------------------------------------------------------------------
	// Setters.
	//-------------------------------------------------------------------------
	public void setId(Integer id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDisplayOrder(Integer displayOrder) {
		// No range or duplicate check is made, so the caller keeps the category ordering
		// consistent.
		this.displayOrder = displayOrder;
	}
}
