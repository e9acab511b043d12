/*
 * Supplies the Edit-menu actions for community and collection records: moving a community under
 * another community, adding a collection to a community, removing a collection from some of its
 * communities, and editing a collection's subjects. A manager is built either through the factory
 * from an editrec or from an ILSTabManager. Both routes wrap their source in a RecordContainer, so
 * every action looks up the current record, host panel and policy the same way. setupActions adds
 * the actions whose isAvailable accepts the current record, enableActions recomputes each action's
 * enabled state, and removeActions detaches them. The actions that change records lock what they
 * change, edit links, save, and close what they opened on each exit path.
 */
package com.taltalix.symposia;

import com.taltalix.ILSModel;
import com.taltalix.ILSPolicy;
import com.taltalix.NamedAction;
import com.taltalix.ShowRecord;
import com.taltalix.security.authfunc;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.editrec;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.ils.ILSTabManager;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.stacklayout;
import com.taltalix.symposia.vocab.VocabCollectionEditor;
import com.taltalix.symposia.vocab.Vocabulary;
import com.taltalix.user;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Holds one fixed list of four actions, built once at construction; the same instances are added,
 * enabled and removed for the life of the manager.
 */
class SymposiaActionManager
    implements editrec.ActionManager
{
    /**
     * Shared by every action this manager creates, so all of them resolve the same current record.
     */
    private RecordContainer m_container;
    private List m_actions;

    /**
     * Each call builds a fresh container and manager for the given editor, so managers and their
     * action instances are not shared between editors.
     */
    static class SymposiaFactory
        implements editrec.ActionManager.Factory
    {
        public editrec.ActionManager createActionManager(editrec editor) {
            RecordContainer container = new RecordContainer(editor);
            return new SymposiaActionManager(container);
        }
    }

    /**
     * Tab-manager variant: here the current record is the tab manager's parent record rather than
     * an editor's record.
     */
    static editrec.ActionManager createManager(ILSTabManager tabManager) {
        RecordContainer container = new RecordContainer(tabManager);
        return new SymposiaActionManager(container);
    }

    // Wraps either an editrec or an ILSTabManager.
    private static class RecordContainer
    {
        /**
         * Each constructor sets only one of these two fields; every getter tests im_editor first
         * and falls back to im_tabManager.
         */
        private editrec im_editor;
        private ILSTabManager im_tabManager;
        private RecordContainer(editrec editor) { im_editor = editor; }
        private RecordContainer(ILSTabManager tabManager) {
            im_tabManager = tabManager;
        }
        /**
         * Returns the editor itself when present, otherwise the tab manager; the actions use this
         * panel as the owner of their dialogs.
         */
        public iiipanel getEditor() {
            if (im_editor != null) {
                return im_editor;
            }
            return im_tabManager;
        }
        /**
         * For an editor this is the record being edited; for a tab manager it is the parent record
         * of the tabs.
         */
        public WorkRec getRecord() {
            if (im_editor != null) {
                return im_editor.getRecord();
            }
            return im_tabManager.getParentRecord();
        }
        public ILSPolicy getILSPolicy() {
            if (im_editor != null) {
                return im_editor.getILSModel().getPolicy();
            }
            return im_tabManager.getILSPolicy();
        }
    }

    /**
     * Routes record, panel and policy lookups through the shared container at call time, so an
     * action sees the record that is current when it runs, not when it was built.
     */
    protected static abstract class RecordAction
        extends iiiaction
    {
        private RecordContainer im_container;
        protected RecordAction(RecordContainer container, String id, String name) {
            super(id, name);
            im_container = container;
        }
        protected final iiipanel getEditor() {
            return im_container.getEditor();
        }
        protected final WorkRec getRecord() {
            return im_container.getRecord();
        }
        protected final ILSPolicy getILSPolicy() {
            return im_container.getILSPolicy();
        }
        /**
         * Called by setupActions with the current record, which may be null; returning false keeps
         * the action out of the menu.
         */
        public abstract boolean isAvailable(WorkRec rec);
        public abstract void updateEnabled();
    }

    private static class MoveCommunityAction
        extends RecordAction
    {
        /**
         * These are fields rather than locals so that closeRecords can release whichever of the
         * three were opened before an early return.
         */
        private CommunityRecord m_srcRec;
        private WorkRec m_oldParentRec;
        private WorkRec m_newParentRec;
        public MoveCommunityAction(RecordContainer container) {
            super(container, "move_community",
                  "&Move to Another Community");
        }
        /**
         * Rejects null, so the action is never offered when the container has no record.
         */
        public boolean isAvailable(WorkRec rec) {
            if (rec == null) {
                return false;
            }
            return rec.getRecordType() == RecordType.COMMUNITY;
        }
        /**
         * Disabled when the current record is a root CommunityRecord; otherwise enabled only if
         * the current user holds authorization function 1081. A record that is not a
         * CommunityRecord skips the root test and goes straight to the authorization check.
         */
        public void updateEnabled() {
            boolean enable = true;

            Record rec = getRecord();
            if (rec instanceof CommunityRecord &&
                ((CommunityRecord)rec).isRoot())
            {
                enable = false;
            }

            if (enable) {
                authfunc func = authfunc.getFunction(1081);
                enable &= user.getCurrentUser().hasAuthorization(func);
            }

            setEnabled(enable);
        }
        /**
         * Locks the community and its current parent, asks the user for a destination, validates
         * it, and moves the parent link. It then saves the old parent, the new parent and the
         * community, in that order.
         */
        public void actionPerformed(ActionEvent e) {
            // Find the record being moved, and its parent
            Record rec = getRecord();
            if (rec == null) {
                return;
            }
            // No need for validity checks, since the action will be
            // disabled if Community is the root.
            m_srcRec = (CommunityRecord)
                RecordManager.Utils.openWrite(this, rec.getRecordID());
            // The write lock is tested rather than assumed; an unlocked record is treated as in
            // use, and the action stops before any change.
            if (!m_srcRec.isLocked()) {
                showError(new String[] { "Cannot move community:",
                                         "Record is in use." });
                closeRecords();
                return;
            }
            // The old parent is found through the community's own parent reference and is locked
            // too, because its link to the community is removed below.
            RecordID parentID = m_srcRec.getParentCommunity();
            m_oldParentRec = (WorkRec)
                RecordManager.Utils.openWrite(this, parentID);
            if (!m_oldParentRec.isLocked()) {
                showError(new String[] { "Cannot move community:",
                                         "Parent community is in use." });
                closeRecords();
                return;
            }
            // Find a community to move this community under that isn't
            // equal to the parent and isn't a child of the record being
            // moved.
            ILSPolicy policy = (ILSPolicy)getILSPolicy().clone();
            policy.setPreferredParentView(RecordType.COMMUNITY,
                                          ILSModel.EDIT_VIEW);
            m_newParentRec = ShowRecord.chooseRecord(
                getEditor(), new RecordType[] { RecordType.COMMUNITY },
                milstring.getInstance().getString(
                    "Choose destination community"),
                true, policy);
            // No choice means nothing was changed, so only the two locked records need closing.
            if (m_newParentRec == null) {
                // No user selection made
                closeRecords();
                return;
            }
            // Check that the destination parent can be locked
            if (!m_newParentRec.isLocked()) {
                showError(new String[] { "Cannot move community:",
                                         "Destination community is in use." });
                closeRecords();
                return;
            }
            // Check that we haven't selected the current parent
            if (m_newParentRec.equals(m_oldParentRec)) {
                showError(new String[] { "Cannot move community:",
                                         "The current community already belongs to the selected community." });
                closeRecords();
                return;
            }
            // Check that we haven't selected the record being moved
            if (m_newParentRec.equals(m_srcRec)) {
                showError(new String[] { "Cannot move community:",
                                         "The current community and selected community are the same." });
                closeRecords();
                return;
            }
            // Check that the destination isn't a subcommunity of the record
            // being moved.
            if (SymposiaAncestry.descendsFrom(m_newParentRec, m_srcRec)) {
                showError(new String[] { "Cannot move community:",
                                         "The selected community is a subcommunity of the current community." });
                closeRecords();
                return;
            }
            // Move the parent link
            LinkUtils.removeLink(m_oldParentRec, m_srcRec);
            LinkUtils.linkRecords(m_newParentRec, m_srcRec);
            // Point the record's parent-type links at the new parent
            LinkUtils.moveLinks(m_srcRec, m_newParentRec.getRecordType(),
                                new RecordID[] { m_newParentRec.getRecordID() },
                                0);
            // Update all three records
            if (!RecordUtils.updateRecord(m_oldParentRec, getEditor())) {
                LinkUtils.linkRecords(m_oldParentRec, m_srcRec);
                LinkUtils.removeLink(m_newParentRec, m_srcRec);
                // Restore the parent-type links
                LinkUtils.moveLinks(m_srcRec, m_oldParentRec.getRecordType(),
                                    new RecordID[] {
                                        m_oldParentRec.getRecordID() },
                                    0);
                closeRecords();
                return;
            }
            if (!RecordUtils.updateRecord(m_newParentRec, getEditor())) {
                LinkUtils.linkRecords(m_oldParentRec, m_srcRec);
                LinkUtils.removeLink(m_newParentRec, m_srcRec);
                // Restore the parent-type links
                LinkUtils.moveLinks(m_srcRec, m_oldParentRec.getRecordType(),
                                    new RecordID[] {
                                        m_oldParentRec.getRecordID() },
                                    0);
                // The last changes were already stored to disk,
                // so we need to explictly restore the previous state.
                RecordUtils.updateRecord(m_oldParentRec, getEditor());
                closeRecords();
                return;
            }
            if (!RecordUtils.updateRecord(m_srcRec, getEditor())) {
                LinkUtils.linkRecords(m_oldParentRec, m_srcRec);
                LinkUtils.removeLink(m_newParentRec, m_srcRec);
                // Restore the parent-type links
                LinkUtils.moveLinks(m_srcRec, m_oldParentRec.getRecordType(),
                                    new RecordID[] {
                                        m_oldParentRec.getRecordID() },
                                    0);
                // The last changes were already stored to disk,
                // so we need to explictly restore the previous state.
                RecordUtils.updateRecord(m_newParentRec, getEditor());
                RecordUtils.updateRecord(m_oldParentRec, getEditor());
                closeRecords();
                return;
            }
            closeRecords();
        }
        /**
         * Each line passes through milstring.getString before it is added to the dialog titled
         * Cannot Move.
         */
        private void showError(String[] message) {
            milmsgbox dlg = new milmsgbox("Cannot Move");
            milstring ms = milstring.getInstance();
            for (int i = 0; i < message.length; i++) {
                dlg.addMessage(ms.getString(message[i]));
            }
            dlg.showDialog(getEditor());
        }
        /**
         * Nulls each field after closing it, so a repeated call closes nothing and the next run
         * starts with empty fields.
         */
        private void closeRecords() {
            if (m_srcRec != null) {
                m_srcRec.close();
                m_srcRec = null;
            }
            if (m_oldParentRec != null) {
                m_oldParentRec.close();
                m_oldParentRec = null;
            }
            if (m_newParentRec != null) {
                m_newParentRec.close();
                m_newParentRec = null;
            }
        }
    }

    /**
     * Adds the current collection to one more community and keeps its existing memberships.
     */
    private static class AddCollectionAction
        extends RecordAction
    {
        private final SymposiaActionManager manager;
        private AddCollectionAction(SymposiaActionManager manager,
            RecordContainer container)
        {
            super(container, "add_collection", "Add to Communit&y");
            this.manager = manager;
        }
        public boolean isAvailable(WorkRec rec) {
            if (rec == null) {
                return false;
            }
            return rec.getRecordType() == RecordType.COLLECTION;
        }
        /**
         * Enabled state depends only on authorization function 1131, not on the record.
         */
        public void updateEnabled() {
            authfunc func = authfunc.getFunction(1131);
            setEnabled(user.getCurrentUser().hasAuthorization(func));
        }
        /**
         * Only the collection is locked and saved; the chosen community is never written, only
         * closed.
         */
        public void actionPerformed(ActionEvent e) {
            // Find the record being added, and the community to add it to
            Record rec = getRecord();
            if (rec == null) {
                return;
            }
            CollectionRecord collection = (CollectionRecord)
                RecordManager.Utils.openWrite(this, rec.getRecordID());
            if (!collection.isLocked()) {
                showError(new String[] { "Cannot add to community:",
                                         "Record is in use." });
                collection.close();
                return;
            }
            ILSPolicy policy = (ILSPolicy)getILSPolicy().clone();
            policy.setPreferredParentView(RecordType.COMMUNITY,
                                          ILSModel.EDIT_VIEW);

            WorkRec community = ShowRecord.chooseRecord(
                getEditor(), new RecordType[] { RecordType.COMMUNITY },
                milstring.getInstance().getString("Choose community"),
                false, policy);
            if (community == null) {
                // No user selection made
                collection.close();
                return;
            }

            // Check if the collection already belongs to the community
            if (LinkUtils.containsLink(community, collection.getRecordID())) {
                showError(new String[] { "Cannot add to community:",
                                         "The collection already belongs to the selected community." });
                community.close();
                collection.close();
                return;
            }

            LinkUtils.linkRecords(community, collection);
            // If the collection cannot be saved, the link is removed again so the in-memory
            // records do not keep a membership that was never stored.
            if (!RecordUtils.updateRecord(collection, getEditor())) {
                LinkUtils.removeLink(community, collection);
                community.close();
                collection.close();
                return;
            }

            community.close();
            collection.close();
        }
        private void showError(String[] message) {
            milmsgbox dlg = new milmsgbox("Cannot Add");
            milstring ms = milstring.getInstance();
            for (int i = 0; i < message.length; i++) {
                dlg.addMessage(ms.getString(message[i]));
            }
            dlg.showDialog(getEditor());
        }
    }

    private static class RemoveCollectionAction
        extends RecordAction
    {
        private final SymposiaActionManager manager;
        private RemoveCollectionAction(SymposiaActionManager manager,
            RecordContainer container)
        {
            super(container, "remove_collection",
                  "Re&move from Community");
            this.manager = manager;
        }
        public boolean isAvailable(WorkRec rec) {
            if (rec == null) {
                return false;
            }
            return rec.getRecordType() == RecordType.COLLECTION;
        }
        /**
         * Enabled only when the collection belongs to two or more communities and the user holds
         * authorization function 1132. For example, a collection in one community has a count of
         * 1, so the action stays disabled.
         */
        public void updateEnabled() {
            boolean enable = false;

            WorkRec rec = getRecord();
            if (rec != null) {
                // Enable if the record belongs to more than one community
                enable = LinkUtils.getLinkCount(rec, RecordType.COMMUNITY) > 1;
            }

            if (enable) {
                // Enable if user has permission
                authfunc func = authfunc.getFunction(1132);
                enable = user.getCurrentUser().hasAuthorization(func);
            }

            setEnabled(enable);
        }
        /**
         * The communities are opened read-only because only the collection is saved. The user
         * picks which memberships to drop, and if the save fails the dropped links are added back
         * before everything is closed.
         */
        public void actionPerformed(ActionEvent e) {
            Record rec = getRecord();
            if (rec == null) {
                return;
            }
            // Get the collection record
            CollectionRecord collection = (CollectionRecord)
                RecordManager.Utils.openWrite(this, rec.getRecordID());
            if (!collection.isLocked()) {
                showError(new String[] { "Cannot remove collection:",
                                         "Record is in use." });
                collection.close();
                return;
            }
            // Find the parent communities
            RecordLink[] links =
                LinkUtils.getLinksOfType(collection, RecordType.COMMUNITY);
            // Open them all for reading
            CommunityRecord[] communities = new CommunityRecord[links.length];
            for (int i = 0; i < links.length; i++) {
                communities[i] = (CommunityRecord)
                    RecordManager.Utils.openRead(this, links[i].getRecordID());
            }
            // Show a selection dialog
            boolean[] selected = new boolean[communities.length];
            if (!selectCommunities(communities, selected)) {
                // No records should have been modified at this point
                for (int i = 0; i < communities.length; i++) {
                    communities[i].close();
                }
                collection.close();
                return;
            }
            // Unlink the collection
            for (int i = 0; i < communities.length; i++) {
                if (selected[i]) {
                    LinkUtils.removeLink(communities[i], collection);
                }
            }
            // Save the changes
            if (!RecordUtils.updateRecord(collection, getEditor())) {
                for (int i = 0; i < communities.length; i++) {
                    if (selected[i]) {
                        // Relink, however we don't need to restore the
                        // community, because the save didn't affect that
                        LinkUtils.linkRecords(communities[i], collection);
                    }
                    communities[i].close();
                }
                collection.close();
                return;
            }
            // Close the communities
            for (int i = 0; i < communities.length; i++) {
                communities[i].close();
            }
            collection.close();
        }
        /**
         * On Remove, fills selected from the checkboxes and returns true; on Cancel, clears every
         * entry and returns false. If every box is ticked, it shows an error and opens the dialog
         * again, because the collection must keep at least one community. If no box is ticked, it
         * returns true and nothing is unlinked.
         */
        private boolean selectCommunities(CommunityRecord[] communities,
                                          boolean[] selected)
        {
            JPanel panel = new JPanel(new stacklayout(3));
            JCheckBox[] boxes = new JCheckBox[communities.length];
            for (int i = 0; i < communities.length; i++) {
                String label = communities[i].getCommunityTitle();
                // Falls back to the record ID's name when the title is null or only whitespace, so
                // each checkbox gets a label.
                if (label == null || label.trim().length() == 0) {
                    label = communities[i].getRecordID().getName();
                }
                boxes[i] = new JCheckBox(label);
                boxes[i].setSelected(selected[i]);
                panel.add(boxes[i]);
            }
            milstring ms = milstring.getInstance();
            milmsgbox dlg = new milmsgbox("Remove Collection", milmsgbox.PLAIN_DIALOG);
            dlg.addMessage(ms.getString("Select communities:"));
            dlg.addObjElement(panel);
            dlg.addOptButton("&Remove");
            dlg.addOptButton("&Cancel");
            Integer response = (Integer)dlg.showDialog(getEditor());
            // Option buttons are numbered in the order added: 0 is Remove and 1 is Cancel.
            if (response.intValue() == 1) {
                // Cancelled
                for (int i = 0; i < selected.length; i++) {
                    selected[i] = false;
                }
                return false;
            }
            // Check that at least one was deselected
            boolean allSelected = true;
            for (int i = 0; i < boxes.length; i++) {
                selected[i] = boxes[i].isSelected();
                if (!selected[i]) {
                    allSelected = false;
                }
            }
            if (allSelected) {
                dlg = new milmsgbox("Error");
                dlg.addMessage(ms.getString(
                    "The collection must belong to at least one community."));
                dlg.showDialog(getEditor());
                // Select from scratch to give the user a reminder
                return selectCommunities(communities, selected);
            }
            return true;
        }
        private void showError(String[] message) {
            milmsgbox dlg = new milmsgbox("Cannot Remove");
            milstring ms = milstring.getInstance();
            for (int i = 0; i < message.length; i++) {
                dlg.addMessage(ms.getString(message[i]));
            }
            dlg.showDialog(getEditor());
        }
    }

    private static class EditSubjectsAction
        extends RecordAction
    {
        private final SymposiaActionManager manager;
        private EditSubjectsAction(SymposiaActionManager manager,
            RecordContainer container)
        {
            super(container, "edit_subjects", "Edit Sub&jects");
            this.manager = manager;
        }
        /**
         * Offered only for collections, and only while the vocabulary reports itself available.
         */
        public boolean isAvailable(WorkRec rec) {
            if (rec == null) {
                return false;
            }
            if (rec.getRecordType() != RecordType.COLLECTION) {
                return false;
            }
            return Vocabulary.getInstance().isAvailable();
        }
        /**
         * Enabled once the record exists in storage, so a collection that has never been saved
         * cannot have its subjects edited.
         */
        public void updateEnabled() {
            boolean enable = false;

            WorkRec rec = getRecord();
            if (rec != null) {
                enable = RecordUtils.recordExists(rec);
            }

            setEnabled(enable);
        }
        /**
         * Opens the shared vocabulary, shows a subject editor for this collection's ID, and closes
         * the vocabulary afterwards.
         */
        public void actionPerformed(ActionEvent e) {
            Record rec = getRecord();
            if (rec == null) {
                return;
            }
            Vocabulary vocabulary = Vocabulary.getInstance();
            try {
                // Alert if opening the vocabulary failed
                vocabulary.open();
            }
            catch (Vocabulary.Exception exc) {
                milmsgbox dlg = new milmsgbox("Vocabulary Error");
                dlg.addMessage("Cannot edit subjects:");
                dlg.addMessage(exc.getMessage());
                dlg.showDialog(getEditor());
             }
            // The isOpen test, not the catch block, decides whether to go on, so an open failure
            // ends the action after its message is shown.
            if (!vocabulary.isOpen()) {
                return;
            }

            VocabCollectionEditor vocabEditor =
                new VocabCollectionEditor(vocabulary, rec.getRecordID());
            // The editor panel is started before it is wrapped in the dialog. Its actions are
            // attached before the dialog is shown and detached after setVisible returns, if a
            // manager is still registered for it.
            vocabEditor.startPanel();
            iiidialog dlg = iiidialog.createDialog(
                vocabEditor, getEditor(), "Edit Subjects", true);
            vocabEditor.setupActions(iiiactionmanager.getManager(vocabEditor));
            dlg.pack();
            dlg.setVisible(true);
            if (iiiactionmanager.hasManager(vocabEditor)) {
                vocabEditor.removeActions(iiiactionmanager.getManager(
                    vocabEditor));
            }

            try {
                vocabulary.close();
            }
            catch (Vocabulary.Exception exc) {
                // A close failure is only printed to standard output; the subject edits are not
                // undone.
                System.out.println("Error closing vocabulary:" + exc);
            }
        }
    }

    /**
     * m_container must be set before createActions runs, because each action is built with it.
     */
    private SymposiaActionManager(RecordContainer container) {
        m_container = container;
        m_actions = createActions();
    }

    private List createActions() {
        ArrayList actions = new ArrayList();
        actions.add(new MoveCommunityAction(getContainer()));
        actions.add(new AddCollectionAction(this, getContainer()));
        actions.add(new RemoveCollectionAction(this, getContainer()));
        actions.add(new EditSubjectsAction(this, getContainer()));
        return actions;
    }

    private RecordContainer getContainer() { return m_container; }

    /**
     * Returns null when there is no container; every action's isAvailable then rejects the record.
     */
    private WorkRec getRecord() {
        if (getContainer() != null) {
            return getContainer().getRecord();
        }
        return null;
    }

    /**
     * Availability is judged against the record that is current at setup time, and each accepted
     * action goes under the Edit menu.
     */
    public void setupActions(iiiactionmanager actionMgr) {
        WorkRec rec = getRecord();
        Iterator i = m_actions.iterator();
        while (i.hasNext()) {
            RecordAction action = (RecordAction)i.next();
            if (action.isAvailable(rec)) {
                actionMgr.add("&Edit", action, false);
            }
        }
    }

    /**
     * Removes all four actions, including any that setupActions left out because isAvailable
     * rejected them.
     */
    public void removeActions(iiiactionmanager actionMgr) {
        Iterator i = m_actions.iterator();
        while (i.hasNext()) {
            actionMgr.remove((NamedAction)i.next());
        }
    }

    /**
     * Disabling is unconditional, while enabling defers to each action's own checks, so
     * enableActions(true) may still leave some actions disabled.
     */
    public void enableActions(boolean enable) {
        Iterator i = m_actions.iterator();
        while (i.hasNext()) {
            RecordAction action = (RecordAction)i.next();
            if (enable) {
                action.updateEnabled();
            }
            else {
                action.setEnabled(false);
            }
        }
    }
}
