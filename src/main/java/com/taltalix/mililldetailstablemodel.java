/*
 * Turns a flat map of detail data into a Swing table: a pipe-separated list of column ids becomes
 * localized headers, and numbered row entries become the table rows. setData rebuilds everything
 * from scratch and notifies the table twice, once for structure and once for contents.
 * addPrintData copies the same headers and cells out as lists of strings.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class mililldetailstablemodel
    extends AbstractTableModel
    implements milprintable
{

    /**
     * Each element is one row's Vector of cell values, or null when the map has no entry for that
     * row's key.
     */
    private List m_Data = new Vector();
    /**
     * Localized header strings, one per column; their count alone sets the table width.
     */
    private List m_Columns = new ArrayList();

    public void setData( Map data )
    {
        // clear fires its own structure event before parsing, and the later structure event lets
        // the table rebuild its columns for the new headers.
        clear();
        parse( data );
        fireTableStructureChanged();
        tableChanged();
    }

    //
    //  Goes through the map and fills our data structures
    //
    private void parse( Map rawProtoData )
    {
        int nNumRows = 0;
        try
        {
            // A missing "detail_rows" entry passes null to parseInt, which also throws
            // NumberFormatException, so a missing count and a non-numeric count both yield zero
            // rows.
            nNumRows = Integer.parseInt((String)rawProtoData.get("detail_rows"));
        }
        catch( NumberFormatException nfe )
        {
            nNumRows = 0;
        }

        parseColumns( rawProtoData );

        Vector rowData = null;
        String sRowKey = "";
        for ( int i = 0; i < nNumRows; i++ )
        {
            // Keys are zero-based: a count of "3" reads detail_row0, detail_row1 and detail_row2.
            sRowKey = "detail_row" + i;

            rowData = (Vector)rawProtoData.get( sRowKey );

            m_Data.add( rowData );
        }
    }

    private void parseColumns( Map rawProtoData )
    {
        m_Columns.clear();
        String sCols = (String)rawProtoData.get( "detail_names" );
        if ( sCols != null )
        {
            mililloptions options = mililloptions.getInstance();
            String sId = null;
            // Each token of detail_names, read with "|" given to iiitok as the separator, is a
            // column id that the options map to its display text.
            iiitok t = new iiitok( sCols, "|" );
            while ( t.hasMoreTokens() )
            {
                sId = t.nextToken();
                m_Columns.add( options.getColumnDisplayText( sId ) );
            }
        }
    }

    public void clear()
    {
        m_Columns.clear();
        m_Data.clear();
        fireTableStructureChanged();
    }

    protected void tableChanged()
    {
        fireTableChanged( new TableModelEvent( this ) );
    }


    //
    //  TableModel methods
    //
    public int getRowCount()
    {
        return m_Data.size();
    }

    public int getColumnCount()
    {
        return m_Columns.size();
    }

    public String getColumnName( int column )
    {
        if ( column >= 0 && column < m_Columns.size() )
        {
            return (String)m_Columns.get( column );
        }
        else
        {
            return "";
        }
    }

    public Object getValueAt( int row, int col )
    {
        Vector data = (Vector)m_Data.get( row );
        // A null row shows as blank in every column.
        if ( data == null )
        {
            return "";
        }

        // Rows shorter than the header list show "" in the missing cells instead of failing.
        if ( col < 0 || col >= data.size() )
        {
            return "";
        }

        //
        //  data is stored in a list, so it has an ordinal position
        //  that works perfectly with the column.
        //
        return data.get( col );
    }


    //
    //  milprintable methods
    //
    /**
    *  Add the text representation of the data in this panel to a List.
    *
    *  @param prtData List
    */
    public void addPrintData( List prtData )
    {
        // Nothing is printed when there are no columns, even if rows were loaded.
        if ( m_Columns == null || m_Columns.size() == 0 )
        {
            return;
        }

        // Prints the header row first, then one Vector of strings per row. Each row is exactly as
        // wide as the column list, and short rows are padded with the blanks getValueAt returns.
        Vector columnNames = new Vector( m_Columns );
        prtData.add( columnNames );

        Vector rowData = null;
        for ( int i=0; i<getRowCount(); i++ )
        {
            rowData = new Vector();
            for ( int j=0; j<m_Columns.size(); j++ )
            {
                rowData.addElement( getValueAt( i, j ).toString() );
            }
            prtData.add( rowData );
        }
    }

}
