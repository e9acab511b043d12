/*
 * Shows paid fines from a MySQL finespaid table in a paged, sortable table, with receipt totals
 * above it, filtered by paid-date range, statistics group, login and location. The View button
 * copies the filters into m_sBeginDate, m_sEndDate and m_sLocation. From these, ViewFinesPaidUtil
 * builds one WHERE clause that the row count, the paged query, the summary sums and the purge
 * delete all share. Each fetched page becomes FinesPaidSQLRec objects, which get patron and item
 * data from one batch call. A row can be opened in a detail dialog, printed, reinstated as an
 * unpaid fine, exported or purged. pack must run first, because it creates the table and panels
 * that the handlers use.
 */
package com.taltalix;

import com.taltalix.circ.LocationPanel;
import com.taltalix.connect.money;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.RecordID;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.ExportDialog;
import com.taltalix.util.MilDenseTimestamp;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ViewFinesPaidMySqlPanel extends iiipanel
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
    * Every visible label and message in this panel goes through this shared instance's getString
    * or format, with the English text passed in.
    */
   private static milstring	m_String = milstring.getInstance();

   private JPanel				m_ParamPanel;

    // Summary panel
    private JPanel              m_SummaryPanel;
      private JTextArea         m_SummaryArea;
      private JPanel            m_SummaryTotalsPanel;
        private JLabel          m_SummaryTitle;
        private SummaryJLabel   m_SummaryOverdueAmt;
        private SummaryJLabel   m_SummaryReplacementAmt;
        private SummaryJLabel   m_SummaryManualAmt;
        private SummaryJLabel   m_SummaryTotalAmt;
        private SummaryJLabel   m_SummaryWaivedAmt;

   /**
    * These five receipt totals are assigned only in loadSummaryPanel. addPrintData reads them for
    * the printed report, so they hold whatever the last summary load computed.
    */
   private money				m_OverdueAmt;
   private money				m_ReplacementAmt;
   private money				m_ManualAmt;
   private money				m_TotalAmt;
   private money			    m_WaivedAmt;

   private JButton			m_ViewReportBtn;
   private JButton			m_ReinstateBtn;

   /**
    * The location picker. A null proto string from it means nothing is selected, and checkLocation
    * blocks the query in that case.
    */
   private LocationPanel     m_LocationPanel;
   /**
    * This is the description of the portloca list. addPrintData prints it in place of the
    * 'current' marker.
    */
   private String            m_sCurrentPortlocaName;
   /**
    * The portloca list entries, joined with commas. When the location choice is 'current',
    * getFinesPaidSQLWhere splits this and quotes each entry for an IN list.
    */
   private String            m_sWhereLocsInPortloca;
   /**
    * This is true when the portloca list type is "i". The location filter then becomes NOT IN the
    * listed locations instead of IN.
    */
   private boolean           m_bCurrentPortlocaIsInvalidType;

   /**
    * This field and the login field are read straight from their text when the WHERE clause is
    * built, so an empty field adds no condition.
    */
   private iiinumberfield	m_StatGroupFld = null;
   private iiitextfield		m_InitialsFld = null;

   /**
    * Both date fields get a ChangeListener in getParametersPanel, so stateChanged puts back the
    * server date whenever one is cleared.
    */
   private datefield			m_StartingDateFld = null;
   private datefield			m_EndingDateFld = null;

   /**
    * Holds the first eight characters of the starting date text. It stays null until View has run
    * with a date of at least that length, and it is compared against datePaid.
    */
   private String       m_sBeginDate;
   /**
    * Holds the eight date characters followed by "235959", so that payments made at any time on
    * the ending day fall inside the range.
    */
   private String       m_sEndDate;
   /**
    * Holds the location proto string wrapped in single quotes, or null when all locations are
    * chosen. A null value leaves the location out of the WHERE clause.
    */
   private String       m_sLocation;

   /**
    * The number of rows matching the current filter. Zero means not yet counted, so
    * getExpectedSize asks the database again. doClearTable resets it and reinstateFine lowers it
    * by one.
    */
   private int				m_nTableCnt = 0;

   private Calendar			m_Today;
   private BasicTable			m_Table;
   private iiipagingtablemodel m_TableModel;
   private DelayedScrollPane m_ScrollPane;
   /**
    * Set by the first pack call, so the components are built once only.
    */
   private boolean      m_bPacked = false;

    /**
     * This is an inner-class instance, so its SQL builder reads this panel's filter fields
     * directly whenever a query is built.
     */
    private ViewFinesPaidUtil vFPUtil = new ViewFinesPaidUtil();
    /**
     * Set by getExpectedSize when the count query cannot run. loadTable uses it to choose between
     * a connection message and a no-payments message.
     */
    private boolean m_bMySQLConnectionProblem = false;

    private JPanel   m_bottomPanel;

    private iiiaction   m_PrintActn;
    private iiiaction   m_ClearActn;
    private iiiaction   m_ExportActn;
    private iiiaction   m_PurgeActn;
    private iiiaction   m_DetailActn;

    protected iiipopupmenu             m_PopupMenu;
    private iiimenuitem                m_PrintTableMenuItem;

	/**
	 * One dialog is reused by later viewDetail calls, which swap in a new panel. Close disposes it
	 * and sets this back to null.
	 */
	private iiidialog		m_DetailDlg = null;

    // Record Detail fields
    private Vector          DetailLabs = null;
    /**
     * DetailLabs and DetailData are parallel lists that loadDetailFields rebuilds. Entry i of one
     * is the label for entry i of the other, and printDetailFine pairs them by that index.
     */
    private Vector          DetailData = null;

    private PaymentTypeList m_PaymentTypes = PaymentTypeList.getInstance();

    /**
     * Action commands for the detail dialog's buttons. actionPerformed compares against them
     * because those buttons share this panel as their listener.
     */
    private static final String DETAIL_QUIT_ACTION = "DETAIL_QUIT";
    private static final String DETAIL_PRINT_ACTION = "DETAIL_PRINT";
    private static final String DETAIL_REINSTATE_ACTION = "DETAIL_REINSTATE";
    private static final String RETURN_ACTION = "RETURN";

    /**
     * The record shown in the detail dialog. viewDetail sets it before building the toolbar,
     * because loadDetailToolbar, printDetailFine and the patron label all read it.
     */
    private ViewFinesPaidMySqlPanel.FinesPaidSQLRec m_hpRec = null;
    /**
     * Constructor
     */
    public ViewFinesPaidMySqlPanel()
    {
	    // BorderLayout lets pack place the parameters panel at NORTH and the split pane of summary
	    // and table at CENTER.
	    super(new BorderLayout());
	    m_sPanelName = "FinesPaidPanel";
       new RetrieveMillenniumWSBean();
    }

    @Override
    public void popupMenuCanceled (PopupMenuEvent e) {}
    @Override
    public void popupMenuWillBecomeInvisible (PopupMenuEvent e) {}
    @Override
    public void popupMenuWillBecomeVisible (PopupMenuEvent e) {}

    /**
     * Print is always enabled. Close, Export and Clear Database need at least one row in the
     * model. View Detail needs a selected row inside the table's range, since getSelectedRow gives
     * -1 when nothing is selected. The method assumes setupActions has already created all five
     * actions.
     */
    private void enableToolbarActions()
    {
        m_PrintActn.setEnabled(true);
        m_ClearActn.setEnabled(m_TableModel.getRowCount() != 0);
        m_ExportActn.setEnabled(m_TableModel.getRowCount() != 0);
        m_PurgeActn.setEnabled(m_TableModel.getRowCount() != 0);
        m_DetailActn.setEnabled(m_Table.getSelectedRow() >= 0 && m_Table.getSelectedRow() < m_Table.getRowCount());
    }

    /**
     * Builds the detail dialog's button row from m_hpRec, so viewDetail must set that record
     * first.
     */
    private JPanel loadDetailToolbar()
    {
	    JPanel p = new JPanel();

	    // Add the 'Print' 'Close' buttons.
	    JPanel buttonPanel;
        // When the reinstate_fines option is on, the grid gets three columns to hold Reinstate,
        // Print and Close. Otherwise it gets two.
        if (EOFactory.getEOBoolean("reinstate_fines", false))
        {
	    	GridLayout gl = new GridLayout(1, 3);
	    	gl.setHgap(5);
	       buttonPanel = new JPanel(gl);
	       m_ReinstateBtn = computil.getJButton ("&Reinstate Fine");
	       m_ReinstateBtn.addActionListener (this);
	       m_ReinstateBtn.setActionCommand (DETAIL_REINSTATE_ACTION);

            // check if this record is locked.
            RecordID recID = RecordID.getRecordID ('p' + m_hpRec.getPatronNumber());
            CheckBusyAction.Result result = milstdprotocol.checkBusyRecord(recID, false, false);

	       // A record with status "deleted", or a patron record in use, can never be reinstated
	       // from this dialog.
	       if (   m_hpRec.getRecordStatus().equals("deleted")
            || result.isBusy())
	          m_ReinstateBtn.setEnabled(false);
	       else
	       {
	          // Manual Charge OR Rental Adjustment OR Notice OR payment_status is Adjustment
	          // are not getting reinstated it will be disable for these charge type  records .
	          m_ReinstateBtn.setEnabled(!(m_hpRec.getChargeType().equals
		                               ("Manual Charge")|| m_hpRec.getChargeType().equals
	                                                                ("Rental Adjustment")||
                                            m_hpRec.getChargeType().equals("Notice")||
                                            m_hpRec.getPaymentStatus().equals("Adjustment")
			            			                ));
	       }

	       buttonPanel.add(m_ReinstateBtn);
	    }
	    else
	    {
	    	GridLayout gl = new GridLayout(1, 2);
	    	gl.setHgap(5);
	        buttonPanel = new JPanel(gl);
	    }

        // This button prints to the receipt printer through printDetailFine, which is separate
        // from the standard-printer report action.
        JButton detailPrint = computil.getJButton ("&Print");
        detailPrint.setToolTipText ("Print (Receipt Printer)");
        detailPrint.addActionListener (this);
        detailPrint.setActionCommand (DETAIL_PRINT_ACTION);
        buttonPanel.add(detailPrint);

	    JButton detailQuit = computil.getJButton ("&Close");
	    detailQuit.addActionListener (this);
	    detailQuit.setActionCommand (DETAIL_QUIT_ACTION);
	    buttonPanel.add(detailQuit);

	    p.add(buttonPanel);

	    return p;
    }

    /**
     * Builds a Detail group on the left and a Balance group on the right. Each field is a label
     * plus a read-only, borderless text field, and each one appends its label to DetailLabs and
     * its value to DetailData in the same order. The two lists are recreated on every call, so
     * they always describe the most recently shown record.
     */
    public JPanel loadDetailFields(ViewFinesPaidMySqlPanel.FinesPaidSQLRec hpRec)
    {
        JPanel p = new JPanel(new GridBagLayout());

	    int y = 0;
	    String sValue;
	    iiigbc labelgbc = new iiigbc(0, -1, 1, 1, 0.0, 0.0,
	                                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
	                                 new Insets(2, 12, 2, 0), 0, 0);
	    iiigbc datagbc = new iiigbc(1, -1, 1, 1, 1.0, 0.0,
	                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
	                                new Insets(2, 12, 2, 12), 0, 0);
	    JPanel info = new JPanel(new GridBagLayout());
	    info.setBorder(BorderFactory.createTitledBorder(m_String.getString ("Detail")));

	    DetailLabs = new Vector();
	    DetailData = new Vector();

	    DetailLabs.addElement(m_String.getString("Invoice")+":");
	    info.add(new JLabel(m_String.getString ("Invoice") + ":"), labelgbc);
	    sValue = hpRec.getInvoiceNumber();
	    // The old invoice must parse as an integer, or parseInt throws. A value above zero is
	    // appended to the invoice text, so invoice 1234 with old invoice 1200 shows as "1234
	    // (previous invoice 1200)".
	    if (hpRec.getOldInvoice() != null && Integer.parseInt(hpRec.getOldInvoice()) > 0)
	    {
	        StringBuffer sbuf = new StringBuffer(sValue);
	        sbuf.append(" (previous invoice ");
	        sbuf.append(hpRec.getOldInvoice());
	        sbuf.append(")");
	        sValue = sbuf.toString();
	    }
	    iiitextfield fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Charge Type")+":");
	    info.add(new JLabel(m_String.getString ("Charge Type") + ":"), labelgbc);
	    sValue = hpRec.getChargeType();
	    fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Call Number")+":");
		info.add(new JLabel(m_String.getString ("Call Number") + ":"), labelgbc);
		sValue = hpRec.getCallNumber();
		fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Author")+":");
		info.add(new JLabel(m_String.getString ("Author") + ":"), labelgbc);
		sValue = hpRec.getAuthor();
		fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Barcode")+":");
		info.add(new JLabel(m_String.getString ("Barcode") + ":"), labelgbc);
		sValue = hpRec.getBarcode();
		fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    // This compares the mapped display text. Mode 'a' becomes "Automatic" and is labeled
	    // Title; every other mode is labeled Description.
	    String sMode = hpRec.getFineCreationMode();
	    if (sMode.equals("Automatic"))
	    {
	        DetailLabs.addElement(m_String.getString("Title")+":");
		    info.add(new JLabel(m_String.getString ("Title") + ":"), labelgbc);
	    }
	    else
	    {
	        DetailLabs.addElement(m_String.getString("Description")+":");
		    info.add(new JLabel(m_String.getString ("Description") + ":"), labelgbc);
	    }
	    sValue = hpRec.getDescription();
	    // A wrapping text area is used instead of a one-line field, so long titles or descriptions
	    // stay readable.
	    JTextArea t = new JTextArea();
	    t.setEditable(false);
	    t.setLineWrap(true);
	    t.setWrapStyleWord(true);
	    // Matches the neighbouring read-only fields so the text area does not look editable.
	    t.setBackground(fineData.getBackground());
	    t.setText(sValue);
	    info.add(t, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Charge Location")+":");
	    info.add(new JLabel(m_String.getString ("Charge Location") + ":"), labelgbc);
	    sValue = hpRec.getChargeLoc();
	    fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

		DetailLabs.addElement(m_String.getString("Statistics Group")+":");
	    info.add(new JLabel(m_String.getString ("Statistics Group") + ":"), labelgbc);
	    sValue = hpRec.getTerminal();
	    fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Checkout Date")+":");
	    info.add(new JLabel(m_String.getString ("Checkout Date") + ":"), labelgbc);
	    sValue = hpRec.getCheckoutDate();
	    fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Due Date")+":");
		info.add(new JLabel(m_String.getString ("Due Date") + ":"), labelgbc);
		sValue = hpRec.getDueDate();
		fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Date Fine Assessed")+":");
	    info.add(new JLabel(m_String.getString ("Date Fine Assessed") + ":"),
	             labelgbc);
	    sValue = hpRec.getAssessedDate();
	    fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Paid Date")+":");
		info.add(new JLabel(m_String.getString ("Paid Date") + ":"), labelgbc);
		sValue = hpRec.getDatePaid();
		fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Payment Status")+":");
	    info.add(new JLabel(m_String.getString ("Payment Status") + ":"),
	             labelgbc);
	    sValue = hpRec.getPaymentStatus();
	    fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);


	    // The payment type and note appear only when both options are on. When they do, DetailLabs
	    // gets two more entries, which moves the later entries to higher indexes.
	    if (EOFactory.getEOBoolean("dp2_add2finespaid",false)&&EOFactory.getEOBoolean("payment_data",false))

	    {
	       DetailLabs.addElement(m_String.getString("Payment Type")+":");
	      info.add(new JLabel(m_String.getString ("Payment Type") + ":"),labelgbc);
	      sValue = hpRec.getPaymentType();

	        // The code "e" is shown as Ecommerce. Any other code, null included, goes through
	        // PaymentTypeList for its description.
	        if (sValue != null && sValue.equals("e"))
	            sValue = "Ecommerce";
	        else
             sValue = m_PaymentTypes.getDescription(sValue);

   	     fineData = new iiitextfield (20);
   	     fineData.setText(sValue);
   	     fineData.setEditable(false);
   	     fineData.setBorder(BorderFactory.createEmptyBorder());
   	     info.add(fineData, datagbc);
   	     DetailData.addElement(sValue);

   	    DetailLabs.addElement(m_String.getString("Payment Note")+":");
   	    info.add(new JLabel(m_String.getString ("Payment Note") + ":"), labelgbc);
   	    sValue = hpRec.getPaymentNote();

   	     // The note gets a five-row, thirty-column area with word wrap, because notes can run to
   	     // several lines.
   	     JTextArea m_PayNote = new JTextArea();
   	     m_PayNote.setColumns(30);
   	     m_PayNote.setRows(5);
   	     m_PayNote.setEditable(false);
   	     m_PayNote.setLineWrap(true);
   	     m_PayNote.setWrapStyleWord(true);
   	     m_PayNote.setText(sValue);
   	     m_PayNote.setBorder(BorderFactory.createEmptyBorder());
   	     // Uses the panel background, so the note reads as plain text and not as an input.
   	     m_PayNote.setBackground(getBackground());

   	     info.add(m_PayNote ,datagbc);
   	     DetailData.addElement(sValue);
	    }

	    DetailLabs.addElement(m_String.getString("Login")+":");
		info.add(new JLabel(m_String.getString ("Login") + ":"), labelgbc);
		sValue = hpRec.getInitials();
		fineData = new iiitextfield (20);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    info.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    // This consumes any excess space in the labels/data panel.
	    labelgbc.weighty = 1.0;
	    // The filler label takes weighty 1.0 and absorbs the extra height, so the Detail rows stay
	    // packed at the top.
	    info.add(new JLabel(" "), labelgbc);

	    JPanel payments = new JPanel(new GridBagLayout());
	    payments.setBorder(BorderFactory.createTitledBorder(m_String.getString ("Balance")));
	    // weighty is reset so the Balance rows do not stretch. Amounts are anchored to the east so
	    // that their right edges line up.
	    labelgbc.weighty = 0.0;
		datagbc.anchor = GridBagConstraints.EAST;

		DetailLabs.addElement(m_String.getString("Item Charge")+":");
	    payments.add(new JLabel(m_String.getString ("Item Charge") + ":"), labelgbc);
	    sValue = hpRec.getItemCharge();
	    fineData = new iiitextfield (10);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    fineData.setHorizontalAlignment(JTextField.RIGHT);
	    payments.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    // Show GST in place of the processing fee when a sales tax rate is set.
	    double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
	    String pf = "Processing Fee";
	    if (salesTaxRate != 0.0)
	    {
   			pf= "GST";
	    }

	    // The lookup key follows pf, so the label that is shown and the label stored for printing
	    // both read GST when a sales tax rate is set.
	    DetailLabs.addElement(m_String.getString(pf)+":");
	    payments.add(new JLabel(m_String.getString (pf) + ":"), labelgbc);
	    sValue = hpRec.getProcessingFee();
	    fineData = new iiitextfield (10);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    fineData.setHorizontalAlignment(JTextField.RIGHT);
	    payments.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Billing Fee")+":");
	    payments.add(new JLabel(m_String.getString ("Billing Fee") + ":"), labelgbc);
	    sValue = hpRec.getBillingFee();
	    fineData = new iiitextfield (10);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    fineData.setHorizontalAlignment(JTextField.RIGHT);
	    payments.add(fineData, datagbc);
	    DetailData.addElement(sValue);
	    // The empty label fills the label column, which puts the underline rule under the amounts.
	    payments.add(new JLabel(""), labelgbc);

	    //Sum of Item Charge , Processing Fee and Billing Fee
	    JLabel sumLabel = new JLabel("_________");
	    sumLabel.setHorizontalAlignment(JLabel.RIGHT);
	    payments.add(sumLabel,datagbc);

	    //total
	    DetailLabs.addElement(m_String.getString("Total:"));
	    payments.add(new JLabel(m_String.getString ("Total:")),labelgbc);
	    sValue = hpRec.getTotalAmount();
	    fineData = new iiitextfield (10);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    fineData.setHorizontalAlignment(JTextField.RIGHT);
	    payments.add(fineData, datagbc);
	    DetailData.addElement(sValue);


	    DetailLabs.addElement(m_String.getString("Previous Paid Amount")+":");
	    payments.add(new JLabel(m_String.getString("Previous Paid Amount")+":"),labelgbc);
	    sValue = hpRec.getLastPaidAmount();
	    fineData = new iiitextfield (10);
	    // The minus sign is added only on screen. DetailData stores the plain value, so the
	    // printed receipt shows it without a sign.
	    fineData.setText("-" + sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    fineData.setHorizontalAlignment(JTextField.RIGHT);
	    payments.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    DetailLabs.addElement(m_String.getString("Amount Paid Now")+":");
	    payments.add(new JLabel(m_String.getString ("Amount Paid Now") + ":"), labelgbc);
	    sValue = hpRec.getAmountPaidNow();
	    fineData = new iiitextfield (10);
	    fineData.setText("-"+sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    fineData.setHorizontalAlignment(JTextField.RIGHT);
	    // A minimum width of 100 pixels keeps the amount column from collapsing when the dialog is
	    // narrow.
	    Dimension d = fineData.getPreferredSize();
	    d.width = 100;
        fineData.setMinimumSize(d);
	    payments.add(fineData, datagbc);
	    DetailData.addElement(sValue);
	    payments.add(new JLabel(""), labelgbc);

	    // Difference between Total and Amount paid Now
	    sumLabel = new JLabel("=========");
	    sumLabel.setHorizontalAlignment(JLabel.RIGHT);
	    payments.add(sumLabel,datagbc);

	     //Amount Due
	    DetailLabs.addElement(m_String.getString("Amount Due")+":");
		payments.add(new JLabel(m_String.getString ("Amount Due") + ":"), labelgbc);
		sValue = hpRec.getAmountDue();
		fineData = new iiitextfield (10);
	    fineData.setText(sValue);
	    fineData.setEditable(false);
	    fineData.setBorder(BorderFactory.createEmptyBorder());
	    fineData.setHorizontalAlignment(JTextField.RIGHT);
	    payments.add(fineData, datagbc);
	    DetailData.addElement(sValue);

	    // This consumes any excess space in the labels/data panel.
	    labelgbc.weighty = 1.0;
	    payments.add(new JLabel(" "), labelgbc);

	    // Finally add all the panels.
	    p.add(info, new iiigbc(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));
	    p.add(payments, new iiigbc(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));
	    // This empty row takes all of the extra vertical space, which keeps both groups at the top
	    // of the dialog.
	    p.add(new JLabel(" "), new iiigbc(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));

        return p;
    }

    /**
     * A negative row, meaning nothing is selected, is ignored. The record is taken from the paging
     * model, a fresh content panel is built from it, and the content is shown in the reused modal
     * dialog.
     */
    private void viewDetail(int row)
    {
	    if (row < 0)
	        return;

	    m_hpRec = (ViewFinesPaidMySqlPanel.FinesPaidSQLRec)
										m_TableModel.getRowAt(row);

        milcircmainpanel App = (milcircmainpanel) getMainPanel();

   	    iiipanel p = new iiipanel();
   	    p.setLayout(new GridBagLayout());

   		p.setBorder (BorderFactory.createEmptyBorder(12, 12, 12, 12));

	    // The toolbar goes in grid row 2, below the patron label in row 0 and the fields in row 1,
	    // even though it is added first.
	    p.add(loadDetailToolbar(), new iiigbc(0, 2, 10, 1));

        // The header label is the patron name that setPatronItemInfo or patronInfo stored.
        JLabel label = new JLabel(m_hpRec.getPatronPaymentLabel());
	    p.add(label, new iiigbc(0, 0));
	    p.add(loadDetailFields(m_hpRec), new iiigbc(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 10, 0), 0, 0));

		if (m_DetailDlg == null)
	    {
			m_DetailDlg = new iiidialog (p, getTopLevelFrame(),
			   										m_String.getString ("Paid Fine Detail"), true);
	    }
		else
	    {
			m_DetailDlg.setIiipanel(p);
	    }

        // setBounds takes the main frame's position, and the setSize that follows replaces only
        // the dimensions.
        m_DetailDlg.setBounds (App.m_Frame.getBounds());
        Dimension d = p.getPreferredSize();
	    // The width is the preferred width plus 24, and the height is the preferred height plus
	    // 50, capped at 550. A 600 by 700 preferred size gives a 624 by 550 dialog.
	    m_DetailDlg.setSize (d.width + 24, Math.min (d.height + 50, 550));
		m_DetailDlg.show();
    }

	/**
	 * A double click opens the detail of the row that the first click has already selected.
	 */
	public void mouseClicked(MouseEvent e)
    {
    if ( e.getClickCount() > 1 )
	    {
			viewDetail(m_Table.getSelectedRow());
	    }
    }

	public void mousePressed(MouseEvent e)
    {
	    // A right-button press selects the row under the pointer, so the popup menu and View
	    // Detail act on the row that was clicked.
	    if (e.getSource() == m_Table && ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0))
	    {
	    	int row = m_Table.rowAtPoint(e.getPoint());
	    	// rowAtPoint gives -1 below the last row, and then the selection is left unchanged.
	    	if (row > -1)
	    	    m_Table.setRowSelectionInterval(row, row);
	    }
    }

	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**
	 A tab typed in the table moves focus to the starting date field.
	 */
	public void keyTyped(KeyEvent e)
    {
		if (e.getKeyChar() == '\t')
			m_StartingDateFld.requestFocus();
    }

	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}

	/**
	 From interface TableModelListener; refreshes the toolbar actions.
 	 @param e the table model event.
	 */
	public void tableChanged(TableModelEvent e)
    {
    	// Any change to the model's rows, such as loading, clearing or a removal by reinstateFine,
    	// updates which toolbar actions are enabled.
    	enableToolbarActions();
    }

	private void doClearTable()
    {
	   // The listener is detached while the selection is cleared, so valueChanged does not fire
	   // partway through the reset. It is attached again afterwards.
	   m_Table.getSelectionModel().removeListSelectionListener(this);
       m_Table.clearSelection();
	   m_Table.getSelectionModel().addListSelectionListener(this);
	   MilFinesPaidPagingTableModel tableModel = (MilFinesPaidPagingTableModel)m_Table.getModel();
	   // resetPages drops the loaded pages, and m_nTableCnt set to zero below makes the next
	   // getExpectedSize count again from the database.
	   tableModel.resetPages();
	   m_Table.removeAll();

       enableToolbarActions();

	   m_nTableCnt = 0;

	   // Bring the display row back to the top.
	   m_ScrollPane.getViewport().setViewPosition(new Point(0,0));
	   // Clears the message tray. clearStatusBar clears the results tray instead.
	   statusbar.getStatusBar (this).setMessageTray (null);
	   // The bottom panel is revalidated and repainted so the emptied table is drawn straight
	   // away.
	   m_bottomPanel.invalidate();
	   m_bottomPanel.validate();
	   m_bottomPanel.repaint();
    }
    
    
   private JPanel getParametersPanel()
   {
      // Built once on first call. Later calls return the same panel with its current field values.
      if ( m_ParamPanel == null )
        {
           portloca portLoca = new portloca(milcircmainpanel.getMilcircProto());
           m_sCurrentPortlocaName = portLoca.getDesc();
           // A list type of "i" switches the location filter to NOT IN. See
           // m_bCurrentPortlocaIsInvalidType.
           m_bCurrentPortlocaIsInvalidType = portLoca.getListType().equals("i");
           m_LocationPanel = new LocationPanel(m_sCurrentPortlocaName, 
                                               0);
           m_LocationPanel.setBorderText("Owning Location");
           m_LocationPanel.pack();
           
           // Joins the portloca entries with commas and no trailing comma, so three entries A, B
           // and C give "A,B,C".
           StringBuffer sb = new StringBuffer(512);
           Vector v = portLoca.getList();
           int nSize = v.size();
           for ( int i=0; i<nSize; i++ )
           {
               sb.append(v.get(i).toString());
               if ( (i+1)<nSize )
                   sb.append(",");
           }
           m_sWhereLocsInPortloca = sb.toString();

           //Get the earliest payment date for the starting date default
           String str = "SELECT datePaid FROM finespaid " +
                        "ORDER BY datePaid LIMIT 1";
           
           ResultSet rSet = null;
           String earliestDate = null;
           try {
               // Ascending order with LIMIT 1 returns the earliest datePaid in the table. This
               // becomes the default starting date, so the first view begins at the oldest stored
               // payment.
               rSet = MySQLUtil.doQuery("finespaid", str);
               if (rSet != null && rSet.first())
               {
                   earliestDate = rSet.getString("datePaid");
               }
           } 
           catch (SQLException e) {
               e.printStackTrace(System.err);
           }
           finally {
               // The result set is closed in finally, so it is released even when reading it
               // throws.
               closeFinesPaidResultSet(rSet);
           }
           
			m_StartingDateFld = new datefield();
            // When the table is empty or the query failed, the starting date falls back to the
            // server's current date, the same as the ending date.
            if ( earliestDate != null )
            {
                Calendar c = new MilDenseTimestamp(earliestDate).toCalendar();
                m_StartingDateFld.setDate(c);   
            }
            else
            {
                m_StartingDateFld.setDate(datefield.getDateFromServer()); 
            }

			// Both date fields report to stateChanged, which refills a cleared field with the
			// server date.
			m_StartingDateFld.addChangeListener(this);
			JLabel startingDateLabel = computil.getJLabelFor ("Date Paid Between", m_StartingDateFld);


			m_EndingDateFld = new datefield();
			m_EndingDateFld.setDate(datefield.getDateFromServer());
			m_EndingDateFld.addChangeListener(this);
			JLabel endingDateLabel =  computil.getJLabelFor ("and", m_EndingDateFld);


			JPanel datePanel = new JPanel(new GridBagLayout());

			iiigbc startLabelgbc = new iiigbc(0,0,1,1,1.0,1.0,
											GridBagConstraints.WEST,GridBagConstraints.NONE,
											new Insets(0,0,0,0),0,0);
			datePanel.add(startingDateLabel,startLabelgbc);

			iiigbc startFldgbc = new iiigbc(1,0,1,1,1.0,1.0,
											GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
											new Insets(0,0,0,0),50,0);
			datePanel.add(m_StartingDateFld,startFldgbc);

			iiigbc endLabelgbc = new iiigbc(2,0,GridBagConstraints.RELATIVE,1,1.0,1.0,
											GridBagConstraints.CENTER,GridBagConstraints.NONE,
											new Insets(0,0,0,0),0,0);
			datePanel.add(endingDateLabel,endLabelgbc);

			iiigbc endFldgbc = new iiigbc(3,0,GridBagConstraints.REMAINDER,1,1.0,1.0,
											GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
											new Insets(0,0,0,0),50,0);
            datePanel.add(m_EndingDateFld,endFldgbc);
            
			m_StatGroupFld = new iiinumberfield(true,9999L);
            JLabel statGroupLabel  = computil.getJLabelFor ("Statistics Group", m_StatGroupFld);
            JPanel  statGroupPanel = new JPanel(new GridLayout(1,3) );
            statGroupPanel.add(statGroupLabel);
            statGroupPanel.add(m_StatGroupFld);
            statGroupPanel.add(new JLabel(""));
            
			m_InitialsFld = new iiitextfield();
            JLabel  initialsLabel  = computil.getJLabelFor ("Login", m_InitialsFld);
            // The login field accepts at most 12 characters, and its text becomes the sInitials
            // equality test.
            m_InitialsFld.setMaxLength(12);
            JPanel  initialsPanel  = new JPanel( new GridLayout(1,3) );
            initialsPanel.add(initialsLabel);
            initialsPanel.add(m_InitialsFld);
            initialsPanel.add(new JLabel(""));
            
            // Three rows with 5 pixels between them: the date range, the statistics group and the
            // login.
            GridLayout gl = new GridLayout(3,1);
            gl.setVgap(5);
            JPanel  limitPanel    = new JPanel(gl);
            limitPanel.add(datePanel);
            limitPanel.add(statGroupPanel);
            limitPanel.add(initialsPanel);
            limitPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString ("Limit Display By")),
			                                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            
                        
            // View Fines Paid is handled in actionPerformed by comparing the event source with
            // this button.
            m_ViewReportBtn = computil.getJButton("View Fines Paid", 2.0);
            m_ViewReportBtn.addActionListener(this);
			
            JPanel topPanel = new JPanel(new GridLayout(1,2));
            topPanel.add(limitPanel);
            topPanel.add(m_LocationPanel);

            m_ParamPanel = new JPanel(new GridBagLayout());
            m_ParamPanel.add(topPanel, new iiigbc(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH));
            m_ParamPanel.add(m_ViewReportBtn, new iiigbc(0,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5, 5, 5, 5),0,0));

        }
        return m_ParamPanel;
   }

   /**
    * Clears only the statistics group and login fields. The dates and the chosen location keep
    * their values.
    */
   public void clearParametersPanel() {
       m_StatGroupFld.setText("");
       m_InitialsFld.setText("");
   }
   
    private JPanel getSummaryPanel ()
    {
	    // Built once. The title spans the full width, and three rows follow, each holding two
	    // label and amount pairs. The left amount gets a 50 pixel gap on its right, which
	    // separates the two pairs.
	    if (m_SummaryPanel == null)
	    {
	       m_SummaryOverdueAmt     = new SummaryJLabel ();
	       m_SummaryReplacementAmt = new SummaryJLabel ();
	       m_SummaryManualAmt      = new SummaryJLabel ();
	       m_SummaryTotalAmt       = new SummaryJLabel ();
	       m_SummaryWaivedAmt      = new SummaryJLabel ();
           m_SummaryTitle          = new JLabel ();
	       JLabel overdue     = new JLabel (m_String.getString ("Overdue Paid"));
	       JLabel replacement = new JLabel (m_String.getString ("Replacement Paid"));
	       JLabel manual      = new JLabel (m_String.getString ("Manual Paid"));
	       JLabel total       = new JLabel (m_String.getString ("Total Paid"));
	       JLabel waived   = new JLabel (m_String.getString ("Total Waived"));

	       m_SummaryPanel = new JPanel (new GridBagLayout ());
		   m_SummaryPanel.setBackground (Color.WHITE);

            GridBagConstraints c = new GridBagConstraints ();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.gridheight = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 0;
            c.weighty = 1;
            c.insets.top = 5;

            m_SummaryTitle.setHorizontalAlignment (JLabel.CENTER);
	       m_SummaryPanel.add (m_SummaryTitle, c);

	       c.gridwidth = 1;
	       c.insets.right = 10;
	       m_SummaryPanel.add (overdue, c);
	       c.insets.right = 50;
	       m_SummaryPanel.add (m_SummaryOverdueAmt, c);

	       // RELATIVE makes this label the next to last cell, and REMAINDER on the amount that
	       // follows ends the row.
	       c.gridwidth = GridBagConstraints.RELATIVE;
	       c.insets.right = 10;
	       m_SummaryPanel.add (total, c);
	       c.gridwidth = GridBagConstraints.REMAINDER;
	       c.insets.right = 0;
	       m_SummaryPanel.add (m_SummaryTotalAmt, c);

	       c.gridwidth = 1;
	       c.insets.right = 10;
	       m_SummaryPanel.add (replacement, c);
	       c.insets.right = 50;
	       m_SummaryPanel.add (m_SummaryReplacementAmt, c);

	       c.gridwidth = GridBagConstraints.RELATIVE;
	       c.insets.right = 10;
	       m_SummaryPanel.add (waived, c);
	       c.gridwidth = GridBagConstraints.REMAINDER;
	       c.insets.right = 0;
	       m_SummaryPanel.add (m_SummaryWaivedAmt, c);

	       c.gridwidth = 1;
	       c.insets.right = 10;
	       m_SummaryPanel.add (manual, c);
	       c.insets.right = 50;
	       m_SummaryPanel.add (m_SummaryManualAmt, c);

	       // Empty placeholders fill the right pair of the last row, so the manual amount lines up
	       // with the amounts above it.
	       c.gridwidth = GridBagConstraints.RELATIVE;
	       c.insets.right = 10;
	       JLabel placeHolderLabel = new JLabel ();
	       m_SummaryPanel.add (placeHolderLabel, c);
	       c.gridwidth = GridBagConstraints.REMAINDER;
	       c.insets.right = 0;
	       JLabel placeHolderData = new JLabel ();
	       m_SummaryPanel.add (placeHolderData, c);
	    }
	    return m_SummaryPanel;
    }

    /**
     * Clears only the displayed text. The money fields keep their values, so addPrintData still
     * prints the totals from the last load.
     */
    public void clearSummaryPanel() {
        m_SummaryTitle.setText("");
        m_SummaryOverdueAmt.setText("");
        m_SummaryReplacementAmt.setText("");
        m_SummaryManualAmt.setText("");
        m_SummaryTotalAmt.setText("");
        m_SummaryWaivedAmt.setText("");
    }
    
    /**
     * A null result set is skipped. A close failure is only logged, so callers can continue after
     * it.
     */
    private static void closeFinesPaidResultSet(ResultSet rs)
    {
        if (rs == null)
            return;
        try {
            rs.close();
        }
        catch (SQLException e) {
            e.printStackTrace(System.err);
        }
    }

    private void loadSummaryPanel ()
    {
        // The shared filter is read from the fields that onViewReportButton last set. An empty
        // filter returns early, and the summary labels keep their previous text.
        String limits = vFPUtil.getFinesPaidSQLWhere();
        int limitsLength = limits.length();
        if (limitsLength == 0)
            return;
        
        // substring(7) removes the leading " WHERE ", which is seven characters, so the rest can
        // follow AND. For example, " WHERE datePaid <= X" becomes "datePaid <= X". Charge types 2,
        // 4, 6, 7 and 8 count as overdue.
        String overduestr       = "SELECT SUM(iAmtPaidNow) AS overduepaid FROM finespaid WHERE (cChargeType=2 OR cChargeType=4 OR cChargeType=6 OR cChargeType=7 OR cChargeType=8) AND " + limits.substring(7,limitsLength);
        // Charge types 3 and 5 count as replacement.
        String replacementstr   = "SELECT SUM(iAmtPaidNow) AS replacementpaid FROM finespaid WHERE (cChargeType=3 OR cChargeType=5) AND " + limits.substring(7,limitsLength);
        // Charge types 1, 9, 'a' and 'b' count as manual.
        String manualstr        = "SELECT SUM(iAmtPaidNow) AS manualpaid FROM finespaid WHERE (cChargeType=1 OR cChargeType=9 OR cChargeType='a' OR cChargeType='b') AND " + limits.substring(7,limitsLength);
        // For payment status 3, the waived amount is the three charge components minus the amounts
        // paid now and earlier. A 500 charge with a 100 fee, 0 billing, 200 paid now and 100 paid
        // earlier adds 300.
        String totalwaivedstr   = "SELECT SUM(iItemCharge+iProcessingFee+iBillingFee-iAmtPaidNow-iLastPaidAmt) AS totalwaived FROM finespaid WHERE cPaymentStatus=3 AND " + limits.substring(7,limitsLength);
        
        ResultSet overdueResultSet      = null;
        ResultSet replacementResultSet  = null;
        ResultSet manualResultSet       = null;
        ResultSet totalwaivedResultSet  = null;
        
        long overduepaid = 0;
        long replacementpaid = 0;
        long manualpaid = 0;
        long totalpaid = 0;
        long totalwaived = 0;
        
        try
        {
            // Each query has its own try block, so one failing query leaves only its total at
            // zero. A SUM over no rows returns SQL NULL, which getLong reads as 0.
            overdueResultSet = MySQLUtil.doQuery("finespaid", overduestr);
            if (overdueResultSet != null && overdueResultSet.first()) {
                overduepaid = overdueResultSet.getLong("overduepaid");
            }
        }
        catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        
        try
        {
            replacementResultSet = MySQLUtil.doQuery("finespaid", replacementstr);
            if (replacementResultSet != null && replacementResultSet.first()) {
                replacementpaid = replacementResultSet.getLong("replacementpaid");
            }
        }
        catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        
        try
        {
            manualResultSet = MySQLUtil.doQuery("finespaid", manualstr);
            if (manualResultSet != null && manualResultSet.first()) {
                manualpaid = manualResultSet.getLong("manualpaid");
            }
        }
        catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        
        try
        {
            totalwaivedResultSet = MySQLUtil.doQuery("finespaid", totalwaivedstr);
            if (totalwaivedResultSet != null && totalwaivedResultSet.first()) {
                totalwaived = totalwaivedResultSet.getLong("totalwaived");
            }
        }
        catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        
        // All four result sets are closed only after every query has run. A null one is skipped.
        closeFinesPaidResultSet(overdueResultSet);
        closeFinesPaidResultSet(replacementResultSet);
        closeFinesPaidResultSet(manualResultSet);
        closeFinesPaidResultSet(totalwaivedResultSet);
        
        // The total paid adds up the three paid categories only. The waived sum is reported on its
        // own and is not part of it.
        totalpaid += overduepaid;
        totalpaid += replacementpaid;
        totalpaid += manualpaid;
        
        m_OverdueAmt        = new money (overduepaid);
        m_ReplacementAmt    = new money (replacementpaid);
        m_ManualAmt         = new money (manualpaid);
        m_TotalAmt          = new money (totalpaid);
        m_WaivedAmt         = new money (totalwaived);
        
        // The title shows the date fields as they are now, and these may differ from the range
        // last queried if the user has edited them since.
        m_SummaryTitle.setText(m_String.getString("Receipts for") + " " + datefield.calendarToFmtString(m_StartingDateFld.getDate()) + " "+ m_String.getString("to") + " "+datefield.calendarToFmtString(m_EndingDateFld.getDate()));
        m_SummaryOverdueAmt.setText (m_OverdueAmt.toString());
        m_SummaryReplacementAmt.setText (m_ReplacementAmt.toString());
        m_SummaryManualAmt.setText (m_ManualAmt.toString());
        m_SummaryTotalAmt.setText (m_TotalAmt.toString());
        m_SummaryWaivedAmt.setText (m_WaivedAmt.toString());
    }

	/**
	 Explicitly called from the pack method.*/
	private void setupReportTable()
    {
		// The paging model is created with the table, and m_TableModel keeps it typed as the base
		// paging model for getRowAt, removeRow and the column lookups.
		m_Table = new BasicTable(new MilFinesPaidPagingTableModel());
		m_TableModel = (iiipagingtablemodel)m_Table.getModel();
		m_TableModel.addTableModelListener(this);
		m_Table.addMouseListener(this);
		m_Table.addKeyListener(this);
		// getColumnClass reports Number for column 0, so the row number column uses this renderer.
		m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
		m_Table.getSelectionModel().addListSelectionListener(this);
		// With cell selection on and column selection off, a click selects the whole row.
		m_Table.setCellSelectionEnabled(true);
		m_Table.setColumnSelectionAllowed(false);
		// Single selection keeps viewDetail, reinstate and the toolbar state tied to one row.
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Sets the selection color to the panel background.
        m_Table.setSelectionBackground(getBackground());
        m_Table.setRowHeightResizable(false);
	}

    /**
     Builds the panel's components; only the first call has any effect.
     */
	public void pack()
    {
		if (m_bPacked)
	    	return;

	    m_bPacked = true;

	    // The table must exist before the popup menu attaches to it and before the scroll pane
	    // wraps it below.
	    setupReportTable();

	    add(getParametersPanel(), BorderLayout.NORTH);

	    m_bottomPanel = new JPanel (new BorderLayout ());
	    m_ScrollPane = new DelayedScrollPane();
	    m_ScrollPane.setViewportView (m_Table);
	    m_bottomPanel.add (m_ScrollPane, BorderLayout.CENTER);

        iiisplitpane splitPane = new iiisplitpane (JSplitPane.VERTICAL_SPLIT, false, getSummaryPanel (),
                                                    m_bottomPanel);
        splitPane.setOneTouchExpandable(false);
		// Gives 10 percent of any extra height to the summary panel and the rest to the table.
		splitPane.setResizeWeight (0.1);
        add(splitPane, BorderLayout.CENTER);
        splitPane.resetToPreferredSizes();

        // Runs last, because the popup registers itself on m_Table.
        initializePopupMenu();
    }

    public void doExport() {
	    String sTitle = m_String.getString ("Select an export method");
       MilFinesPaidPagingTableModel tableModel = (MilFinesPaidPagingTableModel)m_Table.getModel();
       // The export dialog reads rows through FPExportModel, which works with the same paging
       // model the table uses.
       ExportDialog ed = new ExportDialog (new com.taltalix.resources.MessageKey(sTitle), new FPExportModel(tableModel));
       ed.showDialog(this);
    }

    public void doPurge() {
        // deleteFinesPaidData asks for confirmation first. A false result covers both a cancel and
        // a failed delete, and both show the no-entries-cleared message.
        if(vFPUtil.deleteFinesPaidData(this)) {
            clearTable();
            // When the has_milcollect option is on, rows for patrons in collection survive the
            // delete. The table and summary are reloaded, and any rows still counted bring up an
            // explanation.
            if ( EOFactory.getEOBoolean("has_milcollect", false) )
            {
                onViewReportButton();
                loadSummaryPanel();
                // m_nTableCnt is the count set while onViewReportButton reloaded the table, so a
                // value above zero means some rows were kept.
                if (m_nTableCnt > 0)
                {
                    milmsgbox msgbox = new milmsgbox(m_String.getString("Message"), milmsgbox.PLAIN_DIALOG);
                    msgbox.addOptButton("&OK");
                    msgbox.addMessage(m_String.getString("Some data could not be cleared because patrons are in the collection process."));
                    msgbox.showDialog(this);
                }
            }
        }
        else {
            milmsgbox msgbox = new milmsgbox(m_String.getString("Operation Canceled"), milmsgbox.PLAIN_DIALOG);
            msgbox.addOptButton("&OK");
            msgbox.addMessage(m_String.getString("No entries were cleared."));
            msgbox.showDialog(this);
        }
    }

	public void setupActions (iiiactionmanager actionMgr)
    {
        // Each action is created once and reused when the panel's actions are set up again. Every
        // action is added to its menu disabled, and enableToolbarActions turns them on as rows and
        // a selection appear.
        if (m_PurgeActn == null)
        {
            m_PurgeActn = new iiiaction ("DeleteRecord",
                 "C&lear Database",
                 "Clear Database",
                 "Clear Database", "clear.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean purgeOk = true;

                    user theUser = user.getCurrentUser();
                    // Without authorization 313, the user is asked for another user's
                    // authorization. A null reply cancels the purge.
                    if (!theUser.hasAuthorization (313))
                    {
                        user  PinValue = theUser.getAuthorization(313, m_bottomPanel);
                        if ( PinValue == null )
                            purgeOk = false;
                    }
                    if ( purgeOk )
                        doPurge();
                }
            };
        }
        actionMgr.add ("&Tools", m_PurgeActn, true);
        m_PurgeActn.setEnabled(false);

        if (m_DetailActn == null)
        {
            m_DetailActn = new iiiaction ("ViewMode",
                 "V&iew Detail",
                 "View Detail",
                 "View Detail", "view_detail.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    viewDetail(m_Table.getSelectedRow());
                }
            };
        }
        actionMgr.add ("&Tools", m_DetailActn, true);
        m_DetailActn.setEnabled(false);

        if(m_ExportActn == null)
        {
            m_ExportActn = new iiiaction("ExportRecord",
                                         "E&xport",
                                         "Export",
                                         "Export",
                                         "export.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    doExport();
                }
            };
        }
        actionMgr.add("&Tools", m_ExportActn, true);
        m_ExportActn.setEnabled(false);

        if (m_PrintActn == null)
        {
            m_PrintActn = new iiiaction ("PrintTable",
                 "&Print Report (Standard Printer)",
                 "Print",
                 "Print Report (Standard Printer)",
                 "print.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    doPrint();
                }
            };
            // Ctrl+P triggers the report print.
            m_PrintActn.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('P', InputEvent.CTRL_MASK));
        }
        actionMgr.add (iiiactionmanager.FILE_MENU, m_PrintActn, true);
        m_PrintActn.setEnabled(false);

        if (m_ClearActn == null)
        {
            m_ClearActn = new iiiaction ("CloseRecord",
                                            "&Close",
                                            "Close",
                                            "Close",
                                            "close_file.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The table is cleared only when it holds rows. The summary labels and the
                    // statistics group and login fields are cleared every time.
                    if(m_nTableCnt > 0)
                    {
                        clearTable();
                    }
                    clearSummaryPanel();
                    clearParametersPanel();
                }
            };

            // Alt+Q triggers Close.
            m_ClearActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('Q', InputEvent.ALT_MASK));
        }
        actionMgr.add(iiiactionmanager.FILE_MENU ,m_ClearActn, true);
        m_ClearActn.setEnabled(false);
    }

	public void removeActions (iiiactionmanager actionMgr)
    {
        // The null checks let this run safely even when setupActions was never called for this
        // panel.
        if (m_PrintActn != null)
            actionMgr.remove (m_PrintActn);

        if (m_ExportActn != null)
            actionMgr.remove (m_ExportActn);

        if (m_ClearActn != null)
            actionMgr.remove (m_ClearActn);

        if (m_PurgeActn != null)
            actionMgr.remove (m_PurgeActn);

        if (m_DetailActn != null)
            actionMgr.remove (m_DetailActn);
    }

	public void requestFocus ()
    {
		// Focus goes to the View button, which exists only after pack has built the parameters
		// panel.
		m_ViewReportBtn.requestFocus ();
	}

	private void doPrint()
    {
        // This panel, as a milprintable, is handed to the standard printer, which is distinct from
        // the receipt printer used for the detail print.
        milprinter.getStandardPrinter().print (this);
	}

    /*
      Implement popupevent interface for printing brief tables
     */
	public void popupAction(popupevent e)
    {
	    // ID 2 is the identifier that initializePopupMenu gave to the print-table menu item.
	    switch (e.getID())
	    {
	    	case 2:
	        	printTable();
                break;
	    }
	}

    private void initializePopupMenu()
    {
	    m_PopupMenu = new iiipopupmenu ();
	    // The popup is registered on the table, so it opens over the rows that mousePressed
	    // selects with the right button.
	    m_PopupMenu.addPopupComponent(m_Table);
	    m_PopupMenu.addPopupListener(this);

	    // The menu text names the standard printer's description, for example "Print Report ("
	    // followed by that description and ")".
	    m_PrintTableMenuItem = new iiimenuitem (m_String.getString("Print Report ("
	                                   + milprinter.getStandardPrinter().getDescription()
	                                   + ")"),
	                                   2);

        addItemsToPopupMenu();
    }

    private void addItemsToPopupMenu ()
    {
        // initializePopupMenu assigns m_PopupMenu before it calls this method, so the lazy check
        // here does not recurse.
        if (m_PopupMenu == null)
            initializePopupMenu();

        m_PopupMenu.addMenuItem(m_PrintTableMenuItem);
    }

    public boolean checkLocation()
    {
       // A null proto string means no location is chosen. The user is warned, focus moves to the
       // location selector, and the caller skips the query.
       if(m_LocationPanel.getProtoString() == null)
       {
          milmsgbox msgbox = new milmsgbox("Select Location Missing", milmsgbox.WARNING_DIALOG);
          msgbox.addMessage(m_String.getString("Please select a location."));
          msgbox.showDialog(this);
          m_LocationPanel.requestSelectLocationFocus();
          return false;
       }
       return true;
    }


    private void onViewReportButton() {

            if (checkLocation())
            {
                // Reset first, so choosing all locations after a specific one removes the location
                // clause.
                m_sLocation = null;
                String s = m_LocationPanel.getProtoString();
                // "alllocs" leaves m_sLocation null, which means no location filter. Any other
                // choice is quoted, so current becomes "'current'".
                if (s != null && !s.equals("alllocs"))
                {
                    m_sLocation = "'" + s + "'";
                }
                
                String startDate = m_StartingDateFld.getText();
                String endDate   = m_EndingDateFld.getText();

                // Only the first eight characters of each date text are used. Shorter text leaves
                // the previous value in place.
                if ( startDate != null && startDate.length() >= 8 )
                    m_sBeginDate = startDate.substring(0,8);
                if ( endDate != null && endDate.length() >= 8 )
                {
                    m_sEndDate = endDate.substring(0,8);
                    // Adding 235959 to YYYYMMDD gives YYYYMMDD235959, which makes the datePaid <=
                    // test include the whole ending day.
                    m_sEndDate = m_sEndDate + "235959";                    
                }

                // loadTable reads the filter just set here through getExpectedSize and getData.
                loadTable();
            }
    }

    /**
     From interface ActionListener.
     @param e the action event
     */
	public void actionPerformed(ActionEvent e)
   {
      Object src = e.getSource();
      String sActionCmd = e.getActionCommand();

      if (src == m_ViewReportBtn)
      {
         // The filter fields must be set by onViewReportButton before loadSummaryPanel builds its
         // WHERE clause from them.
         onViewReportButton();
         loadSummaryPanel();
      }
      else if (sActionCmd.equals(DETAIL_QUIT_ACTION))
      {
		    // The dialog is disposed and its reference dropped, so the next viewDetail creates a
		    // new one.
		    if (m_DetailDlg != null)
	       {
		        m_DetailDlg.setVisible(false);
                  m_DetailDlg.dispose();
                  m_DetailDlg = null;
	       }
      }
      else if (sActionCmd.equals(DETAIL_PRINT_ACTION))
	   {
			printDetailFine();
	   }
      else if (sActionCmd.equals(DETAIL_REINSTATE_ACTION))
	   {
         // check the authorization
         // AND
	   	//give a dialog box to confirm the reinstate
         // then
         // create the matching record in fines not paid table
         boolean reinstateOK = false;

         user theUser = user.getCurrentUser();
         // Without authorization 314, the user is prompted with the dialog as parent, and a
         // non-null reply allows the reinstate.
         if (!theUser.hasAuthorization (314))
         {
            user  PinValue = theUser.getAuthorization
                                            (314, m_DetailDlg);
            if ( PinValue != null )
               reinstateOK = true;
         }
         else
            reinstateOK = true;

		if(reinstateOK)
		{
	 	   milmsgbox confirmationBox =
  		    new  milmsgbox("Reinstate Fine" , milmsgbox.OKORCANCEL_DIALOG);
	 	   confirmationBox.changeOptButton("C&onfirm", 0);
		   confirmationBox.addMessage(m_String.getString
          ("This fine will be reinstated.  Original fine payment information will be removed."));

		   Object retVal = confirmationBox.showDialog(m_DetailDlg);
		   // showDialog returns the index of the button pressed. Index 0 is the Confirm button
		   // renamed above, and any other result leaves the fine alone.
		   if(retVal instanceof Integer &&
                ((Integer) retVal).intValue() == 0)
		   {
				  // The row is the table's current selection. This is the row viewDetail used for
				  // this dialog, because the modal dialog blocks changes to the selection.
				  reinstateFine(m_Table.getSelectedRow());
				  // Disabled once the fine is reinstated, so the same dialog cannot reinstate that
				  // row again.
				  m_ReinstateBtn.setEnabled(false);
	   		}
	 	}
  	   }
	}

    private String assembleDescription(FinesPaidSQLRec rec) {
        String chargeType = rec.getChargeType();
        // Raw charge types 1, 9, 'b', 'a' and 'p', or an empty type, send the description
        // unchanged. All other types get item data packed in front of it.
        if (chargeType == null || chargeType.length() < 1 ||
            chargeType.charAt(0) == '1' ||  // Manual Charge
            chargeType.charAt(0) == '9' ||  // Debit
            chargeType.charAt(0) == 'b' ||  // Credit Card
            chargeType.charAt(0) == 'a' ||  // Notice
            chargeType.charAt(0) == 'p')    // Program

            return rec.getDescription();

        // Fields are joined with '&': the item number, the checkout, due and returned times in
        // seconds since the epoch, the loan rule and the description. For example,
        // "456&1000&2000&3000&7&Title".
        StringBuffer sbuf = new StringBuffer(rec.getItemNumber());
        sbuf.append('&');
        sbuf.append(rec.getRawCheckoutDate());
        sbuf.append('&');
        sbuf.append(rec.getRawDueDate());
        sbuf.append('&');
        sbuf.append(rec.getRawDateReturned());
        sbuf.append('&');
        sbuf.append(rec.getLoanrule());
        sbuf.append('&');
        sbuf.append(rec.getDescription());
        return sbuf.toString();
    }

   	/**
   	*deletes the record from finespaid
   	*create the record in fines not paid
   	*/
	private void reinstateFine(int row)
	{
	    // The fields are read from the row before the row is removed, because the protocol call
	    // and the SQL delete need them.
	    milcircmainpanel App = (milcircmainpanel)getMainPanel();
   	    //finespaid data to be deleted
   	    FinesPaidSQLRec hpRec = (FinesPaidSQLRec)
										m_TableModel.getRowAt(row);
		String sqlID = hpRec.getIdFinespaid();
		String patronNum = hpRec.getPatronNumber();
		String oldInvoice  = hpRec.getInvoiceNumber();
		String chargeType    =hpRec.getRawChargeType();
		String mode = hpRec.getRawFineCreationMode();
		String desc = assembleDescription(hpRec);
		String chargeLoc = hpRec.getOwningLocation();
		String paymentStatus = hpRec.getRawPaymentStatus();

		// money objects are rebuilt from the raw column strings, not from the formatted display
		// text.
		money itemCharge = new money (hpRec.getRawItemCharge());
		money processingFee = new money (hpRec.getRawProcessingFee());
		money billingFee = new money (hpRec.getRawBillingFee());
		money amountPaidNow = new money (hpRec.getRawAmtPaidNow());
		String campus = hpRec.getCampusCode();

		//waived and partial payments are reinstated as a single item charge
		if (paymentStatus.charAt(0) == '3') //Waived Payment
		{
			money amountLastPaid = new money (hpRec.getRawLastPaidAmt());
			// For a waived fine, the unpaid remainder becomes the whole item charge. A 500 charge,
			// 100 processing fee and 0 billing fee, with 200 paid now and 100 paid earlier,
			// reinstate as a 300 charge with zero fees.
			money total = itemCharge.add(processingFee).add(billingFee);
			money totalPaid = amountPaidNow.add(amountLastPaid);
			itemCharge = total.subtract(totalPaid);
			 processingFee = new money (0L);
			 billingFee = new money (0L);

		}
		else if (paymentStatus.charAt(0) == '2') //Partial Payment
		{
			 // For a partial payment, the amount paid now becomes the item charge and both fees
			 // become zero.
			 itemCharge = amountPaidNow;
			 processingFee = new money (0L);
			 billingFee = new money (0L);
		}

       // The amounts are sent as their long values in text form, along with the raw type and mode
       // codes, the packed description and the campus code.
       milcircmainpanel.m_Protocol.reinstateFine(patronNum,
                                    oldInvoice, chargeType,
                                    mode, desc, chargeLoc,
                                    String.valueOf(itemCharge.valueOf()),
                                    String.valueOf(processingFee.valueOf()),
                                    String.valueOf(billingFee.valueOf()),
                                    campus);
		// The paid row is deleted by its idFinespaid key. A failure is only logged, and the row is
		// still removed from the model below.
		String sSQL = "delete from finespaid where idFinespaid=" + sqlID;
      try {
         MySQLUtil.doUpdate("finespaid", sSQL);
      }
      catch (SQLException e) {
         e.printStackTrace(System.err);
      }
		//remove from model
      m_TableModel.removeRow(row);
      // Keeps the count in step with the one row just removed from the model.
      m_nTableCnt--;
	}

     private void printDetailFine()
    {
    	// An empty label list means no detail has been built, so there is nothing to print.
    	if (DetailLabs.isEmpty())
	    return;
      milprinter defaultPrinter = milprinter.getReceiptPrinter();
      // For a local receipt printer, the user picks the printer first. Cancelling stops the print,
      // and a confirmed choice is saved with PrinterPrefs.
      if (defaultPrinter.isLocalPrinter())
      {
         if (!defaultPrinter.getPrinter().select(defaultPrinter, null, true))
         {
               return;
         }
         PrinterPrefs.saveCurrentPrinter(defaultPrinter.getLocalPrinter().getLogicalType(),
                                       defaultPrinter.getLocalPrinter());
      }
		//print fine details to receipt printer
		boolean bFortyColumnPrinting = defaultPrinter.isFortyColumnPrinting();

      // One vector is made per detail line plus one more, and that last one is left empty.
      Vector[] vPrint = new Vector[DetailLabs.size()+1];
      for(int i=0 ; i < DetailLabs.size()+1; i++)
        vPrint[i] = new Vector();

      int len = DetailLabs.size();
      // In forty-column mode, each line is the upper-cased label and the value in a single string.
      // Otherwise, the label and value go in as two separate elements.
      if (bFortyColumnPrinting)
      {
         for (int i=0;i<len;i++)
         {
            String label = (String)DetailLabs.elementAt(i);
            String data = (String)DetailData.elementAt(i);
            vPrint[i].addElement(label.toUpperCase()+" "+data);
         }
      }
      else
      {
         for (int i=0;i<len;i++)
         {
            vPrint[i].addElement(DetailLabs.elementAt(i));
            vPrint[i].addElement(DetailData.elementAt(i));
         }

      }
      Vector vTitle;
      // In forty-column mode, the title uses three lines: the heading, the patron label and a
      // blank line. Otherwise it is one formatted line with the patron label in place of %0.
      if (bFortyColumnPrinting)
      {
         vTitle = new Vector (3);
		   vTitle.addElement(m_String.getString("Payments made by"));
		   vTitle.addElement(m_hpRec.getPatronPaymentLabel());
         vTitle.addElement("");
      }
      else
      {
         vTitle = new Vector (2);
         vTitle.addElement(
		       m_String.format("Payments made by %0", m_hpRec.getPatronPaymentLabel()));
      }
      // The printer's parent is set to the detail dialog for this print and restored afterwards.
      Component savedParent = defaultPrinter.getParent();
	   defaultPrinter.setParent(m_DetailDlg);

      //turn off page numbering for the receipt
      PrintDoc doc = new PrintDoc(new SimplePrintable(vTitle,
                                                      vPrint));
      doc.setPageNumbering(false);
      defaultPrinter.print(doc, false);
      defaultPrinter.setParent(savedParent);
    }

	/**
	 Needed for printing.
	 @param data the info we need to send out for printing.
	 */
	public void addPrintData(List data)
    {
		// The report header shows the date range as the fields display it now, followed by the
		// statistics group and login texts, which may be empty.
		data.add(m_String.getString("Fines Paid"));
		data.add(m_String.getString("From")
						+ " " + datefield.calendarToFmtString(m_StartingDateFld.getDate())
						+ " " + m_String.getString("To")
						+ " " +datefield.calendarToFmtString(m_EndingDateFld.getDate()));
		data.add("\n");

		data.add(m_String.getString("Statistics Group") + ": " + 
                       m_StatGroupFld.getText() );
		data.add(m_String.getString("Login") + ": " + 
                       m_InitialsFld.getText() );
        {
            // The location is printed only when one is set. The 'current' marker becomes the
            // portloca description, and other quoted values have their quotes removed.
            String sLoc = m_sLocation;
            if ( sLoc != null ) 
            {
                if ( sLoc.equals("'current'") )
                {
                    sLoc = m_sCurrentPortlocaName;
                }
                else if ( sLoc.startsWith("'") && sLoc.endsWith("'") )
                {
                    sLoc = sLoc.substring(1, sLoc.length()-1);
                }
                data.add( m_String.getString("Owning Location") + ": " + sLoc );
            }
        }
		data.add("\n");

	    // The receipt totals come from the money fields of the last loadSummaryPanel.
	    data.add(m_String.getString("Receipt Totals"));
		data.add(m_String.getString("Overdue Paid") + " " + m_OverdueAmt.toString());
		data.add(m_String.getString("Replacement Paid") + " " +m_ReplacementAmt.toString());
		data.add(m_String.getString("Manual Paid") + " " +m_ManualAmt.toString());
		data.add(m_String.getString("Total Paid") + " " + m_TotalAmt.toString());
		data.add(m_String.getString("Total Waived") + " " + m_WaivedAmt.toString());

		Vector v = null;
        // Each table cell becomes a two-element vector of column name and value, added row by row.
        // A 3-row, 9-column table adds 27 vectors.
        int colCnt = m_Table.getModel().getColumnCount();
        int nbrRows = m_Table.getRowCount();
        Object obj = null;
        for ( int row=0; row < nbrRows; row++ )
        {
            for ( int col=0; col < colCnt; col++ )
            {
                v = new Vector(2);
                v.add(m_TableModel.getColumnName(col));
                obj = m_TableModel.getValueAt(row, col);
                if ( obj instanceof Calendar )
                {
                    // A Calendar at zero milliseconds counts as blank and prints as dashes.
                    boolean isBlank = (((Calendar)obj).getTimeInMillis() == 0);
                    if ( isBlank )
                        v.add("  -  -  ");
                    else
                        v.add(datefield.calendarToFmtString((Calendar)obj));
                }
                else
                    v.add(obj==null?"":obj.toString());
                data.add(v);
            }
        }
        
	 }

	/**
	 Must implement ListSelectionEvent, implemented for the table.
	 @param e ListSelectionEvent.
	 */
	public void valueChanged(ListSelectionEvent e)
    {
		// Events while the selection is still adjusting are skipped, so the toolbar is updated
		// once per finished change.
		if(e.getValueIsAdjusting())
	    	return; //filters out extra mouse event

		enableToolbarActions();
    }

	/**
	 Resets a date field to today when it is cleared.
	 @param e ChangeEvent
	 */
	public void stateChanged(ChangeEvent e)
    {
        Object source = e.getSource();
        // A date field that has been cleared is set back to the server's current date, so the date
        // range never has an empty end.
        if (source == m_EndingDateFld)
		{
            Calendar cal = m_EndingDateFld.getDate();
            if (cal == null)
            {
				m_EndingDateFld.setDate(datefield.getDateFromServer());
            }
		}
        else if (source == m_StartingDateFld)
		{
            Calendar cal = m_StartingDateFld.getDate();
            if (cal == null)
            {
			    m_StartingDateFld.setDate(datefield.getDateFromServer());
            }
		}
    }

    /**
     Needed for enableable interface, disables the object.
     */
    public void disableObject()
    {
		// Both methods do nothing before pack has created the table.
		if (m_Table != null)
		    m_Table.setEnabled(false);
    }

    /**
     Needed for enableable interface. Enables the object
     */
    public void enableObject()
    {
		if (m_Table != null)
		    m_Table.setEnabled(true);
    }

    /**
     *  Implements tablecontainer interface; returns the panel's table.
     */
    public JTable getTable()
    {
       return m_Table;
    }

	/**
	 Needed to implement tablecontainer interface; clears the table.
     */
    public void clearTable()
    {
       // The tablecontainer entry point delegates to the full reset, selection and paging state
       // included.
       doClearTable();
    }

    public void clearStatusBar() {
        statusbar.getStatusBar(this).setResultsTray(null);
    }

    public String getTodaysDate()
    {
       Date d = new Date();
       // Full day and month names, the day of the month, and a 12-hour time with an AM/PM marker.
       SimpleDateFormat sdf =
          new SimpleDateFormat( "EEEEEEEEEEEEEEEEEEEE MMMMMMMMMMMMMMMMMMM dd hh:mma" );
       return sdf.format(d);
    }

    public void loadTable() {

        // Results from an earlier load are reset first, so the zero count makes getExpectedSize
        // query again.
        if (m_nTableCnt > 0)
            doClearTable();

		MilFinesPaidPagingTableModel tablemodel = (MilFinesPaidPagingTableModel)m_Table.getModel();

		// m_nTableCnt is set only by getExpectedSize, so this value, after the reload, decides
		// whether the message below appears.
		tablemodel.reload();

		// A zero count shows a message: cannot connect when the count query failed, or no fine
		// payments when it returned none.
		if (m_nTableCnt == 0)
	    {
		    doClearTable();
		    milmsgbox mb = new milmsgbox(m_String.getString ("Fines Paid"), 0);
		    if (m_bMySQLConnectionProblem)
		    {
		        mb.addMessage(m_String.getString ("Cannot connect to database server"));
		    }
		    else
			    mb.addMessage(m_String.getString("There are no fine payments to view."));
			mb.showDialog(this);
        }
	 }

    /**
     Needed to implement tablecontainer interface; prints the table.
     */
    public void printTable()
    {
       // The popup's Print Report item and the tablecontainer print both go through the
       // standard-printer path.
       doPrint();
    }

   /**
    Supplies export data to the ExportDialog.
    */
   private class FPExportModel extends AbstractExportModel
   {
      private MilFinesPaidPagingTableModel  m_tableModel;

      /**
      Constructor
       @param tm MilFinesPaidPagingTableModel, used to get row data from proper table
      */
      protected  FPExportModel(MilFinesPaidPagingTableModel tm)
      {
         super(null);
         m_tableModel = tm;
         m_tableModel.setUsePageList(true);
      }

      public boolean isOutputMethodSupported (String sToken)
      {
         // Only these output methods are offered for this export.
         String sSupported = "Excel|PrintFile|CSVFile|TabbedFile";
         return   checkSupportedMethod(sSupported, sToken);
      }

      /*
       Gets called by ExportDialog. Returns name of temporary file to use for all dialog operations
      */
      public String getTempFilename()
      {
         // ExportDialog uses this name for the temporary file.
         return  "finespaid";
      }

      /*
      Method call by ExportDialog to determine number of title rows
      */
      protected int getNumberOfTitleRows()
      {
         // Two title rows, matching the "Fines Paid" line and the blank line that getTitle adds.
         return 2;
      }

      /*
      Helper.
      */
      private String  getStringOfExportNames(String delim)
      {
         // Column headers come from the first row's record. The header text does not depend on the
         // record's values.
         ViewFinesPaidMySqlPanel.FinesPaidSQLRec hpRec =
			(ViewFinesPaidMySqlPanel.FinesPaidSQLRec)
						m_tableModel.getRowAt(0);

         return hpRec.getStringOfExportNames(delim);
      }

       /*
       Helper.
      */
      private String  getStringOfAllExports(String delim, int row)
      {
         ViewFinesPaidMySqlPanel.FinesPaidSQLRec hpRec =
			(ViewFinesPaidMySqlPanel.FinesPaidSQLRec)
						m_tableModel.getRowAt(row);

         return hpRec.getStringOfAllExports(delim);
      }

      /*
       Helper.
      */
      private Vector getVectorOfExportNames()
      {
         ViewFinesPaidMySqlPanel.FinesPaidSQLRec hpRec =
			(ViewFinesPaidMySqlPanel.FinesPaidSQLRec)
						m_tableModel.getRowAt(0);

         return hpRec.getVectorOfExportNames();
      }

       /*
       Helper.
      */
      private Vector getVectorOfAllExports(int row)
      {
         ViewFinesPaidMySqlPanel.FinesPaidSQLRec hpRec =
			(ViewFinesPaidMySqlPanel.FinesPaidSQLRec)
						m_tableModel.getRowAt(row);

         return hpRec.getVectorOfAllExports();
      }



      /*
      Implement AbstractExportModel's abstract methods.
     */
      protected boolean isPagingExportModel()
      {
         // Reports this model as a paging model to the export code.
         return true;
      }

      //For category name and cat # rows
      protected void getTitle(Vector v)
      {
         v.add("Fines Paid");
         v.add("");
      }

      //Rows to export
      protected int getRowCount()
      {
         // The row count is the database count that getExpectedSize caches, not only the pages
         // loaded so far.
         return m_tableModel.getExpectedSize();
      }

      protected String getRowInStringFormat(String sDelim, int row, boolean bExportNames)
      {
         // When bExportNames is true, the header row is returned and row is ignored.
         if ( bExportNames)
           return getStringOfExportNames(sDelim);
         else
           return getStringOfAllExports(sDelim, row);
      }

      protected Vector getRowInVectorFormat(int row, boolean bExportNames)
      {
         if ( bExportNames )
           return getVectorOfExportNames();
         else
           return getVectorOfAllExports(row);
      }

      protected Vector getDelimitedOutput(Frame frame,
                        	               	 boolean bVecOfV,
                                            final String sDelimiter,
                                            String sTitle)
      {
         // The parameters are copied into final locals so the anonymous tasks below can read them.
         final String mi_sDelimiter = sDelimiter;
         final boolean mi_bVecOfV = bVecOfV;
         final int mi_numRows = m_tableModel.getRealSize();
         final JLabel mi_JLabel = computil.getJLabel(sTitle);

         final Vector v = new Vector();

         // This task builds one vector per row for output that takes vectors of values.
         ProgressDialog.Task v_task = new ProgressDialog.Task()
         {
            public int getMaximumValue()
            {
                return mi_numRows;
            }
            public Component getComponent()
            {
                return mi_JLabel;
            }
            public void    doTask()
            {
               // It adds two title rows and the header row, then one vector per record. The
               // progress bar advances once per record.
               Vector u = new Vector();
         	   u.add("Fines Paid");
         	   v.add(u);
	            u = new Vector();
               u.add("");
               v.add(u);
              	v.add(getVectorOfExportNames());
               for (int i=0; i<mi_numRows; i++)
               {
                  v.add(getVectorOfAllExports(i));
                  incrementValue(1);
               }
            }
         };

         // This task builds delimited strings, with the same title, header and row order as the
         // vector task.
         ProgressDialog.Task d_task = new ProgressDialog.Task()
         {
            public int getMaximumValue()
            {
                return mi_numRows;
            }
            public Component getComponent()
            {
                return mi_JLabel;
            }
            public void    doTask()
            {
               v.add("Fines Paid");
         	   v.add("");
              	v.add(getStringOfExportNames(mi_sDelimiter));
               for (int i=0; i<mi_numRows; i++)
               {
                  v.add(getStringOfAllExports(mi_sDelimiter, i));
                  incrementValue(1);
               }
            }
         };

         ProgressDialog d = new ProgressDialog(
            frame,
            ViewFinesPaidMySqlPanel.m_String.getString ("Assembling output file ... "),
            false
         );
         // Only one task is installed, chosen by bVecOfV, and it fills the shared list v that is
         // returned.
         if ( mi_bVecOfV )
            d.setTask(v_task);
         else
            d.setTask(d_task);
         // The progress dialog is fixed at 400 by 80 pixels.
         d.setSize(400, 80);

         d.getValue();
         d = null;

         return v;
      }

   } // end of ExportModel


	/**
	 Convenience representation of a row in the table.
	 */
	private class FinesPaidSQLRec
	{
        //finespaid table columns names
        //make sure that if you add a table column here, you also
        //add it to the getSQLTableFields() function below.
        public static final String IDFINESPAID = "idFinespaid";
        /**
         * These constants are the finespaid column names. The constructor reads the result set by
         * them, and getSortSQLNameFromColumn uses them for ORDER BY.
         */
        public static final String DATEFINEASSESSED = "dateFineAssessed";
        public static final String IPATRONRECNUM = "iPatronRecNum";
        public static final String IINVOICENUM = "iInvoiceNum";
        public static final String IITEMCHRGE = "iItemCharge";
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



        /**
         * Display fields start empty, so the blank record that setData makes for a null row shows
         * empty cells.
         */
        private String m_idFinespaid = "";
        private String m_dateFineAssessed = "";
        private String m_iPatronRecNum =  "";
        private String m_sRecordStatus = "";
        private String m_iInvoiceNum =  "";
        private String m_iItemCharge  =  "";
		private String m_iProcessingFee =  "";
		private String m_iBillingFee =  "";
        private String m_cChargeType =  "";
        private String m_sChargeLoc =  "";
        private String m_datePaid =  "";
        private String m_iTTYNum =  "";
        private String m_iLastPaidAmt =  "";
        private String m_sInitials =  "";
        private String m_cFineCreationMode =  "";
        private String m_cPrintBillCode =  "";
        private String m_iItemRecNum =  "";
        private String m_dateCheckedOut =  "";
        private String m_dateDue =  "";
		private String m_dateReturned =  "";
        private String m_iLoanrule =  "";
        private String m_sDescription =  "";
        private String m_iAmtPaidNow = "";
        private String m_cPaymentStatus =  "";
        private String m_sCampusCode =  "";
        private String m_cPaymentType =  "";
        private String m_sPaymentNote =  "";
        private String m_iTransactionID =  "";
        private String m_iOldInvoice =  "";
        //user tables, not from database
        //we need to also  update the methods below to include
        //this data in exports and printing
        private String m_sPatronName =  "";
        /**
         * These patron and item fields are filled from the batch lookup through setPatronItemInfo,
         * or one record at a time by patronInfo and itemInfo.
         */
        private String m_sPatronUniqueID   =    "";
        private String m_sCallNo =  "";
        private String m_sAuthor =  "";
        private String m_sBarcode =  "";

		/**
		 * The raw fields keep the unformatted column values for rebuilding money. The date fields
		 * hold seconds since the epoch, and the three raw date fields without a value stay null
		 * when their column is null.
		 */
		private String m_rawItemCharge = "";
		private String m_rawProcessingFee = "";
		private String m_rawBillingFee = "";
		private String m_rawChargeType = "";
		private String m_rawDateCheckedOut;
		private String m_rawDateDue;
		private String m_rawDateReturned;
		private String m_rawDatePaid = "";
		private String m_rawLastPaidAmt = "";
		private String m_rawFineCreationMode = "";
		private String m_rawAmtPaidNow = "";
		private String m_rawPaymentStatus = "";
		private String m_rawDateFineAssessed = "";
		private String m_totalAmount = "0.00";

        private String getSQLTableFields()
        {
          // Builds the comma-separated column list for the SELECT, starting
          // "idFinespaid,dateFineAssessed,iPatronRecNum," and ending with iOldInvoice and no
          // trailing comma.
          StringBuffer sb = new StringBuffer(1024);
          sb.append(IDFINESPAID).append(",");
          sb.append(DATEFINEASSESSED).append(",");
          sb.append(IPATRONRECNUM).append(",");
          sb.append(IINVOICENUM).append(",");
          sb.append(IITEMCHRGE).append(",");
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


		/**
		 * This creates a blank record. getFinesPaidSQL uses one only to reach getSQLTableFields,
		 * and setData uses one as a placeholder row.
		 */
		public FinesPaidSQLRec()
		{
        }

        private String mapChargeType(String sChargeType)
        {
            // Only the first character is checked. Null or empty gives a single space, "2" gives
            // Overdue, and an unknown code such as "z" is returned unchanged.
            if (sChargeType == null || sChargeType.length() < 1)
                return " ";
            char nChargeType = sChargeType.charAt(0);
            switch (nChargeType)
            {
                case '1':
                    return m_String.getString ("Manual Charge");
                case '2':
                    return m_String.getString ("Overdue");
                case '3':
                    return m_String.getString ("Replacement");
                case '4':
                    return m_String.getString ("Adjustment");
                case '5':
                    return m_String.getString ("Lost Book");
                case '6':
                    return m_String.getString ("Overdue Renewed");
                case '7':
                    return m_String.getString ("Rental Charge");
                case '8':
                    return m_String.getString ("Rental Adjustment");
                case '9':
                    return m_String.getString ("Debit");
                case 'a':
                    return m_String.getString ("Notice");
                case 'b':
                    return m_String.getString ("Credit Card");
                case 'p':
                    return m_String.getString ("Program");
                default:
                    return sChargeType;   // If out of range, just hand back what we were given.
            }
      }

        private String mapFineCreationMode(String sFineCreationMode)
        {
            // Only the first character is checked, with 'a' for Automatic, 'm' for Manual and 'x'
            // for Adjustment. Null or empty gives a single space.
            if (sFineCreationMode == null || sFineCreationMode.length() < 1)
                return " ";
            switch (sFineCreationMode.charAt(0))
            {
                case 'a':
                    return m_String.getString ("Automatic");
                case 'm':
                    return m_String.getString ("Manual");
                case 'x':
                    return  m_String.getString ("Adjustment");
                default:
                    return sFineCreationMode;   // If out of range, just hand back what we were given.
            }
        }

        private String mapPaymentStatus(String sPaymentStatus)
        {
            int nPaymentStatus = 0;
            // The status must not be null. Blank stays blank, and text that is not a number or a
            // number outside 0 to 8 shows as the raw text.
            sPaymentStatus = sPaymentStatus.trim();
            // For example, " 3 " trims to "3" and shows as Waive, "9" is shown as "9", and "x"
            // fails to parse and is shown as "x".
            if(sPaymentStatus.equals(""))
                return sPaymentStatus;
            try
            {
                nPaymentStatus = Integer.parseInt(sPaymentStatus);
            }
            catch (Exception e)
            {
                return sPaymentStatus;
            }
            switch (nPaymentStatus)
            {
                case 0:
                    return  m_String.getString ("No Payment");
                case 1:
                    return m_String.getString ("Full Payment");
                case 2:
                    return  m_String.getString ("Partial Payment");
                case 3:
                    return m_String.getString ("Waive");
                case 4:
                    return m_String.getString ("Item Busy");
                case 5:
                    return m_String.getString ("Will Pay");
                case 6:
                    return m_String.getString ("Purge");
                case 7:
                    return m_String.getString ("Credit");
                case 8:
                    return m_String.getString ("Adjustment");
                default:
                    return sPaymentStatus;
            }
        }

        private money stringToMoney(String sAmount)
        {
			// null input returns null. The text is trimmed and parsed as an int and then widened
			// to long, so "1250" becomes money(1250). Non-numeric text, or a value outside int
			// range, returns null.
			if (sAmount == null)
				return null;

			long amt;
   		    try
       	    {
            	amt = new Integer(sAmount.trim()).longValue();
            }
	    	catch (java.lang.NumberFormatException nfe)
            {
            	return null;
            }

			return new money (amt);
		}

        public void itemInfo()
        {
          //get the info from item_circ table using item # (iItemRecNum)

            // if these fields aren't already populated using batchLoadPatronItem:
            if ( m_sCallNo.equals("") && m_sAuthor.equals("") && m_sBarcode.equals("") )
            {
                Hashtable ht = milcircmainpanel.m_Protocol.getSomeItemInfo(m_iItemRecNum);
                m_sCallNo = (String)ht.get("callnumber");
                m_sAuthor = (String)ht.get("author");
                m_sBarcode = (String)ht.get("barcode");
            }
        }

        public void patronInfo()
        {
		  //get the info from patron_circ table using patron num (.iPatronRecNum)
            // if these fields aren't already populated using batchLoadPatronItem:
            if ( m_sPatronName.equals("") && m_sPatronUniqueID.equals("") )
            {
                Hashtable ht = milcircmainpanel.m_Protocol.getSomePatronInfo(m_iPatronRecNum);
                m_sPatronName = (String)ht.get("patronname");
                m_sPatronUniqueID = (String)ht.get("patronuniqueid");
            }
        }

        public void setPatronItemInfo(Vector v) {
            // The vector order is name, unique ID, call number, author and barcode. Double quotes
            // in the name become two single quotes.
            m_sPatronName = (String)v.get(0);
            m_sPatronName = m_sPatronName.replaceAll("\"", "''");
            m_sPatronUniqueID = (String)v.get(1);
            m_sCallNo = (String)v.get(2);
            m_sAuthor = (String)v.get(3);
            m_sBarcode =(String) v.get(4);
        }

        public FinesPaidSQLRec(ResultSet rSet) throws SQLException
		{
            this();

            // Every column is read by name, so the order from getSQLTableFields does not matter
            // for parsing.
            m_idFinespaid      = rSet.getString(IDFINESPAID);
            String s = rSet.getString(DATEFINEASSESSED);
			if(s != null)
            {
               // The dense timestamp is converted to a local Calendar, then stored both as seconds
               // since the epoch and as display text. A null column leaves both fields at their
               // defaults.
               Calendar c = new MilDenseTimestamp(s).toCalendar();
               //Time since epoch is calculated based on calendar's time zone, which is local.
		       m_rawDateFineAssessed = "" + c.getTime().getTime()/1000;
               m_dateFineAssessed = datefield.calendarToFmtString(c);
            }
            m_iPatronRecNum	   = rSet.getString(IPATRONRECNUM);
            m_iInvoiceNum	   = rSet.getString(IINVOICENUM);
            m_rawItemCharge    = rSet.getString(IITEMCHRGE);
            // The formatted amount comes from stringToMoney. The raw text beside it is kept for
            // later arithmetic.
            m_iItemCharge      = stringToMoney(rSet.getString(IITEMCHRGE)).toString();
            m_rawProcessingFee = rSet.getString(IPROCESSINGFEE);
            m_iProcessingFee   = stringToMoney(rSet.getString(IPROCESSINGFEE)).toString();
            m_rawBillingFee    = rSet.getString(IBILLINGFEE);
            m_iBillingFee      = stringToMoney(rSet.getString(IBILLINGFEE)).toString();
            m_rawChargeType    = rSet.getString(CCHARGETYPE);
            // The raw one-character code is kept for reinstating, and the mapped text is used for
            // display and for the reinstate-button checks.
            m_cChargeType      = mapChargeType(rSet.getString(CCHARGETYPE));
            m_sChargeLoc	   = rSet.getString(SCHARGELOC);
            s = rSet.getString(DATEPAID);
			if(s != null)
            {
               Calendar c = new MilDenseTimestamp(s).toCalendar();
               //Time since epoch is calculated based on calendar's time zone, which is local.
		       m_rawDatePaid = "" + c.getTime().getTime()/1000;
               m_datePaid         = datefield.calendarToFmtString(c);
            }
            m_iTTYNum		   = rSet.getString(ITTYNUM);
            m_rawLastPaidAmt   = rSet.getString(ILASTPAIDAMT);
            m_iLastPaidAmt     = stringToMoney(rSet.getString(ILASTPAIDAMT)).toString();
            m_sInitials		   = rSet.getString(SINITIALS);
            // Double quotes become two single quotes, which keeps them from clashing with the
            // double quotes that getStringOfAllExports places around comma-delimited fields. The
            // same is done for the description and the payment note.
            m_sInitials        = m_sInitials.replaceAll("\"","''");
            m_rawFineCreationMode = rSet.getString(CFINECREATIONMODE);
            m_cFineCreationMode = mapFineCreationMode(rSet.getString(CFINECREATIONMODE));
            m_cPrintBillCode   = rSet.getString(CPRINTBILLCODE);
            m_iItemRecNum	   = rSet.getString(IITEMRECNUM);
            s = rSet.getString(DATECHECKEDOUT);
			if(s != null)
            {
               Calendar c = new MilDenseTimestamp(s).toCalendar();
               //Time since epoch is calculated based on calendar's time zone, which is local.
		       m_rawDateCheckedOut = "" + c.getTime().getTime()/1000;
               m_dateCheckedOut   = datefield.calendarToFmtString(c);
            }
            s = rSet.getString(DATEDUE);
            if(s != null)
            {
               Calendar c = new MilDenseTimestamp(s).toCalendar();
               //Time since epoch is calculated based on calendar's time zone, which is local.
		       m_rawDateDue = "" + c.getTime().getTime()/1000;
               m_dateDue          = datefield.calendarToFmtString(c);
            }
            s = rSet.getString(DATERETURNED);
			if(s != null)
            {
               Calendar c = new MilDenseTimestamp(s).toCalendar();
               //Time since epoch is calculated based on calendar's time zone, which is local.
		       m_rawDateReturned = "" + c.getTime().getTime()/1000;
               m_dateReturned     = datefield.calendarToFmtString(c);
            }
            m_iLoanrule		   = rSet.getString(ILOANRULE);
            m_sDescription     = rSet.getString(SDESCRIPTION);
            m_sDescription     = m_sDescription.replaceAll("\"","''");
            m_rawAmtPaidNow = rSet.getString(IAMTPAIDNOW);
            m_iAmtPaidNow = stringToMoney (rSet.getString(IAMTPAIDNOW)).toString ();
            m_rawPaymentStatus = rSet.getString(CPAYMENTSTATUS);
            // The raw status is kept because reinstateFine tests its first character, while
            // display uses the mapped text.
            m_cPaymentStatus   = mapPaymentStatus(rSet.getString(CPAYMENTSTATUS));
            m_sCampusCode      = rSet.getString(SCAMPUSCODE);
            m_cPaymentType     = rSet.getString(CPAYMENTTYPE);
            m_sPaymentNote     = rSet.getString(SPAYMENTNOTE);
            m_sPaymentNote = m_sPaymentNote.replaceAll("\"", "''");
            m_iTransactionID   = rSet.getString(ITRANSACTIONID);
            m_iOldInvoice      = rSet.getString(IOLDINVOICE);
            // m_totalAmount is set to "0.00" here; the Total shown in the detail dialog comes from
            // getTotalAmount.
            m_totalAmount = "0.00";
		}

		/**
		 *  Getters for the raw database values, used where money objects must be rebuilt.
		 */

		/**
		 @return Item Charge amount as a String, used for creating money objects.
		 */
		public String getRawItemCharge()
		{
			return m_rawItemCharge;
		}

		/**
		@return Processing Fee amount as a String, used for creating money objects.
		 */
		public String getRawProcessingFee()
		{
			return m_rawProcessingFee;
		}

		/**
		 @return Billing Fee amount as a String, used for creating money objects.
		 */
		public String getRawBillingFee()
		{
			return m_rawBillingFee;
		}

		/**
		 @return Charge Type as a one-character String.
		 */
		public String getRawChargeType()
		{
			return m_rawChargeType;
		}

		/**
		 @return Date paid, in seconds since the epoch.
		 */
		public String getRawDatePaid()
		{
			return m_rawDatePaid;
		}

		/**
		 @return Last paid amount, used for creating money objects.
		 */
		public String getRawLastPaidAmt()
		{
			return m_rawLastPaidAmt;
		}

		/**
		 @return  Fine Creation Mode as a one-character String.
		 */
		public  String getRawFineCreationMode()
		{
			return m_rawFineCreationMode;
		}

		/**
		 @return Amount paid now as a String, used for creating money objects.
		 */
		public String getRawAmtPaidNow()
		{
			return m_rawAmtPaidNow;
		}

		/**
		 @return Payment Status as a one-character String.
		 */
		public String getRawPaymentStatus()
		{
			return m_rawPaymentStatus;
		}

		/**
		 @return Date fine assessed, in seconds since the epoch.
		 */
		public String getRawDateFineAssessed()
		{
			return m_rawDateFineAssessed;
		}

		public String getRawCheckoutDate()
		{
			// These three return seconds since the epoch as text, or null when the database column
			// was null. assembleDescription packs them into the reinstate description.
			return m_rawDateCheckedOut;
		}

		public String getRawDueDate()
		{
			return m_rawDateDue;
		}

		public  String getRawDateReturned()
		{
			return m_rawDateReturned;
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
			// The record status has no assignment outside its initializer, so this returns the
			// empty string.
			return m_sRecordStatus;
	    }
       	public String getInvoiceNumber()
		{
			return m_iInvoiceNum;
       	}
       	/**
       	 * getStatGroup and getTerminal both return the statistics group number from the iTTYNum
       	 * column.
       	 */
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
			return m_sCallNo;
       	}
       	public String getAuthor()
		{
			return m_sAuthor;
       	}
       	public String getBarcode()
		{
			return m_sBarcode;
       	}
       	public String getPatronName()
		{
			return m_sPatronName;
       	}
       	public String getPatronUniqueID()
		{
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
		   	/* Payment Statuses
		   		1 	Full Payment
		   		2 	Partial Payment
		   		3 	Waive
		   		4 	Item Busy
		   		5 	Will Pay
		   		6 	Purge
		   	*/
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
		public  String getCampusCode()
	    {
			return m_sCampusCode;
       	}
		public String getInitials()
		{
			return m_sInitials;
       	}

        public String getPatronPaymentLabel()
       	{
			// The patron label is the patron name from the batch or single lookup.
			return m_sPatronName;
       	}

		public String getTotalAmount()
		{
			// These money values are built again from the raw column strings, not from the
			// formatted fields.
			money item_charge = stringToMoney(m_rawItemCharge);
			money processing_fee = stringToMoney(m_rawProcessingFee);
			money billing_fee = stringToMoney(m_rawBillingFee);
			item_charge.add(processing_fee);
			item_charge.add(billing_fee);
			return	item_charge.toString();
		}

		public String getAmountDue()
       	{
		    money total = stringToMoney(m_rawItemCharge);
		    money processing_fee = stringToMoney(m_rawProcessingFee);
		    money billing_fee = stringToMoney(m_rawBillingFee);
			total.add(processing_fee);
			total.add(billing_fee);
			money previous_paid = stringToMoney(m_rawLastPaidAmt);
			money amount_paid = stringToMoney (m_rawAmtPaidNow);
			total.subtract (previous_paid);
			total.subtract (amount_paid);
            return total.toString () ;
		}

		public Vector getVectorOfExportNames()
		{
			// Twenty headers in the same order as getVectorOfAllExports and both string versions.
			// A column added to one of them must be added to all four.
			Vector v = new Vector();
			v.add(m_String.getString ("Date Assessed"));
			v.add(m_String.getString ("Patron Name"));
			v.add(m_String.getString ("Patron Record"));
			v.add(m_String.getString ("Patron Unique ID"));
			v.add(m_String.getString ("Invoice"));
			v.add(m_String.getString ("Charge Amt."));
			v.add(m_String.getString ("Processing Fee"));
			v.add(m_String.getString ("Billing Fee"));
			v.add(m_String.getString ("Charge Type"));
			v.add(m_String.getString ("Owning Location"));
			v.add(m_String.getString ("Date Paid"));
			v.add(m_String.getString ("Statistics Group"));
			v.add(m_String.getString ("Last Payment"));
			v.add(m_String.getString ("Login"));
			v.add(m_String.getString ("Creation Mode"));
			v.add(m_String.getString ("Description"));
			v.add(m_String.getString ("Amount Paid"));
			v.add(m_String.getString ("Payment Status"));
			v.add(m_String.getString ("Payment Type"));
			v.add(m_String.getString ("Payment Note"));
			return v;
		}

		public Vector getVectorOfAllExports()
		{
			// The values follow the header order, using the mapped display text for charge type,
			// creation mode and payment status.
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

		public String getStringOfExportNames(String delim)
		{
           StringBuffer sb = new StringBuffer(1024);
			sb.append(m_String.getString ("Date Assessed")).append(delim);
			sb.append(m_String.getString ("Patron Name")).append(delim);
			sb.append(m_String.getString ("Patron Record")).append(delim);
			sb.append(m_String.getString ("Patron Unique ID")).append(delim);
			sb.append(m_String.getString ("Invoice")).append(delim);
			sb.append(m_String.getString ("Charge Amt.")).append(delim);
			sb.append(m_String.getString ("Processing Fee")).append(delim);
			sb.append(m_String.getString ("Billing Fee")).append(delim);
			sb.append(m_String.getString ("Charge Type")).append(delim);
			sb.append(m_String.getString ("Owning Location")).append(delim);
			sb.append(m_String.getString ("Date Paid")).append(delim);
			sb.append(m_String.getString ("Statistics Group")).append(delim);
			sb.append(m_String.getString ("Last Payment")).append(delim);
			sb.append(m_String.getString ("Login")).append(delim);
			sb.append(m_String.getString ("Creation Mode")).append(delim);
			sb.append(m_String.getString ("Description")).append(delim);
			sb.append(m_String.getString ("Amount Paid")).append(delim);
			sb.append(m_String.getString ("Payment Status")).append(delim);
			sb.append(m_String.getString ("Payment Type")).append(delim);
			sb.append(m_String.getString ("Payment Note")).append(delim);
			return sb.toString();
		}

		public String getStringOfAllExports(String delim)
		{
           StringBuffer sb = new StringBuffer(1024);
           // Only a comma delimiter wraps each field in double quotes. For any other delimiter,
           // values are written bare.
           if ( delim.equals(",") )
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

   /**
    SQL Utility class for ViewFinesPaid
    */
   private class ViewFinesPaidUtil extends MySQLUtil
   {
      /**
       * The database name and the table name are both "finespaid".
       */
      private static final String FINESPAIDDB_NAME = "finespaid";
      private static final String FINESPAIDDB_FINESPAID = "finespaid";

      /**
      Returns the WHERE portion of the SQL statement.
      @return String representing the WHERE portion of the SQL statement
       */
        private String getFinesPaidSQLWhere()
        {
        // An empty clause is returned only when the begin date, end date and location are all
        // null. In that case, text in the statistics group and login fields is ignored.
        if (m_sBeginDate == null &&
            m_sEndDate == null   &&
            m_sLocation == null)
				return "";

        StringBuffer sb = new StringBuffer(1024);
        sb.append(" WHERE ");

        // Each condition adds " AND " only when a later condition will follow. An end date plus
        // login "ab" gives " WHERE datePaid <= X AND sInitials = 'ab'".
        if (m_sEndDate != null)
        {
            sb.append(FinesPaidSQLRec.DATEPAID + " <= " + m_sEndDate);
            if (m_sBeginDate != null ||
                m_StatGroupFld.getText().length() > 0 ||
                m_InitialsFld.getText().length() > 0 ||
                m_sLocation != null)
               sb.append(" AND ");
        }
        if (m_sBeginDate != null)
        {
               sb.append(FinesPaidSQLRec.DATEPAID + " >= " + m_sBeginDate);
               if (m_StatGroupFld.getText().length() > 0 ||
                m_InitialsFld.getText().length() > 0 ||
                m_sLocation != null)
               sb.append(" AND ");
		}
        if (m_StatGroupFld.getText().length() > 0)
        {
            // The statistics group text is put into the clause unquoted, as a numeric comparison.
            sb.append(FinesPaidSQLRec.ITTYNUM + " = "+m_StatGroupFld.getText());
            if (m_InitialsFld.getText().length() > 0 ||
                m_sLocation != null)
            sb.append(" AND ");
        }
        if (m_InitialsFld.getText().length() > 0)
        {
               // The login is passed through mysqlEscapeString and then wrapped in single quotes.
               sb.append(FinesPaidSQLRec.SINITIALS + " = '"+
               MySQLConnect.mysqlEscapeString(m_InitialsFld.getText()) + "'");
                if (m_sLocation != null)
                    sb.append(" AND ");
        }
        if (m_sLocation != null)
        {
            // With 'current' and a portloca list of A and B, this builds "(sChargeLoc != '' AND
            // sChargeLoc IN( 'A','B' ))", and NOT is inserted before IN when the list type is "i".
            // Any other location is used as its already-quoted value. Rows with an empty charge
            // location are always left out.
            boolean bExcludeLocs = m_bCurrentPortlocaIsInvalidType;
            String locateAgainst = m_sLocation;
            StringBuffer sbLocList = null;
            if ( m_sLocation.equals("'current'") )
            {
                locateAgainst = m_sWhereLocsInPortloca;
                sbLocList = new StringBuffer(512);
                String[] sArr = locateAgainst.split(",");
                for ( int i=0; i < sArr.length; i++ )
                {
                    sbLocList.append('\'');
                    sbLocList.append(sArr[i]);
                    sbLocList.append('\'');
                    if ( (i+1)<sArr.length )
                        sbLocList.append(',');
                }
            }
            sb.append( "(" );
            sb.append( FinesPaidSQLRec.SCHARGELOC );
            sb.append( " != '' AND " );
            sb.append( FinesPaidSQLRec.SCHARGELOC );
            if ( bExcludeLocs )
                sb.append( " NOT" );
            sb.append( " IN" ).append( "( " );
            if ( sbLocList != null)
            {
                sb.append(sbLocList.toString());
            }
            else
            {
                sb.append(locateAgainst);
            }
            sb.append( " )" );
            sb.append( ")" );
        }
        return sb.toString();
      }

      /*
      Excludes patrons that are in the collection process.
      */
      private String getPatronsNotInCollection()
      {
        // Returns an AND clause that removes patrons found in collectionagency.colagencypatron
        // with an iStatus other than 4.
        StringBuffer sb = new StringBuffer(4096);

        sb.append(" AND ");
        sb.append("iPatronRecNum" + " NOT IN ");
        sb.append("(SELECT iPatronNum From collectionagency.colagencypatron ");
        sb.append("WHERE iStatus != 4) ");

        return sb.toString();
      }


        private String getFinesPaidSQL(
                                        int startIndex,
			                               int numRows,
			                               String orderByColumn,
			                               boolean ascending)
        {
            // Builds one SELECT with the shared WHERE clause, the sort order and an optional
            // LIMIT.
            StringBuffer sb = new StringBuffer(4096);

            sb.append("SELECT ");
            // A blank record is created only to get the column list.
            sb.append((new ViewFinesPaidMySqlPanel.FinesPaidSQLRec()).getSQLTableFields());

            sb.append(" FROM ").append(FINESPAIDDB_FINESPAID);
            sb.append(getFinesPaidSQLWhere());

            // The sort column comes from getSortSQLNameFromColumn. Without one, rows are ordered
            // by the date assessed and then by patron record number.
            if (orderByColumn != null)
            {
                sb.append(" ORDER BY "+ orderByColumn);
                if (!ascending)
					sb.append(" DESC");
            }
            else
            {
                sb.append(" ORDER BY ");
                sb.append(FinesPaidSQLRec.DATEFINEASSESSED).append(",");
                sb.append(FinesPaidSQLRec.IPATRONRECNUM);
            }

            // A negative start index leaves out LIMIT. Otherwise, start 50 and 50 rows gives "
            // LIMIT 50, 50", which is the second page.
            if (startIndex >=0)
            {
                sb.append(" LIMIT ").append(startIndex);
                sb.append(", ").append(numRows);
            }

            sb.append(";");
            return sb.toString();
        }

      public List getFinesPaidData(int startIndex,
                  		             int numRows,
                  		             String orderByColumn,
                  		             boolean ascending)
      {
  				// Returns an empty list when the query fails. If a row fails to parse, reading
  				// stops there and the records already read are kept.
  				List list = new ArrayList(numRows);
  				ResultSet rSet = null;

          try
          {
              rSet = doQuery(FINESPAIDDB_NAME,
                  		      getFinesPaidSQL(startIndex,
                  					                numRows,
                  					                orderByColumn,
                  					                ascending)
                  					 );
         	}
          catch (SQLException e)
          {
              e.printStackTrace(System.err);
          }

          if (rSet == null)
          {
  	          return list;
          }

          try
          {
              if (rSet.first())
  				{
                    do
                    {
                       ViewFinesPaidMySqlPanel.FinesPaidSQLRec hpRec =
 						          new ViewFinesPaidMySqlPanel.FinesPaidSQLRec(rSet);
						  list.add(hpRec);
                    } while (rSet.next());
              }
          }
  			catch (SQLException e)
          {
              e.printStackTrace(System.err);
          }

          try {
              rSet.close();
          } catch (SQLException e) {
              e.printStackTrace();
          }

	  		return list;
      }

      public boolean deleteFinesPaidData(Component there)
      {
				milmsgbox m = new milmsgbox(milmsgbox.PLAIN_DIALOG);
				m.addMessage(m_String.getString("Clear database of displayed entries?"));
				m.addOptButton("&OK");
				m.addOptButton("&Cancel");
				// showDialog returns the pressed button's index, and only index 0, OK, goes on to
				// the delete.
				int result = ((Integer)m.showDialog(there)).intValue();

            if (result != 0)
				   return false;

           StringBuffer sb = new StringBuffer(4096);

           sb.append("DELETE  FROM ");
           sb.append(FINESPAIDDB_FINESPAID);
           // The delete uses the same WHERE clause as the table, so it removes the rows currently
           // being viewed.
           sb.append(getFinesPaidSQLWhere());
           if ( EOFactory.getEOBoolean("has_milcollect",false) )
            sb.append(getPatronsNotInCollection());
           sb.append( ";" );

           // doUpdate logs a failed statement and returns normally, so the delete runs here.
           try {
              java.sql.Connection con = getMySQLConnection(FINESPAIDDB_NAME, "deleteFinesPaidData");
              // A null connection, or any SQL error, returns false, and doPurge then reports that
              // nothing was cleared.
              if (con == null)
                 return false;
              java.sql.Statement stmt = con.createStatement();
              // The statement is closed in finally whether or not the update throws.
              try { stmt.executeUpdate(sb.toString()); } finally { stmt.close(); }
              return true;
           }
           catch (SQLException e) {
              e.printStackTrace(System.err);
              return false;
           }
      }

      public int getViewFinesPaidSize()
      {
        // Returns -1 when the count query gives no result set, 0 when it gives no row, and
        // otherwise the count. getExpectedSize treats -1 as a connection problem.
        StringBuffer sb = new StringBuffer(4096);

        sb.append("SELECT COUNT(*) ");
        sb.append(" FROM ").append(FINESPAIDDB_FINESPAID);
        sb.append(getFinesPaidSQLWhere());
        sb.append(";");

        ResultSet rSet = null;
        try {
           rSet = doQuery(FINESPAIDDB_NAME, sb.toString());
        }
        catch (SQLException e)
        {
           e.printStackTrace(System.err);
        }

        if (rSet == null)
			   return -1;

        try {
           if (rSet.first())
           {
			      return rSet.getInt(1);
			}
           else
              return 0;
        }
		  catch (SQLException E)
		  {
			   System.out.println("getFinesPaidSize:  can't get count");
			   E.printStackTrace();
		}
		  finally
		  {
			   closeFinesPaidResultSet(rSet);
		  }

	  	return 0;
      }


   }

	//-----------------------------------------------------------------
    private class MilFinesPaidPagingTableModel extends SortablePagingTableModel
    {
        /**
         * Rows are fetched in pages of 50, each through one LIMIT query in getData.
         */
        public static final int PAGE_SZ = 50;

        /**
         * These column indexes must match the order of setColumnNames, the weights array and both
         * switch statements below.
         */
        public static final int INDEX = 0;
        public static final int OWNING_LOCATION = 1;
        public static final int DATE_PAID = 2;
        public static final int INVOICE_NUMBER = 3;
        public static final int STAT_GROUP= 4;
        public static final int INITIALS = 5;
        public static final int CHARGE_TYPE = 6;
        public static final int DESCRIPTION = 7;
        public static final int PATRON_NUMBER = 8;

        public MilFinesPaidPagingTableModel()
        {
            super(PAGE_SZ);

            setColumnNames();
        }

        private void setColumnNames() {
            addColumnName(m_String.getString ("#"));
            addColumnName(m_String.getString ("Owning"));
            addColumnName(m_String.getString ("Date Paid"));
            addColumnName(m_String.getString ("Invoice"));
            addColumnName(m_String.getString ("Statistics Group"));
            addColumnName(m_String.getString ("Login"));
            addColumnName(m_String.getString ("Charge Type"));
            addColumnName(m_String.getString ("Description"));
            addColumnName(m_String.getString ("Patron"));
        }

        /**
       * Function informs the paging model how many columns the table has.
       *
       @return, int, the number of columns
       */
        public int getColumnCount()
        {
            // Nine, matching the nine names added in setColumnNames.
            return 9;
        }

       /**
        * Function informs the paging model which of its columns are being compared
        * when the table is loaded
        *
        @return !null, Object, unique value that represents this table (used for column
        * width comparison)
    */
		public Object getColumnWeightKey()
	   {
	   	// This key identifies the table when the paging model compares column widths.
	   	return tabpanel.VIEW_FINESPAID;
	   }

       /**
        * Function informs the paging model about each column's weight
        *
        @return float[], an amount that represents the size this column takes up in proportion
        * to other columns in the table
        */
		public float[] getDefaultColumnWeights()
	   {
	    	// One weight per column index. The weights are relative sizes, with the narrow
	    	// row-number column at 0.03.
	    	float[] weight = new float[9];
	    	weight[INDEX] = .03f;
            weight[OWNING_LOCATION] = 0.10f;
            weight[DATE_PAID] = 0.15f;
            weight[INVOICE_NUMBER] = 0.10f;
            weight[STAT_GROUP] = 0.15f;
            weight[INITIALS] = 0.10f;
	    	weight[CHARGE_TYPE] = 0.15f;
	    	weight[DESCRIPTION] = 0.15f;
	    	weight[PATRON_NUMBER] = 0.15f;

	    	return weight;
	   }

       /**
       * Function returns the value in the form that index is to be displayed.
       *
       @param row int, the row in the table for which the value is to be returned
       @param col int, the column in the table for which the value is to be returned
       @param data Object, the data value that was placed in the table (through setValueAt);
       * this value will be null when the data has not yet been loaded.
       @return Object, the value after it has been formatted for display.
        */
        public Object getDisplayElementAt(int row, int col, Object data)
        {
            // Column 0 shows a 1-based row number, so row 0 shows "1". The patron column adds a
            // "p" prefix, so patron 1234 shows as "p1234".
            FinesPaidSQLRec hpRec = (FinesPaidSQLRec)data;

            switch (col)
            {
                case INDEX:
                    return (row+1)+"";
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
       * Function returns the database name of the specified column; used as sortByColumn
       * when making a call to getData.
       *
       @param col, int, the column in the table
       @return, String, the database column name that corresponds to the table column; null
       * indicates that this column is not sortable
        */
        private String getSortSQLNameFromColumn(int col)
        {
            // The row-number column returns null, and getFinesPaidSQL then uses its default order.
            switch(col) {
                case INDEX:
                    return null;
                case OWNING_LOCATION:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.SCHARGELOC;
                case DATE_PAID:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.DATEPAID;
                case INVOICE_NUMBER:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.IINVOICENUM;
                case STAT_GROUP:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.ITTYNUM;
                case INITIALS:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.SINITIALS;
                case CHARGE_TYPE:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.CCHARGETYPE;
                case DESCRIPTION:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.SDESCRIPTION;
                case PATRON_NUMBER:
                    return ViewFinesPaidMySqlPanel.FinesPaidSQLRec.IPATRONRECNUM;
            }
            return null;
        }

        /**
         * Function gets the patron and item info (name, unique id, call number,
         * author and barcode) associated with FinesPaid records in the table
         *
         @param list, the list of FinesPaidSQLRec records
         */
        public void batchLoadPatronItemInfo(List list) {
            // Builds one "patron,item" ID string per record, such as "1234,5678", in list order,
            // so that reply entry "entry" followed by i belongs to the record at index i.
            Vector vIds = new Vector(list.size());
            FinesPaidSQLRec fpRec = null;
            int i = 0;
            int len = list.size();
            for ( i=0;i<len;i++ )
            {
                fpRec = (FinesPaidSQLRec)list.get(i);
                StringBuffer sb = new StringBuffer();
                sb.append(fpRec.getPatronNumber());
                sb.append(",");
                sb.append(fpRec.getItemNumber());
                vIds.add(sb.toString());
            }

            Hashtable ht = milcircmainpanel.m_Protocol.getSomePatronItemInfo(vIds);
            Vector v = null;
            for ( i=0;i<len;i++ )
            {
                // A record with no reply entry keeps its empty fields, so patronInfo or itemInfo
                // can still fetch them on their own.
                if ((v = (Vector)ht.get("entry"+i)) != null) {
                    fpRec = (FinesPaidSQLRec)list.get(i);
                    fpRec.setPatronItemInfo(v);
                }

            }

        }

        /**
         * Function gets the actual data to be displayed in the table, using a single
         * query limited to the requested rows.
         *
         @return List, a grouping of data where each element represents a row in the table.
         @param nStartRow, int, the row number at which data should begin
         @param size, int, the maximum number of elements to return
        */
        public List getData(int nStartRow, int size)
        {
            // One page is fetched with the model's current sort column and direction, and then its
            // patron and item data is filled in with a single batch call.
            List list = vFPUtil.getFinesPaidData(nStartRow, size,
                                               getSortSQLNameFromColumn
                                               (m_SortByColumn),
                                               m_SortByAscending);
            batchLoadPatronItemInfo(list);

            return list;
        }

       /**
       * Function takes the data and transforms it into an object that can be set at the specified
       * location in the table's internal data structure.
       *
       @param rowData Object, the data that needs to be transformed.
       @param page Page, the page which needs to have this data set at the specified location.
       @param relRow, the relative row of the value that needs to be set.
        */
        public void setData(Object rowData, iiipagingtablemodel.Page page, int relRow)
        {
            FinesPaidSQLRec hpRec = null;
            // A null row is stored as a blank record, so the display code always has a record to
            // read.
            if (rowData == null)
				hpRec = new FinesPaidSQLRec();
            else
				hpRec = (FinesPaidSQLRec)rowData;

            page.setDataElementAt(hpRec, relRow);
        }

       /**
       * Function identifies whether a column is sortable or not.
       *
        @param tableModelColumn, int, identifies the column in the table model
       @return boolean, true if the column is sortable, false otherwise
        */
		public boolean canSortColumn(int tableModelColumn)
		{
			// Every column except the row number can be sorted.
			return tableModelColumn != 0;
		}
		
       /**
       * Function is used to determine the number of elements the table will eventually contain.
       * This value is used when scrolling to determine how many rows can be scrolled to.
       *
       @return int, the number of elements the table will eventually contain
        */
        public int getExpectedSize()
        {
		    // The count is queried only while the cached value is zero. A result of -1 is stored
		    // as zero, the connection-problem flag is set, and the error appears in the status
		    // bar.
		    if (m_nTableCnt == 0)
	    	{
                statusbar.getStatusBar(ViewFinesPaidMySqlPanel.this).setResultsTray(null);	// Clear
				m_nTableCnt = vFPUtil.getViewFinesPaidSize();
				if (m_nTableCnt == -1)
                {
				    m_nTableCnt = 0;
                    m_bMySQLConnectionProblem = true;
				    System.out.println("ViewFinesPaid: Unable to open the finespaid MySQL database");
                    statusbar.getStatusBar (ViewFinesPaidMySqlPanel.this).setResultsTray (m_String.getString ("Cannot connect to database server"));
                }
                else
                {
				    m_bMySQLConnectionProblem = false;
                }
	    	}

			return m_nTableCnt;
        }

       /**
		* Get the data type of the specified column
		*
		@param columnIndex the column index for which the type is returned
		@return Number for the index column, String otherwise
		*/
		public Class getColumnClass(int columnIndex)
		{
			// Column 0 reports Number so it picks up the NumberRenderer set in setupReportTable.
			// All other columns report String.
			if (columnIndex == 0)
				return Number.class;
			return String.class;
        }
    }

    /**
     * Summary amounts are opaque, white and right-aligned, so they blend into the white summary
     * panel and their figures line up on the right edge.
     */
    private class SummaryJLabel extends JLabel
    {
       public SummaryJLabel ()
       {
          super ();
          setOpaque (true);
          setBackground (Color.WHITE);
          setHorizontalAlignment (RIGHT);
       }
       public SummaryJLabel (String s)
       {
          super (s);
          setOpaque (true);
          setBackground (Color.WHITE);
          setHorizontalAlignment (RIGHT);
       }
    }
}
