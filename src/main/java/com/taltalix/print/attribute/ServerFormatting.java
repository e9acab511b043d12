package com.taltalix.print.attribute;

import javax.print.attribute.PrintServiceAttribute;

/**
 * Part of the IIIPrint print service-specific information.
 * <P>
 * Specifies the printer type, the printcap entry, the diacritic suffix, the
 * maximum number of chars per line, and the maximum number of lines per page.
 */
public final class ServerFormatting implements PrintServiceAttribute,
		IIIPrintAttribute {
	/**
	 * Defaults apply until the setters run. The setters do no range or null checks, so maxColumns
	 * and maxLines may become zero or negative.
	 */
	private char printerType = 'J';
	private String printcap = "hpii";
	/**
	 * Empty by default, not null.
	 */
	private String diacSuffix = "";
	private int maxColumns = 80;
	private int maxLines = 60;

	public char getPrinterType() {
		return printerType;
	}

	public void setPrinterType(char c) {
		printerType = c;
	}

	public String getPrintcap() {
		return printcap;
	}

	public void setPrintcap(String s) {
		printcap = s;
	}

	public String getDiacSuffix() {
		return diacSuffix;
	}

	public void setDiacSuffix(String s) {
		diacSuffix = s;
	}

	public int getMaxColumns() {
		return maxColumns;
	}

	public void setMaxColumns(int i) {
		maxColumns = i;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int i) {
		maxLines = i;
	}

	/*
	 * Returns category of this class.
	 * 
	 * @return The class <CODE>ServerFormatting</CODE> itself.
	 */
	public final Class getCategory() {
		// A fixed category means an attribute set holds at most one ServerFormatting.
		return ServerFormatting.class;
	}

	/**
	 * Returns the name of this attribute.
	 * 
	 * @return The name is "server-formatting".
	 */
	public final String getName() {
		return "server-formatting";
	}

}
