package com.taltalix;

import com.taltalix.acq.HistfileSummary;
import com.taltalix.acq.MilFisCloseMode;
import com.taltalix.acq.acknowledgements.Acknowledgements;
import com.taltalix.acq.apprev.MilApprev;
import com.taltalix.acq.invoice.InvoiceBrowse;
import com.taltalix.acq.stat.VendorStatisticsPanel;
import com.taltalix.bool.boolmanager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.jload.JLoadPanel;
import com.taltalix.jload.JLoadType;
import com.taltalix.scheduler.task.TaskBuilderPanel;
import com.taltalix.statistics.StatTopPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * ActionListener lets navigation bar items and the fiscal close panel (registered in doFisClose)
 * deliver commands to actionPerformed; cursorlistener lets cursorEvent switch the frame's cursor
 * between wait and default.
 */
public class
	milpaypanel
	extends
		milmainpanel
	implements
		ActionListener,
		cursorlistener
{
	/**
	 * Tag passed with every message that debug hands to iiilog.sysprint_abbr, so this panel's log
	 * lines can be told apart.
	 */
	private static final String EVENT_TYPE = "milpaypanel";

	/**
	 * Used as label and action id of the item added at the top of every submenu; actionPerformed
	 * answers it by switching the navigation bar back to the "Default" menu. It is also the first
	 * entry of the Go menu.
	 */
	public static final String ACTN_ACQ_UPONELEVEL = "&Up one level";

	/**
	 * Submenu name used only when both APPREV_MODE and APPREV_RWREC_MODE are enabled; otherwise
	 * both items are placed straight on "Default".
	 */
	public static final String ACTN_ACQ_APPREV = "Im&port Invoices";

	/**
	 * Submenu name used only when both PRINT_PO_MODE and PRINT_CLAIMS_MODE are enabled; with just
	 * one of them the item goes on "Default".
	 */
	public static final String ACTN_ACQ_SEND = "&Send";

	/**
	 * Submenu name created whenever RECEIVE_MODE is enabled; both RECEIVE_MODE and RAPIDUP_MODE
	 * are then placed inside it.
	 */
	public static final String ACTN_ACQ_RAPID_RECEIVE = "R&apid Receive";

	public static final String OPTIONS = "&Options";

	/**
	 * Submenu name used only when SUGGEST_MODE and SELECTORS_MODE are both enabled, following the
	 * same rule as the Send submenu.
	 */
	public static final String ACTN_ACQ_SUGGESTIONS_MENU = "&Recommend";

	/**
	 * Card names: each panel is added to m_CardPanel under one of these names, and showPanel later
	 * passes the same name to showCard, so the name used in add and in showPanel must match
	 * exactly.
	 */
	public static final String ADDORDER_PANEL = "AddOrderPanel";

	/**
	 * Program mode put on the application context by showPanel when the invoice browse card is
	 * shown; doQuitMode restores the program name when that mode is left successfully.
	 */
	public static final String INVOICEBROWSE_PROGRAM_MODE  = "milpay_invoice_browse";

	/**
	 * When this card is shown, showPanel also sets the program mode to "milpay".
	 */
	public static final String INVOICE_PANEL = "InvoicePanel";

	public static final String INVOICEBROWSE_PANEL = "InvoiceBrowsePanel";

	/**
	 * Card holding m_BibPanel; Orders, Claim and Receive modes all display this one card,
	 * reconfiguring the range panel instead of switching to separate panels.
	 */
	public static final String NEW_REC_PANEL = "NewRecPanel";

	public static final String FUND_PANEL = "FundPanel";

	public static final String VENDOR_PANEL = "VendorPanel";

	/**
	 * Never added to m_CardPanel; showPanel records it as the current card name but displays
	 * NEW_REC_PANEL instead.
	 */
	public static final String CLAIM_PANEL = "ClaimPanel";

	public static final String RAPIDUPDATE_PANEL = "RapidUpdatePanel";

	/**
	 * Like CLAIM_PANEL, this name has no card of its own and showPanel maps it to NEW_REC_PANEL.
	 */
	public static final String RECEIVE_PANEL = "ReceivePanel";

	public static final String PRINTCLAIM_PANEL = "PrintClaimPanel";

	public static final String PRINTPURCHASEORDERS_PANEL = "PrintPOPanel";

	public static final String SELECTORS_PANEL = "SelectorPanel";

	public static final String SUGGESTION_PANEL = "SuggestionPanel";

	public static final String MILBOOL_PANEL = "bool panel";

	public static final String MILSTAT_PANEL = "milstat panel";

	public static final String FORXCHG_PANEL = "ForXchgPanel";

	public static final String CHGEPRICE_PANEL = "ChgEpricePanel";

	public static final String VENDSTAT_PANEL = "VendStat";

	public static final String ACKNOWLEDGEMENTS_PANEL = "AckPanel";

	/**
	 * Also used by doFisClose as the program mode string set on the application context.
	 */
	public static final String FISCALCLOSE_PANEL = "FisClosePanel";

	public static final String APPREV_PANEL = "ApprevPanel";

	public static final String APPREV_RWREC_PANEL = "Apprev_RWRec_Panel";

	/**
	 * Label and submenu name for the voucher submenu, created only when HISTFILE_OUTPUT_MODE is
	 * enabled.
	 */
	public static final String HISTFILE_MENU = "Output Vou&chers";

	/**
	 * One card shared by the output and print voucher modes; doHistfileOutput and doHistfilePrint
	 * choose which view it shows.
	 */
	public static final String HISTFILE_PANEL = "HistfilePanel";

	public static final String DELETERECS_PANEL = "Delete_Records_Panel";

	public static final String TASK_BUILDER_PANEL = "TaskBuilderPanel";

	public static final String NONE = "NONE";

	/**
	 * Shared singleton whose codeToValue lookups decide alternate currency fields and whether
	 * claims exist; the mode classes below fetch the same instance themselves.
	 */
	public static milpayeos m_EO = milpayeos.getInstance();

	/**
	 * Name last passed to showPanel; for Claim and Receive it holds the requested name even though
	 * the card actually shown is NEW_REC_PANEL. Static, so shared by every instance.
	 */
	public static String m_sCurrentCard = "";

	/**
	 * Created in init, filled by setNavigationMenu in beforeVisible and rebuilt from scratch by
	 * updateNavBar when the display preference changes.
	 */
	iiinavbar m_navBar;

	/**
	 * Fund browser, built by the first queued launch task; it stays null until the LaunchThread
	 * has run that task, which is why doFunds joins the thread before using it.
	 */
	private hierpanel m_HierPanel;

	/**
	 * Vendor browser, built by the second queued launch task; doVendor joins the LaunchThread
	 * before touching it.
	 */
	private vendorhierpanel m_VendorHierPanel;

	/**
	 * Built lazily on the first doInvoiceBrowseMode call and not refreshed by setAuthorization, so
	 * doInvoiceBrowseMode sets its authorization on every entry.
	 */
	private InvoiceBrowse m_InvoiceBrowse;

	private InvoicePanel m_InvoicePanel;

	/**
	 * Range panel created on m_PanelThread; Orders, Claim and Receive all share it and switch its
	 * mode, filter, default program mode and default function on each entry.
	 */
	ILSRangePanel m_BibPanel;

	private milrapidupdatepanel m_RapidupdatePanel;

	/**
	 * One panel serves both Print Claims and Print Purchase Orders; the do methods switch it with
	 * setMode before showing it.
	 */
	private printclaimpanel m_PrintClaimPanel;

	private AddOrderPanel m_AddOrder;

	/**
	 * Holds every mode panel under its card name; tasks on m_PanelThread, on the LaunchThread, on
	 * m_BoolThread and in the lazy do methods all add to it.
	 */
	CardPanel m_CardPanel;

	private SelectorModePanel m_SelectorsPanel;

	/**
	 * Empty host panel that a fresh SuggestionProcessor fills each time Suggestion mode is
	 * entered.
	 */
	private iiipanel m_SuggestionPanel;

	private ForXchgPanel m_ForXchgPanel;

	private ChgEpricePanel m_ChgEpricePanel;

	private VendorStatisticsPanel m_VendStatPanel;

	/**
	 * Built lazily by doFisClose, which also registers this panel as its action listener.
	 */
	private MilFisCloseMode m_FisClosePanel;

	/**
	 * Built lazily on the first doApprev call, then reused.
	 */
	private MilApprev m_ApprevPanel;

	/**
	 * Data exchange loader, built lazily on the first doApprevRWRecs call.
	 */
	private JLoadPanel m_JLoadPanel;

	private HistfileSummary m_HistFilePanel;

	/**
	 * Built directly in queueLaunch, not queued, when ACKNOWLEDGEMENTS_MODE is available;
	 * otherwise it stays null.
	 */
	private Acknowledgements m_AckPanel;

	/**
	 * Queued only when DELETE_RECS_MODE is available; otherwise never built.
	 */
	private deleterecspanel m_DeleteRecsPanel;

	/**
	 * Queued only when TASK_BUILDER_MODE is available, so requestFocus, removeToolbarActions and
	 * doQuitMode check it for null.
	 */
	private TaskBuilderPanel m_TaskBuilderPanel;

	public String
		m_sInitials
	=
		"";

	public String
		m_sPassword
	=
		"";

	private boolean
		m_bOrderSaved
	=
		false;

	private JDialog
		m_ProgressDlg;

	private JPanel
		m_ProgressPanel;

	private JLabel
		m_ProgressLabel;

	private JProgressBar
		m_ProgressBar;

	/**
	 * Builds m_BibPanel during startup. sleep() joins on it while it is set, and beforeVisible
	 * clears it after waiting for it to finish.
	 */
	private Thread
		m_PanelThread;

	/**
	 * Created on first use by either doRapidUpdate or doSettings and then shared by both.
	 */
	private
		milpaysettingspanel
		m_settingsPanel;

	/**
	 * Taken in init and compared with m_lEndTime in afterVisible to log the startup time in
	 * milliseconds.
	 */
	long m_lStartTime;

	long m_lEndTime;

	/**
	 * Created but not started by queueLaunch; doBool starts and joins it on the first Create Lists
	 * entry and then drops it, so the list panel is built only when first needed.
	 */
	private Thread m_BoolThread;

	boolmanager m_BoolPanel;

	/**
	 * Built lazily by doStatistics; while non-null, every doQuitMode(AppMode) call exits it first.
	 */
	private StatTopPanel m_StatisticsPanel = null;

	/**
	 * Runnables filled by queueLaunch before the LaunchThread starts; the thread removes each head
	 * only after running it, so the vector is empty only once every task has finished.
	 */
	private Vector m_LaunchQueue;

	/**
	 * Started in afterVisible. Mode methods that use queued panels join it first and then null it,
	 * and setAuthorization skips the queued panels while it is still running.
	 */
	private LaunchThread m_LaunchThread;

	/**
	 * False until Rapid Update has been shown once; later entries clean the receive panel before
	 * showing it again.
	 */
	private boolean m_bRapidUpdatePanelShown = false;

	/**
	 * View menu checkbox created in createViewActions; updateModeName keeps it in step with
	 * SHOW_CURRENT_MODE, so it must exist before updateModeName first runs in afterVisible.
	 */
	private AbstractButton
		m_currentModeItem;

	/**
	 * A new processor is made on each Suggestion mode entry; doExit and doQuitMode call its quit
	 * with m_SuggestionPanel.
	 */
	private SuggestionProcessor
		m_SuggestionProcessor;

////////////////////////////////////////////////////////////////////////////
// init
////////////////////////////////////////////////////////////////////////////
	public void
	init ()
	{
		// The superclass setup runs first because m_Progress and m_String used below are prepared
		// there.
		super.init();

		// Sets the progress bar's maximum; the bar then advances one step per incrementValue call
		// across init, queueLaunch, beforeVisible and afterVisible.
		m_Progress.setMaximum(32);
		m_Progress.setText(
			m_String.getString("Initializing"), true);
		// for performance test
		m_lStartTime = System.currentTimeMillis();
		// Logs the wall-clock start time beside the millisecond timestamp taken above.
		debug("XXXXXStart time is " + (new Date()));
		m_Progress.incrementValue();

		m_Progress.incrementValue();

		// The card panel has to exist before m_PanelThread starts, because the thread adds the
		// range panel to it.
		m_CardPanel = new CardPanel();

		m_PanelThread =
			new Thread()
			{
				@Override
				public void
				run()
				{
////////////////////////////////////////////////////////////////////////////
// BibPanel (Orders, Claim, Receive RapidUpdate)
////////////////////////////////////////////////////////////////////////////
					m_BibPanel = new ILSRangePanel(ILSModel.FUNCTION_EDIT);
					// Links the range panel to order records, the record type this panel works
					// with in all three modes that share it.
					m_BibPanel.setPrimaryLinkType(com.taltalix.record.RecordType.ORDER);

					// beforeVisible adds this panel again under the same name after calling
					// startPanel on it.
					m_CardPanel.add(NEW_REC_PANEL, m_BibPanel);
				}
			};

		// Runs above Thread.NORM_PRIORITY (5) so the range panel is built ahead of the
		// lower-priority work started later.
		m_PanelThread.setPriority(9);

		// Runs in parallel with the rest of startup; beforeVisible joins it, and each sleep() call
		// in the meantime waits on it briefly.
		m_PanelThread.start();

		m_Progress.setText(
			m_String.getString("Initializing Layout Bar"), true);
		// Created empty here; setNavigationMenu fills it in beforeVisible once the modes' enabled
		// states can be read.
		m_navBar = new iiinavbar();

		// Registers the about-box title and version string used by milaboutpanel.
		milaboutpanel.setDefault("$SYSTEM_TYPE Acquisitions",
			version.MILACQVERSION);
	}

	// Queues the panel creation tasks as Runnables; they are run
	// one after the other by a separate LaunchThread.
	private void
	queueLaunch()
	{
		// A fresh vector on each call, so only the tasks added in this call will run on the
		// LaunchThread.
		m_LaunchQueue = new Vector();

////////////////////////////////////////////////////////////////////////////
// HierPanel (Fund Browser)
////////////////////////////////////////////////////////////////////////////
		Runnable launchTask = new Runnable()
		{
			public void
			run()
			{
				// Each task builds its panel, starts it, and only then adds it to the card panel,
				// so a card appears only once its panel is started.
				m_HierPanel = new hierpanel();
				m_HierPanel.startPanel();

				m_CardPanel.add(FUND_PANEL, m_HierPanel);
			}
		};

		// Queued first, so the fund browser is the first panel the LaunchThread builds.
		m_LaunchQueue.add(launchTask);

		// Progress text and steps change while tasks are queued, not while they run; the bar shows
		// queuing, and the real build happens after the frame is visible.
		m_Progress.setText(
			m_String.getString("Initializing Funds"), true);

		m_Progress.incrementValue();

		// While m_PanelThread is alive this waits up to 200 ms for it to finish, giving the range
		// panel build time to progress between queue steps.
		sleep(100);

////////////////////////////////////////////////////////////////////////////
// VendorHierPanel (Vendor Browser)
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// Built second; doVendor joins the LaunchThread before using it.
				m_VendorHierPanel = new vendorhierpanel();
				m_VendorHierPanel.startPanel();

				m_CardPanel.add(VENDOR_PANEL, m_VendorHierPanel);
			}
		};

		m_LaunchQueue.add(launchTask);

		m_Progress.setText(
			m_String.getString("Initializing Vendors"), true);

		m_Progress.incrementValue();

		sleep(100);

////////////////////////////////////////////////////////////////////////////
// BoolPanel (Create List Mode)
////////////////////////////////////////////////////////////////////////////

		m_BoolThread =
			new Thread()
			{
				@Override
				public void
				run()
				{
					// This body runs only when doBool starts m_BoolThread, on the first entry into
					// Create Lists mode.
					m_BoolPanel = new boolmanager();
					m_BoolPanel.startPanel();
					m_BoolPanel.setAuthorization();
					m_CardPanel.add(MILBOOL_PANEL, m_BoolPanel);
				}
			};


	// Launch only if currency conversion is enabled
	if (eo.getEOBoolean("want_cur_conversion", false))
	{

////////////////////////////////////////////////////////////////////////////
// ForeignCurrencyPanel (Adjust Currency Mode)
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// Queued only under the want_cur_conversion flag, the same one
				// ForCurMode.isAvailable reads, so m_ForXchgPanel stays null when that flag is
				// off.
				m_ForXchgPanel = new ForXchgPanel();
				m_ForXchgPanel.startPanel();
				m_ForXchgPanel.setAuthorization();
				m_CardPanel.add(
					FORXCHG_PANEL,
					m_ForXchgPanel);
			}
		};

		m_LaunchQueue.add(launchTask);

		m_Progress.setText(
			m_String.getString("Initializing Foreign Curr."), true);

		// This step's progress increment happens only in the flag's branch, so the number of steps
		// used varies with the setting.
		m_Progress.incrementValue();

	}

		// Runs whether or not the currency panel was queued.
		sleep(100);

////////////////////////////////////////////////////////////////////////////
// ChgEpricePanel (Change Estimated Price Mode)
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// Change Eprice panel; doChgEprice clears and restarts its form on every entry.
				m_ChgEpricePanel = new ChgEpricePanel();
				m_ChgEpricePanel.startPanel();
				m_ChgEpricePanel.setAuthorization();
				m_CardPanel.add(CHGEPRICE_PANEL, m_ChgEpricePanel);
			}
		};

		m_LaunchQueue.add(launchTask);

		m_Progress.setText(
			m_String.getString("Initializing Change Eprice"), true);

		m_Progress.incrementValue();

		sleep(100);

////////////////////////////////////////////////////////////////////////////
// RapidupdatePanel
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// Rapid update panel; doRapidUpdate configures its mode from the rapid update
				// options on each entry.
				m_RapidupdatePanel = new milrapidupdatepanel();
				m_RapidupdatePanel.startPanel();
				m_RapidupdatePanel.setAuthorization();
				m_CardPanel.add(RAPIDUPDATE_PANEL, m_RapidupdatePanel);
			}
		};

		m_LaunchQueue.add(launchTask);

		m_Progress.setText(
			m_String.getString("Initializing Rapid Update"), true);

		m_Progress.incrementValue();

		sleep(100);

////////////////////////////////////////////////////////////////////////////
// PrintClaimPanel
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// One instance is built here and later switched between claims and purchase orders
				// by setMode.
				m_PrintClaimPanel = new printclaimpanel(1);
				m_PrintClaimPanel.startPanel();
				m_PrintClaimPanel.setAuthorization();
				m_CardPanel.add(PRINTCLAIM_PANEL, m_PrintClaimPanel);
			}
		};
		m_LaunchQueue.add(launchTask);

		m_Progress.setText(
			m_String.getString("Initializing Send Claim"), true);

		m_Progress.incrementValue();

		sleep(100);

////////////////////////////////////////////////////////////////////////////
// Invoice Panel
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// Unlike most tasks, this one sets authorization after the panel is added to the
				// card panel.
				m_InvoicePanel = new InvoicePanel();
				m_InvoicePanel.startPanel();

				m_CardPanel.add(INVOICE_PANEL, m_InvoicePanel);
				m_InvoicePanel.setAuthorization();
			}
		};

		m_LaunchQueue.add(launchTask);

		m_Progress.setText(
			m_String.getString("Initializing Invoicing"), true);

		m_Progress.incrementValue();

		sleep(100);

////////////////////////////////////////////////////////////////////////////
// Selectors Panel
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// The selectors panel is added without a startPanel call.
				m_SelectorsPanel = new SelectorModePanel();
				m_SelectorsPanel.setAuthorization();
				m_CardPanel.add(
					SELECTORS_PANEL,
					m_SelectorsPanel);

				// Placeholder card filled later by SuggestionProcessor.displayPanel in
				// doSuggestions.
				m_SuggestionPanel = new iiipanel();
				m_CardPanel.add(
					SUGGESTION_PANEL,
					m_SuggestionPanel);
			}
		};

		m_LaunchQueue.add(launchTask);

		// This step advances no progress step.
		sleep(100);

		m_Progress.setText(
			m_String.getString("Initializing Selection List"), true);

////////////////////////////////////////////////////////////////////////////
// AddOrderPanel
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// Add order panel; doAddOrder refreshes its record types and view on every entry.
				m_AddOrder = new AddOrderPanel();
				m_AddOrder.setAuthorization();
				m_CardPanel.add(ADDORDER_PANEL, m_AddOrder);
			}
		};

		m_LaunchQueue.add(launchTask);

		m_Progress.incrementValue();


		sleep(100);

		m_Progress.setText(
			m_String.getString("Initializing Vendor Statistics"), true);
////////////////////////////////////////////////////////////////////////////
// Vendor Statistics Inquiry Panel
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// This panel is packed rather than started before being added.
				m_VendStatPanel = new VendorStatisticsPanel();
				m_VendStatPanel.pack();
				m_VendStatPanel.setAuthorization();
				m_CardPanel.add(
					VENDSTAT_PANEL, 
					m_VendStatPanel);
			}
		};
		m_LaunchQueue.add(launchTask);

		m_Progress.incrementValue();

		sleep(100);

////////////////////////////////////////////////////////////////////////////
// HistFile Summary Message Panel
////////////////////////////////////////////////////////////////////////////

		launchTask = new Runnable()
		{
			public void
			run()
			{
				// Same panel serves output and print voucher modes; doHistfileOutput and
				// doHistfilePrint call reload on it first.
				m_HistFilePanel = 
					new HistfileSummary();
				m_HistFilePanel.pack();
				m_HistFilePanel.setAuthorization();
				m_CardPanel.add(
					HISTFILE_PANEL, 
					m_HistFilePanel);
			}
		};

		m_LaunchQueue.add(launchTask);

		m_Progress.incrementValue();

		sleep(100);
	
	// Built on the calling thread rather than queued, so m_AckPanel is ready before the
	// LaunchThread starts and doAcknowledgements has no thread to join. No progress step is taken.
	if (ACKNOWLEDGEMENTS_MODE.isAvailable())
	{
		debug("Initializing Acknowledgements");
		m_AckPanel = new Acknowledgements();
		m_AckPanel.pack();
		m_CardPanel.add(
			ACKNOWLEDGEMENTS_PANEL,
			m_AckPanel);
	}

	// The delete panel is queued only when its mode is available, and only then does this step's
	// progress text and increment appear.
	if (DELETE_RECS_MODE.isAvailable())
	{

		m_Progress.setText(
			m_String.getString("Initializing Delete Records"), true);

////////////////////////////////////////////////////////////////////////////
// Delete Records Panel
////////////////////////////////////////////////////////////////////////////
		launchTask = new Runnable()
		{
			public void
			run()
			{
				m_DeleteRecsPanel = new deleterecspanel();
				m_DeleteRecsPanel.startPanel();
				m_DeleteRecsPanel.setAuthorization();
				m_CardPanel.add(
					DELETERECS_PANEL, 
					m_DeleteRecsPanel);
			}
		};
		m_LaunchQueue.add(launchTask);

		m_Progress.incrementValue();

		sleep(100);

	}

	// No sleep follows this last task.
	if (TASK_BUILDER_MODE.isAvailable())
	{
		launchTask = new Runnable()
		{
			public void
			run()
			{
				// The panel comes from a factory that takes the application context found through
				// the registry lookup.
				m_TaskBuilderPanel = TaskBuilderPanel.create(
					ApplicationContext.Registry.lookup());
				m_TaskBuilderPanel.startPanel();
				m_TaskBuilderPanel.setAuthorization();
				m_CardPanel.add(
					TASK_BUILDER_PANEL, 
					m_TaskBuilderPanel);
			}
		};
		m_LaunchQueue.add(launchTask);

		m_Progress.incrementValue();
	}
}	// End queueLaunch

////////////////////////////////////////////////////////////////////////////
// beforeVisible
////////////////////////////////////////////////////////////////////////////
	protected boolean
	beforeVisible ()
	{
		// Fill the launch queue with panel creation tasks
		// that are executed later.
		queueLaunch();

		// The superclass step runs after the queue is filled, keeping queue construction ahead of
		// whatever the superclass does before display.
		super.beforeVisible();

		m_Progress.setText(
			m_String.getString("Initializing Menu Bar"), true);

		// Still waits on m_PanelThread here, since it has not been joined yet.
		sleep(100);
		// The overridden pack replaces this panel's children with m_CardPanel in the center.
		pack();

		// initializeToolbar returns a new empty toolbar; mode panels add their actions through the
		// action manager.
		m_Frame.setToolbar(initializeToolbar());
		m_Frame.setNavigationBar(m_navBar);
		m_Frame.setWorkPanel(this);

		m_Progress.setText(
			m_String.getString("Initializing Orders"), true);

		try
		{
			// Joins in 500 ms slices, advancing the progress bar once per slice, so the bar keeps
			// moving while the range panel is still being built.
			while (m_PanelThread.isAlive())
			{
				m_PanelThread.join(500);
				m_Progress.incrementValue();
			}
		}
		catch (InterruptedException ie)
		{
			// On interrupt the stack trace is printed and startup continues.
			ie.printStackTrace();
		}
		// Clearing the reference makes later sleep() calls fall back to Thread.sleep.
		m_PanelThread = null;

		m_Progress.setText(
			m_String.getString("Initializing Claim/Cancel"), true);

		// startPanel is run here, after the building thread has finished, rather than inside that
		// thread.
		m_BibPanel.startPanel();

		// Adds the range panel again under the same card name, now that it is started.
		m_CardPanel.add(NEW_REC_PANEL, m_BibPanel);

		// Must follow the join: createFileActions calls m_BibPanel.initializeRecentItems.
		setupActions();

		// Assigns each mode its parent menu via setParentMenu; setMenuDisplay in doOrder below
		// needs those assignments.
		setNavigationMenu(m_navBar);

		m_navBar.startPanel();

		m_Progress.incrementValue();

		m_Progress.setText(
			m_String.getString("Starting Acquisitions"), true);

		// noQuit is required: m_currentMode starts as ORDERS_MODE, and doQuitMode(ORDERS_MODE) on
		// the same mode would return false and skip setup.
		doOrder(false, true);

		// Returning true lets the caller go on to show the frame.
		return true;
	}
////////////////////////////////////////////////////////////////////////////
// afterVisible
////////////////////////////////////////////////////////////////////////////
	protected void
	afterVisible()
	{
		// for performance test
		m_lEndTime = System.currentTimeMillis();
		// Startup duration: from the start of init to the first point after the frame is visible.
		debug("***********************elapsed time = "
			+ (m_lEndTime - m_lStartTime));
		
		// Start the thread which will execute the launch queue
		m_LaunchThread = new LaunchThread(this);
		// Lowest priority and daemon, so the queued builds yield to interactive work and do not
		// keep the JVM alive on exit.
		m_LaunchThread.setPriority(Thread.MIN_PRIORITY);
		m_LaunchThread.setDaemon(true);
		// Started only now, so the frame is shown before the remaining panels are built.
		m_LaunchThread.start();

		m_Progress.incrementValue();

		// Prompt for initials if we have no initials
		// already provided.
		iiioptfile managerOpts = getManagerOptions();
		// Only when no user is logged in are initials asked for or loaded from the manager
		// options; otherwise authorization is simply refreshed.
		if (user.getCurrentUser().isNobody())
		{
			// With INITIALS_UP_FRONT set, setInitials is called right away instead of reading
			// stored initials.
			if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT))
			{
				setInitials();
			}
			else
			{
				// Stored initials and password from the manager options; a user is made only when
				// the initials are non-empty, and an IllegalArgumentException from the user
				// constructor leaves no one logged in.
				String initials = managerOpts.getValue(OptionKey.INITIALS);
				String password = managerOpts.getValue(OptionKey.PASSWORD);
				if (initials != null && initials.length() > 0)
				{
					try
					{
						user.setCurrentUser(new user(initials, password));
					}
					catch (IllegalArgumentException e)
					{
						// ignore invalid options.
					}
				}
				// Need to setAuthorization after current user is set.
				setAuthorization();
			}
		}
		else
		{
			// A user is already set, so only the panels' authorization needs refreshing.
			setAuthorization();
		}

		// Must follow the user handling above, since it reads the current user to choose which
		// initials action to enable.
		setActionManagerOpts();

		// The navigation bar stays visible by default and is hidden only when the user option says
		// so.
		if (!getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR))
		{
			hideNavBar();
		}

		// Shows or hides the mode label and syncs the View checkbox with the saved preference.
		updateModeName();
		// Range panel gets focus because Orders mode, on its card, was opened in beforeVisible.
		m_BibPanel.requestFocus();
	}

	public void
	setActionManagerOpts()
	{
		// build the actionmanager
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		// Keeps the two Admin initials actions opposite: with a user logged in only Clear Initials
		// is enabled, with nobody only Set Initials. afterVisible and doSuggestions call this
		// after the user may have changed.
		if (!user.getCurrentUser().isNobody())
		{
			actionMgr.setEnabled("SetInitials", false);
			actionMgr.setEnabled("ClearInitials", true);
		}
		else
		{
			actionMgr.setEnabled("SetInitials", true);
			actionMgr.setEnabled("ClearInitials", false);
		}
	}

////////////////////////////////////////////////////////////////////////////
// getApplicationName
////////////////////////////////////////////////////////////////////////////
	public String getApplicationName()
	{
		// Localized application title, with the same key used for the about box in init.
		return (m_String.getString("$SYSTEM_TYPE Acquisitions"));
	}
////////////////////////////////////////////////////////////////////////////
// getParentComponent
////////////////////////////////////////////////////////////////////////////	
	public Component
	getParentComponent()
	{
		return (m_Frame.getRootPane());
	} 
////////////////////////////////////////////////////////////////////////////
// isAltCurrencyFld
////////////////////////////////////////////////////////////////////////////
	public boolean
	isAltCurrencyFld(String fldName)
	{
		// A field counts as alternate currency only when want_cur_conversion is not "0" and the
		// name is one of three. Example: "PRICE" with value "1" gives true; "PRICE" with "0" gives
		// false; "LIST PRICE" gives false in any case.
		boolean result = false;
		
		String fCurrEOValue = m_EO.codeToValue("want_cur_conversion");

		if (!fCurrEOValue.equals("0"))
		{
			if (fldName.equals("E PRICE"))
			{
				result = true;
			}
			else if (fldName.equals("PRICE"))
			{
				result = true;
			}
			else if (fldName.equals("PAID AMT"))
			{
				result = true;
			}
		}
		return result;
	} 
////////////////////////////////////////////////////////////////////////////
// pack
// Override the pack() method: resetting all of the panel containers
////////////////////////////////////////////////////////////////////////////
	public void
	pack()
	{
		// Replaces the component layout entirely: all children are removed and only m_CardPanel is
		// added, in the center of a new BorderLayout.
		removeAll();
		setLayout(new BorderLayout());
		add(m_CardPanel, BorderLayout.CENTER);
	}
////////////////////////////////////////////////////////////////////////////
// getModeLabel()
////////////////////////////////////////////////////////////////////////////
	public JLabel
	getModeLabel()
	{
		// Delegates to the frame, so it needs m_Frame set.
		return m_Frame.getModeLabel();
	}
////////////////////////////////////////////////////////////////////////////
// getToolBar()
////////////////////////////////////////////////////////////////////////////
	public iiitoolbar
	getToolbar()
	{
		return m_Frame.getToolbar();
	}
////////////////////////////////////////////////////////////////////////////
// showNavBar()
////////////////////////////////////////////////////////////////////////////
	public void
	showNavBar()
	{
		// revalidate makes the layout account for the bar's changed visibility.
		m_navBar.setVisible(true);
		revalidate();
	}
////////////////////////////////////////////////////////////////////////////
// hideNavBar()
////////////////////////////////////////////////////////////////////////////
	public void
	hideNavBar()
	{
		m_navBar.setVisible(false);
		revalidate();
	}

///////////////////////////////////////////////////////////////////////////
// actionPerformed(ActionEvent evt)
///////////////////////////////////////////////////////////////////////////
	public void
	actionPerformed(
			ActionEvent e)
	{
		// "CLOSE MODE" goes to Orders with the logout flag set, so doQuitMode does not refuse even
		// when Orders is already current: doQuitMode(ORDERS_MODE, true) skips the same-mode check
		// and asks m_BibPanel.quit(true).
		String sCmd = e.getActionCommand();
		if (sCmd.equals("CLOSE MODE"))
		{
			doOrder(true);
		}
		// The rest come from the navigation bar items (NavigationBarItem), by action id. A sub
		// menu shares its id with a mode (e.g. Invoice), so a mode is matched only on the menu it
		// was placed in; an id that matches no mode opens the sub menu of that name.
		else if (sCmd.equals(iiinavaction.ACTN_MILLENNIUM))
		{
			// Command from the first Default item, whose id matches iiinavaction's constant.
			doMillennium();
		}
		else if (sCmd.equals(ACTN_ACQ_UPONELEVEL))
		{
			// setCurrMenu returns true only when the menu actually changed, and only then is the
			// frame redrawn.
			if (m_navBar.setCurrMenu("Default"))
			{
				redrawFrame();
			}
		}
		else if (isNavMode(ORDERS_MODE, sCmd)) doOrder(false);
		else if (isNavMode(CLAIM_MODE, sCmd)) doClaims();
		else if (isNavMode(PRINT_PO_MODE, sCmd)) doPrintPurchaseOrders();
		else if (isNavMode(PRINT_CLAIMS_MODE, sCmd)) doSendOrders();
		else if (isNavMode(RECEIVE_MODE, sCmd)) doReceive();
		else if (isNavMode(RAPIDUP_MODE, sCmd)) doRapidUpdate();
		else if (isNavMode(SUGGEST_MODE, sCmd)) doSuggestions();
		else if (isNavMode(SELECTORS_MODE, sCmd)) doSelectors();
		else if (isNavMode(INVOICES_MODE, sCmd)) doInvoice();
		else if (isNavMode(INVOICEBROWSE_MODE, sCmd)) doInvoiceBrowseMode();
		else if (isNavMode(APPREV_MODE, sCmd)) doApprev();
		else if (isNavMode(APPREV_RWREC_MODE, sCmd)) doApprevRWRecs();
		else if (isNavMode(FUNDS_MODE, sCmd)) doFunds();
		else if (isNavMode(FISCALCLOSE_MODE, sCmd)) doFisClose();
		else if (isNavMode(VENDORS_MODE, sCmd)) doVendor();
		else if (isNavMode(ADDORDER_MODE, sCmd)) doAddOrder();
		else if (isNavMode(FORCUR_MODE, sCmd)) doForXchg();
		else if (isNavMode(CHGEPRICE_MODE, sCmd)) doChgEprice();
		else if (isNavMode(HISTFILE_OUTPUT_MODE, sCmd)) doHistfileOutput();
		else if (isNavMode(HISTFILE_PRINT_MODE, sCmd)) doHistfilePrint();
		else if (isNavMode(ACKNOWLEDGEMENTS_MODE, sCmd)) doAcknowledgements();
		else if (isNavMode(DELETE_RECS_MODE, sCmd)) doDeleteRecords();
		else if (isNavMode(TASK_BUILDER_MODE, sCmd)) doTaskBuilder();
		// doBool, doStatistics and doVendStat do not quit the current mode themselves.
		else if (isNavMode(CREATE_LISTS_MODE, sCmd))
		{
			// These three modes are entered only after doQuitMode succeeds; on refusal the
			// navigation bar highlight is put back on the current mode.
			if (doQuitMode(CREATE_LISTS_MODE)) doBool(); else resetCurrMenuDisplay();
		}
		else if (isNavMode(STATISTICS_MODE, sCmd))
		{
			if (doQuitMode(STATISTICS_MODE)) doStatistics(); else resetCurrMenuDisplay();
		}
		else if (isNavMode(VENDSTATS_MODE, sCmd))
		{
			if (doQuitMode(VENDSTATS_MODE)) doVendStat(); else resetCurrMenuDisplay();
		}
		else if (m_navBar.setCurrMenu(sCmd))
		{
			// An id matching no mode is treated as a submenu name; the frame is redrawn only when
			// such a menu exists and becomes current.
			redrawFrame();
		}
	}

	/**
	 * True when sCmd is the id of the mode's item on the navigation bar menu now shown.
	 */
	private boolean
	isNavMode(AppMode mode, String sCmd)
	{
		// Matches on both id and menu because a submenu can share its id with a mode. Example:
		// INVOICES_MODE has id "&Invoice" and parent menu "&Invoice". Clicked on "Default", the
		// parent check fails and the submenu opens; clicked inside "&Invoice", it matches and
		// doInvoice runs. Modes placed on "Default" without setParentMenu rely on getParentMenu
		// returning "Default".
		return mode.getActionID().equals(sCmd)
			&& mode.getParentMenu().equals(m_navBar.getCurrMenu());
	}
////////////////////////////////////////////////////////////////////////////
// doExit()
////////////////////////////////////////////////////////////////////////////
	public void
	doExit()
	{
		// Don't quit the application if the current panel refuses to quit.
		try
		{
			// A false return from the range panel's quit cancels the exit; an exception is only
			// logged, and the exit goes on.
			if (m_BibPanel != null && !m_BibPanel.quit())
			{
				return;
			}
		}
		catch (Exception e)
		{
			debug(
				"milpaypanel:doQuit()"
				+	":caught exception thrown by m_BibPanel.quit()"
			);
		}

		// The suggestion processor's quit result is ignored here, so it cannot stop the exit.
		if (m_SuggestionProcessor != null
			&& m_currentMode == SUGGEST_MODE
		)
		{
			m_SuggestionProcessor.quit(m_SuggestionPanel);
		}

		// In Selectors mode a false clearPanel result cancels the exit.
		if (m_SelectorsPanel != null
			&& m_currentMode == SELECTORS_MODE
			&& !m_SelectorsPanel.clearPanel()
		)
		{
			return;
		}

		try
		{
			// Each quit sits in its own try block so that a failure in one, including a panel
			// never built, does not skip the next.
			m_InvoicePanel.quit(false);
		}
		catch (Exception e)
		{
			debug ("milpaypanel: doQuit(): exception 1");
		}

		try
		{
			m_PrintClaimPanel.quit(false);
		}
		catch (Exception e)
		{
			debug ("milpaypanel: doQuit(): exception 2");
		}

		// These steps share one try block; an exception in one skips the steps after it.
		try
		{
			// delete the additems report file when the
			// program is exited
			milpayprotocol.getInstance().delAddItemsReport();
			m_RapidupdatePanel.freeTheRecord();
			m_VendorHierPanel.quit();
			quitFromFund();
		}
		catch (Exception e)
		{
			debug ("milpaypanel: doQuit(): exception 3");
		}

		// Hides this panel only when a frame exists, before the superclass performs the exit.
		if (m_Frame != null)
		{
			setVisible(false);
		}

		super.doExit();
	}

	private boolean
	quitFromFund()
	{
		// The busy cursor stays on through fix code reloading and the fund browser's quit.
		busyCursor();
		// After a fund was created, the selectors panel reloads its fix codes before the fund
		// browser quits.
		if (m_HierPanel.fundWasCreated())
		{
			m_SelectorsPanel.reloadFixcodes();
		}
		// The fund browser's answer decides whether Funds mode may be left.
		boolean b = m_HierPanel.quitFromFund();
		unbusyCursor();

		return b;
	}

	/**
	 * Overrides only the no-argument repaint; the other repaint overloads are inherited unchanged.
	 */
	public synchronized void
	repaint()
	{
		// Intentionally empty.
	}

////////////////////////////////////////////////////////////////////////////
// requestFocus()
// After the frame is created and the mainpanel is created and visible,
// we have to set focus (request focus) on the default component.
// Since we already keep the current mode/position
// so,we only need to set default focus on certain component.
////////////////////////////////////////////////////////////////////////////
	 public void
	 requestFocus()
	 {
		 // Sends focus to the active mode's panel; modes with no branch here give it to the card
		 // panel.
		 if (m_currentMode == ORDERS_MODE)
		 {
			 if (m_BibPanel != null)
			 {
				 m_BibPanel.requestFocus();
			 }
		 }
		 else if (m_currentMode == VENDORS_MODE)
		 {
			if (m_VendorHierPanel != null)
			 {
				 m_VendorHierPanel.requestFocus();
			 }
		 }
		 else if (m_currentMode == FUNDS_MODE)
		 {
			 if (m_HierPanel != null)
			 {
				 m_HierPanel.requestFocus();
			 }
		 }
		 else if (m_currentMode == CREATE_LISTS_MODE)
		 {
			 m_BoolPanel.requestFocus();
		 }
		 else if (m_currentMode == STATISTICS_MODE)
		 {
			m_StatisticsPanel.requestFocus();
		 }
		 else if (m_currentMode == DELETE_RECS_MODE)
		 {
			m_DeleteRecsPanel.requestFocus();
		 }
		 else if (m_currentMode == ACKNOWLEDGEMENTS_MODE)
		 {
			 m_AckPanel.requestFocus();
		 }
		 else if (m_currentMode == TASK_BUILDER_MODE)
		 {
			 if (m_TaskBuilderPanel != null)
			 {
				 m_TaskBuilderPanel.requestFocus();
			 }
		 }
		 else
		 {
			m_CardPanel.requestFocus();
		 }
	 }

	private String
	getImageFromFile(OptionKey key)
	{
		// Reads the image file name stored under the key in the manager options; a few navigation
		// items use getManagerOption instead.
		return getManagerOptions().getValue(key);
	}


////////////////////////////////////////////////////////////////////////////
// setNavigationMenu()
////////////////////////////////////////////////////////////////////////////

	private void
	setNavigationMenu(iiinavbar navBar)
	{
		/*****************************************************************
		Note: iiinavbar is derived from "class iiimenu" so, the menu
			itemis also called "menu"
		******************************************************************/
		String sMode = getUserOptions().getValue(OptionKey.NAVIGATION_BAR_MODE);
		// Image and text is the default when the option is missing or matches neither of the other
		// two modes.
		iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;
		if (sMode != null)
		{
			if (sMode.equals(iiinavbar.TEXT_ONLY.toString()))
			{
				mode = iiinavbar.TEXT_ONLY;
			}
			else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString()))
			{
				mode = iiinavbar.IMAGE_ONLY;
			}
		}

		// The button mode must be set before items are added.
		navBar.setButtonMode(mode);

		// The first Default item, added regardless of which modes are enabled.
		navBar.add(new NavigationBarItem("Default", "Millennium",
								"$SYSTEM_TYPE", "$SYSTEM_TYPE", "$SYSTEM_TYPE",
								"millennium.gif")
				   {
						public void
						actionPerformed(
								ActionEvent e)
						{
							// Only delegates to the item's own handling.
							super.actionPerformed(e);
				   		}
				   });




		// Each mode gets a navigation item only when isEnabled is true.
		if (ORDERS_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				ORDERS_MODE.getActionID(),
				ORDERS_MODE.getActionName(),
				ORDERS_MODE.getActionName(),
				ORDERS_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_ORDER_IMG))
				);
		}

		if (CLAIM_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				CLAIM_MODE.getActionID(),
				CLAIM_MODE.getActionName(),
				CLAIM_MODE.getActionName(),
				CLAIM_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_CLAIM_IMG))
				);
		}

		/*
		 * Submenus: Send, Rapid Receive, Recommend, Invoice,
		 * Import Invoices and Output Vouchers
		 */
		String sSendMenuName = "Default";

		// A Send submenu (with its up-one-level item) is built only when both print modes are
		// enabled. Otherwise sSendMenuName stays "Default" and the single enabled print mode goes
		// straight onto Default, e.g. PRINT_PO_MODE enabled and PRINT_CLAIMS_MODE not: its item
		// and parent menu are both "Default".
		if (PRINT_PO_MODE.isEnabled()
			&& PRINT_CLAIMS_MODE.isEnabled()
		)
		{
			sSendMenuName = ACTN_ACQ_SEND;
			navBar.addMenu(new NavigationBarItem("Default",
				sSendMenuName,
				sSendMenuName,
				sSendMenuName,
				sSendMenuName,
				getImageFromFile(OptionKey.ACQ_SEND_IMG))
				);
			// The up-one-level item is added with add rather than addMenuItem and heads the
			// submenu.
			navBar.add(new NavigationBarItem(sSendMenuName,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				getImageFromFile(OptionKey.ACQ_UPONELEVEL_IMG))
				);
		}

		if (PRINT_PO_MODE.isEnabled())
		{
			// Recording the parent menu lets isNavMode and setMenuDisplay find this item in the
			// right menu.
			PRINT_PO_MODE.setParentMenu(sSendMenuName);
			navBar.addMenuItem(new NavigationBarItem(sSendMenuName,
				PRINT_PO_MODE.getActionID(),
				PRINT_PO_MODE.getActionName(),
				PRINT_PO_MODE.getActionName(),
				PRINT_PO_MODE.getActionName(),
				getImageFromFile(
					OptionKey.ACQ_SEND_ORDERS_IMG))
				);
		}

		if (PRINT_CLAIMS_MODE.isEnabled())
		{
			PRINT_CLAIMS_MODE.setParentMenu(sSendMenuName);
			navBar.addMenuItem(new NavigationBarItem(sSendMenuName,
				PRINT_CLAIMS_MODE.getActionID(),
				PRINT_CLAIMS_MODE.getActionName(),
				PRINT_CLAIMS_MODE.getActionName(),
				PRINT_CLAIMS_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_SEND_CLAIMS_IMG))
				);
		}

		String sRapidReceiveMenuName = "Default";

		// Unlike Send, the Rapid Receive submenu is built whenever RECEIVE_MODE is enabled, and
		// RAPIDUP_MODE is placed in it without a check of its own.
		if (RECEIVE_MODE.isEnabled()) {
			sRapidReceiveMenuName = ACTN_ACQ_RAPID_RECEIVE;
			navBar.addMenu(new NavigationBarItem("Default",
				sRapidReceiveMenuName,
				sRapidReceiveMenuName,
				sRapidReceiveMenuName,
				sRapidReceiveMenuName,
				getImageFromFile(OptionKey.ACQ_RAPID_RECEIVE_IMG))
				);
			navBar.add(new NavigationBarItem(sRapidReceiveMenuName,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				getImageFromFile(OptionKey.ACQ_UPONELEVEL_IMG))
				);

			RECEIVE_MODE.setParentMenu(sRapidReceiveMenuName);
			navBar.addMenuItem(new NavigationBarItem(sRapidReceiveMenuName,
				RECEIVE_MODE.getActionID(),
				RECEIVE_MODE.getActionName(),
				RECEIVE_MODE.getActionName(),
				RECEIVE_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_RECEIVE_IMG))
				);

			RAPIDUP_MODE.setParentMenu(sRapidReceiveMenuName);
			navBar.addMenuItem(new NavigationBarItem(sRapidReceiveMenuName,
				RAPIDUP_MODE.getActionID(),
				RAPIDUP_MODE.getActionName(),
				RAPIDUP_MODE.getActionName(),
				RAPIDUP_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_RAPID_UPDATE_IMG))
				);
		}

		String sSuggestMenuName = "Default";

		// The Recommend submenu follows the Send rule: built only when both SUGGEST_MODE and
		// SELECTORS_MODE are enabled.
		if (SUGGEST_MODE.isEnabled()
			&& SELECTORS_MODE.isEnabled()
		)
		{
			sSuggestMenuName = ACTN_ACQ_SUGGESTIONS_MENU;
			navBar.addMenu(new NavigationBarItem("Default",
				sSuggestMenuName,
				sSuggestMenuName,
				sSuggestMenuName,
				sSuggestMenuName,
				getImageFromFile(OptionKey.ACQ_SUGGESTIONS_IMG))
				);
			navBar.add(new NavigationBarItem(sSuggestMenuName,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				getImageFromFile(OptionKey.ACQ_UPONELEVEL_IMG))
				);
		}

		if (SUGGEST_MODE.isEnabled())
		{
			SUGGEST_MODE.setParentMenu(sSuggestMenuName);
			navBar.addMenuItem(new NavigationBarItem(sSuggestMenuName,
				SUGGEST_MODE.getActionID(),
				SUGGEST_MODE.getActionName(),
				SUGGEST_MODE.getActionName(),
				SUGGEST_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_SUGGESTIONS_IMG))
				);
		}

		if (SELECTORS_MODE.isEnabled()) {
			SELECTORS_MODE.setParentMenu(sSuggestMenuName);
			navBar.addMenuItem(new NavigationBarItem(sSuggestMenuName,
				SELECTORS_MODE.getActionID(),
				SELECTORS_MODE.getActionName(),
				SELECTORS_MODE.getActionName(),
				SELECTORS_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_SELECTORS_IMG))
				);
		}

		// Invoice entries always form a submenu. The Default item opening it uses the mode's
		// action id, so isNavMode must tell that item from the mode item inside the submenu.
		if (INVOICES_MODE.isEnabled())
		{
			// The submenu is named by the action name; for INVOICES_MODE the id and name are both
			// "&Invoice", so the Default item's id opens this submenu.
			String sInvoiceMenuName = INVOICES_MODE.getActionName();

			navBar.addMenu(new NavigationBarItem("Default",
				INVOICES_MODE.getActionID(),
				INVOICES_MODE.getActionName(),
				INVOICES_MODE.getActionName(),
				INVOICES_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_INVOICE_IMG))
				);

			navBar.add(new NavigationBarItem(sInvoiceMenuName,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				getImageFromFile(OptionKey.ACQ_UPONELEVEL_IMG))
				);

			INVOICES_MODE.setParentMenu(sInvoiceMenuName);
			navBar.addMenuItem(new NavigationBarItem(sInvoiceMenuName,
				INVOICES_MODE.getActionID(),
				INVOICES_MODE.getActionName(),
				INVOICES_MODE.getActionName(),
				INVOICES_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_INVOICE_IMG))
				);

			// Browse Invoices appears only inside the invoice submenu, so it needs INVOICES_MODE
			// enabled too.
			if (INVOICEBROWSE_MODE.isEnabled())
			{
				INVOICEBROWSE_MODE.setParentMenu(sInvoiceMenuName);
				navBar.addMenuItem(new NavigationBarItem(sInvoiceMenuName,
					INVOICEBROWSE_MODE.getActionID(),
					INVOICEBROWSE_MODE.getActionName(),
					INVOICEBROWSE_MODE.getActionName(),
					INVOICEBROWSE_MODE.getActionName(),
					getImageFromFile(OptionKey.ACQ_INVOICEBROWSE_IMG))
				);
			}
		}

		String sApprevSubMenu = "Default";
		// Import Invoices and Data Exchange share a submenu only when both are enabled; otherwise
		// each enabled one goes on Default.
		if (APPREV_MODE.isEnabled() && APPREV_RWREC_MODE.isEnabled())
		{
			sApprevSubMenu = ACTN_ACQ_APPREV;
			navBar.addMenu(new NavigationBarItem("Default",
					sApprevSubMenu,
					sApprevSubMenu,
					sApprevSubMenu,
					sApprevSubMenu,
					getImageFromFile(OptionKey.ACQ_IMPORT_INVOICES_IMG))
			);
			navBar.add(new NavigationBarItem(sApprevSubMenu,
					ACTN_ACQ_UPONELEVEL,
					ACTN_ACQ_UPONELEVEL,
					ACTN_ACQ_UPONELEVEL,
					ACTN_ACQ_UPONELEVEL,
					getImageFromFile(OptionKey.ACQ_UPONELEVEL_IMG))
			);
	
		}

		if (APPREV_MODE.isEnabled())
		{
			APPREV_MODE.setParentMenu(sApprevSubMenu);
			navBar.addMenuItem(new NavigationBarItem(sApprevSubMenu,
				APPREV_MODE.getActionID(),
				APPREV_MODE.getActionName(),
				APPREV_MODE.getActionName(),
				APPREV_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_IMPORT_INVOICES_IMG))
			);

		}

		if (APPREV_RWREC_MODE.isEnabled())
		{
			APPREV_RWREC_MODE.setParentMenu(sApprevSubMenu);
			// The Data Exchange item uses its own image key, not the Import Invoices image.
			navBar.addMenuItem(new NavigationBarItem(sApprevSubMenu,
				APPREV_RWREC_MODE.getActionID(),
				APPREV_RWREC_MODE.getActionName(),
				APPREV_RWREC_MODE.getActionName(),
				APPREV_RWREC_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_DATA_EXCHANGE_IMG))
			);
		}

		// Funds, Fiscal Close, Vendors, Selection List and the rest below go straight on Default.
		if (FUNDS_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				FUNDS_MODE.getActionID(),
				FUNDS_MODE.getActionName(),
				FUNDS_MODE.getActionName(),
				FUNDS_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_FUNDS_IMG))
				);
		}

		if (FISCALCLOSE_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				FISCALCLOSE_MODE.getActionID(),
				FISCALCLOSE_MODE.getActionName(),
				FISCALCLOSE_MODE.getActionName(),
				FISCALCLOSE_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_FISCAL_CLOSE_IMG))
				);
		}

		if (VENDORS_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				VENDORS_MODE.getActionID(),
				VENDORS_MODE.getActionName(),
				VENDORS_MODE.getActionName(),
				VENDORS_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_VENDORS_IMG))
				);
		}

		if (ADDORDER_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				ADDORDER_MODE.getActionID(),
				ADDORDER_MODE.getActionName(),
				ADDORDER_MODE.getActionName(),
				ADDORDER_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_SELECTION_IMG))
				);
		}

		if (FORCUR_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				FORCUR_MODE.getActionID(),
				FORCUR_MODE.getActionName(),
				FORCUR_MODE.getActionName(),
				FORCUR_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_FOREX_MGR_IMG))
				);
		}

		if (CHGEPRICE_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				CHGEPRICE_MODE.getActionID(),
				CHGEPRICE_MODE.getActionName(),
				CHGEPRICE_MODE.getActionName(),
				CHGEPRICE_MODE.getActionName(),
					getImageFromFile(OptionKey.ACQ_ESTPRICE_MGR_IMG))
				);
		}

		// These three modes read their image from getManagerOption instead of getImageFromFile.
		if (CREATE_LISTS_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
					CREATE_LISTS_MODE.getActionID(),
					CREATE_LISTS_MODE.getActionName(),
					CREATE_LISTS_MODE.getActionName(),
					CREATE_LISTS_MODE.getActionName(),
					getManagerOption(OptionKey.ACQ_CREATELISTS_IMG))
				);
		}

		if (STATISTICS_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
					STATISTICS_MODE.getActionID(),
					STATISTICS_MODE.getActionName(),
					STATISTICS_MODE.getActionName(),
					STATISTICS_MODE.getActionName(),
					getManagerOption(OptionKey.ACQ_STATISTICS_IMG))
				);
		}

		if (VENDSTATS_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				VENDSTATS_MODE.getActionID(),
				VENDSTATS_MODE.getActionName(),
				VENDSTATS_MODE.getActionName(),
				VENDSTATS_MODE.getActionName(),
				getManagerOption(OptionKey.ACQ_VENDORSTATS_IMG))
				);
		}

		String sHistFileMenuName = "Default";

		// The voucher submenu exists only with HISTFILE_OUTPUT_MODE enabled, and Print Vouchers is
		// nested inside it, so it needs Output Vouchers enabled as well.
		if (HISTFILE_OUTPUT_MODE.isEnabled())
		{
			sHistFileMenuName = HISTFILE_MENU;

			navBar.addMenu(new NavigationBarItem("Default",
				sHistFileMenuName,
				sHistFileMenuName,
				sHistFileMenuName,
				sHistFileMenuName,
				getImageFromFile(OptionKey.ACQ_OUTPUT_VOUCHERS_IMG))
				);

			navBar.add(new NavigationBarItem(sHistFileMenuName,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				ACTN_ACQ_UPONELEVEL,
				getImageFromFile(OptionKey.ACQ_UPONELEVEL_IMG))
				);

			HISTFILE_OUTPUT_MODE.setParentMenu(sHistFileMenuName);
			navBar.addMenuItem(
				new NavigationBarItem(sHistFileMenuName,
					HISTFILE_OUTPUT_MODE.getActionID(),
					HISTFILE_OUTPUT_MODE.getActionName(),
					HISTFILE_OUTPUT_MODE.getActionName(),
					HISTFILE_OUTPUT_MODE.getActionName(),
					getImageFromFile(OptionKey.ACQ_OUTPUT_VOUCHERS_IMG))
			);

			if (HISTFILE_PRINT_MODE.isEnabled())
			{
				HISTFILE_PRINT_MODE.setParentMenu(sHistFileMenuName);
				navBar.addMenuItem(
					new NavigationBarItem(sHistFileMenuName,
						HISTFILE_PRINT_MODE.getActionID(),
						HISTFILE_PRINT_MODE.getActionName(),
						HISTFILE_PRINT_MODE.getActionName(),
						HISTFILE_PRINT_MODE.getActionName(),
						getImageFromFile(OptionKey.ACQ_PRINTVOUCHERS_IMG))
				);
			}
		}

		if (ACKNOWLEDGEMENTS_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				ACKNOWLEDGEMENTS_MODE.getActionID(),
				ACKNOWLEDGEMENTS_MODE.getActionName(),
				ACKNOWLEDGEMENTS_MODE.getActionName(),
				ACKNOWLEDGEMENTS_MODE.getActionName(),
				getImageFromFile(OptionKey.ACQ_ACK_IMG))
				);
		}

		if (DELETE_RECS_MODE.isEnabled())
		{
			// The delete item uses the mode description, not the action name, for its third and
			// fourth arguments.
			navBar.addMenuItem(new NavigationBarItem("Default",
					DELETE_RECS_MODE.getActionID(),
					DELETE_RECS_MODE.getActionName(),
					DELETE_RECS_MODE.getDescription(),
					DELETE_RECS_MODE.getDescription(),
					getManagerOption(
						OptionKey.ACQ_DELETERECORDS_IMG))
				);
		}

		if (TASK_BUILDER_MODE.isEnabled())
		{
			navBar.addMenuItem(new NavigationBarItem("Default",
				TASK_BUILDER_MODE.getActionID(),
				TASK_BUILDER_MODE.getActionName(),
				TASK_BUILDER_MODE.getActionName(),
				TASK_BUILDER_MODE.getActionName(),
				getManagerOption(OptionKey.ACQ_TASK_BUILDER_IMG))
				);
		}
	}
////////////////////////////////////////////////////////////////////////////
// doVendStat()
////////////////////////////////////////////////////////////////////////////
	final void
	doVendStat()
	{
		// The cursor stays busy while waiting for the LaunchThread, because m_VendStatPanel is
		// built by a queued task. An interrupt is ignored and the thread reference is dropped
		// anyway.
		busyCursor();
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		getModeLabel().setText(
			VENDSTATS_MODE.getDescription());
		showPanel(VENDSTAT_PANEL, VENDSTATS_MODE);
		// Focus moves to the statistics panel only for an authorized user.
		if (m_VendStatPanel.getIsAuthorized())
		{
			m_VendStatPanel.requestFocus();
		}
		setMenuDisplay(VENDSTATS_MODE);
		// The panel's actions are installed after the menu highlight is set; removeToolbarActions
		// removes them when the mode is left.
		m_VendStatPanel.setupActions(
			iiiactionmanager.getManager(this));


		unbusyCursor();
	}
////////////////////////////////////////////////////////////////////////////
// doApprev()
////////////////////////////////////////////////////////////////////////////
	final void
	doApprev()
	{
		// Built on first entry and added to the card panel before startPanel; it stays built even
		// when the quit below is refused.
		if (m_ApprevPanel == null)
		{
			m_ApprevPanel = new MilApprev();
			m_CardPanel.add(
				APPREV_PANEL, 
				m_ApprevPanel);
			m_ApprevPanel.startPanel();
			m_ApprevPanel.setAuthorization();
		}
		// Shows the mode only when the current mode agrees to quit; otherwise the previous
		// highlight is restored.
		if (doQuitMode(APPREV_MODE))
		{
			getModeLabel().setText(
				APPREV_MODE.getDescription());
			showPanel(APPREV_PANEL, APPREV_MODE);
			setMenuDisplay(APPREV_MODE);
			m_ApprevPanel.setupActions(
				iiiactionmanager.getManager(this));
			// Shipments are loaded on every entry, after the panel is visible.
			m_ApprevPanel.loadShipments();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}

//////////////////////////////////////////////////////////////////////////////////
// doApprevRWRecs()
//////////////////////////////////////////////////////////////////////////////////
	final void
	doApprevRWRecs()
	{
		if (m_JLoadPanel == null)
		{
			// Loader of the data exchange type, given this panel as its parent.
			m_JLoadPanel = new JLoadPanel(JLoadType.DATA_EXCHANGE, this);
			m_JLoadPanel.startPanel();
			m_JLoadPanel.setAuthorization();
			m_CardPanel.add(
				APPREV_RWREC_PANEL,
				m_JLoadPanel	
			);
		}
		if (doQuitMode(APPREV_RWREC_MODE))
		{
			getModeLabel().setText(
				APPREV_RWREC_MODE.getDescription());
			showPanel(APPREV_RWREC_PANEL, APPREV_RWREC_MODE);
			setMenuDisplay(APPREV_RWREC_MODE);
			m_JLoadPanel.setupActions(
				iiiactionmanager.getManager(this));
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}

////////////////////////////////////////////////////////////////////////////
// doFisClose()
////////////////////////////////////////////////////////////////////////////
	final void
	doFisClose()
	{
		if (m_FisClosePanel == null)
		{
			// This panel is registered as its action listener, so commands it fires reach
			// actionPerformed, where "CLOSE MODE" is handled.
			m_FisClosePanel = new MilFisCloseMode();
			m_FisClosePanel.startPanel();
			m_FisClosePanel.addActionListener(this);
			m_CardPanel.add(
				FISCALCLOSE_PANEL, 
				m_FisClosePanel);
		}
		if (doQuitMode(FISCALCLOSE_MODE))
		{
			// The program mode is set before the panel is shown; doQuitMode restores the program
			// name when the mode is left.
			AppContext.getAppContext()
				.setProgramMode(FISCALCLOSE_PANEL);
			getModeLabel().setText(FISCALCLOSE_MODE.getDescription());
			showPanel(FISCALCLOSE_PANEL, FISCALCLOSE_MODE);
			setMenuDisplay(FISCALCLOSE_MODE);
			m_FisClosePanel.setupActions(
				iiiactionmanager.getManager(this));
			// The fiscal close run starts right after the panel is shown and its actions are
			// installed.
			m_FisClosePanel.doFiscalClose();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}

////////////////////////////////////////////////////////////////////////////
// doAcknowledgements()
////////////////////////////////////////////////////////////////////////////
	final void
	doAcknowledgements()
	{
		// No LaunchThread join is needed: m_AckPanel is built directly in queueLaunch.
		if (doQuitMode(ACKNOWLEDGEMENTS_MODE))
		{
			getModeLabel().setText(m_String.getString("Status Reports"));
			showPanel(ACKNOWLEDGEMENTS_PANEL, ACKNOWLEDGEMENTS_MODE);
			setMenuDisplay(ACKNOWLEDGEMENTS_MODE);
			m_AckPanel.setupActions(iiiactionmanager.getManager(this));

			// Refresh authorization so changes to the current user
			// take effect in this panel.
			m_AckPanel.setAuthorization();
		}
		else resetCurrMenuDisplay();
	}

////////////////////////////////////////////////////////////////////////////
// doBool()
////////////////////////////////////////////////////////////////////////////
	final void
	doBool()
	{
		// On the first call the build thread is started and joined at once, so the list panel is
		// built before use; dropping the thread keeps later calls from starting it again.
		if (m_BoolPanel == null && m_BoolThread != null)
		{
			m_BoolThread.start();
			try
			{
				m_BoolThread.join();
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
			m_BoolThread = null;
		}
		setMenuDisplay(CREATE_LISTS_MODE);
		getModeLabel().setText(
			CREATE_LISTS_MODE.getDescription());
		showPanel(MILBOOL_PANEL, CREATE_LISTS_MODE);

		setMenuDisplay(CREATE_LISTS_MODE);
	
		m_BoolPanel.setupActions(iiiactionmanager.getManager(this));

		// Routed to m_BoolPanel, since showPanel has just made CREATE_LISTS_MODE current.
		requestFocus();
	}
////////////////////////////////////////////////////////////////////////////
// doStatistics
////////////////////////////////////////////////////////////////////////////
	final void
	doStatistics()
	{
		if (m_StatisticsPanel == null)
		{
			// Built once, tied to the top-level frame, with startStatistics called before
			// startPanel.
			m_StatisticsPanel = new StatTopPanel(getTopLevelFrame());
			m_StatisticsPanel.startStatistics();
			m_StatisticsPanel.startPanel();

			m_CardPanel.add(MILSTAT_PANEL,
							m_StatisticsPanel);
		}
		setMenuDisplay(STATISTICS_MODE);
		getModeLabel().setText(
			STATISTICS_MODE.getDescription());
		showPanel(MILSTAT_PANEL, STATISTICS_MODE);
		setMenuDisplay(STATISTICS_MODE);
		m_StatisticsPanel.setupActions(iiiactionmanager.getManager(this));
		// Focus goes to the statistics panel through requestFocus's STATISTICS_MODE branch.
		requestFocus();
	}
////////////////////////////////////////////////////////////////////////////
// doAddItem
////////////////////////////////////////////////////////////////////////////
		private void
		doAddItem()
		{
				// Sets up the shared range panel for receiving: no filter, browse mode, program
				// mode "milrapidup", and receive as the default edit function. RECEIVE_PANEL is
				// shown, which showPanel maps to the range panel's card.
				m_BibPanel.setFilter(milrangepanel.Filter.NONE);
				m_BibPanel.setMode(ILSRangePanel.BROWSE_MODE);

				// build the actionmanager
				iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
				m_BibPanel.setDefaultProgramMode("milrapidup");
				m_BibPanel.setupActions(actionMgr);

				m_BibPanel.getILSModel().setDefaultFunction(
						tabpanel.EDIT_RECORD,
						ILSModel.FUNCTION_RECEIVE);
				// Focus should be in search box
				m_BibPanel.requestFocus();
				showPanel(RECEIVE_PANEL, RECEIVE_MODE);
		}

////////////////////////////////////////////////////////////////////////////
// doReceive()
////////////////////////////////////////////////////////////////////////////
	final void
	doReceive()
	{
		// Receive mode reuses the range panel, so the mode label is set before doAddItem
		// reconfigures it.
		if (doQuitMode(RECEIVE_MODE))
		{
			getModeLabel().setText(
				RECEIVE_MODE.getDescription());
			doAddItem();
			setMenuDisplay(RECEIVE_MODE);
			m_BibPanel.requestFocus();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doOrder()
////////////////////////////////////////////////////////////////////////////
	final void
	doOrder(
		boolean bLogOut
	)
	{
		// Public entry that always asks the current mode to quit first.
		doOrder(bLogOut, false);
	}
////////////////////////////////////////////////////////////////////////////
// doOrder()
// If noQuit is set, the current mode is not quit first.
////////////////////////////////////////////////////////////////////////////
	private void
	doOrder(
			boolean bLogOut,
			boolean noQuit
	)
	{
		// With noQuit the current mode is not asked; beforeVisible and the fiscal close branch of
		// doQuitMode use this to force Orders.
		if (noQuit || doQuitMode(ORDERS_MODE, bLogOut))
		{
			getModeLabel().setText(
				ORDERS_MODE.getDescription());
			// Switches the shared range panel back to order editing before the menu is
			// highlighted.
			doNewRecord();

			setMenuDisplay(ORDERS_MODE);
			m_BibPanel.requestFocus();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doVendor()
////////////////////////////////////////////////////////////////////////////
	final void
	doVendor()
	{
		// Waits for the LaunchThread because m_VendorHierPanel is built by a queued task.
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(VENDORS_MODE))
		{
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);

			getModeLabel().setText(VENDORS_MODE.getDescription());
			// Data is reloaded before the panel is shown and, for an authorized user, again under
			// a busy cursor afterwards.
			m_VendorHierPanel.setupActions(actionMgr);
			m_VendorHierPanel.reloadData();
			m_VendorHierPanel.setAuthorization();
			showPanel(VENDOR_PANEL, VENDORS_MODE);
			// The vendor search bar goes in the main window's header, as the unified client's Vendors mode puts it.
			m_Frame.setSearchPanel(m_VendorHierPanel.getBrowse().getBrowseSearchPanel());
			setMenuDisplay(VENDORS_MODE);
			if(m_VendorHierPanel.getIsAuthorized())
			{
				busyCursor();
				m_VendorHierPanel.reloadData();
				m_VendorHierPanel.requestFocus();
				unbusyCursor();
			}
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doAddOrder()
////////////////////////////////////////////////////////////////////////////
	final void
	doAddOrder()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(ADDORDER_MODE))
		{
			// Sets the program mode to "miladd"; doQuitMode sets it to "milacq" when this mode is
			// left successfully.
			AppContext.getAppContext().setProgramMode("miladd");
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
			getModeLabel().setText(
				ADDORDER_MODE.getDescription());
			m_AddOrder.setupActions(actionMgr);
			showPanel(ADDORDER_PANEL, ADDORDER_MODE);
			m_AddOrder.updateRecordTypes();
			// Prepares the panel's view after record types are refreshed, on every entry.
			m_AddOrder.prepareView(1);
			m_AddOrder.requestFocus();
			setMenuDisplay(ADDORDER_MODE);
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
	/*-----------------------------------------------------------------------------
	* doInvoice()
	*-----------------------------------------------------------------------------*/
	final void 
	doInvoice()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		// Entering is skipped when the current mode refuses to quit; doQuitMode then leaves the
		// invoice panel unused.
		if (doQuitMode(INVOICES_MODE))
		{		


			getModeLabel().setText(
				INVOICES_MODE.getDescription());

			// build the actionmanager
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
				m_InvoicePanel.setupActions(actionMgr);

			m_InvoicePanel.setAuthorization();

			showPanel(INVOICE_PANEL, INVOICES_MODE);

			setMenuDisplay(INVOICES_MODE);
			m_InvoicePanel.requestFocus();	
			// startUp runs after the panel is visible and focused.
			m_InvoicePanel.startUp();		
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}

	/*-----------------------------------------------------------------------------
	* doInvoiceBrowseMode()
	*-----------------------------------------------------------------------------*/
	final void 
	doInvoiceBrowseMode()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}

		// Created lazily and added once; later entries reuse the same browser.
		if (m_InvoiceBrowse == null)
		{
			m_InvoiceBrowse = new InvoiceBrowse();
			m_InvoiceBrowse.startPanel();
			m_CardPanel.add(
					INVOICEBROWSE_PANEL, 
					m_InvoiceBrowse);
		}


		if (doQuitMode(INVOICEBROWSE_MODE))
		{
			getModeLabel().setText(INVOICEBROWSE_MODE.getDescription());

			// build the actionmanager
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);

			m_InvoiceBrowse.setupActions(actionMgr);
			m_InvoiceBrowse.setAuthorization();
			showPanel(INVOICEBROWSE_PANEL, INVOICEBROWSE_MODE);
			setMenuDisplay(INVOICEBROWSE_MODE);
			m_InvoiceBrowse.setupActions(iiiactionmanager.getManager(this));
			m_InvoiceBrowse.requestFocus();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}

////////////////////////////////////////////////////////////////////////////
// doForXchg()
////////////////////////////////////////////////////////////////////////////
	final void
	doForXchg()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(FORCUR_MODE))
		{
			getModeLabel().setText(
				FORCUR_MODE.getDescription());
			m_ForXchgPanel.setupActions(
				iiiactionmanager.getManager(this));
			showPanel(FORXCHG_PANEL, FORCUR_MODE);
			setMenuDisplay(FORCUR_MODE);
			// All three status bar trays are cleared on entry.
			statusbar StatusB =
				statusbar.getStatusBar(this);
			StatusB.setStateTray("");
			StatusB.setMessageTray("");
			StatusB.setResultsTray("");
			m_ForXchgPanel.requestFocus();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doChgEprice()
////////////////////////////////////////////////////////////////////////////
	final void
	doChgEprice()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(CHGEPRICE_MODE))
		{
			getModeLabel().setText(
				CHGEPRICE_MODE.getDescription());
			m_ChgEpricePanel.setupActions(
				iiiactionmanager.getManager(this));
			// The form is cleared and restarted on every entry, and the status bar explains what
			// processing will do.
			m_ChgEpricePanel.clearPanel();			
			m_ChgEpricePanel.startForm();					
			showPanel(CHGEPRICE_PANEL, CHGEPRICE_MODE);
			setMenuDisplay(CHGEPRICE_MODE);
			statusbar StatusB =
				statusbar.getStatusBar(this);
			StatusB.setStateTray("");
			StatusB.setMessageTray("Status will be changed to 'c' for all processed records");
			StatusB.setResultsTray("");
			m_ChgEpricePanel.requestFocus();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doRapidUpdate()
////////////////////////////////////////////////////////////////////////////
	final void
	doRapidUpdate()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(RAPIDUP_MODE))
		{
			// The settings panel is shared with doSettings; its rapid update options supply the
			// defaults when no dialog is shown.
			if(m_settingsPanel == null)
			{
				m_settingsPanel = new milpaysettingspanel(
					login.instance().getUsername());
			}

			milrapidupdateoptions rapidOpt = m_settingsPanel.getRapidUpdateOpt();
			rapidOpt.changeSettings();

			// The options dialog is shown until the user accepts it once; accepting stores
			// NO_RAPIDUP_QUESTIONS as "true" in the user's option file.
			if(!optionscache.getInstance(login.instance().getUsername(), 1)
					.getBooleanValue(OptionKey.NO_RAPIDUP_QUESTIONS))
			{
				// The dialog edits a fresh options object read for the logged-in user, not the one
				// held by the settings panel.
				rapidOpt = new milrapidupdateoptions(
					login.instance().getUsername());

				rapidOpt.changeSettings();

				milmsgbox
					optionsWizard
				=
					new milmsgbox(
						milmsgbox.PLAIN_DIALOG
					);

				optionsWizard.setTitle("Options");

				optionsWizard.addObjElement(
						rapidOpt.createPanels(false));

				optionsWizard.addOptButton("&OK");
				optionsWizard.addOptButton("&Cancel");

				Integer
					value
				=
					(Integer)optionsWizard
								.showDialog(this);
				// Buttons are added OK then Cancel; only a returned 0 is treated as OK, and any
				// other value leaves the mode unchanged on screen.
				if (value.intValue() != 0)
				{
					resetCurrMenuDisplay();
					return;
				}
				else
				{
					// Accepted options are written back before the flag that suppresses the dialog
					// next time.
					rapidOpt.updateOptions();

					iiioptfile userOpt = optionscache.getInstance(
						login.instance().getUsername(),
						1);
					userOpt.putValue(OptionKey.NO_RAPIDUP_QUESTIONS, "true");
				}

			}
			getModeLabel().setText(
				RAPIDUP_MODE.getDescription());

			// build the actionmanager
			iiiactionmanager actionMgr =
					iiiactionmanager.getManager(this);

			m_RapidupdatePanel.setupActions(actionMgr);
			m_RapidupdatePanel.setAuthorization();

			// The panel mode is taken from the single-order setting of whichever options object
			// was used above.
			if (rapidOpt.getUpdateSingleOrder())
			{
				m_RapidupdatePanel
					.setMode(
						0
					);
			}
			else
			{
				m_RapidupdatePanel
					.setMode(
						1
					);
			}

			// On re-entry the old receive data is cleaned before the panel is shown again.
			if (m_bRapidUpdatePanelShown)
			{
				// clean data
				m_RapidupdatePanel.cleanTheReceivePanel();
			}

			showPanel(RAPIDUPDATE_PANEL, RAPIDUP_MODE);
			// The range start button is disabled every time the panel is shown.
			m_RapidupdatePanel.setRangeStartBtnEnabled(false);
			m_bRapidUpdatePanelShown = true;
			setMenuDisplay(RAPIDUP_MODE);

		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doFunds()
////////////////////////////////////////////////////////////////////////////
	final void
	doFunds()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		// Fund data is reloaded and focused only for an authorized user, under a busy cursor.
		if (doQuitMode(FUNDS_MODE))
		{

			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

			getModeLabel().setText(FUNDS_MODE.getDescription());
			m_HierPanel.setupActions(actionMgr);
			showPanel(FUND_PANEL, FUNDS_MODE);
			setMenuDisplay(FUNDS_MODE);
			if(m_HierPanel.getIsAuthorized())
			{
				busyCursor();
                m_HierPanel.reloadData();
                m_HierPanel.requestFocus();
				unbusyCursor();
			}
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doHistfileOutput()
////////////////////////////////////////////////////////////////////////////
	final void
	doHistfileOutput()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(HISTFILE_OUTPUT_MODE))
		{
			// The voucher summary is reloaded before showing the output view; a refused quit
			// leaves the screen unchanged.
			m_HistFilePanel.reload();
			getModeLabel().setText(
				HISTFILE_OUTPUT_MODE.getDescription());
			showPanel(HISTFILE_PANEL, HISTFILE_OUTPUT_MODE);
			setMenuDisplay(HISTFILE_OUTPUT_MODE);

			m_HistFilePanel.showOutputVoucher();
			m_HistFilePanel.requestFocus();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doHistfilePrint()
////////////////////////////////////////////////////////////////////////////
	final void
	doHistfilePrint()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(HISTFILE_PRINT_MODE))
		{
			// Same shared card as Output Vouchers, reloaded and then switched to the print view.
			m_HistFilePanel.reload();
			getModeLabel().setText(
				HISTFILE_PRINT_MODE.getDescription());
			showPanel(HISTFILE_PANEL, HISTFILE_PRINT_MODE);
			m_HistFilePanel.showPrintVoucher();
			m_HistFilePanel.requestFocus();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doNewRecord()
////////////////////////////////////////////////////////////////////////////
	private void
	doNewRecord()
	{
		// Resets the shared range panel for orders: no filter, browse mode, the application's
		// program name as default program mode, and edit as the default function.
		m_BibPanel.setFilter(milrangepanel.Filter.NONE);
		m_BibPanel.setMode(ILSRangePanel.BROWSE_MODE);

		//build the actionmanager
		iiiactionmanager actionMgr =
			iiiactionmanager.getManager(this);
		m_BibPanel.setDefaultProgramMode(
			AppContext.getAppContext().getProgramName());

		m_BibPanel.setupActions(actionMgr);

		m_BibPanel.getILSModel().setDefaultFunction(
			tabpanel.EDIT_RECORD,
			ILSModel.FUNCTION_EDIT);
		m_BibPanel.requestFocus();
		showPanel(NEW_REC_PANEL, ORDERS_MODE);
	}
////////////////////////////////////////////////////////////////////////////
// doClaims()
////////////////////////////////////////////////////////////////////////////
	final boolean
	doClaims()
	{
		// Returns true only when Claim mode was entered. The range panel is put into range mode
		// with the claimable filter, program mode "milclaimgen" and a submit tab; doQuitMode
		// clears the submit tab when Claim mode is left.
		if (doQuitMode(CLAIM_MODE))
		{
			getModeLabel().setText(
				CLAIM_MODE.getDescription());

			m_BibPanel.setMode(ILSRangePanel.RANGE_MODE);
			m_BibPanel.setFilter(milrangepanel.Filter.ACQUISITION_CLAIMABLE);

			// build the actionmanager
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
			m_BibPanel.setDefaultProgramMode("milclaimgen");
			m_BibPanel.getILSModel().setSubmitTab(tabpanel.EDIT_RECORD);
			m_BibPanel.setupActions(actionMgr);
			m_BibPanel.setAuthorization();
			showPanel(CLAIM_PANEL, CLAIM_MODE);
			setMenuDisplay(CLAIM_MODE);
			return true;
		}
		else
		{
			resetCurrMenuDisplay();
		}
		return false;
	}


////////////////////////////////////////////////////////////////////////////
// doSendOrders()
////////////////////////////////////////////////////////////////////////////

	final void
	doSendOrders()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		// Print Claims uses panel mode 1 while Print Purchase Orders uses 3 on the same panel;
		// limits are switched off for both.
		if (doQuitMode(PRINT_CLAIMS_MODE))
		{
			m_PrintClaimPanel.setPerformingLimits(false);
			m_PrintClaimPanel.setMode(1);
			getModeLabel().setText(
				PRINT_CLAIMS_MODE.getDescription());
			// get actionmanager
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
			m_PrintClaimPanel.setupActions(actionMgr);
			showPanel(PRINTCLAIM_PANEL, PRINT_CLAIMS_MODE);
			setMenuDisplay(PRINT_CLAIMS_MODE);
			// Loading happens after the panel is shown and the menu is highlighted.
			m_PrintClaimPanel.load();

		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
////////////////////////////////////////////////////////////////////////////
// doPrintPurchaseOrders()
////////////////////////////////////////////////////////////////////////////
	final void
	doPrintPurchaseOrders()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}
		if (doQuitMode(PRINT_PO_MODE))
		{
			m_PrintClaimPanel.setPerformingLimits(false);
			m_PrintClaimPanel.setMode(3);
			getModeLabel().setText(
				PRINT_PO_MODE.getDescription());
			// get actionmanager
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
			m_PrintClaimPanel.setupActions(actionMgr);
			showPanel(PRINTCLAIM_PANEL, PRINT_PO_MODE);
			if ( m_EO.codeToValue("has_acq_claim").equals("1")) 
			{
				setMenuDisplay(PRINT_PO_MODE);
			}
			else
			{
				setMenuDisplay(PRINT_PO_MODE);
			}
			m_PrintClaimPanel.load();

		}
		else
		{
			resetCurrMenuDisplay();
		}

	}
///////////////////////////////////////////////////////////////////////////
// doSelectors()
///////////////////////////////////////////////////////////////////////////
	final void
	doSelectors()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}

		if (doQuitMode(SELECTORS_MODE))
		{
			getModeLabel().setText(
				SELECTORS_MODE.getDescription());

			// get actionmanager
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
			m_SelectorsPanel.setupActions(actionMgr);
			// The selectors panel's authorization is set before and again after it is shown.
			m_SelectorsPanel.setAuthorization();
			setMenuDisplay(SELECTORS_MODE);
			showPanel(SELECTORS_PANEL, SELECTORS_MODE);
			m_SelectorsPanel.setAuthorization();

			m_SelectorsPanel.requestFocus();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}

///////////////////////////////////////////////////////////////////////////
// doSuggestions()
///////////////////////////////////////////////////////////////////////////
	final void
	doSuggestions()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}
			m_LaunchThread = null;
		}

		// If the user does not have authorization to do
		// this function, log another user in.
		user currentUser = user.getCurrentUser();
		boolean bHasAuthorization 
			= checkHasAuthorization(currentUser);

		if (!bHasAuthorization)
		{
			List messages = new Vector(1);
			messages.add(m_String
				.getString("Authorization required to access this function"));

			user u = user.getUser(this, messages);
			if (u != null)
			{
				user.setCurrentUser(u);
				setAuthorization();
				setActionManagerOpts();
			}

			currentUser = user.getCurrentUser();
			bHasAuthorization = checkHasAuthorization(currentUser);
		}

		// Entered only with a real user who passes the check and a current mode that agrees to
		// quit; otherwise the old highlight is restored.
		if (!currentUser.isNobody()
			&& bHasAuthorization
			&& doQuitMode(SUGGEST_MODE)
		)
		{
			getModeLabel().setText(
				SUGGEST_MODE.getDescription());

			setMenuDisplay(SUGGEST_MODE);

			// A new processor per entry fills the shared suggestion host panel before its card is
			// shown.
			m_SuggestionProcessor = new SuggestionProcessor();
			m_SuggestionProcessor.displayPanel(m_SuggestionPanel);

			showPanel(SUGGESTION_PANEL, SUGGEST_MODE);
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}
/////////////////////////////////////////////////////////////////////////
// doDeleteRecords()
/////////////////////////////////////////////////////////////////////////
	final void
	doDeleteRecords()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException ie) {}

			m_LaunchThread = null;
		}

		// All three status bar trays are cleared when the delete panel is shown.
		if (doQuitMode(DELETE_RECS_MODE))
		{
			getModeLabel().setText(
				DELETE_RECS_MODE.getDescription());

			m_DeleteRecsPanel.setupActions(
				iiiactionmanager.getManager(this));

			showPanel(DELETERECS_PANEL, DELETE_RECS_MODE);
			setMenuDisplay(DELETE_RECS_MODE);
			statusbar StatusB =
				statusbar.getStatusBar(this);
			StatusB.setStateTray("");
			StatusB.setMessageTray("");
			StatusB.setResultsTray("");
			m_DeleteRecsPanel.requestFocus();
		}
		else
		{
			resetCurrMenuDisplay();
		}
	}

///////////////////////////////////////////////////////////////////////////
// doTaskBuilder()
///////////////////////////////////////////////////////////////////////////
	final void
	doTaskBuilder()
	{
		if (m_LaunchThread != null)
		{
			try
			{
				m_LaunchThread.join();
			}
			catch (InterruptedException e) {}

			m_LaunchThread = null;
		}

		// The mode is shown without installing panel actions, and a refused quit leaves the
		// highlight unchanged.
		if (doQuitMode(TASK_BUILDER_MODE))
		{
			getModeLabel().setText(
				TASK_BUILDER_MODE.getDescription());

			showPanel(TASK_BUILDER_PANEL,TASK_BUILDER_MODE);
			setMenuDisplay(TASK_BUILDER_MODE);
		}
	}

////////////////////////////////////////////////////////////////////////////
// doSettings()
////////////////////////////////////////////////////////////////////////////
	protected void
	doSettings()
	{
		// Shared with doRapidUpdate; created on first use with the login user name.
		if(m_settingsPanel == null)
		{
			m_settingsPanel =
				new milpaysettingspanel(
					login.instance().getUsername());
		}

		m_settingsPanel.changeSettings();
		// The dialog opens on the tab matching the current mode.
		m_settingsPanel.selectTab(m_currentMode);
		m_settingsPanel.showDialog(m_Frame);

	}
////////////////////////////////////////////////////////////////////////////
// resetCurrMenuDisplay()
////////////////////////////////////////////////////////////////////////////
	private void
	resetCurrMenuDisplay()
	{
		// Restores the navigation highlight to the current mode after a refused switch. Fiscal
		// Close, Create Lists, Statistics and the voucher modes have no branch and only log.
		if (m_currentMode == ORDERS_MODE)
		{
			setMenuDisplay(ORDERS_MODE);
		}
		else if (m_currentMode == CLAIM_MODE)
		{
			setMenuDisplay(CLAIM_MODE);
		}
		else if (m_currentMode == RAPIDUP_MODE)
		{
			setMenuDisplay(RAPIDUP_MODE);
		}
		else if (m_currentMode == RECEIVE_MODE)
		{
			setMenuDisplay(RECEIVE_MODE);
		}
		else if (m_currentMode == APPREV_MODE)
		{
			setMenuDisplay(APPREV_MODE);
		}
		else if (m_currentMode == APPREV_RWREC_MODE)
		{
			setMenuDisplay(APPREV_RWREC_MODE);
		}
		else if (m_currentMode == INVOICES_MODE)
		{
			setMenuDisplay(INVOICES_MODE);
		}
		else if (m_currentMode == INVOICEBROWSE_MODE)
		{
			setMenuDisplay(INVOICEBROWSE_MODE);
		}
		else if (m_currentMode == PRINT_CLAIMS_MODE)
		{
			setMenuDisplay(PRINT_CLAIMS_MODE);
		}
		else if (m_currentMode == PRINT_PO_MODE)
		{
			setMenuDisplay(PRINT_PO_MODE);
		}
		else if (m_currentMode == FUNDS_MODE)
		{
			setMenuDisplay(FUNDS_MODE);
		}
		else if (m_currentMode == VENDORS_MODE)
		{
			setMenuDisplay(VENDORS_MODE);
		}
		else if (m_currentMode == ADDORDER_MODE)
		{
			setMenuDisplay(ADDORDER_MODE);
		}
		else if (m_currentMode == FORCUR_MODE)
		{
			setMenuDisplay(FORCUR_MODE);
		}
		else if (m_currentMode == CHGEPRICE_MODE)
		{
			setMenuDisplay(CHGEPRICE_MODE);
		}
		else if (m_currentMode == SELECTORS_MODE)
		{
			setMenuDisplay(SELECTORS_MODE);
		}
		else if (m_currentMode == SUGGEST_MODE)
		{
			setMenuDisplay(SUGGEST_MODE);
		}
		else if (m_currentMode == VENDSTATS_MODE)
		{
			setMenuDisplay(VENDSTATS_MODE);
		}
		else if (m_currentMode == ACKNOWLEDGEMENTS_MODE)
		{
			setMenuDisplay(ACKNOWLEDGEMENTS_MODE);
		}
		else if (m_currentMode == DELETE_RECS_MODE)
		{
			setMenuDisplay(DELETE_RECS_MODE);
		}
		else if (m_currentMode == TASK_BUILDER_MODE)
		{
			setMenuDisplay(TASK_BUILDER_MODE);
		}
		else
		{
			debug("!!!!! milpaypanel: unknown mode !!!!!");
		}
	}

////////////////////////////////////////////////////////////////////////////
// setMenuDisplay()
////////////////////////////////////////////////////////////////////////////
	private void
	setMenuDisplay(AppMode mode)
	{
		// Opens the mode's parent menu, redrawing only if the menu changed, then marks the mode's
		// item. Example: RECEIVE_MODE from "Default" switches to "R&apid Receive", redraws, then
		// marks "&Receive".
		if (m_navBar.setCurrMenu(mode.getParentMenu()))
		{
			redrawFrame();
		}
		m_navBar.setCurrState(mode.getActionID());
	}

////////////////////////////////////////////////////////////////////////////
// setupActions() sets up all the action supported by the application. Normally,
// the set up consists of defining the different actions and creating
// menus, toolbars etc... There may be very application specific actions which
// have to and can defined here
////////////////////////////////////////////////////////////////////////////

	private void setupActions()
	{
		// Called from beforeVisible and again from the fiscal close branch of doQuitMode when no
		// user is logged in.
		iiiactionmanager actionMgr =
			iiiactionmanager.getManager(this);

 		// Common actions are created before the menus that may refer to them.
 		MilActions.getInstance().createCommonActions(this);

		createFileActions(actionMgr);
		createEditActions(actionMgr);
		createViewActions(actionMgr);
		createOptionsActions(actionMgr);
		createGoActions(actionMgr);
	}

	private void
	createFileActions(
		iiiactionmanager actionMgr)
	{
		 //file
		actionMgr.createMenu("&File");

		//add submenus inside File Menu
		actionMgr.createSubMenu("&File", "Recent Se&arch");
		// initializeRecentItems fills these two submenus, so the range panel must already exist.
		actionMgr.createSubMenu("&File", "Recent R&ecord");
		m_BibPanel.initializeRecentItems();
		actionMgr.add("&File", new iiiaction("Exit", "E&xit")
			 {
				 public void
				 actionPerformed(
						 ActionEvent e)
				 {
					 doExit();
				 }
			 }
		);
	}
	private void
	createEditActions(
		iiiactionmanager actionMgr)
	{
		//edit
		actionMgr.createMenu("&Edit");
		// The preferences item is added only when the factory returns an action.
		NamedAction editAction = createEditPreferencesAction();
		if (editAction != null)
		{
			actionMgr.add("&Edit", editAction);
		}
	}
	private void
	createOptionsActions(
		iiiactionmanager actionMgr)
	{
		actionMgr.createMenu("&Admin");
		// The ids "SetInitials" and "ClearInitials" are the names setActionManagerOpts enables and
		// disables.
		actionMgr.add("&Admin",
				new iiiaction("SetInitials", "&Set Initials")
				{
					public void
					actionPerformed(
							ActionEvent e)
					{
						setInitials();
					}
				});
			actionMgr.add("&Admin",
				new iiiaction("ClearInitials", "&Clear Initials")
				{
					public void
					actionPerformed(
							ActionEvent e)
					{
						clearInitials();
					}
				});

			// Adds the busy-check action, bound to this panel.
			actionMgr.add("&Admin", new CheckBusyAction(this));

			// The login manager entry is added only when an action is returned.
			NamedAction action = createLoginManagerAction();
			if (action != null)
			{
				actionMgr.add("&Admin", action);
			}
		createInitialsManagerAction(actionMgr);

		// The settings entry is likewise added only when non-null.
		action = createSettingsAction();
		if (action != null)
		{
			actionMgr.add("&Admin", action);
		}

		// Admin parameter actions are followed by the acquisitions-specific parameter actions.
		createAdminParametersActions(actionMgr);
		addAcqParamActions(actionMgr);
	}

	private void
	createGoActions(
		iiiactionmanager actionMgr)
	{
		 //Go menu
		actionMgr.add("&Go", 
				new iiiaction("Millennium", "Millennium Control &Bar")
				{
					public void
					actionPerformed(
							ActionEvent e)
					{
						doMillennium();
					}
				});

		// The Go menu is built from this ordered list of action ids, submenu names and a
		// "Separator" marker; the control-bar action added above is registered first.
		Vector goMenu = new Vector();
		goMenu.add(ACTN_ACQ_UPONELEVEL);
		goMenu.add(ORDERS_MODE.getActionID());
		goMenu.add(CLAIM_MODE.getActionID());
		goMenu.add(ACTN_ACQ_SEND);
		goMenu.add(PRINT_PO_MODE.getActionID());
		goMenu.add(PRINT_CLAIMS_MODE.getActionID());
		goMenu.add(ACTN_ACQ_RAPID_RECEIVE);
		goMenu.add(ACTN_ACQ_SUGGESTIONS_MENU);
		goMenu.add(INVOICES_MODE.getActionID());
		goMenu.add(FUNDS_MODE.getActionID());
		goMenu.add(VENDORS_MODE.getActionID());
		goMenu.add(ADDORDER_MODE.getActionID());

		// add separator
		goMenu.add("Separator");

		goMenu.add(CREATE_LISTS_MODE.getActionID());
		goMenu.add(STATISTICS_MODE.getActionID());
		goMenu.add(DELETE_RECS_MODE.getActionID());
		goMenu.add("BackToBrowse");
		actionMgr.createMenu("&Go", goMenu);
	}

	protected void
	createViewActions(
			iiiactionmanager actionMgr)
	{
		// The superclass View entries come first, then this panel's mode checkbox and navigation
		// bar submenu.
		super.createViewActions(actionMgr);

		// Check what the preferences for this user are.
		iiioptfile userOpts = getUserOptions();

		// checkbox
		m_currentModeItem = actionMgr.add("&View",
				new iiiaction("ViewMode", "&Current Mode") {
					public void
					actionPerformed(
							ActionEvent e)
					{
						// The checkbox state is saved to the user options, then updateModeName
						// applies it to the label.
						boolean bSelected = ((AbstractButton) e.getSource()).isSelected();
						iiioptfile userOpts = getUserOptions();
						userOpts.setBooleanValue(OptionKey.SHOW_CURRENT_MODE,
								bSelected);
						updateModeName();
					}
				}, false, true);
		// Initial checkbox state follows the saved preference.
		m_currentModeItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

		// Radio submenu choosing how the navigation bar is shown.
		actionMgr.createRadioSubMenu("&View", "&Navigation Bar");
		// Each radio item acts only when it becomes selected. None stores the bar as hidden and
		// hides it; the other three store it as shown plus a display mode and rebuild it through
		// updateNavBar.
		AbstractButton menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
				new iiiaction("ViewNavBarNone", "&None") {
					public void
					actionPerformed(
							ActionEvent e)
					{
						if (((AbstractButton) e.getSource()).isSelected())
						{
							iiioptfile userOpts = getUserOptions();
							userOpts.setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, false);
							hideNavBar();
						}
					}
				});

		boolean bShowNavBar = userOpts.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
		// None is selected exactly when the bar is stored as hidden.
		menuItem.setSelected(!bShowNavBar);

		menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", 
				new iiiaction("ViewNavBarText", "&Text Only") {
					public void
					actionPerformed(
							ActionEvent e)
					{
						if (((AbstractButton) e.getSource()).isSelected())
						{
							iiioptfile userOpts = getUserOptions();
							userOpts.setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, true);
							userOpts.putValue(OptionKey.NAVIGATION_BAR_MODE, 
									iiinavbar.TEXT_ONLY.toString());
							updateNavBar();
						}
					}
				});
		// Text Only is selected when the bar is shown and the stored mode is the text-only string.
		menuItem.setSelected(bShowNavBar && iiinavbar.TEXT_ONLY.toString().equals(
				userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

		menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",

				new iiiaction("ViewNavBarImage", "&Image Only") {
					public void
					actionPerformed(
							ActionEvent e)
					{
						if (((AbstractButton) e.getSource()).isSelected())
						{
							iiioptfile userOpts = getUserOptions();
							userOpts.setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, true);
							userOpts.putValue(OptionKey.NAVIGATION_BAR_MODE, 
									iiinavbar.IMAGE_ONLY.toString());
							updateNavBar();
						}
					} 
				});
		menuItem.setSelected(bShowNavBar && iiinavbar.IMAGE_ONLY.toString().equals(
				userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

		menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", 
				new iiiaction("ViewNavBarBoth", "Im&age and Text") {
					public void
					actionPerformed(
							ActionEvent e)
					{
						if (((AbstractButton) e.getSource()).isSelected())
						{   
							iiioptfile userOpts = getUserOptions();
							userOpts.setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, true);
							userOpts.putValue(OptionKey.NAVIGATION_BAR_MODE, 
									iiinavbar.IMAGE_AND_TEXT.toString());
							updateNavBar();
						}
					} 
				});
		// Image and Text is selected when the bar is shown and the stored mode is missing or equal
		// to its string, matching setNavigationMenu's default.
		menuItem.setSelected(bShowNavBar && (userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null
				|| iiinavbar.IMAGE_AND_TEXT.toString().equals(
						userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE))));
		// The View menu also gets the toolbar submenu.
		actionMgr.addToolbarSubmenu("&View");
	}

	protected void
	setTableTooltipsEnabled(
			boolean b)
	{
		// The print claim panel keeps its own static tooltip setting, so it is updated along with
		// the inherited one.
		super.setTableTooltipsEnabled(b);
		printclaimpanel.setTableToolTipEnabled(b);
	}

	private iiitoolbar
	initializeToolbar()
	{
		// Returns a new, empty toolbar.
		iiitoolbar toolBar = new iiitoolbar();

		return toolBar;
	}
/////////////////////////////////////////////////////////////////////////////////


/****************************************************************************************
 * Method: removeToolbarActions
 * Removes the toolbar action of the current mode
 ***************************************************************************************/
	private void
	removeToolbarActions()
	{
		// Called by doQuitMode when leaving for another mode; removes the departing mode's actions
		// from the shared action manager. Leaving Vendors also clears the header search panel set
		// by doVendor, and Selectors and Suggestions remove nothing.
		iiiactionmanager actionMgr =
			iiiactionmanager.getManager(this);

		if ((m_currentMode == ORDERS_MODE) ||
			(m_currentMode == CLAIM_MODE) ||
			(m_currentMode == RECEIVE_MODE))
		{
			m_BibPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == RAPIDUP_MODE)
		{
			m_RapidupdatePanel.removeActions(actionMgr);
		}
		else if ((m_currentMode == PRINT_PO_MODE) ||
				(m_currentMode == PRINT_CLAIMS_MODE) )
		{
			m_PrintClaimPanel.removeToolbarActions();
		}
		else if (m_currentMode == FUNDS_MODE)
		{
			m_HierPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == VENDORS_MODE)
		{
			m_VendorHierPanel.removeActions(actionMgr);
			m_Frame.setSearchPanel(null);
		}
		else if (m_currentMode == INVOICES_MODE)
		{
			m_InvoicePanel.removeActions(actionMgr);
		}
		else if (m_currentMode == INVOICEBROWSE_MODE)
		{
			m_InvoiceBrowse.removeActions(actionMgr);
		}
		else if (m_currentMode == ADDORDER_MODE)
		{
			m_AddOrder.removeActions(actionMgr);
		}
		else if (m_currentMode == FORCUR_MODE)
		{
			m_ForXchgPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == CHGEPRICE_MODE)
		{
			m_ChgEpricePanel.removeActions(actionMgr);
		}
		else if ((m_currentMode == SELECTORS_MODE) ||
				 (m_currentMode == SUGGEST_MODE))
		{
			// .do nothing.
		}
		else if (m_currentMode == CREATE_LISTS_MODE)
		{
			m_BoolPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == STATISTICS_MODE)
		{
			m_StatisticsPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == VENDSTATS_MODE)
		{
			m_VendStatPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == FISCALCLOSE_MODE)
		{
			m_FisClosePanel.removeActions(actionMgr);
		}
		else if (m_currentMode == APPREV_MODE)
		{

			m_ApprevPanel.removeActions(actionMgr);  

		}
		else if (m_currentMode == APPREV_RWREC_MODE)
		{
			m_JLoadPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == ACKNOWLEDGEMENTS_MODE)
		{
			m_AckPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == DELETE_RECS_MODE)
		{
			m_DeleteRecsPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == TASK_BUILDER_MODE)
		{
			if (m_TaskBuilderPanel != null)
			{
				m_TaskBuilderPanel.removeActions(actionMgr);
			}
		}
		else
		{
			debug("!!!!! milpaypanel: unknown mode !!!!!");
		}
	}

/////////////////////////////////////////////////////////////////////////////////

	public void
	setAuthorization()
	{
		// Refreshes authorization on every built panel. The range panel is always updated; the
		// rest only once the LaunchThread is gone or done, so panels it may still be building are
		// not touched.
		debug("!!!!!!milpay setAuthorization for all modes.!!!!!!!!!");

		super.setAuthorization();
		if (m_BibPanel != null)
		{
			m_BibPanel.setAuthorization();
		}
		if (m_LaunchThread == null
			|| m_LaunchThread.im_bDone
		)
		{
			if (m_RapidupdatePanel != null)
			{
				// The rapid update panel is switched with setAcqPanel before its authorization is
				// set.
				m_RapidupdatePanel.setAcqPanel(1);
				m_RapidupdatePanel.setAuthorization();
			}

			if (m_PrintClaimPanel != null)
			{
				m_PrintClaimPanel.setAuthorization();
			}

			if (m_HierPanel != null)
			{
				m_HierPanel.setAuthorization();
			}

			if (m_VendorHierPanel != null)
			{
				m_VendorHierPanel.setAuthorization();
			}

			if (m_InvoicePanel != null)
			{
				m_InvoicePanel.setAuthorization();
			}

			if (m_AddOrder != null)
			{
				m_AddOrder.setAuthorization();
			}

			if (m_SelectorsPanel != null)
			{
				m_SelectorsPanel.setAuthorization();
			}

			if (m_SuggestionProcessor != null)
			{
				m_SuggestionProcessor.setAuthorization();
			}

			if (m_BoolPanel != null)
			{
				m_BoolPanel.setAuthorization();
			}

			if (m_StatisticsPanel != null)
			{
				m_StatisticsPanel.setAuthorization();
			}

			if ( m_ForXchgPanel != null)
			{
				m_ForXchgPanel.setAuthorization();
			}

			if ( m_ChgEpricePanel != null)
			{
				m_ChgEpricePanel.setAuthorization();
			}
			
			if (m_JLoadPanel != null)
			{
				m_JLoadPanel.setAuthorization();
			}

			if (m_VendStatPanel != null)
			{
				m_VendStatPanel.setAuthorization();
			}

			if (m_FisClosePanel != null)
			{
				m_FisClosePanel.setAuthorization();
			}

			if(m_HistFilePanel != null)
			{
				m_HistFilePanel.setAuthorization();
			}

			if (m_ApprevPanel != null)
			{
				m_ApprevPanel.setAuthorization();
			}

			if (m_DeleteRecsPanel != null)
			{
				m_DeleteRecsPanel.setAuthorization();
			}

			if(m_AckPanel != null)
			{
				m_AckPanel.setAuthorization();
			}
		}

		// If the user has no authorization,
		// quit the mode.
		user CurrentUser = user.getCurrentUser();
		// With nobody logged in, the current mode is forced to quit, with the logout flag set so
		// the same-mode check cannot refuse; Suggestion mode is left as is.
		if (CurrentUser.isNobody()
			&& m_currentMode != SUGGEST_MODE
		)
		{
			doQuitMode(m_currentMode, true);
		}

	}	// End setAuthorization

//////////////////////////////////////////////////////////////////////////////
// checkHasAuthorization
//////////////////////////////////////////////////////////////////////////////
	private boolean
	checkHasAuthorization(
		user currentUser
	)
	{
		// True when the user holds either of two authorization numbers.
		if (currentUser.hasAuthorization(190))
		{
			return true;
		}
		if (currentUser.hasAuthorization(16))
		{
			return true;
		}

		return false;
	}

///////////////////////////////////////////////////////////////////////////////
// redrawFrame
// This method is called after the navigation bar menu has changed.
///////////////////////////////////////////////////////////////////////////////
	private void
	redrawFrame()
	{
		// Lays out again after a navigation menu change and sends focus back to the current mode's
		// panel.
		revalidate();
		requestFocus();
	}

//////////////////////////////////////////////////////////////////////////////
// showPanel()
//////////////////////////////////////////////////////////////////////////////
	public void
	showPanel(
			String sName,
			AppMode mode)
	{
		// Both invoice cards set their program mode before the switch.
		if (sName.equals(INVOICE_PANEL))
		{
			AppContext.getAppContext().setProgramMode("milpay");
		}
		else if (sName.equals(INVOICEBROWSE_PANEL))
		{
			AppContext.getAppContext().setProgramMode(
				INVOICEBROWSE_PROGRAM_MODE);
		}

		// m_currentMode changes here, so callers must run doQuitMode, which reads the old mode,
		// beforehand.
		m_sCurrentCard = sName;
		m_currentMode = mode;

		// Claim and Receive have no card of their own; they reuse the range panel's card. Example:
		// doClaims passes CLAIM_PANEL, m_sCurrentCard becomes "ClaimPanel", and showCard is given
		// "NewRecPanel".
		if ((sName.equals(CLAIM_PANEL)) ||
			(sName.equals(RECEIVE_PANEL)))
		{
			m_CardPanel.showCard(NEW_REC_PANEL);
		}
		else
		{
			m_CardPanel.showCard(sName);
		}
	}
	public iiioptfile
	getModel()
	{
		// Returns the user options.
		return (getUserOptions());
	}

//////////////////////////////////////////////////////////////////////////////
// cursorEvent()
//
// This procedure recieves cursorevent objects.
//////////////////////////////////////////////////////////////////////////////
	public void
	cursorEvent(
		cursorevent e
	)
	{
		// Event ids other than 1 and 2 leave the cursor unchanged.
		int	nID	=	e.getID();

		// 1 = busy
		if (nID == 1)
		{
			m_Frame.setCursor(
				new Cursor(Cursor.WAIT_CURSOR));
		}
		// 2 = not busy
		if (nID == 2)
		{
			m_Frame.setCursor(
				new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	protected void
	preferencesUpdated()
	{
		// After the inherited handling, the navigation bar and mode label follow the new
		// preferences.
		super.preferencesUpdated();

		updateNavBar();
		updateModeName();
	}

	/************************************************************
	 * Method: updateModeName
	 *
	 * Update the mode name after a login change or something has
	 * been updated that would affect if the name was displayed
	 * or not. After login, show the current mode name, but if
	 * the user decides to hide it, hide the label and update use
	 * accordingly.
	 ***********************************************************/
	private void
	updateModeName()
	{
		// Keeps the mode label and its View checkbox in step with SHOW_CURRENT_MODE; needs
		// m_currentModeItem from createViewActions.
		boolean bShowModeName =	getUserOptions().getBooleanValue(
			OptionKey.SHOW_CURRENT_MODE);
		getModeLabel().setVisible(bShowModeName);

		m_currentModeItem.setSelected(bShowModeName);
	}

	private void
	updateNavBar()
	{
        boolean bShowNavBar =
			getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);

		// The bar is rebuilt from scratch: all buttons removed, the menus recreated by
		// setNavigationMenu (which also resets parent menus), then restarted and packed.
		if (bShowNavBar)
		{
			m_navBar.removeAllButtons();
			setNavigationMenu(m_navBar);
			m_navBar.resetButton();
			m_navBar.startPanel();
			m_navBar.pack();
			m_navBar.setVisible(true);
		}
		else
		{
			m_navBar.setVisible(false);
		}
	}

	protected void
	loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView)
	{
		// After the superclass update, option-dependent state is refreshed: tree options, recent
		// items, printer info, navigation bar and mode label.
		super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);

		// Reset the options for the tree here.
		hiernode.setMilacqOpt(getLoginOptions());

		// Called on m_BibPanel before the null check further down.
		m_BibPanel.initializeRecentItems();
		milprinter.updatePrinterInfo();
		updateNavBar();
		updateModeName();

		if (m_BibPanel != null)
		{
			m_BibPanel.updateOptions();
		}

		if (m_InvoicePanel != null)
		{
			m_InvoicePanel.updateOptions();
		}

		if (m_VendorHierPanel != null)
		{
			m_VendorHierPanel.setLastPath();
		}

		if (m_HierPanel!= null)
		{
			m_HierPanel.setLastPath();
		}

		if (m_AddOrder != null)
		{
			m_AddOrder.updateOptions();
		}
	}
	final boolean
	doQuitMode(
		AppMode mode)
	{
		// Whenever a statistics panel exists it is exited first, whatever mode is current, and the
		// same-mode rule then applies without logout.
		if (m_StatisticsPanel != null)
		{
			m_StatisticsPanel.exit();
			m_StatisticsPanel.quitMode();
		}
		return doQuitMode(mode, false);
	}

/////////////////////////////////////////////////////////////////////////////////////
// doQuitMode()
////////////////////////////////////////////////////////////////////////////////////
	private boolean
	doQuitMode(
		AppMode mode,
		boolean doLogOut)
	{
		// Modes with no branch below, such as Create Lists, Statistics and Vendor Statistics, may
		// always be left.
		boolean bOKToQuit = true;

		// Selecting the current mode again is refused unless logging out; callers then restore the
		// highlight. Example: in Funds mode, choosing Funds returns false and doFunds calls
		// resetCurrMenuDisplay.
		if (m_currentMode == mode && (!doLogOut))
		{
			bOKToQuit = false;
		}
		else if (m_currentMode == INVOICES_MODE)
		{
			// The invoice panel decides; the program mode is restored to the program name whatever
			// it answers.
			bOKToQuit = m_InvoicePanel.quit(true);
			AppContext appContext = AppContext.getAppContext();
			appContext.setProgramMode(appContext.getProgramName());

		}
		else if (m_currentMode == INVOICEBROWSE_MODE)
		{
			// The browse panel decides, and the program mode is restored only on success.
			bOKToQuit = m_InvoiceBrowse.quit();
			if (bOKToQuit)
			{
				AppContext appContext = AppContext.getAppContext();
				appContext.setProgramMode(appContext.getProgramName());
			}
		}
		else if (m_currentMode == PRINT_CLAIMS_MODE ||
				m_currentMode == PRINT_PO_MODE)
		{
			bOKToQuit = m_PrintClaimPanel.quit(true);
		}
		else if ((m_currentMode == ORDERS_MODE) ||
				(m_currentMode == CLAIM_MODE) ||
				(m_currentMode == RECEIVE_MODE))
		{
			// Claim mode's submit tab, set in doClaims, is cleared before the range panel is asked
			// to quit.
			if (m_currentMode == CLAIM_MODE)
			{
				m_BibPanel.getILSModel().setSubmitTab(null);
			}
			// The logout flag is passed on, letting the range panel handle a logout differently.
			bOKToQuit = m_BibPanel.quit(doLogOut);
		}
		else if (m_currentMode == VENDORS_MODE)
		{
			bOKToQuit = m_VendorHierPanel.quit();
		}
		else if (m_currentMode == FUNDS_MODE)
		{
			bOKToQuit = quitFromFund();
		}
		else if (m_currentMode == ADDORDER_MODE)
		{
			bOKToQuit = m_AddOrder.quit(true);
			if (bOKToQuit)
			{
				AppContext.getAppContext().setProgramMode("milacq");
			}
		}
		else if (m_currentMode == SUGGEST_MODE)
		{
			bOKToQuit = m_SuggestionProcessor.quit(m_SuggestionPanel);
		}
		else if (m_currentMode == FORCUR_MODE)
		{
			// Foreign currency and Change Eprice modes always allow leaving, after their panels
			// (and, for Change Eprice, the status bar) are cleared.
			m_ForXchgPanel.clearPanel();
			bOKToQuit = true;
		}
		else if (m_currentMode == CHGEPRICE_MODE)
		{
			m_ChgEpricePanel.clearPanel();
			statusbar StatusB =	statusbar.getStatusBar(this);
			StatusB.setStateTray("");
			StatusB.setMessageTray("");
			StatusB.setResultsTray("");	

			bOKToQuit = true;
		}
		else if (m_currentMode == SELECTORS_MODE)
		{
			debug("clearing selectors mode");
			bOKToQuit = m_SelectorsPanel.clearPanel();
		}
		else if (m_currentMode == FISCALCLOSE_MODE)
		{
			// Leaving Fiscal Close shows the fireworks once if pending, quits the panel and
			// restores the program mode. With nobody logged in, Orders is forced (showPanel makes
			// it current), actions are rebuilt, and false is returned so the caller does not enter
			// its mode.
			if (m_FisClosePanel.isShowFireworks())
			{
				m_FisClosePanel.showFireworks();
				m_FisClosePanel.setShowFireworks(false);
			}
			m_FisClosePanel.quit();
			AppContext appContext = AppContext.getAppContext();
			appContext.setProgramMode(appContext.getProgramName());
			user CurrentUser = user.getCurrentUser();
			if (CurrentUser.isNobody())
			{
				doOrder(false, true);
				setupActions();
				bOKToQuit = false;
			}
			else
			{
				bOKToQuit = true;
			}
		}
		else if (m_currentMode == APPREV_MODE)
		{
			// The import panel is quit and leaving is always allowed.
			m_ApprevPanel.quit();
			bOKToQuit = true;
		}
		else if (m_currentMode == APPREV_RWREC_MODE)
		{
			bOKToQuit = true;
		}
		else if (m_currentMode == ACKNOWLEDGEMENTS_MODE)
		{
			bOKToQuit = m_AckPanel.quit();
		}
		else if (m_currentMode == HISTFILE_PRINT_MODE)
		{
			m_HistFilePanel.clearPrintVoucher();
			bOKToQuit = true;
		}
		else if (m_currentMode == HISTFILE_OUTPUT_MODE)
		{
			m_HistFilePanel.clearOutputVoucher();
			bOKToQuit = true;
		}
		else if (m_currentMode == TASK_BUILDER_MODE)
		{
			// With no task builder panel built, leaving is allowed.
			if (m_TaskBuilderPanel != null)
			{
				bOKToQuit = m_TaskBuilderPanel.exit();
			}
		}
		// Actions are removed only when moving to another mode; a logout of the current mode keeps
		// its actions.
		if (bOKToQuit && (m_currentMode != mode))
		{
			 removeToolbarActions();
		}
		return bOKToQuit;
	}

	// Utility function that causes the panel thread
	// to stop for at least two times sleep time.
	private void
	sleep(int t)
	{
		// Waits on m_PanelThread for up to twice t, returning early if it finishes; once that
		// thread is gone, the caller sleeps t. Every exception is swallowed.
		try
		{
			if (m_PanelThread != null)
			{
				m_PanelThread.join(2 * t);
			}
			else // already been joined
			{
				Thread.sleep(t);
			}
		}
		catch (Exception e) {}
	}

	/*
	* LaunchThread
	* Runs the queued launch tasks one after the other, removing
	* each from the queue, and sets im_bDone when the queue is empty.
	*/
	static class
	LaunchThread extends Thread
	{
		/**
		 * Read by setAuthorization on another thread to know whether all queued panels are built.
		 */
		boolean
			im_bDone;	// "I'm Done" flag

		private final milpaypanel
			panel;

		LaunchThread(
				milpaypanel panel)
		{
			// Holds the panel to reach its m_LaunchQueue.
			this.panel = panel;
			im_bDone = false;
		}

		public void
		run()
		{
			// The head task is read, run, then removed, so the queue is non-empty until the last
			// task finishes. If a task throws, the loop stops, the rest stay queued and im_bDone
			// stays false, so setAuthorization keeps skipping those panels.
			while (panel.m_LaunchQueue.size() != 0)
			{
				Runnable launchTask = (Runnable) panel.m_LaunchQueue.get(0);
				launchTask.run();
				panel.m_LaunchQueue.remove(0);
			}
			im_bDone = true;
		}
	}	// End LaunchThread

	/**
	 * Mode constants below pair an option key with an action id, an action name and a description;
	 * createAppMode is the inherited factory.
	 */
	public static final AppMode ORDERS_MODE
		= createAppMode(OptionKey.ILS_MODE,
			"&Orders", "&Orders", "Orders");

	/**
	 * Claim mode is available only when has_acq_claim is "1".
	 */
	public static final AppMode CLAIM_MODE
		= new HasAcqClaimMode(OptionKey.CLAIM_MODE,
			"&Claim/Cancel", "&Claim/Cancel", "Claim/Cancel Orders");

	/**
	 * Listed in getAllModes but given no navigation item; it shares its option key with both print
	 * modes.
	 */
	public static final AppMode SEND_CLAIMS_MODE
		= createAppMode(OptionKey.SEND_CLAIMS_MODE,
				"&Send", "&Send", "Send");

	public static final AppMode PRINT_PO_MODE
		= createAppMode(OptionKey.SEND_CLAIMS_MODE,
			"&Print/Send Orders", "&Print/Send Orders",
			"Print Purchase Orders");

    public static final AppMode PRINT_CLAIMS_MODE
		= new HasAcqClaimMode(OptionKey.SEND_CLAIMS_MODE,
			"Print C&laims", "Print C&laims", "Print Claims/Cancellations");

	/**
	 * Receive and Rapid Update share the RECEIVE_MODE option key.
	 */
	public static final AppMode RECEIVE_MODE
		= createAppMode(OptionKey.RECEIVE_MODE,
			"&Receive", "&Receive", "Receive and Create Items");

	public static final AppMode RAPIDUP_MODE
		= createAppMode(OptionKey.RECEIVE_MODE,
			"Rapid &Update", "Rapid &Update", "Rapid Update");

	public static final AppMode SUGGEST_MODE
		= new SuggestMode();

	public static final AppMode SELECTORS_MODE
		= new SelectorsMode();

	/**
	 * Invoice and Funds modes need has_funds set to "1".
	 */
	public static final AppMode INVOICES_MODE
		= new HasFundsMode(OptionKey.INVOICES_MODE,
			"&Invoice", "&Invoice", "Invoice Processing");

    public static final AppMode INVOICEBROWSE_MODE
		= new InvoiceBrowseMode();

	public static final AppMode FUNDS_MODE
		= new HasFundsMode(OptionKey.FUNDS_MODE,
			"F&unds", "F&unds", "Fund Maintenance");

	/**
	 * Fiscal Close additionally needs deploy_milclose, checked before the has_funds test.
	 */
	public static final AppMode FISCALCLOSE_MODE
		= new HasFundsMode(OptionKey.FISCALCLOSE_MODE,
			"&Fiscal Close", "&Fiscal Close", "Fiscal Close")
	{
		public boolean
		isAvailable()
		{
			return (eo.getEOBoolean("deploy_milclose", false)
				&& super.isAvailable());
		}
	};

	public static final AppMode APPREV_MODE
		= createAppMode(OptionKey.APPREV_MODE,
			"Im&port Invoices", "Im&port Invoices", "Import Invoices");

	/**
	 * Data Exchange uses the APPREV_MODE option key, like Import Invoices.
	 */
	public static final AppMode APPREV_RWREC_MODE
		= new DataExchangeMode();

	public static final AppMode VENDORS_MODE
		= createAppMode(OptionKey.VENDORS_MODE,
			"&Vendors", "&Vendors", "Vendor Maintenance");

	public static final AppMode ADDORDER_MODE
		= createAppMode(OptionKey.ADDORDER_MODE,
			"Selec&tion List", "Selec&tion List", "Selection List");

	public static final AppMode FORCUR_MODE
		= new ForCurMode();


	public static final AppMode CHGEPRICE_MODE
		= createAppMode(OptionKey.CHGEPRICE_MODE,
			"C&hange Eprice", "C&hange Eprice", "Change Estimated Price");

	/**
	 * Create Lists, Delete Records and Task Builder use mode classes from milmainpanel.
	 */
	public static final AppMode CREATE_LISTS_MODE
		= new milmainpanel.CreateListsMode();

	public static final AppMode STATISTICS_MODE
		= new StatisticsMode();

	public static final AppMode DELETE_RECS_MODE
		= new milmainpanel.CreateDeleteRecsMode();

	public static final AppMode VENDSTATS_MODE
		= createAppMode(OptionKey.VENDSTATS_MODE,
			"Ve&ndor Statistics", "Ve&ndor Statistics", "Vendor Statistics");

	public static final AppMode HISTFILE_OUTPUT_MODE
		= new OutputVouchersMode();

	public static final AppMode HISTFILE_PRINT_MODE
		= new PrintVouchersMode();

	public static final AppMode ACKNOWLEDGEMENTS_MODE
	= new AcknowledgementsMode();

	public static final AppMode TASK_BUILDER_MODE
		= new milmainpanel.TaskBuilderMode();

	/**
	 * Static and starting at ORDERS_MODE; in this class it is reassigned only by showPanel.
	 */
	public static AppMode
		m_currentMode
	=
		ORDERS_MODE;

	public List
	getAllModes()
	{
		// Lists 23 modes; PRINT_PO_MODE, PRINT_CLAIMS_MODE, RAPIDUP_MODE and APPREV_RWREC_MODE are
		// left out, and each shares its option key with a listed mode.
		List
			modes
		=
			new ArrayList();

		modes
			.add(ORDERS_MODE);

		modes
			.add(CLAIM_MODE);

		modes
			.add(SEND_CLAIMS_MODE);

		modes
			.add(RECEIVE_MODE);

		modes
			.add(SUGGEST_MODE);

		modes
			.add(SELECTORS_MODE);

		modes
			.add(INVOICES_MODE);

		modes
			.add(FUNDS_MODE);

		modes
			.add(FISCALCLOSE_MODE);

		modes
			.add(APPREV_MODE);

		modes
			.add(VENDORS_MODE);

		modes
			.add(ADDORDER_MODE);

		modes
			.add(FORCUR_MODE);

		modes
			.add(CHGEPRICE_MODE);

		modes
			.add(CREATE_LISTS_MODE);

		modes
			.add(STATISTICS_MODE);

		modes
			.add(VENDSTATS_MODE);

		modes
			.add(HISTFILE_OUTPUT_MODE);

		modes
			.add(HISTFILE_PRINT_MODE);

		modes
			.add(INVOICEBROWSE_MODE);

		modes
			.add(ACKNOWLEDGEMENTS_MODE);

		modes
			.add(DELETE_RECS_MODE);

		modes
			.add(TASK_BUILDER_MODE);

		return modes;
	}	// End getAllModes

/*******************************************************************************
 * HasAcqClaimMode
 *******************************************************************************/
	private static class
	HasAcqClaimMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		HasAcqClaimMode(
			OptionKey optionKey,
			String sActionID,
			String sActionName,
			String sDesc
		)
		{
			super(optionKey, sActionID, sActionName, sDesc);
		}

		public boolean
		isAvailable()
		{
			// Exactly "1" makes these modes available; any other value makes them unavailable.
			milpayeos eos = milpayeos.getInstance();
			String sHasAcqClaim = eos.codeToValue("has_acq_claim");
			return sHasAcqClaim.equals("1");
		}
	}	// End HasAcqClaimMode

/*******************************************************************************
 * SuggestMode
 *******************************************************************************/
	private static class
	SuggestMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		SuggestMode()
		{
			super(
				OptionKey.SUGGEST_MODE,
				"&Recommend", "&Recommend", "Recommendations"
			);
		}

		public boolean
		isAvailable()
		{
			milpayeos
				eos
			=
				milpayeos
					.getInstance();

			// The first character of has_selectors gates Suggestions. Example: "yny" enables it,
			// "nyy" does not, and an empty value does not.
			String sHasSelectors = eos.codeToValue("has_selectors");
			return 	(sHasSelectors
						!= null
						&& sHasSelectors.length() > 0
						&& sHasSelectors.charAt(0) == 'y');

		}
	}	// End SuggestMode

/*******************************************************************************
 * SelectorsMode
 *******************************************************************************/
	private static class
	SelectorsMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		SelectorsMode()
		{
			super(OptionKey.SELECTORS_MODE,
			"&Selectors", "&Selectors", "Selector Accounts");
		}

		public boolean
		isAvailable()
		{
			milpayeos
				eos
			=
				milpayeos
					.getInstance();

			// The third character gates Selectors. Example: "yny" enables it, while a value
			// shorter than three characters such as "y" disables it.
			String sHasSelectors = eos.codeToValue("has_selectors");
			return 	(sHasSelectors
						!= null
						&& sHasSelectors.length() > 2
						&& sHasSelectors.charAt(2) == 'y');

		}
	}	// End SelectorsMode

/*******************************************************************************
 * HasFundsMode
 *******************************************************************************/
	private static class
	HasFundsMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		HasFundsMode(
			OptionKey optionKey,
			String sActionID,
			String sActionName,
			String sDesc
		)
		{
			super(optionKey, sActionID, sActionName, sDesc);
		}

		public boolean
		isAvailable()
		{
			milpayeos eos = milpayeos.getInstance();
			// Exactly "1" in has_funds makes these modes available.
			String sHasFunds = eos.codeToValue("has_funds");
			return sHasFunds.equals("1");
		}
	}	// End HasFundsMode

	/*******************************************************************************
	 * ForCurMode
	 *******************************************************************************/
	private static class
	ForCurMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		ForCurMode()
		{
			super(OptionKey.FORCUR_MODE,
			"Forei&gn Curr.", "Forei&gn Curr.", "Foreign Currency Manager");
		}

		public boolean
		isAvailable()
		{
			// Unlike most other modes here, this does not combine the flag with super.isAvailable.
			return (eo.getEOBoolean("want_cur_conversion", false));
		}
	}	// End ForCurMode

	/*******************************************************************************
	 * StatisticsMode
	 *******************************************************************************/
	private static class
	StatisticsMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		StatisticsMode()
		{
			super(OptionKey.STATISTICS_MODE,
			"S&tatistics", "S&tatistics", "Statistics");
		}

		public boolean
		isAvailable()
		{
			// Statistics depends only on the has_milstat flag.
			return (eo.getEOBoolean("has_milstat", false));
		}
	}	// End StatisticsMode

	/*******************************************************************************
	 * DataExchangeMode
	 *******************************************************************************/
	private static class
	DataExchangeMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		DataExchangeMode()
		{
			super(OptionKey.APPREV_MODE,
				"Data E&xchange", "Data E&xchange",
				"Data Exchange");
		}

		public boolean
		isAvailable()
		{
			// Data Exchange depends only on the deploy_rwrecs flag.
			return eo.getEOBoolean("deploy_rwrecs", false);
		}
	}	// End DataExchangeMode

	/*******************************************************************************
	 * OutputVouchersMode
	 *******************************************************************************/
	private static class
	OutputVouchersMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		OutputVouchersMode()
		{
			super(OptionKey.HISTSUMMARY_MODE,
				"Output Vou&chers", "Output Vou&chers",
				"Output Vouchers");
		}

		public boolean
		isAvailable()
		{
			// Output Vouchers needs has_chargeact and the inherited availability check.
			return (eo.getEOBoolean("has_chargeact", false))
				&& super.isAvailable();
		}
	}	// End OutputVouchersMode

	/*******************************************************************************
	 * PrintVouchersMode
	 *******************************************************************************/
	private static class
	PrintVouchersMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		PrintVouchersMode()
		{
			super(OptionKey.PRINTVOUCHERS_MODE,
				"Print Vouch&ers", "Print Vouch&ers",
				"Print Vouchers");
		}

		public boolean
		isAvailable()
		{
			// Print Vouchers uses the same two checks as Output Vouchers.
			return eo.getEOBoolean("has_chargeact", false)
				&& super.isAvailable();
		}
	}	// End PrintVouchersMode

/*****************************************************************************************
 * Class: InvoiceBrowseMode
*****************************************************************************************/
	private static class
	InvoiceBrowseMode
		extends
			milmainpanel.AppModeImpl
	{
		private
		InvoiceBrowseMode()
		{
			super(OptionKey.INVOICEBROWSE_MODE,
				"&Browse Invoices", "&Browse Invoices",
				"Browse Invoices");
		}

		/**
		 * Its navigation item still appears only when INVOICES_MODE is enabled, since it sits
		 * inside the invoice submenu.
		 */
		public boolean
		isAvailable()
		{
			// Always available.
			return true;
		}
	}	// End InvoiceBrowseMode

	/*****************************************************************************************
	* Class: AcknowledgementsMode
	*****************************************************************************************/
		private static class
		AcknowledgementsMode
		extends
			milmainpanel.AppModeImpl
		{
			private
			AcknowledgementsMode()
			{
				super(OptionKey.ACKNOWLEDGEMENTS_MODE,
					"Stat&us Reports", "Stat&us Reports",
					"Status Reports");
			}

			public boolean
			isAvailable()
			{
				// Status Reports needs has_edi_ack and the inherited check; queueLaunch builds
				// m_AckPanel only when this returns true.
				return eo.getEOBoolean("has_edi_ack", false)
					&& super.isAvailable();
			}
		}

//////////////////////////////////////////////////////////////////////////////
// debug()
//////////////////////////////////////////////////////////////////////////////
	final void
	debug(String msg)
	{
		// Every debug message is logged with this panel and the EVENT_TYPE tag.
		iiilog
			.sysprint_abbr(
				this,
				EVENT_TYPE,
				msg);
	}
}
