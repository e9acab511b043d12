/*
 * Theme "Blue Theme" whose options map is built on the first getOptions call and cached in a
 * static field that all instances share; colors are R,G,B strings.
 */
package com.taltalix;

import java.util.HashMap;
import java.util.Map;

public class bluetheme implements uitheme {
	public String getThemeName() { return "Blue Theme"; }
	
	public Map getOptions() {
		if (m_Options == null) {
			m_Options = new HashMap();
			m_Options.put(OptionKey.CONTROL_FONT, "SansSerif,2,14");
			// colors are given as R,G,B
			m_Options.put(OptionKey.PRIMARY1_COLOR, "0,0,153");
			m_Options.put(OptionKey.PRIMARY2_COLOR, "0,255,255");
			m_Options.put(OptionKey.PRIMARY3_COLOR, "102,153,255");
			
			m_Options.put(OptionKey.SECONDARY1_COLOR, "0,0,153");
			m_Options.put(OptionKey.SECONDARY2_COLOR, "102,153,255");
			m_Options.put(OptionKey.SECONDARY3_COLOR, "0,204,255");
		}
		return m_Options;
	}
	private static Map m_Options;
}
