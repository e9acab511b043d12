/*
 * Lets the user set up and run a fund management report for one selected node of a model tree,
 * then print it. The top configuration panel holds the options: detail mode or a level count, a
 * page header, and optionally two subfund groups, each picked from a checkbox table built from the
 * subfund fixed-code model. ReportConfigImpl reads those widgets live and is handed to
 * FundModelMediator. doManage checks the options, sets the headings, prepares FundManageTableModel
 * and lets the mediator fill it for the current node. setMediator and setHierNode must run before
 * doManage, because both fields are used there without null checks.
 */
package com.taltalix;

import com.taltalix.core.PopModel;
import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
  * This is the fund management panel.
  */
public class FundManagePanel extends iiipanel implements milprintable
{
  public static final String ACTN_CLOSE = "&Close";
  public static final String ACTN_PRINT  = "&Print";
  /**
   * Created lazily in setupActions and kept, so calling setupActions again re-registers the same
   * action objects.
   */
  private iiiaction m_PrintAction;
  private iiiaction m_CloseAction;

  /**
   * Built before m_ReportConfigPanel, which works only because every ReportConfigImpl method reads
   * the panel field at call time rather than in a constructor.
   */
  private ReportConfigImpl m_ReportConfig = new ReportConfigImpl();
  private ReportConfigPanel m_ReportConfigPanel = new ReportConfigPanel();
  /**
   * The details table; it shares one renderer across all cells and is the source for both print
   * paths.
   */
  private hiertable m_Table;
  private FundManageTableModel m_DetailsTableModel;
  private FundModelMediator m_Mediator;
  private JLabel m_LibNameLabel = new JLabel();
  private JLabel m_HeaderLabel = new JLabel();
  /**
   * Together with m_sDate, filled on the first report only and then reused for the panel's
   * lifetime.
   */
  private String m_sLibName;
  private String m_sDate;
  private hiernode m_HierNode;	// Current selected Model or Model Grouping node
  /**
   * Resolved once at class load and shared by every instance; a null or empty value turns off all
   * subfund grouping controls.
   */
  private static String m_SubFundFld = EOFactory.getFixfldForSubfundTag();

  //
  // Ctor
  //
  public FundManagePanel()
  {
    super();
    // The Start button is the only trigger for building the report.
    m_ReportConfigPanel.im_StartBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            doManage();
          }
        });

    m_DetailsTableModel = new FundManageTableModel();
    m_DetailsTableModel.noTotals();

    // Create our table
    final hiertablecellrenderer cellRenderer = new myhiertablecellrenderer();
    // getCellRenderer is overridden to return the same renderer for every row and column; that
    // renderer chooses its behaviour per column.
    m_Table = new hiertable(m_DetailsTableModel)
        {
          public TableCellRenderer getCellRenderer(int row, int column)
          {
            return cellRenderer;
          }
        };

    m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // Run at construction, so the subfund tables are filled and the config panel is laid out
    // before the panel is shown.
    setReportSubfunds();
  }

  //
  // Setup the top subfunds table based on the current accounting system setup
  //
  public void setReportSubfunds()
  {
    String sFld = m_SubFundFld;

    if ( sFld!=null && sFld.length()>0 )
    {
      // Two separate vectors with separate row vectors, so each group's checkboxes keep
      // independent state.
      Vector vGrp1 = new Vector(7);
      Vector vGrp2 = new Vector(7);
      fixcodes fc = fixcodes.getInstance();
      PopModel pm = fc.getModel(sFld);

      // At most the first 7 entries, skipping blank descriptions
      for ( int i=0; pm!=null && i<pm.size() && i<7; i++ )
      {
        PopModel.Entry pme;
        pme = pm.getEntry(i);

        if ( pme!=null )
        {
          String sDesc = pme.getDescription();

          if ( sDesc!=null && !sDesc.equals("---") )
          {
            Vector vRow;

            vRow = new Vector(2);
            // Each row is [Boolean unchecked, description], matching the checkbox and Name columns
            // in m_ColNames.
            vRow.add(new Boolean(false));
            vRow.add(pme.getDescription());
            vGrp1.add(vRow);

            vRow = new Vector(2);
            vRow.add(new Boolean(false));
            vRow.add(pme.getDescription());
            vGrp2.add(vRow);
          }
        }
      }

      // Table models are swapped in only when the subfund model exists; reset relies on this when
      // it casts them to ConfigPanelTableModel under the same condition.
      if ( pm!=null )
        m_ReportConfigPanel.setSubfundTableModels(vGrp1, vGrp2);
    }
    // The config panel is laid out even when there are no subfunds, so the detail and header
    // controls still appear.
    m_ReportConfigPanel.pack();
  }

  public void pack()
  {
    setLayout(new BorderLayout());
    m_ReportConfigPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
        BorderFactory.createLineBorder(Color.gray)));
    add(m_ReportConfigPanel, BorderLayout.NORTH);

    // Two stacked rows: library name and date, then the report heading.
    JPanel p1 = new JPanel(new GridLayout(2, 1));
    JPanel p2 = new JPanel(new BorderLayout());
    p1.add(m_LibNameLabel);
    p1.add(m_HeaderLabel);
    p2.add(p1, BorderLayout.NORTH);
    p2.add(new JScrollPane(m_Table, 
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

    add(p2, BorderLayout.CENTER);
  }

  /**
    * Let us get this mediator for callbacks
    */
  public void setMediator(FundModelMediator m)
  {
    m_Mediator = m;
  }

  /**
    * The current selected node of the Model tree
    */
  public void setHierNode(hiernode hn)
  {
    // A new node resets the table and all options to defaults. Only the heading label is cleared;
    // the library name label keeps its text.
    m_HierNode = hn;
    m_DetailsTableModel.clearData();
    m_DetailsTableModel.fireTableDataChanged();
    m_ReportConfig.reset();
    m_HeaderLabel.setText("");
  }

  /**
    * Create the report for the current node
    */
  public void doManage()
  {
    // The spinner's minimum is 1, so in practice this fires only when getDetailLevels falls back
    // to 0 after reading the spinner fails. Example: detail off with 3 levels passes.
    if ( m_ReportConfig.useDetails()==false && m_ReportConfig.getDetailLevels()<1 )
    {
      statusbar.getStatusBar(this).setMessageTray(milstring.getInstance().
        getString("Must enter at least one level to report"));
    }
    else
    {
      statusbar.getStatusBar(this).setMessageTray(null);
      setReportHeadings();
      // Data is cleared and the group count set before the mediator adds rows, since the model
      // maps columns by group count.
      m_DetailsTableModel.clearData();
      m_DetailsTableModel.setSubFundGroups(m_ReportConfig.getSubfundGrps());

      m_Table.setPreferredScrollableViewportSize(m_Table.getPreferredSize());

      // Set the subfund headers
      if ( m_ReportConfig.getSubfundGrps()==2 )
      {
        m_DetailsTableModel.setSubFundHeader(0, m_ReportConfig.getSubFHeader(1));
        m_DetailsTableModel.setSubFundHeader(1, m_ReportConfig.getSubFHeader(2));
      }

      // The mediator fills m_DetailsTableModel for the current node using the options read through
      // m_ReportConfig.
      m_Mediator.setGroupingSummary(m_HierNode, true, m_DetailsTableModel, m_ReportConfig);
      // A structure change rather than a data change, because column names differ between one and
      // two subfund groups.
      m_DetailsTableModel.fireTableStructureChanged();
    }
  }

  /**
    * Initialize the headings for the report
    */
  private void setReportHeadings()
  {
    // Get the header
    if ( m_sLibName==null )
    {
      // Fetched from the server only on the first report.
      m_sLibName = getLibName();
      m_sDate = getDateStr();
      m_LibNameLabel.setText(m_sLibName+' '+m_sDate);
    }

    // Uses m_HierNode.toString(), so setHierNode must have been called with a non-null node.
    m_HeaderLabel.setText(m_HierNode.toString() + " : " +
           milstring.getInstance().getString("ACCOUNTING REPORT")+"   --  "+m_ReportConfig.getPageHeader());
  }

  private String getLibName()
  {
    milproto m = new milproto();
    milproto.Request req = new milproto.Request("libname");
    Map response;
    response = m.sendGet(req);
    // Reads the "value" key of the server reply; a missing value yields an empty string.
    String libname = (String)response.get("value");

    return (libname!=null) ? libname : "";
  }

  private String getDateStr()
  {
    // Uses the server's date rather than the local clock.
    return datefield.format(datefield.getDateFromServer());
  }

  public void setupActions()
  {
    iiiactionmanager actionMgr = iiiactionmanager.getManager(AppContext.getAppContext().getMainPanel());
    // Both actions go under the Tools menu, which removeActions removes again.
    actionMgr.createMenu("&Tools");

    if ( m_PrintAction==null )
      m_PrintAction = new iiiaction("&Print",
                                    "&Print", "&Print",
                                    "Print", "print.png")
          {
            public void actionPerformed(ActionEvent e)
            {
              FundManagePanel.this.print();
            }
          };
    actionMgr.add("&Tools", m_PrintAction, true);

    if ( m_CloseAction==null )
      m_CloseAction = new iiiaction("&Close",
                                    "&Close", "&Close",
                                    "Close", "close_file.png")
          {
            public void actionPerformed(ActionEvent e)
            {
              // Closing only notifies registered action listeners with the command "QUIT"; the
              // listeners decide what to do.
              FundManagePanel.this.fireActionEvent("QUIT");
            }
          };
    actionMgr.add("&Tools", m_CloseAction, true);
  }

  public void removeActions()
  {
    iiiactionmanager actionMgr = iiiactionmanager.getManager(AppContext.getAppContext().getMainPanel());
    actionMgr.removeMenu("&Tools");
    // Removal is by the action names given to the iiiaction constructors in setupActions.
    actionMgr.remove("&Close");
    actionMgr.remove("&Print");

    // Don't leave any stray status tray messages
    statusbar.getStatusBar(this).setMessageTray(null);
  }

  /**
    * Called before the panel is closed
    */
  public boolean doQuit()
  {
    removeActions();
    // Always allows the close after taking down this panel's menu entries.
    return true;
  }

  //
  // Prints locally, or hands the table data to the server for printing.
  //
  public boolean print()
  {
    milprinter printer = milprinter.getStandardPrinter();

    // A false result means the user cancelled the printer dialog; nothing is printed.
    if ( !printer.select(false, true) )
    {
      return false;		// User canceled
    }

    if ( printer.isLocalPrinter() )
    {
      // Local printing builds a PrintDoc from this panel.
      PrintDoc doc = new PrintDoc(this);
      return printer.print(doc);
    }

    ArrayList list = new ArrayList();
    getTableData(list);
    // For server printing, cell (0,0) is used as the title, or "" when the table is empty, with
    // the page header and the pipe-joined rows.
    milpayprotocol.getInstance().printFundMgmtRep((m_Table.getRowCount()>0) ? (String)m_Table.getValueAt(0,0) : "", m_ReportConfig.getPageHeader(), list);
    return true;
  }

  /**
   * Adds the header line, then one line per table row, with cells joined by '|'. Example: columns
   * "Name", "", "%" give "Name||%". Each cell's toString is called, so every cell needs a non-null
   * value.
   */
  public void getTableData(List list)
  {
    int intRow = m_Table.getRowCount();
    int intColumn = m_Table.getColumnCount();

    String str = "";

    for (int j = 0; j < intColumn; j++)
    {
      if ( j > 0)
        str += '|';
      str += m_Table.getColumnName(j);
    }
    list.add(str);

    for (int i = 0; i < intRow; i++)
    {
      str = "";
      for (int j = 0; j < intColumn; j++)
      {
        if ( j > 0)
          str += '|';
        str += m_Table.getValueAt(i, j).toString();
      }
      list.add(str);
    }
  }

  public void addPrintData(List LPdata)
  {
    int intColumn = m_Table.getColumnCount();
    int intRow = m_Table.getRowCount();

    // Gives the print data the two heading lines first, then the table as one Vector of Strings
    // per row instead of pipe-joined strings.
    LPdata.add(m_LibNameLabel.getText());
    LPdata.add(m_HeaderLabel.getText());

    Vector vect = null;

    // Each row, including the header row, is added as a Vector of Strings
    vect = new Vector(intColumn);
    for (int j = 0; j < intColumn; j++)
      vect.add(m_Table.getColumnName(j));
    LPdata.add(vect);

    for (int i = 0; i < intRow; i++)
    {
      vect = new Vector(intColumn);
      for (int j = 0; j < intColumn; j++)
        vect.add(m_Table.getValueAt(i, j).toString());
      LPdata.add(vect);
    }
  }

  public void addActionListener(ActionListener l)
  {
    // Uses the component's inherited listener list, so listeners are stored alongside any other
    // listener types registered there.
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l)
  {
    listenerList.remove(ActionListener.class, l);
  }

  protected void fireActionEvent(String sAction)
  {
    ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
    Object[] listeners = listenerList.getListenerList();

    // Listeners are stored as (class, listener) pairs, notify last to first
    for ( int i=listeners.length-2; i>=0; i-=2 )
    {
      if ( listeners[i]==ActionListener.class )
        ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
    }
  }

  /**
    * This is the ReportConfig implementation for passing the
    * info to the mediator for report generating.
    */
  private class ReportConfigImpl implements FundModelMediator.ReportConfig
  {
    public void setReportConfigPanel(ReportConfigPanel r)
    {
      m_ReportConfigPanel = r;
    }

    public void reset()
    {
      m_ReportConfigPanel.reset();
    }

    /** How many subfund groups to display */
    public int getSubfundGrps()
    {
      // Two groups when the checkbox is ticked, otherwise one; doManage and FundManageTableModel
      // accept only these two values.
      int nSubFundGrouping = (m_ReportConfigPanel.im_SubfundGrps.isSelected()) ? 2 : 1;
      return nSubFundGrouping;
    }

    /** Option to use next levels of detail, defaults to true */
    public boolean useDetails()
    {
      return m_ReportConfigPanel.im_Details.isSelected();
    }

    /** Only used when useDetails is false */
    public int getDetailLevels()
    {
      try
      {
        // Falls back to 0 if the spinner value cannot be read as an Integer, which fails the level
        // check in doManage.
        Integer nLevels = (Integer)m_ReportConfigPanel.im_Levels.getValue();
        return nLevels.intValue();
      }
      catch (Exception ex)
      {}

      return 0;
    }

    /** Page header */
    public String getPageHeader()
    {
      return m_ReportConfigPanel.im_PageHeader.getText();
    }

    /** Called to get the text of the two possible subfund grouping headers */
    public String getSubFHeader(int nGrp)
    {
      // Only groups 1 and 2 exist; any other number gives an empty header.
      if ( nGrp==1 )
        return m_ReportConfigPanel.im_SF1Header.getText();
      else if ( nGrp==2 )
        return m_ReportConfigPanel.im_SF2Header.getText();

      return "";
    }

    /** Return the selected rows of the group's table as 0 based Integer positions */
    public List getSubFGrp(int nGrp)
    {
      // Returns the ticked row positions among the first 7 rows. Example: rows 0 and 2 ticked give
      // [0, 2]. An unknown group number gives an empty list.
      ArrayList grp = new ArrayList();
      DefaultTableModel dtm = null;

      if ( nGrp==1 )
        dtm = (DefaultTableModel)m_ReportConfigPanel.im_SFGrp1.getModel();
      else if ( nGrp==2 )
        dtm = (DefaultTableModel)m_ReportConfigPanel.im_SFGrp2.getModel();

      for ( int i=0; i<7 && dtm!=null && i<dtm.getRowCount(); i++ )
      {
        if ( ((Boolean)dtm.getValueAt(i, 0)).booleanValue() )
          grp.add(new Integer(i));
      }

      return grp;
    }

    public boolean isShowEmptyGroupings()
    {
      // Empty groupings are never requested from the mediator.
      return false;
    }
  } // end of ReportConfigImpl

  /**
   * One column-name vector is shared by both subfund tables: an unnamed checkbox column and a Name
   * column.
   */
  static Vector m_ColNames;
  static
  {
    m_ColNames = new Vector();
    m_ColNames.add("");		// selection checkbox
    m_ColNames.add("Name"); 
  }

  private class ReportConfigPanel extends iiipanel
  {
    JCheckBox im_SubfundGrps = new SierraJCheckBox("Subfund expenditures in 2 groups");
    JCheckBox im_Details = new SierraJCheckBox("Detail report");
    JSpinner im_Levels;
    JTextField im_PageHeader = new SierraJTextField(20);
    JTextField im_SF1Header = new SierraJTextField(20);
    JTextField im_SF2Header = new SierraJTextField(20);
    JTable im_SFGrp1 = new JTable();
    JTable im_SFGrp2 = new JTable();
    JButton im_StartBtn = computil.getJButton("&Start");

    public void reset()
    {
      // Subfund widgets are reset only when the subfund model exists, which is the only case where
      // ConfigPanelTableModels are installed.
      if ( m_SubFundFld!=null && m_SubFundFld.length()>0 )
      {
        fixcodes fc = fixcodes.getInstance();
        if ( fc.getModel(m_SubFundFld)!=null )
        {
          im_SubfundGrps.setSelected(false);
          im_SF1Header.setEnabled(false);
          im_SF2Header.setEnabled(false);
          im_SFGrp1.setEnabled(false);
          im_SFGrp2.setEnabled(false);
          im_SF1Header.setText("");
          im_SF2Header.setText("");
          ((ConfigPanelTableModel)im_SFGrp1.getModel()).clear();
          ((ConfigPanelTableModel)im_SFGrp2.getModel()).clear();
        }
      }
      // Restores the defaults set in the constructor: detail on, level spinner disabled at 1.
      im_Details.setSelected(true);
      im_Levels.setEnabled(false);
      im_Levels.setValue(new Integer(1));
      im_PageHeader.setText("");
    }

    public ReportConfigPanel()
    {
      // Detail option
      SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 99, 1);
      im_Levels = new JSpinner(model);

      im_Details.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // The level count is editable only when the detail report is off.
              im_Levels.setEnabled(!im_Details.isSelected());
            }
          });
      im_Details.setSelected(true);
      im_Levels.setEnabled(false);

      // Subfund grouping option
      im_SubfundGrps.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // Both headers and both group tables turn on and off together with the grouping
              // checkbox.
              im_SF1Header.setEnabled(im_SubfundGrps.isSelected());
              im_SF2Header.setEnabled(im_SubfundGrps.isSelected());
              im_SFGrp1.setEnabled(im_SubfundGrps.isSelected());
              im_SFGrp2.setEnabled(im_SubfundGrps.isSelected());
            }
          });
      im_SubfundGrps.setSelected(false);
      // Applies the unchecked state once by hand, since setSelected does not fire the action
      // listener.
      im_SF1Header.setEnabled(im_SubfundGrps.isSelected());
      im_SF2Header.setEnabled(im_SubfundGrps.isSelected());
      im_SFGrp1.setEnabled(im_SubfundGrps.isSelected());
      im_SFGrp2.setEnabled(im_SubfundGrps.isSelected());
    }

    private void setSubfundTableModels(Vector vGrp1Mdl, Vector vGrp2Mdl)
    {
      // Both models are installed together or not at all, so the two tables always match.
      if ( vGrp1Mdl!=null && vGrp2Mdl!=null )
      {
        im_SFGrp1.setModel(new ConfigPanelTableModel(vGrp1Mdl, m_ColNames));
        im_SFGrp2.setModel(new ConfigPanelTableModel(vGrp2Mdl, m_ColNames));

        // Narrows the checkbox column; set after setModel because setting a model rebuilds the
        // columns.
        im_SFGrp1.getColumnModel().getColumn(0).setPreferredWidth(10);
        im_SFGrp2.getColumnModel().getColumn(0).setPreferredWidth(10);
      }
    }

    /**
      * Configure and layout the configuration panel
      */
    public void pack()
    {
      JScrollPane sp1 = new JScrollPane(im_SFGrp1);
      JScrollPane sp2 = new JScrollPane(im_SFGrp2);
      sp1.setPreferredSize(new Dimension(180, 80));
      sp2.setPreferredSize(new Dimension(180, 80));

      int y = 0;
      JPanel p1 = new JPanel(new GridBagLayout());
      JPanel p2 = new JPanel(new GridBagLayout());
      setLayout(new BorderLayout());

      // Without a subfund model, p1 stays empty and only the detail, header and Start controls
      // show.
      if ( m_SubFundFld!=null && m_SubFundFld.length()>0 )
      {
        fixcodes fc = fixcodes.getInstance();
        if ( fc.getModel(m_SubFundFld)!=null )
        {
          // Row 0 holds the grouping checkbox, row 1 the two header fields, and group 1's table
          // spans rows 2 and 3.
          p1.add(im_SubfundGrps, new iiigbc(0, y++, 6, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE));
          p1.add(computil.getJLabelFor("Subfund header1", im_SF1Header), new iiigbc(0, y, 1, 1, 0.001, 0.001,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 1), 0, 0));
          p1.add(im_SF1Header, new iiigbc(1, y, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
          p1.add(computil.getJLabelFor("Subfund header2", im_SF2Header), new iiigbc(3, y, 1, 1, 0.001, 0.001,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 1), 0, 0));
          p1.add(im_SF2Header, new iiigbc(4, y++, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
          p1.add(computil.getJLabelFor("Pick group1", im_SFGrp1), new iiigbc(0, y, 1, 2, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
          p1.add(sp1, new iiigbc(1, y, 2, 2, 1.0, 20.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
          // Group 2 starts one row lower than group 1, spanning rows 3 and 4, so the two tables
          // are staggered.
          y++;
          p1.add(computil.getJLabelFor("Pick group2", im_SFGrp2), new iiigbc(3, y, 1, 2, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
          p1.add(sp2, new iiigbc(4, y++, 2, 2, 1.0, 20.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.BOTH));
          y++;
        }
      }
      // p2 has its own grid: row 0 holds detail and levels, row 1 holds the header field and
      // Start.
      y=0;
      p2.add(im_Details, new iiigbc(0, y, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
      p2.add(computil.getJLabelFor("Number of Levels", im_Levels), new iiigbc(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
      p2.add(im_Levels, new iiigbc(2, y++, 2, 1, 2.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
      p2.add(computil.getJLabelFor("Report Header", im_PageHeader), new iiigbc(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
      p2.add(im_PageHeader, new iiigbc(1, y, 2, 1, 2.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
      p2.add(im_StartBtn, new iiigbc(3, y++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      add(p1, BorderLayout.CENTER);
      add(p2, BorderLayout.SOUTH);
    }
  } // end of ReportConfigPanel

  /** A specialized table model for use in our subfund selector tables */
  private class ConfigPanelTableModel extends DefaultTableModel
  {
    public ConfigPanelTableModel(Vector vData, Vector vColNames)
    {
      super(vData, vColNames);
    }

    public Class getColumnClass(int nCol)
    {
      // Declaring column 0 as Boolean makes JTable draw and edit it as a checkbox.
      if ( nCol==0 )
        return Boolean.class;
      else
        return super.getColumnClass(nCol);
    }

    public void clear()
    {
      // Unticks every row but keeps the rows and descriptions.
      for ( int i=0; i<getRowCount(); i++ )
        setValueAt(new Boolean(false), i, 0);
    }
  }

  /** 
    * Cell renderer that right aligns the blank and % columns. 
    */
  private class myhiertablecellrenderer extends hiertablecellrenderer
  {
    /**
     * One right-aligned field is reused for every matching cell, each call resetting its text
     * before it is painted.
     */
    JTextField im_Field = new SierraJTextField();

    public myhiertablecellrenderer()
    {
      im_Field.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      im_Field.setHorizontalAlignment(JTextField.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table,
        Object value, 
        boolean isSelected,
        boolean hasFocus, 
        int row, 
        int column)
    {
      Component c;

      // Columns 1 and 7 are the blank or "Total" column and the final "%" column of the 8-column
      // FundManageTableModel. Selection and focus are not applied to them.
      if ( (column==1 /* our blank */) ||
           (column==7 /* our % */) )
      {
        im_Field.setText(value.toString());
        c = im_Field;
      }
      else
      {
        c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
      return c;
    }
  }
} // end of FundManagePanel
