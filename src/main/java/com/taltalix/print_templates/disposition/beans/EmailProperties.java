package com.taltalix.print_templates.disposition.beans;

/**
 * Holds the export format of the document sent by email; the argument is not checked for null.
 */
public class EmailProperties
{
	private ExportFormat exportFormat;
	
	public EmailProperties(ExportFormat exportFormat)
	{
		this.exportFormat = exportFormat;
	}

	public ExportFormat getExportFormat()
	{
		return exportFormat;
	}	
}
