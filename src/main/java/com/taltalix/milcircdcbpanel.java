package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Table panel for DCB tab panel
 */
public class milcircdcbpanel extends milcirctablepanel implements enableable
{
    /** menu item to edit an item's barcode  */
    protected iiimenuitem m_EditBarcode;
    
    
    /**
     * Builds the panel on the first call and shows the table
     */
    public void pack()
    {
        // The scroll pane and layout are built only once. Every later call just shows the table
        // again and enables it.
        if ( !m_bPacked )
        {
            initializePopupMenu();
            
            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground(getBackground());
            setLayout( new BorderLayout() );
            add(m_Scrollpane, BorderLayout.CENTER);
            m_bPacked = true;
        }
        m_Table.setVisible( true );
        m_Table.setEnabled( true );
        m_Scrollpane.setVisible( true );
    }
    
    /**
     * Refresh the DCB table
     */
    public synchronized void refreshTable()
    {
        // A null reply leaves the current table contents in place.
        Hashtable ht = milcircmainpanel.m_Protocol.getDCB();
        if ( ht != null )
            m_Table.updateModel(ht);
    }
    
    /**
     * Load the DCB table
     */
    public synchronized void loadTable()
    {
        Hashtable ht = milcircmainpanel.m_Protocol.getDCB();
        m_Table.updateModel( ht );
        // The scroll is deferred to the event thread, so the viewport uses the rows of the updated
        // model.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run()
                {
                    Point current = m_Scrollpane.getViewport().getViewPosition();
                    int nRowCount = getRowCount() - 1;
                    // The view moves to the last row. For example, 10 rows with a row
                    // height of 16 put the view at y = 144.
                    Point newPosition = new Point(current.x, (nRowCount) * m_Table.getRowHeight());
                    m_Scrollpane.getViewport().setViewPosition(newPosition);
                    ListSelectionModel lsm = m_Table.getSelectionModel();    
                    lsm.clearSelection();
                    lsm.setSelectionInterval(nRowCount, nRowCount);
                }
            }
        );
    }
    
    /** get the tabpanel.Name enum constant */
    public tabpanel.Name getTabName()
    {
        return tabpanel.DCB;
    }
    
    public void updateTitle( Object value )
    {
        int cnt = 0;
        int pickup= 0;
        // A Hashtable supplies both counts. A String is parsed as the count, and the pickup count
        // stays 0. Any other value, null included, shows 0 with no warning.
        if (value instanceof Hashtable) {
            cnt = getInt((Hashtable)value, "ncipcount");
            pickup = getInt((Hashtable)value, "ncippickupcount");
        } else if (value instanceof String) {
             cnt = Integer.parseInt((String)value);
        }
        setSierraTabTitle(tabpanel.DCB.getDescription());
        setSierraTabValue(Integer.toString(cnt));
        // The warning is shown only when at least one pickup is pending.
        setSierraTabWarning( pickup > 0 );
    }
}
