/*
 * Builds a Swing tab that shows URL-checker results in a table and lets the user filter, edit,
 * search, launch, export and print them. Reports come from milcatprotocol in two modes: automatic,
 * which loads a stored report, and interactive, which starts a check over a range, polls its
 * status under a progress dialog and then loads the result. Each load goes through setResults,
 * which refills m_Model, resets the table and rebuilds the error-type check boxes, then fires
 * LOADED_REPORT. Table selection drives the enabled actions and the status bar, and table columns
 * 2, 5, 6 and 7 have fixed roles in clicks, editing and export.
 */
package com.taltalix.urlcheck;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.BrowserLauncher;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.FindPanel;
import com.taltalix.NumberRenderer;
import com.taltalix.ProgressDialog;
import com.taltalix.RowSelectionModel;
import com.taltalix.RowSelector;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJFileChooser;
import com.taltalix.authorizedaction;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiimenu;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.milcatprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.security.authfunc;
import com.taltalix.statusbar;
import com.taltalix.table.MultilineTableCellEditor;
import com.taltalix.table.MultilineTableCellRenderer;
import com.taltalix.table.RecordIDTableCellRenderer;
import com.taltalix.tabpanel;
import com.taltalix.text.SearchMatcher;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class URLCheckResultsPanel extends tabpanel implements ListSelectionListener, milprintable, MouseListener, popuplistener
{

	/**
	 * Event id passed to fireIIIEvent after each report load, with the result map carrying
	 * "lines", "errors" and, from the two mode loaders, "interactive".
	 */
	public static final int LOADED_REPORT = 1;

	private static final Name name = new Name("URLCheck - Results");
	/**
	 * Popup command id given to the "Launch" menu item in createURLMenu and matched in
	 * popupAction.
	 */
	private static final int LAUNCH_URL = 100;

	/**
	 * Mode has no equals override, so the two shared instances are compared by identity wherever
	 * m_Mode is checked.
	 */
	public static class Mode
	{
		public static Mode AUTOMATIC = new Mode();
		public static Mode INTERACTIVE = new Mode();
	}

	/**
	 * Static, so the export chooser starts in the last directory written by any instance; it is
	 * null until the first successful export.
	 */
	private static String sm_sLastDir;

	/**
	 * Dialog content for starting an interactive check, plus the polling state used while the
	 * check runs; the radio buttons choose the automatic range or the range typed in
	 * im_RangePanel.
	 */
	public class CreateInteractivePanel extends JPanel implements ChangeListener
	{
		private static final int URL_RUN_RANGE_PHASE = 1;
		private static final int URL_CHECK_URLS_PHASE = 2;
		private static final int URL_SORT_PHASE = 3;
		private static final int URL_REPORT_PHASE = 4;

		/**
		 * Caps the run of identical status polls before nRepeats restarts at zero, and doubles as
		 * the progress maximum in the sort phase, which reports no counts.
		 */
		private static final int MAX_REPEATS = 70;

		private JRadioButton im_UseAutomaticRange;
		private JRadioButton im_UseInteractiveRange;
		private milrangepanel im_RangePanel;
		ProgressDialog progress_dialog;

		/**
		 * Counters filled from each polled status; nTotal starts at 1000 and nPollingRate at 2
		 * seconds until the first status replaces them.
		 */
		int nRepeats = 0;
		int nCurrent = 0;
		int nPrevious = 0;
		int nTotal = 1000;
		int nPollingRate = 2;
		int nPreviousPollingRate = 0;
		int nPhase;
		/**
		 * Each flag makes the progress bar reset only on the first status seen for its phase.
		 */
		private boolean bStartedRange = false;
		private boolean bStartedChecking = false;
		private boolean bStartedSort = false;
		private boolean bStartedHTML = false;

		public CreateInteractivePanel()
		{
			im_UseAutomaticRange = computil.getJRadioButton("Use automatic URL Checker report range");
			im_UseInteractiveRange = computil.getJRadioButton("Specify another range");
			im_RangePanel = new milrangepanel(false);

			ButtonGroup bg = new ButtonGroup();
			bg.add(im_UseAutomaticRange);
			bg.add(im_UseInteractiveRange);

			im_UseAutomaticRange.addChangeListener(this);
			im_UseInteractiveRange.addChangeListener(this);

			// Selecting the automatic button fires stateChanged, which disables the range panel
			// before the panel is shown.
			im_UseAutomaticRange.setSelected(true);

			pack();
		}

		public void pack()
		{
			// Two rows: the radio buttons stacked on top, the range panel below.
			setLayout(new GridLayout(2,1));
			im_RangePanel.pack();

			JPanel panel = new JPanel(new GridLayout(2,1));
			panel.add(im_UseAutomaticRange);
			panel.add(im_UseInteractiveRange);

			add(panel);
			add(im_RangePanel);
		}

		/*
		 * The status line is expected as:
		 *
		 *     "<prefix>: <phase> <current> <total> <polling rate>"
		 *
		 */
		private String formatError(String source)
		{
		    System.out.println("URLCheckResultsPanel.parseStatus found invalid status format: " + source);

			return milstring.getInstance().getString("Error in status") + ": " + source;
		}

		/**
		 * Splits a status such as "status: 2 150 1000 3" into phase 2, current 150, total 1000 and
		 * polling rate 3 seconds, stores them in the fields and returns a label like "Checking
		 * URLs: 150 of 1000 processed." Any missing separator or non-numeric part returns an error
		 * message and leaves the unparsed fields as they were.
		 */
		String parseStatus(String sRawStatus)
		{
			int colan_index = sRawStatus.indexOf(':');

			// indexOf gives -1 when there is no colon and 0 when the status starts with one; both
			// leave no prefix and are rejected.
			if (colan_index <= 0)    // no colon or leading colon => invalid status
			{
			    return formatError(sRawStatus);
			}

			String sStatusNumbers = sRawStatus.substring(colan_index + 1).trim();

			int space1 = sStatusNumbers.indexOf(' ');

			if (space1 <= 0)    // no space or leading space => invalid status
			{
			    return formatError(sStatusNumbers);
			}

			String sPhase = sStatusNumbers.substring(0, space1);
			String sCurrent = sStatusNumbers.substring(space1 + 1);

			int space2 = sCurrent.indexOf(' ');

			if (space2 <= 0)    // no space or leading space => invalid status
			{
			    return formatError(sCurrent);
			}

			String sTotal = sCurrent.substring(space2 + 1);
			sCurrent = sCurrent.substring(0, space2);

			int space3 = sTotal.indexOf(' ');

			if (space3 <= 0)    // no space or leading space => invalid status
			{
			    return formatError(sTotal);
			}

			// Everything after the third space is the polling rate, so trailing text such as "3 x"
			// fails parseInt and takes the error path.
			String sPollingRate = sTotal.substring(space3 + 1);
			sTotal = sTotal.substring(0, space3);

			try
			{
				nPhase = Integer.parseInt(sPhase);
				nCurrent = Integer.parseInt(sCurrent);
				nTotal = Integer.parseInt(sTotal);
				nPollingRate = Integer.parseInt(sPollingRate);
			}
			catch(NumberFormatException nfe)
			{
			    System.out.println("URLCheckResultsPanel.parseStatus found invalid status format, can't parse number(s): " + sRawStatus);

				return milstring.getInstance().getString("Error in status") + ": " + sRawStatus;
			}

			// The first status of each phase resets the progress bar to that phase's total;
			// resetProgress uses progress_dialog, so parsing may only happen after showDialog has
			// created it.
			switch(nPhase)
			{
				case URL_RUN_RANGE_PHASE:
					if (! bStartedRange)
					{
						bStartedRange = true;
						resetProgress(nTotal);
					}

					return milstring.getInstance().getString("Running Range") + stats();

				case URL_CHECK_URLS_PHASE:
					if (! bStartedChecking)
					{
						bStartedChecking = true;
						resetProgress(nTotal);
					}

					return milstring.getInstance().getString("Checking URLs") + stats();

				case URL_SORT_PHASE:
					if (! bStartedSort)
					{
						bStartedSort = true;
						// Sorting reports no counts, so the bar is sized by MAX_REPEATS and
						// advanced one step per poll instead.
						resetProgress(MAX_REPEATS);
					}

					return milstring.getInstance().getString("Sorting URL errors report");

				case URL_REPORT_PHASE:
					if (! bStartedHTML)
					{
						bStartedHTML = true;
						resetProgress(nTotal);
					}

					return milstring.getInstance().getString("Creating URL errors HTML report") + stats();

				default:
				    System.out.println("URLCheckResultsPanel.parseStatus found invalid phase: " + sRawStatus);

					return milstring.getInstance().getString("Error in status") + ": " + sRawStatus;
			}
		}

		/**
		 * Returns one dot per repeat, e.g. 3 gives "..."; it is called with nRepeats, which the
		 * poll loop keeps at zero or above.
		 */
		String repetitions(int repeats)
		{
			String result = "";

			while ( repeats-- != 0 )
			{
				result += ".";
			}

			return(result);
		}

		/**
		 * Also clears the repeat count so the dots restart with the new phase.
		 */
		private void resetProgress(int nMax)
		{
			progress_dialog.setMaximum(nMax);
			nRepeats = 0;
		}

		private String stats()
		{
		    return ": " + nCurrent + " " + milstring.getInstance().getString("of") + " " + nTotal + " " +
		           milstring.getInstance().getString("processed.");
		}

		/**
		 * Asks for a range, starts the check, polls it under a modal progress dialog and then
		 * loads the interactive report. The prompt repeats while the range panel returns an empty
		 * string, and Cancel returns before anything is started.
		 */
		public void showDialog()
		{
			String sRangeStr;

			do
			{
				milmsgbox msgbox = new milmsgbox("Create new Interactive URL report", milmsgbox.PLAIN_DIALOG);

				msgbox.addOptButton("&Ok");
				msgbox.addOptButton("&Cancel");
				msgbox.addObjElement(this);

				if (! msgbox.showDialog(URLCheckResultsPanel.this).equals(milmsgbox.OK_INT))
				{
					return;
				}

				sRangeStr = im_RangePanel.getRangeStr();
			}
			while ("".equals(sRangeStr));

			System.out.println("Create new Interactive URL report: Range String = " + sRangeStr);

			// The chosen range is appended directly after "-r"; with the automatic range selected
			// the fixed text is used and the typed range is ignored.
			String sFlags = "-m -r";

			if (im_UseAutomaticRange.isSelected())
			{
				sFlags += "L$IIIDB/data/url_problem";
			}
			else
			{
				sFlags += sRangeStr;
			}

			// This call carries the flags; every later poll in doTask passes null flags and false
			// as the second argument.
			milcatprotocol.getURLReportStatus(sFlags, true, false);

			ProgressDialog.Task task = new ProgressDialog.Task()
									   {
										   String previous_output = "";
										   JLabel status_label = computil.getJLabel("Processing. Please Wait...");

										   public int getMaximumValue()
										   {
											   return( nTotal );
										   }

										   public Component getComponent()
										   {
											   return(status_label);
										   }

										   // Polls the status every nPollingRate seconds until the
										   // reply starts with "ok: " or the user stops the
										   // dialog; the stop state is passed to the poll that
										   // ends the loop. Identical consecutive labels add a dot
										   // to the label and console instead of a new line.
										   public void doTask()
										   {
											   while (true)
											   {
												   try
												   {
													   // nPollingRate is read fresh each pass, so a rate
													   // sent in a status takes effect from the next sleep.
													   Thread.sleep(nPollingRate * 1000);
												   }
												   catch(InterruptedException e)
												   {}

												   boolean bInterrupted = isInterrupted();

												   String sStatus = milcatprotocol.getURLReportStatus(null, false, bInterrupted);

												   if (sStatus.startsWith("ok: ") || bInterrupted)
												   {
													   System.out.println("\nURL Checking Complete");
													   System.out.flush();

													   break;
												   }
												   else
												   {
													   if (nPreviousPollingRate != nPollingRate)
													   {
														   System.out.println("\nPolling rate set to " + nPollingRate + " seconds.");
														   System.out.flush();

														   nPreviousPollingRate = nPollingRate;
													   }
													   String sNewStatus = parseStatus(sStatus);

													   status_label.setText(sNewStatus + repetitions(nRepeats));

													   if (previous_output.equals(sNewStatus))
													   {
														   System.out.write('.');
														   nRepeats++;

														   // After more than MAX_REPEATS identical polls the
														   // dot count restarts; in the sort phase the maximum
														   // is reset too, so the one-step-per-poll bar does
														   // not run past its end.
														   if (nRepeats > MAX_REPEATS)
														   {
															   if (URL_SORT_PHASE == nPhase)
															   {
																   progress_dialog.setMaximum(MAX_REPEATS);
															   }

															   nRepeats = 0;
														   }
													   }
													   else
													   {
														   nRepeats = 0;
														   System.out.print("\n" + status_label.getText());
														   previous_output = sNewStatus;
													   }

													   System.out.flush();

													   // Progress moves by the change in the current count,
													   // e.g. from 100 to 150 it advances 50, and nPrevious
													   // keeps 150 for the next delta.
													   if (URL_SORT_PHASE == nPhase)
													   {
													       incrementValue(1);
													   }
													   else
													   {
														    incrementValue(nCurrent - nPrevious);
														    nPrevious = nCurrent;
													   }
												   }
											   }
										   }
									   };

		   // Created just before the task can run, because parseStatus calls resetProgress on it.
		   progress_dialog = new ProgressDialog(getTopLevelFrame(), "Checking...", true, true);
		   progress_dialog.setCancelText("&Stop");
		   progress_dialog.setTask(task);

		   progress_dialog.pack();

		   progress_dialog.setSize(450, progress_dialog.getHeight() + 10);

		   // The shortened update interval is kept for the whole check and the report load, then
		   // restored.
		   AppContext.shortenUpdateInterval(2);

		   progress_dialog.getValue();

		   // Loads the finished report in interactive mode once the progress dialog has returned.
		   doInteractive();

		   AppContext.restoreUpdateInterval();
		}

		/**
		 * Shared by both radio buttons: the range panel is editable only while the custom range is
		 * chosen.
		 */
		public void stateChanged(ChangeEvent e)
		{
			im_RangePanel.setEnabled(im_UseInteractiveRange.isSelected());
		}
	}

	/**
	 * Shows one check box per error type in use; any toggle rebuilds the model's filter map and
	 * refreshes the table, status bar and page.
	 */
	public class ViewOptionsPanel extends JPanel implements ItemListener
	{
		public ViewOptionsPanel()
		{
			setLayout(new GridLayout(0, 3));
			pack();
		}

		/**
		 * removeAll first, because setResults calls pack again after each load and the set of used
		 * error types can change.
		 */
		public void pack()
		{
			removeAll();
			URLCheckError[] aErrors = URLCheckError.getUsedErrors();

			for (int i = 0; i < aErrors.length; i++)
			{
				JCheckBox ecb = aErrors[i].getCheckBox();
				ecb.addItemListener(this);
				add(ecb);
			}
		}

		public void itemStateChanged(ItemEvent e)
		{
			m_Model.createMap();
			updateTable();
			updateStatusBar();
			AppContext.updatePage();
		}
	}

	/**
	 * Find panel that searches the URL editor of the current row and, when that fails, moves row
	 * by row through all actual rows, opening each row's editor.
	 */
	private class URLCheckFindPanel extends FindPanel
	{
		protected URLCheckFindPanel()
		{
			setUseSingleDocument(true);
		}

		protected SearchMatcher getMatcher()
		{
			return(new SearchMatcher(getSearchPattern(), isIgnoreCase(), false));
		}

		/**
		 * Tries the current editor without wrapping first; on no match it steps in the search
		 * direction from the selected row. With 5 rows, row 3 selected and forward search, it
		 * tries rows 4, 0, 1, 2, wrapping at 5 only when wrapSearch is set, and stops on the first
		 * match or on returning to row 3.
		 */
		protected int[] findNext(SearchMatcher matcher, int offs, boolean wrapSearch)
		{
			int[] result = super.findNext(matcher, offs, false);

			if (result == null)
			{
				int initialRow;
				int row;
				int rowCnt;
				boolean reverseSearch;

				initialRow = row = m_Table.getSelectedRow();
				rowCnt = m_Model.getActualRowCount();
				reverseSearch = isReverseSearch();

				int incr = reverseSearch ? -1 : 1;

				for (row += incr;
				     (result == null) && (row != initialRow); row += incr)
				{
					if (row == (reverseSearch ? -1 : rowCnt))
					{
						if (! wrapSearch)
						{
							return(result);
						}

						row = (reverseSearch ? (rowCnt - 1) : 0);

						if (row == initialRow)
						{
							return(result);
						}
					}

					// getEditor(row) also selects the row and scrolls to it, so the row that
					// matched is left selected and in edit.
					JTextComponent editor = getEditor(row);

					if (editor != null)
					{
						// Caret at 0 with offset -1 makes the search start at the top of the newly
						// opened editor.
						editor.setCaretPosition(0);
						setTextComponent(editor);
						result = super.findNext(matcher, -1, false);
					}
				}
			}

			return(result);
		}
	}

	/**
	 * Renders a cell as a small centred button inside a panel that takes the row's selection
	 * colours.
	 */
	public class ButtonCellRenderer extends JPanel implements TableCellRenderer
	{
		private JButton im_button = new JButton();

		public ButtonCellRenderer()
		{
			im_button.setPreferredSize(new Dimension(13,13));
			im_button.setHorizontalAlignment(SwingConstants.CENTER);
			im_button.setVerticalAlignment(SwingConstants.CENTER);
			add(im_button);
			setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
		}

		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
																	boolean hasFocus, int row, int column)
		{
			im_button.setEnabled(table.isEnabled());

			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			// On an enabled table, a RowSelector model can still disable the button for rows it
			// reports as not selectable.
			if (table.isEnabled())
			{
				TableModel model = table.getModel();

				if (model instanceof RowSelector)
				{
					im_button.setEnabled(((RowSelector)model).isRowSelectable(row));
				}
			}

			im_button.setText(((value != null) ? value.toString() : ""));

			return(this);
		}
	}

	private BasicTable m_Table;
	private URLCheckResultsTableModel m_Model;

	private PagingPanel pagingPanel;

	private ViewOptionsPanel m_ViewOptionsPanel;
	private CreateInteractivePanel m_CreateInteractivePanel;
	private FindPanel m_FindPanel;

	private iiimenu m_ViewMenu;
	private iiipopupmenu m_MenuPopup;

	/**
	 * m_bStale stays true until setResults runs, and updateStatus uses it to load the report only
	 * once.
	 */
	private boolean m_bStale = true;
	private boolean m_bChanged = true;
	private String m_sStatus = "ok";
	private boolean m_bCanEdit = true;
	private boolean m_bCanView = true;
	private boolean m_bIsStarted = false;

	private Mode m_Mode = Mode.AUTOMATIC;

	private iiiaction m_ExportActn = new ExportAction();
	private iiiaction m_ReplaceActn = new ReplaceAction();
	private iiiaction m_FillActn = new FillAction();
	private iiiaction m_PrintActn = new PrintAction();
	private iiiaction m_CreateActn = new CreateAction();
	private iiiaction m_AutomaticActn = new AutomaticAction();
	private iiiaction m_InteractiveActn = new InteractiveAction();
	private authorizedaction m_EditActn = new EditAction();

	/**
	 * Order matters: the model exists before the table, the view options and create panels exist
	 * before pack adds them, and setTable sets columns and renderers before the table is laid out.
	 */
	public URLCheckResultsPanel()
	{
		m_Model = new URLCheckResultsTableModel();
		m_Table = new BasicTable(m_Model)
		{
			// Sorting keeps the same rows, so only the view is scrolled to the top, row heights
			// are reset and the page updated; any other model change reloads the page.
			public void tableChanged(TableModelEvent e)
			{
				super.tableChanged(e);

				if (BasicTableModel.isSortEvent(e))
				{
					scrollRectToVisible(new Rectangle(0, 0, 1, 1));
					setRowHeight(1);
					AppContext.updatePage();
				}
				else
				{
					AppContext.reloadPage();
				}
			}

			public boolean syncCheckBoxSelection() { return(false); }
		};

		// In the web skin the model pages its rows and the paging panel is placed under the table
		// by pack.
		if (AppContext.isWebSkin())
		{
			pagingPanel = new PagingPanel(m_Model);
			m_Model.enablePaging();
		}

		m_ViewOptionsPanel = new ViewOptionsPanel();
		m_CreateInteractivePanel = new CreateInteractivePanel();

		m_Table.addMouseListener(this);
		setTable();
		pack();
	}

	/**
	 * A null vector is passed here by setAuthorization when the user may not view results.
	 */
	public void setResults(Vector vLines)
	{
		m_Model.setResults(vLines);
		updateTable();
		m_bStale = false;
		// The error-type check boxes are rebuilt because the loaded lines decide which error types
		// are in use.
		m_ViewOptionsPanel.pack();
	}

	public URLCheckResultsTableModel.Entry[] getEntries()
	{
		return(m_Model.getSelectedEntries());
	}

	public boolean isChanged() { return(m_bChanged); }

	public void setChanged(boolean bChanged) { m_bChanged = bChanged; }

	public boolean enter() { return(true); }

	public boolean exit() { return(true); }

	public String getName() { return("Results"); }

	public Name getTabName() { return(name); }

	public void startPanel() { m_bIsStarted = true; }

	public void pack()
	{
		setLayout(new BorderLayout());
		add(new JScrollPane(m_Table));
		add(m_ViewOptionsPanel, BorderLayout.NORTH);

		if (AppContext.isWebSkin())
		{
			add(pagingPanel, BorderLayout.SOUTH);
		}
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		setMenu(actionMgr);
		actionMgr.add("&Tools", m_ExportActn, false);
		actionMgr.add("&Tools", m_CreateActn, false);
		actionMgr.add(iiiactionmanager.VIEW_MENU, m_AutomaticActn, false);
		actionMgr.add(iiiactionmanager.VIEW_MENU, m_InteractiveActn, false);
		actionMgr.add(iiiactionmanager.EDIT_MENU, m_ReplaceActn, false);
		actionMgr.add(iiiactionmanager.EDIT_MENU, m_FillActn, false);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
		actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditActn, true);
		updateActions();
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		removeMenu(actionMgr);
		actionMgr.remove(m_ExportActn);
		actionMgr.remove(m_CreateActn);
		actionMgr.remove(m_AutomaticActn);
		actionMgr.remove(m_InteractiveActn);
		actionMgr.remove(m_ReplaceActn);
		actionMgr.remove(m_FillActn);
		actionMgr.remove(m_PrintActn);
		actionMgr.remove(m_EditActn);
	}

	/**
	 * Adds the selection count to the results tray only when the base class agreed to update;
	 * counts use the actual row count, not just the current page.
	 */
	public boolean updateStatusBar(boolean bForce, boolean bClear)
	{
		if (! super.updateStatusBar(bForce, bClear))
		{
			return(false);
		}

		statusbar statusBar = statusbar.getStatusBar(this);
		int selectedRowCount = m_Table.getSelectedRowCount();

		if (selectedRowCount > 0)
		{
			statusBar.setResultsTray("Selected " + m_Table.getSelectedRowCount() +
									 " of " + m_Model.getActualRowCount() + " rows");
		}
		else
		{
			statusBar.setResultsTray("No one row is selected");
		}

		return(true);
	}

	/**
	 * Edit works on one record, so it is enabled only when exactly one row is selected.
	 */
	public void updateActions()
	{
		m_EditActn.setEnabled(m_Table.getSelectedRowCount() == 1);
	}

	/**
	 * Holding edit permission also grants viewing. Losing view clears the table; an empty table on
	 * a started panel is reloaded in the current mode.
	 */
	public void setAuthorization()
	{
		user currentUser = user.getCurrentUser();

		m_bCanEdit = currentUser.hasAuthorization(302);
		m_bCanView = currentUser.hasAuthorization(301) || m_bCanEdit;

		m_Model.setEditable(m_bCanEdit);

		if (! m_bCanView)
		{
			setResults(null);
		}
		else if ((m_Model.getActualRowCount() == 0) && (m_bIsStarted))
		{
			if (m_Mode.equals(Mode.AUTOMATIC))
			{
				doAutomatic();
			}
			else
			{
				doInteractive();
			}
		}

		// Create can only stay enabled or become disabled here, never be turned on.
		m_CreateActn.setEnabled(m_CreateActn.isEnabled() && m_bCanEdit);
	}

	public void setEnabled(boolean bEnabled)
	{
		super.setEnabled(bEnabled);
		// The action for the mode already shown is disabled, so each mode action only switches
		// modes.
		m_AutomaticActn.setEnabled(bEnabled && (! m_Mode.equals(Mode.AUTOMATIC)));
		m_InteractiveActn.setEnabled(bEnabled && (! m_Mode.equals(Mode.INTERACTIVE)));
		m_CreateActn.setEnabled(bEnabled && m_bCanEdit);
		m_ExportActn.setEnabled(bEnabled);
		m_PrintActn.setEnabled(bEnabled);

		// Selection is cleared while disabled, but only when rows exist.
		if (! bEnabled && (m_Model.getActualRowCount() > 0))
		{
			m_Table.clearSelection();
		}

		m_Table.setEnabled(bEnabled);
		m_ViewOptionsPanel.setEnabled(bEnabled);
	}

	/**
	 * Blank or null URLs are ignored; a browser launch failure is only logged.
	 */
	private void doLaunch(String sURL)
	{
	    if (sURL == null || sURL.trim().equals(""))
	    {
	        return;
		}

		try
		{
			BrowserLauncher.openURL(sURL);
		}
		catch(IOException ioe)
		{
			System.out.println("failed to launch browser");
		}
	}

	/**
	 * The find panel is created once and reused; the editor opened is on the selected row, or on
	 * row 0 when nothing is selected.
	 */
	private void doReplace()
	{
		if (m_FindPanel == null)
		{
			m_FindPanel = new URLCheckFindPanel();
		}

		JTextComponent editor = getEditor();

		if (editor != null)
		{
			editor.requestFocus();
			m_FindPanel.showDialog(editor);
		}
		else
		{
			milmsgbox dlg = new milmsgbox("Find");

			dlg.addMessage(((milstring.getInstance()).getString("Selected row is not editable")));
			dlg.showDialog(this);
		}
	}


	/**
	 * Writes all actual rows, not just the visible page, as tab-separated text, skipping columns
	 * 0, 2, 5 and 7 in both the header and the data; each value, null as empty, is followed by a
	 * tab.
	 */
	private void doExport()
	{
		JFileChooser fileChooser = new SierraJFileChooser(((sm_sLastDir != null) ? sm_sLastDir : System.getProperty("user.dir")));

		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fileChooser.getSelectedFile();
			String sPath = file.getAbsolutePath();

			try
			{
				PrintWriter out = new PrintWriter(new FileOutputStream(file));
				// The directory is remembered only after the file has opened, so a failed open
				// keeps the previous start directory.
				sm_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

				int columns = m_Table.getColumnCount();

				if (0 == columns)
				{
					return;
				}

				Vector vColumns = new Vector(columns);
				Object data;

				// the skipped columns are not exported
				for (int col = 0; col < columns; col++)
				{
				    if (col != 0 && col != 7 && col != 2 && col != 5)
				    {
					    out.print(m_Table.getColumnName(col) + "\t");
				    }
				}

				out.println("");

				int rows = m_Model.getActualRowCount();

				for (int row = 0; row < rows; row++)
				{
					Vector vRow = new Vector(columns);

					for (int col = 0; col < columns; col++)
					{
					    if (col == 0 || col == 7 || col == 2 || col == 5)
	        			{
	        			    continue;
	        			}

					    data = m_Model.getActualValueAt(row, col);
						out.print((data != null) ? (data.toString() + "\t") : "\t");
					}

					out.println("");
				}

				out.close();
			}
			catch(FileNotFoundException fnf)
			{
				System.out.println("file not found");

				milmsgbox dlg = new milmsgbox("Export");

				dlg.addMessage(milstring.getInstance().getString("Cannot write file") + ": " + sPath);
				dlg.showDialog(this);
			}
		}
	}

	/**
	 * This panel is passed as the milprintable source, so the printed rows come from addPrintData.
	 */
	private boolean doPrint()
	{
		milprinter printer = milprinter.getStandardPrinter();

		printer.setParent(this);

		PrintDoc doc = new PrintDoc(this);

		doc.setCharacterMargin(1);
		return(printer.print(doc));
	}

	/**
	 * Applies fill to every selected entry, then fires one data-changed event so the table and
	 * page refresh once.
	 */
	private void doFill()
	{
		int[] rows = m_Table.getSelectedRows();

		for (int i = 0; i < rows.length; i++)
		{
			m_Model.getEntryAtActualRow(rows[i]).fill();
		}

		m_Model.fireTableDataChanged();
	}

	private void doCreate()
	{
		m_CreateInteractivePanel.showDialog();
	}

	/**
	 * Shows a "Wait" box on its own thread, loads the stored report later on the event thread,
	 * then interrupts that thread. The box must exist before messages can be added, hence the wait
	 * loop.
	 */
	private void doAutomatic()
	{
		final milmsgbox msgbox = new milmsgbox("Loading Automatic URL Report", milmsgbox.PLAIN_DIALOG);
		msgbox.addOptButton("Wait");
		msgbox.setEnableSelfClosing(true);

		Thread dialog_thread = new Thread(new Runnable()
			{
				public void run()
				{
				    msgbox.showDialog(URLCheckResultsPanel.this);
				}
			});

		dialog_thread.start();

		boolean once = true;

		// wait until the message box dialog has been created
		while (once || msgbox.getDialog() == null)
		{
			try
			{
				Thread.sleep(100);
				once = false;
			}
			catch(InterruptedException ie)
			{
			}
		}

		int nMessageNum = msgbox.addMessage(milstring.getInstance().getString("Please Wait"));
		msgbox.updateMessage(nMessageNum, milstring.getInstance().getString("Wait, Please"));

        SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					System.out.println("URL Load: doAutomatic()");
					System.out.flush();

					// The false argument asks for the automatic report; doInteractive passes true.
					Map result = milcatprotocol.getURLReport(0, -1, false);
					setResults((Vector)result.get("lines"));

					result.put("errors", String.valueOf(m_Model.getActualRowCount()));
					result.put("interactive", "false");

					m_AutomaticActn.setEnabled(false);
					m_InteractiveActn.setEnabled(true);
					m_Mode = Mode.AUTOMATIC;

					updateStatusBar();
					fireIIIEvent(LOADED_REPORT, result);

					// Interrupting the dialog thread is done after the load and the LOADED_REPORT
					// event.
					dialog_thread.interrupt();
				}
		    });

		Thread.yield();
	}

	/**
	 * Loads the interactive report on the calling thread, then switches the mode and the enabled
	 * mode actions the opposite way to doAutomatic.
	 */
	private void doInteractive()
	{
		Map result = milcatprotocol.getURLReport(0, -1, true);
		setResults((Vector)result.get("lines"));

		result.put("errors", String.valueOf(m_Model.getActualRowCount()));
		result.put("interactive", "true");

        m_AutomaticActn.setEnabled(true);
		m_InteractiveActn.setEnabled(false);
		m_Mode = Mode.INTERACTIVE;

		updateStatusBar();
		fireIIIEvent(LOADED_REPORT, result);
	}

	/**
	 * Falls back to row 0 when nothing is selected, so Replace always has a row to open.
	 */
	private JTextComponent getEditor()
	{
		int row = m_Table.getSelectedRow();

		if (row < 0)
		{
			row = 0;
		}

		return(getEditor(row));
	}

    /**
     * Opens the URL editor in column 6 of an actual row. In the web skin it first turns to that
     * row's page, then selects the row without the page offset, maps it to a table row for
     * scrolling and editing. It returns null when the cell cannot be edited or the editor is not
     * multiline.
     */
    private JTextComponent getEditor(int row)
    {
    	if (AppContext.isWebSkin())
    	{
    		pagingPanel.setPage(m_Model.getPageNumberForActualRow(row));
    	}

		((PaginatedListSelectionModel)m_Table.getSelectionModel()).setSelectionIntervalWithoutOffset(row, row);

		int tableRow = m_Model.getRelativeRow(row);
		Rectangle rect = m_Table.getCellRect(tableRow, 6, true);
		m_Table.scrollRectToVisible(rect);

		if (m_Table.editCellAt(tableRow, 6))
		{
			CellEditor editor = m_Table.getCellEditor();
			return((editor instanceof MultilineTableCellEditor) ? ((MultilineTableCellEditor)editor).getTextComponent() : null);
		}
		else
		{
			return(null);
		}
	}

	/**
	 * The menu is given to the URL cell editor as its popup, and its Launch item reaches
	 * popupAction through this listener.
	 */
	private iiimenu createURLMenu()
	{
		iiimenu menu = new iiimenu("URL");
		menu.addPopupListener(this);
		menu.setMnemonic('u');

		iiimenuitem menuItem = new iiimenuitem("Launch", LAUNCH_URL);
		menuItem.setMnemonic('l');
		menu.addMenuItem(menuItem);
		return(menu);
	}

	/**
	 * A null argument fetches the current status. The report is loaded only if none is loaded yet
	 * and the status is exactly "ok", and the panel is enabled only for "ok".
	 */
	private void updateStatus(String sStatus)
	{
		if (sStatus != null)
		{
			m_sStatus = sStatus;
		}
		else
		{
			m_sStatus = milcatprotocol.getURLReportStatus();
		}

		boolean bOk = m_sStatus.equals("ok");

		if (m_bStale && bOk)
		{
			Map result = milcatprotocol.getURLReport(0, -1, false);
			setResults((Vector)result.get("lines"));

			result.put("errors", String.valueOf(m_Model.getActualRowCount()));
			fireIIIEvent(LOADED_REPORT, result);
		}

		setEnabled(bOk);
		updateStatusBar(true);
	}

	private void removeMenu(iiiactionmanager actionMgr)
	{
		actionMgr.createRadioMenuAndRemove(iiiactionmanager.VIEW_MENU, m_ViewMenu);
	}

	/**
	 * The Error Types menu is created once; each call adds every error type's menu item to it
	 * before it is registered with the view menu.
	 */
	private void setMenu(iiiactionmanager actionMgr)
	{
		if (m_ViewMenu == null)
		{
			m_ViewMenu = new iiimenu(milstring.getInstance().getString("Error Types"));
		}

		URLCheckError[] aErrors = URLCheckError.getErrors();

		for (int i = 0; i < aErrors.length; i++)
		{
			JCheckBoxMenuItem menuItem = aErrors[i].getMenuItem();
			m_ViewMenu.add(menuItem);
		}

		actionMgr.createRadioMenuAndAdd(iiiactionmanager.VIEW_MENU, m_ViewMenu);
	}

	/**
	 * Scrolls to the top and resets the row height, as the table's own sort handling does.
	 */
	private void updateTable()
	{
		m_Table.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		m_Table.setRowHeight(1);
	}

	/**
	 * Sets column widths from each header's text width; columns 2 and 5 are capped at exactly that
	 * width, while columns 7, 0, 1 and 4 get a floor on the maximum of 20, 40, 120 and 60.
	 */
	private void setTable()
	{
		m_Table.getTableHeader().setReorderingAllowed(false);

		TableColumn t = m_Table.getColumnModel().getColumn(7);
		int width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(7), 15);
		t.setMaxWidth(Math.max(20, width));
		t.setPreferredWidth(width);

		t = m_Table.getColumnModel().getColumn(0);
		width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(0), 35);
		t.setMaxWidth(Math.max(40, width));
		t.setPreferredWidth(width);

		t = m_Table.getColumnModel().getColumn(2);
		width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(2), 20);
		t.setMaxWidth(width);
		t.setPreferredWidth(width);

		t = m_Table.getColumnModel().getColumn(5);
		width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(5), 20);
		t.setMaxWidth(width);
		t.setPreferredWidth(width);

		t = m_Table.getColumnModel().getColumn(1);
		width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(1), 75);
		t.setMaxWidth(Math.max(120, width));
		t.setPreferredWidth(width);

		t = m_Table.getColumnModel().getColumn(4);
		width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(4), 45);
		t.setMaxWidth(Math.max(60, width));
		t.setPreferredWidth(width);

		m_Table.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer(false));
		m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
		m_Table.setDefaultRenderer(RecordID.class, new RecordIDTableCellRenderer());
		m_Table.setDefaultRenderer(URLCheckError.class, new URLCheckError.ErrorCellRenderer());
		m_Table.setDefaultRenderer(Action.class, new ButtonCellRenderer());

		MultilineTableCellRenderer cellRenderer = new MultilineTableCellRenderer();
		// URL cells render and edit as multiline text; the editor carries the URL popup menu.
		m_Table.setDefaultRenderer(URL.class, cellRenderer);

		MultilineTableCellEditor cellEditor = new MultilineTableCellEditor();
		cellEditor.setPopupMenu(createURLMenu().createiiipopupmenu());
		m_Table.setDefaultEditor(URL.class, cellEditor);

		BasicTableUI tableUI = new BasicTableUI();
		BasicTableUI.setSelectRowOnRightClick(true);

		m_Table.setUI(tableUI);
		m_Table.setRowHeightResizable(false);
		// getEditor casts the selection model to PaginatedListSelectionModel without a check, so
		// it relies on this model being one.
		m_Table.setSelectionModel(new RowSelectionModel(m_Model));

        if (AppContext.isWebSkin())
    	{
    	    ((PaginatedListSelectionModel)m_Table.getSelectionModel()).setModel(m_Model);
    	}

		// The listener is added after the selection model is replaced, so it is attached to the
		// model the table actually uses.
		m_Table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Any selection change marks the panel as changed and refreshes the Edit action and the status
	 * bar.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		m_bChanged = true;
		updateActions();
		updateStatusBar();
	}

	/**
	 * Adds one header row of column names, then one row per actual row. Boolean columns print "X"
	 * for a selectable row and are empty otherwise; other values print as text, with null as
	 * empty.
	 */
	public void addPrintData(List prtData)
	{
		int columns = m_Table.getColumnCount();

		if (0 == columns)
		{
			return;
		}

		Vector columnNames = new Vector(columns);

		for (int i = 0; i < columns; i++)
		{
			columnNames.addElement(m_Table.getColumnName(i));
		}

		prtData.add(columnNames);

		Object data;
		int rows = m_Model.getActualRowCount();

		for (int row = 0; row < rows; row++)
		{
			Vector rowData = new Vector(columns);

			for (int col = 0; col < columns; col++)
			{
			    if (m_Model.getColumnClass(col) == Boolean.class)
			    {
								    rowData.addElement(m_Model.isActualRowSelectable(row) ? "X" : "");
								}
								else
				{
					data = m_Model.getActualValueAt(row, col);
					rowData.addElement((data != null) ? data.toString() : "");
				}
			}

			prtData.add(rowData);
		}
	}

	/**
	 * Clicks are mapped from the view row to the actual row: column 2 launches the old URL, column
	 * 5 the new URL, and a shift-click on column 7 with several rows selected sets the check of
	 * every selected row.
	 */
	public void mouseClicked(MouseEvent e)
	{
		Point p = e.getPoint();
		int nColumn = m_Table.columnAtPoint(p);
		URLCheckResultsTableModel.Entry entry;

		int tableRow = m_Table.rowAtPoint(p);
		int nRow = m_Model.getActualRow(tableRow);

		switch (nColumn)
		{
			case 2:
			{
				entry = m_Model.getEntryAtActualRow(nRow);

				doLaunch(entry.getURL());

				break;
			}

			case 5:
			{
				entry = m_Model.getEntryAtActualRow(nRow);

				doLaunch(entry.getNewURL());

				break;
			}

			case 7:
			{
				int index;
				boolean isAllCheck;
				int[] selectedRows = m_Table.getSelectedRows();

				// With 4 rows selected and the two middle rows checked, every selected row is
				// unchecked; if either middle row is unchecked, all are checked. With exactly 2
				// rows, they are all checked when the clicked row's entry is checked and all
				// unchecked otherwise.
				if (selectedRows.length > 1 && e.isShiftDown())
				{
					isAllCheck = true;

					if (selectedRows.length == 2)
					{
						if (m_Model.getEntryAtActualRow(nRow).isSelected())
						{
							isAllCheck = false;
						}
					}
					else
					{
						for (index = 1; index < selectedRows.length - 1; index++)
						{
							if (!m_Model.getEntryAtActualRow(selectedRows[index]).isSelected())
							{
								isAllCheck = false;

								break;
							}
						}
					}

					m_Table.clearSelection();

					for (index = 0; index < selectedRows.length; index++)
					{
						if (isAllCheck)
						{
							m_Model.getEntryAtActualRow(selectedRows[index]).setSelected(false);
						}
						else
						{
							m_Model.getEntryAtActualRow(selectedRows[index]).setSelected(true);
						}
					}

					setChanged(true);
				}

				break;
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	/**
	 * Launches the old URL when no cell is being edited. While editing, the edit must stop
	 * successfully first, and then the new URL of the selected row is launched; blank URLs are
	 * ignored.
	 */
	public void popupAction(popupevent e)
	{
		switch (e.getID())
		{
			case LAUNCH_URL:
			{
				URLCheckResultsTableModel.Entry entry = m_Model.getEntryAtActualRow(m_Table.getSelectedRow());

				try
				{
					if (! m_Table.isEditing())
					{
						String sURL = entry.getURL();

						if (sURL == null || sURL.trim().equals(""))
						{
							return;
					    }

						BrowserLauncher.openURL(entry.getURL());
					}
					else if (m_Table.getCellEditor().stopCellEditing())
					{
						String sURL = entry.getNewURL();

						if (sURL == null || sURL.trim().equals(""))
						{
							return;
					    }

						BrowserLauncher.openURL(entry.getNewURL());
					}
				}
				catch(IOException ioe)
				{
					System.out.println("failed to launch browser");
				}

				break;
			}
		}
	}

	private class ExportAction extends iiiaction
	{
		public ExportAction()
		{
			super("Export", "&Export", "Export", "Export");
		}

		public void actionPerformed(ActionEvent e)
		{
			doExport();
		}
	}

	private class ReplaceAction extends iiiaction
	{
		public ReplaceAction()
		{
			super("Replace", "&Replace", "Replace", "Replace");
		}

		public void actionPerformed(ActionEvent e)
		{
			doReplace();
		}
	}

	private class PrintAction extends iiiaction
	{
		public PrintAction()
		{
			super("PrintTable", "&Print", "Print", "Print", "print.png");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
		}

		public void actionPerformed(ActionEvent e)
		{
			doPrint();
		}
	}

	private class FillAction extends iiiaction
	{
		public FillAction()
		{
			super("Fill", "Old URL -> New URL", "Old URL -> New URL", "Old URL -> New URL");
		}

		public void actionPerformed(ActionEvent e)
		{
			doFill();
		}
	}

	private class CreateAction extends iiiaction
	{
		public CreateAction()
		{
			super("Create Interactive URL Checker Report", "Create Interactive URL Checker Report", "Create", "Create Interactive URL Checker Report", (IconProxy)null);
		}

		public void actionPerformed(ActionEvent e)
		{
			doCreate();
		}
	}

	private class AutomaticAction extends iiiaction
	{
		public AutomaticAction()
		{
			super("Automatic URL Checker Report", "Automatic URL Checker Report", "Automatic", "Automatic URL Checker Report", (IconProxy)null);
		}

		public void actionPerformed(ActionEvent e)
		{
			doAutomatic();
		}
	}

	private class InteractiveAction extends iiiaction
	{
		public InteractiveAction()
		{
			super("Interactive URL Checker Report", "Interactive URL Checker Report", "Interactive", "Interactive URL Checker Report", (IconProxy)null);
		}

		public void actionPerformed(ActionEvent e)
		{
			doInteractive();
		}
	}

	/**
	 * Edit action whose permission depends on the record type of the selected row's record.
	 */
	private class EditAction extends authorizedaction
	{
		public EditAction()
		{
			super("EditBib", "&Edit", "Edit", "Edit record", "edit.png");
		}

		protected Set getAuthorizedFunctions()
		{
			URLCheckResultsTableModel.Entry entry = m_Model.getEntryAtActualRow(m_Table.getSelectedRow());
			return(authfunc.buildEditRecordAuthorizationsList(entry.getRecordID().getRecordType()));
		}

		/**
		 * Loads the selected row's record for reading, shows it in a modal record dialog and
		 * closes it afterwards; rows without a record id do nothing.
		 */
		public void doAction(ActionEvent e)
		{
			URLCheckResultsTableModel.Entry entry = m_Model.getEntryAtActualRow(m_Table.getSelectedRow());
			RecordID recID = entry.getRecordID();

			if (recID != null)
			{
				WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
				rec.load();

				ShowRecord dlg = new ShowRecord();

				dlg.showDialog(URLCheckResultsPanel.this, rec);
				rec.close();
			}
		}
	}
}
