/*
 * Turns a vector of record-number strings into table rows, each reading its BIB record once at
 * construction to cache title and author. getValueAt serves four columns (1-based row number,
 * record name, author, title), and getRecordIDAt hands a row's RecordID back to the browse panel.
 * Rows are fixed after construction, so a new record set needs a new model.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 *  This class models the table for selection suggestion duplicates.
 */
class SelSugDupTableModel extends AbstractTableModel
{
    public static final int ROW_COL = 0 ;           // Shows row number
    public static final int RECORD_NUM_COL = 1 ;    // The id
    public static final int AUTHOR_COL = 2 ;        // Author
    public static final int TITLE_COL = 3 ;         // Title
    public static final int COUNT_COL = 4 ;         // Count

    private static final String [] COLNAMES =
    { "#", "Record", "Author", "Title" } ;

    /**
     * Holds one i_SelSugDupTableRow per input entry, in input order.
     */
    private Vector m_vData ;

    SelSugDupTableModel( Vector vRecords )
    {
        m_vData = new Vector();
        Enumeration e = vRecords.elements();
        while(e.hasMoreElements())
        {
            // Each element must be a String; any other type fails this cast.
            String sRecordNum = (String)e.nextElement();
            System.out.println("recnum = " + sRecordNum);
            m_vData.add( new i_SelSugDupTableRow( sRecordNum ) ) ;
        }
    }

    public String getColumnName( int column )                       { return COLNAMES[ column ] ; }
    public int getRowCount()                                        { return m_vData.size() ; }
    /**
     * The column count comes from COLNAMES, giving four columns.
     */
    public int getColumnCount()                                     { return COLNAMES.length ; }

    public RecordID getRecordIDAt( int nRow )
    {
        // nRow must lie between 0 and size minus 1; elementAt throws otherwise.
        i_SelSugDupTableRow tableRow = (i_SelSugDupTableRow)m_vData.elementAt(nRow) ;
        return tableRow.getRecordID() ;
    }

    public Object getValueAt( int row , int column )
    {
        // A row past the end reads as an empty string instead of throwing.
        if( row >= getRowCount() ) return "" ;

        i_SelSugDupTableRow tableRow = (i_SelSugDupTableRow)m_vData.elementAt(row) ;
        switch( column )
        {
            case ROW_COL:
                // Row index 0 shows "1".
                return "" + (row + 1);
            case RECORD_NUM_COL:
                return tableRow.getRecordID().getName();
            case AUTHOR_COL:
                return tableRow.getAuthor();
            case TITLE_COL:
                return tableRow.getTitle() ;

            default: return "" ;
        }
    }

    private class i_SelSugDupTableRow
    {
        private String m_sAuthor;
        private String m_sTitle ;
        private RecordID m_RecordID ;

        protected i_SelSugDupTableRow( String sRecordNum )
        {
            // "123" becomes BIB record 123; a non-numeric string makes parseInt throw
            // NumberFormatException, failing the whole model.
            m_RecordID = new RecordID( RecordType.BIB, Integer.parseInt(sRecordNum) ) ;

            // ask for a WorkRec
            WorkRec rec = WorkRec.getRecord( this, m_RecordID, WorkRec.Op.READ ) ;

            // load the record variable fields
            rec.load() ;

            // get the title
            FieldSpec.Var spec = FieldSpecFactory.getVar('t');
            VarField fld = FieldUtils.getVarField(rec, spec);
            // A record without a title field gets an empty title.
            m_sTitle = (fld != null) ? flddisp.clean(fld) : "" ;

            // get the author
            spec = FieldSpecFactory.getVar('a');
            fld = FieldUtils.getVarField(rec, spec);
            // A record without an author field gets an empty author.
            m_sAuthor = (fld != null) ? flddisp.clean(fld) : "" ;

            // The record is closed once both values are cached, so later reads do not touch it.
            rec.close() ;
        }

        public String getAuthor() { return m_sAuthor ; }
        public String getTitle() {  return m_sTitle ; }
        public RecordID getRecordID() {     return m_RecordID ; }
    }
}
