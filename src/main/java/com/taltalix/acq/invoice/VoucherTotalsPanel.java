/*
 * Shows one vendor's voucher totals in a table, inside a card layout that switches between the
 * table card and a "no totals" message card. Callers pass record numbers through set() and must
 * call pack() before the first load(), because load() reads the vectors pack() creates. load()
 * skips a reload when the requested numbers match the last loaded set; otherwise it hands them to
 * the table model, whose LOADED or EMPTY event later picks the card and updates the View and Print
 * actions. The search field finds a row by invoice number, and a double click or Enter on a row
 * opens that invoice in a reused non-modal dialog.
 */
package com.taltalix.acq.invoice;

import com.taltalix.BasicTable;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiicardlayout;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milpayevent;
import com.taltalix.milpaylistener;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class VoucherTotalsPanel extends iiipanel
{
	private static final boolean DEBUG = false;
	/**
	 * Card names: addComponents registers the table card and the message card under these, and
	 * selectCard shows one of them.
	 */
	private static final String TOTALS_TABLE =
		"__totalstable__";
	private static final String EMPTY_PANEL =
		"__nototalspanel__";
	/**
	 * Column type that selectRow searches, so the search field matches invoice numbers.
	 */
	private static final String SEARCH_COLUMN_TYPE =
										VoucherTotalsTableModel.INVNUM_COLTYPE;
	/**
	 * Display name of the column the table is sorted by once the model reports LOADED.
	 */
	private static final String DEFAULT_SORT_COLUMN = VoucherTotalsTableModel.VOUCHER_COLUMN_NAME;
	/**
	 * Static and shared by all panels: each constructor call replaces the date format, and the
	 * Calendar cell renderer reads m_Datefmt.
	 */
	private static envvariables envvars;
	private static String m_Datefmt;

	private VoucherTotalsTable m_Table;
	private VoucherTotalsTableModel m_Model;
	private Invoice m_Invoice;
	private InvoiceWorkspace m_InvoiceWorkspace;
	private iiidialog m_InvoiceDialog;
	private iiiactionmanager m_ActionMgr;
	private milprinter m_Printer;
	private iiiaction m_ViewAction;
	private iiiaction m_PrintAction;
	private iiipanel m_BlankPanel;
	private milstring m_i18n;
	private JTextField m_SearchFld;
	/**
	 * Record numbers requested through set() that have not yet gone to the model; m_Loaded holds
	 * the set last sent, which load() compares against.
	 */
	private Vector m_NotLoaded;
	private Vector m_Loaded;
	/**
	 * Index of the invoice record column, found on first use by viewInvoice and kept in a static;
	 * -1 means not looked up yet or not found.
	 */
	private static int m_InvRecCol = -1;

	public VoucherTotalsPanel()
	{
		super();
		// The card layout lets addComponents stack the table and the message and show one at a
		// time.
		setLayout(new iiicardlayout());
		setBorder(BorderFactory.createEtchedBorder());
		m_Printer = milprinter.getStandardPrinter();
		m_i18n = milstring.getInstance();
		envvars = new envvariables();
		m_Datefmt = envvars.getDateFmt();
		// A missing format becomes an empty string, so the renderer never gets null.
		if (m_Datefmt == null)
		{
			m_Datefmt = "";
		}
	}

	/**
	 * Creates both record-number vectors. It must run before load(), which reads their sizes, and
	 * calling it again forgets what was loaded, so the next load() fetches again.
	 */
	public void pack()
	{
		m_NotLoaded = new Vector();
		m_Loaded = new Vector();
	}

	/**
	 * Registers View under Tools and Print under the File menu, then sets their enabled state from
	 * the current rows and selection. With a null manager no actions are created, and
	 * removeActions later does nothing.
	 */
	public void setupActions(iiiactionmanager actionManager)
	{
		debug(">>> VTP: setupActions");
		m_ActionMgr = actionManager;
		if (m_ActionMgr != null)
		{
			addViewAction();
			addPrintAction();
			setActionState();
		}
	}

	public void removeActions()
	{
		debug(">>> VTP: removeActions");
		if (m_ActionMgr != null)
		{
			// Removes the actions by the names they were created with.
			m_ActionMgr.remove("ViewInvoice");
			m_ActionMgr.remove("PrintTable");
		}
	}

	/**
	 * Wraps one record number in a one-element vector; a null number leaves the pending set
	 * unchanged.
	 */
	public void set(String recnum)
	{
		if (recnum == null)
		{
			return;
		}
		Vector list = new Vector(1);
		list.add(recnum);
		set(list);
	}

	public void set(Vector recnums)
	{
		// Copies the vector, so later changes made by the caller don't alter the pending set. This
		// replaces any numbers set before, and nothing is fetched until load() runs.
		m_NotLoaded = (Vector)recnums.clone();
	}

	private void selectCard(String cardname)
	{
		// The cast relies on the card layout set in the constructor.
		iiicardlayout layout = (iiicardlayout)getLayout();
		layout.show(this, cardname);
	}

	/**
	 * Runs when the Search button is pressed, including through Enter in the search field.
	 */
	public void selectRow()
	{
		// Get the text typed into the search field
		String srchtxt = m_SearchFld.getText();

		// Find a row with a display string that matches the search text
		// returns -1 if it does not find it
		int row = m_Model.findRow(SEARCH_COLUMN_TYPE, srchtxt);

		if (row != -1)
		{
			// Found a match.  make the row visible and select it.
			m_Table.makeRowVisible(row);
			// Using the same start and end selects just that one row.
			m_Table.setRowSelectionInterval(row, row);

			// Put the focus on the table
			m_Table.requestFocus();

			// Tell the user we found the search string
			String status = m_i18n.getString("Search complete.");
			setStatusBarText(status);

		} else {

			// Didn't find the search string. Display the not found message
			String status = m_i18n.getString("Not found");
			setStatusBarText(status);
		}
	}

	/**
	 * Builds the components on the first call. The pending and loaded sets count as equal when
	 * they have the same size and every loaded number appears among the pending ones. For example,
	 * loaded [a, b] and pending [b, a] match, so the table is only repainted. Any difference
	 * clears the table and starts an asynchronous load in the model.
	 */
	public void load()
	{
		if (m_Table == null || m_Model == null)
		{
			addComponents();
		}
		// Resets the search text and the status on both paths.
		m_SearchFld.setText("");
		setStatusBarText(null);
		boolean loaded = true;
		if (m_Loaded.size() == m_NotLoaded.size())
		{
			Iterator loadedIter = m_Loaded.iterator();
			while (loadedIter.hasNext() && loaded)
			{
				boolean found = false;
				String rec = (String)loadedIter.next();
				Iterator notLoadedIter = m_NotLoaded.iterator();
				while (notLoadedIter.hasNext() && !found)
				{
					String loadedRec = (String)notLoadedIter.next();
					if (loadedRec.equals(rec))
					{
						found = true;
					}
				}
				if (!found)
				{
					loaded = false;
				}
			}
		} else {
			loaded = false;
		}
		// Same set as last time: keep the current rows.
		if (loaded)
		{
			m_Table.repaint();
			unbusyCursor();
			return;
		}
		m_Table.clearTable();
		// The busy cursor stays until the model listener calls unbusyCursor on LOADED or EMPTY.
		busyCursor();
		setStatusBarText(m_i18n.getString("Loading.."));
		debug(">>>> VTP: loading: " + m_NotLoaded);
		// The model gets its own copy because m_NotLoaded is cleared just below while the model's
		// background thread still reads the vector.
		m_Model.load((Vector)m_NotLoaded.clone());
		// Remembers what was requested, so a later load() with the same numbers skips the fetch.
		m_Loaded = (Vector)m_NotLoaded.clone();
		m_NotLoaded.clear();
		m_Table.repaint();
	}

	/**
	 * Print needs at least one row, and View also needs a selected row. Without a model, both
	 * actions are disabled.
	 */
	private void setActionState()
	{
		if (m_Model != null && m_Model.getRowCount() > 0)
		{
			m_PrintAction.setEnabled(true);
			if (m_Table.getSelectedRow() != -1)
			{
				m_ViewAction.setEnabled(true);
			}
			else
			{
				m_ViewAction.setEnabled(false);
			}
		}
		else
		{
			m_PrintAction.setEnabled(false);
			m_ViewAction.setEnabled(false);
		}
	}

	/**
	 * Clears every tray and shows the message in the results tray; null clears it. Does nothing
	 * when no status bar is found for this panel.
	 */
	private void setStatusBarText(String msg)
	{
		statusbar sbar = statusbar.getStatusBar(this);
		if (msg == null)
		{
			msg = "";
		}
		if (sbar != null)
		{
			sbar.clearAll();
            sbar.setStateTray(null);
            sbar.setMessageTray("");
            sbar.setResultsTray(msg);
		}
	}

	private void addViewAction()
	{
		m_ViewAction = new iiiaction(
				"ViewInvoice"
				,"&View"
				,"View"
				,"View Invoice"
				,"view_record.png"
			)
		{
			public void actionPerformed(ActionEvent e)
			{
				viewInvoice();
			}
		};
		// Starts disabled; setActionState enables it once rows and a selection exist. Ctrl+V
		// triggers it.
		m_ViewAction.setEnabled(false);
		m_ViewAction.putValue(
				Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		m_ActionMgr.add("&Tools", m_ViewAction, true);
	}

	private void addPrintAction()
	{
		m_PrintAction = new iiiaction(
					"PrintTable"
					,"&Print"
					,"Print"
					,"Print Voucher Totals"
					,"print.png"
			)
		{
			public void actionPerformed(ActionEvent e)
			{
				// Prints the table as it is currently shown.
				PrintDoc doc = new PrintDoc(m_Table);
				m_Printer.print(doc);
			}
		};
		m_PrintAction.setEnabled(false);
		m_PrintAction.putValue(
				Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
		m_ActionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
	}

	/**
	 * Creates the model, the table, the model listener, the search toolbar and both cards, then
	 * shows the table card.
	 */
	private void addComponents()
	{
		m_Model = new VoucherTotalsTableModel();
		m_Table = new VoucherTotalsTable(m_Model);
		m_Model.addListener
					(new VoucherTotalsTableModel.Listener()
						{
							public void totalsEvent(VoucherTotalsTableModel.Event e)
							{
								// On LOADED, the table card is shown, the first row is selected
								// and the actions are updated before the model is sorted by the
								// voucher column.
								if (e.event() == VoucherTotalsTableModel.Event.LOADED)
								{
									debug(">>> VTP: model.LOADED event");
									selectCard(TOTALS_TABLE);
									m_Table.setRowSelectionInterval(0,0);
									setActionState();
									setStatusBarText(m_i18n.getString("Totals loaded"));
									unbusyCursor();
									m_SearchFld.requestFocus();
									int col = m_Model.findColumnIndex(DEFAULT_SORT_COLUMN);
									m_Model.sortModel(col,false);
								}
								else
								{
									// Any other event, EMPTY included, shows the message card,
									// clears the status and recomputes the actions from the
									// model's rows.
									debug(">>> VTP: model.EMPTY event");
									selectCard(EMPTY_PANEL);
                                    setStatusBarText(null);
									setActionState();
									unbusyCursor();
								}
							}
						}
					);

		// One listener handles both the double click and Enter on the table.
		RowSelectionListener selectionListener = new RowSelectionListener();
		m_Table.addKeyListener(selectionListener);
		m_Table.addMouseListener(selectionListener);

		JScrollPane scrollPane = new JScrollPane
										(m_Table
										,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
										,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
										);
		iiipanel toolbarPanel = new iiipanel();
		m_SearchFld = new SierraJTextField(19);
		final JButton button =
							computil.getJButton("&Search");
		m_SearchFld.addKeyListener(new KeyAdapter()
										{
											public void keyReleased(KeyEvent e)
											{
												// Enter in the search field acts like pressing
												// Search; consuming the event keeps it from reaching
												// other handlers.
												if (e.getKeyCode() == KeyEvent.VK_ENTER)
												{
													e.consume();
													button.doClick();
												}
											}
										});
		m_SearchFld.addFocusListener(new FocusAdapter()
										{
											public void focusGained(FocusEvent e)
											{
												// Selecting the whole text on focus lets the next
												// typed number replace the old search.
												if (e.getSource() == m_SearchFld)
												{
													m_SearchFld.selectAll();
												}
											}
										});
		button.addActionListener(new ActionListener()
										{
											public void actionPerformed(ActionEvent e)
											{
												selectRow();
											}
										});
		toolbarPanel.add(computil.getJLabelFor("Find &Invoice Number", m_SearchFld));
		toolbarPanel.add(m_SearchFld);
		toolbarPanel.add(button);

		iiipanel containerPanel = new iiipanel(new BorderLayout());
		containerPanel.add(toolbarPanel,BorderLayout.NORTH);
		containerPanel.add(scrollPane,BorderLayout.CENTER);


		JLabel label = computil.getJLabel("No voucher totals available for this vendor");
		iiipanel labelPanel = new iiipanel(new FlowLayout(FlowLayout.CENTER));
		labelPanel.add(label);

		// Fills the cell with 60-pixel insets on each side and 120 pixels of extra internal
		// padding each way, so the message sits centered with space around it.
		GridBagConstraints gbc =
				new GridBagConstraints
								(
								 0			// col
								,0			// row
								,1			// cols
								,1			// rows
								,1.0		// weightx
								,0.0		// weighty
                                ,GridBagConstraints.CENTER				// anchor
								,GridBagConstraints.BOTH	// fill
								,new Insets(60, 60, 60, 60)		// insets
								,120		// ipadx
								,120		// ipady
								);
		iiipanel errorPanel = new iiipanel(new GridBagLayout());
		errorPanel.add(labelPanel, gbc);

		// These card names must match the ones passed to selectCard.
		add(TOTALS_TABLE, containerPanel);
		add(EMPTY_PANEL, errorPanel);

		selectCard(TOTALS_TABLE);
	}

	/**
	 * Allows whole-row selection only, keeps the column order fixed, and formats Calendar cells
	 * with the shared date format.
	 */
	private class VoucherTotalsTable extends miltable
	{
		public VoucherTotalsTable(VoucherTotalsTableModel model)
		{
			super(model);
			setCellSelectionEnabled(false);
			setColumnSelectionAllowed(false);
			setRowSelectionAllowed(true);
			setAutoResizeMode(miltable.AUTO_RESIZE_ALL_COLUMNS);
			getTableHeader().setReorderingAllowed(false);

            setDefaultRenderer(Calendar.class,
                new BasicTable.ToolTipCellRenderer()
                {
                    public void setValue(Object value)
                    {
                        // Values that are null or not a Calendar show as empty text.
                        if (value != null && value instanceof Calendar)
                        {
                            MilDenseTimestamp mdt =
                                    new MilDenseTimestamp((Calendar)value);
                            setText(mdt.toIIIFormat(m_Datefmt, false));
                        }
                        else
                        {
                            setText("");
                        }
                    }
                }
            );

			// Single selection, so getSelectedRow gives the only selected row.
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	}

	private class RowSelectionListener extends MouseAdapter
												implements KeyListener
	{
		public void mousePressed(MouseEvent e)
		{
			// The click count grows with presses in quick succession, so the second press of a
			// double click opens the invoice, and so would a third.
			if (e.getClickCount() >= 2)
			{
				viewInvoice();
			}
		}
		// The enter key opens the selected invoice on release
		public void keyPressed(KeyEvent e){}
		public void keyTyped(KeyEvent e){}
		public void keyReleased(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				e.consume();
				// With no selection this passes -1, which viewInvoice(int) ignores.
				viewInvoice(m_Table.getSelectedRow());
			}
		}
	}

	private static void debug(String msg)
	{
		if (DEBUG)
		{
			System.err.println(msg);
		}
	}

	/**
	 * Sets both actions to the same state regardless of rows or selection; does nothing before
	 * setupActions creates them.
	 */
	private void updateState(boolean enabled)
	{
		if(m_ViewAction!=null && m_PrintAction != null)
		{
			m_ViewAction.setEnabled(enabled);
			m_PrintAction.setEnabled(enabled);
		}
	}

	/**
	 * The dialog is created once around the shared workspace, and closing its window asks the
	 * workspace to quit. Later calls only change the title.
	 */
	private void createInvoiceDialog(String sTitle)
	{
		if (m_InvoiceDialog != null)
		{
			// Reuse the existing dialog; only its title changes.
			m_InvoiceDialog.setTitle(sTitle);
			return;
		}
		m_InvoiceDialog = new iiidialog(getTopLevelFrame(), sTitle,false);
		m_InvoiceDialog.setWorkPanel(m_InvoiceWorkspace);
		m_InvoiceDialog.addWindowListener(
				new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						m_InvoiceWorkspace.doQuit(true);
					}
				});
		m_InvoiceDialog.setSize(700,700);
	}

	/**
	 * Hides the dialog rather than disposing of it, so createInvoiceDialog can show it again.
	 */
	private void shutdownMPOP()
	{
		if (m_InvoiceDialog != null && m_InvoiceWorkspace != null)
		{
			m_InvoiceDialog.setVisible(false);
		}
	}

	private void viewInvoice()
	{
		// Does nothing when no row is selected, which gives -1.
		int row = m_Table.getSelectedRow();
		if (row > -1)
		{
			viewInvoice(row);
		}
	}

	// This is also fired for the enter key in the table.  param row = selected row
	private void viewInvoice(int row)
	{
		if (m_Model == null || row < 0)
		{
			return;
		}
		if (m_InvRecCol == -1)
		{
			m_InvRecCol = m_Model.findColumn(VoucherTotalsTableModel.INVREC_COLTYPE);
		}
		if (m_InvRecCol == -1)
		{
			debug(">>> VTP: Could not find column in model");
			return;
		}
		// An invoice already open in the workspace must quit first; if doQuit returns false, the
		// current invoice stays and the new one is not opened.
		if(m_InvoiceWorkspace != null
		   && m_InvoiceWorkspace.doQuit(true) == false)
		{
			return;
		}
		String recnum = (String)m_Model.getValueAt(row, m_InvRecCol);
		// Adds a leading 'n' when the record number lacks one: "123" becomes "n123", while "n123"
		// is kept as it is.
		if (recnum.charAt(0) != 'n')
		{
			recnum = ('n' + recnum);
		}
		debug(">>> VTP: loading invoice: " + recnum);
		m_Invoice = InvoiceUtil.loadInvoice(this, recnum);

		// When the invoice cannot be loaded, the dialog is not opened.
		if (m_Invoice == null)
		{
			return;
		}
		// The workspace and its close listener are created once. On close, the listener hides the
		// dialog, closes the invoice and returns focus to the table.
		if (m_InvoiceWorkspace == null)
		{
			m_InvoiceWorkspace = new InvoiceWorkspace();
			m_InvoiceWorkspace.addMilPayListener
								(new milpaylistener()
									{
										public void milpayAction(milpayevent e)
										{
											if (e.getID() == milpayevent.CLOSE_INVOICE)
											{
												shutdownMPOP();
												m_Invoice.close();
												m_Invoice = null;
												m_Table.repaint();
												m_Table.requestFocus();
											}
										}
									}
								);
		}
		createInvoiceDialog(m_i18n.getString("Invoice") + " " + recnum);
		// The workspace is reset and given the invoice before the dialog is shown.
		m_InvoiceWorkspace.startPanel();
		m_InvoiceWorkspace.editInvoice(m_Invoice);

		m_InvoiceWorkspace.hideBibPanel();
		m_InvoiceDialog.show();
		m_InvoiceWorkspace.requestFocus();
		m_InvoiceWorkspace.repaint();
	}
}
