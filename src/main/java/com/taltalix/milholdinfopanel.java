package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.ils.ILSUtils;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
* This class displays a list of holds for an ILS Record.
* It can be an item or a bib, and can have multiple
* volumes attached to it.
*/
public class milholdinfopanel extends RecordTabPanel implements ListSelectionListener, milprintable, popuplistener, PopupMenuListener, scriptable, TableModelListener {

    private final static String READ_ONLY = "read_only";
    private final static String READ_WRITE = "read_write";

    private int m_Mode;
    private final tabpanel.Name m_TabName;
    private RecordID m_RecordID;
    private WorkRec m_Record;
    private ILSListener m_ILSListener;
    private boolean m_bReadOnly = false;
    private boolean m_bForceReadOnly = false;
    private boolean m_bCanAddHold = true;

    private CardPanel m_ControlPanel;
    private JButton m_btAddPatron;
    private JButton m_btCancelHold;
    private JButton m_btModifyHold = null;
    private JButton m_btChangePriority;
    private JButton m_btTransferHold;
    private JComboBox m_cbFilter;

    private JScrollPane m_Scrollpane;
    private final miltable m_Table;
    private boolean m_bPacked = false; // only pack once

    private final boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

    // menu, options and stuff
    private iiipopupmenu m_PopupMenu;
    private iiimenuitem m_CopyTableCell;
    private iiimenuitem m_ModifyOption;
    private iiimenuitem m_DeleteOption;
    private iiimenuitem m_TransferOption;
    private iiimenuitem m_ChangePriorityOption;
    private iiimenuitem m_CancelNoRerequestOption;
    private iiimenuitem m_PrintOption;
    private iiimenuitem m_ViewVolume;

    private String m_HoldStatus;
    private Hashtable m_htLoadProto = null;

    public milholdinfopanel(tabpanel.Name tabName, int mode) {
        super();
        m_sPanelName = "HoldInfoPanel";
        m_TabName = ((tabName != null) ? tabName : tabpanel.UNDEFINED);
        m_Mode = mode;
        m_Table = new miltable(new HoldInfoModel(tabName));
        m_Table.setJToolTip(true);
        initializeButtons();
        updateButtons();
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.getTableModel().addTableModelListener(this);
    }

    private static class HoldInfoModel extends miltablemodel {
        private final tabpanel.Name im_tabName;

        private HoldInfoModel(tabpanel.Name tabName) {
            super();
            im_tabName = tabName;
        }

        @Override
        public Object getColumnWeightKey() {
            return im_tabName;
        }
    }

    public void setHoldMode(int mode){
        m_Mode = mode;
    }

    @Override
    public tabpanel.Name getTabName() {
        return m_TabName;
    }

    public RecordID getRecordID() {
        return m_RecordID;
    }

    @Override
    public void setModel(ILSModel model) {
        if (m_ILSModel != null && m_ILSListener != null) {
            m_ILSModel.removeILSListener(m_ILSListener);
        }
        super.setModel(model);

        if (m_ILSModel != null) {
            if (m_ILSListener == null) {
                m_ILSListener = new ILSListener() {
                    @Override
                    public void ILSAction(ILSEvent e) {
                        switch (e.getId()) {
                        case ILSEvent.PARENT_RECORD_CHANGED:
                        case ILSEvent.CHILD_RECORD_CHANGED:
                            if (wasEntered()) {
                                updateView();
                                updateTitle(new Integer(m_Table.getRowCount()));
                            }
                            break;
                        }
                    }
                };
            }
            m_ILSModel.addILSListener(m_ILSListener);
        }
    }

    public void setBibModel(RecordModel bibModel) {
        m_ILSModel.setParentRecord((WorkRec.Parent) bibModel.getRecord());
    }

    public void setData(RecordID recID) {
        m_RecordID = recID;
        loadTable();
        updateButtons();
    }

    public void readOnly() {
        m_bReadOnly = true;
        if (isShowing()) {
            m_ControlPanel.showCard(READ_ONLY);
        }
    }

    public void readWrite() {
        m_bReadOnly = false;
        if (isShowing()) {
            m_ControlPanel.showCard(READ_WRITE);
        }
    }

    public void setForceReadOnly(boolean bForceReadOnly) {
        m_bForceReadOnly = bForceReadOnly;
    }

    public int getRowCount() {
        return m_Table.getRowCount();
    }

    public void addHoldEnabled(boolean b) {
        m_bCanAddHold = b;
        if (isShowing()) {
            updateButtons();
        }
    }

    private boolean updateServer() {
        WorkRec rec = null;
        if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
            rec = getBibRecord();
        }
        else if (m_TabName.equals(tabpanel.HOLDS_VOLUME) || m_TabName.equals(tabpanel.HOLDS_ITEM)) {
            rec = getRecord();
        }

        if (rec != null && rec.hasBeenChanged()) {

            if (!RecordUtils.recordExists(rec)) {
                return false;
            }

            milstring m = milstring.getInstance();
            milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
            if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
                dlg.addMessage(m.getString("WARNING: BIB Record has been changed."));
            }
            else if (m_TabName.equals(tabpanel.HOLDS_VOLUME)) {
                dlg.addMessage(m.getString("WARNING: VOLUME Record has been changed."));
            }
            else if (m_TabName.equals(tabpanel.HOLDS_ITEM)) {
                dlg.addMessage(m.getString("WARNING: ITEM Record has been changed."));
            }
            dlg.addMessage(m.getString("Save changes before proceeding?"));

            int result = ((Integer) dlg.showDialog(this)).intValue();
            UpdateHandler updateHandler = new RecordUtils.DefaultUpdateHandler(this);
            if (result == 0) {
                if (rec.getRecordType() == RecordType.BIB) {
                    RecordLink[] newLinks = LinkUtils.getNewLinks(rec);
                    for (int i = 0; i < newLinks.length; i++) {
                        WorkRec.Parent parent = (WorkRec.Parent) rec;
                        WorkRec.Child child = (WorkRec.Child) newLinks[i].getRecord();
                        int updateResult = RecordUtils.createAndAttachRecord(parent, child, false, updateHandler);
                        if (updateResult != 0) {
                            return false;
                        }
                        m_ILSModel.fireILS(new ILSEvent(this, 20, child));
                    }
                }
                return RecordUtils.updateRecord(rec, WorkRec.BusyState.LEAVEBUSY, updateHandler);
            }
            else if (result == -1) {
                RecordUtils.reloadRecord(rec);
                return true;
            }
            return true;
        }
        return true;
    }

    private void busyRecord() {
        WorkRec rec = null;
        if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
            rec = getBibRecord();
        }
        else if (m_TabName.equals(tabpanel.HOLDS_VOLUME) || m_TabName.equals(tabpanel.HOLDS_ITEM)) {
            rec = getRecord();
        }
        if (rec != null) {
            rec.busy();
        }
    }

    private void freeRecord() {
        WorkRec rec = null;
        if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
            rec = getBibRecord();
        }
        else if (m_TabName.equals(tabpanel.HOLDS_VOLUME) || m_TabName.equals(tabpanel.HOLDS_ITEM)) {
            rec = getRecord();
        }
        if (rec != null) {
            RecordUtils.freeRecord(rec);
        }
    }

    private void reloadRecord() {
        WorkRec rec = null;
        if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
            rec = getBibRecord();
        }
        else if (m_TabName.equals(tabpanel.HOLDS_VOLUME) || m_TabName.equals(tabpanel.HOLDS_ITEM)) {
            rec = getRecord();
        }
        if (rec != null) {
            RecordUtils.reloadRecord(rec);
        }
    }

    @Override
    public boolean enter(boolean forceEnter) {
        if (forceEnter) {
            return super.enter();
        }
        final authfunc viewPatronFunc = authfunc.getFunction(45);
        user theUser = user.getCurrentUser();
        return theUser.getAuthorization(viewPatronFunc, this) != null &&
                super.enter();
    }

    @Override
    public boolean enter() {
        return enter(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && m_ControlPanel != null) {
            m_ControlPanel.showCard(m_bReadOnly ? READ_ONLY : READ_WRITE);
        }
        super.setVisible(visible);
    }

    @Override
    public void requestFocus() {
        if (m_Table.getRowCount() > 0) {
            m_Table.requestFocus();
        }
        else {
            super.requestFocus();
        }
    }

    @Override
    public void pack() {
        if (!m_bPacked) {
            m_bPacked = true;
            initializePopupMenu();
            setLayout(new BorderLayout());
            add(getControlPanel(), BorderLayout.NORTH);
            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground(getBackground());
            add(m_Scrollpane, BorderLayout.CENTER);
        }
        loadTable();
    }

    private Component getControlPanel() {
        if (m_ControlPanel != null) {
            return m_ControlPanel;
        }

        m_ControlPanel = new CardPanel();

        //// Read-Write Interface ////
        iiipanel buttonPanel = new iiipanel(new iiiflowlayout(4));

        if (!m_bIsDCB) {
            buttonPanel.add(m_btAddPatron);
        }
        buttonPanel.add(m_btCancelHold);

        if (!m_bIsDCB) {
            buttonPanel.add(m_btModifyHold);
            buttonPanel.add(m_btChangePriority);
            if (m_btTransferHold != null) {
                buttonPanel.add(m_btTransferHold);
            }
            buttonPanel.add(m_cbFilter);
        }

        m_ControlPanel.add(buttonPanel, READ_WRITE);

        //// Read-Only Interface ////
        JLabel readOnlyLabel = computil.getJLabel("View Only Mode");
        Font f = readOnlyLabel.getFont().deriveFont(Font.BOLD, 18);
        readOnlyLabel.setFont(f);
        readOnlyLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 2));
        m_ControlPanel.add(readOnlyLabel, READ_ONLY);

        return m_ControlPanel;
    }

    private void initializeButtons() {
        if (!m_bIsDCB) {
            m_btAddPatron = computil.getJButton("A&dd Patron");
        }
        ActionListener listener = new PlaceHoldAction();
        if (!m_bIsDCB) {
            m_btAddPatron.addActionListener(listener);
        }
        m_btCancelHold = computil.getJButton((m_bIsDCB ? "&Cancel Requests" : "&Cancel Holds"));
        m_btCancelHold.addActionListener(new CancelHoldAction());

        if (!m_bIsDCB) {
            m_btModifyHold = computil.getJButton("&Modify Holds");
            m_btModifyHold.addActionListener(new ModifyHoldAction());

            m_btChangePriority = computil.getJButton("Change &Priority");
            m_btChangePriority.addActionListener(new ChangePriorityAction());
            if (m_TabName.equals(tabpanel.HOLDS_ITEM)) {
                m_btTransferHold = computil.getJButton("Transfer Holds");
                m_btTransferHold.addActionListener(new TransferHoldAction());
            }

            m_cbFilter = new SierraJComboBox();
            m_cbFilter.addItem(new ModelFilter("All", null));
            m_cbFilter.addItem(new ModelFilter("Current Location", "_portloca"));
            m_cbFilter.addActionListener(new CheckBoxFilterAction());
        }
    }

    private void updateButtons() {
        boolean cancelHoldsOnly = false;
        if (getRecord() != null) {
            cancelHoldsOnly = m_ILSModel.getPolicy().isAllowCancelHoldsOnly(getRecord().getRecordType());
        }
        ListSelectionModel lsm = m_Table.getSelectionModel();
        if (!lsm.isSelectionEmpty()) {
            miltablemodel tm = m_Table.getTableModel();
            int first = lsm.getMinSelectionIndex();
            int last = lsm.getMaxSelectionIndex();
            boolean isSelected = false;
            boolean isLocal = false;
            for (int row = first; row <= last; row++) {
                if (lsm.isSelectedIndex(row)) {
                    String sRecID = (String)tm.getValueAt(row, "_patron");
                    if (sRecID!=null) {
                        RecordID recID = RecordID.Utils.createID(null, sRecID);
                        isSelected = true;
                        isLocal = !recID.isVirtual();
                        if (isLocal) {
                            break;
                        }
                    }
                }
            }
            if (!m_bIsDCB) {
                m_btAddPatron.setEnabled(m_RecordID != null && m_bCanAddHold && !cancelHoldsOnly);
                m_btChangePriority.setEnabled(isLocal && isSelected && !cancelHoldsOnly && !tm.isSorted());
                m_btModifyHold.setEnabled(isLocal && !cancelHoldsOnly);
                if (m_btTransferHold != null) {
                    m_btTransferHold.setEnabled(m_RecordID != null && m_bCanAddHold && !cancelHoldsOnly);
                }
            }
            m_btCancelHold.setEnabled(isSelected);
            if (m_Table.getSelectedRowCount() > 1 &&
                    !m_bIsDCB) {
                m_btChangePriority.setEnabled(false);
            }
        }
        else {
            if (!m_bIsDCB) {
                m_btAddPatron.setEnabled(m_RecordID != null && m_bCanAddHold && !cancelHoldsOnly);
                m_btChangePriority.setEnabled(false);
                m_btModifyHold.setEnabled(false);
            }
            if (m_btTransferHold != null) {
                m_btTransferHold.setEnabled(false);
            }
            m_btCancelHold.setEnabled(false);
        }
    }

    private void initializePopupMenu() {

        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addPopupComponent(m_Table);
        m_PopupMenu.addPopupListener(this);
        m_PopupMenu.addPopupMenuListener(this);
        milstring m = milstring.getInstance();

        m_CopyTableCell = new iiimenuitem(m.getString("Copy"), 0);
        m_PopupMenu.addMenuItem(m_CopyTableCell);

        if (!m_bIsDCB) {
            m_ModifyOption = new iiimenuitem(m.getString("Modify Hold"), 5);

            m_PopupMenu.addMenuItem(m_ModifyOption);
        }
        m_DeleteOption = new iiimenuitem(m.getString((m_bIsDCB ? "Cancel Request" : "Cancel Hold")), 8);
        m_PopupMenu.addMenuItem(m_DeleteOption);

        if (!m_bIsDCB) {
            if (m_TabName.equals(tabpanel.HOLDS_ITEM)) {
                m_TransferOption = new iiimenuitem(m.getString("Transfer Hold"), 74);
                m_PopupMenu.addMenuItem(m_TransferOption);
            }
        }
        m_CancelNoRerequestOption = new iiimenuitem(m.getString((m_bIsDCB ? "Cancel Request With No Re-Request" : "Cancel Hold With No Re-request")), 7);

        if (!m_bIsDCB) {
            m_ChangePriorityOption = new iiimenuitem(m.getString("Change Priority"), 12);
            m_PopupMenu.addMenuItem(m_ChangePriorityOption);

            m_PrintOption = new iiimenuitem(m.getString("Print Table"), 2);
            m_PopupMenu.addMenuItem(m_PrintOption);
        }

        if (VolumeRecord.isAvailable()) {
            m_ViewVolume = new iiimenuitem(m.getString("Go to volume"), 72);
        }
    }

    /**
    * Determines whether or not a hold should be allowed on this Volume.
    */
    private static boolean canPlaceVolumeHold(WorkRec vrec) {
        if (vrec == null || vrec.getRecordType() != RecordType.VOLUME) {
            return false;
        }
        int items = LinkUtils.getLinkCount(vrec, RecordType.ITEM);
        boolean b = false;
        loginOptions opt = optionscache.getInstance();
        switch (items) {
        case 0:
            b = opt.getBooleanValue(OptionKey.ALLOW_VOLUME_HOLD_NO_ITEMS);
            break;
        case 1:
            b = opt.getBooleanValue(OptionKey.ALLOW_HOLD_ONE_ITEM_VOLUME);
            break;
        default:
            b = true;
            break;
        }
        return b;
    }

    @Override
    protected void updateView() {
        WorkRec rec = null;
        if (m_TabName == tabpanel.HOLDS_BIB) {
            rec = getBibRecord();
            addHoldEnabled(bibmodel.canPlaceBibHold(getBibRecord()));
        }
        else if (m_TabName == tabpanel.HOLDS_VOLUME) {
            rec = getRecord();
            addHoldEnabled(canPlaceVolumeHold(getRecord()));
        }
        else {
            rec = m_ILSModel.getLinkedRecord();
        }
        setData(rec != null ? rec.getRecordID() : null);
    }

    /**
    * Replaced by updateTitle().
    * Update the Hold Tab/s to display support tab title/s and value/s.
    *
    * @param value WorkRec record or hold count
    */
    public void updateTitle_old(Object value) {
         // Set title (before updating value)
        setSierraTabTitle(milstring.getInstance().getString((getTabName() == tabpanel.HOLDS_BIB)? "Bib-Level Holds":(m_bIsDCB ? "Requests" : "Item-Level Holds")));

        int nHolds = 0;
        FieldSpec.Var spec = FieldSpecFactory.getVar('8');
        if (getTabName() == tabpanel.HOLDS_BIB && value instanceof BibRecord) {
            WorkRec rec = (WorkRec) value;
            nHolds = FieldUtils.getVarFields(rec, spec).size();
        }
        else if (getTabName() == tabpanel.HOLDS_ITEM && value instanceof ItemRecord) {
            WorkRec rec = (WorkRec) value;
            nHolds = FieldUtils.getVarFields(rec, spec).size();
        }
        else if (value instanceof Integer) {
            nHolds = ((Integer) value).intValue();
        }
        else {
            return;
        }

        if (nHolds == 1) {
            // if there is only 1 hold we want to change the name of  the tab
            setSierraTabTitle(milstring.getInstance().getString((getTabName() == tabpanel.HOLDS_BIB)? "Bib-Level Hold":(m_bIsDCB ? "Request" : "Item-Level Hold")));
        }
        setSierraTabValue(String.valueOf(nHolds));
    }

    @Override
    public void updateTitle(Object value) {
        int nHolds = 0;
        tabpanel.Name tabName = getTabName();

        // Get num of holds
        // if the label (tab) is not a hold tab ignore it
    FieldSpec.Var spec = FieldSpecFactory.getVar('8');
        if ((value instanceof BibRecord && tabName == tabpanel.HOLDS_BIB) ||   // If the value of tab is a BibRecord and the TABS is a Bib tab
             (value instanceof VolumeRecord&& tabName == tabpanel.HOLDS_VOLUME)||      // If the Value is a VolumeRecord  and the TAB is a HOLDS VOLUME tab
            (value instanceof ItemRecord && tabName == tabpanel.HOLDS_ITEM)) {      // If the Value is a ItemRecord  and the TAB is a HOLDS ITEM tab

           WorkRec rec = (WorkRec) value;
           nHolds = FieldUtils.getVarFields(rec, spec).size();
        }
        else if (value instanceof Integer) {
            nHolds = ((Integer) value).intValue();
        }
        else {
            return;
        }

        // Update title (before  update the value)
        String fmt = "";
        if (nHolds == 1) {
            // if there is only 1 hold we want to change the name of  the tab
            if (tabName == tabpanel.HOLDS_BIB)
              setSierraTabTitle(milstring.getInstance().getString("Bib-Level Hold"));
            else if(tabName == tabpanel.HOLDS_VOLUME)
              setSierraTabTitle(milstring.getInstance().getString("Volume-Level Hold"));
            else if (tabName == tabpanel.HOLDS_ITEM) {
              if(m_bIsDCB) {
                setSierraTabTitle(milstring.getInstance().getString("Request"));
              }
              else {
                setSierraTabTitle(milstring.getInstance().getString("Item-Level Hold"));
              }
            }
        }
        else {
            // zero or several holds: use the plural title
            if (tabName == tabpanel.HOLDS_BIB)
              setSierraTabTitle(milstring.getInstance().getString("Bib-Level Holds"));
            else if(tabName == tabpanel.HOLDS_VOLUME)
              setSierraTabTitle(milstring.getInstance().getString("Volume-Level Holds"));
            else if (tabName == tabpanel.HOLDS_ITEM) {
              if(m_bIsDCB)
                {
                setSierraTabTitle(milstring.getInstance().getString("Requests"));
                }
              else
                {
              setSierraTabTitle(milstring.getInstance().getString("Item-Level Holds"));
                }
            }
        }
        setSierraTabValue(Integer.toString(nHolds));
    }

    public void drawPanel() {
        loadTable();
    }

    public synchronized void loadTable() {
        m_Table.clearSelection();
        if (m_RecordID == null || m_RecordID.getRecordNumber() <= 0) {
            clearTable();
            return;
        }

        // Loading bib holds while another tab is current is done behind
        // a blocking progress dialog.
        if (   m_ILSModel.getCurrentTab() == tabpanel.HOLDS_BIB
            || m_ILSModel.getCurrentTab() == tabpanel.UNDEFINED
            || !m_TabName.equals(tabpanel.HOLDS_BIB)
           ) {
            m_htLoadProto = milstdprotocol.getViewHoldSum(m_RecordID.toString(), false);
        }
        else {
            loadWithProgress();
        }
        String status = (String) m_htLoadProto.get("status");
        if (status != null && !status.equals("ERROR")) {
            boolean cancelHoldsOnly = false;
            if (getRecord() != null) {
                cancelHoldsOnly = m_ILSModel.getPolicy().isAllowCancelHoldsOnly(getRecord().getRecordType());
            }
            if (cancelHoldsOnly) {
                readWrite();
            }
            else {
                if (!m_bForceReadOnly && (m_Mode != -1)) {
                    readWrite();
                }
                else {
                    readOnly();
                }
            }
            m_Table.updateModel(m_htLoadProto);

            m_Table.sizeColumnsToFit(-2);
            m_HoldStatus = (String)m_htLoadProto.get("holdstatus");
            if (m_HoldStatus != null) {
                // replace each \u0001 separator with a line break
                int index = -1;
                while ((index = m_HoldStatus.indexOf((char) 1)) > -1) {
                    m_HoldStatus = m_HoldStatus.substring(0, index) + "\n" + m_HoldStatus.substring(index + 1);
                }
            }
        }
        m_htLoadProto = null;
    }

    private void loadWithProgress() {
            ProgressDialog.Task task = new ProgressDialog.Task() {
              @Override
              public int getMaximumValue() {
                  return 10;
              }
              @Override
              public Component getComponent() {
                  return computil.getJLabel("Loading...");
              }
              @Override
              public void doTask() {
                  m_htLoadProto = milstdprotocol.getViewHoldSum(m_RecordID.toString(), false);
              }
          };

          ProgressDialog d = new ProgressDialog(getTopLevelFrame(), "Loading holds", false);
          d.setIndeterminate(true);
          d.setTask(task);
          d.pack();
          d.getValue();
    }

    public synchronized void clearTable() {
        if (m_Table == null) {
            return;
        }
          m_Table.clearTable();
        revalidate();
    }

    public void selectAll() {
        m_Table.selectAll();
    }

    public void clearSelection() {
        m_Table.clearSelection();
    }

    public miltablemodel getTableModel() {
        return m_Table.getTableModel();
    }

    @Override
    public boolean print() {
        if (getBibRecord() == null) {
            return false;
        }

        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);
        return milprinter.getStandardPrinter().print(doc);

    }

    @Override
    public void addPrintData(List prtData) {

        BibRecord brec = getBibRecord();
        milprinter printer = milprinter.getStandardPrinter();
        if (printer.isLocalPrinter()) {
            if (printer.getPrinter().select(printer, null, true)) {
                PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
            }
        }
        boolean isFortyColumnPrinting = printer.isFortyColumnPrinting();


        //
        //  Print out bib header info and field data
        //
        StringBuffer buf = new StringBuffer();
        if (brec.getRecordID() != null) {
            buf.append(brec.getRecordID());
            if (isFortyColumnPrinting) {
                buf.append("  ");
            }
            else {
                buf.append("          ");
            }
        }
        buf.append(milstring.getInstance().getString("BIBLIOGRAPHIC Information"));
        milprinter.addCenteredLine(buf.toString(), prtData);
        ILSUtils.addBibFieldsToPrint(brec, prtData);

        //
        //  Print an item or volume header
        //
        Vector blank = new Vector(1);
        blank.add("");
        prtData.add(blank);
        if (getTabName() == tabpanel.HOLDS_BIB) {
            milprinter.addCenteredLine(buf.toString(), prtData);
        }
        else {
            buf.setLength(0);
            if (m_RecordID != null) {
                buf.append(m_RecordID);
                if (isFortyColumnPrinting) {
                    buf.append("  ");
                }
                else {
                    buf.append("          ");
                }
            }
            buf.append(milstring.getInstance().getString("ITEM Information"));
            milprinter.addCenteredLine(buf.toString(), prtData);
        }

        miltablemodel tm = m_Table.getTableModel();
        int rowCount = tm.getRowCount();
        int colCount = tm.getColumnCount();
        Vector line = null;
        if (!isFortyColumnPrinting) {
            line = new Vector(colCount);
        }
        boolean[] hiddenColumn = new boolean[colCount];
        String[] columnName = new String[colCount];
        for (int col = 1; col < colCount; ++col) {
            String colType = tm.getColumnType(col);
            hiddenColumn[col] = (colType.charAt(0) == '_');
            if (!hiddenColumn[col]) {
                String colName = tm.getColumnName(col);
                if (isFortyColumnPrinting) {
                    columnName[col] = colName.toUpperCase() + ": ";
                }
                else {
                    if (colType.startsWith("calendar")) {
                    }
                    colName = new String(new char[] {
                        (char) 27
                    }) + colName;
                    line.add(colName);
                }
            }
        }
        if (!isFortyColumnPrinting) {
            prtData.add(line);
        }
        for (int row = 0; row < rowCount; ++row) {
            line = new Vector(colCount);
            for (int col = 1; col < colCount; ++col) {
                if (hiddenColumn[col]) {
                    continue;
                }
                String data;
                Object obj = tm.getValueAt(row, col);
                if (obj instanceof String) {
                    data = obj.toString();
                }
                else if (obj instanceof Calendar) {
                    data = datefield.format((Calendar) obj);
                }
                else {
                    data = " ";
                }
                if (isFortyColumnPrinting) {
                    line.add(columnName[col] + data);
                }
                else {
                    line.add(data);
                }
            }
            prtData.add(line);
        }
    }

    /////////////////////////////////////
    //          ACTION MANAGER         //
    /////////////////////////////////////
    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        actionMgr.setEnabled("PrintTable", m_Table.getRowCount() > 0);
    }

    @Override
    public void removeActions(iiiactionmanager actionMgr) {
        actionMgr.setEnabled("PrintTable", false);
    }

    private void modifyHolds() {

        if (!updateServer()) {
            milmsgbox dlg = new milmsgbox("WARNING");
            dlg.addMessage(milstring.getInstance().getString("No hold were modified."));
            dlg.showDialog(this);
            return;
        }

        int nHolds = 0;
        int rows[] = new int[m_Table.getRowCount()];
        boolean foundINNReach = false;
       boolean foundLocal = false;
        int[] selRows = m_Table.getSelectedRows();
        if (selRows != null) {
            for (int i = 0; i < selRows.length; i++) {
                int row = selRows[i];
                // Prevent IN-reach holds from entering hold ui
                if (AppContext.isINNReachable() && isINNReachHold(row)) {
                  // unhighlight the selection
                  m_Table.removeRowSelectionInterval(row, row);
                  if (!foundINNReach) {
                     String union_name = EOFactory.getUnionName();
                     milmsgbox dlg = new milmsgbox("Modify Hold");
                     dlg.addMessage(milstring.getInstance().format("Can't modify %0 hold(s).", union_name));
                     dlg.showDialog(this);

                    foundINNReach = true;
                  }
                }
                else {
                    foundLocal = true;
                    rows[nHolds++] = row;
                }
            }
        }
        if (foundINNReach && !foundLocal) {
            // all the selected calls were innreach holds; return
            return;
        }

        busyRecord();
        if (nHolds == 1) {
            modifyHoldInfo(rows[0]);
        }
        else if (nHolds > 1) {
            modifyHoldsInfo(rows, nHolds);
        }
        freeRecord();
    }

    private boolean isINNReachHold(int row) {
    miltablemodel tm = m_Table.getTableModel();
        int col = tm.findColumn("_patron");
        if (col > -1) {
        String recnum = (String) tm.getValueAt(row, col);
            RecordID recID = RecordID.getRecordID(recnum);
            return recID.isVirtual();
        }
        return false;
    }

    private void modifyHoldInfo(int row) {
        if (row < 0) {
            return;
        }

        // Extract existing hold data from table
        miltablemodel tm = m_Table.getTableModel();

        String pickup = "";
        int pkupCol = tm.findColumn("pickup");
        if (pkupCol >= 0) {
            pickup = (String) tm.getValueAt(row, pkupCol);
        }

        String nnb = null;
        int nnbCol = tm.findColumn("calendar2");
        if (nnbCol >= 0) {
            Object objnnb = tm.getValueAt(row, nnbCol);
            if (objnnb instanceof Calendar) {
                nnb = MilDenseTimestamp.calendarToMilDenseTimestamp((Calendar) objnnb);
            }
        }

        String nna = null;
        int nnaCol = tm.findColumn("calendar3");
        if (nnaCol >= 0) {
            Object objnna = tm.getValueAt(row, nnaCol);
            if (objnna instanceof Calendar) {
                nna = MilDenseTimestamp.calendarToMilDenseTimestamp((Calendar) objnna);
            }
        }

        String dpu = null;
        int dpuCol = tm.findColumn("calendar4");
        if (dpuCol >= 0) {
            Object objdpu = tm.getValueAt(row, dpuCol);
            if (objdpu instanceof Calendar) {
                dpu = MilDenseTimestamp.calendarToMilDenseTimestamp((Calendar) objdpu);
            }
        }

        String limit = null;
        int limitCol = tm.findColumn("limloc");
        if (limitCol >= 0) {
            limit = (String) tm.getValueAt(row, limitCol);
        }

        String note = "";
        int noteCol = tm.findColumn("holdnote");
        if (noteCol >= 0) {
            note = (String) tm.getValueAt(row, noteCol);
        }

        // Modify hold
        modifyHoldsInfo(new int[] {row}, 1, pickup, nnb, nna, dpu, limit, note, false);
    }

    private void modifyHoldsInfo(int[] rows, int size) {
        modifyHoldsInfo(rows, size, null, null, null, null, null, null, true);
    }

    private static String cellTimestamp(miltablemodel tm, int row, int col) {
        Object obj = (col >= 0) ? tm.getValueAt(row, col) : null;
        return (obj instanceof Calendar) ? MilDenseTimestamp.calendarToMilDenseTimestamp((Calendar) obj) : null;
    }

    private void modifyHoldsInfo(int[] rows, int size, String pickup, String nnb, String nna, String dpu, String limit, String note, boolean multiple) {
        miltablemodel tm = m_Table.getTableModel();
        int indexCol = tm.findColumn("index");
        int pkupCol = tm.findColumn("pickup");
        int nnbCol = tm.findColumn("calendar2");
        int nnaCol = tm.findColumn("calendar3");
        int limitCol = tm.findColumn("limloc");
        int noteCol = tm.findColumn("holdnote");
        int patronCol = tm.findColumn("_patron");
        int datePlacedCol = tm.findColumn("calendar1");
        int dpuCol = tm.findColumn("calendar4");
        String datePlaced = null;

        //
        // Process each hold.
        // The MilholdinfoModifyHoldsTaskRunner takes care of running
        // everything in the correct order, as well as ensuring that
        // tasks do not begin to run until any UI required by prior
        // tasks has concluded.
        //
        // (1) Create a task runner:
        MilholdinfoModifyHoldsTaskRunner taskRunner = new MilholdinfoModifyHoldsTaskRunner(
                m_RecordID, this, m_Table, m_TabName, size,
                limitCol, nnbCol, nnaCol, dpuCol, pkupCol, noteCol,
                indexCol, m_bIsDCB);
        // (2) Support "multiple hold" modification:
        if ( ! taskRunner.hasHoldChanges() && size > 1 ) {
          int result = taskRunner.editHoldChanges(m_RecordID, true);
          if ( result == 1 /* canceled */ )
            return;
        }
        // (3) Process each hold
        for (int i = 0; i < size; ++i) {
          // (3a) Initialize (or re-initialize) subtask state
          if ( ! taskRunner.hasHoldChanges() )
            taskRunner.markSubtaskBegin(rows[i]);
          // (3b) Gather UI state and defaults
          String patron = (String) tm.getValueAt(rows[i], patronCol);
          if (datePlacedCol >= 0) {
              Object objDatePlaced = tm.getValueAt(rows[i], datePlacedCol);
              if (objDatePlaced instanceof Calendar) {
                  datePlaced = MilDenseTimestamp.calendarToMilDenseTimestamp((Calendar) objDatePlaced);
              }
          }

          if (multiple) {
              pickup = (pkupCol >= 0) ? (String) tm.getValueAt(rows[i], pkupCol) : null;
              nnb = cellTimestamp(tm, rows[i], nnbCol);
              nna = cellTimestamp(tm, rows[i], nnaCol);
              dpu = cellTimestamp(tm, rows[i], dpuCol);
              limit = (limitCol >= 0) ? (String) tm.getValueAt(rows[i], limitCol) : null;
              note = (noteCol >= 0) ? (String) tm.getValueAt(rows[i], noteCol) : "";
          }
          if (pickup == null) {
              pickup = "";
          }
          // (3c) Build the subtask object
          ModifyOneHoldTask oneHoldTask = new ModifyOneHoldTask(
                  rows[i], m_RecordID, this,
                  patron, pickup, datePlaced,
                  nnb, nna, dpu, limit, note,
                  multiple, m_Mode == 0,
                  i==0, i==size-1);
          // (3d) Schedule or immediately process the subtask:
          if ( taskRunner.hasHoldChanges() ) {
        // Our task runner is ready to process the subtask later.
            taskRunner.processSubtaskLater(oneHoldTask);
          }
          else {
        // Provide the subtask with necessary callback methods and
        // any additional information it needs:
        int result = taskRunner.processSubtask(oneHoldTask);
        if ( result == 1 /* canceled */ )
          return;
        // Execute the subtask:
        taskRunner.processSubtaskResult(oneHoldTask);
          }
      }
      // (4) Make sure any tasks processed later are actually done.
      if ( taskRunner.hasHoldChanges() )
        taskRunner.processPendingTasks();
      else
        taskRunner.processResults();
   }

    private void cancelHolds(String rerequest) {
        if (!updateServer()) {
            milmsgbox dlg = new milmsgbox("WARNING");
            if (m_bIsDCB) {
             dlg.addMessage(milstring.getInstance().getString("No requests were cancelled."));
            }
            else {
             dlg.addMessage(milstring.getInstance().getString("No holds were cancelled."));
            }
            dlg.showDialog(this);
            return;
        }

        int[] selRows = m_Table.getSelectedRows();
        if (selRows == null) {
            return;
        }
        int okCnt = 0;
        int errCnt = 0;
        int nUnprocessed = 0;
        miltablemodel tm = m_Table.getTableModel();
        milholdqueue queue = milholdqueue.getInstance(m_RecordID);
        int patronCol = tm.findColumn("_patron");
        int datePlacedCol = tm.findColumn("calendar1");
        String errmsgs[] = new String[selRows.length];
        Vector patronRecnums = new Vector(selRows.length);
        Vector messages = new Vector(1);
        boolean bUserPressedEsc = false;
        for (int i = selRows.length; i > 0 && !bUserPressedEsc; --i) {
            int tableIndex = selRows[i-1];
            String patron = (String) tm.getValueAt(tableIndex, patronCol);
            if (!patronRecnums.contains(patron)) {
                patronRecnums.addElement(patron);
            }
            String datePlaced = "";
            if (datePlacedCol >= 0) {
                Object objDatePlaced = tm.getValueAt(tableIndex, datePlacedCol);
                if (objDatePlaced instanceof Calendar) {
                    datePlaced = MilDenseTimestamp.calendarToMilDenseTimestamp((Calendar) objDatePlaced);
                }
            }

            busyRecord();
            Hashtable ht = queue.deleteHold(patron, datePlaced, rerequest, messages, true);
            if (ht != null) {
                String sStatus = (String) ht.get("status");
                String sMessage = (String) ht.get("message");
                if (sStatus != null && sStatus.equals("ok")) {
                    ++okCnt;
                    //
                    // Queue keeps track of its record ID; always pass m_RecordId
                    //
                    fireRecordEvent(new recordevent(this, 11, m_RecordID));
                }
                else {
                    errmsgs[errCnt++] = sMessage;
                }
                String sEscPressed = (String) ht.get("escPressed");
                if (sEscPressed != null && sEscPressed.equals("true")) {
                    bUserPressedEsc = true;
                    // rows are processed from last to first; the first i - 1 rows remain
                    nUnprocessed = i - 1;
                }
            }
            else {
                ++errCnt;
            }
        }

        if (okCnt > 0) {
            WorkRec rec = null;
            WorkRec bRec = null;
            if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
                bRec = getBibRecord();
            }
            else if (m_TabName.equals(tabpanel.HOLDS_VOLUME) || m_TabName.equals(tabpanel.HOLDS_ITEM)) {
                rec = getRecord();
                bRec = getBibRecord();
            }
            if (rec != null) {
                RecordUtils.reloadRecord(rec);
            }
            if (bRec != null) {
                RecordUtils.reloadRecord(bRec);
            }
            loadTable();
        }

       if ( milholdqueue.isMultiBibhold() &&   //feature enabled and at least one patron
            patronRecnums.size() > 0 &&
            m_TabName.equals(tabpanel.HOLDS_BIB) && getBibRecord() != null ) {
            milstdprotocol.unbusyRecords(patronRecnums);
        }

        String sSuccess = getResultSuccessMessage(okCnt, errCnt, "The hold was cancelled.", "1 of %0 holds was cancelled.", "%0 of %1 holds were cancelled.");
        String sError = getResultErrorMessage(errCnt, "The following hold was not cancelled:", "The following holds were not cancelled:");
        String sUnprocessed = getUnprocessedMessage(nUnprocessed, "1 selected hold was not processed.", "%0 selected holds were not processed.");
        showResultDialog(sSuccess, sError, okCnt, errCnt, errmsgs, sUnprocessed);

        //
        // Always reload cause record just got busy again
        //
        loadTable();
        freeRecord();
    }

    private void transferHolds() {
        if (!updateServer()) {
            milmsgbox dlg = new milmsgbox("WARNING");
            if (m_bIsDCB) {
                dlg.addMessage(milstring.getInstance().getString("No requests were transferred."));
            }
            else {
                dlg.addMessage(milstring.getInstance().getString("No holds were transferred."));
            }
            dlg.showDialog(this);
            return;
        }

        int[] selRows = m_Table.getSelectedRows();
        if (selRows == null) {
            return;
        }
        int okCnt = 0;
        int errCnt = 0;
        int nUnprocessed = 0;
        miltablemodel tm = m_Table.getTableModel();
        milholdqueue queue = milholdqueue.getInstance(m_RecordID);
        int patronCol = tm.findColumn("_patron");
        int datePlacedCol = tm.findColumn("calendar1");
        String errmsgs[] = new String[selRows.length];
        Vector patronRecnums = new Vector(selRows.length);
        Vector messages = new Vector(1);

        LinkedList<RecordID> ids = new LinkedList<RecordID>();
        if ( milholdqueue.isBibpage() ) {
             for ( RecordLink r : LinkUtils.getLinksOfType(m_ILSModel.getLinkedRecord(), RecordType.BIB) )
                ids.add(r.getRecordID());
             for ( RecordLink r : LinkUtils.getLinksOfType(m_ILSModel.getLinkedRecord(), RecordType.VOLUME) )
               ids.add(r.getRecordID());
        }
        for ( RecordLink r : LinkUtils.getLinksOfType(m_ILSModel.getParentRecord(), RecordType.ITEM) )
            if (! m_RecordID.equals(r.getRecordID()))
                ids.add(r.getRecordID());

        if ( ids.size() < 1 )
            return;


        WorkRec target = null;
        List holdsToMove = new ArrayList();
        for (int i = 0; i < selRows.length; i++) {
                int tableIndex = selRows[i];
                String patron = (String) tm.getValueAt(tableIndex, patronCol);
                Object objDatePlaced = tm.getValueAt(tableIndex, datePlacedCol);
                Calendar datePlaced = null;
                if (objDatePlaced instanceof Calendar) {
                    datePlaced = (Calendar) objDatePlaced;
                }

                holdsToMove.add("patronId=" + patron + ",placedTime=" + MilDenseTimestamp.calendarToMilDenseTimestamp(datePlaced));
        }

        WorkRec destRec = queue.transferHolds(this, selRows.length, ids, holdsToMove);

        //
        //Always reload cause record just got busy again
        //
        if (destRec != null) {
            RecordUtils.reloadRecord(destRec);
            reloadRecord();
            if (destRec.getRecordType().equals(RecordType.BIB)) {
          m_ILSModel.fireParentStateChanged();
      }
        }

        loadTable();
        freeRecord();
    }

    private void changeHoldOrder(int row) {
        if (!updateServer()) {
            milmsgbox dlg = new milmsgbox("WARNING");
            dlg.addMessage(milstring.getInstance().getString("No hold priorities were changed."));
            dlg.showDialog(this);
            return;
        }

        miltablemodel tm = m_Table.getTableModel();

        int indexCol = tm.findColumn("index");
        if (indexCol < 0) {
            return;
        }

        // Disable changing hold order of IN-reach Holds
        int patronCol = tm.findColumn("_patron");
        if (patronCol < 0) {
            return;
        }
        String patron = (String) tm.getValueAt(row, patronCol);
        if (patron.indexOf("@") >= 0) {
            String union_name = EOFactory.getUnionName("INN-Reach");
            milmsgbox mb = new milmsgbox("Change Hold Priority");
            mb.addMessage(milstring.getInstance().format("Cannot prioritize %0 hold.", union_name));
            mb.showDialog(this);
            return;
        }

        Hashtable inputHt = milstdprotocol.getViewHoldSum(m_RecordID.toString(), (m_Mode == 0));

        int nOld = -1;
        try {
            nOld = Integer.parseInt((String) tm.getValueAt(row, indexCol));
        }
        catch (Exception e) {
            return;
        }

        int rows = m_Table.getRowCount();

        busyRecord();
        milholdqueue hq = milholdqueue.getInstance(m_RecordID);
        int nNew = hq.changeOrder(this, rows, nOld);
        if (nNew > 0) {
            WorkRec rec = null;
            if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
                rec = getBibRecord();
            }
            else if (m_TabName.equals(tabpanel.HOLDS_VOLUME) || m_TabName.equals(tabpanel.HOLDS_ITEM)) {
                rec = getRecord();
            }
            if (rec != null) {
                RecordUtils.reloadRecord(rec);
            }
            loadTable();
            m_Table.clearSelection();
            m_Table.setRowSelectionInterval(nNew - 1, nNew - 1);
        }
        freeRecord();
    }

    protected boolean showResultDialog(String successMsg, String errorMsg, int okCnt, int errCnt, String[] errmsgs, String unprocessed) {

        milmsgbox d;
        int maxLength = 0;
        milstring mStrings = milstring.getInstance();
        if ((okCnt <= 0) && (errCnt <= 0)) {
            d = new milmsgbox(mStrings.getString("Warning"));
            d.addObjElement(mStrings.getString("You have not selected any rows."));
        }
        else {
            d = new milmsgbox(mStrings.getString("Results"));
            if (successMsg != null) {
                d.addMessage(successMsg);
            }
            if (errorMsg != null) {
                d.addMessage(errorMsg);
            }

            if (errCnt > 0) {
                String errText = "";
                for (int i = 0; i < errCnt; ++i) {
                    if (errmsgs[i] != null && errmsgs[i].length() > 0) {
                        int curLength = errmsgs[i].length();
                        if (curLength > maxLength) {
                            maxLength = curLength;
                        }
                        if (errText.length() == 0) {
                            errText = errmsgs[i];
                        }
                        else {
                            errText = errText + '\n' + errmsgs[i];
                        }
                    }
                }
                if (unprocessed != null) {
                    errText += "\n\n" + unprocessed;
                }
                if (errText.length() > 0) {
                    // text area that ignores attempts to replace its content
                    JTextArea textArea = new JTextArea() {
                        @Override
                        public void replaceSelection(String content) {
                        }
                    };
                    textArea.setEditable(false);
                    textArea.setLineWrap(true);
                    textArea.setWrapStyleWord(true);
                    textArea.setRows(5);
                    textArea.setText(errText);
                    JScrollPane scrPanel = new JScrollPane(textArea);
                    textArea.setBackground(scrPanel.getBackground());

                    if (maxLength > 30) {
                        Dimension maxSize = getSize();
                        double width = maxSize.getWidth() - 50;
                        double height = maxSize.getHeight() - 50;
                        if (width > 700) {
                            width = 700;
                        }
                        if (height > 400) {
                            height = 400;
                        }
                        maxSize.setSize(width, height);
                        scrPanel.setPreferredSize(maxSize);
                    }
                    d.addObjElement(scrPanel);
                }
            }
        }

        d.showDialog(this);
        return okCnt != 0;
    }

    protected String getResultSuccessMessage(int okCnt, int errCnt, String sOneOfOne, String sOneOfMany, String sManyOfMany) {
        final milstring mStrings = milstring.getInstance();
        if (okCnt == 1) {
            if (errCnt == 0) {
                return mStrings.getString(sOneOfOne);
            }
            else {
                return mStrings.format(sOneOfMany, (okCnt + errCnt));
            }
        }
        else {
            if ((okCnt == 0) && (errCnt == 1)) {
                return null;
            }
            return mStrings.format(sManyOfMany, okCnt, (okCnt + errCnt));
        }
    }

    protected String getResultErrorMessage(int errCnt, String sOne, String sMany) {
        if (errCnt == 0) {
            return null;
        }

        final milstring mStrings = milstring.getInstance();
        return (errCnt == 1 ? mStrings.getString(sOne) : mStrings.getString(sMany));
    }

    private String getUnprocessedMessage(int unprocessed, String sOne, String sMany) {
        if (unprocessed <= 0) {
            return null;
        }
        milstring mStrings = milstring.getInstance();
        if (unprocessed == 1) {
            return mStrings.getString(sOne);
        }
        else {
            return mStrings.format(sMany, unprocessed);
        }
    }

    @Override
    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        if (!super.updateStatusBar(bForce, bClear)) {
            return false;
        }

        statusbar statusBar = statusbar.getStatusBar(this);

        // on the bib level we link to a bib rec id
        RecordID recid = null;
        if (getRecord() != null) {
            if (m_TabName.equals(tabpanel.HOLDS_BIB)) {
                recid = ((WorkRec.Child) getRecord()).getParentID(RecordType.BIB);
            }
            else {
                recid = getRecord().getRecordID();
            }
        }

        if (recid == null) {
            // no record; just clear the state tray
            statusBar.setStateTray(null);
            return true;
        }

        String holdNote=null;

        if (m_Table != null) {
            int rows[] = m_Table.getSelectedRows();
            if (rows != null && rows.length == 1) {
                miltablemodel tm = m_Table.getTableModel();
                int holdNoteCol = tm.findColumn("holdnote");
                if (holdNoteCol >= 0) {
                    holdNote = (String) tm.getValueAt(rows[0], holdNoteCol);
                }
            }
        }

        StringBuffer message = new StringBuffer(recid.getName());
    if (m_HoldStatus != null && m_HoldStatus.trim().length() != 0) {
        message.append(' ');
        message.append(m_HoldStatus.trim());
    }
        if (holdNote != null && holdNote.trim().length() != 0) {
            // add a period for item records if the message does not end with one
            if (message.charAt(message.length()-1) !='.' && recid.getRecordType() == RecordType.ITEM) {
                 message.append(".  ");
            }
            else {
                // correct punctuation already in place; two extra spaces
                message.append("  ");
            }
            message.append(holdNote);
        }

    statusBar.setStateTray(null);
        statusBar.setMessageTray(message.toString());
        return true;
    }

    /////////////////////////////////////
    //          LISTENERS              //
    /////////////////////////////////////
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            updateButtons();
        }
        updateStatusBar(true, false);
    }

    @Override
    public void popupAction(popupevent e) {
        if (e.getSource() == m_PopupMenu) {
            int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
            if (row < 0) {
                return;
            }
            user theUser = user.getCurrentUser();
            switch (e.getID()) {
            case 12:
                if (theUser.getAuthorization(370, this) != null) {
                    changeHoldOrder(row);
                    computil.invokeRevalidateAndRepaint(this);
                }
                break;
            case 0:
                m_Table.copyValueAt(row, m_Table.columnAtPoint(m_PopupMenu.getPointInvokedAt()));
                break;
            case 2:
                print();
                break;
            case 74:
                transferHolds();
                computil.invokeRevalidateAndRepaint(this);
                break;
            case 5:
                modifyHoldInfo(row);
                computil.invokeRevalidateAndRepaint(this);
                break;
            case 8:
                m_Table.clearSelection();
                m_Table.addRowSelectionInterval(row, row);
                cancelHolds("true");
                break;
            case 7:
                m_Table.clearSelection();
                m_Table.addRowSelectionInterval(row, row);
                if (theUser.getAuthorization(117, this) != null) {
                    cancelHolds("false");
                }
                break;

            case 72:
                RecordID volumeId = getVolumeForItem();
                if (volumeId != null) {
                    fireRecordEvent(new recordevent(this, 5, volumeId));
                }
                break;
            }
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (m_bReadOnly) {
            m_DeleteOption.setEnabled(false);
            if (!m_bIsDCB) {
                m_ModifyOption.setEnabled(false);
                m_ChangePriorityOption.setEnabled(false);
            }
            m_PopupMenu.removeMenuItem(m_CancelNoRerequestOption);
            return;
        }
        // get the selected cell from the row and column
        m_CopyTableCell.setEnabled(true);
        if (AppContext.isWebSkin()) {
          Point p = m_PopupMenu.getPointInvokedAt();
          Object cellValue = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
          AppContext.makeClipboardCopier(m_CopyTableCell, cellValue);
        }
        m_DeleteOption.setEnabled(true);

        int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());

        Object value = m_Table.getTableModel().getValueAt(row, "_patron");
        RecordID recID = (value==null? null : RecordID.Utils.createID(null, value.toString()));

        boolean bIsVirtual = (recID==null? false : recID.isVirtual());

        if (!m_bIsDCB) {
            boolean cancelHoldsOnly = false;
            if (getRecord() != null) {
                cancelHoldsOnly = m_ILSModel.getPolicy().isAllowCancelHoldsOnly(getRecord().getRecordType());
            }
            miltablemodel tm = m_Table.getTableModel();
            m_ModifyOption.setEnabled(!bIsVirtual);
            if (m_Table.getSelectedRowCount() > 1) {
                m_ChangePriorityOption.setEnabled(false);
            }
            else {
                m_ChangePriorityOption.setEnabled(!cancelHoldsOnly && !tm.isSorted() && !bIsVirtual);
            }
        }

        if (recID != null && bIsVirtual) {
            m_PopupMenu.addMenuItem(m_CancelNoRerequestOption);
        }
        else {
            m_PopupMenu.removeMenuItem(m_CancelNoRerequestOption);
        }

        if (m_ViewVolume != null) {
            RecordID volumeId = getVolumeForItem();
            if (volumeId != null) {
                m_ViewVolume.setText(milstring.getInstance().format("Go to volume %0", volumeId));
                m_PopupMenu.addMenuItem(m_ViewVolume);
            }
            else {
                m_PopupMenu.removeMenuItem(m_ViewVolume);
            }
        }
    }

    private RecordID getVolumeForItem() {
        if (m_RecordID != null && m_RecordID.getRecordType() == RecordType.ITEM) {
            ItemRecord itemRec = (ItemRecord) WorkRec.getRecord(this, m_RecordID, WorkRec.Op.READ);
            RecordID volumeId = itemRec.getVolumeID();
            itemRec.close();
            return volumeId;
        }
        return null;
    }

    @Override
    public void runCommand(testcommand cmd) {
        String cmdName = cmd.getName();
        if (cmdName.equals(circtestscript.CANCEL_HOLD)) {
            //
            // If parameter patron specified, then cancel hold for the specified patron.
            //
            String precnum = cmd.getParameter("patron");
            int row = -1;
            if (precnum != null) {
                miltablemodel model = m_Table.getTableModel();
                row = model.findRow("_patron", precnum);
            }
            if (row > -1) {
                 m_Table.addRowSelectionInterval(row, row);
            }
            else if (m_Table.getRowCount() > 0) {
                m_Table.addRowSelectionInterval(0, m_Table.getRowCount() - 1);
            }
            if (m_btCancelHold.isEnabled()) {
                m_btCancelHold.doClick();
            }
        }
    }

    /////////////////////////////////////
    //        TABLE MODEL LISTENER     //
    /////////////////////////////////////
    /**
    * Refreshes the tab title, buttons and print action unless the event is a plain update.
    */
    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getType() != TableModelEvent.UPDATE ) {
            updateTitle(new Integer(m_Table.getRowCount()));
            updateButtons();
            if (isShowing() && iiiactionmanager.hasManager(this)) {
                iiiactionmanager.getManager(this).setEnabled("PrintTable", m_Table.getRowCount() > 0);
            }
        }
    }


    @Override
    public boolean exit() {
       if (!super.exit()) return false;
       m_HoldStatus = null;
       if (m_Record != null) {
         RecordUtils.freeRecord(m_Record);
         m_Record.close();
         m_Record = null;
       }
       return true;
    }


    /////////////////////////////////////
    //        INNER CLASSES            //
    /////////////////////////////////////
    private static class ModelFilter implements tablemodelfilter {
        private final String name;
        private final String columnType;

        private ModelFilter(String name, String columnType) {
            this.name = milstring.getInstance().getString(name);
            this.columnType = columnType;
        }

        @Override
        public boolean isValidRow(miltablemodel model, Vector row) {
            if (columnType == null) {
                return true;
            }
            else {
                int column = model.findColumn(columnType);
                return ((String) row.get(column)).equals("true");
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private class CheckBoxFilterAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            JComboBox cb = (JComboBox) e.getSource();
            ModelFilter filter = (ModelFilter) cb.getSelectedItem();
            m_Table.getTableModel().filterModel(filter);
            if (m_Table.getRowCount() > 0) {
                clearSelection();
                m_Table.getSelectionModel().setSelectionInterval(0, 0);
            }
            fireRecordEvent(new recordevent(milholdinfopanel.this, 3, m_RecordID));
            setData(m_RecordID);
        }
    }

    private class PlaceHoldAction extends authorizedaction {
        private Set functions;

        @Override
        protected Set getAuthorizedFunctions() {
            if (functions == null) {
                functions = new HashSet(2);
                functions.add(authfunc.getFunction(45));
                functions.add(authfunc.getFunction(101));
            }
            return functions;
        }

        @Override
        public void doAction(ActionEvent e) {
            // we need to busy the record to prevent other users from doing the same thing
            // we free it when they are done (this method ends)

            busyRecord();

            if (!updateServer()) {
                milmsgbox dlg = new milmsgbox("WARNING");
                dlg.addMessage(milstring.getInstance().getString("No hold was placed."));
                dlg.showDialog(milholdinfopanel.this);
                freeRecord();
                return;
            }

            milholdqueue queue = milholdqueue.getInstance(m_RecordID);
            int result = queue.addHold(milholdinfopanel.this, m_Mode);
            if (result == 0) {
                RecordID heldRecID = queue.getLastHeldRecordID();
                if (m_TabName.equals(tabpanel.HOLDS_BIB) && m_ILSModel != null &&
                        heldRecID != null && heldRecID.getRecordType() == RecordType.ITEM) {
                      milmsgbox mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
                      mb.addMessage(m_String.format(
                         "An item hold has been placed on record %0%1.",
                         heldRecID, new Character(heldRecID.getCheckDigit())));
                      mb.showDialog(AppContext.getAppContext().getMainPanel());
                    //
                    // Make the newly held item the linked record so that the holds
                    // tabs refer to it rather than to the old linked record.
                    //
                    ItemRecord irec = (ItemRecord) WorkRec.getRecord(this, heldRecID, RecordOp.WRITE);
                    RecordUtils.reloadRecord(irec);
                    ILSEvent event = new ILSEvent(milholdinfopanel.this, 21, irec);
                    m_ILSModel.fireILS(event);
                    m_ILSModel.setLinkedRecord(irec);
                }
                else {
                    reloadRecord();
                    loadTable();
                }
                fireRecordEvent(new recordevent(milholdinfopanel.this, 0, heldRecID!=null ? heldRecID : m_RecordID));
            }
            freeRecord();
        }
    }

    private class CancelHoldAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            cancelHolds("true");
        }
    }

    private class ModifyHoldAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            modifyHolds();
        }
    }

    private class ChangePriorityAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            final user theUser = user.getCurrentUser();
            if (theUser.getAuthorization(370, milholdinfopanel.this) != null) {
                int row = m_Table.getSelectionModel().getMinSelectionIndex();
                if (row >= 0) {
                    changeHoldOrder(row);
                }
            }
        }
    }

    private class TransferHoldAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            transferHolds();
        }
    }

}
