/*
 * A writable, Serializable FunctionBase that can be created empty and filled through setters, or
 * given its code, display order and category up front.
 */
package com.taltalix.iiienv.stub;

import com.taltalix.iiienv.FunctionBase;
import com.taltalix.iiienv.FunctionCategory;

import java.io.Serializable;

public class FunctionStub extends FunctionBase implements Serializable {
	public FunctionStub() {
	}

	/**
	 * Leaves id and the enabled flag unset; call setId and setEnabled afterwards when those values
	 * are needed.
	 */
	public FunctionStub(String code, Integer displayOrder, FunctionCategory functionCategory) {
			this.code = code;
			this.displayOrder = displayOrder;
			this.functionCategory = functionCategory;
	}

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

	public void setFunctionCategory(FunctionCategory functionCategory) {
		this.functionCategory = functionCategory;
	}

	public void setEnabled(Boolean enabled) {
		// Assigns the inherited isEnabled field, which is the field the setter's name refers to.
		this.isEnabled = enabled;
	}
}
