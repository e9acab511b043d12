/*
 * Shows a list of record numbers as a read-only table (row number, record, author, title) and lets
 * the user open the selected record, print the table or close. The constructor builds a
 * SelSugDupTableModel from the vector, wraps it in a JTable and configures the columns. showDialog
 * must then be called to create the dialog and register the View, Print and Close actions, which
 * quit removes again. Row selection drives valueChanged, which enables View only while a row is
 * selected; View loads that record and opens it in a ShowRecord dialog. Close also notifies
 * registered ActionListeners with the command "CloseWindow".
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *  This class displays duplicate selection suggestion records.
 */
public class SelSugDupBrowsePanel extends iiipanel implements milprintable, ListSelectionListener
{
    private static final String TITLE = "View Duplicates" ;
    private JTable m_Table;
    /**
     * Created anew by each showDialog call and disposed by quit.
     */
    private iiidialog m_Dialog;
    private SelSugDupTableModel m_TableModel;

    /**
     * Actions are created lazily on the first setupActions call and reused for later dialogs; they
     * stay null until then, which is why removeActions checks each one.
     */
    private authorizedaction m_ViewActn ;
    private iiiaction        m_PrintActn ;
    private iiiaction        m_CloseActn ;

    private static milstring m_String = milstring.getInstance() ;

    /**
     * The constructor.
     * @param vRecords a vector of record numbers
     */
    public SelSugDupBrowsePanel(Vector vRecords)
    {
        super();

        // Building the model reads every listed record, so construction cost grows with the number
        // of records.
        m_TableModel = new SelSugDupTableModel(vRecords);
        m_Table = new JTable( m_TableModel ) ;
        setTable();

        // Lay out the panel.
        pack();
    }

    /**
     * The default constructor.
     */
    public SelSugDupBrowsePanel()
    {
        this(new Vector());
    }

    /**
     * A public method to set the records.
     * @param vRecords a vector of record numbers
     */
    public void setRecords(Vector vRecords)
    {
        m_TableModel = new SelSugDupTableModel(vRecords);
        // setModel rebuilds the columns from the new model, so the widths and renderer must be
        // applied again by setTable.
        m_Table.setModel( m_TableModel ) ;
        // setTable adds this panel as a selection listener again, so it is removed first to keep
        // one registration on the unchanged selection model.
        m_Table.getSelectionModel().removeListSelectionListener( this );
        setTable();
    }

    /**
     * Show the dialog box.
     */
    public void showDialog(Frame parentFrame)
    {
        m_Dialog = new iiidialog(this, parentFrame, TITLE, true);
        m_Dialog.setSize(800, 400);
        // The mode label shows TITLE after lookup through the shared string table.
        m_Dialog.getModeLabel().setText( computil.m_String.getString( TITLE ) ) ;

        // Add actions for this panel
        setupActions( iiiactionmanager.getManager(this) ) ;

        // track dialog close event
        m_Dialog.addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                quit() ;
            }
        } );

        m_Dialog.show();
    }

    /**
     * Removes the actions before disposing the dialog, so the action manager is not left holding
     * this panel's actions.
     */
    private void quit()
    {
        // Tell the action manager to remove branches of the action tree that are associated with this panel.
        removeActions( iiiactionmanager.getManager( this ) ) ;

        // Close this dialog
        m_Dialog.dispose();
    }

    /**
     * Needs a model with at least four columns, as SelSugDupTableModel has; getColumn throws for a
     * missing index.
     */
    private void setTable() {
        m_Table.getTableHeader().setReorderingAllowed( false ) ;

        TableColumn t ;

        // column 0
        t = m_Table.getColumnModel().getColumn(0) ;
        // The row-number column is pinned at 30 pixels, matching the fixed width i_NumberRenderer
        // reports.
        t.setMaxWidth(30) ;
        t.setPreferredWidth(30) ;
        t.setCellRenderer( new i_NumberRenderer() );
        t.setResizable(false);


        // column 1
        t = m_Table.getColumnModel().getColumn(1) ;
        t.setMaxWidth(120) ;
        t.setPreferredWidth(90) ;
        t.setResizable(true) ;

        // column 2
        t = m_Table.getColumnModel().getColumn(2) ;
        t.setPreferredWidth(200) ;
        t.setResizable(true) ;

         // column 3
        t = m_Table.getColumnModel().getColumn(3) ;
        t.setPreferredWidth(400) ;
        t.setResizable(true) ;

        // Registered on every setTable call, which is why setRecords removes it first.
        m_Table.getSelectionModel().addListSelectionListener( this );
        // Single selection keeps getSelectedRow unambiguous for showRecord.
        m_Table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION ) ;

    }

    /**
     * Show a record in the current table position.
     * @return true if the record was displayed, false otherwise.
     */
    private boolean showRecord() {
        // get currently selected row
        int nRow = m_Table.getSelectedRow() ;
        // getSelectedRow gives -1 when nothing is selected; View is enabled only while a row is
        // selected, so this is reached with a valid row.
        RecordID recID = m_TableModel.getRecordIDAt( nRow ) ;
        if( recID != null ) {
            // ask for a WorkRec
            WorkRec rec = WorkRec.getRecord( this, recID, WorkRec.Op.READ ) ;

            // load the record variable fields
            rec.load() ;

            ShowRecord showRec = new ShowRecord() ;
            // Users without authorization 104 get the record view-only.
            if( !user.getCurrentUser().hasAuthorization( 104 ) ) {
                showRec.setViewOnly( true ) ;
            }

            // SUMMARY TAB
            showRec.setSummaryHideButtons(true);

            // LINKING TAB
            showRec.setAutoFire( false ) ;
            // Check-in records are switched off in the linking model before the dialog opens.
            showRec.getILSModel().setAllowRectype( RecordType.CHECKIN, false);

            showRec.setPrimaryLinkType( RecordType.ALL ) ;
            showRec.showDialog( this, rec ) ;
            // The record is closed only after showDialog returns, so it stays open while
            // ShowRecord uses it.
            rec.close() ;
            return true;
        }
        return false;
    }

    public void pack()
    {
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane( m_Table ) ;
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setupActions( iiiactionmanager actionMgr )
    {
        // --- model specific commands
        if( m_ViewActn == null ) {
            // Which users may run View is decided by the view-record authorizations for BIB
            // records returned below.
            m_ViewActn = new authorizedaction( "ViewBibRecord", "&View", "View", "View record", "view_record.png" )
            {
                protected Set getAuthorizedFunctions() { return authfunc.buildViewRecordAuthorizationsList( RecordType.BIB ) ;  }

                public void doAction( ActionEvent e ) { showRecord() ;	}
            } ;
        }
        actionMgr.add( "&Tools", m_ViewActn, true ) ;
        // Disabled right after adding, so a newly shown dialog offers nothing to view until
        // valueChanged sees a selection.
        m_ViewActn.setEnabled(false);

        if( m_PrintActn == null ) {
            m_PrintActn = new iiiaction( "PrintTable", "&Print", "Print", "Print", "print.png" )
            {
                public void actionPerformed( ActionEvent e ) { print() ; }
            } ;
        }
        actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintActn, true ) ;

        if( m_CloseActn == null ) {
            m_CloseActn = new iiiaction( "CloseWindow", "&Close", "Close", "Close", "close_file.png" )
            {
                // quit runs first and disposes the dialog; listeners are then told the window
                // closed.
                public void actionPerformed( ActionEvent e ) { quit();  fireActionEvent( "CloseWindow" ) ;	}
            } ;
        }
        actionMgr.add( iiiactionmanager.FILE_MENU, m_CloseActn, true ) ;
    }

    public void removeActions( iiiactionmanager actionMgr )
    {
        if( m_ViewActn != null ) {
            actionMgr.remove( m_ViewActn ) ;
        }
        if( m_PrintActn != null ) {
            actionMgr.remove( m_PrintActn ) ;
        }
        if( m_CloseActn != null ) {
            actionMgr.remove( m_CloseActn ) ;
        }
    }

    public void valueChanged( ListSelectionEvent e )
    {
        // Any row index other than -1 means a row is selected.
        m_ViewActn.setEnabled(m_Table.getSelectedRow() != -1);
    }

    public boolean print()
    {
        milprinter printer = milprinter.getStandardPrinter() ;
        printer.setParent( this ) ;
        // The panel itself is passed as the print source, being a milprintable.
        PrintDoc doc = new PrintDoc( this ) ;
        doc.setCharacterMargin( 1 ) ;
        return printer.print(doc);
    }

    /**
     * implementation of milprintable interface.
     * @param prtData     a list of data to print
     */
    public void addPrintData(List prtData)
    {
        // With no columns, nothing at all is added to the print data.
        int columns = m_Table.getColumnCount();
        if (columns == 0)
            return;

        // Adds a title string, then one vector of column names, then one vector per row; for
        // example, two rows of four columns add four entries.
        prtData.add("Duplicates");

        Vector columnNames = new Vector(columns);
        for (int i = 0; i < columns; i++)
        {
            columnNames.addElement(m_Table.getColumnName(i));
        }
        prtData.add(columnNames);

        int rows = m_Table.getRowCount();
        for (int row = 0; row < rows; row++)
        {
            Vector rowData = new Vector(columns);
            for (int col = 0; col < columns; col++)
            {
                // Every cell is printed through its toString.
                rowData.addElement(m_Table.getValueAt(row, col).toString());
            }
            prtData.add(rowData);
        }
    }

    protected void fireActionEvent( String sAction )
    {
        ActionEvent newAction = new ActionEvent( this, 0x3E9, sAction ) ;
        Object[] listeners = listenerList.getListenerList() ;
        // Listener entries come in class/listener pairs, so stepping by two from the end notifies
        // ActionListeners in reverse order of registration.
        for( int i = listeners.length - 2 ; i >= 0 ; i -= 2 )
        {
            if( listeners[i] == ActionListener.class )
                ((ActionListener)listeners[i + 1]).actionPerformed( newAction ) ;
        }

    }

    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }


    /**
     * this toggle button renders in table cells
     */
    private class i_NumberRenderer extends SierraJToggleButton implements TableCellRenderer
    {

        /**
         * Draws row numbers with the header cell border so the number column looks like a row
         * header.
         */
        private i_NumberRenderer()
        {
            super();
            computil.installHeaderCellBorder(this);
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // Width is forced to 30 to match the column's maximum width.
            d.width = 30;
            return d;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            // The button shows pressed while its row is selected; null values render as empty
            // text.
            setSelected(isSelected);
            setText( value != null ? value.toString() : "" );
            return this;
        }
    }
}
