/*
 * Shows a table of unwanted items and keeps the checked-out tab in step with it. loadTable fetches
 * the rows from the server, then on the Swing event thread refreshes the model, scrolls to the
 * bottom, clears the selection and removes the newest row's barcode from the checked-out tab's
 * table. pack must run before the table is shown: it builds the scroll pane and registers this
 * panel as a model listener. After that, every model change reaches tableChanged, which rewrites
 * the tab title with the row count.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

class milcircunwantedpanel extends milcirctablepanel
		implements enableable, ItemListener {

	public static milstring m_String = milstring.getInstance();

	public milcircunwantedpanel() {
		m_sPanelName = "UnwantedPanel";
		milcircmainpanel App = (milcircmainpanel) this.getMainPanel();
	}

	/**
	 * Treats nRowCount as the number of rows in this table and takes the barcode of the last row
	 * (index nRowCount - 1). It then deletes the matching row from the checked-out tab's table,
	 * but only when that tab is a table panel.
	 */
	private void updateCheckedOutTable(int nRowCount) {

		tabpanel checkedOut =
			milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);

		// A count of zero means there is no last row to read, so nothing is removed.
		if (nRowCount > 0 && checkedOut instanceof milcirctablepanel) {
			miltablemodel checkedOutTable =
				((milcirctablepanel) checkedOut).getTableModel();
			// For example, with 5 rows loaded, loadTable passes 5, and the barcode is read from
			// row 4.
			String sBarcode = this.getItemBarcode(nRowCount - 1);

			if (sBarcode != null) {
				int nRow = checkedOutTable.findRow("barcode", sBarcode);
				// findRow returns -1 when no row has this barcode, and the checked-out table is
				// then left unchanged.
				if (nRow != -1) {
					checkedOutTable.removeRow(nRow);
				}
			}
		}

	}

	/** Load table with items that have been unwanted.
	 */
	public synchronized void loadTable() {
		this.loadTable(true);
	}

	/**
	 *	Make call to server to load the table with checked in items,
	 *	then remove the newest item from the checked out table.
	 */
	public synchronized void loadTable(boolean bCheckForReceipts) {
		// The server call runs on the calling thread while the lock is held. Only the model and
		// view updates below are deferred to the Swing event thread.
		Hashtable ht =
			milcircmainpanel.m_Protocol.getCheckedInItems(false);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Table.updateModel(ht);
				Point current =
					m_Scrollpane.getViewport().getViewPosition();
				// This is one more than the loaded row count, so the view position computed below
				// is past the last row, and the viewport is left showing the bottom of the table.
				int nRowCount = getRowCount() + 1;

				Point newPosition =
					new Point(
						current.x,
						nRowCount * m_Table.getRowHeight());
				m_Scrollpane.getViewport().setViewPosition(newPosition);
				ListSelectionModel lsm = m_Table.getSelectionModel();
				lsm.clearSelection();

				// Passes the real row count back, so updateCheckedOutTable reads the last row. For
				// example, 5 rows make nRowCount 6 and pass 5.
				updateCheckedOutTable(nRowCount - 1);
			}
		});
	}

	public void setEnabled(boolean bEnable) {
		if (bEnable) {
			enableObject();
		} else {
			disableObject();
		}
	}

	public void disableObject() {
		super.disableObject();
	}

	public void enableObject() {
		super.enableObject();
	}

	/**
	 * The components are built only once, guarded by m_bPacked. Later calls only make the table
	 * and scroll pane visible and enabled again.
	 */
	public void pack() {
		if (m_bPacked == false) {
			initializePopupMenu();
			// Without this listener, tableChanged would never run and the tab title would not
			// follow the row count.
			getTableModel().addTableModelListener(this);
			m_Scrollpane = new JScrollPane(m_Table);
			m_Scrollpane.setBackground(getBackground());
			setLayout(new BorderLayout());
			add(getButtonPanel(), BorderLayout.NORTH);
			add(m_Scrollpane, BorderLayout.CENTER);
			m_bPacked = true;
		}

		m_Table.setVisible(true);
		m_Table.setEnabled(true);
		m_Scrollpane.setVisible(true);
	}

	private JPanel getButtonPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		new JPanel(
				new iiiflowlayout(0) {
				protected int getAvailableWidth(Container target) {
					return 10;
				}
			});

		return panel;
	}

	public void startPanel() {
		super.startPanel();
		this.setVisible(true);
	}

	public void itemStateChanged(ItemEvent e) {
		milcircmainpanel App = (milcircmainpanel) this.getMainPanel();
		App.fireEvent(new milcircevent(this, 205));

	}

	public void clearTable() {
		super.clearTable();
	}

	/** Get the title of the item at the given row.
	 */
	public String getItemTitle(int row) {
		// Both this lookup and getItemBarcode return a fixed placeholder text when the model has
		// no column of that name, so callers get a non-null value in that case.
		miltablemodel tm = m_Table.getTableModel();
		int col = tm.findColumn("_title");

		if (col < 0) {
			return "UNKNOWN TITLE";
		}

		return (String) tm.getValueAt(row, col);
	}

	/** Look up the barcode of the item at the given row in the table model.
	 */
	public String getItemBarcode(int row) {
		miltablemodel tm = m_Table.getTableModel();
		int col = tm.findColumn("barcode");

		if (col < 0) {
			return "UNKNOWNN BARCODE";
		}

		return (String) tm.getValueAt(row, col);
	}

	/**
	 * Returns one record number for each selected row, in the order getSelectedRows gives them.
	 * With no selection, it returns an empty array.
	 */
	public String[] getItemrecIds() {
		miltablemodel tm = m_Table.getTableModel();
		int col = tm.findColumn("_recnum");
		int[] rows = m_Table.getSelectedRows();

		int rowcnt = m_Table.getSelectedRowCount();

		String[] recids = new String[rowcnt];
		for (int i = 0; i < rowcnt; i++) {
			recids[i] = (String) tm.getValueAt(rows[i], col);
		}

		return recids;
	}

	public void setupActions(iiiactionmanager actionMgr) {
		super.setupActions(actionMgr);

		// move the view item action to the View menu
		actionMgr.remove(m_ViewItemActn);
		actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewItemActn, true);
	}

	public void removeActions(iiiactionmanager actionMgr) {
		super.removeActions(actionMgr);
	}

	public boolean enter() {
		return true;
	}


	/** Show only the tab title and the item count.
	 */
	public void updateTitle(Object value) {
		// Only a String value is parsed. Any other value leaves the count at 0.
		int cnt = 0;
		if (value instanceof String) {
			// parseInt throws NumberFormatException on text that is not a number. tableChanged
			// always passes the decimal row count.
			cnt = Integer.parseInt((String) value);
		}

		setSierraTabTitle(m_String.getString("Return Unwanted Item"));
		setSierraTabValue(Integer.toString(cnt));
	}

	/**-------------------------------------------------
	 *			Popup Menu Methods
	 */
	protected void addItemsToPopupMenu() {
		// Creates the popup menu on first use, so this can run before pack.
		if (m_PopupMenu == null) initializePopupMenu();

		m_PopupMenu.addMenuItem(m_ViewItem);
	}

	public void popupAction(popupevent e) {
		switch (e.getID()) {
			case popupevent.VIEW_FINE: {
					m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
				}
				break;
			// Every other popup event is handled by the parent panel.
			default :
				super.popupAction(e);
				break;
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		super.popupMenuWillBecomeVisible(e);

		Point p = m_PopupMenu.getPointInvokedAt();
		if (validRow(p)) {
			this.getTableModel();
		}
	}

	/** 
	 *	Called when the table's data has been updated; updates
	 *  the tab title with the number of rows.
	 */

	public void tableChanged(TableModelEvent e) {
		TableModel model = (TableModel) e.getSource();

		// Concatenating with an empty string turns the row count into the String that updateTitle
		// parses.
		updateTitle("" + model.getRowCount());
	}
}
