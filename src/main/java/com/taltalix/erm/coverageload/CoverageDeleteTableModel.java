/*
 * Holds the table's rows as a Vector of row Vectors, each indexed by column position, under four
 * fixed headers built once in the constructor. Reads and writes go straight to those Vectors and
 * fire no events, so callers such as CoverageDeleteTable fire the matching table events after
 * addRow, deleteRows or setValueAt. setData must supply the rows before any row access.
 */
package com.taltalix.erm.coverageload;

import com.taltalix.milstring;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * CoverageDeleteTableModel - table model backing the CoverageDeleteTable.
 */
public class CoverageDeleteTableModel extends AbstractTableModel
{
    //
    // CONSTANTS
    //
    public static final String VERSION = "$Id: CoverageDeleteTableModel.java 6221 2007-09-04 23:28:22Z devuser2 $ $Rev$ $Date$";


    //
    // INSTANCE VARIABLES
    //

    /**
     * Vector of column Vectors
     **/
    private Vector m_vData;


    /**
     * Vector of columns used to store column names for each row
     **/
    private Vector m_vColumns;


    /**
     * Vector of Strings that provides the type for every column
     **/
    private Vector m_vTypes;
    
    
    //
    // STATIC VARIABLES
    //
    
    static milstring  m_Milstring = milstring.getInstance();
    
    
    //
    // CLASS CONSTANTS
    //
    public static final String NUMBER_COLUMN_HEADER = "#";
    /**
     * CoverageDeleteTable matches column names against this header to choose the checkbox renderer
     * and to route clicks.
     */
    public static final String SELECT_COLUMN_HEADER = m_Milstring.getString("SELECT");
    public static final String RESOURCE_COLUMN_HEADER = m_Milstring.getString("RESOURCE");
    public static final String LAST_UPDATED_COLUMN_HEADER = m_Milstring.getString("LAST UPDATED");

    
    public static final String DELETE_SUCCESS = m_Milstring.getString("Delete Success");


    //
    // CONSTRUCTOR(S)
    //
    public CoverageDeleteTableModel()
    {
        super();
        m_vColumns = buildColumns();
        m_vTypes = buildTypes();
    
    }


    //
    // OTHER METHODS
    //

    /**
     * Helper method to build column data structure
     * 
     * @return Vector of columns
     **/
    private Vector buildColumns()
    {
        // The order here fixes the column indexes that CoverageDeleteTable's constants rely on: 0
        // number, 1 select, 2 resource, 3 last update.
        Vector vColumns = new Vector( 4 );
        vColumns.add( NUMBER_COLUMN_HEADER );
        vColumns.add( SELECT_COLUMN_HEADER );
        vColumns.add( RESOURCE_COLUMN_HEADER );
        vColumns.add( LAST_UPDATED_COLUMN_HEADER );

        return vColumns;
    }


    /**
     * Helper method to build types data structure
     * 
     * @return Vector of types
     **/
    private Vector buildTypes()
    {
        Vector vTypes = new Vector( 4 );
        vTypes.add( "count" );
        vTypes.add( "checkbox" );
        vTypes.add( "string" );
        vTypes.add( "string" );

        return vTypes;
    }


    @Override
    public Object getValueAt( int row, int col )
    {
        // Each element of m_vData must be a Vector; an out-of-range row makes Vector.get throw.
        Vector v = (Vector) m_vData.get( row );

        return v.get( col );
    }


    public Vector getRowAt( int row )
    {
        return (Vector) m_vData.get( row );
    }


    @Override
    public void setValueAt( Object o, int row, int col )
    {
        Vector v = (Vector) m_vData.get( row );
        // The value replaces the cell in the shared row Vector, so the same change shows in any
        // list holding that row.
        v.set( col, o );
    }


    @Override
    public String getColumnName( int col )
    {
        return (String) m_vColumns.get( col );
    }


    @Override
    public int getColumnCount()
    {
        return m_vColumns.size();
    }


    @Override
    public int getRowCount()
    {
        return m_vData.size();
    }


    public void setData( Vector vData )
    {
        m_vData = vData;
    }
    
    
    public void addRow(int row, Vector vRow)
    {
    	// Inserting at row shifts that row and all later ones down by one.
    	m_vData.add(row, vRow);    	
    }


    public void deleteRow(int iRow)
    {
    	m_vData.remove(iRow);
    }
    
    
    public void deleteRows(int iStartRow, int iEndRow)
    {
    	// End is exclusive and the index stays at iStartRow because each removal shifts the next
    	// row into that slot; deleteRows(3, 5) removes original rows 3 and 4.
    	for(int i=iStartRow;i < iEndRow; i++)
    	{
    		m_vData.remove(iStartRow);
    	}
    }
}
