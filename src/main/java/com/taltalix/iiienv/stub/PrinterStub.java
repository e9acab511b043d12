/*
 * Fills the protected PrinterBase fields through setters, one setter per field.
 */
package com.taltalix.iiienv.stub;

import com.taltalix.iiienv.PrinterBase;

import java.util.Map;

public class PrinterStub extends PrinterBase 
{
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public void setIIIOnly(Boolean isIIIOnly)
	{
		this.isIIIOnly = isIIIOnly;
	}
	
	public void setCodeNum(Integer codeNum)
	{
		this.codeNum = codeNum;
	}
	
	public void setPrintcapSuffix(String printcapSuffix)
	{
		this.printcapSuffix = printcapSuffix;
	}
	
	public void setNames(Map<String, String> names)
	{
		// Adds to the map that PrinterBase creates, so entries from earlier calls are kept.
		this.names.putAll(names);
	}
}
