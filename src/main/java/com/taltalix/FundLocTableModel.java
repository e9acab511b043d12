/*
 * Holds every FundLocData in m_Data and, in m_ShowData, those shown under the current location
 * limit, which is either one location or ALL. The shown list is laid out either one entry per row
 * across six columns (line mode) or packed row by row into a grid whose column count the caller
 * chooses (box mode); calRows, getBoxIndex and the getRowFor/getColumnFor methods convert between
 * a list index and a row and column. addFundLocData and removeFundLocData update both lists and
 * fire table events, while setDataCollection and setLimitLocation rebuild the shown list. Totals
 * and the multi-fund and multi-location checks read the full list.
 */
package com.taltalix;

import com.taltalix.acq.FundLocData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * This is a class used to maintain a list of location/fund name values.
 *
 */
public class FundLocTableModel extends BasicTableModel
{
	public static final int LINE_MODE = 0;
	public static final int BOX_MODE = 1;
	public static final String ALL = "ALL";

	protected static milstring m_String = milstring.getInstance();
	private static final String []COLUMN_NAMES = {
		   													"",
			                                                 m_String.getString("#"),
															 m_String.getString("Location"),
															 m_String.getString("Fund"),
															 m_String.getString("Copies"),
                                                             m_String.getString("Total Price") };

	public static final int SELECT_COLUMN = 0;
	public static final int INDEX_COLUMN = 1;
	public static final int LOCATION_COLUMN = 2;
	public static final int FUND_COLUMN = 3;
	public static final int VALUE_COLUMN = 4;
    public static final int PRICE_COLUMN = 5;

	//max copy I can handle
	private int m_nMaxCopyLimit;

	//all data will be stored here
	protected ArrayList m_Data;
	//data that will be shown will be cached here
	private ArrayList m_ShowData;


	/**
	 * ALL means no filtering; setLimitLocation turns a null location into ALL.
	 */
	private String m_sLimitLocation = ALL;
	private int m_nDisplayMode = LINE_MODE;
	/**
	 * Six in line mode; in box mode, the number of boxes per row.
	 */
	private int m_nColumns = 6;
	/**
	 * Cached by calRows; it must be recomputed after any change to m_ShowData, the mode or the
	 * column count.
	 */
	private int m_nRows;
	private boolean m_bEditable = true;

	public FundLocTableModel()
	{
		this(null);
	}

	public FundLocTableModel(ArrayList Data)
	{
		m_Data = Data;
		makeShowData();
	}

	public void setMaxCopy(int nCopies)
	{
		m_nMaxCopyLimit = nCopies;
	}

	public int getDisplayMode()
	{
		return m_nDisplayMode;
	}

	/**
	 * nColumn is used only in box mode; line mode always goes back to six columns. The structure
	 * event is fired because the column count changes.
	 */
	public void setDisplayMode (int nMode, int nColumn)
	{
		m_nDisplayMode = nMode;
		if (m_nDisplayMode == BOX_MODE)
		{
			m_nColumns = nColumn;
		}
		else
		{
			m_nColumns = 6;
		}
		calRows();
		fireTableStructureChanged();
	}
	/**
	* set the editable flag of the table
	*/
	public void setEditable (boolean bEditable)
	{
		m_bEditable = bEditable;
	}
	synchronized protected void calRows()
	{
		if (m_nDisplayMode == LINE_MODE)
		{
			if (m_ShowData == null)
			{
				m_nRows = 0;
			}
			else
			{
				m_nRows = m_ShowData.size();
			}
		}
		else
		{
			if (m_ShowData == null)
			{
				m_nRows = 0;
			}
			else
			{
				// Box mode rounds up: 7 entries in 3 columns give 7/3 = 2 rows, plus 1 for the
				// remainder, so 3; an empty list still yields one row.
				m_nRows = m_ShowData.size()/m_nColumns;
				if(m_nRows == 0 || m_ShowData.size()%m_nColumns > 0)
				{
					m_nRows++;
				}
			}
		}
	}

	//returns true if I have reached the max copy limit
	//only return true if there are already some data
	//vData is the current data for that row column
	public boolean reachedMaxCopyLimit(Vector vData)
	{
		// Returns false when the cell has no data yet or the limit is -1. Otherwise it compares
		// the limit with the copies summed over m_Data, which includes filtered-out entries and
		// those marked "_remove"; with a limit of 10, a total of 11 gives true and a total of 10
		// gives false.
		if(vData == null || vData.size() < 1)
			return false;

		if (m_nMaxCopyLimit == -1)
			return false;
		else
			return getTotalValue() > m_nMaxCopyLimit;

	}
	public int getTotalValue()
	{
		if(m_Data == null)
		{
			return 0;
		}
		int total = 0;

		for(int i=0; i<m_Data.size(); i++)
		{
			FundLocData element = (FundLocData)m_Data.get(i);
			total+=element.getValue();
		}
		return total;
	}
	/**
	 * Unlike getTotalValue, sums only the entries under the current location limit.
	 */
	public int getTotalShownValue()
	{
		if(m_ShowData == null)
		{
			return 0;
		}
		int total = 0;

		for(int i=0; i<m_ShowData.size(); i++)
		{
			FundLocData element = (FundLocData)m_ShowData.get(i);
			total+=element.getValue();
		}
		return total;
	}
	public boolean isMultiFund()
	{
		boolean bIsMulti = false;
		String sFund;
		String thisFund;
		if (getDataCount() <= 0)
		{
			return false;
		}
		// Every entry's fund is compared with the first one's, and a null fund is read as "none",
		// so two null funds count as one fund; a single entry gives false.
		FundLocData data = getDataAt(0);
		sFund = data.getFund();
		if (sFund == null)
		{
			sFund = "none";
		}
		for (int i=1; i < getDataCount(); i++)
		{
			data = getDataAt(i);
			thisFund = data.getFund();
			if (thisFund == null)
			{
				thisFund = "none";
			}
			if (!sFund.equals(thisFund))
			{
				bIsMulti = true;
				break;
			}
		}
		return bIsMulti;
	}
	public FundLocData getDataAt (int index)
	{
		if (m_Data == null || index >= m_Data.size())
		{
			return null;
		}
		return (FundLocData)m_Data.get(index);
	}
	public int getDataCount()
	{
		if (m_Data == null)
			return 0;
	    return m_Data.size();
	}

	/**
	 * Line mode ignores nColumn. In box mode, with 4 columns, row 1 column 2 maps to index 6, and
	 * a slot past the last entry returns null.
	 */
	synchronized public FundLocData getShownDataAt (int nRow, int nColumn)
	{
		if (m_ShowData == null || nRow >= m_nRows || nRow < 0)
		{
			return null;
		}

		if (m_nDisplayMode == LINE_MODE)
		{
			return (FundLocData)m_ShowData.get(nRow);
		}
		else
		{
			int index = getBoxIndex(nRow, nColumn);
			if (index >= m_ShowData.size() || index < 0)
			{
				return null;
			}
			else
			{
				return (FundLocData)m_ShowData.get(index);
			}
		}
    }
	public int getNumData()
	{
		if (m_Data == null)
		{
			return 0;
	    }
	    return m_Data.size();
	}
	/**
	 * Same rule as isMultiFund, applied to locations.
	 */
	public boolean isMultiLocation()
	{
		boolean bIsMulti = false;
		String sLoc;
		String thisLocation;
		if (getDataCount() <= 0)
		{
			return false;
		}
		FundLocData data = getDataAt(0);
		sLoc = data.getLocation();
		if (sLoc == null)
		{
			sLoc = "none";
		}
		for (int i=1; i < getDataCount(); i++)
		{
			data = getDataAt(i);
			thisLocation = data.getLocation();
			if (thisLocation == null)
			{
				thisLocation = "none";
			}
			if (!sLoc.equals(thisLocation))
			{
				bIsMulti = true;
				break;
			}
		}
		return bIsMulti;
	}
	public FundLocData makeNewFundLoc()
	{
		FundLocData element = new FundLocData();
		// The new entry lands in m_Data and, if it passes the limit filter, in the shown list; a
		// blank location passes.
		addFundLocData(element);
		return element;
	}
	public void setDataCollection(Collection Data)
	{
		if (Data == null)
		{
			m_Data = new ArrayList();
		}
		else
		{
			// The list gets the caller's elements but is the model's own, so adding to or removing
			// from the caller's collection later does not change it; null gives an empty list.
			m_Data = new ArrayList(Data);
		}
		makeShowData();
		fireTableDataChanged();
    }
    public void setLimitLocation (String sLocation)
    {
		m_sLimitLocation = sLocation;
		if (m_sLimitLocation == null)
		{
			m_sLimitLocation = ALL;
		}
		makeShowData();
    }
    public void reLimit()
    {
		// Rebuilds the shown list under a specific location, e.g. after a location was edited;
		// under ALL nothing is done.
		if (!m_sLimitLocation.equals(ALL))
		{
			setLimitLocation(m_sLimitLocation);
		}
	}
	synchronized protected void addFundLocData(FundLocData Element)
	{
		if (m_Data == null)
		{
			m_Data = new ArrayList();
		}
		m_Data.add(Element);
		addToShowData(Element);
	}

	synchronized protected void addToShowData(FundLocData Element)
	{
		if (Element == null)
			return;
		if (m_ShowData == null)
			m_ShowData = new ArrayList();
		if (m_sLimitLocation.equals(ALL))
		{
			m_ShowData.add(Element);
		}
		else
		{
			String sLocation = Element.getLocation();
			// Under a limit, an entry whose location is null, empty, the literal "none " or the
			// limit itself is shown here, whereas makeShowData shows only exact matches.
			if (sLocation == null || sLocation.length() < 1 || sLocation.equals("none ")|| sLocation.equals(m_sLimitLocation))
			{
				m_ShowData.add(Element);
			}
		}
		// Comparing the row count before and after lets a box-mode add that lands in the existing
		// last row fire an update instead of an insert.
		int oldValue = getRowCount();
		calRows();
		if(oldValue != getRowCount())
		{
			fireTableRowsInserted(m_nRows -1, m_nRows);
		}
		else
			fireTableRowsUpdated(m_nRows -1, m_nRows);
	}

	synchronized protected void removeFromShowData(Object Element)
	{
		if (Element == null)
			return;
		if (m_ShowData == null)
			return;
		int index = m_ShowData.indexOf(Element);
		if (index > -1)
		{
			// The row is taken before removal because the index refers to the entry's position in
			// m_ShowData.
			int nRow = getRowForDataIndex(index);
			m_ShowData.remove(Element);
			int oldValue = getRowCount();
			calRows();
			if(oldValue != getRowCount())
			{
				fireTableRowsDeleted(nRow, nRow);
			}
			else
				fireTableRowsUpdated(nRow, m_nRows);
		}
	}
	synchronized protected void makeShowData()
	{
		if (m_Data == null)
		{
			m_ShowData = new ArrayList();
		}
		else
		{
			m_ShowData = new ArrayList();
			for (int i=0; i < m_Data.size(); i++)
			{
				FundLocData data = (FundLocData)m_Data.get(i);
				// Entries marked "_remove" stay in m_Data but are never shown.
				if ((m_sLimitLocation.equals(data.getLocation()) || m_sLimitLocation.equals(ALL)) && !"_remove".equals(data.getCommand()))
				{
					m_ShowData.add(data);
				}
			}
		}
		calRows();
		fireTableDataChanged();
	}
	synchronized public void clearModel()
	{
		m_Data = null;
		m_ShowData = null;
	}
	synchronized public void deleteCollection(Collection Data)
	{
		if(Data==null)
			return;

		Object []dataArray = Data.toArray();
		if(dataArray==null)
			return;
		for(int i=0; i< dataArray.length; i++)
		{
			// Nulls and objects that are not FundLocData are skipped.
			if(dataArray[i]==null || !(dataArray[i] instanceof FundLocData))
				continue;

			removeFundLocData((FundLocData)dataArray[i]);
		}
	}

	synchronized public void removeFundLocData(FundLocData Element)
	{
		if (m_Data == null || Element == null)
		{
			return;
		}
		// entries never stored are dropped, stored ones are marked for removal
		if ("_insert".equals(Element.getCommand()))
		{
			m_Data.remove(m_Data.indexOf(Element));
		}
		else
		{
    		Element.setCommand("_remove");
    	}
    	// In both cases the entry leaves the shown list, then deleteMe is called on it.
    	removeFromShowData(Element);
    	Element.deleteMe();
	}

	public int getBoxIndex(int nRow, int nColumn)
	{
		// Row-major: row 2 column 1 with 3 columns gives 2*3+1 = 7.
		return nRow * m_nColumns + nColumn;
    }
    protected int getRowForDataIndex (int nIndex)
    {
		if (m_nDisplayMode == LINE_MODE)
		{
			return nIndex;
		}
		// Index 7 with 3 columns is row 7/3 = 2, and getColumnForDataIndex gives 7%3 = 1; line
		// mode uses the index as the row and column 0.
		int nRow = nIndex/m_nColumns;
		if(nRow < 0)
			return 0;
		else
			return nRow;
	}
	protected int getColumnForDataIndex(int nIndex)
	{
		if (m_nDisplayMode == LINE_MODE)
		{
			return 0;
		}
		return nIndex % m_nColumns;
	}
	public int getRowForData (FundLocData data)
	{
		if (data == null)
		{
			return -1;
		}
		int index =  m_ShowData.indexOf(data);
		if (index < 0)
		{
			return -1;
		}
	    return getRowForDataIndex(index);
	}
	public int getColumnForData (FundLocData data)
	{
		if (data == null)
		{
			return -1;
		}
		int index =  m_ShowData.indexOf(data);
		if (index < 0)
		{
			return -1;
		}
	    return getColumnForDataIndex(index);
	}
	public float getColumnWeight (int column)
	{
	    if (m_nDisplayMode == BOX_MODE)
	    {
			return 0.0f;
	    }
	    else if (column < 2)
	    {
			// In line mode the select and index columns get no weight and the other four get 0.33
			// each; box mode gives every column 0.
			return 0.0f;
		}
		else
		{
			return .33f;
		}
	}
	public Class getColumnClass(int columnIndex)
	{
		if (m_nDisplayMode == BOX_MODE)
		{
			return FundLocData.class;
		}
		// In line mode column 0 is Boolean, matching the Boolean that getActualValueAt returns for
		// it.
		return columnIndex<=0? Boolean.class:FundLocData.class;
	}
	public int getColumnCount()
	{
		return m_nColumns;
	}
	public int getActualRowCount()
	{
		return m_nRows;
	}
	public String getColumnName(int columnIndex)
	{
		if (m_nDisplayMode == BOX_MODE)
		{
			return null;
		}
		else
		{
			return COLUMN_NAMES[columnIndex];
		}
	}
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (m_nDisplayMode == BOX_MODE)
		{
			return false;
		}
		else if (columnIndex == SELECT_COLUMN || columnIndex == INDEX_COLUMN || columnIndex == PRICE_COLUMN )
		{
			return false;
		}
		if(m_bEditable){
			FundLocData element = getShownDataAt(rowIndex, columnIndex);
			return element.isEditable(user.getCurrentUser());
		}else{
		return false;
		}
	}
	synchronized public Object getActualValueAt(int rowIndex, int columnIndex)
	{
		if (rowIndex < 0 || rowIndex >= m_nRows || columnIndex >= m_nColumns)
		{
			return null;
		}

		if (m_ShowData == null)
		{
			return null;
		}
		if (m_nDisplayMode == LINE_MODE)
		{
    		// In line mode column 0 yields the selected flag as a Boolean; every other cell yields
    		// the FundLocData itself, which the renderer and editor unpack by column.
    		FundLocData element = (FundLocData)m_ShowData.get(rowIndex);
    		if (columnIndex == 0)
    		{
				return new Boolean(element.isSelected());
			}
		}
		return getShownDataAt(rowIndex, columnIndex);
	}



	public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex)
	{
		// Column 0 sets the selection only when the current user may edit the entry, and a null
		// value clears it. The location column stores nothing here, since the editor has already
		// written into the entry, and instead reapplies the location limit.
		if (columnIndex == 0)
		{
    		FundLocData element = getShownDataAt(rowIndex, columnIndex);
			if(element != null && element.isEditable(user.getCurrentUser()))
    			element.setSelected(aValue==null?false:((Boolean)aValue).booleanValue());
    	}
    	else if (columnIndex == 2)
    	{
			reLimit();
		}
	}

}
