package com.taltalix.nr.checkin;

import com.taltalix.AppContext;
import com.taltalix.MilNRProtocol;
import com.taltalix.NRCheckinMode;
import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.common.Constants;
import com.taltalix.computil;
import com.taltalix.fixcodes;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiimenuitem;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitextfield;
import com.taltalix.iiiutils;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.nr.NRShared;
import com.taltalix.optionscache;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.RecordType;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;


/**
 * NR Checkin Request panel.  This class displays the in-transit requests table and the delivery method options
 * used when checking in a request.
 *
 */
@SuppressWarnings("serial")
public final class NRCheckinRequestPanel extends NRAbstractPanel implements ActionListener, KeyListener, popuplistener, PopupMenuListener {

    /** Actions used to process the view details command. */
    private transient NamedAction m_ViewActn;

    /** Popup menu reference. */
	private transient iiipopupmenu m_PopupMenu;

	/** Menu item for process request. */
	private transient iiimenuitem m_CheckinRequest;

	/** Menu item for copy. */
	private transient iiimenuitem m_CopyCell;


	/** Menu item for request details. */
	private transient iiimenuitem m_ViewRequest;

	/** Actions used to process the clear command. */
	private transient NamedAction m_ClearActn;

	/** Actions used to process the print command.
	 *  @see #printTable printTable
	 */
	private transient NamedAction m_PrintTableActn;

	/** Actions used to process the refresh command.
	 *  @see #doRefresh doRefresh
	 */
	private transient NamedAction m_RefreshActn;

	/** Action used to restore / reset the defaults settings of the delivery method. */
	private transient NamedAction m_RestoreActn;

	/** Display the request ID text field and the related buttons. */
	private final transient TopPanel m_TopPanel;

	/** In-transit request table. */
	private final transient CheckinTable m_Table;

	/** Store an instance of the default printer. */
	private final transient milprinter m_DefaultPrinter;

	/** Store an instance of the request details panel. */
	private final transient NRCheckinRequestDetailPanel m_NRCheckinRequestDetailPanel;

	/** The tasks displayed in the progress dialog. */
	private enum CHECKIN_TASK {
		/** Check in a request. */
		CHECKIN_PROCESS("Checking in request..."),

		/** Check whether a request can be checked in. */
		CHECKIN_STATUS("Checking status of request..."),

		/** Load the in-transit requests. */
		TABLE_UPDATE("Getting in-transit requests..."),

		/** Load the details of a request. */
		REQUEST_DETAILS("Getting request details...");

		/** The description for this command. */
		private final String m_sLabel;

		/** Create a task with the given label.
		 * @param sLabel the description
		 */
		CHECKIN_TASK(final String sLabel) {
			m_sLabel = sLabel;
		}

		/** Returns a component used to describe the task. */
		protected Component getComponent() {
			// A new label is built on each call.
			return computil.getJLabel(m_sLabel);
		}
	}

	/** Use the milstring single instance. */
	private static final milstring m_string = milstring.getInstance();

	/** This is the button used to close the confirmation dialog box.
	 * The ampersand (&) represents the default accelerator key.
	 */
	private static final String AMPS_OK = "&OK";

	/** Status message shown when a checkin is cancelled. */
	private static final String CANCELLED = m_string.getString("Checkin cancelled.");

	/** Status message shown when a request has been checked in. */
	private static final String CHECKIN = m_string.getString("Checked in.");

	/**
     * The error message displayed during a checkin when the ID in the text box
     * differs from the request selected in the table.
     */
	private static final String CHECKIN_ERROR = m_string.getString(
		  "You have selected requests in both the Request ID text box and a table row. Only one request may be checked in at a time.");

	/** Title of the checkin request dialog and popup menu item. */
	private static final String CHECKIN_REQ = "Checkin Request";

    /** The Copy string. */
    private static final String COPY = m_string.getString("Copy");

    /** The delivery string. */
    private static final String DELIVERY = "Delivery";

    /** The email string. */
    private static final String EMAIL = "Email";

    /** The error string. */
    private static final String NRERROR = m_string.getString("Error");

    /** The other string. */
    private static final String OTHER = "Other";

    /** The pickup string. */
    private static final String PICKUP = "Pickup";

    /**
     * The error string displayed when the central server reports the request as invalid.
     */
    private static final String PROCESS_ERROR = m_string.getString("Invalid request.");

    /** The text used to describe the request id. */
    private static final String REQID = m_string.getString("Request ID");

    /** The request details string. */
    private static final String REQUEST_DETAILS_ = "Request details";

    /** The request details string. */
    private static final String REQUEST_DETAILS_STR = m_string.getString("Request Details");

	/** Request total label. */
	private static final String REQUEST_TOTAL = m_string.getString("Total requests");

	  /** Header label displayed in a printout. */
	private static final String REQUESTS_IN_TRANSIT = m_string.getString("Requests In-transit for %s\n");

	/** The general error string. */
    private static final String SERVER_ERROR = m_string.getString("Cannot process request.");

    /**
     * Displayed when text describing the default printer cannot be determined.
     */
    private static final String UNKNOWN_PRINTER = m_string.getString("Unknown Printer");

    /**
     * The URL delivery method option value.
     */
    private static final String URL = "Url";

    /** Maximum length of the delivery text fields. */
    private static final int MAX_LEN = 255;

    /** The column of the request id. */
	private static final int REQUESTID_COLUMN = 0;

	/**
	 * Contructs an instance of this panel.
	 */
	public NRCheckinRequestPanel() {
		m_TopPanel = new TopPanel();

		// add actionlisteners and keylisteners
		m_TopPanel.getCheckinPanel().getReqIDField().addKeyListener(this);
		m_TopPanel.getCheckinPanel().getCheckin().addActionListener(this);
		m_TopPanel.getDeliveryMethodPanel().getDelivery().addActionListener(this);
		m_TopPanel.getDeliveryMethodPanel().getEmail().addActionListener(this);
		m_TopPanel.getDeliveryMethodPanel().getOther().addActionListener(this);
		m_TopPanel.getDeliveryMethodPanel().getPickup().addActionListener(this);
		m_TopPanel.getDeliveryMethodPanel().getUrl().addActionListener(this);
		m_TopPanel.getDeliveryMethodPanel().getNotifyPatron().addActionListener(this);
		m_TopPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				final Component source = e.getComponent();
				final RightPanel rp = getTopPanel().getDeliveryMethodPanel();
				if (source.equals(rp.getDelivery()) || source.equals(rp.getEmail()) || source.equals(rp.getNotifyPatron())
						|| source.equals(rp.getOther()) || source.equals(rp.getPickup()) || source.equals(rp.getUrl())
						|| source.equals(rp.getNotifyPatron())) {
					requestFocus();
				}
			}
		});

		m_NRCheckinRequestDetailPanel = new NRCheckinRequestDetailPanel();

		// initialize focus traversal policy and default component
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new CheckinFocusTraversalPolicy());

		//obtain the default printer
		m_DefaultPrinter = milprinter.getStandardPrinter();
		m_Table = new CheckinTable(new CheckinTableModel(true));
		m_Table.setRowHeightResizable(false); // do not allow users to drag upper or lower table partitions
		m_Table.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));

		// never allow multiple selection
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_Table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Presses are forwarded to the table's mousePressed, which selects the row, copies
				// its id to the field and enables View Request Details.
				getTable().mousePressed(e);
			}
		});
	}

	/**
	 * Update the request id field with the text selected in the table.
	 */
	public void updateRequestIDField() {
		final int nRow = m_Table.getSelectedRow();
		if (nRow >= 0) {
			final String sRequestId = (String) m_Table.getModel().getValueAt(nRow, REQUESTID_COLUMN);
			m_TopPanel.getCheckinPanel().getReqIDField().setText(sRequestId);
		}
	}

	/** Lays out the panel and builds the popup menu. */
	@Override
	public void pack() {
		setLayout(new BorderLayout());
		final iiisplitpane sp = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, false, m_TopPanel, new JScrollPane(m_Table));
		// The top panel gets a third of the height and the in-transit table gets the rest.
		sp.setDividerLocation(0.33);
		sp.setDividerSize(2);
		add(sp, BorderLayout.CENTER);
		// The popup menu is built here, so popupAction and popupMenuWillBecomeVisible depend on
		// pack having run.
		initializePopupMenu();
	}

	/**
	 * Creates the popup menu of the table and its items.
	 * @see #addItemsToPopupMenu addItemsToPopupMenu
	 */
	protected void initializePopupMenu() {
		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addPopupComponent(m_Table);
		m_PopupMenu.addPopupListener(this);
		m_PopupMenu.addPopupMenuListener(this);
		// The second argument is the ID returned by popupevent.getID(): 0 for copy, 1 for details,
		// and KeyEvent.VK_1 for checkin.
		m_CopyCell = new iiimenuitem(COPY, 0);
		m_ViewRequest = new iiimenuitem(REQUEST_DETAILS_STR, 1);
		m_CheckinRequest = new iiimenuitem(m_string.getString(CHECKIN_REQ), KeyEvent.VK_1);
		addItemsToPopupMenu();
	}

	/**
	 * Add this object's items to the popup menu.
	 */
	protected void addItemsToPopupMenu() {
		m_PopupMenu.addMenuItem(m_CopyCell);
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_ViewRequest);
		m_PopupMenu.addMenuItem(m_CheckinRequest);
	}

	/**
	 * Clear the request id field and the table selection, and optionally restore the delivery method defaults.
	 */
	public void clearDetails(final boolean bDoReset) {
		m_TopPanel.getCheckinPanel().getReqIDField().setText("");
		statusbar.getStatusBar(this).setMessageTray(null);
		updateTableCount();
		if (bDoReset) {
			setDeliveryMethodDefaults(m_TopPanel.getDeliveryMethodPanel());
		}

		// unselect the request in the table
		m_Table.clearSelection(); // unselects selected request
		// m_ViewActn is created in setupActions, so clearDetails may only run after setupActions.
		m_ViewActn.setEnabled(false); // disable view details

		// set focus to request id field
		requestFocus();
	}

	/**
     * Apply the saved option settings to the delivery method panel.
     * @param rp the delivery method panel
     */
    protected void setDeliveryMethodDefaults(final RightPanel rp) {
		final loginOptions managerOpts = optionscache.getInstance();
		// retrieve the default delivery method
		final String sDeliveryMethod = managerOpts.getValue(OptionKey.NR_DELIVERY_METHOD, PICKUP);

		// retrieve the option to notify patron
		final boolean bNotifyPatron = managerOpts.getBooleanValue(OptionKey.NR_NOTIFY_PATRON);

		// select the buttons matching the options
		rp.getNotifyPatron().setSelected(bNotifyPatron);
		rp.getPickup().setSelected(false);
		rp.getOther().setSelected(false);
		rp.getEmail().setSelected(false);
		rp.getUrl().setSelected(false);
		rp.getDelivery().setSelected(false);
		if (sDeliveryMethod.equals(PICKUP)) {
			rp.getPickup().setSelected(true);
		} else if (sDeliveryMethod.equals(OTHER)) {
			rp.getOther().setSelected(true);
		} else if (sDeliveryMethod.equals(EMAIL)) {
			rp.getEmail().setSelected(true);
		} else if (sDeliveryMethod.equals(URL)) {
			rp.getUrl().setSelected(true);
		} else if (sDeliveryMethod.equals(DELIVERY)) {
			rp.getDelivery().setSelected(true);
		}

		// disable restore settings button
		if (m_RestoreActn != null) {
			m_RestoreActn.setEnabled(false);
		}
	}

	/**
	 * Check in the request when the Checkin button is pressed; otherwise enable the restore defaults
	 * action when the delivery settings differ from the saved options.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object source = e.getSource();
		if (source.equals(m_TopPanel.getCheckinPanel().getCheckin())) {
			processRequest();
		} else {
			// enable the restore defaults if notify patron option has changed
			final loginOptions managerOpts = optionscache.getInstance();
			final boolean bNotifyPatron = managerOpts.getBooleanValue(OptionKey.NR_NOTIFY_PATRON);
			final boolean bCurrentSetting = m_TopPanel.getDeliveryMethodPanel().getNotifyPatron().isSelected();
			if (bNotifyPatron != bCurrentSetting) {
				// The restore action is enabled when either the notify checkbox or the selected
				// delivery method differs from the saved options. It is disabled again when both
				// match.
				m_RestoreActn.setEnabled(true);
			} else {
				// enable the restore defaults if options have changed
				final String sDeliveryMethod = managerOpts.getValue(OptionKey.NR_DELIVERY_METHOD, PICKUP);
				if ((m_TopPanel.getDeliveryMethodPanel().getDelivery().isSelected() && !sDeliveryMethod.equals(DELIVERY))
						|| (m_TopPanel.getDeliveryMethodPanel().getEmail().isSelected() && !sDeliveryMethod.equals(EMAIL))
						|| (m_TopPanel.getDeliveryMethodPanel().getOther().isSelected() && !sDeliveryMethod.equals(OTHER))
						|| (m_TopPanel.getDeliveryMethodPanel().getUrl().isSelected() && !sDeliveryMethod.equals(URL))
						|| (m_TopPanel.getDeliveryMethodPanel().getPickup().isSelected() && !sDeliveryMethod.equals(PICKUP))) {
					m_RestoreActn.setEnabled(true);
				} else {
					m_RestoreActn.setEnabled(false);
				}
			}
			// Returns focus to the request id field after a radio button or checkbox click, so
			// Enter checks in right away.
			requestFocus();
		}
	}

	  /**
	   * This is where popup events are processed: copy the cell, show the request details or check in the request.
	   */
	@Override
	public void popupAction(final popupevent e) {
		// These IDs are the ones given to the menu items in initializePopupMenu, so both places
		// must be changed together.
		switch (e.getID()) {
			case 0: {
				final Point p = m_PopupMenu.getPointInvokedAt();
				m_Table.copyValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
				break;
			}
			case 1:
				showDetails();
				break;
			case KeyEvent.VK_1:
				processRequest();
				break;
			default:
				break;
		}
	}

	@Override
	public void popupMenuCanceled(final PopupMenuEvent e) {
		// do nothing
	}

	@Override
	public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
		// do nothing
	}

	// enable the menu items when this becomes visible over a valid row
	@Override
	public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
		final Point p = m_PopupMenu.getPointInvokedAt();
		final Component ca[] = m_PopupMenu.getComponents();
		// All items are enabled together only when the menu opens over an existing row.
		final boolean bEnable = validRow(p);
		for (final Component co : ca) {
			if (co instanceof iiimenuitem) {
				((iiimenuitem) co).setEnabled(bEnable);
				// On the web skin, the copy item is given the value of the cell under the pointer
				// each time the menu opens over a row.
				if (bEnable && AppContext.isWebSkin() && (((iiimenuitem) co).getId() == 0)) {
					final Object value = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
					AppContext.makeClipboardCopier(m_CopyCell, value);

				}

			}
		}
	}

	/**
	 * Return true if the point corresponds to a valid row index.
	 *
	 * @param   p point to check
	 * @return  true if the point corresponds to a valid row index.
	 */
	public boolean validRow(final Point p) {
		final int row = m_Table.rowAtPoint(p);
		// rowAtPoint returns -1 when the point is below the last row or outside the table.
		return (row > -1 && row < m_Table.getRowCount());
	}

	/**
	 * Check in the request when Enter is pressed in the request id field.
	 */
	@Override
	public void keyPressed(final KeyEvent e) {
		if (e.getSource().equals(m_TopPanel.getCheckinPanel().getReqIDField()) && e.getKeyCode() == KeyEvent.VK_ENTER) {
			// The Enter press is consumed so the field does not also act on it.
			e.consume();
			processRequest();
		}
	}

	  /**
	   * Do nothing. Required by the KeyListener interface.
	   * @param e  current key event
	   */
	  @Override
	public void keyReleased(final KeyEvent e) {
	    // do nothing
	  }

	  /**
	   * Do nothing. Required by the KeyListener interface.
	   * @param e  current key event
	   */
	@Override
	public void keyTyped(final KeyEvent e) {
		// do nothing
	}

	/**
	 * Display the request details for the currently selected request in the table.
	 */
	public void showDetails() {
		// return if no request selected
		final int nRow = m_Table.getSelectedRow();
		if (nRow == -1) {
			return;
		}
		final String sID = (String) m_Table.getModel().getValueAt(nRow, REQUESTID_COLUMN);

		if (sID == null || sID.isEmpty()) {
			return;
		}

		//set up process to retrieve checkin request details and display result in dialog box
		final CheckinRequestTask task = new CheckinRequestTask(sID, CHECKIN_TASK.REQUEST_DETAILS);
		// The details are read right after this call, so it must return only once doTask has
		// finished. The same holds for every NRShared.setDialogTask call in this class.
		NRShared.setDialogTask(getTopLevelFrame(), task);

		// obtain the details
		final EnumMap<MilNRProtocol.PAGE_INDEX, String> vData = task.getCheckin();

		if (vData != null && !vData.isEmpty()) {
			// check the status id and do not open the request details dialog box if error condition occurs
			final String sStatus = vData.get(MilNRProtocol.PAGE_INDEX.STATUSID);
			// Status "0" means success and "1" means an invalid request. Any other status, or a
			// null or empty result, shows nothing.
			if ("0".equals(sStatus)) {
				// success, populate and show dialog box
				m_NRCheckinRequestDetailPanel.setData(vData);
				m_NRCheckinRequestDetailPanel.showDialog(getMainPanel().getParent());

			} else if ("1".equals(sStatus)) {
				// show a dialog box indicating the request is invalid
				final milmsgbox mb = new milmsgbox(REQUEST_DETAILS_, milmsgbox.WARNING_DIALOG);
				mb.addMessage(PROCESS_ERROR);
				mb.addOptButton(AMPS_OK);
				mb.showDialog(getMainPanel().getParent());
			}
		}
	}

	  /**
	   * Check in the request in the request id field using the selected delivery method.
	   * If a table row is selected with a different request id, an error dialog is shown and nothing is processed.
	   * The result is shown in the status bar.
	   */
	  private void processRequest() {
		  final String sID = m_TopPanel.getCheckinPanel().getReqIDField().getText();
		  final int row = m_Table.getSelectedRow();

		  // table & field mismatch
		  if (row > -1 && sID != null && !sID.equals(m_Table.getModel().getValueAt(row, REQUESTID_COLUMN))) {
				final milmsgbox mb = new milmsgbox(CHECKIN_REQ, milmsgbox.WARNING_DIALOG);
				mb.addMessage(CHECKIN_ERROR);
				mb.showDialog(getMainPanel().getParent());
				return;
			}

		  // continue to process request
		  CheckinParams cp = new CheckinParams(this, m_TopPanel);
		  // This is the generic error text from CheckinParams, or its cancel or status error text.
		  // It remains when the server result is null, empty or has a status other than "0" or
		  // "1".
		  String sMsg = cp.getStatusBarMsg();

			final boolean bNotifyPatron = m_TopPanel.getDeliveryMethodPanel().getNotifyPatron().isSelected();

			// A cancelled or refused CheckinParams skips the server call but still reports its
			// message in the status bar below.
			if (!cp.isCancelled()) {
				// display a progressdialog box while processing request
				final CheckinRequestTask task = new CheckinRequestTask(sID, cp.getDeliveryMethod(), cp.getUrl(), cp.getOther(), bNotifyPatron, CHECKIN_TASK.CHECKIN_PROCESS);
				NRShared.setDialogTask(getTopLevelFrame(), task);

				// store the checked-in request
				final EnumMap<MilNRProtocol.PAGE_INDEX, String> vData = task.getCheckin();

				if (vData != null && !vData.isEmpty()) {
					if ("0".equals(vData.get(MilNRProtocol.PAGE_INDEX.STATUSID))) {
						// The CHECKIN_PROCESS task has already reloaded the in-transit list, so
						// the table is refreshed without another request.
						updateTable(task, row);
						sMsg = CHECKIN;
					} else if ("1".equals(vData.get(MilNRProtocol.PAGE_INDEX.STATUSID))) {
						sMsg = PROCESS_ERROR;
					}
				}
			}
			// Produces, for example, "Request ID 1234567: Checked in." on success.
			statusbar.getStatusBar(this).setMessageTray(REQID + " " + sID + ": " + sMsg);
			requestFocus();
		}


	/**
	 * Reload the table from the task's in-transit data and reselect the given row when possible.
	 */
	public void updateTable(final ProgressDialog.Task task, final int nRow) {
		  Hashtable<String, ? extends String> ht = null;

		  if (task instanceof CheckinRequestTask) {
			  ht = ((CheckinRequestTask) task).getTableUpdate();
		  } else if (task instanceof NRCheckinMode.UpdateTableTask) {
			  ht = ((NRCheckinMode.UpdateTableTask) task).getTableData();
		  }

			// A null result, such as from a task of another type or a failed load, empties the
			// table instead of keeping stale rows.
			if (ht == null) {
				m_Table.updateModel(new Vector(0));
			} else {
				m_Table.updateModel(ht);
			}

			final CheckinTableModel ctm = (CheckinTableModel) m_Table.getModel();
			// ensure sort is preserved after table update
			ctm.sortModel(ctm.getColumn(), ctm.isAscending());
			final int nTableRows = m_Table.getRowCount();
			if (nRow > -1 && nTableRows > 0) {
				// retain the selected row when possible
				if (nRow >= nTableRows) {
					// When the checked-in row was the last one, it is gone after the reload and
					// nRow equals the new row count. In that case the new last row is selected
					// instead. For example, with five rows and row 4 selected, the reload leaves
					// four rows, so row 3 is selected.
					m_Table.setRowSelectionInterval(nTableRows - 1, nTableRows - 1);
				} else {
					m_Table.setRowSelectionInterval(nRow, nRow);
				}
				// setRowSelectionInterval goes straight to the selection model and does not pass
				// through CheckinTable.changeSelection, so the request id field has to be
				// refreshed explicitly here.
				updateRequestIDField();
			}
			updateTableCount();
	}

	/** Update the count that's below the table. */
	private void updateTableCount() {
		final int nRowCnt = m_Table.getRowCount();
		// Shows, for example, "Total requests: 12". A negative count is shown as 0.
		statusbar.getStatusBar(this).setResultsTray(REQUEST_TOTAL + ": " + (nRowCnt < 0 ? 0 : nRowCnt) );
	}

	/**
	 * Set focus to the text field.
	 */
	@Override
	public void requestFocus() {
		m_TopPanel.getCheckinPanel().getReqIDField().requestFocus();
	}

	/**
	 * Creates the actions for the main menu of this panel.
	 */
	@Override
	public void setupActions(final iiiactionmanager actionMgr) {
		// restore the delivery method defaults to the saved option values
		m_RestoreActn = new iiiaction("NRRestoreDefaults", "&Restore Delivery Method Defaults", "&Defaults", "Restore Delivery Method Defaults", "redo.png") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setDeliveryMethodDefaults(getTopPanel().getDeliveryMethodPanel());
			}
		};
		m_RestoreActn.setEnabled(false);

			// view details for the selected request and display a dialog box
		m_ViewActn = new iiiaction("NRViewRequestDetails", "&View Request Details", "View", "View Request Details","view_record.png") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				showDetails();
			}
		};
		m_ViewActn.setEnabled(false);

		// clear the table selection and request id field
		m_ClearActn = new iiiaction("NRClear", "&Clear", "Clear", "Clear", "clear.png") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				clearDetails(false);
			}
		};

		//refresh the table
		m_RefreshActn = new iiiaction("NRRefresh", "&Refresh", "Refresh", "Refresh", "refresh.png") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doRefresh();
			}
		};

		//print the contents of the in-transit table
		final String printerType = getDefaultPrinterDescription();
		m_PrintTableActn = new iiiaction("NRPrint", "&Print Table (" + printerType + ")", "Print",
				"Print Table (" + printerType + ")", "print.png") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				printTable();
			}
		};
		m_PrintTableActn.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));

		actionMgr.add("&Tools", m_ViewActn, true);
		actionMgr.add("&Tools", m_RestoreActn, true);
		actionMgr.add("&Tools", m_RefreshActn, true);
		actionMgr.add("&Tools", m_PrintTableActn, true);
		actionMgr.add("&Tools", m_ClearActn, true);
		// Resets the delivery method to the saved options now that m_RestoreActn exists, so it
		// also ends up disabled.
		clearDetails(true);
	}

	/**
	   * Returns the top public panel containing the checkin request id area and delivery method area.
	   * @return TopPanel top public panel
	   */
	 protected TopPanel getTopPanel() {
	    return m_TopPanel;
	  }

	 /**
	  * Return the NRCheckinRequestPanel's view actn.
	  * @return NamedAction view actn field
	  */
	 protected NamedAction getViewActn() {
	     return m_ViewActn;
	  }

	 /**
	  * Returns the table containing the checkin request table.
	  * @return CheckinTable table with checkin requests
	  */
	 protected CheckinTable getTable() {
	    return m_Table;
	  }

	  /**
	   * Returns the current instance of the default printer.
	   * @return milprinter default printer
	   */
	  protected milprinter getDefaultPrinter() {
	    return m_DefaultPrinter;
	  }

	  /**
	   * Returns the text description of the current default printer.
	   * @return String description of the default printer
	   */
	  protected String getDefaultPrinterDescription() {
	    final milprinter mp = m_DefaultPrinter;
	    return  mp == null ? UNKNOWN_PRINTER : mp.getDescription();
	  }

	  /** Print the contents of the in-transit requests table. */
	  public void printTable() {
	    final Object lock = new Object();
	    final miltablemodel model = (miltablemodel) m_Table.getModel();
	    final Vector<String> header = new Vector<String>(2);
	    final milprinter printer = getDefaultPrinter();
	    if (printer == null)
	    	return;

		// create the report header
	    final loginOptions managerOpts = optionscache.getInstance();
	    final String sAgency = managerOpts.getValue(OptionKey.NR_PATRON_INST);
	    header.add(iiiutils.getTodaysDate());

	    // look up the description of the agency location code
	    final String sDescription = fixcodes.getInstance().getDescription(Constants.getLocationFld(RecordType.BIB), sAgency);
	    // The printout header has two lines: today's date, then the agency description, or the raw
	    // option value when no description exists.
	    header.add(String.format(REQUESTS_IN_TRANSIT, sDescription == null ? sAgency : sDescription));

	    // get a local printer if that destination is selected
	    if (printer.isLocalPrinter()) {
	      // For a local printer, the user picks the printer first. Returning false aborts the
	      // print.
	      if (! printer.getPrinter().select(printer, null, true))
	    	  return;
	      synchronized (lock) {
	        PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
	      }
	    }

	    // print using a narrow or wide print doc with a one character margin
	    final PrintDoc doc = printer.isFortyColumnPrinting() ? model.createNarrowPrintDoc(header) : model.createWidePrintDoc(header);
	    doc.setCharacterMargin(1);
	    synchronized (lock) {
	      printer.print(doc, false);
	    }
	  }

	  /**
	   * Refresh the in transit item table.
	   */
	  public void doRefresh() {
		// refresh table
		final CheckinRequestTask task = new CheckinRequestTask("", CHECKIN_TASK.TABLE_UPDATE);
		NRShared.setDialogTask(getTopLevelFrame(), task);
		// The current selection index is passed so updateTable can select the same position again
		// after the reload.
		updateTable(task, m_Table.getSelectedRow());
	  }

	  /**
	   * Removes the actions of this panel from the main menu.
	   */
	  @Override
	public void removeActions(final iiiactionmanager actionMgr) {
		// The field, selection and status bar are cleared before the actions leave the menu.
		clearDetails(false);
		actionMgr.remove(m_ClearActn);
		actionMgr.remove(m_RestoreActn);
		actionMgr.remove(m_RefreshActn);
		actionMgr.remove(m_PrintTableActn);
		actionMgr.remove(m_ViewActn);
	}

	  /**
	  * This is a check whether quitting/reset panels can occur.
	  * @return true
	  */
	  @Override
	public boolean quit() {
		// This panel never blocks quitting or resetting.
		return true;
	}

	protected static String getCancelled() {
		return CANCELLED;
	}

	protected static String getNrerror() {
		return NRERROR;
	}

	protected static String getServerError() {
		return SERVER_ERROR;
	}

	protected static String getReqid() {
		return REQID;
	}

	/**
	 * The top panel that contains the checkin request id area and the delivery method area.
	 *
	 */
	protected class TopPanel extends JPanel {
		private final transient LeftPanel m_CheckinPanel;
		private final transient RightPanel m_DeliveryMethodPanel;

		protected TopPanel() {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			m_CheckinPanel = new LeftPanel();
			// The maximum sizes stop BoxLayout from stretching the subpanels. The trailing strut
			// at 850 keeps them to the left.
			m_CheckinPanel.setMaximumSize(new Dimension(300,170));
			add(m_CheckinPanel);
			add(Box.createHorizontalStrut(20));
			m_DeliveryMethodPanel = new RightPanel();
			m_DeliveryMethodPanel.setMaximumSize(new Dimension(220,170));
			add(m_DeliveryMethodPanel);
			add(Box.createHorizontalStrut(180));
		}

		/**
		 * Returns the left panel that contains the checkin request id area.
		 * @return LeftPanel checkin panel
		 */
		protected LeftPanel getCheckinPanel() {
			return m_CheckinPanel;
		}

		/**
		 * Returns the right panel that contains the delivery method area.
		 * @return RightPanel delivery method panel
		 */
		protected RightPanel getDeliveryMethodPanel() {
			return m_DeliveryMethodPanel;
		}
	}

	/**
	 * The left panel that contains the checkin request id info.
	 *
	 */
	protected static class LeftPanel extends JPanel {

		/** Enter the checkin request id. */
		private final transient iiinumberfield m_ReqIDField;

		/**
		 * Clicking this button opens the checkin request process.
		 */
		private final transient JButton m_Checkin;

		/** This is the button used to checkin a request. The ampersand (&) represents the default accelerator key.
		 */
		private static final String AMPS_CHECKIN = "&Checkin";

		/** Title of the checkin border.
		 */
		private static final String CHECKIN_LP = computil.m_String.getString("Checkin");

		protected LeftPanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
			border = BorderFactory.createTitledBorder(border, CHECKIN_LP);
			setBorder(border);
			final JPanel controlPanel = new JPanel();
			controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
			m_ReqIDField = new iiinumberfield(false, -1L);

			final JLabel checkinLabel = computil.getJLabel( getReqid() );
			checkinLabel.setLabelFor(m_ReqIDField);
			controlPanel.add(Box.createHorizontalStrut(4));
			controlPanel.add(checkinLabel);
			controlPanel.add(Box.createHorizontalStrut(4));
			if (AppContext.isWebSkin()) {
				final Font font = m_ReqIDField.getFont();

				new Font(font.getName(), font.getStyle(), font.getSize() + 2);
				final JPanel p = new JPanel(new BorderLayout());
				// On the web skin, the field's border moves to a wrapper panel with 3 pixels of
				// extra padding above and below. The wrapper has a fixed 120 by 26 size.
				p.setBorder( BorderFactory.createCompoundBorder(m_ReqIDField.getBorder(), BorderFactory.createEmptyBorder(3, 0, 3, 0)));
				m_ReqIDField.setBorder(null);
				p.setBackground(m_ReqIDField.getBackground());
				p.setMinimumSize(new Dimension(120, 26));
				p.setMaximumSize(new Dimension(120, 26));
				p.setPreferredSize(new Dimension(120, 26));
				p.add(m_ReqIDField, BorderLayout.LINE_END);
				controlPanel.add(p);
			} else {
				m_ReqIDField.setMinimumSize(new Dimension(120, 26));
				m_ReqIDField.setMaximumSize(new Dimension(120, 26));
				m_ReqIDField.setPreferredSize(new Dimension(120, 26));
				controlPanel.add(m_ReqIDField);
			}
			controlPanel.add(Box.createHorizontalStrut(8));
			m_Checkin = computil.getJButton(AMPS_CHECKIN);
			controlPanel.add(m_Checkin);
			controlPanel.add(Box.createHorizontalStrut(15));
			// The empty panels above and below the control row centre it vertically in the titled
			// border.
			add(new JPanel());
			add(controlPanel);
			add(new JPanel());
			add(Box.createGlue());
		}

		/**
		 * Returns the text field containing the request id.
		 * @return iiinumberfield request id field
		 */
		protected iiinumberfield getReqIDField() {
			return m_ReqIDField;
		}

		/**
		 * Clicking this button opens the checkin request process.
		 * @return JButton checkin
		 */
		protected JButton getCheckin() {
			return m_Checkin;
		}
	}

	/**
	 * The right panel that contains the delivery method details controls.
	 *
	 */
	protected class RightPanel extends JPanel {
		/** Checkbox selecting whether the patron is notified.
		 */
		private final transient JCheckBox m_NotifyPatron;
		private final transient JRadioButton m_Delivery;
		private final transient JRadioButton m_Email;
		private final transient JRadioButton m_Other;
		private final transient JRadioButton m_Pickup;
		private final transient JRadioButton m_Url;
		private final transient ButtonGroup m_ButtonGrp;
		private final transient String DELIVERY_METHODS = computil.m_String.getString("Delivery Methods");
		private static final String AMPS_DELIVERY = "&Delivery";
		private static final String AMPS_EMAIL = "E&mail";
		private static final String AMPS_NOTIFY = "&Notify Patron";
		private static final String AMPS_OTHER = "&Other";
		private static final String AMPS_PICKUP = "&Pickup";
		private static final String AMPS_URL = "&URL";

		protected RightPanel() {
			setLayout(new BorderLayout());
			Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
			border = BorderFactory.createTitledBorder(border, DELIVERY_METHODS);
			setBorder(border);
			m_Pickup = computil.getJRadioButton(AMPS_PICKUP);
			m_Url = computil.getJRadioButton(AMPS_URL);
			m_Delivery = computil.getJRadioButton(AMPS_DELIVERY);
			m_Other = computil.getJRadioButton(AMPS_OTHER);
			m_Email = computil.getJRadioButton(AMPS_EMAIL);
			final JPanel dummy = new JPanel();
			m_NotifyPatron = computil.getJCheckbox(AMPS_NOTIFY);
			// The grid fills row by row: Pickup and URL, then Delivery and Other, then Email and
			// an empty cell.
			final JPanel radioPanel = new JPanel(new GridLayout(3, 2));
			add(radioPanel, BorderLayout.CENTER);
			// The group keeps exactly one delivery method selected once any has been chosen.
			m_ButtonGrp = new ButtonGroup();
			m_ButtonGrp.add(m_Pickup);
			m_ButtonGrp.add(m_Url);
			m_ButtonGrp.add(m_Delivery);
			m_ButtonGrp.add(m_Other);
			m_ButtonGrp.add(m_Email);
			radioPanel.add(m_Pickup);
			radioPanel.add(m_Url);
			radioPanel.add(m_Delivery);
			radioPanel.add(m_Other);
			radioPanel.add(m_Email);
			// Fills the sixth grid cell so Email stays in the left column.
			radioPanel.add(dummy);
			final JPanel checkboxPanel = new JPanel(new FlowLayout());
			add(checkboxPanel, BorderLayout.SOUTH);
			checkboxPanel.add(m_NotifyPatron);
			// This runs during construction, before any action exists, so only the buttons are set
			// here. The restore action is disabled later by clearDetails(true) in setupActions.
			setDeliveryMethodDefaults(this);
		}

		/**
		 * The button group
		 * @return ButtonGroup button group
		 */
		protected ButtonGroup getButtonGrp() {
			return m_ButtonGrp;
		}

		/**
		 * Returns the delivery radio button.
		 * @return JRadioButton delivery
		 */
		protected JRadioButton getDelivery() {
			return m_Delivery;
		}

		/**
		 * Returns the email radio button.
		 * @return JRadioButton email
		 */
		protected JRadioButton getEmail() {
			return m_Email;
		}

		/**
		 * Returns the checkbox selecting whether the patron is notified.
		 * @return JCheckBox notify patron
		 */
		protected JCheckBox getNotifyPatron() {
			return m_NotifyPatron;
		}

		/**
		 * Returns the other radio button.
		 * @return JRadioButton other
		 */
		protected JRadioButton getOther() {
			return m_Other;
		}

		/**
		 * Returns the pickup radio button.
		 * @return JRadioButton pickup
		 */
		protected JRadioButton getPickup() {
			return m_Pickup;
		}

		/**
		 * Returns the URL radio button.
		 * @return JRadioButton url
		 */
		protected JRadioButton getUrl() {
			return m_Url;
		}
	}

	// collects the delivery method details for a checkin
	private class CheckinParams {
		private transient String m_sCheckinStatus;
		private transient String m_sDeliveryMethod;
		private transient String m_sOther;
		/**
		 * This default stays when the status query neither allows nor refuses the checkin through
		 * a known code. It is also used when no radio button is selected, in which case the
		 * delivery method stays null.
		 */
		private transient String m_sStatusBarMsg = getNrerror() + ". " + getServerError();
		private transient String m_sUrl;
		private transient boolean m_bCancelled;
		private final transient milstring m_String = milstring.getInstance();
		private final transient String m_sID;
		private final transient String DELIVERY_METHOD = m_String.getString("Delivery Method");
		private final transient String ENTER_DELIVERY_INFO = m_String.getString("Enter Delivery Information:");
		private final transient String ENTER_URL = m_String.getString("Enter URL:");
		private final transient String PLEASE_CONFIRM = m_String.getString("Please confirm");
		private static final String AMPS_CANCEL = "&Cancel";
		private static final String AMPS_PROCESS = "&Process";
		private static final String ENTRY_APPEARS_INVALID = "Your entry does not appear to be a valid URL. Please confirm or modify:";
		private static final String FAILED_TO_QUERY = "Failed to query the central server.";
		private static final String PROCEED_WITH_CHECKIN = "PROCEED_WITH_CHECKIN";
		private static final String QUERY_FAILED = "Database query failed.";
		private static final String QUERY_FAILED_CAPS = "DATABASE_QUERY_FAILED";
		private static final String REQUEST_NOT_FOUND = "Request not found in database.";
		private static final String REQUEST_NOT_FOUND_CAPS = "REQUEST_NOT_FOUND";
		private static final String REQUEST_NOT_IN_TRANSIT = "Request is not in transit.";
		private static final String REQUEST_NOT_IN_TRANSIT_CAPS = "REQUEST_NOT_IN_TRANSIT";
		private static final String REQUEST_NOT_LOCAL = "Request is not for local patron.";
		private static final String REQUEST_NOT_LOCAL_CAPS = "REQUEST_NOT_IN_SCOPE";

		protected CheckinParams(final NRCheckinRequestPanel crp, final TopPanel tp) {
			m_sID = tp.getCheckinPanel().getReqIDField().getText();

			// pickup, email and delivery need no further input
			if (tp.getDeliveryMethodPanel().getPickup().isSelected()) {
				m_sDeliveryMethod = "NR_PICKUP";
			} else if (tp.getDeliveryMethodPanel().getEmail().isSelected()) {
				m_sDeliveryMethod = "NR_EMAIL";
			} else if (tp.getDeliveryMethodPanel().getDelivery().isSelected()) {
				m_sDeliveryMethod = "NR_DELIVER";
			} else if (tp.getDeliveryMethodPanel().getUrl().isSelected()) {
				// check the request status before asking for the URL
				getCheckinStatusOfRequest(crp, true);
			} else if (tp.getDeliveryMethodPanel().getOther().isSelected()) {
				getCheckinStatusOfRequest(crp, false);
			}
		}

		private void getCheckinStatusOfRequest(final NRCheckinRequestPanel crp, final boolean bIsUrl) {
			// query the central db to determine if the request can be processed
			final CheckinRequestTask task = new CheckinRequestTask(m_sID, CHECKIN_TASK.CHECKIN_STATUS);
			NRShared.setDialogTask(getTopLevelFrame(), task);
			// These are reset so that the null test below detects a cancelled prompt for either
			// method.
			m_sOther = null;
			m_sUrl = null;
			m_sCheckinStatus = task.getCheckinStatus();
			if (PROCEED_WITH_CHECKIN.equals(m_sCheckinStatus)) {
				if (bIsUrl) {
					m_sDeliveryMethod = "NR_POSTED";
					m_sUrl = getDeliveryMethodText(crp, bIsUrl);
					try {
						// This is used only as a syntax check. An entry that fails to parse goes
						// to a second confirmation box instead of being rejected.
						if (m_sUrl != null) {
							new URL(m_sUrl);
						}
					} catch (final MalformedURLException m) {
						// Whatever the user confirms is used as is, without being parsed again.
						// Cancelling this second box marks the whole checkin cancelled.
						m_sUrl = confirmUrl(crp, m_sUrl);
						if (m_sUrl == null) {
							m_sStatusBarMsg = getCancelled();
							m_bCancelled = true;
						}
					}
				} else {
					m_sDeliveryMethod = "NR_OTHER";
					m_sOther = getDeliveryMethodText(crp, bIsUrl);
				}
				// Either prompt returns null on Cancel. An empty entry returns "" and is not
				// treated as a cancel.
				if (m_sUrl == null && m_sOther == null) {
					// set message to be cancelled
					m_sStatusBarMsg = getCancelled();
					m_bCancelled = true;
				}
			} else {
				// set checkin request error status message to status bar
				m_sStatusBarMsg = getCheckinErrorText(m_sCheckinStatus);
				m_bCancelled = true;
			}
		}

		// prompt for the URL or other delivery information; returns null when cancelled
		private String getDeliveryMethodText(final NRCheckinRequestPanel crp, final boolean bIsUrl) {
			final milmsgbox m = new milmsgbox(DELIVERY_METHOD, milmsgbox.PLAIN_DIALOG);
			String sDeliveryText = "";
	  		if (!bIsUrl) {
	  			final loginOptions managerOpts = optionscache.getInstance();
	  			// The Other prompt is prefilled with the saved delivery text. The URL prompt
	  			// starts empty.
	  			sDeliveryText = managerOpts.getValue(OptionKey.NR_DELIVERY_METHOD_TEXT, "");
	  		}
			final JLabel label = new JLabel(bIsUrl ? ENTER_URL : ENTER_DELIVERY_INFO);
			final iiitextfield tf = new iiitextfield(30);
			tf.setAutoSelectAll(true);
			tf.setMaxLength(MAX_LEN);
			tf.setText(sDeliveryText);
			m.addObjElement(label);
			m.addObjElement(tf);
			final JButton btnOK = computil.getJButton(AMPS_PROCESS);
			final JButton btnCancel = computil.getJButton(AMPS_CANCEL);
			m.addOptButton(btnOK);
			m.addOptButton(btnCancel);
			m.assocOKButtonToTextField(btnOK, tf);
			m.assocCancelButtonToTextField(btnCancel, tf);
			final Integer value = (Integer) m.showDialog(crp);
			// Option 0 is the Process button, added first. Its text is returned trimmed, and any
			// other choice returns null.
			return (value.intValue() == 0 ? tf.getText().trim() : null);
		}

		private String confirmUrl(final NRCheckinRequestPanel crp, final String sUrl) {
			final milmsgbox m = new milmsgbox(PLEASE_CONFIRM, milmsgbox.OKORCANCEL_DIALOG);
			final iiitextfield tf = new iiitextfield(30);
			tf.setAutoSelectAll(true);
			tf.setMaxLength(MAX_LEN);
			tf.setText(sUrl);
			m.addObjElement(computil.getJLabel(ENTRY_APPEARS_INVALID));
			m.addObjElement(tf);
			// Option 0 keeps the edited text untrimmed, and anything else returns null.
			return (((Integer) m.showDialog(crp)).intValue() == 0 ? tf.getText() : null);
		}

		private String getCheckinErrorText(final String sCheckinStatus) {
			// Any status that is not one of the four known codes, including null or an empty
			// string, falls back to "Failed to query the central server." The English text is then
			// localised through m_String.
			final String st = QUERY_FAILED_CAPS.equals(sCheckinStatus) ? QUERY_FAILED
						: REQUEST_NOT_IN_TRANSIT_CAPS.equals(sCheckinStatus) ? REQUEST_NOT_IN_TRANSIT
						: REQUEST_NOT_FOUND_CAPS.equals(sCheckinStatus) ? REQUEST_NOT_FOUND
						: REQUEST_NOT_LOCAL_CAPS.equals(sCheckinStatus) ? REQUEST_NOT_LOCAL : FAILED_TO_QUERY;
			return m_String.getString(st);
		}

		protected String getDeliveryMethod() {
			return m_sDeliveryMethod;
		}

		protected String getUrl() {
			return m_sUrl;
		}

		protected String getOther() {
			return m_sOther;
		}

		protected String getStatusBarMsg() {
			return m_sStatusBarMsg;
		}

		protected boolean isCancelled() {
			return m_bCancelled;
		}
	}

	/**
	 * Obtain the request details or the checkin in-transit requests.
	 *
	 */
	private class CheckinRequestTask extends ProgressDialog.Task {
		private transient EnumMap<MilNRProtocol.PAGE_INDEX, String> m_vCheckin;
		private transient Hashtable<String, ? extends String> m_Ht;
		/**
		 * Starts as "" so getCheckinStatus returns a non-null value if doTask never set it.
		 */
		private transient String m_sCheckinStatus = "";
		private final transient CHECKIN_TASK m_eCheckinTask;
		private final transient boolean m_bNotifyPatron;
		private final transient String m_sDeliveryMethod;
		private final transient String m_sRequestID;
		private final transient String m_sText;
		private final transient String m_sUrl;

		 /**
		  * Creates a task to process the given command.
		  * @param eCheckinTask  enumerated command to process
		  */
		public CheckinRequestTask(final String sRequestId, final CHECKIN_TASK eCheckinTask) {
			m_sRequestID = sRequestId;
			m_eCheckinTask = eCheckinTask;
			m_sUrl = "";
			m_sText = "";
			m_sDeliveryMethod = "";
			m_bNotifyPatron = true;
		}

		/**
		  * Creates a task to process a checkin request.
		  * @param eCheckinTask  enumerated command to process
		  */
		public CheckinRequestTask(final String sRequestId, final String sDeliveryMethod, final String sUrl, final String sText,
				final boolean bNotifyPatron, final CHECKIN_TASK eCheckinTask) {
			m_sRequestID = sRequestId;
			m_sDeliveryMethod = sDeliveryMethod;
			m_sText = sText;
			m_sUrl = sUrl;
			m_eCheckinTask = eCheckinTask;
			m_bNotifyPatron = bNotifyPatron;
		}

		/**
		 * Returns the maximum range value for this task.
		 */
		@Override
		public int getMaximumValue() {
			// Each task is a single server call, shown as one progress step.
			return 1;
		}

		@Override
		public Component getComponent() {
			return m_eCheckinTask.getComponent();
		}

		/**
		 * Perform the action associated with this task.
		 */
		@Override
		public void doTask() {
			switch (m_eCheckinTask) {
				case CHECKIN_STATUS:
					m_sCheckinStatus = MilNRProtocol.getCheckinStatus(m_sRequestID);
					break;
				case CHECKIN_PROCESS:
					m_vCheckin = MilNRProtocol.checkinRequest(m_sRequestID, m_sDeliveryMethod, m_sUrl, m_sText, m_bNotifyPatron);
					// The in-transit list is fetched in the same task after the checkin so the
					// table reflects the removal.
					m_Ht = MilNRProtocol.getIntransitRequests();
					break;
				case TABLE_UPDATE:
					m_Ht = MilNRProtocol.getIntransitRequests();
					break;
				case REQUEST_DETAILS:
					m_vCheckin = MilNRProtocol.getIntransitRequestDetails(m_sRequestID);
					break;
				default:
					break;
			}
		}

		public EnumMap<MilNRProtocol.PAGE_INDEX, String> getCheckin() {
			return m_vCheckin;
		}

		public Hashtable<String, ? extends String> getTableUpdate() {
			return m_Ht;
		}

		public String getCheckinStatus() {
			return m_sCheckinStatus;
		}
	}

	/**
	 * This is the table for the checked in requests.
	 *
	 */
	private class CheckinTable extends miltable implements MouseListener {
		/**
		 * Constructs a checkin table with the specified model.
		 */
		public CheckinTable(final CheckinTableModel cm) {
			super(cm);
		}

		@Override
		public void changeSelection(final int rowIndex, final  int columnIndex, final boolean toggle, final boolean extend) {
			// Keyboard and programmatic selection changes go through here as well, so the request
			// id field always follows the selected row.
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
			updateRequestIDField();
		}

		@Override
		public void processMouseEvent(final MouseEvent e) {
			// Control events skip the default JTable selection handling, which would toggle or
			// extend the selection. Instead control presses go to mousePressed, where a control-click
			// on the selected row clears the selection and the request id field.
			if (e.isControlDown()) {
				if (e.getID() == MouseEvent.MOUSE_PRESSED) {
					mousePressed(e);
				}
				e.consume();
			} else {
				super.processMouseEvent(e);
			}
		}

		@Override
		public void mouseClicked(final MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			// do nothing
		}

		/**
		 * Select the row under the mouse and copy its request id to the text field; a control-click on a
		 * selected row clears the selection. A double click shows the request details.
		 */
		@Override
		public void mousePressed(final MouseEvent e) {
			final Point p = e.getPoint();
			if (p != null) {
				final int nRow = rowAtPoint(p);
				if (nRow >= 0) {
					if (e.isControlDown() && isRowSelected(nRow)) {
						// unselect checkin request from the table and clear the request id field
						clearSelection();
						getTopPanel().getCheckinPanel().getReqIDField().setText("");
						getViewActn().setEnabled(false);
						e.consume();
					} else {
						setRowSelectionInterval(nRow, nRow);
						getViewActn().setEnabled(true);
						updateRequestIDField();
					}
				}
			}
			// open the checkin request details dialog box
			if (e.getClickCount() >= 2) {
				showDetails();
			}
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			// do nothing
		}
	}

	/**
	 * Table model that remembers its last sort column and direction.
	 *
	 */
	private static class CheckinTableModel extends miltablemodel {
		public static final int NR_REQUESTID_COL = 0;
		// last sort column and direction, ascending by default
		private transient int m_nColumn = 0;
		private transient boolean m_bAscending = true;

		/**
		 * Creates the model.
		 * @param bCaseInsensitiveSort whether sorting ignores case
		 */
		public CheckinTableModel(final boolean bCaseInsensitiveSort) {
			super(bCaseInsensitiveSort);
		}

		@Override
		public boolean sortModel(final int column, final boolean ascending) {
			// The column and direction are recorded so updateTable can restore the sort after the
			// model is refilled.
			m_nColumn = column;
			m_bAscending = ascending;
			return super.sortModel(column, ascending);
		}

		protected boolean isAscending() {
			return m_bAscending;
		}

		public int getColumn() {
			return m_nColumn;
		}
	}

	/** When the checkin panel is selected, set focus to the requestid field by default. */
	protected final class CheckinFocusTraversalPolicy extends FocusTraversalPolicy {

		// set focus to text field by default
		@Override
		public Component getDefaultComponent(final Container nsp) {
			return getTopPanel().getCheckinPanel().getReqIDField();
		}

		@Override
		public Component getLastComponent(final Container nsp) {
			return getTopPanel().getDeliveryMethodPanel().getNotifyPatron();
		}

		@Override
		public Component getInitialComponent(final Window win) {
			return getTopPanel().getCheckinPanel().getReqIDField();
		}

		@Override
		public Component getFirstComponent(final Container nsp) {
			return getTopPanel().getCheckinPanel().getReqIDField();
		}

		// "clockwise" focus tranversal policy implementation
		@Override
		public Component getComponentAfter(final Container nsp,final Component c) {
			// textfield- checkin button
			if (c.equals(getTopPanel().getCheckinPanel().getReqIDField())) {
				return getTopPanel().getCheckinPanel().getCheckin();
			}
			// checkin button- pickup button
			if (c.equals(getTopPanel().getCheckinPanel().getCheckin())) {
				return getTopPanel().getDeliveryMethodPanel().getPickup();
			}
			// pickup button- delivery button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getPickup())) {
				return getTopPanel().getDeliveryMethodPanel().getDelivery();
			}
			// delivery button - email button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getDelivery())) {
				return getTopPanel().getDeliveryMethodPanel().getEmail();
			}
			// email button - url button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getEmail())) {
				return getTopPanel().getDeliveryMethodPanel().getUrl();
			}
			// url button - other button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getUrl())) {
				return getTopPanel().getDeliveryMethodPanel().getOther();
			}
			// other button - notify button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getOther())) {
				return getTopPanel().getDeliveryMethodPanel().getNotifyPatron();
			}
			// notify button - requestid field
			return getTopPanel().getCheckinPanel().getReqIDField();
		}

		// "counterclockwise" focus tranversal policy implementation
		@Override
		public Component getComponentBefore(final Container nsp,final Component c) {
			// requestid field- notify button
			if (c.equals(getTopPanel().getCheckinPanel().getReqIDField())) {
				return getTopPanel().getDeliveryMethodPanel().getNotifyPatron();
			}
			// notify button- other button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getNotifyPatron())) {
				return getTopPanel().getDeliveryMethodPanel().getOther();
			}
			// other button - url button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getOther())) {
				return getTopPanel().getDeliveryMethodPanel().getUrl();
			}
			// url button - email button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getUrl())) {
				return getTopPanel().getDeliveryMethodPanel().getEmail();
			}
			// email button - delivery button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getEmail())) {
				return getTopPanel().getDeliveryMethodPanel().getDelivery();
			}
			// delivery button - pickup button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getDelivery())) {
				return getTopPanel().getDeliveryMethodPanel().getPickup();
			}
			// pickup button - checkin button
			if (c.equals(getTopPanel().getDeliveryMethodPanel().getPickup())) {
				return getTopPanel().getCheckinPanel().getCheckin();
			}
			// checkin button- requestid field
			return getTopPanel().getCheckinPanel().getReqIDField();
		}
	}
}
