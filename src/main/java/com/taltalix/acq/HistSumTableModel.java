/*
 * Builds a table model of historical summary rows fetched from milpayprotocol, where each
 * pipe-delimited line becomes an Entry holding account, unit name, record range, encumbrance and
 * voucher totals plus a selection flag. loadData replaces every row and decides whether the check
 * box and unit name columns are shown. Every column-facing method then adds m_nColumnOffset to
 * turn a visible column into a slot of the Entry. isCellEditable allows only the begin and end
 * record columns, and getAcctUnit, getStarted and getEnd read back the selected rows.
 */
package com.taltalix.acq;

import com.taltalix.BasicTableModel;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * HistSumTableModel
 * Table model for storing the historical data for
 * selector.
 *
 */

public class HistSumTableModel extends BasicTableModel
{

	/**
	 * Separator for both incoming summary lines and toServerString output; StringTokenizer treats
	 * it as a delimiter and skips empty fields between delimiters.
	 */
	private static final String	DELIMITER			= "|";
	/**
	 * Slot holding the account; it shares slot 0 with CHECKBOX, but getValue answers column 0 with
	 * the selection flag, so the account is kept for getAcct and toServerString but never shown in
	 * a cell.
	 */
	private static final int	INDEX				= 0;

	public static final	int CHECKBOX			= 0;	// the check box
	public static final	int UNIT_NAME			= 1;	// Selector account unit
	public static final	int BEGIN_RECORDS		= 2;	// beginning of the record registration
	public static final	int END_RECORDS			= 3;	// end of the record registration
	public static final int ENCUMBRANCES		= 4;	// the total encumbrance amount
	public static final int VOUCHERS			= 5;

	/**
	 * Number of fields a summary line must have; the data array has one more slot because the
	 * begin record slot is filled without a field of its own.
	 */
	private static	int	MAX_ELEMENTS	=	5;

	/**
	 * Headers indexed by the column constants above and localized through milstring; the check box
	 * header is left blank.
	 */
	public static final String[] COLUMN_NAME =
	{
		"",
		milstring.getInstance().getString("Unit name"),
		milstring.getInstance().getString("Start record"),
		milstring.getInstance().getString("End record"),
		milstring.getInstance().getString("Total Encumbrances"),
		milstring.getInstance().getString("Total Vouchers")
	};

	private class Entry
	{
		Object[]	im_Data		= new Object[MAX_ELEMENTS+1];
		/**
		 * Rows start selected; parseData clears this for a line with the wrong field count.
		 */
		Boolean		im_Selected	= new Boolean(true);

		private Entry(String data)
		{
			parseData(data);
		}

		private Object getValue(int column)
		{
			if (column == 0)
				return im_Selected;
			return im_Data[column];
		}

		private void setSelected(Boolean Selected)
		{
			im_Selected = Selected;
		}

		/**
		 * A null value is stored as 0, and text that is not an integer is ignored, so entering
		 * "abc" keeps the previous begin record.
		 */
		private void setBeginRecords(Object records)
		{
			if (records == null) records = "0";
			try
			{
				im_Data[BEGIN_RECORDS] = Integer.valueOf(records.toString());
			}
			catch (NumberFormatException nfe)
			{}
		}

		private void setEndRecords(Object records)
		{
			if (records == null) records = "0";
			try
			{
				im_Data[END_RECORDS] = Integer.valueOf(records.toString());
			}
			catch (NumberFormatException nfe)
			{
			}
		}

		private boolean isSelected()
		{
			return im_Selected;
		}

		private String getStartString()
		{
			return im_Data[BEGIN_RECORDS].toString();
		}

		private String getAcct()
		{
			return (String) im_Data[INDEX];
		}

		private String getEndString()
		{
			return im_Data[END_RECORDS].toString();
		}


		/**
		 * Expects exactly five fields, e.g. "A1|Main|250|100.00|4" gives account A1, unit Main,
		 * begin 1, end 250, encumbrances "100.00" and vouchers "4". The begin record is not read
		 * from the line and starts at 1, and a non-numeric end becomes 0. Because empty fields are
		 * skipped, "A1||250|100.00|4" counts four tokens, so the row is left unselected with its
		 * data slots unset.
		 */
		private void parseData(String sData)
		{
			StringTokenizer	toks	= new StringTokenizer(sData, DELIMITER);
			if (toks.countTokens() != MAX_ELEMENTS)
			{
				im_Selected = Boolean.FALSE;
				return;
			}

			im_Data[INDEX] = toks.nextToken();
			im_Data[UNIT_NAME] = toks.nextToken();
			im_Data[BEGIN_RECORDS] = new Integer(1);
			try
			{
				im_Data[END_RECORDS] = Integer.valueOf(toks.nextToken());
			}
			catch (NumberFormatException nfe)
			{
				im_Data[END_RECORDS] = new Integer(0);
			}
			im_Data[ENCUMBRANCES] = toks.nextToken();
			im_Data[VOUCHERS] = toks.nextToken();
		}

		/**
		 * Carries only the account and record range, e.g. "A1|1|250".
		 */
		private String toServerString()
		{
			return	im_Data[INDEX] + DELIMITER +
					im_Data[BEGIN_RECORDS] + DELIMITER +
					im_Data[END_RECORDS];
		}

		@Override
		public String toString()
		{
			// Joins the fields with no separator between them.
			return im_Data[INDEX].toString() +
					im_Data[BEGIN_RECORDS].toString() +
					im_Data[END_RECORDS].toString() +
					im_Data[UNIT_NAME].toString() +
					im_Data[ENCUMBRANCES].toString() +
					im_Data[VOUCHERS].toString();
		}
	}

	/**
	 * Passed to getHistfileSummary on every load, as given to the constructor.
	 */
	private boolean				m_bSingleAcct	= false;
	/**
	 * Number of leading columns hidden, 2 or 0; every visible column index is shifted by it before
	 * reaching an Entry.
	 */
	private int					m_nColumnOffset	= 0;

	protected	int				m_nNumColumn;
	protected	Vector			m_Data			= new Vector();

	public HistSumTableModel(boolean forThisUnitOnly)
	{
		m_nNumColumn	= MAX_ELEMENTS+1;
		m_bSingleAcct	= forThisUnitOnly;

		loadData();
	}

	public synchronized void loadData()
	{
		String s;
		Vector lineItems;

		// Rows are discarded before the request, so a failed status or missing item list leaves an
		// empty table without firing a structure change and keeps the previous column layout.
		m_Data 		= new Vector();

		Map results = milpayprotocol.getInstance().getHistfileSummary(m_bSingleAcct);
		s = (String) results.get("status");
		if (s == null || !s.equals("ok"))
			return;

		lineItems = (Vector) results.get("items");
		if (lineItems == null)
			return;

		for (int i = 0; i < lineItems.size(); i++)
		{
			Entry	thisEntry	= new Entry((String)lineItems.elementAt(i));
			m_Data.add(thisEntry);
		}

		if (lineItems.size() <= 1)
			m_nColumnOffset = 2; // hide the check box and unit name columns for a single unit
		else
			m_nColumnOffset = 0;

		// With at most one row this is 6 - 2 = 4 columns, leaving start, end, encumbrances and
		// vouchers.
		m_nNumColumn = MAX_ELEMENTS+1 - m_nColumnOffset;
		this.fireTableStructureChanged();
	}

	public void clear()
	{
		m_Data = new Vector();
		this.fireTableStructureChanged();
	}

	@Override
	public int	getColumnCount() { return m_nNumColumn;	}
	@Override
	public int	getActualRowCount()
	{
		return m_Data.size();
	}

	@Override
	public Class getColumnClass(int index)
	{
		// With an offset of 2, visible index 0 becomes BEGIN_RECORDS.
		index += m_nColumnOffset;

		switch (index)
		{
			case CHECKBOX: return Boolean.class;
			// Falls through, so both record columns report Integer.
			case BEGIN_RECORDS:;
			case END_RECORDS: return Integer.class;
		}
		return String.class;
	}

	@Override
	public	boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// The check box column is not editable here, even though setValueAtActualCell can store
		// it.
		columnIndex += m_nColumnOffset;

		switch (columnIndex)
		{
			case BEGIN_RECORDS:;
			case END_RECORDS: return true;
		}
		return false;
	}

	@Override
	public String getColumnName(int index)
	{
		index += m_nColumnOffset;
		return COLUMN_NAME[index];
	}

	public Object getInfoAt(int rowIndex, int columnIndex)
	{
		// this is the visible columns. Need to offset them by the actual number
		// that the architecture allows for
		columnIndex	-= m_nColumnOffset;
		return getValueAt(rowIndex, columnIndex);		// use my table model
	}

	@Override
	public Object getActualValueAt(int rowIndex, int columnIndex)
	{
		// The column bound is checked against the visible column count before the offset is added.
		if (columnIndex >= getColumnCount() || rowIndex >= getRowCount())
			return ( null );

		Entry	thisEntry	= (Entry) m_Data.elementAt(rowIndex);
		columnIndex += m_nColumnOffset;
		return thisEntry.getValue(columnIndex);
	}

	/**
	 * getAcctUnit, getStarted and getEnd scan rows in the same order and keep only selected ones,
	 * so index i of each result describes the same row.
	 */
	public Vector getAcctUnit()
	{
		Vector retValue	= new Vector();
		for (int i=0; i<m_Data.size(); i++)
		{
			Entry thisEntry	= (Entry) m_Data.elementAt(i);
			if (thisEntry.isSelected())
				retValue.add(thisEntry.getAcct());
		} 
		return retValue;
	}

	public Vector getStarted()
	{
		Vector retValue	= new Vector();
		for (int i=0; i<m_Data.size(); i++)
		{
			Entry thisEntry	= (Entry) m_Data.elementAt(i);
			if (thisEntry.isSelected())
				retValue.add(thisEntry.getStartString());
		}
		return retValue;
	}

	public Vector getEnd()
	{
		Vector retValue	= new Vector();
		for (int i=0; i<m_Data.size(); i++)
		{
			Entry thisEntry	= (Entry) m_Data.elementAt(i);
			if (thisEntry.isSelected())
				retValue.add(thisEntry.getEndString());
		}
		return retValue;
	}

	@Override
	public void	setValueAtActualCell(Object Value, int rowIndex, int columnIndex)
	{
		if (rowIndex >= getRowCount())
			return;

		Entry thisEntry	= (Entry) m_Data.elementAt(rowIndex);
		columnIndex += m_nColumnOffset;

		// Only the check box and the two record columns are stored; values for other columns are
		// ignored.
		switch (columnIndex)
		{
			case CHECKBOX:			thisEntry.setSelected((Boolean) Value);
												break;

			case BEGIN_RECORDS:		thisEntry.setBeginRecords(Value);
					break;
			case END_RECORDS:		thisEntry.setEndRecords(Value);
					break;
		}
	}
}
