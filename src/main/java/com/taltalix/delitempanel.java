/*
 * A dialog panel that lists item records in a checkbox table and lets the user delete the checked
 * ones from a bibliographic record. The constructor builds the table and four buttons and
 * registers the panel as their listener. show creates and opens the hosting dialog, and
 * actionPerformed routes button clicks. Before Delete is pressed, setBibRec must supply the bib
 * record and show must have run. The row at index i in the model matches element i of the ID
 * vector.
 */
package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.record.BibRecord;
import com.taltalix.record.DeleteRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * delitempanel shows a table of items with Select All and UnSelect All buttons above it
 * and Delete and Cancel buttons below it, and listens to those buttons.
 */
public class delitempanel extends iiipanel implements ActionListener
{
    JButton m_Delete;
    JButton m_Cancel;
    JButton m_SelectAll;
    JButton m_UnSelectAll;
    /**
     * Built over the same vector as m_RecordIDs, so a checked row index is also an index into that
     * vector.
     */
    checkeditemmodel m_Model;
    private Vector m_RecordIDs;
    iiidialog m_Dialog;

    private BibRecord m_Bib;

    public delitempanel(Vector ids)
    {

        // Item summary string used as the model's tags, which pick the item fields shown in the
        // table.
        String sumEo = EOFactory.getSumString(RecordType.ITEM);

        m_RecordIDs = ids;
        m_Model = new checkeditemmodel(RecordType.ITEM);
        m_Model.setTags(RecordType.ITEM, sumEo);
        m_Model.setVector(m_RecordIDs);
        JTable table = new JTable(m_Model);
        table.setAutoCreateColumnsFromModel(true);
        table.getTableHeader().setReorderingAllowed(false); // no column switch
        m_Delete = computil.getJButton("&Delete");
        m_Cancel = computil.getJButton("&Cancel");
        m_SelectAll = computil.getJButton("&Select All");
        m_UnSelectAll = computil.getJButton("&UnSelect All");

        m_Delete.addActionListener(this);
        m_Cancel.addActionListener(this);
        m_SelectAll.addActionListener(this);
        m_UnSelectAll.addActionListener(this);

        iiipanel northSection = new iiipanel();
        northSection.add(m_SelectAll);
        northSection.add(m_UnSelectAll);
        iiipanel southSection = new iiipanel();
        southSection.add(m_Delete);
        southSection.add(m_Cancel);

        setLayout(new BorderLayout());
        add(northSection, BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
        add(southSection, BorderLayout.SOUTH);
    }

    /**
     * Any source other than the three named buttons is treated as Cancel and just closes the
     * dialog. Delete closes it too once deletion finishes.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_SelectAll)
        {
            m_Model.selectAll(true);
            // selectAll changes the checks in the model; firing the change makes the table repaint
            // them.
            m_Model.fireTableDataChanged();
        }
        else if (e.getSource() == m_UnSelectAll)
        {
            m_Model.selectAll(false);
            m_Model.fireTableDataChanged();
        }
        else if (e.getSource() == m_Delete)
        {
            deleteSelected();
            m_Dialog.dispose();
        }
        else
        {
            m_Dialog.dispose();
        }
    }

    /**
     * Creates the dialog here, so the Delete and Cancel handlers rely on show having run first.
     * The owner is the parent's top-level frame for an iiipanel, otherwise the frame holding the
     * component.
     */
    public void show(Component parent)
    {
        super.show();
        if (parent instanceof iiipanel)
            m_Dialog = new iiidialog(((iiipanel) parent).getTopLevelFrame());
        else
            m_Dialog = new iiidialog(JOptionPane.getFrameForComponent(parent));

        m_Dialog.setIiipanel(this);
        m_Dialog.setTitle("Items to Delete");
        m_Dialog.setBounds(new Rectangle(600, 400));
        m_Dialog.setVisible(true);
    }

    public void setBibRec(BibRecord brec)
    {
        m_Bib = brec;
    }

    private void recInUse(String str, WorkRec rec)
    {
        milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.WARNING_DIALOG);

        msgbox.addMessage(str);
        if (rec.getRecordType() == RecordType.BIB)
            msgbox.addMessage("Bibliographic record " + rec.getRecordID().getName() + " is already in use by the system.");
        else msgbox.addMessage("Record " + rec.getRecordID().getName() + " is already in use by the system.");
        msgbox.showDialog(this);
    }

    /**
     * First checks that the user may delete item records, then requires the bib to be locked.
     * Without the bib lock nothing is deleted and a warning is shown.
     */
    private void deleteSelected()
    {
        if (!pwrec.checkDeleteRectype(RecordType.ITEM, this))
            return;
        if (!m_Bib.isLocked())
        {
            recInUse("Cannot delete selected records.", m_Bib);
            return;
        }

        Frame parent = getTopLevelFrame();
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        DeleteRecord dr = DeleteRecord.getDefault(this);
        int cnt = m_RecordIDs.size();
        for (int i = 0; i < cnt; i++)
        {
            if (m_Model.getChecked(i))
            {
                RecordID recID = (RecordID) m_RecordIDs.get(i);
                ItemRecord irec = (ItemRecord) WorkRec.getRecord(this, recID, RecordOp.WRITE);
                irec.load();
                // Items that can't be locked for writing are skipped with a warning, while the
                // loop goes on with the rest.
                if (!irec.isLocked())
                {
                    recInUse("Cannot delete selected record.", irec);
                    continue;
                }
                RecordUtils.deleteLinkedRecord(m_Bib, irec, dr, this);
            }
        }
        // The bib is written back once, after all linked items have been handled.
        RecordUtils.updateRecord(m_Bib, this);
        parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
