/*
 * Shows a read-only brief view of one record, with an optional second "mix" record, and offers
 * View and Edit actions that open an editor dialog on it. Callers pass a record or a record ID to
 * setRecord. The request is stored in fields and a redraw is queued on the Swing event thread.
 * There the inner PanelUpdater loads any record given only by ID, rebuilds the field layout when
 * needed, and hands the records to the panel. When nothing usable is given, a cached default
 * record for the current mode, user and type is shown and the actions are switched off. Events
 * from the editor dialog are passed on with this panel as their source.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.RecordDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class displayrec extends iiipanel implements recordlistener, enableable   {

    /**
     * EDIT_ONLY_MODE and VIEW_EDIT_MODE choose different editor setups in showEditRecDialog.
     * VIEW_ONLY_MODE also keeps the Edit action disabled and titles the dialog "View Record".
     */
    public static final int EDIT_ONLY_MODE = 0;
    public static final int VIEW_EDIT_MODE = 1;
    public static final int VIEW_ONLY_MODE = 2;

    /**
     * Default records shared by all instances, keyed "programMode:initials:typeIdentifier".
     * getDefaultRecord empties it whenever the current user's initials differ from those last
     * recorded by this instance's PanelUpdater.
     */
    private static Map m_hDefaultRecords = new Hashtable();

    private int m_nMode = EDIT_ONLY_MODE;
    private RecordType m_DefaultRectype;
    /**
     * The record requested by the last setRecord. When m_Record is null, the redraw loads the
     * record from this ID.
     */
    private RecordID m_RecID;
    private RecordID m_MixRecID;
    private WorkRec m_Record;
    private WorkRec m_MixRecord;
    private boolean m_bShowMixRec = false;
    private Hashtable m_RoutHashTab;
    private PanelUpdater m_PanelUpdater;
    private editrecpanel m_RecPanel;
	/**
	 * One-shot flag: PanelUpdater.recordChanged reads and clears it, so a forced redraw happens
	 * once even when the record ID is unchanged.
	 */
	private boolean m_bForceRedraw = false;
    private authorizedaction m_ViewActn;
    private authorizedaction m_EditActn;
    private boolean m_bEnableEdit = true;
    private boolean m_bObjectDisabled = false;
    private boolean m_bSetVisibleViewRecord = true;
    private boolean m_bViewBibRecord = true;
    private boolean m_bEditBibRecord = true;
    private boolean m_bUseBriefView = false;
    /**
     * Non-null while the editor dialog is open and until the queued clean-up runs, which stops
     * showEditRecDialog from opening a second dialog.
     */
    private iiidialog m_EditRecDialog;
    private editrec m_EditRec;
    /**
     * Mix record captured when the dialog opens and applied again on submit, so the mix side is
     * kept across the edit.
     */
    private WorkRec m_MixRecordTmp;

    public displayrec() {
		this(RecordType.BIB);
    }

    public displayrec(RecordType rectype) {
	this(rectype, false, null);
    }

    public displayrec(RecordType rectype, boolean bUseMixRec) {
	this(rectype, bUseMixRec, null);
    }

    public displayrec(RecordType rectype,
		      boolean bUseMixRec,
		      boolean bShowVerticleScrollbar) {
	this(rectype, bUseMixRec, null, bShowVerticleScrollbar);
    }

    public displayrec(RecordType rectype, WorkRec rec) {
		this(rectype, false, rec);
    }

    public displayrec(RecordType rectype, boolean bUseMixRec, WorkRec rec) {
	this(rectype, bUseMixRec, rec, true);
    }

    public displayrec(RecordType rectype,
		      boolean bUseMixRec,
		      WorkRec rec,
		      boolean bShowVerticleScrollbar) {
		this(rectype, bUseMixRec, rec, bShowVerticleScrollbar, false);
    }

    public displayrec(RecordType rectype,
                      boolean bUseMixRec,
                      WorkRec rec,
                      boolean bShowVerticleScrollbar,
                      boolean bUserBriefRecordView) {
		super(new BorderLayout());
		m_PanelUpdater = new PanelUpdater();
		m_DefaultRectype = rectype;
		m_bShowMixRec = bUseMixRec;
		m_Record = rec;
		// A missing or deleted record is replaced by the default record, so m_Record is non-null
		// from here on.
		if (m_Record == null || m_Record.getStatusType() == RecordStatus.DELETED)
			m_Record = getDefaultRecord();
		m_PanelUpdater.im_RecordID = m_RecID = m_Record.getRecordID();
        m_bUseBriefView = bUserBriefRecordView;

		// The panel subclass reports useFullTitle as false. The panel is added to this container
		// only in pack.
		m_RecPanel = new editrecpanel(m_Record, bShowVerticleScrollbar, bUserBriefRecordView) {
				protected boolean useFullTitle() {
					return false;
				}
			};
        m_RecPanel.setShowTitle(true);
		if (m_bShowMixRec) {
            m_RecPanel.setUseMixRec(true);
        }
		m_RecPanel.setEditable(false); // make sure no link actions are active!!!

		// This new updater starts with no recorded record ID, so the first redrawDisplay treats
		// the record as changed and draws it. setPanelRecord here already lays out the fields for
		// the given or default record.
		m_PanelUpdater = new PanelUpdater();
        m_PanelUpdater.setPanelRecord(m_Record, m_MixRecord);

		// The actions are still null during construction, so this call changes no action state.
		setAuthorization();
    }

    public int getMode() {
		return m_nMode;
    }

    public void setMode(int mode) {
		m_nMode = mode;
    }

    public RecordType getRecordType() {
		// Falls back to the default type while the panel has no record type.
		RecordType rectype = m_RecPanel.getRecordType();
		return (rectype != null ? rectype : m_DefaultRectype);
    }

    public void setRecordType(RecordType rectype) {
        // The default record for the new type is swapped in only when the type really changed and
        // the view is empty. The action labels are refreshed in every case.
        boolean changed = (m_DefaultRectype != rectype);
		m_DefaultRectype = rectype;
		setEditAndViewActionLabels();
		// if record is empty, replace with new default record
        if (changed && isEmpty())
            setRecord(getDefaultRecord());
	}

    /**
     * Returns the panel's current record without applying pending changes, unlike getRecord.
     */
    public WorkRec getRecordNoRedraw() {
    	return m_RecPanel.getRecord();
    }

    public WorkRec getRecord() {
        // Runs any pending redraw synchronously, so the returned record reflects the latest
        // setRecord even before the queued update has run.
        m_PanelUpdater.redrawDisplay();
	return m_RecPanel.getRecord();
    }

    public WorkRec getMixRecord() {
        m_PanelUpdater.redrawDisplay();
		return m_RecPanel.getMixRecord();
    }

    public RecordDocument getRecordDocument() {
	return m_RecPanel.getRecordDocument();
    }

    private boolean isEmpty() {
		WorkRec rec = getRecord();
		// A null record, or one with record number 0, counts as empty.
		return (rec == null || rec.getRecordNumber() == 0);
    }

    public void setRecord(RecordID recID) {
		setRecord(recID, null, false);
     }

    public void setRecord(RecordID recID, boolean forceUpdate) {
		setRecord(recID, null, forceUpdate);
    }

    public void setRecord(RecordID recID, RecordID mixRecID) {
		setRecord(recID, mixRecID, false);
    }

    /**
     * With a null ID, the default record is shown and the actions are disabled. Otherwise m_Record
     * is cleared so redrawDisplay loads the record from recID. The mix record is cleared too and
     * reloaded from mixRecID.
     */
    public void setRecord(RecordID recID, RecordID mixRecID, boolean forceUpdate) {
        m_RecID = recID;
        m_Record = null;
        if (m_RecID == null) {
            m_Record = getDefaultRecord();
            if (m_Record != null)
                m_RecID = m_Record.getRecordID();
            disableActions();
        }
        else
            enableActions();
        m_MixRecID = mixRecID;
        m_MixRecord = null;
        m_bForceRedraw = forceUpdate;
        updateRecord();
    }

    public void setRecord(WorkRec rec) {
		setRecord(rec, null, false);
     }

    public void setRecord(WorkRec rec, boolean forceUpdate) {
		 setRecord(rec, null, forceUpdate);
    }

    public void setRecord(WorkRec rec, WorkRec mixRec) {
		setRecord(rec, mixRec, false);
    }

    /**
     * A null or deleted record becomes the default record and the actions are turned off. The mix
     * record is stored only when mix display is on; otherwise the previous mix fields stay as they
     * were. The redraw is queued, not run immediately.
     */
    public void setRecord(WorkRec rec,
                          WorkRec mixRec,
                          boolean forceUpdate) {
        m_Record = rec;
        if (rec == null || m_Record.getStatusType() == RecordStatus.DELETED) {
            m_Record = getDefaultRecord();
            disableActions();
        }
        else
            enableActions();
        m_RecID = m_Record.getRecordID();
        if (m_bShowMixRec) {
            m_MixRecord = mixRec;
            m_MixRecID = (m_MixRecord != null
                          ? m_MixRecord.getRecordID()
                          : null);
        }
        m_bForceRedraw = forceUpdate;
        updateRecord();
    }

    public void setRoutInitHash(Hashtable htable) {
		m_RoutHashTab = htable;
    }

    private WorkRec getDefaultRecord() {
		user theUser = user.getCurrentUser();
		// Reads the initials recorded at the last layout rebuild. The shared cache is discarded
		// when none are recorded yet or they differ from the current user's.
		String initials = m_PanelUpdater.im_sInitials;
		if (initials == null || !initials.equals(theUser.getInitials()))
			m_hDefaultRecords = new Hashtable();

		// Each combination of program mode, user initials and type identifier gets one default
		// record. It is built on first use from the brief variable-field specs.
		StringBuffer buf = new StringBuffer();
		buf.append(AppContext.getAppContext().getProgramMode());
		buf.append(":");
		buf.append(theUser.getInitials());
		buf.append(":");
		buf.append(m_DefaultRectype.getIdentifier());
		WorkRec rec = (WorkRec) m_hDefaultRecords.get(buf.toString());
		if (rec == null) {
			editoptions opt = editoptions.sharedInstance();
			List specs = opt.getBriefVarDisplay(m_DefaultRectype);
			rec = RecordUtils.getWorkRec(this, m_DefaultRectype, specs);
			m_hDefaultRecords.put(buf.toString(), rec);
		}
		return rec;
    }

    public void setShowTitle(boolean b) {
		m_RecPanel.setShowTitle(b);
    }

    public Dimension getPreferredSize() {
		return m_RecPanel.getPreferredSize();
    }

    public void pack() {
    	add(m_RecPanel, BorderLayout.CENTER);
    	setPreferredSize(new Dimension(10,150));
    }

	private void refreshView() {
        // Does nothing when there is no top-level frame.
        Frame parent = getTopLevelFrame();
        if (parent != null) {
			parent.invalidate();
			parent.validate();
			parent.repaint();
		}
    }

    private void updateRecord() {
        // The redraw is posted to the event thread, so several setRecord calls made before it runs
        // are drawn together from the latest state. The null check skips the redraw once
        // prepareForGc has cleared the updater.
        Runnable updateAWTWrapper = new Runnable() {
			public void run() {
				if ((m_RecID != null || m_Record != null) &&
					m_PanelUpdater != null)
					m_PanelUpdater.redrawDisplay();
			}
		};
		SwingUtilities.invokeLater(updateAWTWrapper);
    }

    public void setVisibleViewRecord(boolean value) {
		m_bSetVisibleViewRecord = value;
    }

    public void setShowViewBibRecordActn(boolean bViewBibRecord) {
		m_bViewBibRecord = bViewBibRecord;
    }

    public void setShowEditBibRecordActn(boolean bEditBibRecord) {
		m_bEditBibRecord = bEditBibRecord;
    }

    public void setEnableEdit(boolean bEnableEdit) {
		m_bEnableEdit = bEnableEdit;
		if (m_EditActn != null)
			m_EditActn.setEnabled(m_bEnableEdit && m_nMode != displayrec.VIEW_ONLY_MODE);
		if (m_ViewActn != null)
			m_ViewActn.setEnabled(m_bEnableEdit);
    }

    private boolean isNewOnToolbar(RecordType rectype) {
		return (rectype == getRecordType());
    }

    public void setupActions(iiiactionmanager actionMgr) {
		// Both actions are created once and reused by later setupActions calls. They start
		// disabled and are turned on later by setAuthorization or enableActions.
		if (m_bSetVisibleViewRecord) {
			if (m_ViewActn == null) {
				m_ViewActn = new authorizedaction("ViewBibRecord",
								  "&View",
								  "View",
								  "View record",
								  "view_record.png") {
					protected Set getAuthorizedFunctions() {
						// Permissions follow the record type at the moment the check runs, not the
						// type when the action was created.
						return authfunc.buildViewRecordAuthorizationsList(getRecordType());
					}
					public void doAction(ActionEvent e) {
						// Once showViewRecDialog returns, the hosting dialog, if any, is
						// invalidated and repainted.
						showViewRecDialog();
                        Dialog d = getTopLevelDialog();
                        if (d != null) {
                            d.invalidate();
                            d.repaint();
                        }
					}
				};
				// Ctrl+Shift+V triggers the view action; the edit action below uses Ctrl+Shift+E.
				m_ViewActn.putValue(authorizedaction.ACCELERATOR_KEY,
										KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
			}

			if (m_EditActn == null) {
				m_EditActn = new authorizedaction("EditBib",
								  "&Edit",
								  "Edit",
								  "Edit record",
								  "edit.png") {
					protected Set getAuthorizedFunctions() {
						return authfunc.buildEditRecordAuthorizationsList(getRecordType());
					}
					public void doAction(ActionEvent e) {
						showEditRecDialog();
                        Dialog d = getTopLevelDialog();
                        if (d != null) {
                            d.invalidate();
                            d.repaint();
                        }
					}
				};
				m_EditActn.putValue(authorizedaction.ACCELERATOR_KEY,
										KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
			}
			setEditAndViewActionLabels();
			m_ViewActn.setEnabled(false);
			m_EditActn.setEnabled(false);
			// These flags only decide whether each action is placed on a menu. Both actions are
			// created whenever m_bSetVisibleViewRecord is set.
			if (m_bViewBibRecord)
				actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewActn, true);
			if (m_bEditBibRecord)
				actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditActn, true);
		}
    }

    public void removeActions(iiiactionmanager actionMgr) {
        if (m_EditActn != null)
            actionMgr.remove(m_EditActn);
        // The view action is removed only under m_bViewBibRecord, the same flag that setupActions
        // used to add it.
        if (m_bViewBibRecord && m_ViewActn != null)
		actionMgr.remove(m_ViewActn);
    }

    public void setAuthorization() {
		boolean enableEdit = false;
		user.getCurrentUser();

		// Authorization follows the record last drawn by PanelUpdater, not the one most recently
		// requested.
		WorkRec rec = m_PanelUpdater.im_RedrawRec;
		// A redraw while disableObject holds the panel disabled leaves the actions off.
		if (rec != null && !m_bObjectDisabled) {
			// A virtual record or one with record number 0 never enables the actions.
			if (!(rec.getRecordID().isVirtual()) && rec.getRecordID().getRecordNumber() != 0) {
				enableEdit = m_bEnableEdit;
			}
		}
		if (m_ViewActn != null)
	    	m_ViewActn.setEnabled(enableEdit);
		if (m_EditActn != null)
			m_EditActn.setEnabled(enableEdit && m_nMode != displayrec.VIEW_ONLY_MODE);
    }

    private void setEditAndViewActionLabels() {
        // Every record type shares the mnemonic taken from "Recor&d". The label puts the type's
        // display name into a localized "%0 recor&d" pattern.
        Integer mnemonic = new Integer((int) getRecordMnemonic());
        String label = getRecordDescription(m_DefaultRectype);
	if (m_ViewActn != null) {
		m_ViewActn.putValue(authorizedaction.NAME, label);
		m_ViewActn.putValue(authorizedaction.MNEMONIC_KEY,
				mnemonic);
		m_ViewActn.putValue(authorizedaction.SHORT_DESCRIPTION,
				getViewRecordDescription(m_DefaultRectype));
	}
	if (m_EditActn != null) {
		m_EditActn.putValue(authorizedaction.NAME, label);
        m_EditActn.putValue(authorizedaction.MNEMONIC_KEY,
                mnemonic);
		m_EditActn.putValue(authorizedaction.SHORT_DESCRIPTION,
				getEditRecordDescription(m_DefaultRectype));
	}
    }

    private static final String getRectypeDescription(RecordType rectype) {
        return (rectype != null ? rectype.getDisplay() : "");
    }

    private static final String getRecordDescription(RecordType rectype) {
    	milstring mStrings = milstring.getInstance();
    	if (rectype != null)
    		return mStrings.format("%0 recor&d", rectype.getDisplay());
    	return mStrings.getString("Recor&d");
    }

    private static final String getViewRecordDescription(RecordType rectype) {
    	milstring mStrings = milstring.getInstance();
    	if (rectype !=  null)
    		return mStrings.format("View %0 record", rectype.getDisplay());
    	return mStrings.getString("View record");
    }


    private static final String getEditRecordDescription(RecordType rectype) {
    	milstring mStrings = milstring.getInstance();
    	if (rectype != null)
    		return mStrings.format("Edit %0 record", rectype.getDisplay());
    	return mStrings.getString("Edit record");
    }

    private static final char getRecordMnemonic() {
        milstring mStrings = milstring.getInstance();
    	return mStrings.getMnemonic("Recor&d");
    }

    public void editRecord(Component parent, WorkRec wrec) {
        // Does nothing unless setupActions has created the edit action and it is currently
        // enabled. The forced setRecord queues wrec, and showEditRecDialog then calls getRecord,
        // which draws wrec synchronously, so the editor opens on it.
        if (m_EditActn == null || !m_EditActn.isEnabled())
            return;
		setRecord(wrec, true);
        m_EditActn.actionPerformed(new ActionEvent(parent, ActionEvent.ACTION_PERFORMED, m_EditActn.getID()));
    }

    private void showViewRecDialog() {
		// The mode is restored after showEditRecDialog returns, once the dialog has closed, so
		// VIEW_ONLY_MODE applies only while the view dialog is up.
		int originalMode = m_nMode;
		m_nMode = displayrec.VIEW_ONLY_MODE;
		showEditRecDialog();
		m_nMode = originalMode;
    }

    private void showEditRecDialog() {
		if (m_EditRecDialog != null)
			return;

		// getMixRecord redraws first, so the mix record captured here is the one currently shown.
		m_MixRecordTmp = getMixRecord();
        milstring mStrings = milstring.getInstance();

		String sTitle = mStrings.getString("Edit Record");
        // EDIT_ONLY_MODE, VIEW_ONLY_MODE and anything else each build the editor with a different
        // argument. Only view-only changes the title.
        if (m_nMode == displayrec.EDIT_ONLY_MODE) {
			m_EditRec = new editrec(2);
		} else if (m_nMode == displayrec.VIEW_ONLY_MODE) {
			m_EditRec = new editrec(1);
			sTitle = mStrings.getString("View Record");
		} else {
			m_EditRec = new editrec(0);
		}

		m_EditRec.addRecordListener(this);
		m_EditRec.setShowUndoRedo(true);
		m_EditRec.setShowCloseOnToolBar(true);
        m_EditRec.setAllowCopy(false);
		m_EditRec.setShowTitle(false);
		m_EditRec.setShowPanelTitle(true);
		m_EditRec.setILSModel(new ILSModel());
		m_EditRec.setToolbar();
		m_EditRec.startPanel();
		// getRecord applies any pending request first, so the editor opens on the latest requested
		// record.
		m_EditRec.setRecord(getRecord());

		m_EditRecDialog = new iiidialog(m_EditRec, getTopLevelFrame(), "", true);
		// Window closing is left to the editor, which is registered as the dialog's window
		// listener.
		m_EditRecDialog.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
		m_EditRecDialog.addWindowListener(m_EditRec);
		m_EditRecDialog.setTitle(sTitle);

		m_EditRec.setupActions(iiiactionmanager.getManager(m_EditRec));
		m_EditRecDialog.setSize(700,500);
		m_EditRecDialog.show();
		// Runs after show() returns: detaches the listeners and releases the editor before the
		// dialog is disposed.
		m_EditRecDialog.removeWindowListener(m_EditRec);
		m_EditRecDialog.removeIiiPanel(m_EditRec);
		m_EditRec.removeRecordListener(this);
		m_EditRec.prepareForGc();
		m_EditRec = null;
		m_EditRecDialog.dispose();

		// The dialog field is cleared only in a later event-thread task, so a View or Edit
		// triggered before that task runs is ignored by the guard at the top.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_EditRecDialog = null;
				refreshView();
			}
		});
    }

    private void enableActions() {
        if (m_ViewActn != null)
			m_ViewActn.setEnabled(m_bEnableEdit);
		if (m_EditActn != null)
			m_EditActn.setEnabled(m_bEnableEdit && m_nMode != displayrec.VIEW_ONLY_MODE);
    }

    private void disableActions() {
		if (m_ViewActn != null)
	    	m_ViewActn.setEnabled(false);
		if (m_EditActn != null)
			m_EditActn.setEnabled(false);
    }

    /**
     * The disabled flag is cleared before setAuthorization so that it can turn the actions on. A
     * record numbered 0 is swapped for the current default, and a forced redraw is queued.
     */
    public void enableObject() {
		m_bObjectDisabled = false;
		enableActions();
		if (m_Record.getRecordNumber() == 0)
			m_Record = getDefaultRecord();
		setAuthorization();
		m_bForceRedraw = true;
		updateRecord();
    }

    public void disableObject() {
		disableActions();
		// A record numbered 0 is replaced by the current default before the forced redraw, the
		// same as in enableObject.
		if (m_Record.getRecordNumber() == 0)
			m_Record = getDefaultRecord();
		m_bObjectDisabled = true;
		m_bForceRedraw = true;
		updateRecord();
    }

    public void recordAction(recordevent e) {
		// Only events from an editrec are handled. Each handled ID hides the dialog and fires
		// again with this panel as the source. 4 goes out as 12, 7 and 11 keep their IDs (11
		// carries the record ID), and for 0 the edited record is applied first.
		if (e.getSource() instanceof editrec) {
			switch (e.getID()) {
			 	case 4 :
			 		m_EditRecDialog.setVisible(false);
					fireRecordEvent(new recordevent(this, 12));
					break;
                case 7 :
                    m_EditRecDialog.setVisible(false);
                    fireRecordEvent(new recordevent(this, 7));
                    break;
				case 11 :
					m_EditRecDialog.setVisible(false);
					fireRecordEvent(new recordevent(this, 11, e.getRecordID()));
					break;
				case 0 :
					editrec r = (editrec) e.getSource();
					   onSubmitRecordEvent();
					   // Fired only when the editor's record has a nonzero number.
					   // onSubmitRecordEvent may already have fired its own ID 0 event for a
					   // replaced record, so listeners can receive two.
					   if (m_EditRec.getRecord().getRecordNumber() != 0)
						   fireRecordEvent(new recordevent(this, 0, e.getRecord()));
					break;
			 }
		}
    }

    private void onSubmitRecordEvent() {
		m_EditRecDialog.setVisible(false);
		WorkRec rec = m_EditRec.getRecord();
		// With mix display on, the edited record is always applied together with the mix record
		// captured when the dialog opened. Otherwise a result numbered 0 leaves the current record
		// in place.
		if (m_bShowMixRec) {
			setRecord(rec, m_MixRecordTmp, true);
		} else {
				if (rec.getRecordNumber() != 0)
					setRecord(rec, true);
				if (m_EditRec.isRecordReplaced()) {
					if (m_ViewActn != null)
						m_ViewActn.setEnabled(m_bEnableEdit);
					fireRecordEvent(new recordevent(this, 0, rec.getRecordID()));
				}
			}
    }


    /**
     * Remembers what was last drawn: IDs, records, type, program mode, initials and whether a mix
     * record was shown. redrawDisplay uses this to tell whether the outer request fields differ
     * and whether the field layout must be rebuilt.
     */
    private class PanelUpdater {

		private String im_sProgramMode;
		private String im_sInitials;
		private RecordType im_Rectype;
		private RecordID im_RecordID;
		private RecordID im_MixRecordID;
		private WorkRec im_RedrawRec;
		private WorkRec im_MixRedrawRec;
        private boolean im_bHasMixRec = false;

		private boolean recordChanged() {
			if (m_bForceRedraw) {
				m_bForceRedraw = false;
				return true;
			}
			// Counts as changed when nothing has been drawn yet, the main ID differs, or the mix
			// ID differs. A null and a non-null mix ID count as different.
			return (im_RecordID == null
					|| !im_RecordID.equals(m_RecID)
					|| mixRecordChanged());
		}

		private boolean mixRecordChanged() {
			if (im_MixRecordID == null)
				return m_MixRecID != null;
			return !im_MixRecordID.equals(m_MixRecID);
		}

		private synchronized void redrawDisplay() {
			// Loops until the drawn state matches the request. Example: a new record type makes
			// setDisplayFields rebuild the layout and set m_bForceRedraw. A second pass then finds
			// the layout current, and the loop exits once the IDs match.
			while (recordChanged()) {
				// A null m_Record means setRecord gave only an ID. The record is loaded, along
				// with the mix record when shown, and stored so later passes reuse it.
				if (m_Record == null) {
					im_RedrawRec = WorkRec.getRecord(this, m_RecID, RecordOp.READ);
					im_RedrawRec.load();
					m_Record = im_RedrawRec;
					if (m_bShowMixRec && m_MixRecID != null) {
						im_MixRedrawRec = WorkRec.getRecord(this, m_MixRecID, RecordOp.READ);
						im_MixRedrawRec.load();
						m_MixRecord = im_MixRedrawRec;
					}
				} else {
					im_RedrawRec = m_Record;
					im_MixRedrawRec = m_MixRecord;
				}

				setPanelRecord(im_RedrawRec, im_MixRedrawRec);
				revalidate();
				setAuthorization();
				im_RecordID = m_RecID;
				im_MixRecordID = m_MixRecID;
			}

			// Records the IDs even when no pass ran.
			im_RecordID = m_RecID;
			im_MixRecordID = m_MixRecID;
		}

		private void setPanelRecord(WorkRec rec, WorkRec mixRec) {
			boolean bPack = setDisplayFields(rec);
			// The panel receives the records only when they are fully loaded, including the mix
			// record when one is present.
			if (rec == null ||
				(rec.isLoaded() && (mixRec == null || mixRec.isLoaded()))) {
					m_RecPanel.setRecord(rec, mixRec);
					if (bPack)
						m_RecPanel.startPanel();
					// After setDisplayFields has stored the current program mode this test
					// succeeds. So startPanel runs on each accepted update, and a second time
					// after a layout rebuild.
					if (AppContext.getAppContext().getProgramMode().equals(im_sProgramMode))
						m_RecPanel.startPanel();
			}
		}

		private boolean setDisplayFields(WorkRec rec) {
			RecordType rectype = rec.getRecordType();
			boolean bMixRec = m_bShowMixRec && m_MixRecord != null;
			// Rebuilds when the record type, program mode, user initials or presence of a mix
			// record differ from the last rebuild.
			if (rectype != im_Rectype ||
				!AppContext.getAppContext().getProgramMode().equals(im_sProgramMode) ||
				!user.getCurrentUser().getInitials().equals(im_sInitials) ||
				im_bHasMixRec != bMixRec) {
				m_RecPanel.unpack();
				List specs = new ArrayList();
				editoptions editOptions = editoptions.sharedInstance();
                // The specs are the fixed-field specs followed by either the mix specs or the
                // variable-field specs. For COURSE records, specs with tag '9' are left out.
                specs.addAll(editOptions.getBriefFixDisplay(rectype));
		        if (bMixRec) {
                    List mixSpecs = editOptions.getBriefMixDisplay(rectype);
                    int cnt = mixSpecs.size();
                    for (int i = 0; i < cnt; i++) {
                        FieldSpec.Var spec = (FieldSpec.Var) mixSpecs.get(i);
                        if (rectype == RecordType.COURSE && spec.getTag() == '9') continue;
                        specs.add(spec);
                    }
                    m_RecPanel.setBriefDisplay(specs);
                    RecordType mixRectype = m_MixRecord.getRecordType();
                    m_RecPanel.setMixBriefDisplay(editOptions.getBriefMixDisplay(mixRectype));
                    im_bHasMixRec = true;
		        } else {
                    List varSpecs = editOptions.getBriefVarDisplay(rectype);
                    int cnt = varSpecs.size();
                    for (int i = 0; i < cnt; i++) {
                        FieldSpec.Var spec = (FieldSpec.Var) varSpecs.get(i);
                        if (rectype == RecordType.COURSE && spec.getTag() == '9') continue;
                        specs.add(spec);
                    }
                    m_RecPanel.setBriefDisplay(specs);
                    m_RecPanel.setMixBriefDisplay(Collections.EMPTY_LIST);
		        }
				im_bHasMixRec = bMixRec;
				im_Rectype = rectype;
				im_sProgramMode = AppContext.getAppContext().getProgramMode();
				im_sInitials = user.getCurrentUser().getInitials();
				// Makes the next recordChanged check succeed, so redrawDisplay draws again with
				// the new layout.
				m_bForceRedraw = true;
				return true;
			}
			return false;
        }
    }

	private void removeIncomingListeners() {
		// The listener array holds class/listener pairs, so stepping back by two from the
		// second-last slot visits each listener class with its listener at i+1.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, removing
		// the record listeners
		for (int i = listeners.length-2; i>=0; i-=2) {
			if ( listeners[i]==recordlistener.class)
				this.removeRecordListener((recordlistener) listeners[i+1]);
		}
	}

    public void prepareForGc() {
		super.prepareForGc();
		removeIncomingListeners();
		// With the updater cleared, any update task already queued skips its redraw.
		m_PanelUpdater = null;
		if (m_RecPanel != null) {
			m_RecPanel.prepareForGc();
			m_RecPanel.removeAll();
			m_RecPanel = null;
		}
		if (m_EditRec != null) {
			m_EditRec.prepareForGc();
			m_EditRec = null;
		}
		// Disposes a dialog that is still open.
		if (m_EditRecDialog != null) {
			m_EditRecDialog.dispose();
			m_EditRecDialog = null;
		}
		this.removeAll();
    }
}
