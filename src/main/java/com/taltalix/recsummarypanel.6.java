package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.event.iiieventlistener;
import com.taltalix.ils.ILSUtils;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.ErrorHandler;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

class recsummarypanel extends tabpanel implements ActionListener, enableable,
        KeyListener, ListSelectionListener, milprintable,
        iiieventlistener, popuplistener, ErrorHandler,
        SpiffySpineLabelDataProvider
{
    private CardPanel m_ButtonPanel;
    private CardPanel m_TablePanel;

    protected sumtablemodel m_DataModel;

    protected BasicTable m_Table;
    private SummaryChooser m_summaryChooser;

    protected String m_CurrentCard;

    private iiiaction m_PrintLabelActn = null;
    private iiiaction m_QueueMonoLabelActn = null;

    private iiiaction m_QuitActn;
    private iiiaction m_ModifyGroup;
    private iiiaction m_ExportRecord;
    private iiiaction m_DownloadExportedRecords;
    private iiiaction m_PreserveSortOrder;

    private iiiaction m_SaveAllActn;
    private iiiaction m_LinkToBib;
    private iiiaction m_TransferAttached;

    private iiiaction m_VolSortAscActn;
    private iiiaction m_VolSortDscActn;

    private boolean m_bShowQuit = true;   // flag for disabling quit action

    private boolean m_bActionsSetup = false;

    protected ILSModel m_ILSModel;
    private boolean m_bCheckForSysLoc =
            EOFactory.getEOBoolean("lookup_location", false);

    // =========================================================================
    public class TransferAttachedAction extends iiiaction {
        private WorkRec im_Record = null;

        public TransferAttachedAction() {
            super("Transfer attached", "Tr&ansfer attached");
        }

        public TransferAttachedAction(String sLabel) {
            super("Transfer attached", sLabel);
        }

        /**
         * The action is bound to this record, with the record ID string as name and the ID's name
         * as label. The label-only constructors leave im_Record null, so the handler receives
         * null.
         */
        public TransferAttachedAction(WorkRec record) {
            super(record.getRecordID().toString(), record.getRecordID().getName());
            im_Record = record;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doTransferAttached(im_Record);
        }
    }

    public class LinkToBibAction extends iiiaction {
        private WorkRec im_Record = null;

        public LinkToBibAction() {
            super("Link to additional bib record", "LINK_TO_ADDITIONAL_SUBMENU");
        }

        public LinkToBibAction(String sLabel) {
            super("Link to additional bib record", sLabel);
        }

        /**
         * The action is bound to this record, with the record ID string as name and the ID's name
         * as label. Actions built from a label alone pass null to doLinkToBib.
         */
        public LinkToBibAction(WorkRec record) {
            super(record.getRecordID().toString(), record.getRecordID().getName());
            im_Record = record;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doLinkToBib(im_Record);
        }
    }

    private boolean selectionHasVolumes() {

        int[] aSelectedRows = m_Table.getSelectedRows();

        // An empty selection has no volumes.
        if (aSelectedRows.length == 0)
            return false;

        for (int i = 0; i < aSelectedRows.length; i++) {

            RecordID recordId = getRecordID(aSelectedRows[i]);

            // A row without a record ID ends the scan with false, even if later rows are volumes.
            if (recordId == null)
                return false;

            if (recordId.getRecordType() == RecordType.VOLUME)
                return true;
        }

        return false;
    }

    // =========================================================================
    @Override
    public void enableObject() {
        setButtonsEnabled(true);

        // Menu actions are only touched while shown and registered with a manager. Label printing
        // and queueing require a selection made up only of item records.
        if (isShowing() && iiiactionmanager.hasManager(this)) {
            boolean onlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);
            iiiactionmanager m = iiiactionmanager.getManager(this);
            m.setEnabled("PrintTable", getRowCount() > 0);
            m.setEnabled("PrintLabel", onlyItemRecordsSelected);
            m.enableMenu("Q&ueue Spine Labels to Print", onlyItemRecordsSelected);
            m.setEnabled("QueueSpiffySpineLabel", onlyItemRecordsSelected);
            m.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());
            m.setEnabled("QueueLabel", onlyItemRecordsSelected);
        }

        m_QuitActn.setEnabled(true);
    }

    @Override
    public void disableObject() {
        setButtonsEnabled(false);

        if (isShowing() && iiiactionmanager.hasManager(this)) {
            iiiactionmanager m = iiiactionmanager.getManager(this);
            m.setEnabled("PrintTable", false);
            m.setEnabled("PrintLabel", false);
            m.setEnabled("QueueLabel", false);
            m.enableMenu("Q&ueue Spine Labels to Print", false);
            m.setEnabled("ViewSpiffySpineQueues", false);
        }

        m_QuitActn.setEnabled(false);
    }

    // =========================================================================

    @Override
    public void setVisible(boolean b) {
        m_TablePanel.setVisible(b);

        if (b) {
            System.out.println("recsummarypanel: SHOWING " + m_CurrentCard);
            // The hold and ERM-link summaries reuse the record_table card and differ only in their
            // button card.
            if(m_CurrentCard.equals("hold_table")){
                m_TablePanel.showCard("record_table");
                m_ButtonPanel.showCard("hold_buttons");
            } else if (m_CurrentCard.equals("program_reg_table")) {
                m_TablePanel.showCard(m_CurrentCard);
                m_ButtonPanel.showCard("program_reg_buttons");
            } else if (m_CurrentCard.equals("erm_links_table")) {
                m_TablePanel.showCard("record_table");
                // The ERM control panel is added to the button cards again each time this summary
                // is shown.
                m_ButtonPanel.add(getERMLinkSummary().getControlPanel(), "erm_links_buttons");
                m_ButtonPanel.showCard("erm_links_buttons");
            } else {
                m_TablePanel.showCard(m_CurrentCard);
                m_ButtonPanel.showCard("record_buttons");
            }
            setButtonsEnabled(true);
        }
        super.setVisible(b);
        // Focus goes to the chooser after the panel becomes visible, unless the table already
        // holds it.
        if (!m_Table.isFocusOwner())
            m_summaryChooser.requestFocus();
    }

    // =========================================================================
    public void setQuit(boolean bValue) {
        m_bShowQuit = bValue;

        // Before setupActions has run, only the flag is stored. setupActions reads it when it adds
        // the quit action.
        if (m_bActionsSetup && iiiactionmanager.hasManager(this)) {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

            if (m_bShowQuit) {
                actionMgr.add(iiiactionmanager.FILE_MENU, m_QuitActn, true);
            } else {
                actionMgr.remove("CloseRecord");
            }
        }
    }

    // =========================================================================

    public boolean showAllForSummary(WorkRec.Parent rec, SummaryType summary, boolean test) {
        if (test) {
            System.out.println("initTabPanel " + summary );
        } else  {
            System.out.println("Called from showSubmitPanel " + summary );
        }

        // Only these summary types can default to show-all. They do so when policy asks for it on
        // this parent type and the parent has no links of the summary's record type. test only
        // changes the log text.
        if( summary == SummaryType.CHECKIN ||
                summary == SummaryType.ITEM ||
                summary == SummaryType.ORDER ||
                summary == SummaryType.VOLUME ||
                summary == SummaryType.LICENSE ) {
            ILSPolicy policy = m_ILSModel.getPolicy();

            if( policy.isShowAllForNoChildren( rec.getRecordType() ) ) {
                RecordType rectype = summary.getRecordType();
                System.out.println("recsummarypanel showAllForSummary " + rec + " " + summary +
                        " rectype " + rectype +
                        " returning + " + (LinkUtils.getLinkCount( rec, rectype ) <= 0));
                return ( LinkUtils.getLinkCount( rec, rectype ) <= 0                );
            }
        }
        System.out.println(
                "recsummarypanel showAllForSummary returning false summary was " + summary);
        return( false );
    }

    // =========================================================================
    public void setRecType(RecordType rectype) {
        if (rectype == null)
            return;

        if (!hasViewSummaryAuthorization(rectype))
            return;

        RecordType currentType = m_summaryChooser.getSelectedType();
        if (currentType != null && currentType != rectype) {
            // Detach this panel as listener while the chooser is changed, so setSelectedType does
            // not call back into actionPerformed during this update. Reattach it right after.
            m_summaryChooser.removeActionListener(this);
            m_summaryChooser.setSelectedType(rectype);
            m_summaryChooser.addActionListener(this);
        } else {
            // When the chooser already shows this type, reload only if the link type or the
            // model's type differs.
            if (getLinkType() == rectype && rectype == m_DataModel.getRecType())
                return;
        }

        // Clear any column sort before the type changes.
        m_DataModel.setSortedColumn(-1);

        RecordType oldRectype = getLinkType();

        setLinkType(rectype);

        firePropertyChange("rectype", oldRectype, rectype);

        revalidate();

        // The hold summary does not reload the data model or move the selection here.
        if (getLinkType() != RecordType.HOLD) {
            // Hold the selection model in the adjusting state through the reload and highlight.
            // Restore the caller's previous flag afterwards rather than forcing false.
            boolean bAdjusting = m_Table.getSelectionModel().getValueIsAdjusting();
            m_Table.getSelectionModel().setValueIsAdjusting(true);

            RecordID linkID = (m_ILSModel.getLinkedRecord() != null ? m_ILSModel.getLinkedRecord().getRecordID() : null);

            m_DataModel.setRecType(rectype);

            // Highlight the linked record only when it belongs to the type just loaded.
            if (linkID != null && linkID.getRecordType() == rectype)
                highlightRecordID(linkID);

            m_Table.getSelectionModel().setValueIsAdjusting(bAdjusting);

            setButtonsEnabled(true);
        }
    }

    public boolean hasViewSummaryAuthorization(RecordType rectype) {
        return (editoptions.isAccessible(rectype, user.getCurrentUser()));
    }

    public RecordType getRecType() {
        // The hold card reports HOLD whatever type the data model holds.
        if (m_CurrentCard.equals("hold_table"))
            return (RecordType.HOLD);

        return (m_DataModel.getRecType());
    }

    @Override
    public void prepareForGc() { }

    // =============================================

    public boolean setUp() {
        return (true);
    }

    // =========================================================================
    // Milprintable interface methods.
    // ---------------------------------------------------------------------

    @Override
    public boolean print() {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);

        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);
        return (printer.print(doc));
    }

    // =========================================================================
    @Override
    public void addPrintData(List prtData) {
        milprinter.addCenteredLine(attachedRecordsSummary(), prtData);

        milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);

        milprinter.addCenteredLine(" ", prtData);

        milprinter.addCenteredLine(getParentRecord().getTitle(), prtData);

        addParentPrintData(prtData);

	    boolean isFortyColumnPrinting = milprinter.getStandardPrinter().isFortyColumnPrinting();
        // The same blank vector is added once in forty-column mode and four times otherwise. v is
        // then reassigned, never mutated, so each added row stays a single " ".
        Vector v = new Vector(1);
        v.add(" ");
        prtData.add(v);

        if (!isFortyColumnPrinting) {
            prtData.add(v);
            prtData.add(v);
            prtData.add(v);
        }

        PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();

        // Rows and values come from the model's actual counts and accessors, not the table's view.
        int rowCount = model.getActualRowCount();
        int colCount = m_Table.getColumnCount();

        String[] columnName = null;
        if (isFortyColumnPrinting) {
            columnName = new String[ colCount ];
            // Column 0 is never printed, and columnName[0] is left null. In forty-column mode each
            // value is prefixed with its upper-cased column name, because there is no header row.
            for( int    col = 1; col < colCount; col++ )
                columnName[ col ]= m_Table.getColumnName( col).toUpperCase() + ": ";
        }
        else {
            v = new Vector( colCount );
            for( int    col = 1; col < colCount; col++ )
                v.add( m_Table.getColumnName( col) );

            prtData.add( v );
        }

        for (int row = 0; row < rowCount; row++) {
            v = new Vector( colCount );
            Object colval;

            for( int    col = 1; col < colCount; col++ ) {
                colval= model.getActualValueAt( row, col );
                if( m_CurrentCard.equals("hold_table") ) {
                    // Hold values may start with a dense date and '|'; print only the rest
                    if (colval != null && colval instanceof String) {
                        // The first 14 characters are the dense date and index 14 must be '|'. For
                        // example, a 20-character value with '|' at index 14 prints only its last
                        // 5 characters. A value of exactly 15 characters, with nothing after the
                        // bar, is printed unchanged.
                        int nDenseDateLen = 14;
                        String sValue = (String) colval;
                        int len = sValue.length();
                        if (len > nDenseDateLen + 1 && sValue.charAt(nDenseDateLen) == '|')
                            sValue = sValue.substring(nDenseDateLen + 1);
                        colval = sValue;
                    }
                }
	            if (isFortyColumnPrinting) {
            		v.add( columnName[ col ] + colval );
                } else {
                    v.add(colval);
                }
            }
            
            prtData.add( v );
        }
    }

    private String attachedRecordsSummary() {
        milstring mStrings = milstring.getInstance();

        RecordType rectype = getLinkType();

        if (rectype == RecordType.ALL)
            return (mStrings.getString("Summary of Attached Records"));

        if (rectype == RecordType.CHECKIN ||
                rectype == RecordType.ORDER ||
                rectype == RecordType.ITEM)
            return (mStrings.format("Summary of Attached %0 Records",
                    rectype.getTitleDisplay()));

        // A single space, so a centered header line is still printed for other types.
        return (" ");
    }

    private void addParentPrintData(List prtData) {
        WorkRec brec = getParentRecord();
        // Without a parent record no parent fields are printed.
        if (brec == null)
            return;

        editoptions EditOp = editoptions.sharedInstance();
        List specs = EditOp.getBriefMixDisplay(brec.getRecordType());
        ILSUtils.addFieldsToPrint(brec, specs, null, null, prtData);
    }

    // =========================================================================
    // TabPanel Enter/PushButton interface
    // ---------------------------------------------------------------------

    @Override
    public tabpanel.Name getTabName() {
        return (tabpanel.RECORD_SUMMARY);
    }

    @Override
    public boolean enter() {

        refresh(false);
        m_TablePanel.showCard(m_CurrentCard);
        // With no selection, pick the linked record first. Otherwise pick the first row within
        // both the account unit and the scope, and fall back to row 0.
        if (m_Table.getSelectedRowCount() == 0) {
            WorkRec record = m_ILSModel.getLinkedRecord();

            if (record != null)
                highlightRecordID(record.getRecordID());
            else if (m_DataModel.getActualRowCount() > 0) {

                boolean highlighted = false;
                for (int i = 0; i < m_DataModel.getVector().size(); i++) {
                    if (m_DataModel.rowIsWithinAcctUnit(i) && m_DataModel.rowIsWithinScope(i)) {
                        highlighted = true;
                        highlightRow(i);
                        break;
                    }
                }

                if (highlighted == false)
                    highlightRow(0);

            }
        }

        //Scroll the selected row to view
        int nSelectedRow = m_Table.getSelectedRow();
        if (nSelectedRow >= 0)
            makeRowVisible(nSelectedRow);

        return (true);
    }

    @Override
    public boolean exit() {
        // Leaving the tab drops the cached data for the linked record.
        clearRecordCache(getLinkedRecord());

        return (true);
    }

    // =========================================================================
    private boolean isProgramParent() {
        if (getParentRecord() == null)
            return false;

        return (getParentRecord().getRecordType() == RecordType.PROGRAM);
    }

    // =========================================================================
    // When the location lookup switch is on and a location field of an Item or
    // Course Item record is clicked, this checks whether that row has a system
    // generated location, so the location is not brought up to be edited.
    // -------------------------------------------------------------------------
    private boolean checkForSystemGeneratedLocation(int actualRow, int column) {
        RecordType rectype = m_DataModel.getRecType();
        String recIdentifier = rectype.getIdentifier();

        // The emptiness check on the sorted vector comes before the per-row lookup.
        if (m_bCheckForSysLoc &&
                (recIdentifier.compareTo("i") == 0 ||
                        recIdentifier.compareTo("c") == 0) &&
                column == m_DataModel.getLocationColumn() &&
                !m_DataModel.getSortedVector().isEmpty() &&
                m_DataModel.isLocationSystemGenerated(actualRow))
            return true;

        return false;
    }

    // =========================================================================
    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        // Set this first, so later setQuit calls update the menu directly instead of only storing
        // the flag.
        m_bActionsSetup = true;
        boolean onlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);

        if (m_PrintLabelActn != null) {
            actionMgr.add("&Tools", m_PrintLabelActn, false);
            actionMgr.setEnabled("PrintLabel", onlyItemRecordsSelected);
            actionMgr.setEnabled("PrintSpiffySpineLabel", onlyItemRecordsSelected);
        }

        addQueueSpiffyLabelActions(actionMgr);
        actionMgr.enableMenu("Q&ueue Spine Labels to Print", onlyItemRecordsSelected);
        actionMgr.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());

        // Only display these if we are *not* using Spiffy Spine
        if (m_QueueMonoLabelActn != null && !SpiffySpineUtils.usesSpiffySpine()) {
            actionMgr.add("&Tools", m_QueueMonoLabelActn, false);
            actionMgr.setEnabled("QueueLabel", selectionHasOnlyRecsOfType(RecordType.ITEM));
        }

        // volume sort actions
        if (m_VolSortAscActn != null) {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_VolSortAscActn, false);
            // Volume sorting needs at least two rows to be meaningful.
            actionMgr.setEnabled("volSortAsc", (getRecType() == RecordType.ITEM || getRecType() == RecordType.ALL) && getRowCount() > 1);  // only enable on item records
        }

        if (m_VolSortDscActn != null) {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_VolSortDscActn, false);
            actionMgr.setEnabled("volSortDsc", (getRecType() == RecordType.ITEM || getRecType() == RecordType.ALL) && getRowCount() > 1); // only enable on item records
        }

        // modify multiple records
        if (m_ModifyGroup != null) {
           RecordType rectype = getRecType();

           // Group modify needs an editable type, at least one selected row, and no selected row
           // marked not usable. It is also off under a program parent.
           m_ModifyGroup.setEnabled(rectype != null
                                    && pwrec.canEditRectype(rectype)
                                    && getRowCount() > 0
                                    && m_Table.getSelectedRowCount() > 0
                                    && !m_DataModel.anyNotUsable(m_Table.getSelectedRows())
                                    && !isProgramParent());

           actionMgr.add(iiiactionmanager.EDIT_MENU, m_ModifyGroup, false);
        }

        // "preserve sort order" on material records
        if (m_PreserveSortOrder != null) {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_PreserveSortOrder, false);
            actionMgr.setEnabled("PreserveSortOrder",
                (getRecType() == RecordType.CHECKIN  ||
                 getRecType() == RecordType.ORDER    ||
                 getRecType() == RecordType.ITEM     ||
                 getRecType() == RecordType.SECTION)
                  && getRowCount() > 1);
        }

        // Export is offered only when the mil_export_rec switch is on and the parent is a bib or
        // authority.
        if ( EOFactory.getEOBoolean("mil_export_rec", false) &&
                m_ExportRecord != null) {
            RecordType rectypeParent = getParentRecordType();
            // Download is offered only in the web skin. It is enabled only once something has been
            // exported.
            boolean enableDownloadButton = AppContext.isWebSkin() && m_DownloadExportedRecords != null;
            if (rectypeParent != null && (rectypeParent == RecordType.BIB || rectypeParent == RecordType.AUTHORITY)) {

                // Add the export and download actions to the Tools menu
                actionMgr.add("&Tools", m_ExportRecord, true);
                if( enableDownloadButton ) {
                    actionMgr.add( "&Tools", m_DownloadExportedRecords, true );
                }

                // Export is only enabled for users with the export authorization
                if (user.getCurrentUser().hasAuthorization(273)) {
                    actionMgr.setEnabled("ExportRecord", true);
                    ExportRecord m_ExpRec = ExportRecord.getInstance(this);
                    if( enableDownloadButton && m_ExpRec.isAnyRecordExported() ) {
                        actionMgr.setEnabled( "DownloadExportedRecords", true );
                    }
                } else {
                    actionMgr.setEnabled("ExportRecord", false);
                    if( enableDownloadButton ) {
                        actionMgr.setEnabled( "DownloadExportedRecords", false );
                    }
                }
            }
        }

        user theUser = user.getCurrentUser();
        boolean bCanLink = false;

        // A bib parent links item-only selections, and needs authorization 126. An ERM parent
        // links license-only selections, and needs authorization 230. Any other parent leaves
        // linking disabled.
        if (getParentRecordType() == RecordType.BIB)
            bCanLink = selectionHasOnlyRecsOfType(RecordType.ITEM) &&
                    !newSelected() &&
                    !selectionHasItemsLinkedToVolumes() &&
                    theUser.hasAuthorization(126);
        else if (getParentRecordType() == RecordType.ERM)
            bCanLink = selectionHasOnlyRecsOfType(RecordType.LICENSE) &&
                    !newSelected() &&
                    theUser.hasAuthorization(230);

        // && binds tighter than ||, so there are two ways to enable transfer. One needs a
        // selection with no volumes, no new records and no items linked to volumes. The other
        // applies when the parent has a variable field tagged '8'; it also passes with nothing
        // selected, or when nothing selected is new. Both need authorization 10 and a parent that
        // is not a program.
        boolean bCanTransfer = (getRowCount() > 0 && m_Table.getSelectedRowCount() > 0) &&
                                !selectionHasVolumes() &&
                                !newSelected() &&
                                !selectionHasItemsLinkedToVolumes() &&
                                theUser.hasAuthorization(10) && !isProgramParent() ||
                               (theUser.hasAuthorization(10) && !isProgramParent() &&
                                getParentRecord()!=null && FieldUtils.getVarField(getParentRecord(), "8".charAt(0))!=null &&
                                !selectionHasItemsLinkedToVolumes() && !selectionHasVolumes() &&
                                (m_Table.getSelectedRowCount()<=0 || !newSelected()));

        // In multi-window mode each submenu starts with a "Find" entry. It then gets one entry per
        // other open frame whose record is neither the parent nor new.
        if (MultiWinOptions.isMultiMode()) {
            List<Action> actionsToAdd1 = new ArrayList<Action>();

            if (getParentRecordType() == RecordType.BIB)
                actionsToAdd1.add(new TransferAttachedAction("&Find Bib"));
            else
                actionsToAdd1.add(new TransferAttachedAction("&Find Resource"));

            iiiframe[] aFrames = ShowRecord.getFrames();
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();

                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();

                    // Transfer targets are listed only under a bib or ERM parent.
                    if (record != null && getParentRecord() != null && (getParentRecord().getRecordType() == RecordType.BIB ||
                            getParentRecord().getRecordType() == RecordType.ERM)
                            && !record.equals(getParentRecord()) && !RecordUtils.isNewRecord(record)) {
                        actionsToAdd1.add(new TransferAttachedAction(record));
                    }
                }
            }

            actionMgr.createSubMenuWithActionsAndEnable(iiiactionmanager.EDIT_MENU,
                    "Tr&ansfer attached", actionsToAdd1, bCanTransfer);
            
            List<Action> actionsToAdd2 = new ArrayList<Action>();
            if (getRecType() == RecordType.ERM)
                actionsToAdd2.add(new LinkToBibAction("&Find Resource"));
            else
                actionsToAdd2.add(new LinkToBibAction("&Find Bib"));
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();

                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();

                    // Link targets are listed only when the parent's type matches the summary type
                    // shown.
                    if (record != null && getParentRecord() != null && getParentRecord().getRecordType() == getRecType() &&
                            !record.equals(getParentRecord()) && !RecordUtils.isNewRecord(record)) {
                        actionsToAdd2.add(new LinkToBibAction(record));
                    }
                }
            }

            String subMenuName;
            if (getParentRecordType() == RecordType.ERM)
                subMenuName = "&Link to additional resource record";
            else
                subMenuName = "&Link to additional bib record";

            actionMgr.createSubMenuWithActionsAndEnable(iiiactionmanager.EDIT_MENU, subMenuName,
                    actionsToAdd2, bCanLink);
        } else {

            if (m_LinkToBib != null) {
                // This replaces m_LinkToBib with a fresh action on every call, labelled from the
                // parent type. It only happens when the field was already non-null.
                if (getParentRecordType() == RecordType.ERM)
                    m_LinkToBib = new LinkToBibAction("&Link to additional resource record");
                else
                    m_LinkToBib = new LinkToBibAction("&Link to additional bib record");

                actionMgr.add(iiiactionmanager.EDIT_MENU, m_LinkToBib, false);
                // This enables by action name, not label. Both label variants share the name "Link
                // to additional bib record", so one name covers the resource label too.
                actionMgr.setEnabled("Link to additional bib record", bCanLink);
            }

            if (m_TransferAttached != null) {
                actionMgr.add(iiiactionmanager.EDIT_MENU, m_TransferAttached, false);
                actionMgr.setEnabled("Transfer attached", bCanTransfer);
            }
        }

        actionMgr.setEnabled("PrintTable", getRowCount() > 0);

        // The quit action is re-enabled here, since disableObject may have turned it off.
        if (m_bShowQuit) {
            m_QuitActn.setEnabled(true);
            actionMgr.add(iiiactionmanager.FILE_MENU, m_QuitActn, true);
        }

        if (m_SaveAllActn != null)
            actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAllActn, true);
    }

}
