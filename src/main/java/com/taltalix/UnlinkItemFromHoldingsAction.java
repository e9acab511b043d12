/*
 * Menu action on an item record that removes the link between the item and one holdings (checkin)
 * record. getHoldingID chooses that record. When the item has exactly one holdings link and one
 * bib link, it takes that link. Otherwise it looks for a holdings link that the item shares with
 * the parent bib record of the editor's ILS model. updateEnabled enables the action only when such
 * a record is found. actionPerformed repeats the lookup, edits the holdings record with change
 * notification suspended, then saves the item.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * The action used to unlink an item from its holdings record.
 */
public class UnlinkItemFromHoldingsAction extends editrec.RecordAction {

    public UnlinkItemFromHoldingsAction(editrec editor) {
        super(editor, "unlink_item_from_holding", "&Unlink Item From Holdings Record");
    }

    public boolean isAvailable(WorkRec rec) {
        // Monographic holdings support is checked first, so without it the action is unavailable
        // for any record.
        if (!CheckinRecord.supportsMonoHoldings())
            return false;
        if (rec == null) {
            return false;
        }
        rec.getRecordID();
        return (rec.getRecordType() == RecordType.ITEM);
    }

    public void updateEnabled() {
        setEnabled(getHoldingID() != null);
    }

    /**
     * @see AbstractAction#actionPerformed
     */
    public void actionPerformed(ActionEvent e) {
        WorkRec irec = getRecord();
        if (irec == null) {
            return;
        }
        RecordID holdID = getHoldingID();
        if (holdID == null) {
            return;
        }

        // The holdings record is opened here and closed at the end, whether or not the item update
        // succeeds.
        WorkRec hrec = WorkRec.getRecord(this, holdID, RecordOp.READ);
        hrec.suspendChanges();

        LinkUtils.removeLink(hrec, irec);

        hrec.resumeChanges();
        // Editor actions are re-enabled only when the item update reports success.
        if (RecordUtils.updateRecord(irec, getEditor()))
            getEditor().enableActions(true);
        hrec.close();
    }

    private RecordID getHoldingID() {
        WorkRec irec = getRecord();
        if (irec == null || irec.getRecordType() != RecordType.ITEM)
            return null;

        RecordLink[] holdingLinks = LinkUtils.getLinksOfType(irec, RecordType.CHECKIN);
        if (holdingLinks.length == 0) // No holdings links
            return null;
        // Get the bib link count
        int bibCnt = LinkUtils.getLinkCount(irec, RecordType.BIB);

        // For example, one holdings link with one bib link returns that holdings ID at once. One
        // holdings link with two bib links falls through to the parent-record lookup.
        if (holdingLinks.length == 1 && bibCnt == 1) { // Simple case: One holding link and a single bib link...
            RecordLink link = holdingLinks[0];
            return link.getRecordID();
        }

        // Otherwise we are in a multiple bib scenario. Will have to find the
        // appropriate holdings record link.
        ILSModel ilsModel = getEditor().getILSModel();
        if (ilsModel == null)
            return null;
        WorkRec brec = ilsModel.getParentRecord();
        if (brec == null)
            return null;
        // Matching depends on RecordLink equality between the item's links and the bib's links.
        // The first bib link found in the set wins, and null is returned when none match.
        Set itemLinks = new HashSet();
        for (int i = 0, len = holdingLinks.length; i < len; i++)
            itemLinks.add(holdingLinks[i]);

        RecordLink[] bibLinks = LinkUtils.getLinksOfType(brec, RecordType.CHECKIN);
        for (int i = 0, len = bibLinks.length; i < len; i++) {
            RecordLink holdLink = bibLinks[i];
            if (itemLinks.contains(holdLink)) {
                return holdLink.getRecordID();
            }
        }
        return null;
    }
}
