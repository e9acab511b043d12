/*
 * Describes a type identified by an Integer id and a String code.
 */
package com.taltalix.iiienv;

public interface OptionType {

	public Integer getId();
	public String getCode();
}
