package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.util.ErrorHandler;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;

class recsummarypanel extends tabpanel implements ActionListener, enableable, KeyListener, ListSelectionListener, milprintable, iiieventlistener, popuplistener, ErrorHandler, SpiffySpineLabelDataProvider {
  private CardPanel m_ButtonPanel;

  private PagingPanel pagingPanel;

//utility members
  private HoldItemSummary m_HoldSummary;
  private ERMLinkSummary  m_ERMLinkSummary;
  private PRSummary m_PRSummary;
  protected sumtablemodel m_DataModel;

  //visible components
  protected BasicTable m_Table;
  protected JButton m_SelectBtn;
  protected JButton m_UseBtn;
  protected JButton m_UseBibBtn;
  protected JButton m_CancelNewRecordBtn;
  protected JButton m_RemoveRelatedResourceBtn;
  protected JButton m_DeleteBtn;
  protected JButton m_CreateBtn;
  protected JButton m_MoveBtn;

  private SummaryChooser m_summaryChooser;

  private static milstring m_String;

  protected String m_CurrentCard;

  private iiiaction m_PrintLabelActn = null;
  private List queueSpiffyLabelActions = null;
  private iiiaction viewSpiffyLabelQueuesAction = null;

  private String m_KeysForRow = "";  // string of chars pressed quickly

  private Timer m_KeyTimer;

  private boolean m_bActionsSetup = false;
  protected ILSModel m_ILSModel;
  
  private Hashtable m_hItemHldgsLinks;

  /**
   * Find the associated Holdings for the attached Items.
   */
  private void determineItemHldgsLinks(WorkRec.Parent rec) {
    // Builds a map from item ID to that item's holdings ID for this parent. Items without holdings
    // are left out. m_hItemHldgsLinks must already exist, and each ITEM link must read back as an
    // ItemRecord.
    RecordLink[] aLinks = LinkUtils.getLinksOfType(rec, RecordType.ITEM);
    for (int i=0; i<aLinks.length; i++) {
      WorkRec.Child child = (WorkRec.Child)WorkRec.getRecord(this, aLinks[i].getRecordID(), RecordOp.READ);
      ItemRecord item = (ItemRecord)child;
      RecordID curHldgsId = item.getHoldings(rec.getRecordID());
      if (curHldgsId != null) {
        m_hItemHldgsLinks.put(aLinks[i].getRecordID(), curHldgsId);
      }
    }
  }

  /**
   * callback for button presses
   */
  @Override
  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    String action = e.getActionCommand();
    PaginatedTableModel model  = (PaginatedTableModel)m_Table.getModel();

    // Digits typed in quick succession collect in m_KeysForRow, and the timer firing ends the
    // burst. The text is read as a 1-based row number, so typing "1" then "2" selects actual row
    // 11. Text that is not a number becomes 0, which gives row -1.
    if (source == m_KeyTimer) {
      if (m_KeysForRow.length() > 0) {
        int nKeysForRow;

        try {
          nKeysForRow = Integer.parseInt(m_KeysForRow);
        }
        catch(NumberFormatException nfe){
          nKeysForRow = 0;
        }

        final int row = nKeysForRow - 1;
        // Cleared before the row is used, so the next burst of keys starts from an empty string.
        m_KeysForRow = "";
        int tableRow = model.getRelativeRow(row);
        // On the web skin the page holding the row is shown first, so the relative row maps onto
        // the visible page.
        if (AppContext.isWebSkin()) {
          pagingPanel.setPage(model.getPageNumberForActualRow(row));
        }

        if (tableRow >= 0 && tableRow < m_Table.getRowCount()) {
          m_Table.setRowSelectionInterval(tableRow, tableRow);
          // Scrolling is deferred until the selection change has been handled, so it acts on the
          // final layout.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              makeRowVisible(row);
            }
          });
        }
      }
      // Timer events never go on to the button handling below.
      return;
    }
    if (source == m_SelectBtn || action.equals("enter")) {
      submitRecordID(getRecordID());
    } if (source == m_UseBtn) {
      useSelectedRecord();
    } if (source == m_RemoveRelatedResourceBtn) {

      if (milmsgbox.doOkCancel(this,
                               m_String.getString("Remove Related Resource?"),
                               m_String.getString("Click OK to remove the related Resource"))) {
        // Only the first ERM link is removed. The record is updated only when its link field is
        // found, and the buttons are refreshed either way.
        WorkRec linkRec = getLinkedRecord();
        if (linkRec != null) {
          List ids = SoftLink.getLinkIDs(linkRec, RecordType.ERM);
          if (ids.size() > 0) {
            RecordID linkID = (RecordID)ids.get(0);
            VarField fld = SoftLink.findLinkField(linkRec, linkID);
            if (fld != null) {
              FieldUtils.removeField(fld);
              RecordUtils.updateRecord(linkRec, getUpdateHandler());
            }
          }
        }
        enableRelatedResourceBtns();
      }
    } else if (source == m_UseBibBtn) {
      if (getParentRecordType() == RecordType.BIB) {
        fireRecordEvent(new recordevent(this, 13, getBibRecord()));
      } else {
        fireRecordEvent(new recordevent(this, 13, getERMRecord()));
      }
    } else if (source == m_CancelNewRecordBtn) {
      fireRecordEvent(new recordevent(this, 40));
    } else if (source == m_DeleteBtn) {
      // The row index is kept so the same position can be highlighted after the refresh. It is
      // clamped to the new last row, so deleting row 5 of 5 selects row 4.
      int selectedRow = m_Table.getSelectedRow();
      if (selectedRow < 0) {
        return;
      }
      int[] selectedRows = m_Table.getSelectedRows();
      RecordID[] recIDs = m_DataModel.getRecordIDs(selectedRows);
      fireRecordEvent(new recordevent(this, 11, (RecordID)null, recIDs));

      WorkRec parentRec = getParentRecord();
      // When the parent itself was deleted, the table is left as it is.
      if (parentRec != null && parentRec.getStatusType() != RecordStatus.DELETED) {
        refresh();
        highlightRow(Math.min(selectedRow, m_Table.getRowCount() - 1));
      }

      return;
    } else if (action.equals("escape") && isVisible()) {
      doQuit();
    } else if (source == m_CreateBtn) {
      fireRecordEvent(new recordevent(this, 7, getRecordID()));
    } else if (source == m_MoveBtn) {

      if(m_DataModel.canMoveLinks()) {
        RecordID[] selectesIDs = m_DataModel.getRecordIDs(m_Table.getSelectedRows());  // use selected rows because sorting changes row numbers

        int nLastRow = m_DataModel.getActualRowCount();

        // A target of 0 means the user must be prompted, and a negative target means the dialog
        // was cancelled. A target outside 1..nLastRow shows a message and resets to 0, so the loop
        // prompts again.
        for( int nTargetRow = 0; ;) {

          promptentrynum promptEntry = new promptentrynum();
          if( nTargetRow == 0 ){
            nTargetRow = promptEntry.showDialog(nLastRow, null);
          }
          promptEntry= null;
          if( nTargetRow < 0 ){
            return;
          }
          if( nTargetRow == 0 || nTargetRow > nLastRow ){
            String sMsg = m_String.format("Select an entry between 1 and %0", nLastRow);
            milmsgbox msgbox = new milmsgbox();
            msgbox.addMessage(sMsg);
            msgbox.showDialog(this);
            msgbox= null;
            nTargetRow = 0;
          }
          else {
            // The entry is 1-based and moveLinks takes a 0-based index, so entering 3 moves the
            // links to index 2.
            moveLinks(selectesIDs, nTargetRow-1);

            // The moved records are highlighted by ID because their row numbers have changed.
            highlightRecordIDs(selectesIDs);

            setBounds(getBounds());
            updateStatusBar();
            return;
          }
        }
      }
      else {
        milmsgbox mb = new milmsgbox("Cannot Move Attached Record", 0);
        mb.addMessage(m_String.getString("Cannot move attached records which are not in link order. Please sort by the # column header, first."));
        mb.showDialog(this);
      }
    } else if (source == m_summaryChooser) {
      RecordType rectype = m_summaryChooser.getSelectedType();
      // ERM holdings are shown by the ERM link summary, so choosing holds under an ERM parent
      // switches to that type.
      if (rectype == RecordType.HOLD && getParentRecordType() == RecordType.ERM) {
        rectype = RecordType.ERM_HOLDING;
      }
      setRecType(rectype);
      // Actions are rebuilt only after the first setup, so setupActions is not called before the
      // manager is ready.
      if (iiiactionmanager.hasManager(this) && m_bActionsSetup) {
        setupActions(iiiactionmanager.getManager(this));
      }
    }
    updateStatusBar();
  }

  /**
   * Created on first use. The creator adds its control panel as a card, so it must run only once
   * per panel.
   */
  public HoldItemSummary getHoldSummary() {
    if (m_HoldSummary == null) {
      createHoldSummary();
    }
    return m_HoldSummary;
  }

  /**
   * Create the Hold Item summary components.
   */
  private void createHoldSummary() {
    m_HoldSummary = new HoldItemSummary();
    m_HoldSummary.setModel(m_ILSModel) ;
    m_HoldSummary.installTable(m_Table);
    m_ButtonPanel.add(m_HoldSummary.getControlPanel(), "hold_buttons");
  }

  public ERMLinkSummary getERMLinkSummary() {
    if (m_ERMLinkSummary == null) {
      createERMLinkSummary();
    }
    return m_ERMLinkSummary;
  }

  private void createERMLinkSummary() {
    m_ERMLinkSummary = new ERMLinkSummary(m_ILSModel, this);
    m_ERMLinkSummary.installTable(m_Table);
    m_ButtonPanel.add(m_ERMLinkSummary.getControlPanel(), "erm_links_buttons");
  }

  public PRSummary getPRSummary() {
    if (m_PRSummary == null) {
      createPRSummary();
    }
    return m_PRSummary;
  }

  private void createPRSummary() {
    m_PRSummary = new PRSummary(m_ILSModel, this);
    m_PRSummary.installTable(m_Table);
    m_ButtonPanel.add(m_PRSummary.getControlPanel(),"program_reg_buttons");
  }

  @SuppressWarnings("unchecked")
  private RecordID repackTable() {

    // Builds the table for the current link type. The returned ID is set only in the generic
    // branch and only when a linked record was highlighted; otherwise null is returned.
    m_PrintLabelActn = setPrintLabelAction();
    queueSpiffyLabelActions = setQueueSpiffyLabelActions();
    viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();

    m_DataModel.enableRowSelectable(m_ILSModel.isUseRowSelectable());
    m_DataModel.enableRowSelectSpecific(m_ILSModel.isSelectSpecific());
    System.out.println("repackTable link="+getLinkType());
    RecordID selectedRecID = null;  // set to the record whose row gets selected, if any

    if (getLinkType() == RecordType.HOLD) {
      if (m_HoldSummary == null) {
        createHoldSummary();
      }
      reloadHoldSummary();
      // The hold view allows only single selection and turns row select checkboxes off.
      m_DataModel.enableRowSelectable(false);
      m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_Table.setModel(m_HoldSummary.getModel());
      m_Table.sizeColumnsToFit(-2);
      if (AppContext.isWebSkin()) {
        m_HoldSummary.getModel().enablePaging();
        pagingPanel.setModel(m_HoldSummary.getModel());
      }

      m_CurrentCard = "hold_table";
      BibRecord brec = getBibRecord();
      WorkRec linkedRec = getLinkedRecord();
      RecordID linkedRecID;
      if (linkedRec != null) {
        linkedRecID = linkedRec.getRecordID();
      } else {
        linkedRecID = null;
      }

      m_HoldSummary.setRecord(brec, linkedRecID);

    } else if (getLinkType() == RecordType.ERM_ORDER || getLinkType() == RecordType.ERM_HOLDING || getLinkType() == RecordType.ERM) {
      getERMLinkSummary();
      RecordID holdingID = (getLinkedRecord() != null ? getLinkedRecord().getRecordID() : null);

      //Disable the selection listener
      m_Table.getSelectionModel().removeListSelectionListener(this);

      m_ERMLinkSummary.refreshModel();

      if (holdingID != null) {
        int rowIndex = m_ERMLinkSummary.getRow(holdingID);
        makeRowVisible(rowIndex);
        m_ERMLinkSummary.setSelectedRecordID(holdingID);
      }

      //Enable the selection listener again
      m_Table.getSelectionModel().addListSelectionListener(this);

      m_Table.setModel(m_ERMLinkSummary.getModel());
      m_Table.sizeColumnsToFit(-2);
      if (AppContext.isWebSkin()) {
        m_ERMLinkSummary.getModel().enablePaging();
        pagingPanel.setModel(m_ERMLinkSummary.getModel());
      }
      m_CurrentCard = "erm_links_table";
      WorkRec.Parent parent = getParentRecord();
      // Only ERM and bib parents are passed to the ERM summary; any other parent becomes null.
      if (!(parent instanceof ERMRecord || parent instanceof BibRecord)) {
        parent = null;
      }

      WorkRec linkRec = getLinkedRecord();
      RecordID linkID = (linkRec != null ? linkRec.getRecordID() : null);
      System.out.println("ERMLINK, parent="+parent+"linkID="+linkID);
      m_ERMLinkSummary.setRecord(parent, linkID);

      // m_DataModel mirrors the summary's rows, so code that reads m_DataModel sees the same
      // records as the table.
      m_DataModel.setVector(((sumtablemodel)m_ERMLinkSummary.getModel()).getVector());

    } else if (getLinkType() == RecordType.SECTION) {
      getPRSummary();
      ProgramRecord program = getProgramRecord();
      WorkRec linkRec = getLinkedRecord();
      RecordID linkID = (linkRec != null ? linkRec.getRecordID() : null);
      m_PRSummary.setRecord(program, linkID);
      reloadPRSummary();
      m_Table.setModel(m_PRSummary.getDataModel());
      m_Table.sizeColumnsToFit(-2);
      if (AppContext.isWebSkin()) {
        m_PRSummary.getDataModel().enablePaging();
        pagingPanel.setModel(m_PRSummary.getDataModel());
      }


      m_CurrentCard = "program_reg_table";
      m_DataModel.setVector(m_PRSummary.getDataModel().getVector());
    } else if (getParentRecord() != null) {
      WorkRec.Parent parentRec = getParentRecord();

      RecordID linkID = null;

      // A linked record of another type than the current link type is dropped, and the record type
      // is reset to the link type.
      if (m_ILSModel.getLinkedRecord() != null) {
        if (m_ILSModel.getLinkedRecord().getRecordType() != getLinkType()) {
          m_ILSModel.setLinkedRecord(null);
          setRecType(getLinkType());
        } else {
          linkID = m_ILSModel.getLinkedRecord().getRecordID();
        }
      }
      RecordLink[] links = LinkUtils.getLinksOfType(parentRec, RecordType.ALL);

      Vector vLinks = new Vector(links.length);
      if (getLinkType()==RecordType.ALL) {
        int len = links.length;
        for (int i = 0; i < len; ++i) {
          // New links are skipped here and appended after the saved ones, so unsaved records
          // always come last.
          if (links[i].isNewRecord())
            continue;
          RecordType rectype = links[i].getRecordType();
          // Check-in records are kept only when the model allows them, and every type must pass
          // the view authorization check.
          if ((m_ILSModel.isAllowRectype(RecordType.CHECKIN) || rectype != RecordType.CHECKIN)
              && hasViewSummaryAuthorization(rectype)) {
            vLinks.add(links[i].getRecordID());
          }
        }
        RecordLink[] newLinks = LinkUtils.getNewLinks(parentRec);
        int len1 = newLinks.length;
        for (int i = 0; i < len1; ++i) {
          vLinks.add(newLinks[i].getRecordID());
        }
        // An ERM parent also lists its ERM orders and holdings in the combined view.
        if(parentRec.getRecordType() == RecordType.ERM) {
	      	vLinks.addAll(ERMLinkSummary.getLinkedIDs(parentRec, RecordType.ERM_ORDER));
	      	vLinks.addAll(ERMLinkSummary.getLinkedIDs(parentRec, RecordType.ERM_HOLDING));
        }

        // Re-order the VolumeRecords to be first in list if we have any:
        if (VolumeRecord.isAvailable()) {
          Vector vVolumeLinks = new Vector(vLinks.size());
          Vector vOtherLinks = new Vector(vLinks.size());
          int cnt = vLinks.size();
          for (int i = 0; i < cnt; i++) {
            RecordID rec = (RecordID)vLinks.get(i);
            if (rec.getRecordType() == RecordType.VOLUME) {
              vVolumeLinks.add(rec);
            } else {
              vOtherLinks.add(rec);
            }
          }
          if (!vVolumeLinks.isEmpty()) {
            vVolumeLinks.addAll(vOtherLinks);
            vLinks = vVolumeLinks;
          }
        }
      } else {
        links = LinkUtils.getLinksOfType(parentRec, getLinkType());

        int len = links.length;
        for (int i = 0; i < len; ++i) {
          if (links[i].isNewRecord())
            continue;
          vLinks.add(links[i].getRecordID());
        }
          RecordLink[] newLinks = LinkUtils.getNewLinks(parentRec, getLinkType());
          int len1 = newLinks.length;
          for (int i = 0; i < len1; ++i) {
            vLinks.add(newLinks[i].getRecord());
          }

      }
      // A patron parent always shows the blank panel, whatever links were gathered.
      if (parentRec.getRecordType() == RecordType.PATRON) {
        vLinks.clear();
      }
      if (vLinks == null || vLinks.size() == 0) {
        m_CurrentCard = "blank_panel";
      } else {
        m_CurrentCard = "record_table";
        // Without authorization to view the current link type, the view falls back to all record
        // types.
        if (!hasViewSummaryAuthorization(getLinkType())) {
          setLinkType(RecordType.ALL);
          firePropertyChange("rectype", getLinkType(), RecordType.ALL);
        }
      }

      busyCursor();
      // Selection events are held as adjusting while the model is swapped and the link is
      // highlighted, so listeners see one final change. The caller's previous adjusting state is
      // restored rather than forced to false.
      boolean isAdjust = m_Table.getSelectionModel().getValueIsAdjusting();
      m_Table.getSelectionModel().setValueIsAdjusting(true);

      m_DataModel.setVector(vLinks);
      // The model is replaced only when it is not already the table's model. A plain refresh keeps
      // the current selection mode and record type.
      if (m_Table.getModel() != m_DataModel) {
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_DataModel.setRecType(getLinkType());
        m_Table.setModel(m_DataModel);
      }
      m_Table.sizeColumnsToFit(-2);
      if (linkID != null) {
        highlightRecordID(linkID);
        selectedRecID = linkID;
      }

      m_Table.getSelectionModel().setValueIsAdjusting(isAdjust);

      if (AppContext.isWebSkin()) {
        m_DataModel.enablePaging();
        pagingPanel.setModel(m_DataModel);
      }
      unbusyCursor();
    } else {
      m_CurrentCard = "blank_panel";
    }

    updateStatusBar();
    return selectedRecID; // Return the recordID that received the selection if any
  }

  @Override
  public boolean requestDefaultFocus() {
    if (m_Table.isShowing()) {
      m_Table.requestFocus();
    } else {
      super.requestDefaultFocus();
    }
    return true;
  }

  /**
   * override. Put focus on the Table.
   */
  @Override
  public void requestFocus() {
    // On the web skin focus is requested again after pending events, so later events cannot take
    // it away.
    if (m_Table.isShowing()) {
      m_Table.requestFocus();
      if(AppContext.isWebSkin()){
        SwingUtilities.invokeLater( new Runnable() {
          public void run() {
            m_Table.requestFocus();
          }
        });
      }
    } else {
      super.requestFocus();
    }
  }

  /**
   * Returns null when there is no parent. A single space is returned when no summary matches the
   * type. Totals count actual rows across all pages, not only the shown page.
   */
  public String getResultsString() {
    if (getParentRecord() == null) {
      return null;
    }
    String sResults = " ";
    milstring m = milstring.getInstance();
    RecordType rectype = getLinkType();
    if (rectype == RecordType.ALL) {
      sResults = m.format("Selected %0 of %1 Attached Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.CHECKIN) {
      sResults = m.format("Selected %0 of %1 Attached Holdings Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.ORDER) {
      sResults = m.format("Selected %0 of %1 Attached Order Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.ITEM) {
      sResults = m.format("Selected %0 of %1 Attached Item Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.VOLUME) {
      sResults = m.format("Selected %0 of %1 Attached Volume Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    // If the hold summary is not yet created, this falls through and returns the single space.
    if (rectype == RecordType.HOLD) {
      // Whether volume counts are part of the message depends on the has_volume_records flag.
      boolean has_volume_records = EOFactory.getEOBoolean("has_volume_records", false);
      if (m_HoldSummary != null) {
        int nbrItems = m_HoldSummary.getAttachedItemCount();
        if (has_volume_records) {
          int nbrVolumes = m_HoldSummary.getAttachedVolumeCount();
          if (nbrItems == 0 && nbrVolumes == 0)
            sResults = m.getString("No attached items or volumes");
          else if (nbrVolumes == 0)
            sResults = m.format("Selected %0 of %1  Attached Item Records", m_Table.getSelectedRowCount(), nbrItems);
          else if (nbrItems == 0)
            sResults = m.format("Selected %0 of %1 Attached Volume Records", m_Table.getSelectedRowCount(), nbrVolumes);
          else
            sResults = m.format("Selected %0 of %1 Attached Items, %2 Attached Volumes", m_Table.getSelectedRowCount(), nbrItems, nbrVolumes);
        } else {
          sResults = m.format("Selected %0 of %1 Attached Item Records", m_Table.getSelectedRowCount(), nbrItems);
        }
        return sResults;
      }
    }
    if (rectype == RecordType.ERM && m_ERMLinkSummary != null) {
      sResults = m.format("Selected %0 of %1 Resources", m_Table.getSelectedRowCount(), m_ERMLinkSummary.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.ERM_ORDER && m_ERMLinkSummary != null) {
      sResults = m.format("Selected %0 of %1 Related Orders", m_Table.getSelectedRowCount(), m_ERMLinkSummary.getActualRowCount());
      return sResults;
    }
    if (rectype  == RecordType.ERM_HOLDING && m_ERMLinkSummary != null) {
      sResults = m.format("Selected %0 of %1 Holdings", m_Table.getSelectedRowCount(), m_ERMLinkSummary.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.SECTION && m_PRSummary != null) {
      sResults = m.format("Selected %0 of %1 Sections", m_Table.getSelectedRowCount(), m_PRSummary.getActualRowCount());
      return sResults;
    }
    return sResults;
  }

  /**
   * False for an empty selection, or when any selected row has no ID, is virtual, or is of another
   * type.
   */
  private boolean selectionHasOnlyRecsOfType(RecordType rectype) {
    int[] aSelectedRows = m_Table.getSelectedRows();
    if (aSelectedRows.length == 0) {
      return false;
    }
    for (int i=0; i < aSelectedRows.length; i++) {
      RecordID recordId = getRecordID(aSelectedRows[i]);
      if (recordId == null) {
        return false;
      }

      // Don't want to operate on a virtual order, i.e. when using selectSpecific
      if (recordId.isVirtual()) {
        return false;
      }

      if (recordId.getRecordType() != rectype) {
        return false;
      }
    }
    return true;
  }

  /**
   * False when volumes are unavailable, the selection is empty, or any selected row is not a real,
   * non-virtual item. Otherwise the item manager reports whether any of these items has a volume.
   */
  private boolean selectionHasItemsLinkedToVolumes() {
    if (!VolumeRecord.isAvailable()) {
      return false;
    }
    int[] aSelectedRows = m_Table.getSelectedRows();
    if (aSelectedRows.length == 0) {
      return false;
    }

    List<RecordKey> itemKeys = new ArrayList<RecordKey>();

    for (int i=0; i < aSelectedRows.length; i++) {
      RecordID recordId = getRecordID(aSelectedRows[i]);
      if (recordId == null) {
        return false;
      }

      if (recordId.getRecordType() != RecordType.ITEM) {
        return false;
      }

      // Don't want to operate on a virtual record, i.e. when using selectSpecific
      if (recordId.isVirtual()) {
        return false;
      }

      itemKeys.add(new RecordKey(recordId.toString()));

    }

    if (itemKeys.isEmpty()) {
      return false;
    }

    int volumeCount = getItemManager().getVolumeCountForItems(itemKeys);

    return volumeCount > 0;
  }


}
