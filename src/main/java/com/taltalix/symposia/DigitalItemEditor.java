package com.taltalix.symposia;

import com.taltalix.ILSModel;
import com.taltalix.ILSPolicy;
import com.taltalix.NamedAction;
import com.taltalix.NewRecordModel;
import com.taltalix.SelectableLabel;
import com.taltalix.ShowRecord;
import com.taltalix.security.authfunc;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiisplitpane;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.MetaDataPanel;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.pwrec;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The main editor panel for digital items.
 *
 * <p>This implements an XML editor panel for editing
 * the <code>DigitalItemRecord</code>'s metadata.<p>
 *
 * Besides the splitpane, this editor creates a special label at the
 * top (returned from <code>getControlPanel</code>).  On this
 * <code>SelectableLabel</code> is displayed just the title of the
 * <code>DigitalItemRecord</code>.<p>
 *
 * This class also implements actions for deleting a digital item,
 * copying it, and moving it from one collection to another.
 **/
class DigitalItemEditor extends MetaDataPanel {
   //-- Properties
   /** The header panel for the editor. **/
   private JPanel m_headerPanel;

   /** The label component in the header panel. **/
   private SelectableLabel m_headerLbl;

   //-- Actions
   /** An action for deleting the item. **/
   private DeleteItemAction m_deleteItemActn;

   /** An action for moving the item to another collection. **/
   private MoveItemAction m_moveItemActn;

   /** An action to copy the item to another collection. **/
   private CopyItemAction m_copyItemActn;

    //-- Access
    /** Returns the record associated with this editor. **/
    public DigitalItemRecord getItemRecord() {
	// The cast relies on setRecord, which accepts only a DigitalItemRecord or null and throws on
	// any other type.
	return (DigitalItemRecord)getRecord();
    } // getItemRecord

    /** see MetaDataPanel.startCreation. **/
    void startCreation() {
	DigitalItemRecord item = getItemRecord();
	// Metadata is created only when there is no item or the item has none, so an item with
	// existing metadata keeps it.
	if(item == null || MetaData.getMetaDataCount(item) == 0) {
	    createMetaData();
	}
    } // startCreation

    //-- Operations
    /** Overrides to return the permission required to modify the item. **/
    protected authfunc createModifyPermission() {
	return authfunc.getFunction(1178);
    } // createModifyPermission

    /** Overrides to return a "header panel" with a label in it. **/
    protected JPanel getControlPanel() {
	// Built once, on first call. Until then m_headerLbl is null, and setRecord skips setting the
	// header text.
	if(m_headerPanel == null) {
	    m_headerLbl = new SelectableLabel();
	    m_headerPanel = new JPanel(new BorderLayout());
	    // BEFORE_LINE_BEGINS puts the label at the leading edge of the panel.
	    m_headerPanel.add(m_headerLbl, BorderLayout.BEFORE_LINE_BEGINS);
	}
	return m_headerPanel;
    } // getControlPanel

    /**
     * Overrides to return a specialized brief display that does not
     * show a title.
     **/
    protected BriefDisplay getBriefDisplay() {
	// The title is hidden here because the header label already shows it.
	BriefDisplay display = super.getBriefDisplay();
	display.getDisplayRec().setShowTitle(false);
	return display;
    } // getBriefDisplay

    // Overrides to create a subclassed instance of iiisplitpane.
    protected iiisplitpane createSplitPane(Component left, Component right) {
        iiisplitpane splitPane = new iiisplitpane(
            JSplitPane.HORIZONTAL_SPLIT, true, left, right) {
	    public void setBounds(int x, int y, int w, int h) {
		// Center the divider the first time the pane gets a width.
		boolean adjust = w > 0 && getBounds().width == 0;
		// adjust must be computed before this call. Afterwards getBounds().width already equals w,
		// so the first-width test would never pass.
		super.setBounds(x, y, w, h);
		if(adjust) {
		    // This runs only when the width goes from zero to positive. Later resizes leave the
		    // divider where it is.
		    setDividerLocation(0.5);
		    revalidate();
		}
	    } // setBounds
        }; // iiisplitpane
        splitPane.setDividerSize(5);
        // A weight of 0.5 splits extra space evenly; widening the pane by 200 pixels adds 100 to
        // each side.
        splitPane.setResizeWeight(0.5);
        return splitPane;
    } // createSplitPane

    protected TransformType[] getTransformTypes() {
        // Leave out the EDITOR transform for digital items.
        TransformType[] types = super.getTransformTypes();
        // Keeps the superclass order of the transform types, dropping only EDITOR. If EDITOR is
        // absent, the result has the same contents.
        Vector v = new Vector(types.length);
        for(int i = 0; i < types.length; i++) {
            if(types[i] != TransformType.EDITOR) {
                v.add(types[i]);
            }
        }
        // The array is sized to the number of kept types.
        types = new TransformType[v.size()];
        v.copyInto(types);
        return types;
    } // getTransformTypes

    /** Overrides to set a better action name. **/
    protected NamedAction createSaveAction() {
	NamedAction actn = super.createSaveAction();
	// Uses the same '&' convention as the menu names in setupActions.
	actn.putValue("Name", "&Save");
	return actn;
    } // createSaveAction

    public void setRecord(WorkRec.Parent rec, boolean edit) {
	// Null is accepted. Any other type is rejected before the superclass state changes.
	if(rec != null && !(rec instanceof DigitalItemRecord)) {
	    throw new IllegalArgumentException(rec + " is not a digital item!");
	}
	super.setRecord(rec, edit);
	if(m_headerLbl != null) {
	    // A null record shows a single space, so the previous title never stays on the label.
	    m_headerLbl.setText((rec != null) ? " " + rec.getTitle() : " ");
	}

        // Read back after super.setRecord, so the ID belongs to the new record.
        DigitalItemRecord item = getItemRecord();
        RecordID itemID = (item != null) ? item.getRecordID() : null;
        // Store the item's record ID as a custom property of the XMLEditorModel
        XMLEditorModel model = getModel();
        // A null ID is stored when the record is cleared, overwriting the previous item's ID.
        if(model != null) { model.putProperty("recordID", itemID); }

	// An edit open without a lock only beeps here; editing is not blocked.
	if(edit && item != null && !item.isLocked()) {
	    // Not locked, so must be in use.
	    Toolkit.getDefaultToolkit().beep();
	}
	// Enablement depends on the current record, so each action created so far is refreshed.
	// Actions created later compute their enablement in their getters.
	if(m_deleteItemActn != null) {
	    m_deleteItemActn.updateEnabled();
	}
	if(m_moveItemActn != null) {
	    m_moveItemActn.updateEnabled();
	}
        if(m_copyItemActn != null) {
            m_copyItemActn.updateEnabled();
        }
	updateStatusBar();

        // Select the first node under the root.
        selectInitialNode();
    } // setRecord

    protected void updateRecord(WorkRec.Parent rec) {
	// New records go out as a record event instead of through super.updateRecord. The actions are
	// not refreshed in this branch.
	if(RecordUtils.isNewRecord(rec)) {
	    // Try to create the record.
	    fireRecordEvent(new recordevent(this, 7, rec));
	} else {
	    super.updateRecord(rec);
	    if(m_deleteItemActn != null) {
		m_deleteItemActn.updateEnabled();
	    }
	    if(m_moveItemActn != null) {
		m_moveItemActn.updateEnabled();
	    }
            if(m_copyItemActn != null) {
                m_copyItemActn.updateEnabled();
            }
	}
    } // updateRecord

    public boolean quit() {
	WorkRec rec = getRecord();
	// The ID is captured before super.quit, so the event carries the ID of the record being
	// closed.
	RecordID recID = (rec != null) ? rec.getRecordID() : null;
	// A refused quit fires no event.
	if(!super.quit()) { return false; }
	// The event fires only for a record that was never saved.
	if(recID != null && recID.isNew()) {
	    fireRecordEvent(new recordevent(this, 4, recID));
	}
	return true;
    } // quit

    public boolean updateStatusBar(boolean bForce, boolean bClear) {
	// When the superclass returns false, the method stops here and leaves the results tray as it
	// was.
	if(!super.updateStatusBar(bForce, bClear)) {
	    return false;
	}
	// The status stays empty when there is no item or the opcode is neither READ nor WRITE, which
	// clears the tray.
	String sStatus = "";
	DigitalItemRecord item = getItemRecord();
	if(item != null) {
	    milstring ms = milstring.getInstance();
	    // Compute status here.
	    RecordOp op = item.getOpcode();
	    if(op == RecordOp.READ) {
		sStatus = ms.getString("View-Only Mode");
	    } else if(op == RecordOp.WRITE) {
		RecordStatus.Type status = item.getStatusType();
		// In write mode, any status other than OK_BUSIED is still reported as view-only, with the
		// status name in brackets.
		if(status == RecordStatus.OK_BUSIED) {
		    sStatus = ms.getString("Edit Mode");
		} else {
		    String s = ms.getString(status.getPresentationName());
		    sStatus = ms.format("View-Only Mode (%1)", new Object[] { s });
		}
	    }
	}
	statusbar.getStatusBar(this).setResultsTray(sStatus);
	return true;
    } // updateStatusBar

   //-- iiiactionable
   /** Overrides to customize the actions. **/
   public void setupActions(iiiactionmanager actionMgr) {
       // The custom actions are added after the inherited ones.
       super.setupActions(actionMgr);
       NamedAction actn;
       // File menu
       if((actn = getDeleteItemAction()) != null) {
           actionMgr.add("&File", actn, false);
       }

	// Edit menu
	if((actn = getMoveItemAction()) != null) {
	    actionMgr.add("&Edit", actn, false);
	}
        if((actn = getCopyItemAction()) != null) {
            actionMgr.add("&Edit", actn, false);
        }
   } // setupActions

   // Overrides to remove custom actions.
   public void removeActions(iiiactionmanager actionMgr) {
       super.removeActions(actionMgr);
       // Only actions that were actually created are removed.
       if(m_deleteItemActn != null) {
	   actionMgr.remove(m_deleteItemActn);
       }
       if(m_moveItemActn != null) {
	   actionMgr.remove(m_moveItemActn);
       }
       if(m_copyItemActn != null) {
           actionMgr.remove(m_copyItemActn);
       }
   } // removeActions

   //-- (private) Move Item
   private NamedAction getMoveItemAction() {
       // Created lazily, with enablement computed at once so the menu item is correct before the
       // next setRecord.
       if(m_moveItemActn == null) {
	   m_moveItemActn = new MoveItemAction(this);
	   m_moveItemActn.updateEnabled();
       }
       return m_moveItemActn;
   } // getMoveItemAction

   // Helper action for moving an item.
   private static class MoveItemAction extends iiiaction {
       private DigitalItemEditor m_editor;
       // States for executing the action.
       private DigitalItemRecord m_srcRec;
       /**
        * These hold records open across one actionPerformed call. closeRecords closes and nulls
        * all three on every exit path.
        */
       private WorkRec m_oldParentRec;
       private WorkRec m_newParentRec;
       public MoveItemAction(DigitalItemEditor editor) {
           super("move_digitem", "&Move to Another Collection");
           m_editor = editor;
       } // MoveItemAction

       protected final DigitalItemEditor getEditor() { return m_editor; }
       protected final WorkRec getRecord() { return getEditor().getRecord(); }

       public boolean isAvailable(WorkRec rec) {
           if(rec == null) return false;
           return (rec.getRecordType() == RecordType.DIGITEM);
       } // isAvailable

       public void updateEnabled() {
           // Can't use isAvailable because we also need to check user auth
           // as well as record existence.
           WorkRec rec = getRecord();
           // Disabled when there is no record or the record is unsaved; otherwise the user's
           // authorization decides.
           if(rec != null && RecordUtils.recordExists(rec)) {
               authfunc func = authfunc.getFunction(1180);
               user usr = user.getCurrentUser();
               setEnabled(usr.hasAuthorization(func));
           } else {
               setEnabled(false);
           }
       } // updateEnabled

       public void actionPerformed(ActionEvent e) {
           Record rec = getRecord();
           if(rec == null) { return; }
           // The record is opened for write by ID rather than through the editor's instance, and a
           // lock is required.
           m_srcRec = (DigitalItemRecord)RecordManager.Utils.openWrite(this, rec.getRecordID());
           // An unlocked write open is treated as in use, and nothing is changed.
           if(!m_srcRec.isLocked()) {
               showError(new String[] {"Cannot move item:", "Record is in use."});
               closeRecords();
               return;
           }

           // We need the old parent record so we can undo the operation
           // on update failure.
           RecordID parentID = m_srcRec.getParentCollection();
           // The old parent is needed both to reject a move into the same collection and to relink
           // the item if the update fails.
           m_oldParentRec = (WorkRec)RecordManager.Utils.openRead(this, parentID);

           // Show dialog for choosing a collection.
           ILSPolicy policy = ILSPolicy.getDefaultPolicy();
           // This setting stays on the default policy after the action returns.
           policy.setPreferredParentView(RecordType.COLLECTION, ILSModel.EDIT_VIEW);
           m_newParentRec = ShowRecord.chooseRecord(getEditor(),
               new RecordType[] { RecordType.COLLECTION },
               milstring.getInstance().getString("Choose destination collection"),
               false, policy);
           // A null choice means the user cancelled.
           if(m_newParentRec == null) {
               // Cancelled
               closeRecords();
               return;
           } else if(m_newParentRec.equals(m_oldParentRec)) {
               showError(new String[] {
                   "Cannot move item:",
                   "The current item already belongs to the selected collection."
               });
               closeRecords();
               return;
           } else {
               // Remove then add link.
               LinkUtils.removeLink(m_oldParentRec, m_srcRec);
               // The old link is removed before the new one is added. On update failure the steps
               // are reversed, so the item ends up linked only to its old parent.
               LinkUtils.linkRecords(m_newParentRec, m_srcRec);
               if(!RecordUtils.updateRecord(m_srcRec, getEditor())) {
                   // Update failed.  Have to undo the change.
                   LinkUtils.linkRecords(m_oldParentRec, m_srcRec);
                   LinkUtils.removeLink(m_newParentRec, m_srcRec);
               }
           }
           // Reached after both success and failure of the update, so the records are always
           // closed.
           closeRecords();
       } // actionPerformed

       // Helper method to display an error dialog.
       private void showError(String[] message) {
           // Each message line is localized separately.
           milmsgbox dlg = new milmsgbox("Cannot Move");
           milstring ms = milstring.getInstance();
           for(int i = 0; i < message.length; i++) {
               dlg.addMessage(ms.getString(message[i]));
           }
           dlg.showDialog(getEditor());
       } // showError

       /**
        * Null-safe. Resetting the fields to null lets the next invocation start clean.
        */
       private void closeRecords() {
           if(m_srcRec != null) {
               m_srcRec.close();
               m_srcRec = null;
           }
           if(m_oldParentRec != null) {
               m_oldParentRec.close();
               m_oldParentRec = null;
           }
           if(m_newParentRec != null) {
               m_newParentRec.close();
               m_newParentRec = null;
           }
       } // closeRecords
   } // MoveItemAction

   //-- (private) Copy Item
   private NamedAction getCopyItemAction() {
       if(m_copyItemActn == null) {
           m_copyItemActn = new CopyItemAction(this);
           m_copyItemActn.updateEnabled();
       }
       return m_copyItemActn;
   } // getCopyItemAction

   private static class CopyItemAction extends iiiaction {
       private DigitalItemEditor m_editor;
       public CopyItemAction(DigitalItemEditor editor) {
           super("copy_digitem", "Co&py Item");
           m_editor = editor;
       } // CopyItemAction
       /** Editor field accessor. **/
       protected final DigitalItemEditor getEditor() { return m_editor; }
       /** Convenience method for accessing the editor's record. **/
       protected final WorkRec getRecord() { return getEditor().getRecord(); }
       public boolean isAvailable(WorkRec rec) {
           if(rec == null) return false;
           return (rec.getRecordType() == RecordType.DIGITEM);
       } // isAvailable
       public void updateEnabled() {
           // Can't use isAvailable because we also need to check user auth
           // as well as record existence.
           WorkRec rec = getRecord();
           if(rec != null && RecordUtils.recordExists(rec)) {
               authfunc func = authfunc.getFunction(1176);
               user usr = user.getCurrentUser();
               setEnabled(usr.hasAuthorization(func));
           } else {
               setEnabled(false);
           }
       } // updateEnabled
       public void actionPerformed(ActionEvent e) {
           Record rec = getRecord();
           // The instanceof test also rejects a null record.
           if(!(rec instanceof DigitalItemRecord)) { return; }
           DigitalItemRecord srcItem = (DigitalItemRecord)rec;

           // Get source item's parent collection.
           RecordID parentID = srcItem.getParentCollection();
           // The source item's parent collection becomes the parent of the copy.
           WorkRec.Parent parentRec = (WorkRec.Parent)RecordManager.Utils.openRead(this, parentID);
           ILSModel model = new ILSModel();
           model.setParentRecord(parentRec);

           NewRecordModel newModel = new NewRecordModel(RecordType.DIGITEM, model);

           // The copy gets its own copy of the metadata. If copying fails, the user is told and
           // no item is created.
           MetaData metadata = MetaData.getMetaData(srcItem);
           if(metadata != null) {
               try {
                   MetaData metadata2 = MetaData.copyMetaData(metadata);
                   newModel.setProperty("metadata", metadata2);
               } catch(Exception exc) {
                   System.out.println("Caught " + exc);
                   exc.printStackTrace(System.out);
                   milstring ms = milstring.getInstance();
                   milmsgbox dlg = new milmsgbox("Cannot Copy");
                   dlg.addMessage(ms.getString("Cannot copy item:"));
                   dlg.addMessage(ms.getString("The item's metadata could not be copied."));
                   dlg.showDialog(getEditor());
                   parentRec.close();
                   return;
               }
           }

           SymposiaAddRecord addRecord = new SymposiaAddRecord(
               parentRec.getRecordType(), srcItem.getRecordType());
           // createRecord may return null, in which case no frame is shown.
           WorkRec newItem = addRecord.createRecord(parentRec, newModel, getEditor());

           // The parent is closed before the new item is displayed.
           parentRec.close();

            if(newItem != null) {
                // display the newly created item
                ShowRecord sr = new ShowRecord();
                sr.showFrame(getEditor(), newItem,
                    milstring.getInstance().getString("Copied Item"), false);
            }
       } // actionPerformed
   } // CopyItemAction

   //-- (private) Delete Item
   private NamedAction getDeleteItemAction() {
       if(m_deleteItemActn == null) {
	   m_deleteItemActn = DeleteItemAction.createAction(this);
	   m_deleteItemActn.updateEnabled();
       }
       return m_deleteItemActn;
   } // getDeleteItemAction

   // Helper action for deleting the item.
   private static class DeleteItemAction extends iiiaction {
       private DigitalItemEditor m_editor;
       private DeleteItemAction(String name, DigitalItemEditor editor) {
           super("DeleteRecord", name);
           m_editor = editor;
       } // DeleteItemAction
       static DeleteItemAction createAction(DigitalItemEditor editor) {
           // %0 is replaced with the digital item type's title display.
           String name = milstring.getInstance().format("&Delete %0 Record",
               new Object[] { RecordType.DIGITEM.getTitleDisplay() });
           return new DeleteItemAction(name, editor);
       } // createAction
       private DigitalItemEditor getEditor() { return m_editor; }
       private DigitalItemRecord getItem() { return getEditor().getItemRecord(); }
       public void updateEnabled() {
           Record rec = getItem();
           // Disabled when there is no record, the record is unsaved, or the user may not delete
           // this record type.
           setEnabled(rec != null && !rec.getRecordID().isNew() && pwrec.canDeleteRectype(rec.getRecordType()));
       }
       public void actionPerformed(ActionEvent e) {
           DigitalItemRecord rec = getItem();
           if(rec == null) { return; }
           // Permission is checked again at run time, so the action does not rely on enablement
           // alone.
           if(!pwrec.canDeleteRectype(rec.getRecordType())) { return; }
           if(!askDelete(rec)) { return; }

           // Get parent collection.
           CollectionRecord collection = null;
           RecordID collID = rec.getParentCollection();
           // A record number of 0 or less is treated as no parent collection. The delete still
           // proceeds, just without unlinking.
           if(collID.getRecordNumber() > 0) {
               collection = (CollectionRecord)RecordManager.Utils.openRead(this, collID);
           }

           milstring ms = milstring.getInstance();
           {
               // Open for write.
               DigitalItemRecord item = (DigitalItemRecord)RecordManager.Utils.openWrite(this, rec.getRecordID());
               boolean deleted = false;
               // Deletion requires the write lock.
               if(!item.isLocked()) {
                   milmsgbox dlg = new milmsgbox("Cannot Delete");
                   dlg.addMessage(ms.getString("Cannot delete item:"));
                   dlg.addMessage(ms.getString("Record could not be locked."));
                   dlg.showDialog(getEditor());
               } else {
                   List errmsg = new ArrayList();
                   // canDelete fills errmsg with reasons. These are shown as given, without a
                   // getString lookup.
                   if(!item.canDelete(errmsg)) {
                       milmsgbox dlg = new milmsgbox("Cannot Delete");
                       dlg.addMessage(ms.getString("Cannot delete item:"));
                       Iterator i = errmsg.iterator();
                       while(i.hasNext()) {
                           dlg.addMessage((String)i.next());
                       }
                       dlg.showDialog(getEditor());
                   } else {
                       // The link is removed only after a successful delete. A failed delete
                       // leaves it in place.
                       if(RecordUtils.deleteRecord(item, getEditor())) {
                           // Unlink from parent collection.
                           if(collection != null) {
                               LinkUtils.removeLink(collection, item);
                           }
                           deleted = true;
                       }
                   }
               }
               // The item and the collection are closed on every branch, before the event fires.
               item.close();
               // Close parent collection.
               if(collection != null) { collection.close(); }
               if(deleted) {
                   // The event carries the editor's record, not the write copy that was just
                   // closed.
                   getEditor().fireRecordEvent(new recordevent(this, 11, rec));
               }
           }
       } // actionPerformed

       // Asks user if they want to delete the record.  Returns true
       // if the answer was "yes".
       private boolean askDelete(Record rec) {
           milmsgbox dlg = new milmsgbox("Delete record", milmsgbox.YESORNO_DIALOG);
           dlg.addMessage(milstring.getInstance().format(
               "Delete %0 record %1?",
               new Object[] {rec.getRecordType().getDisplay(), rec.getRecordID().getName()}
           ));
           Integer response = (Integer)dlg.showDialog(getEditor());
           // Only a response of 0 counts as "yes"; any other answer cancels.
           return (response.intValue() == 0);
       } // askDelete
   } // DeleteItemAction
} // DigitalItemEditor
