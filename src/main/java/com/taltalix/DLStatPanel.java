/*
 * Builds a Swing panel that searches Pickup Anywhere statistics and shows them: a search form
 * above a results table in a vertical split. Clicking Search reaches DLStatPanel.actionPerformed,
 * which calls load; load validates the form and passes the limit, limit value, date range and
 * status to the table panel. The table panel runs the query on a worker thread behind a progress
 * dialog and polls the model until it finishes. It then refreshes the table and enables or
 * disables the shared Close, Print and Export actions by row count. setupActions must run before a
 * search returns rows, because load then enables those actions without checking them for null.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.resources.ResourceManager;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

public class DLStatPanel extends DLAbstractPanel implements
		ActionListener
{

    milstring m_String = milstring.getInstance();
    private iiisplitpane m_SplitPane;

	/**
	 * Owns the result model and table; the outer panel reaches them only through this panel's
	 * load, clear, print and export.
	 */
	private final StatTablePanel m_StatTablePanel;
	private final SearchPanel	m_SearchPanel;

    /**
     * Guards pack so the border, layout and split pane are built only once.
     */
    private boolean m_bPacked;

	/**
	 * The frame's shared status bar, taken once in the constructor; the constructor therefore
	 * needs AppContext's main panel and frame to exist already.
	 */
	private final statusbar	m_StatusBar;

	/**
	 * Built lazily in setupActions and enabled only by a search that returns rows; clearPanel and
	 * removePanelActions check them for null because they may run first.
	 */
	iiiaction m_CloseAction;
	iiiaction m_PrintAction;
	iiiaction m_ExportAction;


	public DLStatPanel()
	{
		setName("DLStatPanel");
		m_StatTablePanel = new StatTablePanel();
		m_SearchPanel = new SearchPanel(this);
		m_StatusBar = AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar();
	}


    public String getDisplayName()
	{
		return m_String.getString("INN-Reach Pickup Anywhere - Statistics");
	}

	/**
	 * Runs a search only when validateFields accepts the form, so no query is sent for an empty,
	 * reversed or out-of-range date range.
	 */
	public void load()
	{
		if( m_SearchPanel.validateFields() == true)
		{

			m_StatTablePanel.load( 	m_SearchPanel.getLimit(),
						m_SearchPanel.getLimitValue(),
						m_SearchPanel.getFromDate(),
						m_SearchPanel.getToDate(),
						m_SearchPanel.getStatus() );
			// A count of 3 shows "3 Entries"; counts of 0 and 1 both leave the results tray empty.
			if( m_StatTablePanel.getTableCount() > 1 )
			{
				m_StatusBar.setResultsTray(
					m_String.format(
					 	 "%0 Entries"
						 , m_StatTablePanel.getTableCount() + "" ) );
			}
			else
			{
				m_StatusBar.setResultsTray("");
			}
		}
	}

	/**
	 * Passing null to setStateTray clears the state tray, while the results tray gets an empty
	 * string.
	 */
	public void setEmptyStatusBar()
	{
		m_StatusBar.setStateTray(null);
		m_StatusBar.setResultsTray("");

	}
	/**
	 * Resets the table and the form, then disables all three actions, because the cleared table
	 * has nothing to print or export.
	 */
	public void clearPanel()
	{
		m_StatTablePanel.clear();
		m_SearchPanel.clear();
		if (m_CloseAction != null)
		{
			m_CloseAction.setEnabled(false);
		}
		if (m_PrintAction != null)
		{
			m_PrintAction.setEnabled(false);
		}
		if (m_ExportAction != null)
		{
			m_ExportAction.setEnabled(false);
		}
		setEmptyStatusBar();
	}

	public boolean print()
	{
		return m_StatTablePanel.print();
	}

	public boolean export()
	{
		return m_StatTablePanel.export();
	}

	public void requestFocus()
	{
		m_SearchPanel.requestFocus();
	}

	public void pack()
	{
		if (m_bPacked == true )
			return;

		Border EmptyBorder = BorderFactory.createEmptyBorder(0,3,0,0);
		Border EtchedBorder = BorderFactory.createEtchedBorder();
		// Outer 10-pixel line drawn in the background color works as a margin; inside it an etched
		// line with a 3-pixel left inset.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBackground(), 10 ),
				BorderFactory.createCompoundBorder(EtchedBorder, EmptyBorder)) );
		setLayout(new BorderLayout());

		// Both children build their own layouts before the split pane adds them, and each guards
		// its own pack.
		m_SearchPanel.pack();
		m_StatTablePanel.pack();
		m_SplitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,false,
 	m_SearchPanel, m_StatTablePanel );
		// A resize weight of 0 gives all extra height to the bottom component, so the table grows
		// and the form keeps its size.
		m_SplitPane.setResizeWeight(0);
		add(m_SplitPane,BorderLayout.CENTER);
		m_bPacked = true;
	}


	public void actionPerformed( ActionEvent e)
	{
		Object source = e.getSource();

		// Only the Search button is routed here; SearchPanel's constructor registers this panel as
		// that button's listener.
		if ( source == m_SearchPanel.getSearchButton() )
		{
				load();
		}
	}
	

	/**
	 * Each action is created once and reused on later calls. It is then added to the File menu in
	 * Export, Print, Close order and disabled until a search finds rows.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		if (m_CloseAction == null)
		{
			// The first argument is the id that removePanelActions later passes to remove, so
			// "Clear", "PrintTable" and "Save" must stay in step with it.
			m_CloseAction = new iiiaction("Clear", "&Close", "Close",
				"Close", "close_file.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					clearPanel();
				}
			};

		}
		if (m_PrintAction == null)
		{
			m_PrintAction = new iiiaction("PrintTable", "&Print", "Print",
				"Print", "print.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					print();
				}
			};
		}

		if (m_ExportAction == null)
		{
			m_ExportAction = new iiiaction("Save", "&Export Table", "Export",
				"Export Table", "download.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					export();
				}
			};
		}

		actionMgr.add(iiiactionmanager.FILE_MENU, m_ExportAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

		m_CloseAction.setEnabled(false);
		m_PrintAction.setEnabled(false);
		m_ExportAction.setEnabled(false);

		super.setupActions(actionMgr);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		super.removeActions(actionMgr);
	}

	/**
	 * Removes only the actions this panel created, by their ids, then lets the superclass remove
	 * its own.
	 */
	public void removePanelActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		if ( m_CloseAction != null )
			actionMgr.remove("Clear");

		if ( m_PrintAction != null )
			actionMgr.remove("PrintTable");

		if ( m_ExportAction != null )
			actionMgr.remove("Save");

		removeActions(actionMgr);
	}

	/**
	 * Holds the search form: a pickup location or site choice, a from and to date pair, an item
	 * status, and the Search button.
	 */
	private class SearchPanel extends JPanel
		implements ActionListener
	{
		private final AnyDatefield im_FromDate;
		private final AnyDatefield im_ToDate;

		private final JButton		im_Search;

		private final JRadioButton	im_PickupLoc;
		private final JRadioButton	im_ItemSite;

		private final JComboBox		im_SiteComboBox;
		private final JComboBox		im_StatusComboBox;

		private boolean		im_bPacked;
		/**
		 * Server's current date, used to derive "yesterday", the latest allowed day; it is read
		 * once, so a panel left open past midnight keeps the old limit.
		 */
		private final Calendar im_dateFromServer;
		/**
		 * Earliest day with statistics, cut to midnight; null when the server call did not report
		 * "ok".
		 */
		private final Calendar im_startDate;

		public SearchPanel( ActionListener parent )
		{
			im_FromDate = datefield.getInstance(
				"From date", false, false );
			im_FromDate.setEnabledToolTipActions(false);

			im_ToDate = datefield.getInstance(
				"To date", false, false );
			im_ToDate.setEnabledToolTipActions(false);

			im_dateFromServer = datefield.getDateFromServer();

			im_startDate = getStatStartDate();
			// Both date fields are bounded from the start date to yesterday and default to
			// yesterday, so a first search covers one whole day.
			Calendar yesterday = (Calendar) (im_dateFromServer.clone());
			yesterday.add(Calendar.DAY_OF_YEAR, -1);

			im_FromDate.setDateRange(im_startDate, yesterday);
			im_FromDate.setDate(yesterday);
			im_ToDate.setDateRange(im_startDate, yesterday);
			im_ToDate.setDate(yesterday);

			im_PickupLoc = new JRadioButton(m_String.getString("My Pickup Location"));
			// The radio buttons report to this panel so that choosing Pickup Site enables the site
			// combo box and choosing My Pickup Location disables it.
			im_PickupLoc.addActionListener(this);
			im_PickupLoc.setSelected(true);

			im_ItemSite =  new JRadioButton(m_String.getString("Pickup Site"));
			im_ItemSite.addActionListener(this);

			Hashtable<String,Vector<String>> instCodes = mildlprotocol.getInstCodes("dl_own");

			Vector<String> vStatus = instCodes.get("status");
			// A missing status vector is treated as the string "error", so sites stays empty and
			// only "All Sites" is offered.
			String sStatus = (vStatus == null ? "error" : vStatus.elementAt(0));
			Vector<String> sites = new Vector<String>();

			if (sStatus.compareTo("ok") == 0)
				sites = instCodes.get("item_sites");

			im_SiteComboBox = new SierraJComboBox();

			// Each entry is split on "|" into code then full name; for "abc|Main Library" the item
			// shows "Main Library" and sends "abc". A missing token leaves that part an empty
			// string.
			for (String s : sites)
			{
				iiitok tokens = new iiitok(s, "|");
				String sInstFullname = "";
				String sInstCode = "";
				if (tokens.hasMoreTokens())
					sInstCode = tokens.nextToken();
				if (tokens.hasMoreTokens())
					sInstFullname = tokens.nextToken();
				im_SiteComboBox.addItem(new GenericElement(sInstFullname,
						sInstCode));
			}

			// "All Sites" always comes last and carries "all", which getLimit turns into the "all"
			// mode.
			im_SiteComboBox.addItem(new GenericElement(m_String.getString("All Sites"), "all"));
			im_SiteComboBox.addActionListener(this);
			im_SiteComboBox.setEnabled(false);

			im_StatusComboBox = new SierraJComboBox();
			im_StatusComboBox.addItem(new GenericElement(m_String.getString("Received"), "DL_RECEIVED"));
			im_StatusComboBox.addItem(new GenericElement(m_String.getString("Checked out"), "DL_CHECKED_OUT"));
			im_StatusComboBox.addItem(new GenericElement(m_String.getString("Shipped"), "DL_SHIPPED"));
			im_StatusComboBox.addItem(new GenericElement(m_String.getString("Returned"), "DL_RETURNED"));
			im_StatusComboBox.addItem(new GenericElement(m_String.getString("Completed"), "DL_COMPLETED"));
			im_StatusComboBox.addItem(new GenericElement(m_String.getString("Owning Cancelled"), "DL_CANCELLED"));
			im_StatusComboBox.addItem(new GenericElement(m_String.getString("All"), "ALL"));
			// Defaults to Received; clear also returns to index 0.
			im_StatusComboBox.setSelectedIndex(0);
			im_StatusComboBox.addActionListener(this);

			im_Search = computil.getJButton("&Search");
			// The button's listener is the outer panel, not this one, so a click runs the outer
			// load.
			im_Search.addActionListener(parent);
		}

		private Calendar getStatStartDate()
		{
			Hashtable<String,String> statInfo = mildlprotocol.getStatStartDate();
			String sStatus = statInfo.get("status");
			if (sStatus != null && sStatus.compareTo("ok") == 0)
			{
				String sStartDate = statInfo.get("stat_start_date");
				// The dense timestamp string from the server is parsed, then hour, minute, second
				// and millisecond are zeroed so the value marks the start of that day.
				Calendar StartDate = new MilDenseTimestamp(sStartDate).toCalendar();
				StartDate.set(Calendar.HOUR_OF_DAY, 0);
				StartDate.set(Calendar.MINUTE, 0);
				StartDate.set(Calendar.SECOND, 0);
				StartDate.set(Calendar.MILLISECOND, 0);
				return StartDate;
			}

			return null;
		}

		/**
		 * Checks run in a fixed order and show a warning for the first failure only: both dates
		 * present, to not before from, from not before the start date, to not after yesterday.
		 */
		public boolean validateFields()
		{
			Calendar fromDate = im_FromDate.getDate();
			Calendar toDate = im_ToDate.getDate();

			if (fromDate == null || toDate == null)
			{
			    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_String.getString("Please specify \"from\" and \"to\" dates."));
			    return false;
			}

			if (toDate.before(fromDate))
			{
			    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_String.getString("The \"from\" date must be before the \"to\" date."));
			    return false;
			}

			int fYear = fromDate.get(Calendar.YEAR);
			int sYear = 0;
			int fMonth = fromDate.get(Calendar.MONTH);
			int sMonth = 0;
			int fDay = fromDate.get(Calendar.DATE);
			int sDay = 0;

			// With no start date, sYear, sMonth and sDay stay 0; the first test then fails on
			// sYear > 0 and the others fail because no real year equals 0, so the start-date check
			// is skipped.
			if (im_startDate != null)
			{
				sYear = im_startDate.get(Calendar.YEAR);
				sMonth = im_startDate.get(Calendar.MONTH);
				sDay = im_startDate.get(Calendar.DATE);
			}

			// Compares year, month and day rather than the full Calendar, so a from date on the
			// start day at any hour passes. Example: start day S, from day S at noon gives equal
			// year, month and day, and no branch matches.
			if ((sYear > 0 && fYear < sYear) ||
			    (fYear == sYear && fMonth < sMonth) ||
			    (fYear == sYear && fMonth == sMonth && fDay < sDay))
			{
			    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_String.format("The \"from\" date must be %0 or after.", datefield.calendarToFmtString(im_startDate)));
			    return false;
			}

			// Recomputed from the server date on each call so it matches the limit set in the
			// constructor.
			Calendar yesterday = (Calendar) (im_dateFromServer.clone());
			yesterday.add(Calendar.DAY_OF_YEAR, -1);

			if (toDate.after(yesterday))
			{
			    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_String.getString("The \"to\" date must be before today."));
			    return false;
			}

			return true;
		}

		public JButton getSearchButton()
		{
			return im_Search;
		}

		/**
		 * Sets the hour field to 0 and returns the date as a dense timestamp string.
		 */
		public String getFromDate()
		{
			Calendar fromDate = im_FromDate.getDate();
			fromDate.set(Calendar.HOUR, 0);

			return new MilDenseTimestamp(fromDate).toString();
		}

		public String getToDate()
		{
			Calendar toDate = im_ToDate.getDate();
			toDate.set(Calendar.HOUR, 0);
			// Moves the end one day forward, so from and to on the same day yield two timestamps
			// one day apart and the search covers that whole day.
			toDate.add(Calendar.DATE, 1);

			return new MilDenseTimestamp(toDate).toString();
		}

		/**
		 * Maps the form to a limit mode: "dl_pickup_loc_key" for My Pickup Location, "all" for the
		 * All Sites entry, "dl_inst_code" for a named site, and "" when neither button is
		 * selected.
		 */
		public String getLimit()
		{
			if (im_PickupLoc.isSelected())
			{
				return "dl_pickup_loc_key";
			}
			else if (im_ItemSite.isSelected())
			{
				GenericElement ge = (GenericElement) (im_SiteComboBox.getSelectedItem());

				if (ge != null && ge.getProtoString().equals("all"))
					return "all";
				else
					return "dl_inst_code";
			}

			return "";
		}

		/**
		 * Returns the chosen site's code, or "all", only in Pickup Site mode; pickup location mode
		 * sends "".
		 */
		public String getLimitValue()
		{
			if (im_ItemSite.isSelected())
			{
				GenericElement ge = (GenericElement) (im_SiteComboBox.getSelectedItem());

				if (ge != null)
					return ge.getProtoString();
			}

			return "";
		}

		public String getStatus()
		{
			GenericElement ge = (GenericElement) (im_StatusComboBox.getSelectedItem());

			if (ge != null)
				return ge.getProtoString();

			return "";
		}

		/**
		 * Brings the form back to its constructed state: dates to yesterday, first site, site box
		 * disabled, My Pickup Location chosen and the first status.
		 */
		public void clear()
		{
			im_FromDate.clearDate();
			im_ToDate.clearDate();
			Calendar yesterday = (Calendar) (im_dateFromServer.clone());
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			im_FromDate.setDate(yesterday);
			im_ToDate.setDate(yesterday);

			im_SiteComboBox.setSelectedIndex(0);
			im_SiteComboBox.setEnabled(false);
			im_PickupLoc.setSelected(true);
			im_StatusComboBox.setSelectedIndex(0);
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();

			if (source == im_ItemSite)
				im_SiteComboBox.setEnabled(true);
			else if (source == im_PickupLoc)
				im_SiteComboBox.setEnabled(false);
		}

		public void requestFocus()
		{
			im_FromDate.asComponent().requestFocus();
		}

		/**
		 * Builds the layout once: location choice top left, dates top right, status bottom left,
		 * Search button bottom right.
		 */
		public void pack()
		{
			if (im_bPacked)
				return;

			im_bPacked = true;

			JPanel DatePanel = new JPanel(new GridBagLayout() );
			DatePanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Date")));
			DatePanel.setMinimumSize(new Dimension(300,50));
			JLabel FromLabel = computil.getJLabel("F&rom");
			FromLabel.setLabelFor(im_FromDate.asComponent());

			JLabel ToLabel = computil.getJLabel("&To");
			ToLabel.setLabelFor(im_ToDate.asComponent());

			DatePanel.add( FromLabel, new iiigbc(0,0));
			DatePanel.add( im_FromDate.asComponent(), new iiigbc(1,0));
			DatePanel.add( ToLabel, new iiigbc(0,1));
			DatePanel.add( im_ToDate.asComponent(), new iiigbc(1,1));

			JPanel ItemPanel = new JPanel(new GridBagLayout() );
			// The ButtonGroup makes the two location radio buttons exclusive.
			ButtonGroup itemBG = new ButtonGroup();
			ItemPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Pickup Anywhere Location")) );
			ItemPanel.setLayout(new GridBagLayout());
			itemBG.add(im_PickupLoc);
			ItemPanel.add(im_PickupLoc, new iiigbc(0, 0));
			itemBG.add(im_ItemSite);
			ItemPanel.add(im_ItemSite, new iiigbc(0, 1));
			ItemPanel.add(im_SiteComboBox, new iiigbc(1, 1));

			JLabel StatusLabel = computil.getJLabel("&Item Status");
			StatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			StatusLabel.setLabelFor(im_StatusComboBox);
			JPanel StatusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			StatusPanel.add(StatusLabel);
			StatusPanel.add(im_StatusComboBox);
			StatusPanel.add(Box.createHorizontalGlue());

			JPanel SearchPanel1 = new JPanel( new FlowLayout() );
			SearchPanel1.add(im_Search);

			setLayout(new GridBagLayout() );

			add(ItemPanel, new iiigbc(0, 0));
			add(DatePanel, new iiigbc(1, 0));
			add(StatusPanel, new iiigbc(0, 1));
			add(SearchPanel1, new iiigbc(1, 1));
		}
	}

	/**
	 * Shows the result table and runs the search, export and print work behind a progress dialog;
	 * the outer panel reaches it only through its public methods.
	 */
	private class StatTablePanel extends JPanel
	    	implements milprintable, KeyListener
	{
	    	DLTable im_StatTable;
	    	DLStatTableModel im_StatTableModel;
	    	private JScrollPane im_TableScrollPane;
	    	private boolean		im_bPacked;
	    	private milmsgbox im_Dialog;
			private String im_sLastDir;
			/**
			 * Outcome of the last search: above 0 the rows found, 0 none, -1 init failure, poll
			 * failure or cancel. Written on the worker thread and read after the dialog closes.
			 */
			int m_RowCount = 0;
			DancingBearDialog im_DancingBearDialog;
			private final Icon im_ProgressIcon;

		public StatTablePanel()
		{
	    		im_StatTableModel = new DLStatTableModel();
			im_StatTable = new DLTable(im_StatTableModel);
			im_StatTable.addKeyListener(this);

			TableColumnModel tcm = im_StatTable.getColumnModel();
			int nColumnCount = tcm.getColumnCount();

			for ( int i = 0; i < nColumnCount; i++ )
			{
				// The NUMBER column gets 50 pixels and every other column 130; m_eDlcAry is
				// indexed by the same column order as the table.
				tcm.getColumn(i).setPreferredWidth(
				    (DLStatTableModel.DLSTATCOLUMN.m_eDlcAry[i] == DLStatTableModel.DLSTATCOLUMN.NUMBER ? 50 : 130));
			}

			// With auto resize off the columns keep these widths, and the horizontal scroll bar
			// set in pack handles overflow.
			im_StatTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

			im_ProgressIcon = ResourceManager.getInstance().getIcon("circdistlearnprogress.gif");
		}

		public void load( final String sMode, final String sValue, final String sFromDate,
		    	final String sToDate, final String sStatus )
		{
			String[] text = { m_String.getString("Please wait while searching for the entries...") };
			String sTitle = m_String.getString("In progress");

			// The last argument makes this dialog cancellable; its listener below forwards a
			// cancel to the model.
			im_DancingBearDialog = new DancingBearDialog(this, im_ProgressIcon, text, sTitle, true);
			im_DancingBearDialog.addActionListener(new ActionListener() {
			    	public void actionPerformed(ActionEvent e)
				{
					if (e.getID() == DancingBearDialog.CANCEL_DANCING_BEAR &&
					    e.getSource() == im_DancingBearDialog)
						im_StatTableModel.cancel();
				}
			});

			// The search runs on a worker thread so the progress dialog below keeps painting and
			// its cancel button still works.
			new Thread(new Runnable() {
		    		public void run()
		    		{
				 	// A false return from init skips polling and records -1, which takes the error
				 	// branch with the model's error text.
				 	if (im_StatTableModel.init(sMode, sValue, sFromDate, sToDate, sStatus))
				 	{
						// poll until the search finishes, sleeping between polls
						int nPollStatus;

						for (nPollStatus = im_StatTableModel.poll();
						     nPollStatus == 0;       // 0 = poll not finished
						     nPollStatus = im_StatTableModel.poll())
						{
							// wait for it to finish
							try { Thread.sleep(100); }
							catch (Exception e) {}
						}

						// Poll status 1 means success and takes the model's row count; any other
						// non-zero status records -1.
						m_RowCount = (nPollStatus == 1 ? im_StatTableModel.getRowCount() : -1);
				 	}
					else
				 		m_RowCount = -1;

		    			// The close is posted to the event thread; load needs showDialog to return
		    			// only once this close runs, because it reads m_RowCount right after.
		    			EventQueue.invokeLater(new Runnable() {
		    				public void run()
		    				{
		    					if (im_DancingBearDialog != null)
		    						im_DancingBearDialog.closeDialog();
		    				}});
		    		}}).start();

			im_DancingBearDialog.showDialog();
			// Cleared so the worker's posted close and the cancel listener see no dialog once this
			// search is over.
			im_DancingBearDialog = null;

			// Every outcome notifies the model and lays out again, so stale rows are repainted;
			// only a positive count enables the actions.
			if (m_RowCount > 0)
			{
				im_StatTableModel.tableChanged();
				invalidate();
				validate();
				repaint();
				m_CloseAction.setEnabled(true);
				m_PrintAction.setEnabled(true);
				m_ExportAction.setEnabled(true);
			}
			else if (m_RowCount == 0)
			{
				im_StatTableModel.tableChanged();
				invalidate();
				validate();
				repaint();
				m_CloseAction.setEnabled(false);
				m_PrintAction.setEnabled(false);
				m_ExportAction.setEnabled(false);

				im_Dialog = new milmsgbox( m_String.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG );
				im_Dialog.addMessage( m_String.getString("No statistics found for the criteria specified"));
				im_Dialog.showDialog(this);
				im_Dialog.setVisible(false);
				im_Dialog = null;
			}
			else
			{
				im_StatTableModel.tableChanged();
				invalidate();
				validate();
				repaint();
				m_CloseAction.setEnabled(false);
				m_PrintAction.setEnabled(false);
				m_ExportAction.setEnabled(false);

				im_Dialog = new milmsgbox( m_String.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG );
				im_Dialog.addMessage( im_StatTableModel.getError());
				im_Dialog.showDialog(this);
				im_Dialog.setVisible(false);
				im_Dialog = null;
			}
		}

		/**
		 * Reads the model's row count directly, so the outer panel sees the rows from the search
		 * that just finished.
		 */
		public int getTableCount()
		{
			return im_StatTableModel.getRowCount();
		}
		public void clear()
		{
			im_StatTableModel.clear();
		}

		public void requestFocus()
		{
			im_StatTable.requestFocus();
			im_StatTable.getSelectionModel().clearSelection();
			// Selects the first row when the table takes focus.
			im_StatTable.getSelectionModel().setSelectionInterval(0,0);
		}

		public void pack()
		{
			if (im_bPacked)
				return;

			im_bPacked = true;
			setLayout(new BorderLayout() );

			// Create JScrollPanes for the im_StatTable
			im_TableScrollPane = new JScrollPane( im_StatTable );
			// Always shown so the fixed-width columns can be scrolled sideways.
			im_TableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			add(im_TableScrollPane, BorderLayout.CENTER);
		}


		/**
		 * Returns true as soon as a file is chosen, whether or not the write then succeeds; false
		 * only when the chooser is cancelled.
		 */
		public boolean export()
		{

			JFileChooser fileChooser = new SierraJFileChooser(
				im_sLastDir != null ? im_sLastDir : System.getProperty("user.dir"));
			if (fileChooser.showSaveDialog(this) ==
				JFileChooser.APPROVE_OPTION)
			{
				final File file = fileChooser.getSelectedFile();
				final String sFilename = file.getAbsolutePath();
				// The chosen directory is remembered so the next export opens there instead of the
				// working directory.
				im_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

				String[] text = { m_String.getString("Please wait while exporting the data to file...") };
				String sTitle = m_String.getString("In progress");

				im_DancingBearDialog = new DancingBearDialog(this, im_ProgressIcon, text, sTitle, false);

				EventQueue.invokeLater(new Runnable() {
					public void run()
					{
						FileWriter exportFile = null;
						try
						{
 						// The writer is opened in append mode, so exporting to an existing file
 						// adds below its contents.
 						exportFile = new FileWriter(sFilename, true);
						int nColumns = im_StatTable.getColumnCount();
						// Starts at column 1, so column 0 is left out of the file. Four columns A
						// to D give the header line "B| C| D".
						for (int i = 1; i < nColumns; i++)
						{
							exportFile.write( im_StatTable.getColumnName(i));
							if (i != nColumns - 1)
								exportFile.write ("| ");
						}
						exportFile.write("\n");
						int rows = im_StatTable.getRowCount();
						for (int row = 0; row < rows; row++)
						{
							for (int col = 1; col < nColumns; col++)
							{
								exportFile.write(im_StatTable.getValueAt(row, col).toString());
								if (col != nColumns - 1)
									exportFile.write ("| ");
							}
							exportFile.write("\n");
						}
						exportFile.close();
					}
					catch (IOException ioe)
					{
						milmsgbox.doWarning(StatTablePanel.this, m_String.getString("Pickup Anywhere"), m_String.format("The table could not be exported to %0.", sFilename));
					}
					finally
					{
						if (exportFile != null)
							try { exportFile.close(); } catch (IOException e) {}
					}

					// Runs after the file is written on the event thread, letting showDialog below
					// return.
					im_DancingBearDialog.closeDialog();
				}
				});

				im_DancingBearDialog.showDialog();
				im_DancingBearDialog = null;
				return true;
			}
			return false;
		}

		public boolean print()
		{
			milprinter printer = milprinter.getStandardPrinter();
			printer.setParent(this);
			PrintDoc doc = new PrintDoc(this);
			doc.setCharacterMargin(1);
			return printer.print(doc);
		}

		/**
		 * Fills prtData in order: today's date, a blank line, the title, an empty string, a Vector
		 * of column names, then one Vector of cell strings per row. Unlike export, it includes
		 * column 0.
		 */
		public void addPrintData(final List prtData)
		{
			String[] text = { m_String.getString("Please wait while preparing the data to print...") };
			String sTitle = m_String.getString("In progress");

			im_DancingBearDialog = new DancingBearDialog(this, im_ProgressIcon, text, sTitle, false);
			EventQueue.invokeLater(new Runnable() {
				public void run()
				{
					milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
					milprinter.addCenteredLine(" ", prtData);
					milprinter.addCenteredLine(m_String.getString("Pickup Anywhere - Statistics "),prtData);
					prtData.add("");
					int nColumns = im_StatTable.getColumnCount();
					java.util.Vector<String> columnNames = new java.util.Vector<String>(nColumns);
 					for (int i = 0; i < nColumns; i++)
						columnNames.addElement(im_StatTable.getColumnName(i));
					prtData.add(columnNames);
					int rows = im_StatTable.getRowCount();
					for (int row = 0; row < rows; row++)
					{
						java.util.Vector<String> rowData = new java.util.Vector<String>(nColumns);
						for (int col = 0; col < nColumns; col++)
							rowData.addElement(im_StatTable.getValueAt(row, col).toString());
						prtData.add(rowData);
					}

					im_DancingBearDialog.closeDialog();
				}
			});

			im_DancingBearDialog.showDialog();
			im_DancingBearDialog = null;
		}

		/**
		 * Tab and Shift+Tab are consumed and move focus out of the table to the next or previous
		 * component, instead of moving between cells.
		 */
		public void keyPressed(KeyEvent e)
		{
			Object source = e.getSource();

		    	if (source == im_StatTable)
				{
					char c = e.getKeyChar();
					if (c == '\t')
					{
							e.consume();
							if (e.isShiftDown())
								FocusManager.getCurrentManager().focusPreviousComponent(im_StatTable);
							else
								FocusManager.getCurrentManager().focusNextComponent(im_StatTable);

							return;
					}
				}
		}


		/**
			* Invoked when a key has been released.
			*
			* @param e the event to be processed
			*/
		    	public void keyReleased(KeyEvent e){};

		/**
			* Invoked when a key has been typed.
			* This event occurs when a key press is followed by a key release.
			*
			* @param e the event to be processed
			*/
		    	public void keyTyped(KeyEvent e){}
	}

	/**
	 * Combo box item pairing the label shown, via toString, with the value sent to the server, via
	 * getProtoString.
	 */
	private class GenericElement
	{
		public String fullname;
		public String protostring;

		public GenericElement(String sFullname, String sProtostring)
		{
			// The label is looked up again through m_String, so callers may pass either an already
			// looked-up string or a key.
			fullname = m_String.getString(sFullname);
			protostring = sProtostring;
		}

		public String getProtoString()
		{
			return protostring;
		}

		public String toString()
		{
			return fullname;
		}

	}
};
