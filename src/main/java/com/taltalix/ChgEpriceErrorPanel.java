/*
 * Shows the per-record failures of an estimated price change as a two-column table of record
 * number and message. The table can be opened on double-click and printed. A caller passes strings
 * of the form rec_num|errCode to setErrorTable. That method prefixes each number with "o", maps
 * each code to a localized message and refills the model's row vector; clearPanel empties the same
 * vector. Each refill or clear is followed by tableChanged so the view rereads the model. A
 * double-click strips the record text back to a number to open the order record, and the print
 * action turns the rows into plain string rows through addPrintData.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.util.iiitok;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ChgEpriceErrorPanel extends tabpanel implements milprintable {

    public static final tabpanel.Name TABNAME = new tabpanel.Name("ChgEprice - Errors");

    // Localized Strings
    private static final String REPORT_ERROR =
            computil.m_String.getString ( "Errors" );
    /**
     * Used for code 0 and for any code outside 1 to 10, including a code that fails to parse.
     */
    private static final String ERROR_CODE0 =
            computil.m_String.getString ( "Could not determine specific error" );
    private static final String ERROR_CODE1 =
            computil.m_String.getString ( "Busy Record" );
    private static final String ERROR_CODE2 =
            computil.m_String.getString ( "Bad Order Status" );
    private static final String ERROR_CODE3 =
            computil.m_String.getString ( "No paid field" );
    private static final String ERROR_CODE4 =
            computil.m_String.getString ( "Not enough paid fields within specified time ranges for proper analysis" );
    private static final String ERROR_CODE5 =
            computil.m_String.getString ( "Error updating rec status" );
    private static final String ERROR_CODE6 =
            computil.m_String.getString ( "Error updating rec eprice" );
    private static final String ERROR_CODE7 =
            computil.m_String.getString ( "Cannot get #copies" );
    private static final String ERROR_CODE8 =
            computil.m_String.getString ( "Invalid fund in order record" );
    private static final String ERROR_CODE9 =
            computil.m_String.getString ( "Error writing to payfile." );
    private static final String ERROR_CODE10 =
            computil.m_String.getString ( "Invalid Record." );

    // Table for display
    public BasicTable m_Table;
    /**
     * Holds the rows shown by m_Table; setErrorTable, clearPanel and showOrderRecord reach into it
     * directly rather than going through the table.
     */
    private ChgEpriceErrorTableModel m_Model;

    // Actions.
    private iiiaction m_PrintActn = new PrintAction();

    public ChgEpriceErrorPanel()
    {
        m_Model = new ChgEpriceErrorTableModel();

        m_Table = new BasicTable ( m_Model );
         ((DefaultTableCellRenderer)m_Table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(
             SwingConstants.LEFT);
        m_Table.getTableHeader().setReorderingAllowed ( false );

        // mousePressed sees the click count, so the second press of a double-click opens the order
        // record of the selected row, whichever mouse button is used.
        m_Table.addMouseListener ( new MouseAdapter()
        {
            public void mousePressed ( MouseEvent e )
            {
                if ( e.getClickCount() == 2 )
                    showOrderRecord();
            }
        } );

        // Column widths and layout are set only once the table exists, because pack reads the
        // table's column model.
        this.pack();
    }

    @Override
    public boolean enter()
    {
        m_Table.requestFocus();
        return true;
    }

    @Override
    public boolean exit()
    {
        return true;
    }

    @Override
    public tabpanel.Name getTabName()
    {
        return TABNAME;
    }

    @Override
    public String getName()
    {
        return REPORT_ERROR;
    }

    @Override
    public void pack()
    {
        // The record column is held narrow, 100 preferred and 150 at most, so the message column,
        // preferred at 500, takes most of the width.
        TableColumn t = m_Table.getColumnModel().getColumn ( 0 );
        t.setPreferredWidth ( 100 );
        t.setMaxWidth ( 150 );

        t = m_Table.getColumnModel().getColumn ( 1 );
        t.setPreferredWidth ( 500 );

        setLayout ( new GridBagLayout() );
        // The scroll pane gets weight 1.0 both ways and fills both directions, so it grows with
        // the tab.
        add ( new JScrollPane ( m_Table ),
              new iiigbc ( 1, GridBagConstraints.RELATIVE, 1, GridBagConstraints.REMAINDER, 1.0, 1.0, GridBagConstraints.NORTH,
                           GridBagConstraints.BOTH ) );
    }

    @Override
    public void setupActions(iiiactionmanager actionMgr)
    {
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
    }

    @Override
    public void removeActions(iiiactionmanager actionMgr)
    {
        actionMgr.remove(m_PrintActn);
    }

    @Override
    public void setAuthorization() {} // no-op.

    public void clearPanel()
    {
        // Without the change event that follows, the view would keep painting the old rows.
        m_Model.m_vData.clear();
        m_Table.tableChanged ( new TableModelEvent ( m_Model ) );
    }

    /**
     * Returns false when the list is null or empty, and true after adding one row per entry.
     */
    public boolean setErrorTable ( List ErrorInfoList )
    {
        iiitok toks;
        int nErrCode = 0;
        String sErrMsg = null;

        // Old rows are cleared and announced before the emptiness check, so a null or empty list
        // still leaves a blank table.
        m_Model.m_vData.clear();
        m_Table.tableChanged ( new TableModelEvent ( m_Model ) );

        if ( ErrorInfoList == null || ErrorInfoList.size() == 0 )
            return false;
        for( int i=0; i< ErrorInfoList.size(); ++i )
   {
        // Each row is a Vector sized to the two columns and filled in column order.
        Vector v = new Vector ( m_Model.getColumnCount() );
        //expected format for toks is  rec_num|errCode
        toks = new iiitok( (String)ErrorInfoList.get(i), "|" );
        // The record number is stored with an "o" prefix, so "1234567|3" becomes the row
        // "o1234567", "No paid field".
        v.add ( "o" + toks.nextToken() );
            try {
                // A non-numeric code becomes 0, which the switch maps to the generic message.
                nErrCode = Integer.parseInt ( toks.nextToken() );
            }
            catch ( NumberFormatException e ) {
                nErrCode = 0;
            }

            // Codes 1 to 10 each select their own message; every other value, 0 included, falls to
            // the default, so sErrMsg is always set before it is added.
            switch ( nErrCode ) {
                case 1:
                    sErrMsg = ERROR_CODE1;
                    break;
                case 2:
                    sErrMsg = ERROR_CODE2;
                    break;
            case 3:
                    sErrMsg = ERROR_CODE3;
                    break;
            case 4:
                        sErrMsg = ERROR_CODE4;
                    break;
            case 5:
                    sErrMsg = ERROR_CODE5;
                        break;
            case 6:
                sErrMsg = ERROR_CODE6;
                break;
            case 7:
                sErrMsg = ERROR_CODE7;
                break;
            case 8:
                sErrMsg = ERROR_CODE8;
                break;
            case 9:
                sErrMsg = ERROR_CODE9;
                        break;
            case 10:
                                        sErrMsg = ERROR_CODE10;
                                        break;
            default :
                        sErrMsg = ERROR_CODE0;
        }
        //append error type
        v.add( sErrMsg );
            m_Model.m_vData.add ( v );
        }

        // A single change event after the loop redraws all the new rows at once.
        m_Table.tableChanged ( new TableModelEvent ( m_Model ) );
        return true;
    }

    /**
     * Rebuilds the order record number from column 0 of the selected row and opens that record
     * read-only.
     */
    private void showOrderRecord()
    {
        int row = m_Table.getSelectedRow();
        RecordID recID = null;
        int nRecNum = 0;
        String sRecNumID = null;
        // getSelectedRow gives -1 when nothing is selected.
        if ( row < 0 )
            return;

         String sRecNum  = (String) m_Model.getValueAt ( row, 0 );
         // The text must be longer than two characters so that dropping its first and last
         // character leaves something to parse; for example "o12345678" gives "1234567".
         if ( (sRecNum != null) && (sRecNum.length() > 2) )
         {
              sRecNumID = sRecNum.substring( 1, sRecNum.length() - 1 );
              try {
                  nRecNum = Integer.parseInt ( sRecNumID );
              }
              catch ( NumberFormatException e ) {
                  // A non-numeric middle part makes the double-click do nothing.
                  return;
              }
              recID = new RecordID(RecordType.ORDER, nRecNum );
         }
         if ( recID == null )
             return;


    // The record is read, shown in a dialog and closed after showDialog returns.
    WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
    ShowRecord sr = new ShowRecord();
    sr.showDialog(this, rec);
        rec.close();
    }

    private boolean doPrint()
    {
        // Prints through the standard printer with this panel as parent, building the PrintDoc
        // from this panel; PrintAction ignores the result.
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent ( this );
        return (printer.print(new PrintDoc(this)));
    }

    /**
     * Appends to prtData a title row, a header row and one row per table row, each a Vector of
     * strings.
     */
    public void addPrintData ( List prtData )
    {
        int row, col;
        Object data;

        int columns = m_Table.getColumnCount();

        if ( columns == 0 )
            return;                                         // no table

        Vector tablename = new Vector();
        // The title is the ChgEprice print title followed by " - " and the localized "Errors".
        tablename.add ( ChgEpricePanel.PRINT_TITLE + " - " + REPORT_ERROR );

        prtData.add(tablename);

        Vector columnNames = new Vector ( columns );

        for ( int i = 0; i < columns; i++ )
            columnNames.addElement ( m_Table.getColumnName ( i ) );

        prtData.add ( columnNames );

        int rows = m_Table.getRowCount();

        for ( row = 0; row < rows; row++ )
        {
            Vector rowData = new Vector ( columns );

            for ( col = 0; col < columns; col++ )
            {
                // Boolean columns print "X" for a selected row and a blank otherwise; other cells
                // print their text, with null printed as an empty string.
                if ( m_Model.getColumnClass ( col ) == Boolean.class )
                    rowData.addElement ( ( m_Table.isRowSelected ( row ) ) ? "X" : " " );
                else
                {
                    data = m_Table.getValueAt ( row, col );
                    rowData.addElement ( (data != null) ? data.toString() : "" );
                }
            }

            prtData.add ( rowData );
        }
    }

    private class PrintAction extends iiiaction
    {
        public PrintAction()
        {
            super ( "PrintTable", "&Print", "Print", "Print", "print.png");
            // Ctrl+P fires the same action that setupActions places in the File menu.
            putValue ( iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( "ctrl P" ) );
        }

        public void actionPerformed ( ActionEvent e )
        {
            doPrint();
        }
    }

    // =========================================================================
    /**
     * TableModel holding the record number and error message of each
     * failed record.
     */

    private class ChgEpriceErrorTableModel extends BasicTableModel
    {
        // column names
        private final String RECNUM_COLNAME = computil.m_String.getString ( "Record #" );
        private final String MESSAGE_COLNAME = computil.m_String.getString ( "Message" );

        private final String[] COLNAMES =
        {
            RECNUM_COLNAME, MESSAGE_COLNAME
        };

        /**
         * One Vector per row: index 0 the "o"-prefixed record number, index 1 the message.
         */
        private Vector m_vData = null;

        public ChgEpriceErrorTableModel()
        {
            m_vData = new Vector();
        }

        public int getActualRowCount()
        {
            return (m_vData.size());
        }

        public int getColumnCount()
        {
            return (COLNAMES.length);
        }

        public Object getActualValueAt ( int row, int column )
        {
            Vector v = ( Vector ) m_vData.get ( row );
            return ( v.get ( column ) );
        }

        public String getColumnName ( int column )
        {
            return ( COLNAMES[column] );
        }

    } // end of private class ChgEpriceErrorTableModel
}
