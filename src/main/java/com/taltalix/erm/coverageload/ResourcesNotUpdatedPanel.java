/*
 * Shows, as one tab, the coverage resources (providers) that a load did not update, and lets the
 * user print or save that list as a report. enter reads the load's update time and picks one of
 * three views: a "No results" label, an "in progress" label, or a table built from the results.
 * The table rows are made from the provider lookup, which runs inside a modal progress dialog, and
 * those same rows feed the shared report data used by both Print and Save Report. setupActions and
 * removeActions act only after enter has run, and exit and reload tear everything down through
 * destroy.
 */
package com.taltalix.erm.coverageload;

import com.taltalix.AppContext;
import com.taltalix.ElectronicHoldings;
import com.taltalix.NamedAction;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.CoverageLoadType;
import com.taltalix.erm.Provider;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiframe;
import com.taltalix.iiitoolbar;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltablemodel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ResourcesNotUpdatedPanel extends tabpanel
{
	private ResourcesNotUpdatedTable im_Table;
	private PagingPanel pagingPanel;
	private Vector<String> im_vColumns;
	/**
	 * Rows shown in the table and copied into reports; each row is a Vector of four strings: row
	 * number, provider, coverage count and update time.
	 */
	private Vector im_vResources;
	private CoverageLoadResults m_LoadResults;
	private CoverageLoadSource m_LoadSource;
	/**
	 * Set on every enter; a negative value means there are no load results to show.
	 */
	private long m_lUpdateTime;
	private List m_vProviders;
	private NamedAction m_PrintAction = null;
	private NamedAction m_ExportResultsAction = null;
	/**
	 * Toolbar order saved by setupActions so that removeActions can put it back when the tab's
	 * actions are removed.
	 */
	private List m_OriginalToolbarOrder;
	/**
	 * Null until the first approved save, then reused as the starting directory of later save
	 * dialogs from this panel.
	 */
	private String m_DirectoryLastBrowsed;
	/**
	 * True from the end of enter until destroy; the action methods check it because the two
	 * actions stay null until the first enter.
	 */
	private boolean m_bInitialized = false;
	private static milstring m_Milstring = milstring.getInstance();
	/**
	 * Localized headers; ResourcesNotUpdatedTable picks renderers by comparing column names with
	 * these constants, so the table and the panel must use the same values.
	 */
	public static final String NUMBER_COLUMN = m_Milstring.getString("#");
	public static final String RESOURCE_COLUMN = m_Milstring.getString("RESOURCE");
	public static final String ENTRIES_NOT_UPDATED_COLUMN = m_Milstring.getString("# ENTRIES");
	public static final String LAST_UPDATED_COLUMN = m_Milstring.getString("LAST UPDATED");
	private static final String COVERAGE_RESOURCES_NOT_UPDATED = m_Milstring.getString("Coverage Resources Not Updated");
	private static final String DEFAULT_REPORT_PATH = "report.txt";
	private static final String EXPORT_RESULTS_DELIMITER = "\t";

	public ResourcesNotUpdatedPanel(CoverageLoadResults loadResults, CoverageLoadSource loadSource)
	{
		m_LoadResults = loadResults;
		m_LoadSource = loadSource;
	}
	
	private Vector getResourcesNotUpdated()
	{
		// Reset first so that, if the task never assigns a list, the method returns null and build
		// shows an empty table.
		m_vProviders = null;
		ProgressDialog.Task task = new ProgressDialog.Task() {
			public int getMaximumValue() 
			{
				return 10;
			}
			public Component getComponent()
			{
				if(m_LoadSource == CoverageLoadSource.CASE)
					return computil.getJLabel("Finding resources that weren't updated...");
				else
					return computil.getJLabel("Finding resources that weren't updated...");
			}
			public void doTask()
			{
				// Runs the lookup against the update time captured by enter.
				m_vProviders = m_LoadResults.getResourcesNotUpdated(m_lUpdateTime);
			}
		};
		ProgressDialog dialog = new ProgressDialog(JOptionPane.getFrameForComponent(this), "Processing", true);
		dialog.setTask(task);
		dialog.setIndeterminate(true);
		dialog.pack();
		// The row building below reads m_vProviders right after this call, so it depends on the
		// task having run by the time the call returns.
		dialog.getValue();
		if (m_vProviders == null) return null;
		
		// Build a vector containing a vector for each table row
		Vector vResources = new Vector(m_vProviders.size());
		ListIterator iter = m_vProviders.listIterator();
		// Row numbers start at 1, so the third provider gets "3".
		int i = 1;
		while (iter.hasNext())
		{
			// Each Row is a Vector with 4 elements
			Provider provider = (Provider)iter.next();
			Vector v = new Vector(3);
			// Every cell is stored as a string; for example, a coverage count of 42 becomes "42".
			v.add(0,"" + i);
			v.add(provider.toString());
			v.add("" + provider.getTotalCoverageCount());
			v.add("" + provider.getUpdateTime());
			vResources.add(v);
			i += 1;
		}
		return vResources;
	}

	private void setResultsTray(int nResourceCount)
	{
		setResourceCount(nResourceCount);
	}

	private void setResourceCount(int nResourceCount)
	{
		statusbar s = statusbar.getStatusBar(this);
		// Only exactly one takes the singular; zero reads "0 Resources".
		String sResources = (nResourceCount == 1) ? "Resource" : "Resources";
		s.setResultsTray("  " + nResourceCount + " " + m_Milstring.getString(sResources));
	}

	private void build()
	{
		if (im_Table != null)
		{
			im_Table.clearTable();
			im_Table = null;
		}
		miltablemodel model = new miltablemodel();
		
		// - Build the Table
		im_vResources = getResourcesNotUpdated();
		// A null lookup result becomes an empty table, a count of 0 and a report with no data
		// rows.
		if (im_vResources == null)
			im_vResources = new Vector();
		
		// Build the vector of column names
		im_vColumns = new Vector(4);
		im_vColumns.add(NUMBER_COLUMN);
		im_vColumns.add(RESOURCE_COLUMN);
		im_vColumns.add(ENTRIES_NOT_UPDATED_COLUMN);
		im_vColumns.add(LAST_UPDATED_COLUMN);
		
		// Build the vector of column types
		Vector vTypes = new Vector(4);
		// Column types line up with the four column names above; only the number column is typed
		// as a count.
		vTypes.add("count");
		vTypes.add("string");
		vTypes.add("string");
		vTypes.add("string");
		
		// Set up the MIL table model
		model.setDataVector(im_vResources,im_vColumns,vTypes);
		
		// Set up the MIL table
		im_Table = new ResourcesNotUpdatedTable(model,this);
		// Must follow construction with the model, because it sizes columns 0 and 2, which exist
		// only once the model is attached.
		im_Table.setColumnParams();
		
		// Add the table to a scroll pane and add the scroll pane
		// to the panel
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(im_Table);
		add(scrollPane, BorderLayout.CENTER);
		// In the web skin, a paging panel over the same model sits below the table.
		if(AppContext.isWebSkin()){
			pagingPanel = new PagingPanel(model);
			add(pagingPanel, BorderLayout.SOUTH);	
		}
		setResultsTray(im_vResources.size());
	}
	
	/**
	 * Removes every child component, clears the status tray and marks the panel uninitialized, so
	 * the action methods do nothing until enter runs again.
	 */
	private void destroy()
	{
		removeAll();
		if (im_Table != null)
		{
			im_Table.clearTable();
			im_Table = null;
		}
		statusbar s = statusbar.getStatusBar(this);
		s.setResultsTray(null);
		m_bInitialized = false;
	}

	/**
	 * Appends, in order: the title, a dash line of the same length, the column-name Vector, its
	 * underline list, each row Vector and a single-space line. The exporter accepts only Strings
	 * and Lists, which is all this produces. A 30-character title gets 30 dashes.
	 */
	private void loadReportData(List vData)
	{
		// Set the report header
		vData.add(COVERAGE_RESOURCES_NOT_UPDATED);
		StringBuilder underline = new StringBuilder();
		for (int i=0; i<COVERAGE_RESOURCES_NOT_UPDATED.length(); i++)
			underline.append("-");
		vData.add(underline.toString());

		vData.add(im_vColumns);
		vData.add(ElectronicHoldings.buildColumnUnderlineList(im_vColumns));
		for (Object resource : im_vResources)
		{
			Vector vector = (Vector)resource;
			vData.add(vector);
		}
		vData.add(" ");		
	}

	private void printTable()
	{
		// Create the printer and perform the print job
		milprinter printer = new milprinter();
		// The report data is rebuilt each time the printer asks for it, so it reflects the current
		// rows.
		milprintable mp = new milprintable()
		{
			public void addPrintData(List prtData)
			{
				List vData = new ArrayList();
				loadReportData(vData);
				prtData.addAll(vData);
			}
		};
		printer.print(new PrintDoc(mp), true);
	}

	private void exportResults()
	{
		// Platform line separator, so each line ends the way the local system expects.
		String sCarriageReturn = String.format("%n");
		milstring mstring = milstring.getInstance();
		List vData = new ArrayList();
		loadReportData(vData);
		File exportFile = null;
		if (m_DirectoryLastBrowsed != null)
			exportFile = new File(m_DirectoryLastBrowsed, DEFAULT_REPORT_PATH);
		else
			exportFile = new File(DEFAULT_REPORT_PATH);
		JFileChooser chooser = new SierraJFileChooser(m_DirectoryLastBrowsed);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(mstring.getString("Save report file"));
		// In the web skin, the chooser starts with report.txt preselected.
		if(AppContext.isWebSkin()){
			chooser.setSelectedFile(new File(DEFAULT_REPORT_PATH));	
		}
		int ret = chooser.showSaveDialog(getTopLevelAncestor());
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			// Remembers the directory for the next save dialog.
			m_DirectoryLastBrowsed = chooser.getCurrentDirectory().getAbsolutePath();
			exportFile = chooser.getSelectedFile();
			FileWriter writer = null;
			try
			{
				writer = new FileWriter(exportFile);
				boolean no_error = true;
				// Stops at the first element that is neither a List nor a String, after an error
				// dialog; lines already written stay in the file.
				for(ListIterator iter = vData.listIterator(); no_error && iter.hasNext(); )
				{
					Object ob = iter.next();
					if (ob instanceof List)
					{
						ListIterator inner_iter = ((List) ob).listIterator();
						StringBuilder output = new StringBuilder();
						// Only the first cell in a row that contains a tab triggers the warning.
						boolean not_warned = true;
						int col = 0;
						String row = null;
						while(inner_iter.hasNext())
						{
							Object inner_ob = inner_iter.next();
							String item;
							if (inner_ob == null)
								item = "";
							else
								item = inner_ob.toString();
							col+=1;
							// The row label in the warning is the first cell of the row, such as
							// the row number "3", or "#" for the header, so "[#3,2]" means row 3,
							// column 2.
							if (row == null)
								row = item;
							if (not_warned && item.contains(EXPORT_RESULTS_DELIMITER))
							{
								JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), mstring.getString("Element-string [#") + row + "," + col + mstring.getString("] of the Save Report output contains a TAB."), mstring.getString("Warning"), JOptionPane.WARNING_MESSAGE);
								not_warned = false;
							}
							output.append(item);
							// Cells are joined by a tab and a space, with nothing after the last
							// cell; a row becomes "1\t X\t 5\t T".
							if(inner_iter.hasNext())
								output.append(EXPORT_RESULTS_DELIMITER + ' ');
						}
						writer.write(output.toString());
						writer.write(sCarriageReturn);
					}
					else if (ob instanceof String)
					{
						writer.write(ob.toString());
						writer.write(sCarriageReturn);
					}
					else
					{
						JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), mstring.getString("Report data invalid.") + "  " + ob, mstring.getString("Error"), JOptionPane.WARNING_MESSAGE);
						no_error = false;
					}
				}
				writer.flush();
				writer.close();
			}
			catch (IOException e)
			{
				// A write failure is only printed to standard error; the user sees no dialog.
				System.err.println(mstring.getString("unable to save ") + exportFile.getPath());
			}
			finally
			{
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////
	// tabpanel functions
	
	public void setLoadSource(CoverageLoadSource loadSource)
	{
		// Takes effect on the next enter or reload, because the update time is read there.
		m_LoadSource = loadSource;
	}

	public Name getTabName() 
	{
		return DELETED_RESOURCES;
	}
	
	public void setAuthorizations()
	{
	}
	
	public boolean enter()
	{
		computil.applyComponentOrientation(this);
		m_lUpdateTime = m_LoadResults.getLoadUpdateTime(m_LoadSource, CoverageLoadType.COVERAGE);
		// The actions are created once and reused across enter calls, so the action manager adds
		// and removes the same instances.
		if (m_PrintAction == null)
		{
			// Initialize print action
			m_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					e.setSource(this);
					printTable();
				}
			};
		}
		if (m_ExportResultsAction == null)
		{
			// Initialize export report action
			m_ExportResultsAction = new iiiaction("Save All", "Save &Report", "Save Rpt.", "Save Report", "save_changes.png")
			{
					public void actionPerformed(ActionEvent e)
					{
						e.setSource(this);
						exportResults();
					}
			};
		}
		setLayout(new BorderLayout());
		// The three branches cover no results, a load still running, and a finished load; only the
		// last builds the table and enables the actions.
		if (m_lUpdateTime < 0)
		{
			// If there is no update time then there are no results so display a message
			add(computil.getJLabel("No results to load"), BorderLayout.NORTH);
			m_ExportResultsAction.setEnabled(false);
			m_PrintAction.setEnabled(false);
		}
		else if (m_LoadResults.loadInProgress(m_LoadSource, CoverageLoadType.COVERAGE))
		{
			// The start date is taken from index 1, so the returned array must hold at least two
			// elements.
			String[] resultsArray = m_LoadResults.getLoadParameterInfo(m_LoadSource, CoverageLoadType.COVERAGE);
			String sLoadDate = resultsArray[1];
			String sCovLoad = m_Milstring.getString("Coverage Load started");
			String sInProgress = m_Milstring.getString("in progress");
			add(new JLabel(sCovLoad + " " + sLoadDate + " " + sInProgress), BorderLayout.NORTH);
			m_ExportResultsAction.setEnabled(false);
			m_PrintAction.setEnabled(false);
		}
		else
		{
			build();
			m_ExportResultsAction.setEnabled(true);
			m_PrintAction.setEnabled(true);
		}
		// Set in all three branches, so setupActions still installs the actions even when they are
		// disabled.
		m_bInitialized = true;
		return true;
	}
	
	public boolean exit()
	{
		destroy();
		return true;
	}
	
	public boolean reload()
	{
		// Rebuilds from scratch: enter reads the update time again and repeats the provider
		// lookup.
		destroy();
		return enter();
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		// Before the first enter, both actions are still null.
		if (!m_bInitialized)
			return;
		Frame frame = getTopLevelFrame();
		iiitoolbar toolbar = null;
		// Looks for a toolbar on the enclosing frame first, then on the enclosing dialog.
		if (frame instanceof iiiframe)
		{
			toolbar = ((iiiframe)frame).getToolbar();
		}
		else
		{
			// If we're not in a frame we could be in a dialog
			Dialog dialog = null;
			if ((dialog = getTopLevelDialog()) != null)
			{
				if (dialog instanceof iiidialog)
				{
					toolbar = ((iiidialog)dialog).getToolbar();
				}
			}
		}

		if (toolbar != null)
		{
			// The saved order is restored later; the new order lists only Save Report and then
			// Print.
			m_OriginalToolbarOrder = toolbar.getOrder();
			List<String> toolbarOrder = new ArrayList();
			toolbarOrder.add(m_ExportResultsAction.getID());
			toolbarOrder.add(m_PrintAction.getID());
			toolbar.setOrder(toolbarOrder);
		}
		else
			System.err.println("Error: unable to get iiitoolbar");
		// The menu entries are added even when no toolbar is found.
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_ExportResultsAction, true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		if (!m_bInitialized)
			return;
		actionMgr.remove(m_PrintAction);
		actionMgr.remove(m_ExportResultsAction);
		if (m_OriginalToolbarOrder != null)
		{
			iiitoolbar toolbar = null;
			Frame frame = getTopLevelFrame();
			if (frame instanceof iiiframe)
				toolbar = ((iiiframe)frame).getToolbar();
			else if (getTopLevelDialog() instanceof iiidialog)
				toolbar = ((iiidialog)getTopLevelDialog()).getToolbar();
			if (toolbar != null)
				toolbar.setOrder(m_OriginalToolbarOrder);
		}
		// Re-enables the Tools menu when the tab's actions are removed.
		actionMgr.enableMenu("&Tools",true);
	}

	public boolean updateStatusBar(boolean bForce, boolean bClear)
	{
		// Leaves the status bar alone; build and destroy manage the results tray themselves.
		return false;
	}
}
