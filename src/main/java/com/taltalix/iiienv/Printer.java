/*
 * Exposes a printer's id, code number, isIIIOnly flag, printcap suffix and String-to-String names
 * map.
 */
package com.taltalix.iiienv;

import java.util.Map;

public interface Printer {
	public Integer getId();

	public Boolean isIIIOnly();

	public Integer getCodeNum();

	public String getPrintcapSuffix();

	public Map<String, String> getNames();

}
