/*
 * Menu action on an item record that removes the item's link to its volume record and deletes the
 * item's variable fields tagged 'v'. The volume ID comes from ItemRecord.getVolumeID, and the
 * action is enabled only when that ID is non-null. After the item is saved successfully, the
 * editor refreshes its actions, its transfer and link actions, and its additional links panel.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;

import java.awt.event.ActionEvent;

/**
 * The action used to unlink an item from its volume record.
 */
public class UnlinkItemFromVolumeAction extends editrec.RecordAction {

    public UnlinkItemFromVolumeAction(editrec editor) {
        super(editor, "unlink_item_from_volume", "&Unlink from Volume Record");
    }

    public boolean isAvailable(WorkRec rec) {
        // Volume support is checked first; without it the action is unavailable for any record.
        if (!VolumeRecord.isAvailable())
            return false;
        if (rec == null) {
            return false;
        }
        rec.getRecordID();
        return (rec.getRecordType() == RecordType.ITEM);
    }

    public void updateEnabled() {
        setEnabled(getVolumeID() != null);
    }

    /**
     * @see AbstractAction#actionPerformed
     */
    public void actionPerformed(ActionEvent e) {
        WorkRec irec = getRecord();
        if (irec == null) {
            return;
        }
        RecordID volID = getVolumeID();
        if (volID == null) {
            return;
        }

        WorkRec vrec = WorkRec.getRecord(this, volID, RecordOp.READ);
        vrec.suspendChanges();

        LinkUtils.removeLink(vrec, irec);
        // The 'v' fields are removed together with the link, so both changes go out in the same
        // item update.
        FieldUtils.removeFields(irec, FieldSelector.getVarFields('v'));

        vrec.resumeChanges();
        if (RecordUtils.updateRecord(irec, getEditor())) {
            getEditor().enableActions(true);
            // add transfer action based on new volume
            getEditor().addTransferAndLinkActions(iiiactionmanager.getManager(getEditor()));
            // update additional links panel
            getEditor().updateAdditionalLinkPanel();
        }
        // The volume record is closed after the save attempt, whatever its outcome.
        vrec.close();
    }

    private RecordID getVolumeID() {
        WorkRec irec = getRecord();
        // Records that are not ItemRecord instances yield null, which disables the action.
        if (irec instanceof ItemRecord) {
            return ((ItemRecord) irec).getVolumeID();
        }
        return null;
    }
}
