package com.taltalix;

import com.google.common.base.Strings;
import com.taltalix.circ.holdscancelled.HoldsCancelLogPanel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;

public class milholdspanel extends milcirctablepanel
	implements enableable, ActionListener, ListSelectionListener, scriptable {

	public static milstring m_String = milstring.getInstance();
    protected static milcircprotocol m_Protocol = new milcircprotocol();
	public static final String ACTN_VIEW_HOLD = "ViewHold";

	private static final String PICKUP = "pickup";
	private static final String HIDDENDATENNB = "_datennb";
	private static final String HIDDENDATENNA = "_datenna";
	private static final String HIDDENDATEPU = "_datedpu";
	private static final String HIDDENLIMLOC = "_limloc";
	private static final String HIDDENHOLDNOTE = "_holdnote";
	private static final String HIDDENPATRON = "_patron";
	private static final String HIDDENDATEPLACED = "_dateplaced";
	private static final String HIDDENPICKUP = "_pickup";
	private static final String HIDDENCANCELABLE = "_cancelable";
	private static final String CALENDAR1 = "calendar1";
	private static final String ERROR = "ERROR";
	public static final String HOLD_PLACED = m_String.getString("Hold Placed");

	private static final int HOLD_THRESHOLD_PROGRESS = 100;
	JButton m_AddHold;

	JButton m_Cancel;
	JButton m_Modify;

	JButton m_ViewCancelledHolds;
	private JComboBox m_cxLimit;
	private boolean m_bLimitPickup; // limit to holds ready for pickup

	// Popup Support
	private iiimenuitem m_ModifyHold = null;
	private iiimenuitem m_ViewHolds = null;
    private ViewHoldAction m_ViewHoldActn; // used for single selection

	private int m_nHoldCnt;
	private int m_nPickupCnt;
	private int m_nINNReachHoldCnt = 0;
	private Hashtable m_htData;
	/**
	 * Read once per panel. When it is true, m_AddHold, m_Modify and the popup hold items are never
	 * created, so every use of them must be guarded.
	 */
	private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	public milholdspanel() {
		super();

		m_sPanelName = "HoldsPanel";

		setTableType(m_String.getString("Holds"));

		// internal listener used to update the status bar
		m_Table.getSelectionModel().addListSelectionListener(this);

		// in the DCB interface, there is no "Add Holds" button
		// so we should not create it
		if (!m_bIsDCB) {
			m_AddHold = computil.getJButton("A&dd Holds", 1.7);
		}

		ActionListener listener = new authorizedaction() {
			private Set functions;

			// Built on the first request and reused for later clicks.
			protected Set getAuthorizedFunctions() {
				if (functions == null) {
					functions = new HashSet(2);
					functions.add(authfunc.getFunction(101));
					functions.add(authfunc.getFunction(121));
				}
				return functions;
			}
			public void doAction(ActionEvent e) {
				doAddHolds();
			}
		};

		// there is no "Add Holds" button in the DCB interface
		if (!m_bIsDCB) {
			m_AddHold.addActionListener(listener);
			m_AddHold.setEnabled(false);
		}

		String sCancel = m_bIsDCB ? "&Cancel Requests" : "&Cancel Holds";
		m_Cancel = computil.getJButton(sCancel, 1.7);
		m_Cancel.addActionListener(this);
		m_Cancel.setEnabled(false);

		// we don't want a "Modify Holds" button in the DCB interface
		if (!m_bIsDCB) {
			m_Modify = computil.getJButton("&Modify Holds", 1.7);
			m_Modify.addActionListener(this);
			m_Modify.setEnabled(false);
		}

		// the "View Cancelled Holds" button is only wired up outside the DCB interface
		m_ViewCancelledHolds = computil.getJButton("V&iew Cancelled Holds", 1.7);
		ActionListener CancelListener = new authorizedaction() {
			private Set functions;

			protected Set getAuthorizedFunctions() {
				if (functions == null) {
					functions = new HashSet(1);
					functions.add(authfunc.getFunction(316));
				}
				return functions;
			}
			public void doAction(ActionEvent e) {
				doViewCancelledHolds();
			}
		};
		if (!m_bIsDCB) {
			m_ViewCancelledHolds.addActionListener(CancelListener);
			m_ViewCancelledHolds.setEnabled(false);
		}

		/* combobox choices (all or pickup) */
		m_cxLimit = new SierraJComboBox();
		// Order matters: actionPerformed and clearTable treat index 0 as all holds and index 1 as
		// ready for pickup.
		m_cxLimit.addItem(m_String.getString("All"));
		m_cxLimit.addItem(m_String.getString("Ready for pickup"));
		m_cxLimit.addActionListener(this);

		setCarePatronViewOnly(true);

		miltablemodel tm = (miltablemodel)m_Table.getModel();
		tm.setColumnTypeWeight("checkbox", 0.05f);
		tm.setColumnTypeWeight("index", 0.05f);
		tm.setColumnTypeWeight("barcode", 0.16f);
		tm.setColumnTypeWeight("callno", 0.12f);
		tm.setColumnTypeWeight("location", 0.07f);
		tm.setColumnTypeWeight("title", 0.25f);
		tm.setColumnTypeWeight("pickup", 0.07f);
		tm.setColumnTypeWeight("calendar", 0.15f);
		tm.setColumnTypeWeight("status", 0.10f);
	}

	/**
	 * Loads the holds and updates the status bar when the panel is entered.
	 *
	 * @return true if the component is ready to be used.
	 *
	 */
	public boolean enter() {
		boolean ok = super.enter();
		if (ok) {
			loadTable();
			putHoldInfoInStatusBar();
		}
		return ok;
	}

	/**
	 * Clears the selection and the status bar when the panel is left.
	 *
	 * @return true if the component is willing to be shut down.
	 *
	 */
	public boolean exit() {
		boolean ok = super.exit();
		if (ok) {
			m_Table.clearSelection();
			statusbar.getStatusBar(this).setMessageTray(null);
		}

		// The View Hold action forgets its record and is disabled on leaving, so it cannot open a
		// record from the previous patron.
		if (m_ViewHoldActn != null) {
		    m_ViewHoldActn.im_sRecnum = null;
		    m_ViewHoldActn.setEnabled(false);
		}

		return ok;
	}

	/**
	 * Sets patron to work with.
	 *
	 * @param patronRec
	 *
	 */
	public void setPatronRec(PatronRecord patronRec) {
		super.setPatronRec(patronRec);
		// Clearing the patron drops the View Hold record in the same way as exit.
		if (patronRec == null && m_ViewHoldActn != null) {
		    m_ViewHoldActn.im_sRecnum = null;
		    m_ViewHoldActn.setEnabled(false);
		}
	}

	public void setupActions(iiiactionmanager actionMgr) {
	    super.setupActions(actionMgr);
        // The action is created once and reused across setupActions calls, then synced with the
        // current row.
        if (m_ViewHoldActn == null) {
	        m_ViewHoldActn = new ViewHoldAction();
        }
	    actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewHoldActn);
	    enableActionsForRow(m_Table.getSelectedRow());
	}

	public void removeActions(iiiactionmanager actionMgr) {
	    super.removeActions(actionMgr);
	    actionMgr.remove(ACTN_VIEW_HOLD);
	}

	// ============================================================================
	// Listener Management Stuff Begin
	// ============================================================================

	public void addMilcircListener(milcirclistener l) {
		listenerList.add(milcirclistener.class, l);
	}
	public void removemilCircListener(milcirclistener l) {
		listenerList.remove(milcirclistener.class, l);
	}

	private void fireEvent(milcircevent e) {
		milcirclistener listener = null;

		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class/listener pairs, so the array is walked from the end two
		// at a time, with the class at i and the listener at i+1. The listener added last is
		// notified first.
		for (int i = listeners.length - 2; i >= 0; i-=2) {
			if (listeners[i] == milcirclistener.class) {
				listener = (milcirclistener)listeners[i + 1];
				listener.milcircAction(e);
			}
		}
	}

	// ============================================================================
	// Listener Management Stuff End
	// ============================================================================

	private Vector toVector(String s, String delim) {

		// Runs of delimiters produce no empty tokens, and an empty string gives an empty Vector.
		StringTokenizer st = new StringTokenizer(s, delim);
		Vector v = new Vector();

		while (st.hasMoreTokens()) {
			String sToken = st.nextToken();
			v.addElement(sToken);
		}

		return v;
	}

	public synchronized void addTableRow(Hashtable ht)
	{
		m_Table.addRow(ht);
		// The scroll is deferred to the event queue and reads the row count when it runs, so it
		// lands on the last row present at that time.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Table.scrollToCell(m_Table.getRowCount() - 1, 0, true);
			}
		});
	}

	/***********************************************************************************************
	 If there is a long list of holds for this record there is a message delay so a
	 progress dialog is shown.  m_bLimitPickup selects all holds or holds ready for pickup.
	***********************************************************************************************/
	public synchronized void loadTable() {
		// Without a patron nothing is loaded and no button state changes.
		if (getPatronRec() != null) {
			//If > x holds then show progress bar
			if (m_nHoldCnt > HOLD_THRESHOLD_PROGRESS )
				loadWithProgress();
			else {
		        if (m_bLimitPickup)
		        	m_htData = milcircmainpanel.m_Protocol.getHoldPickup();
		        else
		        	m_htData = milcircmainpanel.m_Protocol.getHolds();
			}

			//load table with data
			m_Table.updateModel(m_htData);
			// updateModel reads m_htData, which is then released. Above HOLD_THRESHOLD_PROGRESS
			// holds it is filled by the progress task, so doTask must have run by the time
			// loadWithProgress returns.
			m_htData = null;

			// Buttons are only turned off here; valueChanged turns them on again when rows are
			// selected.
			if (m_Table.getRowCount() == 0 || m_Table.getSelectedRowCount() == 0) {
				m_Cancel.setEnabled(false);
				// we don't have a "Modify Holds" button in the DCB interface
				if (!m_bIsDCB) {
					m_Modify.setEnabled(false);
				}
			}

			// in the DCB interface, we don't have an "Add Holds" button,
			// and we don't want a "View Cancelled Holds" button:
			if (!m_bIsDCB) {

				// Add Holds needs a patron view that is not view-only and a session that is not
				// read-only.
				m_AddHold.setEnabled(!isPatronViewOnly() && !AppContext.getAppContext().isReadOnly());

				//if there is no patron
				if (getPatronRec() == null)
		            m_ViewCancelledHolds.setEnabled(false);
				else
		            m_ViewCancelledHolds.setEnabled(!AppContext.getAppContext().isReadOnly());
			}

			m_cxLimit.setEnabled(getPatronRec() != null);
		}
	}

	/**
	 * Shows progress when loading a lot of holds
	 */
	private void loadWithProgress() {

	   ProgressDialog.Task task = new ProgressDialog.Task() {
		    public int  getMaximumValue() {
		      return 10;
		    }

		    public Component getComponent() {
		      return computil.getJLabel("Loading...");
		    }

		    // Only stores the result in m_htData; loadTable puts it into the table after the
		    // dialog returns.
		    public void doTask() {
		        if (m_bLimitPickup)
		        	m_htData = milcircmainpanel.m_Protocol.getHoldPickup();
		        else
		        	m_htData = milcircmainpanel.m_Protocol.getHolds();
		    }
	   };

	    ProgressDialog d = new ProgressDialog(getTopLevelFrame(),
	                                           "Loading holds",
	                                           false);
	    d.setIndeterminate(true);
	    d.setTask(task);
	    d.pack();
	    d.getValue();
	}

	/**
	 * Clears the contents of the table.  Subclasses should override this as
	 * necesssary to set their state appropriately after the table is
	 * cleared.
	 *
	 */
	public void clearTable() {
		super.clearTable();

		if(m_Table!=null && !m_Table.getSelectionModel().isSelectionEmpty())
			m_Table.clearSelection();

		// in the DCB interface, there is no "Add Holds" button
		// there is no "Modify Holds" button in the DCB interface
		// there is no "View Cancelled Holds" button in the DCB interface
		if (!m_bIsDCB) {
			m_AddHold.setEnabled(false);
			m_Modify.setEnabled(false);
			m_ViewCancelledHolds.setEnabled(false);
		}

		m_Cancel.setEnabled(false);

		m_cxLimit.setEnabled(false);
		// The listener is removed while the combo is reset to "All", so the reset does not reach
		// actionPerformed and reload the table. m_bLimitPickup is reset to match before the
		// listener is added back.
		m_cxLimit.removeActionListener(this);
		m_cxLimit.setSelectedIndex(0);
		m_bLimitPickup = false;
		m_cxLimit.addActionListener(this);

		milcircstates.clearRapidHoldData();
	}

    public synchronized void printTable() {
        miltablemodel model = getTableModel();

        //create column header strings
        Vector header = new Vector(2);
        // Without a patron the header names no one.
        String sName = (m_PatronRec != null)? PatronRecord.getName(m_PatronRec.getRecordID()) : "";
        header.add(m_String.format("%0 summary for %1", getTableType(), sName));
        header.add(getTodaysDate());
        milprinter prt = getDefaultPrinter();
        // For a local printer the user chooses first. Cancelling returns without printing and
        // without saving the printer.
        if(prt.isLocalPrinter()) {
      		if(!prt.getPrinter().select(prt, null, true))
      			return;

  			// only save the printer if it is valid
  			PrinterPrefs.saveCurrentPrinter(prt.getLocalPrinter().getLogicalType(),
  			                                prt.getLocalPrinter());
        }

        // Forty-column printers get the narrow layout.
        PrintDoc doc = prt.isFortyColumnPrinting()? model.createNarrowPrintDoc(header) :
                                                    model.createWidePrintDoc(header);
        doc.setCharacterMargin(1);
        prt.print(doc, false);

        //restore focus to main screen
        milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        mainPanel.getCheckPanel().requestFocus();
    }

	public void enableObject() {
		super.enableObject();
	}

	private void updateButtonPanel() {
		m_sierraTitleButtons.clear();
		m_titleLabel.setText(m_String.getString((m_bIsDCB ? "Requests" : "Holds")));
		setContentTitle(m_bIsDCB ? "Requests" : "Holds");
		// we dont have an "Add Holds" button in the DCB interface
		if (!m_bIsDCB) {
			m_sierraTitleButtons.add(new SierraTitleButtons(m_AddHold, false));
		}
		m_sierraTitleButtons.add(new SierraTitleButtons(m_Cancel, false));
		// there is nothing to modify in the DCB interface
		if (!m_bIsDCB) {
			m_sierraTitleButtons.add(new SierraTitleButtons(m_Modify, false));
			// The button is shown only when holdscan_days is above 0, with 30 passed as the
			// default.
			if (EOFactory.getEOInt("holdscan_days", 30) > 0)
				m_sierraTitleButtons.add(new SierraTitleButtons(m_ViewCancelledHolds, false));
		}

		m_sierraTitleButtons.add(new SierraTitleButtons(m_cxLimit, false));
	}

	protected void addItemsToPopupMenu() {
		if(m_PopupMenu==null)
			initializePopupMenu();

		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_ViewItem);

		// there is no "view holds" item in the DCB interface,
		// and there is no "modify hold" item either
		if (!m_bIsDCB) {
			m_ViewHolds = new iiimenuitem(m_String.getString("View Holds on This Item"), popupevent.VIEW_HOLDS);
			m_ModifyHold = new iiimenuitem(m_String.getString("Modify Hold"), popupevent.MODIFY_HOLD);

			m_PopupMenu.addMenuItem(m_ViewHolds);
			m_PopupMenu.addMenuItem(m_ModifyHold);

			// there is no "print holds" in the DCB interface
			m_PopupMenu.addMenuItem(m_PrintTable);
		}
	}

	public void pack() {
		// The layout is built only on the first call; later calls just make the table visible
		// again.
		if (!m_bPacked) {

			//create the popup menu:
			//construct only once
			initializePopupMenu();

            m_Scrollpane = new JScrollPane(m_Table);
    		m_Scrollpane.setBackground(getBackground());
			getTableModel().addTableModelListener(this);

			BorderLayout layout = new BorderLayout();
			layout.setVgap(10);
			setLayout(layout);
			updateButtonPanel();
			add(m_Scrollpane, BorderLayout.CENTER);

			m_bPacked = true;
		}

		m_Table.setVisible(true);
		m_Table.setEnabled(true);
		m_Scrollpane.setVisible(true);
	}

	protected void doCancelHolds() {
		miltablemodel tm = m_Table.getTableModel();
		int recnum_col = tm.findColumn("_recnum");
		int datePlacedCol = tm.findColumn(HIDDENDATEPLACED);
		int okCnt = 0;
		int errCnt = 0;

		String[] errmsgs = null;
		RecordID hrecid = null;
		Vector bibRecnums = null;

		int[] selRows = m_Table.getSelectedRows();
		int nUnprocessed = 0;
		// The permission check runs before any row is touched, so a refusal cancels nothing and
		// shows nothing.
		if (!isPatronHasPermission())
		    return;
		if (selRows != null && selRows.length > 0) {
                // Sized for every selected row failing. A null response counts as an error without
                // storing a message, so entries can stay null.
                errmsgs = new String[selRows.length];
                String datePlaced = "";
                // bib records of title holds, unbusied afterwards
                bibRecnums = new Vector(selRows.length);

                boolean bUserPressedEsc = false;
                Vector messages = new Vector(1);
                // Stops after the row on which Esc was pressed; that row has already been counted
                // as ok or error.
                for (int i = 0; i < selRows.length && !bUserPressedEsc; i++) {
                    int row = selRows[i];
                    m_Table.scrollToCell(row, 0, true);
                    if (datePlacedCol >= 0)
                        datePlaced = (String) tm.getValueAt(row, datePlacedCol);

                    hrecid = RecordID.getRecordID((String)tm.getValueAt(row, recnum_col));
                    milholdqueue queue = milholdqueue.getInstance(hrecid);

                    // A bib record is listed once even if several selected holds are on it. The
                    // list is passed to unbusyRecords only in multi-bib hold mode.
                    if (hrecid.getRecordType() == RecordType.BIB &&
                        !bibRecnums.contains(hrecid.toString())) {
                        bibRecnums.addElement(hrecid.toString());
                    }
                    Hashtable ht = queue.deleteHold(datePlaced, messages);
                    if (ht != null) {
                        String sStatus = (String)ht.get("status");
                        String sMessage = (String)ht.get("message");
                        if (sStatus != null && sStatus.equals("ok"))
                            okCnt++;
                        else
                            errmsgs[errCnt++] = sMessage;

                        String sEscPressed = (String)ht.get("escPressed");
                        if (sEscPressed != null && sEscPressed.equals("true")) {
                            bUserPressedEsc = true;
                            // Rows after the one on which Esc was pressed count as unprocessed.
                            // With 5 selected rows and Esc on the second (i = 1), that gives 5 - 1
                            // - 1 = 3.
                            nUnprocessed = selRows.length - i - 1;
                        }
                    }
                    else
                        errCnt++;
                }

                //create success and error messages
                if (milholdqueue.isMultiBibhold() && bibRecnums.size() > 0)
                    milstdprotocol.unbusyRecords(bibRecnums);

                m_Table.clearSelection();

				String sSuccess = getResultSuccessMessage(okCnt,
				                                          errCnt,
				                                          "The hold was cancelled.",
				                                          "1 of %0 holds was cancelled.",
				                                          "%0 of %1 holds were cancelled.");

				String sError = getResultErrorMessage(errCnt,
				                                      "The following hold was not cancelled:",
				                                      "The following holds were not cancelled:");
				String sUnprocessed = getUnprocessedMessage(nUnprocessed,
						"1 selected hold was not processed.",
						"%0 selected holds were not processed." );

                //show results
                if (errCnt > 0)
                    showResultDialog(	sSuccess,
					                    sError,
					                    okCnt,
					                    errCnt,
					                    errmsgs,
					                    sUnprocessed);

                //reload the table - if successful cancellations
                if (okCnt > 0)
                    loadTable();

                //scroll to first row
			    if (m_Table.getRowCount() > 0)
			        m_Table.scrollToCell(0, 0, false);
		    }
	} // doCancelHolds

	private boolean isINNReachHold(int row) {
		int col = getTableModel().findColumn("_recnum");
		if (col > -1) {
			String recnum = (String)getTableModel().getValueAt(row, col);
			RecordID recID = RecordID.getRecordID(recnum);
			// Only virtual record IDs are treated as INN-Reach holds; without a _recnum column, no
			// row is.
			if (recID.isVirtual()) {
				return true;
			}
		}
		return false;
	}

	protected void doModifyHolds() {
		doModifyHolds(-1);
	}

	private boolean isPatronHasPermission() {
		authfunc viewPatronFunc =  authfunc.getFunction(45);
		// A null authorization means the user lacks the function; cancel and modify then stop
		// without a message.
		if (user.getCurrentUser().getAuthorization(viewPatronFunc, this) == null)
		    return false;
        else
        	return true;
	}

	protected void doModifyHolds(int aRow) {
		miltablemodel tm = m_Table.getTableModel();
		int indexCol         = tm.findColumn("index");
		int pickupCol        = tm.findColumn(PICKUP);
		int limlocCol       = tm.findColumn(HIDDENLIMLOC);
		int datePlacedCol    = tm.findColumn(HIDDENDATEPLACED);
		int nnbCol           = tm.findColumn(HIDDENDATENNB);
		int nnaCol           = tm.findColumn(HIDDENDATENNA);
		int dpuCol           = tm.findColumn(HIDDENDATEPU);
		int nnaColVisible    = tm.findColumn(CALENDAR1);
		int noteCol          = tm.findColumn(HIDDENHOLDNOTE);
		int patronCol        = tm.findColumn(HIDDENPATRON);
		int recnumCol        = tm.findColumn("_recnum");
		int hiddenPickupCol = tm.findColumn(HIDDENPICKUP);
		String pickup = null;
		String limloc = null;
		String note = null;
		String patron = null;
		String datePlaced = null;
		String nnb = null;
		String nna = null;
		String dpu = null;
		String index = null;
		RecordID hrecid = null;

        if (!isPatronHasPermission())
            return;

		// if a single row is to be modified, then select it
		// (and deselect all other selected rows)
		if (aRow >= 0) {
			m_Table.clearSelection();
			m_Table.addRowSelectionInterval(aRow, aRow);
		}

		// deselect INN-Reach holds in the selected rows;
		// break out if the only selected rows have INN-Reach records
		if (AppContext.isINNReachable()) {
			boolean foundINNReach = false;
			boolean foundLocal = false;
			int [] selRows = m_Table.getSelectedRows();
			if (selRows != null) {
				for (int i = 0; i < selRows.length; i++) {
					int row = selRows[i];
					if (isINNReachHold(row)) {
						m_Table.removeRowSelectionInterval(row, row);
						// The message is shown once per call, however many INN-Reach rows are
						// selected.
						if (!foundINNReach) {
							String union_name = EOFactory.getUnionName();
							milmsgbox dlg = new milmsgbox("Modify Hold");
							dlg.addMessage(m_String.format("Can't modify %0 hold(s).", union_name));
							dlg.showDialog(this);
							foundINNReach = true;
						}
					} else {
						foundLocal = true;
					}
				}
			}
			// Returns only when every selected row was an INN-Reach hold; a mix goes on with the
			// local rows.
			if (foundINNReach && !foundLocal) {
				return;
			}
		}

        // Read again after INN-Reach rows were deselected above, so only the remaining rows are
        // modified.
        int [] selRows = m_Table.getSelectedRows();
        MilholdsModifyHoldsTaskRunner taskRunner =
            new MilholdsModifyHoldsTaskRunner(this,
                                          m_Table,
                                          selRows == null ? 0 : selRows.length,
                                          selRows,
                                          limlocCol,
                                          nnbCol,
                                          nnaCol,
                                          nnaColVisible,
                                          dpuCol,
                                          pickupCol,
                                          hiddenPickupCol,
                                          noteCol,
                                          indexCol);

        if (selRows != null) {
        	// a result of 1 stops processing and restores the selection
        	int result = -1;

            // With several rows and no pending hold changes, the edit dialog is shown once before
            // the loop, using the first selected row's record.
            if (!taskRunner.hasHoldChanges() && (selRows.length > 1)) {
            	hrecid = RecordID.getRecordID((String)tm.getValueAt(selRows[0], recnumCol));
                result = taskRunner.editHoldChanges(hrecid, false);
            }

            // Rows after the one whose task returned 1 are never given a task.
            for (int i = 0; i < selRows.length && result != 1; i++) {
                int row = selRows[i];

                if (!taskRunner.hasHoldChanges()) {
                    taskRunner.markSubtaskBegin(row);
                }

	            patron = (String)tm.getValueAt(row, patronCol);
	            hrecid = RecordID.getRecordID((String)tm.getValueAt(row, recnumCol));

	            // set the records DATEPU appropriately
	            Hashtable response = milstdprotocol.getPickupDate(hrecid.toString(), patron);
	            String status = (String)response.get("status");
	            String pickupdate = "";
	            if(status != null && !status.equals("error")) {
	                pickupdate = (String)response.get("pickupdate");
	            }
	            // An empty string is written when the status is missing or "error". dpu is read
	            // back from this column below, so it always reflects this request.
	            tm.setValueAt(pickupdate, row, dpuCol);


	            if (datePlacedCol >= 0)
	                datePlaced = (String)tm.getValueAt(row, datePlacedCol);

	            // Reset for each row so that a missing limit column gives null rather than the
	            // previous row's value.
	            limloc = null;
	            if (limlocCol >= 0)
	                limloc = (String)tm.getValueAt(row, limlocCol);

	            pickup = (String)tm.getValueAt(row, hiddenPickupCol);
	            nnb = (String)tm.getValueAt(row, nnbCol);
	            nna = (String)tm.getValueAt(row, nnaCol);
	            dpu = (String)tm.getValueAt(row, dpuCol);
	            note = (String)tm.getValueAt(row, noteCol);

	            ModifyOneHoldTask oneHoldTask =
	                new ModifyOneHoldTask(row,
                                      hrecid,
                                      this,
                                      patron,
                                      pickup,
                                      datePlaced,
                                      nnb,
                                      nna,
                                      dpu,
                                      limloc,
                                      note,
                                      false,          // bAddingHold
                                      false,          // bTitleLevelHold
                                      i == 0,         // bFirstOfMulti
                                      i == selRows.length-1);  // bLastOfMulti
	            // With pending hold changes the task is queued and run by processPendingTasks.
	            // Otherwise it runs now, and its result is processed unless it returned 1.
	            if (taskRunner.hasHoldChanges())
	                taskRunner.processSubtaskLater(oneHoldTask);
	            else {
	            	result = taskRunner.processSubtask(oneHoldTask);
	            	if (result != 1)
	            		taskRunner.processSubtaskResult(oneHoldTask);
	            }
            }  // for
            if (result == 1) {
	            // reselect all the rows
	            for (int i = 0; i < selRows.length; i++)
	            	m_Table.addRowSelectionInterval(selRows[i], selRows[i]);
	            m_Table.scrollToCell(0, 0, false);
	            return;
            }
        }

        if (taskRunner.hasHoldChanges())
        	taskRunner.processPendingTasks();
        else
        	taskRunner.processResults();
	}

	/**
	 * Given to the cancelled holds dialog. resubmitHold returns HOLD_PLACED on success, otherwise
	 * the message of the first check that fails, in the order blocked, maximum holds, can hold,
	 * place.
	 */
	private final HoldsCancelLogPanel.HoldUndeletionCallback m_holdUndeletionCallback = new HoldsCancelLogPanel.HoldUndeletionCallback()
	{
		public String resubmitHold(String itemRecId, String sPickup, String sNnb, String sNna,
				String sLimit2loc, String sNote, String sHoldNumber, String sSelectedLocations,
				String autoSelect, boolean bTitleHoldsMode, boolean bUnbusyOtherScopeRec, String sDateToInsertAt) {
			String sPatronRecnum = milcircstates.m_Patron.getRecordID().toString();
			// Selected locations are sent with the hold only when this check finds available items
			// for the pickup location.
			boolean isAvailableItems = checkAvailableItems(milcircstates.m_Patron.getRecordID(),
					RecordID.Utils.createID(null, itemRecId), sPickup);

			ArrayList<mesglist> messages = new ArrayList<mesglist>();
			String warnings;

			// patron blocked?
			Hashtable hashtable = m_Protocol.patronBlocked(sPatronRecnum, "addholds", messages, false);
			warnings = getResult(hashtable, messages);
			if (!warnings.isEmpty())
				return m_String.getString(warnings);

			hashtable = milstdprotocol.checkMaxHolds(sPatronRecnum, messages, true);
			warnings = getResult(hashtable, messages);
			if (!warnings.isEmpty())
				return m_String.getString(warnings);

			hashtable = milstdprotocol.patronCanHold(sPatronRecnum, itemRecId, messages, true);
			warnings = getResult(hashtable, messages);
			if (!warnings.isEmpty())
				return m_String.getString(warnings);

			Hashtable h = milstdprotocol.placeHold(itemRecId, sPickup, sNnb, sNna,
					sLimit2loc, sNote, sPatronRecnum, sHoldNumber, isAvailableItems ? sSelectedLocations : "",
					autoSelect, bTitleHoldsMode, bUnbusyOtherScopeRec, sDateToInsertAt, messages, true);
			warnings = getResult(h, messages);
			return warnings.isEmpty() ?
					HOLD_PLACED : m_String.getString(warnings);
		}

		private boolean checkAvailableItems(RecordID patronID, RecordID holdRecID, String pickupLoc)
		{
			Hashtable ht = milstdprotocol.checkAvailableItems(patronID.toString(), holdRecID.toString(), pickupLoc);

			String status = (String) ht.get("status");

			// True only for status "ok" with availableitems "true"; a missing key counts as false.
			if (status != null && status.equals("ok"))
			{
				String result = (String) ht.get("availableitems");
				if (result != null && result.equals("true"))
				{
					return true;
				}
			}

			return false;
		}

		private String removeNonPrintable(String s)
		{
			if (s == null)
				return s;

			// Each run of control characters becomes one space, e.g. "a\r\nb" becomes "a b".
			return s.replaceAll("\\p{Cntrl}+", " ");
		}

		private String getResult(Hashtable h, List<mesglist> messages)
		{
			if (h == null)
				return ERROR;
			// No response gives "ERROR". A status other than "ok" gives the server message
			// followed by each collected message plus a space, or "ERROR" if all of that is empty.
			final String status = (String) h.get("status");
			if ("ok".equals(status)) {
				return "";
			} else {
				String message = Strings.nullToEmpty((String) h.get("message"));
				for (int i = 0; i < messages.size(); i++) {
					message += removeNonPrintable(Strings.nullToEmpty(messages.get(i).getText())) + " ";
				}
				return message.isEmpty() ? ERROR : message;
			}
		}

		public void refreshAfterChanges() {
			milholdspanel.this.loadTable();
		}

		public void fireMilcircEvent(milcircevent e) {
			milholdspanel.this.fireEvent(e);
		}

		public boolean isPatronBlocked() {
			return milholdspanel.this.isPatronBlocked(milcircstates.m_Patron.getRecordID().toString(), true);
		}

		public boolean canPatronPlaceOneHold() {
			int[] maxHolds = milholdqueue.getMaxHolds(milholdspanel.this, milcircstates.m_Patron.getRecordID().toString());
			// Both values must be at least 1. Only then are they stored in
			// milcircstates.m_MaxHolds for the hold placement that follows.
			if (maxHolds[0] < 1 || maxHolds[1] < 1)
				return false;
			else
				milcircstates.m_MaxHolds = maxHolds;
			return true;
		}
	};

	private void doViewCancelledHolds() {
		Dimension d = new Dimension();

		// For example, a main panel of 1000 by 800 gives a dialog of 950 by 400.
		d.setSize(getMainPanel().getWidth() * 0.95, getMainPanel().getHeight() / 2);

		HoldsCancelLogPanel holdsCancelLogPanel =
			new HoldsCancelLogPanel(getTopLevelFrame(), d,getPatronRec().getName(),
										sendGetHoldsCancelLogRequest(getPatronRec().getRecordID()),
										m_holdUndeletionCallback);
		// The database check comes first, so an unreachable database is reported even when the log
		// would be empty.
		if (!holdsCancelLogPanel.isMySQLConnectionOkay()) {
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("Cannot connect to database."));
			mb.setTitle(m_String.getString("Cancelled Holds"));
			mb.showDialog(getTopLevelFrame());
		} else if (holdsCancelLogPanel.getCount() == 0) {
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("There are no cancelled holds to view."));
			mb.setTitle(m_String.getString("Cancelled Holds"));
			mb.showDialog(getTopLevelFrame());
		} else {
			holdsCancelLogPanel.startPanel();
			holdsCancelLogPanel.setPreferredSize(d);
			holdsCancelLogPanel.showDialog();
		}
	}

	// tries the v2 request first and falls back to the original one
	@SuppressWarnings("unchecked")
	private Hashtable sendGetHoldsCancelLogRequest(RecordID recID)
	{
		// Only a status of "ok" from the v2 request is accepted. Anything else, including a
		// missing status, sends the v1 request and returns its result without checking it. Both
		// results go through the same padding.
		Hashtable h2 = sendGetHoldsCancelLogRequestV2(recID);
		String status2 = (String) h2.get("status");
		if ("ok".equals(status2))
			return h2;

		Hashtable h1 = sendGetHoldsCancelLogRequestV1(recID);
		return h1;
	}

	/*
	 * Sends get_holds_cancel_log
	 */
	@SuppressWarnings("unchecked")
	private Hashtable sendGetHoldsCancelLogRequestV1(RecordID recID)
	{
		milproto mp = milproto.getPermanentConnection();
		milproto.Request req = new milproto.Request("get_holds_cancel_log");
		req.put("record", recID.toString());
        Hashtable res = (Hashtable) mp.sendPost(req);

        return convertToV21CancelLogRequest(res);
	}

	/*
	 * Sends get_holds_cancel_log_v2
	 */
	@SuppressWarnings("unchecked")
	private Hashtable sendGetHoldsCancelLogRequestV2(RecordID recID)
	{
		milproto mp = milproto.getPermanentConnection();
		milproto.Request req = new milproto.Request("get_holds_cancel_log_v2");
		req.put("record", recID.toString());
        Hashtable res = (Hashtable) mp.sendPost(req);

        return convertToV21CancelLogRequest(res);
	}

	/*
	 * Pads rows with fewer columns to the full row layout:
	 * 7-column rows get default values inserted at [0], [1], [8] and [10];
	 * 11-column rows get default values appended at [11] to [14].
	 */
	private Hashtable convertToV21CancelLogRequest(Hashtable holdsCancelLog)
	{
		String sTotal = (String) holdsCancelLog.get("total");

		if (sTotal != null && !sTotal.isEmpty())
		{
			// Integer.valueOf throws NumberFormatException if total is not a number. Rows are
			// changed in place inside the table that is returned, and a missing rowN entry is
			// skipped.
			int nTotal = Integer.valueOf(sTotal);
			for (int i = 0; i < nTotal; i++)
			{
				// this Vector contains data for 1 row
				Vector row = (Vector) holdsCancelLog.get("row" + i);

				// The insert positions count from the row as it grows. After "false" at 0 and ""
				// at 1, the original entries have shifted by two, so the blanks at 8 and 10 fall
				// among the shifted originals. A 7-entry row grows to 11 here.
				if (row != null && row.size() == 7)
				{
					row.add(0, "false");
					row.add(1, "");
					row.add(8, "");
					row.add(10, "");
				}

				// This is a separate check, not an else. A 7-entry row padded just above now has
				// 11 entries and is padded again, ending at 15. An 11-entry row from the server
				// also ends at 15. Rows of any other size are left as they are.
				if (row != null && row.size() == 11)
				{
					row.add(11, "csafc");
					row.add(12, "");
					row.add(13, "");
					row.add(14, "");
				}
			}
		}

		return holdsCancelLog;
	}

	/**
	Enable the different actions for the selected row.
	@param row The table index of the selected row.
	*/
	protected void enableActionsForRow(int row)
	{
		super.enableActionsForRow(row);
		if (m_ViewHoldActn == null)
		    return;
	    String recnum = null;
        boolean enableViewHold = false;
        if (row >= 0 && row < m_Table.getRowCount()) {
            recnum = (String)getTableModel().getValueAt(row, "_recnum");
            if (recnum != null && recnum.length() > 0) {
                RecordID recID = RecordID.getRecordID(recnum);
                // View Hold is enabled only for non-virtual item records. The record number is
                // stored even when the action stays disabled.
                enableViewHold = !recID.isVirtual() && (recID.getRecordType() == RecordType.ITEM);
            }
        }
        m_ViewHoldActn.im_sRecnum = recnum;
        m_ViewHoldActn.setEnabled(enableViewHold);
	}

	protected class ViewHoldAction extends iiiaction {
	    private String im_sRecnum = null;
	    private ViewHoldAction() {
	        super(ACTN_VIEW_HOLD, "View &Hold");
	    }
	    public void actionPerformed(ActionEvent e) {
	        // Does nothing until a row has set a record number.
	        if (im_sRecnum != null)
	            doViewItem(im_sRecnum, tabpanel.HOLDS_ITEM);
	    }
	}

	/**
	 * Returns the tab name of this panel.
	 *
	 */
	public tabpanel.Name getTabName() {
		return tabpanel.HOLDS_PATRON;
	}

	public void updateTitle(Object value) {
		boolean playSound = false;

		// get info from table, ie row count
		if (value == null) {
			// A null value resets both counts; the tab is still redrawn below.
			m_nHoldCnt = 0;
			m_nPickupCnt = 0;
		}
		if (value instanceof Hashtable) {
			m_nHoldCnt = getInt((Hashtable) value, "holdcount");
			m_nPickupCnt = getInt((Hashtable) value, "pickupcount");
			// The sound event fires only for a Hashtable update that reports at least one pickup.
			playSound = m_nPickupCnt > 0;
		} else if (value instanceof String) {
			// Integer.parseInt throws NumberFormatException on a non-numeric string.
			m_nHoldCnt = Integer.parseInt((String)value);
		}
		setSierraTabTitle(m_String.getString ( (m_bIsDCB ? "Requests" : "Holds"  ) ) );
		setSierraTabValue(Integer.toString(m_nHoldCnt));
		setSierraTabWarning(m_nPickupCnt > 0);
		if (playSound) {
			((milcircmainpanel)getMainPanel()).fireEvent(new milcircevent(this, 203,
					getFilename(OptionKeyUtil.getHoldsSndKey())));
		}
	}

	/**Manually activate active controls for test scripting purposes.
	 *
	 *@param cmd - the test command
	*/
	public void runCommand(testcommand cmd) {
		String cmdName = cmd.getName();
		if (cmdName.equals(circtestscript.PLACE_HOLD)) {

			// there is no "add holds" button in the DCB interface
			if (!m_bIsDCB && m_AddHold.isEnabled()) {
				m_AddHold.doClick();
			}

		} else if (cmdName.equals(circtestscript.CANCEL_HOLD)) {

			if (m_Cancel.isEnabled()) {

				String recnum = cmd.getParameter("recnum");
				if (recnum == null) {
					if (m_Table.getRowCount() > 0) {
							// With no recnum parameter every row is selected before Cancel is
							// clicked; an unknown recnum adds nothing to the selection.
							m_Table.addRowSelectionInterval(0, getRowCount() -1);
					}
				} else {
					int row = getTableModel().findRow("_recnum", recnum);
					if (row > -1) {
						m_Table.addRowSelectionInterval(row, row);
					}
				}

				m_Cancel.doClick();
			}
		}
	}

	private void dump(Hashtable ht) {
		System.out.println("Dumping Hashtable:");
		Enumeration keys = ht.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			System.out.println("key=" + key + " value=" + ht.get(key));
		}
		System.out.println();
	}

	private boolean isPatronBlocked(String sPatron, boolean bShowIndividualPromptMsgs) {
		Hashtable ht = m_Protocol.patronBlocked(sPatron, "addholds", bShowIndividualPromptMsgs);
		String sStatus = (String)ht.get("status");
		// A response without a status is treated as not blocked; any status other than "ok" counts
		// as blocked.
		if (sStatus == null) {
			return false;
		} else {
			return !sStatus.equals("ok");
		}
	}

	private void doAddHolds() {
		String sPatronRecnum = milcircstates.m_Patron.getRecordID().toString();
		if (isPatronBlocked(sPatronRecnum, true) ) {
			milmsgbox dlg = new milmsgbox();
			dlg.addMessage(m_String.getString("Could not place hold because the patron block was not overridden."));
			dlg.showDialog(this);
		} else {
			int[] maxHolds = milholdqueue.getMaxHolds(this, sPatronRecnum);
			// Both values must be at least 1, otherwise nothing happens. They are stored before
			// the event is fired.
			if (maxHolds[0] < 1 || maxHolds[1] < 1)
				return;
			else
				milcircstates.m_MaxHolds = maxHolds;
			fireEvent(new milcircevent(this, 700, null));
		}
	}

	/**Method to handle events generated by JButtons.
	 *@param e - the event
	*/
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();
		if (source == m_Cancel) {

			doCancelHolds();
			fireEvent(new milcircevent(this, 205, null));

		} else if(source == m_Modify) {

			doModifyHolds();
			fireEvent(new milcircevent(this, 205, null));

		} else if(source == m_cxLimit &&
				(( milcircdatapanel.getInstance()).getSelectedTab() == tabpanel.HOLDS_PATRON) &&
				(((m_bLimitPickup)  && (m_cxLimit.getSelectedIndex() != 1)) || // uncheck pickup
				 ((!m_bLimitPickup) && (m_cxLimit.getSelectedIndex() == 1)))) { // check pickup

			// Reached only when the holds tab is showing and the choice actually switches mode.
			// Index 1 is "Ready for pickup", the second item added in the constructor.
			m_bLimitPickup = (m_cxLimit.getSelectedIndex() == 1);
			// don't refresh the list if selecting "ready for pickup"
			// when there are no holds in the table
			if (getRowCount() > 0 || !m_bLimitPickup) {
				m_Table.clearSelection();
				loadTable();
			}
		}
	}

	/**Method called by popup menu when it is clicked.
	 *@param e - the popup menu event
	*/
	public void popupAction(popupevent e) {
		switch (e.getID()) {
		    case popupevent.VIEW_HOLDS:
		        authorizedaction action = new authorizedaction()
	            {
	                private Set functions;

	                protected Set getAuthorizedFunctions()
	                {
	                    if (functions == null)
	                    {
	                        functions = new HashSet(2);
	                        functions.add(authfunc.getFunction(101));
	                        functions.add(authfunc.getFunction(121));
	                        functions.add(authfunc.getFunction(45));
	                    }
	                    return functions;
	                }
	                public void doAction(ActionEvent e)
                    {
                        String sRecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
                        doViewItem(sRecId, tabpanel.HOLDS_ITEM);
                    }
	            };
	            // Triggered at once with no event; doAction takes the record from the point where
	            // the popup was opened.
	            action.actionPerformed(null);
				break;
			case popupevent.MODIFY_HOLD:
				//get index of the row from point where the mouse was clicked
				int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
				// A click outside any row gives -1 and does nothing.
				if (row > -1) {
					doModifyHolds(row);
				}

				break;
			default:
				super.popupAction(e);
		}
	}

	// this method disables the "view holds" menu item
	// if the selected record is of virtual status
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		super.popupMenuWillBecomeVisible(e);

		boolean bIsntVirtual = true;

		// there are no hold menu items in the DCB interface
		if (!m_bIsDCB) {

			//get index of the row from point where the mouse was clicked
			Point p = m_PopupMenu.getPointInvokedAt();
			int row = m_Table.rowAtPoint(p);

			isErrorStatus(row);

			String sRecId = getRecIDAtPoint(p);
			RecordID recID = RecordID.getRecordID(sRecId);
			bIsntVirtual = !recID.isVirtual();

			m_ModifyHold.setEnabled(m_Modify.isEnabled());
			// View Holds on This Item requires a non-virtual item record.
			m_ViewHolds.setEnabled(recID.getRecordType() == RecordType.ITEM && bIsntVirtual);
		}
	}

	// updates the title and recounts the INN-Reach holds
	public void tableChanged(TableModelEvent e) {
		// A String value only replaces the hold count; the pickup count from the last Hashtable
		// update is kept.
		updateTitle("" + getRowCount());

		// The INN-Reach count is rebuilt only for inserts, deletes and structure changes, not for
		// an UPDATE. Rows with an error status are not counted.
		if (AppContext.isINNReachable() &&
			e.getType() != TableModelEvent.UPDATE) {

			m_nINNReachHoldCnt = 0;
			int col = getTableModel().findColumn("_recnum");
			if (col > -1) {
				for (int row = 0; row < getRowCount(); row++) {
					if (isErrorStatus(row))
						continue;
					String recnum = (String)getTableModel().getValueAt(row, col);
					RecordID recID = RecordID.getRecordID(recnum);
					if (recID.isVirtual()) {
						m_nINNReachHoldCnt++;
					}
				}
			}
		}
	}

	/**
	 * This method will place selected holds data into the status bar.
	 */
	protected void putHoldInfoInStatusBar()
	{
		statusbar statusBar = statusbar.getStatusBar(this);

		// clear the statusbar in case we have no rows selected
		statusBar.setMessageTray(null);

		int[] selectedRows = m_Table.getSelectedRows();
		if (selectedRows == null ||
			selectedRows.length == 0) {
			// there are no rows selected, so we are done
			return;
		}

		miltablemodel tm = m_Table.getTableModel();
		int recnumCol = tm.findColumn("_recnum");
		// A missing _recnum, _holdstatus or _holdnote column leaves the tray empty.
		if (recnumCol < 0) {
			return;
		}

		int holdStatusCol = tm.findColumn("_holdstatus");
		if (holdStatusCol < 0) {
			return;
		}

		int holdNoteCol = tm.findColumn("_holdnote");
		if (holdNoteCol < 0) {
			return;
		}

		/*
		Only the first selected row is shown: the record name,
		followed by the hold status and the hold note when present.
		*/

		String recnum = (String)tm.getValueAt(selectedRows[0], recnumCol);
		if (recnum == null) {
			return;
		}
		String holdStatus = (String)tm.getValueAt(selectedRows[0], holdStatusCol);
		if (holdStatus != null && holdStatus.trim().length() == 0) {
			holdStatus = null;
		}

		String holdNote = (String)tm.getValueAt(selectedRows[0], holdNoteCol);
		if (holdNote != null && holdNote.trim().length() == 0) {
			holdNote = null;
		}

		// A blank status or note counts as absent. With status "Ready" and note "Call" this gives
		// "NAME  Ready.  Call"; without the status it gives "NAME  Call".
		StringBuffer message = new StringBuffer(RecordID.getRecordID(recnum).getName());
		if (holdStatus != null) {
			message.append("  ");
			message.append(holdStatus);
			if (holdNote != null) {
				message.append(".  ");
			}
		}
		if (holdNote != null) {
			if (holdStatus == null) {
				message.append("  ");
			}
			message.append(holdNote);
		}

		statusBar.setMessageTray(message.toString());
		return;
	}

	/**Show detail in the status bar when row
			is selected in the table.
		Implemented to satisfy -ListSelectionListener.
		@param e - the event
	*/
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while a selection is being dragged, so the status bar and
		// buttons are updated once the selection settles.
		if (e.getValueIsAdjusting()) {
			return;
		}

		if (isVisible()) {
			putHoldInfoInStatusBar();
		}

		// do not allow any data to be changed in a
		// patron view only or read-only context
		if (isPatronViewOnly() ||
			AppContext.getAppContext().isReadOnly() ) {

			// m_AddHold, m_Modify and m_ModifyHold are never created in the DCB interface, so they
			// are only touched behind !m_bIsDCB.
			m_Cancel.setEnabled(false);
			if (!m_bIsDCB) {
				m_Modify.setEnabled(false);
				m_ModifyHold.setEnabled(false);
				m_AddHold.setEnabled(false);
			}
			return;
		}

		ListSelectionModel lsm = (ListSelectionModel)e.getSource();

		int firstRow = lsm.getMinSelectionIndex();
		int lastRow = lsm.getMaxSelectionIndex();

		if (firstRow < 0 || lastRow < 0) {

			m_Cancel.setEnabled(false); // if no row is highlighted, no row can be cancelled

			// there is no modify button in the DCB interface
			if (!m_bIsDCB) {
				m_Modify.setEnabled(false);
			}

		} else {

			miltablemodel tm = getTableModel();

			//enable/disable cancel button here
			int cancelableCol = tm.findColumn(HIDDENCANCELABLE);
			boolean enableCancel = false;
			// Cancel is enabled if at least one selected row is cancelable. A missing column or a
			// null value counts as cancelable; otherwise only the string "true" does.
			for (int row = firstRow; row <= lastRow; row++) {
				if (lsm.isSelectedIndex(row)) {
					if (cancelableCol < 0) {
						//if the cancelable column is not found, then we allow cancels
						enableCancel = true;
						break;
					}
					Object value = tm.getValueAt(row, cancelableCol);
					// if value is null then the hold is cancelable by default
					// if the value is the boolean "true," then hold is cancelable
					enableCancel = value == null ||
						(value != null &&
						value.equals("true"));
					if (enableCancel) {
						break;
					}
				}
			}

			//enable/disable modify button here
			boolean enableModify = true;

			boolean isError = false;
			// Modify needs every selected row to be free of an error status and not a virtual
			// record. Rows with an empty or unparseable record number do not block it.
			for (int row = firstRow; row <= lastRow; row++) {
				if (lsm.isSelectedIndex(row)) {
					enableModify = !isErrorStatus(row);
					if (!enableModify) {
						break;
					}
					String sRecID = (String)tm.getValueAt(row, "_recnum");
					if (sRecID == null ||
						sRecID.length() == 0) {
						continue;
					}
					RecordID recID;
					try {
						recID = RecordID.getRecordID(sRecID);
					} catch (Exception f) {
						new Exception("Exception while trying to parse sRecid: " + f.getMessage()).printStackTrace();
						continue;
					}
					enableModify = !recID.isVirtual();
					if (!enableModify) {
						break;
					}
				}
			}

			// The INN-Reach test counts all rows, not just selected ones. For example, 3 rows that
			// are all INN-Reach give 3 < 3, and Modify stays off.
			enableModify = enableModify &&
				// when limited to holds ready for pickup, modifying
				// requires pickup_extend to be turned on
				(EOFactory.getEOBoolean("pickup_extend", false) || !m_bLimitPickup) &&
				// we disable the modify button if all of the holds are INN-Reach holds
				(m_nINNReachHoldCnt < getRowCount());

			m_Cancel.setEnabled(enableCancel);

			// there is no modify button in the DCB interface
			if (!m_bIsDCB) {
				m_Modify.setEnabled(enableModify);

				//enable the modify hold menu
				m_ModifyHold.setEnabled(enableModify);

				// These two follow only whether a patron is set, whatever rows are selected.
				m_AddHold.setEnabled(getPatronRec() != null);
				m_ViewCancelledHolds.setEnabled(getPatronRec() != null);
			}
		}
	}

	//-------------------------------------------------
	// a row whose status contains "ERROR" can not be modified
	//-------------------------------------------------
	private boolean isErrorStatus(int row) {
		miltablemodel tm = getTableModel();
		String holdStatus = (String)tm.getValueAt(row, "status");

		// Substring match: any status containing "ERROR" counts. A null status does not.
		boolean isError = (holdStatus == null) ? false : holdStatus.indexOf("ERROR") >= 0;
		return isError;
	}

} //end milholdspanel
