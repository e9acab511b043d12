/*
 * Client-side request layer for the circulation desk: each public method turns one UI action into
 * a named server command, fills it with key/value fields and returns the server's reply map. Most
 * methods call sockInit first, which lazily stores the permanent milproto connection in
 * m_Milproto. Each then builds a milproto.Request whose constructor argument is the command name,
 * puts string (or occasionally Vector, Boolean or int) values under fixed keys, and sends it with
 * sendPost or sendGet. Record-changing calls go through updateRecordNoSync, which keeps resending
 * while the server answers with warnings the user must respond to. Due-slip and payment methods
 * flatten lists into numbered keys plus a count key.
 */
package com.taltalix;

import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.myselfcheck.MySelfCheckApp;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.transitbox.RecordKey;
import com.taltalix.transitbox.TransitBoxItem;
import com.taltalix.util.DueslipDeliveryMethodsUtils;
import com.taltalix.util.IIIDateFormat;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;

/**
 * Keeps no state apart from the shared connection field; the string constants are command names
 * passed to milproto.Request and field keys used in request bodies.
 */
public class milcircprotocol
{

	// -------------------------------------------------------------
	// Information shared between Java code and Circ user command
	public static String MILCIRC = "/MILCIRC";

	/**
	 * Same "target=" text the warning loop in updateRecordNoSync writes into its log line when a
	 * reply is malformed.
	 */
	public static String TARGET = "target=";

	// Names of various data fields
	public static final String BARCODE = "barcode";

	public static final String BOX_BARCODE = "box_barcode";

	public static final String HOMELOC = "homeloc";

	/**
	 * A newline, used as the separator between status entries.
	 */
	public static final String STATUSDELIMITER = "\n";

	public final static String INDEX = "index";

	public final static String RECNUM = "recnum";

	public final static String TIMESTAMP = "timestamp";

	private final static String DATE = "date";

	private final static String DUEDATE = "duedate";
	
	private final static String CHOICE = "choice";

	/**
	 * Hidden record-number key used by getFamilyRecs, unlinkFamilyRec and alterDueDate;
	 * linkFamilyRec uses the numbered variants below for its two records.
	 */
	private final static String HIDDENRECNUM = "_recnum";

	private final static String HIDDENRECNUM1 = "_recnum1";

	private final static String HIDDENRECNUM2 = "_recnum2";

	private final static String PATRON = "patron";
	
	private final static String NCIPVISITINGPIN = "ncipvisitingpin";

	private final static String RECTYPES = "rectypes";

	/**
	 * Sent by clearHoldSum as "true" or "false" through String.valueOf.
	 */
	private final static String KEEPNEWRECS = "keepnewrecs";

	// Fields used in descending
	private final static String START = "start";

	/**
	 * START and ENTRIES carry paging values as decimal strings; hrnoticesTableFill reuses START
	 * but sends its row count under "numlines".
	 */
	private final static String ENTRIES = "entries";
	
	/**
	 * The constant name and its text differ: setUseCountIncrementField sends its fixed-field
	 * number under "usecountfld".
	 */
	private final static String USECOUNT_FIXNUM = "usecountfld";

	// Target commands
	private final static String ACTION = "action";

	/**
	 * TRACKING_NUMBER through IS_REPLACING are field keys, not command names; the mailing-label,
	 * checkout-info and ILL barcode requests use them.
	 */
	private final static String TRACKING_NUMBER = "tracking_number";
	
	private final static String NON_CIRCULATING_ITEMS = "non_circulating_items";
	
	private final static String CHECKED_OUT_ITEMS = "checked_out_items";
	
	private final static String ITEMLIST = "itemlist";
	
	private final static String COUNT = "count";
	
	private final static String ITEM_REC_NUM = "item_rec_num";

	private final static String IS_REPLACING = "is_replacing";
	
	// Flags for clearing hold sum table

	// Hold.RecalledFrom will be "GXSD"
	public final static int NONE = 0;

	// Hold.RecalledFrom will be either "G" or "P"
	public final static int PORTLOCA = 1;

	// Hold.RecalledFrom is "X"
	public final static int SCOPE = 2;

	private final static String ALTERDUEDATE = "alterduedate";

	private final static String CHECKINITPASS = "checkinitpass";

	private final static String CHECKOUTMODE = "checkoutmode";

	private final static String CHECKOUTDONE = "checkoutdone";

	private final static String CHECKOUTVIEWONLY = "checkoutviewonly";

	private final static String CLAIMRETURNED = "claimreturned";

	private final static String GETPERMISSIONS = "getpermissions";

	private final static String GETWARNING = "getwarning";

	private final static String LOSTBOOKS = "lostbooks";

	// for lostbooks, to change status of lostlist to 'damaged'
	private final static String CHANGESTATUS = "changestatus";

	private final static String DAMAGEDBOOKS = "damagedbooks";

	private final static String REMOVEBOOKINGS = "removebookings";

	private final static String REMOVEHOLDS = "removeholds";

	private final static String RENEWMODE = "renewmode";

	private final static String RENEWDONE = "renewdone";

	private final static String RENEWITEM = "renewitem";

	private final static String SCANBARCODE = "scanbarcode";

	private final static String SETDUEDATE = "setduedate";
	
	// for non-circulating item
	private final static String ADDCHECKOUTMSG = "insertcheckoutmsg";
	// to display family records
	private final static String GETFAMRECSUM = "getfamrecsum";
	
	private final static String ADDFAMREC = "addfamrec";
	
	private final static String DELFAMREC = "delfamrec";	
	
	private final static String DELFAMGROUP = "delfamgroup";
	
	private final static String GETCHARGEDFLTLOC = "getchargedfltloc";
	
	private final static String GETOHIOLINKCAMPUS = "getohiolinkcampus";
	
	private final static String SETCAMPUS = "setcampus";
	
	

	// Request codes for Duedate
	private final static String VIEWEXPIREDHOLDS = "viewexpiredholds";

	private final static String CLEAREXPIREDHOLDS = "clearexpiredholds";

	private final static String OUTSTANDINGHOLDS = "outstandingholds";

	private final static String GETPORTLOCA = "getportloca";
	
	private final static String GETVERIFYPATRON= "getverifypatron";

	private final static String GETINNREACH = "getinnreach";

	/**
	 * The command text is "deleteinnreach", which differs from the constant's name.
	 */
	private final static String DELINNREACH = "deleteinnreach";
	private static final String INSERTBARCODE = "insertbarcode";

	private final static String REMOVECLRETNOTES = "removeclretnotes";
	private final static String USECOUNT = "usecount";
	private final static String USECOUNTPATRON = "usecountpatron";
	private final static String USECOUNTXFER = "usecountxfer";
	private final static String USECOUNTDONE = "usecountdone";
	private final static String USECOUNTINCREMENTFLD = "usecountincrementfld";
	
	private final static String PATRONBLOCKED = "patronblocked";

	private final static String GETINTTIMESTAMP = "getinttimestamp";
	
	private final static String COURSERESERVESMODE = "coursereservesmode";
	
	private final static String DEFAULTBOOKTODATE = "defaultbooktodate";
	
	// Shipping Shelf feature
	private final static String SHIPSHELFMODE = "shipshelfmode";
	
	private final static String SHIPSHELFMANAGE = "shipshelfmanage";
	
	private final static String SHIPSHELFRECVRESULTS = "shipshelfrecvresults";
	
	private final static String SHIPSHELFREGENLABEL = "shipshelfregenlabel";
	
	private final static String SHIPSHELFCHGDUEDATE = "shipshelfchgduedate";
	
	// HomeRoom Notices
	private final static String HRNOTICESSTALENESSCHK = "hrnoticesstalenesschk";
	
	private final static String HRNOTICESPREP = "hrnoticesprep";

	private final static String HRNOTICESGETLOCS = "hrnoticesgetlocations";

	private final static String HRNOTICESSEARCH = "hrnoticessearch";

	private final static String HRNOTICESTABLEFILL = "hrnoticestablefill";

	private final static String GETCIRCTEXT = "getcirctext";

	private final static String VALIDBRANCH = "validbranch";

	private final static String HASLIBPRIORITY = "haslibpriority";
	
	private final static String HASFAMILYRECORDS = "hasfamilyrecords";
	
	private final static String WARNCURRENTALNOTTOUCHED = "warncurrentalnottouched";
	
	// Mobile Checkin for CircDesk
    private final static String PROCEEDWITHSCANBARCODE = "proceedwithscanbarcode";

    /**
     * Command that sets the login agency; the agency code goes under "dcb_login_agency".
     */
    private final static String IRDCB_LOGIN_AGENCY = "irdcb_login_agency";
	
	private final static String IRDCB_CHECKIN_MODE = "irdcb_checkin_mode";

    /**
     * DCB_VIRTUAL_CHECKIN and DCB_REAL_CHECKIN are values of the "dcb_checkin_mode" field chosen
     * by setDCBCheckinMode, not command names.
     */
    private final static String DCB_VIRTUAL_CHECKIN = "dcb_virtual_checkin";

    private final static String DCB_REAL_CHECKIN = "dcb_real_checkin";

    private final static String IRDCB_LOCAL_AGENCY_LIST = "irdcb_local_agency_list";

	private final static String GET_REVIEW_FILES = "getreviewfiles";
	
	private final static String GET_RDY_FILES = "getrdyfiles";

    private final static String GET_CIRCBATCH_FILES = "getcircbatchfiles";

    private final static String GET_CIRC_BATCH_CONTENT = "getcircbatchcontent";

	private final static String DELETE_CIRCBATCH_FILE = "deletecircbatchfile";

	private final static String PROCESS_CIRC_BATCH = "processcircbatch";

	private final static String CIRC_BATCH_LOG_EXISTS = "circbatchlogexists";
	
	private final static String SET_GALIC_CHECKOUT_INFO = "set_galic_checkout_info";

	private final static String PRINT_GALIC_MAILING_LABEL = "print_galic_mailing_label";
	
	private final static String GET_GALIC_POSTAL_REGISTER_COUNT = "get_galic_postal_register_count";
	
	private final static String PRINT_GALIC_POSTAL_REGISTER = "print_galic_postal_register";
	
	private final static String CLEAR_GALIC_POSTAL_REGISTER = "clear_galic_postal_register";
	
	/**
	 * The command text carries an "hr" prefix that the constant name lacks.
	 */
	private final static String CHECK_SHARED_MEMORY = "hrchecksharedmemory";
	
	private final static String IMPORT_BLOCKS_FILE = "importblocksfile";
	
	private static final String ILL_INSERT_BARCODE = "ill_insert_barcode";
	

	// Due Slip
	private static final String GET_PATRON_SIGNATURE= "getpatronsignature";
	
	private static final String PRINT_DUE_SLIP= "print_due_slip";
	
	private static final String PRINT_PATRON_PAYMENT = "print_patron_payment";
	
	private static final String GET_DUESLIP_DATA = "get_dueslip_data";
	
	private static final String GET_PATRON_PAYMENT_DATA = "get_patron_payment_data";
	
	
	public static final String LOCAL_PRINTER = "local_printer";
	
	public static final String EMAIL_PATRON = "email_patron";

	/**
	 * Both fines-region commands carry a "milcircproto_" prefix; lockFinesRegion and
	 * unlockFinesRegion send them by GET with the patron key.
	 */
	private static final String LOCK_FINES_REGION = "milcircproto_lockfinesregion";

	private static final String UNLOCK_FINES_REGION = "milcircproto_unlockfinesregion";

	// For interaction with server
	public milproto m_Milproto = null;

	// *********** Context and services functions ********************
	public void sockInit()
	{
		// Fetches the permanent connection once; later calls keep whatever connection is already
		// stored, including one set from outside.
		if (m_Milproto == null)
		{
			m_Milproto = milproto.getPermanentConnection();
		}
	}

	/**
	 * Sends the user's initials, password and level as plain request fields and returns the
	 * server's reply unchanged.
	 */
	public Hashtable checkPassword(String sUsername, String sPassword,
			String sLevel)
	{
		sockInit();
		milproto.Request req = new milproto.Request(CHECKINITPASS);

		req.put("initials", sUsername);
		req.put("password", sPassword);
		req.put("level", sLevel);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getPermissions()
	{
		// Makes no server call: permissions come from the OptionalPermission singleton.
		OptionalPermission optionalPermission =OptionalPermission.getInstance();
		return optionalPermission.getPermissions();
	}

	public Hashtable getwarning(String sRecnum)
	{
		// An empty value trims to "", so the request goes out with only the record number and no
		// "value" key.
		return getwarning(sRecnum, "", true);
	}

	public void exitApp()
	{
		sockInit();
		// The reply map is discarded; the caller gets no result back.
		milproto.Request req = new milproto.Request("milcircexit");
		m_Milproto.sendPost(req);
	}
	
	public Hashtable putPicture(byte[] byData, String sType, String sRecnum)
	{
		// increase the milproto time out limit for putting pictures
		milproto dataproto = new milproto(1);
		sockInit();

		milproto.Request req = new milproto.Request("putpicture");

		req.put("pictype", sType);
		req.put("recnum", sRecnum);
		// The raw picture bytes are hex-encoded into the "picture" field by putHex.
		req.putHex("picture", byData);
		return (Hashtable) dataproto.sendPost(req);
	}

	public Hashtable getPortloca()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETPORTLOCA);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * send a Request to server to scan barcode
	 **/
	public Hashtable scanBarcodeGet(String sBarcode, boolean clearCheckin)
	{
		// Before sending, this checks whether a due slip will be printed at the circulation desk
		// so the server can be told to format narrow slips.
		sockInit();
		boolean narrowDueslips = false;
		milmainpanel mmp = AppContext.getAppContext().getMainPanel();
		if (mmp instanceof milcircmainpanel)
		{
			milcircmainpanel mcp = (milcircmainpanel) mmp;
			NavMode currentMode = milcircmainpanel.getCurrentMode();
			if (currentMode instanceof CircDeskMode)
			{
				milcirccurcheckout checkOut = (milcirccurcheckout) milcircdatapanel
						.getInstance().getTab(tabpanel.CHECK_OUT);
				// Only when the checkout tab has slip printing on is the receipt printer
				// consulted; otherwise narrowDueslips stays false.
				if (checkOut.isPrintSlip())
				{
					milprinter printer = milprinter.getReceiptPrinter();
					// Uses the non-blocking local-printer check, unlike the POST variants; a
					// successful select also saves that printer as the preferred one for its
					// logical type.
					if (printer.isLocalPrinterNoBlock())
					{
						if (printer.getPrinter().select(printer, null, true))
							PrinterPrefs.saveCurrentPrinter(printer
									.getLocalPrinter().getLogicalType(),
									printer.getLocalPrinter());
					}
					// A forty-column receipt printer makes the server produce narrow due slips.
					narrowDueslips = printer.isFortyColumnPrinting();
				}
			}
		}

		milproto.Request req = new milproto.Request(SCANBARCODE);
		req.put(BARCODE, sBarcode);
		req.put("clear_checkin", clearCheckin ? "true" : "false");
		req.put("narrow_dueslips", narrowDueslips ? "true" : "false");
		// The program mode goes under "gargv0" so the server knows which client mode issued the
		// scan.
		req.put("gargv0", AppContext.getAppContext().getProgramMode());
		// Unlike the other scan methods, this one uses GET.
		return (Hashtable) m_Milproto.sendGet(req);
	}

	/**
	 * send a Request to server to scan barcode with POST Request
	 **/
	public Hashtable scanBarcodePost(String sBarcode, boolean clearCheckin)
	{
		// Keeps barcode validation on and sends null box barcode and home location.
		return scanBarcodePost(sBarcode, false, clearCheckin, null, null);
	}

	/**
	 * send a Request to server to scan barcode with POST Request
	 * 
	 * @param sBarcode
	 *            item barcode
	 * @param bDisableBarcodeValidation
	 *            if true, disable validating barcodes and pass them through to
	 *            Sierra unvalidated
	 * @param clearCheckin
	 *            if true, clear the checkin table
	 * @param boxBarcode
	 *            barcode of the box that an item belongs to
	 * @param homeloc
	 *            location code for a home location
	 * @return A Hashtable containing the valid barcode, or error messages
	 */
	public Hashtable scanBarcodePost(String sBarcode,
			boolean bDisableBarcodeValidation, boolean clearCheckin,
			String boxBarcode, String homeloc)
	{
		sockInit();
		boolean narrowDueslips = false;
		String sVisitingPin = null;
		milmainpanel mmp = AppContext.getAppContext().getMainPanel();
		milproto.Request req = new milproto.Request(SCANBARCODE);

		// Two independent additions depend on the current mode: circulation desk mode may switch
		// on narrow slips, and visiting-patron mode may add a PIN.
		if (mmp instanceof milcircmainpanel)
		{
			milcircmainpanel mcp = (milcircmainpanel) mmp;
			NavMode currentMode = milcircmainpanel.getCurrentMode();
			if (currentMode instanceof CircDeskMode)
			{
				milcirccurcheckout checkOut = (milcirccurcheckout) milcircdatapanel
						.getInstance().getTab(tabpanel.CHECK_OUT);
				if (checkOut.isPrintSlip())
				{
					milprinter printer = milprinter.getReceiptPrinter();
					// This variant uses isLocalPrinter rather than the non-blocking check used by
					// scanBarcodeGet.
					if (printer.isLocalPrinter())
					{
						if (printer.getPrinter().select(printer, null, true))
							PrinterPrefs.saveCurrentPrinter(printer
									.getLocalPrinter().getLogicalType(),
									printer.getLocalPrinter());
					}
					narrowDueslips = printer.isFortyColumnPrinting();
				}
			}
			else if (currentMode instanceof visitingpatronmode
					&& (mcp.get_visitingPatronCampusUsesNcip()&& mcp.isVisitingPatronPinRequired()) )
			{
				sVisitingPin = getNcipVisitingPatronPin();
				// The PIN returned by the dialog goes into the request, even if it is empty after
				// a cancel.
				req.put(NCIPVISITINGPIN, sVisitingPin);
			}
		}

		req.put(BARCODE, sBarcode);
		// Box barcode and home location may be null when called through the three-argument
		// overload.
		req.put(BOX_BARCODE, boxBarcode);
		req.put(HOMELOC, homeloc);
		req.put("clear_checkin", clearCheckin ? "true" : "false");
		req.put("narrow_dueslips", narrowDueslips ? "true" : "false");
		req.put("gargv0", AppContext.getAppContext().getProgramMode());
        // The flag is added only when validation is disabled; otherwise the key is absent from the
        // request.
        if (bDisableBarcodeValidation) 
            req.put("no_barcode_validation", "true");
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	/**
	 * Shows a modal masked PIN prompt and returns the entered PIN, or an empty string if the
	 * dialog is not confirmed.
	 */
	private String getNcipVisitingPatronPin()
	{
		milmsgbox msgbox = new milmsgbox("Message", milmsgbox.PLAIN_DIALOG);

		iiipasswordfield PinField = null;
		// Any button action on the box triggers AppContext.updatePage.
		msgbox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0)
			{
				AppContext.updatePage();
			}
		});
		// The default button is cleared here and set to OK once the buttons exist.
		msgbox.setDefaultButton(null);
		// The same limit of 30 characters sets both the document's maximum length and the field's
		// visible width.
		int nMaxPinLen=30;// as per NCIP max Pin length
		// ++++ Name the msgbox
		milstring mstring = milstring.getInstance();
		PinField = new iiipasswordfield();
		iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
		doc.setMaxLength(30);// as per NCIP max Pin length
		PinField.setDocument(doc);
		PinField.setEchoChar('*');
		PinField.setColumns(nMaxPinLen);

		msgbox.addObjElement(PinField);
		msgbox.setTitle(mstring.getString("Visiting Patron PIN"));
		// OK is the first option button added, Cancel the second.
		JButton okButton = msgbox.addOptButton(mstring
				.getString("OK"));
		msgbox.addOptButton(mstring.getString("Cancel"));
		msgbox.setDefaultButton(okButton);
		msgbox.setInitFocusElement(PinField);
		Object ob = msgbox.showDialog(AppContext.getAppContext()
				.getMainPanel().getParentComponent());

		String sReturn = "";
		// The dialog result is unboxed to an int; 0 leads to reading the field, any other result
		// returns the empty string.
		int nReturn = (Integer) ob;
		if (nReturn == 0)
		{
			// retrieving the value passed
			char[] pin = null;
			// The password is read only when the field still has a document; otherwise pin stays
			// null and the empty string is returned.
			if (PinField.getDocument() != null)
			{
				pin = PinField.getPassword();
			}
			if (pin != null)
			{
				sReturn = new String(pin);
				if(sReturn.equals("")){
					sReturn = "          47     ";
				}
			}

		}
		return sReturn;

	}
	/**
	 * send a Request to server to scan a item barcode with POST Request
	 **/
	public Hashtable scanItemBarcodePost(String sBarcode, boolean clearCheckin)
	{
		// Same printer check and flags as scanBarcodePost, but adds "getitem" and sends no PIN,
		// box barcode, home location or validation flag.
		sockInit();
		boolean narrowDueslips = false;
		milmainpanel mmp = AppContext.getAppContext().getMainPanel();
		if (mmp instanceof milcircmainpanel)
		{
			milcircmainpanel mcp = (milcircmainpanel) mmp;
			NavMode currentMode = milcircmainpanel.getCurrentMode();
			if (currentMode instanceof CircDeskMode)
			{
				milcirccurcheckout checkOut = (milcirccurcheckout) milcircdatapanel
						.getInstance().getTab(tabpanel.CHECK_OUT);
				if (checkOut.isPrintSlip())
				{
					milprinter printer = milprinter.getReceiptPrinter();
					if (printer.isLocalPrinter())
					{
						if (printer.getPrinter().select(printer, null, true))
							PrinterPrefs.saveCurrentPrinter(printer
									.getLocalPrinter().getLogicalType(),
									printer.getLocalPrinter());
					}
					narrowDueslips = printer.isFortyColumnPrinting();
				}
			}
		}

		milproto.Request req = new milproto.Request(SCANBARCODE);
		req.put(BARCODE, sBarcode);
		req.put("getitem", "true");
		req.put("clear_checkin", clearCheckin ? "true" : "false");
		req.put("narrow_dueslips", narrowDueslips ? "true" : "false");
		req.put("gargv0", AppContext.getAppContext().getProgramMode());
		return (Hashtable) m_Milproto.sendPost(req);

	}

	public Hashtable setCheckoutMode(String checkOutMode)
	{
		// The mode alone is sent when the due-slip delivery method is NO_SLIP; otherwise the
		// due-slip field lists and printing option are added.
		sockInit();
		milproto.Request req = new milproto.Request(CHECKOUTMODE);
		req.put("mode", checkOutMode);
		// add parameters "dueslipfields" and "circ_dueslip" for Due Slip projec
		EnumDueSlip circDueSlip = DueslipDeliveryMethodsUtils.getPrintingOption();
		// if delivery method is set to no print, do nothing
		if(DueslipDeliveryMethodsUtils.getDeliveryMethod() == EnumDueSlip.NO_SLIP){
			return (Hashtable) m_Milproto.sendPost(req);
		}
		// The fixed and variable field lists for slips come from the cached login options.
		loginOptions optFile = optionscache.getInstance();
		String fixFields = optFile.getValue(OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY);
		String varFields = optFile.getValue(OptionKey.DUESLIP_VARFLDS_TO_DISPLAY);
		
		req.put("dueslip_fixflds", fixFields);
		req.put("dueslip_varflds", varFields);
		// The printing option's character code is sent as a one-character string.
		req.put("circ_dueslip", String.valueOf(circDueSlip.getCharCode()));
		
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable checkoutDonePost()
	{
		sockInit();
		milproto.Request req = new milproto.Request(CHECKOUTDONE);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable checkoutViewOnlyPost(String sRecnum)
	{
		sockInit();
		milproto.Request req = new milproto.Request(CHECKOUTVIEWONLY);
		req.put(RECNUM, sRecnum);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getwarning(String sRecnum, String sValue)
	{
		return getwarning(sRecnum, sValue, true);
	}

	
	/**
	 * Trims the value when asked, then sends it under "value" only when it is non-empty; for
	 * example "  ab " becomes "ab", while "   " trims to "" and is left out.
	 */
	public Hashtable getwarning(String sRecnum, String sValue,
		boolean bStripValueWhitespace)
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETWARNING);
		req.put(RECNUM, sRecnum);
		// With trimming off, a value of spaces is not empty and is sent as-is.
		if (bStripValueWhitespace)
			sValue = sValue.trim();
		if (sValue.equals(""))
		{
			return (Hashtable) m_Milproto.sendPost(req);
		}
		req.put("value", sValue);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * sendUnwantedInfo
	 **/
	public Hashtable sendUnwantedInfo(boolean bPcancel, boolean bPtransit,
			boolean bCancel)
	{
		// Does not call sockInit, so m_Milproto must already be set by an earlier request; the
		// three flags are sent as "true" or "false".
		milproto.Request req = new milproto.Request("getunwantedinfo");

		req.put("ptransit", String.valueOf(bPtransit));
		req.put("pcancelnotice", String.valueOf(bPcancel));
		req.put("cancelprocess", String.valueOf(bCancel));
		return (Hashtable) m_Milproto.sendPost(req);
	}
	/**
	 * sendBarcodeInfo
	 **/
	public Hashtable sendBarcodeInfo(String barcode, boolean bPrintHoldSlip)
	{
		// Also relies on an earlier sockInit. An empty barcode sets "cancelprocess" to true, and
		// both flags are put as Boolean values rather than strings.
		milproto.Request req = new milproto.Request("getitembarcode");

		req.put("barcode", barcode);
		req.put("cancelprocess", barcode.isEmpty());
		req.put("printholdslip", bPrintHoldSlip);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable sendNotExact(String sValue)
	{
		sockInit();
		milproto.Request req = new milproto.Request("notexact");
		req.put("value", sValue);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable addCheckoutMessage(String irecnum, String message)
	{
		// Relies on m_Milproto being set by an earlier call, as it does not call sockInit.
		milproto.Request req = new milproto.Request(ADDCHECKOUTMSG);
		req.put(RECNUM, irecnum);
		req.put("message", message);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable setDuedate(String sDate, String sTime, boolean bReuse,
			String[] sRecIds)
	{
		// Treats the item as not hourly.
		return setDuedate(sDate, sTime, bReuse, sRecIds, false);
	}

	public Hashtable setDuedate(String sDate, String sTime, boolean bReuse,
			String[] sRecIds, boolean bItemIsHourly)
	{
		// The request object is built before the connection is ensured; that order is harmless
		// because the request does not use the connection until sendPost.
		milproto.Request req = new milproto.Request(SETDUEDATE);
		sockInit();

		// Copy array to vector and add as a send
		Vector recids = new Vector(sRecIds.length);
		for (int i = 0; i < sRecIds.length; i++)
		{
			recids.add(sRecIds[i]);
		}

		// Reuse is coded as "y" or "n"; for example bReuse true sends "y".
		String sReuse = "";
		if (bReuse)
		{
			sReuse = "y";
		}
		else
		{
			sReuse = "n";
		}

		req.put(DATE, sDate);
		req.put("time", sTime);
		req.put("reuse", sReuse);
		req.put("recid", recids);
		// The hourly flag uses the same "y"/"n" coding.
		req.put("hourly", bItemIsHourly ? "y" : "n");

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getDetailFine(String sInvoice)
	{
		sockInit();
		milproto.Request req = new milproto.Request("getdetailfine");
		req.put("invoice", sInvoice);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * Same invoice lookup as getDetailFine, but against the checkin fine command.
	 */
	public Hashtable getCheckinDetailFine(String sInvoice)
	{
		sockInit();
		milproto.Request req = new milproto.Request("getcheckindetailfine");
		req.put("invoice", sInvoice);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getFinesPaid(String sRecnum)
	{
		sockInit();
		milproto.Request req = new milproto.Request("finespaid");
		req.put(RECNUM, sRecnum);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getSomeItemInfo(String sItemRecnum)
	{
		sockInit();
		milproto.Request req = new milproto.Request("getsomeiteminfo");
		req.put(RECNUM, sItemRecnum);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getSomePatronInfo(String sPatronRecnum)
	{
		sockInit();
		milproto.Request req = new milproto.Request("getsomepatroninfo");
		req.put(RECNUM, sPatronRecnum);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * Assume vIds has format { {sItemRecnum,sPatRecnum}, {sItemRecnum,sPatRecnum},
	 * ... }
	 **/
	public Hashtable getSomePatronItemInfo(Vector vIds)
	{
		sockInit();
		milproto.Request req = new milproto.Request("getsomepatroniteminfo");

		req.put("data", vIds);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable adjustFine(String detailFineInv,
			Vector vAmountFields, String sReason, String initials)
	{
		sockInit();
		// The adjustment request is built by newAdjustFinePaidReq and sent at once.
		return (Hashtable) m_Milproto.sendPost(newAdjustFinePaidReq(
				"adjustfine", detailFineInv, vAmountFields, sReason, initials));
	}

	public Hashtable adjustCheckinFine(String detailFineInv,
			Vector vAmountFields, String initials)
	{
		sockInit();
		// Checkin fine adjustments carry no reason, so an empty string is sent in its place.
		return (Hashtable) m_Milproto.sendPost(newAdjustFinePaidReq(
				"adjustcheckinfine", detailFineInv, vAmountFields, "", initials));
	}

	/**
	 * Builds, but does not send, a fine-adjustment request; the amounts go under numbered keys
	 * starting at 0, so two fields yield "amount0" and "amount1".
	 */
	private milproto.Request newAdjustFinePaidReq(String target,
			String detailFineInv, Vector vAmountFields, String sReason,
			String initials)
	{
		milproto.Request req = new milproto.Request(target);
		String buf = "amount";
		req.put("invoice", detailFineInv);
		req.put("reason", sReason);
		req.put("initials", initials);

		SierraAmountField amtfd;
		for (int i = 0; i < vAmountFields.size(); i++)
		{
			amtfd = (SierraAmountField) vAmountFields.elementAt(i);
			// Each field's numeric amount is sent as a decimal string; a non-SierraAmountField
			// element in the Vector fails the cast.
			req.put("amount" + i, new Long(amtfd.getAmount().valueOf())
					.toString());
		}
		return req;
	}

	public Hashtable getCheckedout()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getcheckedout");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getHolds()
	{
		sockInit();
		milproto.Request req = new milproto.Request("gethold");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getHoldPickup()
	{
		sockInit();
		milproto.Request req = new milproto.Request("holdsforpickup");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getCurrentItems()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getcurrentitems");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getFines()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getfine");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable collectFines(String invoices, String amounts,
			boolean isWaived, String initials, String paymentCode,
			String paymentNote)
	{
		sockInit();
		milproto.Request req = new milproto.Request("payfines");
		req.put("_invoice", invoices);
		req.put("amount", amounts);
		// Waiving is coded as "y" or "n".
		if (isWaived)
		{
			req.put("waive", "y");
		}
		else
		{
			req.put("waive", "n");
		}
		req.put("initials", initials);
		// A null payment code becomes a single space and a null note an empty string, so neither
		// key is ever sent with a null value.
		if (paymentCode == null)
			paymentCode = " ";
		req.put("paymentcode", paymentCode);
		if (paymentNote == null)
			paymentNote = "";
		req.put("paymentnote", paymentNote);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * This overload sends the fixed amount "-1", takes initials from the current user, and puts
	 * the combined invoice list under "_invoice".
	 */
	public Hashtable collectFines(String invoicePatAmtList, boolean isWaived,
			String paymentCode, String paymentNote)
	{
		sockInit();
		milproto.Request req = new milproto.Request("payfines");
		req.put("_invoice", invoicePatAmtList);
		req.put("amount", "-1");
		req.put("initials", user.getCurrentUser().getInitials());
		if (isWaived)
		{
			req.put("waive", "y");
		}
		else
		{
			req.put("waive", "n");
		}
		if (paymentCode == null)
			paymentCode = " ";
		req.put("paymentcode", paymentCode);
		if (paymentNote == null)
			paymentNote = "";
		req.put("paymentnote", paymentNote);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * When the 'Checked-out' list in the Dept Info screen is to include
	 * item circ records for each patron in the given list, do getListedPatron
	 * Checkouts.
	 **/
	public Hashtable getListedPatronCheckouts(Vector patrons)
	{
		sockInit();
		milproto.Request req = new milproto.Request("getlistedpatroncheckouts");

		// The whole patron Vector is sent under one key.
		req.put("patrons", patrons);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getChargeDfltLoc()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETCHARGEDFLTLOC);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable<String, Vector<String>> getOhioLinkCampus()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETOHIOLINKCAMPUS);
		// The reply is cast without checks to a map of string to string Vector.
		return (Hashtable<String, Vector<String>>) m_Milproto.sendPost(req);
	}
	
	public Hashtable<String, String> getVerifyPatron(String sCampus)
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETVERIFYPATRON);
		req.put("campus", sCampus);
		return (Hashtable<String, String>) m_Milproto.sendPost(req);
	}
	
	public Hashtable<String, String> setCampus(String sCampus, String sCheckPin)
	{
		sockInit();
		milproto.Request req = new milproto.Request(SETCAMPUS);
		// A null campus or PIN check value is left out of the request instead of being sent as
		// null.
		if(sCampus!=null){
			req.put("campus", sCampus);
		}
		if(sCheckPin!=null){
			req.put("checkpin", sCheckPin);
		}
		return (Hashtable<String, String>) m_Milproto.sendPost(req);
	}
	
	
	/**
	 * Creates a charge: GST computation is sent as "true"/"false" and the branch goes under
	 * "location".
	 */
	public Hashtable levyCharge(String reason, 
		     String amount,
		     boolean computeGST,
		     String branch)
	{
		sockInit();
		milproto.Request req = new milproto.Request("addcharge");

		req.put("reason", reason);
		req.put("amount", amount);
		req.put("computegst", computeGST ? "true" : "false");
		req.put("location", branch);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable reinstateFine(String patronNum, String oldInvoice, String chargeType, String mode, 
			String desc, String chargeLoc, String itemCharge, 
			String processingFee, String billingFee, String campus)
	{
		sockInit();
		// The command name is mixed case, unlike most others here, and all ten arguments are sent
		// under camel-case keys of the same names.
		milproto.Request req = new milproto.Request("reinstateFine");

		req.put("patronNum", patronNum);
		req.put("oldInvoice", oldInvoice);
		req.put("chargeType", chargeType);
		req.put("mode", mode);
		req.put("desc", desc);
		req.put("chargeLoc", chargeLoc);
		req.put("itemCharge", itemCharge);
		req.put("processingFee", processingFee);
		req.put("billingFee", billingFee);
		req.put("campus", campus);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable enablePrinting(int mode)
	{
		sockInit();
		milproto.Request req = new milproto.Request("enablePrinting");

		// The integer mode is sent as its decimal string, so 2 is sent as "2".
		req.put("enablePrinting", String.valueOf(mode));

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getBookings()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getbooking");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getIll()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getill");
		return (Hashtable) m_Milproto.sendPost(req);
	}

    public Hashtable getDCB()
    {
        sockInit();
        milproto.Request req = new milproto.Request("getdcb");
        return (Hashtable) m_Milproto.sendPost(req);
    }

	public Hashtable getOdues()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getodue");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getRecalls()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getrecall");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * send a Request to server to get family records gets family_recsum table
	 **/
	public Hashtable getFamilyRecs(String sRecord)
	{
		// Returns the reply only when its status is "ok"; any other status gives null.
		sockInit();
		milproto.Request req = new milproto.Request(GETFAMRECSUM);
		req.put(HIDDENRECNUM, sRecord);
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);

		// if status not 'ok', clear it
		if (!((String) ht.get("status")).equals("ok"))
		{
			return null;

		}
		return ht;
	}
	
	/**
	 * send a Request to server to link 2 family records to add family_rec record
	 **/
	public Hashtable linkFamilyRec(String sRecord1, String sRecord2)
	{
		// Goes through updateRecord, so server warnings are prompted and answered before the
		// result comes back.
		final String data[][] =
		{
			{HIDDENRECNUM1, sRecord1},
			{HIDDENRECNUM2, sRecord2}
		};
		return updateRecord(ADDFAMREC, data);
	}
	
	/**
	 * send a Request to server to unlink a family record
	 **/
	public Hashtable unlinkFamilyRec(String sRecords)
	{
		final String data[][] =
		{
			{HIDDENRECNUM, sRecords}
		};			
		// Like linkFamilyRec, this uses the warning-handling update path.
		return updateRecord(DELFAMREC, data);
	}
	
	/**
	 * send a Request to server to unlink a family group
	 **/
	public Hashtable unlinkFamilyGroup()
	{
		sockInit();
		milproto.Request req = new milproto.Request(DELFAMGROUP);
		// Sent by GET with no fields.
		return (Hashtable) m_Milproto.sendGet(req);
	}

	/**
	 * send a Request to server to get internal timestamp integer
	 **/
	public Hashtable getIntTimestamp()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETINTTIMESTAMP);
		return (Hashtable) m_Milproto.sendGet(req);
	}

	/**
	 * sendScanCheckinBarcode Request
	 **/
	public Hashtable scanCheckin(String sBarcode)
	{
		sockInit();

		milproto.Request req = new milproto.Request("scancheckin");
		req.put(BARCODE, sBarcode);
		// Checkin scans use GET and send only the barcode.
		return (Hashtable) m_Milproto.sendGet(req);
	}

	/**
	 * clearCheckinTable Request
	 **/
	public Hashtable clearCheckinTable()
	{
		sockInit();

		milproto.Request req = new milproto.Request("clearcheckintable");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * setCheckinMode Request
	 **/
	public Hashtable setCheckinMode(boolean patronPresent,
			boolean printerEnabled)
	{
		// Delegates with the unwanted and deposit-collection flags off.
		return setCheckinMode(patronPresent, printerEnabled, false);
	}

	/**
	 * setCheckinMode Request
	 **/
	public Hashtable setCheckinMode(boolean bPatronPresent,
			boolean bPrinterEnabled, boolean bUnwanted)
	{
		return setCheckinMode(bPatronPresent, bPrinterEnabled, bUnwanted, false);
	}

	/**
	 * setCheckinMode Request
	 **/
	public Hashtable setCheckinMode(boolean bPatronPresent,
			boolean bPrinterEnabled, boolean bUnwanted, boolean bDepositCol)
	{
		sockInit();

		milproto.Request req = new milproto.Request("checkinmode");

		// Printer and patron-present are sent as "yes" or "no" in both cases, while the unwanted
		// and deposit-collection keys appear only when true.
		if (bPrinterEnabled)
		{
			req.put("printer", "yes");
		}
		else
		{
			req.put("printer", "no");
		}

		if (bPatronPresent)
		{
			req.put("patronpresent", "yes");
		}
		else
		{
			req.put("patronpresent", "no");
		}
		if (bUnwanted)
		{
			req.put("unwanted", "yes");
		}
		
		if (bDepositCol) {
			req.put("depositcol", "yes");
		}
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * setCheckinNoHoldsMode Request
	 **/
	public Hashtable setCheckinNoHoldsMode(boolean bCheckinNoHolds)
	{
		sockInit();

		milproto.Request req = new milproto.Request("checkinnoholdsmode");

		// The no-holds flag is coded as "yes" or "no".
		if (bCheckinNoHolds)
		{
			req.put("checkinnoholds", "yes");
		}
		else
		{
			req.put("checkinnoholds", "no");
		}
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * sendCheckinDone Request
	 **/
	public Hashtable checkinDonePost()
	{
		sockInit();
		milproto.Request req = new milproto.Request("checkindone");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * sendSetBackdate Request
	 **/
	public Hashtable setBackdate(String sDate)
	{
		sockInit();
		milproto.Request req = new milproto.Request("setbackdate");
		req.put("date", sDate);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * sendSetCheckinFineOptions Request
	 **/
	public Hashtable setCheckinFineOptions(String sValue, String sInitials)
	{
		sockInit();
		milproto.Request req = new milproto.Request("checkinfineoptions");

		req.put("value", sValue);

		// Initials are sent only when supplied.
		if (sInitials != null)
		{
			req.put("initials", sInitials);
		}

		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * Behaves in three ways depending on action: empty joins the record ids, "updatebill" sends
	 * the action and one record id, and any other action is sent alone.
	 */
	public Hashtable getLost(List lostList, String action,
			String updateBill)
	{
		sockInit();
		milproto.Request req = new milproto.Request(LOSTBOOKS);

		// if action is blank when you call first to check what to do
		if (action.equals(""))
		{
			// join the recids of the lostList, separated by '|'
			String lostitems = "";
			int i;
			// Ids are joined with "|"; ["10","11"] gives "10|11" and an empty list gives "".
			for (i = 0; i < lostList.size(); i++)
			{
				if (i != 0)
					lostitems += "|";
				lostitems += (String) lostList.get(i);
			}
			// After the loop i equals the list size, so a single id gets a trailing separator:
			// ["10"] gives "10|".
			if (i == 1)
				lostitems += "|";
			req.put("recids", lostitems);
		}
		else if (action.equals("updatebill"))
		{
			req.put("action", action);
			req.put("recid", updateBill);
		}
		else
		{
			req.put("action", action);
		}

		return (Hashtable) m_Milproto.sendPost(req);

	}

	/**
	 * changeStatusToDamaged for the lostbook called recid
	 **/
	public Hashtable changeStatusToDamaged(String recid)
	{
		sockInit();
		milproto.Request req = new milproto.Request(CHANGESTATUS);

		req.put("recid", recid);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getDamaged(List damagedList)
	{
		sockInit();
		milproto.Request req = new milproto.Request(DAMAGEDBOOKS);

		String damageditems = "";
		int i;
		// Same joining as getLost: ["10","11"] gives "10|11", ["10"] gives "10|", and an empty
		// list gives "".
		for (i = 0; i < damagedList.size(); i++)
		{
			if (i != 0)
				damageditems += "|";
			damageditems += (String) damagedList.get(i);
		}
		if (i == 1)
			damageditems += "|";
		req.put("recids", damageditems);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getInnReach()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETINNREACH);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable<String, Object> deleteInnReach(String srecid)
	{
		sockInit();
		milproto.Request req = new milproto.Request(DELINNREACH);
		req.put("recid", srecid);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable<String, Object> insertBarcode(String srecid, String sbarcode, boolean bPrintHoldSlip)
	{
		sockInit();
		milproto.Request req = new milproto.Request(INSERTBARCODE);
		req.put("recid", srecid);
		req.put("barcode", sbarcode);
		// The hold-slip flag is sent as a string here, whereas sendBarcodeInfo puts a Boolean.
		req.put("printholdslip", bPrintHoldSlip ? "true": "false");
		
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable removeClaimsReturnedNotes(boolean b)
	{
		sockInit();

		milproto.Request req = new milproto.Request(REMOVECLRETNOTES);

		req.put("value", b ? "true" : "false");
		// Sent by GET with the flag as "true" or "false".
		return (Hashtable) m_Milproto.sendGet(req);
	}

	/**
	 * sendCheckinFlush
	 **/
	public Hashtable doCheckinFlush()
	{
		sockInit();
		milproto.Request req = new milproto.Request("checkinflush");

		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getCheckedInItems(boolean circdeskCheckin)
	{
		sockInit();

		milproto.Request req = new milproto.Request("getcheckedinitems");
		// The key is present only for circulation desk checkin; otherwise it is left out.
		if (circdeskCheckin)
		{
			req.put("circdeskCheckin", "yes");
		}

		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * disassociateItemFromBox
	 **/
	public Hashtable disassociateItemFromBox(int row)
	{
		sockInit();

		// send a message to the server
		milproto.Request req = new milproto.Request("disassociateitemfrombox");
		// The table row index is sent as a decimal string.
		req.put("row", String.valueOf(row));

		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * displayItemsInBox
	 **/
	public Hashtable displayItemsInBox(List<TransitBoxItem> items,
			String boxBarcode, String destloc)
	{
		sockInit();

		// send a message to the server
		StringBuffer itemList = new StringBuffer();
		Iterator it = items.iterator();
		while (it.hasNext())
		{
			TransitBoxItem item = (TransitBoxItem) it.next();
			RecordKey itemKey = item.getItemRecordKey();
			itemList.append(itemKey.getRecordNumber());
			itemList.append("|");
		}
		
		milproto.Request req = new milproto.Request("displayitemsinbox");
		req.put("items", itemList.toString());
		req.put(BOX_BARCODE, boxBarcode);
		req.put("destloc", destloc);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * sendItemSummary
	 **/
	public Hashtable getItemSummary(String sBibRecnum)
	{
		sockInit();

		milproto.Request req = new milproto.Request("getitemsum");

		req.put(RECNUM, sBibRecnum);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * setBatchCheckinMode Request
	 **/
	public Hashtable setBatchCheckinMode(String batch)
	{
		sockInit();

		milproto.Request req = new milproto.Request("setbatchcheckinmode");

		req.put("batch", batch);

		return (Hashtable) m_Milproto.sendPost(req);
	}

	// //////////////////////////////////////////////////////////////////////
	// The "place hold" screen has the ability to display UIPs
	// temporarily by potential hold recipient. This requires
	// a saved list of displayed records (which potential hold
	// recipients). This list is saved in a table called hold_sum.
	// The hold_sum table must be cleared in various places in the
	// application,
	// // //
	/**
	 * Clear all records for this user in the hold_sum table.
	 **/
	public Hashtable clearHoldSum()
	{
		sockInit();

		// With no fields, the server clears every hold_sum row for this user.
		milproto.Request req = new milproto.Request("clearholdsum");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * Clear selected records for this user in the hold_sum table.
	 * 
	 * This function will be needed when an authorization-failure box appears. If
	 * the system is in hold placement mode when this message box comes up, the
	 * program will not want to clear the hold_sum table. Instead, it will clear
	 * only selected records, for example PatronRecFields, and other
	 * UserDefinedPatronRec tables.
	 * 
	 * Also if "Clear List" is selected in the Potential Recipients box, remove
	 * only literal potential hold recipients.
	 * 
	 * Some new records can be added to the hold_sum table in response to an
	 * authorization failure. For example, if a patron is blocked, information
	 * about that patron would be added to the hold sum table.
	 **/
	public Hashtable clearHoldSum(String sRectypes, boolean bKeepNewrecs)
	{
		sockInit();

		// Same command as the no-argument form; the record types and keep flag limit what is
		// cleared.
		milproto.Request req = new milproto.Request("clearholdsum");

		req.put(RECTYPES, sRectypes);
		req.put(KEEPNEWRECS, String.valueOf(bKeepNewrecs));
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * 
	 * This is to set place hold mode.
	 * **/
	public Hashtable setPlaceHoldMode()
	{
		sockInit();

		milproto.Request req = new milproto.Request("placeholdmode");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable removeHolds(String sRecord)
	{
		final String data[][] =
		{
			{RECNUM, sRecord}
		};
		// Uses the warning-handling update path, so a server warning is prompted before the holds
		// are removed.
		return updateRecord(REMOVEHOLDS, data);
	}

	public Hashtable removeBookings(String sRecord)
	{
		final String data[][] =
		{
			{RECNUM, sRecord}
		};
		return updateRecord(REMOVEBOOKINGS, data);
	}

	/**
	 * The request to open a separate window (with Inline HTML applet) for editing/creating a BIB/ITEM record. This particular Request does not take any argument.
	 **/

	public Hashtable editRecord()
	{
		sockInit();
		milproto.Request req = new milproto.Request("editrecord");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable updateRecord(String target, String data[][])
	{
		// Every updateRecord overload ends in updateRecordNoSync, with null values sent and no
		// message list unless supplied.
		return updateRecord(target, data, false, null);
	}

	public Hashtable updateRecord(String target, String data[][],
			boolean skipNullData)
	{
		return updateRecord(target, data, skipNullData, null);
	}

	public Hashtable updateRecord(String target, String data[][],
			Vector messages)
	{
		return updateRecord(target, data, false, messages);
	}

	public Hashtable updateRecord(String target, String data[][],
			boolean skipNullData, Vector messages)
	{
		return updateRecordNoSync(target, data, skipNullData, messages);
	}

	public Hashtable updateRecordNoSync(String target,
			String data[][] , boolean skipNullData)
	{
		return updateRecordNoSync(target, data, skipNullData, null);
	}

	public Hashtable updateRecordNoSync(String target,
			String data[][] , List<mesglist> warningMasseges,boolean bShowIndividualPromptMsgs)
	{
	    // Keeps null values and passes no persistent-message list, but lets the caller collect
	    // warnings and turn prompting off.
	    return updateRecordNoSync(target, data, false, null,warningMasseges,bShowIndividualPromptMsgs);
	}
	public Hashtable updateRecordNoSync(String target,
			String data[][], boolean skipNullData, Vector messages)
	{
		// By default prompts are shown and no warnings are collected.
		return updateRecordNoSync(target, data, skipNullData, messages,null, true);
	}

	/**
	 * Sends the pairs, then loops while the reply status is "warning": each warning is recorded,
	 * reused or prompted, and the request is resent with the answered messages until another
	 * status comes back.
	 */
	public Hashtable updateRecordNoSync(String target,
			String data[][], boolean skipNullData, Vector messages, List<mesglist> warningMessages,boolean bShowIndividualPromptMsgs)
	{
		// The busy cursor stays on for the whole exchange and is cleared just before returning.
		milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
		// This operation could take a while, so change the cursor
		mainPanel.busyCursor();

		sockInit();
		milproto.Request req = new milproto.Request(target);

		// add data
		int pairCnt = data.length;
		for (int i = 0; i < pairCnt; i++)
		{
			// With skipNullData true, a null value is dropped; {{"a","1"},{"b",null}} sends only
			// "a".
			if (skipNullData == false || data[i][1] != null)
				req.put(data[i][0], data[i][1]);
		}
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
		String sStatus;

		// Handle warning mesglists. Loop to handle chain reaction where one warning
		// leads to another
		for (;;)
		{
			sStatus = (String) ht.get("status");
			// Any status other than "warning", including a missing "ok", ends the loop and returns
			// that reply.
			if (sStatus.compareTo("warning") != 0)
				break;
			Vector v = (Vector) ht.get("mesglist");
			// A warning without a message list is logged and returned as-is to avoid resending
			// forever.
			if (v == null)
			{
				iiilog.sysprint(this, "response to " + "target=" + target + " "
						+ "invalid, " + "status=warning;mesglist=null");
				break; // emergency exit
			}
			int cnt = v.size();
			for (int i = 0; i < cnt; i++)
			{
				boolean found = false;
				mesglist m = (mesglist) v.elementAt(i);
				if(warningMessages!=null){
					// Every warning seen, across all rounds, is added to the caller's list when
					// one is given.
					warningMessages.add(m);
				}
				// Persistent messages are matched by ID against the caller's list so an earlier
				// answer can be reused instead of asking again.
				if (m.isPersistent())
				{
					if (messages != null)
					{
						for (int j = 0; j < messages.size(); j++)
						{
							mesglist prevMsg = (mesglist) messages.elementAt(j);
							if (prevMsg.getID() == m.getID())
							{
								// The earlier message, with its stored answer, replaces the new
								// one in the list sent back to the server.
								m = prevMsg;
								v.setElementAt(prevMsg, i);
								found = true;
								break;
							}
						}
						if (!found)
						{
							// A first-time persistent message is remembered for later calls with
							// the same list.
							messages.add(m);
						}
					}
				}

				// Ask user to respond to this message
				mainPanel.busyCursor();
				// A reused message is prompted again only when its type is "OVERRIDE"; new
				// messages are always prompted unless individual prompts are off.
				if (!found || m.getType().equals("OVERRIDE"))
				{
					if(bShowIndividualPromptMsgs){
						// Renewal warnings are prompted with the extra argument -2; other targets
						// use the one-argument form.
						if(RENEWITEM.equals(target)){
							m.promptMessage(mainPanel, -2);
						}else{
							m.promptMessage(mainPanel);
						}
					}
					
				}
				// The cursor is made normal around each prompt; the outer busy cursor is then
				// restored on the next prompt or reset at the end.
				mainPanel.unbusyCursor();

				// Now deal with the user's response. If canContinue() returns
				// false, then break out of inner for loop (over mesglists)
				if (!m.canContinue())
				{
					break;
				}

			} // end i, loop over each mesglist

			// Rebuild the request with the same data for the next round
			req = new milproto.Request(target);
			for (int i = 0; i < pairCnt; i++)
			{
				req.put(data[i][0], data[i][1]);
			}

			// The answered messages travel with the resent request so the server can act on the
			// user's responses.
			req.setMessageList(v);
			// Send the return information to the server
			ht = (Hashtable) m_Milproto.sendPost(req);

		}
		mainPanel.unbusyCursor();
		return ht;
	}

	public Hashtable renewItem(String sName, String sValue, String sDueDate,
			Vector messages)
	{
		// The caller names the first field; the due date goes under "date".
		final String data[][] =
		{
			{sName, sValue},
			{DATE, sDueDate}
		};
		// Uses the warning loop with the caller's persistent-message list, and the renew target
		// selects the -2 prompt form.
		return updateRecordNoSync(RENEWITEM, data, false, messages);
	}

	public Hashtable setRenewMode()
	{
		sockInit();
		milproto.Request req = new milproto.Request(RENEWMODE);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable renewDonePost()
	{
		sockInit();
		milproto.Request req = new milproto.Request(RENEWDONE);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable claimReturned(String sName, String sValue, String ddate,
			Vector messages)
	{
		final String data[][] =
		{
			{sName, sValue},
			{DUEDATE, ddate}
		};
		// Passing messages lets persistent warnings answered earlier be reused instead of asking
		// the user again.
		return updateRecord(CLAIMRETURNED, data, messages);
	}

	/**
	 * Sends the new date together with the hidden record number through the warning-handling path.
	 */
	public Hashtable alterDueDate(String sDate, String sRecId)
	{
		final String data[][] =
		{
			{DATE, sDate},
			{HIDDENRECNUM, sRecId}
		};
		return updateRecord(ALTERDUEDATE, data);
	}

	/**
	 * view the expired holds
	 **/
	public Hashtable viewExpiredHolds(String sClearChoice, String sLimitedLoc)
	{
		// A null location returns null without contacting the server.
		if (sLimitedLoc == null)
			return null;
		final String data[][] =
		{
			{CHOICE, sClearChoice},
			{"limloc", sLimitedLoc},
		};
		// Goes through the warning loop before showing the holds.
		return updateRecord(VIEWEXPIREDHOLDS, data);
	}
	
	/**
	 * clear the expired holds
	 **/
	public Hashtable clearExpiredHolds(String sClearChoice, String sLimitedLoc)
	{
		if (sLimitedLoc == null)
			return null;
		final String data[][] =
		{
			{"choice", sClearChoice},
			{"limloc", sLimitedLoc},
		};
		return updateRecord(CLEAREXPIREDHOLDS, data);
	}

	/**
	 * outstanding holds infor
	 **/
	public Hashtable viewOutstdHolds(String sLimitedLoc, String sHoldDate,
			int nStart, int nEntries,
			String sSortKey, String sSortOrder, String sState, String sSearchStr)
	{
		// A null location or hold date returns null before any request is built.
		if (sLimitedLoc == null)
			return null;
		if (sHoldDate == null)
			return null;

		sockInit();
		milproto.Request req = new milproto.Request(OUTSTANDINGHOLDS);
		req.put("limloc", sLimitedLoc);
		req.put("holddate", sHoldDate);
		// Paging values are sent as decimal strings; nStart 20 becomes "20".
		req.put(START, "" + nStart);
		req.put(ENTRIES, "" + nEntries);
		req.put("sort_key", sSortKey);
		req.put("sort_order", sSortOrder);
		req.put("state", sState);
		req.put("search_str", sSearchStr);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	/**
	 * The use-count methods below each send a bare command to enter or leave a counting mode.
	 */
	public Hashtable setUseCountMode()
	{
		sockInit();
		milproto.Request req = new milproto.Request(USECOUNT);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable setUseCountPatronMode()
	{
		sockInit();
		milproto.Request req = new milproto.Request(USECOUNTPATRON);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable setUseCountXferMode()
	{
		sockInit();
		milproto.Request req = new milproto.Request(USECOUNTXFER);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable setUseCountModeDone()
	{
		sockInit();
		milproto.Request req = new milproto.Request(USECOUNTDONE);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable setUseCountIncrementField(String sFixNumStr)
	{
		sockInit();
		milproto.Request req = new milproto.Request(USECOUNTINCREMENTFLD);
		req.put(USECOUNT_FIXNUM,sFixNumStr);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public  Hashtable getCurrentUseCounts()
	{
		sockInit();
		milproto.Request req = new milproto.Request("getcurrentusecounts");
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	/**
	 * patron blocked
	 **/
	public Hashtable patronBlocked(String precid,String sAction)
	{
	    return patronBlocked(precid, sAction, false);
	}
	/**
	 * patron blocked
	 **/
	public Hashtable patronBlocked(String precid,String sAction, boolean bShowIndividualPromptMsgs)
    {
        return patronBlocked(precid, sAction, null,bShowIndividualPromptMsgs);
    }
	/**
	 * patron blocked
	 **/
	public Hashtable patronBlocked(String precid,String sAction,List<mesglist> warningMessages,boolean bShowIndividualPromptMsgs)
    {
        // A null patron id returns null without any request.
        if(precid ==null ) {
            return null;
        }
        final String data[][] =
        {
            {"patron", precid},
            {ACTION, sAction}
        };
        // Goes through the warning loop, so warning rounds still repeat while the status is
        // "warning" even with prompts off.
        return updateRecordNoSync(PATRONBLOCKED, data,warningMessages,bShowIndividualPromptMsgs);
        
    }
	
	
	public Hashtable getDefaultBookToDate(String patronRecId, String itemRecId, String bookFrom)
	{
		sockInit();
		milproto.Request req = new milproto.Request(DEFAULTBOOKTODATE);
		req.put("precid", patronRecId);
		req.put("irecid", itemRecId);
		req.put("bookfrom", bookFrom);
		// Patron id, item id and start date go by GET; the server's reply carries the default end
		// date.
		return (Hashtable) m_Milproto.sendGet(req);
	}
	
	public Hashtable setCourseReservesMode()
	{
		sockInit();
		milproto.Request req = new milproto.Request(COURSERESERVESMODE);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable enterShipShelfMode()
	{
		sockInit();
		milproto.Request req = new milproto.Request(SHIPSHELFMODE);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable getShipshelfReceiveResults()
	{
		sockInit();
		milproto.Request req = new milproto.Request(SHIPSHELFRECVRESULTS);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable shipShelfManage()
	{
		sockInit();
		milproto.Request req = new milproto.Request(SHIPSHELFMANAGE);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable regenerateShipShelfLabel(String precid, String irecid, String shipToLoc)
	{
		sockInit();
		milproto.Request req = new milproto.Request(SHIPSHELFREGENLABEL);
		req.put("precid", precid);
		req.put("irecid", irecid);
		req.put("shiptoloc", shipToLoc);
		
		return (Hashtable) m_Milproto.sendGet(req);
	}
	
	public Hashtable shipshelfChangeDuedate(String irecid, Calendar duedate)
	{
		sockInit();
		milproto.Request req = new milproto.Request(SHIPSHELFCHGDUEDATE);
		req.put("irecid", irecid);
		// The Calendar is converted to the dense time text that the server expects before sending.
		req.put("duedate", datefield.calendarToMilDenseTime(duedate));
		
		return (Hashtable) m_Milproto.sendGet(req);
	}

	public Hashtable hrnoticesStalenessCheck()
	{
		sockInit();
		milproto.Request req = new milproto.Request(HRNOTICESSTALENESSCHK);
		return (Hashtable) m_Milproto.sendGet(req);
	}

	public Hashtable hrnoticesPrep(String function)
	{
		sockInit();
		milproto.Request req = new milproto.Request(HRNOTICESPREP);
		req.put("function", function);
		return (Hashtable) m_Milproto.sendGet(req);
	}

	public Hashtable hrnoticesGetLocations()
	{
		sockInit();
		milproto.Request req = new milproto.Request(HRNOTICESGETLOCS);
		return (Hashtable) m_Milproto.sendGet(req);
	}

	/**
	 * Requests a page of rows: start index and row count go as decimal strings.
	 */
	public Hashtable hrnoticesTableFill(int start, int nbrRows)
	{
		sockInit();
		milproto.Request req = new milproto.Request(HRNOTICESTABLEFILL);
		req.put(START, String.valueOf(start));
		req.put("numlines", String.valueOf(nbrRows));
		return (Hashtable) m_Milproto.sendGet(req);
	}

	public Hashtable hrnoticesSearch(String location, String homeroom, boolean
		allLocations, boolean allHomerooms)
	{
		sockInit();
		milproto.Request req = new milproto.Request(HRNOTICESSEARCH);
		req.put("location", location);
		req.put("homeroom", homeroom);
		// Both "all" flags are coded as "true" or "false".
		req.put("all_locations", allLocations ? "true" : "false");
		req.put("all_homerooms", allHomerooms ? "true" : "false");
		return (Hashtable) m_Milproto.sendPost(req);
	}

	public Hashtable getCircText(int line)
	{
		sockInit();
		milproto.Request req = new milproto.Request(GETCIRCTEXT);
		// The text number is sent as its decimal string.
		req.put("textnbr", String.valueOf(line));
		return (Hashtable) m_Milproto.sendGet(req);
	}

	/**
	 * send a Request to server to validate the branch code
	 **/
	public Hashtable validBranch(String branch)
	{
		sockInit();
		milproto.Request req = new milproto.Request(VALIDBRANCH);
		req.put("branch", branch);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public boolean hasLibpriority()
	{		
		sockInit();
		milproto.Request req = new milproto.Request(HASLIBPRIORITY);
		Map response = m_Milproto.sendGet(req);
		// A missing reply or key yields false, and only the exact string "true" yields true, so
		// "TRUE" gives false.
		if (response == null || response.get("libpriority") == null)
			return false;
		
		return response.get("libpriority").equals("true") ? true : false;
	}
	
	public boolean hasFamilyRecords()
	{	
		sockInit();
		milproto.Request req = new milproto.Request(HASFAMILYRECORDS);
		// Same rule as hasLibpriority, applied to the "family_records" key.
		Map response = m_Milproto.sendGet(req);
		if (response == null || response.get("family_records") == null)
			return false;
		return response.get("family_records").equals("true") ? true : false;
	}
	
	public boolean warnCurRentalNotTouched()
	{	
		sockInit();
		milproto.Request req = new milproto.Request(WARNCURRENTALNOTTOUCHED);

		// Sent by POST and read from the "value" key; a missing reply or value gives false.
		Map response = m_Milproto.sendPost(req);
		if (response == null)
			return false;
		String value = (String) response.get("value");		
		return ((value != null && value.equals("true")) ? true : false);
	}
	
	public Hashtable proceedWithScanBarcode(boolean proceed)
	{
		sockInit();
		milproto.Request req = new milproto.Request(PROCEEDWITHSCANBARCODE);
		// The choice is coded as "yes" or "no".
		req.put("value", proceed ? "yes" : "no");		
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable setDCBAgency(String sAgency)
	    {
	        sockInit();
	        milproto.Request req = new milproto.Request(IRDCB_LOGIN_AGENCY);
	        req.put("dcb_login_agency", sAgency);
	        return (Hashtable) m_Milproto.sendPost(req);
	    }

	public Hashtable setDCBCheckinMode(milmainpanel.NavModeImpl currentMode)
    {
        sockInit();
        milproto.Request req = new milproto.Request(IRDCB_CHECKIN_MODE);
        // Virtual checkin also narrows the bib panel to patron records before sending.
        if (currentMode instanceof DCBVirtualCheckinMode) {
            milmainpanel mmp = AppContext.getAppContext().getMainPanel();
            if (mmp instanceof milcircmainpanel)
                ((milcircmainpanel)mmp).getBibPanel().setRectypes(new RecordType[] { RecordType.PATRON });
            req.put("dcb_checkin_mode", DCB_VIRTUAL_CHECKIN);
        } else if (currentMode instanceof DCBRealCheckinMode) {
            req.put("dcb_checkin_mode", DCB_REAL_CHECKIN);
        } else {
            // Any other mode throws IllegalArgumentException before a request is sent.
            throw new IllegalArgumentException("Unknow checkin mode requested");
        }
        return (Hashtable) m_Milproto.sendPost(req);
    }

	public Hashtable getDCBAgencies()
	    {
	        sockInit();
	        milproto.Request req = new milproto.Request(IRDCB_LOCAL_AGENCY_LIST);
	        return (Hashtable) m_Milproto.sendPost(req);
	    }

	public Hashtable getReviewFiles()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GET_REVIEW_FILES);
		return (Hashtable) m_Milproto.sendGet(req);				
	}	
		
	public Vector getRdyFiles()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GET_RDY_FILES);
		// Returns the Vector under "value" when status is "ok"; a missing status is logged and
		// gives null, as does any other status.
		Map response = m_Milproto.sendGet(req);
		String status = (String) response.get("status");
		if (status == null) {
			iiilog.sysprint("getRdyFiles():null status returned from server");
			return null;
		}
		if (status.equals("ok"))
			return (Vector) response.get("value");
		else
			return null;				
	}

    public Vector getCircbatchFiles()
    {
        sockInit();
        milproto.Request req = new milproto.Request(GET_CIRCBATCH_FILES);
        // Same status handling as getRdyFiles.
        Map response = m_Milproto.sendGet(req);
        String status = (String) response.get("status");
        if (status == null) {
            iiilog.sysprint("getCircbatchFiles():null status returned from server");
            return null;
        }
        if (status.equals("ok"))
            return (Vector) response.get("value");
        else
            return null;				
    }

    public Vector getContentOfCircbatchFile(String filename)
    {
        sockInit();
        milproto.Request req = new milproto.Request(GET_CIRC_BATCH_CONTENT);
        req.put("circbatch_file", filename);
        // The file name goes under "circbatch_file"; the reply is handled like getRdyFiles.
        Map response = m_Milproto.sendGet(req);
        String status = (String) response.get("status");
        if (status == null) {
            iiilog.sysprint("getContentOfCircbatchFile():null status returned from server");
            return null;
        }
        if (status.equals("ok"))
            return (Vector) response.get("value");
        else
            return null;				
    }

    public String deleteCircbatchFile(String filename)
    {
        sockInit();
        milproto.Request req = new milproto.Request(DELETE_CIRCBATCH_FILE);
        req.put("file", filename);
        // Returns the status string itself, so callers must compare it; a missing status is logged
        // and returns null.
        Map response = m_Milproto.sendGet(req);
        String status = (String) response.get("status");
        if (status == null) {
            iiilog.sysprint("deleteCircbatchFile():null status returned from server");
            return null;
        }
        return status;				
    }

	public Hashtable processCircBatch(
							boolean assessFines, 
							boolean processHolds, 
							boolean waiveBills)
	{
		sockInit();
		milproto.Request req = new milproto.Request(PROCESS_CIRC_BATCH);
		// Each of the three flags is sent as "true" or "false" by GET.
		if(assessFines)
			req.put("assess_fines","true");
		else
			req.put("assess_fines","false");
		if(processHolds)
			req.put("process_holds","true");
		else
			req.put("process_holds","false");
		if(waiveBills)
			req.put("waive_billed_item_charges","true");
		else
			req.put("waive_billed_item_charges","false");
		Hashtable response = (Hashtable) m_Milproto.sendGet(req);
		return response;				
	}

	public int circbatchLogFileExists()
	{
		sockInit();
		milproto.Request req = new milproto.Request(CIRC_BATCH_LOG_EXISTS);
		Map response = m_Milproto.sendGet(req);
		// The "value" text is parsed as an int; a missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		String value = (String) response.get("value");
		return Integer.parseInt(value);
	}

	public Map getPaymentTypeList()
	{
		sockInit();
		milproto.Request req = new milproto.Request("milstdprotogetpaymenttypes");
		// The raw reply map is returned with no cast or checks.
		return  m_Milproto.sendGet(req);				
	}

	public Hashtable setGalicCheckoutInfo(
						String sPatronID, 
						String sTrackingNumber,
						int nNonCirculatingItems)
	{
		sockInit();
		milproto.Request req = new milproto.Request(SET_GALIC_CHECKOUT_INFO);
		req.put(PATRON, sPatronID);
		req.put(TRACKING_NUMBER, sTrackingNumber);
		// The item count is put as an int rather than a string.
		req.put(NON_CIRCULATING_ITEMS, nNonCirculatingItems);
		return (Hashtable) m_Milproto.sendGet(req);
	}

	public Hashtable printGalicMailingLabel(
						String sPatronID,
						int nCheckedOutItems,
						Vector barcodeVector,
						Vector duedateVector)
	{
		String sItemList = "";

		sockInit();
		milproto.Request req = new milproto.Request(PRINT_GALIC_MAILING_LABEL);
		req.put(PATRON, sPatronID);
		req.put(CHECKED_OUT_ITEMS, nCheckedOutItems);
		
		// Builds "barcode:duedate" pairs joined by commas with no trailing comma; barcodes A and B
		// with dates d1 and d2 give "A:d1,B:d2". duedateVector must hold at least as many entries
		// as barcodeVector.
		for(int index = 0; index < barcodeVector.size(); index++) {
			sItemList += barcodeVector.elementAt(index) + ":" + 
				duedateVector.elementAt(index);
			if(index+1 < barcodeVector.size())
				sItemList += ",";
		}
		req.put(ITEMLIST, sItemList);

		Hashtable h = (Hashtable) m_Milproto.sendGet(req);
		return h;
        }

	public String getGalicPostalRegisterCount()
	{
		sockInit();
		milproto.Request req = new milproto.Request(GET_GALIC_POSTAL_REGISTER_COUNT);
		Hashtable h = (Hashtable) m_Milproto.sendGet(req);
		// A missing count is reported as "0".
		String sCount = (String) h.get(COUNT);
		// return a count of 0 instead of null when no count is returned
		return (sCount!=null) ? sCount : "0";
	}

	public Hashtable printGalicPostalRegister()
	{
		sockInit();
		milproto.Request req = new milproto.Request(PRINT_GALIC_POSTAL_REGISTER);
		Hashtable h = (Hashtable) m_Milproto.sendGet(req);
		return h;
	}

	public Hashtable clearGalicPostalRegister()
	{
		sockInit();
		milproto.Request req = new milproto.Request(CLEAR_GALIC_POSTAL_REGISTER);
		Hashtable h = (Hashtable) m_Milproto.sendGet(req);
		return h;
	}

	public Hashtable hrnoticesCheckSharedMemory()
	{
		sockInit();
		milproto.Request req = new milproto.Request(CHECK_SHARED_MEMORY);
		return (Hashtable) m_Milproto.sendGet(req);
	}
    
	public Hashtable importBlocksFile(String type, String file)
	{
		sockInit();
		milproto.Request req = new milproto.Request(IMPORT_BLOCKS_FILE);
		req.put("type", type);
		req.put("file", file);
		return (Hashtable) m_Milproto.sendGet(req);
	}
	
	public Hashtable illInsertBarcode(String iRecNum, boolean replaceExisting, String barcode)
	{
		sockInit();
		milproto.Request req = new milproto.Request(ILL_INSERT_BARCODE);
		req.put(ITEM_REC_NUM, iRecNum);
		req.put(BARCODE, barcode);
		
		// Replacement is coded as "y" or "n".
		if (replaceExisting)
			req.put(IS_REPLACING, "y");
		else
			req.put(IS_REPLACING, "n");
		
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	public Hashtable getPatronSignature(String precid)
	{
		sockInit();
		milproto.Request req = new milproto.Request(GET_PATRON_SIGNATURE);
		req.put(PATRON, precid);
		
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/**
	 * Parses a due date shown on screen into a Date, using the environment's date order, or
	 * month-day-year when none is set; returns null when the text does not match.
	 */
	Date parseDueDate(String sDate)
	{
		DateFormat formatter;
		envvariables envvar = new envvariables();
		String m_sDateFmt = envvar.getDateFmt();
		
		if(m_sDateFmt==null){
			// assumes mdy and 12hr
			formatter = new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.ENGLISH);
		}else{
			// The first three letters of the date format choose the field order: "dmy" builds "dd
			// MMM yyyy hh:mma".
			StringBuilder sb = new StringBuilder();

			Map<Character, String> fmtMap = new HashMap();
			fmtMap.put('m', "MMM");
			fmtMap.put('d', "dd");
			fmtMap.put('y', "yyyy");
			
			sb.append(fmtMap.get(m_sDateFmt.charAt(0)));
			sb.append(" ");
			sb.append(fmtMap.get(m_sDateFmt.charAt(1)));
			sb.append(" ");
			sb.append(fmtMap.get(m_sDateFmt.charAt(2)));
			sb.append(" hh:mma");

			formatter = new SimpleDateFormat(sb.toString(), Locale.ENGLISH);
		}
		
		// "MMM dd yyyy" text is 3+1+2+1+4 = 11 characters, so any date without a time falls here
		// and is given 04:00AM.
		if(sDate.length() <=11){
			// date without time - assume 4AM
			sDate = sDate + " 04:00AM";
		}else if(IIIDateFormat.getDefaultShowTZ()){
			// parse the time in the client timezone
			formatter.setTimeZone(IIIDateFormat.getDefaultClientTZ());
		}
		try
		{
			return formatter.parse(sDate);
		}
		catch (ParseException e)
		{
			// string does not match the date format
			return null;
		}
	}

	/**
	 * Flattens the slip list into keys numbered from 0, such as "itemBarcode0" and "duedate0",
	 * then adds "slip_count"; the reply map is returned without a cast.
	 */
	public Map getDueslipData(List dueslipDataList, RecordID precid)
	{
		sockInit();
		milproto.Request req = new milproto.Request(GET_DUESLIP_DATA);
		req.put("precid",precid.toString());
		// Format of dueslipDataList is a list of 
		// DueSlipData objects for each item
		int i = 0;
		for(Object data : dueslipDataList) {
			DueSlip.DueSlipData dueslip = (DueSlip.DueSlipData)data;
			req.put("itemBarcode" + i, dueslip.getItemBarcode());
			req.put("deliveryStop" + i, dueslip.getDeliveryStop());
			req.put("desensitizationStatus" + i,dueslip.getDesensitizationStatus());
			String dueDateStr = dueslip.getDueDate();

			// MySelfCheck sends the due date unconverted
			if (!(AppContext.getAppContext().getApp() instanceof MySelfCheckApp))
			{
				// else for milcirc...
				Date dueDate = parseDueDate(dueslip.getDueDate());
				if (dueDate != null)
				{
					// The Date's milliseconds are divided by 1000 into whole seconds, so 90500 ms
					// becomes 90.
					MilDenseTimestamp mtDueDate = new MilDenseTimestamp(dueDate.getTime() / 1000);
					dueDateStr = mtDueDate.toString();
				}
			}
			req.put("duedate" + i, dueDateStr);
			req.put("dueslipData" + i, dueslip.getDueSlipData());
			req.put("status" + i,dueslip.getStatus());
			req.put("title" + i,dueslip.getTitle());
			req.put("irecid" + i,dueslip.getItemRecordID().toString());
			i++;
		}
		// The count equals the number of slips processed; an empty list sends 0.
		req.put("slip_count", i);
		return m_Milproto.sendPost(req);
	}
    
	public Hashtable printDueslip(List dueslipDataList, RecordID precid, String templateName, String disposition)
	{
		// Leaves the print format and email address null.
		return printDueslip(dueslipDataList, precid, templateName, disposition, null, null);
	}
	
	/**
	 * Same per-slip keys and due-date conversion as getDueslipData, plus template, disposition,
	 * format and email address.
	 */
	public Hashtable printDueslip(List dueslipDataList, RecordID precid, String templateName, String disposition, String printFormat, String emailAddr)
	{
		sockInit();
		milproto.Request req = new milproto.Request(PRINT_DUE_SLIP);
		req.put("precid",precid.toString());
		req.put("template_name", templateName);
		req.put("disposition", disposition);
		req.put("format", printFormat);
		req.put("email_addr", emailAddr);
		// Format of dueslipDataList is a list of 
		// DueSlipData objects for each item
		int i = 0;
		for(Object data : dueslipDataList) {
			DueSlip.DueSlipData dueslip = (DueSlip.DueSlipData)data;
			req.put("itemBarcode" + i, dueslip.getItemBarcode());

			req.put("deliveryStop" + i, dueslip.getDeliveryStop());
			req.put("desensitizationStatus" + i,dueslip.getDesensitizationStatus());
			String dueDateStr = dueslip.getDueDate();

			// MySelfCheck sends the due date unconverted
			if (!(AppContext.getAppContext().getApp() instanceof MySelfCheckApp))
			{
				// else for milcirc...
				Date dueDate = parseDueDate(dueslip.getDueDate());
				if (dueDate != null)
				{
					MilDenseTimestamp mtDueDate = new MilDenseTimestamp(dueDate.getTime() / 1000);
					dueDateStr = mtDueDate.toString();
				}
			}
			req.put("duedate" + i, dueDateStr);
			req.put("dueslipData" + i, dueslip.getDueSlipData());
			req.put("status" + i,dueslip.getStatus());
			req.put("title" + i,dueslip.getTitle());
			req.put("irecid" + i,dueslip.getItemRecordID().toString());
			i++;
		}
		req.put("slip_count", i);
		return (Hashtable)m_Milproto.sendPost(req);
	}
	
	public Hashtable printPatronPayment(
		PatronCharge[] patronCharges, 
		money totalWaived,
		String paymentType, 
		money serviceCharge, 
		money totalTaxAmount, 
		RecordID precid, 
		String libraryName, 
		String creditCard, 
		String city, 
		String state, 
		String zipCode, 
		String emailField,
		String transactionReference,
		String templateName, 
		String disposition
	)
	{
		// Passes a null print format.
		return printPatronPayment(patronCharges,totalWaived,paymentType,serviceCharge,totalTaxAmount,precid,libraryName,creditCard,city,state,zipCode,emailField,transactionReference,templateName,disposition,null);
	}
	
	public Hashtable printPatronPayment(
			PatronCharge[] patronCharges, 
			money totalWaived,
			String paymentType, 
			money serviceCharge, 
			money totalTaxAmount, 
			RecordID precid, 
			String libraryName, 
			String creditCard, 
			String city, 
			String state, 
			String zipCode, 
			String emailField,
			String transactionReference,
			String templateName, 
			String disposition,
			String printFormat
			)
	{
		sockInit();
		milproto.Request req = new milproto.Request(PRINT_PATRON_PAYMENT);
		req.put("format",printFormat);
		req.put("precid",precid.toString());
		req.put("template_name",templateName);
		req.put("disposition",disposition);
		req.put("library_name", libraryName);
		req.put("transaction_reference",transactionReference);
		req.put("credit_card",creditCard);
		req.put("addr_city",city);
		req.put("addr_state",state);
		req.put("addr_zip",zipCode);
		req.put("service_charge",serviceCharge.toString());
		// A missing or unparsable sales tax rate counts as 0.0, which leaves the tax text out of
		// the amounts.
		String sSalesTaxRate = EOFactory.getEOString("sales_tax_rate","");
		double salesTaxRate =0.0;
		if(sSalesTaxRate!=null){
			try{
				salesTaxRate=Double.parseDouble(sSalesTaxRate);
			}catch(NumberFormatException ne){
				salesTaxRate=0.0;
			}
		}
		
		// The total is the sum of the paid amounts plus the service charge; paid amounts 2 and 3
		// with a service charge of 1 give 6.
		money finesTotal = new money();
		for (int i=0; i< patronCharges.length;i++)
		{
			finesTotal.add(patronCharges[i].getAmtPaid());
		}
		money totalCharge = new money();
		totalCharge.add(finesTotal);
		totalCharge.add(serviceCharge);
		// With a non-zero rate the total gets " (GST " plus totalTaxAmount plus ")" appended;
		// totalTaxAmount is not read when the rate is zero.
		if(salesTaxRate==0.0){
			req.put("total_charge",totalCharge.toString());
		}else{
			StringBuilder sb = new StringBuilder(totalCharge.toString());
			sb.append(" (GST ");
			sb.append(totalTaxAmount.toString());
			sb.append(")");
			req.put("total_charge", sb.toString());
		}
		
		int i = 0;
		// The patron email is sent only when supplied.
		if(emailField!=null){
			req.put("patron_email",emailField);
		}
		// Each charge's fields go under keys numbered from 0; null amounts are sent as empty
		// strings, and the invoice as an int.
		for (PatronCharge patronCharge : patronCharges) {
			req.put("charge_status" + i, patronCharge.getStatus());
			req.put("charge_title" + i, patronCharge.getTitle());
			req.put("charge_invoice"+i, patronCharge.getInvoice().intValue());
			if(salesTaxRate==0.0){
				req.put("charge_amount" + i, patronCharge.getCharge()==null?"":patronCharge.getCharge().toString());
			}else{
				StringBuilder sb = new StringBuilder(patronCharge.getCharge()==null?"":patronCharge.getCharge().toString());
				sb.append(" (GST ");
				sb.append(patronCharge.getSalesTax()==null?"":patronCharge.getSalesTax().toString());
				sb.append(")");
				req.put("charge_amount" + i, sb.toString());
			}
			
			req.put("charge_amount_paid" + i, patronCharge.getAmtPaid()==null?"": patronCharge.getAmtPaid().toString());
			req.put("charge_balance" + i, patronCharge.getBalance()==null?"":patronCharge.getBalance().toString());
			i++;
		}
		req.put("charge_amount_waived",totalWaived.toString());
		req.put("charge_payment_type",paymentType==null?"":paymentType);
		// The count equals the number of charges, so an empty array sends 0.
		req.put("charge_count", i);
		
		return (Hashtable)m_Milproto.sendPost(req);
	}
	
	/**
	 * Builds the same totals and numbered charge fields as printPatronPayment but without
	 * template, disposition, format, state, zip or patron email.
	 */
	public Hashtable getPatronPaymentData(
		PatronCharge[] patronCharges, 
		money totalWaived,
		String paymentType, 
		money serviceCharge, 
		money totalTaxAmount, 
		RecordID precid, 
		String libraryName, 
		String creditCard, 
		String city, 
		String state, 
		String zipCode, 
		String emailField,
		String transactionReference
	)
	{
		sockInit();
		milproto.Request req = new milproto.Request(GET_PATRON_PAYMENT_DATA);
		req.put("precid",precid.toString());
		req.put("library_name", libraryName);
		req.put("transaction_reference",transactionReference);
		req.put("credit_card",creditCard);
		req.put("addr_city",city);
		req.put("service_charge",serviceCharge.toString());
		String sSalesTaxRate = EOFactory.getEOString("sales_tax_rate","");
		double salesTaxRate =0.0;
		if(sSalesTaxRate!=null){
			try{
				salesTaxRate=Double.parseDouble(sSalesTaxRate);
			}catch(NumberFormatException ne){
				salesTaxRate=0.0;
			}
		}
		
		money finesTotal = new money();
		for (int i=0; i< patronCharges.length;i++)
		{
			finesTotal.add(patronCharges[i].getAmtPaid());
		}
		money totalCharge = new money();
		totalCharge.add(finesTotal);
		totalCharge.add(serviceCharge);
		if(salesTaxRate==0.0){
			req.put("total_charge",totalCharge.toString());
		}else{
			StringBuilder sb = new StringBuilder(totalCharge.toString());
			sb.append(" (GST ");
			sb.append(totalTaxAmount.toString());
			sb.append(")");
			req.put("total_charge", sb.toString());
		}
		
		int i = 0;
		for (PatronCharge patronCharge : patronCharges) {
			req.put("charge_status" + i, patronCharge.getStatus());
			req.put("charge_title" + i, patronCharge.getTitle());
			req.put("charge_invoice"+i, patronCharge.getInvoice().intValue());
			if(salesTaxRate==0.0){
				req.put("charge_amount" + i, patronCharge.getCharge()==null?"":patronCharge.getCharge().toString());
			}else{
				StringBuilder sb = new StringBuilder(patronCharge.getCharge()==null?"":patronCharge.getCharge().toString());
				sb.append(" (GST ");
				sb.append(patronCharge.getSalesTax()==null?"":patronCharge.getSalesTax().toString());
				sb.append(")");
				req.put("charge_amount" + i, sb.toString());
			}
			
			req.put("charge_amount_paid" + i, patronCharge.getAmtPaid()==null?"": patronCharge.getAmtPaid().toString());
			req.put("charge_balance" + i, patronCharge.getBalance()==null?"":patronCharge.getBalance().toString());
			i++;
		}
		req.put("charge_amount_waived",totalWaived.toString());
		req.put("charge_payment_type",paymentType==null?"":paymentType);
		req.put("charge_count", i);
		
		return (Hashtable)m_Milproto.sendPost(req);
	}

	/**
	 * Returns true only when the reply status is exactly "ok"; a missing status gives false.
	 */
	public boolean lockFinesRegion(RecordID pkey)
	{
		sockInit();
		milproto.Request req = new milproto.Request(LOCK_FINES_REGION);
		req.put("precid", pkey.toString());
		Map map = m_Milproto.sendGet(req);
		String status = (String) map.get("status");
		return (status != null && status.equals("ok"));
	}

	public boolean unlockFinesRegion(RecordID pkey)
	{
		sockInit();
		milproto.Request req = new milproto.Request(UNLOCK_FINES_REGION);
		req.put("precid", pkey.toString());
		Map map = m_Milproto.sendGet(req);
		String status = (String) map.get("status");
		// Same "ok" check as lockFinesRegion.
		return (status != null && status.equals("ok"));
	}

}
