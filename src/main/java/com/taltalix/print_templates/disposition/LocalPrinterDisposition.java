/*
 * Holds a PRINTER-type disposition whose destination is another LocalPrinterDisposition, together
 * with a destination file name and an optional export format.
 */
package com.taltalix.print_templates.disposition;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.disposition.beans.ExportFormat;

/**
 * Class that contains local printer parameters: a destination file name and an export format.
 *
 *
 */
public class LocalPrinterDisposition extends Disposition<LocalPrinterDisposition>
{
	private String m_destFileName;
	private ExportFormat m_exportFormat;

	/**
	 * Both constructors set the same disposition type, PRINTER, whatever export format is given.
	 */
	public LocalPrinterDisposition(LocalPrinterDisposition dest, String destFileName)
	{
		super(DispositionType.PRINTER, dest);
		m_destFileName = destFileName;
		// This constructor sets the format to null explicitly, so getExportFormat returns null for
		// dispositions built without one.
		m_exportFormat = null;
	}
	
	public LocalPrinterDisposition(LocalPrinterDisposition dest, String destFileName, ExportFormat exportFormat)
	{
		super(DispositionType.PRINTER, dest);
		m_destFileName = destFileName;
		m_exportFormat = exportFormat;
	}
	
	public String getDestFileName()
	{
		return m_destFileName;
	}
	
	public ExportFormat getExportFormat()
	{
		return m_exportFormat;
	}

}
