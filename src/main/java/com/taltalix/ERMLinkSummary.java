/*
 * Shows and edits the records linked to a resource parent record: getLinkedIDs asks the server for
 * the linked record IDs, refreshModel loads them into a sumtablemodel, and a
 * PaginatedListSelectionModel taken from an installed BasicTable tracks the selected rows. The
 * control panel holds four actions. One adds records picked in a ShowRecord dialog, one adds every
 * Holdings record listed in a server review file, one removes the selected links, and one hands
 * the selected ID to the owning panel. Adding and removing go through the ERMRecord's soft-link
 * calls. Afterwards the table model is rebuilt from the sorted vector of IDs and row 0 is
 * reselected. installTable must run before selection works, and the table and selection listeners
 * keep the remove action enabled only while a row is selected.
 */
package com.taltalix;

import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.util.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

//=====================================================
public class ERMLinkSummary
		implements ErrorHandler, ListSelectionListener, TableModelListener
{
	/**
	 * The record whose links are listed; setRecord reloads the model only when a different
	 * instance is passed.
	 */
	private WorkRec.Parent		m_parent;
	/**
	 * Holds the RecordIDs shown in the table; this class listens to it so the actions follow data
	 * changes.
	 */
	private sumtablemodel		dataModel;
	/**
	 * Supplies the current link type and the parent record used by the add and remove paths.
	 */
	private ILSModel			m_ILSModel;
	/**
	 * Null until installTable and again after uninstallTable; getSelectedRow, setSelectionInterval
	 * and clearSelection treat null as no table.
	 */
	private PaginatedListSelectionModel selectionModel;
	/**
	 * Built lazily by getControlPanel and emptied and dropped by prepareForGc.
	 */
	private iiipanel			controlPanel;
	private Action				addLinkAction;
	private Action				removeLinkAction;
	private Action				addListAction;
	private Action				selectAction;
	private BasicTable			table;
	private JButton				addActionButton, removeActionButton, addListActionButton;
	/**
	 * Cached handler tied to the control panel, created on first use by getUpdateHandler().
	 */
	private UpdateHandler		updateHandler;
	/**
	 * Parent for the dialogs and message boxes, and receiver of status-bar updates and of the ID
	 * chosen by SelectAction.
	 */
	private recsummarypanel 	owner;

	/**
	 * Holds recordlistener entries as class/listener pairs for fireRecordEvent.
	 */
	protected EventListenerList listenerList = new EventListenerList ();

	private static milstring			m_String = milstring.getInstance ();

	//=================================================
	public ERMLinkSummary (ILSModel ilsModel, recsummarypanel owner)
	{
		this.owner = owner;
		// The model starts out with CHECKIN as its record type; refreshModel later switches it to
		// the type of the first linked ID.
		dataModel = new sumtablemodel (RecordType.CHECKIN);
		dataModel.setColumnWeightPrefix (RecordType.ERM);
		// Tag strings are registered for each of the three record types the table can hold, so
		// whichever type is loaded has its own setting.
		dataModel.setTags (RecordType.CHECKIN, "@t,h");
		dataModel.setTags (RecordType.ORDER, "@t,i,0");
		dataModel.setTags (RecordType.ERM, "t,a");
		// Registering here makes tableChanged call updateActions whenever the data is replaced.
		dataModel.addTableModelListener (this);

		// The actions must exist before any table or selection event can reach updateActions.
		createActions();
		setModel (ilsModel);
	}

//=================================================
// get the links (or reverse links) for the current WorkRec.Parent
//=================================================
	public static List getLinkedIDs (WorkRec.Parent rec, RecordType linkType)
	{
		// Asks the server for the IDs linked to rec, then converts the returned strings to
		// RecordIDs in place.
		milproto.Request req
			= new milproto.Request ("milrec_ermholdsummary");
		req.put ("recnum", rec.getRecordID ().toString ());
		
		// The link type chooses the rectype sent with the request; for any other link type no
		// rectype is put.
		if (linkType == RecordType.ERM_ORDER)
			req.put ("rectype", RecordType.ORDER.getIdentifier ());
		else if (linkType == RecordType.ERM_HOLDING)
			req.put ("rectype", RecordType.CHECKIN.getIdentifier ());
		else if (linkType == RecordType.ERM)
			req.put ("rectype", RecordType.ERM.getIdentifier ());


		Map response = milstdprotocol.sendRequest (req);

		String status = (String)response.get ("status");
		// A missing or non-ok status gives an empty immutable list, so callers can always iterate
		// the result.
		if (status == null || !status.equals ("ok"))
			{
			return Collections.EMPTY_LIST;
			}

		List recIDs = (List)response.get ("recs");
		if (recIDs == null)
			{
			return Collections.EMPTY_LIST;
			}

		// Each string entry of the response's own list is replaced by its RecordID, so the list
		// returned holds RecordIDs only.
		int cnt = recIDs.size ();
		for (int i = 0; i < cnt; i++)
			{
			String sRecID = (String) recIDs.get (i);
			recIDs.set (i, RecordID.getRecordID (sRecID));
			}

		return recIDs;
	}	// end of getLinkedIDs () ===


//=================================================
	public void setModel (ILSModel ilsModel)
	{
		// Only stores the model; the link type it reports is read later, on each refresh and
		// action.
		m_ILSModel = ilsModel;

	}

	/**
	 * Reloads only when the parent instance changes, then selects linkID if given, or else row 0
	 * when the table has rows.
	 */
	public void setRecord (WorkRec.Parent parent, RecordID linkID)
	{
		if (m_parent != parent)
			{
			m_parent = parent;
			clearSelection ();
			refreshModel ();
			}

		// With no parent and no link there is nothing to select, although the selection was
		// already cleared if the parent changed.
		if (parent == null && linkID == null)
			return;

		if (linkID != null)
			setSelectedRecordID (linkID);

		else if (getActualRowCount () > 0 && !isSelectedIndex (0))
			{
			// getSelectedRow and isSelectedIndex use different selection calls. When the first
			// reads 0 while the second says row 0 is unselected, the selection is cleared before
			// row 0 is set again.
			if (getSelectedRow () == 0)
				clearSelection ();
			setSelectionInterval (0, 0);
			}
	}

//=================================================
	public PaginatedTableModel getModel ()
	{
		return dataModel;
	}

	public int getActualRowCount ()
	{
		return dataModel.getActualRowCount ();
	}

	public Object getValueAt (int row, int column)
	{
		return dataModel.getValueAt (row, column);
	}

	public RecordID getRecordIDAt (int row)
	{
		return dataModel.getRecordID (row);
	}

	/**
	 * Linear scan over the actual rows returning the first match or -1. It relies on every row
	 * below getActualRowCount having a non-null RecordID.
	 */
	public int getRow (RecordID itemID)
	{


		if (itemID == null)
			return -1;

		int rows = getActualRowCount ();
		for (int row = 0; row < rows; row++)
			{
			RecordID rid = dataModel.getRecordID (row);
			if (rid.equals (itemID))
				return row;
			}
		return -1;
	}

	public void setValueAt (Object value, int tableRow, int column)
	{
		dataModel.setValueAt (value, tableRow, column);
	}

	/**
	 * When the parent is null or no longer exists, the model keeps its previous rows. Otherwise
	 * the selection is cleared and the rows are replaced by the parent's current links.
	 */
	public synchronized void refreshModel ()
	{
		if (m_parent == null || !RecordUtils.recordExists (m_parent))
			;
		else
			{
			clearSelection ();

			// The link type is read at refresh time, so switching tabs in the ILS model changes
			// which links load on the next refresh.
			List recIDs = getLinkedIDs (m_parent,
										 m_ILSModel.getCurrentLinkType ());

			// Copied into a Vector because setVector takes one; the vector is sized to the list to
			// avoid regrowth.
			Vector v = new Vector (recIDs.size ());

			v.addAll (recIDs);

			dataModel.setVector (v);
			// The model's record type follows the first ID; an empty result leaves the previous
			// type in place.
			if (v.size () > 0)
				dataModel.setRecType ( ( (RecordID) v.get (0)).getRecordType ());
			}
	}

//=================================================
	public int getSelectedRow ()
	{
		// The lowest selected index stands for the selection; -1 when nothing is selected or no
		// table is installed.
		return (selectionModel != null ? selectionModel.getMinSelectionIndex () : -1);
	}

	public RecordID getSelectedRecordID ()
	{
		int row = getSelectedRow ();
		// Null when nothing is selected, so callers such as SelectAction may pass null on.
		return row > -1 ?
			getRecordIDAt (row) : null;
	}

	/**
	 * Selects only when the ID is present and its row is not already selected, which avoids firing
	 * a redundant selection event.
	 */
	public void setSelectedRecordID (RecordID itemID)
	{
		int row = getRow (itemID);
		if (row > -1 && row < getActualRowCount () && !isSelectedIndex (row))
			setSelectionInterval (row, row);
	}

	/**
	 * Wraps to the top: with 3 rows and row 2 selected, nextRow 3 is not below 3, so row 0 is
	 * chosen. With nothing selected, -1 + 1 gives row 0.
	 */
	public void selectNextItem ()
	{
		int nextRow = getSelectedRow () + 1;
		if (nextRow >= getActualRowCount ())
			nextRow = 0;
		setSelectionInterval (nextRow, nextRow);
	}

	/**
	 * Wraps to the bottom: with row 0 selected, -1 becomes getActualRowCount() - 1.
	 */
	public void selectPreviousItem ()
	{
		int previousRow = getSelectedRow () - 1;
		if (previousRow < 0)
			previousRow = getActualRowCount () - 1;
		setSelectionInterval (previousRow, previousRow);
	}

	/**
	 * Uses the WithoutOffset call, the same family as isSelectedIndex, so indexes match those
	 * returned by getRow.
	 */
	public void setSelectionInterval (int begin, int end)
	{
		if (selectionModel != null)
			selectionModel.setSelectionIntervalWithoutOffset (begin, end);
	}

	public boolean isSelectedIndex (int index)
	{
		return selectionModel.isSelectedIndexWithoutOffset (index);
	}

	public void clearSelection ()
	{
		if (selectionModel != null)
			selectionModel.clearSelection ();
	}

	/**
	 * Events from any other model are ignored; only dataModel changes refresh the actions.
	 */
	public void tableChanged (TableModelEvent e)
	{
		if (e.getSource () != dataModel)
			return;

		updateActions ();
	}

	public void valueChanged (ListSelectionEvent e)
	{
		// Waits for the final event of a drag or key sequence before refreshing the actions.
		if (e.getValueIsAdjusting ())
			return;

		updateActions ();
	}

	/**
	 * The table's selection model must be a PaginatedListSelectionModel, otherwise the cast
	 * throws. The table is then pointed at dataModel.
	 */
	public void installTable (BasicTable table)
	{
		selectionModel = (PaginatedListSelectionModel) table.
			getSelectionModel ();
		selectionModel.addListSelectionListener (this);
		table.setModel (dataModel);
		this.table = table;
	}

	/**
	 * The parameter is not used; the listener is detached from the selection model saved by
	 * installTable.
	 */
	public void uninstallTable (BasicTable table)
	{
		selectionModel.removeListSelectionListener (this);
		selectionModel = null;
		this.table = null;
	}

	private void createActions ()
	{
		addLinkAction = new AddLinkAction ();
		addListAction = new AddListAction ();
		removeLinkAction = new RemoveLinkAction ();
		// Starts disabled because no row is selected until the table is installed and a selection
		// is made.
		removeLinkAction.setEnabled (false);
		selectAction = new SelectAction ();
	}

	private void updateActions ()
	{
		// Remove is enabled exactly while some row is selected.
		removeLinkAction.setEnabled (getSelectedRow () > -1);
	}
//=================================================
	private boolean canAddRelatedRecord ()
	{
		// Asks the current user object for authorization 217 and returns its answer.
		return user.getCurrentUser ().hasAuthorization (217);
	}

	/**
	 * The four buttons are added only once, but names, visibility and the add permission are
	 * recomputed from the current link type on every call.
	 */
	public iiipanel getControlPanel ()
	{
		if (controlPanel == null)
			controlPanel = new iiipanel (new iiiflowlayout (4));

		if (controlPanel.getComponentCount () == 0)
			{
			controlPanel.add (addActionButton = new SierraButton (addLinkAction));
			controlPanel.add (removeActionButton = new SierraButton (removeLinkAction));
			controlPanel.add (addListActionButton = new SierraButton (addListAction));
			controlPanel.add (new SierraButton (selectAction));
			}

		// Select keeps the same name in every tab.
		selectAction.putValue (Action.NAME, "&Select");
		// add / remove holding action buttons should only be active in the appropriate tab!
		RecordType linkType = m_ILSModel.getCurrentLinkType ();
		
		// Order tab: add and remove are shown and the list button is hidden. Holding tab: all
		// three are shown. Any other type hides all three, leaving only Select.
		if (linkType == RecordType.ERM_ORDER)
			{
			addLinkAction.putValue (Action.NAME, "&Add Related Order");
			addListAction.putValue (Action.NAME, 
							"Add &List of Related Holdings");
			removeLinkAction.putValue (Action.NAME, "&Remove Related Order");
			removeActionButton.setVisible (true);
			addActionButton.setVisible (true);
			addListActionButton.setVisible (false);
			
			// Without the authorization the add actions are disabled; nothing in this method
			// enables them again.
			if (!canAddRelatedRecord ())
				{
				addLinkAction.setEnabled (false);
				addListActionButton.setEnabled (false);
				}
			}
		else if (linkType == RecordType.ERM_HOLDING)
			{
			addLinkAction.putValue (Action.NAME, "&Add Related Holding");
			removeLinkAction.putValue (Action.NAME, "&Remove Related Holding");
			removeActionButton.setVisible (true);
			addActionButton.setVisible (true);
			addListActionButton.setVisible (true);
			if (!canAddRelatedRecord ())
				{
				addLinkAction.setEnabled (false);
				addListActionButton.setEnabled (false);
				}
			}
		else
			{
			removeActionButton.setVisible (false);
			addActionButton.setVisible (false);
			addListActionButton.setVisible (false);
			}
		return controlPanel;
	}

	/**
	 * Calling this builds the control panel if it does not exist yet, which reads the current link
	 * type from m_ILSModel.
	 */
	private UpdateHandler getUpdateHandler ()
	{
		if (updateHandler == null)
			updateHandler =
				new RecordUtils.DefaultUpdateHandler (getControlPanel ());

		return updateHandler;
	}

	/**
	 * Returns a fresh handler tied to the given component; the removal thread uses it so messages
	 * attach to the progress dialog.
	 */
	private UpdateHandler getUpdateHandler (Component component)
	{
		return new RecordUtils.DefaultUpdateHandler (component);
	}

//=================================================
	private class AddLinkAction
			extends iiiaction
	{
		/**
		 * Filled in by the record listener while the ShowRecord dialog is open, then read after
		 * the dialog returns.
		 */
		private RecordID linkID;
		private Object data;

		private AddLinkAction ()
		{
			super ("erm_add_link", "&Add holding");
		}

		public void actionPerformed (ActionEvent e)		// add related holding button pressed
		{
			// The link type picks the record type offered for linking: orders, holdings (CHECKIN),
			// or otherwise ERM resources.
			RecordType linkType = m_ILSModel.getCurrentLinkType ();

			RecordType targetType;
			if (linkType == RecordType.ERM_ORDER)
				targetType = RecordType.ORDER;
			else if (linkType == RecordType.ERM_HOLDING)
				targetType = RecordType.CHECKIN;
			else
				targetType = RecordType.ERM;
			
			// A new ShowRecord is limited to browsing BIB and the target type, view-only, and
			// opens on the edit tab of the target type.
			ShowRecord sr = new ShowRecord ();		// new instance of showrecord to display the targetType, above
			sr.setAllowBrowse (true);
			sr.getBibPanel ().setRectypes (
				new RecordType[] {RecordType.BIB, targetType});

			sr.getILSModel ().setAllowSelectRectype (targetType);
			
			sr.setViewOnly (true);
			sr.getILSModel ().setPrimaryLinkType (targetType);
			sr.getILSModel ().setDefaultTab (targetType, tabpanel.EDIT_RECORD);
			sr.getILSModel ().enableAutoFire (false);
			// Cleared before each dialog so a record chosen on an earlier use cannot be attached
			// again.
			linkID = null;
			data = null;

			recordlistener recListener = new recordlistener ()
			{

				// selecting a record from showRecord triggers the below 
				public void recordAction (recordevent e)
				{
					ShowRecord showRecord = (ShowRecord) e.getSource ();



					// Only the event with ID 13 is used: it stores the chosen ID and the event
					// data, then closes the dialog.
					switch (e.getID ())
					{
					case 13:
						{
						linkID = e.getRecordID ();
						data = e.getData ();
						showRecord.closeDialog ();
						break;
						}
					default:
						break;
					}
				}		// end of recordAction () ===
			};			// end of recListener === inner class

			sr.addRecordListener (recListener);
			String sAddLink;
			if (linkType == RecordType.ERM_ORDER)
				sAddLink = "Add Related Order";
			else if (linkType == RecordType.ERM_HOLDING)
				sAddLink = "Add Related Holding";
			else
				sAddLink = "Add Related Resource";
			// The select mode is switched to multi-add for this dialog and restored afterwards,
			// since the ILS model belongs to sr and outlives this call.
			ILSModel.SelectMode mode_save = sr.getILSModel ().getCurrentSelectMode ();
			sr.getILSModel ().setCurrentSelectMode (ILSModel.SELECT_MODE_MULTIADD);
			sr.showDialog (ERMLinkSummary.this.getControlPanel (), sAddLink);
			// The code after showDialog reads linkID and data, so it relies on showDialog
			// returning only once the dialog has closed.
			sr.removeRecordListener (recListener);
			sr.getILSModel ().setCurrentSelectMode (mode_save);

			// With no single ID, the event data may be a Vector holding several choices. Each
			// RecordID in it is linked and any other element is skipped; data that is not a Vector
			// adds nothing.
			if (linkID == null)		// added multi records to related holdings
				{
				if (data instanceof Vector)
					{
					Vector vec = (Vector) data;
					Iterator it = vec.iterator ();
					while (it.hasNext ())
						{
							Object ob = it.next ();
							if (ob instanceof RecordID)
								{
								RecordID record_id = (RecordID) ob;
								addLink (record_id, false);
								}
						}
					}
				}
			else
				addLink (linkID, false);
			// Refreshes the owner's status bar whether or not anything was attached.
			owner.updateStatusBar (true, true);
	
		}		// end of actionPerformed === method

	}	// end of AddLinkAction === private inner class
//=================================================
// attaches one record to the current resource; called from AddLinkAction and AddListAction
//=================================================
	private boolean addLink (RecordID recID, boolean adding_list)
	{
		// Only CHECKIN, ORDER and ERM records can be attached; anything else shows a message and
		// returns false.
		RecordType rectype = recID.getRecordType ();
		
		if (rectype != RecordType.CHECKIN &&
			rectype != RecordType.ORDER &&
			rectype != RecordType.ERM)
			{
			JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent (owner),
				milstring.getInstance ().getString ("Attempting to attach invalid rec type."));
			return false;
			}		// valid rec types are order, checkin, and erm

		// The parent is read from the ILS model at call time, not from m_parent, and it must be an
		// ERMRecord.
		WorkRec.Parent parent = m_ILSModel.getParentRecord ();
		if (!(parent instanceof ERMRecord))
			{
			JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent (owner),
				milstring.getInstance ().getString ("Attempting to attach to non-Resource record-parent."));
			return false;
			}

		ERMRecord ermRec = (ERMRecord) parent;

		// Opened for writing and closed at the end of the method whether or not the link succeeds.
		WorkRec rec = WorkRec.getRecord (this, recID, WorkRec.Op.WRITE);
		boolean success;
		if (ermRec.addSoftLink (rec, this, getUpdateHandler ()))
			{
			// The new ID is appended to the model's sorted vector. A single add replaces the
			// model's data at once, while list mode leaves that to attachHoldings after the loop.
			Vector recIDs = dataModel.getSortedVector ();
			recIDs.add (recID);
			if (!adding_list)
				{
				clearSelection ();
				dataModel.setVector (recIDs);
				}
			// The vector holds at least the new ID, so row 0 is selected after every successful
			// add, in list mode too.
			if (recIDs.size () > 0)
				setSelectionInterval (0, 0);
			success = true;
			}
		else
			success = false;

		rec.close ();
		return success;
	}	// end of addLink () ===


//=================================================
	private class RemoveLinkAction
			extends iiiaction
	{

		private RemoveLinkAction ()
		{
			super ("erm_remove_link", "&Remove holding");
		}

		public void actionPerformed (ActionEvent e)
		{
			removeSelectedLink ();
		}

	}

	/**
	 * Set by the progress dialog's Cancel listener and read by the removal thread before each
	 * record.
	 */
	private boolean removing_holdings_cancelled;
    /**
     * Set by either removal branch and checked after them to decide whether the model needs
     * rebuilding.
     */
    private boolean at_least_one_removed;
	/**
	 * Working copy of the model's IDs, pruned as each link is removed and then pushed into the
	 * model and dropped.
	 */
	private Vector recIDs;

	/**
	 * Closes each WorkRec in the vector; used when the user declines the removal after the records
	 * were opened.
	 */
	private void closeRecs (Vector recs)
	{
		Iterator it = recs.iterator ();
		while (it.hasNext ())
			((WorkRec) it.next ()).close ();
	}
//=================================================
	private void removeSelectedLink ()			// ERMLinkSummary
	{
		WorkRec.Parent parent = m_ILSModel.getParentRecord ();
		if (!(parent instanceof ERMRecord))
			return;

		ERMRecord ermRec = (ERMRecord) parent;

		// Walks min to max and tests each index, so gaps are skipped. With rows 1 and 3 selected,
		// indexes 1, 2 and 3 are checked and only 1 and 3 are opened.
		int min_index = selectionModel.getMinSelectionIndex ();
		int max_index = selectionModel.getMaxSelectionIndex ();
		final Vector removable_recs = new Vector ();

		recIDs = new Vector (dataModel.getSortedVector ());
		int index;
		at_least_one_removed = false;

		for (index = min_index; index <= max_index; index++)
			{
			if (isSelectedIndex (index))
				{
				RecordID recID = getRecordIDAt (index);
				if (recID != null)
					{
					WorkRec rec =
						WorkRec.getRecord (this, recID, WorkRec.Op.WRITE);
					removable_recs.add (rec);
					}
				}
			}
		// One record is removed directly on this thread after a yes/no prompt.
		if (removable_recs.size () == 1)
			{
			if (!milmsgbox.doYesNo (owner, "Remove Related Holding?",
				m_String.getString ("Disassociate this Holding from the Resource?")))
				{
				closeRecs (removable_recs);
				return;
				}

			WorkRec rec = (WorkRec) removable_recs.get (0);
			boolean result =
				ermRec.removeSoftLink (rec, this, getUpdateHandler ());
			// The ID leaves the working list only when removeSoftLink reports success; the record
			// is closed either way.
			if (result)
				{
				at_least_one_removed = true;
				recIDs.remove (rec.getRecordID ());
				}
			rec.close ();
			}
		else
			{
			// Several records go through a worker thread while a modal progress dialog shows, and
			// Cancel can stop the work between records.
			if (!milmsgbox.doYesNo (owner, "Remove Related Holdings?",
				m_String.getString ("Disassociate these Holdings from the Resource?")))
				{
				closeRecs (removable_recs);
				return;
				}

			removing_holdings_cancelled = false;
			String[] text = {m_String.getString ("Please wait while the records are processed") + "   "};
			String sTitle = m_String.getString ("In progress");

			final DancingBearDialog m_DancingBear
				= new DancingBearDialog (owner, new ImageIcon (
				SierraImage.getInstance ().getImage (0,
				"sierra_spinning.gif")), text,
				sTitle, true);
			// The dialog's default Cancel handling is replaced by one that only raises the flag,
			// so the record being processed finishes first.
			m_DancingBear.removeCancelButtonDefaultAction ();
			m_DancingBear.addCancelActionListener (new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
				removing_holdings_cancelled = true;
				}
			});

			// Removes links one by one, counting only successes. Each record is closed after its
			// attempt and the dialog text shows the running count.
			Thread thread = new Thread (new Runnable ()
			{
				public void run ()
				{
				int num_processed = 0;
				Iterator it = removable_recs.iterator ();

				while (!removing_holdings_cancelled && it.hasNext ())
					{
					WorkRec rec = (WorkRec) it.next ();
					boolean result =
						ermRec.removeSoftLink (rec, ERMLinkSummary.this,
						getUpdateHandler (m_DancingBear.getJDialog ()));
					if (result)
						{
						at_least_one_removed = true;
						recIDs.remove (rec.getRecordID ());
						num_processed ++;
						}
					rec.close ();
					String[] text = {Integer.toString (num_processed) + "  " +
						m_String.getString ("records have been processed.") + "   "};						
					m_DancingBear.changeDialogText (text);
					Thread.yield ();
					}
				// After a cancel, the records never processed are still closed.
				while (it.hasNext ())
					((WorkRec) it.next ()).close ();
				// Waits until the dialog is initialized and visible before closing it, so the
				// close cannot happen before the dialog appears.
				while (m_DancingBear != null && !(m_DancingBear.isInitialized ()
						&& m_DancingBear.getJDialog ().isVisible ()))
					Thread.yield ();
				if (m_DancingBear != null && m_DancingBear.isInitialized ())
					m_DancingBear.closeDialog ();
				}		// end of run () ===
			});			// end of Runnable thread === inner class

			// Timeout is suspended while the worker runs and restored at the end of the method.
			AppContext.getAppContext ().getMainPanel ().suspendTimeout (true);
			thread.start ();
			// The result checks below come after this call, so they rely on showDialog returning
			// once the worker has closed the dialog.
			m_DancingBear.showDialog ();
			}

		// The model is rebuilt only when something was removed, and row 0 is reselected when rows
		// remain.
		if (at_least_one_removed)
			{
			dataModel.setVector(recIDs);
			clearSelection();
			if (recIDs.size() > 0)
				setSelectionInterval(0, 0);
			recIDs = null;
			}

		AppContext.getAppContext ().getMainPanel ().suspendTimeout (false);
		owner.updateStatusBar (true, true);
	}

//=================================================
	public void publish (String errmsg)
	{
		// Implements ErrorHandler by showing the message as a warning box over the owner.
		milmsgbox.doWarning (owner, "Error", errmsg);
	}
//=================================================
//	list management

	public void addRecordListener (recordlistener l)
	{
		listenerList.add (recordlistener.class, l);
	}

	public void removeRecordListener (recordlistener l)
	{
		listenerList.remove (recordlistener.class, l);
	}

	/**
	 * The listener array holds class/listener pairs, so it is walked two entries at a time from
	 * the end, removing each pair.
	 */
	private void removeListeners ()
	{
		Object[] listeners = listenerList.getListenerList ();

		for (int i = listeners.length - 2; i >= 0; i -= 2)
			listenerList.remove ( (Class) listeners[i], (EventListener) listeners[i + 1]);
	}

	/**
	 * Walks the pairs from last to first, so the most recently added recordlistener is called
	 * first; entries of other classes are skipped.
	 */
	public void fireRecordEvent (recordevent e)
	{
		Object[] listeners = listenerList.getListenerList ();

		for (int i = listeners.length - 2; i >= 0; i -= 2)
			{
			if (listeners[i] == recordlistener.class)
				((recordlistener) listeners[i + 1]).recordAction (e);
			}
	}
//=================================================
	public void prepareForGc ()
	{
		// Empties the control panel, drops the parent and removes all record listeners;
		// getControlPanel would build a new panel afterwards.
		if (controlPanel != null)
			{
			controlPanel.removeAll ();
			controlPanel = null;
			}
		m_parent = null;
		removeListeners ();
	}


	private class SelectAction
			extends iiiaction
	{
		private RecordID linkID;

		private SelectAction ()
		{
			super ("erm_select", "&Select");

		}
		public void actionPerformed (ActionEvent e)
		{
			// Hands the selected ID, or null when nothing is selected, to the owner.
			ERMLinkSummary.this.owner.submitRecordID(getSelectedRecordID ());
		}

	}

	private class AddListAction extends iiiaction
									implements ListSelectionListener,
									KeyListener
	{
		/**
		 * Codes passed to formatError. FIRST_DELIMITER and SECOND_DELIMITER also give the
		 * delimiter number printed in the message.
		 */
		private final static int NO_RECTYPE = 0, FIRST_DELIMITER = 1,
						SECOND_DELIMITER = 2, NUMBER_FORMAT = 3;
		private JButton add_button = null, cancel_button = null;
		private JDialog choose_review_file_dialog = null;
		private JList review_file_names = null;
		private JPanel center_panel;
		private JLabel number_label;
		private JScrollPane center_scrollpane;
		private GridBagConstraints grid;
		/**
		 * Parallel vectors: one index refers to the same review file in each of them and in the
		 * JList.
		 */
		private Vector review_files,
					review_file_rectypes,
					review_file_numrecs,
                    review_file_numbers;
		private String m_sTimeLastUpdated = null;
		/**
		 * True while the attach thread runs; cleanUp(false) then leaves the dialog for that thread
		 * to hide.
		 */
		private boolean thread_running = false;
		/**
		 * The attach loop runs while this is true; cleanUp sets it false, which is how Cancel
		 * stops the loop.
		 */
		boolean not_cancelled = true;
		/**
		 * Number of holdings attached so far, shown in number_label and in the final summary.
		 */
		private int attached_num = 0;
		private milstring m_String = milstring.getInstance ();
		private String number_message = m_String.getString ("have been attached.");



        //=================================================
		private AddListAction ()
		{
			super ("erm_add_list", "Add &List of Related Holdings");
		}

/*		====================================================
		createReviewFileJList ()
		Requests the review file list from the server and sets up the JList
		with the names of the review files that hold Holdings records.
			The review file info is kept in 4 vectors:
				review_files				- filename
				review_file_rectypes		- record type
				review_file_numrecs			- number of records in file
				review_file_numbers			- the file number
		Returns null on success, otherwise a message to show.
//========================================================*/
		private String createReviewFileJList ()
		{

			System.out.println("ERMLinkSummary.createReviewFileJList()");
			// Requests the review file list and rebuilds the JList and the four vectors from the
			// reply.
			milproto mproto = new milproto (1);

			milproto.Request req = new milproto.Request ("bool_revfile_list");
			req.put ("forrangetool", "true");

			review_file_names = new JList ();
			review_file_names.setBorder( LineBorder.createGrayLineBorder ());
			review_file_names.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
			review_file_names.addListSelectionListener (this);

			review_files = new Vector ();
			review_file_rectypes = new Vector ();
			review_file_numrecs = new Vector ();
			review_file_numbers = new Vector ();
			
			Map response = mproto.sendGet(req);

			String status = (String)response.get ("status");
			Vector v = new Vector();

			// On ok the entries are parsed. Any other status returns a message and leaves the new,
			// empty vectors in place.
			if (status.equals ("ok"))
				{
				v = (Vector) response.get ("reviewfiles");
				m_sTimeLastUpdated = (String) response.get ("timestamp");

				Vector review_file_names_vector = new Vector();

			/*
				*vec elements: "172 LATEST3\0023\0024\002a/m/c"
				*firstspace		index of the first space
				*fieldwall		index of the first field wall (\002)
				*secondwall		index of the second field wall (\002)
				*rectypewall	index of the rectype field wall (\002)
				Only Holdings (checkin) files are kept.
			*/

				int nSize = v.size ();
				// For the sample entry in the comment above, the space is at 3 and the walls at
				// 11, 13 and 15. The name is "LATEST3", the file field "3", the record count "4"
				// and the number "172", and the character at 16 decides the type.
				for (int i = 0; i < nSize; i ++)
					{
					String s = (String) v.elementAt (i);

					int nIndex0 = s.indexOf (' ');
					int nIndex1 = s.indexOf ('\002');
					int nIndex2 = s.substring (nIndex1 + 1).indexOf ('\002') + nIndex1 + 1;
					int nIndex3 = s.lastIndexOf ('\002');
					if (! (nIndex0 != -1 && nIndex1 != -1 && nIndex2 != -1 && nIndex3 != -1))
					    {
					    iiilog.sysprint ("ERMLinkSummary.This review file entry has bad data :" + i + "" + s);
					    }
					else
						{
						RecordType rectype = null;
						try
						    {
						    char c = s.charAt (nIndex3 + 1);
						    // A type character RecordType does not know leaves rectype null, so
						    // the entry is skipped like any non-CHECKIN file.
						    rectype = RecordType.getRecordType (String.valueOf (c));
						    } catch (RecordType.UnknownRecordType ee){}

						if (rectype ==  RecordType.CHECKIN)
						{

						    String sIndex = s.substring (0, nIndex0);	
						    // Each kept entry is appended at the same index in every vector and in
						    // the JList data.
						    int nNewIndex = review_files.size ();
						    review_files.insertElementAt (s.substring (nIndex1 + 1, nIndex2), nNewIndex);
						    review_file_numrecs.insertElementAt (s.substring (nIndex2 + 1, nIndex3), nNewIndex);
						    review_file_names_vector.add (nNewIndex, s.substring (nIndex0+1, nIndex1));
						    
                            // A non-numeric leading number stores null;
                            // getAndAttachReviewFileOfHoldings then returns without attaching.
                            Integer fileIndex = null;
                            try
                                { fileIndex = new Integer (sIndex); }
                            catch (NumberFormatException e) {}

						    review_file_numbers.add (nNewIndex, fileIndex);
						   review_file_rectypes.add (nNewIndex, s.substring (nIndex3 + 1));
						    }
                        } // end of just handling holdings records
					}	// end of for loop
				// With no Holdings files, the fields are nulled and a message is returned instead
				// of opening the dialog.
				if (review_files.size () == 0)
					{

					review_file_names = null;
					review_file_numbers = null;
					review_files = null;
					review_file_rectypes = null;
					review_file_numrecs = null;
					return m_String.getString ("No review files contain Holdings");
					}
				
				review_file_names.setListData (review_file_names_vector.toArray ());
				return null;
				}
			else
				{
				System.out.println ("getDataFromServer did not " +
					"receive an ok status from the server");
				return m_String.getString ("Error retrieving Review Files from Server.");
				}
			}				// end of createReviewFileJList () === method


		private void reviewFileChooserDialogSetup ()
		{
			// The flags are reset for each new dialog so a cancel from an earlier run does not
			// stop this one.
			not_cancelled = true;
			thread_running = false;
			milstring m_String = milstring.getInstance ();

			choose_review_file_dialog = new JDialog (JOptionPane.getFrameForComponent (owner),
									m_String.getString ("Add List of Related Holdings"));
			choose_review_file_dialog.addWindowListener (new DialogClose ());
			// Closing the window does nothing by itself; DialogClose routes it through
			// cleanUp(false).
			choose_review_file_dialog.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);

			JPanel  dialog_panel = new JPanel ();

			dialog_panel.setBorder (BorderFactory.createEmptyBorder (5,5,5,5));
			dialog_panel.setLayout (new BorderLayout ());
			choose_review_file_dialog.getContentPane ().add (dialog_panel);

			// Needs the JList from createReviewFileJList, which actionPerformed always calls
			// first.
			review_file_names.addKeyListener (this);

			center_panel = new JPanel (new GridBagLayout ());
			center_panel.setBorder (BorderFactory.createTitledBorder
									    (BorderFactory.createLoweredBevelBorder (),
										m_String.getString ("Choose a Review File of Holdings:")));
			dialog_panel.add ("Center", center_panel);

			center_scrollpane = new JScrollPane ();
			center_scrollpane.setBorder (
             BorderFactory.createCompoundBorder (
             	BorderFactory.createEmptyBorder (5,0,0,0),
                BorderFactory.createLineBorder (Color.lightGray)));
			JViewport vp = center_scrollpane.getViewport ();
			vp.add (review_file_names);

			grid = new GridBagConstraints ();
			grid.fill = GridBagConstraints.BOTH;
			grid.gridx = 0;
			grid.gridy = 0;
			grid.weightx = 1.0;
			grid.weighty = 1.0;
			
			center_panel.add (center_scrollpane, grid);


			add_button = computil.getJButton ("&Add");
			cancel_button = computil.getJButton ("&Cancel");
			add_button.addActionListener (this);
			cancel_button.addActionListener (this);
			add_button.addKeyListener (this);
			cancel_button.addKeyListener (this);

			JPanel  buttons_panel = new JPanel ();
			buttons_panel.add (add_button);
			// Add stays disabled until valueChanged sees a selected file.
			add_button.setEnabled (false);

			buttons_panel.add (cancel_button);
			dialog_panel.add ("South", buttons_panel);

			choose_review_file_dialog.pack ();
		}				// end of reviewFileChooserDialogSetup () === method

/*		============================================================
			getAndAttachReviewFileOfHoldings ()
			
			called after selecting the REVIEW FILE;
			reads the records of the review file and attaches the
			distinct Holdings records to the Resource via attachHoldings ()
		============================================================*/
		private void getAndAttachReviewFileOfHoldings ()
		{
			int index = review_file_names.getSelectedIndex ();
			
			// An index outside the vectors, or no selection (-1), returns without doing anything.
			if ((index < 0) || (index >= review_file_numbers.size ()))
				return;

			Integer fileIndex = (Integer) review_file_numbers.get (index);

			if (fileIndex == null)
				return;

//=========================== get a list of all the review file records:
			int cnt = milstdprotocol.getReviewFileRecordCount (fileIndex.intValue ());
			List recordnums = milstdprotocol.listReviewFileRecords (fileIndex.intValue (), 1, cnt);
			//===============================================
			
			Iterator it = recordnums.iterator ();
			String recnum;
			String recnum_to_parse;
			String rectype;

			// Keys are the record-number strings and values their Integers, so each number is
			// attached once and the repeats flag records any duplicates.
			HashMap hash_map = new HashMap ();		// hashmap to remove duplicates
			while (it.hasNext ())
				{
			//=====================================
				recnum_to_parse = (String) it.next ();
				
				// Blank lines are skipped, while any other malformed line aborts the whole file.
				if (recnum_to_parse.trim ().length () <= 0)
					{
					System.out.println ("trimmed recnum_to_parse is empty");
					continue;	// skip empted or white space lines in the review file list.
					}
				// A line such as "c|123|x" splits at 1 into type "c" and rest "123|x", then at 3
				// into "123". A delimiter missing or at position 0 gives a format error.
				index = recnum_to_parse.indexOf ('|');
				if (index > 0)
					{
					recnum = recnum_to_parse.substring (index + 1);
					rectype = recnum_to_parse.substring (0, index);

					// Any type other than the single letter "c" aborts, and nothing is attached
					// because attaching starts only after the whole list parses.
					if (rectype.length () != 1 || ! (rectype.equals ("c")))
						{
						formatError (NO_RECTYPE);
						return;
						}
					index = recnum.indexOf ('|');
					if (index > 0)
						{
						recnum = recnum.substring (0, index);
						try
							{
							// catch duplicates - use a hashmap so the same record
							// is not attached more than once to the same ermrec.
							if (hash_map.get (recnum) == null)
								hash_map.put (recnum, new Integer (recnum));        // may throw NumberFormatException
							else    // this is a repeat, skip it
							    repeats = true;
							}
						catch (NumberFormatException nfe)
							{
							formatError (NUMBER_FORMAT);
							return;
							}
						}
					else
						{
						formatError (SECOND_DELIMITER);
						return;
						}
					}
				else
					{
					formatError (FIRST_DELIMITER);
					return;
					}
				}                         // end of while (it.hasNext ())
			// The HashMap values are attached in the map's own order, not in the file's order.
			if (! hash_map.isEmpty ())
			    attachHoldings (hash_map.values ());
			else    // no records to attach!
			    cleanUp (true);
		}				// end of getAndAttachReviewFileOfHoldings () === method

//	-----------------------------------------------------------
		boolean repeats = false;
		//	Attach each of the recs in the review file to this Resource

		private void attachHoldings (final Collection records)
		{
			// The worker swaps the file list for a progress panel, then attaches each number as a
			// CHECKIN RecordID through addLink in list mode.
			new Thread ()
			{
				public void run ()
				{
					thread_running = true;
					JLabel wait_message
						= computil.getJLabel ("Please wait while Holdings are attached.");
					JLabel cancel_message
						= computil.getJLabel ("Or Press Cancel to Stop.");
					JPanel wait_cancel_panel = new JPanel (new GridLayout (4,1));
					JPanel wait_cancel_float_panel = new JPanel ();	// Float Layout - centers
					attached_num = 0;
					number_label = new JLabel (attached_num + " " + number_message);
					wait_cancel_panel.add (wait_message);
					wait_cancel_panel.add (cancel_message);
					wait_cancel_panel.add (number_label);
					if (repeats)
					    {
					    JLabel repeats_message = 
                                computil.getJLabel ("There were repeat records in the review file");
                        wait_cancel_panel.add (repeats_message);
					    }
					wait_cancel_float_panel.add (wait_cancel_panel);

					center_panel.remove (center_scrollpane);
					center_scrollpane = null;	// let the GC handle it..
					center_panel.add (wait_cancel_float_panel, grid);

					// The key listener moves from the removed list to the progress panel so Escape
					// still reaches keyPressed.
					review_file_names.removeKeyListener (AddListAction.this);
					wait_cancel_panel.addKeyListener (AddListAction.this);

					not_cancelled = true;
					add_button.setEnabled (false);
					
					attached_num = 0;
					int total_num;

					Iterator it = records.iterator ();
					total_num = records.size ();
					RecordID record_id = null;
					// Stops when Cancel clears not_cancelled. After a failed attach the user is
					// asked whether to go on, and answering No ends the loop.
					while (not_cancelled && it.hasNext ())
						{
						Integer recnum = (Integer) it.next ();
						record_id = new RecordID (RecordType.CHECKIN, recnum.intValue ());
						boolean added = addLink (record_id, true);
						if (added)
						    {
						    attached_num ++;
							number_label.setText (attached_num + " " + number_message);
						    }
						else
						    {
							String title = m_String.getString ("Continue or Abort Operation");
							String message =
								m_String.getString ("Do you wish to continue attemping to attach holdings?");
							int result = JOptionPane.showConfirmDialog (
													JOptionPane.getFrameForComponent (owner),
													message, title, JOptionPane.YES_NO_OPTION);
							if (result == JOptionPane.NO_OPTION)
								break;
                            }
						}
					choose_review_file_dialog.hide ();

					// addLink in list mode skips setVector, so the model's sorted vector is set
					// once here after the loop.
					Vector recIDs = dataModel.getSortedVector ();
					clearSelection ();
					dataModel.setVector (recIDs);
						
					// For example 3 successes out of 5 distinct numbers gives "3 of 5 Holdings
					// records have been attached."
					String message = attached_num + " " + m_String.getString ("of") + " " + total_num +
									     " " + m_String.getString ("Holdings records have been attached.");
					JOptionPane.showMessageDialog (JOptionPane.getFrameForComponent (owner), message);
					// Cleared before cleanUp so its forced hide and re-enable of the owner run
					// after the work.
					thread_running = false;

					cleanUp (true);
					}		// end of run () ===
				}.start ();
		}				// end of attachHoldings () ===

		//	can be activated by button or by keyPressed - enter button
		private void doAdd ()
		{
			// The repeats flag belongs to the field, so it must be cleared before each new parse.
			repeats = false;	// reset the flag for dup review file recnumbers
			getAndAttachReviewFileOfHoldings ();
		}

		/**
		 * One handler serves three sources: the dialog's Add and Cancel buttons, and the control
		 * panel button that opens the chooser.
		 */
		public void actionPerformed (ActionEvent e)
		{
			if (e.getSource () == add_button)
				doAdd ();
			else if (e.getSource () == cancel_button)
				{
				System.out.println ("Got Cancel");
				cleanUp (false);
				}
			else			// action invoked from the control panel
				{
				String message = createReviewFileJList ();

				if (message == null)
				    {
					reviewFileChooserDialogSetup ();
					computil.centerWindow (choose_review_file_dialog);
					// The owner frame is disabled while the chooser is open; every cleanUp path
					// enables it again.
					JOptionPane.getFrameForComponent (owner).setEnabled (false);
					choose_review_file_dialog.show ();
					}
				else
				    JOptionPane.showMessageDialog (JOptionPane.getFrameForComponent (owner), message);
				}
		}

		public void valueChanged (ListSelectionEvent e)
		{
			if (e.getValueIsAdjusting ())
				return;

			// Add is enabled exactly while a review file is selected.
			if (review_file_names.getSelectedIndex () >= 0)
				add_button.setEnabled (true);
			else
				add_button.setEnabled (false);
		}

		/**
		 * Builds, prints and shows an error for the given code; code 2 gives "delimiter 2 not
		 * found". It then force-closes the dialog.
		 */
		private void formatError (int delimiter_occurance_or_error_number)
		{
			String message = "Error retrieving record data from review file on server.  ";

			if (delimiter_occurance_or_error_number == NO_RECTYPE)
				message += "Can't find Holdings rectype.";
			else if (delimiter_occurance_or_error_number == NUMBER_FORMAT)
				message += "Can't parse record number from review file, NumberFormatException.";
			else
				message += "Can't parse record number from review file, delimiter " +
					delimiter_occurance_or_error_number + " not found."; 

			System.out.println (message);
			System.out.flush ();

			JOptionPane.showMessageDialog (JOptionPane.getFrameForComponent (owner),
											m_String.getString (message));
			cleanUp (true);
		}

		/**
		 * A forced call always hides the dialog. Otherwise it hides only when no attach thread
		 * runs and no cancel happened yet; during attach it just clears not_cancelled so the
		 * thread stops and hides the dialog itself.
		 */
		private void cleanUp (boolean force)
		{
			JOptionPane.getFrameForComponent (owner).setEnabled (true);
			if (force || (!thread_running && not_cancelled))
				choose_review_file_dialog.hide ();
			not_cancelled = false;
			owner.updateStatusBar (true, true);
		}

		class DialogClose extends WindowAdapter
		{
			/**
			 * The window close box behaves like Cancel.
			 */
			public void windowClosing (WindowEvent we)
			{
			cleanUp (false);
			}
		};

		/**
		 * Escape cancels from any listened component. Enter activates the focused button, or adds
		 * when the file list has a selection.
		 */
		public void keyPressed (KeyEvent e)
		{
			System.out.println (e.getKeyCode ());
			if (e.getKeyCode () == KeyEvent.VK_ESCAPE)
				cleanUp (false);
			else if (e.getSource () == cancel_button)
				{
				if (e.getKeyCode () == KeyEvent.VK_ENTER)
					cleanUp (false);
				}
			else if (e.getSource () == add_button)
				{
				if (e.getKeyCode () == KeyEvent.VK_ENTER)
					doAdd ();
				}
			else if (e.getSource () == review_file_names)
				{
				if ((e.getKeyCode () == KeyEvent.VK_ENTER) && (review_file_names.getSelectedIndex () >= 0))
					doAdd ();
				}
			else
				System.out.println ("Unhandled keyPressed event in ERMLinkSummary.AddListAction: e.getKeyCode(): "
						    + e.getKeyCode ());
		}

		public void keyReleased (KeyEvent e)
		{
		}

		public void keyTyped (KeyEvent e)
		{
		}
	}			// end of AddListAction === private inner class

}				// end of ERMLinkSummary === public class
