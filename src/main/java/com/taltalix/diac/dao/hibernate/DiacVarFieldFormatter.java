/*
 * Extracts text from a pipe-delimited field string and joins the chosen subfields with single
 * spaces. The first character of each segment is its subfield code and the rest is its text. Codes
 * are kept or dropped according to a code list. Under operation 'E' a segment is kept only if its
 * standardized, optionally mapped text starts with the match string. Returns null rather than an
 * empty string when nothing is kept.
 */
package com.taltalix.diac.dao.hibernate;

import com.taltalix.diac.DiacManager;
import com.taltalix.diac.stand.RuleId;
import com.taltalix.diac.stand.StandRule;

public class DiacVarFieldFormatter {	
	
	
	public static String getMatchingSubFields(String sContent, String listSubFields, boolean bInclude,
			String sMatchString, char cRuleOperationKey, DiacManager dm, StandRule sdr, RuleId rid, boolean bApplyMaps){
		if (sContent == null || sMatchString == null) return null;
		
		// Content without a leading '|' is treated as starting in subfield a. For example
		// "abc|bdef" becomes "aabc|bdef" and splits into "aabc" and "bdef".
		if (sContent.length() > 0 && sContent.charAt(0) != '|') sContent = 'a' + sContent;
		String[] sSubfields = sContent.split("\\|");
		
		final StringBuilder sb = new StringBuilder();
		for (String s : sSubfields) {
			// Segments of length 0 or 1 are skipped because they have no text after the code. This
			// includes the empty first segment left by a leading '|'.
			if ((s != null) && (s.length() > 1)) {
				char c = s.charAt(0);
				// A null list keeps every code, bInclude true keeps only listed codes, and false
				// keeps only unlisted ones. For example "|aX|bY" with list "a" gives "X" when
				// including and "Y" when excluding.
				if (listSubFields == null
						|| (bInclude && listSubFields.indexOf(c) != -1)
						|| (!bInclude && listSubFields.indexOf(c) <= -1)) {
					String sSubString = s.substring(1);
					if (cRuleOperationKey != 'E'
							|| hasSubfieldMatch(dm, sdr, rid, sSubString, sMatchString, bApplyMaps)) {
						if (sb.length() > 0) {
							sb.append(" ");
						}
						sb.append(sSubString);
					}
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	private static boolean hasSubfieldMatch(DiacManager dm, StandRule sdr, RuleId rid, String sSubString, String sMatchString, boolean bApplyMaps){
		// Text is standardized only when both a rule and a rule id are given, and phrase maps are
		// applied only when bApplyMaps is set and a manager exists. Either step is skipped
		// otherwise.
		final String sStandSub = sdr != null && rid != null ? sdr.standText(rid, sSubString) : sSubString;
		final String sOutSub = bApplyMaps && dm != null ? dm.applyEnabledMapsForType(sStandSub, "phrase") : sStandSub;
		return sOutSub.startsWith(sMatchString);
	}

}
