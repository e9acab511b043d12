/*
 * Collects a review file name and a boolean query, then runs the search that fills that review
 * file. The constructors build a boolinfopanel, and in append mode they take the record type from
 * the file. pack lays out the name field, the query panel and the buttons. Button clicks and Enter
 * key releases both go through doAction. startSearch validates the input, then hands a
 * ReviewFileDefinition to a BoolTask SwingWorker, which assigns matching records in batches and
 * reports progress to the manager's file table. closeBoolSearch runs the close command and nulls
 * the panel's references. When a BoolDataLoader is set, startSearch only passes it the definition
 * and runs no task.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.taltalix.AppContext;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJPanel;
import com.taltalix.SierraJTextField;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.editor.AlternateUi;
import com.taltalix.bool.editor.QueryEditor;
import com.taltalix.browse2.BoolDataLoader;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.user;
import com.taltalix.util.ErrorHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * The panel is its own listener for its buttons, Enter key releases, the retrieve-query dialog's
 * window events, and iii events from its child panels.
 */
public class boolsearchPanel extends iiipanel
  implements ActionListener, boolfile.ChangeStatus, ErrorHandler, iiieventlistener, KeyListener, WindowListener {

  /**
   * Holds listeners added through addiiieventlistener; fireAction walks this list to deliver
   * events.
   */
  private EventListenerList m_ListenerList = new EventListenerList();
  private boolbuildcodedesc m_BuildCodeDesc;
  private retrieveinfopanel m_RetrieveInfoPanel;
  private boolfile m_BoolFile;
  private boolretrievequerypanel m_RetrieveQueryPanel;
  private iboolclosecommand m_CloseCommand;
  private iiidialog m_RetrieveQueryDialog;
  private boolinfopanel m_BoolInfoPanel;
  private milstring m_milString;
  private JButton m_SearchButton;
  private JButton m_RetrieveOldButton;
  private JButton m_RetrieveButton;
  private JButton m_CloseButton;
  private JTextField m_BoolFileNameTextField;
  /**
   * The status string given at construction; exactly "Append" (case-sensitive) turns on append
   * mode, and getStatus returns it.
   */
  private String m_SearchStatus;
  private boolean m_bSearchLaunched = false;
  private BoolManager m_boolManager;
  /**
   * When non-null, startSearch skips all validation and the background task, and only hands the
   * query definition to this loader.
   */
  private BoolDataLoader m_boolDataLoader = null;
  private boolmanagerPanel m_managerPanel = null;
  /**
   * Set by startSearch just before the task is built; BoolTask reads its sorter spec and range.
   */
  private boolqueryinfo m_QueryInfo = null;
  /**
   * Fixed at construction from searchStatus and read by both startSearch and BoolTask.
   */
  private boolean isAppend = false;
  private static Logger logger = Logger.getLogger(boolsearchPanel.class);

  /**
   * This constructor is for standalone search.
   */
  public boolsearchPanel(boolfile bf, iboolclosecommand c) {
    // Standalone use has no manager panel, so BoolTask skips every file-table refresh; the record
    // type defaults to BIB.
    this(null, bf, RecordType.BIB, "Search", c);
  }

  /**
   * Starts from a fresh query info named after the file with an empty query. Only the search
   * button and the name field are created here; the other buttons and the layout come from pack,
   * which must run before the panel is used.
   */
  public boolsearchPanel(boolmanagerPanel managerPanel, boolfile bf, RecordType defaultRecType, String searchStatus, iboolclosecommand c) {
    super(new BorderLayout());
    m_managerPanel = managerPanel;
    m_RetrieveInfoPanel = null;
    m_BuildCodeDesc = boolbuildcodedesc.getInstance();
    m_BoolFile = bf;
    m_CloseCommand = c;
    m_SearchStatus = searchStatus;
    boolqueryinfo boolInfo = boolqueryinfo.Create.withNameAndEmptyQuery(bf.getFileName());
    isAppend = "Append".equals(searchStatus);
    // In append mode a record type already set on the file overrides defaultRecType. A null
    // defaultRecType with no file type leaves the query info's type unchanged.
    if (isAppend && bf.getRecordType() != null) {
      defaultRecType = bf.getRecordType();
    }
    if (defaultRecType != null) {
      boolInfo.setRecordType(defaultRecType);
    }
    m_BoolInfoPanel = new boolinfopanel(boolInfo, boolinfopanel.Params.whenAppendingIs(isAppend));
    m_BoolInfoPanel.addiiieventlistener(this);
    m_BoolInfoPanel.startPanel();
    m_SearchButton = computil.getJButton("&Search");
    // The field is 30 columns wide, and its document caps input at 50 characters.
    m_BoolFileNameTextField = new SierraJTextField(30);
    iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
    doc.setMaxLength(50);
    m_BoolFileNameTextField.setDocument(doc);
    m_milString = milstring.getInstance();

  }

  /**
   * Same setup as the other constructor, but it uses the caller's boolInfo, and setRecordType
   * changes that caller-owned object.
   */
  public boolsearchPanel(boolmanagerPanel managerPanel, boolfile bf,
      boolqueryinfo boolInfo, RecordType defaultRecType, String searchStatus, iboolclosecommand c) {
    super(new BorderLayout());
    m_managerPanel = managerPanel;
    m_RetrieveInfoPanel = null;
    m_BuildCodeDesc = boolbuildcodedesc.getInstance();
    m_BoolFile = bf;
    m_CloseCommand = c;
    m_SearchStatus = searchStatus;
    isAppend = "Append".equals(searchStatus);
    if (isAppend && bf.getRecordType() != null) {
      defaultRecType = bf.getRecordType();
    }
    if (defaultRecType != null) {
      boolInfo.setRecordType(defaultRecType);
    }
    m_BoolInfoPanel = new boolinfopanel(boolInfo, boolinfopanel.Params.whenAppendingIs(isAppend));
    m_BoolInfoPanel.addiiieventlistener(this);
    m_BoolInfoPanel.startPanel();
    m_SearchButton = computil.getJButton("&Search");
    m_BoolFileNameTextField = new SierraJTextField(30);
    iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
    doc.setMaxLength(50);
    m_BoolFileNameTextField.setDocument(doc);
    m_milString = milstring.getInstance();
  }

  /**
   * Selecting all the text first means typing replaces the current name instead of adding to it.
   */
  @Override
  public void requestFocus() {
    m_BoolFileNameTextField.selectAll();
    m_BoolFileNameTextField.requestFocus();
  }

  @Override
  public void pack() {
    // The name field is refilled from the file each time pack runs, so any earlier edits in the
    // field are overwritten.
    m_BoolFileNameTextField.setText(m_BoolFile.getName());

    // With the alternate UI, the name row sits at the line start with a 5-pixel gap and border.
    // Otherwise it sits in a default-flow panel, with the gap added only under the web skin.
    if (AlternateUi.isAvailable()) {
      JPanel inputPanel = new JPanel(new BorderLayout());

      SierraJPanel namePanel = new SierraJPanel();
      namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.LINE_AXIS));
      namePanel.add(computil.getJLabelFor("Revie&w File Name: ", m_BoolFileNameTextField));
      namePanel.add(Box.createHorizontalStrut(5));
      namePanel.add(m_BoolFileNameTextField);
      namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

      inputPanel.add(namePanel, BorderLayout.BEFORE_LINE_BEGINS);
      add(inputPanel, BorderLayout.NORTH);
      add(m_BoolInfoPanel, BorderLayout.CENTER);
    } else {
      JPanel inputPanel = new JPanel();
      add(inputPanel, BorderLayout.NORTH);
      add(m_BoolInfoPanel, BorderLayout.CENTER);
      SierraJPanel namePanel = new SierraJPanel();
      namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.LINE_AXIS));
      namePanel.add(computil.getJLabelFor("Revie&w File Name: ", m_BoolFileNameTextField));
      if (AppContext.isWebSkin()) {
        namePanel.add(Box.createHorizontalStrut(5));
      }
      namePanel.add(m_BoolFileNameTextField);
      inputPanel.add(namePanel);
    }

    m_RetrieveOldButton = computil.getJButton("&Use Existing Search");
    m_RetrieveButton = computil.getJButton("&Retrieve Saved Query");
    m_CloseButton = computil.getJButton("&Close");
    m_RetrieveOldButton.addActionListener(this);
    m_RetrieveOldButton.addKeyListener(this);
    m_RetrieveButton.addActionListener(this);
    m_RetrieveButton.addKeyListener(this);
    m_SearchButton.addActionListener(this);
    m_SearchButton.addKeyListener(this);
    m_CloseButton.addActionListener(this);
    m_CloseButton.addKeyListener(this);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(m_SearchButton);
    // Use Existing Search and the info panel's extra controls appear only with full authorization;
    // Search, Retrieve Saved Query and Close always appear.
    if (boolmanagerPanel.hasFullAuthorization()) {
      buttonPanel.add(m_RetrieveOldButton);
    }
    buttonPanel.add(m_RetrieveButton);
    if (boolmanagerPanel.hasFullAuthorization()) {
      for (Component c : m_BoolInfoPanel.controls()) {
        buttonPanel.add(c);
      }
    }
    buttonPanel.add(m_CloseButton);
    add(buttonPanel, BorderLayout.SOUTH);
  }
  
  public boolean searchLaunched() {
    return m_bSearchLaunched;
  }

  public boolfile getBoolfile() {
    return m_BoolFile;
  }

  public boolqueryinfo getInfo() {
    return m_QueryInfo;
  }

  /**
   * unbusy returning 1 counts as failure; in that case the panel stays open and nothing is torn
   * down.
   */
  public void quitSearch() {
    //  unlock the boolfile
    int error = m_BoolFile.unbusy(this);
    if (error == 1) {
      System.out.println("error unlocking bool file");
      return;
    }
    closeBoolSearch();
  }

  /**
   * Writes the position and span into the shared constraints object before applying it, so one gbc
   * can be reused for successive components.
   */
  private void addComponent(JPanel p, Component c, GridBagLayout gbl,
      GridBagConstraints gbc, int x, int y, int w, int h) {
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;
    gbl.setConstraints(c, gbc);
    p.add(c);
  }

  /**
   * The retrieve-info panel is created once, on first use, and reused afterwards; this panel
   * listens for its selection event in processiiievent.
   */
  private void retrieveOldSearch() {
    if (m_RetrieveInfoPanel == null) {
      m_RetrieveInfoPanel = new retrieveinfopanel();
      m_RetrieveInfoPanel.addiiieventlistener(this);
    }
    m_RetrieveInfoPanel.show(this);
  }

  /**
   * Each call builds a new query panel and a modal dialog. Its close command and window closing
   * both lead to retrieveQueryCloseDialog.
   */
  public void retrieveSaveSearch() {
    m_RetrieveQueryPanel = new boolretrievequerypanel(new iboolclosecommand() {

      public void closeAction() {
        retrieveQueryCloseDialog();
      }
    });
    m_RetrieveQueryPanel.startPanel();
    m_RetrieveQueryDialog =
        iiidialog.createDialog(m_RetrieveQueryPanel, this,
        m_milString.getString("Retrieve Query"), true);
    m_RetrieveQueryDialog.addWindowListener(this);
    // Width is the larger of 600 and 95% of the parent window, e.g. parent 1000 gives 950, parent
    // 500 gives 475 so 600 is used. Height is always 600.
    int width = 600;
    Window parentWindow = SwingUtilities.getWindowAncestor(this);
    if (parentWindow != null) {
      width = Math.max((int) (0.95 * parentWindow.getWidth()), width);
    }
    m_RetrieveQueryDialog.setSize(width, 600);
    m_RetrieveQueryDialog.show();
  }

  /**
   * The close command runs before any field is nulled, so a callback can still read getBoolfile.
   * Later calls do less, because m_CloseCommand and the buttons are then null and are
   * null-checked.
   */
  private void closeBoolSearch() {
    if (m_CloseCommand != null) {
      m_CloseCommand.closeAction();
    }
    m_BoolFile = null;
    m_RetrieveQueryPanel = null;
    m_BuildCodeDesc = null;
    stopListening(m_SearchButton);
    m_SearchButton = null;
    stopListening(m_RetrieveButton);
    m_RetrieveButton = null;
    stopListening(m_RetrieveOldButton);
    m_RetrieveOldButton = null;
    stopListening(m_CloseButton);
    m_CloseButton = null;
    m_BoolFileNameTextField = null;
    m_CloseCommand = null;
    computil.doRemoveAllListeners(this);
    computil.doRemoveAllComponents(this);
  }

  /**
   * Tolerates null and removes the key listener, plus the action listener for buttons, so a
   * torn-down button no longer calls back into this panel.
   */
  private void stopListening(JComponent comp) {
    if (comp != null) {
      comp.removeKeyListener(this);
      if (comp instanceof JButton) {
        ((JButton) comp).removeActionListener(this);
      }
    }
  }

  public void setBoolDataLoader(BoolDataLoader boolDataLoader) {
    m_boolDataLoader = boolDataLoader;
  }

  /*
   * Perform the search
   */
  public void startSearch(boolqueryinfo queryInfo) {

    // The loader path skips range, name and term checks, and does not unbusy the file before
    // closing.
    if (m_boolDataLoader != null) {
      logger.info("Doing a boolData load");
      if(queryInfo == null) {
        queryInfo = m_BoolInfoPanel.getBoolInfo(); // pull info out from panel fields
      }
      m_boolDataLoader.setReviewFileDefinition(queryInfo.asReviewFileDefinition());
      closeBoolSearch();
      return;
    }

    String range = m_BoolInfoPanel.determineRange();

    // A null or empty range is replaced by the default range and the search stops there; the user
    // must press Search again.
    if (Strings.nullToEmpty(range).isEmpty()) {
      m_BoolInfoPanel.clearRange();
      m_BoolInfoPanel.defaultRange();
      return;
    }

    // The name is trimmed, so a name of only spaces counts as missing.
    String name = m_BoolFileNameTextField.getText().trim();
    if (name.isEmpty()) {
      milstring ms = milstring.getInstance();
      milmsgbox dlg = new milmsgbox();
      dlg.addMessage(ms.getString("No File Name input for Searching"));
      dlg.showDialog(this);
      return;
    }

    if (!m_BoolInfoPanel.validateQuery()) {
      return;
    }

    // The first invalid term found is shown through its describe text, and the search does not
    // start.
    Optional<QueryEditor.InvalidTerm> ifInvalidTerm = m_BoolInfoPanel.firstInvalidTerm(true);
    if (ifInvalidTerm.isPresent()) {
      milstring ms = milstring.getInstance();
      milmsgbox dlg = new milmsgbox();
      dlg.addMessage(ms.getString("Invalid search term: ") + ifInvalidTerm.get().describe());
      dlg.showDialog(this);
      return;
    }

    if(queryInfo == null) {
      queryInfo = m_BoolInfoPanel.getBoolInfo(); // pull info out from panel fields
    }
    m_QueryInfo = queryInfo;
    ReviewFileDefinition reviewFileDefinition = queryInfo.asReviewFileDefinition();
    // Append mode adds the APPEND flag to a rebuilt copy, leaving the definition made by the query
    // info unchanged.
    if(isAppend) {
      reviewFileDefinition = ReviewFileDefinition.builder().copyOf(reviewFileDefinition).withFlag(ReviewFileDefinition.Flag.APPEND).build();
    }

    System.out.println("name = " + name);
    // The task targets the file's index and is stored on the file.
    BoolTask boolTask = new BoolTask(name, reviewFileDefinition, m_BoolFile.getIndex());
    m_BoolFile.setBooltask(boolTask);
    // Under the web skin the task goes to the application executor; otherwise SwingWorker.execute
    // schedules it.
    if (AppContext.isWebSkin()) {
      AppContext.getExecutor().submit(boolTask);
    } else {
      boolTask.execute();
    }
    // The shortened update interval stays in effect until _done calls restoreUpdateInterval.
    AppContext.shortenUpdateInterval(2);
    // The file is unbusied and the panel closed right away, while the task keeps running in the
    // background.
    m_BoolFile.unbusy(this);
    closeBoolSearch();
  }

  /**
   * Publishes one Object[] per batch holding the file index and the last record key, and reports
   * results on the event queue.
   */
  class BoolTask extends SwingWorker<Void, Object[]> {
    String m_sName;
    ReviewFileDefinition m_reviewFileDefinition;
    int m_nIndex;
    /**
     * Set only in the catch block of doInBackground; _done reads it to choose the error dialog.
     */
    boolean m_bErrorOccurred = false;

    BoolTask(String sName, ReviewFileDefinition reviewFileDefinition, int nIndex) {
      m_sName = sName;
      m_reviewFileDefinition = reviewFileDefinition;
      m_nIndex = nIndex;
    }

    public Void doInBackground() {
      logger.info("Starting boolTask");
      BoolStatus status = null;
      MatchSaver matchSaver = new MatchSaver(this);
      try {
        // For a new search, the old file's export definition is read before
        // emptyAndRenameReviewFile clears the file, then restored afterwards. A sorter from the
        // query is reapplied.
        if (!isAppend) {
          Optional<String> ifOldExportDefinition = Optional.absent();
          Optional<ReviewFile> ifOldReviewFile = getBoolManager().fileForId(m_nIndex);
          if(ifOldReviewFile.isPresent()) {
            ifOldExportDefinition = ifOldReviewFile.get().exportDefinition();
          }
          getBoolManager().emptyAndRenameReviewFile(m_nIndex,m_sName);
          if (m_QueryInfo != null && m_QueryInfo.getSorterSpec() != null) {
            getBoolManager().setSorterInfo(m_nIndex, m_QueryInfo.getSorterSpec());
          }
          if(ifOldExportDefinition.isPresent()) {
            getBoolManager().setListExportInfo(m_nIndex, ifOldExportDefinition.get());
          }
        } else {
          // Appending clears any sorter, since the file's previous order no longer covers the
          // added records.
          getBoolManager().setSorterInfo(m_nIndex, null); // reset old sort order, if appended query
        }
        // The first pass uses a batch size of -1; later passes use the batch size reported back in
        // the status.
        ReviewFileDefinition.Builder definitionBuilder = ReviewFileDefinition.builder().copyOf(m_reviewFileDefinition).usingBatchSize(-1);
        // The file is marked IN_PROGRESS under the current user's initials before any records are
        // assigned.
        getBoolManager().updateInformation(m_nIndex, m_sName, user.getCurrentUser().getInitials(), ReviewFile.Status.IN_PROGRESS);
        if (m_managerPanel != null) {
          AppContext.refreshBrowser();
          m_managerPanel.getboolfiletablemodel().updateInfo(m_managerPanel.getboolfiletablemodel().getDisplayRowForIndex(m_nIndex));
        }
        // The first call gets a null status; the returned status drives the batch loop below.
        status = matchSaver.assignRecordsTo(ReviewFile.builder().forId(m_nIndex).named(m_sName).definedBy(definitionBuilder.build()).build(), status);
        if (status != null) {
          // While the status code is 'p', each pass resumes from the last key with the reported
          // batch size and the APPEND flag. Cancellation is checked before each further batch; it
          // empties the file and leaves the loop. A null status skips the loop entirely.
          while (status.getStatusCode() == 'p') {
            RecordKey key = status.getLastKey();
            definitionBuilder.usingBatchSize(status.getBatchSize()).resumingFrom(key).withFlag(ReviewFileDefinition.Flag.APPEND);
            if (isCancelled()) {
              getBoolManager().emptyReviewFile(m_nIndex);
              break;
            }
            status = matchSaver.assignRecordsTo(ReviewFile.builder().forId(m_nIndex).named(m_sName).definedBy(definitionBuilder.build()).build(), status);
            // Each published chunk triggers a table-row refresh in _process; the key is carried
            // along but not used there.
            publish(new Object[][] { { m_nIndex, key } });
          }
        }
        // for a new review file with a sorter, sort by the order of the source review file
        if (!isAppend && m_QueryInfo != null && m_QueryInfo.getSorterSpec() != null && m_QueryInfo.getRange().startsWith("Rbib")) {
          Pattern p = Pattern.compile("Rbib(\\d+)");
          Matcher m = p.matcher(m_reviewFileDefinition.range().or(""));
          if (m.matches()) {
            int fileId = Integer.parseInt(m.group(1));
            getBoolManager().sortOnReviewFileSortOrder(m_nIndex, fileId);
          }
        }

      } catch (Exception e) {
        m_bErrorOccurred = true;
        e.printStackTrace();
        getBoolManager().updateInformation(m_nIndex, null, user.getCurrentUser().getInitials(), ReviewFile.Status.ERROR);
      }
      logger.info("Done boolTask " + status);
      return null;
    }

    /**
     * The published chunks are handed to the application's event queue, and _process does the
     * table work there.
     */
    protected void process(final List<Object[]> chunks) {
      AppContext.routeToEventQueue(new Runnable() {
        public void run() {
          _process(chunks);
        }
      });
    }

    protected void _process(List<Object[]> chunks) { // in event dispatch thread
      if (m_managerPanel != null) {
        for (Object[] obj : chunks) {
          // Only element 0, the file index, is used, to find the display row to refresh.
          m_managerPanel.getboolfiletablemodel().updateInfo(m_managerPanel.getboolfiletablemodel().getDisplayRowForIndex((Integer)obj[0]));
        }
      }
    }

    /**
     * Completion work is routed to the event queue because it touches the table and shows dialogs.
     */
    public void done() {
      AppContext.routeToEventQueue(new Runnable() {
        public void run() {
          _done();
        }
      });
    }

    /**
     * Refreshes the row, then shows an error dialog if one occurred. Otherwise, a cancelled task
     * under the web skin empties the file again. The update interval is always restored at the
     * end.
     */
    public void _done() {
      if (m_managerPanel != null) {
        AppContext.refreshBrowser();
        m_managerPanel.getboolfiletablemodel().updateInfo(m_managerPanel.getboolfiletablemodel().getDisplayRowForIndex(m_nIndex));
      }
      if (m_bErrorOccurred) {
        milstring ms = milstring.getInstance();
        milmsgbox dlg = new milmsgbox();
        dlg.addMessage(ms.getString("Error occurred processing query"));
        dlg.showDialog(boolsearchPanel.this);
      } else if (AppContext.isWebSkin() && isCancelled()) {
        getBoolManager().emptyReviewFile(m_nIndex);
        if (m_managerPanel != null) {
          m_managerPanel.getboolfiletablemodel().updateInfo(m_managerPanel.getboolfiletablemodel().getDisplayRowForIndex(m_nIndex));
        }
      }
      closeBoolSearch();
      AppContext.restoreUpdateInterval();
    }
  }

  /**
   * The selected query is appended to the current one only when both its info and its name are
   * non-null; the dialog closes either way.
   */
  private void retrieveQueryCloseDialog() {
    boolqueryinfo selectedQueryInfo = m_RetrieveQueryPanel.getSelectedQueryInfo();
    String selectedQueryName = m_RetrieveQueryPanel.getSelectedQueryName();
    if (selectedQueryInfo != null && selectedQueryName != null) {
      m_BoolInfoPanel.appendQueryInfo(selectedQueryInfo, selectedQueryName);
    }
    closeRetrieveQueryDialog();
  }

  /**
   * The window listener is removed before dispose, so disposing cannot send windowClosing back
   * into this method.
   */
  private void closeRetrieveQueryDialog() {
    m_RetrieveQueryDialog.removeWindowListener(this);
    m_RetrieveQueryDialog.dispose();
    m_RetrieveQueryDialog = null;
    m_RetrieveQueryPanel.exit();
    m_RetrieveQueryPanel = null;
  }

  public void keyPressed(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
    // Releasing Enter on a button does the same as clicking it.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      doAction(e.getSource());
    }
  }

  public void actionPerformed(ActionEvent e) {
    doAction(e.getSource());
  }

  /**
   * Matches the source by identity against this panel's components; any other source is ignored.
   */
  protected void doAction(Object source) {
    if (source == m_BoolFileNameTextField)
    {
      m_BoolInfoPanel.requestFocus();
    } else if (source == m_CloseButton)
    {
      quitSearch();
    } else if (source == m_SearchButton)
    {
      startSearch(null);
    } else if (source == m_RetrieveButton)
    {
      retrieveSaveSearch();
    } else if (source == m_RetrieveOldButton) {
      retrieveOldSearch();
    }
  }

  public void processiiievent(iiievent e) {
    Object source = e.getSource();
    // A selection from the retrieve-info panel replaces the current query info and closes that
    // panel.
    if (source == m_RetrieveInfoPanel) {
      boolqueryinfo BoolInfo = (boolqueryinfo) e.getData();
      m_BoolInfoPanel.setInfo(BoolInfo);
      m_RetrieveInfoPanel.close();
    }
      // Only id 0 events from the query panel are passed on to this panel's listeners, with their
      // data; other ids are dropped.
      if (source == m_BoolInfoPanel) {
        if (e.getId() == 0) {
          fireAction(e.getId(), e.getData());
        }
      }
   }

   public void windowOpened(WindowEvent e) {
       // Once the retrieve-query dialog opens, focus goes to its selection panel.
       if (e.getSource() == m_RetrieveQueryDialog) {
           m_RetrieveQueryPanel.selectpanelGainFocus();
       }
   }

  public void windowClosing(WindowEvent e) {
    // Closing the dialog from its window control takes the same path as its close command, so a
    // selection is still appended.
    if (e.getSource() == m_RetrieveQueryDialog) {
      retrieveQueryCloseDialog();
    }
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void addiiieventlistener(
      iiieventlistener l) {
    m_ListenerList.add(iiieventlistener.class, l);
  }

  public void removeiiieventlistener(
      iiieventlistener l) {
    m_ListenerList.remove(iiieventlistener.class, l);
  }

  public void fireAction(int nId) {
    fireAction(nId, null, null);
  }

  public void fireAction(int nId, Object Data) {
    fireAction(nId, Data, null);
  }

  /**
   * Every event is built with this panel as its source.
   */
  public void fireAction(int nId, Object Data, AWTEvent e) {
    iiievent event =
        new iiievent(this, nId, Data, e);
    fireAction(event);
  }

  public void fireAction(iiievent Action) {
    Object[] listeners = m_ListenerList.getListenerList();
    int i;
    // The list stores class and listener in pairs, so the walk steps by 2 from the end; the most
    // recently added listener is called first.
    for (i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] ==
          iiieventlistener.class) {
        iiieventlistener l =
            (iiieventlistener) listeners[i + 1];
        l.processiiievent(Action);
      }
    }
  }

  public String getStatus() {
    return m_SearchStatus;
  }

  public ErrorHandler getErrorHandler() {
    return this;
  }

  /**
   * With a message, the user is asked whether to wait; any response other than 0 returns null.
   * Otherwise a ProgressDialog is built on the enclosing Frame or Dialog, or null is returned when
   * there is neither.
   */
  public ProgressDialog getProgressDialog(String title, String message) {
    if (message != null) {
      milmsgbox dlg = new milmsgbox(title, milmsgbox.YESORNO_DIALOG);
      dlg.addMessage(message);
      dlg.addMessage(milstring.getInstance().getString("Would you like to wait while the search completes?"));
      Integer response = (Integer)dlg.showDialog(this);
      if (response.intValue() != 0) {
        return null;
      }
    }
    Window win = SwingUtilities.getWindowAncestor(this);
    if (win instanceof Frame) {
      return new ProgressDialog((Frame)win, title);
    }
    if (win instanceof Dialog) {
      return new ProgressDialog((Dialog)win, title);
    }
    return null;
  }

  /**
   * Shows the message in a "Warning" dialog owned by this panel.
   */
  public void publish(String errorMsg) {
    milmsgbox msgbox = new milmsgbox("Warning");
    msgbox.addMessage(errorMsg);
    msgbox.showDialog(this);
  }
  
  /**
   * Looked up once by the bean name "boolManager" and cached in the field for later calls.
   */
  public BoolManager getBoolManager() {
    if(m_boolManager == null) {
      RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
      m_boolManager = (BoolManager) beanFinder.findBeanByName("boolManager");
    }
    return m_boolManager;
  }

}
