/*
 * Provides the screen where a user picks a review file, loads its orders into a table and cancels
 * them in a batch, with or without letters. initializeView builds the toolbar and table and starts
 * a review-file loader. Background tasks report back through actionPerformed with the commands
 * "comboDataReady", "tableDataReady" and "OrdersCancellationComplete". Toolbar and popup actions
 * arrive with numeric event IDs. Show is enabled from the start, and the two cancel buttons only
 * after a load that returns orders. When a cancel needs functions the current user lacks, another
 * user can sign in; the first user is kept in savedUser and restored in exit.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.AppContext;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.computil;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.resources.MessageKey;
import com.taltalix.security.authfunc;
import com.taltalix.statusbar;
import com.taltalix.uipropertychangelistener;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Batch Order Cancel user interface<br>
 *
 */
public class BatchCancelPanel extends iiipanel implements ActionListener, ListSelectionListener {
  private static final Logger logger = Logger.getLogger(BatchCancelPanel.class);
  private static final milstring m_String = milstring.getInstance();
  private static final String CHOOSER_STARTUP_MESSAGE = m_String.getMessage(new MessageKey("choose Review File")).value();
  /**
   * The long prototype text sets the combo's preferred width up front, so it does not resize when
   * the review-file list arrives.
   */
  private static final String DEFAULT_CHOOSER_WIDTH = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
  private iiipanel toolbar;
  private iiipanel panel;
  private ComboBoxWithoutPreselection<ReviewFilesLoaderTask.ReviewFileComboHolder> reviewFilesCombo;

  private BatchOrderCancelTableModel tableModel;
  private BatchCancelTable ordersTable;
  private PagingPanel pagingPanel;
  private TablePopup tablePopup;
  private JButton buttonShow;
  private JButton buttonCancelAndPrint;
  private JButton buttonCancel;
  private BatchCancelPanelActions toolbarActions;
  private uipropertychangelistener uiPropertyChangeListener;
  private statusbar statusBar;
  /**
   * Set only while viewOrder runs, so a call to unbusyCursor during that time can close the
   * viewer's wait dialog.
   */
  private OrderRecordViewer orderRecordViewer = null;
  /**
   * The user active before the first re-authentication; later re-authentications do not replace
   * it.
   */
  private user savedUser;

  public BatchCancelPanel() {
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
    Border innerBorder = BorderFactory.createEtchedBorder();
    setBorder(BorderFactory.createCompoundBorder(
        innerBorder, emptyBorder));
    setLayout(new BorderLayout());
  }

  @Override
  public void initializeView() {
    statusBar = statusbar.getStatusBar(this);
    if (statusBar != null) {
      statusBar.clearAll();
    }

    // Clearing the children and resetting pagingPanel lets the view be rebuilt without stacking
    // components, and makes the next load create a new paging panel.
    removeAll();

    savedUser = null;
    pagingPanel = null;

    reviewFilesCombo = new ComboBoxWithoutPreselection<>(CHOOSER_STARTUP_MESSAGE);
    reviewFilesCombo.addActionListener(this);
    reviewFilesCombo.setPrototypeDisplayValue(new ReviewFilesLoaderTask.ReviewFileComboHolder(
        ReviewFile.builder().named(DEFAULT_CHOOSER_WIDTH).build()
    ));
    packToolbar();
    add(toolbar, BorderLayout.NORTH);

    // The loader's result comes back through actionPerformed as a "comboDataReady" event whose
    // source is the list of combo items.
    new ReviewFilesLoaderTask(this).start(getTopLevelFrame());

    tableModel = new BatchOrderCancelTableModel();
    ordersTable = new BatchCancelTable(tableModel);
    JScrollPane scrollPane = new JScrollPane(ordersTable);
    add(scrollPane, BorderLayout.CENTER);
    if (AppContext.isWebSkin()) {
      ordersTable.setupUI();
    }

    uiPropertyChangeListener = new uipropertychangelistener(ordersTable);
    // The listener is registered on the global UIManager and removed in exit, so the table is not
    // kept alive after the panel closes.
    UIManager.addPropertyChangeListener(uiPropertyChangeListener);

    // set up list selection event listener
    ordersTable.getSelectionModel().addListSelectionListener(this);

    // set up right click tablePopup
    tablePopup = new TablePopup(ordersTable, this);
    this.validate();
  }

  /**
   * reviewFilesCombo must already exist, because it is added to the toolbar here.
   */
  private void packToolbar() {
    // create a toolbar panel to hold button toolbar
    toolbar = new iiipanel();
    toolbar.setLayout(new BorderLayout());

    // create panel
    panel = new iiipanel(new iiiflowlayout());
    toolbar.add(panel, BorderLayout.NORTH);

    panel.add(reviewFilesCombo);

    buttonShow = computil.buttonBuilder().forKey(new MessageKey("&Show")).withoutTruncation().build();
    buttonShow.addActionListener(this);
    buttonShow.setEnabled(true);
    panel.add(buttonShow);

    buttonCancelAndPrint = computil.buttonBuilder().forKey(new MessageKey("&Cancel and Print Letters")).withoutTruncation().build();
    buttonCancelAndPrint.addActionListener(this);
    // Both cancel buttons stay disabled until a load returns at least one order.
    buttonCancelAndPrint.setEnabled(false);
    panel.add(buttonCancelAndPrint);

    buttonCancel = computil.buttonBuilder().forKey(new MessageKey("Cancel &without Letters")).withoutTruncation().build();
    buttonCancel.addActionListener(this);
    buttonCancel.setEnabled(false);
    panel.add(buttonCancel);
  }

  @Override
  public boolean exit() {
    // The original user is restored first, so leaving the screen ends any re-authentication made
    // here.
    restoreSavedUser();

    // clear out the statusbar

    if (statusBar != null) {
      statusBar.clearAll();
    }

    // clean up Table Popup
    if (tablePopup != null) {
      tablePopup.destroy();
      tablePopup = null;
    }

    // Toolbar cleanup is guarded by buttonShow, because the buttons exist only after
    // initializeView.
    if (buttonShow != null) {
      // remove all Action Listener
      buttonShow.removeActionListener(this);
      buttonCancelAndPrint.removeActionListener(this);
      buttonCancel.removeActionListener(this);

      // clean up buttons, panel
      panel.prepareForGc();
      buttonCancel = null;
      buttonCancelAndPrint = null;
      buttonShow = null;

      toolbar.prepareForGc();
      toolbar = null;
      panel = null;
    }

    if (reviewFilesCombo != null) {
      reviewFilesCombo = reviewFilesCombo.destroy();
    }

    UIManager.removePropertyChangeListener(uiPropertyChangeListener);
    uiPropertyChangeListener = null;

    return true;
  }

  /**
   * Letter printing starts at once with no reason dialogs. Cancelling without letters asks through
   * BatchCancelDialogs, and a null result drops the request. buttonCancel is disabled during this
   * call and enabled again at the end in either case.
   */
  private void runCanceller(OrderCanceller.OrderCancellerStrategy strategy) {
    buttonCancel.setEnabled(false);

    BatchCancelDialogs.CancellerParameters cancellerParameters;

    if (strategy == OrderCanceller.OrderCancellerStrategy.WITH_PRINT) {
      cancellerParameters = new BatchCancelDialogs.CancellerParameters(null, OrderCanceller.OrderCancellerStrategy.WITH_PRINT);
    }
    else {
      cancellerParameters = BatchCancelDialogs.getCancellerParameters(this);
    }

    if (cancellerParameters != null) {
      new OrdersCanceller(this, cancellerParameters, this, tableModel, ordersTable, statusBar).start();
    }

    if (statusBar != null) {
      statusBar.clearAll();
    }
    buttonCancel.setEnabled(true);
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    Object eventSource = actionEvent.getSource();

    if ("comboDataReady".equals(actionEvent.getActionCommand())) {
      //noinspection unchecked
      reviewFilesCombo.setComboBoxData((List) eventSource);
      revalidate();
    }
    else if (eventSource == buttonCancelAndPrint) {
      // Both cancel paths need function 147 plus a second function: 148 for the print path and 79
      // for the no-print path.
      if (getAuthorization(147 /* Batch Order Cancel */, 148)) {
        runCanceller(OrderCanceller.OrderCancellerStrategy.WITH_PRINT);
      }
    }
    else if (eventSource == buttonCancel) {
      if (getAuthorization(147 /* Batch Order Cancel */, 79)) {
        runCanceller(OrderCanceller.OrderCancellerStrategy.WITHOUT_PRINT);
      }
    }
    else if (eventSource == buttonShow) {
      Object newSelectedReviewFile = reviewFilesCombo.getSelectedItem();

      // Any other selection, such as the startup prompt or no selection, leaves Show without
      // effect.
      if (newSelectedReviewFile instanceof ReviewFilesLoaderTask.ReviewFileComboHolder) {
        // Show and the combo stay disabled while loading and after a non-empty load; only
        // closeTableAndReset or an empty result enables them again.
        buttonShow.setEnabled(false);
        int reviewFileId = ((ReviewFilesLoaderTask.ReviewFileComboHolder) newSelectedReviewFile).reviewFile.id();
        busyCursor();
        logger.debug("load table for Review File id=" + reviewFileId);
        reviewFilesCombo.setEnabled(false);
        // The loaded list comes back as a "tableDataReady" event and is handled by
        // updateUIOnOrdersLoaded.
        new OrdersLoaderTask(this, reviewFileId, statusBar, this).start();
      }
    }
    else if ("tableDataReady".equals(actionEvent.getActionCommand())) {
      //noinspection unchecked
      updateUIOnOrdersLoaded((List<Order>) eventSource);
    }
    else if (!"OrdersCancellationComplete".equals(actionEvent.getActionCommand())) {
      if (eventSource == toolbarActions || eventSource == tablePopup) {
        // 102 - view order, 2 - print table
        if (102 == actionEvent.getID()) {
          viewOrder();
        }
        else if (2 == actionEvent.getID()) {
          printTable();
        }
        else if ("clearAndResetTable".equals(actionEvent.getActionCommand())) {
          closeTableAndReset();
          reviewFilesCombo.setEnabled(true);
        }
      }
    }
  }

  private void updateUIOnOrdersLoaded(List<Order> data) {
    tableModel.setData(data);

    if (AppContext.isWebSkin()) {
      // The paging panel is created only on the first load after initializeView. Later loads remove it and re-add it to
      // the south, and every load resets to page 1.
      if (pagingPanel == null) {
        // The paging panel is created and linked to the table's selection model only once per
        // initializeView.
        tableModel.enablePaging();
        pagingPanel = new PagingPanel(tableModel);
        ((PaginatedListSelectionModel) ordersTable.getSelectionModel()).setModel(tableModel);
        add(pagingPanel, BorderLayout.SOUTH);
      }
      else {
        remove(pagingPanel);
        add(pagingPanel, BorderLayout.SOUTH);
      }
      pagingPanel.setPage(1);
    }

    // An empty result resets the screen as if the table had been closed, which enables Show and
    // the combo again so another file can be picked.
    if (data.isEmpty()) {
      closeTableAndReset();
      reviewFilesCombo.setEnabled(true);
    }
    else {
      buttonCancel.setEnabled(true);
      buttonCancelAndPrint.setEnabled(true);
      // toolbarActions is used without a null check here and in closeTableAndReset, so
      // setupActions must have run before a load finishes.
      toolbarActions.setEnabledPrintClose(true);
    }
    unbusyCursor();
  }

  /**
   * Clears the model and returns all controls to the state before any load: Show enabled, and the
   * cancel, print, close and view actions disabled.
   */
  private void closeTableAndReset() {
    ordersTable.getModel().closeTableAndReset();
    ordersTable.removeAll();
    buttonShow.setEnabled(true);
    buttonCancel.setEnabled(false);
    buttonCancelAndPrint.setEnabled(false);
    toolbarActions.setEnabledPrintClose(false);
    toolbarActions.setEnabledView(false);
  }

  @Override
  public void unbusyCursor() {
    super.unbusyCursor();
    if (orderRecordViewer != null) {
      orderRecordViewer.closeWaitDialog();
    }
  }

  /**
   * show the order record of the highlighted item in the Table
   */
  private void viewOrder() {
    // The viewer is held in the field only while start runs, so unbusyCursor can reach its wait
    // dialog during that time.
    orderRecordViewer = new OrderRecordViewer(this);
    orderRecordViewer.start(ordersTable.getSelectedOrderRecID());
    orderRecordViewer = null;

    toolbarActions.setEnabledView(true);
  }
  /**
   * table selection listener
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    logger.debug("table selection listener");
    // Any selection change, including one that clears the selection, enables the view action.
    toolbarActions.setEnabledView(true);
  }

  @Override
  public void setupActions(iiiactionmanager actionMgr) {
    // Must run before any load completes, because the load and reset paths use toolbarActions.
    toolbarActions = new BatchCancelPanelActions(this);
    toolbarActions.setupActions(actionMgr);
  }

  @Override
  public void removeActions(iiiactionmanager actionMgr) {
    toolbarActions.destroy(actionMgr);
    toolbarActions = null;
  }

  /**
   * Print table.
   * @return true if print successful, false otherwise
   */
  private boolean printTable() {
    // Prints the table model as a PrintDoc with a one-character margin; actionPerformed ignores
    // the boolean result.
    milprinter printer = milprinter.getStandardPrinter();
    Component parentComponentForDialogs = this;

    printer.setParent(parentComponentForDialogs);

    milprintable mpbl = ordersTable.getModel();
    PrintDoc doc = new PrintDoc(mpbl);

    doc.setCharacterMargin(1);

    return printer.print(doc);
  }

  /**
   * Both functions are required together, and the set removes a duplicate if the two numbers are
   * equal. If the current user lacks either function, a sign-in dialog asks for another user. On
   * success that user becomes the current user everywhere, and a clone of the first user is kept
   * only once, so several escalations still restore the first user. A null from the dialog returns
   * false.
   */
  private boolean getAuthorization(int mainFeatureAsNumber, int requiredFuncAsNumber) {
    authfunc mainFeature = authfunc.getFunction(mainFeatureAsNumber);
    authfunc actionDependentRequiredFunc = authfunc.getFunction(requiredFuncAsNumber);
    Set<authfunc> requiredFunctions = new HashSet<>(Arrays.asList(mainFeature, actionDependentRequiredFunc));
    user currentUser = user.getCurrentUser();
    boolean isAuthorized = currentUser.hasAuthorization(requiredFunctions);
    if (!isAuthorized) {
      // prompts username and password dialog
      user authorizedUser = currentUser.getAuthorization(requiredFunctions, this);

      if (authorizedUser != null) {
        isAuthorized = true;
        user.setCurrentUser(authorizedUser);
        if (savedUser == null) {
          savedUser = (user) currentUser.clone();
        }
      }
    }
    return isAuthorized;
  }

  private void restoreSavedUser() {
    // Does nothing when no re-authentication happened; otherwise it reinstates the first user and
    // clears the saved copy so the restore is not repeated.
    if (savedUser != null) {
      user.setCurrentUser(savedUser);
      savedUser = null;
    }
  }
}
