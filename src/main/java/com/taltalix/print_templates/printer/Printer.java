/*
 * Common contract for printers: a name, a print service, and ordering.
 */
package com.taltalix.print_templates.printer;

import javax.print.PrintService;

public interface Printer
	extends Comparable
{
	public String getName();
	public PrintService getPrintService();
	public int compareTo(Object obj);
}
