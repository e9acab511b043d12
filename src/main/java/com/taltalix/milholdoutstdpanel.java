package com.taltalix;

import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.html.HTMLEditorKit;

class milholdoutstdpanel extends iiipanel
	implements 
ActionListener, ChangeListener, enableable, TableModelListener,
ListSelectionListener, tablecontainer, popuplistener,
milprintable {
private static milstring m_String = milstring.getInstance();	
    private static final String PARAM_PANEL = "parameters";
    private static final String SUMMARY_PANEL = "summary";
    private static final String PORTLOCA = "portloca";

	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	private JProgressBar m_ProgressBar;
	private iiidialog m_ProgressDlg;
	private iiipanel m_ProgressPanel;

    private JPanel m_ParamPanel;
    private JPanel m_SummaryPanel;
	private JPanel m_OptionPanel;
	private ButtonGroup m_ButtonGroup;
	private JRadioButton m_AllHoldsBtn;
	private JRadioButton m_HoldsByLocBtn;
	private JRadioButton m_HoldsByPortlocaBtn;
	private LocationEditor m_LocationFld;
	private datefield m_EndingDateFld;
	private JButton m_ViewReportBtn;
        private JButton m_StopButton;
	private JCheckBox m_ItemStatusCB;
        private String m_sLimitLoc;
        private String m_sBeforeDate = "";
        private String m_sSearchStr = "";

        private int m_nHoldCnt = 0;
        private int m_nMax = 0;

	public static final String SORT_KEY_CALENDAR1 = "calendar1";
	public static final String SORT_KEY_TITLE = "title";
	public static final String SORT_KEY_PNAME = "pname";
	public static final String SORT_KEY_STATUS = "status";
	public static final String SORT_KEY_LOCATION = "location";

        private String m_sSortKey = "";

	public static final String SORT_ORDER_ASCENDING = "A";
	public static final String SORT_ORDER_DESCENDING = "D";

        private String m_sSortOrder = "";

	public static final String PAGE_STATE_OPEN = "open";
	public static final String PAGE_STATE_RUN = "run";
	public static final String PAGE_STATE_CLOSE = "close";
	public static final String PAGE_STATE_POLL = "poll";
	public static final String PAGE_STATE_KILL = "kill";

	private Calendar m_Today;
	private iiiaction m_PrintActn;
	private iiiaction m_ClearActn;
        private BasicTable m_Table;
	private iiipagingtablemodel m_TableModel;
        private DelayedScrollPane m_ScrollPane;

        private JLabel m_HeaderTitle;
        private JLabel m_HeaderDate;
        private JLabel m_OutstandingLabel;
        private JLabel m_OutstandingData;
        private JLabel m_BibLevelLabel;
        private JLabel m_BibLevelData;
        private JLabel m_OnHoldshelfLabel;
        private JLabel m_OnHoldshelfData;
        private JLabel m_ItemLevelLabel;
        private JLabel m_ItemLevelData;

        private iiimenuitem m_SearchTableMenuItem;
        private iiimenuitem m_PrintTableMenuItem;

        private boolean m_bContinue;
        protected iiipopupmenu m_PopupMenu;


	private boolean m_bPacked = false;

	public milholdoutstdpanel()
	{
		super(new BorderLayout());

		this.m_sPanelName = "OSHoldsPanel";
	}

	/* tableChanged
	*
	* PURPOSE
	*  When the table's model changes.
	* 
	*/
	@Override
	public void tableChanged(TableModelEvent e)
	{
		
		m_PrintActn.setEnabled(m_TableModel.getRowCount() != 0);
		m_ClearActn.setEnabled(m_TableModel.getRowCount() != 0);
	}

	// Requests outstanding holds from the server, starting at startRow and
	// reading up to 100 records, with the given sort key/order, page state
	// and search string.
	// On "open" and "poll" the summary header is updated; on "close" and
	// "kill" the table is refreshed.
        private Hashtable callServer(int startRow, String sSortKey,
            String sSortOrder, String sState, String sSearchStr) {

	    if( m_sLimitLoc == null )
	    {
		    return null;
	    }

	    Hashtable ht = milcircmainpanel.m_Protocol.viewOutstdHolds(
		    		m_sLimitLoc,
			    	m_sBeforeDate,
				startRow,
				100,
				sSortKey,
				    sSortOrder,
				    sState,
				    sSearchStr == null ? "" : sSearchStr );

	    int nCur = 0;
        int nShelfCnt = 0;
	    int nBibCnt = 0;
	    int nItemCnt = 0;
	    int nStart = 0;
	    String sTime = "";
	    m_nHoldCnt = 0;
	    m_nMax = 0;

	    // Get the start, current, and max records
	    sTime = (String)ht.get("currtime");

	    try
	    {
		m_nMax = Integer.parseInt((String)ht.get("total"));
		nStart = Integer.parseInt((String)ht.get("first"));
		nCur = Integer.parseInt((String)ht.get("last"));
		m_nHoldCnt = Integer.parseInt((String)ht.get("holdcount"));
                nShelfCnt = Integer.parseInt((String)ht.get("shelfcount"));
		nBibCnt = Integer.parseInt((String)ht.get("bibcount"));
		nItemCnt = Integer.parseInt((String)ht.get("itemcount"));
	    }
	    catch ( NumberFormatException e )
	    {
	    }

            // If we are done, cancel the session
            if ( sState.equals(PAGE_STATE_CLOSE) || sState.equals(PAGE_STATE_KILL) )
	    {
                iiipagingtablemodel ipagemodel =
                     ((iiipagingtablemodel)m_Table.getModel());
                     ipagemodel.tableChanged();
	    }
            else
            if ( sState.equals(PAGE_STATE_OPEN) || sState.equals(PAGE_STATE_POLL) )
            {
	        String thisDate;
		if (m_sBeforeDate == null)
		{
		    thisDate = "  -  -  ";
		}
		else
		{
		    thisDate = datefield.format(m_sBeforeDate, false);
		}

                m_HeaderTitle.setText(m_String.format(
                      "Outstanding Holds Placed Before %0", thisDate));

		m_HeaderDate.setText(sTime);

		m_OutstandingData.setText(Integer.toString(m_nHoldCnt));
                m_OnHoldshelfData.setText(Integer.toString(nShelfCnt));
		m_BibLevelData.setText(Integer.toString(nBibCnt));
		m_ItemLevelData.setText(Integer.toString(nItemCnt));
	    }

	    return ht;
        }

	private String doLoadTable(boolean bCheckOpen) {

	        String sStatus = null;
		m_sSortKey = SORT_KEY_TITLE;
		m_sSortOrder = SORT_ORDER_ASCENDING;

		Hashtable ht = callServer(0, m_sSortKey, m_sSortOrder,
	                bCheckOpen ? PAGE_STATE_OPEN : PAGE_STATE_POLL,
                        null); // not searching

		if( ht != null )
		{
		    sStatus = (String)ht.get("status");
		}

		return sStatus;

	}

	private void doClearTable(boolean bClose) {

		m_sSortKey = SORT_KEY_TITLE;
		m_sSortOrder = SORT_ORDER_ASCENDING;

		((iiipagingtablemodel)m_Table.getModel()).resetPages();
		m_Table.removeAll();

		statusbar.getStatusBar(this).setMessageTray(null);

		callServer(0, m_sSortKey, m_sSortOrder,
		    bClose ? PAGE_STATE_CLOSE : PAGE_STATE_KILL,
                    null); // not searching

		resetSummaryPanel();

	}

	private JPanel getParametersPanel() {

	    if (m_ParamPanel == null)
	    {
		m_ButtonGroup = new ButtonGroup();

		portloca locsServed = new portloca(milcircmainpanel.m_Protocol);
		String sType = locsServed.getListType();
		if (sType != null && !sType.equals("a"))
		{
		    m_HoldsByPortlocaBtn = new JRadioButton(locsServed.getDesc());
		    m_ButtonGroup.add(m_HoldsByPortlocaBtn);
		}

		m_AllHoldsBtn = computil.getJRadioButton("All", 4.0);
		m_ButtonGroup.add(m_AllHoldsBtn);

		m_HoldsByLocBtn = computil.getJRadioButton("Select Location", 2.0);
		m_ButtonGroup.add(m_HoldsByLocBtn);
		m_HoldsByLocBtn.addActionListener(this);

		m_LocationFld = new LocationEditor(true);
		m_LocationFld.startPanel();
		m_LocationFld.setLocationCode("none");
		m_LocationFld.setEnabled(false);

		m_EndingDateFld = new datefield();
		m_EndingDateFld.addChangeListener(this);

		JLabel endingDateLabel = computil.
		                      getJLabelFor("Limit to holds placed before",
			                           m_EndingDateFld, 1.4);

		m_ViewReportBtn = computil.getJButton("View Outstanding Holds", 2.0);
		m_ViewReportBtn.addActionListener(this);

		//
		// Assemble the panels...
		//
		JPanel locationPanel = new JPanel(new GridBagLayout());
		iiigbc gbc = new iiigbc(0, 0,
					2, 1,
					1.0, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL);
		if (m_HoldsByPortlocaBtn != null)
		{
		    locationPanel.add(m_HoldsByPortlocaBtn, gbc);
		    gbc.gridy++;

		    m_HoldsByPortlocaBtn.setSelected(true);
		    m_HoldsByPortlocaBtn.addActionListener(this);
		}
		else
		{
		    m_AllHoldsBtn.setSelected(true);
		}
		m_AllHoldsBtn.addActionListener(this);
		locationPanel.add(m_AllHoldsBtn, gbc);
		gbc.gridy++;
		JPanel p = new JPanel(new GridBagLayout());
		p.add(m_HoldsByLocBtn,
			new iiigbc(0, 0, 1, 1, 0, 1.0,
				   GridBagConstraints.NORTHWEST,
				   GridBagConstraints.NONE));
		p.add(m_LocationFld,
			new iiigbc(1, 0, 1, 1, 1.0, 1.0,
				   GridBagConstraints.WEST,
				   GridBagConstraints.HORIZONTAL));
		locationPanel.add(p, gbc);
		gbc.gridy++;
		locationPanel.setBorder(
					BorderFactory.createCompoundBorder(
					   BorderFactory.createTitledBorder(
						 m_String.getString("Location") ),
					   BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		datePanel.add(endingDateLabel);
		datePanel.add(Box.createHorizontalStrut(5));
		datePanel.add(m_EndingDateFld);
		datePanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
						    m_String.getString("Date") ),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		m_ParamPanel = new JPanel(new GridBagLayout());
		JPanel topPanel = new JPanel(new GridLayout(1, 2));
		topPanel.add(datePanel);
		topPanel.add(locationPanel);
                m_ParamPanel.add(topPanel,
                                 new iiigbc(0, 0,
                                            1, 1,
                                            1.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH));

		m_ParamPanel.add(m_ViewReportBtn,
			    new iiigbc(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
	    }

            m_EndingDateFld.setDate(datefield.getDateFromServer());
            m_Today = m_EndingDateFld.getDate();

            return m_ParamPanel;
	}

        private void resetSummaryPanel()
        {
	    m_HeaderTitle.setText(m_String.format(
                  "Outstanding Holds Placed Before %0", "  -  -  ") );
	    m_HeaderDate.setText(" ");
	    m_OutstandingData.setText("0");
	    m_OnHoldshelfData.setText("0");
	    m_BibLevelData.setText("0");
	    m_ItemLevelData.setText("0");
        }   

	private JPanel getHeaderPanel() {

		if( m_SummaryPanel == null )
		{
		   Font font = new Font("dialog", Font.BOLD, 12);

		   m_SummaryPanel = new JPanel(new GridBagLayout());

		   m_SummaryPanel.setBackground(
			UIManager.getColor("TextArea.background"));

		   GridBagConstraints c = new GridBagConstraints();

		   c.anchor  = GridBagConstraints.NORTHWEST;
		   c.gridwidth = GridBagConstraints.REMAINDER;
		   c.gridheight = 1;
		   c.fill = GridBagConstraints.HORIZONTAL;
		   c.weightx = 0.0;
		   c.weighty = 1.0;

		   c.insets.top = 5;
		   m_HeaderTitle = new JLabel();
		   m_HeaderTitle.setHorizontalAlignment(JLabel.CENTER);
		   m_HeaderTitle.setFont(font);
		   m_SummaryPanel.add(m_HeaderTitle, c);

                   c.weighty = 2.0;
		   c.insets.top = 0;
		   m_HeaderDate = new JLabel();
		   m_HeaderDate.setHorizontalAlignment(JLabel.CENTER);
		   m_HeaderDate.setFont(font);

		   m_SummaryPanel.add(m_HeaderDate, c);

		   c.gridwidth = 1;
		   c.gridheight = GridBagConstraints.RELATIVE;
		   
		   c.insets.right = 10;
		   m_OutstandingLabel = new JLabel(m_String.getString(
			  "OUTSTANDING") + ":");
		   m_OutstandingLabel.setFont(font);
		   m_SummaryPanel.add(m_OutstandingLabel, c);

		   c.insets.right = 50;
		   m_OutstandingData = new JLabel();
		   m_OutstandingData.setFont(font);
		   m_SummaryPanel.add(m_OutstandingData, c);

		   c.gridwidth = GridBagConstraints.RELATIVE;	
		   c.insets.right = 10;
		   m_OnHoldshelfLabel = new JLabel(m_String.getString(
			  "ON HOLDSHELF") + ":");
		   m_OnHoldshelfLabel.setFont(font);
		   m_SummaryPanel.add(m_OnHoldshelfLabel, c);

		   c.gridwidth = GridBagConstraints.REMAINDER;
		   c.insets.right = 0;
		   m_OnHoldshelfData = new JLabel();
		   m_OnHoldshelfData.setFont(font);
		   m_SummaryPanel.add(m_OnHoldshelfData, c);

		   c.gridwidth = 1;
		   c.gridheight = GridBagConstraints.REMAINDER;

		   c.insets.right = 10;
		   m_BibLevelLabel = new JLabel(m_String.getString("BIB LEVEL") + ":" );
                   m_BibLevelLabel.setFont(font);
		   m_SummaryPanel.add(m_BibLevelLabel, c);

		   m_BibLevelData = new JLabel();
		   c.insets.right = 50;
		   m_BibLevelData.setFont(font);
		   m_SummaryPanel.add(m_BibLevelData, c);

		   c.gridwidth = GridBagConstraints.RELATIVE;	
		   c.insets.right = 10;
		   m_ItemLevelLabel = new JLabel(m_String.getString("ITEM LEVEL") + ":" );
                   m_ItemLevelLabel.setFont(font);
		   m_SummaryPanel.add(m_ItemLevelLabel, c);

		   c.gridwidth = GridBagConstraints.REMAINDER;
		   c.insets.right = 0;
		   m_ItemLevelData = new JLabel();
		   m_ItemLevelData.setFont(font);
		   m_SummaryPanel.add(m_ItemLevelData, c);

	        }

                resetSummaryPanel();
		return m_SummaryPanel;
	}

	private void setupReportTable() {
		m_Table = new BasicTable(new MilHoldOutStdPagingTableModel());

                m_TableModel = (iiipagingtablemodel)m_Table.getModel();
                m_TableModel.addTableModelListener(this);

		m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
		m_Table.setDefaultRenderer(String.class,
					   new StringCellRenderer());
		m_Table.setDefaultRenderer(Calendar.class,
					   new DateCellRenderer()); 

                m_Table.getSelectionModel().addListSelectionListener(this);
                // Set row height
                Font font = UIManager.getLookAndFeel().getDefaults().
                    getFont("Label.font");
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
                int height = (fm.getMaxAscent() + fm.getMaxDescent()) * 4;
                m_Table.setRowHeight(height);
                m_Table.setCellSelectionEnabled(true);
                m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_Table.setColumnSelectionAllowed(false);
	}

    public void pack() {
        if (m_bPacked) {
            return;
        }
        m_bPacked = true;
        
        add(getParametersPanel(), BorderLayout.NORTH);

	JPanel bottomPanel = new JPanel(new BorderLayout());

        setupReportTable();
        m_ScrollPane = new DelayedScrollPane(m_Table);

	bottomPanel.add(m_ScrollPane, BorderLayout.CENTER);

	iiisplitpane splitPane = new iiisplitpane(iiisplitpane.VERTICAL_SPLIT,
						  false,
						  getHeaderPanel(),  
						  bottomPanel);
	splitPane.setOneTouchExpandable(false);
	splitPane.setResizeWeight(0.1);

        add(splitPane, BorderLayout.CENTER);

        splitPane.resetToPreferredSizes();

        initializePopupMenu();
    }

    public void setupActions(iiiactionmanager actionMgr) {
        if (m_PrintActn == null) {
            m_PrintActn = new iiiaction("PrintTable",
                "&Print Report (Standard Printer)",
				"Print",
                "Print Report (Standard Printer)",
				"print.png")
            {
                public void actionPerformed(ActionEvent e) {
                    doPrint();
                }
            };
			m_PrintActn.
			  putValue(iiiaction.ACCELERATOR_KEY, 
						KeyStroke.getKeyStroke(KeyEvent.VK_P, 2)); // ctrl+p
								
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true); 
		m_PrintActn.setEnabled(false);

		if (m_ClearActn == null) {
			m_ClearActn = new iiiaction("Clear",
				"&Close",
				"Close",
                                "Close",
                                "close_file.png")
			{
				public void actionPerformed(ActionEvent e) {
					if( m_nHoldCnt > 0 )
					{
					   clearTable();
					}
				}
			};
			m_ClearActn.
			  putValue(iiiaction.ACCELERATOR_KEY, 
					   KeyStroke.getKeyStroke(KeyEvent.VK_Q, 8)); // alt+q
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn, true); 
		m_ClearActn.setEnabled(false);
	}

	public void removeActions(iiiactionmanager actionMgr) {
		if (m_PrintActn != null) {
			actionMgr.remove(m_PrintActn);
	}
		if (m_ClearActn != null) {
			actionMgr.remove(m_ClearActn);
		}

	}

    public void requestFocus()
    {
	m_ViewReportBtn.requestFocus();
    }

	private void doPrint() {
		milprinter.getStandardPrinter().print(this);
	}

	/* initializePopupMenu
	*
	* This method initializes this panel's popup menu, its pop-up
	* components and its pop-up menu items.
	*/
        private void initializePopupMenu() {

                // Create a popup menu
                m_PopupMenu = new iiipopupmenu();

                // Add pop-up components
		m_PopupMenu.addPopupComponent(m_Table);

		m_PopupMenu.addPopupListener(this);

                // Menu item ids are handled in popupAction
                m_SearchTableMenuItem = new iiimenuitem(m_String.getString(
                                     "Search Table"),
                                     13 );
                
                m_PrintTableMenuItem =
		    new iiimenuitem(m_String.getString( 
			 "Print Report (" + milprinter.getStandardPrinter().
                         getDescription() + ")" ), 2 );

                // Add pop-up menu items
                addItemsToPopupMenu();
        }

	//
	// addItemsToPopupMenu
	//
	// PURPOSE
	//  Adds items to the pop-up menu.
	//
	private void addItemsToPopupMenu() {

		if (m_PopupMenu == null)
			initializePopupMenu();

		// Add pop-up menu items
		m_PopupMenu.addMenuItem(m_SearchTableMenuItem);
                m_PopupMenu.addSeparator();

		m_PopupMenu.addMenuItem(m_PrintTableMenuItem);

	} // addItemsToPopupMenu

	
        private String displaySearchStringDialog(String title )

	{
		//
		// Create components
		//
		final JButton okButton = computil.getJButton("&OK");
		JButton cancelButton = computil.getJButton("&Cancel");
		okButton.setEnabled(false);
		final JTextField inputField = new SierraJTextField(24){
			public void processKeyEvent(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_ENTER &&
					okButton.isEnabled()){
					if (e.getID() == KeyEvent.KEY_PRESSED)
						okButton.doClick();
					e.consume();
				}else super.processKeyEvent(e);
			}
		};
		inputField.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent e){}

			public void insertUpdate(DocumentEvent e){
				removeUpdate(e);
			}

			public void removeUpdate(DocumentEvent e){
				boolean enable = inputField.getText().length() > 0;
				okButton.setEnabled(enable);
			}
		});

		//
		// Assemble into panel (JOptionPane)
		//
		JOptionPane op = new JOptionPane();
		op.setMessage(new Object[] {
                        m_String.getString("Enter the search string"), inputField });
		op.setMessageType(JOptionPane.QUESTION_MESSAGE);
		op.setOptions(new Object[] { okButton, cancelButton } );
		op.setOptionType(JOptionPane.DEFAULT_OPTION);
		op.setInitialValue(inputField);

		JDialog dlg = op.createDialog(this, m_String.getString(title) );
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				inputField.setText("");
				dlg.setVisible(false);
			}
		});

		dlg.setVisible(true);

                return inputField.getText();

	}

        private void displayNotFoundDialog(String searchString)
	{
		milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
                mb.addMessage(m_String.format(
                      "String \"%0\" was not found.", searchString) );
		mb.showDialog(this);
	}

	private void onSearchTable()
	{
                String searchString = displaySearchStringDialog(m_String.getString("Search table") );

                if ( searchString == null || searchString.length() == 0)
                {
                    return;  // cancelled or nothing entered
                }

                int row = 0;
                Hashtable ht = callServer(0, m_sSortKey, m_sSortOrder, 
                    PAGE_STATE_RUN, searchString);

                if ( ht == null )
                {
                    return;  // no report has been run yet
                }

	        try
	        {
                    row = Integer.parseInt((String)ht.get("first"));
	        }
	        catch ( NumberFormatException ex )
	        {
	        }

                if ( row >= 0 )
                {
                    m_Table.scrollToCell(row, 0, true);
                }
                else
                {
                    displayNotFoundDialog(searchString);
                }
                return;

	}

	//
	// popupAction
	//
	// This is the popuplistener interface method of the same name.
	//
	public void popupAction(popupevent e)
	{
		switch(e.getID())
		{
			//..Handle printer table context menu requests
			//

			case popupevent.PRINT_TABLE:
				printTable();
				break;
	     	   case popupevent.SEARCH_TABLE:
			   onSearchTable();
			   break;
			default:
				break;
		}
	}

	private void onViewReportButton() { 

                m_sLimitLoc = "";

		if (m_HoldsByLocBtn.isSelected())
		{
                    String s = m_LocationFld.getLocationCode();
		    if (s == null)
		    {
		        milmsgbox msgbox = new 		        
	                    milmsgbox("Select Location Missing",
		        	      milmsgbox.WARNING_DIALOG);
		        msgbox.addMessage(
                                   m_String.getString("Please select a location."));
			msgbox.showDialog(this);
			m_LocationFld.requestFocus();

			return;
		    }

                    m_sLimitLoc = s;
		}				
		else
		if (m_HoldsByPortlocaBtn != null &&
		    m_HoldsByPortlocaBtn.isSelected())
		{
                    m_sLimitLoc = PORTLOCA;
		}

                m_sBeforeDate = m_EndingDateFld.getText();
 
                loadTable();
	}

	/* actionPerformed
	*
	* PURPOSE
	*  Handles the view report button and the location radio buttons.
	*/
	public void actionPerformed(ActionEvent e)
        {
	    Object src = e.getSource();

	    if (src == m_ViewReportBtn)
	    {
		onViewReportButton();
	    }
	    else 
	    if (src == m_HoldsByPortlocaBtn ||
		src == m_AllHoldsBtn)
	    {
		m_LocationFld.setEnabled(false);
	    }
	    else
	    if (src == m_HoldsByLocBtn)
	    {
    		    m_LocationFld.setEnabled(true);
		    m_LocationFld.requestFocus();
	    }
	}

     public void addPrintData(List data) {

        Vector v;

        data.add(m_HeaderTitle.getText());
	data.add(m_HeaderDate.getText());

	data.add(
		m_OutstandingLabel.getText() + "  " +
	        m_OutstandingData.getText() + "  " +
                m_OnHoldshelfLabel.getText() + "  " +
	        m_OnHoldshelfData.getText());

	data.add(m_BibLevelLabel.getText() + "  " +
	         m_BibLevelData.getText() + "  " +
	         m_ItemLevelLabel.getText() + "  " +
	         m_ItemLevelData.getText());

        int nbrCols = m_Table.getColumnCount();

        v = new Vector(nbrCols);
        for (int col = 0; col < nbrCols; col++) {
            v.add(m_Table.getColumnName(col));
        }
        data.add(v);
	
        int nbrRows = m_Table.getRowCount();

        for (int row = 0; row < nbrRows; row++) {

            int lineNbr;
            Vector rowVectorList = new Vector();
            Vector vLine;
            Object obj;
           
            for (int col = 0; col < nbrCols; col++) {

                lineNbr = 1;
                obj = m_Table.getValueAt(row, col);
		String value;
                if ( obj instanceof Calendar)
                {
		    value = datefield.calendarToFmtString((Calendar)obj);
		}
		else
		if ( obj instanceof Number )
		{
		    value = obj.toString();
		}
		else
		{
                    value = (String)obj;
		}

		// Break record value into multiple lines if necessary
                StringTokenizer tokens = new StringTokenizer(value, "\u0001");
                while (tokens.hasMoreTokens()) {

                    if (lineNbr > rowVectorList.size()) {
                        vLine = new Vector(nbrCols);
                        for (int i = 0; i < nbrCols; i++) {
                            vLine.add("");
                        }
                        rowVectorList.add(vLine);
                    }
                    else {
                        vLine = (Vector)rowVectorList.get(lineNbr - 1);
                    }
                    vLine.set(col, tokens.nextToken());
                    ++lineNbr;
                }
            }

            int size = rowVectorList.size();
            for (int i = 0; i < size; i++) {
                data.add(rowVectorList.get(i));
            }
        }
    }

    /* valueChanged
	* <p>
	* PURPOSE
	* When a row is selected, display its hidden note in the status bar
     */
    public void valueChanged(ListSelectionEvent e)
    {
	if (!e.getValueIsAdjusting())
	{
	    int row = m_Table.getSelectedRow();
	    if (row >= 0 && m_Table.getModel().getRowCount() > 0)
	    {
	        String s = (String)m_Table.getModel().getValueAt(row, 6);
	        statusbar.getStatusBar(this).setMessageTray(s);
	    }
	}
    }

     public void stateChanged(ChangeEvent e)
     {
	 Object source = e.getSource();

	 if (source == m_EndingDateFld)
	 {
	     Calendar cal = m_EndingDateFld.getDate();

	     if (cal == null)
	     {
	        m_EndingDateFld.setDate(m_Today);
	     }
	 }

     }

    public void disableObject()
    {
	if (m_Table != null)
	{
	    m_Table.setEnabled(false);
	}
    }

    public void enableObject()
    {
	if (m_Table != null)
	{
	    m_Table.setEnabled(true);
	}
    }

	/* getTable.

       PURPOSE
       Return the JTable

     */
    public JTable getTable()
    {
	return m_Table;
    }

    public void clearTable() {

	doClearTable(true);
    }

    public void loadTable()
    {
        if ( m_nHoldCnt > 0 )
        {
            clearTable();
        }

	ProgressDialog d = null;
	d = new ProgressDialog(getTopLevelFrame(), m_String.getString("Outstanding Holds") );
	d.setIndeterminate(true);
	PrepareDataTask task = new PrepareDataTask();
	d.setTask(task);
	d.pack();

	AppContext.getAppContext().getMainPanel().suspendTimeout(true);

	d.getValue();
	if ( !task.isInterrupted() )
	{
	    if ( m_nHoldCnt == 0 )
	    {
                clearTable();
	        milmsgbox mb = new milmsgbox(
                                             m_String.getString("Outstanding Holds"),
	                                     milmsgbox.WARNING_DIALOG);
                mb.addMessage(m_String.getString(
                                "There are no outstanding holds to view."));
		mb.showDialog(this);
           }
           else
           {
                   iiipagingtablemodel ipagemodel =
                     ((iiipagingtablemodel)m_Table.getModel());
                    ipagemodel.setSize(m_nMax);
	            ipagemodel.tableChanged();
	       }
	}

        AppContext.getAppContext().getMainPanel().suspendTimeout(false);
    }

	public void printTable() {
		doPrint();
	}


	/**********************
	   *
	   *   MilHoldOutStdPagingTableModel
	   *
	   **********************/
	private class MilHoldOutStdPagingTableModel extends iiipagingtablemodel
	{
		public static final int PAGE_SZ = 100;
		public static final int INDEX = 0;
		public static final int DATE = 1;
		public static final int PATRON_INFO = 2;
		public static final int HOLD_DESC = 3;
		public static final int HOLD_INFO = 4;
		public static final int HOLD_STATUS = 5;
                public static final int HIDDEN_NOTE = 6;

		public static final int MAX_COLUMN = 7;


		public MilHoldOutStdPagingTableModel() {
                    super(PAGE_SZ); // pagesize

                    setColumnNames();
		}

		private void setColumnNames() {
                  addColumnName(m_String.getString("#" ));
		  addColumnName(m_String.getString("Date Placed" ));
		  addColumnName(m_String.getString("Patron Info" ));
		   addColumnName(m_String.getString("Description"));  
                  addColumnName(m_String.getString("Hold Info" ));
		  addColumnName(m_String.getString("Hold Status"));

		}

                public float getColumnWeight(int col)
		{
			if ( col == INDEX ) return (float).1;
			if ( col == DATE ) return (float).2;
			if ( col == HOLD_STATUS ) return (float).2;
			if ( col == PATRON_INFO ) return (float).4;
			if ( col == HOLD_DESC ) return (float).4;
			if ( col == HOLD_INFO ) return (float).3;
			return (float).3;
		}			

		public void fillPage(int pageNbr, int startRow) {

		    int stop = startRow + m_nPageSize;
		    if (stop > getRowCount() ) {
			stop = getRowCount();
		    }

                    String sSortKey = m_sSortKey;
                    String sSortOrder = m_sSortOrder;

                    Hashtable ht = callServer(startRow, sSortKey, sSortOrder,
                                      PAGE_STATE_RUN,
		                      null); // not searching

		    iiipagingtablemodel.Page page =
			(iiipagingtablemodel.Page)getPage(pageNbr);

		    for (int row = startRow; row < stop; row++) {

                        Vector data = (Vector)ht.get("row" + row);

                        MilHoldOutStdPageEntry pe = 
		           new MilHoldOutStdPageEntry(data, row);
			page.setDataElementAt(pe, row);
		    }

		}

		public void clearPage(int pageNum, int startRow) {
		}

	    public Object getDisplayElementAt(int row, int col, Object data)
	    {
		MilHoldOutStdPageEntry pe = (MilHoldOutStdPageEntry) data;

		if (pe == null)
		    return "(null)";

		return pe.getDataByColumn(col);
	    }

		public Class getColumnClass(int columnIndex) {
			if (columnIndex == INDEX)
				return Number.class;
			if (columnIndex == DATE)
				return Calendar.class;
			return String.class; // default
		}

		protected boolean sortModel(int col, boolean bAscending) {

			if (col == 0) {
				return false;
			}
			
			if (bAscending) {
			    m_sSortOrder = SORT_ORDER_ASCENDING;
                        }
			else {
			    m_sSortOrder = SORT_ORDER_DESCENDING;
                        }

                        switch (col) {
                        case DATE:
			    m_sSortKey = SORT_KEY_CALENDAR1;
                            break;

                        case PATRON_INFO:
			    m_sSortKey = SORT_KEY_PNAME;
                            break;

                        case HOLD_DESC:
			    m_sSortKey = SORT_KEY_TITLE;
                            break;

                        case HOLD_INFO:
			    m_sSortKey = SORT_KEY_LOCATION;
                            break;

                        case HOLD_STATUS:
			    m_sSortKey = SORT_KEY_STATUS;
                            break;
                        }

			// Reload the pagingtablemodel 
			setSize( m_nHoldCnt );

			fireTableStructureChanged();
			return true;
		}

		//////////////////////////////////

		private class MilHoldOutStdPageEntry
		{
			private Vector im_vData;

	    private MilHoldOutStdPageEntry(Vector v, int nIndex)
	    {
                im_vData = new Vector(v.size() + 1);
                im_vData.add(new Integer(nIndex + 1));            

                for ( int i=0; i < v.size(); i++ )
                {
                    if ( i == DATE-1 )  // server data has no index column
                    {
                        im_vData.add( 
                            new MilDenseTimestamp((String)v.get(i)).toCalendar());
                    }
                    else
                    {
                        im_vData.add( v.get(i).toString() );
                    }
                }
	    }

	    private Object getDataByColumn(int col)
	    {
		return im_vData.get(col);
	    }
	}
    }

	//
	// StringCellRenderer
	//
	// This class is derived from JEditorPane to render table cells containing
	// String objects.  This renderer is used to simplify management of multi-line
	// table cells.
	//
	private class StringCellRenderer extends SierraJEditorPane
	    implements TableCellRenderer
	{
		private Color unselectedForeground;
		private Color unselectedBackground;

		
		public StringCellRenderer()
		{
			super();
			setOpaque(true);
			setBorder(noFocusBorder);
			setEditorKit(new HTMLEditorKit());
		}

		/**
		 ** Overridden methods to store the unselected foreground and background colors.
		 **/
		
		public void setForeground(Color c)
		{
			super.setForeground(c);
			unselectedForeground = c;
		}


		public void setBackground(Color c)
		{
			super.setBackground(c);
			unselectedBackground = c;
		}


		public void updateUI()
		{
			super.updateUI();
			setForeground(null);
			setBackground(null);
		}


		/*
		 * text2html
		 *
		 * Converts a string to HTML, converting line separator characters
		 * (\u0001) to <br> tags.  Bracket and ampersand characters are
		 * replaced with escape sequences.
		 */
		private String text2html(String text, Font font, Color foreground)
		{
			String htmlBodyTag;

			if (font != null) {
				String fontFamily = font.getFamily();
				int fontSize = font.getSize();
				int styleBits = font.getStyle();
				boolean isBold = ((styleBits & Font.BOLD) != 0);
				boolean isItalic = ((styleBits & Font.ITALIC) != 0);

				String red = Integer.toHexString(foreground.getRed());
				if (red.length() == 1) red = "0" + red;
				String green = Integer.toHexString(foreground.getGreen());
				if (green.length() == 1) green = "0" + green;
				String blue = Integer.toHexString(foreground.getBlue());
				if (blue.length() == 1) blue = "0" + blue;

				htmlBodyTag = "<body style=\"font-family: " + fontFamily + "; " +
							  "font-size: " + fontSize + "pt; " +
							  "font-style: " + (isItalic ? "italic" : "normal") +
							  "; " + "font-weight: " +
							  (isBold ? "bold" : "normal") + "\" " +
							  "text=\"#" +
							  red + green + blue + "\">";
			} else {
				htmlBodyTag = "<body>";
			}

			// Convert the string to a character array.
			char[] array = new char[text.length()];
			text.getChars(0, text.length(), array, 0);

			// Copy the characters into a string buffer, replacing bracket characters
			// and line separator characters as necessary.
			StringBuffer buf = new StringBuffer("<html>" + htmlBodyTag);
			for (int i = 0; i < array.length; ++i) {
				switch (array[i]) {
				case '\u0001':
					buf.append("<br>");
					break;
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '&':
					buf.append("&amp;");
					break;
				default:
					buf.append(array[i]);
					break;
				}
			}
			buf.append("</body></html>");

			return buf.toString();
		}


		/**
		 ** Implementations of the TableCellRenderer interface
		 **/

		public Component getTableCellRendererComponent(JTable table,
							   Object value,
							   boolean isSelected,
							   boolean hasFocus,
							   int row, int column)
		{
			if (!isSelected) {
				super.setForeground((unselectedForeground != null) ?
									 unselectedForeground :
									 table.getForeground());
				super.setBackground((unselectedBackground != null) ?
									 unselectedBackground :
									 table.getBackground());
			}

			setFont(table.getFont());

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}

			if (value == null) {
				setText("");
			}
			else {
				setText(text2html(value.toString(), table.getFont(),
									getForeground()));
			}

			//
			// Make the cell transparent when its background matches an opaque table
			//
			Color back = getBackground();  
			boolean colorMatch = (back != null) && (back.equals(table.getBackground())) &&
												 table.isOpaque();
			setOpaque(!colorMatch);

                        // Set the tool tip
                        setToolTipText(getText());

			return this;
		}

		// The following methods are overridden as a performance measure to prune
		// code-paths potentially called while repainting
		
		public void validate() {}
		public void revalidate() {}
		public void repaint(long tm, int x, int y, int width, int height) {}
		public void repaint(Rectangle r) {}
	}


	//
	// DateCellRenderer
	//
	// This class is derived from StringCellRenderer and uses it to render table
	// cells containing Calendar objects with a default text format.
	//
	private class DateCellRenderer extends StringCellRenderer
	{
		private DateCellRenderer()
		{
			super();
		}


		/**
		 ** Overridden TableCellRenderer method
		 **/

		public Component getTableCellRendererComponent(JTable table,
							   Object value,
							   boolean isSelected,
							   boolean hasFocus,
							   int row, int column)
		{
		    if ( value instanceof Calendar)
		    {
			return super.getTableCellRendererComponent(
				table,
				datefield.calendarToFmtString((Calendar)value),
				isSelected,
				hasFocus,
				row,
				column);
                    }

		    return super.getTableCellRendererComponent(
                                               table,
					     value.toString(),
					     isSelected,
					     hasFocus,
					     row,
					     column);
		}
	}

	
	////////////////////////////////
	///////// PrepareDataTask /////
	//////////////////////////////
	private class PrepareDataTask extends ProgressDialog.Task
	{
		private Hashtable im_Hash;
		private static final int DEFAULT_MAX_ENTRIES = 10000;

		public PrepareDataTask() { }

		public Component getComponent()
		{
                   return computil.getJLabel( "Preparing Hold Data");
		}

		public int getMinimumValue()
		{
			return 0;
		}

		public int getMaximumValue()
		{

			return DEFAULT_MAX_ENTRIES;
		}

		public void doTask()
		{
		    String sStatus = "";
		    sStatus = doLoadTable(true);
		    if( sStatus.compareTo("error") == 0 )
		    {
			return;
		    }

		    // Poll until the server reports "ok" or "error"
		    sStatus = "";
		    while( sStatus != null &&
			   sStatus.compareTo("ok") != 0 && 
			   sStatus.compareTo("error") != 0 &&
			   !isInterrupted() )
		    {
			if( sStatus.compareTo("ok") != 0 )
			{
				try{Thread.sleep(500);}
				catch(Exception e){}
			}
			sStatus = doLoadTable(false);       
	            } 


		}

		public synchronized void interrupt()
		{
                        doClearTable(false);
			interrupted = true;
		}
	}


}
