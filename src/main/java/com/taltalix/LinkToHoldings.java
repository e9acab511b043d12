/*
 * Lets the user pick a holdings (check-in) record linked to the same parent record as an item.
 * LinkToHoldings is a panel whose pack builds a single-selection table of the parent's saved
 * check-in links and opens each record for reading into m_holdingsCache; exit closes those
 * records. RecordAction runs from the item editor: it shows the table in a dialog, preselects the
 * holdings whose location code matches the item's, and on Attach links the chosen holdings with
 * the item and saves the item. NewItem shows the same table with an option to use no holdings, and
 * passes the chosen ID back through an array slot.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.Location;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LinkToHoldings extends iiipanel
{
    private JTable m_table;
    private WorkRec.Parent m_parentRec;
    private sumtablemodel m_model;
    /**
     * Holdings records opened for reading by createModel, keyed by RecordID; autoSelect reads
     * their locations, and exit closes them all.
     */
    private Map m_holdingsCache;

    private LinkToHoldings( WorkRec.Parent parentRec ) {
        super(new BorderLayout());
        m_parentRec = parentRec;
        m_holdingsCache = new Hashtable();
    }

    /**
     * Requires CheckinRecord.supportsMonoHoldings and a non-null record of type ITEM.
     */
    public static boolean isAvailable( WorkRec rec ) {
        if( !CheckinRecord.supportsMonoHoldings() ) return false;
        if( rec == null ) return false;
        return( rec.getRecordType() == RecordType.ITEM );
    }

    /**
     * The model is built before the table because createTable binds the table to m_model, and
     * getTable returns null until this has run.
     */
    public void pack() {
        m_model = createModel();
        m_table = createTable();
        add(new JScrollPane( m_table ), BorderLayout.CENTER);
    }

    private sumtablemodel createModel()
    {
        sumtablemodel model = new sumtablemodel(RecordType.CHECKIN);
        Vector holdings = new Vector();

        // With no parent record the table is empty.
        if( m_parentRec != null )
        {
            RecordLink[] links = LinkUtils.getLinksOfType(
                m_parentRec, RecordType.CHECKIN);

            for( int i=0; i < links.length; i++ )
            {
                RecordLink link = links[i];
                RecordID holdingsID = link.getRecordID();

                // Links to records that are not yet saved are skipped, so only stored holdings are
                // offered.
                if( !RecordUtils.isNewRecord(holdingsID) )
                {
                    WorkRec hrec = WorkRec.getRecord(
                        this, holdingsID, RecordOp.READ
                    );
                    // The opened record is cached under the same ID as its row, for autoSelect and
                    // for exit to close.
                    holdings.add(holdingsID);
                    m_holdingsCache.put(holdingsID, hrec);
                }
            }
        }

        model.setVector(holdings);
        return model;
    }

    private JTable createTable()
    {
        BasicTable table = new BasicTable(m_model);
        table.setRowHeightResizable(false);
        table.getColumnModel().getColumn(1).setResizable(false);

        table.setDefaultRenderer(Boolean.class,
            new CheckBoxTableCellRenderer(true));
        table.setDefaultRenderer(Number.class,
            new NumberRenderer());

        table.setAutoCreateColumnsFromModel(true);

        table.getTableHeader().setReorderingAllowed(false);
        
        // A single selection matches getSelectedID, which reads only one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return table;
    }

    private JTable getTable() {
        return m_table;
    }
    
    /**
     * Returns null when no row is selected, because getSelectedRow then gives -1.
     */
    private RecordID getSelectedID() {
        int row = getTable().getSelectedRow();
        return( row > -1 ? m_model.getRecordID(row) : null );
    }
    
    /**
     * Selects the first holdings row whose location code matches the item's. It does nothing for
     * records that are not ItemRecord or that have no location.
     */
    private void autoSelect( WorkRec rec ) {
        if( !(rec instanceof ItemRecord) ) return;

        Location location = rec.getLocation();
        if( location == null ) return;
        
        String sLocation = location.getCode();
        // Starts at row 0, so the first row is selected when no location matches.
        int foundRow = 0;
        
        int cnt = m_model.getRowCount();
        for( int row=0; row < cnt; row++ )
        {
            RecordID holdingsID = m_model.getRecordID(row);
            if( holdingsID != null )
            {
                CheckinRecord crec = (CheckinRecord) 
                    m_holdingsCache.get(holdingsID);
                if( crec != null )
                {
                    Location holdingsLoc = crec.getLocation();
                    
                    if( holdingsLoc != null ) {
                        
                        // Codes are compared after trimming, so an item at "main " matches
                        // holdings at "main".
                        if( sLocation.trim().equals( 
                            holdingsLoc.getCode().trim() )) {
                            
                            foundRow = row;
                            break;
                        }
                    }
                }
            }
        }

        // Guards an empty table: 0 is not below a row count of 0, so no selection is attempted.
        if( foundRow < m_table.getRowCount() )
        {
            m_table.setRowSelectionInterval(foundRow, foundRow);
        }
    }

    /**
     * Closes every cached holdings record once the base exit allows it.
     */
    public boolean exit()
    {
        // If the base exit refuses, the records stay open and false is returned.
        if( !super.exit() ) return false;

        Iterator i = m_holdingsCache.values().iterator();
        while( i.hasNext() )
        {
            Object obj = i.next();
            if( obj instanceof WorkRec )
            {
                ((WorkRec) obj).close();
            }
        }

        m_holdingsCache.clear();

        return true;
    }

    /**
     * Item-editor action that opens the holdings dialog and links the chosen holdings with the
     * item.
     */
    public static class RecordAction extends editrec.RecordAction
        implements ListSelectionListener
    {

        private iiidialog m_dialog;
        private LinkToHoldings m_linkToHoldings;
        private ActionListener m_buttonHandler;
        private JButton m_attachBtn;
        private JButton m_cancelBtn;
        
        public RecordAction( editrec editor ) {
            super(editor, "add_to_holding", "Lin&k Item to Holdings Record");
        }

        public boolean isAvailable( WorkRec rec ) {
            return LinkToHoldings.isAvailable( rec );
        }

        public void updateEnabled() {
            boolean enabled = false;

            WorkRec rec = getRecord();
            if( rec instanceof ItemRecord )
            {
                ItemRecord irec = (ItemRecord) rec;
                WorkRec brec = getParentRecord();
                if( brec != null )
                {
                    int holdingsCnt = LinkUtils.getLinkCount(
                        brec, RecordType.CHECKIN
                    );
                    // Enabled only for an item whose parent has at least one check-in link and
                    // which has no holdings yet for that parent.
                    enabled = 
                        holdingsCnt > 0 && irec.getHoldings( brec.getRecordID() ) == null;
                }
            }

            setEnabled( enabled);
        }

        public void actionPerformed( ActionEvent e )
        {
            
            editrec editor = getEditor();

            iiipanel panel = new iiipanel( new BorderLayout() );
            
            // A new panel and cache for each invocation, built from the item's parent.
            m_linkToHoldings = new LinkToHoldings( getParentRecord() );
            m_linkToHoldings.startPanel();
            
            JTable table = m_linkToHoldings.getTable();
            
            // An empty table means no saved holdings are linked to the parent, so only a message
            // is shown.
            if( table.getRowCount() == 0 ) {
            
                // tell user there's nothing to link to
                milmsgbox dlg = new milmsgbox( "No Linkable Holdings" );
                dlg.addMessage( milstring.getInstance().getString( "No linkable holdings exist for the current bib." ) );
                dlg.showDialog( editor );
                return;
            }
        
            // valueChanged keeps Attach enabled only while a row is selected.
            table.getSelectionModel().addListSelectionListener(this);
            
            panel.add(m_linkToHoldings, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel();
            m_buttonHandler = new ButtonHandler();
            m_attachBtn = computil.getJButton("&Attach");
            m_attachBtn.addActionListener(m_buttonHandler);
            m_attachBtn.setEnabled(m_linkToHoldings.getSelectedID() != null);
            buttonPanel.add(m_attachBtn);

            m_cancelBtn = computil.getJButton("&Don't Attach");
            m_cancelBtn.addActionListener(m_buttonHandler);
            buttonPanel.add(m_cancelBtn);

            panel.add(buttonPanel, BorderLayout.SOUTH);

            // Runs after m_attachBtn exists, because the selection it sets fires valueChanged,
            // which uses the button.
            m_linkToHoldings.autoSelect( getRecord() );
            m_dialog =
            iiidialog.createDialog(panel, editor, "Link To Holdings", true);

            // ESCAPE gets us out of here

            registerEscape(panel);
        
            m_dialog.pack();
            m_dialog.show();
        
        
        }

        /**
         * Binds Escape so that it hides the dialog and closes the cached holdings, like Don't
         * Attach.
         */
        private void registerEscape(JComponent panel)
        {
            Action escapeAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if( m_dialog != null ) m_dialog.setVisible(false);
                    m_linkToHoldings.exit();
                }
            };
        
            InputMap inputMap =
                panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            if( inputMap != null )
            {
                ActionMap actionMap = panel.getActionMap();
            
                if( actionMap != null )
                {
                    inputMap.put(
                        KeyStroke.getKeyStroke("pressed ESCAPE"), escapeAction);
                    actionMap.put(escapeAction, escapeAction);
                }
            }
            
            // The table gets its own focused binding as well, so Escape also works while the table
            // has focus.
            panel = m_linkToHoldings.getTable();

            inputMap =
                panel.getInputMap();
            if( inputMap != null )
            {
                ActionMap actionMap = panel.getActionMap();
    
                if( actionMap != null )
                {
                    inputMap.put(
                        KeyStroke.getKeyStroke("pressed ESCAPE"), escapeAction);
                    actionMap.put(escapeAction, escapeAction);
                }
            }
        }

        /**
         * Links the selected holdings with the edited item, then saves the item.
         */
        private void attachSelectedHoldings()
        {
            WorkRec irec = getRecord();
            RecordID holdingsID = m_linkToHoldings.getSelectedID();
            
            if( holdingsID != null )
            {
                // The holdings record is opened again for reading rather than taken from the
                // panel's cache, and it is closed straight after linking.
                WorkRec hrec = WorkRec.getRecord(
                    this, holdingsID, RecordOp.READ
                );
                
                hrec.suspendChanges();
                LinkUtils.linkRecords(hrec, irec);
                hrec.resumeChanges();
                
                hrec.close();
                
                // Only the item is saved here; editor actions are re-enabled once that save
                // succeeds.
                if( RecordUtils.updateRecord(irec, getEditor()) ) {
                    getEditor().enableActions(true);
                }
            }
        }

        /**
         * Both buttons hide the dialog and call exit to release the cached records; only Attach
         * links first.
         */
        private class ButtonHandler implements ActionListener {
            public void actionPerformed( ActionEvent e)
            {
                Object source = e.getSource();
                if( source == m_attachBtn ) attachSelectedHoldings();
                if( m_dialog != null ) m_dialog.setVisible(false);
                m_linkToHoldings.exit();
            }  
        }

        // implement ListSelectionListener 

        public void valueChanged( ListSelectionEvent e ) {
            if( e.getValueIsAdjusting() ) return;
            m_attachBtn.setEnabled(m_linkToHoldings.getSelectedID() != null);
        }
    }

    /**
     * Panel used when an item is created, to choose its holdings record.
     */
    public static class NewItem extends iiipanel {

        private JRadioButton m_dontLinkRb;
        private JRadioButton m_linkRb;
        private LinkToHoldings m_linkToHoldings;
        private WorkRec.Parent m_parentRec;

        public NewItem( WorkRec.Parent parentRec ) {
            super(new BorderLayout());
            m_parentRec = parentRec;
        }

        /**
         * Returns true with aHoldingsID untouched when the parent has no saved holdings. Otherwise
         * it shows the choice: OK returns true and, if "Select" is chosen, stores the selected ID
         * in aHoldingsID[0], so the array needs at least one slot; any other response returns
         * false. Both paths that show the dialog call exit.
         */
        public boolean chooseHoldings( RecordID[] aHoldingsID, Component parent )
        {
            m_linkToHoldings = new LinkToHoldings( m_parentRec );
            m_linkToHoldings.startPanel();
            JTable table = m_linkToHoldings.getTable();
        
            if( table.getRowCount() <= 0 ) {
                return true;
            }
        
            ButtonGroup group = new ButtonGroup();
            m_dontLinkRb = computil.getJRadioButton("Don't use a holdings record");
            group.add(m_dontLinkRb);
            m_linkRb = computil.getJRadioButton("Select a holdings record");
            group.add(m_linkRb);

            m_linkRb.setSelected(true);
        
            JPanel radioPanel = new JPanel(new stacklayout(5));
            radioPanel.add(m_dontLinkRb);
            radioPanel.add(m_linkRb);
        
            add(radioPanel, BorderLayout.NORTH);
        
            // Preselects the first holdings row so that OK with "Select" checked always has an ID.
            table.setRowSelectionInterval(0, 0);
            add(m_linkToHoldings, BorderLayout.CENTER);

            milmsgbox dlg = new milmsgbox("Link To Holdings", milmsgbox.PLAIN_DIALOG);
            dlg.addObjElement(this);
            dlg.addOptButton("&OK");
            dlg.addOptButton("&Cancel");

            Integer response = (Integer) dlg.showDialog(parent);

            // A response of 0 is treated as OK, the first option button added.
            if( response.intValue() == 0 ) {
                if( m_linkRb.isSelected() ) {
                    aHoldingsID[0] = m_linkToHoldings.getSelectedID();
                }
                m_linkToHoldings.exit();
                return true;
            }        

            m_linkToHoldings.exit();
            return false;
        }
    }
}
