package com.taltalix.print_templates.printer;

import javax.print.PrintService;

/**
 * Wrapper class that adds behavior to a System Printer.
 * Use PrinterFactory to get InstalledPrinter objects, do not construct directly.
 */
public class InstalledPrinter
	implements Printer
{
	/**
	 * Every name, ordering and toString comes from this service, and PrinterFactory caches
	 * wrappers under the same name.
	 */
	private PrintService printService;
	
	/*====================================================================*/

	public InstalledPrinter(
		final PrintService printService)
	{
		this.printService = printService;
	}
	
	/*====================================================================*/

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.print_templates.printer.Printer#getPrintService()
	 */
	public PrintService getPrintService() {
		return this.printService;
	}

	/*------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.print_templates.printer.Printer#getName()
	 */
	public String getName() {
		return this.printService.getName();
	}
	
	/*------------------------------------------------------------*/

	public int compareTo(Object obj) {
		// Any Printer kind is accepted. Server printers sort after installed printers, as
		// ServerPrinter.compareTo has it; the rest is ordered by name alone, using case-sensitive
		// String order.
		if (!(obj instanceof Printer)) {
			throw new IllegalArgumentException("obj is not an instance of InstalledPrinter");
		}
		if (obj instanceof ServerPrinter) {
			return -1;
		}
		
		return this.getName().compareTo(((Printer)obj).getName());
	}
	
	/*------------------------------------------------------------*/
	
	public String toString() {
		// Lists and combo boxes show the service name.
		return this.getName();
	}
}
