/*
 * Adds record-creation and METS-viewing actions to the ILS panel on top of the base action set.
 * When the model's parent record type is a community or a collection, three "New Record" actions
 * go into a File submenu and are kept in m_newActions, which removal, disabling and refreshing all
 * walk. The single View METS action is added to the Tools menu only while the current parent
 * record is a DigitalItemRecord and is removed otherwise. Enabled states are recomputed from the
 * parent record whenever actions are enabled or the parent record changes.
 */
package com.taltalix.symposia;

import com.taltalix.ILSPanel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.ils.ILSActionManager;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SymposiaILSActionManager extends ILSActionManager {
    /**
     * Keyed by action ID, so an action whose ID is already present replaces the earlier entry; an
     * empty map means setupActions created no submenu.
     */
    private Map m_newActions = new HashMap();
    private ViewMETSAction m_viewMETSActn = new ViewMETSAction(this);

    SymposiaILSActionManager(ILSPanel panel) {
        super(panel);
    }

    public void setupActions(iiiactionmanager actionMgr) {
        super.setupActions(actionMgr);

        
        // For any other parent type no New Record submenu is built, m_newActions stays empty, and
        // removeActions skips the submenu removal.
        RecordType parentType = getModel().getParentRectype();
        if (parentType == RecordType.COMMUNITY ||
            parentType == RecordType.COLLECTION) {
            actionMgr.createSubMenu("&File", "Ne&w Record");

            NewRecordAction actn;

            // The last two arguments are the parent and child types handed to SymposiaAddRecord,
            // so for example a community may be created under a community and a digital item under
            // a collection.
            actn = new NewRecordAction
                (this, "NewCommunityRecord", "New &Community",
                 "New", "New Community", "tbnewcommunity.gif",
                 RecordType.COMMUNITY, RecordType.COMMUNITY);
            // Enabled state is computed before the action is added, so the menu entry first
            // appears matching the current parent record.
            actn.updateEnabled();
            actionMgr.add("Ne&w Record", actn, true);
            m_newActions.put(actn.getID(), actn);

            actn = new NewRecordAction
                (this, "NewCollectionRecord", "New Co&llection",
                 "New", "New Collection", "tbnewcollection.gif",
                 RecordType.COMMUNITY, RecordType.COLLECTION);
            actn.updateEnabled();
            actionMgr.add("Ne&w Record", actn, true);
            m_newActions.put(actn.getID(), actn);

            actn = new NewRecordAction
                (this, "NewDigitalItemRecord", "New &Digital Item",
                 "New", "New Digital Item", "tbnewdigitem.gif",
                 RecordType.COLLECTION, RecordType.DIGITEM);
            actn.updateEnabled();
            actionMgr.add("Ne&w Record", actn, true);
            m_newActions.put(actn.getID(), actn);
        }
    }

    public void removeActions(iiiactionmanager actionMgr) {
        super.removeActions(actionMgr);

        
        // Only tears down the submenu when setupActions actually built it.
        if (!m_newActions.isEmpty()) {
            actionMgr.removeSubMenu("&File", "Ne&w Record");
            for (Iterator i = m_newActions.values().iterator();
                            i.hasNext(); )
                actionMgr.remove((NewRecordAction) i.next());
            m_newActions.clear();
        }

        // The overload taking a manager removes the action without checking m_bInstalled, so it is
        // also cleared from a menu it was never added to.
        m_viewMETSActn.uninstall(actionMgr);
    }

    public void enableActions(boolean enable) {
        super.enableActions(enable);

        if (enable) {
            updateActions();
            return;
        }

        
        // Disabling leaves the METS action installed; only updateActions adds or removes it.
        for (Iterator i = m_newActions.values().iterator(); i.hasNext(); )
            ((NewRecordAction) i.next()).setEnabled(false);
        m_viewMETSActn.setEnabled(false);
    }

    protected void parentRecordChanged(WorkRec rec) {
        super.parentRecordChanged(rec);
        updateActions();
    }

    /**
     * Recomputes every New Record action, then installs or uninstalls View METS depending on the
     * parent record's class.
     */
    private void updateActions() {
        for (Iterator i = m_newActions.values().iterator(); i.hasNext(); )
            ((NewRecordAction) i.next()).updateEnabled();

        // install returns early when already installed, so repeated parent changes between digital
        // items do not add the action twice.
        if (getParentRecord() instanceof DigitalItemRecord) { 
            m_viewMETSActn.install();
            m_viewMETSActn.updateEnabled();
            return;
        }

        
        // The no-argument uninstall does nothing unless the action is installed and the panel
        // still has an action manager.
        m_viewMETSActn.uninstall();
    }


    private static class NewRecordAction extends iiiaction {
        private SymposiaAddRecord im_addRec;
        private final SymposiaILSActionManager manager;

        private NewRecordAction(SymposiaILSActionManager manager, String id, String name,
                                String shortName, String desc, String iconName,
                                RecordType parentType, RecordType childType) {
            super(id, name, shortName, desc, IconProxy.getProxy(iconName));
            this.manager = manager;
            im_addRec = new SymposiaAddRecord(parentType, childType);
        }

        /**
         * Passes the parent's record ID, or null when there is no parent record, to canCreate and
         * enables the action from its answer.
         */
        public void updateEnabled() {
            WorkRec rec = manager.getParentRecord();
            RecordID parentID = (rec != null) ? rec.getRecordID() : null;
            setEnabled(im_addRec.canCreate(parentID));
        }

        /**
         * A null result from createRecord is not submitted; only a created record goes to the
         * panel's handleSubmit.
         */
        public void actionPerformed(ActionEvent e) {
            WorkRec rec = im_addRec.createRecord
                (manager.getModel(), manager.getPanel());
            if (rec != null)
                manager.getPanel().handleSubmit(rec);
        }
    }

    private static class ViewMETSAction extends iiiaction {
        /**
         * Records whether this action is currently in the Tools menu, guarding against duplicate
         * adds and needless removals.
         */
        private boolean m_bInstalled;
        private final SymposiaILSActionManager manager;

        private ViewMETSAction(SymposiaILSActionManager manager) {
            super("_viewMETS", "&View METS");
            this.manager = manager;
            m_bInstalled = false;
        }

        public void uninstall() {
            if (m_bInstalled &&
                iiiactionmanager.hasManager(manager.getPanel()))
                uninstall(iiiactionmanager.getManager(manager.getPanel()));
        }
        public void uninstall(iiiactionmanager actionMgr) {
            actionMgr.remove(this);
            m_bInstalled = false;
        }

        public void install() {
            if (m_bInstalled)
                return;

            if (iiiactionmanager.hasManager(manager.getPanel())) {
                iiiactionmanager.getManager(manager.getPanel()).add
                    ("&Tools", this, false);
                m_bInstalled = true;
            }
        }

        /**
         * Enabled only for a digital item parent for which RecordUtils.recordExists returns true.
         */
        public void updateEnabled() {
            WorkRec rec = manager.getParentRecord();
            setEnabled(rec instanceof DigitalItemRecord &&
                       RecordUtils.recordExists(rec));
        }

        public void actionPerformed(ActionEvent e) {
            WorkRec rec = manager.getParentRecord();
            // The parent record is checked again at click time because it may have changed since
            // the action was enabled.
            if (rec instanceof DigitalItemRecord) {
                METSViewer viewer = new METSViewer(manager.getPanel());
                viewer.view((DigitalItemRecord) rec);
            }
        }
    }
}
