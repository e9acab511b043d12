/*
 * Lets an operator look through the MySQL "finespaid" table of paid fines, filtered by a paid-date
 * range, statistics group, operator initials and owning location. The results appear in a paged,
 * sortable table, with a summary of receipt totals above it. The View button copies the filter
 * values into m_sBeginDate, m_sEndDate and m_sLocation, then calls loadTable and loadSummaryPanel.
 * Both rely on ViewFinesPaidUtil, which builds its SQL from those fields and from the live
 * statistics-group and initials fields, so the table, counts, sums, export and purge all share one
 * WHERE clause. FinesPaidSQLRec wraps one result row, and FPExportModel reads those records back
 * out for export. pack must run before anything else, since it creates the table, model and panels
 * that the other methods use.
 */
package com.taltalix;

import com.taltalix.circ.LocationPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.RecordID;
import com.taltalix.resources.IconProxy;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.ExportDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The panel is its own listener for buttons, date fields, table model, selection, mouse, keys and
 * popup events, so actionPerformed tells sources apart by object identity for the View button and
 * by action command for the detail dialog buttons.
 */
public class ViewFinesPaidPanel extends iiipanel
						   implements ActionListener, 
												ChangeListener,
												enableable,
												TableModelListener,
												ListSelectionListener,
												tablecontainer,
												milprintable,
												MouseListener,
												PopupMenuListener,
												KeyListener,
                        popuplistener
{
	/**
	 * One shared localizer used by the panel and by the nested classes for every label, column
	 * name and message.
	 */
	private static milstring m_String = milstring.getInstance();
	private JPanel		m_ParamPanel;
	private JPanel		m_SummaryPanel;
	private JTextArea	m_SummaryArea;
	private JPanel		m_SummaryTotalsPanel;
	private JLabel		m_SummaryTitle;
	private SummaryJLabel	m_SummaryOverdueAmt;
	private SummaryJLabel	m_SummaryReplacementAmt;
	private SummaryJLabel	m_SummaryManualAmt;
	private SummaryJLabel	m_SummaryTotalAmt;
	private SummaryJLabel	m_SummaryWaivedAmt;
	/**
	 * The five money totals are written by loadSummaryPanel and read again by addPrintData, so a
	 * printed report repeats the last summary shown, not a fresh query.
	 */
	private money m_OverdueAmt;
	private money m_ReplacementAmt;
	private money m_ManualAmt;
	private money m_TotalAmt;
	private money m_WaivedAmt;
	private JButton		m_ViewReportBtn;
	private JButton		m_ReinstateBtn;
	private LocationPanel m_LocationPanel;
	private String		m_sCurrentPortlocaName; // ... Branch Name
	/**
	 * Built once in getParametersPanel as each location of the current portloca followed by a
	 * comma, for example "A,B,", and searched with LOCATE when the chosen location is 'current'.
	 */
	private String		m_sWhereLocsInPortloca; // ... List or Branch Name's Fines
	private boolean   m_bCurrentPortlocaIsInvalidType;
	private iiinumberfield m_StatGroupFld = null;
	private iiitextfield   m_InitialsFld = null;
	private datefield  m_StartingDateFld = null;
	private datefield  m_EndingDateFld = null;
	/**
	 * Begin and end are only overwritten when the date field text has at least eight characters,
	 * so a shorter entry leaves the previous value (initially null) in force.
	 */
	private String     m_sBeginDate;
	private String     m_sEndDate;
	/**
	 * Null means no location filter ("alllocs" maps to null); otherwise onViewReportButton wraps
	 * the protocol string in single quotes, and getFinesPaidSQLWhere uses that leading quote to
	 * pick its branch.
	 */
	private String     m_sLocation;  // Location from LocationPanel
	/**
	 * Total matching row count. Zero means "not yet counted", so getExpectedSize re-runs the COUNT
	 * query only while it is 0; doClearTable resets it and reinstateFine decrements it. It is
	 * package-visible so the static nested model can reach it through its owner.
	 */
	int                m_nTableCnt = 0;
	private Calendar   m_Today;
  /**
   * Created in setupReportTable; its model is a MilFinesPaidPagingTableModel, the same object held
   * in m_TableModel.
   */
  BasicTable m_Table;
	private iiipagingtablemodel m_TableModel;
	private JScrollPane	      m_ScrollPane;
	/**
	 * Guards pack so the panel's components and listeners are built and added only once.
	 */
	private boolean 		      m_bPacked = false;
	/**
	 * An inner-class instance, so its SQL builders read this panel's filter fields and text fields
	 * directly.
	 */
	private ViewFinesPaidUtil   vFPUtil = new ViewFinesPaidUtil();
	/**
	 * Set by getExpectedSize when the count query gives no result set; loadTable uses it to choose
	 * between "cannot connect" and "no fine payments".
	 */
	private boolean				m_bMySQLConnectionProblem = false;
	/**
	 * Holds the scroll pane under the split pane's divider; doClearTable revalidates and repaints
	 * it after emptying the table.
	 */
	JPanel						m_bottomPanel;
	private iiiaction m_PrintActn;
	private iiiaction m_ClearActn;
	private iiiaction m_ExportActn;
	private iiiaction m_PurgeActn;
	private iiiaction m_DetailActn;
	protected iiipopupmenu m_PopupMenu;
	private iiimenuitem m_PrintTableMenuItem;
	/**
	 * One dialog is reused by viewDetail, which swaps in a new content panel; the Close button
	 * disposes it and sets it back to null so the next view creates a fresh one.
	 */
	private iiidialog m_DetailDlg = null;
	/**
	 * Parallel vectors rebuilt by each loadDetailFields call: entry i of DetailLabs is the label
	 * for entry i of DetailData, and printDetailFine relies on that pairing to print the receipt.
	 */
	private Vector DetailLabs = null;
	private Vector DetailData = null;
	private PaymentTypeList m_PaymentTypes = PaymentTypeList.getInstance();	
	
	private static final String DETAIL_QUIT_ACTION = "DETAIL_QUIT";
	private static final String DETAIL_PRINT_ACTION = "DETAIL_PRINT";
	private static final String DETAIL_REINSTATE_ACTION = "DETAIL_REINSTATE";
	private static final String RETURN_ACTION = "RETURN";
	
	/**
	 * Record of the row last opened in the detail dialog; loadDetailToolbar and printDetailFine
	 * read it, so viewDetail must set it before building the dialog.
	 */
	FinesPaidSQLRec	m_hpRec = null;
	/**
	 * Lazily loaded Class objects, cached on first use by setupReportTable and by the model's
	 * getColumnClass.
	 */
	static Class numberClass;
	static Class stringClass;

	/**
	 * Only sets the layout and panel name; the components, table and actions are built later by
	 * pack and setupActions.
	 */
	public ViewFinesPaidPanel()
	{
		super(new BorderLayout());
        m_sPanelName = "FinesPaidPanel";
	}

	public void popupMenuCanceled ( PopupMenuEvent e )
	{
	}

	public void popupMenuWillBecomeInvisible ( PopupMenuEvent e )
	{
	}

	public void popupMenuWillBecomeVisible ( PopupMenuEvent e )
	{
	}

	/**
	 * Print, clear, export and purge need at least one row in the model; detail needs a selected
	 * row that lies inside the table. Both setupActions and pack must already have run, because
	 * every action and the table are read here.
	 */
	private void enableToolbarActions()
	{
		m_PrintActn.setEnabled( m_TableModel.getRowCount() != 0 );
		m_ClearActn.setEnabled( m_TableModel.getRowCount() != 0 );
		m_ExportActn.setEnabled( m_TableModel.getRowCount() != 0 );
		m_PurgeActn.setEnabled ( m_TableModel.getRowCount() != 0 );
		m_DetailActn.setEnabled( m_Table.getSelectedRow() >= 0 
						   && m_Table.getSelectedRow() < m_Table.getRowCount()
					);
	}

		/**
		 * Builds the button row of the detail dialog. The grid has three cells when the
		 * reinstate_fines flag is on (it is off by default) and two otherwise, matching the number
		 * of buttons added. It reads m_hpRec, so viewDetail sets that field first.
		 */
		private JPanel loadDetailToolbar()
	{
		JPanel p =  new JPanel();
     	JPanel buttonPanel;
		if (eo.getEOBoolean("reinstate_fines", false))   // give operator capability to reinstate fines
		{
			GridLayout gl = new GridLayout(1,3);
			gl.setHgap(5);
			buttonPanel = new JPanel(gl);
			m_ReinstateBtn = computil.getJButton("&Reinstate Fine");
			m_ReinstateBtn.addActionListener(this);
			m_ReinstateBtn.setActionCommand(DETAIL_REINSTATE_ACTION);
			// The patron record ID is the patron number prefixed with "p", the same form the
			// table's patron column shows.
			RecordID recID = RecordID.getRecordID("p"+m_hpRec.getPatronNumber());
			CheckBusyAction.Result result = milstdprotocol.checkBusyRecord
                                          (recID, false, false);
			// Reinstating is refused when the patron record is marked deleted or checkBusyRecord
			// reports it busy.
			if (m_hpRec.getRecordStatus().equals("deleted") || result.isBusy())
				m_ReinstateBtn.setEnabled(false);
			else							                 // enable it only if valid record
				m_ReinstateBtn.setEnabled(!m_hpRec.getChargeType().equals("Manual Charge")
										  && !m_hpRec.getChargeType().equals("Rental Adjustment")
										  && !m_hpRec.getChargeType().equals("Notice"));
			buttonPanel.add(m_ReinstateBtn);
		}
		else
		{
			GridLayout gl = new GridLayout(1,2);
			gl.setHgap(5);
			buttonPanel = new JPanel(gl);
		}
		JButton detailPrint = computil.getJButton("&Print");
		detailPrint.setToolTipText("Print (Receipt Printer)");
		detailPrint.addActionListener(this);
		detailPrint.setActionCommand(DETAIL_PRINT_ACTION);
		buttonPanel.add(detailPrint);
		JButton detailQuit = computil.getJButton("&Close");
		detailQuit.addActionListener(this);
		detailQuit.setActionCommand(DETAIL_QUIT_ACTION);
		buttonPanel.add(detailQuit);
		p.add(buttonPanel);
		return p;
	}

	/**
	 * Builds two titled boxes: fine details on the left and the balance on the right. Labels use
	 * gridx 0 and fields gridx 1, both with gridy -1 (GridBagConstraints.RELATIVE), so each one
	 * stacks under the previous entry in its column. The two columns stay in step only if every
	 * label gets exactly one field. Every label/value pair is also appended to DetailLabs and
	 * DetailData for receipt printing.
	 */
	public JPanel loadDetailFields(FinesPaidSQLRec hpRec)
	{
		// Panel holding the fine detail and the balance
		JPanel p = new JPanel(new GridBagLayout());
		int y = 0;
		DetailLabs = new Vector();
		DetailData = new Vector();

		iiigbc labelgbc = new iiigbc(0, -1, 1, 1, 0, 0,
									GridBagConstraints.NORTHWEST,
									GridBagConstraints.NONE,
									new Insets(2, 12, 2, 0), 0, 0);
		iiigbc datagbc = new iiigbc(1, -1, 1, 1, 1, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL,
									new Insets(2, 12, 2, 12), 0, 0);
		JPanel info = new JPanel(new GridBagLayout());
		info.setBorder( BorderFactory.createTitledBorder(
					m_String.getString("Detail")));
		DetailLabs.addElement(m_String.getString("Invoice") + ":");
		info.add(new JLabel(m_String.getString("Invoice") + ":"), labelgbc);
		String sValue = hpRec.getInvoiceNumber();
		// A positive old invoice is appended to the shown value; for example invoice 1234 with old
		// invoice 987 gives "1234 (previous invoice 987)". A non-null old invoice must be numeric,
		// or parseInt throws.
		if (hpRec.getOldInvoice() != null && Integer.parseInt(hpRec.getOldInvoice()) > 0)
		{
				StringBuffer sbuf = new StringBuffer(sValue);
				sbuf.append(" (previous invoice ");
				sbuf.append(hpRec.getOldInvoice());
				sbuf.append(")");
				sValue = sbuf.toString();
		}
		iiitextfield fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Charge Type") + ":");
		info.add(new JLabel(m_String.getString("Charge Type") + ":"), labelgbc);
		sValue = hpRec.getChargeType();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Call Number") + ":");
		info.add(new JLabel(m_String.getString("Call Number")
														   + ":"), labelgbc);
		sValue = hpRec.getCallNumber();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Author") + ":");
		info.add(new JLabel(m_String.getString("Author") + ":"), labelgbc);
		sValue = hpRec.getAuthor();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Barcode") + ":");
		info.add(new JLabel(m_String.getString("Barcode") + ":"), labelgbc);
		sValue = hpRec.getBarcode();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// Compares against the label from mapFineCreationMode: automatic fines have their text
		// titled "Title", every other mode "Description".
		String sMode = hpRec.getFineCreationMode();
		if (sMode.equals("Automatic"))
		{
				DetailLabs.addElement(m_String.getString("Title") + ":");
		    info.add(new JLabel(m_String.getString("Title") + ":"), labelgbc);
		}
		else
		{
			  DetailLabs.addElement(m_String.getString("Description") + ":");
		    info.add(new JLabel(m_String.getString("Description") + ":"), labelgbc);
		}
		sValue = hpRec.getDescription();
		// The description goes in a word-wrapping text area instead of a one-line field, and it
		// takes the background of the last text field (the barcode) so it looks like the rows
		// around it.
		JTextArea t = new JTextArea();
		t.setEditable(false);
		t.setLineWrap(true);
		t.setWrapStyleWord(true);
		t.setBackground(fineData.getBackground());
		t.setText(sValue);
		info.add(t, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Charge Location") + ":");
		info.add(new JLabel(m_String.getString("Charge Location")
														   + ":"), labelgbc);
		sValue = hpRec.getChargeLoc();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Statistics Group") +
							  ":");
		info.add(new JLabel(m_String.getString("Statistics Group") +
							":"), labelgbc);
		sValue = hpRec.getTerminal();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

    DetailLabs.addElement(m_String.getString("Checkout Date") + ":");
		info.add(new JLabel(m_String.getString("Checkout Date") + ":"), labelgbc);
		sValue = hpRec.getCheckoutDate();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

    DetailLabs.addElement(m_String.getString("Due Date") + ":");
		info.add(new JLabel(m_String.getString("Due Date") + ":"), labelgbc);
		sValue = hpRec.getDueDate();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Date Fine Assessed") +
							  ":");
		info.add(new JLabel(m_String.getString("Date Fine Assessed") +
							":"), labelgbc);
		sValue = hpRec.getAssessedDate();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Paid Date") +
							  ":");
		info.add(new JLabel(m_String.getString("Paid Date") +
							":"), labelgbc);
		sValue = hpRec.getDatePaid();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

    DetailLabs.addElement(m_String.getString("Payment Status") + ":");
		info.add(new JLabel(m_String.getString("Payment Status")
														   + ":"), labelgbc);
		sValue = hpRec.getPaymentStatus();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// The payment type and note rows appear only when both the dp2_add2finespaid and
		// payment_data flags are on; the stored type code is turned into its description through
		// PaymentTypeList before display and printing.
		if (eo.getEOBoolean("dp2_add2finespaid", false) && 
		    eo.getEOBoolean("payment_data", false))
		{
			DetailLabs.addElement(m_String.getString("Payment Type") + ":");
			info.add(new JLabel(m_String.getString("Payment Type") + ":"), labelgbc);
			sValue = hpRec.getPaymentType();
			sValue = m_PaymentTypes.getDescription(sValue);
			fineData = new iiitextfield(20);
			fineData.setText(sValue);
			fineData.setEditable(false);
			fineData.setBorder(BorderFactory.createEmptyBorder());
			info.add(fineData, datagbc);
			DetailData.addElement(sValue);

			DetailLabs.addElement(m_String.getString("Payment Note") + ":");
			info.add(new JLabel(m_String.getString("Payment Note") + ":"), labelgbc);
			sValue = hpRec.getPaymentNote();
			JTextArea m_PayNote = new JTextArea();
			m_PayNote.setColumns(30);
			m_PayNote.setRows(5);
			m_PayNote.setEditable(false);
			m_PayNote.setLineWrap(true);
			m_PayNote.setWrapStyleWord(true);
			m_PayNote.setText(sValue);
			m_PayNote.setBorder(BorderFactory.createEmptyBorder());
			m_PayNote.setBackground(getBackground());
			info.add(m_PayNote, datagbc);
			DetailData.addElement(sValue);
		}

		DetailLabs.addElement(m_String.getString("Initials") +
							  ":");
		info.add(new JLabel(m_String.getString("Initials") +
							":"), labelgbc);
		sValue = hpRec.getInitials();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		// A blank label with weighty 1 takes up the spare height at the bottom of the info box,
		// which keeps the rows packed at the top.
		labelgbc.weighty = 1;
		info.add(new JLabel(" "), labelgbc);
    // Box to display balance
		JPanel payments = new JPanel(new GridBagLayout());
		payments.setBorder( BorderFactory.createTitledBorder(
												m_String.getString("Balance")));
		// The balance box reuses the same constraints, so weighty is reset and the fields are
		// anchored east to right-align the amounts.
		labelgbc.weighty = 0;
		datagbc.anchor = GridBagConstraints.EAST;
		// Item Charge value
    DetailLabs.addElement(m_String.getString("Item Charge") + ":");
		payments.add(new JLabel(m_String.getString("Item Charge") + ":"), labelgbc);
		sValue = hpRec.getItemCharge();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// Processing fee, labelled GST when a sales tax rate is set
		double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
		String pf = "Processing Fee";
		if (salesTaxRate != 0)
				pf = "GST";
		DetailLabs.addElement(m_String.getString(pf) + ":");
		payments.add(new JLabel(m_String.getString(pf) + ":"), labelgbc);
		sValue = hpRec.getProcessingFee();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// Billing Fee value
    DetailLabs.addElement(m_String.getString("Billing Fee") + ":");
		payments.add(new JLabel(m_String.getString("Billing Fee") + ":"), labelgbc);
		sValue = hpRec.getBillingFee();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// Dashed line
		payments.add(new JLabel(""), labelgbc);
		JLabel sumLabel = new JLabel("_________");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(sumLabel, datagbc);
		// Total amount value
		DetailLabs.addElement(m_String.getString("Total:"));
		payments.add(new JLabel(m_String.getString("Total:")), labelgbc);
		// The total is worked out from the raw cent values by getTotalAmount, not read from a
		// stored field.
		sValue = hpRec.getTotalAmount();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// Amount paid before value
    DetailLabs.addElement(m_String.getString("Previous Paid Amount") + ":");
		payments.add(new JLabel(m_String.getString("Previous Paid Amount") + ":"), labelgbc);
		sValue = hpRec.getLastPaidAmount();
		fineData = new iiitextfield(10);
		// The minus sign is only added to the display, to show the amount is subtracted;
		// DetailData keeps the unsigned value, so the printed receipt shows no sign.
		fineData.setText("-"+sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// Amount paid today value
    DetailLabs.addElement(m_String.getString("Amount Paid Now") + ":");
		payments.add(new JLabel(m_String.getString("Amount Paid Now") + ":"), labelgbc);
		sValue = hpRec.getAmountPaidNow();
		fineData = new iiitextfield(10);
		fineData.setText("-"+sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		// Gives this field a minimum width of 100 pixels so the balance column does not shrink
		// below that when space is tight.
		Dimension d = fineData.getPreferredSize();
		d.width = 100;
		fineData.setMinimumSize(d);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		// Double line
		payments.add(new JLabel(""), labelgbc);
		sumLabel = new JLabel("=========");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(sumLabel, datagbc);
		/// Amount Due Value
    DetailLabs.addElement(m_String.getString("Amount Due") + ":");
		payments.add(new JLabel(m_String.getString("Amount Due") + ":"), labelgbc);
		// The amount due is fees minus earlier payments minus this payment: item 500 + processing
		// 100 + billing 0 = 600 cents, minus previous 200 and now 300, gives 100 cents.
		sValue = hpRec.getAmountDue();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		labelgbc.weighty = 1;
		payments.add(new JLabel(" "), labelgbc);

		// The info box takes all the extra width (weightx 1), the balance box keeps its preferred
		// width, and the blank label in row 1 takes the extra height.
		p.add(info, new iiigbc(0, 0, 1, 1, 1, 0,
				  GridBagConstraints.WEST,
				  GridBagConstraints.BOTH));
		p.add(payments, new iiigbc(1, 0, 1, 1, 0, 0,
			   GridBagConstraints.WEST,
			   GridBagConstraints.BOTH));
		p.add(new JLabel(" "), new iiigbc(0, 1, 1, 1, 0, 1,
						 GridBagConstraints.WEST,
						 GridBagConstraints.BOTH));
		return p; 
	}

	/**
	 * A negative row, such as -1 when nothing is selected, is ignored. The dialog panel stacks the
	 * patron label (row 0), the detail fields (row 1) and the toolbar (row 2).
	 */
	final void viewDetail(int row)
	{
		if (row < 0)
			return;
		m_hpRec = (FinesPaidSQLRec) m_TableModel.getRowAt(row);
		// assemble the detail panel
		milcircmainpanel App = (milcircmainpanel) getMainPanel();
		iiipanel p = new iiipanel();
		p.setLayout(new GridBagLayout()); 
		p.setBorder(  BorderFactory.createEmptyBorder(12,12,12,12) );
		p.add(loadDetailToolbar(), new iiigbc(0, 2, 10, 1));
    // patron information
		JLabel label = new JLabel(m_hpRec.getPatronPaymentLabel());

		p.add( label, new iiigbc( 0, 0 ) );
		p.add(loadDetailFields(m_hpRec), new iiigbc(0, 1, 1, 1, 1, 1, 
						 GridBagConstraints.CENTER,
						 GridBagConstraints.BOTH,
						 new Insets(10, 0, 10, 0), 0, 0));	
			if (m_DetailDlg == null)
		{
		  m_DetailDlg = new iiidialog(p, getTopLevelFrame(), m_String.getString("Paid Fine Detail"),
				                true);
		}
		else
			m_DetailDlg.setIiipanel(p);
		// The dialog starts at the main frame's bounds and is then resized to its content plus
		// margins, with the height capped at 550. For example, a preferred size of 600x700 gives
		// 624x550.
		m_DetailDlg.setBounds(App.m_Frame.getBounds());
		Dimension d = p.getPreferredSize();
		m_DetailDlg.setSize(d.width + 24, Math.min(d.height + 50, 550));
		m_DetailDlg.show();
	}

	/**
	 * A double click opens the detail of the selected row, which the first click of the pair has
	 * already selected.
	 */
	public void mouseClicked( MouseEvent e )
	{
		if (e.getClickCount() > 1)
			viewDetail(m_Table.getSelectedRow());
	}

	public void mousePressed(MouseEvent e)
	{
		// A right-button press selects the row under the pointer first, so the popup menu and View
		// Detail act on that row; rowAtPoint returns -1 below the last row, which leaves the
		// selection as it was.
		if (e.getSource() == m_Table && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
		{
			int row = m_Table.rowAtPoint(e.getPoint());
			if (row > -1)
			{
				m_Table.setRowSelectionInterval(row, row);
			}
		}
	}
	public void mouseEntered( MouseEvent e )
	{
	}

	public void mouseExited( MouseEvent e )
	{
	}

	public void mouseReleased( MouseEvent e )
	{
	}

	// Invoked when a key has been tapped
	public void keyTyped( KeyEvent e )
	{
		// The key listener is only attached to the table, so typing Tab there moves focus back to
		// the starting date field instead of to the next cell.
		if (e.getKeyChar() == '\t')
			m_StartingDateFld.requestFocus();
	}

	// Invoked when a key has been pressed
	public void keyPressed( KeyEvent e )
	{
	}

	// Invoked when a key has been released.
	public void keyReleased( KeyEvent e )
	{
	}

	/**
	 * Any change to the table model (reload, clear or row removal) re-evaluates which toolbar
	 * actions are enabled.
	 */
	public void tableChanged(TableModelEvent e)
	{
		enableToolbarActions();
	}


	/**
	 * The panel stops listening for selection changes while it clears the selection, so
	 * valueChanged does not fire mid-clear. It then drops the model's cached pages and sets the
	 * row count to 0, so the next load queries the count again. Finally it scrolls back to the
	 * top, clears the status message and revalidates the bottom panel.
	 */
	private void doClearTable()
	{
		m_Table.getSelectionModel().removeListSelectionListener(this);
		m_Table.clearSelection();
		m_Table.getSelectionModel().addListSelectionListener(this);
		MilFinesPaidPagingTableModel tableModel =
				(MilFinesPaidPagingTableModel )m_Table.getModel();
		tableModel.resetPages();
		m_Table.removeAll();
		enableToolbarActions();
		m_nTableCnt  = 0;

		m_ScrollPane.getViewport().setViewPosition(new Point(0,0));
		statusbar.getStatusBar(this).setMessageTray(null);	
		m_bottomPanel.invalidate();
		m_bottomPanel.validate();
		m_bottomPanel.repaint();
	}

	/**
	 * Built once, on the first call. The start date defaults to the earliest datePaid in the table
	 * (ORDER BY datePaid LIMIT 1), or to the server date when the query fails, returns no row, or
	 * throws; the end date defaults to the server date.
	 */
	private JPanel getParametersPanel()
	{
		if (m_ParamPanel == null)
		{
			portloca portLoca = new portloca( milcircmainpanel.getMilcircProto() );
			m_sCurrentPortlocaName = portLoca.getDesc();
			m_bCurrentPortlocaIsInvalidType = portLoca.getListType().equals("i");

			m_LocationPanel = new LocationPanel(m_sCurrentPortlocaName,
								 0);
			m_LocationPanel.setBorderText( "Owning Location" );
			m_LocationPanel.pack();

			// Comma-separated list of the current portloca's locations
			StringBuffer sb = new StringBuffer(512);
			Vector v = portLoca.getList();
			// Every location gets a trailing comma; for example a list of A and B gives "A,B,".
			for (int i=0; i < v.size(); i++)
				sb.append(v.get(i).toString()).append(",");
			m_sWhereLocsInPortloca = sb.toString();
			// Find earliest date existing in the database
			String str = "SELECT datePaid FROM " + ViewFinesPaidUtil.FINESPAIDDB_FINESPAID + " ORDER BY datePaid LIMIT 1";
			ResultSet rSet = ViewFinesPaidUtil.doQuery(ViewFinesPaidUtil.FINESPAIDDB_NAME, str);
			String earliestDate = null;
			if (rSet != null)
			{
				try
				{
					if (rSet.first())
					{
						earliestDate = rSet.getString(FinesPaidSQLRec.DATEPAID);
					}
				}
				catch(SQLException e)
				{
				}
			}

			m_StartingDateFld = new datefield();
			if (earliestDate != null)
			{
					Calendar c = (new MilDenseTimestamp(earliestDate)).toCalendar();
					m_StartingDateFld.setDate(c);
			}
			else
			{
					m_StartingDateFld.setDate(datefield.getDateFromServer());
			}
			// The panel listens to both date fields so that stateChanged can put the server date
			// back into a field the operator clears.
			m_StartingDateFld.addChangeListener(this);
			JLabel startingDateLabel = computil.getJLabelFor("Date Paid Between", m_StartingDateFld);
			m_EndingDateFld = new datefield();
			m_EndingDateFld.setDate(datefield.getDateFromServer());
			m_EndingDateFld.addChangeListener(this);
			JLabel endingDateLabel = computil.getJLabelFor("and", m_EndingDateFld);

  		JPanel datePanel = new JPanel(new GridBagLayout());

			// Starting Date 
			iiigbc startLabelgbc = new iiigbc(0, 0, 1, 1, 1, 1,
										 GridBagConstraints.WEST, GridBagConstraints.NONE,
										 new Insets(0,0,0,0), 0, 0);
			datePanel.add(startingDateLabel, startLabelgbc);

			iiigbc startFldgbc = new iiigbc(1, 0, 1, 1, 1, 1,
										 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
										 new Insets(0,0,0,0), 50, 0);
			datePanel.add(m_StartingDateFld, startFldgbc);

			// Ending Date
			iiigbc endLabelgbc = new iiigbc(2, 0, GridBagConstraints.RELATIVE, 1, 1, 1,
										 GridBagConstraints.CENTER, GridBagConstraints.NONE,
										 new Insets(0,0,0,0), 0, 0);
			datePanel.add(endingDateLabel, endLabelgbc);

			iiigbc endFldgbc = new iiigbc(3, 0, GridBagConstraints.REMAINDER, 1, 1, 1,
										 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
										 new Insets(0,0,0,0), 50, 0);
			datePanel.add(m_EndingDateFld, endFldgbc);

			m_StatGroupFld = new iiinumberfield( true, 999L );
			JLabel statGroupLabel = computil.getJLabelFor( "Statistics Group", m_StatGroupFld );
			JPanel statGroupPanel = new JPanel( new GridLayout( 1, 3 ) );
			statGroupPanel.add( statGroupLabel );
			statGroupPanel.add( m_StatGroupFld );
			statGroupPanel.add( new JLabel( "" ) );

			m_InitialsFld = new iiitextfield();
			JLabel initialsLabel = computil.getJLabelFor( "Initials", m_InitialsFld );
			// Initials are limited to 12 characters.
			m_InitialsFld.setMaxLength( 12 );
			JPanel initialsPanel = new JPanel( new GridLayout( 1, 3 ) );
			initialsPanel.add( initialsLabel );
			initialsPanel.add( m_InitialsFld );
			initialsPanel.add( new JLabel( "" ) );

			GridLayout gl = new GridLayout( 3, 1 );
			gl.setVgap( 5 );
			JPanel limitPanel = new JPanel( gl );
			limitPanel.add( datePanel );
			limitPanel.add( statGroupPanel );
			limitPanel.add( initialsPanel );
			limitPanel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder( m_String.getString("Limit Display By") ),
					BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

			// The View button is the only trigger for a query; changing a filter does nothing
			// until it is pressed.
			m_ViewReportBtn = computil.getJButton( "View Fines Paid", 2.0 );
			m_ViewReportBtn.addActionListener(this);

			JPanel topPanel = new JPanel( new GridLayout( 1, 2 ) );
			topPanel.add( limitPanel );
			topPanel.add( m_LocationPanel );

			m_ParamPanel = new JPanel( new GridBagLayout() );
			m_ParamPanel.add( topPanel, new iiigbc( 0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH ) );
			m_ParamPanel.add( m_ViewReportBtn, new iiigbc(
				0, 1 , 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		}
		
		return m_ParamPanel;
	}

	/**
	 * Clears only the statistics group and initials filters; the dates and the location selection
	 * keep their values.
	 */
	public void clearParametersPanel()
	{
		m_StatGroupFld.setText( "" );
		m_InitialsFld.setText( "" );
	}

	/**
	 * Built once. A full-width title sits on top, then three rows of four cells each: a label and
	 * amount on the left, a label and amount on the right. The gridwidth sequence 1, 1, RELATIVE,
	 * REMAINDER closes each row, and the third row uses two empty labels to keep the grid even.
	 */
	private JPanel getSummaryPanel()
	{
		if( m_SummaryPanel == null )
		{
			m_SummaryOverdueAmt = new SummaryJLabel(this);
			m_SummaryReplacementAmt = new SummaryJLabel(this);
			m_SummaryManualAmt = new SummaryJLabel(this);
			m_SummaryTotalAmt = new SummaryJLabel(this);
			m_SummaryWaivedAmt = new SummaryJLabel(this);
			m_SummaryTitle = new JLabel();

			JTextArea overdue = new JTextArea( m_String.getString("Overdue Paid") );
			JTextArea replacement = new JTextArea( m_String.getString("Replacement Paid") );
			JTextArea manual = new JTextArea( m_String.getString("Manual Paid") );
			JTextArea total = new JTextArea( m_String.getString("Total Paid") );
			JTextArea waived = new JTextArea( m_String.getString("Total Waived") );

			m_SummaryPanel = new JPanel( new GridBagLayout() );
			m_SummaryPanel.setBackground( Color.white );
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.0;
			c.weighty = 1.0;
			c.insets.top = 5;

			m_SummaryTitle.setHorizontalAlignment( SwingConstants.CENTER );
			m_SummaryPanel.add(m_SummaryTitle, c);

			c.gridwidth = 1;
			c.insets.right = 10;
			m_SummaryPanel.add( overdue, c );
			c.insets.right = 50;
			m_SummaryPanel.add( m_SummaryOverdueAmt, c );
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.right = 10;
			m_SummaryPanel.add( total, c );
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.right = 0;
			m_SummaryPanel.add( m_SummaryTotalAmt, c );

			c.gridwidth = 1;
			c.insets.right = 10;
			m_SummaryPanel.add( replacement, c );
			c.insets.right = 50;
			m_SummaryPanel.add( m_SummaryReplacementAmt, c );
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.right = 10;
			m_SummaryPanel.add( waived, c );
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.right = 0;
			m_SummaryPanel.add( m_SummaryWaivedAmt, c );

			c.gridwidth = 1;
			c.insets.right = 10;
			m_SummaryPanel.add( manual, c );
			c.insets.right = 50;
			m_SummaryPanel.add( m_SummaryManualAmt, c );
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.right = 10;
			JLabel placeHolderLabel = new JLabel();
			m_SummaryPanel.add( placeHolderLabel, c );
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.right = 0;
			JLabel placeHolderData = new JLabel();
			m_SummaryPanel.add( placeHolderData, c );
		}
		
		return m_SummaryPanel;
	}

	public void clearSummaryPanel()
	{
		m_SummaryTitle.setText( "" );
		m_SummaryOverdueAmt.setText( "" );
		m_SummaryReplacementAmt.setText( "" );
		m_SummaryManualAmt.setText( "" );
		m_SummaryTotalAmt.setText( "" );
		m_SummaryWaivedAmt.setText( "" );
	}

	/**
	 * Runs four SUM queries that reuse the table's WHERE clause. substring(7) strips the leading "
	 * WHERE " (seven characters) so the filters can be ANDed after a charge-type or status test,
	 * which means the clause must start with that prefix. Each sum stays 0 when its query returns
	 * null or no row.
	 */
	private void loadSummaryPanel()
	{
		String limits = vFPUtil.getFinesPaidSQLWhere();
		int limitsLength = limits.length();

		java.sql.ResultSet overdueResultSet, replacementResultSet, manualResultSet;
    java.sql.ResultSet totalwaivedResultSet;
		// These codes map, through mapChargeType, to overdue 2, adjustment 4, overdue renewed 6,
		// rental charge 7 and rental adjustment 8. Replacement covers replacement 3 and lost book
		// 5; manual covers manual charge 1, debit 9, notice 'a' and credit card 'b'.
		String overduestr = "SELECT SUM("+ FinesPaidSQLRec.IAMTPAIDNOW + ") AS overduepaid FROM "
							+ ViewFinesPaidUtil.FINESPAIDDB_FINESPAID + " WHERE (" + FinesPaidSQLRec.CCHARGETYPE + "=2 OR "+ FinesPaidSQLRec.CCHARGETYPE +"=4 OR " + FinesPaidSQLRec.CCHARGETYPE +"=6 OR " + FinesPaidSQLRec.CCHARGETYPE + "=7 OR " + FinesPaidSQLRec.CCHARGETYPE + "=8) AND " + limits.substring(7, limitsLength);
		String replacementstr = "SELECT SUM("+ FinesPaidSQLRec.IAMTPAIDNOW + ") AS replacementpaid FROM "
							+ ViewFinesPaidUtil.FINESPAIDDB_FINESPAID + " WHERE (" + FinesPaidSQLRec.CCHARGETYPE + "=3 OR "+ FinesPaidSQLRec.CCHARGETYPE +"=5) AND " + limits.substring(7, limitsLength);
		String manualstr = "SELECT SUM(" + FinesPaidSQLRec.IAMTPAIDNOW + ") AS manualpaid FROM "
							+ ViewFinesPaidUtil.FINESPAIDDB_FINESPAID + " WHERE (" + FinesPaidSQLRec.CCHARGETYPE + "=1 OR "+ FinesPaidSQLRec.CCHARGETYPE +"=9 OR " + FinesPaidSQLRec.CCHARGETYPE +"='a' OR " + FinesPaidSQLRec.CCHARGETYPE + "='b') AND " + limits.substring(7, limitsLength);
		// Waived counts the item charge, not the amount paid, of rows with payment status 3, which
		// mapPaymentStatus labels "Waive".
		String totalwaivedstr = "SELECT SUM(" + FinesPaidSQLRec.IITEMCHARGE + ") AS totalwaived FROM "
							+ ViewFinesPaidUtil.FINESPAIDDB_FINESPAID + " WHERE " + FinesPaidSQLRec.CPAYMENTSTATUS + "=3 AND " + limits.substring(7, limitsLength);
		overdueResultSet = ViewFinesPaidUtil.doQuery(ViewFinesPaidUtil.FINESPAIDDB_NAME, overduestr);
		replacementResultSet = ViewFinesPaidUtil.doQuery(ViewFinesPaidUtil.FINESPAIDDB_NAME, replacementstr);
		manualResultSet = ViewFinesPaidUtil.doQuery(ViewFinesPaidUtil.FINESPAIDDB_NAME, manualstr);
	  totalwaivedResultSet = ViewFinesPaidUtil.doQuery(ViewFinesPaidUtil.FINESPAIDDB_NAME, totalwaivedstr);
		int overduepaid=0, replacementpaid=0, manualpaid=0, totalpaid=0, totalwaived=0;
		try
		{
			if( overdueResultSet != null && overdueResultSet.first() )
			{
				overduepaid = overdueResultSet.getInt("overduepaid");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace(System.err);
		}
		try
		{
			if( replacementResultSet != null && replacementResultSet.first() )
			{
				replacementpaid = replacementResultSet.getInt("replacementpaid");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace(System.err);
		}
		try
		{
			if( manualResultSet != null && manualResultSet.first() )
			{
				manualpaid = manualResultSet.getInt("manualpaid");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace(System.err);
		}
		try
		{
			if( totalwaivedResultSet != null && totalwaivedResultSet.first() )
			{
				totalwaived = totalwaivedResultSet.getInt("totalwaived");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace(System.err);
		}                  
		// Total paid adds only the three paid groups; for example overdue 1250 + replacement 3000
		// + manual 0 gives 4250 cents. The waived amount is kept apart.
		totalpaid += overduepaid;
		totalpaid += replacementpaid;
		totalpaid += manualpaid;

		m_OverdueAmt = new money(overduepaid);
		m_ReplacementAmt = new money(replacementpaid);
		m_ManualAmt = new money(manualpaid);
		m_TotalAmt = new money(totalpaid);
		m_WaivedAmt = new money(totalwaived);

		// The title takes the dates from the date fields as they are now, not from the copies that
		// onViewReportButton made for the query.
		m_SummaryTitle.setText( m_String.getString("Receipts for") + " "
			+ datefield.calendarToFmtString( m_StartingDateFld.getDate() )
			+ " " + m_String.getString("to") + " "
			+ datefield.calendarToFmtString( m_EndingDateFld.getDate() )
		);
		m_SummaryOverdueAmt.setText( m_OverdueAmt.toString() );
		m_SummaryReplacementAmt.setText( m_ReplacementAmt.toString() );
		m_SummaryManualAmt.setText( m_ManualAmt.toString() );
		m_SummaryTotalAmt.setText( m_TotalAmt.toString() );
		m_SummaryWaivedAmt.setText(m_WaivedAmt.toString());

	}

	/**
	 * The table's model is given this panel as its owner so it can read the filters and row count.
	 * Selection is limited to one row, and the selection colour matches the panel background.
	 */
	private void setupReportTable()
	{
          m_Table = new BasicTable( new MilFinesPaidPagingTableModel(this) );
	    m_TableModel = (iiipagingtablemodel) m_Table.getModel();
       	    m_TableModel.addTableModelListener(this);
	    m_Table.addMouseListener(this);
	    m_Table.addKeyListener(this);
            m_Table.setDefaultRenderer(numberClass == null ? (numberClass =
		loadClass("java.lang.Number")) : numberClass, new NumberRenderer());
	    m_Table.getSelectionModel().addListSelectionListener(this);
	    m_Table.setCellSelectionEnabled(true);
	    m_Table.setColumnSelectionAllowed(false);
	    m_Table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
	    m_Table.setSelectionBackground(getBackground());
	    m_Table.setRowHeightResizable(false);
	}

	/**
	 * Builds the panel once: the table first, because the parameters panel, split pane and popup
	 * menu all refer to it. Then the filters go on top and a vertical split holds the summary
	 * above the table; a resize weight of 0.1 gives the summary 10% of any extra height.
	 */
	public void pack()
	{
		if ( m_bPacked ) return;

		m_bPacked = true;

		setupReportTable();

		add(getParametersPanel(), BorderLayout.NORTH);

		m_bottomPanel = new JPanel(new BorderLayout());
		m_ScrollPane = new JScrollPane( m_Table );
		m_bottomPanel.add(m_ScrollPane, BorderLayout.CENTER);
		iiisplitpane splitPane = new iiisplitpane( JSplitPane.VERTICAL_SPLIT,
										false,
										getSummaryPanel(),
										m_bottomPanel );
	   	splitPane.setOneTouchExpandable(false);
	   	splitPane.setResizeWeight(0.1);
		add(splitPane, BorderLayout.CENTER);
		splitPane.resetToPreferredSizes();

		initializePopupMenu();
	}

	/**
	 * Hands the current paging model to an ExportDialog, so the export covers every row matching
	 * the last query, not only the rows visible on screen.
	 */
	public void doExport()
	{
		String sTitle = m_String.getString("Select an export method");
		MilFinesPaidPagingTableModel tableModel = (MilFinesPaidPagingTableModel )m_Table.getModel();
		ExportDialog ed = new ExportDialog(new com.taltalix.resources.MessageKey(sTitle), new FPExportModel(tableModel));
		ed.showDialog(this);
	}

	/**
	 * Deletes every database row that matches the current filters, after deleteFinesPaidData asks
	 * for confirmation; the table is cleared only when that method returns true.
	 */
	public void doPurge()
	{
		if (vFPUtil.deleteFinesPaidData(this))
			clearTable();
	}

	/**
	 * Each action is created once and then reused on later calls, so its listener and accelerator
	 * are set only the first time. Every action is registered disabled, and enableToolbarActions
	 * turns it on once rows or a selection exist.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{

		if (m_PurgeActn == null)
		{
			m_PurgeActn = new iiiaction("DeleteRecord", "C&lear Database",
							"Clear Database", "Clear Database",
							IconProxy.getProxy("tbclearfinespaid.gif"))
			{
				public void actionPerformed( ActionEvent e )
				{
					doPurge();
				}
			};
		}

		actionMgr.add("&Tools", m_PurgeActn, true);
	   	m_PurgeActn.setEnabled(false);

		if (m_DetailActn == null)
		{
			m_DetailActn = new iiiaction("ViewMode", "V&iew Detail",
							"View Detail", "View Detail",
							IconProxy.getProxy("tbfinesdetail.gif"))
			{
				public void actionPerformed( ActionEvent e )
				{
					int row = m_Table.getSelectedRow();
					viewDetail(row);
				}
			};
		}

		actionMgr.add("&Tools", m_DetailActn, true);
	   	m_DetailActn.setEnabled(false);
			
		if ( m_ExportActn == null )
		{
			m_ExportActn = new iiiaction( "ExportRecord", "E&xport", "Export", "Export",
				IconProxy.getProxy( "tbexport.gif" ) )
			{
				public void actionPerformed( ActionEvent e )
				{
					doExport();
				}
			};
		}
		actionMgr.add( "&Tools", m_ExportActn, true );
		m_ExportActn.setEnabled( false );

		if ( m_PrintActn == null )
		{
			m_PrintActn = new iiiaction( "PrintTable", "&Print Report (Standard Printer)", "Print",
				"Print Report (Standard Printer)", IconProxy.getProxy( "tbprint.gif" ) )
			{
			public void actionPerformed( ActionEvent e )
			{
				doPrint();
			}
			};
			// Ctrl+P prints the report.
			m_PrintActn.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
						      KeyEvent.VK_P, KeyEvent.CTRL_MASK ) );
		}
		actionMgr.add( "&File", m_PrintActn, true );
      m_PrintActn.setEnabled( false );

		if ( m_ClearActn == null )
		{
			m_ClearActn = new iiiaction( "CloseRecord", "&Close", "Close", "Close",
				IconProxy.getProxy( "tbclosefolder.gif" ) )
			{
				public void actionPerformed( ActionEvent e )
				{
					clearTable();
				}
			};
			// Alt+Q clears the results.
			m_ClearActn.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
								  KeyEvent.VK_Q, KeyEvent.ALT_MASK ) );
		}
		actionMgr.add( "&File", m_ClearActn, true );
      	m_ClearActn.setEnabled( false );
	}

	/**
	 * Unregisters the actions but keeps the objects, so a later setupActions adds the same
	 * instances again.
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
	    if ( m_PrintActn != null )
			actionMgr.remove( m_PrintActn );
	    if ( m_ExportActn != null )
			actionMgr.remove( m_ExportActn );
	    if ( m_ClearActn != null )
			actionMgr.remove( m_ClearActn );
	    if (m_PurgeActn != null)
			actionMgr.remove(m_PurgeActn);
		if (m_DetailActn != null)
			actionMgr.remove(m_DetailActn);
	}

  	/**
  	 * Focus goes to the View button, which is created in getParametersPanel during pack.
  	 */
  	public void requestFocus()
	{
		m_ViewReportBtn.requestFocus();
	}

	final void doPrint()
	{
		milprinter.getStandardPrinter().print(this);
	}

	 /**
	  * ID 2 is the identifier given to the print menu item in initializePopupMenu; every other ID
	  * is ignored.
	  */
	 public void popupAction (popupevent e )
	 {
		  switch (e.getID()) {
			  case 2:
				  printTable();
				  break;
		}
	  }

	private void initializePopupMenu()
	 { // Set up paging popup menu capability
		 m_PopupMenu = new iiipopupmenu();
		 m_PopupMenu.addPopupComponent( m_Table );
		 m_PopupMenu.addPopupListener( this );

		 m_PrintTableMenuItem = new iiimenuitem( m_String.getString("Print Report ("
			 + milprinter.getStandardPrinter().getDescription() + ")"),
				2 );
		 addItemsToPopupMenu();
	}

	 private void addItemsToPopupMenu()
	 {
		 if ( m_PopupMenu == null ) initializePopupMenu();
		 m_PopupMenu.addMenuItem( m_PrintTableMenuItem );
	}
	 /**
	  * A null protocol string means no location has been chosen; the operator is warned and focus
	  * returns to the location selector.
	  */
	 public boolean checkLocation(){
		 if( m_LocationPanel.getProtoString() == null ){
			 milmsgbox msgbox = new milmsgbox( "Select Location Missing", milmsgbox.WARNING_DIALOG );
			 msgbox.addMessage( m_String.getString("Please select a location.") );
			 msgbox.showDialog(this);
			 m_LocationPanel.requestSelectLocationFocus();
			 return false;
		 }
		 return true;
	}

	/**
	 * "alllocs" clears the location filter; any other choice is single-quoted for the WHERE
	 * builder. Only the first eight characters of each date text are used, and the end date gets
	 * "235959" appended, so an end day D becomes D235959 and datePaid <= D235959 takes in the
	 * whole of that day.
	 */
	private void onViewReportButton()
	{
		if (checkLocation())
		{
			m_sLocation = null;
			String s = m_LocationPanel.getProtoString();
			if( s != null )
				if( !s.equals( "alllocs" ) )
					m_sLocation = "'" + s + "'";
			String startDate = m_StartingDateFld.getText();
			String endDate = m_EndingDateFld.getText();
			if (startDate != null && startDate.length() >= 8)
				m_sBeginDate = startDate.substring(0, 8);
			if (endDate != null && endDate.length() >= 8)
			{
				m_sEndDate = endDate.substring(0, 8);
				// Included all the records for the day specified
				m_sEndDate = m_sEndDate + "235959";
			}
			loadTable();
		}
	}

	// + HANDLE CALLS BACK FROM ACTIONS +=============================
	public void actionPerformed( ActionEvent e )
	{
		Object src = e.getSource();
		String sActionCmd = e.getActionCommand();

		// The summary is loaded only when a location is chosen, the same test checkLocation uses,
		// so it follows a table load that used the same filters.
		if( src == m_ViewReportBtn )
		{
			onViewReportButton();
			if (m_LocationPanel.getProtoString() != null)
				loadSummaryPanel();
		}
		else if (sActionCmd.equals(DETAIL_QUIT_ACTION))
		{
			// Disposing the dialog and setting it to null makes the next viewDetail build a new
			// one.
			if (m_DetailDlg != null)
			{
				m_DetailDlg.setVisible(false);
				m_DetailDlg.dispose();
				m_DetailDlg = null;
			}
		}
		else if (sActionCmd.equals(DETAIL_PRINT_ACTION))
			printDetailFine();
		else if (sActionCmd.equals(DETAIL_REINSTATE_ACTION))
		{
			boolean reinstateOK  = false;
    	user theUser = user.getCurrentUser();
			// The reinstate goes ahead when the user already holds authorization 314, or when
			// getAuthorization for 314, shown over the detail dialog, returns non-null.
			if (!theUser.hasAuthorization(314))
			{
  			if (theUser.getAuthorization(314, m_DetailDlg) != null)
					reinstateOK  = true;
			}
			else
				reinstateOK = true;
			if (reinstateOK)
			{
				milmsgbox confirmationBox = new milmsgbox("Reinstate Fine", milmsgbox.OKORCANCEL_DIALOG);
				confirmationBox.changeOptButton("C&onfirm", 0);
				confirmationBox.addMessage(m_String.getString("This fine will be reinstated.  Original fine payment information will be removed."));
				Object retVal = confirmationBox.showDialog(m_DetailDlg);
				// Option 0 is the button relabelled "Confirm"; cancelling or closing the box
				// returns something else and nothing is changed.
				if (retVal instanceof Integer && 
			    ((Integer) retVal).intValue() == 0)
				{
					// The current table selection is taken as the row shown in the dialog. The
					// button is then disabled so the same fine cannot be reinstated twice from
					// this dialog.
					reinstateFine(m_Table.getSelectedRow());
					m_ReinstateBtn.setEnabled(false);
				}
			}
		}
	}

	/**
	 * For automatic fines, joins item number, checkout, due and return dates (the formatted
	 * display strings), loan rule and description with "&", giving something like
	 * "123&<checkout>&<due>&<returned>&4&<text>". Other modes pass only the description.
	 */
	private String assembleDescription(FinesPaidSQLRec rec)
	{
		if (rec.getFineCreationMode().equals("Automatic"))
		{
			StringBuffer sbuf = new StringBuffer(rec.getItemNumber());
			sbuf.append("&");
			sbuf.append(rec.getCheckoutDate());
			sbuf.append("&");
			sbuf.append(rec.getDueDate());
			sbuf.append("&");
			sbuf.append(rec.getDateReturned());
			sbuf.append("&");
			sbuf.append(rec.getLoanrule());
			sbuf.append("&");
			sbuf.append(rec.getDescription());
			return sbuf.toString();
		}
		else
		{
			return rec.getDescription();
		}
	}

	/**
	 * The fine is rebuilt from the raw row values and reinstated through the protocol. Only after
	 * that is the finespaid row deleted by its id, removed from the model, and the cached count
	 * lowered by one.
	 */
	private void reinstateFine(int row)
	{
		milcircmainpanel App = (milcircmainpanel) getMainPanel();
		FinesPaidSQLRec hpRec = (FinesPaidSQLRec) m_TableModel.getRowAt(row);
		String sqlID = hpRec.getIdFinespaid();
		String patronNum = hpRec.getPatronNumber();
  	String oldInvoice = hpRec.getInvoiceNumber();
		String chargeType = hpRec.getRawChargeType();
		String mode = hpRec.getRawFineCreationMode();
 		String desc = assembleDescription(hpRec);
		String chargeLoc = hpRec.getOwningLocation();
		String terminal = hpRec.getTerminal();
		String assessedDate = hpRec.getRawDateFineAssessed();
		String paidDate = hpRec.getRawDatePaid();
		String itemCharge = hpRec.getRawItemCharge();
		String processingFee = hpRec.getRawProcessingFee();
		String billingFee = hpRec.getRawBillingFee();
		String lastPaidAmt = hpRec.getRawLastPaidAmt();
		String initials = hpRec.getInitials();
		String campus = hpRec.getCampusCode();
		String paidNow = hpRec.getRawAmtPaidNow();
		paidDate = "0";
		lastPaidAmt = "0";

		// Restore the paid amount into the first non-zero fee; the other fees become 0
		if (itemCharge != null && Integer.parseInt(itemCharge) != 0)
		{
				itemCharge = paidNow;
				processingFee = "0";
				billingFee = "0";
		}
		else if (processingFee != null && Integer.parseInt(processingFee) != 0)
		{
				itemCharge = "0";
				processingFee = paidNow;
				billingFee = "0";
		}
		else if (billingFee != null && Integer.parseInt(billingFee) != 0)
		{
				itemCharge = "0";
				processingFee = "0";
				billingFee = paidNow;
		}
		else
		{
				itemCharge = paidNow;
				processingFee = "0";
				billingFee = "0";
		}
		milcircmainpanel.m_Protocol.reinstateFine(patronNum, oldInvoice, chargeType, mode, desc, 
													 chargeLoc, itemCharge, processingFee,
                           billingFee, campus);
		String sSQL = "delete from " + ViewFinesPaidUtil.FINESPAIDDB_FINESPAID + " where idFinespaid=" + sqlID;
		ViewFinesPaidUtil.doUpdate(ViewFinesPaidUtil.FINESPAIDDB_NAME, sSQL);
		m_TableModel.removeRow(row);
		m_nTableCnt--;
	}

	/**
	 * Prints the pairs from the last loadDetailFields on the receipt printer. A local printer
	 * first needs the selection dialog; cancelling it aborts, and a confirmed choice is saved as
	 * the current printer.
	 */
	private void printDetailFine()
	{
		if (DetailLabs.isEmpty())
			return;

		milprinter defaultPrinter = milprinter.getReceiptPrinter();
		if (defaultPrinter.isLocalPrinter())
		{
			if (!defaultPrinter.getPrinter().select(defaultPrinter, null, true))
				return;
			PrinterPrefs.saveCurrentPrinter(
					defaultPrinter.getLocalPrinter().getLogicalType(),
					defaultPrinter.getLocalPrinter());
		}

		boolean bFortyColumnPrinting = defaultPrinter.isFortyColumnPrinting();

		// One vector is made per label plus one extra; the extra vector is never filled and stays
		// empty at the end.
		Vector[] vPrint = new Vector[DetailLabs.size() + 1];

		// There will be 2 columns, the label and the data
		for (int i = 0; i < DetailLabs.size() + 1; ++i)
			vPrint[i] = new Vector();

		int len = DetailLabs.size();
		// A forty-column printer gets the upper-cased label and its value in a single cell; wider
		// printers get the label and value as two columns.
		if (bFortyColumnPrinting)
		{
			// Need to combine the label and data into one string
			for (int i = 0; i < len; i++)
			{
				String label = (String) DetailLabs.elementAt(i);
				String data = (String) DetailData.elementAt(i);
				vPrint[i].addElement( label.toUpperCase() + " " + data );
			}
		}
		else
		{
			for (int i = 0; i < len; i++)
			{
				vPrint[i].addElement( DetailLabs.elementAt(i) );
				vPrint[i].addElement( DetailData.elementAt(i) );
			}
		}

		// Add the header
		Vector vTitle;
		// The forty-column header is three lines (caption, patron, blank); the wide header is one
		// line with the patron put into the %0 placeholder.
		if (bFortyColumnPrinting)
		{
			vTitle = new Vector(3);
			vTitle.addElement( m_String.getString("Payments made by"));
			vTitle.addElement( m_hpRec.getPatronPaymentLabel() );
			vTitle.addElement( "" );
		}
		else
		{
			vTitle = new Vector(2);
			vTitle.addElement(m_String.format("Payments made by %0", 
				new Object[] { m_hpRec.getPatronPaymentLabel() }));
		}

    // Print the information
		Component savedParent = defaultPrinter.getParent();
		// The receipt printer's parent is pointed at the detail dialog while printing, and the
		// previous parent is put back afterwards.
		defaultPrinter.setParent( m_DetailDlg );
		PrintDoc doc = new PrintDoc( new SimplePrintable( vTitle, vPrint ) );
		doc.setPageNumbering( false );
		defaultPrinter.print( doc, false );
		defaultPrinter.setParent( savedParent );
	}

	/**
	 * Adds the report header lines, the filters, and the totals from the last summary load as
	 * plain strings. After that, each table cell becomes a two-element vector of column name and
	 * value; 2 rows and 9 columns give 18 vectors.
	 */
	public void addPrintData(List data)
	{
		data.add(m_String.getString("Fines Paid")); // Title
		data.add(m_String.getString("From") + " " +
				 datefield.calendarToFmtString( m_StartingDateFld.getDate() ) +
				 " " + m_String.getString("To") + " " +
				 datefield.calendarToFmtString( m_EndingDateFld.getDate() ) );
		data.add("\n");
		data.add(m_String.getString("Statistics Group") + ": " + m_StatGroupFld.getText());
		data.add(m_String.getString("Initials") + ": " + m_InitialsFld.getText());
		String sLoc = m_sLocation;
		if (sLoc != null)
		{
			// The 'current' location prints as the portloca name, and any other quoted location
			// prints without its quotes.
			if (sLoc.equals("'current'"))
				sLoc = m_sCurrentPortlocaName;
			else if (sLoc.startsWith("'") && sLoc.endsWith("'"))
				sLoc = sLoc.substring(1,sLoc.length() - 1);
			data.add(m_String.getString("Owning Location") + ": " + sLoc);
		}
		data.add("\n");
		data.add(m_String.getString("Receipt Totals")); // Summary Header
		data.add(m_String.getString("Overdue Paid") + " " + m_OverdueAmt.toString() );
		data.add(m_String.getString("Replacement Paid") + " " + m_ReplacementAmt.toString() );
		data.add(m_String.getString("Manual Paid") + " " + m_ManualAmt.toString() );
		data.add(m_String.getString("Total Paid") + " " + m_TotalAmt.toString() );
		data.add(m_String.getString("Total Waived") + " " + m_WaivedAmt.toString() );
		Vector v = null;
		// Get the column headers and populate the data vector
		int colCnt = m_Table.getModel().getColumnCount();
		int nbrRows = m_Table.getRowCount();
		Object obj = null;

		for (int row=0; row<nbrRows; row++)
			for (int col=0; col<colCnt; col++)
			{
				v = new Vector(2);
				v.add( m_TableModel.getColumnName(col) );
				obj = m_TableModel.getValueAt(row, col);
				if (obj instanceof Calendar)
				{
					// A Calendar at epoch time 0 counts as empty and prints as a blank date
					// pattern.
					boolean isBlank = ((Calendar)obj).getTimeInMillis() == 0.0;
					if (isBlank)
						v.add("  -  -  ");
					else
						v.add( datefield.calendarToFmtString( (Calendar)obj ) );
				}
				else
					v.add(obj == null ? "" : obj.toString());
				data.add(v);
			}
	}


      public void valueChanged( ListSelectionEvent e )
      {
		// Events fired while the selection is still being adjusted are skipped, so the actions are
		// updated once per finished change.
		if (!e.getValueIsAdjusting())
			enableToolbarActions();
      }

      /**
       * A date field that has been cleared (null date) is reset to the server date, so both ends
       * of the range always have a value.
       */
      public void stateChanged( ChangeEvent e )
      {
  		Object source = e.getSource();
  		if( source == m_EndingDateFld )
  		{
  			Calendar cal = m_EndingDateFld.getDate();
	  		if (cal == null)
		  		m_EndingDateFld.setDate(datefield.getDateFromServer());
  		}
  		else if (source == m_StartingDateFld)
  		{
  			Calendar cal =	m_StartingDateFld.getDate();
	  		if (cal == null)
		  		m_StartingDateFld.setDate(datefield.getDateFromServer());
			}
	}

	public void disableObject()
	{
		if (m_Table != null)
			m_Table.setEnabled( false );
	}

	public void enableObject()
	{
		if (m_Table != null)
			m_Table.setEnabled( true );
	}

	public JTable getTable()
	{
		return m_Table;
	}

	public void clearTable()
	{
		doClearTable();
	}

	public void clearStatusBar()
	{
		statusbar.getStatusBar(this).setResultsTray(null);
	}

	/**
	 * The long runs of E and M letters format the full day and month names, followed by a 12-hour
	 * time with an AM/PM marker.
	 */
	public String getTodaysDate()
	{
		java.util.Date d = new java.util.Date();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("EEEEEEEEEEEEEEEEEEEE MMMMMMMMMMMMMMMMMMM dd hh:mma");
		return sdf.format(d);
	}

	/**
	 * Old results are cleared first, so the model counts again. m_nTableCnt is only set by
	 * getExpectedSize; if it is still 0 after reload, the table is cleared and the operator gets
	 * the connection or no-data message, depending on m_bMySQLConnectionProblem.
	 */
	public void loadTable()
	{
		if ( m_nTableCnt > 0 )
			doClearTable();

    MilFinesPaidPagingTableModel tablemodel =
        (MilFinesPaidPagingTableModel )m_Table.getModel();
	tablemodel.reload();

	if (m_nTableCnt == 0)
	{
		doClearTable();

  	milmsgbox mb = new milmsgbox(m_String.getString("Fines Paid"), milmsgbox.WARNING_DIALOG);
  	if (m_bMySQLConnectionProblem)
          mb.addMessage(m_String.getString("Cannot connect to database server"));
		else
          mb.addMessage(m_String.getString("There are no fine payments to view."));
	  mb.showDialog(this);
	}
	}

	// For the popup menu "Print Report" item.
	public void printTable()
	{
		doPrint();
	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so callers can use the method inside
	 * field initialisers and conditional expressions.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Supplies the table's rows in pages of 100, fetching each page on demand through the owner's
	 * ViewFinesPaidUtil. The constants are model column indices, and the same indices are used for
	 * display values, sort columns and default weights.
	 */
	private static class MilFinesPaidPagingTableModel
		extends SortablePagingTableModel
	{
		public static final int PAGE_SZ				= 100;
		public static final int INDEX				  = 0;
		public static final int OWNING_LOCATION	= 1;
		public static final int DATE_PAID		  	= 2;
		public static final int INVOICE_NUMBER  = 3;
		public static final int STAT_GROUP			= 4;
		public static final int INITIALS  			= 5;
		public static final int CHARGE_TYPE			= 6;
		public static final int DESCRIPTION			= 7;
		public static final int PATRON_NUMBER		= 8;
		private final ViewFinesPaidPanel owner;

		public MilFinesPaidPagingTableModel(ViewFinesPaidPanel owner)
		{
			super(PAGE_SZ);
			this.owner = owner;
			setColumnNames();
		}

		private void setColumnNames()
		{
			addColumnName(m_String.getString("#"));
			addColumnName(	m_String.getString("Owning"));
			addColumnName( m_String.getString("Date Paid"));
			addColumnName(m_String.getString("Invoice"));
			addColumnName( m_String.getString("Statistics Group"));
			addColumnName(m_String.getString("Initials"));
			addColumnName(m_String.getString("Charge Type"));
			addColumnName(m_String.getString("Description"));
			addColumnName(m_String.getString("Patron"));
		}

		/**
		 * Nine columns, matching the nine names in setColumnNames and the nine default weights.
		 */
		public int getColumnCount()
	{
			return 9;
	}

		public Object getColumnWeightKey()
		{
			return tabpanel.VIEW_FINESPAID;
		}	

 		public float[] getDefaultColumnWeights()
		{
			float[] weight = new float[9];
			weight[INDEX] 	  = 0.03f;
			weight[OWNING_LOCATION] 	  = 0.1f;
			weight[DATE_PAID]  = 0.15f;
			weight[INVOICE_NUMBER]  = 0.1f;
			weight[STAT_GROUP] 	  = 0.15f;
			weight[INITIALS] 	  = 0.1f; 
			weight[CHARGE_TYPE] 	  = 0.15f;
			weight[DESCRIPTION] 	  = 0.15f;
			weight[PATRON_NUMBER] 	  = 0.15f;
			return weight;
		}

		/**
		 * The first column shows the 1-based row number as text, and the patron column puts "p"
		 * before the record number.
		 */
		public Object getDisplayElementAt(int row, int col, Object data)
		{
			FinesPaidSQLRec hpRec= (FinesPaidSQLRec) data;
			switch(col)
			{
				case INDEX:
					return (row + 1) + "";
				case OWNING_LOCATION:
					return hpRec.getOwningLocation();
				case DATE_PAID:
					return hpRec.getDatePaid();
				case INVOICE_NUMBER:
					return hpRec.getInvoiceNumber();
				case STAT_GROUP:
					return hpRec.getStatGroup();
				case INITIALS:
					return hpRec.getInitials();
				case CHARGE_TYPE:
					return hpRec.getChargeType();
				case DESCRIPTION:
					return hpRec.getDescription();
				case PATRON_NUMBER:
					return "p" + hpRec.getPatronNumber();
			}
			return null;
		}

		/**
		 * Maps a model column to the SQL column to ORDER BY. The number column returns null, so
		 * getFinesPaidSQL falls back to its default order.
		 */
		private String getSortSQLNameFromColumn(int col)
		{
	    	switch(col)
			{
				case INDEX:
					return null;
				case OWNING_LOCATION:
					return "sChargeLoc";
				case DATE_PAID:
					return "datePaid";
				case INVOICE_NUMBER:
					return "iInvoiceNum";
				case STAT_GROUP:
					return "iTTYNum";
				case INITIALS:
					return "sInitials";
				case CHARGE_TYPE:
					return "cChargeType";
				case DESCRIPTION:
					return "sDescription";
				case PATRON_NUMBER:
					return "iPatronRecNum";
	    	}
			return null;
		}

		/**
		 * The sort column and direction come from the base class fields, so a header click changes
		 * the SQL ORDER BY for every page fetched after it.
		 */
		public java.util.List getData(int nStartRow, int size)
		{
	    	return owner.vFPUtil.getFinesPaidData(nStartRow, size, getSortSQLNameFromColumn(m_SortByColumn), m_SortByAscending);
		}

		public void setData(Object rowData, iiipagingtablemodel.Page page, int row)
		{
	    	FinesPaidSQLRec hpRec = (FinesPaidSQLRec) rowData;
	    	page.setDataElementAt(hpRec, row);
		}

		public boolean canSortColumn(int tableModelColumn)
		{
			return tableModelColumn != INDEX;
		}

		/**
		 * Counts rows only while the cached count is 0. A count of -1 from the util means the
		 * query produced no result set: the count is stored as 0, the connection flag is set and
		 * the status bar shows the error. Any real count clears the flag.
		 */
		public int getExpectedSize()
		{
			if (owner.m_nTableCnt == 0)
			{
				statusbar.getStatusBar(owner).setResultsTray(null);	
				owner.m_nTableCnt = owner.vFPUtil.getViewFinesPaidSize();
				if (owner.m_nTableCnt == -1)
				{
					owner.m_nTableCnt = 0;
					owner.m_bMySQLConnectionProblem = true;
					System.out.println("ViewFinesPaid: Unable to open the " + ViewFinesPaidUtil.FINESPAIDDB_NAME + " MySQL database");
					statusbar.getStatusBar(owner).setResultsTray(m_String.getString("Cannot connect to database server"));
				}
				else
					owner.m_bMySQLConnectionProblem = false;
			}
			return owner.m_nTableCnt;
	}

		/**
		 * Column 0 reports Number so the table uses the NumberRenderer installed in
		 * setupReportTable; every other column reports String.
		 */
		public Class getColumnClass(int columnIndex)
		{
			if (columnIndex == 0)
			{
				return numberClass == null
					? (numberClass = loadClass("java.lang.Number"))
					: numberClass;
			}
			else
			{
				return stringClass == null
					? (stringClass = loadClass("java.lang.String"))
					: stringClass;
			}
		}
	}  // end of inner class MilFinesPaidPagingTableModel

	/**
	 * Builds and runs the finespaid SQL. Both the database and the table are named "finespaid",
	 * and the filters are read straight from the enclosing panel's fields.
	 */
	private class ViewFinesPaidUtil extends MySQLUtil
	{
		private static final String FINESPAIDDB_NAME = "finespaid";
		private static final String FINESPAIDDB_FINESPAID = "finespaid";

		/**
		 * The callers here take a null result as a failed query, so a connection that MySQLUtil
		 * refuses is logged and passed on as null too.
		 */
		public static ResultSet doQuery(String sDatabaseName, String sSQL)
		{
			try {
				return MySQLUtil.doQuery(sDatabaseName, sSQL);
			} catch (SQLException e) { e.printStackTrace(System.err); }
			return null;
		}

		public static ResultSet doUpdate(String sDatabaseName, String sSQL)
		{
			try {
				return MySQLUtil.doUpdate(sDatabaseName, sSQL);
			} catch (SQLException e) { e.printStackTrace(System.err); }
			return null;
		}
	 /**
	  * Returns "" only when both dates and the location are null; otherwise it returns " WHERE "
	  * followed by the conditions. Each block appends " AND " only when a later block will add a
	  * condition, so none is left dangling. For example end E, begin B and initials O'N give "
	  * WHERE datePaid <= E AND datePaid >= B AND sInitials = 'O''N'".
	  */
	 private String getFinesPaidSQLWhere()
	 {
		 if (m_sBeginDate == null && m_sEndDate == null && m_sLocation == null)
			 return "";
		 StringBuffer sb = new StringBuffer(1024);
		 sb.append(" WHERE ");

		 if (m_sEndDate != null)
		 {
			 sb.append("datePaid <= " + m_sEndDate);
			 if ( (m_sBeginDate  != null) ||
					  (m_StatGroupFld.getText().length() > 0) ||
					  (m_InitialsFld.getText().length() > 0) ||
					  (m_sLocation != null))
				 sb.append(" AND ");
		 }

		 if (m_sBeginDate != null)
		 {
			 sb.append("datePaid >= " + m_sBeginDate);
			 if ( (m_StatGroupFld.getText().length() > 0) ||
					  (m_InitialsFld.getText().length() > 0) ||
					  (m_sLocation != null))
				 sb.append(" AND ");
		 }

		 if (m_StatGroupFld.getText().length() > 0)
		 {
			 sb.append( "iTTYNum = " + m_StatGroupFld.getText() );
			 if ( (m_InitialsFld.getText().length() > 0) ||
					  (m_sLocation != null))
				 sb.append( " AND ");
		 }

		 if ( (m_InitialsFld.getText().length() > 0))
		 {
			 // Escape the typed initials so they stay inside the SQL string literal
			 sb.append("sInitials = '" + m_InitialsFld.getText().replace("\\", "\\\\").replace("'", "''")+"'");
			 if ( (m_sLocation != null))
				 sb.append( " AND ");
		 }

		if (m_sLocation != null)
		{
			// A value not starting with a quote is treated as a location to exclude and matched
			// with !LOCATE; quoted values are locations to include.
			boolean bExcludeLocs = m_sLocation.charAt( 0 ) != '\'';
			String sLOCATE = "LOCATE";
			boolean needSingleQuote = false;

			// ... "'current'" is replaced by the locations of the current portloca
			String locateAgainst;
			// MySQL LOCATE(substr, str) returns the position of substr in str, with 0 when it is
			// absent. Here the row's charge location is searched for inside the escaped comma
			// list, so a charge location B matches the list "A,B,".
			if( m_sLocation.equals("'current'") )
			{
				locateAgainst = escapeSQLString(m_sWhereLocsInPortloca);
				needSingleQuote = true;
			}
			else if( bExcludeLocs )
				locateAgainst = escapeSQLString(m_sLocation);
			else
			{
				// For a single quoted location the quotes are removed, the inside is escaped, and
				// the quotes are put back, giving LOCATE(sChargeLoc, 'X'), which is non-zero when
				// the charge location occurs inside X.
				String sInner = (m_sLocation.length() > 1 && m_sLocation.endsWith("'"))
					? m_sLocation.substring(1, m_sLocation.length() - 1)
					: m_sLocation.substring(1);
				locateAgainst = "'" + escapeSQLString(sInner) + "'";
			}

			if( bExcludeLocs )
			{
				locateAgainst = "'" + locateAgainst + "'";
				sLOCATE = "!" + sLOCATE;
			}

			// MySQL's LOCATE finds an empty string at position 1 of any string, so an empty charge
			// location would otherwise match every location filter.
			sb.append("("); // Skip records with an empty charge location
			sb.append(FinesPaidSQLRec.SCHARGELOC);
			sb.append(" != '' AND ");
			sb.append(sLOCATE).append("( ");
			sb.append(FinesPaidSQLRec.SCHARGELOC);
			sb.append(", ");
			if(needSingleQuote)
				sb.append("'");
			sb.append(locateAgainst);
			if(needSingleQuote)
				sb.append("'");
			sb.append(" )");
			sb.append(")");
		}
		 return sb.toString();
	 }
	 /**
	  * Backslashes are doubled before quotes, so the two replacements do not affect each other;
	  * for example a\b'c becomes a\\b''c.
	  */
	 private String escapeSQLString(String s)
	 {
		 return s.replace("\\", "\\\\").replace("'", "''");
	 }
	 /**
	  * Selects every column FinesPaidSQLRec reads, with the shared WHERE clause. It orders by the
	  * chosen column, descending when asked, or else by dateFineAssessed then iPatronRecNum. A
	  * non-negative start adds MySQL's offset form, so start 200 with 100 rows gives " LIMIT 200,
	  * 100".
	  */
	 private String getFinesPaidSQL(int startIndex, int numRows, String orderByColumn, boolean ascending)
	 {
		 StringBuffer sb = new StringBuffer(4096);

		 sb.append("SELECT ");
		 sb.append((new FinesPaidSQLRec()).getSQLTableFields());
		 sb.append(" FROM ").append(FINESPAIDDB_FINESPAID);
		 sb.append(getFinesPaidSQLWhere());

		 if (orderByColumn != null)
		 {
			 sb.append(" ORDER BY " + orderByColumn);
			 if (!ascending)
				 sb.append(" DESC");
		 }
		 else
		 {
			 sb.append(" ORDER BY ");
			 sb.append(FinesPaidSQLRec.DATEFINEASSESSED).append(",");
			 sb.append(FinesPaidSQLRec.IPATRONRECNUM);
		}
		if (startIndex >= 0)
			{
				sb.append(" LIMIT ").append(startIndex);
				sb.append(", ").append(numRows);
			}
		 sb.append(";");
		 return sb.toString();
	 }

	 /**
	  * A failed query gives an empty list. first() followed by next() needs a scrollable result
	  * set; if an SQLException occurs partway through, the records read so far are still returned.
	  */
	 public java.util.List getFinesPaidData(int startIndex, int numRows, String orderByColumn, boolean ascending)
	 {
		 java.sql.ResultSet rSet = doQuery(FINESPAIDDB_NAME, getFinesPaidSQL(startIndex, numRows, orderByColumn, ascending));
		 List list = new ArrayList(numRows);

		 if (rSet == null)
				return list;
		 try
		 {
			 if (rSet.first())
			 {
				 do
				 {
						FinesPaidSQLRec hpRec = new FinesPaidSQLRec(rSet);
						list.add(hpRec);
				 } while (rSet.next());
			 }
		 }
		 catch (SQLException e)
		 {
			 e.printStackTrace(System.err);
		 }

		 return list;
	 }

	 /**
	  * Asks for confirmation (option 0 is OK), then deletes every row matching the current
	  * filters. When the WHERE clause is empty, every row in the table is deleted. Returns false
	  * on cancel, when there is no connection, or when the SQL fails; the statement is closed in
	  * every case.
	  */
	 public boolean deleteFinesPaidData(Component there)
             {
		 milmsgbox m = new milmsgbox(milmsgbox.PLAIN_DIALOG);
  	 m.addMessage(m_String.getString("Clear database of displayed entries?"));
		 m.addOptButton("&OK");
  	 m.addOptButton("&Cancel");
    	 int result = ((Integer) m.showDialog(there)).intValue();
		 if (result!=0)
			 return false;

		 StringBuffer sb = new StringBuffer(4096);

		 sb.append("DELETE  FROM ");
		 sb.append(FINESPAIDDB_FINESPAID);
		 sb.append(getFinesPaidSQLWhere());
		 sb.append(";");

     // MySQLUtil.doUpdate logs a failed statement and returns normally, so the delete runs here.
     try {
       java.sql.Connection con = MySQLUtil.getMySQLConnection(FINESPAIDDB_NAME, "deleteFinesPaidData");
       if (con == null)
         return false;
       java.sql.Statement stmt = con.createStatement();
       try { stmt.executeUpdate(sb.toString()); } finally { stmt.close(); }
     } catch (SQLException e) { e.printStackTrace(System.err); return false; }
	return true;
	 }


	  /**
	   * Returns -1 when the query gives no result set, 0 when there is no row or an SQLException
	   * occurs, and otherwise the COUNT(*) value; getExpectedSize relies on -1 meaning a
	   * connection problem.
	   */
	  public int getViewFinesPaidSize()
	  {

		  StringBuffer sb = new StringBuffer(4096);

		  sb.append("SELECT COUNT(*) ");
		  sb.append(" FROM ").append(FINESPAIDDB_FINESPAID);
		  sb.append(getFinesPaidSQLWhere());
		  sb.append(";");

		  java.sql.ResultSet rSet = doQuery(FINESPAIDDB_NAME, sb.toString());
		  if (rSet == null)
			  return -1;
		  try
		  {
			  if (!rSet.first())
				  return 0;
			  return rSet.getInt(1);
		  }
		  catch (SQLException E)
		  {
			  System.out.println ("getFinesPaidSize:  can't get count");
			  E.printStackTrace();
			  return 0;
		  }
	}

	}

	/**
	 * One finespaid row. Raw strings are kept for arithmetic and reinstating, alongside formatted
	 * or mapped strings for display and export. Item and patron details that are not in the table
	 * are fetched lazily through the protocol on first use.
	 */
	private class FinesPaidSQLRec
	{
		public static final String IDFINESPAID = "idFinespaid";
		public static final String DATEFINEASSESSED = "dateFineAssessed";
		public static final String IPATRONRECNUM = "iPatronRecNum";
		public static final String IINVOICENUM = "iInvoiceNum";
		public static final String IITEMCHARGE = "iItemCharge";
    public static final String IPROCESSINGFEE = "iProcessingFee";
	  public static final String IBILLINGFEE = "iBillingFee";
    public static final String CCHARGETYPE = "cChargeType";
		public static final String SCHARGELOC = "sChargeLoc";
		public static final String DATEPAID = "datePaid";
		public static final String ITTYNUM = "iTTYNum";
		public static final String ILASTPAIDAMT = "iLastPaidAmt";
		public static final String SINITIALS = "sInitials";
		public static final String CFINECREATIONMODE = "cFineCreationMode";
		public static final String CPRINTBILLCODE = "cPrintBillCode";
		public static final String IITEMRECNUM = "iItemRecNum";
		public static final String DATECHECKEDOUT = "dateCheckedOut";
		public static final String DATEDUE = "dateDue";
		public static final String DATERETURNED = "dateReturned";
		public static final String ILOANRULE = "iLoanrule";
		public static final String SDESCRIPTION = "sDescription";
		public static final String IAMTPAIDNOW = "iAmtPaidNow";
		public static final String CPAYMENTSTATUS = "cPaymentStatus";
		public static final String SCAMPUSCODE = "sCampusCode";
		public static final String CPAYMENTTYPE = "cPaymentType";
		public static final String SPAYMENTNOTE = "sPaymentNote";
		public static final String ITRANSACTIONID = "iTransactionID";
		public static final String IOLDINVOICE = "iOldInvoice";

		private String m_idFinespaid = "";
		private String m_dateFineAssessed = "";
		private String m_iPatronRecNum = "";
		private String m_sRecordStatus = "";
		private String m_iInvoiceNum = "";
    private String m_iItemCharge = "";
		private String m_iProcessingFee = "";
	  private String m_iBillingFee = "";
		private String m_cChargeType = "";
		private String m_sChargeLoc = "";
		private String m_datePaid = "";
		private String m_iTTYNum = "";
		private String m_iLastPaidAmt = "";
		private String m_sInitials = "";
		private String m_cFineCreationMode = "";
		private String m_cPrintBillCode = "";
		private String m_iItemRecNum = "";
		private String m_dateCheckedOut = "";
		private String m_dateDue = "";
		private String m_dateReturned = "";
		private String m_iLoanrule = "";
		private String m_sDescription = "";
		private String m_iAmtPaidNow = "";
		private String m_cPaymentStatus = "";
		private String m_sCampusCode = "";
		private String m_cPaymentType= "";
		private String m_sPaymentNote = "";
		private String m_iTransactionID = "";
		private String m_iOldInvoice = "";
    private String m_sPatronName = "";
		private String m_sPatronUniqueID = "";
    private String m_sCallNo = "";
		private String m_sAuthor = "";
    private String m_sBarcode = "";
		private String m_rawItemCharge = "";
		private String m_rawProcessingFee = "";
	  private String m_rawBillingFee = "";
		private String m_rawChargeType = "";  // needed for reinstatement
		private String m_rawDateCheckedOut;
		private String m_rawDateDue;
		private String m_rawDateReturned;
		private String m_rawDatePaid = "";
		private String m_rawLastPaidAmt = "";
		private String m_rawFineCreationMode = ""; // needed for reinstatement
		private String m_rawAmtPaidNow = "";
	  private String m_rawPaymentStatus = "";
		private String m_rawDateFineAssessed = "";
		private String m_totalAmount = "0.00";    // Total  Amount of the Transaction

     /**
      * Columns are read by name in the ResultSet constructor, so their order here does not matter,
      * but every column that constructor reads must be listed.
      */
     private String getSQLTableFields()
     {
            StringBuffer sb = new StringBuffer(1024);

            sb.append(IDFINESPAID).append(",");
            sb.append(DATEFINEASSESSED).append(",");
            sb.append(IPATRONRECNUM).append(",");
            sb.append(IINVOICENUM).append(",");
            sb.append(IITEMCHARGE).append(",");
            sb.append(IPROCESSINGFEE).append(",");
            sb.append(IBILLINGFEE).append(",");
            sb.append(CCHARGETYPE).append(",");
            sb.append(SCHARGELOC).append(",");
            sb.append(DATEPAID).append(",");
            sb.append(ITTYNUM).append(",");
            sb.append(ILASTPAIDAMT).append(",");
            sb.append(SINITIALS).append(",");
            sb.append(CFINECREATIONMODE).append(",");
            sb.append(CPRINTBILLCODE).append(",");
            sb.append(IITEMRECNUM).append(",");
            sb.append(DATECHECKEDOUT).append(",");
            sb.append(DATEDUE).append(",");
            sb.append(DATERETURNED).append(",");
            sb.append(ILOANRULE).append(",");
            sb.append(SDESCRIPTION).append(",");
            sb.append(IAMTPAIDNOW).append(",");
						sb.append(CPAYMENTSTATUS).append(",");
					  sb.append(SCAMPUSCODE).append(",");
						sb.append(CPAYMENTTYPE).append(",");
					  sb.append(SPAYMENTNOTE).append(",");
						sb.append(ITRANSACTIONID).append(",");
            sb.append(IOLDINVOICE);
            return sb.toString();
     }

		public FinesPaidSQLRec()
		{
		}

	 /**
	  * Only the first character of the code is used. A null or empty code shows as a single space,
	  * and an unknown code is returned unchanged.
	  */
	 private String mapChargeType(String sChargeType)
	 {
			if (sChargeType == null || sChargeType.length() < 1)
				 return " ";
			char nChargeType = sChargeType.charAt(0);

		 switch (nChargeType)
		 {
		 case '1':
				return m_String.getString("Manual Charge");
		 case '2':
				return m_String.getString("Overdue");
		 case '3':
				return m_String.getString("Replacement");
		 case '4':
				return m_String.getString("Adjustment");
		 case '5':
				return m_String.getString("Lost Book");
		 case '6':
				return m_String.getString("Overdue Renewed");
		 case '7':
				return m_String.getString("Rental Charge");
		 case '8':
				return m_String.getString("Rental Adjustment");
     case '9':
				return m_String.getString("Debit");
		 case 'a':
				return m_String.getString("Notice");
		 case 'b':
				return m_String.getString("Credit Card");
		 }
		 return sChargeType;
	 }

	 /**
	  * Same scheme as mapChargeType: 'a' and 'm' get labels, an empty code shows as a space, and
	  * any other code is returned unchanged.
	  */
	 private String mapFineCreationMode(String sFineCreationMode)
	 {
		 if (sFineCreationMode == null || sFineCreationMode.length() < 1)
			 return " ";
		 char nFineCreationMode = sFineCreationMode.charAt(0);

		 switch (nFineCreationMode)
		 {
		 case 'a':
				return m_String.getString("Automatic");
		 case 'm':
				return m_String.getString("Manual");
		 }
		 return sFineCreationMode;
	 }

	 /**
	  * The status is trimmed and parsed as an integer. Text that is not numeric is treated as 0,
	  * which has no label, so the trimmed text itself is returned.
	  */
	 private String mapPaymentStatus(String sPaymentStatus)
	 {
			sPaymentStatus = sPaymentStatus.trim();
			if (sPaymentStatus.equals(""))
				return sPaymentStatus;
			int nPaymentStatus;
			try
			{
		 		 nPaymentStatus = Integer.parseInt(sPaymentStatus);
			}
			catch (Exception e)
			{
				nPaymentStatus = 0;
			}
		 switch (nPaymentStatus)
		 {
		 case 1:
				return m_String.getString("Full Payment");
		 case 2:
				return m_String.getString("Partial Payment");
		 case 3:
				return m_String.getString("Waive");
		 case 4:
				return m_String.getString("Item Busy");
		 case 5:
				return m_String.getString("Will Pay");
		 case 6:
				return m_String.getString("Purge");
		 case 7:
				return m_String.getString("Credit");
		 case 8:
				return m_String.getString("Adjustment");
		 }
		 return sPaymentStatus;
	 }

	 // Convert a string value of cents to money object
	private money stringToMoney(String sAmount)
	{
		// Null or text that is not numeric gives null; the trimmed value is parsed as an int, so "
		// 250 " becomes money of 250 cents.
		if (sAmount == null)
			return null;
		long amt = 0;
		try
		{
			amt = (new Integer(sAmount.trim())).longValue();
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
		return new money(amt);
  }

    /**
     * The call number, author and barcode are fetched together through the protocol only while all
     * three are still empty, so later getters reuse the cached values.
     */
    public void itemInfo()
    {
        if(m_sCallNo.equals("")
                   && m_sAuthor.equals("")
                   && m_sBarcode.equals(""))
        {
            milcircmainpanel App =	(milcircmainpanel) AppContext.getAppContext().getMainPanel();
            Hashtable ht = milcircmainpanel.m_Protocol.getSomeItemInfo(m_iItemRecNum);
            m_sCallNo = (String) ht.get("callnumber");
            m_sAuthor = (String) ht.get("author");
            m_sBarcode = (String) ht.get("barcode");
        }
    }

	 /**
	  * Patron name and unique ID are fetched once by the patron record number and cached in the
	  * same way as the item details.
	  */
	 public void patronInfo()
	 {
		 if(m_sPatronName.equals("")
				&& m_sPatronUniqueID.equals(""))
		 {
			 milcircmainpanel App =	(milcircmainpanel) AppContext.getAppContext().getMainPanel();
			 Hashtable ht = milcircmainpanel.m_Protocol.getSomePatronInfo(m_iPatronRecNum);
			 m_sPatronName = (String) ht.get("patronname");
			 m_sPatronUniqueID = (String) ht.get("patronuniqueid");
		 }
	 }


		/**
		 * Each date column is parsed once into a Calendar. The raw copy is its milliseconds
		 * divided by 1000 (whole seconds), and the display copy uses the datefield format; a null
		 * column leaves both as they were. Money columns keep the raw cents and a money string.
		 */
		public FinesPaidSQLRec(ResultSet rSet) throws SQLException
		{
			this();

			m_idFinespaid = rSet.getString(IDFINESPAID);
			String s = rSet.getString(DATEFINEASSESSED);
			if(s != null)
			{
					Calendar c = (new MilDenseTimestamp(s)).toCalendar();
					m_rawDateFineAssessed = "" + (c.getTime().getTime() / 1000);
					m_dateFineAssessed = datefield.calendarToFmtString(c);
			}
			m_iPatronRecNum = rSet.getString(IPATRONRECNUM);
			m_iInvoiceNum = rSet.getString(IINVOICENUM);
			m_rawItemCharge = rSet.getString(IITEMCHARGE);
			m_iItemCharge = stringToMoney(rSet.getString(IITEMCHARGE)).toString();
			m_rawProcessingFee = rSet.getString(IPROCESSINGFEE);
			m_iProcessingFee = stringToMoney(rSet.getString(IPROCESSINGFEE)).toString();
			m_rawBillingFee = rSet.getString(IBILLINGFEE);
			m_iBillingFee = stringToMoney(rSet.getString(IBILLINGFEE)).toString();
			m_rawChargeType = rSet.getString(CCHARGETYPE);
			m_cChargeType = mapChargeType(rSet.getString(CCHARGETYPE));
			m_sChargeLoc = rSet.getString(SCHARGELOC);
			s = rSet.getString(DATEPAID);
			if(s != null)
			{
					Calendar c = (new MilDenseTimestamp(s)).toCalendar();
					m_rawDatePaid = "" + (c.getTime().getTime() / 1000);
					m_datePaid = datefield.calendarToFmtString(c);
			}
			m_iTTYNum = rSet.getString(ITTYNUM);
			m_rawLastPaidAmt = rSet.getString(ILASTPAIDAMT);
			m_iLastPaidAmt = stringToMoney(rSet.getString(ILASTPAIDAMT)).toString();
			m_sInitials = rSet.getString(SINITIALS);
			m_rawFineCreationMode = rSet.getString(CFINECREATIONMODE);
			m_cFineCreationMode = mapFineCreationMode(rSet.getString(CFINECREATIONMODE));
			m_cPrintBillCode = rSet.getString(CPRINTBILLCODE);
			m_iItemRecNum = rSet.getString(IITEMRECNUM);
			s = rSet.getString(DATECHECKEDOUT);
			if(s != null)
			{
					Calendar c = (new MilDenseTimestamp(s)).toCalendar();
					m_rawDateCheckedOut = "" + (c.getTime().getTime() / 1000);
					m_dateCheckedOut = datefield.calendarToFmtString(c);
			}
			s = rSet.getString(DATEDUE);
			if(s != null)
			{
				Calendar c = (new MilDenseTimestamp(s)).toCalendar();
				m_rawDateDue = "" + (c.getTime().getTime() / 1000);
				m_dateDue = datefield.calendarToFmtString(c);
			}
			s = rSet.getString(DATERETURNED);
			if(s != null)
			{
				Calendar c = (new MilDenseTimestamp(s)).toCalendar();
				m_rawDateReturned = "" + (c.getTime().getTime() / 1000);
			  m_dateReturned = datefield.calendarToFmtString(c);
			}
			m_iLoanrule = rSet.getString(ILOANRULE);
			m_sDescription = rSet.getString(SDESCRIPTION);
			m_rawAmtPaidNow = rSet.getString(IAMTPAIDNOW);
			m_iAmtPaidNow = stringToMoney(rSet.getString(IAMTPAIDNOW)).toString();
			m_rawPaymentStatus = rSet.getString(CPAYMENTSTATUS);
			m_cPaymentStatus = mapPaymentStatus(rSet.getString(CPAYMENTSTATUS));
			m_sCampusCode = rSet.getString(SCAMPUSCODE);
			m_cPaymentType = rSet.getString(CPAYMENTTYPE);
			m_sPaymentNote = rSet.getString(SPAYMENTNOTE);
			m_iTransactionID = rSet.getString(ITRANSACTIONID);
			m_iOldInvoice = rSet.getString(IOLDINVOICE);
			m_totalAmount = "0.00";   // Total Amount of the Transaction
		}
     /**
      * The raw getters return the database values before mapping or formatting, as reinstateFine
      * needs to send them back to the server.
      */
     public String getRawItemCharge()
     {
        return m_rawItemCharge;
     }

	 public String getRawProcessingFee()
	 {
			return m_rawProcessingFee;
	 }
	 public String getRawBillingFee()
	 {
			return m_rawBillingFee;
	 }

    public String getRawChargeType()
    {
        return m_rawChargeType;
    }
     public String getRawDatePaid()
     {
        return m_rawDatePaid;
     }

     public String getRawLastPaidAmt()
     {
	    	return m_rawLastPaidAmt;
     }

     public String getRawFineCreationMode()
     {
        return m_rawFineCreationMode;
     }

    public String getRawAmtPaidNow()
    {
        return m_rawAmtPaidNow;
    }
		public String getRawPaymentStatus()
		{
			return m_rawPaymentStatus;
		 }
    public String getRawDateFineAssessed()
    {
        return m_rawDateFineAssessed;
    }
    public String getIdFinespaid()
    {
        return m_idFinespaid;
    }
    public String getOwningLocation()
    {
        return m_sChargeLoc;
    }
    public String getRecordStatus()
    {
        return m_sRecordStatus;
    }
    public String getInvoiceNumber()
    {
            return m_iInvoiceNum;
    }
    public String getStatGroup()
    {
            return m_iTTYNum;
    }
    public String getChargeType()
    {
            return m_cChargeType;
    }

     public String getPatronNumber()
     {
		return m_iPatronRecNum;
     }

		public String getCallNumber()
   {
				itemInfo();
				return m_sCallNo;
	 }
		public String getAuthor()
	 {
		 		itemInfo();
				return m_sAuthor;
	 }
		public String getBarcode()
		{
				itemInfo();
				return m_sBarcode;
	 }
		public String getPatronName()
		{
		 patronInfo();
		 return m_sPatronName;
		}
		public String getPatronUniqueID()
	 {
		 patronInfo();
		return m_sPatronUniqueID;
	 }

		public String getDescription()
    {
		return m_sDescription;
    }

		public String getItemNumber()
    {
				return m_iItemRecNum;
		 }
		 public String getCheckoutDate()
    {
				return m_dateCheckedOut;
		}
     public String getDueDate()
	 	 {
			  return m_dateDue;
	   }
		public String getDateReturned()
{
	return m_dateReturned;
}
		public String getLoanrule()
		 {
				return m_iLoanrule;
		}
		public String getDatePaid()
	{
	   return m_datePaid;
	}

    public String getChargeLoc()
    {
	   return m_sChargeLoc;
    }

    public String getTerminal()
    {
	   return m_iTTYNum;
    }

	 public String getAssessedDate()
    {
	   return m_dateFineAssessed;
    }

		public String getPaymentStatus()
  {
	return m_cPaymentStatus;
  }

		public String getPaymentType()
		{
	 		 return m_cPaymentType;
	  }
		public String getPaymentNote()
		{
	 		return m_sPaymentNote;
		}

		public String getOldInvoice()
		{
	 		return m_iOldInvoice;
		}

    public String getFineCreationMode()
     {
	   return m_cFineCreationMode;
     }

		public String getProcessingFee()
     {
	   return m_iProcessingFee;
     }

		public String getItemCharge()
    {
	   return m_iItemCharge;
    }

		public String getBillingFee()
   {
	   return m_iBillingFee;
   }

		public String getAmountPaidNow()
    {
	  		return m_iAmtPaidNow;
  }

		public String getLastPaidAmount()
	{
			return m_iLastPaidAmt;
	}

    public String getCampusCode()
  {
			return m_sCampusCode;
  }

    public String getInitials()
	{
			return m_sInitials;
	}

		/**
		 * The patron label in the detail dialog and on the receipt is the patron name, which
		 * triggers the lazy patron lookup.
		 */
		public String getPatronPaymentLabel()
  {
			  return getPatronName();
	}

		/**
		 * Adds the three raw fee amounts in cents; for example 500 + 100 + 25 gives a money string
		 * for 625.
		 */
		public String getTotalAmount()
 {
			 // Get the fee amounts and add them up
		   money item_charge = stringToMoney(m_rawItemCharge);
		   money processing_fee = stringToMoney(m_rawProcessingFee);
		   money billing_fee = stringToMoney(m_rawBillingFee);
		   item_charge.add(processing_fee);
		   item_charge.add(billing_fee);
		   return item_charge.toString();
    }

		/**
		 * Works from the raw cents, like getTotalAmount, then subtracts earlier and current
		 * payments; for example 600 - 200 - 300 gives 100.
		 */
		public String getAmountDue()
  {
		// amount due is sum of the fees minus the amount paid before minus amount paid now.
			// Get the total amount
		  money total = stringToMoney(m_rawItemCharge);
		  money processing_fee = stringToMoney(m_rawProcessingFee);
		  money billing_fee = stringToMoney(m_rawBillingFee);
		  total.add(processing_fee);
		  total.add(billing_fee);
			// Get the previous paid amount
		  money previous_paid = stringToMoney(m_rawLastPaidAmt);
			// Get the money paid today;
			money amount_paid = stringToMoney(m_rawAmtPaidNow);
			// Get the amount due
			total.subtract(previous_paid);
		 	total.subtract(amount_paid);
	   return total.toString();
  }

   /**
    * Twenty export headings, in the same order as the values from getVectorOfAllExports and the
    * string versions below; the vector and string forms must be kept in step.
    */
   public Vector getVectorOfExportNames()
  {
		 Vector v = new Vector();

     	v.add(m_String.getString("Date Assessed"));
     	v.add(m_String.getString("Patron Name"));
     	v.add(m_String.getString("Patron Record"));
     	v.add(m_String.getString("Patron Unique ID"));
     	v.add(m_String.getString("Invoice"));
     	v.add(m_String.getString("Charge Amt."));
     	v.add(m_String.getString("Processing Fee"));
     	v.add(m_String.getString("Billing Fee"));
			v.add(m_String.getString("Charge Type"));
     	v.add(m_String.getString("Owning Location"));
	    v.add(m_String.getString("Date Paid"));
     	v.add(m_String.getString("Statistics Group"));
     	v.add(m_String.getString("Last Payment"));
			v.add(m_String.getString("Initials"));
     	v.add(m_String.getString("Creation Mode"));
     	v.add(m_String.getString("Description"));
     	v.add(m_String.getString("Amount Paid"));
     	v.add(m_String.getString("Payment Status"));
     	v.add(m_String.getString("Payment Type"));
     	v.add(m_String.getString("Payment Note"));
    	return v;
    }

    public Vector getVectorOfAllExports()
	{
		 Vector v = new Vector();
     v.add(m_dateFineAssessed);
     v.add(getPatronName());
     v.add(m_iPatronRecNum);
     v.add(getPatronUniqueID());
     v.add(m_iInvoiceNum);
     v.add(m_iItemCharge);
    	v.add(m_iProcessingFee);
     v.add(m_iBillingFee);
		 v.add(m_cChargeType);
     v.add(m_sChargeLoc);
     v.add(m_datePaid);
     v.add(m_iTTYNum);
     v.add(m_iLastPaidAmt);
		 v.add(m_sInitials);
     v.add(m_cFineCreationMode);
     v.add(m_sDescription);
     v.add(m_iAmtPaidNow);
     v.add(m_cPaymentStatus);
     v.add(m_cPaymentType);
     v.add(m_sPaymentNote);
     return v;
	}

     /**
      * Headings joined by the delimiter, with the delimiter also following the last heading.
      */
     public String getStringOfExportNames(String delim)
     {
            StringBuffer sb = new StringBuffer(1024);

			sb.append(m_String.getString("Date Assessed")).append(delim);
			sb.append(m_String.getString("Patron Name")).append(delim);
			sb.append(m_String.getString("Patron Record")).append(delim);
			sb.append(m_String.getString("Patron Unique ID")).append(delim);
			sb.append(m_String.getString("Invoice")).append(delim);
			sb.append(m_String.getString("Charge Amt.")).append(delim);
			sb.append(m_String.getString("Processing Fee")).append(delim);
			sb.append(m_String.getString("Billing Fee")).append(delim);
			sb.append(m_String.getString("Charge Type")).append(delim);
			sb.append(m_String.getString("Owning Location")).append(delim);
		  sb.append(m_String.getString("Date Paid")).append(delim);
			sb.append(m_String.getString("Statistics Group")).append(delim);
			sb.append(m_String.getString("Last Payment")).append(delim);
			sb.append(m_String.getString("Initials")).append(delim);
			sb.append(m_String.getString("Creation Mode")).append(delim);
			sb.append(m_String.getString("Description")).append(delim);
			sb.append(m_String.getString("Amount Paid")).append(delim);
			sb.append(m_String.getString("Payment Status")).append(delim);
			sb.append(m_String.getString("Payment Type")).append(delim);
			sb.append(m_String.getString("Payment Note")).append(delim);
			return sb.toString();
    }

     public String getStringOfAllExports(String delim)
     {
            StringBuffer sb = new StringBuffer(1024);

            // With a comma delimiter every value is wrapped in double quotes so commas inside
            // descriptions or notes stay in one field; other delimiters get the bare values.
            if (delim.equals(","))
            {
         		sb.append('"').append(m_dateFineAssessed).append('"').append(delim);
         		sb.append('"').append(getPatronName()).append('"').append(delim);
         		sb.append('"').append(m_iPatronRecNum).append('"').append(delim);
         		sb.append('"').append(getPatronUniqueID()).append('"').append(delim);
         		sb.append('"').append(m_iInvoiceNum).append('"').append(delim);
         		sb.append('"').append(m_iItemCharge).append('"').append(delim);
         		sb.append('"').append(m_iProcessingFee).append('"').append(delim);
         		sb.append('"').append(m_iBillingFee).append('"').append(delim);
				 		sb.append('"').append(m_cChargeType).append('"').append(delim);
         		sb.append('"').append(m_sChargeLoc).append('"').append(delim);
         		sb.append('"').append(m_datePaid).append('"').append(delim);
         		sb.append('"').append(m_iTTYNum).append('"').append(delim);
         		sb.append('"').append(m_iLastPaidAmt).append('"').append(delim);
				 		sb.append('"').append(m_sInitials).append('"').append(delim);
         		sb.append('"').append(m_cFineCreationMode).append('"').append(delim);
         		sb.append('"').append(m_sDescription).append('"').append(delim);
         		sb.append('"').append(m_iAmtPaidNow).append('"').append(delim);
         		sb.append('"').append(m_cPaymentStatus).append('"').append(delim);
         		sb.append('"').append(m_cPaymentType).append('"').append(delim);
         		sb.append('"').append(m_sPaymentNote).append('"');
         	}
		 		else
         	{
         		sb.append(m_dateFineAssessed).append(delim);
         		sb.append(getPatronName()).append(delim);
         		sb.append(m_iPatronRecNum).append(delim);
         		sb.append(getPatronUniqueID()).append(delim);
         		sb.append(m_iInvoiceNum).append(delim);
         		sb.append(m_iItemCharge).append(delim);
         		sb.append(m_iProcessingFee).append(delim);
         		sb.append(m_iBillingFee).append(delim);
				 		sb.append(m_cChargeType).append(delim);
         		sb.append(m_sChargeLoc).append(delim);
         		sb.append(m_datePaid).append(delim);
         		sb.append(m_iTTYNum).append(delim);
         		sb.append(m_iLastPaidAmt).append(delim);
				 		sb.append(m_sInitials).append(delim);
         		sb.append(m_cFineCreationMode).append(delim);
         		sb.append(m_sDescription).append(delim);
         		sb.append(m_iAmtPaidNow).append(delim);
         		sb.append(m_cPaymentStatus).append(delim);
         		sb.append(m_cPaymentType).append(delim);
         		sb.append(m_sPaymentNote);
			 	}
            return sb.toString();
    	}
}

	/***** Export model for the fines paid table. The rows are taken from the
	 *     paging table model of m_Table, so the data can be exported to a
	 *     file, a printer, etc.
	 *****/
	private class FPExportModel extends AbstractExportModel
	{
		/**
		 * Supplies export rows from the paging model, one FinesPaidSQLRec per row, in the formats
		 * that AbstractExportModel asks for.
		 */
		private MilFinesPaidPagingTableModel m_tableModel;

		protected FPExportModel(MilFinesPaidPagingTableModel tm)
		{
			// No table is passed to the base class; every row comes from the paging model kept
			// here.
			super(null);
			m_tableModel = tm;
		}

		/***** isOutputMethodSupported is used to determine the supported output
		 *     methods for this table
		 *****/
		public boolean isOutputMethodSupported(String sToken)
		{
			// The supported methods are listed as one pipe-separated string that
			// checkSupportedMethod tests the token against.
			String sSupported = "Excel|PrintFile|CSVFile|TabbedFile";
			return checkSupportedMethod(sSupported, sToken);
		}

		/***** getTempFilename returns the base name of the exported file
		 *****/
		public String getTempFilename()
		{
			return "finespaid";
		}

		/***** getNumberOfTitleRows is used to get the number of rows that the
		 *     array/file will treat as titles
		 *****/
		protected int getNumberOfTitleRows()
		{
			// Two title rows, matching the "Fines Paid" line and the blank line that both export
			// tasks write before the headings.
			return 2;
		}

		/***** getStringOfExportNames is used to get the column names (separated
		 *     by the delimiters) of the array input. Used with CSV and Tabbed
		 *     Text File
		 *****/
		private String getStringOfExportNames(String delim)
		{
			// Headings are fetched through row 0, so at least one row must exist; the export
			// action is only enabled when the model has rows.
			FinesPaidSQLRec hpRec = (FinesPaidSQLRec) FPExportModel.this.m_tableModel.getRowAt(0);
			return hpRec.getStringOfExportNames(delim);
		}

		/***** getStringOfAllExports is used to get each row's data for the column
		 *     names (separated by the delimiters) of the array input. Used with
		 *     CSV and Tabbed Text File
		 *****/
		private String getStringOfAllExports(String delim, int row)
		{
			FinesPaidSQLRec hpRec = (FinesPaidSQLRec) FPExportModel.this.m_tableModel.getRowAt(row);
			return hpRec.getStringOfAllExports(delim);
		}

		/***** getVectorOfExportNames is used to get the column names of the
		 *     array input. Used with Print and Excel
		 *****/
		private Vector getVectorOfExportNames()
		{
			FinesPaidSQLRec hpRec = (FinesPaidSQLRec) FPExportModel.this.m_tableModel.getRowAt(0);
			return hpRec.getVectorOfExportNames();
		}

		/***** getVectorOfAllExports is used to get each row's data for the column
		 *     names of the array input. Used with Print and Excel
		 *****/
		private Vector getVectorOfAllExports(int row)
		{
			FinesPaidSQLRec hpRec = (FinesPaidSQLRec) FPExportModel.this.m_tableModel.getRowAt(row);
			return hpRec.getVectorOfAllExports();
		}

		/***** getDelimitedOutput is used to retrieve the formatted array of the
		 *     table, a vector of vectors for the print and Excel outputmethods,
		 *     and a delimited output for the CSV and Tabbed Text File. In here,
		 *     m_Table's paging model's rows will be walked through to get data
		 *     for each row.
		 *****/
		protected Vector getDelimitedOutput(Frame frame, boolean bVecOfV, String sDelimiter, String sTitle)
		{
			// The parameters are copied into final locals for the anonymous tasks. The row count
			// is the model's real size, not the loaded page, so every matching row is exported.
			final String mi_sDelimiter = sDelimiter;
			final boolean mi_bVecOfV = bVecOfV;
			final int mi_numRows = FPExportModel.this.m_tableModel.getRealSize();
			final JLabel mi_JLabel = computil.getJLabel(sTitle);
			final Vector v = new Vector();

			// The vector-of-vectors task, used for print and Excel, writes a title row, a blank
			// row, the headings, and then one vector per row, raising the progress by one for
			// each; 3 rows give 6 entries.
			ProgressDialog.Task v_task = new ProgressDialog.Task()
			{
				public int getMaximumValue() {return(mi_numRows);}
				public Component getComponent() {return(mi_JLabel);}
				public void doTask()
				{
					Vector u = new Vector();
					u.add("Fines Paid");
					v.add(u);
					u = new Vector();
					u.add("");
					v.add(u);
					v.add( getVectorOfExportNames() );

					for (int i=0; i<mi_numRows; i++)
					{
						v.add( getVectorOfAllExports(i) );
						incrementValue(1);
					}
				}
			};

			// The delimited task, used for CSV and tabbed text, writes the same sequence as plain
			// strings joined with the chosen delimiter.
			ProgressDialog.Task d_task = new ProgressDialog.Task()
			{
				public int getMaximumValue() {return(mi_numRows);}
				public Component getComponent() {return(mi_JLabel);}
				public void doTask()
				{
					v.add("Fines Paid");
					v.add("");
					v.add( getStringOfExportNames(mi_sDelimiter) );

					for (int i=0; i<mi_numRows; i++)
					{
						v.add( getStringOfAllExports(mi_sDelimiter,i) );
						incrementValue(1);
					}
				}
			};

			// Only one of the two tasks is set on the progress dialog, depending on bVecOfV; the
			// method returns the shared vector that task fills.
			ProgressDialog d = new ProgressDialog(frame, m_String.getString("Assembling output file ... "), false);
			if (mi_bVecOfV)
				d.setTask(v_task);
			else
				d.setTask(d_task);
	  		d.setSize(400,80);
			d.getValue();
			d = null;

			return(v);
		}
	}     // end AbstractExport inner class

	// =============================================================================
	// The components of the summary panel.  This class was needed to change the
	// default label's background to white.
	private static class SummaryJLabel extends JLabel
	{
		private final ViewFinesPaidPanel owner;

		public SummaryJLabel(ViewFinesPaidPanel owner)
		{
			this.owner = owner;
			// A JLabel is not opaque by default, so without setOpaque(true) the white background
			// would not be painted.
			setOpaque( true );
			setBackground( Color.white );
			setHorizontalAlignment( SwingConstants.RIGHT );
		}

		public SummaryJLabel(ViewFinesPaidPanel owner, String s)
		{
			super(s);
			this.owner = owner;
			setOpaque( true );
			setBackground( Color.white );
			setHorizontalAlignment( SwingConstants.RIGHT );
		}
	}
}
