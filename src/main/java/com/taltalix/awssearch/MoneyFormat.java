/*
 * Reads grouping and decimal separators from a format string's first two characters, keeping comma
 * and period when it is null or under three characters.
 */
package com.taltalix.awssearch;

class MoneyFormat {
	private String moneyFmt = null;
	private String hundredsSeparator = ",";
	private String fractionsSeparator = ".";
	
	public MoneyFormat(String moneyFmt) {
		if (moneyFmt != null && moneyFmt.length() >= 3) {
			this.moneyFmt = moneyFmt;
			// A leading R is skipped, so "R.," gives "." and ",".
			if (moneyFmt.startsWith("R"))
				this.moneyFmt = moneyFmt.substring(1);
			hundredsSeparator = String.valueOf(this.moneyFmt.charAt(0));
			fractionsSeparator = String.valueOf(this.moneyFmt.charAt(1));
		}
	}

	public String getHundredsSeparator() {
		return hundredsSeparator;
	}

	public String getFractionsSeparator() {
		return fractionsSeparator;
	}
	
}
