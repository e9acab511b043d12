/*
 * Supplies a paged table of patrons at the new collection-agency status, with eight columns whose
 * headers, cell classes and width weights sit in parallel arrays indexed by the *_COL_INDEX
 * constants. Pages come either from CollectagencyUtil's SQL helpers or from the collection-agency
 * manager, chosen by CollectagencyUtil.useDataservice() on each fetch, count and store. setData
 * wraps data-service rows in PatronSQLRec, so getDisplayElementAt and getID handle one record type
 * from either source. Column sorting maps to an SQL column name or to a ColagencyPatronSort value,
 * depending on the source.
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

public class ColagencyNewReporTableModel extends ColagencyReportTableModel
{
	private static final long serialVersionUID = 1L;
	private static milstring m_String = milstring.getInstance();
	/**
	 * Column headers pass through milstring; the trailing comment on each entry is the column
	 * index it must match.
	 */
	private static final String COLUMN_NAMES[] = {
			m_String.getString(" # "),//0
			m_String.getString("Patron #"), //1
			m_String.getString("Barcode"),//2
			m_String.getString("NAME"),//3
			m_String.getString("Amount Owed"),//4
			m_String.getString("Total Item Cost"), //5
			m_String.getString("Date 1st Fine Assessed"), //6
			m_String.getString("Status")}; //7
			
	private static final Class<?> COLUMN_CLASS_TYPES[] = {
		Integer.class, 
		String.class, 
		String.class,
		String.class,
		Integer.class, 
		Integer.class, 
		String.class,
		String.class }; 
	
	/**
	 * Relative column widths; these eight add up to 1.0 (0.03 + 0.1 + 0.2 + 0.2 + 0.1 + 0.1 + 0.2
	 * + 0.07).
	 */
	private static final float CLOUMN_WEIGHT[] ={ 
			0.03f, 
			0.1f,
			0.2f,
			0.2f,
			0.1f,
			0.1f,
			0.2f,
			0.07f };	
	
	public static final int INDEX_INDEX = 0; 
	public static final int RECNUM_COL_INDEX = 1; 
	public static final int BARCODE_COL_INDEX = 2; 
	public static final int NAME_COL_INDEX = 3; 
	public static final int AMOUNTOWED_COL_INDEX = 4;
	public static final int TOTALITEMCOST_COL_INDEX = 5;
	public static final int FIRSTFINEACCESSEDDATE_COL_INDEX = 6;
	public static final int STATUS_COL_INDEX = 7;
	
	protected void setColumnNames()
	{
		// The bound uses the last column constant, so adding a column means moving
		// STATUS_COL_INDEX or this loop stops short of the new header.
		for(int i = 0; i <= STATUS_COL_INDEX; i++)
		{
			addColumnName(COLUMN_NAMES[i]);
		}
	}
	
	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}
	
	public float getColumnWeight( int col )
	{
		return CLOUMN_WEIGHT[col];
	}
	
	public Class<?> getColumnClass(int col)
	{
		return COLUMN_CLASS_TYPES[col];
	}
	
	/**
	 * The data argument is the row record stored by setData; a null record shows the text "null"
	 * in every column.
	 */
	public Object getDisplayElementAt(int nRow, int nCol, Object data)
	{
		PatronSQLRec rec = (PatronSQLRec) data;
		if( rec == null )
		{
			return "null";
		}
		
		if( nCol == INDEX_INDEX)
		{
			// The row number is one-based, so model row 0 shows as 1.
			return new Integer(nRow+1);
		}
		
		if( nCol == RECNUM_COL_INDEX )
		{
			// The record number is prefixed with the patron record type's string form.
			return RecordType.PATRON.toString() + rec.getRecnum();
		}
		
		if( nCol == BARCODE_COL_INDEX)
		{
			return rec.getBarcode();
		}
		
		if( nCol == NAME_COL_INDEX)
		{
			return rec.getName();
		}
		
		if( nCol == AMOUNTOWED_COL_INDEX)
		{
			return new money(rec.getAmountOwed());
		}
		
		if( nCol == TOTALITEMCOST_COL_INDEX)
		{
			return new money(rec.getCheckedoutItemCost());
		}
		
		if( nCol == FIRSTFINEACCESSEDDATE_COL_INDEX)
		{
			return CollectagencyUtil.getFmtDateString(rec.getFirstFineAssessedTimestamp());
		}
		
		if( nCol == STATUS_COL_INDEX)
		{
			// The status comes from getStatus, which in this class gives NEW for every row.
			return CollectagencyPatronSQLRec.getStatusString(getStatus(nRow));
		}
		
		// Any index past the last column shows an empty cell.
		return "";
	}
	
	/**
	 * Gives the SQL column used to order the SQL-path query; null means no column, for the
	 * row-number column and unknown indexes.
	 */
	protected String getSortBySQLColumnName(int tableColumn)
	{
		if( tableColumn == INDEX_INDEX )
		{
			return null;
		}
		
		if( tableColumn == RECNUM_COL_INDEX )
		{
			return "iPatronNum";
		}
		
		if( tableColumn == BARCODE_COL_INDEX )
		{
			return "sBarcode";
		}
		
		if( tableColumn == NAME_COL_INDEX )
		{
			return "sPatronname";
		}
		
		if( tableColumn == AMOUNTOWED_COL_INDEX )
		{
			return "iTotalAmountOwed";
		}
		
		if( tableColumn == TOTALITEMCOST_COL_INDEX )
		{
			return "iTotalCheckedoutItemsCost";
		}
		
		if( tableColumn == FIRSTFINEACCESSEDDATE_COL_INDEX)
		{
			return "firstFineAssessedTime";
		}
		
		if( tableColumn == STATUS_COL_INDEX)
		{
			return "iStatus";
		}
		return null;
	}
	
	/**
	 * Data-service counterpart of getSortBySQLColumnName; the row-number column and unknown
	 * indexes fall back to NONE.
	 */
	protected ColagencyPatronSort getSortByDsColumnName(int tableColumn)
	{
		if( tableColumn == INDEX_INDEX )
		{
			return ColagencyPatronSort.NONE;
		}
		
		if( tableColumn == RECNUM_COL_INDEX )
		{
			return ColagencyPatronSort.RECNUM;
		}
		
		if( tableColumn == BARCODE_COL_INDEX )
		{
			return ColagencyPatronSort.BARCODE;
		}
		
		if( tableColumn == NAME_COL_INDEX )
		{
			return ColagencyPatronSort.NAME;
		}
		
		if( tableColumn == AMOUNTOWED_COL_INDEX )
		{
			return ColagencyPatronSort.AMOUNT_OWED;
		}
		
		if( tableColumn == TOTALITEMCOST_COL_INDEX )
		{
			return ColagencyPatronSort.TOTAL_ITEM_COST;
		}
		
		if( tableColumn == FIRSTFINEACCESSEDDATE_COL_INDEX)
		{
			return ColagencyPatronSort.FIRST_FINE_ASSESSED_DATE;
		}
		
		if( tableColumn == STATUS_COL_INDEX)
		{
			return ColagencyPatronSort.STATUS;
		}
		return ColagencyPatronSort.NONE;
	}


	/**
	 * Fetches size rows starting at nStartRow, ordered by the current sort column and direction,
	 * from whichever source useDataservice selects.
	 */
	protected List<?> getData(int nStartRow, int size)
	{
		if(!CollectagencyUtil.useDataservice())
		{
			return CollectagencyUtil.getNewReport(m_Setting, 
																nStartRow, 
															    size, 
															    getSortBySQLColumnName(m_SortByColumn), 
															    m_SortByAscending);
		}
		else
		{
			// The data service takes the setting's ID as a Long.
			return (List)m_collectionAgencyManager.getNewPatronReport(new Long((long)m_Setting.getID()), 
					nStartRow, 
				    size, 
				    getSortByDsColumnName(m_SortByColumn), 
				    m_SortByAscending);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void setData(Object rowData,
							iiipagingtablemodel.Page page, 
							int row)
	{
		PatronSQLRec rec = null;
		if(!CollectagencyUtil.useDataservice())
		{
			rec = (PatronSQLRec)rowData;
		}
		else
		{
			// Data-service rows arrive as ColagencyPatron and are converted here, so the casts in
			// getDisplayElementAt and getID hold on both paths.
			rec = new PatronSQLRec((ColagencyPatron)rowData);
		}
		page.setDataElementAt(rec, row);
	}
	
	protected boolean canSortColumn(int tableModelColumn)
	{
		// The row-number and status columns cannot be sorted; every other column can.
		if((tableModelColumn != INDEX_INDEX) && (tableModelColumn != STATUS_COL_INDEX)){
			return true;
		}
		return false;
	}
	
	/**
	 * Total row count for the report; the SQL path counts by the whole setting, the data-service
	 * path by its criteria ID.
	 */
	protected int getExpectedSize()
	{
		if(!CollectagencyUtil.useDataservice())
		{
			return CollectagencyUtil.getNewReportSize(getSetting());
		}
		else
		{
			Long critId = getSetting().getCritId();
			return m_collectionAgencyManager.getNewReportSize(critId);
		}
	}
	
	protected int getID(Object rowData)
	{
		// Row data is a PatronSQLRec here because setData converted it; the record number serves
		// as the row's ID.
		PatronSQLRec rec = (PatronSQLRec) rowData;
		return rec.getRecnum();
	}
	
	protected ColagencyStatus getStatus(int row)
	{
		return ColagencyStatus.NEW;
		
	}
}
