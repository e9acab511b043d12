/*
 * Lets an authorized user pick a review file, list its records, choose a delete option and delete
 * every listed record. A second path deletes item records from a list of scanned record numbers.
 * The Go button locks the chosen review file, builds the delete options for the file's record
 * type, and shows the records in a deleterecsboolreview list. Selecting a record in that list
 * feeds the brief record display above it. The Delete button asks for confirmation and then runs
 * the deletion inside a progress dialog, collecting DeletionResult objects into success and
 * failure lists held in fields. Those lists feed a report dialog. Afterwards the review file is
 * emptied or trimmed, unlocked, and the panel is cleared. The lock flag, current review file name,
 * record total and delete-attached choice are fields reset by doClear and unlockReviewFile.
 */
package com.taltalix;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.taltalix.bool.boolfile;
import com.taltalix.bool.deleterecsboolreview;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.md.ConversationTracer;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.millennium_ws_client.MessageOriginSupplier;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.record.delete.ChildRecordDeleter;
import com.taltalix.record.delete.DeletionResult;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordLinkManager;
import com.taltalix.util.RecordBridge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is its own listener for buttons, list selection and range panel events, so one
 * instance holds all the state of one deletion session. Several fields are static and are
 * therefore shared by every instance: the scanned record numbers, the scan flag, and the
 * deleted-items and deleted-volumes collections.
 */
public class deleterecspanel extends iiipanel
				 implements ActionListener, ListSelectionListener, iiieventlistener

{
	/**
	 * Shared string source; every label below that goes through it is looked up once, when the
	 * class loads.
	 */
	public static final milstring m_string = milstring.getInstance();
	/**
	 * Unlike most labels here, this one is passed to the button factory without a lookup through
	 * m_string.
	 */
	private static final String DELETE_ALL = "&Delete Records";
	private static final String RECORDS = m_string.getString("Records");
	private static final String SHOWING = m_string.getString("Displaying");
	private static final String WARNING1 = m_string.getString("The records in this review file");
	private static final String WARNING6 = m_string.getString(" WILL BE DELETED according to the deleterule file and record link setup.");
	private static final String WARNING2 = m_string.getString("DELETED RECORDS CANNOT BE RECOVERED");
	private static final String WARNING7 = m_string.getString("ONCE YOUR SESSION IS CLOSED.");
	private static final String WARNING3 = m_string.getString("Once deleted there will be NO copy ANYWHERE in your system of these records.");
	private static final String WARNING4 = m_string.getString("Are you ABSOLUTELY CERTAIN you want to delete these records?");
	private static final String WARNING5 = m_string.getString("No Review File Selected");
	/**
	 * A single space, added as its own message so the confirmation dialog shows a blank line
	 * between warnings.
	 */
	private static final String LINE_BREAK = m_string.getString(" ");
	private static final String DELETE_OPT = m_string.getString("Please select the delete option for the attached records.");
	private static final String NO_AUTH = m_string.getString("Delete records is not authorized.");
	private static final String INVALID_REVFILE = m_string.getString("Invalid review file.");
	private static final String BAD_REVFILE = m_string.getString("Cannot load review file.");
	private static final String INVALID_RECORD = m_string.getString("Cannot access record");
	private static final String CANNOT_LOCK_REVFILE = m_string.getString("Cannot lock review file");
	private static final String CANNOT_UNLOCK_REVFILE = m_string.getString("Cannot unlock review file");
	private static final String CANNOT_UNLOCK_REVFILE2 =
		m_string.getString("File lock detected, but cannot determine review file name.");
	private static final String RECORD_PROCESS_ERROR = m_string.getString("Process error.");
	private static final String REVFILE_PROCESS_ERROR = m_string.getString("There was an error processing or updating the review file.");
	private static final String PROCESS_SUMMARY = m_string.getString("Process Summary");
	/**
	 * Used as the title of warning boxes and, unlike the messages, is not looked up through
	 * m_string.
	 */
	private static final String WARNING = "Warning";
	private static final String REVFILE_NOT_SELECTED = m_string.getString("Please select a review file.");

	// Messages used to build delete options
	private static final String DELETE_FORMAT_MSG = "Delete the listed %0 record";
	private static final String HOLDINGS_MSG = "and all linked item records";
	private static final String EMPTY_HOLDINGS_MSG = "and all empty holdings";
	private static final String EMPTY_VOLUMES_MSG = "and all empty volumes";
	/**
	 * Appended after DELETE_FORMAT_MSG with a space to build the only option offered for vendor
	 * records.
	 */
	private static final String VENDORS_MSG = "and all associated invoice records";
	/**
	 * In these templates m_string.format replaces %0 with the review file's record type name and
	 * %1 with the parent type name, as done in getDeleteOptions.
	 */
	private static final String CHILD_ONLY = "Delete the listed %0 rec&ord ONLY";
	private static final String PARENT_ONLY = "Delete the listed %0 rec&ord ONLY (if no other records attached)";
	private static final String AND_ATTACHED_PARENT = "Delete the listed %0 record A&ND attached %1 record (if no other records attached)";
	private static final String AND_ATTACHED_CHILD = "Delete the listed %0 record A&ND all attached records";
	private static final String HOLDINGS_ONLY = "Delete the listed %0 rec&ord and all linked item records";
	private static final String HOLDINGS_AND_ATTACHED_PARENT = "Delete the listed %0 record and all linked item records A&ND attached %1 record (if no other records attached)";
	private static final String ITEM_HOLDINGS_AND_ATTACHED_PARENT = "Delete the listed %0 record and all empty holdings A&ND attached %1 record (if no other records attached)";
	private static final String ITEM_VOLUMES_AND_ATTACHED_PARENT = "Delete the listed %0 record and all empty volumes A&ND attached %1 record (if no other records attached)";

	/**
	 * Brief display of the record currently selected in the review list, or empty when nothing is
	 * selected.
	 */
	private BriefDisplay m_RecInfo;
	/**
	 * Supplies the review file chooser, the Go button, the record type filter and the review
	 * file's type and total.
	 */
	private milrangepanel m_Milrangepanel;
	/**
	 * Holds either a single JLabel or a panel of two radio buttons, built by setupDeleteOptions;
	 * it stays hidden until a file is shown.
	 */
	private JPanel m_DeleteBar;
	/**
	 * Record types the current user may delete. setAuthorization fills it from DELETABLE_TYPES and
	 * hands it to the range panel.
	 */
	private Vector m_vRecTypes;
	private JRadioButton m_RecOnly;
	private JRadioButton m_RecAndAttached;
	/**
	 * Never placed on screen. Because it joins the button group, selecting it in doClear clears
	 * both visible radio buttons.
	 */
	private JRadioButton m_NoneSelected;
	private ButtonGroup m_ButtonGrp;
	/**
	 * Number of records in the review file, taken from the range panel. It is the progress
	 * maximum, and comparing it with the delete count decides whether the file is emptied or
	 * trimmed.
	 */
	private int m_nRecordTotal = 0;
	private JButton m_DeleteButton;
	/**
	 * -1 means no option chosen, 0 means delete the listed record only, 1 means delete it with
	 * attached records. The Delete button refuses to run while the value is -1.
	 */
	private int m_nDeleteAttached = -1;
	/**
	 * The range string without its first character. getRevFileIndex parses the number that follows
	 * its first three characters.
	 */
	private String m_sCurrentRevFile = null;
	private String m_sCurrentRevFileFullName = null;
	/**
	 * Set by a successful lockFile in actionPerformed and cleared only by a successful
	 * unlockReviewFile.
	 */
	private boolean m_bFileLocked = false;
	private RecordType m_RevFileRecType = null;
	private String m_sRecTypeName = null;
	/**
	 * Set when the review file listing fails and cleared once a matching boolfile is shown.
	 */
	private boolean m_bError = false;
	/**
	 * Filled by the deletion tasks and read by processDelete or processScanDelete. Both lists are
	 * null outside a run.
	 */
	private List<DeletionResult> m_successes;
	private List<DeletionResult> m_failures;
	/**
	 * Report dialog, held only while makeReport is showing it.
	 */
	private iiidialog m_dialog;

	private JPanel m_RevPanelHolder;
	/**
	 * Starts with a null boolfile as a placeholder and is replaced for each loaded review file. A
	 * non-null getBoolFile() is how the code tells that a real list is on screen.
	 */
	private deleterecsboolreview m_recsPanel;

	/**
	 * Set to true once getDeleteOptions sees the ITEM type and not reset anywhere in this class.
	 * It changes how getSuccessRecordCounts reports volumes.
	 */
	private boolean m_itemDeletion = false;
	/**
	 * Static set filled only through addDeletedItem and exposed through getDeletedItems.
	 */
	private static Set<RecordID> m_deletedItems = Sets.newHashSet();
    /**
     * Static map used as a set, keyed by volume ID with the same ID as value. deleteRevFileRec and
     * setDeletedVolumes fill it, and getSuccessRecordCounts checks it for item deletions.
     */
    private static Map m_deletedVolumes = new HashMap();
    private NamedAction m_CloseActn = null;
    private NamedAction m_ScanDeleteActn = null;
    private ScanDeleteItems m_ScanDelete;
    /**
     * Static list of scanned entries, each a leading character followed by a record number. The
     * scan action replaces it with a new empty vector, and setScanDeleteRecnum appends to it.
     */
    private static Vector m_vScanDeleteRecnum;
    /**
     * Static flag set through setProcessScanDelete; processScanDelete deletes nothing unless it is
     * true.
     */
    private static boolean m_bProcessScanDelete = false;

	/**
	 * Candidate types for the range panel. setAuthorization keeps only those that
	 * pwrec.canDeleteRectype allows for the current user.
	 */
	private static RecordType DELETABLE_TYPES[] = {
				    RecordType.BIB,
					    RecordType.PROGRAM,
					    RecordType.ERM,
					    RecordType.ORDER,
					    RecordType.CHECKIN,
					    RecordType.ITEM,
					    RecordType.LICENSE,
						RecordType.SECTION,
					    RecordType.AUTHORITY,
						RecordType.PATRON,
						RecordType.COURSE,
						RecordType.CONTACT};

	/**
	 * Creates the components and wires listeners but does not lay anything out; pack does that.
	 * The brief display starts empty. The placeholder list panel has a null boolfile, so the
	 * getBoolFile checks elsewhere work before any file is loaded.
	 */
	public deleterecspanel()
	{
		m_RecInfo = BriefDisplay.createBriefDisplay(BriefDisplay.ILS);
		m_RecInfo.startPanel();
		m_RecInfo.setRecord((WorkRec.Parent)null, (WorkRec.Child)null, true);
		m_Milrangepanel = new milrangepanel(milrangepanel.Filter.DELETE_RECS);
		m_Milrangepanel.setFilter(milrangepanel.Filter.DELETE_RECS);
		m_Milrangepanel.m_ReviewPanel.m_GoButton.addActionListener(this);
		m_Milrangepanel.addiiieventlistener(this);
		m_DeleteBar = new JPanel(new GridLayout(2,1));
		m_NoneSelected = computil.getJRadioButton("");
		m_ButtonGrp = new ButtonGroup();
		m_DeleteButton = computil.getJButton(DELETE_ALL);
		m_DeleteButton.addActionListener(this);
		m_vRecTypes = new Vector();
		m_RevPanelHolder = new JPanel(new BorderLayout());
		m_recsPanel = new deleterecsboolreview(null);
	}

	/**
	 * Layout is deferred to pack.
	 */
	public void startPanel()
	{
		pack();
	}

	/**
	 * Stacks the components in grid column 1, each RELATIVE row placed below the previous one:
	 * brief display, range panel, delete bar, Delete button, then the list holder. The list holder
	 * takes all remaining space with weights 1,1 and BOTH fill.
	 */
	public void pack()
	{
		computil.applyComponentOrientation(this);
		setLayout(new GridBagLayout());
		m_Milrangepanel.startPanel();
		m_Milrangepanel.setBorder(BorderFactory.createEmptyBorder());
		m_Milrangepanel.updateRecordTypes(m_vRecTypes);
		m_Milrangepanel.m_ReviewPanel.m_GoButton.setEnabled(true);
		// Hidden until setupDeleteOptions has built the options for a loaded file.
		m_DeleteBar.setVisible(false);
		this.add(m_RecInfo, new iiigbc(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
		this.add(m_Milrangepanel, new iiigbc(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
		this.add(m_DeleteBar, new iiigbc(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
		this.add(m_DeleteButton, new iiigbc(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
		this.add(m_RevPanelHolder, new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
	}

	/**
	*	Handles Go button, Delete button and radio buttons
	*/
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the event source. The branches are ordered so that a Go click with no
		// review file selected is caught before the branch that loads a file.
		Object source = e.getSource();
		if (source == m_RecOnly)
		{
			// Only a selection event enables Delete and records the choice; deselection events are
			// ignored.
			if (m_RecOnly.isSelected())
			{
				m_DeleteButton.setEnabled(true);
				m_nDeleteAttached = 0;
			}
		}
		else if (source == m_RecAndAttached)
		{
			if (m_RecAndAttached.isSelected())
			{
				m_DeleteButton.setEnabled(true);
				m_nDeleteAttached = 1;
			}
		}
		else if (source == m_Milrangepanel.m_ReviewPanel.m_GoButton && m_Milrangepanel.m_ReviewPanel.m_RvFileName.getSelectedIndex()<0)
		{
			milmsgbox.doWarning(this, WARNING5, REVFILE_NOT_SELECTED);
		}
		else if (source == m_Milrangepanel.m_ReviewPanel.m_GoButton)
		{
			// A new lock is taken only when there is no current file, the lock is not held, or the
			// chosen name differs exactly from the current one. Pressing Go again on the same
			// locked file keeps the lock and only reloads the list. The range string loses its
			// first character, so a five-character string leaves four.
			if (m_sCurrentRevFile == null ||
			    m_bFileLocked == false ||
			    m_sCurrentRevFile.compareTo(m_Milrangepanel.m_ReviewPanel.getRangeStr().substring(1)) != 0) // skip the leading character
			{
				m_sCurrentRevFile = m_Milrangepanel.m_ReviewPanel.getRangeStr().substring(1);   // skip the leading character
				m_sCurrentRevFileFullName = m_Milrangepanel.getReviewFileName();
				m_bFileLocked = milstdprotocol.lockFile(m_sCurrentRevFile, true);
			}
			// When locking fails, nothing is loaded and the previous list stays as it was.
			if (!m_bFileLocked)
				milmsgbox.doWarning(this, WARNING, CANNOT_LOCK_REVFILE + " " + m_sCurrentRevFile + ": " + m_sCurrentRevFileFullName);
			else
			{
				// Put up the records of the revfile
				showDeleteDetails();
			}
		}
		else if (source == m_DeleteButton)
		{
			// The Delete path runs three checks in order: authorization, then a chosen option,
			// then a yes/no confirmation naming the review file.
			if (!isAuthorized())
				milmsgbox.doWarning(this, WARNING, NO_AUTH);
			else if (m_nDeleteAttached == -1)  // none selected
			{
				milmsgbox.doWarning(this, WARNING, DELETE_OPT);
			}
			else
			{
				milmsgbox confirmDelete = new milmsgbox(milmsgbox.YESORNO_DIALOG);
				confirmDelete.addMessage(WARNING1);
				confirmDelete.addMessage(m_Milrangepanel.getReviewFileName());
				confirmDelete.addMessage(WARNING6);
				confirmDelete.addMessage(LINE_BREAK);
				confirmDelete.addMessage(WARNING2);
				confirmDelete.addMessage(WARNING7);
				confirmDelete.addMessage(LINE_BREAK);
				confirmDelete.addMessage(WARNING4);
				// showDialog returns an Integer, which is compared with JOptionPane.OK_OPTION.
				int result = ((Integer)confirmDelete.showDialog(this)).intValue();
				if (result == JOptionPane.OK_OPTION)
				{
					// Remove link, and actions (because items panel will be removed)
					m_recsPanel.removeActions(iiiactionmanager.getManager(this));
					// Close Items panel (refresh browse list, unlock resource, set init data = null)
					m_recsPanel.removeListSelectionListener(this);
					m_recsPanel.exit();

					m_RevPanelHolder.repaint();


					// processDelete returns false only when the task created neither result list,
					// for example when the guards in getDeleteRecordSet fail.
					if (!processDelete())
						milmsgbox.doWarning(this, WARNING, REVFILE_PROCESS_ERROR);
				}
			}
		}
	}

	//Listen for events from the range panel
	public void processiiievent(iiievent e)
	{
		// Reacts only to event id 1 from the range panel. If a file is locked and the newly chosen
		// name differs, ignoring case, it unlocks and clears the list while leaving the range
		// panel's own state alone.
		if (e.getSource() == m_Milrangepanel && e.getId() == 1)
		{
			if (m_bFileLocked)
			{
				if (m_sCurrentRevFile != null)
				{
					String sNewRevFile = m_Milrangepanel.m_ReviewPanel.getRangeStr();
					sNewRevFile = m_Milrangepanel.m_ReviewPanel.getRangeStr().substring(1);   // skip the leading character
					if (m_sCurrentRevFile.compareToIgnoreCase(sNewRevFile) != 0)
					{
						unlockReviewFile();
						doClear(false);  // leave milrangepanel intact
					}
				}
				else
					milmsgbox.doWarning(this, WARNING, CANNOT_UNLOCK_REVFILE2);
			}
		}
	}

	/**
	*	Handles record selection from displayed list in browse list panel.
	*	Retrieve the selected record and display it in the m_RecInfo panel
	*/
	public void valueChanged(ListSelectionEvent e)
	{
		// Acts only on the final event of a selection change, so a drag across rows opens just one
		// record.
		if (e.getValueIsAdjusting() == false)
		{
			WorkRec wrec = null;
			RecordID recID = m_recsPanel.getSelectedRecord();

			if (recID != null)
			{
				// Closes the record shown before, so only one read record stays open at a time.
				clearBriefRecord();

				wrec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
				if (wrec != null)
				{
					// Preserve record size from one display
					// record to the next
					displayrec display = m_RecInfo.getDisplayRec();
					m_RecInfo.setRecord(wrec);
					Dimension d = display.getSize();
					m_RecInfo.getDisplayRec().setMinimumSize(new Dimension((int)d.getWidth(), 100));
				}
				else
				{
					// Clear the panel, to make sure a
					// record number is not accidentally displayed
					m_RecInfo.setRecord((WorkRec.Parent)null,
						            (WorkRec.Child)null, true);
				}
			}
		}
	}

	private void clearBriefRecord()
	{
		// A record number of 0 is treated as no real record, so only records with a nonzero number
		// are closed.
		displayrec dRec = m_RecInfo.getDisplayRec();
		if (dRec != null)
		{
			WorkRec oldRec = dRec.getRecord();
			if (oldRec != null)
			{
				if (oldRec.getRecordNumber() != 0)
				{
					oldRec.close();
				}
			}
		}
	}

	// create options as soon as we select 'go' from range panel, since we call
	// this before listing the contents of one of the review files
	// Get elements from milrangepanel
	private void setupDeleteOptions()
	{
		// Rebuilds the delete bar each time a file is loaded, from the strings returned by
		// getDeleteOptions.
		JComponent deleteOpt = null;
		boolean bDeleteEnabled = false;
		// Listeners are detached and a fresh ButtonGroup is made only when the old content was the
		// radio-button panel. The single-option case holds a JLabel and may never have created the
		// radio buttons.
		if (m_DeleteBar.getComponentCount()>0)
		{
			Object o = m_DeleteBar.getComponent(0);
			if (o instanceof JPanel)
			{
				m_RecOnly.removeActionListener(this);
				m_RecAndAttached.removeActionListener(this);
				m_ButtonGrp = new ButtonGroup();
			}
			m_DeleteBar.removeAll();
		}
		// One option becomes a label: Delete is enabled at once and the choice is 0. Two options
		// become radio buttons: Delete stays disabled and the choice is -1 until one is picked. An
		// empty vector only prints an error and leaves Delete disabled.
		Vector vOptions = getDeleteOptions(m_RevFileRecType);
		if (vOptions != null && vOptions.size() > 0)
		{
			if (vOptions.size() == 1)
			{
				deleteOpt = new JLabel((String)vOptions.get(0));
				computil.applyComponentOrientation(deleteOpt);

				bDeleteEnabled = true;

				m_nDeleteAttached = 0;
			}
			else
			{
				deleteOpt = new JPanel(new GridLayout(2,1));
				computil.applyComponentOrientation(deleteOpt);
				m_RecOnly = computil.getJRadioButton((String)vOptions.get(0));
				m_RecOnly.addActionListener(this);
				m_RecAndAttached = computil.getJRadioButton((String)vOptions.get(1));
				m_RecAndAttached.addActionListener(this);

				computil.applyComponentOrientation(m_RecOnly);
				computil.applyComponentOrientation(m_RecAndAttached);
				deleteOpt.add(m_RecOnly);
				deleteOpt.add(m_RecAndAttached);

				// Make radio buttons mutually exclusive
				m_ButtonGrp.add(m_NoneSelected);
				m_ButtonGrp.add(m_RecOnly);
				m_ButtonGrp.add(m_RecAndAttached);

				m_nDeleteAttached = -1;
			}
			m_DeleteBar.add(deleteOpt);
			m_DeleteBar.setVisible(true);
		}
		else
		{
			System.err.println("Could not determine delete options.");
		}
		m_DeleteButton.setEnabled(bDeleteEnabled);
	}

	/**
	* Load the selected review file and display its records.
	*/
	private void showDeleteDetails()
	{
		// Reads the type, name and total from the range panel, builds the options, then lists the
		// file by index. The parsed boolfile is used only when its own index equals the locked
		// file's index.
		m_RevFileRecType = m_Milrangepanel.getReviewRecordType();  // Might be invalid
		if (m_RevFileRecType != null)
		{
			m_sRecTypeName = m_RevFileRecType.getTitleDisplay();
			if (m_sRecTypeName != null)
			{
				m_nRecordTotal = m_Milrangepanel.m_ReviewPanel.getReviewTotal();

				setupDeleteOptions();
				String sData = milstdprotocol.listSingleReviewFile(getRevFileIndex());
				if (sData == null)
				{
					// A missing listing marks an error and warns, and the old list stays in the
					// holder.
					m_bError = true;
					milmsgbox.doWarning(this, WARNING, BAD_REVFILE);
				}
				else
				{
					boolfile boolFile = new boolfile(sData);
					if (boolFile != null && boolFile.getIndex() == getRevFileIndex())
					{
						iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
						m_RevPanelHolder.getPreferredSize();
						// A previously loaded list is detached and exited before it is replaced.
						if (m_recsPanel.getBoolFile() != null)
						{
							// Remove actions (because items panel will be removed)
							m_recsPanel.removeActions(actionMgr);
							// Close Items panel (refresh browse list, unlock resource, set init data = null)
							m_recsPanel.removeListSelectionListener(this);
							m_recsPanel.exit();
						}
						// Create new one rather than reassigning data
						m_recsPanel = new deleterecsboolreview(boolFile);
						actionMgr.remove(m_CloseActn);
						m_recsPanel.setupActions(actionMgr);
						actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);
						m_CloseActn.setEnabled(true);

						m_recsPanel.addListSelectionListener(this);
						m_recsPanel.startPanel();
						m_RevPanelHolder.removeAll();
						m_RevPanelHolder.add(m_recsPanel, BorderLayout.CENTER);
						m_bError = false;
					}
					if (m_bError)
						milmsgbox.doWarning(this, WARNING, BAD_REVFILE);
				}
			}
		}
	}

	/**
	* Build an vector of differing messages depending on the record type
	* and whether or not there other records attached to that record.
	*/
	private Vector getDeleteOptions(RecordType recType)
	{
		// Returns two messages for types that have a record-only or with-attached choice, one
		// message for types with a single action, and an empty vector for any other type. Message
		// 0 corresponds to choice 0 and message 1 to choice 1. For ORDER, for example, the first
		// option names the order type and the second names the order type and the bib type.
		Vector vMsgs = new Vector();
		// For these parent types, option 0 deletes only when nothing is attached, since
		// deleteRevFileRec refuses a parent that has links. Option 1 also deletes every attached
		// record.
		if (recType == RecordType.BIB || recType == RecordType.ERM || recType == RecordType.PROGRAM)
		{
			// Only set up two messages, the difference depending on whether or not the
			// bib has attached records.
			vMsgs.add(m_string.format(PARENT_ONLY, recType.getDisplay()));
			vMsgs.add(m_string.format(AND_ATTACHED_CHILD, recType.getDisplay()));
		}
		else if (recType == RecordType.ORDER)
		{
			vMsgs.add(m_string.format(CHILD_ONLY, recType.getDisplay()));
			vMsgs.add(m_string.format(AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.BIB.getDisplay()));
		}
		else if (recType == RecordType.ITEM)
		{
            // Marks this instance as deleting items, then picks the second option's wording. The
            // mono holdings flag is checked first, the volume records flag second, and otherwise
            // plain attached-parent wording is used.
            m_itemDeletion = true;

			if (EOFactory.getEOBoolean("has_mono_holdings", false))
			{
				vMsgs.add(m_string.format(CHILD_ONLY, recType.getDisplay()));
				vMsgs.add(m_string.format(ITEM_HOLDINGS_AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.BIB.getDisplay()));
			}
			else if (EOFactory.getEOBoolean("has_volume_records", false))
			{
				vMsgs.add(m_string.format(CHILD_ONLY, recType.getDisplay()));
				vMsgs.add(m_string.format(ITEM_VOLUMES_AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.BIB.getDisplay()));
			}
			else
			{
				vMsgs.add(m_string.format(CHILD_ONLY, recType.getDisplay()));
				vMsgs.add(m_string.format(AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.BIB.getDisplay()));
			}
		}
		else if (recType == RecordType.CHECKIN)
		{
			// Checkin wording depends on the mono holdings flag alone; both branches offer two
			// options.
			if (EOFactory.getEOBoolean("has_mono_holdings", false))
			{
				vMsgs.add(m_string.format(HOLDINGS_ONLY, recType.getDisplay()));
				vMsgs.add(m_string.format(HOLDINGS_AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.BIB.getDisplay()));
			}
			else
			{
				vMsgs.add(m_string.format(CHILD_ONLY, recType.getDisplay()));
				vMsgs.add(m_string.format(AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.BIB.getDisplay()));
			}
		}
		else if (recType == RecordType.COURSE || recType == RecordType.PATRON ||
			 recType == RecordType.AUTHORITY || recType == RecordType.CONTACT)
		{
			vMsgs.add(m_string.format(DELETE_FORMAT_MSG, recType.getDisplay()));
		}
		else if (recType == RecordType.VENDOR)
		{
			// Vendors get one option whose text adds the invoice-records clause.
			vMsgs.add(m_string.format(DELETE_FORMAT_MSG + " " + VENDORS_MSG, recType.getDisplay()));
		}
		else if (recType == RecordType.LICENSE)
		{
			vMsgs.add(m_string.format(CHILD_ONLY, recType.getDisplay()));
			vMsgs.add(m_string.format(AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.ERM.getDisplay()));
		}
		else if (recType == RecordType.SECTION)
		{
			vMsgs.add(m_string.format(CHILD_ONLY, recType.getDisplay()));
			vMsgs.add(m_string.format(AND_ATTACHED_PARENT, recType.getDisplay(), RecordType.PROGRAM.getDisplay()));
		}
		return vMsgs;
	}

    /**
     * Focus goes to the review file chooser rather than to the panel itself.
     */
    public void requestFocus()
    {
        m_Milrangepanel.m_ReviewPanel.m_RvFileName.requestFocus();
    }

    /**
     * All file state is reset only if the unlock succeeds. On failure it warns and keeps the name
     * and the lock flag, so a later call can try again.
     */
    private void unlockReviewFile()
    {
		if (milstdprotocol.unlockFile(m_sCurrentRevFile))
		{
			m_bFileLocked = false;
			m_sCurrentRevFile = null;
			m_sCurrentRevFileFullName = null;
			m_nRecordTotal = 0;
			m_RevFileRecType = null;
			m_sRecTypeName = null;
		}
		else
			milmsgbox.doWarning(this, WARNING, CANNOT_UNLOCK_REVFILE + " " + m_sCurrentRevFile + ": " + m_sCurrentRevFileFullName);
    }

	/**
	 * Determine whether a parent (or main, record without an owner) record
	 * can be deleted by the current user
	 *
	 * @param rec The parent record to delete.
	 * @return    True if the current user's permissions allow the parent
	 *            record to be deleted
	 */
	private boolean userCanDeleteParent(Record rec)
	{
		// Only a BibRecord can count as catalogued; every other record is passed as not
		// catalogued. The inverted flag, true and this panel go to pwrec.checkDeleteRectype.
		boolean catalogued = (rec instanceof BibRecord && ((BibRecord) rec).isCatalogued());
		boolean canDelete = pwrec.checkDeleteRectype(rec.getRecordType(), !catalogued, true, this);
		return canDelete;
	}

	public deleterecsboolreview getRecsPanel()
	{
		return m_recsPanel;
	}

	public JButton getDeleteButton()
	{
		return m_DeleteButton;
	}

	public milrangepanel getMilrangepanel()
	{
		return m_Milrangepanel;
	}

	public NamedAction getCloseActn()
	{
		return m_CloseActn;
	}

   /**
    * Sets choice 0, starts a new empty scan list, and opens ScanDeleteItems. processScanDelete
    * then runs as soon as startPanel returns, reading whatever the static setters have stored in
    * m_vScanDeleteRecnum and m_bProcessScanDelete by then.
    */
   iiiaction createDeleteAction() { 
      return new iiiaction("DeleteRecord", "&Scan/Delete Items", "Scan/Delete Items", "Delete items using scanned barcodes", "delete.png")
      {
         public void actionPerformed(ActionEvent e)
         {
        	 m_nDeleteAttached = 0;
        	 m_vScanDeleteRecnum = new Vector();
             m_ScanDelete = new ScanDeleteItems();
             m_ScanDelete.startPanel();               
		     processScanDelete();
         }
      };
   }
   /**
    * Close does a full clear, which also unlocks the current review file.
    */
   iiiaction createCloseAction() { 
      return new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png")
      {
        public void actionPerformed(ActionEvent e)
        {
          doClear(true);
        }
      };
   }

	/**
	* Add this panel's actions to the File menu
	*/
	public void setupActions(iiiactionmanager actionMgr)
	{
                // The list's actions are added only when a real review file is loaded. The scan
                // action depends on authorization 54, while Delete and Close start disabled until
                // a file is shown.
                if (getRecsPanel().getBoolFile() != null)
                    getRecsPanel().setupActions(actionMgr);
                m_ScanDeleteActn = createDeleteAction();
				actionMgr.add(iiiactionmanager.FILE_MENU, m_ScanDeleteActn, true);
				if (user.getCurrentUser().hasAuthorization(54))
				  m_ScanDeleteActn.setEnabled(true);
				else
				  m_ScanDeleteActn.setEnabled(false);
                m_CloseActn = createCloseAction();
				actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);
		getDeleteButton().setEnabled(false);
		getMilrangepanel().updateRecordTypes(m_vRecTypes);
		getCloseActn().setEnabled(false);
	}

	/**
	* Remove specific  actions
	*/
	public void removeActions(iiiactionmanager actionMgr)
	{
        // Removes the list, Close and Scan actions, then does a full clear that unlocks any held
        // review file.
        if (m_recsPanel.getBoolFile() != null)
            m_recsPanel.removeActions(actionMgr);
                actionMgr.remove(m_CloseActn);
                m_CloseActn = null;
                actionMgr.remove(m_ScanDeleteActn);
                m_ScanDeleteActn = null;
        doClear(true);
	}

	/**
	* Perform any functions necessary before leaving the panel.
	* Returns false if there was a problem leaving the panel.
	*/
	public boolean quit()
	{
		// Nothing is checked; leaving is always allowed.
		return true;
	}

	/**
	* Perform any functions necessary before switching to another
	* panel.
	*/
	public boolean exit()
	{
		return true;
	}

   public void setAuthorization()
   {
      // Clears the panel, rebuilds the deletable types for the current user, selects the first
      // review file if there is one, and enables or disables every component by authorization 25.
      // The scan action needs both 25 and 54.
      boolean bAuth = user.getCurrentUser().hasAuthorization(25);
      doClear(true);
      m_vRecTypes.clear();
      for (int i = 0; i < DELETABLE_TYPES.length; i++)
	   {
          if (pwrec.canDeleteRectype(DELETABLE_TYPES[i])) {
             m_vRecTypes.add(DELETABLE_TYPES[i]);
          }
      }
      
      m_Milrangepanel.updateRecordTypes(m_vRecTypes);
      if (m_Milrangepanel.m_ReviewPanel.m_RvFileName.getItemCount()>0)
	      m_Milrangepanel.m_ReviewPanel.m_RvFileName.setSelectedIndex(0);

      // Recursion reaches every nested component, since each Swing component is itself a
      // Container.
      enableAll(this, bAuth);
      
      if(m_ScanDeleteActn != null){
          m_ScanDeleteActn.setEnabled(bAuth && user.getCurrentUser().hasAuthorization(54));
      }
   }

	private boolean isAuthorized()
	{
		// The same authorization 25 is checked again when Delete is clicked, not only when the
		// panel was set up.
		if (user.getCurrentUser().hasAuthorization(25))
			return true;
		else
			return false;
	}

	/**
	 * With false, the range panel and the file lock are left alone; processiiievent uses this
	 * after it has already unlocked. With true, the file is unlocked if named and the range
	 * panel's types are refreshed.
	 */
	private void doClear(boolean bUpdateMilRangePanel)
	{
		if (m_recsPanel.getBoolFile() != null)
		{
			// Remove actions (because items panel will be removed)
			m_recsPanel.removeActions(iiiactionmanager.getManager(this));
			// Close Items panel (refresh browse list, unlock resource, set init data = null)
			m_recsPanel.removeListSelectionListener(this);
			m_recsPanel.exit();
		}

		clearBriefRecord();
		m_RecInfo.setRecord((WorkRec.Parent)null, (WorkRec.Child)null, true);
		m_nRecordTotal = 0;
		m_RevFileRecType = null;
		m_sRecTypeName = null;
		// Selecting the hidden button clears both visible radio buttons, matching the -1 choice
		// set next.
		m_NoneSelected.setSelected(true);
		m_nDeleteAttached = -1;
		m_DeleteButton.setEnabled(false);
		m_DeleteBar.setVisible(false);
		m_successes = null;
		m_failures = null;
		m_RevPanelHolder.removeAll();
		if (bUpdateMilRangePanel)
		{
			if (m_sCurrentRevFile != null)
				unlockReviewFile();
			m_Milrangepanel.updateRecordTypes(m_vRecTypes);
		}
		if (m_CloseActn != null)
			m_CloseActn.setEnabled(false);
	}

	/**   Displays pass/fail report in a modal dialog         */
	private void makeReport(Vector vErrors, Vector vSuccesses, int nMainRecsDeleted, int nAttachedRecsDeleted)
	{
		// The dialog is modal, so setVisible(true) returns only after the window is hidden.
		// Closing the window hides it through the listener, because the default close operation
		// does nothing. The report actions are then removed and the dialog is disposed.
		deleterecsreportpanel reportPanel = new deleterecsreportpanel(vErrors, vSuccesses, nMainRecsDeleted, nAttachedRecsDeleted);

		m_dialog = new iiidialog(getTopLevelFrame(), PROCESS_SUMMARY, true);
		reportPanel.setupActions(iiiactionmanager.getManager(m_dialog));
		reportPanel.startPanel();
		m_dialog.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt)
		{
			m_dialog.setVisible(false);
		} });
		m_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_dialog.setWorkPanel(reportPanel);
		m_dialog.setResizable (false);
		m_dialog.getSize();
		m_dialog.pack();
		reportPanel.setParentDialog(m_dialog);
		m_dialog.setVisible(true);
		reportPanel.removeActions(iiiactionmanager.getManager(m_dialog));
		m_dialog.dispose();
		m_dialog = null;
		reportPanel = null;
	}

    	/**
    	* Keep track of counts - Records deleted including attached recs and updated review file records
    	*/
    	private Vector getSuccessRecordCounts(List<DeletionResult> successes)
    	{
    		// Returns a four-element Vector: [0] the report table rows, [1] the RecordKeys of the
    		// main records, [2] the main record count, [3] the attached count. A row holds the
    		// main name, or an empty cell, followed by one attached name. A main record M with
    		// attached A and B gives rows [M, A] and ["", B] and adds 2 to the attached count.
    		int nMainRecs = 0;
    		int nAttachedRecs = 0;
    		Vector vData = new Vector(4);
    		Vector<Vector<String>> vTableData = new Vector<Vector<String>>();
    		Collection<RecordKey> deletedReviewRecords = new Vector<RecordKey>();
    		for (DeletionResult success :successes)
    		{
    			RecordID recID = success.recordId();
    			deletedReviewRecords.add(new RecordKey(recID.toString()));
    			nMainRecs++;
    			Vector <String> vLine = new Vector<String>(2);
    			vLine.add(recID.getSimpleName());
    			RecordID attachedRecs[] = success.attachedIds();
    			RecordID monoholdingRecs[] = success.monoHoldingIds();
    			RecordID volumeId = success.volumeId();
    			// A main record with nothing attached, no holdings and no volume still gets a row,
    			// with an empty second cell.
    			if ((attachedRecs == null || attachedRecs.length == 0) &&
    			    (monoholdingRecs == null || monoholdingRecs.length == 0) &&
    			    volumeId == null)
    			{
    				vLine.add("");
    				vTableData.add(vLine);
    			}
    			if (attachedRecs != null)
    			{
    				nAttachedRecs += attachedRecs.length;
    				for (int j=0; j<attachedRecs.length; j++)
    				{
    					// Once the first attached name has shared the main record's row, vLine is
    					// null, so each later name starts a new row with an empty first cell.
    					if (vLine == null)
    					{
    						vLine = new Vector<String>(2);
    						vLine.add("");
    					}
    					vLine.add(attachedRecs[j].getSimpleName());
    					vTableData.add(vLine);
    					vLine = null;
    				}
    			}
    			if (monoholdingRecs != null)
    			{
    				nAttachedRecs += monoholdingRecs.length;
    				for (int j=0; j<monoholdingRecs.length; j++)
    				{
    					if (vLine == null)
    					{
    						vLine = new Vector<String>(2);
    						vLine.add("");
    					}
    					vLine.add(monoholdingRecs[j].getSimpleName());
    					vTableData.add(vLine);
    					vLine = null;
    				}
    			}
    			// For item deletions, a volume is listed and counted only if this session recorded
    			// it in m_deletedVolumes. Otherwise any pending main row is added with just its
    			// one cell.
    			if (volumeId != null && m_itemDeletion)
                {                
                    if (m_deletedVolumes.containsKey(volumeId))
                    {
                        if (vLine == null)
                        {
                            vLine = new Vector<String>(2);
                            vLine.add("");
                        }
                        vLine.add(volumeId.getSimpleName());
                        vTableData.add(vLine);
                        vLine = null;
                        ++nAttachedRecs;
                    }
                    else {
                        if (vLine != null)
                            vTableData.add(vLine);
                        vLine = null;
                    }
                }
                // For other deletions, every reported volume is counted and listed.
                if (volumeId != null && !m_itemDeletion) {
                    ++nAttachedRecs;
                    if (vLine == null)
                    {
                        vLine = new Vector<String>(2);
                        vLine.add("");
                    }
                    vLine.add(volumeId.getSimpleName());
                    vTableData.add(vLine);
                    vLine = null;
                }
    		}
    		vData.add(vTableData);
    		vData.add(deletedReviewRecords);
    		vData.add(new Integer(nMainRecs));
    		vData.add(new Integer(nAttachedRecs));
    		return vData;
    	}

    	/**
    	* Returns review file as int
    	*/
    	private int getRevFileIndex()
    	{
    		// Drops the first three characters and parses the rest. A non-numeric remainder gives
    		// 0, which getDeleteRecordSet treats as no usable file.
    		String sRevIndex = m_sCurrentRevFile.substring(3); // skip the 3-character prefix
    		int nRevIndex = 0;
    		try { nRevIndex = Integer.parseInt(sRevIndex); }
    		catch (NumberFormatException x) {  }
    		return (nRevIndex);
    	}

	/**
	*  Put records in processing state and attempt to delete them from the system
	*/
	private boolean processDelete()
	{
		// Reads m_successes and m_failures as soon as getDeleteRecordSet returns, then nulls them
		// before the report, so each run starts from empty lists.
		boolean bSuccess = false;
		getDeleteRecordSet();  // will update processing state for each record
		if (m_successes != null || m_failures != null)
		{
			Vector vSuccessData = getSuccessRecordCounts(m_successes);
			Collection<RecordKey> deletedReviewRecords = (Collection<RecordKey>)vSuccessData.get(1);
			Vector vErrorReportData = new Vector();
			for (DeletionResult failure : m_failures)
			{
				Vector vInfo = new Vector();
				vInfo.add(failure.recordId().getSimpleName());
				vInfo.add(failure.message());
				vErrorReportData.add(vInfo);
			}

			m_successes = null;
			m_failures = null;
			// When no record was deleted, only the report is shown and the review file is left
			// untouched.
			if (deletedReviewRecords.size() == 0)
			{
				// Proceed to report
				bSuccess = true;
			}
			else
			{
				// When every record in the file was deleted, the file is unlocked and then
				// emptied. Otherwise only the deleted entries are removed. A failed unlock is only
				// logged, because unlockReviewFile runs again after the report.
				if (deletedReviewRecords.size() == m_nRecordTotal)
				{
					// Unlock review file
					if (!milstdprotocol.unlockFile(m_sCurrentRevFile))
						System.err.println("Could not unlock revfile: "+m_sCurrentRevFile+" index: "+getRevFileIndex());
				}
				// Remove deleted records from the reviewfile (unless it is all records)
				if (deletedReviewRecords.size() == m_nRecordTotal)
				{
					BeanLoader.getBoolManager().emptyReviewFile(getRevFileIndex());
					System.err.println("Review file #"+getRevFileIndex()+" is emptied");
				}
				else
				{
					BeanLoader.getBoolManager().removeDeleted(getRevFileIndex());
					System.err.println("Review file #"+getRevFileIndex()+" is updated");
				}
				bSuccess = true;
			}
			// The report shows row data and counts from getSuccessRecordCounts and one [name,
			// message] row per failure. A full clear follows, so the panel is back to its starting
			// state.
			makeReport(vErrorReportData, (Vector)vSuccessData.get(0),
				((Integer)vSuccessData.get(2)).intValue(),
				((Integer)vSuccessData.get(3)).intValue());
			unlockReviewFile();
			doClear(true);
		}
		// Runs whether or not anything was deleted, returning focus to the review file chooser.
		requestFocus();     // After report is dismissed
		return bSuccess;
	}

	private void processScanDelete()
	{
		// The scan path stops with a message if the scan was cancelled or nothing was scanned. It
		// never touches a review file, so only the report and a full clear follow.
		milmsgbox dlg = new milmsgbox("Scan/Delete Items", milmsgbox.WARNING_DIALOG);

		if (!m_bProcessScanDelete)
		{
			dlg.addMessage(milstring.getInstance().getString("Cancel Scan Delete Requested"));
			dlg.showDialog(this);
			return;
		}
		if (m_vScanDeleteRecnum.size() < 1)
		{
			dlg.addMessage(milstring.getInstance().getString("No item was scanned for delete"));
			dlg.showDialog(this);
			return;
		}

		getScanDeleteRecordSet();  // will update processing state for each record
		if (m_successes != null || m_failures != null)
		{
			Vector vSuccessData = getSuccessRecordCounts(m_successes);
			Vector vErrorReportData = new Vector();
			for (DeletionResult failure : m_failures)
			{
				Vector vInfo = new Vector();
				vInfo.add(failure.recordId().getSimpleName());
				vInfo.add(failure.message());
				vErrorReportData.add(vInfo);
			}

			m_successes = null;
			m_failures = null;
			makeReport(vErrorReportData, (Vector)vSuccessData.get(0),
				((Integer)vSuccessData.get(2)).intValue(),
				((Integer)vSuccessData.get(3)).intValue());
			doClear(true);
		}
	}

	/*   Set all components of the passed-in panel to state specified by enable     */
	private void enableAll(Container pc, boolean b)
	{
		// A null container is ignored. Children are processed depth first, and each child is
		// switched after its own descendants.
		if (pc == null)
			return;
		Component [] cc = pc.getComponents();
		for (int i=0; i<cc.length; i++)
		{
			if (cc[i] instanceof Container)
				enableAll((Container)cc[i], b);
			cc[i].setEnabled(b);
		}
	}

	 /**
	 * Records and prints to console that a record has been deleted.
	 * @param result    The resulting changes from record deletion.
	 */
	private void logDeletion(DeletionResult result)
	{
		// Store a messagge for printing out to the cosole
		if (result.isSuccessful())
		{
			// Only successful results are logged. The text is the main name on its own line, then
			// indented lines listing attached, mono holdings and volume records. Two attached
			// records A and B give the line "     Attached record(s): A, B".
			String sDeletedLog;

			RecordID recID = result.recordId();
			RecordID attached[] = result.attachedIds();
			RecordID monoHoldings[] = result.monoHoldingIds();
			RecordID volumeId = result.volumeId();

			sDeletedLog = recID.getSimpleName() + "\n";

			if (attached != null && attached.length > 0)
			{
				sDeletedLog = sDeletedLog.concat("     Attached record(s): ");
				for (int i=0; i<attached.length; i++)
				{
					if (i+1 == attached.length)
						sDeletedLog = sDeletedLog.concat(attached[i].getSimpleName() + "\n");
					else
						sDeletedLog = sDeletedLog.concat(attached[i].getSimpleName() + ", ");
				}
			}
			if (monoHoldings != null && monoHoldings.length > 0)
			{
				sDeletedLog = sDeletedLog.concat("     MonoHoldings record(s): ");
				for (int i=0; i<monoHoldings.length; i++)
				{
					if (i+1 == monoHoldings.length)
						sDeletedLog = sDeletedLog.concat(monoHoldings[i].getSimpleName() + "\n");
					else
						sDeletedLog = sDeletedLog.concat(monoHoldings[i].getSimpleName() + ", ");
				}
			}
			if (volumeId != null)
			{
				sDeletedLog = sDeletedLog.concat("     Volume record(s): ");
				sDeletedLog = sDeletedLog.concat(volumeId.getSimpleName() + "\n");
			}
			milstdprotocol.logRecordDeletion(sDeletedLog);
		}
	}

    /**
    *	Delete the records listed in the current review file
    */
    private void getDeleteRecordSet()
    {
		// Runs only with a positive total and a file name longer than three characters whose
		// parsed index is positive; otherwise both result lists stay as they were.
		if (m_nRecordTotal > 0 &&
            m_sCurrentRevFile != null &&
            m_sCurrentRevFile.length() > 3 &&
            getRevFileIndex() > 0)
		{
            // The progress maximum is the review total, and each processed key adds 1.
            ProgressDialog.Task task = new ProgressDialog.Task()
            {
                public int getMaximumValue()
                {
                    return (m_nRecordTotal);
                }

                public Component getComponent()
                {
                    return (computil.getJLabel("Processing..."));
                }

                public void doTask()
                {

                    boolean bDeleteAttached = false;
					if (m_nDeleteAttached == 1)
						bDeleteAttached = true;

                    // Fetches keys 0 to m_nRecordTotal of the review file and passes the whole
                    // batch to prepareDeleteRecords before any single deletion.
                    Collection<RecordKey> reviewRecords = BeanLoader.getBoolManager().getRecordKeys(getRevFileIndex(), 0, m_nRecordTotal);
					milstdprotocol.prepareDeleteRecords(new ArrayList<RecordKey>(reviewRecords));
                    if (reviewRecords != null && !(reviewRecords.isEmpty()))
                    {
                        // The lists are created only when keys were returned. When none were, they
                        // stay null and processDelete skips the report.
                        m_successes = Lists.newArrayList();
                        m_failures = Lists.newArrayList();

                        for (RecordKey recordKey : reviewRecords)
                        {
                            DeletionResult result;

                            // build records one at a time
                            RecordID deleteMe = new RecordID(RecordType.getRecordType(recordKey.getRecordType().getCodeStr()), recordKey.getRecordNumber());

                            // delete selected record
                            result = deleteRevFileRec(deleteMe, bDeleteAttached);
                            // A null result, such as a child record without a parent, is recorded
                            // as a generic process error.
                            if (result == null)
                            {
                                m_failures.add(new DeletionResult(deleteMe, RECORD_PROCESS_ERROR));
                            }
                            else if (result.isSuccessful())
                            {
                                m_successes.add(result);
                                logDeletion(result);
                            }
                            else
                            {
                                m_failures.add(result);
                            }
                            incrementValue(1);
                        }
                    }
                }
            };

            // The caller reads the result lists only after getValue returns.
            ProgressDialog dlg = new ProgressDialog(getTopLevelFrame(), "Deleting records", false);
            dlg.setTask(task);
            dlg.pack();
            dlg.getValue();
        }
    }

    /**
     * Static token holding the message origin id, a colon, and the sequence id cut at its first
     * dot. A sequence id of "12.3" contributes "12". The token is left unchanged when no origin id
     * is present.
     */
    private static String deletedRecordToken = null;

    private static void generateDeletedRecordToken() {
        Optional<String> idOpt = MessageOriginSupplier.instance().get().id();
        if(idOpt.isPresent())
        {
            deletedRecordToken = idOpt.get() + ':' + ConversationTracer.Get.mine().newMessageNamed("deletedRecordTokenSequence").getSequenceId().replaceAll("[.].*$", "");
        }
    }

    /**
     * Runs only when something was scanned. Unlike the review file path, both lists are created
     * before the loop, so the caller always gets non-null lists.
     */
    private void getScanDeleteRecordSet()
    {
		if (m_vScanDeleteRecnum.size() > 0)
		{
            ProgressDialog.Task task = new ProgressDialog.Task()
            {
                public int getMaximumValue()
                {
                    return (m_vScanDeleteRecnum.size());
                }

                public Component getComponent()
                {
                    return (computil.getJLabel("Processing..."));
                }

                public void doTask()
                {
                    // Scanned items are always deleted without their attached records.
                    boolean bDeleteAttached = false;
					m_successes = Lists.newArrayList();
					m_failures = Lists.newArrayList();

                    String sLine = null;
                    List vLine = null;
					int nRecnum = 0;
                    for (int i=0; i<m_vScanDeleteRecnum.size(); i++)
                    {
                        DeletionResult result;
                        Vector rowData = new Vector();

                        nRecnum = 0;
                        // The entry's first character is dropped before parsing, so an entry whose
                        // remaining text is 457 becomes item record 457. Unparsable entries are
                        // logged to stderr and iiilog and leave nRecnum at 0.
                        try { nRecnum = Integer.parseInt(((String)m_vScanDeleteRecnum.get(i)).substring(1)); } // skip the leading character
                        catch (NumberFormatException e)
                        {
                            System.err.println("Error processing Scan Delete Items:  at row["+i+"]: "+(String)m_vScanDeleteRecnum.get(i));
                            iiilog.sysprint("Error processing Scan Delete Items:  at row["+i+"]: "+(String)m_vScanDeleteRecnum.get(i));
                        }

						// Entries that parsed to 0 are skipped, but the progress still advances
						// for them.
						if (nRecnum > 0)
						{
	                        // build records one at a time
	                        RecordID recID = new RecordID(RecordType.ITEM, nRecnum);

	                        // delete selected record
	                        result = deleteRevFileRec(recID, bDeleteAttached);
	                        if (result == null)
	                        {
								m_failures.add(new DeletionResult(recID, RECORD_PROCESS_ERROR));
	                        }
	                        else if (result.isSuccessful())
	                        {
								m_successes.add(result);
	                            logDeletion(result);
	                        }
	                        else
	                        {
								m_failures.add(result);
	                        }
						}
                        incrementValue(1);
                    }
                }
            };

            ProgressDialog dlg = new ProgressDialog(getTopLevelFrame(), "Deleting records", false);
            dlg.setTask(task);
            dlg.pack();
            dlg.getValue();
        }
    }


    /**
    *	Delete selected record
    */
    private DeletionResult deleteRevFileRec(RecordID recID, boolean bDeleteAttached)
    {
        // Opens the record for writing and continues only when its status is OK_BUSIED. Otherwise
        // the failure carries the status name. Children are deleted through ChildRecordDeleter.
        // Parents and other records are deleted directly after their links are collected.
        WorkRec indivRec;

        RecordManager recordManager = ApplicationContext.Registry.lookup().getRecordManager();
        DeletionResult result = null;

        if (recID != null)
        {
            indivRec = (WorkRec)RecordManager.Utils.openRecord(recordManager, this, recID, RecordOp.WRITE);
            if (indivRec.getStatusType() != RecordStatus.OK_BUSIED)
            {
                result = new DeletionResult(recID, indivRec.getStatusType().getPresentationName());
            }

            else if (indivRec instanceof WorkRec.Child)
            {
                RecordID parentID = ((WorkRec.Child)indivRec).getParentID();
                // A child without a parent is closed and null is returned, which callers report as
                // a generic process error.
                if(parentID == null)
                {
                    indivRec.close();
                    indivRec = null;
                    return result;
                }
                else
                {
                    RecordLinkManager linkManager = BeanLoader.loadBean(RecordLinkManager.class);
                    // With bDeleteAttached true, the deleter is also told to remove attached
                    // records. A volume it deleted is remembered for the success report.
                    ChildRecordDeleter deleter = new ChildRecordDeleter(recordManager, linkManager, bDeleteAttached);
                    result = deleter.delete(recID);
                    if (result.isSuccessful())
                    {
                        RecordID volumeId = result.deletedVolumeId();
                        if(volumeId != null)
                            m_deletedVolumes.put(volumeId, volumeId);

                        if (bDeleteAttached)
                        {
                            // The parent is deleted only when no classic links remain and the
                            // current user may delete it. It is then reported as the single
                            // attached record.
                            int parentLinkCount = linkManager.countClassicLinksFor(RecordBridge.getKey(parentID));
                            if (parentLinkCount == 0)
                            {
                                WorkRec parentRec = (WorkRec)RecordManager.Utils.openRecord(recordManager, this, parentID, RecordOp.WRITE);
                                if (parentRec.getStatusType() == RecordStatus.OK_BUSIED)
                                {
                                    if (userCanDeleteParent(parentRec))
                                    {
                                        // The delrecs_mode property is set on the document before
                                        // delete() on both the parent and the main record.
                                        parentRec.getDocument().setProperty("delrecs_mode", Boolean.TRUE);
                                        RecordStatus status = parentRec.delete();
                                        if(status.getType() == RecordStatus.DELETED){
                                            result.setAttached(new RecordID[]{parentID});
                                        }
                                    }
                                }
                                if (parentRec != null)
                                {
                                    parentRec.close();
                                    parentRec = null;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                RecordID[] linkRecIDs = null;
                if(indivRec instanceof WorkRec.Parent)
                {
                    // A parent that still has links is refused unless deleting attached records
                    // was chosen.
                    if (!bDeleteAttached && LinkUtils.getLinkCount(indivRec) > 0)
                    {
                        result = new DeletionResult(recID, "Record has attached records.");
                    }
                    else
                    {
                        // Linked IDs are collected before delete() so that they can be reported as
                        // attached afterwards.
                        RecordLink.List links = indivRec.getData().getLinks();
                        Iterator iter = links.getLinksOfType(RecordType.ALL).iterator();
                        ArrayList list = new ArrayList();
                        while(iter.hasNext())
                        {
                            RecordLink link = (RecordLink) iter.next();
                            list.add(link.getRecordID());
                        }
                        linkRecIDs = (RecordID[])list.toArray(new RecordID[0]);
                    }
                }


                if(result == null)
                {
                    // A record that cannot be busied fails with its current status name instead of
                    // being deleted.
                    if(!RecordUtils.busyRecord(indivRec))
                    {
                        result =  new DeletionResult(recID, indivRec.getStatusType().getPresentationName());
                    }
                    else
                    {
                        indivRec.getDocument().putProperty("delrecs_mode", Boolean.TRUE);
                        RecordStatus status = indivRec.delete();
                        if(status.getType() == RecordStatus.DELETED)
                        {
                            result = new DeletionResult(recID);
                        }
                        else
                        {
                            result = new DeletionResult(recID, status.getMessage());
                        }
                    }

                    // Every linked ID collected above is set as attached on the result.
                    if(linkRecIDs != null && linkRecIDs.length > 0)
                        result.setAttached(linkRecIDs);
                }
            }

            // The record opened at the start is closed on every path that reaches here, whether or
            // not the delete succeeded.
            indivRec.close();
            indivRec = null;
        }
        return result;
    }

    /**
     * Static, so the set is shared by all panels.
     */
    public static void addDeletedItem(RecordID itemId) {
        m_deletedItems.add(itemId);
    }

    public static Set<RecordID> getDeletedItems() {
        return m_deletedItems;
    }

    /**
     * Stores the ID as both key and value, matching the containsKey check in
     * getSuccessRecordCounts.
     */
    public static void setDeletedVolumes(RecordID volumeId) {
        m_deletedVolumes.put(volumeId, volumeId);
    }
   
    /**
     * Appends to the vector created by the scan action, which must already have started.
     */
    public static void setScanDeleteRecnum(String recnum)
    {
		m_vScanDeleteRecnum.add(recnum);
    }

    /**
     * Read by processScanDelete; false makes it show the cancel message and delete nothing.
     */
    public static void setProcessScanDelete(boolean b)
    {
		m_bProcessScanDelete = b;
    }
}
