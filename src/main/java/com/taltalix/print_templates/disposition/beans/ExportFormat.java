package com.taltalix.print_templates.disposition.beans;

import com.taltalix.print_templates.PrintTemplatesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Different formats in which a report for this dispostion may be sent.
 *
 *
 */
public class ExportFormat implements Comparable
{
	/**
	 * Each display name is translated once, in the constructor, when the class loads; file
	 * extensions are the stable keys.
	 */
	public static final ExportFormat PRINTER = new ExportFormat("PRINTER", "printer");
	public static final ExportFormat PDF = new ExportFormat("PDF", "pdf");
	public static final ExportFormat HTML = new ExportFormat("HTML", "html");
	public static final ExportFormat CSV = new ExportFormat("CSV", "csv");
	public static final ExportFormat XLS = new ExportFormat("Excel", "xls");
	public static final ExportFormat TEXT = new ExportFormat("Text", "txt");
	public static final ExportFormat JPG = new ExportFormat("JPG", "jpg");
	public static final ExportFormat PNG = new ExportFormat("PNG", "png");
	public static final ExportFormat RTF = new ExportFormat("Rich Text Format", "rtf");

	// Export formats keyed by file extension.
	private static final Map<String, ExportFormat> registrations = new HashMap<>();

	/**
	 * This block must stay below the registrations field, because static initializers run in text
	 * order and the map is null before its own initializer.
	 */
	static
	{
		register(PRINTER);
		register(JPG);
		register(PNG);
		register(PDF);
		register(HTML);
		register(CSV);
		register(XLS);
		register(TEXT);
		register(RTF);
	}
	
	private String name;
	private String fileExtension;

	/**
	 * Default constructor for ExportFormat.
	 *
	 * @param name the name of the export format.
	 * @param fileExtension the file extension.
	 */
	private ExportFormat(String name, String fileExtension)
	{
		// Only the translated name is stored; the untranslated key is not kept.
		this.name = PrintTemplatesUtils.getInternationalizedString(name);
		this.fileExtension = fileExtension;
	}
	
	/**
	 * Returns the internationalized name of this format.
	 *
	 * @return the internationalized name of this format.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the file extension for this format.
	 *
	 * @return the file extension for this format.
	 */
	public String getFileExtension()
	{
		return fileExtension;
	}

	/**
	 * Returns the string representation of this export format.
	 *
	 * @return the string representation of this export format.
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Compares the file extension of this format with another format.
	 *
	 * @param obj the other format.
	 * @return the results of comparing the two format file extensions.
	 */
	@Override
	public int compareTo(Object obj)
	{
		// A null argument also fails this check, so it gets IllegalArgumentException rather than
		// NullPointerException.
		if (!(obj instanceof ExportFormat))
		{
			throw new IllegalArgumentException("obj is not instance of ExportFormat");
		}
		
		ExportFormat ef = (ExportFormat) obj;
		
		// Ordering is by file extension, so it does not change with translation; for example csv
		// sorts before pdf.
		return getFileExtension().compareTo(ef.getFileExtension());
	}
	
	/**
	 * Registers an export format by its file extension.  All formats must be registered
	 * before lookups.
	 *
	 * @param exportFormat the export format to register.
	 */
	private static void register(ExportFormat exportFormat)
	{
		registrations.put(exportFormat.getFileExtension(), exportFormat);
	}
	
	/**
	 * Returns the export format by file extension.  Null is returned if not found.
	 *
	 * @param fileExtension the file extension to lookup by.
	 * @return the export format by file extension.  Null is returned if not found.
	 */
	public static ExportFormat lookupExportFormat(String fileExtension)
	{
		// Matching ignores case only because every registered extension is lower case; a null
		// argument throws NullPointerException.
		return registrations.get(fileExtension.toLowerCase());
	}
	
	/**
	 * Returns the list of export formats.
	 *
	 * @return the list of export formats.
	 */
	public static List<ExportFormat> getExportFormats()
	{
		String formats = PrintTemplatesUtils.getPtPrintMethodEOValue();
		
		List<ExportFormat> formatsList = new ArrayList<>();
		
		// PRINTER always comes first; if the configured list also names printer, it appears twice.
		formatsList.add(PRINTER);
		
		// Entries are trimmed, so in "pdf, html" the entry " html" matches html.
		for (String method : formats.split(","))
		{
			ExportFormat format = lookupExportFormat(method.trim());
			
			// Unknown extensions are dropped without notice.
			if (format != null)
			{				
				formatsList.add(format);
			}
		}
		
		return formatsList;
	}
	
	/**
	 * Returns the list of export formats as an array.
	 *
	 * @return the list of export formats as an array.
	 */
	public static ExportFormat[] getExportFormatsAsArray()
	{
		List<ExportFormat> list = getExportFormats();
		
		ExportFormat[] array = new ExportFormat[list.size()];
		
		for (int i = 0; i < array.length; i++)
		{
			array[i] = list.get(i);
		}
		
		return array;
	}
	
}
