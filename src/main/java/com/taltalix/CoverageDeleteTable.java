package com.taltalix;

import com.taltalix.erm.MatchDataProxy;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** <code>CoverageDeleteTable</code> implements the view component of an
 * MVC architecture.  This is the table responsible for displaying each resource in the current
 * resource set.  The user is also able to delete the coverage data for each resource from it.
 *
 */
public class CoverageDeleteTable extends JTable {
	public static final String VERSION = "320@(#) CoverageDeleteTable.java 320.1@(#) 6/15/05 16:37:50";
	private static milstring m_Milstring = milstring.getInstance();
	private static final String DELETED = m_Milstring.getString("deleted");
	public static final int NUMBER_COLUMN = 0;
	public static final int  CHECKBOX_COLUMN = 1;
	public static final int RESOURCE_COLUMN = 2;
	public static final int LAST_UPDATE_COLUMN = 3;
	public static final String NO_ISSN = "NO ISSN";
	public static final int BATCH_FETCH_SIZE = 1000;

	/**
	 * Maps a resource name to the title row vectors inserted under it. A key being present is what
	 * marks a resource as expanded.
	 */
	Map m_mExpandableRows = new HashMap();

	List m_vTitleRows = new ArrayList();

	ToggleButtonCellRenderer m_ToggleRenderer;
	CheckBoxTableCellRenderer m_CheckBoxRenderer;
	CoverageDeletePanel m_Panel;
	MatchDataProxy m_MatchDataProxy;  //proxy for data retrieved from database
	envvariables m_env; //env variables used for displaying correct date format
	java.util.List m_vCoverageData = null;
	/**
	 * Row index where the next getNextSelectedEntries scan resumes. It is reset to 0 once a scan
	 * has passed the last row.
	 */
	private int m_startFetchIndex = 0;
	/**
	 * Entries fetched beyond a full batch. They are carried over, in order, to the start of the
	 * next batch.
	 */
	private ArrayList m_alQueryCache = new ArrayList();

	public CoverageDeleteTable(CoverageDeletePanel panel, CoverageDeleteTableModel model, MatchDataProxy matchdataproxy) {
		super(model);	

		m_ToggleRenderer = new ToggleButtonCellRenderer();
		m_CheckBoxRenderer = new CheckBoxTableCellRenderer();
		m_CheckBoxRenderer.setManualEnabled(true);
		m_Panel = panel;
		m_MatchDataProxy = matchdataproxy;
		// The custom UI installs CustomMouseInputHandler in place of BasicTableUI's default mouse
		// listener, so clicks toggle or expand instead of selecting.
		setUI(new CoverageDeleteTableUI(this, this));
		setRowSelectionAllowed(false); //TODO:allow only single selection or no selection at all
		setDefaultRenderer(boolean.class.getClass(), m_CheckBoxRenderer);
		m_env = new envvariables();
	}

	public void clear() {
		m_mExpandableRows.clear();
	}

	public void setColumnParams() {
		JTableHeader tableHeader = this.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		TableColumnModel tcm = getColumnModel();
		if (tcm.getColumnCount() > 0) {
			TableColumn tc = tcm.getColumn(NUMBER_COLUMN);
			tc.setMaxWidth(50);
			tc.setMinWidth(50);
			// Column 1 is CHECKBOX_COLUMN.
			tc = tcm.getColumn(1);
			tc.setMaxWidth(80);
			tc.setMinWidth(80);
			tc = tcm.getColumn(LAST_UPDATE_COLUMN);
			tc.setMaxWidth(160);
			tc.setMinWidth(160);
		}
	}

	private Vector getRowAt(int iRow) {
		CoverageDeleteTableModel model = (CoverageDeleteTableModel)getModel();
		return model.getRowAt(iRow);
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		String columnName = getColumnName(column);
		if (CoverageDeleteTableModel.NUMBER_COLUMN_HEADER.equals(columnName)) {
			return m_ToggleRenderer;
		}
		else if (CoverageDeleteTableModel.SELECT_COLUMN_HEADER.equals(columnName)) {
			CoverageDeleteTableModel model = (CoverageDeleteTableModel)getModel();
			//a title row has no check box, so use the default renderer

			Object o = model.getValueAt(row, column);
				if (o instanceof String) {
					return super.getCellRenderer(row, column);
			}

			//otherwise, use a CheckBoxTableCellRenderer, disabled if the current entry has been deleted
			String sEntryCount = (String)getValueAt(row, LAST_UPDATE_COLUMN);
			if (sEntryCount.indexOf(DELETED) >= 0) {
				// One renderer instance serves every cell, so its enabled state must be set on
				// every call, in both branches.
				m_CheckBoxRenderer.setOpaque(true);
				m_CheckBoxRenderer.setEnabled(false);
			}
			else {
			m_CheckBoxRenderer.setEnabled(true);
			}
			return m_CheckBoxRenderer;
		}

		//return the renderer for the column this header corresponds to
		return super.getCellRenderer(row, column);
	}

	private void toggleCheckBox(int row, int col) {
		Object o = getValueAt(row, col);
		if (!(o instanceof Boolean)) {
			return;
		}
		Boolean b = (Boolean)o;
		Boolean b2 = new Boolean(!b.booleanValue());
		setValueAt(b2, row, col);
	}
	
	private boolean isCheckBoxSelected(int iRow) {
		Boolean b = (Boolean)getValueAt(iRow, CHECKBOX_COLUMN);
		return b.booleanValue();
	}
	/**
	 * The empty String in the check box column is what makes isTitleRow true for this row. Title
	 * and time are indented to set them off from the resource row.
	 */
	private Vector addExpandedRow(int iRow, String sTitle, String sUpdateTime) {
		Vector v = new Vector(4);
		v.add("");
		v.add("");
		v.add("    " + sTitle);
		v.add("        " + sUpdateTime);
		CoverageDeleteTableModel model = (CoverageDeleteTableModel)getModel();
		model.addRow(iRow + 1, v);
		return v;
	}

	/**
	 * Each title is inserted just below the previous one, so titles keep list order. Example:
	 * resource at row 5 with 3 titles fills rows 6-8 and fires inserted(5, 8).
	 */
	final void expandRow(int iRow) {
		int iFirstRow = iRow;

		String sResource = (String)getValueAt(iRow, RESOURCE_COLUMN);
		long lUpdateTime = ElectronicHoldingsResultSet.getUpdateTime();

		Provider p = m_Panel.getProvider(sResource);

		p.setUpdateTime(lUpdateTime);
		java.util.List vCovRows = p.getPartiallyUpdatedCoverageData();

		ListIterator iter = vCovRows.listIterator();
		java.util.List vTitleRows = new ArrayList();
		while (iter.hasNext()) {
			Coverage c = (Coverage)iter.next();
		  String sTitle = c.getDisplayTitle();
			MilDenseTimestamp mdt = new MilDenseTimestamp(c.getUpdateTime() + "");
//format date correctly
			String format = m_env.getDateFmt();
			String sUpdateTime = mdt.toIIIFormat(format);
			Vector vTitleRow = addExpandedRow(iRow++, sTitle, sUpdateTime);
			vTitleRows.add(vTitleRow);
		}
		CoverageDeleteTableModel model = (CoverageDeleteTableModel)getModel();
		if (iRow > iFirstRow)
			model.fireTableRowsInserted(iFirstRow + 1, iRow);
			
		// A resource with no titles is not recorded, so it stays expandable.
		if (vTitleRows.size() > 0) {
			m_mExpandableRows.put(sResource, vTitleRows);
		}

		if (allRowsExpanded()) {
			m_Panel.toggleExpandButton(false);
		}
	}

	/**
	 * Removes the title rows directly below a resource row; clicks on title rows are ignored.
	 * Example: row 5 with 3 titles gives iRow 6 and iLastRow 9, deleting rows 6-8.
	 */
	final void collapseRow(int iRow) {
		if (isTitleRow(iRow)) {
			return;
		}

		String sResource = (String)getValueAt(iRow, RESOURCE_COLUMN);
		java.util.List vTitleRows = (java.util.List)m_mExpandableRows.get(sResource);
		if (vTitleRows == null)
			return;
		int iLastRow = vTitleRows.size();
		iRow++;
		iLastRow = iRow + iLastRow; //this adjusts last row to the row offset
		
		CoverageDeleteTableModel model = (CoverageDeleteTableModel)getModel();
		model.deleteRows(iRow, iLastRow);
		model.fireTableRowsDeleted(iRow, iLastRow - 1);
		
		m_mExpandableRows.remove(sResource);
		if (allRowsCollapsed()) {
			m_Panel.toggleExpandButton(true);
		}
	}

	/**
	 * State is keyed by resource name, so rows showing the same name share it.
	 */
	final boolean alreadyExpanded(int iRow) {
		String sResource = (String)getValueAt(iRow, RESOURCE_COLUMN);
		boolean bAlreadyExpanded = m_mExpandableRows.containsKey(sResource);
		return bAlreadyExpanded;
	}

	private boolean isTitleRow(int iRow) {
		Object o = getValueAt(iRow, CHECKBOX_COLUMN);
		if (o instanceof String) {
			return true;
		}
		return false;
	}

	/**
	 * A row counts as deleted only while its last-update text contains the localized DELETED
	 * string.
	 */
	private boolean alreadyDeleted(int iRow) {
		String sResourceColumn = (String)getValueAt(iRow, LAST_UPDATE_COLUMN);
		if (sResourceColumn.indexOf(DELETED) >= 0)  //entry already deleted
		{
			return true;
		}
		return false;
	}

	final boolean isExpandable(int iRow, int iColumn) {
		String sColumn = getColumnName(iColumn);
		//don't expand a row if it belongs to the check box column
		if (sColumn.equals(CoverageDeleteTableModel.SELECT_COLUMN_HEADER)) {
			return false;
		}
		//is it a title row?
		if (isTitleRow(iRow)) {
			return false;
		}
		//is it a row that is already expanded?
		if (alreadyExpanded(iRow)) {
			return false;
		}
		//is it a row that is already deleted?
		if (alreadyDeleted(iRow)) {
			return false;
		}
		return true;
	}

	/**
	 * An expanded resource makes this false. An empty table gives true.
	 */
	public boolean allResourcesDeleted() {
		for (int i = 0; i < getRowCount(); i++) {
			if (alreadyExpanded(i)) {
				return false;
			}
			if (!alreadyDeleted(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Title rows and deleted rows are skipped. An empty table gives true.
	 */
	public boolean allRowsExpanded() {
		for (int i = 0; i < getRowCount(); i++) {
			if(!isTitleRow(i) && !alreadyDeleted(i) && !alreadyExpanded(i)) {
				return false;
			}
		}	
		return true;
	}

	public boolean allRowsCollapsed() {
		if (m_mExpandableRows.size() == 0)
			return true;
		return false;
	}

	/**
	 * One data-changed event is fired after all rows are set, not one per row.
	 */
	public void setAllCheckBoxes(boolean bSelected) {
		int nRowCount = getRowCount();
		for (int i = 0; i < nRowCount; i++) {
			if (isTitleRow(i))
				continue;
				
			//Avoid checking checkboxes if coverage entry already deleted
			if (alreadyDeleted(i))
				continue;

			setValueAt(new Boolean(bSelected), i, CHECKBOX_COLUMN);
		}
		CoverageDeleteTableModel model = (CoverageDeleteTableModel)getModel();
		model.fireTableDataChanged();
	}

	public boolean checkBoxesSelected() {
		for (int i = 0; i < getRowCount(); i++) {
			if (isTitleRow(i)) {
				continue;
			}
			if (isCheckBoxSelected(i)) {
				return true;
			}
		}
		return false;
	}
/**
	 * Fetches the next super list of entries to be deleted. The size of the
	 * super list is at the max <code>BATCH_FETCH_SIZE</code> (which is 1000).
	 */
	public List getNextSelectedEntries()
	{
		int iRowCount = getRowCount();
		List sLines = new ArrayList();
		// Get entries from the cache first
		int iCurCount = 0;
		// Takes entries from the front, so cached entries keep their fetch order.
		while (m_alQueryCache.size() > 0 && iCurCount < BATCH_FETCH_SIZE)
		{
			sLines.add(m_alQueryCache.get(0));
			m_alQueryCache.remove(0);
			iCurCount++;
		}
		// Search has to be continued.
		{
			// The query cache is larger than the max batch size. Do not process
			// any further.
			if (iCurCount == BATCH_FETCH_SIZE)
				return sLines;

			// Reached after a scan ran past the last row, which leaves the index at iRowCount + 1.
			// Returns the remaining cache, or null to signal that no entries are left.
			if (m_startFetchIndex > iRowCount)
			{
				m_startFetchIndex = 0;
				return sLines.size() > 0? sLines: null;
			}

			int iStartIndex = m_startFetchIndex;
			int i = iStartIndex;
			for (; i < iRowCount; i++)
			{
				if (isTitleRow(i))
					continue;
				if (!isCheckBoxSelected(i))
					continue;

				String sResource = (String)getValueAt(i, RESOURCE_COLUMN);
				List vEntries = m_MatchDataProxy.getPartiallyUpdatedEntries(sResource,
							ElectronicHoldingsResultSet.getUpdateTime());
				for (ListIterator iter = vEntries.listIterator(); iter.hasNext(); )
				{
					String sValue = (String)iter.next();
					// Example: 1500 entries for one resource with an empty batch returns 1000 and
					// caches 500. The next call returns those 500 first, then scans on from the
					// following row.
					if (iCurCount < BATCH_FETCH_SIZE)
					{
						sLines.add(sValue);
						iCurCount++;
					}
					else
						m_alQueryCache.add(sValue);
				}
				if (iCurCount >= BATCH_FETCH_SIZE)
					break;
			}
			// After a break the scan resumes at the next row, since the broken row's overflow is
			// already cached.
			m_startFetchIndex = i + 1;
		}
		return sLines;
	}

	/**
	 * Each deleted row has its check box cleared before the recursive call, so that call skips it.
	 */
	public void deleteSelectedEntries() {
		for (int i = 0; i < getRowCount(); i++) {
			if (isTitleRow(i))
				continue;
			if (!isCheckBoxSelected(i))
				continue;

			String sResource = (String)getValueAt(i, RESOURCE_COLUMN);
			m_MatchDataProxy.removeStaleEntries(sResource, ElectronicHoldingsResultSet.getUpdateTime());
			// Title rows are removed before the counts are read and before rows below are visited.
			collapseRow(i);//hide expanded rows
			
			Provider p = m_Panel.getProvider(sResource);
			int nPartiallyUpdatedCount = p.getPartiallyUpdatedEntryCount();
			int nTotalCount = p.getTotalCoverageCount();
			// Example: 123 partially updated plus 222 remaining shows "123 of 345 deleted".
			int nPreviousTotalCount = nPartiallyUpdatedCount + nTotalCount; 

			String sOf = m_Milstring.getString("of");
			//generate a message for the 'Last Updated' Column like: 123 of 345 deleted
			String sMessage = "  " + nPartiallyUpdatedCount + " " + sOf + " " + nPreviousTotalCount
									+ " " + DELETED;
			setValueAt(sMessage,i, LAST_UPDATE_COLUMN);
			p.setPartiallyUpdatedEntryCount(0); //delete succesful for this resource
			setValueAt(new Boolean(false), i, CHECKBOX_COLUMN);

			deleteSelectedEntries(); //check if other selected entries and delete those
		}
	}

	/**
	 * Expanding inserts rows and shifts indices, so after each expansion the pass restarts through
	 * expandAllResources. Rows already expanded are skipped.
	 */
	private void helperExpandAllResources() {
		int nRowCount = getRowCount();

		for (int i = 0; i < nRowCount; i++) {
			if (isTitleRow(i))
				continue;
			if (alreadyExpanded(i))
				continue;
			if (alreadyDeleted(i))
				continue;
			expandRow(i);
			if (alreadyExpanded(i))
				expandAllResources();
		}
	}

	/**
	 * Each element of the data is [provider name, Timestamp, display title]. Rows are grouped by
	 * consecutive provider name. A name reappearing after another provider starts a fresh list for
	 * that provider.
	 */
	public void expandAllResources() {
		long lUpdateTime = ElectronicHoldingsResultSet.getUpdateTime();
		m_vCoverageData = m_MatchDataProxy.getAllPartiallyUpdatedEntries(lUpdateTime);

		if (m_vCoverageData != null && m_vCoverageData.size() > 0) { //at least one entry available for update
			String sLastProvider = null;
			Provider provider = null;
			java.util.List vRows = null;
			for (int i = 0; i < m_vCoverageData.size(); i++) {
				java.util.List vInfo = (java.util.List)m_vCoverageData.get(i);
				String sProvider = (String)vInfo.get(0);
				if (!sProvider.equals(sLastProvider)) {
					//To set the update times for partially updated entries
					provider = m_Panel.getProvider(sProvider);
					vRows = new ArrayList();
					sLastProvider = sProvider;
				}
				// Entries for a provider the panel does not know are skipped.
				if (provider != null) {
					Coverage c = new Coverage(provider);
					c.addValue(CoverageColumn.UPDATE_TIME, (Timestamp)vInfo.get(1));
					c.addValue(CoverageColumn.DISPLAY_TITLE, (String)vInfo.get(2));
					vRows.add(c);
					provider.setPartiallyUpdatedCoverageData(vRows);
				}
			}
		}
		helperExpandAllResources();
	}

	/**
	 * Collapsing removes rows and shifts indices, so the pass restarts after each collapse.
	 */
	public void collapseAllResources() {
		for (int i = 0; i < getRowCount(); i++) {
			if (isTitleRow(i))
				continue;
			if (!alreadyExpanded(i))
				continue;
			collapseRow(i);	
			collapseAllResources();
		}	
	}
	
/** Adds a summary of every row in the table to <code>vReportData</code>:
* first the column headers, then their underline, then each row of the
* table, and finally an empty line.
*/
	public void getReportData(java.util.List vReportData, String sProvider) {
		//add the column headers
		Vector vColumns = new Vector();
		vColumns.add(CoverageDeleteTableModel.NUMBER_COLUMN_HEADER);
		vColumns.add("");
		vColumns.add(CoverageDeleteTableModel.RESOURCE_COLUMN_HEADER);
		vColumns.add(CoverageDeleteTableModel.LAST_UPDATED_COLUMN_HEADER);
		vReportData.add(vColumns);
		vReportData.add(ElectronicHoldings.buildColumnUnderlineList(vColumns));

		// The live model row vectors are added, not copies.
		for (int i = 0; i < getRowCount(); i++) {
			Vector v = getRowAt(i);
			
			vReportData.add(v);
		}
		vReportData.add("");
	}

	private static class CoverageDeleteTableUI extends BasicTableUI {
		CoverageDeleteTable m_Table;

		private final CoverageDeleteTable outerTable;
		public CoverageDeleteTableUI(CoverageDeleteTable outerTable, CoverageDeleteTable table) {
			this.outerTable = outerTable;
			m_Table = table;
		}
		public void installUI(JComponent comp) {
			// The table field is set before super.installUI so it is available during
			// installation.
			table = (JTable)comp;
			super.installUI(comp);
		}
		public void uninstallUI(JComponent comp) {
			super.uninstallUI(comp);
			table = null;
		}
		protected MouseInputListener createMouseInputListener() {
			return new CustomMouseInputHandler(outerTable, m_Table);
		} 
	}

	static class CustomMouseInputHandler extends MouseInputAdapter {
		CoverageDeleteTable m_Table;

		final CoverageDeleteTable outerTable;
		public CustomMouseInputHandler(CoverageDeleteTable outerTable, CoverageDeleteTable table) {
			this.outerTable = outerTable;
			m_Table = table;
		}
		public void mouseClicked(MouseEvent e) {
			Point p = (e.getPoint());
			final int nRow = m_Table.rowAtPoint(p);
			final int nColumn = m_Table.columnAtPoint(p);
			String sColumnName = m_Table.getColumnName(nColumn);
			// Focus is taken on click even when the click only toggles a check box.
			if (!m_Table.hasFocus()) {
				m_Table.grabFocus();
			}

			if (sColumnName.equals(CoverageDeleteTableModel.SELECT_COLUMN_HEADER)) {
				toggleSelectCheckbox(nRow, nColumn);
				// The delete button stays enabled only while at least one check box is set.
				outerTable.m_Panel.enableDeleteButton(outerTable.checkBoxesSelected());
				return;
			}
			//expand or collapse the clicked row while showing a progress dialog
			ProgressDialog.Task task = new ProgressDialog.Task() {
				public int getMaximumValue() {
					return 10;
				}
				public Component getComponent() {
					if (outerTable.isExpandable(nRow, nColumn)) {
						return computil.getJLabel("Expanding row...");
					} 
					else if (outerTable.alreadyExpanded(nRow)) {
						return computil.getJLabel("Collapsing row...");
					}
					return computil.getJLabel("Working...");
				}
				public void doTask() {
					if (outerTable.isExpandable(nRow, nColumn)) {
					  m_Table.expandRow(nRow);
			  	} 
			  	else if (outerTable.alreadyExpanded(nRow)) {
			   		m_Table.collapseRow(nRow);
			   	}
				}
			};
			// The dialog is modal, which blocks further clicks while the row changes.
			ProgressDialog dialog = new ProgressDialog(outerTable.m_Panel.getTopLevelFrame(),"Processing",true);
			dialog.setTask(task);
			dialog.setIndeterminate(true);
			dialog.pack();
			dialog.getValue();
		}
	
		/** User has right-clicked on a row.  If the row is already selected, make no alterations to the current
		* selection.  If the row is not already currently selected make the row the
		* only selected row.
		*/
		private void handleRightClick(int row, int x, int y) {
			ListSelectionModel lsm = m_Table.getSelectionModel();
			if (lsm.isSelectedIndex(row)) {
				lsm.addSelectionInterval(row, row);
			}
			else if (lsm.isSelectionEmpty()) {
				lsm.addSelectionInterval(row, row);
			}
			else {
				m_Table.clearSelection();
				lsm.addSelectionInterval(row, row);
			}
		}

		/** Handle just a regular Left-Click (not with CTRL pressed) where we want
		* selection of only one row.
		*/
		private void handleRowSelection(int row) {
			ListSelectionModel lsm = m_Table.getSelectionModel();
			// No keys or buttons are down.  Just process one row at a time.
			lsm.clearSelection();
			lsm.addSelectionInterval(row, row);
		}

		/** User is scrolling with SHIFT key pressed.  Shift selection is
		* not supported; the selection is left unchanged.
		*/
		private void handleRowSelectionWhileShiftDown(int row) {
			ListSelectionModel lsm = m_Table.getSelectionModel();
		}

		/**
		* A row is selected (in Windows, when Left-Click occurs)
		* If that row is already selected, "toggle-off" that row.
		* If it is not already selected, add onto the current selection.
		* We do not clear out the rest of the entire selection!
		*/
		private void handleRowSelectionWhileCtrlDown(int row) {  
			ListSelectionModel lsm = m_Table.getSelectionModel();
			if (lsm.isSelectedIndex(row)) {
				// Already selected. Need to "toggle off" this row.
				lsm.removeSelectionInterval(row, row);
			} else {
				// Add onto current selection.
				lsm.addSelectionInterval(row, row);
			}
		}

		private void toggleSelectCheckbox(int row, int column) {
			//if entry already deleted, it has no checkbox, so do nothing
			String sEntryCount = (String)m_Table.getValueAt(row, LAST_UPDATE_COLUMN);
			// Deleted rows cannot be toggled.
			if (sEntryCount.indexOf(DELETED) >= 0)  //entry already deleted
			{
			  return;
			}

			// toggleCheckBox ignores non-Boolean cells, so title rows are left unchanged.
			m_Table.toggleCheckBox(row, column);
			CoverageDeleteTableModel model = (CoverageDeleteTableModel)outerTable.getModel();
			model.fireTableDataChanged();
		}
	}
}
