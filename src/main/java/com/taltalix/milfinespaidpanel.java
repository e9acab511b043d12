/*
 * Shows, in its own dialog, the fines a patron has already paid. The rows are fetched on a worker
 * thread while a modal "loading" box with a Cancel button waits. The table is built on that thread
 * and then laid out on the Swing event thread through invokeAndWait. Once loading finishes,
 * toolbar buttons, a right-click popup and double-clicks open an item record, a detail dialog for
 * one payment, or a receipt print. From the detail dialog a paid fine can be reinstated, which
 * also deletes its row from the finespaid table and from the shown model.
 */
package com.taltalix;

import com.taltalix.security.authfunc;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as its own listener for toolbar and detail buttons, popup items, table mouse events and the
 * closing of the fines dialog, so removeNotify and doPanelShutdown must detach it again.
 */
class milfinespaidpanel extends iiipanel
	implements popuplistener, ActionListener, MouseListener,
	PopupMenuListener, WindowListener
{

	public static milstring m_String = milstring.getInstance();
	// ids of the views available through the popup menu
	private static final int VIEW_ITEM = 0;
	private static final int VIEW_FINE = 1;
	/**
	 * Action commands for the toolbar buttons and the detail-dialog buttons; actionPerformed
	 * dispatches on these exact strings.
	 */
	private static final String PRINT_ACTION = "PRINT";
	private static final String VIEW_FINE_ACTION = "VIEW_FINE";
	private static final String VIEW_ITEM_ACTION = "VIEW_ITEM";
	private static final String CLOSE_ACTION = "CLOSE";
	private static final String DETAIL_QUIT_ACTION = "DETAIL_QUIT";
	private static final String DETAIL_PRINT_ACTION = "DETAIL_PRINT";
	private static final String DETAIL_REINSTATE_ACTION = "DETAIL_REINSTATE";
	private static final String RETURN_ACTION = "RETURN";

	private milproto m_Milproto;
	/**
	 * Created on the loading thread in pack(); stays null if loading is cancelled before the fetch
	 * returns, so the table-based methods below assume a finished load.
	 */
	BasicTable m_Table;
	private JLabel m_PatronLabel;

	private JButton m_ReinstateBtn;		// BUTTONS
	private JButton m_PrintBtn;
	private JButton m_ViewFineBtn;
	private JButton m_ViewItemBtn;
	private JButton m_CloseBtn;
	/**
	 * The "loading" message box from pack(); the worker closes it by setting its value, and
	 * removeNotify disposes it if it is still set.
	 */
	private milmsgbox m_Dialog;

	private PatronRecord m_PatronRec;
	// context popup menu
	iiipopupmenu m_PopupMenu = null;
	private iiimenuitem m_ViewItemOption = null; // view the item in the current
	// line for the menu
	private iiimenuitem m_ViewFineOption = null; // view the details of the fine
	// in the current line for the menu

	private Vector DetailLabs = null;
	/**
	 * Filled in parallel with DetailLabs by loadDetailFields, one label and one value per row
	 * shown, in the same order; printDetailFine pairs them by index.
	 */
	private Vector DetailData = null;

	/**
	 * Created once by showDialog and set to null by doPanelShutdown, so a later showDialog builds
	 * a new one.
	 */
	private iiidialog m_FinesDialog;
	/**
	 * Reused across viewDetail calls until the detail Close button disposes it and sets it to
	 * null.
	 */
	private iiidialog m_DetailDlg;
	private String m_sUnionName;	// required by viewItem()
	/**
	 * Set once a reinstate call has gone out and never reset, so it reports whether any fine was
	 * reinstated during this panel's life.
	 */
	private boolean m_bFineReinstated = false;
	/**
	 * True only after the worker's event-thread block has finished laying out the panel; pack()
	 * builds the popup menu only when it is true.
	 */
	private boolean m_bLoaded;
	/**
	 * Set by pack() when Cancel is pressed before loading ends; the worker tests it once, right
	 * after the fetch returns.
	 */
	private boolean m_bStopRequested;
	private PaymentTypeList m_PaymentTypes;
	
	/**
	 * Only stores the patron and looks up shared values; nothing is built until pack() is called.
	 */
	milfinespaidpanel(PatronRecord patronRec)
	{
		m_PatronRec = patronRec;
		milcirceos eos = milcirceos.getInstance(); 
		m_sUnionName = eos.codeToValue("union_name");
		m_PaymentTypes = PaymentTypeList.getInstance();
	}

	/**
	 * Asks the shared protocol for the payments of the stored patron, keyed by the patron's record
	 * id as a string, and returns the Vector stored under "finespaid" (null if the reply has no
	 * such key).
	 */
	protected Vector getfinespaid()
	{
		milcircmainpanel App = (milcircmainpanel) AppContext.getAppContext().
			getMainPanel();

		Hashtable ht = milcircmainpanel.m_Protocol.
			getFinesPaid(m_PatronRec.getRecordID().toString());

		return (Vector) ht.get("finespaid");
	}

// Sets the preferred widths of the table columns.
	protected void setColumnWidths(fineshistorymodel model)
	{
		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn tc = m_Table.getColumn(model.getColumnName(i));
			int columnToId = model.columnToId(i);
			// Preferred widths are relative sizes: the column with id 14 is given 70 and each
			// other column 20, whatever order the model puts them in.
			if (columnToId == 14)
				tc.setPreferredWidth(70);
			else
				tc.setPreferredWidth(20);
		}
	}

	public String getRecIDAtPoint(Point p)
	{
		// Maps a screen point to a table row and reuses the row logic; a point below the last row
		// gives -1 from rowAtPoint.
		return getRecIDAtRow(m_Table.rowAtPoint(p));
	}

	/**
	 * Builds an item record number from the row: null when the value at id 26 is empty, otherwise
	 * "i" plus that value, with "@" and the value at id 17 appended when that is not empty; e.g.
	 * "1234567" and "east" give "i1234567@east", and "1234567" with no campus gives "i1234567".
	 */
	public String getRecIDAtRow(int row)
	{
		fineshistorymodel model =
			(fineshistorymodel) m_Table.getModel();
		String recID = model.getValueAtId(row, 26);

		if (recID.equals(""))
			return null;

		recID = "i" + recID;
		String campus = model.getValueAtId(row, 17);

		if (!campus.equals(""))
			recID = recID + "@" + campus;
		return recID;
	}

	protected iiipanel loadToolbar()
	{
		m_PrintBtn = computil.getJButton("Print", 2D);
		m_PrintBtn.setToolTipText("Print (Receipt Printer)");
		m_PrintBtn.addActionListener(this);
		m_PrintBtn.setActionCommand(PRINT_ACTION);

		m_ViewFineBtn = computil.getJButton("View &Fine", 2D);
		m_ViewFineBtn.addActionListener(this);
		m_ViewFineBtn.setActionCommand(VIEW_FINE_ACTION);

		m_ViewItemBtn = computil.getJButton("V&iew Item", 2D);
		// View Item goes through an authorizedaction whose function set (functions 101 and 121) is
		// built lazily on first use and then cached in the anonymous class.
		ActionListener listener = new authorizedaction() {
			protected Set getAuthorizedFunctions()
			{
				if (functions == null) {
					functions = new HashSet(2);
					functions.add(authfunc.getFunction(101));
					functions.add(authfunc.getFunction(121));
				}
				return functions;
			}

			private Set functions;
			public void doAction(ActionEvent e)
			{
				// Uses the anchor of the selection, which the selection listener only enables this
				// button for when exactly one valid row is selected.
				viewItem(getRecIDAtRow(
					m_Table.getSelectionModel().
					getAnchorSelectionIndex()));
			}
		};
		m_ViewItemBtn.addActionListener(listener);
		m_ViewItemBtn.setActionCommand(VIEW_ITEM_ACTION);

		m_CloseBtn = computil.getJButton("&Close", 2D);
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
	 * Without a total (viewDetail passes null) the label is just the localized "Payments Made By"
	 * line with the patron's name; with one it appends " (Total Paid = amount)".
	 */
	protected String getPatronPaymentLabel(money mTotalAmountPaid)
	{
		String sLabel = 
			m_String.format("Payments Made By %0", 
				new Object[] { PatronRecord.getName(m_PatronRec.getRecordID()) });
		if (mTotalAmountPaid != null)
		{
			sLabel = sLabel + " (" + m_String.getString("Total Paid")
				+ " = " + mTotalAmountPaid + ")";
		}
		return sLabel;
	}

	/**
	 * Adds each row's paid amount into a fresh money value; an empty model returns the money
	 * object as new money() creates it.
	 */
	protected money getTotalAmountPaid(fineshistorymodel m)
	{
		money mTotalPaid = new money();
		for (int i = 0; i < m.getRowCount(); i++)
		{
			mTotalPaid.add(m.getPaidAmountAt(i).valueOf());
		}
		return mTotalPaid;
	}
	// Builds the gui; the fines paid are loaded in a separate thread
	// while a loading message box is shown.
	public void pack()
	{
		m_Dialog = null;
		m_bLoaded = false;
		final milfinespaidpanel mfppanel = this;
		// Both flags are reset before the worker starts so a second pack() does not see the
		// outcome of an earlier load.
		m_bStopRequested = false;
		// LoadPanel runs in a seperate thread so the dialog will appear
		Runnable buildPanel = new Runnable()
		{
			public void run()
			{
				// The fetch runs on the worker thread so the modal loading box below can show and
				// react to Cancel meanwhile.
				Vector vData = getfinespaid();
				// A Cancel pressed during the fetch ends the worker here, before any table or
				// layout is made.
				if (m_bStopRequested)
					return;
				final fineshistorymodel model = new fineshistorymodel(vData);
				m_Table = new BasicTable(model);
				TableColumnModel cm = m_Table.getColumnModel();

				// Only the columns with ids 25 and 15 get a right-aligned renderer; every other
				// column is skipped and keeps the table's default.
				for (int i = 0; i < model.getColumnCount(); i++)
				{
					if (model.columnToId(i) != 25 &&
						model.columnToId(i) != 15)
					{
						continue;
					}

					TableColumn column = cm.getColumn(i);
					DefaultTableCellRenderer numberColumnRenderer =
						new DefaultTableCellRenderer();
					numberColumnRenderer.
						setHorizontalAlignment(SwingConstants.RIGHT);
					column.setCellRenderer(numberColumnRenderer);
				}

				setColumnWidths(model);
				JTableHeader header = m_Table.getTableHeader();
				header.addMouseListener(mfppanel);
				// Keeps the toolbar in step with the selection: View Fine needs exactly one row at
				// a valid anchor, and View Item additionally needs the value at id 6 to differ
				// from each of the localized "Manual Charge", "Rental Adjustment" and "Notice"
				// strings.
				m_Table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							ListSelectionModel lsm =
								(ListSelectionModel)e.getSource();
							int index = lsm.getAnchorSelectionIndex();
							boolean b = (index > -1) &&
								(index < m_Table.getRowCount());
							int rowCount = m_Table.getSelectedRowCount();
							m_ViewFineBtn.setEnabled(b && rowCount == 1);
							fineshistorymodel finesPaidModel = (fineshistorymodel) m_Table.getModel();
							// When the anchor is out of range the id 6 value is read as empty, so
							// the model is never asked for row -1.
							String sValue = b ? finesPaidModel.getValueAtId(index, 6) : "";
							m_ViewItemBtn.setEnabled(b &&
									!sValue.equals(m_String.getString("Manual Charge")) &&
									!sValue.equals(m_String.getString("Rental Adjustment")) &&
									!sValue.equals(m_String.getString("Notice")) &&
									rowCount == 1);
						}
					}
				);

				try {
					// Layout and button state are changed on the event thread; invokeAndWait makes
					// the worker wait until this is done, and any exception from it is swallowed.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run()
						{
							String text = getPatronPaymentLabel(
									getTotalAmountPaid(model));
							setLayout(new GridBagLayout());
							if (m_PatronLabel == null)
							{
								m_PatronLabel = new JLabel();
								m_PatronLabel.setBorder(BorderFactory.
									createEmptyBorder(3, 3, 5, 0));
							}
							m_PatronLabel.setText(text);
							add(m_PatronLabel, new iiigbc(0,
									GridBagConstraints.RELATIVE));
							JScrollPane scrollPane = 
								new JScrollPane(m_Table, 
									ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
									ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
							add(scrollPane, 
								new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 1D, 1D, 10, 1) );
							add(loadToolbar(), 
								new iiigbc(0, GridBagConstraints.RELATIVE, 13, 0));
							m_Table.setVisible(true);
							// Print is enabled only when there is at least one row; the two view
							// buttons start disabled until the selection listener turns them on.
							m_PrintBtn.setEnabled(model.getRowCount() > 0);
							m_ViewItemBtn.setEnabled(false);
							m_ViewFineBtn.setEnabled(false);
							m_bLoaded = true;
							// Marks loading done first, then sets the box's value to "Cancel" so
							// showDialog below returns; if the box has not been created yet,
							// nothing is closed here.
							if (m_Dialog != null)
								m_Dialog.setValue("Cancel");
						}
					});
				} catch (Exception e) {
				}
			}
		};
		// The worker starts before the loading box is shown, so it may finish while the main
		// thread is still building the box.
		new iiithread(buildPanel, "milfinespaidpanel:BuildPanelThread").start();

		// Loading message box..
		m_Dialog = new milmsgbox("Loading History of Fines Paid", milmsgbox.PLAIN_DIALOG);
		m_Dialog.addMessage(m_String.format("Loading history of fines paid by %0...",
			new Object[] { PatronRecord.getName(m_PatronRec.getRecordID()) }));
		m_Dialog.addMessage(m_String.getString("Press Cancel to stop loading."));
		m_Dialog.addOptButton("Cancel");
		// show dialog - this will block until Cancel is pressed or completion
		// of loading table occurs.
		Object ret = m_Dialog.showDialog(this);
		// an Integer result is the index of the button pressed - in this
		// case 0 = Cancel.
		if (m_bLoaded == false && 
			ret instanceof Integer && ((Integer)ret).intValue() == 0)
		{
			// disable whatever BuildPanel is doing.
			m_bStopRequested = true;
			// A Cancel result (index 0) only counts as a stop request when the load has not
			// already completed; a completed load keeps the panel usable.
			m_bLoaded = false;
		}
		// The popup menu and the table's mouse listener are added only after a completed load,
		// because both need m_Table.
		if (m_bLoaded)
		{
			// additions to popup menu
			m_ViewItemOption = new iiimenuitem(
				m_String.getString("View This Item"),
				VIEW_ITEM);
			m_ViewFineOption = new iiimenuitem(
				m_String.getString("View This Paid Fine"),
				VIEW_FINE);
			// The popup item ids VIEW_ITEM and VIEW_FINE come back through popupAction, which
			// branches on them.
			m_PopupMenu = new iiipopupmenu();
			m_PopupMenu.addMenuItem(m_ViewItemOption);
			m_PopupMenu.addMenuItem(m_ViewFineOption);
			m_PopupMenu.addPopupListener(this);
			m_PopupMenu.addPopupComponent(m_Table);
			m_PopupMenu.addPopupMenuListener(this);
			m_Table.addMouseListener(this);
		}
	}

	/**
	 * Lets callers learn after the dialog closes whether the patron's fines changed.
	 */
	public boolean fineReinstated()
	{
		return m_bFineReinstated;
	}
	
	public boolean isLoaded()
	{
		return m_bLoaded;
	}

	/**
	 * Builds the detail panel for one model row: a "Detail" box of label and read-only value pairs
	 * on the left and a "Balance" box of amounts on the right, while refilling DetailLabs and
	 * DetailData with the same labels and values in display order.
	 */
	public JPanel loadDetailFields(int row)
	{
		fineshistorymodel model =
			(fineshistorymodel) m_Table.getModel();

		JPanel p = new JPanel(new GridBagLayout());

		int y = 0;

		// Replacing both vectors on every call means a print always uses the row shown most
		// recently.
		DetailLabs = new Vector();
		DetailData = new Vector();

		iiigbc labelgbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0D,
			0D, 18, 0, new Insets(2, 12, 2, 0), 0, 0);
		iiigbc datagbc = new iiigbc(1, GridBagConstraints.RELATIVE, 1, 1, 1D,
			0D, 17, 2, new Insets(2, 12, 2, 12), 0, 0);

		JPanel info = new JPanel(new GridBagLayout());
		info.setBorder(BorderFactory.createTitledBorder(m_String.
			getString("Detail")));
		DetailLabs.addElement(model.idToName(2) + ":");
		info.
			add(new JLabel(model.idToName(2) + ":"),
			labelgbc);
		String sValue = model.getValueAtId(row, 2);
		// A previous-invoice note is appended only when the value at id 21 is neither empty nor
		// "0"; e.g. invoice "55" with id 21 "40" gives "55 (previous invoice 40)".
		if (model.getValueAtId(row, 21).
			length() != 0 &&
			!model.getValueAtId(row, 21).
			equals("0"))
		{
			StringBuffer sbuf = new StringBuffer(sValue);
			sbuf.append(" (");
			sbuf.append(m_String.getString("previous invoice"));
			sbuf.append(" ");
			sbuf.append(model.getValueAtId(row, 21));
			sbuf.append(")");
			sValue = sbuf.toString();
		}
		iiitextfield fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(6) + ":");
		info.
			add(new JLabel(model.idToName(6) + ":"),
			labelgbc);
		sValue = model.getValueAtId(row, 6);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(18) + ":");
		info.
			add(new JLabel(model.idToName(18) + ":"),
			labelgbc);
		sValue = model.getValueAtId(row, 18);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(
			model.idToName(19) + ":");
		info.add(new JLabel(model.idToName(19) + ":"),
			labelgbc);
		sValue = model.getValueAtId(row, 19);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(20) + ":");
		info.add(new JLabel(model.idToName(20) + ":"),
			labelgbc);
		sValue = model.getValueAtId(row, 20);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		// When the value at id 12 equals "Automatic" the label of the id 14 row reads "Title"
		// instead of that column's name.
		sValue = model.getValueAtId(row, 12);
		if (sValue.equals("Automatic"))
		{
			DetailLabs.addElement(m_String.getString("Title") + ":");
			info.add(new JLabel(m_String.getString("Title") + ":"), labelgbc);
		} else
		{
			DetailLabs.addElement(model.idToName(14) + ":");
			info.add(new JLabel(
				model.idToName(14) + ":"), labelgbc);
		}
		// A wrapping text area is used for this value so long text breaks into lines instead of
		// widening the panel.
		sValue = model.getValueAtId(row, 14);
		JTextArea t = new JTextArea();
		t.setEditable(false);
		t.setLineWrap(true);
		t.setWrapStyleWord(true);
		t.setBackground(fineData.getBackground());
		t.setText(sValue);
		info.add(t, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(7) + ":");
		info.add(new JLabel(
			model.idToName(7) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 7);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(9) + ":");
		info.add(new JLabel(
			model.idToName(9) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 9);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(27) + ":");
		info.add(new JLabel(
			model.idToName(27) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 27);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(28) + ":");
		info.add(new JLabel(
			model.idToName(28) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 28);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(0) + ":");
		info.add(new JLabel(
			model.idToName(0) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 0);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(8) + ":");
		info.add(new JLabel(
			model.idToName(8) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 8);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(model.idToName(16) + ":");
		info.add(new JLabel(
			model.idToName(16) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 16);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		
		// The payment type and payment note rows appear only when both eo flags are true, which
		// also adds two entries to each detail vector.
		if (eo.getEOBoolean("dp2_add2finespaid", false) == true
			&& eo.getEOBoolean("payment_data", false))
		{
			DetailLabs.addElement(model.idToName(22) + ":");
			info.
				add(new JLabel(model.idToName(22) + ":"),
				labelgbc);
			sValue = model.getValueAtId(row, 22);
			// The stored payment type value is replaced by its description from the shared
			// PaymentTypeList before it is shown and printed.
			sValue = m_PaymentTypes.getDescription(sValue);
			fineData = new iiitextfield(20);
			fineData.setText(sValue);
			fineData.setEditable(false);
			fineData.setBorder(BorderFactory.createEmptyBorder());
			info.add(fineData, datagbc);
			DetailData.addElement(sValue);
			DetailLabs.addElement(model.idToName(23) + ":");
			info.add(
				new JLabel(model.idToName(23) + ":"), labelgbc);
			sValue = model.getValueAtId(row, 23);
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
		DetailLabs.addElement(model.idToName(11) + ":");
		info.add(new JLabel(
			model.idToName(11) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 11);
		fineData = new iiitextfield(20);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		info.add(fineData, datagbc);
		DetailData.addElement(sValue);
		// A filler label with vertical weight 1 takes the remaining height so the rows above stay
		// packed at the top of the box.
		labelgbc.weighty = 1D;
		info.add(new JLabel(" "), labelgbc);
		JPanel payments = new JPanel(new GridBagLayout());
		payments.setBorder(BorderFactory.createTitledBorder(m_String.
			getString("Balance")));
		labelgbc.weighty = 0D;
		// Amounts in the Balance box sit in narrower fields anchored to the right so their figures
		// line up.
		datagbc.anchor = GridBagConstraints.EAST;
		DetailLabs.
			addElement(model.idToName(3) + ":");
		payments.add(new JLabel(
			model.idToName(3) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 3);
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		// Both branches add the same label and value, so the sales tax rate does not change what
		// this row shows.
		double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();

		if (salesTaxRate == 0.0D)
		{
			DetailLabs.
				addElement(model.idToName(4) + ":");
			payments.add(
				new JLabel(model.idToName(4) + ":"),
				labelgbc);
			sValue = model.getValueAtId(row, 4);
		} else
		{
			DetailLabs.
				addElement(model.idToName(4) + ":");
			payments.add(
				new JLabel(model.idToName(4) + ":"),
				labelgbc);
			sValue = model.getValueAtId(row, 4);
		}
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(
			model.idToName(5) + ":");
		payments.add(new JLabel(
			model.idToName(5) + ":"),
			labelgbc);
		sValue = model.getValueAtId(row, 5);
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		payments.add(new JLabel(""), labelgbc);
		JLabel sumLabel = new JLabel("_________");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(sumLabel, datagbc);
		DetailLabs.addElement(m_String.getString("Total:"));
		payments.add(new JLabel(m_String.getString("Total:")), labelgbc);
		// Uses the model's computed total for the row rather than a stored column value.
		sValue = model.getTotalAmountAt(row).toString();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.addElement(
			model.idToName(10) + ":");
		payments.add(new JLabel(
			model.idToName(10) + ":"), labelgbc);
		sValue = model.getValueAtId(row, 10);
		fineData = new iiitextfield(10);
		// The on-screen field gets a leading minus to show it as a deduction, but DetailData keeps
		// the value without the sign, so the printout shows it unsigned.
		fineData.setText("-" + sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		DetailLabs.
			addElement(model.idToName(15) + ":");
		payments.add(
			new JLabel(model.idToName(15) + ":"),
			labelgbc);
		sValue = model.getValueAtId(row, 15);
		fineData = new iiitextfield(10);
		fineData.setText("-" + sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		// A minimum width of 100 is set on this last deduction field, and the column shares it.
		Dimension d = fineData.getPreferredSize();
		d.width = 100;
		fineData.setMinimumSize(d);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		payments.add(new JLabel(""), labelgbc);
		sumLabel = new JLabel("=========");
		sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(sumLabel, datagbc);
		DetailLabs.addElement(model.idToName(25) + ":");
		payments.add(new JLabel(
			model.idToName(25) + ":"), labelgbc);
		// The amount-due row uses the model's computed value for the row, shown after the double
		// rule.
		sValue = model.getAmountDueAt(row).toString();
		fineData = new iiitextfield(10);
		fineData.setText(sValue);
		fineData.setEditable(false);
		fineData.setBorder(BorderFactory.createEmptyBorder());
		fineData.setHorizontalAlignment(SwingConstants.RIGHT);
		payments.add(fineData, datagbc);
		DetailData.addElement(sValue);
		labelgbc.weighty = 1D;
		payments.add(new JLabel(" "), labelgbc);
		p.add(info,
			new iiigbc(0, 0, 1, 1, 1D, 0D, 17, 1));
		p.add(payments,
			new iiigbc(1, 0, 1, 1, 0D, 0D, 17, 1));
		p.add(new JLabel(" "),
			new iiigbc(0, 1, 1, 1, 0D, 1D, 17, 1));
		return p;
	}

	/**
	 * Deletes the payment row from the finespaid table by its numeric id and then removes the row
	 * from the table model; the model row is removed even when the SQL update throws.
	 */
	private void deleteFromFinespaid(String id, int row)
	{
		// The id is trimmed and parsed as a long, so a non-numeric id throws NumberFormatException
		// before any SQL is sent, and only digits reach the statement text.
		long finespaidId = Long.parseLong(id.trim());
		String sSQL = "delete from finespaid where idFinespaid=" + finespaidId;
		try {
			MySQLUtil.doUpdate("finespaid", sSQL);
		} catch (java.sql.SQLException e) { e.printStackTrace(System.err); }
		// The connection is closed after the update whether or not it threw.
		MySQLUtil.closeMySQLConnection();
		fineshistorymodel model = (fineshistorymodel) m_Table.getModel();
		model.deleteRow(row);
	}

	/**
	 * Builds the description sent on reinstatement from raw values: for "Automatic" at id 12 it
	 * joins ids 26, 27, 28, 29, 30 and 14 with "&", e.g. "a&b&c&d&e&f"; in any other case it is
	 * just the raw id 14 value.
	 */
	private String assembleDescription(int row)
	{
		fineshistorymodel model =
			(fineshistorymodel) m_Table.getModel();
		String mode = model.getRawValueAtId(row, 12);
		if (mode.equals("Automatic"))
		{
			StringBuffer sbuf = new StringBuffer(model.getRawValueAtId(row,
				26));
			sbuf.append("&");
			sbuf.append(model.getRawValueAtId(row, 27));
			sbuf.append("&");
			sbuf.append(model.getRawValueAtId(row, 28));
			sbuf.append("&");
			sbuf.append(model.getRawValueAtId(row, 29));
			sbuf.append("&");
			sbuf.append(model.getRawValueAtId(row, 30));
			sbuf.append("&");
			sbuf.append(model.getRawValueAtId(row, 14));
			return sbuf.toString();
		}
		return model.getRawValueAtId(row, 14);
	}

	/**
	 * Sends a reinstate request for the row, then deletes the paid record and refreshes the total
	 * in the header label; row must be a model row index.
	 */
	private void reinstateFine(int row)
	{
		milcircmainpanel App =
			(milcircmainpanel) getMainPanel();
		fineshistorymodel model =
			(fineshistorymodel) m_Table.getModel();
		// Raw values are used here instead of display values so the protocol receives the stored
		// forms.
		String sqlID =
			model.getRawValueAtId(row, 24);
		String patronNum =
			model.getRawValueAtId(row, 1);
		String oldInvoice =
			model.getRawValueAtId(row, 2);
		String chargeType =
			model.getRawValueAtId(row, 6);
		String type = model.getRawValueAtId(row, 12);
		String desc = assembleDescription(row);
		String chargeLoc =
			model.getRawValueAtId(row, 7);
		String terminal =
			model.getRawValueAtId(row, 9);
		String assessedDate =
			model.getRawValueAtId(row, 0);
		String paidDate = "0";
		String amountPaidNow =
			model.getRawValueAtId(row, 15);
		String itemCharge =
			model.getRawValueAtId(row, 3);
		String billingFee =
			model.getRawValueAtId(row, 5);
		String lastPaidAmt = "0";
		String initials =
			model.getRawValueAtId(row, 11);
		String campus = model.getRawValueAtId(row, 17);
		double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
		String processingFee;
		if (salesTaxRate == 0D)
			processingFee =
				model.getRawValueAtId(row, 4);
		else
			processingFee =
				model.getRawValueAtId(row, 4);
		// Chooses which charge slot receives the paid amount: the first of item charge, processing
		// fee and billing fee that is non-empty and not zero gets it and the other two become "0";
		// if all three are zero or empty, the item charge gets it. E.g. item "0", processing
		// "150", billing "0" and paid "150" send "0", "150", "0". Any non-integer text in these
		// fields throws NumberFormatException.
		if (itemCharge.length() != 0 && Integer.parseInt(itemCharge) != 0)
		{
			itemCharge = amountPaidNow;
			processingFee = "0";
			billingFee = "0";
		} else if (processingFee.length() != 0 &&
			Integer.parseInt(processingFee) != 0)
		{
			itemCharge = "0";
			processingFee = amountPaidNow;
			billingFee = "0";
		} else if (billingFee.length() != 0 &&
			Integer.parseInt(billingFee) != 0)
		{
			itemCharge = "0";
			processingFee = "0";
			billingFee = amountPaidNow;
		} else
		{
			itemCharge = amountPaidNow;
			processingFee = "0";
			billingFee = "0";
		}
		// The local row is deleted only after this call returns; if it throws, the flag, the
		// database row and the model stay as they were.
		milcircmainpanel.m_Protocol.reinstateFine(patronNum,
			oldInvoice, chargeType, type, desc,
			chargeLoc, itemCharge, processingFee,
			billingFee, campus);
		m_bFineReinstated = true;
		// Deleting from the model shifts later rows up, so any row index held elsewhere may now
		// point to a different payment.
		deleteFromFinespaid(sqlID, row);
		m_PatronLabel.setText(getPatronPaymentLabel(getTotalAmountPaid(model)));
	}

	/**
	 * Prints on the receipt printer the detail last built by loadDetailFields; returns at once if
	 * no detail has been built into DetailLabs.
	 */
	private void printDetailFine()
	{
		if (DetailLabs.isEmpty())
			return;
		// For a local printer, the user selects a printer first (returning false cancels the
		// print), and the choice is saved as the current printer for its logical type.
		milprinter defaultPrinter = milprinter.getReceiptPrinter();
		if (defaultPrinter.isLocalPrinter())
		{
			if (!defaultPrinter.getPrinter().select(defaultPrinter,
				null, true))
			{
				return;
			}
			PrinterPrefs.saveCurrentPrinter(defaultPrinter.
				getLocalPrinter().getLogicalType(),
				defaultPrinter.getLocalPrinter());
		}

		boolean bFortyColumnPrinting = defaultPrinter.isFortyColumnPrinting();
		// One extra, empty row is allocated past the last label and stays empty.
		Vector vPrint[] = new Vector[DetailLabs.size() + 1];
		for (int i = 0; i < DetailLabs.size() + 1; i++)
			vPrint[i] = new Vector();

		int len = DetailLabs.size();
		// Forty-column output puts the upper-cased label and its value in one cell; wider output
		// uses two cells, label then value.
		if (bFortyColumnPrinting)
		{
			for (int i = 0; i < len; i++)
			{
				String label = (String) DetailLabs.elementAt(i);
				String data = (String) DetailData.elementAt(i);
				vPrint[i].addElement(label.
						toUpperCase() + " " + data);
			}

		} else
		{
			for (int i = 0; i < len; i++)
			{
				vPrint[i].addElement(DetailLabs.elementAt(i));
				vPrint[i].addElement(DetailData.elementAt(i));
			}

		}
		// The forty-column title spreads heading, patron name and a blank line over three lines;
		// the wide title is a single formatted line.
		Vector vTitle;
		if (bFortyColumnPrinting)
		{
			vTitle = new Vector(3);
			vTitle.addElement(m_String.getString("Payments made by"));
			vTitle.addElement(PatronRecord.getName(m_PatronRec.getRecordID()));
			vTitle.addElement("");
		} else
		{
			vTitle = new Vector(2);
			vTitle.addElement(m_String.format("Payments made by %0", 
				new Object[] { PatronRecord.getName(m_PatronRec.getRecordID()) }) );
		}
		// The printer's parent is pointed at the detail dialog for the print and then restored, so
		// later prints from elsewhere keep their own parent.
		Component savedParent = defaultPrinter.getParent();
		defaultPrinter.setParent(m_DetailDlg);
		PrintDoc doc = new PrintDoc(new SimplePrintable(vTitle, vPrint));
		doc.setPageNumbering(false);
		defaultPrinter.print(doc, false);
		defaultPrinter.setParent(savedParent);
	}

	/**
	 * Builds the detail dialog's button row; the Reinstate button exists only when the eo flag for
	 * reinstating fines is set, which is why the grid has 3 or 2 cells.
	 */
	private JPanel loadDetailToolbar()
	{
		JButton detailQuit;
		JButton detailPrint;
		JPanel p = new JPanel();
		JPanel buttonPanel;
		if (eo.getEOBoolean("reinstate_fines", false))
		{
			GridLayout gl = new GridLayout(1, 3);
			gl.setHgap(5);
			buttonPanel = new JPanel(gl);
			m_ReinstateBtn = computil.getJButton("&Reinstate Fine");
			m_ReinstateBtn.addActionListener(this);
			m_ReinstateBtn.setActionCommand(DETAIL_REINSTATE_ACTION);
			// Reinstate starts enabled only when the main View Item button is enabled and the
			// patron record is locked.
			m_ReinstateBtn.setEnabled(m_ViewItemBtn.isEnabled()
				&& m_PatronRec.isLocked());
			buttonPanel.add(m_ReinstateBtn);
		} else
		{
			GridLayout gl = new GridLayout(1, 2);
			gl.setHgap(5);
			buttonPanel = new JPanel(gl);
		}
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
	}

	/**
	 * Opens the item record read-only in a ShowRecord dialog; a null or empty number does nothing,
	 * and a virtual record only gets a message naming m_sUnionName and the number.
	 */
	final void viewItem(String recnum)
	{
		if (recnum == null || recnum.equals(""))
			return;

		// The record number comes from getRecIDAtRow, so it has the "i" prefix and an optional "@"
		// suffix.
		RecordID recID = RecordID.getRecordID(recnum);
		if (recID.isVirtual())
		{
			milmsgbox msgbox = new milmsgbox("Record cannot be viewed");
			msgbox.addMessage(m_String.format("%0 item %1 cannot be viewed",
				 new Object[] { m_sUnionName, recnum }));
			msgbox.showDialog(getTopLevelFrame());
		}
		else
		{
			// The viewer is set up with selection, browsing and editing turned off and opens on
			// the item's edit tab.
			ShowRecord showRecord = new ShowRecord();
			showRecord.setSelectMode(false);
			showRecord.setAllowBrowse(false);
			showRecord.setViewOnly(true, true);
			showRecord.setViewOnlyHolds(true);
			showRecord.setSummaryHideButtons(true);
			showRecord.setPrimaryLinkType(RecordType.ITEM);
			showRecord.getILSModel().setDefaultTab(
				RecordType.ITEM, tabpanel.EDIT_RECORD);
			showRecord.getILSModel().setAllowCreateRectype(
					RecordType.COURSE, false);
			showRecord.getILSModel().enableAutoFire(true);
			// A load error is shown in a message box and the viewer is not opened.
			WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
			RecordStatus status = rec.load();
			if (status.isError())
			{
				milmsgbox errorDlg = new milmsgbox("Error");
				errorDlg.addMessage(status.getMessage());
				errorDlg.showDialog(this);
				return;
			}
			// The record is closed once the viewer dialog returns.
			showRecord.showDialog(this, rec, m_String.getString("View Item"));
			rec.close();
		}
	}

	/**
	 * Shows the detail dialog for one row; a negative row, such as an empty anchor or a point
	 * outside any row, does nothing.
	 */
	private void viewDetail(int row)
	{
		if (row < 0)
			return;
		milcircmainpanel App =
			(milcircmainpanel) getMainPanel();
		iiipanel p = new iiipanel();
		p.setLayout(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		p.add(loadDetailToolbar(), new iiigbc(0, 2, 10, 1));
		JLabel label = new JLabel(getPatronPaymentLabel(null));
		p.add(label, new iiigbc(0, 0));
		p.add(loadDetailFields(row),
			new iiigbc(0, 1, 1, 1, 1D, 1D, 10, 1, new Insets(
			10, 0, 10, 0), 0, 0));
		// A dialog kept from an earlier call just gets the new panel, while one disposed by the
		// Close button is rebuilt here.
		if (m_DetailDlg == null)
		{
			m_DetailDlg = new iiidialog(p, getTopLevelFrame(),
					m_String.getString("Paid Fine Detail"), true);
		}
		else
		{
			m_DetailDlg.setIiipanel(p);
		}
		// Positioned from the main frame's bounds, then resized to fit: a 500x700 preferred panel
		// gives 524 wide and min(750, 550) = 550 high.
		m_DetailDlg.setBounds(App.m_Frame.getBounds());
		Dimension d = p.getPreferredSize();
		m_DetailDlg.setSize(d.width + 24, Math.min(d.height + 50, 550));
		m_DetailDlg.show();
	}

	/**
	 * True only when the table has a selected row inside its current row count.
	 */
	public boolean validRow()
	{
		int selectedRow = m_Table.getSelectedRow();
		return selectedRow >= 0 && selectedRow < m_Table.getRowCount();
	}

	/**
	 * Dispatches the toolbar and detail-dialog commands; View Item is not handled here because its
	 * button uses its own authorizedaction listener.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String sActionCmd = e.getActionCommand();
		if (sActionCmd.equals(PRINT_ACTION)) {
			printTable();
		} else if (sActionCmd.equals(VIEW_FINE_ACTION)) {
			viewDetail(m_Table.getSelectionModel().getAnchorSelectionIndex());
		} else if (sActionCmd.equals(CLOSE_ACTION)) {
			doPanelShutdown();
		} else if (sActionCmd.equals(DETAIL_QUIT_ACTION)) {
			// Disposing and setting the dialog to null makes the next viewDetail create a new one.
			if (m_DetailDlg != null)
            {
                m_DetailDlg.setVisible(false);
                m_DetailDlg.dispose();
                m_DetailDlg = null;
            }
		} else if (sActionCmd.equals(DETAIL_PRINT_ACTION)) {
			printDetailFine();
		} else if (sActionCmd.equals(DETAIL_REINSTATE_ACTION)) {
			// Reinstating is allowed when the current user already holds authorization 314 or when
			// getAuthorization for it, with the detail dialog as owner, returns a non-null result.
			boolean reinstateOK = false;
			user theUser = user.getCurrentUser();
			if (theUser.hasAuthorization(314))
			{
				reinstateOK = true;
			}
			else if (theUser.getAuthorization(314, m_DetailDlg) != null)
			{
				reinstateOK = true;
			}
			if (reinstateOK == true)
			{
				milmsgbox confirmationBox = new milmsgbox("Reinstate Fine",
					milmsgbox.OKORCANCEL_DIALOG);
				// The first option is renamed to "Confirm", so a result of Integer 0 means the
				// user confirmed.
				confirmationBox.changeOptButton("C&onfirm", 0);
				confirmationBox.addMessage(m_String.getString("This fine will be reinstated.  Original fine payment information will be removed."));
				Object retVal = confirmationBox.showDialog(m_DetailDlg);
				// Reinstates the row at the selection anchor, which the detail dialog was opened
				// for when it came from the toolbar.
				if (retVal instanceof Integer && (
					(Integer) retVal).intValue() == 0)
				{
					reinstateFine(m_Table.getSelectionModel().getAnchorSelectionIndex());
				}
			}
			// Once any fine has been reinstated the button stays disabled, even if this request
			// was cancelled.
			if (fineReinstated()) {
				m_ReinstateBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Handles the two popup items; the row comes from the point where the popup was invoked, not
	 * from the selection.
	 */
	public void popupAction(popupevent e)
	{
		Object source = e.getSource();

		if (source == m_PopupMenu) {
			if (e.getID() == VIEW_FINE) {
				viewDetail(m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt()));
				Runnable r = new Runnable() {
					public void run()
					{
						revalidate();
						repaint();
					}
				};
				SwingUtilities.invokeLater(r);
			} else if (e.getID() == VIEW_ITEM) {
				// View Item goes through an authorizedaction with the same function set as the
				// toolbar's View Item listener; calling actionPerformed(null) runs it at once.
				authorizedaction action = new authorizedaction() {
					private Set functions;
					protected Set getAuthorizedFunctions()
					{
						if (functions == null) {
							functions = new HashSet(2);
							functions.add(authfunc.getFunction(101));
							functions.add(authfunc.getFunction(121));
						}
						return functions;
					}
					public void doAction(ActionEvent e)
					{
						viewItem(getRecIDAtPoint(m_PopupMenu.getPointInvokedAt()));
						Runnable r = new Runnable() {
							public void run()
							{
								revalidate();
								repaint();
							}
						};
						SwingUtilities.invokeLater(r);
					}
				};
				// A repaint is queued after the viewer returns so the panel redraws once the
				// dialog is gone.
				action.actionPerformed(null);
			}
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	/**
	 * Sets the popup items before the menu shows: both are disabled without a valid selected row;
	 * otherwise View Fine stays on, and View Item stays on only when the row under the popup point
	 * yields a record number.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		if (validRow() == false)
		{
			m_ViewItemOption.setEnabled(false);
			m_ViewFineOption.setEnabled(false);
			return;
		} else
		{
			m_ViewItemOption.setEnabled(true);
			m_ViewFineOption.setEnabled(true);
			// View Item stays enabled only if the row at the popup point
			// has an item record number.
			String sRecId = 
				getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
			// Index 1 is the first character after the "i" prefix that getRecIDAtRow adds, so this
			// tests that the number starts with a digit.
			if (sRecId != null && sRecId.length() > 0 &&
						Character.isDigit(sRecId.charAt(1)))
				return;
		}
		m_ViewItemOption.setEnabled(false);
	}

	/**
	 * A double-click opens the detail for the selected row; the listener is also on the table
	 * header, so a double-click there opens the selected row as well.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() > 1)
		{
			viewDetail(m_Table.getSelectedRow());
		}
	}

	/**
	 * Only the table's own presses count; a right-button press selects the row under the pointer
	 * so validRow and the popup see that row.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() != m_Table) {
			return;
		}
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			int row = m_Table.rowAtPoint(e.getPoint());
			if (row > -1) {
				m_Table.setRowSelectionInterval(row, row);
			}
		}
	}

	public void mouseEntered(MouseEvent mouseevent)
	{
	}

	public void mouseExited(MouseEvent mouseevent)
	{
	}

	public void mouseReleased(MouseEvent mouseevent)
	{
	}

	/**
	 * Creates the fines dialog once with closing set to do nothing, so the window close goes
	 * through windowClosing and doPanelShutdown; each call re-adds this panel and forces a 600x300
	 * size after pack.
	 */
	public void showDialog(Frame parent, String sTitle, boolean bIsModal)
	{
		if (m_FinesDialog == null)
		{
			m_FinesDialog = new iiidialog(parent, sTitle, bIsModal);
			m_FinesDialog.setDefaultCloseOperation(
				WindowConstants.DO_NOTHING_ON_CLOSE);
			m_FinesDialog.addWindowListener(this);
		}
		System.out.println("-------showing dialog");
		m_FinesDialog.setIiipanel(this);
		m_FinesDialog.pack();
		m_FinesDialog.setSize(600, 300);
		m_FinesDialog.setVisible(true);
	}

	/**
	 * Hides, empties, unregisters and disposes the fines dialog; it expects showDialog to have
	 * created the dialog first.
	 */
	private void doPanelShutdown()
	{
		m_FinesDialog.setVisible(false);
		m_FinesDialog.removeIiiPanel();
		m_FinesDialog.removeWindowListener(this);
		m_FinesDialog.dispose();
		m_FinesDialog = null;
	}

	/**
	 * Removes this panel from the popup, table and button listener lists and disposes any loading
	 * box before the component is detached, so none of them still refer to it.
	 */
	public void removeNotify()
	{
		if (m_PopupMenu != null) {
			m_PopupMenu.removePopupListener(this);
			m_PopupMenu.removePopupMenuListener(this);
		}

		if (m_Table != null) {
			m_Table.removeMouseListener(this);
		}

		if (m_PrintBtn != null) {
			m_PrintBtn.removeActionListener(this);
		}

		if (m_CloseBtn != null) {
			m_CloseBtn.removeActionListener(this);
		}
		if (m_Dialog != null)
		{
			m_Dialog.disposeDialog();
		}
		removeAllListeners();
		removeAll();
		super.removeNotify();
	}

	/**
	 * Window closing is routed to the same shutdown as the Close button, because the dialog's
	 * default close action is disabled.
	 */
	public void windowClosing(WindowEvent windowevent)
	{
		doPanelShutdown();
	}

	public void windowClosed(WindowEvent windowevent)
	{
	}

	public void windowActivated(WindowEvent windowevent)
	{
	}

	public void windowDeactivated(WindowEvent windowevent)
	{
	}

	public void windowDeiconified(WindowEvent windowevent)
	{
	}

	public void windowIconified(WindowEvent windowevent)
	{
	}

	public void windowOpened(WindowEvent windowevent)
	{
	}
	/**
	 * Prints the whole table on the receipt printer, titled with the patron name taken from
	 * milcircstates.m_Patron.
	 */
	public void printTable()
	{
		fineshistorymodel model =
			(fineshistorymodel) m_Table.getModel();
		Vector vTitleVector = new Vector();
		String sName = milcircstates.m_Patron.getName();
		vTitleVector.addElement(m_String.getString("Summary of Paid Fines"));
		vTitleVector.addElement(m_String.getString("Patron") + ": " + sName);
		int nNumRows = model.getRowCount();

		// Same printer selection as in printDetailFine: cancelling selection on a local printer
		// ends the print without output.
		milprinter defaultPrinter = milprinter.getReceiptPrinter();
		if (defaultPrinter.isLocalPrinter())
		{
			if (!defaultPrinter.getPrinter().select(defaultPrinter,
				null, true))
			{
				return;
			}
			PrinterPrefs.saveCurrentPrinter(defaultPrinter.
				getLocalPrinter().getLogicalType(),
				defaultPrinter.getLocalPrinter());
		}
		Vector vaData[];
		// Forty-column output gives each row one cell per value, shaped "COLUMN NAME: value",
		// taking the column name by position in the row values.
		if (defaultPrinter.isFortyColumnPrinting())
		{
			vaData = new Vector[nNumRows];
			Vector row;
			Vector newRow;
			for (int i = 0; i < nNumRows; i++)
			{
				row = model.getRowValues(i);
				int len = row.size();
				newRow = new Vector(len);
				for (int j = 0; j < len; j++)
				{
					String label;
					String data;
					label = model.getColumnName(j).toUpperCase();
					data = (String) row.elementAt(j);
					newRow.addElement(label + ": " + data);
					vaData[i] = newRow;
				}

			}

		} else
		{
			// Wide output puts a header row of column names at index 0, so every data row is
			// shifted down by one.
			vaData = new Vector[nNumRows + 1];
			vaData[0] = new Vector();
			int nNumCols = model.getColumnCount();
			for (int j = 0; j < nNumCols; j++)
			{
				vaData[0].addElement(model.getColumnName(j));
			}
			for (int i = 0; i < nNumRows; i++)
			{
				vaData[i + 1] = model.getRowValues(i);
			}

		}
		Component savedParent = defaultPrinter.getParent();
		defaultPrinter.setParent(this);
		PrintDoc doc = new PrintDoc(new SimplePrintable(vTitleVector, vaData));
		doc.setPageNumbering(false);
		defaultPrinter.print(doc, false);
		defaultPrinter.setParent(savedParent);
	}
}
