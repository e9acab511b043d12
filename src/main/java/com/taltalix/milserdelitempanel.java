/*
 * A Swing panel lists the item records bound into a checkin record's boxes and lets the user
 * choose which of them to delete. The constructor gets the parent bib record, either from the
 * supplied ILSModel or by opening the checkin's first BIB link itself. It then fills a
 * delitemtablemodel through buildModel. Submit either deletes the selected items through delItems
 * or hands them to a bindbox, and Cancel ends without changes. Either button then notifies
 * listeners with "QUIT_ACTION". A parent this panel opened itself is closed when the panel
 * finishes, while a parent taken from the ILSModel is left open.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.DeleteRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class milserdelitempanel extends iiipanel implements ActionListener {
    JTable m_Table;
    delitemtablemodel m_Model;
    JButton        m_Submit;
    JButton        m_Cancel;
    JButton        m_ShowAll;
    JButton        m_Hide;
    /**
     * Vector of boxmodel objects; buildModel reads each box's copies and their item IDs from it.
     */
    Vector          m_BoxModels;
    BibRecord       m_Bib;
    CheckinRecord   m_Checkin;
    Hashtable       m_HashTab = new Hashtable(); //Hash table holding the delitemelement(s)
    static milstring m_String = milstring.getInstance();

    /**
     * Mode values for setMode; the constructor starts in BOUND_BOXES, and pack hides the show-all
     * and hide buttons only in DELETE_CARD mode.
     */
    final public static int DELETE_CARD = 0;
    final public static int BOUND_BOXES = 1;
    final public static int DELETE_BOXES = 2;
    private int m_nMode;
    private int   m_nState;		//Indicates the state we're in, see the constants below
    private bindbox bbox;

    private boolean    m_bCopyCircStat; //If True, the selected items are handed to the bind box
    // instead of being deleted by this panel
    final public static int NO_ITEM = 0;
    final public static int CONTINUE = 1;
    final public static int ABORTED = 2;

    // the ilsmodel for the parent record, if one was provided.
    // Otherwise the parent record is loaded into m_Bib.
    private ILSModel m_ILSModel;

    public milserdelitempanel(Vector Boxmodels, CheckinRecord crec)
    {
        // With no ILSModel, the parent record is loaded from the checkin's BIB link instead.
        this(Boxmodels, crec, null);
    }

    public milserdelitempanel(Vector Boxmodels, CheckinRecord crec, ILSModel ilsModel)
    {
        m_ILSModel = ilsModel;
        m_BoxModels = Boxmodels;
        m_Checkin = crec;
        m_nMode = BOUND_BOXES;
        // retrieve the parent record to obtain the item links
        if (m_ILSModel != null)
        {
            m_Bib = (BibRecord)m_ILSModel.getParentRecord();
            if (!RecordUtils.isParentInChildLink(m_Bib.getRecordType()))
            {
                m_Bib.busy();
            }
        }
        else
        {
            // Index 0 takes the first BIB link of the checkin as the parent.
            RecordID bibID = LinkUtils.getLink(m_Checkin, 0, RecordType.BIB);
            if (!RecordUtils.isParentInChildLink(RecordType.BIB))
            {
                // the parent record is updated later, so it is opened for writing
                m_Bib = ((BibRecord)WorkRec.getRecord(this, bibID, RecordOp.WRITE));
            }
            else
            {
                // if the parent record can't have children then this code is a place holder
                // and we don't need to lock the record
                m_Bib = ((BibRecord)WorkRec.getRecord(this, bibID, RecordOp.READ));
            }
            m_Bib.load();
        }
        if (!RecordUtils.isParentInChildLink(m_Bib.getRecordType()))
        {
            m_Bib.setBusyState(RecordBusyState.LEAVEBUSY);
        }

        // m_Model is still null here, so buildModel creates the model and does not notify a
        // bindbox.
        m_Model = buildModel(false);
        if ( m_Model.getRowCount() == 0 )	//Everything were already deleted, so just reposition normally
            m_nState = NO_ITEM;

        m_Table = new BasicTable( m_Model );
        m_Table.getTableHeader().setReorderingAllowed(false);
        m_Submit = addButton("Submit");
        m_Cancel = addButton("Cancel");
        m_ShowAll = addButton("Show &All Items Linked");
        m_Hide = addButton("&View Selected Only");
        m_Hide.setEnabled(false);
    }

    public milserdelitempanel(bindbox box, Vector Boxmodels, CheckinRecord crec, ILSModel ilsModel, boolean bCopyCirc)
    {
        this(Boxmodels, crec, ilsModel);
        this.bbox = box;
        this.m_bCopyCircStat = bCopyCirc;
        // The delegated constructor already built m_Model, so this call takes the setData branch
        // and, now that bbox is set, passes the initial item list to the bind box.
        buildModel(false);       //will only build the vector of selected items to delete
    }

    public int getState() { return m_nState; }

    private JButton addButton(String name)
    {
        JButton button = computil.getJButton(name);
        button.addActionListener(this);
        return button;
    }

    public void setMode(int nMode) { m_nMode = nMode; }

    public int getMode () { return m_nMode; }

    /* Lays out the buttons and the table
    */
    public void pack()
    {
        JPanel p = new JPanel();
        p.add(m_Submit);
        p.add(m_Cancel);
        JPanel p1 = new JPanel();
        if ( m_nMode != DELETE_CARD )
        {
            p1.add(m_ShowAll);
            p1.add(m_Hide);
        }

        setLayout(new BorderLayout());
        add(p1, BorderLayout.NORTH);
        add(new JScrollPane( m_Table ), BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
    }

    private void removeUnselectedRows(delitemtablemodel oDelItemTableModel)
    {
        Frame parent = getTopLevelFrame();
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The model's vector is cloned, so the filtering builds a new list that is then installed
        // with setData.
        Vector   vDelItemRows = (Vector)oDelItemTableModel.m_Vector.clone();

        // The index advances only when a row is kept, because remove shifts the later rows down;
        // for [sel, unsel, unsel, sel], i stays at 1 through two removals and ends with [sel,
        // sel].
        for (int i = 0; i < vDelItemRows.size(); )
        {
            if ( !((delitemelement)vDelItemRows.elementAt(i)).m_bDelete)
                vDelItemRows.remove(i);
            else
                i++;
        }
        oDelItemTableModel.setData(vDelItemRows);
        parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    private delitemtablemodel buildModel(boolean showall)
    {
        // The hash is rebuilt on each call so the show-all pass below compares only against the
        // rows being built now.
        m_HashTab.clear();
        Vector v = new Vector();
        for(int i=0; i <m_BoxModels.size(); i++)
        {
            boxmodel bm = (boxmodel)m_BoxModels.elementAt(i);
            //for each of the copies bound
            for(int j=0; j<bm.getCopies(); j++)
            {
                RecordID itemID = bm.getItemID(j);
                // Skips empty copy slots and IDs with a non-positive record number; each item is
                // opened read-only just to check its status and is closed immediately.
                if (itemID != null && itemID.getRecordNumber() > 0)
                {
                    WorkRec rec = WorkRec.getRecord(this, itemID, RecordOp.READ);
                    RecordStatus status = rec.load();
                    rec.close();
                    //If item is not deleted
                    if (status.getType() != RecordStatus.ERROR && status.getType()  != RecordStatus.DELETED)
                    {
                        // The copy number is stored 1-based (j+1), so delItems subtracts one to
                        // find the slot in its box.
                        delitemelement elem = new delitemelement( itemID, bm.getCoverStr() , j+1, bm );
                        v.addElement(elem);
                        m_HashTab.put(itemID.toString(), elem);
                    }
                }
            }
        }
        // Show-all adds every ITEM link of the bib that is not already a box row, deselected,
        // keyed by the ID string to avoid duplicates.
        if (showall)
        {
            RecordLink[] links = LinkUtils.getLinksOfType(m_Bib, RecordType.ITEM);
            int len = links.length;

            for (int i = 0; i < len; i++)
            {
                RecordID itemID = links[i].getRecordID();
                // if the item exists in the table, don't add it.
                if (m_HashTab.get(itemID.toString()) == null)
                {
                    delitemelement elem = new delitemelement(itemID);
                    elem.setDelSelected(false);
                    m_HashTab.put(itemID.toString(), elem);
                    v.addElement(elem);
                }
            }
        }
        if (m_Model == null)
            m_Model = new delitemtablemodel( v );
        else
        {
            m_Model.setData( v );
            if (bbox != null)
                bbox.setItemsToDel(v);
        }

        return m_Model;
    }

    public int getItemsCnt() { return m_Model.getRowCount(); }

    public void delItems() 
    {
        // A cancelled panel never deletes, even if this is called afterwards.
        if (m_nState == ABORTED) 
            return;
        Vector v = m_Model.m_Vector;

        if (!RecordUtils.isParentInChildLink(m_Bib.getRecordType()))
        {
            // the parent record must be locked before its items can be deleted
            if (!m_Bib.isLocked())
            {
                milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
                msgbox.addMessage(m_String.getString("Cannot delete item record."));
                String sRecid = m_Bib.getRecordID().getName();
                msgbox.addMessage(m_String.getString("Record ") + sRecid + 
                                  m_String.getString(" is already in use by the system."));
                msgbox.showDialog(this);
                // The parent is closed only when this panel opened it itself, not when it is the
                // ILSModel's parent record.
                if ((m_ILSModel == null) || (m_Bib != m_ILSModel.getParentRecord()))
                    m_Bib.close();
                return;
            }
        }

        Frame parent = getTopLevelFrame();
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        DeleteRecord dr = DeleteRecord.getDefault(this);
        int cnt = v.size();
        // Each selected row is opened for writing, and deleteLinkedRecord runs only if the item
        // lock was obtained; otherwise the item is closed and left in place.
        for ( int i = 0; i < cnt; i++ )
        {
            delitemelement elem = (delitemelement)v.elementAt(i);
            if ( elem.m_bDelete )
            {
                RecordID itemID = elem.m_ItemID;
                ItemRecord irec = (ItemRecord)WorkRec.getRecord(this, itemID, RecordOp.WRITE);
                irec.load();
                if (irec.isLocked())
                {
                    RecordUtils.deleteLinkedRecord(m_Bib, irec, dr, this);
                    // Only rows with a positive copy number came from a box (box rows get j+1, at
                    // least 1), so only those clear their box slot after deletion.
                    if (elem.m_nCopynum > 0)
                        elem.m_BoxModel.removeItemID(elem.m_nCopynum - 1);
                }
                else
                    irec.close();
            }
        }
        // After the items are removed, the parent is saved so that its item links match.
        if (!RecordUtils.isParentInChildLink(m_Bib.getRecordType()))
            RecordUtils.updateRecord(m_Bib, this);
        if ((m_ILSModel == null) || (m_Bib != m_ILSModel.getParentRecord())) 
            m_Bib.close();

        parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    private Vector getSelectedItems()
    {
        Vector selected = new Vector();

        // Collects the rows still marked m_bDelete, in table order, for the bind box.
        int cnt = m_Model.m_Vector.size();
        for ( int i = 0; i < cnt; i++ )
        {
            delitemelement elem = (delitemelement)m_Model.m_Vector.elementAt(i);
            if (elem.m_bDelete) 
                selected.add(elem);
        }

        return selected;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if ( source == m_Submit )
        {
            // The selection is handed over before listeners are notified, so they can read it
            // during QUIT_ACTION.
            if (bbox !=null && m_bCopyCircStat)
                bbox.setItemsToDel(getSelectedItems());
            // The state is set before firing so listeners calling getState see CONTINUE.
            m_nState = CONTINUE;
            fireActionEvent("QUIT_ACTION");
            // When m_bCopyCircStat is set, deletion is left to the bind box and nothing is deleted
            // here.
            if (!m_bCopyCircStat) 
                delItems();
        }
        else if ( source == m_Cancel )
        {
            m_nState = ABORTED;
            if ((m_ILSModel == null) || (m_Bib != m_ILSModel.getParentRecord()))
                m_Bib.close();
            // Passing null tells the bind box there is nothing to delete.
            if (bbox != null && m_bCopyCircStat)
                bbox.setItemsToDel(null);
            fireActionEvent("QUIT_ACTION");
        }
        else if ( source == m_ShowAll )
        {
            // Show-all and hide act as a toggle: each disables itself and enables the other.
            m_ShowAll.setEnabled(false);
            buildModel(true);
            m_Hide.setEnabled(true);
        }
        else if ( source == m_Hide )
        {
            // This only narrows the table to checked rows and does not rebuild m_HashTab.
            m_Hide.setEnabled(false);
            removeUnselectedRows(m_Model);
            m_ShowAll.setEnabled(true);
        }
    }

    //-------------------------------------------------------------------------------------------------
    // Event Manager part.
    //-------------------------------------------------------------------------------------------------
    // General routine to dispatch our events to all the listeners
    protected void fireActionEvent(String sAction) 
    {
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners = listenerList.getListenerList();
        // The listener list holds class and listener pairs, so it steps by two from the end, and
        // the last-added listener is notified first.
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
}
