/*
 * Builds a panel where a user keys or scans item barcodes, looks each one up through the local
 * search connection, and lists the matching item with its bib title and call number in a table
 * that has a delete checkbox. Enter or the Search button reaches actionPerformed, which calls
 * scanBarcode and then searchForBarcode. That opens the item and calls retrieveParentBibRec to
 * fill the current bib, title and call number fields. updateTable then turns those fields into a
 * row and records the barcode in m_ScannedBarcodes so it cannot be added twice. startPanel shows
 * the panel in a dialog and, after confirmation, passes the record numbers of checked rows to
 * deleterecspanel.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWTable;
import com.taltalix.sierraweb.ui.SierraTable;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class extends iiipanel and creates a panel for scanning in item barcodes and choosing which of the
 * found items to delete.
 *
 */
public class ScanDeleteItems extends iiipanel implements ActionListener, PopupMenuListener {
	private JPanel m_ControlPanel;
	private JPanel m_ScanPanel;
	private JPanel m_ItemsPanel;
	private JLabel m_ScanFldLabel;
	private iiitextfield m_ScanFld;
	private JButton m_SearchButton;
	private SierraTable m_ItemsTable;
	/**
	 * Row model for the table; column 1 holds the record number and column 4 the delete flag, and
	 * startPanel and PopupListener read and write them by those indexes.
	 */
	private DeleteItemsTableModel m_TableModel;
	private JScrollPane m_ItemsTableScrollPane;
	private Border im_ItemsPanelBorder = null;
	private iiiaction m_closeActn;
	private iiipopupmenu m_PopupMenu;
	private iiimenuitem m_DeleteItem;
	private iiimenuitem m_DoNotDeleteItem;

	/**
	 * Visible width of the scan field, in columns.
	 */
	private static final int SCAN_BOX_LENGTH = 18;
	/**
	 * Put before the barcode to form the index search string, so the code "A1" is searched as
	 * "bA1|".
	 */
	private static final String searchTag = "b"; //barcode
	public static milstring m_String = milstring.getInstance();
	private static final String SCAN_FIELD_LABEL = "Key or Scan Barcode";
	private static final String NOT_FOUND = "No item record found.";
	/**
	 * Shown when the START search call returns true.
	 */
	private static final String TOO_MANY_HITS = "More than 5000 matching records Found";
	/**
	 * m_String.format fills %0 with the barcode and %1 with the number of item entries found.
	 */
	private static final String MULTIPLE_HITS = "Unable to delete barcode %0, found %1 duplicate items";
	private static final String ALREADY_SCANNED = "This Barcode has already been Scanned";
	private static final String CONFIRM_DELETE = "You are about to delete these records.  Do you wish to continue?";
	/**
	 * Only its first character is used; record numbers that contain that character are not
	 * accepted as items to delete.
	 */
	private static final String STR = "@ill";

	/**
	 * Scratch state for the barcode being handled: searchForBarcode and retrieveParentBibRec set
	 * these fields, and updateTable reads them to build the row.
	 */
	private RecordID m_currentItemID = null;
	private RecordID m_currentBibID = null;
	private VarField m_currentBarcode = null;
	private VarField m_currentTitle = null;
	private VarField m_currentCallNum = null;
	/**
	 * Value written to the Delete column of the next row that is added.
	 */
	private boolean m_deleteYN = false;
	private String m_sLastScan = "";
	private boolean init = false;

	/**
	 * Read and written only inside synchronized(this), so isBarcodeScanInProcess sees the current
	 * value from any thread.
	 */
	private boolean m_bScanInProcess = false;
	private boolean m_bEnterScanStarted = false; // web version: toggled on each Enter in the scan field

	/**
	 * Reused by every search; it holds the group and entry counts of the last sendSearch, and
	 * searchForBarcode branches on them.
	 */
	private SearchConnection.SearchHandle im_sSearchHandle = new SearchConnection.SearchHandle();
	/**
	 * Keys are barcodes that already have a row. Values are always null, so the map works as a
	 * set.
	 */
	private Map m_ScannedBarcodes = new HashMap();


	// Constructor
	public ScanDeleteItems() {
		super(new BorderLayout());
		// Builds the controls on first use and adds them at CENTER.
		pack();
	}

	public JPanel getControlPanel() {
		// Built once; later calls return the same panel.
		if (m_ControlPanel == null) {
			JPanel p = new JPanel(new BorderLayout(0, 60));
			p.setBorder(BorderFactory.createEtchedBorder());

			//scan panel
			m_ScanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			m_ScanFldLabel = new JLabel(m_String.getString(SCAN_FIELD_LABEL));
			m_ScanPanel.add(m_ScanFldLabel);

			// Inserted text is cut at its first newline, so "123\n456" goes into the field as
			// "123"; null content is ignored.
			m_ScanFld = new iiitextfield() {
				@Override
				public void replaceSelection(String content) {
					if (content == null) {
						return;
					}
	
					int index = content.indexOf('\n');
					
					if (index > -1) {
						content = content.substring(0, index);
					}
					
					super.replaceSelection(content);
				}
			};
			m_ScanFld.setColumns(SCAN_BOX_LENGTH);
			// Enter in the field fires actionPerformed, just as the Search button does.
			m_ScanFld.addActionListener(this);

			m_SearchButton = computil.getJButton("&Search", null, 2.0);
			m_SearchButton.addActionListener(this);

			m_ScanPanel.add(m_ScanFld);
			m_ScanPanel.add(m_SearchButton);
			m_ScanPanel.add(Box.createRigidArea(new Dimension(5, 5)));

			//items panel
			m_ItemsPanel = new JPanel(new BorderLayout());
			im_ItemsPanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(0, 3, 3, 3));
			m_ItemsPanel.setBorder(im_ItemsPanelBorder);
			UIManager.addPropertyChangeListener(new uipropertychangelistener(m_ItemsPanel));

			m_TableModel = new DeleteItemsTableModel();

			// The web skin gets an SWTable and other skins a BasicTable; both are used through
			// SierraTable, and asJTable supplies the Swing component for the scroll pane.
			if (AppContext.isWebSkin()) {
				m_ItemsTable = new SWTable(m_TableModel);
			} else {
				m_ItemsTable = new BasicTable(m_TableModel);
			}

			m_ItemsTableScrollPane = new JScrollPane(m_ItemsTable.asJTable(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			m_ItemsTableScrollPane.setBackground(getBackground());
			m_ItemsPanel.add(m_ItemsTableScrollPane, BorderLayout.CENTER);

			p.add(m_ScanPanel, BorderLayout.NORTH);
			p.add(m_ItemsPanel, BorderLayout.CENTER);

			m_ControlPanel = p;
		}

		return m_ControlPanel;
	}

	//methods
	public void pack() {
		JPanel controlPanel = getControlPanel();

		if (controlPanel != null) {
			add(controlPanel, BorderLayout.CENTER);
		}
	}

	//show the scan dialog and hand the rows marked for deletion to deleterecspanel
	public void startPanel() {
		// This panel is embedded in the dialog; option 0 is Delete Items and option 1 is Cancel,
		// following the order of the addOptButton calls.
		milmsgbox msgbox = new milmsgbox("Scan/Delete Items", milmsgbox.PLAIN_DIALOG);
		msgbox.addOptButton("&Delete Items");
		msgbox.addOptButton("&Cancel");
		msgbox.addObjElement(this);
		
		// Runs script in the web client that hides elements of class vl with a black background
		// inside this panel's text components.
		AppContext.jsExec("$('.ScanDeleteItems .JTextComponent .vl').filter(function() { return $(this).css('background-color') == 'rgb(0, 0, 0)' }).css('display','none');");
		
		// Blocks until the dialog closes; any answer other than 0 tells deleterecspanel not to
		// process.
		Integer response = (Integer) msgbox.showDialog(this);
		if (response.intValue() == 0) {
			if (!confirmAction("Process Delete", CONFIRM_DELETE)) {
				deleterecspanel.setProcessScanDelete(false);
			} else {
				deleterecspanel.setProcessScanDelete(true);
				//Get the selection rec
				for (int row = 0; row < m_TableModel.getRowCount(); row++) {
					String recnum = (String) m_TableModel.getValueAt(row, 1);
					Boolean action = (Boolean) m_TableModel.getValueAt(row, 4);
					if (action) {
						deleterecspanel.setScanDeleteRecnum(recnum);
					}
				}
			}

		} else {
			deleterecspanel.setProcessScanDelete(false);
		}
	}

	//focuses the scan field
	public void requestFocus() {
		m_ScanFld.requestFocus();

		if (!init) {
			init = true;
		}
	}

	public void actionPerformed(ActionEvent e) {
		boolean goAhead = true;

		// In the AjaxSwing web version only, Enter events from the scan field alternate. The first
		// one sets m_bEnterScanStarted and is ignored, and the next one clears it and runs the
		// search. Button clicks are never skipped.
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) // This code is only for the web (AjaxSwing) version 
		{
			if (e.getSource() == m_ScanFld) {
				if (!m_bEnterScanStarted) {
					m_bEnterScanStarted = true;
					goAhead = false;
				} else {
					m_bEnterScanStarted = false;
				}
				
			}
		}

		if (goAhead) {
			if (e.getSource() == m_ScanFld || e.getSource() == m_SearchButton) {
				
				busyCursor();
				
				// Clears the message tray before each search.
				statusbar.getStatusBar(this).setMessageTray("");
				
				String sTarget = m_ScanFld.getText();
				
				scanBarcode(sTarget);
				
				unbusyCursor();
				
				// The field is cleared and refocused after every search, whether or not a row was
				// added, so it is ready for the next scan.
				clearScanFieldAndRefocus(true);
			} 	
				
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	public void setLastScan(String code) {
		m_sLastScan = code;
	}

	/**
	 * True only while scanBarcode is between setting the flag and clearing it in its finally
	 * block.
	 */
	public boolean isBarcodeScanInProcess() {
		// Want this to return the true state of it now
		synchronized (this) {
			return m_bScanInProcess;
		}
	}

	//methods
	private void scanBarcode(String sText) {
		// Empty input shows the scan label as a warning, and a barcode that already has a row
		// warns; both return before the flag is set or any search runs.
		if (sText.length() < 1) {
			showDialog(sText, SCAN_FIELD_LABEL);

			return;
		} else if (m_ScannedBarcodes.containsKey(sText)) {
			showDialog(sText, ALREADY_SCANNED);

			return;
		}

		// Guard ourselves, set the in process flag while the scan is handled
		synchronized (this) {
			m_bScanInProcess = true;
		}

		try {
			if (sText == null || sText == "") {
				return;
			}

			// After the search, the current item, barcode, title and call number are set back to
			// null so the next scan starts empty; the current bib id is left as it is.
			setLastScan(sText);
			searchForBarcode(sText);
			
			//clean up our objects
			setCurrentItemId(null);
			setCurrentBarcode(null);
			setCurrentTitle(null);
			setCurrentCallNum(null);
		} finally {
			// Runs even if the search throws, so the flag never stays set.
			synchronized (this) {
				m_bScanInProcess = false;
			}
		}
	}

	public void searchForBarcode(String code) {
		// For example, the code "A1" gives the search string "bA1|".
		String sSearch = searchTag + code + "|";

		//Local search connection
		SearchConnection conn = LocalSearchConnection.getInstance();

		// When sendSearch with START returns true, the search is finished, the too-many-hits
		// message is shown and nothing is added.
		if (conn.sendSearch(sSearch, SearchConnection.START, im_sSearchHandle)) {
			conn.sendSearch(sSearch, SearchConnection.FINISH, im_sSearchHandle);
			milmsgbox mb = new milmsgbox();
			mb.addMessage(m_String.getString(TOO_MANY_HITS));
			mb.showDialog(this);
			return;
		}

		// Exactly one group and one entry: that entry is loaded and handled directly.
		if ((im_sSearchHandle.getGroupCount() == 1) && (im_sSearchHandle.getEntryCount() == 1)) { //IF ONLY ONE HIT
			List entries = new ArrayList(1);
			conn.loadEntries(sSearch, 1, 1, entries, 'a', "B", 0, 0, im_sSearchHandle);

			if (entries.size() > 0) {
				indexentry entry = (indexentry) entries.get(0);
				String recnum = entry.getRecnum();
				RecordID id = RecordID.Utils.createID(null, recnum);
				WorkRec irec = null;

				if (id != null) {
					setCurrentItemId(id);
					irec = (WorkRec) RecordManager.Utils.openRecord(this, id, RecordOp.READ);
				}

				if (irec == null) {
					setCurrentItemId(null);
				} else {
					// A record that is not an ItemRecord, or whose number contains the first
					// character of STR, is reported as not found.
					if (!(irec instanceof ItemRecord) || recnum.contains(STR.substring(0,1))) {
						setCurrentItemId(null);
						showDialog(code, NOT_FOUND);
						return;
					}

					VarField barcode_fld = null;
					barcode_fld = FieldUtils.getVarField(irec, 'b');

					// The barcode read from the record, not the typed text, is checked against the
					// barcodes that already have rows.
					if (m_ScannedBarcodes.containsKey(getVarFldContent(barcode_fld))) {
						showDialog(getVarFldContent(barcode_fld), ALREADY_SCANNED);
					} else {
						setDeleteYN(true); //default the item to be selected for deletion

						// The row is added only when the bib lookup goes on; after a stop (several
						// bibs, no bib declined, bib load error) the item is not processed.
						if (retrieveParentBibRec(irec)) {
							setCurrentBarcode(barcode_fld);
							
							updateTable(irec);
						}
					}

					// The item record is closed whether or not a row was added.
					irec.close();
					irec = null;
				}
			}
		} else if ((im_sSearchHandle.getGroupCount() > 1) || (im_sSearchHandle.getEntryCount() > 1)) { //IF MULTIPLE HITS- when more than 1 group or 1 index entry
			List indexEntries = new ArrayList(1);
			List entries = new ArrayList(1);
			conn.loadEntries(sSearch, 1, im_sSearchHandle.getEntryCount(), indexEntries, 'a', "B", 0, 0, im_sSearchHandle);

			//barcode already processed for scanning.
			Map mBarcodes = new HashMap();

			if (indexEntries.size() > 0) {
				entries = getItemEntry(indexEntries);
			}

			if (entries.size() > 0) {
				// With two or more item entries the duplicate warning is shown, for example
				// "Unable to delete barcode X, found 2 duplicate items", and none is added.
				// Exactly one entry is processed like a single hit.
				if (entries.size() > 1) { //a warning if combined hits for this barcode is > 1
					showDialog(code, m_String.format(MULTIPLE_HITS, code, entries.size()));
				}

				//but if only 1 item then process it
				if (entries.size() == 1) {
					for (int i = 0; i < entries.size(); i++) {
						indexentry entry = (indexentry) entries.get(i);
						String recnum = entry.getRecnum();
						RecordID id = RecordID.Utils.createID(null, recnum);
						WorkRec irec = null;

						if (id != null) {
							setCurrentItemId(id);
							irec = (WorkRec) RecordManager.Utils.openRecord(this, id, RecordOp.READ);

							if (irec == null) {
								setCurrentItemId(null);
							} else {
								VarField barcode_fld = null;
								barcode_fld = FieldUtils.getVarField(irec, 'b');

								// Warns only when the record's barcode already has a row, differs
								// from the typed code, and has not been met earlier in this call;
								// mBarcodes is local to this call.
								if (m_ScannedBarcodes.containsKey(getVarFldContent(barcode_fld)) && !code.equals(getVarFldContent(barcode_fld)) && !mBarcodes.containsKey(getVarFldContent(barcode_fld))) {
									showDialog(getVarFldContent(barcode_fld), ALREADY_SCANNED);
								} else {
									//default the item to be selected for deletion
									mBarcodes.put(getVarFldContent(barcode_fld), null);
												
									setCurrentBarcode(barcode_fld);
									
									setDeleteYN(true);
									
									if (retrieveParentBibRec(irec))
										updateTable(irec);
								}

								irec.close();
								irec = null;
							}
						}
					}
				}
			} else {
				// No item entries were left after filtering, so the barcode counts as not found.
				showDialog(code, NOT_FOUND);
			}
		} else { //no hits
			// Remaining case: zero groups or zero entries.
			if ((im_sSearchHandle.getGroupCount() == 0) || (im_sSearchHandle.getEntryCount() == 0)) {
				showDialog(code, NOT_FOUND);
			}
		}
	}

	/**
	 * Keeps, in their original order, the entries whose record number starts with "i" and does not
	 * contain the first character of STR; "i123" is kept and "b456" is dropped.
	 */
	public List getItemEntry(List indexEntry) {
		List entries = new ArrayList(1);

		for (int i = 0; i < indexEntry.size(); i++) {
			indexentry entry = (indexentry) indexEntry.get(i);
			String recnum = entry.getRecnum();

			if (recnum.startsWith("i") && !recnum.contains(STR.substring(0,1))) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * Returns false when the caller must not add a row. With no bib link, the user is asked: Yes
	 * creates a new item record model and returns true with title and call number untouched, and
	 * No returns false. With one link, the bib is opened and loaded, and a load error shows its
	 * message and returns false; otherwise the title and call number are filled. With several
	 * links, a warning is shown and false is returned.
	 */
	public boolean retrieveParentBibRec(WorkRec irec) {
		RecordID bibID = null;

		//get the linked bib on item
		RecordLink[] bibLinks = LinkUtils.getLinksOfType(irec, RecordType.BIB);

		if (bibLinks.length < 1) { //IF no bib attached to the item record, THEN ask the user
			String title = m_String.format("No Bib Record (%0)", getCurrentItemId());
			milmsgbox mb = new milmsgbox(title, milmsgbox.YESORNO_DIALOG);
			mb.addMessage(m_String.getString("NO BIB Record"));

			Integer response = (Integer) mb.showDialog(this);

			if (response.intValue() == 0) {
				ILSModel ilsModel = new ILSModel();
				ilsModel.createNewRecordModel(RecordType.ITEM);
			} else {
				return false; //end here, dont process, let user fix problem
			}
		} else {
			if (bibLinks.length == 1) {
				// Index 0 is the only link, since exactly one was found.
				bibID = LinkUtils.getLink(irec, 0, RecordType.BIB);

				if (bibID != null) {
					setCurrentBibId(bibID);

					WorkRec brec = (WorkRec) RecordManager.Utils.openRecord(this, bibID, RecordOp.READ);
					// The load status is checked before any field of the bib is read.
					RecordStatus status = brec.load();

					if (status.isError()) {
						milmsgbox errorDlg = new milmsgbox("Error");
						errorDlg.addMessage(status.getMessage());
						errorDlg.showDialog(this);

						return false;
					} else {
						//get the first 't' field for the title
						VarField title_fld = null;
						// The title comes from the bib's 't' field.
						FieldSpec.Var marcTitleSpec = FieldSpecFactory.getVar('t');
						title_fld = FieldUtils.getVarField(brec, marcTitleSpec);
						setCurrentTitle(title_fld);

						//get the call num from the item record
						VarField callnum_fld = null;
						FieldSpec.Var callNumSpec = FieldSpecFactory.getVar('c');
						callnum_fld = FieldUtils.getVarField(irec, callNumSpec);

						//if no item call num then get the bib call num
						if (callnum_fld == null) {
							callNumSpec = FieldSpecFactory.getVar('c');
							callnum_fld = FieldUtils.getVarField(brec, callNumSpec);
						}

						setCurrentCallNum(callnum_fld);
					}

					brec.close();
					brec = null;
				}
			} else { //if multiple bibs attached to item
				String title = m_String.format("Warning (%0)", getCurrentItemId());
				milmsgbox mb = new milmsgbox(title);
				mb.addMessage(m_String.getString("Item attached to multiple bib, there should only be one item attached to the bib record."));
				mb.showDialog(this);

				return false; //end here, dont process, let user fix problem
			}
		}

		return true;
	}

	public void setDeleteYN(boolean value) {
		m_deleteYN = value;
	}

	public boolean getDeleteYN() {
		return m_deleteYN;
	}

	//generic method for display dialog
	private void showDialog(String title, String message) {
		// The title is usually the scanned barcode, and the message is looked up through
		// milstring; the page is reloaded before each dialog is shown.
		milmsgbox dlg = new milmsgbox(title, milmsgbox.WARNING_DIALOG);
		dlg.addMessage(milstring.getInstance().getString(message));
		AppContext.reloadPage();
		dlg.showDialog(this);
	}

	//generic method for confirm actions with user
	private boolean confirmAction(String title, String message) {
		milmsgbox dlg = new milmsgbox(title, milmsgbox.YESORNO_DIALOG);
		dlg.addMessage(milstring.getInstance().getString(message));

		Integer response = (Integer) dlg.showDialog(this);

		// Option 0 of the yes/no dialog is Yes.
		if (response.intValue() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	* Utilities methods.
	*/
	public VarField getCurrentBarcode() {
		return m_currentBarcode;
	}

	public void setCurrentBarcode(VarField barcode) {
		m_currentBarcode = barcode;
	}

	public RecordID getCurrentItemId() {
		return m_currentItemID;
	}

	public void setCurrentItemId(RecordID id) {
		m_currentItemID = id;
	}

	public RecordID getCurrentBibId() {
		return m_currentBibID;
	}

	public void setCurrentBibId(RecordID id) {
		m_currentBibID = id;
	}

	public VarField getCurrentTitle() {
		return m_currentTitle;
	}

	public void setCurrentTitle(VarField title) {
		m_currentTitle = title;
	}

	public VarField getCurrentCallNum() {
		return m_currentCallNum;
	}

	public void setCurrentCallNum(VarField callnum) {
		m_currentCallNum = callnum;
	}

	/**
	* Adds a row for the record and remembers its barcode as scanned.
	*/
	public void updateTable(WorkRec rec) {
		// Columns are added in the model's order: barcode, record type identifier joined to the
		// record number, title, call number, delete flag. A null current field becomes "".
		if (rec == null) {
			return;
		}

		Vector row = new Vector(m_TableModel.getColumnCount());

		String barcode = "";
		VarField barcodeFld = getCurrentBarcode();

		if (barcodeFld != null) {
			barcode = getVarFldContent(barcodeFld);
		}

		row.add(barcode);
		row.add(rec.getRecordType().getIdentifier() + rec.getRecordNumber());

		String recTitle = "";
		VarField titleFld = getCurrentTitle();

		if(titleFld != null) {
			recTitle = getVarFldContent(titleFld);
		}

		row.add(recTitle);
		

		String callNum = "";
		VarField callNumFld = getCurrentCallNum();

		if (callNumFld != null) {
			callNum = getVarFldContent(callNumFld);
		}

		row.add(callNum);
		row.add(Boolean.valueOf(getDeleteYN()));

		m_TableModel.addRow(row);

		// The barcode as shown in the row is recorded, so scanBarcode rejects the same text later.
		m_ScannedBarcodes.put(barcode, null);

		// Scrolls so the newly added last row is visible.
		m_ItemsTable.scrollToCell(m_TableModel.getRowCount() - 1, 0, false);
	}

	/**
	 * Joins the content of each element with single spaces, so elements "abc" and "def" give "abc
	 * def"; returns "" when the iterator is null. varfld must not be null.
	 */
	public String getVarFldContent(VarField varfld) {
		ElementSpecIterator i = varfld.iterator();

		if (i != null) {
			StringBuffer buf = new StringBuffer();
			boolean first = true;

			while (i.hasNext()) {
				if (first) {
					first = false;
				} else {
					buf.append(' ');
				}

				buf.append(i.next().getContent());
			}

			return buf.toString();
		}

		return "";
	}

	//helper methods
	//clear scan fields
	private void clearScanFieldAndRefocus(boolean clear) {
		if (clear) {
			m_ScanFld.setText("");
		}

		m_ScanFld.requestFocus();
	}

	public void clearParameters() {
		// Run by the Close action: clears the results tray and the scan field, refocuses the field
		// and disables Close again; it needs m_closeActn to have been created by setupActions.
		statusbar.getStatusBar(this).setResultsTray(null);
		m_ScanFld.setText("");
		m_ScanFld.requestFocus();
		m_closeActn.setEnabled(false);
	}

	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		m_ScanFld.setEnabled(bEnabled);
		m_SearchButton.setEnabled(bEnabled);

		// m_closeActn is null before setupActions and after removeActions.
		if (m_closeActn != null) {
			m_closeActn.setEnabled(bEnabled);
		}
	}

	public void setupActions(iiiactionmanager actionMgr) {
		// Creates the Close action only once, adds it to the File menu and leaves it disabled.
		if (m_closeActn == null) {
			m_closeActn = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png") {
				public void actionPerformed(ActionEvent e) {
					clearParameters();
				}
			};

			actionMgr.add(iiiactionmanager.FILE_MENU, m_closeActn, true);
			m_closeActn.setEnabled(false);
		}
	}

	public void removeActions(iiiactionmanager actionMgr) {
		if (m_closeActn != null) {
			actionMgr.remove(m_closeActn, true);
			// Setting it to null lets a later setupActions create and register it again.
			m_closeActn = null;
		}
	}

		private class PopupListener implements popuplistener {

		public void popupAction(popupevent e) {
			// The row is the one under the point where the popup was opened; the event id chooses
			// whether its Delete cell becomes true or false.
			Point p = m_PopupMenu.getPointInvokedAt();
			int row = m_ItemsTable.asJTable().rowAtPoint(p);

			switch(e.getID()) {
			case 27: // delete
				m_TableModel.setValueAt(Boolean.valueOf(true), row, 4);
				break;
			case 41: // do not delete
				m_TableModel.setValueAt(Boolean.valueOf(false), row, 4);
				break;
			default:
				break;
			}
		}
	}

	/*
	* Table modeling classes.
	*/



	private class DeleteItemsTableModel extends miltablemodel {
		/**
		 * These header keys are translated through m_String when the column names are built.
		 */
		protected static final String BARCODE = "Barcode";
		protected static final String RECORD = "Record No";
		protected static final String TITLE = "Title";
		protected static final String CALLNUM = "Call Num";
		protected static final String DELETE = "Delete";

		/**
		 * Names and types are both indexed by column, and the type strings drive the weights,
		 * editability and column class.
		 */
		private Vector m_vColumnNames;
		private Vector m_vColumnTypes;

		private DeleteItemsTableModel() {
			// Names and types are installed first; the weights that follow are keyed by the type
			// strings.
			createColumnNames();
			setColumnNames(m_vColumnNames);

			createColumnTypes();
			setColumnTypes(m_vColumnTypes);

			setColumnWeights();
		}

		public void clear() {
			// Removes every row and keeps the same columns.
			setDataVector(null, m_vColumnNames, m_vColumnTypes);
		}

		private void createColumnNames() {
			m_vColumnNames = new Vector();
			m_vColumnNames.addElement(m_String.getString(BARCODE));
			m_vColumnNames.addElement(m_String.getString(RECORD));
			m_vColumnNames.addElement(m_String.getString(TITLE));
			m_vColumnNames.addElement(m_String.getString(CALLNUM));
			m_vColumnNames.addElement(m_String.getString(DELETE));
		}

		private void createColumnTypes() {
			m_vColumnTypes = new Vector();
			m_vColumnTypes.addElement("barcode");
			m_vColumnTypes.addElement("_recnum");
			m_vColumnTypes.addElement("title");
			m_vColumnTypes.addElement("callno");
			m_vColumnTypes.addElement("checkbox");
		}

		public void setColumnWeights() {
			// Relative column widths by type; the title is the widest at 0.75.
			setColumnTypeWeight("barcode", 0.35F);
			setColumnTypeWeight("_recnum", 0.10F);
			setColumnTypeWeight("title", 0.75F);
			setColumnTypeWeight("callno", 0.30F);
			setColumnTypeWeight("checkbox", 0.20F);
		}

		public Class getColumnClass(int c) {

			String sColumnType = getColumnType(c);

			// The checkbox column reports Boolean so it is drawn as a checkbox. Other columns take
			// the class of their row-0 value, or Object when that value is null.
			if (sColumnType != null && sColumnType.equals("checkbox")) {
				return Boolean.class;
			} else {
				Object value = getValueAt(0,c);
				
				if(value != null) {
					return getValueAt(0, c).getClass();
				} else {
					return Object.class;
				}
			}
		}

		public boolean isCellEditable(int row, int col) {

			String type = getColumnType(col);

			// Only the Delete column can be edited, so the user can toggle it while the other
			// cells stay fixed.
			if (type != null && type.equals("checkbox")) {
				return true;
			} else {
				return false;
			}
		}

	}
}
