/*
 * Shows statistics for cancelled or filled requests in a tabbed panel, where each tab is one way
 * of totalling the same query. One summary table and one details table share a single table model.
 * reset stores the query, request kind and count, then setupTabs fills the tab pane from tab
 * objects created once and kept in a map. Entering a tab moves a shared display panel into that
 * tab and, when auto-load is on, runs generateStats, which fills the model, sizes the columns and
 * sets per-column alignment on the renderers. ISSN and supplier totals show the details table
 * under the summary in a split pane. display shows or hides the panel in a modal dialog, and
 * closing turns auto-load off and empties the model.
 */
package com.taltalix;

import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class milillstatpanel extends iiipanel
			     implements KeyListener, MouseListener,
			     ActionListener, WindowListener
{	
	/**
	 * Total-type codes: 0 to 7 for cancelled tabs and 8 to 17 for filled tabs. Because the ranges
	 * don't overlap, one map keyed by String.valueOf(code) holds both sets, and the same code goes
	 * to the table model's getData.
	 */
	public static final int MONTH_CANCELLED=0;
	public static final int MONTH_REQUESTED=1;
	public static final int BORROWER=2;
	public static final int PATRON_TYPE=3;
	public static final int PCODE_1=4;
	public static final int PCODE_2=5;
	public static final int PCODE_3=6;
	public static final int PCODE_4=7;

	public static final int FILL_MONTH_REQUESTED=8;
	public static final int FILL_BORROWER=9;
	public static final int FILL_PATRON_TYPE=10;
	public static final int FILL_PCODE_1=11;
	public static final int FILL_PCODE_2=12;
	public static final int FILL_PCODE_3=13;
	public static final int FILL_PCODE_4=14;
	public static final int FILL_MONTH_FILLED=15;
	public static final int FILL_SUPPLIER=16;
	public static final int FILL_ISSN=17;

	/**
	 * Request kind, kept in m_nType. CANCELLED has the same value as MONTH_CANCELLED, but the two
	 * are compared against different fields (m_nType and m_nTotalType).
	 */
	public static final int CANCELLED=0;
	public static final int FILLED=1;

	public static final String CLOSE="close_actn";

	public static final String TOTAL_TYPE_MENU="&Total Type";
	
	/**
	 * Both tables read from m_TableModel; the details table uses the model's getDetailsModel().
	 */
	private JTable m_Table;
	private JTable m_DetailsTable;
	private JLabel m_DetailsLabel;
	/**
	 * One display panel is shared by every tab. StatPanelTab.enter adds it to the current tab and
	 * exit removes it, and Swing lets a component have only one parent.
	 */
	private iiipanel m_DisplayPanel;
	private iiipanel m_DetailsPanel;
	private Box m_BtnBox;
	private JButton m_PrintBtn;
	private JButton m_CloseBtn;
	private JScrollPane m_Table1ScrollPane;
	private JScrollPane m_Table2ScrollPane;
	/**
	 * Non-null only while the display panel holds the ISSN or supplier layout.
	 */
	private iiisplitpane m_SplitPane;
	private iiitabbedpane m_TabPane;
	private iiidialog m_Dialog;
	
	private milillstattablemodel m_TableModel;
	private milillquery m_Query;
	private Map<String, StatPanelTab> m_TabMap;
	
	/**
	 * Holds CANCELLED or FILLED. Its initial MONTH_CANCELLED is 0, the same value as CANCELLED.
	 */
	private int m_nType=MONTH_CANCELLED;
	/**
	 * Stays -1 until generateStats runs; printTable and DetailTableColumnModel branch on it.
	 */
	private int m_nTotalType=-1;
	private boolean m_bIsPacked=false;
	/**
	 * Each flag makes its tab set get created only once, so the tab objects are reused across
	 * reset calls.
	 */
	private boolean m_bCancelledTabsCreated=false;
	private boolean m_bFilledTabsCreated=false;
	/**
	 * Decides whether entering a tab queries data. showDefaultStat and mouseClicked turn it on,
	 * and close turns it off.
	 */
	private boolean m_bAutoLoad=false;
	/**
	 * Read when the tab objects are created and when the tab pane is filled, so it has to be set
	 * before the first reset.
	 */
	private boolean m_bShowPcode4Tab=false;
	private String m_sDialogTitle;
	private int m_nRequestCount=0;


	/**
	 * The map and tab pane are built, and m_bShowPcode4Tab is stored, before reset runs, because
	 * setupTabs and tab creation use all three.
	 */
	public milillstatpanel(milillquery query, int nType, 
											boolean bShowPcode4)
	{
			m_TabMap=new HashMap<String, StatPanelTab>();
			m_TabPane=new iiitabbedpane();
			m_TabPane.addMouseListener(this);

			m_PrintBtn=computil.getJButton("Print");
			m_PrintBtn.setToolTipText("Print (Receipt Printer)");
			m_CloseBtn=computil.getJButton("Close");
			m_PrintBtn.addActionListener(this);
			m_CloseBtn.addActionListener(this);
			initializeTable();
			m_DetailsLabel=new JLabel();

			m_bShowPcode4Tab=bShowPcode4;
			reset(query, nType, 47);
	}

	/**
	 * Acts only while the model has no rows. It turns auto-load on and selects the first tab, so a
	 * later enter() on that tab runs generateStats.
	 */
	public void showDefaultStat()
	{
			if (m_Table!=null && m_TableModel.getRowCount()==0)
			{
					tabpanel tab=(tabpanel)m_TabPane.getComponentAt(0);
					if (tab!=null)
					{
						setAutoLoad(true);
						m_TabPane.setSelectedIndex(0);
						tab.setVisible(true);
					}
			}
	}

	/**
	 * The query, kind and count are stored before the tabs are rebuilt, because generateStats
	 * reads them when a tab is entered. Switching kind removes every tab and adds the other set
	 * from the map.
	 */
	public void reset(milillquery query, int nType, int nRequestCount)
	{
			int nOldType=m_nType;

			m_nType=nType;
			m_Query=query;
			m_nRequestCount=nRequestCount;
			setupTabs(nOldType, m_nType);
	}
	
	/**
	 * One renderer instance is returned for every cell. justifyColumns relies on this when it
	 * fetches that instance through getCellRenderer(0, 0) and changes its per-column alignments.
	 */
	private void initializeTable()
	{
			m_TableModel=new milillstattablemodel();
			
			final StatTableCellRenderer r=new StatTableCellRenderer();

			m_Table=new JTable(m_TableModel, new StatTableColumnModel()) {
					public boolean isCellEditable(int row, int column)
					{
							return false;
					}
					
					public TableCellRenderer getCellRenderer(int row,
															 int column) {
							return r;
					}
			};
		
			m_Table.setIntercellSpacing(new Dimension(5, 5));
			// When the model's structure changes, columns are rebuilt, and each one passes through
			// StatTableColumnModel.addColumn to get its width.
			m_Table.setAutoCreateColumnsFromModel(true);
			// With no reordering, view column indexes equal model indexes. The renderer relies on
			// this when it passes the view index to isTotalsColumn and to its alignment map.
			m_Table.getTableHeader().setReorderingAllowed(false);
			// Removes every keystroke registered on the header, so the header takes no keyboard
			// actions.
			KeyStroke[] keystrokes=m_Table.getTableHeader()
						.getRegisteredKeyStrokes();
			for (int i=0; i<keystrokes.length; i++) {
					m_Table.getTableHeader()
				.unregisterKeyboardAction(keystrokes[i]);
			}

			// keyPressed handles Tab and Enter for this table. mouseClicked ignores clicks whose
			// source is the table.
			m_Table.addKeyListener(this);
			m_Table.addMouseListener(this);

			// Called last, because the details table is built on m_TableModel's details model.
			initializeDetailsTable();
	}


	/**
	 * Builds the details table with the same shared-renderer pattern. It has no grid, takes the
	 * panel's colours and is disabled, so the user can't select in it.
	 */
	private void initializeDetailsTable()
	{
			final DetailTableCellRenderer r=new DetailTableCellRenderer();
			
			m_DetailsTable=new JTable(m_TableModel.getDetailsModel(), 
									  new DetailTableColumnModel()) {
					public boolean isCellEditable(int row, int column)
					{
							return false;
					}
					
					public TableCellRenderer getCellRenderer(int row,
															 int column) {
							return r;
					}
			};
			m_DetailsTable.setBackground(getBackground());
			m_DetailsTable.setForeground(getForeground());
			m_DetailsTable.setShowGrid(false);
			m_DetailsTable.setAutoCreateColumnsFromModel(true);
			m_DetailsTable.getTableHeader().setReorderingAllowed(false);
			KeyStroke[] keystrokes=m_DetailsTable.getTableHeader().getRegisteredKeyStrokes();
			for (int i=0; i<keystrokes.length; i++) {
					m_DetailsTable.getTableHeader().unregisterKeyboardAction(keystrokes[i]);
			}
			m_DetailsTable.setEnabled(false);
	}

	/**
	 * Rebuilds the tab pane for the new kind, between registering and unregistering the status bar
	 * owner. Tab order matters: showDefaultStat selects index 0, which is month requested for
	 * cancelled requests and ISSN for filled ones.
	 */
	private void setupTabs(int nOldType, int nNewType)
	{
			statusbar.registerStatusBarOwner(this);
			m_TabPane.removeAllTabs();
			if (nNewType==CANCELLED)
			{
					initializeCancelledTotalTypePanels();
					m_TabPane.add(getTab(MONTH_REQUESTED)
								  .getSierraTabTitle(), 
								  getTab(MONTH_REQUESTED));
					m_TabPane.add(getTab(MONTH_CANCELLED)
								  .getSierraTabTitle(), 
								  getTab(MONTH_CANCELLED));
					m_TabPane.add(getTab(BORROWER)
								  .getSierraTabTitle(), 
								  getTab(BORROWER));
					m_TabPane.add(getTab(PATRON_TYPE)
								  .getSierraTabTitle(), 
								  getTab(PATRON_TYPE));
					m_TabPane.add(getTab(PCODE_1)
								  .getSierraTabTitle(), 
								  getTab(PCODE_1));
					m_TabPane.add(getTab(PCODE_2)
								  .getSierraTabTitle(), 
								  getTab(PCODE_2));
					m_TabPane.add(getTab(PCODE_3)
								  .getSierraTabTitle(), 
								  getTab(PCODE_3));
					// The PCODE_4 map entry exists only under the same flag, so getTab(PCODE_4)
					// would return null without it.
					if (m_bShowPcode4Tab)
							m_TabPane.add(getTab(PCODE_4)
											.getSierraTabTitle(), 
											getTab(PCODE_4));
			} else if (nNewType==FILLED)
			{
					initializeFilledTotalTypePanels();
					m_TabPane.add(getTab(FILL_ISSN)
								  .getSierraTabTitle(), getTab(FILL_ISSN));
					m_TabPane.add(getTab(FILL_MONTH_REQUESTED)
								  .getSierraTabTitle(), 
								  getTab(FILL_MONTH_REQUESTED));
					m_TabPane.add(getTab(FILL_MONTH_FILLED)
								  .getSierraTabTitle(), 
								  getTab(FILL_MONTH_FILLED));
					m_TabPane.add(getTab(FILL_SUPPLIER)
								  .getSierraTabTitle(), 
								  getTab(FILL_SUPPLIER));
					m_TabPane.add(getTab(FILL_BORROWER)
								  .getSierraTabTitle(), 
								  getTab(FILL_BORROWER));
					m_TabPane.add(getTab(FILL_PATRON_TYPE)
								  .getSierraTabTitle(), 
								  getTab(FILL_PATRON_TYPE));
					m_TabPane.add(getTab(FILL_PCODE_1)
								  .getSierraTabTitle(), getTab(FILL_PCODE_1));
					m_TabPane.add(getTab(FILL_PCODE_2)
								  .getSierraTabTitle(), getTab(FILL_PCODE_2));
					m_TabPane.add(getTab(FILL_PCODE_3)
								  .getSierraTabTitle(), getTab(FILL_PCODE_3));
					if (m_bShowPcode4Tab)
						m_TabPane.add(getTab(FILL_PCODE_4)
								  .getSierraTabTitle(), getTab(FILL_PCODE_4));
			}
			statusbar.unregisterStatusBarOwner(this);
	}

	/**
	 * Creates the cancelled tab objects on the first call only. Each tab takes its title from
	 * mililloptions display text and its name from a tabpanel constant.
	 */
	public void initializeCancelledTotalTypePanels()
	{
			if (!m_bCancelledTabsCreated)
			{
					m_bCancelledTabsCreated=true;
					mililloptions mop=mililloptions.getInstance();

					m_TabMap.put(String.valueOf(MONTH_REQUESTED), 
							new StatPanelTab(MONTH_REQUESTED, 
								 tabpanel.ILL_STAT_CNCL_MO_REQD, 
								 mop.getColumnDisplayText("MonthRequestedTab")));
					m_TabMap.put(String.valueOf(MONTH_CANCELLED), 
							new StatPanelTab(MONTH_CANCELLED, 
								 tabpanel.ILL_STAT_CNCL_MO_CNCLD, 
								 mop.getColumnDisplayText("MonthCancelledTab")));
					m_TabMap.put(String.valueOf(BORROWER), 
							new StatPanelTab(BORROWER, 
								 tabpanel.ILL_STAT_CNCL_BORROWER, 
								 mop.getColumnDisplayText("BorrowerTab")));
					m_TabMap.put(String.valueOf(PATRON_TYPE), 
							new StatPanelTab(PATRON_TYPE, 
								 tabpanel.ILL_STAT_CNCL_PTYPE, 
								 mop.getColumnDisplayText("patron_ptype")));
					m_TabMap.put(String.valueOf(PCODE_1), 
							new StatPanelTab(PCODE_1, 
								 tabpanel.ILL_STAT_CNCL_PCODE1, 
								 mop.getColumnDisplayText("patron_pcode1")));
					m_TabMap.put(String.valueOf(PCODE_2), 
							new StatPanelTab(PCODE_2, 
								 tabpanel.ILL_STAT_CNCL_PCODE2, 
								 mop.getColumnDisplayText("patron_pcode2")));
					m_TabMap.put(String.valueOf(PCODE_3), 
							new StatPanelTab(PCODE_3, 
								 tabpanel.ILL_STAT_CNCL_PCODE3, 
								 mop.getColumnDisplayText("patron_pcode3")));
					if (m_bShowPcode4Tab)
							m_TabMap.put(String.valueOf(PCODE_4), 
									new StatPanelTab(PCODE_4, 
									 tabpanel.ILL_STAT_CNCL_PCODE4, 
									 mop.getColumnDisplayText("patron_pcode4")));
			}
	}

	/**
	 * Creates the filled tab objects on the first call only, in the same way as the cancelled set.
	 */
	public void initializeFilledTotalTypePanels()
	{
			if (!m_bFilledTabsCreated)
			{
					m_bFilledTabsCreated=true;
					mililloptions mop=mililloptions.getInstance();

					m_TabMap.put(String.valueOf(FILL_ISSN), 
							new StatPanelTab(FILL_ISSN, 
											 tabpanel.ILL_STAT_FILL_ISSN, 
											 mop.getColumnDisplayText("ISSNTab")));
					m_TabMap.put(String.valueOf(FILL_MONTH_REQUESTED), 
							new StatPanelTab(FILL_MONTH_REQUESTED, 
											 tabpanel.ILL_STAT_FILL_MO_REQD, 
											 mop.getColumnDisplayText("MonthRequestedTab")));
					m_TabMap.put(String.valueOf(FILL_MONTH_FILLED), 
							new StatPanelTab(FILL_MONTH_FILLED, 
											 tabpanel.ILL_STAT_FILL_MO_FILLED, 
											 mop.getColumnDisplayText("MonthFilledTab")));
					m_TabMap.put(String.valueOf(FILL_SUPPLIER),
							new StatPanelTab(FILL_SUPPLIER,
											 tabpanel.ILL_STAT_FILL_SUPPLIER,
											 mop.getColumnDisplayText("SupplierTab")));
					m_TabMap.put(String.valueOf(FILL_BORROWER), 
							new StatPanelTab(FILL_BORROWER, 
											 tabpanel.ILL_STAT_FILL_BORROWER, 
											 mop.getColumnDisplayText("BorrowerTab")));
					m_TabMap.put(String.valueOf(FILL_PATRON_TYPE), 
							new StatPanelTab(FILL_PATRON_TYPE, 
											 tabpanel.ILL_STAT_FILL_PTYPE, 
											 mop.getColumnDisplayText("patron_ptype")));
					m_TabMap.put(String.valueOf(FILL_PCODE_1), 
							new StatPanelTab(FILL_PCODE_1, 
											 tabpanel.ILL_STAT_FILL_PCODE1, 
											 mop.getColumnDisplayText("patron_pcode1")));
					m_TabMap.put(String.valueOf(FILL_PCODE_2), 
							new StatPanelTab(FILL_PCODE_2, 
											 tabpanel.ILL_STAT_FILL_PCODE2, 
											 mop.getColumnDisplayText("patron_pcode2")));
					m_TabMap.put(String.valueOf(FILL_PCODE_3), 
							new StatPanelTab(FILL_PCODE_3, 
											 tabpanel.ILL_STAT_FILL_PCODE3, 
											 mop.getColumnDisplayText("patron_pcode3")));
					if (m_bShowPcode4Tab)
							m_TabMap.put(String.valueOf(FILL_PCODE_4), 
									new StatPanelTab(FILL_PCODE_4, 
												 tabpanel.ILL_STAT_FILL_PCODE4, 
												 mop.getColumnDisplayText("patron_pcode4")));
			}
	}

	/**
	 * Creates both tab sets, whatever the kind, before the lookup. It returns null for a code with
	 * no entry, such as a PCODE_4 code when that tab is turned off.
	 */
	private StatPanelTab getTab(int nTotalType)
	{
		initializeCancelledTotalTypePanels();
		initializeFilledTotalTypePanels();
		return m_TabMap.get(String.valueOf(nTotalType));
	}

	/**
	 * Builds the layout once: the tab pane in the centre, and below it a button row whose leading
	 * glue pushes Print and Close to the right.
	 */
	@Override
	public void pack()
	{
			if (m_bIsPacked)
				return;
			m_bIsPacked=true;
			m_BtnBox=Box.createHorizontalBox();
			m_BtnBox.add(Box.createHorizontalGlue());
			m_BtnBox.add(m_PrintBtn);
			m_BtnBox.add(m_CloseBtn);

			setLayout(new BorderLayout());
			add(m_TabPane, BorderLayout.CENTER);
			add(m_BtnBox, BorderLayout.SOUTH);
	}

	/**
	 * The first call builds the scroll panes and the details panel. Every call then scrolls both
	 * tables to the top, takes out whichever layout is in place, and adds the layout for
	 * nTotalType. The details panel shows only in the split layout.
	 */
	private void initializeDisplayPanel(int nTotalType)
	{
			if (m_DisplayPanel==null)
			{
					m_Table1ScrollPane=new JScrollPane(m_Table);
					m_Table2ScrollPane=new JScrollPane(m_DetailsTable);
					m_DetailsPanel=new iiipanel(new BorderLayout());
					m_DetailsPanel.add(m_DetailsLabel, BorderLayout.NORTH);
					m_DetailsPanel.add(m_Table2ScrollPane, BorderLayout.CENTER);

					int h1, h2;
					// Splits the clamped preferred height 60/40. With the default height of 550,
					// the table gets 330 and the details panel 220.
					h1=(int)(getPreferredSize().height*.60);
					h2=(int)(getPreferredSize().height*.40);
					Dimension dim1, dim2;
					dim1=m_Table1ScrollPane.getPreferredSize();
					dim1.height=h1;
					m_Table1ScrollPane.setPreferredSize(dim1);

					dim2=m_DetailsPanel.getPreferredSize();
					dim2.height=h2;
					m_DetailsPanel.setPreferredSize(dim2);

					m_DisplayPanel=new iiipanel(new BorderLayout());
			}

			m_Table1ScrollPane.getViewport().setViewPosition(new Point(0, 0));
			m_Table2ScrollPane.getViewport().setViewPosition(new Point(0, 0));
			// Container.remove does nothing for a component that isn't a child, so the else branch
			// is harmless the first time through.
			if (m_SplitPane!=null)
			{
					m_SplitPane.remove(m_Table1ScrollPane);
					m_SplitPane.remove(m_DetailsPanel);
					m_DisplayPanel.remove(m_SplitPane);
					m_SplitPane=null;
			} else
			{
					m_DisplayPanel.remove(m_Table1ScrollPane);
			}
			
			switch (nTotalType)
			{
					case FILL_ISSN:	// Fall through
					case FILL_SUPPLIER:
							// A new split pane is made on every entry into an ISSN or supplier
							// tab.
							m_SplitPane=new iiisplitpane(
									JSplitPane.VERTICAL_SPLIT, true, 
									m_Table1ScrollPane, m_DetailsPanel);
							m_DisplayPanel.add(m_SplitPane, BorderLayout.CENTER);
							// setDividerLocation(double) works from the split pane's current size,
							// which isn't set right after creation, so the call is queued to run
							// on the event thread later.
							SwingUtilities.invokeLater(
								new StatSplitPaneRunnable(nTotalType));
							break;
					default:
							m_DisplayPanel.add(m_Table1ScrollPane, 
										  BorderLayout.CENTER);
							break;
			}
	}

	/**
	 * A width outside 630 to 800 becomes 630, and a height outside 550 to 600 becomes 550. For
	 * example, 900x580 gives 630x580. This size is used for the dialog and for the split
	 * proportions.
	 */
	public Dimension getPreferredSize()
	{
			Dimension d=super.getPreferredSize();
			if (d.width<630 || d.width>800)
				d.width=630;
			if (d.height<550 || d.height>600)
				d.height=550;
			return d;
	}
			

	/**
	 * Empties the model and the details label. An empty model is what lets mouseClicked load the
	 * tab again.
	 */
	public void clear()
	{
			m_TableModel.clear();
			m_DetailsLabel.setText("");
	}

	/**
	 * Does nothing when there are no rows. The title follows the request kind, and the details
	 * label is printed only for ISSN or supplier totals. When a printer is set, printing runs on a
	 * daemon thread; otherwise print is called on the calling thread.
	 */
	private void printTable()
	{
			if (m_TableModel==null || m_TableModel.getRowCount()==0)
				return;
			if (m_nType==CANCELLED)
				m_TableModel.setReportTitle(
					"Statistics report for cancelled requests");
			else if (m_nType==FILLED)
				m_TableModel.setReportTitle(
					"Statistics report for filled requests");
			if (m_nTotalType==FILL_ISSN || m_nTotalType==FILL_SUPPLIER)
			{
					m_TableModel.setDetailsLabel(m_DetailsLabel.getText());
			} else
				m_TableModel.setDetailsLabel(null);
			if (milprinter.getStandardPrinter().isPrinterSet())
			{
				iiithread thread = 
						new iiithread("printstatistics-thread"){
							public void run() {
									milprinter.getStandardPrinter().print(
																	m_TableModel);
							}
				};
				thread.setDaemon(true);
				thread.start();
			} else
			{
				milprinter.getStandardPrinter().print(m_TableModel);
			}
	}
			
	/**
	 * m_nTotalType is set before getData, so any details column created from here on sees the new
	 * type in DetailTableColumnModel.addColumn. Alignments are set after the data, because
	 * justifyColumns does nothing while the model has no columns.
	 */
	private void generateStats(int nTotalType)
	{
			System.out.println("entered generateStats...");
			m_nTotalType=nTotalType;
			milstring m=milstring.getInstance();

			if (m_nTotalType==FILL_ISSN)
					m_DetailsLabel.setText(
						m.getString("Detailed breakdown by ISSN/Journal title"));
			else if (m_nTotalType==FILL_SUPPLIER)
					m_DetailsLabel.setText(m.getString("# Requests filled in"));
			else
					m_DetailsLabel.setText("");

			m_TableModel.getData(m_Query, m_nTotalType, m_nRequestCount);
			System.out.println("finished getting data....");
			// -1 means no column triggered the fit. For supplier totals, the details table passes
			// 0, naming column 0 (the one DetailTableColumnModel narrows to 30) as the resizing
			// column.
			if (m_nTotalType!=FILL_SUPPLIER)
			{
					m_Table.sizeColumnsToFit(-1);
					m_DetailsTable.sizeColumnsToFit(-1);
			} else
			{
					m_Table.sizeColumnsToFit(-1);
					m_DetailsTable.sizeColumnsToFit(0);
			}
			justifyColumns(nTotalType);
	}

	public void setAutoLoad(boolean bAutoLoad)
	{
		m_bAutoLoad=bAutoLoad;
	}

	public boolean isAutoLoad()
	{
		return m_bAutoLoad;
	}
			

	/**
	 * Both renderers are fetched through cell (0, 0), which works because every cell shares one
	 * instance. Old alignments are cleared first, and any column left out here falls back to
	 * CENTER. For example, FILL_BORROWER aligns column 0 left, columns 1 and 2 right, and leaves
	 * column 3 centred. Only FILL_ISSN sets alignments on the details table.
	 */
	private void justifyColumns(int nTotalType)
	{
			if (m_TableModel.getColumnCount()>0)
			{
					StatTableCellRenderer r=(StatTableCellRenderer)
							m_Table.getCellRenderer(0, 0);
					DetailTableCellRenderer dr=(DetailTableCellRenderer)
							m_DetailsTable.getCellRenderer(0, 0);
					if (r!=null)
					{
							r.clearColumnJustifications();
							dr.clearColumnJustifications();
							switch (nTotalType)
							{
									case MONTH_CANCELLED:
									case MONTH_REQUESTED:
									case PATRON_TYPE:
									case PCODE_1:
									case PCODE_2:
									case PCODE_3:
									case PCODE_4:
										r.setJustification(1, 
														   JLabel.RIGHT);
										r.setJustification(2, 
														   JLabel.RIGHT);
										r.setJustification(3, 
														   JLabel.RIGHT);
										r.setJustification(4, 
														   JLabel.RIGHT);
										r.setJustification(5, 
														   JLabel.RIGHT);
										break;
									case BORROWER:
										r.setJustification(3, 
														   JLabel.RIGHT);
										r.setJustification(4, 
														   JLabel.RIGHT);
										r.setJustification(5, 
														   JLabel.RIGHT);
										r.setJustification(0, 
														   JLabel.LEFT);
										r.setJustification(1, 
														   JLabel.RIGHT);
										r.setJustification(2, 
														   JLabel.RIGHT);
										break;
									case FILL_MONTH_REQUESTED:
									case FILL_MONTH_FILLED:
									case FILL_PATRON_TYPE:
									case FILL_PCODE_1:
									case FILL_PCODE_2:
									case FILL_PCODE_3:
									case FILL_PCODE_4:
										r.setJustification(1, 
														   JLabel.RIGHT);
										r.setJustification(2, 
														   JLabel.RIGHT);
										break;
									case FILL_SUPPLIER:
									case FILL_BORROWER:
										r.setJustification(0, 
														   JLabel.LEFT);
										r.setJustification(1, 
														   JLabel.RIGHT);
										r.setJustification(2, 
														   JLabel.RIGHT);
										break;
									case FILL_ISSN:
										r.setJustification(0, 
														   JLabel.LEFT);
										r.setJustification(1, 
														   JLabel.RIGHT);
										r.setJustification(2, 
														   JLabel.RIGHT);
										dr.setJustification(0, 
															JLabel.LEFT);
										dr.setJustification(1, 
															JLabel.CENTER);
										dr.setJustification(2, 
															JLabel.CENTER);
										dr.setJustification(3, 
															JLabel.CENTER);
										dr.setJustification(4, 
															JLabel.LEFT);
										break;
							}
					}
			}
	}


	/**
	 * A tab page bound to one total type. Entering it borrows the shared display panel and may
	 * load data; leaving it gives the panel back and empties the model.
	 */
	class StatPanelTab extends tabpanel
	{
			private int im_nTotalType;
			private Name im_TabName;

			public StatPanelTab(int nTotalType, Name tabName, 
							    String sTabTitle)
			{
					im_nTotalType=nTotalType;
					im_TabName=tabName;
					setSierraTabTitle(sTabTitle);
					setLayout(new BorderLayout());
			}

			public void setTotalType(int nTotalType)
			{
					im_nTotalType=nTotalType;
			}

			public Name getTabName()
			{
					return im_TabName;
			}

			/**
			 * Rebuilds the display panel's layout for this tab's type before adding it. When
			 * auto-load is on, the query runs synchronously with a busy cursor around it.
			 */
			public boolean enter()
			{
					initializeDisplayPanel(im_nTotalType);
					add(m_DisplayPanel, BorderLayout.CENTER);
					m_DisplayPanel.busyCursor();
					if (isAutoLoad())
						generateStats(im_nTotalType);
					m_DisplayPanel.unbusyCursor();
					return true;
			}

			/**
			 * Clearing here leaves the model empty for the next tab, which is the condition
			 * mouseClicked checks before loading.
			 */
			public boolean exit()
			{
					if (m_DisplayPanel!=null)
							remove(m_DisplayPanel);
					clear();
					return true;
			}
	}

	/**
	 * Sets the divider two thirds down for supplier totals and one third down for ISSN. The null
	 * check covers a split pane that was dropped before this ran.
	 */
	private class StatSplitPaneRunnable implements Runnable
	{
			private int im_nTotalType=-1;

			public StatSplitPaneRunnable(int nTotalType)
			{
					im_nTotalType=nTotalType;
			}

			public void run()
			{
					if (m_SplitPane!=null)
							m_SplitPane.setDividerLocation(im_nTotalType==FILL_SUPPLIER ? 0.66 : 0.33);
			}
	}

	/**
	 * The first column gets a preferred width of 160 and totals columns 25; other columns keep the
	 * default. m_TableModel is assigned before the table is built, so it isn't null here.
	 */
	class StatTableColumnModel extends DefaultTableColumnModel
	{
			public StatTableColumnModel()
			{
			}

			public void addColumn(TableColumn aColumn)
			{
					if (aColumn.getModelIndex()==0)
					{
							aColumn.setPreferredWidth(160);
					} else if (m_TableModel.isTotalsColumn(aColumn.getModelIndex()))
					{
							aColumn.setPreferredWidth(25);
					}
					super.addColumn(aColumn);
			}
	}

	/**
	 * Puts a DetailTableCellRenderer on each header unless it already has one. Widths follow the
	 * current total type: model column 4 is 200 for ISSN, and column 0 is 30 for supplier.
	 */
	class DetailTableColumnModel extends DefaultTableColumnModel
	{
			public void addColumn(TableColumn aColumn)
			{
					if (!(aColumn.getHeaderRenderer() instanceof 
								DetailTableCellRenderer))
					{
							aColumn.setHeaderRenderer(new DetailTableCellRenderer());
					}

					if (m_nTotalType==FILL_ISSN)
					{
						if (aColumn.getModelIndex()==4)
								aColumn.setPreferredWidth(200);
					} else if (m_nTotalType==FILL_SUPPLIER)
					{
							if (aColumn.getModelIndex()==0)
									aColumn.setPreferredWidth(30);
					}
					super.addColumn(aColumn);
			}
	}

	/**
	 * Alignments are stored as strings keyed by the column index as a string and parsed back on
	 * lookup. A column with no entry gets CENTER.
	 */
	class StatTableCellRenderer extends SierraDefaultTableCellRenderer {
			private Map im_ColumnJustifyMap;

			public StatTableCellRenderer()
			{
					super();
			}

			public void setJustification(int col, int nJustify)
			{
					if (im_ColumnJustifyMap==null)
					{
							im_ColumnJustifyMap=new HashMap();
					}
					im_ColumnJustifyMap.put(String.valueOf(col), String.valueOf(nJustify));
			}

			private int getColumnJustification(int nCol)
			{
					if (im_ColumnJustifyMap!=null)
					{
							String sJustify=(String)im_ColumnJustifyMap.get(
									String.valueOf(nCol));
							if (sJustify!=null)
									return Integer.parseInt(sJustify);
					}
					return CENTER;
			}
					
			public void clearColumnJustifications()
			{
					if (im_ColumnJustifyMap!=null)
							im_ColumnJustifyMap.clear();
			}

			/**
			 * Selected cells take m_Table's selection colours. Other cells in a totals row or
			 * totals column are drawn red, and column 0 of such a cell is right-aligned. For
			 * example, with BORROWER the totals row label is right-aligned even though column 0 is
			 * mapped LEFT.
			 */
			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column)
			{
					setHorizontalAlignment(getColumnJustification(column)); 
					if (isSelected)
					{
							setBackground(m_Table.getSelectionBackground());
							setForeground(m_Table.getSelectionForeground());
					} else
					{
							setBackground(m_Table.getBackground());
							milillstattablemodel model=
									(milillstattablemodel)table.getModel();
							if (model.isTotalsRow(row) || 
									model.isTotalsColumn(column))
							{
									setForeground(Color.red);
									if (column==0)
											setHorizontalAlignment(RIGHT);
							} else
							{
									setForeground(m_Table.getForeground());
							}
					}
					setValue(value);
					return this;
			}
	}

	/**
	 * The same alignment map as StatTableCellRenderer. It also serves as the details header
	 * renderer, draws no border and ignores selection.
	 */
	class DetailTableCellRenderer extends SierraDefaultTableCellRenderer 
	{
			private Map im_ColumnJustifyMap;

			public DetailTableCellRenderer()
			{
					super();
			}

			public void setJustification(int col, int nJustify)
			{
					if (im_ColumnJustifyMap==null)
					{
							im_ColumnJustifyMap=new HashMap();
					}
					im_ColumnJustifyMap.put(String.valueOf(col), String.valueOf(nJustify));
			}

			private int getColumnJustification(int nCol)
			{
					if (im_ColumnJustifyMap!=null)
					{
							String sJustify=(String)im_ColumnJustifyMap.get(
									String.valueOf(nCol));
							if (sJustify!=null)
									return Integer.parseInt(sJustify);
					}
					return CENTER;
			}
					
			public void clearColumnJustifications()
			{
					if (im_ColumnJustifyMap!=null)
							im_ColumnJustifyMap.clear();
			}

			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column)
			{
					setHorizontalAlignment(getColumnJustification(column)); 
					setBorder(BorderFactory.createEmptyBorder());
					setBackground(getBackground());
					setForeground(getForeground());
					setValue(value);
					return this;
			}

	}

	/**
	 * Runs on every display call. It packs first, if needed, so the panel has its layout before it
	 * becomes the dialog's work panel. DO_NOTHING_ON_CLOSE sends a window close through
	 * windowClosing, and so through display(false).
	 */
	private void initializeDialog()
	{
			if (!m_bIsPacked)
				pack();
			m_Dialog=iiiframecontroller.getInstance().getModalDialog();
			m_Dialog.setTitle(milstring.getInstance().getString("ILL Statistics"));
			m_Dialog.setWorkPanel(this);
			m_Dialog.setDefaultCloseOperation(
					JFrame.DO_NOTHING_ON_CLOSE);
			m_Dialog.pack();
	}

	/**
	 * The looked-up title replaces the default one on the next display(true).
	 */
	public void setDialogTitle(String sTitle)
	{
			m_sDialogTitle=milstring.getInstance().getString(sTitle);
	}

	/**
	 * Showing registers the status bar, adds this as window listener and sizes the dialog to the
	 * clamped preferred size. Hiding clears the data first, then undoes those steps, so the
	 * listener is registered once per showing.
	 */
	public void display(boolean bIsVisible)
	{
			initializeDialog();

			if (bIsVisible)
			{
					statusbar.registerStatusBarOwner(this);
					m_Dialog.addWindowListener(this);
					m_Dialog.setSize(getPreferredSize());
					if (m_sDialogTitle!=null)
							m_Dialog.setTitle(m_sDialogTitle);
					m_Dialog.setVisible(true);
			} else
			{
					close();
					statusbar.unregisterStatusBarOwner(this);
					m_Dialog.setVisible(false);
					m_Dialog.removeWindowListener(this);
			}
	}

	/**
	 * Turns auto-load off, so entering tabs doesn't query until a click or showDefaultStat turns
	 * it back on.
	 */
	private void close()
	{
			setAutoLoad(false);
			clear();
	}

	/**
	 * Close hides the dialog and then exits the selected tab, which detaches the display panel and
	 * clears the model again.
	 */
	public void actionPerformed(ActionEvent e)
	{
			if (e.getSource()==m_PrintBtn)
			{
					printTable();
			} else if (e.getSource()==m_CloseBtn)
			{
				display(false);
				m_TabPane.getTab(m_TabPane.getSelectedTab()).exit();
			}
	}

	/**
	 * In the summary table, Tab moves focus to the next or previous component instead of moving
	 * between cells, and Enter is consumed so the table's default Enter action doesn't run.
	 */
	public void keyPressed(KeyEvent e)
	{
		Object source=e.getSource();
		int key=e.getKeyCode();

		if (source==m_Table)
		{
			char c=e.getKeyChar();
			if (c=='\t') {
				e.consume();	// consume tab
				if (e.isShiftDown())
					FocusManager.getCurrentManager().focusPreviousComponent(m_Table);
				else
					FocusManager.getCurrentManager().focusNextComponent(m_Table);
			}
			if (key==KeyEvent.VK_ENTER) e.consume();	// consume Enter
		}
	}

	public void keyReleased(KeyEvent e)
	{
		// empty
	}

	public void keyTyped(KeyEvent e)
	{
		// empty
	}

	/**
	 * A click on the tab strip while the model is empty turns auto-load on and enters the selected
	 * tab directly, loading its data. When rows are present it does nothing.
	 */
	public void mouseClicked(MouseEvent e)
	{
			if (e.getSource()==m_TabPane)
			{
				if (m_Table!=null && m_TableModel.getRowCount()==0)
				{
						tabpanel tab=(tabpanel)m_TabPane.getComponentAt(
								m_TabPane.getSelectedIndex());
						if (tab!=null)
						{
							setAutoLoad(true);
							tab.enter();
							tab.setVisible(true);
						}
				}
			}
	}

	public void mousePressed(MouseEvent e)
	{
		// empty
	}

	public void mouseReleased(MouseEvent e)
	{
		// empty
	}

	public void mouseEntered(MouseEvent e)
	{
		// empty
	}
	
	public void mouseExited(MouseEvent e)
	{
		// empty
	}

	/**
	 * Hides through display(false), which clears the data. Unlike the Close button, it doesn't
	 * call exit on the selected tab.
	 */
	public void windowClosing(WindowEvent e)
	{
		display(false);
	}

	public void windowClosed(WindowEvent e)
	{
		// empty
	}

	public void windowActivated(WindowEvent e)
	{
		// empty
	}

	public void windowDeactivated(WindowEvent e)
	{
		// empty
	}

	public void windowIconified(WindowEvent e)
	{
		// empty
	}

	public void windowDeiconified(WindowEvent e)
	{
		// empty
	}

	public void windowOpened(WindowEvent e)
	{
		// empty
	}

}
