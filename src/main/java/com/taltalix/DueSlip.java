/*
 * Collects one due-slip entry per checked-out item and prints them as a receipt. Output goes out
 * as text lines through a milprinter, as a narrow slip drawn with Java2D, or through print
 * templates to a local printer or e-mail. Callers add entries with addDueslipData, then print one
 * item at a time (printDueSlipForOneItem, then printDueSlipFooter), the whole list
 * (printFullDueSlip) or a range (printPortionFullDueSlip), and call clearDueslipData before the
 * next patron. The text and graphical paths fill a List through a milprintable callback: header
 * lines as Strings, each item as a Vector row, footer lines as Strings. The singleton instance and
 * the static dueslipOption are shared by every caller, and sortIndex and sortAscending steer how
 * DueSlipData entries compare.
 */
package com.taltalix;

import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.myselfcheck.MySelfCheckApp;
import com.taltalix.print.EmailPrinter;
import com.taltalix.print.FilePrinter;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.Printer;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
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
import javax.swing.JComponent;

public class DueSlip {
	// These constants specify a particular columnar order in a
	// two-dimensional table.
	public static final SortIndex CHECKOUT_ORDER = new SortIndex("checkout order");
	/**
	 * compareTo tests sortIndex with ==, so only these instances select a sort key; the private
	 * SortIndex constructor means no other instances can be made outside DueSlip.
	 */
	public static final SortIndex BARCODE = new SortIndex("barcode");
	public static final SortIndex TITLE = new SortIndex("title");
	public static final SortIndex DELIVERY_STOP = new SortIndex("delivery stop");
	public static final SortIndex DUE_DATE = new SortIndex("due date");
	public static final SortIndex STATUS = new SortIndex("status");
	public static final SortIndex DESENSITIZATION_STATUS = new SortIndex("desensitization status");

	/**
	 * Set by the first getInstance call; the arguments of later calls are ignored.
	 */
	private static DueSlip instance = null;

	/**
	 * Slip mode: NO_SLIP prints nothing, one slip per item prints a full header and footer each
	 * time, one slip per patron builds a single slip across several calls.
	 */
	private EnumDueSlip circDueslipEO;
	/**
	 * When true, slips go through NarrowDueslipRenderer and are always laid out narrow, whatever
	 * the printer's column width.
	 */
	private boolean dueslipGraphicalEO;

	/**
	 * DueSlipData entries in insertion order until printFullDueSlip sorts them; holds at most one
	 * entry per non-null item record ID.
	 */
	private List dueslipDataList = new ArrayList();
	/**
	 * Read by DueSlipData.compareTo; with CHECKOUT_ORDER every pair compares equal, so the stable
	 * Collections.sort keeps insertion order.
	 */
	private SortIndex sortIndex = CHECKOUT_ORDER;
	private boolean sortAscending = true;

	private DueSlip(EnumDueSlip circDueslipEO, boolean dueslipGraphicalEO) {
		this.circDueslipEO = circDueslipEO;
		this.dueslipGraphicalEO = dueslipGraphicalEO;
	}

	/**
	 * Returns false when there is no local printer, no print service, or the print job throws. The
	 * renderer is handed to the service as a Printable document.
	 */
	private boolean printNarrowGraphicalDueslip(milprinter printer, List data, boolean ejectSpace) {
		LocalPrinter lp = printer.getLocalPrinter();

		if (lp == null) {
			System.err.println("milprinter.getLocalPrinter() returned null");
			return false;
		}
		else {
			PrintService ps = lp.getPrintService();

			if (ps == null) {
				System.err.println("LocalPrinter.getPrintService() returned null");
				return false;
			}
			else {
				DocAttributeSet attributes = new HashDocAttributeSet();
				Media defaultMedia =
					(Media)ps.getDefaultAttributeValue(javax.print.attribute.standard.Media.class);

				// For a named default paper size, the printable area is set to the whole sheet
				// from the 0,0 corner so drawing is not pushed inward by the default margins.
				if (defaultMedia instanceof MediaSizeName) {
					MediaSizeName msn = (MediaSizeName)defaultMedia;
					MediaSize ms = MediaSize.getMediaSizeForName(msn);
					MediaPrintableArea mpa =
						new MediaPrintableArea(
							0f,
							0f,
							ms.getX(MediaPrintableArea.MM),
							ms.getY(MediaPrintableArea.MM),
							MediaPrintableArea.MM);

					attributes.add(mpa);
				}

				// With SERVICE_FORMATTED.PRINTABLE the service calls NarrowDueslipRenderer.print
				// for each page index until it answers NO_SUCH_PAGE.
				SimpleDoc doc =
							new SimpleDoc(
								new NarrowDueslipRenderer(data, ejectSpace),
								DocFlavor.SERVICE_FORMATTED.PRINTABLE,
								attributes);

				try {
					DocPrintJob pj = ps.createPrintJob();

					if (pj != null)
						pj.print(doc, null);

					return true;
				}
				catch (PrintException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
	}

	/**
	 * Only local printers get graphical output; other printers print nothing on this path. mp
	 * fills the line list first, then the list goes to the renderer, and the boolean result is
	 * discarded.
	 */
	private void printGraphicalDueSlip(milprinter printer, milprintable mp, boolean ejectSpace) {
		if (printer.isLocalPrinter()) {
			List data = new ArrayList();
			mp.addPrintData(data);

			printNarrowGraphicalDueslip(printer, data, ejectSpace);
		}
	}
	
	/**
	 * Adds two lines: "#statgroup  timestamp", then the checked-out line, localized in the
	 * patron's language or the default one when that is null. A blank or whitespace-only name
	 * selects the generic wording.
	 */
	private void buildNarrowDueSlipHeader(List data, String patronName, String patronLanguage) {
		milstring milString;

		if (patronLanguage == null)
			milString = milstring.getInstance();
		else
			milString = milstring.getInstance(patronLanguage);

		String statgroup = login.instance().getStatgroup();
		String timestamp = datefield.format(datefield.getDateFromServer(), true);
		data.add("#" + statgroup + "  " + timestamp);

		if (patronName == null || patronName.trim().length() == 0)
			data.add(milString.getString("Item(s) checked out to patron"));
		else
			data.add(milString.format("Item(s) checked out to %0.", patronName));
	}

	/**
	 * Same content as the narrow header but on a single line; the %0, %1, %2 placeholders take the
	 * arguments in order.
	 */
	private void buildWideDueSlipHeader(List data, String patronName, String patronLanguage) {
		milstring milString;

		if (patronLanguage == null)
			milString = milstring.getInstance();
		else
			milString = milstring.getInstance(patronLanguage);

		String statgroup = login.instance().getStatgroup();
		String timestamp = datefield.format(datefield.getDateFromServer(), true);

		if (patronName == null || patronName.trim().length() == 0)
			data.add(milString.format("#%0  %1  Item(s) checked out to patron.", statgroup, timestamp));
		else
			data.add(milString.format("#%0  %1  Item(s) checked out to %2.", statgroup, timestamp, patronName));
	}

	/**
	 * Each configured message is trimmed, skipped when empty and cut to 40 characters for
	 * forty-column paper; a 52-character message keeps its first 40.
	 */
	private static void buildDueSlipFooterNarrow(List data) {
		loginOptions optFile = optionscache.getInstance();
		String line1 = optFile.getValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_1).trim();

		if (line1.length() > 0) {
			if (line1.length() > 40)
				line1 = line1.substring(0, 40);

			data.add(line1);
		}

		String line2 = optFile.getValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_2).trim();

		if (line2.length() > 0) {
			if (line2.length() > 40)
				line2 = line2.substring(0, 40);

			data.add(line2);
		}
	}

	/**
	 * Unlike the narrow footer, both lines are always added, even when empty, and are not
	 * shortened.
	 */
	private static void buildDueSlipFooterWide(List data) {
		loginOptions optFile = optionscache.getInstance();

		data.add(optFile.getValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_1).trim());
		data.add(optFile.getValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_2).trim());
	}

	/**
	 * Public so callers outside the slip builders, such as printDueSlipFooter, can add just the
	 * footer.
	 */
	public static void buildDueSlipFooter(List data, boolean narrow) {
		if (narrow)
			buildDueSlipFooterNarrow(data);
		else
			buildDueSlipFooterWide(data);
	}

	/**
	 * Splits "label|value|label|value" on '|' and turns each pair into "label: value", cut to 40
	 * characters. "Title|Moby Dick|Copy|2" gives the row ["Title: Moby Dick", "Copy: 2"]. A
	 * trailing label without a value is dropped, and StringTokenizer skips empty tokens, so "a||b"
	 * yields one pair.
	 */
	private void buildNarrowDueSlipBody(List data, DueSlipData dueslipData) {
		if (data == null || dueslipData == null)
			return;

		StringTokenizer tokens = new StringTokenizer(dueslipData.getDueSlipData(), "|");

		Vector row = new Vector();

		while (tokens.hasMoreTokens()) {
			String label = tokens.nextToken();

			if (tokens.hasMoreTokens()) {
				String field = tokens.nextToken();
				String line = label + ": " + field;
				if (line.length() > 40)
					line = line.substring(0, 40);
				row.add(line);
			}
			else
				break;
		}
		// The whole item goes in as one Vector, so the renderer draws it as a block followed by a
		// blank line.
		data.add(row);
	}

	/**
	 * Builds a table: labels become a header Vector only when first is true, and values always
	 * become the row. The first slip adds two Vectors and later slips add one.
	 */
	private void buildWideDueSlipBody(List data, DueSlipData dueslipData, boolean first) {
		if (data == null || dueslipData == null)
			return;

		StringTokenizer tokens = new StringTokenizer(dueslipData.getDueSlipData(), "|");

		Vector headers = null;
		if (first) {
			headers = new Vector();
		}
		Vector row = new Vector();

		while (tokens.hasMoreTokens()) {
			if (first) {
				headers.add(tokens.nextToken());
			}
			else {
				// The label is still consumed when it is not kept, so the tokens stay in step and
				// each value lands in its column.
				tokens.nextToken();
			}
			if (tokens.hasMoreTokens()) {
				row.add(tokens.nextToken());
			}
			else
				break;
		}

		if (first) {
			data.add(headers);			
		}		
		data.add(row);
	}

	/**
	 * Falls back to "eng" when the application has no language set.
	 */
	private void buildDueSlip(List data, DueSlipData dueslipData, boolean narrow, boolean printHeader, boolean printFooter) {
		String language = AppContext.getAppContext().getLanguage();
		if (language == null)
			language = "eng";
		buildDueSlip(data,dueslipData,narrow,printHeader,printFooter,language);
	}

	/**
	 * Builds one slip from a due slip data string ("label|value|..."), for callers that keep no
	 * list of slips of their own (self-check, the test slip).
	 */
	public static void buildDueSlip(List data, String patronName, String dueslipData, boolean narrow, boolean printHeader, boolean printFooter) {
		// A throwaway instance is enough because the build methods read only their arguments and
		// shared options, not this instance's list.
		DueSlip slip = new DueSlip(EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM, false);
		// DueSlipData is an inner class, so it needs the slip.new form. Only the patron name and
		// data string matter to the builders.
		slip.buildDueSlip(data, slip.new DueSlipData(null, null, null, null, null, null, patronName, null, dueslipData),
				narrow, printHeader, printFooter);
	}

	/**
	 * The wide body gets printHeader as its first flag, so column labels are printed only together
	 * with the header.
	 */
	private void buildDueSlip(List data, DueSlipData dueslipData, boolean narrow, boolean printHeader, boolean printFooter, String patronLanguage) {
		if (printHeader) {
			if (narrow)
				buildNarrowDueSlipHeader(data, dueslipData.getPatronName(), patronLanguage);
			else
				buildWideDueSlipHeader(data, dueslipData.getPatronName(), patronLanguage);
		}

		if (narrow)
			buildNarrowDueSlipBody(data, dueslipData);
		else
			buildWideDueSlipBody(data, dueslipData, printHeader);

		if (printFooter) {
			if (narrow)
				buildDueSlipFooterNarrow(data);
			else
				buildDueSlipFooterWide(data);
		}
	}

	/**
	 * Prints only the most recently added entry. Nothing happens in NO_SLIP mode or when the
	 * shared option is NO_DUESLIP. For a local printer, select must succeed, and the choice is
	 * saved as the current printer for its logical type before printing.
	 */
	public void printDueSlipForOneItem(String patronLanguage) {
		if (circDueslipEO == EnumDueSlip.NO_SLIP || dueslipOption == NO_DUESLIP)
			return;

		milprinter printer = milprinter.getReceiptPrinter();

		if (printer == null)
			return;

		if (printer.isLocalPrinter()) {
			if (!printer.getPrinter().select(printer, null, true))
				return;
			
			PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), 
					printer.getLocalPrinter());
		}

		// Narrow means forty-column layout: always for graphical slips, otherwise whenever the
		// printer reports forty-column printing.
		final boolean narrow = dueslipGraphicalEO || printer.isFortyColumnPrinting();

		// A final copy so the anonymous milprintable can capture the language.
		final String finPatLang = patronLanguage;

		milprintable mp = new milprintable() {
			public void addPrintData(List data) {
				// The last entry is the one just added, because addDueslipData appends, also when
				// it replaces an older entry for the same item.
				DueSlipData dueslipData =
					(DueSlipData)dueslipDataList.get(getDueslipDataListCount() - 1);

				if (circDueslipEO == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM) {
					buildDueSlip(data, dueslipData, narrow, true, true, finPatLang);
				}
				else {
				    // In per-patron mode the header is printed only while the list holds one
				    // entry, i.e. for the first item, and no footer is added; printDueSlipFooter
				    // closes the slip later.
				    int dueslipSize = getDueslipDataListCount();
				    buildDueSlip(data, dueslipData, narrow, (dueslipSize == 1), false, finPatLang);
				}
			}
		};

		// The eject mark is drawn except in per-patron mode, so items of one patron follow each
		// other without extra space.
		if (dueslipGraphicalEO) {
			printGraphicalDueSlip(
				printer,
				mp,
				(circDueslipEO != EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON));
		}
		else {
			PrintDoc doc = new PrintDoc(mp);

			// For per-patron narrow text slips, no lines are ejected and JobCompletion.NOTHING is
			// added, so the next item continues the same slip.
			if (narrow && circDueslipEO == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON) {
				doc.setLinesToEject(0);
				doc.getAttributes().add(JobCompletion.NOTHING);
			}

			printer.print(doc);
		}
	}

	/**
	 * Uses the default language for the header.
	 */
	public void printDueSlipForOneItem() {
		printDueSlipForOneItem(null);
	}

	/**
	 * Only runs in per-patron mode with at least one entry and an option other than NO_DUESLIP; it
	 * prints just the footer lines that close the slip built item by item.
	 */
	public void printDueSlipFooter() {
		if (circDueslipEO != EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON
			|| getDueslipDataListCount() == 0
			|| dueslipOption == NO_DUESLIP)
			return;
		
		milprinter printer = milprinter.getReceiptPrinter();

		if (printer == null)
			return;

		if (printer.isLocalPrinter()) {
			if (!printer.getPrinter().select(printer, null, true))
				return;
			
			PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), 
					printer.getLocalPrinter());
		}

		final boolean narrow = dueslipGraphicalEO || printer.isFortyColumnPrinting();

		milprintable mp = new milprintable() {
			public void addPrintData(List data) {
				buildDueSlipFooter(data, narrow);
			}
		};

		if (dueslipGraphicalEO) {
			// Passes true so the graphical footer ends with the eject mark.
			printGraphicalDueSlip(printer, mp, true);
		}
		else {
			PrintDoc doc = new PrintDoc(mp);
			printer.print(doc);
		}
	}

	/**
	 * Turns "key=value" strings into a map of key to UTF-8 bytes and appends each new key to
	 * m_params once, in first-seen order. A string with no value still records the key but adds no
	 * map entry. Because every '=' splits, "a=b=c" maps a to "b". An encoding failure stores null.
	 */
	private HashMap<String, byte[]> parseNoticeVector(Vector<String> noticeVec, List<String> m_params) {
		HashMap<String, byte[]> noticeMap = new HashMap<String, byte[]>();

		StringTokenizer tok;

		for (int i = 0; i < noticeVec.size(); i++) {
			String field = noticeVec.get(i);

			tok = new StringTokenizer(field, "=");

			if (tok.hasMoreTokens()) {
				String key = tok.nextToken();
				if (!m_params.contains(key))
					m_params.add(key);
				if (tok.hasMoreTokens()) {
					byte[] encodedBytes = null;
					String value = tok.nextToken();
					try {
						encodedBytes = value.getBytes("UTF8");
					}
					catch (UnsupportedEncodingException ue) {
						// not much can do about this.
					}
					noticeMap.put(key, encodedBytes);
				}
			}
		}
		return noticeMap;
	}
	
	/**
	 * The server renders the slip for the list and patron with the template family and disposition
	 * "email_patron"; its "status" value is returned unchanged.
	 */
	private String printEmail(milcircprotocol m_Protocol, String familyName, String printFormat,
								String emailAddr) {
		Hashtable response = m_Protocol.printDueslip(dueslipDataList, dueslipPrecID, familyName,
			"email_patron", printFormat, emailAddr);
		return (String)response.get("status");
	}
	
	/**
	 * Fetches slip data from the server. Only on status "ok" is it parsed into a DataSource and
	 * printed with the template family, in the patron's language, to the printer's PrintService;
	 * any other status gives false.
	 */
	private boolean printLocal(milcircprotocol m_Protocol, String familyName,
					LocalPrinter localPrinter) {
		Map response = m_Protocol.getDueslipData(dueslipDataList, dueslipPrecID);
		String status = (String)response.get("status");
		if (status.equals("ok")) {
			String lang = (String)response.get("patron_lang");
			DataSource ds = PrintTemplatesUtils.parseNoticesInformation(response);
			return PrintTemplatesGuiUtils.printToPrinter(familyName, OutputType.DUE_SLIP, ds,
					lang, DispositionType.PRINTER, null, localPrinter.getPrintService());
		}
		else
			return false;
	}
	
	/**
	 * Returns null when no due-slip template family is selected in the main panel.
	 */
	private String getTemplateFamily() {
		TemplateFamily family =
			PrintTemplatesGuiUtils.findSelectedTemplateFamily(
			AppContext.getAppContext().getMainPanel(), OutputType.DUE_SLIP);
		if (family == null)
			return null;
		else
			return family.getFamilyName();
	}
	
	/**
	 * Builds the whole list as one slip: header with the first entry, footer with the last. With
	 * three entries, i=0 adds the header and i=2 the footer. With one entry, that entry gets both.
	 */
	private milprintable getMilprintable(final boolean narrow, final String patronLanguage) {
		return new milprintable() {
			public void addPrintData(List data) {
				for (int i = 0; i < dueslipDataList.size(); ++i) {
					DueSlipData dueslipData = (DueSlipData)dueslipDataList.get(i);
					buildDueSlip(
						data,
						dueslipData,
						narrow,
						((i == 0) ? true : false),
						((i == dueslipDataList.size() - 1) ? true : false),
						patronLanguage);
				}
			}
		};		
	}

	/**
	 * Returns false when the list is empty or the option is NO_DUESLIP. When templates are in use,
	 * the template branch decides the result on its own. Otherwise the list is sorted and printed
	 * as text or graphics through the receipt printer, and the method returns true once the job is
	 * handed over.
	 */
	public boolean printFullDueSlip(String patronLanguage, String printFormat, String dueslipDefaultDeliveryMethod) {
		if (dueslipDataList.size() == 0 || getDueslipOption() == NO_DUESLIP)
			return false;
		
		String disposition = null;
		String status = "";

		milprinter printer = milprinter.getReceiptPrinter();
		
		if (getDueslipOption() == EMAIL_DUESLIP || getDueslipOption() == PRINT_DUESLIP) {
			// Without templates only a receipt printer is needed; control then drops to the plain
			// printing path below.
			if (!PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.DUE_SLIP)) {
				if (printer == null) {
					return false;
				}
			}else {
				String familyName = PrintTemplatesGuiUtils.getFirstTemplateFamilyName(OutputType.DUE_SLIP);		
				// Self-check has no dialogs to pick a family, so a missing template family ends
				// the attempt.
				if (AppContext.getAppContext().getApp() instanceof MySelfCheckApp && familyName == null)
					return false;
				milcircprotocol m_Protocol = new milcircprotocol();
				if (getDueslipOption() == PRINT_DUESLIP) {
					// Self-check prints only to a local receipt printer. A missing printer, a
					// non-local printer or a server status other than "ok" all give false.
					if (AppContext.getAppContext().getApp() instanceof MySelfCheckApp) {
						if (printer != null && printer.isLocalPrinter()) {
							LocalPrinter lp = (LocalPrinter)printer.getPrinter();
							if (lp != null) {
								Map response = m_Protocol.getDueslipData(dueslipDataList, dueslipPrecID);
								status = (String)response.get("status");
								if (status.equals("ok")) {
									String lang = (String)response.get("patron_lang");
									DataSource ds = PrintTemplatesUtils.parseNoticesInformation(response);
									return PrintTemplatesGuiUtils.printToPrinter(familyName, OutputType.DUE_SLIP, ds,
											lang, DispositionType.PRINTER, null, lp.getPrintService());		
								}		
							}
						}					
						return false;
					}
					Printer p = printer.getPrinter();
					LocalPrinter lp = p instanceof LocalPrinter ? (LocalPrinter)p : null;
					EmailPrinter ep = p instanceof EmailPrinter ? (EmailPrinter)p : null;
					FilePrinter fp = p instanceof FilePrinter ? (FilePrinter)p : null;
					// Unless the default delivery method is e-mail, the user is asked to choose
					// again until a local or e-mail printer is picked. A file printer gets a
					// warning first. A selection that yields none of the three printer kinds
					// counts as cancel.
					while (lp == null && ep == null) {
						if (!EnumDueSlip.EMAIL.getCode().equals(dueslipDefaultDeliveryMethod)) {
							if (fp != null) {
								milmsgbox dlg = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
								dlg.addMessage(milstring.getInstance().
										getString("File save is not valid for due slip via print template.  Please select a different printer. "));
								dlg.showDialog(AppContext.getAppContext().getMainPanel());						
							}
							printer.select(false);
							p = printer.getPrinter();
							fp = p instanceof FilePrinter ? (FilePrinter)p : null;
							lp = p instanceof LocalPrinter ? (LocalPrinter)p : null;
							ep = p instanceof EmailPrinter ? (EmailPrinter)p : null;
							if (fp == null && lp == null && ep == null) //Quit
								return false;
						}else
							break;
					}
					// A local printer prints through the template when there is no default method
					// or the default is PRINT; a missing template family gives false.
					if (lp != null && (dueslipDefaultDeliveryMethod == null
							|| dueslipDefaultDeliveryMethod.equals(EnumDueSlip.PRINT.getCode()))) {
						familyName = getTemplateFamily();
						return (familyName != null && printLocal(m_Protocol, familyName, lp));
					}else if (ep != null) {
							familyName = getTemplateFamily();
							// Stays -1 unless an address was entered or the user confirmed
							// sending; 0 keeps the current printer.
							int response = -1;
							String emailAddr = ep.getEmailAddress(printer);
							if (StringUtils.isEmptyOrNone(emailAddr)) {
								emailAddr = EmailPrinter.askForEmail(printer.getParent(), "Change Printer");
								if (!StringUtils.isEmptyOrNone(emailAddr)) {
									ep.setEmailAddress(printer, emailAddr);
									response = 0;
								}
							}else {
								response = EmailPrinter.askSendEmailOrNot(printer.getParent(),
										emailAddr, "No; Change Printer");
							}
							boolean narrow = dueslipGraphicalEO || printer.isFortyColumnPrinting();
							milprintable mp = getMilprintable(narrow, patronLanguage);
							emailAddr = ep.getEmailAddress(printer);
							if (!StringUtils.isEmptyOrNone(emailAddr) && response == 0) {
								printer.setPrinter(printer.getPrinter());
							}else {
								// Lets the user pick another printer. The branches below dispatch
								// on whatever printer is chosen afterward.
								printer.selectForDocument(new PrintDoc(mp), false, false);
							}
							if (printer.getPrinter().isLocal())
								return printLocal(m_Protocol, familyName,
											(LocalPrinter)printer.getPrinter());
							else if (printer.getPrinter().isEmailToPatronPrinter() ||
									printer.getPrinter() instanceof EmailPrinter) {
									// An e-mail-to-patron printer sends to the patron's address; a
									// plain e-mail printer sends to its own address.
									emailAddr = printer.getPrinter().isEmailToPatronPrinter() ?
									printer.getEmailPatronAddress() : printer.getEmailAddress();
							    	status = printEmail(m_Protocol, familyName, printFormat, emailAddr);
							}
					}else if(dueslipDefaultDeliveryMethod.equals(EnumDueSlip.EMAIL.getCode())) {
						PatronRecord patronRecord = 
							(PatronRecord)RecordManager.Utils.openRecord(this, dueslipPrecID, RecordOp.READ);
						if (patronRecord.getEmailField() != null) {
							familyName = getTemplateFamily();
							status =  printEmail(m_Protocol, familyName, printFormat, patronRecord.getEmailField().getContent());
						}else
							return false;
					}
				}else if (getDueslipOption() == EMAIL_DUESLIP) {
					// The server e-mails the slip to the patron directly, using the first template
					// family.
					disposition = "email_patron";					
					Hashtable response = m_Protocol.printDueslip(dueslipDataList, dueslipPrecID,
										familyName, disposition, printFormat, null);
					status = (String)response.get("status");
					if (status.equals("ok") && (getDueslipOption() == PRINT_DUESLIP)) {
						ServerPrintDoc doc = null;
			
						if (printer.isLocalPrinter()) {
							if (printFormat != null && !printFormat.isEmpty()) {
								doc = new ServerPrintDoc(true, printFormat);
						
							}else {
								doc = new ServerPrintDoc(true);
							}
							LocalPrinter lp = (LocalPrinter)printer.getPrinter();							
							lp.setServerPrintDocUnset(false);
							printer.print(doc, false);
							lp.setServerPrintDocUnset(true);
						}
					}
				}
				
				// status starts as "", so a branch that never contacts the server reports false.
				return status.equals("ok") ? true : false;
			}					
		}
		
		if (printer == null)
			return false;

		if (printer.isLocalPrinter()) {
			if (!printer.getPrinter().select(printer, null, true))
				return false;

			PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(),
					printer.getLocalPrinter());
		}

		// Sorts by the current sortIndex and direction before building, so the slip lists items in
		// that order.
		Collections.sort(dueslipDataList);

		final boolean narrow = dueslipGraphicalEO || printer.isFortyColumnPrinting();
		final String finPatLang = patronLanguage;

		milprintable mp = getMilprintable(narrow, finPatLang);

		if (dueslipGraphicalEO) {
			printGraphicalDueSlip(printer, mp, true);
		}
		else {
			PrintDoc doc = new PrintDoc(mp);
			printer.print(doc);
		}
		return true;
	}						
	
	/**
	 * Same as the full call with no print format and no default delivery method.
	 */
	public boolean printFullDueSlip(String patronLanguage) {
		return printFullDueSlip(patronLanguage, null);
	}
	
	public boolean printFullDueSlip(String patronLanguage, String dueslipDefaultDeliveryMethod){
		return printFullDueSlip(patronLanguage, null, dueslipDefaultDeliveryMethod);
	}

	/**
	 * Uses the default language.
	 */
	public boolean printFullDueSlip() {
		return printFullDueSlip(null);
	}

	/**
	 * Prints entries start through stop inclusive, unsorted and without a footer; the header
	 * appears only when the range begins at index 0. Both indices must lie inside the list.
	 */
	public void printPortionFullDueSlip(
		final int start,
		final int stop,
		String patronLanguage) {
		if (dueslipDataList.size() == 0)
			return;

		milprinter printer = milprinter.getReceiptPrinter();

		if (printer == null)
			return;

		if (printer.isLocalPrinter()) {
			if (!printer.getPrinter().select(printer, null, true))
				return;
			
			PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), 
					printer.getLocalPrinter());
		}

		final boolean narrow = dueslipGraphicalEO || printer.isFortyColumnPrinting();
		final String finPatLang = patronLanguage;

		milprintable mp = new milprintable() {
			public void addPrintData(List data) {
				for (int i = start; i <= stop; ++i) {
					DueSlipData dueslipData = (DueSlipData)dueslipDataList.get(i);

					buildDueSlip(data, dueslipData, narrow, (i == 0), false, finPatLang);
				}
			}
		};

		if (dueslipGraphicalEO) {
			// No eject mark, so the next portion can continue on the same paper.
			printGraphicalDueSlip(printer, mp, false);
		}
		else {
			PrintDoc doc = new PrintDoc(mp);

			if (narrow && circDueslipEO == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON) {
				doc.setLinesToEject(0);
				doc.getAttributes().add(JobCompletion.NOTHING);
			}

			printer.print(doc);
		}
	}

	public void printPortionFullDueSlip(final int start, final int stop) {
		printPortionFullDueSlip(start, stop, null);
	}

	public void setSortIndex(SortIndex sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	/**
	 * Same as the full form without a patron record ID, which leaves the stored patron ID
	 * unchanged.
	 */
	public void addDueslipData(
		String itemBarcode,
		String title,
		String deliveryStop,
		String duedate,
		String status,
		String desensitizationStatus,
		String patronName,
		RecordID irecid,
		String dueslipData) {
		addDueslipData(
			itemBarcode,
			title,
			deliveryStop,
			duedate,
			status,
			desensitizationStatus,
			patronName,
			irecid,
			dueslipData,
			null);
	}

	public void addDueslipData(
		String itemBarcode,
		String title,
		String deliveryStop,
		String duedate,
		String status,
		String desensitizationStatus,
		String patronName,
		RecordID irecid,
		String dueslipData,
		RecordID precid) {
		DueSlipData data =
			new DueSlipData(
				itemBarcode,
				title,
				deliveryStop,
				duedate,
				status,
				desensitizationStatus,
				patronName,
				irecid,
				dueslipData);

		// The first non-null patron record ID is kept until clearDueslipData; IDs passed later are
		// ignored.
		if (dueslipPrecID == null) dueslipPrecID = precid;

		// Keep only one entry per item record ID; the new entry replaces an older one
		for (Iterator i = dueslipDataList.iterator(); i.hasNext();) {
			DueSlipData entry = (DueSlipData)i.next();

			if (entry.getItemRecordID() != null
				&& entry.getItemRecordID().equals(irecid)) {
				// Removing through the list rather than the iterator is only fine because the loop
				// breaks at once; another next() would throw ConcurrentModificationException.
				// Entries with a null item ID never match, so they are always kept.
				dueslipDataList.remove(entry);
				break;
			}
		}

		dueslipDataList.add(data);
	}

	public void updateDesensitizationStatus(
		String itemBarcode,
		String desensitizationStatus) {
		// Updates only the first entry with a matching barcode; nothing changes when no entry
		// matches.
		for (Iterator i = dueslipDataList.iterator(); i.hasNext();) {
			DueSlipData entry = (DueSlipData)i.next();

			if (entry.getItemBarcode().equals(itemBarcode)) {
				entry.setDesensitizationStatus(desensitizationStatus);
				return;
			}
		}
	}

	public int getDueslipDataListCount() {
		return dueslipDataList.size();
	}

	public void clearDueslipData() {
		dueslipDataList.clear();		
		// Resetting the patron ID lets the next addDueslipData record a new patron.
		dueslipPrecID = null;
	}
    
    public int getDueslipDateSize(){
        // Same count as getDueslipDataListCount, with a guard for a null list.
        return (dueslipDataList == null)? 0: dueslipDataList.size();
    }
	
	/**
	 * Draws the line list in a 10-point sans-serif font, starting 15 units from the left edge.
	 */
	private class NarrowDueslipRenderer extends JComponent implements Printable {
		private List data;
		private boolean ejectSpace;

		public NarrowDueslipRenderer(List data, boolean ejectSpace) {
			this.data = data;
			this.ejectSpace = ejectSpace;
		}

		public void paint(Graphics g) {
			Font font = new Font("sansserif", Font.PLAIN, 10);
			g.setFont(font);

			FontMetrics fm = g.getFontMetrics(font);
			// Line height is the font height plus a fifth of it, rounded: for a height of 12 that
			// is 12 + (int)(2.4 + 0.5) = 14.
			int height = fm.getHeight() + (int)((double)fm.getHeight() / 5.0 + .5);

			g.setColor(Color.BLACK);

			int x = 15;
			int y = height;
			Class lastClass = null;

			for (Iterator i = data.iterator(); i.hasNext();) {
				Object entry = i.next();

				// A blank line is added whenever the entry type changes, e.g. from header Strings
				// to the first item Vector or from the last Vector to footer Strings.
				if (lastClass != null && lastClass != entry.getClass())
					y += height;

				lastClass = entry.getClass();

				if (entry instanceof List) {
					for (Iterator j = ((List) entry).iterator(); j.hasNext();) {
						g.drawString(j.next().toString(), x, y);
						y += height;

						// After the last line of each item row, one more gap separates it from the
						// next item.
						if (!j.hasNext())
							y += height;
					}
				}
				else {
					g.drawString(entry.toString(), x, y);
					y += height;
				}
			}

			if (ejectSpace) {
				// Draw a tiny mark below the text so the printed area extends past it
				g.drawLine(x, y + 50, x + 1, y + 50);
			}
		}

		/**
		 * Everything is drawn on page 0; NO_SUCH_PAGE for any later index ends the job after one
		 * page.
		 */
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
			if (pageIndex != 0)	return Printable.NO_SUCH_PAGE;

			paint(g);

			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * An inner class, so compareTo reads the enclosing slip's sortIndex and sortAscending at the
	 * moment of comparison.
	 */
	public class DueSlipData implements Comparable {
		private String itemBarcode;
		private String title;
		private String deliveryStop;
		private String duedate;
		private String status;
		private String desensitizationStatus;
		private String patronName;
        private RecordID irecid;
		private String dueslipData;

		public DueSlipData(
			String itemBarcode,
			String title,
			String deliveryStop,
			String duedate,
			String status,
			String desensitizationStatus,
			String patronName,
			RecordID irecid,
			String dueslipData) {
			this.itemBarcode = itemBarcode;
			this.title = title;
			this.deliveryStop = deliveryStop;
			this.duedate = duedate;
			this.status = status;
			this.desensitizationStatus = desensitizationStatus;
			this.patronName = patronName;
			this.irecid = irecid;
			this.dueslipData = dueslipData;
		}

		public String getItemBarcode() {
			return itemBarcode;
		}

		public String getTitle() {
			return title;
		}

		public String getDeliveryStop() {
			return deliveryStop;
		}

		public String getDueDate() {
			return duedate;
		}

		public String getStatus() {
			return status;
		}

		public void setDesensitizationStatus(String desensitizationStatus) {
			this.desensitizationStatus = desensitizationStatus;
		}

		public String getDesensitizationStatus() {
			return desensitizationStatus;
		}

		public String getPatronName() {
			return patronName;
		}

		public RecordID getItemRecordID() {
			return irecid;
		}

		public String getDueSlipData() {
			return dueslipData;
		}

		/**
		 * Compares the field chosen by sortIndex as Strings, or parses due dates as "MMM dd yyyy"
		 * in the default locale. If either date fails to parse, the result is 0. Descending order
		 * swaps the operands.
		 */
		public int compareTo(Object obj) {
			if (!(obj instanceof DueSlipData)) return -1;

			DueSlipData dsd = (DueSlipData)obj;

			SimpleDateFormat ts = new SimpleDateFormat("MMM dd yyyy");

			// CHECKOUT_ORDER or no index makes every pair equal.
			if (sortIndex == null || sortIndex == CHECKOUT_ORDER)
				return 0;
			else if (sortAscending == true) {
				if (sortIndex == BARCODE)
					return itemBarcode.compareTo(dsd.getItemBarcode());
				else if (sortIndex == TITLE)
					return title.compareTo(dsd.getTitle());
				else if (sortIndex == DELIVERY_STOP)
					return deliveryStop.compareTo(dsd.getDeliveryStop());
				else if (sortIndex == DUE_DATE) {
					Date d = ts.parse(duedate, new ParsePosition(0));
					Date b = ts.parse(dsd.getDueDate(), new ParsePosition(0));
					if (d != null && b != null)
						return d.compareTo(b);
					else
						return 0;
				}
				else if (sortIndex == STATUS)
					return status.compareTo(dsd.getStatus());
				else if (sortIndex == DESENSITIZATION_STATUS)
					return desensitizationStatus.compareTo(
						dsd.getDesensitizationStatus());
			}
			else {
				// Reverse the sort
				if (sortIndex == BARCODE)
					return dsd.getItemBarcode().compareTo(itemBarcode);
				else if (sortIndex == TITLE)
					return dsd.getTitle().compareTo(title);
				else if (sortIndex == DELIVERY_STOP)
					return dsd.getDeliveryStop().compareTo(deliveryStop);
				else if (sortIndex == DUE_DATE) {
					Date d = ts.parse(duedate, new ParsePosition(0));
					Date b = ts.parse(dsd.getDueDate(), new ParsePosition(0));
					if (d != null && b != null)
						return b.compareTo(d);
					else
						return 0;
				}
				else if (sortIndex == STATUS)
					return dsd.getStatus().compareTo(status);
				else if (sortIndex == DESENSITIZATION_STATUS)
					return dsd.getDesensitizationStatus().compareTo(
						desensitizationStatus);
			}

			return -1;
		}
	}

	//////////////////////////////////////////////////////////////////
	// Factory Method
	///////////////////////////////////////////////////////////////////
	public static DueSlip getInstance(EnumDueSlip circDueslipEO, boolean dueslipGraphicalEO) {
		// The first caller's mode and graphical flag stick; change the mode later with
		// updateCircDueslipEO.
		if (instance == null) {
			instance = new DueSlip(circDueslipEO, dueslipGraphicalEO);
		}
		return instance;
	}

	public void updateCircDueslipEO(EnumDueSlip circDueslipEO) {
		this.circDueslipEO = circDueslipEO;
	}
	
	public static DueSlip getCurrentInstance() {
		// Null until getInstance has been called.
		return instance;
	}

	/////////////////////////////////////////////////////////////
	// Inner Classes
	/////////////////////////////////////////////////////////////
	public static class SortIndex {
		/**
		 * Used only for toString; the sort code compares SortIndex instances by identity.
		 */
		private String name;

		private SortIndex(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
	
	/**
	 * Patron record for the current list, sent to the server with the slip data and read for the
	 * patron's e-mail.
	 */
	private RecordID dueslipPrecID = null;
	public static final int UNDECIDED = 0;
	public static final int PRINT_DUESLIP = 1;
	public static final int EMAIL_DUESLIP = 2;
	public static final int NO_DUESLIP = 3;
	/**
	 * Static, so one option is shared by all DueSlip objects even though it is reached through
	 * instance methods; starts as PRINT_DUESLIP.
	 */
	private static int dueslipOption = PRINT_DUESLIP;
	
	public int getDueslipOption() {
		return dueslipOption;
	}
	/**
	 * Writes the shared static option, which affects every instance.
	 */
	public void setDueSlipOption(int option) {
		dueslipOption = option;
	}
	
}
