package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.circ.LocationPanel;
import com.taltalix.collectionagency.CollectionAgencyManager;
import com.taltalix.connect.money;
import com.taltalix.fine.FineManager;
import com.taltalix.fine.FinesPaid;
import com.taltalix.fine.FinesPaidLimitCriteria;
import com.taltalix.fine.FinesPaidSort;
import com.taltalix.fine.FinesPaidSummary;
import com.taltalix.fine.stub.FinesPaidLimitCriteriaStub;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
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
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
 * ViewFinesPaidDsPanel contains components to display the parameters panel, summary panel, and
 * search results table.
 * 
 */
public class ViewFinesPaidDsPanel extends iiipanel implements ActionListener, ChangeListener,
		enableable, TableModelListener, ListSelectionListener, tablecontainer, milprintable,
		MouseListener, PopupMenuListener, KeyListener, popuplistener {

	private static final long serialVersionUID = 1L;
	private static milstring m_String = milstring.getInstance();

	private JPanel m_ParamPanel, m_SummaryPanel;
	private JLabel m_SummaryTitle;
	private SummaryJLabel m_SummaryOverdueAmt, m_SummaryReplacementAmt, m_SummaryManualAmt,
			m_SummaryTotalAmt, m_SummaryWaivedAmt;
	private money m_OverdueAmt, m_ReplacementAmt, m_ManualAmt, m_TotalAmt, m_WaivedAmt;
	private JButton m_ViewReportBtn, m_ReinstateBtn;

	private LocationPanel m_LocationPanel;
	private String m_sCurrentPortlocaName;
	private String m_sWhereLocsInPortloca;
	private boolean m_bCurrentPortlocaIsInvalidType;

	private iiinumberfield m_StatGroupFld = null;
	private iiitextfield m_InitialsFld = null;
	private AnyDatefield m_StartingDateFld = null;
	private AnyDatefield m_EndingDateFld = null;
	private String m_sBeginDate, m_sEndDate, m_sLocation;

	private int m_nTableCnt = 0;
	private Calendar m_Today;
	private BasicTable m_Table;
	private iiipagingtablemodel m_TableModel;
	private DelayedScrollPane m_ScrollPane;
	private boolean m_bPacked = false;
	private ViewFinesPaidUtil vFPUtil;
	private JPanel m_bottomPanel;

	private iiiaction m_PrintActn, m_ClearActn,  m_ExportActn, m_PurgeActn,
			m_DetailActn;
	protected iiipopupmenu m_PopupMenu;
	private iiimenuitem m_PrintTableMenuItem;
	private iiidialog m_DetailDlg = null;
	private Vector<String> DetailLabs = null;
	private Vector<String> DetailData = null;
	private PaymentTypeList m_PaymentTypes = PaymentTypeList.getInstance();
	private static final String DETAIL_QUIT_ACTION = "DETAIL_QUIT";
	private static final String DETAIL_PRINT_ACTION = "DETAIL_PRINT";
	private static final String DETAIL_REINSTATE_ACTION = "DETAIL_REINSTATE";
	private LocalFinesPaidRec m_hpRec = null;

	private FineManager m_fineManager;
	private CollectionAgencyManager m_collectionAgencyManager = null;

	/**
	 * Constructor.
	 */
	public ViewFinesPaidDsPanel ()
	{
		super(new BorderLayout());
		m_sPanelName = "FinesPaidPanel";
		m_fineManager = user.getFineManager();
		// The collection agency manager is fetched only with has_milcollect on and a system_style
		// of sierra. An unset system_style counts as sierra, and otherwise the manager stays null.
		if (EOFactory.getEOBoolean("has_milcollect", false) &&
				EOFactory.getEOString("system_style", "sierra").equals("sierra"))
					m_collectionAgencyManager = user.getCollectionAgencyManager();
		vFPUtil = new ViewFinesPaidUtil();
	} // constructor

	/**
	 * popupMenuCanceled (PopupMenuListener implementation).
	 * 
	 * @param e PopupMenuEvent
	 */
	public void popupMenuCanceled (PopupMenuEvent e) {}

	/**
	 * popupMenuWillBecomeInvisible (PopupMenuListener implementation).
	 * 
	 * @param e PopupMenuEvent
	 */
	public void popupMenuWillBecomeInvisible (PopupMenuEvent e) {}

	/**
	 * popupMenuWillBecomeVisible (PopupMenuListener implementation).
	 * 
	 * @param e PopupMenuEvent
	 */
	public void popupMenuWillBecomeVisible (PopupMenuEvent e) {}

	/**
	 * Sets enable/disable state of toolbar buttons based on the table state. If the table is
	 * empty, the clear, export and purge actions are disabled, otherwise they are enabled. Print is
	 * always enabled.
	 */
	private void enableToolbarActions () {
		m_PrintActn.setEnabled(true);
		m_ClearActn.setEnabled(m_TableModel.getRowCount() != 0);
		m_ExportActn.setEnabled(m_TableModel.getRowCount() != 0);
		m_PurgeActn.setEnabled(m_TableModel.getRowCount() != 0);
		// View Detail needs a selected row that is still inside the table, since rows can drop out
		// after a clear or a reinstate.
		m_DetailActn.setEnabled((m_Table.getSelectedRow() >= 0)
				&& (m_Table.getSelectedRow() < m_Table.getRowCount()));
	} // enableToolbarActions

	/**
	 * Loads action buttons for detail view.
	 * 
	 * @return JPanel contains the buttons
	 */
	private JPanel loadDetailToolbar () {
		JPanel p = new JPanel();
		JButton detailQuit, detailPrint;
		JPanel buttonPanel;

		// The Reinstate button exists only when reinstate_fines is on. The grid then has three
		// slots instead of two.
		if (EOFactory.getEOBoolean("reinstate_fines", false)) {
			GridLayout gl = new GridLayout(1, 3);
			gl.setHgap(5);
			buttonPanel = new JPanel(gl);
			m_ReinstateBtn = computil.getJButton("&Reinstate Fine");
			m_ReinstateBtn.addActionListener(this);
			m_ReinstateBtn.setActionCommand(DETAIL_REINSTATE_ACTION);
			RecordID recID = new RecordID(RecordType.PATRON, m_hpRec.getPatronNumber());
			CheckBusyAction.Result result = milstdprotocol.checkBusyRecord(recID, false, false);

			// Reinstate is offered only for a record that is not deleted and a patron record that
			// is not busy. Manual Charge, Rental Adjustment and Notice charges and Adjustment
			// payments are excluded. These are compared against the display names held in the
			// record. m_hpRec must already be set, which viewDetail does before building this
			// toolbar.
			if (!m_hpRec.getRecordStatus().equals("deleted")
					&& result.isBusy() == false) {
				m_ReinstateBtn.setEnabled(
					(!m_hpRec.getChargeType().equals("Manual Charge"))
					&& (!m_hpRec.getChargeType().equals("Rental Adjustment"))
					&& (!m_hpRec.getChargeType().equals("Notice"))
					&& (!m_hpRec.getPaymentStatus().equals("Adjustment"))
				);
			}
			else
				m_ReinstateBtn.setEnabled(false);
			buttonPanel.add(m_ReinstateBtn);
		}
		else {
			GridLayout gl = new GridLayout(1, 2);
			gl.setHgap(5);
			buttonPanel = new JPanel(gl);
		}

//		Print button.
		detailPrint = computil.getJButton("&Print");
		detailPrint.setToolTipText("Print (Receipt Printer)");
		detailPrint.addActionListener(this);
		detailPrint.setActionCommand(DETAIL_PRINT_ACTION);
		buttonPanel.add(detailPrint);

		detailQuit = computil.getJButton("&Close");
		detailQuit.addActionListener(this);
		detailQuit.setActionCommand(DETAIL_QUIT_ACTION);
		buttonPanel.add(detailQuit);

		p.add(buttonPanel);

		return p;
	} // loadDetailToolbar

	/**
	 * Loads the detailed fields panel.
	 * 
	 * @param hpRec currently selected paid fine record
	 * @return JPanel contains detailed fields of selected fine
	 */
	public JPanel loadDetailFields (LocalFinesPaidRec hpRec) {

		JPanel p = new JPanel(new GridBagLayout());
		// DetailLabs and DetailData are parallel lists: every label added here must be followed by
		// exactly one data value, in the same order. printDetailFine pairs them by index.
		DetailLabs = new Vector<String>();
		DetailData = new Vector<String>();

		iiigbc labelgbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 12, 2, 0), 0,
				0);
		iiigbc datagbc = new iiigbc(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 12, 2, 12), 0, 0);

		JPanel info = new JPanel(new GridBagLayout());
		info.setBorder(BorderFactory.createTitledBorder(m_String.getString("Detail")));

		DetailLabs.addElement(m_String.getString("Invoice") + ":");
		info.add(new JLabel(m_String.getString("Invoice") + ":"), labelgbc);
		String sValue = hpRec.getInvoiceNumber();
		// The previous invoice is appended only when it parses to a number above zero. It must be
		// numeric text. A record built from FinesPaid always holds Integer.toString output here.
		if (hpRec.getOldInvoice() != null &&
				Integer.parseInt(hpRec.getOldInvoice()) > 0) {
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
		info.add(new JLabel(m_String.getString("Call Number") + ":"), labelgbc);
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

		// The label reads Title for automatically created fines and Description otherwise. The
		// value is the same description field either way.
		String sMode = hpRec.getFineCreationMode();
		if (sMode.equals("Automatic")) {
			DetailLabs.addElement(m_String.getString("Title") + ":");
			info.add(new JLabel(m_String.getString("Title") + ":"), labelgbc);
		}
		else {
			DetailLabs.addElement(m_String.getString("Description") + ":");
			info.add(new JLabel(m_String.getString("Description") + ":"), labelgbc);
		}
		sValue = hpRec.getDescription();
		JTextArea t = new JTextArea();
		t.setEditable(false);
		t.setLineWrap(true);
		t.setWrapStyleWord(true);
		t.setBackground(fineData.getBackground());
		t.setText(sValue);
		info.add(t, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Charge Location") + ":");
		info.add(new JLabel(m_String.getString("Charge Location") + ":"), labelgbc);
		sValue = hpRec.getChargeLoc();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Statistics Group") + ":");
		info.add(new JLabel(m_String.getString("Statistics Group") + ":"), labelgbc);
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

		DetailLabs.addElement(m_String.getString("Date Fine Assessed") + ":");
		info.add(new JLabel(m_String.getString("Date Fine Assessed") + ":"), labelgbc);
		sValue = hpRec.getAssessedDate();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Paid Date") + ":");
		info.add(new JLabel(m_String.getString("Paid Date") + ":"), labelgbc);
		sValue = hpRec.getDatePaid();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Payment Status") + ":");
		info.add(new JLabel(m_String.getString("Payment Status") + ":"), labelgbc);
		sValue = hpRec.getPaymentStatus();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		if (EOFactory.getEOBoolean("dp2_add2finespaid", false) &&
				EOFactory.getEOBoolean("payment_data", false)) {
			DetailLabs.addElement(m_String.getString("Payment Type") + ":");
			info.add(new JLabel(m_String.getString("Payment Type") + ":"), labelgbc);
			sValue = hpRec.getPaymentType();
			// Payment type "e" is shown as Ecommerce. Every other code, including null, goes
			// through the payment type list lookup. Both this row and the note row appear only
			// when both dp2_add2finespaid and payment_data are on.
			if (sValue != null && sValue.equals("e"))
				sValue = "Ecommerce";
			else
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
			m_PayNote.setBackground(this.getBackground());
			info.add(m_PayNote, datagbc);
			DetailData.addElement(sValue);
		}

		DetailLabs.addElement(m_String.getString("Login") + ":");
		info.add(new JLabel(m_String.getString("Login") + ":"), labelgbc);
		sValue = hpRec.getInitials();
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		// A blank filler row with vertical weight 1 takes up the spare height so the detail rows
		// stay packed at the top.
		labelgbc.weighty = 1.0;
		info.add(new JLabel(" "), labelgbc);

		JPanel payments = new JPanel(new GridBagLayout());
		payments.setBorder(BorderFactory.createTitledBorder(m_String.getString("Balance")));
		labelgbc.weighty = 0.0;
		// labelgbc and datagbc are shared and changed in place. The weighty reset and the EAST
		// anchor apply to every row of the Balance panel added after this point.
		datagbc.anchor = GridBagConstraints.EAST;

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

		// A non-zero sales tax rate relabels the processing fee as GST. The printed label follows
		// the same choice.
		double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
		String pf = "Processing Fee";
		if (salesTaxRate != 0.0)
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

		JLabel sumLabel = new JLabel("");
		payments.add(sumLabel, labelgbc);
		sumLabel = new JLabel("_________");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(sumLabel, datagbc);

		DetailLabs.addElement(m_String.getString("Total:"));
		payments.add(new JLabel(m_String.getString("Total:")), labelgbc);
		sValue = hpRec.getTotalAmount();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Previous Paid Amount") + ":");
		payments.add(new JLabel(m_String.getString("Previous Paid Amount") + ":"), labelgbc);
		sValue = hpRec.getLastPaidAmount();
		fineData = new iiitextfield(10);
		// Paid amounts are shown with a leading minus to read as deductions in the balance column.
		// DetailData keeps them unsigned, so the printed detail has no sign.
		fineData.setText("-" + sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Amount Paid Now") + ":");
		payments.add(new JLabel(m_String.getString("Amount Paid Now") + ":"), labelgbc);
		sValue = hpRec.getAmountPaidNow();
		fineData = new iiitextfield(10);
		fineData.setText("-" + sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);

		Dimension d = fineData.getPreferredSize();
		// A minimum width of 100 pixels for this field keeps the right-aligned amount column from
		// collapsing when the dialog is narrow.
		d.width = 100;
		fineData.setMinimumSize(d);

		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		sumLabel = new JLabel("");
		payments.add(sumLabel, labelgbc);
		sumLabel = new JLabel("=========");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(sumLabel, datagbc);

		DetailLabs.addElement(m_String.getString("Amount Due") + ":");
		payments.add(new JLabel(m_String.getString("Amount Due") + ":"), labelgbc);
		sValue = hpRec.getAmountDue();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		labelgbc.weighty = 1.0;
		payments.add(new JLabel(" "), labelgbc);

		p.add(info,
				new iiigbc(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));
		p.add(
				payments,
				new iiigbc(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));
		// empty panel to "take up space"
		p.add(
				new JLabel(" "),
				new iiigbc(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH));
		return p;
	} // loadDetailFields

	/**
	 * Given a record index, create a detail view panel displaying the record.
	 * 
	 * @param row Record index to be shown in detail view mode.
	 */
	private void viewDetail (int row) {
		if (row < 0)
			return;

		m_hpRec = (LocalFinesPaidRec) m_TableModel.getRowAt(row);

		milcircmainpanel App = (milcircmainpanel) getMainPanel();
		iiipanel p = new iiipanel();
		p.setLayout(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		p.add(
				loadDetailToolbar(), // Action buttons (Print/Reinstate/Quit)
				new iiigbc(0, 2, 10, 1));
		JLabel label = new JLabel(m_hpRec.getPatronPaymentLabel());
		p.add(label, new iiigbc(0, 0));

		// Now some details.
		p.add(
				loadDetailFields(m_hpRec), // Detail panel
				new iiigbc(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(10, 0, 10, 0), 0, 0));

		// The dialog is built once and then reused by swapping its work panel. The Close action
		// disposes it and sets it to null, so the next detail view builds a new one.
		if (m_DetailDlg == null)
			m_DetailDlg = new iiidialog(p, getTopLevelFrame(), m_String
					.getString("Paid Fine Detail"), true);
		else
			m_DetailDlg.setWorkPanel(p);
		m_DetailDlg.setBounds(App.m_Frame.getBounds());
		Dimension d = p.getPreferredSize();
		// setBounds copies the main frame's position, and setSize then replaces its size. The
		// width is the preferred width plus 24 for the 12-pixel borders. The height is the
		// preferred height plus 50, capped at 550.
		m_DetailDlg.setSize(d.width + 24, Math.min(d.height + 50, 550));
		m_DetailDlg.show();
	} // viewDetail

	/**
	 * MouseListener implementation.  Double click results in detail view.
	 * 
	 * @param e mouse event
	 */
	public void mouseClicked (MouseEvent e) {
		if (e.getClickCount() > 1) {
			// Show a detail
			viewDetail(m_Table.getSelectedRow());
		}
	} // mouseClicked

	/**
	 * MouseListener implementation.  
	 * 
	 * @param e mouse event
	 */
	public void mousePressed (MouseEvent e) {
		if (e.getSource() == m_Table) {
			// In AWT a right button press carries META_MASK. The row under the pointer is selected
			// first so the popup and View Detail act on that row.
			if ((e.getModifiers() & InputEvent.META_MASK) != 0) {
				int row = m_Table.rowAtPoint(e.getPoint());
				if (row > -1) {
					m_Table.setRowSelectionInterval(row, row);
				}
			}
		}
	} // mousePressed

	/**
	 * MouseListener implementation (unused).
	 */
	public void mouseEntered (MouseEvent e) {}

	/**
	 * MouseListener implementation (unused).
	 */
	public void mouseExited (MouseEvent e) {}

	/**
	 * MouseListener implementation (unused).
	 */
	public void mouseReleased (MouseEvent e) {}

	/**
	 * KeyListener implementation.  When 'tab' is pressed we move to the starting date field
	 * of the limit display by panel's date entry. 
	 */
	public void keyTyped (KeyEvent e) {
		if (e.getKeyChar() == '\t') {
			// User pressed tab to move down list of headings, which is probably at the right
			// or bottom of the panel. We want to put focus in the leftmost, uppermost
			// component of this panel.
			m_StartingDateFld.asComponent().requestFocus();
		}
	} // keyTyped

	/**
	 * KeyListener implementation (unused).
	 */
	public void keyPressed (KeyEvent e) {}

	/**
	 * KeyListener implementation (unused).
	 */
	public void keyReleased (KeyEvent e) {}

	/**
	 * TableModelListener implementation.  When table is updated, so is toolbar buttons.
	 */
	public void tableChanged (TableModelEvent e) {
		enableToolbarActions();
	} // tableChanged

	/**
	 * Clear the table's selection, empty the table, and invalidate, validate and repaint the
	 * bottom panel.
	 */
	private void doClearTable () {
		// The listener is detached while the selection is cleared, so valueChanged does not
		// recompute the toolbar state partway through the reset.
		m_Table.getSelectionModel().removeListSelectionListener(this);
		m_Table.clearSelection();
		m_Table.getSelectionModel().addListSelectionListener(this);
		MilFinesPaidPagingTableModel tableModel = (MilFinesPaidPagingTableModel) m_Table.getModel();
		tableModel.resetPages();
		m_Table.removeAll();
		enableToolbarActions();
		// Zero makes getExpectedSize ask the server for a new count on the next load.
		m_nTableCnt = 0;
		m_ScrollPane.getViewport().setViewPosition(new Point(0, 0));
		statusbar.getStatusBar(this).setMessageTray(null);
		m_bottomPanel.invalidate();
		m_bottomPanel.validate();
		m_bottomPanel.repaint();
	} // doClearTable

	/**
	 * Creates the parameters panel (Limit Display By) if it isn't already initialized.
	 *                
	 * @return JPanel - panel to be used as the parameters panel
	 */
	private JPanel getParametersPanel () {
		if (m_ParamPanel == null) {
			// Location panel.
			portloca portLoca = new portloca(milcircmainpanel.getMilcircProto());
			m_sCurrentPortlocaName = portLoca.getDesc();
			m_bCurrentPortlocaIsInvalidType = portLoca.getListType().equals("i");
			m_LocationPanel = new LocationPanel(m_sCurrentPortlocaName, 0);
			m_LocationPanel.setBorderText("Owning Location");
			m_LocationPanel.pack();
			// Location codes are joined with commas and no spaces, for example "a,b,c".
			// getFinesPaidLimitCriteria splits on the same comma.
			StringBuffer sb = new StringBuffer(512);
			Vector<?> v = portLoca.getList();
			int nSize = v.size();
			for (int i = 0; i < nSize; i++) {
				sb.append(v.get(i).toString());
				if ((i + 1) < nSize)
					sb.append(',');
			}
			m_sWhereLocsInPortloca = sb.toString();

			// Starting date text field.
			Date firstDatePaid = m_fineManager.getFinesPaidFirstDatePaid();
			// The starting date defaults to the earliest paid date on record, so the first search
			// covers all payments. It falls back to the server date when there are none.
			m_StartingDateFld = datefield.getInstance();
			if (firstDatePaid != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(firstDatePaid);
				m_StartingDateFld.setDate(c);
			}
			else
				m_StartingDateFld.setDate(datefield.getDateFromServer());
			m_StartingDateFld.addChangeListener(this);
			JLabel startingDateLabel = computil.getJLabelFor("Date Paid Between", m_StartingDateFld
					.asComponent());

			// Ending date text field.
			m_EndingDateFld = datefield.getInstance();
			m_EndingDateFld.setDate(datefield.getDateFromServer());
			m_EndingDateFld.addChangeListener(this);
			JLabel endingDateLabel = computil.getJLabelFor("and", m_EndingDateFld.asComponent());

			// Create date panel.
			JPanel datePanel = new JPanel(new GridBagLayout());

			iiigbc startLabelgbc = new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			datePanel.add(startingDateLabel, startLabelgbc);

			iiigbc startFldgbc = new iiigbc(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 50, 0);
			datePanel.add(m_StartingDateFld.asComponent(), startFldgbc);

			iiigbc endLabelgbc = new iiigbc(2, 0, GridBagConstraints.RELATIVE, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
					0);
			datePanel.add(endingDateLabel, endLabelgbc);

			iiigbc endFldgbc = new iiigbc(3, 0, GridBagConstraints.REMAINDER, 1, 1.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
					50, 0);
			datePanel.add(m_EndingDateFld.asComponent(), endFldgbc);

			// The statistics group accepts numbers up to 9999. Login text is limited to 12
			// characters.
			m_StatGroupFld = new iiinumberfield(true, 9999L);
			JLabel statGroupLabel = computil.getJLabelFor("Statistics Group", m_StatGroupFld);
			JPanel statGroupPanel = new JPanel(new GridLayout(1, 3));
			statGroupPanel.add(statGroupLabel);
			statGroupPanel.add(m_StatGroupFld);
			statGroupPanel.add(new JLabel(""));

			m_InitialsFld = new iiitextfield();
			JLabel initialsLabel = computil.getJLabelFor("Login", m_InitialsFld);
			m_InitialsFld.setMaxLength(12);
			JPanel initialsPanel = new JPanel(new GridLayout(1, 3));
			initialsPanel.add(initialsLabel);
			initialsPanel.add(m_InitialsFld);
			initialsPanel.add(new JLabel(""));

			GridLayout gl = new GridLayout(3, 1);
			gl.setVgap(5);
			JPanel limitPanel = new JPanel(gl);

			limitPanel.add(datePanel);
			limitPanel.add(statGroupPanel);
			limitPanel.add(initialsPanel);
			limitPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder(m_String.getString("Limit Display By")), BorderFactory
					.createEmptyBorder(5, 5, 5, 5)));

			// Display Fines Paid button
			m_ViewReportBtn = computil.getJButton("View Fines Paid", 2.0);
			m_ViewReportBtn.addActionListener(this);

			JPanel topPanel = new JPanel(new GridLayout(1, 2));
			topPanel.add(limitPanel);
			topPanel.add(m_LocationPanel);

			m_ParamPanel = new JPanel(new GridBagLayout());
			m_ParamPanel.add(topPanel, new iiigbc(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH));
			m_ParamPanel.add(m_ViewReportBtn, new iiigbc(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
					0));
		}

		return m_ParamPanel;
	} // getParametersPanel

	/**
	 * Clear limiting form data
	 */
	public void clearParametersPanel() {
		m_StatGroupFld.setText("");
		m_InitialsFld.setText("");
	} // clearParametersPanel

	/**
	 * Creates the summary panel.  This panel displays the receipt totals for the selected
	 * date range.
	 * 
	 * @return JPanel - panel to be used as the summary panel
	 */
	private JPanel getSummaryPanel () {
		if (m_SummaryPanel == null) {
			m_SummaryOverdueAmt = new SummaryJLabel();
			m_SummaryReplacementAmt = new SummaryJLabel();
			m_SummaryManualAmt = new SummaryJLabel();
			m_SummaryTotalAmt = new SummaryJLabel();
			m_SummaryWaivedAmt = new SummaryJLabel();
			m_SummaryTitle = new JLabel();

			JLabel overdue = new JLabel(m_String.getString("Overdue Paid"));
			JLabel replacement = new JLabel(m_String.getString("Replacement Paid"));
			JLabel manual = new JLabel(m_String.getString("Manual Paid"));
			JLabel total = new JLabel(m_String.getString("Total Paid"));
			JLabel waived = new JLabel(m_String.getString("Total Waived"));

			m_SummaryPanel = new JPanel(new GridBagLayout());
			m_SummaryPanel.setBackground(Color.white);
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.0;
			c.weighty = 1.0;
			c.insets.top = 5;

			m_SummaryTitle.setHorizontalAlignment(JLabel.CENTER);
			m_SummaryPanel.add(m_SummaryTitle, c);

			c.gridwidth = 1;
			c.insets.right = 10;
			m_SummaryPanel.add(overdue, c);
			c.insets.right = 50;
			m_SummaryPanel.add(m_SummaryOverdueAmt, c);

			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.right = 10;
			m_SummaryPanel.add(total, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.right = 0;
			m_SummaryPanel.add(m_SummaryTotalAmt, c);

			c.gridwidth = 1;
			c.insets.right = 10;
			m_SummaryPanel.add(replacement, c);
			c.insets.right = 50;
			m_SummaryPanel.add(m_SummaryReplacementAmt, c);

			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.right = 10;
			m_SummaryPanel.add(waived, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.right = 0;
			m_SummaryPanel.add(m_SummaryWaivedAmt, c);

			c.gridwidth = 1;
			c.insets.right = 10;
			m_SummaryPanel.add(manual, c);
			c.insets.right = 50;
			m_SummaryPanel.add(m_SummaryManualAmt, c);
			
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.right = 10;
			JLabel placeHolderLabel = new JLabel();
			m_SummaryPanel.add(placeHolderLabel, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.right = 0;
			JLabel placeHolderData = new JLabel();
			m_SummaryPanel.add(placeHolderData, c);
		}

		return m_SummaryPanel;
	} // getSummaryPanel

	/**
	 * Clear summary panel.
	 */
	public void clearSummaryPanel() {
		m_SummaryTitle.setText("");
		m_SummaryOverdueAmt.setText("");
		m_SummaryReplacementAmt.setText("");
		m_SummaryManualAmt.setText("");
		m_SummaryTotalAmt.setText("");
		m_SummaryWaivedAmt.setText("");
	} // clearSummaryPanel

	/**
	 * Load the summary panel with the totals associated with the current date range.
	 */
	private void loadSummaryPanel () {
		FinesPaidLimitCriteria criteria = vFPUtil.getFinesPaidLimitCriteria();
		FinesPaidSummary summary = m_fineManager.getFinesPaidSummary(criteria);
		BigDecimal overduepaid = summary.getOverduePaidAmt();
		BigDecimal replacementpaid = summary.getReplacementPaidAmt();
		BigDecimal manualpaid = summary.getManualPaidAmt();
		BigDecimal totalwaived = summary.getTotalWaivedAmt();
		// Total paid is the sum of the three paid categories and excludes waived amounts. For
		// example, 12.50 overdue plus 30.00 replacement plus 2.25 manual gives 44.75.
		BigDecimal totalpaid = overduepaid.add(replacementpaid.add(manualpaid));

		// These amounts are assigned only here. addPrintData reads them, so a report is printed
		// only after a search has loaded the summary.
		m_OverdueAmt = new money(overduepaid);
		m_ReplacementAmt = new money(replacementpaid);
		m_ManualAmt = new money(manualpaid);
		m_TotalAmt = new money(totalpaid);
		m_WaivedAmt = new money(totalwaived);

		m_SummaryTitle.setText(m_String.getString("Receipts for") + " "
				+ datefield.calendarToFmtString(m_StartingDateFld.getDate()) + " "
				+ m_String.getString("to") + " "
				+ datefield.calendarToFmtString(m_EndingDateFld.getDate()));

		m_SummaryOverdueAmt.setText(m_OverdueAmt.toString());
		m_SummaryReplacementAmt.setText(m_ReplacementAmt.toString());
		m_SummaryManualAmt.setText(m_ManualAmt.toString());
		m_SummaryTotalAmt.setText(m_TotalAmt.toString());
		m_SummaryWaivedAmt.setText(m_WaivedAmt.toString());
	} // loadSummaryPanel

	/**
	 * Initialize the report table.
	 */
	private void setupReportTable () {
		m_Table = new BasicTable(new MilFinesPaidPagingTableModel());
		m_TableModel = (iiipagingtablemodel) m_Table.getModel();

		m_TableModel.addTableModelListener(this);
		m_Table.addMouseListener(this);
		m_Table.addKeyListener(this);
		m_Table.setDefaultRenderer(java.lang.Number.class, new NumberRenderer());
		m_Table.getSelectionModel().addListSelectionListener(this);
		m_Table.setCellSelectionEnabled(true);
		m_Table.setColumnSelectionAllowed(false);
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_Table.setSelectionBackground(this.getBackground());
		m_Table.setRowHeightResizable(false);
	} // setupReportTable

	/**
	 * Sets up the entire panel; Call this after adding object to container.
	 */
	public void pack () {
		// pack runs once. Later calls return so the components and listeners are not added a
		// second time.
		if (m_bPacked)
			return;

		m_bPacked = true;
		// The table must exist before the scroll pane and the popup menu, which both attach to
		// m_Table.
		setupReportTable();

		// Limit display by panel.
		add(getParametersPanel(), BorderLayout.NORTH);

		m_bottomPanel = new JPanel(new BorderLayout());

		// Scroller pane panel.
		m_ScrollPane = new DelayedScrollPane();
		m_ScrollPane.setViewportView(m_Table);
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
            m_ScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener(){
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    }
            });
        }
		m_bottomPanel.add(m_ScrollPane, BorderLayout.CENTER);

		// Splitpane for the summary and results panel.
		iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, false,
				getSummaryPanel(), m_bottomPanel);
		splitPane.setOneTouchExpandable(false);
		// The summary pane gets 10% of any extra height and the results table gets the rest.
		splitPane.setResizeWeight(0.1);
		add(splitPane, BorderLayout.CENTER);
		splitPane.resetToPreferredSizes();

		initializePopupMenu();
	} // pack

	/**
	 * Exports table data to an external file.
	 */
	public void doExport () {
		String sTitle = m_String.getString("Select an export method");
		MilFinesPaidPagingTableModel tableModel =
				(MilFinesPaidPagingTableModel) m_Table.getModel();
		AbstractExportModel model = new FPExportModel(tableModel);
		ExportDialog ed = new ExportDialog(new com.taltalix.resources.MessageKey(sTitle), model);
		ed.showDialog(this);
	} // doExport

	/**
	 * Clears database of entries specified via Limit Display By parameters.
	 */
	public void doPurge () {
		// deleteFinesPaidData returns false only when the user cancels. On OK it has already
		// deleted the rows, reloaded the table and refreshed the summary.
		if (vFPUtil.deleteFinesPaidData(this)) {
			return;
		}
		else {
			milmsgbox msgbox =
					new milmsgbox(m_String.getString("Operation Canceled"), milmsgbox.PLAIN_DIALOG);
			msgbox.addOptButton("&OK");
			msgbox.addMessage(m_String.getString("No entries were cleared."));
			msgbox.showDialog(this);
		}
	} // doPurge

	/**
	 * Sets up the toolbar actions.
	 * 
	 * @param actionMgr iiiactionmanager
	 */
	public void setupActions (final iiiactionmanager actionMgr) {
		if (m_PurgeActn == null) {
			m_PurgeActn = new iiiaction("DeleteRecord", "C&lear Database", "Clear Database",
					"Clear Database", "clear.png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent e) {
					boolean purgeOk = true;
					user theUser = user.getCurrentUser();
					// The purge runs only if the user already holds authorization 313 or
					// getAuthorization returns non-null. A null result drops the request without a
					// message.
					if (!theUser.hasAuthorization(313)) {
						if (theUser.getAuthorization(313, m_bottomPanel) == null)
							purgeOk = false;
					}
					if (purgeOk) {
						doPurge();
					}
				}
			};
		}
		actionMgr.add("&Tools", m_PurgeActn, true);
		m_PurgeActn.setEnabled(false);

		if (m_DetailActn == null) {
			m_DetailActn = new iiiaction("ViewMode", "V&iew Detail", "View Detail", "View Detail",
					"view_detail.png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent e) {
					viewDetail(m_Table.getSelectedRow());
				}
			};
		}

		actionMgr.add("&Tools", m_DetailActn, true);
		m_DetailActn.setEnabled(false);

		if (m_ExportActn == null) {
			m_ExportActn = new iiiaction("ExportRecord", "E&xport", "Export", "Export",
					"export.png") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent e) {
					doExport();
				}
			};
		}
		actionMgr.add("&Tools", m_ExportActn, true);
		m_ExportActn.setEnabled(false);

		if (m_PrintActn == null) {
			m_PrintActn = new iiiaction("PrintTable", "&Print Report (Standard Printer)", 
					"Print", "Print Report (Standard Printer)", "print.png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent e) {
					doPrint();
				}
			};
			m_PrintActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_P,
					InputEvent.CTRL_MASK));
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
		m_PrintActn.setEnabled(false);

		if (m_ClearActn == null) {
			m_ClearActn = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent e) {
					// The table is cleared only when rows are loaded. The summary and the
					// statistics group and login limits are always cleared, while the dates keep
					// their values.
					if (m_nTableCnt > 0) {
						clearTable();
					}
					clearSummaryPanel();
					clearParametersPanel();
				}
			};
			m_ClearActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Q,
					InputEvent.ALT_MASK));
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn, true);
		m_ClearActn.setEnabled(false);
	} // setupActions

	/**
	 * Removes the toolbar actions.
	 * 
	 * @param actionMgr iiiactionmanager
	 */
	public void removeActions (iiiactionmanager actionMgr) {
		if (m_PrintActn != null) {
			actionMgr.remove(m_PrintActn);
		}

		if (m_ExportActn != null) {
			actionMgr.remove(m_ExportActn);
		}

		if (m_ClearActn != null) {
			actionMgr.remove(m_ClearActn);
		}

		if (m_PurgeActn != null) {
			actionMgr.remove(m_PurgeActn);
		}

		if (m_DetailActn != null) {
			actionMgr.remove(m_DetailActn);
		}
	} // removeActions

	/**
	 * Gives the focus to the view report button.
	 */
	public void requestFocus () {
		m_ViewReportBtn.requestFocus();
	} // requestFocus

	/**
	 * Prints the current table.
	 */
	private void doPrint () {
		milprinter.getStandardPrinter().print(new PrintDoc(this), false);
	} // doPrint

	/**
	 * popuplistener implementation. 
	 * 
	 * @param e popupevent
	 */
	public void popupAction (popupevent e) {
		switch (e.getID()) {
			case 2:
				printTable();
				break;
		}
	} // popupAction

	/**
	 * Initialize the popup menu.
	 */
	private void initializePopupMenu () {
		m_PopupMenu = new iiipopupmenu();
		// The popup opens from the table, and mousePressed selects the row under a right press
		// before it appears.
		m_PopupMenu.addPopupComponent(m_Table); // for traversable list
		m_PopupMenu.addPopupListener(this);

		// Menu id 2 is the id popupAction handles by printing the table.
		m_PrintTableMenuItem = new iiimenuitem(m_String.getString("Print Report (" +
				milprinter.getStandardPrinter().getDescription() + ")"), 2);

		addItemsToPopupMenu();

	} // initializePopupMenu

	/**
	 * Add items to the popup menu.
	 */
	private void addItemsToPopupMenu () {
		// The null check covers a call before pack. initializePopupMenu then adds this item
		// itself.
		if (m_PopupMenu == null) {
			initializePopupMenu();
		}
		m_PopupMenu.addMenuItem(m_PrintTableMenuItem);

	} // addItemsToPopupMenu

	/**
	 * Checks the selected location field for valid selection.
	 * 
	 * @return boolean - true if location field contains valid location, false otherwise
	 */
	public boolean checkLocation () {
		// A null proto string means no location is selected yet. Focus returns to the location
		// selector so the user can pick one.
		if (m_LocationPanel.getProtoString() == null) {
			milmsgbox msgbox = new milmsgbox("Select Location Missing", milmsgbox.WARNING_DIALOG);
			msgbox.addMessage(m_String.getString("Please select a location."));
			msgbox.showDialog(this);
			m_LocationPanel.requestSelectLocationFocus();
			return false;
		}
		return true;
	} // checkLocation

	/** 
	 * Handles the situation where user presses the view fines button.
	 */
	private void onViewReportButton () {
		if (checkLocation()) {
			m_sLocation = null;
			// Protocol the location
			String s = m_LocationPanel.getProtoString();
			// "alllocs" leaves m_sLocation null, which means no location limit. Any other code is
			// wrapped in single quotes, which _fixLocationCode and addPrintData strip again.
			if (s != null && !s.equals("alllocs")) {
				m_sLocation = "'" + s + "'";
			}

			String startDate = m_StartingDateFld.getText();
			String endDate = m_EndingDateFld.getText();

			// Only the first 8 characters of the field text are kept. Text shorter than 8
			// characters (an empty date) sets no limit.
			m_sBeginDate = m_sEndDate = null;
			if (startDate != null && startDate.length() >= 8)
				m_sBeginDate = startDate.substring(0, 8);

			if (endDate != null && endDate.length() >= 8) {
				m_sEndDate = endDate.substring(0, 8);
				// The end string gets the last second of the day appended, for example "03052024"
				// becomes "03052024235959".
				m_sEndDate += "235959"; // end of day
			}

			loadTable();
		}
	} // onViewReportButton

	/**
	 * actionPerformed implementation.
	 * 
	 * @param e ActionEvent
	 */
	public void actionPerformed (ActionEvent e) {
		Object src = e.getSource();
		String sActionCmd = e.getActionCommand();

		if (src == m_ViewReportBtn) {
			// Load the report table
			onViewReportButton();
			loadSummaryPanel();
		}
		else if (sActionCmd.equals(DETAIL_QUIT_ACTION)) {
			if (m_DetailDlg != null) {
				m_DetailDlg.setVisible(false);
				m_DetailDlg.dispose();
				m_DetailDlg = null;
			}
		}
		else if (sActionCmd.equals(DETAIL_PRINT_ACTION)) {
			printDetailFine();
		}
		else if (sActionCmd.equals(DETAIL_REINSTATE_ACTION)) {

			boolean reinstateOK = false;
			user theUser = user.getCurrentUser();
			// Authorization 314 gates the reinstate in the same way as the purge. A null from
			// getAuthorization leaves reinstateOK false.
			if (!theUser.hasAuthorization(314)) {
				Object ret = theUser.getAuthorization(314, m_DetailDlg);
				if (ret != null)
					reinstateOK = true;
			}
			else
				reinstateOK = true;
			if (reinstateOK) {
				Object retVal;
				milmsgbox confirmationBox = new milmsgbox("Reinstate Fine", milmsgbox.OKORCANCEL_DIALOG);
				confirmationBox.changeOptButton("C&onfirm", 0);
				confirmationBox.addMessage(m_String
						.getString("This fine will be reinstated.  Original fine payment "
								+ "information will be removed."));
				retVal = confirmationBox.showDialog(m_DetailDlg);
				// Button 0 is the one renamed "Confirm". Any other result, or a result that is not
				// an Integer, cancels.
				if ((retVal instanceof Integer)) {
					Integer retInt = (Integer) retVal;
					if (retInt.intValue() == 0) {
						reinstateFine(m_Table.getSelectedRow());
						// The button is disabled after a reinstate so the same paid fine cannot be
						// sent twice from this dialog.
						m_ReinstateBtn.setEnabled(false);
					}
				}
			}
		}
	} // actionPerformed

	/**
	 * Puts the components of the description back together
	 * 
	 * @param rec record for this transaction
	 * @return String containing the description
	 */
	private String assembleDescription (LocalFinesPaidRec rec) {
		// Charge types whose first character is 1, 9, b, a or p (Manual Charge, Debit, Credit
		// Card, Notice and Program in mapChargeType) send the bare description. All other types
		// send an '&'-joined packed form.
		String chargeType = rec.getChargeType();
		if (chargeType == null || chargeType.length() < 1)
			return rec.getDescription();

		if ((chargeType.charAt(0) == '1') || (chargeType.charAt(0) == '9')
				|| (chargeType.charAt(0) == 'b') || (chargeType.charAt(0) == 'a')
				|| (chargeType.charAt(0) == 'p'))
			return rec.getDescription();

		// Packed form: item number, raw checkout, due and returned dates as epoch seconds, loan
		// rule, then the description. A date the record had none for is still null here and is
		// appended as the text "null".
		StringBuffer sbuf = new StringBuffer(rec.getItemNumber());
		sbuf.append("&");
		sbuf.append(rec.getRawCheckoutDate());
		sbuf.append("&");
		sbuf.append(rec.getRawDueDate());
		sbuf.append("&");
		sbuf.append(rec.getRawDateReturned());
		sbuf.append("&");
		sbuf.append(rec.getLoanrule());
		sbuf.append("&");
		sbuf.append(rec.getDescription());
		return sbuf.toString();
	} // assembleDescription

	/**
	 * Reinstate the fine by contacting the circulation server.
	 * 
	 * @param row Row index of table that's to be reinstated.
	 */
	private void reinstateFine (int row) {
		// Rebuilds the charge from the raw, unformatted fields (plain amounts and codes), not from
		// the display strings. The row index must still point at the record shown in the detail
		// dialog.
		LocalFinesPaidRec hpRec = (LocalFinesPaidRec) m_TableModel.getRowAt(row);
		String sqlID = hpRec.getIdFinespaid();
		String patronNum = hpRec.getPatronNumber();
		String oldInvoice = hpRec.getInvoiceNumber();
		String chargeType = hpRec.getRawChargeType();
		String mode = hpRec.getRawFineCreationMode();
		String desc = assembleDescription(hpRec);
		String chargeLoc = hpRec.getOwningLocation();
		String paymentStatus = hpRec.getRawPaymentStatus();
		money itemCharge = new money(hpRec.getRawItemCharge());
		money processingFee = new money(hpRec.getRawProcessingFee());
		money billingFee = new money(hpRec.getRawBillingFee());
		money amountPaidNow = new money(hpRec.getRawAmtPaidNow());
		String campus = hpRec.getCampusCode();

		// A waived fine is reinstated as one item charge holding whatever was still unpaid, with
		// both fees set to zero. For example, item 5.00 plus processing 1.00 plus billing 0.50
		// gives a total of 6.50. Paid now 2.00 plus last paid 1.00 gives 3.00, so the new item
		// charge is 3.50. The raw status must be non-empty, since its first character is read.
		if (paymentStatus.charAt(0) == '3') { // waived
			money amountLastPaid = new money(hpRec.getRawLastPaidAmt());
			money total = itemCharge.add(processingFee);
			total = total.add(billingFee);
			money totalPaid = amountPaidNow.add(amountLastPaid);
			itemCharge = total.subtract(totalPaid);
			processingFee = new money(0L);
			billingFee = new money(0L);
		}

		else if (paymentStatus.charAt(0) == '2') { // partially paid
			// For a partial payment, the amount paid now becomes the reinstated item charge and
			// both fees drop to zero. Every other status sends the item charge and fees unchanged.
			itemCharge = amountPaidNow;
			billingFee = new money(0L);
			processingFee = new money(0L);
		}

		// The server call goes first, so the local fines-paid row is deleted only after the
		// reinstate request has been sent.
		milcircmainpanel.m_Protocol.reinstateFine(patronNum, oldInvoice, chargeType, mode, desc,
				chargeLoc, String.valueOf(itemCharge.valueOf()), String.valueOf(processingFee
						.valueOf()), String.valueOf(billingFee.valueOf()), campus);

		// An id that does not parse as a long skips the database delete without any message. The
		// row still leaves the table below.
		try {
			long id = Long.parseLong(sqlID);
            m_fineManager.deleteFinesPaidById(id);
		}
		catch (NumberFormatException e) {}

		// m_nTableCnt is decremented together with the row removal so the cached expected size
		// stays equal to the rows shown.
		m_TableModel.removeRow(row);
		m_nTableCnt--;
	} // reinstateFine

	/**
	 * Prints the details of the current fine.
	 */
	private void printDetailFine () {
		if (DetailLabs.isEmpty())
			return;

		milprinter defaultPrinter = milprinter.getReceiptPrinter();

		// For a local receipt printer the user must confirm the selection first. A cancel ends the
		// print, and a confirmed choice is saved as the current printer.
		if (defaultPrinter.isLocalPrinter()) {
			if (!defaultPrinter.getPrinter().select(defaultPrinter, null, true))
				return;

			PrinterPrefs.saveCurrentPrinter(defaultPrinter.getLocalPrinter().getLogicalType(),
					defaultPrinter.getLocalPrinter());
		}

		boolean bFortyColumnPrinting = defaultPrinter.isFortyColumnPrinting();

		// an array of vectors, where each vector contains one line of detail
		Vector[] vPrint = new Vector[DetailLabs.size() + 1];

		// There is one line vector more than there are labels. The last one stays empty.
		for (int i = 0; i < DetailLabs.size() + 1; i++)
			vPrint[i] = new Vector();

		int len = DetailLabs.size();

		// Forty-column printers get one cell per line, with an upper-case label and the value.
		// Other printers get label and value as separate cells.
		if (bFortyColumnPrinting) {
			for (int i = 0; i < len; i++) {
				String label = DetailLabs.elementAt(i);
				String data = DetailData.elementAt(i);
				vPrint[i].addElement(label.toUpperCase() + " " + data);
			}
		}
		else {
			for (int i = 0; i < len; i++) {
				vPrint[i].addElement(DetailLabs.elementAt(i));
				vPrint[i].addElement(DetailData.elementAt(i));
			}
		}

		Vector vTitle;

		// The forty-column title splits across three lines and ends with a blank line. The wide
		// title is a single line with the name put in place of %0.
		if (bFortyColumnPrinting) {
			vTitle = new Vector(3);
			vTitle.addElement(m_String.getString("Payments made by"));
			vTitle.addElement(m_hpRec.getPatronPaymentLabel());
			vTitle.addElement("");
		}
		else {
			vTitle = new Vector(2);
			vTitle.addElement(m_String.format("Payments made by %0", m_hpRec.getPatronPaymentLabel()));
		}

		Component savedParent = defaultPrinter.getParent();
		// The printer's parent is switched to the detail dialog only for this print and restored
		// afterwards.
		defaultPrinter.setParent(m_DetailDlg);

		PrintDoc doc = new PrintDoc(new SimplePrintable(vTitle, vPrint));
		doc.setPageNumbering(false);
		defaultPrinter.print(doc, false);

		defaultPrinter.setParent(savedParent);
	} // printDetailFine

	/**
	 * Add information about the fines report to the print data list.
	 * 
	 * @param data List to which to append the data strings
	 */
	public void addPrintData (List data) {
		// add title to print data
		data.add(m_String.getString("Fines Paid"));
		data.add(m_String.getString("From") + " "
				+ datefield.calendarToFmtString(m_StartingDateFld.getDate()) + " "
				+ m_String.getString("To") + " "
				+ datefield.calendarToFmtString(m_EndingDateFld.getDate()));
		data.add("\n");
		data.add(m_String.getString("Statistics Group") + ": " + m_StatGroupFld.getText());
		data.add(m_String.getString("Login") + ": " + m_InitialsFld.getText());

		// Show the location without its surrounding quotes.
		String sLoc = m_sLocation;
		if (sLoc != null) {
			// 'current' prints the portloca description rather than the code. Other codes lose
			// their quotes. With all locations, m_sLocation is null and no location line is
			// printed.
			if (sLoc.equals("'current'"))
				sLoc = m_sCurrentPortlocaName;
			else if (sLoc.startsWith("'") && sLoc.endsWith("'"))
				sLoc = sLoc.substring(1, sLoc.length() - 1);
			data.add(m_String.getString("Owning Location") + ": " + sLoc);
		}

		data.add("\n");
		data.add(m_String.getString("Receipt Totals"));
		data.add(m_String.getString("Overdue Paid") + " " + m_OverdueAmt.toString());
		data.add(m_String.getString("Replacement Paid") + " " + m_ReplacementAmt.toString());
		data.add(m_String.getString("Manual Paid") + " " + m_ManualAmt.toString());
		data.add(m_String.getString("Total Paid") + " " + m_TotalAmt.toString());
		data.add(m_String.getString("Total Waived") + " " + m_WaivedAmt.toString());

		Vector v = null;
		int colCnt = m_Table.getModel().getColumnCount();
		int nbrRows = m_Table.getRowCount();
		Object obj = null;
		for (int row = 0; row < nbrRows; row++) {
			for (int col = 0; col < colCnt; col++) {
				// Each table cell becomes a two-element vector of column name and value, so the
				// print layout sees one name/value pair per cell.
				v = new Vector(2);
				v.add(m_TableModel.getColumnName(col));
				obj = m_TableModel.getValueAt(row, col);
				if (obj instanceof Calendar) {
					// A Calendar at epoch 0 counts as no date and prints as "  -  -  ".
					boolean isBlank = ((Calendar) obj).getTimeInMillis() == 0.0;
					if (isBlank)
						v.add("  -  -  ");
					else
						v.add(datefield.calendarToFmtString((Calendar) obj));
				}
				else
					v.add(obj == null ? "" : obj.toString());
				data.add(v);
			}
		}
	} // addPrintData

	/**
	 * ListSelectionListener implementation. Updates the toolbar actions once the selection
	 * is no longer adjusting.
	 * 
	 * @param e ListSelectionEvent
	 */
	public void valueChanged (ListSelectionEvent e) {
		// Toolbar state is recomputed once per finished selection change, not on every
		// intermediate event during a drag.
		if (!e.getValueIsAdjusting())
			enableToolbarActions();
	} // valueChanged

	/**
	 * ChangeListener implementation. Fills an emptied start or end date with today's date.
	 * 
	 * @param e ChangeEvent
	 */
	public void stateChanged (ChangeEvent e) {
		Object source = e.getSource();
		if (source == m_EndingDateFld) {
			// fill an empty date with the current date
			Calendar cal = m_EndingDateFld.getDate();
			if (cal == null)
				m_EndingDateFld.setDate(datefield.getDateFromServer());
		}
		else if (source == m_StartingDateFld) {
			Calendar cal = m_StartingDateFld.getDate();
			if (cal == null)
				m_StartingDateFld.setDate(datefield.getDateFromServer());
		}
	} // stateChanged

	/**
	 * enableable implementation. Acts on the table.
	 */
	public void disableObject () {
		if (m_Table != null)
			m_Table.setEnabled(false);
	} // disableObject

	/**
	 * enableable implementation. Acts on the table.
	 */
	public void enableObject () {
		if (m_Table != null)
			m_Table.setEnabled(true);
	} // enableObject

	/**
	 * tablecontainer implementation. Based on JTable object directly on a panel
	 * 
	 * @return JTable
	 */
	public JTable getTable () {
		return m_Table;
	} // getTable

	/**
	 * tablecontainer implementation.
	 */
	public void clearTable () {
		doClearTable();
	} // clearTable

	/**
	 * Allows using classes to clear the result tray of status bar by setting it to null.
	 */
	public void clearStatusBar() {
		statusbar.getStatusBar(this).setResultsTray(null);
	} // clearStatusBar

	/**
	 * Returns a string containing the current date and time.
	 * 
	 * @return String - date and time in EEEE MMMM dd hh:mma format
	 */
	public String getTodaysDate () {
		Date d = new Date();
		// Text fields repeated four or more times print their full name, so this gives the same
		// output as "EEEE MMMM dd hh:mma", for example "Tuesday March 05 02:07PM".
		SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEEEEEEEEEEEEE "
				+ "MMMMMMMMMMMMMMMMMMM dd hh:mma");

		return sdf.format(d);
	} // getTodaysDate

	/**
	 * tablecontainer implementation. 
	 */
	public void loadTable () {
		// Rows left from an earlier search are cleared first so the count is fetched again for the
		// new criteria.
		if (m_nTableCnt > 0) {
			doClearTable();
		}

		MilFinesPaidPagingTableModel tablemodel = (MilFinesPaidPagingTableModel) m_Table.getModel();
		tablemodel.reload();
		// m_nTableCnt still at zero after the reload means the criteria matched nothing. The table
		// is cleared and the user is told so.
		if (m_nTableCnt == 0) {
			doClearTable();
			milmsgbox mb = new milmsgbox(m_String.getString("Fines Paid"), milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("There are no fine payments to view."));
			mb.showDialog(this);
		}
	} // loadTable

	/**
	 * tablecontainer implementation. Just prints to the standard printer
	 */
	public void printTable () {
		doPrint();
	} // printTable

//	===================================================================================================================
//	Private classes
//	===================================================================================================================

	/** This class provides the table model to store the data and place them into the table
	 * in response to the user actions like sorting by clicking the headers */
	private class MilFinesPaidPagingTableModel extends SortablePagingTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Rows are fetched from the server 50 at a time.
		 */
		public static final int PAGE_SZ = 50;
		public static final int INDEX = 0;
		public static final int OWNING_LOCATION = 1;
		public static final int DATE_PAID = 2;
		public static final int INVOICE_NUMBER = 3;
		public static final int STAT_GROUP = 4;
		public static final int INITIALS = 5;
		public static final int CHARGE_TYPE = 6;
		public static final int DESCRIPTION = 7;
		public static final int PATRON_NUMBER = 8;

		public MilFinesPaidPagingTableModel () {
			super(PAGE_SZ);
			setColumnNames();
		}

		/** Sets up the names of the columns */
		private void setColumnNames (){
			addColumnName(m_String.getString("#"));
			addColumnName(m_String.getString("Owning"));
			addColumnName(m_String.getString("Date Paid"));
			addColumnName(m_String.getString("Invoice"));
			addColumnName(m_String.getString("Statistics Group"));
			addColumnName(m_String.getString("Login"));
			addColumnName(m_String.getString("Charge Type"));
			addColumnName(m_String.getString("Description"));
			addColumnName(m_String.getString("Patron"));
		}

		/**
		 * @return The number of columns in the table
		 */
		public int getColumnCount () {
			// The column count, the column names, the constants above and the weight array must
			// all keep the same nine columns in the same order.
			return 9;
		}

		/** This method returns an Object that will be used as a lookup to display and handle
		 * column widths.
		 * @return  the tabpanel.VIEW_FINESPAID constant for all calls. */
		public Object getColumnWeightKey () {
			return tabpanel.VIEW_FINESPAID;
		}
		
		/** Default relative widths of the columns.
		 * @return an array of floats */
		public float[] getDefaultColumnWeights () {
			// The weights are relative and add up to 1.08 rather than 1. Only their proportions
			// matter.
			float weight[] = new float[9];
			weight[0] = 0.03F;
			weight[1] = 0.10F;
			weight[2] = 0.15F;
			weight[3] = 0.10F;
			weight[4] = 0.15F;
			weight[5] = 0.10F;
			weight[6] = 0.15F;
			weight[7] = 0.15F;
			weight[8] = 0.15F;
			return weight;
		}


		/**
		 * Returns an Object that represents an element in this table. This Object may be different
		 * from the element in this table. For example, date fields may have a specific format, or a
		 * checkbox may have a true/false value.
		 * 
		 * @param row row id from 0 to table.length
		 * @param col column id from 0 to table.width
		 * @param data based on the user specified table columns
		 * @return Object being one of several objects supported
		 */
		public Object getDisplayElementAt (int row, int col, Object data) {
			LocalFinesPaidRec hpRec = (LocalFinesPaidRec) data;

			switch (col) {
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
					// patron record number with its "p" prefix
					return "p" + hpRec.getPatronNumber();
			}
			return null;
		} // getDisplayElementAt
		
		private FinesPaidSort getSortFromColumn (int col) {
			switch (col) {
				case INDEX:
					return FinesPaidSort.INDEX;
				case OWNING_LOCATION:
					return FinesPaidSort.OWNING_LOCATION;
				case DATE_PAID:
					return FinesPaidSort.DATE_PAID;
				case INVOICE_NUMBER:
					return FinesPaidSort.INVOICE_NUMBER;
				case STAT_GROUP:
					return FinesPaidSort.STAT_GROUP;
				case INITIALS:
					return FinesPaidSort.INITIALS;
				case CHARGE_TYPE:
					return FinesPaidSort.CHARGE_TYPE;
				case DESCRIPTION:
					return FinesPaidSort.DESCRIPTION;
				case PATRON_NUMBER:
					return FinesPaidSort.PATRON_NUMBER;
			}
			// Any column without a mapping, including -1 for an unsorted table, sorts by INDEX.
			return FinesPaidSort.INDEX;
		}

		/** Retrieves a list of LocalFinesPaidRec objects from the server
		 * 
		 * @param nStartRow the first row to be retrieved
		 * @param size the number of rows to be retrieved
		 * @return a list of data objects: in this case items of type LocalFinesPaidRec 
		 */
		public List<LocalFinesPaidRec> getData (int nStartRow, int size) {
			List<LocalFinesPaidRec> list = vFPUtil.getFinesPaidData(nStartRow, size, 
					getSortFromColumn(m_SortByColumn), m_SortByAscending);
			return list;
		}

		/**
		 * Appends a data object to the page
		 * 
		 * @param rowData a specific data object from the list returned from
		 * 		  iiipagingtablemodel.getData(). For example, above, it is an item of type LocalFinesPaidRec
		 * @param page a specific page of the paging table model
		 * @param row the index of this row within the page
		 */
		public void setData (Object rowData, iiipagingtablemodel.Page page, int row) {
			LocalFinesPaidRec hpRec;
			// A null row gets an empty record with every field set to "" so the page still holds
			// an object at that index.
			if (rowData == null)
				hpRec = new LocalFinesPaidRec();
			else
				hpRec = (LocalFinesPaidRec) rowData;
			page.setDataElementAt(hpRec, row);
		}// setData

		/**
		 * Checks to see whether this column can be sorted by. Paging is only possible if there is a
		 * way to sort the data so each page of lazily loaded data will be ordered in a predictable
		 * way from page to page.
		 * 
		 * @param tableModelColumn value returned from AbstractTableModel.getColumnCount()
		 * @return true if sorting is supported for that column
		 */
		public boolean canSortColumn (int tableModelColumn) {
			// The row-number column is generated on the client and cannot be sorted on the server,
			// so paging cannot sort by it.
			if (tableModelColumn == INDEX)
				return false;
			else
				return true;
		}//canSortColumn

		/**
		 * This function gets the expected size of the data list by querying the server. This is
		 * used as a model size before distributing the actual data model object. by client code.
		 * 
		 * @return number of matching fines paid records
		 */
		public int getExpectedSize () {
			// Zero doubles as "not counted yet". A cached count is returned without a server call,
			// and a true count of zero queries again on every call. doClearTable resets it to
			// force a recount.
			if (m_nTableCnt == 0) {
				statusbar.getStatusBar(ViewFinesPaidDsPanel.this).setResultsTray(null);
				m_nTableCnt = vFPUtil.getViewFinesPaidSize();
			}
			return m_nTableCnt;
		}
		
		/**
		 * Returns the class type for the column
		 * 
		 * @param columnIndex the index of the column
		 * @return Number.class for column 0, else String.class
		 */
		public Class getColumnClass (int columnIndex) {
			if (columnIndex == 0) {
				return Number.class;
			}
			return String.class;
		} //getColumnClass

	} // class MilFinesPaidPagingTableModel

	/** This class retrieves data for Fines Paid */
	private class ViewFinesPaidUtil {
		
		// we need to save the request time for subsequent calls, otherwise the
		// cursors won't see the data
		private Date im_requestGmt = null;

		/**
		 * Builds the criteria from the current limit fields. Each limit is applied only when its
		 * field or saved value is set.
		 */
		private FinesPaidLimitCriteria getFinesPaidLimitCriteria () {
			FinesPaidLimitCriteriaStub criteria = new FinesPaidLimitCriteriaStub();
			criteria.setRequestGmt(im_requestGmt);
			
			// handle limit display by criteria - i.e. the search parameters
			
			if (m_InitialsFld.getText().length() > 0) {
				criteria.setOperatorName(m_InitialsFld.getText());
			}
			// A statistics group that does not parse as an int is ignored, and no group limit is
			// applied.
			if (m_StatGroupFld.getText().length() > 0) {
				try {
					int ttyNum = 0;
					ttyNum = Integer.parseInt(m_StatGroupFld.getText());
					criteria.setTtyNum(ttyNum);
				}
				catch (NumberFormatException e) {
					// a non-numeric statistics group is not used as a limit
				}
			}
			// The end limit runs to the last millisecond of the ending day, 23:59:59.999, so
			// payments made late on that day are included. It is read from the date field at call
			// time. m_sEndDate only decides whether the limit applies at all.
			if (m_sEndDate != null) {
				Date d = m_EndingDateFld.getDate().getTime();
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				d = cal.getTime();
				// Adds 999 ms after the seconds were set to 59, so the range is inclusive up to
				// the next midnight.
				d.setTime(d.getTime() + 999); // add millis
				criteria.setEndDate(d);
			}
			// The begin limit is midnight at the start of the starting day. It also reads the
			// field at call time and is gated only by m_sBeginDate being non-null.
			if (m_sBeginDate != null) {
				Date d = m_StartingDateFld.getDate().getTime();
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				d = cal.getTime();
				criteria.setBeginDate(d);
			}
			// A null m_sLocation means all locations, so no charge location codes are sent.
			if (m_sLocation != null) {
				criteria.setAreChargeLocationCodesValid(!m_bCurrentPortlocaIsInvalidType);
				Vector<String> chargeLocs = new Vector<String>();
				
				boolean bExcludeLocs = m_bCurrentPortlocaIsInvalidType;
				
				// 'current' expands to every code of the portloca list. m_sWhereLocsInPortloca is
				// split on commas, so each code there must be free of commas. When the list type
				// is "i", the codes are sent flagged as not valid.
				if (m_sLocation.equals("\'current\'")){
					String[] sArr = m_sWhereLocsInPortloca.split(",");
	                   for (int i=0; i<sArr.length;i++){
	                       chargeLocs.add(_fixLocationCode(sArr[i]));
	                   }
				} else {
					chargeLocs.add(_fixLocationCode(m_sLocation));
				}
				criteria.setChargeLocationCodes(chargeLocs);
			}
			return criteria;
		} // getFinesPaidLimitCriteria

		/**
		 * get rid of leading and trailing quote
		 * 
		 * @param locationCode
		 * @return locationCode without leading and trailing quote
		 */
		private String _fixLocationCode (String locationCode) {
			// Quotes are removed only when they are at both ends, so "'abc" comes back unchanged.
			if (!locationCode.startsWith("'"))
				return locationCode;
			if (!locationCode.endsWith("'"))
				return locationCode;
			String s = locationCode.substring(1, locationCode.length() - 1);
			return s;
		}

		public List<LocalFinesPaidRec> getFinesPaidData(int startIndex, int numRows, 
				FinesPaidSort orderByColumn, boolean ascending) {
			// Every page fetch stamps a new request time before building the criteria. The count
			// and summary queries reuse the stamp left by the last page fetch, which is null
			// before the first one.
			im_requestGmt = new Date();
			FinesPaidLimitCriteria criteria = getFinesPaidLimitCriteria();
			criteria.setOffset(startIndex);
			criteria.setPageSize(numRows);	
			Collection<FinesPaid> finesPaidList =  
				m_fineManager.getSelectedFinesPaid(criteria, orderByColumn, ascending);
			List<LocalFinesPaidRec> list = new ArrayList<LocalFinesPaidRec>();
			for (FinesPaid finesPaid : finesPaidList) {
				LocalFinesPaidRec hpRec = new LocalFinesPaidRec(finesPaid);
				list.add(hpRec);
			}
			return list;
		}
		
		// returns false if the user canceled, true otherwise
		public boolean deleteFinesPaidData (Component there) {
			milmsgbox m = new milmsgbox(milmsgbox.PLAIN_DIALOG);
			m.addMessage(m_String.getString("Clear database of displayed entries?"));
			m.addOptButton("&OK");
			m.addOptButton("&Cancel");
			// Result 0 is the OK button. Cancel, or closing the box, returns false before anything
			// is deleted.
			int result = ((Integer) m.showDialog(there)).intValue();
			if (result != 0)
				return false;   // canceled
            FinesPaidLimitCriteria criteria = getFinesPaidLimitCriteria();
            Collection<RecordKey> patronsInCollection = null;
            int patronsNotDeleted = 0;
            // The number returned counts the patrons whose rows were kept. Any value above zero
            // triggers the collection process message below.
            patronsNotDeleted = m_fineManager.deleteSelectedFinesPaid(criteria);
            clearTable();
            onViewReportButton();  // to reset m_nTableCnt
            loadSummaryPanel();

			if(patronsNotDeleted>0){
				milmsgbox msgbox = new milmsgbox(m_String.getString("Message"), milmsgbox.PLAIN_DIALOG);
				msgbox.addOptButton("&OK");
				msgbox.addMessage(
						m_String.getString("Some data could not be cleared because " +
										"patrons are in the collection process."));
				msgbox.showDialog(ViewFinesPaidDsPanel.this);
			}
            return true;
        }
		
		public int getViewFinesPaidSize () {
			FinesPaidLimitCriteria criteria = getFinesPaidLimitCriteria();
			return m_fineManager.getCountSelectedFinesPaid(criteria);
		}
			
	} // class ViewFinesPaidUtil

	/** This class represents each row of data for Fines Paid summary table */
	private class LocalFinesPaidRec
	{
		private String
				m_idFinespaid = "",
				m_dateFineAssessed = "",
				m_iPatronRecNum = "",
				m_sRecordStatus = "",
				m_iInvoiceNum = "",
				m_iItemCharge = "",
				m_iProcessingFee = "",
				m_iBillingFee = "",
				m_cChargeType = "",
				m_sChargeLoc = "",
				m_datePaid = "",
				m_iTTYNum = "",
				m_iLastPaidAmt = "",
				m_sInitials = "",
				m_cFineCreationMode = "",
				m_cPrintBillCode = "",
				m_iItemRecNum = "",
				m_dateCheckedOut = "",
				m_dateDue = "",
				m_dateReturned = "",
				m_iLoanrule = "",
				m_sDescription = "",
				m_iAmtPaidNow = "",
				m_cPaymentStatus = "",
				m_sCampusCode = "",
				m_cPaymentType = "",
				m_sPaymentNote = "",
				m_iTransactionID = "",
				m_iOldInvoice = "",
				m_sPatronName = "",
				m_sPatronUniqueID = "",
				m_sCallNo = "",
				m_sAuthor = "",
				m_sBarcode = "",

				// unformatted values and codes
				m_rawItemCharge = "",
				m_rawProcessingFee = "",
				m_rawBillingFee = "",
				m_rawChargeType = "",
				m_rawDateCheckedOut,
				m_rawDateDue,
				m_rawDateReturned,
				m_rawDatePaid = "",
				m_rawLastPaidAmt = "",
				m_rawFineCreationMode = "",
				m_rawAmtPaidNow = "",
				m_rawPaymentStatus = "",
				m_rawDateFineAssessed = "",
			
				m_totalAmount = "",
				m_dueAmount = "";
		
		private FinesPaid m_finesPaid;

		// Translates the charge type code to its display name.
		private String mapChargeType (String sChargeType) {
			// Only the first character of the code decides the name. A null or empty code becomes
			// a single space, and an unknown code is returned as given.
			if (sChargeType == null || sChargeType.length() < 1)
				return " ";
			char nChargeType = sChargeType.charAt(0);
			switch (nChargeType) {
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
				case 'p':
					return m_String.getString("Program");
			}
			return sChargeType;
		} // mapChargeType

		// Translates the fine creation mode code to its display name.
		private String mapFineCreationMode (String sFineCreationMode) {
			if (sFineCreationMode == null || sFineCreationMode.length() < 1)
				return " ";
			switch (sFineCreationMode.charAt(0)) {
				case 'a':
					return m_String.getString("Automatic");
				case 'm':
					return m_String.getString("Manual");
				case 'x':
					return m_String.getString("Adjustment");
			}
			return sFineCreationMode;
		}

		// Translates the numeric payment status code to its display name.
		private String mapPaymentStatus (String sPaymentStatus) {
			// The code must be non-null. Blank gives "". Text that is not numeric, and an unmapped
			// number, is returned as the trimmed code.
			sPaymentStatus = sPaymentStatus.trim();
			if (sPaymentStatus.equals(""))  return sPaymentStatus;
			int nPaymentStatus;
			try {
				nPaymentStatus = Integer.parseInt(sPaymentStatus);
			} catch (Exception e) {
				return sPaymentStatus;
			}
			
			switch (nPaymentStatus) {
				case 0:
					return m_String.getString("No Payment");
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
		} // mapPaymentStatus

		/**
		 * Utility method to convert a big decimal to money format
		 * 
		 * @param bdAmount the monetary value
		 * @return money value, or null if bdAmount is null
		 */
		private money bigDecimalToMoney (java.math.BigDecimal bdAmount) {
			// A null amount gives null. The constructor calls toString on the result, so every
			// amount on a FinesPaid row must be non-null.
			if (bdAmount == null) return null;
			return new money(bdAmount);
		} // bigDecimalToMoney
		
		private money stringToMoney (String sAmount) {
			if (sAmount == null) return null;
			long amt;
			try {
				amt = new Integer(sAmount.trim()).longValue();
			} catch (NumberFormatException nfe) { return null; }
			return new money(amt);
		} // stringToMoney
		
		public LocalFinesPaidRec() {}
		
		public LocalFinesPaidRec (FinesPaid finesPaid) {
			Calendar c = Calendar.getInstance();
			m_finesPaid = finesPaid;
			
			// finesPaid
			m_idFinespaid = finesPaid.getId().toString();

			Date d = finesPaid.getFineAssessedDate();
			if (d != null) {
				c.setTime(d);
				// Raw dates are whole epoch seconds. For example, 1700000000123 ms becomes
				// "1700000000". These are the values assembleDescription sends.
				m_rawDateFineAssessed = "" + (c.getTime().getTime()/1000);
				m_dateFineAssessed = datefield.calendarToFmtString(c);
			}
			m_iPatronRecNum = Integer.toString(finesPaid.getPatronKey().getRecordNumber());
			m_iInvoiceNum = Integer.toString(finesPaid.getInvoiceNum());
			// toPlainString keeps the raw amount free of exponent notation, so 10 with scale -1 is
			// written "10" and not "1E+1".
			m_rawItemCharge = finesPaid.getItemChargeAmt().toPlainString();
			m_iItemCharge = bigDecimalToMoney(finesPaid.getItemChargeAmt()).toString();

			m_rawProcessingFee = finesPaid.getProcessingFeeAmt().toPlainString();
			m_iProcessingFee = bigDecimalToMoney(finesPaid.getProcessingFeeAmt()).toString();
			m_rawBillingFee = finesPaid.getBillingFeeAmt().toPlainString();
			m_iBillingFee = bigDecimalToMoney(finesPaid.getBillingFeeAmt()).toString();
			m_rawChargeType = finesPaid.getChargeTypeCode();
			m_cChargeType = mapChargeType(finesPaid.getChargeTypeCode());
			m_sChargeLoc = finesPaid.getChargeLocationCode();

			d = finesPaid.getPaidDate();
			if (d != null) {
				c.setTime(d);
				m_rawDatePaid = "" + (c.getTime().getTime()/1000);
				m_datePaid = datefield.calendarToFmtString(c);
			}
			m_iTTYNum = Integer.toString(finesPaid.getTtyNum());

			m_rawLastPaidAmt = finesPaid.getLastPaidAmt().toPlainString();
			m_iLastPaidAmt = bigDecimalToMoney(finesPaid.getLastPaidAmt()).toString();
			// Double quotes become two single quotes. The comma export wraps each value in double
			// quotes, and a bare double quote inside a value would end the field early.
			m_sInitials = finesPaid.getOperatorName().replaceAll("\"", "''");
			m_rawFineCreationMode = finesPaid.getFineCreationMode();
			m_cFineCreationMode = mapFineCreationMode(finesPaid.getFineCreationMode());

			m_cPrintBillCode = finesPaid.getPrintBillCode();

			m_iItemRecNum = Integer.toString(finesPaid.getItemKey().getRecordNumber());

			d = finesPaid.getCheckedOutDate();
			if (d != null) {
				c.setTime(d);
				m_rawDateCheckedOut = "" + (c.getTime().getTime()/1000);
				m_dateCheckedOut = datefield.calendarToFmtString(c);
			}
			
			d = finesPaid.getDueDate();
			if (d != null) {
				c.setTime(d);
				m_rawDateDue = "" + (c.getTime().getTime()/1000);
				m_dateDue = datefield.calendarToFmtString(c);
			}
			d = finesPaid.getReturnedDate();
			if (d != null) {
				c.setTime(d);
				m_rawDateReturned = "" + (c.getTime().getTime()/1000);
				m_dateReturned = datefield.calendarToFmtString(c);
			}

			m_iLoanrule = Integer.toString(finesPaid.getLoanRuleCodeNum());

			m_sDescription = formatQuotesInField(finesPaid.getDescription());

			m_rawAmtPaidNow = finesPaid.getPaidNowAmt().toPlainString();
			m_iAmtPaidNow = bigDecimalToMoney(finesPaid.getPaidNowAmt()).toString();
			m_rawPaymentStatus = finesPaid.getPaymentStatusCode();
			m_cPaymentStatus = mapPaymentStatus(finesPaid.getPaymentStatusCode());
			m_sCampusCode = finesPaid.getItemKey().getCampusCode();
			m_cPaymentType = finesPaid.getPaymentTypeCode();
			m_sPaymentNote = formatQuotesInField(finesPaid.getPaymentNote());
			m_iTransactionID = Integer.toString(finesPaid.getTransactionId());
			m_iOldInvoice = Integer.toString(finesPaid.getOldInvoiceNum());

			// bib_item
			m_sCallNo = finesPaid.getItemCallNumber();
			m_sAuthor = finesPaid.getBibAuthor();
			m_sBarcode = finesPaid.getItemBarCode();

			m_sPatronName = finesPaid.getPatronFullName();
			m_sPatronUniqueID = finesPaid.getPatronUniqueId();
			m_totalAmount = bigDecimalToMoney(finesPaid.getTotalAmt()).toString();
			m_dueAmount = bigDecimalToMoney(finesPaid.getDueAmt()).toString();
		} // constructor
		
		private String formatQuotesInField (String stringToHandle) {
			return (stringToHandle != null) ? stringToHandle.replaceAll("\"", "''") : "";
		} // formatQuotesInField

		public String getRawItemCharge () {
			return m_rawItemCharge;
		}

		public String getRawProcessingFee () {
			return m_rawProcessingFee;
		}

		public String getRawBillingFee () {
			return m_rawBillingFee;
		}

		public String getRawChargeType () {
			return m_rawChargeType;
		}

		/** Get DatePaid. */
		public String getRawDatePaid () {
			return m_rawDatePaid;
		}

		/** Get LastPaidAmt. */
		public String getRawLastPaidAmt () {
			return m_rawLastPaidAmt;
		}

		/** Get FineCreationMode. */
		public String getRawFineCreationMode () {
			return m_rawFineCreationMode;
		}

		/** Get AmtPaidNow. */
		public String getRawAmtPaidNow () {
			return m_rawAmtPaidNow;
		}

		/** Get PaymentStatus. */
		public String getRawPaymentStatus () {
			return m_rawPaymentStatus;
		}

		/** Get DateFineAssessed. */
		public String getRawDateFineAssessed () {
			return m_rawDateFineAssessed;
		}

		/** Get DateCheckedOut. */
		public String getRawCheckoutDate () {
			return m_rawDateCheckedOut;
		}

		/** Get DateDue. */
		public String getRawDueDate () {
			return m_rawDateDue;
		}

		/** Get DateReturned. */
		public String getRawDateReturned () {
			return m_rawDateReturned;
		}

		// FINESPAID fields

		/** Get IdFinespaid. */
		public String getIdFinespaid () {
			return m_idFinespaid;
		}

		/** Get ChargeLoc. */
		public String getOwningLocation () {
			return m_sChargeLoc;
		}

		/** Get RecordStatus. */
		public String getRecordStatus () {
			return m_sRecordStatus;
		}

		/** Get InvoiceNum. */
		public String getInvoiceNumber () {
			return m_iInvoiceNum;
		}

		/** Get TTY Num / StatGroup. */
		public String getStatGroup () {
			return m_iTTYNum;
		}

		/** Get ChargeType. */
		public String getChargeType () {
			return m_cChargeType;
		}

		/** Get PatronRecNum. */
		public String getPatronNumber () {
			return m_iPatronRecNum;
		}

		// BIB_ITEM fields

		/** Get the call number of the item. */
		public String getCallNumber () {
			return m_sCallNo;
		}

		/** Get the author of the item */
		public String getAuthor () {
			return m_sAuthor;
		}

		/** Get the barcode of the item */
		public String getBarcode () {
			return m_sBarcode;
		}

		/** Get Patron Name */
		public String getPatronName () {
			return m_sPatronName;
		}
		
		/** Get Patron Unique ID */
		public String getPatronUniqueID () {
			return m_sPatronUniqueID;
		}

		/** Get the Description field */
		public String getDescription () {
			return m_sDescription;
		}

		/** Get ItemNumber. */
		public String getItemNumber () {
			return m_iItemRecNum;
		}

		/** Get CheckoutDate. */
		public String getCheckoutDate () {
			return m_dateCheckedOut;
		}

		/** Get DueDate. */
		public String getDueDate () {
			return m_dateDue;
		}

		/** Get DateReturned. */
		public String getDateReturned () {
			return m_dateReturned;
		}

		/** Get Loanrule. */
		public String getLoanrule () {
			return m_iLoanrule;
		}

		/** Get DatePaid. */
		public String getDatePaid () {
			return m_datePaid;
		}

		/** Get ChargeLoc. */
		public String getChargeLoc () {
			return m_sChargeLoc;
		}

		/** Get TTY Num / StatGroup. */
		public String getTerminal () {
			return m_iTTYNum;
		}

		/** Get DateFineAssessed. */
		public String getAssessedDate () {
			return m_dateFineAssessed;
		}

		/** Get PaymentStatus. */
		public String getPaymentStatus () {
			return m_cPaymentStatus;
		}

		/** Get the payment type * */
		public String getPaymentType () {
			return m_cPaymentType;
		}

		/** Get the payment note */
		public String getPaymentNote () {
			return m_sPaymentNote;
		}

		/** Get OldInvoice. */
		public String getOldInvoice () {
			return m_iOldInvoice;
		}

		/** * Get CreationMode. */
		public String getFineCreationMode () {
			return m_cFineCreationMode;
		}

		/** Get the ProcessingFee field */
		public String getProcessingFee () {
			return m_iProcessingFee;
		}

		/** Get the ItemCharge field */
		public String getItemCharge () {
			return m_iItemCharge;
		}

		/** Get the BillingFee field */
		public String getBillingFee () {
			return m_iBillingFee;
		}

		/** Get the AmtPaidNow field */
		public String getAmountPaidNow () {
			return m_iAmtPaidNow;
		}

		/** Get the LastPaidAmt field */
		public String getLastPaidAmount () {
			return m_iLastPaidAmt;
		}

		/** Get CampusCode. */
		public String getCampusCode () {
			return m_sCampusCode;
		}

		/** Get Initials. */
		public String getInitials () {
			return m_sInitials;
		}

		/**
		 * Return the label for this record.
		 * 
		 * @return the patron's name
		 */
		public String getPatronPaymentLabel () {
			return m_sPatronName;
		}

		public String getTotalAmount () {
			return m_totalAmount;
		}

		public String getAmountDue () {
			return m_dueAmount;
		}
		
		/**
		 * Returns vector of strings representing column titles.
		 * 
		 * @return Vector of Strings
		 */
		public Vector<String> getVectorOfExportNames () {
			Vector<String> v = new Vector<String>();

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
			v.add(m_String.getString("Login"));
			v.add(m_String.getString("Creation Mode"));
			v.add(m_String.getString("Description"));
			v.add(m_String.getString("Amount Paid"));
			v.add(m_String.getString("Payment Status"));
			v.add(m_String.getString("Payment Type"));
			v.add(m_String.getString("Payment Note"));

			return v;
		} // getVectorOfExportNames

		public Vector<String> getVectorOfAllExports () {

			Vector<String> v = new Vector<String>();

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
		} // getVectorOfAllExports

		/**
		 * Returns string concatentation of all field titles.
		 * 
		 * @param delim string delimiter to be used in vector
		 * @return String
		 */
		public String getStringOfExportNames (String delim) {
			// Names are in the same order as getStringOfAllExports and the two vector methods.
			// Every name, the last one included, is followed by delim.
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
			sb.append(m_String.getString("Login")).append(delim);
			sb.append(m_String.getString("Creation Mode")).append(delim);
			sb.append(m_String.getString("Description")).append(delim);
			sb.append(m_String.getString("Amount Paid")).append(delim);
			sb.append(m_String.getString("Payment Status")).append(delim);
			sb.append(m_String.getString("Payment Type")).append(delim);
			sb.append(m_String.getString("Payment Note")).append(delim);

			return sb.toString();
		} // getStringOfExportNames

		/**
		 * Returns all field values joined with the delimiter; values are quoted when the
		 * delimiter is a comma.
		 * 
		 * @param delim string delimiter to be used
		 * @return String of all field information with provided delimiters
		 */
		public String getStringOfAllExports (String delim) {

			StringBuffer sb = new StringBuffer(1024);

			// With a comma delimiter every value is wrapped in double quotes. Other delimiters
			// write values as they are. The last value has no trailing delimiter.
			if (delim.equals(",")) {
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

			else {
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
		} // getStringOfAllExports

	} // class LocalFinesPaidRec

	/** Opaque, white, right-aligned label used for the summary amounts. */
	private class SummaryJLabel extends JLabel {
		private static final long serialVersionUID = 1L;

		public SummaryJLabel () {
			setOpaque(true);
			setBackground(Color.white);
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public SummaryJLabel (String s) {
			super(s);
			setOpaque(true);
			setBackground(Color.white);
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

	} // class SummaryJLabel

	/** Implementation of the abstract export model for the view finespaid ds request */
	private class FPExportModel extends AbstractExportModel {

		private MilFinesPaidPagingTableModel m_tableModel;

		/**
		 * Constructor.
		 * 
		 * @param tm Fines Paid table data model
		 */
		protected FPExportModel (MilFinesPaidPagingTableModel tm) {
			super(null);
			m_tableModel = tm;
			// The export reads rows through the table model's page list, not only the rows
			// currently shown.
			m_tableModel.setUsePageList(true);
		} // FPExportModel

		/**
		 * Tell if the passed string is supported in this application
		 * 
		 * @param sToken A string to compare with the supported string from application
		 * @return true or false in boolean
		 */
		public boolean isOutputMethodSupported (String sToken) {
			String sSupported = "Excel|PrintFile|CSVFile|TabbedFile"; // leave out Clipboard
			return checkSupportedMethod(sSupported, sToken);
		} // isOutputMethodSupported

		/**
		 * Get the file name from application
		 * 
		 * @return file name
		 */
		public String getTempFilename () {
			return "finespaid";
		} // getTempFilename

		/**
		 * Number of title rows (2 on this page).
		 * 
		 */
		protected int getNumberOfTitleRows () {
			// These two rows are the "Fines Paid" title and the blank line written by getTitle and
			// by both output tasks.
			return 2;
		}

		// =========== These define the information exported.
		// ===============================================================
		private String getStringOfExportNames (String delim) {
			// Column names are read from the record at row 0, so the export needs at least one
			// loaded row.
			LocalFinesPaidRec hpRec = (LocalFinesPaidRec) m_tableModel.getRowAt(0);
			return hpRec.getStringOfExportNames(delim);
		}

		private String getStringOfAllExports (String delim, int row) {
			LocalFinesPaidRec hpRec = (LocalFinesPaidRec) m_tableModel.getRowAt(row);
			return hpRec.getStringOfAllExports(delim);
		}
		
		/**
		 * Gets a single row's data. 
         */
		protected Vector<String> getCells (int row) {
			LocalFinesPaidRec hpRec = (LocalFinesPaidRec) m_tableModel.getRowAt(row);
			return hpRec.getVectorOfAllExports();
		}
		
		private Vector getVectorOfExportNames () {
			LocalFinesPaidRec hpRec = (LocalFinesPaidRec) m_tableModel.getRowAt(0);
			return hpRec.getVectorOfExportNames();
		}

		private Vector getVectorOfAllExports (int row) {
			LocalFinesPaidRec hpRec = (LocalFinesPaidRec) m_tableModel.getRowAt(row);
			return hpRec.getVectorOfAllExports();
		}

		@Override
		protected boolean isPagingExportModel () {
			return true;
		} // isPagingExportModel
		
		@Override
		protected void getTitle (Vector v) {
			v.add("Fines Paid");
			v.add("");
		} // getTitle

		@Override
		protected int getRowCount () {
			return m_tableModel.getExpectedSize();
		} // getRowCount

		@Override
		protected String getRowInStringFormat (String sDelim, int row, boolean bExportNames) {
			if (bExportNames)
				return getStringOfExportNames(sDelim);
			else
				return getStringOfAllExports(sDelim, row);
		} // getRowInStringFormat

		protected Vector<String> getCellTitles () {
			return getVectorOfExportNames();
		}

		@Override
		protected Vector getRowInVectorFormat (int row, boolean bExportNames) {
			if (bExportNames)
				return getVectorOfExportNames();
			else
				return getVectorOfAllExports(row);
		} // getRowInVectorFormat

		// Assembles the whole output, either as vectors of cells or as delimited strings.
		protected Vector getDelimitedOutput (final Frame frame, boolean bVecOfV,
				String sDelimiter, String sTitle) {
			final String mi_sDelimiter = sDelimiter;
			final boolean mi_bVecOfV = bVecOfV;
			// The loop covers getRealSize rows, while getRowCount reports getExpectedSize.
			final int mi_numRows = m_tableModel.getRealSize();
			final JLabel mi_JLabel = computil.getJLabel(sTitle);
			final Vector v = new Vector();

			// builds one vector per row
			ProgressDialog.Task v_task = new ProgressDialog.Task() {
				public int getMaximumValue () {
					return mi_numRows;
				}

				public Component getComponent () {
					return mi_JLabel;
				}

				// Vector output: two title rows, each wrapped in its own vector, then the names
				// row, then one vector per data row. Progress advances once per data row.
				public void doTask () {
					Vector u;
					u = new Vector();
					u.add("Fines Paid");
					v.add(u);
					u = new Vector();
					u.add("");
					v.add(u);

					// call with first row, just to get field titles
					v.add(getVectorOfExportNames());
					for (int i = 0; i < mi_numRows; i++) {
						v.add(getVectorOfAllExports(i));
						incrementValue(1); // next task
					}
				}
			};

			// builds one delimited string per row
			ProgressDialog.Task d_task = new ProgressDialog.Task() {
				public int getMaximumValue () {
					return mi_numRows;
				}

				public Component getComponent () {
					return mi_JLabel;
				}

				// Delimited output holds the same rows as plain strings: title, blank line, names,
				// then one string per record.
				public void doTask () {
					v.add("Fines Paid");
					v.add("");
					v.add(getStringOfExportNames(mi_sDelimiter));
					for (int i = 0; i < mi_numRows; i++) {
						v.add(getStringOfAllExports(mi_sDelimiter, i));
						incrementValue(1); // next task
					}
				}
			};

			ProgressDialog d = new ProgressDialog(frame, m_String
					.getString("Assembling output file ... "), false);
			if (mi_bVecOfV)
				d.setTask(v_task);
			else
				d.setTask(d_task);
			d.setSize(400, 80);
			d.getValue();
			d = null;
			return v;
		} // getDelimitedOutput

	} // class FPExportModel
	
} // class ViewFinesPaidDsPanel
