/*
 * Holds a printer's id, a flag, a code number, a printcap suffix and a map of names, and exposes
 * them through the Printer getters. The fields are protected so that a subclass such as
 * PrinterStub can fill them in, and toString prints the scalar fields as a multi-line block.
 */
package com.taltalix.iiienv;

import java.util.HashMap;
import java.util.Map;

public class PrinterBase implements Printer
{
	protected Integer id;
	protected Boolean isIIIOnly;
	protected Integer codeNum;
	protected String printcapSuffix;
	/**
	 * The map is created empty with the object, so getNames never returns null; the getter hands
	 * out this same map, so a caller that changes it changes this printer.
	 */
	protected Map<String, String> names = new HashMap<String, String>();
	
	public Integer getId() {
		return this.id;
	}
	
	public Boolean isIIIOnly() {
		return this.isIIIOnly;
	}
	
	public Integer getCodeNum() {
		return this.codeNum;
	}

	public String getPrintcapSuffix() {
		return this.printcapSuffix;
	}

	public Map<String, String> getNames() {
		return this.names;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(1000);
		buffer.append(this.getClass().getName());
		buffer.append(" {\n");
		buffer.append(" id = ");
		// id, isIIIOnly and codeNum each have toString called on them, so all three must be set
		// before toString runs or it throws NullPointerException; printcapSuffix is appended
		// directly, and null prints as "null".
		buffer.append(this.id.toString());
		buffer.append("\n");
		buffer.append(" isIIIOnly = ");
		buffer.append(this.isIIIOnly.toString());
		buffer.append("\n");
		buffer.append(" codeNum = ");
		buffer.append(this.codeNum.toString());
		buffer.append("\n");
		buffer.append(" printcapSuffix = ");
		buffer.append(this.printcapSuffix);
		buffer.append("}");
		return buffer.toString();
	}
}
