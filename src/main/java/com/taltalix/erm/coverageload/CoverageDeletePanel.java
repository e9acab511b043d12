/*
 * Shows, in a tab, the resources left partially updated by the last coverage load for one load
 * source, and lets the user check entries and delete them. enter reads the load update time and,
 * when results exist and no load is running, build fetches the resources, turns each into a table
 * row and hands them to a CoverageDeleteTable. exit and reload tear this down through destroy.
 * Button clicks go through actionPerformed to select, delete or expand/collapse, and the delete
 * and expand jobs run as ProgressDialog tasks. Print and Save Report actions are created once and
 * enabled by enter, then placed on the toolbar and File menu by setupActions, which does nothing
 * until enter has run.
 */
package com.taltalix.erm.coverageload;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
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
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Responsibilities
 * ================
 * 1. Keeps track of the collapsed/expanded state of the resource entries
 * 2. Creates the table model
 * 3. Populates the table model
 * 4. Provides a Select All/Deselect All functionality for the resources/entries
 * 5. Provides a delete selected capability
 */
public class CoverageDeletePanel
	extends tabpanel
	implements ActionListener
{

	public static final String VERSION = "$Id: CoverageDeletePanel.java 254674 2016-03-15 15:36:23Z devuser $ $Rev$ $Date$";
	/**
	 * Shared lookup that turns the English keys used throughout the panel into display text.
	 */
	private static milstring m_Milstring = milstring.getInstance();

	private static final String SELECT_ALL     = m_Milstring.getString("Select All");
	private static final String EXPAND_ALL     = m_Milstring.getString("Expand All");
	/**
	 * Unlike the other labels this one is not passed through the string lookup, while the
	 * expand/collapse logic compares the button text only against EXPAND_ALL.
	 */
	private static final String COLLAPSE_ALL   = "Collapse All";
	private static final String DELETE_SELECTED_ENTRIES = m_Milstring.getString("Delete Selected");
	/**
	 * Relative file name offered by the save dialog, resolved against the last browsed directory
	 * when there is one.
	 */
	private static final String DEFAULT_REPORT_PATH     = "report.txt";
	/**
	 * Each exported cell is followed by this tab plus a space, so cells read "a\t b".
	 */
	private static final String EXPORT_RESULTS_DELIMITER = "\t";


	private CoverageDeleteTable m_Table;
	private JButton m_bSelectAll;
	private JButton m_bDeleteSelected;
	private JButton m_bExpandAll;
	/**
	 * Records the state last applied by the Select All button: true after it checked every box,
	 * false after it cleared them.
	 */
	private boolean m_bAllSelected = false;
	/**
	 * Resources for the current source and update time. getProvider binary-searches this list, so
	 * it must stay sorted case-insensitively by toString, the order PROVIDER_COMPARATOR uses.
	 */
	private List m_vResources;

	private JPanel m_TopPanel;

	private JScrollPane m_BottomPanel;

	private CoverageLoadResults m_LoadResults;
	private CoverageLoadSource m_LoadSource;
	/**
	 * Load update time read in enter; a negative value means there are no results, and build is
	 * then never called.
	 */
	private long m_lUpdateTime;

	private NamedAction m_PrintAction = null;
	private NamedAction m_ExportResultsAction = null;
	/**
	 * Toolbar order saved by setupActions so removeActions can put it back.
	 */
	private List m_OriginalToolbarOrder;
	/**
	 * Null until the first approved save; afterwards the save dialog opens in this directory.
	 */
	private String m_DirectoryLastBrowsed; // FILE chooser

	/**
	 * Set by enter and cleared by destroy; setupActions and removeActions do nothing while it is
	 * false.
	 */
	private boolean m_bInitialized = false;

	public CoverageDeletePanel(CoverageLoadResults loadResults, CoverageLoadSource loadSource)
	{
		m_LoadResults = loadResults;
		m_LoadSource = loadSource;
		// BorderLayout lets build put the buttons in NORTH and the scrolling table in CENTER, and
		// lets enter put a message label in NORTH instead.
		setLayout(new BorderLayout());
	}

	public void setLoadSource(CoverageLoadSource loadSource)
	{
		m_LoadSource = loadSource;
	}

	private void setResultsTray(int nIgnore)
	{
		// The tray shows the size of m_vResources, or 0 when no resources are loaded; the argument
		// is not read.
		int nResourceCount = 0;
		if (m_vResources != null)
			nResourceCount = m_vResources.size();
		setResourceCount(nResourceCount);
	}

	private int getRowCount()
	{
		if (m_Table == null)
			return 0;
		return m_Table.getRowCount();
	}

	public Provider getProvider(String sProvider)
	{
		if (m_vResources == null)
			return null;
		// The comparator compares each Provider's toString with the given name ignoring case, so
		// "acme" finds a provider shown as "ACME". The result is null when the list is absent or
		// the name is not present.
		int nIndex = Collections.binarySearch(m_vResources, sProvider, PROVIDER_COMPARATOR);
		if (nIndex >= 0)
		{
			return (Provider)m_vResources.get(nIndex);
		}
		return null;
	}

	private Vector getSelectedProviders()
	{
		if (m_vResources == null)
			return null;
		// Builds one four-cell row for every resource, not only checked ones. For example, the
		// second provider with 3 partially updated entries gives ["2", false, its name, "  3
		// entries not updated"], with the suffix localized.
		Vector vProviders = new Vector(m_vResources.size());
		ListIterator iter = m_vResources.listIterator();
		int i = 1;
		while (iter.hasNext())
		{
			Provider provider = (Provider)iter.next();
			String sProvider = provider.toString();
			Vector v = new Vector(4);
			v.add(0, "" + i++);
			// Every row starts unchecked; the table owns the checkbox state after that.
			v.add(new Boolean(false));
			v.add(sProvider);
			int nPartiallyUpdatedCount = provider.getPartiallyUpdatedEntryCount();
			String s = m_Milstring.getString("entries not updated");
			v.add("  " + nPartiallyUpdatedCount + " " + s);
			vProviders.add(v);
		}
		return vProviders;
	}

	private boolean appendEntriesToCoverageDeleteFile(List vData, StringBuffer sMessage)
	{
		milproto m = milproto.getPermanentConnection();
		milproto.Request req = new milproto.Request("milser_coverage_delete");
		// Sends one batch of entries for the current load source to the server's coverage-delete
		// request and waits for the reply.
		req.put("source", m_LoadSource.getSQLValue());
		req.put("data", vData);
		java.util.Hashtable ht = (java.util.Hashtable)m.sendPost(req);
		// The reply's "target" text is always appended, so the caller can log it on success and on
		// failure alike.
		sMessage.append((String)ht.get("target"));
		String sStatus = (String)ht.get("status");
		// Only a status of exactly "ok" counts as success; any other value makes the caller treat
		// the batch as failed.
		if (sStatus.equals("ok"))
		{
			return true;
		}
		return false;
	}

	private JPanel buildTopPanel()
	{
		m_bSelectAll = new JButton(SELECT_ALL);
		m_bDeleteSelected = new JButton(DELETE_SELECTED_ENTRIES);
		m_bExpandAll = new JButton(EXPAND_ALL);

		// The table enables this button through enableDeleteButton or enableDeleteSelectedButton
		// once a box is checked.
		m_bDeleteSelected.setEnabled(false); // This is turned on, when user clicks a checkbox
		m_bSelectAll.addActionListener(this);
		m_bDeleteSelected.addActionListener(this);
		m_bExpandAll.addActionListener(this);

		JPanel topPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		topPanel.setLayout(gbl);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// Container.add returns the component it was given, so the button itself, not the
		// throwaway JPanel, is what lands in the grid cell.
		topPanel.add(new JPanel().add(m_bSelectAll), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		JPanel spacer1 = new JPanel();
		// Wide spacer cells between the three buttons push them apart within the single grid row.
		spacer1.setMinimumSize(new Dimension(8000, 80));
		spacer1.setMaximumSize(new Dimension(8000, 80));
		topPanel.add(spacer1, gbc);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		topPanel.add(new JPanel().add(m_bDeleteSelected), gbc);
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		JPanel spacer2 = new JPanel();
		spacer2.setMinimumSize(new Dimension(8000, 80));
		spacer2.setMaximumSize(new Dimension(8000, 80));
		topPanel.add(spacer2, gbc);
		gbc.gridx = 4;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		topPanel.add(new JPanel().add(m_bExpandAll), gbc);
		return topPanel;
	}

	private void build()
	{
		// Order matters: the buttons must exist before the table is created, because the table is
		// given this panel and can enable the delete button.
		m_TopPanel = buildTopPanel();
		add(m_TopPanel, BorderLayout.NORTH);

		m_BottomPanel = new JScrollPane();

		// Uses m_lUpdateTime, which enter sets just before calling build.
		m_vResources = m_LoadResults.getPartiallyUpdatedResources(m_LoadSource, m_lUpdateTime);
		Vector vProviders = getSelectedProviders();
		CoverageDeleteTableModel model = new CoverageDeleteTableModel();
		model.setData(vProviders);
		// The table receives the same results, source and update time so it can fetch the entries
		// under each resource itself.
		m_Table = new CoverageDeleteTable(this, model, m_LoadResults, m_LoadSource, m_lUpdateTime);
		m_Table.setColumnParams();
		// Notify table model of data change
		model.fireTableDataChanged();
		// Resources start collapsed, so the button offers to expand.
		m_bExpandAll.setText(EXPAND_ALL);
		add(m_BottomPanel, BorderLayout.CENTER);
		m_BottomPanel.setViewportView(m_Table);
		// Sets the status tray to the number of resources loaded.
		setResultsTray(m_vResources.size());
	}

	private void rebuild()
	{
		// Rebuilds the rows from the current resource list and swaps a new model into the existing
		// table rather than creating a new table.
		Vector vProviders = getSelectedProviders();
		CoverageDeleteTableModel model = new CoverageDeleteTableModel();
		model.setData(vProviders);
		m_Table.clear();
		m_Table.setModel(model);
		m_Table.setColumnParams();
		// Reset the state of this button
		m_bDeleteSelected.setEnabled(false);
		// Reset the name of the expand all button expansion
		m_bExpandAll.setText(EXPAND_ALL);
		// Notify table model of data change
		model.fireTableDataChanged();
	}

	private void destroy()
	{
		// Removes every child, including the scroll pane and any message label that enter added,
		// so the next enter starts from an empty panel.
		removeAll();
		if (m_bSelectAll != null)
			m_bSelectAll.removeActionListener(this);
		if (m_bDeleteSelected != null)
			m_bDeleteSelected.removeActionListener(this);
		if (m_bExpandAll != null)
			m_bExpandAll.removeActionListener(this);
		if (m_Table != null)
		{
			CoverageDeleteTableModel model = (CoverageDeleteTableModel)m_Table.getModel();
			// Empties the model before dropping the table so the old rows are released.
			model.setData(null);
			m_Table = null;
		}
		statusbar s = statusbar.getStatusBar(this);
		s.setResultsTray(null);
		// After this, setupActions and removeActions are ignored until enter runs again.
		m_bInitialized = false;
	}

	private void setEntryCount(int nEntryCount)
	{
		statusbar s = statusbar.getStatusBar(this);
		// Chooses singular only for exactly one: 1 gives "  1 Entry" and 5 gives "  5 Entries",
		// before localization.
		String sEntries = ((nEntryCount == 1) ? "Entry" : "Entries");
		s.setResultsTray("  " + nEntryCount + " " + m_Milstring.getString(sEntries));
	}

	private void setResourceCount(int nResourceCount)
	{
		statusbar s = statusbar.getStatusBar(this);
		String sResources = ((nResourceCount == 1) ? "Resource" : "Resources");
		s.setResultsTray("  " + nResourceCount + " " + m_Milstring.getString(sResources));
	}

	private void selectAllCheckboxes()
	{
		// A click selects every checkbox unless all are already checked, and then clears them all.
		// Delete is enabled only while at least one box is checked.
		m_bAllSelected = !m_Table.allCheckBoxesSelected(); // Note flip logic
		m_Table.setAllCheckBoxes(m_bAllSelected);
		m_bDeleteSelected.setEnabled(m_Table.checkBoxesSelected());
	}

	private boolean promptUserContinue()
	{
		String title = milstring.getInstance().getString("Coverage warning");
		String message1 = milstring.getInstance().getString("Are you sure you want to delete selected entries?");
		// Deletion goes ahead only when this returns true.
		return milmsgbox.doOkCancel(this, title, message1);
	}

	private void deleteSelectedEntries()
	{
		if (!promptUserContinue())
			return;

		//Show a progress dialog while deleting the selected entries
		ProgressDialog.Task task = new ProgressDialog.Task()
			{
			@Override
				public int getMaximumValue()
				{
					return 10;
				}

			@Override
				public Component getComponent()
				{
					return computil.getJLabel("Deleting selected entries...");
				}

			@Override
				public void doTask()
				{
					// Both settings default to false when absent, and the server is contacted only
					// when both are true.
					boolean bHasERM = EOFactory.getEOBoolean("has_erm",false);
					boolean bMatchOnResourceID = EOFactory.getEOBoolean("match_on_resourceid",false);
					boolean bFailed = false;
					// Only send the deletions to the server when ERM is present and matching on resource ID
					if (bHasERM && bMatchOnResourceID)
					{
						List vLines;
						// The table hands out the checked entries in batches until it returns
						// null; each batch is posted separately, and later batches are still sent
						// after one fails.
						while ((vLines = m_Table.getNextSelectedEntries()) != null)
						{
							StringBuffer sMessage = new StringBuffer();
							if (appendEntriesToCoverageDeleteFile(vLines, sMessage))
							{
								System.out.println(sMessage);
							}
							else
							{
								System.err.println(sMessage);
								bFailed = true;
							}
						}
					}
					// If any batch failed, the rows stay in the table so the user can see what is
					// still present.
					if (bFailed)
					{
						JOptionPane.showMessageDialog(CoverageDeletePanel.this,
							m_Milstring.getString("Unable to delete selected entries."),
							m_Milstring.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						return;
					}
					// When the two settings are not both on, no batch is sent and the checked rows
					// are only removed from the table here.
					m_Table.deleteSelectedEntries();
					// Notify table model of data change
					((CoverageDeleteTableModel)m_Table.getModel()).fireTableDataChanged();
					m_bDeleteSelected.setEnabled(false);
					// Once every resource is gone there is nothing left to select or expand, so
					// those buttons are switched off too.
					if (m_Table.allResourcesDeleted())
					{
						m_bSelectAll.setEnabled(false);
						m_bExpandAll.setEnabled(false);
					}
				}
			};
		// The task is handed to a modal progress dialog shown over this panel's frame.
		ProgressDialog dialog = new ProgressDialog(getTopLevelFrame(), "Processing", true);
		dialog.setTask(task);
		dialog.setIndeterminate(true);
		dialog.pack();
		dialog.getValue();
	}

	private void expandAllResources()
	{
		//Show a progress dialog while expanding or collapsing the resources
		ProgressDialog.Task task = new ProgressDialog.Task()
			{
			@Override
				public int getMaximumValue()
				{
					return 10;
				}

			@Override
				public Component getComponent()
				{
					// The button label holds the expand/collapse state, so this must be read
					// before doTask flips it; otherwise the message would describe the wrong
					// action.
					if (m_bExpandAll.getText().equals(CoverageDeletePanel.EXPAND_ALL))
					{
						return computil.getJLabel("Expanding ...");
					}
					return computil.getJLabel("Collapsing ...");
				}

			@Override
				public void doTask()
				{
					// "Expand All" on the button means the rows are collapsed: they are expanded
					// and the label flips to "Collapse All", and the other way round.
					if (m_bExpandAll.getText().equals(CoverageDeletePanel.EXPAND_ALL))
					{
						m_Table.expandAllResources();
						m_bExpandAll.setText(COLLAPSE_ALL);
					}
					else
					{
						m_Table.collapseAllResources();
						m_bExpandAll.setText(EXPAND_ALL);
					}
				}
			};
		ProgressDialog dialog = new ProgressDialog(getTopLevelFrame(), "Processing", true);
		dialog.setTask(task);
		dialog.setIndeterminate(true);
		dialog.pack();
		dialog.getValue();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Identifies the button by reference, so only the three buttons built in buildTopPanel are
		// handled and any other source is ignored.
		if (source == m_bSelectAll)
		{
			selectAllCheckboxes();
		}
		else if (source == m_bDeleteSelected)
		{
			deleteSelectedEntries();
		}
		else if (source == m_bExpandAll)
		{
			expandAllResources();
		}
	}

	/**
	 * Called by the table as checkboxes change.
	 */
	public void enableDeleteButton(boolean bEnabled)
	{
		m_bDeleteSelected.setEnabled(bEnabled);
	}

	/**
	 * true sets the label to "Expand All", so the next click expands; false sets "Collapse All".
	 */
	public void toggleExpandButton(boolean bExpandAll)
	{
		if (bExpandAll)
		{
			m_bExpandAll.setText(EXPAND_ALL);
		}
		else
		{
			m_bExpandAll.setText(COLLAPSE_ALL);
		}
	}

	public void enableDeleteSelectedButton(boolean bEnabled)
	{
		m_bDeleteSelected.setEnabled(bEnabled);
	}

	private void loadReportData( List vData )
	{
		// The table fills the list with report lines; both print and save read the data this way,
		// so they produce the same content.
		m_Table.getReportData(vData);
	}

	// @see tabpanel
	public Frame getTopLevelFrame()
	{
		// Returns the Frame that contains this panel, or the default shared frame when there is
		// none.
		return JOptionPane.getFrameForComponent(this);
	}

	/**
	 *  Prints the table.
	 */
	private void printTable()
	{
		com.taltalix.milprinter printer = new com.taltalix.milprinter();
		milprintable mp = new milprintable()
			{
				// @see milprintable
				public void addPrintData( List prtData )
				{
					milstring mstring = milstring.getInstance();
					List vData = new ArrayList();
					loadReportData(vData);
					ListIterator iter = vData.listIterator();
					while (iter.hasNext())
					{
						prtData.add(iter.next());
					}
				}
			};
		printer.print(new PrintDoc(mp), true);
	}
	/**
	 *  Save the results to a file.
	 */
	private void exportResults()
	{
		String sOsName = System.getProperty("os.name").toLowerCase();
		// Lines end with "\r\n" only when the OS name contains "windows"; every other OS name gets
		// "\n".
		String sCarriageReturn = (sOsName.indexOf("windows") > -1) ? "\r\n" : "\n";
		milstring mstring = milstring.getInstance();
		List vData = new ArrayList();
		// The report is captured before the save dialog opens, so it reflects the table as it was
		// when Save Report was chosen.
		loadReportData(vData);
		File exportFile = null;
		if (m_DirectoryLastBrowsed != null)
		{
			exportFile = new File(m_DirectoryLastBrowsed, DEFAULT_REPORT_PATH);
		}
		else
		{
			exportFile = new File(DEFAULT_REPORT_PATH);
		}
		JFileChooser chooser = new SierraJFileChooser(m_DirectoryLastBrowsed);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(mstring.getString("Save report file"));
		// In the web skin the file name is preselected as report.txt.
		if (AppContext.isWebSkin())
			chooser.setSelectedFile(new File(DEFAULT_REPORT_PATH));
		int ret = chooser.showSaveDialog(getTopLevelAncestor());
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			// Remembers the chosen directory so the next save opens there.
			m_DirectoryLastBrowsed = chooser.getCurrentDirectory().getAbsolutePath();
			exportFile = chooser.getSelectedFile();
			java.io.FileWriter writer = null;
			try
			{
				writer = new java.io.FileWriter(exportFile);
				boolean no_error = true;
				ListIterator iter = vData.listIterator();
				// iter thru array list data
				while (no_error && iter.hasNext())
				{
					String item;
					Object ob = iter.next();
					// A List becomes one line of cells; a String is written as its own line;
					// anything else stops the export.
					if (ob instanceof List)
					{
						ListIterator inner_iter = ((List)ob).listIterator();
						StringBuffer output = new StringBuffer();
						boolean not_warned = true;
						int col = 0;
						String row = null;
						while (inner_iter.hasNext())
						{
							Object inner_ob = inner_iter.next();
							// Null cells are written as empty text, so [A, null, B] becomes "A\t
							// \t B".
							if (inner_ob == null)
							{
								item = "";
							}
							else
							{
								item = inner_ob.toString();
							}
							col++;
							// The first cell of the row labels the warning; with row ["12",
							// "x\ty"] the message names "12,2", col counting from 1.
							if (row == null)
							{
								row = item;
							}
							// Warns at most once per row when a cell contains a tab, since such a
							// cell would split into extra columns when read back; the cell is
							// still written.
							if (not_warned && item.indexOf(EXPORT_RESULTS_DELIMITER) >= 0)
							{
								JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
									(mstring.getString("Element-string [#")) + row + "," + col +
									(mstring.getString("] of the Save Report output contains a TAB.")),
									(mstring.getString("Warning")),
									JOptionPane.WARNING_MESSAGE);
								not_warned = false;
							}
							output.append(item);
							if (inner_iter.hasNext())
							{
								output.append(EXPORT_RESULTS_DELIMITER + " ");
							}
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
						JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
							(mstring.getString("Report data invalid.")) + "  " + ob,
							(mstring.getString("Error")),
							JOptionPane.WARNING_MESSAGE);
						// Stops after the invalid item, but the lines already written stay in the
						// file, which is still flushed and closed.
						no_error = false;
					}
				}
				writer.flush();
				writer.close();
			}
			catch (IOException e)
			{
				// On a write error the writer is closed and the user is told the file was not saved.
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (IOException eClose)
					{
					}
				}
				// The failure goes to standard error and to a dialog, both naming the path that
				// could not be written.
				System.err.println(mstring.getString("unable to save ") + exportFile.getPath());
				JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
					mstring.getString("unable to save ") + exportFile.getPath(),
					(mstring.getString("Error")),
					JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}
	/**
	 * Gets the name of this tabpanel
	 * @return The enumerated name
	 */
	public tabpanel.Name getTabName()
	{
		// Identifies this tab to the tabpanel framework as the deleted-titles tab.
		return tabpanel.DELETED_TITLES;
	}
	/**
	 * Sets the user's authorizations for this tabpanel.
	 */
	public void setAuthorizations()
	{
	}
	/**
	 * Notifies this object that it has entered in focus.
	 * @return  True (it always returns true)
	 */
	public boolean enter()
	{
		computil.applyComponentOrientation(this);
		// Re-read on every entry, so reload picks up a newer coverage load.
		m_lUpdateTime = m_LoadResults.getLoadUpdateTime(m_LoadSource, CoverageLoadType.COVERAGE);
		// Both actions are created on the first entry only and reused afterwards; later entries
		// just change whether they are enabled.
		if( m_PrintAction == null )
			m_PrintAction = new iiiaction("PrintTable",
			"&Print",
			"Print", "Print", "print.png")
		{
			public void actionPerformed( ActionEvent e )
			{
				// Sets the event source to the action itself before printing.
				e.setSource(this);
				printTable();
			}
		};
		if (m_ExportResultsAction == null)
			m_ExportResultsAction = new iiiaction("Save All",
			"Save &Report",
			"Save Rpt.", "Save Report", "save_changes.png")
		{
			public void actionPerformed( ActionEvent e )
			{
				e.setSource(this);
				exportResults();
			}
		};
		// Print and save are enabled only in the branch that builds the table; the other two
		// branches show just a message label.
		if (m_lUpdateTime < 0)
		{
			add(computil.getJLabel("No results to load"), BorderLayout.NORTH);
			m_ExportResultsAction.setEnabled(false);
			m_PrintAction.setEnabled(false);
		}
		else if (m_LoadResults.loadInProgress(m_LoadSource, CoverageLoadType.COVERAGE))
		{
			String[] resultsArray = m_LoadResults.getLoadParameterInfo(m_LoadSource, CoverageLoadType.COVERAGE);
			// Element 1 of the load parameter info is shown as the start date of the running load.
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
		// Set in all three branches, so the actions are registered even when they are disabled.
		m_bInitialized = true;
		return true;
	}
	/**
	 * Notifies this object that it has exited out of focus.
	 * @return   True (it always returns true).
	 */
	public boolean exit()
	{
		destroy();
		return true;
	}
	/**
	 * Reloads this tabpanel.  If this tabpanel contains bound entity data, then
	 * this method should reload that data from the server.
	 *
	 * @return  True (it always returns true)
	 */
	public boolean reload()
	{
		// Tears down the table and its listeners first, so enter does not stack a second set of
		// components on the panel.
		destroy();
		return enter();
	}
	/**
	 * Allows this object add its actions to the toolbar and menus.
	 * @param actionMgr Add actions to this object.
	 */
	public void setupActions( iiiactionmanager actionMgr )
	{
		if (!m_bInitialized)
			return;
		Frame frame = getTopLevelFrame();
		iiitoolbar toolbar = null;
		// The toolbar is taken from the enclosing iiiframe, or else from an enclosing iiidialog.
		if (frame != null && frame instanceof iiiframe)
		{
			toolbar = ((iiiframe)frame).getToolbar();
		}
		else
		{
			Dialog dialog;
			if ((dialog = getTopLevelDialog()) != null && dialog instanceof iiidialog)
			{
				toolbar = ((iiidialog)dialog).getToolbar();
			}
		}
		if (toolbar != null)
		{
			// Saves the current order before replacing it with Save Report followed by Print, so
			// removeActions can restore it.
			m_OriginalToolbarOrder = toolbar.getOrder();
			ArrayList toolbarOrder = new ArrayList();
			toolbarOrder.add(m_ExportResultsAction.getID());
			toolbarOrder.add(m_PrintAction.getID());
			toolbar.setOrder(toolbarOrder);
		}
		else
		{
			System.err.println("Error: unable to get iiitoolbar");
		}
		// The menu entries are added even when no toolbar was found.
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_ExportResultsAction, true);
	}
	/**
	 * Allows this object to remove its actions to the toolbar and menus.
	 * @param actionMgr Remove actions from the object.
	 *
	 */
	public void removeActions( iiiactionmanager actionMgr )
	{
		if (!m_bInitialized)
			return;
		// Skipped before enter has run, matching setupActions, so it never removes actions that
		// were not added.
		actionMgr.remove(m_PrintAction);
		actionMgr.remove(m_ExportResultsAction);
		// The restore only happens if an order was saved. The toolbar is found the same way as in
		// setupActions.
		if (m_OriginalToolbarOrder != null)
		{
			iiitoolbar toolbar = null;
			Frame frame = getTopLevelFrame();
			if (frame != null && frame instanceof iiiframe)
			{
				toolbar = ((iiiframe)frame).getToolbar();
			}
			else
			{
				Dialog dialog = getTopLevelDialog();
				if (dialog != null && dialog instanceof iiidialog)
				{
					toolbar = ((iiidialog)dialog).getToolbar();
				}
			}
			if (toolbar != null)
				toolbar.setOrder(m_OriginalToolbarOrder);
		}
		// Turns the Tools menu back on whenever this tab gives up its actions.
		actionMgr.enableMenu("&Tools", true);
	}
	/**
	 * Allows this object to set its state information in the status bar.
	 *
	 * @return  True if the status bar was updated.
	 * @param   bForce   forces update even if input focus is not in tabpanel
	 * @param   bClear   forces clear of status bar
	 */
	public boolean updateStatusBar( boolean bForce, boolean bClear )
	{
		// Always returns false: this tab leaves the status bar alone here, and the resource count
		// is placed in the tray by setResourceCount instead.
		return false;
	}

	private static final java.util.Comparator PROVIDER_COMPARATOR = new ProviderComparator();

	private static class ProviderComparator
		implements java.util.Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// Null on either side sorts as less; otherwise the two toString values are compared
			// ignoring case.
			if (o1 == null || o2 == null)
				return -1;
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
	}
}
