package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordVerifier;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;

public class editrec
    extends tabpanel
    implements ActionListener,
    recordlistener,
    ChangeListener,
    editorlistener,
    WindowListener,
    KeyListener,
    RecordVerifier.Handler,
    PropertyChangeListener,
    iiieventlistener,
    UndoableEditListener,
    SpiffySpineLabelDataProvider
{
    private static Logger logger = Logger.getLogger(editrec.class);
    /** boolean that indicates this editrec cannot be used to select another record */
    private boolean m_bNoUseThisButton = false;


    /**
     * store a reference to the most-recently-used editrec panel.
     */
    private static editrec m_editrecMostRecent;

    private static final iiiaction m_CancelAction = new CancelAction();
    private iiiaction m_SaveAction = new SaveRecordAction();
    private DeleteRecordAction m_DeleteAction;
    private iiiaction m_ViewExistingRecordAction = new ViewExistingRecordAction();

    ILSModel m_ILSModel = new ILSModel();

    /** checkbox associated with printing orders */
    public JCheckBox m_printPOCheckBox;

    private JPanel m_TopPanel;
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
    private JLabel m_CancellationDate;
    private datefield m_CancellationDateField;
    private JPanel m_Toolbar;
    private boolean m_bShowSelectBtn;
    private boolean m_bShowCancelNewRecordCreationBtn;
    private boolean m_bShowPanelTitle = true;
    private boolean m_bShowToolbar = true;
    private boolean m_bUnbusyUponQuit = false;
    private int m_nMode;
    private int m_nState;
    private RecordBusyState m_Busystate = RecordBusyState.UNBUSY;
    private newrecwizard m_Wizard;
    private UndoManager m_UndoManager;
    private JCheckBox m_CopyEprice;
    // Messages
    public static final String REC_CHANGED_TIME_MSTR = m_String.getString("WARNING: This session has timed out, and the record has been changed.");
    public static final String REC_CHANGED_WARN_MSTR = m_String.getString("WARNING: Record has been changed.");
    public static final String REC_SAVE_MSTR = m_String.getString("Do you want to save changes?");

    private boolean m_bActionsSetup = false;

    /**
     * Whether this record is editable
     *
     * @return boolean indicating if the editor is editable
     */
    private boolean isEditable()
    {
        // State 0 is never editable, whatever the panel reports.
        if (m_nState == 0)
        {
            return false;
        }

        if (m_EditRecPanel.isEditable())
        {
            return true;
        }
        return false;
    }

    /**
     * Checks if the user has authorization to use the "Cancel on Vendor Notification" function.
     *
     * @return boolean indicating if the user has authorization
     */
    public boolean hasCancelOnVendorNotificationAuthorization()
    {
        return user.getCurrentUser().hasAuthorization(79);
    }

    /**
     * gets this editrec's mode.
     * 
     * @return this editrec's mode.
     */
    public int getMode()
    {
        return m_nMode;
    }

    /**
     * Set the mode, refresh the toolbar and remember this editrec as the most recent one.
     */
    public void setMode(int nMode)
    {
        m_nMode = nMode;
        setToolbar();
        // Set after the toolbar refresh, so this becomes the most recent editrec only once
        // setToolbar returns.
        m_editrecMostRecent = this;
    }

    /**
     * Get the toolbar associated with this editrec
     * 
     * @return reference to that toolbar
     */
    public JPanel getToolBar()
    {
        return m_Toolbar;
    }

    /**
     * Set the boolean indicating if the editor panel (not the editrec) is editable
     * 
     * @param bIsEditable editability of the editrecpanel
     */
    public void setEditRecPanelEditability(boolean bIsEditable)
    {
        m_EditRecPanel.setEditable(bIsEditable);
    }

    private JButton addButton(String name)
    {
        JButton button = computil.getJButton(name, 0.0);
        return button;
    }


    /**
     * Enable or disable the editrec buttons based on the user's authorizations
     */
    @Override
    public void setAuthorization()
    {
        // setToolbar runs first so that authorization 148 decides the final enabled state of the
        // three claim buttons.
        setToolbar();

        boolean bClaimCancelOrdersAuthorized =
            user.getCurrentUser().hasAuthorization(148);

        m_ClaimBtn.setEnabled(bClaimCancelOrdersAuthorized);
        m_CancelOrderBtn.setEnabled(bClaimCancelOrdersAuthorized);
        m_UpdateClaimFieldBtn.setEnabled(bClaimCancelOrdersAuthorized);
    }

    /***************************************************************************
     * Toggle the visibility of the toolbar buttons based on our state and mode.
     */
    public void setToolbar()
    {
        // Add the buttons to the toolbar, if we have not already.
        loadToolbar();

        // The newrec wizard hides the toolbar, so don't show it.
        if (m_Wizard != null)
        {
            m_Toolbar.setVisible(false);
        }
        else
        {
            m_Toolbar.setVisible(true);
        }

        m_CancellationDate.setVisible(false);
        m_CancellationDateField.setVisible(false);
        setToolbarOptionVisible(m_ClaimBtn, false);
        setToolbarOptionVisible(m_CancelOrderBtn, false);
        setToolbarOptionVisible(m_UpdateClaimFieldBtn, false);
        m_CancelUponVendorNotificationBtn.setEnabled(this.hasCancelOnVendorNotificationAuthorization());
        setToolbarOptionVisible(m_CancelUponVendorNotificationBtn, false);
        m_printPOCheckBox.setVisible(false);
        m_CopyEprice.setVisible(false);
        setToolbarVisible(false);

        RecordID recID = getRecordID();

        // State 0 or mode 1 is handled in the else branch below.
        if ((m_nState != 0) && (m_nMode != 1))
        {
            // Only state 1 reveals buttons in this branch; any other nonzero state keeps
            // everything hidden by the reset above.
            if (m_nState == 1)
            {
                // This branch returns early, so updateActions, the revalidate and repaint, and
                // refreshUndoRedo are all skipped in mode 4.
                if (m_nMode == 4)
                {
                    setToolbarOptionVisible(m_FinancialPanelBtn, false);
                    setToolbarOptionVisible(m_EditBtn, false);
                    setToolbarOptionVisible(m_ViewBtn, false);
                    setToolbarOptionVisible(m_ExitEditBtn, false);
                    m_CopyEprice.setVisible(false);
                    m_CancellationDate.setVisible(true);
                    m_CancellationDateField.setVisible(true);
                    setToolbarOptionVisible(m_ClaimBtn, true);
                    setToolbarOptionVisible(m_CancelOrderBtn, true);
                    setToolbarOptionVisible(m_UpdateClaimFieldBtn, true);
                    m_CancelUponVendorNotificationBtn.setEnabled(
                        this.hasCancelOnVendorNotificationAuthorization());
                    setToolbarOptionVisible(m_CancelUponVendorNotificationBtn, true);

                    if (m_DeleteAction != null)
                    {
                        m_DeleteAction.setEnabled(false);
                    }

                    return;
                }

                setEditRecComponentsVisible(true);
                if (m_EditRecPanel.isEditable())
                {
                    WorkRec rec = getRecord();
                    if (rec != null && rec.getRecordType() == RecordType.ORDER)
                    {
                        m_printPOCheckBox.setVisible(true);
                        // When field "20" holds "1", the print PO checkbox stays visible but
                        // cannot be toggled.
                        String status = FieldUtils.getContent(rec, "20");
                        if (status.equals("1"))
                        {
                            m_printPOCheckBox.setEnabled(false);
                        }
                        else
                        {
                            m_printPOCheckBox.setEnabled(true);
                        }
                        setToolbarOptionVisible(m_FinancialPanelBtn, true);
                    }
                    else
                    {
                        m_printPOCheckBox.setVisible(false);
                        setToolbarOptionVisible(m_FinancialPanelBtn, false);
                    }

                    m_SaveAction.setEnabled(false);
                    // The checkbox selection is refreshed only for records that already exist; a
                    // new record keeps whatever selection the checkbox already had.
                    if (recID != null && RecordUtils.recordExists(recID))
                    {
                        if (m_nMode == 3)
                        {
                            m_printPOCheckBox.setSelected(RecordUtils.getPrintPO(getRecord()));
                        }
                        else
                        {
                            m_printPOCheckBox.setSelected(false);
                        }
                    }

                    setToolbarOptionVisible(m_EditBtn, false);
                    setToolbarOptionVisible(m_ViewBtn, false);

                    if (recID == null ||
                        !RecordUtils.recordExists(recID))
                    {
                        setToolbarOptionVisible(m_SelectBtn, false);
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
                    }
                    else
                    {
                        setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                        // Cancel-new-record shows only when both show flags are set and the record
                        // exists.
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowSelectBtn && m_bShowCancelNewRecordCreationBtn);
                    }

                    if (m_DeleteAction != null)
                    {
                        m_DeleteAction.updateEnabled();
                    }

                    if (((m_nMode == 0) || (m_nMode == 5)) && RecordUtils.recordExists(recID))
                    {
                        setToolbarOptionVisible(m_ExitEditBtn, true);
                    }
                    else if (m_nMode == 8)
                    {
                        setToolbarOptionVisible(m_ExitEditBtn, true);
                        m_SelectBtn.setEnabled(false);
                    }
                    else
                    {
                        setToolbarOptionVisible(m_ExitEditBtn, false);
                    }
                }
                else
                {
                    m_SaveAction.setEnabled(false);
                    if (m_DeleteAction != null)
                    {
                        m_DeleteAction.setEnabled(false);
                    }

                    setToolbarOptionVisible(m_FinancialPanelBtn, false);
                    if (m_nMode != 4)
                    {
                        setToolbarOptionVisible(m_EditBtn, true);
                    }
                    if (recID == null ||
                        !RecordUtils.recordExists(recID))
                    {
                        setToolbarOptionVisible(m_SelectBtn, false);
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
                    }
                    else
                    {
                        setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowSelectBtn && m_bShowCancelNewRecordCreationBtn);
                    }
                    setToolbarOptionVisible(m_ExitEditBtn, false);
                }
            }
        }
        else
        { // UNLOADED
            m_SaveAction.setEnabled(false);
            if (m_DeleteAction != null)
            {
                m_DeleteAction.setEnabled(false);
            }
            setToolbarOptionVisible(m_FinancialPanelBtn, false);

            if (recID == null || !RecordUtils.recordExists(recID))
            {
                setToolbarOptionVisible(m_SelectBtn, false);
                setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
            }
            else
            {
                setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowSelectBtn && m_bShowCancelNewRecordCreationBtn);
            }

            setToolbarOptionVisible(m_EditBtn, false);
            setToolbarOptionVisible(m_ExitEditBtn, false);
            setToolbarOptionVisible(m_ViewBtn, false);

            // Mode 4 and mode 7 return early, skipping updateActions, the revalidate and repaint,
            // and the undo/redo refresh. Here the claim buttons are enabled without the
            // authorization check in setAuthorization.
            if (m_nMode == 4)
            {
                setToolbarOptionVisible(m_ClaimBtn, true);
                setToolbarOptionVisible(m_CancelOrderBtn, true);
                m_ClaimBtn.setEnabled(true);
                m_UpdateClaimFieldBtn.setEnabled(true);
                m_CancelOrderBtn.setEnabled(true);
                setToolbarOptionVisible(m_UpdateClaimFieldBtn, true);
                return;
            }
            else if (m_nMode == 7)
            {
                m_CancellationDate.setVisible(true);
                m_CancellationDateField.setVisible(true);

                WorkRec rec = getRecord();
                // A null record counts as unlocked, so the date field and the vendor-notification
                // button are disabled.
                boolean canWrite = (rec != null ? rec.isLocked() : false);

                m_CancellationDateField.setEnabled(canWrite);
                m_CancelUponVendorNotificationBtn.setEnabled(
                    canWrite && this.hasCancelOnVendorNotificationAuthorization());
                setToolbarOptionVisible(m_CancelUponVendorNotificationBtn, true);

                return;
            }
            else if (m_nMode == 5 || m_nMode == 8)
            {
                setToolbarOptionVisible(m_EditBtn, true);

                // The select button's enabled state follows m_bNoUseThisButton, while its
                // visibility still depends on the record existing.
                m_SelectBtn.setEnabled(m_bNoUseThisButton == false);

                if (recID == null ||
                    !RecordUtils.recordExists(recID))
                {
                    setToolbarOptionVisible(m_SelectBtn, false);
                    setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
                }
                else
                {
                    setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                    setToolbarOptionVisible(m_CancelNewRecordCreationBtn,
                                            (m_bShowCancelNewRecordCreationBtn && m_bShowSelectBtn));
                }

                if (m_nMode == 5)
                {
                    m_EditBtn.setEnabled(m_ILSModel.editorEditButtonEnabled());
                }
            }
            else if ((m_nMode == 0) && (recID == null ||
                                        !recID.isVirtual() || !recID.isWithinScope()))
            {
                setToolbarOptionVisible(m_EditBtn, true);
            }
        }

        updateActions();

        invalidate();
        validate();
        repaint();
        refreshUndoRedo();
    }

    private void addViewExistingAction()
    {
        updateActions();
        // The action is added after updateActions so the re-registration cannot drop it.
        iiiactionmanager.getManager(this).add(iiiactionmanager.EDIT_MENU,
                                              m_ViewExistingRecordAction, true);
    }

    /**
     * Re-register this editrec's actions with its action manager, if they were set up.
     */
    private void updateActions()
    {
        if (m_bActionsSetup)
        {
            // Actions are removed and then set up again so they are not registered twice. Only the
            // exception message is logged, and the failure is not passed on.
            if (iiiactionmanager.hasManager(this))
            {
                try
                {
                    iiiactionmanager iiiActionManager = iiiactionmanager.getManager(this);
                    removeActions(iiiActionManager);
                    setupActions(iiiActionManager);
                }
                catch (Exception e)
                {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    private void setToolbarVisible(boolean bVisible)
    {
        // Before loadToolbar has run there is nothing to show or hide.
        if (m_Toolbar != null)
        {
            m_ExitEditBtn.setVisible(bVisible);
            m_EditBtn.setVisible(bVisible);
            m_ViewBtn.setVisible(bVisible);
            m_FinancialPanelBtn.setVisible(bVisible);
            m_SelectBtn.setVisible(bVisible);
        }
    }

    /**
     * enable or disable ui elements handled by the toolbar
     * 
     * @param enabled boolean to set the uicomponents to
     */
    public void setToolbarEnabled(boolean enabled)
    {
        if (m_Toolbar != null)
        {
            m_EditBtn.setEnabled(enabled);
            m_FinancialPanelBtn.setEnabled(enabled);
            m_SelectBtn.setEnabled(enabled);
        }
        // The record actions are toggled even before the toolbar is built. The buttons are touched
        // only once it exists.
        m_SaveAction.setEnabled(enabled);

        if (m_DeleteAction != null)
        {
            m_DeleteAction.setEnabled(enabled);
        }

        // m_CancelAction is static, so enabling or disabling it here affects every editrec
        // instance.
        m_CancelAction.setEnabled(enabled);
    }

    /***************************************************************************
     * Set the button visibility.
     */
    private void setToolbarOptionVisible(JButton toolbarButton, boolean bIsVisible)
    {
        toolbarButton.setVisible(bIsVisible);
    }

    private JPanel createCancellationDatePanel()
    {
        m_CancellationDateField = new datefield();
        m_CancellationDateField.setVisible(false);
        m_CancellationDate = computil.getJLabelFor("&Cancel Date", m_CancellationDateField);
        m_CancellationDate.setVisible(false);
        JPanel p = new JPanel();
        p.add(m_CancellationDate);
        p.add(m_CancellationDateField);
        return p;
    }

    /**
     * Build the toolbar once and add its components.
     */
    private void loadToolbar()
    {
        // Built only once; later calls leave the existing toolbar and its button order untouched.
        if (m_Toolbar != null)
        {
            return;
        }
        m_Toolbar = new JPanel(new iiiflowlayout(1, 4, 5));

        addEditRecComponents();
        m_Toolbar.add(m_printPOCheckBox);
        m_printPOCheckBox.setVisible(false);
        m_CopyEprice.setVisible(false);

        m_Toolbar.add(createCancellationDatePanel());
        m_CancellationDateField.setVisible(false);
        m_CancellationDate.setVisible(false);

        m_Toolbar.add(m_ClaimBtn);
        m_Toolbar.add(m_EditBtn);
        m_Toolbar.add(m_ViewBtn);
        m_Toolbar.add(m_FinancialPanelBtn);
        m_Toolbar.add(m_CancelNewRecordCreationBtn);
        m_Toolbar.add(m_SelectBtn);
        m_Toolbar.add(m_ExitEditBtn);
        m_Toolbar.add(m_UpdateClaimFieldBtn);
        m_Toolbar.add(m_CancelOrderBtn);
        m_Toolbar.add(m_CancelUponVendorNotificationBtn);

        m_Toolbar.add(m_DialogSaveButton);

        // In the milacq program the five main buttons start hidden.
        if (AppContext.getAppContext().getProgramName().equals("milacq"))
        {
            setToolbarVisible(false);
        }
    }

    /**
     * Pack all the sub-components
     */
    @Override
    public void pack()
    {
        // The top panel is reused and cleared so repeated packs do not stack duplicate title or
        // toolbar panels.
        if (m_TopPanel == null)
        {
            m_TopPanel = new JPanel(new BorderLayout());
        }
        else
        {
            m_TopPanel.removeAll();
        }

        RecordType rectype = getRecordType();
        // For non-standard record types the top panel stays empty, with no title, barcode or
        // toolbar.
        if (rectype == null || RecordType.isStandard(rectype))
        {
            JPanel titlePanel = new JPanel(new GridBagLayout());
            if (m_bShowPanelTitle)
            {
                setTitle();
                titlePanel.add(m_titleDisplay,
                               new iiigbc(0, 0, 1, 1, 1.0, 1.0,
                                          17, 1,
                                          RecordEditorPane.editorIndent, 0, 0));
            }
            titlePanel.add(getBarcodeDisplay(),
                           new iiigbc(0, 0, 1, 1, 1.0, 1.0,
                                      17, 2));
            m_TopPanel.add(titlePanel, BorderLayout.SOUTH);
            if (m_bShowToolbar)
            {
                m_TopPanel.add(m_Toolbar, BorderLayout.CENTER);
            }
        }

        // The edit area is assembled only on the first pack; later packs rebuild only the top
        // panel's contents.
        if (getComponentCount() == 0)
        {
            JPanel editPanel = new JPanel(new BorderLayout());

            editPanel.add(m_TopPanel, BorderLayout.NORTH);
            Box editRecBox = new Box(BoxLayout.Y_AXIS);
            editRecBox.add(m_EditRecPanel);
            editPanel.add(editRecBox, BorderLayout.CENTER);

            editPanel.add(new JPanel(), BorderLayout.EAST);

            add(editPanel, BorderLayout.CENTER);
        }
        loadToolbar();
        validate();
    }

    /**
     * Whether there have been unsaved changes made to the workrec, or print PO is checked.
     *
     * @return boolean
     */
    private boolean recordsHaveChanged()
    {

        WorkRec rec = getRecord();
        // With no record there is nothing to save, so quitting never prompts.
        if (rec == null)
        {
            return false;
        }

        // A checked print PO box counts as a change even when the record itself is unedited.
        return rec.hasBeenChanged() ||
            (m_printPOCheckBox.isSelected());
    }

    /**
     * Same as stopEditing minus the panel commit and the undo flush.
     */
    private void doSaveStopEditing()
    {
        RecordID recID = getRecordID();
        if (recID != null && RecordUtils.isNewRecord(recID))
        {
            updateDefaultWorkrec();
        }
    }

    /**
     * Stop all editing, update the workrec with changes
     */
    public void stopEditing()
    {
        // The panel commits first so updateDefaultWorkrec sees the latest values for a new record.
        m_EditRecPanel.stopEditing();

        RecordID recID = getRecordID();
        if (recID != null && RecordUtils.isNewRecord(recID))
        {
            updateDefaultWorkrec();
        }

        // flush the undomanager
        m_UndoManager.discardAllEdits();
    }

    /**
     * Quit the current record, prompt the user for action on unsaved changes
     */
    public int quitRecords(Container parent)
    {
        // Not forced, so unsaved changes still prompt.
        return quitRecords(parent, false);
    }

    /**
     * Quit the current record, prompt the user for action on unsaved changes
     */
    public int quitRecords(Container parent, boolean bForce)
    {
        // Editing is stopped first so pending edits are in the record before recordsHaveChanged
        // checks it.
        stopEditing();

        WorkRec rec = getRecord();

        // A record that has never been saved: clear print PO and quit.
        if (rec != null && rec.getRecordNumber() <= 0)
        {
            RecordUtils.setPrintPO(rec, false);
            return 1;
        }

        // Record has been changed, ask whether to save it
        if (bForce == false && recordsHaveChanged())
        {
            // Returns -1 when the user backs out or the save fails, 1 or 2 for the early exits,
            // and 0 after a normal quit. A null record never reaches here, because
            // recordsHaveChanged returns false for null.
            switch (getEditRecConfirmation(rec))
            {
            case -1:
            {
                // Do not save.
                RecordUtils.setPrintPO(rec, false);

                // Reloading the record discards the unsaved changes.
                rec.load(true);

                if (AppContext.getAppContext().getProgramName().equals("milprog"))
                {
                    m_ILSModel.fireLinkedStateChanged();
                }
                break;
            }

            case 0:
            {
                // Routing records need a valid priority before saving.
                if (rec.getRecordType() == RecordType.ROUTING &&
                    !isValidRoutPriority())
                {
                    showInvalidRoutPriorityDialog();
                    return -1;
                }

                // In mode 4 only ask for the record to be closed.
                if (m_nMode == 4)
                {
                    fireRecordEvent(new recordevent(this, 0));
                    return 1;
                }
                else
                {
                    boolean bIsWrec = rec instanceof OrderRecord;

                    if (updateRecords())
                    {
                        // The bib suppress step runs only for order records and only after
                        // updateRecords succeeds.
                        if (bIsWrec)
                        {
                            orderCancelBibSuppress();
                        }

                        if (m_ILSModel != null)
                        {
                            m_ILSModel.fireLinkedStateChanged();
                        }

                        fireRecordEvent(new recordevent(this, 0));
                    }
                    else
                    {
                        // Record save failed.
                        return -1;
                    }
                }

                // A successful save returns here and skips the unbusy block and the quit event 15.
                return 2;
            }

            default:
            {
                // User decided not to quit the record
                return -1;
            }
            }
        }

        // The record is freed only when a quit was asked to unbusy it, no busy state is held, and
        // the record exists and is locked.
        if (m_bUnbusyUponQuit &&
                 m_Busystate == RecordBusyState.UNBUSY &&
                 m_EditRecPanel != null && rec != null &&
                 RecordUtils.recordExists(rec) && rec.isLocked())
        {
            // We locked the record at some point.
            // Now we need to unbusy the record.
            RecordUtils.freeRecord(rec);

            // A read-only record is reloaded after being unloaded
            boolean readOnly = RecordManager.Utils.getOpcode(rec.getRecordID()) == RecordOp.READ;
            // A read-only record is unloaded with this panel's own busy state rather than the
            // record's, then reloaded so it stays viewable.
            RecordUtils.unloadRecord(
                rec,
                readOnly ? m_Busystate : rec.getBusyState(),
                this );
            if (readOnly)
            {
                rec.load( true );
            }
        }

        // reset to false on each quit
        m_bUnbusyUponQuit = false;

        // broadcast the fact that we've been quit
        this.fireRecordEvent(new recordevent(this, 15));
        return 0;
    }

    /**
     * prompt the user to take an action when changes to the loaded record have been made
     */
    private int getEditRecConfirmation(WorkRec rec)
    {    
    	// bSetPrintPO is false, so showing this dialog never writes the print PO flag to the
    	// record.
    	milmsgbox msgbox = setupMsgbox(rec, getPrintPOStatus(), false);
        System.out.println("In editrec confirmation");
        return showMessageBoxWithoutTimeout(msgbox);
    }

    /**
     * Show the message box with the session timeout suspended.
     */
    private int showMessageBoxWithoutTimeout(milmsgbox msgbox)
    {
        // The timeout is suspended only while the modal dialog is open, so the session cannot time
        // out while waiting for an answer.
        AppContext.getAppContext().getMainPanel().suspendTimeout(true);
        int rt = (Integer) msgbox.showDialog(this);
        AppContext.getAppContext().getMainPanel().suspendTimeout(false);
        return rt;
    }

    /**
     * Prepare the save changes milmessagebox
     * 
     * @param <b>rec</b> the record that has changes
     * @param <b>bIsSelected</b> boolean indicating if the selected property box is checked
     * @param <b>bSetPrintPO</b> set the print po field?
     * @return customized milmessagebox
     */
    static public milmsgbox setupMsgbox(WorkRec rec, boolean bIsSelected,
                                        boolean bSetPrintPO)
    {
        // This is static so callers can build the prompt without an editrec instance.
        milmsgbox msgbox = new milmsgbox("WARNING", 1);

        if (AppContext.isWebSkin())
        {
            msgbox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    AppContext.updatePage();
                }
            });
        }
        boolean bIsTimedOut = TimedOut.sessionHasTimedOut();
        // After a timeout no Cancel button is added, so the user must decide whether to save.
        if (bIsTimedOut)
        {
            msgbox.addMessage(REC_CHANGED_TIME_MSTR);
        }
        else
        {
            msgbox.addMessage(REC_CHANGED_WARN_MSTR);
            msgbox.addOptButton("&Cancel");
        }

        msgbox.addMessage(REC_SAVE_MSTR);

        if (rec instanceof OrderRecord)
        {
            // Only when bSetPrintPO is true is the checkbox state written to the order before the
            // financial panel is built.
            if (bSetPrintPO)
            {
                RecordUtils.setPrintPO(rec, bIsSelected);
            }

            orderfinancialpanel ofp =
                new orderfinancialpanel((OrderRecord) rec,
                                        bIsSelected);
            msgbox.addObjElement(ofp);
        }

        msgbox.setInitFocusButton(0);
        return msgbox;
    }

    /**
     * Ask whether to save the given order.
     */
    private int getOrderSaveConfirmation(OrderRecord orec, boolean bShowNoBtn)
    {
        int result;
        boolean bIsTimedOut = TimedOut.sessionHasTimedOut();

        // After a timeout, with no No button requested, a message box is shown without waiting for
        // a reply and the order is saved (0) without asking.
        if (bIsTimedOut && bShowNoBtn == false)
        {
            milmsgbox msgbox =
                new milmsgbox("WARNING",
                              0);
            msgbox.setVisible(true);
            result = 0; // meaning, Save
        }
        else
        {
            milmsgbox msgbox =
                new milmsgbox("WARNING",
                              5);
            msgbox.addMessage(REC_SAVE_MSTR);
            orderfinancialpanel ofp =
                new orderfinancialpanel(orec, m_printPOCheckBox.isSelected());
            msgbox.addObjElement(ofp);

            JButton yesButton = computil.getJButton("Yes");
            // Yes is added first, so it is option 0 and also the focus and default button.
            msgbox.addOptButton(yesButton);

            if (bShowNoBtn == true)
            {
                msgbox.addOptButton("No");
            }

            // Cancel is offered only while the session is live.
            if (bIsTimedOut == false)
            {
                msgbox.addOptButton("&Cancel");
            }
            msgbox.setMessageType(2);
            msgbox.setInitFocusButton(0);
            msgbox.setDefaultButton(yesButton);
            result = (Integer) msgbox.showDialog(this);
        }
        return result;
    }

}
