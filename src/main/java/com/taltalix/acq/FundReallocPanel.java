/*
 * Builds the Swing panel for the fund reallocation step of a fiscal close and runs the
 * reallocation request. pack() creates a tab pane with a Funds tab (archive option, note, order
 * range filters in manual mode, a fund-code table with a Process button), a Report tab, and a
 * Partials tab that is only added later through the Next button. Process collects the options,
 * commits any open cell edit, and runs the archive copy and the model's request on a worker thread
 * while a progress dialog shows. The results are then applied on the event thread. Nearly every
 * listener funnels into updateState, which recomputes which buttons and actions are enabled; it
 * uses m_PrintAction, so setupActions must run before any control fires it.
 */
package com.taltalix.acq;

import com.taltalix.BasicTableColumn;
import com.taltalix.DancingBearDialog;
import com.taltalix.NamedAction;
import com.taltalix.ShowRecord;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraImage;
import com.taltalix.abstractcelleditor;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopCodeListSelector;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fixcodes;
import com.taltalix.hiertable;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitabpane;
import com.taltalix.iiitextfield;
import com.taltalix.iiitoolbar;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.tabpanel;
import com.taltalix.text.FieldUtils;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

public class FundReallocPanel extends iiipanel implements MilFisCloseMode.TabPanel
 {   
    /**
     * Tab names used as keys in addTab; the index constants below follow the order in which tabs
     * are added, with the Partials tab reaching index 2 only after showPartialsTab appends it.
     */
    private static final String FUND_TAB = "Funds";
    private static final String REPORT_TAB = "Report";
    private static final String PARTIALS_TAB = "Partials";
    public static final int REALLOC_TAB_INDEX = 0;
    public static final int REPORT_TAB_INDEX = 1;
    public static final int PARTIALS_TAB_INDEX = 2;
    /**
     * Used both as displayed text and as the lookup key for m_i18n.getString; createNotePanel
     * appends either the copy line or the transfer line to it.
     */
    private static final String AUTOMATIC_UPDATE_TEXT = 
        "Data will be saved and used in the final step, Adjust Funds.\n\n"
        + " This step will --\n"
        + "* Change fund code in order records\n"
        + "* Change encumbrances";
    private static final String AUTOMATIC_VARIABLE_TRANSFER = 
        "* Transfer cash balances and reset expenditures to zero";
    private static final String AUTOMATIC_VARIABLE_COPY = 
        "* Copy appropriations and expenditures";
    private static final String MANUAL_UPDATE_TEXT =
        "This step will --\n"
        + "* Change fund code in order records\n"
        + "* Report encumbrance changes you need to make in Adjust Funds\n";
        
    /**
     * Enabled and disabled together with m_StatusChangeField, following the Change status
     * checkbox.
     */
    private JLabel m_ChangeLabel;
    /**
     * Lookup key for the title of the Partials tab when showPartialsTab adds it.
     */
    private static final String m_PartialsLabel = "Partial adjustments";

    // 2 clicks to select
    private static int CLICKS_TO_SELECT = 2;

    private iiitoolbar m_Toolbar;
    /**
     * Kept from setupActions, where the Print action is registered with it.
     */
    private iiiactionmanager m_ActionManager;
    /**
     * Created in setupActions; updateState turns it on only on the Report tab after a report
     * arrived, or on the Partials tab.
     */
    private NamedAction m_PrintAction;
    
    // these are set when the user presses 'Process' and enable or disable various actions;
    // the actual status of the actions is set in the updateState() method
    private boolean m_bEnablePrintAction;

    /**
     * Enabled by updateState whenever the fund table has rows or archiving is selected.
     */
    private JButton m_ProcessBtn;
    /**
     * Hidden or shown by enterTab and enabled by updateState, both driven by m_bShowNextBtn.
     */
    private JButton m_NextBtn;
    /**
     * Checked by default; when checked, the worker thread copies the fund structure before sending
     * the reallocation request.
     */
    private JCheckBox m_ArchiveFunds;

    /**
     * When false, enterTab hides Next and updateState leaves its enabled state untouched.
     */
    private boolean m_bShowNextBtn = true;
        
    private PopCodeListSelector m_Status;
    /**
     * Positions in the status list of the 'o' and 'c' entries, found in createRangePanel; -1 means
     * not found yet. updateState restores them when the user clears every status.
     */
    private int[] defaultSelections = { -1, -1 };
    private JCheckBox m_StatusChange;
    private PopField m_StatusChangeField;
    private JCheckBox m_ChangePartial;
    private JCheckBox m_FundsForPartials;

    private milstring m_i18n;
    
    /**
     * Supplies the range string that startReallocation passes to the request, in both modes.
     */
    private milrangepanel m_RangeTool;

    private iiitabpane m_TabPane;
    
    private iiipanel m_RangePanel;
    private iiipanel m_ArchivePanel;
    private iiipanel m_NextPanel;
    
    private iiipanel m_FundsTab;

    private iiipanel m_ReportTab;
    
    private iiipanel m_PartialsTab;
    /**
     * Holds the partial orders returned by the request; its emptiness gates the Next button and
     * havePartialsTab.
     */
    private PartialsTableModel m_PartialsModel;
    private PartialsTable m_PartialsTable;
    private iiipanel m_NotePanel;
    private ReportPanel m_Report; 
    /**
     * Holds the report lines shown by m_Report; starts with no report until a Process run returns
     * one.
     */
    private ReportModel m_ReportModel;
    
    /**
     * Holds the fund codes edited in the Funds tab; ReallocCodeEditor writes into it and
     * startReallocation sends from it.
     */
    private FundReallocTableModel m_ReallocTableModel;
    private FundReallocTable m_ReallocTable;
    
    //===================
    // constructor
    //-------------------
    public FundReallocPanel() {
        // Only the layout and string source are set here; every child component is built later in
        // pack, so the other methods need pack to have run first.
        setLayout( new BorderLayout() );
        m_i18n = milstring.getInstance();
    }
    //===================
    // focus
    //-------------------
    public void requestFocus() {
        // m_FundsTab exists only after pack has built the panels.
        m_FundsTab.requestFocus();
    }
    //===================
    // pack
    //-------------------
    public void pack() {
        // Authorization is applied after the panels exist, because it disables the components
        // already built; doing it first would leave everything enabled.
        initializePanels();
        setAuthorization();
    }
    //===================
    // initializePanels
    //-------------------
    private void initializePanels() {
        // The Partials tab is built here but not added; showPartialsTab adds it on demand.
        m_TabPane = new iiitabpane();
        createFundsTab();
        createReportTab();
        createPartialsTab();

        createNextPanel();

        String fundsTabLabel = m_i18n.getString("Reallocate funds");
        String reportsTabLabel = m_i18n.getString("Process report");
        m_i18n.getString("Partial orders");

        m_TabPane.addTab( FUND_TAB, FUND_TAB, null, m_FundsTab,
                        fundsTabLabel );
        m_TabPane.addTab( REPORT_TAB, REPORT_TAB, null, m_ReportTab,
                        reportsTabLabel );
        // Each tab switch reruns updateState so the Print action follows the selected tab.
        m_TabPane.addChangeListener( new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateState();
            }
        } );
        add( m_TabPane );
        // The Next panel sits outside the tab pane, so it stays visible whichever tab is selected.
        add( m_NextPanel, BorderLayout.SOUTH );
    } // end initializePanels()
    //===================
    // createNextPanel
    //-------------------
    private void createNextPanel() {
        // create panel for Next button
        
        m_NextPanel = new iiipanel( new FlowLayout( FlowLayout.RIGHT ) );
        // Starts disabled; updateState enables it only once partial orders exist.
        m_NextBtn = computil
	.getJButton( "&Next" );
        m_NextBtn.setEnabled( false );
        m_NextBtn.addActionListener( new NextButtonEventListener() );
        m_NextPanel.add( m_NextBtn );
    } // end createNextPanel
    //===================
    // createFundTable
    //-------------------
    private iiipanel createFundTable() {
        m_ReallocTableModel = new FundReallocTableModel();
        m_ReallocTable = new FundReallocTable( m_ReallocTableModel );
        JScrollPane fundScrollPane = new JScrollPane( m_ReallocTable );
        fundScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );

        m_ProcessBtn = computil
	    .getJButton( "P&rocess" );
        // Starts enabled even with an empty table; the first updateState call may disable it.
        m_ProcessBtn.setEnabled( true );
        m_ProcessBtn.addActionListener( new ReallocEventListener() );

        iiipanel p = new iiipanel();
        p.setLayout( new BorderLayout() );
        JPanel processPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        processPanel.add( m_ProcessBtn );
        p.add( processPanel, BorderLayout.NORTH );
        p.add( fundScrollPane );
        
        return p;        
    } // end createFundTable
    //===================
    // createPartialsTab
    //-------------------
    private void createPartialsTab() {
        // Built hidden; showPartialsTab adds this panel to the tab pane and loads its rows.
        m_PartialsTab = new iiipanel( new BorderLayout() );
        m_PartialsModel = new PartialsTableModel();
        m_PartialsTable = new PartialsTable ( m_PartialsModel );
        JScrollPane partialScrollPane = new JScrollPane( m_PartialsTable );
        partialScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        m_PartialsTab.add( partialScrollPane );
        m_PartialsTab.setBorder( BorderFactory.createEtchedBorder( 
        ) );

    } // end createPartialsTab
    //===================
    // createArchivePanel
    //-------------------
    private void createArchivePanel() {
        // The checkbox is selected only after the listener is attached. JCheckBox.setSelected does
        // not fire an ActionEvent, so this default does not call updateState during construction,
        // before the Print action exists.
        m_ArchivePanel = new iiipanel();
        m_ArchiveFunds = computil
	    .getJCheckbox( 
            "Archive \"Current Funds\" amounts to \"Old Funds\", and \"Hierarchies\" to \"Old Hierarchies\"" );
        m_ArchivePanel.add( m_ArchiveFunds );
        m_ArchivePanel.setBorder( BorderFactory.createTitledBorder( 
                    "Option" ) );
        m_ArchiveFunds.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e){
                updateState();
            }
        } );
        m_ArchiveFunds.setSelected( true );
    } // end createArchivePanel
    //===================
    // createFundsTab
    //-------------------
    private void createFundsTab() {
        // The range panel is created in both modes, even though it is shown only in manual mode,
        // because startReallocation reads m_RangeTool and updateState reads m_Status in every
        // mode.
        createRangePanel();
        createNotePanel();
        createArchivePanel();
        iiipanel lowerPanel = createFundTable();
        iiipanel topPanel = new iiipanel( new GridBagLayout() );
        // always create/display the Archive checkbox and the note,
        // but show the range panel only for manual mode
        topPanel.add( m_ArchivePanel, new iiigbc( 0, 0, 1, 1, 1.0, 1.0 ,
                GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
        // Automatic mode puts the note in row 1 under the archive option; manual mode puts the
        // range filters in row 1 and moves the note to row 2.
        if ( FiscalCloseOptions.isAutomatic() ) {
            topPanel.add(m_NotePanel, 
                    new iiigbc( 0, 1, 1, 1, 1.0, 1.0 , 
                    GridBagConstraints.WEST, GridBagConstraints.BOTH )  
                    );
        }
        else { // manual mode
            topPanel.add(m_RangePanel, 
                    new iiigbc( 0, 1, 1, 1, 1.0, 1.0 ,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH )   
                    ); 
            topPanel.add(m_NotePanel, 
                    new iiigbc( 0, 2, 1, 1, 1.0, 1.0 ,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH ) 
                    );
        }

        // The options stack goes above the fund table in a vertical split, so the user can trade
        // space between them.
        iiisplitpane split = new iiisplitpane( JSplitPane.VERTICAL_SPLIT,
                                        topPanel, lowerPanel );
        m_FundsTab = new iiipanel( new BorderLayout() );
        m_FundsTab.add( split );
    } // end createFundsTab
    //===================
    // createNotePanel
    //-------------------
    private void createNotePanel() {

        m_NotePanel = new iiipanel();
        JTextArea textArea = new JTextArea();
        // Automatic mode describes fund changes plus either copying or transferring, using six
        // rows; manual mode uses the shorter three-row text.
        if ( FiscalCloseOptions.isAutomatic() ) {
            textArea.setText( m_i18n.getString( AUTOMATIC_UPDATE_TEXT ) );
            
            if ( FiscalCloseOptions.isCopy() ) {
                textArea.append( "\n" + m_i18n.getString(
                                     AUTOMATIC_VARIABLE_COPY ) );            
            } 
            else  {
                textArea.append( "\n" + m_i18n.getString(
                                    AUTOMATIC_VARIABLE_TRANSFER ) );            
            }
            textArea.setColumns( 50 );
            textArea.setRows(6);
        }
        else {
            textArea.setText( m_i18n.getString( MANUAL_UPDATE_TEXT ) );
            textArea.setColumns( 50 );
            textArea.setRows(3);
        }
        // Read-only and word-wrapped, so the fixed column width wraps the text instead of widening
        // the panel.
        textArea.setEditable( false );
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );
        textArea.setBorder( BorderFactory.createEtchedBorder( 
        ) );            
        m_NotePanel.add( textArea );
        m_NotePanel.setBorder( BorderFactory.createTitledBorder( "Note" ) );	    

    } // end createNotePanel
    //===================
    // createRangePanel
    //-------------------
    private void createRangePanel() {
        m_ChangeLabel = new JLabel( m_i18n.getString( "New Status" ) );

     // The orders selected for processing are limited by 'field 20' (ie, order status).
        // By default, the statuses 'o' and 'c' are selected.

        m_RangeTool = new milrangepanel(
                milrangepanel.Filter.FISCAL_CLOSE,
                false, false );
        // The filter is passed to the constructor and set again before startPanel builds the range
        // controls.
        m_RangeTool.setRecordType( RecordType.ORDER );
        m_RangeTool.setFilter( milrangepanel.Filter.FISCAL_CLOSE );
        m_RangeTool.startPanel();
      
        // The same model instance feeds both the Limit to status selector and the Change status
        // field, so both offer the list without the two removed entries.
        PopModel model = fixcodes.getInstance()
	    .getModel( "20" );
        model.remove(new DefaultPopModel.Entry("q", "not used"));
        model.remove(new DefaultPopModel.Entry("e", "not used"));
        // Records the index of the last entry whose text starts with 'o' and of the last starting
        // with 'c'. For entries "a…", "c…", "o…" this gives {2, 1}. The 'o' test runs first, so
        // one entry never counts for both.
        for ( int i = 0; i < model.size(); ++i ) {
            String temp = model.getEntry( i ).toString();
            if ( temp.startsWith( "o" ) ) defaultSelections[ 0 ] = i;
            else if ( temp.startsWith( "c" ) ) defaultSelections[ 1 ] = i;
        }
        // If either status is missing, both defaults fall back to index 0, so the selector starts
        // with only the first entry selected.
        if ( defaultSelections[ 0 ] == -1 || defaultSelections[ 1 ] == -1 ) {
            System.out.println( "Order record statuses 'o' and 'c' must be enabled." );
            defaultSelections[ 1 ] =defaultSelections[ 0 ] = 0;
        }
        m_Status = new PopCodeListSelector( model,
                     "&Limit to status", defaultSelections );
        // Changing the status selection reruns updateState, which restores the defaults if the
        // selection becomes NONE.
        m_Status.addListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                updateState();
            }
        } );
        m_StatusChange = computil
	    .getJCheckbox( "Change &status" );
        m_StatusChange.setEnabled( true );
        // Toggling the checkbox makes updateState enable or disable the new-status field and its
        // label.
        m_StatusChange.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                updateState();
            }
        } );

        // Starts disabled; it is enabled only while Change status is checked.
        m_StatusChangeField = new PopField( model );
        m_StatusChangeField.setManagingFocus( true );
        m_StatusChangeField.setConsumeTab( true );
        m_StatusChangeField.setEnabled( false );
        m_ChangeLabel.setEnabled( false );

        m_RangePanel = new iiipanel( new BorderLayout() );
        m_RangePanel.add( m_RangeTool, BorderLayout.NORTH );

	iiipanel popPanels = new iiipanel();
        popPanels.add( m_Status );
        popPanels.add( m_StatusChange );
        popPanels.add( m_ChangeLabel );
        popPanels.add( m_StatusChangeField );
        
        // No listener is attached; it is read only when Process runs and when havePartialsTab is
        // evaluated.
        m_ChangePartial = computil
	    .getJCheckbox( "C&hange fund for partials" );

        iiipanel checkboxPanel = new iiipanel( new BorderLayout() );
        checkboxPanel.add( popPanels, BorderLayout.WEST );
        checkboxPanel.add( m_ChangePartial, BorderLayout.EAST );

        m_RangePanel.add( checkboxPanel, BorderLayout.SOUTH );
        m_RangePanel.setBorder( BorderFactory.createEtchedBorder( 
        ) );        
    } // end createRangePanel
    //===================
    // createReportTab
    //-------------------
    private void createReportTab() {
        m_ReportTab = new iiipanel( new BorderLayout() );
        // Created with no report, so appendReport and printReport produce nothing until a Process
        // run supplies lines.
        m_ReportModel = new ReportModel( null );
        m_Report = new ReportPanel( m_ReportModel );
        m_ReportTab.add( m_Report, BorderLayout.NORTH );
        JScrollPane reportScrollPane = new JScrollPane( m_Report );
        reportScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        m_ReportTab.add( reportScrollPane );
    } // end createReportTab
    //==================
    // setAuthorization
    //------------------
    public void setAuthorization() {
        // Users without this authorization get the whole panel, and every child in it, disabled;
        // users with it see no change.
        boolean bCanMaintainFunds = user.getCurrentUser()
	    .hasAuthorization( 85 );
        if ( bCanMaintainFunds == false ) 
            setEnabledContainer( this, false );
    } // end setAuthorization()
    //===================
    // showRecord
    //-------------------
    public void showRecord() {
        // Works on the selected partials row; with no selection it does nothing.
        int nRow = m_PartialsTable.getSelectedRow();
        if ( nRow < 0 ) return;
        String sRec = (String)m_PartialsModel.getValueAt( nRow, "record" );
        if ( sRec == null ) return;
        RecordID recID = null;
        // Drops the first character of the record string and parses the rest as the order number;
        // for example "x123" gives 123. A non-numeric remainder makes this return quietly.
        String sRecNumID = sRec.substring( 1, sRec.length() );
        int nRecNum;
        try {
            nRecNum = Integer.parseInt( sRecNumID );
        } catch( NumberFormatException e ) {
            return;
        }
        recID = new RecordID( RecordType.ORDER, nRecNum );
        if ( recID == null ) return;
        // The order is opened for WRITE so the dialog can edit it. The value of field "12" read
        // here is kept so the listener can detect a change after submit.
        WorkRec wrec = WorkRec.getRecord( this, recID,
                WorkRec.Op.WRITE );
        String sTitle = m_i18n.getString("Partial fund order");
        String sFundCode = FieldUtils.getContent( wrec, "12" );
        ShowRecord sr = new ShowRecord();
        ReallocRecordListener rl = new ReallocRecordListener();
        rl.setRecordData( wrec, sFundCode, nRow );
        sr.addRecordListener( rl );
        // Next, previous and browse are turned off so the dialog stays on this one record,
        // matching the single row index the listener was given.
        sr.getILSModel().setSubmitTab( tabpanel.EDIT_RECORD );
        sr.getILSModel().enableNextRecord( false );
        sr.getILSModel().enablePrevRecord( false );
        sr.setAllowBrowse( false );
        sr.showDialog( this, wrec, sTitle );
        // The record is closed once showDialog returns.
        wrec.close();
    } // end showRecord
    //===================
    // setupActions
    //-------------------
    public void setupActions( iiiactionmanager actionMgr ) {
        m_ActionManager = actionMgr;
        // "PrintTable" is the name removeActions uses to unregister this action.
        m_PrintAction = new iiiaction("PrintTable", 
                "&Print", 
                "Print",
            "Print report", "print.png") { 
            public void actionPerformed(ActionEvent e) {
                // The literal cases follow REALLOC_TAB_INDEX, REPORT_TAB_INDEX and
                // PARTIALS_TAB_INDEX; the Funds tab has nothing to print.
                switch ( m_TabPane.getSelectedIndex() ) {
                case 0:
                    // funds tabs, nothing to do here
                    break;
                case 1: 
                    m_Report.reportPanelPrint();
                    break;
                case 2: 
                    m_PartialsModel.print( m_PartialsTab );
                    break;
                }
            }
        };
        m_PrintAction.putValue( "AcceleratorKey", KeyStroke.getKeyStroke( "ctrl P" ) );

        // Starts disabled; updateState enables it per tab once the panel is in use.
        m_PrintAction.setEnabled( false );
        m_ActionManager.add( "&Tools", m_PrintAction, true );
        
    } // setupActions
    //=================
    // removeActions 
    //-----------------
    public void removeActions( iiiactionmanager actionMgr ) 
    {
        // Must match the name given to the iiiaction in setupActions.
        actionMgr.remove( "PrintTable" );
    } // end removeActions   
    //================
    // setShowNext
    //----------------
    public void setShowNext( boolean b ) 
    {
        // Must be set before enterTab and updateState run, because both read it.
        this.m_bShowNextBtn = b;
    } // end setShowNext
    //================
    // enterTab
    //----------------
    public void enterTab() 
    {
        // Visibility is refreshed on each entry into the tab, so a later setShowNext call takes
        // effect the next time the tab is entered.
        m_NextBtn.setVisible( m_bShowNextBtn );
    } // end enterTab    
    //================
    // exitTab
    //----------------
    public void exitTab() {
        //empty
    } // end exitTab
    //===================
    // startReallocation
    //--------------------
    private void startReallocation() {
        // In manual mode bCopyApp and bTransfer are both false; in automatic mode exactly one is
        // true, chosen by isCopy.
        final boolean bAuto = FiscalCloseOptions.isAutomatic();
        final boolean bCopyApp = bAuto && FiscalCloseOptions.isCopy();
        final boolean bTransfer = bAuto && ( FiscalCloseOptions.isCopy() == false );
        boolean bChangePartials = m_ChangePartial.isSelected();
        final boolean bChangeStatus = m_StatusChange.isSelected();
        final String range = m_RangeTool.getRangeStr();
        String status_limit;
        String status_change;
        // Automatic mode sends empty status strings. Manual mode sends the selected limit list,
        // and a new status only when Change status is checked.
        if ( bAuto ) {
            status_limit = new String( "" );
            status_change = new String( "" );
        }
        else {
            status_limit = m_Status.getSelectionList();
            if ( bChangeStatus ) status_change = m_StatusChangeField.getSelectedCode();
            else status_change = new String( "" );
        }
        // Ends any edit still open in the fund table, so a code the user typed reaches the model
        // before the request is sent. The cast relies on the default editor installed by
        // FundReallocTable.
        ReallocCodeEditor editor = (ReallocCodeEditor) m_ReallocTable.getCellEditor();
        if ( editor != null ) {
            editor.stopCellEditing();
        }
        String text[] = new String[ 1 ];
        text[ 0 ] = m_i18n.getString( "Please wait while processing" );
        String title = m_i18n.getString( "In progress" );
        final DancingBearDialog dancingBear = new DancingBearDialog( this,
                new ImageIcon( SierraImage.getInstance()
        .getImage(0,"sierra_spinning.gif") ), text, title, false );

        // The slow work runs on its own thread so the event thread stays free to paint the
        // progress dialog. When archiving is selected, the fund structure is copied before the
        // reallocation request.
        Thread thread = new Thread( new Runnable() {
            public void run() {
                if ( m_ArchiveFunds.isSelected() ) {
                    FundHistoryPanel fhp = new FundHistoryPanel( 
                            FundHistoryPanel.Method.NONE
                            );
                    fhp.processCopyFundStructure();
                }
                final Hashtable response = m_ReallocTableModel.sendReallocRequest( bAuto,
                                                    bCopyApp, bTransfer, bChangePartials,
                                                    range, status_limit, status_change );
                // Results are applied through invokeLater because Swing components must be touched
                // on the event thread.
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        // A null response only closes the dialog; the tab, the report and the
                        // enabled states stay as they were.
                        if ( response == null ) {
                            dancingBear.closeDialog();
                            return;
                        }
                        // The Report tab is shown even when no details came back; in that case the
                        // Print action stays off.
                        Vector report = (Vector)response.get( "realloc_details" );
                        m_TabPane.setSelectedIndex( REPORT_TAB_INDEX );
                        if ( report != null ) {
                            m_ReportModel.setReport( report );
                            m_Report.refreshDisplay();
                            // update state to enable Print action
                            m_bEnablePrintAction = true;
                        }
                        else {
                            m_bEnablePrintAction = false;
                        }

                        // Stored partials let updateState enable Next, provided the conditions in
                        // havePartialsTab also hold.
                        Vector partials = (Vector) response.get( "partials" );
                        if ( partials != null ) {
                            System.out.println("partials: " + partials);
                            m_PartialsModel.setPartialOrders( partials );
                        }
                        updateState();
                        dancingBear.closeDialog();
                    }
                } );
            }
        } );
        thread.start();

        // The dialog is shown after the worker starts; the worker's event-thread code closes it on
        // both the null and the normal path.
        dancingBear.showDialog();
    } // end startReallocation
    //======================
    // havePartialsTab
    //----------------------
    public boolean havePartialsTab() {
      // True only in manual mode, with Change fund for partials unchecked and at least one partial
      // order loaded. Checking that box, or running in automatic mode, keeps the tab from being
      // offered.
      return ( FiscalCloseOptions.isAutomatic() == false )
	    && (m_ChangePartial.isSelected() == false)
              && ( m_PartialsModel.isEmpty() == false);
    } // end havePartialsTab()
    //===============
    // changedPartialFund
    //--------------------
    public boolean changedPartialFund() {
        // Reports whether any partial order's fund was changed through the record dialog.
        return m_PartialsModel.hasFundChanged();
    } // end changedPartialFund()
    //=================
    // getSelectedReallocTab 
    //---------------------
    public int getSelectedReallocTab() {
        return m_TabPane.getSelectedIndex();
    } // end getSelectedReallocTab
    
    //================
    // showPartialsTab
    //----------------
    public void showPartialsTab() {
        // Appending after the Funds and Report tabs places this tab at PARTIALS_TAB_INDEX, which
        // is then selected before its rows are loaded.
        m_TabPane.addTab( PARTIALS_TAB, PARTIALS_TAB, null, m_PartialsTab,
                m_i18n.getString(m_PartialsLabel) );
        m_TabPane.setSelectedIndex( PARTIALS_TAB_INDEX );
        m_PartialsModel.loadPartials();
    } // end showPartialsTab
    //================
    // updateState
    //----------------
    private void updateState() {
        // Process is disabled only when there is nothing to do. An empty table with archiving
        // checked still enables it, because archiving alone is work.
        if ( m_ReallocTableModel.isEmpty() &&
            m_ArchiveFunds.isSelected() == false ) {
            m_ProcessBtn.setEnabled( false );
        }
        else {
            m_ProcessBtn.setEnabled( true );
        }
        int currTab = m_TabPane.getSelectedIndex();

        // Report tab: printable only after a run returned details. Partials tab: always printable.
        // Funds tab: never printable.
        if ( (currTab == REPORT_TAB_INDEX) && m_bEnablePrintAction )
            m_PrintAction.setEnabled( true );
        else if ( currTab == PARTIALS_TAB_INDEX )
            m_PrintAction.setEnabled( true );
        else m_PrintAction.setEnabled( false );

        // A NONE selection means every status was cleared. The 'o'/'c' defaults are restored and
        // Change status is unchecked, so the block below then disables the new-status field.
        String limit = m_Status.getSelectionList();
        if ( limit.equals( "NONE" ) ) {
            m_Status.setSelectionList( defaultSelections );
            m_StatusChange.setSelected( false );
            m_StatusChangeField.setEnabled( false );
            m_ChangeLabel.setEnabled( false );            
        }
        
        if ( m_StatusChange.isSelected() ) {
            m_StatusChangeField.setEnabled( true );
            m_ChangeLabel.setEnabled( true );
        }
        else {
            m_StatusChangeField.setEnabled( false );
            m_ChangeLabel.setEnabled( false );
        }

        // the (m_bShowNextBtn) is to allow a different *operation* for Next btn:
        // if set, the Next btn shows the Partials tab.  if not set, control
        // goes to next panel.
        if( m_bShowNextBtn ) {
          if ( m_PartialsModel.isEmpty() )
              m_NextBtn.setEnabled( false );
          else if( havePartialsTab() && ( currTab != PARTIALS_TAB_INDEX ) )
              m_NextBtn.setEnabled( true );
          else m_NextBtn.setEnabled( false );
        }   
        
    } // end updateState
    //==================================
    // ReallocCodeEditor
    //----------------------------------
    protected class ReallocCodeEditor
        extends abstractcelleditor
         implements iiieventlistener
    {
        private iiitextfield codeField;
        /**
         * A drop-down field backed by the code list for "12"; a single instance is reused for
         * every edited row.
         */
        private PopModel m_Model = fixcodes.getInstance()
	    .getModel( "12" );
        private PopField m_FundField = new PopField( m_Model );
        /**
         * Row captured when editing starts; stopCellEditing uses it to read the original code in
         * column 0.
         */
        private int m_nRow;
        private iiipanel m_PopPanel;
        //===================
        // constructor 
        //------------------- 
        protected ReallocCodeEditor() {
            m_FundField.setConsumeTab( true );
            m_FundField.setManagingFocus( true );
        }
        //===================
        // setFocusOnField 
        //------------------- 
        public void setFocusOnField() {
            m_FundField.requestFocus();
        }    
        //===================
        // isCellEditable
        //-------------------
        public boolean isCellEditable( EventObject e ) {
             // Mouse events start editing only on at least CLICKS_TO_SELECT clicks, so a single
             // click just selects the cell; keyboard and programmatic starts, such as Enter via
             // editCellAt, are always accepted.
             if ( e instanceof MouseEvent ) 
                {
                    if (( (MouseEvent)e ).getClickCount() >= CLICKS_TO_SELECT)
                    {
                        //reallocation TAB clicks on this CELL
                        return true;
                    }
                    else
                    {
                         return false;
                    }  
                }
                else
                {
                    return true;
                }
        }
        //===================
        // processiiievent
        //-------------------
        public void processiiievent( iiievent e ) {
            // An event with id 1 from the fund field commits the edit through stopCellEditing.
            if ( e.getId() == 1 ) {
     	          m_ReallocTable.getEditingRow();
     	          stopCellEditing();
     	          
            }
        } 
        //===================
        // getTableCellEditorComponent 
        //---------------------
        public Component getTableCellEditorComponent( JTable table,
            Object value, boolean isSelected, int row, int column )
        {
            // Loads the cell's current value into the field and registers this editor on it.
            // Removing first keeps a single registration when an earlier edit ended without
            // stopCellEditing.
            m_nRow = row;
            m_FundField.setSelectedCode( value );
            // The editor registers itself on the field each time editing starts, replacing any
            // registration left from an earlier edit that was not committed.
            m_FundField.removeiiieventlistener( this );
            m_FundField.addiiieventlistener( this );
            String code = m_FundField.getSelectedCode();
            return m_FundField;
        } // end getTableCellEditorComponent
        //=================
        // getCellEditorValue 
        //-----------------
        public Object getCellEditorValue() {
            // The table stores whatever code the field currently has selected.
            return m_FundField.getSelectedCode();
        } // end getCellEditorValue
       //=================
        // stopCellEditing 
        //-----------------
        public boolean stopCellEditing() {
            // Pairs the row's original code in column 0 with the newly chosen code. If the model
            // rejects the pair, an error is shown, focus returns to the field and false is
            // returned, so the JTable keeps the editor open.
            String code = (String)m_ReallocTableModel.getValueAt( m_nRow, 0 );
            String newCode = m_FundField.getSelectedCode();
	    boolean added = m_ReallocTableModel.addNewFundCode( code, newCode );
            if ( !added ) 
            {
                milmsgbox dlg = new milmsgbox( "Invalid fund code" );
                dlg.addMessage("Error initializing fund reallocation") ;
                dlg.showDialog( codeField );
                m_FundField.requestFocus();
                return false;
            }
            // Runs after the model accepted the code, so the Process button sees the updated
            // table.
            updateState(); // after updating the m_ReallocTableModel
            m_FundField.removeiiieventlistener( this );
            // Detaching first means events from the shared field no longer reach this editor once
            // it has stopped.
            return super.stopCellEditing();
        } // end stopCellEditing
    } // end ReallocCodeEditor
    //=================================================
    // ReallocCellRenderer
    //-------------------------------------------------
    protected class ReallocCellRenderer extends SierraDefaultTableCellRenderer {
        //==================
        // getTableCellRendererComponent 
        //------------------
        public Component getTableCellRendererComponent( JTable table, Object value,
             boolean isSelected, boolean hasFocus, int row, int column ) 
        {
            Component c = super.getTableCellRendererComponent( table, value,
                                      isSelected, hasFocus, row, column );
            // The renderer instance is shared by all cells, so each branch resets alignment and
            // colours rather than relying on the previous call. Column 0 stays plain; column 1
            // uses selection colours only on the focused cell.
            if ( column == 0 ) {
                setHorizontalAlignment( JLabel.CENTER );  
                c.setForeground( table.getForeground() );  
                c.setBackground( table.getBackground() );
            }
            else if ( column == 1 ) { 
                setHorizontalAlignment( JLabel.LEFT );  
                if ( hasFocus ) {
                   c.setForeground( table.getSelectionForeground() );  
                   c.setBackground( table.getSelectionBackground() );
                }
                else {
                   c.setForeground( table.getForeground() );  
                   c.setBackground( table.getBackground() );
                }
            }
            return c;
        } // end getTableCellRendererComponent 
    } // ReallocCellRenderer
    //=====================================
    // FundReallocTable
    //-------------------------------------
    private class FundReallocTable extends hiertable 
    {
        /**
         * Only single cells are selectable, not whole rows or columns. The same editor and
         * renderer instances are installed for every column whose class resolves to Object.
         */
        public FundReallocTable ( FundReallocTableModel model ) {
        	  super( model );
        	 
        	  disableDragAndDrop();
        	  
        	  setCellSelectionEnabled( true );
        	  setColumnSelectionAllowed( false );
        	  setRowSelectionAllowed( false );
        	  FundReallocTable table = m_ReallocTable;
        	  setAutoResizeMode( AUTO_RESIZE_ALL_COLUMNS );
        	  setFocusCycleRoot( true );
        	  ReallocCodeEditor editor = new ReallocCodeEditor();
        	  setDefaultEditor( java.lang.Object.class, editor );
        	  ReallocCellRenderer renderer = new ReallocCellRenderer();
        	  setDefaultRenderer( Object.class, renderer );
            // Enter starts editing column 1 of the selected row and moves focus into the fund
            // field. When editing does not start, for example with no selection, getCellEditor
            // returns null and the focus step is skipped.
            KeyAdapter ka = new KeyAdapter() {
              public void keyPressed( KeyEvent e ) {
                 Component c = (Component) e.getSource(); 
                 if ( (e.getKeyCode() == KeyEvent.VK_ENTER) ) {
                      m_ReallocTable.editCellAt( m_ReallocTable.getSelectedRow(), 1 );
                      ReallocCodeEditor editor = (ReallocCodeEditor)
                              m_ReallocTable.getCellEditor();
                      if ( editor != null )
                        editor.setFocusOnField();
                 }
              }
            };
            addKeyListener(ka);
        }
        //======================
 	 // isManagingFocus
 	 //----------------------
   	  public boolean isManagingFocus() {
   		  // Declares that the table manages its own focus, alongside setFocusCycleRoot in the
   		  // constructor.
   		  return true;
   	  }  
    } // end FundReallocTable
    
    //=====================================
    //ReportModel
    //------------------------------------
    protected class ReportModel {
        /**
         * Each element is one report line, cast to String when used.
         */
        Vector m_vReport;
        ReportModel( Vector report ) {
            m_vReport = report;            
        }
        public void setReport( Vector report ) {
            m_vReport = report;
        }
        /**
         * Appends each line followed by "<br>", so ["A", "B"] becomes "A<br>B<br>". A null buffer
         * or report adds nothing.
         */
        public void appendReport( StringBuffer buffer ) {
            if ( buffer == null || m_vReport == null ) return;
            for ( int i = 0; i < m_vReport.size(); ++i ) {
                buffer.append( (String) m_vReport.get( i ) );
                buffer.append( "<br>" );
            }
        } 
        /**
         * Copies the same lines, without markup, into the print list.
         */
        public void printReport( List printable ) {
          if ( printable == null || m_vReport == null ) return;
            for ( int i = 0; i < m_vReport.size(); ++i )
                printable.add( (String) m_vReport.get( i ) );
        }
    } // end ReportModel
    
    //=====================================
    // ReportPanel
    //-------------------------------------
    protected class ReportPanel extends JEditorPane
        implements milprintable 
    {
        ReportModel m_Model = null;
        
        protected ReportPanel(ReportModel model) {
            super();
            m_Model = model;
            // HTML content type lets the "<br>" separators from appendReport break lines.
            setContentType( "text/html" );
            setEditable( false );
        }
        
        protected void refreshDisplay() {
            StringBuffer buf = new StringBuffer();
            buf.append( "<html><body>" );
            // The model lines are wrapped in a minimal html/body document before display.
            m_Model.appendReport( buf );
            buf.append( "</body></html>" );
            try {
                setText( buf.toString() );
            } catch ( Exception e ) {
                System.out.println( buf.toString() );
                e.printStackTrace();
            }
        }
        
        /**
         * Print data comes from the same model lines as the display, one list entry per line.
         */
        public void addPrintData( List data ) {
            m_Model.printReport( data );
        }
        
        public void reportPanelPrint() {
            // Prints this panel as a PrintDoc through the standard printer, with this panel as the
            // printer's parent.
            milprinter printer = milprinter.getStandardPrinter();
            printer.setParent( this );
            printer.print( new PrintDoc( this ) );
        }
    } // ReportPanel 
    
    //===========
    // PartialsTable 
    //-----------
    private class PartialsTable extends miltable {
        /**
         * The first column is pinned to 30 pixels by setNumberColumn.
         */
        private int NUMBER_COLUMN_INDEX = 0;
        PartialsTableModel m_Model = null;
        
        public PartialsTable ( miltablemodel model ) {
        	  super( model );
        	  // The cast requires the model passed in to be a PartialsTableModel.
        	  m_Model = (PartialsTableModel) model;
        	  setCellSelectionEnabled( false );
             setRowSelectionAllowed( true );
             setColumnSelectionAllowed( false );

            enableThisTooltips(true);
            setNumberColumn();
            // Enter opens the selected partial order in the record dialog.
            addKeyListener(   new KeyListener(){
                public void keyTyped(  KeyEvent e ) {}
                public void keyReleased( KeyEvent e ) {}
                public void keyPressed(  KeyEvent e ) {
                    if (    ( e.getKeyCode() == KeyEvent.VK_ENTER )
                          )
                    showRecord();
                }
            });
            addMouseListener( new MouseListener() {
                public void mousePressed( MouseEvent e ) {
                    // Exactly CLICKS_TO_SELECT presses opens the record; unlike the fund editor's
                    // >= test, a third rapid click does not open it again.
                    if (( e.getClickCount() == CLICKS_TO_SELECT )
                    ) showRecord();
                }
                public void mouseClicked( MouseEvent e ){}
                public void mouseEntered( MouseEvent e ){}
                public void mouseExited(  MouseEvent e ){}
                public void mouseReleased( MouseEvent e ){}
            } );
        }
        
         private void setNumberColumn() {
            TableColumnModel model = getColumnModel();
            // Fixing the minimum and maximum to the same width stops resizing from changing this
            // column.
            BasicTableColumn tc =
                     (BasicTableColumn)model.getColumn(NUMBER_COLUMN_INDEX);
            tc.setMaxWidth(30);
            tc.setMinWidth(30);
        }
    }
    
    // ===================
    // ReallocEventListener
    //---------------------
    private class ReallocEventListener implements ActionListener {   
        public void actionPerformed( ActionEvent e ) {
            // Process button entry point; all option reading happens inside startReallocation.
            startReallocation();
        }        
    } // end ReallocEventListener
    //===================
    // NextButtonEventListener
    //---------------------
    private class NextButtonEventListener implements ActionListener {   
        public void actionPerformed( ActionEvent e ) {
        // Nothing happens unless the partials tab is warranted. After adding it, updateState
        // disables Next, because the Partials tab is now selected.
        if ( havePartialsTab() ) {
            showPartialsTab();
            updateState();
        }
    }        
    } // end NextButtonEventListener
    //===================
    // ReallocRecordListener
    //---------------------
    private class ReallocRecordListener implements recordlistener {
        /**
         * Value of field "12" when the dialog opened, compared against after an event with id 4.
         */
        String m_sFundCode;
        WorkRec m_rec;
        int m_nRow;

	/**
	 * On an event with id 4, rereads field "12" from the same WorkRec. If it differs from the
	 * captured value, the new code is stored for this listener's row in the partials model; other
	 * event ids are ignored.
	 */
	public void recordAction( recordevent e ) {
            switch ( e.getID() ) {
            case 4:
                    String newCode = FieldUtils.getContent( m_rec, "12" );
                    if ( newCode.equals( m_sFundCode ) == false ) {
                        m_PartialsModel.changeFund( m_nRow, newCode );
                    }
                break;
            }
        }
        /**
         * Must be called before the listener is registered on the dialog, since recordAction
         * relies on all three values.
         */
        public void setRecordData( WorkRec wrec, String sFundCode, int nRow ) {
            m_rec = wrec;
            m_sFundCode = sFundCode;
            m_nRow = nRow;
        }
    } // ReallocRecordListener

} // end FundReallocPanel
