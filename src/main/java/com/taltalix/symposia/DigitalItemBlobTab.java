/*
 * Tab that edits the stored file of a digital item record. It shares a BlobDirector with its
 * lazily built editor. On enter it opens the parent record for writing and hands it to the
 * director, and updateView passes that record and the director's selected blob to the editor. A
 * record held by the tab is open for writing; exit or a change of parent record closes it, and
 * exit first offers to save pending edits.
 */
package com.taltalix.symposia;

import com.taltalix.NamedAction;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.iiiactionmanager;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

class DigitalItemBlobTab extends ILSTabPanel
{
    private BlobDirector m_director;
    private DigitalItemBlobEditor m_editor;
    private DigitalItemRecord m_record;
    private NamedAction m_saveActn;

    DigitalItemBlobTab(BlobDirector director)
    {
        m_director = director;
        setLayout(new BorderLayout());
        setTabTitle(milstring.getInstance().getString("Digital Object"));
    }

    public tabpanel.Name getTabName()
    { return tabpanel.DIGITEM_BLOB; }

    public boolean enter()
    {
        // The editor is added to the panel on first entry only.
        if (getComponentCount() == 0)
            add(getEditor(),BorderLayout.CENTER);

        Record rec = getParentRecord();

        if (rec instanceof DigitalItemRecord)
        {
            // Re-entering with the same record keeps the open copy and the director's state; a
            // different record closes the old one before the new one is opened.
            if (!rec.equals(m_record))
            {
                if (m_record != null)
                    m_record.close();
                m_record = (DigitalItemRecord)
                    RecordManager.Utils.openWrite(rec.getManager(),this,rec.getRecordID());
                m_director.setRecord(m_record);
            }
        }
        else if (m_record != null)
        {
            // A parent that is not a digital item releases any record still held.
            m_record.close();
            m_record = null;
        }

        updateView();

        return true;
    }

    public boolean exit()
    {
        // An enabled save action is taken as the sign of unsaved edits.
        if (m_saveActn != null && m_saveActn.isEnabled())
        {
            milmsgbox dlg = new milmsgbox("Save Changes",milmsgbox.YESNOCL_DIALOG);
            milstring ms = milstring.getInstance();

            dlg.addMessage(ms.getString("The digital object's data has been changed."));
            dlg.addMessage(ms.getString("Save changes?"));

            Integer response = (Integer)dlg.showDialog(this);

            // Yes saves, No discards by reloading the editor from the record, and Cancel returns
            // false so the tab is kept and the record stays open.
            if (response.equals(milmsgbox.YES_INT))
                m_saveActn.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,null));
            else if (response.equals(milmsgbox.NO_INT))
                updateView();
            else if (response.equals(milmsgbox.YNCANCEL_INT))
                return false;
        }

        // The record is closed after any save, so it must not be used once exit has returned true.
        if (m_record != null)
        {
            m_record.close();
            m_record = null;
        }

        return true;
    }

    public void setAuthorization()
    {
        super.setAuthorization();
        if (m_editor != null)
            m_editor.setAuthorization();
        updateView();
    }

    public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);

        // The save action is the editor's, which the tab's actions may be set up before entering.
        getEditor();
        // Null only if the editor supplies no save action.
        if (m_saveActn != null)
            actionMgr.add("&File",m_saveActn,true);
    }

    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);

        if (m_saveActn != null)
            actionMgr.remove(m_saveActn,true);
    }

    void blobChanged()
    { updateView(); }

    private DigitalItemBlobEditor getEditor()
    {
        if (m_editor == null)
        {
            m_editor = new DigitalItemBlobEditor(m_director);
            m_editor.pack();
            m_saveActn = m_editor.getSaveAction();
        }

        return m_editor;
    }

    private void updateView()
    {
        // Before the editor exists there is nothing to refresh; enter builds it on first entry.
        if (m_editor != null)
            m_editor.setBlob(m_record,m_director.getSelectedBlob());
    }
}
