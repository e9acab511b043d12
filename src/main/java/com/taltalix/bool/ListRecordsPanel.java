/*
 * Builds an abstract Swing panel where the user picks up to 32 record-type/field pairs to list,
 * edits typed settings, and may limit the order paid field to one or two date ranges, then runs
 * the listing through a polled server request. Constructors fill the settings and field specs from
 * a server map or a stored list, and pack must run before anything that touches the buttons. The
 * paid-limit state (flags and four calendars) is shared by the panel, its PaidFieldInfoDialog, the
 * summary text area and the pipe-delimited paid_info string it parses and writes. Subclasses
 * supply labels, settings, processing and output handling, while startPolling and
 * showProcessingDialog coordinate a background poll thread with a progress dialog.
 */
package com.taltalix.bool;

import com.taltalix.AppContext;
import com.taltalix.FieldSpecList;
import com.taltalix.FieldSpecTable;
import com.taltalix.FieldSpecTableModel;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiidialog;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.stacklayout;
import com.taltalix.util.iiithread;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class ListRecordsPanel
    extends iiipanel
    implements ActionListener
{
	/**
	 * Used only by getServerString to log the flattened settings string.
	 */
	private static Logger logger = Logger.getLogger(ListRecordsPanel.class);

    /**
     * Action commands for the three buttons; actionPerformed compares the event's command against
     * these same constants.
     */
    private static final String CMD_APPEND = "A";
    private static final String CMD_INSERT = "I";
    private static final String CMD_DELETE = "D";
    /**
     * Separator for the paid_info string, written by getPaidInfoToBeStored and storePaidInfo and
     * read back by parsePaidInfo.
     */
    private static final String DELIMETER  = "|";

    private Component m_label;
    private FieldSpecTable m_fieldSpecTable;
    private JButton m_btnAppend;
    private JButton m_btnInsert;
    private JButton m_btnDelete;
    /**
     * Master switch applied on top of the size limits whenever button states are recomputed;
     * changed through setButtonsEnabled.
     */
    private boolean m_bEnableButtons = true;
    /**
     * Turned off only by the constructor that takes a boollistexpinfo alone; exposed through
     * isOutputFileEnabled.
     */
    private boolean m_bEnableOutputFile = true;
    private FieldSpecTableModel m_fieldSpecTableModel;
    private FieldSpecList m_fieldSpecList;
    /**
     * Subclass-built settings; every load and store walks this list in order, and getServerString
     * writes them in the same order.
     */
    private List<Setting> m_settings;
    /**
     * Replaced by a new dialog on each showPaidInfoDialog call.
     */
    private PaidFieldInfoDialog m_Dialog;
    /**
     * When set through hideCompare, PaidFieldInfoDialog.pack leaves out the whole second-range
     * section.
     */
    private boolean m_bHideCompare = false;
    private iiipanel m_ChangePanel;
    /**
     * Read-only summary of the paid limit. Every constructor creates it before calling load,
     * because a paid_info entry is parsed straight into it.
     */
    private JTextArea m_paidTextArea;

    private milstring m_String = milstring.getInstance();
    /**
     * True while a paid limit is in force; it decides whether store adds paid_fld_info, whether
     * getServerString adds paid_info, and whether doSave rebuilds the summary.
     */
    private boolean m_bLimitPaid = false;
    private boolean m_bCompPaid = false;
    /**
     * parsePaidInfo and savePaidInfo set these two as a pair, so exactly one is true while a limit
     * exists; both are cleared when the dialog drops the limit.
     */
    private boolean m_bPaidDate = false;
    private boolean m_bInvoiceDate = false;
    /**
     * Set only by the listinfo-only constructors; it stops pack from giving order and bib panels a
     * 200x300 preferred size.
     */
    private boolean m_bLimitPanelSize = false;

    /**
     * First date range of the paid limit; set from the dialog or from a parsed paid_info string.
     */
    private Calendar fromDate1 = null;
    private Calendar toDate1 = null;
    /**
     * Second range, used only while m_bCompPaid is true.
     */
    private Calendar fromDate2 = null;
    private Calendar toDate2 = null;

    /**
     * Most recent summary refresh task; finished reads its result.
     */
    private SwingWorker<String, Object> worker;
	
	/**
	 * Progress dialog that the subclass must create before showProcessingDialog shows it;
	 * showProcessingDialog clears it afterwards, which also stops progress forwarding.
	 */
	protected milmsgbox m_ProcessingDlg;
	/**
	 * Print image from the final poll response, written by the poll thread and passed to
	 * handleOutput.
	 */
	private Object      m_output;
	/**
	 * Volatile because the poll thread writes it while the caller's thread reads it after the
	 * processing dialog returns.
	 */
	protected volatile boolean     m_bFinished;
	
	/**
	 * Set by setExport; in web skin with export on, startPolling blocks the caller and the
	 * processing dialog is never shown.
	 */
	private boolean m_bExport = false;

    /**
     * Cap on field specs: Append and Insert are enabled only while the list holds fewer than this,
     * so at 32 rows both are off.
     */
    private static final int MAXIMUM_FIELDS = 32;
	
    /**
     * Builds the panel from bfile's server info. getDialogTitle, createLabel and createSettings
     * are called during construction, so subclass overrides of them run before the subclass's own
     * fields are initialized and must not depend on them.
     */
    public ListRecordsPanel(final boolfile bfile)
    {
        super(new BorderLayout());

        m_label = createLabel(bfile);

        m_fieldSpecList = new FieldSpecList();
        m_settings = createSettings(bfile);
        m_paidTextArea = new JTextArea();
        load(bfile);

        // The table model takes bfile's record type, which pack later checks for ORDER and BIB.
        final RecordType rectype = bfile.getRecordType();
        m_fieldSpecTableModel = new FieldSpecTableModel(m_fieldSpecList,
                                                        true,
                                                        rectype);
        
        // "List Format" is the only title that gives the table 4 instead of 2 as its second
        // argument.
        if (getDialogTitle().equals("List Format")) {
        	m_fieldSpecTable =
	            new FieldSpecTable(m_fieldSpecTableModel, 4);
        }
        else {
        	m_fieldSpecTable =
	            new FieldSpecTable(m_fieldSpecTableModel, 2);
        	
        }
        
        m_fieldSpecTable.setPreferredScrollableViewportSize(new Dimension(150, 150));
        
        // Web-skin runs need the table's extra UI setup after its size is set.
        if(AppContext.isWebSkin())
        {
        	m_fieldSpecTable.setupUI();
        }
    }

    /**
     * Loads settings, field specs and paid limit from bfile first, then lets listinfo override
     * only the settings; passing false keeps the specs and paid limit that came from bfile.
     */
    public ListRecordsPanel (final boolfile bfile, boollistinfo listinfo)
    {
        super(new BorderLayout());

        m_label = createLabel(bfile);

        m_fieldSpecList = new FieldSpecList();
        m_settings = createSettings(bfile, listinfo);
        m_paidTextArea = new JTextArea();
        load(bfile);
        load(listinfo, false);
        
        final RecordType rectype = bfile.getRecordType();
        m_fieldSpecTableModel = new FieldSpecTableModel(m_fieldSpecList,
                                                        true,
                                                        rectype);

        if (getDialogTitle().equals("List Format")) {
        	m_fieldSpecTable =
	            new FieldSpecTable(m_fieldSpecTableModel, 4);
        }
        else {
        	m_fieldSpecTable =
	            new FieldSpecTable(m_fieldSpecTableModel, 2);
        }
        m_fieldSpecTable.setPreferredScrollableViewportSize(new Dimension(150, 150));
        
        if(AppContext.isWebSkin())
        {
        	m_fieldSpecTable.setupUI();
        }
    }
    
    /**
     * Same layering as the boollistinfo variant, with the expression info's values overriding
     * bfile's settings.
     */
    public ListRecordsPanel (final boolfile bfile, boollistexpinfo listinfo)
    {
        super(new BorderLayout());

        m_label = createLabel(bfile);

        m_fieldSpecList = new FieldSpecList();
        m_settings = createSettings(bfile, listinfo);
        m_paidTextArea = new JTextArea();
        load(bfile);
        load(listinfo, false);

        final RecordType rectype = bfile.getRecordType();
        m_fieldSpecTableModel = new FieldSpecTableModel(m_fieldSpecList,
                                                        true,
                                                        rectype);
        
        if (getDialogTitle().equals("List Format")) {
        	m_fieldSpecTable =
	            new FieldSpecTable(m_fieldSpecTableModel, 4);
        }
        else {
        	m_fieldSpecTable =
	            new FieldSpecTable(m_fieldSpecTableModel, 2);
        }
        m_fieldSpecTable.setPreferredScrollableViewportSize(new Dimension(150, 150));
        
        if(AppContext.isWebSkin())
        {
        	m_fieldSpecTable.setupUI();
        }
    }
    
    /**
     * Builds the panel from a stored list alone; passing true makes the list also supply the field
     * specs and paid limit, and the panel skips the order/bib size hint.
     */
    public ListRecordsPanel(final boollistinfo listinfo)
    {
        super(new BorderLayout());

        m_bLimitPanelSize = true;
        m_label = createLabel(listinfo.getRecordType());

        m_fieldSpecList = new FieldSpecList();
        m_settings = createSettings(listinfo);
        m_paidTextArea = new JTextArea();
        load(listinfo, true);

        final RecordType rectype = listinfo.getRecordType();
        m_fieldSpecTableModel = new FieldSpecTableModel(m_fieldSpecList,
                                                        true,
                                                        rectype);
        m_fieldSpecTable =
            new FieldSpecTable(m_fieldSpecTableModel, 2);
        m_fieldSpecTable.setPreferredScrollableViewportSize(new Dimension(150, 150));
        
        if(AppContext.isWebSkin())
        {
        	m_fieldSpecTable.setupUI();
        }
    }

    /**
     * Like the boollistinfo-only constructor, but also turns the output file option off.
     */
    public ListRecordsPanel(final boollistexpinfo listinfo)
    {
        super(new BorderLayout());

        m_bEnableOutputFile = false;
        m_bLimitPanelSize = true;
        m_label = createLabel(listinfo.getRecordType());

        m_fieldSpecList = new FieldSpecList();
        m_settings = createSettings(listinfo);
        m_paidTextArea = new JTextArea();
        load(listinfo, true);

        final RecordType rectype = listinfo.getRecordType();
        m_fieldSpecTableModel = new FieldSpecTableModel(m_fieldSpecList,
                                                        true,
                                                        rectype);
        m_fieldSpecTable =
            new FieldSpecTable(m_fieldSpecTableModel, 2);
        m_fieldSpecTable.setPreferredScrollableViewportSize(new Dimension(150, 150));

        if(AppContext.isWebSkin())
        {
        	m_fieldSpecTable.setupUI();
        }
    }
    
    /**
     * Supplies the key/value map from which load(boolfile) reads each setting, listerspec and
     * paid_info.
     */
    protected abstract Map<String, String> getServerInfo(boolfile bfile);

    protected abstract Component createLabel(boolfile bfile);
    protected abstract Component createLabel(RecordType rectype);

    protected abstract JLabel createTableLabel();

    /**
     * Settings factories, one per constructor shape; the list returned must be non-null because
     * every load and store iterates it.
     */
    protected abstract List<Setting> createSettings(boolfile bfile);

    protected abstract List<Setting> createSettings(Object info);

    protected abstract List<Setting> createSettings(boolfile bfile, Object info);

    protected abstract Component createSettingsPanel();

    protected abstract Object getCurrentValues();

    protected abstract String getDialogTitle();

    /**
     * Called by showDialog once OK is pressed and validateSettings passes.
     */
    protected abstract void process(boolfile bfile, boolmanagerPanel main);

    /**
     * Dispatches polled output by runtime type: a String goes to handleOutputString, a List to
     * handleOutputList through an unchecked cast, and anything else, including null, throws
     * IllegalArgumentException naming the value.
     */
    protected final void handleOutput(final Object data)
    {
        if (data instanceof String)
        {
            handleOutputString((String) data);
        }
        else if (data instanceof List)
        {
            handleOutputList((List<String>) data);
        }
        else
        {
            throw new IllegalArgumentException(String.valueOf(data));
        }
    }
    
    protected abstract void handleOutputString(String data);
    protected abstract void handleOutputList(List<String> data);

    /**
     * Lays out the panel top to bottom: optional label, table label, scrolling table with its
     * button column, paid summary, then the subclass settings panel at the bottom. It creates the
     * buttons, so it must run before setButtonsEnabled, updateFieldSpec, requestFocus or any
     * button action, and it registers the model listener last, after any initial blank row.
     */
    public void pack()
    {
        final iiipanel p = new iiipanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        if(!m_bLimitPanelSize)
        {
            // Only order and bib panels get a fixed preferred size, and only when the panel was
            // built with a bfile.
            if (m_fieldSpecTableModel.getRecordType()  == RecordType.ORDER ||
                    m_fieldSpecTableModel.getRecordType()  == RecordType.BIB )
            {
                p.setPreferredSize(new Dimension(200, 300));
            }
        }
        
        if (m_label != null)
        {
            p.add(m_label);
        }

        final JLabel label = createTableLabel();
        label.setLabelFor(m_fieldSpecTable);
        final iiipanel tableLabel = new iiipanel();
        tableLabel.setLayout(new BoxLayout(tableLabel, BoxLayout.LINE_AXIS));
        tableLabel.add(label);
        tableLabel.add(Box.createHorizontalGlue());
        p.add(tableLabel);
        final iiipanel tablePanel = new iiipanel();
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        tablePanel.add(new JScrollPane(m_fieldSpecTable,
                                       JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                       BorderLayout.CENTER);
        // Buttons go on the trailing edge: east for left-to-right orientation, west otherwise.
        if (computil.getDefaultComponentOrientation().isLeftToRight())
        {
            tablePanel.add(createButtonPanel(), BorderLayout.EAST);
        }
        else
        {
            tablePanel.add(createButtonPanel(), BorderLayout.WEST);
        }
        // Initial button states from the loaded specs; for example 5 specs with buttons enabled
        // turn all three on, while 0 specs leave Delete off.
        m_btnAppend.setEnabled(m_fieldSpecList.getSize() < MAXIMUM_FIELDS &&
                               m_bEnableButtons);
        m_btnInsert.setEnabled(m_fieldSpecList.getSize() < MAXIMUM_FIELDS &&
                               m_bEnableButtons);
        m_btnDelete.setEnabled(m_fieldSpecList.getSize() > 0 &&
                               m_bEnableButtons);

        p.add(tablePanel);
        
        // Create the paid field line
        m_ChangePanel = new iiipanel();                                     
        m_ChangePanel.setLayout( new BorderLayout() );                      
        
        // Styled to blend with the panel background so the summary reads as a label rather than an
        // input.
        if (m_paidTextArea != null) {
            m_paidTextArea.setBackground(m_ChangePanel.getBackground());
            m_paidTextArea.setEditable(false);
            m_paidTextArea.setBorder(BorderFactory.createEtchedBorder());
            m_ChangePanel.add( m_paidTextArea, BorderLayout.NORTH ); 
        }
        
        p.add(m_ChangePanel);
        
        // An empty list gets one blank row; addSpec does not select row 0, so the first field cell
        // is focused here instead.
        if (m_fieldSpecList.getSize() == 0)
        {
            addSpec();

            m_fieldSpecTable.gotoCell(0, 1);
        }
        
        add(p, BorderLayout.CENTER);
        add(createSettingsPanel(), BorderLayout.SOUTH);
        
        // Each update or insert in the model is passed to getPaidFieldInfo with the last changed
        // row and the column, and only column 2 is acted on there.
        m_fieldSpecTableModel.addTableModelListener( 
                new TableModelListener() {
                    public void tableChanged( TableModelEvent e ) {
                        if (e.getType() == TableModelEvent.UPDATE ||
                                    e.getType() == TableModelEvent.INSERT ) {
                            // A value has changed or is being displayed
                            // display paid field popup if needed
                            int nRow = e.getLastRow();                     
                            int nColumn = e.getColumn(); 

                            getPaidFieldInfo(nRow, nColumn);
                        }
                    }   
                });      
    }

    /**
     * Builds the three-button column; the buttons are kept in fields because every state update
     * reaches them there.
     */
    private Component createButtonPanel()
    {
        m_btnAppend = createButton("&Append", CMD_APPEND);
        m_btnInsert = createButton("&Insert", CMD_INSERT);
        m_btnDelete = createButton("&Delete", CMD_DELETE);

        final iiipanel p = new iiipanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        
        p.add(m_btnAppend);
        p.add(m_btnInsert);
        p.add(m_btnDelete);
        p.add(Box.createVerticalGlue());

        return p;
    }

    /**
     * Minimum, preferred and maximum are all 100x50, so BoxLayout gives the three buttons the same
     * fixed size.
     */
    private JButton createButton(final String label, final String command)
    {
        final JButton btn = computil.getJButton(label, command);
        btn.addActionListener(this);
        Dimension d = new Dimension( 100, 50 );
        btn.setMinimumSize( d );
        btn.setPreferredSize( d );
        btn.setMaximumSize( d );

        return btn;
    }
    
    /**
     * Reacts to an edit of column 2 (field) in row nRow, with column 1 holding the record type
     * identifier. Choosing field "0" on an order row opens the paid-limit dialog and then
     * refreshes the summary; any other choice rescans column 2 of all rows and drops the limit
     * only when no row holds "0". Unlike deleteSpec, this rescan does not check the record type.
     */
    protected void getPaidFieldInfo(int nRow, int nColumn) {
        if (nColumn == 2) {
            String sRectype = (String)m_fieldSpecTableModel.getValueAt(nRow, 1);
            String sField = 
                    (String)m_fieldSpecTableModel.getValueAt(nRow, nColumn);
            // if paid date, open new dialog for limit paid period
            if ((sRectype != null && !sRectype.isEmpty()) && 
                        (RecordType.getRecordType(sRectype) == RecordType.ORDER) 
                        && sField != null && sField.equals("0") ) {    
                // Order paid date selected - display dialog and update row
                // show the dialog
                showPaidInfoDialog();
                // show results on list screen
                doSave();
            }
            else {
                // if not order record/paid date - check to see if any other order
                // paid dates are set and clear this flag if necessary
                // Check to see if field is paid (0) anywhere - if so keep tag
                int numRows = m_fieldSpecTableModel.getRowCount();
                String sCurField = null; 
                boolean bHasPaid = false;
                for ( int i = 0; i < numRows; i++ ) {
                    sCurField = (String)m_fieldSpecTableModel.getValueAt(i, 2);
                    if (sCurField.equals("0")) 
                        bHasPaid = true;
                }
                if (!bHasPaid) {
                    // remove limit paid field text from textpanel
                    m_bLimitPaid = false;
                    updatePaidTextArea();
                }
            }
        }
    }
    
    /**
     * A fresh dialog is built each time, so its pack starts from the panel's current paid state;
     * getPaidFieldInfo calls doSave right after show returns.
     */
    public void showPaidInfoDialog( )
    {
        // display the panel so the user may enter information.
        m_Dialog = new PaidFieldInfoDialog(
                JOptionPane.getFrameForComponent(this));
        m_Dialog.setSize( 500,250 );  
        m_Dialog.show();       
    }
    
    /**
     * Rebuilds the summary from the paid fields only while a limit is in force: the chosen date
     * kind, the first range, and the second range when comparing. updatePaidTextArea then keeps
     * the text while an order "0" row remains, or blanks it. With no limit it does nothing.
     */
    public void doSave() {
        if (m_bLimitPaid) {
            m_paidTextArea.setText(m_String.getString("Paid Field will be limited on")
                            + " ");
            if ( m_bPaidDate ) 
                m_paidTextArea.append(m_String.getString("Paid Date"));
            else 
                m_paidTextArea.append(m_String.getString("Invoice Date"));
            m_paidTextArea.append( "\n" + 
                    m_String.getString("Date range:") + " " );
            m_paidTextArea.append(datefield.calendarToFmtString( 
                    fromDate1 ) + " to " + 
                    datefield.calendarToFmtString( toDate1 ));
            if ( m_bCompPaid ) {
                m_paidTextArea.append( "\n" + 
                        m_String.getString("Date range (second report):") + " " );
                m_paidTextArea.append(datefield.calendarToFmtString( 
                        fromDate2 ) + " to " + 
                        datefield.calendarToFmtString( toDate2 ));
            }
            
            m_paidTextArea.setBackground(m_ChangePanel.getBackground());
            m_paidTextArea.setEditable(false);
            m_paidTextArea.setBorder(BorderFactory.createEtchedBorder());
            
            updatePaidTextArea();
        }
    }
    
    /**
     * Parses a stored string of the form kind|from|to|compare|from2|to2 into the paid fields and
     * sets m_bLimitPaid. A first token "p" means paid date and any other value invoice date; only
     * a fourth token "y" reads the second range, so "i|F|T|y|F2|T2" sets invoice date, both ranges
     * and comparison. The summary text is written only when displayPaidInfo finds an order "0"
     * row, so the field specs must be loaded first; the return is the text area's current text
     * either way. Null input returns null and changes nothing.
     */
    public String parsePaidInfo (String sInfo ) {
        if ( sInfo == null ) return null;
        //Check if paid info text area will be displayed in the list panel
        //panel is displayed only if the order record pad is used in the list.
        boolean appendDataToPaidTextArea = displayPaidInfo(); 
        
        // if not null, it is in the format:  p / i | from date | to date | y / n
        m_bLimitPaid = true;
        iiitok toks = new iiitok(sInfo, DELIMETER);
        if (appendDataToPaidTextArea) {
            m_paidTextArea.setText(m_String.getString("Paid Field will be limited on")
                            + " ");
        }
        String sDateFrom;
        String sDateTo;
        
        String token;
        
        token = toks.nextToken();
        if ( token.equals("p")) {
            m_bPaidDate = true;
            m_bInvoiceDate = false;
            if (appendDataToPaidTextArea) {
                m_paidTextArea.append(m_String.getString("Paid Date"));
            }
        }
        else {
            m_bInvoiceDate = true; 
            m_bPaidDate = false;
            if (appendDataToPaidTextArea) {
                m_paidTextArea.append(m_String.getString("Invoice Date")); 
            }
        }
        if (appendDataToPaidTextArea) {
            m_paidTextArea.append( "\n" + 
                m_String.getString("Date range:") + " ");
        }

        sDateFrom = toks.nextToken();
        sDateTo = toks.nextToken();    
        
        fromDate1 = datefield.fmtStringToCalendar(sDateFrom);
        toDate1 = datefield.fmtStringToCalendar(sDateTo);
        if (appendDataToPaidTextArea) {
            m_paidTextArea.append( sDateFrom + " to " + sDateTo );
        }
        token = toks.nextToken();
        if (token.equals("y")) {
            m_bCompPaid = true;
            if (appendDataToPaidTextArea) {
                m_paidTextArea.append( "\n" + 
                        m_String.getString("Date range (second report):") + " " );
            }
            sDateFrom = toks.nextToken();
            sDateTo = toks.nextToken();  
            
            fromDate2 = datefield.fmtStringToCalendar(sDateFrom);
            toDate2 = datefield.fmtStringToCalendar(sDateTo); 
            if (appendDataToPaidTextArea) {
                m_paidTextArea.append( sDateFrom + " to " + sDateTo );
            }
        }
        else {
            m_bCompPaid = false;
        }
        return m_paidTextArea.getText();
    }
    
    /**
     * Serializes the paid limit for getServerString, or returns null with no limit. Paid date
     * without comparison gives "p|" + from1 + "|" + to1 + "|n||", the last two fields empty; with
     * comparison the tail is "y|" + from2 + "|" + to2.
     */
    protected String getPaidInfoToBeStored() {
        if (!m_bLimitPaid) {
            return null;
        }
        StringBuffer sPaidValue = new StringBuffer(100);
        sPaidValue.append(m_bPaidDate ? "p" : "i");
        sPaidValue.append(DELIMETER);
        sPaidValue.append(datefield.calendarToFmtString(fromDate1));
        sPaidValue.append(DELIMETER);
        sPaidValue.append(datefield.calendarToFmtString(toDate1));
        sPaidValue.append(DELIMETER);
        if (m_bCompPaid) {
            sPaidValue.append("y");
            sPaidValue.append(DELIMETER);
            sPaidValue.append(datefield.calendarToFmtString(fromDate2));
            sPaidValue.append(DELIMETER);
            sPaidValue.append(datefield.calendarToFmtString(toDate2));
        }
        else {
            sPaidValue.append("n");
            sPaidValue.append(DELIMETER);
            sPaidValue.append("");
            sPaidValue.append(DELIMETER);
            sPaidValue.append("");
        }
        return sPaidValue.toString();
    }
    
    /**
     * Writes the same pipe-delimited form as getPaidInfoToBeStored into req under paid_fld_info
     * without checking m_bLimitPaid; store calls it only while a limit is set.
     */
    protected void storePaidInfo( milproto.Request req ) {
        // format:  p / i | from date | to date | y / n | from date | to date
        StringBuffer sPaidValue = new StringBuffer(100);
        sPaidValue.append( m_bPaidDate ? "p" : "i");
        sPaidValue.append( DELIMETER );
        sPaidValue.append(datefield.calendarToFmtString( fromDate1 ));
        sPaidValue.append( DELIMETER );
        sPaidValue.append(datefield.calendarToFmtString( toDate1 ));
        sPaidValue.append( DELIMETER );
        if (m_bCompPaid) {
            sPaidValue.append("y");
            sPaidValue.append( DELIMETER );
            sPaidValue.append(datefield.calendarToFmtString( fromDate2 ));
            sPaidValue.append( DELIMETER );
            sPaidValue.append(datefield.calendarToFmtString( toDate2 ));
        }
        else {
            sPaidValue.append("n");
            sPaidValue.append( DELIMETER );
            sPaidValue.append("");
            sPaidValue.append( DELIMETER );
            sPaidValue.append("");
        }
        req.put( "paid_fld_info", sPaidValue.toString() );
    }

    /**
     * Rejects an empty or invalid field spec list with a message box over parent; showDialog
     * reopens its dialog while this returns false.
     */
    public boolean validateSettings(Component parent)
    {

        boolean valid = true;

        if ((m_fieldSpecList.getSize() == 0) || !(m_fieldSpecList.isValid()))
        {
            final milmsgbox errDlg = new milmsgbox();
            errDlg.addMessage(m_String.getString("No list created: You must choose at least one field to list."));
            errDlg.showDialog(parent);
            valid = false;
        }

        return valid;
    }

    /**
     * Replaces the field specs with the serialized contents s. Any in-progress cell edit is
     * canceled first so its editor value is dropped rather than written into the new rows; the
     * model then reports a full data change, and only Delete is recomputed from the new size.
     * Needs pack to have run.
     */
    public void updateFieldSpec (String s) {
    	
    	if (m_fieldSpecTable.getPopFieldCellEditor() != null) {
    		m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
    	}
    	
		m_fieldSpecList.setContents(s);
		m_fieldSpecTableModel.fireTableDataChanged();
		m_btnDelete.setEnabled(
                m_fieldSpecList.getSize() > 0 && m_bEnableButtons);
        requestFocus();
	}
    
    /**
     * Runs on the event dispatch thread from UpdatePaidFieldTextTask.done. It keeps the text only
     * when an order "0" row exists and a limit is set, and blanks it otherwise; a failed task or a
     * null result leaves the text untouched.
     */
    protected void finished() {
        String result = null;
        try {
            result = worker.get();
        } catch (Exception e) {}
        if (result != null && m_paidTextArea != null) {
            if (displayPaidInfo() && m_bLimitPaid)
                m_paidTextArea.setText(result);
            else
                m_paidTextArea.setText("");
        }
    }
    
    /**
     * Scans every spec row and reports true when any row pairs the order record type identifier
     * with field "0", the condition for showing the paid summary.
     */
    public boolean displayPaidInfo() {
        boolean display = false;
        //Check if the order record pad is in list
        for (int i = 0; i < m_fieldSpecList.getSize(); i++){
            String rec = m_fieldSpecList.getRectypeAt(i);
            String field = m_fieldSpecList.getFieldAt(i);
            if (rec.equals(RecordType.ORDER.getIdentifier()) && 
                    field.equals(String.valueOf('0')))
                display = true;
        }
        return display;
    }
    /**
     * Starts a summary refresh: the task reads the text off the event thread and finished decides
     * whether to keep or blank it. In web skin the task runs on the application executor,
     * otherwise on SwingWorker's own pool through execute. Each call replaces worker, so finished
     * reads the latest task.
     */
    public void updatePaidTextArea() {
        worker = new UpdatePaidFieldTextTask();
        if(AppContext.isWebSkin())
        {
        	AppContext.getExecutor().submit(worker);
        }
        else
        {
        	worker.execute();
        }
    }
    
    /**
     * The background part only reads the text area; done passes control to finished, which
     * SwingWorker calls on the event dispatch thread.
     */
    private class UpdatePaidFieldTextTask extends SwingWorker<String, Object> {
        @Override
        public String doInBackground() throws Exception {
            String content = null;
            if (m_paidTextArea != null) {
                content = m_paidTextArea.getText();
            }
            return content;
        }

        @Override
        protected void done() {
            finished();
        }
    }    


     /**
    * Utility method for the class that extends this
    * Prevents Patron Data RecordType from appearing on panel
    */
    public void hidePatron() {
        m_fieldSpecTable.hidePatronRecordType();
    }
    
    /**
    * Utility method for the class that extends this
    * Prevents Paid Compare Date Option from appearing on 
    * paid field dialog
    */
    public void hideCompare() {
        // Read only by PaidFieldInfoDialog.pack, so it takes effect for dialogs built after this
        // call.
        m_bHideCompare = true;
    }

    public boolean getIsLimitPaid() {
        return m_bLimitPaid;
    }

    public void setIsLimitPaid(boolean b) {
        m_bLimitPaid = b;
    }
    
    public FieldSpecList getFieldSpecList() {
        return m_fieldSpecList;
    }

    public FieldSpecTableModel getFieldSpecTableModel() {
        return m_fieldSpecTableModel;
    }
    
    public boolean isOutputFileEnabled() {
        return m_bEnableOutputFile;
    }
    
    /**
     * Loads from the server map: each setting reads its own key, the field spec list is rebuilt
     * and filled only when a listerspec key exists, and paid_info is parsed last because
     * parsePaidInfo checks the freshly loaded specs.
     */
    private void load(final boolfile bfile)
    {
        final Map<String, String> map = getServerInfo(bfile);
        for (final Iterator<Setting> i = m_settings.iterator(); i.hasNext();)
        {
            final Setting setting = i.next();
            setting.load(map);
        }
        m_fieldSpecList = new FieldSpecList();
        if (map.containsKey("listerspec"))
        {
            m_fieldSpecList.load(map);
        }

        if(map.containsKey("paid_info"))  {       
            parsePaidInfo(map.get("paid_info")); 
        }                          
    }
    
    /**
     * Loads from a stored list; a null info or null list leaves everything as it was. Settings
     * always take the list's values, but with newFldSpec false the field specs and paid limit are
     * kept, which is how the combined constructors layer the list over the file.
     */
    private void load(final boollistinfo listinfo, boolean newFldSpec)
    {
        if (listinfo == null || listinfo.getList() == null) {
            return;
        }
        boollist boolList = listinfo.getList();
        Map<String, String> map =  boollist.createValueMap(boolList);        
        for (final Iterator<Setting> i = m_settings.iterator(); i.hasNext();)
        {
            final Setting setting = i.next();
            setting.load(map);
        }
        
        if ( newFldSpec ) {
            m_fieldSpecList = new FieldSpecList();
            if (map.containsKey("listerspec"))
            {
                m_fieldSpecList.load(map);
            }
            if(map.containsKey("paid_info"))  {       
                parsePaidInfo(map.get("paid_info")); 
            }           
        }   
    }
    
    /**
     * Same as the boollistinfo load, using the expression's value map, which is keyed by Object;
     * Setting.load accepts it through its wildcard key type.
     */
    private void load(final boollistexpinfo listinfo, boolean newFldSpec)
    {
        if (listinfo == null || listinfo.getListExp() == null) {
            return;
        }
        Map<Object, String> map =  boollistexp.createValueMap(listinfo.getListExp());        
        for (final Iterator<Setting> i = m_settings.iterator(); i.hasNext();)
        {
            final Setting setting = i.next();
            setting.load(map);
        }
        
        if ( newFldSpec ) {
            m_fieldSpecList = new FieldSpecList();
            if (map.containsKey("listerspec"))
            {
                m_fieldSpecList.load(map);
            }
            if(map.containsKey("paid_info"))  {       
                parsePaidInfo(map.get("paid_info")); 
            }           
        }   
    }

    public List<Setting> getSettings()
    {
        return m_settings;
    }

    /**
     * Overrides JComponent.requestFocus: with rows, it focuses the table, selects row 0 and starts
     * editing column 1; with none, focus goes to Append.
     */
    public void requestFocus()
    {
        if (m_fieldSpecTable.getRowCount() > 0)
        {
            m_fieldSpecTable.requestFocus();
            m_fieldSpecTable.setRowSelectionInterval(0, 0);
            m_fieldSpecTable.editCellAt(0, 1);
        }
        else
        {
            m_btnAppend.requestFocus();
        }
    }

    /**
     * Recomputes all three buttons from the new switch and the spec count; for example 32 specs
     * with buttons enabled leave Delete on and Append and Insert off.
     */
    public void setButtonsEnabled(boolean enable)
    {
        m_bEnableButtons = enable;
        m_btnAppend.setEnabled(m_fieldSpecList.getSize() < MAXIMUM_FIELDS &&
                               m_bEnableButtons);
        m_btnInsert.setEnabled(m_fieldSpecList.getSize() < MAXIMUM_FIELDS &&
                               m_bEnableButtons);
        m_btnDelete.setEnabled(m_fieldSpecList.getSize() > 0 &&
                               m_bEnableButtons);
    }
    
    public void setExport(boolean isExport) {
    	this.m_bExport = isExport;
    }
    
    /**
     * Flattens settings, field specs and paid limit into key:value! pairs. Each setting stores
     * into a throwaway request and its value is taken back out under its server key; a missing
     * value leaves nothing after the colon. Each spec row N adds ls_rectypeN and ls_fieldN. One
     * setting keyed k storing 5 plus one spec give "k:5!ls_rectype0:R!ls_field0:F!", R and F being
     * what FieldSpecList.store put there, followed by paid_info:... with no trailing "!" when a
     * limit is set.
     */
    protected String getServerString() {
		StringBuilder sb =  new StringBuilder();
		for(Setting setting : getSettings()) {
			milproto.Request req = new milproto.Request("");
			setting.store(req);
			sb.append(setting.getServerKey());
			sb.append(":");
			Object value = req.remove(setting.getServerKey());
			if(null != value) {
				sb.append(value.toString());
			}
			sb.append("!");
		}
		milproto.Request req = new milproto.Request("");
		int nCount = getFieldSpecList().getSize();
		getFieldSpecList().store(req);
		
		for(int i=0;i<nCount;i++) {
			String key = "ls_rectype"+i;
			sb.append(key);
			sb.append(":");
			Object value = req.remove(key);
			if(null != value) {
				sb.append(value.toString());
			}
			sb.append("!");
			
			key = "ls_field"+i;
			sb.append(key);
			sb.append(":");
			value = req.remove(key);
			if(null != value) {
				sb.append(value.toString());
			}
			sb.append("!");
		}
		
		String sPaidInfo =  getPaidInfoToBeStored(); 
		if(sPaidInfo!=null){
			sb.append("paid_info").append(":").append(sPaidInfo);
		}
		logger.info("ListRecord = "+sb.toString());
		return sb.toString();
	}

    
    /**
     * Writes settings in list order, then the field specs behind an empty listerspec entry, the
     * key that load checks before reading specs, and paid_fld_info only while a limit is set.
     */
    public void store(milproto.Request req)
    {
        for (final Iterator<Setting> i = m_settings.iterator(); i.hasNext();)
        {
            final Setting setting = i.next();
            setting.store(req);
        }
        if (m_fieldSpecList.getSize() > 0)
        {
            req.put("listerspec", "");
            m_fieldSpecList.store(req);
        }
        if ( m_bLimitPaid )
            storePaidInfo(req);

    }

    /**
     * Shows this panel in an OK/Cancel message box and repeats until the settings validate or the
     * user leaves. The result is cast to Integer: 0 runs process after validation, while 1 or any
     * other value ends the loop.
     */
    public void showDialog(final boolfile bfile,
                           final boolmanagerPanel main)
    {
        startPanel();
        boolean bDoLoop;
        do
        {
            bDoLoop = false;
            final milmsgbox dlg = new milmsgbox(getDialogTitle(), milmsgbox.PLAIN_DIALOG);

            dlg.addObjElement(this);

            final int OK = 0;
            final int CANCEL = 1;
            dlg.addOptButton("O&K");
            dlg.addOptButton("&Cancel");

            switch ((Integer) dlg.showDialog(main))
            {
                case OK:
                if (!validateSettings(this))
                {
                    bDoLoop = true;
                }
                else
                {
                    process(bfile, main);
                }
                break;

                case CANCEL:
                default:
                break;
            }
        }
        while (bDoLoop);
    }

    /**
     * Starts a one-second poll, then shows the processing dialog unless web-skin export mode is
     * on, where startPolling has already blocked until the listing ended. Afterwards m_bFinished
     * tells which side finished first: false means the dialog was closed before the listing ended,
     * so it is killed; true hands any print image to handleOutput. m_ProcessingDlg must be set
     * beforehand whenever the dialog is shown.
     */
    protected void showProcessingDialog(boolmanagerPanel manager) {
		startPolling(1, TimeUnit.SECONDS);
		if(!AppContext.isWebSkin() || !m_bExport) {
			m_ProcessingDlg.showDialog(this);
		}
       	m_ProcessingDlg = null;
       	if (!m_bFinished)
       	{
       		//  kill the listing process
    		Map response = milstdprotocol.listerKill();
       	
    		// A null kill response is reported as a printing error and the method returns.
    		if(response == null) {
    			System.out.println("PRINTING ERROR");
    			return;
    		}
    		if(response.get("status").equals("ok")) {
    			//listing killed
    			System.out.println("PRINTING CANCELED");
    		}
    		
       	}
       	else
       	{
       		if (m_output != null) {
        		handleOutput(m_output);
        	}
       	}
    }
    
    /**
     * Hook for subclasses, called with each non-empty progress value while the processing dialog
     * is still set; does nothing here.
     */
    protected void handleProgress(String progress) {
    	
    }
    
    /**
     * Resets m_bFinished and starts a named thread that calls listerPoll every duration until the
     * status is anything but "running", or the response or its status is missing; both end the
     * loop. With web skin and export on, the caller waits on a latch until the thread ends;
     * otherwise this returns at once and the thread hides the processing dialog when done.
     * Duration 1 with SECONDS gives 1000 ms between polls.
     */
    protected final void startPolling(final long duration, TimeUnit timeUnit) {
		
    	final long durationMs = timeUnit.toMillis(duration);

		final CountDownLatch cdl = new CountDownLatch(1);
		m_bFinished = false;
		
		new iiithread("poll process") {
			
			private void manageProgress(Map<String, String> resp) {
				// Progress reaches handleProgress only when non-empty and while the processing
				// dialog is set, so forwarding stops once showProcessingDialog has cleared the
				// field.
				String progress = resp == null ? "" : resp.get("progress");
				if (!StringUtils.isEmpty(progress)) {
                    if (m_ProcessingDlg == null) {
                        return;
                    }
                    handleProgress(progress);
				}
			}
			
			@Override
			public void run() {
				Map<String, String> response;
				while (!m_bFinished) {
					// use milstdprotocol call and check the results were correct
					response = milstdprotocol.listerPoll();
					String status = response != null ? response.get("status") : null;
					if (status != null && response != null) {
						// m_output is written before the volatile m_bFinished, so a thread that
						// then reads m_bFinished as true also sees the print image.
						if (!status.equals("running")) {
							// the printing is completed
							if (response.containsKey("printimage"))
							{
								m_output = response.get("printimage");
							}
							m_bFinished = true;
							System.out.println("PRINTING COMPLETE");
						} 
					}else {
						m_bFinished = true;
						System.out.println("PRINTING ERROR");
					}
					
					manageProgress(response);

					// An interrupt is ignored here; only m_bFinished ends the loop.
					try {
						sleep(durationMs);
					} catch (InterruptedException ie) {
					}
				}
				
				// Releases the caller blocked at the end of startPolling; the condition matches
				// the one guarding await, so the latch is never waited on without being released.
				if(AppContext.isWebSkin() && m_bExport) {
					cdl.countDown();
				}

				// Hiding the dialog is what lets showProcessingDialog continue in the non-export
				// path.
				if (m_ProcessingDlg != null && (!AppContext.isWebSkin() || !m_bExport)) {
					m_ProcessingDlg.setVisible(false);
				}
			}
		}.start();
		
		if(AppContext.isWebSkin() && m_bExport) {
			try {
				cdl.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Each button runs its spec operation and recomputes the three buttons from the returned size;
     * Append on 31 specs returns 32, which turns Append and Insert off and leaves Delete on.
     */
    public void actionPerformed(final ActionEvent e)
    {
        final String command = e.getActionCommand();
        if (command == CMD_APPEND)
        {
            final int spec = addSpec();
            m_btnAppend.setEnabled(spec < MAXIMUM_FIELDS &&
                                   m_bEnableButtons);
            m_btnInsert.setEnabled(spec < MAXIMUM_FIELDS &&
                                   m_bEnableButtons);
            m_btnDelete.setEnabled(spec > 0 &&
                                   m_bEnableButtons);
        }
        else if (command == CMD_INSERT)
        {
            final int spec = insertSpec();
            m_btnAppend.setEnabled(spec < MAXIMUM_FIELDS &&
                                   m_bEnableButtons);
            m_btnInsert.setEnabled(spec < MAXIMUM_FIELDS &&
                                   m_bEnableButtons);
            m_btnDelete.setEnabled(spec > 0 &&
                                   m_bEnableButtons);
        }
        else if (command == CMD_DELETE)
        {
            final int spec = deleteSpec();
            m_btnAppend.setEnabled(spec < MAXIMUM_FIELDS &&
                                   m_bEnableButtons);
            m_btnInsert.setEnabled(spec < MAXIMUM_FIELDS &&
                                   m_bEnableButtons);
            m_btnDelete.setEnabled(spec > 0 &&
                                   m_bEnableButtons);
        }
    }

    /**
     * Cancels any pending field edit and refreshes the table view before appending a blank spec,
     * then returns the new size. Rows after the first are selected, scrolled into view and opened
     * for editing in column 1; row 0 is left alone, which pack covers with gotoCell.
     */
    private int addSpec()
    {
        if (m_fieldSpecTable.getPopFieldCellEditor() != null) {
        	m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
        }
        
        m_fieldSpecTable.tableChanged(new TableModelEvent(m_fieldSpecTableModel));
        
        // append_blank returns the new size, so the new row's index is one less.
        final int size = m_fieldSpecList.append_blank();
        final int row = size - 1;
        if (row > 0)
        {
            m_fieldSpecTable.setRowSelectionInterval(row, row);
            m_fieldSpecTable.makeRowVisible(row);
            m_fieldSpecTable.editCellAt(row, 1);
        }
        return size;
    }

    /**
     * Inserts a blank spec at the selected row, or at row 0 when nothing is selected, then
     * selects, shows and edits it; returns the new size. The selection is read before the edit is
     * canceled.
     */
    private int insertSpec()
    {
        int row = m_fieldSpecTable.getSelectedRow();
        if (m_fieldSpecTable.getPopFieldCellEditor() != null) {
        	m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
    	}
        
        m_fieldSpecTable.tableChanged(new TableModelEvent(m_fieldSpecTableModel));
        
        if (row < 0)
        {
            row = 0;
        }
        final int size = m_fieldSpecList.insert(row);
        m_fieldSpecTable.setRowSelectionInterval(row, row);
        m_fieldSpecTable.makeRowVisible(row);
        m_fieldSpecTable.editCellAt(row, 1);
        return size;
    }

    /**
     * Deletes the selected row and returns the new size. Selection moves to the same index, or to
     * the new last row when the last row was deleted: deleting row 3 of 4 leaves size 3 and
     * selects row 2; deleting row 0 sets no selection. Then the remaining rows are checked for an
     * order "0" spec, and without one the paid limit is dropped and the summary refreshed.
     */
    private int deleteSpec()
    {
        final int row = m_fieldSpecTable.getSelectedRow();
        if (m_fieldSpecTable.getPopFieldCellEditor() != null) {
        	m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
    	}
        
        m_fieldSpecTable.tableChanged(new TableModelEvent(m_fieldSpecTableModel));
        
        final int size = m_fieldSpecList.delete(row);
        if (row > 0)
        {
            final int newRow = (row < size) ? row : size - 1;
            m_fieldSpecTable.setRowSelectionInterval(newRow, newRow);
            m_fieldSpecTable.editCellAt(newRow, 1);
        }
        
        // Check to see if order field is paid (0) anywhere - if so keep tag
        String sCurField = null; 
        String sCurRecord = null; 
        boolean bHasPaid = false;
        for ( int i = 0; i < size; i++ ) {
            sCurRecord = (String)m_fieldSpecTableModel.getValueAt(i, 1);
            sCurField = (String)m_fieldSpecTableModel.getValueAt(i, 2);
            if (sCurField.equals("0") 
                 && sCurRecord.equals(RecordType.ORDER.getIdentifier())) 
                bHasPaid = true;
        }
        if ( !bHasPaid ) {
            // remove limit paid field text from textpanel
            m_bLimitPaid = false;
            updatePaidTextArea(); 
        }
        
        return size;
    }

    /**
     * Checkbox-backed setting. value starts from getDefault in an instance initializer that runs
     * during construction, so subclass overrides of getDefault must not rely on their own fields.
     * Once getEditor has built the checkbox, its state wins over value in getValue and store.
     */
    public abstract static class BooleanSetting
        implements Setting
    {
         private boolean value;
         {
             value = getDefault();
         }

         private JCheckBox editor;

        protected BooleanSetting()
        {
        }

        abstract boolean getDefault();

        abstract String getDescription();

        /**
         * Pulls the checkbox state into value whenever the editor exists, so reads reflect unsaved
         * clicks.
         */
        public boolean getValue()
        {
            if (editor != null)
            {
                value = editor.isSelected();
            }
            return value;
        }

        public void setValue(final boolean bValue)
        {
            this.value = bValue;
        }

        public JComponent getLabel()
        {
            return null;
        }

        public JCheckBox getEditor()
        {
            if (editor == null)
            {
                editor = computil.getJCheckbox(getDescription());
                editor.setSelected(value);
            }
            return editor;
        }

        /**
         * Resets to the default, then takes the map entry when present; Boolean.valueOf gives true
         * only for "true" in any letter case, so "yes" or "1" load as false. A built checkbox is
         * updated to match.
         */
        public void load(final Map<?,String> map)
        {
            value = getDefault();
            final String text = map.get(getServerKey());
            if (text != null)
            {
                value = Boolean.valueOf(text);
            }
            if (editor != null)
            {
                editor.setSelected(value);
            }
        }

        /**
         * Syncs from the checkbox when built, then stores the value as a Boolean under the server
         * key.
         */
        public void store(final milproto.Request req)
        {
            if (editor != null)
            {
                value = editor.isSelected();
            }
            req.put(getServerKey(), value);
        }
    }

    /**
     * Integer setting edited in a number field capped at maxValue. The constructor sets maxValue
     * before calling getDefault, so getDefault may use it.
     */
    public abstract static class NumericSetting implements Setting
    {
        private int value;
        protected JLabel   label;
        private iiinumberfield editor;
        protected int maxValue;

        protected NumericSetting(int max)
        {
            maxValue = max;
            value = getDefault();
        }

        protected int getValue()
        {
            return value;
        }

        protected void setValue(int n_value)
        {
            value = n_value;
        }

        protected abstract int getDefault();

        /**
         * Passed to the number field when it is built; subclasses override to allow zero.
         */
        protected boolean allowZero()
        {
            return false;
        }

        protected boolean storeIfSameAsDefault()
        {
            return true;
        }

        public Component getEditor()
        {
            if (editor == null)
            {
                editor = new iiinumberfield(allowZero(), maxValue);
                editor.setText(String.valueOf(value));
            }
            return editor;
        }

        /**
         * Parses the map entry, falling back to getDefault when it is missing or not an integer,
         * so "12a" loads the default.
         */
        public void load(final Map<?,String> map)
        {
            value = getDefault();
            final String s = map.get(getServerKey());
            if (s != null)
            {
                try
                {
                    value = Integer.parseInt(s);
                }
                catch (final NumberFormatException e)
                {
                    value = getDefault();
                }
            }
            if (editor != null)
            {
                editor.setText(String.valueOf(value));
            }
        }

        /**
         * Reads the field text when the editor exists, turning blank or non-numeric text into the
         * default. The key is written unless the value equals the default and storeIfSameAsDefault
         * is overridden to false: with default 10 and that override, "10", "" or "x" all leave req
         * without the key.
         */
        public void store(final milproto.Request req)
        {
            if (editor != null)
            {
                final String s = editor.getText();
                if (s.length() > 0)
                {
                    try
                    {
                        this.value = Integer.parseInt(s);
                    }
                    catch (final NumberFormatException e)
                    {
                        value = getDefault();
                    }
                }
                else
                {
                    value = getDefault();
                }
            }
            if (value != getDefault() || storeIfSameAsDefault())
            {
                req.put(getServerKey(), value);
            }
        }
    }

    /**
     * Contract for one persisted option: load reads from a map under getServerKey, store writes to
     * a request under the same key, and getServerString relies on that key to pull the stored
     * value back out. The wildcard map key lets both String- and Object-keyed maps be passed.
     */
    public interface Setting
    {
        JComponent getLabel();
        Component getEditor();
        Object getServerKey();

        void load(Map<?, String> map);
        void store(milproto.Request req);
    }
    
    /**
     * Non-static inner dialog, so it reads and writes the enclosing panel's paid flags and dates
     * directly; only savePaidInfo changes them.
     */
    public class PaidFieldInfoDialog extends iiidialog 
                            implements ActionListener {

        private iiipanel im_Panel;
        private JRadioButton im_PaidRBtn = 
                computil.getJRadioButton(m_String.getString("Paid Date"));
        private JRadioButton im_InvRRBtn = 
                computil.getJRadioButton( m_String.getString("Invoice Date"));
        private JCheckBox im_LimitChkBox = 
                computil.getJCheckbox( m_String.getString("Limit payments to a time period"));
        private JCheckBox im_CompChkBox = 
                computil.getJCheckbox( m_String.getString("Compare to another time period"));
        private datefield im_FromDateField1;
        private datefield im_ToDateField1;
        private datefield im_FromDateField2;
        private datefield im_ToDateField2;
        private JButton im_OKBtn = computil.getJButton("&OK", null, true);
        private JButton im_CancelBtn = computil.getJButton("&Cancel", null, true);

        /**
         * Window close and Escape only hide the dialog, leaving the panel's paid state unchanged
         * as Cancel does. The item listeners are attached before pack, so setSelected calls in
         * pack fire them.
         */
        protected PaidFieldInfoDialog( Frame parent )
        {
            super( parent, m_String.getString("Limit Paid Field Selection"), true );
            setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
            WindowListener windowListener = new WindowAdapter()
            {
                public void windowClosing( WindowEvent we )
                {
                    PaidFieldInfoDialog.this.setVisible( false );
                }
            };
            addWindowListener( windowListener );

            // now configure the escape key as hiding the dialog
            getRootPane().registerKeyboardAction(
                new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        PaidFieldInfoDialog.this.setVisible( false );
                    }
                },
                KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
                JComponent.WHEN_IN_FOCUSED_WINDOW );

            // create the panel
            im_Panel = new iiipanel( new BorderLayout() );

            setWorkPanel(im_Panel);

            // Connect the radio buttons to a button group so only one can be selected
            // at a time
            ButtonGroup bg = new ButtonGroup();
            bg.add( im_PaidRBtn );
            bg.add( im_InvRRBtn );

            // create the date fields.
            im_FromDateField1 = new datefield( "Start Date", false, false );
            im_ToDateField1 = new datefield( "End Date", false, false );
            im_FromDateField2 = new datefield( "Start Date", false, false );
            im_ToDateField2 = new datefield( "End Date", false, false );

            // Turning the limit on enables both date kinds and preselects paid date; turning it
            // off deselects and disables them and unchecks and disables comparison. The first
            // range is then enabled only when both kind buttons are enabled and one is selected,
            // and cleared otherwise.
            im_LimitChkBox.addItemListener( new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    boolean bLimitSelected = ((JCheckBox)e.getSource()).isSelected();
                    if ( bLimitSelected ) {
                        // Enable Paid/Invoice Selection
                        im_PaidRBtn.setEnabled( true );
                        im_InvRRBtn.setEnabled( true );
                        im_PaidRBtn.setSelected( true );

                        // Enable Compare option 
                        im_CompChkBox.setEnabled( true );
                    }
                    else {
                        // Disable paid/invoice selection, clearing out 
                        // any previously entered data/ selections
                        im_PaidRBtn.setSelected( false );
                        im_PaidRBtn.setEnabled( false );
                        im_InvRRBtn.setEnabled( false );
                        // Clear out and disable second date field
                        im_CompChkBox.setSelected( false );
                        im_CompChkBox.setEnabled( false );               
                    }
                    boolean bEnable = im_PaidRBtn.isEnabled() &&
                                      im_InvRRBtn.isEnabled() &&
                                      (im_PaidRBtn.isSelected() || im_InvRRBtn.isSelected());
                    if ( !bEnable ) {
                        im_FromDateField1.clearDate();
                        im_ToDateField1.clearDate();          
                    }
                    im_FromDateField1.setEnabled( bEnable );
                    im_ToDateField1.setEnabled( bEnable );
                }
            } );

            // The second range follows the comparison box and is cleared whenever it is unchecked.
            im_CompChkBox.addItemListener( new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    boolean bCompSelected = ((JCheckBox)e.getSource()).isSelected();
                    if ( !bCompSelected ) {
                        im_FromDateField2.clearDate();
                        im_ToDateField2.clearDate();          
                    }

                    im_FromDateField2.setEnabled( bCompSelected );
                    im_ToDateField2.setEnabled( bCompSelected );
                }
            } );

            pack();
        }

        /**
         * Builds the content from the panel's current paid state. Checking the limit box here
         * fires its listener, which selects paid date, so a stored invoice choice applied
         * afterwards replaces it within the button group. Dates are filled only where their
         * section is enabled and a value exists, and the comparison section is omitted when
         * hideCompare was called.
         */
        public void pack() 
        {
            im_Panel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
            
            JPanel topPanel = new JPanel(new BorderLayout());
            
            im_LimitChkBox.setHorizontalAlignment(JCheckBox.LEFT);
            topPanel.add( im_LimitChkBox, BorderLayout.NORTH );            
            if ( m_bLimitPaid ) {
                im_LimitChkBox.setSelected(true);
            }
            
            JPanel middlePanel = new JPanel(new BorderLayout());
            JPanel p = new JPanel();
            p.setLayout( new stacklayout( 2 ));
            p.add( im_PaidRBtn );
            p.add( im_InvRRBtn );
            im_PaidRBtn.setEnabled( im_LimitChkBox.isSelected()  );
            im_InvRRBtn.setEnabled( im_LimitChkBox.isSelected() );
            if ( m_bPaidDate ) 
                im_PaidRBtn.setSelected( true );
            else if ( m_bInvoiceDate )
                im_InvRRBtn.setSelected( true );
            middlePanel.add( p, BorderLayout.NORTH );          
                       
            p = new JPanel();
            p.setLayout( new iiiflowlayout() );
           
            JLabel from1 = computil.getJLabelFor(
                    milstring.getInstance().getString("Start Date"),
                    im_FromDateField1);
            JLabel to1=computil.getJLabelFor(
                    milstring.getInstance().getString("End Date"),
                    im_ToDateField1);
       
            p.add( from1);
            p.add(im_FromDateField1);
            p.add(to1);
            p.add(im_ToDateField1);

            // set default enabled state according to what is selected in dialog
            boolean bEnableDate1 = im_PaidRBtn.isEnabled() && 
                                   im_InvRRBtn.isEnabled() &&
                                   (im_PaidRBtn.isSelected() || im_InvRRBtn.isSelected());
            im_FromDateField1.setEnabled( bEnableDate1 );
            im_ToDateField1.setEnabled( bEnableDate1 ); 
            if ( bEnableDate1 && fromDate1 != null ) {
                im_FromDateField1.setDate( fromDate1 );
            }
            else {
                im_FromDateField1.clearDate();          
            }
            if ( bEnableDate1 && toDate1 != null ) {
                im_ToDateField1.setDate( toDate1 );
            }
            else {
                im_ToDateField1.clearDate();                         
            }          
            middlePanel.add( p, BorderLayout.SOUTH);
            topPanel.add( middlePanel, BorderLayout.CENTER );
            
            if ( !m_bHideCompare ) {                
                JPanel lowerPanel = new JPanel(new BorderLayout());
                
                im_CompChkBox.setHorizontalAlignment(JCheckBox.LEFT);
                if ( m_bLimitPaid ) 
                    im_CompChkBox.setEnabled(true);
                else
                    im_CompChkBox.setEnabled(false);
                // Selecting the comparison box fires its listener, which enables the second date
                // fields before their state is set again below.
                if ( im_CompChkBox.isEnabled() && m_bCompPaid )
                    im_CompChkBox.setSelected( true );
                lowerPanel.add( im_CompChkBox, BorderLayout.NORTH );            

                p = new JPanel();
                p.setLayout( new iiiflowlayout() );
              
                JLabel from2 = computil.getJLabelFor(
               milstring.getInstance().getString("Second Start Date"),
               im_FromDateField2);
                JLabel to2=computil.getJLabelFor(
               milstring.getInstance().getString("Second End Date"),
               im_ToDateField2);
          
                p.add(from2);
                p.add(im_FromDateField2);
                p.add(to2);
                p.add(im_ToDateField2);
              
                // set default enabled state according to what is selected in dialog
                boolean bEnableDate2 = im_CompChkBox.isSelected();
                im_FromDateField2.setEnabled( bEnableDate2 );
                im_ToDateField2.setEnabled( bEnableDate2 );
                if ( bEnableDate2 && fromDate2 != null ) {
                    im_FromDateField2.setDate( fromDate2 );
                }
                else {
                    im_FromDateField2.clearDate();          
                }
                if ( bEnableDate2 && toDate2 != null ) {
                    im_ToDateField2.setDate( toDate2 );
                }
                else {
                    im_ToDateField2.clearDate();                         
                }           
                lowerPanel.add( p, BorderLayout.SOUTH);
                topPanel.add( lowerPanel, BorderLayout.SOUTH );
            }
            
            // the buttons
            im_OKBtn.addActionListener( this );
            im_CancelBtn.addActionListener( this );
            JPanel bottomPanel = new JPanel();
            bottomPanel.add(im_OKBtn);
            bottomPanel.add(im_CancelBtn);
                 
            // The vertical split keeps the buttons in the lower pane; resize weight 0.08 gives the
            // top pane 8% of any extra height.
            JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT,    
                    topPanel,bottomPanel );
            splitPane.setResizeWeight(0.08); 
            splitPane.setDividerSize(7);

            im_Panel.add(splitPane, BorderLayout.CENTER);
        }

        /**
         * OK saves into the panel and hides; Cancel only hides, so the panel keeps its previous
         * paid state.
         */
        public void actionPerformed( ActionEvent ae )
        {
            Object source = ae.getSource();
            if ( source == im_OKBtn )
            {
                savePaidInfo( );
                hide();
            }
            else if ( source == im_CancelBtn )
            {
                hide();
            }
        } 

        /**
         * Stores the dialog's paid field limits in the panel, or clears them
         * when no complete limit was entered.
         */
        protected void savePaidInfo( ) {
                    
            // A limit is kept only when the box is checked and both first dates are filled;
            // otherwise every paid flag and date is cleared and the summary refreshed. Comparison
            // likewise needs both second dates; when it ends up off, fromDate2 and toDate2 keep
            // their earlier values, which serialization ignores while m_bCompPaid is false. The
            // kind is invoice whenever paid date is not selected.
            if (im_LimitChkBox.isSelected() && 
                    im_FromDateField1 != null && !(im_FromDateField1.isDateBlank()) &&
                    im_ToDateField1 != null && !(im_ToDateField1.isDateBlank())) {
                // Mark that paid info is being stored
    
                m_bLimitPaid = true;
                
                // Get the paid/invoice field date determination
                if ( im_PaidRBtn.isSelected() ) {
                    m_bPaidDate = true;
                    m_bInvoiceDate = false;
                }
                else {
                    m_bInvoiceDate = true;
                    m_bPaidDate = false;
                }
                // get date values from date field                    
                if (im_FromDateField1 != null && !im_FromDateField1.isDateBlank()){
                    fromDate1 = im_FromDateField1.getDate();
                }
                if (im_ToDateField1 != null && !im_ToDateField1.isDateBlank()){
                    toDate1 = im_ToDateField1.getDate();
                }

                // Store values if compare date selected
                if ( im_CompChkBox.isSelected() &&
                        im_FromDateField2 != null && !(im_FromDateField2.isDateBlank()) &&
                        im_ToDateField2 != null && !(im_ToDateField2.isDateBlank())) {

                    m_bCompPaid = true;
                    if (im_FromDateField2 != null && !im_FromDateField2.isDateBlank()){
                        fromDate2 = im_FromDateField2.getDate();
                    }  
                    if (im_ToDateField2 != null && !im_ToDateField2.isDateBlank()){
                        toDate2 = im_ToDateField2.getDate();
                    }      
                }   
                else {
                    m_bCompPaid = false;
                }     
            }

            else {
                // Paid limit was not set - clear all paid save data
                m_bPaidDate = false;
                m_bInvoiceDate = false;
                m_bCompPaid = false;
                fromDate1 = null;
                toDate1 = null;
                fromDate2 = null;
                toDate2 = null;      
                m_bLimitPaid = false;
                updatePaidTextArea( );
            } 
        }
    }

}
