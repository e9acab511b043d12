/*
 * Pairs a file with the export format it is written in; both are fixed at construction and have no
 * setters.
 */
package com.taltalix.print_templates.disposition.beans;

import java.io.File;

public class FileProperties
{
	private ExportFormat exportFormat;
	
	private File file;
	
	public FileProperties(File file, ExportFormat exportFormat)
	{
		this.file = file;
		this.exportFormat = exportFormat;
	}

	public File getFile()
	{
		return file;
	}
	
	public ExportFormat getExportFormat()
	{
		return exportFormat;
	}	
}
