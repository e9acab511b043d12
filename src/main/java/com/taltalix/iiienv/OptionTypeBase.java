/*
 * Implements OptionType with protected fields that stay null until a subclass or same-package code
 * assigns them.
 */
package com.taltalix.iiienv;

public class OptionTypeBase implements OptionType {

	protected Integer id;
	protected String code;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public String getCode() {
		return code;
	}
}
