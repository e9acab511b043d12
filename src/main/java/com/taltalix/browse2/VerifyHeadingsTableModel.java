/*
 * Supplies a fixed three-column layout with localized names from a constant array, plus per-row
 * tooltip text kept in a map keyed by row index. setColumnNames stores whatever names it is given,
 * then fires an STableModelEvent so that VerifyHeadingsTable relabels its headers. getColumnName
 * reads only the constant array.
 */
package com.taltalix.browse2;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class VerifyHeadingsTableModel extends BrowseTableModel {
	private final static Logger logger = Logger.getLogger(VerifyHeadingsTableModel.class);
	/**
	 * These indices match the order of the name array and the cases in
	 * VerifyHeadingsTable.addColumn.
	 */
	final static int VERIFY_HEADINGS_ENTRY_NUMBER_COLUMN = 0;
	final static int VERIFY_HEADINGS_FIELDS_COLUMN = 1;
	final static int VERIFY_HEADINGS_SOURCE_COLUMN = 2;
	public final static String[] VERIFY_HEADINGS_COLUMN_NAMES = new String[] {m_milstring.getString("#"), //$NON-NLS-1$
		m_milstring.getString("Details"), m_milstring.getString("Source")}; //$NON-NLS-1$ //$NON-NLS-2$
	private Map<Integer, String> toolTipMap = new HashMap<Integer, String>();
	public VerifyHeadingsTableModel(int nPageSize) {
		super(nPageSize);
	}

	public int getColumnCount() {
		return VERIFY_HEADINGS_COLUMN_NAMES.length;
	}
	
	public String getColumnName(int column) {
		// Any index outside the array gives an empty name instead of throwing.
		if(column < 0)
			return "";
		if (column >= VERIFY_HEADINGS_COLUMN_NAMES.length)
			return "";
		return VERIFY_HEADINGS_COLUMN_NAMES[column];
	}


	public void setColumnNames(String[] colNames) {
		if (colNames == null)
			im_aColumns = new String[] {"", "", "", ""}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		else
			im_aColumns = colNames;
		fireTableChanged(new BasicBrowseTableModel.STableModelEvent(this));
	}
	
	public void putToolTip(int row, String text) {
		toolTipMap.put(row, text);
	}
	
	public void removeToolTip(int row) {
		toolTipMap.remove(row);
	}
	
	public String getToolTip(int row) {
		// A row with no stored text returns null.
		return toolTipMap.get(row);
	}
}
