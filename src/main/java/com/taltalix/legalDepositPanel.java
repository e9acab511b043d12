/*
 * Runs a scan-driven intake screen. A scanned standard number is searched in a chosen index and
 * resolved to one bib record, which is either found, picked from a browse or newly created. That
 * bib's single attached item is then routed either to store or to cataloguing. Control flows from
 * actionPerformed through scanISBNOrISSN, searchForISBNOrISSN, processRecord, processRecord2 and
 * promptForStoreOrCataloging to sendToStore or sendToCataloging, and each routed bib becomes a row
 * in the results table. The steps share per-scan state in fields, which record dialogs fill
 * through recordAction and scanISBNOrISSN resets after each scan; verifySetup must first load the
 * configured codes, letters and tests the routing compares against.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;
import com.taltalix.util.charset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;

/**
 * Panel that owns the scan box, index chooser, results table and its popup menu; it listens to its
 * own controls, to record dialogs through recordAction, and to index selection changes through
 * itemStateChanged.
 */
public class legalDepositPanel extends iiipanel
        implements ActionListener, PopupMenuListener, recordlistener, ItemListener {

  /**
   * Outer panel built once by getControlPanel; it holds the scan row above the results table.
   */
  private JPanel m_controlPanel;
  private JPanel m_ScanPanel;
  private JPanel m_ItemsPanel;

  /**
   * Scan input; its replaceSelection override keeps only the text before the first newline.
   */
  private iiitextfield m_ScanFld;
  /**
   * Chooser of the index tag that is put in front of each search; its selection sets m_sSearchTag.
   */
  private SierraPopComboBox m_IndexList;
  private String m_sSearchTag;
  private JButton m_SearchButton;

  /**
   * Results table with one row per routed bib; the column order is fixed in getControlPanel and
   * read by index elsewhere.
   */
  private miltable m_ItemsTable;
  private miltablemodel m_TableModel;
  private JScrollPane m_ItemsTableScrollPane;

  private Border im_ItemsPanelBorder = null;
  private iiiaction m_printActn;
  private iiiaction m_closeActn;

  private iiipopupmenu m_PopupMenu;
  private iiimenuitem m_CopyTableCell;
  private iiimenuitem m_ViewBibMenuItem;

  /**
   * Row and bib opened by viewBibAction, read back by its listener so the edited row can be
   * refreshed.
   */
  private int m_iViewedRow;
  private WorkRec m_viewedBibRec;

  private static final int SCAN_BOX_LENGTH = 18;

  /**
   * Index tags offered in the chooser, in display order; the first is selected when the panel is
   * built.
   */
  private static final String tagList[] = {"i", "t", "k", "W", "a"};

  /**
   * Dialog texts; they are passed through the m_String lookup before display, sometimes after
   * extra detail is appended.
   */
  private static final String NOT_FOUND = "No records found, do you want to create a record?";

  private static final String TOO_MANY_HITS = "Multiple matching records.  Please use Cataloguing mode.";

  private static final String MULTIPLE_HITS = "Multiple matches.\nReview records?";

  private static final String ALREADY_CATALOGED =
          "Title is already cataloguing.";

  private static final String ALREADY_IN_CATALOGING =
          "Title is already in cataloguing.";

  private static final String ALREADY_IN_STORAGE =
          "Title is already in storage.";

  private static final String MULTIPLE_ITEMS =
          "Title has multiple attached item records.";

  private static final String ITEM_STATUS_IS_NOT =
          "Item status is not";

  /**
   * Action values shown in the Action Required column; updateTableEntry compares that column
   * against SEND_TO_STORE.
   */
  private static final String SEND_TO_STORE = "STORE";
  private static final String SEND_TO_CATALOGERS = "CATALOG";
  private static final String SEND_TO_CATALOGERS_URGENT = "URGENT";
  private static final String NO_ITEM =
          "There are no item records attached to this title. Create a new item record?";

  private static final String SETUP_ERROR =
          "Additional set up required. Please contact Innovative.";

  private static final String STORE_PROBLEM = "Cannot generate unique STORE number. " +
          "Please contact Innovative.";

  private static final String SEND_TO_STORE_PROMPT = "Send to STORE?";
  private static final String SEND_TO_CATALOGING_PROMPT = "Send to cataloguing?";

  //eo settings
  private String bcode3_agency_value = "";
  /**
   * Agency and full BCODE3 codes from legal_dpt_bcode3; both stay empty until verifySetup parses
   * the setting.
   */
  private String bcode3_full_value = "";
  /**
   * When true, recordAction treats a USE event from a record dialog as the user's choice of bib.
   */
  private boolean search_for_bib = false;
  /**
   * Per-scan state shared by the search and routing steps; scanISBNOrISSN resets all of it after
   * each non-empty scan.
   */
  private RecordID m_currentBibID = null;
  private RecordID m_currentItemID = null;
  private VarField m_currentBibTitle = null;
  private VarField m_storeValue = null;
  private String m_actionValue = null;
  /**
   * Letters from legal_dpt_letter; a title whose first filing letter is among them is treated as
   * urgent, and titleBeginsWithLetter lowercases this field in place.
   */
  private String m_lettersCataloged = null;
  /**
   * Colon-separated tests from legal_dpt_cat_test; each is parsed into a new TestCriteria every
   * time the tests run.
   */
  private String[] m_CatTests = null;
  /**
   * Test that produced the latest primary or secondary match; its label and matched value feed the
   * routing dialog text.
   */
  private TestCriteria m_MatchingtestResult = null;
  /**
   * Item status codes from legal_dpt_item_st, in the order processing, cataloguing, not received.
   */
  private String m_sItemProcessingValue = "";
  private String m_sItemCatalogingValue = "";
  private String m_sItemNotReceivedValue = "";
  /**
   * Display descriptions of those codes, with fixed fallback labels when no description is found.
   */
  private String m_sProcessingStatusDesc = null;
  private String m_sCatalogingStatusDesc = null;
  private String m_sNotReceivedStatusDesc = null;
  private String m_sBCODE3FullValueDesc = null;
  private String m_sBCODE3AgencyValueDesc = null;

  private String m_sLastScan = "";
  /**
   * Set only after verifySetup succeeds, so a failed setup is checked again on the next
   * requestFocus.
   */
  private boolean init = false;
  /**
   * Guarded by this object's monitor; true while scanISBNOrISSN is running.
   */
  private boolean m_bScanInProcess = false;
  /**
   * One search handle reused for every search; its group and entry counts decide which match case
   * applies.
   */
  private SearchConnection.SearchHandle im_sSearchHandle = new SearchConnection.SearchHandle();
  private NewRecord m_NewRecord;
  /**
   * Item just created by retrieveOrCreateLinkedItem; processRecord2 uses it instead of reopening
   * the item from the link.
   */
  private WorkRec.Child new_item = null;
  private String im_sTemplate = "";
  private TemplatePanel im_templateChooser;
  /**
   * Set when the user confirms cancel in the template chooser, which stops item creation.
   */
  private boolean m_bUserCancelledDuringItemCreation = false;

  /**
   * Builds the UI through pack and computes the status and BCODE3 descriptions; the code fields
   * are still empty here, so verifySetup repeats the lookups once the configuration has been read.
   */
  public legalDepositPanel() {
    super(new BorderLayout());

    pack();

    fixcodes codes = fixcodes.getInstance();
    m_sProcessingStatusDesc = codes.getDescription("88", m_sItemProcessingValue);
    m_sCatalogingStatusDesc = codes.getDescription("88", m_sItemCatalogingValue);
    m_sNotReceivedStatusDesc = codes.getDescription("88", m_sItemNotReceivedValue);
    m_sBCODE3FullValueDesc = fixcodes.getInstance().getDescription("31", bcode3_full_value);
    m_sBCODE3AgencyValueDesc = fixcodes.getInstance().getDescription("31", bcode3_agency_value);

    // Each missing or empty description falls back to a fixed label.
    if (m_sProcessingStatusDesc == null || m_sProcessingStatusDesc.equals(""))
      m_sProcessingStatusDesc = "IN PROCESSING";

    if (m_sCatalogingStatusDesc == null || m_sCatalogingStatusDesc.equals(""))
      m_sCatalogingStatusDesc = "IN CATALOGUING";

    if (m_sNotReceivedStatusDesc == null || m_sNotReceivedStatusDesc.equals(""))
      m_sNotReceivedStatusDesc = "NOT RECEIVED";

    if (m_sBCODE3FullValueDesc == null || m_sBCODE3FullValueDesc.equals(""))
      m_sBCODE3FullValueDesc = "BNB";

    if (m_sBCODE3AgencyValueDesc == null || m_sBCODE3AgencyValueDesc.equals(""))
      m_sBCODE3AgencyValueDesc = "AGENCY";

  }

  /**
   * Shared string lookup used for every label and message on this panel.
   */
  public static milstring m_String = milstring.getInstance();

  /**
   * Builds the control panel on the first call and caches it, so later calls return the same panel
   * and components.
   */
  public JPanel getControlPanel() {
    if (m_controlPanel == null) {
      JPanel p = new JPanel(new BorderLayout(0, 60));
      p.setBorder(BorderFactory.createEtchedBorder());

      m_ScanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

      // Trims inserted text at the first newline, so a scan or paste ending in a line break
      // inserts only the code; null content inserts nothing.
      m_ScanFld = new iiitextfield() {
        @Override
        public void replaceSelection(String content) {
          if (content == null) return;
          int index = content.indexOf('\n');
          if (index > -1) {
            content = content.substring(0, index);
          }
          super.replaceSelection(content);
        }
      };
      m_ScanFld.setColumns(SCAN_BOX_LENGTH);
      // Pressing Enter in the field fires actionPerformed, the same as the Search button does.
      m_ScanFld.addActionListener(this);

      // Create search button
      m_SearchButton = computil.getJButton("Search", null, 2.0);
      m_SearchButton.addActionListener(this);

      // Create constant popup droplist
      DefaultPopModel model = new DefaultPopModel();
      indexlabelinfo indexlabels = new indexlabelinfo();
      // Each entry pairs a tag code with the singular bib index label for that tag.
      for (int i = 0; i < tagList.length; ++i) {
        model.add(new DefaultPopModel.Entry(tagList[i], indexlabels.tagToSingular(RecordType.BIB, tagList[i])));
      }
      model.setCanModify(false);  // only allow selections from the master list
      // The web skin uses a different combo class; both are reached only through the m_IndexList
      // type.
      if (AppContext.isWebSkin()) {
        m_IndexList = new SWPopComboBox();
      } else {
        m_IndexList = new PopComboBox();
      }
      m_IndexList.asComponent().setEditable(false);
      m_IndexList.setPopModel(model);
      m_IndexList.displayCodeDesc();
      // actionPerformed ignores events from the combo, while itemStateChanged updates the search
      // tag.
      m_IndexList.asComponent().addActionListener(this);
      m_IndexList.asComponent().addItemListener(this);

      // Select first index
      m_IndexList.setSelectedIndex(0);

      // Add components to panels
      m_ScanPanel.add(m_IndexList.asComponent());
      m_ScanPanel.add(m_ScanFld);
      m_ScanPanel.add(m_SearchButton);
      m_ScanPanel.add(Box.createRigidArea(new Dimension(5, 5)));

      // Create scan results panel
      m_ItemsPanel = new JPanel(new BorderLayout());
      // Add a beveled-lowered border around the panel
      // with space between this border and table
      im_ItemsPanelBorder = BorderFactory.createCompoundBorder(
              BorderFactory.createBevelBorder(BevelBorder.LOWERED),
              BorderFactory.createEmptyBorder(0, 3, 3, 3));
      m_ItemsPanel.setBorder(im_ItemsPanelBorder);
      UIManager.addPropertyChangeListener(new uipropertychangelistener(m_ItemsPanel));

      // Create the scan results table and its model
      m_ItemsTable = new miltable();
      m_TableModel = (miltablemodel) m_ItemsTable.getModel();
      // This column order is relied on by index: 1 title, 2 ISBN or ISSN, 3 record number, 4
      // action, 5 store number.
      Vector<String> coltypes = new Vector<String>();
      coltypes.addElement("index");
      coltypes.addElement("title");
      coltypes.addElement("isbn or issn");
      coltypes.addElement("_recnum");
      coltypes.addElement("action required");
      coltypes.addElement("store number");
      m_TableModel.setColumnTypes(coltypes);

      // Adjust preferred column widths
      m_TableModel.setColumnTypeWeight("title", (float) 0.35);
      m_TableModel.setColumnTypeWeight("isbn or issn", (float) 0.25);
      m_TableModel.setColumnTypeWeight("_recnum", (float) 0.1);
      m_TableModel.setColumnTypeWeight("action required", (float) 0.2);
      m_TableModel.setColumnTypeWeight("store number", (float) 0.25);

      Vector<String> names = new Vector<String>();
      names.addElement(m_String.getString("#"));
      names.addElement(m_String.getString("Title"));
      names.addElement(m_String.getString("ISBN or Standard No."));
      names.addElement(m_String.getString("Record No."));
      names.addElement(m_String.getString("Action Required"));
      names.addElement(m_String.getString("Store No."));
      m_TableModel.setColumnNames(names);
      m_ItemsTable.setModel(m_TableModel);
      // Needs m_ItemsTable, so it must run after the table has been created.
      initializePopupMenu();

      m_ItemsTableScrollPane = new JScrollPane(m_ItemsTable,
              ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      m_ItemsTableScrollPane.setBackground(getBackground());
      m_ItemsPanel.add(m_ItemsTableScrollPane, BorderLayout.CENTER);

      p.add(m_ScanPanel, BorderLayout.NORTH);
      p.add(m_ItemsPanel, BorderLayout.CENTER);
      m_controlPanel = p;
    }
    return m_controlPanel;
  }

  /**
   * Popup on the results table with Copy and View Bib; PopupListener acts on the item chosen at
   * the click point.
   */
  private void initializePopupMenu() {
    m_PopupMenu = new iiipopupmenu();
    m_PopupMenu.addPopupComponent(m_ItemsTable);
    m_PopupMenu.addPopupListener(new PopupListener());
    m_PopupMenu.addPopupMenuListener(this);
    m_CopyTableCell = new iiimenuitem(m_String.getString("Copy"), popupevent.COPY_TABLE_CELL);
    m_PopupMenu.addMenuItem(m_CopyTableCell);
    m_PopupMenu.addSeparator();
    m_ViewBibMenuItem = new iiimenuitem(m_String.getString("View Bib"), popupevent.VIEW_BIB);
    m_PopupMenu.addMenuItem(m_ViewBibMenuItem);
  }


  /**
   * Adds the lazily built control panel; the constructor calls this.
   */
  public void pack() {
    JPanel controlPanel = getControlPanel();
    if (controlPanel != null) {
      add(controlPanel, BorderLayout.CENTER);
    }
  }


  public void startPanel() {
    super.startPanel();
    setVisible(true);
  }

  /**
   * Focuses the scan field and validates the configuration on the first call. On failure it shows
   * an error, disables the panel and leaves init false, so each later focus request checks again.
   */
  public void requestFocus() {
    m_ScanFld.requestFocus();
    if (!init) {
      boolean setup_ok = verifySetup();
      if (!setup_ok) {
        milmsgbox mb = new milmsgbox("Legal Deposit Mode Error");
        mb.addMessage(m_String.getString(SETUP_ERROR));
        mb.showDialog(this);
        setEnabled(false);
        return;
      }
      init = true;
    }
  }

  /**
   * Clears the table and the scan field, then lets the panel close.
   */
  public boolean quit() {
    clearParameters();
    return true;
  }

  /**
   * Only the scan field and the Search button start a search; events from the index chooser fall
   * through.
   */
  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == m_ScanFld ||
            e.getSource() == m_SearchButton) {

      // The busy cursor covers the whole search, including any dialogs it opens.
      busyCursor();

      // clear all messages from the previous search
      statusbar.getStatusBar(this).setMessageTray("");

      String sTarget;

      //Get text from scan field
      sTarget = m_ScanFld.getText();

      // Perform the search
      scanISBNOrISSN(sTarget);

      unbusyCursor();

      // whether failure or success, give the scan box focus again
      clearScanFieldAndRefocus(false);
    }
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  /**
   * View Bib is enabled only for users holding authorization 101; on the web skin, Copy gets a
   * clipboard copier for the value of the cell under the click point.
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    m_ViewBibMenuItem.setEnabled(user.getCurrentUser().hasAuthorization(101));
    if (AppContext.isWebSkin()) {
      Point p = m_PopupMenu.getPointInvokedAt();
      Object value = m_ItemsTable.getValueAt(m_ItemsTable.rowAtPoint(p),
              m_ItemsTable.columnAtPoint(p));
      AppContext.makeClipboardCopier(m_CopyTableCell, value);
    }
  }

  /**
   * Records the raw text of the latest non-empty scan.
   */
  public void setLastScan(String code) {
    m_sLastScan = code;
  }

  public String getLastScan() {
    return m_sLastScan;
  }

  /**
   * Reads the legal deposit settings, adds the name of each faulty one to a single log line, then
   * recomputes the code descriptions from the values just read. Every check runs even after an
   * earlier failure, so all problems are logged together. It returns false if any check failed.
   */
  public boolean verifySetup() {

    boolean setup_ok = true;
    StringBuffer results = new StringBuffer("There are problems with the following eo(s): ");
    String value = EOFactory.getEOString("legal_dpt_bcode3", "");
    // Expects agency:full; for example "A:F" gives agency A and full F. An empty setting splits
    // into one part and fails.
    String values[] = value.split(":");
    if (values.length == 2) {
      bcode3_agency_value = values[0];
      bcode3_full_value = values[1];
    } else {
      results.append("legal_dpt_bcode3 ");
      setup_ok = false;
    }

    // Any non-empty string is accepted; each of its characters is a letter to test.
    m_lettersCataloged = EOFactory.getEOString("legal_dpt_letter", "");

    if (m_lettersCataloged.equals("")) {
      results.append("legal_dpt_letter ");
      setup_ok = false;
    }

    String tests = EOFactory.getEOString("legal_dpt_cat_test", "");

    if (tests.equals("")) {
      results.append("legal_dpt_cat_test ");
      setup_ok = false;
    } else {
      // Each colon-separated piece is one test for TestCriteria, so a single test cannot contain a
      // colon.
      m_CatTests = tests.split(":");
    }

    value = EOFactory.getEOString("legal_dpt_item_st", "");
    // Expects exactly three codes: processing, cataloguing, not received.
    values = value.split(":");

    if (values.length == 3) {
      m_sItemProcessingValue = values[0];
      m_sItemCatalogingValue = values[1];
      m_sItemNotReceivedValue = values[2];
    } else {
      results.append("legal_dpt_item_st ");
      setup_ok = false;
    }

    value = EOFactory.getEOString("running_numbers", "");

    // Only checked for presence; the value is not used in this class.
    if (value == null || value.length() == 0) {
      results.append("running_numbers ");
      setup_ok = false;
    }

    if (!setup_ok)
      iiilog.sysprint("legal deposit mode not set up correctly. " + results.toString(), true);

    // Descriptions are looked up even when setup failed, using whatever values were parsed.
    fixcodes codes = fixcodes.getInstance();
    m_sProcessingStatusDesc = codes.getDescription("88", m_sItemProcessingValue);
    m_sCatalogingStatusDesc = codes.getDescription("88", m_sItemCatalogingValue);
    m_sNotReceivedStatusDesc = codes.getDescription("88", m_sItemNotReceivedValue);
    m_sBCODE3FullValueDesc = fixcodes.getInstance().getDescription("31", bcode3_full_value);
    m_sBCODE3AgencyValueDesc = fixcodes.getInstance().getDescription("31", bcode3_agency_value);

    if (m_sProcessingStatusDesc == null || m_sProcessingStatusDesc.equals(""))
      m_sProcessingStatusDesc = "IN PROCESSING";

    if (m_sCatalogingStatusDesc == null || m_sCatalogingStatusDesc.equals(""))
      m_sCatalogingStatusDesc = "IN CATALOGING";

    if (m_sNotReceivedStatusDesc == null || m_sNotReceivedStatusDesc.equals(""))
      m_sNotReceivedStatusDesc = "NOT RECEIVED";

    if (m_sBCODE3FullValueDesc == null || m_sBCODE3FullValueDesc.equals(""))
      m_sBCODE3FullValueDesc = "BNB";

    if (m_sBCODE3AgencyValueDesc == null || m_sBCODE3AgencyValueDesc.equals(""))
      m_sBCODE3AgencyValueDesc = "AGENCY";

    return setup_ok;

  }

  /**
   * Lets other code ask, under the same monitor, whether a scan is being handled.
   */
  public boolean isBarcodeScanInProcess() {
    synchronized (this) {
      return m_bScanInProcess;
    }
  }

  /**
   * Runs one scan from start to finish and returns whether a bib was processed. The flag is raised
   * under the monitor and lowered in finally, so it clears even on an early return or an
   * exception. Null or empty text returns false before any state is touched.
   */
  private boolean scanISBNOrISSN(String sText) {

    synchronized (this) {
      m_bScanInProcess = true;
    }

    try {

      if (sText == null || sText.equals("")) return false;
      boolean result = false;

      setLastScan(sText);

      // do search and get record id
      RecordID id = searchForISBNOrISSN(sText);

      // processRecord returns true once the bib has loaded, whether or not it was routed.
      if (id != null) result = processRecord(id);

      // Resets every per-scan field so nothing from this scan carries into the next; an empty scan
      // returns earlier and skips this.
      setCurrentItemId(null);
      setCurrentBibId(null);
      setCurrentStoreValue(null);
      setCurrentBibTitle(null);
      search_for_bib = false;
      m_MatchingtestResult = null;
      m_bUserCancelledDuringItemCreation = false;
      setActionValue(null);
      new_item = null;

      return result;
    } finally {
      synchronized (this) {
        m_bScanInProcess = false;
      }
    }
  }


  /**
   * Searches the selected index for the code and returns the bib to use, or null. A single hit on
   * a bib is shown for confirmation. A single hit on another record type, a bib that cannot be
   * opened, or no hits leads to an offer to create a bib. Several hits lead to an offer to browse.
   * The result is whatever recordAction stored in m_currentBibID while those dialogs were open, so
   * it stays null if the user cancels.
   */
  public RecordID searchForISBNOrISSN(String code) {

    // Create the basic search command.
    String sSearch = getSearchTag() + code;

    SearchConnection conn = LocalSearchConnection.getInstance();

    // Send start command to search connection
    // one record group only
    if (conn.sendSearch(sSearch, SearchConnection.START, im_sSearchHandle)) {
      conn.sendSearch(sSearch, SearchConnection.FINISH, im_sSearchHandle);
      milmsgbox mb = new milmsgbox();
      mb.addMessage(m_String.getString(TOO_MANY_HITS));
      mb.showDialog(this);
      return null;
    }

    // Load search entries
    if (im_sSearchHandle.getGroupCount() == 1 && im_sSearchHandle.getEntryCount() == 1) {
      List entries = new ArrayList(1);
      // Loads just the first entry into the list.
      conn.loadEntries(sSearch, 1, 1, entries, 'a',
              "B", 0, 0, im_sSearchHandle);
      if (entries.size() > 0) {
        // Get the first entry and use it to find matching record ID
        indexentry entry = (indexentry) entries.get(0);
        String recnum = entry.getRecnum();

        // An entry whose record number lacks the "b" prefix goes to the create-bib offer.
        if (!recnum.startsWith("b")) {
          findOrCreateMatchingBib(sSearch, NOT_FOUND, true);
          return getCurrentBibId();
        }

        // Arms recordAction and clears the current bib, so only a USE in this dialog can set the
        // result.
        search_for_bib = true;
        setCurrentBibId(null);
        RecordID id = null;
        WorkRec brec = null;

        try {
          id = RecordID.Utils.createID(AppContext.getAppContext(), recnum);
          if (id != null)
            brec = (WorkRec) RecordManager.Utils.openRecord(this, id, RecordOp.READ);

          if (brec == null) {
            findOrCreateMatchingBib(sSearch, NOT_FOUND, true);
            return getCurrentBibId();
          }

          // View-only dialog limited to bibs and items; its USE event reaches recordAction and
          // sets the current bib.
          ShowRecord sr = ShowRecord.createEditor(brec, true);
          sr.getILSModel().setAllowSelectRectype(RecordType.BIB, true);
          sr.getILSModel().getPolicy().setPreferredParentView(ILSModel.SUMMARY_VIEW);
          sr.setAllowBrowse(true);
          sr.getILSModel().enableAllowView(true);
          sr.getILSModel().enableAllowEdit(true);
          sr.getILSModel().setAllowEditAny(false);
          sr.getILSModel().setAllowCreateAny(true);
          sr.setViewOnly(true, true);
          sr.setViewOnlyHolds(true);
          sr.setInitialTab(tabpanel.RECORD_SUMMARY);
          sr.setEnableSearch(false);
          sr.setCanToggleMode(false);
          sr.getILSModel().enableAutoFire(false);
          sr.setPrimaryLinkType(RecordType.ALL);
          sr.setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM});
          sr.addRecordListener((recordlistener) this);
          sr.showDialog(this, brec, milstring.getInstance().getString("Create Bib and Item Record"),
                  milstring.getInstance().getString("Create Bib and Item Record"));

          // The bib is closed once showDialog returns, after the user's choice has been recorded.
          brec.close();
          return getCurrentBibId();
        } catch (Exception e) {
          if (brec != null) brec.close();
          milmsgbox mb = new milmsgbox();
          mb.addMessage(m_String.getString("Error parsing " + recnum + "."));
          mb.showDialog(this);
          return null;
        }
      } else {
        findOrCreateMatchingBib(sSearch, NOT_FOUND, true);
        return getCurrentBibId();
      }
    } else if (im_sSearchHandle.getGroupCount() > 1 || im_sSearchHandle.getEntryCount() > 1) {
      findOrCreateMatchingBib(sSearch, MULTIPLE_HITS, false);
      return getCurrentBibId();
    } else if (im_sSearchHandle.getGroupCount() == 0 || im_sSearchHandle.getEntryCount() == 0) {
      findOrCreateMatchingBib(sSearch, NOT_FOUND, true);
      return getCurrentBibId();
    }
    // Reached only when the counts match none of the cases above.
    return null;
  }


  /**
   * Loads the bib, keeps its 245 title for the table, and routes the bib only when its BCODE3 is
   * the agency or the full code; any other value gets an already-catalogued warning. It returns
   * false only when loading fails, so a warned or cancelled bib still returns true but adds no
   * row.
   */
  private boolean processRecord(RecordID id) {

    boolean use_record = false;

    // open the record
    WorkRec brec = (WorkRec) RecordManager.Utils.openRecord(this, id, RecordOp.READ);

    // load the fields
    RecordStatus status = brec.load();

    if (status.isError()) {
      milmsgbox errorDlg = new milmsgbox("Error");
      errorDlg.addMessage(status.getMessage());
      errorDlg.showDialog(this);
      brec.close();
      return false;
    }

    // get 245 title
    VarField title_fld = null;
    FieldSpec.Var marcTitleSpec =
            FieldSpecFactory.getMARC('t', 245);
    title_fld = FieldUtils.getVarField(brec, marcTitleSpec);

    setCurrentBibTitle(title_fld);

    FixField bcode3_fld = FieldUtils.getFixField(brec, FieldSpecFactory.getFix("31"));
    // A missing field gives null, which matches neither code and leads to the warning.
    String bcode3_value = bcode3_fld != null ? bcode3_fld.getContent() : null;

    if (bcode3_value != null &&
            (bcode3_value.equals(bcode3_agency_value) || bcode3_value.equals(bcode3_full_value))) {
      use_record = processRecord2(brec, bcode3_value);

    } else { // BCODE3 is neither the agency nor the full value
      // get the description
      String cur_value_desc = fixcodes.getInstance().
              getDescription("31", bcode3_value);
      // An unknown code's description shows as empty rather than null in the message.
      if (cur_value_desc == null) cur_value_desc = "";

      milmsgbox mb = new milmsgbox("Warning (" + getCurrentBibId() + ")");
      mb.addMessage(m_String.getString(ALREADY_CATALOGED));
      mb.addMessage(m_String.getString("BCODE3 fixfld is not " + bcode3_agency_value +
              " (" + m_sBCODE3AgencyValueDesc + ")" + " or " +
              bcode3_full_value + " (" + m_sBCODE3FullValueDesc + ")" + ". Current value is " +
              (bcode3_value != null ? bcode3_value : "null")) + " (" + cur_value_desc + ")" + ".");
      mb.showDialog(this);
    }

    // Only a routed bib is added to the table; the row reads the action and store values that the
    // send methods set.
    if (use_record)
      updateTable(brec);

    // Once loading succeeds, the bib is closed on every path.
    brec.close();
    return true;
  }

  /**
   * Requires exactly one attached item, created if the user agrees, whose status is the
   * not-received code; otherwise it warns and returns false. For a qualifying item it runs the
   * MARC tests, applies the title-letter test only when no test matched, and passes the outcome to
   * promptForStoreOrCataloging.
   */
  public boolean processRecord2(WorkRec brec, String bcode3_value) {

    ItemRecord irec = null;

    if (retrieveOrCreateLinkedItem(brec)) {
      if (getCurrentItemId() != null) {
        // A just-created item is used directly; otherwise the linked item is opened for writing.
        if (new_item != null) {
          irec = (ItemRecord) new_item;
        } else
          irec = (ItemRecord) RecordManager.Utils.
                  openRecord(this, getCurrentItemId(), RecordOp.WRITE);
        if (irec != null) {
          RecordStatus status = irec.load();
          if (status.isError()) {
            milmsgbox mb = new milmsgbox("Warning (" + getCurrentBibId() + ")");
            mb.addMessage(m_String.getString(status.getMessage()));
            mb.showDialog(this);
            irec.close();
            return false;
          }
        }

        if (irec == null) return false;
        FixField item_status =
                FieldUtils.getFixField(irec, FieldSpecFactory.getFix("88"));
        // Assumes the status field exists; its value is trimmed before it is compared with the
        // configured codes.
        String itemStatus = item_status.getContent().trim();

        // Each other status builds its own warning. The processing code means already in storage,
        // and the cataloguing code means already in cataloguing; any other code is reported with
        // its description.
        if (!itemStatus.equals(m_sItemNotReceivedValue)) { // not in catalog's possession
          String error = null;
          String current_value = null;
          String desc_cur_value = null;
          if (itemStatus.equals(m_sItemProcessingValue)) {
            error = ALREADY_IN_STORAGE;
            current_value = m_sItemProcessingValue;
            desc_cur_value = m_sProcessingStatusDesc;
          } else if (itemStatus.equals(m_sItemCatalogingValue)) {
            error = ALREADY_IN_CATALOGING;
            current_value = m_sItemCatalogingValue;
            desc_cur_value = m_sCatalogingStatusDesc;
          } else {
            error = ITEM_STATUS_IS_NOT + " " + m_sItemNotReceivedValue + " (" +
                    m_sNotReceivedStatusDesc + ").";
            current_value = itemStatus;
            desc_cur_value = fixcodes.getInstance().
                    getDescription("88", current_value);
            if (desc_cur_value == null) desc_cur_value = "";
          }
          // Appends the bib's BCODE3 and the item status found, next to the status required.
          error = error.concat(" The BCODE3 fixfld of the bib is set to " +
                  bcode3_value + " (" + getBCODE3Description(bcode3_value) + ")" +
                  " and there is one" + " attached item record. However, the STATUS fixfld of the attached item" +
                  " record is " + current_value + " (" + desc_cur_value + "). The STATUS should" +
                  " be " + m_sItemNotReceivedValue + " (" + m_sNotReceivedStatusDesc + ").");

          milmsgbox mb = new milmsgbox("Warning (" + getCurrentBibId() + ")");
          mb.addMessage(m_String.getString(error));
          mb.showDialog(this);
          // The item is closed here because nothing will be written to it.
          irec.close();
          return false;
        } else {
          //check to see if criteria for urgent necessitates sending to cataloging
          //and if this is an agency bib

          String test_result = checkMARCTestConditions(brec);
          boolean title_test = false;
          // The letter test applies only when no MARC test matched, so a secondary match
          // suppresses it.
          if (test_result.equals("none")) {
            title_test = titleBeginsWithLetter(getCurrentBibTitle());
          }

          return promptForStoreOrCataloging(irec, test_result, title_test, bcode3_value);
        }
      } else {
        // Reached when retrieval succeeded but left no current item ID.
        return false; // no attached item record
      }
    }
    return false; // couldn't find or couldn't create item
  }

  /**
   * Picks a suggested destination, asks the user, then sends the item where the user chose. Rules
   * in order: a primary match or a title letter gives urgent cataloguing; a secondary match
   * suggests store for an agency bib and cataloguing for a full bib; with no match, a full bib is
   * offered cataloguing and anything else store. For example, an agency bib with no match and no
   * listed first letter reaches the final else and is offered store. The item is closed on every
   * path, either by the send method or on cancel.
   */
  public boolean promptForStoreOrCataloging(ItemRecord irec, String test_result,
                                            boolean title_test, String bcode3_value) {

    boolean send_to_cataloging = false;
    boolean urgent = false;
    String intro = "";
    String bcode_message = "BCODE3=" + bcode3_value + " (" +
            getBCODE3Description(bcode3_value) + ")";
    String item_message = "Item Status=" + m_sItemNotReceivedValue + " (" +
            m_sNotReceivedStatusDesc + ")";
    String prompt = "";

    // Only the primary and title rules set the urgent flag.
    if (test_result.equals("primary")) {
      send_to_cataloging = true;
      urgent = true;
      // The intro line needs the stored match; without it the dialog shows only the BCODE3 and
      // status lines and the prompt.
      if (m_MatchingtestResult != null && m_MatchingtestResult.hasPrimaryMatch() &&
              m_MatchingtestResult.getPrimaryMatchValue() != null) {
        intro = "Urgent SCP! " + m_MatchingtestResult.getLabel() + " = " +
                m_MatchingtestResult.getPrimaryMatchValue() + ".";
        prompt = SEND_TO_CATALOGING_PROMPT;
      }

    } else if (title_test) {
      send_to_cataloging = true;
      urgent = true;
      intro = "Urgent SCP! Title begins with \"" + m_lettersCataloged + "\"";
      prompt = SEND_TO_CATALOGING_PROMPT;
    } else if (test_result.equals("secondary") &&
            bcode3_value.equals(bcode3_agency_value)) {

      if (m_MatchingtestResult != null && m_MatchingtestResult.hasSecondaryMatch() &&
              m_MatchingtestResult.getSecondaryMatchValue() != null) {
        intro = m_MatchingtestResult.getLabel() + " = \""
                + m_MatchingtestResult.getSecondaryMatchValue() + "\"";
        prompt = SEND_TO_STORE_PROMPT;
      }
    } else if (test_result.equals("secondary") &&
            bcode3_value.equals(bcode3_full_value)) {

      send_to_cataloging = true;
      if (m_MatchingtestResult != null && m_MatchingtestResult.hasSecondaryMatch() &&
              m_MatchingtestResult.getSecondaryMatchValue() != null) {
        intro = m_MatchingtestResult.getLabel() + " = \""
                + m_MatchingtestResult.getSecondaryMatchValue() + "\"";
        prompt = SEND_TO_CATALOGING_PROMPT;
      }
    } else if (bcode3_value.equals(bcode3_full_value)) {
      prompt = SEND_TO_CATALOGING_PROMPT;
      send_to_cataloging = true;
    } else {
      prompt = SEND_TO_STORE_PROMPT;
    }

    String action = null;
    if (send_to_cataloging) {
      // The suggested action is always the first, default button, so response 0 means the
      // suggestion; any response other than 0 or 1 counts as cancel.
      milmsgbox mb = new milmsgbox("Send to cataloguing" +
              " (" + getCurrentBibId() + ")", 5);
      if (!intro.equals("")) {
        mb.addMessage(m_String.getString(intro));
      }
      mb.addMessage(m_String.getString(bcode_message));
      mb.addMessage(m_String.getString(item_message));
      mb.addMessage(m_String.getString(prompt));
      JButton button1 = mb.addOptButton("C&atalog");
      mb.addOptButton("&Store");
      mb.addOptButton("&Cancel");
      mb.setDefaultButton(button1);
      Integer response = (Integer) mb.showDialog(this);
      if (response.intValue() == 0)
        action = "catalog";
      else if (response.intValue() == 1)
        action = "store";
      else
        action = "cancel";
    } else {
      milmsgbox mb = new milmsgbox("Send to store" +
              " (" + getCurrentBibId() + ")", 5);
      if (!intro.equals("")) {
        mb.addMessage(m_String.getString(intro));
      }
      mb.addMessage(m_String.getString(bcode_message));
      mb.addMessage(m_String.getString(item_message));
      mb.addMessage(m_String.getString(prompt));
      JButton button1 = mb.addOptButton("&Store");
      mb.addOptButton("C&atalog");
      mb.addOptButton("&Cancel");
      mb.setDefaultButton(button1);
      Integer response = (Integer) mb.showDialog(this);
      if (response.intValue() == 0)
        action = "store";
      else if (response.intValue() == 1)
        action = "catalog";
      else
        action = "cancel";
    }

    if (action.equals("store")) {
      return sendToStore(irec);
    } else if (action.equals("catalog")) {
      return sendToCataloging(irec, urgent);
    } else { // cancel
      irec.close();
      return false;
    }
  }

  /**
   * Sets the item's status to the cataloguing code, saves the item, and records URGENT or CATALOG
   * as the row's action. It returns false if the item is null, has no status field, cannot be
   * edited or fails to save; the item is closed on each non-null path.
   */
  public boolean sendToCataloging(ItemRecord irec, boolean urgent) {

    if (irec == null) return false;

    try {
      FixField item_status =
              FieldUtils.getFixField(irec, FieldSpecFactory.getFix("88"));
      if (item_status == null) {
        irec.close();
        return false;
      } else
        item_status.setText(m_sItemCatalogingValue);
    } catch (Exception e) {
      iiilog.sysprint("Cannot update item rec: " + irec.getRecordID() + e.getMessage(), true);
      irec.close();
      return false;
    }

    if (!RecordUtils.updateRecord(irec, new RecordUtils.DefaultUpdateHandler(this))) {
      irec.close();
      return false;
    }

    if (urgent)
      setActionValue(SEND_TO_CATALOGERS_URGENT);
    else
      setActionValue(SEND_TO_CATALOGERS);

    irec.close();
    return true;
  }

  /**
   * Sets the item to the processing code and adds a 099 STORE call number made of the weekly base
   * plus a free running number. It then saves the item and keeps the call field for the table row.
   * Any exception is logged, the item is closed and false is returned.
   */
  public boolean sendToStore(ItemRecord irec) {

    if (irec == null) return false;

    FixField item_status = null;
    try {
      item_status =
              FieldUtils.getFixField(irec, FieldSpecFactory.getFix("88"));
      if (item_status == null) {
        irec.close();
        return false;
      } else
        item_status.setText(m_sItemProcessingValue);

      boolean got_running_number = false;
      // The new 099 field starts with the base string only; the running number is appended once a
      // free one is found.
      FieldSpec.Var spec = FieldSpecFactory.getMARC('c', 99, getBaseStoreString());
      VarField call_field = FieldUtils.insertField(irec, spec);
      int test = getNextNumber(call_field);
      // Up to ten tries: a number is accepted if no record holds it yet; otherwise wait 100 ms and
      // ask for the next. For example, if 57 is taken and 58 is free, 58 is used.
      for (int i = 0; i < 10; ++i) {
        RecordID testID = runnerExists(call_field, String.valueOf(test));
        if (testID == null) {
          got_running_number = true;
          break;
        }
        try {
          Thread.sleep(100);
        } catch (Exception ex) {
        }
        test = getNextNumber(call_field);
      }

      if (!got_running_number) {
        milmsgbox dlg = new milmsgbox("Warning (" + getCurrentBibId() + ")");
        dlg.addMessage(m_String.getString(STORE_PROBLEM));
        dlg.showDialog(this);
        irec.close();
        return false;
      }

      // Content becomes base plus number, for example "STORE-<year>-<week>-" and 58 give
      // "STORE-<year>-<week>-58".
      FieldUtils.setContent(call_field, call_field.getContent() + String.valueOf(test));

      if (!RecordUtils.updateRecord(irec, new RecordUtils.DefaultUpdateHandler(this))) {
        irec.close();
        return false;
      }

      // The field is kept so updateTable can show the store number.
      setCurrentStoreValue(call_field);
      setActionValue(SEND_TO_STORE);
      irec.close();
      return true;
    } catch (Exception e) {
      iiilog.sysprint("Cannot update item rec: " + irec.getRecordID() + e.getMessage(), true);
      irec.close();
      return false;
    }

  }

  public void setActionValue(String value) {
    m_actionValue = value;
  }

  /**
   * A null action reads as an empty string for the table.
   */
  public String getActionValue() {
    return m_actionValue != null ? m_actionValue : "";
  }

  /**
   * Maps the agency or full code to its description; null or any other value yields null.
   */
  public String getBCODE3Description(String value) {
    if (value == null)
      return null;
    else if (value.equals(bcode3_agency_value))
      return m_sBCODE3AgencyValueDesc;
    else if (value.equals(bcode3_full_value))
      return m_sBCODE3FullValueDesc;
    else
      return null;
  }

  /**
   * Makes sure the bib has exactly one item and stores that item's ID. With no item, it asks
   * whether to create one from the default item template or from a template chosen in a dialog. It
   * then attaches the new item to the bib and calls itself to read the new link. With several
   * items it warns and returns false. After a creation it returns true even if the new item's ID
   * was not found.
   */
  public boolean retrieveOrCreateLinkedItem(WorkRec brec) {

    RecordID itemID = null;
    RecordLink[] itemLinks = LinkUtils.getLinksOfType(brec, RecordType.ITEM);
    if (itemLinks.length < 1) {
      milmsgbox mb = new milmsgbox("No Item Record (" + getCurrentBibId() + ")",
              1);
      mb.addMessage(m_String.getString(NO_ITEM));
      Integer response = (Integer) mb.showDialog(this);
      // Response 0 means the user agreed to create an item; any other answer returns false.
      if (response.intValue() == 0) {
        // create newrecord
        ILSModel ilsModel = new ILSModel();
        NewRecordModel model = ilsModel.createNewRecordModel(RecordType.ITEM);
        new_item = null;

        im_sTemplate = template.getDefaultTemplate(RecordType.ITEM);

        // With no default template, the chooser sets im_sTemplate on finish, or flags cancellation
        // once the user confirms.
        if (im_sTemplate == null || im_sTemplate.length() == 0) {
          im_templateChooser = new TemplatePanel(RecordType.ITEM, "");
          im_templateChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              String command = e.getActionCommand();
              if (command.equals("cancel")) {
                // Cancel counts only when the confirm dialog answers 0.
                if (confirmCancel() == 0) {
                  im_templateChooser.quit();
                  m_bUserCancelledDuringItemCreation = true;
                }
              } else {
                if (command.equals("finish")) {
                  im_sTemplate = im_templateChooser.getTemplate();
                  im_templateChooser.quit();
                }
              }
            }
          });

          im_templateChooser.startPanel();
          im_templateChooser.showDialog(this);
          // Closing the chooser without a template restarts the whole prompt through recursion, so
          // the user is asked again whether to create an item.
          if (m_bUserCancelledDuringItemCreation) return false;
          else if (im_sTemplate.length() == 0)
            return retrieveOrCreateLinkedItem(brec);
        }

        model.setTemplate(im_sTemplate);
        // new_item keeps this record so processRecord2 uses it instead of reopening it from the
        // link.
        new_item = (WorkRec.Child) RecordManager.Utils.openFromTemplate(this, RecordType.ITEM, im_sTemplate);
        UpdateHandler handler = new RecordUtils.DefaultUpdateHandler(m_controlPanel);
        RecordUtils.createAndAttachRecord((WorkRec.Parent) brec, new_item, false, handler);
        // The recursive call now sees one link and sets the current item ID.
        retrieveOrCreateLinkedItem(brec);

        return true;
      } else
        return false;
    } else if (itemLinks.length == 1) { // retrieve the item
      itemID = LinkUtils.getLink(brec, 0, RecordType.ITEM);
      if (itemID != null) {
        setCurrentItemId(itemID);
        return true;
      } else {
        // A link without an ID still returns true; processRecord2 then finds no item ID and
        // returns false.
        return true;
      }
    } else {  //there should only be one item
      milmsgbox mb = new milmsgbox("Warning (" + getCurrentBibId() + ")");
      mb.addMessage(m_String.getString(MULTIPLE_ITEMS + " The bib's BCODE3 fixfld is " +
              bcode3_agency_value + " (" + m_sBCODE3AgencyValueDesc + ")" + " or " +
              bcode3_full_value + " (" + m_sBCODE3FullValueDesc + "), but there should" +
              " only be one item attached to the bib record."));
      mb.showDialog(this);
      return false;
    }
  }

  /**
   * Asks, over the template chooser, whether to abandon the new record and returns the button
   * index; the caller treats 0 as confirmed.
   */
  private int confirmCancel() {
    milmsgbox dlg = new milmsgbox("Cancel New Record?", milmsgbox.YESORNO_DIALOG);
    dlg.addMessage(milstring.getInstance().getString("Are you sure you want to cancel creating this record?"));
    Integer response = (Integer) dlg.showDialog(im_templateChooser);
    return response.intValue();
  }

  /*
     *  Base of the STORE call number: STORE-year-week-
     */
  public String getBaseStoreString() {
    // Year and week come from the default Calendar, so week numbering follows its locale rules and
    // the base changes every week.
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int week = cal.get(Calendar.WEEK_OF_YEAR);
    return m_String.getString("STORE-") + year + "-" + week + "-";
  }


  /**
   * Runs each configured test in order against the bib. It returns "primary" or "secondary" for
   * the first test that matches and stores that test in m_MatchingtestResult; otherwise it returns
   * "none". Within one test a primary value beats a secondary one, but a secondary match on an
   * earlier test returns before a later test's primary is checked. Tests without a field, and
   * fields too short for the positions, are skipped.
   */
  public String checkMARCTestConditions(WorkRec brec) {

    if (brec != null && m_CatTests != null) {
      for (int i = 0; i < m_CatTests.length; ++i) {
        TestCriteria test = new TestCriteria(m_CatTests[i]);
        if (test != null && test.getFld() != null) {

          FieldSelector.MARCFieldSelector selector =
                  FieldSelector.getMARCFields(test.getFld());
          MARCField Mfield = selector.getMARCField(brec);
          if (Mfield != null) {
            // The tested text is the field's subfield content, with positions counted from 0.
            String fld_content = Mfield.getSubfields().getContent();
            String test_value = null;
            // A range such as "3-5" takes characters 3 to 5 inclusive and needs a length of at
            // least 6; a single position such as "7" takes one character and needs a length of at
            // least 8.
            if (test.getPositions().contains("-")) {
              int range_position = test.getPositions().indexOf("-");
              int start = Integer.valueOf(test.getPositions().substring(0, range_position));
              int end = Integer.valueOf(test.getPositions().substring(range_position + 1));
              if (fld_content.length() >= (end + 1))
                test_value = fld_content.substring(start, end + 1);
              else
                continue;
            } else {
              int position = Integer.valueOf(test.getPositions());
              if (fld_content.length() >= (position + 1))
                test_value = fld_content.substring(position, position + 1);
              else
                continue;
            }

            if (test.getPrimaryValues() != null) {
              String[] primary_values = test.getPrimaryValues();
              for (int j = 0; j < primary_values.length; ++j) {
                // Empty values are skipped because an empty value list splits into one empty
                // string; the comparison ignores case.
                if (!primary_values[j].equals("") && test_value != null &&
                        test_value.equalsIgnoreCase(primary_values[j])) {
                  test.setHasPrimaryMatch(true);
                  test.setPrimaryMatchValue(primary_values[j]);
                  break;
                }
              }
            }

            // Secondary values are checked only when no primary value matched.
            if (!test.hasPrimaryMatch() && test.getSecondaryValues() != null) {
              String[] secondary_values = test.getSecondaryValues();
              for (int j = 0; j < secondary_values.length; ++j) {
                if (!secondary_values[j].equals("") && test_value != null &&
                        test_value.equalsIgnoreCase(secondary_values[j])) {
                  test.setHasSecondaryMatch(true);
                  test.setSecondaryMatchValue(secondary_values[j]);
                  break;
                }
              }
            }

            if (test.hasPrimaryMatch()) {
              m_MatchingtestResult = test;
              return "primary";
            } else if (test.hasSecondaryMatch()) {
              m_MatchingtestResult = test;
              return "secondary";
            }
          }
        }
      }
      return "none";
    } else
      return "none";
  }

  /**
   * Returns true when the first filing character of the cleaned, lowercased title is one of the
   * configured letters. A digit in the second indicator gives the number of leading characters to
   * skip; for example "The cat" with indicator 4 leaves "cat" and tests 'c'. A null or non-MARC
   * field, an empty title, or a skip count that covers the whole title returns false.
   */
  public boolean titleBeginsWithLetter(VarField titleFld) {

    String title = null;
    if (titleFld != null && titleFld.isMARC()) {
      title = flddisp.clean(titleFld, new charset("a"), 80).trim();
      if (title.length() < 1)
        return false;
      char c = titleFld.getMARCIndicator2();
      int need_to_skip = Character.isDigit(c) ? c - '0' : 0;

      title = title.toLowerCase();
      // Lowercasing the stored letters makes the comparison case-insensitive; the change stays for
      // later scans and messages.
      m_lettersCataloged = m_lettersCataloged.toLowerCase();

      if (need_to_skip >= title.length())
        return false;
      if (need_to_skip > 0) { // skip the non-filing characters
        String remaining_title = title.substring(need_to_skip);
        title = remaining_title;
      }
      char first_letter = title.charAt(0);
      for (int i = 0; i < m_lettersCataloged.length(); ++i) {
        char test = m_lettersCataloged.charAt(i);
        if (first_letter == test)
          return true;
      }
      return false;
    }
    return false;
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

  public VarField getCurrentBibTitle() {
    return m_currentBibTitle;
  }

  public void setCurrentBibTitle(VarField title) {
    m_currentBibTitle = title;
  }

  public VarField getCurrentStoreValue() {
    return m_storeValue;
  }

  public void setCurrentStoreValue(VarField store) {
    m_storeValue = store;
  }


  /**
   * Asks the server for the next running number for the field's STORE stem; a missing or
   * unparsable reply, or a reply of 0 or -1, gives 1.
   */
  public int getNextNumber(VarField fld) {
    milproto.Request req = new milproto.Request("runnum_next_number");
    addToRequest(req, fld);
    Map response = milstdprotocol.sendRequest(req);
    String sRunner = (String) response.get("runner");
    int im_nNextNumber = 1;
    try {
      if (sRunner != null) {
        im_nNextNumber = Integer.parseInt(sRunner);
      }
    } catch (NumberFormatException e) {
    }
    if ((im_nNextNumber == 0) || (im_nNextNumber == -1)) im_nNextNumber = 1;
    return im_nNextNumber;
  }

  /**
   * Asks the server whether a record already holds this running number for the field. It returns
   * that record's ID, or null when none is reported or the reported number cannot be parsed.
   */
  public RecordID runnerExists(VarField fld, String sRunner) {
    milproto.Request req = new milproto.Request("runnum_exists");
    addToRequest(req, fld);
    req.put("runner", sRunner);
    Map response = milstdprotocol.sendRequest(req);

    RecordID recID = null;
    String sRecID = (String) response.get("recnum");
    if (sRecID != null) {
      try {
        recID = RecordID.getRecordID(sRecID);
      } catch (RecordID.ParseException e) {
      }
    }

    return recID;
  }


  /**
   * Fills the parameters shared by both running-number requests: the written field, its record
   * number, the record's field list, and fixed tag settings (c and 099) that match the field
   * sendToStore builds.
   */
  private void addToRequest(milproto.Request req, VarField fld) {
    StringBuffer buf = new StringBuffer();
    fld.write(buf);
    req.put("field", buf.toString());
    RecordDocument doc = fld.getRecordDocument();
    req.put("recnum", doc.getRecordID().toString());
    List data = new Vector();
    try {
      doc.write(data);
    } catch (BadLocationException e) {
    }
    req.put("milrec_fldlist", data);
    req.put("rectypes", "bi");
    req.put("tag", "c");
    req.put("mtag", "099");
    req.put("sfld", " ");
    req.put("itag", "c");
    req.put("length", "1");
  }


  /**
   * Switches the search tag to the code of the chosen index entry.
   */
  private void handleItemSelection(DefaultPopModel.Entry item) {
    // use the selected entry's code as the search tag
    if (item.getValue() != getSearchTag())
      setSearchTag(item.getCode());
  }

  private String getSearchTag() {
    return m_sSearchTag;
  }

  private void setSearchTag(String tag) {
    m_sSearchTag = tag;
  }

  /**
   * Enables Search only when the box has text and an index is selected; with no index selected,
   * the button is left as it is.
   */
  private void setSearchButtonEnabled() {
    // First determine whether there is text in search box

    boolean fieldHasData = m_ScanFld.getDocument().getLength() > 0;

    if (m_IndexList.asComponent().getSelectedItem() != null) {
      if (fieldHasData)
        m_SearchButton.setEnabled(true);
      else
        m_SearchButton.setEnabled(false);
    }
  }

  /**
   * Appends a row for the routed bib and scrolls to it. The row holds a running index, the saved
   * 245 title, the first i-tagged field, the record number, the action and the store number, or
   * N/A when there is none. Close is then enabled, which needs setupActions to have created
   * m_closeActn before the first routed scan.
   */
  public void updateTable(WorkRec rec) {

    if (rec == null) return;

    //add the info to the info table
    Vector row = new Vector(m_TableModel.getColumnCount());

    // add index, starting with 1
    row.add(String.valueOf(m_TableModel.getRowCount() + 1));

    // get record title
    String recTitle = "";
    VarField titleFld = getCurrentBibTitle();
    if (titleFld != null) {
      recTitle = flddisp.clean(titleFld);
    }
    row.add(recTitle);

    // get isbn or issn
    String isbn_issn = "";
    VarField isbn = FieldUtils.getVarField(rec, 'i');
    if (isbn != null) {
      isbn_issn = flddisp.clean(isbn);
    }
    row.add(isbn_issn);

    // get record number
    row.add(rec.getRecordType().getIdentifier() + rec.getRecordNumber());

    row.add(m_String.getString(getActionValue()));

    String store_value = "";
    VarField storeFld = getCurrentStoreValue();
    if (storeFld != null) {
      store_value = storeFld.getContent();
    }

    if (store_value.equals("")) store_value = m_String.getString("N/A");

    row.add(store_value);

    m_TableModel.addRow(row);
    m_ItemsTable.scrollToCell(m_TableModel.getRowCount() - 1, 0, false);
    m_closeActn.setEnabled(true);
  }

  /**
   * Refreshes one row from a bib edited through viewBibAction. Title and ISBN or ISSN are replaced
   * when their cleaned text has changed. For STORE rows, the store number is read again from the
   * 099 field of the bib's single attached item. A negative row or a null bib does nothing.
   */
  public void updateTableEntry(int row, WorkRec brec) {

    if (row < 0 || brec == null) return;

    String title = (String) m_TableModel.getValueAt(row, 1);
    String isbn = (String) m_TableModel.getValueAt(row, 2);
    String action = (String) m_TableModel.getValueAt(row, 4);
    String store = (String) m_TableModel.getValueAt(row, 5);

    if (title != null) {
      VarField title_fld = null;
      FieldSpec.Var spec = FieldSpecFactory.getMARC('t', 245);
      title_fld = FieldUtils.getVarField(brec, spec);
      if (title_fld != null && !flddisp.clean(title_fld).equals(title))
        m_TableModel.setValueAt(flddisp.clean(title_fld), row, 1);
    }

    if (isbn != null) {
      VarField isbn_fld = FieldUtils.getVarField(brec, 'i');
      if (isbn_fld != null && !flddisp.clean(isbn_fld).equals(isbn))
        m_TableModel.setValueAt(flddisp.clean(isbn_fld), row, 2);
    }

    if (action != null && action.equals(SEND_TO_STORE) && store != null) {
      VarField store_fld = null;
      RecordID itemID = null;
      FieldSpec.Var spec = FieldSpecFactory.getMARC('c', 99);
      RecordLink[] itemLinks = LinkUtils.getLinksOfType(brec, RecordType.ITEM);
      if (itemLinks.length == 1) {
        itemID = LinkUtils.getLink(brec, 0, RecordType.ITEM);
        WorkRec irec = (WorkRec) RecordManager.Utils.openRecord(this, itemID, RecordOp.READ);
        if (irec != null) {
          store_fld = FieldUtils.getVarField(irec, spec);
          if (store_fld != null && !store_fld.getContent().equals(store))
            m_TableModel.setValueAt(store_fld.getContent(), row, 5);
          irec.close();
        }
      }
    }
  }

  /**
   * Offers to create or pick a bib when the search gave no single usable bib. On yes it clears the
   * current bib and arms recordAction. With create true it opens a new-bib form; with create false
   * it opens a browse seeded with the search. The chosen or created bib ID reaches m_currentBibID
   * through recordAction.
   */
  public void findOrCreateMatchingBib(String sSearch, String message, boolean create) {

    // A search no longer than one character carries no code after the one-letter tag, so nothing
    // is offered.
    if (sSearch.length() <= 1) return;

    milmsgbox mb = new milmsgbox("No exact match", milmsgbox.YESORNO_DIALOG);
    mb.addMessage(m_String.getString(message));
    Integer response = (Integer) mb.showDialog(this);
    if (response.intValue() == 0) {
      // setup for selection
      setCurrentBibId(null);
      search_for_bib = true;
      if (create) {
        ILSModel ilsModel = new ILSModel();
        NewRecordModel model = new NewRecordModel(RecordType.BIB, ilsModel);
        NewRecord m_NewRecord = NewRecord.create(model, this);
        if (m_NewRecord != null) {
          m_NewRecord.setAllowEdit(true);
          m_NewRecord.addRecordListener((recordlistener) this);
          // The listener is removed once createRecord returns, so later NewRecord events do not
          // reach this panel.
          m_NewRecord.createRecord("Add New Record");
          m_NewRecord.removeRecordListener((recordlistener) this);
          m_NewRecord = null;
        }
      } else
        browse(sSearch, create);
    }
  }

  /**
   * Shows a view-only browse of bibs and items that starts at the search key; a USE there sets the
   * current bib through recordAction. The default search is cleared after the dialog returns.
   */
  public void browse(String sSearchKey, boolean create) {

    if (sSearchKey == null || sSearchKey.length() == 0) return;

    RecordType rectype = RecordType.BIB;

    ShowRecord showRecord = new ShowRecord();
    showRecord.getILSModel().setAllowSelectRectype(RecordType.BIB, true);
    showRecord.setAllowBrowse(true);
    showRecord.getILSModel().enableAllowView(true);
    showRecord.getILSModel().enableAllowEdit(true);
    showRecord.getILSModel().setAllowEditAny(false);
    showRecord.getILSModel().setAllowCreateAny(true);
    showRecord.setViewOnly(true, true);
    showRecord.setViewOnlyHolds(true);
    showRecord.setInitialTab(tabpanel.RECORD_SUMMARY);
    showRecord.setEnableSearch(false);
    showRecord.setCanToggleMode(false);
    showRecord.setDefaultSearch(sSearchKey);
    if (rectype == RecordType.BIB) {
      showRecord.getILSModel().enableAutoFire(false);
      showRecord.setPrimaryLinkType(RecordType.ALL);
      showRecord.setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM});

    } else {
      showRecord.setPrimaryLinkType(rectype);
      showRecord.setRectypes(new RecordType[]{rectype});
    }
    showRecord.addRecordListener((recordlistener) this);

    // display the resulting record table
    String sTitle = null;
    sTitle = milstring.getInstance().getString("Create Bib and Item Record");
    showRecord.showDialog(this, null, sTitle, sTitle);
    showRecord.setDefaultSearch("");
    return;
  }

  /**
   * Passing true also empties the box before refocusing.
   */
  private void clearScanFieldAndRefocus(boolean clear) {
    if (clear) m_ScanFld.setText("");
    m_ScanFld.requestFocus();
  }

  /**
   * Empties the results table and the scan box, clears the status bar results tray, and disables
   * Close until a new row is added.
   */
  public void clearParameters() {
    statusbar.getStatusBar(this).setResultsTray(null);
    m_ScanFld.setText("");
    m_ScanFld.requestFocus();
    m_ItemsTable.clearTable();
    m_closeActn.setEnabled(false);
  }

  /**
   * Opens the bib named in the row's record number column for editing. While the dialog is open,
   * changes to its child records refresh that row through updateTableEntry. The row and bib are
   * kept in fields for the listener; when the dialog returns, the listener is removed and the bib
   * closed.
   */
  private void viewBibAction(int row) {
    String bib_recnum = (String) m_TableModel.getValueAt(row, 3);
    if (bib_recnum != null) {
      RecordID recid = RecordID.Utils.createID(null, bib_recnum);
      if (recid != null) {
        ILSListener m_ILSListener = null;
        WorkRec.Parent brec = (WorkRec.Parent) RecordManager.Utils.
                openRecord(this, RecordID.Utils.createID(null, bib_recnum), RecordOp.WRITE);
        ShowRecord sr = ShowRecord.createEditor(brec, true);
        sr.getILSModel().getPolicy().setPreferredParentView(ILSModel.VIEW_VIEW);
        sr.getILSModel().getPolicy().setPreferredSummaryType(SummaryType.ITEM);
        sr.getILSModel().getPolicy().setShowAllForNoChildren(true);
        setRowBeingViewed(row);
        setCurrentBibRecBeingViewed(brec);
        m_ILSListener = new ILSListener() {
          public void ILSAction(ILSEvent e) {
            switch (e.getId()) {
              case ILSEvent.CHILD_RECORD_DATA_CHANGED:
                updateTableEntry(getRowBeingViewed(), getCurrentBibRec());
                break;
            }
          }
        };
        sr.getILSModel().addILSListener(m_ILSListener);
        sr.showDialog(this, brec, m_String.getString("Record"));
        sr.getILSModel().removeILSListener(m_ILSListener);
        brec.close();
      }
    }
  }

  private void setRowBeingViewed(int row) {
    m_iViewedRow = row;
  }

  private int getRowBeingViewed() {
    return m_iViewedRow;
  }

  private void setCurrentBibRecBeingViewed(WorkRec brec) {
    m_viewedBibRec = brec;
  }

  private WorkRec getCurrentBibRec() {
    return m_viewedBibRec;
  }


  /**
   * Also enables or disables the scan field, the Search button, and the Close action when it
   * exists.
   */
  public void setEnabled(boolean bEnabled) {
    super.setEnabled(bEnabled);
    m_ScanFld.setEnabled(bEnabled);
    m_SearchButton.setEnabled(bEnabled);
    if (m_closeActn != null)
      m_closeActn.setEnabled(bEnabled);
  }

  // Setup our actions on the file menu
  public void setupActions(iiiactionmanager actionMgr) {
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

  /**
   * Removes the Close action and forgets it, so setupActions can create it again.
   */
  @Override
  public void removeActions(iiiactionmanager actionMgr) {
    if (m_closeActn != null) {
      actionMgr.remove(m_closeActn, true);
      m_closeActn = null;
    }
  }

  /**
   * Printing is not offered on this panel.
   */
  @Override
  public boolean print() {
    return false;
  }

  /**
   * Handles results from record dialogs. While a bib is being sought, a USE event closes the
   * dialog and makes the chosen bib current, if it is one. Otherwise, submit, create or
   * wizard-complete events from a NewRecord form save the record; on success the form closes and a
   * new bib becomes current.
   */
  public void recordAction(recordevent e) {
    if (search_for_bib && e.getID() == recordevent.USE) {
      ((ShowRecord) e.getSource()).closeDialog();
      if (e.getRecordID() != null &&
              e.getRecordID().getRecordType() == RecordType.BIB) {
        setCurrentBibId(e.getRecordID());
      }
    } else if (e.getSource() instanceof NewRecord) {
      switch (e.getID()) {
        case recordevent.SUBMIT:
        case recordevent.CREATE:
        case recordevent.WIZARD_COMPLETE:
          WorkRec rec = e.getRecord();
          if (rec == null)
            break;
          else {
            // create the record
            if (RecordUtils.createRecord(rec, this) == 0) {
              System.out.println("Successfully created new record " + rec.getRecordID().getName());
              ((NewRecord) e.getSource()).closeDialog();
              if (rec.getRecordID() != null &&
                      rec.getRecordID().getRecordType() == RecordType.BIB) {
                setCurrentBibId(rec.getRecordID());
                rec.close();
              }
            }
          }
          break;
      }
    }
  }

  /**
   * Reacts only when a pop-model entry in the combo is selected; deselection events are ignored.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() instanceof JComboBox) {
      if (e.getStateChange() != ItemEvent.SELECTED)
        return;
      if (e.getItem() instanceof DefaultPopModel.Entry)
        handleItemSelection((DefaultPopModel.Entry) e.getItem());
    }
  }

  /**
   * Acts on the cell where the menu was opened: Copy copies that cell's value, and View Bib opens
   * the bib for that row.
   */
  private class PopupListener implements popuplistener {
    public void popupAction(popupevent e) {
      Point p = m_PopupMenu.getPointInvokedAt();
      int row = m_ItemsTable.rowAtPoint(p);
      switch (e.getID()) {
        case popupevent.COPY_TABLE_CELL:
          m_ItemsTable.copyValueAt(m_ItemsTable.rowAtPoint(p), m_ItemsTable.columnAtPoint(p));
          break;
        case popupevent.VIEW_BIB:
          viewBibAction(row);
          break;

      }
    }
  }

  /**
   * One parsed test from legal_dpt_cat_test, written label/field/positions/primary/secondary with
   * comma-separated values, together with the match it produced. For example "L/F/3-5/ab,cd/ef"
   * gives label L, field F, positions 3-5, primary ab and cd, and secondary ef. A string without
   * exactly four slashes, or one missing the label, field, positions or both value lists, leaves
   * every field null.
   */
  private class TestCriteria {
    String label = null;
    String fld = null;
    String positions = null;
    String[] primary_values = null;
    String[] secondary_values = null;
    String primary_match_value = null;
    String secondary_match_value = null;
    boolean primary_match = false;
    boolean secondary_match = false;

    public TestCriteria(String criteria) {
      if (criteria != null && !criteria.equals("")) {
        int slash_delimiter = 0;
        for (int i = 0; i < criteria.length(); ++i) {
          char c = criteria.charAt(i);
          if (c == '/')
            ++slash_delimiter;
        }
        // Slashes are counted first because split drops trailing empty parts: "L/F/3/ab/" splits
        // into four parts and leaves secondary null.
        if (slash_delimiter != 4) return;
        String[] test = criteria.split("/");
        if (test == null) return;
        // Primary may be empty when secondary is given; primary_values is then one empty string,
        // which the matching skips.
        if (test.length < 4 || test[0].equals("") || test[1].equals("") || test[2].equals("") ||
                (test[3].equals("") && (test.length < 5 || test[4].equals(""))))
          return;
        label = test[0];
        fld = test[1];
        positions = test[2];
        primary_values = test[3].split(",");
        if (test.length == 5)
          secondary_values = test[4].split(",");
      }
    }

    public String getLabel() {
      return label;
    }

    public String getFld() {
      return fld;
    }

    public String getPositions() {
      return positions;
    }

    public String[] getPrimaryValues() {
      return primary_values;
    }

    public String[] getSecondaryValues() {
      return secondary_values;
    }

    public String getPrimaryMatchValue() {
      return primary_match_value;
    }

    public String getSecondaryMatchValue() {
      return secondary_match_value;
    }

    /**
     * Match flags start false and are set only by checkMARCTestConditions, which builds a fresh
     * TestCriteria for each check.
     */
    public boolean hasPrimaryMatch() {
      return primary_match;
    }

    public boolean hasSecondaryMatch() {
      return secondary_match;
    }

    public void setPrimaryMatchValue(String value) {
      primary_match_value = value;
    }

    public void setSecondaryMatchValue(String value) {
      secondary_match_value = value;
    }

    public void setHasPrimaryMatch(boolean match) {
      primary_match = match;
    }

    public void setHasSecondaryMatch(boolean match) {
      secondary_match = match;
    }
  }
}
