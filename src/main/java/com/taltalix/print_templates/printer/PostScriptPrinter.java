package com.taltalix.print_templates.printer;

import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.StreamPrintServiceFactory;

/**
 * Represents a PostScript compliant printer that outputs to an OutputStream.
 * Use PrinterFactory to get PostScriptPrinter objects, do not construct directly.
 */
public class PostScriptPrinter
	implements Printer
{
	private OutputStream os;
	/**
	 * Resolved on the first getPrintService call and kept. It stays null while no factory is
	 * found, so the lookup repeats on later calls.
	 */
	private PrintService printService = null;

	/*====================================================================*/

	PostScriptPrinter(
		final OutputStream os)
	{
		// The stream is required up front because the print service is bound to it on first
		// lookup.
		if (os == null) {
			throw new IllegalArgumentException("os is null");
		}
		
		this.os = os;
	}
	
	/*====================================================================*/

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.print_templates.printer.Printer#getName()
	 */
	public String getName() {
		PrintService ps;
		
		ps = this.getPrintService();
		if (ps == null) {
			// Returned when no PostScript stream factory exists, so callers still get a sortable
			// name.
			return "None found";
		} else {
			// Combines the service name with its implementation class name.
			return ps.getName() + ": " + ps.getClass().getName();
		}
	}

	/*------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.print_templates.printer.Printer#getPrintService()
	 */
	public PrintService getPrintService() {
		if (this.printService != null) {
			return this.printService;
		}
		
		// Printable input, converted to a PostScript output stream.
		final DocFlavor flavor	= DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		final String	mimeType = DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType(); // "application/postscript"

		// Lookup any available StreamPrintServiceFactory it can find based on the flavor and mimeType
		final StreamPrintServiceFactory[] printFactories = 
			StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor, mimeType);
		
		// Only the first matching factory is used, and its service writes to os.
		if (printFactories.length==0) {
			return null;
		} else {
			this.printService = printFactories[0].getPrintService(os);
			return this.printService;
		}
	}

	/*------------------------------------------------------------*/

	public int compareTo(Object obj) {
		if (!(obj instanceof Printer)) {
			throw new IllegalArgumentException("obj is not an instance of InstalledPrinter");
		}
		
		return this.getName().compareTo(((Printer)obj).getName());
	}

}
