package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import org.apache.log4j.Logger;

/**
 * This class knows how to produce various slips and printing them to the
 * appropriate printer.
 *
 */
public class SlipGenerator {
    /**
     * For logging.
     */
    private static Logger logger = Logger.getLogger(SlipGenerator.class);

    /** For localization. */
    private static final milstring ms = milstring.getInstance();

    /**
     * Indicates whether or not this is the DCB system.
     */
    private static final boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

    /**
     * Maximum number of characters in a printer line.
     */
    private static final int MAX_PRINTER_LEN = 80;

    /** The set of variables that could possibly be needed to format an InnReach Hold Shelf Slip */
    private static final String[] m_IrHoldShelfSlipPalette = {
            "address_line_1",
            "address_line_2",
            "address_line_3",
            "checkin_date",
            "checkin_date_ampm",
            "checkin_date_day",
            "checkin_date_hours12",
            "checkin_date_hours24",
            "checkin_date_minutes",
            "checkin_date_month",
            "checkin_date_seconds",
            "checkin_date_year",
            "f_i_itemstat",
            "f_i_loc_s",
            "f_p_location",
            "f_p_pcode1",
            "f_p_pcode2",
            "f_p_pcode3",
            "f_p_ptype",
            "hold_note",
            "hold_pickup_loc",
            "irecid",
            "login_stat_group",
            "patron_first_name",
            "patron_last_name",
            "precid",
            "pull_date",
            "pull_date_mdt",
            "v_b_author",
            "v_b_call_num",
            "v_b_title",
            "v_i_barcode",
            "v_i_note",
            "v_i_url",
            "v_i_volume",
            "v_p_alias",
            "v_p_barcode",
            "v_p_email",
            "v_p_name",
            "v_p_telephone",
            "v_p_telephone2",
            "wrapper_first_name",
            "wrapper_last_name"
    };

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private SlipGenerator() {
    }

    /**
     * Prints to the default receipt printer using the given renderer.
     *
     * @param renderer   what to print.
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printToReceiptPrinterUsingRenderer(
            Object renderer, List printerData) {
        // Returns true as soon as the job is handed to another thread. A PrintException raised
        // later is only written to standard error and never changes the result. The renderer must
        // implement java.awt.print.Printable, since the document uses the
        // SERVICE_FORMATTED.PRINTABLE flavor. printerData is not read.
        milprinter printer = milprinter.getReceiptPrinter();
        if (printer.isLocalPrinter()) {
            // For a local printer, selection must succeed before anything is printed, and the
            // chosen printer is saved as the current one for its logical type.
            if (!printer.getPrinter().select(printer, null, true)) {
                logger.error("ERROR: Print selection");
                return false;
            }
            PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
        }

        // Get the print service,
        LocalPrinter lp = printer.getLocalPrinter();
        if (lp == null) {
            logger.error("ERROR: Unable to get LocalPrinter");
            return false;
        }
        final PrintService ps = lp.getPrintService();
        if (ps == null) {
            logger.error("ERROR: Unable to get PrintService");
            return false;
        }

        // Prepare document attributes.
        DocAttributeSet attributes = new HashDocAttributeSet();

        // Set the default paper size.
        Media defaultMedia = (Media)ps.getDefaultAttributeValue(Media.class);
        // Only a named default media size gets a printable area; otherwise the document carries no
        // attributes and the service defaults apply.
        if (defaultMedia instanceof MediaSizeName) {
            MediaSizeName msn =(MediaSizeName)defaultMedia;
            MediaSize msl = MediaSize.getMediaSizeForName(msn);

            // Declares the whole sheet printable, from 0,0 to the full width and height in
            // millimetres (units of 1000 micrometres), e.g. 210 x 297 for ISO A4.
            MediaPrintableArea mpa = new MediaPrintableArea(0, 0, msl.getX(1000), msl.getY(1000), 1000);
            attributes.add(mpa);
        }

        // Create a document from the renderer.
        final SimpleDoc doc = new SimpleDoc(renderer,
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, attributes);

        // Set up the runnable that knows how to print.
        Runnable printRunnable = new Runnable() {
            public void run() {
                try {
                    DocPrintJob pj = ps.createPrintJob();
                    // A null job means nothing is printed and nothing is reported.
                    if (pj != null) {
                        pj.print(doc, null);
                    }
                }
                catch (PrintException e) {
                    System.err.println("ERROR: Print error with the following exception: ");
                    e.printStackTrace(System.err);
                }
            }
        };

        // Run the print job on the shared executor in the web skin, otherwise on its own thread.
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
            // Printing runs off the calling thread so the caller does not wait for the job. In the
            // web skin with AjaxSwing running, it goes through the shared executor instead of a
            // new thread.
            AppContext.getExecutor().submit(printRunnable);
        }
        else {
            Thread printThread = new Thread(printRunnable, "SlipPrintThread");
            printThread.start();
        }

        return true;
    }

    /**
     * Converts printing parameters into a map.
     *
     * @param printerData the list of fields to include in the slip
     * @return a map object containing name value pairs from a list
     */
    private static Map<String, String> createNameValueMap(List printerData) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator i = printerData.iterator();
        while (i.hasNext()) {
            // Any element type is accepted because only toString() is used; a null element or a
            // null list throws NullPointerException.
            String line = i.next().toString();
            // Splits at the first '=', so a value may itself contain '='. A line with no '=' or
            // starting with '=' is skipped. The value is trimmed but the name is not, and a later
            // line with the same name overwrites an earlier one. For example " a=b=c " gives name
            // " a" and value "b=c".
            int index = line.indexOf('=');
            if (index > 0) {
                String name = line.substring(0, index);
                // A line ending in '=' maps its name to an empty string.
                String value = ((index + 1) >= line.length()) ?
                        "" : line.substring(index + 1);
                map.put(name, value.trim());
            }
        }
        return map;
    }

    /**
     * Prints a "transit slip" when an item is returned by a patron and the
     * system doesn't have Spiffy Print enabled.
     *
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printCustomSlipRendererTransitSlip(List printerData) {
        // Get the renderer.
        SlipRenderer renderer;
        // A failure to get the renderer is reported only on standard error, and the slip is not
        // printed.
        try {
            renderer = SlipRenderer.getInstance();
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            return false;
        }

        // Get the template number.
        String templateNbr = EOFactory.getEOString("transitslip_xml","");

        // If the item's previous status matches the one configured in
        // transitslip_new_xml, use the alternate template number instead.
        String transitslipNewXML = EOFactory.getEOString("transitslip_new_xml","");
        if (transitslipNewXML != null) {
            // transitslip_new_xml is used only when it is exactly 3 characters long. The third
            // character is the previous item status to match, and the first is the template number
            // to use instead; the middle character is never read. For a value "4:k", a previous
            // status of 'k' selects template "transitslip4".
            if (transitslipNewXML.length() == 3) {
                char wantedItemstat = transitslipNewXML.charAt(2);

                Iterator i = printerData.iterator();
                while (i.hasNext()) {
                    // Unlike createNameValueMap, this loop casts each element to String, so
                    // printerData must hold only Strings here.
                    String line =(String)i.next();
                    // This is a prefix match, so any name beginning with
                    // previous_short_f_i_itemstat is tested. Only the first character after '=' is
                    // compared, and a line with no character there does not match.
                    if (line.startsWith("previous_short_f_i_itemstat")) {
                        int index = line.indexOf('=');
                        char prevItemstat = (index + 1 < line.length()) ? line.charAt(index + 1) : '\0';

                        if (wantedItemstat == prevItemstat) {
                            // Stops at the first match; if nothing matches, the transitslip_xml
                            // number stays.
                            templateNbr = transitslipNewXML.substring(0, 1);
                            break;
                        }
                    }
                }
            }
        }

        // Set the template and the slip data.
        SlipRenderer.setTemplateInfo("transitslip" + templateNbr,
                createNameValueMap(printerData));

        return printToReceiptPrinterUsingRenderer(renderer, printerData);
    }

    /**
     * Puts an empty string into the map for each of the given names that has
     * no value.
     *
     * @param Names  the names of strings to correct if necessary.
     */
    private static void ensureNotNull(Map<String, String> map, String... Names) {
        // Adds "" for names absent from the map and also replaces entries whose value is null;
        // existing values, including empty ones, are kept.
        for (String name : Names) {
            if (map.get(name) == null) {
                map.put(name, "");
            }
        }
    }
    

    private static void stubOutUndefinedTransitSlipValues(Map<String, String> map) {
        // Every field the transit slip may use gets an empty string when absent or null, so the
        // data source always has an entry for it.
        ensureNotNull(map, "irecid");
        ensureNotNull(map, "v_i_barcode");
        ensureNotNull(map, "v_b_title");
        ensureNotNull(map, "v_b_author");
        ensureNotNull(map, "checkin_date");
        ensureNotNull(map, "login_stat_group");
        ensureNotNull(map, "v_b_call_num");
        ensureNotNull(map, "v_i_volume");
        ensureNotNull(map, "f_i_itemstat");
        ensureNotNull(map, "f_i_itemstat_short");
        ensureNotNull(map, "previous_short_f_i_itemstat");
        ensureNotNull(map, "previous_long_f_i_itemstat");
        ensureNotNull(map, "hold_pickup_loc");
        ensureNotNull(map, "to_be_mailed");
        ensureNotNull(map, "transit_message");
        ensureNotNull(map, "transit_dest");
        ensureNotNull(map, "v_i_note");
        ensureNotNull(map, "v_i_url");
        ensureNotNull(map, "check_in_instructions");
        ensureNotNull(map, "precid");
        ensureNotNull(map, "f_p_pcode1");
        ensureNotNull(map, "f_p_pcode2");
        ensureNotNull(map, "f_p_pcode3");
        ensureNotNull(map, "v_p_barcode");
        ensureNotNull(map, "v_p_name");
        ensureNotNull(map, "v_p_alias");
        ensureNotNull(map, "patron_last_name");
        ensureNotNull(map, "patron_first_name");
        ensureNotNull(map, "address_line_1");
        ensureNotNull(map, "address_line_2");
        ensureNotNull(map, "address_line_3");
        ensureNotNull(map, "v_p_email");
        ensureNotNull(map, "f_p_ptype");
        ensureNotNull(map, "f_p_location");
        ensureNotNull(map, "hold_note");
        ensureNotNull(map, "pull_date");
        ensureNotNull(map, "pull_date_mdt");
        ensureNotNull(map, "f_i_loc");
        ensureNotNull(map, "f_i_loc_s");
        ensureNotNull(map, "hold_pickup_loc_s");
    }
    
    /**
     * Prints a "transit slip" when an item is returned by a patron and the
     * system does have Spiffy Print enabled.
     *
     * @param parent the container used in the case any GUI is to be displayed
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printCustomSpiffyPrintTransitSlip(List printerData, Container parent) {

    	// Get fields to print (including the address stuff).
        Map<String, String> map = createNameValueMap(printerData);
    	stubOutUndefinedTransitSlipValues(map);
    	
        // Set up the data source.
        DataSourceFactory dsf = DataSourceFactory.getImplementation();
        DataSource ds = dsf.getDataSource(map, null /*container*/);
        
        // Print the template.
        boolean ok = PrintTemplatesGuiUtils.print(
        		parent, OutputType.TRANSIT_SLIP, ds,
        		null /*printerName*/, null /*mediaSizeName*/, null /*paperOrientation*/);
        // A failed template print shows the error dialog over parent before false is returned.
        if (!ok) {
        	PrintTemplatesGuiUtils.displayErrorResponseDialog(parent);
        }
        return ok;
    }
    

    /**
     * Checks if the given line is so long it couldn't print on a ticket printer, and
     * if so, truncates it to be the maximum length allowed on a ticket printer.
     *
     * @param line the line in question
     * @return the line trimmed to the maximum allowable length if necessary
     */
    private static String trimToMaximumLength(String line) {
        // Lines over MAX_PRINTER_LEN (80) keep their first 80 characters; shorter lines come back
        // unchanged.
        if (line.length() > MAX_PRINTER_LEN) {
            line = line.substring(0, MAX_PRINTER_LEN);
        }
        return line;
    }

    /**
     * Formats data for a legacy slip.  Legacy slips are just dumps of lines of
     * text.  This function takes a label and then the value to print.  The label
     * is prepended to the value and the result is returned.
     *
     * @param label  the label to place in the beginning of the line
     * @param value  the value to place after the label
     * @return the concatenation of the given items presented on a single line
     */
    private static String formatLegacySlipLine(String label, Object value) {
        // The label takes exactly 12 columns, cut or padded with spaces, and is followed by ": "
        // and the value; the whole line is then cut to 80 characters. "TITLE" with "Moby Dick"
        // gives "TITLE       : Moby Dick", with the value starting in column 15. value must not be
        // null, since its toString() is called.
        StringBuffer buf = new StringBuffer();

        // Print the label in the first 12 spaces
        int len = label.length();
        if (len > 12) {
            buf.append(label.substring(0, 12));
        }
        else {
            buf.append(label);
            for (int i = 0; i < 12 - len; i++) {
                buf.append(' ');
            }
        }
        buf.append(": ");
        buf.append(value.toString());

        return trimToMaximumLength(buf.toString());
    }

    /**
     * Prints a "transit slip" when an item is returned by a patron and the
     * system doesn't have Spiffy Print enabled.
     *
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printOrdinaryTransitSlip(List printerData) {

    	Map<String, String> map = createNameValueMap(printerData);
    	stubOutUndefinedTransitSlipValues(map);
    	List<String> list = new ArrayList<String>();
    	
        list.add(formatLegacySlipLine(ms.getString("TIME"), map.get("checkin_date")));
        list.add(formatLegacySlipLine(ms.getString("TERMINAL"), map.get("login_stat_group")));
        list.add(formatLegacySlipLine(ms.getString("TITLE"), map.get("v_b_title")));
        list.add(formatLegacySlipLine(ms.getString("CALL NUMBER"), map.get("v_b_call_num") + " " + map.get("f_i_loc_s")));
        list.add(formatLegacySlipLine(ms.getString("BARCODE"), map.get("v_i_barcode")));

        // Missing values are stubbed out as empty strings above. The long status line is printed
        // only when the short form is "t".
        Object itemStatusShortForm = map.get("f_i_itemstat_short");
        if (itemStatusShortForm.equals("t")) {
            list.add(formatLegacySlipLine(ms.getString("STATUS"), map.get("f_i_itemstat")));
        }

        Object holdPickupLocation = map.get("hold_pickup_loc");
        if (holdPickupLocation != null && holdPickupLocation.toString().trim().length() > 0) {
            list.add(formatLegacySlipLine(ms.getString("PICKUP AT"), holdPickupLocation));
        }
        // The transit message is trimmed of spaces but, unlike the other lines, is not cut to 80
        // characters.
        list.add(map.get("transit_message").toString().trim());

        Object checkInInstructions = map.get("check_in_instructions");
        // Blank or absent check-in instructions add no line.
        if (checkInInstructions != null && checkInInstructions.toString().trim().length() > 0) {
            list.add(trimToMaximumLength(checkInInstructions.toString()));
        }
        return printLegacySlip(list);
    }
    
    /**
     * Corrects missing properties and values used in the Off Campus transit slip template.
     */
    private static void stubOutUndefinedOffCampusTransitSlipValues(Map<String, String> map) {
    	// The ordinary off-campus slip relies on this too. It concatenates these values into its
    	// lines, and without this a missing field would print as the text null.
    	ensureNotNull(map, "checkin_date");
    	ensureNotNull(map, "institution");
    	ensureNotNull(map, "v_p_name");
    	ensureNotNull(map, "precid");
    	ensureNotNull(map, "v_b_title");
    	ensureNotNull(map, "v_b_author");
    	ensureNotNull(map, "v_b_call_num");
    	ensureNotNull(map, "v_i_barcode");
    	ensureNotNull(map, "irecid");
    	ensureNotNull(map, "item_location");
    	ensureNotNull(map, "return_to_location");    	
    }
    
    /**
     * Prints an "Off Campus transit slip" when an item is returned by a patron
     * and the system does have Spiffy Print enabled.
     *
     * @param parent the container used in the case any GUI is to be displayed
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printCustomSpiffyPrintOffCampusTransitSlip(List printerData, Container parent) {
        // Get fields to print.
    	Map<String, String> map = createNameValueMap(printerData);
    	
    	// Stub out any missing fields as appropriate.
    	stubOutUndefinedOffCampusTransitSlipValues(map);
        
    	// Set up the data source.
        DataSourceFactory dsf = DataSourceFactory.getImplementation();
        DataSource ds = dsf.getDataSource(map, null /*container*/);
        
        // Print the template.
        boolean ok = PrintTemplatesGuiUtils.print(parent, OutputType.OFF_CAMPUS_TRANSIT_SLIP, ds, null, null, null);
        if (!ok) {
        	PrintTemplatesGuiUtils.displayErrorResponseDialog(parent);
        }
        return ok;
    }
    
    /**
     * Prints a "Off Campus transit slip" when an item is returned by a patron
     * and the system doesn't have Spiffy Print enabled.
     *
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printOrdinaryOffCampusTransitSlip(List printerData) {

    	// Get the slip data.
    	Map<String, String> map = createNameValueMap(printerData);
    	
    	// Stub out any missing fields as appropriate.
    	stubOutUndefinedOffCampusTransitSlipValues(map);
    	
    	// Put the printable lines into a list.
        List<String> list = new ArrayList<String>();
        list.add(ms.getString("TIME") + ": " + map.get("checkin_date"));
        list.add(ms.getString("INSTITUTION") + ": " + map.get("institution"));
        list.add(ms.getString("NAME") + ": " + map.get("v_p_name"));
        list.add(ms.getString("RECORD #") + ":    " + map.get("precid"));
        list.add(" ");
        list.add(ms.getString("TITLE") + ": " + map.get("v_b_title"));
        list.add(ms.getString("AUTHOR") + ": " + map.get("v_b_author"));
        list.add(ms.getString("CALL #") + ": " + map.get("v_b_call_num"));
        list.add(ms.getString("BARCODE") + ": " + map.get("v_i_barcode"));
        list.add(ms.getString("RECORD #") + ":    " + map.get("irecid"));
        list.add(ms.getString("LOCATION") + ": " + map.get("item_location"));
        list.add(" ");
        list.add(ms.format("Return above item to %0", map.get("return_to_location")));
        
        // Print the list as a legacy slip.
        return printLegacySlip(list);
    }

    /**
     * Prints a "holdshelf slip" when an item is checked in and the system uses
     * the custom holdshelf slip.
     * 
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printCustomHoldslipSJUP(List printerData) {
        // Get the holdshelf slip fields.
        Map<String, String> map = createNameValueMap(printerData);

        // Get the pieces we need for the slip.
        String patronRecnum = "." + map.get("precid");
        String barcode = map.get("v_i_barcode");
        String pullDate = map.get("pull_date_mdt");
        // Only a 14-character pull_date_mdt is reformatted, taking characters 4-5, 6-7 and 2-3 in
        // that order, so "0123456789ABCD" becomes "45/67/23". Any other length is printed
        // unchanged, but the field must be present.
        if (pullDate.trim().length() == 14) {
            pullDate = pullDate.substring(4, 6) + "/" + pullDate.substring(6, 8) + "/" + pullDate.substring(2, 4);
        }
        String patronName = map.get("v_p_name");

        // Print to the default receipt printer
        SJUPCustomHoldshelfSlipRenderer renderer = new SJUPCustomHoldshelfSlipRenderer(patronRecnum, barcode, pullDate, patronName);
        // null is passed as printerData because printToReceiptPrinterUsingRenderer never reads it.
        return printToReceiptPrinterUsingRenderer(renderer, null);
    }
    
    /**
     * Prints a "holdshelf slip" when an item is checked in and the system has a
     * custom holdshelf slip defined such that the Spiffy Print feature is not
     * enabled.
     * 
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printCustomSlipRendererHoldshelfSlip(List printerData) {

        // Get the renderer.
        SlipRenderer renderer;
        // A failure to get the renderer is reported only on standard error, and the slip is not
        // printed.
        try {
            renderer = SlipRenderer.getInstance();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return false;
        }

        // Get the template number.
        String holdslipXml = EOFactory.getEOString("holdslip_xml","");
        // The template name is "holdslip" followed by holdslip_xml exactly as configured, e.g.
        // "holdslip3" for "3".
        SlipRenderer.setTemplateInfo("holdslip" + holdslipXml, createNameValueMap(printerData));

        return printToReceiptPrinterUsingRenderer(renderer, null);
    }
    
    /**
     * Prints the Holdshelf Slip when an item is checked in and the system has a
     * Spiffy Print enabled.
     *
     * @param parent the container used in the case any GUI is to be displayed
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printCustomSpiffyPrintHoldshelfSlip(List printerData, Container parent) {

        // Get fields to print (including the address stuff).
        Map<String, String> map = createNameValueMap(printerData);

        // Set up the template stuff.
        DataSourceFactory dsf = DataSourceFactory.getImplementation();
        DataSource ds = dsf.getDataSource(map, null /*container*/);
        
        // Print the template.
        boolean ok = PrintTemplatesGuiUtils.print(
        		parent, OutputType.HOLDSHELF_SLIP, ds, null /*printerName*/, 
        		null /*mediaSizeName*/, null /*paperOrientation*/);
        if (!ok) {
        	PrintTemplatesGuiUtils.displayErrorResponseDialog(parent);
        }
        return ok;
    }
    
    /**
     * Prints the InnReach Holdshelf Slip when an item is checked in and the system has a
     * Spiffy Print enabled.
     *
     * @param parent the container used in the case any GUI is to be displayed
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printCustomSpiffyPrintIrHoldshelfSlip(List printerData, Container parent) {

        // Get fields to print (including the address stuff).
        Map<String, String> map = createNameValueMap(printerData);

        // Make sure every field an InnReach holdshelf slip template may use is defined.
        ensureNotNull(map, m_IrHoldShelfSlipPalette);

        // Set up the template stuff.
        DataSourceFactory dsf = DataSourceFactory.getImplementation();
        DataSource ds = dsf.getDataSource(map, null /*container*/);

        // Print the template.
        boolean ok = PrintTemplatesGuiUtils.print(
                parent, OutputType.INNREACH_HOLDSHELF_SLIP, ds, null /*printerName*/,
                null /*mediaSizeName*/, null /*paperOrientation*/);
        if (!ok) {
            PrintTemplatesGuiUtils.displayErrorResponseDialog(parent);
        }
        return ok;
    }

    /**
     * Prints a "holdshelf slip" when an item is checked in and the system is
     * doesn't have have any custom holdshelf slip enabled, nor does it support
     * Spiffy Print.
     *
     * @param printerData the list of fields to include in the slip
     * @return if the printing was successful
     */
    private static boolean printOrdinaryHoldshelfSlip(List printerData) {

        Map<String, String> map = createNameValueMap(printerData);
        List<String> list = new ArrayList<String>();
        // printEmailAddr is true when the first character of holdslip_contact is 'p' or 'b', so
        // that value must not be empty.
        boolean displayAddrPhone = EOFactory.getEOBoolean("display_addr_phone",false);
        String holdslipContact = EOFactory.getEO("holdslip_contact","c","n");
        boolean printEmailAddr =(holdslipContact.charAt(0) == 'p'
                || holdslipContact.charAt(0) == 'b');


        // Each missing field becomes an empty string because formatLegacySlipLine calls toString()
        // on its value.
        Object title = map.get("v_b_title");
        if (title == null) {
            title = "";
        }

        Object callNumber = map.get("v_b_call_num");
        if (callNumber == null) {
            callNumber = "";
        }

        Object barcode = map.get("v_i_barcode");
        if (barcode == null) {
            barcode = "";
        }

        Object name = map.get("v_p_name");
        if (name == null) {
            name = "";
        }

        Object pickupLocation = map.get("hold_pickup_loc");
        if (pickupLocation == null) {
            pickupLocation = "";
        }

        Object itemLocation = map.get("f_i_loc_s");
        if (itemLocation == null) {
            itemLocation = "";
        }

        list.add(formatLegacySlipLine(ms.getString("TITLE"), title));
        list.add(formatLegacySlipLine(ms.getString("CALL NUMBER"), callNumber + " " + itemLocation));
        list.add(formatLegacySlipLine(ms.getString("BARCODE"), barcode));
        list.add(formatLegacySlipLine(ms.getString("PATRON NAME"), name));

        if (displayAddrPhone) {
            Object address1 = map.get("address_line_1");
            if (address1 == null) {
                address1 = "";
            }

            Object address2 = map.get("address_line_2");
            if (address2 == null) {
                address2 = "";
            }

            Object address3 = map.get("address_line_3");
            if (address3 == null) {
                address3 = "";
            }

            // Only the first address line goes through formatLegacySlipLine. The second and third
            // are appended after it, so they are not cut to 80 characters.
            list.add(formatLegacySlipLine(ms.getString("ADDRESS"), address1) + " " + address2 + " " + address3);
            // When both display_addr_phone and printEmailAddr hold, the telephone is printed once,
            // after the email, not twice.
            if (!printEmailAddr) {
                Object phone = map.get("v_p_telephone");
                if (phone == null) {
                    phone = "";
                }
                list.add(formatLegacySlipLine(ms.getString("TELEPHONE"), phone));
            }
        }

        // The email and telephone lines print whenever printEmailAddr is true, even if
        // display_addr_phone is false.
        if (printEmailAddr) {
            Object email = map.get("v_p_email");
            if (email == null) {
                email = "";
            }
            list.add(formatLegacySlipLine(ms.getString("EMAIL"), email));

            Object phone = map.get("v_p_telephone");
            if (phone == null) {
                phone = "";
            }
            list.add(formatLegacySlipLine(ms.getString("TELEPHONE"), phone));
            
        }

        list.add(formatLegacySlipLine(ms.getString("PICKUP AT"), pickupLocation));
        return printLegacySlip(list);
    }

    /**
     * Prints a small slip intended for mailing labels.
     * @param printerData  the slip's data.
     * @return whether or not the printing was successful.
     */
    public static boolean printMailingLabel(List printerData) {
        int size = printerData.size();
        // Each element becomes a one-cell row. The header vector given to SimplePrintable is
        // empty, and page numbering and section separators are turned off.
        Vector[] data = new Vector[size];
        for(int i=0; i < size; i++){
            data[i] = new Vector<Object>();
            data[i].add(printerData.get(i));
        }

        milprinter printer = milprinter.getLabelPrinter();
        PrintDoc doc = new PrintDoc(new SimplePrintable(new Vector(), data));
        doc.setPageNumbering(false);
        doc.useSectionSeparator(false);

        return printer.print(doc, false /*auto-execute*/);
    }

    /**
     * Prints a "transit slip" when an item is returned by a patron.
     * @param printerData the list of fields to include in the slip
     * @param parent the container used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printTransitSlip(List printerData, Container parent) {

        // Check for a Spiffy Print transit slip.
        if (    PrintTemplatesUtils.hasPrintTemplates()
        		&& PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.TRANSIT_SLIP)) {
        	return printCustomSpiffyPrintTransitSlip(printerData, parent);
        }
        
        // Check for custom print stuff.
        String transitslipXml = EOFactory.getEOString("transitslip_xml","");
        // Reached only when Spiffy Print templates are not in use for transit slips; a non-blank
        // transitslip_xml then takes precedence over the ordinary slip.
        if (transitslipXml != null && transitslipXml.trim().length() > 0) {
            return printCustomSlipRendererTransitSlip(printerData);
        }
        
        // Do ordinary transit slip printing as a last resort.
        return printOrdinaryTransitSlip(printerData);
    }
    
    /**
     * Prints a "transit slip" when an item is returned by a patron.
     * @param printerData the list of fields to include in the slip
     * @param parent the component used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printTransitSlip(List printerData, Component parent) {
    	// A parent that is not a Container is replaced by its own parent. That is null for a
    	// component without one, and the null is passed on.
    	if (!(parent instanceof Container)) {
    		parent = parent.getParent();
    	}
    	return printTransitSlip(printerData, (Container)parent);
    }
    

    
    /**
     * Prints an "Off Campus transit slip" when an item is returned by a patron.
     *
     * @param printerData the list of fields to include in the slip
     * @param parent the container used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printOffCampusTransitSlip(List printerData, Container parent) {
        // Check for a Spiffy Print transit slip.
        if (    PrintTemplatesUtils.hasPrintTemplates()
        		&& PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.OFF_CAMPUS_TRANSIT_SLIP)) {
        	return printCustomSpiffyPrintOffCampusTransitSlip(printerData, parent);
        }
        
        // Do ordinary transit slip printing as a last resort.
        return printOrdinaryOffCampusTransitSlip(printerData);
    }
    
    /**
     * Prints an Off campus "transit slip" when an item is returned by a patron.
     * @param printerData the list of fields to include in the slip
     * @param parent the component used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printOffCampusTransitSlip(List printerData, Component parent) {
    	// A parent that is not a Container is replaced by its own parent, which may be null.
    	if (!(parent instanceof Container)) {
    		parent = parent.getParent();
    	}
    	return printOffCampusTransitSlip(printerData, (Container)parent);
    }
    
    /**
     * Prints a "holdshelf slip" when an item is checked in.
     * @param printerData the list of fields to include in the slip
     * @param parent the container used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printHoldshelfSlip(List printerData, Container parent) {

        // Check for a Spiffy Print holdshelf slip.
        if (    PrintTemplatesUtils.hasPrintTemplates()
        		&& PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.HOLDSHELF_SLIP)) {
        	return printCustomSpiffyPrintHoldshelfSlip(printerData, parent);
        }
        
        // Check for the custom holdshelf slip.
        boolean holdslipCustom = EOFactory.getEOBoolean("holdslip_custom",false);
        // holdslip_custom is checked before holdslip_xml, so the custom slip wins when both are
        // set; Spiffy Print templates win over both.
        if (holdslipCustom) {
            return printCustomHoldslipSJUP(printerData);
        }
        
        // Check for Custom slip renderer stuff.
        String holdslipXML = EOFactory.getEOString("holdslip_xml", "");
        // A blank holdslip_xml falls through to the ordinary slip.
        if (holdslipXML != null && holdslipXML.trim().length() > 0) {
            return printCustomSlipRendererHoldshelfSlip(printerData);
        }
        
        // Do ordinary holdshelf slip printing as a last resort.
        return printOrdinaryHoldshelfSlip(printerData);
    }
    
    /**
     * Prints a "holdshelf slip" when an item is checked in.
     * @param printerData the list of fields to include in the slip
     * @param parent the component used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printHoldshelfSlip(List printerData, Component parent) {
    	// A parent that is not a Container is replaced by its own parent, which may be null.
    	if (!(parent instanceof Container)) {
    		parent = parent.getParent();
    	}
    	return printHoldshelfSlip(printerData, (Container)parent);
    }

    /**
     * Prints a "holdshelf slip" when an InnReach item is checked in.
     * @param printerData the list of fields to include in the slip
     * @param parent the container used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printIrHoldshelfSlip(List printerData, Container parent) {
        // Check for a Spiffy Print InnReach holdshelf slip.
        if (    PrintTemplatesUtils.hasPrintTemplates()
                && PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.INNREACH_HOLDSHELF_SLIP)) {
            return printCustomSpiffyPrintIrHoldshelfSlip(printerData, parent);
        }

        // Do ordinary holdshelf slip printing as a last resort.
        return printOrdinaryHoldshelfSlip(printerData);
    }
    
    /**
     * Prints a "holdshelf slip" when an InnReach item is checked in.
     * @param printerData the list of fields to include in the slip
     * @param parent the component used in the case any GUI is to be displayed
     * @return if the printing was successful
     */
    public static boolean printIrHoldshelfSlip(List printerData, Component parent) {
        // A parent that is not a Container is replaced by its own parent, which may be null.
        if (!(parent instanceof Container)) {
            parent = parent.getParent();
        }
        return printIrHoldshelfSlip(printerData, (Container)parent);
    }
    
    /**
     * Prints the given data as a legacy slip.  A legacy slip
     * is simply a list of pre-formatted lines.
     *
     * @param printerData  the legacy slip data
     * @return whether the print was successful.
     */
    public static boolean printLegacySlip(List printerData) {
        Vector<String> hdrMsgs = new Vector<String>(2);
        hdrMsgs.add("");
        hdrMsgs.add("");

        milprinter printer = getPrinterUsedForLegacySlip();

        if (printer.isLocalPrinter())
        {
            // A failed or cancelled printer selection returns false before anything is printed or
            // split.
            if (!printer.getPrinter().select(printer, null, true))
            {
                return false;
            }
            PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
        }

        boolean narrow = printer.isFortyColumnPrinting();
        if (narrow) {
            // Split up any lines that are broader than 40 characters
            // into multiple lines broken at 40 character intervals.
            int nTotal = printerData.size();
            // Each line longer than 40 characters is replaced in place by its 40-character pieces,
            // so printerData must be a mutable list, and the caller sees the split lines
            // afterwards. A 95-character line at index i becomes pieces of 40, 40 and 15
            // characters at i, i+1 and i+2, and nTotal grows by 2. A line of exactly 40 characters
            // is left whole.
            for (int i = 0; i < nTotal; i++) {
                String line =(String)printerData.get(i);
                if (line.length() > 40) {
                    int nStartIndex = 0;
                    int nEndIndex = 0;
                    printerData.remove(i);
                    while (nEndIndex != line.length()) {
                        nStartIndex = nEndIndex;
                        nEndIndex = nStartIndex + 40;
                        if (nEndIndex > line.length()) {
                            nEndIndex = line.length();
                        }
                        String newline2 = line.substring(nStartIndex, nEndIndex);
                        // i moves past every inserted piece, and nTotal counts every piece after
                        // the first, so the loop bound keeps matching the list size.
                        printerData.add(i++, newline2);
                        if (nStartIndex != 0) {
							nTotal++;
						}
                    }
                    // Undoes the last advance so the loop increment lands on the first line after
                    // the inserted pieces; without it that line would be skipped.
                    i--;
                }
            }
        }

		// Each line, after any 40-column split, becomes its own single-cell row.
		Vector[] va = new Vector[printerData.size()];
		for (int i = 0; i < printerData.size(); i++) {
			va[i] = new Vector<String>(1);
            va[i].add(printerData.get(i));
		}

        PrintDoc doc = new PrintDoc(new SimplePrintable(hdrMsgs, va));
        doc.setCharacterMargin(1);
        return printer.print(doc, false /*auto-execute*/);
    }

    /**
     * Returns the printer to be used for legacy slip printing.
     * @return  the printer.
     */
    static milprinter getPrinterUsedForLegacySlip() {
        // DCB systems use the standard printer; all others use the receipt printer.
        return m_bIsDCB ? milprinter.getStandardPrinter() : milprinter.getReceiptPrinter();
    }
}
