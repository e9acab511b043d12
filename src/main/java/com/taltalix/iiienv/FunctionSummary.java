/*
 * Exposes two read-only strings: a function code and a category code.
 */
package com.taltalix.iiienv;

public interface FunctionSummary {
	public String getCode();
	public String getCategoryCode();
}
