package com.taltalix.print_templates.printer;

import com.taltalix.util.iiitok;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Responsible for returning and storing Printer classes.
 * Internally maintains a Map of all created InstalledPrinters so
 * that InstalledPrinter objects can be reused.
 */
public class PrinterFactory {
	/**
	 * Name-keyed cache shared by all lookups, so a printer keeps the same wrapper object once it
	 * has been seen.
	 */
	private static Map printersMap = new HashMap();
	
	/*====================================================================*/

	/** Dummy constructor to prevent object creation */
	private PrinterFactory() {
	}
	
	/*====================================================================*/

	private static Printer findInstalledPrinter(
			final PrintService		printService)
	{
		Printer printer;
		
		// Does this printer already exist in our map?
		printer = (Printer)printersMap.get(printService.getName());
		if (printer == null) {
			// This is a new printer, so create a new Printer object
			// and store it in our map
			printer = new InstalledPrinter(printService);
			// This key equals printService.getName(), because the wrapper takes its name from the
			// service.
			printersMap.put(printer.getName(), printer);
		}
		
		return printer;
	}
	
	/*------------------------------------------------------------*/

	/**
	 * Looks for the first InstalledPrinter matching the input name
	 * @param name, go ahead and try to find a printer that is installed on the system that equals this string
	 *        will return the first one that matches.  null if none are found.
	 * @return An InstalledPrinter class will be returned if a match is found, null if none found.
	 */
	public static Printer lookupInstalledPrinter(
		final String name)
	{
		PrintService[] printDevices;
		
		// Use this flavor to describe the content type of data that is being sent
		printDevices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
		
		// An empty array also ends in null, because the loop finds nothing.
		if (printDevices == null) {
			return null;
		}

		for (int i=0; i<printDevices.length; i++) {
			// Exact, case-sensitive match, and the first service with that name wins. A null name
			// matches nothing.
			if (printDevices[i].getName().equals(name)) {
				return findInstalledPrinter(printDevices[i]);
			}
		}

		return null;
	}
	
	/*------------------------------------------------------------*/

	/**
	 * Returns a list of all the printers installed on the system.
	 * Looks for all Printers that support 'SERVICE_FORMATTED.PRINTABLE' flavor.
	 * @return a List is produced that contains a wrapper class InstalledPrinter for each discovered printer.
	 *         The List will be non-null, but may be zero size.
	 */
	public static List<Printer> lookupInstalledPrinters() {
		PrintService[] printDevices;
		
		List<Printer> v;

		// Use this flavor to describe the content type of data that is being sent
		printDevices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
		
		if (printDevices == null) {
			// Callers always get a fresh, non-null list, never the cache itself.
			return new ArrayList<Printer>();
		}
		
		v = new ArrayList<Printer>();
		
		for (int i=0; i<printDevices.length; i++) {
			// Each entry goes through the cache, so repeated calls return the same wrapper
			// objects.
			v.add(findInstalledPrinter(printDevices[i]));
		}

		return v;
	}

	/*------------------------------------------------------------*/

	/**
	 * Look-up the Default printer of the system.
	 * @return The Printer for the default print service, or null if there is none.
	 */
	public static Printer lookupSystemDefaultPrinter() {
		PrintService printService;

		// The default service is not filtered by flavor, so it may be absent from
		// lookupInstalledPrinters.
		printService = PrintServiceLookup.lookupDefaultPrintService();
		if (printService == null) {
			return null;
		}
		
		return findInstalledPrinter(printService);
	}

	/*------------------------------------------------------------*/

	public static Printer createPostScriptPrinter(
		final OutputStream os)
	{
		// Not cached: each call makes a new printer bound to its own stream.
		return new PostScriptPrinter(os);
	}

	/*------------------------------------------------------------*/

	public static List lookupServerPrinters() {
		List serverPrinters;
		int nID;
		
		serverPrinters = new ArrayList();
		nID = 0;
		
		return serverPrinters;
	}
	
	/*------------------------------------------------------------*/

	private static Printer createPrinter(
		final int nID,
		final String text)
	{
		List elems;
		String sServerID;
		String sDeviceType;
		String sDesc;
		String sUserType;
		int nMaxColumns;
		int nMaxLines;
		String sPrinterID;
		String devName;
		int cnt;
		
		// text is a "|"-separated record: server id, device type, description, user type, columns,
		// lines, printer id, device name. Missing trailing fields take defaults, e.g. "S1|J|Desk"
		// gives user type "u", 80 columns, 60 lines, printer id "-1" and an empty device name.
		elems = iiitok.split(text, "|");
		cnt = elems.size();
		sServerID = (cnt > 0) ? (String)elems.get(0) : "";
		sDeviceType = (cnt > 1) ? (String)elems.get(1) : "";
		sDesc = (cnt > 2) ? (String)elems.get(2) : "";
		sUserType = (cnt > 3) ? (String)elems.get(3) : "u";
		nMaxColumns = 80;
		if (cnt > 4) {
			try {
				// A non-numeric value keeps the default of 80. Lines below behave the same way
				// with 60.
				nMaxColumns = Integer.parseInt((String)elems.get(4));
			} catch (NumberFormatException e) {
			}
		}
		nMaxLines = 60;
		if (cnt > 5) {
			try {
				nMaxLines = Integer.parseInt((String)elems.get(5));
			} catch (NumberFormatException e) {
			}
		}
		sPrinterID = (cnt > 6) ? (String)elems.get(6) : "-1";
		devName = (cnt > 7) ? (String)elems.get(7) : "";

		return createPrinter(
			nID,
			sServerID,
			sDeviceType,
			sDesc,
			sUserType,
			nMaxColumns,
			nMaxLines,
			sPrinterID,
			devName);
	}
	
	/*------------------------------------------------------------*/

	private static Printer createPrinter(
		final int nID,
		final String sServerID,
		final String sDeviceType,
		final String sDescription,
		final String sUserType,
		final int nMaxColumns,
		final int nMaxLines,
		final String sPrinterID,
		final String devName)
	{
		Printer p;
		
		p = null;
		// sDeviceType must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException on
		// "", which is the default when the record has fewer than two fields.
		if (sDeviceType.charAt(0) == 'J') {
		}
		
		return p;
	}

}
