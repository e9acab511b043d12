/*
 * Table model for a paged collection-agency update report that fetches its rows either through SQL
 * helpers or through a data-service manager. Each method checks CollectagencyUtil.useDataservice()
 * on its own call, so the mode must stay the same while a page is held, because stored rows are
 * cast by the current mode. In SQL mode a row is an Object array with the patron record at index 0
 * and the agency record at index 1. In data-service mode a row is a ColagencyPatron, which
 * getPatronRec and getColagencyPatronRec wrap into new record objects on each access. getData
 * fetches a page sorted by the chosen column, setData stores each row in the page, and
 * getDisplayElementAt turns a stored row into one cell value.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.collectionagency.ColagencyPatronSort;
import com.taltalix.collectionagency.ColagencyStatus;
import com.taltalix.connect.money;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;

import java.util.List;

public class ColagencyUpdateReporTableModel extends ColagencyReportTableModel
{

	private static final long serialVersionUID = 1L;
    private static milstring m_String = milstring.getInstance();
	/**
	 * Localized headers, in the same order as the index constants below, so entry 0 is the
	 * row-number column and entry 8 is Status.
	 */
	private static final String [] COLUMN_NAMES =
	{
    	m_String.getString(" # "),
    	m_String.getString("Patron #"),
		m_String.getString("Barcode"),
        m_String.getString("NAME"),
        m_String.getString("Amount Owed"),
        m_String.getString("Total Item Cost"),
        m_String.getString("Date 1st Fine Assessed"),
        m_String.getString("Date Removed"),
        m_String.getString("Status") 		

	};
	private static final Class<?> [] COLUMN_CLASS_TYPES =
	{
		Integer.class,
		String.class,
		String.class,
		String.class,
		Integer.class,
		Integer.class,
		String.class,
		String.class,
		String.class,
	};
	/**
	 * Relative column widths, looked up by the same column index as the names and class types.
	 */
	private static final float [] CLOUMN_WEIGHT =
	{
	    0.03F,
        0.10F,
        0.15F,
        0.20F,
        0.10F,
        0.10F,
        0.15F,
        0.15F,
        0.07F,
	};
    /**
     * These indexes key every per-column lookup: names, class types, weights, both sort mappings
     * and the display switch. Adding a column means extending all of them together.
     */
    public static final int INDEX_INDEX = 0;
    public static final int RECNUM_COL_INDEX = 1;
    public static final int BARCODE_COL_INDEX = 2;
    public static final int NAME_COL_INDEX = 3;
    public static final int AMOUNTOWED_COL_INDEX = 4;
    public static final int TOTALITEMCOST_COL_INDEX = 5;
    public static final int FIRSTFINEACCESSEDDATE_COL_INDEX = 6;
    public static final int DATEREMOVED_COL_INDEX = 7;
    public static final int STATUS_COL_INDEX = 8;
	
	@Override
	protected void setColumnNames()
	{
		// The bound is inclusive of the last index, so all nine names are added; a column placed
		// after Status would need a new bound here.
		for (int i=0; i<=STATUS_COL_INDEX;i++)
			addColumnName(COLUMN_NAMES[i]);
	}

	@Override
	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}

	@Override
	public float getColumnWeight(int col) 
	{
		return CLOUMN_WEIGHT[col];
	}

	@Override
	public Class<?> getColumnClass(int col)
	{
		return COLUMN_CLASS_TYPES[col];
	}

	@Override
	public Object getDisplayElementAt(int nRow, int nCol, Object data)
	{
		// In data-service mode both calls build fresh record objects from the same ColagencyPatron
		// each time a cell is drawn.
		PatronSQLRec patronRec = getPatronRec(data);
		CollectagencyPatronSQLRec colagencyPatronRec = getColagencyPatronRec(data);
		
		// A null row has no patron record, so every column shows null for it.
		if (patronRec == null) {
			return null;
		}
		
		if (nCol == INDEX_INDEX)
		{
			// Row numbers are 1-based, so model row 0 displays 1.
			return new Integer(nRow+1);
		}
		else if (nCol==RECNUM_COL_INDEX)
		{
			// Prefixes the record number with the string form of RecordType.PATRON.
			return RecordType.PATRON.toString() + patronRec.getRecnum();
		}
		else if (nCol==BARCODE_COL_INDEX)
		{
			return patronRec.getBarcode();
		}
		else if (nCol==NAME_COL_INDEX)
		{
			return patronRec.getName();
		}
		else if (nCol==AMOUNTOWED_COL_INDEX)
		{
			// Amounts are stored as integers and wrapped in money for display.
			return new money(patronRec.getAmountOwed());
		}
		else if (nCol==TOTALITEMCOST_COL_INDEX)
		{
			return new money(patronRec.getCheckedoutItemCost());
		}
		else if (nCol==FIRSTFINEACCESSEDDATE_COL_INDEX)
		{
			return CollectagencyUtil.getFmtDateString(patronRec.getFirstFineAssessedTimestamp());
		}
		else if (nCol==DATEREMOVED_COL_INDEX)
		{
			// A timestamp of 0 means no removal time; the data-service constructor stores 0 when
			// the removal date is null, so the cell is left blank.
			if ((colagencyPatronRec != null) && (colagencyPatronRec.getRemovalTimeStamp() != 0))
			{
				return CollectagencyUtil.getFmtDateString(colagencyPatronRec.getRemovalTimeStamp());
			}
			return "";
		}
		else if (nCol==STATUS_COL_INDEX)
		{
			return colagencyPatronRec.getStatusString();
		}
		return "";
	}

	/**
	 * Maps a table column to the SQL column used for ordering. Null means no sort column, as for
	 * the row-number column. The removal-time and status columns reuse the names defined in
	 * CollectagencyPatronSQLRec.
	 */
	protected String getSortBySQLColumnName(int tableColumn)
	{
		if (tableColumn == INDEX_INDEX)
			return null;
		else if (tableColumn == RECNUM_COL_INDEX)
		    return "iPatronNum";
		else if (tableColumn == BARCODE_COL_INDEX)
		    return "sBarcode";
		else if (tableColumn == NAME_COL_INDEX)
		    return "sPatronname";
		else if (tableColumn == AMOUNTOWED_COL_INDEX)
		    return "iTotalAmountOwed";
		else if (tableColumn == TOTALITEMCOST_COL_INDEX)
		    return "iTotalCheckedoutItemsCost";
	    else if (tableColumn == FIRSTFINEACCESSEDDATE_COL_INDEX)
	        return "firstFineAssessedTime";
		else if (tableColumn == DATEREMOVED_COL_INDEX)
		    return CollectagencyPatronSQLRec.TIMEREMOVED_COL;
		else if (tableColumn == STATUS_COL_INDEX)
		{
		    return CollectagencyPatronSQLRec.STATUS_COL;
		}
		return null;
	}
	
    /**
     * Data-service counterpart of the SQL mapping. Both the row-number and date-removed columns
     * map to NONE here.
     */
    protected ColagencyPatronSort getSortByDsColumnName(int tableColumn)
    {
        if (tableColumn == INDEX_INDEX)
            return ColagencyPatronSort.NONE;
        else if (tableColumn == RECNUM_COL_INDEX)
            return ColagencyPatronSort.RECNUM;
        else if (tableColumn == BARCODE_COL_INDEX)
            return ColagencyPatronSort.BARCODE;
        else if (tableColumn == NAME_COL_INDEX)
            return ColagencyPatronSort.NAME;
        else if (tableColumn == AMOUNTOWED_COL_INDEX)
            return ColagencyPatronSort.AMOUNT_OWED;
        else if (tableColumn == TOTALITEMCOST_COL_INDEX)
            return ColagencyPatronSort.TOTAL_ITEM_COST;
        else if (tableColumn == FIRSTFINEACCESSEDDATE_COL_INDEX)
            return ColagencyPatronSort.FIRST_FINE_ASSESSED_DATE;
        else if (tableColumn == DATEREMOVED_COL_INDEX)
            return ColagencyPatronSort.NONE;
        else if (tableColumn == STATUS_COL_INDEX)
        {
            return ColagencyPatronSort.STATUS;
        }
        return ColagencyPatronSort.NONE;
    }	

	@Override
	protected List<?> getData(int nStartRow, int size)
	{
	    // The current setting, sort column and sort direction are passed through, and the sort
	    // column is translated for whichever backend is active.
	    if (!CollectagencyUtil.useDataservice())
	        return CollectagencyUtil.getUpdateReport(m_Setting, nStartRow, size, getSortBySQLColumnName(m_SortByColumn), m_SortByAscending);
	    else
	        return (List)m_collectionAgencyManager.getUpdatePatronReport(new Long(m_Setting.getID()), nStartRow, size, getSortByDsColumnName(m_SortByColumn), m_SortByAscending);
	}
	
	@Override
	protected void setData(Object rowData, iiipagingtablemodel.Page page, int row)
	{
	    // Rows are stored unchanged; the cast only checks that the row has the type the active
	    // mode expects.
	    if (!CollectagencyUtil.useDataservice())
	    {
    		Object [] data = (Object []) rowData;
    		page.setDataElementAt(data, row);
	    }
	    else
	    {
	        ColagencyPatron cp = (ColagencyPatron)rowData;
	        page.setDataElementAt(cp, row);
	    }
	}
	
	@Override
	protected boolean canSortColumn(int tableModelColumn)
	{
		// The row-number column is derived from position, so it has nothing to sort by.
		return tableModelColumn != INDEX_INDEX;
	}
	
	@Override
	protected int getExpectedSize()
	{
	    // SQL mode counts rows from the whole setting, while the data service counts them by the
	    // setting's criteria ID.
	    if (!CollectagencyUtil.useDataservice())
	        return CollectagencyUtil.getUpdateReportSize(getSetting());
	    else
	    {
	        Long critId = getSetting().getCritId();
	        return m_collectionAgencyManager.getUpdateReportSize(critId);
	    }
	}
	
	@Override
	protected int getID(Object rowData)
	{
		// The patron record number serves as the row's identity.
		PatronSQLRec rec = getPatronRec(rowData);
		return rec.getRecnum();
	}
	
	protected PatronSQLRec getPatronRec(Object rowData)
	{
		if (rowData == null)
			return null;
		PatronSQLRec patronRec;
		if (!CollectagencyUtil.useDataservice())
		{
		    Object [] dataArray = (Object []) rowData;
		    // The SQL row layout puts the patron record first.
		    patronRec = (PatronSQLRec) dataArray[0];
		}
		else
		    patronRec = new PatronSQLRec((ColagencyPatron)rowData);
		return patronRec;
	}
	
	protected CollectagencyPatronSQLRec getColagencyPatronRec(Object rowData)
	{
	    if (rowData == null)
            return null;
	    CollectagencyPatronSQLRec colagencyPatronRec;
	    if (!CollectagencyUtil.useDataservice())
	    {
            Object [] dataArray = (Object []) rowData;
            // The agency record is the second element of the SQL row array.
            colagencyPatronRec = (CollectagencyPatronSQLRec) dataArray[1];
	    }
	    else
	        colagencyPatronRec = new CollectagencyPatronSQLRec((ColagencyPatron)rowData);
	    return colagencyPatronRec;
	}
	
	@Override
	protected ColagencyStatus getStatus(int rowIndex)
	{
	    // Reads the row from the page, converts it the same way as for display, and returns its
	    // status.
	    CollectagencyPatronSQLRec colagenyPatron = getColagencyPatronRec(getRowObject(rowIndex));
	    return colagenyPatron.getStatus();
	}

}
