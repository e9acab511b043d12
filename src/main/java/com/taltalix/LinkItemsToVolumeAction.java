/*
 * Lets the user attach existing item records to the volume record open in the editor. When the
 * action fires, createModel asks the server for the parent's linkable items, opens each one for
 * writing and keeps it in m_itemCache, and a table dialog then lists them; a row can be selected
 * only if its cached item is locked. On Attach, attachSelectedItems links each chosen item to the
 * volume, replaces the item's 'v' fields with the volume's 'v' content and saves it. Either button
 * ends in closeDialog, which hides the dialog and closes every item record still in the cache.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor action that opens the item-selection dialog; it also acts as the table's selection
 * listener and as its RowSelector, so the fields below are shared between the dialog-building code
 * and the callbacks.
 */
public class LinkItemsToVolumeAction extends editrec.RecordAction
    implements ListSelectionListener, RowSelector
{

    private iiidialog m_dialog;
    private JTable m_table;
    private sumtablemodel m_model;
    /**
     * Item records opened for writing by createModel, keyed by RecordID. attachSelectedItems
     * closes and removes each item it saves, and closeDialog closes whatever remains.
     */
    private Map m_itemCache;
    private ActionListener m_buttonHandler;
    private JButton m_attachBtn;
    private JButton m_cancelBtn;

    public LinkItemsToVolumeAction( editrec editor ) {
        super(editor, "add_items_to_volume", "Lin&k Existing Items");
    }
    
    /**
     * A null record is never offered, and neither is any record when volume support is
     * unavailable; otherwise only a record of type VOLUME qualifies.
     */
    public boolean isAvailable( WorkRec rec ) {
        if( !VolumeRecord.isAvailable() ) return false;
        if( rec == null ) return false;
        
        RecordID recID = rec.getRecordID();
        return( rec.getRecordType() == RecordType.VOLUME );
    }
    
    public void updateEnabled() {
        boolean enable = false;
        WorkRec rec = getRecord();
        // Enabled only for a volume record that already exists and whose parent holds at least one
        // item link, so a new, unsaved volume leaves the action disabled.
        if( rec != null && (rec instanceof VolumeRecord) ) {
            if( RecordUtils.recordExists(rec) ) {
                WorkRec.Parent parentRec = getParentRecord();
                int itemCnt = LinkUtils.getLinkCount(
                    parentRec, RecordType.ITEM
                );
                enable = itemCnt > 0;
            }
        }
        setEnabled( enable );
    }
    
    public void actionPerformed( ActionEvent e )
    {
        editrec editor = getEditor();
            
        // A new cache for each invocation; createModel fills it, so it must exist before the model
        // is built.
        m_itemCache = new Hashtable();
        m_model = createModel();
        
        // An empty model means the request failed, returned a status other than "ok" or listed no
        // items; nothing was cached in any of those cases, so returning here leaves no record
        // open.
        if( m_model.getRowCount() == 0 ) {
            // tell user there's nothing to attach to this
            milmsgbox dlg = new milmsgbox( "No Linkable Items" );
            dlg.addMessage( milstring.getInstance().getString( "All items are currently linked to volumes." ) );
            dlg.showDialog( editor );
            return;
        }
            
            
        // create a dialog to select items to attach to this volume record
        
        m_table = createTable();
        
        computil.registerEscape(m_table);
        
        iiipanel panel = new iiipanel( new BorderLayout() );
        panel.add(new JScrollPane( m_table ), BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        m_buttonHandler = new ButtonHandler();
        m_attachBtn = computil.getJButton("&Attach");
        m_attachBtn.addActionListener(m_buttonHandler);
        m_attachBtn.setEnabled(m_table.getSelectedRow() > 0);
        buttonPanel.add(m_attachBtn);
        
        m_cancelBtn = computil.getJButton("&Don't Attach");
        m_cancelBtn.addActionListener(m_buttonHandler);
        buttonPanel.add(m_cancelBtn);
        
        panel.add(buttonPanel, BorderLayout.SOUTH);
        computil.registerEscape(panel);
        m_dialog = iiidialog.createDialog(
            panel, editor, 
            "Select Items to Attach to this Volume Record", true
        );
        m_dialog.pack();
        m_dialog.show();
    }
    
    /**
     * Links every selected row's cached item to this volume and saves the item; rows without an ID
     * or without a cached record are skipped.
     */
    private void attachSelectedItems() {
        int[] rows = m_table.getSelectedRows();
        if( rows == null || rows.length == 0 ) return;
        
        WorkRec vrec = getRecord();
        boolean updated = false;
        Vector perfectMatches = new Vector( rows.length );
        
        // The volume's 'v' content is read once, before the loop, and copied into every attached
        // item.
        VarField vFld = FieldUtils.getVarField(vrec, 'v');
        String volumeContent = null;
        if( vFld != null ) volumeContent = vFld.getContent();
        
        for( int i=0; i < rows.length; i++ ) {
            RecordID itemID = m_model.getRecordID(rows[i]);
            if( itemID != null ) {
                WorkRec irec = (WorkRec) m_itemCache.get(itemID);
                if( irec != null ) {
                
                    // Changes to the volume are suspended while it is linked and the item's fields
                    // are rewritten, and they resume before the item is saved.
                    vrec.suspendChanges();
                       
                    LinkUtils.linkRecords(vrec, irec);
                    // remove all old 'v' fields from
                    // attached item and add any 'v' from
                    // this volume.
                    FieldUtils.removeFields(
                        irec, FieldSelector.getVarFields('v')
                    );
                    // For example, if the volume's 'v' holds "v.2" and the item had two 'v'
                    // fields, the item ends with one non-editable 'v' holding "v.2"; if the volume
                    // has no 'v', the item is left with none.
                    if( vFld != null && volumeContent != null ) {
                        FieldSpec.Var newfld = 
                            FieldSpecFactory.getVarNonEditable('v');
                        FieldUtils.insertField(irec, newfld);
                        FieldUtils.setContent(
                            irec, newfld.getTag(), volumeContent
                        );
                    }

                    vrec.resumeChanges();                            

                    // Only an item that saves is closed and dropped from the cache. After a failed
                    // save the record stays cached, so closeDialog closes it, and no record is
                    // closed twice.
                    if( RecordUtils.updateRecord(irec, getEditor()) ) {
                        irec.close();
                        m_itemCache.remove(itemID);
                        updated = true;
                    }
                }
            }
        }
        
        // The volume is prepared for the editor once, and only when at least one item was saved.
        if( updated ) vrec.prepareForEditor();
    }
    
    /**
     * Hides the dialog and closes every item still cached, whether it was unselected or its save
     * failed, then empties the cache.
     */
    private void closeDialog() {

        if( m_dialog != null ) m_dialog.setVisible( false );
        
        Iterator i = m_itemCache.values().iterator();
        while( i.hasNext() ) {
            Object obj = i.next();
            if( obj instanceof WorkRec ) {
                ((WorkRec) obj).close();
            }
        }
        
        m_itemCache.clear();
    }
    
    /**
     * Both buttons close the dialog, but only Attach links the selection first, so Don't Attach
     * simply releases the cached records.
     */
    private class ButtonHandler implements ActionListener {
        public void actionPerformed( ActionEvent e) {
            Object source = e.getSource();
            if( source == m_attachBtn ) attachSelectedItems();
            closeDialog();
        }  
    }
    
    private sumtablemodel createModel()
    {
        sumtablemodel model = new sumtablemodel(RecordType.ITEM);
        // The item table's columns are taken from this list of field tags.
        model.setTags(RecordType.ITEM, "58,79,65,v");
        Vector items = new Vector();
        
        ILSModel ilsModel = getEditor().getILSModel();
        if( ilsModel != null ) {
        
            WorkRec.Parent parentRec = ilsModel.getParentRecord();
            if( parentRec != null ) {

                // Asks the server for the item IDs that can be linked to the parent record. A null
                // response or a status other than "ok" leaves the list empty.
                milproto.Request req = 
                    new milproto.Request("volume_get_linkable_items");
                req.put("recnum", parentRec.getRecordID().toString());
                Map response = milstdprotocol.sendRequest(req);
                if( response != null ) {
                    String status = (String) response.get("status");
                    if( status != null && status.equals("ok") ) {
                    
                        List linkable = (List) response.get("items");
                        if( linkable != null ) {
                            int cnt = linkable.size();
                            for( int i=0; i < cnt; i++ ) {
                            
                                String sRecID = (String) linkable.get(i);
                                RecordID recID = RecordID.getRecordID(sRecID);
                                // Each listed item is opened for writing, which is what the later
                                // locked check in isRowSelectable relies on.
                                WorkRec rec = WorkRec.getRecord(
                                    this, recID, RecordOp.WRITE
                                );
                                // The ID is listed even when the record could not be opened; such
                                // a row has no cache entry, so isRowSelectable refuses it.
                                items.add(recID);
                                if( rec != null ) m_itemCache.put(recID, rec);
                            }
                        }
                    }
                }
            }
        }

        model.setVector(items);
        return model;
    }
    
    private JTable createTable()
    {
        BasicTable table = new BasicTable(m_model);
        if( AppContext.isWebSkin() ) {
            table.setupUI();
        }
        table.setRowHeightResizable(false);
        table.getColumnModel().getColumn(1).setResizable(false);

        table.setDefaultRenderer(Boolean.class,
            new CheckBoxTableCellRenderer(true));
        table.setDefaultRenderer(Number.class,
            new NumberRenderer());

        table.setAutoCreateColumnsFromModel(true);

        table.getTableHeader().setReorderingAllowed(false);
        
        // The selection model is given this action as its RowSelector, so isRowSelectable below
        // reports which rows can be picked.
        table.setSelectionModel( new RowSelectionModel( this ) );
        table.getSelectionModel().addListSelectionListener(this);
        
        return table;
    }
    
    // implement ListSelectionListener
    
    public void valueChanged( ListSelectionEvent e ) {
        // Intermediate events during a drag are ignored, and the button is updated once the
        // selection settles.
        if( e.getValueIsAdjusting() ) return;
        m_attachBtn.setEnabled(m_table.getSelectedRow() >= 0);
    }
    
    // implement RowSelector
    
    public boolean isRowSelectable( int row ) {
    
        RecordID itemID = m_model.getRecordID(row);
        if( itemID == null ) return false;
        
        WorkRec irec = (WorkRec) m_itemCache.get(itemID);
        // A row is selectable only when its item was opened and is locked.
        return( irec != null && irec.isLocked() );
    }
}
