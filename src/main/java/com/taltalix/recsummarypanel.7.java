package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.util.ErrorHandler;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class recsummarypanel extends tabpanel
    implements ActionListener, enableable, KeyListener, ListSelectionListener,
    milprintable, iiieventlistener, popuplistener, ErrorHandler, SpiffySpineLabelDataProvider
{
  // summary classes
  private HoldItemSummary                m_HoldSummary;
  private ERMLinkSummary                 m_ERMLinkSummary;
  private PRSummary                      m_PRSummary;

  protected sumtablemodel                m_DataModel;
  protected BasicTable                   m_Table;
  protected JButton                      m_SelectBtn;

  private static milstring               m_String;
  protected String                       m_CurrentCard;

  // this variable is used to determine whether or not the print label
  // action has been created yet
  private iiiaction m_PrintLabelActn = null;   // print spineLabel

  private iiiaction m_QueueMonoLabelActn = null;  // put part label to print monograph label stack
  private List queueSpiffyLabelActions = null;
  private iiiaction viewSpiffyLabelQueuesAction = null;
  private iiiaction                      m_QuitActn;
  private iiiaction                      m_ModifyGroup;
  private iiiaction                      m_ExportRecord;
  private iiiaction                      m_DownloadExportedRecords;
  private iiiaction                      m_PreserveSortOrder;
  private iiiaction                      m_SaveAllActn;
  private iiiaction                      m_LinkToBib;
  private iiiaction                      m_TransferAttached;
  private iiiaction                      m_VolSortAscActn;
  private iiiaction                      m_VolSortDscActn;
  protected iiipopupmenu                 m_PopupMenu;

  private String m_KeysForRow = "";
  private Timer  m_KeyTimer;

  private boolean                        m_bShowQuit = true;  // Should the Quit action be shown in the Edit menu?

  private boolean m_bActionsSetup = false;

  private boolean m_bStaleParent = false;
  private boolean m_bStaleLink = false;

  private class ModifyGroupTask extends ProgressDialog.Task {
    List m_oRecords = null;
    int m_iRowCount = 0;
    int[] m_iRowsSelected = null;

    private ModifyGroupTask(List records, int rowCount, int[] rowsSelected) {
      m_oRecords = records;
      m_iRowCount = rowCount;
      m_iRowsSelected = rowsSelected;
    }

    public int getMaximumValue() {
            return (recsummarypanel.this.getRowCount());
        }

    public Component getComponent() {
            return (computil.getJLabel("Freeing records..."));
        }

    /**
     * Appends write copies of the given rows to the list it was handed, then closes every record
     * in that list. Progress advances by one per closed record, against a maximum taken from the
     * panel's current row count.
     */
    public void doTask() {
        /* gather write copies of selected records */
        int len = m_iRowsSelected.length;

        for(int i = 0; i < len; i++) {
          m_oRecords.add(recsummarypanel.this.getRecord(m_iRowsSelected[i], RecordOp.WRITE));
        }

        // free (close) the records, advancing the progress for each one
        Iterator i = m_oRecords.iterator();

        while(i.hasNext()) {
          ((WorkRec)i.next()).close();
          incrementValue(1);
        }
      }
  }

  public void removeActions(iiiactionmanager actionMgr) {
    // Cleared first so a selection change during removal cannot set the actions up again.
    m_bActionsSetup = false;
    if (m_PrintLabelActn != null)
      actionMgr.remove(m_PrintLabelActn, true);
    if (m_QueueMonoLabelActn != null)
      actionMgr.remove(m_QueueMonoLabelActn, true);
    // Only called when the list exists, since removeQueueSpiffyLabelActions iterates it without a
    // null check.
    if (queueSpiffyLabelActions != null)  {
      removeQueueSpiffyLabelActions(actionMgr);
    }
    if (viewSpiffyLabelQueuesAction != null) {
      actionMgr.remove(viewSpiffyLabelQueuesAction, true);
    }
    if (m_VolSortAscActn != null)
      actionMgr.remove(m_VolSortAscActn, true);
    if (m_VolSortDscActn != null)
      actionMgr.remove(m_VolSortDscActn, true);
    if (m_ModifyGroup != null)
      actionMgr.remove(m_ModifyGroup, true);
    if (m_PreserveSortOrder != null)
      actionMgr.remove(m_PreserveSortOrder, true);
    if (m_SaveAllActn != null)
      actionMgr.remove(m_SaveAllActn, true);
    if (m_LinkToBib != null)
      actionMgr.remove(m_LinkToBib, true);
    if (m_TransferAttached != null)
      actionMgr.remove(m_TransferAttached, true);
    if (m_ExportRecord != null) {
      actionMgr.remove(m_ExportRecord, true);
    }
    if (m_DownloadExportedRecords != null) {
      actionMgr.remove(m_DownloadExportedRecords, true);
    }

    actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "Tr&ansfer attached");
    actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "&Link to additional bib record");
    actionMgr.setEnabled("PrintTable", false);

    // The Quit action is removed only when it was shown.
    if (m_bShowQuit && m_QuitActn != null) {
      actionMgr.remove(m_QuitActn, true);
    }
  }

  private void addQueueSpiffyLabelActions(iiiactionmanager actionManager) {
    queueSpiffyLabelActions = setQueueSpiffyLabelActions();
    viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();
    // The view action and the queue listener are registered only when queue actions exist. The
    // submenu is created before its entries are added; its name must match the one used in removal
    // and in enableMenu.
    if (queueSpiffyLabelActions != null) {
      actionManager.add("&Tools", viewSpiffyLabelQueuesAction);
      SpiffySpineLabelQueues.getInstance().addIiiEventListener(this);
      actionManager.createSubMenu("&Tools", "Q&ueue Spine Labels to Print");
      for (int i = 0; i < queueSpiffyLabelActions.size(); i++) {
        actionManager.add("Q&ueue Spine Labels to Print", (iiiaction)queueSpiffyLabelActions.get(i));
      }
    }
  }

  private void removeQueueSpiffyLabelActions(iiiactionmanager actionManager) {
    for (int i = 0; i < queueSpiffyLabelActions.size(); i++) {
      actionManager.remove((iiiaction)queueSpiffyLabelActions.get(i));
    }
    actionManager.removeSubMenu("&Tools", "Q&ueue Spine Labels to Print");
  }

  /**
   * Non-item rows are ignored. The cast to Vector holds because items is created as a Vector.
   */
  public void doPrintMonoLabel () {
    List items = new Vector();
    int[] ii = m_Table.getSelectedRows();
    WorkRec irec;
    for(int i = 0; i < ii.length; i++) {
        irec = getRecord(ii[i], RecordOp.READ);
        if (irec instanceof ItemRecord) {
            items.add((ItemRecord) irec);
        }
    }

    new monolabel().editIRec(this, getBibRecord(), (Vector)items,"cont");
  }

  /**
   * A null message is replaced with a generic queueing error.
   */
  private void doWarning (String msg) {
      milmsgbox mb = new milmsgbox("Error", 0);
      if (msg != null) {
          mb.addMessage(msg);
      }
      else {
          mb.addMessage(m_String.getString("An unknown error occurred while tring to queue monographic labels"));
      }
      mb.showDialog(this);
  }

  /**
   * Queues labels for the selected ITEM rows and skips other row types. A single unsaved new item
   * aborts the whole queue, so nothing is queued.
   */
  public void doQueueMonoLabel () {
    List items = new Vector();
    int[] ii = m_Table.getSelectedRows();

    // check for new ItemRecords
    for(int i = 0; i < ii.length; i++) {
        if (getRecordID(ii[i]).getRecordType() == RecordType.ITEM) {
            ItemRecord rec = (ItemRecord)getRecord(ii[i], RecordOp.READ);
            if (RecordUtils.isNewRecord(rec)) {
              doWarning (m_String.getString("Cannot queue monographic label(s) for unsaved new ITEM record(s)"));
            return;
          }
          items.add(rec);   // otherwise, add it
        }
    }

    new monolabel().queue(this, items);
  }

  /**
   * Marks parent and link data stale so they are reloaded on next use, and empties each summary
   * that exists.
   */
  public void clear() {
    m_bStaleParent = true;
    m_bStaleLink = true;
    if(m_HoldSummary != null) {
      m_HoldSummary.setRecord(null, null);
    }
    if(m_ERMLinkSummary != null) {
      m_ERMLinkSummary.setRecord(null, null);
    }
    if(m_PRSummary != null) {
      m_PRSummary.setRecord(null, null);
    }
  }

  public void doQuit() {
      fireRecordEvent(new recordevent(this, 4));
  }

  // Edits the selected records as a group, then frees them
  private void doModifyGroup() {
    boolean origCheckWatermark = RecordManager.Utils.isCheckWatermark();
    // The watermark check is forced on only for the group edit. The original setting is restored
    // on both the empty and non-empty paths.
    RecordManager.Utils.setCheckWatermark(true);

    List records = new Vector();
    List recordIds = new ArrayList();
    int[] rows = m_Table.getSelectedRows();
    int len = rows.length;

    /* gather write copies of selected records */
    for(int i = 0; i < len; i++) {
      records.add(recsummarypanel.this.getRecord(rows[i], RecordOp.WRITE));
      recordIds.add(m_DataModel.getRecordID(rows[i]));
    }

    // open in editsummary only if any record is selected
    if(!records.isEmpty()) {
      EditSummary.getInstance(records).showDialog(this);
      /**
       * Restore the selection of the modified rows after the refresh.
       */
      refresh();
      m_Table.clearSelection();
      for (int i = 0; i < m_DataModel.getActualRowCount(); i++) {
        if (recordIds.contains(m_DataModel.getRecordID(i))) {
          // The row is brought onto the visible page before getRelativeRow, so the relative index
          // refers to the page now shown.
          makeRowVisible(i);
          int tableRow = m_DataModel.getRelativeRow(i);
          m_Table.addRowSelectionInterval(tableRow, tableRow);
          m_DataModel.getActualValueAt(i, 0);
        }
      }
      recordIds = null;

      // BTW.. free records when done
      ProgressDialog.Task task = new ModifyGroupTask(records, m_DataModel.getActualRowCount(),
        m_Table.getSelectedRows());

      ProgressDialog dlg = new ProgressDialog(getTopLevelFrame(),
        "Modify Group");

      dlg.setTask(task);
      dlg.pack();
      dlg.getValue();
    } else { // records is empty
        milmsgbox dlg = new milmsgbox("Modify Group");
      dlg.addMessage(milstring.getInstance().getString("No items selected"));
      dlg.showDialog(this);
    }

    RecordManager.Utils.setCheckWatermark(origCheckWatermark);
  } // doModifyGroup()

  private void doPreservedSortOrder() {
      // All records are passed in their current table order.
      final RecordID[] allRecsIDs = getAllRecordsIDs();
      moveLinks(allRecsIDs,1);
  }

  private void doLinkToBib(WorkRec targetBib)
  {
    System.out.println("recsummarypanel.doLinkToBib ()");
    boolean b = false;  // is record busy
    boolean bUpdateBibs = !RecordUtils.isParentInChildLink(getParentRecord().getRecordType());
    List        items = new Vector();
    int[] IRecs = m_Table.getSelectedRows();
    int ChildrenCount;

    boolean bOpenWindowLink = (targetBib != null);

    // don't link into itself
    if (getParentRecord().equals(targetBib))
    {
      milmsgbox.doWarning(this, "Warning", m_String.getString("Cannot add link:   Source and target records must be different."));
      return;
    }

    // make sure target bib is not busy
    if (bUpdateBibs && bOpenWindowLink && !RecordUtils.busyRecord(targetBib))
    {
      milmsgbox.doWarning(this, "Warning", m_String.format("Record %0 is already in use by the system.", targetBib.getRecordID()));
      return;
    }

    WorkRec.Child ir;
    int i;
    // Stops at the first BUSY child and leaves i at that index, so the warning below names that
    // row. The children gathered before it are not linked.
    for(i = 0; i < IRecs.length; i++)
    {
      ir = (WorkRec.Child)getRecord(IRecs[i],RecordOp.WRITE);
      if (ir.getStatusType() == RecordStatus.BUSY)
      {
          b = true;
          break;
      }
      items.add(ir);
    }

    milmsgbox msgbox;
    msgbox = new milmsgbox("Warning");
    if(b)
    {
      msgbox.addMessage(m_String.format("Record %0 is already in use by the system.",getRecordID(IRecs[i])));
      msgbox.showDialog(this);
      return;
    }
    if(targetBib == null)
    {
      targetBib = (WorkRec.Parent)ShowRecord.chooseRecord(this,getParentRecordType(),"Select destination record");
    }

    if(targetBib == null)   // nothing selected
    {
        return;
    }

    // the user can't link into itself
    if (getParentRecord().equals(targetBib))
    {
        milmsgbox.doWarning(this, "Warning", m_String.getString("Cannot add link:   Source and target records must be different."));
        return;
    }

    // check total number of children we would have if the transferred links
    // were added: if > 3000, we'd go over linking limit

    ChildrenCount = LinkUtils.getLinkCount(targetBib);

    // Example: a target already holding 2990 links with 11 selected rows gives 3001, so the link
    // is refused. The count uses the number of selected rows, and nothing has been linked yet when
    // it is refused.
    if(ChildrenCount + IRecs.length > 3000) // links exceeded limit
    {
      msgbox.addMessage(m_String.getString("Cannot add link:\t  Adding this link will cause this record to exceed the maximum number of links allowed"));
      msgbox.showDialog(this);
      return;
    }

    // Each child is linked, committed with LEAVEBUSY and closed before the parent is committed.
    // The parent is committed only when the link is stored on it (bUpdateBibs).
    for (i = 0; i < items.size(); i++)
    {
        LinkUtils.linkRecords(targetBib, (Record)items.get(i));
        RecordUtils.updateRecord((WorkRec.Child)items.get(i), RecordBusyState.LEAVEBUSY,this);   // commit the change
        ((WorkRec.Child)items.get(i)).close();
    }

    if (bUpdateBibs)
        RecordUtils.updateRecord(targetBib, RecordBusyState.LEAVEBUSY, this);   // commit parent
    if(bOpenWindowLink)
        WindowUtils.updateRecord(targetBib);
    targetBib.close();  // free parent

    System.out.println("recsummarypanel.doLinkToBib () links done");
  }

    /**
     * Returns true as soon as one selected row holds a new record.
     */
    private boolean newSelected() {
        final RecordID[] selectedIDs = m_DataModel.getRecordIDs(m_Table.getSelectedRows());

        for(int i = 0; i < selectedIDs.length; i++) {
          if(RecordUtils.isNewRecord(selectedIDs[i])) {
            return true;
          }
        }

        return false;
    }

    /** Transfers 'attached' links to the selected bib. This will unlink the links & relink 
     * them to the new destination
     * 
     * @param targetBib (null allowed) 
     *   the destination record OR
     *   null if none chosen
     * @return whether the links were transferred
     */
    private boolean doTransferAttached(WorkRec targetBib)
    {  
        System.out.println("recsummarypanel.doTransferAttached()");
        final int[] aRecord = m_Table.getSelectedRows(); // selected rows
        final RecordID[] aRecordIDs; // selected-rows' RecordIDs array

        /* Fill-in aRecordIDs 'By Hand' */
        aRecordIDs = new RecordID[aRecord.length];
        for (int i = 0; i < aRecord.length; i++)
        {
            aRecordIDs[i] = getRecordID(aRecord[i]);
        }

        /* Pass all the info to TransferAttached class + let it do the work */
        final TransferAttached transferAttached = new TransferAttached(this);
        final TransferAttached.Result result = transferAttached.doTransfer(
            getParentRecord().getRecordID(), 
            (targetBib != null) ? targetBib.getRecordID(): null, 
            aRecordIDs);

        // When the transfer deleted the parent, the panel is cleared and closed instead of
        // refreshed, since there is no parent left to reload.
        if (result.isDeleted())
        {  // removed parent record
            fireClearPostDeleteMessage(getParentRecord().getRecordID());
            fireRecordEvent(new recordevent(this, 36));
            return result.isTransfered();
        }

        if (result.isTransfered())
        {  // removed link
            refresh();
        }
        System.out.println("recsummarypanel.doTransferAttached() links done");
        return result.isTransfered();
    }

  public void refresh()
  {
      refresh(true);
  }
    public void refresh(boolean bDoAutoSelect)
  {
      // Re-initialize the data model so the refresh will be visible.
      m_bStaleParent = true;
      m_bStaleLink = true;
      RecordID recid = null;

      // Save off the current selected record
      if (getLinkedRecord() != null)
      {
          recid = getLinkedRecord().getRecordID();
      }

      // Marking the selection as adjusting while the model is rebuilt makes valueChanged ignore
      // the intermediate selection changes.
      m_Table.getSelectionModel().setValueIsAdjusting(true);
      initDataModel(true);
      m_Table.getSelectionModel().setValueIsAdjusting(false);

      // Reselect the record that was selected before the refresh
      if (recid != null)
      {
          highlightRecordID(recid);
      }
      else if (bDoAutoSelect)
      {
          autoSelect();
      }
  }

  private void fireClearPostDeleteMessage(RecordID recordID) {
      fireRecordEvent(new recordevent(this, 12));
      final String sMessage = m_String.format("Record %0 deleted", recordID.getName());
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              // Must place in the event queue after the clear.
              statusbar.getStatusBar(recsummarypanel.this).setMessageTray(sMessage);
          }
      });
  }

  public void popupAction(popupevent e)
  {
    // Right-click is set to select the row before the popup action runs.
    BasicTableUI.setSelectRowOnRightClick(true);
    switch ( e.getID() )
    {
      case 0:
      {
        Point p = m_PopupMenu.getPointInvokedAt();
        m_Table.copyValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
        break;
      }
      case 72:
      {
        Point p = m_PopupMenu.getPointInvokedAt();
        RecordID volumeId = getVolumeIdAt(p);
        System.out.println("VOLUME ID = " + volumeId);
        if (volumeId != null)
          selectAndEditRecord(volumeId);
        break;
      }
      default:
      {
        break;
      }
    }
  }

  /**
   * engage when record selection changed
   * @param e
   */
  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate selection changes are ignored; only the final selection is acted on.
    if(e.getValueIsAdjusting())
      return;

    // Actions are rebuilt only after they were set up once. removeActions clears the flag, so
    // removed actions are not added back.
    if(m_bActionsSetup && iiiactionmanager.hasManager(this))
      setupActions(iiiactionmanager.getManager(this));

    int     nRow = m_Table.getSelectedRow();
    int                nNumRowsSelected = m_Table.getSelectedRows().length;
    boolean            bSetButtonState = true;

    // No usable record is selected.
    if((nRow < 0) || ((m_DataModel.anyNotUsable (m_Table.getSelectedRows()))))
    {
      setButtonsEnabled(true);
      selectRecordID(null);

      if(m_ModifyGroup != null)
        m_ModifyGroup.setEnabled(false);
      return;
    }

    if(m_CurrentCard.equals("record_table"))
    {
      // If more than 1 row is selected, then set selectedrec to null
      if(m_Table.getSelectedRowCount() != 1)
      {
        selectRecordID(null);
      }
      else
      {
        // Use default button enable logic
        bSetButtonState = false;
        selectRecordID();
      }
    }
    else if(m_CurrentCard.equals("hold_table"))
    {
      setLinkedRecordID(m_HoldSummary.getSelectedRecord());
      fireRecordEvent(new recordevent(this, 3, getLinkedRecord()));
    }
    else if(m_CurrentCard.equals("erm_links_table"))
    {
      fireRecordEvent(new recordevent(this, 3, getLinkedRecord()));
    }
    else if(m_CurrentCard.equals("program_reg_table"))
    {
      setLinkedRecordID(m_PRSummary.getSelectedRecordID());
      fireRecordEvent(new recordevent(this, 3, getLinkedRecord()));
    }

    if(isShowing() && iiiactionmanager.hasManager(this))
    {
        // Spine label and queue actions apply only when every selected record is an ITEM.
        boolean onlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);

        final iiiactionmanager m = iiiactionmanager.getManager(this);

        // If no rows are present in the table then disable printing the table
        m.setEnabled("PrintTable", (getRowCount() > 0));

        // only itemrecords can be spineLabeled
        m.setEnabled("PrintLabel", onlyItemRecordsSelected);
        m.enableMenu("Q&ueue Spine Labels to Print", onlyItemRecordsSelected);
        m.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());
        m.setEnabled("QueueLabel", onlyItemRecordsSelected);
    }

    if(bSetButtonState)
      m_SelectBtn.setEnabled(nNumRowsSelected == 1);

    updateStatusBar();
  }

  /**
   * Does nothing until the data model exists.
   */
  public void tableChanged() { if( m_DataModel != null ) m_DataModel.tableChanged(); }

  public void traverseRecord(WorkRec.Child linkRec) { traverseRecord(linkRec, false); }

  public void traverseRecord(WorkRec.Child linkRec, boolean forceRepack) {
    // A null record still clears the linked record before returning.
    setLinkedRecord(linkRec);
    if(linkRec == null) {
      return;
    }
    traverseRecordID(linkRec.getRecordID(), forceRepack);
  }

  public void traverseRecordID(RecordID id) { traverseRecordID(id, false); }

  public void traverseRecordID(RecordID id, boolean forceRepack) {
        PaginatedTableModel model = (PaginatedTableModel)m_Table.getModel();
        int     nRows = getRowCount();

        // Repacks when asked, or when a record is sought in an empty table whose rows may not be
        // loaded yet.
        if (forceRepack || ((id != null) && (nRows == 0))) {
            repackTable();
        }

        nRows = getRowCount();

        //Search for the record
        if ((id != null) && (nRows >= 2)) {
            int     found = -1;

            for (int i = 0; i < nRows; i++) {
                RecordID rowRecId = getRecordID(i);
                    if ((rowRecId != null) && rowRecId.equals(id)) {
                        found = i;
                        break;
                    }
            }

            // Internal table data model may not know about record yet.
            if (found < 0) {
                repackTable();
                nRows = getRowCount();
                for (int i = 0; i < nRows; i++) {
                    RecordID rowRecId = getRecordID(i);
                    if ((rowRecId != null) && rowRecId.equals(id)) {
                        found = i;
                        break;
                    }
                }
            }

            // If the record is still missing after the repack, the selection is left unchanged.
            if (found > -1)
                    highlightRow(found);

        } else
            highlightRow(0);
  }

  public void setAuthorization() {
    resetAvailableSummaryTypes();
    enableObject();
  }

  public void keyPressed(KeyEvent e)
  {
    // Created once as a 750 ms one-shot timer with this panel as its listener. Each digit typed
    // restarts it, so digits typed close together build up in m_KeysForRow.
    if(m_KeyTimer == null)
    {
      m_KeyTimer = new Timer(750, this);
      m_KeyTimer.start();
      m_KeyTimer.setRepeats(false);
    }
    if(e.getSource() == m_Table)
    {
        // Enter Key default button operation
        if((e.getKeyCode() == KeyEvent.VK_ENTER))
        {
          e.consume();
          // Enter acts only when the Select button is enabled, matching a click on that button.
          if(m_SelectBtn.isEnabled())
            submitRow();
        }

      char c = e.getKeyChar();
      try   { if(Character.isDigit(c)) { m_KeysForRow += ("" + c); m_KeyTimer.restart(); } }
      catch (ArrayIndexOutOfBoundsException f) {}

      // Tab is consumed so the table does not move between cells. Focus leaves the table instead,
      // backwards with Shift.
      if (c == '\t')
      {
        e.consume();
        if (e.isShiftDown())
          FocusManager.getCurrentManager().focusPreviousComponent(m_Table);
        else
          FocusManager.getCurrentManager().focusNextComponent(m_Table);
      }
    }
  }

  public void keyReleased(KeyEvent e)
  {
    Object source = e.getSource();
    int     key = e.getKeyCode();

    if(e.isConsumed())
      return;

    /**
     * This event may come from the table, root panel or buttons
     */
    if(source == m_Table)
    {
        switch ( key )
        {
            // Escape will close the containing edit window
            case KeyEvent.VK_ESCAPE:
                fireRecordEvent(new recordevent(this, 4));
                break;
            case KeyEvent.VK_PAGE_UP:
                // Deferred so the table finishes its own page scroll first. The new top or bottom
                // row is then selected if it is within range.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        int topRow = getTopRow();
                        if (topRow>=0 && topRow<m_Table.getRowCount())
                            m_Table.setRowSelectionInterval(topRow, topRow);
                    }
                });
                break;
            case KeyEvent.VK_PAGE_DOWN:
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        int bottomRow = getBottomRow();
                        if (bottomRow>=0 && bottomRow<m_Table.getRowCount())
                            m_Table.setRowSelectionInterval(bottomRow, bottomRow);
                    }
                });
                break;
            default:
                break;
        }
        return;
    }
  }

  /**
   * This event may come from the table, root panel or buttons
   * @param e
   */
  public void keyTyped(KeyEvent e)
  {
    if(e.isConsumed())
      return;

    Object source = e.getSource();
    int     key = e.getKeyCode();

    if(source == m_Table)
    {
      // Enter Key is handled by button, but we need to eat the event
      if((key == KeyEvent.VK_ENTER))
      {
        e.consume();
        return;
      }
    } // if source == m_Table
  }
}
