/*
 * Moves selected attached records (items, holdings, orders, licenses and the like) from a source
 * record to a destination record and returns a Result saying whether anything moved and whether
 * the source was deleted. The public doTransfer opens the source, the optional destination and
 * every record to transfer, then the private doTransfer runs the user-facing steps. Those steps
 * are lock checks, destination choice, a confirmation panel built by a Type subclass, link-limit
 * checks, a TransferTask that relinks each record, and final updates. The static m_logfile is
 * created on every public doTransfer call and is shared with TransferTask, so it must be set
 * before any other logging method runs.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.AbstractRecord;
import com.taltalix.common.record.AbstractRecordManager;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.DeleteRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds state for one transfer at a time: the source record, the selection-kind flags and the
 * empty holdings found by getTransferRecs are all set during doTransfer and read by later steps
 * and by the Type subclasses.
 */
public class TransferAttached
{
	/**
	 * Owning panel; used as the parent for record opening, dialogs and window lookup.
	 */
	private iiipanel	m_Parent;
	/**
	 * Source record opened by the public doTransfer; Type subclasses reach it through
	 * getSourceRecord.
	 */
	private WorkRec	m_srcRec;
	/**
	 * True only when every requested record is an ITEM; recomputed by each getTransferRecs call.
	 */
	private boolean	m_bItemsOnly;
	/**
	 * True only when every requested record is a LICENSE; recomputed like m_bItemsOnly.
	 */
	private boolean	m_bLicensesOnly;
	/**
	 * Holdings whose every item is being transferred; stays null when there are none. Its null
	 * state decides whether createType offers the empty-holdings choices.
	 */
	private Set			m_emptyHoldings; /* Set<WorkRec> */

	/**
	 * Static so that the static nested TransferTask can log; replaced on each public doTransfer
	 * call.
	 */
	public static GenericLog m_logfile;

	public TransferAttached(iiipanel parent)
	{
		m_Parent = parent;
	}

   /**
    * Single-record convenience form; wraps transID in a one-element array.
    */
   public Result doTransfer(
		RecordID srcID, RecordID dstID, RecordID transID)
   {
		return doTransfer(srcID, dstID, new RecordID[] {transID});
	}

   /**
    * dstID may be null, in which case the destination is chosen later through
    * ShowRecord.chooseRecord.
    */
   public Result doTransfer(
		RecordID srcID, RecordID dstID, RecordID[] transIDs)
   {
		/*
		 * m_logfile collects logging data for the transfer
		 */
		m_logfile = new GenericLog("errlog","transferattached.log",null,null,true,true,false,true,true,true);
      // When the source is the parent in a child link, it is opened READ and only upgraded later
      // if the chosen transfer type needs a source lock; otherwise it is opened WRITE at once.
      boolean bUseChildLink = RecordUtils.isParentInChildLink(srcID.getRecordType());
		m_srcRec = WorkRec.getRecord(
			m_Parent,
			srcID,
			bUseChildLink ? RecordOp.READ : RecordOp.WRITE);
		WorkRec dstRec = null;
		if (dstID != null)
			dstRec = WorkRec.getRecord(m_Parent, dstID, RecordOp.READ);
		// A transfer loader is created only for AbstractRecordManager managers; with any other
		// manager, loader stays null and openRecord leaves records on their default loader.
		RecordLoader loader = null;
		RecordManager recManager = m_srcRec.getManager();
		if (recManager instanceof AbstractRecordManager)
			loader = ((AbstractRecordManager)recManager).createTransferLoader();
		Set transRecs = getTransferRecs(srcID, transIDs, loader);

		return doTransfer(dstRec, transRecs);
	}

	protected WorkRec getSourceRecord()
	{
		return m_srcRec;
	}

	/**
	 * Runs only from TransferWithEmptyHoldings.transferAux. For each empty holdings record it
	 * unlinks every item from the holdings, then deletes the holdings together with its link to
	 * the source, which is cast to WorkRec.Parent.
	 */
	protected void deleteEmptyHoldings()
	{
		if (m_emptyHoldings != null)
		{
         m_logfile.logToFile("Removing empty holdings");
         WorkRec.Parent brec = (WorkRec.Parent)m_srcRec;
			DeleteRecord dr = DeleteRecord.getDefault(m_Parent);
			Iterator i = m_emptyHoldings.iterator();
			while (i.hasNext())
			{
				CheckinRecord hrec = (CheckinRecord)i.next();
				// A holdings record is skipped only when isLocked() and busy() both return false.
				if (!hrec.isLocked() && !hrec.busy())
					continue;
				RecordID[] links = hrec.getItems();
				for (int j = 0; j < links.length; j++)
				{
					// Each item is opened WRITE just long enough to drop its link to the holdings,
					// then closed.
					WorkRec irec = 
						WorkRec.getRecord(m_Parent, links[j], RecordOp.WRITE);
					LinkUtils.removeLink(hrec, irec);
					irec.close();
				}
            m_logfile.logToFile("Deleting links between child " + hrec.toString() + " and parent " + brec.toString());
				RecordUtils.deleteLinkedRecord(brec, hrec, dr, m_Parent);
			}
		}
	}

	/**
	 * Opens every record in transIDs for writing and adds, for each selected holdings, all of its
	 * items. It removes duplicates and works out which holdings of selected items would be left
	 * with no items. The flag fields and m_emptyHoldings are written here as side effects.
	 */
	private Set getTransferRecs(
		RecordID srcID, 
		RecordID[] transIDs,
		RecordLoader loader)
	{
		// Both flags start true and are cleared by the first record of another type, so they hold
		// only if every record matches.
		m_bItemsOnly = true;
		m_bLicensesOnly = true;
		Map holdings = new HashMap(); /* Map<RecordID, WorkRec> */
		List transRecList = new ArrayList(transIDs.length); /* List<WorkRec> */
		for (int i = 0; i < transIDs.length; i++)
		{
            com.taltalix.common.record.Record child = openRecord(transIDs[i], RecordOp.WRITE, loader);
			transRecList.add(child);

			/*
			 * Keep track if the attachments _all_ are instances
			 * of the given type.
			 */
			if (m_bItemsOnly && child.getRecordType() != RecordType.ITEM)
				m_bItemsOnly = false;
			if (m_bLicensesOnly && child.getRecordType() != RecordType.LICENSE)
				m_bLicensesOnly = false;

			/*
			 * Keep track of empty holdings.  Holdings are empty if
			 * items are also selected for transfer.
			 */
			if (child instanceof CheckinRecord)
			{
				// Selecting a holdings record pulls in all of its items, opened WRITE like the
				// holdings itself.
				RecordID[] items = ((CheckinRecord)child).getItems();
				for (int j = 0; j < items.length; j++)
				{
					com.taltalix.common.record.Record item = openRecord(items[j], RecordOp.WRITE, loader);
					transRecList.add(item);
				}
			}
			else if (child instanceof ItemRecord)
			{
				// Only the item's holdings under this source are considered; each holdings ID is
				// opened once, READ, and kept in the map for the emptiness check below.
				RecordID holdingsID = ((ItemRecord)child).getHoldings(srcID);
				if (holdingsID != null && !holdings.containsKey(holdingsID))
				{
					com.taltalix.common.record.Record hrec = openRecord(holdingsID, RecordOp.READ, loader);
					holdings.put(holdingsID, hrec);
				}
			}
		}

        /* Filter out duplicate records;
         */
        Set transRecs = new HashSet(); /* Set<WorkRec> */
        // The list can hold the same record twice, for example an item chosen directly and also
        // reached through its selected holdings; the second copy is closed so that only one open
        // instance stays in the set.
        int cnt = transRecList.size();
        for (int i = 0; i < cnt; i++)
        {
            com.taltalix.common.record.Record child = (WorkRec)transRecList.get(i);
            if (transRecs.contains(child))
                child.close();
            else
                transRecs.add(child);
        }

		// Example: holdings H has items I1 and I2. If both are in transRecs, the loop never clears
		// empty and H is added to m_emptyHoldings. If only I1 is, empty turns false at I2 and H is
		// closed. If H itself is being transferred, it is closed and skipped.
		Iterator i = holdings.values().iterator();
		while (i.hasNext())
		{
			CheckinRecord hrec = (CheckinRecord)i.next();
			if (transRecs.contains(hrec))
			{
				hrec.close();
				continue;
			}
			boolean empty = true;
			RecordID[] items = hrec.getItems();

			/*
			 * If all the items are selected, then
			 * the holdings are left empty.
			 */
			for (int j = 0; empty && j < items.length; j++)
			{
				com.taltalix.common.record.Record irec = openRecord(items[j], RecordOp.READ, loader);
				if (!transRecs.contains(irec))
					empty = false;
				irec.close();
			}
			if (empty)
			{
				if (m_emptyHoldings == null)
					m_emptyHoldings = new HashSet();
				m_emptyHoldings.add(hrec);
			}
			else
				hrec.close();
		}

		// With no requested records the loop never ran, so both flags would still be true; they
		// are forced false so that the default bib destination prompt is used.
		if (transIDs.length == 0)
		{
			m_bLicensesOnly = false;
			m_bItemsOnly = false;
		}

		return transRecs;
	}

	/**
	 * Opens through RecordManager.Utils and, when a loader is given and the record is an
	 * AbstractRecord, attaches the transfer loader to it.
	 */
	private com.taltalix.common.record.Record openRecord(RecordID id, RecordOp op, RecordLoader loader)
	{
		com.taltalix.common.record.Record rec = RecordManager.Utils.openRecord(m_Parent, id, op);
		if (loader != null && rec instanceof AbstractRecord)
			((AbstractRecord)rec).setLoader(loader);
		return rec;
	}

	/**
	 * Returns a message naming the first link limit the transfer would exceed, or null when all
	 * counts fit. Records other than items, holdings and orders are not counted.
	 */
	private String maximumsExceeded(WorkRec dstRec, Set transRecs)
	{
    	int nNumItemType = 0;
    	int nNumCheckType = 0;
    	int nNumOrderType = 0;

    	Iterator i = transRecs.iterator();
    	while (i.hasNext())
    	{
    		WorkRec transRec = (WorkRec)i.next();
    		if (transRec instanceof ItemRecord)
    			nNumItemType++;
    		else if (transRec instanceof CheckinRecord)
    			nNumCheckType++;
    		else if (transRec instanceof OrderRecord)
    			nNumOrderType++;
    	}

    	WorkRec tmpBrec = null;
		ApplicationContext ac = null;

		// For a holdings destination, items are checked against the holdings and then against its
		// first linked bib, because TransferTask also links each moved record to that bib.
		// Example: 4 items with 3 remaining links gives the Checkin message.
		if (dstRec instanceof CheckinRecord)
		{
			if (nNumItemType > LinkUtils.getRemainingLinks(ac, dstRec, RecordType.ITEM))
			{
				return "Total item links would exceed limit for Checkin record.";
			}

	      RecordID bibID = LinkUtils.getLink(dstRec, 0, RecordType.BIB);
	   	if (bibID != null)
	   	{
        		tmpBrec = WorkRec.getRecord(m_Parent, bibID, RecordOp.READ);
	   		if (nNumItemType > LinkUtils.getRemainingLinks(ac, tmpBrec, RecordType.ITEM))
				{
				tmpBrec.close();
				return "Total item links would exceed limit for Bib record.";
				}
        		tmpBrec.close();
	   	}
		}
		else
		{
			// For any other destination, items, holdings and orders are each compared with that
			// destination's remaining links of the same type.
			if (nNumItemType > LinkUtils.getRemainingLinks(ac, dstRec, RecordType.ITEM))
			{
				return "Total item links would exceed limit for Bib record.";
			}

			if (nNumCheckType > LinkUtils.getRemainingLinks(ac, dstRec, RecordType.CHECKIN))
			{
				return "Total Checkin links would exceed limit for Bib record.";
			}

			if (nNumOrderType > LinkUtils.getRemainingLinks(ac, dstRec, RecordType.ORDER))
			{
				return "Total Order links would exceed limit for Bib record.";
			}
		}

		return null;
	}

	/**
	 * Step order: lock checks, removal of unlocked records, destination choice and lock, type
	 * confirmation, source lock if required, limit check, extra work, moving links, updates, and
	 * optional source deletion.
	 */
	private Result doTransfer(WorkRec dstRec, Set transRecs)
	{
		// problemLinks, errors_msgbox and msgLabel are created only when some transfer record is
		// not locked; later steps test them for null to know whether a warning is pending.
		ErrorMap problemLinks = null;
		milmsgbox errors_msgbox = null;
		JLabel msgLabel = null;

      boolean bUseChildLink = RecordUtils.isParentInChildLink(m_srcRec.getRecordType());
		// Bib updates happen by default only when the source is not a child-link parent; the
		// source-lock branch below can still switch them on.
		boolean bUpdateBibs = !bUseChildLink;
		boolean bOpenWindowTransfer	= dstRec != null;
		// Records whether the destination had no links before the transfer; that later chooses
		// WindowUtils.updateTransferRecord over updateRecord.
		boolean bNoAutoSelect = bOpenWindowTransfer && LinkUtils.getLinkCount(dstRec) == 0;
		// The presence of a variable field with tag '8' on the source is what this method treats
		// as holds.
		boolean bHasHolds = FieldUtils.getVarField(m_srcRec, '8') != null;

		// A child-link source that is not locked is handled here. If busy() succeeds and no holds
		// are found, the record is unloaded, freed and reloaded. If busy() fails and holds exist,
		// the user is asked whether to go on without them.
		if (bUseChildLink && !m_srcRec.isLocked())
		{
			if (m_srcRec.busy())
			{
				bHasHolds = FieldUtils.getVarField(m_srcRec, '8') != null;
				if (!bHasHolds)
				{
					RecordUtils.unloadRecord(m_srcRec, WorkRec.BusyState.UNBUSY, m_Parent);
					RecordUtils.freeRecord(m_srcRec);
					m_srcRec.load();
				}
			}
			else
			{
				bHasHolds = FieldUtils.getVarField(m_srcRec, '8') != null;
				if (bHasHolds)
				{
					milmsgbox dlg = new milmsgbox("Cannot Transfer Holds", milmsgbox.YESORNO_DIALOG);
					milstring ms = milstring.getInstance();
					dlg.addMessage(ms.getString("The source bib has holds that cannot be transferred because the source bib is in use by the system."));
					dlg.addMessage(ms.getString("Continue with transfer?"));
					Integer response = (Integer) dlg.showDialog(m_Parent);
					// Any response other than 0 cancels; continuing clears bHasHolds so the holds
					// are left out of the transfer.
					if (response.intValue() != 0)
						return doTransferResult(false);
					bHasHolds = false;
				}
			}
		}
		else if (!bUseChildLink && !checkLock(m_srcRec))
			return doTransferResult(false);

		// An existing destination must be locked, except when the source uses child links.
		if (!bUseChildLink && bOpenWindowTransfer && !checkLock(dstRec))
			return doTransferResult(false);

		// Every unlocked transfer record is grouped by its status, both for the warning text and
		// so it can be dropped from the set.
		Iterator i = transRecs.iterator();
		while (i.hasNext())
		{
			WorkRec transRec = (WorkRec)i.next();
			if (!transRec.isLocked())
			{
				if (problemLinks == null)
					problemLinks = new ErrorMap();
				problemLinks.putRec(transRec);
			}
		}
		if (problemLinks != null) {
		   m_logfile.logToFile("Problem with transfer records");
		   Vector errorStrings = problemLinks.recsPerError();
		   errors_msgbox = new milmsgbox("Warning", milmsgbox.PLAIN_DIALOG);
		   errors_msgbox.addOptButton("&OK");

		   // One row for the heading plus one per status line from recsPerError.
		   JPanel errorsPanel = new JPanel(new GridLayout(errorStrings.size()+1,1));
		   JPanel panelElement = new JPanel();
		   msgLabel = new JLabel(milstring.getInstance().
										 getString("Attached Record(s) have problem(s)"));
		   panelElement.add(msgLabel);
		   errorsPanel.add(panelElement);
		   Iterator it = errorStrings.iterator();
		   while (it.hasNext()) {
			   String recErrors = (String)it.next();
 		      panelElement = new JPanel();
			   panelElement.add(new JLabel(recErrors));
		      errorsPanel.add(panelElement);
			}
         errors_msgbox.addObjElement(errorsPanel);
		}

		/*
		 * remove records that have problems from transRecs list
		 */

		if (problemLinks != null) {
			// Records that have problems are taken out of the set, so only locked records
			// continue.
			Iterator it = problemLinks.values().iterator();
			while (it.hasNext()) {
				Vector recVec = (Vector)it.next();
				Iterator recs = recVec.iterator();
				while (recs.hasNext()) {
					Object ob = recs.next();
					transRecs.remove(ob);
				}
			}
		}

		// With nothing left to move and no holds, the warning (if any) is shown with OK only and
		// the transfer stops.
		if (transRecs.isEmpty() && !bHasHolds)
		{
			if (errors_msgbox != null)
				errors_msgbox.showDialog(m_Parent);
			return doTransferResult(false);
		}

		// Some records remain, so a Cancel button is added and the label says OK proceeds; any
		// answer but OK_INT stops.
		if (errors_msgbox != null) {
			errors_msgbox.addOptButton("&Cancel");
			msgLabel.setText(msgLabel.getText() + ".  " +
								  milstring.getInstance().
								  getString("Press OK to transfer the remaining attachments that have no error."));

			if (!errors_msgbox.showDialog(m_Parent).equals(milmsgbox.OK_INT))
				return doTransferResult(false);
		}

		// The destination type offered depends on the selection: bib or holdings for items-only
		// when mono holdings are supported, a resource record for licenses-only, otherwise a bib.
		// Closing the chooser without a record closes the transfer records and stops.
		if (!bOpenWindowTransfer)
		{
			milstring ms = milstring.getInstance();
			if (m_bItemsOnly && CheckinRecord.supportsMonoHoldings())
			{
				RecordType[] rectypes = new RecordType[] {
					RecordType.BIB, RecordType.CHECKIN};
				dstRec = ShowRecord.chooseRecord(m_Parent, rectypes, ms.getString("Select destination record"));
			}
			else if (m_bLicensesOnly)
				dstRec = ShowRecord.chooseRecord(m_Parent, RecordType.ERM, ms.getString("Select destination resource record"));
			else
				dstRec = ShowRecord.chooseRecord(m_Parent, RecordType.BIB, ms.getString("Select destination bib"));

			if (dstRec == null)
			{
				closeTransferRecs(transRecs);
				return doTransferResult(false);
			}
		}
		/* 
		 * Now lock the destination record 
		 */

		if (!bUseChildLink && !dstRec.busy())
		{
			String msg = milstring.getInstance().
				getString("Cannot transfer attachments: " + 
						  "Target bibliographic record is busy");
			milmsgbox.doWarning(m_Parent, "Warning", msg);
			closeTransferRecs(transRecs);
			return doTransferResult(false);
		}

		// Source and destination must differ; moving records onto their own parent is refused.
		if (m_srcRec.equals(dstRec))
		{
			String msg = milstring.getInstance().
				getString("Cannot transfer attachments: " + 
						  "Source and target records must be different");
			milmsgbox.doWarning(m_Parent, "Warning", msg);
			closeTransferRecs(transRecs);
			return doTransferResult(false);
		}

		/*
		 * Show a confirmation dialog.  Point out possibility of
		 * orphaned holdings.
		 */

		int nEmptyHoldings = 
			m_emptyHoldings != null ? m_emptyHoldings.size() : 0;
		int nTotalChildren = LinkUtils.getLinkCount(m_srcRec);
		boolean bAll = nTotalChildren == transRecs.size() + nEmptyHoldings;
		boolean bHoldOnly = transRecs.size() == 0 && bHasHolds;
		Type transferType = createType(bAll, bHasHolds, bHoldOnly);
		milmsgbox msgbox = new milmsgbox(
			"Transfer Attached Records", milmsgbox.PLAIN_DIALOG);
		msgbox.addOptButton("&OK");
		msgbox.addOptButton("&Cancel");
		msgbox.addObjElement(transferType.getPanel());
		// On cancel, each locked transfer record is closed and the type panel is cleaned up.
		if (!msgbox.showDialog(m_Parent).equals(milmsgbox.OK_INT))
		{
			i = transRecs.iterator();
			while (i.hasNext())
			{
				WorkRec transRec = (WorkRec)i.next();
				if (transRec.isLocked())
					transRec.close();
			}

			transferType.cleanup();

			return doTransferResult(false);
		}
		else if (bUseChildLink && transferType.requiresSourceLock())
		{
			bUpdateBibs = true;
			if (!m_srcRec.busy())
			{
				String msg = milstring.getInstance().
					getString("Cannot transfer attachments: " + 
							  "Source bibliographic record is busy");
				milmsgbox.doWarning(m_Parent, "Warning", msg);
				transferType.cleanup();
				return doTransferResult(false);
			}
			checkLock(m_srcRec);
			if (!dstRec.busy())
			{
				String msg = milstring.getInstance().
					getString("Cannot transfer attachments: " + 
							  "Target bibliographic record is busy");
				milmsgbox.doWarning(m_Parent, "Warning", msg);
				closeTransferRecs(transRecs);
				return doTransferResult(false);
			}
		}

		// Limits are checked only after the destination and type are settled, because the counts
		// depend on the destination's record type.
		String sErrMsg = maximumsExceeded(dstRec, transRecs);
		if (sErrMsg != null)
		{
			String msg = milstring.getInstance().
				getString("Cannot transfer attachments: " + sErrMsg);
			milmsgbox.doWarning(m_Parent, "Warning", msg);
			transferType.cleanup();
			closeTransferRecs(transRecs);
			return doTransferResult(false);
		}

		// This runs the type's extra work, such as deleting empty holdings, after link limits are
		// checked and before any attachment is moved.
		transferType.transferAux(dstRec);
		transferType.cleanup();

		// The watermark check is turned on for the relinking and restored to its saved value after
		// the task runs.
		boolean origCheckWatermark = RecordManager.Utils.isCheckWatermark();
		RecordManager.Utils.setCheckWatermark(true);

		/*
		 * Create a string of the transRecs
		 */
		String recsList = new String();
		i = transRecs.iterator();
		while (i.hasNext()) {
		   WorkRec transRec = (WorkRec)i.next();
			recsList = recsList + " " + transRec.toString();
		}

      m_logfile.logToFile("***Starting new transfer*** source record is " + m_srcRec.toString() + " destination record is " + dstRec.toString() + " transfer record(s) are " + recsList);
		m_logfile.logToFile("Source record has " + LinkUtils.getLinkCount(m_srcRec) + " links.");

		/*
		 * Now transfer the links.
		 */
		TransferTask task = 
			new TransferTask(m_srcRec, dstRec, transRecs, m_Parent);
		ProgressDialog dlg = null;
		Window w = SwingUtilities.getWindowAncestor(m_Parent);
		if (w instanceof Frame)
		{
			dlg = new ProgressDialog(
				(Frame)w, "Transferring Records", false);
		}
		else if (w instanceof Dialog)
		{
			dlg = new ProgressDialog(
				(Dialog)w, "Transferring Records", false);
		}
		if (dlg != null)
		{
			dlg.setTask(task);
			dlg.pack();
			dlg.getValue();
		}
		else
		{
			task.doTask();
			task.finishTask();
		}

		RecordManager.Utils.setCheckWatermark(origCheckWatermark);
		// Read after the task so the log and the later branches use the choice made in the
		// confirmation panel.
		boolean should_delete = transferType.shouldDeleteSource();
		UpdateHandler handler = new TransferUpdateHandler(m_Parent);
      if (should_delete)
			m_logfile.logToFile("Chose to delete " + m_srcRec.toString());
		else
			m_logfile.logToFile("Chose to retain " + m_srcRec.toString()); 

		/*
		 * If wrapped up with some kind of problem, update and close
		 * the records, alert the user and return.
		 */
		if (task.getErrorRecID() != null)
		{
			if (bOpenWindowTransfer)
			{
				if (bNoAutoSelect)
					WindowUtils.updateTransferRecord(dstRec);
				else
					WindowUtils.updateRecord(dstRec);
			}
			if (bUpdateBibs)
			{
				RecordUtils.updateRecord(dstRec, handler);
				RecordUtils.updateRecord(m_srcRec, handler);
			}

			dstRec.close();
			m_srcRec.close();

			milmsgbox error_mb = 
				new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
			error_mb.addMessage(milstring.getInstance().
								format("Unable to update %0 record",
									   task.getErrorRecID()));
			error_mb.showDialog(m_Parent);
			
   	   return doTransferResult(false);
		}

		/*
		 * Update the records before refreshing the open window.
		 */

		if (bUpdateBibs)
		{
			RecordUtils.updateRecord(dstRec, handler);
		      m_logfile.logToFile("Updated destination via RecordUtils, number of links is " + LinkUtils.getLinkCount(dstRec));

				if (should_delete) {
					RecordUtils.updateRecord(m_srcRec, m_srcRec.getBusyState(), handler, false);
					m_logfile.logToFile("Validating and updating source " + m_srcRec.toString());
			   }
				else {
		      	RecordUtils.updateRecord(m_srcRec, handler);
		      	m_logfile.logToFile("Updating source " + m_srcRec.toString()); 
			   }
		}

		/*
		 * Update visible windows.  Only need to update destination.
		 */
		if (bOpenWindowTransfer)
		{
			if (bNoAutoSelect)
				WindowUtils.updateTransferRecord(dstRec);
			else
				WindowUtils.updateRecord(dstRec);
      		m_logfile.logToFile("Updated destination via WindowUtils, number of links is " + LinkUtils.getLinkCount(dstRec));
		}

		// Deleting the source first copies protected fields to the destination and saves it if
		// anything changed. It then deletes the source, closes both records, fires quit on the
		// ILSPanel instance and returns a Result marked deleted.
		if (should_delete)
		{
			if (transferProtectedValues(m_srcRec, dstRec))
         {
				RecordUtils.updateRecord(dstRec, handler);
      		   m_logfile.logToFile("Updated destination after transferring protected values, number of links is " + LinkUtils.getLinkCount(dstRec));
			}

			RecordUtils.deleteRecord(m_srcRec, m_Parent);
		   m_logfile.logToFile("Deleted source record");
		   m_logfile.logToFile("Final number of links on destination is " + LinkUtils.getLinkCount(dstRec));
			dstRec.close();
			m_srcRec.close();
			ILSPanel.getInstance().fireQuit();
			return doTransferResult(true, true);
		}
		else
		{
			m_logfile.logToFile("Retaining source, final number of links on destination is " + LinkUtils.getLinkCount(dstRec));
			dstRec.close();
			m_srcRec.close();
		   return doTransferResult(true);
		}

	}

	private Result doTransferResult(boolean bTransferred)
	{
		return doTransferResult(bTransferred, false);
	}

	private Result doTransferResult(boolean bTransferred, boolean bDeleted)
	{
		return new Result(bTransferred, bDeleted); 
	}

	/**
	 * Shows the record's status and returns false when the record is not locked, so callers can
	 * stop early.
	 */
	private boolean checkLock(WorkRec rec)
	{
		if (!rec.isLocked())
		{
			String msg = milstring.getInstance().
				format("Record %0 is has status: %1", rec.getRecordID(), rec.getStatus().toString());
			milmsgbox.doWarning(m_Parent, "Warning", msg);
			return false;
		}
		return true;
	}

	/**
	 * Closes only locked records; records that never got a lock are left as they are.
	 */
	private void closeTransferRecs(Set transRecs)
	{
		Iterator i = transRecs.iterator();
		while (i.hasNext())
		{
			WorkRec transRec = (WorkRec)i.next();
			if (transRec.isLocked())
				transRec.close();
		}
	}

	/**
	 * Only for bib-to-bib transfers. The retain list comes from EOFactory with "7" as its default;
	 * its first '7' is removed, and each remaining character is used as a variable field tag.
	 * Example: "7xy" becomes "xy", and every x and y field on the source is inserted into the
	 * destination. Returns true if any field was copied.
	 */
	private boolean transferProtectedValues(WorkRec srcRec, WorkRec dstRec)
	{
		if (srcRec.getRecordType() == RecordType.BIB && 
			dstRec.getRecordType() == RecordType.BIB)
		{
			String sMergeRetainList = 
				EOFactory.getEOString("merge_retain_list", "7");
			int index = sMergeRetainList.indexOf('7');
			if (index > -1)
			{
				StringBuffer buf = new StringBuffer(sMergeRetainList);
				buf.deleteCharAt(index);
				sMergeRetainList = buf.toString();
			}
			boolean changed = false;
			int len = sMergeRetainList.length();
			for (int i = 0; i < len; i++)
			{
				char c = sMergeRetainList.charAt(i);
				FieldSpec.Var spec = FieldSpecFactory.getVar(c);
				List flds = FieldUtils.getVarFields(srcRec, spec);
				if (!flds.isEmpty())
				{
					FieldUtils.insertFields(dstRec, flds);
					changed = true;
				}
			}
			return changed;
		}
		return false;
	}

	/**
	 * Holds the outcome of a transfer; both flags are fixed at construction.
	 */
	public static class Result
	{
		private boolean im_bTransfered = false;
		private boolean im_bDeleted = false;

		public Result(boolean bTransfered)
		{
			this(bTransfered, false);
		}

		public Result(boolean bTransfered, boolean bDeleted)
		{
			im_bDeleted = bDeleted;
			im_bTransfered = bTransfered;
		}

		public boolean isTransfered()
		{
			return im_bTransfered;
		}

		public boolean isDeleted()
		{
			return im_bDeleted;
		}
	}

	/**
	 * Strategy for the confirmation step: supplies the panel shown to the user, says whether the
	 * source needs a lock and will be deleted, and runs extra work before records move. The
	 * default hooks do nothing and never delete.
	 */
	public static abstract class Type
	{
		private TransferAttached im_handle;

		protected Type(TransferAttached handle)
		{
			im_handle = handle;
		}

		protected final TransferAttached getTransferAttached()
		{
			return im_handle;
		}

		protected final WorkRec getSourceRecord()
		{
			return getTransferAttached().getSourceRecord();
		}

		/**
		 * Word used in the option labels, chosen from the source record type.
		 */
		protected String getRecordStringID()
		{
			if (getSourceRecord().getRecordType() == RecordType.BIB)
				return "bib";
			else if (getSourceRecord().getRecordType() == RecordType.ERM)
				return "resource";
			else
				return "rec";
		}

		/**
		 * By default the source needs a lock exactly when it will be deleted.
		 */
		public boolean requiresSourceLock()
		{
			return shouldDeleteSource();
		}

		public boolean shouldDeleteSource()
		{
			return false;
		}

		public void transferAux(WorkRec dstRec)
		{}

		public void cleanup()
		{}

		public abstract JPanel getPanel();
	}

	/**
	 * Empty holdings take priority over holds; then holds split on whether all links move and
	 * whether only holds move; otherwise the choice is between all and some records. Example: no
	 * empty holdings, holds present, bAll true and bHoldOnly false gives TransferWithHolds.All.
	 */
	public Type createType(
		boolean bAll, boolean bHolds, boolean bHoldOnly)
	{
		Type type;
		if (m_emptyHoldings != null)
			type = new TransferWithEmptyHoldings(this, bAll);
		else if (bHolds)
		{
			if (bAll)
			{
				if (bHoldOnly)
					type = new TransferWithHolds.Only(this, false);
				else
					type = new TransferWithHolds.All(this);
			}
			else
			{
				if (bHoldOnly)
					type = new TransferWithHolds.Only(this, true);
				else
					type = new TransferWithHolds.Some(this);
			}
		}
		else if (bAll)
			type = new TransferRecAll(this);
		else
			type = new TransferRecSome(this);
		return type;
	}

   /** 
    * Transfers the selected records and retains the source record.
    */
	public static class TransferRecSome extends Type
	{
		private JPanel im_panel;

		public TransferRecSome(TransferAttached handle)
		{
			super(handle);
		}

		/**
		 * Panel is built once and reused on later calls.
		 */
		public JPanel getPanel()
		{
			if (im_panel == null)
			{
				im_panel = new JPanel(new BorderLayout());
				JLabel label = computil.getJLabel("Transfer selected records, &RETAIN source " + getRecordStringID());
				im_panel.add(label);
			}
			return im_panel;
		}
	}
	
   /** 
    * If the user has the privilege to delete the source bib/resource record,
    * it can be deleted after all attached records are transferred.
    */
	public static class TransferRecAll extends Type
	{
		private JPanel im_panel;
		private JRadioButton m_retainRb;
		private JRadioButton m_deleteRb;

		/**
		 * The delete option is enabled only if the current user has the delete authorization. For
		 * a bib, one of two function numbers is used depending on isCatalogued(); for a resource
		 * record, pwrec.canDeleteRectype decides.
		 */
		public TransferRecAll(TransferAttached handle)
		{
			super(handle);
			ButtonGroup group = new ButtonGroup();
			m_retainRb = computil.getJRadioButton("Transfer all attached records, &RETAIN source " + getRecordStringID());
			group.add(m_retainRb);
			m_deleteRb = computil.getJRadioButton("Transfer all attached records, &DELETE source " + getRecordStringID());
			group.add(m_deleteRb);

			WorkRec srcRec = getSourceRecord();
			if (srcRec instanceof BibRecord)
			{
				//if user has delete bib record authorization then enable deletion
				//of bib record after all attached records have been transferred.
				int function = 
					((BibRecord)srcRec).isCatalogued() 
						? 105
						: 106;
				user theUser = user.getCurrentUser();
				m_deleteRb.setEnabled(theUser.hasAuthorization(function));
			}
			else if (srcRec instanceof ERMRecord)
				m_deleteRb.setEnabled(pwrec.canDeleteRectype(RecordType.ERM));
		}

		/**
		 * Reads the button when called, so the result reflects the choice made in the confirmation
		 * dialog.
		 */
		public boolean shouldDeleteSource()
		{
			return m_deleteRb.isSelected();
		}

		/**
		 * Built once; retain is preselected the first time so deletion is never the default.
		 */
		public JPanel getPanel()
		{
			if (im_panel == null)
			{
				im_panel = new JPanel(new GridLayout(2, 1));
				im_panel.add(m_retainRb);
				im_panel.add(m_deleteRb);
				m_retainRb.setSelected(true);
			}
			return im_panel;
		}
	}

   /** 
    * Used when holdings would be left empty because all their items are
    * transferred; offers to delete those holdings.
    */
	public static class TransferWithEmptyHoldings extends Type
	{
		private JPanel im_panel;
		private JRadioButton m_retainRb;
		private JRadioButton m_retainDeleteHoldingsRb;
		private JRadioButton m_deleteRb;

		private boolean im_bAll;

		/**
		 * bAll must be true for the delete-source option to be enabled, since the source can only
		 * be removed once every link leaves.
		 */
		public TransferWithEmptyHoldings(TransferAttached handle, boolean bAll)
		{
			super(handle);
			im_bAll = bAll;

			ButtonGroup group = new ButtonGroup();

			m_retainRb = computil.getJRadioButton("Transfer attached records, " + 
										  "&RETAIN source bib, " +
										  "RETAIN holdings");
			group.add(m_retainRb);

			m_retainDeleteHoldingsRb = computil.getJRadioButton("Transfer attached records, " + 
										  "&RETAIN source bib, " +
										  "DELETE holdings");
			group.add(m_retainDeleteHoldingsRb);

			m_deleteRb = computil.getJRadioButton("Transfer attached records, " + 
										  "&DELETE source bib, " +
										  "DELETE holdings");
			group.add(m_deleteRb);

			WorkRec srcRec = getSourceRecord();
			// For a bib source, deleting holdings needs the holdings authorization, and deleting
			// the source also needs the bib authorization picked by isCatalogued().
			if (srcRec instanceof BibRecord)
			{
				//if user has delete holdings authorization then enable 
				//deletion of holdings, if delete bib authorization is enabled.
				int holdingsFunc = 145;
				int bibFunc = 
					((BibRecord)srcRec).isCatalogued() 
						? 105
						: 106;
				user theUser = user.getCurrentUser();
				m_retainDeleteHoldingsRb.setEnabled(theUser.hasAuthorization(holdingsFunc));
				m_deleteRb.setEnabled(
					im_bAll &&
					theUser.hasAuthorization(holdingsFunc) &&
					theUser.hasAuthorization(bibFunc));
			}
		}

		public boolean shouldDeleteSource()
		{
			return m_deleteRb.isSelected();
		}

		public JPanel getPanel()
		{
			if (im_panel == null)
			{
				im_panel = new JPanel(new GridLayout(3, 1));
				im_panel.add(m_retainRb);
				im_panel.add(m_retainDeleteHoldingsRb);
				im_panel.add(m_deleteRb);
				m_retainRb.setSelected(true);
			}
			return im_panel;
		}

		/**
		 * Either option that deletes holdings removes the empty holdings before any record is
		 * moved.
		 */
		public void transferAux(WorkRec dstRec)
		{
			if (m_retainDeleteHoldingsRb.isSelected() || m_deleteRb.isSelected())
				getTransferAttached().deleteEmptyHoldings();
		}
	}


	/**
	 * Groups records by status: each key is a status and each value is a Vector of the records
	 * with that status.
	 */
	private	class ErrorMap extends HashMap
	{
		/**
		 * Adds the record to its status's vector, creating the vector on first use.
		 */
		public void putRec(WorkRec rec)
		{
			Object ob = get(rec.getStatus());
			if (ob != null) 
			{
				Vector recsForStatus = (Vector)ob;
				recsForStatus.add(rec);
			}
			else 
			{
				Vector recsForStatus = new Vector();
				recsForStatus.add(rec);
				put((rec.getStatus()), recsForStatus);
			}

		}

		// populate vector of strings, one per status, of the form
		// "status: id1, id2"
			
		Vector recsPerError()
		{
			// The countdown in len leaves the comma off the last ID. Example: a status with
			// records A and B gives "status: A, B".
			Vector result = new Vector();
			Set keys = keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) 
			{
				Object key = it.next();
				String errorRecs = key.toString() + ": ";
				Object ob = get(key);
				if (ob != null && ob instanceof Vector) 
				{
					Vector recsForStatus = (Vector)ob;
					Iterator recs = recsForStatus.iterator();
					int len = recsForStatus.size();
					while (recs.hasNext()) 
					{
						WorkRec rec = (WorkRec)recs.next();
						errorRecs = 
							errorRecs + rec.getRecordID().toString();
						if (--len != 0) 
						{
							errorRecs = errorRecs + ", ";
						}
					}
				}
				else 
				{
					System.out.println("Invalid logic in TransferAttached.ErrorMap.recsPerError()");
				}
				result.add(errorRecs);
			}
			return result;
		}

	}

	/**
	 * Moves each transfer record from source to destination, counting progress, and stops at the
	 * first record whose update fails. It also records the failing record's ID for doTransfer.
	 */
	private static class TransferTask 
		extends ProgressDialog.Task
		implements ChangeListener
	{
		private JLabel im_label;
		private WorkRec im_srcRec;
		private WorkRec im_dstRec;
		private Set im_transRecs;
		private iiipanel im_parent;
		private RecordID im_errorID = null;

		private TransferTask(
			WorkRec srcRec, WorkRec dstRec, Set transRecs, iiipanel parent)
		{
			im_srcRec = srcRec;
			im_dstRec = dstRec;
			im_transRecs = transRecs;
			im_parent = parent;
		}

		/**
		 * The label is created on first request. Its size is fixed using the text for
		 * Integer.MAX_VALUE so that it does not resize as the count grows, and it then follows the
		 * progress model through stateChanged.
		 */
		public Component getComponent()
		{
			if (im_label == null)
			{
				im_label = new JLabel();

				/*
				 * Use a really big number as template for
				 * preferred size
				 */
				updateLabel(Integer.MAX_VALUE);
				im_label.setPreferredSize(im_label.getPreferredSize());
				updateLabel(0);

				getModel().addChangeListener(this);
			}

			return im_label;
		}

		public RecordID getErrorRecID()
		{
			return im_errorID;
		}

		public void stateChanged(ChangeEvent e)
		{
			updateLabel(getValue());
		}

		private void updateLabel(int value)
		{
			String s = milstring.getInstance().
				format("Transferred %0 entries...", 
					   String.valueOf(value));
			if (im_label != null) {
				im_label.setText(s);
			}
		}
       // The following routine inserts the WorkRec passed in (transRec)
		// into the vector passed in (v), ordered by the string form of
		// the record id.
		private void insertByID(Vector v,  WorkRec transRec)
		{
			int l = v.size();
			if (l == 0) {
			   v.add(transRec);
				return;
      	}
			RecordID transRecid = transRec.getRecordID();
			String TransRecid_str = transRecid.toString();
			for (int i = 0;i < l; i++) {
				WorkRec rec = (WorkRec)v.get(i);
			   RecordID rec_id = rec.getRecordID();
			   String rec_id_str = rec_id.toString();
			   // if we have a greater/later id, then insert record
				// before this rec_id
				if (rec_id_str.compareTo(TransRecid_str) > 0) {
					v.add(i, transRec);
			      return;
				}
			}
			v.add(transRec);
		}

      /**
       * Returns the records as a Vector in ascending string-ID order, so they are moved in a fixed
       * order.
       */
      private Vector orderRecs(Set transRecs)
		{
         Vector recs = new Vector();
         Iterator i = transRecs.iterator();
         while (i.hasNext())
         {
             WorkRec transRec = (WorkRec)i.next();
				 insertByID(recs, transRec);
			}
			return recs;
		}
			
		public void doTask()
		{
			UpdateHandler handler = new TransferUpdateHandler(im_parent);

			Vector ordered_trans_recs = orderRecs(im_transRecs);
			Iterator i = ordered_trans_recs.iterator();
			while (i.hasNext())
         {
             WorkRec transRec = (WorkRec)i.next();
				System.out.println("transfering " + transRec + " from " + im_srcRec + " to " + im_dstRec);
                m_logfile.logToFile("transferring " + transRec.toString() + " from " + im_srcRec.toString() + " to " + im_dstRec.toString());
				// An item keeps its link to its holdings under the source only when that holdings
				// record is itself moving. Otherwise the link is removed and holdingsID is kept so
				// the link can be restored on failure.
				RecordID holdingsID = null;
				if (transRec instanceof ItemRecord)
				{
					ItemRecord irec = (ItemRecord)transRec;
					holdingsID = irec.getHoldings(im_srcRec.getRecordID());
					if (holdingsID != null) {
						WorkRec hrec = 
							WorkRec.getRecord(
								im_parent, holdingsID, RecordOp.READ);
						if (!im_transRecs.contains(hrec)) {
                         m_logfile.logToFile("Removing link between " + hrec.toString() + " and " + transRec.toString());
							LinkUtils.removeLink(hrec, transRec);
						}
						else {
							holdingsID = null;
						}
						hrec.close();
					}
				}
				// Order matters: the record leaves the source before joining the destination, and
				// a holdings destination's first bib is linked as well.
				LinkUtils.removeLink(im_srcRec, transRec);
				LinkUtils.linkRecords(im_dstRec, transRec);
                m_logfile.logToFile("Moved " + transRec.toString() + " now link count on source is " + LinkUtils.getLinkCount(im_srcRec) + " and link count on destination is " + LinkUtils.getLinkCount(im_dstRec)); 

				RecordID bibID = null;
				if (im_dstRec instanceof CheckinRecord)
				{
					bibID = LinkUtils.getLink(im_dstRec, 0, RecordType.BIB);
					if (bibID != null)
					{
						WorkRec brec = 
							WorkRec.getRecord(
								im_parent, bibID, RecordOp.READ);
						LinkUtils.linkRecords(brec, transRec);
						brec.close();
					}
				}

				// On a failed save, each link change is undone (holdings, source, destination,
				// bib), the record's ID is kept for getErrorRecID, and the loop ends. Records
				// already moved are not rolled back.
				if (!RecordUtils.updateRecord(transRec, handler))
				{
                    m_logfile.logToFile("Update failed for " + transRec.toString());
					if (holdingsID != null) {
						WorkRec hrec = 
							WorkRec.getRecord(
								im_parent, holdingsID, RecordOp.READ);
						LinkUtils.linkRecords(hrec, transRec);
						hrec.close();
					}
					LinkUtils.linkRecords(im_srcRec, transRec);
					LinkUtils.removeLink(im_dstRec, transRec);
                    m_logfile.logToFile("Restored original linking, total links on source " +  LinkUtils.getLinkCount(im_srcRec) + " and total links on destination " + LinkUtils.getLinkCount(im_dstRec));
					if (bibID != null)
					{
						WorkRec brec = 
							WorkRec.getRecord(
								im_parent, bibID, RecordOp.READ);
						LinkUtils.removeLink(brec, transRec);
						brec.close();
					}
					im_errorID = transRec.getRecordID();
					transRec.close();
					return;
				} 
				else {
					m_logfile.logToFile("Closing " + transRec.toString());
					transRec.close();
				}
				// Counts only saved records, so the progress value ends at getMaximumValue only
				// when every record succeeds.
				incrementValue(1);
			}
		}

		public int getMaximumValue()
		{
			return im_transRecs.size();
		}

		public void finishTask()
		{}
	}


	private static class TransferUpdateHandler extends RecordUtils.DefaultUpdateHandler
	{
		private Integer im_response;

		private TransferUpdateHandler(Component parent)
		{
			super(parent);
		}

		/**
		 * Only the two BIBTEMP failure types offer Try again and Cancel, and the method returns
		 * true only when the user picks the first button. Every other failure just shows the
		 * message and returns false.
		 */
		protected boolean showFailure(UpdateHandler.Failure failure, String message)
		{
			UpdateHandler.Failure.Type type = failure.getType();

			boolean retry = 
				type == UpdateHandler.Failure.BIBTEMP_FULL || type == UpdateHandler.Failure.BIBTEMP_HILO;

			milmsgbox dlg = new milmsgbox(
				"Error", retry ? 5 : 0);
			WorkRec rec = failure.getRecord();
			dlg.addMessage(milstring.getInstance().
						   format(message, rec.getRecordID()));
			if (failure.getMessage() != null)
				dlg.addMessage(failure.getMessage());
			if (retry)
			{
				dlg.addOptButton("&Try again");
				dlg.addOptButton("&Cancel");
			}
				
			// The dialog runs on the event dispatch thread, directly or through invokeAndWait. If
			// invokeAndWait throws, the stack trace is printed and im_response keeps the 0 set
			// here.
			im_response = new Integer(0);
			Runnable run = new Runnable()
				{
					public void run()
					{
						im_response = 
							(Integer)dlg.showDialog(getParent());
					}
				};
			if (SwingUtilities.isEventDispatchThread())
				run.run();
			else
			{
				try
				{
					SwingUtilities.invokeAndWait(run);
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
			return retry && im_response.intValue() == 0;
		}
	}
}
