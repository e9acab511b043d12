/*
 * Shows the transfer paged items log in a dialog and lets the user print or clear it. showDialog
 * builds or reuses an iiidialog owned by the caller's window and installs the Close, Print and
 * Clear Log actions through setupActions. initTable then reads the item total from
 * miltranspageprotocol.viewTransItemsLog and sizes TransPageLogTableModel, which fetches its rows
 * page by page. quit and clearLog call back into miltranspageprotocol, and resetPanel empties the
 * model and disables printing and clearing. quit and resetPanel use m_Dialog and the actions, so
 * showDialog has to run before either of them.
 */
package com.taltalix.circ.transpage;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiimageloader;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class TransPageLogPanel extends iiipanel implements milprintable
{
    // Actions
    private String m_ErrorMessage;
    private iiiaction m_CloseAction;
    private iiiaction m_PrintAction;
    private iiiaction m_ClearLogAction;

    public static milstring m_String = milstring.getInstance();

    // Components
    private JScrollPane m_ScrollPane;
    private TransPageLogTable m_Table;
    private TransPageLogTableModel m_TableModel;

    // Window
    private iiidialog m_Dialog;
    /**
     * Routes the window's close button to quit, because showDialog sets the dialog to do nothing
     * on close by itself.
     */
    private WindowListener m_WindowListener;


    /**
     * Only builds the model, table and scroll pane. pack adds the scroll pane to the layout, and
     * no dialog exists until showDialog runs.
     */
    public TransPageLogPanel()
    {
        setName("Transfer Paged Items Log");

        m_TableModel = new TransPageLogTableModel();
        m_Table = new TransPageLogTable( m_TableModel );
        m_ScrollPane = new JScrollPane(m_Table);

        m_WindowListener = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            { quit(); }
        };

    }

    public void pack()
    {
        Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
        Border innerBorder = BorderFactory.createEtchedBorder();

        // A 10-pixel line border in the background colour surrounds an etched border with 3 pixels
        // of padding on the inner left.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBackground(), 10),
                BorderFactory.createCompoundBorder(innerBorder, emptyBorder)));
        setLayout(new BorderLayout());

        add(m_ScrollPane, BorderLayout.CENTER);
    }

    /**
     * Each action is created on the first call only and reused afterwards, but all three are added
     * to the manager on every call. Only Close starts enabled; initTable enables Print and Clear
     * Log when the log holds entries.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        new iiiimageloader();

        if (m_CloseAction == null)
        {
            // The first argument, "Clear", is the id removeActions uses to take this Close action
            // out again, so the two must stay in step.
            m_CloseAction = new iiiaction("Clear", "&Close", "Close",
                    "Close", "close_file.png")
            {
                public void actionPerformed(ActionEvent e)
                { quit(); }
            };
        }

        if (m_PrintAction == null)
            m_PrintAction = new iiiaction("PrintTable",
                    "&Print (Standard Printer)",
                    "Print", "Print (Standard Printer)", "print.png")
            {
                public void actionPerformed(ActionEvent e)
                { printTable(); }
            };

        if (m_ClearLogAction == null)
            m_ClearLogAction = new iiiaction("DeleteRecord", "Clear &Log",
                    "Clear Log", "Clear Log", "delete.png")
            {
                public void actionPerformed(ActionEvent e)
                    { clearLog(); }
            };

        actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearLogAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

        m_CloseAction.setEnabled(true);
        m_PrintAction.setEnabled(false);
        m_ClearLogAction.setEnabled(false);

        super.setupActions(actionMgr);
    }


    /**
     * Removes each action by the id given as the first constructor argument in setupActions; an
     * action that was never created is skipped.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        if (m_CloseAction != null)
            actionMgr.remove("Clear");
        if (m_PrintAction != null)
            actionMgr.remove("PrintTable");
        if (m_ClearLogAction != null)
            actionMgr.remove("DeleteRecord");

        super.removeActions(actionMgr);
    }

    /**
     * Calls the protocol cleanup before hiding the dialog. m_Dialog must already have been built
     * by showDialog, or this throws NullPointerException.
     */
    public void quit()
    {
        miltranspageprotocol.doTransPageLogCleanup();
        resetPanel();
        m_Dialog.setVisible(false);
    }

    public void initPanel()
    {
    }

    public void printTable()
    {
        print();

    }

    /**
     * Drops all model data and disables the two actions that need rows, leaving only Close usable,
     * then blanks the results tray.
     */
    public void resetPanel()
    {
        m_TableModel.clear();
        m_TableModel.fireTableStructureChanged();
        m_PrintAction.setEnabled(false);
        m_ClearLogAction.setEnabled(false);
        statusbar.getStatusBar(this).setResultsTray("");
    }

    /**
     * Reads the total as a string, so a missing or non-numeric total makes parseInt throw
     * NumberFormatException. A total of 12 enables Print and Clear Log, shows the count in the
     * results tray through the %0 placeholder and sizes the model to 12 rows. Zero or less only
     * disables the two actions.
     */
    public void initTable()
    {
        Hashtable ht = miltranspageprotocol.viewTransItemsLog();
        String sTotal = (String) ht.get( "total");
        int nTotal = Integer.parseInt(sTotal);

        if (nTotal > 0)
        {
            ///////////////////////////////////////////
            // enable the action to clear the log
            // and view the transfer paged items log
            ///////////////////////////////////////////
            m_PrintAction.setEnabled( true );
            m_ClearLogAction.setEnabled(true);

            ///////////////////////////////////////////
            // set the number of total transfer items
            // in the tray
            ///////////////////////////////////////////
            statusbar.getStatusBar(this).setResultsTray(m_String.format("%0 Items", nTotal+""));

            refreshPageSize(nTotal);
            invalidate();
            validate();
            repaint();
        }
        else
        {
            m_PrintAction.setEnabled( false );
            m_ClearLogAction.setEnabled( false );
        }
    }

    /**
     * Clearing first discards pages loaded for an earlier log before the new total is set. The
     * structure-changed event then tells listeners that both columns and rows have changed.
     */
    public void refreshPageSize( int nTotal )
    {
        ////////////////////////////////////////////
        // Note: this method starts the table model
        ////////////////////////////////////////////
        m_TableModel.clear();
        m_TableModel.setSize(nTotal);
        m_TableModel.fireTableStructureChanged();
    }

    public void clearLog()
    {
        milmsgbox msg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
        msg.addMessage( m_String.getString("Clear entries?"));

        // Only a result of 0 clears the log through the protocol and resets the panel; any other
        // answer leaves both as they are. The cast throws if showDialog returns something other
        // than an Integer.
        int result = (Integer) msg.showDialog(this);

        if (result == 0)
        {
            miltranspageprotocol.doClearTransItemsLog();
            resetPanel();
        }
    }
    /**
     * Hands this panel, as a milprintable, to the standard printer and returns true whatever the
     * printer does.
     */
    public boolean print()
    {
        milprinter.getStandardPrinter().print(this);
        return true;
    }
    ////////////////////////////////////////////////////////////////////////////
    // Implementation of milprintable interface
    ////////////////////////////////////////////////////////////////////////////
    public void addPrintData(java.util.List prtData)
    {
        // Fills prtData in this order: a title line, the current date, one vector of column names,
        // then one vector for each printed line.
        java.util.Date today = new java.util.Date();
                
        prtData.add(m_String.getString("Transfer Paged Items Log"));
        prtData.add(today.toString());

        int nbrCols = 8;
        Vector columnNames = new Vector( nbrCols );
        // Add the column headers first
        for ( int index = 0; index < nbrCols; index++ )
            columnNames.add( m_TableModel.getColumnName(index) );

        prtData.add( columnNames );

        Vector v = null;
        // Now add the row data
        int nbrRows = m_Table.getRowCount();
        // A table row can become several print lines. Each cell is split on newlines, and the n-th
        // piece of a cell goes into the same column of the row's n-th line vector. That vector is
        // created filled with empty strings when it is first needed. For example, a title "Atlas"
        // and a previous item "Main\nB123" give two lines: ["Atlas", "Main", ...] and ["", "B123",
        // ...].
        for (int row = 0; row < nbrRows; row++)
        {
            // Vector that holds all of the rows 
            // (each row could be more than one line)
            Vector rowVectorList = new Vector();
            // Cycle through the columns and add data
            for (int col = 0; col < nbrCols; col++)
            {
                int lineNbr = 1;
                String value = m_TableModel.getValueAt(row, col).toString();
                
                // If there are new lines within the data
                // we need to divide the strings into 
                // multiple vectors.
                StringTokenizer tokens = new StringTokenizer(value, "\n");
                // StringTokenizer skips empty tokens, so a blank line inside a value adds no print
                // line, and an empty value leaves its column as an empty string.
                while (tokens.hasMoreTokens() )
                {
                    // Check to see if we have a new line for the current row
                    if (lineNbr > rowVectorList.size())
                    {
                        // Create the vector to store the column values 
                        // for the current line
                        v = new Vector(nbrCols);
                        // Initialize v with empty strings
                        for (int i = 0; i < nbrCols; i++)
                            v.add("");
                        // Add the new rows
                        rowVectorList.add(v);
                    }
                    
                    else
                        v = (Vector) rowVectorList.get(lineNbr-1);
                    
                    v.set(col, tokens.nextToken());
                    lineNbr++;
                }
                
            }
            // Now, we'll add all of the new lines to the outgoing
            // data vector
            int size = rowVectorList.size();
            // Lines are appended only after every column has been split, because a later column
            // can still add lines to the row.
            for (int i = 0; i < size; i++)
                prtData.add(rowVectorList.get(i));
        }
    }

    /**
     * Rebuilds the dialog only when the owner window differs from the current one. On the first
     * call lastWindow is null, and w is never null after the root-frame fallback, so a dialog is
     * always built. Actions and table data are set up again on every call, so reopening the dialog
     * reloads the log.
     */
    public void showDialog( Component parent )
    {
        // Determine the owner window and
        // re-parent the dialog (if necessary).
        Window lastWindow = (m_Dialog != null ) ?
            m_Dialog.getOwner() : null;
        Window w = SwingUtilities.getWindowAncestor( parent );

        if ( w == null )
            w = JOptionPane.getRootFrame();

        // The old dialog's listener is removed before it is disposed, so the discarded window can
        // no longer call quit.
        if ( w != lastWindow )
        {
            // Destroy any existing dialog
            if ( m_Dialog != null )
            {
                m_Dialog.removeWindowListener( m_WindowListener );
                m_Dialog.dispose();
            }

            String sTitle = m_String.getString("Transfer Paged Items Log");

            // Only Frame and JDialog owners are handled; any other window type returns before
            // anything is shown.
            if (w instanceof Frame)
                m_Dialog = new iiidialog((Frame) w, sTitle, true);
            else if (w instanceof JDialog)
                m_Dialog = new iiidialog(sTitle, (JDialog) w, true);
            else
                return;

            m_Dialog.addWindowListener( m_WindowListener );
            m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE );

            // Initialize panel and menu items
            startPanel();
            m_Dialog.setIiipanel(this);

            m_Dialog.setLocationRelativeTo(w);
        }

        // Add actions
        iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
        setupActions( actionMgr );
        // Load data
        initTable();
        m_Dialog.pack();
        // The fixed 800 by 600 size replaces the size that pack computed.
        m_Dialog.setSize(800, 600);
        m_Dialog.show();
    }

}
