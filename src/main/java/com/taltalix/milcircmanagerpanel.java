/*
 * Builds and runs a tabbed editor for one login's circulation options. The constructor creates
 * every tab, each tab's constructor creates its controls and stores them in this panel's fields,
 * and pack lays the tabs out once and then calls setupPanel to copy values from m_OptFile into
 * those controls. Static flags read from the eo and m_MilCircEos settings when the class loads,
 * together with the per-instance DCB and ILL modes, decide which controls exist, so each load in
 * setupPanel and each store in save is guarded by the same condition or null check as the
 * control's creation. Listeners on the controls mostly just call setDataChanged(true), and
 * getOptionsFile saves on demand before handing the file out. Closing is refused unless the base
 * panel and every tab's exit agree, which lets the due-slip layout table reject bad cell values.
 */
package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.jload.JLoadOptionsPanel;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class milcircmanagerpanel
		extends miloptpanel
		implements ItemListener, ActionListener, CaretListener, ChangeListener {
	/**
	 * Shared string lookup for every tab title and border title; the Tabs tab is later found again
	 * by its looked-up title, so the same key must be used where the tab is added and where it is
	 * searched for.
	 */
	public static milstring m_String =
			milstring.getInstance();
	/**
	 * Copied from milcircpanel when the class loads; it must stay declared above the flags that
	 * call codeToValue on it, because static initializers run in textual order and a later
	 * position would leave it null for them.
	 */
	private static milcirceos m_MilCircEos =
			milcircpanel.m_MilCircEos;
	/**
	 * Icons shared by all instances; the constructor fills each at most once, and only when patron
	 * images are supported, so they can remain null and setIcon then receives null.
	 */
	private static ImageIcon m_iconOn =
			null;
	private static ImageIcon m_iconOff =
			null;
	/**
	 * True for any circ_dueslip value other than the exact string n, including an empty one; it
	 * decides whether DueSlipPanel and all its controls are created, and so guards every due-slip
	 * load and store.
	 */
	private static boolean m_bCircDueSlipOn =
			!m_MilCircEos.codeToValue(
					"circ_dueslip").equals("n");
	/**
	 * True only when has_ir_dlearn is exactly true; it gates the Pickup Anywhere tab, its pickup
	 * field and central combo, and the matching mode checkbox.
	 */
	private static boolean m_bDistLearn =
			m_MilCircEos.codeToValue(
					"has_ir_dlearn").equals("true");
	/**
	 * Gates creation of the Statistics mode checkbox and the write of its option in save; defaults
	 * to false when the setting is absent.
	 */
	private static boolean m_bHasMilstat =
			eo.getEOBoolean(
					"has_milstat",
					false);
	/**
	 * Gates the two bookings mode checkboxes and their write in save; the Bookings tab checkbox is
	 * shown by a separate has_mil_booking test in TabsPanel.pack.
	 */
	private static boolean m_bHasBookings =
			eo.getEOBoolean(
					"has_mil_booking",
					false);
	/**
	 * The ASRS Maintenance mode checkbox is created only when this is true, and every later use
	 * null-checks that checkbox.
	 */
	private static boolean m_bAsrs =
			ASRS.getInstance().isActive();
	/**
	 * True when the has_mobile setting, read as type c with an empty default, is neither null nor
	 * empty; since && binds tighter than ?:, the ternary only turns that condition into a boolean.
	 */
	private static boolean m_bHasMobileCollection =
			((String)eo.getEO(
			"has_mobile",
			"c",
			"")!= null) &&
			(!((String)eo.getEO(
			"has_mobile",
			"c",
			"")).equals(""))?true:false;
	/**
	 * Same test as the mobile collection flag, applied to has_doublecheck; it gates the Return to
	 * Deposit Collection checkbox.
	 */
	private static boolean m_bHasDoubleCheck =
			((String)eo.getEO(
			"has_doublecheck",
			"c",
			"")!= null) &&
			(!((String)eo.getEO(
			"has_doublecheck",
			"c",
			"")).equals(""))?true:false;
	/**
	 * Parses page_hour_limit, default 0, as an integer and turns on Transfer Paged Items when it
	 * is above zero; for example 0 or -2 gives false and 4 gives true.
	 */
	private static boolean m_bHasTransPage =
			((new Integer((String)eo.getEO(
					"page_hour_limit",
					"i",
					"0"))).intValue() > 0)?true:false;
	/**
	 * Gates the Collection Agency mode checkbox, which setupPanel and save then reach through a
	 * null check.
	 */
	private static boolean m_bHasMilCollect =
			eo.getEOBoolean(
					"has_milcollect",
					false);
	/**
	 * When set, a JLoadOptionsPanel is built; its reset, save and change checks then run even in
	 * DCB mode, where its tab is not shown.
	 */
	private static boolean m_bHasRWRecs =
			eo.getEOBoolean(
					"deploy_rwrecs",
					false);
	/**
	 * Defaults to true, unlike the other flags here; it gates the Fines Paid checkbox at creation,
	 * in setupPanel, in save and in the non-DCB layout.
	 */
	private static boolean m_bHasFinespaid =
			eo.getEOBoolean(
					"dp2_finespaid",
					true);
	/**
	 * Gates the Delete Records checkbox at creation and the DELETE_RECS_MODE write in save.
	 */
	private static boolean m_bHasDeleteRecs =
			eo.getEOBoolean(
					"dp2_mil_deleterecs",
					false);
	
    // Conditional display of task builder
	private static boolean m_bHasTaskBuilder =
			eo.getEOBoolean(
					"has_taskbuilder",
					false);
	
	
	/**
	 * Passed to the Pickup Anywhere iiinumberfield in the same argument position that holds 26 for
	 * the history count fields.
	 */
	private static final int
			MAX_PICKUP_LOC = 18000;
	/**
	 * The three patron view radios share one ButtonGroup made in PatronDisplayPanel; setupPanel
	 * and save map them to the PATRON_VIEW strings Brief, BriefAddress and Full.
	 */
	private JRadioButton
			m_Brief = 
					null;
	private JRadioButton
			m_BriefAddress = 
					null;
	private JRadioButton
			m_Full = 
					null;
	/**
	 * These three are grouped by m_FixFldDisplayBtnGroup, which setupPanel creates anew on every
	 * call rather than the Edit tab's constructor.
	 */
	private JRadioButton
			m_FixFldDisplayCode = 
					null;
	private JRadioButton
			m_FixFldDisplayDesc = 
					null;
	private JRadioButton
			m_FixFldDisplayAll = 
					null;
	/**
	 * Created by the Edit tab with action listeners that only mark the panel changed; no option
	 * key is loaded into or saved from them.
	 */
	private JRadioButton
			m_SortByCode;
	private JRadioButton
			m_SortByLongName;
	/**
	 * Grouped in SoundPanel; setupPanel picks one with doClick and save maps them to disabled,
	 * system_default or customized.
	 */
	private JRadioButton
			m_DisableSoundRBtn;
	private JRadioButton
			m_DefaultBeepRBtn;
	private JRadioButton
			m_CustomSoundRBtn;
	private ButtonGroup
			m_FixFldDisplayBtnGroup =
					null;
	/**
	 * Added to the Patron Display tab only when patron images are supported, and loaded and saved
	 * under the same m_bPatronImages test.
	 */
	private JCheckBox
			m_ShowPhoto = 
					null;
	private JCheckBox
			m_ShowSignature = 
					null;
	/**
	 * When selected, save stores an empty INITIALS value; exit also forces it on whenever the
	 * initials field is empty.
	 */
	private JCheckBox
			m_InitialsUpFront = 
					null;
	private JCheckBox
			m_ClearInitials = 
					null;
	private JCheckBox
			m_ExitOnTimeout;
	private JCheckBox
			m_ShowFineAmount = 
					null;
	private JCheckBox
			m_CanEditPrefs = 
					null;
	private JCheckBox
			m_DemoMode = 
					null;
	private JCheckBox
			m_DisableBarcodeValidation =
					null;
	private iiitextfield
			m_LibraryMessage1 = 
					null;
	private JLabel
			m_LibraryMessage1Label = 
					null;
	private iiitextfield
			m_LibraryMessage2 = 
					null;
	private JLabel
			m_LibraryMessage2Label = 
					null;
	private JRadioButton
			m_UseNameOnDueSlip = 
					null;
	private JRadioButton
			m_UseBarcodeOnDueSlip = 
					null;
	private JRadioButton
			m_UseNeitherOnDueSlip = 
					null;
	private JCheckBox
			m_RemoveClretNotes = 
					null;
	private JCheckBox
			m_PrintCheckinReceipts = 
					null;
	/**
	 * Filled by TabsPanel with each tab checkbox it creates; the Circulation Desk mode listeners
	 * enable or disable every entry together.
	 */
	private Vector
			m_CircDeskTabs = 
					null;
	/**
	 * Its item events also enable or disable the whole Tabs tab, which is looked up by its
	 * translated title.
	 */
	private JCheckBox
			m_cbCircDeskMode = 
					null;
	private JCheckBox
			m_cbCheckedOutItemsTab = 
					null;
	private JCheckBox
			m_cbCheckInTab = 
					null;
	private JCheckBox
			m_cbHoldsTab = 
					null;
	private JCheckBox
			m_cbFinesTab = 
					null;
	private JCheckBox
			m_cbBookingsTab = 
					null;
	private JCheckBox
			m_cbILLTab = 
					null;
	private JCheckBox
			m_cbLinkedPatronsTab = 
					null;
	private JCheckBox
			m_cbInnReachTab = 
					null;
	private JCheckBox
			m_cbInnReachMode = 
					null;
	private JCheckBox
			m_cbRenewMode = 
					null;
	private JCheckBox
			m_cbCheckInMode = 
					null;
	private JCheckBox
			m_cbTitleHoldsMode = 
					null;
	private JCheckBox
			m_cbCountUseMode = 
					null;
	private JCheckBox
			m_cbReservesMode = 
					null;
	private JCheckBox
			m_cbClearHoldshelfMode = 
					null;
	private JCheckBox
			m_cbMilBookingsMaint = 
					null;
	private JCheckBox
			m_cbMilBookingsEvent = 
					null;
	private JCheckBox
			m_cbOutStdHoldsMode = 
					null;
	private JCheckBox
			m_cbViewFinesPaidMode =
					null;
	private JCheckBox
			m_cbMergePatronsMode = 
					null;
	private JCheckBox
			m_cbHomebndRptMode =
					null;
	private JCheckBox
			m_cbShipshelfMode =
					null;
	private JCheckBox
			m_cbHomeroomNoticesMode = 
					null;
	private JCheckBox
			m_cbCreateListsMode =
					null;
	private JCheckBox
			m_cbStatisticsMode =
					null;
	private JCheckBox
			m_cbDataExchangeMode =
					null;
	private JCheckBox
			m_cbNoticesMode =
					null;
	private JCheckBox
			m_cbDistLearnMode =
					null;
	private JCheckBox
			m_cbAsrsMode =
					null;
	private JCheckBox
			m_cbMobileCollectionMode =
					null;
	private JCheckBox
			m_cbTransPageMode =
					null;
	private JCheckBox
			m_cbCollectAgencyMode =
					null;
	private JCheckBox
			m_cbDCBVirtualCheckinMode = 
					null;
	private JCheckBox
			m_cbDCBRealCheckinMode = 
					null;
	private JCheckBox
			m_cbDCBInstCheckoutMode = 
					null;
	private JCheckBox
			m_cbDCBVisitorCheckoutMode = 
					null;
	private JCheckBox
			m_cbDCBReturnUncircMode = 
					null;
	private JCheckBox
			m_cbRapidUpdateMode = 
					null;
	private JCheckBox
			m_cbDeleteRecsMode = 
					null;
	
	// Task Builder
    private JCheckBox
    		m_cbTaskBuilderMode = 
    		null;
    
	private JCheckBox
			m_UseNewRecWizard = 
					null;
	/**
	 * Five-column field; save writes its text to INITIALS only when prompting on startup is off.
	 */
	private JTextField
			m_Initials = 
					null;
	/**
	 * Built only in DCB mode, so every use checks it for null before reading or writing AGENCY.
	 */
	private combobox
			m_Agency = 
					null;
	/**
	 * Code and name lists returned by the protocol's DCB agency table, handed to the agency
	 * combobox in DCB mode.
	 */
	private Vector
			m_CampusCodes;
	private Vector
			m_CampusNames;
	private iiinumberfield
			m_RecentPatronCount = 
					null;
	private iiinumberfield
			m_RecentCheckinsCount = 
					null;
	private JLabel
			m_PhotoLabel = 
					null;
	private ValidatingTabbedPane
			m_TabbedPane = 
					null;
	private ImagePanel
			m_ImagePanel =
					null;
	private SoundPanel
			m_SoundPanel =
					null;
	/**
	 * Copies of the values setupPanel loaded, kept alongside the controls that display them.
	 */
	private String
			m_sInitials = 
					null;
	private String
			m_sAgency = 
					null;
	private String
			m_sRecentPatronCount =
					null;
	private String
			m_sRecentCheckinsCount =
					null;
	/**
	 * Makes pack add the tabbed pane and call setupPanel only once per instance.
	 */
	private boolean
			m_bPacked = 
					false;
	/**
	 * Set in the constructor from the patron_images setting before any tab is built.
	 */
	private boolean
			m_bPatronImages = 
					false;
	private boolean
			m_bHasSignature = 
					false;
	private JButton
			m_TestSlipButton;
	private JButton
			m_UseDefaultsButton;
	private JButton
			m_RevertButton;
	/**
	 * Built by DueSlipPanel only when due slips are on, so save reads it only under
	 * m_bCircDueSlipOn.
	 */
	DueSlipTable
			m_DueSlipTable;
	private iiinumberfield
			m_DLPickupLoc;
	/**
	 * Items come from the server's getillcentral reply, one per colon-separated entry.
	 */
	private JComboBox
			m_DLCentral;
	private JCheckBox
			m_MultiPatronCollectFines = 
					null;
	private JCheckBox
			m_AddCheckoutmsg = 
					null;
	// Return to deposit collection mode.
	private JCheckBox
			m_cbDoubleCheckMode =
					null;
	private JLoadOptionsPanel
			m_JLoadOptionsPanel = 
					null;
	private JCheckBox
			m_cbEnterRequests = 
					null;
	private JCheckBox
			m_cbARTEmailMode = 
					null;
	private JCheckBox
			m_cbNewRequests = 
					null;
	private JCheckBox
			m_cbPendingRequests = 
					null;
	private JCheckBox
			m_cbProcessReturns = 
					null;
	private JCheckBox
			m_cbFilledRequests = 
					null;
	private JCheckBox
			m_cbCancelledRequests =
					null;
	/**
	 * Exists only in ILL mode; it reports selection changes to this panel's stateChanged.
	 */
	private mililldeptselectionpanel
			m_DepartmentPanel =
					null;
	private PrintingPanel
			m_PrintingPanel;
	/**
	 * Null in DCB mode, which reset, save and isDataChanged all respect by testing m_bDCBMode
	 * first.
	 */
	private HoldsPanel
			m_HoldsPanel;
	/**
	 * Stays null unless due slips are on, and reset skips it in that case.
	 */
	private DueSlipPanel
			m_DueSlipPanel;
	private PatronDisplaySettingsPanel
			m_PatronDisplaySettingsPanel;
	/**
	 * Read once per instance; it changes which controls and tabs exist, their labels, and which
	 * option keys are saved.
	 */
	private boolean
			m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
	/**
	 * Look-and-feel listener registered on the shared UIManager while this panel is displayable.
	 */
	private PropertyChangeListener
			m_UIListener = null;


	/**
	 *
	 */
	public milcircmanagerpanel(iiioptfile _mangeropts) {
		super(_mangeropts);
		// UIManager is shared by the whole application. The listener is removed when this panel
		// leaves its window and added again when it returns.
		m_UIListener = new uipropertychangelistener(this);
		UIManager.addPropertyChangeListener(m_UIListener);
		// Does the ILS support managing patron images for this workstation?
		String tmpPim = m_MilCircEos.codeToValue("patron_images");
		// Only the values e, i and b turn image support on; null or any other value leaves it off.
		if (tmpPim != null && (tmpPim.compareTo("e") == 0 || tmpPim.compareTo("i") == 0 || tmpPim.compareTo("b") == 0))
			m_bPatronImages = true;

		String sig = m_MilCircEos.codeToValue("has_signature");
		// Any non-empty has_signature value enables the signature checkbox and its load and save.
		if (sig != null && sig.compareTo("") != 0)
			m_bHasSignature = true;
		// Load patron images if supported
		if (m_bPatronImages) {
			// The icons are static, so a later instance reuses what an earlier one loaded; a
			// malformed URL leaves the icon null and the next instance tries again.
			if (m_iconOn == null)
				m_iconOn = loadPatronImage("pimage1.jpg", m_String.getString("Show Patron Photo"));
			if (m_iconOff == null)
				m_iconOff = loadPatronImage("pimage2.jpg", m_String.getString("Disable Patron Photo"));
		}
		// Must come after the two flags above because the tab panels read them; the returned pane
		// is the same object getOptionsPanel already stored in m_TabbedPane.
		m_TabbedPane = getOptionsPanel();
	}

	/**
	 *
	 */
	public void pack() {
		// Repeated pack calls would otherwise add the tabbed pane twice and reload the controls;
		// later reloads go through reset instead.
		if (!m_bPacked) {
			m_bPacked = true;
			setLayout(new BorderLayout());
			add(m_TabbedPane, "Center");
			// Runs only after every tab constructor has created its controls, since setupPanel
			// dereferences those fields.
			setupPanel();
		}
	}

	/**
	 * Registers the look-and-feel listener again when the panel is shown.
	 */
	public void addNotify() {
		super.addNotify();
		// Removing first keeps a single registration, because the constructor already registered
		// the listener and addNotify can run again each time the panel returns to a window.
		UIManager.removePropertyChangeListener(m_UIListener);
		UIManager.addPropertyChangeListener(m_UIListener);
	}

	/**
	 * Removes the look-and-feel listener when the panel leaves its window.
	 */
	public void removeNotify() {
		// Unregistering before super.removeNotify stops the application-wide UIManager from
		// keeping this panel reachable through the listener after it leaves its window.
		UIManager.removePropertyChangeListener(m_UIListener);
		super.removeNotify();
	}

	/**
	 * Loads the option values into the controls.
	 */
	private final void setupPanel() {
		// Defaults to BriefAddress when nothing is stored; the custom settings panel is enabled
		// only for Full, matching PatronDisplayPanel.actionPerformed.
		String sPView = m_OptFile.getValue(OptionKey.PATRON_VIEW, "BriefAddress");
		m_PatronDisplaySettingsPanel.setOptionKey(m_OptFile.getValue(OptionKey.CUSTOM_PATRON_VIEW));

		// An unknown stored value falls through to selecting BriefAddress without changing whether
		// the settings panel is enabled.
		if (sPView.equals("Full")) {
			m_Full.setSelected(true);
			m_PatronDisplaySettingsPanel.setEnabled(true);
		}
		else if (sPView.equals("Brief")) {
			m_Brief.setSelected(true);
			m_PatronDisplaySettingsPanel.setEnabled(false);
		}
		else if (sPView.equals("BriefAddress")) {
			m_BriefAddress.setSelected(true);
			m_PatronDisplaySettingsPanel.setEnabled(false);
		}
		else
			m_BriefAddress.setSelected(true);

		// The icon is set here directly as well, because setSelected fires an item event only when
		// the state actually changes.
		if (m_bPatronImages) {
			if (m_OptFile.getBooleanValue(
					OptionKey.PATRON_PHOTO,
					false)) {
				m_ShowPhoto.setSelected(true);
				m_PhotoLabel.setIcon(m_iconOn);
			}
			else {
				m_ShowPhoto.setSelected(false);
				m_PhotoLabel.setIcon(m_iconOff);
			}
		}

		if (m_bHasSignature)
				m_ShowSignature.setSelected(
						m_OptFile.getBooleanValue(
								OptionKey.PATRON_SIGNATURE,
								false));

		// Prompting for initials on startup defaults to on when the key is absent.
		m_InitialsUpFront.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.INITIALS_UP_FRONT,
						true));

		m_ClearInitials.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
						false));

		m_ExitOnTimeout.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.EXIT_ON_TIMEOUT,
						false));

		// Fine amount, multi-patron fines and check-in receipts exist only outside DCB mode, so
		// their loads share the guard used when they are created.
		if (!m_bDCBMode)
				m_ShowFineAmount.setSelected(
						m_OptFile.getBooleanValue(
								OptionKey.SHOW_FINE_AMOUNT,
								true));


		m_CanEditPrefs.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.CAN_EDIT_PREFS,		
						false));

		m_DemoMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.DEMO_MODE,
						true));
		m_RemoveClretNotes.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.REMOVE_CLRET_NOTES,
						true));

		if (!m_bDCBMode)
			m_MultiPatronCollectFines.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.MULTI_PATRON_COLLECT_FINES,
							false));
		m_AddCheckoutmsg.setSelected(m_OptFile.getBooleanValue(OptionKey.ADD_CHECKOUTMSG, false));

		// Same condition as in AppSetupPanel's constructor, the only place this checkbox is
		// created; it is evaluated again here rather than stored.
		if ((AppContext.isILL() || AppContext.isINNReachable()) &&
				m_MilCircEos.codeToValue("barcode_checksum").equals("true"))
				m_DisableBarcodeValidation.setSelected(
						m_OptFile.getBooleanValue(
								OptionKey.DISABLE_BARCODE_VALIDATION,
								false));
		if (m_bCircDueSlipOn) {
			m_LibraryMessage1.setText(
					m_OptFile.getValue(
							OptionKey.LIBRARY_DUESLIP_MESSAGE_1,
							""));
			m_LibraryMessage2.setText(
					m_OptFile.getValue(
							OptionKey.LIBRARY_DUESLIP_MESSAGE_2,
							""));
			String printNameBarcodeOnDueSlip = m_OptFile.getValue(
					OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP,
					"name");
			// Defaults to name; any value other than name or barcode selects Neither.
			if (printNameBarcodeOnDueSlip.equals("name"))
				m_UseNameOnDueSlip.setSelected(true);
			else if (printNameBarcodeOnDueSlip.equals("barcode"))
				m_UseBarcodeOnDueSlip.setSelected(true);
			else
				m_UseNeitherOnDueSlip.setSelected(true);
		}
		if (m_bDistLearn) {
			m_DLPickupLoc.setText(
					m_OptFile.getValue(
							OptionKey.DISTLEARN_PICKUP_LOCATION,
							""));
			// setSelectedItem on a non-editable JComboBox ignores a value that is not in its list,
			// so an empty or stale stored central leaves the current selection in place.
			m_DLCentral.setSelectedItem(
					m_OptFile.getValue(
							OptionKey.DISTLEARN_CENTRAL,
							""));
		}
		if (!m_bDCBMode)
				m_PrintCheckinReceipts.setSelected(
						m_OptFile.getBooleanValue(
								OptionKey.PRINT_CHECKIN_RECEIPTS,
								false));

		// Checked-out, check-in, holds, fines and linked patrons tabs default to shown; bookings
		// and ILL default to hidden.
		m_cbCheckedOutItemsTab.setSelected(											
				m_OptFile.getBooleanValue(												
						OptionKey.SHOW_CHECKOUT_TAB,										
						true)); 
		m_cbCheckInTab.setSelected(
				m_OptFile.getBooleanValue(												
						OptionKey.SHOW_CHECKIN_TAB,										
						true)); 
		m_cbHoldsTab.setSelected(
				m_OptFile.getBooleanValue(												
						OptionKey.SHOW_HOLDS_TAB,										
						true)); 
		m_cbFinesTab.setSelected(
				m_OptFile.getBooleanValue(												
						OptionKey.SHOW_FINES_TAB,										
						true)); 
		m_cbBookingsTab.setSelected(
				m_OptFile.getBooleanValue(												
						OptionKey.SHOW_BOOKING_TAB,										
						false)); 
		m_cbILLTab.setSelected(														
				m_OptFile.getBooleanValue(												
						OptionKey.SHOW_ILL_TAB,											
						false)); 
		// Null-checked because the linked patrons checkbox exists only when the protocol reports
		// family records.
		if (m_cbLinkedPatronsTab != null)
			m_cbLinkedPatronsTab.setSelected(									
					m_OptFile.getBooleanValue(											
							OptionKey.SHOW_FAMRECS_TAB,										
							true)); 
		// The INN-Reach tab and mode default to on only when the system is INN-Reachable; the
		// checkboxes exist and are loaded either way.
		if (AppContext.isINNReachable()) {											
			m_cbInnReachTab.setSelected(										
					m_OptFile.getBooleanValue(										
							OptionKey.SHOW_INNREACH_TAB,									
							true)); 
			m_cbInnReachMode.setSelected(										
					m_OptFile.getBooleanValue(										
							OptionKey.INNREACH_MODE,
							true)); 
		}																			
		else {																		
			m_cbInnReachTab.setSelected(										
					m_OptFile.getBooleanValue(										
							OptionKey.SHOW_INNREACH_TAB,									
							false)); 
			m_cbInnReachMode.setSelected(										
					m_OptFile.getBooleanValue(										
							OptionKey.INNREACH_MODE,
							false)); 
		}
		m_UseNewRecWizard.setSelected(																			
				m_OptFile.getBooleanValue(												
						OptionKey.USE_NEWREC_WIZARD,									
						true)); 														
		// A new group is made on every call, including each reset, so the three radios always end
		// up in the most recent group; nothing else groups them.
		m_FixFldDisplayBtnGroup = new ButtonGroup(); 									
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);								
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);								
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);								
		// Defaults to code_desc; an unknown value also selects the show-both radio.
		String sDisplayMode = m_OptFile.getValue(										
				OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");							
		if (sDisplayMode.equals("code"))												
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(), true);	
		else if (sDisplayMode.equals("desc")) 											
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(), true);	
		else if (sDisplayMode.equals("code_desc")) 										
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);	
		else 																			
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);	
		// Mode options.
		m_cbCircDeskMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.CHECKOUT_MODE,
						true));
		m_cbRenewMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.RENEW_MODE,
						true));
		m_cbCheckInMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.CHECKIN_MODE,
						true));
		m_cbTitleHoldsMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.HOLDQUEUE_MODE,
						true));
		m_cbCountUseMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.USECOUNT_MODE,
						true));
		m_cbReservesMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.RESERVE_MODE,
						true));
		m_cbClearHoldshelfMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.CLEARHOLDSHELF_MODE,
						true));
		// Null-checked because the bookings checkboxes exist only when m_bHasBookings is set.
		if (m_cbMilBookingsMaint != null)
			m_cbMilBookingsMaint.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.BOOKINGS_MAINT_MODE,
							true));
		if (m_cbMilBookingsEvent != null)
			m_cbMilBookingsEvent.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.BOOKINGS_EVENT_MODE,
							true));
		m_cbOutStdHoldsMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.OUTSTDHOLDS_MODE,
						true));
		if (m_bHasFinespaid)
			m_cbViewFinesPaidMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.VIEWFINESPAID_MODE,
							true));
		// Rapid Update is the only mode loaded here that defaults to off when its key is absent.
		m_cbRapidUpdateMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.RAPIDUP_MODE,
						false));
		// The ILL request checkboxes exist only in ILL mode, so each is null-checked; ARTEmail
		// additionally needs milillacqitems to report availability.
		if (m_cbEnterRequests != null) {
			m_cbEnterRequests.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.ENTER_MODE,
							true));
		}
		if (m_cbARTEmailMode != null) {
			m_cbARTEmailMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.ILL_ARTEMAIL_MODE,
							true));
		}
		if (m_cbNewRequests != null) {
			m_cbNewRequests.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.ILL_NEW_MODE,
							true));
		}
		if (m_cbPendingRequests != null) {
			m_cbPendingRequests.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.PENDING_MODE,
							true));	
		}
		if (m_cbProcessReturns != null) {
			m_cbProcessReturns.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.RETURNS_MODE,
							true));
		}
		if (m_cbFilledRequests != null) {
			m_cbFilledRequests.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.FILLED_MODE,
							true));	
		}
		if (m_cbCancelledRequests != null) {
			m_cbCancelledRequests.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.CANCELED_MODE,
							true));	
		}
		if (m_cbHomebndRptMode != null) {
			m_cbHomebndRptMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.HOMEBOUND_RPT_MODE,
							true));
		}
		m_cbMergePatronsMode.setSelected(
				m_OptFile.getBooleanValue(
						OptionKey.MERGE_PATRON_MODE,
						true));
		if (m_cbShipshelfMode != null) {
			m_cbShipshelfMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.SHIPSHELF_MODE,
							true));
		}
		if (m_cbHomeroomNoticesMode != null) {
			m_cbHomeroomNoticesMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.HOMEROOM_NOTICES_MODE,
							true));
		}
		if (m_cbNoticesMode != null) {
			m_cbNoticesMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.NOTICES_MODE,
							true));
		}
		if (m_cbCreateListsMode != null) {
			m_cbCreateListsMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.CREATE_LISTS_MODE,
							true));
		}
		if (m_cbStatisticsMode != null) {
			m_cbStatisticsMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.STATISTICS_MODE,
							true));
		}
		if (m_cbDataExchangeMode != null) {
			m_cbDataExchangeMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.DATA_EXCHANGE_MODE,
							true));
		}
		if (m_cbDistLearnMode != null) {
			m_cbDistLearnMode.setSelected(
					m_OptFile.getBooleanValue(
							OptionKey.DISTLEARN_MODE,
							true));
		}
		if (m_cbAsrsMode != null) {
			m_cbAsrsMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.CIRC_ASRS_MODE,
							true));
		}
		if (m_cbMobileCollectionMode != null) {
			m_cbMobileCollectionMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.MOBILE_COLLECTION_MODE,
							true));
		}
		if (m_cbDoubleCheckMode != null) {
			m_cbDoubleCheckMode.setSelected(m_OptFile.getBooleanValue(OptionKey.DOUBLE_CHECK_MODE, true));
		}
		if (m_cbTransPageMode != null) {
			m_cbTransPageMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.TRANS_PAGE_MODE,
							true));
		}
		if (m_cbCollectAgencyMode != null) {
			m_cbCollectAgencyMode.setSelected(m_OptFile
					.getBooleanValue(OptionKey.SHOW_COLLECTION_AGENCY_MODE,
							true));
		}
		if (m_cbDCBVirtualCheckinMode != null)
			m_cbDCBVirtualCheckinMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.DCB_VIRTUAL_CHECKIN_MODE,
							true));
		if (m_cbDCBRealCheckinMode != null)
			m_cbDCBRealCheckinMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.DCB_REAL_CHECKIN_MODE,
							true));
		if (m_cbDCBInstCheckoutMode != null)
			m_cbDCBInstCheckoutMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.DCB_INST_CHECKOUT_MODE,
							true));
		if (m_cbDCBVisitorCheckoutMode != null)
			m_cbDCBVisitorCheckoutMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.DCB_VISITOR_CHECKOUT_MODE,
							true));
		if (m_cbDCBReturnUncircMode != null)
			m_cbDCBReturnUncircMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.DCB_RETURN_UNCIRC_MODE,
							true));
		if (m_cbDeleteRecsMode != null)
			m_cbDeleteRecsMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.DELETE_RECS_MODE,
							true));
		
		// Display Task Builder if the option is available.
		if (m_cbTaskBuilderMode != null)
			m_cbTaskBuilderMode.setSelected(
					m_OptFile.getBooleanValue(OptionKey.TASK_BUILDER_MODE,
							true));
		
		
		// Fill in initials, if any, for login identification
		m_sInitials = m_OptFile.getValue(
				OptionKey.INITIALS,
				"");
		m_Initials.setText(m_sInitials);

		// Fill in DCB agency, if any, for login identification
		m_sAgency = m_OptFile.getValue(OptionKey.AGENCY, "");
		if (m_Agency != null)
			m_Agency.setCode(m_sAgency);

		// Fill in size of recent patron history.
		m_sRecentPatronCount = m_OptFile.getValue(
				OptionKey.RECENT_PATRON_COUNT,
				"");
		// Loaded as raw text, with an empty string when unset; no numeric check happens here.
		m_RecentPatronCount.setText(m_sRecentPatronCount);

		// Fill in size of recent check-ins history.
		m_sRecentCheckinsCount = m_OptFile.getValue(
				OptionKey.RECENT_CHECKINS_COUNT,
				"");
		m_RecentCheckinsCount.setText(m_sRecentCheckinsCount);
		String sSystemSounds = m_OptFile.getValue(
				OptionKey.SYSTEM_SOUNDS,
				"disabled");
		// doClick fires the buttons' action listeners as a real click would, which marks the panel
		// changed until the final setDataChanged(false); unknown values select Disable.
		if (sSystemSounds.equals("system_default"))
			m_DefaultBeepRBtn.doClick();
		else if (sSystemSounds.equals("customized"))
			m_CustomSoundRBtn.doClick();
		else
			m_DisableSoundRBtn.doClick();
		// In ILL mode the stored department name is turned into a department object before being
		// selected.
		milcircpanel App = (milcircpanel)getMainPanel();
		if (App.m_bIsIllMode) {
			mililloptions m = mililloptions.getInstance();
			m_DepartmentPanel.setSelectedDepartment(
					m.getDepartment(m_OptFile.getValue(OptionKey.DEPARTMENT, "")));
		}
		// Each setSelected above that changes state fires a listener that marks the panel changed,
		// so the flag is cleared last to leave a freshly loaded panel unchanged.
		setDataChanged(false);
	}

	/**
	 * Prepare the tabs for entry of options.
	 */
	private ValidatingTabbedPane getOptionsPanel() {
		// Each tab's constructor writes its controls into this panel's fields, so all of them must
		// be built here before setupPanel reads those fields.
		PatronDisplayPanel patronDisplayPanel =
				new PatronDisplayPanel(this);
		patronDisplayPanel.startPanel();
		AppSetupPanel appSetupPanel =
				new AppSetupPanel(this);
		appSetupPanel.startPanel();
		LoginPanel loginPanel =
				new LoginPanel(this);
		loginPanel.startPanel();

		m_PrintingPanel =
				new PrintingPanel(this);
		m_PrintingPanel.startPanel();

		// No holds tab is built in DCB mode, leaving m_HoldsPanel null.
		if (!m_bDCBMode) {
			m_HoldsPanel =
					new HoldsPanel(this);
			m_HoldsPanel.startPanel();
		}
		ModesPanel modesPanel =
				new ModesPanel(this);
		modesPanel.startPanel();
		TabsPanel tabsPanel =
				new TabsPanel(this);
		tabsPanel.startPanel();

		EditPanel editPanel =
				new EditPanel(this);
		editPanel.startPanel();
		m_ImagePanel =
				new ImagePanel(this);
		m_ImagePanel.startPanel();
		m_SoundPanel =
				new SoundPanel(this);
		m_SoundPanel.startPanel();
		milcircpanel App = (milcircpanel)getMainPanel();
		if (App.m_bIsIllMode) {
			// Built only in ILL mode; registering this panel as its ChangeListener routes
			// department changes to stateChanged.
			m_DepartmentPanel = new mililldeptselectionpanel();
			m_DepartmentPanel.addChangeListener(this);
			m_DepartmentPanel.startPanel();
		}
		// Cleared so a panel without due slips has no due-slip tab and reset skips it.
		m_DueSlipPanel = null;
		if (m_bCircDueSlipOn) {
			m_DueSlipPanel = new DueSlipPanel(this);
			m_DueSlipPanel.startPanel();
		}
		DistanceLearningPanel distLearnPanel = null;
		if (m_bDistLearn) {
			distLearnPanel = new DistanceLearningPanel(this);
			distLearnPanel.startPanel();
		}
		// Built whenever the rwrecs setting is on, regardless of DCB mode; only its tab depends on
		// the mode.
		if (m_bHasRWRecs)
			m_JLoadOptionsPanel =
					new JLoadOptionsPanel(m_OptFile);
		// Tabs are added in display order, and reset later selects index 0, the Patron Display
		// tab.
		m_TabbedPane =
				new ValidatingTabbedPane(this);
		m_TabbedPane.addTab(
				m_String.getString("Patron Display"),
				patronDisplayPanel);
		m_TabbedPane.addTab(
				m_String.getString("Setup"),
				appSetupPanel);
		m_TabbedPane.addTab(
				m_String.getString("Login"),
				loginPanel);
		if (App.m_bIsIllMode)
			m_TabbedPane.addTab(
					m_String.getString("Departments"),
					m_DepartmentPanel);
		// The Pickup Anywhere panel is still built, and its fields loaded and saved, in DCB mode,
		// but it gets no tab there.
		if (m_bDistLearn && !m_bDCBMode)
			m_TabbedPane.addTab(
					m_String.getString("Pickup Anywhere"),
					distLearnPanel);
		m_TabbedPane.addTab(
				m_String.getString("Printing"),
				m_PrintingPanel);
		m_TabbedPane.addTab(
				m_String.getString("Modes"),
				modesPanel);
		m_TabbedPane.addTab(
				m_String.getString("Tabs"),
				tabsPanel);
		m_TabbedPane.addTab(
				m_String.getString("Edit"),
				editPanel);
		if (!m_bDCBMode)
			m_TabbedPane.addTab(
					m_String.getString("Holds"),
					m_HoldsPanel);
		m_TabbedPane.addTab(
				m_String.getString("Images"),
				m_ImagePanel);
		m_TabbedPane.addTab(
				m_String.getString("Sounds"),
				m_SoundPanel);
		if (m_DueSlipPanel != null)
			m_TabbedPane.addTab(
					m_String.getString("Due slips"),
					m_DueSlipPanel);
		// The Data Exchange tab needs both the JLoad panel and non-DCB mode; its wrapper is packed
		// here rather than started like the other tabs.
		if (m_JLoadOptionsPanel != null && !m_bDCBMode) {
			JLoadTabPanel tabPanel =
					new JLoadTabPanel(this);
			tabPanel.pack();
			m_TabbedPane.addTab(
					m_String.getString("Data Exchange"),
					tabPanel);
		}
		return m_TabbedPane;
	}

	public boolean exit() {
		// The base panel's own check runs first and can stop the close by itself.
		if (!super.exit())
			return false;
		String text = m_Initials.getText();
		// With no initials typed, prompting on startup is forced on; if the box was clear, its
		// item listener marks the panel changed so the next save stores the new value.
		if (text.length() == 0)
			m_InitialsUpFront.setSelected(true);
		// Each tab's exit runs in tab order and the first refusal wins; among the tab classes
		// defined here only the due-slip tab can refuse.
		return m_TabbedPane.allTabsAreValid();
	}

	/**
	 *
	 */
	private CompoundBorder makeBorder(String title) {
		// Titled outer border with 10 pixels of empty padding on every side inside it.
		return BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(title),
				BorderFactory.createEmptyBorder(
						10,
						10,
						10,
						10));
	}

	private ImageIcon loadPatronImage(
			String filename,
			String description) {
		URL url;
		try {
			// Builds an http URL on the application's server IP and data port with the file name
			// appended to a fixed path; for pimage1.jpg the path ends in circpix/pimage1.jpg.
			AppContext appContext = AppContext.getAppContext();
			url = new URL(
					"http",
					appContext.getServerIP(),
					appContext.getDataPort(),
					new StringBuffer()
							.append("/target=http&value=circpix/")
							.append(filename)
							.toString());
		}
		catch (MalformedURLException e) {
			// A malformed URL gives a null icon, which the constructor's null checks treat as not
			// yet loaded.
			return null;
		}
		// ImageIcon waits for the image to load before returning, so this call blocks on the
		// network fetch.
		ImageIcon imageIcon = new ImageIcon(url, description);
		// Scale the image itself to thumbnail size.
		imageIcon.setImage(scaleImage(imageIcon.getImage()));
		return imageIcon;
	}

	/**
	 *
	 */
	private Image scaleImage(Image image) {
		// Both dimensions are fixed at 100, so the result is always 100 by 100 pixels and a
		// non-square photo is stretched to fit.
		return image.getScaledInstance(
				100,
				100,
				Image.SCALE_DEFAULT);
	}

	/**
	 *
	 */
	public void reset(iiioptfile _mangeropts) {
		// The base reset runs first; the printing and holds tabs get the new file directly, while
		// the steps after setupPanel read m_OptFile.
		super.reset(_mangeropts);
		m_PrintingPanel.reset(_mangeropts);
		if (!m_bDCBMode)
			m_HoldsPanel.reset(_mangeropts);
		// Reloads the controls owned by this class and clears the changed flag before the
		// sub-panels reload their own state.
		setupPanel();
		m_ImagePanel.reset(m_OptFile);
		m_SoundPanel.reset(m_OptFile);
		if (m_DueSlipPanel != null)
			m_DueSlipPanel.reset();
		if (m_JLoadOptionsPanel != null)
			m_JLoadOptionsPanel.reset(m_OptFile);
		// Returns the user to the first tab, Patron Display.
		m_TabbedPane.setSelectedIndex(0);
	}

	/**
	 * Access to managers options.
	 */
	public iiioptfile getOptionsFile() {
		// Saves pending edits only when some part reports a change, so callers get a file that
		// matches the controls.
		if (isDataChanged())
			save();
		return m_OptFile;
	}

	/**
	 * Stores the control values into the options file.
	 */
	public void save() {
		// If no view radio were selected the stored PATRON_VIEW would stay as it was; setupPanel
		// always selects one, so after loading one is always set.
		if (m_Full.isSelected())
			m_OptFile.putValue(
					OptionKey.PATRON_VIEW,
					"Full");
		else if (m_Brief.isSelected())
			m_OptFile.putValue(
					OptionKey.PATRON_VIEW,
					"Brief");
		else if (m_BriefAddress.isSelected())
			m_OptFile.putValue(
					OptionKey.PATRON_VIEW,
					"BriefAddress");
		m_OptFile.putValue(
				OptionKey.CUSTOM_PATRON_VIEW,
				m_PatronDisplaySettingsPanel.getOptionKey());
		// Checkbox states are written as the strings true and false, the same form setupPanel
		// reads with getBooleanValue.
		if (m_bPatronImages)
				m_OptFile.putValue(
						OptionKey.PATRON_PHOTO,
						(m_ShowPhoto.isSelected() ? "true" : "false"));
		if (m_bHasSignature)
				m_OptFile.putValue(
						OptionKey.PATRON_SIGNATURE,
						(m_ShowSignature.isSelected() ? "true" : "false"));
		m_OptFile.putValue(
				OptionKey.CAN_EDIT_PREFS,
				m_CanEditPrefs.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.DEMO_MODE,
				m_DemoMode.isSelected() ? "true" : "false");
		// DCB-guarded like the matching loads, because these checkboxes are not created in DCB
		// mode.
		if (!m_bDCBMode)
				m_OptFile.putValue(
						OptionKey.SHOW_FINE_AMOUNT,
						m_ShowFineAmount.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.REMOVE_CLRET_NOTES,
				m_RemoveClretNotes.isSelected() ? "true" : "false");
		if (!m_bDCBMode)
				m_OptFile.putValue(
						OptionKey.MULTI_PATRON_COLLECT_FINES,
						m_MultiPatronCollectFines.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.ADD_CHECKOUTMSG,
				m_AddCheckoutmsg.isSelected() ? "true" : "false");

		if ((AppContext.isILL() || AppContext.isINNReachable()) &&
				m_MilCircEos.codeToValue("barcode_checksum").equals("true"))
				m_OptFile.putValue(
						OptionKey.DISABLE_BARCODE_VALIDATION,
						m_DisableBarcodeValidation.isSelected() ? "true" : "false");
		// Both history counts are stored as the raw field text, empty if the user cleared them.
		m_OptFile.putValue(
				OptionKey.RECENT_PATRON_COUNT,
				m_RecentPatronCount.getText());
		m_OptFile.putValue(
				OptionKey.RECENT_CHECKINS_COUNT,
				m_RecentCheckinsCount.getText());
		// With prompting on, stored initials are blanked so typed initials are dropped from the
		// file; the field keeps its text until the next load.
		if (m_InitialsUpFront.isSelected())
			m_OptFile.putValue(
					OptionKey.INITIALS,
					"");
		else
			m_OptFile.putValue(
					OptionKey.INITIALS,
					m_Initials.getText());
		if (m_Agency != null)
			m_OptFile.putValue(
					OptionKey.AGENCY,
					m_Agency.getCode());
		m_OptFile.putValue(
				OptionKey.INITIALS_UP_FRONT,
				m_InitialsUpFront.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
				m_ClearInitials.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.EXIT_ON_TIMEOUT,
				m_ExitOnTimeout.isSelected() ? "true" : "false");
		// In ILL mode the department and request modes are written; those checkboxes always exist
		// in ILL mode, so only ARTEmail needs its own null check.
		milcircpanel App = (milcircpanel)getMainPanel();
		if (App.m_bIsIllMode) {
			m_OptFile.putValue(
					OptionKey.DEPARTMENT,
					(m_DepartmentPanel.getSelectedDepartment() == null ? "" : m_DepartmentPanel.getSelectedDepartment()
							.toString()));
			m_OptFile.putValue(
					OptionKey.ENTER_MODE,
					m_cbEnterRequests.isSelected() ? "true" : "false");
			if (m_cbARTEmailMode != null) {
				m_OptFile.putValue(
						OptionKey.ILL_ARTEMAIL_MODE,
						m_cbARTEmailMode.isSelected() ? "true" : "false");
			}
			m_OptFile.putValue(
					OptionKey.ILL_NEW_MODE,
					m_cbNewRequests.isSelected() ? "true" : "false");
			m_OptFile.putValue(
					OptionKey.PENDING_MODE,
					m_cbPendingRequests.isSelected() ? "true" : "false");
			m_OptFile.putValue(
					OptionKey.RETURNS_MODE,
					m_cbProcessReturns.isSelected() ? "true" : "false");
			m_OptFile.putValue(
					OptionKey.FILLED_MODE,
					m_cbFilledRequests.isSelected() ? "true" : "false");
			m_OptFile.putValue(
					OptionKey.CANCELED_MODE,
					m_cbCancelledRequests.isSelected() ? "true" : "false");
		}
		// Printing options are saved in every mode; holds options and the receipts checkbox only
		// outside DCB mode, where they exist.
		m_PrintingPanel.save();
		if (!m_bDCBMode) {
			m_HoldsPanel.save();
			m_OptFile.putValue(
					OptionKey.PRINT_CHECKIN_RECEIPTS,
					m_PrintCheckinReceipts.isSelected() ? "true" : "false");
		}
		if (m_bCircDueSlipOn) {
			m_OptFile.putValue(
					OptionKey.LIBRARY_DUESLIP_MESSAGE_1,
					m_LibraryMessage1.getText());
			m_OptFile.putValue(
					OptionKey.LIBRARY_DUESLIP_MESSAGE_2,
					m_LibraryMessage2.getText());
			String printNameBarcodeOnDueSlip;
			if (m_UseNameOnDueSlip.isSelected())
				printNameBarcodeOnDueSlip = "name";
			else if (m_UseBarcodeOnDueSlip.isSelected())
				printNameBarcodeOnDueSlip = "barcode";
			else
				printNameBarcodeOnDueSlip = "neither";
			m_OptFile.putValue(
					OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP,
					printNameBarcodeOnDueSlip);
			// The model is fetched before the open edit is committed, but it is the same object,
			// so the committed value is included when getFixflds and getVarflds are read.
			DueSlipTableModel tm = (DueSlipTableModel)m_DueSlipTable.getModel();
			// Commit any open cell edit.
			if (m_DueSlipTable.isEditing())
				m_DueSlipTable.updateCellBeingEdited();
			m_OptFile.putValue(
					OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY,
					tm.getFixflds());
			m_OptFile.putValue(
					OptionKey.DUESLIP_VARFLDS_TO_DISPLAY,
					tm.getVarflds());
		}
		if (m_bDistLearn) {
			m_OptFile.putValue(
					OptionKey.DISTLEARN_PICKUP_LOCATION,
					m_DLPickupLoc.getText());
			if (m_DLCentral.getItemCount() > 1) // Only saved when there is more than one central machine.
					m_OptFile.putValue(
							OptionKey.DISTLEARN_CENTRAL,
							m_DLCentral.getSelectedItem().toString());
		}
		// Tab checkboxes are written even when the Tabs tab hides them in the current mode, so
		// hidden choices are kept as loaded or as their defaults.
		m_OptFile.putValue(
				OptionKey.SHOW_CHECKOUT_TAB,										
				m_cbCheckedOutItemsTab.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.SHOW_CHECKIN_TAB,										
				m_cbCheckInTab.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.SHOW_HOLDS_TAB,										
				m_cbHoldsTab.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.SHOW_FINES_TAB,										
				m_cbFinesTab.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.SHOW_BOOKING_TAB,										
				m_cbBookingsTab.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.SHOW_ILL_TAB,											
				m_cbILLTab.isSelected() ? "true" : "false");
		if (m_cbLinkedPatronsTab != null)
			m_OptFile.putValue(
					OptionKey.SHOW_FAMRECS_TAB,										
					m_cbLinkedPatronsTab.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.SHOW_INNREACH_TAB,										
				m_cbInnReachTab.isSelected() ? "true" : "false");
		// Mode checkboxes created in every mode are written unconditionally, whether or not
		// ModesPanel.pack shows them.
		m_OptFile.putValue(
				OptionKey.CHECKOUT_MODE,
				m_cbCircDeskMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.RENEW_MODE,
				m_cbRenewMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.INNREACH_MODE,
				m_cbInnReachMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.CHECKIN_MODE,
				m_cbCheckInMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.HOLDQUEUE_MODE,
				m_cbTitleHoldsMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.USECOUNT_MODE,
				m_cbCountUseMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.RESERVE_MODE,
				m_cbReservesMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.CLEARHOLDSHELF_MODE,
				m_cbClearHoldshelfMode.isSelected() ? "true" : "false");
		if (m_bHasBookings) {
			m_OptFile.putValue(
					OptionKey.BOOKINGS_MAINT_MODE,
					m_cbMilBookingsMaint.isSelected() ? "true" : "false");
			m_OptFile.putValue(
					OptionKey.BOOKINGS_EVENT_MODE,
					m_cbMilBookingsEvent.isSelected() ? "true" : "false");
		}
		m_OptFile.putValue(
				OptionKey.OUTSTDHOLDS_MODE,
				m_cbOutStdHoldsMode.isSelected() ? "true" : "false");
		if (m_bHasFinespaid)
			m_OptFile.putValue(
					OptionKey.VIEWFINESPAID_MODE,
					m_cbViewFinesPaidMode.isSelected() ? "true" : "false");
		if (m_cbHomebndRptMode != null) {
			m_OptFile.putValue(
					OptionKey.HOMEBOUND_RPT_MODE,
					m_cbHomebndRptMode.isSelected() ? "true" : "false");
		}
		m_OptFile.putValue(
				OptionKey.MERGE_PATRON_MODE,
				m_cbMergePatronsMode.isSelected() ? "true" : "false");
		if (m_cbShipshelfMode != null) {
			m_OptFile.putValue(
					OptionKey.SHIPSHELF_MODE,
					m_cbShipshelfMode.isSelected() ? "true" : "false");
		}
		if (m_cbHomeroomNoticesMode != null) {
			m_OptFile.putValue(
					OptionKey.HOMEROOM_NOTICES_MODE,
					m_cbHomeroomNoticesMode.isSelected() ? "true" : "false");
		}
		m_OptFile.putValue(
				OptionKey.NOTICES_MODE,
				m_cbNoticesMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.CREATE_LISTS_MODE,
				m_cbCreateListsMode.isSelected() ? "true" : "false");
		// The Statistics checkbox exists only with milstat, so the same flag guards its write.
		if (m_bHasMilstat)
			m_OptFile.putValue(
					OptionKey.STATISTICS_MODE,
					m_cbStatisticsMode.isSelected() ?
							"true" :
							"false");

		if (m_cbDataExchangeMode != null)
			m_OptFile.putValue(
					OptionKey.DATA_EXCHANGE_MODE,
					m_cbDataExchangeMode.isSelected() ?
							"true" :
							"false");
		if (m_cbDistLearnMode != null)
			m_OptFile.putValue(
					OptionKey.DISTLEARN_MODE,
					m_cbDistLearnMode.isSelected() ?
							"true" :
							"false");
		if (m_cbAsrsMode != null)
			m_OptFile.putValue(OptionKey.CIRC_ASRS_MODE, m_cbAsrsMode.isSelected() ? "true" : "false");
		if (m_cbMobileCollectionMode != null)
			m_OptFile.putValue(OptionKey.MOBILE_COLLECTION_MODE, m_cbMobileCollectionMode.isSelected() ? "true"
					: "false");

		if (m_cbDoubleCheckMode != null) {
			m_OptFile.putValue(OptionKey.DOUBLE_CHECK_MODE, m_cbDoubleCheckMode.isSelected() ? "true" : "false");
		}
		if (m_cbTransPageMode != null)
			m_OptFile.putValue(OptionKey.TRANS_PAGE_MODE,
					m_cbTransPageMode.isSelected() ? "true" : "false");
		if (m_cbCollectAgencyMode != null)
			m_OptFile.putValue(OptionKey.SHOW_COLLECTION_AGENCY_MODE,
					m_cbCollectAgencyMode.isSelected() ? "true" : "false");
		if (m_cbDCBVirtualCheckinMode != null)
			m_OptFile.putValue(OptionKey.DCB_VIRTUAL_CHECKIN_MODE,
					m_cbDCBVirtualCheckinMode.isSelected() ? "true" : "false");
		if (m_cbDCBRealCheckinMode != null)
			m_OptFile.putValue(OptionKey.DCB_REAL_CHECKIN_MODE,
					m_cbDCBRealCheckinMode.isSelected() ? "true" : "false");
		if (m_cbDCBInstCheckoutMode != null)
			m_OptFile.putValue(OptionKey.DCB_INST_CHECKOUT_MODE,
					m_cbDCBInstCheckoutMode.isSelected() ? "true" : "false");
		if (m_cbDCBVisitorCheckoutMode != null)
			m_OptFile.putValue(OptionKey.DCB_VISITOR_CHECKOUT_MODE,
					m_cbDCBVisitorCheckoutMode.isSelected() ? "true" : "false");
		if (m_cbDCBReturnUncircMode != null)
			m_OptFile.putValue(OptionKey.DCB_RETURN_UNCIRC_MODE,
					m_cbDCBReturnUncircMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.RAPIDUP_MODE,
				m_cbRapidUpdateMode.isSelected() ? "true" : "false");
		m_OptFile.putValue(
				OptionKey.USE_NEWREC_WIZARD,									
				m_UseNewRecWizard.isSelected() ? "true" : "false"); 
		// If no fixed-field radio were selected nothing would be written; setupPanel always
		// selects one.
		ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();					
		if (model == m_FixFldDisplayCode.getModel())								
			m_OptFile.putValue(																														
					OptionKey.FIXFLD_DISPLAY_MODE, "code");										
		else if (model == m_FixFldDisplayDesc.getModel()) 									
			m_OptFile.putValue(																																			
					OptionKey.FIXFLD_DISPLAY_MODE, "desc");												
		else if (model == m_FixFldDisplayAll.getModel()) 									
			m_OptFile.putValue(																	
					OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");									

		// Any state other than Disable or Default, including no selection, is stored as
		// customized.
		if (m_DisableSoundRBtn.isSelected())
			m_OptFile.putValue(
					OptionKey.SYSTEM_SOUNDS,
					"disabled");
		else if (m_DefaultBeepRBtn.isSelected())
			m_OptFile.putValue(
					OptionKey.SYSTEM_SOUNDS,
					"system_default");
		else
			m_OptFile.putValue(
					OptionKey.SYSTEM_SOUNDS,
					"customized");

		if (m_JLoadOptionsPanel != null)
			m_JLoadOptionsPanel.save();
		// Guarded by the same flag that created the Delete Records checkbox.
		if (m_bHasDeleteRecs) {
			m_OptFile.putValue(
					OptionKey.DELETE_RECS_MODE,
					m_cbDeleteRecsMode.isSelected() ? "true" : "false");
		}	
		
		// Guarded by the same flag that created the Task Builder checkbox.
		if (m_bHasTaskBuilder) {
			m_OptFile.putValue(
					OptionKey.TASK_BUILDER_MODE,
					m_cbTaskBuilderMode.isSelected() ? "true" : "false");
		}	
		
	}

	/**
	 *
	 */
	public boolean isDataChanged() {
		// m_HoldsPanel is null in DCB mode, so that branch leaves it out; the JLoad panel counts
		// whenever it exists, even when its tab is hidden.
		if (m_bDCBMode)
			return super.isDataChanged() ||
					m_PrintingPanel.isDataChanged() ||
					(m_JLoadOptionsPanel != null && m_JLoadOptionsPanel.isDataChanged());
		else
			return super.isDataChanged() ||
					m_PrintingPanel.isDataChanged() ||
					m_HoldsPanel.isDataChanged() ||
					(m_JLoadOptionsPanel != null && m_JLoadOptionsPanel.isDataChanged());
	}

	/**
	 * Enables the sound resource panel only for customized sounds.
	 */
	public void actionPerformed(ActionEvent e) {
		// Only the customized sound choice enables the sound file panel; the disable and default
		// choices turn it off, any other command leaves it alone, and every action marks the panel
		// changed.
		if (e.getActionCommand().equals("sound_disable")
			|| e.getActionCommand().equals("sound_default"))
			m_SoundPanel.setEnabled(false);
		else if (e.getActionCommand().equals("sound_customized"))
			m_SoundPanel.setEnabled(true);
		setDataChanged(true);
	}

	/**
	 * 
	 */
	public void caretUpdate(CaretEvent ce) {
		// Any caret movement, including one that changes no text, marks the panel changed.
		setDataChanged(true);
	}

	/**
	 * Listener method initiated whenever one of the CheckBox components is
	 * selected.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object item = e.getItem();
		boolean bSelected =
				(e.getStateChange() == ItemEvent.SELECTED);
		// The else binds to the inner if, so the photo label shows the on icon only when the box
		// is checked and images are supported, and the off icon otherwise.
		if (item == m_ShowPhoto)
			if (m_ShowPhoto.isSelected() && m_bPatronImages)
				m_PhotoLabel.setIcon(m_iconOn);
			else
				m_PhotoLabel.setIcon(m_iconOff);

		// Turning Circulation Desk mode off greys out every tab checkbox and the Tabs tab itself,
		// and turning it on restores them; indexOfTab returns -1 when no tab has the title, which
		// the check below skips.
		if (item == m_cbCircDeskMode && m_CircDeskTabs != null) { // Circulation Desk mode on or off?			
			// Disable or enable Tabs according to whether the user has turned on or off
			// CircDesk mode.
			Iterator iterator =											
					m_CircDeskTabs.iterator(); 													
			while (iterator.hasNext())									
				((AbstractButton) (iterator.next())).setEnabled(bSelected);					
			int index = m_TabbedPane.indexOfTab(m_String.getString("Tabs"));					
			if (index >= 0)											
				m_TabbedPane.setEnabledAt(index, bSelected);				
		}

		setDataChanged(true);
	}

	/**
	 * The department panel in ILL mode is the only ChangeListener registration shown, so
	 * department changes mark the panel changed here.
	 */
	public void stateChanged(ChangeEvent e) {
		setDataChanged(true);
	}

	/**
	 *
	 */
	static class DueSlipTable
			extends BasicTable {
		private final milcircmanagerpanel owner;
		public DueSlipTable(
				milcircmanagerpanel owner,
				DueSlipTableModel model) {
			super(model);
			this.owner = owner;
		}

		/**
		 * The model is recomputed before JTable processes the event, so the redraw sees the new
		 * contents; CellEditor.focusLost reaches this through fireTableDataChanged.
		 */
		public void tableChanged(TableModelEvent e) {
			recomputeTable();
			super.tableChanged(e);
		}

		/**
		 * Writes the editor's current text into the model without ending the edit; callers that
		 * want the editor gone call removeEditor afterwards.
		 */
		public void updateCellBeingEdited() {
			// The cast holds for the editable columns 1 and 2, whose editors wrap an
			// iiinumberfield.
			iiinumberfield comp =
					(iiinumberfield)getEditorComponent();
			// getEditorComponent is null when no cell is being edited, so there is nothing to
			// write.
			if (comp == null)
				return; // Not there.
			setValueAt(
					comp.getText(),
					getEditingRow(),
					getEditingColumn());
		}

		/**
		 * Lets the model rebuild its contents, then revalidates for any size change and repaints.
		 */
		private void recomputeTable() {
			DueSlipTableModel tm = (DueSlipTableModel)getModel();
			tm.recomputeTable();
			revalidate();
			repaint();
		}

		/**
		 * Commits an open edit before the move so the typed text is stored at the editing row and
		 * column as they were when it was typed.
		 */
		public void columnMoved(TableColumnModelEvent e) {
			updateCellBeingEdited();
			super.columnMoved(e);
		}
	}

	/**
	 * A JToggleButton used as the renderer for column 0, so row labels are painted with button
	 * styling; one instance draws every cell in that column.
	 */
	private static class VerticalHeaderRenderer
			extends JToggleButton
			implements TableCellRenderer {
		private final milcircmanagerpanel owner;
		private VerticalHeaderRenderer(milcircmanagerpanel owner) {
			this.owner = owner;
		}

		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int col) {
			// Fonts are read from the current look-and-feel defaults on every call, so a
			// look-and-feel change shows on the next repaint; row index 8 is drawn bold.
			UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
			Font font = uid.getFont("Button.font");
			if (row == 8)
				setFont(
						new Font(
								font.getName(),
								Font.BOLD,
								font.getSize()));
			else
				setFont(font);
			// A null cell value is shown as an empty label.
			setText(value != null ? value.toString() : "");
			return this;
		}
	}

	private static class CellRenderer
			extends DefaultTableCellRenderer {
		private final milcircmanagerpanel owner;
		private CellRenderer(milcircmanagerpanel owner) {
			this.owner = owner;
		}

		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int col) {
			// One renderer instance paints many cells, so font and colour are set on every call
			// instead of once.
			UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
			Font font = uid.getFont("Label.font");
			// Row index 8 is bold in every column except column 0, which this renderer does not
			// draw.
			if (row == 8 && col != 0)
				setFont(
						new Font(
								font.getName(),
								Font.BOLD,
								font.getSize()));
			else
				setFont(font);
			Color color;
			// In column 1, rows 0 to 7 that the model marks non-editable use the disabled shadow
			// colour; for example row 3 of column 1 is dimmed when not editable, while row 3 of
			// column 2 never is.
			if (row < 8 && col == 1 && !table.getModel().isCellEditable(row, col))
				color = uid.getColor("Label.disabledShadow");
			else
				color = uid.getColor("Label.foreground");
			// A look-and-feel without the key returns null, and the previous foreground colour is
			// kept.
			if (color != null)
				setForeground(color);
			setText(value != null ? value.toString() : "");
			return this;
		}
	}

	/**
	 * Edits columns 1 and 2 of the due-slip table in an iiinumberfield and listens to its own
	 * field, so leaving the field marks the options changed and refreshes the table.
	 */
	private static class CellEditor
			extends DefaultCellEditor
			implements FocusListener {
		private final milcircmanagerpanel owner;

		public CellEditor(milcircmanagerpanel owner) {
			super(new iiinumberfield(false, 99L));
			this.owner = owner;
			getComponent().addFocusListener(this);
		}

		/**
		 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
		}

		/**
		 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			// Losing focus counts as a change even if the text is the same as before.
			owner.setDataChanged(true);
			/* redraw the table with the edited value */
			BasicTableModel tm = (BasicTableModel)owner.m_DueSlipTable.getModel();
			// A full data-change event makes DueSlipTable.tableChanged recompute the model before
			// repainting.
			tm.fireTableDataChanged();
		}
	}

	/**
	 *
	 */
	private static class ValidatingTabbedPane
			extends iiitabbedpane {
		private final milcircmanagerpanel owner;
		private ValidatingTabbedPane(milcircmanagerpanel owner) {
			this.owner = owner;
		}

		/**
		 *
		 */
		public final boolean allTabsAreValid() {
			int nbrTabs = getTabCount();
			for (int i = 0; i < nbrTabs; ++i) {
				// Every tab must be an iiipanel, or this cast throws ClassCastException.
				iiipanel c =
						(iiipanel)getComponentAt(i);
				if (!c.exit())
					return false;
			}
			return true;
		}
	}

	/**
	 *
	 */
	private static class TabsPanel extends tabpanel
		implements ItemListener {
		private Name name;
		private final milcircmanagerpanel owner;
		
		/**
		 */
		public TabsPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Tabs");
			// A fresh list is built each time, so m_CircDeskTabs holds only the checkboxes of the
			// latest TabsPanel.
			owner.m_CircDeskTabs = new Vector();
			owner.m_cbCheckedOutItemsTab = computil.getJCheckbox("Checked-Out Ite&ms", 2.0);
			owner.m_cbCheckedOutItemsTab.addItemListener(this);
			owner.m_CircDeskTabs.add(owner.m_cbCheckedOutItemsTab);
			owner.m_cbCheckInTab = computil.getJCheckbox("Check &In", 2.5);
			owner.m_cbCheckInTab.addItemListener(this);
			owner.m_CircDeskTabs.add(owner.m_cbCheckInTab);
			// In DCB mode this checkbox is labelled Requests, but it still loads and stores
			// SHOW_HOLDS_TAB.
			owner.m_cbHoldsTab = computil.getJCheckbox(owner.m_bDCBMode ? "&Requests" : "&Holds", 2.5);
			owner.m_cbHoldsTab.addItemListener(this);
			owner.m_CircDeskTabs.add(owner.m_cbHoldsTab);
			owner.m_cbFinesTab = computil.getJCheckbox("&Fines", 2.5);
			owner.m_cbFinesTab.addItemListener(this);
			owner.m_CircDeskTabs.add(owner.m_cbFinesTab);
			owner.m_cbBookingsTab = computil.getJCheckbox("&Bookings", 2.5);
			owner.m_cbBookingsTab.addItemListener(this);
			owner.m_CircDeskTabs.add(owner.m_cbBookingsTab);
			owner.m_cbILLTab = computil.getJCheckbox("Inter-Librar&y Loans", 2.5);
			owner.m_cbILLTab.addItemListener(this);
			owner.m_CircDeskTabs.add(owner.m_cbILLTab);
			milcircpanel app = (milcircpanel)AppContext.getAppContext().getMainPanel();
			milcircprotocol proto = app.m_Protocol;
			// Created only when the protocol reports family records, which is why setupPanel and
			// save null-check it.
			if (proto.hasFamilyRecords()) {
				owner.m_cbLinkedPatronsTab = computil.getJCheckbox("Lin&ked Patrons", 2.5);
				owner.m_cbLinkedPatronsTab.addItemListener(this);
				owner.m_CircDeskTabs.add(owner.m_cbLinkedPatronsTab);
			}
			// Always created so setupPanel and save can use it, even though pack shows it only in
			// DCB mode or when INN-Reachable.
			owner.m_cbInnReachTab = computil.getJCheckbox("I&NN-Reach", 2.5);
			owner.m_cbInnReachTab.addItemListener(this);
			owner.m_CircDeskTabs.add(owner.m_cbInnReachTab);
		}

		public void pack() {
			setLayout(new GridBagLayout());
			if (owner.m_bDCBMode)
				setBorder(owner.makeBorder(m_String.getString("Select patron check-out tabs to display")));
			else
				setBorder(owner.makeBorder(m_String.getString("Select circulation desk tabs to display")));
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 5, 5, 5);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			// DCB mode shows just the checked-out, requests and INN-Reach checkboxes; the others
			// remain created, loaded and saved.
			if (owner.m_bDCBMode) {
				add(owner.m_cbCheckedOutItemsTab, gbc);
				add(owner.m_cbHoldsTab, gbc);
				add(owner.m_cbInnReachTab, gbc);
			}
			else {
				add(owner.m_cbCheckedOutItemsTab, gbc);
				add(owner.m_cbCheckInTab, gbc);
				add(owner.m_cbHoldsTab, gbc);
				add(owner.m_cbFinesTab, gbc);
				// Shown only when has_mil_booking reads exactly true from m_MilCircEos.
				if (milcircmanagerpanel.m_MilCircEos.codeToValue("has_mil_booking").equals("true"))
					add(owner.m_cbBookingsTab, gbc);
				add(owner.m_cbILLTab, gbc);
				if (owner.m_cbLinkedPatronsTab != null)
					add(owner.m_cbLinkedPatronsTab, gbc);
				if (AppContext.isINNReachable())
					add(owner.m_cbInnReachTab, gbc);
			}
			// The glue's large weights take all spare space, keeping the checkboxes packed at the
			// top left.
			gbc.weightx = 100.0;
			gbc.weighty = 100.0;
			add(Box.createGlue(), gbc);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void itemStateChanged(ItemEvent e) {
			owner.setDataChanged(true);
		}
	}

	/**
	 *
	 */
	private static class PatronDisplayPanel extends tabpanel
		implements ActionListener, ItemListener {
		private Name name;
		private final milcircmanagerpanel owner;
		
		/**
		 */
		public PatronDisplayPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Patron Display");
			owner.m_Brief = computil.getJRadioButton("Brief display", 3.0);
			owner.m_Brief.setActionCommand("Brief");
			owner.m_Brief.addActionListener(this);
			owner.m_BriefAddress = computil.getJRadioButton("Brief display w/address", 2.5);
			owner.m_BriefAddress.setActionCommand("BriefAddress");
			owner.m_BriefAddress.addActionListener(this);
			owner.m_Full = computil.getJRadioButton("Custom display", 5.0);
			owner.m_Full.setActionCommand("Full");
			owner.m_Full.addActionListener(this);
			// Groups the three view radios so exactly one can be selected once setupPanel picks
			// one.
			ButtonGroup patronViewGroup = new ButtonGroup();
			patronViewGroup.add(owner.m_Brief);
			patronViewGroup.add(owner.m_BriefAddress);
			patronViewGroup.add(owner.m_Full);
			owner.m_PhotoLabel = new JLabel();
			owner.m_ShowPhoto = computil.getJCheckbox("Show patron photo", 3.0);
			owner.m_ShowPhoto.addItemListener(this);
			owner.m_ShowSignature = computil.getJCheckbox("Show patron signature", 3.0);
			owner.m_ShowSignature.addItemListener(this);
			// The custom display settings panel is built for the user whose options file is being
			// edited.
			owner.m_PatronDisplaySettingsPanel = new PatronDisplaySettingsPanel(owner.m_OptFile.m_sUserName);
		}

		public void pack() {
			iiigbc gbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0),
					0,
					0);
			// The settings panel is added with these full weights so it takes all remaining space
			// below the top panel.
			iiigbc glueGbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH);
			setLayout(new GridBagLayout());
			setBorder(owner.makeBorder(
					m_String.getString("Patron Record Display")));
			// Combine patron view mode and patron photo options into one panel.
			JPanel topPanel =
					new JPanel(new GridBagLayout());
			JPanel leftPanel =
					new JPanel(new GridBagLayout());
			leftPanel.add(
					owner.m_Brief,
					new iiigbc(0, 0));
			leftPanel.add(
					owner.m_BriefAddress,
					new iiigbc(0, 1));
			leftPanel.add(
					owner.m_Full,
					new iiigbc(0, 2));
			topPanel.add(
					leftPanel,
					new iiigbc(0, 0));
			JPanel photoOptionsPanel =
					new JPanel(new BorderLayout());
			photoOptionsPanel.add(
					owner.m_PhotoLabel,
					BorderLayout.CENTER);
			photoOptionsPanel.add(
					owner.m_ShowPhoto,
					BorderLayout.WEST);
			JPanel signatureOptionsPanel =
					new JPanel(new BorderLayout());
			signatureOptionsPanel.add(
					owner.m_ShowSignature,
					BorderLayout.WEST);
			JPanel rightPanel =
					new JPanel(new GridBagLayout());
			// The photo and signature rows are added only when the constructor found support for
			// them.
			if (owner.m_bPatronImages)
				rightPanel.add(
						photoOptionsPanel,
						new iiigbc(0, 0));
			if (owner.m_bHasSignature)
				rightPanel.add(
						signatureOptionsPanel,
						new iiigbc(0, 1));
			topPanel.add(
					rightPanel,
					new iiigbc(1, 0));
			add(topPanel, gbc);
			// Packed before being added, since this panel does not start it through startPanel.
			owner.m_PatronDisplaySettingsPanel.pack();
			add(owner.m_PatronDisplaySettingsPanel, glueGbc);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void actionPerformed(ActionEvent e) {
			// Only the Full radio, labelled Custom display, enables the custom settings panel,
			// matching setupPanel.
			if (e.getSource() == owner.m_Full)
				owner.m_PatronDisplaySettingsPanel.setEnabled(true);
			else
				owner.m_PatronDisplaySettingsPanel.setEnabled(false);
			owner.setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e) {
			Object item = e.getItem();
			// Repeats the outer panel's icon choice, so checking the box shows the on icon when
			// images are supported and the off icon otherwise.
			if (item == owner.m_ShowPhoto)
				if (owner.m_ShowPhoto.isSelected() && owner.m_bPatronImages)
					owner.m_PhotoLabel.setIcon(m_iconOn);
				else
					owner.m_PhotoLabel.setIcon(m_iconOff);
			owner.setDataChanged(true);
		}
	}

	/**
	 * Application setup options tab.
	 */
	private static class AppSetupPanel extends tabpanel
		implements ActionListener, ItemListener, CaretListener {
		private Name name;
		private final milcircmanagerpanel owner;
		
		/**
		 */
		public AppSetupPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Setup");
			owner.m_CanEditPrefs = computil.getJCheckbox("Login can edit preferences", 2.0);
			owner.m_CanEditPrefs.addItemListener(this);
			owner.m_DemoMode = computil.getJCheckbox("Show record number in brief record display", 2.0);
			owner.m_DemoMode.addItemListener(this);
			// Outside DCB mode only, matching the guards used when these are loaded and saved.
			if (!owner.m_bDCBMode) {
				owner.m_ShowFineAmount = computil.getJCheckbox("Show amount owed in fines tab", 2.0);
				owner.m_ShowFineAmount.addItemListener(this);
			}
			owner.m_RemoveClretNotes = 
				computil.getJCheckbox("Remove claims returned notes for checked-in items", 1.7);
			owner.m_RemoveClretNotes.addItemListener(this);
			if (!owner.m_bDCBMode) {
				owner.m_MultiPatronCollectFines = computil.getJCheckbox("Collect money for multiple patrons",
						2.0);
				owner.m_MultiPatronCollectFines.addItemListener(this);
			}
			owner.m_AddCheckoutmsg = computil.getJCheckbox("Add message at checkout", 2.0);
			owner.m_AddCheckoutmsg.addItemListener(this);
			// Same condition as in setupPanel, save and pack; if it changes, all four places must
			// change together.
			if ((AppContext.isILL() || AppContext.isINNReachable()) &&
					milcircmanagerpanel.m_MilCircEos.codeToValue("barcode_checksum").equals("true")) {
				owner.m_DisableBarcodeValidation =
					computil.getJCheckbox("Turn off validity checking for barcodes", 2.0);
				owner.m_DisableBarcodeValidation.addItemListener(this);
			}
			// Limit to number of patrons logged in History menu.
			owner.m_RecentPatronCount =
					new iiinumberfield(
							false,
							26L);
			owner.m_RecentPatronCount.addCaretListener(this);
			// Limit to number of items logged in check-ins History menu.
			owner.m_RecentCheckinsCount =
					new iiinumberfield(
							false,
							26L);
			owner.m_RecentCheckinsCount.addCaretListener(this);
		}

		public void pack() {
			iiigbc gbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0),
					0,
					0);
			iiigbc glueGbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH);
			setLayout(new GridBagLayout());
			setBorder(owner.makeBorder(
					m_String.getString("Application Setup Options")));
			JPanel prefixPanel =
					new JPanel(new GridBagLayout());
			JLabel recentPatronCount =
					computil.getJLabelFor(
							"Recent patron history:",
							owner.m_RecentPatronCount,
							2.0);
			prefixPanel.add(
					recentPatronCount,
					new iiigbc(
							0,
							GridBagConstraints.RELATIVE,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE));
			prefixPanel.add(
					owner.m_RecentPatronCount,
					new iiigbc(
							1,
							GridBagConstraints.RELATIVE,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL));
			// The check-in history row is omitted in DCB mode, but its field was still created
			// above and is still loaded and saved.
			if (!owner.m_bDCBMode) {
				JLabel recentCheckinsCount =
						computil.getJLabelFor(
								"Recent check-in history:",
								owner.m_RecentCheckinsCount,
								2.0);
				prefixPanel.add(
						recentCheckinsCount,
						new iiigbc(
								0,
								GridBagConstraints.RELATIVE,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE));
				prefixPanel.add(
						owner.m_RecentCheckinsCount,
						new iiigbc(
								1,
								GridBagConstraints.RELATIVE,
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL));
			}

			add(owner.m_CanEditPrefs, gbc);
			add(owner.m_DemoMode, gbc);
			if (!owner.m_bDCBMode)
				add(owner.m_ShowFineAmount, gbc);
			add(owner.m_RemoveClretNotes, gbc);
			if (!owner.m_bDCBMode)
				add(owner.m_MultiPatronCollectFines, gbc);
			add(owner.m_AddCheckoutmsg, gbc);

			if ((AppContext.isILL() || AppContext.isINNReachable()) &&
					milcircmanagerpanel.m_MilCircEos.codeToValue("barcode_checksum").equals("true"))
				add(owner.m_DisableBarcodeValidation, gbc);
			add(prefixPanel, gbc);

			// Glue with full weights pushes the options to the top of the tab.
			add(Box.createGlue(), glueGbc);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void actionPerformed(ActionEvent e) {
			owner.setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e) {
			owner.setDataChanged(true);
		}

		public void caretUpdate(CaretEvent e) {
			owner.setDataChanged(true);
		}
	}

	/**
	 * Login options tab.
	 */
	private static class LoginPanel extends tabpanel
		implements ItemListener, CaretListener {
		private Name name;
		private final milcircmanagerpanel owner;
		/**
		 */
		public LoginPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Login");
			owner.m_InitialsUpFront = computil.getJCheckbox("Prompt for initials on startup", 2.0);
			owner.m_InitialsUpFront.addItemListener(this);
			owner.m_ClearInitials = computil.getJCheckbox("Clear initials on keyboard timeout", 2.0);
			owner.m_ClearInitials.addItemListener(this);
			owner.m_ExitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
			owner.m_ExitOnTimeout.addItemListener(this);
			owner.m_Initials = new JTextField(5);
			owner.m_Initials.addCaretListener(this);
			milcircpanel app = (milcircpanel)AppContext.getAppContext().getMainPanel();
			milcircprotocol proto = app.m_Protocol;
			// Agency lists are fetched from the protocol in every mode, but only DCB mode builds
			// the combobox that uses them.
			Hashtable ht = proto.getDCBAgencies();
			owner.m_CampusCodes = (Vector)ht.get("local_agency_codes");
			owner.m_CampusNames = (Vector)ht.get("local_agency_names");
			if (owner.m_bDCBMode) {
				owner.m_Agency = new combobox();
				owner.m_Agency.setCodeVector(owner.m_CampusCodes, true);
				owner.m_Agency.setDescVector(owner.m_CampusNames);
				owner.m_Agency.addItemListener(this);
			}
		}

		public void pack() {
			iiigbc gbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0),
					0,
					0);
			iiigbc glueGbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH);
			setLayout(new GridBagLayout());
			setBorder(owner.makeBorder(m_String.getString("Login")));
			JPanel assocPanel =
					new JPanel(new FlowLayout());
			((FlowLayout)assocPanel.getLayout()).setAlignment(FlowLayout.LEFT);
			JLabel initialsLabel =
					computil.getJLabelFor(
							"Initials to associate with login",
							owner.m_Initials,
							2.0);
			assocPanel.add(initialsLabel);
			assocPanel.add(owner.m_Initials);
			JPanel agencyPanel = null;
			// The agency row exists only when the combobox was built in DCB mode.
			if (owner.m_Agency != null) {
				agencyPanel = new JPanel(new FlowLayout());
				((FlowLayout)agencyPanel.getLayout()).setAlignment(FlowLayout.LEFT);
				JLabel agencyLabel =
						computil.getJLabelFor(
								"Agency",
								owner.m_Agency,
								2.0);
				agencyPanel.add(agencyLabel);
				// A fixed 120-pixel gap separates the agency label from its combobox.
				agencyPanel.add(Box.createHorizontalStrut(120));
				agencyPanel.add(owner.m_Agency);
			}

			// Pack all the panels together on the Login tab panel.
			add(owner.m_ClearInitials, gbc);
			// Rows stack top to bottom in the order they are added.
			add(owner.m_ExitOnTimeout, gbc);
			add(owner.m_InitialsUpFront, gbc);
			add(assocPanel, gbc);
			if (agencyPanel != null)
				add(agencyPanel, gbc);
			add(Box.createGlue(), glueGbc);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void itemStateChanged(ItemEvent e) {
			owner.setDataChanged(true);
		}

		public void caretUpdate(CaretEvent e) {
			owner.setDataChanged(true);
		}
	}

	/**
	 * A tab for setting printing options.
	 */
	private static class PrintingPanel extends tabpanel
		implements ItemListener {
		private Name name;
		private milmgrprintingtabpanel printingTabPanel;
		private final milcircmanagerpanel owner;
		
		/**
		 */
		public PrintingPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name(m_String.getString("Printing"));
			// Wraps milmgrprintingtabpanel, which handles the printer options; this class adds
			// only the check-in receipts checkbox outside DCB mode.
			printingTabPanel = new milmgrprintingtabpanel(owner.m_OptFile);
			if (!owner.m_bDCBMode) {
				owner.m_PrintCheckinReceipts = computil.getJCheckbox("Print receipts for checked-in items");
				owner.m_PrintCheckinReceipts.addItemListener(this);
			}
		}

		public void pack() {
			iiigbc gbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0),
					0,
					0);
			iiigbc glueGbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH);
			setLayout(new GridBagLayout());
			if (!owner.m_bDCBMode)
				add(owner.m_PrintCheckinReceipts, gbc);
			add(printingTabPanel, gbc);
			add(Box.createGlue(), glueGbc);
			// Started only after being added to this panel.
			printingTabPanel.startPanel();
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void reset(iiioptfile optfile) {
			// Only the wrapped panel is reset; the receipts checkbox is loaded by the outer
			// setupPanel.
			printingTabPanel.reset(optfile);
		}

		public void save() {
			// Only the wrapped panel is saved; the receipts checkbox is written by the outer save.
			printingTabPanel.save();
		}

		public boolean isDataChanged() {
			// Reports changes in the wrapped panel only; receipts checkbox changes go through
			// owner.setDataChanged.
			return printingTabPanel.isDataChanged();
		}

		public void itemStateChanged(ItemEvent e) {
			owner.setDataChanged(true);
		}
	}

	/**
	 * Tab wrapping the holds options panel.
	 */
	private static class HoldsPanel extends tabpanel {
		private Name name;
		private mgroptholdspanel holdsPanel;
		private final milcircmanagerpanel owner;
		/**
		 */
		public HoldsPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Holds");
			// The holds options panel reads and writes the same options file as the outer panel.
			holdsPanel = new mgroptholdspanel(owner.m_OptFile);
		}

		public void pack() {
			add(holdsPanel);
			holdsPanel.startPanel();
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			// startPanel runs again every time this tab is entered, not only when it is packed.
			holdsPanel.startPanel();
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void reset(iiioptfile optfile) {
			holdsPanel.reset(optfile);
		}

		public void save() {
			holdsPanel.save();
		}

		public boolean isDataChanged() {
			return holdsPanel.isDataChanged();
		}
	}

	/**
	 *
	 */
	private static class ModesPanel extends tabpanel
		implements ItemListener {
		private Name name;
		private final milcircmanagerpanel owner;
		/**
		 */
		public ModesPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Modes");
			// Labels differ by mode; the DCB branch also builds the five DCB-only checkboxes, and
			// both branches build the desk, holdshelf, lists and title holds checkboxes.
			if (owner.m_bDCBMode) {
				owner.m_cbCircDeskMode = computil.getJCheckbox("&Patron Check-Out", 2.5);
				owner.m_cbCircDeskMode.addItemListener(this);
				owner.m_cbClearHoldshelfMode = computil.getJCheckbox("Show &Holdshelf", 2.5);
				owner.m_cbClearHoldshelfMode.addItemListener(this);
				owner.m_cbDCBVirtualCheckinMode = computil.getJCheckbox("&Not My Item Check-In", 2.5);
				owner.m_cbDCBVirtualCheckinMode.addItemListener(this);
				owner.m_cbDCBRealCheckinMode = computil.getJCheckbox("My Item &Check-In", 2.5);
				owner.m_cbDCBRealCheckinMode.addItemListener(this);
				owner.m_cbDCBInstCheckoutMode = computil.getJCheckbox("&Library Check-Out", 2.5);
				owner.m_cbDCBInstCheckoutMode.addItemListener(this);
				owner.m_cbDCBVisitorCheckoutMode = computil.getJCheckbox("V&isitor Check-Out", 2.5);
				owner.m_cbDCBVisitorCheckoutMode.addItemListener(this);
				owner.m_cbDCBReturnUncircMode = computil.getJCheckbox("Return &Uncirculated Item", 2.5);
				owner.m_cbDCBReturnUncircMode.addItemListener(this);
				owner.m_cbCreateListsMode = computil.getJCheckbox("Cre&ate Lists", 2.5);
				owner.m_cbCreateListsMode.addItemListener(this);
				owner.m_cbTitleHoldsMode = computil.getJCheckbox("Search / &Requests by Title", 2.5);
				owner.m_cbTitleHoldsMode.addItemListener(this);
			}
			else {
				owner.m_cbCircDeskMode = computil.getJCheckbox("Circulation &Desk", 2.5);
				owner.m_cbCircDeskMode.addItemListener(this);
				owner.m_cbClearHoldshelfMode = computil.getJCheckbox("Cle&ar Holdshelf", 2.5);
				owner.m_cbClearHoldshelfMode.addItemListener(this);
				owner.m_cbCreateListsMode = computil.getJCheckbox("Create &Lists", 2.5);
				owner.m_cbCreateListsMode.addItemListener(this);
				owner.m_cbTitleHoldsMode = computil.getJCheckbox("Searc&h / Holds by Title", 2.5);
				owner.m_cbTitleHoldsMode.addItemListener(this);
			}
			// The checkboxes from here on are built in every mode unless a flag guards them;
			// setupPanel and save use the same flag or a null check for each.
			owner.m_cbCheckInMode = computil.getJCheckbox("Check-In (No Patron) (&x)", 2.5);
			owner.m_cbCheckInMode.addItemListener(this);
			owner.m_cbOutStdHoldsMode = computil.getJCheckbox("View Outstanding Holds (&b)", 2.5);
			owner.m_cbOutStdHoldsMode.addItemListener(this);
			if (milcircmanagerpanel.m_bHasFinespaid) {
				owner.m_cbViewFinesPaidMode = computil.getJCheckbox("Fines Paid (&9)", 2.5);
				owner.m_cbViewFinesPaidMode.addItemListener(this);
			}
			owner.m_cbRenewMode = computil.getJCheckbox("Re&new (No Patron)", 2.5);
			owner.m_cbRenewMode.addItemListener(this);
			owner.m_cbNoticesMode = computil.getJCheckbox("No&tices", 2.5);
			owner.m_cbNoticesMode.addItemListener(this);
			// Overdues Report is created only when odue_report is non-empty.
			if (milcircmanagerpanel.m_MilCircEos.codeToValue("odue_report").length() > 0) {
				owner.m_cbHomeroomNoticesMode = computil.getJCheckbox("Overdues Re&port", 2.0);
				owner.m_cbHomeroomNoticesMode.addItemListener(this);
			}
			owner.m_cbCountUseMode = computil.getJCheckbox("Count &Use", 2.5);
			owner.m_cbCountUseMode.addItemListener(this);

			if (milcircmanagerpanel.m_bHasMilstat) {
				owner.m_cbStatisticsMode = computil.getJCheckbox("&Statistics", 2.5);
				owner.m_cbStatisticsMode.addItemListener(this);
			}
			owner.m_cbDataExchangeMode = computil.getJCheckbox("Data Exchange (&j)", 2.5);
			owner.m_cbDataExchangeMode.addItemListener(this);

			// Homebound Report is created only when the homebound patron type range is non-empty.
			if (!milcircmanagerpanel.m_MilCircEos.getHomeBoundPatronTypes().isRangeEmpty()) {
				owner.m_cbHomebndRptMode = computil.getJCheckbox("Homebound Report (&f)", 2.5);
				owner.m_cbHomebndRptMode.addItemListener(this);
			}
			owner.m_cbMergePatronsMode = computil.getJCheckbox("Merge Duplicate Patron Records (&g)", 2.5);
			owner.m_cbMergePatronsMode.addItemListener(this);
			owner.m_cbInnReachMode = computil.getJCheckbox("&INN-Reach", 2.5);
			owner.m_cbInnReachMode.addItemListener(this);
			if (milcircmanagerpanel.m_bDistLearn) {
				owner.m_cbDistLearnMode = computil.getJCheckbox("Pic&kup Anywhere for INN-Reach", 2.5);
				owner.m_cbDistLearnMode.addItemListener(this);
			}
			if (milcircmanagerpanel.m_bAsrs) {
				owner.m_cbAsrsMode = computil.getJCheckbox("ASRS Maintenance (&1)", 2.5);
				owner.m_cbAsrsMode.addItemListener(this);
			}
			if (milcircmanagerpanel.m_bHasBookings) {
				owner.m_cbMilBookingsMaint = computil.getJCheckbox("Bookings Maintenance (&2)", 2.5);
				owner.m_cbMilBookingsMaint.addItemListener(this);
				owner.m_cbMilBookingsEvent = computil.getJCheckbox("Bookings Events (&3)", 2.5);
				owner.m_cbMilBookingsEvent.addItemListener(this);
			}
			if (milcircmanagerpanel.m_bHasMilCollect) {
				owner.m_cbCollectAgencyMode = computil.getJCheckbox("Collection Agency (&4)", 2.5);
				owner.m_cbCollectAgencyMode.addItemListener(this);
			}

			owner.m_cbReservesMode = computil.getJCheckbox("Course Reserves (&5)", 2.5);
			owner.m_cbReservesMode.addItemListener(this);
			if (milcircmanagerpanel.m_MilCircEos.codeToValue("has_shipshelf").equals("true")) {
				owner.m_cbShipshelfMode = computil.getJCheckbox("Held Items Delivery (&6)", 2.5);
				owner.m_cbShipshelfMode.addItemListener(this);
			}
			if (milcircmanagerpanel.m_bHasMobileCollection) {
				owner.m_cbMobileCollectionMode = computil.getJCheckbox("Mobile Collections (&7)", 2.5);
				owner.m_cbMobileCollectionMode.addItemListener(this);
			}
			
	         if(milcircmanagerpanel.m_bHasDoubleCheck)
	         {
	             owner.m_cbDoubleCheckMode = computil.getJCheckbox("&Return to Deposit Collection",2.5);
	             owner.m_cbDoubleCheckMode.addItemListener(this);
	         }	
			
			if (milcircmanagerpanel.m_bHasTransPage) {
				owner.m_cbTransPageMode = computil.getJCheckbox("Transfer Paged Items (&8)", 2.5);
				owner.m_cbTransPageMode.addItemListener(this);
			}
			owner.m_cbRapidUpdateMode = computil.getJCheckbox("Rapid Updat&e");
			owner.m_cbRapidUpdateMode.addItemListener(this);
			if (milcircmanagerpanel.m_bHasDeleteRecs) {
				owner.m_cbDeleteRecsMode = computil.getJCheckbox("D&elete Records", 2.5);
				owner.m_cbDeleteRecsMode.addItemListener(this);
			}
			
		        if(milcircmanagerpanel.m_bHasTaskBuilder) {
		        	owner.m_cbTaskBuilderMode = computil.getJCheckbox("Tas&k Builder", 2.5);
		        	owner.m_cbTaskBuilderMode.addItemListener(this);
		        }
			
			// The ILL request checkboxes are built only in ILL mode; ARTEmail also needs
			// milillacqitems.isAvailable(1).
			if ((((milcircpanel)getMainPanel()).m_bIsIllMode)) {
				owner.m_cbEnterRequests = computil.getJCheckbox("Enter Requests", 2.5);
				owner.m_cbEnterRequests.addItemListener(this);
				if (milillacqitems.getInstance().isAvailable(1)) {
					owner.m_cbARTEmailMode = computil.getJCheckbox("ARTEmail", 2.5);
					owner.m_cbARTEmailMode.addItemListener(this);
				}
				owner.m_cbNewRequests = computil.getJCheckbox("New Requests", 2.5);
				owner.m_cbNewRequests.addItemListener(this);
				owner.m_cbPendingRequests = computil.getJCheckbox("Pending Requests", 2.5);
				owner.m_cbPendingRequests.addItemListener(this);
				owner.m_cbProcessReturns = computil.getJCheckbox("Process Returns", 2.5);
				owner.m_cbProcessReturns.addItemListener(this);
				owner.m_cbFilledRequests = computil.getJCheckbox("Filled Requests", 2.5);
				owner.m_cbFilledRequests.addItemListener(this);
				owner.m_cbCancelledRequests = computil.getJCheckbox("Cancelled Requests", 2.5);
				owner.m_cbCancelledRequests.addItemListener(this);
			}
		}

		public void pack() {
			setLayout(
					new VerticalFlowLayout(
							2,
							VerticalFlowLayout.LEFT,
							VerticalFlowLayout.TOP,
							10,
							5));
			setBorder(owner.makeBorder(
					m_String.getString("Select modes to display")));
			// ILL mode is tested before DCB mode, so it decides the list when both hold.
			if ((((milcircpanel)getMainPanel()).m_bIsIllMode)) {
				add(owner.m_cbCircDeskMode);
				add(owner.m_cbCheckInMode);
				add(owner.m_cbEnterRequests);
				add(owner.m_cbNewRequests);
				if (owner.m_cbARTEmailMode != null)
					add(owner.m_cbARTEmailMode);
				add(owner.m_cbPendingRequests);
				add(owner.m_cbProcessReturns);
				add(owner.m_cbFilledRequests);
				add(owner.m_cbCancelledRequests);
				add(owner.m_cbCreateListsMode);
				if (milcircmanagerpanel.m_bHasMilstat)
					add(owner.m_cbStatisticsMode);
			}
			// Modes for DCB mode.
			else if (owner.m_bDCBMode) {
				add(owner.m_cbCircDeskMode);
				add(owner.m_cbDCBVirtualCheckinMode);
				add(owner.m_cbDCBInstCheckoutMode);
				add(owner.m_cbDCBRealCheckinMode);
				add(owner.m_cbDCBVisitorCheckoutMode);
				add(owner.m_cbTitleHoldsMode);
				add(owner.m_cbDCBReturnUncircMode);
				add(owner.m_cbClearHoldshelfMode);
				add(owner.m_cbNoticesMode);
				add(owner.m_cbCreateListsMode);
				if (milcircmanagerpanel.m_bHasMilstat)
					add(owner.m_cbStatisticsMode);
				add(owner.m_cbMergePatronsMode);
			}
			// Modes for non-DCB mode.
			else {
				add(owner.m_cbCircDeskMode);
				add(owner.m_cbCheckInMode);
				add(owner.m_cbTitleHoldsMode);
				add(owner.m_cbClearHoldshelfMode);
				add(owner.m_cbOutStdHoldsMode);
				if (milcircmanagerpanel.m_bHasFinespaid)
					add(owner.m_cbViewFinesPaidMode);
				if (owner.m_cbTransPageMode != null)
					add(owner.m_cbTransPageMode);
				add(owner.m_cbRenewMode);
				add(owner.m_cbNoticesMode);
				if (owner.m_cbHomeroomNoticesMode != null)
					add(owner.m_cbHomeroomNoticesMode);
				add(owner.m_cbCountUseMode);
				add(owner.m_cbRapidUpdateMode);
				add(owner.m_cbCreateListsMode);
				if (milcircmanagerpanel.m_bHasMilstat)
					add(owner.m_cbStatisticsMode);
				add(owner.m_cbDataExchangeMode);
				if (owner.m_cbHomebndRptMode != null)
					add(owner.m_cbHomebndRptMode);
				add(owner.m_cbMergePatronsMode);
				if (AppContext.isINNReachable())
					add(owner.m_cbInnReachMode);
				if (owner.m_cbDistLearnMode != null)
					add(owner.m_cbDistLearnMode);

				if (milcircmanagerpanel.m_bHasDeleteRecs)
					add(owner.m_cbDeleteRecsMode);
				
				if (milcircmanagerpanel.m_bHasTaskBuilder)
					add(owner.m_cbTaskBuilderMode);
				
				if (owner.m_cbAsrsMode != null)
					add(owner.m_cbAsrsMode);
				if (owner.m_cbMilBookingsMaint != null)
					add(owner.m_cbMilBookingsMaint);
				if (owner.m_cbMilBookingsEvent != null)
					add(owner.m_cbMilBookingsEvent);

				if (owner.m_cbCollectAgencyMode != null)
					add(owner.m_cbCollectAgencyMode);

				// Course Reserves is shown only when COURSE is a primary record type, though its
				// checkbox is created, loaded and saved in every mode.
				editoptions editopt = editoptions.sharedInstance();
				if (editopt.isPrimaryRec(RecordType.COURSE))
					add(owner.m_cbReservesMode);
				if (owner.m_cbShipshelfMode != null)
					add(owner.m_cbShipshelfMode);
				if (owner.m_cbMobileCollectionMode != null)
					add(owner.m_cbMobileCollectionMode);
				
				 if(owner.m_cbDoubleCheckMode != null) {
                     add(owner.m_cbDoubleCheckMode);
				 }
			}
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void itemStateChanged(ItemEvent e) {
			Object item = e.getItem();
			boolean bSelected =
					(e.getStateChange() == ItemEvent.SELECTED);
			// Same enable and disable step as the outer itemStateChanged; this listener is the one
			// registered on the checkbox.
			if (item == owner.m_cbCircDeskMode) { // Circulation Desk mode on or off?								
				if (owner.m_CircDeskTabs != null) {
					// Disable or enable Tabs according to whether the user has turned off
					// CircDesk mode.
					Iterator iterator =																
							owner.m_CircDeskTabs.iterator(); 													
					while (iterator.hasNext())															
						((AbstractButton) (iterator.next())).setEnabled(bSelected);					
					int index = owner.m_TabbedPane.indexOfTab(m_String.getString("Tabs"));					
					if (index >= 0)																	
						owner.m_TabbedPane.setEnabledAt(index, bSelected);									
				}
			}
			// Every mode checkbox change marks the panel changed, including the Circulation Desk
			// one.
			owner.setDataChanged(true);
		}
	}

	/**
	 * Edit options tab.
	 */
	private static class EditPanel extends tabpanel
			implements ActionListener, ItemListener {
		private Name name;
		private final milcircmanagerpanel owner;
		/**
		 */
		public EditPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name(m_String.getString("Edit"));
			owner.m_UseNewRecWizard =
					computil.getJCheckbox("Use wizard to create new records");
			owner.m_UseNewRecWizard.addItemListener(this);
			owner.m_SortByCode =
					computil.getJRadioButton("Code",
							4.0);
			owner.m_SortByCode.addActionListener(this);
			owner.m_SortByLongName =
					computil.getJRadioButton("Description",
							4.0);
			owner.m_SortByLongName.addActionListener(this);
			// The three radios are not grouped here; setupPanel puts them in
			// m_FixFldDisplayBtnGroup, so until then they are not mutually exclusive.
			owner.m_FixFldDisplayCode =
					computil.getJRadioButton("Show codes only",
							2.5);
			owner.m_FixFldDisplayDesc =
					computil.getJRadioButton(
							"Show descriptions only",
							2.5);
			owner.m_FixFldDisplayAll =
					computil.getJRadioButton("Show both codes and descriptions", 2.0);
			owner.m_FixFldDisplayCode.addActionListener(this);
			owner.m_FixFldDisplayDesc.addActionListener(this);
			owner.m_FixFldDisplayAll.addActionListener(this);
		}

		/**
		 *
		 */
		public void pack() {
			iiigbc gbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0),
					0,
					0);
			iiigbc glueGbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH);
			setLayout(new GridBagLayout());
			setBorder(owner.makeBorder(m_String.getString("Edit")));
			JPanel ffDisplayPanel =
					new JPanel(new stacklayout(5));
			ffDisplayPanel.setBorder(
					BorderFactory.createTitledBorder(
							m_String.getString(
									"Fixed-Length Field Display Mode")));
			ffDisplayPanel.add(owner.m_FixFldDisplayCode);
			ffDisplayPanel.add(owner.m_FixFldDisplayDesc);
			ffDisplayPanel.add(owner.m_FixFldDisplayAll);
			// The wizard option sits above the fixed-field display box, with glue below taking the
			// spare space.
			add(owner.m_UseNewRecWizard, gbc);
			add(ffDisplayPanel, gbc);
			add(Box.createGlue(), glueGbc);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void actionPerformed(ActionEvent e) {
			owner.setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e) {
			owner.setDataChanged(true);
		}
	}

	/**
	 * Handles the image folder and the "Images" tab panel.
	 */
	private static class ImagePanel extends tabpanel {
		private Name name;
		private resourcepanel imagePanel;
		private final milcircmanagerpanel owner;
		/**
		 */
		public ImagePanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Images");
			// The resourcepanel's first argument is chosen by mode: ILL mode first, then DCB, then
			// every other case.
			milcircpanel App = (milcircpanel)getMainPanel();
			if (App.m_bIsIllMode) {
				imagePanel =
						new resourcepanel(5, owner.m_OptFile);
			}
			else if (owner.m_bDCBMode) {
				imagePanel =
						new resourcepanel(9, owner.m_OptFile);
			}
			else {
				imagePanel =
						new resourcepanel(0, owner.m_OptFile);
			}
		}

		public void pack() {
			setLayout(new BorderLayout());
			String[] imageExtensions = {"gif", "jpg", "jpeg"};
			// Only gif, jpg and jpeg files are offered.
			imagePanel.setFileFilter(imageExtensions);
			imagePanel.startPanel();
			add(imagePanel, BorderLayout.CENTER);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void reset(iiioptfile optfile) {
			imagePanel.reset(optfile);
		}
	}

	/**
	 * Handles the sound folder and the "Sounds" tab panel.
	 */
	private static class SoundPanel extends tabpanel
		implements ActionListener {
		private Name name;
		private resourcepanel soundPanel;
		private final milcircmanagerpanel owner;
		/**
		 */
		public SoundPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Sounds");
			soundPanel =
					new resourcepanel(1, owner.m_OptFile);
			owner.m_DisableSoundRBtn = computil.getJRadioButton("Disable sounds");
			owner.m_DefaultBeepRBtn = computil.getJRadioButton("Use default beep");
			owner.m_CustomSoundRBtn = computil.getJRadioButton("Use customized sounds");

			owner.m_DisableSoundRBtn.setActionCommand("sound_disable");
			owner.m_DefaultBeepRBtn.setActionCommand("sound_default");
			owner.m_CustomSoundRBtn.setActionCommand("sound_customized");

			owner.m_DisableSoundRBtn.addActionListener(this);
			owner.m_DefaultBeepRBtn.addActionListener(this);
			owner.m_CustomSoundRBtn.addActionListener(this);
			// Groups the three sound radios so one choice is active.
			ButtonGroup soundChoiceManger =
					new ButtonGroup();
			soundChoiceManger.add(owner.m_DisableSoundRBtn);
			soundChoiceManger.add(owner.m_DefaultBeepRBtn);
			soundChoiceManger.add(owner.m_CustomSoundRBtn);
		}

		public void pack() {
			setLayout(new BorderLayout());
			String[] audioExtensions = {"au"};
			// Only au files are offered.
			soundPanel.setFileFilter(audioExtensions);
			soundPanel.startPanel();
			iiipanel soundChoicePanel =
					new iiipanel(new GridBagLayout());
			soundChoicePanel.add(
					owner.m_DisableSoundRBtn,
					new iiigbc(
							0,
							0,
							1,
							1,
							100.0,
							100.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL));
			soundChoicePanel.add(
					owner.m_DefaultBeepRBtn,
					new iiigbc(
							1,
							0,
							1,
							1,
							100.0,
							100.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL));
			soundChoicePanel.add(
					owner.m_CustomSoundRBtn,
					new iiigbc(
							2,
							0,
							1,
							1,
							100.0,
							100.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL));

			// The sound choice row sits above the sound file panel.
			add(soundChoicePanel, BorderLayout.NORTH);
			add(soundPanel, BorderLayout.CENTER);
			soundPanel.startPanel();
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void reset(iiioptfile optfile) {
			soundPanel.reset(optfile);
		}

		public void setEnabled(boolean enabled) {
			// Only the inner file panel is enabled or disabled; the three radio buttons stay
			// usable.
			soundPanel.setEnabled(enabled);
		}

		public boolean isEnabled() {
			return soundPanel.isEnabled();
		}

		public void actionPerformed(ActionEvent e) {
			owner.setDataChanged(true);
		}
	}

	/**
	 * Due slip message and layout options tab.
	 */
	static class DueSlipPanel extends tabpanel
		implements DocumentListener, ActionListener {
		private Name name;
		final milcircmanagerpanel owner;

		/**
		 */
		public DueSlipPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Due Slip");
			// Each message line shows 32 columns and is given a maximum length of 40 through
			// setMaxLength.
			owner.m_LibraryMessage1 =
					new iiitextfield(
							32);
			owner.m_LibraryMessage1.setMaxLength(
					40);
			// Text edits reach the panel through the document listener methods below.
			owner.m_LibraryMessage1.getDocument().addDocumentListener(this);
			owner.m_LibraryMessage1Label =
					computil.getJLabelFor(
							"Line 1",
							owner.m_LibraryMessage1);
			owner.m_LibraryMessage2 =
					new iiitextfield(
							32);
			owner.m_LibraryMessage2.setMaxLength(
					40);
			owner.m_LibraryMessage2.getDocument().addDocumentListener(this);
			owner.m_LibraryMessage2Label =
					computil.getJLabelFor(
							"Line 2",
							owner.m_LibraryMessage2);
			owner.m_UseNameOnDueSlip =
					computil.getJRadioButton("Name");
			owner.m_UseNameOnDueSlip.addActionListener(this);
			owner.m_UseBarcodeOnDueSlip =
					computil.getJRadioButton("Barcode");
			owner.m_UseBarcodeOnDueSlip.addActionListener(this);
			owner.m_UseNeitherOnDueSlip =
					computil.getJRadioButton("Neither");
			owner.m_UseNeitherOnDueSlip.addActionListener(this);
			ButtonGroup group =
					new ButtonGroup();
			group.add(owner.m_UseNameOnDueSlip);
			group.add(owner.m_UseBarcodeOnDueSlip);
			group.add(owner.m_UseNeitherOnDueSlip);
			owner.m_UseDefaultsButton = computil.getJButton("&Use Defaults");
			owner.m_RevertButton = computil.getJButton("&Reset To Previous Settings");
			owner.m_TestSlipButton = computil.getJButton("&Print Test Slip");
			owner.m_DueSlipTable = new DueSlipTable(owner, new DueSlipTableModel());
			TableColumnModel tcm = owner.m_DueSlipTable.getColumnModel();
			// Column 0 gets the button-style renderer and no custom editor; columns 1 and 2 each
			// get a CellRenderer and their own CellEditor.
			tcm.getColumn(0).setCellRenderer(new VerticalHeaderRenderer(owner));
			tcm.getColumn(1).setCellRenderer(new CellRenderer(owner));
			tcm.getColumn(1).setCellEditor(new CellEditor(owner));
			tcm.getColumn(2).setCellRenderer(new CellRenderer(owner));
			tcm.getColumn(2).setCellEditor(new CellEditor(owner));
			owner.m_UseDefaultsButton.addActionListener(this);
			owner.m_RevertButton.addActionListener(this);
			owner.m_TestSlipButton.addActionListener(this);
		}

		/**
		 */
		public void pack() {
			setLayout(new GridBagLayout());
			JPanel boxPanel =
					new JPanel(new GridBagLayout());
			boxPanel.setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder(
									m_String.getString("Messages")),
							BorderFactory.createEmptyBorder(
									0,
									10,
									0,
									10)));
			iiigbc gbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0),
					0,
					0);
			iiigbc glueGbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH);
			// Each variant starts from a clone of gbc with its own Insets copy, so changing top or
			// left here does not alter gbc.
			iiigbc newGbc = (iiigbc)gbc.clone();
			newGbc.insets = (Insets)gbc.insets.clone();
			newGbc.insets.top = 15;
			boxPanel.add(computil.getJLabel("Message to print on due slip:"), newGbc);
			newGbc = (iiigbc)gbc.clone();
			newGbc.insets = (Insets)gbc.insets.clone();
			newGbc.insets.left = 10;
			JPanel panel =
					new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(owner.m_LibraryMessage1Label);
			panel.add(owner.m_LibraryMessage1);
			boxPanel.add(panel, newGbc);
			panel =
					new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(owner.m_LibraryMessage2Label);
			panel.add(owner.m_LibraryMessage2);
			boxPanel.add(panel, newGbc);
			JPanel nbnPanel =
					new JPanel(new FlowLayout(FlowLayout.LEFT));
			JLabel nbnLabel =
					computil.getJLabel("Patron information on due slip:");
			nbnPanel.add(nbnLabel);
			nbnPanel.add(owner.m_UseNameOnDueSlip);
			nbnPanel.add(owner.m_UseBarcodeOnDueSlip);
			nbnPanel.add(owner.m_UseNeitherOnDueSlip);
			boxPanel.add(nbnPanel, gbc);
			add(boxPanel, gbc);
			JPanel tablePanel =
					new JPanel(new GridBagLayout());
			tablePanel.setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder(
									m_String.getString("Due Slip Layout")),
							BorderFactory.createEmptyBorder(
									0,
									10,
									0,
									10)));
			JPanel buttonsPanel =
					new JPanel(new FlowLayout());
			buttonsPanel.add(owner.m_UseDefaultsButton);
			buttonsPanel.add(owner.m_RevertButton);
			buttonsPanel.add(owner.m_TestSlipButton);
			tablePanel.add(buttonsPanel, gbc);
			newGbc = (iiigbc)gbc.clone();
			newGbc.insets = new Insets(0, 0, 0, 0);
			// The table is not inside a JScrollPane, so its header is added by hand above it.
			tablePanel.add(
					owner.m_DueSlipTable.getTableHeader(),
					newGbc);
			// GridBagLayout keeps its own copy of the constraints when a component is added, so
			// raising bottom here affects only the table and not the header above it.
			newGbc.insets.bottom = 10;
			tablePanel.add(owner.m_DueSlipTable, newGbc);
			add(tablePanel, gbc);
			add(Box.createGlue(), glueGbc);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			// An open edit is committed and its editor closed so validation sees the typed value.
			if (owner.m_DueSlipTable.isEditing()) {
				owner.m_DueSlipTable.updateCellBeingEdited();
				owner.m_DueSlipTable.removeEditor();
			}
			DueSlipTableModel tm = (DueSlipTableModel)owner.m_DueSlipTable.getModel();
			// On invalid contents the model's error message is shown and false is returned, which
			// stops ValidatingTabbedPane.allTabsAreValid and so the outer exit.
			if (tm.areCellContentsValid())
				return true;
			milmsgbox mb = new milmsgbox(0);
			mb.addMessage(tm.getErrorMessage());
			mb.showDialog(this);
			return false;
		}

		public void reset() {
			String dueslipFixfldsToDisplay, dueslipVarfldsToDisplay;
			// Missing layout keys fall back to the defaults from milmanageropt.
			dueslipFixfldsToDisplay = owner.m_OptFile.getValue(
					OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY,
					milmanageropt.getDefaultDueSlipFixflds());
			dueslipVarfldsToDisplay = owner.m_OptFile.getValue(
					OptionKey.DUESLIP_VARFLDS_TO_DISPLAY,
					milmanageropt.getDefaultDueSlipVarflds());
			DueSlipTableModel tm = (DueSlipTableModel)owner.m_DueSlipTable.getModel();
			tm.load(
					dueslipFixfldsToDisplay,
					dueslipVarfldsToDisplay);
			// The test slip is only allowed when the selected user is the current login.
			boolean enableTestSlipButton = false;
			String currentUser = login.instance().getUsername();
			// A null current user or options file keeps the test slip button disabled.
			if ((currentUser != null) && (owner.m_OptFile != null)) {
				String selectedUser = owner.m_OptFile.m_sUserName;
				enableTestSlipButton = currentUser.equals(selectedUser);
			}
			owner.m_TestSlipButton.setEnabled(enableTestSlipButton);
		}

		/**
		 * Attribute changes are ignored; only inserted or removed text marks the panel changed.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			owner.setDataChanged(true);
		}

		public void removeUpdate(DocumentEvent e) {
			owner.setDataChanged(true);
		}

		/**
		 * Loads default layout values into the model and marks the panel changed so they get
		 * saved.
		 */
		private void onUseDefaultsButton() {
			/* Discard any open cell editor first. */
			owner.m_DueSlipTable.removeEditor();
			DueSlipTableModel tm = (DueSlipTableModel)owner.m_DueSlipTable.getModel();
			tm.setDefaults();
			owner.setDataChanged(true);
		}

		/**
		 * Reloads the layout from the options file through reset; the changed flag is not touched.
		 */
		private void onRevertButton() {
			/* Discard any open cell editor first. */
			owner.m_DueSlipTable.removeEditor();
			reset();
		}

		private void onPrintTestDueSlipButton() {
			/* Commit any open cell edit so it is printed. */
			if (owner.m_DueSlipTable.isEditing()) {
				owner.m_DueSlipTable.updateCellBeingEdited();
				owner.m_DueSlipTable.removeEditor();
			}
			milprinter printer =
					milprinter.getReceiptPrinter();
			milprintable mp =
					new milprintable(printer) {
						// The model is read when the printer calls print, so the slip shows the
						// table as it is then.
						public void print(
								PrintWriter pw,
								int nbrCopies) {
							DueSlipTableModel tm = (DueSlipTableModel)owner.m_DueSlipTable.getModel();
							tm.printContents(
									pw,
									nbrCopies);
						}
					};
			// The printer decides when and how many copies to print and passes the count to print.
			printer.print(mp);
		}

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// The three buttons each have a handler; any other source, such as the name, barcode
			// or neither radios, only marks the panel changed.
			if (source == owner.m_UseDefaultsButton)
				onUseDefaultsButton();
			else if (source == owner.m_RevertButton)
				onRevertButton();
			else if (source == owner.m_TestSlipButton)
				onPrintTestDueSlipButton();
			else
				owner.setDataChanged(true);
		}
	}

	/**
	 * Pickup Anywhere options tab.
	 */
	private static class DistanceLearningPanel extends tabpanel
		implements CaretListener {
		private Name name;
		private final milcircmanagerpanel owner;

		/**
		 */
		public DistanceLearningPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Pickup Anywhere");
			owner.m_DLPickupLoc =
					new iiinumberfield(
							false,
							MAX_PICKUP_LOC,
							"",
							6);
			owner.m_DLPickupLoc.addCaretListener(this);
			owner.m_DLCentral = new JComboBox();
			// Asks the server for getillcentral and splits the returned value on colons, one combo
			// item per token; a null or empty value leaves the list empty.
			milproto m = new milproto();
			milproto.Request req = new milproto.Request("getillcentral");
			Map response = m.sendGet(req);
			String sCentralEnv = (String)response.get("value");
			if (sCentralEnv != null && sCentralEnv.compareTo("") != 0) {
				// Colon-separated list of central machines.
				iiitok tokens =
						new iiitok(sCentralEnv, ":");
				while (tokens.hasMoreTokens())
					owner.m_DLCentral.addItem(tokens.nextToken());
			}
		}

		/**
		 * 
		 */
		public void pack() {
			setLayout(new GridBagLayout());
			setBorder(owner.makeBorder(m_String.getString("Pickup Anywhere")));
			iiigbc glueGbc = new iiigbc(
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH);
			add(computil.getJLabel("INN-Reach Pickup Location to associate with login"), new iiigbc(0, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.NONE));
			add(owner.m_DLPickupLoc, new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			milproto m = new milproto();
			milproto.Request req = new milproto.Request("getillcentral");
			m.sendGet(req);
			// The central machine row appears only with two or more entries, the same test save
			// uses before writing DISTLEARN_CENTRAL.
			if (owner.m_DLCentral.getItemCount() > 1) {
				add(computil.getJLabel("INN-Reach Central machine"), new iiigbc(0, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.NONE));
				add(owner.m_DLCentral, new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			}
			add(Box.createGlue(), glueGbc);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		public void caretUpdate(CaretEvent e) {
			owner.setDataChanged(true);
		}
	}

	/**
	 * Data Exchange options tab.
	 */
	private static class JLoadTabPanel extends tabpanel {
		private Name name;
		private final milcircmanagerpanel owner;
		/**
		 */
		private JLoadTabPanel(milcircmanagerpanel owner) {
			this.owner = owner;
			name = new Name("Data Exchange");
		}

		/**
		 */
		public void pack() {
			setLayout(new BorderLayout());
			// The JLoad options panel is packed here and fills the whole tab.
			owner.m_JLoadOptionsPanel.pack();
			add(owner.m_JLoadOptionsPanel, BorderLayout.CENTER);
		}

		public Name getTabName() {
			return name;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}
	}
}
