package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.Vector;

/**
 * The TableModel class for the Circulation Item History view.
 */
class CircHistoryTableModel extends BasicTableModel
				implements RowSelector {

    /**
     * number column description.
     */
    static public final int NUMBER = 0;
    /**
     * patron number column description.
     */
    static public final int PATRON_NUM = 1;
    /**
     * checkout date column description.
     */
    static public final int CHECKOUT_DATE = 2;
    /**
     * checkin date column description.
     */
    static public final int CHECKIN_DATE = 3;
    /**
     * max column description.
     */
    public static final int MAX_COLUMN = 4;

    /** Column names */
    private static final String COLNAME0 = computil.m_String.getString("#");
    private static final String COLNAME1 = computil.m_String.getString("Patron Number");
    private static final String COLNAME2 = computil.m_String.getString("Checkout Date");
    private static final String COLNAME3 = computil.m_String.getString("Checkin Date");

    /**
     * Array holding the column names. The index of the names int the array is
     * used as the column ID.
     */
    public static final String[] COLNAMES =
    {
	    COLNAME0,
	    COLNAME1,
	    COLNAME2,
        COLNAME3
    };

    /** Number of columns */
    private static int ENTRIES = MAX_COLUMN + 1;

    /**
     * The Vector which holds the circulation history rows.
     */
    private Vector m_vRows = null;
	public static milstring m_String = milstring.getInstance();

    /**
     * List of objects which will be notified of changes
     */
    protected Vector listeners = new Vector();

   /**
    * Set to true when the results are loaded.
    */
	private boolean m_bLoaded = false;
    
    /**
     * Empty constructor. Does nothing
     */
    public CircHistoryTableModel()
    {
    }
    
    /**
     * Loads circulation history data to be viewed in table.
     * @param vData vector of circulation history rows
     */
    public int load (Vector vData)	
    {
        // The caller's vector is kept as is, and no change event fires here. Call refresh
        // afterwards to repaint.
        m_vRows = vData;
        setTableLoaded();
		// Always returns 0.
		return 0;
    }

    /**
     * Tells table it has loaded results
     */
    public synchronized void setTableLoaded()
    {
        m_bLoaded = true;
    }

    /**
     * Clears the content of the model/table.
     */
    public void clear()
    {
        m_vRows = null;
		// Resetting the flag makes the row count 0 and every cell blank before the table is told
		// to redraw.
		m_bLoaded = false;
        tableChanged();
    }

    /**
     * Notifies the table that its content has changed.
     */
    public void refresh()
    {
        tableChanged();
        return;
    }

    /**
     * Returns the patron record ID of a row.
     * @param nRow row number from which the record ID will be retrieved.
     * @return record ID
     */
    public RecordID getRecordID(int nRow)
    {
        // Call only after load. The row index counts into the loaded vector, and with nothing
        // loaded that vector is null.
        return ((CircHistoryData.CircHistoryRow)m_vRows.get(nRow)).getPatronId();
    }

    /**
     * Sets the relative width for a column.
     * @param nColumn column number which is <B>NUMBER</B>, or <B>PATRON_NUM</B>, etc...
     * @return weight to assign to column
     */
    public float getColumnWeight(int nColumn)
    {
        // Weights are relative. With these values each date column gets six times the width share
        // of the number column.
        switch (nColumn)
        {
        case NUMBER:
            return 0.1f;
        case PATRON_NUM:
            return 0.4f;
        case CHECKOUT_DATE:
            return 0.6f;
        case CHECKIN_DATE:
            return 0.6f;
        default:
            return 1.0f;
        }
	}

    /**
     * Returns the actual count of rows in the table, or 0 if nothing is loaded.
     * @return actual rownumber
     */
    public int getActualRowCount()
    {
		// Checking the flag first keeps a cleared model from touching its null vector.
		if ( m_bLoaded == false )
			return 0;

        return m_vRows.size();
    }

	/**
	 * Tells the table model to fire rows changed
     * The JTable object is the only listener for the changes.
	 */
    public void tableChanged()
    {
        fireTableDataChanged();
    }


    /**
     * Gets the object at a specified cell location.
     * @param row row number
     * @param column column number
     * @return object at the specified cell
     */
    public Object getActualValueAt(int row, int column)
    {
		// An unloaded model or a row past the end shows as an empty string instead of throwing.
		if ( m_bLoaded == false || row >= m_vRows.size() )
			return "";
        
		CircHistoryData.CircHistoryRow circHistRow =
		    (CircHistoryData.CircHistoryRow)m_vRows.get(row);
		if (circHistRow == null)
		    return "";

        switch (column)
        {
        case NUMBER:
            // Shown numbers are 1-based, so row 0 displays "1".
            return String.valueOf(row + 1);

        case PATRON_NUM:
        case CHECKOUT_DATE:
        case CHECKIN_DATE:
            return getColumnContent(circHistRow, column);
        }
		// Column IDs outside 0..3 render as an empty string.
		return "";
    }

    /**
     * Gets the text of a column for a circulation history row.
     * @param circHistRow circulation history row
     * @param column column number
     * @return String representing the content of the column
     */
    private String getColumnContent(CircHistoryData.CircHistoryRow circHistRow, int column)
    {
        // Stays null for any column other than the three data columns.
        String sData = null;
        
        switch(column)
        {
        case PATRON_NUM:
            // The patron column shows the record ID's name, not a bare record number.
            sData = circHistRow.getPatronId().getName();
            break;
        case CHECKOUT_DATE:
            sData = circHistRow.getCheckoutDate();
            break;
        case CHECKIN_DATE:
            sData = circHistRow.getCheckinDate();
            break;
        }

        return ( sData );
    }


    /**
     * Returns the number of columns in the data model.
     * @return number of columns
     */
    public int getColumnCount()
    {
        // The count comes from the name array (4 columns), not from ENTRIES.
        return COLNAMES.length;
    }

    /** 
     * Returns the column name.
     * @param column column id
     * @return column name;
     */
    public String getColumnName(int column)
    {
        // A column index outside 0..3 throws ArrayIndexOutOfBoundsException.
        String name = COLNAMES[column];
        return name;
    }

	/* JTable uses this method to determine the default renderer/editor for
	 * each cell. The number column is numeric, all others are text.
	 */
	public Class getColumnClass(int columnIndex)
	{
	    if ( columnIndex == 0 )
	    {
			return Number.class;
		}
	    else
		{
			return String.class;
		}
	}


    /**
     * Checks if a cell is editable.
     * @param row row number
     * @param col column number
     * @return true is specified cell is editable
     */
    public boolean isCellEditable(int row, int col)
    {
		return false;
    }

	/** Cells are not editable; does nothing. */
    public void setValueAtActualCell(Object value, int row, int col) { }

	/**
	 * Whether or not a row is selectable.
	 * @return true is selectable
	 */
	public boolean isRowSelectable(int row)
	{
	    return true;
	}
}
