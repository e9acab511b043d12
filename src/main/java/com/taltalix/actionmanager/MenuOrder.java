/*
 * Builds, once per class loading, a table from menu name to the ordered list of action ids that
 * menu should show, and hands each list out by name. The single static instance's private
 * constructor fills the table through loadDefaults, which calls setMenuOrder once per menu, and
 * getMenuOrder only reads it. Entries named "Separator" mark group breaks. OrderedMenu turns any
 * entry containing "eparator" into a separator and uses the list to place items as they are added.
 */
package com.taltalix.actionmanager;

import com.taltalix.iiiactionmanager;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Define the default menu order, a list of action ids for each menu name.
 *
 * <br><p>Only a single ordering is available to all.</p>
 */

class MenuOrder
{
	/**
	 * Created during class initialization, so the defaults exist before the first getMenuOrder
	 * call can reach them.
	 */
	private static MenuOrder sm_MenuOrder = new MenuOrder();

	/**
	 * Map menu name to a vector of action ids. This controls the order that
	 * the menu items will be displayed in.
	 */
	private final Hashtable<String, List<String> > m_hMenuToOrder =
		new Hashtable<String, List<String> >();

	/** Creates a new instance of MenuOrder */

	private MenuOrder()
	{
		// This works because Java runs the field initializer for m_hMenuToOrder before the
		// constructor body, so the table already exists.
		loadDefaults();
	}

	/**
	 * @return the menu order for the specified menu.
	 */
	static List<String> getMenuOrder(String sName)
	{
		// Returns the stored Vector itself, not a copy, so a caller's changes reach every later
		// caller. A name with no entry gives null, which OrderedMenu treats as an empty order, and
		// a null name makes Hashtable throw NullPointerException.
		return sm_MenuOrder.m_hMenuToOrder.get(sName);
	}

	/**
	 * This function will set up the default menu ordering for the
	 * application.
	 */
	private void loadDefaults()
	{
		// Keys must match the name later passed to getMenuOrder character for character, including
		// any "&". This key, "&Admin", "&Help" and "&Tools" are literals, while the other menus
		// use the iiiactionmanager constants.
		setMenuOrder("W&indow", new String[] {"tile_vertically",
			"tile_horizontally", "cascade", "cascade_all", "Separator"});
		// Ids that no action ever adds stay hidden in the built menu, so a list may name more
		// items than any one window shows.
		setMenuOrder(iiiactionmanager.FILE_MENU,
			new String[] {
			"Recent Se&arch", "Recent R&ecord", "&Recent Patrons",
				"Recent Chec&k-Ins", "Separator",
			"Ne&w Record", "NewPatron", "DeleteRecord", "Separator",
			"BackToPatronBrowse", "NextRecord", "PreviousRecord", "Separator",
			"PrintTable", "printContLabels", "printSheetLabels",
				"Selec&t Printer", "PDABeam", "Save", "Save All", "ImportMetaData", "ExportMetaData",
					"RestoreRecord", "CloseBibRecord", "CloseRecord",
					"CloseWindow", "Clear", "Separator",
				"Export", "Separator",
					"totals_actn", "totals_actn",
				"acquire_actn", "update_status", "rerequest", "detail_print",
				"Separator", "download_actn", "refresh_actn", "Separator", "NewNoticesJob", "EditNoticesJob",
					"DeleteNoticesJob", "PrepareNotices", "Separator", "Exit"
			});
		setMenuOrder(iiiactionmanager.EDIT_MENU,
			new String[] {
			"Cut", "Copy", "Paste", "SelectAll", "Copy record to clipboard", "Separator",
				"EditField", "CopyField", "PasteField", "InsertField", "DeleteField", "Separator",
			"InsertLine", "DeleteLine", "Separator",
				"Preferences", "EditSubPhrases", "Separator",
				"ToggleMARCField", "ToggleSpecialField", "Separator", "Undo", "Redo", "Separator",
			"ModifyGroup", "Link to additional bib record",
				"Transfer attached", "volSortAsc",
				"volSortDsc", "PreserveSortOrder", "ViewBibRecord", "Copy Record",
				"EditPatron", "Separator",
				"Romani&ze", "Patron &View Actions", "SaveAsTemplate", "Separator",
				"ColagencyExclusion"
			});
		setMenuOrder(iiiactionmanager.VIEW_MENU,
			new String[] {
			"ViewMode", "&Navigation Bar", "&Toolbar", "show_query_panel",
				"ViewTableTooltips", "Separator", "RefreshRecord",
				"Separator",
			"ViewPatron", "ViewBibRecord", "ViewItemRecord", "Separator",
				"EditILSPolicy"
			});
		setMenuOrder("&Admin", new String[] {
			"SetPermissions", "ClearPermissions", "ChangePassword", "Separator",
				"FreeRecordInUse", "UpdateTranslations", "Separator",
				"LoginAppsModesManager",
				"InitialsManager", "Settings", "LoginManager", "CameraOptions", "RFIDCirc options", "&Parameters",
				"ILLUnlockOld", "itemtype Block Import", "Import Location &Blocks",
				"SMSOptOutPhoneNumber"
			});
		setMenuOrder(iiiactionmanager.REPORTS_MENU, new String[] {
			"SessionStatisticsReport", "CirculationActivityReports", "WebManagementReports"
			});
		setMenuOrder("&Help", new String[] {
			"About", "OpenManual", "TcdUrl", "Separator", "EnableConsole"
		});
		// Comments inside the array only label groups for the reader. Each "Separator" entry is
		// what splits the groups in the menu, and adjacent groups without one run together.
		setMenuOrder("&Tools", new String[] {
				"CharacterMap",
				"Separator",
				"Print Worksheets",
				//SLS Collections actionbar/menu items
				"Separator",
				"NewSLSCollection",
				"EditSLSCollection",
				"DeleteSLSCollection",
				"Separator",
				"IssueSLSCollection",
				"ReturnSLSCollection",
				"UsageSLSCollection",
				"Separator",
				"AllocateUnitsSLSCollection",
				"ShiftUnitsSLSCollection",
				"Separator",
				"ViewPatronSLSCollection",

    			"JLoadView",
    			"JLoadDelete",
    			"JLoadRename",
    			"Separator",
    			"&Get",
    			"&Prep",
    			"&Load",
    			"&All Load",
    			"&Exec",
    			"&Create",
    			"P&ut",
    			"Ed&it",
    			"Separator",
    			"Copy Statistics",
    			"Delete",
    			"Rename",
    			"Resume",
    			"Suspend",
    			"Stop",
    			"Hide Row",
    			 "Hide Col",
    			 "Unformat",
    			 "Export",
    			 "Print",
    			 "Close",

    			 //JLoad Utils
    			 "Separator",
    			 "Clear SCAT Item Exception File",
    			 "Clear SCAT Bib Exception File",

    			 //"Review File" in menu
    			 "Append",
    			 "Dedupe",
    			 "CopyReviewFile",
    			 "Empty",
    			 "Rename",
    			 "Claim Ownership",
    			 "Release Ownership",

    			 //"NCIP Responder" in menu
    				"Restart",
    			    "Resume",
    			    "Stop",
    			    "Suspend",

    			//Next Reserve (Mediations Tab)
    			 "Separator",
    			 "NRViewRequestDetails",
    			 "NREditStaffNote",
    			 "NREditMediateRequest",
    			 "NRSaveMediateReq",
    			 "NRSubmitMediateReq",
    			 "NRAllowCopyrightOverride",

    			 //Resend to ILL
    			 "NRSendMediate2ILL",
    			 "NRCancelMediateRequest",

    			 //Control Toolbar
    			 "NRClear",
    			 "NRRestoreDefaults",
    			 "NRRefresh",
    			 "NRPrint"
		});
	}

	/**
	 * A later call with the same name replaces the earlier list, because Hashtable.put overwrites
	 * the mapping.
	 */
	private void setMenuOrder(String sName, String[] aOrder)
	{
		// Copies the array's elements into a new Vector, so later changes to aOrder do not reach
		// the table.
		Vector<String> v = new Vector<String>(Arrays.asList(aOrder));
		m_hMenuToOrder.put(sName, v);
	}
}
