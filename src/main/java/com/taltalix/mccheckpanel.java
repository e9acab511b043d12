/*
 * Provides the circulation scan bar: a barcode field, a Search button and optional back-to-browse,
 * campus list and postal-register controls. Each entry becomes a server request, then dialogs and
 * listener events. Return in the field or the Search button reaches actionPerformed, which goes
 * through doScanBarcode to scanBarcode; that handles command strings, empty input (browse) and
 * transit boxes, posts the barcode through m_Protocol and hands the reply to processScanBarcode,
 * which dispatches on its "status". Warning replies enter a loop in which doBarcodeWarnings
 * fetches the next warning and doWarnOk, doWarnError or doWarnDone shows it and sends the answer
 * back, recursing until the server reports done, abort or error. m_nScanMode, set by setScanMode,
 * decides the prompt type in m_nScanType, and in check-in modes a one-shot timer restarted after
 * each processed scan flushes pending check-ins.
 */
package com.taltalix;

import com.taltalix.circ.CheckoutDoneChecker;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.print.Printer;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;
import com.taltalix.transitbox.TransitBoxInfo;
import com.taltalix.transitbox.TransitBoxRecord;
import com.taltalix.transitbox.client.ClientTransitBoxManager;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class mccheckpanel extends SierraSearchPanel implements enableable, ActionListener, scriptable
{
	/**
	 * Prompt types kept in m_nScanType; setScanType(int) picks the field label from them. These
	 * values overlap the scan-mode constants below (PATRON_SCAN and CHECKOUT_SCAN are both 1,
	 * ERROR_SCAN and VISITING_SCAN are both 6), so any comparison of m_nScanMode against one of
	 * these also matches the mode with the same number.
	 */
	public static final int PATRON_SCAN = 1;
	public static final int ITEM_SCAN = 2;
	public static final int PATRON_OR_ITEM_SCAN = 3;
	public static final int VISITING_PATRON_SCAN = 4;
	public static final int TRANSITBOX_OR_ITEM_SCAN = 5;
	public static final int ERROR_SCAN = 6;
	
	/**
	 * Results of doBarcodeWarnings and the doWarn methods; processBarcodeWarning counts WARNOK or
	 * DONE (both 1) as success and the other four as failure.
	 */
	public static final int WARNOK = 1;
	public static final int WARNERROR = 2;
	public static final int WARNERRORSTATUS = 3;
	public static final int WARNCANCEL = 4;
	public static final int WARNABORT = 5;
	
	/**
	 * Scan modes stored by setScanMode; setScanType() derives the prompt type from them and from
	 * whether a patron is loaded.
	 */
	public static final int CHECKOUT_SCAN = 1;
	public static final int CHECKIN_SCAN = 2;
	public static final int CHECKINPATRONPRESENT_SCAN = 3;
	public static final int ILLCHECKOUT_SCAN = 4;
	public static final int RENEW_SCAN = 5;
	public static final int VISITING_SCAN = 6;
	public static final int SHIPSHELF_SCAN = 7;
	public static final int ASRS_SCAN = 8;
	public static final int MOBILECOLLECTION_SCAN = 9;
	public static final int SLSCOLLECTION_SCAN = 10;
	public static final int TRANSITBOX_CHECKIN_SCAN = 11;
	
	public static final int CHECKIN_COLLECT = 0;
	public static final int CHECKIN_WAIVE = 1;
	public static final int CHECKIN_REDUCE = 2;
	public static final int CHECKIN_ADD = 3;
	
	/**
	 * Warning statuses; doBarcodeWarnings maps the server's "status" text to these through
	 * m_StatusHash and dispatches on the result.
	 */
	public static final int MC_ABORT = 0;
	public static final int DONE = 1;
	public static final int MC_ERROR = 2;
	public static final int OK = 3;
	
	/**
	 * Kinds of warning dialog; doWarnOk maps the server's "type" text to these through m_TypeHash
	 * and then to a milmsgbox dialog number (0 OK, 1 or 2 yes/no, 3 list, 4 or 10 menu, 5 input).
	 */
	public static final int TYPEOK                 = 0;
	public static final int TYPEYESORNO            = 1;
	public static final int TYPEMULITCHOICE        = 2;
	public static final int TYPEINPUTDATE          = 3;
	public static final int TYPERATING             = 4;
	public static final int TYPEENTERVISPIN        = 5;
	public static final int TYPELIST               = 6;
	public static final int TYPEIROVERRIDE     	   = 7;
		
	public static final int CORNER_LAYOUT = 0;
	
	public static final int TIMEOUT = 15*60;
	/**
	 * Longer input is cut to its first 80 characters before it is sent, both in scanBarcode and
	 * scanBarcodeViewOnly.
	 */
	public static final int MAX_SEARCH_STRING_SIZE = 80;
	/**
	 * Levels returned by the circ index password function in checkCircIndexPassword: -1 lets index
	 * searches through without a prompt, 0 refuses them, and any other level asks the current user
	 * for authorization.
	 */
	public static final int INDEX_SEARCH_NOT_PASSWORDED = -1;
	public static final int INDEX_SEARCH_NOT_ALLOWED = 0;
			
	static public milstring m_String = milstring.getInstance();
		
	/**
	 * Delay of the one-shot check-in flush timer, read once from the "chkin_flush_timeout"
	 * setting, 2000 ms when unset.
	 */
	private static int m_CheckinFlushTimeoutInMillis = EOFactory.getEOInt("chkin_flush_timeout", 2000);

	/**
	 * Shared with milcircmainpanel; every server call in this class goes through it.
	 */
	public milcircprotocol m_Protocol;
	/**
	 * Set when a warning or error dialog has been shown in the current warning chain, so
	 * doWarnDone skips the good-scan sound; doWarnDone clears it.
	 */
	public boolean m_bShowWarning = false;
	/**
	 * Reset to 0 on each scan and on each empty entry; it is not read in this class.
	 */
	public int m_nTimeoutCounter = 0;	
	/**
	 * Not final because setScanBarcodeLabel replaces it with a new label bound to the field on the
	 * ordinary prompt path.
	 */
	private JLabel m_Label1 = new JLabel();
	private final JLabel m_Label2 = new JLabel();
	private final JLabel m_Label3 = new JLabel();	
	private final JPanel m_LabelPanel = new JPanel();
	/**
	 * Lays out the prompt in m_LabelPanel as up to three rows, one per label, when a long
	 * visiting-patron prompt is wrapped.
	 */
	private final GridBagLayout m_LabelGBC;
	protected SearchFieldWithButton m_FormattedSearchPanel;
	private final JCheckBox m_PostalRegisterCheckBox;
	/**
	 * -1 until setScanMode is first called; the setScanType() switch does nothing for it.
	 */
	private int m_nScanMode = -1;
	/**
	 * Starts at -1 so that the constructor's setScanType(PATRON_SCAN) counts as a change and sets
	 * the first label.
	 */
	private int m_nScanType = -1;
	private final int m_nWidth = 33;
	/**
	 * Guards pack() so the child components and listeners are added only once.
	 */
	private boolean m_bPacked = false;
	/**
	 * When false, processBarcodeOk skips the "recnum" check and treats every "ok" reply as an
	 * item.
	 */
	private boolean m_bValidateRecnum = true;
	private boolean m_bIsPaneEnabled = true;
	/**
	 * Read once when the class loads; the pattern decides which entries actionPerformed sends to
	 * the LDAP lookup first.
	 */
	private static boolean m_bHasCircLDAP = EOFactory.getEOBoolean("has_circ_ldap", false);
	private static String m_sCircLDAPIdPattern = m_bHasCircLDAP? EOFactory.getEOString("circ_ldap_pattern", "") : "";
	/**
	 * The last text sent to the server, kept for log messages when a reply lacks an expected key;
	 * clearStatus empties it.
	 */
	private String m_sLastScan = "";
	/**
	 * Barcode supplied from browse; scanBarcode adds it to a reply that has no "barcode" entry,
	 * and clearStatus drops it.
	 */
	private String m_sBrScannedBarcode = null;
	/**
	 * Custom prompt for visiting-patron scans; when set, setScanBarcodeLabel wraps it across the
	 * three labels.
	 */
	private String m_sVisitingPatronPrompt = null;

	/**
	 * Maps the server's dialog "type" strings to the TYPE constants; filled in the constructor and
	 * only read afterwards.
	 */
	private final Hashtable<String,Integer> m_TypeHash = new Hashtable<String,Integer>();
	/**
	 * Maps the server's warning "status" strings to the status constants for doBarcodeWarnings.
	 */
	private final Hashtable<String,Integer> m_StatusHash = new Hashtable<String,Integer>();
	
	private loginOptions m_Options = null;
	
	/**
	 * Non-repeating; each processed check-in scan restarts it, so the flush in actionPerformed
	 * runs only once scans pause for the full delay.
	 */
	private final Timer m_CheckinFlushTimer; 

	/**
	 * Fetched on first use by checkCircIndexPassword and then kept.
	 */
	private authfunc m_CircIndexPassword = null;

	// scanned visiting patron held back until the PIN has been checked
	private Hashtable m_ScanbarcodeVisitingPatronHash = null;
	private Vector m_ScanbarcodeVisitingPatronRecord = null;

	/**
	 * Checkbox answers from the last unwanted-item dialog, reused as the starting state of the
	 * next one.
	 */
	private boolean m_bPtransit = false;
	private boolean m_bPcancel = false;	

	/**
	 * Routes scans to scanItemBarcodePost instead of scanBarcodePost. Any change of scan type
	 * clears it, and only a switch to ITEM_SCAN while m_nScanMode is 6 sets it.
	 */
	private boolean m_bDoingItemScan = false;
	
	/**
	 * Loaded from the DISABLE_BARCODE_VALIDATION option in the constructor, can be overridden by
	 * the public setter, and is passed with every general scan request.
	 */
	private boolean m_bDisableBarcodeValidation;
	
	/**
	 * Read and written only inside synchronized(this), so isBarcodeScanInProcess can be called
	 * from another thread while a scan is running.
	 */
	private boolean barcodeScanInProcess = false;

	/**
	 * In batch check-in, m_answersToDialogs holds the answer given to each warning so an identical
	 * warning later in the batch is answered without a dialog.
	 */
	private boolean m_bBatchCheckin = false;
	private Hashtable m_answersToDialogs = null;
	
	/**
	 * Home location passed with each general scan request; null until setHomeLoc is called.
	 */
	private String m_sHomeLoc = null;
	
	/**
	 * Builds the panel in a fixed order: m_Target and m_Search must exist before setScanType sets
	 * a label, and the back button and postal checkbox must exist before pack() adds them. Field
	 * initializers, including m_campusListBox as null, run before this body, so pack() here never
	 * adds a campus list.
	 */
	public mccheckpanel (int nLayoutType)
	{
		super();
		setComponentOrientation (computil.getDefaultComponentOrientation());
	
		UIManager.addPropertyChangeListener (new uipropertychangelistener (this));

		// The keys are the literal "type" values the server sends in warning replies.
		m_TypeHash.put ("ok", new Integer (TYPEOK));
		m_TypeHash.put ("yesorno", new Integer (TYPEYESORNO));
		m_TypeHash.put ("multichoice", new Integer (TYPEMULITCHOICE));
		m_TypeHash.put ("inputdate", new Integer(TYPEINPUTDATE));
		m_TypeHash.put ("rating", new Integer(TYPERATING));
		m_TypeHash.put ("entervispin", new Integer(TYPEENTERVISPIN));
		m_TypeHash.put ("list", new Integer(TYPELIST));
		m_TypeHash.put ("iroverride", new Integer(TYPEIROVERRIDE));

		m_StatusHash.put ("abort", new Integer (MC_ABORT));
		m_StatusHash.put ("done", new Integer (DONE));
		m_StatusHash.put ("error", new Integer (MC_ERROR));
		m_StatusHash.put ("ok", new Integer (OK));

		m_Target = new SierraSearchTextField (15);
		
		m_LabelGBC = new GridBagLayout ();
		m_LabelPanel.setLayout (m_LabelGBC);
		m_LabelGBC.addLayoutComponent (m_Label1, new iiigbc (0, 0, 1, 1, 1.0, 1.0, computil.isLeftToRight(this) ? GridBagConstraints.WEST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
									new Insets (5, 5, 5, 5), 0, 0));
		m_LabelPanel.add (m_Label1);
		
		m_Search = computil.getJButton ("&Search", null, null, 2.0, false, true, false);		
		
		// Because m_nScanType starts at -1, this call always sets the patron prompt.
		setScanType (PATRON_SCAN);
				
		m_Protocol = milcircmainpanel.m_Protocol;
		m_sPanelName = "CheckPanel";
		
		// The panel itself is the timer's listener; actionPerformed tells the timer apart from the
		// field and button by the event source.
		m_CheckinFlushTimer = new Timer(m_CheckinFlushTimeoutInMillis, this);
		m_CheckinFlushTimer.setRepeats(false);
		
		Icon stdIcon = new ImageIcon(SierraImage.getInstance().getImage(1, "back.png"));
		Icon roIcon = new ImageIcon(SierraImage.getInstance().getImage(2, "back.png"));		
		m_BackToBrowseBtn = new SierraToolbarButton(m_String.getString("Back to Browse"),
													stdIcon,
													roIcon);
		m_BackToBrowseBtn.setBackground(new Color(0, 0, 0));
		m_BackToBrowseBtn.setRequestFocusEnabled(false);
		m_BackToBrowseBtn.setEnabled(false);
		
		// A blank checkbox is created even without a postal register so later calls such as
		// setVisible, setEnabled and removeAll need no null checks; the real one forwards
		// grabFocus to requestFocus.
		m_PostalRegisterCheckBox = (PostalRegister.hasPostalRegister())? 
			new SierraJCheckBox(m_String.getString("Postal Register")) {
				@Override
				public void grabFocus() {
					requestFocus();
				}
			} : 
			new SierraJCheckBox("") {
			};
			
		// The size computed after pack() is fixed as the preferred size at construction.
		pack();
		setPreferredSize (getPreferredSize());
		
		setDisableBarcodeValidation();
	}
	
	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public mccheckpanel prepareForWeb() {
		m_BackToBrowseBtn.setBackground(SierraColor.TOP_PANE_BACKGROUND_COLOR);
		setBackground(SierraColor.TOP_PANE_BACKGROUND_COLOR);
		return this;
	}
	
	/**
	 * Adds up the parts laid out by pack(). For example, a field 150 wide and a button 80 wide
	 * give 154; a visible back button 90 wide raises it to 244 and a visible campus list 100 wide
	 * to 348. The height is the button height plus 3, or the back button's height if that is
	 * larger.
	 */
	public Dimension getPreferredSize ()
	{
		int width = m_Target.getPreferredSize ().width + 2;
		width += m_Search.getPreferredSize ().width + 2;
		int height = m_Search.getPreferredSize ().height + 3;
		if(m_BackToBrowseBtn.isVisible()) {
			width += m_BackToBrowseBtn.getPreferredSize().width;
			height = Math.max(height, m_BackToBrowseBtn.getPreferredSize().height);
		}		
		if (m_campusListBox != null && m_campusListBox.isVisible()) {
			width += m_campusListBox.getPreferredSize().width + 4;
		}
		int scanType = m_nScanType;
		setScanType (scanType);
		return new Dimension (width, height);
	}

	/**
	 * Returns the prompt type, not the scan mode; getScanMode returns the mode.
	 */
	public int getMode ()
	{
		return m_nScanType;
	}
	
	public void setVisitingPatronScanPrompt (String prompt)
	{
		this.m_sVisitingPatronPrompt = prompt;	
	}
	
	/**
	 * Chooses the prompt type from the scan mode. For example, in mode 1 with a patron already
	 * loaded in the brief patron view the field asks for an item or patron; with none loaded it
	 * asks for a patron. Item-oriented modes always ask for an item, and modes not listed leave
	 * the type unchanged.
	 */
	public void setScanType()
	{
		milcircmainpanel App = (milcircmainpanel) getMainPanel();
		switch (m_nScanMode)
		{
			case PATRON_SCAN:
				if (App.getBriefPatron().getRecord() != null)
				{
					setScanType (PATRON_OR_ITEM_SCAN);
				}
				else
				{
					setScanType (PATRON_SCAN);				
				}
				break;

			case ITEM_SCAN:
			case PATRON_OR_ITEM_SCAN:
			case ILLCHECKOUT_SCAN:
			case RENEW_SCAN:
			case SHIPSHELF_SCAN:
			case ASRS_SCAN:
			case MOBILECOLLECTION_SCAN:
			case SLSCOLLECTION_SCAN:
			
				setScanType (ITEM_SCAN);
				break;
			case VISITING_SCAN:
				if (App.getBriefPatron().getRecord() != null)
				{
					setScanType (PATRON_OR_ITEM_SCAN);
				}
				else
				{
					setScanType (VISITING_PATRON_SCAN);							
				}
				break;
			case TRANSITBOX_CHECKIN_SCAN:
				setScanType (TRANSITBOX_OR_ITEM_SCAN);
				break;
			default:
				// do nothing
				break;
		}
	}
	
	/**
	 * Acts only when the type changes, so repeated calls with the same type keep the label and
	 * m_bDoingItemScan as they are. A type not handled in the switch is stored without changing
	 * the label.
	 */
	public void setScanType (int scantype)
	{
		if (m_nScanType != scantype)
		{
			m_nScanType = scantype;
			m_bDoingItemScan = false;
		
			switch (scantype)
			{
				case PATRON_SCAN:
					setScanBarcodeLabel (m_String.getString ("Key or Scan Patron Barcode"));
					break;

				case ITEM_SCAN:
					setScanBarcodeLabel (m_String.getString ("Key or Scan Item Barcode"));
					// Only here is the item-only server call switched on, and only while the mode
					// holds 6.
					if (m_nScanMode == ERROR_SCAN)
					{
						m_bDoingItemScan = true;
					}
					break;

				case PATRON_OR_ITEM_SCAN:
					setScanBarcodeLabel (m_String.getString ("Key or Scan Item or Patron Barcode"));
					break;

				case VISITING_PATRON_SCAN:
					if (m_sVisitingPatronPrompt != null) {
						setScanBarcodeLabel (m_sVisitingPatronPrompt);	
					} else {
						setScanBarcodeLabel (m_String.getString ("Key or Scan Patron Barcode"));
					}
					break;
				case TRANSITBOX_OR_ITEM_SCAN:
					setScanBarcodeLabel(m_String.getString ("Key or Scan Box or Item Barcode"));
					break;
			}
		}
	}
	
	public int getScanMode ()
	{
		return m_nScanMode;
	}
	
	/**
	 * Set from outside; when present and visible it is laid out after the search button and
	 * counted in getPreferredSize.
	 */
	private combobox m_campusListBox = null;
	/**
	 * If the panel is already packed the box is appended at once; otherwise pack() adds it. Its
	 * preferred height is matched to the field and its maximum height capped, so it lines up with
	 * the field.
	 */
	public void setCampusListBox(combobox campusListBox) {
		m_campusListBox = campusListBox;
		if (m_bPacked) {
			add(Box.createHorizontalStrut(4));
			add(m_campusListBox);			
			m_campusListBox.setAlignmentY(Component.CENTER_ALIGNMENT);			
			Dimension d = m_campusListBox.getPreferredSize();
			Dimension d2 = m_Target.getPreferredSize();
			d.height = d2.height;
			m_campusListBox.setPreferredSize(d);
			setMaxSize(m_campusListBox);
			setMaxSize(m_Target);
		}
	}
		
	/**
	 * Index -1 leaves no campus selected; clearPanels calls this after each clear.
	 */
	public void clearCampusListBoxSelection() {
		if (m_campusListBox != null && m_campusListBox.isVisible()) {
			m_campusListBox.setSelectedIndex(-1);
		}
	}
	
	/**
	 * Hiding the box also drops its selection, so a hidden campus choice is not carried into later
	 * work.
	 */
	public void setCampusListBoxVisible(boolean visible) {
		if (m_campusListBox != null) {
			m_campusListBox.setVisible(visible);
			if (!visible) {
				m_campusListBox.setSelectedIndex(-1);
			}
		}
	}
	
	/**
	 * Lays the bar out left to right as back button, strut, field, strut, search button in a
	 * vertical box, strut, then the optional campus list. Listeners are attached at the end, so
	 * the field and button do nothing until this has run once.
	 */
	public void pack()
	{
		if (m_bPacked) return;
		m_bPacked = true;
		add(m_BackToBrowseBtn);		
		// Escape anywhere inside the panel empties the field and puts focus back on it.
		registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_Target.setText("");
				m_Target.requestFocus();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);		
		add (Box.createHorizontalStrut (1));
		// In the web skin the field sits in an opaque box with a 3-pixel top strut, and the box's
		// sizes are the field's sizes less 3 pixels in height.
		if(AppContext.isWebSkin()) {
			Box outer = Box.createVerticalBox(); 	   
			outer.setBackground(m_Target.getBackground());
			outer.setOpaque(true);
			outer.add(Box.createVerticalStrut(3));
			outer.add(m_Target);			
			outer.setPreferredSize(new Dimension(m_Target.getPreferredSize().width, m_Target.getPreferredSize().height - 3));
			outer.setMaximumSize(new Dimension(m_Target.getMaximumSize().width, m_Target.getMaximumSize().height - 3));
			outer.setMinimumSize(new Dimension(m_Target.getMinimumSize().width, m_Target.getMinimumSize().height - 3));
			add(outer);
		}
		else {
			add(m_Target);		
		}
		add (Box.createHorizontalStrut (1));
		Box box = Box.createVerticalBox ();
		box.add (Box.createVerticalStrut (2));
		box.add (m_Search);
		box.add (Box.createVerticalStrut (1));
		add (box);
		add (Box.createHorizontalStrut (2));
					
		if (m_campusListBox != null && m_campusListBox.isVisible()) {
			add(Box.createHorizontalStrut(4));
			add(m_campusListBox);	
			m_campusListBox.setAlignmentY(Component.CENTER_ALIGNMENT);
			Dimension d = m_campusListBox.getPreferredSize();
			Dimension d2 = m_Target.getPreferredSize();
			d.height = d2.height;
			m_campusListBox.setPreferredSize(d);
			setMaxSize(m_campusListBox);			
			setMaxSize(m_Target);
		}
		
		m_Target.addActionListener (this);
		m_Search.addActionListener (this);
		
		// The checkbox is placed first among the checkout tab's title buttons and reports clicks
		// to actionPerformed.
		if (PostalRegister.hasPostalRegister()) {
			m_PostalRegisterCheckBox.addActionListener(this);
			tabpanel tabPanel = milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);
			tabPanel.m_sierraTitleButtons.add(0, new SierraTitleButtons(m_PostalRegisterCheckBox, true));
		}
	}
	
	/**
	 * Caps the maximum height at the preferred height so the layout cannot stretch the component
	 * taller; the maximum width is kept.
	 */
	private void setMaxSize(JComponent jc) {
		Dimension max = jc.getMaximumSize();
		Dimension pref = jc.getPreferredSize();
		max.height = pref.height;
		jc.setMaximumSize(max);
	}

	public void addMilcircListener(milcirclistener l)
	{
		listenerList.add(milcirclistener.class, l);
	}
	
	/**
	 * EventListenerList.remove drops one matching entry per call, so calling it once per
	 * registered listener removes every copy of l that was added more than once.
	 */
	public void removemilCircListener(milcirclistener l)
	{
		int numberOfMilcirclisteners = listenerList.getListenerCount (milcirclistener.class);
		for (int i = 0; i < numberOfMilcirclisteners; i++)
		{
			listenerList.remove (milcirclistener.class, l);
		}
	}
	
	public JTextField getTarget ()
	{
		return m_Target;
	}

	public JButton getSearchButton ()
	{
		return m_Search;
	}

	public boolean isPostalRegisterChecked() {
		return PostalRegister.hasPostalRegister() && m_PostalRegisterCheckBox.isSelected();
	}
	
	/**
	 * The listener list stores class and listener in pairs, so the loop steps by two from the end
	 * and notifies the most recently added listener first. The event number tells listeners what
	 * happened, for example 203 carries a sound file name from the options.
	 */
	private void fireEvent(milcircevent e)
	{
		milcirclistener listener = null;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == milcirclistener.class)
			{
				listener = (milcirclistener) listeners[i+1];
				listener.milcircAction(e);
			}
		}
	}

	/**
	 * Stores the mode, rederives the prompt type, and shows the postal-register checkbox only in
	 * checkout mode when a postal register exists.
	 */
	public void setScanMode (int nMode)
	{
		m_nScanMode = nMode;
		setScanType();
		m_PostalRegisterCheckBox.setVisible(m_nScanMode == CHECKOUT_SCAN && PostalRegister.hasPostalRegister());
	}

	@Override
	public void startPanel ()
	{
		super.startPanel();	

		setVisible(true);

		clearPanels ();
		requestFocus();
	}
	
	@Override
	public void requestFocus()
	{
		m_Target.requestFocus ();
	}

	/**
	 * Event 12 carries a barcode that the server asked to create an item for on the fly;
	 * doPatronOnFly does the same for patrons with event 8.
	 */
	public void doItemOnFly (String sBarcode)
	{
		fireEvent (new milcircevent (this, 12, sBarcode));	
	}

	public void doPatronOnFly (String sBarcode)
	{
		fireEvent (new milcircevent (this, 8, sBarcode));	
	}

	public int doDone ()
	{
		return doDone(true);
	}
	
	/**
	 * For modes other than item and transit-box scanning, the mode returns to patron scanning;
	 * with isQuit false, mode 6 is kept but the prompt still becomes the patron prompt.
	 * CheckoutDoneChecker then decides the result: -1 on error, 0 after clearing the panels.
	 */
	public int doDone (boolean isQuit)
	{
		if (getScanMode () != ITEM_SCAN && getScanMode() != TRANSITBOX_CHECKIN_SCAN && getScanMode() != TRANSITBOX_OR_ITEM_SCAN)
		{					
			if(isQuit) {
				this.setScanMode (PATRON_SCAN);
			} else if (getScanMode () != ERROR_SCAN) {
				this.setScanMode (PATRON_SCAN);
			}
			setScanType (PATRON_SCAN);
		}
		
		CheckoutDoneChecker doneChecker = new CheckoutDoneChecker(this);
		CheckoutDoneChecker.DoneResult doneResult = doneChecker.doneCheck();
		
		if(doneResult.isInError()) {
			
			if(doneResult.isShouldClearPanels()) {
				// The slip setting is switched off only while the panels clear and then put back,
				// so clearing after an error prints nothing; see the note on
				// turnOffPrintSlipsDialog.
				EnumDueSlip prevCircDueSlipValue = turnOffPrintSlipsDialog();
				clearPanels ();
				setPrintSlipValue(prevCircDueSlipValue);
			}
			return -1;
		} else {
			clearPanels ();
		}

		return 0;
	}
	
	/**
	 * Turning batch mode on keeps any answers already cached; turning it off discards them. The
	 * protocol receives the flag as the text "true" or "false".
	 */
	public void setBatchCheckin(boolean batch)
	{
		this.m_bBatchCheckin = batch;
		if (m_bBatchCheckin)
		{
			if (m_answersToDialogs == null)
			{
				m_answersToDialogs = new Hashtable();
			}
		}
		else
		{
			m_answersToDialogs = null;
		}
		m_Protocol.setBatchCheckinMode(batch ? "true" : "false");

	}
	public boolean getBatchCheckin()
	{
		return m_bBatchCheckin;
	}

	public void setBrSelectedBarcode (String barcode)
	{
		this.m_sBrScannedBarcode = barcode;
	}

	public void setFieldText (String sText)
	{
		m_Target.setText (sText);
	}

	/**
	 * The scan entry points differ only in flags: the plain forms play sounds and show dialogs,
	 * the NoBeep form silences sounds, and the NoBeepNoMessages form also suppresses dialogs.
	 */
	public boolean doScanBarcode (String sData)
	{
		return doScanBarcode (sData, false);
	}

	public boolean doScanBarcode (String sData, boolean bFromBrowse)
	{
		return scanBarcode (sData, bFromBrowse, false);
	}

	public boolean doScanBarcodeNoBeep (String sData)
	{
		return scanBarcode (sData, false, false, false);
	}

	public boolean doScanBarcodeNoBeepNoMessages (String sData)
	{
		return scanBarcode (sData, false, true, false);
	}

	public boolean doScanBarcode ()
	{
		return doScanBarcode (m_Target.getText (), false);
	}

	/**
	 * Looks up the barcode without a checkout; see scanBarcodeViewOnly.
	 */
	public boolean doScanBrowseBarcode (String sBarcode)
	{
		return scanBarcodeViewOnly (sBarcode);
	}

	private Vector<String> getDoneMessages(Map response)
	{
		return (Vector) response.get("message");
	}

	/**
	 * Event 200 goes out before the local state is cleared, then the field, status bar and campus
	 * selection are reset.
	 */
	public void clearPanels ()
	{
		fireEvent(new milcircevent (this, 200));
		clearPatron ();
		statusbar.getStatusBar(this).clearAll ();
		clearCampusListBoxSelection();
	}

	/**
	 * Sets print slips dialog to off (doesn't print).
	 * Used to make sure done/new after error doesn't print
	 * the prior record.
	 */
	private EnumDueSlip turnOffPrintSlipsDialog() {
		return setPrintSlipValue(EnumDueSlip.NO_SLIP);
	}

	/**
	 * Returns the checkout tab's previous slip setting, or null and changes nothing when that tab
	 * is not a milcirccurcheckout.
	 */
	private EnumDueSlip setPrintSlipValue(EnumDueSlip newValue) {
		milcirccurcheckout currentCheckOut = null;
		EnumDueSlip prevCircDueSlipValue = null;
		tabpanel tabPanel = milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);
		if(tabPanel instanceof milcirccurcheckout) {
			currentCheckOut = (milcirccurcheckout)tabPanel;
			prevCircDueSlipValue = currentCheckOut.getCircDueslipValue();
			currentCheckOut.setCircDueslipValue(newValue);
		}
		return prevCircDueSlipValue;
	}

	/**
	 * Forgets the last scan and any browse-supplied barcode, so neither leaks into the next reply.
	 */
	public void clearStatus ()
	{
		m_sLastScan = "";
		m_sBrScannedBarcode = null;
	}

	public void clearPatron ()
	{
		clearStatus ();
		setFieldText ("");
		requestFocus ();
	}

	/**
	 * Besides the field and button, the postal checkbox can only become enabled when a postal
	 * register exists.
	 */
	public void enablePane (boolean bEnable)
	{
		m_bIsPaneEnabled = bEnable;
		m_Target.setEnabled (bEnable);
		m_Target.setRequestFocusEnabled(bEnable);
		m_Search.setEnabled (bEnable);
		m_PostalRegisterCheckBox.setEnabled(bEnable && PostalRegister.hasPostalRegister());
	}
	
	public boolean isPaneEnabled ()
	{
		return m_bIsPaneEnabled;
	}

	private int min (int one, int two)
	{
		if (one > two) return two;
		return one;
	}

	/**
	 * Sets the field's label and rebuilds the label panel. A custom visiting-patron prompt is
	 * wrapped at spaces into lines of about 33 characters. Any other label is replaced by a new
	 * label from computil only when its translated text differs from the one shown.
	 */
	public void setScanBarcodeLabel (String sNewLabel)
	{
		int break1 = 0;
		int break2 = 0;	
		
		m_Target.setLabel(sNewLabel);

		if(  m_nScanType == VISITING_PATRON_SCAN
		   && m_sVisitingPatronPrompt != null)
		{
			String sIntlLabel = sNewLabel;			
			int length = sIntlLabel.length();
			m_LabelPanel.removeAll ();
			// Looks back from index 33 for a space and starts the second line after it. Example: a
			// 50-character prompt with its last early space at 28 gives break1 = 29, line one
			// 0..28 and line two 29..49. With no space before 33 the loop stops at 0 and the split
			// is forced at 33.
			if (length > 33)
			{
				break1 = 33;
				if (sIntlLabel.charAt(break1) != ' ')
					for (;break1>0 && sIntlLabel.charAt(break1) != ' ';--break1);
				if (sIntlLabel.charAt(break1) == ' ')
					++break1;
				else
					break1 = 33;
			}
	
			// The same search is repeated 33 characters past the first break for a third line; the
			// third line is cut to at most 33 characters by min.
			if ((break1 > 0) && ((length - break1) > 33))
			{
				break2 = break1 + 33;
				if (sIntlLabel.charAt(break2) != ' ')
					for (;break2>break1 && sIntlLabel.charAt(break2) != ' ';--break2);
				if (sIntlLabel.charAt(break2) == ' ')
					++break2;
				else
					break2 = break1 + 33;
			}
			// Rows are 0, 1 and 2 for the first, second and third line; the first line is re-added
			// at row 0 below.
			if (break2 > 0)
			{
				m_Label3.setText (sIntlLabel.substring (break2, min(break2+33,length)));
				m_LabelGBC.addLayoutComponent (m_Label3, new iiigbc (0, 2, 1, 1, 1.0, 0.0, 
							computil.isLeftToRight(this) ? GridBagConstraints.WEST : GridBagConstraints.EAST, 
							GridBagConstraints.NONE,
								new Insets (1, 5, 1, 10), 0, 0));
				m_LabelPanel.add (m_Label3);
							
				m_Label2.setText (sIntlLabel.substring (break1, break2));
				m_LabelGBC.addLayoutComponent (m_Label2, new iiigbc (0, 1, 1, 1, 1.0, 0.0, 
							computil.isLeftToRight(this) ? GridBagConstraints.WEST : GridBagConstraints.EAST, 
							GridBagConstraints.NONE,
											new Insets (1, 5, 1, 10), 0, 0));
				m_LabelPanel.add (m_Label2);
									
				m_Label1.setText (sIntlLabel.substring (0, break1));
			}
			else if (break1 > 0)
			{
				m_Label2.setText (sIntlLabel.substring (break1));
				m_LabelGBC.addLayoutComponent (m_Label2, new iiigbc (0, 1, 1, 1, 1.0, 0.0, 
							computil.isLeftToRight(this) ? GridBagConstraints.WEST : GridBagConstraints.EAST, 
							GridBagConstraints.NONE,
											new Insets (1, 5, 1, 10), 0, 0));
				m_LabelPanel.add (m_Label2);
												
				m_Label1.setText (sIntlLabel.substring (0, break1));			
			}
			else
			{ 								
				m_Label1.setText (sIntlLabel);			
			}			
		}
		else
		{								
			String sIntlLabel = m_String.getString(sNewLabel);
			// Returning here keeps the existing label and its layout when the translated text has
			// not changed.
			if(sIntlLabel.equals(m_Label1.getText()))
				return;
			m_LabelPanel.removeAll ();
			m_Label1 = computil.getJLabelFor (sNewLabel, m_Target);
		}		
			
		// Both paths end by placing m_Label1 in row 0 and repainting.
		m_LabelGBC.addLayoutComponent (m_Label1, new iiigbc (0, 0, 1, 1, 1.0, 0.0, 
							computil.isLeftToRight(this) ? GridBagConstraints.WEST : GridBagConstraints.EAST, 
							GridBagConstraints.NONE,
							new Insets (1, 5, 1, 10), 0, 0));
		m_LabelPanel.add (m_Label1);
		
		repaint();
	}

	/**
	 * Loads the option cache on first use and returns the value stored for the key, such as a
	 * sound file name.
	 */
	private String getFileName (OptionKey key)
	{
		if ( m_Options == null) m_Options = optionscache.getInstance();
		return m_Options.getValue(key);
	}

	/**
	 * Sends a view-only checkout lookup. When the reply is an "ok" patron record with a field
	 * list, the patron barcode is stored in milcircstates. It returns false only for null text;
	 * any other text gives true whatever the server answers.
	 */
	private boolean scanBarcodeViewOnly (String sText)
	{
		if (sText == null) return false;

		char rectype = '\0';

		if (sText.length() > MAX_SEARCH_STRING_SIZE)
		{
			sText = sText.substring(0, MAX_SEARCH_STRING_SIZE);
		}
		Hashtable ht = m_Protocol.checkoutViewOnlyPost (sText);

		if (ht != null)
		{
			String sStatus = (String) ht.get ("status");
			if (sStatus!= null && sStatus.equals ("ok"))
			{
				String sRecnum = (String) ht.get ("recnum");								
				if (sRecnum == null)
				{
					iiilog.sysprint ("scanBarcodeViewOnly("+sText+"): "
									 + "'recnum' does not exist in "+ht.toString ());
					return false;
				}
				rectype = sRecnum.charAt (0);									
				if (rectype == 'p')
				{
					Vector Record = (Vector) ht.get ("milrec_fldlist");
					if (Record != null)
					{
						milcircstates.m_sScannedPBarcode = (String) ht.get ("barcode");
					}
					else
					{
						iiilog.sysprint ("scanBarcodeViewOnly("+sText+"): "
										 + "'milrec_fldlist' does not exist in "+ht.toString ());
					}
				}
			}
		}
		return true;
	}

	/**
	 * Sends event 15 with "pictype|url", for example type "jpg" and url "x" give "jpg|x". When the
	 * type is missing or empty the event carries null.
	 */
	protected void getPatronPicture (Hashtable ht)
	{
		String sPicture = (String) ht.get ("url");
		String sPictype = (String) ht.get ("pictype");		

		if (sPictype != null && !sPictype.equals(""))
		{
			String sPicinfo = sPictype + "|" + sPicture;			
			fireEvent (new milcircevent (this, 15, sPicinfo));			
		}
		else
		{
			fireEvent (new milcircevent (this, 15, null));						
		}
	}

	/**
	 * Sends event 16 with "signature|date"; a missing value is joined as the text "null" by string
	 * concatenation.
	 */
	protected void getPatronSignature (Hashtable ht)
	{
		String sSignature = (String) ht.get ("signature");
		String sSignatureDate = (String) ht.get ("signature_date");

		String sSignatureInfo = sSignature + "|" + sSignatureDate;			
		fireEvent (new milcircevent (this, 16, sSignatureInfo));
	}
	
	private void setDisableBarcodeValidation  () {		
		if(m_Options == null) {
			m_Options = optionscache.getInstance();
		}
		m_bDisableBarcodeValidation = m_Options.getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION, false);
	}
	
	public void setDisableBarcodeValidation(boolean b) {
		m_bDisableBarcodeValidation = b;
	}
	
	public void setHomeLoc(String homeloc) {
		this.m_sHomeLoc = homeloc;
	}
	
	private boolean scanBarcode (String sText, boolean bFromBrowse, boolean bIgnoreMessages)
	{
		return scanBarcode(sText, bFromBrowse, bIgnoreMessages, true);
	}

	/**
	 * Central scan path. The in-process flag is set under the lock at entry and cleared in
	 * finally, so it stays true through server calls and dialogs and is reset even on early
	 * returns or exceptions.
	 */
	private boolean scanBarcode(String sText, boolean bFromBrowse, boolean bIgnoreMessages,
			boolean bSoundsEnabled)
	{
		synchronized(this) {
			barcodeScanInProcess = true;
		}
		try {
			if (sText == null)
				return false;

			// This command text fires event 475 and stops without a server call.
			if(sText.equals("##0")) {
				fireEvent (new milcircevent (this, 475));
				return false;
			}
			
			// This command asks the server to drop the permanent connection and shows a notice
			// when a response comes back; the scan ends with false either way.
			if ( sText.equals ("##disconnect") )
			{
				milproto mp = milproto.getPermanentConnection ();
				milproto.Request req = new milproto.Request ("permdisconnect");
				Map response  = mp.sendGet (req);
				if (response != null)
				{
					milmsgbox dlg = new milmsgbox ("Connection Broken");
					dlg.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							AppContext.updatePage();
						}});
					dlg.addMessage (m_String.getString ("The permanent connection has been broken."));
					if (dlg.hasPrintMessages())
					{
						dlg.addPrintButton();
					}
					dlg.showDialog (getTopLevelFrame());
				}
				return false;
			}

			// An empty entry opens a browse instead of scanning; see doBrowse.
			if ( sText.equals("") )
			{
				m_nTimeoutCounter = 0;
				doBrowse (bIgnoreMessages);
				return false;
			}


			if ( sText.equals("null") )
			{
				sText = "nUll";			
			}

			// Cut to the 80-character limit before being recorded as the last scan and sent.
			if (sText.length() > MAX_SEARCH_STRING_SIZE)
				sText = sText.substring(0, MAX_SEARCH_STRING_SIZE);

			// clearCheckin is computed only when m_nScanType holds 2, the value shared by
			// CHECKIN_SCAN and ITEM_SCAN, and is true when multi-patron fine collection is off.
			boolean clearCheckin = false;
			if (m_nScanType==CHECKIN_SCAN)
			{					
				loginOptions optFile = optionscache.getInstance();
				clearCheckin = !(optFile.getBooleanValue(OptionKey.MULTI_PATRON_COLLECT_FINES));
			}

			m_sLastScan = sText;
			Hashtable ht;
			// In check-in modes with transit boxes enabled, the text is first tried as a box
			// barcode, with a leading "b" removed. A match scans the box at the first location,
			// clears the field and decrements the scanned-item counter. actionPerformed then
			// increments it for the true result, so a box scan leaves the count unchanged.
			if (EOFactory.getEOBoolean("has_transitbox", false) && (m_nScanMode == CHECKIN_SCAN || m_nScanMode == TRANSITBOX_CHECKIN_SCAN)) {
				//bean finder
				RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();	
				
				ClientTransitBoxManager mgr = (ClientTransitBoxManager)beanFinder.findBeanByName("transitBoxManager");
				
				if(mgr != null) {
					try {
						String strippedText = (sText != null && sText.startsWith("b"))? sText.substring(1,sText.length()) : sText;
						TransitBoxInfo info = mgr.getTransitBoxInfoByBarcode(strippedText);				
						if(info != null) {							
							TransitBoxRecord rec = info.getTransitBoxRecord();							
							Hashtable ht2 = new Hashtable();
							ht2.put("barcode", rec.getBarcode());
							ht2.put("desc", rec.getDescription());						
							// Event 101 carrying the box barcode and description goes out only
							// when scanBox succeeds; the scan still returns true when it does not.
							if(mgr.scanBox(rec.getBarcode(), new portloca(m_Protocol).getFirstLocation(), true))  {
								fireEvent (new milcircevent (this, 101, ht2));
							}
							this.m_Target.setText("");
							
							milcircmainpanel App = (milcircmainpanel) getMainPanel();
							milcirccheckinpanel checkinPanel = App.getCheckInPanel();
							checkinPanel.decrementScannedItemCounter();
							
							return true;
						}
					} catch (Exception e) {
						
					}
				}	
			}
			
			// The item-only request is used only while m_bDoingItemScan is set; otherwise the
			// general request also carries the validation flag, the check-in panel's transit box
			// barcode and the home location.
			if (m_bDoingItemScan)
			{
				ht = m_Protocol.scanItemBarcodePost (sText,clearCheckin);
			}
			else
			{										
				milcircmainpanel App = (milcircmainpanel) getMainPanel();				
				milcirccheckinpanel checkinPanel = App.getCheckInPanel();
				
				ht = m_Protocol.scanBarcodePost (sText,m_bDisableBarcodeValidation,clearCheckin,checkinPanel.getTransitBoxBarcode(), this.m_sHomeLoc);
			}
			
			m_nTimeoutCounter = 0;

			if (ht != null)
			{
				// A rental-charge warning needs confirmation: Cancel tells the server not to
				// proceed, quits a visible browse and ends with false; OK replaces the reply with
				// the server's continuation.
				if (ht.get("warnrentalcharge") != null)
				{
					if(!milmsgbox.doOkCancel(((milcircmainpanel) getMainPanel()).getParentComponent(),
							m_String.getString ("Warning"),
							m_String.getString ("Rental charge has not been collected.")
							))
					{
						m_Protocol.proceedWithScanBarcode (false);
						ht = null;
	
						milcircmainpanel panel = (milcircmainpanel) getMainPanel();
						if(panel.isBrowseVisible()) {
							panel.doBrowseQuit();
						}
						return false;
					}
					else
					{
						ht = m_Protocol.proceedWithScanBarcode (true);
					}	
				}
				else if (ht.get("warn_bad_barcode") != null)
				{
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.ERROR_SND)));
					if(!milmsgbox.doOkCancel(((milcircmainpanel) getMainPanel()).getParentComponent(),
							m_String.getString ("Warning"),
							m_String.getString ("Invalid barcode, continue anyway?")
							))
					{
						m_Protocol.proceedWithScanBarcode (false);
						ht = null;
	
						milcircmainpanel panel = (milcircmainpanel) getMainPanel();
						if(panel.isBrowseVisible()) {
							panel.doBrowseQuit();
						}
						return false;
					}
					else
					{
						ht = m_Protocol.proceedWithScanBarcode (true);
					}					
				}
			}			
			//the BR can set this value to be appended to the ht, since it
			//is for processing only in certain cases and not needed to be stored
			//it is just appended, and not put in the ht that is stored.
			if (ht != null && m_sBrScannedBarcode != null && ht.get("barcode") == null)
			{				
				ht.put("barcode", m_sBrScannedBarcode);
			}			
			boolean result;
			if (ht != null)
			{
				// Only a non-null reply is processed; a missing reply makes the scan return false.
				result = processScanBarcode (ht, bFromBrowse, bIgnoreMessages, bSoundsEnabled);
				return result;
			}
			result = false;
			return result;
		} finally {
			synchronized(this) {
				barcodeScanInProcess = false;
			}
		}
	}

	/**
	 * Shows a warning that visiting patrons cannot be browsed, unless messages are suppressed.
	 */
	private void visitingPatronBrowseWarning (boolean bIgnoreMessages)
	{
		if (bIgnoreMessages == false)
		{
			milcircmainpanel App = (milcircmainpanel) getMainPanel();
			int nType = 0;
			milmsgbox msgbox = new milmsgbox ("Warning", nType);
			msgbox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					AppContext.updatePage();
				}});
			msgbox.addMessage(m_String.getString("Browsing for INN-Reach visiting patrons is not available.  You must key a valid patron ID."));
			if (msgbox.hasPrintMessages())
			{
				msgbox.addPrintButton();
			}
			msgbox.showDialog (App.getParentComponent());
		}
	}

	/**
	 * Patron-mode browsing first needs the circ index password. Item-capable prompts, or mode 3,
	 * fire event 601 for an item browse. Patron prompts clear the field and fire event 502, except
	 * in mode 6 where the visiting-patron warning is shown instead.
	 */
	public void doBrowse (boolean bIgnoreMessages)
	{

		if ((m_nScanMode == PATRON_SCAN) && !checkCircIndexPassword())
			return;		
		if (m_nScanType == ITEM_SCAN || m_nScanType == PATRON_OR_ITEM_SCAN || m_nScanMode == CHECKINPATRONPRESENT_SCAN)
		{
			fireEvent (new milcircevent (this, 601, null));			
		}
		if (m_nScanType == PATRON_SCAN || m_nScanType == VISITING_PATRON_SCAN)
		{
			m_Target.setText("");
			if (m_nScanMode == ERROR_SCAN)
			{
				visitingPatronBrowseWarning(bIgnoreMessages);
			}
			else
			{
				fireEvent (new milcircevent (this, 502, null));							
			}
		}									
	}

	/**
	 * Asks for the item barcode in a separate panel, sends it together with the hold-slip choice,
	 * and processes the server's answer as a new reply.
	 */
	private boolean processGetVirtualItemBarcode (Hashtable ht,
										   boolean bFromBrowse,
										   boolean bIgnoreMessages)
	{						
		String prompt = m_String.getString ("To checkout the item, please enter the item's barcode.");
								
		milinnreachpanel mir = new milinnreachpanel();
		String barcode = mir.getBarcode(prompt,false);									
		ht = m_Protocol.sendBarcodeInfo (barcode, mir.getPrintHoldSlip());

		return processScanBarcode(ht, bFromBrowse, bIgnoreMessages, true);
	}

	/**
	 * Asks how to return an unwanted item. The cancellation-notice box is shown unless "pcancel"
	 * is present and not "true", and both boxes start from the previous answers. The choices go to
	 * the server, and a "multichoice" answer opens a menu whose index is sent back before the
	 * final reply is processed.
	 */
	private boolean processGetUnwantedInfo (Hashtable ht, 
											final boolean bFromBrowse,
											final boolean bIgnoreMessages)
	{
		String s = (String) ht.get ("pcancel");
		boolean bShowCancel = true;
		
		if (s != null)
			bShowCancel = s.equals ("true");
		
		milmsgbox msgbox = new milmsgbox ("Message", milmsgbox.PLAIN_DIALOG);
		
        msgbox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		AppContext.updatePage();
        	}});
		
		msgbox.setTitle (m_String.getString ("Returning Item to Lending Library"));
		JButton okButton = msgbox.addOptButton (m_String.getString ("OK"));
		msgbox.addOptButton (m_String.getString ("Cancel"));
		msgbox.setDefaultButton(okButton);
		JCheckBox cCancel = new SierraJCheckBox ("Print Cancellation Notice?");
		JCheckBox cTransit = new SierraJCheckBox ("Print Transit Slip?");
		
		if (bShowCancel)
			msgbox.addObjElement (cCancel);
		
		msgbox.addObjElement (cTransit);
		
		milcircmainpanel App = (milcircmainpanel) getMainPanel();

		cTransit.setSelected(m_bPtransit);
		cCancel.setSelected(m_bPcancel);

		if (msgbox.hasPrintMessages())
		{
			msgbox.addPrintButton();
		}
		
		Object value = msgbox.showDialog (App.getParentComponent());
		m_bPtransit = cTransit.isSelected();
		// A hidden cancellation box can never count as selected, even if it was ticked in an
		// earlier dialog.
		m_bPcancel = bShowCancel && cCancel.isSelected();
		
		int nReturn = ((Integer) value).intValue ();
		// Index 1 is the Cancel button, the second option button added above.
		boolean bCancel = (nReturn == 1);
				
		ht = m_Protocol.sendUnwantedInfo (m_bPcancel, m_bPtransit, bCancel);

		String sString = (String) ht.get ("type");
		
		if (sString.equals ("multichoice"))
		{
			Vector<String> listVector = (Vector) ht.get ("choice");
			Vector<String> listData = convertMultiChoice (listVector);
			msgbox = new milmsgbox ("Message", milmsgbox.MENU_DIALOG);
			msgbox.addActionListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent arg0) {
	        		AppContext.updatePage();
	        	}});
			msgbox.setDefaultButton(null);
			for (String str : listData)
				msgbox.addMenuItem (str);			
			if (msgbox.hasPrintMessages())
			{
				msgbox.addPrintButton();
			}
			Object ob = msgbox.showDialog (App.getParentComponent());
			int r = ((Integer) ob).intValue ();
			// The chosen menu index is sent as text with an empty record number, and the answer
			// becomes the reply processed below.
			ht = m_Protocol.getwarning ("", "" + r);
		}		
		return processScanBarcode(ht, bFromBrowse, bIgnoreMessages, true);
	}	

	/**
	 * Dispatches a reply on its "status". The flush timer is stopped on entry and, in check-in
	 * modes, restarted in finally, so a flush never runs while a reply is being handled. success
	 * starts true, so a status not matched below returns true.
	 */
	private boolean processScanBarcode (Hashtable ht, 
								  boolean bFromBrowse,
								  boolean bIgnoreMessages,
								  boolean bSoundsEnabled)
	{
		
		m_CheckinFlushTimer.stop();
		boolean success = true;
		try
		{
			String sStatus = (String) ht.get ("status");	
			
			// A missing status returns false, but the finally block still restarts the check-in
			// timer.
			if (sStatus == null)
				return false;			
	
			if (sStatus.equals ("getunwantedinfo"))
			{
				success = processGetUnwantedInfo (ht, bFromBrowse, bIgnoreMessages);
				return success;
			}
	
			// A finished return prints its slip, clears the field and fires event 100 with no
			// data.
			if (sStatus.equals ("retdone"))
			{
				printSlip (ht, this);
				m_Target.setText ("");
				fireEvent (new milcircevent (this, 100));
	
				return success;
			}
			
			if (sStatus.equals ("ok"))
			{
				success = processBarcodeOk (ht, bFromBrowse, bSoundsEnabled);
				return success;		
			}
	
			if (sStatus.equals ("warning"))
			{
	
				// In patron mode, a warning flagged for an index password stops with false when
				// the user is not authorized.
				if ((m_nScanMode == PATRON_SCAN) && ht.get("circindexpasswordcheck")!=null)
						if (!checkCircIndexPassword())
							return false;
	
				success = processBarcodeWarning (ht, bFromBrowse, bIgnoreMessages);
				return success;
			}
	
			if (sStatus.equals ("error"))
			{
				success = processBarcodeError (ht, bFromBrowse, bIgnoreMessages);
				return success;
			}
	
			if (sStatus.equals ("notexact"))
			{								
				success = processNotExact(ht, bFromBrowse, bIgnoreMessages);
				return success;
			}
	
			if (sStatus.equals ("browse"))
			{
				// With messages suppressed a browse reply returns false, while a bib browse reply
				// below returns true.
				if (bIgnoreMessages) 
					return false;
	
				if (( m_nScanMode == PATRON_SCAN) && !checkCircIndexPassword())
					return false;
	
				String sValue = (String) ht.get ("value");
	
				if (sValue == null)
				{
					iiilog.sysprint("processScanBarcode("+m_sLastScan+"): "
									+ "'value' not found in "+ht.toString ());
					return success;
				}
	
				fireEvent (new milcircevent (this, 502, sValue));
	
				return success;
			}
	
			if (sStatus.equals ("browsebib"))
			{
				if (bIgnoreMessages) return true;
	
				if ((m_nScanMode == PATRON_SCAN)  && ht.get("circindexpasswordcheck")!=null)
						if (!checkCircIndexPassword())
							return false;
	
				String sValue;
				// The non-standardized value is preferred; when only the standard value exists, a
				// backslash and a space are appended before event 601 is fired.
				sValue = (String) ht.get ("non_standardized_value");
				if (sValue == null)
				{
					sValue = (String) ht.get ("value");
					if (sValue == null)
					{
						iiilog.sysprint("processScanBarcode("+m_sLastScan+"): "
										+ "'value' not found in "+ht.toString ());
						return success;
					}
					sValue += "\\ ";
				}
				fireEvent (new milcircevent (this, 601, sValue));
	
				return success;
			}
	
			if (sStatus.equals ("patrononfly"))
			{
				// On-the-fly creation is skipped, counting as success, when messages are
				// suppressed or a test script is running.
				if (bIgnoreMessages || testscript.isRunning())
					return true;
	
				String sValue = (String) ht.get ("value");
	
				if (sValue == null)
				{
					iiilog.sysprint (ht, "'value' not found in hashtable: mccheckpanel::processScanBarcode()");
					return success;
				}
	
				doPatronOnFly (sValue);
	
				return success;	
			}
	
			if (sStatus.equals ("itemonfly"))
			{
				if (bIgnoreMessages || testscript.isRunning())
					return true;
	
				String sValue = (String) ht.get ("value");
	
				if (sValue == null)
				{
					iiilog.sysprint("processScanBarcode("+m_sLastScan+"): "
									+ "'value' not found in "+ht.toString ());
					return success;
				}
	
				doItemOnFly (sValue);
	
				return success;
			}
			
			if (sStatus.equals("getitembarcode")) {
				success = processGetVirtualItemBarcode(ht, bFromBrowse, bIgnoreMessages);
			}
		}
		finally {
			if(m_nScanMode == CHECKIN_SCAN || m_nScanMode == TRANSITBOX_CHECKIN_SCAN) 
			{
				m_CheckinFlushTimer.restart();				
			}
		}
		return success;		
	}
  
	/**
	 * Shows the server's messages in a warning dialog. A result of -1 sends "no" and returns
	 * false; any other result sends "yes" and processes the server's new reply. With messages
	 * suppressed nothing is sent and the result is false.
	 */
	private boolean processNotExact(Hashtable ht, 
									  boolean bFromBrowse,
									  boolean bIgnoreMessages)
	{
		AppContext.reloadPage();
		
		milcircmainpanel App = (milcircmainpanel) getMainPanel();
		m_Target.setText ("");
		Vector Error = (Vector) ht.get ("message");

		if (bIgnoreMessages == false)
		{
			if (Error!=null)
			{
				final int type = 1;
				milmsgbox msgbox = new milmsgbox ("Warning", type);
				msgbox.addActionListener(new ActionListener(){
		        	public void actionPerformed(ActionEvent arg0) {
		        		AppContext.updatePage();
		        	}});
				msgbox.setDefaultButton(null);
				int nCount = Error.size ();
				for (int i = 0; i < nCount; ++i)
				{
					msgbox.addMessage ((String) Error.elementAt (i));
				}
	
				addPrintMessages(ht, msgbox);
					
				Object ob = null;
				if (msgbox.hasPrintMessages())
				{
					msgbox.addPrintButton();
				}
				ob = msgbox.showDialog (App.getParentComponent());
				int nReturn = ((Integer) ob).intValue ();
				
				if (nReturn == -1)
				{					
					m_Protocol.sendNotExact("no");					
					m_Target.requestFocus();
					return false;
				}
				else
				{
					Hashtable retht = m_Protocol.sendNotExact("yes");
					return processScanBarcode(retht, bFromBrowse, bIgnoreMessages, true);
				}
			}
			else
			{
				iiilog.sysprint("processNotExact("+m_sLastScan+"): "+
						"'message' not found in "+ht.toString ());
			}
		}
		return false;
	}

	public void validateRecnum (boolean bValidate)
	{
		m_bValidateRecnum = bValidate;
	}

	/**
	 * Handles a successful lookup. The first character of "recnum" marks the record kind, 'p' for
	 * patron and 'i' for item. With validation off every reply counts as an item.
	 */
	private boolean processBarcodeOk (Hashtable ht, 
									  boolean bFromBrowse,
									  boolean bSoundsEnabled)
	{
		String sRecnum = (String) ht.get ("recnum");
		char rectype = '\0';
		m_Target.setText ("");
		AppContext.clearSubmittedValue(m_Target);
								
		if (m_bValidateRecnum)
		{
			if (sRecnum == null)
			{
				iiilog.sysprint("processBarcodeOk("+m_sLastScan+"): "
								+ "'recnum' not found in "+ht.toString ());
				return false;
			}

			rectype = sRecnum.charAt (0);
		}
		else
		{
			// without validation the record is treated as an item
			rectype = 'i';
		}

		// The patron branch also runs when m_nScanMode is 3 or 4. For example, "i1234" in mode 3
		// plays the patron-checkin sound, fires event 102, then falls into the item branch and
		// fires event 100 as well.
		if (rectype == 'p' || m_nScanMode == PATRON_OR_ITEM_SCAN ||
			 m_nScanMode == VISITING_PATRON_SCAN)
		{
			// Sounds are skipped for browse selections and when the caller has silenced them.
			if (bFromBrowse == false && bSoundsEnabled)
			{
				if (m_nScanMode == PATRON_OR_ITEM_SCAN)
				{
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_PATRON_CHECKIN_SND)));
				}
				else
				{
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_PATRON_SND)));
				}
			}
			Vector Record = (Vector) ht.get ("milrec_fldlist");

			if (Record != null) {

				setUpPatron(ht, Record);

			} else {

				iiilog.sysprint("processBarcodeOk("+m_sLastScan+"): "
								+ "'milrec_fldlist' not found in "+ht.toString ());
			}
			// Event 102 carries the whole reply and is fired even when the field list was missing.
			fireEvent (new milcircevent (this, 102 , ht));
			// if not using the web skin, set the focus back on the text field
			if (!AppContext.isWebSkin()) {
				m_Target.requestFocus();
			}
			// Picture and signature events are sent only for true patron records.
			if (rectype == 'p')
			{
				getPatronPicture (ht);
				getPatronSignature (ht);
			}
		}

		if (rectype == 'i')
		{	
			
			if (m_nScanMode == PATRON_OR_ITEM_SCAN)
			{
				if (bSoundsEnabled) {
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_ITEM_CHECKIN_SND)));
				}
			}
			else
			{
				if (bSoundsEnabled) {
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_ITEM_SND)));
				}
			}

			// Event 100 passes the item reply on to the listeners.
			fireEvent (new milcircevent (this, 100, ht));
		}
		return true;
	}

	/**
	 * Plays the error sound unless the scan came from browse and shows the server's messages
	 * unless suppressed. When "clearpatron" is "true" it fires events 104 and 200 and clears the
	 * patron. It always returns false.
	 */
	private boolean processBarcodeError (Hashtable ht, 
										 boolean bFromBrowse,
										 boolean bIgnoreMessages)
	{
		AppContext.reloadPage();
		
		milcircmainpanel App = (milcircmainpanel) getMainPanel();

		m_Target.setText ("");

		if (bFromBrowse == false)
		{
			fireEvent (new milcircevent (this, 203, getFileName(OptionKey.ERROR_SND)));
		}

		String sClearPatron = "false";

		if (ht.get ("clearpatron") != null)
			sClearPatron =  (String) ht.get ("clearpatron");

		Vector Error = (Vector) ht.get ("message");

		if (bIgnoreMessages == false)
		{
			if (Error!=null)
			{
				milmsgbox msgbox = new milmsgbox ("Error");
				msgbox.addActionListener(new ActionListener(){
		        	public void actionPerformed(ActionEvent arg0) {
		        		AppContext.updatePage();
		        	}});
				msgbox.setDefaultButton(null);
				int nCount = Error.size();
				for (int i = 0; i < nCount; ++i)
				{
					msgbox.addMessage ((String) Error.elementAt (i));
				}

				addPrintMessages(ht, msgbox);
				if (msgbox.hasPrintMessages())
				{
					msgbox.addPrintButton();
				}
				
				// Static focus on the field is turned off only while the dialog is up and turned
				// back on after it closes.
				m_Target.setStaticFocus(false);
			
				msgbox.showDialog (App.getParentComponent());
				m_Target.setStaticFocus(true);
				
			}
			else
			{
				iiilog.sysprint("processBarcodeError("+m_sLastScan+"): "+
						"'message' not found in "+ht.toString ());
			}
		}
		if (sClearPatron.equals ("true"))
		{
			fireEvent (new milcircevent (this, 104, ht));
			
			fireEvent (new milcircevent (this, 200));
			
			clearPatron ();
		}
		// The scan state is cleared whether or not the patron was cleared.
		clearStatus ();
		
		Runnable r = new Runnable(){
					public void run(){m_Target.requestFocus();}
				};
		// Focus is requested later on the event thread so that it is applied after the current
		// event, including the dialog, has finished.
		SwingUtilities.invokeLater(r);		

		return false;
	}

	/**
	 * A done status plays the good-scan sound for the current prompt type, unless a warning was
	 * already shown in this chain or the scan came from browse. It always clears m_bShowWarning
	 * and returns DONE.
	 */
	public int doWarnDone (boolean bFromBrowse)
	{
		if (m_bShowWarning || bFromBrowse)
		{
			m_bShowWarning = false;
			return DONE;
		}

		if (m_nScanType == PATRON_SCAN)
		{
			if (m_nScanMode == PATRON_OR_ITEM_SCAN)
			{
				fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_PATRON_CHECKIN_SND)));
			}
			else
			{
				fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_PATRON_SND)));
			}
		}
		else if (m_nScanType == ITEM_SCAN)
		{
			if (m_nScanMode == PATRON_OR_ITEM_SCAN)
			{
				fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_ITEM_CHECKIN_SND)));
			}
			else
			{
				fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_ITEM_SND)));
			}
		}

		m_bShowWarning = false;
		return DONE;
	}
	
	/**
	 * Adds a blank line and the item's title, then author, call number and barcode when each is
	 * non-blank; without a title nothing is added.
	 */
	private void addItemInfo (milmsgbox mb, Map ht)
	{
		if (ht.get("item_info_title") != null)
		{
			String title = (String)ht.get("item_info_title");
			String author = (String)ht.get("item_info_author");
			String callNbr = (String)ht.get("item_info_callnbr");	
			String barcode = (String)ht.get("item_info_barcode");	
			mb.addMessage(" ");
			mb.addMessage(m_String.format("Title: %0",title));
			if (author != null && author.trim().length() > 0)
			{
				mb.addMessage(m_String.format("Author: %0", author.trim()));
			}		
			if (callNbr != null && callNbr.trim().length() > 0)
			{
				mb.addMessage(m_String.format("Call number: %0", callNbr.trim()));
			}
			if (barcode != null && barcode.trim().length() > 0)
			{
				mb.addMessage(m_String.format("Barcode: %0", barcode.trim()));
			}
		}
	}

	/**
	 * Every path returns WARNERRORSTATUS. The dialog and error sound appear only when messages are
	 * allowed and the reply has a "message" list, and then m_bShowWarning is set.
	 */
	public int doWarnError (Hashtable ht,
							boolean bFromBrowse,
							boolean bIgnoreMessages)
	{
		milcircmainpanel App = (milcircmainpanel) getMainPanel();
		
		if (bIgnoreMessages) return WARNERRORSTATUS;

		Vector errorMsgs = (Vector) ht.get ("message");

		if (errorMsgs==null)
			return WARNERRORSTATUS;

		if (bFromBrowse == false)
		{
			fireEvent (new milcircevent (this, 203, getFileName(OptionKey.ERROR_SND)));
		}
		
		m_bShowWarning = true;

		final int type = 0;
		milmsgbox msgbox = new milmsgbox ("Warning", type);
		msgbox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        	AppContext.updatePage();
        }});
		msgbox.setDefaultButton(null);
		int nCount = errorMsgs.size();
		for (int i = 0; i < nCount; ++i)
		{	
			msgbox.addMessage ((String) errorMsgs.elementAt (i));
		}

		addPrintMessages(ht, msgbox);
		if (msgbox.hasPrintMessages())
		{
			msgbox.addPrintButton();
		}

		addItemInfo(msgbox, ht);

		msgbox.showDialog (App.getParentComponent());

		return WARNERRORSTATUS;
	}

	/**
	 * Copies the reply's "pmessage" lines into the dialog's printable messages; a missing reply,
	 * dialog or list adds nothing.
	 */
	private void addPrintMessages(Hashtable ht, milmsgbox msgbox)
	{
		if(ht != null && msgbox != null)
		{
			Vector pMessages = (Vector) ht.get ("pmessage");
			if(pMessages != null)
			{
				for(int i=0; i<pMessages.size(); i++)
				{
					msgbox.addPrintMessage((String)pMessages.elementAt(i));
				}
			}
		}
	}
	
	/**
	 * Handles one warning that needs an answer. It plays a warning sound, maps the server "type"
	 * to a dialog and builds it. It shows the dialog, reuses a cached batch answer or supplies 0
	 * when the dialog is suppressed, then turns the result into a reply string. The reply goes
	 * back through doBarcodeWarnings, so a chain of warnings recurses until the server ends it.
	 */
	public int doWarnOk (Hashtable ht, String sRecnum,
                         boolean bFromBrowse, 
                         boolean bIgnoreMessages)
	{
                milcircmainpanel App = (milcircmainpanel) getMainPanel();
                
		Vector<String> listVector = null;
		int nRetType = -1;

		Vector<String> listData = null;
		String sReturn = null;
		int nReturn = 0;
		int nType = -1;
		boolean bNeedOverride = true;
		boolean bAuth = false;

		String sPrinter = (String) ht.get ("printer");
	
		datefield inputdate = null;
		
		// Created up front because the rating dialog and its reply both need it; only the rating
		// type uses it.
		iiinumberfield rating = new iiinumberfield(
				true,
				10L,
				"0",
				2);
		
		iiipasswordfield PinField = null;		

		if (m_nScanType == PATRON_SCAN)
		{
			if (bFromBrowse == false)
			{
				fireEvent (new milcircevent (this, 203, getFileName(OptionKey.WARN_PATRON_SND)));
			}
		}
		else if (m_nScanType == ITEM_SCAN)
		{
			if (!bFromBrowse)
			{
				fireEvent (new milcircevent (this, 203, getFileName(OptionKey.WARN_ITEM_SND)));
			}
		}
		else if (m_nScanType == PATRON_OR_ITEM_SCAN)
		{
			// When the prompt accepts either kind, the sound follows the record kind in the record
			// number.
			if (!bFromBrowse && sRecnum != null)
			{
				char rectype = sRecnum.charAt (0);
				if (rectype == 'p')
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.WARN_PATRON_SND)));
				else if (rectype == 'i')
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.WARN_ITEM_SND)));
			}
		}

			Vector messages = (Vector) ht.get("message");

			// Without messages nothing can be shown, so the warning ends here with WARNERROR and
			// no reply is sent.
			if (messages == null)
			{
				iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
				                "'message' not found in "+ht.toString ());
				return WARNERROR;
			}

			m_bShowWarning = true;

			String sAuthenticate = (String) ht.get ("authenticate");

			if (sAuthenticate==null)
			{
				iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
					        "'authenticate' not found in "+ht.toString ());
			}
			else
			{
              // Only the exact text "yes" requires authentication; a missing value is logged and
              // treated as not required.
              bAuth = (sAuthenticate.equals ("yes"));
			}
			
			String sType = (String) ht.get ("type");
			if (sType==null)
			{
				iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
				    "'type' not found in "+ht.toString ());
			}

			// An unknown or missing type leaves nRetType at -1, so no case matches and nType stays
			// -1; such a dialog falls through to the final else and is answered "yes".
			Integer Int = m_TypeHash.get (sType);
			
			if (Int == null)
			{
				iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
						"bad type '"+sType+"' found in "+ht.toString ());
			}
			else
			{
				nRetType = Int.intValue();
			}
			
			// nType is the milmsgbox dialog type
			switch (nRetType)
			{
				case TYPEOK:
					nType = 0;
					break;

				// With authentication required, a user who lacks the level gets type 2 and must
				// enter override credentials. A user who has it gets a plain yes/no with override
				// labels, and the stored credentials are checked after the answer.
				case TYPEYESORNO:
					if (bAuth)
					{
						bNeedOverride = !user.getCurrentUser().hasAuthorization(getPasswordLevel(ht));
						nType = bNeedOverride ? 2 : 1;	             
					}
					else
					{
                		nType = 1;
					}
					break;

				case TYPEMULITCHOICE:
				case TYPEIROVERRIDE:
					// An override menu needs credentials (type 10) unless the user already has the
					// level, in which case it is a plain menu (type 4).
					if(nRetType == TYPEIROVERRIDE) {
						bNeedOverride = !user.getCurrentUser().hasAuthorization(getPasswordLevel(ht));
						nType = bNeedOverride ? 10 : 4;	
					} else {
						nType = 4;	
					}					
					listVector = (Vector) ht.get ("choice");
					listData = convertMultiChoice (listVector);
					break;

				// Date, rating and PIN requests all use dialog type 5; the later code tells them
				// apart by nRetType.
				case TYPEINPUTDATE:
					nType = 5;
					break;
				
				case TYPERATING:					
					nType = 5;
					break;
					
				case TYPEENTERVISPIN:
					nType = 5;
					break;
					
				case TYPELIST:
					nType = 3;
					listVector = (Vector) ht.get ("choice");
					listData = convertMultiChoice (listVector);
					break;
			}

			if (bIgnoreMessages == false)
			{
				final milmsgbox msgbox = new milmsgbox ("Message", nType);
				msgbox.addActionListener(new ActionListener(){
		        	public void actionPerformed(ActionEvent arg0) {
		        		AppContext.updatePage();
		        	}});
				
				if (nType != 0)
				{
					msgbox.setDefaultButton(null);
				}

				int nCount = messages.size();

                                // The rating dialog shows its first message as the field's label
                                // instead, so its messages and print messages are not added here.
                                if (nRetType != TYPERATING) {
                                  for (int i = 0; i < nCount; ++i)
                                  {
					// the date dialog only shows the first message
					if ((i>0) && (nRetType == TYPEINPUTDATE))
						break;
					msgbox.addMessage ((String) messages.elementAt (i));
                                  }
                                  addPrintMessages(ht, msgbox);
                                } 


				if (nType == 5)
				{
					if(nRetType == TYPEINPUTDATE)
					{					
						Calendar suggDueDate;
						try 
						{
						 // The second message is read as a dense timestamp; if it is absent or
						 // cannot be parsed, the server's current date is used.
						 suggDueDate = new MilDenseTimestamp((String)messages.elementAt(1)).toCalendar();
						} 
						catch (Exception e) 
						{
							suggDueDate = datefield.getDateFromServer();
						}
						
						inputdate = new datefield(suggDueDate.get(Calendar.HOUR_OF_DAY) != 4, false);
						inputdate.setDate(suggDueDate);
						inputdate.setTime(suggDueDate.get(Calendar.HOUR_OF_DAY),suggDueDate.get(Calendar.MINUTE));
						// Dates before the server's current date cannot be picked, and there is no
						// upper limit.
						inputdate.setDateRange(datefield.getDateFromServer(), null);
						// Enter is kept from firing the date field while the dialog is open and
						// re-enabled once it closes.
						inputdate.setEnterKeyFiringEnabled(false);
						msgbox.addObjElement(inputdate);
						
						JButton okButton = msgbox.addOptButton (m_String.getString ("OK"));
						msgbox.addOptButton (m_String.getString ("Cancel"));
						
						msgbox.setDefaultButton(okButton);
					}
					else if(nRetType == TYPERATING)
					{						
						JLabel ratingLabel = new JLabel((String)messages.elementAt(0));
						//little hack to get focus on text field
						final JPanel ratingPanel = new JPanel(){
							// Forwards the dialog's initial focus to the rating field and selects
							// its text, so typing replaces the old value.
							public void requestFocus() {
                                rating.requestFocus();
                                rating.selectAll();
							}							
						};					
						ratingPanel.add(ratingLabel);						
						ratingPanel.add(rating);
						msgbox.setTitle(m_String.getString("Homebound Rating"));
						msgbox.addObjElement(ratingPanel);
						msgbox.setInitFocusElement(ratingPanel);
						msgbox.addOptButton (m_String.getString ("OK"));
						msgbox.addOptButton (m_String.getString ("Cancel"));
						
					}
					else if(nRetType == TYPEENTERVISPIN)
					{
						// The PIN document accepts at most 30 characters and the field masks them.
						final int nMaxPinLen = 30;
						PinField = new iiipasswordfield();
						iiidefaultstyleddocument iiidoc = new iiidefaultstyleddocument();
						iiidoc.setMaxLength(nMaxPinLen);
						PinField.setDocument(iiidoc);						
						PinField.setEchoChar('*');
						PinField.setColumns(nMaxPinLen);
						msgbox.addObjElement(PinField);
						
						msgbox.setTitle(m_String.getString("Visiting Patron PIN"));
						JButton okButton = msgbox.addOptButton (m_String.getString ("OK"));
						msgbox.addOptButton (m_String.getString ("Cancel"));
						msgbox.setDefaultButton(okButton);
						msgbox.setInitFocusElement(PinField);
					}
				}
				else if (nType == 4 || nType == 10)
				{
                                       // A menu cannot be built without the server's choice list,
                                       // so the warning ends with WARNERROR.
                                       if(listVector == null)
                                       {
                                         iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
                                                "listVector not found in "+ht.toString ());
					 return WARNERROR;
                                       }
					
					for(String sd : listData)
						msgbox.addMenuItem(sd);					
				}
				else if(nType == 3)
				{
					if(listVector == null)
                    {
                        iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
                               "listVector not found in "+ht.toString ());
					 return WARNERROR;
               		}
                    
					// The list shows the codeless choice texts with the first entry selected.
					msgbox.initList(listData, 0, listVector.size());					
				}
				// bNeedOverride becomes false only for authorized yes/no and override-menu
				// warnings, so this relabels just the authorized yes/no buttons.
				if ( !bNeedOverride && (nRetType != TYPEIROVERRIDE) )
				{
					msgbox.changeOptButton(m_String.getString("OVERRIDE"), 0);
					msgbox.changeOptButton(m_String.getString("Do Not Override"), 1);
				}
				
				Object transitSlip = ht.get("transitslip");
				Object offCampusTransitSlip = ht.get("offcampus_transitslip");
				boolean bPrintTransitSlip = ((transitSlip != null && transitSlip.equals("true")) || (offCampusTransitSlip != null && offCampusTransitSlip.equals("true")));
				Object itemCheckedOutByOtherPatron = ht.get("itemcheckedoutbyotherpatron");
				boolean bItemCheckedOutByOtherPatron = ((itemCheckedOutByOtherPatron != null) && itemCheckedOutByOtherPatron.equals("true"));
				boolean bSuppressDialog = false;
				// A transit-slip warning is suppressed when the "chkin_wrong_loc" setting, "a" by
				// default, contains 'p'. For example "ap" suppresses it and "a" does not. A
				// suppressed dialog counts as answer 0, the first button or choice.
				if (bPrintTransitSlip) {
					//should the transit slip dialog be suppressed later on?
					String chkinWrongLocValue = EOFactory.getEOString("chkin_wrong_loc", "a");
					bSuppressDialog = (chkinWrongLocValue != null && chkinWrongLocValue.indexOf('p') >= 0);
				} else if (bItemCheckedOutByOtherPatron) {
					//with the streamline_chkout EO, we'll be going forward with checkout,
					//so we don't want a dialog popping up here
					bSuppressDialog = EOFactory.getEOBoolean("streamline_chkout", false);
				}					
				Object ob = null; 				
				if(bSuppressDialog) {
					ob = new Integer(0);
				} else {
					if (msgbox.hasPrintMessages())
					{
						msgbox.addPrintButton();
					}
					addItemInfo(msgbox, ht);
					// Answers are cached under the choice list for list dialogs and under the
					// messages otherwise. Vector equality compares contents, so a later warning
					// with the same list or text reuses the first answer without a dialog.
					if(getBatchCheckin())
					{
						switch (nRetType)
						{
							case TYPEMULITCHOICE:
							case TYPELIST:
								//for list dialogs the choice data, not the message, identifies
								//the answer to reuse in batch checkins
								ob = m_answersToDialogs.get(listVector);
								if(ob==null)
								{
									ob = msgbox.showDialog(App.getParentComponent());
									m_answersToDialogs.put(listVector, ob);
								}
								break;
							default:
								ob = m_answersToDialogs.get(messages);
								if(ob==null)
								{
									ob = msgbox.showDialog(App.getParentComponent());
									m_answersToDialogs.put(messages, ob);
								}
								break;
						}
					}
					else
					{
						// Focus requests on the field are held back while the dialog is open and
						// run after it closes.
						m_Target.setStaticFocus(false);
						m_Target.disableFocusRequest();		
						ob = msgbox.showDialog(App.getParentComponent());				
						m_Target.enableAndRunPostponedFocusRequest();
						m_Target.setStaticFocus(true);	
					}
				}
				// A null dialog result is logged and ends the warning with WARNERROR; no reply is
				// sent.
				if(ob == null)
				{
					iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
						            "object return from showDialog is null");
			  		return WARNERROR;
				}

				// Turns the dialog result into a reply. Declines and failed credential checks go
				// straight back as "no" through doBarcodeWarnings.
				switch (nType)
				{
					case 1:
                        	
						// -1 is the No button or a closed dialog. For an authorized override an
						// empty password check is sent first; otherwise the current user's stored
						// credentials are checked at level -1 before the answer stands.
						nReturn = ((Integer) ob).intValue ();
						if (nReturn == -1)
						{
                            if (!bNeedOverride)
                                m_Protocol.checkPassword("", "", "");
                            return doBarcodeWarnings (sRecnum, "no", bFromBrowse, bIgnoreMessages);
						}
						
                        if (!bNeedOverride && !getPasswordStatus(ht, -1))
                        	return doBarcodeWarnings(sRecnum, "no", bFromBrowse, bIgnoreMessages);
                        break;
						

					case 2:
					case 10:
                    	if(ob instanceof Integer)
						{							
							// A numeric result is the pressed button; -1 sends an empty password
							// check and answers "no".
							nReturn = ((Integer) ob).intValue ();
							if (nReturn == -1)
							{
								m_Protocol.checkPassword("", "", "");
								return doBarcodeWarnings (sRecnum, "no", bFromBrowse, bIgnoreMessages);
							}
                        	if (nType == 10)
                        	{                        		                        		
                        		if (!bNeedOverride && !getPasswordStatus(ht, nReturn)) {                        			
                        			return doBarcodeWarnings(sRecnum, "no", bFromBrowse, bIgnoreMessages);
                        		}                            	
		                        // The typed initials and password are joined with character 1 as
		                        // separator and checked at the chosen index plus one.
		                        sReturn = msgbox.getInitials() + (char)1 + msgbox.getPassword();
		                        if (!checkPassword(ht, msgbox, sReturn, nReturn+1)) {
		                        	return  doBarcodeWarnings(sRecnum, "no", bFromBrowse, bIgnoreMessages);
		                        }
                        	}    
						}
						else
						{
							// A text result holds the entered credentials, checked at level -1.
							if (!checkPassword(ht, msgbox, (String)ob, -1)) {  
								return doBarcodeWarnings(sRecnum, "no", bFromBrowse, bIgnoreMessages);
							}							
						}
						break;

			
					case 3:
					case 4:
						
						nReturn = ((Integer) ob).intValue ();
						if (nReturn >= 0)
						{							
							// The index selects from the original choices, so the reply is the
							// code before ">". For example, "2> Renew" shows as "Renew" and
							// replies "2".
							String s = listVector.elementAt (nReturn);
							if (s != null)
							{
								int nIndex = s.indexOf (">");
								if (nIndex != -1)
								{
									sReturn = s.substring (0, nIndex);
									// Only the first choice keeps the print request; any other
									// choice cancels the slip.
									if( sPrinter!=null && nReturn != 0 ) {
										// only let the printer print if it is the first option
										// from the list.
										sPrinter = null;
									}
						            // For an authorized override menu, the first digit of the
						            // chosen code becomes the level checked with the user's stored
						            // credentials.
						            if (!bNeedOverride && nRetType == TYPEIROVERRIDE) {                        			                        		
	                                    if (!sendPasswordStatus(ht, sReturn)) {
	                                    	return doBarcodeWarnings(sRecnum, "no", bFromBrowse, bIgnoreMessages);
	                                    }
	                                }  
								}
								else
								{
									iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
										            "incorrect index ("+nReturn+") "+
										            "return from list dialog");
									sReturn = null;
									return WARNERROR;
								}
							}
						}
						else if (nReturn == -1)
						{
							// Declining an authorized override menu also sends an empty password
							// check first.
							if(nRetType == TYPEIROVERRIDE && !bNeedOverride) {
								m_Protocol.checkPassword("", "", "");
								return doBarcodeWarnings(sRecnum, "no", bFromBrowse, bIgnoreMessages);
							}
							return doBarcodeWarnings (sRecnum, "no", bFromBrowse, bIgnoreMessages);
						}
						break;

					case 5:
					{
						if(nRetType == TYPEINPUTDATE)
						{
							
							if(inputdate!=null)
								inputdate.setEnterKeyFiringEnabled(true);
					
							// On OK the chosen date and time become a dense timestamp; Cancel
							// gives an empty reply. For example, a time of " 9:30" sets minute 30
							// and, after trimming, hour 9.
							if(inputdate!=null && ((Integer)ob).intValue() == 0)
							{
								String hour = inputdate.getTime();
								Calendar cal = inputdate.getDate();
								if(hour != null)
								{
									cal.set(Calendar.MINUTE,
											Integer.valueOf(hour.substring(3, 5)).intValue());
									
									cal.set(Calendar.HOUR_OF_DAY, 
											Integer.valueOf(hour.substring(0,2).trim()).intValue());				
								}				
								sReturn = (new MilDenseTimestamp(cal)).toString();						
							}					
							else
								sReturn = "";
						}
						else if(nRetType == TYPERATING)
						{
							// The rating reply is the field's text as typed.
							if(rating!=null) {
								sReturn = rating.getText();
							}
							else {
								sReturn = "0";
							}
						}
						else if(nRetType == TYPEENTERVISPIN)
						{
							// On OK the PIN becomes the reply, and an empty PIN is replaced by the
							// fixed literal below; Cancel gives an empty reply. The PIN reply is
							// sent without whitespace stripping.
							sReturn = "";
							nReturn = ((Integer) ob).intValue ();
							if(PinField!=null && nReturn==0) {
								char [] pin = null;
								if(PinField.getDocument()!=null)
									pin = PinField.getPassword();
								if(pin!=null) {
									sReturn = new String(pin);
									if(sReturn.equals("")) {
										sReturn = "          47     ";
									}
								}							
							}
						}
					}
					break;
				}				
			}
			else if (nType == 4 || nType == 3 || nType == 10)
			{
				String s = listVector.elementAt (0);
				if (s != null)
				{
					int nIndex = s.indexOf (">");
					if (nIndex != -1)
					{
						sReturn = s.substring (0, nIndex);
					}
					else
					{
						iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+ 
							                 "incorrect index ("+nReturn+") "+
											 "return from list dialog");
						return WARNERROR;
					}
				}
			}
			// A slip prints only when the reply asks for it, messages are shown and the printer
			// request survived the choice.
			if( sPrinter != null && sPrinter.equals ("yes") && bIgnoreMessages==false )
			{
				if( !printSlip (ht, this) ) {
				  System.err.println("ERROR: Failed to print slip!");
                                }
			}

			// With messages ignored, a warning that requires authentication is accepted
			// automatically when the current user's credentials are accepted.
			if (bAuth && bIgnoreMessages)
			{
				if (!getPasswordStatus(ht, -1))
					return doBarcodeWarnings (sRecnum, "no", bFromBrowse, bIgnoreMessages);
				return doBarcodeWarnings (sRecnum, "yes", bFromBrowse, bIgnoreMessages);
			}

			// Picks the reply. An OK dialog answers "yes"; list and menu dialogs send the chosen
			// code; date and rating send their values; the PIN goes unstripped; yes/no and
			// credential dialogs that got here answer "yes".
			if (nType == 0)
			{
				return doBarcodeWarnings (sRecnum, "yes", bFromBrowse, bIgnoreMessages);
			}
			else
			{				
				if (nType == 4 || nType == 3)
				{
					return doBarcodeWarnings (sRecnum, sReturn, bFromBrowse, bIgnoreMessages);
				}
				else if (nType == 5)
				{	
					if (nRetType == TYPEINPUTDATE || nRetType == TYPERATING)
					{
						return doBarcodeWarnings (sRecnum, sReturn, bFromBrowse, bIgnoreMessages);
					}
					else if(nRetType == TYPEENTERVISPIN) 
					{						
						return doBarcodeWarnings (sRecnum, sReturn, bFromBrowse, bIgnoreMessages,false);
					}
					else
					{
						return doBarcodeWarnings (sRecnum, "no", bFromBrowse, bIgnoreMessages);
					}
				}
				else
				{
					return doBarcodeWarnings (sRecnum, "yes", bFromBrowse, bIgnoreMessages);
				}
			}
	}		

	/**
	 * Reads "passwordlevel"; a missing or non-numeric value gives -1.
	 */
	private int getPasswordLevel(Hashtable ht)
	{
		String sPWLevel = (String)ht.get("passwordlevel");
		if (sPWLevel == null)
		{
			iiilog.sysprint(this, "passwordlevel is nonexistent mccheckpanel::doBarcodeWarnings()");
            sPWLevel = "-1";
		}
		int nLevel = -1;
		try
		{
			nLevel = Integer.parseInt(sPWLevel);
		}
		catch (NumberFormatException nfe)
		{
		}
		return nLevel;
	}

	/**
	 * Parses the first character of the reply as the level. For example, "3" gives 3, and a
	 * non-digit leaves 0.
	 */
	private boolean sendPasswordStatus(Hashtable ht, String sReturn) {
		int nStringVal = 0;
		try {
			nStringVal = Integer.parseInt(sReturn.substring(0, 1));
		} catch (NumberFormatException nfe) {
  		}
      	return getPasswordStatus(ht, nStringVal);
	}
	
	/**
	 * Checks the current user's stored initials and password with the server at the given level. A
	 * missing status or "no" gives false and is logged; any other status gives true.
	 */
	private boolean getPasswordStatus(Hashtable ht, int nReturn)
	{
		user u = user.getCurrentUser();
		Hashtable passwordht = m_Protocol.checkPassword(u.getInitials(), u.getPassword(), String.valueOf (nReturn));
		String sPWStatus = (String)passwordht.get ("status");                           
		boolean rt = true;
		if (sPWStatus == null) {	
			iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
				"'status' not found in "+ht.toString ());
			rt = false;
		}
        else if (sPWStatus.equals("no")) {
        	iiilog.sysprint(passwordht, "Warning!! A 'no'response came from a password check that should be valid");
			if( passwordht.get("message") == null) {
				iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
					"'message' not found in "+ht.toString ());
			}
			rt = false;
        }
		return rt;		
	}
	
	/**
	 * Splits the entered text at character 1 into initials and password and checks them at the
	 * given level. Text without the separator returns true with no server call, and a "no" status
	 * shows the server's message before returning false.
	 */
	private boolean checkPassword(Hashtable ht, milmsgbox msgbox, String sReturn, int nReturn)
	{
		boolean rt = true;
		int nIndex = sReturn.indexOf ((char)1);
		if (nIndex != -1)
		{
			String sInitials = sReturn.substring (0, nIndex);
			String sPassword = sReturn.substring (nIndex+1);

			Hashtable passwordht = m_Protocol.checkPassword(sInitials, sPassword,
																	 Integer.toString (nReturn));
			String sPWStatus = (String)passwordht.get ("status");
			if (sPWStatus == null)
			{
				iiilog.sysprint("doWarnOk( "+m_sLastScan+" ): "+
					"'status' not found in "+ht.toString ());
				rt = false;
			}
			else if (sPWStatus.equals ("no"))			
			{
				showBadPasswordDialog(ht, passwordht, msgbox);				
				rt = false;
			}
		}
		return rt;
	}
				
	/**
	 * Shows the server's password-failure messages with the reply's print messages in a warning
	 * dialog; a missing message list is only logged.
	 */
	private void showBadPasswordDialog(Hashtable ht, Hashtable passwordht, milmsgbox msgbox)
	{
		Vector<String> Message = (Vector) passwordht.get ("message");
        if (Message == null)
        {
			iiilog.sysprint("doWarnOk("+m_sLastScan+"): "+
				"'message' not found in "+ht.toString ());
        }
        else
        {
        	milmsgbox errorbox = new milmsgbox ("", milmsgbox.WARNING_DIALOG);
        	errorbox.addActionListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent arg0) {
	        		AppContext.updatePage();
	        	}});
            for (String s : Message)
            	errorbox.addMessage(s);
            addPrintMessages(ht, errorbox);
            if (errorbox.hasPrintMessages())
            {
            	errorbox.addPrintButton();
            }
            errorbox.showDialog (((milcircmainpanel) getMainPanel()).getParentComponent());
        }		
	}
	
	/**
	 * Prints from the reply's "printerdata" by the first flag that is "true", in this order:
	 * mailing label, transit slip, off-campus transit slip, holdshelf slip, INN-Reach holdshelf
	 * slip. With no flag a legacy slip is printed. A null map or missing data returns false.
	 */
	static boolean printSlip (Map<String, Object> map, Container parent)
	{
		if (map == null)
			return false;

		List<Vector<String>> printData = (List) map.get("printerdata");

		if (printData == null)
			return false;

		Object mailingLabel = map.get("mailinglabel");
		if(mailingLabel!=null && mailingLabel.equals("true")) {
			return SlipGenerator.printMailingLabel(printData);
		}

		Object transitSlip = map.get("transitslip");
		if(transitSlip!=null && transitSlip.equals("true")) {

			return SlipGenerator.printTransitSlip(printData, parent);
		}

		Object offCampusTransitSlip = map.get("offcampus_transitslip");
		if(offCampusTransitSlip!=null && offCampusTransitSlip.equals("true")) {

			return SlipGenerator.printOffCampusTransitSlip(printData, parent);
		}	

		Object holdshelfSlip = map.get("holdshelfslip");
		if(holdshelfSlip!=null && holdshelfSlip.equals("true")) {

			Printer printer = SlipGenerator.getPrinterUsedForLegacySlip().getPrinter();

			if( printer==null ) return false;

			// Holdshelf slips cannot go to an email-to-patron printer. The user is asked to choose
			// another printer until a different one is chosen, which prints, or the user declines
			// or no printer is left, which returns false.
			if( printer.isEmailToPatronPrinter() ) {
				boolean userWantsToChangePrinter = suggestUserToChangeReceiptPrinter(parent);
				while (userWantsToChangePrinter) {
					milprinter.getReceiptPrinter().select(false);
					printer = SlipGenerator.getPrinterUsedForLegacySlip().getPrinter();
					if (printer == null) {
						return false;
					}

					if (!printer.isEmailToPatronPrinter()) {
						return SlipGenerator.printHoldshelfSlip(printData, parent);
					} else {
						userWantsToChangePrinter = suggestUserToChangeReceiptPrinter(parent);
					}
				}
				if(!userWantsToChangePrinter)
					return false;
			}

			return SlipGenerator.printHoldshelfSlip(printData, parent);
		}
		
		Object irHoldshelfSlip = map.get("irholdshelfslip");
		if(irHoldshelfSlip !=null && irHoldshelfSlip.equals("true")) {
			
			return SlipGenerator.printIrHoldshelfSlip(printData,  parent);
		}

		return SlipGenerator.printLegacySlip(printData);
	}

	/**
	 * Climbs to the outermost container to parent the dialog; answer 0, the first button, means
	 * the user wants to change printers.
	 */
	private static boolean suggestUserToChangeReceiptPrinter(Container parent) {
		milmsgbox dlg = new milmsgbox("Error", milmsgbox.OKORCANCEL_DIALOG);
		dlg.addMessage(milstring.getInstance().getString("Holdshelf slips may not be sent to Email to Patron."));
		dlg.addMessage(milstring.getInstance().getString("Select another printer?"));
		Container rootParent = parent;
		while (rootParent.getParent() != null) {
			rootParent = rootParent.getParent();
		}

		int answer = ((Integer) dlg.showDialog(rootParent)).intValue();
		return answer == 0;
	}

	/**
	 * Records the scanned patron barcode, loads the patron, and sends the picture and signature
	 * events.
	 */
	private void updateBriefPatron(Hashtable ht, Vector Record) {
		milcircstates.m_sScannedPBarcode = (String) ht.get ("barcode");			
	
		setUpPatron(ht, Record);
		
		getPatronPicture (ht);			
		getPatronSignature (ht);
	}
	/**
	 * Handles a reply that carries warnings. The patron view is updated first when a record came
	 * with it; in mode 6 with a PIN required the record is held back until the warnings pass. The
	 * warning chain then runs, and its result decides whether patron panels are cleared or success
	 * events and sounds are sent.
	 */
	private boolean processBarcodeWarning (Hashtable ht, 
										   boolean bFromBrowse,
										   boolean bIgnoreMessages)
	{
		boolean ok = false;
		char rectype = '\0';
		m_Target.setText ("");
			
		Vector Record = (Vector) ht.get ("milrec_fldlist");	

		String sRecnum = (String) ht.get ("recnum");

		if (sRecnum != null)
		{
			rectype = sRecnum.charAt (0);		
			boolean updatePatron = false; 
			// An item record also updates the patron view when m_nScanMode is 3 or 4 and a field
			// list is present.
			if (rectype == 'p' || 
					(rectype == 'i' && (m_nScanMode == PATRON_OR_ITEM_SCAN || m_nScanMode == VISITING_PATRON_SCAN)) 
				)
			{	
				updatePatron = (Record != null);				
			}	
			milcircmainpanel mainPanel = ((milcircmainpanel) getMainPanel());  		
    		if(updatePatron) {
    			if(m_nScanMode != VISITING_SCAN) {
    				fireEvent (new milcircevent (this, 102 , ht));
					updateBriefPatron(ht, Record);			
    	  		    //this is to display the expiration warning
    				mainPanel.doCheckExpiration();
    			} else {
    				if(mainPanel.isVisitingPatronPinRequired()) {   				
    					m_ScanbarcodeVisitingPatronRecord = Record;
    					m_ScanbarcodeVisitingPatronHash = ht;
    				} else {
    					updateBriefPatron(ht, Record);
    				}
    			}
    		}
    		AppContext.updatePage();
    		
    		PatronRecord rec = mainPanel.getBriefPatron().getRecord();        
    		 
    		// The shared patron state is updated when it is empty or differs from the brief patron
    		// view.
    		if (((milcircstates.m_Patron == null) || ((rec != null) && !rec.equals(milcircstates.m_Patron))))
    			milcircdatapanel.getInstance().setPatronRec(rec);
    		AppContext.forceRedraw (true);		
    		
    		// The first request of the chain carries an empty value.
    		int nRetVal = doBarcodeWarnings (sRecnum, bFromBrowse, bIgnoreMessages);

			if (nRetVal == WARNERROR || nRetVal == WARNERRORSTATUS || nRetVal == WARNCANCEL || nRetVal == WARNABORT)
			{		
				//patron not ok
				if (rectype == 'p' || m_nScanMode == VISITING_PATRON_SCAN)
				{
					if(nRetVal == WARNABORT && m_nScanMode == VISITING_SCAN)
					{
						fireEvent(new milcircevent(this, 301));
					}					
					fireEvent (new milcircevent (this, 104 , ht));									
					this.clearPanels();
				}
				else
				{
					if (m_nScanMode == SHIPSHELF_SCAN)
					{
						fireEvent (new milcircevent(this, 100 , ht));
					}
				}
				ok = false;
			}
				
			else if (nRetVal == WARNOK || nRetVal == DONE)
			{
				//patron ok
				if (rectype == 'i')
				{
					fireEvent (new milcircevent(this, 100 , ht));
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_ITEM_SND)));										
				}
				else
				{
					// A visiting patron held back for its PIN is loaded only now that the warnings
					// passed, and the held copies are released.
					if(updatePatron && m_nScanMode == VISITING_SCAN
							&& ((milcircmainpanel) getMainPanel()).isVisitingPatronPinRequired()) {
						updateBriefPatron(m_ScanbarcodeVisitingPatronHash, m_ScanbarcodeVisitingPatronRecord);
						m_ScanbarcodeVisitingPatronRecord = null;
						m_ScanbarcodeVisitingPatronHash = null;
					}
					fireEvent (new milcircevent (this, 102 , ht));
					fireEvent (new milcircevent (this, 203, getFileName(OptionKey.GOOD_PATRON_SND)));
				}
				ok= true;
			}
	
			Runnable r = new Runnable(){
					public void run(){m_Target.requestFocus();}
				};
			SwingUtilities.invokeLater(r);
			AppContext.forceRedraw (false);
			return ok;
		}
		else
		{
			iiilog.sysprint ("processBarcodeWarning("+m_sLastScan+"): "+
							 "'recnum' does not exist in "+ht.toString ());
		}
		return false;
	}

	private int doBarcodeWarnings (String sRecnum, boolean bFromBrowse, 
								   boolean bIgnoreMessages)
	{
		return doBarcodeWarnings (sRecnum, "", bFromBrowse, bIgnoreMessages);
	}

	private int doBarcodeWarnings (String sRecnum, String sValue, boolean bFromBrowse, 
								   boolean bIgnoreMessages)
	{				
		return doBarcodeWarnings (sRecnum, sValue, bFromBrowse, bIgnoreMessages, true);
	}


	//if bStripValueWhitespace is true, whitespace will be trimmed from the value before it is sent to getwarning
	private int doBarcodeWarnings (String sRecnum, String sValue, boolean bFromBrowse,
								   boolean bIgnoreMessages, boolean bStripValueWhitespace)
	{				
		Hashtable errorht = m_Protocol.getwarning (sRecnum, sValue, bStripValueWhitespace);

		String target = (String)errorht.get("target");

		if (target == null ||
			(! (target.equals ("getwarning") || target.equals ("scanbarcode"))) )
		{
			iiilog.sysprint("doBarcodeWarnings("+m_sLastScan+"): "+
				                 "shutdown due to incorrect 'getwarning' response "+
								 errorht.toString());

			//FATAL ERROR					
			String[] messages = 
            {
	        	"Client received incorrect response from server.", 
	            "The client must be restarted."
            };
			iiiutils.fatalError(messages);
			return WARNERROR;
		}
		
		String sStatus = (String) errorht.get ("status");
		if (sStatus==null)
		{
			iiilog.sysprint("doBarcodeWarnings("+m_sLastScan+"): "+
							"'status' not found in "+errorht.toString ());
			return WARNERROR;
		}
		if (m_StatusHash.get(sStatus) == null)
		{
			iiilog.sysprint("doBarcodeWarnings("+m_sLastScan+"): "+
							"bad status '"+sStatus+"' found in "+errorht.toString());
			return WARNERROR;
		}
		
		Integer Int = m_StatusHash.get (sStatus);
		int nStatus = Int.intValue ();

		// An OK status shows another warning dialog whose answer calls back here, so each further
		// warning adds one level of recursion until done, abort or error.
		switch (nStatus)
		{
			case MC_ABORT:
				return WARNABORT;

			case DONE:
				return doWarnDone (bFromBrowse);

			case MC_ERROR:
				return doWarnError (errorht, bFromBrowse, bIgnoreMessages);

			case OK:
				return doWarnOk (errorht, sRecnum, bFromBrowse, bIgnoreMessages);

			default:
				return WARNERROR;
		}
	}

	/**
	 * Fetches the circ index password function on first use. Level -1 allows without prompting,
	 * level 0 refuses, and other levels ask for the current user's authorization, allowed when a
	 * non-null result comes back.
	 */
	private boolean checkCircIndexPassword()
	{
		if (m_CircIndexPassword == null)
		{
			m_CircIndexPassword = milcircmainpanel.getAuthorizedFunction ("circ_index_password");
			m_CircIndexPassword.setName ("perform index searches");
		}
		switch (m_CircIndexPassword.getLevel())
		{
			case INDEX_SEARCH_NOT_PASSWORDED: return true;
			case INDEX_SEARCH_NOT_ALLOWED: return false;
			default:
			{
				user theUser = user.getCurrentUser();
				return theUser.getAuthorization(m_CircIndexPassword,
												this) != null;
			}
		}
	}

	/**
	 * Removes each choice's code: the text from two characters after ">" onward is kept. For
	 * example, "1> Keep" becomes "Keep", and text without ">" is kept whole.
	 */
	private Vector<String> convertMultiChoice(Vector<String> choice)
	{
		Vector<String> v = new Vector<String>();
		
		for (String sData : choice)
		{
			String sConvert="";			
			int nIndex = sData.indexOf (">");
			if (nIndex != -1)
			{
				sConvert = sData.substring (nIndex+2);
			}
			else
			{
				sConvert = sData;
			}
			v.addElement (sConvert);
		}
		return v;
	}	

	/**
	 * Removes listeners and children so the panel keeps no references to other objects once
	 * dropped.
	 */
	public void prepareForGc()
	{
		removeAllListeners();
		removeAll();
		m_Target.removeAll();
		m_Search.removeAll();
		m_Label1.removeAll();
		m_PostalRegisterCheckBox.removeAll();

		m_Target.removeActionListener(this);
		m_Search.removeActionListener(this);
		m_PostalRegisterCheckBox.removeActionListener(this);
	}	

	public void updateUI()
	{
		super.updateUI();
	}
	
	/**
	 * Scripted SCAN commands go through the full scan path with sounds and dialogs.
	 */
	public void runCommand(testcommand cmd) {
		if(cmd.getName().equals(circtestscript.SCAN)) {
            scanBarcode (cmd.getValue (), false, false);
		}
	}
	
	public boolean isBarcodeScanInProcess() {
		synchronized(this) {
		 return barcodeScanInProcess;
		}
	}
	
	/**
	 * Handles the field's Return, the Search button, the check-in flush timer and the postal
	 * checkbox; event 234 with false goes out before any of them.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// any event logs out a visiting patron
		fireEvent (new milcircevent (this, 234, new Boolean(false)));
		   
		if (e.getSource() == m_Target || e.getSource() == m_Search)
		{
			// search button pushed or return entered in field
			String sPatronId = m_Target.getText();

			busyCursor (); 

			statusbar.getStatusBar (this).setMessageTray ("");

			// In patron mode, input that fully matches the LDAP pattern is first exchanged for the
			// official patron ID; a failed lookup restores the cursor and ends here.
			if (m_bHasCircLDAP && getScanMode () == PATRON_SCAN && Pattern.matches(m_sCircLDAPIdPattern, sPatronId))
			{
				// check with LDAP service to get official Patron ID
				sPatronId = mcLDAPValidatePatron(sPatronId);
				if (sPatronId == null)
				{
					unbusyCursor();
					return; // unsuccessful lookup
				}
			}
			milcircmainpanel App = (milcircmainpanel) getMainPanel();				
			milcirccheckinpanel checkinPanel = App.getCheckInPanel();

			boolean result = doScanBarcode (sPatronId);
			// The counter rises only for successful check-in scans; in check-in modes the status
			// bar is refreshed after every scan.
			if (result && (m_nScanMode == CHECKIN_SCAN || m_nScanMode == TRANSITBOX_CHECKIN_SCAN)) {
				//the refresh will update the counter in the statusbar
				checkinPanel.incrementScannedItemCounter();
			}
			if(m_nScanMode == CHECKIN_SCAN || m_nScanMode == TRANSITBOX_CHECKIN_SCAN) {
				checkinPanel.refreshStatusBar();
			}			
			unbusyCursor();
		}
		else if(e.getSource() == m_CheckinFlushTimer && (m_nScanMode == CHECKIN_SCAN || m_nScanMode == TRANSITBOX_CHECKIN_SCAN)) {
			System.out.println("Flushing check-in transactions");
			m_Protocol.doCheckinFlush();
			
			milcircmainpanel App = (milcircmainpanel) getMainPanel();
			milcirccheckinpanel checkinPanel = App.getCheckInPanel();
			checkinPanel.setScannedItemCounter(checkinPanel.m_Table.getRowCount());
			checkinPanel.refreshStatusBar();
		}
		else if(e.getSource() == m_PostalRegisterCheckBox) {
			// Focus not on search panel, but we accept "focus stealing" here
			requestFocus();
		}
	}

	/* returns patron ID string or null if lookup unsuccessful */
	private String mcLDAPValidatePatron(String sPatronId)
	{
		milproto mp = milproto.getPermanentConnection ();
		milproto.Request req = new milproto.Request ("circ_ldap_patron_verify");
		req.put ("extpatid", sPatronId);
		Map response = mp.sendPost (req);
		sPatronId = (String)response.get ("patronid");
		if (sPatronId == null)
		{
			CircLDAPErrorDialog (response);
			unbusyCursor();
			return null;
		}
		return sPatronId;
	}
	
	/**
	 * Prefers the validation error text, titled "Validation Failure", and falls back to the system
	 * error text, titled "Error".
	 */
	private void CircLDAPErrorDialog(Map response)
	{
		String sMessage = (String)response.get ("extvererr");
		boolean bSyserrType = false;
		if (sMessage == null)
		{
			sMessage = (String)response.get ("extsyserr");
			bSyserrType = true;
		}

		milmsgbox msgbox = new milmsgbox (m_String.getString (bSyserrType? "Error" : "Validation Failure"));
		msgbox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		AppContext.updatePage();
        	}});
		msgbox.addMessage(sMessage);
		msgbox.setDefaultButton(null);
		msgbox.showDialog (getMainPanel());
	}
	
	//implementation of enableable
	public void enableObject()
	{
		enablePane(true);	
	}
	public void disableObject()
	{
		enablePane(false);	
	}
	
	/**
	 * Slightly more central way to set up patron
	 */
	private void setUpPatron(Hashtable ht, Vector Record) {
		String viewOnly = (String)ht.get ("patronviewonly");
		boolean isViewOnly = (viewOnly != null && viewOnly.equals("true"));
		fireEvent (new milcircevent (this, isViewOnly? 239 : 204, Record));
	}
	
	/**
	 * Set by setBackgroundImage and setBackgroundBounds; paintComponent tiles this image behind
	 * the bar only when both are set and the back button is visible.
	 */
	public Image backgroundImage = null;
	Rectangle imageBounds;
	int imageWidth;
	int imageHeight;
	private SierraToolbarButton m_BackToBrowseBtn;
	private boolean m_isRestorePatron; 
	
	/**
	 * In the desktop skin the normal background is painted first. With a background image and a
	 * visible back button, slices of the image are painted behind the back button and the search
	 * area, skipping the band where the search box sits. A border is then drawn around the scan
	 * box on the desktop skin.
	 */
	public void paintComponent(Graphics g) {			
		if(!AppContext.isWebSkin()) {		
			super.paintComponent(g);
		}
		boolean displayBackToBrowse = m_BackToBrowseBtn != null && m_BackToBrowseBtn.isVisible();
		boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();
		
		Graphics2D g2d = (Graphics2D)g;
		
		int scanBoxX = 0;
		int scanBoxY = 0;
		int scanBoxX2 = getWidth();
		int scanBoxY2 = getHeight();
		// draw background image over the circ search panel
        if (backgroundImage != null && displayBackToBrowse) {
        	 int width = (int)imageBounds.getWidth();
        	 int height = (int)imageBounds.getHeight();        	
        	 int searchWidth = m_Target.getPreferredSize ().width + m_Search.getPreferredSize ().width + 4 ;
        	 int drawX = 0; 
        	 int sourceX = (int)imageBounds.getX(); 
        	
        	 //wrap the source offset into the image width
        	 while(sourceX > this.imageWidth) {
        		 sourceX -= imageWidth;
        	 }        	 
        	 int sourceY = (int)imageBounds.getY(); 
        	 int drawWidth = Math.min(imageWidth-sourceX, width);
        	 int drawHeight = Math.min(imageHeight-sourceY, height);
        	 
        	 int searchBoxHeight = m_Search.getPreferredSize ().height;
        	 // The image is drawn above and below the search box. For example, height 40 and box
        	 // height 24 give bands of 8 pixels.
        	 int partHeight = (drawHeight - searchBoxHeight)/2;
        	 
        	 while(drawX<width) {
        		 while(sourceX > this.imageWidth) {
            		 sourceX -= imageWidth;
            	 }      
        		 // Left to right, the back button comes first; right to left, it comes after the
        		 // search width.
        		 if((isLTR && drawX<this.m_BackToBrowseBtn.getWidth()) || (!isLTR && drawX>=searchWidth)) {             
	        		 //draw the background behind the back to browse button
	              	 drawWidth = this.m_BackToBrowseBtn.getWidth();
	              	 // When the slice runs past the image's right edge, the rest is taken from the
	              	 // image's left edge.
	              	 if(sourceX + m_BackToBrowseBtn.getWidth() > imageWidth) {
	               	  drawWidth = imageWidth - sourceX;
	               	  int remainingWidth = this.m_BackToBrowseBtn.getWidth() - drawWidth;
	               	  
	               	  //patch the right
	               	  g2d.drawImage(backgroundImage, drawX+drawWidth, 0, drawX+drawWidth+remainingWidth, drawHeight, 0, sourceY, 
		             		remainingWidth, sourceY+drawHeight, this);
	               	 } 
	                	 // refresh the background image at current drawX.
	                	g2d.drawImage(backgroundImage, drawX, 0, drawX+drawWidth, drawHeight, sourceX, sourceY, 
	              		sourceX+drawWidth, sourceY+drawHeight, this);
	                	sourceX+=this.m_BackToBrowseBtn.getWidth();
	                	drawX+=this.m_BackToBrowseBtn.getWidth();  
	                	continue;
        		 } 
        		 else if(!isLTR && m_campusListBox != null && m_campusListBox.isVisible()) {
        			 //patch the gap between the search panel and the campus list box
          			 drawWidth = 5;
           		   int tmpSourceX = sourceX + m_campusListBox.getWidth();
                 	 int tmpDrawX = drawX + m_campusListBox.getWidth();
                 	 
                     while(tmpSourceX > this.imageWidth) {
            		    tmpSourceX -= imageWidth;
                      }          
                	 // refresh the background image at current drawX.
                     if( tmpSourceX + drawWidth > imageWidth) {               	 
               	      drawWidth = imageWidth - tmpSourceX;
               	      int remainingWidth = 5 - drawWidth;
               	  
               	      //patch the right
               	      g2d.drawImage(backgroundImage, tmpDrawX+drawWidth, 0, tmpDrawX+drawWidth+remainingWidth, drawHeight, 0, sourceY, 
		             		remainingWidth, sourceY+drawHeight, this);
               	      }                     
                     g2d.drawImage(backgroundImage, tmpDrawX, 0, tmpDrawX+drawWidth, drawHeight, tmpSourceX, sourceY, 
		              				tmpSourceX+drawWidth, sourceY+drawHeight, this);                    
        		 }        		        		 
            	 drawWidth = searchWidth;      		             
  	        	 
            	 if(m_campusListBox != null && m_campusListBox.isVisible()) {
            		 drawWidth += m_campusListBox.getWidth();
            	 }        	 
            	 // A search slice that crosses the image edge is split the same way, with both
            	 // bands continuing from the image's left edge.
            	 if( sourceX + drawWidth > imageWidth) {
   	        		 int totalWidth = drawWidth;
   	        		 drawWidth = imageWidth - sourceX;
   	        		 int remainingWidth = totalWidth - drawWidth;
                   
   	        		 //patch left remainder
                    // within the search bar
   	                 g2d.drawImage(backgroundImage, drawX+drawWidth, 0, drawX+drawWidth+remainingWidth, partHeight, 0, sourceY, 
   		             		remainingWidth, sourceY+partHeight, this);                           
   	                 // The lower band starts 2 pixels below the search box.
   	                 g2d.drawImage(backgroundImage, drawX+drawWidth, partHeight+searchBoxHeight+2, drawX+drawWidth+remainingWidth, drawHeight, 0, sourceY+partHeight+searchBoxHeight+2, 
   	                		 remainingWidth, sourceY+drawHeight, this);  	      
	        		 }
	                
             	 // refresh the background image at current drawX.
               	g2d.drawImage(backgroundImage, drawX, 0, drawX+drawWidth, partHeight, sourceX, sourceY, 
            		sourceX+drawWidth, sourceY+partHeight, this);
            
               	g2d.drawImage(backgroundImage,drawX, partHeight+searchBoxHeight+2, drawX+drawWidth, drawHeight, sourceX, sourceY+partHeight+searchBoxHeight+2, 
         		 		 sourceX+drawWidth, sourceY+drawHeight, this);
                            
                // Left to right, the outline ends at the last pixel of the search area.
                if(isLTR) {
                	//the scan box bounds outline for desktop only
                    scanBoxX2 = m_BackToBrowseBtn.getWidth() + searchWidth - 1;                          
                }                         
                // patch remainder between search bar and campus list box 

                 if(isLTR && m_campusListBox != null && m_campusListBox.isVisible()) {
                 g2d.drawImage(backgroundImage, drawX+searchWidth, 0, drawX+searchWidth + 4, drawHeight, sourceX+searchWidth, sourceY, 
		              				sourceX+searchWidth+4, sourceY+drawHeight, this);
                 }
                 
                // The next slice starts after the search area plus the visible campus list.
                if(m_campusListBox != null && m_campusListBox.isVisible()) {                                 	
                	drawX += (searchWidth + m_campusListBox.getWidth());
                	sourceX += (searchWidth + m_campusListBox.getWidth());
                	if(!isLTR) {
                		//the scan box bounds outline for desktop only - campus list box
                		scanBoxX2 = drawX + 1;
                	}
                }
                else {                
                	drawX+= searchWidth;
                	sourceX+= searchWidth;
                	if(!isLTR) {               		
                		//the scan box bounds outline for desktop only
                		scanBoxX2 = getWidth() - m_BackToBrowseBtn.getWidth() - 2;
                	}
                }
        	 }    
        	 if(isLTR) {        		 
        		 //the scan box bounds outline for desktop only
        		 scanBoxX = m_BackToBrowseBtn.getWidth();        		 
        	 }
        	 else {        
        		scanBoxX = 0;
        		if(m_campusListBox != null && m_campusListBox.isVisible()) {        		
        			scanBoxX = this.getWidth() - searchWidth + 1;        			
        		}
        	 }
        	 //the scan box bounds outline for desktop only
        	 scanBoxY = partHeight - 1; 
        	 scanBoxY2 = this.getHeight() - (partHeight - 1);
        }
     
        
        if(!isLTR) {
        	//the scan box bounds outline for desktop only
        	//back to browse change
        	scanBoxX -= m_BackToBrowseBtn.getWidth();
        }
       
       // The top edge uses the border color and the side edge a lighter shade from
       // SierraGUIUtils.lighter. The side line is on the left edge of the scan box left to right,
       // and 2 pixels past its right edge right to left.
       if(!AppContext.isWebSkin()) {               
    	  //here we redraw the border for the search panel
           Color borderColor = SierraColor.SEARCH_PANEL_INNER_BORDER;
           if(isLTR) {               
        	   g2d.setColor(borderColor);
               //draw above back to browse button
               g2d.drawLine(scanBoxX, scanBoxY, scanBoxX2, scanBoxY );
               // draw to the right of back to browse button
               borderColor = SierraGUIUtils.lighter(borderColor, .8);
               
               g2d.setColor(borderColor);
               g2d.drawLine(scanBoxX, scanBoxY+1, scanBoxX, scanBoxY2);            
           }
           else {                      
               g2d.setColor(borderColor);
               //draw above back to browse button
               g2d.drawLine(scanBoxX, scanBoxY, scanBoxX2, scanBoxY );
               // draw to the right of back to browse button
               borderColor = SierraGUIUtils.lighter(borderColor, .8);
               
               g2d.setColor(borderColor);
               g2d.drawLine(scanBoxX2+2, scanBoxY, scanBoxX2+2, scanBoxY2);              
           }
       }  
	}
	
	/**
	 * Stores the image together with its full size, which paintComponent uses to wrap source
	 * offsets.
	 */
	public void setBackgroundImage(Image image, int width, int height) {
        this.backgroundImage = image;
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /**
     * The rectangle gives the image offset that lines up with this panel's place on screen.
     */
    public void setBackgroundBounds(Rectangle searchPanelBounds) {
        imageBounds = searchPanelBounds;
    }
    
    public SierraToolbarButton getBackToBrowseBtn() {
		return m_BackToBrowseBtn;
	}

	public void setIsRestorePatron(boolean isRestorePatron) {
		m_isRestorePatron = isRestorePatron;
	}
}
