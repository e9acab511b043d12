/*
 * Gives OptionTypeBase setters for its id and code, so an option type can be built directly; each
 * setter stores its argument as given.
 */
package com.taltalix.iiienv.stub;

import com.taltalix.iiienv.OptionTypeBase;

//=============================================================================
public class OptionTypeStub extends OptionTypeBase {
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
}
