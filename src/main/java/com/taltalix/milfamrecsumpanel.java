/*
 * A Swing panel that lists the patrons linked to the currently loaded patron record and lets the
 * user link, unlink, jump to, or view the checkouts of those patrons. loadTable asks the
 * circulation protocol for the loaded patron's linked records and fills m_Table. Selection changes
 * in that table feed setSelectedButtons, which keeps the row-dependent buttons in step with the
 * selection. Linking opens a patron browse dialog whose SUBMIT event comes back through
 * recordAction. Unlinking either deletes the whole group or unlinks the selected patrons one at a
 * time, and going to a patron fires a milcircevent to the registered milcirclisteners.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;

/**
 * Implements recordlistener so the browse dialog can report the chosen record, and popuplistener
 * so context-menu choices reach popupAction.
 */
class milfamrecsumpanel extends milcirctablepanel implements enableable, recordlistener, popuplistener, PopupMenuListener {
	public static milstring m_String = milstring.getInstance();

	private JButton m_Link, m_Unlink, m_GoToPatron, m_ViewCheckouts;
	private milcircprotocol m_CircProtocol;
	protected miltable m_ViewCheckoutsTable;
	protected iiidialog m_CheckoutTableDialog;
	private iiidialog m_BrowseDlg;
	private patronbrowsepanel m_PatronBrowse;
	private iiimenuitem m_ViewPatron;
	/**
	 * Passed as a key to confirmWarning, which looks it up through m_String before showing it.
	 */
	private static final String DO_DEL_GROUP =
	  "All patrons in this linked group will be unlinked and the group will "
	  + "be deleted from the system. Continue?";
	private static final String REMOVE_SELF = "Remove link from current patron?";

	public milfamrecsumpanel() {
		m_sPanelName = "FamilyRecsPanel";
		setTableType(m_String.getString("Linked Patrons"));

		m_Link = computil.getJButton("Lin&k", 2.5);

		// Wrapped in authorizedaction, which consults getAuthorizedFunctions; the two-function set
		// is built on the first call and reused afterwards.
		ActionListener listener = new authorizedaction() {

			private Set functions;

			protected Set getAuthorizedFunctions() {
				if (functions == null) {
					functions = new HashSet(2);
					functions.add(authfunc.getFunction(161));
					functions.add(authfunc.getFunction(164));
				}
				return functions;
			}

			public void doAction(ActionEvent e) {
				// Clearing the selection afterwards fires the selection listener, so the
				// row-dependent buttons are recomputed.
				milfamrecsumpanel.this.doLink();
				milfamrecsumpanel.this.m_Table.clearSelection();
			}
		};
		m_Link.addActionListener(listener);
		m_Link.setEnabled(false);

		m_Unlink = computil.getJButton("&Unlink", 2.5);
		listener = new authorizedaction() {

			private Set functions;

			protected Set getAuthorizedFunctions() {
				if (functions == null) {
					functions = new HashSet(2);
					functions.add(authfunc.getFunction(161));
					functions.add(authfunc.getFunction(164));
				}
				return functions;
			}

			public void doAction(ActionEvent e) {
				// After unlinking, nothing meaningful stays selected, so the row-dependent buttons
				// are switched off directly.
				milfamrecsumpanel.this.doUnlinkAction(e);
				milfamrecsumpanel.this.m_Unlink.setEnabled(false);
				milfamrecsumpanel.this.m_GoToPatron.setEnabled(false);
				if (milfamrecsumpanel.this.m_ViewCheckouts != null) {
					milfamrecsumpanel.this.m_ViewCheckouts.setEnabled(false);
				}
			}
		};
		m_Unlink.addActionListener(listener);
		m_Unlink.setEnabled(false);

		m_GoToPatron = computil.getJButton("Go To &Patron", 2.0);
		listener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Uses the anchor row, which can be -1 when nothing was selected or can point past
				// the end after a reload; the bounds check skips both cases.
				int index =
				  milfamrecsumpanel.this.m_Table.getSelectionModel().getAnchorSelectionIndex();
				if (index < 0 || index >= milfamrecsumpanel.this.getRowCount()) {
					return;
				}
				milfamrecsumpanel.this.m_Table.requestFocus();
				String recnum =
				  (String) milfamrecsumpanel.this.getTableModel().getValueAt(
				    index, "_recnum");
				if (recnum != null) {
					milfamrecsumpanel.this.doGotoPatron(recnum);
				}
				milfamrecsumpanel.this.m_Table.clearSelection();
			}
		};
		m_GoToPatron.addActionListener(listener);
		m_GoToPatron.setEnabled(false);

		// The View Checkouts button exists only when the "family_checkouts" option is true;
		// otherwise m_ViewCheckouts stays null, which is why every use below is null-checked.
		if (EOFactory.getEOBoolean("family_checkouts", false)) {
			m_ViewCheckouts = computil.getJButton("V&iew Checkouts", 1.5);
			listener = new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Collects the recnum of every selected row, in selection order, and hands
					// them all to displayListePatronCheckouts in one request.
					int[] indices = milfamrecsumpanel.this.m_Table.getSelectedRows();
					int size = indices.length;
					if (size == 0) {
						return;
					}
					Vector patrons = new Vector(size);
					for (int i = 0; i < size; i++) {
						patrons.add((String) milfamrecsumpanel.this.getTableModel().getValueAt(
						  indices[i], "_recnum"));
					}
					milfamrecsumpanel.this.displayListePatronCheckouts(patrons);
				}
			};
			m_ViewCheckouts.addActionListener(listener);
			m_ViewCheckouts.setEnabled(false);
		}

		m_Table.getSelectionModel().addListSelectionListener(
		  new ListSelectionListener() {

			  public void valueChanged(ListSelectionEvent e) {
				  // Ignores the intermediate events fired while a drag selection is still in
				  // progress and reacts only to the final one.
				  if (e.getValueIsAdjusting()) {
					  return;
				  }
				  milfamrecsumpanel.this.setSelectedButtons();
			  }
		  });

		startPanel();
		setCarePatronViewOnly(true);
	}

	// Reloads the table and makes it visible.
	private void drawPanel() {
		loadTable();
		m_Table.setVisible(true);
		m_Table.setEnabled(true);
		m_Scrollpane.setVisible(true);
		m_Scrollpane.setEnabled(true);
	}

	public void enableObject() {
		super.enableObject();
		// The link button needs a loaded patron that is not view-only.
		m_Link.setEnabled(m_PatronRec != null && !isPatronViewOnly());
		setSelectedButtons();
	}

	private void setSelectedButtons() {
		// Going to a patron needs exactly one selected row.
		boolean single_selection = m_Table.getSelectedRowCount() == 1;
		// Example: two rows selected, a patron loaded and not view-only gives Unlink and View
		// Checkouts enabled but Go To Patron disabled.
		boolean selected = m_Table.getSelectedRowCount() > 0;
		boolean patronViewOnly = isPatronViewOnly();
		boolean patronLoaded = m_PatronRec != null;
		m_Unlink.setEnabled(selected && patronLoaded && !patronViewOnly);
		m_GoToPatron.setEnabled(selected &&
		  patronLoaded &&
		  single_selection);
		if (m_ViewCheckouts != null) {
			m_ViewCheckouts.setEnabled(selected &&
			  patronLoaded);
		}
	}

	public void disableObject() {
		super.disableObject();
		// Clearing the selection first means a later enableObject starts with no rows selected.
		m_Table.getSelectionModel().clearSelection();
		m_Link.setEnabled(false);
		m_Unlink.setEnabled(false);
		m_GoToPatron.setEnabled(false);
		if (m_ViewCheckouts != null) {
			m_ViewCheckouts.setEnabled(false);
		}
	}

	protected void enableActionsForRow(int row) {
		// Note that m_ViewItemActn is _not_ a button.
		// Should be disabled so that the hand does not show (on row which
		// is not really an item).
		if (m_ViewItemActn == null) {
			return;
		}
		m_ViewItemActn.setEnabled(false);
	}

	public void addMilcircListener(milcirclistener l) {
		listenerList.add(milcirclistener.class, l);
	}

	public void removemilCircListener(milcirclistener l) {
		listenerList.remove(milcirclistener.class, l);
	}

	private void fireEvent(milcircevent e) {
		milcirclistener listener = null;
		// listenerList stores alternating (class, listener) pairs, so the loop starts at length-2
		// and steps back by two, reading the listener at i+1.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first: notify those registered most
		// recently.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == milcirclistener.class) {
				listener = (milcirclistener) listeners[i + 1];
				listener.milcircAction(e);
			}
		}
	}

	protected milcircprotocol getProtocol() {
		// Borrowed lazily from milcircmainpanel's static protocol; if that is still null at the
		// time, the next call looks again.
		if (m_CircProtocol == null) {
			m_CircProtocol = milcircmainpanel.m_Protocol;
		}
		return m_CircProtocol;
	}

	private void printListedPatronCheckouts(miltablemodel model) {
		String sDate = getTodaysDate();
		String sName = "";
		String sTitle = m_String.getString("Checkout Summary for Linked Patrons");
		Vector header = new Vector(2);
		header.add(sTitle);
		header.add(sDate);
		milprinter prt = getDefaultPrinter();
		// A local printer first shows a selection dialog; if select returns false, nothing is
		// printed.
		if (prt.isLocalPrinter()) {
			if (!prt.getPrinter().select(prt, null, true))
			{
				return;
			}
		}
		// A forty-column printer gets the narrow layout, any other the wide layout; both carry the
		// title and today's date as header lines.
		PrintDoc doc =
		  prt.isFortyColumnPrinting() ?
		  model.createNarrowPrintDoc(header) :
		  model.createWidePrintDoc(header);
		doc.setCharacterMargin(1);
		prt.print(doc, false);
	}

	private void displayListePatronCheckouts(Vector patrons) {
		Hashtable ht = getProtocol().getListedPatronCheckouts(patrons);
		// A null reply from the protocol means no dialog is shown at all.
		if (ht == null) {
			return;
		}

		miltablemodel tm = new miltablemodel(true);
		m_ViewCheckoutsTable = new miltable(tm);
		m_ViewCheckoutsTable.setRowHeightResizable(false);
		// Without the web skin the column weights add up to 1.0 (0.05+0.15+0.15+0.1+0.1+0.35+0.1).
		tm.setColumnTypeWeight("index", 0.05f);
		tm.setColumnTypeWeight("names", 0.15f);
		tm.setColumnTypeWeight("barcode", AppContext.isWebSkin() ? 0.12f : 0.15f);
		tm.setColumnTypeWeight("callno", AppContext.isWebSkin() ? 0.12f : 0.1f);
		tm.setColumnTypeWeight("location", 0.1f);
		tm.setColumnTypeWeight("title", 0.35f);
		tm.setColumnTypeWeight("calendar1", AppContext.isWebSkin() ? 0.12f : 0.1f);
		m_ViewCheckoutsTable.updateModel(ht);

		JScrollPane jsp = new JScrollPane(m_ViewCheckoutsTable);
		iiipanel panel = new iiipanel();
		panel.setLayout(new java.awt.BorderLayout());
		panel.add(jsp, java.awt.BorderLayout.CENTER);
		JPanel j = new JPanel();
		JButton b1 = computil.getJButton("&Print");
		b1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				printListedPatronCheckouts((miltablemodel) m_ViewCheckoutsTable.getModel());
			}
		});
		j.add(b1);
		JButton b2 = computil.getJButton("&Close");
		j.add(b2);
		panel.add(j, java.awt.BorderLayout.SOUTH);
		m_CheckoutTableDialog = iiidialog.createDialog(panel, this, m_String.getString(
		  "View Checkouts"), true);
		Dimension dim = panel.getPreferredSize();
		Dimension dim2 = new Dimension();
		// Keeps the preferred height but widens the dialog, e.g. a 600-pixel preferred width
		// becomes 930.
		dim2.setSize(1.55 * dim.getWidth(), dim.getHeight());
		m_CheckoutTableDialog.setSize(dim2);
		m_CheckoutTableDialog.centerDisplay();

		b2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Close only hides the dialog; the teardown below then runs.
				m_CheckoutTableDialog.setVisible(false);
			}
		});
		// The cleanup after this call runs once setVisible returns, and the fields are nulled so
		// the next View Checkouts builds a fresh table and dialog.
		m_CheckoutTableDialog.setVisible(true);
		m_CheckoutTableDialog.removeAll();
		m_CheckoutTableDialog.dispose();
		m_ViewCheckoutsTable = null;
		m_CheckoutTableDialog = null;
	}

	/**
	 * loadTable - loads the table with the linked patrons of the current patron.
	 */
	public synchronized void loadTable() {
		// When there is no usable patron record, the table is left untouched, so any rows already
		// shown remain.
		if ((m_PatronRec == null) || (!RecordUtils.recordExists(m_PatronRec)) || (m_PatronRec.
		  getRecordType() != RecordType.PATRON)) {
			return;
		}
		Hashtable ht = getProtocol().getFamilyRecs(m_PatronRec.getRecordID().toString());
		if (ht != null) {
			m_Table.updateModel(ht);
		} else {
			// A null reply empties the table instead of keeping the previous patron's rows.
			m_Table.clearTable();
		}
	}

	public void printTable() {
		super.printTable();

		// Reset focus for main panel.
		milcircmainpanel mainPanel =
		  (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		mainPanel.getCheckPanel().requestFocus();
	}

	// Intentionally does nothing.
	public void requestFocus() {
	}

	private void updateButtonPanel() {
		// The list is rebuilt from scratch each time, in the order Link, Unlink, Go To Patron,
		// then View Checkouts if present.
		m_sierraTitleButtons.clear();

		m_titleLabel.setText(m_String.getString("Linked Patrons"));
		setContentTitle("Linked Patrons");

		m_sierraTitleButtons.add(new SierraTitleButtons(m_Link, false));
		m_sierraTitleButtons.add(new SierraTitleButtons(m_Unlink, false));
		m_sierraTitleButtons.add(new SierraTitleButtons(m_GoToPatron, false));
		if (m_ViewCheckouts != null) {
			m_sierraTitleButtons.add(new SierraTitleButtons(m_ViewCheckouts, false));
		}
	}

	protected void addItemsToPopupMenu() {
		if (m_PopupMenu == null) {
			initializePopupMenu();
		}
		// This popup contains actions to be applied to the row on which the context
		// menu is activated.
		m_ViewPatron = new iiimenuitem(m_String.getString("Go to This Patron"),
		  6);
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_ViewPatron);
		m_PopupMenu.addMenuItem(m_PrintTable);
	}

	public void pack() {
		// The layout is built only on the first call; later calls just make the table and scroll
		// pane visible again.
		if (m_bPacked) {
			;
		} else {
			initializePopupMenu();
			// Registering this panel as the model listener is what makes tableChanged run on every
			// table reload.
			m_Table.getModel().addTableModelListener(this);
			m_Scrollpane = new JScrollPane(m_Table);
			m_Scrollpane.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
			BorderLayout layout = new BorderLayout();
			layout.setVgap(10);
			setLayout(layout);
			// Add the buttonpanel here (to the containers).
			updateButtonPanel();
			add(m_Scrollpane, BorderLayout.CENTER);
			m_bPacked = true;
		}
		m_Table.setVisible(true);
		m_Table.setEnabled(true);
		m_Scrollpane.setVisible(true);
	}

	protected void doLink() {
		// The dialog and browse panel are built once and reused on later link actions. The panel
		// reports back to recordAction because this panel is added as its record listener.
		if (m_PatronBrowse == null) {
			if (m_BrowseDlg == null) {
				m_BrowseDlg = new iiidialog(getTopLevelFrame(),
				  m_String.getString("Search For Patron"), true);
				if (m_PatronBrowse != null) {
					m_PatronBrowse.setParent(m_BrowseDlg);
				}
			}

			m_PatronBrowse = new patronbrowsepanel(m_BrowseDlg, RecordType.PATRON, "");
			m_BrowseDlg.setWorkPanel(m_PatronBrowse);
			m_BrowseDlg.setSize(750, 550);
			m_PatronBrowse.addRecordListener(this);
			m_BrowseDlg.addWindowListener(m_PatronBrowse);
		}
		// Restarted and given fresh actions on every link, including the first one.
		m_PatronBrowse.startPanel();
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_PatronBrowse);
		m_PatronBrowse.setupActions(actionMgr);

		m_BrowseDlg.requestFocus();
		m_BrowseDlg.setVisible(true);
	}

	// Links the given record to the current patron.
	private boolean linkRecord(RecordID recID) {
		// Needs m_PatronRec to be set; success is judged only by the reply's "status" value being
		// "ok".
		Hashtable ht = getProtocol().linkFamilyRec(m_PatronRec.getRecordID().
		  toString(), recID.toString());
		return ((String) ht.get("status")).equals("ok");
	}

	private void doGotoPatron(String sRecnum) {
		if ((sRecnum != null) && (!sRecnum.equals(""))) {
			// Event 500 carries the target patron's record ID and the loaded patron's ID. An empty
			// or null recnum fires nothing.
			fireEvent(new milcircevent(this, 500, RecordID.
			  getRecordID(
			  sRecnum), m_PatronRec.getRecordID()));
		}
	}

	// Hides the patron browse dialog.
	private void disposePatronBrowse() {
		m_BrowseDlg.setVisible(false);
	}

	public tabpanel.Name getTabName() {
		return tabpanel.LINKED_PATRONS;
	}

	/**
	 * updateTitle - Updates the tab title and the linked patron count.
	 */
	public void updateTitle(Object value) {
		int cnt = 0;
		// A Hashtable gives its "famcount" entry, a String or Number is parsed from its text, and
		// anything else, including null, leaves the count at 0. Example: tableChanged passes "3",
		// so the tab shows 3.
		if (value != null) {
			if (value instanceof Hashtable) {
				cnt = getInt((Hashtable) value, "famcount");
			} else if (value instanceof String || value instanceof Number) {
				cnt = Integer.parseInt(value.toString());
			}
		}
		setSierraTabTitle(m_String.getString("Linked Patrons"));
		setSierraTabValue(Integer.toString(cnt));
	}

	public void tableChanged(TableModelEvent e) {
		// On an insert or delete, Link is re-enabled and the view is moved past the last row.
		// Example: 10 rows at height 16 puts the view at y = 11 * 16 = 176.
		if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.
		  DELETE) {
			m_Link.setEnabled(m_PatronRec != null && !isPatronViewOnly());
			// Scroll m_Scrollpane to the bottom of the table.
			Point current = m_Scrollpane.getViewport().getViewPosition();
			int nRowCount = getRowCount() + 1;
			//  The new position of the view has to be at bottom of the table.
			Point newPosition = new Point(current.x, nRowCount * m_Table.getRowHeight());
			m_Scrollpane.getViewport().setViewPosition(newPosition);
		}

		// Updating the tab correspondingly.
		updateTitle("" + getRowCount());
	}

	public void recordAction(recordevent e) {
		switch (e.getID()) {
			case recordevent.SUBMIT: {
				RecordID recID = e.getRecordID();
				// A non-patron record restarts the browse panel and shows a warning, leaving the
				// dialog open for another choice.
				if (recID.getRecordType() != RecordType.PATRON) {
					m_PatronBrowse.startPanel();
					milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
					dlg.addMessage(
					  m_String.getString("This is not a valid index for this mode."));
					dlg.showDialog(this);
					break;
				}
				// The table is reloaded only when the link succeeds, but the dialog is hidden
				// either way and the view scrolls to the last row.
				if (linkRecord(recID)) {
					drawPanel();
				}
				disposePatronBrowse();
				m_Table.scrollToCell(m_Table.getRowCount() - 1, 0, true);
				break;
			}
			case recordevent.QUIT:
				disposePatronBrowse();
				break;

		}
	}

	public void popupAction(popupevent e) {
		switch (e.getID()) {
			case popupevent.VIEW_PATRON:
				// Resolves the row under the point where the popup was opened, then goes to that
				// patron.
				String sRecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
				doGotoPatron(sRecId);
				break;
			default:
				super.popupAction(e);
				break;
		}
	}

	protected boolean confirmWarning(String message) {
		milmsgbox dlg = new milmsgbox(m_String.getString("WARNING"),
		  milmsgbox.OKORCANCEL_DIALOG);
		dlg.addMessage(m_String.getString(message));
		// Choice 0 is OK; every other answer, including cancel, counts as a refusal.
		switch (((Integer) dlg.showDialog(this)).intValue()) {
			case 0:
				return 0 == 0;
		}
		return false;
	}

	protected void doUnlinkAction(ActionEvent e) {
		int[] selRows = m_Table.getSelectedRows();
		if (selRows == null || selRows.length == 0) {
			return;
		}
		miltablemodel tm = m_Table.getTableModel();
		int recnumCol = tm.findColumn("_recnum");

		// This patron Loaded into Patron Record Screen/equivalant.
		String curLoadedPatronRecnum = getPatronRec().getRecordID().toString();

		// Trying to unlink all linked patrons.
		boolean isOk = false;
		// Selecting every row or all but one is treated as removing the whole group. Example: with
		// 5 rows, 4 or 5 selected goes to doDelGroup. isOk is set to true whatever doDelGroup
		// returns, so the table is reloaded.
		if (selRows.length == m_Table.getRowCount() || selRows.length ==
		  m_Table.getRowCount() - 1) {
			doDelGroup();
			isOk = true;
		} else { // Unlinking the selected linked patron(s).
			LinkedList patronList = getSelectedPatronList(curLoadedPatronRecnum,
			  selRows);
			// currentPatronSelected = true if the patron loaded in the Patron Info
			// Card is among the selected patrons.
			boolean currentPatronSelected =
			  curLoadedPatronRecnum.equals((String) patronList.getLast());
			isOk = doUnlink(patronList, currentPatronSelected);
		}
		if (isOk) {
			drawPanel();
		}
		// After a reload the view returns to the top with nothing selected.
		if (m_Table.getRowCount() > 0) {
			m_Table.scrollToCell(0, 0, false); // Scroll to the table top
			m_Table.clearSelection();
		}
	} // end doUnlinkAction

	/**
	 * getSelectedPatronList - Returns a LinkedList of the recnums of the selected
	 * patrons. If the currently loaded patron is among them, it is placed last.
	 */
	private LinkedList getSelectedPatronList(String curLoadedPatronRecnum,
	  int[] selRows) {
		boolean curPatronFound = false;
		miltablemodel tm = m_Table.getTableModel();
		int recnumCol = tm.findColumn("_recnum");
		LinkedList patronList = new LinkedList();
		// Example: selected recnums A, CUR, B, where CUR is the loaded patron, give the list [A,
		// B, CUR], so the loaded patron is unlinked after the others.
		for (int i = 0; i < selRows.length; i++) {
			String recnum = (String) tm.getValueAt(selRows[i], recnumCol);
			if (curLoadedPatronRecnum.equals(recnum)) {
				curPatronFound = true;
			} else {
				patronList.addLast(recnum);
			}
		}
		if (curPatronFound) {
			patronList.addLast(curLoadedPatronRecnum);
		}
		return patronList;
	}

	/**
	 * doUnlink - Iterates over this ordered LinkedList, unlinking each patron in
	 * turn. If the current patron is among them, the user is asked to confirm
	 * first.
	 * @return true if one or more patrons get unlinked
	 */
	protected boolean doUnlink(LinkedList patronList,
	  boolean currentPatronSelected) {

		Hashtable ht;
		int badCount = 0;
		int okCount = 0;

		ListIterator iter = patronList.listIterator();
		String recnum;
		String status;
		// The confirmation comes before any call, so cancelling unlinks nobody.
		if (currentPatronSelected) {
			if (!confirmWarning(REMOVE_SELF)) {
				return false;
			}
		}
		while (iter.hasNext()) {
			recnum = (String) iter.next();
			// Each recnum is unlinked by its own call; a failure shows the reply's message and the
			// loop goes on with the rest.
			ht = getProtocol().unlinkFamilyRec(recnum);
			status = (String) ht.get("status");
			if (!status.equals("ok")) {
				showMessageIfAny(ht);
				badCount++;
			} else {
				okCount++;
			}
		} // end while
		// Returns true when at least one patron was unlinked, so a partial failure still reloads
		// the table.
		return okCount > 0;
	}

	/**
	 * doDelGroup - If all linked patrons are listed to unlink, we ask the user to
	 * confirm that they wish the entire linked group deleted. If yes, we
	 * perform the delete family group with a single protocol call, else we
	 * return.
	 */
	protected boolean doDelGroup() {
		if (!confirmWarning(DO_DEL_GROUP)) {
			return false;
		}

		// One call removes the whole group and takes no recnum; any reply message is shown whether
		// the status is ok or not.
		Hashtable ht = getProtocol().unlinkFamilyGroup();
		showMessageIfAny(ht);
		return ((String) ht.get("status")).equals("ok");
	}

	private void showMessageIfAny(Hashtable ht) {
		// Return and do nothing if ht is null.
		if (ht == null) {
			return;
		}
		String sMessage = (String) ht.get("message");
		// A dialog appears only when the reply carries a non-empty "message".
		if ((sMessage != null) && (sMessage.length() > 0)) {
			milmsgbox mb = new milmsgbox();
			mb.addMessage(sMessage);
			mb.showDialog(this);
		}
	}
}
