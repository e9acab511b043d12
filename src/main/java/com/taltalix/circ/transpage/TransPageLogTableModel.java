/*
 * Supplies the transfer paged items log to a table, 30 rows per page. fillPage asks
 * miltranspageprotocol.queryTransItemsLog for one page's row range, turns each "row" entry of the
 * reply into a PageEntry and stores it in the page. getDisplayElementAt later maps a stored
 * PageEntry onto the six display columns. It joins location and item on two lines in the
 * previous-item and transfer-to columns.
 */
package com.taltalix.circ.transpage;

import com.taltalix.iiipagingtablemodel;
import com.taltalix.milstring;

import java.util.Hashtable;
import java.util.Vector;

public class TransPageLogTableModel extends iiipagingtablemodel
{
	/**
	 * Holds one log row as eight strings read by fixed position from a reply vector. These
	 * positions are not the display column numbers: position 1 is the previous location, while
	 * display column 1 shows location and item together.
	 */
	private class PageEntry
	{
		private String m_sTitle;
		private String m_sFirstPaged;
		private String m_sPreviousLocation;
		private String m_sPreviousItem;
		private String m_sTransferToLocation;
		private String m_sTransferToItem;
		private String m_sTransferTime;
		private String m_sPatron;
		
		private final static int TITLE					= 0;
		private final static int PREVIOUSLOC		= 1;
		private final static int PREVIOUSITEM		= 2;
		private final static int FIRSTPAGED			= 3;
		private final static int TRANSFERTOLOC	= 4;
		private final static int TRANSFERTOITEM	= 5;
		private final static int TRANSFERTIME		= 6;
		private final static int PATRON					= 7;

		
		public PageEntry(Vector vector) 
		{
			// A null vector leaves every field null. A vector with fewer than eight elements makes
			// get throw ArrayIndexOutOfBoundsException, and an element that is not a String makes
			// its cast throw ClassCastException.
			if( vector != null )
			{
				setTitle								((String)vector.get(TITLE));
				setPreviousLocation			((String)vector.get(PREVIOUSLOC));
				setPreviousItem					((String)vector.get(PREVIOUSITEM));
				setFirstPaged						((String)vector.get(FIRSTPAGED));
				setTransferToLocation		((String)vector.get(TRANSFERTOLOC));
				setTransferToItem				((String)vector.get(TRANSFERTOITEM));
				setTransferTime					((String)vector.get(TRANSFERTIME));
				setPatron								((String)vector.get(PATRON));
			}
		}
						
		public void setTitle(String sTitle)							{ m_sTitle = sTitle; }
		public String getTitle(){ return(m_sTitle); }
		
		public void setFirstPaged(String sFirstPaged)		{ m_sFirstPaged = sFirstPaged; }
		public String getFirstPaged(){ return(m_sFirstPaged); }
		
		public void setPreviousLocation(String sPreviousLocation)  { m_sPreviousLocation = sPreviousLocation; }
		public String getPreviousLocation(){ return(m_sPreviousLocation); }
		
		public void setPreviousItem(String sPreviousItem)  { m_sPreviousItem = sPreviousItem; }
		public String getPreviousItem(){ return(m_sPreviousItem); }
		
		public void setTransferToLocation(String sTransferToLocation)  { m_sTransferToLocation = sTransferToLocation; }
		public String getTransferToLocation(){ return(m_sTransferToLocation); }
		
		public void setTransferToItem(String sTransferToItem)  { m_sTransferToItem = sTransferToItem; }
		public String getTransferToItem(){ return(m_sTransferToItem); }

		public void setTransferTime(String sTransferTime) { m_sTransferTime = sTransferTime; }
		public String getTransferTime(){ return(m_sTransferTime); }

		public void setPatron(String sPatron)						{ m_sPatron = sPatron; }
		public String getPatron(){ return(m_sPatron); }
		

	}
    public static milstring m_String = milstring.getInstance();

    // Define columns in the table
    public static final int TITLE = 0;
    public static final int PREVIOUS_ITEM = 1;
    public static final int FIRST_PAGED = 2;
    public static final int TRANSFER_ITEM = 3;
    public static final int TRANSFER_TIME = 4;
    public static final int PATRON = 5;
    public static final int MAX_COLUMN = 6;


    public TransPageLogTableModel()
    {
        super( 30 ); // Default to 30 rows per page
        setColumnNames();
    }


    private void setColumnNames()
    {
        addColumnName( m_String.getString("Title") );
        addColumnName( m_String.getString("Previous Item") );
        addColumnName( m_String.getString("First Paged") );
        addColumnName( m_String.getString("Transfer To") );
        addColumnName( m_String.getString("Time of Transfer") );
        addColumnName( m_String.getString("Patron") );
    }

    /**
     * Relative column weights: the title gets 0.8, the four middle columns 0.4 and the patron 0.2.
     * Any index outside the six columns falls back to 0.3.
     */
    public float getColumnWeight(int col)
    {
        float colWeight = 0.3F;

        switch( col )
        {
            case TITLE:
                colWeight = 0.8F;
                break;
            case PREVIOUS_ITEM:
                colWeight = 0.4F;
                break;
            case FIRST_PAGED:
                colWeight = 0.4F;
                break;
            case TRANSFER_ITEM:
                colWeight = 0.4F;
                break;
            case TRANSFER_TIME:
                colWeight = 0.4F;
                break;
            case PATRON:
                colWeight = 0.2F;
                break;
        }

        return( colWeight );
    }

//////////////////////////////////////////////////////////////////////////////
// Overrides for iiipagingtablemodel
//////////////////////////////////////////////////////////////////////////////
	public void fillPage( int pageNbr, int startRow )
	{
		Hashtable ht;

		// evaulate our max row limit.
		int stopRow = startRow + m_nPageSize;
		// Caps the request at the row count. With a page size of 30, a start row of 60 and 75
		// rows, stopRow becomes 75 and rows 60 to 75 are requested.
		if(stopRow >getRowCount())
			stopRow = getRowCount();

		ht = miltranspageprotocol.queryTransItemsLog(startRow, stopRow);

		String status = (String)ht.get( "status" );
		
		// A missing status, or any status other than exactly "ok", leaves the page unfilled.
		if( (status == null) || (status.compareTo("ok") != 0) )
		{
			return;
		}

		Vector vector;
		Page page = (Page)getPage( pageNbr );
		PageEntry pageentry;
		// Keys use absolute row numbers, such as row60 for the first row of the third page. The
		// loop runs a full page length and stops at the first missing key, which is what ends a
		// short last page.
		for( int i = startRow; i < startRow + m_nPageSize; i++ )
		{
			// check our max bounds.
			vector = (Vector)ht.get( "row" + i );
			pageentry = new PageEntry( vector );
			
			if( vector == null )
				return;
				
			// Stored under the absolute row index i, the same number that formed the key it was
			// read from.
			page.setDataElementAt(pageentry, i);
		}
	}
	/**
	 * Pages hold nothing that needs releasing, so this does nothing.
	 */
	public void clearPage(int pageNum, int startRow)
    {
    }

	/**
	 * data is the PageEntry that fillPage stored for this row. A previous location of Main and a
	 * previous item of B123 show as "Main\nB123" in the previous-item column. A column outside the
	 * six yields an empty string.
	 */
	public Object getDisplayElementAt(int row, int col, Object data)
    {
        PageEntry pageentry = (PageEntry)data;
        Object result = "";

        switch (col)
        {
            case TransPageLogTableModel.TITLE:
                result = pageentry.getTitle();
                break;
            case TransPageLogTableModel.PREVIOUS_ITEM:
                result = pageentry.getPreviousLocation() + "\n" + pageentry.getPreviousItem();
                break;
            case TransPageLogTableModel.FIRST_PAGED:
                result = pageentry.getFirstPaged();
                break;
            case TransPageLogTableModel.TRANSFER_ITEM:
                result = pageentry.getTransferToLocation() + "\n" + pageentry.getTransferToItem();
                break;
            case TransPageLogTableModel.TRANSFER_TIME:
                result = pageentry.getTransferTime();
                break;
            case TransPageLogTableModel.PATRON:
                result = pageentry.getPatron();
                break;
        }

        return( result );
    }

    /**
     * Every column is reported as String, whatever its index.
     */
    public Class getColumnClass( int columnIndex )
	{
		return(String.class);
	}
}
