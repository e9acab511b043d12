/*
 * Runs a registration desk screen for patron records: a scan panel with barcode entry, a brief
 * patron summary, a registered-items table and a patron browse shown as switchable cards, plus a
 * dialog for viewing, editing or creating patrons. Barcode scans and browse picks arrive as
 * MilProgEvents, and MilProgAction routes them to setupBriefPatron, to picture and signature
 * updates, to the recent-patron menu or to the browse. Results from the record editor come back
 * through recordAction, which reloads the patron by scanning its identifier. Entering the browse
 * saves the loaded patron's ID in m_CurrentPatronRecID so that doBrowseQuit can scan it back in.
 * setupActions must run before the enabling helpers and the back-to-browse handling are used,
 * since they dereference the action fields.
 */
package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.NewRecordModel;
import com.taltalix.SierraPanel;
import com.taltalix.WindowUtils;
import com.taltalix.authorizedaction;
import com.taltalix.briefpatron;
import com.taltalix.browse;
import com.taltalix.editrec;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.iiitoolbar;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.resources.IconProxy;
import com.taltalix.scanpanel;
import com.taltalix.security.authfunc;
import com.taltalix.statusbar;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Set;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Listens on two channels: MilProgEvents from the scan barcode panel, registered in the
 * constructor, and recordevents from the editrec it creates and adds itself to.
 */
public class RegDeskPanel extends iiipanel implements MilProgListener,
		recordlistener {

	/**
	 * Obtained from scanpanel.getInstance(true). It holds cards keyed by each child's getName(),
	 * so every showCard call must pass those same names.
	 */
	private scanpanel m_ScanPanel;

	private briefpatron m_BriefPatron;

	private MilProgScanBarcodePanel m_MilProgScanBarcodePanel;

	private MilProgRegisteredPanel m_MilProgRegisteredPanel;

	private boolean m_bExternalPatronImages = false;

	private boolean m_bInternalPatronImages = false;

	/**
	 * Last record picked in the browse list. doBrowsePatronSelected compares against it so that
	 * reselecting the same row does not rescan, and a null selection resets it.
	 */
	private RecordID m_LastBrowseItemSelected;

	/** Patron loaded before browsing started */
	private RecordID m_CurrentPatronRecID;

	private static milstring m_String = milstring.getInstance();

	private browse m_PatronBrowse;

	private editrec m_Editrec = null;

	private iiidialog m_EditDlg;
	/**
	 * Created once by initializeEditDialog and reused across dialogs. closeEditrecDialog removes
	 * it from each dialog before that dialog is dropped.
	 */
	private WindowListener m_EditDlgWindowListener;

	// Actions
	private iiiaction m_NewAction;

	private iiiaction m_ViewPatronAction;

	private iiiaction m_EditPatronAction;

	private iiiaction m_CloseAction;

	private BackToBrowseAction m_BackToBrowseActn;

	/**
	 * Makes pack idempotent: the scan panel is added to the layout only on the first call.
	 */
	private boolean m_bPacked;

	/**
	 * Menu capacity last read from the main panel. Zero means the recent list is off and
	 * m_RecentPatrons is null.
	 */
	private int m_nMaxRecentPatrons = 0;

	/**
	 * Holds RecentPatronAction objects with the oldest first. Index i carries sequence number i
	 * and so gets the menu letter 'a'+i.
	 */
	private Vector m_RecentPatrons;

	/**
	 * setupStautusbar shows this in the status bar results tray when the brief patron reports that
	 * its view-only message should appear.
	 */
	public static final String PATRON_VIEWONLY_MSG = m_String
			.getString("View-Only Mode(IN USE)");

	/**
	 * Which colon-separated token of the created_on_fly_fld setting getPatronOnFlyFld parses,
	 * counted the way iiitok.nthToken counts.
	 */
	public static final int PATRON_FLD_TEMPLATE = 1;

	/**
	 * Build order matters here. The brief patron must exist before setPanels pairs it with the
	 * barcode panel. The registered panel and the browse are added as cards under their getName()
	 * values, and later showCard calls rely on those names.
	 */
	public RegDeskPanel() {
		setName("Registration Desk");
		// loadPatronImagesOptions sets both image flags as a side effect before the brief patron
		// is built. Its result tells briefpatron whether any picture source is on.
		m_BriefPatron = new briefpatron(loadPatronImagesOptions());
		m_BriefPatron.startPanel();
		m_MilProgScanBarcodePanel = new MilProgScanBarcodePanel();
		m_MilProgScanBarcodePanel.addMilProgListener(this);
		m_ScanPanel = scanpanel.getInstance(true);
		m_ScanPanel.setPanels(m_MilProgScanBarcodePanel, m_BriefPatron);
		m_ScanPanel.startPanel();
		m_MilProgRegisteredPanel = new MilProgRegisteredPanel(this);
		m_MilProgRegisteredPanel.startPanel();
		m_ScanPanel.addCard(m_MilProgRegisteredPanel, m_MilProgRegisteredPanel
				.getName());

		initializePatronBrowse();
		m_ScanPanel.addCard(m_PatronBrowse, m_PatronBrowse.getName());
		m_ScanPanel.requestFocus();
	}

	public MilProgScanBarcodePanel getScanBarcodePanel() {
		return m_MilProgScanBarcodePanel;
	}

	/**
	 * Reads the patron_images setting. "e" turns on external images, "i" turns on internal ones
	 * and "b" turns on both; any other value, or null, leaves both off. Example: "b" sets both
	 * flags and returns true, while "x" returns false.
	 */
	private boolean loadPatronImagesOptions() {
		String strPatronImagesOption = EOFactory.getEO("patron_images",
				"c", "");
		if (strPatronImagesOption != null) {
			if (strPatronImagesOption.compareTo("e") == 0)
				m_bExternalPatronImages = true;
			else if (strPatronImagesOption.compareTo("i") == 0)
				m_bInternalPatronImages = true;
			else if (strPatronImagesOption.compareTo("b") == 0) {
				m_bExternalPatronImages = true;
				m_bInternalPatronImages = true;
			}
		}
		return (m_bExternalPatronImages || m_bInternalPatronImages);
	}

	/**
	 * Leaves the browse. It re-enables the barcode and brief panels, shows the registered card and
	 * clears the summary. It then rescans the patron saved by setupPanelComponentsForBrowse, using
	 * a "." prefix plus its name. With nothing saved it only disables the patron buttons.
	 */
	public void doBrowseQuit() {
		m_MilProgScanBarcodePanel.enableObject();
		m_BriefPatron.enableObject();
		m_ScanPanel.showCard(m_MilProgRegisteredPanel.getName());
		m_BriefPatron.setRecord(null);
		// reload the patron that was loaded before browsing started
		if (m_CurrentPatronRecID != null)
			m_MilProgScanBarcodePanel.doScanBarcode("."
					+ m_CurrentPatronRecID.getName(), false, true);
		else
			setPatronButtonsEnabled(false);
		// Cleared after the rescan so that a later quit cannot reload a stale patron.
		m_CurrentPatronRecID = null;
		m_ScanPanel.requestFocus();
		setupStautusbar();
	}

	public void doBrowseAction(MilProgEvent e) {
		// False when the event came from somewhere other than the browse widget; in that case the
		// browse-specific barcode and card steps are skipped.
		boolean bSourceIsBrowse = (e.getSource() instanceof browse);
		boolean bPatronBarcodeFromBrowse = false;

		RecordID recID = e.getRecordID();
		e.getData();
		String barcode = null;
		// Only patron records load. Any other type shows a warning, clears the browse results and
		// quits browsing.
		if (recID.getRecordType() == RecordType.PATRON) {
			if (bSourceIsBrowse) {
				barcode = ((browse) (e.getSource())).getBarcodeSelected();
				if (barcode != null) {
					m_MilProgScanBarcodePanel.setBrSelectedBarcode(barcode);
					bPatronBarcodeFromBrowse = true;
				}
				// RESET the CurrentPatronRecID since NOT from regdesk
				m_CurrentPatronRecID = null;
				m_ScanPanel.showCard(m_MilProgRegisteredPanel.getName());
			}
			m_MilProgScanBarcodePanel.doScanBarcode("." + recID.getName(),
					bSourceIsBrowse, false);
			m_MilProgScanBarcodePanel.enableObject();
			m_BriefPatron.enableObject();
			m_ScanPanel.showCard(m_MilProgRegisteredPanel.getName());
			// Enabling back-to-browse after a browse load lets the user return to the list. Only
			// setPatronButtonsEnabled(false) turns it off again.
			m_BackToBrowseActn.setEnabled(true);
		} else {
			milmsgbox dlg = new milmsgbox("Warning");
			dlg.addMessage(m_String.format(".%0 is not a Patron record.", recID
					.getName()));
			dlg.showDialog(this);
			m_PatronBrowse.clearData();
			doBrowseQuit();
		}
	}

	/**
	 * Previews a browse selection in the brief patron. The first selection, or a change of row,
	 * triggers doScanBrowseBarcode with recID.toString(); the same row again only refocuses the
	 * browse. Example: selecting A, then A, then B scans A once and B once.
	 */
	private void doBrowsePatronSelected(RecordID recID) {
		if (recID == null) {
			m_BriefPatron.setRecord(null);
			m_LastBrowseItemSelected = null;
			return;
		}
		if (m_LastBrowseItemSelected == null) {
			m_LastBrowseItemSelected = recID;
			m_MilProgScanBarcodePanel.doScanBrowseBarcode(recID.toString());
			return;
		}

		if (!recID.equals(m_LastBrowseItemSelected)) {
			m_MilProgScanBarcodePanel.doScanBrowseBarcode(recID.toString());
		}

		m_LastBrowseItemSelected = recID;
		m_PatronBrowse.requestFocus();
	}

	/**
	 * Creates the browse once; later calls do nothing. setAllowCreateAny(false) on its model keeps
	 * record creation off inside the browse.
	 */
	private void initializePatronBrowse() {
		if (m_PatronBrowse == null) {
			m_PatronBrowse = new browse();
			m_PatronBrowse.m_isILSPanel = true;
			m_PatronBrowse.setName("patron_browse");
			m_PatronBrowse.startPanel();
			m_PatronBrowse.getILSModel().setAllowCreateAny(false);
			m_PatronBrowse.addRecordListener(new recordlistener() {
				@Override
				public void recordAction(recordevent e) {
					// SUBMIT is passed on as MilProgEvent BROWSEACTION; SELECTED and QUIT go to selection and quit.
					switch (e.getID()) {
					case recordevent.SUBMIT:
						doBrowseAction(new MilProgEvent(e.getSource(),
								MilProgEvent.BROWSEACTION, e.getRecordID()));
						setupStautusbar(); // put the status bar back to have
											// the Viewer-only mode
						break;
					case recordevent.SELECTED:
						doBrowsePatronSelected(e.getRecordID());
						break;
					case recordevent.QUIT:
						doBrowseQuit();
						break;
					}
				}
			});
		}
	}

	/**
	 * Clears all status-bar trays, then restores the view-only message if it applies. It is called
	 * after each patron load and each browse quit, so the message tracks the current patron.
	 */
	private void setupStautusbar() {
		statusbar statusBar = statusbar.getStatusBar(m_ScanPanel);
		statusBar.clearAll();
		if (isShowPatronViewOnlyMsg())
			statusBar.setResultsTray(PATRON_VIEWONLY_MSG);
	}

	public void initPanel() {
	}

	/**
	 * Unloads any patron and returns to the empty registered card.
	 */
	public void resetPanel() {
		setupPanelComponentsForNoPatronLoaded();
	}

	@Override
	public void pack() {
		if (m_bPacked)
			return;

		setLayout(new BorderLayout());
		add(m_ScanPanel, BorderLayout.CENTER);

		m_BriefPatron.setRecord(null);

		m_bPacked = true;
	}

	/**
	 * Focus requests on this panel go to the browse, even when the browse card is not shown.
	 */
	@Override
	public void requestFocus() {
		m_PatronBrowse.requestFocus();
	}

	/**
	 * Fills the brief patron from the scanned record's field vector. The registered table is
	 * loaded only when the browse is not showing, so previews made while browsing leave it
	 * untouched.
	 */
	private void setupBriefPatron(Vector record, boolean bViewOnly) {
		m_BriefPatron.setRecordFields(record, bViewOnly);
		if (!(m_PatronBrowse != null && m_PatronBrowse.isShowing()))
			m_MilProgRegisteredPanel.loadTable();
		setPatronButtonsEnabled(true);
		setupStautusbar();
		m_BriefPatron.validate();
		m_BriefPatron.repaint();
	}

	/**
	 * With no brief patron the panel counts as view-only, which keeps editing disabled.
	 */
	public boolean isPatronViewOnly() {
		return m_BriefPatron == null ? true : m_BriefPatron.isViewOnly();
	}

	public boolean isShowPatronViewOnlyMsg() {
		return m_BriefPatron == null ? false : m_BriefPatron
				.isShowViewOnlyMsg();
	}

	/**
	 * View is forced off while the browse is visible, and Edit is forced off for a view-only
	 * patron, whatever bEnabled says. Passing false also disables back-to-browse, but passing true
	 * never enables it; only doBrowseAction and the editor's USE event do that.
	 */
	private void setPatronButtonsEnabled(boolean bEnabled) {
		if (isBrowseVisible())
			m_ViewPatronAction.setEnabled(false);
		else
			m_ViewPatronAction.setEnabled(bEnabled);
		// a view-only patron cannot be edited
		if (isPatronViewOnly()) {
			m_EditPatronAction.setEnabled(false);
		} else
			m_EditPatronAction.setEnabled(bEnabled);
		if (!bEnabled)
			m_BackToBrowseActn.setEnabled(false);
		m_CloseAction.setEnabled(bEnabled);
	}

	boolean isBrowseVisible() {
		return (m_PatronBrowse != null) && m_PatronBrowse.isShowing();
	}

	/**
	 * doDone runs and the registered panel is exited only when a patron is loaded, so a second
	 * call skips them. The remaining steps always reset the cards and disable the patron buttons.
	 */
	private void setupPanelComponentsForNoPatronLoaded() {
		if (m_BriefPatron.getRecord() != null) {
			m_MilProgScanBarcodePanel.doDone();
			m_BriefPatron.setRecord(null);
			m_MilProgRegisteredPanel.exit();
		}
		m_MilProgScanBarcodePanel.enableObject();
		m_BriefPatron.enableObject();
		m_ScanPanel.showCard(m_MilProgRegisteredPanel.getName());
		setPatronButtonsEnabled(false);
		m_ScanPanel.requestFocus();
	}

	/**
	 * Disables the scan and brief panels and saves the loaded patron's ID for doBrowseQuit. Close
	 * is re-enabled after setPatronButtonsEnabled(false) has switched it off, so the user can
	 * still leave the browse. Swapping those two lines would leave Close disabled while browsing.
	 */
	private void setupPanelComponentsForBrowse() {
		m_MilProgScanBarcodePanel.disableObject();
		m_BriefPatron.disableObject();
		WorkRec briefPatronRec = m_BriefPatron.getRecord();
		if (briefPatronRec == null)
			m_CurrentPatronRecID = null;
		else
			m_CurrentPatronRecID = briefPatronRec.getRecordID();
		m_ScanPanel.showCard(m_PatronBrowse.getName());
		m_PatronBrowse.setVisible(true);
		setPatronButtonsEnabled(false);
		m_CloseAction.setEnabled(true);
	}

	/**
	 * Starts browsing with the given search string.
	 */
	public void doBrowseStart(String sTarget) {
		setupPanelComponentsForBrowse();
		m_PatronBrowse.doBrowse(sTarget);
		m_PatronBrowse.requestFocus();
	}

	/**
	 * Opens a dialog for keying a new patron record.
	 */
	public void keyPatron() {
		// Unloads the current patron first so the new-record dialog starts from an empty desk.
		setupPanelComponentsForNoPatronLoaded();

		// The same editrec is reused across the new, view, edit and on-fly dialogs. After its
		// first use it is cleared and switched to mode 3, the mode this method and
		// startPatronOnFly use for new records.
		if (m_Editrec == null) {
			m_Editrec = new editrec(3);
			m_Editrec.addRecordListener(this);
		} else {
			m_Editrec.clear();
			m_Editrec.setMode(3);
		}

		m_Editrec.setSaveCloseActionName(true);

		m_Editrec.setShowCloseOnToolBar(false); // show CANCEL
		m_Editrec.setShowUndoRedo(true);
		m_Editrec.setIsOnFly(false);
		m_Editrec.startPanel();

        ILSModel ilsModel = new ILSModel();
        
		m_Editrec.createNewRecord(new NewRecordModel(RecordType.PATRON, ilsModel));

		// A new iiidialog is built on each call. The status bar is edited and set back before the
		// work panel goes in.
		initializeEditDialog();
		statusbar s;
		s = m_EditDlg.getStatusBar();
		s.setStateTray("");
		s.setMessageTray(m_String.getString("New PATRON Record"));
		s.setResultsTray(m_String.getString("Record Creation Mode"));
		m_EditDlg.setStatusBar(s);

		m_EditDlg.setWorkPanel(m_Editrec);
		// Actions from a previous dialog are removed before setup so that the editor's actions are
		// not registered twice with the manager.
		if (iiiactionmanager.hasManager(m_Editrec))
			m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
		m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
		WindowUtils.placePopup(m_EditDlg, this, new Dimension(750, 550));
		m_EditDlg.setTitle(m_String.getString("Insert Patron Record"));
		m_EditDlg.requestFocus();
		m_EditDlg.setVisible(true);
		// Runs once setVisible returns and tears the dialog down. recordAction may already have
		// closed it, and the null check in closeEditrecDialog handles that case.
		closeEditrecDialog();
	}

	/**
	 * Each call replaces m_EditDlg with a new dialog on the top-level frame. The editrec itself
	 * listens to window events, and the shared adapter re-enables this panel and refocuses the
	 * scan panel when the window closes. With DO_NOTHING_ON_CLOSE the window's close button does
	 * not hide the dialog by itself; closing is left to the listeners.
	 */
	public void initializeEditDialog() {
		m_EditDlg = new iiidialog(getTopLevelFrame());
		m_EditDlg.addWindowListener(m_Editrec);
		if (m_EditDlgWindowListener == null)
			m_EditDlgWindowListener = new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					setEnabled(true);
					m_ScanPanel.requestFocus();
				}
			};
		m_EditDlg.addWindowListener(m_EditDlgWindowListener);
		m_EditDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Undoes the setEnabled(false) taken by the view, edit and on-fly paths. It then hides and
	 * disposes the dialog, detaches both listeners and drops the reference, so the next
	 * initializeEditDialog starts fresh. When no dialog is open it does nothing beyond
	 * setEnabled(true).
	 */
	private void closeEditrecDialog() {
		setEnabled(true);
		if (m_EditDlg != null) {
			m_EditDlg.setVisible(false);
			m_EditDlg.dispose();
			if (m_EditDlgWindowListener != null)
				m_EditDlg.removeWindowListener(m_EditDlgWindowListener);
			if (m_Editrec != null)
				m_EditDlg.removeWindowListener(m_Editrec);
			m_EditDlg = null;
		}
	}

	/**
	 * Opens the loaded brief patron in mode 1 with copying off. The panel stays disabled until the
	 * dialog closes.
	 */
	private void doViewRecord() {
		PatronRecord prec = m_BriefPatron.getRecord();

		setEnabled(false);
		if (m_Editrec == null) {
			m_Editrec = new editrec(1);
			m_Editrec.addRecordListener(this);
		} else {
			m_Editrec.clear();
			m_Editrec.setMode(1);
		}
		m_Editrec.setShowTitle(true);
		m_Editrec.setShowPanelTitle(false);
		m_Editrec.setShowCloseOnToolBar(true);
		m_Editrec.setAllowCopy(false);
		m_Editrec.setRecord(prec, false);
		m_Editrec.startPanel();
		initializeEditDialog();

		statusbar s;
		s = m_EditDlg.getStatusBar();
		s.setStateTray("");
		s.setMessageTray("");
		s.setResultsTray(m_Editrec.getModeName());
		m_EditDlg.setStatusBar(s);
		m_EditDlg.setWorkPanel(m_Editrec);
		if (iiiactionmanager.hasManager(m_Editrec))
			m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
		m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
		m_EditDlg.setSize(750, 550);
		m_EditDlg.setTitle(m_String.getString("View Patron Record"));
		m_EditDlg.setVisible(true);
		// After this, the record is set to null so the reused editrec does not keep this patron
		// into its next use.
		closeEditrecDialog();
		// force a clear
		m_Editrec.setRecord((WorkRec) null);
	}

	/**
	 * Edits the loaded patron in mode 2 with copying allowed. A patron must be loaded, since prec
	 * is dereferenced for setBusyState.
	 */
	private void doEditRecord() {
		PatronRecord prec = m_BriefPatron.getRecord();

		setEnabled(false);
		if (m_Editrec == null) {
			m_Editrec = new editrec(2);
			m_Editrec.addRecordListener(this);
		} else {
			m_Editrec.clear();
			m_Editrec.setMode(2);
		}
		m_Editrec.setSaveCloseActionName(true);
		m_Editrec.setShowUndoRedo(true);

		m_Editrec.setShowTitle(true);
		m_Editrec.setShowPanelTitle(false);
		m_Editrec.setShowCloseOnToolBar(true);
		m_Editrec.setAllowCopy(true);

		// LEAVEBUSY is set on the record before it goes into the editor.
		prec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
		m_Editrec.setRecord(prec, false);
		// make a new, clean ILSModel for each edit
		ILSModel ilsModel = new ILSModel();
		m_Editrec.setILSModel(ilsModel);

		m_Editrec.startPanel();
		initializeEditDialog();

		statusbar s;
		s = m_EditDlg.getStatusBar();
		s.setStateTray("");
		s.setMessageTray("");
		s.setResultsTray(m_Editrec.getModeName());
		m_EditDlg.setStatusBar(s);
		// A toolbar is added only if the new dialog has none.
		if (m_EditDlg.getToolbar() == null)
			m_EditDlg.setToolbar(new iiitoolbar());
		m_EditDlg.setWorkPanel(m_Editrec);
		if (iiiactionmanager.hasManager(m_Editrec))
			m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
		m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
		m_EditDlg.setSize(750, 550);
		m_EditDlg.setTitle(m_String.getString("Edit Patron Record"));
		m_EditDlg.setVisible(true);
		// Resets the save-close naming once the dialog returns, so the next editor use starts from
		// false unless its own setup sets it again.
		m_Editrec.setSaveCloseActionName(false);
		closeEditrecDialog();
		// force a clear
		m_Editrec.setRecord((WorkRec) null);
	}

	public MilProgRegisteredPanel getRegisteredPanel() {
		return m_MilProgRegisteredPanel;
	}
	
	public browse getPatronBrowse () {
		return m_PatronBrowse;
	}

	/**
	 * Used in startPatronOnFly(). Retrieve patron template field number used
	 * when the patron is created on the fly.
	 */
	public int getPatronOnFlyFld() {
		// Reads created_on_fly_fld, splits it on ":" and parses token PATRON_FLD_TEMPLATE. A
		// missing setting, a missing token or a non-numeric token all give 0.
		String sEO = EOFactory.getEOString("created_on_fly_fld", "");
		int num = 0;
		if (sEO != null) {
			iiitok template = new iiitok(sEO, ":");
			String nthTemplate = template.nthToken(PATRON_FLD_TEMPLATE);
			if (nthTemplate != null) {
				try {
					num = Integer.parseInt(nthTemplate);
				} catch (NumberFormatException n) {
					// skip
				}
			}
		}
		return num;
	}

	/**
	 * Used in startPatronOnFly(). Retrieve patron template field value used
	 * when the patron is created on the fly.
	 */
	public String getPatronOnFlyFldValue() {
		// Returns token 1 of the colon-split created_on_fly_val setting, or null when the setting
		// is null. A missing token yields whatever nthToken returns.
		String sEO = EOFactory.getEOString("created_on_fly_val", "");
		if (sEO == null)
			return null;

		iiitok template = new iiitok(sEO, ":");

		return template.nthToken(1);
	}

	/**
	 * Works like keyPatron, with these differences. The scanned barcode is preset on the editor,
	 * on-fly mode is on in both the editrec and the new ILSModel, and the template field number
	 * and value come from the settings above. After the dialog closes, the barcode field is
	 * emptied.
	 */
	public void startPatronOnFly(String sBarcode) {
		setupPanelComponentsForNoPatronLoaded();

		if (m_Editrec == null) {
			m_Editrec = new editrec(3);
			m_Editrec.addRecordListener(this);
		} else {
			m_Editrec.clear();
			m_Editrec.setMode(3);
		}

		m_Editrec.setSaveCloseActionName(true);

		m_Editrec.setShowCloseOnToolBar(false); // show CANCEL
		// setup UNDO REDO

		m_Editrec.setShowUndoRedo(true);

		m_Editrec.setBarcode(sBarcode);
		m_Editrec.setIsOnFly(true);
		m_Editrec.startPanel();
		m_Editrec.setOnFlyFld(getPatronOnFlyFld());
		m_Editrec.setOnFlyFldValue(getPatronOnFlyFldValue());
      
      ILSModel ilsModel = new ILSModel();
      ilsModel.enableOnFly(true);
      
		m_Editrec.createNewRecord(new NewRecordModel(RecordType.PATRON, ilsModel));

		// Disabled here, once the editor is prepared. closeEditrecDialog or the dialog's close
		// listener enables it again.
		setEnabled(false);
		initializeEditDialog();

		m_EditDlg.setWorkPanel(m_Editrec);
		if (iiiactionmanager.hasManager(m_Editrec))
			m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
		m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
		m_EditDlg.setSize(750, 550);
		m_EditDlg.setTitle(m_String.getString("Patron On-Fly"));
		m_EditDlg.setVisible(true);
		closeEditrecDialog();

		m_MilProgScanBarcodePanel.setFieldText("");
	}

	/**
	 * Expects "type|value". Nothing happens when both image flags are off. A "url" type with
	 * external images off, or a null argument, shows no picture (null). Example: "url|pic.jpg"
	 * with external images on passes "pic.jpg". Text without "|" is logged and ignored.
	 */
	public void doUpdatePicture(String pictureInfo) {
		String sUrl = "";
		String sPictype = "";
		if (!m_bExternalPatronImages && !m_bInternalPatronImages)
			return;
		if (pictureInfo != null) {
			int nIndex = pictureInfo.indexOf("|");
			if (nIndex == -1) {
				iiilog.sysprint("error parsing url in updating picture");
				return;
			}
			sPictype = pictureInfo.substring(0, nIndex);
			if (sPictype.compareTo("url") == 0 && !m_bExternalPatronImages)
				sUrl = null;
			else
				sUrl = pictureInfo.substring(nIndex + 1);
		} else
			sUrl = null;
		m_BriefPatron.showPicture(sUrl);
	}

	/**
	 * Expects a non-null "signature|date" string. The literal text "null" in either part becomes a
	 * Java null. Example: "null|null" calls showSignature(null, null).
	 */
	public void doUpdateSignature(String signatureInfo) {
		String sSignature, sSignatureDate;
		int nIndex = signatureInfo.indexOf("|");
		if (nIndex == -1) {
			iiilog.sysprint("error parsing url in updating signature");
			return;
		}
		sSignature = signatureInfo.substring(0, nIndex);
		sSignatureDate = signatureInfo.substring(nIndex + 1);
		if (sSignature.compareTo("null") == 0)
			sSignature = null;
		if (sSignatureDate.compareTo("null") == 0)
			sSignatureDate = null;
		m_BriefPatron.showSignature(sSignature, sSignatureDate);
	}

	/**
	 * Installs this panel's menus through the given manager, after first refreshing the
	 * recent-patron capacity.
	 */
	@Override
	public void setupActions(iiiactionmanager actionMgr) {
		initializeRecentPatron();
		actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");
		m_NewAction = new authorizedaction("NewPatron", "&New Patron", "New",
				"New Patron Record", IconProxy.getProxy("add_record.png")) {
			// Each authorizedaction builds its authorization set on first request and caches it in
			// this field.
			private Set functions;

			@Override
			protected Set getAuthorizedFunctions() {
				if (functions == null) {
					functions = authfunc
							.buildNewRecordAuthorizationsList(RecordType.PATRON);
				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e) {
				keyPatron();
			}
		};
		actionMgr.add(iiiactionmanager.FILE_MENU, m_NewAction, true);

		m_ViewPatronAction = new authorizedaction("ViewPatron", "&Patron",
				"View", "View Patron Record", IconProxy.getProxy("view_record.png")) {
			private Set functions;

			@Override
			protected Set getAuthorizedFunctions() {
				if (functions == null) {
					functions = authfunc
							.buildViewRecordAuthorizationsList(RecordType.PATRON);
				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e) {
				doViewRecord();
			}
		};

		// Disable ViewPatronAction when patron record does not exist
		if (m_BriefPatron.getRecord() == null)
			m_ViewPatronAction.setEnabled(false);

		// The accelerator here is Ctrl+Shift+P; Edit below uses Ctrl+Shift+E and Close uses Alt+Q.
		m_ViewPatronAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(
				KeyEvent.VK_P, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewPatronAction, true);

		// Edit Patron
		m_EditPatronAction = new authorizedaction("EditPatron", "Pat&ron",
				"Edit", "Edit Patron Record", IconProxy.getProxy("edit.png")) {
			private Set functions;

			@Override
			protected Set getAuthorizedFunctions() {
				if (functions == null) {
					functions = authfunc
							.buildEditRecordAuthorizationsList(RecordType.PATRON);
				}
				return functions;
			}

			@Override
			public void doAction(ActionEvent e) {
				doEditRecord();
			}
		};

		m_EditPatronAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(
				KeyEvent.VK_E, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));

		actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditPatronAction, true);
		// Edit starts disabled whatever is loaded. setPatronButtonsEnabled turns it on after a
		// patron loads.
		m_EditPatronAction.setEnabled(false);

		// Back to Patron Browse
		m_BackToBrowseActn = new BackToBrowseAction();
		actionMgr.add(iiiactionmanager.GO_MENU, m_BackToBrowseActn, false);
		// The button is tied to this same BackToBrowseAction instance, so removeActions must
		// detach that instance before nulling the field.
		m_MilProgScanBarcodePanel.getBackToBrowseBtn().addActionListener(
				m_BackToBrowseActn);
		m_MilProgScanBarcodePanel.getBackToBrowseBtn().setAction(
				m_BackToBrowseActn);

		// Close leaves the browse if it is showing; otherwise it unloads the patron.
		m_CloseAction = new iiiaction("CloseRecord", "&Close", "Close", "Close",
				"close_file.png") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// exit browse, don't just unload patron
				if (isBrowseVisible())
					doBrowseQuit();
				else
					setupPanelComponentsForNoPatronLoaded();
			}
		};

		// Disable CloseAction when patron record does not exist
		if (m_BriefPatron.getRecord() == null)
			m_CloseAction.setEnabled(false);
		m_CloseAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(
				KeyEvent.VK_Q, ActionEvent.ALT_MASK));
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

		m_MilProgRegisteredPanel.setupActions(actionMgr);
	}

	@Override
	public void removeActions(iiiactionmanager actionMgr) {
		actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");
		if (m_NewAction != null)
			actionMgr.remove(m_NewAction);
		if (m_ViewPatronAction != null)
			actionMgr.remove(m_ViewPatronAction);
		if (m_EditPatronAction != null)
			actionMgr.remove(m_EditPatronAction);
		if (m_BackToBrowseActn != null)
			actionMgr.remove(m_BackToBrowseActn);
		m_MilProgScanBarcodePanel.getBackToBrowseBtn().removeActionListener(
				m_BackToBrowseActn);
		m_NewAction = null;
		m_ViewPatronAction = null;
		m_EditPatronAction = null;
		m_BackToBrowseActn = null;

		m_MilProgRegisteredPanel.removeActions(actionMgr);
	}

	/**
	 * Requires a loaded patron, because getRecord() is dereferenced directly.
	 */
	public RecordID getCurrentPatron() {
		return m_BriefPatron.getRecord().getRecordID();
	}

	/**
	 * Reloads the current patron record.
	 */
	public void refreshCurrentPatron() {
		// Reloads the loaded patron's data with load(true). This also requires a loaded patron.
		m_BriefPatron.getRecord().load(true);
	}

	/**
	 * Closes the current patron if the close action is enabled.
	 */
	public void doClosePatron() {
		// Goes through Close's own handler, so it quits the browse or unloads the patron just as
		// the menu item would. It does nothing before setupActions has run or while Close is
		// disabled.
		if (m_CloseAction != null && m_CloseAction.isEnabled())
			m_CloseAction.actionPerformed(new ActionEvent(this, 0, "Close"));
	}

	//
	// Recent Patrons ////////////
	//

	class RecentPatronAction extends iiiaction {
		/**
		 * One recent-patron menu item. Its label letter and mnemonic come from the sequence
		 * number; for example, sequence 2 gives the label "c: " followed by the name, with
		 * mnemonic 'c'.
		 */
		private RecordID precid;

		private String patronName;

		private int sequenceNbr;

		public RecentPatronAction(RecordID precid, String patronName,
				int sequenceNbr) {
			super("RecentPatron_" + precid.getRecordNumber(),
					(char) ('a' + sequenceNbr) + ": " + patronName);
			this.precid = precid;
			this.patronName = patronName;
			this.sequenceNbr = sequenceNbr;
			putValue("MnemonicKey", new Integer('a' + sequenceNbr));
		}

		/**
		 * Renumbers the item when older entries are evicted, updating both the label and the
		 * mnemonic.
		 */
		public void setSequenceNbr(int sequenceNbr) {
			putValue("Name", (char) ('a' + sequenceNbr) + ": " + patronName);
			putValue("MnemonicKey", new Integer('a' + sequenceNbr));
			this.sequenceNbr = sequenceNbr;
		}

		public int getSequenceNbr() {
			return this.sequenceNbr;
		}

		public RecordID getRecordID() {
			return this.precid;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Quits a showing browse first so the chosen patron loads onto the registered card.
			if (m_PatronBrowse != null && m_PatronBrowse.isShowing())
				doBrowseQuit();
			m_MilProgScanBarcodePanel.enableEditPatron(true);
			m_MilProgScanBarcodePanel.doScanBarcode("." + precid + "a",
					false /* src is NOT lIstBrowse */, false);
		}
	}

	/**
	 * Syncs with the main panel's recent-patron count whenever it changes. A count of zero drops
	 * the list, and a smaller count evicts the oldest entries from the front. Example: with 5
	 * entries and a new count of 3, index 0 is removed twice, leaving the newest 3. A null list
	 * gets a fresh Vector.
	 */
	private void initializeRecentPatron() {
		int recentPatronCount = ((SierraPanel) getMainPanel())
				.getRecentPatronCount();
		if (recentPatronCount != m_nMaxRecentPatrons) {
			if (recentPatronCount == 0) {
				m_RecentPatrons = null;
			} else {
				// Do not exceed new MaxRecentPatron.
				if (m_RecentPatrons != null) {
					while (m_RecentPatrons.size() > recentPatronCount)
						m_RecentPatrons.remove(0);
				} else {
					m_RecentPatrons = new Vector(m_nMaxRecentPatrons);
				}
			}
			m_nMaxRecentPatrons = recentPatronCount;
		}
	}

	/**
	 * Returns the number of patrons in the recent patrons list.
	 */
	public int getRecentPatronsCount() {
		if (m_RecentPatrons != null)
			return m_RecentPatrons.size();
		return 0;
	}

	/**
	 * Adds a patron to the Recent Patrons submenu unless it is already listed or the list is off.
	 * When the list is full, every item is taken off the menu, the oldest is dropped and the rest
	 * are re-added, renumbered from 0; the new entry then takes the last number. Example with
	 * capacity 3 and [A,B,C]: adding D removes all three, drops A, re-adds B as "a" and C as "b",
	 * and D becomes "c".
	 */
	private void addLastPatron(RecordID precid, String patronName) {
		if (m_RecentPatrons == null)
			return;

		int count = m_RecentPatrons.size();
		for (int i = 0; i < count; i++) {
			RecentPatronAction action = (RecentPatronAction) m_RecentPatrons
					.get(i);
			if ((action != null) && action.getRecordID().equals(precid)) {
				return; // already accounted for in the Vector so bail out
			}
		}
		iiiactionmanager actionMgr = iiiactionmanager
				.getManager(AppContext.getAppContext().getMainPanel());
		if (actionMgr == null)
			return;
		// Re-reads the capacity so the limit can change between additions, which may trim the
		// list.
		initializeRecentPatron(); // Allow MaxRecentPatrons be dynamic.
		if (count >= m_nMaxRecentPatrons) { // Remove the oldest recent item
			// remove all the actions
			int len = m_RecentPatrons.size();
			RecentPatronAction first = null;
			for (int i = 0; i < len; i++) {
				RecentPatronAction action = (RecentPatronAction) m_RecentPatrons
						.get(i);
				if (i == 0)
					first = action;
				actionMgr.removeNoRestore(action);
			}
			m_RecentPatrons.remove(first);

			// add new actions in the correct sequence
			for (int i = 0; i < len - 1; i++) {
				RecentPatronAction action = (RecentPatronAction) m_RecentPatrons
						.get(i);
				action.setSequenceNbr(i);
				actionMgr.add("&Recent Patrons", action);
			}
		}

		RecentPatronAction action = new RecentPatronAction(precid, patronName,
				m_RecentPatrons.size());
		m_RecentPatrons.add(action);
		actionMgr.add("&Recent Patrons", action);
		actionMgr.enableMenu("&Recent Patrons", m_RecentPatrons.size() > 0);
	}

	/**
	 * Clears the recent patron list.
	 */
	public void clearRecentPatronList() {
		// Does nothing while the list is off. Otherwise it empties the list and, if a manager is
		// registered for this panel, clears and disables the submenu.
		if (m_RecentPatrons == null)
			return;

		m_RecentPatrons.removeAllElements();
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		if (actionMgr == null)
			return;
		actionMgr.clearSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");
		actionMgr.enableMenu("&Recent Patrons", false);
	}

	/*
	 * Adds the currently loaded patron to the recent patrons list.
	 */
	public void doAddRecentPatron() {
		// Only a loaded patron is added, with its display name looked up by record ID.
		PatronRecord prec = m_BriefPatron.getRecord();
		if (prec == null)
			return;

		RecordID pRecID = prec.getRecordID();
		String sName = PatronRecord.getName(pRecID);

		addLastPatron(pRecID, sName);
	}

	//
	// END Recent Patrons ////////////
	//

	/** Define ALL the possible events this panel can respond to. */
	@Override
	public void MilProgAction(MilProgEvent e) {
		// UPDATEBRIEFPATRON loads the brief patron as editable and UPDATEBRIEFPATRONVIEWONLY as view-only.
		switch (e.getID()) {
		// The data is the barcode string handed to startPatronOnFly.
		case MilProgEvent.LAUNCHPATRONONFLY:
			// start editrec with barcode set
			startPatronOnFly((String) e.getData());
			break;
		case MilProgEvent.UPDATEPICTURE:
			doUpdatePicture((String) e.getData());
			break;
		case MilProgEvent.UPDATESIGNATURE:
			doUpdateSignature((String) e.getData());
			break;
		// No data is read here; the patron now held by the brief panel is what gets recorded.
		case MilProgEvent.GOODPATRONSCAN:
			doAddRecentPatron();
			break;
		case MilProgEvent.UPDATEBRIEFPATRON: {
			Vector record = (Vector) e.getData();
			setupBriefPatron(record, false);
			break;
		}
		case MilProgEvent.UPDATEBRIEFPATRONVIEWONLY: {
			Vector record = (Vector) e.getData();
			setupBriefPatron(record, true);
			break;
		}
		case MilProgEvent.SCANBARCODEPANELFOCUS:
			m_ScanPanel.requestFocus();
			break;
		case MilProgEvent.BROWSESTART:
			doBrowseStart((String) e.getData());
			break;
		}
	}

	/** Handles events from the record editor. */
	@Override
	public void recordAction(recordevent e) {
		// For SUBMIT, CREATE and REPLACED, an editor not in mode 3 with an unreplaced record only refreshes
		// the brief patron. Otherwise the record is created, and on success it is reloaded by
		// formal name and closed. A nonzero result from createRecord logs and returns with the
		// dialog still open, as do CREATE_COPY and unlisted IDs. Every case that breaks hides and clears
		// the editor and closes the dialog.
		Object ob = e.getSource();
		if (ob instanceof editrec) {
			editrec er = (editrec) e.getSource();
			switch (e.getID()) {
			case recordevent.SUBMIT:
			case recordevent.CREATE:
			case recordevent.REPLACED:
				if (er.getMode() != 3
						&& !er.isRecordReplaced()) {
					final PatronRecord rec = (PatronRecord) er.getRecord();
					// Deferred with invokeLater, so the brief patron is set only after this event
					// handling returns.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							m_BriefPatron.setRecord(rec);
						}
					});
					break;
				}
				er.setRecordReplaced(false);
				WorkRec rec = er.getRecord();
				// createRecord returns 0 on success. The new record is then rescanned by its
				// formal name so that the desk shows it, and afterwards it is closed.
				if (RecordUtils.createRecord(rec, this) == 0) {
					System.out.println("Successfully created new record");
					m_MilProgScanBarcodePanel.enableEditPatron(true);
					m_MilProgScanBarcodePanel.doScanBarcode(rec.getRecordID()
							.getFormalName(), false /*
													 * src is NOT lIstBrowse
													 */, false);
					rec.close();
					break;
				} else {
					iiilog.sysprint("Unable to create patron record");
					return;
				}
			case recordevent.USE:
				// rec is the variable declared in the SUBMIT branch. Switch cases share one scope,
				// so here it is only assigned.
				rec = er.getRecord();
				m_BackToBrowseActn.setEnabled(true);
				m_MilProgScanBarcodePanel.enableEditPatron(true);
				m_MilProgScanBarcodePanel.doScanBarcode(rec.getRecordID()
						.getFormalName(), false /* src is NOT lIstBrowse */,
						false);
				// fall through
			case recordevent.QUIT:
			// Reached by QUIT and WIZARD_CANCEL, and by USE falling through. A record marked
			// replaced is rescanned by its toString() form before the editor closes.
			case recordevent.WIZARD_CANCEL:
				if (er.isRecordReplaced()) {
					er.setRecordReplaced(false);
					rec = er.getRecord();
					m_MilProgScanBarcodePanel.enableEditPatron(true);
					m_MilProgScanBarcodePanel.doScanBarcode(rec.getRecordID()
							.toString(), false /*
												 * src is NOT lIstBrowse
												 */, false);
				}
				break;
			case recordevent.DELETE:
				m_MilProgScanBarcodePanel.doDone();
				break;
			case recordevent.CREATE_COPY:
				return;
			default:
				return;
			}
			er.setVisible(false);
			er.clear();
			closeEditrecDialog();
		}
	}

	/** Action to return from patron editing to patron browsing. */
	public void doBackToPatron() {
		// Saves the loaded patron and switches to the browse card without calling doBrowse again.
		setupPanelComponentsForBrowse();
		// go to the browse results when you return
		m_PatronBrowse.requestFocus();
	}

	/** Action to return from patron editing to patron browsing. */
	class BackToBrowseAction extends iiiaction {
		/**
		 * Holds the last enabled state that was set, since isEnabled is overridden and no longer
		 * reports the inherited state alone.
		 */
		private boolean im_bPatronLoadedFromBrowse = false;

		BackToBrowseAction() {
			super("BackToPatronBrowse", "&Browse", "Browse", "Return to Browsing", "back.png");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			doBackToPatron();
		}

		@Override
		public void setEnabled(boolean b) {
			// The flag follows the enabling asked for; isEnabled still keeps it off while the
			// browse shows.
			im_bPatronLoadedFromBrowse = b;
			super.setEnabled(b);
		}

		@Override
		public boolean isEnabled() {
			// Off while the browse is visible, even when the flag is set. This needs
			// m_PatronBrowse to exist.
			return im_bPatronLoadedFromBrowse && !m_PatronBrowse.isVisible();
		}
	}

}
