/*
 * Loads a patron's paid-fine history from the circulation protocol and shows it in a table, with
 * the running total in a header label. From there staff can view one payment's detail, open the
 * linked item, print to the receipt printer, or reinstate a fine. pack() fetches and builds the
 * table on a background thread while a modal loading box waits, and the two sides share m_bLoaded
 * and m_bStopRequested. The detail view fills the DetailLabs/DetailData vectors that detail
 * printing reads, so printing depends on a detail view having been built first. Reinstating calls
 * the protocol, deletes the matching MySQL finespaid row and its table row, then recomputes the
 * header total.
 */
package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.money;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.util.iiithread;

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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class MilFinesPaidMySqlPanel extends iiipanel 
	implements popuplistener, ActionListener, MouseListener, PopupMenuListener, WindowListener {
	
	/**
	 * Shared string helper used for every localized label and for the %0/%1 substitution in
	 * messages.
	 */
	public static milstring m_String = milstring.getInstance();
	
	/**
	 * Popup menu item ids; popupAction compares e.getID() against them to choose between item and
	 * fine views.
	 */
	private final static int VIEW_ITEM = 0,
			VIEW_FINE = 1;

	/**
	 * Action commands compared in actionPerformed; the View Item button is handled by its own
	 * authorizedaction listener instead, so VIEW_ITEM_ACTION is only set on it.
	 */
	private final static String PRINT_ACTION = "PRINT",
		VIEW_FINE_ACTION = "VIEW_FINE",
		VIEW_ITEM_ACTION = "VIEW_ITEM",
		CLOSE_ACTION = "CLOSE",
		DETAIL_QUIT_ACTION	= "DETAIL_QUIT",
		DETAIL_PRINT_ACTION = "DETAIL_PRINT",
		DETAIL_REINSTATE_ACTION = "DETAIL_REINSTATE",
		RETURN_ACTION = "RETURN";

	private milproto m_Milproto;
	private BasicTable m_Table;
	private JLabel m_PatronLabel;
	
	private JButton m_ReinstateBtn;
	private JButton m_PrintBtn, m_ViewFineBtn, m_ViewItemBtn, m_CloseBtn;

	/**
	 * Modal "loading" box shown by pack(); the loader thread dismisses it through setValue once
	 * the panel is built, and removeNotify disposes it.
	 */
	private milmsgbox m_Dialog;

	private PatronRecord	m_PatronRec;

	private iiipopupmenu m_PopupMenu = null;
	
	private iiimenuitem m_ViewItemOption = null,
							  m_ViewFineOption = null;

	/**
	 * Index-aligned label and value lists filled by loadDetailFields; entry i of DetailLabs
	 * describes entry i of DetailData, and printDetailFine prints them pair by pair.
	 */
	private Vector DetailLabs = null, DetailData = null;

	/**
	 * m_FinesDialog hosts this whole panel (see showDialog); m_DetailDlg hosts the single-payment
	 * detail view and is nulled when that view is closed.
	 */
	private iiidialog m_FinesDialog,
			m_DetailDlg;

	private String m_sUnionName;
	
	private boolean m_bFineReinstated = false;
	private boolean m_bLoaded;
	/**
	 * Set by pack() when the user cancels loading; the loader thread checks it only after
	 * getfinespaid() returns, and it then skips building the table.
	 */
	private boolean m_bStopRequested;

	private PaymentTypeList m_PaymentTypes;

	
	/**
	 * Only stores state; the table and layout are built later by pack(), so getters that touch
	 * m_Table assume pack() has loaded the data.
	 */
	MilFinesPaidMySqlPanel(PatronRecord patronRec) {
		m_PatronRec = patronRec;
		m_sUnionName = EOFactory.getUnionName();
		
		m_PaymentTypes = PaymentTypeList.getInstance();
	}
	
	/**
	 * Asks the shared protocol for the patron's paid fines by record-id string and returns the
	 * "finespaid" entry of the reply, which becomes the row data of fineshistorymodel.
	 */
	protected Vector getfinespaid()
	{
	  Hashtable ht = milcircmainpanel.m_Protocol.getFinesPaid(m_PatronRec.getRecordID().toString());
	  return (Vector)ht.get("finespaid");
	}
	
	/**
	 * Widths are set by column id, not view index: the view column whose id is 14 gets preferred
	 * width 70 and every other column 20, and GridBag/JTable resizing spreads the remainder
	 * proportionally.
	 */
	protected void setColumnWidths(fineshistorymodel model) {
	  for (int i = 0; i < model.getColumnCount(); i++) {
	    TableColumn tc = m_Table.getColumn(model.getColumnName(i));
	    if(model.columnToId(i) == 14)
	      tc.setPreferredWidth(70);
	    else
	      tc.setPreferredWidth(20);
	  }
	}


	public String getRecIDAtPoint(Point p) {
		return getRecIDAtRow(m_Table.rowAtPoint(p));
	}
	
	public String getRecIDAtRow(int row) {
	  String recID;
	  fineshistorymodel model = (fineshistorymodel)m_Table.getModel();
	  recID = model.getValueAtId(row, 26);
	  if (recID.equals(""))
	    return null;
    // The leading "i" is what popupMenuWillBecomeVisible relies on when it tests charAt(1) for a
    // digit.
    recID = "i" + recID;
    String campus = model.getValueAtId(row, 17);
        if (!campus.equals("")) {
            recID += ("@" + campus);
        }
        return recID;
    }

	
    /**
     * Builds the bottom button row; Print, View Fine and Close route to actionPerformed, while
     * View Item gets its own listener.
     */
    protected iiipanel loadToolbar() {
		// Add command buttons to tool panel
		m_PrintBtn = computil.getJButton("Print", 2.0);
		m_PrintBtn.setToolTipText("Print (Receipt Printer)");
		m_PrintBtn.addActionListener(this);
		m_PrintBtn.setActionCommand(PRINT_ACTION);

		m_ViewFineBtn = computil.getJButton("View &Fine", 2.0);
		m_ViewFineBtn.addActionListener(this);
		m_ViewFineBtn.setActionCommand(VIEW_FINE_ACTION);

		m_ViewItemBtn = computil.getJButton("V&iew Item", 2.0);
		// View Item runs through authorizedaction with function ids 101 and 121; the set is built
		// lazily on first request and then reused, and doAction opens the item for the selection's
		// anchor row.
		ActionListener listener = new authorizedaction() {
		  @Override
            protected Set getAuthorizedFunctions()
            {
            	if (functions == null)
            	{
            		functions = new HashSet(2);
            		functions.add(authfunc.getFunction(101));
            		functions.add(authfunc.getFunction(121));
            	}
            	return functions;
            }
            private Set functions;
            
            @Override
		  public void doAction(ActionEvent e) {
		    viewItem(getRecIDAtRow(m_Table.getSelectionModel().getAnchorSelectionIndex()));
		  }
		};
		m_ViewItemBtn.addActionListener(listener);
		m_ViewItemBtn.setActionCommand(VIEW_ITEM_ACTION);

			m_CloseBtn = computil.getJButton("&Close", 2.0);
			m_CloseBtn.addActionListener(this);
			m_CloseBtn.setActionCommand(CLOSE_ACTION);

		iiipanel p = new iiipanel();
		p.add(m_PrintBtn);
		p.add(m_ViewFineBtn);
		p.add(m_ViewItemBtn);
		p.add(m_CloseBtn);
		return p;
	}

	/**
	 * With a null total, as viewDetail passes, the label is just "Payments Made By <name>";
	 * otherwise " (Total Paid = t)" is appended, using the money value's string form.
	 */
	protected String getPatronPaymentLabel(money mTotalAmountPaid)  {
		String sLabel = m_String.format("Payments Made By %0",
			PatronRecord.getName(m_PatronRec.getRecordID()));

		if (mTotalAmountPaid != null)
			sLabel += " (" + m_String.getString("Total Paid") + " = " + mTotalAmountPaid + ")";

		return sLabel;
	}

	/**
	 * Adds each row's paid amount into one money value; with no rows the new money() is returned
	 * untouched.
	 */
	protected money getTotalAmountPaid(final fineshistorymodel m) {
		final money mTotalPaid = new money();
		for (int i=0; i<m.getRowCount(); i++)		
           mTotalPaid.add(m.getPaidAmountAt(i));	            		
		return mTotalPaid;
	}

    /**
     * Order matters: flags are reset, the loader thread is started, and only then is the modal
     * loading box shown, which blocks this call until the thread dismisses it or the user cancels.
     */
    public void pack() {
        m_Dialog = null;
        m_bLoaded = false;
        final MilFinesPaidMySqlPanel mfppanel = this;
        m_bStopRequested = false;
        
        // Runs off the event thread so the protocol fetch does not block the UI; only the table
        // model and table are built here, and all panel layout is deferred to invokeAndWait below.
        Runnable buildPanel = new Runnable() {
        	public void run() {
                Vector vData = getfinespaid();
                
                // If the user cancelled while the fetch ran, no table is built and m_bLoaded stays
                // false.
                if (m_bStopRequested == false) {
                    final fineshistorymodel model = new fineshistorymodel(vData);
                    m_Table = new BasicTable(model);
                    TableColumnModel cm = m_Table.getColumnModel();
                    for (int i = 0; i < model.getColumnCount(); i++) {
                        // Columns with ids 25 and 15 get a right-aligned renderer so their numbers
                        // line up.
                        if ((model.columnToId(i) == 25) || (model.columnToId(i) == 15)) {
                            TableColumn column = cm.getColumn(i);
                            SierraDefaultTableCellRenderer numberColumnRenderer = new SierraDefaultTableCellRenderer();
                            numberColumnRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
                            column.setCellRenderer(numberColumnRenderer);
                        }
                    }
                    setColumnWidths(model);
                    m_Table.getTableHeader().addMouseListener(mfppanel);
                    // Keeps the toolbar in step with the selection; adjusting events are skipped
                    // so the buttons update once per completed selection change.
                    m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            if (e.getValueIsAdjusting())
                                return;

                            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                            int index = lsm.getAnchorSelectionIndex();
                            boolean b = (index > -1) && (index < m_Table.getRowCount());
                            int rowCount = m_Table.getSelectedRowCount();
                            m_ViewFineBtn.setEnabled(b && rowCount == 1);
                            fineshistorymodel finesPaidModel = (fineshistorymodel)m_Table.getModel();
                            // View Item needs a valid anchor, exactly one selected row and a
                            // charge-type value (id 6) other than the localized "Manual Charge",
                            // "Rental Adjustment" or "Notice", since those rows carry no item to
                            // open.
                            String sValue = b ? finesPaidModel.getValueAtId(index, 6) : "";
                            m_ViewItemBtn.setEnabled(b && !sValue.equals(m_String.getString("Manual Charge")) &&
                            	                     !sValue.equals(m_String.getString("Rental Adjustment")) &&
                            	                     !sValue.equals(m_String.getString("Notice")) && rowCount == 1);                            
                        }
                    });
                    
                    try {
                        // invokeAndWait puts all component changes on the event thread and makes
                        // the loader wait until the panel is laid out before it returns.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run () {
                                String text = getPatronPaymentLabel(getTotalAmountPaid(model));
                                // Add components to panel
                                setLayout(new GridBagLayout());
                                // The label is created once and reused, so the text is only
                                // replaced when pack() runs again.
                                if (m_PatronLabel == null) {
                                	m_PatronLabel = new JLabel();
                                	m_PatronLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 5, 0));
                                }
                                m_PatronLabel.setText(text);
                                add(m_PatronLabel, new iiigbc(0, GridBagConstraints.RELATIVE));

                                JScrollPane scrollPane = new JScrollPane(m_Table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                                add(scrollPane, new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                                    iiigbc.CENTER, iiigbc.BOTH));

                                // Toolbar
                                add(loadToolbar(), new iiigbc(0, GridBagConstraints.RELATIVE, 
                                    iiigbc.EAST, iiigbc.NONE));

                                m_Table.setVisible(true);

                                // Disable the print button if list is empty
                                m_PrintBtn.setEnabled(model.getRowCount() > 0);
                                m_ViewItemBtn.setEnabled(false);
                                m_ViewFineBtn.setEnabled(false);

                                // Set only after layout completes; pack() reads it after the
                                // loading box returns to decide whether to attach the popup menu.
                                m_bLoaded = true;
                                
                                // Closes the loading box so showDialog in pack() returns; this is
                                // skipped if the box has not been created yet.
                                if (m_Dialog != null)
                                    m_Dialog.setValue("Cancel");
                            }
                        });
                    }
                    catch (Exception ex) {}
                }
            }            
        };
        
        // The thread is started before the loading box exists, which is why m_Dialog was nulled
        // first and the loader tests it for null.
        new iiithread(buildPanel, "MilFinesPaidMySqlPanel:BuildPanelThread").start();
        
        m_Dialog = new milmsgbox("Loading History of Fines Paid", milmsgbox.PLAIN_DIALOG);
        m_Dialog.addMessage(m_String.format("Loading history of fines paid by %0...",
        		PatronRecord.getName(m_PatronRec.getRecordID())));
        m_Dialog.addMessage(m_String.getString("Press Cancel to stop loading."));
        m_Dialog.addOptButton("&Cancel");
        Object ret = m_Dialog.showDialog(this);
        // A return of Integer 0 while loading has not finished is taken as the Cancel button, so
        // the loader is told to stop.
        if (m_bLoaded == false && (ret instanceof Integer && (((Integer)ret).intValue() == 0))) { 
            m_bStopRequested = true;
            m_bLoaded = false;
        }

        // The popup menu and table mouse listener are attached only after a successful load,
        // because they need m_Table.
        if (m_bLoaded == true) {
        	m_ViewItemOption = new iiimenuitem(m_String.getString("View This Item"),VIEW_ITEM);
        	m_ViewFineOption = new iiimenuitem(m_String.getString("View This Paid Fine"),VIEW_FINE);

        	m_PopupMenu = new iiipopupmenu();
        	m_PopupMenu.addMenuItem(m_ViewItemOption);
        	m_PopupMenu.addMenuItem(m_ViewFineOption);
        	m_PopupMenu.addPopupListener(this);
        	m_PopupMenu.addPopupComponent(m_Table);
        	m_PopupMenu.addPopupMenuListener(this);
        	m_Table.addMouseListener(this);
        }
    }

	public boolean fineReinstated() {
		return m_bFineReinstated;
	}

	public boolean isLoaded() {
		return m_bLoaded;
	}
	   
    /**
     * Builds the detail panel for one row: an "info" box on the left and a "Balance" box on the
     * right. Each field adds a label and a read-only value to the panel and the same label and
     * text to DetailLabs/DetailData, keeping both vectors index-aligned for printing.
     */
    public JPanel loadDetailFields(int row) {
    	fineshistorymodel model = (fineshistorymodel)m_Table.getModel();
        JPanel p = new JPanel(new GridBagLayout());
        
        int y = 0;
		// Fresh vectors on every call, so printing reflects only the most recently opened detail.
		DetailLabs = new Vector();
		DetailData = new Vector();
    	iiigbc labelgbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
    	    iiigbc.NORTHWEST, iiigbc.NONE, new Insets(2, 12, 2, 0), 0, 0);
    	iiigbc datagbc = new iiigbc(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
    	    iiigbc.WEST, iiigbc.HORIZONTAL, new Insets(2, 12, 2, 12), 0, 0);

		JPanel info = new JPanel(new GridBagLayout());
		info.setBorder(BorderFactory.createTitledBorder(m_String.getString("Detail")));

		DetailLabs.addElement(model.idToName(2) + ":");
		info.add(new JLabel(model.idToName(2) + ":"), labelgbc);
		String sValue = model.getValueAtId(row, 2);
		// Append the previous invoice number when there is one
		if (model.getValueAtId(row, 21).length() != 0 && !model.getValueAtId(row, 21).equals("0")) {
			// For example invoice "12345" with id-21 value "678" is shown as "12345 (previous
			// invoice 678)", using the localized phrase.
			StringBuffer sbuf = new StringBuffer(sValue);
			sbuf.append(" ("); sbuf.append(m_String.getString("previous invoice"));sbuf.append(" ");
			sbuf.append(model.getValueAtId(row, 21)); sbuf.append(")");
			sValue = sbuf.toString();
		}
        iiitextfield fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());		
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(6) + ":");
		info.add(new JLabel(model.idToName(6) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 6);
        fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());		
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(18) + ":");
		info.add(new JLabel(model.idToName(18) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 18);
        fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());		
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(19) + ":");
		info.add(new JLabel(model.idToName(19) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 19);
        fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());		
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(20) + ":");
		info.add(new JLabel(model.idToName(20) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 20);
        fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());		
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
        
		// The id-12 value only picks the label: "Automatic" rows label the id-14 text as "Title",
		// other rows use the column's own name; the value shown is id 14 either way.
		sValue = model.getValueAtId(row, 12);
		if (sValue.equals("Automatic")) {
			DetailLabs.addElement(m_String.getString("Title") + ":");
			info.add(new JLabel(m_String.getString("Title") + ":"), labelgbc);
		} else {
			DetailLabs.addElement(model.idToName(14) + ":");
			info.add(new JLabel(model.idToName(14) + ":"), labelgbc);
		}
		sValue = model.getValueAtId(row, 14);
		// A wrapping text area is used here so long id-14 text can span several lines; it borrows
		// the text field's background to look like the other values.
		JTextArea t = new JTextArea();
		t.setEditable(false);
		t.setLineWrap(true);
		t.setWrapStyleWord(true);
		t.setBackground(fineData.getBackground());
		t.setText(sValue);
		info.add(t, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(7) + ":");
		info.add(new JLabel(model.idToName(7) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 7);
        fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());		
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(9) + ":");
		info.add(new JLabel(model.idToName(9) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 9);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(27) + ":");
		info.add(new JLabel(model.idToName(27) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 27);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(28) + ":");
		info.add(new JLabel(model.idToName(28) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 28);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(0) + ":");
		info.add(new JLabel(model.idToName(0) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 0);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(8) + ":");
		info.add(new JLabel(model.idToName(8) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 8);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);

		DetailLabs.addElement(model.idToName(16) + ":");
		info.add(new JLabel(model.idToName(16) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 16);
        fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());		
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
        
		// When both flags are set, display the payment type and the payment note
		if (EOFactory.getEOBoolean("dp2_add2finespaid", false)
			&& EOFactory.getEOBoolean("payment_data", false)) {
			DetailLabs.addElement(model.idToName(22) + ":");
			info.add(new JLabel(model.idToName(22) + ":"), labelgbc);
			sValue = model.getValueAtId(row, 22);
			// The code "e" is shown as "Ecommerce"; any other code is looked up in the payment
			// type list.
			if (sValue.equals("e")) {
				sValue = "Ecommerce";
			} else {
				sValue = m_PaymentTypes.getDescription(sValue);
			}
			fineData = new iiitextfield(20);
			fineData.setText(sValue);
			fineData.setEditable(false);
			fineData.setBorder(BorderFactory.createEmptyBorder());		
			info.add(fineData, datagbc);
			DetailData.addElement(sValue);

			DetailLabs.addElement(model.idToName(23) + ":");
			info.add(new JLabel(model.idToName(23) + ":"), labelgbc);
			sValue = model.getValueAtId(row, 23);
			JTextArea payNote = new JTextArea();
			payNote.setColumns(30);
			payNote.setRows(5);
			payNote.setEditable(false);
			payNote.setLineWrap(true);
			payNote.setWrapStyleWord(true);
			payNote.setText(sValue);
			payNote.setBorder(BorderFactory.createEmptyBorder());
			payNote.setBackground(this.getBackground());
			info.add(payNote, datagbc);
			DetailData.addElement(sValue);
		}
		
		DetailLabs.addElement(model.idToName(11) + ":");
		info.add(new JLabel(model.idToName(11) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 11);
        fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());                
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		
		// A weighted empty label at the bottom takes the spare height, so the rows above stay
		// packed at the top.
		labelgbc.weighty = 1;
		info.add(new JLabel(" "), labelgbc);
		
		JPanel payments = new JPanel(new GridBagLayout());
		payments.setBorder(BorderFactory.createTitledBorder(m_String.getString("Balance")));
		
		labelgbc.weighty = 0;
		// From here on values sit in the Balance box and are anchored right so amounts align.
		datagbc.anchor = GridBagConstraints.EAST;
		
		DetailLabs.addElement(model.idToName(3) + ":");
		payments.add(new JLabel(model.idToName(3) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 3);
        fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());        
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);

		double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
		if (salesTaxRate == 0.0) {
		DetailLabs.addElement(model.idToName(4) + ":");
		payments.add(new JLabel(model.idToName(4) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 4);
		} else {
		DetailLabs.addElement(model.idToName(4) + ":");
		payments.add(new JLabel(model.idToName(4) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 4);
		}
        fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());        
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		
		DetailLabs.addElement(model.idToName(5) + ":");
		payments.add(new JLabel(model.idToName(5) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 5);
        fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());        
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		
		// Add a dividing line

		payments.add(new JLabel(""), labelgbc);
		JLabel sumLabel = new JLabel("_________");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    payments.add(sumLabel, datagbc);
		DetailLabs.addElement(m_String.getString("Total:"));
		payments.add(new JLabel(m_String.getString("Total:")), labelgbc);
		// The Total line comes from the model's computed total for the row, not from a single
		// column.
		sValue = model.getTotalAmountAt(row).toString();
        fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());        
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
			
		DetailLabs.addElement(model.idToName(10) + ":");
		payments.add(new JLabel(model.idToName(10) + ":"), labelgbc);
		// The on-screen field shows this amount with a leading "-", but DetailData keeps the plain
		// value, so printing omits the sign; the same holds for id 15 below.
		sValue = model.getValueAtId(row, 10);
        fineData = new iiitextfield(10);
		fineData.setText("-" + sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());        
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		
		DetailLabs.addElement(model.idToName(15) + ":");
		payments.add(new JLabel(model.idToName(15) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 15);
        fineData = new iiitextfield(10);
		fineData.setText("-" + sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        // The paid-amount field gets a minimum width of 100 pixels so the column does not shrink
        // below it.
        Dimension d = fineData.getPreferredSize();
        d.width = 100;
        fineData.setMinimumSize(d);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		
		// Dividing line
		payments.add(new JLabel(""), labelgbc);
		sumLabel = new JLabel("=========");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(sumLabel, datagbc);
		DetailLabs.addElement(model.idToName(25) + ":");
		payments.add(new JLabel(model.idToName(25) + ":"), labelgbc);
		// The final line is labeled with the id-25 column name but its value is the model's
		// computed amount due for the row.
		sValue = model.getAmountDueAt(row).toString();
        fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());        
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
        
		labelgbc.weighty = 1;  
		payments.add(new JLabel(" "), labelgbc);
		
		// Info takes horizontal weight 1 and Balance 0, so extra width goes to the info box; the
		// third label in row 1 absorbs extra height.
		p.add(info, new iiigbc(0, 0, 1, 1, 1, 0, iiigbc.WEST, iiigbc.BOTH));
		p.add(payments, new iiigbc(1, 0, 1, 1, 0, 0, iiigbc.WEST, iiigbc.BOTH));
		p.add(new JLabel(" "), new iiigbc(0, 1, 1, 1, 0, 1, iiigbc.WEST, iiigbc.BOTH));

        return p;
    } 

	// Removes the entry from the MySQL table "finespaid" and from the table model,
	// when staff has determined that the fine should be reinstated.
	private void deleteFromFinespaid(String id, int row) {
		// The id is passed through quoteSqlLiteral so it is embedded as a quoted string literal
		// with quotes and backslashes doubled.
		String sSQL = "delete from finespaid where idFinespaid=" + quoteSqlLiteral(id);
		try {
			// On failure the table row is left in place, the connection is closed, and the user is
			// told the reinstatement happened but the payment record remains.
			MySQLUtil.doUpdate("finespaid", sSQL);
		} catch (SQLException e) {
			e.printStackTrace(System.err);
			MySQLUtil.closeMySQLConnection();
			milmsgbox errorDlg = new milmsgbox("Error");
			errorDlg.addMessage("The fine was reinstated, but its payment record could not be removed.");
			errorDlg.showDialog(m_DetailDlg);
			return;
		}
		// The model row is removed only after the delete succeeds, so the table and the finespaid
		// table stay in agreement.
		MySQLUtil.closeMySQLConnection();
		 fineshistorymodel model = (fineshistorymodel)m_Table.getModel();
		 model.deleteRow(row);
	}

	// Renders a value as a quoted MySQL string literal.
	private static String quoteSqlLiteral(String value) {
		// A null value becomes the bare SQL keyword NULL rather than a quoted string.
		if (value == null)
			return "NULL";
		StringBuffer sbuf = new StringBuffer(value.length() + 2);
		sbuf.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each single quote or backslash is written twice, so O'Neil becomes 'O''Neil' and a\b
			// becomes 'a\\b'.
			if (c == '\'' || c == '\\')
				sbuf.append(c);
			sbuf.append(c);
		}
		sbuf.append('\'');
		return sbuf.toString();
	}
	
        // Build the description the protocol expects when re-writing an existing fine.
        private String assembleDescription(int row) {
          fineshistorymodel model = (fineshistorymodel)m_Table.getModel();
          // The first character of the raw charge-type value (id 6) selects the format: for 1, 9,
          // b, a or p only the id-14 text is sent; for any other code the result is
          // v26&v27&v28&v29&v30&v14, joining those column values with "&".
          String chargeType = model.getRawValueAtId(row, 6);
          if (chargeType.charAt(0) == '1' || chargeType.charAt(0) == '9'
              || chargeType.charAt(0) == 'b' || chargeType.charAt(0) == 'a'
              || chargeType.charAt(0) == 'p') {
            return model.getValueAtId(row, 14);
          }
          else {
		    StringBuffer sbuf = new StringBuffer(model.getValueAtId(row, 26));
			sbuf.append("&"); sbuf.append(model.getRawValueAtId(row, 27));
			sbuf.append("&"); sbuf.append(model.getRawValueAtId(row, 28));
			sbuf.append("&"); sbuf.append(model.getRawValueAtId(row, 29));
			sbuf.append("&"); sbuf.append(model.getRawValueAtId(row, 30));
			sbuf.append("&"); sbuf.append(model.getValueAtId(row, 14));
			return sbuf.toString();

          }
        }

		private void reinstateFine(int row) {
	      milcircmainpanel App = (milcircmainpanel)getMainPanel();
          fineshistorymodel model = (fineshistorymodel)m_Table.getModel();
          // Id 24 holds the finespaid row key that deleteFromFinespaid removes after the protocol
          // call.
          String sqlID = model.getValueAtId(row, 24);
		  String patronNum = model.getValueAtId(row, 1);
	      String oldInvoice = model.getValueAtId(row, 2);
	      String chargeType = model.getValueAtId(row, 6);
		  // The protocol takes the charge-type symbol, so the displayed charge type is mapped back
		  // through the model.
		  String chargeTypeSymbol = model.reverseMapChargeType(chargeType);
	      String mode = model.getValueAtId(row, 12);
	      String desc = assembleDescription(row);
	      String chargeLoc = model.getValueAtId(row, 7);
	      money itemCharge = new money(model.getRawValueAtId(row, 3));
	      money billingFee = new money(model.getRawValueAtId(row, 5));
	      money processingFee = null;

	      double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
	      if(salesTaxRate == 0.0) {
	        processingFee = new money(model.getRawValueAtId(row, 4));
	      }else { 
	        processingFee = new money(model.getRawValueAtId(row, 4));
	      } 
	      // Determine how much was paid in this transaction
	      money amtPaidNow = new money(model.getRawValueAtId(row, 15));
	      String campus = model.getValueAtId(row, 17);

          //Determine if it was paid in full or whether a payment was applied.
          String paymentStatus = model.getRawValueAtId(row, 16);
          if (paymentStatus.charAt(0) == '3'){
            // Paid in full after earlier payments:
            // raise the original amount by how much was paid previously,
            // and set the billing and processing fees to 0 to prevent duplicates
            money amtLastPaid = new money(model.getRawValueAtId(row, 10));
            // Trace with item 10.00, billing 2.00 and processing 1.00: total is 13.00; with 6.00
            // paid now and 5.00 paid earlier, totalPaid is 11.00, so the item charge sent is 2.00
            // and both fees are sent as 0.
            money total = itemCharge.add(billingFee).add(processingFee);
            money totalPaid = amtPaidNow.add(amtLastPaid);
            itemCharge = total.subtract(totalPaid);
            processingFee = new money(0L);
            billingFee = new money(0L);
          }
	      else if (paymentStatus.charAt(0) == '2'){
	        //  Paid as a partial amount:
	        //  only use the partial amount as the original amount and also set the
	        //  fees to 0 to prevent duplicates.
	        itemCharge = amtPaidNow;
	        billingFee = new money(0L);
	        processingFee = new money(0L);
	      }

	      // Amounts go to the protocol as the string form of each money value's valueOf().
	      milcircmainpanel.m_Protocol.reinstateFine(patronNum, oldInvoice, chargeTypeSymbol, mode, desc,
	        chargeLoc, String.valueOf(itemCharge.valueOf()), String.valueOf(processingFee.valueOf()),
	        String.valueOf(billingFee.valueOf()), campus);        
	      
          m_bFineReinstated = true;

          // The flag is set before the local delete, so fineReinstated() reports true even if the
          // finespaid delete then fails.
          deleteFromFinespaid(sqlID, row);
          
          // The header total is recomputed after the row is removed, so it no longer includes the
          // reinstated payment.
          m_PatronLabel.setText(getPatronPaymentLabel(getTotalAmountPaid(model)));
		}
	
    private void printDetailFine() {
        // DetailLabs is filled by loadDetailFields, which viewDetail runs before the detail dialog
        // and its Print button appear.
        if (DetailLabs.isEmpty()) { return; }

        milprinter defaultPrinter = milprinter.getReceiptPrinter(); 
        // For a local printer the user picks it first; cancelling aborts the print, and a
        // confirmed choice is saved as the current printer for its logical type.
        if (defaultPrinter.isLocalPrinter()) {
            if (!defaultPrinter.getPrinter().select(defaultPrinter, null, true)) { return; }
            PrinterPrefs.saveCurrentPrinter(defaultPrinter.getLocalPrinter().getLogicalType(), defaultPrinter.getLocalPrinter());
        }
    
        boolean bFortyColumnPrinting = defaultPrinter.isFortyColumnPrinting();
        
            // One vector per printed line plus one extra that stays empty.
            Vector vPrint[] = new Vector[DetailLabs.size() + 1];
            for (int i = 0; i < DetailLabs.size()+1; i++) {
                    vPrint[i] = new Vector();
            }
    
            int len = DetailLabs.size();
    
            // Forty-column output puts label and value on one line, e.g. "AMOUNT: 5.00" for label
            // "Amount:"; the wider format keeps them as two cells.
            if (bFortyColumnPrinting) {
               for (int i = 0; i < len; i++) {
                   String label = (String)DetailLabs.elementAt(i);
                   String data  = (String)DetailData.elementAt(i);
                   vPrint[i].addElement(label.toUpperCase() + " " + data);
               }
            }
            else {
                for (int i =0; i < len; i++) {
                    vPrint[i].addElement(DetailLabs.elementAt(i));
                    vPrint[i].addElement(DetailData.elementAt(i));
                }
            }
    
            Vector vTitle;
            
            if (bFortyColumnPrinting) {
                vTitle = new Vector(3);
                vTitle.addElement(m_String.getString("Payments made by"));
                vTitle.addElement(PatronRecord.getName(m_PatronRec.getRecordID()));
                vTitle.addElement("");
            }
            else {
                vTitle = new Vector(2);
                vTitle.addElement(m_String.format("Payments made by %0", PatronRecord.getName(m_PatronRec.getRecordID())));
            }
            
            // The printer's parent is pointed at the detail dialog only for this print and then
            // put back, so its dialogs appear over the detail view.
            Component savedParent = defaultPrinter.getParent();
            defaultPrinter.setParent(m_DetailDlg);
            
            PrintDoc doc = new PrintDoc(new com.taltalix.print.SimplePrintable(vTitle, vPrint));
            doc.setPageNumbering(false);
            
            defaultPrinter.print(doc, false);
            defaultPrinter.setParent(savedParent);
    }

    private JPanel loadDetailToolbar(int row) {
    	JPanel p = new JPanel();
		JPanel buttonPanel;

		// The Reinstate button exists only when the reinstate_fines option is on, which also makes
		// the button grid three wide instead of two.
		if (EOFactory.getEOBoolean("reinstate_fines", false)) {
			GridLayout gl = new GridLayout(1, 3);
			gl.setHgap(5);
			buttonPanel = new JPanel(gl);
			m_ReinstateBtn = computil.getJButton("&Reinstate Fine");
			m_ReinstateBtn.addActionListener(this);
			m_ReinstateBtn.setActionCommand(DETAIL_REINSTATE_ACTION);
            fineshistorymodel finesPaidModel = (fineshistorymodel)m_Table.getModel();            
            String sPaymentStatus = finesPaidModel.getRawValueAtId(row, 16);
            String sChargeType = finesPaidModel.getValueAtId(row, 6);
            // Reinstating is enabled only when View Item is enabled, the raw payment status does
            // not start with 8, the charge type does not start with 1, 8 or a, and the patron
            // record is locked.
            m_ReinstateBtn.setEnabled(m_ViewItemBtn.isEnabled() && (sPaymentStatus.charAt(0) != '8')
			                         && (sChargeType.charAt(0) != '1')
	        		                 && (sChargeType.charAt(0) != '8')
	        		                 && (sChargeType.charAt(0) != 'a') && m_PatronRec.isLocked());
			buttonPanel.add(m_ReinstateBtn);
		}
		else {
			GridLayout gl = new GridLayout(1, 2);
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
	
	
	private void viewItem(String recnum) {
		// A null or empty id, as getRecIDAtRow returns for rows without an item, does nothing.
		if (recnum == null || recnum.equals("")) 
			return;
		RecordID recID = RecordID.getRecordID(recnum);
		// Virtual records are not opened; the message names NCIP for NCIP items and the union name
		// otherwise.
		if (recID.isVirtual()) {
			milmsgbox msgbox = new milmsgbox("Record cannot be viewed");
			msgbox.addMessage(m_String.format("%0 item %1 cannot be viewed",
					(recID.isNCIPItem()) ? "NCIP" : m_sUnionName, recnum));
			msgbox.showDialog(getTopLevelFrame());
		} else {
			final ShowRecord showRecord = new ShowRecord();
			showRecord.setSelectMode(false);
			showRecord.setAllowBrowse(false);
			showRecord.setViewOnly(true, true);
			showRecord.setViewOnlyHolds(true);
			showRecord.setSummaryHideButtons(true);
			showRecord.setPrimaryLinkType(RecordType.ITEM);
			showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.EDIT_RECORD);
			showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
			showRecord.getILSModel().enableAutoFire(true);
			// The item is loaded read-only and shown in a view-only ShowRecord with browsing,
			// selection and hold editing turned off; rec is closed once showDialog returns.
			WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
			RecordStatus status = rec.load();
			if (status.isError()) {
				milmsgbox errorDlg = new milmsgbox("Error");
				errorDlg.addMessage(status.getMessage());
				errorDlg.showDialog(this);
			} else {
				showRecord.showDialog(this, rec, m_String.getString("View Item"));
				rec.close();
			}
		}
        
	}
        

    private void viewDetail(int row) {
    	// A negative row, meaning no selection or a click outside the rows, opens nothing.
    	if (row<0) { 
    		return; }
        milcircmainpanel App = (milcircmainpanel)getMainPanel();
        iiipanel p = new iiipanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        
        
        // Add components to p (GridBagLayout)
        p.add(loadDetailToolbar(row), new iiigbc(0, 2, iiigbc.CENTER, iiigbc.BOTH));
        JLabel label = new JLabel(getPatronPaymentLabel(null));
        p.add(label, new iiigbc(0, 0));
        p.add(loadDetailFields(row), new iiigbc(0, 1, 1, 1, 1, 1, iiigbc.CENTER, iiigbc.BOTH, new Insets(10, 0, 10, 0), 0, 0));
        
        // The detail dialog is reused while it exists and only gets the new panel; DETAIL_QUIT
        // nulls it so the next call builds a fresh one.
        if (m_DetailDlg == null)
        	m_DetailDlg = new iiidialog(p, getTopLevelFrame(), m_String.getString("Paid Fine Detail"), true);
        else
        	m_DetailDlg.setIiipanel(p);
        m_DetailDlg.setBounds(App.m_Frame.getBounds());
        Dimension d = p.getPreferredSize();
        // Width is the panel's preferred width plus 24, and height is capped at 550; e.g. a
        // 500x620 panel gives a 524x550 dialog.
        m_DetailDlg.setSize(d.width + 24, Math.min(d.height + 50, 550));
        m_DetailDlg.show();
	}
	
	public boolean validRow()
	{
		int selectedRow = m_Table.getSelectedRow();
		return (selectedRow >= 0 && selectedRow < m_Table.getRowCount());
	}
  
	public void actionPerformed(java.awt.event.ActionEvent e) {
		String sActionCmd = e.getActionCommand();
  	
		if (sActionCmd.equals(PRINT_ACTION)) {
			printTable();
		}  
		else if (sActionCmd.equals(VIEW_FINE_ACTION)) {
			viewDetail(m_Table.getSelectionModel().getAnchorSelectionIndex());
		}
		else if (sActionCmd.equals(CLOSE_ACTION)) {
			doPanelShutdown();
		}
		else if (sActionCmd.equals(DETAIL_QUIT_ACTION)) {
			// Disposing and nulling the detail dialog means the next viewDetail creates a new one.
			if (m_DetailDlg != null) {
				m_DetailDlg.setVisible(false);
				m_DetailDlg.dispose();
				m_DetailDlg = null;
			}
		}
		else if (sActionCmd.equals(DETAIL_PRINT_ACTION))
			printDetailFine();
		else if (sActionCmd.equals(DETAIL_REINSTATE_ACTION)) {
			boolean reinstateOK = false;
			user theUser = user.getCurrentUser();
			 
			// A user without authorization 314 falls back to getAuthorization with the detail
			// dialog as parent, and the reinstatement proceeds only on a non-null result.
			if (!theUser.hasAuthorization(314)) {
		      if(theUser.getAuthorization(314, m_DetailDlg) != null) {
				reinstateOK = true;
			  }
			}else{
			  reinstateOK = true;
			}
			if(reinstateOK == true) {
	  
				milmsgbox confirmationBox = new milmsgbox("Reinstate Fine", milmsgbox.OKORCANCEL_DIALOG);
				confirmationBox.changeOptButton("C&onfirm",0);
					confirmationBox.addMessage(m_String.getString("This fine will be reinstated.  Original fine payment information will be removed."));

				Object retVal = confirmationBox.showDialog(m_DetailDlg);
				// Option 0 is the button renamed "Confirm"; any other result leaves the fine
				// untouched.
				if (retVal instanceof Integer && (((Integer)retVal).intValue() == 0)) {
					reinstateFine(m_Table.getSelectionModel().getAnchorSelectionIndex());
				}
			}
			// m_bFineReinstated is set by reinstateFine and is not cleared in this class, so from
			// then on this disables the current Reinstate button.
			if (fineReinstated()) {
				m_ReinstateBtn.setEnabled(false);
		    }	
		}
	}

	public void popupAction(popupevent e) {
	
	    Object source = e.getSource();
		if (source == m_PopupMenu) {

			// The popup acts on the row under the point where the menu was opened, not on the
			// selection; the revalidate and repaint are queued to run after the detail dialog
			// returns.
			if (e.getID() == VIEW_FINE) {
				viewDetail(m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt()));
                Runnable r = new Runnable() {
                    public void run() {
                        MilFinesPaidMySqlPanel.this.revalidate();
                        MilFinesPaidMySqlPanel.this.repaint();
                    }
                };
                SwingUtilities.invokeLater(r);
			}  else if (e.getID() == VIEW_ITEM) {
	            // Applies the same authorizedaction check, with function ids 101 and 121, as the
	            // toolbar View Item button, invoking it directly with a null event.
	            authorizedaction action = new authorizedaction() {
				  @Override
                protected Set getAuthorizedFunctions()
	              {
	            	if (functions == null)
	            	{
	            		functions = new HashSet(2);
	            		functions.add(authfunc.getFunction(101));
	            		functions.add(authfunc.getFunction(121));
	            	}
	            	return functions;
	              }
	              private Set functions;
	              
	              @Override
				  public void doAction(ActionEvent e) {
					viewItem(getRecIDAtPoint(m_PopupMenu.getPointInvokedAt()));
	                Runnable r = new Runnable() {
	                    public void run() {
	                        MilFinesPaidMySqlPanel.this.revalidate();
	                        MilFinesPaidMySqlPanel.this.repaint();
	                    }
	                };
	                SwingUtilities.invokeLater(r);
					
	              }
	            };
	            action.actionPerformed(null);
			}			
		}
	}
  
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
	
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Both options are disabled unless a valid row is selected; right-clicking selects the row
		// first in mousePressed.
		if (!validRow())
		{
			m_ViewItemOption.setEnabled(false);
			m_ViewFineOption.setEnabled(false);
			return;
		}
		
		m_ViewItemOption.setEnabled(true);
		m_ViewFineOption.setEnabled(true);
		
		String sRecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
		// View Item stays enabled only when the character after the "i" prefix is a digit, e.g.
		// "i1234" enables it and "iABC" disables it; a null id disables it.
		if (sRecId != null && sRecId.length() > 0 && Character.isDigit(sRecId.charAt(1)))
			return; // enabled

		m_ViewItemOption.setEnabled(false);
	}
  
	public void mouseClicked(MouseEvent e)  {

		// A double click opens the detail of the selected row; the first click of the pair has
		// already selected it.
		if (e.getClickCount() > 1) {
			viewDetail(m_Table.getSelectedRow());
		}
	}
	public void mousePressed(MouseEvent e)	{
		// A right press selects the row under the pointer so the popup and validRow see that row;
		// presses outside any row change nothing.
		if (e.getSource() == m_Table && (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			int row = m_Table.rowAtPoint(e.getPoint());
			if (row > -1)
				m_Table.setRowSelectionInterval(row, row);
		}
	}
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mouseReleased(MouseEvent e) { }
	
	public void showDialog(Frame parent, String sTitle, boolean bIsModal) {
		// The window is built once with DO_NOTHING_ON_CLOSE, so closing it goes through
		// windowClosing and doPanelShutdown instead of a plain hide.
		if (m_FinesDialog == null) {
			m_FinesDialog = new iiidialog(parent, sTitle, bIsModal);			
			m_FinesDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			m_FinesDialog.addWindowListener(this);
		}
		m_FinesDialog.setIiipanel(this);
		m_FinesDialog.pack();
		// The size is forced to 600x300 after pack(), overriding the packed size.
		m_FinesDialog.setSize(600, 300);
		m_FinesDialog.setVisible(true);
	}
	
	private void doPanelShutdown() {
		// Tears down the hosting window and nulls it, so a later showDialog creates a new one.
		m_FinesDialog.setVisible(false);
		m_FinesDialog.removeIiiPanel();
		m_FinesDialog.removeWindowListener(this);
		m_FinesDialog.dispose();
		m_FinesDialog = null;
	}
	 
	public void removeNotify() {
		// Detaches this panel from everything it registered as a listener and disposes the loading
		// box before the component leaves the hierarchy.
		if (m_PopupMenu != null) {
			m_PopupMenu.removePopupListener(this);
			m_PopupMenu.removePopupMenuListener(this);
		}
		if (m_Table != null){
			m_Table.removeMouseListener(this);
		}
		if (m_PrintBtn != null){
			m_PrintBtn.removeActionListener(this);
		}
		if (m_CloseBtn != null){
			m_CloseBtn.removeActionListener(this);
		}
		if (m_Dialog != null)
			m_Dialog.disposeDialog();
		
		removeAllListeners();
		removeAll();
		super.removeNotify();
	}

	public void windowClosing(WindowEvent e)
	{
		doPanelShutdown();
	}
	
	public void windowClosed(WindowEvent e)	{ }
	public void windowActivated(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }
	
    public void printTable()
	{
        fineshistorymodel model = (fineshistorymodel)m_Table.getModel();
        Vector vTitleVector = new Vector();
        // The printed patron name comes from milcircstates.m_Patron, not from m_PatronRec.
        String sName = milcircstates.m_Patron.getName();
        vTitleVector.addElement(m_String.getString("Summary of Paid Fines"));
        vTitleVector.addElement(m_String.getString("Patron") + ": " + sName);
        Vector vaData[];
        
        int nNumRows = model.getRowCount();

        // get a handle on the default printer instance...
        milprinter defaultPrinter = milprinter.getReceiptPrinter();
        
        // Same printer selection and saving as in printDetailFine; cancelling the choice aborts
        // the print.
        if (defaultPrinter.isLocalPrinter()) {
            if (!defaultPrinter.getPrinter().select(defaultPrinter, null, true)) { return; }
            PrinterPrefs.saveCurrentPrinter(defaultPrinter.getLocalPrinter().getLogicalType(), defaultPrinter.getLocalPrinter());
        }
        
        // forty column receipt printer? change the data format accordingly...
        
        if (defaultPrinter.isFortyColumnPrinting()) {
            // In forty-column mode each row becomes one vector of "COLUMN: value" strings, one per
            // cell.
            vaData = new Vector[ nNumRows ];
            for (int i=0; i<nNumRows; i++) {
                        Vector row = model.getRowValues(i);
                        int len = row.size();
                        Vector newRow = new Vector(len);
                        for (int j=0;j<len;j++) { 
                            String label = model.getColumnName(j).toUpperCase();
                            String data = (String)row.elementAt(j);
                            newRow.addElement(label + ": " + data);
                            vaData[i] = newRow;
                        }
            }
        }
        else { // eighty column printer...
            // The eighty-column layout puts column names in vector 0 and shifts data down by one,
            // so 3 rows produce 4 vectors.
            vaData = new Vector[ nNumRows + 1 ]; // + 1 : leave room for zeroth row for the column names..
            vaData[ 0 ] = new Vector();
            int nNumCols = model.getColumnCount();
            for (int j=0; j<nNumCols; j++)
                    vaData[ 0 ].addElement(model.getColumnName(j));
            for (int i = 0; i < nNumRows; i++)
                vaData[ i + 1 ] = model.getRowValues(i);
        }
        
        // The printer's parent is set to this panel only for the print and then restored.
        Component savedParent = defaultPrinter.getParent();
        defaultPrinter.setParent(this);
        
        // send the printdoc object to the generic printing function...
        PrintDoc doc = new PrintDoc(new com.taltalix.print.SimplePrintable(vTitleVector, vaData));
        doc.setPageNumbering(false);
        defaultPrinter.print(doc, false);
        defaultPrinter.setParent(savedParent);
    }
	
}
