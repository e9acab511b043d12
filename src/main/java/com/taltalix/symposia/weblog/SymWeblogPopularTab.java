/*
 * Builds a "Most Popular" report tab. It runs one top-twenty count query for each of six weblog
 * types and shows each result in its own clickable table, all stacked in one scroll pane. The six
 * models are created up front and shared with the tables that pack builds once and records in
 * m_lTables. update fills the models inside a progress-dialog task, and addPrintData walks the
 * same table list to print them. Clicking a count cell asks ClickableSymWeblogTable.getQuery for a
 * drill-down query, and DateLimitAction changes the date limit and reruns update.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiimageloader;
import com.taltalix.iiiutils;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.stacklayout;
import com.taltalix.table.SQLTableModel;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class SymWeblogPopularTab extends SymWeblogPanel.ReportTab{	

	//-----------------------------------------------------------------------------
	//- PopularTableModel ---------------------------------------------------------

	static public class PopularTableModel extends SQLTableModel
	{
		private SymWeblogType im_type;

		public PopularTableModel(SymWeblogType type)
		{ im_type = type; }

		/**
		 * There is one weight for each of the two selected columns, the display value and the
		 * count, so the first column gets four times the share of the second (0.8 / 0.2 = 4).
		 */
		public float[] getDefaultColumnWeights()
		{ 
			float afWeights[] = {0.8f, 0.2f};
			return afWeights;
		}
	}

	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------

	private SQLTableModel m_communityModel;
	private SQLTableModel m_collectionModel;
	private SQLTableModel m_itemModel;
	private SQLTableModel m_blobModel;
	private SQLTableModel m_searchModel;
	private SQLTableModel m_staticModel;
	/**
	 * Holds the ClickableSymWeblogTable instances in the order pack adds them. It is filled only
	 * by addTable and is read by printing and by the column-width helpers, so it stays empty until
	 * pack runs.
	 */
	private List m_lTables;

	private iiiaction	m_limitAction;
	/**
	 * This is a lazily cached class whose name is built into the count column alias "Count:<class
	 * name>". Every query that uses the alias must repeat the same name in its ORDER BY, or the
	 * ordering no longer refers to the column.
	 */
	static Class clickRendererClass;

	/**
	 * The models exist before any table does, so pack can wrap them and update can fill them
	 * independently of layout.
	 */
	public SymWeblogPopularTab()
	{
		m_communityModel = new PopularTableModel(SymWeblogType.COMMUNITY);
		m_collectionModel = new PopularTableModel(SymWeblogType.COLLECTION);
		m_itemModel = new PopularTableModel(SymWeblogType.ITEM);
		m_blobModel = new PopularTableModel(SymWeblogType.BLOB);
		m_searchModel = new PopularTableModel(SymWeblogType.SEARCH);
		m_staticModel = new PopularTableModel(SymWeblogType.STATIC);

		m_lTables = new ArrayList();

		m_limitAction = new DateLimitAction(this);
	}

	public String getName()
	{ return "Most Popular"; }

	/**
	 * Prints a header with today's date and the current date-limit text, then each table's name
	 * followed by its rows, in m_lTables order. Before pack has run, only the header lines are
	 * added.
	 */
	public void addPrintData(List prtData)
	{
		milprinter.addCenteredLine(
			milstring.getInstance().getString("Symposia Web Statistics") +
			" - " +
			iiiutils.getTodaysDate(),
			prtData);

		milprinter.addCenteredLine(
			getReportPanel().getLimitPanel().getDateLimitString(),
			prtData);

		milprinter.addLeftJustifiedLine("", prtData);
		milprinter.addLeftJustifiedLine(getName(), prtData);
		milprinter.addLeftJustifiedLine("", prtData);

		Iterator iter;
		ClickableSymWeblogTable table;
		for(iter = m_lTables.iterator(); iter.hasNext();) {
			table = (ClickableSymWeblogTable)iter.next();

			milprinter.addLeftJustifiedLine(table.getName(), prtData);
			table.addPrintData(prtData);
		}
	}

	public tabpanel.Name getTabName()
	{ return SymWeblogPanel.POPULAR_TAB; }

	/**
	 * Community and collection go to the group query. Every other type joins type_table to
	 * log_table, filters by the type's ID and the date limit, and keeps the twenty highest counts.
	 * Record types are also filtered by rectype and grouped per record ID; the others are grouped
	 * per type-table row. The display column concatenates sType with the type's display field, so
	 * each first cell begins with the type code.
	 */
	private String getQuery(SymWeblogType type)
	{
		if(type.equals(SymWeblogType.COMMUNITY) ||
						type.equals(SymWeblogType.COLLECTION))
		{ return getGroupQuery(type); }

		String sQuery = 
			"SELECT " +
				"concat(type_table.sType, type_table." + type.getDisplayField() +
				") " + type.getDisplay() + "," +
				"COUNT(*) as " + "'Count:" + (clickRendererClass == null ? (clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" )) : clickRendererClass ).getName() + "' " +
			"FROM " +
				"type_table,log_table " +
			"WHERE " +
				"log_table.nTypeID = type_table.nTypeID " +
				"AND type_table.sType = '" + type.getID() + "' " +
				getDateLimit() +
				(type.isRecord() ?
				 "AND type_table.sRectype = '" + type.getRectype() +
			 		"' "
				 : "") +
				(type.isRecord() ?
				 "GROUP BY type_table.sRecID "
				 : "GROUP BY type_table.nTypeID ") +
			"ORDER BY `Count:" + (clickRendererClass == null ? (clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" )) : clickRendererClass ).getName() + "` DESC " +
			"LIMIT 20;";

		return sQuery;
	}

	/**
	 * Counts distinct log IDs, so a log row reached through several joined rows in the shared
	 * query body is counted once. The display value is "R|" plus the record ID. Community uses
	 * LIMIT 1,20, which skips the top row: from 21 ranked communities it shows ranks 2 to 21.
	 * Collection uses LIMIT 20.
	 */
	private String getGroupQuery(SymWeblogType type)
	{
		String sQuery =
			"SELECT DISTINCT " +
				"concat('R|', A.recid) as " + type.getDisplay() + ", " +
				"COUNT(DISTINCT log_table.id) AS 'Count:" + (clickRendererClass == null ? (clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" )) : clickRendererClass ).getName() + "' " +
			SymWeblogDatabaseMySQL.Utils.getGroupQueryBody(
					type.getRectype(),
					null,
					getDateLimit(),
					"GROUP BY A.recid ",
					"ORDER BY `Count:" + (clickRendererClass == null ? (clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" )) : clickRendererClass ).getName() + "` DESC " +
						"LIMIT " + (type.equals(SymWeblogType.COMMUNITY) ?
							"1," : "") + "20");
		return sQuery;
	}

	/**
	 * Returns false only when no database is set. Otherwise it schedules the work on the event
	 * thread and returns true at once, before any query has run.
	 */
	protected boolean update()
	{
		System.out.println("update popular");
		if(getReportPanel().getDatabase() == null)
			return false;

		SwingUtilities.invokeLater(new Runnable() {

		public void run() 
		{
			ProgressDialog.Task task = new ProgressDialog.Task() {
				JLabel status_label = computil.getJLabel(
						"Processing. Please Wait...");

				// A maximum of 1 pairs with the indeterminate mode set below; there is no
				// step-by-step progress.
				public int getMaximumValue() { return 1; }

				public Component getComponent()
				{ return status_label; }

				// Each model is followed by an interruption check, except the last one. Stopping
				// therefore leaves the later models holding their previous results. After each
				// setResults, the matching table's first column is widened again to 500.
				public void doTask() 
				{
					// The database is read again here because the task runs later than the check
					// in update and may find it gone.
					SymWeblogDatabaseMySQL database = getReportPanel().getDatabase();
					System.out.println("database = " + database);
					if(database == null)
						return;

					m_communityModel.setResults
						(database.doQuery(getQuery(SymWeblogType.COMMUNITY)));
					if(isInterrupted())
						return;
					setTabColumnWidth(SymWeblogType.COMMUNITY.toString());

					m_collectionModel.setResults
						(database.doQuery(getQuery(SymWeblogType.COLLECTION)));
					if(isInterrupted())
						return;
					setTabColumnWidth(SymWeblogType.COLLECTION.toString());

					m_itemModel.setResults
						(database.doQuery(getQuery(SymWeblogType.ITEM)));
					if(isInterrupted())
						return;
					setTabColumnWidth(SymWeblogType.ITEM.toString());

					m_blobModel.setResults
						(database.doQuery(getQuery(SymWeblogType.BLOB)));
					if(isInterrupted())
						return;
					setTabColumnWidth(SymWeblogType.BLOB.toString());

					m_searchModel.setResults
						(database.doQuery(getQuery(SymWeblogType.SEARCH)));
					if(isInterrupted())
						return;
					setTabColumnWidth(SymWeblogType.SEARCH.toString());

					m_staticModel.setResults
						(database.doQuery(getQuery(SymWeblogType.STATIC)));
					setTabColumnWidth(SymWeblogType.STATIC.toString());

					updateStatusBar();
				}
			};

			ProgressDialog progress_dialog = new ProgressDialog(
					getTopLevelFrame(),"Generating Report...",true, true);
			progress_dialog.setCancelText("&Stop");
			progress_dialog.setTask(task);
			progress_dialog.setIndeterminate(true);
			progress_dialog.pack();
			progress_dialog.getValue();
		}

		});

		return true;
	}

	/**
	 * Widens the first column of every table to 500. Tables that have no columns yet, such as
	 * those whose model has no results, are skipped.
	 */
	private void setupTables()
	{
		JTable table;
		for(Iterator iter = m_lTables.iterator(); iter.hasNext();) {
			table = (JTable)iter.next();
			if(table.getColumnCount() > 0)
				table.getColumnModel().getColumn(0).setPreferredWidth(500);
		}
	}

	/**
	 * Matches a table by its name, which is the type's toString, and stops at the first match.
	 * Before pack, the list is empty and nothing happens.
	 */
	private void setTabColumnWidth(String sName)
	{
		for(Iterator iter = m_lTables.iterator(); iter.hasNext();) {
			ClickableSymWeblogTable table = (ClickableSymWeblogTable)iter.next();

			if(table.getName().equals(sName)) {
				if(table.getColumnCount() > 0)
					table.getColumnModel().getColumn(0).setPreferredWidth(500);
				break;
			}
		}
	}

	/**
	 * The header is added separately because the table is not in its own scroll pane, so the
	 * stacked layout shows the header directly above the rows. List order matches the on-screen
	 * order.
	 */
	private void addTable(JPanel comp,SQLTableModel model,SymWeblogType type)
	{
		ClickableSymWeblogTable table =
			new ClickableSymWeblogTable(this, model,type);
		comp.add(table.getTableHeader());
		comp.add(table);

		SymWeblogTable.MouseClickable.install(table,this);

		m_lTables.add(table);
	}

	/**
	 * The same action instance is added here and removed in removeActions, so removal finds it.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add("&Tools",m_limitAction,true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{ actionMgr.remove(m_limitAction); }

	/**
	 * Builds the layout only once: any existing child makes later calls return immediately. The
	 * list is cleared first so a rebuild cannot keep stale tables.
	 */
	public void pack()
	{
		if(getComponentCount() != 0)
			return;

		m_lTables.clear();

		setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel(new stacklayout(0));

		centerPanel.add(getLabel(SymWeblogType.COMMUNITY.toString()));
		addTable(centerPanel,m_communityModel,SymWeblogType.COMMUNITY);

		centerPanel.add(getLabel(SymWeblogType.COLLECTION.toString()));
		addTable(centerPanel,m_collectionModel,SymWeblogType.COLLECTION);

		centerPanel.add(getLabel(SymWeblogType.ITEM.toString()));
		addTable(centerPanel,m_itemModel,SymWeblogType.ITEM);

		centerPanel.add(getLabel(SymWeblogType.BLOB.toString()));
		addTable(centerPanel,m_blobModel,SymWeblogType.BLOB);

		centerPanel.add(getLabel(SymWeblogType.SEARCH.toString()));
		addTable(centerPanel,m_searchModel,SymWeblogType.SEARCH);

		centerPanel.add(getLabel(SymWeblogType.STATIC.toString()));
		addTable(centerPanel,m_staticModel,SymWeblogType.STATIC);

		JScrollPane pane = new JScrollPane(centerPanel);
		// With horizontal scrolling off, the stacked tables are sized to the pane's width.
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		add(pane, BorderLayout.CENTER);
		setupTables();
	}

	public JLabel getLabel(String sText)
	{
		JLabel label = computil.getJLabel(sText);
		// The fixed 40-by-40 preferred size gives each section heading the same height band.
		label.setPreferredSize(new Dimension(40,40));

		return label;
	}

/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class appears
 * as an Error while a query string is being built.
 */
static Class classForName(String str)
{
	try
	{
		return Class.forName(str);
	}
	catch(ClassNotFoundException e)
	{
		throw new NoClassDefFoundError(e.getMessage());
	}  // end try catch
}

/**
 * A table that acts as its own Clickable handler. Its name is its type's string, which the width
 * helper matches and printing uses as a heading.
 */
public static class ClickableSymWeblogTable extends SymWeblogTable implements SymWeblogTable.Clickable
{
	private SymWeblogType im_type;

final	private SymWeblogPopularTab popularTab;


	public ClickableSymWeblogTable(SymWeblogPopularTab _popularTab, TableModel model, SymWeblogType type)
	{ 
		super(model); 
popularTab = _popularTab;
		im_type = type;
	}

	public String getName() { return im_type.toString(); }

	/**
	 * The title comes from looking up the row's first-column value, the concatenated display key.
	 */
	public String getTitle(int nRow,int nCol)
	{
		String sID = (String)getTable().getValueAt(nRow, 0);
		return SymWeblogTable.lookupDisplay(sID);
	}

	public JTable getTable() { return this; }

	/**
	 * The secondary limit carries only the current date limit, so it is the same for every row.
	 */
	public SymWeblogPopupTablePanel.SecondaryLimit getSecondaryLimit(int nRow)
	{
		return new SymWeblogPopupTablePanel.SecondaryLimit(
			popularTab.getReportPanel().getLimitPanel().getDateLimit());
	}

	/**
	 * Community and collection rows drill down across all types for that row's record ID. They
	 * count distinct log IDs, group by HIDDEN (the record ID for 'R' rows, sData otherwise) and
	 * have no row limit. Other types pass the row's first cell and the date limit to the level-two
	 * query builder.
	 */
	public String getQuery(int nRow, int nCol)
	{
		//skip the first column
		if(nCol == 0)
			return null;

		if(im_type.equals(SymWeblogType.COMMUNITY) ||
				im_type.equals(SymWeblogType.COLLECTION))
		{
			String sFields, sQuery;

			SymWeblogType type = SymWeblogType.ALL;
			String sRecID = getRecID(nRow);

			sFields =
				"SELECT " +
					"concat(type_table.sType, type_table.sData, '|', type_table.sRecid) " +
						type.getDisplay() + ", ";

			sQuery = sFields +
				"COUNT(DISTINCT log_table.id) as " + "'Count:" + (clickRendererClass == null ? (clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" )) : clickRendererClass ).getName() + "', " + 
				"IF (type_table.sType = 'R', type_table.sRecID, type_table.sData) as HIDDEN " +
					SymWeblogDatabaseMySQL.Utils.getGroupQueryBody(null, sRecID, 
					type.getTypeLimit() + popularTab.getDateLimit(), "GROUP BY HIDDEN", "ORDER BY `Count:" + (clickRendererClass == null ? (clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" )) : clickRendererClass ).getName() + "` DESC");

			System.out.println("sQuery = " + sQuery);

			return sQuery;
		}
		getRecID(nRow);
		String sQuery = SymWeblogPopupTablePanel.Utils.getQueryLevelTwo(
				getValueAt(nRow, 0).toString(),
				new SymWeblogPopupTablePanel.SecondaryLimit(
					popularTab.getReportPanel().getLimitPanel().getDateLimit()));

System.out.println("sQuery = " + sQuery);

		return sQuery;
	}
}

/**
 * Registered under Tools by setupActions. If the limit dialog returns true, the panel is told the
 * date changed and the tab reruns update; otherwise nothing changes.
 */
public static class DateLimitAction extends iiiaction
{
final	private SymWeblogPopularTab popularTab;

	public DateLimitAction(SymWeblogPopularTab _popularTab)
	{
		super("Limit","Li&mit","Limit","Limit",
			iiiimageloader.getInstance().getDefaultImage(
				"tblimit.gif"));
popularTab = _popularTab;
	}

	public void actionPerformed(ActionEvent e)
	{
		if(popularTab.getReportPanel().showLimit(false, false)) {
			popularTab.getReportPanel().dateChanged();
			popularTab.update();
		}
	}

}


}
