/*
 * Builds the fiscal-close panel where a user marks fund amounts to reset to zero and then sends
 * that request. The constructor reads the external option and the printer; pack() builds a
 * vertical split with the option checkboxes above and the fund table below; startPanel() (also run
 * by enterTab) applies authorization and defaults. The amount checkboxes and cell edits mark
 * columns or cells in the shared ZeroFundTableModel, and updateWidgetState keeps the checkboxes,
 * the Process button and the status bar in step. Process sends the request, reloads the funds and
 * notifies the registered ActionListeners. getDialog builds separate modal confirmations for
 * copying funds or clearing payment history. pack() must run before startPanel(), because
 * startPanel() uses components that pack() creates.
 */
package com.taltalix.acq;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.hiertable;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitabpane;
import com.taltalix.iiitoolbar;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.table.AutomaticCellEditor;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FundHistoryPanel extends iiipanel implements MilFisCloseMode.TabPanel
{
  /**
   * Used as a label and as the dialog title, and passed through m_i18n.getString as the lookup
   * key.
   */
  protected static final String COPY_FUND_STRUCTURE_CHECKBOX = "Archive \"Current Funds\" amounts to \"Old Funds\", and \"Hierarchies\" to \"Old Hierarchies\"";

  protected static final String FHP_CHECKBOXPANEL_TITLE = "Option";

  private static final String ZERO_APPROPRIATIONS_CHECKBOX = "Appropriations for all funds";
  private static final String ZERO_EXPENDITURES_CHECKBOX = "Expenditures for all funds";
  private static final String ZERO_ENCUMBRANCES_CHECKBOX = "Encumbrances for all funds";
  private static final String ZERO_ORDERS_YTD_CHECKBOX = "# Orders Year-to-Date for all funds";
  private static final String ZERO_PAYMENTS_TYD_CHECKBOX = "# Payments Year-to-Date for all funds";

  private static final String SAVE_APPROPRIATION_HISTORY = "Save appropriation history";
  private static final String CLEAR_PAYMENT_HISTORY = "Clear payment history";

  private static final String STATUS_NUM_ELEMENTS = "fund elements selected";
  private static final String STATUS_PLURAL_PROCESSED = "elements reset to zero";
  private static final String STATUS_SINGULAR_PROCESSED = "element reset to zero";

  private static final String STATUS_ERROR = "Error";

  /**
   * Shown in the note for non-automatic fiscal close; the automatic text below is used instead
   * when FiscalCloseOptions.isAutomatic() is true.
   */
  private static final String MANUAL_UPDATE_TEXT = "Reset to zero the Appropriations, "
      + "Expenditures and Encumbrances for all funds you wish to change for the new fiscal year."
      + "  In the following step you will use the fund reports printed in Step 3 to enter new "
      + "Appropriations and Encumbrances, and the Report printed in Step 4 to enter new "
      + "Encumbrances.";

  private static final String AUTOMATIC_UPDATE_TEXT = "Reset to zero the Appropriations, "
      + "Expenditures and Encumbrances for all funds you wish to change for the new fiscal year."
      + "  Fund transfers made in the previous step have been saved and will be retrieved in "
      + "the next step.";

  private static final String FUND_TAB = "Funds";

  private milprinter m_Printer;
  private iiiactionmanager m_ActionMgr;
  private iiiaction m_PrintAction;
  private iiitoolbar m_Toolbar;
  private milstring m_i18n;
  private iiipanel m_Options;
  private iiitabpane m_TabPane;
  private JSplitPane m_SplitPane;
  private JCheckBox m_ZeroAppropriations;
  private JCheckBox m_ZeroExpenditures;
  private JCheckBox m_ZeroEncumbrances;
  private JCheckBox m_ZeroOrdersYTD;
  private JCheckBox m_ZeroPaymentsYTD;

  private JCheckBox m_CopyFundStructure;

  private JButton m_ProcessBtn;

  private iiitabpane m_TabbedPane;

  private iiipanel m_NotePanel;

  private iiipanel m_MethodOnePanel;

  private ZeroFundTable m_zft;
  /**
   * Holds the fund amounts and the per-fund, per-column zero marks; the table, renderer, editor,
   * status bar and Process button all read selections from it.
   */
  private ZeroFundTableModel m_zftm;
  private PagingPanel pagingPanel;

  private CheckBoxListener m_CheckBoxListener;

  private statusbar m_statusbar;

  /**
   * Value of the "save_apphist" external option, read once in the constructor and passed to every
   * zero-fund and clear-history request.
   */
  private boolean m_bSaveApproHistoryEO = false;

  /**
   * Decides which panel sits above the checkboxes and which defaults are preselected; compared by
   * reference against Method.ONE and Method.TWO.
   */
  private Method m_Method;

  /**
   * Command string and ID of the event fired to listeners after a successful Process.
   */
  public static final String EVENT_SOURCE_NAME = "FUNDHISTORYPANEL";
  public static final int PROCESS_EVENT_ID = 100;

  private EventListenerList listenerList;

  public FundHistoryPanel(Method method)
  {
    this.m_Method = method;
    setLayout(new BorderLayout());
    this.m_i18n = milstring.getInstance();
    loadExternalOptions();
    this.listenerList = new EventListenerList();
    this.m_Printer = milprinter.getStandardPrinter();
  }

  public void pack()
  {
    this.m_SplitPane = createFundHistoryPanel();
    add(this.m_SplitPane);
  }

  public void startPanel()
  {
    // The status bar must be set before setAuthorization, because the defaults can reach
    // updateStatusTray, which writes to it.
    this.m_statusbar = statusbar.getStatusBar(this);
    setAuthorization();
    updateStatusTray();
  }

  public void requestFocus()
  {
    // Requires pack() to have run, since m_Options is created there.
    this.m_Options.requestFocus();
  }

  /**
   * Runs only for authorized users. setSelected does not fire ActionEvents, so the checkbox
   * listener is not triggered here. Where a column must actually be marked, updateSelectedColumn
   * is called explicitly.
   */
  private void setComponentDefaults()
  {
    this.m_ZeroOrdersYTD.setSelected(true);
    this.m_ZeroPaymentsYTD.setSelected(true);

    if (this.m_Method == Method.ONE)
    {
      m_CopyFundStructure.setSelected(true);
    }

    if (this.m_Method == Method.TWO && FiscalCloseOptions.isAutomatic())
    {
      this.m_ZeroAppropriations.setSelected(true);
      // column 1 holds the appropriations
      updateSelectedColumn(1, true);
    }

    // pagingPanel exists only under the web skin; createTabbedPanel creates it under the same
    // condition, so this check keeps it from being null here.
    if (AppContext.isWebSkin())
    {
      this.pagingPanel.setPage(1);
    }
  }

  /**
   * A null manager leaves the panel without a print action. removeActions relies on the same null
   * check.
   */
  public void setupActions(iiiactionmanager actionMgr)
  {
    this.m_ActionMgr = actionMgr;
    if (this.m_ActionMgr != null)
    {
      addPrintAction();
    }
  }

  public void removeActions()
  {
    if (this.m_ActionMgr != null)
    {
      // The id must match the one given to the action in addPrintAction.
      this.m_ActionMgr.remove("PrintTable");
    }
  }

  private String getDefaultPrinterDescription()
  {
    return (this.m_Printer != null ? this.m_Printer.getDescription() : "Uknown Printer");
  }

  /**
   * The printer description appears in both the menu text and the tooltip, and the action is bound
   * to Ctrl+P in the file menu.
   */
  private void addPrintAction()
  {
    String printerType = getDefaultPrinterDescription();
    this.m_PrintAction = new iiiaction("PrintTable", "&Print Table (" + printerType
        + ")", "Print", "Print Table (" + printerType + ")", "print.png")
    {
      public void actionPerformed(ActionEvent e)
      {
        printTable();
      }
    };
    this.m_PrintAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
    this.m_ActionMgr.add(iiiactionmanager.FILE_MENU, this.m_PrintAction, true);
  }

  /**
   * Prints nothing when there is no standard printer or when the printer selection returns false.
   * The model builds the document, and a null document is skipped.
   */
  private void printTable()
  {
    if (this.m_Printer == null || !this.m_Printer.getPrinter().select(this.m_Printer, null, true))
    {
      return;
    }

    PrintDoc doc = this.m_zftm.getPrintDocument(this.m_Printer);
    if (doc != null)
    {
      this.m_Printer.print(doc);
    }
  }

  private iiisplitpane createFundHistoryPanel()
  {
    // Both halves must exist before the split pane is built around them, with the options on top
    // and the fund table tab below.
    this.m_Options = createNorthernPanel();
    this.m_TabPane = createTabbedPanel();
    iiisplitpane split = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, this.m_Options, this.m_TabPane);
    return split;
  }

  private void createNotePanel()
  {
    // The note appears only for Method.TWO (see createNorthernPanel). Its wording depends on
    // whether fiscal close runs automatically.
    this.m_NotePanel = new iiipanel(new GridBagLayout());
    JTextArea textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    if (FiscalCloseOptions.isAutomatic())
    {
      textArea.setText(this.m_i18n.getString(AUTOMATIC_UPDATE_TEXT));
    }
    else
    {
      textArea.setText(this.m_i18n.getString(MANUAL_UPDATE_TEXT));
    }

    this.m_NotePanel.add(textArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 20), 0, 0));
    this.m_NotePanel.setBorder(BorderFactory.createTitledBorder("Note"));
  }

  /**
   * All five checkboxes share one listener, which tells them apart by event source.
   */
  private void createCheckBoxes()
  {
    this.m_CheckBoxListener = new CheckBoxListener();

    this.m_ZeroAppropriations = computil.getJCheckbox(ZERO_APPROPRIATIONS_CHECKBOX);
    this.m_ZeroAppropriations.addActionListener(this.m_CheckBoxListener);

    this.m_ZeroExpenditures = computil.getJCheckbox(ZERO_EXPENDITURES_CHECKBOX);
    this.m_ZeroExpenditures.addActionListener(this.m_CheckBoxListener);

    this.m_ZeroEncumbrances = computil.getJCheckbox(ZERO_ENCUMBRANCES_CHECKBOX);
    this.m_ZeroEncumbrances.addActionListener(this.m_CheckBoxListener);

    this.m_ZeroOrdersYTD = computil.getJCheckbox(ZERO_ORDERS_YTD_CHECKBOX);
    this.m_ZeroOrdersYTD.addActionListener(this.m_CheckBoxListener);

    this.m_ZeroPaymentsYTD = computil.getJCheckbox(ZERO_PAYMENTS_TYD_CHECKBOX);
    this.m_ZeroPaymentsYTD.addActionListener(this.m_CheckBoxListener);
  }

  /**
   * Built for every method, not only Method.ONE, because updateWidgetState, process and
   * ZeroEventListener always read m_CopyFundStructure.
   */
  private void createMethodOnePanel()
  {
    this.m_CopyFundStructure = computil.getJCheckbox(this.m_i18n.getString(COPY_FUND_STRUCTURE_CHECKBOX));
    this.m_CopyFundStructure.addActionListener(this.m_CheckBoxListener);

    this.m_MethodOnePanel = new iiipanel();
    this.m_MethodOnePanel.add(this.m_CopyFundStructure);
    this.m_MethodOnePanel.setBorder(BorderFactory.createTitledBorder(m_i18n.getString(FHP_CHECKBOXPANEL_TITLE)));
  }

  /**
   * Row 0 holds the note for Method.TWO and the copy-structure option otherwise, including
   * Method.NONE. Row 1 holds the zero checkboxes. Both rows have weight 1.0, so they share extra
   * height.
   */
  private iiipanel createNorthernPanel()
  {
    createNotePanel();
    createMethodOnePanel();
    createCheckBoxes();

    // left of the two zero options panes
    Box zeroOptionsOne = Box.createVerticalBox();
    zeroOptionsOne.add(this.m_ZeroAppropriations);
    zeroOptionsOne.add(this.m_ZeroExpenditures);
    zeroOptionsOne.add(this.m_ZeroEncumbrances);

    // right of the two zero options panes
    Box zeroOptionsTwo = Box.createVerticalBox();
    zeroOptionsTwo.add(this.m_ZeroOrdersYTD);
    zeroOptionsTwo.add(this.m_ZeroPaymentsYTD);

    Box checkboxPanel = Box.createHorizontalBox();
    checkboxPanel.add(zeroOptionsOne);
    checkboxPanel.add(Box.createGlue());
    checkboxPanel.add(zeroOptionsTwo);
    checkboxPanel.setBorder(BorderFactory.createTitledBorder(m_i18n.getString("Reset fund data to zero")));

    iiipanel p = new iiipanel(new GridBagLayout());

    if (this.m_Method == Method.TWO)
    {
      p.add(this.m_NotePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 30, 30));
    }
    else
    {
      p.add(this.m_MethodOnePanel, new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
          GridBagConstraints.BOTH));
    }
    p.add(checkboxPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 20, 20));

    return p;
  }

  private iiitabpane createTabbedPanel()
  {
    iiitabpane tabpane = new iiitabpane();
    tabpane.setBorder(BorderFactory.createEtchedBorder());

    // The model is created before the table, because ZeroFundTable's constructor sizes columns
    // from the model's columns.
    this.m_zftm = new ZeroFundTableModel();
    this.m_zft = new ZeroFundTable(m_zftm);
    this.m_zft.disableDragAndDrop();

    // Single cells are selectable, whole rows and columns are not.
    this.m_zft.setCellSelectionEnabled(true);
    this.m_zft.setColumnSelectionAllowed(false);
    this.m_zft.setRowSelectionAllowed(false);

    this.m_zft.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // Money cells use ColoredCellEditor, so editing a cell marks it through the model instead of
    // changing the amount directly.
    this.m_zft.setDefaultEditor(money.class, new ColoredCellEditor());

    JScrollPane fundScrollPane = new JScrollPane(this.m_zft);
    fundScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    this.m_ProcessBtn = computil.getJButton("Pro&cess");

    // Stays disabled until updateWidgetState finds an option checked or a fund element selected.
    this.m_ProcessBtn.setEnabled(false);
    this.m_ProcessBtn.addActionListener(new ZeroEventListener());

    JPanel tab = new JPanel();
    tab.setLayout(new BorderLayout());

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel.add(this.m_ProcessBtn);
    tab.add(panel, BorderLayout.NORTH);

    tab.add(fundScrollPane);

    if (AppContext.isWebSkin())
    {
      // The paging control works on the same model as the table.
      this.pagingPanel = new PagingPanel(this.m_zftm);
      tab.add(this.pagingPanel, BorderLayout.SOUTH);
    }

    String fundLabel = m_i18n.getString("Choose funds to zero");
    tabpane.addTab(FUND_TAB, FUND_TAB, null, tab, fundLabel);

    return tabpane;
  }

  private void loadExternalOptions()
  {
    // Defaults to false when the option is absent.
    m_bSaveApproHistoryEO = (EOFactory.getEOBoolean("save_apphist", false));
  }

  /**
   * Without the authorization, every component in the panel is disabled and no defaults are
   * applied. With it, the defaults are applied again each time the panel starts.
   */
  public void setAuthorization()
  {
    final boolean bCanMaintainFunds = user.getCurrentUser().hasAuthorization(85);
    setEnabledContainer(this, bCanMaintainFunds);

    if (bCanMaintainFunds)
    {
      setComponentDefaults();
    }
  }

  public void addActionListener(ActionListener l)
  {
    this.listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l)
  {
    this.listenerList.remove(ActionListener.class, l);
  }

  /**
   * EventListenerList stores pairs of class and listener, so the loop steps by two from the end.
   * For example, with A then B registered the array is [AL, A, AL, B] of length 4: i=2 notifies B,
   * then i=0 notifies A, so listeners run in reverse order of registration.
   */
  private void fireActionEvent(int actionID)
  {
    ActionEvent actionEvent = new ActionEvent(this, actionID, EVENT_SOURCE_NAME);
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ActionListener.class)
      {
        ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
      }
    }
  }

  /**
   * Columns are compared by fixed index, which is why ZeroFundTable forbids column reordering.
   * setSelected fires no ActionEvent, so these corrections do not loop back into CheckBoxListener.
   */
  private void updateWidgetState()
  {
    // Keep the checkboxes in step with the column selections of the table
    // (1 = appropriations, 2 = expenditures, 3 = encumbrances).
    if (this.m_ZeroAppropriations.isSelected() && this.m_zftm.isColumnSelected(1) == false)
    {
      this.m_ZeroAppropriations.setSelected(false);
    }
    else if (this.m_zftm.isColumnSelected(1) && this.m_ZeroAppropriations.isSelected() == false)
    {
      this.m_ZeroAppropriations.setSelected(true);
    }

    if (this.m_ZeroExpenditures.isSelected() && this.m_zftm.isColumnSelected(2) == false)
    {
      this.m_ZeroExpenditures.setSelected(false);
    }
    else if (this.m_zftm.isColumnSelected(2) && this.m_ZeroExpenditures.isSelected() == false)
    {
      this.m_ZeroExpenditures.setSelected(true);
    }

    if (this.m_ZeroEncumbrances.isSelected() && this.m_zftm.isColumnSelected(3) == false)
    {
      this.m_ZeroEncumbrances.setSelected(false);
    }
    else if (this.m_zftm.isColumnSelected(3) && this.m_ZeroEncumbrances.isSelected() == false)
    {
      this.m_ZeroEncumbrances.setSelected(true);
    }

    // If no Fund table elements are selected and no table criteria is
    // checked-off, we can prevent the user from clicking Process. If the
    // case is either true, allow the click to occur, yielding a shortstop
    // in sendZeroFundRequest() from proceeding.
    if (this.m_CopyFundStructure.isSelected() || this.m_ZeroAppropriations.isSelected()
        || this.m_ZeroExpenditures.isSelected() || this.m_ZeroEncumbrances.isSelected()
        || this.m_ZeroOrdersYTD.isSelected() || this.m_ZeroPaymentsYTD.isSelected())
    {
      this.m_ProcessBtn.setEnabled(true);
    }
    if (this.m_zftm.getSelectedCount() > 0)
    {
      this.m_ProcessBtn.setEnabled(true);
    }
    else if (this.m_CopyFundStructure.isSelected() == false && this.m_ZeroOrdersYTD.isSelected() == false
        && this.m_ZeroPaymentsYTD.isSelected() == false)
    {
      this.m_ProcessBtn.setEnabled(false);
    }

    // Refreshing the tray also clears the results text, so callers that report results must set it
    // after this call.
    updateStatusTray();
  }

  /**
   * Delegates to the payment protocol singleton and returns its success flag unchanged.
   */
  private boolean processClearPaymentHistory(boolean bSaveAppHist)
  {
    milpayprotocol protocol = milpayprotocol.getInstance();
    final boolean ret = protocol.clearPaymentHistory(bSaveAppHist);
    return ret;
  }

  public boolean processCopyFundStructure()
  {
    // Sends its request through a new model rather than m_zftm, and passes the external
    // save-history option.
    ZeroFundTableModel model = new ZeroFundTableModel();
    // Archive the fund structure only; orders and payments are not zeroed.
    final boolean ret = model.sendZeroFundRequest(true,
        m_bSaveApproHistoryEO,
        false,
        false);
    return ret;
  }

  /**
   * Only the copy, orders and payments choices are passed as flags. The amount columns to zero
   * come from the selections held in m_zftm.
   */
  public boolean process()
  {
    boolean bCopy = this.m_CopyFundStructure.isSelected();
    boolean bZeroOrders = this.m_ZeroOrdersYTD.isSelected();
    boolean bZeroPayments = this.m_ZeroPaymentsYTD.isSelected();

    // Send the Requests
    final boolean ret = this.m_zftm.sendZeroFundRequest(bCopy, m_bSaveApproHistoryEO, bZeroOrders, bZeroPayments);

    return ret;
  }

  /**
   * nColumn is 1 for appropriations, 2 for expenditures or 3 for encumbrances. The model is
   * changed before the repaint and the widget update, so both see the new marks.
   */
  private void updateSelectedColumn(int nColumn, boolean bProperty)
  {
    this.m_zftm.changeHiernodeProperty(nColumn, bProperty);
    this.m_zft.repaint(); // cause table to repaint to show zeroed elements.

    updateWidgetState(); // update checkboxes, process button

  }

  /**
   * For example, 3 selected elements show "3 fund elements selected". The state tray and results
   * tray are cleared, so an earlier result message does not persist.
   */
  private void updateStatusTray()
  {
    int selectedCount = this.m_zftm.getSelectedCount();
    this.m_statusbar.setMessageTray(selectedCount + " " + STATUS_NUM_ELEMENTS);
    this.m_statusbar.setStateTray(null);
    this.m_statusbar.setResultsTray("");
  }

  // ############## Dialog window section ####################################

  private JDialog getDialog(final Frame parent, final boolean bCopyFunds, final boolean bSaveAppHist)
  {
    // The OK button and the save checkbox start disabled and follow the state of the main checkbox
    // through the listener added below.
    JCheckBox saveAppHistBox = computil.getJCheckbox(m_i18n.getString(SAVE_APPROPRIATION_HISTORY));
    JButton okBtn = computil.getJButton("&OK");
    final JButton cancelBtn = computil.getJButton("&Cancel");
    okBtn.setEnabled(false);
    saveAppHistBox.setEnabled(false);

    iiipanel p = new iiipanel(new BorderLayout());

    final JCheckBox box;
    if (bCopyFunds)
    {
      box = computil.getJCheckbox(m_i18n.getString(COPY_FUND_STRUCTURE_CHECKBOX));
      p.add(box);
    }
    else
    {
      box = computil.getJCheckbox(m_i18n.getString(CLEAR_PAYMENT_HISTORY));
      p.add(box);

      // The save-history option appears only when clearing payment history, the caller asked for
      // it and the external option is on. bSave in the OK handler checks the same three
      // conditions.
      if (bSaveAppHist)
      {
        if (m_bSaveApproHistoryEO)
        {
          p.add(saveAppHistBox, BorderLayout.SOUTH);
        }
      }
    }
    box.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (box.isSelected())
        {
          okBtn.setEnabled(true);
          saveAppHistBox.setEnabled(true);
        }
        else
        {
          okBtn.setEnabled(false);
          saveAppHistBox.setEnabled(false);
        }
      }
    });

    Object options[] =
    { okBtn, cancelBtn };
    final JOptionPane panel = new JOptionPane(p, JOptionPane.QUESTION_MESSAGE,
        JOptionPane.DEFAULT_OPTION, null, options, null);
    final JDialog dialog = panel.createDialog(parent,
        bCopyFunds ? m_i18n.getString(COPY_FUND_STRUCTURE_CHECKBOX) : m_i18n
            .getString(CLEAR_PAYMENT_HISTORY));

    okBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The save checkbox is still created when it is hidden, so the external option and caller
        // flag are checked again here instead of relying on its state alone.
        boolean bSave = (bSaveAppHist && m_bSaveApproHistoryEO && saveAppHistBox.isSelected());
        if (box.isSelected())
        {
          milmsgbox m = new milmsgbox("Confirmation", milmsgbox.YESORNO_DIALOG);
          m.addMessage(bCopyFunds ? m_i18n.getString("Copy current funds to \"Old Funds\"?")
              : m_i18n.getString("Clear payment history?"));
          if (bSave)
          {
            m.addMessage(m_i18n.getString("Save appropriation history?"));
          }
          int result = ((Integer) m.showDialog(parent)).intValue();
          // Only a result of 0 runs the operation. Any other answer leaves the dialog open.
          if (result == 0)
          {
            final boolean bDone;
            if (bCopyFunds)
            {
              bDone = processCopyFundStructure();
            }
            else
            {
              bDone = processClearPaymentHistory(bSave);
            }
            // The dialog is disposed before the report is shown, and the report appears whether or
            // not the operation succeeded. A failure reports only the error text and stops there.
            dialog.dispose();

            milmsgbox dlg = new milmsgbox("Report", milmsgbox.WARNING_DIALOG);
            if (!bDone)
            {
              dlg.addMessage(m_i18n.getString(STATUS_ERROR));
              dlg.showDialog(parent);
              return;
            }

            dlg.addMessage(bCopyFunds ? m_i18n.getString("Current funds copied to \"Old Funds\".") : m_i18n
                .getString("Payment history cleared."));
            if (bSave)
            {
              dlg.addMessage(m_i18n.getString("Appropriation history saved."));
            }
            if (!bCopyFunds)
            {
              dlg.addMessage(m_i18n.getString("CURRENT balance copied to PREVIOUS balance."));
            }

            dlg.showDialog(parent);
          }
        }
        else
        {
          dialog.dispose();
        }
      }
    });

    cancelBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });
    return dialog;
  }

  public void showCopyFundsDialog(Frame parent)
  {
    // The dialog from JOptionPane.createDialog is modal, so show() blocks until one of its buttons
    // disposes it.
    JDialog dialog = getDialog(parent, true, false);
    dialog.show();
  }

  public void showClearPaymentHistoryDialog(Frame parent, boolean bSaveAppHist)
  {
    JDialog dialog = getDialog(parent, false, bSaveAppHist);
    dialog.show();
  }

  /**
   * The panel is restarted on every entry, so authorization, defaults and the status tray are
   * applied again each time the tab is shown.
   */
  public void enterTab()
  {
    startPanel();
  }

  public void exitTab()
  {
    // intentionally empty
  }

  private class ZeroEventListener implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      // disable the main timeout while processing
      AppContext.getAppContext().getMainPanel().suspendTimeout(true);

      // The count is taken before processing, because loadFunds and
      // changeAllHiernodeProperties(false) reset the selections it comes from.
      int fakeProcessedCount = m_zftm.getSelectedCount();

      if (process())
      {
        m_zftm.loadFunds();

        m_CopyFundStructure.setSelected(false);
        m_ZeroExpenditures.setSelected(false);
        m_ZeroEncumbrances.setSelected(false);
        m_ZeroOrdersYTD.setSelected(false);
        m_ZeroPaymentsYTD.setSelected(false);
        m_zftm.changeAllHiernodeProperties(false);

        // Runs before the results message, because updateStatusTray clears the results tray. With
        // a count of 0, no results message is set.
        updateWidgetState();

        if (fakeProcessedCount > 1)
        {
          m_statusbar.setResultsTray(fakeProcessedCount + " " + m_i18n.getString(STATUS_PLURAL_PROCESSED));
        }
        else if (fakeProcessedCount == 1)
        {
          m_statusbar.setResultsTray(fakeProcessedCount + " " + m_i18n.getString(STATUS_SINGULAR_PROCESSED));
        }

        // Notify the listeners that processing has finished.
        fireActionEvent(PROCESS_EVENT_ID);
      }
      else
      {
        System.out.println("sendZeroFundRequest returned error.");
        m_statusbar.setResultsTray(m_i18n.getString(STATUS_ERROR));
      }

      // always restart the main timeout again.
      AppContext.getAppContext().getMainPanel().suspendTimeout(false);
    }
  }

  /**
   * Maps the three amount checkboxes to model columns 1 to 3, passing their new checked state. Any
   * other source only refreshes the widget state.
   */
  private class CheckBoxListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      int data = 1;
      boolean bSelected = false;

      e.getSource();
      if (e.getSource() == m_ZeroAppropriations)
      {
        if (m_ZeroAppropriations.isSelected())
        {
          bSelected = true;
        }
        updateSelectedColumn(1, bSelected);
      }
      else if (e.getSource() == m_ZeroExpenditures)
      {
        if (m_ZeroExpenditures.isSelected())
        {
          bSelected = true;
        }
        updateSelectedColumn(2, bSelected);
      }

      else if (e.getSource() == m_ZeroEncumbrances)
      {
        if (m_ZeroEncumbrances.isSelected())
        {
          bSelected = true;
        }
        updateSelectedColumn(3, bSelected);
      }

      else
      {
        updateWidgetState();
      }
    }
  }

  /**
   * Reordering is disabled because the renderer, editor and checkbox logic use view column numbers
   * as fixed model columns, with 0 being the fund id.
   */
  private class ZeroFundTable extends hiertable
  {
    public ZeroFundTable(ZeroFundTableModel model)
    {
      super(model);
      setupColumnSizes();
      setupRendering();
    }

    private void setupColumnSizes()
    {
      TableColumnModel model = getColumnModel();

      // fund id column
      TableColumn tc = model.getColumn(0);
      tc.setMinWidth(90);
    }

    private void setupRendering()
    {
      this.setDefaultRenderer(Object.class, new FundHistoryTableCellRenderer());
      this.setDefaultRenderer(money.class, new FundHistoryTableCellRenderer());

      getTableHeader().setReorderingAllowed(false);
    }
  }

  /**
   * Marked cells show the shared zero amount in blue on the selection background. Unmarked amount
   * cells get the model's current value copied into the displayed object first. Column 0 (fund id)
   * is centered and never looked up as marked.
   */
  protected class FundHistoryTableCellRenderer extends SierraDefaultTableCellRenderer
  {
    money zeroMoney = new money(0L);

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      boolean bZero = false;

      if (column == 0)
      {
        setHorizontalAlignment(SwingConstants.CENTER);
      }
      else
      {
        setHorizontalAlignment(SwingConstants.RIGHT);
        // Column 0 holds the fund id, which together with the column identifies the cell's mark in
        // the model.
        String fund = (String) (m_zftm.getValueAt(row, 0));
        bZero = m_zftm.getProperty(fund, column);
      }

      if (bZero)
      {
        value = zeroMoney;
        setForeground(Color.BLUE);
        setBackground(table.getSelectionBackground());
      }
      else
      {
        if (column != 0)
        {
          // refresh the cell value from the model
          ((money) value).setValue((money) m_zftm.getValueAt(row, column));
        }
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }

      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }

  protected class ColoredCellEditor extends AutomaticCellEditor
  {
    /**
     * Marks the edited fund and column in the model and repaints, then resyncs the checkboxes and
     * Process button, since a single cell can change whether a whole column counts as selected.
     */
    public void updateSelected(JTable table, Object value, int row, int column)
    {
      String fund = (String) (m_zftm.getValueAt(row, 0));

      if (column != 0)
      {
        m_zftm.changeHiernodeProperty(fund, column, false, true);
        table.repaint();
      }

      updateWidgetState();
    }
  }

  /**
   * The private constructor allows only the ONE, TWO and NONE instances, so callers compare
   * methods with ==.
   */
  public static class Method
  {
    private int m_nMethod;

    private Method(int method)
    {
      m_nMethod = method;
    }

    public static final Method ONE = new Method(1);
    public static final Method TWO = new Method(2);

    public static final Method NONE = new Method(0);
  }
}
