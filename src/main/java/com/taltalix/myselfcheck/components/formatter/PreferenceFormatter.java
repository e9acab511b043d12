/*
 * Declares a single format method producing a string without arguments.
 */
package com.taltalix.myselfcheck.components.formatter;

public interface PreferenceFormatter {

	String format();
	
}
