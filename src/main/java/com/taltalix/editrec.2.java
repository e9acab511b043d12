package com.taltalix;
import com.taltalix.cat.spinelabel.PrintSpiffySpineLabelAction;
import com.taltalix.cat.spinelabel.QueueNumber;
import com.taltalix.cat.spinelabel.QueueSpiffySpineLabelAction;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.cat.spinelabel.ViewSpiffySpineQueuesAction;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.LicenseRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.SectionRecord;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.RecordVerifier;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

public class editrec extends tabpanel
        implements ActionListener, recordlistener, ChangeListener, editorlistener, WindowListener, KeyListener, RecordVerifier.Handler, PropertyChangeListener, iiieventlistener, UndoableEditListener, SpiffySpineLabelDataProvider {

    private boolean m_bFromToolbar = false;

    // static member for holding and sharing intl strings
    public static milstring m_String = milstring.getInstance();

    private iiiaction m_ViewAction = new ViewRecordAction();
    private final iiiaction m_DialogSaveAction = new DialogSaveAction();
    private iiiaction m_SaveAction = new SaveRecordAction();
    private iiiaction m_TransferAttachedAction = new TransferAttachedAction();
    private iiiaction m_LinkToAddtnlBibAction = new LinkToAddtnlBibAction();
    private iiiaction m_SelectAction = new SelectAction();
    private iiiaction m_CancelNewRecCreationAction = new CancelNewRecordCreationAction();

    private iiiaction m_PrintLabelAction = new PrintMonoLabelAction();

    /**
     * Prints a monographic label.
     */
    protected class PrintMonoLabelAction extends iiiaction {

        protected PrintMonoLabelAction() {
            super("PrintLabel", "&Print Monographic Label (Label Printer)");
        }

        public void actionPerformed(ActionEvent e) {
            doPrintMonoLabel();
        }
    }

    private iiiaction setPrintLabelAction() {
        if (SpiffySpineUtils.usesSpiffySpine()) {
            if (!(m_PrintLabelAction instanceof PrintSpiffySpineLabelAction)) {
                m_PrintLabelAction = new PrintSpiffySpineLabelAction(this, this);
            }
        } else {
            if (!(m_PrintLabelAction instanceof PrintMonoLabelAction)) {
                m_PrintLabelAction = new PrintMonoLabelAction();
            }
        }
        m_PrintLabelAction.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
        return m_PrintLabelAction;
    }

    private List queueSpiffyLabelActions = null;
    private iiiaction viewSpiffyLabelQueuesAction = null;

    private List setQueueSpiffyLabelActions() {
        if (!SpiffySpineUtils.usesSpiffySpine()) {
            queueSpiffyLabelActions = null;
        } else if (queueSpiffyLabelActions == null) {
            queueSpiffyLabelActions = new ArrayList();
            for (int i = 0; i < QueueNumber.values().length; i++) {
                queueSpiffyLabelActions.add(new QueueSpiffySpineLabelAction(this, QueueNumber.values()[i], this, this));
            }
        }
        return queueSpiffyLabelActions;
    }

    private iiiaction setViewSpiffyLabelQueuesAction() {
        if (!SpiffySpineUtils.usesSpiffySpine()) {
            viewSpiffyLabelQueuesAction = null;
        } else {
            if (!(viewSpiffyLabelQueuesAction instanceof ViewSpiffySpineQueuesAction)) {
                viewSpiffyLabelQueuesAction = new ViewSpiffySpineQueuesAction(this);
            }
        }
        return viewSpiffyLabelQueuesAction;
    }


    private static final iiiaction m_FinancialPanelAction = new ShowFinancialInfoAction();
    private iiiaction m_ClaimAction = new ClaimAction();
    private iiiaction m_ClaimCancelAction = new CancelClaimAction();
    private iiiaction m_UpdateAction = new UpdateClaimAction();
    private iiiaction m_ExitEditAction = new ExitEditAction();
    private iiiaction m_EditAction = new EnterEditAction();
    private final iiiaction m_CancelUponVendorNotificationAction = new CancelUponVendorNotification();

    private editrecpanel m_EditRecPanel;
    private TitleDisplay m_titleDisplay;

    private JButton m_DialogSaveButton;
    private JButton m_ExitEditBtn;
    private JButton m_FinancialPanelBtn;
    private JButton m_EditBtn;
    private JButton m_ViewBtn;
    private JButton m_CancelNewRecordCreationBtn;
    private JButton m_SelectBtn;
    private JButton m_ClaimBtn;
    private JButton m_CancelOrderBtn;
    private JButton m_UpdateClaimFieldBtn;

    private JButton m_CancelUponVendorNotificationBtn;

    private int m_nMode;
    private int m_nState;

    private boolean m_bUseBriefDisplay;

    private tabpanel.Name m_TabName = tabpanel.EDIT_RECORD;

    public void setReceiveEdit(boolean b) {
        m_bReceiveEdit = b;
    }

    public void setReceiveEprice(String sAmt) {
        m_sCopyEprice = sAmt;
    }

    public void setReceiveTemplate(String sTemplate) {
        m_sReceiveTemplate = sTemplate;
        loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
        userOpt.putValue(OptionKey.RECEIVE_ITEM_TEMPLATE, sTemplate);
    }

    private boolean m_bReceiveEdit = false;
    private String m_sCopyEprice = null;
    private String m_sReceiveTemplate = null;
    private boolean m_bReceiveDone = false;

    public boolean isReceiveDone() {
        return m_bReceiveDone;
    }


    /**
     * Installs the button listeners before the panel is added.
     */
    public void addNotify() {
        installListeners();

        super.addNotify();
    }

    /**
     * Removes the button listeners before the panel is removed.
     */
    public void removeNotify() {
        uninstallListeners();

        super.removeNotify();
    }

    private void installListeners() {
        m_SelectBtn.addActionListener(m_SelectAction);
        m_CancelNewRecordCreationBtn.addActionListener(m_CancelNewRecCreationAction);
        m_FinancialPanelBtn.addActionListener(m_FinancialPanelAction);
        m_ClaimBtn.addActionListener(m_ClaimAction);
        m_CancelOrderBtn.addActionListener(m_ClaimCancelAction);
        m_UpdateClaimFieldBtn.addActionListener(m_UpdateAction);
        m_EditBtn.addActionListener(m_EditAction);
        m_ViewBtn.addActionListener(m_ViewAction);
        m_ExitEditBtn.addActionListener(m_ExitEditAction);
        m_DialogSaveButton.addActionListener(m_DialogSaveAction);
        m_CancelUponVendorNotificationBtn.addActionListener(m_CancelUponVendorNotificationAction);
    }

    private void uninstallListeners() {
        m_SelectBtn.removeActionListener(m_SelectAction);
        m_CancelNewRecordCreationBtn.removeActionListener(m_CancelNewRecCreationAction);
        m_FinancialPanelBtn.removeActionListener(m_FinancialPanelAction);
        m_ClaimBtn.removeActionListener(m_ClaimAction);
        m_CancelOrderBtn.removeActionListener(m_ClaimCancelAction);
        m_UpdateClaimFieldBtn.removeActionListener(m_UpdateAction);
        m_EditBtn.removeActionListener(m_EditAction);
        m_ViewBtn.removeActionListener(m_ViewAction);
        m_ExitEditBtn.removeActionListener(m_ExitEditAction);
        m_DialogSaveButton.removeActionListener(m_DialogSaveAction);
        m_CancelUponVendorNotificationBtn.removeActionListener(m_CancelUponVendorNotificationAction);
    }

    /**
     * Return the enumerated name of the panel
     */
    public Name getTabName() {
        return m_TabName;
    }

    /**
     * Sets the tab name.
     */
    public void setTabName(Name tabName) {
        m_TabName = tabName;
    }

    /**
     * Refreshes undo/redo and shows any messages stored for an order record.
     */
    public boolean enter() {
        refreshUndoRedo();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WorkRec rec = getRecord();
                if (rec != null
                        && rec.getRecordType() == RecordType.ORDER) {
                    String recnum = rec.getRecordType().toString()
                            + Integer.toString(rec.getRecordNumber());
                    Hashtable ht = milstdprotocol.getMessages(recnum);
                    System.out.println("Show messages.");
                    String status = (String) ht.get("status");
                    if (status == null || !status.equals("ok")) {
                        return;
                    }
                    Vector msgVector = (Vector) ht.get("messages");
                    if (msgVector == null) {
                        return;
                    }

                    milmsgbox msgBox = new milmsgbox("Order Record Message Box",
                            0);
                    JPanel msgPanel = new JPanel();
                    msgPanel.setLayout(new GridLayout(0, 1));
                    int vSize = msgVector.size();
                    int lines = vSize * 2 - 1;
                    for (int i = 0; i < vSize; i++) {
                        String msg = (String) msgVector.elementAt(i);
                        // wrap long messages at the last space before column 142
                        while (msg.length() > 142) {
                            int j = msg.lastIndexOf(' ', 142);
                            if (j == -1)
                                j = 142;
                            msgPanel.add(new JLabel(msg.substring(0, j)));
                            msg = msg.substring(j + 1);
                            lines++;
                        }
                        msgPanel.add(new JLabel(msg));
                        if (i != msgVector.size() - 1)
                            msgPanel.add(new JLabel(""));
                    }
                    int winHeight = 25 * lines;
                    JScrollPane scrollPane = new JScrollPane(msgPanel,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    winHeight = winHeight < 100 ? 100 : winHeight;
                    winHeight = winHeight > 480 ? 480 : winHeight;
                    scrollPane.setPreferredSize((new Dimension(450, winHeight)));

                    msgBox.addObjElement(scrollPane);
                    ((Integer) msgBox.showDialog(getTopLevelFrame())).intValue();
                }
            }
        });

        return true;
    }

    public boolean exit() {
        stopEditing();

        WorkRec rec = getRecord();
        if (rec != null && rec.hasBeenChanged()) {
            if (RecordUtils.verifyRecord(rec, this, true)) {
                restoreSavedUser();
                return true;
            } else {
                if (TimedOut.sessionHasTimedOut()) {
                    setRecord((WorkRec) null);
                    restoreSavedUser();
                    return true;
                }
                return false;
            }
        }

        restoreSavedUser();
        return true;
    }

    /**
     * Updates the status bar with the record name, mode and status.
     * @param bForce passed on to the superclass
     * @param bClear passed on to the superclass
     * @return boolean - false if the superclass did not update the status bar,
     * true otherwise.
     */
    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        if (!super.updateStatusBar(bForce, bClear)) {
            return false;
        }
        statusbar statusBar = statusbar.getStatusBar(this);
        WorkRec rec = getRecord();

        statusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SierraColor.TABBED_PANEL_BORDER, 1), statusBar.getDefaultBorder()));
        if (rec == null) {
            statusBar.setResultsTray(getModeName(getMode(), m_nState));
        } else {
            statusBar.setStateTray(null);
            if (RecordUtils.isNewRecord(rec)) {
                if (m_titleDisplay != null)
                    m_titleDisplay.setVisible(false);
                statusBar.setMessageTray(m_String.format("New %0 Record", rec.getRecordType().getDisplay()));
            } else {
                if (m_titleDisplay != null)
                    m_titleDisplay.setVisible(true);
                String message = " ";
                if (rec.getRecordType() == RecordType.ITEM) {
                    Hashtable ht = milstdprotocol.getHoldStatus(rec.getRecordID());
                    if (ht != null) {
                        message = (String) ht.get("holdstatus");
                        if (message != null) {
                            int index = -1;
                            // replace each \u0001 separator with a line break
                            while ((index = message.indexOf(1)) > -1) {
                                message = message.substring(0, index) + "\n" + message.substring(index + 1);
                            }
                        }

                    }
                }
                if (rec.getRecordType() != RecordType.FUND &&
                        rec.getRecordType() != RecordType.VENDOR &&
                        rec.getRecordType() != RecordType.CONTACT) {
                    statusBar.setMessageTray(rec.getRecordID().getName() + "  " + message);
                }

                if (rec.getRecordType() == RecordType.ITEM) {
                    ((ProTitleDisplay) m_titleDisplay).setDisplayLabel(message);
                } else {
                    ((ProTitleDisplay) m_titleDisplay).setDisplayLabel("");

                }

            }
            RecordStatus.Type statusType = rec.getStatusType();
            if (statusType == RecordStatus.OK || statusType == RecordStatus.OK_BUSIED) {
                statusBar.setResultsTray(getModeName());
            } else {
                String sStatus = m_String.getString(statusType.getPresentationName());
                statusBar.setResultsTray(m_String.format("%0 (%1)", getModeName(getMode(), m_nState), sStatus));
            }

            // If the system is symposia and the record is suppressed, display a message indicating this
            if (ApplicationContext.Utils.systemIsSymposia()) {
                boolean sup = false;
                sup = milstdprotocol.symposia_util_is_suppressed(rec.getRecordID());
                if (sup) {
                    milstring ms = milstring.getInstance();
                    String msg = ms.getString("Suppressed");
                    statusBar.setMessageTray(msg, new Color(0xff, 0, 0));
                } else
                    statusBar.setMessageTray("");
            }
        }

        return true;
    }


    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("overwrite")) {
            if (isShowing()) {
                statusbar statusBar = statusbar.getStatusBar(this);
                WorkRec rec = getRecord();
                if (rec != null) {
                    RecordStatus.Type statusType = rec.getStatusType();
                    if (statusType == RecordStatus.OK || statusType == RecordStatus.OK_BUSIED) {
                        statusBar.setResultsTray(getModeName());
                    }
                }
            }
        }
    }

    /**
     * Returns the name of the current mode.
     */
    public String getModeName() {
        int mode = getMode();

        String sMode = getModeName(mode, m_nState);

        if (mode != 1 && !(mode == 0 && m_nState == 0)) {
            String insOvr = m_EditRecPanel.isOverwriting() ? m_String.getString("OVR") : m_String.getString("INS");
            return m_String.format("%0 (%1)", sMode, insOvr);
        }

        return sMode;
    }

    private static String getModeName(int mode, int state) {

        switch (mode) {

            case 0:
                return state == 0 ? m_String.getString("View-Only Mode") : m_String.getString("Edit Mode");

            case 1:
                return m_String.getString("View-Only Mode");

            case 2:
                return m_String.getString("Edit Mode");

            case 3:
                return m_String.getString("Record Creation Mode");

            default:
                return "";
        }
    }

    public static Vector<String> getMenuOrder() {
        Vector<String> v = new Vector<String>();
        v.addElement("previous");
        v.addElement("next");
        v.addElement("Undo");
        v.addElement("Redo");
        v.addElement("Separator");
        return v;
    }

    private void doClaimFunc(boolean whetherCancelByVendor) {
        WorkRec rec = getRecord();
        if (rec == null)
            return;
        if (rec.isLocked()) {
            doSave();
        } else {
            doEdit();
        }
        if (!whetherCancelByVendor) {
            m_nMode = 4;
        } else {
            m_nMode = 7;
        }
        m_nState = 0;
        m_bFromToolbar = true;
        if (m_EditRecPanel != null)
            m_EditRecPanel.setEditable(false);
        setDispFlds();
        setToolbar();
        setTitle();
    }

    private void setDispFlds() {
        setDispFlds(false);
    }

    private void setDispFlds(boolean alwaysFullDisp) {
        WorkRec rec = getRecord();
        m_bUseBriefDisplay = !alwaysFullDisp && rec != null && RecordUtils.recordExists(rec) && m_nMode == 5
                && m_nState == 0;
        if (m_bUseBriefDisplay) {
            RecordType rectype = rec.getRecordType();
            editoptions opt = editoptions.sharedInstance();
            List specs = new ArrayList();
            specs.addAll(opt.getBriefFixDisplay(rectype));
            specs.addAll(opt.getBriefVarDisplay(rectype));
            m_EditRecPanel.setBriefDisplay(specs);
        } else {
            m_EditRecPanel.setBriefDisplay(null);
            m_EditRecPanel.setMixBriefDisplay(null);
        }
    }

    private void doUpdateFunc() {
        WorkRec rec = getRecord();
        if (pwrec.checkEditRectype(rec.getRecordType(), this)) {
            if (RecordUtils.busyRecord(rec)) {
                m_nMode = 2;
                m_nState = 1;
                m_EditRecPanel.setEditable(true);
            } else {
                m_nMode = 0;
                m_nState = 0;
            }
        } else {
            m_nMode = 0;
            m_nState = 0;
        }
        setDispFlds();
        setToolbar();
        setTitle();
    }

    /**
     * Names the save action either "Save and Close" or "Save".
     */
    public void setSaveCloseActionName(boolean bCloseAction) {
        if (bCloseAction) {
            m_SaveAction.putValue("ShortName", "&Save/Close");
            m_SaveAction.putValue("Name", "&Save and Close");
        } else {
            m_SaveAction.putValue("ShortName", "&Save");
            m_SaveAction.putValue("Name", "&Save");
        }
    }

    /**
     * Adds the transfer-attached and link to additional bib actions to the
     *  menu when necessary.
     * @param actionMgr  The action-manager to which to add the
     *   "Transfer attached" and (when applicable) "Link to additional bib
     *   record" actions.
     */
    protected void addTransferAndLinkActions(final iiiactionmanager actionMgr) {
        user theUser = user.getCurrentUser();
        WorkRec workRecord = getRecord();
        boolean isVirtual = workRecord.getRecordID().isVirtual();
        final boolean enable = (((!RecordUtils.isNewRecord(workRecord)) && !isVirtual));
        boolean bCanTransfer = enable
                && theUser.hasAuthorization(10);
        if (bCanTransfer && (workRecord instanceof WorkRec.Parent)) {
            bCanTransfer = theUser.hasAuthorization(270);
        }
        if (bCanTransfer && (workRecord instanceof ItemRecord)) {
            bCanTransfer = ((ItemRecord) workRecord).getVolumeID() == null;
        }
        if ((workRecord instanceof VolumeRecord)) {
            bCanTransfer = false;
        }

        boolean bCanLink = false;
        if (workRecord instanceof ItemRecord) {
            bCanLink = enable
                    && theUser.hasAuthorization(126) &&
                    ((ItemRecord) workRecord).getVolumeID() == null;
        } else if (workRecord instanceof LicenseRecord) {
            bCanLink = enable && theUser.hasAuthorization(230);
        }

        final boolean bIsChild = (workRecord instanceof WorkRec.Child)
                && (!(workRecord instanceof SectionRecord));
        final boolean bIsBib = workRecord.getRecordType() == RecordType.BIB;
        if (!bIsChild && !bIsBib)
            return;

        if (MultiWinOptions.isMultiMode()) {
            List<Action> actionsToAdd1 = new ArrayList<Action>();
            actionsToAdd1.add(new TransferAttachedAction("&Find Bib"));
            iiiframe[] aFrames = ShowRecord.getFrames();
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();
                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();
                    if (!record.equals(workRecord)
                            && record.getRecordType() == RecordType.BIB &&
                            (!LinkUtils.containsLink(record, getRecord().getRecordID()))
                            && (!RecordUtils.isNewRecord(record)))
                        actionsToAdd1.add(new TransferAttachedAction(record));
                }
            }
            actionMgr.createSubMenuWithActionsAndEnable(
                    iiiactionmanager.EDIT_MENU, "Tr&ansfer attached",
                    actionsToAdd1, bCanTransfer);

            if (!bIsChild)
                return;

            List<Action> actionsToAdd2 = new ArrayList<Action>();
            if (workRecord instanceof LicenseRecord) {
                actionsToAdd2.add(new LinkToAddtnlBibAction("&Find Resource"));
            } else {
                actionsToAdd2.add(new LinkToAddtnlBibAction("&Find Bib"));
            }
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();
                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();
                    if ((record.getRecordType() == RecordType.BIB
                            || record.getRecordType() == RecordType.ERM)
                            && (!LinkUtils.containsLink(record, getRecord().getRecordID()))
                            && (!RecordUtils.isNewRecord(record)))
                        actionsToAdd2.add(new LinkToAddtnlBibAction(record));
                }
            }
            String subMenuName;
            if (workRecord instanceof LicenseRecord) {
                subMenuName = "Link to additional resource record (&3)";
            } else {
                subMenuName = "Link to additional bib record (&3)";
            }
            actionMgr.createSubMenuWithActionsAndEnable(
                    iiiactionmanager.EDIT_MENU, subMenuName, actionsToAdd2,
                    bCanLink);
        } else {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_TransferAttachedAction, false);
            actionMgr.setEnabled("Transfer attached", bCanTransfer);

            if (bIsChild) {
                if (workRecord instanceof LicenseRecord) {
                    m_LinkToAddtnlBibAction = new LinkToAddtnlBibAction("Link to additional resource record (&3)");
                } else {
                    m_LinkToAddtnlBibAction = new LinkToAddtnlBibAction();
                }
                actionMgr.add(iiiactionmanager.EDIT_MENU,
                        m_LinkToAddtnlBibAction, false);
                actionMgr.setEnabled("Link to additional bib record", bCanLink);
            }
        }
    }
}
