/*
 * Formats a preference by returning its raw value unchanged; the preference is fixed at
 * construction.
 */
package com.taltalix.myselfcheck.components.formatter;

import com.taltalix.myselfcheck.Preference;

public class DefaultFormatter implements PreferenceFormatter {

	private Preference preference;
	
	public DefaultFormatter(Preference preference) {
		this.preference = preference;
	}
	
	public String format() {
		return preference.getValue();
	}

}
