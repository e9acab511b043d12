/*
 * Records who attended one session of a program section, either by checking patrons off a table of
 * registrations or by entering a single total. The constructor reads the tracking option and loads
 * the registration rows into the inner AttendanceModel. startPanel merges attendance stored
 * through the program manager bean and, in individual mode, takes a snapshot of the checked rows.
 * Typed barcodes and browse selections pass through doScanBarcode, which checks an existing row or
 * appends a drop-in row. On Save, prompt either sends the rows added to and removed from that
 * snapshot, or sends the typed total.
 */
package com.taltalix.programreg;

import com.taltalix.BasicTableModel;
import com.taltalix.OptionKey;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.browse;
import com.taltalix.calendar.EventOccurrence;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.loginOptions;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.miltablemodel;
import com.taltalix.optionscache;
import com.taltalix.print.PrintDoc;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.SectionRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.program.RegistrationKey;
import com.taltalix.record2.program.RegistrationKeyBase;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.record2.program.SessionKey;
import com.taltalix.record2.program.SessionKeyBase;
import com.taltalix.record2.program.client.ClientProgramManager;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.stacklayout;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.wholenumberfield;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

public class PRAttendanceManagePanel extends iiipanel
    implements milprintable, ActionListener, ListSelectionListener
{
    private static milstring m_String = milstring.getInstance();
    /**
     * Values of the PR_ATTENDANCE_TRACK option: track fixes individual mode, count fixes total
     * mode, and choose, also passed as the default, shows a mode combo box.
     */
    private static String TRACKOPT_TRACK = "track";
    private static String TRACKOPT_COUNT = "count";
    private static String TRACKOPT_CHOOSE = "choose";
    /**
     * Combo box labels, whose indexes equal TRACK_INDIVIDUALS and ENTER_TOTAL, so the selected
     * index is used directly as the mode.
     */
    private static String m_trackOptions[] = { m_String.getString("Track Individuals"), m_String.getString("Enter Total")};
    private static int TRACK_INDIVIDUALS = 0;
    private static int ENTER_TOTAL = 1;
    private static Color DISENABLED_TABLE_BG = Color.LIGHT_GRAY;

    // data
    private browse m_PatronBrowse = null;
    private milmsgbox m_browseDialog = null;
    private ClientProgramManager m_progregMgr;
    private SessionKey m_sessionKey;
    
    /**
     * Mode strings passed to setAttendanceTrackingMode when the user switches modes; they differ
     * from the option values above.
     */
    private static String TRACK_MODE_TRACK = "patron" ;
    private static String TRACK_MODE_COUNT = "total";
    /**
     * Set once startPanel has run doOptionSetup; until then a stored total found while loading may
     * move the combo box to count mode.
     */
    private boolean m_initDone;
    /**
     * Raised by getDataFromDS_and_Combine when the only stored record is a total during initial
     * setup; doTrackOptSetup acts on it and clears it.
     */
    private boolean m_switchToCountMode;

    private ProgramRecord m_progRec;
    private SectionRecord m_sectionRec;
    private int m_sessionNum;
    private String m_attendTrackingOpt;
    /**
     * Last count written to the count field; updateCount keeps this value if getAttendedRows gives
     * null.
     */
    private int m_attendCount = 0;
    /**
     * Mode index in effect, kept apart from the combo box so that a declined change can be rolled
     * back to it.
     */
    private int m_selectedTractOpt = TRACK_INDIVIDUALS;
    // gui
    private JComboBox m_trackOpts = null;
    private JLabel m_attendCountLbl;
    private wholenumberfield m_attendCountFld;
    private JTextField m_barcodeScanFld;
    private JButton m_barcodeSearch;
    private JButton m_printAttendance;
    private JTable m_Table;
    /**
     * Saved so doTrackOptSetup can restore the normal background after count mode has greyed the
     * table.
     */
    private Color m_enabledTableBackground = null;
    private AttendanceModel m_tableModel;

    /**
     * The AttendanceModel constructor fetches rows from the server at once and reads m_sectionRec,
     * so the record fields are assigned before the model is built. The manager bean is treated as
     * unavailable when null, and each later use checks for that.
     */
    public PRAttendanceManagePanel(ProgramRecord pRec, SectionRecord sRec,
	int sessionNum)
    {
	m_progRec = pRec;
	m_sectionRec = sRec;
	m_sessionNum = sessionNum;

	loginOptions opts = optionscache.getInstance();
	m_attendTrackingOpt = opts.getValue(OptionKey.PR_ATTENDANCE_TRACK,
					    TRACKOPT_CHOOSE);
	m_attendCountFld = new wholenumberfield(0, 3, false);
	m_printAttendance = computil.getJButton("&Print Attendance", null, 2.0);
	m_printAttendance.addActionListener(this);
	m_barcodeScanFld = new SierraJTextField(15);
	m_barcodeScanFld.addActionListener(this);
	m_barcodeSearch = computil.getJButton("&Search");
	m_barcodeSearch.addActionListener(this);
	
	RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
	m_progregMgr = (ClientProgramManager)beanFinder.findBeanByName("progregManager");
	// table
	m_tableModel = new AttendanceModel(); 
	m_Table = new JTable(m_tableModel);
	m_Table.setRowSorter(new TableRowSorter<AttendanceModel>(m_tableModel));
	// valueChanged listens here, recomputing the count and clearing the selection on each
	// selection change.
	m_Table.getSelectionModel().addListSelectionListener(this);
	m_Table.setRowSelectionAllowed(false);
	m_Table.setColumnSelectionAllowed(false);
	m_enabledTableBackground = m_Table.getBackground();
        // if track individual option is show at the first time,
	// the table background will be set to its usual color,
	// otherwise, it becomes DISENABLED_TABLE_BG
	if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_COUNT))
		m_Table.setBackground(DISENABLED_TABLE_BG);

	initializePatronBrowse();
    }

    /**
     * getFunctionPanel creates m_trackOpts, which startPanel, doOptionSetup and prompt read, so
     * pack has to run before startPanel.
     */
    public void pack()
    {
	setLayout(new BorderLayout());
	JPanel toppanel = new JPanel(new stacklayout(5));
	toppanel.add(getHeaderPanel());
	toppanel.add(getFunctionPanel());
	add(toppanel, BorderLayout.NORTH);
	add(new JScrollPane(m_Table), BorderLayout.CENTER);
	setPreferredSize(new Dimension(700, 500));
    }

    /**
     * Session number, time, location and cost, the same text addPrintData writes at the top of a
     * printout.
     */
    private JPanel getHeaderPanel()
    {
	JPanel hpanel = new JPanel();
	hpanel.setLayout(new GridBagLayout());
	computil.applyComponentOrientation(this);
	hpanel.add(new JLabel(m_String.getString("Session")+" "+m_sessionNum+":  "),
		   new iiigbc(0, 0, 1, 1, 0, 0.5, GridBagConstraints.CENTER,
			      GridBagConstraints.NONE));
	hpanel.add(new JLabel(MilProgUtil.getSessionTime(m_sectionRec, m_sessionNum, true)+
			      "  "+m_sectionRec.getSectionLocation()),
		   new iiigbc(1, 0, 1, 1, 1, 0.5, GridBagConstraints.WEST,
			      GridBagConstraints.HORIZONTAL));
	hpanel.add(new JLabel(m_String.getString("Program cost: ")
	    +moneyfmt.getLocalFormat().getSymbol()+m_progRec.getCost()),
		   new iiigbc(1, 1, 1, 1, 1, 0.5, GridBagConstraints.WEST,
			      GridBagConstraints.NONE));
	return hpanel;
    }

    /**
     * Picks the count controls from the option: choose adds the mode combo box; track and count
     * add a label for the count field, enabling the field only for count; any other value gets a
     * generic label and leaves the field's enabled state as it was.
     */
    private JPanel getFunctionPanel()
    {
	JPanel fpanel = new JPanel();
	fpanel.setLayout(new GridBagLayout());
	computil.applyComponentOrientation(this);
	fpanel.add(new JLabel(m_String.getString("Key or Scan Patron Barcode")),
		   new iiigbc(2, 0, 1, 1, 0, 0.5, GridBagConstraints.WEST,
			      GridBagConstraints.NONE));
	if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_CHOOSE))
	{
	    m_trackOpts = new SierraJComboBox(m_trackOptions);
	    // Starts on TRACK_INDIVIDUALS; doTrackOptSetup may later move it to ENTER_TOTAL when the
	    // stored data is a lone total.
	    m_trackOpts.setSelectedIndex(m_selectedTractOpt);
	    m_trackOpts.addActionListener(this);
	    m_attendCountLbl = null;
	    fpanel.add(m_trackOpts,
		       new iiigbc(0, 1, 1, 1, 0, 0.5, GridBagConstraints.EAST,
				  GridBagConstraints.NONE));
	}
	else
	{
	    m_trackOpts = null;
	    if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_TRACK))
	    {
		m_attendCountLbl = computil.getJLabelFor(m_trackOptions[0],
							 m_attendCountFld, 2.0);
		m_attendCountFld.setEnabled(false);
	    }
	    else if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_COUNT))
	    {
		m_attendCountLbl = computil.getJLabelFor(m_trackOptions[1],
							 m_attendCountFld, 2.0);
		m_attendCountFld.setEnabled(true);
	    }
	    else	// unknown option, just give the user a chance to manually set the number
	    {
		m_attendCountLbl = computil.getJLabelFor("Attendance &Count",
							 m_attendCountFld, 2.0);
	    }
	    fpanel.add(m_attendCountLbl, new iiigbc(0, 1, 1, 1, 0.1, 0.5,
						    GridBagConstraints.EAST,
						    GridBagConstraints.NONE));
	}
	fpanel.add(m_attendCountFld,
		   new iiigbc(1, 1, 1, 1, 0.1, 1, GridBagConstraints.WEST,
				    GridBagConstraints.NONE,
				    new Insets(6, 6, 0, 10), 0, 0));
	fpanel.add(m_barcodeScanFld,
		   new iiigbc(2, 1, 1, 1, 0, 0.5, GridBagConstraints.WEST,
				    GridBagConstraints.NONE,
				    new Insets(6, 0, 0, 6), 0, 0));
	fpanel.add(m_barcodeSearch,
		   new iiigbc(3, 1, 1, 1, 0.1, 0, GridBagConstraints.WEST,
				    GridBagConstraints.NONE));
	fpanel.add(m_printAttendance,
		   new iiigbc(4, 1, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
				    GridBagConstraints.NONE));
	return fpanel;
    }

    /**
     * Order matters: doOptionSetup merges stored attendance first, m_initDone then stops later
     * loads from switching modes, and only then is the snapshot taken, so stored attendance counts
     * as already saved and prompt sends just the differences.
     */
    public void startPanel()
    {
	super.startPanel();
	doOptionSetup();
	m_initDone = true;
	// set initial attended set for later possible DS update purpose
	if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_TRACK) ||
	    (m_trackOpts != null &&m_trackOpts.getSelectedIndex() == TRACK_INDIVIDUALS))
	{
	    m_tableModel.makeInitialAttendedSet();
	}
	requestFocus();
    }

    /**
     * A fixed option wins; otherwise the combo box index picks the mode. With no combo box and an
     * unknown option neither setup runs, so no stored attendance is loaded.
     */
    private void doOptionSetup()
    {
	if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_TRACK))
	{
	    doTrackOptSetup();
	}
	else if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_COUNT))
	{
	    doEnterTotalOptSetup();
	}
	else if (m_trackOpts != null && m_trackOpts.getSelectedIndex() == TRACK_INDIVIDUALS)
	{
	    doTrackOptSetup();
	}
	else if (m_trackOpts != null && m_trackOpts.getSelectedIndex() == ENTER_TOTAL)
	{
	    doEnterTotalOptSetup();
	}
    }

    /**
     * Stored attendance is merged first because that load is what can raise m_switchToCountMode.
     * The count branch can only be taken before m_initDone is set; on a later switch the table is
     * re-enabled and the count recomputed from checked rows.
     */
    private void doTrackOptSetup()
    {
	// pull down data first
	m_tableModel.getDataFromDS_and_Combine();
	if (!m_initDone && m_switchToCountMode)
	{
	    m_attendCountFld.setEditable(true);
	    m_barcodeScanFld.setEnabled(false);
	    m_barcodeSearch.setEnabled(false);
	    m_Table.setBackground(DISENABLED_TABLE_BG);
	    m_Table.setEnabled(false);
	    // m_selectedTractOpt is updated before the combo box, so the action event from
	    // setSelectedIndex finds no change and shows no warning.
	    m_selectedTractOpt = ENTER_TOTAL;
	    m_trackOpts.setSelectedIndex(m_selectedTractOpt);
	    m_switchToCountMode = false;
	}
	else
	{
	    m_attendCountFld.setEditable(false);
	    m_barcodeScanFld.setEnabled(true);
	    m_barcodeSearch.setEnabled(true);
	    m_Table.setEnabled(true);
	    // force to re-calculate the counter from m_tableModel
	    updateCount();
	    m_Table.setBackground(m_enabledTableBackground);
	}
    }

    /**
     * row is a view index; rows out of range, or a table not inside a viewport, are ignored.
     */
    private void makeTableRowVisible(int row)
    {
	if (row < 0 || row >= m_Table.getRowCount())
	    return;

	Container c = m_Table.getParent();
	if (c == null || ! (c instanceof JViewport))
	{
	    return;
	}
	JViewport viewport = (JViewport)c;
	Rectangle rect = m_Table.getCellRect(row, 0, true);
	Point pt = viewport.getViewPosition();
	// JViewport.scrollRectToVisible takes a rectangle in viewport coordinates, so the view
	// position is subtracted: a row at y=400 with the view at y=300 becomes y=100.
	rect.setLocation(rect.x - pt.x, rect.y - pt.y);
	
	// scroll once the table has processed pending updates
	SwingUtilities.invokeLater(new Runnable() {
		public void run()
		{
		    viewport.scrollRectToVisible(rect);
		}
	    });
    }


    private void doEnterTotalOptSetup()
    {
	// disable the table for count mode
	// update m_attendCount on the screen
	m_attendCountFld.setEditable(true);
	m_barcodeScanFld.setEnabled(false);
	m_barcodeSearch.setEnabled(false);
	m_Table.setBackground(DISENABLED_TABLE_BG);
	m_Table.setEnabled(false);
	// Count mode clears every check mark. updateCount then shows the number of checked rows left,
	// unless a stored total loaded afterwards replaces it.
	m_tableModel.markAllAttended(false);
	updateCount();
	// Loading runs after the clear; in this mode only records without a registration key, the
	// stored totals, change the field, and individual records are ignored.
	m_tableModel.getDataFromDS_and_Combine();
    }

    /**
     * Focuses the barcode field when scanning is enabled, otherwise the count field when that is
     * enabled.
     */
    public void requestFocus()
    {
	if (m_barcodeScanFld.isEnabled())
	{
	    m_barcodeScanFld.requestFocus();
	    // Set focus on barcode field again once the dialog is popped up.
	    SwingUtilities.invokeLater(new Runnable(){
		    public void run() {
			m_barcodeScanFld.requestFocus();
		    }
		});
	}
	else if (m_attendCountFld.isEnabled())
	{
	    m_attendCountFld.requestFocus();
	}
    }

    public boolean print()
    {
	milprinter printer = milprinter.getStandardPrinter();
	printer.setParent(this);
	PrintDoc doc = new PrintDoc(this);
	doc.setCharacterMargin(1);
	return printer.print(doc);
    }

    /**
     * Each Vector added to prtData is one printed line. Rows are read from the JTable, so they
     * follow the displayed sort order. On forty-column printers one blank line is written and each
     * cell is prefixed with its upper-cased column name, such as NAME:, with no header row;
     * otherwise the same blank line is added four times, then a header row.
     */
    public void addPrintData(List prtData)
    {
	milprinter.addCenteredLine(m_String.getString("Attendance"), prtData);
	milprinter.addLeftJustifiedLine(m_String.getString("Session")+" "+m_sessionNum+":  "+
					MilProgUtil.getSessionTime(m_sectionRec, m_sessionNum, true)+"  "+
					m_sectionRec.getSectionLocation(), prtData);
	milprinter.addLeftJustifiedLine(m_String.getString("Program cost: ")+moneyfmt.getLocalFormat().getSymbol()+m_progRec.getCost(),
					prtData);
	milprinter.addCenteredLine(" ", prtData);
	// Display attendance list
	boolean isFortyColumnPrinting = milprinter.getStandardPrinter().isFortyColumnPrinting();
	Vector v = new Vector(1);

	v.add(" ");
	prtData.add(v);

	
	if (!isFortyColumnPrinting)
	{
	    prtData.add(v);
	    prtData.add(v);
	    prtData.add(v);
	}

	int rowCount = m_Table.getRowCount();
	int colCount = m_Table.getColumnCount();
	String columnName[] = null;
	if (isFortyColumnPrinting)
	{
	    columnName = new String[colCount];
	    for (int col=0; col<colCount; ++col)
	    {
		columnName[col] = m_Table.getColumnName(col).toUpperCase() +": ";
	    }
	}
	else
	{
	    v = new Vector(colCount);
	    for (int col=0; col<colCount; ++col)
	    {
		v.add(m_Table.getColumnName(col));
	    }
	    prtData.add(v);
	}
	for (int row=0; row<rowCount; ++row)
	{
	    v = new Vector(colCount);
	    for (int col=0; col<colCount; ++col)
	    {
		Object colval = m_Table.getValueAt(row, col);
		if (isFortyColumnPrinting)
		{
		    v.add(columnName[col]+colval);
		}
		else
		{
		    v.add(colval);
		}
	    }
	    prtData.add(v);
	}
    }

    /**
     * The print button, the barcode field (Enter) and the search button, and the mode combo box
     * all report here; an empty barcode does nothing.
     */
    public void actionPerformed(ActionEvent ae)
    {
	Object src = ae.getSource();
	if (src == m_printAttendance)
	{
	    doSpiffyPrint();
	}
	else if (src == m_barcodeScanFld || src == m_barcodeSearch)
	{
	    if (m_barcodeScanFld.getText().length() == 0)
	    {
		return;
	    }
	    // The lookup calls the server on the event thread, so a busy cursor is shown around it.
	    busyCursor();
	    doScanBarcode(m_barcodeScanFld.getText());
	    unbusyCursor();
	}
	else if (src == m_trackOpts)
	{
	    int newOpt = m_trackOpts.getSelectedIndex();
	    if (newOpt != m_selectedTractOpt)
	    {
		// showWarning returns 0 for OK. On cancel the combo box is reset, and because
		// m_selectedTractOpt is unchanged the resulting action event finds no change.
		int result = showWarning(null, true,
					 m_String.getString("If you change this option, all previous attendance information for this session will be lost.")
					 +" "+
					 m_String.getString("Are you sure you want to change the option?"));
		if (result == 0)
		{
		    // call ClientProgramManager to change the mode
		    m_selectedTractOpt = newOpt;
		    // The new mode is stored through the manager first when one exists, then the local
		    // controls are set up; without a manager only the local view changes.
		    if (m_selectedTractOpt == TRACK_INDIVIDUALS)
		    {
			if (m_progregMgr != null)
			    m_progregMgr.setAttendanceTrackingMode(getSessionKey(),
								   TRACK_MODE_TRACK);
			doTrackOptSetup();
			requestFocus();
			// The snapshot is retaken after the reload so that rows checked from stored data are
			// not resent on Save.
			m_tableModel.makeInitialAttendedSet();
		    }
		    else if (m_selectedTractOpt == ENTER_TOTAL)
		    {
			if (m_progregMgr != null)
			    m_progregMgr.setAttendanceTrackingMode(getSessionKey(),
								   TRACK_MODE_COUNT);
			// Switching to total mode clears every check mark in the table before any stored total
			// is loaded.
			doEnterTotalOptSetup();
			requestFocus();
			m_attendCountFld.selectAll();
		    }
		}
		else
		{
		    m_trackOpts.setSelectedIndex(m_selectedTractOpt);
		}
	    }
	}
    }

    // ------------- private methods
    private void initializePatronBrowse()
    {
	// One browse panel is built and reused by every showBrowse dialog, with record creation from
	// it turned off.
	if (m_PatronBrowse == null)
	{
	    m_PatronBrowse = new browse();
	    m_PatronBrowse.setName(m_String.getString("Patron Browse"));
	    m_PatronBrowse.startPanel();
	    m_PatronBrowse.getILSModel().setAllowCreateAny(false);
	    m_PatronBrowse.addRecordListener(new recordlistener() {
		public void recordAction(recordevent e) {
		    switch(e.getID()) {
		    case recordevent.SUBMIT:
			if (m_browseDialog != null) {
			    m_browseDialog.setVisible(false);
			    m_browseDialog = null;
			}
			// A SUBMIT event hides and releases the browse dialog, then looks up the chosen record as
			// "." plus its name, the same path a typed barcode takes.
			doScanBarcode("."+e.getRecordID().getName());
			break;
		    default:
			break;
		    }
		}
	    });
	}
	m_PatronBrowse.setPreferredSize(new Dimension(400, 200));
    }

    /**
     * The server reply decides the outcome: status ok updates the list with the returned name,
     * record number and barcode, then clears the field; otherwise a message is shown if present
     * (first element when it is a Vector), then status browse opens the browse dialog on the typed
     * key, and anything else gives a generic warning. A message takes priority over browse.
     */
    private void doScanBarcode(String barcode)
    {
	System.out.println("barcode content before sending to server: "+barcode);
	Hashtable ht = MilProgRegProtocol.scanViewOnlyBarcode(barcode);
	String status = (String)ht.get("status");
	System.out.println("status: "+status+"\nht:\n"+ht);
	if (status != null && status.equals("ok"))
	{
	    String patronNmae = (String)ht.get("pat_name");
	    String patronRecnum = (String) ht.get("pat_recnum");
	    // The barcode the server reports replaces the one typed, so a dotted record lookup still
	    // shows the patron's barcode.
	    barcode = (String)ht.get("barcode");
	    updateAttendanceList(patronNmae, barcode, patronRecnum);
	    m_barcodeScanFld.setText("");
	    m_barcodeScanFld.requestFocus();
	}
	else
	{
	    Object msg = ht.get("message");
	    if (msg != null)
	    {
		if (msg instanceof Vector)
		    showWarning(null, false, (String)((Vector)msg).get(0));
		else if (msg instanceof String)
		    showWarning(null, false, (String)msg);
	    }
	    else if (status != null && status.equals("browse"))
	    {
		showBrowse(barcode);
	    }
	    else
	    {
		showWarning(null, false,
			    m_String.getString("Barcode not valid or input not sufficient. Please do another search."));
	    }
	}
    }

    /**
     * m_browseDialog is kept so a SUBMIT from the browse panel can hide it. A result of 0, the
     * index of the only button added here, returns focus to the barcode or count field.
     */
    private void showBrowse(String key)
    {
	m_browseDialog = new milmsgbox(m_PatronBrowse.getName(), milmsgbox.PLAIN_DIALOG);
	JButton closeButton = computil.getJButton("&Close");
	m_browseDialog.addOptButton(closeButton);
	m_browseDialog.addObjElement(m_PatronBrowse);
	m_PatronBrowse.doBrowse(key);
	int ret = ((Integer)m_browseDialog.showDialog(this)).intValue();
	if (ret == 0)
	    requestFocus();
    }

    /**
     * Collects four parallel lists in display order, asks the server for XML through
     * milstdprotocol, joins its lines with newlines and gives the UTF-8 bytes to a print-template
     * data source for the PR_ATTENDANCE output. A missing xml entry yields an empty document; any
     * exception is printed and nothing is printed.
     */
    private void doSpiffyPrint()
    {
	List<String> regDates = new ArrayList<String>();
	List<String> patList = new ArrayList<String>();
	List<String> positionList = new ArrayList<String>();
	List<String> attendedList = new ArrayList<String>();
	fillSortedDataFromTable(m_Table, regDates, patList, positionList, attendedList); 
	
	Map resp = milstdprotocol.getPRAttendanceListXml(m_progRec.getRecordName(),
				m_sectionRec.getRecordName(),
				m_sessionNum, attendedList,
				positionList, patList, regDates);

	List l = (List)resp.get("xml");
	int n = l == null ? 0 : l.size();
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<n; ++i)
	{
	    sb.append((String)l.get(i));
	    sb.append("\n");
	}
        Map params = new HashMap();

	try {
	    InputStream is = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));

	    DataSourceFactory dsf = DataSourceFactory.getImplementation();
	    DataSource ds = dsf.getDataSource(is, null, params);

            PrintTemplatesGuiUtils.print(this, OutputType.PR_ATTENDANCE,
                           ds, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks view rows and converts each to a model index, so position k in all four lists
     * describes the same patron in the order shown. Example: if sorting by name shows model row 3
     * first, every list's first element comes from model row 3, and attended becomes Y or N.
     */
    static void fillSortedDataFromTable(JTable table, List<String> regDates, List<String> patList,
			List<String> positionList, List<String> attendedList)
    {
	AttendanceModel model  = (AttendanceModel)table.getModel();

	for (int j=0; j<model.getRowCount(); ++j)
	{
	    // table model index
	    int i = table.convertRowIndexToModel(j);
	    attendedList.add(model.isPatronAttended(i) ? "Y" : "N");
	    positionList.add(model.getPatronRWPosition(i));
	    patList.add(model.getPatronRecnumAtRow(i));
	    regDates.add(model.getUnformattedRegDate(i));

	}
    }

    private void updateAttendanceList(String patronNmae, String barcode,
	    String patronRecnum)
    {
	// A patron with an unchecked matching row is simply checked. If all their rows are checked, or
	// they have no row, OK in the confirmation appends a drop-in row, so one patron can appear
	// more than once.
	int walkin_with_exist = m_tableModel.updateCurrentList(patronRecnum);
	if (walkin_with_exist == -1)
	// existing entry was just marked as attended
	    return;
	int ret = -1;
	if (walkin_with_exist == 1)
	{
	// has precnum in JTable already, let user decide whether to add again
	    ret = showWarning(m_String.getString("Authorization Required"), true,
			m_String.getString("Patron is already marked as attending. Add to attendance list again?"));
	}
	else	// person not in precnum list of JTable
	    ret = showWarning(m_String.getString("Authorization Required"), true,
			m_String.getString("Patron is not registered for this program. Add to attendance list?"));
	if (ret == 0)
	{
	    m_tableModel.appendDropIn(patronNmae, barcode, patronRecnum);
	}
    }

    // Shows this panel in a dialog and saves the attendance on Save
    public void prompt(Component parent)
    {
	milmsgbox attendanceDialog = new milmsgbox(m_String.getString("Manage Attendance"),
						   milmsgbox.PLAIN_DIALOG);
	JButton saveButton = computil.getJButton("Sa&ve");
	JButton cancelButton = computil.getJButton("&Cancel");
	attendanceDialog.addOptButton(saveButton);
	attendanceDialog.addOptButton(cancelButton);
	attendanceDialog.addObjElement(this);
	int result = ((Integer)attendanceDialog.showDialog(parent)).intValue();
	System.out.println("result: "+result);
	// Save is the first button, so 0 means Save. In individual mode the snapshot difference is
	// sent as additions, then removals. In total mode the count goes out only when it parses and
	// is above zero, so blank, non-numeric or 0 input sends nothing.
	if (result == 0)
	{
	    if (m_progregMgr == null)
	    {
		return;
	    }
	    // Update attendance according to track option
	    if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_TRACK) ||
		(m_trackOpts != null && m_trackOpts.getSelectedIndex() == TRACK_INDIVIDUALS))
	    {
		m_tableModel.prepareNewAttendanceSet4DSUpdate();
		UpdateNewAttendanceToDS();
		UpdateNewNonAttendanceToDS();
	    }
	    else if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_COUNT) ||
		     (m_trackOpts != null && m_trackOpts.getSelectedIndex() == ENTER_TOTAL))
	    {
		int attendCount = -1;
		try
		{
		    attendCount = Integer.parseInt(m_attendCountFld.getText());
		}
		catch(Exception e)
		{
		    attendCount = -1;
		}
		if (attendCount > 0)
		    m_progregMgr.setSessionAttendanceCount(getSessionKey(),
							   attendCount);
	    }
	}	    
    }

    /**
     * Sends removals: entries checked in the snapshot but unchecked at Save. The set is filled by
     * prepareNewAttendanceSet4DSUpdate, which prompt calls first.
     */
    private void UpdateNewNonAttendanceToDS() {
	if (m_tableModel.im_dsNonAttendanceSet == null || m_tableModel.im_dsNonAttendanceSet.size() == 0)
	    return;
	Set<RegistrationKey> regKeySet = getRegKeySetFromModelAttendanceSet(m_tableModel.im_dsNonAttendanceSet);
	m_progregMgr.setSessionAttendance(getSessionKey(), regKeySet, false);
	return;
    }

    /**
     * Sends additions: entries checked at Save that were not in the snapshot; an empty set sends
     * nothing.
     */
    private void UpdateNewAttendanceToDS()
    {
	if (m_tableModel.im_dsAttendanceSet == null || m_tableModel.im_dsAttendanceSet.size() == 0)
	    return;
	Set<RegistrationKey> regKeySet = getRegKeySetFromModelAttendanceSet(m_tableModel.im_dsAttendanceSet);
	new RecordKey(m_sectionRec.getRecordID().toString());
	System.out.println("sessionKey: "+getSessionKey());
	System.out.println("registrationKey set: "+regKeySet);
	m_progregMgr.setSessionAttendance(getSessionKey(), regKeySet, true);
	return;
    }

    /**
     * Builds one registration key per entry from the section key, patron record key and
     * registration date. The date goes in as a string and, when it parses as a MilDenseTimestamp,
     * as a Timestamp. A drop-in's empty date becomes a null string and null Timestamp; an
     * unparseable date keeps its string with a null Timestamp.
     */
    private Set<RegistrationKey> getRegKeySetFromModelAttendanceSet( Set<AttendanceModel.AttendEntry> attendanceSet) {
	Set<RegistrationKey> regKeySet = new HashSet<RegistrationKey>();
	RecordKey sRecKey = new RecordKey(m_sectionRec.getRecordID().toString());
	Iterator<AttendanceModel.AttendEntry> itr = attendanceSet.iterator();
	while (itr.hasNext())
	{
	    AttendanceModel.AttendEntry entry = itr.next();
	    RecordKey pRecKey = new RecordKey(entry.getPatronRecnum());
	    Timestamp regtime = null;

	    String regTime = entry.getUnformattedRegDate();
	    if (regTime == null || regTime.length() == 0)
	    {
		if (regTime != null && regTime.length() == 0)
		{
		    regTime = null;
		}
	    }
	    else
	    {
		MilDenseTimestamp dense = new MilDenseTimestamp(regTime);
		if (dense.isValid())
		{
		    long time = dense.toCalendar().getTimeInMillis();
		    regtime = new Timestamp(time);
		} 
	    }
	    regKeySet.add(new RegistrationKeyBase(sRecKey, pRecKey, regtime, regTime));
	}
	return regKeySet;
    }

    /**
     * Built on first use and cached: the section key plus the start of session m_sessionNum, taken
     * from its session field, both as a Timestamp and as a dense timestamp string.
     */
    private SessionKey getSessionKey()
    {
	if (m_sessionKey == null)
	{
	    RecordKey secRecKey = new RecordKey(m_sectionRec.getRecordID().toString());
	    EventOccurrence sessionEvent = MilProgUtil.getEvent(m_sectionRec.getSessionField(m_sessionNum).getContent());
	    MilDenseTimestamp sessionStart = sessionEvent.getStartTime();
	    long timestamp = sessionStart.toCalendar().getTimeInMillis();
	    String sessionStartTimeStr = MilDenseTimestamp.calendarToMilDenseTimestamp(sessionStart.toCalendar());
	    System.out.println("secRecKey: "+secRecKey);
	    System.out.println("startTimeStr: "+sessionStartTimeStr+", timestamp: "+timestamp);
	    m_sessionKey = new SessionKeyBase(secRecKey, new Timestamp(timestamp),
					      sessionStartTimeStr);
	}
	return m_sessionKey;
    }

    /**
     * Returns the index of the pressed button; OK is added first, so callers read 0 as OK. Cancel
     * is added only when isOkCancel is true, and a null title shows Warning.
     */
    private int showWarning(String title, boolean isOkCancel, String message)
    {
	milmsgbox warnDialog = new milmsgbox(title != null ? title : m_String.getString("Warning"),
					     5);
	// default is OK button
	    JButton okButton = computil.getJButton(m_String.getString("&OK"));
	    JButton cancelButton = computil.getJButton(m_String.getString("Cance&l"));
	    warnDialog.addOptButton(okButton);
	    if (isOkCancel)
		warnDialog.addOptButton(cancelButton);
	warnDialog.addMessage(message);
	return ((Integer)warnDialog.showDialog(this)).intValue();
    }

    /**
     * Shows the number of checked model rows, sorted out of view or not: three checked
     * registrations and one checked drop-in show 4.
     */
    private void updateCount()
    {
	int[] selected = m_tableModel.getAttendedRows();
	if (selected != null)
	    m_attendCount = selected.length;
	m_attendCountFld.setText(String.valueOf(m_attendCount));
    }

    public void valueChanged(ListSelectionEvent e)
    {
	updateCount();
	m_Table.clearSelection();
    }

    /**
     * One AttendEntry per row: registrations from the server, then drop-ins appended later. Each
     * entry's value list follows the column constants, with ATTENDED at index 0, and holds the
     * patron record number apart. Three sets support saving: the snapshot from
     * makeInitialAttendedSet, and the additions and removals derived from it.
     */
    class AttendanceModel extends BasicTableModel
    {
	public static final int ATTENDED = 0;
	public static final int RW_POS = 1;
	public static final int PAT_NAME = 2;
	public static final int PAT_BARC = 3;
	public static final int REG_NOTE = 4;
	public static final int REG_DATE = 5;
	public static final int PAYMENT_AMT = 6;
	/**
	 * HIDDEN_PRECNUM is the record number's index after ATTENDED is inserted; getData removes it
	 * from the list, so only columns 0 to PAYMENT_AMT are shown.
	 */
	public static final int HIDDEN_PRECNUM = 7;
	public static final int MAX_COL = HIDDEN_PRECNUM;

	/**
	 * Initial list, kept when the response is missing or not ok; drop-ins are then appended to it.
	 */
	private final ArrayList<AttendEntry> EMPTY_LIST = new ArrayList(
		0);
	private String[] im_Columns;
	private ArrayList<AttendEntry> im_entries = EMPTY_LIST;
	// the following sets are only for DS update purpose
	private Set<AttendEntry> im_AttendedSet;
	private Set<AttendEntry> im_dsAttendanceSet;
	private Set<AttendEntry> im_dsNonAttendanceSet;

	public AttendanceModel()
	{
	    getData();
	}

	/**
	 * Reads total and row0, row1 and so on from the getAttendList response, stopping at the first
	 * missing row. Inserting Boolean.FALSE at index 0 shifts each server value right by one, so
	 * the value now at HIDDEN_PRECNUM, the server's seventh, is taken out as the record number.
	 * Rows are then sorted by position and listeners told to reload.
	 */
	private void getData()
	{
	    Map response = MilProgRegProtocol.getAttendList(m_sectionRec.getRecordID());
	    if (response != null) {
		String status = (String) response.get("status");

		if (status.equals("ok")) {
		    int total = Integer.parseInt((String)response.get("total"));
		    System.err.println("total = " + total);
		    im_entries = new ArrayList<AttendEntry>(total);
		    for (int i = 0; i < total; ++i) {
			AttendEntry entry = new AttendEntry();
			List values = (List) response.get("row" + i);
			System.out.println("row "+i+": "+values);
			if (values == null)	// just in case something going wrong
			{
			    break;
			}
			// Add empty flag for attended
			values.add(0, Boolean.FALSE);
			// obtain patron recnum
			String patron = (String)values.remove(HIDDEN_PRECNUM);
			entry.setValues(values);
			entry.setPatronRecnum(patron);
			im_entries.add(i, entry);
		    }
		}
	    } else
		im_entries = EMPTY_LIST;
            sortModel(RW_POS);
	    fireTableDataChanged();
	}

	/**
	 * Merges records from getSessionAttendance into the table. In individual mode a record with a
	 * key and a registration date checks the first unchecked matching row; a key without a date is
	 * a drop-in, fetched again and appended as a checked row; a record without a key is a stored
	 * total.
	 */
	private void getDataFromDS_and_Combine()
	{
	    if (m_progregMgr == null)	// just in case the bean server is down
	    {
		return;
	    }

	    Set<SessionAttendance> attendanceSet = m_progregMgr.getSessionAttendance(getSessionKey());
	    if (attendanceSet == null || attendanceSet.size() == 0)	// just in case something going wrong
	    {
		return;
	    }

	    if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_TRACK) ||
		(m_trackOpts != null && m_trackOpts.getSelectedIndex() == TRACK_INDIVIDUALS))
	    {
		Iterator<SessionAttendance> itr = attendanceSet.iterator();
		while (itr.hasNext())
		{
		    SessionAttendance anAttendance = itr.next();
		    RegistrationKey regKey = anAttendance.getRegistrationKey();
		    if (regKey == null)	// this is enter total case
		    {
			// During initial setup with a combo box, a lone total means the session was saved in
			// count mode: the total is shown and m_switchToCountMode makes doTrackOptSetup switch.
			// After setup, or beside other records, totals are skipped.
			if (!m_initDone && attendanceSet.size() == 1 &&
				m_trackOpts != null && anAttendance.getTotalAttended() >= 0)
			{
			    m_switchToCountMode = true;
			    m_attendCount = anAttendance.getTotalAttended();
			    m_attendCountFld.setText(String.valueOf(m_attendCount));
			    return;
			}
			continue;
		    }

		    RecordKey patronRecKey = regKey.getPatronRecordKey();
		    if (patronRecKey.getRecordType().getCode() != 'p')	// not a patron, impossible to get here
		    {
			continue;
		    }

		    String strRegDate = regKey.getRegistrationDateStr();
		    if (strRegDate != null && strRegDate.length() > 0)	// registered program case
		    {	// update current attendance list
			updateCurrentListBasedOnDS(patronRecKey.toString(), strRegDate);
		    }
		    else	// drop-in case
		    {
			// The lookup string is a dot, the record key text and its check digit, so the appended
			// row gets the name and barcode the server reports.
			addDropInFromDSData("."+
			    patronRecKey.toString()+RecordID.getCheckDigit(patronRecKey.getRecordNumber()));
		    }
		}
	    }
	    else if (m_attendTrackingOpt.equalsIgnoreCase(TRACKOPT_COUNT) ||
		     (m_trackOpts != null && m_trackOpts.getSelectedIndex() == ENTER_TOTAL))
	    {
		Iterator<SessionAttendance> itr = attendanceSet.iterator();
		while (itr.hasNext())
		{
		    SessionAttendance anAttendance = itr.next();
		    if (anAttendance.getRegistrationKey() == null)	// enter total case
		    {
			if (anAttendance.getTotalAttended() >= 0)
			{
			    m_attendCount = anAttendance.getTotalAttended();
			    m_attendCountFld.setText(String.valueOf(m_attendCount));
			}
		    }
		}
	    }
	}

	/**
	 * Unlike doScanBarcode, a reply that is not ok is dropped silently and no confirmation is
	 * asked.
	 */
	private void addDropInFromDSData(String pRecStr)
	{
	    System.out.println("pRecStr content before sending to server: "+pRecStr);
	    Hashtable ht = MilProgRegProtocol.scanViewOnlyBarcode(pRecStr);
	    String status = (String)ht.get("status");
	    System.out.println("status: "+status+"\nht:\n"+ht);
	    if (status != null && status.equals("ok"))
	    {
		String patronNmae = (String)ht.get("pat_name");
		String patronRecnum = (String) ht.get("pat_recnum");
		String barcode = (String) ht.get("barcode");
		appendDropIn(patronNmae, barcode, patronRecnum);
	    }
	}
	
	/**
	 * AttendEntry doesn't override equals, so sets hold entries by identity and two rows for the
	 * same patron stay distinct.
	 */
	private void putAttendedIntoSet(Set<AttendEntry> aSet)
	{
	    for (int row=0; row < im_entries.size(); ++row)
	    {
		AttendEntry entry = im_entries.get(row);
		if (((Boolean) entry.getValueAt(ATTENDED)).booleanValue())
		{
		    aSet.add(entry);
		}
	    }
	}

	/**
	 * row is a model index; fillSortedDataFromTable converts view rows before calling these
	 * accessors.
	 */
	String getPatronRecnumAtRow(int row)
	{
	    AttendEntry entry = im_entries.get(row);
	    return entry.getPatronRecnum();
	}

	boolean isPatronAttended(int row)
	{
	    AttendEntry entry = im_entries.get(row);
	    Boolean attended = (Boolean)entry.getValueAt(ATTENDED);
	    return attended.booleanValue();
	}

	String getPatronRWPosition(int row)
	{
	    AttendEntry entry = im_entries.get(row);
	    return (String)entry.getValueAt(RW_POS);
	}

	/**
	 * Snapshot of entries checked right after stored attendance was merged;
	 * prepareNewAttendanceSet4DSUpdate consumes it.
	 */
	private void makeInitialAttendedSet()
	{
	    im_AttendedSet = new HashSet<AttendEntry>();
	    putAttendedIntoSet(im_AttendedSet); 
	}
	
	/**
	 * Set difference by entry identity. Example: snapshot {A, B} and checked now {B, C}: B leaves
	 * both, giving additions {C} and removals {A}. The snapshot set itself becomes the removal
	 * set, so makeInitialAttendedSet must have run before, and again before another difference.
	 */
	private void prepareNewAttendanceSet4DSUpdate()
	{
	    Set<AttendEntry> newAttendedSet = new HashSet<AttendEntry>();
	    putAttendedIntoSet(newAttendedSet); 

	    // get 'dsAttendanceSet' and 'dsNonAttendanceSet'
	    Iterator<AttendEntry> itr = im_AttendedSet.iterator();
	    while (itr.hasNext())
	    {
		AttendEntry entry = itr.next();
		if (newAttendedSet.contains(entry))
		{
		    newAttendedSet.remove(entry);// newAttendedSet only contains newly added
		    itr.remove();		// im_AttendedSet only contains keys that are needed for removal purpose
		}
	    }
	    im_dsAttendanceSet = newAttendedSet;
	    im_dsNonAttendanceSet = im_AttendedSet;
	}
	
	/**
	 * Seven columns are shown; the record number is held outside the value list.
	 */
	public int getColumnCount()
	{
	    return PAYMENT_AMT + 1;
	}

        /**
         * Each time the row count is read, the print button is enabled only when there are rows
         * and both print-template settings allow it.
         */
        public int getActualRowCount()
        {
	    if (im_entries.size() > 0)// disable the print button if there is no attendance list
	    {
		m_printAttendance.setEnabled(
		    PrintTemplatesUtils.getPtEnableEOValue() &&
		    PrintTemplatesUtils.getDp3HasPtEOValue());
	    } 
	    else
		m_printAttendance.setEnabled(false);
	    return im_entries.size();
	}
	
	/**
	 * Headers are built once, indexed by the column constants.
	 */
	public String getColumnName(int column)
	{
	    if (im_Columns == null) {
		im_Columns = new String[PAYMENT_AMT + 1];
		im_Columns[ATTENDED] = m_String.getString("Attended");
		im_Columns[RW_POS] = m_String.getString("Position");
		im_Columns[PAT_NAME] = m_String.getString("Name");
		im_Columns[PAT_BARC] = m_String.getString("Barcode");
		im_Columns[REG_NOTE] = m_String.getString("Note");
		im_Columns[REG_DATE] = m_String.getString("Date Registered");
		im_Columns[PAYMENT_AMT] = m_String.getString("Amount Paid");
	    }
	    return im_Columns[column];
	}
	
	/**
	 * Boolean makes JTable render and edit the ATTENDED column as a check box.
	 */
	public Class getColumnClass(int column)
	{
	    switch (column) {
	    case ATTENDED:
		return Boolean.class;
	    case PAYMENT_AMT:
		return Number.class;
	    default:
		return String.class;
	    }
	}
	
	/**
	 * Relative widths: attended, position and amount 0.09, barcode 0.2, note 0.45, name and date
	 * 0.25.
	 */
	public float[] getDefaultColumnWeights()
	{
	    int columnCnt = getColumnCount();
	    float[] weights = new float[columnCnt];
	    for (int i = 0; i < columnCnt; i++) {
		if (i == ATTENDED || i == PAYMENT_AMT || i == RW_POS)
		    weights[i] = 0.09f;
		else if (i == PAT_BARC)
		    weights[i] = 0.2f;
		else if (i == REG_NOTE)
		    weights[i] = 0.45f;
		else
		    weights[i] = 0.25f;
	    }
	    return weights;
	}

        /**
         * Raw dense date string, empty for drop-ins, as opposed to the formatted REG_DATE column
         * value.
         */
        String getUnformattedRegDate(int row)
	{
	    return im_entries.get(row).getUnformattedRegDate();
	}

        public Object getActualValueAt(int row, int column)
        {
	    AttendEntry entry = im_entries.get(row);
	    if (entry == null)
		return null;
	    return entry.getValueAt(column);
        }
	
	/**
	 * Only the ATTENDED column takes edits; writes to other columns are ignored.
	 */
	public void setValueAtActualCell(Object value, int row, int col)
	{
	    if (col == ATTENDED)
	    {
		AttendEntry entry = im_entries.get(row);
		boolean isAttended = ((Boolean)value).booleanValue();
		entry.setValueAt(new Boolean(isAttended), col);
	    }
	}

	public boolean isCellEditable (int row, int col)
	{
	    if (col == ATTENDED)
		return true;

	    return false;
	}
	
	/**
	 * ATTENDED can't be sorted. A descending sort wraps the comparator in ReverseComparator.
	 * Entries are reordered in place, so model indexes change after a sort.
	 */
	protected boolean sortModel(int column, boolean ascending)
	{
	    if (column == ATTENDED)
		return false;
	    if (im_entries.size() > 0)
	    {
		Comparator c = null;
		    c = new EntryComparator(column);
		if (!ascending) {
		    c = new miltablemodel.ReverseComparator(c);
		}
		Collections.sort(im_entries, c);
		return true;
	    }
	    return false;
	}
	
	// returns -1 if an existing entry was marked as attended,
	// 1 if the patron is already marked as attending, 0 if not in the list
	private int updateCurrentList(String patronRecnum)
	{
	    // Checks the first unchecked row for the patron, fires its update, scrolls it into view
	    // through its view index and refreshes the count. Example: rows 2 (checked) and 5
	    // (unchecked) for the patron: row 5 is checked and -1 returned.
	    boolean bExist = false;
	    for (int i = 0; i < im_entries.size(); i++)
	    {
		AttendEntry entry = im_entries.get(i);
		if (patronRecnum.equals(entry.getPatronRecnum()))
		{
		    bExist = true;
		    if (!((Boolean) entry.getValueAt(ATTENDED)).booleanValue())
		    {
			entry.setValueAt(new Boolean(true), ATTENDED);
			fireTableCellUpdated(i, ATTENDED);
			makeTableRowVisible(m_Table.convertRowIndexToView(i));
			updateCount();
			return -1;
		    }
		}
	    }
	    if (bExist)
		return 1;
	    return 0;
	}

	// return true if it updated current list
	private boolean updateCurrentListBasedOnDS(String patronRecnum,
						String strRegDate)
	{
	    // find the first unattended entry matching precnum and reg date
	    int regIndex = -1;
	    // Record number and raw date must match exactly. A patron registered twice on one date
	    // gets both rows checked by two stored records in turn; when no unchecked row matches, the
	    // record is ignored.
	    for (int i=0; i<im_entries.size(); ++i)
	    {
		AttendEntry entry = im_entries.get(i);
		if (patronRecnum.equals(entry.getPatronRecnum()))
		{
		    if (strRegDate != null &&
			strRegDate.equals(entry.getUnformattedRegDate()))	// could be register multiple events at same day
		    {
			if (!((Boolean) entry.getValueAt(ATTENDED)).booleanValue())
			{
			    regIndex = i;
			    break;
			}
		    }
		}
	    }
	    if (regIndex != -1)
	    {
		AttendEntry entry = im_entries.get(regIndex);
		entry.setValueAt(new Boolean(true), ATTENDED);
		fireTableCellUpdated(regIndex, ATTENDED);
		updateCount();
		return true;
	    }
	    return false;
	}
	
	// drop-ins are appended at the end with a payment of 0
	private void appendDropIn(String patronName, String barcode, String patronRecnum)
	{
	    // Values follow column order. Position X and an empty date let EntryComparator place
	    // drop-ins after registered rows by date, and two X positions compare equal.
	    List dropin = new ArrayList(PAYMENT_AMT + 1);
	    dropin.add(new Boolean(true));	// mark as attended
	    dropin.add("X");			// set RW position
	    dropin.add(patronName);		// patron info
	    dropin.add(barcode);		// patron info
	    dropin.add("");			// Set reg_note empty
	    dropin.add("");			// Set reg_date empty
	    dropin.add("0");			// Set payment for drop-in always 0
	    
	    AttendEntry entry = new AttendEntry();
	    entry.setValues(dropin);
	    entry.setPatronRecnum(patronRecnum);
	    im_entries.add(entry);
	    fireTableDataChanged();
	    makeTableRowVisible(im_entries.size()-1);
	    updateCount();
	}
	
	/**
	 * Model indexes of checked rows, possibly empty but never null.
	 */
	private int[] getAttendedRows()
	{
	    ArrayList<Integer> attended = new ArrayList<Integer>();
	    for (int row=0; row < im_entries.size(); ++row)
	    {
		AttendEntry entry = im_entries.get(row);
		if (((Boolean) entry.getValueAt(ATTENDED)).booleanValue())
		{
		    attended.add(Integer.valueOf(row));
		}
	    }
	    int[] attendedRows = new int[attended.size()];
	    for (int i=0; i<attendedRows.length; ++i)
		attendedRows[i] = attended.get(i).intValue();
	    return attendedRows;
	}

	/**
	 * Sets every row's flag and reloads the table; count mode uses it to clear all check marks.
	 */
	private void markAllAttended(boolean isAttended)
	{
	    for (int row=0; row < im_entries.size(); ++row)
	    {
		AttendEntry entry = im_entries.get(row);
		entry.setValueAt(new Boolean(isAttended), ATTENDED);
	    }
	    fireTableDataChanged();
	}

	// ------------ private classes
	private class AttendEntry
	{
 	    /**
 	     * Cell values in column order; the list passed to setValues is stored as given, and
 	     * setValueAt writes into it.
 	     */
 	    private List im_entryValues;
	    private String im_PatronRecnum;

	    private void setValues(List values)
	    {
		im_entryValues = values;
	    }

	    private void setPatronRecnum(String patronRecnum)
	    {
		im_PatronRecnum = patronRecnum;
	    }
	    
	    private String getPatronRecnum()
	    {
		return im_PatronRecnum;
	    }

	    private String getUnformattedRegDate()
	    {
		return (String)im_entryValues.get(REG_DATE);
	    }
	    
	    /**
	     * Indexes past the list give null. REG_DATE is returned formatted and PAYMENT_AMT as money
	     * text; get and getUnformattedRegDate return the raw strings used for sorting and saving.
	     */
	    private Object getValueAt(int index)
	    {
		if (im_entryValues == null || index < 0 || index >= im_entryValues.size())
		{
		    return null;
		}
		// format reg date and payment
		if (index == REG_DATE)
		    return getFormattedDateString((String)im_entryValues.get(index));
		if (index == PAYMENT_AMT)
		    return new money((String)im_entryValues.get(index)).toString();
		return im_entryValues.get(index);
	    }

	    private void setValueAt(Object value, int index)
	    {   
		im_entryValues.set(index, value);
	    }

	    private String get(int index)
	    {
		return (String)im_entryValues.get(index);
	    }
	    
	    /**
	     * Strings that don't parse as a MilDenseTimestamp are returned as they are.
	     */
	    private String getFormattedDateString(String densedate)
	    {
		MilDenseTimestamp dense = new MilDenseTimestamp(densedate);
		if (dense.isValid())
		{
		    return dense.toIIIFormat(MilProgUtil.getIIIDateFmt());
		}
		return densedate;
	    }
	}

	/**
	 * Compares the raw strings from AttendEntry.get. Names, barcodes and notes compare ignoring
	 * case; amounts compare through money.toLong with the difference cast to int. Positions
	 * compare by first character, then by the number after it: R2 against R10 gives 2 - 10 = -8,
	 * so R2 comes first where string order would put R10 first.
	 */
	private class EntryComparator implements Comparator
	{
	    public int im_sortCol;

	    public EntryComparator(int col)
	    {
		im_sortCol = col;
	    }
	    
	    public int compare(Object o1, Object o2)
	    {
		int i=0;
		AttendEntry e1 = (AttendEntry) o1;
		AttendEntry e2 = (AttendEntry) o2;
		String value1 = e1.get(im_sortCol);
		String value2 = e2.get(im_sortCol);
		switch (im_sortCol) {
		case REG_DATE:
		    // Two empty dates tie; one empty date sorts after a filled one. With both filled,
		    // control falls through to the position comparison.
		    if (value1.length() == 0 && value2.length() == 0)
			return 0;
		    if (value1.length() == 0)
			return 1;
		    if (value2.length() == 0)
			return -1;
		    // both registered, order by position
		    value1 = e1.get(RW_POS);
		    value2 = e2.get(RW_POS);
		case RW_POS:
		    i = value1.charAt(0) - value2.charAt(0);
		    if (i == 0)
		    {
			// check substring position		    
			if (value1.length() == 1)	// only single char exists
			{
			    return 0;
			}
			String pos1 = value1.substring(1);
			String pos2 = value2.substring(1);
			int num1 = Integer.parseInt(pos1);
			int num2 = Integer.parseInt(pos2);
			return num1- num2;
		    }
		    break;
		case PAT_NAME:
		case PAT_BARC:
		case REG_NOTE:
		    i = value1.compareToIgnoreCase(value2);
		    break;
		case PAYMENT_AMT:
	    		long amt1 = money.toLong(value1);
	    		long amt2 = money.toLong(value2);
			return (int)(amt1 - amt2);
		default:
		    break;
		}
		return i;
	    }
	}
	}
}
