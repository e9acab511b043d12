/*
 * Drives the circulation booking workflow: it prompts for a patron and booking parameters, asks
 * the server through milstdprotocol to check, place, find, cancel, modify and count bookings, and
 * reports each outcome in milmsgbox dialogs. All state is static and shared by every caller.
 * addBooking(parent, PatronRecord) sets selectedPatronRecordID and two flags while its item search
 * dialog is open, and the other addBooking overloads read them. A successful booking keeps its
 * settings and patron so that the next parameter dialog for the same patron starts from them. It
 * also builds pickup and delivery slips for printing, turns the keyed event map from the server
 * into BookingRecord objects, and merges a patron's event names from the server with an optional
 * archive database query.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AppContext;
import com.taltalix.BookingCalendarPanel;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.ItemBookingSummaryPanel;
import com.taltalix.MySQLConnect;
import com.taltalix.OptionKey;
import com.taltalix.ShowRecord;
import com.taltalix.WindowUtils;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.datefield;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.patronbrowsepanel;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.tabpanel;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Holds only static members. Callers reach every operation through the class, and the private
 * constructor stops instances from being made.
 */
public class BookingManager
{
	private static final milstring m_String = milstring.getInstance();

	/**
	 * Values stored in bookingStatus. They let callers tell a completed booking from a dialog the
	 * user cancelled or a server error.
	 */
	public static final int ITEM_BOOKED = 1;
	public static final int ITEM_BOOKING_CANCELLED = 2;
	public static final int BOOKING_ERROR = 3;

	/**
	 * Created on the first patron prompt and reused by later prompts, which reparent it and change
	 * its search string. Settings made on it therefore carry over from one call to the next.
	 */
	private static patronbrowsepanel patronBrowsePanel = null;
	/**
	 * Map sent with the last successful placement, including the recnum, patron and check_pblocks
	 * keys added by placeBooking. It prefills the next parameter dialog, but only for the same
	 * patron.
	 */
	private static Hashtable savedBookingSettings;
	/**
	 * Written by promptForBookingParameters when the dialog is cancelled and by placeBooking on
	 * every outcome. An early return, such as a cancelled patron prompt, leaves it unchanged.
	 */
	private static int bookingStatus = ITEM_BOOKED;
	/**
	 * Non-null only while addBooking(parent, PatronRecord) has its search dialog open. When it is
	 * set, the other addBooking overloads use this patron and skip the patron prompt.
	 */
	private static RecordID selectedPatronRecordID = null;
	/**
	 * Patron of the last successful booking. promptForBookingParameters compares it with the
	 * current patron to decide whether savedBookingSettings still apply.
	 */
	private static RecordID previousSelectedPatronRecordID = null;
	private static RecordID itemBooked = null;
	/**
	 * Sent to the server as "check_pblocks". It is true by default and false only during
	 * addBooking(parent, PatronRecord) or the overload that takes it as a parameter.
	 */
	private static boolean checkPblocks = true;
	/**
	 * Cleared during addBooking(parent, PatronRecord), so that bookings placed from its dialog ask
	 * the server not to unbusy the patron.
	 */
	private static boolean globalUnbusyPatron = true;

	/**
	 * Guards loadPrepBookingEO, so the prep_bookings option is read once per run and prepBookings
	 * and promptPickupLoc keep those values afterwards.
	 */
	private static boolean prepBookingsEOLoaded = false;
	private static boolean prepBookings;
	private static boolean promptPickupLoc;

	/**
	 * Lazily opened connection to the bookings database, cached by getBookingsMySQLConnection and
	 * reused by every later query.
	 */
	private static MySQLConnect m_MySQLConnect = null;
	private static Connection m_conMySQL = null;


	private BookingManager()
	{
	}

	/**
	 * Reflects the most recent placement attempt or cancelled parameter dialog, not necessarily
	 * the call that just returned.
	 */
	public static int getBookingStatus()
	{
		return bookingStatus;
	}

	/**
	 * placeBooking clears this before each attempt, so it stays null unless the last attempt
	 * succeeded.
	 */
	public static RecordID getItemBooked()
	{
		return itemBooked;
	}

	// ---------------------------------------------------------------------------

	// Displays a dialog listing patron records for the patron to select from
	// returns null if no record was chosen (dialog box cancelled)
	public static RecordID promptForPatronRecord(final iiipanel parent, String srch)
	{
		// A one-element array because the anonymous listener can only capture final locals, yet it
		// must hand the chosen ID back to this method.
		final RecordID[] selectedPatronRecordIDRef = new RecordID[1];
		selectedPatronRecordIDRef[0] = null;
		// The selection is read right after setVisible(true) at the end of the method, so this
		// relies on the dialog blocking until it is closed.
		final iiidialog dialog = new iiidialog( parent.getTopLevelFrame(),
												milstring.getInstance().getString("Search For Patron"),
												true );
		// The panel is static. A later call moves it into the new dialog and replaces its search
		// string instead of rebuilding it.
		if (patronBrowsePanel == null)
			patronBrowsePanel = new patronbrowsepanel(dialog, RecordType.PATRON, srch);
		else
		{
			patronBrowsePanel.setParent(dialog);
			patronBrowsePanel.setSearchString(srch);
		}
		patronBrowsePanel.startPanel();
		dialog.setWorkPanel(patronBrowsePanel);

		// Actions are wired before the search text is set. That text drops the first character of
		// srch, so "xsmith" shows "smith", and a null or blank srch shows nothing.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(patronBrowsePanel);
		patronBrowsePanel.setupActions(actionMgr);

		// searchtext needs to be set after panel is setup
		patronBrowsePanel.setSearchText(((srch != null) && (srch.trim().length() != 0)) ?
		                        srch.substring(1, srch.length()) : "");
		patronBrowsePanel.requestFocus();
		dialog.addWindowListener(patronBrowsePanel);
		// Set on the shared panel, so it also stays in force for every later prompt.
		patronBrowsePanel.getBrowse().setSubmitOnOneHit(false);
		final recordlistener recordListener = new recordlistener()
		{
			public void recordAction(recordevent e)
			{
				// Any record event hides the dialog, which ends the blocking setVisible call. Only
				// a SUBMIT event leaves an ID to return.
				dialog.setVisible(false);

				switch (e.getID())
				{
					case recordevent.SUBMIT:
						// we get here if record is selected from inside browse
						selectedPatronRecordIDRef[0] = e.getRecordID();
						break;
					default:
						selectedPatronRecordIDRef[0] = null;
						break;
				}
			}
		};
		// Added for this call only. The removal after the dialog closes keeps listeners from
		// earlier prompts from firing on the reused panel.
		patronBrowsePanel.addRecordListener(recordListener);

		// Places the dialog relative to the parent panel at a size of 750 by 550.
		WindowUtils.placePopup(dialog, parent, new Dimension(750, 550));
		dialog.setVisible(true);

		// Runs once the dialog is closed. The returned value is null for cancel or any event other
		// than SUBMIT.
		patronBrowsePanel.removeRecordListener(recordListener);
		return selectedPatronRecordIDRef[0];
	}

	// ---------------------------------------------------------------------------

	private static Hashtable promptForBookingParameters(iiipanel parent, RecordID patronRecordID, RecordID recordID)
	{
		// Collects the title, call number, barcode and item location for display, shows the
		// parameter dialog, and returns its settings. On cancel it returns null and sets
		// bookingStatus to ITEM_BOOKING_CANCELLED. If no bib record can be read, all four display
		// values stay null.
		String title = null;
		String callNbr = null;
		String barcode = null;
		String itemLoc = null;

		// fetch bib and item records to get title and call number
		BibRecord brec = null;
		ItemRecord irec = null;
		// An item ID loads the item and then its parent bib. Any other ID is read directly as a
		// bib, so irec stays null and the item-only values are skipped.
		if (recordID.getRecordType() == RecordType.ITEM)
		{
			irec  = (ItemRecord)WorkRec.getRecord(BookingManager.class, recordID, WorkRec.Op.READ);
			if (irec != null)
			{
				brec = (BibRecord)WorkRec.getRecord(BookingManager.class, irec.getParentID(), WorkRec.Op.READ);
			}
		}
		else
		{
			brec = (BibRecord)WorkRec.getRecord(BookingManager.class, recordID, WorkRec.Op.READ);
		}

		if (brec != null)
		{
			// The 't' field's element contents are joined with single spaces. For example,
			// elements "Moby Dick" and "or the whale" give "Moby Dick or the whale". With no such
			// field the title is an empty string.
			title = "";
			FieldSpec.Var varSpec = FieldSpecFactory.getVar('t');
			VarField varField = FieldUtils.getVarField(brec, varSpec);
			if (varField != null)
			{
				ElementSpecIterator i = varField.iterator();
				if (i != null)
				{
					StringBuffer buf = new StringBuffer();
					boolean first = true;
					while (i.hasNext())
					{
						if (first)
							first = false;
						else
							buf.append(' ');
						buf.append(i.next().getContent());
					}
					title = buf.toString();
				}
			}

			callNbr = "";
			// For an item, its own 'c' field wins and the bib's is used only when the item has
			// none. For a bib request only the bib's field is used.
			if (irec != null)
			{
				// check item rec first
				varSpec = FieldSpecFactory.getVar('c');
				varField = FieldUtils.getVarField(irec, varSpec);

				// if not found at item level check call number at bib level
				if (varField == null)
				{
					varSpec = FieldSpecFactory.getVar('c');
					varField = FieldUtils.getVarField(brec, varSpec);
				}
			}
			else
			{
				varSpec = FieldSpecFactory.getVar('c');
				varField = FieldUtils.getVarField(brec, varSpec);
			}
			if (varField != null)
			{
				ElementSpecIterator i = varField.iterator();
				if (i != null)
				{
					StringBuffer buf = new StringBuffer();
					boolean first = true;
					while (i.hasNext())
					{
						if (first)
							first = false;
						else
							buf.append(' ');
						buf.append(i.next().getContent());
					}
					callNbr = buf.toString();
				}
			}
			// The barcode comes from the item's 'b' field and is an empty string when that field
			// is missing. For a bib request it stays null.
			if (irec != null)
			{
				varSpec = FieldSpecFactory.getVar('b');
				varField = FieldUtils.getVarField(irec, varSpec);
				if (varField != null)
					barcode = varField.getContent();
				else
					barcode = "";
			}
			if (irec != null)
			{
				// item location from fixed field 79
				FieldSpec.Fix fixSpec = FieldSpecFactory.getFix("79");
				FixField fixField = FieldUtils.getFixField(irec, fixSpec);
				if (fixField != null)
					itemLoc = fixField.getContent();
				else
					itemLoc = "";
			}
		}

		// Both records are closed before the dialog opens, because only the copied strings are
		// needed from here on.
		if( brec != null ) brec.close();
		if( irec != null ) irec.close();

		// A different patron, or no earlier successful booking, drops the saved settings so
		// another booking's values are not prefilled.
		if (!patronRecordID.equals(previousSelectedPatronRecordID))
			savedBookingSettings = null;

		BookingParametersPanel bookingPanel;
		// The record type picks the dialog mode. An item ID is booked as that exact item, while a
		// bib ID books whichever item the server finds available.
		if (recordID.getRecordType() == RecordType.ITEM)
		{
			bookingPanel = new BookingParametersPanel(BookingParametersPanel.MODE_BOOK_SELECTED_ITEM,
						patronRecordID, savedBookingSettings);
			bookingPanel.setItemRecordID(recordID);
		}
		else
		{
			bookingPanel = new BookingParametersPanel(BookingParametersPanel.MODE_BOOK_AVAILABLE_ITEM,
						patronRecordID, savedBookingSettings);
		}
		bookingPanel.setTitle(title);
		bookingPanel.setCallNumber(callNbr);
		// The barcode is passed only for an item. The item location, which is null for a bib
		// request, is passed either way.
		if (irec != null)
			bookingPanel.setBarcode(barcode);
		bookingPanel.setItemLocation(itemLoc);
		iiidialog dialog;

		if (recordID.getRecordType() == RecordType.ITEM)
			dialog = bookingPanel.createDialog(parent.getTopLevelFrame(), milstring.getInstance().getString("Book selected item"));
		else
			dialog = bookingPanel.createDialog(parent.getTopLevelFrame(), milstring.getInstance().getString("Book any available item"));
		// Blocks until the user closes the dialog. The dialog is then checked for cancel before
		// its settings are read.
		dialog.setVisible(true);
		dialog = null;
		if( bookingPanel.wasCanceled())
		{
			bookingStatus = ITEM_BOOKING_CANCELLED;
			return null;
		}
		else
			return bookingPanel.getAllModifiableSettings();
	}

	// ---------------------------------------------------------------------------

	public static boolean canBookItem(iiipanel parent, RecordID irecid, RecordID precid)
	{
		// Server-side check. When it fails, only the first message the server returned is shown,
		// beneath a line naming the item.
		Vector messages = new Vector();
		boolean bookable = milstdprotocol.isItemBookable(irecid.toString(), precid.toString(),
		                                    messages);
		if (bookable)
			return true;

		milmsgbox mb = new milmsgbox("Warning");
		if (messages.size() > 0)
		{
			mb.addMessage(m_String.format("Item %0 is not bookable:", irecid));
			mb.addMessage((String)(messages.elementAt(0)));
		}
		else
		{
			mb.addMessage(m_String.format("Item %0 is not bookable.", irecid));
		}
		mb.showDialog(parent);
		return false;
	}

	public static void addBooking(final iiipanel parent, PatronRecord patronRecord)
	{
		// The patron and flags set here are read by the other addBooking overloads while the
		// search dialog below is open. Those bookings then skip the patron prompt, skip the pblock
		// check and leave the patron busy.
		selectedPatronRecordID = patronRecord.getRecordID();
		checkPblocks = false;
		globalUnbusyPatron = false;

		final ShowRecord sr = new ShowRecord();
		sr.setSearchString("");

		// Restricts the search dialog to bib and item records, blocks creating authority, order,
		// checkin and item records, and keeps it in a single window.
		ILSModel ilsModel = sr.getILSModel();
		ilsModel.enableCanCreateAuthority(false);
		ilsModel.setAllowCreateRectype( new RecordType[] { RecordType.ORDER,
				RecordType.CHECKIN, RecordType.ITEM }, false);
		sr.getBibPanel().setRectypes(new RecordType[] {RecordType.BIB,
				RecordType.ITEM} );
		ilsModel.setForceSingleWindowMode(true);
		ilsModel.setNoItemLinkNoLoad(true);
		ilsModel.setNoOrderLinkNoLoad(true);
		ilsModel.setSubmitTab(tabpanel.RECORD_SUMMARY);
		ilsModel.setAllowEditTab(tabpanel.BOOKINGS, true);
		ilsModel.setAllowEditTab(tabpanel.HOLDS_BIB, false);
		ilsModel.setAllowEditTab(tabpanel.HOLDS_ITEM, false);
		ilsModel.setPrimaryLinkType(RecordType.HOLD);

		// The bookings tab can be edited, but this summary panel is forced read-only.
		ItemBookingSummaryPanel bookings = (ItemBookingSummaryPanel)sr.getBibPanel().getTabPanel(tabpanel.BOOKINGS);
		bookings.setForceReadOnly(true);

		// Only a QUIT event closes the dialog here. Other events are left to ShowRecord.
		final recordlistener
		recordListener = new recordlistener()
		{
			public void recordAction(recordevent e)
			{
				switch (e.getID())
				{
					case recordevent.QUIT:
						sr.closeDialog();
						break;
				}
			}
		};
		sr.addRecordListener(recordListener);

		sr.setPlaceAsTopLevelPopup(true);
		sr.showDialog(parent, milstring.getInstance().getString("Search For Item"));

		// Restores the defaults once showDialog returns, so later standalone bookings prompt for a
		// patron and check pblocks again.
		selectedPatronRecordID = null;
		checkPblocks = true;
		globalUnbusyPatron = true;
	}

	// ---------------------------------------------------------------------------

	private static boolean placeBooking(iiipanel parent, RecordID patronRecordID, RecordID itemRecordID,
	                             Hashtable settings, boolean unbusyPatron)
	{
		// Cleared first so that itemBooked names an item only after this attempt succeeds.
		itemBooked = null;
		// Writes into the caller's map. The multi-item overload passes the same map for each item,
		// so these keys are overwritten on every iteration.
		settings.put("recnum", itemRecordID.toString());
		settings.put("patron", patronRecordID.toString());
		settings.put("check_pblocks", checkPblocks ? "true" : "false");
		Map response = milstdprotocol.addBooking(settings, unbusyPatron);

		// A null response is treated as a cancellation, not as an error.
		if (response == null)
		{
			bookingStatus = ITEM_BOOKING_CANCELLED;
			return false;
		}
		else if ((response != null) && response.get("status").equals("ok"))
		{
			// The map itself is kept, not a copy, and becomes the prefill for this patron's next
			// booking.
			savedBookingSettings = settings;
			previousSelectedPatronRecordID = patronRecordID;

			// A success can still carry a server message, which is shown as an information dialog.
			String message = (String)response.get("message");
			if ((message != null) && (message.length() > 0))
			{
				milmsgbox msgbox = new milmsgbox();
				msgbox.addMessage(message);
				msgbox.showDialog(parent);
			}
			itemBooked = itemRecordID;
			bookingStatus = ITEM_BOOKED;
			return true;
		}
		else
		{
			// The error dialog appears only when the server sent a message. bookingStatus is set
			// to BOOKING_ERROR either way.
			String message = (String)response.get("message");
			if (message != null)
			{
				milmsgbox msgbox = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
				msgbox.addMessage(message);
				msgbox.showDialog(parent);
			}
			bookingStatus = BOOKING_ERROR;
			return false;
		}
	}

	// ---------------------------------------------------------------------------

	public static boolean addBooking(iiipanel parent, ItemRecord[] itemRecords)
	{
		// Uses the patron chosen in addBooking(parent, PatronRecord) when there is one. Otherwise
		// it asks for a patron, and a cancel returns false with no further dialogs.
		RecordID patronRecordID;
		if (selectedPatronRecordID == null)
		{
			patronRecordID = promptForPatronRecord(parent, "");
			if (patronRecordID == null)
				return false;
		}
		else
			patronRecordID = selectedPatronRecordID;

		// Every item is checked before the parameter dialog opens. The first unbookable item shows
		// its warning and stops the whole request.
		for (int i = 0; i < itemRecords.length; i++)
		{
			if (! canBookItem(parent, itemRecords[i].getRecordID(), patronRecordID))
				return false;
		}

		// prompt for booking parameters
		Hashtable settings = promptForBookingParameters(parent, patronRecordID, itemRecords[0].getParentID());
		if (settings == null)
			return false;

		// One parameter dialog serves all items. It receives the first item's parent ID, and its
		// settings map is reused for each placement.
		for (int i = 0; i < itemRecords.length; i++)
		{
			// Only the final placement may unbusy the patron. For three items only i == 2 passes
			// true, and only if globalUnbusyPatron is set.
			boolean unbusyPatron = (globalUnbusyPatron && (i == (itemRecords.length - 1)));
			// Stops at the first failure. Items booked before it stay booked.
			if (! placeBooking(parent, patronRecordID, itemRecords[i].getRecordID(), settings,unbusyPatron))
				return false;
		}
		return true;
	}

	public static boolean addBooking(iiipanel parent, ItemRecord itemRecord)
	{
		// Same patron selection as the array overload. The parameter dialog then runs in
		// selected-item mode, because the item's own ID is passed.
		RecordID patronRecordID;
		if (selectedPatronRecordID == null)
		{
			patronRecordID = promptForPatronRecord(parent, "");
			if (patronRecordID == null)
				return false;
		}
		else
			patronRecordID = selectedPatronRecordID;

		if (! canBookItem(parent, itemRecord.getRecordID(), patronRecordID))
			return false;

		// prompt for booking parameters
		Hashtable settings = promptForBookingParameters(parent, patronRecordID, itemRecord.getRecordID());
		if (settings == null)
			return false;
		// Whether the patron is unbusied follows the shared flag, which is false while
		// addBooking(parent, PatronRecord) is active.
		return placeBooking(parent, patronRecordID, itemRecord.getRecordID(), settings, globalUnbusyPatron);
	}

	// ---------------------------------------------------------------------------

	public static boolean addBooking(iiipanel parent, PatronRecord patronRecord, ItemRecord itemRecord,
									Hashtable settings, boolean unbusyPatron, boolean checkPblocks)
	{
		// if ! checkPblocks, skip check for patron PBLOCKs
		BookingManager.checkPblocks = ((checkPblocks) ? true : false);

		// placeBooking reads the static flag set just above. Afterwards the flag goes back to
		// true, whatever it held before this call.
		boolean ret = placeBooking(parent, patronRecord.getRecordID(), itemRecord.getRecordID(), settings, unbusyPatron);

		// Reset checkPblocks to true
		BookingManager.checkPblocks = true;

		return ret;
	}

	public static boolean addBooking(iiipanel parent, BibRecord bibRecord)
	{
		// The bib ID opens the parameter dialog in any-available-item mode, and the same settings
		// are then sent to ask the server for a free item.
		RecordID patronRecordID;
		if (selectedPatronRecordID == null)
		{
			patronRecordID = promptForPatronRecord(parent, "");
			if (patronRecordID == null)
				return false;
		}
		else
			patronRecordID = selectedPatronRecordID;

		// prompt for booking parameters
		Hashtable settings = promptForBookingParameters(parent, patronRecordID, bibRecord.getRecordID());
		if (settings == null)
			return false;

		// Now we need to find an available item to book
		Map response =  milstdprotocol.getAvailableForBooking(bibRecord.getRecordID().toString(),
			patronRecordID.toString(),
			settings);

		// Check to see if a error returned
		if (response.get("status") != null && !response.get("status").equals("ok"))
		{
			// Only a present status other than "ok" counts as an error here. A missing status
			// falls through to the recnum check.
			String msg = (String)response.get("message");
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			if (msg != null)
				mb.addMessage(msg);
			else
				mb.addMessage(milstring.getInstance().getString("An unknown error occurred while trying to get a list of available items."));

			mb.showDialog(parent);
			return false;
		}
		// Get the item to book
		String availableItem = (String)response.get("recnum");
		// No recnum in the response means no item is free for the requested period.
		if (availableItem == null)
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage(milstring.getInstance().getString("There are no items available during the specified time period."));
			mb.showDialog(parent);
			return false;
		}

		// So far so good: We can try to book an item now
		RecordID itemRecordID = RecordID.getRecordID(availableItem);
		// The server returns the item number as a string, which is turned back into a RecordID and
		// then booked like a chosen item.
		return placeBooking(parent, patronRecordID, itemRecordID, settings, globalUnbusyPatron);

	}

	// ---------------------------------------------------------------------------

	private static String getResultSuccessMessage(int okCount, int errorCount,
		String sOneOfOne, String sOneOfMany, String sManyOfMany)
	{
		// Builds the summary line. ok=1, err=0 gives sOneOfOne; ok=1, err=2 fills sOneOfMany with
		// 3; ok=0, err=1 gives null; ok=2, err=1 fills sManyOfMany with 2 and 3; ok=0, err=3 gives
		// 0 and 3.
		if (okCount == 1)
		{
			if (errorCount == 0)
				return milstring.getInstance().getString(sOneOfOne);
			else
				return milstring.getInstance().format(sOneOfMany, Integer.toString(okCount + errorCount));
		}
		else if ((okCount == 0) && (errorCount == 1))
			return null;
		else
			return milstring.getInstance().format(sManyOfMany,
				Integer.toString(okCount), Integer.toString(okCount + errorCount));
	}

	private static String getResultErrorMessage(int errorCount, String sOne, String sMany)
	{
		// Picks the singular or plural heading for the failed entries, or null when nothing
		// failed.
		if (errorCount == 0)
		return null;
		else if (errorCount == 1)
			return milstring.getInstance().getString(sOne);
		else
			return milstring.getInstance().getString(sMany);
	}

	private static boolean showResultDialog(iiipanel parent, String successMsg, String errorMsg,
	                                        int okCnt, int errCnt, List errmsgs)
	{
		// With no successes and no errors no dialog is shown at all.
		if ((okCnt > 0) || (errCnt > 0))
		{
			milmsgbox mb = new milmsgbox(milstring.getInstance().getString("Results"), milmsgbox.WARNING_DIALOG);
			if (successMsg != null)
				mb.addMessage(successMsg);
			if (errorMsg != null)
				mb.addMessage(errorMsg);
			if (errCnt > 0)
			{
				StringBuffer errText = new StringBuffer();
				for (Iterator i = errmsgs.iterator(); i.hasNext(); )
				{
					// Joins the server's error entries, one per line, for the scrolling area
					// below.
					if (errText.length() > 0)
						errText.append('\n');
					errText.append(i.next().toString());
				}
				if (errText.length() > 0)
				{
					// replaceSelection is overridden to do nothing, so typed or pasted text cannot
					// change the list, in addition to setEditable(false).
					JTextArea textArea = new JTextArea()
					{
						public void replaceSelection(String content) {}
					};
					textArea.setEditable(false);
					textArea.setLineWrap(true);
					textArea.setWrapStyleWord(true);
					textArea.setRows(5);
					textArea.setText(errText.toString());
					JScrollPane scrPanel = new JScrollPane(textArea);
					// The text area takes the scroll pane's background so it reads as a message,
					// not an input field.
					textArea.setBackground(scrPanel.getBackground());
					mb.addObjElement(scrPanel);
				}
			}
			mb.showDialog(parent);
		}

		// True when at least one operation succeeded, regardless of errors.
		return (okCnt != 0);
	}

	public static boolean cancelBookings(iiipanel parent, RecordID[] records, Long[] bookFrom)
	{
		// Same as passing no record to keep busy and leaving all records busied. The cleanup call
		// that follows then clears those busies.
		return cancelBookings(parent, records, bookFrom, null);
	}

	public static boolean cancelBookings(iiipanel parent, RecordID[] records, Long[] bookFrom, RecordID recordToNotUnbusy)
	{
		// Leaves all records busied, which makes the full overload follow up with
		// clearBusiesForPreviousCancel.
		return cancelBookings(parent, records, bookFrom, recordToNotUnbusy, true);
	}
	public static boolean cancelBookings(iiipanel parent, RecordID[] records, Long[] bookFrom, boolean leaveAllBusied)
	{
		return cancelBookings(parent, records, bookFrom, null, leaveAllBusied);
	}
	public static boolean cancelBookings(iiipanel parent, RecordID[] records, Long[] bookFrom,
										  RecordID recordToNotUnbusy, boolean leaveAllBusied)
	{
		// records and bookFrom are parallel. Entry i pairs a record with its booking start, and
		// bookFrom must be at least as long as records.
		List recordList = new ArrayList(records.length);
		List bookFromList = new ArrayList(records.length);
		for (int i = 0; i < records.length; i++)
		{
			recordList.add(records[i].toString());
			bookFromList.add(bookFrom[i].toString());
		}
		int okCount = 0;
		int errorCount = 0;

		// recordToNotUnbusy is sent as null when absent. leaveAllBusied is sent as the string
		// "true" or "false".
		Map map = milstdprotocol.cancelBookings(recordList, bookFromList,
		                                        ((recordToNotUnbusy == null) ? null : recordToNotUnbusy.toString()),
		                                        (leaveAllBusied ? "true" : "false"));
		// Follow up with a cancelBookings call in clear mode ("clear" for
		// the cancel_all param) to clear the busies left by the cancel.
		if (leaveAllBusied)
			clearBusiesForPreviousCancel(parent);

		if (map != null)
		{
			Object status = map.get("status");
			if ((status != null) && (status.equals("ok")))
			{
				List messages = (List)map.get("messages");
				// Each returned message counts as one failure. For example, 5 records with 2
				// messages give 3 ok and 2 errors, shown as "3 of 5 bookings were cancelled."
				okCount = records.length;
				if (messages != null)
				{
					errorCount = messages.size();
					okCount -= errorCount;
				}

				// If errorCount > 0, display dialog with results
				if (errorCount > 0)
				{
					String success = getResultSuccessMessage(okCount, errorCount,
									"The booking was cancelled.",
									"1 of %0 bookings was cancelled.",
									"%0 of %1 bookings were cancelled.");
					String error = getResultErrorMessage(errorCount,
									"The following booking was not cancelled:",
									"The following bookings were not cancelled:");
					showResultDialog(parent, success, error, okCount, errorCount, messages);
				}
				// When everything succeeded no dialog is shown and the method just returns true.
				return (okCount > 0);
			}
			else
			{
				// A non-ok status shows one server message, or a generic one when none is given.
				String message = (String)map.get("message");
				if (message == null)
					message = "An unknown error occurred.";
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(message);
				mb.showDialog(parent);
				return false;
			}
		}
		else
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage("Internal error:  \"cancelbookings\" protocol returned null Map");
			mb.showDialog(parent);
			return false;
		}
	}

	public static boolean clearBusiesForPreviousCancel(iiipanel parent)
	{
		// Empty record lists with cancel mode "clear" ask the server to release the busies left by
		// the previous cancel.
		Map map = milstdprotocol.cancelBookings(new ArrayList(0), new ArrayList(0), "", "clear");
		// A null response returns false without any dialog, unlike a non-ok status.
		if (map == null)
		{
			return false;
		}
		else
		{
			Object status = map.get("status");
			if ((status != null) && (status.equals("ok")))
				return true;
			else
			{
				String message = (String)map.get("message");
				if (message == null)
					message = "An unknown error occurred.";
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(message);
				mb.showDialog(parent);
				return false;
			}
		}
	}

	private static boolean modifyBooking(iiipanel parent, RecordID itemRecordID, MilDenseTimestamp oldBookFrom,
	                                     Map settings, boolean unbusyPatronRecord, boolean unbusyItemRecord, boolean suppressSuccessDialog)
	{
		// The item and its old start time, sent as a string, identify which booking the server
		// should change.
		Map map = milstdprotocol.modifyBooking(itemRecordID, oldBookFrom.toString(), settings, unbusyPatronRecord,
											   unbusyItemRecord);
		if (map != null)
		{
			Object status = map.get("status");
			if ((status != null) && (status.equals("ok")))
			{
				// The success dialog is skipped when the caller handles feedback itself. Every
				// caller in this class passes true.
				if (! suppressSuccessDialog)
				{
					milmsgbox mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
					mb.addMessage(milstring.getInstance().getString("The booking was modified."));
					mb.showDialog(parent);
				}
				return true;
			}
			else
			{
				// A failure always shows a dialog, whatever suppressSuccessDialog says.
				String message = (String)map.get("message");
				if (message == null)
					message = "An unknown error occurred.";
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(message);
				mb.showDialog(parent);
				return false;
			}
		}
		else
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage("Internal error:  \"cancelbookings\" protocol returned null Map");
			mb.showDialog(parent);
			return false;
		}
	}

	/**
	Uses parameters of the first BookingRecord in the bookings array to fill
	the initial settings of a BookingParametersPanel; after the user modifies
	and submits those parameters, update all BookingRecords in the array to
	reflect the new parameters for the booking.
	<p>
	@param   bookings   The list of BookingRecords, all of which have the same booking from and to
	                    times and other parameters.
	*/
	public static boolean modifyEvent(iiipanel parent, BookingRecord[] bookings)
	{
		BookingParametersPanel bookingPanel = new BookingParametersPanel
			(BookingParametersPanel.MODE_MODIFY_EVENT, bookings);
		JDialog dlg = bookingPanel.createDialog(parent, milstring.getInstance().getString("Modify occurrence"));
		dlg.setVisible(true);
		if (bookingPanel.wasCanceled())
			return false;
		Map settings = bookingPanel.getAllModifiableSettings();

		// lock the parent patron record while its bookings are modified
		RecordID precid = RecordID.getRecordID("p" + bookings[0].get_iPatronRecNum());
		// The patron record is opened for writing and loaded before any booking changes, and it
		// stays open until the loop ends.
		PatronRecord prec = (PatronRecord)WorkRec.getRecord(BookingManager.class, precid, WorkRec.Op.WRITE);
		prec.load();

		boolean success = false;
		// Each item number gets an "i" prefix, so 1234 becomes "i1234". Every booking gets the
		// same settings, with the patron left busy and the item unbusied. The loop stops at the
		// first failure, and an empty array returns false.
		for (int i = 0; i < bookings.length; i++)
		{
			RecordID irecid = RecordID.getRecordID("i" + bookings[i].get_iItemRecNum());
			MilDenseTimestamp oldBookFrom = bookings[i].get_mdtBookingFrom();
			success = modifyBooking(parent, irecid, oldBookFrom, settings, false, true, true);
			if (! success)
				break;
		}
		// The patron record is released and closed after the loop, whether or not every
		// modification succeeded.
		RecordUtils.freeRecord(prec);
		prec.close();
		return success;
	}

	public static boolean modifyDeliveryPickup(iiipanel parent, BookingRecord[] bookings)
	{
		// The dialog is filled from the first booking only. Its settings are then applied to every
		// booking in the array.
		BookingParametersPanel bookingPanel = new BookingParametersPanel
			(BookingParametersPanel.MODE_MODIFY_PICKUP, bookings[0]);
		JDialog dlg = bookingPanel.createDialog(parent, milstring.getInstance().getString("Change Delivery/Pickup"));
		dlg.setVisible(true);
		if (bookingPanel.wasCanceled())
			return false;
		Map settings = bookingPanel.getAllModifiableSettings();

		// lock the parent patron record while its bookings are modified
		RecordID precid = RecordID.getRecordID("p" + bookings[0].get_iPatronRecNum());
		PatronRecord prec = (PatronRecord)WorkRec.getRecord(BookingManager.class, precid, WorkRec.Op.WRITE);
		prec.load();

		boolean success = false;
		for (int i = 0; i < bookings.length; i++)
		{
			RecordID irecid = RecordID.getRecordID("i" + bookings[i].get_iItemRecNum());
			// Each item is identified together with the first booking's start time.
			MilDenseTimestamp oldBookFrom = bookings[0].get_mdtBookingFrom();
			success = modifyBooking(parent, irecid, oldBookFrom, settings, false, true, true);
			if (! success)
				break;
		}
		RecordUtils.freeRecord(prec);
		prec.close();
		return success;
	}

	public static boolean viewBooking(iiipanel parent, RecordID itemRecordID, BookingRecord bookingData,
	                                  boolean unbusyPatron, boolean unbusyItem)
	{
		// Uses view mode without copying the panel values back into bookingData.
		return viewBooking(parent, itemRecordID, bookingData,
		                   BookingParametersPanel.MODE_VIEW_BOOKING, unbusyPatron, unbusyItem);
	}

	public static boolean viewBooking(iiipanel parent, RecordID itemRecordID, BookingRecord bookingData,
	                                  boolean updateBookingRecord, boolean unbusyPatron, boolean unbusyItem)
	{
		// Uses view mode, with the caller choosing whether bookingData is updated.
		return viewBooking(parent, itemRecordID, bookingData,
		                   BookingParametersPanel.MODE_VIEW_BOOKING, updateBookingRecord, unbusyPatron,
						   unbusyItem);
	}

	public static boolean viewBooking(iiipanel parent, RecordID itemRecordID, BookingRecord bookingData,
	                                  BookingParametersPanel.BookingMode bookingMode, boolean unbusyPatron,
									  boolean unbusyItem)
	{
		// Never updates bookingData from the panel.
		return viewBooking(parent, itemRecordID, bookingData, bookingMode, false, unbusyPatron, unbusyItem);
	}

	public static boolean viewBooking(iiipanel parent, RecordID itemRecordID, BookingRecord bookingData,
	                                  BookingParametersPanel.BookingMode bookingMode, boolean updateBookingRecord,
									  boolean unbusyPatron, boolean unbusyItem)
	{
		// Whatever the mode, a confirmed dialog is sent to the server as a modification of the
		// booking that started at bookingData's original time.
		BookingParametersPanel bookingPanel = new BookingParametersPanel(bookingMode, bookingData);

		JDialog dlg = bookingPanel.createDialog(parent, milstring.getInstance().format("View booking for %0",
		                                        bookingPanel.getTitle()));
		dlg.setVisible(true);

		if (bookingPanel.wasCanceled())
			return false;
		Hashtable settings = bookingPanel.getAllModifiableSettings();

		MilDenseTimestamp oldBookedFrom = bookingData.get_mdtBookingFrom();
		// The start time is read before bookingData can be updated below, and that update happens
		// whether or not this call succeeded.
		boolean bRet = modifyBooking(parent, itemRecordID, oldBookedFrom, settings, unbusyPatron, unbusyItem, true);

		// If update bookingData flag was set, make sure all the set values for all the GUI
		// components in the BookingParametersPanel are transferred to the corresponding fields
		// in bookingData
		if (updateBookingRecord)
			bookingPanel.updateBookingRecord(bookingData);

		return bRet;
	}

	/**
	Displays a booking calendar for a single given item record.
	*/
	public static void showItemCalendar(iiipanel parent, RecordID recID, String title)
	{
		// Calendar for one item. showEventCalendar builds the same panel from an array of records.
		BookingCalendarPanel calendar = new BookingCalendarPanel(recID);
		calendar.showDialog(parent, m_String.format("Booking calendar for: %0", title));
	}

	/**
	Displays a collective booking calendar for an event.
	*/
	public static void showEventCalendar(iiipanel parent, RecordID[] recID, String title)
	{
		BookingCalendarPanel cal = new BookingCalendarPanel(recID);
		cal.showDialog(parent, m_String.format("Booking calendar for: %0", title));
	}

	public static void showPatronHistoryPanel(iiipanel parent, int recnum, String patName)
	{
		// false builds a patron history panel, and showItemHistoryPanel passes true for an item.
		BookingsHistoryPanel bhp = new BookingsHistoryPanel(recnum, false);
		JDialog dlg = bhp.createDialog(parent, m_String.format("History for Patron %0", patName));
		dlg.setVisible(true);
	}

	public static void showItemHistoryPanel(iiipanel parent, int recnum)
	{
		BookingsHistoryPanel bhp = new BookingsHistoryPanel(recnum, true);
		// The item number is shown with an "i" prefix, so 1234 appears as i1234.
		JDialog dlg = bhp.createDialog(parent, m_String.format("History for Item i%0", new Integer(recnum)));
		dlg.setVisible(true);
	}

	private static void loadPrepBookingEO()
	{
		// Runs once. Later calls keep the flags from the first read, even if the option changes.
		if (prepBookingsEOLoaded)
			return;
		prepBookingsEOLoaded = true;
		// The option holds a flag, optionally followed by '|' and a mode. "true|on" sets both
		// flags. "false|on" clears both. "true" alone compares the whole value with "on" via
		// substring(0), so the pickup prompt flag ends false.
		String value = EOFactory.getEOString("prep_bookings", "false");
		if (value == null)
		{
		    prepBookings = false;
		    promptPickupLoc = false;
	    }
		else
		{
			int index = value.indexOf('|');
			String token;
			if (index < 0)
				token = value;
			else
				token = value.substring(0, index);
			prepBookings = token.equals("true");
			if (prepBookings)
			{
				if (index < 0 && index >= (value.length() - 1))
					promptPickupLoc = false;
				else
					promptPickupLoc = value.substring(index + 1).equals("on");
			}
			else
				promptPickupLoc = false;
		}
	}

	private static void formatCommonSlipData(milprinter printer, BookingRecord br, List lines)
	{
		 // Five labelled lines start every slip, taken straight from the booking record.
		 lines.add(m_String.getString("Title") + ": " + br.get_sTitle());
		 lines.add(m_String.getString("Call number") + ": " + br.get_sCallNumber());
		 lines.add(m_String.getString("Barcode") + ": " + br.get_sBarcode());
		 lines.add(m_String.getString("Note") + ": " + br.get_sBookingNote());
		 lines.add(m_String.getString("Patron") + ": " + br.get_sPatronName());

		 // In prep mode the slip shows prep and booking periods, plus the pickup location when
		 // promptPickupLoc is set. Otherwise it shows only the booked period.
		 if (prepBookings)
		 {
				if (!promptPickupLoc)
				{
				}
				else
				{
					lines.add(m_String.getString("Pickup at") + ": " + br.get_sPickupLocation());
			}

		  // Forty-column output puts each from/to pair on two lines, with the second indented by
		  // 11 spaces. Wide output keeps each pair on one line. A null or invalid timestamp prints
		  // as empty.
		  if (printer.isFortyColumnPrinting())
		  {
				String emptyHeader = "           ";   // 11 spaces
				MilDenseTimestamp timestamp = br.get_mdtPreppedFrom();
			  lines.add(m_String.getString("Prep time/Avail") + ": " +
				 ((timestamp != null && timestamp.isValid()) ? datefield.format(timestamp.toString(), true) : ""));
			  timestamp = br.get_mdtPreppedTo();
			  lines.add(emptyHeader +
				 ((timestamp != null && timestamp.isValid()) ? datefield.format(timestamp.toString(), true) : ""));
			  timestamp = br.get_mdtBookingFrom();
			  lines.add(m_String.getString("From/To") + ": " +
				 ((timestamp != null && timestamp.isValid()) ? datefield.format(timestamp.toString(), true) : ""));
			  timestamp = br.get_mdtBookingTo();
			  lines.add(emptyHeader +
				 ((timestamp != null && timestamp.isValid()) ? datefield.format(timestamp.toString(), true) : ""));
				}
		  else
				{
				MilDenseTimestamp fromTimestamp = br.get_mdtPreppedFrom();
				MilDenseTimestamp toTimestamp = br.get_mdtPreppedTo();
				lines.add(m_String.getString("Prep time/Avail") + ": " +
				   ((fromTimestamp != null && fromTimestamp.isValid()) ? datefield.format(fromTimestamp.toString(), true) : "") + "  " +
				   ((toTimestamp != null && toTimestamp.isValid()) ? datefield.format(toTimestamp.toString(), true) : ""));
				fromTimestamp = br.get_mdtBookingFrom();
				toTimestamp = br.get_mdtBookingTo();
				lines.add(m_String.getString("From/To") + ": " +
				   ((fromTimestamp != null && fromTimestamp.isValid()) ? datefield.format(fromTimestamp.toString(), true) : "") + "   " +
				   ((toTimestamp != null && toTimestamp.isValid()) ? datefield.format(toTimestamp.toString(), true) : ""));
				}
		  }
			else
			{
				// Without prep bookings only the booked period is shown, on two labelled lines.
				MilDenseTimestamp fromTimestamp = br.get_mdtBookingFrom();
				MilDenseTimestamp toTimestamp = br.get_mdtBookingTo();
				lines.add(m_String.getString("Booked From") + ": " +
				   ((fromTimestamp != null && fromTimestamp.isValid()) ? datefield.format(fromTimestamp.toString(), true) : ""));
				lines.add(m_String.getString("To") + ": " +
				   ((toTimestamp != null && toTimestamp.isValid()) ? datefield.format(toTimestamp.toString(), true) : ""));
		  }

				// Two blank lines end each slip's common block.
				lines.add(" ");
				lines.add(" ");
		 }

	private static void addPageEjectionLines(List lines)
	{
		// The option gives the number of blank lines between slips. A missing or non-numeric value
		// falls back to 2, and zero or a negative value adds none.
		loginOptions optFile = optionscache.getInstance();
		int linesToEject;
		try
		{
			linesToEject =
			   Integer.parseInt(optFile.getValue(OptionKey.FORTY_COL_LINES_TO_EJECT, "2"));
		}
		catch (NumberFormatException e)
		{
		  linesToEject = 2;
	  }
		for (int i = 0; i < linesToEject; i++)
	  lines.add(" ");
	}

 private static boolean formatOneSlip(milprinter printer, BookingRecord br, List lines)
	{
	// A local printer prompts for selection. Since this runs for every slip, a cancel aborts the
	// whole batch before anything is printed, and the chosen printer is saved as the default for
	// its type.
	if (printer.isLocalPrinter())
	{
	   if (! printer.getPrinter().select(printer, null, true))
		 return false;

	   // save this printer as a default printer
	   PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
	}

	// A blank or all-space event name is treated as no event, so no " / name" suffix is added.
	String eventName = br.get_sEventName();
	if (eventName != null)
	{
		  eventName = eventName.trim();
		eventName = (eventName.length() == 0) ? null : eventName;
	}

	// Type 1 prints a delivery slip. Type 2 prints a full delivery slip followed by a pickup slip
	// for the same location. Any other type prints a patron pickup slip. getInformationForEvents
	// sets these from the codes "d", "dp" and "p".
	switch (br.get_eDeliveryType())
	{
		default:
			if (eventName == null)
				lines.add(m_String.getString("PATRON PICKUP SLIP"));
			else
				lines.add(m_String.getString("PATRON PICKUP SLIP") + " / " + eventName);
			break;
		case 1:
			if (eventName == null)
				lines.add(m_String.format("DELIVERY SLIP TO %0", br.get_sDeliveryLoc()));
			else
				lines.add(m_String.format("DELIVERY SLIP TO %0 / %1", br.get_sDeliveryLoc(), eventName));
			break;
		case 2:
			if (eventName == null)
				lines.add(m_String.format("DELIVERY SLIP TO %0", br.get_sDeliveryLoc()));
			else
				lines.add(m_String.format("DELIVERY SLIP TO %0 / %1", br.get_sDeliveryLoc(), eventName));
			// The delivery half gets its own blank lines, common data and page ejection. The
			// common block after the switch then completes the pickup half.
			lines.add(" ");
			lines.add(" ");
			formatCommonSlipData(printer, br, lines);
			if (printer.isFortyColumnPrinting())
				addPageEjectionLines(lines);

			if (eventName == null)
				lines.add(m_String.format("PICKUP SLIP FROM %0", br.get_sDeliveryLoc()));
			else
				lines.add(m_String.format("PICKUP SLIP FROM %0 / %1", br.get_sDeliveryLoc(), eventName));
			break;
	}
	// Every header, for any type, is followed by two blank lines and the common data.
	lines.add(" ");
	lines.add(" ");
	formatCommonSlipData(printer, br, lines);
	return true;
  }

	public static boolean printSlips(BookingRecord[] recordList, milprinter printer)
	{
		// Loaded first because formatCommonSlipData reads prepBookings and promptPickupLoc.
		loadPrepBookingEO();

		// The initial capacity assumes about ten lines per slip and only affects growth, not
		// content.
		final List lines = new ArrayList(recordList.length * 10);

		for (int i = 0; i < recordList.length; i++)
		{
			// Ejection lines go between slips, never before the first one.
			if (i > 0)
				addPageEjectionLines(lines);
			// A cancelled printer selection returns false before anything is sent to the printer.
			if (! formatOneSlip(printer, recordList[i], lines))
				return false;
		}

		// each slip line goes to the printer as its own row
		milprintable mp = new milprintable()
		{
			// Lines are wrapped at print time from the list built above.
			public void addPrintData( List prtData )
			{
				int size = lines.size();
				for (int i = 0; i < size; i++)
				{
					Object line = lines.get(i);
					Vector w = new Vector();
					w.add(line);
					prtData.add(w);
				}
			}
		};

		/* Send the data to the printer */
		return printer.print(mp);
	}


	// ------------------------------------------------------------

	public static Connection
	getBookingsMySQLConnection()
	{

		// Is there already a valid connection?
		if (m_conMySQL != null)
			return m_conMySQL;

		// Open the database.
		m_MySQLConnect = new MySQLConnect("bookings");
		// Only a working connection is cached. After a failed open or a null connection the field
		// stays null, so the next call builds a new connector and tries again.
		if (!m_MySQLConnect.openDatabase()) {
			System.err.println("Database failed to open in BookingManager");
			return null;
		}
		m_conMySQL = m_MySQLConnect.getConnection();
		if (m_conMySQL == null) {
			System.err.println("Null conMysql received in BookingManager");
			return null;
		}
		return m_conMySQL;
	}

	/* Returns a list of events (BookingRecords) */
	public static BookingRecord[] getInformationForEvents()
	{
		// Loaded first because which keys are read, and how they are stored, depend on
		// prepBookings.
		loadPrepBookingEO();

		if (AppContext.isWebSkin())
			System.out.println("AT BookingManager, getInformationForEvents Begin");

		// The response is a flat map whose keys end in the event's index, such as "event0",
		// "title0" and "event1".
		Map ht = milstdprotocol.getInfoForEvents();
		List bookings = new ArrayList();

		/* The index of each event is part of the keys of its entries,
		   so the attributes are read one by one with that index appended.
		*/
		int i = 0;
		// Stops at the first index without an "event" key, so events after a gap in the numbering
		// are never read.
		while (true)
		{
			// keep checking at index N++ -- we're done when there is no event at this index
			String eventName = (String)ht.get("event" + i);
			if (eventName == null)
				break;

			String patronName = (String)ht.get("patron"+i);

			// A missing patron number leaves 0. A present one must parse as an integer.
			String s = (String)ht.get("patronnum"+i);
			int patronrecnum = 0;
			if (s != null)
				patronrecnum = Integer.parseInt(s);

			s = (String)ht.get("bookfrom"+i);
			MilDenseTimestamp bookFrom = new MilDenseTimestamp(s);
			s = (String)ht.get("bookto"+i);
			MilDenseTimestamp bookTo = new MilDenseTimestamp(s);
			int bookprep = 0;
  		// In prep mode "bookprep" is required. A missing or non-numeric value makes parseInt
  		// throw.
  		if (prepBookings)
			{
				s = (String)ht.get("bookprep"+i);
				bookprep = Integer.parseInt(s);
	  }

			String callNum = (String)ht.get("callnum"+i);
			String title = (String)ht.get("title"+i);
			String barcode = (String)ht.get("barcode"+i);
			String itemLoc = (String)ht.get("itemloc"+i);
			String pickuptype = null;
			String delivery = null;
			// Delivery fields are read only without prep bookings. In prep mode they stay null.
			if (!prepBookings)
			{
			pickuptype = (String)ht.get("pickuptype"+i);
			delivery = (String)ht.get("delivery"+i);
			}

			String itemstatus = (String)ht.get("itemstatus"+i);
			String note = (String)ht.get("bookingnote"+i);

			s = (String)ht.get("itemnum"+i);
			// "itemnum" is required for every event. A missing value makes parseInt throw.
			int itemrecnum = Integer.parseInt(s);

			s = (String)ht.get("bookdate"+i);
			MilDenseTimestamp bookDate = new MilDenseTimestamp(s);

			// Prepping additions
			MilDenseTimestamp prepFrom = null;
			MilDenseTimestamp availDate = null;
			String pickupLoc = null;
  		if (prepBookings)
			{
				s = (String)ht.get("prepfrom"+i);
				prepFrom = new MilDenseTimestamp(s);
				s = (String)ht.get("availdate"+i);
				availDate = new MilDenseTimestamp(s);
				pickupLoc = (String)ht.get("pickuploc"+i);
				}

			BookingRecord br = new BookingRecord();
			br.set_sCallNumber(callNum);
			br.set_sTitle(title);
			br.set_sBarcode(barcode);
			br.set_sItemLocation(itemLoc);
			br.set_sItemStatus(itemstatus);
			// The codes "p", "d" and "dp" map to delivery types 0, 1 and 2, and any other code
			// leaves the type unset. In prep mode the pickup location is first the item location
			// and is then replaced by "pickuploc" further down.
			if (! prepBookings)
			{
			   if (pickuptype != null)
			   {
				  if (pickuptype.equals("p"))
					 br.set_eDeliveryType(0);
				  else if (pickuptype.equals("d"))
					 br.set_eDeliveryType(1);
				  else if (pickuptype.equals("dp"))
					 br.set_eDeliveryType(2);
			   }
			   br.set_sDeliveryLoc(delivery);
			}
			else
			   br.set_sPickupLocation(itemLoc);
			br.set_sBookingNote(note);
			br.set_sEventName(eventName);
			br.set_sPatronName(patronName);
			br.set_iPatronRecNum(patronrecnum);
			br.set_mdtBookingFrom(bookFrom);
			br.set_mdtBookingTo(bookTo);
			br.set_iPrepPeriod(bookprep);
  		if (prepBookings)
			{
				br.set_mdtPreppedFrom(prepFrom);
				br.set_mdtPreppedTo(availDate);
				br.set_sPickupLocation(pickupLoc);
			}
			br.set_iItemRecNum(itemrecnum);
			br.set_mdtBookingMade(bookDate);
			bookings.add(br);

			i++;
		}

		// The list is copied into an array in server index order.
		BookingRecord[] brArray = new BookingRecord[bookings.size()];
		for (int j = 0; j < brArray.length; j++)
			brArray[j] = (BookingRecord)bookings.get(j);
		if (AppContext.isWebSkin())
			System.out.println("AT BookingManager, getInformationForEvents End");
		return brArray;
	}

	// maintain the Patron Events category stuff
	public static Vector getEventNamesForPatron(RecordID precid)
	{

		// The archive is queried only when the option is neither empty nor "0".
		String bookingArchiveEO = EOFactory.getEOString("booking_archive", "0").trim();
		boolean queryMySQL = !( ((bookingArchiveEO == null) || (bookingArchiveEO.length() == 0)) ||
									 (bookingArchiveEO.equals("0")) );
 		Vector mySqlEvents = null;

 		if (queryMySQL)
 		{
 	 		mySqlEvents = new Vector();

 			ResultSet resultSet = null;
 	 		Statement stmt = null;


 			if (getBookingsMySQLConnection() != null)
 			{

 				// Selects every event name the archive holds for this patron's record number.
 				String sql = "select sEventName from bookings where iPatronRecNum = " + precid.getRecordNumber();
 				try
 				{
			 		stmt = getBookingsMySQLConnection().createStatement();
					stmt.executeQuery(sql);
					resultSet = stmt.getResultSet();
					// does query return anything?
					boolean bFirst = resultSet.first();
					if (bFirst)
					{
						do
						{
							String eventName = resultSet.getString("sEventName");
							// Null and empty names from the archive are skipped.
							if ((eventName != null) && (eventName.length() != 0))
							{
			 	 				mySqlEvents.add(eventName);
							}
						} while (resultSet.next());
					}
 				} catch (SQLException e)
 				{
 					// An SQL failure is logged, and any names already collected are still merged
 					// below.
 					m_MySQLConnect.logSQLException("BookingManager, getEventsForPatron(): " + sql, e);
 				} finally
 				{
 					// The result set and statement are closed in the finally block, even after an
 					// error.
 					if( resultSet != null ) {
 						try {
 							resultSet.close();
 						} catch (SQLException ex ) {
 							ex.printStackTrace();
	 					}
	 				}
 					if( stmt != null ) {
 						try {
 							stmt.close();
	 					} catch (SQLException ex ) {
 							ex.printStackTrace();
 						}
 					}
 				}
 			} else
 			{
 				System.err.println("Null conMysql received in BookingManager.getEventsForPatron()");
 			}

 		}

  		// Archive names are appended to the server's list, so the same name can appear twice
  		// before the deduplication below.
  		Vector events = milstdprotocol.getEventsForPatron(precid.toString());

 		if (mySqlEvents != null)
 			events.addAll(mySqlEvents);

		Vector newList = new Vector();
		// After sorting, duplicates sit next to each other, so comparing with the previous name
		// removes them. For example, ["b","a","b",""] sorts to ["","a","b","b"] and returns
		// ["a","b"].
		Collections.sort(events);
		Iterator i = events.iterator();
		String prev = null;
		while (i.hasNext())
		{
			String eventName = (String)i.next();
			if ((eventName.length() != 0) && !eventName.equals(prev))
			{
				prev = eventName;
				newList.add(eventName);
			}
		}
		return newList;
	}

	public static int countCurrentBookings(RecordID recid)
	{
		// The count comes from the server, keyed by the record's string form.
		return milstdprotocol.countBookings(recid.toString());
	}

}
