/*
 * Creates a new digital item record in a dialog built around a DigitalItemEditor. createRecord
 * checks creation rights, builds the record, applies supplied metadata, uploads a blob and
 * extracts its text and metadata, links the record to the ILS parent, then shows the dialog and
 * afterwards reverses the dialog's action, listener and panel setup. While the dialog is up, this
 * object listens to the editor's record events, cleans up the ILS link and uploaded blob for some
 * of them, and re-fires others to its own listeners. m_dialog, m_editor and m_newBlob are shared
 * between createRecord, the event handlers and the nested classes.
 */
package com.taltalix.symposia;

import com.taltalix.ILSModel;
import com.taltalix.MilActions;
import com.taltalix.NewRecord;
import com.taltalix.NewRecordModel;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.metadata.MetaData;
import com.taltalix.milstring;
import com.taltalix.pwrec;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.resources.IconProxy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

class SymposiaNewRecord extends NewRecord
                        implements recordlistener, WindowListener {
    private iiidialog m_dialog;
    private DigitalItemEditor m_editor;
    private DigitalItemBlob m_newBlob;

    /**
     * Built lazily by getExtractorFactory and shared by all instances.
     */
    private static BlobExtractorFactory EXTRACTOR_FACTORY;

    private iiiaction m_closeActn;

    SymposiaNewRecord(NewRecordModel model, iiipanel parent) {
        super(model, parent);
    }

    public boolean createRecord(String title) {
        // Returns false before creating the editor or the record when the rectype check fails.
        if (!pwrec.checkCreateRectype(RecordType.DIGITEM, getParent()))
            return false;

        m_editor = new DigitalItemEditor();
        m_editor.startPanel();
        // Registers this object so recordAction receives the editor's events during creation.
        m_editor.addRecordListener(this);
        
        DigitalItemRecord rec = (DigitalItemRecord)
            WorkRec.getRecord(this, RecordType.DIGITEM, "_d");

        // Only a MetaData value under the "metadata" property is applied; a missing or other-typed
        // value is ignored.
        Object obj = getModel().getProperty("metadata");
        if (obj instanceof MetaData)
            MetaData.addMetaData(rec, (MetaData) obj);

        // Reset first so that a failed upload leaves it null, which skips the blob steps here and
        // the blob deletion in recordAction.
        m_newBlob = null;
        try {
            m_newBlob = BlobUtils.uploadBlob(getParent());
        } catch (DigitalItemBlob.UploadException e) {
            System.out.println(e);
            e.printStackTrace(System.out);
        }
        if (m_newBlob != null) {
            rec.addBlob(m_newBlob);

            BlobUtils.extractText(m_newBlob, getParent());

            // The factory may return no extractor for a blob, in which case only text extraction
            // is done; metadata extraction failures are printed without stopping creation.
            BlobMetadataExtractor extractor =
                getExtractorFactory().newMetadataExtractor(m_newBlob);
            if (extractor != null) {
                try {
                    BlobUtils.extractMetadata
                        (extractor, rec, m_newBlob, getParent());
                } catch (DigitalItemBlob.ExtractException e) {
                    System.out.println(e);
                    e.printStackTrace(System.out);
                }
            }
        }

        //
        // link the new record to the current ILS parent record
        //
        ILSModel model = getModel().getILSModel();
        if (model != null && model.getParentRecord() != null) {
            LinkUtils.linkRecords(model.getParentRecord(), rec);
        }

        m_editor.setRecord(rec, true);

        m_dialog = iiidialog.createDialog(m_editor, getParent(),
                        milstring.getInstance().getString(title), true);
        // The window's close button does not dispose the dialog; windowClosing sends it to the
        // editor's quit instead.
        m_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        m_dialog.addWindowListener(this);
        m_dialog.setSize(700, 500);
        // Actions and key bindings are installed before show so the menus and Escape key are
        // available while the dialog is displayed.
        setupActions();
        m_dialog.show();

        // These steps undo the setup above: actions, the editor panel, this window listener, the
        // dialog, then the editor's record listener.
        removeActions();
        m_dialog.removeWorkPanel(m_editor);
        m_dialog.removeWindowListener(this);
        m_dialog.dispose();
        m_editor.removeRecordListener(this);
        m_editor = null;
        m_dialog = null;
        // Returns true whether the record was saved or cancelled; that outcome reaches listeners
        // only through the events fired by recordAction.
        return true;
    }

    /**
     * Synchronized lazy initialisation: if the factory cannot be created, the empty instance is
     * stored, so later calls do not retry.
     */
    private static synchronized BlobExtractorFactory getExtractorFactory() {
        if (EXTRACTOR_FACTORY == null) {
            ApplicationContext context =
                ApplicationContext.Registry.lookup();
            try {
                EXTRACTOR_FACTORY = BlobExtractorFactory.newInstance(context);
            } catch (Exception e) {
                System.out.println
                    (">> cannot extract metadata: " + e);
                e.printStackTrace(System.out);
                EXTRACTOR_FACTORY = BlobExtractorFactory.getEmptyInstance();
            }
        }
        return EXTRACTOR_FACTORY;
    }

    private void setupActions() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_editor);
        m_editor.setupActions(actionMgr);

        MilActions.getInstance().createCommonActions(m_editor);

        m_closeActn = new CloseAction(this);
        actionMgr.add("&File", m_closeActn, true);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape run the close action while any child of
        // the editor has focus.
        InputMap inputMap = m_editor.getInputMap
            (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = m_editor.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke
                        (KeyEvent.VK_ESCAPE, 0), "CloseAction");
        actionMap.put("CloseAction", m_closeActn);
    }

    private void removeActions() {
        // Returns without doing anything if the editor no longer has an action manager.
        if (!iiiactionmanager.hasManager(m_editor))
            return;

        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_editor);
        m_editor.removeActions(actionMgr);

        MilActions.getInstance().removeCommonActions(m_editor);

        if (m_closeActn != null)
            actionMgr.remove(m_closeActn);

        actionMgr.clear();
    }

    /**
     * Setting m_dialog to null stops recordAction and CreateHandler from touching a disposed
     * dialog.
     */
    public void closeDialog() {
        if (m_dialog != null) {
            m_dialog.setVisible(false);
            m_dialog.dispose();
            m_dialog = null;
        }
    }

    /**
     * Translates the editor's events into events sourced from this object; any ID not listed fires
     * nothing.
     */
    public void recordAction(recordevent e) {
        recordevent newEvent = null;
        switch (e.getID()) {
            case 4:
            case 27:
                //
                // attempt to remove ILS link upon cancellation
                //
                RecordID newID = e.getRecordID();
                // Only a record that is still new is reopened for reading, unlinked from the ILS
                // parent and closed again.
                if (newID != null && newID.isNew()) {
                    ILSModel model = getModel().getILSModel();
                    if (model != null && model.getParentRecord() != null) {
                        Record rec = RecordManager.Utils.openRead
                            (this, newID);
                        LinkUtils.unlinkRecords
                            (model.getParentRecord(), rec);
                        rec.close();
                    }
                }

                // The uploaded blob is deleted and the field cleared so a second such event cannot
                // delete it again.
                if (m_newBlob != null) {
                    BlobUtils.deleteNewBlob(m_newBlob);
                    m_newBlob = null;
                }
                if (m_dialog != null)
                    m_dialog.setVisible(false);
                // Both IDs are re-fired under the single ID 4.
                newEvent = new recordevent(this, 4);
                break;
            case 26:
                // When editing is allowed, this event is swallowed; otherwise it is forwarded as
                // ID 7 with a CreateHandler for the dialog.
                if (!isAllowEdit()) {
                    newEvent = new recordevent(
                        this, 7, e.getRecord(), 
                        new CreateHandler(m_dialog));
                }
                break;
            case 7:
                // Wraps the record with a CreateHandler so a successful create also hides the
                // dialog.
                newEvent = new recordevent(
                    this, 7, e.getRecord(), 
                    new CreateHandler(m_dialog));
                break;
            default:
                // don't care
                break;
        }
        if (newEvent != null)
            fireRecordEvent(newEvent);
    }

    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}

    /**
     * Because the default close operation is DO_NOTHING_ON_CLOSE, this is the only effect of
     * closing the window.
     */
    public void windowClosing(WindowEvent e) {
        if (m_editor != null)
            m_editor.quit();
    }

    public void windowOpened(WindowEvent e) {
        // Creation in the editor starts only once the dialog window has opened.
        m_editor.startCreation();
    }


    private static class CloseAction extends iiiaction {
        private final SymposiaNewRecord newRecord;

        private CloseAction(SymposiaNewRecord newRecord) {
            super("CloseRecord", "&Close", "Close", "Close",
                  IconProxy.getProxy("tbclosefolder.gif"));
            this.newRecord = newRecord;
            // Adds Alt+Q as a menu accelerator in addition to the Escape binding made in
            // setupActions.
            putValue("AcceleratorKey",
                     KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            if (newRecord.m_editor != null)
                newRecord.m_editor.quit();
        }
    }


    /**
     * A non-static inner class, so it reads the outer m_dialog field at the moment creation
     * succeeds rather than the dialog passed at construction.
     */
    private class CreateHandler extends RecordUtils.DefaultUpdateHandler {
        private CreateHandler(Component c) {
            super(c);
        }

        public void createSucceeded(WorkRec rec) {
            super.createSucceeded(rec);
            //
            // let the outer dialog close itself
            //
            if (m_dialog != null)
                m_dialog.setVisible(false);
        }
    }
}
