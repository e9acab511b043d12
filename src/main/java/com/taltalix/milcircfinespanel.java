/*
 * Shows a patron's outstanding charges in a table and lets staff collect, waive, adjust, add and
 * review them. Selecting rows sums the amount column into AmtOwed and AmtColValue. Collecting or
 * waiving sets paymentOpt and the amount to collect, then processFines sends the selected invoice
 * numbers to the protocol, reports invoices the server left unpaid, builds a receipt and reloads
 * the table on the Swing event thread. Every column index past 4 shifts by one when a nonzero
 * sales tax rate is configured, because a tax column then sits at index 5. After a reload, status
 * "3" rows that have vanished are removed from the checked-out and DCB tabs, and the tab title and
 * warning follow the total of the amount column.
 */
package com.taltalix;

import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.print.EmailPrinter;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.Printer;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.LayoutManager2;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;

/**
 * The panel is its own listener for table selection (valueChanged), for option changes
 * (stateChanged) and, once packed, for table model events (tableChanged). That is how the totals
 * and button states keep up with the table.
 */
class milcircfinespanel extends milcirctablepanel implements enableable, ListSelectionListener, TextListener, ChangeListener, tablecontainer
{
	private static final String CHARGE_TYPE_MANUAL	      = "1";
	private static final String CHARGE_TYPE_OVERDUE       = "2";
	private static final String CHARGE_TYPE_REPLACEMENT   = "3";
	private static final String CHARGE_TYPE_ADJUST        = "4";
	private static final String CHARGE_TYPE_LOST	      = "5";
	private static final String CHARGE_TYPE_RENEWED	      = "6";
	private static final String CHARGE_TYPE_RENTAL		  = "7";
	private static final String CHARGE_TYPE_RENTALX		  = "8";
	private static final String CHARGE_TYPE_DEBIT		  = "9";
	public static milstring m_String = milstring.getInstance();

	/**
	 * paymentOpt holds one of these three values. initDataPanel resets it to PAYMENT_WHOLE and
	 * waiveFines sets PAYMENT_WAIVED. processFines switches to WAIVED or PARTIAL only when the
	 * amount collected is positive but below the amount owed.
	 */
	private final static int PAYMENT_PARTIAL = 0;
	private final static int PAYMENT_WAIVED = 1;

	private final static int PAYMENT_WHOLE = 2;

    /**
     * Event id fired to data panel listeners after a payment is processed and from
     * updateCheckinTable.
     */
    public final static int UPDATE_CHECKIN = 3;

	private JButton btWaiveFines;
	private JButton btCollectMoney;
	private JButton btLevyCharge;
	private JButton btFinesPaid;
	private JButton btPaidNotes;
	private JTextField jtTotalValue;
	private JTextField jtOwedValue;

	/**
	 * Sum of the amount column over every row. It stays null until pack or tableChanged computes
	 * it, so printTable relies on one of them having run.
	 */
	private money m_mTotalFines;
	/**
	 * Threshold for the tab warning: updateTitle sets the warning when the total fines exceed it.
	 */
	private money m_ListChargsMinAmt;
	/**
	 * Sum of the amounts in the selected rows, kept in step with jtOwedValue by valueChanged and
	 * reset to zero by initDataPanel.
	 */
	private money AmtOwed = new money();
	/**
	 * Amount to collect. Selection sets it to the selected sum, the collect dialog can lower it
	 * and waiveFines sets it to zero. The receipt builders compare running row totals against it
	 * to split each row into paid and balance.
	 */
	private money AmtColValue = new money();

	private PredefinedChargeDialog m_AddChrgDlg;

	private finedetaildialog m_FineDetailDialog;
	private milfinespreviewpanel m_PreviewPanel;
	private iiimenuitem m_ViewFine = null;
	private iiiaction m_ViewFineActn;

	private int paymentOpt;
	/**
	 * Invoice returned by the server for the last detail lookup. submitFine adjusts this invoice
	 * and later looks up its row again to scroll to it.
	 */
	private String detailFineInv;

	private String m_sUnionName;

	private boolean m_bShowFineAmount = false;

	/**
	 * Snapshot of the selected rows taken when processFines starts.
	 */
	private int[] m_ProcessedRows;

	/**
	 * The constructor builds four permission-guarded buttons and one plain button, all disabled
	 * until a patron or a selection enables them. It also reads the charge threshold and the
	 * show-amount option, and sets the column width weights.
	 */
	public milcircfinespanel()
	{
		super();
		m_sPanelName = "FinesPanel";
		setTableType(m_String.getString("Fines"));

		m_Table.getSelectionModel().addListSelectionListener(this);

		milcircdatapanel dataPanel = milcircdatapanel.getInstance();
		addIIIEventListener(dataPanel);

		btWaiveFines = computil.getJButton("&Waive Charges", 1.2);
		btWaiveFines.setEnabled(false);
		// Each authorizedaction builds its function set the first time it is asked and caches it
		// in the anonymous instance, so the level is looked up from the main panel only once.
		ActionListener listener = new authorizedaction()
		{
			private Set functions;
			@Override
			protected Set getAuthorizedFunctions()
			{
				if (functions == null) {
					functions = new HashSet(1);
					functions.add(milcircmainpanel.getAuthorizedFunction("wav_fine_passwd_lvl"));
				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e)
			{
				waiveFines();
			}
		};
		btWaiveFines.addActionListener(listener);

		btCollectMoney = computil.getJButton("&Collect Money", 1.2);
		btCollectMoney.setEnabled(false);
		listener = new authorizedaction()
		{
			private Set functions;

			@Override
			protected Set getAuthorizedFunctions()
			{
				if (functions == null) {
					functions = new HashSet(1);
					functions.add(milcircmainpanel.getAuthorizedFunction("col_fine_passwd_lvl"));
				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e)
			{
				collectMoney();
			}
		};
		btCollectMoney.addActionListener(listener);

		btLevyCharge = computil.getJButton("A&dd Charge", 1.3);
		btLevyCharge.setEnabled(false);
		listener = new authorizedaction()
		{
			private Set functions;

			@Override
			protected Set getAuthorizedFunctions()
			{
				if (functions == null) {
					// A level of zero or above is passed to getFunction together with the function
					// id; a negative level falls back to the one-argument form.
					int nCircFinancialFunctions =
						milcircmainpanel.getAuthorizedFunction("add_manual_charge").getLevel();
					authfunc function;
					if (nCircFinancialFunctions >= 0) {
						function = authfunc.getFunction(44, nCircFinancialFunctions);
					} else {
						function = authfunc.getFunction(44);
					}
					function.setName("add a manual charge");
					functions = new HashSet(1);
					functions.add(function);
				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e)
			{
				addCharge();
			}
		};
		btLevyCharge.addActionListener(listener);

		btFinesPaid = computil.getJButton("Fines &Paid", 1.6);
		btFinesPaid.setEnabled(false);
		listener = new authorizedaction()
		{
			private Set functions;

			@Override
			protected Set getAuthorizedFunctions()
			{
				if (functions == null) {
					int nViewFinesPaid =
						milcircmainpanel.getAuthorizedFunction("view_finespaid_passwd_lvl").getLevel();
					authfunc function;
					if (nViewFinesPaid >= 0) {
						function = authfunc.getFunction(56, nViewFinesPaid);
					} else {
						function = authfunc.getFunction(56);
					}
					functions = new HashSet(1);
					functions.add(function);
				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e)
			{
				showFinesPaid();
			}
		};
		btFinesPaid.addActionListener(listener);

		btPaidNotes = computil.getJButton("Patron &Notes", 1.3);
		btPaidNotes.setEnabled(false);
		listener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showPaidNotes();
			}
		};
		btPaidNotes.addActionListener(listener);

		// Both display fields start at a zero amount. They are read-only and right aligned so that
		// amounts line up.
		jtTotalValue = new AmountDisplayField(new money().toString());
		jtTotalValue.setHorizontalAlignment(JTextField.RIGHT);
		jtTotalValue.setEditable(false);
		jtOwedValue = new AmountDisplayField(AmtOwed.toString());
		jtOwedValue.setHorizontalAlignment(JTextField.RIGHT);
		jtOwedValue.setEditable(false);
		m_sUnionName = EOFactory.getUnionName();
		// If the configured value is not a number, the threshold falls back to a fixed money value
		// built from 10000L.
		try {
			m_ListChargsMinAmt = new money(EOFactory.getEOInt("list_chargs_min_amt", 0));
		} catch (NumberFormatException e) {
			m_ListChargsMinAmt = new money(10000L);
		}
		initializeOptions();
		// Registering here lets stateChanged react when the show-fine-amount option is flipped
		// while the panel is live.
		m_Options.addChangeListener(this);

		m_bShowFineAmount = m_Options.getBooleanValue(OptionKey.SHOW_FINE_AMOUNT);

		setCarePatronViewOnly(true);

		// The weights add up to 1.0 (0.05 + 0.25 + 0.47 + 0.08 + 0.15), so each figure is that
		// column's share of the table width.
		miltablemodel tm = (miltablemodel)m_Table.getModel();
		tm.setColumnTypeWeight("checkbox", .05f);
		tm.setColumnTypeWeight("status", .25f);
		tm.setColumnTypeWeight("title", .47f);
		tm.setColumnTypeWeight("location", .08f);
		tm.setColumnTypeWeight("amount", .15f);


    }

	@Override
	public void clearTable()
	{
		super.clearTable();
	}

	@Override
	public void setupActions(iiiactionmanager actionMgr)
	{
		super.setupActions(actionMgr);

        // The action is created once and reused across setup and remove cycles. removeActions
        // drops it by the same "ViewFine" id.
        if (m_ViewFineActn == null)
        {
		    m_ViewFineActn = new iiiaction("ViewFine", "View &Fine")
		    {
		        @Override
		        public void actionPerformed(ActionEvent e)
		        {
		            // Only the first selected row is opened, even when several rows are selected.
		            int[] selectedRows = m_Table.getSelectedRows();
					if (selectedRows == null)
					    return;
					getDetailFine(selectedRows[0]);
		        }
		    };
        }

		actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewFineActn);

		// Brings the new action's enabled state in line with the current selection straight away.
		enableActionsForRow(m_Table.getSelectedRow());
	}

	@Override
	public void removeActions(iiiactionmanager actionMgr)
	{
		super.removeActions(actionMgr);

		actionMgr.remove("ViewFine");
	}

	/**
	 * The preview dialog is created on first use and reused; each call replaces its data and shows
	 * it again.
	 */
	public void showPreviewFines(Vector vTitle, Vector[] vaData)
	{
		if (m_PreviewPanel == null)
			m_PreviewPanel = new milfinespreviewpanel(this);
		m_PreviewPanel.setData(vTitle, vaData);
		m_PreviewPanel.pack();
		m_PreviewPanel.showDialog();
	}

	/**
	 * Returns false only when sInvoice matches the first pipe-separated token of some unpaid
	 * entry. For example, with the entry "1234|x" and invoice "1234" it returns false. A null or
	 * empty list means every invoice counts as paid.
	 */
	private boolean checkPaymentStatus(String sInvoice, Vector vUnpaidInvoices)
	{
		if (vUnpaidInvoices == null || vUnpaidInvoices.isEmpty())
			return true;
		for (int i = 0 ; i < vUnpaidInvoices.size() ; ++i)
		{
			String s = (String)vUnpaidInvoices.elementAt(i);
			iiitok st = new iiitok(s, "|");
			String sUnpaidInvoice = st.nthToken(0);
			if (sUnpaidInvoice.equals(sInvoice))
				return false;
		}
		return true;
	}

	/**
	 * Sums column 5 of the selected rows. That column holds tax only when a rate is configured,
	 * which is why a zero rate or an empty selection returns zero before any cell is read.
	 */
	private money addGstInSelectedRows()
	{
        money total = new money(0);
        int[] selRows = m_Table.getSelectedRows();
        if (selRows == null || selRows.length == 0 || lookupSalesTaxRate() == 0)
        {
            return total;
        }
        final int gstCol = 5;
        miltablemodel tm = m_Table.getTableModel();
        for (int i = 0; i < selRows.length; i++)
        {
            String amount = (String) tm.getValueAt(selRows[i], gstCol);
            total.add(amount);
        }
        return total;
	}
	
	/**
	 * Builds the receipt for the rows just processed, skipping invoices the server reported as
	 * unpaid. With print templates enabled, PatronCharge records go to the protocol for a printer
	 * or email template. Otherwise parallel vectors are laid out as text rows and shown in the
	 * preview dialog. Each row is split into paid and balance against AmtColValue in selection
	 * order.
	 */
	public void printFinesReceipt(Vector vUnpaidInvoices, String paymentType)
	{
		milcircmainpanel App = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

		milstring milString = milstring.getInstance(getCurrentPatronLanguage());

        // The rate is used only as zero or nonzero. It decides the column layout and whether the
        // GST vectors and cells exist.
        double salesTaxRate = lookupSalesTaxRate();

		Vector vInvoiceNum = new Vector();
		Vector vTitle = new Vector();
        Vector vGstAmount = null;
        if ( salesTaxRate != 0)
        {
            vGstAmount = new Vector();
        }
		Vector vAmountPaid = new Vector();
		Vector vStatus = new Vector();
		Vector vTitleVector = new Vector();
		Vector vAmountOwed = new Vector();
		Vector vBalance = new Vector();
		money totPaid = new money();
		money amtPaid = new money();
		money fullPaymentTotal = new money();
		money waivedTotal = new money();
		money balance = new money();


		final int statusCol = 1;
		final int titleCol = 2;
		final int locationCol = 3;
		final int amtBillCol = 4;
		// Without tax the amount, invoice, record number and normalized title columns are 5, 6, 7
		// and 8. With tax each moves up one, to 6, 7, 8 and 9, and GST takes column 5.
		int gstCol = -1;
		int amountCol = 5;
		int invoiceCol = 6;
		int recnumCol = 7;
		int normTitleCol = 8;
        if (salesTaxRate != 0)
        {
            gstCol = 5;
            amountCol = 6;
            invoiceCol = 7;
            recnumCol = 8;
            normTitleCol = 9;
        }
        
		miltablemodel tm = getTableModel();
		milprinter printer = milprinter.getReceiptPrinter();
		// For a local printer the user picks a device first. Cancelling returns before anything is
		// built, and a chosen printer is saved as the current one for its logical type.
		if (printer.isLocalPrinterNoBlock())
		{
			if (!printer.getPrinter().select( printer, null, true ) ) return;
			PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
		}

		if(PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ECOM_RECEIPT))
		{

            milcircprotocol m_Protocol = new milcircprotocol();
            int[] selRows = m_Table.getSelectedRows();
            Vector<PatronCharge> vCharges = new Vector();
            if (selRows != null)
            {
                for (int i = 0; i < selRows.length; i += 1)
                {
                    int row = selRows[i];
                    String sInvoice = (String)tm.getValueAt(row, invoiceCol);
                    if (checkPaymentStatus(sInvoice, vUnpaidInvoices))
                    {
                        String sTitle = (String)tm.getValueAt(row, titleCol);
                        String sAmountOwed = (String)tm.getValueAt(row, amountCol);
                        String sStatus = (String)tm.getValueAt(row, statusCol);
                        String sSalesTax = null;
                        if (salesTaxRate != 0)
                            sSalesTax = (String)tm.getValueAt(row, gstCol);
                        // fullPaymentTotal accumulates amounts owed in selection order. Once it
                        // passes AmtColValue, the excess (amtLeft) is taken off this row's
                        // payment. Example: collecting 15.00 on rows of 10.00 and 8.00 gives row
                        // one 10.00 paid; row two has total 18.00 and amtLeft 3.00, so 5.00 is
                        // paid and 3.00 is left as balance.
                        amtPaid.setValue(sAmountOwed);
                        fullPaymentTotal.add(amtPaid);
                        if (fullPaymentTotal.valueOf() > AmtColValue.valueOf())
                        {
                            long amtLeft = fullPaymentTotal.valueOf() - AmtColValue.valueOf();
                            // When waiving with nothing collected, every row pays zero. With a
                            // partial collection the row pays the amount minus the excess, or zero
                            // if the excess is larger than the row.
                            if (paymentOpt == PAYMENT_WAIVED) {
                                if (AmtColValue.valueOf() == 0)
                                {
                                    amtPaid.setValue(0);
                                }
                                else if (amtLeft - amtPaid.valueOf() <= 0)
                                {
                                    amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                                }
                                else
                                {
                                    amtPaid.setValue(0);
                                }
                            }   
                            else
                            {
                                // In a partial payment a row whose amount is smaller than the
                                // excess pays nothing. Example: a third row of 4.00 after the two
                                // above has amtLeft 7.00, so it pays 0.00 and keeps a 4.00
                                // balance.
                                if (amtPaid.valueOf() - amtLeft < 0)
                                {
                                    amtPaid.setValue(0);
                                }
                                else
                                {
                                    amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                                }
                            }
                        }
                        balance.setValue((String)tm.getValueAt(row, amountCol));
                        balance.subtract(amtPaid);
                        // When waiving, the unpaid part of the row moves into waivedTotal and the
                        // row's balance is shown as zero.
                        if (paymentOpt == PAYMENT_WAIVED)
                        {
                            waivedTotal.add(balance);
                            balance.setValue(0);
                        }
                        // The invoice cell has to be a decimal integer string, because it goes
                        // through Integer.parseInt.
                        vCharges.add(new PatronCharge(Integer.parseInt(sInvoice), sStatus, sTitle, 
                                                            new money(sAmountOwed),
                                                            new money(amtPaid),
                                                            new money(balance),
                                                            new money(sSalesTax)));
                    }
                }
            }
            // If every selected invoice was reported unpaid, no receipt is produced.
            if (vCharges.isEmpty())
                return;
            PatronCharge[] charges = vCharges.toArray(new PatronCharge[vCharges.size()]);
            milcirceos m = milcirceos.getInstance();
            // The email tag comes from the circulation options. When the patron record has that
            // field, its content becomes the address the receipt printer can email.
            String emailCircEoTag =  m.getEmailEoElement(true, 3);
            String email = null;
            if (emailCircEoTag != null && emailCircEoTag.length() != 0)
            {
                FieldSpec.Var spec = FieldSpecFactory.getVar(emailCircEoTag);
                VarField emailAddr = FieldUtils.getVarField(getPatronRec(), spec);
                if (emailAddr != null)
                {
		            email = emailAddr.getContent();
					printer.setEmailPatronAddress(email);
				}
            }

    		// The server assembles the payment data, and the receipt continues only when the
    		// response status is "ok".
    		Hashtable response = m_Protocol.getPatronPaymentData(charges,
    															 waivedTotal,
    															 paymentType,
    															 new money(0),
    															 addGstInSelectedRows(),
    															 getPatronRec().getRecordID(),
    															 App.m_sLibname,
    															 null,
    															 null,
    															 null,
    															 null,
    															 email,
    															 null);

    		String status = (String) response.get("status");
    		if (status.equals("ok"))
    		{
                String lang = (String)response.get("patron_lang");
                DataSource ds = PrintTemplatesUtils.parseNoticesInformation(response);

                Printer p = printer.getPrinter();
                // The printer type picks the output. A local printer prints the template to its
                // print service. An email printer needs a template family; if none is returned,
                // nothing is sent.
                LocalPrinter lp = (p instanceof LocalPrinter) ? (LocalPrinter) p : null;
                EmailPrinter ep = (p instanceof EmailPrinter) ? (EmailPrinter) p : null;
                
                if (lp != null)
                {
                    PrintTemplatesGuiUtils.printToPrinter(null, OutputType.ECOM_RECEIPT, ds, lang, DispositionType.PRINTER, null, lp.getPrintService());
                }
                else if (ep != null)
                {
                    TemplateFamily templateFamily = PrintTemplatesGuiUtils.findSelectedTemplateFamily(this, OutputType.ECOM_RECEIPT, true);
                    if (templateFamily == null)
                    {
                        return;
                    }

                    System.out.println("waivedTotal = " + waivedTotal);
                    System.out.println("charges.length = " + charges.length + ", charges: " + charges);
                    
                    String emailAddr = ep.getEmailAddress(printer);
                    m_Protocol.printPatronPayment(charges,
                                                                     waivedTotal,
                    	                                			 paymentType,
                    	                                			 new money(0),
                    	                                			 addGstInSelectedRows(),
                    	                                			 getPatronRec().getRecordID(),
                    	                                			 App.m_sLibname,
                    	                                			 null,
                    	                                			 null,
                    	                                			 null,
                    	                                			 null,
                    	                                			 emailAddr,
                    	                                			 null,
                    	                                			 templateFamily.getFamilyName(),
                                                                     "email_patron");
                }
            }
        }
		else
        {
    		// In forty-column mode each value carries its own upper-case label, because the fields
    		// of a charge are printed one under another. The wide layout uses a single header row
    		// instead.
    		boolean fortyColumnPrinting = printer.isFortyColumnPrinting();

            String invoiceHeader = null;
            String statusHeader = null;
            String descHeader = null;
            String gstHeader = null;
            String amountHeader = null;
            String amountOwedHeader = null;
            String balanceHeader = null;
            if (fortyColumnPrinting)
            {
                invoiceHeader = milString.getString("Invoice #").toUpperCase() + ": ";
                statusHeader = milString.getString("Status").toUpperCase() + ": ";
                descHeader = milString.getString("Description").toUpperCase() + ": ";
                if (salesTaxRate != 0)
                    gstHeader = " ";
                amountHeader = milString.getString("Amount Paid").toUpperCase() + ": ";
                amountOwedHeader = milString.getString("Amount Owed").toUpperCase() + ": ";
                balanceHeader = milString.getString("Balance").toUpperCase() + ": ";
            }

        	// The patron-language status column is used when the model has it; findColumn returns
        	// a negative index when it does not.
        	int patlangStatusCol = tm.findColumn("_patlangstatus");
        	int[] selRows = m_Table.getSelectedRows();
        	if (selRows != null)
        	{
        		for (int i = 0; i < selRows.length; i += 1)
        		{
        			int row = selRows[i];
        			String sInvoice = (String)tm.getValueAt(row, invoiceCol);
        			if (checkPaymentStatus(sInvoice, vUnpaidInvoices))
        			{
                        if (fortyColumnPrinting)
                        {
                            vInvoiceNum.addElement(invoiceHeader + sInvoice);
                            if (patlangStatusCol >= 0)
                                vStatus.addElement(statusHeader + (String)tm.getValueAt(row, patlangStatusCol));
                            else
                                vStatus.addElement(statusHeader + (String)tm.getValueAt(row, statusCol));
                            vTitle.addElement(descHeader + (String)tm.getValueAt(row, titleCol));
                            vAmountOwed.addElement(amountOwedHeader + (String)tm.getValueAt(row, amountCol));
                            if (salesTaxRate != 0)
                                vGstAmount.addElement("(GST " + (String)tm.getValueAt(row, gstCol) + ")");
                            // Same paid and balance split as the template path above; AmtColValue
                            // and fullPaymentTotal carry across rows in the same way.
                            amtPaid.setValue((String)tm.getValueAt(row, amountCol));
                            fullPaymentTotal.add(amtPaid);
                            if (fullPaymentTotal.valueOf() > AmtColValue.valueOf())
                            {
                                long amtLeft = fullPaymentTotal.valueOf() - AmtColValue.valueOf();
                                if (paymentOpt == PAYMENT_WAIVED)
                                {
                                    if (AmtColValue.valueOf() == 0)
                                    {
                                        amtPaid.setValue(0);
                                    }
                                    else if (amtLeft - amtPaid.valueOf() <= 0)
                                    {
                                        amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                                    }
                                    else
                                        amtPaid.setValue(0);
                                }
                                else
                                {
                                    if (amtPaid.valueOf() - amtLeft < 0)
                                        amtPaid.setValue(0);
                                    else
                                        amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                                }
                            }
                            balance.setValue((String)tm.getValueAt(row, amountCol));
                            balance.subtract(amtPaid);
                            if (paymentOpt == PAYMENT_WAIVED)
                            {
                                waivedTotal.add(balance);
                                balance.setValue(0);
                                vBalance.addElement(balanceHeader + balance.toString());
                            }
                            else
                            {
                                vBalance.addElement(balanceHeader + balance.toString());
                            }
                            vAmountPaid.addElement(amountHeader + amtPaid.toString());
                        }
                        else
                        {
                            vInvoiceNum.addElement(sInvoice);
                            if (patlangStatusCol >= 0)
                                vStatus.addElement((String)tm.getValueAt(row, patlangStatusCol));
                            else
                                vStatus.addElement((String)tm.getValueAt(row, statusCol));
                            vTitle.addElement((String)tm.getValueAt(row, titleCol));
                            vAmountOwed.addElement((String)tm.getValueAt(row, amountCol));
                            if (salesTaxRate != 0)
                                vGstAmount.addElement("(GST " + (String)tm.getValueAt(row, gstCol) + ")");
                            amtPaid.setValue((String)tm.getValueAt(row, amountCol));

                            fullPaymentTotal.add(amtPaid);
                            if (fullPaymentTotal.valueOf() > AmtColValue.valueOf())
                            {
                                long amtLeft = fullPaymentTotal.valueOf() - AmtColValue.valueOf();
                                if (paymentOpt == PAYMENT_WAIVED)
                                {
                                    if (AmtColValue.valueOf() == 0)
                                    {
                                        amtPaid.setValue(0);
                                    }
                                    else if (amtLeft - amtPaid.valueOf() <= 0)
                                    {
                                        amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                                    }
                                    else
                                        amtPaid.setValue(0);
                                }
                                else
                                {
                                    if (amtPaid.valueOf() - amtLeft < 0)
                                        amtPaid.setValue(0);
                                    else
                                        amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                                }
                            }
                            balance.setValue((String)tm.getValueAt(row, amountCol));
                            balance.subtract(amtPaid);
                            if (paymentOpt == PAYMENT_WAIVED)
                            {
                                waivedTotal.add(balance);
                                balance.setValue(0);
                                vBalance.addElement(balance.toString());
                            }
                            else
                            {
                                vBalance.addElement(balance.toString());
                            }
                            vAmountPaid.addElement(amtPaid.toString());
                        }
                        // totPaid feeds the Total Paid line, so it sums only rows that were not
                        // reported unpaid.
                        totPaid.add(amtPaid);
        			}
        		}
        	}
        	if (vInvoiceNum.isEmpty())
        		return;

        	Vector[] vPrint = null;
        	if (fortyColumnPrinting)
        	{
        	    // There are two extra rows, plus one for GST and one for a waived amount. Example:
        	    // 3 charges with tax and a waiver give 7 rows. Rows 0 to 2 hold the charges, 3 is
        	    // Waived, 4 is Total GST and 5 is Total Paid; row 6 stays empty.
        	    int size = vInvoiceNum.size();
        	    int extraRows = 2;
        	    if (salesTaxRate != 0)
        	       extraRows++;
        	    if (waivedTotal.valueOf() > 0)
        	        extraRows++;
        		vPrint = new Vector[size + extraRows];

        		for (int i = 0; i < size + extraRows; i += 1)
        		{
        			vPrint[i] = new Vector();
        		}
        		for (int i = 0; i < vInvoiceNum.size(); i += 1)
        		{
        			vPrint[i].addElement(vInvoiceNum.elementAt(i));
        			vPrint[i].addElement(vStatus.elementAt(i));
        			vPrint[i].addElement(vTitle.elementAt(i));        			
        			vPrint[i].addElement(vAmountOwed.elementAt(i));
        			if (salesTaxRate != 0)
        			    vPrint[i].addElement(vGstAmount.elementAt(i));
        			vPrint[i].addElement(vAmountPaid.elementAt(i));
        			vPrint[i].addElement(vBalance.elementAt(i));
        		}

                if (waivedTotal.valueOf() > 0) {
                    vPrint[size++].addElement(milString.getString("Waived") + ": " + waivedTotal);                    
                }

                if (salesTaxRate != 0) 
                {
                    vPrint[size++].addElement(milString.getString("Total GST") + ": " + addGstInSelectedRows());
                    vPrint[size].addElement(milString.getString("Total Paid") + ": " + totPaid);
                }
                else
                {
                    vPrint[size].addElement(milString.getString("Total Paid") + ": " + totPaid);                
                }
        	}
        	else
        	{

                int size = vInvoiceNum.size();
        		// The wide layout has a header row, one row per charge, a blank spacer row, an
        		// optional Waived row and a Total Paid row; four spare slots cover the non-charge
        		// rows. Example: 3 charges and no waiver put the header at 0, charges at 1 to 3,
        		// the spacer at 4 and the total at 5.
        		vPrint = new Vector[size + 4];

                int row = 0;

        		for (; row < size + 4; row++)
        		{
        			vPrint[row] = new Vector();
        		}

                row = 0;
        		vPrint[row].addElement(milString.getString("Invoice #"));
        		vPrint[row].addElement(milString.getString("Status"));
        		vPrint[row].addElement(milString.getString("Description"));
        		vPrint[row].addElement(milString.getString("Amount Owed"));
        		// A blank header cell is added in the GST position so that every row keeps the
        		// same number of cells as the data rows.
        		if (salesTaxRate != 0)
        		    vPrint[row].addElement(" ");
        		vPrint[row].addElement(milString.getString("Amount Paid"));
        		vPrint[row].addElement(milString.getString("Balance"));
        		for (row = 1; row < vInvoiceNum.size() + 1; row++)
        		{
        			vPrint[row].addElement(vInvoiceNum.elementAt(row - 1));
        			vPrint[row].addElement(vStatus.elementAt(row - 1));
        			vPrint[row].addElement(vTitle.elementAt(row - 1));
        			vPrint[row].addElement(vAmountOwed.elementAt(row - 1));
        			if (salesTaxRate != 0)
        			    vPrint[row].addElement(vGstAmount.elementAt(row - 1));
        			vPrint[row].addElement(vAmountPaid.elementAt(row - 1));
        			vPrint[row].addElement(vBalance.elementAt(row - 1));
        		}
        		vPrint[row].addElement(" ");
        		vPrint[row].addElement(" ");
        		vPrint[row].addElement(" ");
        		vPrint[row].addElement(" ");
        		if (salesTaxRate != 0)
                    vPrint[row].addElement(" ");
        		vPrint[row].addElement(" ");
        		vPrint[row].addElement(" ");
        		if (waivedTotal.valueOf() > 0)
        		{
        			row++;
        			vPrint[row].addElement(" ");
        			vPrint[row].addElement(" ");
        			vPrint[row].addElement(milString.getString("Waived"));
        			vPrint[row].addElement(" ");
                    if (salesTaxRate != 0)
                        vPrint[row].addElement(" ");
                    vPrint[row].addElement(waivedTotal.toString());
        			vPrint[row].addElement(" ");
        		}

        		row++;
        		vPrint[row].addElement(" ");
        		vPrint[row].addElement(" ");
        		vPrint[row].addElement(milString.getString("Total Paid"));
        		vPrint[row].addElement(" ");
        		if (salesTaxRate != 0)
                    vPrint[row].addElement("(GST " + addGstInSelectedRows() + ")");
                vPrint[row].addElement(totPaid.toString());
        		vPrint[row].addElement(" ");
        	}
        	// The receipt date comes from the server clock, not the workstation's.
        	String sDate = datefield.format(datefield.getDateFromServer(), true);

        	String sName = milcircstates.m_Patron.getName();

			vTitleVector.addElement(App.m_sLibname);

			vTitleVector.addElement(milString.getString("RECEIPT"));
			if (fortyColumnPrinting)
			{
    			vTitleVector.addElement(milString.getString("Patron") + ": " + sName);
    			vTitleVector.addElement(sDate);
            }
            else
            {
            	vTitleVector.addElement(milString.getString("Patron") + ": " + sName + "     " + sDate);
            }


            // Puts the patron's email address on the receipt printer before the preview, so the
            // preview can offer emailing.
            String emailCircEoTag =  EOFactory.getEmailEoElement(true, 3);
			if (emailCircEoTag != null && emailCircEoTag.length() != 0)
			{
				FieldSpec.Var spec = FieldSpecFactory.getVar(emailCircEoTag);
				VarField emailAddr = FieldUtils.getVarField(getPatronRec(), spec);
				milprinter mprinter = milprinter.getReceiptPrinter();
				if (emailAddr != null)
					mprinter.setEmailPatronAddress(emailAddr.getContent());
			}
			showPreviewFines(vTitleVector, vPrint);
		}
	}

	/**
	 * Resets the selection-driven amounts and the payment option. Collect and waive stay off until
	 * rows are selected; add charge, fines paid and notes follow levyEnabled.
	 */
	protected void initDataPanel(boolean levyEnabled)
	{
		AmtOwed.setValue(0);
		jtOwedValue.setText(AmtOwed.toString());

		AmtColValue.setValue(0);

		btCollectMoney.setEnabled(false);
		btWaiveFines.setEnabled(false);
		btLevyCharge.setEnabled(levyEnabled);
		btFinesPaid.setEnabled(levyEnabled);
		btPaidNotes.setEnabled(levyEnabled);
		paymentOpt = PAYMENT_WHOLE;
	}

	public money getTotalFines()
	{
		return m_mTotalFines;
	}

	/**
	 * Sums the amount column (6 with tax, 5 without) over every row. An empty table gives zero.
	 */
	private money addFines()
	{
    	money tot = new money();

    	int cnt = getRowCount();
    	miltablemodel tm = getTableModel();

        int amountCol;

        if (lookupSalesTaxRate() != 0)
            amountCol = 6;
        else
            amountCol = 5;

    	for (int row = 0; row < cnt; row++)
    	{
            String sAmt = (String)tm.getValueAt(row, amountCol);
            tot.add(sAmt);
    	}

    	return tot;
	}

    /**
     * The rows argument is not read; the method only fires UPDATE_CHECKIN to listeners.
     */
    public void updateCheckinTable(int[] rows)
    {
        fireIIIEvent(UPDATE_CHECKIN);
    }

	/**
	 * Replaces the table model with the server's current fines. loadTable queues this on the event
	 * thread.
	 */
	private synchronized void doLoadTable()
	{

		m_Table.updateModel(milcircmainpanel.m_Protocol.getFines());
	}

	/**
	 * Records the record numbers of status "3" rows, reloads, and keeps those that no longer
	 * appear. Example: before {A, B}, after {B} leaves {A}. Each such record is removed from the
	 * checked-out table, or if it is not there the overdue count is decremented; it is also
	 * removed from the DCB table. The tab titles are then refreshed with the new row counts.
	 */
	private synchronized void doLoadTableAndFixCheckedOutTable()
	{
		HashSet oldSet = new HashSet();
        miltablemodel tm = getTableModel();
		int rowCount = tm.getRowCount();
        int statusCol = tm.findColumn("_status");
        int recnumCol = tm.findColumn("_recnum");
		for (int i = 0; i < rowCount; ++i)
		{
			String status = (String)tm.getValueAt(i, statusCol);
			if (status != null && status.equals("3"))
			{
				String recnum = (String)tm.getValueAt(i, recnumCol);
				if (recnum != null && recnum.length() > 0)
				{
					oldSet.add(recnum);
				}
			}
		}

		milcircmainpanel App = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

		m_Table.updateModel(milcircmainpanel.m_Protocol.getFines());

		HashSet newSet = new HashSet();
		// Column positions are looked up again because updateModel may have replaced the model's
		// columns.
		rowCount = tm.getRowCount();
        statusCol = tm.findColumn("_status");
        recnumCol = tm.findColumn("_recnum");
		for (int i = 0; i < rowCount; ++i)
		{
			String status = (String)tm.getValueAt(i, statusCol);
			if (status != null && status.equals("3"))
			{
				String recnum = (String)tm.getValueAt(i, recnumCol);
				if (recnum != null && recnum.length() > 0)
				{
					newSet.add(recnum);
				}
			}
		}

		// Removing every still-present record from oldSet leaves only the records that dropped out
		// of the reload.
		Iterator list = newSet.iterator();
		Object recId;
		while (list.hasNext())
		{
			recId = list.next();
			if (oldSet.contains(recId))
			{
				oldSet.remove(recId);
			}
		}
		milcheckedoutpanel checkedOut = (milcheckedoutpanel)milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
		milcircdcbpanel dcbTab = (milcircdcbpanel)milcircdatapanel.getInstance().getTab(tabpanel.DCB);
		// Without a checked-out tab no cleanup is done. The DCB tab is optional and is checked for
		// null separately.
		if (checkedOut != null)
		{
			miltablemodel checkedOutTableModel = checkedOut.getTableModel();
			miltablemodel dcbTabTableModel = dcbTab == null ? null : dcbTab.getTableModel();

			list = oldSet.iterator();
			boolean changed = false;
			while (list.hasNext())
			{
				recId = list.next();
				int row = checkedOutTableModel.findRow("_recnum", (String)recId);
				if (row >= 0)
				{
					checkedOutTableModel.removeRow(row);
					changed = true;
				}
				else
				{
					checkedOut.decrementOverdueCnt();
					changed = true;
                }
				if (dcbTabTableModel != null)
				{
					row = dcbTabTableModel.findRow("_recnum", (String)recId);
					if (row >= 0)
					{
						dcbTabTableModel.removeRow(row);
						changed = true;
					}
                }
			}
			if (changed)
			{
				checkedOut.updateTitle(Integer.toString(checkedOutTableModel.getRowCount()));
				if (dcbTab != null)
				{
					dcbTab.updateTitle(Integer.toString(dcbTabTableModel.getRowCount()));
				}
			}
		}
	}

	/**
	 * Does nothing when no patron is loaded; otherwise the reload runs later on the Swing event
	 * thread.
	 */
	public void loadTable()
	{
		if (getPatronRec() != null)
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {doLoadTable();}
		});
	}

	private void loadTableAndFixCheckedOutTable()
	{
		if (getPatronRec() != null)
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {doLoadTableAndFixCheckedOutTable();}
		});
	}

	/**
	 * Prints the table with a single footer line showing the outstanding total, then hands focus
	 * back to the check panel.
	 */
	public void printTable()
	{
		Vector[] footerArr = new Vector[1];
		Vector<String> footer = new Vector<String>(2);
		String totalStr = m_String.format("Total outstanding fines: %0", getTotalFines().toString());
		footer.add(totalStr);
		footerArr[0] = footer;
		super.printTable(footerArr);

		milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		mainPanel.getCheckPanel().requestFocus();
	}

	/**
	 * An empty table cannot take useful focus, so focus goes to the panel instead.
	 */
	public void requestFocus()
	{
		if(getRowCount() <= 0)
			super.requestFocus();
		else
			m_Table.requestFocus();
	}

	private JPanel createDataPanel()
	{
	    // The title-button list is cleared first, so calling this again does not pile up
	    // duplicates from earlier calls.
	    m_sierraTitleButtons.clear();

        m_titleLabel.setText(m_String.getString("Fines"));
        setContentTitle("Fines");
        m_sierraTitleButtons.add(new SierraTitleButtons(btCollectMoney, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btWaiveFines, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btLevyCharge, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btLevyCharge, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btFinesPaid, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btPaidNotes, false));

		// The bottom strip holds the Total field (whole table) and the Amount selected field
		// (current selection).
		iiipanel pB = new iiipanel(new FlowLayout(FlowLayout.RIGHT));
		pB.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
		JLabel lbTotalPrompt = computil.getJLabel("Total:", 2.3);
		lbTotalPrompt.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
		pB.add(lbTotalPrompt);
		pB.add(jtTotalValue);
		JLabel lbOwedPrompt = computil.getJLabel("Amount selected:", 1.4);
		lbOwedPrompt.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
		pB.add(lbOwedPrompt);
		pB.add(jtOwedValue);
		JPanel pD = new JPanel(new BorderLayout());
		pD.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
		pD.add(pB, BorderLayout.SOUTH);
		pD.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return pD;

	}

	/**
	 * Initial focus is on the second button, so a bare Enter does not confirm. The method returns
	 * true only for the first option.
	 */
	private boolean waiveDialog(String waiveMessage)
	{
		milmsgbox mb = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
		mb.setInitFocusButton(1);
		mb.addMessage(m_String.getString(waiveMessage));
		Object resp = mb.showDialog(this);
		int respVal = ((Integer)resp).intValue();
		return respVal == 0;
	}
	/**
	 * The payment-data dialog is shown only when both option flags are on. Otherwise it returns
	 * null and processFines sends an empty payment code and note.
	 */
	private PaymentTypeSelector selectPaymentType()
	{
		boolean show_payment_data_dlg = EOFactory.getEOBoolean("payment_data", false);
		boolean f2payments = EOFactory.getEOBoolean("dp2_add2finespaid", false);
		if (show_payment_data_dlg && f2payments)
		{
			milmsgbox mbox = new milmsgbox("Payment Data", milmsgbox.PLAIN_DIALOG);
			PaymentTypeSelector m_ptSelector = new PaymentTypeSelector();
			m_ptSelector.pack();
			mbox.addObjElement(m_ptSelector);
			mbox.setInitFocusElement(m_ptSelector);
			mbox.addOptButton("&OK");
			mbox.showDialog(this);
			return m_ptSelector;
		}
		return null;
	}
	/**
	 * Sends the selected invoices to the server as a payment or waiver, reports any unpaid
	 * invoices, prints a receipt, reloads the tables and restores the original user if a waiver
	 * needed authorization.
	 */
	private void processFines(milcircmainpanel App)
	{
		// Collecting a positive amount below what is owed asks whether to waive the rest. Example:
		// 15.00 against 18.00 owed asks; yes gives WAIVED and no gives PARTIAL. A zero amount from
		// waiveFines skips the question and keeps WAIVED.
		if ((AmtColValue.valueOf() > 0) && (AmtColValue.valueOf() < AmtOwed.valueOf()))
		{
			if (waiveDialog("Waive remaining fines?"))
				paymentOpt = PAYMENT_WAIVED;
			else
				paymentOpt = PAYMENT_PARTIAL;
		}

		user savedUser = null;
		// A waiver needs the waive-fines authorization. The current user is cloned first so it can
		// be restored at the end, and an authorization that yields no user stops the call.
		if (paymentOpt == PAYMENT_WAIVED)
		{
			user currentUser = user.getCurrentUser();
			savedUser = (user) currentUser.clone();

			authfunc function = milcircmainpanel.getAuthorizedFunction("wav_fine_passwd_lvl");
			user validUser = currentUser.getAuthorization(function, App);
			if (validUser == null)
				return;

			user.setCurrentUser(validUser);
		}

		miltablemodel tm = getTableModel();
		int invoiceCol = tm.findColumn("_invoice");
		if (invoiceCol < 0)
			return;

		// Invoices are joined with "|" in selection order, e.g. "101|102|105". firstOne stays true
		// when no rows are selected.
		String sInvoice = "";
		boolean firstOne = true;
		int[] selRows = m_Table.getSelectedRows();

		m_ProcessedRows = selRows;
		if (selRows != null)
		{
			for (int i = 0; i < selRows.length; i += 1)
			{
				int row = selRows[i];
				if (firstOne)
				{
					sInvoice += (String)tm.getValueAt(row, invoiceCol);
					firstOne = false;

				}
				else
				{
					sInvoice += "|" + (String)tm.getValueAt(row, invoiceCol);

				}
			}
		}

		String sPayCode = "";
		String sPayNote = "";
		PaymentTypeSelector m_ptSelector = selectPaymentType();
		if(m_ptSelector != null)
		{
			sPayCode = m_ptSelector.getPaymentTypeCode();
			sPayNote = m_ptSelector.getPaymentNote();
		}
		milcheckedoutpanel checkedOut = (milcheckedoutpanel)milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
		if (checkedOut != null)
		   checkedOut.loadTable();
		milcircdcbpanel dcbTab = (milcircdcbpanel)milcircdatapanel.getInstance().getTab(tabpanel.DCB);
		if (dcbTab != null)
		   dcbTab.loadTable();
		// The amount goes as text, together with the waive flag and the initials of the current
		// user, who may be the authorized user set above.
		Hashtable ht = milcircmainpanel.m_Protocol.collectFines(sInvoice,
                                                                 AmtColValue.toString(),
                                                                 paymentOpt == PAYMENT_WAIVED,
                                                                 user.getCurrentUser().getInitials(),
                                                                 sPayCode,
                                                                 sPayNote);

		String sStatus = (String)ht.get("status");
		if (sStatus.equals("ok"))
		{
			PaymentTypeList ptl = PaymentTypeList.getInstance();
			String paymentTypeDescription = ptl.getDescription(sPayCode);

			// Each unpaid entry is "invoice|recnum". Item records get one warning per invoice.
			// Patron records are grouped, so invoices 201 and 202 for the same patron give one
			// warning listing "201,202".
			Vector vUnpaidInvoices = (Vector)ht.get("unpaid_invoices");
			if ((vUnpaidInvoices != null) && (!vUnpaidInvoices.isEmpty()))
			{			
				milmsgbox msgbox;
				Hashtable<String, String> unpaidPatronInvoices = new Hashtable<String, String>();
				for (int i = 0; i < vUnpaidInvoices.size(); ++i)
				{
					String s = (String)vUnpaidInvoices.elementAt(i);
					iiitok st = new iiitok(s, "|");
					String sUnpaidInvoice = st.nextToken();
					String sRecnum = st.nextToken();
					if (sRecnum.startsWith(RecordType.ITEM.getIdentifier()))
					{
						msgbox = new milmsgbox("Warning");
						msgbox.addMessage(m_String.format("Item .%0 is busy", sRecnum));
						msgbox.addMessage(m_String.format("Invoice No. %0 could not be paid", sUnpaidInvoice));
						msgbox.showDialog(App.getParentComponent());
					}
					else if (sRecnum.startsWith(RecordType.PATRON.getIdentifier()))
					{
						String invoices = unpaidPatronInvoices.get(sRecnum);
						unpaidPatronInvoices.put(sRecnum,
								                 invoices == null ? sUnpaidInvoice : invoices + "," + sUnpaidInvoice);					
					}
				}				
				for(String patron : unpaidPatronInvoices.keySet())
				{
					msgbox = new milmsgbox("Warning");
					msgbox.addMessage(m_String.format("Another payment action is pending for patron .%0.  Try again later.", patron));
					msgbox.addMessage(m_String.format("Invoice No. %0 could not be paid", unpaidPatronInvoices.get(patron)));
					msgbox.showDialog(App.getParentComponent());
				}
			}
			// With no rows selected, the receipt is printed only if showResultDialog returns true;
			// otherwise it is printed directly.
			if (firstOne)
			{
				if (showResultDialog())
					printFinesReceipt(vUnpaidInvoices, paymentTypeDescription);
			}
			else
			{
				printFinesReceipt(vUnpaidInvoices, paymentTypeDescription);
			}
            // Listeners are told about the change before the reload, which also clears dropped
            // records from the checked-out and DCB tabs.
            fireIIIEvent(UPDATE_CHECKIN);
			loadTableAndFixCheckedOutTable();
		}
		else if (sStatus.equals("warning"))
		{
			Vector vWarning = (Vector)ht.get("message");
			if (vWarning != null && vWarning instanceof Vector)
			{
				milmsgbox msgbox = new milmsgbox("Warning");
				int nCount = vWarning.size();
				for (int i = 0; i < nCount; i += 1)
					msgbox.addMessage((String)vWarning.elementAt(i));
				msgbox.showDialog(App.getParentComponent());
			}
    	}

    	// Restores the user saved before a waiver authorization switched the current user.
    	if ( savedUser != null )
    		user.setCurrentUser( savedUser );
    }
    
	/**
	 * Asks for an amount between zero and AmtColValue and loops until a valid amount is confirmed
	 * or the dialog is cancelled. A valid OK sets AmtColValue and runs processFines. An
	 * out-of-range entry clears the field and repeats with the maximum shown. A result that is not
	 * an Integer leaves nLoopCount unchanged, so the dialog shows again.
	 */
	private void collectMoney()
	{
		money lowAmt = new money(0);
		money highAmt = new money(AmtColValue);
		SierraAmountField reduceAmt = null;

		// The desktop skin takes the bounds in the amountfield constructor; the web skin field
		// gets them through setters.
		if (!AppContext.isWebSkin())
		{
		  reduceAmt = new amountfield(AmtColValue, lowAmt, highAmt, false);
		}
		else
		{
		  reduceAmt = new SWTextAmountField3();
		  reduceAmt.setAmount(highAmt);
		  reduceAmt.setMinimumAmount(lowAmt);
		  reduceAmt.setMaximumAmount(highAmt);
        }

		int nLoopCount = 1;
		while(nLoopCount > 0)
		{
			milmsgbox mbox = new milmsgbox("Collect Money", milmsgbox.PLAIN_DIALOG);

			if (nLoopCount == 1)
			{
			    mbox.addMessage(m_String.getString("Amount to Collect:"));
			}
			else
			{
			    String msg = m_String.format("Amount must be less than or equal to %0", highAmt.toString());
			    mbox.addMessage(msg);
			}

			mbox.addObjElement(reduceAmt);

			mbox.setInitFocusElement(reduceAmt.asComponent());

			if (AppContext.isWebSkin())
			{
			    ((SWTextAmountField3)reduceAmt).requestFocus();
            }
			mbox.addOptButton("&OK");
			mbox.addOptButton("&Cancel");

			Object retVal = mbox.showDialog(this);

			if (retVal instanceof Integer)
			{
				Integer option = (Integer)retVal;
				if (option.intValue() == 0)
				{
					if (reduceAmt.isWithinRange())
					{
						AmtColValue.setValue(reduceAmt.getAmount().toString());
						processFines((milcircmainpanel)getMainPanel());
						nLoopCount = 0;
					}
					else
					{
						reduceAmt.setText("");
						nLoopCount = 2;
					}
				}
				else
				{
					nLoopCount = 0;
					// Cancel replaces AmtColValue with highAmt, the upper bound built from it on
					// entry.
					AmtColValue = highAmt;
				}
			}
		}
	}

	/**
	 * After confirmation, waives the selected charges with zero collected; processFines then asks
	 * for the waive authorization.
	 */
	private void waiveFines()
	{
		if (waiveDialog("Waive selected fines?"))
		{
			paymentOpt = PAYMENT_WAIVED;
			AmtColValue.setValue(new money().toString());
			processFines((milcircmainpanel)getMainPanel());
		}
	}

    /**
     * Reads the sales_tax_rate option on every call. A null or non-numeric value gives 0, e.g.
     * "7.5" gives 7.5 and "abc" gives 0. Callers only test it against zero, to choose the column
     * layout.
     */
    public static double lookupSalesTaxRate()
    {
        String sSalesTaxRate = EOFactory.getEOString("sales_tax_rate", "0");
        double salesTaxRate;
		if (sSalesTaxRate == null)
		{
			salesTaxRate = 0;
		}
		else
		{
		    try
		    {
			    salesTaxRate = Double.parseDouble(sSalesTaxRate);
		    }
		    catch (NumberFormatException e)
		    {
			    salesTaxRate = 0;
	        }
	    }

	    return salesTaxRate;
    }

	/**
	 * Builds a new dialog for each call and reloads the fines only when its addCharge reports
	 * success.
	 */
	private void addCharge()
	{
		m_AddChrgDlg = new PredefinedChargeDialog ( getTopLevelFrame() );
		m_AddChrgDlg.requestFocus();
		m_AddChrgDlg.show();

        if (m_AddChrgDlg.addCharge()) {
            loadTable();
        }
	}

	/**
	 * Builds a new View Fine item each time; popupAction routes its VIEW_FINE id to onViewFine.
	 */
	protected void addItemsToPopupMenu()
	{
		if (m_PopupMenu == null)
			initializePopupMenu();
		m_ViewFine = new iiimenuitem(m_String.getString("View This Fine"), popupevent.VIEW_FINE);
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_ViewItem);
		m_PopupMenu.addMenuItem(m_ViewFine);
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_PrintTable);
	}

	/**
	 * The layout, the table model listener and the first total are set up only once, guarded by
	 * m_bPacked. Visibility is restored on every call.
	 */
	public void pack()
	{
		if (!m_bPacked)
		{
			initializePopupMenu();
			milcircmainpanel App = (milcircmainpanel)AppContext.getAppContext().getMainPanel();


			m_Table.getModel().addTableModelListener(this);
			m_Scrollpane = new JScrollPane(m_Table);
			m_Scrollpane.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
			setLayout(new BorderLayout());
			JPanel plData = createDataPanel();
			add(plData, BorderLayout.NORTH);
			add(m_Scrollpane, BorderLayout.CENTER);

			m_mTotalFines = addFines();
			updateTitle(m_mTotalFines);
			m_bPacked = true;
		}
		m_Table.setVisible(true);
		m_Table.setEnabled(true);

		m_Scrollpane.setVisible(true);
	}

	public void textValueChanged(TextEvent e)
	{
	}

	/**
	 * Fetches the detail for the row's invoice and shows it in a dialog that is created once and
	 * reused. A result of 0 submits the entered amounts and reason, then the payment note. A
	 * missing response entry or an unexpected type ends the lookup with a console message instead
	 * of propagating.
	 */
	private void getDetailFine(int row)
	{
		milcircmainpanel App = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		miltablemodel tm = getTableModel();
		Vector v;
		try
		{
			String sInvoice = (String)tm.getValueAt(row, "_invoice");
			Hashtable ht = milcircmainpanel.m_Protocol.getDetailFine(sInvoice);
			detailFineInv = (String)ht.get("invoice");
			v = (Vector) (ht.get("detail_fine"));
			if (v != null)
			{
				if (m_FineDetailDialog == null)
				{
					m_FineDetailDialog = new finedetaildialog( getTopLevelFrame() );
				}
				m_FineDetailDialog.setData(v, isPatronViewOnly());
				m_FineDetailDialog.setRecnum(getPatronRec().getRecordID().getRecordNumber());
				m_FineDetailDialog.setInvoice(sInvoice);
				m_FineDetailDialog.pack();
				m_FineDetailDialog.show();
				int result = m_FineDetailDialog.getValue();
				if (result == 0)
				{
					submitFine(m_FineDetailDialog.getAmounts(), m_FineDetailDialog.getReason());
					m_FineDetailDialog.submitPaymentNote();
				}
			}
		}
		catch (NullPointerException npe)
		{
			System.out.println("NullPointerException: " + npe.getMessage());
		}
		catch (ClassCastException cce)
		{
			System.out.println("ClassCastException: " + cce.getMessage());
		}
	}

	/**
	 * Sends the adjustment for detailFineInv and queues the reload on the event thread. The scroll
	 * runnable is queued after it, so it runs after the reloaded model is in place and can find
	 * the invoice's new row.
	 */
	private void submitFine(Vector vAmountFields, String sReason)
	{
		milcircmainpanel App = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		milcircmainpanel.m_Protocol.adjustFine(
                                               detailFineInv,
                                               vAmountFields,
                                               sReason,
                                               m_FineDetailDialog.getAdjustmentInitials());

		loadTableAndFixCheckedOutTable();

		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					int row = getTableModel().findRow("_invoice", detailFineInv);
					if(row >= 0)
					{
						m_Table.scrollToCell(row, 0, true);
						Component f = getTopLevelFrame();
						f.invalidate();
						f.repaint();
					}
				}
			}
		);
	}

	/**
	 * The system_style option picks which fines-paid panel is used; anything other than "sierra"
	 * uses MilFinesPaidMySqlPanel. With either panel, reinstating a fine triggers a reload.
	 */
	private void showFinesPaid()
	{
		if (! (EOFactory.getEOString("system_style", "sierra").equals("sierra")))
		{
			MilFinesPaidMySqlPanel fh = new MilFinesPaidMySqlPanel(getPatronRec());
			fh.startPanel();

			if (fh.isLoaded())
				fh.showDialog(getTopLevelFrame(), btFinesPaid.getText(), true);

			if (fh.fineReinstated())
				loadTable();
		}
		else
		{
			MilFinesPaidDsPanel fh = new MilFinesPaidDsPanel(getPatronRec());
			fh.startPanel();

			if (fh.isLoaded())
				fh.showDialog(getTopLevelFrame(), btFinesPaid.getText(), true);

			if (fh.fineReinstated())
				loadTable();
		}
	}

	/**
	 * The dialog is positioned from the main frame's bounds, then resized to the panel's preferred
	 * size plus 24 pixels each way.
	 */
	private void showPaidNotes()
	{
		milcircmainpanel App = (milcircmainpanel)getMainPanel();

		iiipanel pnPanel = new milpaidnotespanel(getPatronRec());
		pnPanel.startPanel();
		iiidialog dialog = new iiidialog(pnPanel, getTopLevelFrame(), m_String.getString("Patron Notes"), true);
		dialog.setBounds(App.m_Frame.getBounds());
		Dimension d = pnPanel.getPreferredSize();
		dialog.setSize(d.width + 24, d.height + 24);
		dialog.show();
	}

	/**
	 * View Fine is enabled only for a row index within the table; -1 (no selection) disables it.
	 */
	protected void enableActionsForRow(int row)
	{
		super.enableActionsForRow(row);

		if (m_ViewFineActn == null)
			return;

		boolean enableViewFine = false;

		if (row >= 0 && row < m_Table.getRowCount())
		{
			enableViewFine = true;
		}

		m_ViewFineActn.setEnabled(enableViewFine);
	}

     public tabpanel.Name getTabName() { return tabpanel.FINES; }

	/**
	 * Accepts a server map, a money or a String; any other value, null included, gives zero. For a
	 * map, the first field-list entry matching the pattern supplies the amount, e.g. "96:
	 * 1,234.50" gives "1,234.50", normalized to the local money format. Without a match, the
	 * "finecount" entry is used.
	 */
	protected final static money convertToMoney(Object value)
	{
		money	m =	new money();
		if(value instanceof Map)
		{
			String stringMoney =  "";
			Vector<String> vector = (Vector<String>)
				                      ((Map)value).get("milrec_fldlist");
			if(vector != null)
			{
				// use the amount from the first "96:" field entry, if any
				Pattern pattern =
					Pattern.compile("^(96:)(\\D*)([0-9.,]+)");
				for(Iterator<String> rowIterator = vector.iterator();
					rowIterator.hasNext();)
				{
					String row = rowIterator.next();
					Matcher matcher = pattern.matcher(row);
					if(matcher.find())
					{
						// groupCount() is 3, so this takes the last group: the run of digits, dots
						// and commas.
						stringMoney = matcher.group(matcher.groupCount());
						break;
					}
				}
			}
			if(!stringMoney.isEmpty())
			{
				stringMoney =
					money.parseAndSetPrecision(stringMoney, moneyfmt.getLocalFormat());
			}
			else
			{
				stringMoney = (String) ((Map)value).get("finecount");
			}
			m  = new money(toBigDecimal(stringMoney));
		}
		else if(value instanceof money)
		{
			m = (money)value;
		}
		else if(value instanceof String)
		{
			m.setValue((String)value);
		}

		return m;
	}

	/**
	 * Text that BigDecimal cannot parse is logged and becomes 0.0.
	 */
	private static BigDecimal toBigDecimal(String stringMoney)
	{
		BigDecimal bdMoney = new BigDecimal("0.0");
		try
		{
			bdMoney = new BigDecimal(stringMoney);
		}
		catch (NumberFormatException ex)
		{
			System.err.println("Incorrect stringMoney value, " +
			"stringMoney = " + stringMoney + ", " +
			"setting it to 0.0");
		}
		return bdMoney;
	}


    /**
     * The amount appears in the title and tab value only when the show-amount option is on. The
     * warning compares the total with the threshold. A positive total fires a main panel event
     * carrying the sound file set under FINES_SND.
     */
    public void updateTitle(Object value)
    {
        money total = convertToMoney(value);

        String sTitle = null;
        if(m_bShowFineAmount)
        {
            sTitle = m_String.getString("Fines") + "(" + total.toString() + ")";
            setSierraTabValue(total.toString());
        }
        else
        {
            sTitle = m_String.getString("Fines");
            setSierraTabValue("");
        }
        setSierraTabTitle(m_String.getString("Fines"));

	    setSierraTabWarning(total.valueOf() > m_ListChargsMinAmt.valueOf());
        if (total.valueOf() > 0)
        {
            ((milcircmainpanel)getMainPanel()).fireEvent(new milcircevent(this, 203,
                                                                           getFilename(OptionKey.FINES_SND)));
        }
    }

	/**
	 * A read-only application context keeps collect and waive disabled whatever the selection.
	 */
	private void setEnabledFineButtons(boolean enable)
	{
		btCollectMoney.setEnabled(enable && (!AppContext.getAppContext().isReadOnly()));
		btWaiveFines.setEnabled(enable && (!AppContext.getAppContext().isReadOnly()));
	}

    /**
     * Every model event recomputes the total. Events other than updates also clear the selection
     * and reset the data panel, enabling add charge only for a loaded patron who is not view-only.
     */
    public void tableChanged(TableModelEvent e)
    {
        m_mTotalFines = addFines();
        updateTitle(m_mTotalFines);
        jtTotalValue.setText(m_mTotalFines.toString());
        
        if(e.getType() != TableModelEvent.UPDATE)
        {
            ListSelectionModel lsm = m_Table.getSelectionModel();
            lsm.clearSelection();
            initDataPanel(getPatronRec() != null && ! isPatronViewOnly());
        }
    }

	private void onViewFine()
	{
		// rowAtPoint gives -1 when the popup was opened outside any row.
		int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
		if (row > -1)
		{
			getDetailFine(row);
		}
	}

	private void onViewItem()
	{
		// Requires one of two authorization functions. The listener is fired at once through
		// actionPerformed with a null event, which doAction never reads. Virtual records get a
		// warning naming NCIP or the union instead of being opened.
		ActionListener listener = new authorizedaction()
		{
			private Set functions;

			@Override
			protected Set getAuthorizedFunctions()
			{
				if (functions == null) {
					functions = new HashSet(2);
					functions.add(authfunc.getFunction(101));
					functions.add(authfunc.getFunction(121));

				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e)
			{
				String sRecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
				if (sRecId != null)
				{
					RecordID recID = RecordID.getRecordID(sRecId);
					boolean bIsVirtual = recID.isVirtual();
					if (bIsVirtual)
					{
						milmsgbox msgbox = new milmsgbox("Record cannot be viewed", milmsgbox.WARNING_DIALOG);
						msgbox.addMessage(m_String.format("%0 item %1 cannot be viewed", recID.isNCIPItem() ? "NCIP" : m_sUnionName, sRecId));
						msgbox.showDialog(getTopLevelFrame());
					}
					else
					{
						doViewItem(sRecId, tabpanel.EDIT_RECORD);
					}
				}
			}
		};
		listener.actionPerformed(null);
	}

	public void popupAction(popupevent e)
	{
		switch (e.getID())
		{
			case popupevent.VIEW_ITEM:
				onViewItem();
			break;
			case popupevent.VIEW_FINE:
				onViewFine();
			break;
			default:
				super.popupAction(e);
			break;
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		super.popupMenuWillBecomeVisible(e);
		m_ViewItem.setText(m_String.getString("View This Item"));
	}

	/**
	 * Sums the amount column over the rows that are really selected between the lowest and highest
	 * selected index, so gaps in the selection are skipped. With nothing selected both indices are
	 * -1 and the total stays zero. Collect and waive are enabled only when some row is selected
	 * and the sum is not negative; e.g. 10.00 and -12.00 give -2.00 and keep them off.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		boolean validRowSelected = false;
		if (e.getValueIsAdjusting())
			return;

		if (e.getValueIsAdjusting())
			return;

		miltablemodel tm = getTableModel();

        int amountCol;

        if (lookupSalesTaxRate() != 0)
            amountCol = 6;
        else
            amountCol = 5;


		money amountToCollect = new money();

		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		int	firstRow = lsm.getMinSelectionIndex();
		int	lastRow  = lsm.getMaxSelectionIndex();
		for(int row = firstRow; row <= lastRow; row++)
		{
			if (lsm.isSelectedIndex(row))
			{
				validRowSelected = true;
				amountToCollect.add((String)tm.getValueAt(row, amountCol));
			}
		}
		String sAmtCollect = amountToCollect.toString();
		jtOwedValue.setText(sAmtCollect);
		AmtOwed.setValue(amountToCollect);

		// AmtColValue starts equal to the amount owed; collectMoney may lower it later.
		AmtColValue.setValue(amountToCollect);
		if(isPatronViewOnly())
			setButtonsForViewOnly();
		else
			setEnabledFineButtons(validRowSelected && amountToCollect.valueOf() >= 0);
	}

    /**
     * Acts only when the show-fine-amount option actually changes, then reloads and rebuilds the
     * title so it shows or hides the amount.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (e.getSource() == m_Options)
        {
            boolean bShowFineAmount = m_Options.getBooleanValue(OptionKey.SHOW_FINE_AMOUNT);
            if (m_bShowFineAmount != bShowFineAmount)
            {
                m_bShowFineAmount = bShowFineAmount;
                loadTableAndFixCheckedOutTable();
                m_mTotalFines = addFines();
                updateTitle(m_mTotalFines);
                revalidate();
                repaint();
            }
        }
    }

	/**
	 * View-only mode still allows looking at paid fines and notes when a patron is loaded, but no
	 * money handling or new charges.
	 */
	private void setButtonsForViewOnly()
	{
		setEnabledFineButtons(false);
		btPaidNotes.setEnabled(getPatronRec() != null);
		btLevyCharge.setEnabled(false);
		btFinesPaid.setEnabled(getPatronRec() != null);
	}

	/**
	 * Outside view-only mode, collect and waive need a selection and a writable context; the other
	 * buttons need only a loaded patron.
	 */
	public void enableObject()
	{
		if(isPatronViewOnly())
			setButtonsForViewOnly();
		else
		{
			boolean patronLoaded = getPatronRec() != null;
			boolean rowSelected = m_Table.getSelectedRowCount() > 0;

			btWaiveFines.setEnabled(rowSelected && (!AppContext.getAppContext().isReadOnly()));
			btCollectMoney.setEnabled(rowSelected && (!AppContext.getAppContext().isReadOnly()));
			btLevyCharge.setEnabled(patronLoaded);
			btFinesPaid.setEnabled(patronLoaded);
			btPaidNotes.setEnabled(patronLoaded);
		}
		super.enableObject();
	}

	public void disableObject()
	{
		btWaiveFines.setEnabled(false);
		btCollectMoney.setEnabled(false);
		btLevyCharge.setEnabled(false);
		btFinesPaid.setEnabled(false);
		btPaidNotes.setEnabled(false);

		super.disableObject();
	}

	/**
	 * Gives every component the largest preferred width and height among the parent's children,
	 * e.g. buttons of 80x20 and 100x24 both become 100x24. The size is cached until
	 * invalidateLayout clears it.
	 */
	public static class ButtonLayout extends iiiflowlayout implements LayoutManager2
	{
		private Dimension m_ButtonSize = null;

		public ButtonLayout(int alignment)
		{
			super(alignment);
		}

		protected Dimension getComponentPreferredSize(Container parent, int index)
		{
			if (m_ButtonSize == null)
			{
				m_ButtonSize = new Dimension(0, 0);
				for (int i = 0; i < parent.getComponentCount(); i += 1)
				{
					Component c = parent.getComponent(i);
					Dimension d = c.getPreferredSize();
					if (d.width > m_ButtonSize.width)
						m_ButtonSize.width = d.width;
					if (d.height > m_ButtonSize.height)
						m_ButtonSize.height = d.height;
				}
			}
			return m_ButtonSize;
		}

		public void invalidateLayout(Container parent)
		{
			m_ButtonSize = null;
		}

		/**
		 * Constraints are ignored; the component is added under an empty name.
		 */
		public void addLayoutComponent(Component c, Object constraints)
		{
			addLayoutComponent("", c);
		}

		public float getLayoutAlignmentX(Container parent)
		{
			return 0.5f;
		}

		public float getLayoutAlignmentY(Container parent)
		{
			return 0.5f;
		}

		/**
		 * No maximum size, so the parent can stretch as far as its own layout allows.
		 */
		public Dimension maximumLayoutSize(Container parent)
		{
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
	}

	private class AmountDisplayField extends JTextField
	{
		public AmountDisplayField(String text)
		{
			super(text);
		}

		/**
		 * The minimum width is whichever is wider, the current text or seven zero digits, so short
		 * amounts still get a steady field width.
		 */
		public Dimension getMinimumSize()
		{
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
			Dimension ms = super.getMinimumSize();
			int minWidth = fm.stringWidth("0000000");
			int wantedWidth = fm.stringWidth(getText());
			ms.width = Math.max(minWidth, wantedWidth);
			return ms;
		}

		/**
		 * If the normal preferred width is below the minimum, the minimum is used; otherwise two
		 * digit widths of padding are added. The height is unchanged.
		 */
		public Dimension getPreferredSize()
		{
			Dimension ms = getMinimumSize();
			Dimension ps = super.getPreferredSize();
			Dimension newps = new Dimension();

			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
			if (ps.width < ms.width)
			{
				newps.width = ms.width;
			}
			else
			{
				newps.width = ps.width + fm.stringWidth("00");
			}
			newps.height = ps.height;
			return newps;
		}
	}
}
