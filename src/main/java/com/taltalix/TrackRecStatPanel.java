/*
 * Shows a record's history entries in a modal dialog with a table, a Close button and a Print
 * button. The constructor fetches the history lines for the record and wraps them in a
 * TrackRecStatTableModel. showDialog creates the dialog on the parent's window, builds the
 * contents through pack, and blocks until doQuit hides it. Row selection and the table's popup
 * menu pass the selected rows, as tab- and newline-separated text, to the application context and
 * the system clipboard. doPrint sends the whole table to the standard printer.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Dialog for displaying record history for a record.
 */
public class TrackRecStatPanel extends iiipanel implements WindowListener
{
    private RecordID m_RecID;
    private TrackRecStatTableModel m_TableModel;
    private BasicTable m_Table;
    private JPanel m_Panel;
    private JScrollPane m_ScrollPane;
    private JButton m_CloseBtn;
    private JButton m_PrintBtn;
    private iiidialog m_Dialog;
    private boolean m_bHasRecHist = false;
    private iiipopupmenu popupMenu = null;

    /** 
     * Creates a new instance of TrackRecStatPanel, the Record
     * History dialog panel.
     */
    public TrackRecStatPanel(RecordID curRecID)
    {
        m_RecID = curRecID;
        Vector v = milstdprotocol.getTrackRecordStats(curRecID);
        // A null or empty result leaves m_TableModel null and hasRecHistory false. The dialog
        // belongs only after hasRecHistory returns true, because pack builds the table from this
        // model.
        if (v == null || v.size() == 0)
		{
            // No Rec History for this record
            m_bHasRecHist = false;
            return;
        }
        else
        {
            m_bHasRecHist = true;
            m_TableModel = new TrackRecStatTableModel(v);
        }
    }

    public boolean hasRecHistory() { return m_bHasRecHist; }
    
    public void showDialog(Component parent)
    {
        // The owner of any earlier dialog is compared with the parent's window, so a dialog bound
        // to another window is disposed and rebuilt. Because this method ends by setting m_Dialog
        // to null, lastWindow is null on a following call.
        Window lastWindow = m_Dialog != null ? m_Dialog.getOwner() : null;

        Window w = SwingUtilities.getWindowAncestor(parent);
        // A parent with no window ancestor falls back to the shared root frame, so w is not null
        // past this point.
        if (w == null)
            w = JOptionPane.getRootFrame();
        
        if (w != lastWindow)
        {
            if (m_Dialog != null)
                m_Dialog.dispose();
            
            String sTitle = milstring.getInstance().format(
                        "Record History for %0", m_RecID.getName());
            // Only Frame and JDialog owners are handled; any other window type returns without
            // showing anything.
            if (w instanceof Frame)
                m_Dialog = new iiidialog((Frame)w, sTitle, true);
            else if (w instanceof JDialog)
                m_Dialog = new iiidialog(sTitle, (JDialog)w, true);
            else
                return;
            // Closing from the title bar does nothing by itself; windowClosing routes it to
            // doQuit, which hides the dialog.
            m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            m_Dialog.setIiipanel(this);
            m_Dialog.setLocationRelativeTo(w);
            m_Dialog.setSize(600, 500);
        }
        
        // Set keystrokes for default dialog components (table).
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this); 
        setupActions(actionMgr);
        
        // This is the panel's own pack, which builds the table and buttons; it does not resize the
        // dialog, whose size was set above.
        pack();
        m_Dialog.addWindowListener(this);
        // The dialog is modal, so show blocks until doQuit hides it. The listener is attached only
        // while the dialog is visible, and the dialog is disposed and dropped afterwards.
        m_Dialog.show();
        m_Dialog.removeWindowListener(this);
        m_Dialog.dispose();
        m_Dialog = null;
    }

    public void pack() 
    {
        m_Panel = new JPanel();
        m_Panel.setLayout(new BorderLayout());
        m_Panel.setPreferredSize(new Dimension(350, 200));

        m_Table = new BasicTable(m_TableModel)
        {
            // Trace keyboard input for debugging.
            public ActionListener getActionForKeyStroke(KeyStroke aKeyStroke)
            {
                ActionListener l = super.getActionForKeyStroke(aKeyStroke);
                System.out.println("getActionForKeyStroke("+aKeyStroke+") = "+l);
                return l;
            }
        };
        if (AppContext.isWebSkin())
            m_Table.setupUI();
        
        m_Table.setRowHeight(30);
        m_Table.getSelectionModel().
            addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Each selection change publishes the escaped text of the currently selected
                    // rows.
                    AppContext.setSelectedString(getEscapedSelectedString());
                }
            });
        createPopupMenu();
        // The popup is attached to the table, so the Copy item is offered from it.
        popupMenu.addPopupComponent(m_Table);
        m_ScrollPane = new JScrollPane(m_Table);
        m_Panel.add(m_ScrollPane, BorderLayout.CENTER);
        
        // The 30-pixel vertical gap separates the table panel from the button row placed at the
        // south.
        setLayout(new BorderLayout(0, 30));
        add(m_Panel, BorderLayout.CENTER);
        
        iiipanel p = new iiipanel();
        m_CloseBtn = computil.getJButton("&Close");
        m_CloseBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doQuit();
            }
        });
        // Enter on the focused Close button quits right away through this listener, alongside the
        // action listener.
        m_CloseBtn.addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e) 
            {
                // Handle <Enter> directly via the KeyListener.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    doQuit();
            }
            public void keyReleased(KeyEvent e) {}
            public void keyTyped(KeyEvent e) {}
        });
        
        m_PrintBtn = computil.getJButton("&Print");
        m_PrintBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doPrint();
            }
        });
        m_PrintBtn.addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e) 
            {
                // Handle <Enter> directly via the KeyListener.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    doPrint();
            }
            public void keyReleased(KeyEvent e) {}
            public void keyTyped(KeyEvent e) {}
        });
        
        p.add(m_CloseBtn);        
        p.add(m_PrintBtn);
        add(p, BorderLayout.SOUTH);
    }
    
    /**
     * Builds one line per selected row, in selection order, with each cell's toString followed by
     * a tab. A row with cells a, b, c gives "a\tb\tc\t\n", and no selection gives an empty string.
     */
    private String getSelectedString()
    {
        int [] rows = m_Table.getSelectedRows();
        int columns = m_TableModel.getColumnCount();
        String sRows = new String();
        
        for (int i = 0; i < rows.length; i++)
        {
            String sCurRow = new String();
            Vector rowData = new Vector(columns);
            for (int col = 0; col < columns; col ++)
            {
                rowData.addElement(m_TableModel.
                    getValueAt(rows[i], col).toString());
            }

            for (int j = 0; j < rowData.size(); j++)
                sCurRow += (String)rowData.elementAt(j) + "\t";

            sRows += sCurRow + "\n";
        }

        return sRows;
    }
    
    /**
     * Turns real tabs and newlines into the two-character sequences backslash-t and backslash-n,
     * so "a\tb\t\n" becomes a single line of text.
     */
    private String getEscapedSelectedString()
    {
        return getSelectedString()
            .replace("\t", "\\t").replace("\n", "\\n");
    }
    
    /**
     * Hiding the modal dialog makes the show call in showDialog return, and showDialog then
     * disposes the dialog.
     */
    public void doQuit()
    {
        // Close dialog and clean up.
        m_Dialog.setVisible(false);
    }
    
    public void doPrint()
    {
        System.out.println("Print Selected");

        // Create printer object.
        PrintDoc doc = new PrintDoc(
            new milprintable()
            {
                // Emits a centered title line, then one vector of column names, then one vector of
                // cell strings per model row. Every row is printed, not only the selected ones.
                public void addPrintData(List prtData)
                {
                    int columns = m_TableModel.getColumnCount();
                    if( columns == 0 ) return;

                    milprinter.addCenteredLine(milstring.getInstance().format
                        ("Record History for %0", m_RecID.getName()), prtData);
                    
                    // Output column names in first row.
                    Vector columnNames = new Vector(columns);
                    for( int i = 0; i < columns; i ++)
                    {
                        columnNames.addElement(m_TableModel.getColumnName(i));
                    }
                    prtData.add(columnNames);
                    
                    // Output each row as a List.
                    int rows = m_TableModel.getRowCount();
                    for( int row = 0; row < rows; row ++ )
                    {
                        Vector rowData = new Vector(columns);
                        for( int col = 0; col < columns; col ++)
                        {
                            rowData.addElement(m_TableModel.
                                getValueAt(row, col).toString());
                        }
                        prtData.add(rowData);
                    }
                }
            });

        // Page numbers are turned off before the document goes to the standard printer.
        doc.setPageNumbering(false);
        milprinter.getStandardPrinter().print(doc);
    }

    private void createPopupMenu()
    {
        popupMenu = new iiipopupmenu();
        final JMenuItem copyItem = new JMenuItem(
            milstring.getInstance().getString("Copy"));
        popupMenu.add(copyItem);
        copyItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Checking security manager before accessing
                    // the system clipboard.
                    SecurityManager sm = System.getSecurityManager();
                    // When a security manager is installed and denies the accessClipboard
                    // permission, Copy prints a message and does nothing else.
                    if (sm != null) {
                        try {
                            sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
                        } catch (SecurityException exc) {
                            System.out.println(
                                "Cannot access system clipboard (unauthorized)");
                            return;
                        }
                    }
                    // The system clipboard gets the unescaped text, with real tabs and newlines,
                    // and the table is passed as the clipboard owner.
                    StringSelection contents = new StringSelection(
                                    getSelectedString());
                    Clipboard clipboard = Toolkit.
                            getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(contents, m_Table);		    
                }
            });        
	
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Each time the popup opens, the Copy item is handed the escaped selection as it
                // stands at that moment.
                AppContext.makeClipboardCopier(copyItem, getEscapedSelectedString());
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
            public void popupMenuCanceled(PopupMenuEvent e) { }
        });
    }

    public void windowDeactivated(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    /**
     * Focus starts on the Close button when the dialog opens, so Enter closes it at once.
     */
    public void windowOpened(WindowEvent e) 
    {
        m_CloseBtn.requestFocus();
    }
    public void windowClosing(WindowEvent e) 
    {
        doQuit();
	}
}
