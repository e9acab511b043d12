/*
 * Lets code fill an OptionGroupBase by hand, with one setter each for id, code, display order and
 * names.
 */
package com.taltalix.iiienv.stub;

import com.taltalix.iiienv.OptionGroupBase;

import java.util.Map;

//=============================================================================
public class OptionGroupStub extends OptionGroupBase {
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
		this.displayOrder = displayOrder;
	}

	public void setNames(Map<String, String> names) {
		// Replaces the map reference instead of merging as PrinterStub does, so later changes to
		// the caller's map show through this group.
		this.names = names;
	}
}
