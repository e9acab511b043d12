/*
 * Builds a Swing panel where staff pick a hold type and a location, then view or clear expired
 * holds and holdshelf items through the shared milcircprotocol. The View and Clear buttons run
 * doViewHolds and doClearHolds. Each sets view or clear mode, resolves the choice and location in
 * getLimits, then calls drawPanel, whose loadTable fills the table and the count fields from the
 * returned Hashtable. loadSummaryPanel and doPrintReport turn those counts and rows into text.
 * pack must run once before the panel is shown, because it builds the layout that resetButtons and
 * the location editor depend on. The Close actions run performCloseRoutine, which asks before
 * dropping cleared results that were never printed.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.SimplePrintable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultCaret;

/**
 * A circulation table panel that handles its own button, radio and menu actions and listens to its
 * table's row selection.
 */
class milholdclearpanel extends milcirctablepanel 
	implements ActionListener,
				ListSelectionListener
{
	//View
	private static final int VIEW_DETAIL = 0;
	/**
	 * VIEW_DETAIL above and this value are matched against popup event ids in popupAction; pack
	 * attaches only VIEW_DETAIL to a menu item.
	 */
	private static final int VIEW_SUMMARY = 1;
	//Results
	private static final int HOLD_CLEARED = 1;
	/**
	 * These result codes, with HOLD_CLEARED, are parsed from each row's "_result" column; getLabel
	 * picks field labels and getTypeTitle picks report section titles by them.
	 */
	private static final int CLEARED_FROM_SHELF = 2;
	private static final int NEW_PATRON = 3;
	private static final int IN_TRANSIT = 4;
	
	private static final int CHECKIN_ITEM = 8;
	private static final int HOLD_EXPIRED = 9;
	private static final int PICKUP_TIME_EXPIRED = 10;
	
	//types
	private static final String TYPE_BOTHKINDS = "b";
	/**
	 * The one-letter type codes are sent to the protocol as the clear choice; getLimits maps the
	 * selected radio button to one of them.
	 */
	private static final String TYPE_EXPRDONLY = "x";
	private static final String TYPE_SHELFONLY = "s";
	private static final String TYPE_INNREACH = "r";
	private static final String TYPE_ILL = "i";
	private static final String TYPE_NCIP = "n";
	//portloca
	private static final String PORTLOCA = "portloca";
	//portal
	private static boolean m_bPubClrHoldshelf = 
		EOFactory.getEOBoolean("pub_clr_holdshelf", false);
	//NCIP holdshelf is available only with both options on
	private static final boolean m_bHasNCIPHoldShelf = 
		EOFactory.getEOBoolean("has_nciprelais", false) &&
		EOFactory.getEOBoolean("dp_hasncipmode", false);

	/**
	 * Reassigned by getLimits on every view or clear, and read afterwards by the summary, the
	 * report, doClearData and getTypeTitle to decide what to show.
	 */
	private String m_ClearChoice = TYPE_BOTHKINDS;

	private JButton m_btViewHolds;
	private JButton m_btClearHolds;
	private JButton m_btHoldDetail;
	
	private JRadioButton m_BothHoldsRBtn;
	private JRadioButton m_ExprHoldsRBtn;;
	private JRadioButton m_HoldShelfRBtn;
	private JRadioButton m_INNReachRBtn;
	private JRadioButton m_ILLRBtn;
	private JRadioButton m_NCIPRBtn;
	private JRadioButton m_AllLocRBtn;
	private JRadioButton m_SelLocRBtn;
	/**
	 * Stays null when the portloca list type is null or "a", so every use of this button checks
	 * for null first.
	 */
	private JRadioButton m_PorLocRBtn; 

	private JLabel m_SummaryLabel;
	private JTextArea m_SummaryTextArea;
	
	private iiimenuitem m_ViewDetail;
	
	//toolbar button icon
	private iiiaction m_PrintReportActn;
	private iiiaction m_ViewActn;
	private iiiaction m_ClearActn;
	
	/**
	 * Taken from the "errlist" entry of the last response; shown in the summary and the report
	 * only after a clear, never in view mode.
	 */
	private Vector m_vErrors;
	private JScrollPane scrollPane;
	private iiipanel m_SummaryPanel;
	private iiipanel m_DetailPanel;
	private final iiipanel currApp =
	        AppContext.getAppContext().getMainPanel();
	
	/**
	 * Location limit from getLimits: "" for all locations, PORTLOCA for the portal location, or a
	 * chosen location code.
	 */
	private String m_LimitedLoc;
	private String m_sTimeStamp;
	private String m_sMessage;
	/**
	 * Derived in loadTable as m_nOffHoldShelf + m_nCheckedIn + m_nInTransit; for example 3 + 1 + 2
	 * gives 6 items to be removed from the holdshelf.
	 */
	private int m_nItemRemoved;
	private int m_nToNewPatron;
	private int m_nCheckedIn;
	private int m_nInTransit;
	private int m_nBusyCount;
	private int m_nInHoldShelf;
	private int m_nExpiredHoldCount;
	private int m_nOffHoldShelf;
	private portloca m_Portloca;
	private LocationEditor m_Branches;
	
	/**
	 * Guards pack so the layout, popup menu and split pane are built only once.
	 */
	private boolean m_bInit = false;
	/**
	 * Set from the printer's result in doPrintReport and reset by each clear; with
	 * m_bClearWithoutPrint it decides whether discarding cleared rows needs a confirmation.
	 */
	private boolean m_bReportPrinted = false;
	/**
	 * Set once the user agrees to drop unprinted cleared results, so the same results do not
	 * prompt twice.
	 */
	private boolean m_bClearWithoutPrint = false;
	
	/** indicate it's view mode (true)
	 * or clear mode (false)
	 */
	private boolean m_bViewMode = false;
	
	/** the hold type radio button selected last
	 */
	private Object m_CurrentButton = null;
	/**
	 * Set to the Clear button when a clear runs and nulled by resetButtons; the View handler uses
	 * it to tell that the table holds cleared results.
	 */
	private Object m_PreviousButton = null;
	
	//for detail view and print as well
	private final String[] m_Types = {
		"pname",
		"_patron",
		"_phone",
		"title",
		"callno",
		"barcode",
		"_holddate",
		"_expireddate",
		"_holdshelf",
		"_intransit",
		"_pickup",
		"_status"};

	public static milstring m_String = milstring.getInstance();
	public static final String CLOSE = "HOLDCLEAR_CLOSE";
	
	protected EventListenerList listeners
		= new EventListenerList();
	
    // right click popup menu, to view the detail of a single item.
    private iiipopupmenu m_PopupMenu = null;
    /**
     * Fixed at construction. In DCB mode the panel shows only the three buttons, getLimits forces
     * the INN-Reach choice, and m_Branches is never created, which is why its uses are guarded by
     * this flag.
     */
    private boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
	/**
	 * One protocol instance shared by all instances of the panel; loadTable and the portloca
	 * lookup both go through it.
	 */
	public static milcircprotocol m_Protocol = new milcircprotocol();
	public milholdclearpanel()
	{
		super();
		// Only the buttons and the selection listener are set up here; the layout waits for pack.
		m_sPanelName = "HoldClearPanel";
		
		//buttons
		createButtons();
		
		// Selection changes drive valueChanged, which enables Hold Detail only while a row is
		// selected.
		m_Table.getSelectionModel().addListSelectionListener(this);
	}
	
	/**
	 * the client of milholdclearpanel can control
	 * the visibility of the tab by the return
	 * value, which is tabpanel.UNDEFINED.
	 *
	 * @return - tabpanel.UNDEFINED
	 */
	public tabpanel.Name getTabName()
	{
		return tabpanel.UNDEFINED;
	}
	
	public void createButtons()
	{
		m_btViewHolds =
			computil.getJButton("Vie&w");
		// resetButtons restores the same two labels, so a change to one label should be made in
		// both places.
		m_btClearHolds =
			computil.getJButton(m_bDCBMode ? "&Display" : "&Clear");
		m_btHoldDetail =
			computil.getJButton("Hold De&tail");
		
		m_btViewHolds.addActionListener(this);
		m_btClearHolds.addActionListener(this);
		m_btHoldDetail.addActionListener(this);
		
		// The hold type radio buttons get their listeners here, but the location buttons get
		// theirs in createButtonPanel, and only in the non-DCB layout.
		m_BothHoldsRBtn = new JRadioButton(m_String.getString("Expired holds and holdshelf"));
		m_BothHoldsRBtn.addActionListener(this);
		
		m_ExprHoldsRBtn = new JRadioButton(m_String.getString("Expired holds"));
		m_ExprHoldsRBtn.addActionListener(this);
		
		m_HoldShelfRBtn = new JRadioButton(m_String.getString("Holdshelf"));
		m_HoldShelfRBtn.addActionListener(this);
		
		m_INNReachRBtn = new JRadioButton(m_String.getString("INN-Reach Holdshelf"));
		m_INNReachRBtn.addActionListener(this);
		
		m_ILLRBtn = new JRadioButton(m_String.getString("ILL Holdshelf"));
		m_ILLRBtn.addActionListener(this);
		
		// The label prefix comes from the ncip_title option, defaulting to "DCB".
		m_NCIPRBtn= new JRadioButton(
			m_String.getString(EOFactory.getEOString("ncip_title", "DCB") + " Holdshelf"));
		m_NCIPRBtn.addActionListener(this);
		
		m_AllLocRBtn = new JRadioButton(m_String.getString("All locations"));
		
		m_SelLocRBtn = new JRadioButton(m_String.getString("Select location"));
		
		//init portloca; the button exists only when the list type is not "a"
		m_PorLocRBtn = null;
		// The portloca list type decides whether the portal location button exists at all.
		m_Portloca = new portloca(m_Protocol);
        String sType = m_Portloca.getListType();
        if (sType != null && !sType.equals("a")) {
            m_PorLocRBtn = new JRadioButton(m_Portloca.getDesc());
        }			
	}
	
	public int getItemCount()
	{
		// requestFocus uses this count to choose between the table and the View button.
		return getRowCount();
	}
	
	//update table data and appearance
	public void drawPanel()
	{
		// loadTable may show a message dialog, so the busy cursor covers the server call and that
		// dialog.
		busyCursor();
    	loadTable();    	
		unbusyCursor();

		m_Table.setVisible(true);
		m_Table.setEnabled(true);
		scrollPane.setVisible(true);
		scrollPane.setEnabled(true);
		
        // Hold Detail stays off after a reload until valueChanged sees a selected row.
        m_btHoldDetail.setEnabled(false);
        if ( m_ClearActn != null ) {
	        m_btClearHolds.setEnabled(true);
        } else {
        	m_btClearHolds.setEnabled(false);
        }
        if ( m_ViewActn != null ) {
	        m_btViewHolds.setEnabled(true);
        } else {
        	m_btViewHolds.setEnabled(false);
        }
        
        // loadTable left a server message, so the controls return to their defaults; the Close
        // actions are still re-enabled below so the user can leave.
        if (m_sMessage != null && m_sMessage.length() != 0) //err
        {
        	resetButtons();
        }
        else
        {
        	if (m_PrintReportActn != null) {
            // Printing is allowed when there are rows, when the choice includes the holdshelf
            // (whose counts always print), or when errors exist; expired-only with no rows and no
            // errors stays disabled.
            m_PrintReportActn.setEnabled(m_Table.getRowCount() > 0 ||
            	m_ClearChoice != TYPE_EXPRDONLY ||
            		(m_vErrors != null && m_vErrors.size() > 0));
        	}
        }
        
		if (m_ClearActn != null) {
			m_ClearActn.setEnabled(true);
		}
		if (m_ViewActn != null) {
			m_ViewActn.setEnabled(true); 
		}
	}

    /** loads the EO's hash data into the table
     */
    public synchronized void loadTable() {
    	// Old rows go first, so a failed call leaves an empty table rather than stale data.
    	clearTable();
    	
        Hashtable ht;
        // Both calls take the same choice and location; only the mode decides whether the server
        // lists the holds or actually clears them.
        if (m_bViewMode) {
        	//view
			ht = m_Protocol.viewExpiredHolds(
				m_ClearChoice, m_LimitedLoc);
        } else {
        	//clear
        	ht = m_Protocol.clearExpiredHolds(
				m_ClearChoice, m_LimitedLoc);
        }
    	// Counters start at zero on every load, so an error response leaves them at zero in the
    	// summary.
    	m_nInHoldShelf = 0;
    	m_nOffHoldShelf = 0;
        m_nCheckedIn = 0;
        m_nToNewPatron = 0;
        m_nInTransit = 0;
        m_nBusyCount = 0;
        m_nItemRemoved = 0;
        
        // The message is read even for an error status; callers treat a non-empty message as a
        // failure and skip the summary.
        m_sMessage = (ht != null) ? (String)ht.get("message") : null;
        
        String status;
        // Rows, counts, timestamp and errors are taken only when the status is not "error".
        if (ht != null && !(status = ((String)ht.get("status"))
        		).equals("error"))
        {
	        m_Table.updateModel(ht);
	        
	        // Each count is parsed on its own; Integer.parseInt throws NumberFormatException for a
	        // missing (null) or malformed value, which leaves that counter at zero without
	        // affecting the others.
	        try {
	            String sInHoldShelf = ((String)ht.get("hshelfcount"));
	            m_nInHoldShelf = Integer.parseInt(sInHoldShelf);
	        } catch (NumberFormatException e) {}

	        try {
	            String sItemRemoved = ((String)ht.get("xshelfcount"));
	            m_nOffHoldShelf = Integer.parseInt(sItemRemoved);
	        } catch (NumberFormatException e) {}

	        try {
	            String sCheckedIn = ((String)ht.get("checkincount"));
	            m_nCheckedIn = Integer.parseInt(sCheckedIn);
	        } catch (NumberFormatException e) {}

	        try {
	            String sToNewPatron = ((String)ht.get("newptncount"));
	            m_nToNewPatron = Integer.parseInt(sToNewPatron);
	        } catch (NumberFormatException e) {}

	        try {
	            String sInTransit = ((String)ht.get("intrancount"));
	            m_nInTransit = Integer.parseInt(sInTransit);
	        } catch (NumberFormatException e) {}

	        try {
	            String sBusyCount = ((String)ht.get("busycount"));
	            m_nBusyCount = Integer.parseInt(sBusyCount);
	        } catch (NumberFormatException e) {}
	        
	        try {
	            String sExpiredHoldCount = ((String)ht.get("expiredholdcount"));
	            m_nExpiredHoldCount = Integer.parseInt(sExpiredHoldCount);
	        } catch (NumberFormatException e) {
		        	m_nExpiredHoldCount = 0;
		        }
	        
	        // For example 3 off the holdshelf, 1 to check in and 2 in transit give 6 items to
	        // remove.
	        m_nItemRemoved = m_nOffHoldShelf+m_nCheckedIn+m_nInTransit;
	        
	        // The timestamp is appended to the summary label and to most report section titles.
	        m_sTimeStamp = (String)ht.get("timestamp");
	        m_vErrors = (Vector)ht.get("errlist");
        }

        // The message is shown after the counts are stored; callers check m_sMessage again to
        // decide what to do next.
        if (m_sMessage != null && m_sMessage.length() != 0) //err
        {
            milmsgbox mb = new milmsgbox();
            mb.addMessage(m_String.getString(m_sMessage));
            mb.showDialog(this);
            
        	return;
        }
    }

    public void requestFocus() {
        // Focus goes to the table when it has rows, otherwise to View so the user can start a
        // search.
        if (getItemCount() > 0) m_Table.requestFocus();
        else m_btViewHolds.requestFocus();
    }

    private iiipanel createButtonPanel() {
        iiipanel buttonsPanel = new iiipanel(new GridBagLayout());
        // DCB mode shows only the button row, with no hold type or location choices.
        if(m_bDCBMode){
            // DCB
            JPanel bottom = new JPanel();
            bottom.add(m_btViewHolds);
            bottom.add(m_btClearHolds);
            bottom.add(m_btHoldDetail);
            buttonsPanel.add(bottom, new iiigbc(0,1,2,1,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE));
            
        }else{
            
            // 1st row panel
            // holds: expired holds/holdshelf/innreach/ill
            ButtonGroup optionBG = new ButtonGroup();
            JPanel optionMain = new JPanel(new GridBagLayout());
            optionMain.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            m_BothHoldsRBtn.setSelected(true);
            optionBG.add(m_BothHoldsRBtn);
            optionMain.add(m_BothHoldsRBtn, new iiigbc(0,0));
            optionBG.add(m_ExprHoldsRBtn);
            optionMain.add(m_ExprHoldsRBtn, new iiigbc(0,1));
            optionBG.add(m_HoldShelfRBtn);
            optionMain.add(m_HoldShelfRBtn, new iiigbc(0,2));
            JPanel optionIrIll = new JPanel(new GridBagLayout());
            optionIrIll.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            // The INN-Reach, ILL and NCIP buttons join the group only when enabled; unused ones
            // still exist, so resetButtons can deselect them.
            if (AppContext.isINNReachable()) {
                optionBG.add(m_INNReachRBtn);
                optionIrIll.add(m_INNReachRBtn, new iiigbc(0,0));
            }
            if (AppContext.isILL()) {
                optionBG.add(m_ILLRBtn);
                optionIrIll.add(m_ILLRBtn, new iiigbc(0,1));
            }
            if (m_bHasNCIPHoldShelf) {
                optionBG.add(m_NCIPRBtn);
                optionIrIll.add(m_NCIPRBtn, new iiigbc(0,2));
            }
            JPanel optionPnl = new JPanel(new GridBagLayout());
            optionPnl.setBorder(BorderFactory.createTitledBorder(m_String.getString("Holds")));
            optionPnl.add(optionMain, new iiigbc(0,0));
            // The second option row is added only when at least one of its buttons was added.
            if (AppContext.isINNReachable() || AppContext.isILL() || m_bHasNCIPHoldShelf)
                optionPnl.add(optionIrIll, new iiigbc(0,1));
            
            // location: portlaoc/all locations/select location
            ButtonGroup locBG = new ButtonGroup();
            JPanel locPnl = new JPanel(new GridBagLayout());
            // When a portal location exists it is selected first, so adding the already selected
            // All locations button to the group deselects it; ButtonGroup keeps the first
            // selection. Without a portal button, All locations stays selected.
            if (m_PorLocRBtn != null) {
                m_PorLocRBtn.setSelected(true);
                locBG.add(m_PorLocRBtn);
                locPnl.add(m_PorLocRBtn, new iiigbc(0,0));
                m_PorLocRBtn.addActionListener(this);
            }
            m_AllLocRBtn.setSelected(true);
            m_AllLocRBtn.addActionListener(this);
            locBG.add(m_AllLocRBtn);
            locPnl.add(m_AllLocRBtn, new iiigbc(0,1));
            locBG.add(m_SelLocRBtn);
            m_SelLocRBtn.addActionListener(this);
            
            
            // The location editor starts at "none" and disabled; choosing Select location enables
            // it.
            m_Branches = new LocationEditor(true);
            m_Branches.startPanel();
            m_Branches.setLocationCode("none");
            m_Branches.setEnabled(false);
            JPanel p = new JPanel(new GridBagLayout());
            p.add(m_SelLocRBtn, new iiigbc(0,0,1,1,0.0,1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE));
            p.add(m_Branches, new iiigbc(1,0,1,1,1.0,1.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL));
            locPnl.add(p, new iiigbc(0,2));
            locPnl.setBorder(BorderFactory.createTitledBorder(m_String.getString("Location")));
            
            
            // public holdshelf clearing restricts the choices
            if (m_bPubClrHoldshelf) {
                m_ExprHoldsRBtn.setEnabled(false);
                m_HoldShelfRBtn.setEnabled(false);
                m_AllLocRBtn.setEnabled(false);
                m_SelLocRBtn.setEnabled(false);
                if(!m_bDCBMode){
                    m_Branches.setEnabled(false);
                }
            }
            
            JPanel bottom = new JPanel();
            bottom.add(m_btViewHolds);
            bottom.add(m_btClearHolds);
            bottom.add(m_btHoldDetail);
            
            // The hold and location panels split the width equally, and the button row spans both
            // columns below them.
            buttonsPanel.add(optionPnl, new iiigbc(0,0,1,1,0.5,0.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH));
            buttonsPanel.add(locPnl, new iiigbc(1,0,1,1,0.5,0.0,
                    GridBagConstraints.NORTHEAST,
                    GridBagConstraints.BOTH));
            buttonsPanel.add(bottom, new iiigbc(0,1,2,1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.NONE));
        }
        return buttonsPanel;
    }
	
    /** resets all buttons to default positions.
     */
    public void resetButtons() {
    	// With no previous Clear recorded, the next View does not ask about unprinted cleared
    	// data.
    	m_PreviousButton = null;
        computil.changeJButton(m_btViewHolds, "Vie&w");
        computil.changeJButton(m_btClearHolds, m_bDCBMode ? "&Display" : "&Clear");

        m_btViewHolds.setEnabled(true);
        m_btClearHolds.setEnabled(true);
        
        m_btHoldDetail.setEnabled(false);
        if ( m_PrintReportActn != null ) {
	        m_PrintReportActn.setEnabled(false);
		}
        if ( m_ClearActn != null ) {
	        m_ClearActn.setEnabled(false);
		}
        if ( m_ViewActn != null ) {
	        m_ViewActn.setEnabled(false);
		}
        
        // Returning m_CurrentButton to the both-kinds button means a later INN-Reach, ILL or NCIP
        // pick counts as a type change and runs the close routine.
        m_BothHoldsRBtn.setSelected(true);
        m_CurrentButton = m_BothHoldsRBtn;
        m_INNReachRBtn.setSelected(false);
        m_ILLRBtn.setSelected(false);
        m_NCIPRBtn.setSelected(false);
        
        if(!m_bDCBMode){
            m_Branches.setEnabled(false);
        }
        
        // The portal location is preferred; otherwise All locations is selected and enabled only
        // without public holdshelf clearing.
        if (m_PorLocRBtn != null) {
            m_PorLocRBtn.setSelected(true);
        } else {
            m_AllLocRBtn.setEnabled(!m_bPubClrHoldshelf);
            m_AllLocRBtn.setSelected(true);
        }
    }

	/**
	 * Creates the panel and the table.
	 */
	public void pack()
	{
    	// Runs once; the flag is set at the end, after the whole layout exists.
    	if (!m_bInit) {
			// This panel receives model changes through the listener interface it inherits.
			m_Table.getModel().addTableModelListener(this);
			
			setLayout(new BorderLayout());
			
			//buttons
			add(createButtonPanel(), BorderLayout.NORTH);
	
	        m_ViewDetail = new iiimenuitem(m_String.getString("View Detail"), VIEW_DETAIL);
	
	        m_PopupMenu = new iiipopupmenu();
	
	        m_PopupMenu.addMenuItem(m_ViewDetail);
	
	        // Right clicks on the table open the menu; popupAction gets the chosen item's id.
	        m_PopupMenu.addPopupComponent(m_Table);
	        m_PopupMenu.addPopupListener(this);
			
			initSummaryPanel();
			
			//table panel
			scrollPane = new JScrollPane(m_Table);
			scrollPane.setBackground(getBackground());
			//center panel
			iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
				false,
				m_SummaryPanel,
				scrollPane);
			splitPane.setOneTouchExpandable(false);
		    //the extra 0.5 weigh = half of the remaining space will go to the bigger component
			splitPane.resetToPreferredSizes();
			splitPane.setResizeWeight(0.5);
	
			//splitpane
			add(splitPane, BorderLayout.CENTER);
	      
	        resetButtons();

			m_bInit = true;
    	}
	}
	
	private String getLimits() {
    	// Besides returning the location, this sets m_ClearChoice as a side effect; DCB mode
    	// always uses the INN-Reach choice whatever is selected.
    	if ( m_bDCBMode ) {
    		m_ClearChoice = TYPE_INNREACH;
    	}	
		else if (m_BothHoldsRBtn.isSelected()) {
			m_ClearChoice = TYPE_BOTHKINDS;
		}else if (m_ExprHoldsRBtn.isSelected()) {
			m_ClearChoice = TYPE_EXPRDONLY;
		}else if (m_HoldShelfRBtn.isSelected()) {
			m_ClearChoice = TYPE_SHELFONLY;
		}else if (m_INNReachRBtn.isSelected()) {
			m_ClearChoice = TYPE_INNREACH;
		}else if(m_ILLRBtn.isSelected()) {
			m_ClearChoice = TYPE_ILL;
		}else if(m_NCIPRBtn.isSelected())  {
			m_ClearChoice = TYPE_NCIP;
		}	
    	
		// Returns null when Select location has no code, which makes the callers abort; PORTLOCA
		// for the portal button; and "" for all locations.
		if (m_SelLocRBtn.isSelected()) {
    		String loc = m_bDCBMode ? "" : m_Branches.getLocationCode();
      		if (loc == null || loc.length() == 0) return null;
      		return loc;
      	} else if (m_PorLocRBtn != null && m_PorLocRBtn.isSelected()) {
      		return PORTLOCA;
      	} else return ""; // all locations
	}

    //coltype is the pre-appended (to column name) string added while
    //looking for data
	private String getTableData(String coltype, int row) {
		// coltype is a column key such as "_result" or one of m_Types; the value comes back as a
		// String.
		miltablemodel tm = m_Table.getTableModel();
		return(String)tm.getValueAt(row, coltype);
	}
	
	private void initSummaryPanel() {
		// Built lazily and only once; clearSummaryPanel and loadSummaryPanel assume the label and
		// text area exist.
		if (m_SummaryPanel == null) {
			m_SummaryPanel = new iiipanel();
			m_SummaryPanel.setLayout(new BorderLayout());
			
			// With replaceSelection doing nothing, key presses and mnemonics cannot insert text
			// into the read-only summary.
			m_SummaryTextArea = new JTextArea() {
				//disable mnemonic
				public void replaceSelection(String content) {}
			};
			//disable text scrolling upon text selection for this component
			m_SummaryTextArea.setCaret(new DefaultCaret(){
				public void adjustVisibility(Rectangle r) {} //do nothing so --autoscroll is not triggered
			});
			m_SummaryTextArea.setEditable(false);
			m_SummaryTextArea.setLineWrap(true);
			m_SummaryTextArea.setWrapStyleWord(true);
			JScrollPane p = new JScrollPane(m_SummaryTextArea);
			Dimension d = p.getPreferredSize();
			// Only the height is fixed, at 100 pixels, keeping the summary short above the table.
			d.height = 100;
			p.setPreferredSize(d);
			
			m_SummaryLabel = new JLabel(m_String.getString("SUMMARY"));
			
			m_SummaryPanel.add(m_SummaryLabel, BorderLayout.NORTH);
			m_SummaryPanel.add(p, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Restores the plain heading and empties the text, leaving the timestamp out.
	 */
	public void clearSummaryPanel() {
		m_SummaryLabel.setText(m_String.getString("SUMMARY"));
		m_SummaryTextArea.setText("");
		revalidate();
	}
	
	private void loadSummaryPanel(){
		
		int vsize=0;
	 	int total_items_on_holdshelf = 0;
	 	String summaryText = "";

        // The check-in line appears only when isBibpage is true, in both this summary and the
        // report.
        boolean bibpage = milholdqueue.isBibpage();

		m_SummaryLabel.setText(m_String.getString(
			m_bViewMode ? "SUMMARY OF CLEARABLE HOLDS"
				: "SUMMARY OF CLEARED HOLDS") + "     " + m_sTimeStamp);
		
		// INN-Reach, ILL and NCIP get a short two-line form; the expired-only choice gets no
		// holdshelf block at all.
		if (m_ClearChoice.equals(TYPE_INNREACH) || 
				m_ClearChoice.equals(TYPE_ILL) ||
				m_ClearChoice.equals(TYPE_NCIP) ){
			summaryText = m_String.getString(
					"Expired holds for books on holdshelf:") + "\n";
     
			summaryText += "       " + m_nItemRemoved + " " + m_String.getString(
				"item(s) awaiting removal from holdshelf") + "\n";
     
			total_items_on_holdshelf = m_nInHoldShelf;
			
			summaryText += m_String.getString("Total items on holdshelf: ")
							+ total_items_on_holdshelf;
			
		} else if (!m_ClearChoice.equals(TYPE_EXPRDONLY)) {
	        // "both" or "holdshelf"
	        summaryText = m_String.getString(
	        		"Expired holds for items on holdshelf:") + "\n";
	 
			// For example, in view mode with off-shelf 3, check-in 1, in-transit 2, next patron 4
			// and 20 on the shelf, this reads 6 to remove, 3 to reshelve, 1 to check in, 2 moved
			// in transit, 4 moved at the same location, total 20.
			summaryText += "       " + m_nItemRemoved + " " + m_String.getString(
				"to be removed from holdshelf entirely") + "\n";
	 
			summaryText += "            " + m_nOffHoldShelf + " " + m_String.getString(
				"to be reshelved or set in-transit") + "\n";
			
            if (bibpage) {
	            summaryText += "            " + m_nCheckedIn + " " + m_String.getString(
		    	        "to be checked in to activate next hold") + "\n";
            }

			summaryText += "            " + m_nInTransit + " " + m_String.getString(
				m_bViewMode
					? "to be moved to next patron in hold queue and set in-transit"
					: "moved to next patron in hold queue and set in-transit") + "\n";
     
			summaryText += "       " + m_nToNewPatron + " " + m_String.getString(
				m_bViewMode
					? "to be moved to next patron in hold queue at same location"
					: "moved to next patron in hold queue at same location") + "\n";
			total_items_on_holdshelf = m_nInHoldShelf;
			
			summaryText += m_String.getString("Total items on holdshelf: ")
							+ total_items_on_holdshelf;

     }
	 
	 // Added for any choice whenever the server reported expired holds for items not on the
	 // holdshelf.
	 if (m_nExpiredHoldCount > 0) {
	 	summaryText += "\n" + m_String.getString(
    	 		"Expired holds for items not on holdshelf: ") + m_nExpiredHoldCount + "\n";
	 }
	 
     // After a clear, errors start the text when nothing precedes them, otherwise they follow a
     // blank line.
     if (m_bViewMode == false && m_vErrors != null && (vsize = m_vErrors.size()) > 0) {
	         if (summaryText.equals("")) summaryText = m_String.getString("Failed to clear some holds because:") + "\n";
             else summaryText += "\n\n" + m_String.getString("Failed to clear some holds because:") + "\n";
     
              for (int i = 0;i < vsize;i++)
              {
                  summaryText += "       " + (String)m_vErrors.elementAt(i) + "\n";
              }
 
             summaryText += m_String.getString("Please try again later");
     }else if ((m_Table.getRowCount() == 0) && m_ClearChoice.equals(TYPE_EXPRDONLY) ){
         summaryText = m_String.getString((m_bViewMode ? "No expired holds to view" : "No expired holds to clear"));
     }
     
     
     m_SummaryTextArea.setText(summaryText); //add to summary txtarea
     
	 revalidate();
	}
	
	private boolean performCloseRoutine()
	{
		//show reminder to user if report was not printed out
        if (doClearData() == false) return false;

			clearTable();
			clearSummaryPanel();

        // The buttons and location choices come back as a fresh search expects, honoring the
        // public holdshelf restriction.
        m_btViewHolds.setEnabled(true);
        m_btClearHolds.setVisible(true);
        m_btClearHolds.setEnabled(true);
        if (m_PorLocRBtn != null) m_PorLocRBtn.setEnabled(true);
        m_AllLocRBtn.setEnabled(!m_bPubClrHoldshelf);
        if(!m_bDCBMode){
            if(m_bPubClrHoldshelf) m_Branches.setEnabled(false);
        }
        
        return true;
	}
	
	/**
	 * Setup menu & toolbar buttons.
	 * @param actionMgr
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		/**
		 * Initialize toolbar button icon.
		 */
        if (m_PrintReportActn == null) {
			// Created once and added to the File menu on every call; it starts disabled until
			// drawPanel enables it.
			m_PrintReportActn = new iiiaction("PrintTable",
				"&Print Report (Standard Printer)", 
				"Print",
				"Print Report (Standard Printer)",
				"print.png") {
		        public void actionPerformed(ActionEvent e) {
		            doPrintReport();
		        }
		    };
			// Ctrl+P prints the report.
			m_PrintReportActn.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        }
		actionMgr.add(iiiactionmanager.FILE_MENU, 
			m_PrintReportActn,
			true);
		m_PrintReportActn.setEnabled(false);

		if (m_ClearActn == null) {
			// Both Close actions run the close routine and then resetButtons, which disables them
			// again until the next view or clear; both are bound to Alt+Q.
			m_ClearActn = new iiiaction(CLOSE, 
					"&Close", "Close", "Close", "close_file.png")
			{
		        public void actionPerformed(ActionEvent e) {
			        if (performCloseRoutine() == false) {
			        	return;
			        }
			        resetButtons();
		        }
            };
			m_ClearActn.putValue(Action.ACCELERATOR_KEY,
			    KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, 
			m_ClearActn, true);
		m_ClearActn.setEnabled(false);
		if (m_ViewActn == null) {
			 
			 m_ViewActn = new iiiaction(CLOSE, 
					"&Close", "Close", "Close", "close_file.png")
			 {
		        public void actionPerformed(ActionEvent e) {
			        if (performCloseRoutine() == false) {
			        	return;
			        }
			            resetButtons();
		        }
            };
			  
			m_ViewActn.putValue(Action.ACCELERATOR_KEY,
			   KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, 
			m_ViewActn, true);
		
		 m_ViewActn.setEnabled(false);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
        if (m_PrintReportActn != null) {
        	// The print action is removed by its id "PrintTable"; the Close actions are removed by
        	// object.
        	actionMgr.remove("PrintTable");
        }
		if ( m_ClearActn != null ) {
	        actionMgr.remove(m_ClearActn);
		}
		if ( m_ViewActn != null ) {
	        actionMgr.remove(m_ViewActn);
		}
			
	}
	
	private String getLabel(int nClearType,
		String sDataType)
	{
		// The label depends on the row's result code; null means the field is left out. For
		// example "_patron" gives "TO PATRON:" for NEW_PATRON but null for HOLD_CLEARED.
		if (sDataType.equals("pname"))
		{
			if (nClearType == NEW_PATRON) {
				return m_String.getString("FROM PATRON:");
			} else if (nClearType == IN_TRANSIT) {
				return m_String.getString("OLD PATRON:");
			} else {
			    return m_String.getString("PATRON:");
			}
		}
		else if (sDataType.equals("_patron"))
		{
			if (nClearType == NEW_PATRON) {
			    return m_String.getString("TO PATRON:");
			} else if (nClearType == IN_TRANSIT) {
				return m_String.getString("NEW PATRON:");
			}
		}
		else if (sDataType.equals("_phone"))
		{
			if (nClearType == NEW_PATRON) {
				return m_String.getString("PHONE:");
			}
		}
		else if (sDataType.equals("title"))
			return m_String.getString("TITLE:");
		else if (sDataType.equals("callno"))
			return m_String.getString("CALL NO:");
		else if (sDataType.equals("barcode"))
			return m_String.getString("BARCODE:");
		else if (sDataType.equals("_holddate"))
			return m_String.getString("PLACED DATE:");
		else if (sDataType.equals("_expireddate"))
			return m_String.getString("EXP. DATE:");
		else if (sDataType.equals("_holdshelf"))
			return m_String.getString("CUR HOLDSHELF:");
		else if (sDataType.equals("_intransit"))
		{
			// The in-transit note appears only for CLEARED_FROM_SHELF and PICKUP_TIME_EXPIRED
			// rows.
			if (nClearType == CLEARED_FROM_SHELF || 
				nClearType == PICKUP_TIME_EXPIRED)
			{
				return m_String.getString("NOTE:");
			}
		}
		else if (sDataType.equals("_pickup"))
			return m_String.getString("NEW PICKUP:");
		else if (sDataType.equals("_status"))
			return m_String.getString("STATUS:");
		
		return null;
	}
	
	private void doViewDetail(int row)
	{
		// One detail panel is reused across dialogs and emptied before each use.
		if (m_DetailPanel == null)
		{
			m_DetailPanel =
				new iiipanel();
				
			m_DetailPanel.setLayout(new GridBagLayout());
		}
		else
			m_DetailPanel.removeAll();
		
		milmsgbox detailDlg =
			new milmsgbox(m_bViewMode ? "Hold Detail" : "Cleared Hold Detail",
				5);
				
		detailDlg.addObjElement(m_DetailPanel);
		detailDlg.addOptButton("&OK");

		// With gridx RELATIVE each label and field pair fill one row; gridy is increased after
		// each shown field, so the pairs stack.
		GridBagConstraints labelGbc =
			new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(2, 10, 2, 5),
				0, 0);

		GridBagConstraints fieldGbc =
			new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.BOTH,
				new Insets(2, 3, 2, 5),
				0, 0);

		int nType;
		// A result that cannot be parsed falls back to HOLD_CLEARED labels, so the dialog still
		// shows fields.
		String sType = getTableData("_result", row);
		try
		{
			nType = Integer.parseInt(sType);
		}
		catch(NumberFormatException e)
		{
                        nType = HOLD_CLEARED;
		}

		int arrsize = m_Types.length;
		for (int i = 0; i < arrsize; i++)
		{
			String data;
			String s;
			// Empty values and fields with no label for this result code are skipped.
			if ((data = getTableData(m_Types[i], row)) != null &&
				data.length() > 0 &&
				(s = getLabel(nType, m_Types[i])) != null)
			{
				SierraJTextArea textArea = new SierraJTextArea(0, 40) {
					//disable mnemonic
					public void replaceSelection(String content) {}
				};
				textArea.setLineWrap(true);
				textArea.setWrapStyleWord(true);
				textArea.setOpaque(false);
				textArea.setEditable(false);

				m_DetailPanel.add(new JLabel(s), labelGbc);

				if (!m_Types[i].equals("_intransit"))
				{
					textArea.setText(data);
				}
				else 
				{
					textArea.setText(m_String.format("IN-TRANSIT to %0", data));
				}

				m_DetailPanel.add(textArea, fieldGbc);

				labelGbc.gridy++;
				fieldGbc.gridy++;
			}
		}

		// The height is fixed at 250 while the width follows the content.
		Dimension d = new Dimension(m_DetailPanel.getPreferredSize().width, 250);
		m_DetailPanel.setPreferredSize(d);
		m_DetailPanel.setMinimumSize(d);

		detailDlg.showDialog(this);
	}
	
	/** processes viewing holds
	 */
	public void doViewHolds()
	{
    	m_bViewMode = true;

    	// Public holdshelf clearing needs a portal location; without one the user is told and
    	// nothing is loaded.
    	if (m_bPubClrHoldshelf && m_PorLocRBtn == null) {
            milmsgbox mb = new milmsgbox();
        	mb.addMessage(m_String.getString("Your login is not set with a location served, which is required to clear the holdshelf.") 
        		+ "  " + m_String.getString("Please contact your system administrator."));
       		mb.showDialog(this);
			return;
        }
		
		// obtain the limits -- if empty, assume all locations
		m_LimitedLoc = getLimits();
		// A null limit means Select location had no code, so the call stops silently.
		if ( m_LimitedLoc == null ) return;
		
        drawPanel();
            
        // The summary is built only when a response arrived with an empty message; a null message
        // means no response, and a non-empty one an error.
        if (m_sMessage != null && m_sMessage.length() == 0) {
        	loadSummaryPanel();
        }
	}

	/** process clearing expired holds 
	 */
	public void doClearHolds()
	{
    	m_bViewMode = false;

    	if (m_bPubClrHoldshelf && m_PorLocRBtn == null) {
            milmsgbox mb = new milmsgbox();
        	mb.addMessage(m_String.getString("Your login is not set with a location served, which is required to clear the holdshelf.") 
        		+ "  " + m_String.getString("Please contact your system administrator."));
       		mb.showDialog(this);
			return;
        }
		
		// obtain the limits -- if empty, assume all locations
		m_LimitedLoc = getLimits();
		if ( m_LimitedLoc == null ) return;
		
        drawPanel();
            
        if (m_sMessage != null && m_sMessage.length() == 0) {
        	loadSummaryPanel();
        }
			
		// A new clear counts as unprinted and unconfirmed, and Clear stays disabled so the same
		// clear is not run again before Close or a reset.
		m_bReportPrinted = false; //if clear with print!!
	    m_bClearWithoutPrint = false; //if clear w/o print	
	    m_btClearHolds.setEnabled(false);
	}

	public boolean doClearData() {
        // ask user whether or not to clear current data
        if (!m_ClearChoice.equals(TYPE_INNREACH) && 
        		!m_ClearChoice.equals(TYPE_ILL) &&
        			!m_bViewMode && !m_bClearWithoutPrint
                && !m_bReportPrinted && m_Table.getRowCount() != 0) {
        	milmsgbox mb = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
    		mb.addMessage(m_String.getString("Clear current data without printing?"));
            mb.addMessage(m_String.getString("This information cannot be retrieved online once you exit this function."));

    		// Any answer other than the first option (index 0) cancels.
    		if (((Integer)mb.showDialog(this)).intValue() != 0) return false;

		    m_bClearWithoutPrint = true;
        }
        return true;
	}
	
	//title in report for on-holdshelf & off-holdshelf
	private String getTypeTitle(int type)
	{
		// Returns the section heading for a result code, with the timestamp appended except for
		// expired holds not on the holdshelf; unknown codes give "".
		switch	(type)
		{
		case CLEARED_FROM_SHELF:
		case PICKUP_TIME_EXPIRED:
            //INN_Reach case
              if(m_ClearChoice ==TYPE_INNREACH){
                   return m_String.getString("The following INN-Reach holdshelf items have expired -- ") +
                    			m_sTimeStamp;  
              }else{
                  return m_String.getString("Items to be Reshelved or Sent IN-TRANSIT to Owning Location -- ") +
        		    		m_sTimeStamp; 
              }
            
		case IN_TRANSIT:
			return m_String.getString("Items to be Sent IN-TRANSIT to a New Pickup Location -- ") +
				m_sTimeStamp;
		case CHECKIN_ITEM:
			return m_String.getString("Items to be Checked in to Activate Next Hold -- ") +
				m_sTimeStamp;
        case HOLD_CLEARED:
        case HOLD_EXPIRED:
			return m_String.getString("Expired Holds for Items not on the Holdshelf") ;
        case NEW_PATRON:
        	return m_String.getString(m_bViewMode ? "Holds to be Moved to Next Patron in Queue -- "
				: "Holds Moved to Next Patron in Queue -- ") +
				m_sTimeStamp;
		}
		
		return "";
	}

	private void doPrintReport()
	{
		// Rows are grouped by result code as they appear in the table, and a heading is written
		// whenever the code differs from the previous row; codes 2, 2, 4, 2 give three headings.
		int nLastType = -1;
		int vsize = 0;
		int typesize = m_Types.length;
        boolean bibpage = milholdqueue.isBibpage();
		Vector vLines = new Vector(),
				vFields;
		int arrsize;
		int size = getRowCount();

		for (int i = 0; i < size; i++)
		{
			String sType = getTableData("_result", i);
			int nType;
			try
			{
				nType = Integer.parseInt(sType);
			}
			catch(NumberFormatException e)
			{
				// Rows whose result cannot be parsed are left out of the report.
				nType = -1;
			}
	
			if (nType >= 0)
			{
				if (nLastType != nType) // type change
				{
					vFields = new Vector(1);
					vFields.addElement(getTypeTitle(nType));
					vLines.addElement(vFields);
					// An empty vector prints as a blank separator line.
					vLines.addElement(new Vector(0));
					
					nLastType = nType;
				}
	
				String data;
				String label;
				for (int j = 0; j < typesize; j++)
				{
					if ((data = getTableData(m_Types[j], i)) != null &&
					    data.length() > 0 &&
						(label = getLabel(nType, m_Types[j])) != null)
					{
						vFields = new Vector(2);
						vFields.addElement(label);
						if (!m_Types[j].equals("_intransit")) {
							vFields.addElement(data);
						} else {
							vFields.addElement(m_String.format("IN-TRANSIT to %0", data));
						}
						
						vLines.addElement(vFields);
					}
				}
				
				// seperator
				vLines.addElement(new Vector(0));
			}
		}
		
		// This block mirrors the summary panel, but here INN-Reach, ILL and NCIP choices also get
		// the full set of lines.
		if (!m_ClearChoice.equals(TYPE_EXPRDONLY)) {
			vFields = new Vector(1);
			vFields.addElement(m_String.getString("Expired holds for items on holdshelf:"));
			vLines.addElement(vFields);
	 
			vFields = new Vector(1);
			vFields.addElement("      " + m_nItemRemoved + " " + m_String.getString(
				"to be removed from holdshelf entirely"));
			vLines.addElement(vFields);
	 
			vFields = new Vector(1);
			vFields.addElement("           " + m_nOffHoldShelf + " " + m_String.getString(
				"to be reshelved or set in-transit"));
			vLines.addElement(vFields);
	 
            if (bibpage) {
	            vFields = new Vector(1);
	            vFields.addElement("           " + m_nCheckedIn + " " +
	                    m_String.getString("to be checked in to activate next hold"));
	            vLines.addElement(vFields);
	        }
	     			
			vFields = new Vector(1);
			vFields.addElement("           " + m_nInTransit + " " + m_String.getString(
				m_bViewMode 
					? "to be moved to next patron in hold queue and set in-transit"
					: "moved to next patron in hold queue and set in-transit"));
			vLines.addElement(vFields);
	     			
			vFields = new Vector(1);
			vFields.addElement("      " + m_nToNewPatron + " " + m_String.getString(
				m_bViewMode
					? "to be moved to next patron in hold queue at same location"
					: "moved to next patron in hold queue at same location"));
			vLines.addElement(vFields);
	     			
			vFields = new Vector(1);
			int total_items_on_holdshelf = m_nInHoldShelf;
			
			vFields.addElement(m_String.getString("Total items on holdshelf: ")
							+ total_items_on_holdshelf);
			vLines.addElement(vFields);
	     			
			// seperator
			vLines.addElement(new Vector(0));	
		}
		
		 if (m_nExpiredHoldCount > 0) {
			vFields = new Vector(1);
			vFields.addElement(m_String.getString("Expired holds for items not on holdshelf: ") + m_nExpiredHoldCount);
			vLines.addElement(vFields);
			// seperator
			vLines.addElement(new Vector(0));
		}

		if (m_bViewMode == false && m_vErrors != null && (vsize = m_vErrors.size()) > 0)
		{
			vFields = new Vector(1);
			vFields.addElement(m_String.getString("Failed to clear some holds because:"));
			vLines.addElement(vFields);
	
			for (int i = 0;i < vsize;i++)
			{
				vFields = new Vector(1);
				vFields.addElement("      " + (String)m_vErrors.elementAt(i));
				vLines.addElement(vFields);
			}
		
			vFields = new Vector(1);
			vFields.addElement(m_String.getString("Please try again later"));
			vLines.addElement(vFields);
			
			// seperator
			vLines.addElement(new Vector(0));
		}
			
		// SimplePrintable takes an array of line vectors, each holding one heading or one label
		// and value pair.
		arrsize = vLines.size();
		Vector[] aLines = new Vector[arrsize];
		for (int i = 0; i < arrsize; i++)
		{
			aLines[i] = (Vector)vLines.elementAt(i);
		}
				
		PrintDoc doc =
			new PrintDoc(
				new SimplePrintable(
					new Vector(0), //main header
					aLines));

		//setup the printing properties
		doc.setPageNumbering(false);

	    // A successful print lets later close or view steps drop the cleared results without
	    // asking.
	    m_bReportPrinted = milprinter.getStandardPrinter().print(doc, false);
			
	}

	public void addMilcircListener(milcirclistener l)
	{
		// Listeners go into the inherited listenerList.
		listenerList.add(milcirclistener.class, l);
	}
	
	public void removemilCircListener(milcirclistener l)
	{
		listenerList.remove(milcirclistener.class, l);
	}
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// The main hold types show both buttons with their usual labels and re-enable All
		// locations unless public clearing applies.
		if (src == m_BothHoldsRBtn || src == m_ExprHoldsRBtn || 
					src == m_HoldShelfRBtn) {
			m_btClearHolds.setVisible(true);
			computil.changeJButton(m_btViewHolds, "Vie&w");
			m_btViewHolds.setVisible(true);
			m_CurrentButton = src;
            m_AllLocRBtn.setEnabled(!m_bPubClrHoldshelf);
			computil.changeJButton(m_btClearHolds, "&Clear");
		} else if(src == m_INNReachRBtn || src == m_ILLRBtn || src == m_NCIPRBtn){
				
			// Switching to a different INN-Reach, ILL or NCIP type first runs the close routine,
			// which may prompt and clears the current results.
			if (m_CurrentButton != src) {
	            performCloseRoutine();
			}
			m_CurrentButton = src;
			m_AllLocRBtn.setEnabled(false);
			// These types drop All locations and move to Select location, unless public clearing
			// applies.
			m_SelLocRBtn.setSelected(!m_bPubClrHoldshelf);
            if(!m_bDCBMode && !m_bPubClrHoldshelf){
                m_Branches.setEnabled(true);
            }
			if(src == m_ILLRBtn || src == m_NCIPRBtn) {
                computil.changeJButton(m_btClearHolds, "&Clear");
				computil.changeJButton(m_btViewHolds, "Vie&w");
				m_btViewHolds.setVisible(true);
				m_btClearHolds.setVisible(true);
			}
			else {
                // INN-Reach allows only display: View is relabeled and Clear is hidden.
                computil.changeJButton(m_btViewHolds, "&Display");
				m_btViewHolds.setVisible(true);
				m_btClearHolds.setVisible(false);
			}
		} else if(src == m_btViewHolds) {
            // When the table holds unprinted cleared results, the user must confirm before View
            // replaces them.
            if(m_PreviousButton == m_btClearHolds && !m_bClearWithoutPrint
                   && !m_bReportPrinted && m_Table.getRowCount() != 0) {
	        	milmsgbox mb = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
	    		mb.addMessage(m_String.getString("Clear current data without printing?"));
	            mb.addMessage(m_String.getString("This information cannot be retrieved online once you exit this function."));

	    		if (((Integer)mb.showDialog(this)).intValue() != 0) {
		    		    m_bClearWithoutPrint = false;
	    		    return;
	    		}
	    		m_bClearWithoutPrint = true;
	        }

	        doViewHolds();

		} else if (src == m_btClearHolds) {
			m_PreviousButton = src;
			doClearHolds();
			
		} else if (src == m_btHoldDetail) { // hold detail
			// Detail uses the first selected row; nothing happens when no row is selected.
			int row = m_Table.getSelectionModel().getMinSelectionIndex();
			if (row >= 0) {
				doViewDetail(row);
			}
		}else if(src ==m_PorLocRBtn ||
		        	src == m_AllLocRBtn){
            // All locations and the portal location need no code, so the editor is disabled.
            if(!m_bDCBMode){
                m_Branches.setEnabled(false);
            }
		} else if(src == m_SelLocRBtn) {
	        m_Branches.setEnabled(true);
			m_Branches.requestFocus();
		}	
	}
	//enables hold detail only while a row is selected
	public void valueChanged(ListSelectionEvent e)
	{
      	// Intermediate events during a drag are ignored and only the final selection counts.
      	if (e.getValueIsAdjusting()) return;
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                
        int firstRow = lsm.getMinSelectionIndex();
        int lastRow = lsm.getMaxSelectionIndex();
                
        if ((firstRow >= 0) && (lastRow >= 0)) {
            m_btHoldDetail.setEnabled(true);     
		} else {
		    m_btHoldDetail.setEnabled(false);
        }
	}

    public void popupAction(popupevent e)
    {
      Object source = e.getSource();

      if (source == m_PopupMenu)
      {
        if (e.getID() == VIEW_DETAIL)
        {
          Point pt =
            m_PopupMenu.getPointInvokedAt();

          // The row comes from where the menu was opened; a point outside the rows gives -1 and is
          // ignored.
          int row = m_Table.rowAtPoint(pt);

          if (row >= 0)
          {
            doViewDetail(row);
          }
        }
        
        // Rebuilds the summary from the stored counts without a new server call.
        if (e.getID() == VIEW_SUMMARY)
        {
          loadSummaryPanel();
        }
      }
    }
}
