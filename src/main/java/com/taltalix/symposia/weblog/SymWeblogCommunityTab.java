/*
 * Builds a report tab of web-log hit counts for each record returned by getRecords(), with
 * Community, Collection, Item, Object and Search columns plus a total. update() runs one SQL query
 * per record behind a progress dialog and appends each result to the shared table model; on the
 * first call it opens the date-limit dialog instead, and LimitAction then calls update() again.
 * For the Clickable side, getQuery(int,int) and update(String) build and run a drill-down query
 * for one cell. The Period and Suffix actions, reached from buttons, menu entries and a
 * right-click popup, build grouped queries for the selected row and show them in a popup table.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiimageloader;
import com.taltalix.iiiutils;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.resources.StringsResource;
import com.taltalix.symposia.SymposiaAncestry;
import com.taltalix.table.SQLTableModel;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class SymWeblogCommunityTab extends SymWeblogPanel.ReportTab implements SymWeblogTable.Clickable
{
	/**
	 * Static, so it is shared by every instance of this tab. While false, update() opens the limit
	 * dialog instead of querying. LimitAction sets it back to false when that dialog is canceled,
	 * so the next update() asks for a limit again.
	 */
	private static boolean m_bEntered = false;
	
	private SymWeblogTable m_table = new SymWeblogTable();
	private SQLTableModel m_model = new SQLTableModel();
	private SymposiaAncestry m_ancestryPanel = new SymposiaAncestry();
	
	private JButton m_suffixBtn = computil.getJButton("&Suffix");
	private JButton m_periodBtn = computil.getJButton("&Period");
	
	/**
	 * One instance of each action is shared by the toolbar buttons, the popup menu items and the
	 * menus registered in setupActions, so they all run the same code.
	 */
	private iiiaction m_limitAction = new LimitAction(this);
	private iiiaction m_suffixAction = new SuffixAction(this);
	private iiiaction m_periodAction = new PeriodAction(this);
	
	private JPopupMenu m_popMenu;

	public SymWeblogCommunityTab()
	{
		m_table.setModel(m_model);
		m_table.setColumnSelectionAllowed(false);
		m_table.setRowSelectionAllowed(true);
				
		// Registers this tab as the Clickable handler, which is served by getTitle,
		// getQuery(int,int), getSecondaryLimit and update(String).
		SymWeblogTable.MouseClickable.install(this, this);
		SymWeblogTable.AncestryUpdater.install(m_table, m_ancestryPanel, 0);
		
		m_suffixBtn.addActionListener(m_suffixAction);
		// Both buttons start disabled and are handed to the table through addLinkedButton below.
		m_suffixBtn.setEnabled(false);
		m_periodBtn.addActionListener(m_periodAction);
		m_periodBtn.setEnabled(false);
		
		m_table.addLinkedButton(m_suffixBtn);
		m_table.addLinkedButton(m_periodBtn);
		
		m_popMenu = new JPopupMenu(  );
		JMenuItem periodItem = new JMenuItem("Period");
		JMenuItem suffixItem = new JMenuItem("Suffix");
		
		
		periodItem.addActionListener(m_periodAction);
		suffixItem.addActionListener(m_suffixAction);
		
		
		m_popMenu.add( periodItem );
		m_popMenu.add( suffixItem );
		
		// Right-clicks on the table select the row under the pointer and then show m_popMenu.
		MouseListener popupListener = new PopupListener(this);
		m_table.addMouseListener( popupListener );
	}
	
	public String getName()
	{
		return "Community/Collection";
	}
	/**
	 * Appends, in order, a centered title line with today's date, a centered line with the current
	 * date limit, a blank line, this tab's name, and then the table's own print rows.
	 */
	public void addPrintData(List prtData) 
	{
		milprinter.addCenteredLine(
			new StringBuffer()
			.append(milstring.getInstance().getString("Symposia Web Statistics"))
			.append(" - ")
			.append(iiiutils.getTodaysDate())
			.toString(),
			prtData);
		milprinter.addCenteredLine(
			getReportPanel().
			getLimitPanel().
			getDateLimitString(), prtData);
		milprinter.addLeftJustifiedLine("", prtData);
		milprinter.addLeftJustifiedLine(getName(), prtData);
		m_table.addPrintData(prtData);
	}

	public tabpanel.Name getTabName()
	{
		return SymWeblogPanel.COMMUNITY_TAB;
	}
	
	/**
	 * Registers the three actions that removeActions later removes. The two methods must stay in
	 * step so that no menu entry is left behind when the tab is switched.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add("&Tools", m_limitAction, true);
		actionMgr.add("&View", m_periodAction);
		actionMgr.add("&View", m_suffixAction);
	}
	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_limitAction);
		actionMgr.remove(m_periodAction);
		actionMgr.remove(m_suffixAction);
	}
	
	public Component getDefaultFocusComponent()
	{
		return m_table;
	}
	
	public void requestFocus()
	{
		m_table.requestFocus();
	}

	/**
	 * Builds the layout only when the tab has no children yet, so later calls do nothing. The
	 * table sits in the upper half of a vertical split, with the divider at 350 pixels, and the
	 * ancestry panel sits below it.
	 */
	public void pack()
	{
		if(getComponentCount() == 0)
		{
			setLayout(new BorderLayout());
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.setMinimumSize(new Dimension(100, 200));
			
			JPanel northPanel = new JPanel();
			northPanel.add(m_suffixBtn);
			northPanel.add(m_periodBtn);
			
			mainPanel.add(new JScrollPane(m_table), BorderLayout.CENTER);
			
			m_ancestryPanel.pack();
			JPanel subPanel = new JPanel(new BorderLayout());
			subPanel.add(m_ancestryPanel);
			
			JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainPanel, subPanel);
			pane.setDividerLocation(350);
			pane.setOneTouchExpandable(true);
			
			add(pane);
		}
	}

	/**
	 * Builds one summary row for a record. The first column is the literal 'R|' followed by the
	 * escaped record id, named after the record type's display name. Each other column uses
	 * MySQL's COUNT(DISTINCT id, IF(cond, 1, NULL)), which skips rows where the IF gives NULL, so
	 * only log ids that meet that column's condition are counted. Each alias is "Label:" followed
	 * by the class name of SymWeblogTable$ClickRenderer. The class is looked up once and then kept
	 * in clickRendererClass.
	 */
	private String getQuery(RecordID recID)
	{
		SymWeblogType type = SymWeblogType.getType(recID.getRecordType());
		
		String sQuery =
			new StringBuffer()
			.append("SELECT ")
			.append("'R|")
			.append(escapeLiteral(recID.toString()))
			.append("' as ")
			.append(type.getDisplay())
			.append(", ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sRectype = 'u' AND type_table.sType = 'R', 1, NULL)) as 'Community:")
			.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
			.append("', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sRectype = 'k' AND type_table.sType = 'R', 1, NULL)) as 'Collection:")
			.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
			.append("', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sRectype = 'd' AND type_table.sType = 'R', 1, NULL)) as 'Item:")
			.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
			.append("', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sType = 'B', 1, NULL)) as 'Object:")
			.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
			.append("', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sType = 'S', 1, NULL)) as 'Search:")
			.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
			.append("', ")
			.append("COUNT(DISTINCT log_table.id) as 'Total:")
			.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
			.append("' ")
			.append(SymWeblogDatabaseMySQL.Utils.getGroupQueryBody(
			recID.getRecordType().getIdentifier(),
			recID.toString(),
			getDateLimit(),
			"",
			""))
			.toString();
			
		return sQuery;
	}
	
	protected boolean update()
	{
      System.out.println("update community");
		// Without a database there is nothing to query, and returning false leaves m_bEntered
		// unchanged.
		if(getReportPanel().getDatabase() == null)
			return false;
				
		// The first call only schedules the limit dialog and returns true. LimitAction calls
		// update() again once a limit is accepted, and that call gets past this block.
		if(!m_bEntered)
		{
			m_bEntered = true;
			SwingUtilities.invokeLater(new Runnable()
				{public void run()
					{m_limitAction.actionPerformed(null);}});
			return true;
		}

		updateStatusBar();
	
		// Runs later on the event thread. The task clears the model and then appends one query
		// result per record, so rows appear in the same order as getRecords().
		SwingUtilities.invokeLater(new Runnable()
		{public void run() {
		ProgressDialog.Task task = new ProgressDialog.Task()
		{
			JLabel status_label = computil.getJLabel("Processing. Please Wait...");
			public int getMaximumValue() { return 1; }
			public Component getComponent() { return status_label; }
			public void doTask()
			{
            System.out.println("do task");
				SymWeblogDatabaseMySQL database = getReportPanel().getDatabase();
				
				// Checked again here because the database can be gone by the time the deferred
				// task runs.
				if(database == null)
					return;
					
				m_model.clear();
				
				boolean bSet = false;
				
				Iterator iter = getRecords().iterator();
				while(iter.hasNext())
				{
					RecordID recID = (RecordID) iter.next();
					
					String sQuery = SymWeblogCommunityTab.this.getQuery(recID);
					
					m_model.appendResults(database.doQuery(sQuery));
					
					// Widens the first column once, after the first append. At that point the
					// column model has columns to resize.
					if(!bSet)
					{
						m_table.getColumnModel().getColumn(0).setPreferredWidth(300);
						bSet = true;
					}
					// Checked after each record's rows are appended. Stopping keeps the rows
					// already fetched and skips the remaining records.
					if(isInterrupted())
						return;
				}
			}
		};
		ProgressDialog progress_dialog = new ProgressDialog(getTopLevelFrame(), "Generating Report...", true, true);
		progress_dialog.setCancelText("&Stop");
		progress_dialog.setTask(task);
		progress_dialog.setIndeterminate(true);
		progress_dialog.pack();
		progress_dialog.getValue();
		// Once getValue returns, the first row is selected if the query produced any rows.
		if(m_table.getRowCount() > 0)
		{
			m_table.setRowSelectionInterval(0, 0);
		}
      }});
		return true;
	}

	/**
	 * Column 0 holds the record and returns an empty title, as does a negative row. Columns 1 to 5
	 * map to ORDERED_TYPES[nCol - 1], and column 6, the total, maps to ALL. For example, nCol 3
	 * gives ORDERED_TYPES[2], named together with the display text of that row's first cell.
	 */
	public String getTitle(int nRow, int nCol)
	{
		if(nCol <= 0 || nRow < 0)
			return "";
			
		SymWeblogType type =
				(nCol != 6) ?
				SymWeblogType.ORDERED_TYPES[nCol - 1] : SymWeblogType.ALL;
				
		String sTitle = m_model.getValueAt(nRow, 0).toString();
			
		return StringsResource.Utils.format(
				ApplicationContext.Registry.lookup(),
				"%0 Limited by %1",
				new String[]{type.getName(), SymWeblogTable.lookupDisplay(sTitle)});
	}
	
	public JTable getTable() { return m_table; }

	/**
	 * The limit carries only the current date limit, taken from the limit panel.
	 */
	public SymWeblogPopupTablePanel.SecondaryLimit getSecondaryLimit(int nRow)
	{
		return new SymWeblogPopupTablePanel.SecondaryLimit(
			getReportPanel().getLimitPanel().getDateLimit());
	}

	/**
	 * Builds the drill-down query for one cell. Column 0 returns null, which makes update(String)
	 * return false. The type's limit is joined to the date limit, rows are grouped by HIDDEN
	 * (sRecID for sType 'R', sData otherwise), and groups are sorted by count, highest first.
	 */
	public String getQuery(int nRow, int nCol)
	{
		if(nCol == 0)
			return null;

		SymWeblogType type =
			(nCol != 6) ?
			SymWeblogType.ORDERED_TYPES[nCol - 1] : SymWeblogType.ALL;
			
		String sRecID = m_table.getRecID(nRow);
		
		String sFields = 
			"SELECT " +
				"concat(type_table.sType, type_table.sData, '|', type_table.sRecid) " +
				type.getDisplay() +
				", ";
		
		String sQuery = new StringBuffer()
			.append(sFields)
			.append("COUNT(DISTINCT log_table.id) as 'Count:")
			.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
			.append("', ")
			.append("IF (type_table.sType = 'R', type_table.sRecID, type_table.sData) as HIDDEN ")
			.append(SymWeblogDatabaseMySQL.Utils.getGroupQueryBody(null, sRecID, type.getTypeLimit() + getDateLimit(), "GROUP BY HIDDEN ", 
				new StringBuffer()
					.append("ORDER BY `Count:")
					.append(((clickRendererClass != null) ? clickRendererClass : (clickRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer"))).getName())
					.append("` DESC")
					.toString()))
				.toString();
		return sQuery;
	}

	/**
	 * Checks the database and the query before clearing the model, so a rejected call leaves the
	 * current rows in place. Unlike the appends in update(), this replaces the model's results
	 * with one query result.
	 */
	public boolean update(String sQuery)
	{
		SymWeblogDatabaseMySQL database = getReportPanel().getDatabase();
		
		if(database == null)
			return false;
			
		if(sQuery == null)
			return false;
			
		m_model.clear();
		
		m_model.updateResults(database.doQuery(sQuery));
		
		return true;
	}

	public static class LimitAction extends iiiaction
	{
		private final SymWeblogCommunityTab owner;
		
		public LimitAction(SymWeblogCommunityTab owner)
		{
			super("Limit",
				"Li&mit",
				"Limit",
				"Limit",
				iiiimageloader.getInstance().getDefaultImage("tblimit.gif"));
			this.owner = owner;
		}
		/**
		 * If showLimit returns true, the new dates are applied and the report is rebuilt. If the
		 * limit panel reports a cancel, m_bEntered is reset and the tab is marked changed, so a
		 * later update() shows the dialog again.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(owner.getReportPanel().showLimit(true, false))
			{
				owner.getReportPanel().dateChanged();
				owner.update();
			}
			else if(owner.getReportPanel().getLimitPanel().wasCanceled())
			{
				m_bEntered = false;
				owner.setChanged(true);
			}
		}
	}

	public static class PeriodAction extends iiiaction implements ActionListener
	{
		private final SymWeblogCommunityTab owner;
		
		public PeriodAction(SymWeblogCommunityTab owner)
		{
			super("Period", "View by Time &Period", "&Period", "View By Time &Period");
			this.owner = owner;
		}
		/**
		 * Runs one query per period and appends all the results into a single new model. The
		 * period list and the name list are read in step, so they must be the same length; a
		 * shorter name list makes nameIter.next() throw.
		 */
		public void actionPerformed(ActionEvent actionEvent)
		{
			if(!owner.getReportPanel().showLimit(false, true))
				return;
				
			SymWeblogDatabaseMySQL database = owner.getReportPanel().getDatabase();
			if(database == null)
				return;
				
			String sRecID = owner.m_table.getRecID(owner.m_table.getSelectedRow());
			
			Iterator limitIter = owner.getReportPanel().getLimitPanel().getPeriods().iterator();
			Iterator nameIter = owner.getReportPanel().getLimitPanel().getPeriodNames().iterator();
			
			SQLTableModel model = new SQLTableModel();
			
			while(limitIter.hasNext())
			{
				String sLimit = (String)limitIter.next();
				String sName = (String)nameIter.next();
								
				String sQuery = getQuery(sName, sLimit, sRecID);				
				
				model.appendResults(database.doQuery(sQuery));
			}
			
			SymWeblogPopupTablePanel panel = new SymWeblogPopupTablePanel();
			panel.showTable(
				owner,
				owner.getReportPanel(),
				new StringBuffer().append("Period Report for ").append(sRecID).toString(),
				model);
		}
		/**
		 * Counts hits for one period using the same six counts as the main report. Links l1, l2
		 * and l3 form a chain three levels deep ending at B, the record of the log entry's type
		 * row. A hit counts if B is the chosen record A, or if A is l1.child or l3.parent, or if
		 * the ancestry path for l2.parent or l3.parent contains "/A.recid/". sLimit is placed
		 * between two conditions, so it must be empty or a complete "AND ..." clause that ends in
		 * whitespace.
		 */
		public String getQuery(String sName, String sLimit, String sRecID)
		{
			String sQuery = new StringBuffer()
			.append("SELECT '")
			.append(sName)
			.append("' as Date, ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sRectype = 'u' AND type_table.sType = 'R', 1, NULL)) as 'Community', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sRectype = 'k' AND type_table.sType = 'R', 1, NULL)) as 'Collection', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sRectype = 'd' AND type_table.sType = 'R', 1, NULL)) as 'Item', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sType = 'B', 1, NULL)) as 'Object', ")
			.append("COUNT(DISTINCT log_table.id, ")
			.append("IF(type_table.sType = 'S', 1, NULL)) as 'Search', ")
			.append("COUNT(DISTINCT log_table.id) as 'Total' ")
			.append("FROM ")
			.append("quickdb.link l1 JOIN quickdb.link l2 ")
			.append("JOIN quickdb.link l3 ON l2.child = l3.parent ")
			.append("ON l1.child = l2.parent, ")
			.append("log_table ")
			.append("JOIN type_table USING (nTypeID), ")
			.append("quickdb.record A, ")
			.append("quickdb.record B, ")
			.append("quickdb.ancestry ancestry ")
			.append("WHERE ")
			.append("A.recid = '")
			.append(escapeLiteral(sRecID))
			.append("' AND ")
			.append("B.recid = type_table.sRecID AND B.id = l3.child ")
			.append(sLimit)
			.append("AND ")
			.append("( ")
				.append("(A.id = B.id AND ancestry.id = 1) ")
				.append("OR ")
				.append("((A.id = l1.child OR A.id = l3.parent) AND ancestry.id = 1) ")
				.append("OR ")
				.append("( ")
					.append("(l3.parent = ancestry.id OR l2.parent = ancestry.id) ")
					.append("AND ")
					.append("INSTR(path, CONCAT('/', A.recid, '/')) ")
				.append(") ")
			.append(") ")
			.toString();
			return sQuery;
		}
	}

	public static class SuffixAction extends iiiaction implements ActionListener
	{
		private final SymWeblogCommunityTab owner;
		
		public SuffixAction(SymWeblogCommunityTab owner)
		{
			super("Suffix", "View by &Suffix", "Suffix", "View by &Suffix");
			this.owner = owner;
		}
		/**
		 * Groups the selected record's hits by domain suffix, using the same link and ancestry
		 * matching as PeriodAction but with no period limit. The first column is nDomainID and the
		 * suffix joined by '|', named for SymWeblogTable$SuffixRenderer. The popup hides its
		 * ancestry panel and is given the database.
		 */
		public void actionPerformed(ActionEvent actionEvent)
		{
			SymWeblogDatabaseMySQL database = owner.getReportPanel().getDatabase();
			if(database == null)
				return;
			
			String sRecID = owner.m_table.getRecID(owner.m_table.getSelectedRow());
		
			String sQuery = new StringBuffer()
				.append("SELECT ")
				.append("concat(domain_table.nDomainID, '|', domain_table.sSuffix) as 'Suffix:")
				.append(((suffixRendererClass != null) ? suffixRendererClass : (suffixRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$SuffixRenderer"))).getName())
				.append("', ")
				.append("COUNT(DISTINCT log_table.id, ")
				.append("IF(type_table.sRectype = 'u' AND type_table.sType = 'R', 1, NULL)) as 'Community', ")
				.append("COUNT(DISTINCT log_table.id, ")
				.append("IF(type_table.sRectype = 'k' AND type_table.sType = 'R', 1, NULL)) as 'Collection', ")
				.append("COUNT(DISTINCT log_table.id, ")
				.append("IF(type_table.sRectype = 'd' AND type_table.sType = 'R', 1, NULL)) as 'Item', ")
				.append("COUNT(DISTINCT log_table.id, ")
				.append("IF(type_table.sType = 'B', 1, NULL)) as 'Object', ")
				.append("COUNT(DISTINCT log_table.id, ")
				.append("IF(type_table.sType = 'S', 1, NULL)) as 'Search', ")
				.append("COUNT(DISTINCT log_table.id) as 'Total' ")
				.append("FROM ")
				.append("quickdb.link l1 JOIN quickdb.link l2 ")
				.append("JOIN quickdb.link l3 ON l2.child = l3.parent ")
				.append("ON l1.child = l2.parent, ")
				.append("domain_table JOIN source_table USING (nDomainID) ")
				.append("JOIN log_table USING (nSourceID) ")
				.append("JOIN type_table USING (nTypeID), ")
				.append("quickdb.record A, ")
				.append("quickdb.record B, ")
				.append("quickdb.ancestry ancestry ")
				.append("WHERE ")
				.append("A.recid = '")
				.append(escapeLiteral(sRecID))
				.append("' AND ")
				.append("B.recid = type_table.sRecID AND B.id = l3.child ")
				.append("AND ")
				.append("( ")
					.append("(A.id = B.id AND ancestry.id = 1) ")
					.append("OR ")
					.append("((A.id = l1.child OR A.id = l3.parent) AND ancestry.id = 1) ")
					.append("OR ")
					.append("( ")
						.append("(l3.parent = ancestry.id OR l2.parent = ancestry.id) ")
						.append("AND ")
						.append("INSTR(path, CONCAT('/', A.recid, '/')) ")
					.append(") ")
				.append(") ")
				.append("GROUP BY domain_table.sSuffix ")
				.toString();
			
			SQLTableModel model = new SQLTableModel(database.doQuery(sQuery));
			
			SymWeblogPopupTablePanel panel = new SymWeblogPopupTablePanel();
			panel.setShowAncestry(false);
			panel.setDatabase(owner.getReportPanel().getDatabase());
			panel.showTable(
				owner,
				owner.getReportPanel(),
				new StringBuffer().append("Suffix Report for ").append(sRecID).toString(),
				model);
		}
	}
	  
	/**
	 * Each class is looked up on first use and then reused. classForName turns a missing class
	 * into NoClassDefFoundError, so the query builders do not have to handle a checked exception.
	 */
	static Class clickRendererClass, suffixRendererClass;
	static Class classForName(String className) {
		try {
		    return Class.forName(className);
		} catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
		}
	    }

	/**
	 * Doubles every backslash and single quote so the value stays inside a quoted SQL literal. For
	 * example, a'b becomes a''b and a\b becomes a\\b.
	 */
	private static String escapeLiteral(String s)
	{
		if(s == null)
			return null;
		StringBuffer buf = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if(c == '\\' || c == '\'')
				buf.append(c);
			buf.append(c);
		}
		return buf.toString();
	}

	static class PopupListener extends MouseAdapter
	{
		private final SymWeblogCommunityTab owner;
		
		PopupListener(SymWeblogCommunityTab owner)
		{
			this.owner = owner;
		}
	     /**
	      * Both press and release are checked because Swing reports the popup trigger on different
	      * events on different platforms.
	      */
	     public void mousePressed(MouseEvent e) {
	         maybeShowPopup(e);
	     }

	     public void mouseReleased(MouseEvent e) {
	         maybeShowPopup(e);
	     }

	     private void maybeShowPopup(MouseEvent e) {
	         if (e.isPopupTrigger()) {
	             Point p = e.getPoint();
		     int row = owner.m_table.rowAtPoint( p );
		     owner.m_table.columnAtPoint( p );
		     // A click below the last row has no row to select
		     if (row >= 0) {
	                 // Selecting the row first means the Period and Suffix items act on the row
	                 // that was right-clicked.
	                 owner.m_table.setRowSelectionInterval(row, row);
	                 owner.m_popMenu.show( e.getComponent(),
	                                            e.getX(), e.getY() );
		     }
	         }
	     }
	 }
}
