package com.taltalix.print_templates.disposition.beans;

import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.printer.Printer;

import java.io.File;

import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

/**
 * Encapsulates the parameters for a printer disposition.
 * 
 *
 */
public class PageProperties
{
	/**
	 * Only outputType is required; every print attribute starts null, which means not set.
	 */
	private OutputType outputType;
	private Printer printer = null;
	private Chromaticity chromaticity = null;
	private Copies copies = null;
	private PageRanges pageRanges = null;
	private SheetCollate sheetCollate = null;
	private Sides sides = null;
	/**
	 * The names start empty rather than null, but their setters accept null as well.
	 */
	private String printJobName = "";
	private String userName = "";
	private ExportFormat exportFormat = null;
	/**
	 * The export format and this path have separate setters; nothing here checks that both are set
	 * together.
	 */
	private File outputExportPath = null;
	
	
	public PageProperties(OutputType outputType, Printer printer)
	{
		this.outputType = outputType;
		this.printer = printer;
	}
	
	/**
	 * The printer stays null until setPrinter is called.
	 */
	public PageProperties(OutputType outputType)
	{
		this.outputType = outputType;
		this.printer = null;
	}
	
	/**
	 * Returns the output type.
	 *
	 * @return the output type.
	 */
	public OutputType getOutputType()
	{
		return outputType;
	}
	
	/**
	 * Sets the printer.
	 *
	 * @param printer the printer.
	 */
	public void setPrinter(Printer printer)
	{
		this.printer = printer;
	}
	
	/**
	 * Returns the printer.
	 *
	 * @return the printer.
	 */
	public Printer getPrinter()
	{
		return printer;
	}
	
	/**
	 * Sets the chromaticity attribute for printing.
	 *
	 * @param chromaticity the chromaticity attribute for printing.
	 */
	public void setChromaticity(Chromaticity chromaticity)
	{
		this.chromaticity = chromaticity;
	}
	
	/**
	 * Returns the chromaticity attribute for printing.
	 *
	 * @return the chromaticity attribute for printing.
	 */
	public Chromaticity getChromaticity()
	{
		return chromaticity;
	}
	
	/**
	 * Sets the copies attribute for printing.
	 *
	 * @param copies the copies attribute for printing.
	 */
	public void setCopies(Copies copies)
	{
		this.copies = copies;
	}
	
	/**
	 * Returns the copies attribute for printing.
	 *
	 * @return the copies attribute for printing.
	 */
	public Copies getCopies()
	{
		return copies;
	}
	
	/**
	 * Sets the page ranges attribute for printing.
	 *
	 * @param pageRanges the page ranges attribute for printing.
	 */
	public void setPageRanges(PageRanges pageRanges)
	{
		this.pageRanges = pageRanges;
	}
	
	/**
	 * Returns the page ranges attribute for printing.
	 *
	 * @return the page ranges attribute for printing.
	 */
	public PageRanges getPageRanges()
	{
		return pageRanges;
	}
	
	/**
	 * Sets the sheet collate attribute for printing.
	 *
	 * @param collate the sheet collate attribute for printing.
	 */
	public void setSheetCollate(SheetCollate collate)
	{
		this.sheetCollate = collate;
	}

	/**
	 * Returns the sheet collate attribute for printing.
	 *
	 * @return the sheet collate attribute for printing.
	 */
	public SheetCollate getSheetCollate()
	{
		return sheetCollate;
	}
	
	/**
	 * Sets the print job sides attribute for printing.
	 *
	 * @param sides the print job sides attribute for printing.
	 */
	public void setSides(Sides sides)
	{
		this.sides = sides;
	}
	
	/**
	 * Returns the print job sides attribute for printing.
	 *
	 * @return the print job sides attribute for printing.
	 */
	public Sides getSides()
	{
		return sides;
	}
	
	/**
	 * Sets the user name attribute for printing.
	 *
	 * @param name the user name attribute for printing.
	 */
	public void setUserName(String name)
	{
		this.userName = name;
	}
	
	/**
	 * Returns the user name attribute for printing.
	 *
	 * @return the user name attribute for printing.
	 */
	public String getUserName()
	{
		return userName;
	}
	
	/**
	 * Sets the print job name attribute for printing.
	 *
	 * @param name the print job name attribute for printing.
	 */
	public void setPrintJobName(String name)
	{
		this.printJobName = name;
	}
	
	/**
	 * Returns the print job name attribute for printing.
	 *
	 * @return the print job name attribute for printing.
	 */
	public String getPrintJobName()
	{
		return printJobName;
	}

	/**
	 * Sets the output path for an export format
	 *
	 * @param outputExportPath the output path for an export format
	 */
	public void setOutputExportPath(File outputExportPath)
	{
		this.outputExportPath = outputExportPath;
	}

	/**
	 * Returns the output path for an export format
	 *
	 * @return the output path for an export format
	 */
	public File getOutputExportPath()
	{
		return outputExportPath;
	}

	/**
	 * Sets the export format.
	 *
	 * @param exportFormat the export format.
	 */
	public void setExportFormat(ExportFormat exportFormat)
	{
		this.exportFormat = exportFormat;
	}

	/**
	 * Returns the export format.
	 *
	 * @return the export format.
	 */
	public ExportFormat getExportFormat()
	{
		return exportFormat;
	}
}
