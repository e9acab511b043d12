package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.AuthorityRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;

public class editrec extends tabpanel
    implements
        ActionListener,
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
    public static milstring m_String = milstring.getInstance();
    /**
     * One print action is shared by every editor because it is static.
     */
    private static final iiiaction m_PrintAction = new PrintRecordAction();
    private iiiaction m_OverlayAutomaticRecordAction;
    private iiiaction m_OverlayFindRecordAction;
    private iiiaction m_PrintLabelAction = new PrintMonoLabelAction();
    private List queueSpiffyLabelActions = null;
    private iiiaction m_QueueMonoLabelAction = null;
    private iiiaction viewSpiffyLabelQueuesAction = null;
    private boolean m_bIsExcluded;
    private boolean m_bToggleExclusionState = false;
    private VarField m_CollectionAgencyExcludeField;
    private ActionManager m_actionMgr;
    private RecordAction m_assignRunningNumsActn;
    private RecordAction m_predictRangNumActn;
    private RecordAction m_linkItemsToHoldingActn;
    private RecordAction m_unlinkItemFromHoldingActn;
    private RecordAction m_createItemsActn;
    private RecordAction m_linkToHoldingsActn;
    private RecordAction m_linkItemsToVolumeActn;
    private RecordAction m_createItemsForVolumeActn;
    private RecordAction m_unlinkItemFromVolumeActn;
    private RecordAction m_linkItemToVolumeActn;

    private iiiaction m_RomanizeCreateAction, m_RomanizeFlipAction;
    private iiiaction m_RomanizeDelAction, m_RomanizePairedDispAction;
    private iiiaction m_PrintActn;
    private editrecpanel m_EditRecPanel;
    private JButton m_DialogSaveButton;
    private JButton m_PrintBtn;

    static editrec fundOrVendorDetail = null;
    static boolean m_bShowVendorOrFundDetails = false;

    protected class RomanizeCreateAction extends iiiaction
    {

        protected RomanizeCreateAction(String menuName)
        {
            super("milRomanizeCreate", menuName);
        }

        public void actionPerformed(ActionEvent e)
        {
            // With no record loaded the romanize actions do nothing.
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().romanize(getTopLevelFrame(), rec);
            // Creating romanized fields changes the romanized state, so the enable flags are
            // recomputed right away.
            enableRomanizeActions(true);
        }
    }

    protected class RomanizeFlipAction extends iiiaction
    {
        protected RomanizeFlipAction()
        {
            super("milRomanizeFlip", "&Flip");
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().flip(rec);
        }
    }

    protected class RomanizeDeleteAction extends iiiaction
    {
        protected RomanizeDeleteAction(String menuName)
        {
            super("milRomanizeDelete", menuName);
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().delete(rec);
            enableRomanizeActions(true);
        }
    }

    protected class RomanizePairedDispAction extends iiiaction
    {
        protected RomanizePairedDispAction()
        {
            super("milRomanizePairedDisplay", "&Paired Display");
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().pair(rec);
            enableRomanizeActions(true);
        }
    }

    public static abstract class RecordAction extends iiiaction
    {
        private editrec m_editor;

        protected RecordAction(editrec editor, String id, String name)
        {
            super(id, name);
            this.m_editor = editor;
            return;
        }

        protected RecordAction(editrec editor, String id, String name, String shortName, String description, String imageName)
        {
            super(id, name, shortName, description, imageName);
            this.m_editor = editor;
            return;
        }

        protected final editrec getEditor()
        {
            return m_editor;
        }

        protected final WorkRec getRecord()
        {
            return getEditor().getRecord();
        }

        /**
         * Returns null when the editor has no ILS model.
         */
        protected final WorkRec.Parent getParentRecord()
        {
            ILSModel ilsModel = getEditor().getILSModel();
            return ilsModel != null ? ilsModel.getParentRecord() : null;
        }

        public abstract boolean isAvailable(WorkRec rec);

        public abstract void updateEnabled();
    }

    private void setupOverlayMenu(iiiactionmanager actionMgr)
    {
        RecordType rectype = getRecordType();

        List<Action> actionsToAdd = new ArrayList<Action>();

        // Automatic
        m_OverlayAutomaticRecordAction = new OverlayAutomaticRecordAction();
        actionsToAdd.add(m_OverlayAutomaticRecordAction);

        // The Automatic overlay is enabled from the Z39.50 record number and suffix stored as
        // document properties. Either property may be absent.
        Document doc = getRecord().getDocument();
        String recnum = (String)doc.getProperty("z39recnum");
        String suffix = (String)doc.getProperty("z39suffix");
        m_OverlayAutomaticRecordAction.setEnabled(milz39.enableAutomatic(recnum, suffix));

        // Find
        if (rectype == RecordType.BIB)
        {
            m_OverlayFindRecordAction = new OverlayFindRecordAction("&Find Bib", "&Overlay");
        }
        else if (rectype == RecordType.AUTHORITY)
        {
            m_OverlayFindRecordAction = new OverlayFindRecordAction("&Find Authority", "&Overlay");
        }
        actionMgr.add("&Overlay", m_OverlayFindRecordAction, true);
        actionMgr.setEnabled(m_OverlayFindRecordAction, pwrec.canEditRectype(rectype));

		// Add all open top-level records to menu.
        if (MultiWinOptions.isMultiMode())
        {
            iiiframe[] aFrames = ShowRecord.getFrames();
            for (int i = 0; i < aFrames.length; i++)
            {
				iiipanel panel = aFrames[i].getWorkPanel();
                if (panel instanceof ILSPanel)
                {
					WorkRec record = ((ILSPanel)panel).getRecord();
					if (record.getRecordType() == rectype && !RecordUtils.isNewRecord(record))
                    {
                        actionsToAdd.add(new OverlaySelectedRecordAction(record, (ILSPanel)panel));
                	}
                }
            }
        }

		// The whole Overlay submenu is enabled only when the user may edit this record type.
		actionMgr.createSubMenuWithActionsAndEnable(iiiactionmanager.EDIT_MENU, "&Overlay", actionsToAdd, pwrec.canEditRectype(rectype));
	}

    private JMenu m_ChangeAuthTypeMenu = null;

    private static final indexlabelinfo m_indexlabelinfo = new indexlabelinfo();

    private void createChangeAuthTypeMenu()
    {
        if (getRecordType() != RecordType.AUTHORITY)
        {
			return;
		}

        // m_ChangeAuthTypeMenu starts out null, so it must be built before this is called for an
        // authority record.
        m_ChangeAuthTypeMenu.removeAll();

        List l = ((AuthorityRecord)getRecord()).getAuthCopyTagsEO();
        int cnt = l.size();
        for (int i = 0; i < cnt; ++i)
        {
			// Each entry's first character is the index tag and the rest is the tag list, so
			// "a100" splits into "a" and "100". Entries must be at least one character long.
			String s = (String)l.get(i);

			String itag = s.substring(0, 1);
			String tags = s.substring(1);

			String lbl = m_indexlabelinfo.tagToSingular(RecordType.AUTHORITY, itag);
			// Index tags with no singular label get no menu item.
			if (lbl == null)
				continue;

            m2btab m2b = ((AuthorityRecord)getRecord()).parseCopyTagsEo(tags);

			// If the tag list does not parse into a table, the action is built from the raw tag
			// string instead.
			if (m2b == null)
            {
                m_ChangeAuthTypeMenu.add(new ChangeAuthTypeAction(lbl, tags));
            }
            else
            {
                m_ChangeAuthTypeMenu.add(new ChangeAuthTypeAction(lbl, m2b));
            }
		}

        m_ChangeAuthTypeMenu.setEnabled(getRecord() != null);
	}

    private void setupRomanizeMenu(iiiactionmanager actionMgr)
    {
        WorkRec rec = getRecord();
        MilRomanize romanizer = MilRomanize.getInstance();
        if (rec == null || !romanizer.canRomanize(rec))
        {
            return;
        }

        // Mode 1 uses 880 linkage fields, mode 2 uses A-Z delimiters.
        int mode = romanizer.getMode();
        // Only modes 1 and 2 build a submenu; any other mode returns before the Flip action or the
        // menu is created. Case 2 ends at its own break, so A-Z mode never gets a Paired Display
        // action.
        switch (mode)
        {
            case 2:
                if (m_RomanizeCreateAction == null)
                    m_RomanizeCreateAction = new RomanizeCreateAction("&Create A-Z");
                if (m_RomanizeDelAction == null)
                    m_RomanizeDelAction = new RomanizeDeleteAction("&Delete A-Z");
                    break;
            case 1:
                if (m_RomanizeCreateAction == null)
                    m_RomanizeCreateAction = new RomanizeCreateAction("&Create 880s");
                if (m_RomanizeDelAction == null)
                    m_RomanizeDelAction = new RomanizeDeleteAction("&Delete 880s");
                if (m_RomanizePairedDispAction == null)
                    m_RomanizePairedDispAction = new RomanizePairedDispAction();
                break;
            default:
                return;
        }

        if (m_RomanizeFlipAction == null)
        {
            m_RomanizeFlipAction = new RomanizeFlipAction();
        }

        List<Action> actionsToAdd = new ArrayList<Action>();
        actionsToAdd.add(m_RomanizeCreateAction);
        actionsToAdd.add(m_RomanizeDelAction);
        actionsToAdd.add(m_RomanizeFlipAction);
        // Paired Display is listed only in 880 mode. An action object left over from an earlier
        // mode 1 setup is not shown in mode 2.
        if (mode == 1)
        {
            if (m_RomanizePairedDispAction == null)
            {
                m_RomanizePairedDispAction = new RomanizePairedDispAction();
            }
            actionsToAdd.add(m_RomanizePairedDispAction);
        }
        actionMgr.createSubMenuWithActions(iiiactionmanager.EDIT_MENU, "Romani&ze", actionsToAdd);
    }

    public void enableRomanizeActions(boolean b)
    {

        // With no record the method returns early, so every romanize action keeps whatever enabled
        // state it had before.
        WorkRec rec = getRecord();
        if (rec == null) {
            return;
        }

        // Create is enabled only while the record is not romanized. Delete, Flip and Paired
        // Display are enabled only while it is. With enable false, all four are disabled.
        boolean romanized = MilRomanize.getInstance().isRomanized(rec);

        if (m_RomanizeCreateAction != null) {
            m_RomanizeCreateAction.setEnabled((b && !romanized));
        }

        if (m_RomanizeDelAction != null) {
            m_RomanizeDelAction.setEnabled((b && romanized));
        }

        if (m_RomanizeFlipAction != null) {
            m_RomanizeFlipAction.setEnabled((b && romanized));
        }

        if (m_RomanizePairedDispAction != null) {
            m_RomanizePairedDispAction.setEnabled((b && romanized));
        }
    }

    private void removeRomanizeAction(iiiactionmanager actionMgr)
    {
        if (actionMgr == null)
        {
            return;
        }

		// Removal runs only when the submenu still holds actions, so calling this twice is
		// harmless.
		if (actionMgr.menuActionsAreNotEmpty("Romani&ze"))
		{
			actionMgr.remove(m_RomanizeCreateAction);
			actionMgr.remove(m_RomanizeDelAction);
			actionMgr.remove(m_RomanizeFlipAction);
			actionMgr.remove(m_RomanizePairedDispAction);
			actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "Romani&ze");
		}
	}

    private void removeOverlayAction(iiiactionmanager actionMgr)
    {
        if (actionMgr == null)
        {
            return;
        }

		if (actionMgr.menuActionsAreNotEmpty("&Overlay"))
        {
			actionMgr.remove(m_OverlayAutomaticRecordAction);
			actionMgr.remove(m_OverlayFindRecordAction);
			actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "&Overlay");
		}
	}

    public void showDialogSaveButton(boolean b)
    {
        m_DialogSaveButton.setVisible(b);
    }

    public void enableActions(boolean enable)
    {
        RecordID recID = getRecordID();
        // Label printing applies only to real item records; a virtual item ID does not count.
        boolean isItem = recID != null && !recID.isVirtual()
            && recID.getRecordType() == RecordType.ITEM;

        if (m_PrintActn != null)
        {
            m_PrintActn.setEnabled(enable && recID != null);
        }

        // (Re)create the print label action for the current record.
        m_PrintLabelAction = setPrintLabelAction();

        if (m_PrintLabelAction != null)
        {
            // Labels are allowed only for an item that has already been saved. The same flag
            // drives the spine label queue actions.
            boolean enableAction = enable && isItem
                && !RecordUtils.isNewRecord(getRecord());

            m_PrintLabelAction.setEnabled(enableAction);

            if (viewSpiffyLabelQueuesAction != null)
            {
                // The view-queues action depends only on whether the shared queues hold labels.
                // The enable argument does not affect it.
                viewSpiffyLabelQueuesAction
                	.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
            }
            if (queueSpiffyLabelActions != null)
            {
                enableQueueSpiffyLabelActions(enableAction);
            }
        }

        if (m_QueueMonoLabelAction != null)
        {
            m_QueueMonoLabelAction.setEnabled(enable && isItem
                && !RecordUtils.isNewRecord(getRecord()));
        }

        enabledViewFund();
        enabledViewVendor();
        enableRomanizeActions(enable);

        // Each record action recomputes its own availability when enabling. When disabling it is
        // forced off. Actions not yet created are skipped.
        if (m_assignRunningNumsActn != null)
        {
            if (enable)
            {
                m_assignRunningNumsActn.updateEnabled();
            }
            else
            {
                m_assignRunningNumsActn.setEnabled(false);
            }
        }

        if (m_predictRangNumActn != null)
        {
            if (enable)
            {
                m_predictRangNumActn.updateEnabled();
            }
            else
            {
                m_predictRangNumActn.setEnabled(false);
            }
        }

        if (m_linkItemsToHoldingActn != null)
        {
            if (enable)
            {
                m_linkItemsToHoldingActn.updateEnabled();
            }
            else
            {
                m_linkItemsToHoldingActn.setEnabled(false);
            }
        }

        if (m_unlinkItemFromHoldingActn != null)
        {
            if (enable)
            {
                m_unlinkItemFromHoldingActn.updateEnabled();
            }
            else
            {
                m_unlinkItemFromHoldingActn.setEnabled(false);
            }
        }

        if (m_createItemsActn != null)
        {
            if (enable) {
                m_createItemsActn.updateEnabled();
            } else {
                m_createItemsActn.setEnabled(false);
            }
        }

        if (m_linkToHoldingsActn != null)
        {
            if (enable) {
                m_linkToHoldingsActn.updateEnabled();
            } else {
                m_linkToHoldingsActn.setEnabled(false);
            }
        }

        if (m_linkItemsToVolumeActn != null)
        {
            if (enable) {
                m_linkItemsToVolumeActn.updateEnabled();
            } else {
                m_linkItemsToVolumeActn.setEnabled(false);
            }
        }

        if (m_createItemsForVolumeActn != null)
        {
            if (enable) {
                m_createItemsForVolumeActn.updateEnabled();
            } else {
                m_createItemsForVolumeActn.setEnabled(false);
            }
        }

        if (m_unlinkItemFromVolumeActn != null)
        {
            if (enable) {
                m_unlinkItemFromVolumeActn.updateEnabled();
            } else {
                m_unlinkItemFromVolumeActn.setEnabled(false);
            }
        }

        if (m_linkItemToVolumeActn != null)
        {
            if (enable) {
                m_linkItemToVolumeActn.updateEnabled();
            } else {
                m_linkItemToVolumeActn.setEnabled(false);
            }
        }

        if (m_actionMgr != null)
        {
            m_actionMgr.enableActions(enable);
        }
    }

    /**
     * Callers must ensure queueSpiffyLabelActions is not null; the loop below dereferences it.
     */
    private void enableQueueSpiffyLabelActions(final boolean enable)
    {
        if (iiiactionmanager.hasManager(this))
        {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
            actionMgr.enableMenu("Q&ueue Spine Labels to Print", enable);
        }

        for (Iterator it=queueSpiffyLabelActions.iterator(); it.hasNext();)
        {
            ((iiiaction)it.next()).setEnabled(enable);
        }
    }

    /**
     * queueSpiffyLabelActions must not be null here.
     */
    private void removeQueueSpiffyLabelActions(iiiactionmanager mgr)
    {
        for (Iterator it=queueSpiffyLabelActions.iterator(); it.hasNext();)
        {
            mgr.remove((iiiaction)it.next());
        }
        mgr.removeSubMenu("&Tools",
                "Q&ueue Spine Labels to Print");
    }

    private void addQueueSpiffyLabelActions(iiiactionmanager actionMgr)
    {
        this.queueSpiffyLabelActions = setQueueSpiffyLabelActions();
        this.viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();
        // The view action and the queue submenu are added only when queue actions exist. This
        // editor then listens to the shared queues for label changes.
        if (this.queueSpiffyLabelActions != null)
        {
            actionMgr.add(
                    "&Tools", this.viewSpiffyLabelQueuesAction);

            SpiffySpineLabelQueues.getInstance().addIiiEventListener(this);

            actionMgr.createSubMenu("&Tools",
                    "Q&ueue Spine Labels to Print");

            for (Iterator it=this.queueSpiffyLabelActions.iterator(); it.hasNext();)
            {
                actionMgr.add("Q&ueue Spine Labels to Print", (iiiaction)it.next());
            }
        }
    }

    /**
     * Each of these getters builds its action once per editor and reuses it. enableActions
     * therefore updates the same instance that was registered.
     */
    private RecordAction getAssignRunningNumsAction()
    {
        if (this.m_assignRunningNumsActn == null)
        {
            this.m_assignRunningNumsActn = RunningNumbers.createRecordAction(this);
        }
        return this.m_assignRunningNumsActn;
    }

    private RecordAction getPredictRangNumAction()
    {
        if (this.m_predictRangNumActn == null)
        {
            this.m_predictRangNumActn = PredictRangNumber.createRecordAction(this);
        }
        return this.m_predictRangNumActn;
    }

    private RecordAction getLinkItemsToHoldingsAction()
    {
        if (this.m_linkItemsToHoldingActn == null)
        {
            this.m_linkItemsToHoldingActn = new LinkItemsToHoldingsAction(this);
        }
        return this.m_linkItemsToHoldingActn;
    }

    private RecordAction getUnlinkItemFromHoldingsAction()
    {
        if (this.m_unlinkItemFromHoldingActn == null)
        {
            this.m_unlinkItemFromHoldingActn = new UnlinkItemFromHoldingsAction(this);
        }
        return this.m_unlinkItemFromHoldingActn;
    }

    private RecordAction getCreateItemsAction()
    {
        if (this.m_createItemsActn == null)
        {
            this.m_createItemsActn = new CreateItemsAction(this);
        }
        return this.m_createItemsActn;
    }

    private RecordAction getLinkToHoldingsAction()
    {
        if (this.m_linkToHoldingsActn == null)
        {
            this.m_linkToHoldingsActn = new LinkToHoldings.RecordAction(this);
        }
        return this.m_linkToHoldingsActn;
    }

    private RecordAction getLinkItemsToVolumeAction()
    {
        if (this.m_linkItemsToVolumeActn == null)
        {
            this.m_linkItemsToVolumeActn = new LinkItemsToVolumeAction(this);
        }
        return this.m_linkItemsToVolumeActn;
    }

    private RecordAction getCreateItemsForVolumeAction()
    {
        if (this.m_createItemsForVolumeActn == null)
        {
            this.m_createItemsForVolumeActn = new CreateItemsForVolumeAction(this);
        }
        return this.m_createItemsForVolumeActn;
    }

    private RecordAction getUnlinkItemFromVolumeAction()
    {
        if (this.m_unlinkItemFromVolumeActn == null)
        {
            this.m_unlinkItemFromVolumeActn = new UnlinkItemFromVolumeAction(this);
        }
        return this.m_unlinkItemFromVolumeActn;
    }

    private RecordAction getLinkItemToVolumeAction()
    {
        if (this.m_linkItemToVolumeActn == null)
        {
            this.m_linkItemToVolumeActn = new LinkToVolume.RecordAction(this);
        }
        return this.m_linkItemToVolumeActn;
    }

    private void toggleColagencyExclusion()
    {
        // The flag records that a toggle happened. m_bIsExcluded itself is left unchanged here.
        m_bToggleExclusionState = true;
        if (m_bIsExcluded)
        {
            // Removal finds the field by its localized text prefix, not by the stored reference
            // from an earlier insert.
            VarField colagencyField = getColagencyExclusionField();
            FieldUtils.removeField(colagencyField);
        }
        else
        {
            m_CollectionAgencyExcludeField = FieldUtils.insertField(getRecord(), FieldSpecFactory.getVar('x'));
            FieldUtils.setContent(m_CollectionAgencyExcludeField, m_String.getString("Collection Agency Exclusion"));
        }
    }

    private VarField getColagencyExclusionField()
    {
        List noteFields = FieldUtils.getVarFields(getRecord(), FieldSpecFactory.getVar('x'));
        for (int i = 0; i < noteFields.size(); ++i)
        {
            VarField fld = (VarField)noteFields.get(i);
            // The first x field whose content starts with the localized exclusion text wins. If
            // none matches, null is returned.
            if (fld.getContent().startsWith(m_String.getString("Collection Agency Exclusion")))
                return fld;
        }
        return null;
    }

    public void doViewFund(String fundToBeViewed)
    {
        // The static flag stays true while the fund dialog is open and is cleared after it
        // returns.
        m_bShowVendorOrFundDetails = true;
        String sFund = null;
        // With no fund given, the fund is read from field 12 of the panel's record. A missing
        // field becomes the empty string.
        if (fundToBeViewed == null)
        {
            sFund = FieldUtils.getContent(m_EditRecPanel.getRecord(), "12");
            if (sFund == null)
            {
                sFund = "";
            }
        }
        else
        {
            sFund = fundToBeViewed;
        }
        fundrec fund = new fundrec(sFund);
        // Only one fund or vendor detail panel is held statically, and each call replaces it.
        fundOrVendorDetail = fund.getFundDetailPanel();
        fundOrVendorDetail.setPreferredSize(new Dimension(700, 350));

        JScrollPane scroller = new JScrollPane(fundOrVendorDetail);
        milmsgbox msgBox = new milmsgbox("Fund Information", 5);
        msgBox.addObjElement(new JLabel(m_String.getString("Fund: ") + sFund));
        msgBox.addObjElement(scroller);
        msgBox.addOptButton("&OK");
        if (m_PrintBtn != null)
        {
            // The print button is shared, so the listener is attached for this dialog and removed
            // afterward. Otherwise repeated calls would attach it more than once.
            m_PrintBtn.addActionListener(m_PrintAction);
            msgBox.addOptButton(m_PrintBtn);
        }
        setPrint(true);
        // Index 0 is OK, the first button added.
        msgBox.setInitFocusButton(0);

        msgBox.showDialog(this);
        if (m_PrintBtn != null)
        {
            m_PrintBtn.removeActionListener(m_PrintAction);
        }
        m_bShowVendorOrFundDetails = false;
    }
}
