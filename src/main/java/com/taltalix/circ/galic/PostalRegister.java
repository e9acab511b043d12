/*
 * Keeps static, process-wide state for one postal register session: scanTrackingNumber asks for a
 * tracking number and a count of non-circulating items and sends both with the patron through the
 * circulation protocol, after which addItem collects barcode and formatted due date pairs.
 * printMailingLabel sends those pairs to the label printer and empties them, and
 * printPostalRegister prints the registers the server reports and clears them once the user
 * confirms the printout. A flag set by the scan and cleared by that confirmation reports whether
 * the toolbar action is enabled.
 */
package com.taltalix.circ.galic;

import com.taltalix.EOFactory;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.iiinumberfield;
import com.taltalix.iiitextfield;
import com.taltalix.milcircprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class PostalRegister {
    	public static final String POSTAL_REGISTER = "Postal Register";
	/**
	 * Cached value of the print_postal_reg option, default false; hasPostalRegister re-reads it on
	 * each call while m_bInitialized is false.
	 */
	private static boolean m_bPostalRegister = false;
	private static boolean m_bInitialized = false;
	private static boolean m_bToolbarEnabled = false;
	private static milstring m_String = milstring.getInstance();
	/**
	 * Parallel lists: the due date at each index belongs to the barcode at the same index, so both
	 * are filled and cleared together.
	 */
	private static Vector<String> m_BarcodeVector = new Vector<String>();
	private static Vector<String> m_DuedateVector = new Vector<String>();
	private static String m_sTrackingNumber  = "";
	private static int m_nNonCircItems = 0;
	private static milcircprotocol m_Protocol = new milcircprotocol();
	private static envvariables envvar = new envvariables();

	private static final String NON_CIRC_MSTR = m_String.getString("Number of non-circulating items");
	private static final String PRINTOUT_OK_MSTR = m_String.getString("Printout OK?");
	/**
	 * Templates whose %0 slot is filled by m_String.format in printPostalRegister; unlike the
	 * other messages they are not passed through getString.
	 */
	private static final String REGISTER_TO_PRINT = "There is %0 Postal Register to print.";
	private static final String REGISTERS_TO_PRINT = "There are %0 Postal Registers to print.";
	private static final String SCAN_POSTAL_MSTR = m_String.getString("Key or scan postal tracking number");


	public static boolean hasPostalRegister() {
		if (!m_bInitialized) {
			m_bPostalRegister = EOFactory.getEOBoolean("print_postal_reg",false);
		}
		return m_bPostalRegister;
	}
	public static void setTrackingNumber(String sTrackingNumber) { m_sTrackingNumber = sTrackingNumber;}
	public static String getTrackingNumber() {return m_sTrackingNumber; }
	public static void setNonCircItems(int nNonCircItems) { m_nNonCircItems = nNonCircItems; }
	public static int getNonCircItems() {return m_nNonCircItems; }
	public static void clear() {  m_sTrackingNumber = ""; m_nNonCircItems = 0;}
	public static int getCheckedoutCount() {return m_BarcodeVector.size();}
	public static boolean isToolbarEnabled() { return m_bToolbarEnabled; }

	/**
	 * A null patron returns at once, leaving the collected items and tracking data unchanged.
	 */
	public static void scanTrackingNumber(Component parent, RecordID patronID) {
		if (patronID == null) {return;}
		// A patron's register lists only the items checked out after its tracking number.
		m_BarcodeVector.clear();
		m_DuedateVector.clear();

		milmsgbox msgbox = new milmsgbox(POSTAL_REGISTER,milmsgbox.PLAIN_DIALOG);

		msgbox.addMessage(SCAN_POSTAL_MSTR);

		iiitextfield TrackingNumber = new iiitextfield();
		TrackingNumber.setMaxLength(15);
		msgbox.addObjElement(TrackingNumber);

        // One OK button serves both dialogs; Enter in either field clicks it, so the keyboard
        // alone can confirm.
        final JButton OKButton=computil.getJButton("&OK");

        TrackingNumber.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKButton.doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		msgbox.addOptButton(OKButton);

		// The dialog's return value is ignored; whatever the field holds when it closes becomes
		// the tracking number, possibly empty.
		msgbox.showDialog(parent);

		milmsgbox msgbox2 = new milmsgbox(POSTAL_REGISTER,milmsgbox.PLAIN_DIALOG);

		msgbox2.addMessage(NON_CIRC_MSTR);

		iiinumberfield NonCirculatingItems = new iiinumberfield();
		msgbox2.addObjElement(NonCirculatingItems);
		msgbox2.addOptButton(OKButton);

        NonCirculatingItems.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKButton.doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		msgbox2.showDialog(parent);
		// Empty or non-numeric input throws NumberFormatException in the Integer conversion and is
		// recorded as 0 items.
		int nNonCircItems = 0;
		try {
			nNonCircItems = new Integer(NonCirculatingItems.getText());
		}
		catch (NumberFormatException e) {
			nNonCircItems = 0;
		}
		setNonCircItems(nNonCircItems);
		setTrackingNumber(TrackingNumber.getText());
		m_Protocol.setGalicCheckoutInfo(patronID.toString(),getTrackingNumber(),getNonCircItems());
		m_bToolbarEnabled = true;
	}


	/**
	 * A pair with a null barcode or due date is dropped whole, keeping both vectors the same
	 * length; the due date is parsed as a MilDenseTimestamp and reformatted with the configured
	 * date format.
	 */
	public static void addItem(String barcode, String duedate) {
		if (barcode != null && duedate != null) {
			m_BarcodeVector.add(barcode);
                    	MilDenseTimestamp duedateTimestamp = new MilDenseTimestamp(duedate);
			m_DuedateVector.add(duedateTimestamp.toIIIFormat(envvar.getDateFmt(), false));
		}
	}

	public static void printMailingLabel( RecordID patronID )
	{
        	milprinter.getLabelPrinter().selectForDocument(new ServerPrintDoc(), true, false);
		if (milprinter.getLabelPrinter().isPrinterSet()) {
		    m_Protocol.printGalicMailingLabel(patronID.toString(),getCheckedoutCount(),m_BarcodeVector,m_DuedateVector);
                    // For a local printer an empty ServerPrintDoc is printed, with the printer's
                    // ServerPrintDocUnset setting turned off for that one call and set back to
                    // true afterwards.
                    if(milprinter.getLabelPrinter().isLocalPrinter()) {
                        ServerPrintDoc doc = new ServerPrintDoc();
                        LocalPrinter lp = (LocalPrinter)milprinter.getLabelPrinter().getPrinter();
                        lp.setServerPrintDocUnset(false);
                        milprinter.getLabelPrinter().print(doc);
                        lp.setServerPrintDocUnset(true);
		    }
		}
		// The vectors are emptied even when no printer was set, so the items are not carried into
		// the next label.
		m_BarcodeVector.clear();
		m_DuedateVector.clear();
        }

	/**
	 * Returns true only when the register was printed and the printout check got response 0, the
	 * one case where the server register is cleared and the toolbar flag turned off.
	 */
	public static boolean printPostalRegister(Component parent) {
		boolean bCleared = false;
        	milprinter.getStandardPrinter().selectForDocument(new ServerPrintDoc(), true, false);
		if (milprinter.getStandardPrinter().isPrinterSet() ) {
			String sCount = m_Protocol.getGalicPostalRegisterCount();
			milmsgbox msgbox = new milmsgbox(POSTAL_REGISTER,milmsgbox.PLAIN_DIALOG);
			// Singular wording is chosen only when the count string is exactly "1"; e.g. "3" gives
			// the plural message with 3 in place of %0.
			msgbox.addMessage(m_String.format("1".equals(sCount) ? REGISTER_TO_PRINT : REGISTERS_TO_PRINT, sCount));
			msgbox.addOptButton("&Print");
			msgbox.addOptButton("&Cancel");
			Integer resp = (Integer) msgbox.showDialog(parent);
			// Index 0 is the first button, Print; any other response skips printing and returns
			// false.
			if ( resp.intValue() == 0 ) {
		    		m_Protocol.printGalicPostalRegister();
				if (milprinter.getStandardPrinter().isLocalPrinter()) {
                            		ServerPrintDoc doc = new ServerPrintDoc();
                            		LocalPrinter lp = (LocalPrinter)milprinter.getStandardPrinter().getPrinter();
                            		lp.setServerPrintDocUnset(false);
                            		milprinter.getStandardPrinter().print(doc);
                            		lp.setServerPrintDocUnset(true);
		    		}
				milmsgbox msgbox2 = new milmsgbox(POSTAL_REGISTER,milmsgbox.YESORNO_DIALOG);
				msgbox2.addMessage(PRINTOUT_OK_MSTR);
				Integer resp2 = (Integer) msgbox2.showDialog(parent);
				if ( resp2.intValue() == 0 ) {
					m_Protocol.clearGalicPostalRegister();
					bCleared = true;
					m_bToolbarEnabled = false;
				}
			}
		}
		return bCleared;
	}
}
