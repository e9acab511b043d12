/*
 * Builds a Swing panel where the user picks two date ranges, fetches borrowing and lending
 * statistics for each range, and shows the results in two read-only tables that can then be
 * printed or exported. Pressing Submit runs actionPerformed, which validates both ranges with
 * checkDateRange. It then runs UpdateBorrowingAndLendingTotalsTask to fill the two static
 * NRStatTotals objects through MilNRProtocol, and reloads both table models. Print and Export are
 * created disabled in setupActions and are enabled only after a valid submit. Printing goes
 * through addPrintData. Export goes through BandLExportModel and ExportTask, which write caption,
 * header and value lines for each table. setFirstStatDate must be called before a panel is
 * constructed, and setHasLLR controls whether the borrowing table shows its final row.
 */
package com.taltalix.nr.stat;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.common.Constants;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.fixcodes;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.iiisplitpane;
import com.taltalix.iiiutils;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.nr.NRShared;
import com.taltalix.optionscache;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.NRExportPanel;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.print.attribute.DocAttributeSet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own Submit listener and the milprintable source handed to PrintDoc in doPrint,
 * so addPrintData supplies the printed content.
 */
public class NRStatReportPanel extends NRAbstractPanel
                               implements ActionListener, milprintable
{
  /**
   * Each model is wrapped by its table in the constructor. The same model instances are also
   * passed to the export model and read by addPrintData.
   */
  private final transient LendingTableModel                   m_LendingTableModel;
  private final transient BasicTable                          m_BorrowingTable;
  private final transient BasicTable                          m_LendingTable;
  private final transient BorrowingTableModel                 m_BorrowingTableModel;

  /**
   * Each date field is either an SWdatefield or a desktop datefield, depending on
   * AppContext.isWebSkin. Validation, printing, export and the focus policy all read these fields
   * through their getters.
   */
  private transient AnyDatefield                              m_Start;
  private transient AnyDatefield                              m_End;
  private transient AnyDatefield                              m_Start2;
  private transient AnyDatefield                              m_End2;
  private transient JButton                                   m_Submit;

  private transient NamedAction                               m_ExportAction;
  private transient NamedAction                               m_PrintAction;

  private transient int                                       m_nCurrentDownloadableEntries;

  /**
   * Static, so it applies to every panel. BorrowingTableModel reads it through isHasLLR each time
   * it counts rows.
   */
  private static boolean                                      m_bHasLLR;
  /**
   * Must be non-null before any panel is constructed, because the constructor compares the
   * defaults against it and uses it as the lower bound of every date field's range.
   */
  private static Calendar                                     m_FirstStatDate;

  /**
   * Shared by all instances. UpdateBorrowingAndLendingTotalsTask fills one object per range, and
   * quit zeroes both.
   */
  private static NRStatTotals                                 m_DateRange1Totals = new NRStatTotals();
  private static NRStatTotals                                 m_DateRange2Totals = new NRStatTotals();

  /**
   * Values for m_nSendFocusTo. They are compared by equality, not as bit masks, and 0 (no flag)
   * means focus goes to m_Start.
   */
  private static final int                                    DATE1_END          = 0x01;
  private static final int                                    DATE2_START        = 0x02;
  private static final int                                    DATE2_END          = 0x04;
  private static final int                                    REPORT_COLUMNS     = 7;

  /**
   * Constants wrapped in getString below are resolved once, when the class loads.
   */
  private static final milstring                              m_String           = milstring.getInstance();

  private static final String                                 AMPS_CANCEL        = "&Cancel";
  private static final String                                 ARTICLEREACH       = "ArticleReach";
  private static final String                                 BORROWING           = "Borrowing";
  private static final String                                 BORROWING_LENDING_REPORT = m_String.getString("ArticleReach Borrowing & Lending Report");
  /**
   * Format for a range caption. For example, range 2 gives "Date Range 2: <start> to <end>", with
   * each date taken from datefield.format.
   */
  private static final String                                 DATE_RANGE         = "Date Range %d: %s to %s";
  private static final String                                 DATE_RANGE_1       = m_String.getString("Date Range 1");
  private static final String                                 DATE_RANGE_2       = m_String.getString("Date Range 2");
  private static final String                                 END_DATE           = "End Date";
  private static final String                                 EXPORT_TITLE       = m_String.getString("Select an export method");
  private static final String                                 INVALID_RANGE_1    = m_String.getString("Invalid date range in date range 1.");
  private static final String                                 INVALID_RANGE_2    = m_String.getString("Invalid date range in date range 2.");
  private static final String                                 LENDING            = "Lending";
  private static final String                                 SPECIFY_FROM_TO_1  = m_String.getString("Please specify \"from\" and \"to\" dates in date range 1.");
  private static final String                                 SPECIFY_FROM_TO_2  = m_String.getString("Please specify \"from\" and \"to\" dates in date range 2.");
  private static final String                                 START_DATE         = "Start Date";
  private static final String                                 SUBMIT             = "&Submit";

  /**
   * Pending focus target set by checkDateRange. The next requestFocus call consumes it and resets
   * it to 0.
   */
  private transient int                                       m_nSendFocusTo;

  public NRStatReportPanel()
  {
    // Setup default dates to now, report will be reinialize when SUBMIT is pressed
    Calendar        now              = datefield.getDateFromServer();

    // Default start date to 1st day of previous month
    Calendar        previousFirstDay = (Calendar)now.clone();

    // Calendar months are 0-based, so in January (0) this gives -1.
    int nPreviousMonth = now.get(Calendar.MONTH) - 1;

    // In January the previous month is December of the prior year, so the year is moved back as
    // well.
    if (nPreviousMonth == -1)
    {
      nPreviousMonth = 11;
      previousFirstDay.set(Calendar.YEAR, now.get(Calendar.YEAR) - 1);
    }

    // The day is set to 1 straight after the month, before any field is read. A current day such
    // as the 31st therefore cannot roll the date into a later month.
    previousFirstDay.set(Calendar.MONTH, nPreviousMonth);
    previousFirstDay.set(Calendar.DAY_OF_MONTH, 1);

    // Default end date to last day of previous month
    Calendar        previousLastDay = (Calendar)previousFirstDay.clone();
    // getActualMaximum gives the month's real length, for example 28 or 29 for February depending
    // on the year.
    previousLastDay.set(Calendar.DAY_OF_MONTH, previousLastDay.getActualMaximum(Calendar.DAY_OF_MONTH));

    // Default second start date to the start of the fiscal year
    Calendar        fiscalStartDate = (Calendar)now.clone();
    // The fiscal year start comes from two string options, day and month, with the month 1-based.
    loginOptions    managerOpts     = optionscache.getInstance();
    String          fiscalStartDay  = managerOpts.getValue(OptionKey.NR_FISCAL_YEAR_DAY);
    String          fiscalStartMonth= managerOpts.getValue(OptionKey.NR_FISCAL_YEAR_MONTH);

    try
    {
      // Option month 7 with day 1 becomes JULY 1 of the current year. Integer.parseInt throws
      // NumberFormatException for a null or non-numeric value, which leads to the fallback below.
      fiscalStartDate.set(Calendar.MONTH, Integer.parseInt(fiscalStartMonth) - 1);
      fiscalStartDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fiscalStartDay));
    }
    catch (NumberFormatException e)
    {
      // The fallback is January 1 of the current year.
      fiscalStartDate.set(Calendar.MONTH, Calendar.JANUARY);
      fiscalStartDate.set(Calendar.DAY_OF_MONTH, 1);
    }

    // If fiscal start date is greater than or equal to current date then subtract a year
    if (fiscalStartDate.after(now) || fiscalStartDate.equals(now))
    {
      // Example: on March 10 with a July 1 fiscal start, July 1 is after today, so range 2 starts
      // on July 1 of the previous year. The clone keeps the current time of day, so equals holds
      // on the fiscal start day itself, and that day also moves back a year.
      fiscalStartDate.set(Calendar.YEAR, fiscalStartDate.get(Calendar.YEAR) - 1);
    }

    // Yesterday is the upper bound of every date field, so no range can include today.
    Calendar        yesterday = (Calendar)now.clone();
    yesterday.add(Calendar.DAY_OF_YEAR, -1);

    // Start date will be the first stat date or the first day of the previous month
    if (AppContext.isWebSkin())
      m_Start         = new SWdatefield(3);
    else
    {
      // The desktop field is sized to 7 columns. The same web-or-desktop choice repeats for the
      // other three fields.
      m_Start         = new datefield();
      ((datefield)m_Start).setColumns(7);
    }
    // The start is the later of the first stat date and the first day of the previous month, so it
    // never comes before available data.
    m_Start.setDate(m_FirstStatDate.after(previousFirstDay) ? m_FirstStatDate : previousFirstDay);
    m_Start.setDateRange(m_FirstStatDate, yesterday);

    // End date will be the last day of the previous month, or yesterday
    if (AppContext.isWebSkin())
      m_End           = new SWdatefield(3);
    else
    {
      m_End          = new datefield();
      ((datefield)m_End).setColumns(7);
    }

    // If statistics begin after the previous month ended, that month has no data, so the end falls
    // back to yesterday.
    m_End.setDate(m_FirstStatDate.after(previousLastDay) ? yesterday : previousLastDay);
    m_End.setDateRange(m_FirstStatDate, yesterday);

    // Start date will be the first stat date or the start of the fiscal year
    if (AppContext.isWebSkin())
      m_Start2        = new SWdatefield(3);
    else
    {
      m_Start2        = new datefield();
      ((datefield)m_Start2).setColumns(7);
    }
    // Range 2 defaults to the fiscal year to date, clamped to the first stat date.
    m_Start2.setDate(m_FirstStatDate.after(fiscalStartDate) ? m_FirstStatDate : fiscalStartDate);
    m_Start2.setDateRange(m_FirstStatDate, yesterday);

    // End date will be the last day of the previous month, or yesterday
    if (AppContext.isWebSkin())
      m_End2          = new SWdatefield(3);
    else
    {
      m_End2          = new datefield();
      ((datefield)m_End2).setColumns(7);
    }
    // Same end-date rule as m_End: the last day of the previous month, or yesterday if statistics
    // begin later.
    m_End2.setDate(m_FirstStatDate.after(previousLastDay) ? yesterday : previousLastDay);
    m_End2.setDateRange(m_FirstStatDate, yesterday);

    // The panel listens to Submit itself, and actionPerformed ignores any other source.
    m_Submit          = computil.getJButton(SUBMIT);
    m_Submit.addActionListener(this);

    // The tables are built once here. Later submits reload these models instead of replacing them.
    m_BorrowingTableModel = new BorrowingTableModel();
    m_BorrowingTable      = createTable(m_BorrowingTableModel);
    m_LendingTableModel   = new LendingTableModel();
    m_LendingTable        = createTable(m_LendingTableModel);

    // Making the panel a focus cycle root lets the policy below own the Tab order inside it.
    setFocusCycleRoot(true);
    // Custom traversal order through the date fields and the Submit button
    setFocusTraversalPolicy(new BAndLFocusTraversalPolicy());
  }

  /**
   * Create a report table
   *
   * @param blm - The table model (borrowing or lending)
   *
   * @return A new BasicTable
   */
  protected static BasicTable createTable(NRBorLTableModel blm)
  {
    BasicTable    table = new BasicTable(blm);

    // The tables are display-only: no row selection, fixed row height and not focusable. This
    // keeps them out of the Tab cycle, which covers only the date fields and Submit.
    table.setRowSelectionAllowed(false);
    table.setRowHeightResizable(false);
    table.setFocusable(false);

    return(table);
  }

  /**
   * Builds the layout: a top area with the two date forms and Submit, above a vertical split of
   * the borrowing and lending tables.
   */
  @Override
  public void pack()
  {
    // The top area, from top to bottom: a blank spacer row, the two date-range forms, another
    // spacer, then the Submit button.
    JPanel        top         = new JPanel(new GridBagLayout());
    top.setLayout(new GridBagLayout());
    top.add(new JLabel(" "),  new iiigbc(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                         GridBagConstraints.HORIZONTAL));

    // GridLayout with a nonzero row count ignores the column count. Five components in 2 rows give
    // (5 + 1) / 2 = 3 columns: row one is the Start label, Start field and a spacer, and row two
    // is the End label and End field.
    GridLayout  g           = new GridLayout(2, 4);
    g.setHgap(10);
    g.setVgap(5);
    JPanel      form        = new JPanel(g);
    form.setBorder(new TitledBorder(DATE_RANGE_1));
    form.add(computil.getJLabel(START_DATE));
    form.add(m_Start.asComponent());
    form.add(new JLabel(" "));
    form.add(computil.getJLabel(END_DATE));
    form.add(m_End.asComponent());

    // Range 2 uses the same 2-row, 3-column arrangement.
    GridLayout  g2          = new GridLayout(2, 4);
    g2.setHgap(10);
    g2.setVgap(5);
    JPanel      form2       = new JPanel(g2);
    form2.setBorder(new TitledBorder(DATE_RANGE_2));
    form2.add(computil.getJLabel(START_DATE));
    form2.add(m_Start2.asComponent());
    form2.add(new JLabel(" "));
    form2.add(computil.getJLabel(END_DATE));
    form2.add(m_End2.asComponent());
   
    // Both forms sit in one GridBagLayout panel with NORTHWEST anchoring and NONE fill.
    JPanel      panel       = new JPanel(new GridBagLayout());
    panel.add(form,  new iiigbc(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                GridBagConstraints.NONE));
    panel.add(form2, new iiigbc(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                GridBagConstraints.NONE));

    JPanel      buttonpanel = new JPanel(new FlowLayout());
    buttonpanel.add(m_Submit);

    top.add(panel, new iiigbc(1, 1, 1, 1, 1.0, 0.0,
                              GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
    top.add(new JLabel(" "), new iiigbc(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                        GridBagConstraints.HORIZONTAL));
    top.add(buttonpanel, new iiigbc(1, 3, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));

    // The panel itself uses BorderLayout, so the outer split pane fills it.
    setLayout(new BorderLayout());
    JPanel      tablepanel1 = new JPanel(new BorderLayout());
    tablepanel1.add(computil.getJLabel(BORROWING), BorderLayout.NORTH);
    JScrollPane scrollpane1 = new JScrollPane(m_BorrowingTable);
    // Vertical scroll bars are suppressed, so each table shows only what fits in the space the
    // split pane gives it.
    scrollpane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    tablepanel1.add(scrollpane1, BorderLayout.CENTER);
    // Keeps at least 150 pixels for the borrowing section when the split is resized.
    tablepanel1.setMinimumSize(new Dimension(0, 150));
    JPanel      tablepanel2 = new JPanel(new BorderLayout());
    tablepanel2.add(computil.getJLabel(LENDING), BorderLayout.NORTH);
    JScrollPane scrollpane2 = new JScrollPane(m_LendingTable);
    scrollpane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    tablepanel2.add(scrollpane2, BorderLayout.CENTER);

    // 0.0 resize weight means entire weight goes to bottom component
    iiisplitpane    bottomSplitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, false, tablepanel1, tablepanel2);
    bottomSplitPane.setResizeWeight(0.0);
    // A zero divider size hides the divider between the two tables.
    bottomSplitPane.setDividerSize(0);

    // 1 divider size to keep the divider thin
    iiisplitpane    splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, false, top, bottomSplitPane);

    // The top forms keep their preferred height, and any extra space goes to the tables below.
    splitPane.setResizeWeight(0.0);
    splitPane.setDividerSize(1);
    add(splitPane, BorderLayout.CENTER);
  }

  /**
   * Set the first stat date.
   *
   * @param c - the date to set
   */
  public static void setFirstStatDate(Calendar c)
  {
    // Stored statically and read by every later constructor. Callers can check it with
    // isFirstStatDateSet before building a panel.
    m_FirstStatDate = c;
  }

  /**
   * Check if the first stat date is set.
   *
   * @return true if set otherwise false
   */
  public static boolean isFirstStatDateSet()
  {
    return(m_FirstStatDate != null);
  }

  /**
   * Set whether stats show requests to LLR.
   *
   * @param b - true the stat values include LLR otherwise false.
   */
  public static void setHasLLR(boolean b)
  {
    // Read by BorrowingTableModel through isHasLLR whenever it counts rows.
    m_bHasLLR = b;
  }

  /**
   * Check if the date ranges are valid.
   *
   * @return true if valid otherwise false
   */
  private boolean checkDateRange()
  {
    // Check date range
    Calendar    fromDate = m_Start.getDate();
    Calendar    toDate   = m_End.getDate();

    // If either range-1 date is missing, a warning is shown and validation stops. A missing start
    // focuses m_Start at once through requestFocus, while a missing end only records DATE1_END for
    // the next requestFocus call.
    if (fromDate == null
        || toDate == null)
    {
      milmsgbox.doWarning(this, m_String.getString(ARTICLEREACH), SPECIFY_FROM_TO_1);

      if (fromDate == null)   // set focus to start
        requestFocus();
    	else                  // set focus to end
        m_nSendFocusTo = DATE1_END;

      return(false);
    }

    // Equal dates pass, and only an end before the start is rejected. requestFocus with no pending
    // flag sends focus to the range-1 start.
    if (toDate.before(fromDate))
    {
      milmsgbox.doWarning(this, m_String.getString(ARTICLEREACH), INVALID_RANGE_1);
      requestFocus();  // set focus to start

      return(false);
    }

    // Range 2 is checked only after range 1 has passed.
    fromDate = m_Start2.getDate();
    toDate   = m_End2.getDate();

    if (fromDate == null
        || toDate == null)
    {
      milmsgbox.doWarning(this, m_String.getString(ARTICLEREACH), SPECIFY_FROM_TO_2);
      // For range 2 the focus target is only recorded here. It takes effect on the next
      // requestFocus call.
      if (fromDate == null) // set focus to start2
        m_nSendFocusTo = DATE2_START;
    	else                  // set focus to end2
        m_nSendFocusTo = DATE2_END;

      return(false);
    }
    else if (toDate.before(fromDate))
    {
      milmsgbox.doWarning(this, m_String.getString(ARTICLEREACH), INVALID_RANGE_2);
      m_nSendFocusTo = DATE2_START;  // set focus to start2

      return(false);
    }

    // Both ranges now have dates and each end is on or after its start. The two ranges may overlap
    // or come in either order.
    return(true);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Only the Submit button triggers a refresh, and only when both ranges are valid.
    if (!e.getSource().equals(m_Submit)
        || !checkDateRange())
      return;

    // The task fetches both ranges' totals into the shared static NRStatTotals objects. It is
    // handed to NRShared.setDialogTask together with the top-level frame.
    UpdateBorrowingAndLendingTotalsTask  task = new UpdateBorrowingAndLendingTotalsTask();
    NRShared.setDialogTask(getTopLevelFrame(), task);

    // refresh with new values
    m_BorrowingTableModel.load();
    m_LendingTableModel.load();
    // Print and Export become available only after a valid submit, since setupActions creates them
    // disabled. These calls need setupActions to have run already.
    m_PrintAction.setEnabled(true);
    m_ExportAction.setEnabled(true);
  }

  /**
   * Get the current number of downloadable entries.
   *
   * @return The count
   */
  public int get_currentDownloadableEntries()
  {
    return(m_nCurrentDownloadableEntries);
  }

  /**
   * Sends focus to the field recorded by checkDateRange, or to m_Start when nothing is pending. It
   * then clears the pending target, so later calls default to m_Start again.
   */
  @Override
  public void requestFocus()
  {
    if (m_nSendFocusTo == DATE1_END)
      m_End.asComponent().requestFocus();
    else if (m_nSendFocusTo == DATE2_END)
      m_End2.asComponent().requestFocus();
    else if (m_nSendFocusTo == DATE2_START)
      m_Start2.asComponent().requestFocus();
    else
      m_Start.asComponent().requestFocus();

    m_nSendFocusTo = 0;
  }

  /**
   * Creates the Export and Print actions once, disabled, and registers them under Tools every time
   * actions are installed. Later calls reuse the same instances, so their enabled state survives
   * being removed and added again.
   */
  @Override
  public void setupActions(iiiactionmanager actionMgr)
  {
    if (m_ExportAction == null)
    {
      m_ExportAction = new iiiaction("E&xport ArticleReach Statistics",
          "E&xport ArticleReach Statistics", "E&xport",
          "Export ArticleReach Statistics", "export.png")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          doExport();
        }
      };
      m_ExportAction.setEnabled(false);
    }
    actionMgr.add("&Tools", m_ExportAction, true);

    if (m_PrintAction == null)
    {
      m_PrintAction = new iiiaction("&Print", "&Print", "&Print",
        "Print", "print.png")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          doPrint();
        }
      };
      m_PrintAction.setEnabled(false);
    }
    actionMgr.add("&Tools", m_PrintAction, true);
    // Clears the status bar's results tray for this panel.
    statusbar.getStatusBar(this).setResultsTray(null);
  }

  @Override
  public void removeActions(iiiactionmanager actionMgr)
  {
    // Removes the same action instances that setupActions added.
    actionMgr.remove(m_ExportAction);
    actionMgr.remove(m_PrintAction);
  }

  /**
   * Bring up the export dialog.
   */
  protected void doExport()
  {
    // The export model wraps both table models, and NREXP_B_AND_L selects the
    // borrowing-and-lending export type.
    NRExportPanel panel = new NRExportPanel(new BandLExportModel(m_BorrowingTableModel, m_LendingTableModel),
                                            0, NRExportPanel.EXPORT_TYPE.NREXP_B_AND_L);

    JLabel        datesLabel1 = new JLabel();
    JLabel        datesLabel2 = new JLabel();

    // The dialog shows both ranges as text above the export options, in the same format that
    // doFormat uses for printing.
    datesLabel1.setText(String.format(DATE_RANGE, 1,
                                      datefield.format(m_Start.getDate()),
                                      datefield.format(m_End.getDate())));
    datesLabel2.setText(String.format(DATE_RANGE, 2,
                                      datefield.format(m_Start2.getDate()),
                                      datefield.format(m_End2.getDate())));

    milmsgbox   m = new milmsgbox(EXPORT_TITLE, milmsgbox.PLAIN_DIALOG);
    m.addMessage(datesLabel1.getText(), datesLabel1.getText().length());
    m.addMessage(datesLabel2.getText(), datesLabel2.getText().length());
    m.addObjElement(panel);

    // The Cancel button is wired into the export panel.
    JButton     jButtonCancel = m.addOptButton(AMPS_CANCEL);
    panel.setCancelButton(jButtonCancel);

    // AppContext.reloadPage is called before the dialog opens and again on any dialog action.
    AppContext.reloadPage();

    m.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent arg0)
      {
        AppContext.reloadPage();
      }
    });

    // After showDialog returns, a non-null stat file path is passed on. Under the web skin with
    // AjaxSwing running, a download is started; otherwise the path goes to execCommand. A null
    // path skips both steps.
    m.showDialog(this);
    String      sClientFile = panel.getStatFilePath();
    if (sClientFile != null)
    {
      if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
        panel.downloadStarted(this,null);
      } else{
        panel.execCommand(sClientFile);
      }
    }
  }

  @Override
  public void addPrintData(List prtData)
  {
    // Builds the print content: title, institution line, today's date, both date ranges, then each
    // table as a caption, header row and value rows, all appended to the same prtData list.
    loginOptions  managerOpts = optionscache.getInstance();
    String        sICode      = managerOpts.getValue(OptionKey.NR_ITEM_INST);
    String        sPCode      = managerOpts.getValue(OptionKey.NR_PATRON_INST);

    milprinter.addCenteredLine(BORROWING_LENDING_REPORT, prtData);

    // look up the description of the patron institution code
    String        sPatronLoc = fixcodes.getInstance().getDescription(Constants.getLocationFld(RecordType.BIB), sPCode);
                  // Falls back to the raw code when the location has no description.
                  sPatronLoc = (sPatronLoc == null ? sPCode : sPatronLoc);

    // When the patron and item institutions share a code, one "name (code)" line is printed.
    // Otherwise both appear, joined by " & ", for example "PName (P) & IName (I)".
    if(sPCode.equals(sICode))
      milprinter.addCenteredLine(sPatronLoc + " (" + sPCode + ")", prtData);
    else
    {
      String      sItemLoc   = fixcodes.getInstance().getDescription(Constants.getLocationFld(RecordType.BIB), sICode);
                  sItemLoc   = (sItemLoc == null ? sICode : sItemLoc) + " (" + sICode + ")";
      milprinter.addCenteredLine(sPatronLoc + " (" + sPCode + ")" + " & " + sItemLoc, prtData);
    }

    milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
    // The range lines use the same DATE_RANGE format as the export dialog.
    milprinter.addLeftJustifiedLine(doFormat(1, getStart(), getEnd()), prtData);
    milprinter.addLeftJustifiedLine(doFormat(2, getStart2(), getEnd2()), prtData);

    milprinter.addLeftJustifiedLine("", prtData);
    // Blank lines separate the range lines from the borrowing table, and the two tables from each
    // other.
    addData(m_BorrowingTableModel, prtData, computil.m_String.getString(BORROWING));
    milprinter.addLeftJustifiedLine("", prtData);
    addData(m_LendingTableModel, prtData, computil.m_String.getString(LENDING));
  }

  /**
   * Get the date range string.
   *
   * @param  nRange - the range (1 or 2)
   * @param  oStart - the start date
   * @param  oEnd   - the end date
   *
   * @return the date range string
   */
  private static String doFormat(int nRange, AnyDatefield oStart, AnyDatefield oEnd)
  {
    // Produces the same text that doExport builds for its range labels.
    return(String.format(DATE_RANGE, nRange, datefield.format(oStart.getDate()),
                         datefield.format(oEnd.getDate())));
  }

  /**
   * Add The data table to the print job
   *
   * @param tm        - The table data
   * @param prtData   - The data list for the PrintDoc
   * @param sCaption  - The table caption (borrowing or lending)
   */
  private void addData(NRBorLTableModel tm, List<List<String>> prtData,
                       String sCaption)
  {
    // The column count comes from the column enum array, not from the model, so the header and
    // every row have one cell per TABLE_COLUMN.
    int                               nColumnCount = NRBorLTableModel.TABLE_COLUMN.m_eTcAry.length;
    List<String>                      columnNames = new ArrayList<String>(nColumnCount);
    int                               nbrRows = tm.getRowCount();

    milprinter.addLeftJustifiedLine(sCaption, prtData);

    for (NRBorLTableModel.TABLE_COLUMN tc : NRBorLTableModel.TABLE_COLUMN.m_eTcAry)
      columnNames.add(tc.getColumnName());

    // The header row goes in as a list of strings, ahead of the data rows.
    prtData.add(columnNames);

    // Rows follow the model's row count, so the LLR row is printed only when BorrowingTableModel
    // includes it.
    for (int row = 0; row < nbrRows; row++)
    {
      List<String>    rowList = new ArrayList<String>(nColumnCount);

      // Each cell is converted with toString, so every model value must be non-null.
      for (int col = 0; col < nColumnCount; col++)
        rowList.add(tm.getValueAt(row, col).toString());

      prtData.add(rowList);
    }
  }

  /**
   * Prepare to print the borrowing and lending report.
   */
  protected void doPrint()
  {
    // This panel is passed as the milprintable source of the document.
    PrintDoc    pDoc = new PrintDoc(this);

    pDoc.setPageNumbering(false);

    // set font to 10 pt.
    DocAttributeSet  attrs = pDoc.getAttributes();
    attrs.add(new FontSize(10));

    milprinter.getStandardPrinter().print(pDoc, true);
  }

  @Override
  public boolean quit()
  {
    // we don't want this lingering around
    getDateRange1Totals().clear();
    // Zeroes the static totals, which outlive this panel, and always returns true, so closing is
    // never blocked.
    getDateRange2Totals().clear();

    return(true);
  }

  public void setStart(datefield start)
  {
    // Replaces the field that validation, printing, export and the focus policy read.
    m_Start = start;
  }

  public AnyDatefield getStart()
  {
    return(m_Start);
  }

  public void setEnd(datefield end)
  {
    m_End = end;
  }

  public AnyDatefield getEnd()
  {
    return(m_End);
  }

  public void setStart2(datefield start2)
  {
    m_Start2 = start2;
  }

  public AnyDatefield getStart2()
  {
    return(m_Start2);
  }

  public void setEnd2(datefield end2)
  {
    m_End2 = end2;
  }

  public AnyDatefield getEnd2()
  {
    return(m_End2);
  }

  protected LendingTableModel getLendingTableModel()
  {
    return(m_LendingTableModel);
  }

  public static boolean isHasLLR()
  {
    return(m_bHasLLR);
  }

  protected static NRStatTotals getDateRange1Totals()
  {
    return(m_DateRange1Totals);
  }

  protected static NRStatTotals getDateRange2Totals()
  {
    return(m_DateRange2Totals);
  }

  public void setSubmit(JButton submit)
  {
    m_Submit = submit;
  }

  public JButton getSubmit()
  {
    return(m_Submit);
  }

  /**
   * Get the caption of the second date range.
   *
   * @return the caption
   */
  protected static String getDateRange2()
  {
    return(DATE_RANGE_2);
  }

  /**
   * Get the caption of the first date range.
   *
   * @return the caption
   */
  protected static String getDateRange1()
  {
    return(DATE_RANGE_1);
  }

  // Borrowing and lending totals for a date range
  protected static class NRStatTotals
  {
    // Values parsed from the statistics response
    private transient double m_fBorrowingAvgFillTime;
    private transient double m_fLendingTurnaroundTime;

    /**
     * Counts read from the response. The two fill rates below are derived in update, not read.
     */
    private transient int    m_nBorrowingRequestsInitiated;
    private transient int    m_nBorrowingRequestsFilled;
    private transient int    m_nBorrowingRequestsCancelled;
    private transient int    m_nBorrowingRequestsUnfilled;
    private transient int    m_nBorrowingRequestsToLlr;

    /**
     * Whole-number percentages, rounded half up in update.
     */
    private transient int    m_nBorrowingFillRate;
    private transient int    m_nLendingRequestsInitiated;
    private transient int    m_nLendingRequestsFilled;
    private transient int    m_nLendingRequestsUnfilled;
    private transient int    m_nLendingFillRate;

    private static final String FAILED_TO_PARSE_DATA = "Failed to parse borrowing and lending report data";

    public void update(String sStartDate, String sEndDate)
    {
      // Fetches the totals for one date range through MilNRProtocol and replaces every field. A
      // null response leaves the previous values untouched.
      Map<String, String>  response = MilNRProtocol.getStatTotals(sStartDate, sEndDate);

      if (response != null)
      {
        // Clearing first means that any key that fails to parse, and every key after it, stays at
        // 0.
        clear();

        try
        {
          // Keys are read in order. A missing count makes Integer.parseInt throw
          // NumberFormatException, and a missing time makes Double.parseDouble throw
          // NullPointerException; either one ends parsing at that key.
          String    value = response.get("borrowing_requests_initiated");
          m_nBorrowingRequestsInitiated = Integer.parseInt(value);

          value = response.get("borrowing_requests_filled");
          m_nBorrowingRequestsFilled = Integer.parseInt(value);

          value = response.get("borrowing_requests_cancelled");
          m_nBorrowingRequestsCancelled = Integer.parseInt(value);

          value = response.get("borrowing_requests_cancelled");
          m_nBorrowingRequestsCancelled = Integer.parseInt(value);

          value = response.get("borrowing_requests_unfilled");
          m_nBorrowingRequestsUnfilled = Integer.parseInt(value);

          value = response.get("borrowing_requests_to_llr");
          m_nBorrowingRequestsToLlr = Integer.parseInt(value);

          value = response.get("borrowing_avg_fill_time");
          m_fBorrowingAvgFillTime = Double.parseDouble(value);

          value = response.get("lending_requests_initiated");
          m_nLendingRequestsInitiated = Integer.parseInt(value);

          value = response.get("lending_requests_filled");
          m_nLendingRequestsFilled = Integer.parseInt(value);

          value = response.get("lending_requests_unfilled");
          m_nLendingRequestsUnfilled = Integer.parseInt(value);

          value = response.get("lending_turnaround_time");
          m_fLendingTurnaroundTime = Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
          // Parse errors are only logged. Values read so far are kept, and the rates are still
          // computed from them.
          iiilog.sysprint(FAILED_TO_PARSE_DATA);
        }
        catch (NullPointerException e)
        {
          iiilog.sysprint(FAILED_TO_PARSE_DATA);
          m_fLendingTurnaroundTime = 0.0;
        }

        // Compute the rates
        double    initiated = m_nBorrowingRequestsInitiated;
                  // The rate rounds half up to a whole percent: 7 filled out of 9 initiated gives
                  // 77.78 + 0.5 = 78.28, which truncates to 78. Zero initiated gives 0 instead of
                  // dividing by zero.
                  m_nBorrowingFillRate = (initiated == 0.0 ? 0 : (int)((m_nBorrowingRequestsFilled / initiated) * 100. + .5));

                  initiated = m_nLendingRequestsInitiated;
                  // The lending rate uses the same rounding with the lending counts.
                  m_nLendingFillRate = (initiated == 0.0 ? 0 : (int)((m_nLendingRequestsFilled / initiated) * 100. + .5));
      }
    }

    protected String getBorrowingAvgFillTimeString()
    {
      return(timeString(m_fBorrowingAvgFillTime));
    }

    protected int getBorrowingRequestsInitiated()
    {
      return(m_nBorrowingRequestsInitiated);
    }

    protected int getBorrowingRequestsFilled()
    {
      return(m_nBorrowingRequestsFilled);
    }

    protected int getBorrowingRequestsCancelled()
    {
      return(m_nBorrowingRequestsCancelled);
    }

    protected int getBorrowingRequestsUnfilled()
    {
      return(m_nBorrowingRequestsUnfilled);
    }

    protected int getBorrowingRequestsToLlr()
    {
      return(m_nBorrowingRequestsToLlr);
    }

    protected int getBorrowingFillRate()
    {
      return(m_nBorrowingFillRate);
    }

    protected int getLendingRequestsInitiated()
    {
      return(m_nLendingRequestsInitiated);
    }

    protected int getLendingRequestsFilled()
    {
      return(m_nLendingRequestsFilled);
    }

    protected int getLendingRequestsUnfilled()
    {
      return(m_nLendingRequestsUnfilled);
    }

    protected int getLendingFillRate()
    {
      return(m_nLendingFillRate);
    }

    protected String getLendingTurnaroundTimeString()
    {
      return(timeString(m_fLendingTurnaroundTime));
    }

    protected String timeString(double fTurnaroundTime)
    {
      // Uses the default locale with at least two decimals, so 2.5 becomes "2.50". The default
      // maximum of three decimals and the locale's grouping still apply.
      NumberFormat  nf = NumberFormat.getInstance();
                    nf.setMinimumFractionDigits(2);

      return(nf.format(fTurnaroundTime));
    }

    public void clear()
    {
      // Resets every count, time and rate to zero. Called before each parse and by quit.
      m_fBorrowingAvgFillTime = 0.0;
      m_nBorrowingFillRate = 0;
      m_nBorrowingRequestsCancelled = 0;
      m_nBorrowingRequestsFilled = 0;
      m_nBorrowingRequestsInitiated = 0;
      m_nBorrowingRequestsUnfilled = 0;
      m_nBorrowingRequestsToLlr = 0;

      m_nLendingRequestsFilled = 0;
      m_nLendingFillRate = 0;
      m_nLendingRequestsInitiated = 0;
      m_nLendingRequestsUnfilled = 0;
      m_fLendingTurnaroundTime = 0.0;
    }
  }

  /**
   * Borrowing model.
   */
  protected static class BorrowingTableModel extends NRBorLTableModel
  {
    /**
     * Row order follows the set's toArray order. Each TABLE_COLUMN computes its cell from the
     * TABLE_ROW at that position.
     */
    private final static TABLE_ROW[] ROWS = TABLE_ROW.BORROWING_SET.toArray(new TABLE_ROW[0]);

    @Override
    public int getActualRowCount()
    {
      // With LLR off, the final element of ROWS is left out, so a set of n rows shows n - 1.
      int       nSize = ROWS.length;

      return(isHasLLR() ? nSize : nSize - 1);  // Report doesn't include LLR row
    }

    @Override
    public Object getActualValueAt(int row, int column)
    {
      // The row indexes ROWS and the column indexes the shared column array, so both tables have
      // the same columns.
      return(TABLE_COLUMN.m_eTcAry[column].getValueAt(ROWS[row]));
    }
  }

  /**
   * Lending model.
   */
  protected static class LendingTableModel extends NRBorLTableModel
  {
    private final static TABLE_ROW[] ROWS = TABLE_ROW.LENDING_SET.toArray(new TABLE_ROW[0]);

    @Override
    public int getActualRowCount()
    {
      // Every lending row is always shown, because nothing here depends on the LLR setting.
      return(ROWS.length);
    }

    @Override
    public Object getActualValueAt(int row, int column)
    {
      return(TABLE_COLUMN.m_eTcAry[column].getValueAt(ROWS[row]));
    }
  }

  /**
   * Export for borrowing and lending model.
   */
  private class BandLExportModel extends AbstractExportModel
  {
    /**
     * Replaced on every getDelimitedOutput call and returned to the caller.
     */
    private transient Vector<String>                         im_vResults;
    private final transient BorrowingTableModel              im_BorrowingTableModel;
    private final transient LendingTableModel                im_LendingTableModel;
    private final transient String                           ASSEMBLING_OUTPUT = computil.m_String.getString("Assembling output file ... ");
    /**
     * Pipe-separated export methods, checked by checkSupportedMethod.
     */
    private static final String                              METHODS = "Excel|CSVFile|TabbedFile";

    /**
     * Constructor for the export model.
     *
     * @param  borrowingTableModel - the borrowing model
     * @param  lendingTableModel   - the lending model
     */
    protected BandLExportModel(BorrowingTableModel borrowingTableModel, LendingTableModel lendingTableModel)
    {
      // The base class is constructed with null, and all output comes from the two table models
      // held here.
      super(null);
      im_BorrowingTableModel = borrowingTableModel;
      im_LendingTableModel   = lendingTableModel;
    }

    //
    // AbstractExportModel
    //

    @Override
    public boolean isOutputMethodSupported(String sToken)
    {
      return(checkSupportedMethod(METHODS, sToken));
    }

    @Override
    protected int getNumberOfTitleRows()
    {
      return(1);
    }

    @Override
    protected Vector<String> getDelimitedOutput(Frame frame, boolean bVecOfV, String sDelimiter, String sTitle)
    {
      // A fresh result vector on each call means repeated exports do not append to earlier output.
      im_vResults = new Vector<String>(10);
      ExportTask d_task = new ExportTask(sDelimiter, sTitle, im_BorrowingTableModel, im_LendingTableModel, im_vResults);

      // ExportTask fills im_vResults while a 400 by 80 ProgressDialog shows its progress.
      ProgressDialog d = new ProgressDialog(frame, ASSEMBLING_OUTPUT, false);
      d.setTask(d_task);
      d.setSize(400, 80);
      d.getValue(); // return value not used

      // Drops the task's reference to the vector once getValue returns. The model still holds the
      // vector and returns it.
      d_task.clear();
      return(im_vResults);
    }
  }

  /**
   * The class that runs the export.
   */
  private class ExportTask extends ProgressDialog.Task
  {
    /**
     * The same vector object as BandLExportModel.im_vResults, so the lines added here are exactly
     * what getDelimitedOutput returns.
     */
    private transient Vector<String>                       im_output;
    private final transient String                         im_sDelimiter;
    private final transient JLabel                         im_JLabel;
    private final transient BorrowingTableModel            im_BorrowingTableModel;
    private final transient LendingTableModel              im_LendingTableModel;

    protected ExportTask(String sDelimiter, String sTitle, BorrowingTableModel borrowingTableModel,
                         LendingTableModel lendingTableModel, Vector<String> results)
    {
      im_sDelimiter          = sDelimiter;
      im_JLabel              = computil.getJLabel(sTitle);
      im_BorrowingTableModel = borrowingTableModel;
      im_LendingTableModel   = lendingTableModel;
      im_output              = results;
    }

    @Override
    public int getMaximumValue()
    {
      // The progress maximum equals the total number of exported rows, and addExportNames adds one
      // per row.
      return(im_BorrowingTableModel.getRowCount() + im_LendingTableModel.getRowCount());
    }

    @Override
    public Component getComponent()
    {
      return(im_JLabel);
    }

    @Override
    public void doTask()
    {
      // One header string, built from all four date fields and the delimiter, is reused for both
      // sections. The output is caption, header and rows for borrowing, then a blank line, then
      // the same for lending.
      String sExportNames = NRBorLTableModel.getStringOfExportNames(getStart(), getEnd(), getStart2(), getEnd2(), im_sDelimiter);
      addExportNames(im_BorrowingTableModel, BORROWING, sExportNames);
      im_output.add("");
      addExportNames(im_LendingTableModel, LENDING, sExportNames);
    }

    /**
     * Add The data table to the export file.
     *
     * @param bt        - The table data
     * @param sCaption  - The table caption (borrowing or lending)
     * @param sExportNames - Header row
     */
    private void addExportNames(NRBorLTableModel bt, String sCaption, String sExportNames)
    {
      int         nRows = bt.getRowCount();
      // The caption is translated here, not in doTask.
      im_output.add(computil.m_String.getString(sCaption));
      im_output.add(sExportNames);

      for (int i = 0; i < nRows; i++)
      {
        // Each model builds its own delimited line for row i.
        String    sExportValues = bt.getStringOfExportValues(im_sDelimiter, i);
        im_output.add(sExportValues);
        incrementValue(1);
      }
    }

    public void clear()
    {
      // Clears only the task's reference. The vector stays reachable through the export model.
      im_output   = null;
    }
  }

  /**
   * Task that updates the borrowing and lending totals.
   */
  protected class UpdateBorrowingAndLendingTotalsTask extends ProgressDialog.Task
  {
    private static final String UPDATING           = "Updating report...";

    @Override
    public int getMaximumValue()
    {
      // A single step covers both server requests.
      return(1);
    }

    @Override
    public Component getComponent()
    {
      return(computil.getJLabel(UPDATING));
    }

    @Override
    public void doTask()
    {
      // NRStatPanel turns each field into the start or end date string sent to the server. Range 1
      // is fetched before range 2, and each fetch replaces only its own static totals.
      getDateRange1Totals().update(NRStatPanel.getStartDate(getStart()), NRStatPanel.getEndDate(getEnd()));
      getDateRange2Totals().update(NRStatPanel.getStartDate(getStart2()), NRStatPanel.getEndDate(getEnd2()));
    }
  }

  /**
   * Custom class for the ArticelReach FocusTraversalPolicy
   */
  protected class BAndLFocusTraversalPolicy extends FocusTraversalPolicy
  {
    @Override
    public Component getDefaultComponent(Container nsp)
    {
      // Tab order is Start, End, Start2, End2, then Submit. The date fields are matched through
      // hasFocus and asComponentToFocus, and Submit is matched directly.
      return(getStart().asComponentToFocus());
    }

    @Override
    public Component getLastComponent(Container nsp)
    {
      return(getSubmit());
    }

    @Override
    public Component getInitialComponent(Window win)
    {
      return(getStart().asComponentToFocus());
    }

    @Override
    public Component getFirstComponent(Container nsp)
    {
     return(getStart().asComponentToFocus());
    }

    @Override
    public Component getComponentAfter(Container nsp, Component c)
    {
      // Submit matches none of these checks, so moving past it falls through to Start and closes
      // the cycle.
      if (getStart().hasFocus(c))
        return(getEnd().asComponentToFocus());

      if (getEnd().hasFocus(c))
        return(getStart2().asComponentToFocus());

      if (getStart2().hasFocus(c))
        return(getEnd2().asComponentToFocus());

      if (getEnd2().hasFocus(c))
        return(getSubmit());

      // we should never get here but just in case we'll return the first date
      return(getStart().asComponentToFocus());
    }

    @Override
    public Component getComponentBefore(Container nsp, Component c)
    {
      // Submit is compared directly because it is a plain button.
      if (c.equals(getSubmit()))
        return(getEnd2().asComponentToFocus());

      if (getEnd2().hasFocus(c))
        return(getStart2().asComponentToFocus());

      if (getStart2().hasFocus(c))
        return(getEnd().asComponentToFocus());

      // Moving back from Start matches nothing and falls through to Submit, which wraps the cycle
      // backwards.
      if (getEnd().hasFocus(c))
        return(getStart().asComponentToFocus());

      // we should never get here but just in case we'll return the Submit button
      return(getSubmit());
    }
  }
}
