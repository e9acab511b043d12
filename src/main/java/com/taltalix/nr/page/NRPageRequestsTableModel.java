/*
 * Holds the page requests shown in the table and maps each column to a value of an
 * NRPageRequestInfo. TABLE_COLUMN defines every column's header key, class, width weight and
 * value, and all model methods index TABLE_COLUMN's values by column number, so column order is
 * declaration order. load replaces the whole list from NRPageRequests and throws AccessException
 * when nothing could be loaded. sortModel sorts the list in place and remembers column and
 * direction so applyLastSort can reapply them after a reload. updateEntries marks rows printed
 * once NRPageRequests accepts the update.
 */
package com.taltalix.nr.page;

import com.taltalix.BasicTableModel;
import com.taltalix.MilNRProtocol;
import com.taltalix.computil;
import com.taltalix.nr.NRPickupConfigInfo;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.util.MilDenseTimestamp;

import java.rmi.AccessException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.swing.event.TableModelEvent;

public class NRPageRequestsTableModel extends BasicTableModel {
	/**
	 * A column's index is its ordinal, so reordering constants moves columns and changes what
	 * SORT_COLUMNS covers.
	 */
	protected enum TABLE_COLUMN {
		CHECKBOX	("All", Boolean.class, 0.010f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				return pri.isSelected();
			}
		},
		ROW_NUMBER	("#", String.class, 0.007f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				// Never used for display: getObjectAtColumn sends ROW_NUMBER to getObject(int)
				// instead.
				return null;
			}
		},
		PRINT		("Printed", String.class, 0.010f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				// Shown as text, "x" for printed and an empty string otherwise, which is what the
				// string comparator sorts on.
				return pri.getPrinted() ? "x" : "";
			}
		},
		REQUEST_ID	("Request ID", String.class, 0.020f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				return pri.getRequestID();
			}
		},
		DATE		("Date Paged", MilDenseTimestamp.class, 0.020f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				// A new timestamp is built on every call, including for each comparison made while
				// sorting.
				return new NRTimeStamp(pri.getDateReceived());
			}
		},
		LOCATION	("Location", String.class, 0.017f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				return pri.getLocation();
			}
		},
		TITLE		("Journal / Article Title", String.class, 0.046f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				return pri.getJournalInfo().getJournalTitle() + " / " + pri.getJournalInfo().getArticleTitle();
			}
		},
		DPREF		("Supply Pref", String.class, 0.020f) {
			@Override protected final Object	getObject(NRPageRequestInfo pri) {
				return NRPickupConfigInfo.getPreferredStr(pri.getPickupKey());
			}
		};

		/**
		 * Cached because values() returns a new array on every call, and this array is read for
		 * every cell.
		 */
		protected static final	TABLE_COLUMN[]			m_eTcAry		= values();
		/**
		 * The range is inclusive, so PRINT, REQUEST_ID, DATE, LOCATION, TITLE and DPREF are
		 * sortable, while CHECKBOX and ROW_NUMBER are not.
		 */
		protected static final	EnumSet<TABLE_COLUMN>	SORT_COLUMNS	= EnumSet.range(PRINT, DPREF);

		private final			Class<?>				m_cClass;
		private final			String					m_sColumnName;
		private final			float					m_fColumnWeight;

		TABLE_COLUMN(String sColumnName, Class<?> cClass, float fColumnWeight) {
			m_sColumnName	= sColumnName;
			m_cClass		= cClass;
			m_fColumnWeight	= fColumnWeight;
		}
		protected final	String	columnName() {
			// The stored name is used as the key for computil.m_String on every call rather than
			// being shown directly.
			return computil.m_String.getString(m_sColumnName);
		}
		protected final	float	columnWeight() {
			return m_fColumnWeight;
		}
		protected final	Class<?>	columnClass() {
			return m_cClass;
		}
		protected		Object		getObject(int r) {
			// Row index 0 shows as 1, index 4 as 5.
			return r + 1;	// By default, row numbers are 1-based!
		}
		protected abstract	Object	getObject(NRPageRequestInfo pri);
	}

	private transient List<NRPageRequestInfo> m_PageRequests	= new ArrayList<NRPageRequestInfo>();
	/**
	 * -1 marks that no sort is remembered; applyLastSort then returns false because -1 is below
	 * ROW_NUMBER.
	 */
	private transient int					m_nSortColumn		= -1;
	private transient boolean				m_bSortAscending;
	private final transient NRPageRequests	m_oPageRequests		= new NRPageRequests();
	private final static String  FAILED_TO_ACCESS = "Failed to access the Article Reach database.";
	private final static String	 FAILED_TO_CONNECT = "Failed to connect to central machine";

	public	NRPageRequestsTableModel() {
		BasicTableUI.setSelectRowOnRightClick(true);	// So the right mouse button works on table rows.
	}

	public	NRPageRequests	getPageRequests() {
		return m_oPageRequests;
	}

	// -------------------------------- TableModel methods -------------------
	@Override	public Class<?>	getColumnClass(int col) {
		return TABLE_COLUMN.m_eTcAry[col].columnClass();
	}
	protected	Object		getObjectAtColumn(NRPageRequestInfo entry, int row, int column) {
		// ROW_NUMBER is derived from the row index, every other column from the entry.
		final TABLE_COLUMN tc = TABLE_COLUMN.m_eTcAry[column];
		return tc == TABLE_COLUMN.ROW_NUMBER ? tc.getObject(row) : tc.getObject(entry);
	}
	@Override	public	Object	getActualValueAt(final int row, final int column) {
		return getObjectAtColumn(m_PageRequests.get(row), row, column);
	}
	@Override	public int		getActualRowCount() {
		// A null list gives a count of -1 rather than 0.
		return m_PageRequests == null ? -1 : m_PageRequests.size();
	}
	@Override	public int		getColumnCount() {
		return TABLE_COLUMN.m_eTcAry.length;
	}
	@Override	public String	getColumnName(int column) {
		return TABLE_COLUMN.m_eTcAry[column].columnName();
	}
	@Override	public	float	getColumnWeight(int column) {
		// Negative column numbers fall back to the superclass weight instead of indexing the
		// array.
		return column < 0 ? super.getColumnWeight(column) : TABLE_COLUMN.m_eTcAry[column].columnWeight();
	}
	/**
	 * Returns the first entry whose ID matches by linear scan, or null for a null or empty ID or
	 * no match.
	 */
	public NRPageRequestInfo	getRequestByID(String sID) {
		if (sID != null && !sID.isEmpty()) {
			for (NRPageRequestInfo r : m_PageRequests) {
				if (r.getRequestID().equals(sID)) {
					return r;
				}
			}
		}	
		return null;
	}
	/**
	 * Returns the position in the current, possibly sorted, list, counting from 0 because nIndex
	 * is incremented before the test, and calls copy on the matched entry with requestInfo; gives
	 * -1 otherwise.
	 */
	protected	int	findRequestByID(String sID, NRPageRequestInfo requestInfo) {
		int nIndex = -1;
		if (sID != null && !sID.isEmpty()) {
			for (NRPageRequestInfo r : m_PageRequests) {
				nIndex++;
				if (r.getRequestID().equals(sID)) {
					r.copy(requestInfo);
					return nIndex;
				}
			}
		}	
		return -1;
	}
	/**
	 * Rows are marked printed and the view refreshed only when NRPageRequests reports the update
	 * succeeded; the return value says whether it did.
	 */
	protected boolean	updateEntries(List<NRPageRequestsPanel.RowInfo> vPrintedEntries) {
		boolean rt = false;
        if (m_oPageRequests.updatePrintEntries(vPrintedEntries)) {
			updatePageRequests(vPrintedEntries);
            fireTableDataChanged();
            rt = true;
        }
        return rt;
	}
    @Override	public	void	setValueAtActualCell(Object value, int row, int column) {
		NRPageRequestInfo entry = m_PageRequests.get(row);
		switch (TABLE_COLUMN.m_eTcAry[column]) {
			case CHECKBOX:
				// Only the checkbox fires a single-cell change; PRINT changes rely on
				// updateEntries firing a full data change, and other columns are ignored.
				entry.setSelected((Boolean)value);
				fireTableChanged(new TableModelEvent(this, row, row, column));
				break;
			case PRINT:
				entry.setPrinted((Boolean)value);
				break;
		}
	}
	protected NRPageRequestInfo	getRowAt(int row) {
			return m_PageRequests.get(row);
	}
	protected void	load() throws java.rmi.AccessException {
		// Clearing first means a failed load leaves an empty table, and the event fired below
		// makes the view show it.
		if (m_PageRequests != null) {
			m_PageRequests.clear();
		}
        List<NRPageRequestInfo> vLoaded	= m_oPageRequests.createNRPageRequestInfoTable();
		// On failure the list is left empty, and the message depends on whether the connection
		// itself failed.
		if (vLoaded == null) {
			fireTableDataChanged();
			if (MilNRProtocol.getFailToConnect()) {
				throw new java.rmi.AccessException(FAILED_TO_CONNECT);
			}
			else {
				throw new java.rmi.AccessException(FAILED_TO_ACCESS);
			}
		}
        m_PageRequests	= vLoaded;
        fireTableDataChanged();
	}
	private void	updatePageRequests(List<NRPageRequestsPanel.RowInfo> vRequests) {
		if (vRequests != null) {
			// PRINT_NDX is 2; each request's getReqIndex is used as the model row that receives
			// Boolean.TRUE.
			final int PRINT_NDX = TABLE_COLUMN.PRINT.ordinal();
			for(NRPageRequestsPanel.RowInfo ri : vRequests) {
				setValueAt(Boolean.TRUE, ri.getReqIndex(), PRINT_NDX);
			}
		}
	}      
	// Timestamp that displays itself in the Article Reach date format.
	private static class NRTimeStamp extends MilDenseTimestamp {
		protected NRTimeStamp(String sDate) {
			super(sDate);
		}
		@Override public String	toString() {
			// Displays the date using MilNRProtocol.DATEFMT rather than the base class's own
			// string form.
			return super.toIIIFormat(MilNRProtocol.DATEFMT);
		}
	}

	// --------- sorting model methods ------------
	protected boolean	applyLastSort() {
		// Reapplies the remembered column and direction, for example after load has replaced the
		// list.
		return sortModel(m_nSortColumn, isSortAscending());
	}
	protected void		clearLastSort() {
		m_nSortColumn = -1; // No such column.
	}
	@Override	public boolean	sortModel(int column, boolean ascending) {
		// Returns false for CHECKBOX (index 0), for -1, and for tables with fewer than two rows.
		// ROW_NUMBER (index 1) gets past this and returns true, but it is not in SORT_COLUMNS, so
		// the list is unchanged and the last sort is not updated.
		if (column < TABLE_COLUMN.ROW_NUMBER.ordinal() || (getRowCount() < 2)) {
			return false;
		}
		if (TABLE_COLUMN.SORT_COLUMNS.contains(TABLE_COLUMN.m_eTcAry[column])) {
			m_nSortColumn = column;
			// The comparator reads the direction through isSortAscending, so it has to be set
			// before sorting.
			setSortAscending(ascending);
			Collections.sort(m_PageRequests, new RowStringComparator(column));
		}
		return true;
	}
	public void				setSortAscending(boolean bSortAscending) {
		m_bSortAscending = bSortAscending;
	}
	@Override	 public boolean	isSortAscending() {
		return m_bSortAscending;
	}
	private class RowStringComparator implements Comparator<NRPageRequestInfo> {
		private final transient int	m_nRSCColumn;
		protected RowStringComparator(int col) {
			m_nRSCColumn = col;
		}
		@Override public int	compare(NRPageRequestInfo a, NRPageRequestInfo b) {
			int retval;
			// Dates are ordered by the timestamps' compareTo, not by their text; the row argument
			// 0 is ignored here because only ROW_NUMBER uses it.
			if (m_nRSCColumn == TABLE_COLUMN.DATE.ordinal()) {
				NRTimeStamp timestamp1 = (NRTimeStamp)getObjectAtColumn(a, 0, m_nRSCColumn);
				NRTimeStamp timestamp2 = (NRTimeStamp)getObjectAtColumn(b, 0, m_nRSCColumn);
				retval = isSortAscending() ? timestamp1.compareTo(timestamp2) : timestamp2.compareTo(timestamp1);
			}
			else {
				String sa = (String)getObjectAtColumn(a, 0, m_nRSCColumn);
				String sb = (String)getObjectAtColumn(b, 0, m_nRSCColumn);
				// Descending order swaps the operands instead of negating the result.
				retval = isSortAscending() ? sa.compareTo(sb) : sb.compareTo(sa);
			}
			return retval;
		}
	}
}
