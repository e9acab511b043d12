/*
 * Describes a printer known only by name, host and port. It has no local PrintService. It sorts
 * after every InstalledPrinter and by name among other printers.
 */
package com.taltalix.print_templates.printer;

import javax.print.PrintService;

public class ServerPrinter
	implements Printer
{
	private String m_printerName;
	private String m_printerHost;
	private String m_printerPort;
		
	/**
	 * The values are stored as given, with no null check. A null name makes this printer's
	 * compareTo throw NullPointerException.
	 */
	public ServerPrinter(
		final String printerName,
		final String printerHost,
		final String printerPort)
	{
		this.m_printerName = printerName;
		this.m_printerHost = printerHost;
		this.m_printerPort = printerPort;
	}
	
	/*------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.print_templates.printer.Printer#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj) {
		if (!(obj instanceof Printer)) {
			throw new IllegalArgumentException("obj is not an instance of Printer");
		}
		
		// Sort server printers after installed printers
		if (obj instanceof InstalledPrinter) {
			// This mirrors InstalledPrinter.compareTo, which returns -1 against a ServerPrinter,
			// so both sides agree on the order.
			return 1;
		} else {
			// Against another ServerPrinter or a PostScriptPrinter, this uses case-sensitive
			// String order on the names.
			return this.getName().compareTo( ((Printer)obj).getName() );
		}
	}

	/*------------------------------------------------------------*/

	/*
	 *  (non-Javadoc)
	 * @see com.taltalix.print_templates.printer.Printer#getName()
	 */
	public String getName() {
		return this.m_printerName;
	}

	/*------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.print_templates.printer.Printer#getPrintService()
	 */
	public PrintService getPrintService() {
		// Callers must expect null here.
		return null;
	}
	
	/*====================================================================*/

	public String getServerPrinterHost() {
		return this.m_printerHost;
	}
	
	public String getServerPrinterPort() {
		return this.m_printerPort;
	}
	
	/*====================================================================*/

	public String toString() {
		return this.getName();
	}

}
